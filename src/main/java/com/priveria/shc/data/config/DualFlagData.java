/*
 * Views a caller-supplied buffer as two one-byte flags at offsets 0 and 2; a flag reads true only
 * when its byte holds exactly 1, and setters write 1 or 0.
 */
package com.priveria.shc.data.config;

public class DualFlagData extends Packet {
	private static final FieldSpec firstFlagField = FieldSpec.of(0, 1);
	private static final FieldSpec secondFlagField = FieldSpec.of(2, 1);
	
	public DualFlagData(byte[] data) {
		setData(data);
	}
	
	public boolean isFirstFlag() {
		return readInt(firstFlagField) == 1;
	}
	
	public void setFirstFlag(boolean flag) {
		writeInt(firstFlagField, (flag) ? 1 : 0);
	}
	
	public boolean isSecondFlag() {
		return readInt(secondFlagField) == 1;
	}
	
	public void setSecondFlag(boolean flag) {
		writeInt(secondFlagField, (flag) ? 1 : 0);
	}
}
