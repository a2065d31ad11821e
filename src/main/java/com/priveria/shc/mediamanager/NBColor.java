/*
 * Holds an RGBA color in a native object; each setter and getter passes the pointer and one float
 * channel through MediaManagerJNI. Both public constructors create a native object that this
 * wrapper owns. delete() frees it once, clearing the ownership flag first and zeroing the pointer,
 * and finalize() calls delete() as a fallback.
 */
package com.priveria.shc.mediamanager;

public class NBColor {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	
	protected NBColor(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	
	protected static long getCPtr(NBColor obj) {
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
				MediaManagerJNI.delete_NBColor(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	public void setR(float value) {
		MediaManagerJNI.NBColor_r_set(swigCPtr, this, value);
	}
	
	public float getR() {
		return MediaManagerJNI.NBColor_r_get(swigCPtr, this);
	}
	
	public void setG(float value) {
		MediaManagerJNI.NBColor_g_set(swigCPtr, this, value);
	}
	
	public float getG() {
		return MediaManagerJNI.NBColor_g_get(swigCPtr, this);
	}
	
	public void setB(float value) {
		MediaManagerJNI.NBColor_b_set(swigCPtr, this, value);
	}
	
	public float getB() {
		return MediaManagerJNI.NBColor_b_get(swigCPtr, this);
	}
	public void setA(float value) {
		MediaManagerJNI.NBColor_a_set(swigCPtr, this, value);
	}
	
	public float getA() {
		return MediaManagerJNI.NBColor_a_get(swigCPtr, this);
	}
	/**
	 * The no-argument constructor leaves the starting channel values to the native side; the
	 * four-float constructor passes red, green, blue and alpha in that order.
	 */
	public NBColor() {
		this(MediaManagerJNI.new_NBColor__SWIG_0(), true);
	}
	
	public NBColor(float red, float green, float blue, float alpha) {
		this(MediaManagerJNI.new_NBColor__SWIG_1(red, green, blue, alpha), true);
	}
}
