/*
 * Reads the advertising ID from Google Play services off the main thread and caches it for later
 * reads on the main thread.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdHelper {
    /** The ID last read off the main thread. */
    private static volatile String lastAdvertisingId;

    /**
     * The device's advertising ID from Google Play services, or null when it can't be had. Google
     * Play services refuses calls from the main thread, so there it answers the ID last read off
     * the main thread (null before any such read) without asking Google Play services.
     */
    public static String getAdvertisingId(Context context) {
        if (TaskExecutor.isMainThread(context)) {
            return lastAdvertisingId;
        }
        try {
            // A successful read replaces the cache, even when the ID it returns is null.
            lastAdvertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return lastAdvertisingId;
        } catch (Exception e) {
            Logger.warn("Failed to get the advertising ID.", e);
            // A failed read returns null but leaves the cached ID unchanged.
            return null;
        }
    }
}
