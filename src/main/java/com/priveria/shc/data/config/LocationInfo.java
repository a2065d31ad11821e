/*
 * Decodes an indoor or outdoor setting from a little-endian int at offset 0.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppLog;

public class LocationInfo extends Packet {
	private static final String TAG = "j";

	public enum LocationType {
		IN_DOOR,
		OUT_DOOR
	}
	
	private static final FieldSpec doorFlag = FieldSpec.of(0,4/*sizeof(int)*/);
	
	public LocationInfo(byte[] data) {
		setData(data);
		// Logging data.length means a null array throws here.
		AppLog.debug2(TAG, "data size = " + data.length);
	}
	
	/**
	 * 0 gives IN_DOOR and 1 gives OUT_DOOR; any other stored value returns null.
	 */
	public LocationType getLocationType() {
		LocationType retVal = null;
		int flag = readInt(doorFlag);
		
		if ( flag == 0 ) {
			retVal = LocationType.IN_DOOR;
		} else if ( flag == 1 ) {
			retVal = LocationType.OUT_DOOR;
		}
		return retVal;
	}
}
