/*
 * Checks the live view of a camera behind a NAT whose port map differs from its STUN result. The
 * phone logs in, unlocks the camera and must show a decoded frame while every RTSP request travels
 * as XMPP chat and none reaches the camera's TCP RTSP server. Leaving the live view must then send
 * TEARDOWN over the same chat path, and logging out leaves the session clear for later tests.
 */
package com.priveria.shc.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.standin.CameraChatRtsp;
import com.priveria.standin.CameraRtspServer;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.XmppStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live view of a camera behind a NAT (port map unlike the STUN result): RTSP relayed as XMPP chat, RTP by UDP. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatRtspTest {
    @Test
    public void cameraBehindNatPlaysOverChatRtspAndUdpAndTearsDown() throws Exception {
        Start phone = new Start();
        phone.launch();
        for (String c : new String[] {"type et_id natuser1", "type et_pwd Nat!pass5", "click btn_login",
                "click xmlMainCheck3GCheckOKBtn", "wait 4", "item cameraListView 0", "type xmlPrivateEditText garage1",
                "click xmlPrivateOKBtn", "wait 8"}) phone.command(c);
        // Connected means MediaLive is on top with the connecting overlay gone.
        phone.waitFor(() -> phone.top() instanceof MediaLive && !phone.shown("connectingLinearLayout"), 15); // connected
        CameraStandIn cam = XmppStandIn.get().cameraBySerial("ZN1010N014014");
        CameraChatRtsp chat = CameraChatRtsp.of(cam);
        assertTrue(phone.top() instanceof MediaLive);
        assertNotNull("a decoded frame", NBMediaManager.getInstance().getSnapShot(cam.jid() + "/" + cam.model));
        assertFalse(phone.find("connectingLinearLayout").isShown());
        // lastRequest keeps each method's most recent request; a SETUP naming a track shows the
        // whole exchange, not just its start, went over chat.
        assertTrue(chat.lastRequest.get("SETUP").contains("/profile3/media.smp/trackID="));
        assertTrue(CameraRtspServer.of(cam).lastRequest.isEmpty()); // nothing over TCP
        // At most three backs, stopping once MediaLive leaves the top, so it never backs out past
        // the camera list.
        for (int i = 0; i < 3 && phone.top() instanceof MediaLive; i++) phone.command("back");
        phone.command("wait 2");
        assertTrue(chat.lastRequest.containsKey("TEARDOWN"));
        LoginManager.getInstance().logout();
        phone.command("wait 2");
    }
}
