/*
 * Enumerates H.264 NAL unit kinds as constants that carry native integer values. The first two
 * take 0 and 1 from the counter. The rest use values read from MediaManagerJNI at class
 * initialization, and each explicit value also resets swigNext to that value plus one. swigValues
 * must be declared after the constants so that its initializer finds them already built rather
 * than null.
 */
package com.priveria.shc.mediamanager;

public final class NBH264NalType {
	public final static NBH264NalType NBH264NalTypeUnknown = new NBH264NalType("NBH264NalTypeUnknown");
	public final static NBH264NalType NBH264NalTypeNormal = new NBH264NalType("NBH264NalTypeNormal");
	public final static NBH264NalType NBH264NalTypeKeyFrame = new NBH264NalType("NBH264NalTypeKeyFrame", MediaManagerJNI.NBH264NalTypeKeyFrame_get());
	public final static NBH264NalType NBH264NalTypeSEI = new NBH264NalType("NBH264NalTypeSEI", MediaManagerJNI.NBH264NalTypeSEI_get());
	public final static NBH264NalType NBH264NalTypeSPS = new NBH264NalType("NBH264NalTypeSPS", MediaManagerJNI.NBH264NalTypeSPS_get());
	public final static NBH264NalType NBH264NalTypePPS = new NBH264NalType("NBH264NalTypePPS", MediaManagerJNI.NBH264NalTypePPS_get());
	public final static NBH264NalType NBH264NalTypeAUD = new NBH264NalType("NBH264NalTypeAUD", MediaManagerJNI.NBH264NalTypeAUD_get());
	
	public final int swigValue() {
		return swigValue;
	}
	
	@Override
	public String toString() {
		return swigName;
	}
	
	/**
	 * The index shortcut only hits when a value equals its array position. That holds for Unknown
	 * (0) and Normal (1), but for the native-assigned constants only if their native value happens
	 * to equal their position; otherwise the loop scans all seven. A value that matches nothing
	 * throws IllegalArgumentException.
	 */
	public static NBH264NalType swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
			return swigValues[swigValue];
		}
		
		for (int i = 0; i < swigValues.length; i++) {
			if (swigValues[i].swigValue == swigValue) {
				return swigValues[i];
			}
		}
		
		throw new IllegalArgumentException("No enum " + NBH264NalType.class + " with value " + swigValue);
	}
	
	private NBH264NalType(String swigName) {
		this.swigName = swigName;
		swigValue = swigNext++;
	}
	
	private NBH264NalType(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		swigNext = swigValue + 1;
	}
	
	private NBH264NalType(String swigName, NBH264NalType swigEnum) {
		this.swigName = swigName;
		swigValue = swigEnum.swigValue;
		swigNext = swigValue + 1;
	}
	
	private final int swigValue;
	private final String swigName;
	private static int swigNext;
	private static NBH264NalType[] swigValues = { NBH264NalTypeUnknown, NBH264NalTypeNormal, NBH264NalTypeKeyFrame, NBH264NalTypeSEI, NBH264NalTypeSPS, NBH264NalTypePPS, NBH264NalTypeAUD };
}
