package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdHelper {

    /**
     * The device's advertising ID from Google Play services, or null when it can't be had. Call it
     * off the main thread.
     */
    public static String getAdvertisingId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Logger.warn("Failed to get the advertising ID.", e);
            return null;
        }
    }
}
