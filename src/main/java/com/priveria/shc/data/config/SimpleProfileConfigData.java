/*
 * Wraps one profile's bytes; flagField at offset 132 is what ProfileConfigManager reads as the
 * selection flag.
 */
package com.priveria.shc.data.config;

public class SimpleProfileConfigData extends Packet {
	public static final FieldSpec flagField = FieldSpec.of(132, 1);
	
	public SimpleProfileConfigData(byte[] data) {
		setData(data);
	}
}
