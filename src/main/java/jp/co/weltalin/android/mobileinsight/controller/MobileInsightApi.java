/*
 * Declares the SDK's public calls: initialisation, browser opening, lifecycle hooks, events, user
 * data, broadcast handling and the deep link listener. NoOpMobileInsightApi implements every
 * method as a logging no-op.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.event.BaseEvent;

public interface MobileInsightApi {

    void init();

    void openBrowser(Context context);

    void openBrowserWithUrl(Context context, String url);

    void setOpenUrl(Uri openUrl);

    void onResume();

    void onPause();

    void addEvent(BaseEvent event);

    MIUserData getUserData();

    void setUserData(MIUserData userData);

    void clearUserData();

    void onReceive(Context context, Intent intent);

    void setDeepLinkListener(MobileInsight.DeepLinkListener deepLinkListener);

    /**
     * Deprecated forms take a Context on each call, unlike the context-free methods above.
     */
    @Deprecated
    void start(Context context);

    @Deprecated
    void finish(Context context);

    @Deprecated
    void addEvent(Context context, BaseEvent event);
}
