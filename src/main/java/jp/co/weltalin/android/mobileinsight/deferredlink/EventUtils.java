/*
 * Gives the event code short helpers over PreferenceStore for session start and end times, the
 * first-event flag and the skip flag, plus a time-window check and a JSON array reversal. All
 * state lives in PreferenceStore, so these methods share it with any other caller of the same
 * preferences.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class EventUtils {

    private static final List<String> referrerEventNames = Arrays.asList(
            "referrer",
            "deeplink_open"
    );

    /**
     * True while now is earlier than baseTime + diff, in the units Clock.now() uses; e.g. baseTime
     * 1000, diff 500: now 1200 gives true, now 1600 gives false.
     */
    public static boolean isTimeExceeded(long baseTime, int diff) {
        return (baseTime + diff) > Clock.now();
    }

    public static long getSessionEndTime(Context context) {
        return PreferenceStore.getSessionEndTime(context);
    }

    public static void setSessionEndTime(Context context, long when) {
        PreferenceStore.setSessionEndTime(context, when);
    }

    public static long getSessionStartTime(Context context) {
        return PreferenceStore.getSessionStartTime(context);
    }

    public static void setSessionStartTime(Context context, long when) {
        PreferenceStore.setSessionStartTime(context, when);
    }

    public static boolean isFirstEvent(Context context) {
        return PreferenceStore.isFirstEvent(context);
    }

    public static void setFirstEvent(Context context, boolean firstEvent) {
        PreferenceStore.setFirstEvent(context, firstEvent);
    }

    public static boolean isSendingSkipped(Context context) {
        return PreferenceStore.isSendingSkipped(context);
    }

    public static void setSkipFlag(Context context, boolean flag) {
        PreferenceStore.setSkipFlag(context, flag);
    }

    /**
     * Builds a new array in reverse order without changing the input, which must be non-null.
     * Returns null if reading an element throws.
     */
    public static JSONArray reverseArray(JSONArray originArray){
        JSONArray value;
        try {
            value = new JSONArray();
            for (int i=originArray.length()-1; i>=0; i-- ) {
                value.put(originArray.get(i));
            }
        } catch (JSONException e) {
            Logger.error("Failed to create previous_event value");
            value = null;
        }
        return value;
    }
}
