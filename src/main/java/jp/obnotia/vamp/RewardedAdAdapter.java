/*
 * Implements RewardedAd.Listener for one VAMPManager. Each callback becomes a VAMPEvent with the
 * same meaning and the ad's network name, and handle forwards that event only when the ad sits at
 * the manager's current index.
 */
package jp.obnotia.vamp;

import jp.obnotia.vamp.mediation.adnw.RewardedAd;

/**
 * Turns the callbacks of a manager's ads into {@link VAMPEvent}s for the manager.
 *
 * <p>Only the ad at the manager's current index is passed on. The manager looks at the others
 * again (isReady, canRetry) when it moves on to them.</p>
 */
class RewardedAdAdapter implements RewardedAd.Listener {
  private final VAMPManager manager;

  RewardedAdAdapter(VAMPManager manager) {
    this.manager = manager;
  }

  @Override
  public void onLoaded(RewardedAd ad) {
    handle(ad, new VAMPEvent(VAMPEvent.LOAD_COMPLETED, ad.getName()));
  }

  @Override
  public void onLoadFailed(RewardedAd ad, VAMPError error) {
    handle(ad, new VAMPEvent(VAMPEvent.LOAD_FAILED, ad.getName(), error));
  }

  @Override
  public void onCompleted(RewardedAd ad) {
    handle(ad, new VAMPEvent(VAMPEvent.COMPLETED, ad.getName()));
  }

  @Override
  public void onClosed(RewardedAd ad) {
    handle(ad, new VAMPEvent(VAMPEvent.CLOSED, ad.getName()));
  }

  @Override
  public void onError(RewardedAd ad, VAMPError error) {
    handle(ad, new VAMPEvent(VAMPEvent.ERROR, ad.getName(), error));
  }

  private void handle(RewardedAd ad, VAMPEvent evt) {
    // indexOf uses equals, which RewardedAd does not override, so this matches by identity; an ad
    // that is missing from the list gives -1.
    if (manager.ads.indexOf(ad) == manager.adIndex) {
      manager.handleEvent(evt);
    }
  }
}
