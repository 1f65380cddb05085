/*
 * Runs as an executor task that loads the SDK preference file and then runs the wrapped step on
 * the same thread.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * Runs on the executor before the first send: makes sure the stored values are readable, then runs
 * the given step.
 */
public class InitTask implements Runnable {
    private final Context context;
    private final Runnable next;

    public InitTask(Context context, Runnable next) {
        this.context = context;
        this.next = next;
    }

    @Override
    public void run() {
        Logger.debug("Initializing the send session");
        // The next step starts only after this returns, so it finds the preference file already
        // opened.
        PreferenceStore.initialize(context);
        next.run();
    }
}
