package com.priveria.shc.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.main.setup.SdCardSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SdCardSetup: recording on the card with overwrite is saved, the card's space shows, the setting shows again; the card is formatted. */
@RunWith(RobolectricTestRunner.class)
public class SdCardSetupTest {

    @Test
    public void recordingIsSavedAndShownAgain() throws Exception {
        SetupPhone p = new SetupPhone().hub(SetupPhone.LOFT).open("sdcardLayout");
        assertTrue(p.phone.top() instanceof SdCardSetup);
        p.run("click sdcardUseCheckBox", "click applyButton", "wait 16");
        assertEquals(1, SetupPhone.record(SetupPhone.LOFT, 0x2E)[0]); // recording on the card

        p.run("back", "wait 2").open("sdcardLayout");
        assertTrue(p.checked("sdcardUseCheckBox"));
        assertEquals("29.72", p.text("totalMemoryTextView")); // 30436 MB in GB
        p.run("click overWriteCheckBox", "click applyButton", "wait 8");
        assertEquals(1, SetupPhone.record(SetupPhone.LOFT, 0x2E)[2]); // overwrite
        p.run("back", "wait 2").open("sdcardLayout");
        assertTrue(p.checked("sdcardUseCheckBox") && p.checked("overWriteCheckBox"));
    }

    @Test
    public void cardIsFormattedAfterItsConfirm() throws Exception {
        SetupPhone p = new SetupPhone();
        com.priveria.standin.CameraDefaults.put(SetupPhone.camera(SetupPhone.LOFT), 0x2E, new byte[] {1, 0, 0}); // recording on the card
        p.hub(SetupPhone.LOFT).open("sdcardLayout");
        assertEquals("19.64", p.text("freeMemoryTextView")); // 20110 MB free
        p.run("click sdcardFormatButton", "click android:id/button1", "wait 2"); // Cancel
        assertEquals(20110, java.nio.ByteBuffer.wrap(SetupPhone.record(SetupPhone.LOFT, 0x2D)).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(14)); // not formatted
        p.run("click sdcardFormatButton", "click android:id/button2", "wait 8"); // OK
        assertEquals("Complete format", p.toast());
        assertEquals("29.72", p.text("freeMemoryTextView")); // the whole card free

        p.run("back", "wait 2").open("sdcardLayout");
        assertEquals("29.72", p.text("freeMemoryTextView"));
        com.priveria.standin.CameraDefaults.put(SetupPhone.camera(SetupPhone.LOFT), 0x2E, new byte[3]); // as the other test finds it
    }
}
