/*
 * Keeps two independent volatile flags that say whether tracking has started or finished. It also
 * registers lifecycle callbacks that pass only two events on to LifecycleState: every resume, and
 * every destroy caused by a configuration change. Android calls these callbacks on the main
 * thread. Each register call adds another set of callbacks, and every set sets the same flags.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Whether tracking has started or finished, and the activity lifecycle callbacks that feed
 * LifecycleState.
 */
public class TrackingFlags {
    private static volatile boolean started;
    private static volatile boolean finished;

    public static boolean isStarted() {
        return started;
    }

    public static void setStarted(boolean value) {
        started = value;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean value) {
        finished = value;
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LifecycleState.onActivityResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // isChangingConfigurations is true when the activity is destroyed only to be
                // recreated, for example on rotation; LifecycleState then ignores the recreated
                // activity's resume.
                if (activity.isChangingConfigurations()) {
                    LifecycleState.onConfigurationChanging();
                }
            }
        });
    }
}
