/*
 * Stand-in for the phone's Wi-Fi radio and the networks around it, through Robolectric's Wi-Fi and
 * connectivity shadows (Robolectric's phone is on mobile data and never joins a network by itself):
 * join(ssid) connects the phone to a network the way the system does (connection info, the active
 * network, the DHCP gateway, the broadcasts); a camera's access point hands out this machine (the
 * address "localhost" resolves to) as its gateway. inRange(ssids) sets what a Wi-Fi scan finds.
 */
package com.priveria.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public final class WifiStandIn {
    private WifiStandIn() {
    }

    /** Joins the network ssid ("off": back on mobile data) and tells the apps. */
    public static void join(String ssid) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean off = ssid.equals("off");
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (!off) {
            wifi.setWifiEnabled(true);
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setNetworkId(0);
            DhcpInfo dhcp = new DhcpInfo();
            byte[] a = InetAddress.getByName("localhost").getAddress();
            dhcp.gateway = (a[0] & 0xFF) | (a[1] & 0xFF) << 8 | (a[2] & 0xFF) << 16 | (a[3] & 0xFF) << 24;
            shadowOf(wifi).setDhcpInfo(dhcp);
        }
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(cm).setActiveNetworkInfo(off
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Switches the phone's Wi-Fi radio on or off (off: it leaves its network too). */
    public static void radio(boolean on) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        android.net.NetworkInfo active = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (!on && active != null && active.getType() == ConnectivityManager.TYPE_WIFI) join("off");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
    }

    /** The networks a scan finds from now on. */
    public static void inRange(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            r.BSSID = String.format("02:00:00:00:00:%02x", results.size() + 1);
            r.capabilities = ssid.startsWith("DIRECT-") ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
            r.level = -50;
            results.add(r);
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }
}
