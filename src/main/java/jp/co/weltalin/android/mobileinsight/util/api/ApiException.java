/*
 * Checked exception for failed server requests; its cause is the IOException, or null when the
 * failure is an error status.
 */
package jp.co.weltalin.android.mobileinsight.util.api;

/**
 * A request to the tracking server that failed or was answered with an error status.
 */
public class ApiException extends Exception {

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
