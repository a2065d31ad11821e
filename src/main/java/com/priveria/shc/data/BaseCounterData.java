package com.priveria.shc.data;

import java.io.Serializable;

/**
 * A pair of counts read from a record, such as the two resolution values of a recorded span
 * (PlaybackTimelineData). Both are 0 until set.
 */
public class BaseCounterData implements Serializable {
	private int width;
	private int height;

	public BaseCounterData() {
	}

	public BaseCounterData(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
