/*
 * Stand-in for Cling's org.fourthline.cling.android.AndroidUpnpServiceImpl (Cling is served by no
 * registry): the bound service that holds the registry and the control point. Only the members the
 * app calls, plus the Service lifecycle.
 */
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

    protected Registry registry;
    protected ControlPoint controlPoint;
    protected Binder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidUpnpServiceConfiguration configuration =
                createConfiguration((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        // This stub builds the registry and control point directly, whereas Cling's real service
        // creates them inside a full UPnP stack with a network router and protocol factory.
        registry = new Registry(configuration);
        controlPoint = new ControlPoint(registry);
    }

    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
        return new AndroidUpnpServiceConfiguration(wifiManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        registry.shutdown();
        super.onDestroy();
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        @Override
        public Registry getRegistry() {
            return registry;
        }

        @Override
        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }
}
