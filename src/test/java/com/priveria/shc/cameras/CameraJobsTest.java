/*
 * Drives the app through Start's text commands (type, click, item, tab, wait, back, home, show) as
 * the account camuser1 and checks the top activity, views, toasts, notifications and the state
 * held by XmppStandIn and WebStandIn. Each test logs in itself through login(), or through enter()
 * when it is already on the login screen, and logout() resets LoginManager afterwards because the
 * app's singletons persist from test to test. Tests that change shared data (a nickname, push
 * failures, a firmware entry) put it back in finally blocks or at their end, so later tests see
 * the original data. FCM messages are built by push() and handed by fcm() directly to
 * MyFirebaseMessagingService.
 */
package com.priveria.shc.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.firebase.messaging.RemoteMessage;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.firmware.FirmwareVersionManager;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.push.fcm.MyFirebaseMessagingService;
import com.priveria.shc.main.setup.GeneralSetup;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.receiver.FirmwareReceiver;
import com.priveria.shc.xmpp.XmppService;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.ShadowCallManager;
import com.priveria.standin.StandIns;
import com.priveria.standin.WebStandIn;
import com.priveria.standin.XmppStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Camera jobs of the account "camuser1" (Hall, Porch, Shed) from the launcher: rename through the info row, FCM push and the
 * in-app popup, the push token upload, the firmware catalogue, the boot/connectivity receiver and XmppService. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Start while the app's
     * singletons stay shared.
     */
    final Start phone = new Start();

    /**
     * Kept apart from enter() so a test that has been sent back to the login screen can log in
     * again without relaunching.
     */
    void login() throws Exception {
        phone.launch();
        enter();
    }

    /**
     * Fills the login form and confirms the dialog that follows the login; the final wait gives
     * the login and the camera list time to load before a test reads rows.
     */
    void enter() throws Exception {
        phone.command("type et_id camuser1");
        phone.command("type et_pwd Cam!pass11");
        phone.command("click btn_login");
        phone.command("click xmlMainCheck3GCheckOKBtn");
        phone.command("wait 4");
    }

    @After
    public void logout() throws Exception {
        LoginManager.getInstance().logout(); // the app's singletons outlive a test (one process)
        // Gives the logout's background work time to settle before the next test launches.
        phone.command("wait 2");
    }

    /**
     * Indexes only the rows currently laid out, in display order, which is sorted; getChildAt
     * returns null when fewer rows exist.
     */
    View row(int n) {
        return ((ListView) phone.find("cameraListView")).getChildAt(n);
    }

    @Test
    public void theInfoRowRenamesACameraThroughPresence() throws Exception {
        login();
        // Held so the test can check the nick the rename sets on the camera's side and restore it
        // afterwards.
        CameraStandIn porch = XmppStandIn.get().cameraBySerial("ZNS6410BN005050");
        phone.command("item cameraListView 1"); // Porch, its key saved on the way
        phone.command("type xmlPrivateEditText porch12");
        phone.command("click xmlPrivateKeySaved");
        phone.command("click xmlPrivateOKBtn");
        // The key check passes, so live view opens; finishing it and "show" bring the main tab
        // with the list back.
        assertTrue(phone.top() instanceof MediaLive);
        phone.top().finish();
        phone.command("show");
        assertTrue(phone.top().getClass().getName(), phone.top() instanceof MainTab);
        try {
            row(1).findViewById(R.id.xmlNextIcon).performClick(); // the info row's arrow
            // The long wait covers the presence round trip before the setup screen is ready.
            phone.command("wait 8");
            assertTrue(phone.top() instanceof GeneralSetup);
            // The name field starts with the camera's current nick.
            assertEquals("Porch", ((TextView) phone.find("et_name")).getText().toString());
            phone.command("type et_name Back porch");
            phone.command("click btn_apply");
            phone.command("wait 8");
            assertEquals("Change saved", ShadowToast.getTextOfLatestToast());
            // The new nick reached the camera object, not just the screen.
            assertEquals("Back porch", porch.nick);
            for (int i = 0; i < 3 && !(phone.top() instanceof MainTab); i++) phone.command("back"); // setup hub, camera home, list
            phone.command("wait 2");
            // "Back porch" sorts before "Hall", which is why the renamed camera moves from row 1
            // to row 0.
            assertEquals("Back porch", ((TextView) row(0).findViewById(R.id.xmlCamName)).getText().toString()); // sorted by name
        } finally {
            // Restores the nick even when an assertion fails, because later tests expect "Porch".
            porch.nick = "Porch";
        }
    }

    /**
     * Puts serial, username, time and alert into the data bundle; the alert is a JSON string whose
     * contents decide what the service shows.
     */
    static RemoteMessage push(String serial, String user, String alert) {
        Bundle data = new Bundle();
        data.putString("serial", serial);
        data.putString("username", user);
        data.putString("time", "2024-05-01_10:20:30");
        data.putString("alert", alert);
        return new RemoteMessage(data);
    }

    /**
     * In this alert loc-key is the string resource used as the title and the first loc-args entry
     * becomes the text, as the background test asserts.
     */
    static final String MOTION = "{\"loc-key\":\"Motion_Detection\",\"loc-args\":[\"Porch\"]}";

    static void fcm(RemoteMessage m) {
        // Robolectric creates the service and onMessageReceived is called directly, so the message
        // is handled synchronously on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(m);
    }

    Notification eventNotification() {
        // Reads notification id 5222 from the shadow NotificationManager; null when nothing was
        // posted under that id.
        return shadowOf((NotificationManager) phone.top().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5222);
    }

    @Test
    public void anFcmMessageInTheBackgroundNotifiesAndOpensCameraHome() throws Exception {
        login();
        phone.command("home");
        phone.command("wait 3"); // in the background the app logs out
        // Confirms the FCM path runs while logged out, so opening the camera needs a new login.
        assertFalse(LoginManager.getInstance().isLoggedIn());
        fcm(push("ZNS6410BN005050", "camuser1", MOTION));
        Notification n = eventNotification();
        assertEquals(phone.top().getString(R.string.Motion_Detection), shadowOf(n).getContentTitle().toString());
        assertEquals("Porch", shadowOf(n).getContentText().toString());
        // Replaying the content intent's saved Intent stands in for the user's tap.
        phone.top().startActivity(shadowOf(n.contentIntent).getSavedIntent()); // the user taps it
        phone.command("wait 6"); // logs in again with the stored id, then the camera's presence
        assertTrue(phone.top() instanceof CameraHome);
        // The camera's JID is the lowercased serial followed by "@" and a domain.
        assertTrue(phone.top().getIntent().getStringExtra("JID").toLowerCase().startsWith("zns6410bn005050@"));
    }

    @Test
    public void fcmMessagesThatShowNothingOrGoElsewhere() throws Exception {
        login();
        fcm(push("ZNS6410BN005050", "camuser1", MOTION)); // the app in front: FCM is left to the chat event
        assertNull(eventNotification());
        phone.command("home");
        phone.command("wait 3");
        // The alert lacks loc-args, and the next alert is not JSON; the null check after both
        // shows that neither posts a notification.
        fcm(push("ZNS6410BN005050", "camuser1", "{\"loc-key\":\"Motion_Detection\"}")); // no loc-args
        fcm(push("ZNS6410BN005050", "camuser1", "not json"));
        assertNull(eventNotification());
        fcm(push("ZNS6410BN005050", "someoneelse", MOTION)); // another account's camera
        // The other account's message still posts a notification; tapping it gives the
        // other-account toast and leaves the user on the list.
        phone.top().startActivity(shadowOf(eventNotification().contentIntent).getSavedIntent());
        phone.command("wait 2");
        assertEquals(phone.top().getString(R.string.noti_other_account_event), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.top() instanceof MainTab);
        phone.command("back"); // logged out to the login screen, "Remember me" off
        phone.command("home");
        phone.command("wait 3");
        fcm(push("ZNS6410BN005050", "camuser1", MOTION));
        phone.top().startActivity(shadowOf(eventNotification().contentIntent).getSavedIntent());
        phone.command("wait 3");
        // Without stored credentials the tap ends on the login screen, and no login happens.
        assertTrue(phone.top() instanceof Login);
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void theInAppPopupOpensLiveViewThroughTheKeyCheck() throws Exception {
        login();
        // Tab 1 is the settings tab; the click turns on the popup, then tab 0 returns to the
        // camera list.
        phone.command("tab 1");
        phone.command("click chk_popup_alert"); // the settings tab: "message popup"
        phone.command("tab 0");
        // The chat body is "Motion Detection" followed by the event's date and time, which the
        // popup shows below the nick.
        ShadowCallManager.chatFrom(XmppStandIn.get().cameraBySerial("ZNS6410BN005050"), "Motion Detection 2024-05-01 10:20:30");
        phone.command("wait 2");
        assertEquals("- Porch -\n2024-05-01 10:20:30", ((TextView) phone.find("android:id/message")).getText().toString());
        // The negative button is labelled Event, and the positive one leads to live view.
        assertEquals(phone.top().getString(R.string.Event), ((TextView) phone.find("android:id/button2")).getText().toString());
        phone.command("click android:id/button1"); // Live
        phone.command("wait 3");
        // The key check asks for Porch's key before live view opens.
        phone.command("type xmlPrivateEditText porch12");
        phone.command("click xmlPrivateOKBtn");
        assertTrue(phone.top() instanceof MediaLive);
    }

    @Test
    public void loginUploadsThePushTokenRetryingAFailedAnswer() throws Exception {
        WebStandIn web = StandIns.start();
        // Clears any earlier token so the upload this login makes can be observed.
        web.pushTokens.remove("camuser1");
        // pushFailures is how many upload answers fail before one succeeds; with 1, the first try
        // fails and the retry stores the token.
        web.pushFailures = 1;
        login();
        phone.command("wait 2");
        assertNotNull(web.pushTokens.get("camuser1")); // the second try
        phone.command("back"); // to the login screen, logged out
        web.pushTokens.remove("camuser1");
        // Five failures outlast the retries: four tries use four failures, 5 − 4 = 1 left, and no
        // token is stored.
        web.pushFailures = 5;
        enter();
        phone.command("wait 2");
        assertEquals(1, web.pushFailures); // four tries, then it gives up
        assertNull(web.pushTokens.get("camuser1"));
        // Lets the registration after the restart succeed.
        web.pushFailures = 0;
        logout(); // the phone restarts: the boot receiver registers again with the stored id
        // setPackage limits the broadcast to the app's own receivers.
        phone.top().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(phone.top().getPackageName()));
        phone.command("wait 3");
        assertNotNull(web.pushTokens.get("camuser1"));
    }

    @Test
    public void theFirmwareCatalogueIsFetchedAtLoginAndByTheDailyAlarm() throws Exception {
        WebStandIn web = StandIns.start();
        login();
        FirmwareVersionManager catalogue = FirmwareVersionManager.getInstance();
        // The version joins the catalogue entry's three parts as "a.b_c", so {"1", "10", "170101"}
        // gives "1.10_170101".
        assertEquals("1.10_170101", catalogue.getFirmwareVersion("SNH-P6410BN"));
        assertEquals("-", catalogue.getFirmwareVersion("SNH-X0000")); // a model it doesn't list
        ShadowAlarmManager alarms = shadowOf((AlarmManager) phone.top().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = null;
        // Finds the alarm whose PendingIntent targets FirmwareReceiver; if none is scheduled,
        // daily stays null and the next assertion throws.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (FirmwareReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) daily = a;
        }
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        // Changes the entry so a second fetch shows up as a new version.
        web.firmware.put("SNH-P6410BN", new String[] {"1", "11", "171201"});
        try {
            // Firing the alarm runs FirmwareReceiver, which fetches the catalogue again.
            alarms.fireAlarm(daily);
            phone.command("wait 3");
            assertEquals("1.11_171201", catalogue.getFirmwareVersion("SNH-P6410BN"));
        } finally {
            // Restores the entry the other tests expect.
            web.firmware.put("SNH-P6410BN", new String[] {"1", "10", "170101"});
        }
    }

    @Test
    public void xmppServiceLogsInAgainInTheBackground() throws Exception {
        login();
        phone.command("home");
        phone.command("wait 3");
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // A connectivity change in the background does not log in.
        phone.top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(phone.top().getPackageName()));
        phone.command("wait 2");
        assertFalse(LoginManager.getInstance().isLoggedIn()); // a network change in the background: no login
        Robolectric.setupService(XmppService.class); // nothing in the app starts it; as the system would
        phone.command("wait 6"); // its TranslucentLoginActivity logs in with the stored id
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }
}
