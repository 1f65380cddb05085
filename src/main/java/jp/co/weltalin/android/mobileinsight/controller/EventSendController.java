/*
 * Listens to EventLogDb for each added event. It posts at once for the listed system events, or
 * when the stored count reaches the configured minimum, and otherwise leaves posting to a
 * repeating timer. Each post queues an EventSendTask on TaskExecutor and records lastSendTime,
 * which shortens the timer's first delay. The timer stops itself when no pending data remains, and
 * the next added event starts it again. Deep links reported by EventPoster are passed on to the
 * app's DeepLinkCallback.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.mobileinsight.settings.SdkSettings;
import jp.co.weltalin.android.mobileinsight.settings.config.AppConfig;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventLogDb;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventPoster;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TaskExecutor;

/**
 * Event send controller: decides when stored events are posted, at once for listed system events
 * or enough stored logs, otherwise by a repeating timer.
 */
public class EventSendController implements EventPoster.DeepLinkListener, EventLogDb.EventLogListener {
    private SdkSettings settings;
    private EventPoster sender;

    private Timer timer;

    /**
     * Starts at 0, so the first timer normally gets a delay of 0 unless sendInterval is larger
     * than the current Clock value.
     */
    private long lastSendTime = 0L;

    private AppConfig config;

    private DeepLinkCallback listener;

    /**
     * Only these three system events force an immediate post. Other system events, such as update
     * or session_end from AppTracker, fall under the count rule.
     */
    public static final List<String> SYSTEM_EVENT_NAMES = Arrays.asList(
            "session_start",
            "referrer",
            "deeplink_open");

    public interface DeepLinkCallback {
        void onDeepLink(Uri uri);
    }

    public void setListener(DeepLinkCallback listener) {
        this.listener = listener;
    }

    /**
     * The timer is started here as well as after each added event. If timers are disabled in
     * config, or the interval is not positive, no timer is ever created.
     */
    public EventSendController(SdkSettings sdkSettings, AppConfig config) {
        Logger.debug("EventSendController initializing");
        this.settings = sdkSettings;
        this.config = config;
        this.sender = new EventPoster();
        this.sender.setListener(this);
        startTimerIfNeeded();
    }

    /**
     * timer 開始
     */
    private synchronized void startTimerIfNeeded() {
        // startTimerIfNeeded and stopTimer are both synchronized on this object, so the timer
        // check here cannot interleave with the null reset in stopTimer.
        if (!config.isTimerEnabled()) {
            Logger.debug("Send timer is not used");
            return;
        }
        final int sendInterval = config.getSendInterval();
        // An existing timer is kept, so repeated calls from onAddEvent never add a second
        // schedule.
        if (timer != null || sendInterval <= 0) {
            return;
        }

        Logger.debug("checkAndStartTimer");

        this.timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                onTimerFired();
            }
        };

        // 前回の送信から interval 秒 以上経っていれば、すぐ送信
        // そうでなければ、残り時間後に送信 (最大 interval 秒)
        long now = Clock.now();
        // The first run waits whatever is left of the interval since the last post, clamped to the
        // range 0 to sendInterval. For example, interval 60, last post at 100 and now 130 gives
        // 30, so the first post comes after 30 s and then every 60 s. A long-past post gives a
        // negative value, which is clamped to 0.
        long delay = lastSendTime + sendInterval - now;
        if (delay < 0) {
            delay = 0;
        }
        if (delay > sendInterval) {
            delay = sendInterval;
        }
        // Both values are multiplied by 1000 because Timer takes milliseconds.
        timer.schedule(timerTask, delay * 1000, sendInterval * 1000);
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            Logger.debug("stopTimer");
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void onTimerFired() {
        // An empty pending payload stops the timer instead of posting, so an idle app keeps no
        // timer running until onAddEvent starts one again.
        if (TextUtils.isEmpty(EventLogDb.getPendingData(settings.getContext()))) {
            // ログがないなら停止
            Logger.debug("No data to send, stop timer");
            stopTimer();
        } else {
            // 送信
            sendEvents();
        }
    }

    /**
     * イベント送信処理を行う
     */
    private void sendEvents() {
        EventSendTask task = new EventSendTask(settings, sender);
        TaskExecutor.execute(task);
        // Set when the task is queued, not when the post finishes, and set even if the post later
        // fails.
        lastSendTime = Clock.now();
    }

    @Override
    public void onAddEvent(String name, String category, long date) {
        Logger.info("onAddEvent" + ":" + name + " type:" + category);

        // An immediate post does not skip the timer check that follows it.
        if (shouldSend(name, category, date)) {
            sendEvents();
        }

        // 必ずタイマー開始をチェックする
        startTimerIfNeeded();
    }

    @Override
    public void onDeepLink(final Uri uri) {
        if (listener != null) {
            // When TaskExecutor reports the app in the foreground, the callback runs on the
            // current thread. Otherwise it is posted to the UI thread, where its exceptions are
            // caught and printed.
            if (TaskExecutor.isAppForeground(settings.getContext())) {
                listener.onDeepLink(uri);
            } else {
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onDeepLink(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            Logger.debug("DeepLinkListener is null");
        }
    }

    /**
     * 送信条件を満たすか (規定数以上たまったか、システーイベント)
     *
     * @param name     イベント名
     * @param category カテゴリ
     * @return bool 送信条件を満たすか
     */
    public boolean shouldSend(String name, String category, long time) {
        boolean shouldSend;
        // category must be non-null because equals is called on it. Example: with a minimum of 10
        // and 9 stored logs, a default event is not posted, but the tenth one is. A minimum of 0
        // or less posts on every event.
        if (category.equals("system") &&
                SYSTEM_EVENT_NAMES.contains(name)) {
            // カテゴリーがシステムであり、除外イベント名に含まれる場合は、即送信する
            // システムイベントの場合はイベントログ数が0でも送信する
            shouldSend = true;
        } else {
            // minEventLogSent件以上たまった時点で送信
            int minEventLogSent = config.getMinEventCount();
            shouldSend = EventLogDb.count(settings.getContext()) >= minEventLogSent;
        }
        return shouldSend;
    }
}
