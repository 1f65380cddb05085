/*
 * Carries one outcome from a RewardedAd, or from the SDK itself, to VAMPManager: a bit code, the
 * network name, an optional error and optional log details. Each code constant is a distinct power
 * of two and each predicate tests one bit, so a code combined with OR answers to several
 * predicates; for example, 2 | 16 = 18 makes both isLoadFailed and isError true.
 */
package jp.obnotia.vamp;

import jp.obnotia.vamp.util.Params;

/**
 * Event handed to {@link VAMPManager#handleEvent}; its code is a set of bits.
 */
class VAMPEvent {
  static final int LOAD_STARTED = 1;
  static final int LOAD_FAILED = 2;
  static final int COMPLETED = 4;
  static final int CLOSED = 8;
  static final int ERROR = 16;
  static final int EXPIRED = 32;
  static final int LOAD_COMPLETED = 128;

  private final int code;
  private final String adnw;
  private final VAMPError error;
  /** Details for the log. */
  final Params params;

  /**
   * The error and params are null in this form.
   */
  VAMPEvent(int code, String adnw) {
    this(code, adnw, null, null);
  }

  VAMPEvent(int code, String adnw, VAMPError error) {
    this(code, adnw, error, null);
  }

  VAMPEvent(int code, String adnw, VAMPError error, Params params) {
    this.code = code;
    this.adnw = adnw;
    this.error = error;
    this.params = params;
  }

  boolean isLoadStarted() {
    return (code & LOAD_STARTED) != 0;
  }

  boolean isLoadCompleted() {
    return (code & LOAD_COMPLETED) != 0;
  }

  boolean isLoadFailed() {
    return (code & LOAD_FAILED) != 0;
  }

  boolean isError() {
    return (code & ERROR) != 0;
  }

  boolean isCompleted() {
    return (code & COMPLETED) != 0;
  }

  boolean isClosed() {
    return (code & CLOSED) != 0;
  }

  boolean isExpired() {
    return (code & EXPIRED) != 0;
  }

  VAMPError getError() {
    return error;
  }

  /** Name of the ad network, or "VAMP" for the SDK's own events. */
  String getAdnwName() {
    return adnw;
  }
}
