/*
 * Lets Java code receive recording events from native code. The public constructor creates the
 * native object and then calls director_connect, so native calls to the virtual handlers can reach
 * this Java object and any subclass overrides. swigReleaseOwnership and swigTakeOwnership move
 * ownership between the two sides by updating swigCMemOwn and reporting the change through
 * change_ownership. Each handler picks its JNI entry by the exact runtime class.
 */
package com.priveria.shc.mediamanager;

public class NBRecordingEventCallback {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NBRecordingEventCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NBRecordingEventCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaManagerJNI.delete_NBRecordingEventCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is dropped before delete, so the native object is not freed from here and only the
   * Java address is cleared.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call delete no longer frees the native object, and native code is told Java has
   * given it up.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    MediaManagerJNI.NBRecordingEventCallback_change_ownership(this, swigCPtr, false);
  }

  /**
   * Makes this wrapper responsible for freeing the native object on delete or finalize again.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MediaManagerJNI.NBRecordingEventCallback_change_ownership(this, swigCPtr, true);
  }

  // Subclasses call the explicit native base implementation so the director does not dispatch back into Java.
  public void onRecordingProgress(double duration) {
    // The exact class test sends every subclass, including one that does not override this method,
    // to the explicit base entry, and only plain instances to the normal one.
    if (getClass() == NBRecordingEventCallback.class) MediaManagerJNI.NBRecordingEventCallback_onRecordingProgress(swigCPtr, this, duration); else MediaManagerJNI.NBRecordingEventCallback_onRecordingProgressSwigExplicitNBRecordingEventCallback(swigCPtr, this, duration);
  }

  public void onRecordingFinished(double timestamp) {
    if (getClass() == NBRecordingEventCallback.class) MediaManagerJNI.NBRecordingEventCallback_onRecordingFinished(swigCPtr, this, timestamp); else MediaManagerJNI.NBRecordingEventCallback_onRecordingFinishedSwigExplicitNBRecordingEventCallback(swigCPtr, this, timestamp);
  }

  public void onPlaybackStart(String currentFrameName, double totalDuration) {
    if (getClass() == NBRecordingEventCallback.class) MediaManagerJNI.NBRecordingEventCallback_onPlaybackStart(swigCPtr, this, currentFrameName, totalDuration); else MediaManagerJNI.NBRecordingEventCallback_onPlaybackStartSwigExplicitNBRecordingEventCallback(swigCPtr, this, currentFrameName, totalDuration);
  }

  public void onParseMediaFrame(NBEncodedMediaFrame frame) {
    // Both the frame's native address and the frame object are passed on either path.
    if (getClass() == NBRecordingEventCallback.class) MediaManagerJNI.NBRecordingEventCallback_onParseMediaFrame(swigCPtr, this, NBEncodedMediaFrame.getCPtr(frame), frame); else MediaManagerJNI.NBRecordingEventCallback_onParseMediaFrameSwigExplicitNBRecordingEventCallback(swigCPtr, this, NBEncodedMediaFrame.getCPtr(frame), frame);
  }

  public void onPlaybackFinished(boolean playbackDone) {
    if (getClass() == NBRecordingEventCallback.class) MediaManagerJNI.NBRecordingEventCallback_onPlaybackFinished(swigCPtr, this, playbackDone); else MediaManagerJNI.NBRecordingEventCallback_onPlaybackFinishedSwigExplicitNBRecordingEventCallback(swigCPtr, this, playbackDone);
  }

  public NBRecordingEventCallback() {
    // director_connect must follow this(...) because it needs swigCPtr and swigCMemOwn already
    // set.
    this(MediaManagerJNI.new_NBRecordingEventCallback(), true);
    MediaManagerJNI.NBRecordingEventCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
