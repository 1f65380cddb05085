package jp.co.weltalin.android.mobileinsight;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.event.BaseEvent;

/**
 * MobileInsight class
 * <p/>
 * Thin wrapper to {@code MobileInsightDelegate} class which include actual implementation.
 */
public class MobileInsight {
    /**
     * Static facade only; it cannot be instantiated.
     */
    private MobileInsight() {
    }

    /**
     * Every call forwards to the one process-wide delegate, so all callers share its tracker and
     * settings.
     */
    private static MobileInsightDelegate getInstance() {
        return MobileInsightDelegate.getInstance();
    }

    /**
     * Initializes MobileInsight.
     *
     * @param application Application instance of the application
     * @param appId       MobileInsight App ID assigned to the application
     * @param uid         User ID
     */
    public static void init(Application application, String appId, String uid) {
        // Same as the four-argument form with a null device ID.
        getInstance().init(application, appId, uid);
    }

    /**
     * Initializes MobileInsight.
     *
     * @param application Application instance of the application
     * @param appId       MobileInsight App ID assigned to the application
     * @param uid         User ID
     * @param did         Device ID
     */
    public static void init(Application application, String appId, String uid, String did) {
        getInstance().init(application, appId, uid, did);
    }

    /**
     * Opens a browser on the device.
     *
     * @param context Context instance of the application
     */
    public static void openBrowser(Context context) {
        getInstance().openBrowser(context);
    }

    /**
     * Opens a browser on the device.
     *
     * @param context Context instance of the application
     * @param url     URL to access
     */
    public static void openBrowser(Context context, String url) {
        getInstance().openBrowserUrl(context, url);
    }

    /**
     * Sets the URI from which the app was opened.
     *
     * @param uri URI from where the app started
     */
    public static void setOpenURL(Uri uri) {
        getInstance().setOpenUrl(uri);
    }

    /**
     * Call this method in Activity.onResume().
     */
    public static void onResume() {
        // The delegate catches and logs any exception, so this and the other lifecycle calls do
        // not throw into the activity.
        getInstance().onResume();
    }

    /**
     * Call this method in Activity.onPause().
     */
    public static void onPause() {
        getInstance().onPause();
    }

    /**
     * Adds an event built by an {@code BaseEvent}.
     */
    public static void addEvent(BaseEvent event) {
        getInstance().addEvent(event);
    }

    /**
     * Returns {@code MIUserData} instance which has a user's set data
     *
     * @return {@code MIUserData} instance
     */
    public static MIUserData getUserData() {
        // Can return null when the tracker throws while reading the data.
        return getInstance().getUserData();
    }

    /**
     * Sets user data.
     */
    public static void setUserData(MIUserData miUserData) {
        // The delegate also records the data in the settings object that init hands to the tracker
        // it creates.
        getInstance().setUserData(miUserData);
    }

    /**
     * Clears the user data.
     */
    public static void clearUserData() {
        getInstance().clearUserData();
    }

    /**
     * When a broadcast is received, call this method to pass a {@code Context} and {@code Intent}
     * to this SDK.
     */
    public static void onReceive(Context context, Intent intent) {
        getInstance().onReceive(context, intent);
    }

    /**
     * Sets {@code DeepLinkListener} to receive deep link API.
     */
    public static void setDeeplinkListener(DeepLinkListener listener) {
        // Like setUserData, the listener is kept in the delegate settings as well as passed to the
        // current tracker.
        getInstance().setDeepLinkListener(listener);
    }

    /**
     * Replaced by addEvent(event).
     * Adds a {@code BaseEvent} to this SDK.
     */
    @Deprecated
    public static void addEvent(Context context, BaseEvent event) {
        // Goes to the tracker's context-taking addEvent, a separate path from
        // addEvent(event).
        getInstance().addEventWithContext(context, event);
    }

    /**
     * Replaced by onResume().
     * Starts to track.
     */
    @Deprecated
    public static void start(Context context) {
        getInstance().startSession(context);
    }

    /**
     * Replaced by onPause().
     * Finishes to track.
     */
    @Deprecated
    public static void finish(Context context) {
        getInstance().finishSession(context);
    }

    /**
     * Enables/Disables debug log output.
     *
     * @param enable true to output debug log; false otherwise
     */
    public static void setDebug(boolean enable) {
        // setDebug and showSdkLog switch the same Logger flag, so the last call of either wins.
        getInstance().setDebug(enable);
    }

    /**
     * Replaced by setDebug.
     * Enables/Disables debug log output.
     *
     * @param enable true to output debug log; false otherwise
     */
    @Deprecated
    public static void showSdkLog(boolean enable) {
        getInstance().showSdkLog(enable);
    }

    /**
     * Listener of deep link API.
     */
    public interface DeepLinkListener {
        void onReceivedMobileInsightDeeplink(Uri uri);
    }
}
