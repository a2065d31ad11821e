/*
 * Builds a single 69-byte preset record and fills its fields at the record-0 offsets inherited
 * from PtzPresetBase.
 */
package com.priveria.shc.data.config;

public class PtzPreset extends PtzPresetBase {
	
	/**
	 * Matches the 69-byte stride PtzPresetBase uses between records.
	 */
	private final int RECORD_SIZE = 69;
	
	public PtzPreset() {
		super();
		setData(new byte[RECORD_SIZE]);
	}
	
	public void setName(String name) {
		writeString(nameField, name);
	}
	
	public void setLabel(String label) {
		writeString(labelField, label);
	}
	
	public void setEnabled(boolean enabled) {
		writeInt(enabledField, enabled ? 1 : 0);
	}
	
	public void setIndex(int index) {
		writeInt(indexField, index);
	}
}
