/*
 * Maps log levels to the int codes sent to native code, using a fixed set of singleton instances
 * instead of a Java enum. Each constant takes the next counter value, and swigToEnum turns a
 * native code back into its instance.
 */
package com.priveria.shc.mediamanager;

public final class NBLogLevel {
	/**
	 * The constants are built before swigNext's own initializer runs, so numbering starts from its
	 * default 0: None is 0, Error 1, Warn 2, Info 3, Verbose 4.
	 */
	public final static NBLogLevel NBLogLevelNone = new NBLogLevel("NBLogLevelNone");
	public final static NBLogLevel NBLogLevelError = new NBLogLevel("NBLogLevelError");
	public final static NBLogLevel NBLogLevelWarn = new NBLogLevel("NBLogLevelWarn");
	public final static NBLogLevel NBLogLevelInfo = new NBLogLevel("NBLogLevelInfo");
	public final static NBLogLevel NBLogLevelVerbose = new NBLogLevel("NBLogLevelVerbose");

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	/**
	 * Tries direct array indexing first and falls back to a linear scan: swigToEnum(2) returns
	 * NBLogLevelWarn, while 7 or -1 throws IllegalArgumentException.
	 */
	public static NBLogLevel swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (int i = 0; i < swigValues.length; i++)
			if (swigValues[i].swigValue == swigValue)
				return swigValues[i];
		throw new IllegalArgumentException("No enum " + NBLogLevel.class + " with value " + swigValue);
	}

	private NBLogLevel(String swigName) {
		this.swigName = swigName;
		this.swigValue = swigNext++;
	}

	/**
	 * Sets swigNext to value+1 so a following constant would continue from here, e.g. value 10
	 * makes the next one 11.
	 */
	private NBLogLevel(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		swigNext = swigValue+1;
	}

	private NBLogLevel(String swigName, NBLogLevel swigEnum) {
		this.swigName = swigName;
		this.swigValue = swigEnum.swigValue;
		swigNext = this.swigValue+1;
	}

	private static NBLogLevel[] swigValues = { NBLogLevelNone, NBLogLevelError, NBLogLevelWarn, NBLogLevelInfo, NBLogLevelVerbose };
	private static int swigNext = 0;
	private final int swigValue;
	private final String swigName;
}
