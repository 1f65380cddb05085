/*
 * Signals a failed SDK operation as a checked exception, optionally wrapping the exception that
 * caused it.
 */
package jp.co.weltalin.android.mobileinsight;

/**
 * Checked exception for SDK failures: invalid event data, config loading and sending.
 */
public class MobileInsightException extends Exception {

    public MobileInsightException() {
        super();
    }

    /**
     * The cause is kept so getCause can report the underlying failure.
     */
    public MobileInsightException(String message, Throwable cause) {
        super(message, cause);
    }
}
