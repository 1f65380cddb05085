/*
 * Builds a new AppConfig from config JSON, copying each known key over its default.
 */
package jp.co.weltalin.android.mobileinsight.settings.config;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * Keys missing from the JSON keep their defaults.
     */
    public static AppConfig parse(JSONObject json) throws JSONException {
        AppConfig config = new AppConfig();
        // optInt also accepts numeric strings. For example, {"send_interval":30} sets 30, while
        // "abc" keeps 60.
        config.eventLogLimit = json.optInt("event_log_limit", config.eventLogLimit);
        config.firstSessionUrl = json.optString("first_session_url", config.firstSessionUrl);
        config.timerEnabled = json.optBoolean("timer", config.timerEnabled);
        config.sendInterval = json.optInt("send_interval", config.sendInterval);
        config.minEventCount = json.optInt("min_event_count", config.minEventCount);
        config.url = json.optString("url", config.url);
        config.launchThreshold = json.optInt("launch_threshold", config.launchThreshold);
        config.enabled = json.optBoolean("enabled", config.enabled);
        // The whole JSON, including keys not read here, becomes the source that ConfigCache saves.
        config.source = json.toString();
        return config;
    }
}
