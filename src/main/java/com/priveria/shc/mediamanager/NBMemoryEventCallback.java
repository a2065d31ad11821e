/*
 * Native memory-event callback that Java code can subclass to receive memory warnings and flush
 * notices. The public constructor creates an owned native object and then connects it to this Java
 * instance, so native events can reach overriding methods.
 */
package com.priveria.shc.mediamanager;

public class NBMemoryEventCallback {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected NBMemoryEventCallback(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(NBMemoryEventCallback obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				MediaManagerJNI.delete_NBMemoryEventCallback(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Clears ownership first, so delete only zeroes the pointer and leaves the native object
	 * alive.
	 */
	protected void swigDirectorDisconnect() {
		swigCMemOwn = false;
		delete();
	}

	/**
	 * Java stops freeing the object, and the native side is told of the change as well.
	 */
	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		MediaManagerJNI.NBMemoryEventCallback_change_ownership(this, swigCPtr, false);
	}

	public void swigTakeOwnership() {
		swigCMemOwn = true;
		MediaManagerJNI.NBMemoryEventCallback_change_ownership(this, swigCPtr, true);
	}

	public void onMemoryWarning(double remainedMemory, double currentMemory) {
		// A subclass that calls super takes the explicit base entry, so the call does not dispatch
		// back into its own override.
		if (getClass() == NBMemoryEventCallback.class) MediaManagerJNI.NBMemoryEventCallback_onMemoryWarning(swigCPtr, this, remainedMemory, currentMemory); else MediaManagerJNI.NBMemoryEventCallback_onMemoryWarningSwigExplicitNBMemoryEventCallback(swigCPtr, this, remainedMemory, currentMemory);
	}

	public void onMemoryFlushed() {
		MediaManagerJNI.NBMemoryEventCallback_onMemoryFlushed(swigCPtr, this);
	}

	public NBMemoryEventCallback() {
		this(MediaManagerJNI.new_NBMemoryEventCallback(), true);
		MediaManagerJNI.NBMemoryEventCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
	}

}
