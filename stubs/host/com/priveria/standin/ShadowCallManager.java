/*
 * Stand-in for the native call manager library (libsmartcam_callmanager): a Robolectric shadow of
 * CallManager's native methods, backed by XmppStandIn. It logs an account in only with its password,
 * reports the roster and presence of the account's cameras, and carries chat to and from them. Like the
 * native library, it reports back later, from its own thread, through CallManager's static cb* methods.
 */
package com.priveria.standin;

import com.ixbelix.smartcam.CallManager;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CallManager.class, isInAndroidSdk = false)
public class ShadowCallManager {
    static final int STATE_OPENING = 2, STATE_OPEN = 3, STATE_CLOSED = 4, ERROR_NONE = 0, ERROR_UNAUTHORIZED = 4;
    static final ScheduledExecutorService NATIVE = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "callmanager-standin");
        t.setDaemon(true);
        return t;
    });
    static volatile String user;

    /** Runs a CallManager callback later on the stand-in's thread, after the Java call has returned. */
    static void later(String callback, Object... args) {
        later(20, callback, args);
    }

    /** As later(callback, args), after a delay as long as a server's answer takes. */
    static void later(long millis, String callback, Object... args) {
        NATIVE.schedule(() -> TurnCallStandIn.callback(callback, args), millis, TimeUnit.MILLISECONDS);
    }

    /** A camera goes off or on line: its presence reaches the logged-in account if the camera is on its roster. */
    public static void setOnline(CameraStandIn c, boolean online) {
        c.online = online;
        XmppStandIn.Account a = account();
        if (a != null && a.roster.contains(c)) later("cbPresenceStatus", c.jid(), c.model, c.nick, "both", online, 0, online);
    }

    /** A chat the camera sends on its own (an event line such as "Motion Detection 2024-05-01 10:20:30"). */
    public static void chatFrom(CameraStandIn c, String body) {
        later("cbReceiveChat", c.jid() + "/" + c.model, body);
    }

    static XmppStandIn.Account account() {
        return XmppStandIn.get().account(user);
    }

    @Implementation
    protected boolean nSetConfiguration(String server, int tlsOption, String elbAddress, int internalPort,
            int externalPort, int natType, boolean logging, String logFilePath, int logLevel) {
        return true;
    }

    @Implementation
    protected boolean nStart(String jid, String pw, int refreshRosterInterval) {
        String id = XmppStandIn.local(jid);
        XmppStandIn.Account a = XmppStandIn.get().account(id);
        boolean ok = a != null && a.password.equals(pw);
        user = ok ? id : null;
        later(300, "cbLoginState", STATE_OPENING, ERROR_NONE);
        later(300, "cbLoginState", ok ? STATE_OPEN : STATE_CLOSED, ok ? ERROR_NONE : ERROR_UNAUTHORIZED);
        return true;
    }

    @Implementation
    protected boolean nStop() {
        user = null;
        later("cbLoginState", STATE_CLOSED, ERROR_NONE);
        return true;
    }

    @Implementation
    protected boolean nRefreshRosters() {
        XmppStandIn.Account a = account();
        if (a == null) return false;
        synchronized (XmppStandIn.get()) {
            for (CameraStandIn c : a.roster) {
                later("cbPresenceStatus", c.jid(), c.model, c.nick, "both", c.online, 0, c.online);
            }
        }
        return true;
    }

    @Implementation
    protected String[] nGetRosters() {
        XmppStandIn.Account a = account();
        if (a == null) return new String[0];
        synchronized (XmppStandIn.get()) {
            return a.roster.stream().map(CameraStandIn::jid).toArray(String[]::new);
        }
    }

    @Implementation
    protected boolean nAddBuddy(String jid) {
        XmppStandIn.Account a = account();
        CameraStandIn c = XmppStandIn.get().camera(jid);
        if (a == null || c == null) return false;
        synchronized (XmppStandIn.get()) {
            if (!a.roster.contains(c)) a.roster.add(c);
        }
        later("cbAddBuddyState", c.jid(), "both");
        later("cbPresenceStatus", c.jid(), c.model, c.nick, "both", c.online, 0, c.online);
        return true;
    }

    @Implementation
    protected boolean nUpdateBuddy(String jid, String nick) {
        CameraStandIn c = XmppStandIn.get().camera(jid);
        if (account() == null || c == null) return false;
        c.nick = nick;
        // the roster push (an item carries no presence), then the camera's presence
        later("cbPresenceStatus", c.jid(), c.model, c.nick, "both", false, 0, false);
        later("cbPresenceStatus", c.jid(), c.model, c.nick, "both", c.online, 0, c.online);
        return true;
    }

    @Implementation
    protected boolean nRemoveBuddy(String jid) {
        XmppStandIn.Account a = account();
        CameraStandIn c = XmppStandIn.get().camera(jid);
        if (a == null || c == null) return false;
        synchronized (XmppStandIn.get()) {
            a.roster.remove(c);
        }
        later("cbRemoveBuddyState", c.jid(), "remove");
        return true;
    }

    @Implementation
    protected boolean nSetPriority(int priority) {
        return account() != null;
    }

    @Implementation
    protected boolean nApproveSubscriber(String jid) {
        return account() != null;
    }

    @Implementation
    protected boolean nDenySubscriber(String jid) {
        return account() != null;
    }

    @Implementation
    protected boolean nSendChat(String jid, String message) {
        CameraStandIn c = XmppStandIn.get().camera(jid);
        if (account() == null || c == null || !c.online) return false;
        // sending takes a moment on a phone: without it Robolectric's paused clock gives the app's
        // System.nanoTime() request sequences (IpcManager) the same value before and after a reply
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1));
        NATIVE.execute(() -> {
            String reply = c.answer(message);
            if (reply != null) later("cbReceiveChat", c.jid() + "/" + c.model, reply);
        });
        return true;
    }

    @Implementation
    protected void nSetStunServerAddresses(String[] addresses) {
    }

    @Implementation
    protected void nSetTurnCredential(String user, String pw) {
    }

    @Implementation
    protected void nSetRtspCredential(String user, String pw) {
        TurnCallStandIn.rtspUser = user;
        TurnCallStandIn.rtspPassword = pw;
    }

    @Implementation
    protected void nAddRtspHeader(String name, String value) {
        synchronized (TurnCallStandIn.RTSP_HEADERS) {
            TurnCallStandIn.RTSP_HEADERS.put(name, value);
        }
    }

    @Implementation
    protected void nClearRtspHeader() {
        synchronized (TurnCallStandIn.RTSP_HEADERS) {
            TurnCallStandIn.RTSP_HEADERS.clear();
        }
    }

    @Implementation
    protected void nSetRtspUri(String uri) {
        TurnCallStandIn.rtspUri = uri;
    }

    @Implementation
    protected void nAddMediaProfile(int id, int audioId, String audioName, int audioClockRate, int audioPriority,
            int audioBitrate, int audioChannels, int videoId, String videoName, int videoClockRate, int videoPriority,
            int videoWidth, int videoHeight, int videoFramerate) {
        TurnCallStandIn.PROFILES.put(id, new int[] {audioId, audioClockRate, videoId, videoWidth, videoHeight, videoFramerate});
    }

    @Implementation
    protected String nInitiateCall(String jid, int mediaProfileId) {
        return TurnCallStandIn.initiate(jid, mediaProfileId);
    }

    @Implementation
    protected boolean nHangup(String sessionId) {
        return TurnCallStandIn.hangup(sessionId);
    }
}
