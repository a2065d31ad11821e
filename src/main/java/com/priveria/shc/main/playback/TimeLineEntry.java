/*
 * Holds one recorded span for the timeline: start and end calendars, a resolution value and a
 * dbIndex. SearchTimeLineView reads only the time-of-day parts of the two calendars to place
 * wedges and snap to them. Getters return and setters store the calendar objects themselves, so
 * changing a returned calendar changes the entry.
 */
package com.priveria.shc.main.playback;

import com.priveria.shc.data.BaseCounterData;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class TimeLineEntry implements Serializable {

    private GregorianCalendar startTime;
    private GregorianCalendar endTime;
    private BaseCounterData resolution;
    private int dbIndex;

    /**
     * Both times default to the moment of construction, so a new entry covers no span until they
     * are set.
     */
    public TimeLineEntry() {
        startTime = new GregorianCalendar();
        endTime = new GregorianCalendar();
        resolution = new BaseCounterData();
    }

    public GregorianCalendar getStartTime() {
        return startTime;
    }

    public GregorianCalendar getEndTime() {
        return endTime;
    }

    public void setStartTime(GregorianCalendar startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(GregorianCalendar endTime) {
        this.endTime = endTime;
    }

    public void setDbIndex(int dbIndex) {
        this.dbIndex = dbIndex;
    }

    public int getDbIndex() {
        return dbIndex;
    }

    public void setResolution(BaseCounterData resolution) {
        this.resolution = resolution;
    }

    public BaseCounterData getResolution() {
        return resolution;
    }

    @Override
    public String toString() {
        // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE and SECOND. MONTH is zero-based, so January prints as 0, and no field is
        // zero-padded.
        String start = startTime.get(1) + "." + startTime.get(2) + "." + startTime.get(5)
                + "  " + startTime.get(11) + ":" + startTime.get(12) + ":" + startTime.get(13) + "    " + "!!" + "    ";

        String end = endTime.get(1) + "." + endTime.get(2) + "." + endTime.get(5)
                + "  " + endTime.get(11) + ":" + endTime.get(12) + ":" + endTime.get(13);

        return "startTime = " + start  + ", endTime = " + end
                + ", resolution = " + resolution + ", dbIndex = " + dbIndex;
    }

}
