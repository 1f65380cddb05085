package jp.co.weltalin.android.mobileinsight.util;

/**
 * Gives the wall-clock time in whole seconds, dropping the milliseconds.
 */
public class Clock {
    /**
     * The current time in seconds.
     */
    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
