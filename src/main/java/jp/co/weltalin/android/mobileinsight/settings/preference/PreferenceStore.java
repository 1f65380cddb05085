/*
 * Reads and writes the SDK's saved values in one SharedPreferences file under fixed keys:
 * attribution IDs, the first-session response, session times, flags and launch data. Every method
 * is static and takes a Context. Each call looks the file up again, and Android returns the same
 * cached instance for a given name, so a value written by one method is seen by the next read.
 * Writes use apply, which updates memory at once and saves to disk later.
 */
package jp.co.weltalin.android.mobileinsight.settings.preference;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.mobileinsight.util.Clock;

/**
 * The SDK's stored values, in one SharedPreferences file.
 */
public class PreferenceStore {
    private static final String NAME = "jp.co.weltalin.android.mobileinsight";

    /**
     * These strings are the saved keys. Renaming one leaves the value saved under the old name
     * unread.
     */
    private static final String TEMPORARY_UUID = "temporary_uuid";
    private static final String FIRST_SESSION_RESPONSE = "first_session_response";
    private static final String TRACK_ID = "track_id";
    private static final String GCLID = "gclid";
    private static final String REFERRER = "referrer";
    private static final String SESSION_START_TIME = "session_start_time";
    private static final String SESSION_END_TIME = "session_end_time";
    private static final String FIRST_EVENT = "first_event";
    private static final String SKIP_FLAG = "skip_flag";
    private static final String RECENT_EVENTS = "recent_events";
    private static final String LAST_SEND_TIME = "last_send_time";
    private static final String LOGS_SENT = "logs_sent";
    private static final String EVENT_SENT = "event_sent";
    private static final String LAST_LAUNCH_DATE = "last_launch_date";
    private static final String LAUNCH_COUNT = "launch_count";

    /**
     * Opens the file once, so it is read before the first value is needed.
     */
    public static void initialize(Context context) {
        // Only looks the file up and reads no value; the lookup starts loading it.
        prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // Gives null for a key never saved.
        return prefs(context).getString(key, null);
    }

    private static void putString(Context context, String key, String value) {
        // Each put is its own edit and apply, so two saves are not written as one step.
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getTemporaryUuid(Context context) {
        // Null until saveTemporaryUuid has run.
        return getString(context, TEMPORARY_UUID);
    }

    public static void saveTemporaryUuid(Context context, String uuid) {
        putString(context, TEMPORARY_UUID, uuid);
    }

    /**
     * The token of the browser-open URL is the temporary UUID that init stores.
     */
    public static String getTrackingToken(Context context) {
        return getTemporaryUuid(context);
    }

    public static String getFirstSessionResponse(Context context) {
        return getString(context, FIRST_SESSION_RESPONSE);
    }

    public static void saveFirstSessionResponse(Context context, String response) {
        putString(context, FIRST_SESSION_RESPONSE, response);
    }

    public static String getTrackId(Context context) {
        return getString(context, TRACK_ID);
    }

    public static void saveTrackId(Context context, String trackId) {
        putString(context, TRACK_ID, trackId);
    }

    public static String getGclId(Context context) {
        return getString(context, GCLID);
    }

    public static void saveGclId(Context context, String gclId) {
        putString(context, GCLID, gclId);
    }

    public static String getReferrer(Context context) {
        return getString(context, REFERRER);
    }

    public static void saveReferrer(Context context, String referrer) {
        putString(context, REFERRER, referrer);
    }

    public static long getSessionStartTime(Context context) {
        // 0 when never set. Times are stored exactly as given; updateSession writes seconds from
        // Clock.
        return prefs(context).getLong(SESSION_START_TIME, 0L);
    }

    public static void setSessionStartTime(Context context, long time) {
        putLong(context, SESSION_START_TIME, time);
    }

    public static long getSessionEndTime(Context context) {
        return prefs(context).getLong(SESSION_END_TIME, 0L);
    }

    public static void setSessionEndTime(Context context, long time) {
        putLong(context, SESSION_END_TIME, time);
    }

    /**
     * The session goes on: the stored time of the last pause moves to now.
     */
    public static void updateSession(Context context) {
        // Only the start time moves; the stored end time is left unchanged.
        setSessionStartTime(context, Clock.now());
    }

    public static boolean isFirstEvent(Context context) {
        // True until setFirstEvent(false) has been stored.
        return prefs(context).getBoolean(FIRST_EVENT, true);
    }

    public static void setFirstEvent(Context context, boolean firstEvent) {
        putBoolean(context, FIRST_EVENT, firstEvent);
    }

    public static boolean isSendingSkipped(Context context) {
        // False until setSkipFlag(true) has been stored.
        return prefs(context).getBoolean(SKIP_FLAG, false);
    }

    public static void setSkipFlag(Context context, boolean flag) {
        putBoolean(context, SKIP_FLAG, flag);
    }

    /**
     * Null until setRecentEvents has stored a value.
     */
    public static String getRecentEvents(Context context) {
        return getString(context, RECENT_EVENTS);
    }

    public static void setRecentEvents(Context context, String recentEvents) {
        putString(context, RECENT_EVENTS, recentEvents);
    }

    public static void setLastSendTime(Context context, long time) {
        putLong(context, LAST_SEND_TIME, time);
    }

    public static void markLogsSent(Context context) {
        putBoolean(context, LOGS_SENT, true);
    }

    public static void markEventSent(Context context) {
        putBoolean(context, EVENT_SENT, true);
    }

    public static long getLastLaunchDate(Context context) {
        // 0 when no launch date has been saved.
        return prefs(context).getLong(LAST_LAUNCH_DATE, 0L);
    }

    public static void setLastLaunchDate(Context context, long date) {
        putLong(context, LAST_LAUNCH_DATE, date);
    }

    public static int getLaunchCount(Context context) {
        // 0 before any count has been saved.
        return prefs(context).getInt(LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, int count) {
        // Written with its own edit, since there is no int helper, but saved through apply like
        // the others.
        prefs(context).edit().putInt(LAUNCH_COUNT, count).apply();
    }
}
