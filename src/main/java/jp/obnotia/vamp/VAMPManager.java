/*
 * Runs one rewarded-ad placement through a small state machine (IDLE, LOADING, LOADED, SHOWING).
 * load() checks preconditions, fetches consent and the advertising ID, requests a mediation list
 * over HTTP, builds one RewardedAd per network entry and starts at the first. Every outcome is
 * funnelled as a VAMPEvent into handleEvent, which forwards it to the VAMPManagerListener, moves
 * the state, falls through to later networks on failure and arms a 55-minute expiry timer once
 * something has loaded. Errors, closes and expiries all end in reset(), which returns to IDLE,
 * releases the ads and cancels the timers.
 */
package jp.obnotia.vamp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.obnotia.vamp.util.GooglePlayServices;
import jp.obnotia.vamp.util.HttpRequest;
import jp.obnotia.vamp.util.Logger;
import jp.obnotia.vamp.util.Params;
import jp.obnotia.vamp.mediation.adnw.RewardedAd;
import jp.obnotia.vamp.player.util.NetworkUtils;

/**
 * {@link VAMP}のためのクラス。
 *
 * <p>このクラスはSDKで内部的に使用されるため、開発者は直接本クラスを利用しないようお願いいたします。</p>
 */
class VAMPManager {
  // ロード済み広告の有効期限(ミリ秒)
  private static final int EXPIRATION_INTERVAL_MSEC = 55 * 60 * 1000;

  // =====================================
  // コンストラクタ
  // =====================================

  /**
   * コンストラクタ
   * @param activity 広告のロードに使用するActivity
   * @param listener 本インスタンスからのイベント結果を受け取る
   */
  VAMPManager(Activity activity, VAMPManagerListener listener) {
    // Starts idle with an empty ad list; placementId is not set here and is left for the caller to
    // assign, since it feeds the request URL and every listener callback.
    this.state = VAMPState.IDLE;
    this.adIndex = 0;
    this.ads = new ArrayList<RewardedAd>();
    this.activity = activity;
    this.listener = listener;
  }

  /**
   * メディエーションのタイムアウト値を設定する。
   * @param timeoutSec タイムアウト値(秒)
   */
  static void setMediationTimeout(int timeoutSec) {
    // 5 ~ 60秒にクリッピング
    VAMPManager.mediationTimeoutSec = Math.min(Math.max(5, timeoutSec), 60);
  }

  // =====================================
  // インスタンスメソッド
  // =====================================

  /**
   * 広告のロードを行う。
   *
   * <p>内部の処理フローは下記のようになっている。<br>
   *  1. Google Play Serviceの広告IDを取得<br>
   *　2. 広告配信ID(placementId)を渡して、
   *　   サーバーに広告のメディエーション情報を取得するリクエストを発行<br>
   *　3. サーバーからの広告ネットワーク情報を基に、広告ネットワークの広告のロード<br>
   *　4. 広告のロードに成功したら終了。<br>
   *　・ロードに失敗した場合は次の優先順位の広告ネットワークの広告のロード<br>
   *　・全ての広告ネットワークの広告のロードが開始できなかった場合は、エラーを通知する</p>
   */
  final void load() {
    // A second call during a load or a show is only logged; from IDLE or LOADED a fresh load
    // begins.
    if (state == VAMPState.LOADING || state == VAMPState.SHOWING) {
      Logger.debug("Loading has already been called.");
    } else {
      // From LOADED this drops back to IDLE, so the later move to LOADING passes setState's
      // one-step rule.
      setState(VAMPState.IDLE);
      // The expiry of an ad loaded before must not fire during this load.
      cancelTimers();
      // On a failed check, checkRequirements has already reported the error through handleEvent,
      // so nothing more is done here.
      if (checkRequirements(activity)) {
        VAMPPrivacySettings.requestUserConsent(new VAMPPrivacySettings.UserConsentListener() {
          @Override
          public void onRequired(boolean required) {
            // consentRequired is static, so the answer is shared by every manager instance; the
            // lock guards this write.
            synchronized (VAMPManager.lock) {
              VAMPManager.consentRequired = required;
            }
            GooglePlayServices.loadAdvertisingId(activity, new GooglePlayServices.AdInfoListener() {
              @Override
              public void onLoaded(AdvertisingIdClient.Info advertisingIdInfo) {
                Logger.info("Start requestAd.");

                // The state reaches LOADING only once the advertising ID step has answered, so
                // LOAD_STARTED and load results arriving before this are not forwarded as loading
                // callbacks.
                setState(VAMPState.LOADING);

                final boolean testMode = VAMP.isTestMode();
                final String url;
                try {
                  // Maps the consent answer onto the request: required gives DENIED, otherwise
                  // UNKNOWN.
                  final VAMPPrivacySettings.ConsentStatus consentStatus = VAMPManager.consentRequired ?
                          VAMPPrivacySettings.ConsentStatus.DENIED : VAMPPrivacySettings.ConsentStatus.UNKNOWN;
                  url = AdNetworkEntry.buildUrl(activity, placementId, null, null, testMode, consentStatus);
                } catch (Exception e) {
                  // Any failure building the URL becomes an UNKNOWN error, which handleEvent
                  // reports and follows with reset().
                  handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.UNKNOWN));
                  return;
                }

                Logger.info("[LOAD]", new Params()
                        .put("placementId", placementId)
                        .put("testmode", Boolean.toString(VAMP.isTestMode()))
                        .put("ver", VAMP.SDKVersion()));

                // Only onSuccess and onError carry on the flow; a cancelled request leaves the
                // state where it was.
                AdNetworkEntry.request(
                        new HttpRequest(url, new HttpRequest.HttpCallback() {
                          @Override
                          public void onCancelled() {
                          }

                          @Override
                          public void onSuccess(int responseCode, String response) {
                            Logger.info("HTTP request succeeded.");

                            boolean started = false;
                            // The body is parsed first, then classified: not a mediation reply is
                            // a SERVER_ERROR, an empty one is NO_ADNETWORK, and only the remaining
                            // case builds ads.
                            MediationResponse mediationResponse = new MediationResponse(AdNetworkEntry.parse(response));

                            if (mediationResponse.isNotMediation()) {
                              String errMsg = "Received response is not mediation. [PlacementId:" + placementId + "]";
                              Logger.error(errMsg);
                              handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.SERVER_ERROR, new Params().put(errMsg)));
                            } else if (mediationResponse.isNoAd()) {
                              Logger.info("Received NoAd.");
                              handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.NO_ADNETWORK));
                            } else {
                              // 既存の広告を全て破棄
                              releaseAds();

                              // 広告ネットワークエントリのリスト
                              ArrayList<AdNetworkEntry> entries = mediationResponse.getAdNetworks();
                              // Ads from an earlier load were released just above, so index 0 now
                              // names the first network of this response.
                              adIndex = 0;

                              // タイムアウト値
                              final long timeoutMSec = mediationTimeoutSec * 1000;

                              // 広告ネットワークアダプタの作成
                              RewardedAdAdapter adapterListener = new RewardedAdAdapter(VAMPManager.this);
                              ArrayList<String> adWeightNames = new ArrayList<String>(entries.size());
                              ArrayList<String> adLogs = new ArrayList<String>(entries.size());

                              for (AdNetworkEntry entry : entries) {
                                RewardedAd ad;
                                try {
                                  // Every adapter gets the same timeout, mediationTimeoutSec *
                                  // 1000 ms: the default 15 gives 15000; setMediationTimeout
                                  // clamps to 5..60, so 3 becomes 5000 and 90 becomes 60000, and
                                  // the int product cannot overflow.
                                  ad = new RewardedAd.Builder(activity, entry)
                                          .setListener(adapterListener)
                                          .setTimeout(timeoutMSec)
                                          .build();
                                } catch (RewardedAd.BuildErrorException e) {
                                  // アダプタの構築に失敗
                                  Logger.error(e.getMessage());
                                  // An entry whose adapter cannot be built is skipped, so ads may
                                  // hold fewer items than entries and indexes into ads do not
                                  // match entry positions.
                                  continue;
                                }

                                // 重み付けログの準備
                                String adnw = ad.getName();
                                adWeightNames.add(AdNetworkEntry.formatName(adnw, entry.getId()));
                                adLogs.add("(" + adnw + " weight:" + entry.getWeight() + " ready:"+ ad.isReady() + ")");

                                // Ads keep the server's order, which is the order later fallbacks
                                // walk through.
                                ads.add(ad);
                              }

                              // 重み付けをログに出力
                              {
                                // Joins the formatted names with commas and no trailing separator,
                                // so two networks log as "a,b".
                                StringBuilder namesBuilder = new StringBuilder();
                                int size = adWeightNames.size();
                                for (int i = 0; i < size; i++) {
                                  namesBuilder.append(adWeightNames.get(i));
                                  if (i < size - 1) {
                                    namesBuilder.append(",");
                                  }
                                }

                                Logger.info("[WEIGHT]", new Params().put("adnw", namesBuilder.toString()));

                                StringBuilder logBuilder = new StringBuilder();
                                size = adLogs.size();
                                for (int i = 0; i < size; i++) {
                                  logBuilder.append(adLogs.get(i));
                                  if (i < size - 1) {
                                    logBuilder.append(",");
                                  }
                                }

                                Logger.info(logBuilder.toString());
                              }

                              // ロード開始
                              started = loadAd(adIndex);
                              // loadAd fails only when ads is empty here, for example when every
                              // builder threw; that is reported as NO_ADSTOCK.
                              if (!started) {
                                // 全てのadnwのロードを試みたが、すべて何らかの理由で開始すらされなかった場合
                                VAMPEvent evt = new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.NO_ADSTOCK, new Params().put("startMediation failed."));
                                handleEvent(evt);
                              }
                            } // not mediation
                          }

                          @Override
                          public void onError(Exception e, int responseCode, String response) {
                            Logger.warn("HTTP request failed.");
                            // Transport failures and error responses alike are reported as
                            // SERVER_ERROR, without the response code.
                            handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.SERVER_ERROR, new Params().put("HTTP request failed.")));
                          }
                        }), new String[0]);
              }
            });
          }
        });
      }
    }
  }

  /**
   * Releases every ad from the current load and empties the list, so adIndex must be reset before
   * it is used again.
   */
  final void releaseAds() {
    for (RewardedAd ad : ads) {
      ad.release();
    }

    ads.clear();
  }

  /**
   * Both the Timer and its task are cancelled and nulled, so a pending expiry cannot fire against
   * ads from a newer load or during a show.
   */
  final void cancelTimers() {
    if (expirationTimer != null) {
      expirationTimer.cancel();
      expirationTimer = null;
    }
    if (expirationTask != null) {
      expirationTask.cancel();
      expirationTask = null;
    }
  }

  /**
   * Receives every outcome of this manager, always with the current placementId.
   */
  interface VAMPManagerListener {
    /**
     * イベントのパース結果、ステートが変更されたことを通知する。
     * @param from 変更前のステート
     * @param to 変更後のステート
     */
    void onStateChanged(VAMPState from, VAMPState to);

    /**
     * ロード時の処理開始通知メッセージ。
     *
     * <p>経過報告用のメッセージ。実際にロードが完了するかどうかは、次のonLoadedが</p>
     * <p>呼ばれるまでは不明。</p>
     * @param placementId ロードした配信ID
     * @param evt 自分を表すイベント
     */
    void onStartLoading(String placementId, VAMPEvent evt);

    /**
     * ロード時のコールバック。
     *
     * @param placementId ロードした配信ID
     * @param evt 自分を表すイベント
     * @param success 成功した場合はtrue, 失敗した場合はfalse
     */
    void onLoaded(String placementId, VAMPEvent evt, boolean success);

    /**
     * 完了イベントのコールバック。
     * @param placementId 表示した配信ID
     * @param evt 自分を表すイベント
     */
    void onCompleted(String placementId, VAMPEvent evt);

    /**
     * エラーが発生した場合のコールバック。
     *
     * @param placementId エラーが起きた配信ID
     * @param evt 自分を表すイベント
     */
    void onFailed(String placementId, VAMPEvent evt);

    /**
     * 広告が閉じられた後のコールバック。
     *
     * @param placementId 使用済みの配信ID
     * @param evt 自分を表すイベント
     */
    void onClosed(String placementId, VAMPEvent evt);

    /**
     * ロード済みの広告の有効期限が切れて表示に使用できない状態になったことを通知する。
     * <p>このコールバックが呼び出された後、改めてAdの使用を行う場合は再度ロードを行ってから使用すること。</p>
     * @param placementId 有効期限の切れた配信ID
     * @param evt 自分を表すイベント
     */
    void onExpired(String placementId, VAMPEvent evt);
  }

  /**
   * Assigned from outside this class; read at URL building and in every callback.
   */
  String placementId;

  /**
   * Changes only through setState, which allows a reset to IDLE or a single step forward.
   */
  VAMPState state = VAMPState.IDLE;

  /**
   * このロードで取得した広告ネットワークインスタンスのリスト
   */
  ArrayList<RewardedAd> ads = new ArrayList<RewardedAd>();

  /**
   * 現在広告のロードを行っている広告ネットワークインデックス
   */
  int adIndex;

  /**
   * 広告の有効期限を管理するタイマー。
   */
  private Timer expirationTimer = null;
  /**
   * Kept with the timer so both can be cancelled together.
   */
  private ExpirationTimerTask expirationTask = null;

  /**
   * Used for building ads, the URL and the advertising ID lookup, and later for ad.show.
   */
  Activity activity;

  /**
   * ロード開始時に、必要な条件がすべて整っているかを確認する。
   * 
   * @param activity ロード時に渡されたActivityインスタンス
   * @return 条件がすべて整っている場合はtrue
   */
  final boolean checkRequirements(Activity activity) {
    // OSバージョンの下限チェック
    if (Build.VERSION.SDK_INT < VAMP.SupportedOSVersion()) {
      final String errMsg = "Supported API is " + VAMP.SupportedOSVersion() + " or higher.";
      Logger.error(errMsg);

      VAMPEvent vampEvent = new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.NOT_SUPPORTED_OS_VERSION, new Params().put(errMsg));
      handleEvent(vampEvent);
      return false;
    }

    // Activityインスタンスが有効かチェック
    if (activity == null) {
      Logger.error("VAMP must have activity instance.");
      handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.UNKNOWN, new Params().put("VAMP must have activity instance.")));
      return false;
    } else if (activity.isFinishing()) {   // 終了後のActivityインスタンスの場合
      String errMsg = "Parent activity of VAMP have finished.";
      Logger.error(errMsg);
      handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.UNKNOWN, new Params().put(errMsg)));
      return false;
    }

    // パーミッションチェック
    if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
            || activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
      String errMsg = "android.permission.INTERNET or android.permission.ACCESS_NETWORK_STATE missing in AndroidManifest.";
      Logger.error(errMsg);
      handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.SETTING_ERROR, new Params().put(errMsg)));
      return false;
    }

    // ネットワークに接続されているかのチェック
    if (!NetworkUtils.isConnected(activity)) {
      String errMsg = "Need network connection.";
      Logger.error(errMsg);
      handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.NEED_CONNECTION, new Params().put(errMsg)));
      return false;
    }

    // GooglePlayServicesがリンクされているかのチェック
    if (!GooglePlayServices.isAvailable()) {
      String errMsg = "Please get the Google Play services SDK to show ads.";
      Logger.error(errMsg);
      handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.SETTING_ERROR, new Params().put(errMsg)));
      return false;
    }

    return true;
  }

  /**
   * Returns false only when adIndex is past the end of ads; otherwise it emits LOAD_STARTED and
   * returns true even if the ad is still pending.
   */
  private boolean loadAd(int adIndex) {
    if (adIndex >= ads.size()) {
      return false;
    }

    RewardedAd ad = ads.get(adIndex);
    String adNetworkName = ad.getName();
    Logger.debug(String.format("Start loading %s. [%s]", adNetworkName, ad.isReady() ? "READY" : "NOT READY"));

    // 広告ネットワークのロード開始通知
    VAMPEvent vampEvent = new VAMPEvent(VAMPEvent.LOAD_STARTED, adNetworkName);
    handleEvent(vampEvent);

    // An ad that is already ready completes at once, which arms the expiry timer and moves the
    // state to LOADED within this same call.
    if (ad.isReady()) {
      // すでにロード済み
      vampEvent = new VAMPEvent(VAMPEvent.LOAD_COMPLETED, adNetworkName);
      handleEvent(vampEvent);
    } else {
      Logger.info(String.format("Load %s. [%s]", adNetworkName, ad.isPending()));
    }

    return true;
  }

  /**
   * Example: from LOADING, LOADED is accepted, but SHOWING (two steps on) and LOADING again are
   * dropped without notice.
   */
  final void setState(VAMPState newState) {
    if (newState == this.state) {
      return; // 変わってないなら何もしない
    }

    // Relies on the enum declaration order IDLE, LOADING, LOADED, SHOWING.
    if (!(newState == VAMPState.IDLE || (newState.ordinal() == this.state.ordinal() + 1))) {
      return;
    }

    // The listener is called before the field changes, so during onStateChanged this.state still
    // holds the old value.
    if (listener != null) {
      listener.onStateChanged(this.state, newState);
    }

    // 次のステートに移る
    this.state = newState;
  }

  /**
   * Changing the state first means listeners see IDLE before the ads are released.
   */
  final void reset() {
    setState(VAMPState.IDLE);
    this.releaseAds();
    this.cancelTimers();
  }

  final void handleEvent(VAMPEvent vampEvent) {
    // LOAD_STARTED is forwarded only while loading, so a start seen in another state stays silent.
    if (vampEvent.isLoadStarted() && this.listener != null && this.state == VAMPState.LOADING) {
      this.listener.onStartLoading(placementId, vampEvent);
    }

    if (vampEvent.isLoadCompleted()) {
      // １つでもロード完了していたらloadedとする
      if (this.listener != null && VAMPManager.isLoading(this.state)) {
        this.listener.onLoaded(placementId, vampEvent, true);
      }
      setState(VAMPState.LOADED);
      cancelTimers();

      // 55分後にロードを行った広告の無効化処理を行う
      expirationTimer = AdNetworkEntry.obtainTimer(expirationTimer);
      expirationTask = new ExpirationTimerTask(this);
      expirationTimer.schedule(expirationTask, EXPIRATION_INTERVAL_MSEC);
    }

    if (vampEvent.isLoadFailed()) {
      if (this.listener != null && VAMPManager.isLoading(this.state)) {
        this.listener.onLoaded(placementId, vampEvent, false);
      }

      // A per-network timeout does not simply step to the next index: it prefers a later ad that
      // is already ready, then a later one that can retry.
      if (vampEvent.getError() == VAMPError.MEDIATION_TIMEOUT) {
        // 各々のadnwのloadタイムアウトが経過した場合はadIndexを進めて次のadnwの表示待ち状態となる
        final int size = this.ads.size();

        int index = -1;

        // 準備完了のアダプタを探す
        for (int i = this.adIndex + 1; i < size; i++) {
          if (ads.get(i).isReady()) {
            index = i;
            break;
          }
        }

        // 再試行可能なアダプタを探す
        if (index == -1) {
          for (int i = this.adIndex + 1; i < size; i++) {
            if (ads.get(i).canRetry()) {
              index = i;
              break;
            }
          }
        }

        // Making a ready ad current emits LOAD_COMPLETED through loadAd, which marks the placement
        // as loaded.
        if (index != -1) {
          this.adIndex = index;
          loadAd(this.adIndex);
          return;
        }

        // 候補がない場合はタイムアウトとして改めて通知する
        handleEvent(new VAMPEvent(VAMPEvent.ERROR, "VAMP", VAMPError.MEDIATION_TIMEOUT));
        return;
      }

      // Advances to the next ad, passing over those that have already failed, as on a timeout.
      // Past the last ad, loadAd returns false and NO_ADSTOCK is reported.
      do {
        this.adIndex++;
      } while (this.adIndex < this.ads.size() && !this.ads.get(this.adIndex).canRetry());
      // Example: at index 0 with three ads where only the third can retry, adIndex goes 1, then 2,
      // and loads the third; if none can, adIndex ends at ads.size() and loadAd returns false.
      if (!loadAd(this.adIndex)) {
        // 全てのadnwのロードを試みたが、すべて何らかの理由で開始すらされなかった場合
        VAMPEvent evt = new VAMPEvent(VAMPEvent.ERROR, "VAMP",
                VAMPError.NO_ADSTOCK, new Params().put("Failed to all adnetwork."));
        handleEvent(evt);
      }
      return;
    }

    if (vampEvent.isError()) {
      if (this.listener != null) {
        // While an ad is showing, errors are hidden from the listener unless they are USER_CANCEL,
        // yet the reset below still runs.
        if (!this.state.equals(VAMPState.SHOWING) || vampEvent.getError() == VAMPError.USER_CANCEL) {
          listener.onFailed(placementId, vampEvent);
        }
      }

      // Any error ends the cycle: state IDLE, ads released, timers cancelled.
      this.reset();
    }

    if (vampEvent.isCompleted() && this.listener != null) {
      // A completion counts while showing, or when a reset has already brought the state back to
      // IDLE.
      if (this.state.equals(VAMPState.SHOWING) || this.state.equals(VAMPState.IDLE)) {
        listener.onCompleted(placementId, vampEvent);
      }
    }

    // A close always reaches the listener and then resets, so the next show needs a new load.
    if (vampEvent.isClosed()) {
      if (this.listener != null) {
        listener.onClosed(placementId, vampEvent);
      }
      this.reset();
    } else if (vampEvent.isExpired()) {
      // An expiry is announced only if the ad is still loaded; when it fires in any other state it
      // resets silently.
      if (this.listener != null && this.state.equals(VAMPState.LOADED)) {
        listener.onExpired(placementId, vampEvent);
      }
      this.reset();
    }
  }

  // ユーザー同意の状態
  static final Object lock = new Object();
  /**
   * Written under lock in load(); chooses the consent status sent with each request.
   */
  static boolean consentRequired;

  /**
   * May be null; every callback site checks it first.
   */
  private VAMPManagerListener listener;

  // メディエーションのタイムアウト時間(秒)
  static int mediationTimeoutSec = 15;

  // =====================================
  // 内部クラス
  // =====================================
  /**
   * 現在の広告ネットワークの広告を表示するRunnable
   */
  static class ShowAdTask implements Runnable {
    /**
     * Holds a strong reference, so the manager stays alive as long as this task does.
     */
    private VAMPManager manager;

    ShowAdTask(VAMPManager manager) {
      this.manager = manager;
    }

    @Override
    public void run() {
      // adIndex can equal ads.size() after every fallback has been used up, or the list can be
      // empty after a reset; then nothing is shown.
      if (manager.adIndex < manager.ads.size()) {
        // Stops the expiry so the ad being shown is not expired and released mid-show.
        manager.cancelTimers();

        RewardedAd ad = manager.ads.get(manager.adIndex);
        Logger.info("[SHOW]", new Params().put("adnw", ad.getName()));
        ad.show(manager.activity);
      }
    }
  }

  /**
   * Holds the manager weakly, so a pending expiry does not keep it alive.
   */
  static class ExpirationTimerTask extends TimerTask {
    ExpirationTimerTask(VAMPManager manager) {
      this.managerRef = new WeakReference<VAMPManager>(manager);
    }

    @Override
    public void run() {
      final ExpirationTimerTask task = this;

      // Timer runs this on its own thread; the post moves handleEvent to the thread whose Looper
      // the Handler was bound to.
      handler.post(new Runnable() {
        @Override
        public void run() {
          VAMPManager manager = managerRef.get();
          // If the manager has already been collected there is nothing to expire, so the task only
          // cancels itself.
          if (manager == null) {
            task.cancel();
            return;
          }

          Logger.info("Expired.");
          VAMPEvent evt = new VAMPEvent(VAMPEvent.EXPIRED, "VAMP");
          manager.handleEvent(evt);

          task.cancel();
        }
      });
    }

    private WeakReference<VAMPManager> managerRef;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the task, which is the thread calling handleEvent.
     */
    private Handler handler = new Handler();
  }

  /**
   * Gates the onLoaded callbacks so each load reports its result at most once.
   */
  private static boolean isLoading(VAMPState state) {
    return (state == VAMPState.LOADING);
  }

  enum VAMPState {
    IDLE, LOADING, LOADED, SHOWING
  }
}
