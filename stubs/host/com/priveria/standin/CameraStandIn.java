/*
 * Stand-in for a home security camera, reached over the stand-in XMPP service (see XmppStandIn).
 * It answers the app's chat commands the way a camera does: "ipc://" binary records (85-byte header,
 * little-endian payload) and "ctrl://" control commands. It keeps every record it is sent and returns
 * it on the next GET; a record never sent starts as zeros of the size the app reads, with the camera's
 * own identity filled in.
 */
package com.priveria.standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CameraStandIn {
    static final int HEADER = 85;
    static final int GET = 0, GET_ALL = 1, SET = 4, START = 7, AUTH = 99;
    static final int SYSTEM_CONFIGURATION = 0x18, USER = 0x19, SECURE_USER = 0x413, CMOS = 0x9A, IMAGE = 0x50;
    /** Smallest record the app reads without failing, by command id (the camera's record sizes). */
    static final Map<Integer, Integer> SIZES = new HashMap<>();
    static {
        int[][] sizes = {{0x0F, 0x2DBE}, {0x3F0, 0x2320}, {0x3F1, 0x247}, {0x3F6, 128}, {0x97, 552}, {0x3F2, 682},
            {0x12, 119}, {SYSTEM_CONFIGURATION, 256}, {USER, 33}, {SECURE_USER, 729}, {0x26, 0x11C}, {IMAGE, 414},
            {CMOS, 97}, {0x65, 82}, {0x59, 2057}, {0x95, 2}, {0x3E9, 1}, {0x9B, 1}, {0x9C, 258}, {0x3EA, 258},
            {0x9D, 258}, {0x3EB, 258}, {0xA5, 1}, {0xA6, 400}, {0x3F7, 644}, {0x2D, 19}, {0x2E, 3}, {0x5E, 1},
            {0xC8, 4610}, {0x405, 677}, {0x409, 4}, {0x3F8, 64}, {0x98, 31}, {0x2F, 20}, {0x3B, 20}, {0x6C, 345},
            {0x8F, 65}};
        for (int[] s : sizes) SIZES.put(s[0], s[1]);
    }
    /** Commands whose START is a search that answers with data. */
    static final int[] DATA_STARTS = {0x98, 0x2F, 0x3B};

    public final String serial, model, firmware;
    public String nick, key;
    public boolean online = true;
    /** A newer camera: it answers USER with 26 (not supported), so the app asks SECURE_USER and AUTH. */
    public boolean secureUser;
    /** The preset it last turned to (see CameraPtz). */
    public int ptzPosition;
    /** Behind a network the call reaches only through the TURN relay (the call reports an ICE relay connection). */
    public boolean relayed;
    /** The most seconds it grants an XMPP relay stream session (0: what the app asks; see CameraRelayStream). */
    public int relayLimit;
    /** Behind a NAT: its port map differs from the phone's STUN result, so the app speaks RTSP by chat and gets RTP by UDP (CameraChatRtsp). */
    public boolean behindNat;
    final Map<Integer, byte[]> records = new HashMap<>();
    /** The last "ctrl://" command of each name it was sent, with its parameters (e.g. "nightv" -> {nightv=on, ...}). */
    public final Map<String, Map<String, String>> ctrl = new java.util.concurrent.ConcurrentHashMap<>();
    /** The clips on its SD card (see CameraRecordings). */
    public final CameraRecordings recordings;

    public CameraStandIn(String serial, String model, String firmware, String nick, String key) {
        this.serial = serial;
        this.model = model;
        this.firmware = firmware;
        this.nick = nick;
        this.key = key;
        this.recordings = new CameraRecordings(model);
    }

    public String jid() {
        return serial.toLowerCase() + "@" + XmppStandIn.DOMAIN;
    }

    /** The reply chat body to a chat body the app sent, or null when the camera doesn't answer it. */
    public synchronized String answer(String body) {
        if (body.startsWith("ipc://")) {
            byte[] reply = answerIpc(Base64.getMimeDecoder().decode(body.substring(6)));
            return "ipc://" + Base64.getEncoder().encodeToString(reply);
        }
        if (body.startsWith("rtsp://")) return CameraChatRtsp.of(this).answer(body);
        if (body.startsWith("ctrl://")) {
            String text = new String(Base64.getMimeDecoder().decode(body.substring(7)), StandardCharsets.US_ASCII);
            return "ctrl://" + Base64.getEncoder().encodeToString(answerCtrl(text).getBytes(StandardCharsets.US_ASCII));
        }
        return null;
    }

    byte[] answerIpc(byte[] request) {
        int command = readInt(request, 6), action = request[10] & 0xFF;
        byte[] payload = java.util.Arrays.copyOfRange(request, HEADER, request.length);
        byte result = 1;
        byte[] data = new byte[0];
        if (action == SET) {
            Integer size = SIZES.get(command);
            if ((command == CMOS || command == IMAGE) && size != null && payload.length == size + 1) {
                payload = java.util.Arrays.copyOf(payload, size); // the app appends one 0 byte to these
            }
            records.put(command, CameraDefaults.set(this, command, payload));
            if (command == USER) key = readString(payload, 17, 16);
        } else if (CameraPtz.act(this, command, action, payload)) {
            // a preset kept, removed or turned to, or the tracking flag kept
        } else if (command == USER && secureUser) {
            result = 26;
        } else if (action == START && contains(DATA_STARTS, command)) {
            data = recordings.search(command, payload);
        } else if (action == GET || action == GET_ALL) {
            data = CameraDefaults.now(this, command, record(command));
        } else if (action == START) {
            CameraDefaults.start(this, command);
        } else if (action == AUTH && command == SECURE_USER) {
            // the app sends md5hex("admin:" + the camera's user name (its JID's local part) + ":" + key) at 58
            String md5 = readString(payload, 58, 33), expected = md5Hex("admin:" + serial.toLowerCase() + ":" + key);
            result = (byte) (key != null && !key.isEmpty() && expected.equalsIgnoreCase(md5) ? 1 : 101);
        }
        byte[] reply = java.util.Arrays.copyOf(request, HEADER + data.length);
        reply[12] = result;
        writeInt(reply, 13, data.length);
        System.arraycopy(data, 0, reply, HEADER, data.length);
        return reply;
    }

    byte[] record(int command) {
        byte[] r = records.get(command);
        if (r != null) return r.clone();
        r = new byte[command == USER && model.matches("SNH-101(0N|1NV?)") ? 40 : SIZES.getOrDefault(command, 0)]; // these models' USER is 40 bytes
        CameraDefaults.fill(this, command, r);
        if (command == SYSTEM_CONFIGURATION) {
            writeString(r, 64, model);
            writeString(r, 96, firmware);
            writeString(r, 176, firmware);
            writeString(r, 224, "00:16:6C:" + serial.substring(serial.length() - 6, serial.length() - 4) + ":"
                    + serial.substring(serial.length() - 4, serial.length() - 2) + ":" + serial.substring(serial.length() - 2));
        } else if (command == USER) {
            writeString(r, 17, key);
        } else if (command == SECURE_USER) {
            writeString(r, 1, "admin");
            writeString(r, 17, key);
            r[44] = (byte) (key.isEmpty() ? 0 : 1);
        }
        return r;
    }

    /**
     * The camera detects motion ("m") or audio ("a") at a moment: it records a 30-second clip on its SD card,
     * the web keeps the event (WebEvents), and the account whose roster holds the camera gets it as chat.
     */
    public void raiseEvent(String type, java.time.LocalDateTime when) {
        recordings.add(when, when.plusSeconds(30), type.equals("a") ? "audio" : "motion");
        WebEvents.INSTANCE.add(serial, type, when);
        XmppStandIn.Account a = ShadowCallManager.account();
        if (a != null && online && a.roster.contains(this)) {
            ShadowCallManager.later("cbReceiveChat", jid() + "/" + model, (type.equals("a") ? "Audio" : "Motion") + " Detection "
                    + when.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
    }

    String answerCtrl(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("/")[0].split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Map.Entry<String, String> first = params.entrySet().iterator().next();
        String name = first.getKey(), mode = first.getValue();
        StringBuilder reply = new StringBuilder(name).append('=');
        if (!key.equals(params.get("pw"))) {
            return reply.append("200&seq=").append(params.get("seq")).toString();
        }
        reply.append("true&seq=").append(params.get("seq"));
        ctrl.put(name, params); // kept: night vision, music, manual recording, ... (see ctrl)
        if (name.equals("portmap")) reply.append(behindNat ? CameraChatRtsp.of(this).portmap() : CameraRtspServer.of(this).portmap());
        if (name.equals("record")) reply.append(recordings.manual(mode, params));
        if (name.equals("strm")) reply.append(CameraRelayStream.answer(this, mode, params));
        if (name.equals("led")) {
            if (mode.equals("get")) reply.append("&status=").append(records.getOrDefault(-1, new byte[1])[0] == 1 ? "on" : "off");
            else records.put(-1, new byte[] {(byte) (mode.equals("on") ? 1 : 0)});
        }
        return reply.toString();
    }

    static String md5Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean contains(int[] a, int v) {
        for (int x : a) if (x == v) return true;
        return false;
    }

    static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    static void writeInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    static void writeString(byte[] b, int at, String s) {
        byte[] t = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, at, t.length);
    }

    static String readString(byte[] b, int at, int size) {
        int end = at;
        while (end < at + size && end < b.length && b[end] != 0) end++;
        return new String(b, at, end - at, StandardCharsets.US_ASCII);
    }
}
