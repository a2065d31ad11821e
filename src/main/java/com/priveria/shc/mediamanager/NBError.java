/*
 * Exposes the native library's error codes as int constants, plus a lookup that turns a code into
 * readable text. Each constant is fetched from MediaManagerJNI when the class is first
 * initialized, so the native methods must be reachable by then or the first use of NBError fails.
 * The instance part follows the same owned-pointer pattern as the other wrappers: delete() frees
 * once, and finalize() is the fallback.
 */
package com.priveria.shc.mediamanager;

public class NBError {
	/**
	 * These values come from method calls, so they are not compile-time constants. They cannot be
	 * used as case labels in a switch; compare them with == in if-chains instead.
	 */
	public static final int NONE = MediaManagerJNI.NBError_NONE_get();
	public static final int SESSION_IS_NOT_EXIST = MediaManagerJNI.NBError_SESSION_IS_NOT_EXIST_get();
	public static final int SESSION_ALREADY_EXIST = MediaManagerJNI.NBError_SESSION_ALREADY_EXIST_get();
	public static final int MEMORY_CALLBACK_IS_NOT_ASSIGNED = MediaManagerJNI.NBError_MEMORY_CALLBACK_IS_NOT_ASSIGNED_get();
	public static final int MEMORY_CALLBACK_ALREADY_EXIST = MediaManagerJNI.NBError_MEMORY_CALLBACK_ALREADY_EXIST_get();
	public static final int RTP_INVALID_VERSION = MediaManagerJNI.NBError_RTP_INVALID_VERSION_get();
	public static final int RTP_PACKET_TOO_SMALL = MediaManagerJNI.NBError_RTP_PACKET_TOO_SMALL_get();
	public static final int OUTBUF_TOO_SMALL = MediaManagerJNI.NBError_OUTBUF_TOO_SMALL_get();
	public static final int STREAM_INFO_IS_NOT_EXIST = MediaManagerJNI.NBError_STREAM_INFO_IS_NOT_EXIST_get();
	public static final int STREAM_INFO_UNSUPPORTED_VIDEO_CODEC = MediaManagerJNI.NBError_STREAM_INFO_UNSUPPORTED_VIDEO_CODEC_get();
	public static final int STREAM_INFO_UNSUPPORTED_AUDIO_CODEC = MediaManagerJNI.NBError_STREAM_INFO_UNSUPPORTED_AUDIO_CODEC_get();
	public static final int STREAM_OUT_SIZE_IS_INVALID = MediaManagerJNI.NBError_STREAM_OUT_SIZE_IS_INVALID_get();
	public static final int STREAM_DECODED_QUEUE_IS_NOT_READY = MediaManagerJNI.NBError_STREAM_DECODED_QUEUE_IS_NOT_READY_get();
	public static final int STREAM_AUDIO_QUEUE_IS_EMPTY = MediaManagerJNI.NBError_STREAM_AUDIO_QUEUE_IS_EMPTY_get();
	public static final int STREAM_AUDIO_QUEUE_IS_BUFFERING = MediaManagerJNI.NBError_STREAM_AUDIO_QUEUE_IS_BUFFERING_get();
	public static final int RECORDER_IS_NOT_ENABLED = MediaManagerJNI.NBError_RECORDER_IS_NOT_ENABLED_get();
	public static final int RECORDING_ALREADY_STARTED = MediaManagerJNI.NBError_RECORDING_ALREADY_STARTED_get();
	public static final int RECORDING_IS_NOT_STARTED = MediaManagerJNI.NBError_RECORDING_IS_NOT_STARTED_get();
	public static final int RECORDING_SNAPSHOT_IS_NOT_EXIST = MediaManagerJNI.NBError_RECORDING_SNAPSHOT_IS_NOT_EXIST_get();
	public static final int ENCODER_IS_NOT_READY = MediaManagerJNI.NBError_ENCODER_IS_NOT_READY_get();
	public static final int CHANNEL_IS_NOT_EXIST = MediaManagerJNI.NBError_CHANNEL_IS_NOT_EXIST_get();
	
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected NBError(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(NBError obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}
	
	/**
	 * Clearing swigCMemOwn first means a second call, or finalize() after an explicit delete(),
	 * finds the pointer at 0 and does nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				MediaManagerJNI.delete_NBError(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	/**
	 * The method is static, so no NBError instance is needed; pass any of the codes above, for
	 * example getDescriptionFromErrorCode(NBError.OUTBUF_TOO_SMALL).
	 */
	public static String getDescriptionFromErrorCode(int errCode) {
		return MediaManagerJNI.NBError_getDescriptionFromErrorCode(errCode);
	}
	
	public NBError() {
		this(MediaManagerJNI.new_NBError(), true);
	}
}
