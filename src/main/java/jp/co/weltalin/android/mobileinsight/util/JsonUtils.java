/*
 * Small helpers over org.json: reading an optional string, and turning an object into its compact
 * JSON text, either for sending or for the log.
 */
package jp.co.weltalin.android.mobileinsight.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The string under key, or null when the key is absent or null.
     */
    public static String getString(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    public static String toJsonString(JSONObject json) {
        return json.toString();
    }

    public static String toLogString(JSONObject json) {
        return json.toString();
    }
}
