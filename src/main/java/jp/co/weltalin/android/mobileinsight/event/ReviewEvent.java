/*
 * Builds the review event, id 12. It carries an optional integer rate plus content id, name and
 * type strings under rate, content_id, content_name and content_type. buildJson writes only values
 * moved off their defaults. It logs and rethrows any validation or JSON failure.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewEvent extends BaseEvent {

    /**
     * -1 means unset, so a rate of 0 is written and validated, while a rate of -1 is never sent.
     */
    private NamedValue<Integer> rate = new NamedValue<>("rate", -1);
    private NamedValue<String> contentName = new NamedValue<>("content_name", Constants.EMPTY);
    private NamedValue<String> contentType = new NamedValue<>("content_type", Constants.EMPTY);
    /**
     * Here content_id is a string, so the empty placeholder, not -1, marks it unset.
     */
    private NamedValue<String> contentId = new NamedValue<>("content_id", Constants.EMPTY);

    public ReviewEvent() {
        this.setEventName("review");
        this.setEventId(12);
    }

    public ReviewEvent setRate(int rate) {
        this.rate.setValue(rate);
        return this;
    }

    public ReviewEvent setContentName(String contentName) {
        this.contentName.setValue(contentName);
        return this;
    }

    public ReviewEvent setContentType(String contentType) {
        this.contentType.setValue(contentType);
        return this;
    }

    public ReviewEvent setContentId(String contentId) {
        this.contentId.setValue(contentId);
        return this;
    }

    /**
     * No field is required, so the event always reports valid.
     */
    @Override
    boolean isValid() {
        return true;
    }

    @Override
    /*package-scope*/ JSONObject buildJson() throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        // The rate goes through putInt and the three strings through putString. The first helper
        // that throws ends the build; the error is logged and rethrown.
        try {
            // Put values
            putInt(json, rate.getName(), rate.getValue());
            putString(json, contentId.getName(), contentId.getValue());
            putString(json, contentName.getName(), contentName.getValue());
            putString(json, contentType.getName(), contentType.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add review event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add review event data because of validation error");
            throw e;
        }
        return json;
    }
}
