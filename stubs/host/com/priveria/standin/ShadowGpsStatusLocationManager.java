/*
 * Host fix for Robolectric: its LocationManager refuses the GpsStatus API on every SDK above 30, while the
 * platform refuses it only to apps that target above 30. This app targets 30, so the listener is taken
 * and dropped, as on a phone without GPS fixes.
 */
package com.priveria.standin;

import android.location.GpsStatus;
import android.location.LocationManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
