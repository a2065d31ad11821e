/*
 * Stand-in for the settings a camera has before the app ever changes them (a camera's factory state), and for
 * what a camera does with some records besides keeping them: its clock runs, it scans the Wi-Fi networks around
 * it, it joins the network it is told to, it keeps ten video profiles of which a SET names the active one, and it
 * formats its SD card. Used by CameraStandIn for records never sent and for SETs and STARTs it acts on.
 */
package com.priveria.standin;

import java.time.LocalDateTime;

public final class CameraDefaults {
    static final int NETWORK = 0x0F, NETWORK_6XXX = 0x3F0, IF_EXTENSION = 0x3F1, DOT11 = 0x3F6, SCAN = 0x97, SCAN_6XXX = 0x3F2,
            DATETIME = 0x12, MEDIA = 0x26, STORAGE = 0x2D, STORAGE_FORMAT = 0x32, SIMPLE_PROFILE = 0xC8;
    static final int PROFILE = 461, ACTIVE_FLAG = 132;
    /** The Wi-Fi networks around every stand-in camera: SSID, security, signal (0-100). */
    static final Object[][] NETWORKS = {{"HomeNet", "WPA2PSK", 90}, {"Cafe", "OPEN", 50}, {"Neighbour", "WEP", 20}};

    private CameraDefaults() {
    }

    static boolean legacy(CameraStandIn c) {
        return c.model.matches("SNH-10(10|11)NV?");
    }

    /** Fills a record the camera was never sent with the camera's own values. */
    static void fill(CameraStandIn c, int command, byte[] r) {
        switch (command) {
            case MEDIA: // mic on at level 5, speaker 5
                r[0xD2] = 1;
                r[0xD4] = 5;
                r[legacy(c) ? 0x11A : 0x11B] = 5;
                break;
            case NETWORK_6XXX: // Wi-Fi on, on the strongest network around
                r[0x2A9] = 1;
                CameraStandIn.writeString(r, 0x4F4, (String) NETWORKS[0][0]);
                break;
            case NETWORK: // the older models' record (AccountData): Wi-Fi on (0x5B4), on the strongest network (0x4F4)
                r[0x5B4] = 1;
                CameraStandIn.writeString(r, 0x4F4, (String) NETWORKS[0][0]);
                break;
            case DOT11:
                CameraStandIn.writeString(r, 0, CameraStandIn.readString(c.record(IF_EXTENSION), 0x40, 0x80).isEmpty()
                        ? (String) NETWORKS[0][0] : CameraStandIn.readString(c.record(IF_EXTENSION), 0x40, 0x80));
                break;
            case SCAN:
            case SCAN_6XXX:
                CameraStandIn.writeInt(r, 0, NETWORKS.length);
                for (int i = 0; i < NETWORKS.length; i++) {
                    CameraStandIn.writeString(r, 4 + 84 * i, (String) NETWORKS[i][0]);
                    String security = (String) NETWORKS[i][1]; // the older models name it None, WEP or WPA/WPA2 PSK
                    if (command == SCAN) security = security.equals("OPEN") ? "None" : security.startsWith("WPA") ? "WPA/WPA2 PSK" : security;
                    CameraStandIn.writeString(r, 4 + 84 * i + 64, security);
                    r[4 + 84 * i + 80] = (byte) (int) (Integer) NETWORKS[i][2];
                }
                r[r.length - 1] = 1; // Wi-Fi enabled
                break;
            case STORAGE: // a 32 GB card, 20 GB free, ready (status 13, working)
                CameraStandIn.writeInt(r, 10, 30436);
                CameraStandIn.writeInt(r, 14, 20110);
                r[18] = 13;
                break;
            case SIMPLE_PROFILE: // profiles 1..10, each numbered in its first byte; 5 is active
                for (int i = 0; i < 10; i++) r[PROFILE * i] = (byte) (i + 1);
                r[PROFILE * 4 + ACTIVE_FLAG] = 1;
                break;
            default:
                break;
        }
    }

    /** A record the camera answers a GET with, as it stands now (the clock has run since it was set). */
    static byte[] now(CameraStandIn c, int command, byte[] r) {
        if (command == STORAGE && r[18] == 11) { // "formatted" is told once, then the card is ready again
            byte[] ready = r.clone();
            ready[18] = 13;
            c.records.put(STORAGE, ready);
        }
        if (command == DATETIME && r.length >= 114) {
            LocalDateTime t = LocalDateTime.now();
            int[] v = {t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
            for (int i = 0; i < v.length; i++) CameraStandIn.writeInt(r, 90 + 4 * i, v[i]);
        }
        return r;
    }

    /** The record the camera keeps for a SET of this payload (a profile SET makes that profile the active one). */
    static byte[] set(CameraStandIn c, int command, byte[] payload) {
        if (command == SIMPLE_PROFILE && payload.length == PROFILE) {
            byte[] all = c.record(SIMPLE_PROFILE);
            int index = payload[0] - 1;
            if (index < 0 || index > 9) return all;
            for (int i = 0; i < 10; i++) all[PROFILE * i + ACTIVE_FLAG] = 0;
            System.arraycopy(payload, 0, all, PROFILE * index, PROFILE);
            all[PROFILE * index + ACTIVE_FLAG] = 1;
            return all;
        }
        return payload;
    }

    /** The record the camera holds now for a command (a test looks at what the app saved, or sets a state). */
    public static byte[] record(CameraStandIn c, int command) {
        synchronized (c) {
            return c.record(command);
        }
    }

    public static void put(CameraStandIn c, int command, byte[] r) {
        synchronized (c) {
            c.records.put(command, r);
        }
    }

    /** A START the camera acts on: formatting empties the card (status 11 = formatted). */
    static void start(CameraStandIn c, int command) {
        if (command == STORAGE_FORMAT) {
            byte[] s = c.record(STORAGE);
            System.arraycopy(s, 10, s, 14, 4);
            s[18] = 11;
            c.records.put(STORAGE, s);
        }
    }
}
