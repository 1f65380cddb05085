/*
 * Applies the attribute limits: keys are trimmed and then cut to 63 characters, and values are cut
 * to 255 characters without trimming.
 */
package jp.co.weltalin.android.mobileinsight.util;

/**
 * Limits of the user attributes, matching what EventValidator accepts for keys and values.
 */
public class StringUtils {
    private static final int MAX_ATTRIBUTES = 10;
    private static final int MAX_KEY_LENGTH = 63;
    private static final int MAX_VALUE_LENGTH = 255;

    public static boolean isAttributesFull(int size) {
        // True from 10 on, so an eleventh attribute is refused.
        return size >= MAX_ATTRIBUTES;
    }

    public static String sanitizeKey(String key) {
        return truncate(key.trim(), MAX_KEY_LENGTH);
    }

    public static String sanitizeValue(String value) {
        return truncate(value, MAX_VALUE_LENGTH);
    }

    private static String truncate(String value, int maxLength) {
        // A 300-character value keeps its first 255 characters.
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }
}
