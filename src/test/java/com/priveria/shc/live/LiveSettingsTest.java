package com.priveria.shc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.live.refactoring.MotionZoneView;
import com.priveria.standin.CameraDefaults;
import com.priveria.standin.CameraRtspServer;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.XmppStandIn;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Live view settings kept on the camera (pan/tilt presets, tracking, motion zones, privacy) and the pre-live firmware offer. */
@RunWith(RobolectricTestRunner.class)
public class LiveSettingsTest {
    private static final int PRESET = 0x6C, TRACKING = 0x8F, RELMOVE = 0x88, CONTMOVE = 0x89, VA = 0x59, PRIVACY = 0x405;
    private final Start phone = new Start();
    private CameraStandIn hall;

    /** The pan/tilt camera starts each test in its factory state. */
    @Before
    public void launch() throws Exception {
        phone.launch();
        hall = XmppStandIn.get().cameraBySerial("ZNV6410PN007070");
        for (int command : new int[] {PRESET, TRACKING, VA, PRIVACY, RELMOVE, CONTMOVE}) CameraDefaults.put(hall, command, null);
    }

    @After
    public void logout() throws Exception {
        for (int i = 0; i < 3 && phone.top() instanceof MediaLive; i++) phone.command("back");
        phone.command("wait 3");
        LoginManager.getInstance().logout();
        phone.command("wait 2");
    }

    private void login() throws Exception {
        phone.command("type et_id liveuser1");
        phone.command("type et_pwd Live!pass3");
        phone.command("click btn_login");
        phone.command("click xmlMainCheck3GCheckOKBtn");
        phone.command("wait 4");
    }

    /** Opens "Hall PT" (row 1) from the camera list and closes the help guide on its last page. */
    private void openHall() throws Exception {
        phone.command("item cameraListView 1");
        phone.command("type xmlPrivateEditText ptkey12");
        phone.command("click xmlPrivateOKBtn");
        phone.command("wait 6");
        phone.waitFor(() -> phone.top() instanceof MediaLive && !phone.shown("connectingLinearLayout"), 15); // connected
        phone.command("page guideViewPager 9");
        phone.command("click okButton");
    }

    /** The zone box shows once the stored zones are placed (MotionZoneFragment takes drags only from then on). */
    private void waitForZones() throws Exception {
        phone.waitFor(() -> phone.shown("OkButton"), 25);
    }

    private void savePreset(String radio, String field, String name) throws Exception {
        phone.command("click btnPTSave");
        phone.command("click " + radio);
        phone.command("type " + field + " " + name);
        phone.command("click popupPTOKButton");
        phone.command("wait 2");
    }

    private String presetName(int number) {
        byte[] r = CameraDefaults.record(hall, PRESET);
        return new String(Arrays.copyOfRange(r, 69 * (number - 1) + 21, 69 * (number - 1) + 37), StandardCharsets.US_ASCII).trim();
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private boolean tracking() {
        return CameraDefaults.record(hall, TRACKING)[9] == 1;
    }

    @Test
    public void presetsAreSavedTurnedToRemovedAndShownAgain() throws Exception {
        login();
        openHall();
        savePreset("popupPTRadioThird", "popupPTContentThird", "Window");
        savePreset("popupPTRadioFourth", "popupPTContentFourth", "Door");
        assertEquals("Window", presetName(3));
        assertEquals("Door", text("secondPresetView"));
        phone.command("click firstPresetViewGroup");
        assertEquals(3, hall.ptzPosition);
        assertTrue(phone.find("firstPresetViewGroup").isSelected());
        phone.command("click ptHome");
        assertEquals(1, hall.ptzPosition);
        phone.command("press ptUp");
        assertTrue(CameraDefaults.record(hall, CONTMOVE).length > 0); // holding the arrow moves on until release
        phone.command("release ptUp");
        assertEquals(0, hall.ptzPosition); // moved off the preset
        phone.command("click secondPresetDeleteView");
        phone.command("click android:id/button2"); // "Delete"
        assertEquals("", presetName(4));
        assertEquals("", text("secondPresetView"));
        for (int i = 0; i < 3 && phone.top() instanceof MediaLive; i++) phone.command("back");
        phone.command("wait 3");
        assertFalse(phone.top() instanceof MediaLive);
        openHall();
        assertEquals("Window", text("firstPresetView"));
        assertTrue(phone.find("firstPresetViewGroup").isEnabled());
        assertFalse(phone.find("secondPresetViewGroup").isEnabled());
    }

    /** A preset is named before it is saved: with the name field emptied the dialog's OK is off. */
    @Test
    public void presetNeedsANameAndSavingReleasesAutoTracking() throws Exception {
        login();
        openHall();
        phone.command("click btnPTSave");
        phone.command("click popupPTRadioFifth");
        phone.command("type popupPTContentFifth Gate");
        phone.command("type popupPTContentFifth");
        assertFalse(phone.find("popupPTOKButton").isEnabled());
        phone.command("click popupPTCancelButton");
        phone.command("click ptTracking");
        phone.command("wait 2");
        assertTrue(tracking());
        assertTrue(phone.find("ptTracking").isSelected());
        assertEquals(phone.top().getString(R.string.pt_motion_detection_release), ShadowToast.getTextOfLatestToast());
        phone.command("click btnPTSave"); // tracking holds the camera: it is released before the dialog opens
        phone.command("wait 2");
        assertFalse(tracking());
        assertFalse(phone.find("ptTracking").isSelected());
        assertNotNull(phone.find("popupPTRadioGroup"));
    }

    @Test
    public void motionZonesAreSavedAndShownAgain() throws Exception {
        login();
        openHall();
        phone.command("click btnOptionNext");
        phone.command("click btnRoi");
        waitForZones();
        phone.command("drag 40 40 140 120");
        phone.command("drag 200 60 260 160");
        phone.command("click OkButton");
        phone.command("wait 4");
        assertTrue(phone.top().findViewById(R.id.MotionZoneView) == null || !phone.find("MotionZoneView").isShown());
        byte[] saved = CameraDefaults.record(hall, VA);
        phone.command("click btnRoi");
        waitForZones();
        MotionZoneView zones = (MotionZoneView) phone.find("MotionZoneView");
        assertEquals(2, zones.getMotionZoneCount());
        phone.command("drag 300 40 340 80");
        phone.command("drag 400 40 440 80"); // a fourth zone is refused
        assertEquals(phone.top().getString(R.string.roi_max_area), ShadowToast.getTextOfLatestToast());
        assertEquals(3, zones.getMotionZoneCount());
        phone.command("click CancelButton");
        phone.command("wait 3");
        assertTrue(Arrays.equals(saved, CameraDefaults.record(hall, VA)));
    }

    /** While auto-tracking follows a target the camera's motion zones are not changed. */
    @Test
    public void motionZonesAreNotSavedWhileTracking() throws Exception {
        login();
        openHall();
        phone.command("click btnOptionNext");
        phone.command("click btnRoi");
        waitForZones();
        byte[] on = new byte[65];
        on[9] = 1;
        CameraDefaults.put(hall, TRACKING, on); // tracking switched on while the zones are open (the button is disabled while it is on)
        byte[] before = CameraDefaults.record(hall, VA);
        phone.command("drag 40 40 140 120");
        phone.command("click OkButton");
        phone.command("wait 2");
        assertEquals(phone.top().getString(R.string.motionzone_auto_tracking_enabled), text("android:id/message"));
        assertTrue(Arrays.equals(before, CameraDefaults.record(hall, VA)));
    }

    @Test
    public void privacyModeTurnsTheCameraOffAndOn() throws Exception {
        login();
        openHall();
        phone.command("drag 200 200 200 200"); // a tap on the picture hides the bottom bar, so a swipe pans
        phone.command("click manualCameraOff");
        phone.command("wait 2");
        assertEquals(1, CameraDefaults.record(hall, PRIVACY)[676]);
        assertTrue(phone.find("manualCameraOff").isSelected());
        phone.command("drag 300 200 100 200"); // a swipe while the camera is off moves nothing
        assertEquals(0, CameraDefaults.record(hall, RELMOVE).length);
        phone.command("click manualCameraOff");
        phone.command("wait 2");
        assertEquals(0, CameraDefaults.record(hall, PRIVACY)[676]);
        assertFalse(phone.find("manualCameraOff").isSelected());
        phone.command("drag 300 200 100 200"); // the camera is on again: the swipe pans it
        assertTrue(CameraDefaults.record(hall, RELMOVE).length > 0);
    }

    /** The camera was switched off by hand: opening its live view asks to turn it on and plays no video meanwhile. */
    @Test
    public void cameraSwitchedOffByHandIsNotPlayed() throws Exception {
        byte[] off = new byte[677];
        off[676] = 1;
        CameraDefaults.put(hall, PRIVACY, off);
        login();
        int plays = CameraRtspServer.of(hall).plays.get();
        phone.command("item cameraListView 1");
        phone.command("type xmlPrivateEditText ptkey12");
        phone.command("click xmlPrivateOKBtn");
        String ask = phone.top().getString(R.string.alert_privacy_mode_check_camera_off);
        phone.waitFor(() -> ask.equals(phone.message()) || CameraRtspServer.of(hall).plays.get() > plays, 20);
        phone.command("wait 3");
        assertEquals(plays, CameraRtspServer.of(hall).plays.get());
        assertEquals(ask, phone.message());
        phone.command("click android:id/button1"); // Cancel: back to the camera list
        phone.waitFor(() -> !(phone.top() instanceof MediaLive), 10);
    }

    /** "Yard" runs firmware older than the catalogue: after its key is checked the upgrade is offered; later goes live. */
    @Test
    public void olderFirmwareGetsTheUpgradeOfferBeforeLive() throws Exception {
        login();
        phone.command("item cameraListView 2");
        phone.command("type xmlPrivateEditText yard999");
        phone.command("click xmlPrivateOKBtn");
        phone.command("wait 4");
        assertEquals(phone.top().getString(R.string.camera_password_mistake_re_input), ShadowToast.getTextOfLatestToast());
        phone.command("type xmlPrivateEditText yard123");
        phone.command("click xmlPrivateOKBtn");
        phone.command("wait 4");
        assertTrue(text("android:id/message").contains("1.20"));
        phone.command("click android:id/button1"); // later
        phone.command("wait 6");
        phone.waitFor(() -> phone.top() instanceof MediaLive, 10);
        assertTrue(phone.top() instanceof MediaLive);
    }
}
