/*
 * Stand-in for Cling's org.fourthline.cling.registry.Registry (Cling is served by no registry; an
 * interface there, one class here): keeps the remote devices the control point found, tells the
 * listeners about them and drops a device once its announced max-age has run out. Only the members
 * the app and the stand-in control point call.
 */
package org.fourthline.cling.registry;

import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.types.UDN;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {

    protected final AndroidUpnpServiceConfiguration configuration;
    /**
     * Every callback in this stub runs on the thread that caused it, such as the search thread or
     * the maintainer, outside the lock. Cling's registry hands each listener callback to its
     * registry listener executor instead.
     */
    protected final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();
    /** Known remote devices by UDN, with the time (ms) at which each expires. */
    protected final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();
    protected final Map<UDN, Long> expirations = new LinkedHashMap<UDN, Long>();
    protected volatile boolean shutdown;
    protected final Thread maintainer;

    public Registry(AndroidUpnpServiceConfiguration configuration) {
        this.configuration = configuration;
        maintainer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!shutdown) {
                    try {
                        Thread.sleep(Registry.this.configuration.getRegistryMaintenanceIntervalMillis());
                    } catch (InterruptedException e) {
                        return;
                    }
                    removeExpiredDevices();
                }
            }
        }, "cling-registry-maintainer");
        maintainer.setDaemon(true);
        maintainer.start();
    }

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    /** Called once a device's description was read; false when the registry is shut down. */
    public boolean notifyDiscoveryStart(RemoteDevice device) {
        if (shutdown) {
            return false;
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceDiscoveryStarted(this, device);
        }
        return true;
    }

    public void notifyDiscoveryFailure(RemoteDevice device, Exception ex) {
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceDiscoveryFailed(this, device, ex);
        }
    }

    public void addDevice(RemoteDevice device) {
        if (shutdown) {
            return;
        }
        UDN udn = device.getIdentity().getUdn();
        synchronized (this) {
            remoteDevices.put(udn, device);
            expirations.put(udn, expiration(device.getIdentity()));
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceAdded(this, device);
        }
    }

    /** A known device answered again: its max-age starts over. False when the device is unknown. */
    public synchronized boolean update(RemoteDeviceIdentity identity) {
        if (!remoteDevices.containsKey(identity.getUdn())) {
            return false;
        }
        expirations.put(identity.getUdn(), expiration(identity));
        return true;
    }

    public void removeAllRemoteDevices() {
        List<RemoteDevice> removed;
        synchronized (this) {
            removed = new ArrayList<RemoteDevice>(remoteDevices.values());
            remoteDevices.clear();
            expirations.clear();
        }
        for (RemoteDevice device : removed) {
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceRemoved(this, device);
            }
        }
    }

    public void shutdown() {
        if (shutdown) {
            return;
        }
        shutdown = true;
        maintainer.interrupt();
        synchronized (this) {
            remoteDevices.clear();
            expirations.clear();
        }
    }

    protected void removeExpiredDevices() {
        List<RemoteDevice> removed = new ArrayList<RemoteDevice>();
        long now = System.currentTimeMillis();
        synchronized (this) {
            Iterator<Map.Entry<UDN, Long>> it = expirations.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UDN, Long> entry = it.next();
                if (entry.getValue() < now) {
                    removed.add(remoteDevices.remove(entry.getKey()));
                    it.remove();
                }
            }
        }
        for (RemoteDevice device : removed) {
            for (RegistryListener listener : listeners) {
                listener.remoteDeviceRemoved(this, device);
            }
        }
    }

    private static long expiration(RemoteDeviceIdentity identity) {
        return System.currentTimeMillis() + identity.getMaxAgeSeconds() * 1000L;
    }
}
