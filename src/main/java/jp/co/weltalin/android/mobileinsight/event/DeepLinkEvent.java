/*
 * Models the "deeplink" event (id 19), which carries one string, the deep-link URI, written under
 * "deeplink_uri" by buildJson.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkEvent extends BaseEvent {
    /**
     * Holds Constants.DEFAULT_VALUE until setDeepLinkUri runs, so buildJson always writes a value.
     */
    private NamedValue<String> deepLinkUri = new NamedValue<>("deeplink_uri", Constants.DEFAULT_VALUE);

    public DeepLinkEvent() {
        setEventName("deeplink");
        setEventId(19);
    }

    /**
     * Deeplink URI
     */
    public DeepLinkEvent setDeepLinkUri(String value) {
        this.deepLinkUri.setValue(value);
        return this;
    }

    @Override
    JSONObject buildJson() throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        try {
            putString(json, this.deepLinkUri.getName(), this.deepLinkUri.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add deep link event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add deep link event data because of validation error");
            throw e;
        }
        return json;
    }

    @Override
    boolean isValid() {
        // Always true: the URI is not required.
        return true;
    }
}
