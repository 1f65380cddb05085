/*
 * Builds the tutorial event, id 18. It holds an optional content id string and a success flag,
 * written under content_id and success only when set. Validation or JSON errors are logged and
 * rethrown.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BoolFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialEvent extends BaseEvent {

    /**
     * Here content_id is a string left as Constants.EMPTY until set, and putString skips that
     * placeholder.
     */
    private NamedValue<String> contentId = new NamedValue<>("content_id", Constants.EMPTY);
    private NamedValue<BoolFlag> tutorialSuccess = new NamedValue<>("success", new BoolFlag());

    public TutorialEvent() {
        this.setEventName("tutorial");
        this.setEventId(18);
    }

    public TutorialEvent setContentId(String contentId) {
        this.contentId.setValue(contentId);
        return this;
    }

    /**
     * Each call wraps the boolean in a new BoolFlag, which putFlag writes as an int.
     */
    public TutorialEvent setTutorialSuccess(boolean success) {
        this.tutorialSuccess.setValue(new BoolFlag(success));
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
        // The first helper that throws stops the build. The error is logged by kind and rethrown
        // to the caller.
        try {
            // Put values
            putString(json, contentId.getName(), contentId.getValue());
            putFlag(json, tutorialSuccess.getName(), tutorialSuccess.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add Tutorial event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add Tutorial event data because of validation error");
            throw e;
        }
        return json;
    }
}
