package com.ixbelix.smartcam;

/**
 * Media connection events and RTP/RTCP packets of a call, set with
 * CallManager.setMediaEventListener.
 */
public interface IMediaEventListener {
	void OnAddMediaConnection(MediaConnection connection);

	void OnRemoveMediaConnection(MediaConnection connection);

	void OnConnectionReady(MediaConnection connection, boolean readable, boolean writable);

	void OnRecvRtp(MediaConnection connection, byte[] data);

	void OnRecvRtcp(MediaConnection connection, byte[] data);
}
