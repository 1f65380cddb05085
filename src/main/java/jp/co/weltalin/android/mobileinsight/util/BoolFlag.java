/*
 * Stores a tri-state flag as an int fixed at construction.
 */
package jp.co.weltalin.android.mobileinsight.util;

/**
 * A boolean that can also be unset: toInt() gives 1, 0, or -1 when unset.
 */
public class BoolFlag {
    private final int value;

    public BoolFlag() {
        this.value = -1;
    }

    public BoolFlag(boolean value) {
        this.value = value ? 1 : 0;
    }

    public int toInt() {
        return value;
    }
}
