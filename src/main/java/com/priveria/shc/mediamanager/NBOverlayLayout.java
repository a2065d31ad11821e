/*
 * Wraps a native layout rectangle holding position, size, origin type and a viewport flag. Each
 * getter and setter reads or writes the native field directly, so no Java copy can drift out of
 * sync. Objects built by the public constructors own their native struct and free it once, on
 * delete or finalize.
 */
package com.priveria.shc.mediamanager;

public class NBOverlayLayout {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected NBOverlayLayout(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(NBOverlayLayout obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Ownership is cleared before the native free and the pointer zeroed afterwards, so a second
	 * call does nothing.
	 */
	public synchronized void delete() {
		if(swigCPtr != 0) {
			if(swigCMemOwn) {
				swigCMemOwn = false;
				MediaManagerJNI.delete_NBOverlayLayout(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public void setX(long value) {
		MediaManagerJNI.NBOverlayLayout_x_set(swigCPtr, this, value);
	}

	public long getX() {
		return MediaManagerJNI.NBOverlayLayout_x_get(swigCPtr, this);
	}

	public void setY(long value) {
		MediaManagerJNI.NBOverlayLayout_y_set(swigCPtr, this, value);
	}

	public long getY() {
		return MediaManagerJNI.NBOverlayLayout_y_get(swigCPtr, this);
	}

	public void setWidth(long value) {
		MediaManagerJNI.NBOverlayLayout_width_set(swigCPtr, this, value);
	}

	public long getWidth() {
		return MediaManagerJNI.NBOverlayLayout_width_get(swigCPtr, this);
	}

	public void setHeight(long value) {
		MediaManagerJNI.NBOverlayLayout_height_set(swigCPtr, this, value);
	}

	public long getHeight() {
		return MediaManagerJNI.NBOverlayLayout_height_get(swigCPtr, this);
	}

	/**
	 * Stored as the enum's int code; a null value throws NullPointerException before native code
	 * is called.
	 */
	public void setOriginType(NBLayoutOriginType value) {
		MediaManagerJNI.NBOverlayLayout_originType_set(swigCPtr, this, value.swigValue());
	}

	/**
	 * The stored int is converted back through NBLayoutOriginType.swigToEnum.
	 */
	public NBLayoutOriginType getOriginType() {
		return NBLayoutOriginType.swigToEnum(MediaManagerJNI.NBOverlayLayout_originType_get(swigCPtr, this));
	}

	public void setViewportBased(boolean value) {
		MediaManagerJNI.NBOverlayLayout_viewportBased_set(swigCPtr, this, value);
	}

	public boolean getViewportBased() {
		return MediaManagerJNI.NBOverlayLayout_viewportBased_get(swigCPtr, this);
	}

	public NBOverlayLayout() {
		this(MediaManagerJNI.new_NBOverlayLayout__SWIG_0(), true);
	}

	/**
	 * Each constructor overload calls its own native constructor, and fields the shorter overloads
	 * leave out get their values there, not in Java.
	 */
	public NBOverlayLayout(long x, long y, long width, long height, NBLayoutOriginType originType, boolean viewportBased) {
		this(MediaManagerJNI.new_NBOverlayLayout__SWIG_1(x, y, width, height, originType.swigValue(), viewportBased), true);
	}

	public NBOverlayLayout(long x, long y, long width, long height, NBLayoutOriginType originType) {
		this(MediaManagerJNI.new_NBOverlayLayout__SWIG_2(x, y, width, height, originType.swigValue()), true);
	}

	public NBOverlayLayout(long x, long y, long width, long height) {
		this(MediaManagerJNI.new_NBOverlayLayout__SWIG_3(x, y, width, height), true);
	}

	public boolean isEmpty() {
		return MediaManagerJNI.NBOverlayLayout_isEmpty(swigCPtr, this);
	}

}
