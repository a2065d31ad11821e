/*
 * Receives a tapped point, which ZoomableImageView reports in bitmap pixel coordinates.
 */
package com.priveria.shc.common;

public interface PointSelectListener {

  public void onPointSelected(float x, float y);

}
