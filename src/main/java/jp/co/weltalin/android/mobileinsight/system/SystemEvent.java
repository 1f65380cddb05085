/*
 * Base holder for the fields that SystemEventMapper writes out. The constructor sets every field
 * to zero, false or empty. The fields are protected and have no setters, so subclasses overwrite
 * them in their own constructors.
 */
package jp.co.weltalin.android.mobileinsight.system;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SystemEvent {

    protected long id;
    protected long time;
    protected String type;
    protected String event;
    protected List<Integer> previousEvents;
    protected boolean firstEvent;
    protected long startTime;
    protected long previousSessionEnd;
    /**
     * defaultEventId and defaultEventParams are written out by SystemEventMapper only when type is
     * "default".
     */
    protected int defaultEventId;
    protected Map<String, Object> defaultEventParams;
    protected final Context context;

    protected SystemEvent(Context context) {
        this.id = 0;
        this.time = 0;
        this.type ="";
        this.event = "";
        this.previousEvents = new ArrayList<Integer>();
        this.firstEvent = false;
        this.startTime = 0;
        this.previousSessionEnd = 0;
        this.defaultEventId =0;
        this.defaultEventParams = new HashMap<String, Object>();
        this.context = context;
    }
    public long getId()
    {
        return id;
    }

    public long getTime()
    {
        return time;
    }
    public String getType() { return type;}
    public String getEvent() { return event;}

    /**
     * Returns the live list, not a copy, so changes a caller makes show up on this event;
     * getDefaultEventParams does the same with its map.
     */
    public List<Integer> getPreviousEvents() { return previousEvents; }
    public boolean isFirstEvent() { return firstEvent;}

    public long getStartTime() { return startTime; }
    public long getPreviousSessionEnd() { return previousSessionEnd; }
    public int getDefaultEventId() { return defaultEventId; }
    public Map<String, Object> getDefaultEventParams() { return defaultEventParams; }
}
