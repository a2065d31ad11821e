/*
 * Holds a native YUV frame through a long handle and forwards every query to MediaManagerJNI along
 * with that handle. A frame is built either from three byte planes with their strides and height,
 * or by copying another frame. In both cases it owns its native memory, which delete frees at most
 * once, either by an explicit call or from the finalizer.
 */
package com.priveria.shc.mediamanager;

public class NBYUVFrame {
  /**
   * Native address of the frame. It is 0 after delete, or when no frame is attached.
   */
  private transient long swigCPtr;
  /**
   * True while this object must free the native frame. delete clears it before freeing, so a
   * second delete or the finalizer cannot free the frame twice.
   */
  protected transient boolean swigCMemOwn;
  
  protected NBYUVFrame(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for null, so the copy constructor passes a 0 handle when it is given null.
   */
  protected static long getCPtr(NBYUVFrame obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaManagerJNI.delete_NBYUVFrame(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public NBYUVFrame(byte[] yraw, byte[] ucrraw, byte[] vcrraw, int luma_stride, int chroma_stride, int height) {
    this(MediaManagerJNI.new_NBYUVFrame__SWIG_0(yraw, ucrraw, vcrraw, luma_stride, chroma_stride, height), true);
  }
  
  public NBYUVFrame(NBYUVFrame rhs) {
    this(MediaManagerJNI.new_NBYUVFrame__SWIG_1(NBYUVFrame.getCPtr(rhs), rhs), true);
  }
  
  /**
   * Passing this alongside the handle keeps the Java object reachable during the native call, so
   * the finalizer cannot run delete in the middle of it.
   */
  public int getLumaLength() {
    return MediaManagerJNI.NBYUVFrame_getLumaLength(swigCPtr, this);
  }
  
  public int getChromaBLength() {
    return MediaManagerJNI.NBYUVFrame_getChromaBLength(swigCPtr, this);
  }
  
  public int getChromaRLength() {
    return MediaManagerJNI.NBYUVFrame_getChromaRLength(swigCPtr, this);
  }
  
  public int getLuma(byte[] dst, int len) {
    return MediaManagerJNI.NBYUVFrame_getLuma(swigCPtr, this, dst, len);
  }
  
  public int getChromaB(byte[] dst, int len) {
    return MediaManagerJNI.NBYUVFrame_getChromaB(swigCPtr, this, dst, len);
  }
  
  public int getChromaR(byte[] dst, int len) {
    return MediaManagerJNI.NBYUVFrame_getChromaR(swigCPtr, this, dst, len);
  }
  
}
