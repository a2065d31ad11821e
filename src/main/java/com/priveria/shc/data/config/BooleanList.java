/*
 * Turns a raw byte buffer into one boolean per byte.
 */
package com.priveria.shc.data.config;

import java.util.ArrayList;

public class BooleanList extends Packet {
	private static final FieldSpec firstSlot = FieldSpec.of(0, 4);
	private static final FieldSpec secondSlot = FieldSpec.of(0, 4);
	private static final FieldSpec thirdSlot = FieldSpec.of(0, 4);
	
	public BooleanList(byte[] data) {
		setData(data);
	}

	/**
	 * Each byte maps to true only when it is exactly 1, so 2 or 0xFF give false; a null or empty
	 * buffer gives an empty list.
	 */
	public ArrayList<Boolean> getFlags() {
		ArrayList<Boolean> flags = new ArrayList<Boolean>();
		byte[] data = getData();
		if (data != null && data.length > 0) {
			for (byte b : data) {
				flags.add(b == 1);
			}
		}
		return flags;
	}
}
