package com.priveria.shc.upnp;

import android.net.wifi.WifiManager;

import org.a.a.a.c;
import org.a.a.a.d;

public class CustomUpnpService extends d{

    @Override
    protected c a(WifiManager wifi) {

        // Every c built by this service returns the fixed 7000 from a().
        return new c(wifi) {
            @Override
            public int a() {
                return 7000;
            }
        };
    }

}
