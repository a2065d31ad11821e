/*
 * Tracks one control command from sending until its reply, timeout or cancellation. connect stores
 * the sequence number and starts a ResponseWaiter that polls once a second. The waiter's result
 * code drives handleCancel or handleTimeout, each of which builds a local XmppResponse, while a
 * real reply arrives through deliverResponse. deliverResponse stops the waiter and calls the
 * response listener, then clears it.
 */
package com.priveria.shc.xmpp;

import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.util.AppLog;

public class XmppRequest {
	public static final String TAG = "a";

	public enum RequestState {
		None,
		Connecting,
		Timeout,
		Cancel,
		Finish
	}
	
	/**
	 * Told only about timeouts, through onComplete. XmppManager sets it after connect.
	 */
	private XmppCallbacks.Completion listener;
	private RequestState state;
	private XmppRequest2 command;
	private XmppResponseListener responseCallback;
	
	private ResponseWaiter waiter;
	private int timeout;
	private Integer sequenceNumber;
	
	public XmppRequest(XmppRequest2 command, XmppResponseListener callback) {
		this.listener = null;
		this.state = RequestState.None;
		this.command = null;
		this.responseCallback = null;
		this.waiter = null;
		
		this.timeout = 0;
		// Stays 0 until connect assigns the real sequence.
		this.sequenceNumber = 0;
		
		this.command = command;
		this.state = RequestState.None;
		this.responseCallback = callback;
	}
	
	public void setListener(XmppCallbacks.Completion callback) {
		listener = callback;
	}
	
	/**
	 * Works only once, from state None. setTimeout must come before it, since the waiter reads
	 * timeout here; a timeout of 0 or less leaves the waiter's default.
	 */
	public boolean connect(int sequence) {
		
		if(state != RequestState.None){
			return false;
		}

		this.sequenceNumber = sequence;
		this.state = RequestState.Connecting;
		
		this.waiter = new ResponseWaiter(new ResultCallback<String>(){
			@Override
			public void onResult(int code, String result) {
				// 200 and 202 count as cancellation unless a reply has already set Finish, and 203
				// means timeout. Other codes are ignored.
				switch(code) {
				case 200:
				case 202: // Cancel
					if (state != RequestState.Finish) {
						state = RequestState.Cancel;
						handleCancel();
					}
					break;
				case 203: // Timeout
					state = RequestState.Timeout;
					handleTimeout();
					break;
				}
			}
		});
		if(timeout > 0) {
			waiter.setTimeoutMillis(timeout);
		}
		waiter.start();
		
		return true;
	}
	
	public void cancel() {
		if(waiter != null) {
			waiter.cancel2();
			waiter = null;
		}
	}
	
	public void setState(RequestState state) {
		this.state = state;
	}
	
	public Integer getSequenceNumber() {
		return this.sequenceNumber;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}


	
	/**
	 * Returns early once cancel or deliverResponse has cleared waiter, so this path then adds no
	 * further response.
	 */
	private void handleCancel() {
		if(waiter == null) return;
		
		AppLog.debug2(TAG, "handle cancel");

		XmppResponse response = new XmppResponse(command.getName(), sequenceNumber, false);
		deliverResponse(response);
	}
	
	private void handleTimeout() {
		if(waiter == null) return;
		
		AppLog.debug2(TAG, "handle timeout.");

		XmppResponse response = new XmppResponse(command.getName(), sequenceNumber, true);
		deliverResponse(response);
		
		if(listener != null) {
			listener.onComplete();
		}
	}
	
	public boolean deliverResponse(XmppResponse response) {
		if(response == null) {
			AppLog.debug2(TAG, "Xmpp control response is null");
			// Error
			return false;
		}
		
		if(waiter != null) {
			waiter.cancel2();
			waiter = null;
		}
		
		if(responseCallback != null) {
			responseCallback.onResponse(response);
			// Cleared after the first call, so the listener receives at most one response, whether
			// it is a real reply, a cancel or a timeout.
			responseCallback = null;
		}
		return true;
	}
	
	private class ResponseWaiter extends TimeoutWorker {
		public ResponseWaiter(ResultCallback<String> resultCallback) {
			super(resultCallback);
		}

		@Override
		protected void onPrepare() {
		}

		@Override
		protected int computeResultCode() {
			// Checks about once a second, so a timeout can be noticed up to a second late. A
			// normal finish, an interrupt and any other exception all report 202.
			try {
				do {
					Thread.sleep(1000L);
					// success
					if (isFinished()) {
						return 202;
					} else if (isTimedOut()) {
						return 203;
					} else {
						continue;
					}
				} while (true);
			} catch (InterruptedException e) {
				// cancel
				return 202;
			} catch (Exception e) {
				AppLog.logException(TAG, e);
				// cancel
				return 202;
			}
		}

		@Override
		protected Object computeResult(int resultCode) {
			return deliverResult(resultCode);
		}

		@Override
		protected void onTimeout() {
		}

		@Override
		protected void onCancel2() {
		}

		protected String deliverResult(int resultCode) {
			return null;
		}
	}
}
