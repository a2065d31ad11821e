/*
 * Holds one boolean byte at offset 0; only the stored value 1 reads as active, and setActive
 * writes 1 or 0.
 */
package com.priveria.shc.data.config;

public class BoolSetting extends Packet {
	private static final FieldSpec active = FieldSpec.of(0, 1);

	public BoolSetting(byte[] data) {
		setData(data);
	}
	
	public boolean isActive() {
		return readInt(active) == 1;
	}

	public void setActive(boolean active) {
		writeInt(BoolSetting.active, (active) ? 1 : 0);
	}
}
