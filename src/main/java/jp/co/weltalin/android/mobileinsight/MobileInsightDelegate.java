package jp.co.weltalin.android.mobileinsight;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.controller.MobileInsightApi;
import jp.co.weltalin.android.mobileinsight.controller.MobileInsightImpl;
import jp.co.weltalin.android.mobileinsight.controller.NoOpMobileInsightApi;
import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.util.DeviceSupport;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.Validator;
import jp.co.weltalin.android.mobileinsight.settings.SdkSettings;

/**
 * Handles the actual implementation of the API.
 */
public class MobileInsightDelegate {
    static MobileInsightDelegate getInstance() {
        return instance;
    }

    /**
     * Created eagerly at class load, so getInstance() never returns null and needs no lock.
     */
    private static MobileInsightDelegate instance = new MobileInsightDelegate();
    /**
     * Starts as NoOpMobileInsightApi. A successful init replaces it with MobileInsightImpl, and
     * that happens at most once.
     */
    private volatile MobileInsightApi tracker = new NoOpMobileInsightApi();
    /**
     * The settings outlive the tracker. setUserData and setDeepLinkListener write here even before
     * init, and createTracker passes this same object to MobileInsightImpl.
     */
    private SdkSettings settings = new SdkSettings();

    MobileInsightApi getTracker() {
        return tracker;
    }

    /**
     * Initialize the MobileInsight.
     *
     * @param context {@link Application} instance of the app.
     * @param appId   MobileInsight's app ID set to different apps.
     * @param uid     User ID set to different users.
     */
    public void init(Application context, String appId, String uid) {
        // The null device ID is stored in the settings as it is.
        init(context, appId, uid, null);
    }

    /**
     * Initialize the MobileInsight.
     *
     * @param context {@link Application} instance of the app.
     * @param appId   MobileInsight's app ID set to different apps.
     * @param uid     User ID set to different users.
     * @param did     Device ID set to different devices.
     */
    public void init(Application context, String appId, String uid, String did) {
        // The argument check runs outside the lock. On invalid input the tracker is left
        // untouched.
        if (Validator.isInvalidInit(context, appId, uid)) {
            Logger.warn("init method argument is invalid");
            return;
        }

        try {
            // Holding the lock makes the once-only check and the tracker swap a single step, so
            // two concurrent inits cannot both create a tracker.
            synchronized (this) {
                if (!canInit(context)) {
                    return;
                }
                tracker = createTracker(context, appId, uid, did);
            }
            // Runs after the lock is released. If it throws, the MobileInsightImpl stays installed
            // and later init calls are refused.
            startTracking();
        } catch (Exception e) {
            Logger.error("init error.", e);
        }
    }

    protected void startTracking() {
        getTracker().init();
    }

    protected boolean canInit(Application application) {
        // Once a MobileInsightImpl is installed, every later init is refused.
        if (getTracker() instanceof MobileInsightImpl) {
            Logger.warn("init should be called once");
            return false;
        }

        // On an unsupported device the tracker stays no-op, and every API call goes to it.
        if (!DeviceSupport.isSupported(application)) {
            Logger.warn("This device is not supported");
            return false;
        }
        return true;
    }

    protected MobileInsightImpl createTracker(Application application, String appId, String uid, String did) {
        // Writes into the shared settings object, which may already hold user data or a listener
        // set before init.
        settings.setApplication(application);
        settings.setAppId(appId);
        settings.setUserId(uid);
        settings.setDeviceId(did);
        return new MobileInsightImpl(settings);
    }

    /**
     * Open a local MobileInsight browser on the device.
     *
     * @param context App's Context instance.
     */
    public void openBrowser(Context context) {
        try {
            getTracker().openBrowser(context);
        } catch (Exception e) {
            Logger.error("openBrowser error.", e);
        }
    }

    /**
     * Open a local MobileInsight browser on the device.
     *
     * @param context App's Context instance.
     * @param url     An URL to be accessed by the browser.
     */
    public void openBrowserUrl(Context context, String url) {
        try {
            getTracker().openBrowserWithUrl(context, url);
        } catch (Exception e) {
            Logger.error("BrowserOpen error.", e);
        }
    }

    /**
     * Sets the URI from which the app was opened.
     *
     * @param uri start app by Custom URI Scheme.
     */
    public void setOpenUrl(Uri uri) {
        try {
            getTracker().setOpenUrl(uri);
        } catch (Exception e) {
            Logger.error("setOpenURL error.", e);
        }
    }

    /**
     * Call this method in Activity.onResume().
     */
    public void onResume() {
        try {
            getTracker().onResume();
        } catch (Exception e) {
            Logger.error("onResume error.", e);
        }
    }

    /**
     * Call this method in Activity.onPause().
     */
    public void onPause() {
        try {
            getTracker().onPause();
        } catch (Exception e) {
            // onPause and finishSession log failures at info level; the other methods log at
            // error.
            Logger.info("onPause error.", e);
        }
    }

    /**
     * Adds an event built by an {@link BaseEvent} class.
     *
     * @param event An {@link BaseEvent} class to have event schema.
     */
    public void addEvent(BaseEvent event) {
        try {
            getTracker().addEvent(event);
        } catch (Exception e) {
            Logger.error("addEvent error.", e);
        }
    }

    /**
     * Returns {@link MIUserData} instance which has a user's set data.
     *
     * @return {@link MIUserData} instance, or null on error
     */
    public MIUserData getUserData() {
        // Stays null when the tracker throws, so callers must check for null.
        MIUserData userData = null;
        try {
            userData = getTracker().getUserData();
        } catch (Exception e) {
            Logger.error("MIUserData error.", e);
        }
        return userData;
    }

    /**
     * Set user data.
     *
     * @param userData {@link MIUserData} instance
     */
    public void setUserData(MIUserData userData) {
        try {
            // Stored in the settings first, so the value is kept even if the tracker call then
            // throws.
            settings.setUserData(userData);
            getTracker().setUserData(userData);
        } catch (Exception e) {
            Logger.error("setUserData error.", e);
        }
    }

    /**
     * Clears user data.
     */
    public void clearUserData() {
        try {
            // Cleared in the settings too, so a later init does not hand the old data on.
            settings.setUserData(null);
            getTracker().clearUserData();
        } catch (Exception e) {
            Logger.error("clearUserData error.", e);
        }
    }

    /**
     * When a broadcast has been received, you need to call this method to pass
     * the {@code Context} and {@code Intent} to this SDK.
     *
     * @param context {@link Context} instance.
     * @param intent  {@link Intent} instance.
     */
    public void onReceive(Context context, Intent intent) {
        try {
            getTracker().onReceive(context, intent);
        } catch (Exception e) {
            Logger.error("onReceive error.", e);
        }
    }

    /**
     * Sets the deep links listening callback.
     *
     * @param listener callback of DeepLinkListener class.
     */
    public void setDeepLinkListener(MobileInsight.DeepLinkListener listener) {
        try {
            // Kept in the settings before the tracker call, so it is still there if that call
            // throws or the tracker is replaced at init.
            settings.setDeepLinkListener(listener);
            getTracker().setDeepLinkListener(listener);
        } catch (Exception e) {
            Logger.error("setDeepLinkListener error.", e);
        }
    }

    /**
     * Replaced by {@link MobileInsight#addEvent(BaseEvent)} method.
     *
     * Adds a {@code BaseEvent} to this SDK.
     *
     * @param context        Context
     * @param event The {@link BaseEvent}
     */
    @Deprecated
    public void addEventWithContext(Context context, BaseEvent event) {
        try {
            getTracker().addEvent(context, event);
        } catch (Exception e) {
            Logger.error("addEvent error.", e);
        }
    }

    /**
     * Replaced by {@link MobileInsight#onResume()} method.
     *
     * Starts to track.
     */
    @Deprecated
    public void startSession(Context context) {
        try {
            getTracker().start(context);
        } catch (Exception e) {
            Logger.error("TrackingStart error.", e);
        }
    }

    /**
     * Replaced by {@link MobileInsight#onPause()} method.
     *
     * Finishes to track.
     */
    @Deprecated
    public void finishSession(Context context) {
        try {
            getTracker().finish(context);
        } catch (Exception e) {
            Logger.info("TrackingFinish error.", e);
        }
    }

    /**
     * Enables/disables the debug log output.
     *
     * @param enable true to output debug log; false otherwise.
     */
    public void setDebug(boolean enable) {
        if (Validator.isInvalidFlag(enable)) {
            Logger.warn("setDebug method argument is invalid");
            return;
        }
        try {
            // setDebug and showSdkLog both set this same Logger flag.
            Logger.setEnabled(enable);
        } catch (Exception e) {
            Logger.error("setDebug error.", e);
        }
    }

    /**
     * This is has been replaced by {@link MobileInsightDelegate#setDebug(boolean)} method.
     *
     * Enables/disables the debug log output.
     */
    @Deprecated
    public void showSdkLog(boolean enable) {
        if (Validator.isInvalidFlag(enable)) {
            Logger.warn("showSdkLog method argument is invalid");
            return;
        }
        try {
            Logger.setEnabled(enable);
        } catch (Exception e) {
            Logger.error("showSdkLog error.", e);
        }
    }
}
