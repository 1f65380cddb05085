/*
 * Turns the parsed mediation reply into a list of AdNetworkEntry objects in the server's order,
 * and keeps the raw JSON to check the reply's type.
 */
package jp.obnotia.vamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Mediation server's answer: {"type":"mediation","adnetworks":[{"id","adnw","weight","params"}, ...]}.
 */
class MediationResponse {
  private final JSONObject parsed;
  private final ArrayList<AdNetworkEntry> adNetworks = new ArrayList<AdNetworkEntry>();

  /** @param parsed the parsed response body, or null */
  MediationResponse(JSONObject parsed) {
    // A null body or a missing adnetworks array gives an empty list; missing fields fall back to
    // the org.json defaults, which are "" for id and adnw, 0 for weight and null for params.
    this.parsed = parsed;
    JSONArray array = parsed != null ? parsed.optJSONArray("adnetworks") : null;
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject entry = array.optJSONObject(i);
      adNetworks.add(new AdNetworkEntry(entry.optString("id"), entry.optString("adnw"),
              entry.optInt("weight"), entry.optJSONObject("params")));
    }
  }

  boolean isNotMediation() {
    return parsed == null || !"mediation".equals(parsed.optString("type"));
  }

  boolean isNoAd() {
    // Also true when the body could not be parsed, since the list is then empty.
    return adNetworks.isEmpty();
  }

  /** The ad networks in the server's order. */
  ArrayList<AdNetworkEntry> getAdNetworks() {
    return adNetworks;
  }
}
