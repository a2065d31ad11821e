/*
 * Stand-in for Cling's org.fourthline.cling.registry.RegistryListener (Cling is served by no
 * registry): only the callbacks the app overrides.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

public interface RegistryListener {

    /** A device answered and its description was read; its services are not yet known. */
    void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device);

    void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex);

    void remoteDeviceAdded(Registry registry, RemoteDevice device);

    void remoteDeviceRemoved(Registry registry, RemoteDevice device);

    void localDeviceRemoved(Registry registry, LocalDevice device);
}
