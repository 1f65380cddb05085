/*
 * Keeps events as JSON text rows in a SQLite table whose autoincrement id is also written into
 * each record as "id". A send reads every row oldest first through loadEventsJson, then deletes
 * only the ids named in the sent array, so rows added in between stay for the next send. Every
 * database access holds the lock on EventLogDb.class. The listener is told of a stored event after
 * that lock is released.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.system.LifecycleSystemEvent;
import jp.co.weltalin.android.mobileinsight.system.SystemEventMapper;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored event log: one JSON record a row, kept until a send removes it. Each add is passed on
 * to the registered listener.
 */
public class EventLogDb {

    public interface EventLogListener {
        void onAddEvent(String name, String category, long date);
    }

    private static final String TABLE = "event_log";

    /**
     * Only one listener is held: a later registration replaces the earlier one, and registering
     * null stops notifications.
     */
    private static EventLogListener listener;
    /**
     * One helper per application context; it is replaced when a different application context
     * arrives. It is only reached under the class lock.
     */
    private static Helper helper;

    public static synchronized void registerListener(EventLogListener eventLogListener) {
        listener = eventLogListener;
    }

    /**
     * Adds a system event.
     */
    public static void addLog(Context context, String name, String category, long time) {
        addLog(context, name, category, time, null);
    }

    /**
     * Adds an app event when event is given, else a system event. A record that can't be built is
     * not stored.
     */
    public static void addLog(Context context, String name, String category, long time, BaseEvent event) {
        EventLogListener current;
        synchronized (EventLogDb.class) {
            SQLiteDatabase db = database(context);
            // A placeholder row is inserted first because the record JSON must carry the row's own
            // id. The transaction joins that insert and the later update, so an empty placeholder
            // is never left behind.
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("record", "");
                long id = db.insert(TABLE, null, values);
                JSONObject record = event == null
                        ? SystemEventMapper.toJson(new LifecycleSystemEvent(context, id, time, name))
                        : EventJsonBuilder.buildEventJson(context, id, time, category, name, event);
                // Returning here skips setTransactionSuccessful, so endTransaction rolls the
                // placeholder insert back. The listener is not called for an event that was not
                // stored.
                if (record == null) {
                    Logger.error("Failed to build the event record: " + name);
                    return;
                }
                values.put("record", record.toString());
                db.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The listener is read under the lock but called after it, so slow work in the
            // listener does not block other threads' database calls.
            current = listener;
        }
        if (current != null) {
            current.onAddEvent(name, category, time);
        }
    }

    public static synchronized int count(Context context) {
        // queryNumEntries returns a long; the count is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(database(context), TABLE);
    }

    /**
     * The stored records, or an empty string when there are none.
     */
    public static String getPendingData(Context context) {
        // count and loadEventsJson each take the lock separately, so a row added between the two
        // calls is still read.
        return count(context) == 0 ? "" : loadEventsJson(context);
    }

    /**
     * The stored records as a JSON array string, oldest first.
     */
    public static synchronized String loadEventsJson(Context context) {
        JSONArray records = new JSONArray();
        // Ordering by id gives insertion order, because autoincrement ids only grow.
        try (Cursor cursor = database(context).query(TABLE, new String[]{"record"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                try {
                    records.put(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    // An unreadable row is skipped here but not deleted. It is never in a sent
                    // array, so it stays in the table.
                    Logger.error("Skipped an unreadable event record.", e);
                }
            }
        }
        return records.toString();
    }

    /**
     * Removes exactly the records in the given array, by their id; null removes none.
     */
    public static synchronized void removeSentEvents(Context context, JSONArray sentEvents) {
        if (sentEvents == null) {
            return;
        }
        SQLiteDatabase db = database(context);
        for (int i = 0; i < sentEvents.length(); i++) {
            JSONObject record = sentEvents.optJSONObject(i);
            // Entries that are not objects or have no "id" are ignored. For example, if ids 3 and
            // 4 were loaded and sent while row 5 was added, only 3 and 4 are deleted.
            if (record != null && record.has("id")) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(record.optLong("id"))});
            }
        }
    }

    public static boolean shouldSkipSending(Context context) {
        // True when sending is marked as skipped or when no rows are stored.
        return EventUtils.isSendingSkipped(context) || count(context) == 0;
    }

    private static SQLiteDatabase database(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by reference, so any other application context object forces a new
        // helper.
        if (helper == null || helper.context != appContext) {
            helper = new Helper(appContext);
        }
        return helper.getWritableDatabase();
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "mobileinsight_events.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so an id in a sent
            // array can never name a newer row.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
