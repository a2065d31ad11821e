/*
 * Stand-in for Cling's org.fourthline.cling.controlpoint.ControlPoint (Cling is served by no
 * registry; an interface there, one class here). search() sends one SSDP M-SEARCH (ST ssdp:all) as
 * a unicast datagram to port 1900 of this machine ("localhost", the loopback address the hosts file
 * gives it; no multicast leaves the machine), reads the answers for the
 * MX time, fetches each new device's description XML from the answer's LOCATION and hands the
 * device to the registry, as Cling's search and descriptor retrieval do.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.registry.Registry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

public class ControlPoint {

    private static final Logger log = Logger.getLogger(ControlPoint.class.getName());

    public static final String SEARCH_ADDRESS = "localhost";
    public static final int SSDP_PORT = 1900;
    public static final int MX_SECONDS = 3;
    public static final int DEFAULT_MAX_AGE_SECONDS = 1800;

    protected final Registry registry;

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    /** Searches asynchronously for all devices; the registry's listeners hear of each one. */
    public void search() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                searchNow();
            }
        }, "cling-search");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Only answers to this one search are heard. NOTIFY alive and byebye advertisements, which
     * Cling's router receives on its multicast socket, never reach this stub, so a device leaves
     * the registry only when its max-age runs out or all devices are removed.
     */
    protected void searchNow() {
        DatagramSocket socket = null;
        try {
            InetAddress target = InetAddress.getByName(SEARCH_ADDRESS);
            socket = new DatagramSocket(new InetSocketAddress(target, 0));
            String request = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + SEARCH_ADDRESS + ":" + SSDP_PORT + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: " + MX_SECONDS + "\r\n"
                    + "ST: ssdp:all\r\n\r\n";
            byte[] data = request.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(data, data.length, target, SSDP_PORT));

            // Answers are read for MX plus one second, 4 s here, and later ones are lost when the
            // socket closes. Cling's router keeps its datagram socket open and still handles
            // answers that arrive late.
            long deadline = System.currentTimeMillis() + (MX_SECONDS + 1) * 1000L;
            byte[] buffer = new byte[8192];
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                received(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log.log(Level.WARNING, "search failed", e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /** One search answer: a known device is refreshed, a new one is described and registered. */
    protected void received(String answer) {
        String[] lines = answer.split("\r?\n");
        if (lines.length == 0 || !lines[0].startsWith("HTTP/1.1 200")) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.US), lines[i].substring(colon + 1).trim());
            }
        }
        String location = headers.get("LOCATION");
        String usn = headers.get("USN");
        if (location == null || usn == null || !usn.startsWith(UDN.PREFIX)) {
            return;
        }
        int separator = usn.indexOf("::");
        UDN udn = UDN.valueOf(separator < 0 ? usn : usn.substring(0, separator));
        int maxAge = DEFAULT_MAX_AGE_SECONDS;
        String cacheControl = headers.get("CACHE-CONTROL");
        if (cacheControl != null && cacheControl.toLowerCase(Locale.US).contains("max-age")) {
            try {
                maxAge = Integer.parseInt(cacheControl.substring(cacheControl.indexOf('=') + 1).trim());
            } catch (NumberFormatException e) {
                // keep the default
            }
        }
        RemoteDeviceIdentity identity;
        try {
            identity = new RemoteDeviceIdentity(udn, maxAge, new URL(location));
        } catch (Exception e) {
            log.log(Level.WARNING, "bad LOCATION " + location, e);
            return;
        }
        if (registry.update(identity)) {
            return;
        }
        RemoteDevice device;
        try {
            device = new RemoteDevice(identity, describe(identity.getDescriptorURL()));
        } catch (Exception e) {
            registry.notifyDiscoveryFailure(new RemoteDevice(identity, null), e);
            return;
        }
        if (registry.notifyDiscoveryStart(device)) {
            registry.addDevice(device);
        }
    }

    /** Reads the root device's manufacturer, model and serial number from its description XML. */
    protected DeviceDetails describe(URL descriptorURL) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) descriptorURL.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        Element root;
        InputStream in = connection.getInputStream();
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
            connection.disconnect();
        }
        Element device = child(root, "device");
        if (device == null) {
            throw new IllegalArgumentException("no <device> in " + descriptorURL);
        }
        // Only these four values of the root device are kept. Cling's descriptor binder also reads
        // the friendly name, device type, embedded devices and services.
        return new DeviceDetails(
                new ManufacturerDetails(text(device, "manufacturer")),
                new ModelDetails(text(device, "modelName"), text(device, "modelNumber")),
                text(device, "serialNumber"));
    }

    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                String nodeName = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
                if (nodeName.equals(name) || nodeName.endsWith(":" + name)) {
                    return (Element) node;
                }
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }
}
