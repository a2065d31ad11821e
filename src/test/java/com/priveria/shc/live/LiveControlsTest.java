/*
 * Exercises the live view's controls on the camera with serial ZNS6410BN001010 and checks what
 * reached the camera: ctrl commands, talk packets, SD-card clips, stored settings records, and
 * relay sessions when direct streaming fails. Each test gets a fresh Start launched in @Before;
 * open() logs in when needed, unlocks the camera and waits for a connection, and @After backs out
 * of the live view and logs out. The camera object persists across tests, so tests that change its
 * state put it back, either in finally blocks or by removing what they added.
 */
package com.priveria.shc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import com.priveria.shc.R;
import com.priveria.shc.Start;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.live.VoiceManager;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.standin.CameraDefaults;
import com.priveria.standin.CameraRecordings;
import com.priveria.standin.CameraRelayStream;
import com.priveria.standin.CameraRtspServer;
import com.priveria.standin.CameraStandIn;
import com.priveria.standin.XmppStandIn;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live view's camera controls against the Front door stand-in: SD recording, music, talk, voice clips, flip and brightness. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own Start.
     */
    private final Start phone = new Start();
    private CameraStandIn camera;

    @Before
    public void launch() throws Exception {
        phone.launch();
        // Looked up afresh each test from XmppStandIn's camera registry.
        camera = XmppStandIn.get().cameraBySerial("ZNS6410BN001010");
    }

    @After
    public void logout() throws Exception {
        // Leaving first sends the camera its stream stop before the session ends.
        leave();
        LoginManager.getInstance().logout();
        phone.command("wait 2");
    }

    private void leave() throws Exception {
        for (int i = 0; i < 3 && phone.top() instanceof MediaLive; i++) phone.command("back");
        phone.command("wait 3");
    }

    /** Logs in as demouser1 (first time) and opens the Front door's live view with its key, connected. */
    private void open() throws Exception {
        tapCamera();
        // Waits up to 25 s for the connection.
        phone.waitFor(() -> connected(), 25);
        assertTrue("the live view connected", connected());
        phone.waitFor(() -> phone.shown("okButton"), 5);
        // Only the first connect shows the guide, so its wait gives up after 5 s.
        phone.command("click okButton"); // the help guide, shown on the first connect
    }

    private boolean connected() {
        return phone.top() instanceof MediaLive && !phone.shown("connectingLinearLayout");
    }

    /** The parameter of the camera's last "ctrl://" command of this name, or null before one came. */
    private static String ctrl(CameraStandIn c, String name, String key) {
        // Maps each command name to the parameters of the last such command, so a missing entry
        // means none has arrived.
        java.util.Map<String, String> p = c.ctrl.get(name);
        return p == null ? null : p.get(key);
    }

    private void tapCamera() throws Exception {
        // Logs in only when the main tab is not on top, so a second open() after leave() skips
        // straight to the camera list.
        if (!(phone.top() instanceof com.priveria.shc.main.tab.MainTab)) {
            phone.command("type et_id demouser1");
            phone.command("type et_pwd Demo!pass2");
            phone.command("click btn_login");
            phone.command("click xmlMainCheck3GCheckOKBtn");
            phone.command("wait 4");
        }
        phone.command("item cameraListView 0");
        phone.command("type xmlPrivateEditText key1234");
        phone.command("click xmlPrivateOKBtn");
    }

    private CameraRecordings.Clip manualClip() {
        // Holds the recordings lock while scanning, as every other reader and remover of these
        // clips does.
        synchronized (camera.recordings) {
            return camera.recordings.clips.stream().filter(c -> c.kind.equals("manual")).findFirst().orElse(null);
        }
    }

    @Test
    public void sdCardRecordingIsKeptOnTheCamera() throws Exception {
        open();
        phone.command("click btnRecord");
        phone.waitFor(() -> phone.find("btnRecord").isSelected(), 15);
        assertTrue(phone.find("btnRecord").isSelected());
        phone.command("wait 3"); // a few seconds on the card
        phone.command("click btnRecord");
        String finish = phone.top().getString(R.string.finish_record);
        // The clip must exist and end no later than now, which shows the camera has closed it.
        phone.waitFor(() -> finish.equals(ShadowToast.getTextOfLatestToast()) && manualClip() != null
                && !manualClip().end.isAfter(java.time.LocalDateTime.now()), 15);
        assertEquals(finish, ShadowToast.getTextOfLatestToast());
        CameraRecordings.Clip clip = manualClip();
        assertNotNull("a manual clip on the card", clip);
        assertFalse(clip.end.isAfter(java.time.LocalDateTime.now()));
        synchronized (camera.recordings) {
            // Removing the clip keeps manualClip() null at the start of the other tests.
            camera.recordings.clips.remove(clip); // the card as other tests know it
        }
    }

    @Test
    public void noSdCardAsksForOneAndRecordsNothing() throws Exception {
        // The saved record is put back before the assertions, so a failed assertion still leaves
        // the card in place.
        byte[] card = CameraDefaults.record(camera, 0x2D);
        CameraDefaults.put(camera, 0x2D, new byte[19]); // storage: no card
        open();
        phone.command("click btnRecord");
        phone.waitFor(() -> phone.message() != null, 15);
        CameraDefaults.put(camera, 0x2D, card);
        assertEquals(phone.top().getString(R.string.Record_insert_sdcard), phone.message());
        assertFalse(phone.find("btnRecord").isSelected());
        // Null means the camera started no manual clip.
        assertEquals(null, manualClip());
    }

    @Test
    public void musicPlaysAndStopsOnTheCamera() throws Exception {
        open();
        phone.command("click btnOptionNext");
        phone.command("click btnMusic");
        phone.waitFor(() -> phone.shown("secondMusicTextView"), 10);
        phone.command("click secondMusicTextView");
        phone.waitFor(() -> "on".equals(ctrl(camera, "playback", "playback")), 15);
        assertEquals("on", ctrl(camera, "playback", "playback"));
        // The second song in the list maps to this title.
        assertEquals("pcm_s16_8k_mono_brahms_orgel.wav", ctrl(camera, "playback", "title"));
        phone.waitFor(() -> phone.shown("stopMusicLayout"), 10);
        phone.command("click stopMusicLayout");
        phone.waitFor(() -> "off".equals(ctrl(camera, "playback", "playback")), 15);
        assertEquals("off", ctrl(camera, "playback", "playback"));
    }

    @Test
    public void twoWayTalkSendsTheMicrophoneToTheCamera() throws Exception {
        open();
        phone.command("click btnTwoway");
        // Talk mode is open only once the panel shows and the camera has turned its event notices
        // off.
        phone.waitFor(() -> phone.shown("ll_twoway") && "off".equals(ctrl(camera, "evnoti", "evnoti")), 15);
        assertTrue(phone.find("ll_twoway").isShown());
        assertEquals("off", ctrl(camera, "evnoti", "evnoti")); // the camera stops its sound alarms while we talk
        int before = CameraRtspServer.of(camera).talkPackets.get();
        phone.command("release iv_twoway_mic"); // a release with no press sends nothing
        assertEquals(before, CameraRtspServer.of(camera).talkPackets.get());
        phone.command("press iv_twoway_mic");
        phone.command("wait 2");
        phone.command("release iv_twoway_mic");
        // The extra second lets packets already in flight arrive before counting.
        phone.waitFor(() -> CameraRtspServer.of(camera).talkPackets.get() > before, 10);
        phone.command("wait 1");
        int sent = CameraRtspServer.of(camera).talkPackets.get();
        assertTrue("RTP audio at the camera", sent > before);
        phone.command("wait 1");
        // A further second with no new packets shows sending stopped on release.
        assertEquals(sent, CameraRtspServer.of(camera).talkPackets.get()); // stops on release
        phone.command("click btnTwoway");
        phone.waitFor(() -> "on".equals(ctrl(camera, "evnoti", "evnoti")), 15);
        assertEquals("on", ctrl(camera, "evnoti", "evnoti"));
    }

    @Test
    public void voiceClipPlaysToTheCameraAndAnEmptySlotOffersRecording() throws Exception {
        VoiceManager voices = VoiceManager.getInstance(RuntimeEnvironment.getApplication());
        // The second byte of each two-byte sample flips every 40 bytes, i.e. every 20 samples: at
        // 8 kHz, a 400 Hz square wave.
        byte[] clip = new byte[16000]; // one second of 8 kHz 16-bit mono, a tone
        for (int i = 0; i < clip.length; i += 2) clip[i + 1] = (byte) (i % 40 < 20 ? 0x20 : 0xE0);
        Files.write(voices.getVoiceFile(0).toPath(), clip);
        voices.setVoiceEntry(0, "Hello");
        open();
        phone.command("click btnOptionNext");
        phone.command("click btnVoicePlay");
        phone.waitFor(() -> phone.shown("popupListView"), 10);
        // Slot 1 holds no file, so the app offers to record one.
        phone.command("item popupListView 1"); // an empty slot: record one first?
        phone.waitFor(() -> phone.message() != null, 10);
        assertEquals(phone.top().getString(R.string.no_recorded_voice_rec), phone.message());
        phone.command("click android:id/button1"); // Cancel
        // A second after Cancel with no new talk bytes shows the empty slot sent nothing.
        int before = CameraRtspServer.of(camera).talk.size();
        phone.command("wait 1");
        assertEquals(before, CameraRtspServer.of(camera).talk.size());
        phone.command("item popupListView 0");
        phone.waitFor(() -> CameraRtspServer.of(camera).talk.size() >= before + clip.length / 2, 15);
        // 16000 bytes of 16-bit samples are 8000 samples, one u-law byte each.
        assertEquals(before + clip.length / 2, CameraRtspServer.of(camera).talk.size()); // u-law: a byte a sample
    }

    @Test
    public void streamThatNeverComesFallsBackToTheXmppRelay() throws Exception {
        // While blocked the RTSP server sends no frames; finally unblocks it even if the wait
        // fails.
        CameraRtspServer.of(camera).blocked = true;
        try {
            tapCamera();
            phone.waitFor(() -> CameraRelayStream.of(camera) != null, 45); // 25 s without a frame, then the relay
        } finally {
            CameraRtspServer.of(camera).blocked = false;
        }
        // The relay counts only once it has sent frames and the phone has decoded one.
        phone.waitFor(() -> connected() && phone.shown("okButton") && CameraRelayStream.of(camera).framesSent.get() > 0
                && NBMediaManager.getInstance().getSnapShot(camera.jid() + "/" + camera.model) != null, 20);
        phone.command("click okButton"); // the help guide, on this first connect
        CameraRelayStream relay = CameraRelayStream.of(camera);
        assertNotNull("a relay session", relay);
        assertTrue(relay.framesSent.get() > 0);
        assertFalse(phone.find("connectingLinearLayout").isShown());
        assertNotNull("a decoded frame", NBMediaManager.getInstance().getSnapShot(camera.jid() + "/" + camera.model));
        leave();
        // Leaving must both send strm off and end the relay session.
        phone.waitFor(() -> "off".equals(ctrl(camera, "strm", "strm")) && CameraRelayStream.of(camera) == null, 10);
        assertEquals("off", ctrl(camera, "strm", "strm"));
        assertEquals(null, CameraRelayStream.of(camera));
    }

    @Test
    public void droppedStreamIsToldAndReopeningPlaysAgain() throws Exception {
        open();
        // Counts PLAY requests so the reopen below can be checked as exactly one more.
        int plays = CameraRtspServer.of(camera).plays.get();
        CameraRtspServer.of(camera).blocked = true; // the stream stops
        String disconnected = phone.top().getString(R.string.Disconnected);
        try {
            phone.waitFor(() -> disconnected.equals(phone.message()), 40); // about 20 s without a frame
        } finally {
            CameraRtspServer.of(camera).blocked = false;
        }
        assertEquals(disconnected, phone.message());
        phone.command("click android:id/button2"); // OK
        phone.waitFor(() -> !(phone.top() instanceof MediaLive), 10);
        assertFalse(phone.top() instanceof MediaLive);
        open();
        // One new PLAY: reopening started the stream once.
        assertEquals(plays + 1, CameraRtspServer.of(camera).plays.get());
        assertNotNull(NBMediaManager.getInstance().getSnapShot(camera.jid() + "/" + camera.model));
    }

    @Test
    public void flipAndBrightnessAreSavedAndShownOnReopen() throws Exception {
        // Both records are saved before any change and restored in finally, so the camera keeps
        // its settings whatever the test's outcome.
        byte[] flip = CameraDefaults.record(camera, 0x65), image = CameraDefaults.record(camera, 0x50);
        try {
            flipAndBrightness(flip, image);
        } finally {
            CameraDefaults.put(camera, 0x65, flip);
            CameraDefaults.put(camera, 0x50, image);
        }
    }

    private void flipAndBrightness(byte[] flip, byte[] image) throws Exception {
        open();
        phone.command("click btnOptionNext");
        phone.command("click btnFlip");
        phone.waitFor(() -> phone.shown("iv_flip2") && phone.find("iv_flip2").isEnabled(), 10); // once the camera's flip is read
        phone.command("click iv_flip2");
        // Any byte change in the record shows the flip was written to the camera.
        phone.waitFor(() -> !java.util.Arrays.equals(flip, CameraDefaults.record(camera, 0x65)), 15); // saved on the camera
        phone.command("click btnFlip");
        phone.command("click btnBrightness");
        phone.waitFor(() -> phone.shown("sb_brightness"), 10);
        phone.command("seek sb_brightness 7");
        phone.waitFor(() -> !java.util.Arrays.equals(image, CameraDefaults.record(camera, 0x50)), 15);
        leave();
        open();
        phone.command("click btnOptionNext");
        phone.command("click btnFlip");
        // After reopening, the selection comes from the camera's stored flip, not the previous
        // view.
        phone.waitFor(() -> phone.shown("iv_flip2") && phone.find("iv_flip2").isSelected(), 10);
        assertTrue(phone.find("iv_flip2").isSelected());
        assertFalse(phone.find("iv_flip1").isSelected());
        phone.command("click btnFlip");
        phone.command("click btnBrightness");
        phone.waitFor(() -> phone.shown("sb_brightness") && ((SeekBar) phone.find("sb_brightness")).getProgress() == 7, 10);
        assertEquals(7, ((SeekBar) phone.find("sb_brightness")).getProgress());
    }

    @Test
    public void relayGrantedThreeMinutesIsExtendedWhenAccepted() throws Exception {
        CameraStandIn cellar = XmppStandIn.get().cameraBySerial("ZNS6410BN012012"); // grants 180 s, stream blocked
        phone.command("type et_id relayuser1");
        phone.command("type et_pwd Relay!pass4");
        phone.command("click btn_login");
        phone.command("click xmlMainCheck3GCheckOKBtn");
        phone.command("wait 10"); // MainTab logs in again; the relay's ctrl needs that login done
        phone.command("item cameraListView 0");
        phone.command("type xmlPrivateEditText cellar1");
        phone.command("click xmlPrivateOKBtn");
        phone.waitFor(() -> CameraRelayStream.of(cellar) != null && phone.shown("okButton"), 45); // 25 s without a frame, then the relay
        phone.command("click okButton");
        CameraRelayStream relay = CameraRelayStream.of(cellar);
        assertNotNull("a relay session", relay);
        String monitoring = phone.top().getString(R.string.Xmpp_Stream_Extension_Monitoring);
        // The extension prompt is expected before the granted time runs out.
        phone.command("wait 160"); // 15 s before the granted 180 s are over
        phone.waitFor(() -> monitoring.equals(phone.message()), 20);
        assertEquals(monitoring, phone.message());
        phone.command("click android:id/button2"); // OK
        String extended = phone.top().getString(R.string.Xmpp_Stream_Extension_One_Minute);
        // The accepted extension asks the camera for another 60 seconds, confirmed by the toast.
        phone.waitFor(() -> "60".equals(ctrl(cellar, "strm", "delayed")) && extended.equals(ShadowToast.getTextOfLatestToast()), 15);
        assertEquals("60", ctrl(cellar, "strm", "delayed"));
        // The session number current after the extension, compared with the one the stop sends.
        String old = ctrl(cellar, "strm", "sno");
        assertEquals(extended, ShadowToast.getTextOfLatestToast());
        int frames = relay.framesSent.get();
        phone.command("wait 15"); // past the first 180 s
        // Frames still flowing past the first 180 s show the extension took effect.
        assertTrue(relay.framesSent.get() > frames);
        assertTrue(phone.top() instanceof MediaLive);
        leave();
        // The stop must carry a session number different from the one recorded after the
        // extension, and the relay session must end.
        phone.waitFor(() -> !old.equals(ctrl(cellar, "strm", "sno")) && CameraRelayStream.of(cellar) == null, 10);
        assertFalse("the stop names the new session", old.equals(ctrl(cellar, "strm", "sno")));
        assertEquals(null, CameraRelayStream.of(cellar));
    }
}
