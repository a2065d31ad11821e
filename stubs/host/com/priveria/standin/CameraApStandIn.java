/*
 * Stand-in for a camera in Wi-Fi Direct setup mode: the HTTP API of the camera's own access point (port 80,
 * the camera at 192.168.123.1 and the access point's DHCP gateway on a phone). It answers on this machine, at
 * the address its host name resolves to through the hosts file; start() points the app's camera address (the
 * system property "shc.camera.ap") at that name. GET /information names the camera; GET /device/network/aplist
 * lists the home networks the camera sees; PUT /device/network keeps the Wi-Fi settings it is sent (GET
 * /device/network returns them) and, when they name a home network with its password, the camera joins that
 * network and shows on the service (XmppStandIn), where the app then finds it.
 */
package com.priveria.standin;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraApStandIn {
    public static final String HOST = "camera-ap.standin.example";
    /** The camera in setup mode whose access point the phone joins (one at a time). */
    public volatile CameraStandIn camera;
    /** The home networks in the camera's range: ssid -> {security, password, rssi}. */
    public final Map<String, String[]> networks = new ConcurrentHashMap<>();
    /** The Wi-Fi settings the camera was last sent (empty before): ssid, password, security. */
    public final Map<String, String> wireless = new ConcurrentHashMap<>();

    public void start() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
        http.createContext("/", x -> {
            try {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                x.getRequestBody().transferTo(in);
                String body = answer(x.getRequestMethod(), x.getRequestURI().getPath(), in.toString(StandardCharsets.UTF_8));
                byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "application/xml");
                x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : out.length);
                x.getResponseBody().write(out);
            } finally {
                x.close();
            }
        });
        http.start();
        System.setProperty("shc.camera.ap", HOST);
    }

    /** The answer body to a request, or null (404). */
    String answer(String method, String path, String body) {
        CameraStandIn c = camera;
        if (c == null) return null;
        if (method.equals("GET") && path.equals("/information")) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceInfo><manufacturer>" + UpnpCameraStandIn.MANUFACTURER
                    + "</manufacturer><modelID>" + c.model + "</modelID><swVersion>" + c.firmware + "</swVersion><SerialNumber>"
                    + c.serial + "</SerialNumber></DeviceInfo>";
        }
        if (method.equals("GET") && path.equals("/device/network/aplist")) {
            StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><aplists>");
            int id = 0;
            for (Map.Entry<String, String[]> n : networks.entrySet()) {
                s.append("<aplist><id>").append(id++).append("</id><ssid>").append(n.getKey()).append("</ssid><rssi>")
                        .append(n.getValue()[2]).append("</rssi><security>").append(n.getValue()[0]).append("</security></aplist>");
            }
            return s.append("</aplists>").toString();
        }
        if (method.equals("GET") && path.equals("/device/network")) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Network><selectedNetwork>Wireless</selectedNetwork><wireless><ssid>"
                    + wireless.getOrDefault("ssid", "") + "</ssid><security>" + wireless.getOrDefault("security", "")
                    + "</security></wireless></Network>";
        }
        if (method.equals("PUT") && path.equals("/device/network")) {
            for (String tag : new String[] {"ssid", "password", "security"}) {
                Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
                wireless.put(tag, m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "");
            }
            String[] home = networks.get(wireless.get("ssid"));
            if (home != null && home[1].equals(wireless.get("password"))) {
                XmppStandIn.get().addCamera(c); // the camera joins the home network and logs in to the service
            }
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResponseStatus><statusCode>0</statusCode></ResponseStatus>";
        }
        return null;
    }
}
