/*
 * Immutable holder of a response body as UTF-8 text, as ApiClient read it.
 */
package jp.co.weltalin.android.mobileinsight.util.api;

public class ApiResponse {
    private final String body;

    public ApiResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
