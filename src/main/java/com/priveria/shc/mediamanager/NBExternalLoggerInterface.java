/*
 * Lets Java code act as the native library's logger. A subclass overrides printLog, and the
 * constructor links the new native object back to this Java object so that native log calls can
 * reach the override. Ownership can move between the two sides with swigReleaseOwnership and
 * swigTakeOwnership, which update both the Java flag and the native record.
 */
package com.priveria.shc.mediamanager;

public class NBExternalLoggerInterface {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected NBExternalLoggerInterface(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(NBExternalLoggerInterface obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}
	
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				MediaManagerJNI.delete_NBExternalLoggerInterface(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	/**
	 * Clears ownership before delete(), so only the Java pointer is zeroed and the native object
	 * is left in place.
	 */
	protected void swigDirectorDisconnect() {
		swigCMemOwn = false;
		delete();
	}
	
	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		MediaManagerJNI.NBExternalLoggerInterface_change_ownership(this, swigCPtr, false);
	}
	
	public void swigTakeOwnership() {
		swigCMemOwn = true;
		MediaManagerJNI.NBExternalLoggerInterface_change_ownership(this, swigCPtr, true);
	}
	
	public void printLog(NBLogLevel logLevel, String logMessage) {
		MediaManagerJNI.NBExternalLoggerInterface_printLog__SWIG_0(swigCPtr, this, logLevel.swigValue(), logMessage);
	}
	
	public void printLog(NBLogLevel logLevel, String srcFilePath, String funcName, long lineNumber, String logMessage) {
		// A subclass goes to the explicit base implementation, so a super.printLog call from an
		// override does not dispatch back into that override.
		if (getClass() == NBExternalLoggerInterface.class) {
			MediaManagerJNI.NBExternalLoggerInterface_printLog__SWIG_1(swigCPtr, this, logLevel.swigValue(), srcFilePath, funcName, lineNumber, logMessage);
		} else {
			MediaManagerJNI.NBExternalLoggerInterface_printLogSwigExplicitNBExternalLoggerInterface__SWIG_1(swigCPtr, this, logLevel.swigValue(), srcFilePath, funcName, lineNumber, logMessage);
		}
	}
	
	public NBExternalLoggerInterface() {
		this(MediaManagerJNI.new_NBExternalLoggerInterface(), true);
		MediaManagerJNI.NBExternalLoggerInterface_director_connect(this, swigCPtr, swigCMemOwn, true);
	}
}
