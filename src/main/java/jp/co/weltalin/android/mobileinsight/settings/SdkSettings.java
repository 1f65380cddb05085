/*
 * Mutable holder for the SDK's app id, user id, device id, Application, deep link listener and
 * user data. Every getter returns the last value set, or null if its setter was never called.
 */
package jp.co.weltalin.android.mobileinsight.settings;

import android.app.Application;
import android.content.Context;

import jp.co.weltalin.android.mobileinsight.MIUserData;
import jp.co.weltalin.android.mobileinsight.MobileInsight;

public class SdkSettings {
    private String appId;
    private String userId;
    private String deviceId;
    private Application application;
    private MobileInsight.DeepLinkListener deepLinkListener;

    private MIUserData userData;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the same Application object as getApplication, typed as Context, so it is null until
     * setApplication has been called.
     */
    public Context getContext() {
        return application;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application){
        this.application = application;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public MobileInsight.DeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }

    /**
     * Only stored here; nothing in this class invokes the listener.
     */
    public void setDeepLinkListener(MobileInsight.DeepLinkListener listener){
        this.deepLinkListener = listener;
    }

    public MIUserData getUserData() {
        return userData;
    }

    public void setUserData(MIUserData userData) {
        this.userData = userData;
    }
}
