package com.priveria.shc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.priveria.shc.main.setup.PrivacySetup;
import com.priveria.shc.main.setup.ScheduleSetup;
import com.priveria.shc.main.setup.ScheduleView;
import java.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ScheduleSetup and its grid: the camera-off schedule is switched on, hours are tapped on the grid, both saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSetupTest {

    /** A finger's tap on the grid cell of a day (0 = Sunday) and hour. */
    static void tap(SetupPhone p, int day, int hour) throws Exception {
        ScheduleView v = (ScheduleView) p.phone.find("scheduleView");
        float dp = v.getResources().getDisplayMetrics().density, hours = 26.5f * dp;
        float x = hours + (day + 0.5f) * (v.getWidth() - hours) / 7, y = (hour + 1.5f) * 29 * dp;
        v.getRootView().dispatchWindowFocusChanged(true); // the screen's window has the focus, as on a phone (Robolectric gives none)
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        p.run("wait 1");
    }

    static byte hourOff(int day, int hour) { // the camera's record: one byte per hour from offset 4, Sunday first
        return SetupPhone.record(SetupPhone.NURSERY, 0x405)[4 + day * 24 + hour];
    }

    @Test
    public void scheduleIsSwitchedOnAndItsHoursSavedAndShownAgain() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.NURSERY).open("scheduleLayout");
        assertTrue(p.phone.top() instanceof ScheduleSetup);
        assertFalse(p.checked("cbSchedule"));
        p.run("click btnApply", "wait 1");
        assertEquals("Not changed item", p.toast());
        p.run("click cbSchedule", "click btnApply", "wait 6");
        assertEquals("Change saved", p.toast());
        assertEquals(1, SetupPhone.record(SetupPhone.NURSERY, 0x405)[0]);

        p.run("back", "wait 2").open("scheduleLayout");
        assertTrue(p.checked("cbSchedule"));
        p.run("click layoutScheduleSetup", "wait 4");
        assertTrue(p.phone.top() instanceof PrivacySetup);
        int hour = (LocalDateTime.now().getHour() + 12) % 24; // away from the camera's present hour
        tap(p, 1, hour);
        tap(p, 6, hour);
        assertTrue(((ScheduleView) p.phone.find("scheduleView")).getScheduleData()[hour][1]);
        p.run("click btnApply", "wait 6");
        assertEquals("Change saved", p.toast());
        assertEquals(1, hourOff(1, hour));
        assertEquals(1, hourOff(6, hour));
        assertEquals(0, hourOff(0, hour));

        p.run("back", "wait 2", "back", "wait 2").open("scheduleLayout").run("click layoutScheduleSetup", "wait 4");
        boolean[][] shown = ((ScheduleView) p.phone.find("scheduleView")).getScheduleData();
        assertTrue(shown[hour][1] && shown[hour][6] && !shown[hour][0]);
    }
}
