/*
 * Base thread for audio readers: it holds the listener that receives data, and stopReading sets
 * the stop flag, interrupts the thread and, unless joinOnStop was cleared, waits for it to finish.
 */
package com.priveria.shc.main.live.refactoring;

import com.priveria.shc.util.AppLog;

public class AudioReadingThread extends Thread {
	private static final String TAG = "g";

	public enum ReadEndReason {
		BY_USER, UNKNOWN, END_READING
	}

	protected boolean stopped = false;
	/**
	 * When false, stopReading returns right after interrupting instead of waiting for the thread
	 * to end.
	 */
	protected boolean joinOnStop = true;
	protected AudioReadListener listener = null;

	public void setJoinOnStop(boolean aJoinOnStop) {
		this.joinOnStop = aJoinOnStop;
	}

	public void stopReading() {
		stopped = true;
		interrupt();

		// If the calling thread is itself interrupted while waiting, the exception is only logged
		// and stopReading returns.
		if (joinOnStop) {
			try {
				join();
			} catch (InterruptedException e) {
				AppLog.logException(TAG, e);
			}
		}
	}

	public void setListener(AudioReadListener listener) {
		this.listener = listener;
	}
}
