/*
 * Receives framed payloads, playback stop reasons and a notice that the TCP connection could not
 * be made.
 */
package com.priveria.shc.rtsp;

import com.priveria.shc.main.live.refactoring.PlaybackStopReason;

public interface RtspListener {
	public void onData2(byte[] data, int size);
	public void onError3(PlaybackStopReason what);
	public void onDisconnected();
}
