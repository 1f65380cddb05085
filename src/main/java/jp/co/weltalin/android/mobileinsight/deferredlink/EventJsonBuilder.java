/*
 * Builds the JSON object for one event: id, time, type, name, first-event flag, recent event ids
 * newest-first and, when given, the default event's id and parameters. start_time and
 * p_session_end are always written as 0. Returns null if any JSON step or the default event
 * conversion throws, so callers must check for null.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventJsonBuilder {
    public static JSONObject buildEventJson(Context context, long id, long time, String eventType, String eventName, BaseEvent defaultEvent) {
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("id", id);
            eventJson.put("time", time);
            eventJson.put("start_time", 0);
            eventJson.put("p_session_end", 0);
            eventJson.put("type", eventType);
            // Reading the flag also clears it, so only one built event reports first=true. The
            // flag is cleared before the later puts, so if one of them fails and null is returned,
            // that first event is not reported again.
            boolean isFirst = EventUtils.isFirstEvent(context);
            eventJson.put("first", isFirst);
            if (isFirst) {
                Logger.info("is first from default event");
                EventUtils.setFirstEvent(context, false);
            }
            eventJson.put("event", TextUtils.isEmpty(eventName) ? "" : eventName);
            // Recent events are stored oldest-first, so reversing puts the newest id at index 0,
            // e.g. stored [3,7,9] becomes [9,7,3].
            eventJson.put("previous_event",
                    EventUtils.reverseArray(RecentEventLog.getRecentEvents(context)));
            if (defaultEvent != null) {
                eventJson.put("default_event_id", defaultEvent.getEventId());
                // This is the event package's EventUtils, not the one in this package, and it
                // converts the default event's fields into the params object.
                JSONObject params = jp.co.weltalin.android.mobileinsight.event.EventUtils.toJson(defaultEvent);
                eventJson.put("default_event_params", params);
            }
        } catch (JSONException | MobileInsightException e) {
            return null;
        }
        return eventJson;
    }
}
