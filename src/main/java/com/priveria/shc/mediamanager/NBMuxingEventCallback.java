/*
 * Native muxing callback that Java code can subclass to receive progress and completion of a mux
 * run. The constructor creates an owned native object and then connects it to this instance, so
 * native events reach overrides. Ownership can be passed to or taken back from native code.
 */
package com.priveria.shc.mediamanager;

public class NBMuxingEventCallback {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected NBMuxingEventCallback(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(NBMuxingEventCallback obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				MediaManagerJNI.delete_NBMuxingEventCallback(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Drops ownership before delete, so only the pointer is zeroed and the native object stays
	 * alive.
	 */
	protected void swigDirectorDisconnect() {
		swigCMemOwn = false;
		delete();
	}

	/**
	 * Native code is informed as well, so the two sides agree on who frees the object.
	 */
	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		MediaManagerJNI.NBMuxingEventCallback_change_ownership(this, swigCPtr, false);
	}

	public void swigTakeOwnership() {
		swigCMemOwn = true;
		MediaManagerJNI.NBMuxingEventCallback_change_ownership(this, swigCPtr, true);
	}

	public void onMuxingProgress(double curPosition) {
		// For subclasses the explicit base entry is used, so super calls do not loop back into the
		// override.
		if (getClass() == NBMuxingEventCallback.class) MediaManagerJNI.NBMuxingEventCallback_onMuxingProgress(swigCPtr, this, curPosition); else MediaManagerJNI.NBMuxingEventCallback_onMuxingProgressSwigExplicitNBMuxingEventCallback(swigCPtr, this, curPosition);
	}

	public void onMuxingFinished(boolean success, String muxedFilePath, double muxingDuration) {
		if (getClass() == NBMuxingEventCallback.class) MediaManagerJNI.NBMuxingEventCallback_onMuxingFinished(swigCPtr, this, success, muxedFilePath, muxingDuration); else MediaManagerJNI.NBMuxingEventCallback_onMuxingFinishedSwigExplicitNBMuxingEventCallback(swigCPtr, this, success, muxedFilePath, muxingDuration);
	}

	public NBMuxingEventCallback() {
		this(MediaManagerJNI.new_NBMuxingEventCallback(), true);
		// Must run after this(...), because it needs swigCPtr and swigCMemOwn set by that
		// constructor.
		MediaManagerJNI.NBMuxingEventCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
	}

}
