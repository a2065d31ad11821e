package com.priveria.shc.upnp;

import android.net.wifi.WifiManager;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;

public class CustomUpnpService extends AndroidUpnpServiceImpl{

    @Override
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifi) {

        // Every configuration built by this service keeps a fixed 7000 ms registry maintenance interval.
        return new AndroidUpnpServiceConfiguration(wifi) {
            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                return 7000;
            }
        };
    }

}
