/*
 * Models the "custom2" event (id 21) as four free-form string fields, key1 to key4, each starting
 * at Constants.DEFAULT_VALUE. Chained setters replace the values, and buildJson writes all four
 * under their own names through putString, logging and rethrowing any failure.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.MobileInsightException;
import jp.co.weltalin.android.mobileinsight.util.Constants;
import jp.co.weltalin.android.mobileinsight.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEvent2 extends BaseEvent {

    /**
     * Each key keeps its default until its setter runs, so buildJson always has four values to
     * write.
     */
    private NamedValue<String> key1 = new NamedValue<>("key1", Constants.DEFAULT_VALUE);
    private NamedValue<String> key2 = new NamedValue<>("key2", Constants.DEFAULT_VALUE);
    private NamedValue<String> key3 = new NamedValue<>("key3", Constants.DEFAULT_VALUE);
    private NamedValue<String> key4 = new NamedValue<>("key4", Constants.DEFAULT_VALUE);

    public CustomEvent2() {
        setEventName("custom2");
        setEventId(21);
    }

    /**
     * Any value
     */
    public CustomEvent2 setKey1(String value) {
        this.key1.setValue(value);
        return this;
    }

    /**
     * Any value
     */
    public CustomEvent2 setKey2(String value) {
        this.key2.setValue(value);
        return this;
    }

    /**
     * Any value
     */
    public CustomEvent2 setKey3(String value) {
        this.key3.setValue(value);
        return this;
    }

    /**
     * Any value
     */
    public CustomEvent2 setKey4(String value) {
        this.key4.setValue(value);
        return this;
    }

    @Override
    JSONObject buildJson() throws JSONException, MobileInsightException {
        JSONObject json = new JSONObject();
        try {
            // All four keys are written on every build, whether or not they were set.
            putString(json, this.key1.getName(), this.key1.getValue());
            putString(json, this.key2.getName(), this.key2.getValue());
            putString(json, this.key3.getName(), this.key3.getValue());
            putString(json, this.key4.getName(), this.key4.getValue());
        } catch (JSONException e) {
            Logger.error("Failed to add custom event2 data because of parse error");
            throw e;
        } catch (MobileInsightException e) {
            Logger.error("Failed to add custom event2 data because or validation error");
            throw e;
        }
        return json;
    }

    @Override
    boolean isValid() {
        // Always true: no key is required.
        return true;
    }
}
