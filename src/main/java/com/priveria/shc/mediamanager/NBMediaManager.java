/*
 * Exposes a native media engine, covering logging, recording and playback, muxing, PCMU encoding,
 * memory management and per-stream frames, through a native instance reached by getInstance. Every
 * method forwards the stored pointer and this object to MediaManagerJNI with no checks in Java, so
 * results come straight from native code. Objects it returns wrap native pointers without owning
 * them. Callbacks and info objects are passed both as their native pointer and as the Java object.
 */
package com.priveria.shc.mediamanager;

public class NBMediaManager {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected NBMediaManager(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(NBMediaManager obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * For wrappers from getInstance ownership is false, so this only clears swigCPtr; every later
	 * call then sends pointer 0.
	 */
	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				MediaManagerJNI.delete_NBMediaManager(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Built with ownership false, so delete or finalize on the wrapper never frees the native
	 * instance; a native 0 becomes null. Each call creates a new Java wrapper.
	 */
	public static NBMediaManager getInstance() {
		long cPtr = MediaManagerJNI.NBMediaManager_getInstance();
		return (cPtr == 0) ? null : new NBMediaManager(cPtr, false);
	}

	public void testLog(String value) {
		MediaManagerJNI.NBMediaManager_testLog(swigCPtr, this, value);
	}

	/**
	 * The level crosses as its int code, e.g. NBLogLevelInfo as 3; a null level throws
	 * NullPointerException before native code is reached.
	 */
	public void setLogLevel(NBLogLevel logLevel) {
		MediaManagerJNI.NBMediaManager_setLogLevel(swigCPtr, this, logLevel.swigValue());
	}

	/**
	 * A null logger is sent as pointer 0 together with the null reference.
	 */
	public void setExternalLogger(NBExternalLoggerInterface externalLogger) {
		MediaManagerJNI.NBMediaManager_setExternalLogger(swigCPtr, this, NBExternalLoggerInterface.getCPtr(externalLogger), externalLogger);
	}

	public int enableRecorder(String recorderDownloadPath) {
		return MediaManagerJNI.NBMediaManager_enableRecorder(swigCPtr, this, recorderDownloadPath);
	}

	public void disableRecorder() {
		MediaManagerJNI.NBMediaManager_disableRecorder(swigCPtr, this);
	}

	/**
	 * Both arguments go as pointer plus Java object, and getCPtr maps a null one to 0.
	 */
	public int startRecording(NBRecordingInfo recordingInfo, NBRecordingEventCallback recordingEventCallback) {
		return MediaManagerJNI.NBMediaManager_startRecording(swigCPtr, this, NBRecordingInfo.getCPtr(recordingInfo), recordingInfo, NBRecordingEventCallback.getCPtr(recordingEventCallback), recordingEventCallback);
	}
	
	public boolean finishRecording() {
		return MediaManagerJNI.NBMediaManager_finishRecording(swigCPtr, this);
	}

	public double getCurrentRecordingDuration() {
		return MediaManagerJNI.NBMediaManager_getCurrentRecordingDuration(swigCPtr, this);
	}
	
	/**
	 * The buffer and bufferSize are handed over as given, and the native int result is returned
	 * unchanged.
	 */
	public int getCurrentRecordingSnapShot(byte[] buffer, int bufferSize) {
		return MediaManagerJNI.NBMediaManager_getCurrentRecordingSnapShot(swigCPtr, this, buffer, bufferSize);
	}
	
	public int getCurrentRecordingSnapShotSize() {
		return MediaManagerJNI.NBMediaManager_getCurrentRecordingSnapShotSize(swigCPtr, this);
	}
	
	/**
	 * A native 0 gives null; otherwise the info is wrapped without ownership, so deleting it in
	 * Java does not free the native record.
	 */
	public NBRecordedFileInfo getRecordedFileInfo(String recordedFileName) {
		long cPtr = MediaManagerJNI.NBMediaManager_getRecordedFileInfo(swigCPtr, this, recordedFileName);
		return (cPtr == 0) ? null : new NBRecordedFileInfo(cPtr, false);
	}
	
	public void cleanUpRecordedFileInfos() {
		MediaManagerJNI.NBMediaManager_cleanUpRecordedFileInfos(swigCPtr, this);
	}

	/**
	 * A null callback is sent as pointer 0 alongside the null reference.
	 */
	public void initRecordingPlayer(String recordingFilePath, NBRecordingEventCallback recordingEventCallback) {
		MediaManagerJNI.NBMediaManager_initRecordingPlayer(swigCPtr, this, recordingFilePath, NBRecordingEventCallback.getCPtr(recordingEventCallback), recordingEventCallback);
	}
	
	public boolean isReadyToRecordingPlay() {
		return MediaManagerJNI.NBMediaManager_isReadyToRecordingPlay(swigCPtr, this);
	}
	
	public boolean startRecordingPlay(double startingProgressRatio) {
		return MediaManagerJNI.NBMediaManager_startRecordingPlay(swigCPtr, this, startingProgressRatio);
	}
	
	public boolean stopRecordingPlay() {
		return MediaManagerJNI.NBMediaManager_stopRecordingPlay(swigCPtr, this);
	}
	
	public void initMuxer(String inputFilePath, String outputFilePath, NBMuxingEventCallback muxingEventCallback) {
		MediaManagerJNI.NBMediaManager_initMuxer(swigCPtr, this, inputFilePath, outputFilePath, NBMuxingEventCallback.getCPtr(muxingEventCallback), muxingEventCallback);
	}
	
	public boolean isReadyToMuxing() {
		return MediaManagerJNI.NBMediaManager_isReadyToMuxing(swigCPtr, this);
	}
	
	public boolean startMuxing() {
		return MediaManagerJNI.NBMediaManager_startMuxing(swigCPtr, this);
	}
	
	public boolean cancelMuxing() {
		return MediaManagerJNI.NBMediaManager_cancelMuxing(swigCPtr, this);
	}
	
	public void initPCMUEncoder(long bufferSize, long frequent) {
		MediaManagerJNI.NBMediaManager_initPCMUEncoder(swigCPtr, this, bufferSize, frequent);
	}
	
	public int encodePCMUFrame(byte[] inputBuf, int inputSize, byte[] outputBuf, int outputSize) {
		return MediaManagerJNI.NBMediaManager_encodePCMUFrame(swigCPtr, this, inputBuf, inputSize, outputBuf, outputSize);
	}
	
	public void clearPCMUEncoder() {
		MediaManagerJNI.NBMediaManager_clearPCMUEncoder(swigCPtr, this);
	}
	
	/**
	 * Each overload reaches its own native entry; the one without flushMemorySize leaves that
	 * value to native code.
	 */
	public int enableMemoryManagement(NBMemoryEventCallback memoryEventCallback, double flushMemorySize) {
		return MediaManagerJNI.NBMediaManager_enableMemoryManagement__SWIG_0(swigCPtr, this, NBMemoryEventCallback.getCPtr(memoryEventCallback), memoryEventCallback, flushMemorySize);
	}

	public int enableMemoryManagement(NBMemoryEventCallback memoryEventCallback) {
		return MediaManagerJNI.NBMediaManager_enableMemoryManagement__SWIG_1(swigCPtr, this, NBMemoryEventCallback.getCPtr(memoryEventCallback), memoryEventCallback);
	}

	public int disableMemoryManagement() {
		return MediaManagerJNI.NBMediaManager_disableMemoryManagement(swigCPtr, this);
	}

	public void startMonitoring() {
		MediaManagerJNI.NBMediaManager_startMonitoring(swigCPtr, this);
	}

	public void stopMonitoring() {
		MediaManagerJNI.NBMediaManager_stopMonitoring(swigCPtr, this);
	}
	
	public float getLastRenderFps() {
		return MediaManagerJNI.NBMediaManager_getLastRenderFps(swigCPtr, this);
	}

	public int openMediaStreamSession(String streamId, NBStreamInfo streamInfo, NBStreamEventCallback streamEventCallback) {
		return MediaManagerJNI.NBMediaManager_openMediaStreamSession(swigCPtr, this, streamId, NBStreamInfo.getCPtr(streamInfo), streamInfo, NBStreamEventCallback.getCPtr(streamEventCallback), streamEventCallback);
	}

	public int closeMediaStreamSession(String streamId) {
		return MediaManagerJNI.NBMediaManager_closeMediaStreamSession(swigCPtr, this, streamId);
	}

	/**
	 * Java picks between this and the encoded-frame overload by the argument's static type at
	 * compile time, and each goes to a separate native entry.
	 */
	public int offerMediaFrame(String streamId, NBDecodedMediaFrame decodedMediaFrame) {
		return MediaManagerJNI.NBMediaManager_offerMediaFrame__SWIG_0(swigCPtr, this, streamId, NBDecodedMediaFrame.getCPtr(decodedMediaFrame), decodedMediaFrame);
	}

	public int offerMediaFrame(String streamId, NBEncodedMediaFrame encodedMediaFrame) {
		return MediaManagerJNI.NBMediaManager_offerMediaFrame__SWIG_1(swigCPtr, this, streamId, NBEncodedMediaFrame.getCPtr(encodedMediaFrame), encodedMediaFrame);
	}

	/**
	 * len travels separately from the array rather than being taken from rtpPacket.length.
	 */
	public int offerRtpPacket(String streamId, byte[] rtpPacket, long len) {
		return MediaManagerJNI.NBMediaManager_offerRtpPacket(swigCPtr, this, streamId, rtpPacket, len);
	}

	public int setOutVideoSize(String streamId, long width, long height) {
		return MediaManagerJNI.NBMediaManager_setOutVideoSize(swigCPtr, this, streamId, width, height);
	}

	/**
	 * Sent as NBPixelFormat's code, e.g. NBPixelFormatYUV420 as 3; null throws
	 * NullPointerException before the native call.
	 */
	public void setOutPixelFormat(NBPixelFormat pixelFormat) {
		MediaManagerJNI.NBMediaManager_setOutPixelFormat(swigCPtr, this, pixelFormat.swigValue());
	}

	public void dropFrameRate() {
		MediaManagerJNI.NBMediaManager_dropFrameRate(swigCPtr, this);
	}

	/**
	 * timeout is passed on unchanged; a native 0 gives null, and any frame returned is wrapped
	 * without ownership, so Java never frees it.
	 */
	public NBDecodedMediaFrame getDecodedVideoFrame(String streamId, double timeout) {
		long cPtr = MediaManagerJNI.NBMediaManager_getDecodedVideoFrame(swigCPtr, this, streamId, timeout);
		return (cPtr == 0) ? null : new NBDecodedMediaFrame(cPtr, false);
	}

	public NBDecodedMediaFrame getCurrentAudioFrame(String streamId) {
		long cPtr = MediaManagerJNI.NBMediaManager_getCurrentAudioFrame(swigCPtr, this, streamId);
		return (cPtr == 0) ? null : new NBDecodedMediaFrame(cPtr, false);
	}

	public int getVideoOutBufferLength(String streamId) {
		return MediaManagerJNI.NBMediaManager_getVideoOutBufferLength(swigCPtr, this, streamId);
	}

	public int getAudioOutBufferLength(String streamId) {
		return MediaManagerJNI.NBMediaManager_getAudioOutBufferLength(swigCPtr, this, streamId);
	}

	/**
	 * Same pattern as the frame getters above: null for a native 0, otherwise a non-owning
	 * wrapper.
	 */
	public NBDecodedMediaFrame getSnapShot(String streamId) {
		long cPtr = MediaManagerJNI.NBMediaManager_getSnapShot(swigCPtr, this, streamId);
		return (cPtr == 0) ? null : new NBDecodedMediaFrame(cPtr, false);
	}
	
	public int getStreamCount() {
		return MediaManagerJNI.NBMediaManager_getStreamCount(swigCPtr, this);
	}
	
	public int removeAllStream() {
		return MediaManagerJNI.NBMediaManager_removeAllStream(swigCPtr, this);
	}

}
