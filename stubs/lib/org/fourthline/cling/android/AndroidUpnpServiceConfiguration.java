/*
 * Stand-in for Cling's org.fourthline.cling.android.AndroidUpnpServiceConfiguration (Cling is
 * served by no registry): only the members the app calls.
 */
package org.fourthline.cling.android;

import android.net.wifi.WifiManager;

public class AndroidUpnpServiceConfiguration {

    protected WifiManager wifiManager;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /** How often the registry looks for remote devices whose announced max-age ran out. */
    public int getRegistryMaintenanceIntervalMillis() {
        return 3000;
    }
}
