/*
 * Holds the device ID and the app package name as one immutable object in a static field. Each
 * initialize call builds a fresh object and replaces the previous one, so a reader sees either the
 * old pair or the new pair, never a mix of the two.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

/**
 * The device and app this SDK sends for. It reads the advertising ID, so initialize runs off the
 * main thread; getInstance is null until it has run.
 */
public class SessionManager {
    private static volatile SessionManager instance;

    private final String deviceId;
    private final String appId;

    private SessionManager(String deviceId, String appId) {
        this.deviceId = deviceId;
        this.appId = appId;
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance = new SessionManager(AdvertisingIdHelper.getAdvertisingId(context), context.getPackageName());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppId() {
        return appId;
    }
}
