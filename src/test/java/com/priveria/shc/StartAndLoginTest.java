/*
 * Drives the app through Start's typed commands. The @Before method launches it anew for each
 * test, then each test types into the login fields, taps, and checks the top activity, the latest
 * toast or the list rows.
 */
package com.priveria.shc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.tab.MainTab;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start path, from the launcher, against the stand-ins: splash to Login, a refused login, a login to the camera list. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    private final Start phone = new Start();

    @Before
    public void launch() throws Exception {
        phone.launch();
    }

    private void login(String password) throws Exception {
        phone.command("type et_id demouser1");
        phone.command("type et_pwd " + password);
        phone.command("click btn_login");
        phone.command("click xmlMainCheck3GCheckOKBtn"); // the mobile-data warning
        phone.command("wait 4");
    }

    @Test
    public void appStartsAtLogin() {
        assertTrue(phone.top() instanceof Login);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        login("Wrong!pass3");
        assertTrue(phone.top() instanceof Login);
        // The expected text is read from the app's resources, so the check holds in whatever
        // locale they resolve to.
        assertEquals(phone.top().getString(R.string.Incorrect_Id_Password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginShowsTheAccountsCameras() throws Exception {
        login("Demo!pass2");
        assertTrue(phone.top() instanceof MainTab);
        ListView list = (ListView) phone.find("cameraListView");
        List<String> names = new ArrayList<>();
        // Only the rows the ListView holds as children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.xmlCamName)).getText().toString());
        }
        assertEquals(List.of("Front door", "Garden"), names);
    }
}
