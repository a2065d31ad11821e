/*
 * Wraps a native decoded audio or video frame as a subtype of NBMediaFrame. The constructor hands
 * the upcast pointer to the base class and keeps the derived pointer for its own native calls, so
 * each object tracks two pointers to one native frame. The static builders wrap native frames
 * without taking ownership, while the copy constructor produces an owned copy. The format
 * accessors turn native integers into NBPixelFormat and NBSampleFormat constants.
 */
package com.priveria.shc.mediamanager;

public class NBDecodedMediaFrame extends NBMediaFrame {
	private transient long swigCPtr;
	
	protected NBDecodedMediaFrame(long cPtr, boolean cMemoryOwn) {
		super(MediaManagerJNI.NBDecodedMediaFrame_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(NBDecodedMediaFrame obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}
	
	/**
	 * Clears the inherited swigCMemOwn before freeing the derived object, so the flag is already
	 * false when super.delete() runs on the base pointer. Skipping super.delete() would leave the
	 * base pointer set.
	 */
	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				MediaManagerJNI.delete_NBDecodedMediaFrame(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}
	
	public NBDecodedMediaFrame(NBDecodedMediaFrame srcFrame) {
		this(MediaManagerJNI.new_NBDecodedMediaFrame(NBDecodedMediaFrame.getCPtr(srcFrame), srcFrame), true);
	}
	
	/**
	 * Returns null when the native side yields a 0 pointer. Otherwise the wrapper is built with
	 * cMemoryOwn false, so neither delete() nor finalize() on it ever frees the native frame. A
	 * null sampleFormat throws NullPointerException at swigValue().
	 */
	public static NBDecodedMediaFrame buildAudioFrame(byte[] audioBuffer, int bufferSize, long timestamp, NBSampleFormat sampleFormat, boolean copyBuffer) {
		long cPtr = MediaManagerJNI.NBDecodedMediaFrame_buildAudioFrame(audioBuffer, bufferSize, timestamp, sampleFormat.swigValue(), copyBuffer);
		return (cPtr == 0) ? null : new NBDecodedMediaFrame(cPtr, false);
	}
	
	public static NBDecodedMediaFrame buildVideoFrame(byte[] videoBuffer, int width, NBYUVFrame yuvFrame, long timestamp, NBPixelFormat pixelFormat, long layoutWidth, long layoutHeight, boolean copyBuffer) {
		long cPtr = MediaManagerJNI.NBDecodedMediaFrame_buildVideoFrame(videoBuffer, width, NBYUVFrame.getCPtr(yuvFrame), yuvFrame, timestamp, pixelFormat.swigValue(), layoutWidth, layoutHeight, copyBuffer);
		return (cPtr == 0) ? null : new NBDecodedMediaFrame(cPtr, false);
	}
	
	public long getWidth() {
		return MediaManagerJNI.NBDecodedMediaFrame_getWidth(swigCPtr, this);
	}
	
	public long getHeight() {
		return MediaManagerJNI.NBDecodedMediaFrame_getHeight(swigCPtr, this);
	}
	
	public NBPixelFormat getPixelFormat() {
		return NBPixelFormat.swigToEnum(MediaManagerJNI.NBDecodedMediaFrame_getPixelFormat(swigCPtr, this));
	}
	
	public NBSampleFormat getSampleFormat() {
		return NBSampleFormat.swigToEnum(MediaManagerJNI.NBDecodedMediaFrame_getSampleFormat(swigCPtr, this));
	}
	
	/**
	 * The returned NBYUVFrame does not own its native object, and null stands for a 0 pointer.
	 */
	public NBYUVFrame getYuvFrame() {
		long cPtr = MediaManagerJNI.NBDecodedMediaFrame_getYuvFrame(swigCPtr, this);
		return (cPtr == 0) ? null : new NBYUVFrame(cPtr, false);
	}
	
	public String getDescription() {
		return MediaManagerJNI.NBDecodedMediaFrame_getDescription(swigCPtr, this);
	}
	
	public static String getPixelFormatString(NBPixelFormat pixelFormat) {
		return MediaManagerJNI.NBDecodedMediaFrame_getPixelFormatString(pixelFormat.swigValue());
	}
	
	public static String getSampleFormatString(NBSampleFormat sampleFormat) {
		return MediaManagerJNI.NBDecodedMediaFrame_getSampleFormatString(sampleFormat.swigValue());
	}
	
	@Override
	public double getCurrentMemorySize() {
		return MediaManagerJNI.NBDecodedMediaFrame_getCurrentMemorySize(swigCPtr, this);
	}
}
