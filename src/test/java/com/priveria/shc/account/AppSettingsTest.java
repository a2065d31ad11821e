/*
 * Checks that the settings tab writes each checkbox to AppPreferences, that back from MainTab logs
 * out to Login, and that a later Start logs in by itself only while auto-login is on. Several
 * Start objects are launched in turn within one test, each standing for a new app start, and
 * LoginManager is logged out after every test.
 */
package com.priveria.shc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;
import com.priveria.shc.Start;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.tab.MainTab;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app settings tab (LoginSetup), kept in AppPreferences; logout (back from MainTab); auto-login at the next start. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void logout() {
        LoginManager.getInstance().logout();
    }

    @Test
    public void settingsAreKeptAndLogoutReturnsToLogin() throws Exception {
        Start phone = new Start();
        phone.launch();
        Phone.login(phone, "demouser1", "Demo!pass2", false, false, false);
        phone.command("tab 1");
        phone.command("click chk_vibrate");
        phone.command("click chk_popup_alert");
        phone.command("click chk_popup_on_screenoff");
        phone.command("click chk_sounds"); // vibrate still on: not mute
        // Each getter is given the default opposite to the expected value, so a missing preference
        // fails the assertion instead of passing by its default.
        assertTrue(AppPreferences.isPushVibrateEnabled(app, false));
        assertFalse(AppPreferences.isPushSoundEnabled(app, true));
        assertTrue(AppPreferences.isPopupAlertEnabled(app, false));
        assertTrue(AppPreferences.isPopupAlertOnScreenOffEnabled(app, false));
        phone.command("click chk_vibrate"); // neither: mute
        // With both sound and vibrate off, the mute box ends up checked on its own.
        assertTrue(((android.widget.CheckBox) phone.find("chk_non_sounds")).isChecked());
        phone.command("click chk_alert");
        assertFalse(AppPreferences.isPushAlertEnabled(app, true));
        // Turning alerts off also disables the popup option.
        assertFalse(phone.find("chk_popup_alert").isEnabled());

        phone.command("back"); // logout
        phone.command("wait 2");
        assertTrue(phone.top() instanceof Login);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        Phone.login(phone, "demouser1", "Demo!pass2", false, false, false); // a new session
        assertTrue(phone.top() instanceof MainTab);
    }

    @Test
    public void nextStartLogsInByItselfOnlyWithAutoLogin() throws Exception {
        Start phone = new Start();
        phone.launch();
        // Remember, auto-login and don't-ask-data are all ticked, so the next start can reach
        // MainTab with no prompt.
        Phone.login(phone, "demouser1", "Demo!pass2", true, true, true);
        phone.command("back");
        phone.command("wait 2");

        Start next = new Start();
        next.launch();
        // Gives the automatic login time to finish before the top activity is checked.
        next.command("wait 4");
        assertTrue(next.top() instanceof MainTab);
        next.command("tab 1");
        next.command("click chk_auto_login"); // off
        next.command("back");
        next.command("wait 2");

        Start later = new Start();
        later.launch();
        later.command("wait 4");
        assertTrue(later.top() instanceof Login);
        // Only auto-login was turned off; the remember box ticked at the first login still fills
        // in the id.
        assertEquals("demouser1", ((TextView) later.find("et_id")).getText().toString()); // still remembered
    }
}
