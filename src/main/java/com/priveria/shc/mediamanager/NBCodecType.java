/*
 * Type-safe enumeration of codec kinds that mirrors native integer values. Each constant built
 * with only a name takes the next value from the static counter swigNext, so the four here are 0
 * to 3 in declaration order. swigToEnum maps a native integer back to its constant.
 */
package com.priveria.shc.mediamanager;

public final class NBCodecType {
	public final static NBCodecType NBCodecTypeUnknown = new NBCodecType("NBCodecTypeUnknown");
	public final static NBCodecType NBCodecTypePCMU = new NBCodecType("NBCodecTypePCMU");
	public final static NBCodecType NBCodecTypeH264 = new NBCodecType("NBCodecTypeH264");
	public final static NBCodecType NBCodecTypeJPEG = new NBCodecType("NBCodecTypeJPEG");
	
	public final int swigValue() {
		return swigValue;
	}
	
	@Override
	public String toString() {
		return swigName;
	}
	
	/**
	 * Tries the index shortcut first, which is valid when a constant's value equals its array
	 * position: 2 returns NBCodecTypeH264 at once. Otherwise it scans every constant and throws
	 * IllegalArgumentException when none match, for example for -1 or 7.
	 */
	public static NBCodecType swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
			return swigValues[swigValue];
		}
		
		for (int i = 0; i < swigValues.length; i++) {
			if (swigValues[i].swigValue == swigValue) {
				return swigValues[i];
			}
		}
		
		throw new IllegalArgumentException("No enum " + NBCodecType.class + " with value " + swigValue);
	}
	
	private NBCodecType(String swigName) {
		this.swigName = swigName;
		swigValue = swigNext++;
	}
	
	private NBCodecType(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		swigNext = swigValue + 1;
	}
	
	private NBCodecType(String swigName, NBCodecType swigEnum) {
		this.swigName = swigName;
		swigValue = swigEnum.swigValue;
		swigNext = swigValue + 1;
	}
	
	private final int swigValue;
	private final String swigName;
	private static int swigNext;
	private static NBCodecType[] swigValues = { NBCodecTypeUnknown, NBCodecTypePCMU, NBCodecTypeH264, NBCodecTypeJPEG };
}
