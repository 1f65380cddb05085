/*
 * Queues a GET of the given URL on TaskExecutor and reports exactly one outcome, on the executor
 * thread rather than the caller's.
 */
package jp.co.weltalin.android.mobileinsight.settings.firstsession;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.util.TaskExecutor;
import jp.co.weltalin.android.mobileinsight.util.api.ApiClient;
import jp.co.weltalin.android.mobileinsight.util.api.ApiException;

/**
 * Requests the config's first-session URL on the background executor and reports the body or the
 * error.
 */
public class FirstSessionRequester {

    public static void request(Context context, final String url, final FirstSessionCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = ApiClient.get(url).getBody();
                } catch (ApiException e) {
                    // The error text includes the exception's message; onSuccess is not called.
                    callback.onError("First session request failed: " + e.getMessage());
                    return;
                }
                // onSuccess is called outside the try, so an ApiException it throws propagates and
                // is not reported through onError.
                callback.onSuccess(body);
            }
        });
    }
}
