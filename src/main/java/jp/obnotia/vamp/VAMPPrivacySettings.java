/*
 * Decides consent from the device's default locale alone: requestUserConsent calls the listener at
 * once, on the calling thread, with true when the locale's country code is in the EEA list.
 */
package jp.obnotia.vamp;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Decides whether the user's consent is needed for personalised ads.
 */
class VAMPPrivacySettings {
  // EEA: the EU members plus Iceland, Liechtenstein and Norway
  private static final List<String> EEA_REGIONS = Arrays.asList(
          "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
          "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

  enum ConsentStatus {
    /**
     * These names go into the mediation URL's consent parameter through AdNetworkEntry.buildUrl.
     */
    DENIED, UNKNOWN
  }

  interface UserConsentListener {
    /** @param required true if the user's consent is required */
    void onRequired(boolean required);
  }

  /**
   * Consent is required when the device's locale is of a region in the EEA.
   */
  static void requestUserConsent(UserConsentListener listener) {
    listener.onRequired(EEA_REGIONS.contains(Locale.getDefault().getCountry()));
  }
}
