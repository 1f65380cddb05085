/*
 * Builds the end_level event, id 17. Chained setters fill a level label, an achievement number and
 * a success flag. buildJson writes only the values that were set, under the keys event,
 * ui_achievement and success. A validation or JSON failure in any of them is logged and rethrown.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BoolFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EndLevelEvent extends BaseEvent {

    /**
     * The defaults -1, a no-argument BoolFlag and Constants.EMPTY mean unset, and the BaseEvent
     * put helpers skip them.
     */
    private NamedValue<Integer> uiAchievement = new NamedValue<>("ui_achievement", -1);
    private NamedValue<BoolFlag> achievementSuccess = new NamedValue<>("success", new BoolFlag());
    private NamedValue<String> levelEvent = new NamedValue<>("event", Constants.EMPTY);

    public EndLevelEvent() {
        this.setEventName("end_level");
        this.setEventId(17);
    }

    public EndLevelEvent setLevelEvent(String value) {
        this.levelEvent.setValue(value);
        return this;
    }

    /**
     * Passing -1 is the same as never calling this, because putInt treats -1 as unset.
     */
    public EndLevelEvent setUiAchievement(int uiAchievement) {
        this.uiAchievement.setValue(uiAchievement);
        return this;
    }

    public EndLevelEvent setAchievementSuccess(boolean isSuccess) {
        this.achievementSuccess.setValue(new BoolFlag(isSuccess));
        return this;
    }

    /**
     * No field is required, so this event always reports valid.
     */
    @Override
    boolean isValid() {
        return true;
    }

    @Override
    /*package-scope*/ JSONObject buildJson() throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        // The first helper that throws stops the remaining puts. The exception is logged by kind
        // and rethrown, so a partly filled object is never returned.
        try {
            // Put values
            putString(json, levelEvent.getName(), levelEvent.getValue());
            putInt(json, uiAchievement.getName(), uiAchievement.getValue());
            putFlag(json, achievementSuccess.getName(), achievementSuccess.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add endLevel event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add endLevel event data because of validation error");
            throw e;
        }
        return json;
    }
}
