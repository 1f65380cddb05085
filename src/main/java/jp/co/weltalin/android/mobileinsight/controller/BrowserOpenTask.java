/*
 * Runnable that opens a URL through LaunchHelper only when an advertising ID is available and the
 * URL is non-empty. After opening, it records the launch date and sets the launch count to -2. run
 * logs and drops any exception.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.mobileinsight.settings.launch.LaunchHelper;
import jp.co.weltalin.android.mobileinsight.util.AdvertisingIdHelper;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class BrowserOpenTask implements Runnable {
    // Instance scope
    private Context context;
    private String url;

    public BrowserOpenTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            openBrowserIfReady();
        } catch (Exception e) {
            Logger.info("Failed to BrowserOpen.", e);
        }
    }

    /**
     * ブラウザ起動可能な場合のみ起動する
     */
    private void openBrowserIfReady() {
        // The advertising ID is checked first, so without one even a valid URL is not opened and
        // no launch state changes.
        if (AdvertisingIdHelper.getAdvertisingId(context) == null) {
            Logger.error("Advertising ID is not available.");
            return;
        }

        // Check if url is not empty
        if (TextUtils.isEmpty(url)) {
            Logger.debug("BrowserOpen is canceled. Url is empty.");
            return;
        }

        Logger.debug("BrowserOpen url: " + url);
        LaunchHelper.openUrl(context, url);
        // BrowserOpener.openBrowser turns a count of -2 back to -1 on its next call.
        LaunchHelper.saveLastLaunchDate(context);
        // 再度起動を許可しないので、-2 にする
        LaunchHelper.setLaunchCount(context, -2);
    }
}
