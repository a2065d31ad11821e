/*
 * Checks adding a camera from the add-camera choice while the phone is on the home network.
 * loginAtAddCamera registers a fresh account owning one camera, puts that camera on the LAN for
 * UPnP discovery and logs in. newCameraOnLan adds a camera that the service knows, with no name or
 * key. Tests then pick a discovered camera or type a serial, register it with a name and key, and
 * check the camera objects, the dialog messages and the activity on top.
 */
package com.priveria.shc.addcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.addcamera.AddCameraGuide;
import com.priveria.shc.main.addcamera.AddCameraIntro;
import com.priveria.shc.main.addcamera.AddCameraRegistration;
import com.priveria.shc.main.addcamera.AddCameraSuccessActivity;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.main.wizard.WiredCameraSetupFragmentActivity;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.StandIns;
import com.priveria.standin.XmppStandIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a camera on the home network, from the launcher, against the stand-ins (each test has its own account). */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
    private final Start phone = new Start();
    private final XmppStandIn xmpp = XmppStandIn.get();

    /** An account of its own with one camera, logged in on home Wi-Fi, at the add-camera choice. */
    private XmppStandIn.Account loginAtAddCamera(String id, String ownSerial) throws Exception {
        phone.launch();
        XmppStandIn.Account a = xmpp.register(id, "Demo!pass2", id, id + "@mail.example");
        CameraStandIn own = xmpp.addCamera(new CameraStandIn(ownSerial, "SNH-E6411BN", "1.20_170301", "Hall", "key5678"));
        a.roster.add(own);
        StandIns.upnp.lan.add(own);
        // Logs in, answers the mobile-data prompt, joins HomeNet and waits before opening the
        // add-camera choice.
        for (String c : new String[] {"type et_id " + id, "type et_pwd Demo!pass2", "click btn_login",
                "click xmlMainCheck3GCheckOKBtn", "wait 4", "wifi HomeNet", "wait 10", "click ll_add_camera"}) {
            phone.command(c);
        }
        return a;
    }

    @After
    public void logout() throws Exception {
        LoginManager.getInstance().logout(); // the app's singletons outlive a test (one process)
        phone.command("wait 2");
    }

    private CameraStandIn newCameraOnLan(String serial) {
        // Name and key start empty, so the key assertion after registration shows that the app
        // wrote it.
        CameraStandIn c = xmpp.addCamera(new CameraStandIn(serial, "SNH-V6110BN", "1.10_170101", "", ""));
        StandIns.upnp.lan.add(c);
        return c;
    }

    private String message() {
        return ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void discoveredCameraIsRegisteredAndListed() throws Exception {
        loginAtAddCamera("addcam1", "ZNS6411BN0A0001");
        CameraStandIn fresh = newCameraOnLan("ZNS6110BN0A0002");
        phone.command("click usedCameraLinearLayout");
        phone.command("wait 6");
        ListView found = (ListView) phone.find("xmlUPnPListView");
        List<String> serials = new ArrayList<>();
        // Each discovered row is read through its adapter item's toString, which is expected to
        // contain the serial.
        for (int i = 0; i < found.getAdapter().getCount(); i++) serials.add(found.getAdapter().getItem(i).toString());
        assertTrue(serials.toString(), serials.stream().anyMatch(s -> s.contains("ZNS6110BN0A0002")));
        assertTrue(serials.toString(), serials.stream().noneMatch(s -> s.contains("ZNS6411BN0A0001"))); // on the roster
        // Selects the row whose text holds the new serial, wherever the adapter placed it.
        phone.command("item xmlUPnPListView " + serials.indexOf(serials.stream().filter(s -> s.contains("ZNS6110BN0A0002")).findFirst().get()));
        phone.command("click AddCam_Serial_num_Button");
        phone.command("wait 2");
        assertTrue(phone.top() instanceof AddCameraRegistration);
        for (String c : new String[] {"type etCameraName Porch", "type etPrivateKey new4321", "type etPrivateKeyConfirm new4321", "click btnRegister"}) {
            phone.command(c);
        }
        assertTrue(phone.top() instanceof AddCameraSuccessActivity);
        // Registration wrote the typed key to the camera object itself.
        assertEquals("new4321", fresh.key);
        phone.command("back");
        phone.command("wait 4");
        assertTrue(phone.top() instanceof MainTab);
        ListView list = (ListView) phone.find("cameraListView");
        List<String> names = new ArrayList<>();
        // Names are read from the row views the ListView has laid out, through each row's
        // xmlCamName.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.xmlCamName)).getText().toString());
        // The owned camera comes first and the new one after it.
        assertEquals(List.of("Hall", "Porch"), names);
    }

    @Test
    public void wiredChoiceLeadsThroughTheGuideToSerialEntry() throws Exception {
        loginAtAddCamera("addcam2", "ZNS6411BN0B0001");
        phone.command("click yesButtonRelativeLayout");
        phone.command("click rbOtherModel");
        assertTrue(phone.top() instanceof AddCameraGuide);
        phone.command("click btn_next");
        assertTrue(phone.top() instanceof AddCameraIntro);
    }

    @Test
    public void serialMistakesAreRefused() throws Exception {
        loginAtAddCamera("addcam3", "ZNS6411BN0C0001");
        CameraStandIn other = newCameraOnLan("ZNS6110BN0C0002");
        // A second account owns this camera, so the first account may not register it.
        xmpp.register("addcam3b", "Demo!pass2", "b", "b@mail.example").roster.add(other);
        phone.command("click usedCameraLinearLayout");
        phone.command("wait 6");
        // Pairs of a serial and the message expected for it; ZNS6110BN has 9 characters against
        // the 15 of a full serial.
        String[][] cases = {
            {"ZNS6110BN", phone.top().getString(R.string.Enter_Serial)}, // too short
            {"ZNS6411BN0C0001", phone.top().getString(R.string.Registered_Camera)}, // on this account
            {"ZNS6110BN0C0002", phone.top().getString(R.string.fail_account_camera)}, // on another account: NOK
            {"ZNS9999BN0C0009", phone.top().getString(R.string.fail_account_camera)}, // unknown to the service: NOK
        };
        for (String[] c : cases) {
            // Closes the previous case's dialog so message() reads the new one.
            if (phone.dialog() != null) phone.dialog().dismiss();
            phone.command("type AddCam_SerialNumber_EditText " + c[0]);
            phone.command("click AddCam_Serial_num_Button");
            phone.command("wait 2");
            // A refused serial keeps the user on AddCameraIntro.
            assertTrue(c[0], phone.top() instanceof AddCameraIntro);
            assertEquals(c[0], c[1], message());
        }
    }

    @Test
    public void setupAfterRegistrationRunsTheWiredWizard() throws Exception {
        loginAtAddCamera("addcam4", "ZNS6411BN0D0001");
        newCameraOnLan("ZNS6110BN0D0002");
        phone.command("click usedCameraLinearLayout");
        phone.command("type AddCam_SerialNumber_EditText ZNS6110BN0D0002");
        phone.command("click AddCam_Serial_num_Button");
        phone.command("wait 2");
        // rlYes on the success screen chooses to set the camera up now.
        for (String c : new String[] {"type etCameraName Shed", "type etPrivateKey key9999", "type etPrivateKeyConfirm key9999", "click btnRegister", "click rlYes", "wait 4"}) {
            phone.command(c);
        }
        assertTrue(phone.top() instanceof WiredCameraSetupFragmentActivity);
    }
}
