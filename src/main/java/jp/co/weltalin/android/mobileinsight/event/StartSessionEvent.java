/*
 * Builds the start_session event, id 1. It carries no fields, so buildJson returns a new empty
 * object each time and throws nothing.
 */
package jp.co.weltalin.android.mobileinsight.event;

import org.json.JSONObject;

public class StartSessionEvent extends BaseEvent {

    public StartSessionEvent() {
        this.setEventName("start_session");
        this.setEventId(1);
    }

    @Override
    boolean isValid() {
        return true;
    }

    @Override
    /*package-scope*/ JSONObject buildJson() {
        return new JSONObject();
    }
}
