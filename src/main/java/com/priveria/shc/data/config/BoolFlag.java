/*
 * Reads and writes one boolean byte at offset 0; only the stored value 1 reads as true.
 */
package com.priveria.shc.data.config;

public class BoolFlag extends Packet {
	private static final FieldSpec flag = FieldSpec.of(0, 1);

	public BoolFlag(byte[] data) {
		setData(data);
	}
	
	public boolean isFlag() {
		return readInt(flag) == 1;
	}

	public void setFlag(boolean flag) {
		writeInt(BoolFlag.flag, (flag) ? 1 : 0);
	}
}
