/*
 * Opens EventSetup for a camera through SetupPhone, changes its check boxes, seek bars and
 * recipient list, applies, and then checks both the camera's records by command number and the
 * screen after leaving and reopening it. Each test keeps the same order: change, apply with a
 * wait, the "Change saved" toast, the records, then back and reopen so the screen must load the
 * values from the camera again.
 */
package com.priveria.shc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.main.setup.EventSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EventSetup: push alarm, motion and audio detection with their sensitivities, e-mail alarms and their recipients are saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class EventSetupTest {

    @Test
    public void alarmsAreSavedAndShownAgain() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("eventLayout");
        assertTrue(p.phone.top() instanceof EventSetup);
        // The clicks toggle, so the later check that all three are on relies on each starting off
        // for this camera.
        p.run("click chk_push_alarm", "click chk_motion_detection", "click chk_audio_detection");
        p.seek("seekbarMotionSensitivity", 3);
        p.seek("seekbarAudioSensitivity", 2);
        p.run("click btn_apply", "wait 8");
        assertEquals("Change saved", p.toast());

        p.run("back", "wait 2").open("eventLayout");
        assertTrue(p.checked("chk_push_alarm") && p.checked("chk_motion_detection") && p.checked("chk_audio_detection"));
        assertEquals(3, p.progress("seekbarMotionSensitivity"));
        assertEquals(2, p.progress("seekbarAudioSensitivity"));
    }

    /**
     * ISO-8859-1 turns each byte into one character, so contains finds an ASCII address whatever
     * bytes lie around it.
     */
    private static String text(int command) {
        return new String(SetupPhone.record(SetupPhone.LOFT, command), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Test
    public void mailAlarmsAndRecipientsAreSavedAndShownAgain() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("eventLayout");
        p.run("click alarmRecipientsLayout"); // no Google account yet: the mail rows are disabled
        // No dialog opened, which shows the recipients row did nothing without an account.
        assertEquals(null, p.phone.dialog());
        // A Google account is set first so the mail rows take clicks.
        p.run("click googleAccountSettingLayout", "wait 2", "type xmlYoutubeIdEditText loft.owner@gmail.com", "type xmlYoutubePWEditText Loft!mail1", "click btn_ok");
        p.run("click alarmRecipientsLayout", "wait 2", "type etAlarmRecipientEmail anna.mail.test", "click addButton");
        assertEquals("Invalid Email", p.toast()); // no @: not added
        for (String a : new String[] {"anna@mail.test", "ben@mail.test", "cara@mail.test"}) p.run("type etAlarmRecipientEmail " + a, "click addButton");
        // The three valid addresses are all in the list and the one without @ is not.
        assertEquals(3, ((android.widget.ListView) p.phone.find("emailListView")).getCount());
        p.run("click emailOkButton", "click alarmExportCheckBox", "click btn_apply", "wait 8");
        assertEquals("Change saved", p.toast());
        assertTrue(text(0x3F0).contains("anna@mail.test") && text(0x3F0).contains("smtp.gmail.com")); // first one and the mail server
        assertTrue(text(0x3F7).contains("ben@mail.test") && text(0x3F7).contains("cara@mail.test")); // the others

        p.run("back", "wait 2").open("eventLayout");
        assertTrue(p.checked("alarmExportCheckBox"));
        p.run("click alarmRecipientsLayout", "wait 2");
        android.widget.ListView shown = (android.widget.ListView) p.phone.find("emailListView");
        assertEquals(3, shown.getCount());
        // The last one added, cara, comes first, and anna, added first, comes last.
        assertEquals("cara@mail.test", shown.getItemAtPosition(0)); // newest first
        assertEquals("anna@mail.test", shown.getItemAtPosition(2));
        // With newest first the second row is ben, so his delete button is pressed.
        shown.getChildAt(1).findViewById(com.priveria.shc.R.id.deleteEmailButton).performClick(); // ben
        p.run("click emailOkButton", "click btn_apply", "wait 8");
        // After apply ben is gone from record 0x3F7 while cara stays.
        assertTrue(!text(0x3F7).contains("ben@mail.test") && text(0x3F7).contains("cara@mail.test"));
    }

    @Test
    public void uploadsToGoogleAreSavedAndShownAgain() throws Exception {
        String studio = "ZN1011N010101"; // SNH-1011N with Google Photos and Drive firmware
        SetupPhone p = new SetupPhone().hub(studio).open("eventLayout");
        assertTrue(p.phone.top() instanceof EventSetup);
        assertTrue(p.phone.find("checkPicasaLayout").isShown() && p.phone.find("checkGoogleDriveLayout").isShown());
        p.run("click chk_picasa_event", "click chk_google_drive_event", "click btn_apply", "wait 8");
        assertEquals("Change saved", p.toast());
        // The first byte of each record is 1 once its box was checked and applied.
        assertEquals(1, SetupPhone.record(studio, 0x9D)[0]); // Picasa upload on
        assertEquals(1, SetupPhone.record(studio, 0xA5)[0]); // Drive upload on

        p.run("back", "wait 2").open("eventLayout");
        assertTrue(p.checked("chk_picasa_event") && p.checked("chk_google_drive_event"));
    }
}
