/*
 * Stand-in for the UPnP side of the cameras on the phone's home network: an SSDP responder on UDP
 * port 1900 and the HTTP server of their device description XML, both at the loopback address that
 * "localhost" resolves to through the hosts file (where the Cling stand-in's search goes). Each camera
 * put on the LAN answers an M-SEARCH (ST ssdp:all, upnp:rootdevice or its device type) with its own
 * USN and LOCATION, and its description names its maker, model and serial number.
 */
package com.priveria.standin;

import com.sun.net.httpserver.HttpServer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpnpCameraStandIn {
    static final String MANUFACTURER = "ExampleVendor", DEVICE_TYPE = "urn:schemas-upnp-org:device:Basic:1";
    /** The cameras plugged into the home network. */
    public final List<CameraStandIn> lan = new CopyOnWriteArrayList<>();
    private String base;

    public void start() throws Exception {
        InetAddress here = InetAddress.getByName("localhost");
        HttpServer http = HttpServer.create(new InetSocketAddress(here, 0), 0);
        http.createContext("/", x -> {
            try {
                CameraStandIn c = camera(x.getRequestURI().getPath().replaceAll("^/(.*)\\.xml$", "$1"));
                byte[] body = c == null ? new byte[0] : description(c).getBytes(StandardCharsets.UTF_8);
                x.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
                x.sendResponseHeaders(c == null ? 404 : 200, c == null ? -1 : body.length);
                x.getResponseBody().write(body);
            } finally {
                x.close();
            }
        });
        http.start();
        base = "http://" + here.getHostAddress() + ":" + http.getAddress().getPort() + "/";
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(here, 1900));
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[8192];
            while (true) {
                try {
                    DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                    udp.receive(in);
                    String request = new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII);
                    for (CameraStandIn c : lan) {
                        String answer = answer(request, c);
                        if (answer == null) continue;
                        byte[] out = answer.getBytes(StandardCharsets.US_ASCII);
                        udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                    }
                } catch (Exception e) {
                    if (udp.isClosed()) return;
                }
            }
        }, "ssdp-standin");
        t.setDaemon(true);
        t.start();
    }

    /** The search answer of a camera, or null when the request is no M-SEARCH for it. */
    String answer(String request, CameraStandIn c) {
        if (!request.startsWith("M-SEARCH * HTTP/1.1")) return null;
        String st = null;
        for (String line : request.split("\r\n")) {
            if (line.regionMatches(true, 0, "ST:", 0, 3)) st = line.substring(3).trim();
        }
        if (!"ssdp:all".equals(st) && !"upnp:rootdevice".equals(st) && !DEVICE_TYPE.equals(st)) return null;
        String usn = "uuid:" + udn(c) + ("ssdp:all".equals(st) ? "" : "::" + st);
        return "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base + c.serial + ".xml\r\n"
                + "SERVER: Linux/3.0 UPnP/1.0 camera/" + c.firmware + "\r\nST: " + st + "\r\nUSN: " + usn + "\r\n\r\n";
    }

    String description(CameraStandIn c) {
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>\n<device>\n"
                + "<deviceType>" + DEVICE_TYPE + "</deviceType>\n<friendlyName>" + c.model + "</friendlyName>\n"
                + "<manufacturer>" + MANUFACTURER + "</manufacturer>\n<modelName>" + c.model + "</modelName>\n"
                + "<modelNumber>" + c.model + "</modelNumber>\n<serialNumber>" + c.serial + "</serialNumber>\n"
                + "<UDN>uuid:" + udn(c) + "</UDN>\n</device>\n</root>\n";
    }

    CameraStandIn camera(String serial) {
        for (CameraStandIn c : lan) if (c.serial.equalsIgnoreCase(serial)) return c;
        return null;
    }

    static String udn(CameraStandIn c) {
        return java.util.UUID.nameUUIDFromBytes(c.serial.getBytes(StandardCharsets.US_ASCII)).toString();
    }
}
