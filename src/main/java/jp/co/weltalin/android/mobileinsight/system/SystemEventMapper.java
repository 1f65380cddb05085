/*
 * Converts a SystemEvent to a JSONObject. It always writes id, time, type, event, first,
 * start_time and p_session_end, and adds the previous-event and default-event fields only when the
 * type is "default".
 */
package jp.co.weltalin.android.mobileinsight.system;

import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemEventMapper {

    public static JSONObject toJson(SystemEvent systemEvent) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", systemEvent.getId());
            jsonObject.put("time", systemEvent.getTime());

            final String type = systemEvent.getType();
            jsonObject.put("type", type);
            jsonObject.put("event",systemEvent.getEvent());

            // type must be non-null, because a null would throw a NullPointerException that the
            // JSONException handler does not catch.
            if(type.equals("default")){
                jsonObject.put("previous_event", systemEvent.getPreviousEvents());
            }

            jsonObject.put("first", systemEvent.isFirstEvent());
            jsonObject.put("start_time", systemEvent.getStartTime());
            jsonObject.put("p_session_end", systemEvent.getPreviousSessionEnd());

            if(type.equals("default")) {
                jsonObject.put("default_event_id", systemEvent.getDefaultEventId());
                jsonObject.put("default_event_params", systemEvent.getDefaultEventParams());
            }

        } catch (JSONException e) {
            Logger.debug("failure mapping SystemEvent to JSONObject");
            // Returns null instead of a partial object on a JSON error, so callers must check for
            // null.
            jsonObject = null;
        }
        return jsonObject;
    }

}
