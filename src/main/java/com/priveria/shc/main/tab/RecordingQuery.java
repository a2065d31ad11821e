/*
 * Formats a recording time range and a database index as JSON text, either from two calendars
 * through the static helper or from its own date fields through toString. Both paths use the
 * "yyyy-MM-dd HH:mm:ss" pattern with the US locale.
 */
package com.priveria.shc.main.tab;

import com.priveria.shc.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingQuery {
	
	private static final String TAG="a";
	private DateFields start;
	private DateFields end;
	private int dbIndex;
	
	/**
	 * These values go straight into GregorianCalendar, so month is zero-based: month 0 and day 5
	 * format as "-01-05". Out-of-range values roll over under the calendar's default lenient mode.
	 */
	public static class DateFields {
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;
	}
	
	public static String toJson(GregorianCalendar start, GregorianCalendar end, int dbIndex) {
		JSONObject queryJson = new JSONObject();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			queryJson.put("StartTime", sf.format(start.getTime()));
			queryJson.put("EndTime", sf.format(end.getTime()));
			queryJson.put("DBIndex", dbIndex);
		} catch (JSONException e) {
			AppLog.logException(TAG, e);
		}
		
		return queryJson.toString();
	}
	
	@Override
	public String toString() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Calendar start = new GregorianCalendar(this.start.year, this.start.month, this.start.day, this.start.hour, this.start.minute, this.start.second);
        Calendar end = new GregorianCalendar(this.end.year, this.end.month, this.end.day, this.end.hour, this.end.minute, this.end.second);
        StringBuilder builder = new StringBuilder();
        // Built by hand rather than with JSONObject, with the same keys as toJson, one per line.
        builder.append("{\n");
        builder.append("\"StartTime\":"+"\""+sf.format(start.getTime())+"\","+"\n");
        builder.append("\"EndTime\":"+"\""+sf.format(end.getTime())+"\","+"\n");
        builder.append("\"DBIndex\":"+dbIndex + "\n");
        builder.append("}");
        return builder.toString();
	}
}
