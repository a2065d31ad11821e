/*
 * Connects to a Cling Android UPnP service and feeds device discovery to an
 * AddCameraIntro.UpnpListener. Pass serviceConnection to a bind call. Once the service is
 * connected, the registry is cleared, the listener is added and a search is started; unbind later
 * detaches the listener and shuts the registry down.
 */
package com.priveria.shc.upnp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.priveria.shc.main.addcamera.AddCameraIntro;
import com.priveria.shc.util.AppLog;

import org.fourthline.cling.android.AndroidUpnpService;

public class UpnpBinding {

    public static final String TAG = "a";

    private AndroidUpnpService binder;
    private AddCameraIntro.UpnpListener callback;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            try {
                binder = (AndroidUpnpService) service;
            } catch (Exception e){
                AppLog.logException(TAG, e);
            }

            // Old remote devices are removed before the listener is added, so the callback hears
            // only about devices found by the search that follows.
            binder.getRegistry().removeAllRemoteDevices();
            binder.getRegistry().addListener(callback);
            binder.getControlPoint().search();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            binder = null;
        }
    };

    public UpnpBinding(AddCameraIntro.UpnpListener callback){
        this.callback = callback;
    }

    /**
     * Does nothing after a disconnect, because binder is then null. The callback is removed before
     * the registry is shut down.
     */
    public void unbind() {
        if (binder != null) {
            binder.getRegistry().removeListener(callback);
            binder.getRegistry().shutdown();
        }
    }
}
