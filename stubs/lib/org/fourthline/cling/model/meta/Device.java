/*
 * Stand-in for Cling's org.fourthline.cling.model.meta.Device (Cling is served by no registry): a
 * device's identity and the details read from its description. Services are not described by this
 * stand-in, so the third type parameter is unbounded. Equal when the UDNs are equal.
 */
package org.fourthline.cling.model.meta;

public abstract class Device<DI extends DeviceIdentity, D extends Device, S> {

    private final DI identity;
    private final DeviceDetails details;

    public Device(DI identity, DeviceDetails details) {
        this.identity = identity;
        this.details = details;
    }

    public DI getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** Manufacturer, model name (without a repeated manufacturer) and model number. */
    public String getDisplayString() {
        String manufacturer = null;
        String modelName = null;
        String modelNumber = null;
        if (details != null) {
            if (details.getManufacturerDetails() != null) {
                manufacturer = details.getManufacturerDetails().getManufacturer();
            }
            if (details.getModelDetails() != null) {
                modelName = details.getModelDetails().getModelName();
                modelNumber = details.getModelDetails().getModelNumber();
            }
        }
        if (modelName != null && manufacturer != null && modelName.startsWith(manufacturer)) {
            modelName = modelName.substring(manufacturer.length());
        }
        StringBuilder sb = new StringBuilder();
        if (manufacturer != null) {
            sb.append(manufacturer);
        }
        if (modelName != null && modelName.trim().length() > 0) {
            sb.append(" ").append(modelName.trim());
        }
        if (modelNumber != null && modelNumber.trim().length() > 0) {
            sb.append(" ").append(modelNumber.trim());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && identity.equals(((Device<?, ?, ?>) o).identity);
    }

    @Override
    public int hashCode() {
        return identity.hashCode();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") Identity: " + identity + ", Display: " + getDisplayString();
    }
}
