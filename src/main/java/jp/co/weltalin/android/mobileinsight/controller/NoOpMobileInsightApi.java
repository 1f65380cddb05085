/*
 * Implements MobileInsightApi with methods that only write a skipped message to the log and
 * return. No state is kept and no argument is read, so it can stand in wherever the interface is
 * expected without doing any work.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.event.BaseEvent;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public class NoOpMobileInsightApi implements MobileInsightApi {

    @Override
    public void init() {
        // No setup happens, so any later call on this object stays a no-op as well.
        Logger.info("init skipped");
    }

    @Override
    public void openBrowser(Context context) {
        // The browser is never opened, whatever the context holds.
        Logger.info("openBrowser skipped");
    }

    @Override
    public void openBrowserWithUrl(Context context, String url) {
        Logger.info("openBrowser skipped");
    }

    @Override
    public void setOpenUrl(Uri openUrl) {
        // The URI is ignored and not stored, so a later openBrowser has nothing to use.
        Logger.info("setOpenURL skipped");
    }

    @Override
    public void onResume() {
        Logger.info("onResume skipped");
    }

    @Override
    public void onPause() {
        Logger.info("onPause skipped");
    }

    @Override
    public void addEvent(BaseEvent event) {
        Logger.info("onPause skipped");
    }

    @Override
    public MIUserData getUserData() {
        Logger.info("getUserData skipped");
        // Returns null, so callers of getUserData must handle a null value when this
        // implementation is in use.
        return null;
    }

    @Override
    public void setUserData(MIUserData userData) {
        Logger.info("setUserData skipped");
    }

    @Override
    public void clearUserData() {
        Logger.info("clearUserData skipped");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The Intent is not read, so whatever it carries is not stored or logged.
        Logger.info("onReceive skipped");
    }

    @Override
    public void setDeepLinkListener(MobileInsight.DeepLinkListener deepLinkListener) {
        // The listener is not kept, so it is never called back.
        Logger.info("onDeferred skipped");
    }

    @Deprecated
    @Override
    public void addEvent(Context context, BaseEvent event) {
        Logger.info("addEvent skipped");
    }

    @Deprecated
    @Override
    public void start(Context context) {
        Logger.info("start skipped");
    }

    @Deprecated
    @Override
    public void finish(Context context) {
        Logger.info("finish skipped");
    }
}
