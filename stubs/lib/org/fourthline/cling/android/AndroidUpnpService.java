/*
 * Stand-in for Cling's org.fourthline.cling.android.AndroidUpnpService (Cling is served by no
 * registry): only the members the app calls.
 */
package org.fourthline.cling.android;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
