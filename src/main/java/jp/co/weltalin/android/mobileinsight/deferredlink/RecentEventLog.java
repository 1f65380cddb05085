/*
 * Keeps a bounded list of recent integer event ids, stored in PreferenceStore as a JSON array
 * string in oldest-first order. Each add loads the array, drops the oldest entries when the limit
 * is reached, appends the new id and saves the whole array back. The limit is a shared static
 * value; only the setter clamps it to 0..10, and EventJsonBuilder reads the list reversed as
 * previous events.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class RecentEventLog {
    // Maximum number of recent events
    public static int maxRecentEvents = 5;

    /**
     *   Set maximum number of recent events, default is 5
     * @param value - max recent events
     */
    public static synchronized void setMaxRecentEvents(int value){
        // Out-of-range values are clamped: -3 becomes 0 and 15 becomes 10.
        if (value < 0) {
            maxRecentEvents = 0;
        } else if (value > 10) {
            maxRecentEvents = 10;
        } else {
            maxRecentEvents = value;
        }
    }

    public static void addRecentEvent(Context context, int recentEventId) {
        // A limit of 0 stores an empty array, so every add clears the history instead of recording
        // the id.
        if (maxRecentEvents == 0) {
            saveRecentEvents(context, new JSONArray());
        } else {
            JSONArray recentEvents = getRecentEvents(context);
            if (recentEvents != null) {
                //Check current array is full or can put extra value
                if (isFull(recentEvents)) {
                    // The array is full when its length is at least the limit. Trimming keeps the
                    // newest limit-1 entries so the append below fits; e.g. limit 5 and
                    // [1,2,3,4,5] gives [2,3,4,5], then adding 6 gives [2,3,4,5,6].
                    recentEvents = trimToLimit(recentEvents);
                    if (recentEvents == null) {
                        return;
                    }
                }
                // After trimming this always holds, so the new id is appended and the array saved,
                // even if some entries were dropped while trimming.
                if (hasRoom(recentEvents)) {
                    recentEvents.put(recentEventId);
                    Logger.debug("Add RecentEventLog: " + Integer.toString(recentEventId));
                }
                saveRecentEvents(context, recentEvents);
                Logger.debug(buildSavedMessage(recentEvents.toString(),  recentEvents.length()));
            }
        }
    }

    /**
     * load the saved recent events
     * @return JsonArrays of recentEvents
     */
    public static JSONArray getRecentEvents(Context context) {
        String jsonString = loadRecentEventsJson(context);
        JSONArray recentEvents;
        // A missing, empty or unparseable stored string yields an empty array, and the next save
        // overwrites the bad value.
        if (TextUtils.isEmpty(jsonString)) {
            recentEvents = new JSONArray();
        } else {
            try {
                recentEvents = new JSONArray(jsonString);
            } catch (JSONException e) {
                Logger.error("Failed to create JSONArray from: " + jsonString);
                recentEvents = new JSONArray();
            }
        }
        return recentEvents;
    }

    private static String loadRecentEventsJson(Context context) {
        return PreferenceStore.getRecentEvents(context);
    }

    /**
     * Save recent events
     * @param array - JsonArray of recentEvents
     */
    private static void saveRecentEvents(Context context, JSONArray array) {
        PreferenceStore.setRecentEvents(context, array.toString());
    }

    private static boolean isFull(JSONArray list) {
        return list.length() >= maxRecentEvents;
    }

    private static boolean hasRoom(JSONArray list) {
        return (maxRecentEvents > list.length());
    }

    private static JSONArray trimToLimit(JSONArray recentEvents) {
        JSONArray trimmed = new JSONArray();
        // Starts at length - limit + 1, which also handles a limit lowered since the last save:
        // length 8 and limit 3 start at 6 and keep indices 6 and 7.
        for (int i= recentEvents.length() - maxRecentEvents + 1; i < recentEvents.length(); i++) {
            int eventId;
            try {
                eventId = recentEvents.getInt(i);
            } catch (JSONException e) {
                String message = "Failed to get int from JSONArray: " + recentEvents.toString();
                Logger.debug(message);
                // Non-integer entries are skipped, so the trimmed array can be shorter than limit
                // - 1.
                continue;
            }
            trimmed.put(eventId);
        }
        return trimmed;
    }

    private static String buildSavedMessage(String value, int length) {
        StringBuilder builder = new StringBuilder();
        builder.append("Saved ");
        builder.append(length);
        builder.append(" RecentEventLog");
        // Only lengths above 1 get the plural, so 0 and 1 both print "RecentEventLog".
        if (length > 1) {
            builder.append("s");
        }
        builder.append(": ");
        builder.append(value);
        return builder.toString();
    }
}
