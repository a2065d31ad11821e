/*
 * Wraps a native bitmap through a raw pointer and an ownership flag, and each getter forwards that
 * pointer to MediaManagerJNI. Both public constructors create a native object that this wrapper
 * owns. delete() frees it once and zeroes the pointer, and finalize() calls delete() as a
 * fallback.
 */
package com.priveria.shc.mediamanager;

public class NBBitmap {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected NBBitmap(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(NBBitmap obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}
	
	/**
	 * Clearing swigCMemOwn before the native free, and zeroing the pointer, make repeat calls do
	 * nothing, including a later finalize(). synchronized keeps two threads from freeing the same
	 * object twice.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				MediaManagerJNI.delete_NBBitmap(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	public NBBitmap(byte[] bitmapData, int bitmapSize, int viewMode) {
		this(MediaManagerJNI.new_NBBitmap__SWIG_0(bitmapData, bitmapSize, viewMode), true);
	}
	
	public NBBitmap(NBBitmap sourceBitmap) {
		this(MediaManagerJNI.new_NBBitmap__SWIG_1(NBBitmap.getCPtr(sourceBitmap), sourceBitmap), true);
	}
	
	public int getWidth() {
		return MediaManagerJNI.NBBitmap_getWidth(swigCPtr, this);
	}
	
	public int getHeight() {
		return MediaManagerJNI.NBBitmap_getHeight(swigCPtr, this);
	}
	
	public long getDataLength() {
		return MediaManagerJNI.NBBitmap_getDataLength(swigCPtr, this);
	}
}
