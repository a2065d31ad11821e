/*
 * Holds a single toggle byte at offset 0, which is 0 when built without data.
 */
package com.priveria.shc.data.config;

import java.util.Arrays;

public class ToggleSetting extends Packet {
	private static final FieldSpec flagField = FieldSpec.of(0, 1);
	
	public ToggleSetting(byte[] data) {
		setData(data);
	}

	public ToggleSetting() {
		byte[] dummyPacket = new byte[1];
		Arrays.fill(dummyPacket, (byte)0x00);
		setData(dummyPacket);
	}
	
	/**
	 * Stores the inverse: true writes 0, false writes 1.
	 */
	public void setFlag(boolean flag) {
		writeInt(flagField, (flag) ? 0 : 1);
	}
}
