/*
 * Logs in as camuser1, sends an event chat from Porch through ShadowCallManager, and checks the
 * notification the app posts: its title comes from R.string.Motion_Detection and its text is the
 * camera's nick. Replaying the notification's saved content intent opens CameraHome, and its setup
 * button leads to CameraSetup once the key dialog passes. logout() resets LoginManager after the
 * test, because the app's singletons persist between tests.
 */
package com.priveria.shc.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.standin.ShadowCallManager;
import com.priveria.standin.StandIns;
import com.priveria.standin.XmppStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera's event chat ("Motion Detection d t") raises the event notification; tapping it opens that camera's home screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Start phone = new Start();

    @After
    public void logout() throws Exception {
        LoginManager.getInstance().logout();
        phone.command("wait 2");
    }

    @Test
    public void aCameraEventNotifiesAndOpensCameraHome() throws Exception {
        phone.launch();
        phone.command("type et_id camuser1");
        phone.command("type et_pwd Cam!pass11");
        phone.command("click btn_login");
        phone.command("click xmlMainCheck3GCheckOKBtn");
        phone.command("wait 4");
        // The chat body is "Motion Detection" followed by the date and time, the form the app
        // turns into an event.
        ShadowCallManager.chatFrom(XmppStandIn.get().cameraBySerial("ZNS6410BN005050"), "Motion Detection 2024-05-01 10:20:30");
        phone.command("wait 2");
        NotificationManager nm = (NotificationManager) phone.top().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing was posted under id 5222, and the next lines would then throw.
        Notification n = shadowOf(nm).getNotification(5222);
        assertEquals(phone.top().getString(R.string.Motion_Detection), shadowOf(n).getContentTitle().toString());
        assertEquals("Porch", shadowOf(n).getContentText().toString());
        // Replaying the content intent's saved Intent stands in for a tap on the notification.
        phone.top().startActivity(shadowOf(n.contentIntent).getSavedIntent()); // the user taps it
        phone.command("wait 3");
        assertTrue(phone.top() instanceof CameraHome);
        phone.command("click xmlSMCameraBtn"); // camera setup, through the same key check
        phone.command("type xmlPrivateEditText porch12");
        phone.command("click xmlPrivateOKBtn");
        assertTrue(phone.top() instanceof CameraSetup);
    }
}
