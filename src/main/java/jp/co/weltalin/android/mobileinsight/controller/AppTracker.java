/*
 * Records session, referrer, deep-link, update and custom events into EventLogDb. TrackingFlags
 * holds the started and finished state that all these methods share. startTracking and
 * finishTracking work as a pair: startTracking sets the started flag and reads the stored session
 * time to decide which session events to log. finishTracking saves the current time for the next
 * startTracking to read. Referrer and deep-link events are logged only while the started flag is
 * set; update and custom events are logged whatever the flags say.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventLogDb;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventUtils;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventValidator;
import jp.co.weltalin.android.mobileinsight.deferredlink.RecentEventLog;
import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.settings.referrer.ReferrerHandler;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TrackingFlags;

public class AppTracker {

    /**
     * Static, so the check-and-set of the started flag is atomic across every AppTracker instance,
     * not only within one.
     */
    private static final Object LOCK = new Object();

    private Context context;

    public AppTracker(Context context) {
        this.context = context;
    }

    /**
     * RecentEventLog is set through a static call, so the limit applies to every tracker, not just
     * this instance.
     */
    public void setEventLogLimit(int limit) {
        RecentEventLog.setMaxRecentEvents(limit);
    }

    /**
     * App tracking start
     *
     * @throws MobileInsightException mobile insight exception
     */
    public void startTracking() throws MobileInsightException {
        Logger.warn("[APPTRACKING START]");
        // 多重起動の防止
        synchronized (LOCK) {
            // A second startTracking before finishTracking clears the flag returns here without
            // logging anything.
            if (TrackingFlags.isStarted()) {
                Logger.warn("TrackingStart is canceled. Already executed.");
                return;
            }
            TrackingFlags.setStarted(true);
        }

        // セッション開始時刻を取得
        long sessionStartTime = EventUtils.getSessionStartTime(context);

        // 時刻が記録されていない場合
        if (sessionStartTime == 0) {
            // セッション開始ログを追加
            Logger.debug("This is first session");
            // A stored time of 0 is taken as no earlier session, so only a start event is logged
            // and no end event.
            addSessionStartLog();
            Logger.debug("Add start log");
        } else {
            // If isTimeExceeded returns true for the stored time with 5 as its argument, only the
            // stored session is refreshed. Otherwise the previous session is closed with an end
            // event dated at the stored time, and then a new start event is logged.
            if (EventUtils.isTimeExceeded(sessionStartTime, 5)) {
                Logger.debug("Session is continuing");
                PreferenceStore.updateSession(context);
            } else {
                Logger.debug("This is new session.");
                // セッション終了ログを追加
                addSessionEndLog(sessionStartTime);
                // セッション開始ログを追加
                addSessionStartLog();
            }
        }

        // 実行済み伝達
        TrackingFlags.setFinished(false);
    }

    /**
     * App tracking finish
     *
     * @throws MobileInsightException mobile insight exception
     */
    public void finishTracking() throws MobileInsightException {
        Logger.warn("[APPTRACKING FINISH]");
        // 重複呼び出しの防止
        if (TrackingFlags.isFinished()) {
            Logger.error("YJAppTrackingFinish is canceled. Already executed.");
            return;
        }

        // Save current time as session start time
        long now = Clock.now();
        // This time is what the next startTracking reads as sessionStartTime, and what it uses as
        // the date of the session_end event when a new session begins.
        EventUtils.setSessionStartTime(context, now);

        // 実行済み伝達
        TrackingFlags.setStarted(false);
        // Clearing started lets the next startTracking run again. A repeated finishTracking
        // returns early until startTracking sets finished back to false.
        TrackingFlags.setFinished(true);
    }

    /**
     * セッション開始ログを追加
     */
    public void addSessionStartLog() {
        // Any exception from logging or storing the time is caught and logged here, so
        // startTracking carries on. The same time is written through setSessionEndTime.
        try {
            Logger.warn("[START] session");
            long now = Clock.now();

            // ログ配列に追加
            EventLogDb.addLog(context, "session_start", "system", now);

            // セッション開始時間を保存
            EventUtils.setSessionEndTime(context, now);
        } catch (Exception e) {
            Logger.info("YJAppTracking.addLogToArray error.", e);
        }
    }

    /**
     * セッション終了ログを追加
     *
     * @param sessionStartTime the session start time
     */
    public void addSessionEndLog(Long sessionStartTime) {
        // The end event is dated with the earlier stored time, not the current time. A null
        // argument would throw on unboxing, and that exception is caught below.
        try {
            Logger.warn("[END] session");

            // ログ配列に追加
            EventLogDb.addLog(context, "session_end", "system", sessionStartTime.longValue());
        } catch (Exception e) {
            Logger.info("YJAppTracking.addLogToArray error.", e);
        }
    }

    public void onReferrerReceived(Intent intent) {
        Logger.warn("Received referrer");
        ReferrerHandler.handle(context, intent);
        // ReferrerHandler runs first and the referrer is then read back from PreferenceStore. A
        // missing or empty stored value stops here.
        String referrerStr = PreferenceStore.getReferrer(context);

        if (referrerStr == null || referrerStr.isEmpty()) {
            Logger.debug("referrer is null, skip");
            return;
        }

        // Without a started session no referrer event is logged, even though ReferrerHandler has
        // already run.
        if (TrackingFlags.isStarted()) {
            long now = Clock.now();
            EventLogDb.addLog(context, "referrer", "system", now);
        }
    }

    public void onDeepLinkOpened(Uri uri) {
        Logger.warn("Opened by deeplink");

        // Deep-link opens that arrive before startTracking, or after finishTracking, are dropped
        // rather than queued.
        if (!TrackingFlags.isStarted()) {
            Logger.warn("still not initialized, do nothing");
            return;
        }

        long now = Clock.now();
        EventLogDb.addLog(context, "deeplink_open", "system", now);
    }

    /**
     * There is no started check here, unlike the referrer and deep-link paths, so an update event
     * is logged whenever this is called.
     */
    public void onAppUpdated() {
        Logger.warn("setting send app update event");
        long now = Clock.now();
        // ログ配列に追加
        EventLogDb.addLog(context, "update", "system", now);
        Logger.warn("add log update event");
    }

    /**
     * イベントログを追加
     *
     * @param event BaseEventを継承クラス
     */
    public synchronized void addEventLog(BaseEvent event) {
        try {
            String name = event.getEventName();
            // An over-long name is reported as an error. An event rejected by the event package's
            // EventUtils is dropped silently. That EventUtils is a different class from the
            // deferredlink one imported above, which is why it is called by its full name.
            if (EventValidator.isNameTooLong(name)) {
                Logger.error("Failed to add Event Log. EventName is invalid");
                return;
            }
            
            if (!jp.co.weltalin.android.mobileinsight.event.EventUtils.isValidEvent(event)) {
                // イベントが有効でない場合はログしない
                return;
            }

            // ログ配列に追加
            long now = Clock.now();

            // The event is stored under category default, so EventSendController.shouldSend uses
            // its stored-count rule for it. Its id is then added to the recent-event list. The
            // synchronized method keeps these two steps together for concurrent callers of this
            // tracker.
            EventLogDb.addLog(context, name, "default", now, event);
            RecentEventLog.addRecentEvent(context, event.getEventId());
            Logger.info("Add EventLog: " + event.getEventName());
        } catch (Exception e) {
            Logger.warn("YJAppTracking.addLogToArray error.", e);
        }
    }
}
