/*
 * Logs in as camuser1 before each test (@Before) and logs out after it, then reads the camera list
 * through rows(), which renders each laid-out row as its name, plus " (off)" when the row's entry
 * image is disabled. Tests change presence, the roster and saved keys through XmppStandIn and
 * ShadowCallManager, and put presence and the roster back in finally blocks. The key tests cover
 * both key paths: the app comparing the key a camera reports, and a camera checking the key
 * itself.
 */
package com.priveria.shc.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.ShadowCallManager;
import com.priveria.standin.XmppStandIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera list of the account "camuser1" (Hall, Porch, Shed) from the launcher: online state from presence, opening a camera through its key. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {
    /**
     * A new Start for each test instance; the app's singletons are still shared between tests.
     */
    final Start phone = new Start();

    @Before
    public void login() throws Exception {
        phone.launch();
        phone.command("type et_id camuser1");
        phone.command("type et_pwd Cam!pass11");
        phone.command("click btn_login");
        phone.command("click xmlMainCheck3GCheckOKBtn");
        // Gives the login and camera list time to load before a test reads rows.
        phone.command("wait 4");
    }

    @After
    public void logout() throws Exception {
        LoginManager.getInstance().logout(); // the app's singletons outlive a test (one process)
        phone.command("wait 2");
    }

    ListView list() {
        // Looked up on each call, so the list currently shown is returned.
        return (ListView) phone.find("cameraListView");
    }

    /**
     * Only laid-out children are counted, and a disabled entry image is taken as the offline mark.
     */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            rows.add(((TextView) list().getChildAt(i).findViewById(R.id.xmlCamName)).getText()
                    + (list().getChildAt(i).findViewById(R.id.xmlEntryImage).isEnabled() ? "" : " (off)"));
        }
        return rows;
    }

    @Test
    public void aCameraGoingOffAndOnLineChangesItsRow() throws Exception {
        CameraStandIn porch = XmppStandIn.get().cameraBySerial("ZNS6410BN005050");
        assertEquals(List.of("Hall", "Porch", "Shed"), rows());
        try {
            // Presence goes offline; the wait lets the list rebuild before rows() reads it.
            ShadowCallManager.setOnline(porch, false);
            phone.command("wait 2");
            assertEquals(List.of("Hall", "Shed", "Porch (off)"), rows()); // online ones first, each by name
            phone.command("item cameraListView 2"); // an offline camera: offered Wi-Fi set-up, no key asked
            assertEquals(phone.top().getString(R.string.not_connect_camera_set_wifi) + "\n\n" + phone.top().getString(R.string.select_off_camera_popup_describe),
                    ((TextView) phone.find("android:id/message")).getText().toString());
            phone.command("click android:id/button1"); // "no"
        } finally {
            // Restores presence even when an assertion fails.
            ShadowCallManager.setOnline(porch, true);
        }
        phone.command("wait 2");
        // Back online, Porch returns to plain name order.
        assertEquals(List.of("Hall", "Porch", "Shed"), rows());
    }

    @Test
    public void aLongPressDeletesTheCameraFromTheRoster() throws Exception {
        // Shed is row 2 in name order, the row the long press targets.
        CameraStandIn shed = XmppStandIn.get().cameraBySerial("ZNS6410BN006060");
        XmppStandIn.Account account = XmppStandIn.get().account("camuser1");
        try {
            phone.command("item cameraListView 2 long");
            assertEquals(phone.top().getString(R.string.Remove_Camera), ((TextView) phone.find("android:id/message")).getText().toString());
            phone.command("click android:id/button2"); // "Delete" (in the negative slot)
            phone.command("wait 2");
            assertEquals(List.of("Hall", "Porch"), rows());
            // The camera left the account's roster as well as the list.
            assertFalse(account.roster.contains(shed));
        } finally {
            // Re-adds Shed only when missing, so the roster never gets a duplicate.
            if (!account.roster.contains(shed)) account.roster.add(shed);
        }
    }

    @Test
    public void aWrongKeyIsRefusedAndASavedKeyIsKept() throws Exception {
        phone.command("item cameraListView 1"); // Porch answers USER with its key; the app compares
        phone.command("type xmlPrivateEditText wrong1");
        phone.command("click xmlPrivateOKBtn");
        // A wrong key gives this toast and the key dialog stays open for another try.
        assertEquals(phone.top().getString(R.string.camera_password_mistake_re_input), ShadowToast.getTextOfLatestToast());
        phone.command("type xmlPrivateEditText porch12");
        // Ticking the box saves the key, which the preferences check below reads back.
        phone.command("click xmlPrivateKeySaved");
        phone.command("click xmlPrivateOKBtn");
        assertTrue(phone.top() instanceof MediaLive);
        // The key is stored under the camera's lowercased JID.
        assertEquals("porch12", AppPreferences.getPrivateKeyValue(phone.top(), "zns6410bn005050@xmpp.camservice.example"));
        phone.top().finish(); // (live view's first-run guide keeps the back key)
        phone.command("show");
        assertTrue(phone.top() instanceof MainTab);
        phone.command("item cameraListView 1"); // the saved key: no dialog this time
        assertTrue(phone.top() instanceof MediaLive);
    }

    @Test
    public void aCameraThatChecksItsKeyRefusesAWrongOne() throws Exception {
        phone.command("item cameraListView 0"); // Hall: USER not supported, the key goes to the camera (SECURE_USER AUTH)
        phone.command("type xmlPrivateEditText hall0000");
        phone.command("click xmlPrivateOKBtn");
        // The camera refuses the key and live view does not open.
        assertEquals(phone.top().getString(R.string.camera_password_mistake_re_input), ShadowToast.getTextOfLatestToast());
        assertFalse(phone.top() instanceof MediaLive);
        // The key the camera accepts opens live view.
        phone.command("type xmlPrivateEditText hall5678");
        phone.command("click xmlPrivateOKBtn");
        assertTrue(phone.top() instanceof MediaLive);
    }
}
