/*
 * Fills a SystemEvent of type "system" for a lifecycle event, reading the first-event flag and
 * session times from deferredlink.EventUtils through the context.
 */
package jp.co.weltalin.android.mobileinsight.system;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.deferredlink.EventUtils;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public final class LifecycleSystemEvent extends SystemEvent {

    public LifecycleSystemEvent(Context context, long id, long time, String eventName)
    {
        super(context);

        this.id = id;
        this.time = time;
        this.type = "system";
        this.event = eventName;

        // Assigns and tests in one step: when the stored first-event flag is true, it is recorded
        // on this event and then cleared through setFirstEvent.
        if(this.firstEvent = EventUtils.isFirstEvent(context)){
            Logger.info("This event is First Event.");
            EventUtils.setFirstEvent(context, false);
        }
        // eventName must be non-null here. startTime is filled only for "session_end" and
        // previousSessionEnd only for "session_start"; both are zero otherwise.
        if(this.event.equals("session_end")){
            this.startTime = EventUtils.getSessionEndTime(context);
        }else{
            this.startTime = 0;
        }
        if(this.event.equals("session_start")){
            this.previousSessionEnd = EventUtils.getSessionStartTime(context);
        }else{
            this.previousSessionEnd = 0;
        }
    }

}
