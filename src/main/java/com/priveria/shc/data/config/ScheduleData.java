/*
 * Reads scheduled start times from a buffer and returns them as calendars sorted by time. A
 * four-byte count at the start gives the number of 50-byte entries that follow. Each entry holds
 * year, month, day, hour, minute and second as four-byte ints in its first 24 bytes.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppLog;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TreeMap;

public class ScheduleData extends Packet {
    private static final String TAG = "ar";
    private static final FieldSpec entryCount = FieldSpec.of(0, 4);

    public ScheduleData(byte[] data) {
        setData(data);
    }

    public int getEntryCount() {
        return readInt(entryCount);
    }

    public ArrayList<GregorianCalendar> getSchedule() {
        TreeMap<Long, GregorianCalendar> startRsvTime = new TreeMap<>();
        ArrayList<GregorianCalendar> retval = new ArrayList<>();
        try {
            int eventNumber = getEntryCount();

            for (int i = 0; i < eventNumber; i++) {
                // Entry i starts at 4 + 50i; for i = 2 the year is at 104 and the second at 124.
                int startYear = readInt(FieldSpec.of(4 + 50 * i, 4));
                int startMonth = readInt(FieldSpec.of(8 + 50 * i, 4));
                int startDay = readInt(FieldSpec.of(12 + 50 * i, 4));
                int startHour = readInt(FieldSpec.of(16 + 50 * i, 4));
                int startMin = readInt(FieldSpec.of(20 + 50 * i, 4));
                int startSec = readInt(FieldSpec.of(24 + 50 * i, 4));

                // A zero year, month or day is raised to 1, so the month cannot become -1 after
                // the minus one below.
                if (startYear == 0) {
                    startYear = 1;
                }
                if (startMonth == 0) {
                    startMonth = 1;
                }
                if (startDay == 0) {
                    startDay = 1;
                }

                AppLog.debug2(TAG, (i + "startTime   =" + startYear + "." + startMonth + "." + startDay + "   ,   " + startHour + ":" + startMin + ":" + startSec));
                // Calendar months count from zero, which is why startMonth - 1 is passed.
                GregorianCalendar rsv = new GregorianCalendar(startYear, startMonth - 1, startDay, startHour, startMin, startSec);
                // Keying by epoch millis sorts the entries in ascending time order; two entries at
                // the same instant collapse into the later one.
                startRsvTime.put(rsv.getTimeInMillis(), rsv);
            }

            Set set = startRsvTime.keySet();
            for (Object aSet : set) {
                retval.add(startRsvTime.get(aSet));
            }

            for (GregorianCalendar rsv : retval) {
                // Calendar field numbers used here: 1 is year, 2 the zero-based month, 5 the day
                // of month, 10 the twelve-hour hour, 12 minute and 13 second.
                AppLog.debug2(TAG, "sort startTime   =" + rsv.get(1) + "." + rsv.get(2) + "." + rsv.get(5) + "   ,   " + rsv.get(10) + ":" + rsv.get(12) + ":" + rsv.get(13));
            }
        } catch (Exception e) {
            // Any exception is logged and not rethrown; if it happens inside the first loop, the
            // returned list is still empty.
            AppLog.logException(TAG, e);
        }

        return retval;
    }
}
