package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.settings.config.AppConfig;
import jp.co.weltalin.android.mobileinsight.settings.launch.LaunchHelper;
import jp.co.weltalin.android.mobileinsight.settings.launch.TrackingUrlBuilder;
import jp.co.weltalin.android.mobileinsight.util.LifecycleState;
import jp.co.weltalin.android.mobileinsight.util.Logger;

/**
 * Opens browser
 */
public class BrowserOpener {

    /**
     * Keeps a BrowserOpener from being made without a context and config.
     */
    @SuppressWarnings("unused")
    private BrowserOpener() {
    }

    private Context context;

    private AppConfig config;

    private String userId;

    /**
     * Constructor
     *
     * @param context the context
     * @param config  the config object
     * @throws MobileInsightException the mobile insight exception
     */
    public BrowserOpener(Context context, AppConfig config, String userId)
            throws MobileInsightException {
        this.context = context;
        this.config = config;
        this.userId = userId;
    }

    /**
     * Open browser
     *
     * @throws MobileInsightException the mobile insight exception
     */
    public void openBrowser(String fallbackUrl) throws MobileInsightException {
        // -2 の場合は -1 に戻す
        if (LaunchHelper.getLaunchCount(context) == -2) {
            // BrowserOpenTask writes -2 after it opens a URL. That value is turned back into -1
            // here, before the checks below read the count.
            LaunchHelper.setLaunchCount(context, -1);
        }
        Logger.warn("open browser status:" + LaunchHelper.getLaunchCount(context));

        // check if lifecycle does not restart and move to foreground
        // ORIENTATION_CHANGED
        if (LifecycleState.isInForeground()) {
            // In the foreground the lifecycle state is cleared and the checks go on. Otherwise an
            // orientation change clears it and cancels this open.
            LifecycleState.reset(context);
        } else if (LifecycleState.isOrientationChanged(context)) {
            Logger.debug("BrowserOpen is canceled. Orientation changed.");
            LifecycleState.reset(context);
            return;
        }

        // Check if app already launched
        if (LaunchHelper.hasLaunched(context)) {
            Logger.warn("BrowserOpen is canceled. This app has already opened.");
            return;
        }

        // Check if open flag is true
        if (!LaunchHelper.isOpenEnabled(config)) {
            Logger.debug("BrowserOpen is canceled. Open flag is false.");
            return;
        }

        // Check open condition
        if (!LaunchHelper.shouldShowAfter(context, config)) {
            Logger.debug("BrowserOpen is canceled. Does not qualify open.");
            // Only this cancel path counts a launch. Every other early return leaves the count
            // unchanged.
            LaunchHelper.incrementLaunchCount(context);
            return;
        }

        String url = config.getUrl();

        // Check URL is not empty
        if (TextUtils.isEmpty(url)) {
            Logger.debug("BrowserOpen is canceled. Url is empty.");
            return;
        }

        // Add parameter url
        url = TrackingUrlBuilder.buildSignedUrl(context, url, userId, fallbackUrl);

        // Opening is handed to LaunchHelper.openInBackground. userId and fallbackUrl may be null
        // here and are passed to the builder as they are.
        LaunchHelper.openInBackground(context, url);
    }
}
