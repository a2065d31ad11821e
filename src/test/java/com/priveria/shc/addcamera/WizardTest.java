/*
 * Checks the camera setup wizards end to end. For Wi-Fi Direct, loginWithWifiOff puts a new camera
 * behind StandIns.ap and logs in with the radio off, and joinCameraAp turns Wi-Fi on, scans, picks
 * the camera's network and joins it; the app then passes the home network to the camera, rejoins
 * HomeNet, registers it and runs the setup steps. For wired cameras the camera is found on the LAN
 * after login. Settings the wizard sends are checked as bytes of the camera's records, read
 * through CameraDefaults.record by record number and offset.
 */
package com.priveria.shc.addcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.addcamera.AddCameraSuccessActivity;
import com.priveria.shc.main.setup.NetworkSetupComplete;
import com.priveria.shc.main.wizard.WifiDirectCameraReadyActivity;
import com.priveria.shc.main.wizard.WifiDirectCameraSetupFragmentActivity;
import com.priveria.shc.main.wizard.WifiDirectGuideActivity;
import com.priveria.shc.main.wizard.WifiDirectNetworkListActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;
import com.priveria.shc.main.wizard.WiredCameraSetupFragmentActivity;
import com.priveria.standin.CameraDefaults;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.StandIns;
import com.priveria.standin.XmppStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Wi-Fi Direct and wired setup wizards, from the launcher, against the stand-ins (each test has its own account). */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private final Start phone = new Start();
    private final XmppStandIn xmpp = XmppStandIn.get();

    @After
    public void logout() throws Exception {
        LoginManager.getInstance().logout(); // the app's singletons outlive a test (one process)
        phone.command("wait 2");
    }

    /**
     * Runs Start commands in the given order; an exception from any command ends the test there.
     */
    private void run(String... commands) throws Exception {
        for (String c : commands) phone.command(c);
    }

    /** Logged in on an account of its own, with the phone's Wi-Fi off, at the add-camera choice. */
    private CameraStandIn loginWithWifiOff(String id, String serial) throws Exception {
        phone.launch();
        // The camera becomes the one behind the access point the phone will join; it is not added
        // to the service here.
        CameraStandIn cam = StandIns.ap.camera = new CameraStandIn(serial, "SNH-E6411BN", "1.20_170301", "", "");
        xmpp.register(id, "Demo!pass2", id, id + "@mail.example");
        run("type et_id " + id, "type et_pwd Demo!pass2", "click btn_login", "click xmlMainCheck3GCheckOKBtn", "wait 4",
                "radio off", "click ll_add_camera", "click noButtonRelativeLayout");
        return cam;
    }

    /** From Wi-Fi on through the guide to the camera's access point, up to the camera's list of home networks. */
    private void joinCameraAp() throws Exception {
        // Turning Wi-Fi on is followed by a 16 wait; the scan offers the camera's network and
        // HomeNet, and item 0 picks the first camera network listed.
        run("click rlWifiOn", "wait 16", "scan DIRECT-AB12-SmartCam HomeNet", "click btnNext", "wait 7",
                "item addWifiCameraListView 0", "click btnNext", "wait 2", "wifi DIRECT-AB12-SmartCam", "wait 10");
    }

    @Test
    public void wifiDirectCameraJoinsTheHomeNetworkIsRegisteredAndSetUp() throws Exception {
        CameraStandIn cam = loginWithWifiOff("wizard1", "ZNS6411BN0E0001");
        assertTrue(phone.top() instanceof WifiOnActivity);
        joinCameraAp();
        assertTrue(phone.top() instanceof WifiDirectNetworkListActivity);
        // Picks the first home network and sends its password, after which the access point's
        // wireless map holds HomeNet as its ssid.
        run("item lvWifiDirectNetwork 0", "type xmlNetworkApEditText home!pass1", "click xmlNetworkApOKBtn", "wait 2");
        assertEquals("HomeNet", StandIns.ap.wireless.get("ssid"));
        assertTrue(phone.top() instanceof WifiDirectCameraReadyActivity);
        run("wifi HomeNet", "wait 15", "wait 6"); // back home: the app logs in again and finds the camera on the service
        run("type etCameraName Patio", "type etPrivateKey pat4321", "type etPrivateKeyConfirm pat4321", "click btnRegister");
        assertTrue(phone.top() instanceof AddCameraSuccessActivity);
        assertEquals("pat4321", cam.key);
        // The account's roster holds this very camera object, as its first entry.
        assertSame(cam, xmpp.account("wizard1").roster.get(0));
        // Spinner position 20, the daylight-saving row and the push alarm box are set here for the
        // checks below.
        run("click rlYes", "wait 4", "item Time_Setup_layout_02_Spinner 20", "click Time_Setup_layout_03", "click btnNext", "wait 3",
                "click cbPushAlarm", "click btnNext", "wait 3");
        assertTrue(phone.top() instanceof WifiDirectCameraSetupFragmentActivity);
        // The expected value equals the spinner position chosen above, 20.
        assertEquals(20, CameraDefaults.record(cam, 0x12)[118]); // time zone
        assertEquals(1, CameraDefaults.record(cam, 0x12)[1]); // daylight saving
        assertEquals(1, CameraDefaults.record(cam, 0x3E9)[0]); // push alarm
        assertEquals(phone.top().getString(R.string.add_camera_setting_complete_text),
                ((android.widget.TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void wifiDirectMistakesAreCaught() throws Exception {
        loginWithWifiOff("wizard2", "ZNS6411BN0F0001");
        run("back", "radio on", "click noButtonRelativeLayout", "radio off", "click btnNext"); // Wi-Fi switched off again at the guide
        // Pressing next at the guide with Wi-Fi off shows this toast and stays on
        // WifiDirectGuideActivity.
        assertEquals(phone.top().getString(R.string.add_camera_wifi_activation), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof WifiDirectGuideActivity);
        // Three networks are scanned; DIRECT-xy-Printer also starts with DIRECT- but is left out,
        // so the filter checks more than the prefix.
        run("radio on", "scan HomeNet DIRECT-xy-Printer DIRECT-AB12-SmartCam", "click btnNext", "wait 7");
        assertEquals(1, ((android.widget.ListView) phone.find("addWifiCameraListView")).getAdapter().getCount()); // cameras' networks only
        run("item addWifiCameraListView 0", "click btnNext", "wait 2", "wifi DIRECT-AB12-SmartCam", "wait 10");
        assertTrue(phone.top() instanceof WifiDirectNetworkListActivity);
        run("click btn_others", "click xmlNetworkApAddOKBtn"); // no network name
        // ShadowToast gives the latest toast's text without any screen.
        assertEquals(phone.top().getString(R.string.Enter_SSID), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wiredWizardSavesEachStepToTheCamera() throws Exception {
        phone.launch();
        xmpp.register("wizard3", "Demo!pass2", "wizard3", "wizard3@mail.example");
        CameraStandIn cam = xmpp.addCamera(new CameraStandIn("ZNS6430BN0G0001", "SNH-V6430BN", "1.30_170501", "", ""));
        StandIns.upnp.lan.add(cam);
        // Logs in on HomeNet, registers the LAN camera by its typed serial with name Study and key
        // stu4321, then chooses setup.
        run("type et_id wizard3", "type et_pwd Demo!pass2", "click btn_login", "click xmlMainCheck3GCheckOKBtn", "wait 4", "wifi HomeNet",
                "wait 10", "click ll_add_camera", "click usedCameraLinearLayout", "type AddCam_SerialNumber_EditText " + cam.serial,
                "click AddCam_Serial_num_Button", "wait 2", "type etCameraName Study", "type etPrivateKey stu4321",
                "type etPrivateKeyConfirm stu4321", "click btnRegister", "click rlYes", "wait 4");
        assertTrue(phone.top() instanceof WiredCameraSetupFragmentActivity);
        // Time zone at spinner position 30, then the push alarm, then the network list.
        run("item Time_Setup_layout_02_Spinner 30", "click btnNext", "wait 3", "click cbPushAlarm", "click btnNext", "wait 4",
                "item Network_layout_list 3", "click xmlNetworkApAddOKBtn"); // "Other network" without a name
        assertEquals(phone.top().getString(R.string.Enter_SSID), ShadowToast.getTextOfLatestToast());
        // Cancels the empty-name dialog and picks the first listed network with its password.
        run("click xmlNetworkApAddCancelBtn", "item Network_layout_list 0", "type xmlNetworkApEditText home!pass1", "click xmlNetworkApOKBtn", "wait 3");
        assertTrue(phone.top() instanceof NetworkSetupComplete);
        // Reads 7 bytes at offset 0x40 of record 0x3F1, the length of "HomeNet".
        assertEquals("HomeNet", new String(CameraDefaults.record(cam, 0x3F1), 0x40, 7));
        // Spinner position 30 is expected unchanged at byte 118.
        assertEquals(30, CameraDefaults.record(cam, 0x12)[118]);
        assertEquals(1, CameraDefaults.record(cam, 0x3E9)[0]);
    }

    @Test
    public void wiredWizardOfAnSnh1011nSavesTheGoogleDriveStep() throws Exception {
        phone.launch();
        xmpp.register("wizard4", "Demo!pass2", "wizard4", "wizard4@mail.example");
        CameraStandIn cam = xmpp.addCamera(new CameraStandIn("ZNS1011N0G00001", "SNH-1011N", "2.13_150713", "", ""));
        StandIns.upnp.lan.add(cam); // a "second group" model: registration sends the first 40 bytes of its USER record
        // Passes the time and push steps unchanged, then ticks the Google Drive box at the further
        // step this model shows.
        run("type et_id wizard4", "type et_pwd Demo!pass2", "click btn_login", "click xmlMainCheck3GCheckOKBtn", "wait 4", "wifi HomeNet",
                "wait 10", "click ll_add_camera", "click usedCameraLinearLayout", "type AddCam_SerialNumber_EditText " + cam.serial,
                "click AddCam_Serial_num_Button", "wait 2", "type etCameraName Den", "type etPrivateKey den4321",
                "type etPrivateKeyConfirm den4321", "click btnRegister", "click rlYes", "wait 4", "click btnNext", "wait 3",
                "click btnNext", "wait 4", "click googleDriveCheckBox", "click btnNext", "wait 3");
        assertTrue(phone.top() instanceof WiredCameraSetupFragmentActivity);
        // Seven bytes at offset 17 of record 0x19 hold the 7-character key den4321.
        assertEquals("den4321", new String(CameraDefaults.record(cam, 0x19), 17, 7));
        assertEquals(1, CameraDefaults.record(cam, 0xA5)[0]);
        run("wait 1", "item Network_layout_list 0", "type xmlNetworkApEditText home!pass1", "click xmlNetworkApOKBtn", "wait 3");
        assertTrue(phone.top() instanceof NetworkSetupComplete); // the older record 0x0F keeps the scan's SSID, key and security
        byte[] network = CameraDefaults.record(cam, 0x0F);
        // Three slices of record 0x0F: 7 bytes at 0x4F4, 10 at 0x534 for the 10-character
        // password, and 3 at 0x4E4.
        assertEquals("HomeNet/home!pass1/WPA", new String(network, 0x4F4, 7) + "/" + new String(network, 0x534, 10) + "/" + new String(network, 0x4E4, 3));
        run("click btnOk", "back", "wait 2"); // to MainTab: the wizard, left on top, would answer the next test's login
    }
}
