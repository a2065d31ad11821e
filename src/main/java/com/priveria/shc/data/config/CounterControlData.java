/*
 * Lays out a 64-byte control buffer as sixteen 4-byte fields, of which four are used: primary and
 * secondary values at offsets 0 and 8, and primary and secondary steps at 32 and 40. Each method
 * writes fixed numbers into these fields rather than reading and adjusting them.
 */
package com.priveria.shc.data.config;

import java.util.Arrays;

public class CounterControlData extends Packet {
	private static final FieldSpec primaryValueField = FieldSpec.of(0, 4);
	private static final FieldSpec reservedB = FieldSpec.of(4, 4);
	private static final FieldSpec secondaryValueField = FieldSpec.of(8, 4);
	private static final FieldSpec reservedD = FieldSpec.of(12, 4);
	private static final FieldSpec reservedE = FieldSpec.of(16, 4);
	private static final FieldSpec reservedF = FieldSpec.of(20, 4);
	private static final FieldSpec reservedG = FieldSpec.of(24, 4);
	private static final FieldSpec reservedH = FieldSpec.of(28, 4);
	private static final FieldSpec primaryStepField = FieldSpec.of(32, 4);
	private static final FieldSpec reservedJ = FieldSpec.of(36, 4);
	private static final FieldSpec secondaryStepField = FieldSpec.of(40, 4);
	private static final FieldSpec reservedL = FieldSpec.of(44, 4);
	private static final FieldSpec reservedO = FieldSpec.of(48, 4);
	private static final FieldSpec reservedP = FieldSpec.of(52, 4);
	private static final FieldSpec reservedQ= FieldSpec.of(56, 4);
	private static final FieldSpec reservedR = FieldSpec.of(60, 4);
	
	private final int dataSize = 64;
	
	/**
	 * Both steps start at 1, while the value fields keep the zeros of the new array.
	 */
	public CounterControlData() {
		byte[] data = new byte[dataSize];
		Arrays.fill(data, 0, data.length - 1, (byte) 0);
		
		setData(data);		

		writeInt(primaryStepField, 1);
		writeInt(secondaryStepField, 1);
	}
	
	/**
	 * Writes 1 to the primary value; decrementPrimary writes -1, and the secondary pair does the
	 * same at offset 8.
	 */
	public void incrementPrimary() {
		writeInt(primaryValueField, 1);
	}
	
	public void decrementPrimary() {
		writeInt(primaryValueField, -1);
	}
	
	public void incrementSecondary() {
		writeInt(secondaryValueField, 1);
	}
	
	public void decrementSecondary() {
		writeInt(secondaryValueField, -1);
	}
	
	/**
	 * The four resets differ only in presets: A and B set values (0, 10) with steps (0, 1) and (0,
	 * -1), while C and D set values (30, 0) with steps (-1, 0) and (1, 0).
	 */
	public void resetModeA() {
		writeInt(primaryValueField, 0);
		writeInt(secondaryValueField, 10);
		writeInt(primaryStepField, 0);
		writeInt(secondaryStepField, 1);
	}
	
	public void resetModeB() {
		writeInt(primaryValueField, 0);
		writeInt(secondaryValueField, 10);
		writeInt(primaryStepField, 0);
		writeInt(secondaryStepField, -1);
	}
	
	public void resetModeC() {
		writeInt(primaryValueField, 30);
		writeInt(secondaryValueField, 0);
		writeInt(primaryStepField, -1);
		writeInt(secondaryStepField, 0);
	}
	
	public void resetModeD() {
		writeInt(primaryValueField, 30);
		writeInt(secondaryValueField, 0);
		writeInt(primaryStepField, 1);
		writeInt(secondaryStepField, 0);
	}
}
