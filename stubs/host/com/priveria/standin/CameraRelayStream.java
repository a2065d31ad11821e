/*
 * Stand-in for a camera's XMPP relay stream (the fallback when its RTSP stream can't reach the phone): the
 * "ctrl://strm=out" command opens a stream session (answered with its number "sno" and the granted "expire"),
 * after which the camera sends its video as "strm://" chat messages, one H.264 access unit (Annex-B: SPS + PPS
 * + IDR every 10th frame, else a P slice) a message, Base64 of "type=video&sno=..&frmseq=..&pktseq=0&keyfrm=..
 * &marker=true&tstmp=<ms>&pkt=" + the bytes, at 10 frames a second, until the granted time is over (the asked
 * "expire", at most the camera's relayLimit). "strm=off&sno=N" ends session N; "strm=off&sno=N&delayed=S" instead
 * goes on under a new session number for S more seconds (answered with the new "sno" and "delayed").
 */
package com.priveria.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraRelayStream extends Thread {
    static final AtomicInteger NUMBERS = new AtomicInteger(100);
    static final Map<Integer, CameraRelayStream> SESSIONS = new ConcurrentHashMap<>();

    final CameraStandIn camera;
    volatile int sno;
    /** When the granted time is over (ms). */
    volatile long deadline;
    /** Frames sent over the relay. */
    public final AtomicInteger framesSent = new AtomicInteger();

    CameraRelayStream(CameraStandIn camera) {
        super("relay-standin-" + camera.serial);
        setDaemon(true);
        this.camera = camera;
        this.sno = NUMBERS.incrementAndGet();
    }

    /** The camera's relay session now running, or null. */
    public static CameraRelayStream of(CameraStandIn camera) {
        for (CameraRelayStream s : SESSIONS.values()) if (s.camera == camera) return s;
        return null;
    }

    /** The rest of the camera's reply to a "strm" command (mode out / off). */
    static String answer(CameraStandIn camera, String mode, Map<String, String> params) {
        if (mode.equals("out")) {
            CameraRelayStream s = new CameraRelayStream(camera);
            int expire = Integer.parseInt(params.getOrDefault("expire", "420"));
            if (camera.relayLimit > 0) expire = Math.min(expire, camera.relayLimit);
            s.deadline = System.currentTimeMillis() + expire * 1000L;
            SESSIONS.put(s.sno, s);
            s.start();
            return "&sno=" + s.sno + "&expire=" + expire;
        }
        if (mode.equals("off")) {
            CameraRelayStream s = SESSIONS.remove(Integer.parseInt(params.getOrDefault("sno", "-1")));
            if (s != null && params.containsKey("delayed")) { // extended: the stream goes on as a new session
                s.sno = NUMBERS.incrementAndGet();
                s.deadline = System.currentTimeMillis() + Integer.parseInt(params.get("delayed")) * 1000L;
                SESSIONS.put(s.sno, s);
                return "&sno=" + s.sno + "&delayed=" + params.get("delayed");
            }
            if (s != null) s.interrupt();
            return "&sno=" + params.get("sno");
        }
        return "";
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100); // after the reply
            for (int n = 0; !isInterrupted() && camera.online && System.currentTimeMillis() < deadline; n++) {
                ByteArrayOutputStream unit = new ByteArrayOutputStream();
                byte[] start = {0, 0, 0, 1};
                if (n % 10 == 0) {
                    unit.write(start);
                    unit.write(new byte[] {0x67, 0x42, 0x00, 0x1E, 0x28, 0x16});
                    unit.write(start);
                    unit.write(new byte[] {0x68, (byte) 0xCE, 0x3C, (byte) 0x80});
                }
                byte[] slice = new byte[400 + (n % 5) * 100];
                slice[0] = (byte) (n % 10 == 0 ? 0x65 : 0x41);
                for (int i = 1; i < slice.length; i++) slice[i] = (byte) (n + i | 0x10); // no start code inside
                unit.write(start);
                unit.write(slice);
                String header = "type=video&sno=" + sno + "&frmseq=" + n + "&pktseq=0&keyfrm=" + (n % 10 == 0) + "&marker=true&tstmp="
                    + n * 100 + "&pkt=";
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                packet.write(header.getBytes(StandardCharsets.US_ASCII));
                packet.write(unit.toByteArray());
                ShadowCallManager.later(0, "cbReceiveChat", camera.jid() + "/" + camera.model,
                    "strm://" + Base64.getEncoder().encodeToString(packet.toByteArray()));
                framesSent.incrementAndGet();
                Thread.sleep(100);
            }
        } catch (InterruptedException | java.io.IOException e) {
            // session over
        } finally {
            SESSIONS.remove(sno, this);
        }
    }
}
