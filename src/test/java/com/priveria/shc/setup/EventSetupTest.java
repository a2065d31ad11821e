package com.priveria.shc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.main.setup.EventSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EventSetup: push alarm, motion and audio detection with their sensitivities are saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class EventSetupTest {

    @Test
    public void alarmsAreSavedAndShownAgain() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("eventLayout");
        assertTrue(p.phone.top() instanceof EventSetup);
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
}
