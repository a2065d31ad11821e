/*
 * Holds one web event record: a numeric type, date and time text, and up to four link URLs. The
 * constructor parses the date and time text once into a GregorianCalendar. The event time list
 * reads the type, the calendar and the link URLs to draw a row. The record keeps the original text
 * alongside the parsed calendar.
 */
package com.priveria.shc.main.event;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class EventItem2
{
	private GregorianCalendar calendar;
	private int type;
	private String date;
	private String time;
	private String youTubeUrl;
	private String picasaUrl;
	private String googleDriveUrl;
	private String extraUrl;
	private boolean checked = false;
	private boolean marked = false;
	
	public EventItem2(int type, String date, String time, String youTube, String picasa, String drive, String extra)
	{
		// The calendar starts at the current moment, and parseDateTime then overwrites every field
		// down to milliseconds.
		calendar = new GregorianCalendar();
		this.type = type;
		this.date = date;
		this.time = time;
		this.youTubeUrl = youTube;
		this.picasaUrl = picasa;
		this.googleDriveUrl = drive;
		this.extraUrl = extra;
		// Parsing runs inside the constructor, so malformed text makes construction itself throw.
		parseDateTime();
	}

	// date is "Mon-dd-yyyy", time is "HH:mm:ss"
	private void parseDateTime()
	{
		// For "Mar-05-2014" and "13:45:10", the calendar becomes year 2014, month 2, day 5,
		// 13:45:10.000. Too few parts throw ArrayIndexOutOfBoundsException, and non-numeric parts
		// throw NumberFormatException.
		String[] dParts = date.split("-");
		String[] tParts = time.split(":");

		int y = Integer.parseInt(dParts[2]);
		int m = parseMonth(dParts[0]);
		int d = Integer.parseInt(dParts[1]);
		int hh = Integer.parseInt(tParts[0]);
		int mm = Integer.parseInt(tParts[1]);
		int ss = Integer.parseInt(tParts[2]);
	
		calendar.set(Calendar.YEAR, y);
		calendar.set(Calendar.MONTH, m);
		calendar.set(Calendar.DAY_OF_MONTH, d);
		calendar.set(Calendar.HOUR_OF_DAY, hh);
		calendar.set(Calendar.MINUTE, mm);
		calendar.set(Calendar.SECOND, ss);
		// Milliseconds are zeroed so that getTimeMillis depends only on the parsed text.
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public GregorianCalendar getCalendar() { return calendar; }
	
	public int getType() { return type; }
	
	public String getDate() { return date; }
	
	public String getTime() { return time; }
	
	public String getYouTubeUrl() { return youTubeUrl; }
	
	public String getPicasaUrl() { return picasaUrl; }
	
	public String getGoogleDriveUrl() { return googleDriveUrl; }
	
	public String getExtraUrl() { return extraUrl; }

	public long getTimeMillis()
	{
		// Returns 0 instead of throwing when no calendar is present.
		if (calendar != null)
			return calendar.getTimeInMillis();
		return 0l;
	}
	
	public void setChecked(boolean checked) { this.checked = checked; }
	
	/* months */
	private int parseMonth(String month)
	{
		if ("Jan".contains(month))
		{
			return 0;
		}
		else if ("Feb".contains(month))
		{
			return 1;
		}
		else if ("Mar".contains(month))
		{
			return 2;
		}
		else if ("Apr".contains(month))
		{
			return 3;
		}
		else if ("May".contains(month))
		{
			return 4;
		}
		else if ("Jun".contains(month))
		{
			return 5;
		}
		else if ("Jul".contains(month))
		{
			return 6;
		}
		else if ("Aug".contains(month))
		{
			return 7;
		}
		else if ("Sep".contains(month))
		{
			return 8;
		}
		else if ("Oct".contains(month))
		{
			return 9;
		}
		else if ("Nov".contains(month))
		{
			return 10;
		}
		else if ("Dec".contains(month))
		{
			return 11;
		}
		else
		{
			return 0;
		}
	}
}
