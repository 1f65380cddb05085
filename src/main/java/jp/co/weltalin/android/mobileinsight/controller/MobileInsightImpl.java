/*
 * Coordinates an analytics client: init runs a fixed sequence of setup steps, and work that needs
 * the loaded AppConfig is held in pendingTasks until onLoadResult receives a usable config.
 * onLoadResult stores that config, may first fetch and store a first-session response, and then
 * drains the queue through TaskExecutor. scheduleTracking (called from onResume) and
 * openBrowserWithUrl are the callers that add to the queue. appTracker, created during init,
 * receives the tracking, event, referrer and deep-link calls, so init must have got past its
 * loadConfig step before those entry points are used. Deep links reported back by
 * EventSendController reach the app's listener on the UI thread.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.settings.config.AppConfig;
import jp.co.weltalin.android.mobileinsight.settings.config.ConfigCache;
import jp.co.weltalin.android.mobileinsight.settings.firstsession.FirstSessionCallback;
import jp.co.weltalin.android.mobileinsight.settings.firstsession.FirstSessionRequester;
import jp.co.weltalin.android.mobileinsight.settings.preference.PreferenceStore;
import jp.co.weltalin.android.mobileinsight.deferredlink.EventLogDb;
import jp.co.weltalin.android.mobileinsight.deferredlink.UserDataStore;
import jp.co.weltalin.android.mobileinsight.util.DeviceInfo;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TaskExecutor;
import jp.co.weltalin.android.mobileinsight.util.TrackingFlags;
import jp.co.weltalin.android.mobileinsight.util.Validator;
import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.settings.SdkSettings;
import jp.co.weltalin.android.mobileinsight.settings.endpoint.Entrypoint;

public class MobileInsightImpl implements ConfigLoader.LoadCallback, EventSendController.DeepLinkCallback, MobileInsightApi {

    /**
     * Work that needs the loaded config; runPendingTasks removes each task and hands it to
     * TaskExecutor. Tasks stay here until a load result other than a cancellation arrives.
     */
    private Queue<Runnable> pendingTasks = new ArrayDeque<>();

    private SdkSettings settings;
    /**
     * Stays null until the first onLoadResult that is not a cancellation; openBrowserWithUrl and
     * startSession read it, so they must not run before that.
     */
    private AppConfig config;
    /**
     * Created in loadConfig during init; every tracking entry point dereferences it. If init
     * stopped before loadConfig, onResume and onPause catch and log the resulting exception.
     */
    private AppTracker appTracker;
    /**
     * Built lazily on the first openBrowserWithUrl call after the config is set, then reused, so
     * it keeps the context and config from that first call.
     */
    private BrowserOpener browserOpener;
    private ConfigLoader configLoader;
    /**
     * Created at most once, by the first startSession run.
     */
    private EventSendController eventSendController;
    /**
     * Only non-null listeners are stored, so once set it is replaced but never cleared by this
     * class.
     */
    private MobileInsight.DeepLinkListener deepLinkListener;

    public MobileInsightImpl(SdkSettings settings) {
        this.settings = settings;
    }

    /**
     * Order matters here. PreferenceStore must be initialized before the temporary UUID is read or
     * written, and loadConfig creates the appTracker that trackInstallIfNeeded uses. Any exception
     * stops the remaining steps and is only logged, so later fields can stay null.
     */
    @Override
    public void init() {
        try {
            Logger.debug("SDK version: 3.7.5 OS version: " + Build.VERSION.RELEASE
                    + " PackageID: " + settings.getApplication().getPackageName());

            initEntrypoint();
            initSettings();
            applyInitialSettings();
            ensureTemporaryUuid();
            createConfigLoader();
            loadConfig();
            trackInstallIfNeeded();
            registerActivityCallbacks();
        } catch (Exception e) {
            Logger.error("init error.", e);
        }
    }

    /**
     * Goes through the public setters so the same checks apply; a null value in settings is simply
     * skipped here instead of being logged as invalid.
     */
    protected void applyInitialSettings() {
        if (settings.getUserData() != null) {
            setUserData(settings.getUserData());
        }
        MobileInsight.DeepLinkListener deepLinkListener = settings.getDeepLinkListener();
        if (deepLinkListener != null) {
            setDeepLinkListener(deepLinkListener);
        }
    }

    /**
     * Tracking is delayed until the config is loaded.
     */
    protected void scheduleTracking() {
        // Add tracking task to the queue and wait for the config to finish loading.
        pendingTasks.add(new Runnable() {
            @Override
            public void run() {
                startSession();
            }
        });
        // Passing this as the callback means a later onLoadResult drains the queue and runs the
        // startSession task added above.
        configLoader.checkAndReload(this);
    }


    protected void createConfigLoader() {
        // A new loader per call; onResume and scheduleTracking need it, so it must be created
        // before either is used.
        this.configLoader = new ConfigLoader(settings);
    }

    protected void initEntrypoint() {
        Entrypoint.setEntrypoint(settings.getDeviceId());
    }

    /**
     * The stored version is compared before it is overwritten; saving first would hide every
     * update. onAppUpdated needs the appTracker created by loadConfig.
     */
    protected void trackInstallIfNeeded() {
        if (DeviceInfo.isAppVersionChanged(settings.getContext(), DeviceInfo.getAppVersion(settings.getContext()))) {
            appTracker.onAppUpdated();
        }

        // Saved on every init, changed or not, so the next init compares against the version seen
        // in this run.
        DeviceInfo.saveAppVersion(settings.getContext(), DeviceInfo.getAppVersion(settings.getContext()));
    }

    /**
     * Replaces the appTracker each time it runs. During init this.config is still null, so the
     * limit comes from ConfigCache; onLoadResult reapplies it from the loaded config.
     */
    protected void loadConfig() {
        // Apply the event log limit from the current config, or the cached one if none is loaded yet.
        appTracker = new AppTracker(settings.getContext());

        // The field is read into a local so the cached config can stand in without setting
        // this.config, which is what marks the config as loaded.
        AppConfig config = this.config;
        if (config == null) {
            config = ConfigCache.getInstance().getCachedConfig(settings.getContext());
        }
        // The config obtained above is dereferenced directly; if it were null the exception would
        // reach init's catch and skip the remaining init steps.
        appTracker.setEventLogLimit(config.getEventLogLimit());
    }

    protected void initSettings() {
        // initialize Preference
        PreferenceStore.initialize(settings.getContext());
    }

    protected void ensureTemporaryUuid() {
        // TextUtils.isEmpty treats both null and "" as missing, so a UUID is generated only when
        // none is stored; later inits keep the saved one.
        if (TextUtils.isEmpty(PreferenceStore.getTemporaryUuid(settings.getContext()))) {
            PreferenceStore.saveTemporaryUuid(settings.getContext(), UUID.randomUUID().toString());
        }
        Logger.info("TemporaryUUID: " + PreferenceStore.getTemporaryUuid(settings.getContext()));
    }

    protected void registerActivityCallbacks() {
        // Lifecycle registration is only attempted from API level 14 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // register lifecycle listener
            TrackingFlags.register(settings.getApplication());
        }
    }

    @Override
    public void onLoadResult(LoadResult result, AppConfig loadedConfig) {
        // A cancelled load returns without touching config or the queue, so queued tasks wait for
        // a later result.
        if (result == LoadResult.CANCELLED_ON_OTHER_LOADING) {
            Logger.info("Skipped onConfigLoadFinished");
            return;
        } else if (result == LoadResult.LOAD_FAILED) {
            // Use cached config.
            Logger.info("Config load failed, use last config");
            // On failure the cached config replaces whatever loadedConfig carried, so the code
            // below always works from a config object.
            loadedConfig = ConfigCache.getInstance().getCachedConfig(settings.getContext());
        }

        // The field is set before the queue is drained, so replayed tasks such as
        // openBrowserWithUrl take their config-present branch.
        this.config = loadedConfig;
        appTracker.setEventLogLimit(this.config.getEventLogLimit());

        // First session data is requested only while no response has been stored.
        final String firstSessionUrl = loadedConfig.getFirstSessionUrl();

        // Both callbacks drain the queue, so a failed first-session request does not block
        // tracking, but queued tasks wait until the request answers.
        if (isFirstSession(settings.getContext(), firstSessionUrl)) {
            requestFirstSessionData(settings.getContext(), firstSessionUrl, new FirstSessionCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.info("FBeacon onSuccess");
                    // Only a successful response is stored; after onError nothing is saved, so the
                    // next load result asks again.
                    PreferenceStore.saveFirstSessionResponse(settings.getContext(), response);
                    // After first session data request, check and run pending tasks.
                    runPendingTasks();
                }

                @Override
                public void onError(String errorMessage) {
                    Logger.warn(errorMessage);
                    runPendingTasks();
                }
            });
        } else {
            runPendingTasks();
        }
    }

    /**
     * Check and run pending tasks.
     */
    private synchronized void runPendingTasks() {
        // Synchronized so two drains never run at once; each task is handed to TaskExecutor rather
        // than run on this thread.
        Logger.info("Check pending tasks");
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            Logger.info("Running pending task:" + task.toString());
            TaskExecutor.execute(task);
        }
    }

    /**
     * Examples: url null or "" gives false; url set and no stored response gives true; once
     * onSuccess has saved a non-empty response it gives false.
     */
    protected boolean isFirstSession(Context context, String firstSessionUrl) {
        if (firstSessionUrl == null || firstSessionUrl.equals("")) {
            return false;
        }

        String response = PreferenceStore.getFirstSessionResponse(context);

        if (response == null || response.equals("")) {
            return true;
        }

        return false;
    }

    protected void requestFirstSessionData(Context context, String url, FirstSessionCallback callback) {
        Logger.info("This is first session");
        FirstSessionRequester.request(context, url, callback);
    }

    protected void startSession() {
        // onResume queues a startSession every time, but only the first run creates the
        // controller, using the config present at that moment.
        if(eventSendController == null) {
            eventSendController = new EventSendController(settings, this.config);
            eventSendController.setListener(this);
            // The controller gets deep-link results via setListener and log changes via
            // EventLogDb.
            EventLogDb.registerListener(this.eventSendController);
        }
    }

    /**
     * openBrowser wrapper.
     */
    @Override
    public void openBrowser(Context context) {
        // A null fallback URL is passed through; only the context is checked.
        openBrowserWithUrl(context, null);
    }

    @Override
    public void openBrowserWithUrl(final Context context, final String fallbackUrl) {
        if (Validator.isNull(context)) {
            Logger.warn("openBrowser method argument is invalid");
            return;
        }

        try {
            // The config is set once loading has finished
            if (config != null && settings != null) {
                if (browserOpener == null) {
                    browserOpener = new BrowserOpener(context, this.config, settings.getUserId());
                }
                browserOpener.openBrowser(fallbackUrl);
                return;
            }
            // The same arguments are captured and replayed by runPendingTasks; each early call
            // queues its own replay.
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    // This is same code again, but it must be called after the config was initialized.
                    openBrowserWithUrl(context, fallbackUrl);
                }
            });
        } catch (Exception e) {
            Logger.error("BrowserOpen error.", e);
        }
    }

    /**
     * set openURL wrapper
     *
     * @param openUrl Intent URI
     */
    @Override
    public void setOpenUrl(Uri openUrl) {
        if (Validator.isNull(openUrl)) {
            Logger.warn("setOpenURL method argument is invalid");
            return;
        }
        Logger.info("setOpenURL: " + openUrl);
        // Only URIs DeepLinkHandler recognizes are handled and reported to the appTracker; others
        // are logged and ignored.
        if (!DeepLinkHandler.hasDeepLink(settings.getContext(), openUrl)) {
            Logger.info("setOpenURL skipped: not deep link url");
            return;
        }

        // appTracker is told only after handleDeepLink returns normally; if it throws, the open is
        // logged as an error and not reported.
        try {
            DeepLinkHandler.handleDeepLink(settings.getContext(), openUrl);
            appTracker.onDeepLinkOpened(openUrl);
        } catch (Exception e) {
            Logger.error("setOpenURL error.", e);
        }
    }

    @Override
    public void onResume() {
        try {
            // Tracking starts at once; the reload and the queued session start finish later, when
            // a load result arrives.
            appTracker.startTracking();
            configLoader.checkAndReload(this);
            scheduleTracking();
        } catch (Exception e) {
            Logger.error("TrackingStart error.", e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Unlike onResume, a failure here is logged as a warning.
            appTracker.finishTracking();
        } catch (Exception e) {
            Logger.warn("TrackingFinish error.", e);
        }
    }

    @Override
    public void addEvent(final BaseEvent event) {
        // Only null is rejected here; any checks on the event's contents happen elsewhere.
        if (Validator.isNull(event)) {
            Logger.warn("addEvent method argument is invalid");
            return;
        }
        // appTracker is read when the task runs, not when the event is added.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // If init never created appTracker, this throws on the executor thread rather than
                // in the caller.
                appTracker.addEventLog(event);
            }
        });
    }

    @Override
    public MIUserData getUserData() {
        // User data is held by UserDataStore, not by this object, so it is available regardless of
        // init order.
        return UserDataStore.getInstance(settings.getContext()).getUserData();
    }

    @Override
    public void setUserData(MIUserData userData) {
        if (Validator.isNull(userData)) {
            Logger.warn("setUserData method argument is invalid");
            return;
        }
        UserDataStore.getInstance(settings.getContext()).setUserData(userData);
    }

    @Override
    public void clearUserData() {
        UserDataStore.getInstance(settings.getContext()).clearUserData();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is checked but only the intent is passed on.
        if (Validator.anyNull(context, intent)) {
            Logger.warn("onReceive method argument is invalid");
            return;
        }
        try {
            appTracker.onReferrerReceived(intent);
        } catch (Exception e) {
            Logger.error("onReceive error.", e);
        }
    }

    @Override
    public void setDeepLinkListener(MobileInsight.DeepLinkListener listener) {
        // A null listener is logged and ignored, leaving any earlier listener in place.
        if (Validator.isNull(listener)) {
            Logger.warn("setDeepLinkListener method argument is invalid");
        } else {
            // Set DeepLinkListener
            deepLinkListener = listener;
        }
    }

    /**
     * Callback for Deep Link.
     */
    @Override
    public void onDeepLink(final Uri uri) {
        // Check Listener is set
        if (deepLinkListener != null) {
            // On the main thread the listener runs directly and its exceptions reach the caller;
            // the posted path below catches and prints them instead.
            if (TaskExecutor.isMainThread(settings.getContext())) {
                // If on Main Thread, onReceivedMobileInsightDeeplink() is called directly
                deepLinkListener.onReceivedMobileInsightDeeplink(uri);
            } else {
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            deepLinkListener.onReceivedMobileInsightDeeplink(uri);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            Logger.info("DeepLinkListener is not set");
        }
    }

    // Below methods are deprecated.

    /**
     * addEvent wrapper
     * ex)
     * Add cart: {@link jp.co.weltalin.android.mobileinsight.event.AddCartEvent}
     * Add favorite: {@link jp.co.weltalin.android.mobileinsight.event.AddFavoriteEvent}
     * Check out: {@link jp.co.weltalin.android.mobileinsight.event.CheckOutEvent}
     *
     * @param event LogEvent
     */
    @Override
    @Deprecated
    public void addEvent(Context context, final BaseEvent event) {
        // Same behaviour as addEvent(event) except that the context must also be non-null; it is
        // not otherwise used.
        if (Validator.anyNull(context, event)) {
            Logger.warn("addEvent method argument is invalid");
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                appTracker.addEventLog(event);
            }
        });
    }

    @Override
    @Deprecated
    public void start(Context context) {
        // Only starts tracking; unlike onResume it neither reloads the config nor schedules a
        // session start.
        if (Validator.isNull(context)) {
            Logger.warn("start method argument is invalid");
            return;
        }
        try {
            appTracker.startTracking();
        } catch (Exception e) {
            Logger.error("TrackingStart error.", e);
        }
    }

    @Override
    @Deprecated
    public void finish(Context context) {
        // Same as onPause, with an added non-null check on an otherwise unused context.
        if (Validator.isNull(context)) {
            Logger.warn("finish method argument is invalid");
            return;
        }
        try {
            appTracker.finishTracking();
        } catch (Exception e) {
            Logger.warn("TrackingFinish error.", e);
        }
    }
}
