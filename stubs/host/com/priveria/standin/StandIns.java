/*
 * Starts the stand-ins once per process (the web server on 127.0.0.1:443; the XMPP service and its
 * cameras live in XmppStandIn and answer through ShadowCallManager) and gives them the demo account that
 * the README's start script logs in with: "demouser1" / "Demo!pass2" with two cameras online.
 */
package com.priveria.standin;

public final class StandIns {
    public static final String DEMO_ID = "demouser1", DEMO_PASSWORD = "Demo!pass2";
    private static WebStandIn web;

    private StandIns() {
    }

    public static synchronized WebStandIn start() throws Exception {
        if (web != null) return web;
        web = new WebStandIn();
        web.start();
        XmppStandIn xmpp = XmppStandIn.get();
        XmppStandIn.Account demo = xmpp.register(DEMO_ID, DEMO_PASSWORD, "Demo User", "demo@mail.example");
        demo.roster.add(xmpp.addCamera(new CameraStandIn("ZNS6410BN001010", "SNH-P6410BN", "1.10_170101", "Front door", "key1234")));
        demo.roster.add(xmpp.addCamera(new CameraStandIn("ZNS6411BN002020", "SNH-E6411BN", "1.20_170301", "Garden", "key5678")));
        web.firmware.put("SNH-P6410BN", new String[] {"1", "10", "170101"});
        web.firmware.put("SNH-E6411BN", new String[] {"1", "20", "170301"});
        return web;
    }
}
