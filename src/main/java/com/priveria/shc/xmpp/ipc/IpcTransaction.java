/*
 * Carries one command and its sequence through send, reply and timeout. start builds an
 * IpcRequestController and sends it, optionally arming a timer whose expiry notifies the
 * SequenceCallback and then the listener. handleResponse disarms that timer, checks the reply
 * against the sequence and command, and either dispatches it or reports its error code.
 */
package com.priveria.shc.xmpp.ipc;

import android.os.AsyncTask;

import com.priveria.shc.common.EmptyProgressCallback;
import com.priveria.shc.common.ProgressTimerTask;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.util.AppLog;

public class IpcTransaction {
	
	private static final String TAG = "c";
	private ResponseListener listener = null;
	private SequenceCallback sequenceCallback = null;
	private ConnectionConfig command = null;
	private long sequence = 0;
	private String host = null;
	private String port = null;
	private DataHolder sequenceHandle = null;
	private IpcRequestController request = null;
	private boolean sent = false;
	private ProgressTimerTask timeoutTask = null;
	
	public IpcTransaction(String host, String port, long sequence, ConnectionConfig command, 
			DataHolder sequenceHandle, final ResponseListener listener,SequenceCallback sequenceCallback) {
		this.host = host;
		this.port = port;
		this.sequence = sequence;
		this.command = command;
		this.sequenceHandle = sequenceHandle;
		this.listener = listener;
		this.sequenceCallback = sequenceCallback;
	}
	
	public void start(boolean isNeedTimeout) {
		// A second start is ignored once a controller exists; resend is the way to send again.
		if (request != null) return;
		this.sent = isNeedTimeout;
		if (isNeedTimeout) {
			startTimeout();
		}
		request = new IpcRequestController(host, port, sequenceHandle, this.command, this.sequence);
		request.send();
	}
	
	public void resend() {
		if (sent) {
			startTimeout();
		}
		if (request == null) {
			request = new IpcRequestController(host, port, sequenceHandle, this.command, this.sequence);
		}
		request.send();
	}

    public boolean handleResponse(final ResponseMessage responseMessage, boolean isLastIpc){
    	// Disarming first keeps the timer from firing for a reply that is already being handled; a
    	// failed validation leaves isNextStart false.
    	cancelTimeout();
    	boolean isNextStart = false;
    	if (responseMessage.validate(sequence, command)) {
			AppLog.debug2(TAG, "Response is valid.");
			isNextStart = responseMessage.dispatch(host, port, isLastIpc, command, listener);
		} else {
			listener.onError(responseMessage.getErrorCode());
		}
		return isNextStart;
    }
	
	/**
	 * Only one timer runs at a time: if one is armed, this logs and keeps the existing deadline.
	 * The delay is the command's getTimeoutMillis.
	 */
	private void startTimeout() {
		AppLog.debug2(TAG, "startTimeout");
		try {
			if (timeoutTask == null) {
				timeoutTask = new ProgressTimerTask("IPCConnection mSequence = " + this.sequence);
				timeoutTask.setListener(new EmptyProgressCallback(){
					@Override
					public void onSuccess() {
						sequenceCallback.onTimeout(sequence);
						listener.onTimeout();
					}
				});
				timeoutTask.setTimeoutMillis(this.command.getTimeoutMillis());
				timeoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				AppLog.error2(TAG, "mTimeoutThread not null");
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	/**
	 * Does nothing when there is no timer; clearing the field lets a later startTimeout arm a new
	 * one.
	 */
	public void cancelTimeout() {
		if (timeoutTask != null)
		{
			timeoutTask.cancel(true);
			timeoutTask = null;
		}
	}

}
