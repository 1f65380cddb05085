/*
 * Keeps a single AppConfig in memory along with the Clock time it was stored, and saves its source
 * JSON to SharedPreferences. shouldReload tells whether a fetch is needed, store replaces both
 * copies, and getCachedConfig falls back to the saved text or the defaults. Every method locks the
 * one shared instance.
 */
package jp.co.weltalin.android.mobileinsight.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.mobileinsight.util.Clock;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last loaded config, in memory and stored across restarts. A config stored less than an hour
 * ago is reused instead of reloaded.
 */
public class ConfigCache {
    private static final String NAME = "jp.co.weltalin.android.mobileinsight.config";
    /**
     * 3600 seconds, compared against Clock.now(), which is also in seconds.
     */
    private static final long LIFETIME_SEC = 60 * 60;

    private static final ConfigCache instance = new ConfigCache();

    private AppConfig config;
    /**
     * This time lives in memory only. After a restart config is null, so shouldReload answers true
     * until store runs.
     */
    private long storedTime;

    public static ConfigCache getInstance() {
        return instance;
    }

    public synchronized boolean shouldReload() {
        // Example: stored at 1000, the config is reused at 4599 (age 3599) and reloaded from 4600
        // (age 3600).
        return config == null || Clock.now() - storedTime >= LIFETIME_SEC;
    }

    public synchronized AppConfig getConfig() {
        return config;
    }

    public synchronized void store(Context context, AppConfig appConfig) {
        config = appConfig;
        storedTime = Clock.now();
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putString("config", appConfig.source)
                .apply();
    }

    /**
     * The config in memory, else the stored one, else the defaults.
     */
    public synchronized AppConfig getCachedConfig(Context context) {
        if (config != null) {
            return config;
        }
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString("config", null);
        if (stored != null) {
            try {
                // The parsed config is not kept in memory, so each call parses again and
                // shouldReload stays true.
                return ConfigParser.parse(new JSONObject(stored));
            } catch (JSONException e) {
                Logger.warn("Failed to read the stored config.", e);
            }
        }
        return new AppConfig();
    }
}
