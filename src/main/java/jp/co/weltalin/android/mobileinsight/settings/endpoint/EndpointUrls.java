/*
 * Turns the current Entrypoint into request URLs. getBaseUrl picks a base from the entrypoint's
 * numeric id, and the load and event getters append a path to it. The production getters return
 * fixed URLs regardless of the entrypoint.
 */
package jp.co.weltalin.android.mobileinsight.settings.endpoint;

import android.text.TextUtils;

public class EndpointUrls {

    public static String getLoadUrl() {
        String baseUrl = EndpointUrls.getBaseUrl();
        return TextUtils.isEmpty(baseUrl) ? null : baseUrl + "/load";
    }

    public static String getProductionLoadUrl() {
        return "https://hw.tracking.example/v2/load";
    }

    public static String getEventUrl() {
        String baseUrl = EndpointUrls.getBaseUrl();
        return TextUtils.isEmpty(baseUrl) ? null : baseUrl + "/event";
    }

    public static String getProductionEventUrl() {
        return "https://hw.tracking.example/v2/event";
    }

    private static String getBaseUrl() {
        String entrypoint = Entrypoint.getEntrypoint();

        int entrypointId = Entrypoint.entrypointIds.get(entrypoint);

        String url = "";

        // Only id 4 ("sandbox") selects the sandbox base; "production", "test" and "dev" (ids 1 to
        // 3) all fall through to the default base.
        switch (entrypointId) {
            case 4:
                url = "http://sandbox.tracking.example/v2/tracking";
                break;
            default:
                url = "https://tracking.example/v2";
                break;
        }

        return url;
    }
}
