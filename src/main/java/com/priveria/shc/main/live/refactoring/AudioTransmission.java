/*
 * Sends start and stop microphone event requests to a remote XMPP peer and translates each
 * response error into a TransmissionCallback event or error. The last response error is kept so
 * that retryOnTimeout can resend a start request after a timeout. The local and remote JIDs and
 * the media manager are fixed at construction; the XMPP client is the shared XmppManager instance.
 */
package com.priveria.shc.main.live.refactoring;

import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.shc.xmpp.XmppManager;
import com.priveria.shc.xmpp.XmppResponse;
import com.priveria.shc.xmpp.XmppResponseListener;
import com.priveria.shc.util.AppLog;

public class AudioTransmission {
	
	private static final String TAG = "i";
	
	protected String localJid = null;
	protected String remoteJid = null;
	protected NBMediaManager mediaManager = null;
	
	protected XmppManager xmppClient = null;

	/**
	 * Last error seen in a response; retryOnTimeout reads it.
	 */
	private XmppResponse.XmppControlError controlError = XmppResponse.XmppControlError.XmppControlErrorNone; 
	
	public AudioTransmission(String localJid, String remoteJid, NBMediaManager mediaManager) {
		this.localJid = localJid;
		this.remoteJid = remoteJid;
		xmppClient = XmppManager.getInstance();
		this.mediaManager = mediaManager;
	}
	
	public void startSending(AudioReadingThread reader, final TransmissionCallback callback) {
	}
	
	public void requestStop(final TransmissionCallback callback) {
		sendEventNotification(false, callback);
	}
	
	public void requestStart(final TransmissionCallback callback) {
		sendEventNotification(true, callback);
	}
	
	/**
	 * Start maps to CommandMode.ON and stop to OFF; the listener runs when XmppManager delivers
	 * the response.
	 */
	private void sendEventNotification(boolean start, final TransmissionCallback callback) {
		XmppManager.CommandMode mode = XmppManager.CommandMode.ON;
		if (!start) { 
			mode = XmppManager.CommandMode.OFF;
		}
		
		final Object request = xmppClient.requestMicEvent(mode, localJid, remoteJid, new XmppResponseListener() {
			@Override
			public void onResponse(XmppResponse response) {
				AppLog.debug2(getTag(), "[requestEventNoti] onReceiveResponse : " + response.toString());
				// With no callback the response is logged and dropped, so controlError keeps its
				// previous value; this is the case for the request sent by retryOnTimeout.
				if (callback == null) {
					AppLog.error2(getTag(), "[requestEventNoti] audioTransmissionCallback is null");
					return;
				}
				
				XmppResponse.XmppControlError error = response.getError();
				controlError = error;
				// XmppControlErrorNone becomes a NONE event; any error without its own case
				// becomes UNKNOWN.
				switch (error) {
					case XmppControlErrorNone: {
						callback.onEvent(TransmissionCallback.TransmissionEvent.NONE);
						break;
					}
					case XmppControlErrorResourceBusy: {
						callback.onError(TransmissionCallback.TransmissionError.RESOURCE_BUSY);
						break;
					}
					case XmppControlErrorPermissionDenied: {
						callback.onError(TransmissionCallback.TransmissionError.PERMISSION_DENIED);
						break;
					}
					case XmppControlErrorTimeout: {
						callback.onError(TransmissionCallback.TransmissionError.TIME_OUT);
						break;
					}
					default: {
						callback.onError(TransmissionCallback.TransmissionError.UNKNOWN);
						break;
					}
				}
			}
		});
		
		// A null request object means nothing was sent, so the caller is told UNKNOWN at once
		// instead of waiting for a response.
		if (request == null && callback != null) {
			callback.onError(TransmissionCallback.TransmissionError.UNKNOWN);
		}
	}
	
	public void cancelSending(TransmissionCallback callback) {
		
	}
	
	public void retryOnTimeout() {		
		// Resends a start request only when the last recorded response was a timeout, and passes
		// no callback.
		if (XmppResponse.XmppControlError.XmppControlErrorTimeout == controlError) {
			sendEventNotification(true, null);
		}
	}
	
	/**
	 * Static accessor so the anonymous listener can log with the class tag.
	 */
	static String getTag() {
		return TAG;
	}

}
