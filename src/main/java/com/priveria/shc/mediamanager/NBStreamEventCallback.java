/*
 * Java wrapper for a subclassable native stream event callback: the public constructor creates the
 * native object and connects this wrapper to it, and ownership of the native object can be
 * released or taken back.
 */
package com.priveria.shc.mediamanager;

public class NBStreamEventCallback {
  private transient long nativePtr;
  protected transient boolean ownsMemory;

  protected NBStreamEventCallback(long cPtr, boolean cMemoryOwn) {
	    ownsMemory = cMemoryOwn;
	    nativePtr = cPtr;
	  }
	
	  protected static long getCPtr(NBStreamEventCallback obj) {
	    return (obj == null) ? 0 : obj.nativePtr;
	  }
	
  @SuppressWarnings("deprecation")
@Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (ownsMemory) {
        ownsMemory = false;
        MediaManagerJNI.delete_NBStreamEventCallback(nativePtr);
      }
      nativePtr = 0;
    }
  }

  /**
   * Clears ownership first so the following delete() only drops the address and never frees the
   * native object.
   */
  protected void swigDirectorDisconnect() {
    ownsMemory = false;
    delete();
  }

  public void swigReleaseOwnership() {
    ownsMemory = false;
    MediaManagerJNI.NBStreamEventCallback_change_ownership(this, nativePtr, false);
  }

  public void swigTakeOwnership() {
    ownsMemory = true;
    MediaManagerJNI.NBStreamEventCallback_change_ownership(this, nativePtr, true);
  }

  public void onVideoDecodingSuccess() {
    // The exact base class uses the plain native call, and any subclass instance uses the
    // SwigExplicit variant instead.
    if (getClass() == NBStreamEventCallback.class) MediaManagerJNI.NBStreamEventCallback_onVideoDecodingSuccess(nativePtr, this); else MediaManagerJNI.NBStreamEventCallback_onVideoDecodingSuccessSwigExplicitNBStreamEventCallback(nativePtr, this);
  }

  public NBStreamEventCallback() {
    this(MediaManagerJNI.new_NBStreamEventCallback(), true);
    // Runs after this(...) so nativePtr and ownsMemory are already set when they are passed to the
    // connection.
    MediaManagerJNI.NBStreamEventCallback_director_connect(this, nativePtr, ownsMemory, true);
  }

}
