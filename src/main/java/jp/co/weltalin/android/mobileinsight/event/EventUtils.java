/*
 * Gives code outside this package a public, static way to reach BaseEvent's package-private
 * buildJson and isValid, which each event subclass overrides.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;

import org.json.JSONException;
import org.json.JSONObject;

public class EventUtils {
    public static JSONObject toJson(BaseEvent baseEvent) throws JSONException, MobileInsightException {

        return baseEvent.buildJson();
    }

    public static boolean isValidEvent(BaseEvent baseEvent)
    {
        return baseEvent.isValid();
    }
}
