/*
 * Loads the app config in the background and reports the outcome through LoadCallback.
 * checkAndReload first asks ConfigCache whether a reload is needed, and if not it answers at once
 * with the cached config. Otherwise it sets the loading flag under the static lock and runs
 * loadConfig on TaskExecutor. loadConfig fetches the JSON, parses it, stores the result in the
 * cache and clears the flag. Cancellations are reported on the calling thread; load results arrive
 * on the executor's thread.
 */
package jp.co.weltalin.android.mobileinsight.controller;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.settings.SdkSettings;
import jp.co.weltalin.android.mobileinsight.settings.config.AppConfig;
import jp.co.weltalin.android.mobileinsight.settings.config.ConfigCache;
import jp.co.weltalin.android.mobileinsight.settings.config.ConfigFetcher;
import jp.co.weltalin.android.mobileinsight.settings.config.ConfigParser;
import jp.co.weltalin.android.mobileinsight.util.JsonUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;
import jp.co.weltalin.android.mobileinsight.util.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides loading config
 */
public class ConfigLoader {
    private ConfigFetcher fetcher;
    /**
     * Volatile because it is set under LOCK on the caller's thread but cleared without the lock in
     * loadConfig on the executor thread.
     */
    private volatile boolean loading;

    // lockオブジェクトをstatic とするのにより多重起動の防止が可能
    public static final Object LOCK = new Object();

    /**
     * config is the new config for LOAD_SUCCESS, the cache's config for CANCELLED_ON_REUSE, and
     * null for the other two results.
     */
    public interface LoadCallback {
        enum LoadResult {
            /**
             * config が存在する
             */
            LOAD_SUCCESS,
            /**
             * 読み込み失敗。config が取れなかった
             */
            LOAD_FAILED,
            /**
             * 他の処理が実行中でキャンセルされた
             */
            CANCELLED_ON_OTHER_LOADING,
            /**
             * 読み込み済みなのでリロードせず
             */
            CANCELLED_ON_REUSE
        }

        void onLoadResult(LoadResult result, AppConfig config);
    }

    private SdkSettings appSettings;

    public ConfigLoader(SdkSettings appSettings) {
        this.appSettings = appSettings;
        this.fetcher = new ConfigFetcher(this.appSettings);
    }

    /**
     * load config
     */
    public void checkAndReload(final LoadCallback callback) {
        Logger.debug("asyncCheckAndReloadData");

        // 読み込み中でないかチェック
        // キャッシュが有効かチェック

        // 読み込み中、ないしはキャッシュが有効な場合は、config 再読み込みしない。
        if (!ConfigCache.getInstance().shouldReload()) {
            // The reuse check runs before the lock, so a call made while another load is in flight
            // still gets CANCELLED_ON_REUSE if the cache says no reload is needed.
            Logger.debug("asyncCheckAndReloadData cancel: reuse data");
            callback.onLoadResult(LoadCallback.LoadResult.CANCELLED_ON_REUSE, ConfigCache.getInstance().getConfig());
            return;
        }

        synchronized (LOCK) {
            // Only the first caller past the reuse check sets loading. Later callers get
            // CANCELLED_ON_OTHER_LOADING until loadConfig clears the flag.
            if (loading) {
                Logger.debug("asyncCheckAndReloadData cancel: is loading");
                callback.onLoadResult(LoadCallback.LoadResult.CANCELLED_ON_OTHER_LOADING, null);
                return;
            }
            loading = true;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the executor thread, so the callback for a real load arrives there
                // and not on the thread that called checkAndReload.
                AppConfig config = loadConfig();
                if (config == null) {
                    callback.onLoadResult(LoadCallback.LoadResult.LOAD_FAILED, null);
                } else {
                    callback.onLoadResult(LoadCallback.LoadResult.LOAD_SUCCESS, config);
                }
            }
        });

        Logger.debug("asyncCheckAndReloadData finished");
    }


    /**
     * load and parse config
     *
     * @return the loaded config, or null on failure
     */
    protected AppConfig loadConfig() {
        Logger.warn("Loading config");

        AppConfig appConfig = null;

        try {
            // A null JSON leaves appConfig null, so nothing is cached and the callback gets
            // LOAD_FAILED. Caught fetch or parse exceptions end the same way.
            JSONObject json = fetchConfigJson();
            if (json != null) {
                appConfig = ConfigParser.parse(json);
                // The parsed config is put into ConfigCache before it is returned to the callback.
                ConfigCache.getInstance().store(appSettings.getContext(), appConfig);
                Logger.debug("Loading config: new config loaded");
            }

        } catch (MobileInsightException e) {
            Logger.warn("Failed to load configuration.", e);
        } catch (JSONException e) {
            Logger.warn("Failed to parse configuration JSON.", e);
        }

        // Reset after success and after both caught failures, so the next checkAndReload can start
        // a new load.
        loading = false;
        Logger.debug("Loading config finished");

        return appConfig;
    }

    /**
     * Returns null when the fetcher yields nothing. The JSON is logged only when one was fetched.
     */
    protected JSONObject fetchConfigJson() throws MobileInsightException {
        // fetch config
        JSONObject json = fetcher.fetch();

        // check the result
        if (json == null) {
            Logger.error("Failed to get configuration JSON");
            return null;
        }

        // print config json log
        Logger.debug("Configuration JSON: " + JsonUtils.toJsonString(json));

        return json;
    }
}
