/*
 * Stand-in for the native call manager's media calls (libsmartcam_callmanager's Jingle/TURN session):
 * initiateCall places a call to a camera, which the native library carries as RTSP to the camera's stream
 * (connection type CT_Rtsp). Here the call speaks RTSP over TCP to the camera's stand-in RTSP server
 * (CameraRtspServer) with the credential, URI and headers the app set, and reports back as the library
 * does, from its own thread, through CallManager's static callbacks: session states (SENTINITIATE,
 * RECEIVEDACCEPT, INPROGRESS; RECEIVEDREJECT when the camera refuses; DEINIT at the end), the media
 * connections with the negotiated codec, and every RTP packet received. hangup tears the call down.
 */
package com.priveria.standin;

import com.ixbelix.smartcam.CallManager;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TurnCallStandIn extends Thread {
    static final int SENTINITIATE = 1, RECEIVEDACCEPT = 6, RECEIVEDREJECT = 10, INPROGRESS = 14, DEINIT = 15;
    static final int RECV_ONLY = 2, SEND_RECV = 3, CT_RTSP = 1, CT_ICE_RELAY = 4;
    static final AtomicInteger IDS = new AtomicInteger();
    /** The media profiles the app added: id -> {audio pt, audio clock, video pt, width, height, fps}. */
    static final Map<Integer, int[]> PROFILES = new ConcurrentHashMap<>();
    static final Map<String, TurnCallStandIn> CALLS = new ConcurrentHashMap<>();
    static volatile String rtspUser = "", rtspPassword = "", rtspUri = "";
    static final Map<String, String> RTSP_HEADERS = new java.util.LinkedHashMap<>();

    final String id;
    final CameraStandIn camera;
    final int profile;
    final Map<String, String> headers;
    final String uri;
    volatile Socket socket;
    volatile boolean hungUp;
    int cseq;

    TurnCallStandIn(CameraStandIn camera, int profile) {
        super("turn-call-standin");
        setDaemon(true);
        this.id = "jingle-" + IDS.incrementAndGet();
        this.camera = camera;
        this.profile = profile;
        synchronized (RTSP_HEADERS) {
            headers = new java.util.LinkedHashMap<>(RTSP_HEADERS);
        }
        uri = rtspUri;
    }

    /** nInitiateCall: the new session's id, or "" when the camera is unknown or offline. */
    static String initiate(String jid, int profileId) {
        CameraStandIn c = XmppStandIn.get().camera(jid);
        if (ShadowCallManager.user == null || c == null || !c.online) return "";
        TurnCallStandIn call = new TurnCallStandIn(c, profileId);
        CALLS.put(call.id, call);
        call.start();
        return call.id;
    }

    /** nHangup: TEARDOWN and close; the session then ends with DEINIT. */
    static boolean hangup(String id) {
        TurnCallStandIn call = id == null ? null : CALLS.get(id);
        if (call == null) return false;
        call.hungUp = true;
        try {
            Socket s = call.socket;
            if (s != null) {
                call.request(s.getOutputStream(), "TEARDOWN", call.url(), "");
                s.close();
            }
        } catch (IOException e) {
            // already gone
        }
        return true;
    }

    String url() {
        CameraRtspServer server = CameraRtspServer.of(camera);
        String path = uri == null || uri.isEmpty() ? "/profile" + profile + "/media.smp" : uri;
        return "rtsp://" + server.address() + ":" + server.port() + path;
    }

    @Override
    public void run() {
        callback("cbSessionState", id, SENTINITIATE);
        CameraRtspServer server = CameraRtspServer.of(camera);
        String url = url();
        try (Socket s = new Socket(server.address(), server.port())) {
            socket = s;
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Map<String, String> r = exchange(in, out, "OPTIONS", url, "");
            if (r.get("").contains(" 401 ")) {
                String challenge = r.getOrDefault("www-authenticate", "");
                String realm = field(challenge, "realm"), nonce = field(challenge, "nonce");
                String response = CameraRtspServer.md5(CameraRtspServer.md5(rtspUser + ":" + realm + ":" + rtspPassword) + ":" + nonce
                    + ":" + CameraRtspServer.md5("OPTIONS:" + url));
                r = exchange(in, out, "OPTIONS", url, "Authorization: Digest username=\"" + rtspUser + "\", realm=\"" + realm
                    + "\", nonce=\"" + nonce + "\", uri=\"" + url + "\", response=\"" + response + "\"\r\n");
            }
            if (!r.get("").contains(" 200 ")) {
                reject();
                return;
            }
            Map<String, String> sdp = exchange(in, out, "DESCRIBE", url, "Accept: application/sdp\r\n");
            if (!sdp.get("").contains(" 200 ")) {
                reject();
                return;
            }
            callback("cbSessionState", id, RECEIVEDACCEPT);
            String session = exchange(in, out, "SETUP", url + "/trackID=v", "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n")
                .getOrDefault("session", "").split(";")[0];
            exchange(in, out, "SETUP", url + "/trackID=a", "Transport: RTP/AVP/TCP;unicast;interleaved=2-3\r\nSession: " + session + "\r\n");
            StringBuilder play = new StringBuilder("Session: " + session + "\r\n");
            headers.forEach((k, v) -> play.append(k).append(": ").append(v).append("\r\n"));
            if (!headers.containsKey("Range")) play.append("Range: npt=0.000-\r\n");
            if (!exchange(in, out, "PLAY", url, play.toString()).get("").contains(" 200 ")) { // e.g. 457: a range the camera has not
                reject();
                return;
            }
            // the negotiated codecs: the profile the app asked for, at the size and rate the camera's SDP gives
            int[] p = PROFILES.getOrDefault(profile, new int[] {0, 8000, 97, 0, 0, 0});
            String body = sdp.getOrDefault("body", "");
            java.util.regex.Matcher size = java.util.regex.Pattern.compile("framesize:\\d+ (\\d+)-(\\d+)").matcher(body);
            java.util.regex.Matcher rate = java.util.regex.Pattern.compile("framerate:(\\d+)").matcher(body);
            boolean sized = size.find();
            int w = sized ? Integer.parseInt(size.group(1)) : p[3], h = sized ? Integer.parseInt(size.group(2)) : p[4];
            int fps = rate.find() ? Integer.parseInt(rate.group(1)) : p[5];
            callback("cbAddMediaConnection", false, id, RECV_ONLY, 0L, p[0], "PCMU", p[1], 0, 0, 1, p[2], "H264", fps, h, 90000, 1, w);
            callback("cbAddMediaConnection", true, id, SEND_RECV, 0x5C0A0L, p[0], "PCMU", p[1], 0, 0, 1, p[2], "H264", fps, h, 90000, 1, w);
            int type = camera.relayed ? CT_ICE_RELAY : CT_RTSP; // a camera reached only through the TURN relay
            callback("cbConnectionReady", false, RECV_ONLY, true, false, type, type);
            callback("cbConnectionReady", true, SEND_RECV, true, true, type, type);
            callback("cbSessionState", id, INPROGRESS);
            while (!hungUp) {
                int b = in.read();
                if (b < 0) break;
                if (b != '$') continue; // a text reply (GET_PARAMETER, TEARDOWN) between packets
                int channel = in.read();
                byte[] packet = new byte[in.readUnsignedShort()];
                in.readFully(packet);
                if (channel == 0 || channel == 2) callback("cbRecvRtp", channel == 2, RECV_ONLY, packet);
            }
        } catch (IOException e) {
            if (!hungUp) callback("cbSessionState", id, RECEIVEDREJECT);
        } finally {
            CALLS.remove(id);
            callback("cbSessionState", id, DEINIT);
        }
    }

    /** Sends an RTP packet to the camera, interleaved on a channel of the call's RTSP connection; false when the call has none. */
    boolean send(int channel, byte[] packet) {
        Socket s = socket;
        if (s == null || hungUp) return false;
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write(new byte[] {'$', (byte) channel, (byte) (packet.length >> 8), (byte) packet.length});
                out.write(packet);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    void reject() {
        callback("cbSessionState", id, RECEIVEDREJECT);
    }

    /** Sends a request and reads its reply (status line under "", lower-case headers, the body under "body"). */
    Map<String, String> exchange(DataInputStream in, OutputStream out, String method, String url, String headers) throws IOException {
        request(out, method, url, headers);
        Map<String, String> reply = new java.util.LinkedHashMap<>();
        for (String line; !(line = line(in)).isEmpty(); ) {
            int colon = line.indexOf(':');
            if (reply.isEmpty()) reply.put("", line);
            else if (colon > 0) reply.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        int length = Integer.parseInt(reply.getOrDefault("content-length", "0"));
        if (length > 0) reply.put("body", new String(in.readNBytes(length), StandardCharsets.US_ASCII));
        return reply;
    }

    synchronized void request(OutputStream out, String method, String url, String headers) throws IOException {
        out.write((method + " " + url + " RTSP/1.0\r\nCSeq: " + cseq++ + "\r\nUser-Agent: libjingle\r\n" + headers + "\r\n")
            .getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    static String line(DataInputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("closed");
            if (b != '\r') s.append((char) b);
        }
        return s.toString();
    }

    static String field(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : "";
    }

    /** Calls one of CallManager's static callbacks, as the native library does from its thread. */
    static void callback(String name, Object... args) {
        try {
            for (Method m : CallManager.class.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    m.invoke(null, args);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }
}
