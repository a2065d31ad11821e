/*
 * Reports the outcome of audio transmission requests: onEvent for success or finished sending, and
 * onError with one of four failure kinds.
 */
package com.priveria.shc.main.live.refactoring;

public interface TransmissionCallback {

	public enum TransmissionEvent {
		NONE, SENDING_FINISHED
	}

	public enum TransmissionError {
		RESOURCE_BUSY, PERMISSION_DENIED, TIME_OUT, UNKNOWN
	}

	public void onEvent(TransmissionEvent event);
	
	public void onError(TransmissionError error);
}
