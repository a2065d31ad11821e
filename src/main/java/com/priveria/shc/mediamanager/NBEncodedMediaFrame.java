/*
 * Wraps a native encoded audio or video frame as a subtype of NBMediaFrame, holding both the
 * upcast pointer and the derived pointer. Static builders return either null or a wrapper that
 * does not own the frame, and the copy constructor creates an owned copy. Instance queries read
 * codec and H.264 NAL details from the native frame. Static helpers classify payload type numbers
 * and NAL unit values without needing a frame, and turn codec and NAL constants into strings
 * through their integer values.
 */
package com.priveria.shc.mediamanager;

public class NBEncodedMediaFrame extends NBMediaFrame {
	private transient long swigCPtr;
	
	protected NBEncodedMediaFrame(long cPtr, boolean cMemoryOwn) {
		super(MediaManagerJNI.NBEncodedMediaFrame_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(NBEncodedMediaFrame obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}
	
	/**
	 * Follows the same order as the decoded frame: the ownership flag is cleared and the derived
	 * pointer zeroed before super.delete(), so the base-class teardown sees swigCMemOwn already
	 * false.
	 */
	@Override
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				MediaManagerJNI.delete_NBEncodedMediaFrame(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}
	
	public NBEncodedMediaFrame(NBEncodedMediaFrame srcFrame) {
		this(MediaManagerJNI.new_NBEncodedMediaFrame(NBEncodedMediaFrame.getCPtr(srcFrame), srcFrame), true);
	}
	
	public static NBEncodedMediaFrame buildAudioFrame(byte[] audioBuffer, int bufferSize, long timestamp, NBCodecType codecType, boolean copyBuffer) {
		long cPtr = MediaManagerJNI.NBEncodedMediaFrame_buildAudioFrame(audioBuffer, bufferSize, timestamp, codecType.swigValue(), copyBuffer);
		return (cPtr == 0) ? null : new NBEncodedMediaFrame(cPtr, false);
	}
	
	/**
	 * isKeyFrame is passed to the native side as given. As with audio, a 0 result gives null, and
	 * a non-zero one gives a wrapper that never frees the frame.
	 */
	public static NBEncodedMediaFrame buildVideoFrame(byte[] videoBuffer, int bufferSize, long timestamp, boolean isKeyFrame, NBCodecType codecType, boolean copyBuffer) {
		long cPtr = MediaManagerJNI.NBEncodedMediaFrame_buildVideoFrame(videoBuffer, bufferSize, timestamp, isKeyFrame, codecType.swigValue(), copyBuffer);
		return (cPtr == 0) ? null : new NBEncodedMediaFrame(cPtr, false);
	}
	
	public boolean isParameterFrame() {
		return MediaManagerJNI.NBEncodedMediaFrame_isParameterFrame(swigCPtr, this);
	}
	
	public NBH264NalType getH264NalType() {
		return NBH264NalType.swigToEnum(MediaManagerJNI.NBEncodedMediaFrame_getH264NalType(swigCPtr, this));
	}
	
	public static NBH264NalType getH264NalTypeFromNalUnit(short nalUnit) {
		return NBH264NalType.swigToEnum(MediaManagerJNI.NBEncodedMediaFrame_getH264NalTypeFromNalUnit(nalUnit));
	}
	
	/**
	 * NBCodecType.swigToEnum throws IllegalArgumentException if the native side reports a value
	 * outside 0 to 3.
	 */
	public NBCodecType getCodecType() {
		return NBCodecType.swigToEnum(MediaManagerJNI.NBEncodedMediaFrame_getCodecType(swigCPtr, this));
	}
	
	public static NBCodecType getCodecTypeFromPayloadType(int payloadType) {
		return NBCodecType.swigToEnum(MediaManagerJNI.NBEncodedMediaFrame_getCodecTypeFromPayloadType(payloadType));
	}
	
	public static boolean isKnownAudioPayloadType(int payloadType) {
		return MediaManagerJNI.NBEncodedMediaFrame_isKnownAudioPayloadType(payloadType);
	}
	
	public static boolean isKnownVideoPayloadType(int payloadType) {
		return MediaManagerJNI.NBEncodedMediaFrame_isKnownVideoPayloadType(payloadType);
	}
	
	public static boolean isH264VideoPayloadType(int payloadType) {
		return MediaManagerJNI.NBEncodedMediaFrame_isH264VideoPayloadType(payloadType);
	}
	
	public static String getCodecTypeString(NBCodecType codecType) {
		return MediaManagerJNI.NBEncodedMediaFrame_getCodecTypeString(codecType.swigValue());
	}
		
	public static String getH264NalTypeString(NBH264NalType nalType) {
		return MediaManagerJNI.NBEncodedMediaFrame_getH264NalTypeString(nalType.swigValue());
	}
}
