/*
 * Requests the config from the load URL with app_id added and parses the response body as a JSON
 * object. It returns that raw object; turning it into an AppConfig is left to the caller.
 */
package jp.co.weltalin.android.mobileinsight.settings.config;

import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.settings.SdkSettings;
import jp.co.weltalin.android.mobileinsight.settings.endpoint.EndpointUrls;
import jp.co.weltalin.android.mobileinsight.util.api.ApiClient;
import jp.co.weltalin.android.mobileinsight.util.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the app config from the tracking server's load URL, naming the app by its app ID.
 */
public class ConfigFetcher {
    private SdkSettings settings;

    public ConfigFetcher(SdkSettings settings) {
        this.settings = settings;
    }

    public JSONObject fetch() throws MobileInsightException {
        // appendQueryParameter encodes the app ID and joins it with & when the load URL already
        // has a query.
        String url = Uri.parse(EndpointUrls.getLoadUrl()).buildUpon()
                .appendQueryParameter("app_id", settings.getAppId())
                .build().toString();
        try {
            return new JSONObject(ApiClient.get(url).getBody());
        } catch (ApiException | JSONException e) {
            throw new MobileInsightException("Failed to fetch config: " + url, e);
        }
    }
}
