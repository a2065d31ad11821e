/*
 * Pairs a Cling UPnP device with a drawable resource id for list display. Equality and hashing use
 * only the device, so two items for the same device are equal whatever their image ids.
 */
package com.priveria.shc.adapter;

import org.fourthline.cling.model.meta.Device;

public class DeviceItem {

    public Device<?, ?, ?> deviceEntity;
	
	int imageResId;
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DeviceItem that = (DeviceItem) o;

		return deviceEntity.equals(that.deviceEntity);

	}

	@Override
	public int hashCode() {
		return deviceEntity.hashCode();
	}

	public String getSerial() {
		return deviceEntity.getDetails().getSerialNumber();
	}

	public int getImageResId() {
		return imageResId;
	}

    public DeviceItem(Device<?, ?, ?> deviceEntity, int imageResId) {
        this.deviceEntity = deviceEntity;
        this.imageResId = imageResId;
    }

    @Override
    public String toString() {
        return deviceEntity.getDisplayString() + "(" + getSerial() + ")";
    }
}
