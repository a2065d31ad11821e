/*
 * Stand-in for Cling's org.fourthline.cling.model.meta.RemoteDevice (Cling is served by no
 * registry): a device found on the network.
 */
package org.fourthline.cling.model.meta;

public class RemoteDevice extends Device<RemoteDeviceIdentity, RemoteDevice, Object> {

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceDetails details) {
        super(identity, details);
    }
}
