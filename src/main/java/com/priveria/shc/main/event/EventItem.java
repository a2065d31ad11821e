/*
 * Holds one event-list row: an optional info object, an optional timeline entry and an event type;
 * a row without info reports false from hasInfo.
 */
package com.priveria.shc.main.event;

import com.priveria.shc.main.playback.TimeLineEntry;

public class EventItem {

    private EventItem2 info = null;
    private TimeLineEntry timeLine = null;
    private EventType type;


    public EventItem2 getInfo() {
        return info;
    }

    public void setInfo(EventItem2 info) {
        this.info = info;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public TimeLineEntry getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(TimeLineEntry timeLine) {
        this.timeLine = timeLine;
    }

    /**
     * True only once setInfo has stored a non-null value; new instances start with null info.
     */
    public boolean hasInfo() {
        boolean result = this.info != null;
        return result;
    }

    public enum EventType {
        EVENT_AD, EVENT_MD
    }
}
