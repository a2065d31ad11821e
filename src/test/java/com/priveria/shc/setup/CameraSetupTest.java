/*
 * Opens the setup hub through SetupPhone and checks which rows each model shows, and that a camera
 * whose privacy record marks it switched off by hand is turned on before the chosen row's screen
 * opens.
 */
package com.priveria.shc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.priveria.shc.R;
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.main.setup.GeneralSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The setup hub: its rows by model, and the privacy pre-check of the V6410PN before a row opens. */
@RunWith(RobolectricTestRunner.class)
public class CameraSetupTest {

    /**
     * Anything other than VISIBLE, GONE or INVISIBLE, counts as not shown here.
     */
    private static boolean shown(SetupPhone p, String id) {
        return p.phone.find(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowsFollowTheModel() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT);
        assertTrue(p.phone.top() instanceof CameraSetup);
        assertEquals(SetupPhone.camera(SetupPhone.LOFT).nick, p.text("tv_model"));
        assertTrue(shown(p, "generalLayout") && shown(p, "timeLayout") && shown(p, "networkLayout") && shown(p, "eventLayout"));
        assertTrue(shown(p, "sdcardLayout"));
        assertEquals(View.GONE, p.phone.find("scheduleLayout").getVisibility());

        // run returns the same SetupPhone, so leaving the hub and opening it for another camera
        // chain in one line.
        p.run("back", "wait 2").hub(SetupPhone.NURSERY);
        assertTrue(shown(p, "sdcardLayout") && shown(p, "scheduleLayout"));
    }

    @Test
    public void manualCameraOffIsTurnedOnBeforeARowOpens() throws Exception {
        SetupPhone p = new SetupPhone();
        byte[] privacy = new byte[677];
        privacy[676] = 1; // camera switched off by hand
        // The record is put before the hub opens, so the hub meets the camera already off.
        com.priveria.standin.CameraDefaults.put(SetupPhone.camera(SetupPhone.NURSERY), 0x405, privacy);
        p.hub(SetupPhone.NURSERY).open("generalLayout");
        assertTrue(p.phone.top() instanceof CameraSetup);
        assertEquals(p.phone.top().getString(R.string.alert_privacy_mode_check_manual_camera_off_in_setting),
                ((android.widget.TextView) p.phone.dialog().findViewById(android.R.id.message)).getText().toString());
        p.run("click android:id/button2", "wait 8"); // OK
        // Byte 676 back at 0 and GeneralSetup on top show the camera was turned on first and the
        // row then opened.
        assertEquals(0, SetupPhone.record(SetupPhone.NURSERY, 0x405)[676]);
        assertTrue(p.phone.top() instanceof GeneralSetup);
    }
}
