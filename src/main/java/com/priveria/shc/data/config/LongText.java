/*
 * Reads text from the first 400 bytes, ending at the first NUL.
 */
package com.priveria.shc.data.config;

public class LongText extends Packet {
	
	private static final FieldSpec text = FieldSpec.of(0, 400);
	
	public LongText(byte[] data) {
		setData(data);
	}

	public String getText() {
		return readString(text);
	}
}
