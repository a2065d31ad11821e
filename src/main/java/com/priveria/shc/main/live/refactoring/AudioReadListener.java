/*
 * Contract through which an audio reader thread hands over raw byte chunks and then reports why
 * reading stopped.
 */
package com.priveria.shc.main.live.refactoring;

public interface AudioReadListener {
	public void onAudioData(byte[] audio);
	public void onReadingEnded(AudioReadingThread.ReadEndReason reason);
}
