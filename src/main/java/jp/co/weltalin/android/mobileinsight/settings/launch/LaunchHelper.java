/*
 * Static helpers over PreferenceStore that track launches, a launch count and the last launch
 * time, and use AppConfig to decide whether enough launches have passed. They also open URLs,
 * either through a background BrowserOpenTask or by starting an ACTION_VIEW activity.
 */
package jp.co.weltalin.android.mobileinsight.settings.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.controller.BrowserOpenTask;
import jp.co.weltalin.android.mobileinsight.settings.config.AppConfig;
import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.TaskExecutor;

public class LaunchHelper {

    /**
     * A stored last launch date of zero or less is read as never launched; saveLastLaunchDate
     * writes Clock.now() so this turns true.
     */
    public static boolean hasLaunched(Context context) {
        long lastLaunchDate = PreferenceStore.getLastLaunchDate(context);
        return lastLaunchDate > 0;
    }

    public static void openInBackground(Context context, String trackingUrl) {
        TaskExecutor.execute(new BrowserOpenTask(context, trackingUrl));
    }

    public static boolean shouldShowAfter(Context context, AppConfig appConfig) {
        int launchCount = PreferenceStore.getLaunchCount(context);
        // Adds one before comparing, so with a threshold of 3 a stored count of 2 already returns
        // true.
        return (launchCount + 1) >= appConfig.getLaunchThreshold();
    }

    public static void setLaunchCount(Context context, int launchCount) {
        PreferenceStore.setLaunchCount(context, launchCount);
    }

    public static boolean isOpenEnabled(AppConfig appConfig) {
        return appConfig.isEnabled();
    }

    public static void incrementLaunchCount(Context context) {
        int launchCount = PreferenceStore.getLaunchCount(context);
        PreferenceStore.setLaunchCount(context, ++launchCount);
    }

    public static void openUrl(final Context context, String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the context may be an Application rather than an Activity, and Android
        // requires a new task to start an activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void saveLastLaunchDate(Context context) {
        PreferenceStore.setLastLaunchDate(context, Clock.now());
    }

    public static int getLaunchCount(Context context) {
        return PreferenceStore.getLaunchCount(context);
    }
}
