package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import jp.obnotia.vamp.VAMPError;

/**
 * Stand-in for an ad network's rewarded-ad adapter (no ad service is rebuilt here), network name
 * "StubNetwork". After the entry's "delay_ms" it becomes ready, or fails with NO_ADSTOCK when the
 * entry's "no_ad" is true. When shown it reports completion and then close, or USER_CANCEL when the
 * entry's "cancel_on_show" is true.
 */
public class StubNetworkAdapter implements RewardedAd.Adapter {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private RewardedAd ad;
  private boolean cancelOnShow;

  @Override
  public void load(Activity activity, final JSONObject params, final RewardedAd ad) {
    this.ad = ad;
    cancelOnShow = params.optBoolean("cancel_on_show");
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (params.optBoolean("no_ad")) {
          ad.notifyLoadFailed(VAMPError.NO_ADSTOCK);
        } else {
          ad.notifyLoaded();
        }
      }
    }, params.optLong("delay_ms"));
  }

  @Override
  public void show(Activity activity) {
    if (cancelOnShow) {
      ad.notifyError(VAMPError.USER_CANCEL);
      return;
    }
    ad.notifyCompleted();
    ad.notifyClosed();
  }

  @Override
  public void release() {
    handler.removeCallbacksAndMessages(null);
  }
}
