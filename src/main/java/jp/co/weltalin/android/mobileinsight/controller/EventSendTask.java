/*
 * Runs one post of the stored event logs through the shared EventPoster, reading context, app id
 * and user id from SdkSettings when it runs. A MobileInsightException from posting is logged and
 * swallowed, so the executor thread carries on. No other exception type is caught here.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.settings.SdkSettings;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventPoster;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * Sends stored event logs
 */
public class EventSendTask implements Runnable {
    // Instance scope
    private SdkSettings settings;
    private EventPoster sender;

    public EventSendTask(SdkSettings settings, EventPoster sender) {
        this.settings = settings;
        this.sender = sender;
    }

    @Override
    public synchronized void run() {
        try {
            sender.post(settings.getContext(), settings.getAppId(), settings.getUserId());
        } catch (MobileInsightException e) {
            Logger.info("Failed to send EventLog.", e);
        }
    }
}
