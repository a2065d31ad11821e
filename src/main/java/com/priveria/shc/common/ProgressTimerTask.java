/*
 * Drives a progress indicator from elapsed time rather than from real work. A background loop
 * polls the uptime clock and publishes a running millisecond total each time another step passes.
 * onProgressUpdate forwards that total to the listener on the UI thread. The listener must be set
 * before startTask, since every lifecycle hook calls it directly. A run ends with onSuccess when
 * the timeout passes (result 1) or with onCancel when the task is cancelled; a timeout of 0 keeps
 * polling until cancel.
 */
package com.priveria.shc.common;

import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.priveria.shc.util.AppLog;

import java.util.Arrays;

/**
 * 프로그레스바 실행용 무한타이머 타스크<br>
 * 일정시간이 지나도 신호가 안들어오면 타임아웃
 */

public class ProgressTimerTask extends AsyncTask<Void, Long, Integer> {
	
	private static final String TAG = "c";

	private final int startValue = 0;			// 시작 진행상황 (고정 = 0)
	private final int endValue = 1;				// 종료 진행상황 (고정 = 1)

	private final long initialInterval = 100;
	
	// callback 처리용
	private ProgressCallback listener = null;		// Observer 패턴 (콜백 처리 핸들러)

	/**
	 * Volatile because restartWithTimeout and setTimeoutMillis can change these from another
	 * thread while doInBackground reads them.
	 */
	private volatile long startTime = 0;
	private volatile long timeoutMillis = 0;				// 0 : 무한대기
	private long stepMillis = 1000;				// 초단위로 setProgress 호출
	private long pollIntervalMillis = 100;		// 10%로 polling(10 tick)

	private int resultCode = -1;

	private String label = null;

	// 콜백연결
	public void setListener(ProgressCallback listener) {
		this.listener = listener;
	}

	// 초단위 호출 기준 설정
	public void setStepMillis(long timeMillis) {
		// Steps are at least 10 ms, and below 100 ms the poll shrinks to 0.75 of a step so polling
		// keeps pace; for example, a 40 ms step gives a 30 ms poll.
		stepMillis = timeMillis < 10 ? 10 : timeMillis;
		if (stepMillis < 100) {
			pollIntervalMillis = (long)(0.75 * stepMillis);		// 0.75 배 polling
		}
	}

	// 타스크 최대 수행시간 설정
	public void setTimeoutMillis(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public void restartWithTimeout(long timeoutMillis) {
		this.startTime = SystemClock.uptimeMillis();
		this.timeoutMillis = timeoutMillis;
	}

	public ProgressTimerTask(String label) {
		this.label = label;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AppLog.debug2(TAG, label + " : onPreExecute");
		listener.onStart();
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		AppLog.debug2(TAG, label + " : doInBackground");
		long progress = 0;
		try {
			while (!isCancelled()) {
				long elapsed = SystemClock.uptimeMillis() - startTime;
				if (timeoutMillis != 0 && elapsed >= timeoutMillis) {
					resultCode = 1;
					return 1;
				} else {
					// Catches up on missed steps: with progress 0, elapsed 2350 and a 1000 ms
					// step, multiplier is 2, so 1000 and 2000 are published and 350 ms carries
					// over.
					long stepValue = elapsed - progress;
					if (stepValue >= stepMillis) {
						int multiplier = (int)(stepValue / stepMillis);
						while (multiplier > 0) {
							multiplier--;
							progress += stepMillis;
							publishProgress(progress);
						}
					}
					Thread.sleep(pollIntervalMillis);			// polling
				}
			}
		} catch (InterruptedException e) {
			// 인터럽트 시 종료
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		// Reached on cancellation or after an exception; 0 makes onPostExecute report nothing.
		resultCode = 0;
		return 0;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		AppLog.debug2(TAG, label + " : onProgressUpdate values = " + Arrays.toString(values));
		Long val = values[0];
		super.onProgressUpdate(values);
		if (val != null) {
			listener.onProgress(val);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		AppLog.debug2(TAG, label + " : onPostExecute result type = " + result);
		super.onPostExecute(result);
		// After a cancel, AsyncTask calls onCancelled instead of this method, so only the timeout
		// result of 1 leads to a callback here.
		if (result == 1) {
			listener.onSuccess();
		}
	}

	@Override
	protected void onCancelled() {
		AppLog.debug2(TAG, label + " : onCancelled");
		super.onCancelled();
		listener.onCancel();
	}

	public void startTask() {
		AppLog.debug2(TAG, ProgressTimerTask.TAG + " [execute] -> executeOnExecutor(THREAD_POOL_EXECUTOR)");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// THREAD_POOL_EXECUTOR lets this long-lived loop run alongside other AsyncTasks
			// instead of holding the default serial queue.
			super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			super.execute(new Void[0]);
		}
	}
}
