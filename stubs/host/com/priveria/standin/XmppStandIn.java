/*
 * Stand-in for the XMPP service behind the native call manager, in process: the accounts with their
 * passwords (shared with the web stand-in, so an account made by sign-up logs in), each account's roster
 * of stand-in cameras, and chat carried to and from those cameras.
 */
package com.priveria.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmppStandIn {
    public static final String DOMAIN = "xmpp.camservice.example";
    static final XmppStandIn INSTANCE = new XmppStandIn();

    /** One account of the service: its password and profile, and the cameras on its roster. */
    public static class Account {
        public String password, name, mail;
        public final List<CameraStandIn> roster = new ArrayList<>();
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, CameraStandIn> cameras = new LinkedHashMap<>();

    public static XmppStandIn get() {
        return INSTANCE;
    }

    public synchronized Account register(String id, String password, String name, String mail) {
        Account a = new Account();
        a.password = password;
        a.name = name;
        a.mail = mail;
        accounts.put(id.toLowerCase(), a);
        return a;
    }

    public synchronized Account account(String id) {
        return id == null ? null : accounts.get(id.toLowerCase());
    }

    public synchronized Account accountByMail(String mail) {
        for (Account a : accounts.values()) if (a.mail != null && a.mail.equalsIgnoreCase(mail)) return a;
        return null;
    }

    public synchronized String idOf(Account account) {
        for (Map.Entry<String, Account> e : accounts.entrySet()) if (e.getValue() == account) return e.getKey();
        return null;
    }

    /** A camera the service knows; it stands on no roster until it is added to one. */
    public synchronized CameraStandIn addCamera(CameraStandIn camera) {
        cameras.put(camera.jid(), camera);
        return camera;
    }

    /** The account whose roster holds this camera, or null. */
    public synchronized Account owner(CameraStandIn camera) {
        for (Account a : accounts.values()) if (a.roster.contains(camera)) return a;
        return null;
    }

    /** The camera with this JID (bare or full, any case), or null. */
    public synchronized CameraStandIn camera(String jid) {
        return jid == null ? null : cameras.get(bare(jid));
    }

    public synchronized CameraStandIn cameraBySerial(String serial) {
        return camera(serial + "@" + DOMAIN);
    }

    static String bare(String jid) {
        int slash = jid.indexOf('/');
        return (slash < 0 ? jid : jid.substring(0, slash)).toLowerCase();
    }

    static String local(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }
}
