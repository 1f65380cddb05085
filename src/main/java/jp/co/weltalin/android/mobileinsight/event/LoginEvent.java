/*
 * Builds the login event, id 14. It carries an optional method, a status string and a success flag
 * under the keys method, status and success. buildJson leaves out whatever is still at its unset
 * default and rethrows validation or JSON errors after logging them.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.BoolFlag;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEvent extends BaseEvent {

    private NamedValue<String> loginMethod = new NamedValue<>("method", Constants.EMPTY);
    private NamedValue<String> loginStatus = new NamedValue<>("status", Constants.EMPTY);
    /**
     * A BoolFlag made without an argument stands for unset until setLoginSuccess replaces it.
     */
    private NamedValue<BoolFlag> loginSuccess = new NamedValue<>("success", new BoolFlag());

    public LoginEvent() {
        this.setEventName("login");
        this.setEventId(14);
    }

    public LoginEvent setLoginMethod(String loginMethod) {
        this.loginMethod.setValue(loginMethod);
        return this;
    }

    public LoginEvent setLoginStatus(String loginStatus) {
        this.loginStatus.setValue(loginStatus);
        return this;
    }

    /**
     * Each call wraps the boolean in a new BoolFlag, which putFlag later writes as an int.
     */
    public LoginEvent setLoginSuccess(boolean success) {
        this.loginSuccess.setValue(new BoolFlag(success));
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
        // The helpers run in order, and the first one that throws skips the rest. The error is
        // logged by kind and rethrown rather than returning a partial object.
        try {
            // Put values
            putString(json, loginMethod.getName(), loginMethod.getValue());
            putString(json, loginStatus.getName(), loginStatus.getValue());
            putFlag(json, loginSuccess.getName(), loginSuccess.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add Login event data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add Login event data because of validation error");
            throw e;
        }
        return json;
    }
}
