package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for an ad network's rewarded-ad adapter (no ad service is rebuilt here), network name
 * "StubNetwork". It becomes ready after the entry's "delay_ms", and when shown it reports
 * completion and then close.
 */
public class StubNetworkAdapter implements RewardedAd.Adapter {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private RewardedAd ad;

  @Override
  public void load(Activity activity, JSONObject params, final RewardedAd ad) {
    this.ad = ad;
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        ad.notifyLoaded();
      }
    }, params.optLong("delay_ms"));
  }

  @Override
  public void show(Activity activity) {
    ad.notifyCompleted();
    ad.notifyClosed();
  }

  @Override
  public void release() {
    handler.removeCallbacksAndMessages(null);
  }
}
