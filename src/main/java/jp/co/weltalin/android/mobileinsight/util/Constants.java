/*
 * Holds marker values for event fields and the default currency code.
 */
package jp.co.weltalin.android.mobileinsight.util;

/**
 * Marker values of the event fields. EMPTY is its own instance and is compared by reference, so a
 * field still holding it is left out of the JSON, while DEFAULT_VALUE is written. NULL_VALUE is
 * null.
 */
public class Constants {
    /**
     * new String gives an object distinct from the interned literal, so == tells EMPTY apart from
     * DEFAULT_VALUE.
     */
    public static final String EMPTY = new String("");
    public static final String DEFAULT_VALUE = "";
    public static final String NULL_VALUE = null;
    public static final String DEFAULT_CURRENCY_NAME = "JPY";
}
