/*
 * Builds the sign_up event, id 13. It carries an optional method, a status string and a success
 * flag under method, status and success. buildJson leaves out fields still at their unset
 * defaults. It logs and rethrows validation or JSON errors raised by the BaseEvent put helpers.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BoolFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpEvent extends BaseEvent {

    private NamedValue<String> signUpMethod = new NamedValue<>("method", Constants.EMPTY);
    private NamedValue<String> signUpStatus = new NamedValue<>("status", Constants.EMPTY);
    /**
     * The no-argument BoolFlag is the unset default until setSignUpSuccess stores a new flag.
     */
    private NamedValue<BoolFlag> signUpSuccess = new NamedValue<>("success", new BoolFlag());

    public SignUpEvent() {
        this.setEventName("sign_up");
        this.setEventId(13);
    }

    public SignUpEvent setSignUpMethod(String signUpMethod) {
        this.signUpMethod.setValue(signUpMethod);
        return this;
    }

    public SignUpEvent setSignUpStatus(String signUpStatus) {
        this.signUpStatus.setValue(signUpStatus);
        return this;
    }

    /**
     * Each call wraps the boolean in a new BoolFlag, later written as an int by putFlag.
     */
    public SignUpEvent setSignUpSuccess(boolean success) {
        this.signUpSuccess.setValue(new BoolFlag(success));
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
        // A failure in any helper skips the remaining puts, is logged by kind and is rethrown to
        // the caller.
        try {
            // Put values
            putString(json, signUpMethod.getName(), signUpMethod.getValue());
            putString(json, signUpStatus.getName(), signUpStatus.getValue());
            putFlag(json, signUpSuccess.getName(), signUpSuccess.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add SignUp event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add SignUp event data because of validation error");
            throw e;
        }
        return json;
    }
}
