/*
 * Builds the search event, id 10, which holds one optional query string sent under the key query.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEvent extends BaseEvent {

    /**
     * Stays Constants.EMPTY until setQuery runs, and putString skips that placeholder.
     */
    private NamedValue<String> query = new NamedValue<>("query", Constants.EMPTY);

    public SearchEvent() {
        this.setEventName("search");
        this.setEventId(10);
    }

    public SearchEvent setQuery(String query) {
        this.query.setValue(query);
        return this;
    }

    /**
     * Nothing is required, so the event always reports valid.
     */
    @Override
    boolean isValid() {
        return true;
    }

    @Override
    /*package-scope*/ JSONObject buildJson() throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        // An unset query yields an empty object. Errors are logged by kind and rethrown.
        try {
            // Put values
            putString(json, query.getName(), query.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add search event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add search event data because of validation error");
            throw e;
        }
        return json;
    }
}
