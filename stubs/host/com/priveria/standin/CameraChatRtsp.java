/*
 * Stand-in for a camera behind a NAT the phone can't open a TCP connection through: the camera's RTSP server as the
 * app reaches it relayed over XMPP chat ("rtsp://" + Base64 of each request; the reply goes back the same way), and
 * its RTP sent by UDP to the address and ports the app's SETUP names (destination=, client_port=). The answers are
 * CameraRtspServer's (digest challenge with the camera's key, SDP with H.264 97 and PCMU 0, SETUP, PLAY,
 * GET_PARAMETER, TEARDOWN) and so are the frames (its Streamer), video from one UDP socket and audio from another,
 * both bound to the address the camera's host name resolves to for this run. Its port map reports addresses
 * (inside the NAT, outside, as seen by the service) that differ from each other and from the phone's STUN result,
 * so the app takes this path; the outside ones are never called on it.
 */
package com.priveria.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class CameraChatRtsp {
    static final Map<CameraStandIn, CameraChatRtsp> ALL = new java.util.concurrent.ConcurrentHashMap<>();

    final CameraRtspServer server;
    final DatagramSocket video, audio;
    /** The last request line of each method it was sent by chat. */
    public final Map<String, String> lastRequest = new java.util.concurrent.ConcurrentHashMap<>();
    boolean authorized;
    String session = Long.toHexString(System.nanoTime() & 0xFFFFFFFL);
    int[] profile = CameraRtspServer.PROFILES.get(3);
    InetSocketAddress videoTo, audioTo;
    Thread streamer;

    public static CameraChatRtsp of(CameraStandIn camera) {
        return ALL.computeIfAbsent(camera, c -> {
            try {
                return new CameraChatRtsp(c);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    CameraChatRtsp(CameraStandIn camera) throws IOException {
        server = CameraRtspServer.of(camera);
        InetAddress at = InetAddress.getByName(CameraRtspServer.HOST);
        video = new DatagramSocket(new InetSocketAddress(at, 0));
        audio = new DatagramSocket(new InetSocketAddress(at, 0));
    }

    /** The port map: inside the NAT its own address, outside and as the service sees it its routers' (documentation) addresses. */
    String portmap() {
        int port = server.port();
        return "&internal=" + server.address() + ":" + port + "&external=198.51.100.20:" + port + "&global=203.0.113.20:" + port;
    }

    /** The chat reply to an "rtsp://" chat body; null for the bare prefix (the app's hello / goodbye). */
    synchronized String answer(String body) {
        byte[] text = Base64.getMimeDecoder().decode(body.substring(7));
        Map<String, String> req;
        try {
            req = text.length == 0 ? null : CameraRtspServer.read(new ByteArrayInputStream(text), server);
        } catch (IOException e) {
            return null;
        }
        if (req == null) return null;
        String[] line = req.get("").split(" ");
        String method = line[0], url = line.length > 1 ? line[1] : "", cseq = req.get("cseq");
        lastRequest.put(method, req.get(""));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/profile(\\d+)/").matcher(url);
        if (m.find() && CameraRtspServer.PROFILES.containsKey(Integer.parseInt(m.group(1)))) profile = CameraRtspServer.PROFILES.get(Integer.parseInt(m.group(1)));
        if (req.get("authorization") != null) authorized = server.digestOk(req.get("authorization"), method);
        StringBuilder reply = new StringBuilder();
        String body2 = "";
        if (!authorized) {
            reply.append("RTSP/1.0 401 Unauthorized\r\nCSeq: ").append(cseq).append("\r\nWWW-Authenticate: Digest realm=\""
                + CameraRtspServer.REALM + "\", nonce=\"" + CameraRtspServer.NONCE + "\"\r\n");
        } else {
            reply.append("RTSP/1.0 200 OK\r\nCSeq: ").append(cseq).append("\r\n");
            switch (method) {
                case "OPTIONS":
                    reply.append("Public: OPTIONS, DESCRIBE, SETUP, PLAY, GET_PARAMETER, TEARDOWN\r\n");
                    break;
                case "DESCRIBE":
                    body2 = "v=0\r\no=- 0 0 IN IP4 " + server.address() + "\r\ns=" + server.camera.model + "\r\nt=0 0\r\n"
                        + "m=video 0 RTP/AVP 97\r\na=rtpmap:97 H264/90000\r\na=framesize:97 " + profile[0] + "-" + profile[1]
                        + "\r\na=framerate:" + profile[2] + ".0\r\na=control:trackID=v\r\n"
                        + "m=audio 0 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=control:trackID=a\r\n";
                    reply.append("Content-Type: application/sdp\r\nContent-Length: ").append(body2.length()).append("\r\n");
                    break;
                case "SETUP": // where the app wants the track: destination=<ip>;client_port=<p>-<p+1>
                    String transport = req.getOrDefault("transport", "");
                    java.util.regex.Matcher d = java.util.regex.Pattern.compile("destination=([^;]+)").matcher(transport);
                    java.util.regex.Matcher p = java.util.regex.Pattern.compile("client_port=(\\d+)").matcher(transport);
                    boolean isAudio = url.endsWith("trackID=a");
                    if (d.find() && p.find()) {
                        InetSocketAddress to = new InetSocketAddress(d.group(1), Integer.parseInt(p.group(1)));
                        if (isAudio) audioTo = to;
                        else videoTo = to;
                    }
                    int from = (isAudio ? audio : video).getLocalPort();
                    reply.append("Session: ").append(session).append(";timeout=60\r\n");
                    reply.append("Transport: RTP/AVP/UDP;unicast;mode=play;client_port=").append(from).append('-').append(from + 1)
                        .append(";ssrc=5C00;source=").append(server.address()).append("\r\n");
                    break;
                case "PLAY":
                    reply.append("Session: ").append(session).append("\r\nRTP-Info: url=").append(url).append("/trackID=v;seq=0;rtptime=0\r\n");
                    break;
                default: // GET_PARAMETER, TEARDOWN
                    reply.append("Session: ").append(session).append("\r\n");
            }
        }
        if (authorized && method.equals("PLAY") && streamer == null && videoTo != null && !server.blocked) {
            server.plays.incrementAndGet();
            streamer = server.new Streamer(null, profile, Long.MAX_VALUE) {
                @Override
                void send(int channel, byte[] packet) throws IOException {
                    InetSocketAddress to = channel == 0 ? videoTo : audioTo;
                    if (to != null) (channel == 0 ? video : audio).send(new DatagramPacket(packet, packet.length, to));
                }
            };
            streamer.start();
        }
        if (method.equals("TEARDOWN") && streamer != null) {
            streamer.interrupt();
            streamer = null;
            authorized = false;
        }
        return "rtsp://" + Base64.getEncoder().encodeToString((reply + "\r\n" + body2).getBytes(StandardCharsets.US_ASCII));
    }
}
