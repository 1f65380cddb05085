package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * Store deep link parameters
 */
public class DeepLinkHandler {

    /**
     * Query parameter names read from the deep link URI.
     */
    private static String TRACK_ID_PARAM = "ymi_trackid";
    private static String GCLID_PARAM = "gclid";

    /**
     * Each parameter is stored on its own. An absent one leaves any value stored earlier
     * untouched.
     */
    public static void handleDeepLink(Context context, Uri uri) {
        String trackId = getTrackId(context, uri);
        String gclId = getGclId(context, uri);
        if (trackId != null) {
            // store referrer for event
            Logger.debug("deep link trackID: " + trackId);
            PreferenceStore.saveTrackId(context, trackId);
        }
        // store referrer for browser open action
        if (gclId != null) {
            Logger.debug("deep link gclID: " + gclId);
            PreferenceStore.saveGclId(context, gclId);
        }
    }

    /**
     * Check deep link has a track ID or gclid
     *
     * @param uri deep link uri
     * @return whether a track ID or gclid is present
     */
    public static boolean hasDeepLink(Context context, Uri uri) {
        // True if either parameter is present, even with an empty value, since "?gclid=" yields ""
        // rather than null.
        return hasTrackId(context, uri) || hasGclId(context, uri);
    }

    private static boolean hasTrackId(Context context, Uri uri) {
        String trackId = getTrackId(context, uri);

        return trackId != null;
    }

    private static boolean hasGclId(Context context, Uri uri) {
        String gclId = getGclId(context, uri);

        return gclId != null;
    }

    /**
     * get referrer for event send log
     *
     * @param uri deep link uri
     * @return trackId
     */
    public static String getTrackId(Context context, Uri uri) {
        // A null uri gives null. context is not used.
        return uri == null ? null : uri.getQueryParameter(TRACK_ID_PARAM);
    }

    /**
     * get referrer for open browser screen
     *
     * @param uri deep link uri
     * @return gclId
     */
    public static String getGclId(Context context, Uri uri) {
        return uri == null ? null : uri.getQueryParameter(GCLID_PARAM);
    }
}
