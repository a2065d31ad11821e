/*
 * Wraps a native record-event callback object in a Java handle. The public constructor asks
 * MediaManagerJNI for a new native instance and keeps its address in swigCPtr. Each event method
 * forwards its arguments, that address and this object to the matching JNI entry point.
 * swigCMemOwn decides whether delete, reached directly or from finalize, hands the native object
 * to its delete routine.
 */
package com.priveria.shc.mediamanager;

public class NBRecordEventCallback {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NBRecordEventCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps a null wrapper to address 0, so native code receives a null pointer rather than the call
   * throwing.
   */
  protected static long getCPtr(NBRecordEventCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * synchronized together with zeroing swigCPtr means a repeated or concurrent call does nothing
   * more; a non-owning wrapper only forgets the address. Later event calls then pass 0 to native
   * code.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native call, so the object is never deleted twice.
        swigCMemOwn = false;
        MediaManagerJNI.delete_NBRecordEventCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void onRecordingFinished(double timestamp) {
    MediaManagerJNI.NBRecordEventCallback_onRecordingFinished(swigCPtr, this, timestamp);
  }

  public void onMuxingProgress(double percentage) {
    MediaManagerJNI.NBRecordEventCallback_onMuxingProgress(swigCPtr, this, percentage);
  }

  public void onMuxingFinished(boolean success, String recordedFilePath, double endTimestamp) {
    MediaManagerJNI.NBRecordEventCallback_onMuxingFinished(swigCPtr, this, success, recordedFilePath, endTimestamp);
  }

  public void onPlaybackStart(String currentFrameName, double totalDuration) {
    MediaManagerJNI.NBRecordEventCallback_onPlaybackStart(swigCPtr, this, currentFrameName, totalDuration);
  }

  public void onParseMediaFrame(NBEncodedMediaFrame frame) {
    // Both the frame's native address (0 for a null frame) and the frame object itself are passed.
    MediaManagerJNI.NBRecordEventCallback_onParseMediaFrame(swigCPtr, this, NBEncodedMediaFrame.getCPtr(frame), frame);
  }

  public void onPlaybackFinished(boolean playbackDone) {
    MediaManagerJNI.NBRecordEventCallback_onPlaybackFinished(swigCPtr, this, playbackDone);
  }

  public NBRecordEventCallback() {
    this(MediaManagerJNI.new_NBRecordEventCallback(), true);
  }

}
