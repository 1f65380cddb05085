/*
 * Checks the public API's arguments; each method returns true when an argument is bad, so callers
 * reject on true.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.app.Application;
import android.text.TextUtils;

/**
 * Argument checks of the public API.
 */
public class Validator {

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean anyNull(Object... values) {
        for (Object value : values) {
            if (value == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A boolean flag holds one of its two values, so it is never invalid.
     */
    public static boolean isInvalidFlag(boolean flag) {
        return false;
    }

    /**
     * The application and user ID must be given and the app ID must not be empty.
     */
    public static boolean isInvalidInit(Application application, String appId, String uid) {
        // TextUtils.isEmpty is true for both null and an empty string, so appId needs at least one
        // character, while uid only has to be non-null, so an empty user ID passes.
        return anyNull(application, uid) || TextUtils.isEmpty(appId);
    }
}
