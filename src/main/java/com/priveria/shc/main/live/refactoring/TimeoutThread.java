/*
 * Counts elapsed time in 200 ms sleeps and calls the listener once the count reaches the timeout,
 * then exits. resetTimer restarts the count, and cancel ends the loop at its next check.
 */
package com.priveria.shc.main.live.refactoring;

import com.priveria.shc.util.AppLog;

public class TimeoutThread extends Thread {

	public interface TimeoutListener {
		void onTimeout();
	}

	private static final String TAG = "w";
	private volatile boolean stopRequested = false;
	private TimeoutListener listener;
	private volatile int elapsedTime = 0;
	private int timeout = 0;

	public TimeoutThread(TimeoutListener listener) {
		this.listener = listener;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void cancel() {
		stopRequested = true;
	}

	public void resetTimer() {
		elapsedTime = 0;
	}

	@Override
	public void run() {
		while (!stopRequested) {
			try {
				if ((elapsedTime % 1000) == 0) {
					AppLog.info2(TAG, "[" + this.getName() + "] ElapsedTime : " + String.valueOf(elapsedTime) + ", Timeout : " + String.valueOf(timeout));
				}
				// A timeout of 0 fires at once, while 500 fires at 600 ms. An interrupt is caught
				// and the loop continues; only cancel stops it.
				if (elapsedTime < timeout) {
					sleep(200);
					elapsedTime += 200;
					continue;
				}
				if (listener != null) {
					listener.onTimeout();
				}
			} catch (Exception e) {
				AppLog.logException(TAG, e);
				continue;
			}
			break;
		}
	}

}
