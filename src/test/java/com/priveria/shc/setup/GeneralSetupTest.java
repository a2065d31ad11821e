/*
 * Opens GeneralSetup for LOFT through SetupPhone and checks that it loads the camera's values,
 * saves changes and shows them again after reopening; that apply refuses when nothing changed or
 * the name is blank; and that the password change, firmware dialog and factory reset act on the
 * camera. Results are read from the camera's own fields, nick and key, and from its records as
 * well as from the screen.
 */
package com.priveria.shc.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.main.setup.GeneralSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GeneralSetup from the setup hub: settings load from the camera, a change is saved, the screen shows it again. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSetupTest {

    @Test
    public void changesAreSavedOnTheCameraAndShownAgain() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("generalLayout");
        assertTrue(p.phone.top() instanceof GeneralSetup);
        assertEquals("Loft", p.text("et_name"));
        assertEquals(5, p.progress("sb_speaker")); // the camera's own level
        assertEquals(2, p.progress("sb_mic")); // camera level 5 shows as bar 2
        assertEquals("v.1.10_170101", p.text("tv_firmware_current_version"));

        // Four changes go into one apply, so a single save must carry them all.
        p.run("type et_name Loft East", "click chk_night_vision", "click chk_display_date", "click chk_status_led");
        p.seek("sb_speaker", 8);
        p.seek("sb_mic", 3);
        p.run("click btn_apply", "wait 8");
        assertEquals("Change saved", p.toast());
        // The new name is on the camera itself, not only on the screen.
        assertEquals("Loft East", SetupPhone.camera(SetupPhone.LOFT).nick);

        p.run("back", "wait 2").open("generalLayout");
        assertEquals("Loft East", p.text("et_name"));
        assertEquals(8, p.progress("sb_speaker"));
        assertEquals(3, p.progress("sb_mic"));
        assertTrue(p.checked("chk_night_vision") && p.checked("chk_display_date") && p.checked("chk_status_led"));
        // WDR was not touched and stays off, so apply changed only what was chosen.
        assertFalse(p.checked("chk_WDR"));
    }

    @Test
    public void applyChecksTheNameAndWhetherAnythingChanged() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("generalLayout");
        p.run("click btn_apply", "wait 2");
        assertEquals("Not changed item", p.toast());
        // The name is set to blank, which apply rejects before sending anything.
        p.run("type et_name  ", "click btn_apply", "wait 2");
        assertEquals("Enter Camera Name", p.toast());
    }

    @Test
    public void passwordChangeFirmwareRowAndReset() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("generalLayout");
        // The key is read before the change so the wrong-key attempt can be checked against it.
        String key = SetupPhone.camera(SetupPhone.LOFT).key;
        p.run("click ll_confirm_firmware");
        assertEquals("1.10_170101", p.text("tv_cur_version"));
        assertEquals("1.10_170101", p.text("tv_latest_version"));
        p.run("click android:id/button1");

        p.run("click ll_change_camera_password", "type et_current_pwd wrong12", "type et_new_pwd1 newkey77",
                "type et_new_pwd2 newkey77", "click btn_ok");
        assertEquals("Camera Present Password not same", p.toast());
        assertEquals(key, SetupPhone.camera(SetupPhone.LOFT).key);
        // The new-key fields are still filled, so typing the right current key and OK again
        // completes the change.
        p.run("type et_current_pwd " + key, "click btn_ok", "wait 4");
        assertEquals("newkey77", SetupPhone.camera(SetupPhone.LOFT).key);

        p.run("back", "wait 2").open("generalLayout"); // the hub now holds the new key
        assertTrue(p.phone.top() instanceof GeneralSetup);
        // button2 confirms the reset; afterwards the app is back on MainTab.
        p.run("click softwareCameraResetLayout", "click android:id/button2", "wait 4");
        assertArrayEquals(new byte[] {0}, SetupPhone.record(SetupPhone.LOFT, 0x14)); // CMD_FACTORY_DEFAULT sent, flag on (0)
        assertTrue(p.phone.top() instanceof com.priveria.shc.main.tab.MainTab);
    }
}
