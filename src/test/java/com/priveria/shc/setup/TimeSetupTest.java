/*
 * Drives the time screen of the LOFT camera's setup hub through SetupPhone. It checks the camera's
 * clock text and the disabled DST box, then picks zone position 20 with DST and applies. It then
 * reads the camera's 0x12 record and reopens the screen to see both settings kept.
 */
package com.priveria.shc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import com.priveria.shc.main.setup.TimeSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TimeSetup: the camera's zone and DST load, a new zone with DST is saved on the camera and shown again. */
@RunWith(RobolectricTestRunner.class)
public class TimeSetupTest {

    @Test
    public void zoneAndDstAreSavedAndShownAgain() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("timeLayout");
        assertTrue(p.phone.top() instanceof TimeSetup);
        assertTrue(p.text("Time_Setup_layout_01_Body_Text").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")); // the camera's clock
        assertFalse(p.phone.find("Time_Setup_layout_03_CheckBox").isEnabled()); // zone 0 has no DST

        ((Spinner) p.phone.find("Time_Setup_layout_02_Spinner")).setSelection(20);
        // The DST box is clicked only after the new zone is chosen and a tick has passed, because
        // zone 0 leaves it disabled.
        p.run("wait 1", "click Time_Setup_layout_03_CheckBox", "click Time_Setup_layout_04_Button", "wait 6");
        assertEquals("Change saved", p.toast());
        byte[] time = SetupPhone.record(SetupPhone.LOFT, 0x12);
        // In the 0x12 record, byte 118 holds the zone index and byte 1 the DST flag, matching
        // spinner position 20 and the ticked box.
        assertEquals(20, time[118]);
        assertEquals(1, time[1]);

        p.run("back", "wait 2").open("timeLayout");
        // After back and a fresh open, the screen must show position 20 and a ticked box again.
        assertEquals(20, ((Spinner) p.phone.find("Time_Setup_layout_02_Spinner")).getSelectedItemPosition());
        assertTrue(p.checked("Time_Setup_layout_03_CheckBox"));
    }
}
