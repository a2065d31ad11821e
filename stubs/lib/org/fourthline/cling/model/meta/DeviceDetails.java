/*
 * Stand-in for Cling's org.fourthline.cling.model.meta.DeviceDetails (Cling is served by no
 * registry): what a device description tells of the device. Only the members the app calls.
 */
package org.fourthline.cling.model.meta;

public class DeviceDetails {

    private final ManufacturerDetails manufacturerDetails;
    private final ModelDetails modelDetails;
    private final String serialNumber;

    public DeviceDetails(ManufacturerDetails manufacturerDetails, ModelDetails modelDetails, String serialNumber) {
        this.manufacturerDetails = manufacturerDetails;
        this.modelDetails = modelDetails;
        this.serialNumber = serialNumber;
    }

    public ManufacturerDetails getManufacturerDetails() {
        return manufacturerDetails;
    }

    public ModelDetails getModelDetails() {
        return modelDetails;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
