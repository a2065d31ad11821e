/*
 * Wraps a settings buffer and names three one-byte fields at offsets 1803, 2639 and 3475, which
 * are 836 bytes apart.
 */
package com.priveria.shc.data.config;

public class SettingsBlockB extends Packet {
	private static final FieldSpec settingAField = FieldSpec.of(1803, 1);
	private static final FieldSpec settingBField = FieldSpec.of(2639, 1);
	private static final FieldSpec settingCField = FieldSpec.of(3475, 1);
	
	public SettingsBlockB(byte[] data) {
		setData(data);
	}
}
