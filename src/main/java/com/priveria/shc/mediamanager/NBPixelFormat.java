/*
 * Maps pixel formats to the int codes sent to native code, using a fixed set of singleton
 * instances in place of a Java enum. Codes are assigned in declaration order, and swigToEnum turns
 * a native code back into the matching instance.
 */
package com.priveria.shc.mediamanager;

public final class NBPixelFormat {
	/**
	 * Built before swigNext's initializer runs, so codes start at 0: Unknown 0, RGB565 1, RGB24 2,
	 * YUV420 3, YUV422 4.
	 */
	public final static NBPixelFormat NBPixelFormatUnknown = new NBPixelFormat("NBPixelFormatUnknown");
	public final static NBPixelFormat NBPixelFormatRGB565 = new NBPixelFormat("NBPixelFormatRGB565");
	public final static NBPixelFormat NBPixelFormatRGB24 = new NBPixelFormat("NBPixelFormatRGB24");
	public final static NBPixelFormat NBPixelFormatYUV420 = new NBPixelFormat("NBPixelFormatYUV420");
	public final static NBPixelFormat NBPixelFormatYUV422 = new NBPixelFormat("NBPixelFormatYUV422");

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	/**
	 * A code that equals its array index returns straight away, e.g. 3 gives NBPixelFormatYUV420;
	 * other codes are scanned, and 9 throws IllegalArgumentException.
	 */
	public static NBPixelFormat swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (int i = 0; i < swigValues.length; i++)
			if (swigValues[i].swigValue == swigValue)
				return swigValues[i];
		throw new IllegalArgumentException("No enum " + NBPixelFormat.class + " with value " + swigValue);
	}

	private NBPixelFormat(String swigName) {
		this.swigName = swigName;
		this.swigValue = swigNext++;
	}

	private NBPixelFormat(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
		swigNext = swigValue+1;
	}

	/**
	 * Reuses another constant's code and continues numbering after it.
	 */
	private NBPixelFormat(String swigName, NBPixelFormat swigEnum) {
		this.swigName = swigName;
		this.swigValue = swigEnum.swigValue;
		swigNext = this.swigValue+1;
	}

	private static NBPixelFormat[] swigValues = { NBPixelFormatUnknown, NBPixelFormatRGB565, NBPixelFormatRGB24, NBPixelFormatYUV420, NBPixelFormatYUV422 };
	private static int swigNext = 0;
	private final int swigValue;
	private final String swigName;
}
