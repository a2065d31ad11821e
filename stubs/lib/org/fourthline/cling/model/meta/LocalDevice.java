/*
 * Stand-in for Cling's org.fourthline.cling.model.meta.LocalDevice (Cling is served by no
 * registry): a device this program would publish itself; the stand-in publishes none.
 */
package org.fourthline.cling.model.meta;

public class LocalDevice extends Device<DeviceIdentity, LocalDevice, Object> {

    public LocalDevice(DeviceIdentity identity, DeviceDetails details) {
        super(identity, details);
    }
}
