/*
 * Decodes a record-search reply into timeline entries. loadRecords reads getRecordCount records of
 * 69 bytes each from offset 20, keeps those whose start date equals the query's date, and puts
 * them in a caller-supplied TreeMap keyed by start time in milliseconds. collectRecords or
 * sortRecordsDescending then copy the map's entries into the records list in ascending or
 * descending key order, and getRecords exposes that list. The map is the state these calls share,
 * so loadRecords has to run before either copy.
 */
package com.priveria.shc.data.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import com.priveria.shc.data.BaseCounterData;
import com.priveria.shc.main.playback.TimeLineEntry;
import com.priveria.shc.util.AppLog;

public class PlaybackTimelineData extends Packet {
	private static final String TAG = PlaybackTimelineData.class.getSimpleName();
	
	private static final FieldSpec headerField = FieldSpec.of(0, 4);
	private static final FieldSpec totalCountField = FieldSpec.of(4, 4);
	private static final FieldSpec reservedD = FieldSpec.of(8, 4);
	private static final FieldSpec reservedE = FieldSpec.of(12, 4);
	private static final FieldSpec recordCountField = FieldSpec.of(16, 4);
	
	private static final FieldSpec reservedG = FieldSpec.of(20, 4);
	private static final FieldSpec reservedH = FieldSpec.of(24, 4);
	private static final FieldSpec reservedI = FieldSpec.of(28, 4);
	private static final FieldSpec reservedJ = FieldSpec.of(32, 4);
	private static final FieldSpec reservedK = FieldSpec.of(36, 4);
	private static final FieldSpec reservedL = FieldSpec.of(40, 4);
	
	private static final FieldSpec reservedO = FieldSpec.of(44, 4);
	private static final FieldSpec reservedP = FieldSpec.of(48, 4);
	private static final FieldSpec reservedQ = FieldSpec.of(52, 4);
	private static final FieldSpec reservedR = FieldSpec.of(56, 4);
	private static final FieldSpec reservedS = FieldSpec.of(60, 4);
	private static final FieldSpec reservedT = FieldSpec.of(64, 4);
	
	private static final FieldSpec reservedU = FieldSpec.of(68, 4);
	private static final FieldSpec flagField = FieldSpec.of(72, 1);
	
	private static final FieldSpec resolutionFirstField = FieldSpec.of(73, 4);
	private static final FieldSpec resolutionSecondField = FieldSpec.of(77, 4);
	private static final FieldSpec dbIndexField = FieldSpec.of(81, 4);
	private static final FieldSpec reservedZ = FieldSpec.of(85, 4);
	
	/**
	 * Filled only by collectRecords and sortRecordsDescending, never by loadRecords, and returned
	 * directly by getRecords.
	 */
	private ArrayList<TimeLineEntry> records = new ArrayList<TimeLineEntry>();
	
	public PlaybackTimelineData(byte[] data) {
		setData(data);
	}
	
	public int getTotalCount() {
		return readInt(totalCountField);
	}
	
	/**
	 * Reads the 4-byte count at offset 16, which sets how many records loadRecords reads.
	 */
	public int getRecordCount() {
		return readInt(recordCountField);
	}

	public void loadRecords(TreeMap<Long, TimeLineEntry> map, RecordSearchQueryData queryData) {
		// A null query is logged and the method returns without touching the map.
		if (queryData == null) {
			AppLog.debug2(TAG, "IPCRecordSearchQueryData is null!");
			return;
		}
		
		try {			
			int year = queryData.getYear();
			int month = queryData.getMonth();
			int day = queryData.getDay();
			
			AppLog.debug2(TAG, "Query Date : year=" + year + ", month=" + month + ", day=" + day);
			
			int resultCount = getRecordCount();
			AppLog.debug2(TAG, "resultCount  = " + resultCount);
			
			// A zero or negative count adds nothing.
			for (int i = 0; i < resultCount; i++) {
				// records are 69 bytes long each
				int baseOffset = 20 + (i * 69);
				
				// Record i's fields sit at fixed offsets from its base: start year to second at +0
				// to +20, end year to second at +24 to +44, resolution pair at +53 and +57,
				// database index at +61. E.g. record 2 has base 158 and its index at 219.
				FieldSpec yearField = FieldSpec.of(baseOffset, 4);
				FieldSpec monthField= FieldSpec.of(baseOffset + 4, 4);
				FieldSpec dayField = FieldSpec.of(baseOffset + 8, 4);
				FieldSpec hourField= FieldSpec.of(baseOffset + 12, 4);
				FieldSpec minuteField = FieldSpec.of(baseOffset + 16, 4);
				FieldSpec secondField = FieldSpec.of(baseOffset + 20, 4);
				FieldSpec endYearField = FieldSpec.of(baseOffset + 24, 4);
				FieldSpec endMonthField = FieldSpec.of(baseOffset + 28, 4);
				FieldSpec endDayField = FieldSpec.of(baseOffset + 32, 4);
				FieldSpec endHourField = FieldSpec.of(baseOffset + 36, 4);
				FieldSpec endMinuteField = FieldSpec.of(baseOffset + 40, 4);
				FieldSpec endSecondField = FieldSpec.of(baseOffset + 44, 4);
				FieldSpec dbIndexField = FieldSpec.of(baseOffset + 61, 4);
				FieldSpec res1Field = FieldSpec.of(baseOffset + 53, 4);
				FieldSpec res2Field = FieldSpec.of(baseOffset + 57, 4);
				
				int yy = readInt(yearField);
				int mm = readInt(monthField);
				int dd = readInt(dayField);
				int hh= readInt(hourField);
				int mi = readInt(minuteField);
				int ss = readInt(secondField);
				int endYy = readInt(endYearField);
				int endMm = readInt(endMonthField);
				int endDd = readInt(endDayField);
				int endHh= readInt(endHourField);
				int endMi = readInt(endMinuteField);
				int endSs = readInt(endSecondField);
				int dbIndex = readInt(dbIndexField);
				int res1 = readInt(res1Field);
				int res2 = readInt(res2Field);
								
				// The query month is stored one-based by RecordSearchQueryData.setStartTime and
				// compared raw with the record's month, then mm - 1 converts it to
				// GregorianCalendar's zero-based month. A record on another date is only logged
				// and skipped.
				if (yy != year || mm != month || dd != day) {
					AppLog.warn2(TAG, "Invalid date : year=" + yy + ", month=" + mm + ", day=" + dd);
				} else {
					GregorianCalendar start = new GregorianCalendar(yy, mm - 1, dd, hh, mi, ss );
					GregorianCalendar end = new GregorianCalendar(endYy, endMm - 1, endDd, endHh, endMi, endSs );					
					TimeLineEntry entry = new TimeLineEntry();					
					
					entry.setStartTime(start);
					entry.setEndTime(end);										
					entry.setDbIndex(dbIndex);					
					entry.setResolution(new BaseCounterData(res1, res2));					    			
			    			    				
					AppLog.debug2(TAG, i + ">  " + records);
					
					if (map != null) {										
						// When two records share a start time, the first one stays and later ones
						// are only logged.
						if (map.get(start.getTimeInMillis()) == null) {							
							map.put(start.getTimeInMillis(), entry);
						} else {									
							String str = start.get(GregorianCalendar.HOUR_OF_DAY) + ":" + start.get(GregorianCalendar.MINUTE) + ":" +
										start.get(GregorianCalendar.SECOND);
							AppLog.debug2(TAG, i + "    if(instanceTimeLineData != null)    time  = " + str);						
						}			
					}	
				}				
			};

			if (map != null) {
				AppLog.debug2(TAG, "sortMap.size()  = " + map.size());	
			}			
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	/**
	 * Appends to whatever records already holds, in the TreeMap's ascending key order.
	 */
	public void collectRecords(TreeMap<Long, TimeLineEntry> map) {		
		Set<Long> keys = map.keySet();		
		Iterator<Long> it = keys.iterator();
		
		while(it.hasNext()) {
			long mapKey = it.next();
			TimeLineEntry entry = map.get(mapKey);			
			records.add(entry);	    	
	    }
	}		

	/**
	 * Clears records first, then adds entries from newest to oldest start time by sorting a copy
	 * of the keys in reverse.
	 */
	public void sortRecordsDescending(TreeMap<Long, TimeLineEntry> map) {
		records.clear();
		
		Vector<Long> vector = new Vector<Long>(map.keySet());		
		Collections.sort(vector, Collections.reverseOrder());
		
		Iterator<Long> it = vector.iterator();
		
		while(it.hasNext()) {
			long mapKey = it.next();
			TimeLineEntry entry = map.get(mapKey);
			
			records.add(entry);	    	
	    }
	}
	
	public ArrayList<TimeLineEntry> getRecords() {
		return records;
	}
}
