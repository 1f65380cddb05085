/*
 * Holds the config values with their defaults. ConfigParser overwrites only the keys present in
 * the server JSON, and ConfigCache saves the source text.
 */
package jp.co.weltalin.android.mobileinsight.settings.config;

/**
 * The app config loaded from the tracking server. The no-argument form holds the defaults used
 * before any config was loaded: no timer, no first-session request and no browser open.
 */
public class AppConfig {
    /**
     * The fields are package-private so ConfigParser can set them directly; outside the package
     * they are read-only through the getters.
     */
    int eventLogLimit = 5;
    String firstSessionUrl = "";
    boolean timerEnabled = false;
    int sendInterval = 60;
    int minEventCount = 10;
    String url = "";
    int launchThreshold = 1;
    boolean enabled = false;
    /**
     * The JSON the config was parsed from, kept so ConfigCache can store it.
     */
    String source = "{}";

    public int getEventLogLimit() {
        return eventLogLimit;
    }

    public String getFirstSessionUrl() {
        return firstSessionUrl;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    /**
     * In seconds.
     */
    public int getSendInterval() {
        return sendInterval;
    }

    public int getMinEventCount() {
        return minEventCount;
    }

    /**
     * The browser-open URL, ending with the query prefix of the encrypted ID.
     */
    public String getUrl() {
        return url;
    }

    public int getLaunchThreshold() {
        return launchThreshold;
    }

    /**
     * Whether browser open is enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
