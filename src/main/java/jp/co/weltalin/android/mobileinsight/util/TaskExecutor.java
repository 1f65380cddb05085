/*
 * Hands work either to one background thread shared by the whole SDK or to the main looper, and
 * answers two questions about the current thread and process. The executor starts its thread at
 * the first task. Because all background tasks share that one thread, a long task delays every
 * task queued after it.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background executor and the main thread. The executor has one thread, so tasks run in
 * the order they were handed in.
 */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Runs the task on the SDK's background thread.
     */
    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Posts the task to the main thread.
     */
    public static void runOnUiThread(Runnable task) {
        // A new Handler on the main looper is made at each call. The task is always queued, even
        // when this is called from the main thread, so it never runs inline.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static boolean isMainThread(Context context) {
        return Looper.myLooper() == context.getMainLooper();
    }

    /**
     * Whether this app's process is the one in the foreground.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                // Only IMPORTANCE_FOREGROUND counts, so a process that is visible but not in the
                // foreground gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
