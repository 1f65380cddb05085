/*
 * Static flags that the main thread's lifecycle callbacks set and that any thread may read, hence
 * volatile; both stay set until reset clears them.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

/**
 * What the activity lifecycle callbacks registered by TrackingFlags saw since the last reset: an
 * activity resumed, or an activity destroyed while changing configurations (for example a
 * rotation). A resume right after such a change does not count as coming to the foreground.
 */
public class LifecycleState {
    private static volatile boolean inForeground;
    private static volatile boolean orientationChanged;

    static void onActivityResumed() {
        // Once a configuration change has been seen, no resume counts until reset, so the resume
        // that follows a rotation never marks the app as foreground.
        if (!orientationChanged) {
            inForeground = true;
        }
    }

    static void onConfigurationChanging() {
        orientationChanged = true;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static boolean isOrientationChanged(Context context) {
        return orientationChanged;
    }

    public static void reset(Context context) {
        inForeground = false;
        orientationChanged = false;
    }
}
