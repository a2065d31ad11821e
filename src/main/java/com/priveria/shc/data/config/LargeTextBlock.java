/*
 * Owns a zeroed 512-byte buffer into which setText writes NUL-padded text from offset 0.
 */
package com.priveria.shc.data.config;

public class LargeTextBlock extends Packet {
	
	private static final FieldSpec text = FieldSpec.of(0, 512);
	
	public LargeTextBlock() {
		setData(new byte[512]);
	}

	public void setText(String text) {
		writeString(LargeTextBlock.text, text);
	}
}
