/*
 * Builds the start_level event, id 16. It holds an optional level label under event and a numeric
 * level under ui_level, and writes each one only once it is set.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StartLevelEvent extends BaseEvent {

    private NamedValue<String> levelEvent = new NamedValue<>("event", Constants.EMPTY);
    /**
     * -1 marks the level as unset, so level 0 is written but -1 is never sent.
     */
    private NamedValue<Integer> uiLevel = new NamedValue<>("ui_level", -1);

    public StartLevelEvent() {
        this.setEventName("start_level");
        this.setEventId(16);
    }

    public StartLevelEvent setLevelEvent(String value) {
        this.levelEvent.setValue(value);
        return this;
    }

    public StartLevelEvent setUiLevel(int uiLevel) {
        this.uiLevel.setValue(uiLevel);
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
        // Errors from putString or putInt are logged by kind and rethrown, so no partial object
        // comes back.
        try {
            // Put values
            putString(json, levelEvent.getName(), levelEvent.getValue());
            putInt(json, uiLevel.getName(), uiLevel.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add startLevel event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add startLevel event data because of validation error");
            throw e;
        }
        return json;
    }
}
