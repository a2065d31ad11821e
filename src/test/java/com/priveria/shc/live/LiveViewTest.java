/*
 * Drives the app under Robolectric through Start's text commands to log in, open a camera's live
 * view from the list and check what reaches the CameraStandIn objects kept by XmppStandIn and
 * their CameraRtspServer: the last RTSP request per method, the control values per control name
 * and the decoded snapshot. Every test starts from launch, which mounts external storage before
 * the app starts, and ends with logout, which leaves MediaLive and logs out. openLive is the
 * shared path of login, row tap and key; openFrontDoor adds waiting until playing holds and
 * closing the help guide.
 */
package com.priveria.shc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.live.refactoring.RecordManager;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.standin.CameraRtspServer;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.XmppStandIn;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live view from the camera list, against the stand-in cameras: connect, the bottom-bar jobs, tear-down. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private final Start phone = new Start();

    @Before
    public void launch() throws Exception {
        // Storage is reported mounted before launch, so the snapshot and recording tests find a
        // place to write; snapshotSavesAPicture lists the files under this directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        Environment.getExternalStorageDirectory().mkdirs();
        phone.launch();
    }

    /** The app's singletons outlive a test: leave the live view (its stream ends) and log out, as the next test logs in again. */
    @After
    public void logout() throws Exception {
        // Each back closes whatever is open first, such as a panel or dialog, then the screen; the
        // loop stops once MediaLive is no longer on top, so a test that already left it sends no
        // back.
        for (int i = 0; i < 3 && phone.top() instanceof MediaLive; i++) phone.command("back");
        phone.command("wait 3"); // the call manager reports the stream's end
        // Logging out only after the wait lets the stream's end be handled while the session is
        // still there.
        LoginManager.getInstance().logout();
        phone.command("wait 2");
    }

    /** Logs in, taps the camera's row, types its key: the live view opens and (given time) plays. */
    private CameraStandIn openLive(String user, String password, int row, String serial, String key) throws Exception {
        phone.command("type et_id " + user);
        phone.command("type et_pwd " + password);
        phone.command("click btn_login");
        // The dialog shown after login is confirmed before waiting for the camera list to fill.
        phone.command("click xmlMainCheck3GCheckOKBtn");
        phone.command("wait 4");
        phone.command("item cameraListView " + row);
        phone.command("type xmlPrivateEditText " + key);
        phone.command("click xmlPrivateOKBtn");
        phone.command("wait 6");
        // The camera is looked up by serial after the steps and nothing here checks that the live
        // view opened, so wrongKeyKeepsTheKeyDialog can call this with a bad key.
        return XmppStandIn.get().cameraBySerial(serial);
    }

    /**
     * Uses the first row of demouser1's list and waits up to 15 for playing; the guide's OK is
     * clicked only after that, as the guide appears on connect.
     */
    private CameraStandIn openFrontDoor() throws Exception {
        CameraStandIn c = openLive("demouser1", "Demo!pass2", 0, "ZNS6410BN001010", "key1234");
        phone.waitFor(() -> playing(c), 15);
        phone.command("click okButton"); // the help guide shown on the first connect
        return c;
    }

    /**
     * All three must hold: MediaLive on top, the connecting overlay hidden and a snapshot stored
     * under the camera's jid, a slash and its model, the same key assertPlaying reads.
     */
    private boolean playing(CameraStandIn c) {
        return phone.top() instanceof MediaLive && !phone.shown("connectingLinearLayout") && NBMediaManager.getInstance().getSnapShot(c.jid() + "/" + c.model) != null;
    }

    /**
     * Checks only that a frame was decoded, not which screen is on top.
     */
    private static void assertPlaying(CameraStandIn c) {
        assertNotNull("a decoded frame", NBMediaManager.getInstance().getSnapShot(c.jid() + "/" + c.model));
    }

    @Test
    public void liveViewConnectsThroughTheCallManagerAndTearsDown() throws Exception {
        CameraStandIn c = openFrontDoor();
        assertTrue(phone.top() instanceof MediaLive);
        assertFalse(phone.find("connectingLinearLayout").isShown());
        assertPlaying(c);
        // The default stream asks for profile3; videoQualityReopensTheStreamAtTheChosenProfile
        // expects profile5 once high quality is chosen.
        assertTrue(CameraRtspServer.of(c).lastRequest.get("PLAY").contains("/profile3/media.smp"));
        for (int i = 0; i < 3 && phone.top() instanceof MediaLive; i++) phone.command("back"); // closes what is open, then the screen
        phone.command("wait 2");
        assertFalse(phone.top() instanceof MediaLive);
        // The first space-separated word of the stored request line is its method, so this shows a
        // TEARDOWN was sent after the screen closed.
        assertEquals("TEARDOWN", CameraRtspServer.of(c).lastRequest.get("TEARDOWN").split(" ")[0]);
    }

    @Test
    public void olderCameraConnectsOverPortMapStunAndRtsp() throws Exception {
        CameraStandIn c = openLive("liveuser1", "Live!pass3", 0, "ZN1010N008080", "attic12");
        // Waits for the PLAY request rather than for playing, since the PLAY only comes after the
        // port map and STUN steps.
        phone.waitFor(() -> CameraRtspServer.of(c).lastRequest.get("PLAY") != null, 20); // port map, STUN, then RTSP
        assertTrue(phone.top() instanceof MediaLive);
        // ctrl maps a control name to its parameters; a portmap value of "get" shows the app asked
        // the camera for its mapping.
        assertEquals("get", c.ctrl.get("portmap").get("portmap"));
        assertTrue(CameraRtspServer.of(c).lastRequest.get("SETUP").contains("/profile3/media.smp/trackID="));
        assertPlaying(c);
    }

    /** Versions compare by number: firmware 2.00 is older than the SNH-1010N's TURN version 100.0, so no TURN here either. */
    @Test
    public void olderCameraOnALaterFirmwareStillUsesPortMap() throws Exception {
        XmppStandIn.get().register("liveuser9", "Live!pass9", "Live User", "live9@mail.example").roster
                .add(XmppStandIn.get().addCamera(new CameraStandIn("ZN1010N019019", "SNH-1010N", "2.00_160101", "Shed", "shed123")));
        CameraStandIn c = openLive("liveuser9", "Live!pass9", 0, "ZN1010N019019", "shed123");
        phone.waitFor(() -> CameraRtspServer.of(c).lastRequest.get("PLAY") != null, 20);
        // Checked before the lookup below so a missing request fails with this message instead of
        // a NullPointerException.
        assertNotNull("a port map request", c.ctrl.get("portmap"));
        assertEquals("get", c.ctrl.get("portmap").get("portmap"));
    }

    @Test
    public void wrongKeyKeepsTheKeyDialog() throws Exception {
        // With a wrong key openLive's fixed waits pass without the live view opening, and the key
        // field is still on screen.
        openLive("liveuser1", "Live!pass3", 0, "ZN1010N008080", "attic99");
        assertFalse(phone.top() instanceof MediaLive);
        assertNotNull(phone.find("xmlPrivateEditText"));
    }

    @Test
    public void snapshotSavesAPicture() throws Exception {
        openFrontDoor();
        phone.command("click btnCapture");
        assertEquals(phone.top().getString(R.string.Picture_Saved), ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "SmartCam").listFiles();
        // listFiles gives null when SmartCam was not created, so the null check comes first;
        // exactly one .jpg is expected for one capture.
        assertTrue(saved != null && saved.length == 1 && saved[0].getName().endsWith(".jpg"));
    }

    @Test
    public void phoneRecordingIsListedForPlayback() throws Exception {
        openFrontDoor();
        phone.command("click btnPhoneRec");
        phone.command("wait 6");
        // The second click stops the recording started by the first; only after stopping is one
        // recording expected in RecordManager's list.
        phone.command("click btnPhoneRec");
        phone.command("wait 2");
        assertEquals(1, RecordManager.getInstance(RuntimeEnvironment.getApplication()).getRecordings(null).size());
    }

    @Test
    public void nightVisionTurnsTheIrLedOn() throws Exception {
        CameraStandIn c = openFrontDoor();
        phone.command("click btnLed");
        phone.command("wait 2");
        // The camera's nightv control must hold "on" and the button must show as selected.
        assertEquals("on", c.ctrl.get("nightv").get("nightv"));
        assertTrue(phone.find("btnLed").isSelected());
    }

    @Test
    public void videoQualityReopensTheStreamAtTheChosenProfile() throws Exception {
        CameraStandIn c = openFrontDoor();
        phone.command("click btnOptionNext");
        phone.command("click btnHq");
        phone.command("click tvHighQuality");
        // Reopening the stream takes time, so the test waits until the latest PLAY, which replaces
        // the earlier profile3 one, asks for profile5.
        phone.waitFor(() -> CameraRtspServer.of(c).lastRequest.get("PLAY").contains("/profile5/media.smp"), 15);
        assertTrue(CameraRtspServer.of(c).lastRequest.get("PLAY").contains("/profile5/media.smp"));
        assertPlaying(c);
    }
}
