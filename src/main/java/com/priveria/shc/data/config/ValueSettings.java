/*
 * Reads and writes three single-byte settings at offsets 24, 72 and 96 of a larger record.
 */
package com.priveria.shc.data.config;

public class ValueSettings extends Packet {
	private static final FieldSpec mode = FieldSpec.of(24, 1);
	private static final FieldSpec level = FieldSpec.of(72, 1);
	private static final FieldSpec enabled = FieldSpec.of(96, 1);
	
	public ValueSettings(byte[] data) {
		setData(data);
	}

	public int getMode() {
		return readInt(mode);
	}

	public void setMode(int mode) {
		writeInt(ValueSettings.mode, mode);
	}

	/**
	 * The byte reads signed, so a stored 200 comes back as -56.
	 */
	public int getLevel() {
		return readInt(level);
	}
	
	public void setLevel(int level) {
		writeInt(ValueSettings.level, level);
	}
	
	/**
	 * Only the stored value 1 counts as enabled; setEnabled writes 1 or 0.
	 */
	public boolean isEnabled() {
		return readInt(enabled) == 1;
	}
	
	public void setEnabled(boolean enabled) {
		writeInt(ValueSettings.enabled, (enabled) ? 1 : 0);
	}
}
