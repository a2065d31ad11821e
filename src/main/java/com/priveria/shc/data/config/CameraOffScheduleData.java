/*
 * Interprets a camera-off settings buffer: flag bytes at offsets 0 to 2 for enabled, camera state
 * and manual override, a weekly on/off grid of one byte per hour from offset 4, and an override-on
 * byte at 676. The constructor caches the grid as schedule[hour][day], which setSchedule keeps in
 * step with the bytes and the status methods read. getStatus combines the flags, camera state and
 * the grid cell for a given time into a CameraOffStatus.
 */
package com.priveria.shc.data.config;

import java.util.Arrays;
import java.util.GregorianCalendar;

import com.priveria.shc.util.AppUtils;

public class CameraOffScheduleData extends Packet {
	public enum CameraOffStatus {
		NOT_SUPPORTED_FIRMWARE_VERSION,
		MANUAL_CAMERA_OFF,
		MANUAL_CAMERA_OFF_SCHEDULE_CAMERA_OFF,
		CAMERA_OFF,
		NORMAL		
	}
	
	public enum CameraState {
		DISABLED,
		CAMERA_OFF,
		OUT_OF_SIGHT
	}
	
	private static final FieldSpec enabledField = FieldSpec.of(0, 1);
	private static final FieldSpec cameraStateField = FieldSpec.of(1, 1);
	private static final FieldSpec manualOverrideField = FieldSpec.of(2, 1);
	private static final FieldSpec reservedField = FieldSpec.of(3, 1);
	
	private static final FieldSpec scheduleField = FieldSpec.of(4, 24);
	private static final FieldSpec reservedDayOne = FieldSpec.of(28, 24);
	private static final FieldSpec reservedDayTwo = FieldSpec.of(52, 24);
	private static final FieldSpec reservedDayThree = FieldSpec.of(76, 24);
	private static final FieldSpec reservedDayFour = FieldSpec.of(100, 24);
	private static final FieldSpec reservedDayFive = FieldSpec.of(124, 24);
	private static final FieldSpec reservedDaySix = FieldSpec.of(148, 24);
		
	private static final FieldSpec overrideOnField = FieldSpec.of(676, 1);
	
	private boolean[][] schedule = null;

	public CameraOffScheduleData(byte[] data) {
		setData(data);
		
		loadSchedule();
	}
	
	public boolean isOverrideOn() {
		return readInt(overrideOnField) == 1;
	}
	
	public void setOverrideOn(boolean override) {
		writeInt(overrideOnField, (override) ? 1 : 0);
	}

	public boolean isEnabled() {		
		return readInt(enabledField) == 1;
	}

	public void setEnabled(boolean enabled) {
		writeInt(enabledField, (enabled) ? 1 : 0);
		// Enabling also sets camera state to CAMERA_OFF (1) and disabling to DISABLED (0),
		// overwriting any OUT_OF_SIGHT value.
		setCameraState((enabled) ? CameraState.CAMERA_OFF : CameraState.DISABLED);
	}

	public CameraState getCameraState() {
		int state = readInt(cameraStateField);
		
		if (state == 2) {
			return CameraState.OUT_OF_SIGHT;
		} else if (state == 1) {
			return CameraState.CAMERA_OFF;
		} else {
			return CameraState.DISABLED;
		}
	}
	
	public void setCameraState(CameraState cameraState) {
		int newState = 0;
		
		switch (cameraState) {
		case CAMERA_OFF:
			newState = 1;
			break;
			
		case OUT_OF_SIGHT:
			newState = 2;
			break;
			
		default:
			break;
		}
		
		writeInt(cameraStateField, newState);
	}

	public boolean isManualOverride() {
		return readInt(manualOverrideField) == 1;
	}

	// one byte per hour, 24 consecutive bytes for each day of the week
	private void loadSchedule() {
		schedule = new boolean[24][];

		for (int hour = 0; hour < 24; hour++) {
			schedule[hour] = new boolean[7];

			for (int day = 0; day < 7; day++) {
				// Day d, hour h sits at 4 + 24d + h, e.g. day 2 hour 5 at byte 57; only a byte
				// equal to 1 counts as scheduled.
				int scheduleOffset = scheduleField.getOffset() + day * 24 + hour;
				FieldSpec field = FieldSpec.of(scheduleOffset, 1);
				schedule[hour][day] = readInt(field) == 1;
			}
		}
	}
	
	/**
	 * Returns the cached array itself; changing its cells does not update the buffer until
	 * setSchedule is called.
	 */
	public boolean[][] getSchedule() {
		return schedule;
	}

	/**
	 * newSchedule must be at least 24 rows of 7; each cell updates both the cache and its byte.
	 */
	public void setSchedule(boolean[][] newSchedule) {
		for (int hour = 0; hour < 24; hour++) {
			for (int day = 0; day < 7; day++) {
				int scheduleOffset = scheduleField.getOffset() + day * 24 + hour;
				FieldSpec field = FieldSpec.of(scheduleOffset, 1);

				this.schedule[hour][day] = newSchedule[hour][day];
				writeInt(field, (this.schedule[hour][day]) ? 1 : 0);
			}
		}
	}
	
	public boolean isSameSchedule(boolean[][] schedule) {
		return Arrays.deepEquals(this.schedule, schedule);  
	}
	
	public CameraOffStatus getStatus(GregorianCalendar currentTime, String firmwareVersion) {
		if (!AppUtils.isVersionAboveOne(firmwareVersion)) {
			return CameraOffStatus.NOT_SUPPORTED_FIRMWARE_VERSION;			
		}
		
		boolean manualOverride = isOverrideOn();
		boolean enabled = isEnabled();
		CameraState cameraState = getCameraState();
				
		int hour = currentTime.get(GregorianCalendar.HOUR_OF_DAY);
		int day = currentTime.get(GregorianCalendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so day - 1 picks columns 0 to 6; Tuesday 14:00
		// reads schedule[14][2], which is byte 4 + 48 + 14 = 66.
		boolean currentlyScheduled = schedule[hour][day - 1];
		
		
		// The manual-override byte at offset 2 or a disabled schedule bypasses the grid, leaving
		// only the override-on byte at 676 to choose MANUAL_CAMERA_OFF over NORMAL.
		if (isManualOverride() || !enabled) {			
			if (manualOverride) {
				return CameraOffStatus.MANUAL_CAMERA_OFF;
			}			
		} else {						
			// Only a scheduled hour with camera state CAMERA_OFF yields a schedule status; every
			// other branch falls back to MANUAL_CAMERA_OFF when override-on is set.
			if (currentlyScheduled) {
				if (CameraState.CAMERA_OFF.equals(cameraState)) {
					if (manualOverride) {						
						return CameraOffStatus.MANUAL_CAMERA_OFF_SCHEDULE_CAMERA_OFF;						
					} else {
						return CameraOffStatus.CAMERA_OFF;						
					}					
				} else {
					if (manualOverride) {
						return CameraOffStatus.MANUAL_CAMERA_OFF;
					}
				}				
			} else {
				if (manualOverride) {
					return CameraOffStatus.MANUAL_CAMERA_OFF;
				}
			}			
		}
		
		return CameraOffStatus.NORMAL;
	}
	
	public CameraOffStatus getStatusForCalendar(GregorianCalendar currentTime) {		
		boolean enabled = isEnabled();
		CameraState cameraState = getCameraState();
					
		int hour = currentTime.get(GregorianCalendar.HOUR_OF_DAY);
		int day = currentTime.get(GregorianCalendar.DAY_OF_WEEK);
		boolean currentlyScheduled = schedule[hour][day - 1];
		
		// Same schedule test as getStatus but without the firmware check or the override-on byte,
		// so it returns only CAMERA_OFF or NORMAL.
		if (!isManualOverride() && enabled && currentlyScheduled && CameraState.CAMERA_OFF.equals(cameraState)) {
			return CameraOffStatus.CAMERA_OFF;
		}
		
		return CameraOffStatus.NORMAL;
	}
}
