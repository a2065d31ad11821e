/*
 * Wraps a buffer of consecutive 69-byte preset records, giving name access by record index and a
 * toString dump of the first five records. The constructor logs that dump at once, so the buffer
 * must already cover five records.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppLog;

public class PtzPresetTable extends PtzPresetBase {
	private static final String TAG = "p";
	
	private final int tableSize = 256;
	/**
	 * Number of records toString prints; reading all five needs at least 4 * 69 + 53 = 329 bytes,
	 * the end of the fifth record's tilt-normal field, or readInt throws.
	 */
	private final int entryCount = 5;

	public PtzPresetTable(byte[] data) {
		// Logging toString reads every int field of five records, so a shorter buffer fails during
		// construction.
		setData(data);
		AppLog.debug2(TAG, "" + this.toString());
	}
	
	public String getFirstName() {
		return super.readName(0);
	}
	
	public String getThirdName() {
		return super.readName(2);
	}
	
	public void setThirdName(String name) {
		// Overwrites only the 16 name bytes of record 2; text over 16 bytes is logged and leaves
		// the record as it was.
		super.writeName(2, name);
	}
	
	public String getFourthName() {
		return super.readName(3);
	}
	
	public void setFourthName(String name) {
		super.writeName(3, name);
	}
	
	public String getFifthName() {
		return super.readName(4);
	}
	
	public void setFifthName(String name) {
		super.writeName(4, name);
	}
	
	/**
	 * Each record becomes six labelled lines with values right-aligned to 12 characters; names
	 * come back cut at the first NUL.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		for(int i = 0; i < entryCount; i++) {
			sb.append("\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n")
			.append("| Index      : ").append(String.format("%12s", super.readIndex(i))).append("             \u2502\n")
			.append("| Name       : ").append(String.format("%12s", super.readName(i))).append("             \u2502\n")
			.append("| Pan Normal : ").append(String.format("%12s", super.readPanNormal(i))).append("             \u2502\n")
			.append("| Pan Real   : ").append(String.format("%12s", super.readPanReal(i))).append("             \u2502\n")
			.append("| Tilt Normal: ").append(String.format("%12s", super.readTiltNormal(i))).append("             \u2502\n")
			.append("| Tilt Real  : ").append(String.format("%12s", super.readTiltReal(i))).append("             \u2502\n")
			.append("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
		}
		return sb.toString();
	}
}
