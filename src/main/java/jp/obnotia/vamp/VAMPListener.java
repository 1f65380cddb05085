package jp.obnotia.vamp;

/**
 * Receives the results of a {@link VAMP}.
 */
public interface VAMPListener {
  /** An ad network has started loading; whether it loads is told by onLoaded. */
  void onStartLoading(String placementId, String adnwName);

  /** An ad network has loaded (success) or failed to load; after a failure the next one is tried. */
  void onLoaded(String placementId, String adnwName, boolean success);

  /** The user has watched the ad to the end; the reward is due. */
  void onCompleted(String placementId, String adnwName);

  /** Loading or showing has failed. */
  void onFailed(String placementId, VAMPError error);

  /** The ad has been closed. */
  void onClosed(String placementId, String adnwName);

  /** The loaded ad has expired; load again before showing. */
  void onExpired(String placementId);
}
