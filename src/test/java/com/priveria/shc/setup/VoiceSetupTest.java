/*
 * Records a voice clip into row 1 of the LOFT camera's voice list, reached through GeneralSetup.
 * It then reopens the list to check that the clip's name and length were kept, and deletes the
 * clip. Both helpers reach into the ListView's child views by position, so the row at that
 * position must be laid out. row clicks a button inside a row and waits; name reads the row's
 * content text.
 */
package com.priveria.shc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.main.live.VoiceManager;
import com.priveria.shc.main.setup.GeneralSetupVoice;
import com.priveria.shc.main.setup.GeneralSetupVoiceRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voice clips from GeneralSetup: a clip is recorded from the microphone, previewed, named, kept, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSetupTest {

    /**
     * getChildAt counts the rows on screen, so position is an index among shown rows, not an
     * adapter position.
     */
    private static void row(SetupPhone p, int position, int button) throws Exception {
        ((ListView) p.phone.find("voiceListView")).getChildAt(position).findViewById(button).performClick();
        p.run("wait 2");
    }

    private static String name(SetupPhone p, int position) {
        return ((TextView) ((ListView) p.phone.find("voiceListView")).getChildAt(position).findViewById(R.id.contentTextView)).getText().toString();
    }

    @Test
    public void clipsAreRecordedNamedKeptAndDeleted() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("generalLayout").run("click voiceRecordLinearLayout", "wait 2");
        assertTrue(p.phone.top() instanceof GeneralSetupVoice);
        assertEquals("No voice", name(p, 0));
        row(p, 1, R.id.editImageButton);
        assertTrue(p.phone.top() instanceof GeneralSetupVoiceRecord);
        // The first press starts recording and the second, after a 3 s wait, stops it, so the clip
        // lasts about 3 seconds.
        p.run("click stopAndRecordImageButton", "wait 3", "click stopAndRecordImageButton", "wait 1");
        int seconds = Integer.parseInt(p.text("currentTimeTextView"));
        assertTrue(seconds >= 2 && seconds <= 4); // the microphone's time, not the 30 s limit
        p.run("click playImageButton", "wait 2");
        assertEquals("Preview", p.text("recordTextView"));
        p.run("type voiceNameEditText   ");
        assertFalse(p.phone.find("btn_apply").isEnabled()); // a name of spaces only is no name
        p.run("type voiceNameEditText Doorbell", "click btn_apply", "wait 2");
        assertEquals("Doorbell", name(p, 1));
        // getDuration of slot 1 reads the kept clip; at least 2 s matches the recorded length.
        assertTrue(VoiceManager.getInstance(p.phone.top()).getDuration(1) >= 2);

        p.run("back", "wait 2", "click voiceRecordLinearLayout", "wait 2"); // opened again from GeneralSetup
        assertEquals("Doorbell", name(p, 1));
        row(p, 1, R.id.editImageButton);
        assertEquals("Doorbell", p.text("voiceNameEditText"));
        // The reopened recorder shows the same whole seconds as the first recording, so the length
        // was stored with the clip.
        assertEquals(String.valueOf(seconds), p.text("currentTimeTextView"));
        p.run("back", "wait 1");
        row(p, 1, R.id.deleteImageButton);
        p.run("click android:id/button2", "wait 1"); // OK
        assertEquals("No voice", name(p, 1));
        // Once deleted, slot 1 reports a duration of exactly zero, with no tolerance.
        assertEquals(0f, VoiceManager.getInstance(p.phone.top()).getDuration(1), 0f);
    }
}
