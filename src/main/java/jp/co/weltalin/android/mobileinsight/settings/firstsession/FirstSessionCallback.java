/*
 * Receives the result of a first-session request: the body or an error text.
 */
package jp.co.weltalin.android.mobileinsight.settings.firstsession;

public interface FirstSessionCallback {
    void onSuccess(String response);

    void onError(String errorMessage);
}
