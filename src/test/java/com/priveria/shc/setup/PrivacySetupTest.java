package com.priveria.shc.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.NumberPicker;
import com.priveria.shc.main.setup.PrivacyAddPopup;
import com.priveria.shc.main.setup.PrivacySetup;
import com.priveria.shc.main.setup.ScheduleView;
import java.time.LocalDateTime;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PrivacySetup with its add-popup: day/hour ranges are added, changed and cleared, saved on the camera and shown again. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySetupTest {

    /** The add-popup: days, hours from/to, camera off (privacy) or on (record); returns the toast if it stays open. */
    private static void add(SetupPhone p, boolean privacy, int from, int to, String... days) throws Exception {
        p.run("click llSelectButton", "click underButton", "wait 2");
        assertTrue(p.phone.top() instanceof PrivacyAddPopup);
        for (String d : days) p.run("click " + d);
        p.run(privacy ? "click rbPopupPrivacy" : "click rbPopupRecord");
        ((NumberPicker) p.phone.find("startNumberPicker")).setValue(from);
        ((NumberPicker) p.phone.find("endNumberPicker")).setValue(to);
        p.run("click popupOKButton", "wait 2");
    }

    /** The grid as shown (it lays out its cells when its window gets the focus). */
    private static boolean[][] grid(SetupPhone p) {
        return ((ScheduleView) p.phone.find("scheduleView")).getScheduleData();
    }

    @Test
    public void rangesAreAddedChangedClearedAndShownAgain() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.NURSERY).open("scheduleLayout");
        p.run("click cbSchedule", "click layoutScheduleSetup", "wait 4");
        assertTrue(p.phone.top() instanceof PrivacySetup);
        int s = LocalDateTime.now().getHour() < 12 ? 14 : 2; // hours away from the camera's present one

        add(p, true, s + 3, s, "tueButton", "thuButton");
        assertEquals("Schedule setting invalid time", p.toast()); // ends before it starts: the popup stays
        assertTrue(p.phone.top() instanceof PrivacyAddPopup);
        ((NumberPicker) p.phone.find("startNumberPicker")).setValue(s);
        ((NumberPicker) p.phone.find("endNumberPicker")).setValue(s + 3);
        p.run("click popupOKButton", "wait 2", "click btnApply", "wait 6");
        assertEquals("Change saved", p.toast());
        for (int h = s; h <= s + 3; h++) assertTrue(ScheduleSetupTest.hourOff(2, h) == 1 && ScheduleSetupTest.hourOff(4, h) == 1);
        assertEquals(0, ScheduleSetupTest.hourOff(3, s));

        add(p, false, s + 1, s + 1, "tueButton"); // the camera stays on at one of those hours
        p.run("click btnApply", "wait 6");
        assertEquals(0, ScheduleSetupTest.hourOff(2, s + 1));
        assertEquals(1, ScheduleSetupTest.hourOff(2, s));

        // opened again from ScheduleSetup, read from the camera (its box unticked: the privacy saves kept the camera's own flag)
        p.run("back", "wait 2", "click cbSchedule", "click layoutScheduleSetup", "wait 4");
        assertTrue(grid(p)[s][2] && !grid(p)[s + 1][2] && grid(p)[s + 1][4]);
        p.run("click llSelectButton", "click topButton", "click btnApply", "wait 6"); // all cleared
        assertEquals("Change saved", p.toast());
        assertArrayEquals(new byte[168], Arrays.copyOfRange(SetupPhone.record(SetupPhone.NURSERY, 0x405), 4, 172));
        p.run("back", "wait 2", "click cbSchedule", "click layoutScheduleSetup", "wait 4");
        assertTrue(!grid(p)[s][2] && !grid(p)[s][4]);
    }
}
