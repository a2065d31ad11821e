/*
 * Receives renderer page events (scroll begin, scroll end and page change) from native code
 * through a director link made in the public constructor, so subclasses can override the three
 * handlers. Unlike the recording callback, each handler calls one native entry regardless of
 * runtime class. Ownership follows swigCMemOwn, which the ownership methods switch and report to
 * native code.
 */
package com.priveria.shc.mediamanager;

public class NBRendererEventCallback {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NBRendererEventCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NBRendererEventCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MediaManagerJNI.delete_NBRendererEventCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership first, so delete drops the address without freeing the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    MediaManagerJNI.NBRendererEventCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MediaManagerJNI.NBRendererEventCallback_change_ownership(this, swigCPtr, true);
  }

  public void onPageScrollBegin() {
    MediaManagerJNI.NBRendererEventCallback_onPageScrollBegin(swigCPtr, this);
  }

  /**
   * Page numbers are passed to native code as Java longs.
   */
  public void onPageScrollEnd(long pageNo) {
    MediaManagerJNI.NBRendererEventCallback_onPageScrollEnd(swigCPtr, this, pageNo);
  }

  public void onPageChanged(long pageNo) {
    MediaManagerJNI.NBRendererEventCallback_onPageChanged(swigCPtr, this, pageNo);
  }

  public NBRendererEventCallback() {
    this(MediaManagerJNI.new_NBRendererEventCallback(), true);
    // Links the new native object to this Java instance; it runs after this(...) so swigCPtr is
    // set.
    MediaManagerJNI.NBRendererEventCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
