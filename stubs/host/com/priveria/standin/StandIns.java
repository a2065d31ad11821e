/*
 * Starts the stand-ins once per process (the web server on 127.0.0.1:443; the XMPP service and its
 * cameras live in XmppStandIn and answer through ShadowCallManager) and gives them the demo account that
 * the README's start script logs in with: "demouser1" / "Demo!pass2" with two cameras online.
 */
package com.priveria.standin;

public final class StandIns {
    public static final String DEMO_ID = "demouser1", DEMO_PASSWORD = "Demo!pass2";
    private static WebStandIn web;
    public static UpnpCameraStandIn upnp;
    public static CameraApStandIn ap;

    private StandIns() {
    }

    public static synchronized WebStandIn start() throws Exception {
        MicStandIn.install();
        if (web != null) return web;
        web = new WebStandIn();
        web.start();
        Boards.fromEnvironment(web);
        XmppStandIn xmpp = XmppStandIn.get();
        XmppStandIn.Account demo = xmpp.register(DEMO_ID, DEMO_PASSWORD, "Demo User", "demo@mail.test");
        CameraStandIn front = xmpp.addCamera(new CameraStandIn("ZNS6410BN001010", "SNH-P6410BN", "1.10_170101", "Front door", "key1234"));
        demo.roster.add(front);
        java.time.LocalDate today = java.time.LocalDate.now(); // events (with their SD clips) and a continuous recording
        front.raiseEvent("m", today.minusDays(1).atTime(8, 15, 0));
        front.raiseEvent("a", today.minusDays(1).atTime(9, 30, 10));
        front.raiseEvent("m", today.minusDays(3).atTime(20, 0, 0));
        front.recordings.add(today.minusDays(1).atTime(10, 0, 0), today.minusDays(1).atTime(10, 5, 0), "continuous");
        demo.roster.add(xmpp.addCamera(new CameraStandIn("ZNS6411BN002020", "SNH-E6411BN", "1.20_170301", "Garden", "key5678")));
        // a second account: "Hall" is a newer camera that checks its key itself (SECURE_USER AUTH)
        XmppStandIn.Account cams = xmpp.register("camuser1", "Cam!pass11", "Camera User", "cams@mail.example");
        cams.roster.add(xmpp.addCamera(new CameraStandIn("ZNS6411BN004040", "SNH-E6411BN", "1.20_170301", "Hall", "hall5678")));
        cams.roster.get(0).secureUser = true;
        cams.roster.add(xmpp.addCamera(new CameraStandIn("ZNS6410BN005050", "SNH-P6410BN", "1.10_170101", "Porch", "porch12")));
        cams.roster.add(xmpp.addCamera(new CameraStandIn("ZNS6410BN006060", "SNH-P6410BN", "1.10_170101", "Shed", "shed123")));
        // a third account for the camera settings: "Nursery" has pan/tilt, privacy schedules and video profiles; "Loft" is a P6410BN
        XmppStandIn.Account setup = xmpp.register("setupuser1", "Setup!pass1", "Setup User", "setup@mail.example");
        setup.roster.add(xmpp.addCamera(new CameraStandIn("ZNS6410PN007070", "SNH-V6410PN", "1.40_170701", "Nursery", "nurs123")));
        setup.roster.add(xmpp.addCamera(new CameraStandIn("ZNS6410BN009090", "SNH-P6410BN", "1.10_170101", "Loft", "loft123")));
        setup.roster.add(xmpp.addCamera(new CameraStandIn("ZN1011N010101", "SNH-1011N", "2.13_150713", "Studio", "stud123"))); // uploads events to Google
        web.firmware.put("SNH-P6410BN", new String[] {"1", "10", "170101"});
        web.firmware.put("SNH-E6411BN", new String[] {"1", "20", "170301"});
        // on the home network: the two cameras above and a new one, on no roster yet and without a key
        upnp = new UpnpCameraStandIn();
        upnp.lan.addAll(demo.roster);
        upnp.lan.add(xmpp.addCamera(new CameraStandIn("ZNS6430BN003030", "SNH-V6430BN", "1.30_170501", "", "")));
        upnp.lan.add(xmpp.addCamera(new CameraStandIn("ZNS1011N0013013", "SNH-1011N", "2.13_150713", "", ""))); // its wizard has the Google Drive step
        upnp.start();
        // live view: a pan/tilt camera, and an older one whose stream the app opens itself (port map, STUN, RTSP)
        XmppStandIn.Account live = xmpp.register("liveuser1", "Live!pass3", "Live User", "live@mail.example");
        live.roster.add(xmpp.addCamera(new CameraStandIn("ZNV6410PN007070", "SNH-V6410PN", "1.10_170101", "Hall PT", "ptkey12")));
        live.roster.add(xmpp.addCamera(new CameraStandIn("ZN1010N008080", "SNH-1010N", "1.08_150101", "Attic", "attic12")));
        // "Yard" runs firmware older than the catalogue's for its model: the app offers the upgrade before live view;
        live.roster.add(xmpp.addCamera(new CameraStandIn("ZNS6411BN011011", "SNH-E6411BN", "1.10_170101", "Yard", "yard123")));
        live.roster.get(2).relayed = true; // and its stream comes through the TURN relay, which allows a relay's time limit
        web.firmware.put("SNH-V6410PN", new String[] {"1", "10", "170101"});
        // "Cellar": its stream never gets through to the phone (the network between drops it), so the app falls back to the XMPP relay
        CameraStandIn cellar = xmpp.addCamera(new CameraStandIn("ZNS6410BN012012", "SNH-P6410BN", "1.10_170101", "Cellar", "cellar1"));
        xmpp.register("relayuser1", "Relay!pass4", "Relay User", "relay@mail.example").roster.add(cellar);
        CameraRtspServer.of(cellar).blocked = true;
        cellar.relayLimit = 180; // and grants a relay stream 180 s at a time, which the app may extend
        // "Garage" (an older camera like "Attic") is behind a NAT: the app speaks RTSP to it by chat and gets its RTP by UDP
        CameraStandIn garage = xmpp.addCamera(new CameraStandIn("ZN1010N014014", "SNH-1010N", "1.08_150101", "Garage", "garage1"));
        xmpp.register("natuser1", "Nat!pass5", "NAT User", "nat@mail.example").roster.add(garage);
        garage.behindNat = true;
        // Wi-Fi Direct setup: a new camera's own access point (the phone finds "DIRECT-AB12-SmartCam" in a scan)
        // and the home networks it sees; it is on the service only once it is sent HomeNet and its password
        ap = new CameraApStandIn();
        ap.camera = new CameraStandIn("ZNS6411BN010101", "SNH-E6411BN", "1.20_170301", "", "");
        ap.networks.put("HomeNet", new String[] {"WPA2", "home!pass1", "82"});
        ap.networks.put("Neighbour", new String[] {"WPA", "next!door9", "45"});
        ap.networks.put("CafeOpen", new String[] {"open", "", "60"});
        ap.start();
        StunStandIn.start(3478);
        System.setProperty("robolectric.bindRealServices", "true"); // a phone binds the app's own services
        return web;
    }
}
