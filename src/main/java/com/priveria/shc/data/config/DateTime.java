/*
 * Builds a fresh 12-byte record of three little-endian ints: the year offset at 0, the day at 4
 * and the time at 8.
 */
package com.priveria.shc.data.config;

public class DateTime extends Packet {
	private static final FieldSpec year = FieldSpec.of(0, 4);
	private static final FieldSpec day = FieldSpec.of(4, 4);
	private static final FieldSpec time = FieldSpec.of(8, 4);
	
	public DateTime() {
		setData(new byte[12]);
	}

	/** 1900을 뺀 값 */
	public void setYear(int year) {
		// Example: 2024 is stored as 124.
		writeInt(DateTime.year, year - 1900);
	}
	
	public void setDay(int day) {
		writeInt(DateTime.day, day);
	}
	
	public int getDay() {
		return readInt(day);
	}
	
	public void setTime(int time) {
		writeInt(DateTime.time, time);
	}
}
