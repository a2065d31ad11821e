/*
 * Holds one calendar date in a Calendar set to the default time zone, plus an event count and a
 * selection flag. The year, month and day setters copy their values into that calendar. The date
 * list then reads the calendar's millis and its MM.dd text.
 */
package com.priveria.shc.main.event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class EventDay {
	
	private Calendar calendar = null;
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private int eventCount = 0;
	private boolean selected = false;

	public EventDay() {
		calendar = Calendar.getInstance();
		// Fixing the time of day at 01:01:01.001 makes getTimeMillis depend only on the date set,
		// not on the moment the object was built.
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 1);
		calendar.set(Calendar.MILLISECOND, 1);
	}

	public void setYear(int year) {
		this.year = year;
		calendar.set(Calendar.YEAR, this.year);
	}

	/**
	 * Uses Calendar's zero-based month, so 0 is January and 11 is December.
	 */
	public void setMonth(int month) {
		this.month = month;
		calendar.set(Calendar.MONTH, this.month);
	}

	public void setDay(int day) {
		this.day = day;
		calendar.set(Calendar.DAY_OF_MONTH, this.day);
	}

	public void setEventCount(int count) {
		this.eventCount = count; 
	}
	
	public boolean getSelected(){
		return selected;
	}
	
	public void setSelected(boolean sel){
		selected = sel;
	}
	
	/**
	 * True only for a count above zero; zero or a negative count gives false.
	 */
	public boolean hasEvents() {
		return (eventCount > 0) ? true : false;
	}
	
	public long getTimeMillis() {
		return calendar.getTimeInMillis();
	}
	
	public TimeZone getTimeZone() {
		return calendar.getTimeZone();
	}
	
	public String formatMonthDay() {
		// A new formatter is built on each call and given the calendar's own zone, so the text
		// matches the stored date.
		SimpleDateFormat formatter = new SimpleDateFormat("MM.dd");
		formatter.setTimeZone(calendar.getTimeZone());
		return formatter.format(calendar.getTime());
	}
}
