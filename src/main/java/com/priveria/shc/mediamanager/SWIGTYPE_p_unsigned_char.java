/*
 * Opaque wrapper for a native unsigned char pointer. It never owns or frees that memory, and the
 * second constructor argument is ignored.
 */
package com.priveria.shc.mediamanager;

public class SWIGTYPE_p_unsigned_char {
  private transient long swigCPtr;
  
  protected SWIGTYPE_p_unsigned_char(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_unsigned_char() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_unsigned_char obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
