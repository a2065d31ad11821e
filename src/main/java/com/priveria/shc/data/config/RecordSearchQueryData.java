/*
 * Builds a 73-byte record-search request: a header, channel, reserved word and limit, then start
 * and end timestamps as six 4-byte fields each from offsets 16 and 40, then a flag byte and two
 * reserved words. Setters convert the caller's zero-based month to a stored one-based value, and
 * getters return stored values unchanged, which PlaybackTimelineData compares against each
 * record's date.
 */
package com.priveria.shc.data.config;

public class RecordSearchQueryData extends Packet {
	private static final FieldSpec headerField = FieldSpec.of(0, 4);
	private static final FieldSpec channelField = FieldSpec.of(4, 4);
	private static final FieldSpec reservedC= FieldSpec.of(8, 4);
	private static final FieldSpec limitField = FieldSpec.of(12, 4);
	
	private static final FieldSpec startYearField = FieldSpec.of(16, 4);
	private static final FieldSpec startMonthField = FieldSpec.of(20, 4);
	private static final FieldSpec startDayField = FieldSpec.of(24, 4);
	private static final FieldSpec startHourField = FieldSpec.of(28, 4);
	private static final FieldSpec startMinuteField = FieldSpec.of(32, 4);
	private static final FieldSpec startSecondField = FieldSpec.of(36, 4);
	
	private static final FieldSpec endYearField = FieldSpec.of(40, 4);
	private static final FieldSpec endMonthField = FieldSpec.of(44, 4);
	private static final FieldSpec endDayField = FieldSpec.of(48, 4);
	private static final FieldSpec endHourField = FieldSpec.of(52, 4);
	private static final FieldSpec endMinuteField = FieldSpec.of(56, 4);
	private static final FieldSpec endSecondField = FieldSpec.of(60, 4);
	
	private static final FieldSpec flagByteField = FieldSpec.of(64, 1);
	private static final FieldSpec reservedTField = FieldSpec.of(65, 4);	
	private static final FieldSpec reservedUField = FieldSpec.of(69, 4);	
	
	/**
	 * Defaults are channel 1 and limit 7, with header, flag and reserved fields zeroed; the
	 * timestamps stay zero until setStartTime and setEndTime are called.
	 */
	public RecordSearchQueryData() {
		setData(new byte[73]);

		writeInt(headerField, 0);
		writeInt(channelField, 1);
		writeInt(reservedC, 0);
		writeInt(limitField, 7);
		writeInt(flagByteField, 0);
		writeInt(reservedTField, 0);
		writeInt(reservedUField, 0);
	}
	
	public int getChannel() {
		return readInt(channelField);
	}
	
	public void setChannel(int channel) {
		writeInt(channelField, channel);
	}
	
	public int getLimit() {
		return readInt(limitField);
	}
	
	public void setLimit(int limit) {
		writeInt(limitField, limit);
	}
	
	// month is zero-based as in Calendar and stored one-based
	public void setStartTime(int year, int month, int day, int hour, int minute, int second) {
		writeInt(startYearField, year);
		// For example, Calendar.MARCH (2) is stored as 3.
		writeInt(startMonthField, month + 1);
		writeInt(startDayField, day);
		writeInt(startHourField, hour);
		writeInt(startMinuteField, minute);
		writeInt(startSecondField, second);
	}
	
	public int getYear() {
		return readInt(startYearField);
	}
	
	/**
	 * Returns the one-based stored month, so a query built with Calendar.MARCH reads back 3, not
	 * 2.
	 */
	public int getMonth() {
		return readInt(startMonthField);
	}
	
	public int getDay() {
		return readInt(startDayField);
	}
	
	/**
	 * Same layout and month conversion as setStartTime, 24 bytes further on.
	 */
	public void setEndTime(int year, int month, int day, int hour, int minute, int second) {
		writeInt(endYearField, year);
		writeInt(endMonthField, month + 1);
		writeInt(endDayField, day);
		writeInt(endHourField, hour);
		writeInt(endMinuteField, minute);
		writeInt(endSecondField, second);
	}
}
