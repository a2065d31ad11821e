/*
 * Carries the settings for a recording (name, serial, user, base path and maximum duration) in a
 * native struct. Each get or set reads or writes that struct through MediaManagerJNI. Only an
 * owning wrapper frees the struct, once, from delete or finalize, and the address is then zeroed.
 */
package com.priveria.shc.mediamanager;

public class NBRecordingInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing native struct; cMemoryOwn decides whether delete will free it.
   */
  protected NBRecordingInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NBRecordingInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * A repeated call, or a call on a non-owning wrapper, never reaches the native delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaManagerJNI.delete_NBRecordingInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setName(String value) {
    MediaManagerJNI.NBRecordingInfo_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return MediaManagerJNI.NBRecordingInfo_name_get(swigCPtr, this);
  }

  public void setSerial(String value) {
    MediaManagerJNI.NBRecordingInfo_serial_set(swigCPtr, this, value);
  }

  public String getSerial() {
    return MediaManagerJNI.NBRecordingInfo_serial_get(swigCPtr, this);
  }

  public void setUser(String value) {
    MediaManagerJNI.NBRecordingInfo_user_set(swigCPtr, this, value);
  }

  public String getUser() {
    return MediaManagerJNI.NBRecordingInfo_user_get(swigCPtr, this);
  }

  public void setBasePath(String value) {
    MediaManagerJNI.NBRecordingInfo_basePath_set(swigCPtr, this, value);
  }

  public String getBasePath() {
    return MediaManagerJNI.NBRecordingInfo_basePath_get(swigCPtr, this);
  }

  /**
   * Maximum duration is a double; no range is checked on the Java side.
   */
  public void setMaxDuration(double value) {
    MediaManagerJNI.NBRecordingInfo_maxDuration_set(swigCPtr, this, value);
  }

  public double getMaxDuration() {
    return MediaManagerJNI.NBRecordingInfo_maxDuration_get(swigCPtr, this);
  }

  /**
   * Allocates a fresh native struct owned by this wrapper.
   */
  public NBRecordingInfo() {
    this(MediaManagerJNI.new_NBRecordingInfo(), true);
  }

}
