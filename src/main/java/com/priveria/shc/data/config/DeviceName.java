/*
 * Reads a device name from the first 64 bytes, cut at the first NUL.
 */
package com.priveria.shc.data.config;

public class DeviceName extends Packet {
	
	private static final FieldSpec nameField = FieldSpec.of(0, 64);
	
	public DeviceName(byte[] data) {
		setData(data);
	}
	
	public String getName() {
		return readString(nameField);
	}
}
