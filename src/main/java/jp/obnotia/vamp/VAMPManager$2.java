package jp.obnotia.vamp;

import jp.obnotia.vamp.util.Logger;
import jp.obnotia.vamp.util.Params;
import jp.obnotia.vamp.mediation.adnw.RewardedAd;

/**
 * 現在の広告ネットワークの広告を表示するRunnable
 */
class VAMPManager$2 implements Runnable {
    private jp.obnotia.vamp.VAMPManager manager;
    
    VAMPManager$2(jp.obnotia.vamp.VAMPManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // adIndex can pass the end after every ad has failed, so the bounds check is needed.
        if (manager.adIndex < manager.ads.size()) {
            // Expiration is cancelled before showing so the ad shown cannot expire mid-show.
            manager.cancelTimers();

            RewardedAd ad = manager.ads.get(manager.adIndex);
            Logger.info("[SHOW]", new Params().put("adnw", ad.getName()));
            ad.show(manager.activity);
        }
    }
}
