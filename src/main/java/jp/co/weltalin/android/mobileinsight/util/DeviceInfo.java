/*
 * Reads the app's version name and keeps a saved copy in its own preference file to detect
 * updates. It also exposes the device and app IDs held by SessionManager.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version, kept to notice an update, and the device and app IDs held by SessionManager.
 */
public class DeviceInfo {
    private static final String NAME = "jp.co.weltalin.android.mobileinsight.device";
    private static final String APP_VERSION = "app_version";

    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName or an unknown package both give "".
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when a version was saved before and differs from the given one; a first run is no
     * update.
     */
    public static boolean isAppVersionChanged(Context context, String version) {
        String saved = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(APP_VERSION, null);
        // For example, saved "1.0" and given "1.1" gives true. This does not save the new version,
        // so it keeps answering true until saveAppVersion runs.
        return saved != null && !saved.equals(version);
    }

    public static void saveAppVersion(Context context, String version) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(APP_VERSION, version).apply();
    }

    public static String getDeviceId() {
        SessionManager session = SessionManager.getInstance();
        // Null when SessionManager has no instance yet; the same holds for getAppId.
        return session == null ? null : session.getDeviceId();
    }

    public static String getAppId() {
        SessionManager session = SessionManager.getInstance();
        return session == null ? null : session.getAppId();
    }
}
