/*
 * Stand-in for the app's web server (www.camera-service.example) and push server
 * (www.pushserver.example): HTTPS on port 443 of this machine, at the loopback address that the hosts file
 * given as -Djdk.net.hosts.file maps the host names to (127.0.0.1 in stubs/host/hosts), its certificate
 * made by keytool at build time (-Dstandin.keystore) and trusted
 * through -Djavax.net.ssl.trustStore. It answers from what it keeps: the accounts of XmppStandIn, its
 * notices, its firmware catalogue and the push tokens it was sent.
 */
package com.priveria.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStandIn {
    /** A notice as Notification2.stw lists it. */
    public static class Notice {
        public final int idx;
        public final String title, body;

        public Notice(int idx, String title, String body) {
            this.idx = idx;
            this.title = title;
            this.body = body;
        }
    }

    public final List<Notice> notices = new ArrayList<>();
    /** Firmware catalogue: model name -> {major, minor, date}. */
    public final Map<String, String[]> firmware = new LinkedHashMap<>();
    /** Push tokens as uploaded: user name -> token. */
    public final Map<String, String> pushTokens = new HashMap<>();
    /** How many of the next token uploads the push server fails (answers "0"). */
    public int pushFailures;
    /** The help and notice boards (mobile/boardList.do, boardNewChk.do). */
    public final Boards boards = new Boards();
    private HttpsServer server;

    public void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.camera-service.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", x -> {
            try {
                String[] reply = handle(x.getRequestURI().getPath(), params(x));
                byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", reply[0] + "; charset=UTF-8");
                x.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
                x.getResponseBody().write(body);
            } finally {
                x.close();
            }
        });
        server.start();
    }

    static Map<String, String> params(HttpExchange x) throws IOException {
        String query = x.getRequestURI().getRawQuery();
        String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String s : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = s.indexOf('=');
            if (eq > 0) p.merge(URLDecoder.decode(s.substring(0, eq), "UTF-8"), URLDecoder.decode(s.substring(eq + 1), "UTF-8"), (a, b) -> a + "," + b); // a repeated name: its values joined by ","
        }
        return p;
    }

    /** {content type, body} for a request; an empty body is answered 404. */
    synchronized String[] handle(String path, Map<String, String> p) {
        XmppStandIn xmpp = XmppStandIn.get();
        switch (path) {
            case "/web/Notification2.stw": {
                StringBuilder s = new StringBuilder("[");
                for (Notice n : notices) {
                    s.append(s.length() > 1 ? "," : "").append("{\"idx\":").append(n.idx).append(",\"title\":\"")
                            .append(json(n.title)).append("\",\"body\":\"").append(json(n.body)).append("\"}");
                }
                return new String[] {"application/json", s.append(']').toString()};
            }
            case "/web/mobile/boardNewChk.do":
                return new String[] {"application/json", boards.newCheck()};
            case "/web/mobile/boardList.do":
                return new String[] {"text/html", boards.list(p.get("boardType"), p.get("country"))};
            case "/web/account.stw":
                return new String[] {"text/plain", account(xmpp, p)};
            case "/web/Auth.stw": {
                XmppStandIn.Account a = xmpp.account(p.get("userid"));
                if (a == null || !a.password.equals(p.get("userpw"))) return new String[] {"application/json", "{}"};
                String expiry = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                        .format(new java.util.Date(System.currentTimeMillis() + 90L * 24 * 3600 * 1000));
                return new String[] {"application/json", "{\"accessToken\":\"" + java.util.UUID.randomUUID()
                        + "\",\"expireTime\":\"" + expiry + "\"}"};
            }
            case "/web/cmm/loginCountDelete.do":
                return new String[] {"text/plain", xmpp.account(p.get("username")) != null ? "OK" : "NOK"};
            case "/web/cmm/download.do": {
                StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FIRMWARE>\n");
                for (Map.Entry<String, String[]> e : firmware.entrySet()) {
                    s.append("<ITEM><NAME>").append(e.getKey()).append("</NAME><MAJOR>").append(e.getValue()[0])
                            .append("</MAJOR><MINOR>").append(e.getValue()[1]).append("</MINOR><DATE>")
                            .append(e.getValue()[2]).append("</DATE></ITEM>\n");
                }
                return new String[] {"text/xml", s.append("</FIRMWARE>\n").toString()};
            }
            case "/web/scripts/ajax/ajax_regist.jsp": { // CHECK_USER;<serial>: OK for a known camera on no account
                String[] data = String.valueOf(p.get("data")).split(";");
                CameraStandIn c = data.length == 2 && data[0].equals("CHECK_USER") ? xmpp.cameraBySerial(data[1]) : null;
                return new String[] {"text/plain", c != null && xmpp.owner(c) == null ? "OK" : "NOK"};
            }
            case "/web/event.stw":
                return new String[] {"application/json", WebEvents.INSTANCE.answer(p)};
            case "/web/token.stw":
                if (pushFailures-- > 0) return new String[] {"text/plain", "0"}; // the push server failing, as often as asked
                pushTokens.put(p.get("username"), p.get("token"));
                return new String[] {"text/plain", "1"};
            default:
                return new String[] {"text/plain", ""};
        }
    }

    static String account(XmppStandIn xmpp, Map<String, String> p) {
        String action = String.valueOf(p.get("action")), id = p.get("username"), mail = p.get("mail");
        switch (action) {
            case "check":
                if (id != null) return xmpp.account(id) == null ? "OK" : "NOK";
                if (mail == null || !mail.contains("@")) return "CHKEMAIL";
                return xmpp.accountByMail(mail) == null ? "OK" : "NOK";
            case "new":
                if (id == null || xmpp.account(id) != null) return "NOK";
                if (mail == null || !mail.contains("@")) return "CHKEMAIL";
                xmpp.register(id, p.get("password"), p.get("name"), mail);
                return "OK";
            case "findname":
                return xmpp.accountByMail(mail) != null ? "OK" : "FINDUSER";
            case "findpw": {
                XmppStandIn.Account a = xmpp.account(id);
                return a != null && a.mail != null && a.mail.equalsIgnoreCase(mail) ? "OK" : "FINDUSER";
            }
            default:
                return "NOK";
        }
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
