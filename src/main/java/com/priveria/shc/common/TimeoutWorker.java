/*
 * Runs a job on its own thread under a time limit and hands the outcome to the main thread through
 * a Handler. run posts 1001 so that onPrepare runs on the UI thread, then waits until that handler
 * sets the cancelled flag. It then calls computeResultCode on the worker thread and posts 1002, so
 * computeResult and the callback run on the UI thread. Between steps it checks the finished flag,
 * posting 1003 (onTimeout, code 202), and the deadline, posting 1004 (onCancel2, code 203). Each
 * outcome handler nulls handler and callback, so onResult fires at most once and later posts are
 * dropped.
 */
package com.priveria.shc.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priveria.shc.util.AppLog;

/**
 * 다른 서버와 통신을 하거나, 결과를 리턴하는데 어느정도 시간이 걸린다면 이 형태를 사용<br>
 * 백그라운드 쓰레드에서 결과를 반환하지 않고 핸들러로 메인 UI쓰레드에서 결과를 반환
 **/

public abstract class TimeoutWorker<T> extends Thread {
	private static final String TAG = "f";

	// 결과처리 콜백
	private ResultCallback<T> callback = null;

	private long startTime;
	private int timeoutMillis = 15000;
	private boolean started = false;
	private volatile boolean finished = false;
	private volatile boolean cancelled = false;
	private int resultCode = 200;
	/**
	 * Bound to the main looper, so onPrepare, computeResult, onTimeout, onCancel2 and the callback
	 * all execute on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				onPrepareMessage();
				break;
			case 1002:
				deliverResult(msg.arg1);
				break;
			case 1003:
				onTimeoutMessage();
				break;
			case 1004:
				onCancelMessage();
				break;
			default:
				break;
			}
		}
	};

	private TimeoutWorker() {
	}

	public TimeoutWorker(ResultCallback<T> callback) {
		this();
		this.callback = callback;
	}

	protected abstract void onCancel2();

	/**
	 * Runs on the worker thread; a thrown exception or a return of 202 sets finished, so the run
	 * ends through 1003 and the callback gets 202 with no data.
	 */
	protected abstract int computeResultCode() throws InterruptedException;

	protected abstract T computeResult(int resultCode);

	protected abstract void onPrepare();

	protected abstract void onTimeout();

	/**
	 * Marks the run finished; the worker sees this at its next check and posts 1003, which reports
	 * 202 unless an outcome was already handled and the handler released.
	 */
	public void cancel2() {
		removeMessages(1004);
		finished = true;
	}

	/**
	 * A no-op, so calling interrupt on this worker neither sets the interrupt flag nor wakes its
	 * sleeps; a run stops through cancel2 or the deadline.
	 */
	@Deprecated
	@Override
	public final void interrupt() {
	}

	/**
	 * Ignored once start has run; startTimer can change the limit of a running worker.
	 */
	public final void setTimeoutMillis(int milliSecond) {
		if (started) {
			AppLog.debug2(TAG, "시작한 이후에는 타임아웃 시간을 변경할 수 없습니다");
			return;
		}
		this.timeoutMillis = milliSecond;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final boolean isTimedOut() {
		// Elapsed time is cast to int; with a 15000 ms limit and 15000 ms elapsed the run already
		// counts as timed out.
		return timeoutMillis - (int) (System.currentTimeMillis() - this.startTime) <= 0;
	}

	public final String getElapsedText() {
		try {
			long endTime = System.currentTimeMillis();
			return String.valueOf(endTime - this.startTime);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
			return "ERROR";
		}
	}

	public final int getElapsedSeconds() {
		try {
			long endTime = System.currentTimeMillis();
			// Truncates toward zero, e.g. 2999 ms gives 2.
			return (int) ((endTime - this.startTime) / 1000f);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return 0;
	}

	/**
	 * Sets the code passed to onResult when a result is delivered; the code from computeResultCode
	 * only reaches computeResult.
	 */
	public final void setResultCode(int code) {
		this.resultCode = code;
	}

	/**
	 * Sets a new limit measured from now, so a running job can move its deadline; run resets
	 * startTime itself, so before start only the limit carries over.
	 */
	public final synchronized void startTimer(int timeoutMillis) {
		this.startTime = System.currentTimeMillis();
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public final synchronized void start() {
		// A second call logs and returns instead of letting Thread throw
		// IllegalThreadStateException.
		if (started) {
			AppLog.debug2(TAG, "start는 두 번 다시 실행할 수 없습니다. 1번 생성에 1번 실행. 쓰레드의 기본임");
			return;
		}
		started = true;
		super.start();
	}

	@Override
	public final void run() {
		this.startTime = System.currentTimeMillis();

		// 준비 작업은 UI 쓰레드에서 실행
		if (!checkFinished() && !checkTimeout()) {
			sendMessage(1001);
		}

		// 핸들러 이벤트 처리(1001) 시에 true setting
		while (true) {
			// Waits for onPrepareMessage to set cancelled, checking about every 120 ms because
			// each check also sleeps 10 ms.
			if (finished || cancelled) {
				break;
			}
			if (checkFinished() || checkTimeout()) {
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				finished = true;
				removeMessages(1004);
				sendMessage(1003);
				return;
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		}

		// The loop also exits when finished is set, and this check then posts the 1003 outcome
		// instead of computing.
		if (checkFinished() || checkTimeout()) {
			return;
		}
		int resultCode = 0;
		try {
			resultCode = computeResultCode();
		} catch (InterruptedException e) {
			finished = true;
			AppLog.logException(TAG, e);
			resultCode = 202;
		} catch (Exception e) {
			finished = true;
			AppLog.logException(TAG, e);
			resultCode = 202;
		}

		// 실패 결과(202)면 finished를 true로
		if (resultCode == 202) {
			finished = true;
		}
		// Last check before delivery: a cancel2 or an expired deadline during computeResultCode
		// turns the run into the 1003 or 1004 outcome.
		if (checkFinished() || checkTimeout()) {
			return;
		}

		// 핸들러 쪽에서 isFinished 시그널 있음
		removeMessages(1004);

		// arg1 carries the computed code to computeResult on the UI thread.
		Message msg = new Message();
		msg.what = 1002;
		msg.arg1 = resultCode;
		handler.sendMessage(msg);
		return;
	}

	/**
	 * Handles 1004, which checkTimeout posts when the deadline passes, so an expired run reports
	 * 203.
	 */
	private void onCancelMessage() {
		finished = true;
		setResultCode(203);
		onCancel2();
		handler = null;
		if (callback != null) {
			callback.onResult(resultCode, null);
			callback = null;
		}
	}

	/**
	 * Handles 1003, posted by checkFinished after cancel2 or a failed computation, and reports
	 * 202.
	 */
	private void onTimeoutMessage() {
		finished = true;
		setResultCode(202);
		onTimeout();
		handler = null;
		if (callback != null) {
			callback.onResult(resultCode, null);
			callback = null;
		}
	}

	private void deliverResult(int resultCode) {
		// Skips delivery if finished has been set since the message was posted.
		if (isFinished()) {
			return;
		}
		T result = computeResult(resultCode);
		handler = null;
		if (callback != null) {
			callback.onResult(this.resultCode, result);
			callback = null;
		}
	}

	private void onPrepareMessage() {
		if (isFinished()) {
			return;
		}
		onPrepare();
		// Setting cancelled here is the signal that releases the wait loop in run.
		cancelled = true;
	}

	/**
	 * Both checks drop a queued 1004 before posting their own message, and they sleep 10 ms when
	 * nothing has ended.
	 */
	private boolean checkFinished() {
		try {
			if (isFinished()) {
				removeMessages(1004);
				sendMessage(1003);
				return true;
			}
			Thread.sleep(10);
		} catch (InterruptedException e) {
			finished = true;
			removeMessages(1004);
			sendMessage(1003);
			return true;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return false;
	}

	private boolean checkTimeout() {
		try {
			if (isTimedOut()) {
				removeMessages(1004);
				sendMessage(1004);
				finished = true;
				return true;
			}
			Thread.sleep(10);
		} catch (InterruptedException e) {
			finished = true;
			removeMessages(1004);
			sendMessage(1004);
			return true;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return false;
	}

	private void sendMessage(int msg) {
		try {
			// handler is null once an outcome has been handled, so later posts and removals do
			// nothing.
			if (handler != null) {
				handler.sendEmptyMessage(msg);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void removeMessages(int msg) {
		try {
			if (handler != null) {
				handler.removeMessages(msg);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
}
