/*
 * Wraps a native media frame through a raw pointer and forwards each accessor to MediaManagerJNI.
 * Both public constructors make the Java object the owner, so delete, or finalize at collection,
 * frees the native frame at most once.
 */
package com.priveria.shc.mediamanager;

public class NBMediaFrame {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected NBMediaFrame(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(NBMediaFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is cleared before the native free and the pointer zeroed after, so repeat calls do
   * nothing; a non-owning wrapper only drops its pointer and frees nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        MediaManagerJNI.delete_NBMediaFrame(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * The resulting native frame is owned by this wrapper; all six arguments go to native code
   * unchanged.
   */
  public NBMediaFrame(byte[] payload, long timestamp, long payloadLength, boolean isVideo, boolean isKeyFrame, boolean useCopy) {
    this(MediaManagerJNI.new_NBMediaFrame__SWIG_0(payload, timestamp, payloadLength, isVideo, isKeyFrame, useCopy), true);
  }
  
  public NBMediaFrame(NBMediaFrame orig) {
    // getCPtr turns a null orig into pointer 0 before the native copy call.
    this(MediaManagerJNI.new_NBMediaFrame__SWIG_1(NBMediaFrame.getCPtr(orig), orig), true);
  }
  
  public int getPayload(byte[] payload, long maxLength) {
    return MediaManagerJNI.NBMediaFrame_getPayload(swigCPtr, this, payload, maxLength);
  }
  
  public long getPayloadLength() {
    return MediaManagerJNI.NBMediaFrame_getPayloadLength(swigCPtr, this);
  }
  
  public long getTimestamp() {
    return MediaManagerJNI.NBMediaFrame_getTimestamp(swigCPtr, this);
  }
  
  public boolean isVideo() {
    return MediaManagerJNI.NBMediaFrame_isVideo(swigCPtr, this);
  }
  
  public boolean isKeyFrame() {
    return MediaManagerJNI.NBMediaFrame_isKeyFrame(swigCPtr, this);
  }
  
  public void setTimestamp(long timestamp) {
    MediaManagerJNI.NBMediaFrame_setTimestamp(swigCPtr, this, timestamp);
  }
  
  public double getCurrentMemorySize() {
    return MediaManagerJNI.NBMediaFrame_getCurrentMemorySize(swigCPtr, this);
  }
  
}
