/*
 * Stand-in for Cling's org.fourthline.cling.model.meta.RemoteDeviceIdentity (Cling is served by no
 * registry): a remote device's identity plus the URL of its description (the search answer's
 * LOCATION).
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.UDN;

import java.net.URL;

public class RemoteDeviceIdentity extends DeviceIdentity {

    private final URL descriptorURL;

    public RemoteDeviceIdentity(UDN udn, Integer maxAgeSeconds, URL descriptorURL) {
        super(udn, maxAgeSeconds);
        this.descriptorURL = descriptorURL;
    }

    public URL getDescriptorURL() {
        return descriptorURL;
    }
}
