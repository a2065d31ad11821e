/*
 * Enumerates five layout origin positions as constants with consecutive values 0 to 4, taken from
 * swigNext in declaration order from Center to LowerRight. swigToEnum turns a native integer back
 * into its constant, and swigValue() gives the integer to pass the other way.
 */
package com.priveria.shc.mediamanager;

public final class NBLayoutOriginType {
	public final static NBLayoutOriginType NBLayoutOriginCenter = new NBLayoutOriginType("NBLayoutOriginCenter");
	public final static NBLayoutOriginType NBLayoutOriginUpperLeft = new NBLayoutOriginType("NBLayoutOriginUpperLeft");
	public final static NBLayoutOriginType NBLayoutOriginUpperRight = new NBLayoutOriginType("NBLayoutOriginUpperRight");
	public final static NBLayoutOriginType NBLayoutOriginLowerLeft = new NBLayoutOriginType("NBLayoutOriginLowerLeft");
	public final static NBLayoutOriginType NBLayoutOriginLowerRight = new NBLayoutOriginType("NBLayoutOriginLowerRight");
	
	public final int swigValue() {
		return swigValue;
	}
	
	@Override
	public String toString() {
		return swigName;
	}
	
	/**
	 * Every constant here sits at the index equal to its value, so any value from 0 to 4 returns
	 * through the shortcut; for example, 3 gives NBLayoutOriginLowerLeft. The scan only runs for
	 * out-of-range input, and then ends in IllegalArgumentException.
	 */
	public static NBLayoutOriginType swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
			return swigValues[swigValue];
		}
		
		for (int i = 0; i < swigValues.length; i++) {
			if (swigValues[i].swigValue == swigValue) {
				return swigValues[i];
			}
		}
		
		throw new IllegalArgumentException("No enum " + NBLayoutOriginType.class + " with value " + swigValue);
	}
	
	private NBLayoutOriginType(String swigName) {
		this.swigName = swigName;
		swigValue = swigNext++;
	}
	
	private NBLayoutOriginType(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		swigNext = swigValue + 1;
	}
	
	private NBLayoutOriginType(String swigName, NBLayoutOriginType swigEnum) {
		this.swigName = swigName;
		swigValue = swigEnum.swigValue;
		swigNext = swigValue + 1;
	}
	
	private final int swigValue;
	private final String swigName;
	private static int swigNext;
	/**
	 * Declared after the constants so that the array holds them rather than nulls.
	 */
	private static NBLayoutOriginType[] swigValues = { NBLayoutOriginCenter, NBLayoutOriginUpperLeft, NBLayoutOriginUpperRight, NBLayoutOriginLowerLeft, NBLayoutOriginLowerRight };
}
