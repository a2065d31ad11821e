/*
 * Reads and writes one flag byte at offset 9 of a packet buffer, which is a new 65-byte array by
 * default.
 */
package com.priveria.shc.data.config;

public class FlagBlockData extends Packet {
	private static final String TAG = FlagBlockData.class.getSimpleName();
	
	private static final FieldSpec flagField = FieldSpec.of(9, 1);
	
	public FlagBlockData() {
		setData(new byte[65]);
	}
	
	public FlagBlockData(byte[] data) {
		setData(data);
	}
	
	public boolean isFlagSet() {
		boolean set = false;
		
		// Any exception from the read is swallowed, so the flag then reports false.
		try {
			set = readInt(flagField) == 1;
		} catch (Exception e) {
		}
		
		return set;
	}
	
	public void setFlag(boolean flag) {
		// Write failures, unlike read failures, are rethrown wrapped in IllegalStateException.
		try {
			writeInt(flagField, (flag) ? 1 : 0);
		} catch (Exception e) {
			throw new IllegalStateException(TAG + ": unable to store flag", e);
		}
	}
}
