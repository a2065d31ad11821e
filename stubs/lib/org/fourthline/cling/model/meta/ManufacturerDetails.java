/*
 * Stand-in for Cling's org.fourthline.cling.model.meta.ManufacturerDetails (Cling is served by no
 * registry): only the members the app calls.
 */
package org.fourthline.cling.model.meta;

public class ManufacturerDetails {

    private final String manufacturer;

    public ManufacturerDetails(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
