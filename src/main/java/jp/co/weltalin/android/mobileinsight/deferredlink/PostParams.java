/*
 * Holds the values RequestBuilder.buildHeaders turns into request headers for one send, filled
 * field by field in EventPoster.sendEvent. All are strings except enabled, which comes from the
 * payload digest; timestamp holds Clock.now() as a decimal string.
 */
package jp.co.weltalin.android.mobileinsight.deferredlink;

public class PostParams {
    private String eventType;
    private boolean enabled;
    private String deviceId;
    private String timestamp;
    private String appId;
    private String sdkVersion;

    public void setEventType(String eventType) { this.eventType = eventType; }
    public String getEventType() { return eventType; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean getEnabled() { return enabled; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getDeviceId() { return deviceId;}

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getTimestamp() { return timestamp; }

    public void setAppId(String appId) { this.appId = appId;}
    public String getAppId() { return appId;}

    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion;}
    public String getSdkVersion() { return sdkVersion;}
}
