/*
 * Wraps android.util.Log behind one switch: every level reads the volatile enabled flag at each
 * call and, when it is on, writes under the single tag "MobileInsight". Each level has a plain
 * form and a form that also logs a Throwable's stack trace.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.util.Log;

/**
 * SDK log output through android.util.Log. Nothing is written until setEnabled(true).
 */
public class Logger {
    private static final String TAG = "MobileInsight";

    /**
     * Off by default, so a host app sees no SDK output unless logging is turned on.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void debug(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void debug(String message, Throwable t) {
        if (enabled) Log.d(TAG, message, t);
    }

    public static void info(String message) {
        if (enabled) Log.i(TAG, message);
    }

    public static void info(String message, Throwable t) {
        if (enabled) Log.i(TAG, message, t);
    }

    public static void warn(String message) {
        if (enabled) Log.w(TAG, message);
    }

    public static void warn(String message, Throwable t) {
        if (enabled) Log.w(TAG, message, t);
    }

    public static void error(String message) {
        if (enabled) Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        if (enabled) Log.e(TAG, message, t);
    }
}
