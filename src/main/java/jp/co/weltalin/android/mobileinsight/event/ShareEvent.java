/*
 * Builds the share event, id 11. It holds an optional method, content name and content type as
 * strings, plus a numeric content id. buildJson writes them under method, content_id, content_name
 * and content_type, skipping the unset defaults. It logs and rethrows any validation or JSON
 * failure.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEvent extends BaseEvent {

    private NamedValue<String> shareMethod = new NamedValue<>("method", Constants.EMPTY);
    private NamedValue<String> contentName = new NamedValue<>("content_name", Constants.EMPTY);
    private NamedValue<String> contentType = new NamedValue<>("content_type", Constants.EMPTY);
    /**
     * Unlike the string content ids elsewhere, this one is an int with -1 as unset, so it goes
     * through putInt.
     */
    private NamedValue<Integer> contentId = new NamedValue<>("content_id", -1);

    public ShareEvent() {
        this.setEventName("share");
        this.setEventId(11);
    }

    public ShareEvent setContentType(String contentType) {
        this.contentType.setValue(contentType);
        return this;
    }

    public ShareEvent setShareMethod(String shareMethod) {
        this.shareMethod.setValue(shareMethod);
        return this;
    }

    public ShareEvent setContentName(String contentName) {
        this.contentName.setValue(contentName);
        return this;
    }

    /**
     * Passing -1 leaves content_id out of the JSON, the same as never calling this.
     */
    public ShareEvent setContentId(int contentId) {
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
        // The helpers run in order, and the first that throws stops the rest. The exception is
        // logged by kind and rethrown, never swallowed.
        try {
            // Put values
            putString(json, shareMethod.getName(), shareMethod.getValue());
            putInt(json, contentId.getName(), contentId.getValue());
            putString(json, contentName.getName(), contentName.getValue());
            putString(json, contentType.getName(), contentType.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add share event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add share event data because of validation error");
            throw e;
        }
        return json;
    }
}
