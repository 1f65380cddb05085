/*
 * Builds the invite event, id 15, which carries one optional string, the invite method, under the
 * key method.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteEvent extends BaseEvent {

    private NamedValue<String> inviteMethod = new NamedValue<>("method", Constants.EMPTY);

    public InviteEvent() {
        this.setEventName("invite");
        this.setEventId(15);
    }

    public InviteEvent setInviteMethod(String inviteMethod) {
        this.inviteMethod.setValue(inviteMethod);
        return this;
    }

    /**
     * Nothing is required, so the event always reports valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public JSONObject buildJson() throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        // If the method was never set, the object stays empty. A validation or JSON error is
        // logged and rethrown.
        try {
            // Put values
            putString(json, inviteMethod.getName(), inviteMethod.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add Invite event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add Invite event data because of validation error");
            throw e;
        }
        return json;
    }
}
