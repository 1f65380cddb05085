/*
 * Holds one ad network entry that MediationResponse builds from the server's JSON; the entry's
 * name selects the adapter class that RewardedAd loads by reflection. The static helpers serve the
 * mediation request: building its URL, sending it, parsing the reply, naming entries for the log
 * and supplying a timer.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;

import jp.obnotia.vamp.util.HttpRequest;

/**
 * One ad network of a mediation response, with helpers for the mediation request.
 */
public class AdNetworkEntry {
  private static final String MEDIATION_URL = "http://mediation.vamp.example/v1/mediation";

  private final String id;
  private final String name;
  private final int weight;
  private final JSONObject params;

  /**
   * Package-private, so only code in jp.obnotia.vamp, such as MediationResponse, creates entries;
   * params is null when the entry has none.
   */
  AdNetworkEntry(String id, String name, int weight, JSONObject params) {
    this.id = id;
    this.name = name;
    this.weight = weight;
    this.params = params;
  }

  public String getId() {
    return id;
  }

  /** Name of the ad network; its adapter is found by it. */
  public String getName() {
    return name;
  }

  public int getWeight() {
    return weight;
  }

  /** Load parameters for the ad network's adapter. */
  public JSONObject getParams() {
    return params;
  }

  /**
   * Builds the mediation request URL. The advertising ID and its limit-tracking flag are sent
   * only when given.
   */
  static String buildUrl(Activity activity, String placementId, String advertisingId, Boolean limitAdTracking,
                         boolean testMode, VAMPPrivacySettings.ConsentStatus consentStatus) {
    // Uri.Builder percent-encodes each value; consent carries the enum name, DENIED or UNKNOWN,
    // and test is "1" or "0".
    Uri.Builder builder = Uri.parse(MEDIATION_URL).buildUpon()
            .appendQueryParameter("placement_id", placementId)
            .appendQueryParameter("app", activity.getPackageName())
            .appendQueryParameter("test", testMode ? "1" : "0")
            .appendQueryParameter("consent", consentStatus.name())
            .appendQueryParameter("sdk_ver", VAMP.SDKVersion());
    if (advertisingId != null) {
      builder.appendQueryParameter("adid", advertisingId);
    }
    if (limitAdTracking != null) {
      // A null flag leaves lat out entirely, so an unknown flag is never sent as "0".
      builder.appendQueryParameter("lat", limitAdTracking ? "1" : "0");
    }
    return builder.build().toString();
  }

  /**
   * Sends the request.
   * @param headers request headers as name/value pairs
   */
  static void request(HttpRequest request, String[] headers) {
    request.execute(headers);
  }

  /**
   * Parses a response body.
   * @return the parsed JSON, or null if the body is not JSON
   */
  static JSONObject parse(String response) {
    try {
      return new JSONObject(response);
    } catch (JSONException e) {
      return null;
    }
  }

  /** Name of an entry for the log, e.g. "StubNetwork(1002)". */
  static String formatName(String adnw, String id) {
    return adnw + "(" + id + ")";
  }

  static Timer obtainTimer(Timer timer) {
    // Reuses the given timer; a new timer runs its tasks on a daemon thread, which does not keep
    // the VM running.
    return timer != null ? timer : new Timer(true);
  }
}
