/*
 * Lists the failure causes passed to listeners. RewardedAd's load timer reports MEDIATION_TIMEOUT,
 * and adapters pass the other causes in through notifyLoadFailed and notifyError.
 */
package jp.obnotia.vamp;

/**
 * Cause of a failure told by {@link VAMPListener#onFailed}.
 */
public enum VAMPError {
  UNKNOWN,
  /** The mediation server could not be reached or sent a wrong answer. */
  SERVER_ERROR,
  /** The server has no ad network for the placement. */
  NO_ADNETWORK,
  /** No ad network could load an ad. */
  NO_ADSTOCK,
  NOT_SUPPORTED_OS_VERSION,
  /** A permission or Google Play services is missing. */
  SETTING_ERROR,
  NEED_CONNECTION,
  /** No ad network loaded within the mediation timeout. */
  MEDIATION_TIMEOUT,
  USER_CANCEL
}
