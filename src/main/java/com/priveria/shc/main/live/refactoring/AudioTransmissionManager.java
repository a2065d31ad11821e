/*
 * Process-wide coordinator for outgoing audio. An enable call initializes the PCMU encoder,
 * creates an RTP or plain sender for the given peer and sends its mic event request; sendFile or
 * sendFromMicrophone then attach a file or microphone reader to that sender. Callbacks are wrapped
 * so that errors tear down the reader, sender or encoder before the caller hears about them, and
 * disable or reset release all three. Send and disable calls return early, with a log, when no
 * enable call has set a transmission.
 */
package com.priveria.shc.main.live.refactoring;

import com.ixbelix.smartcam.MediaConnection;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.shc.util.AppLog;

import java.io.File;

/**
 * This manager is for transmission which has protocol for controlling (like turn or xmpp) As long as user is using this class, even under
 * progressing any transmission, instance of this class should be alive.
 */
public class AudioTransmissionManager {
	private static final String TAG = "f";

	private static AudioTransmissionManager instance;

	private AudioTransmission transmission = null;
	private AudioReadingThread reader = null;
	private NBMediaManager mediaManager = null;

	/**
	 * Lazily creates the single instance; the class-level lock keeps two threads from both
	 * constructing one.
	 */
	public static AudioTransmissionManager getInstance() {
		if (instance == null) {
			synchronized (AudioTransmissionManager.class) {
				if (instance == null) {
					instance = new AudioTransmissionManager();
				}
			}
		}
		return instance;
	}

	private AudioTransmissionManager() {
		mediaManager = NBMediaManager.getInstance();
	}

	public void enableTurn(String localJid, String remoteJid, MediaConnection peerConnection, final TransmissionCallback callback) {
		AppLog.debug2(TAG, "[enable] create TurnAudioTransmission");
		// Each enable call initializes the encoder with 8000 and 1, and the sender it creates
		// replaces any earlier one.
		mediaManager.initPCMUEncoder(8000, 1);
		transmission = new RtpAudioSender(localJid, remoteJid, mediaManager, peerConnection);
		bindTransmissionCallback(callback);
	}

	public void enableXmpp(String localJid, String remoteJid, final TransmissionCallback callback) {
		AppLog.debug2(TAG, "[enable] create XmppAudioTransmission");
		mediaManager.initPCMUEncoder(8000, 1);
		transmission = new PlainAudioSender(localJid, remoteJid, mediaManager);
		bindTransmissionCallback(callback);
	}

	/**
	 * The wrapper tears down the sender and the encoder before passing the error on, so the
	 * caller's handler sees the manager already cleared.
	 */
	private void bindTransmissionCallback(final TransmissionCallback callback) {
		TransmissionCallback wrappedCallback = new TransmissionCallback() {
			@Override
			public void onEvent(TransmissionEvent event) {
				callback.onEvent(event);
			}

			@Override
			public void onError(TransmissionError error) {
				stopTransmission();
				releaseEncoder();
				callback.onError(error);
			}
		};
		transmission.requestStop(wrappedCallback);
	}

	public void sendFile(File file, TransmissionCallback callback) {
		if (transmission == null) {
			AppLog.error2(TAG, "[send] AudioTransmission is null");
			return;
		}
		AppLog.debug2(TAG, "[send] create AudioFileReadingThread");

		reader = new FileReaderThread(file);
		bindSendCallback(callback);
	}

	public void sendFromMicrophone(TransmissionCallback callback) {
		if (transmission == null) {
			AppLog.error2(TAG, "[send] AudioTransmission is null");
			return;
		}
		AppLog.debug2(TAG, "[send] create AudioRecordingThread");

		reader = new AudioRecordThread();
		// With join disabled, stopReader returns without waiting for the recording thread, so it
		// can be called from a callback.
		reader.setJoinOnStop(false);
		bindSendCallback(callback);
	}

	/**
	 * The wrapper stops the reader when sending finishes or fails, then forwards to the caller; a
	 * null caller callback is allowed here.
	 */
	private void bindSendCallback(final TransmissionCallback callback) {
		TransmissionCallback wrappedCallback = new TransmissionCallback() {
			@Override
			public void onEvent(TransmissionEvent event) {
				// if event is SENDING_FINISHED, stop reader.
				if (event == TransmissionEvent.SENDING_FINISHED) {
					stopReader();
				}
				if (callback != null) {
					callback.onEvent(event);
				}
			}

			@Override
			public void onError(TransmissionError error) {
				stopReader();
				if (callback != null) {
					callback.onError(error);
				}
			}
		};
		transmission.startSending(reader, wrappedCallback);
	}

	/**
	 * Returns false only when no sender exists; otherwise it cancels sending and stops the reader,
	 * then returns true.
	 */
	public boolean stopSending(TransmissionCallback callback) {
		if (transmission == null) {
			AppLog.error2(TAG, "[stop] AudioTransmission is null");
			return false;
		}
		AppLog.debug2(TAG, "[stop]");

		transmission.cancelSending(callback);
		stopReader();
		return true;
	}

	public void disable(final TransmissionCallback callback) {
		if (transmission == null) {
			AppLog.error2(TAG, "[disable] AudioTransmission is null");
			return;
		}
		// Whatever the outcome of the request, the caller is told first and reset then releases
		// the sender, reader and encoder.
		TransmissionCallback wrappedCallback = new TransmissionCallback() {

			@Override
			public void onError(TransmissionError error) {
				if (callback != null) {
					callback.onError(error);
				}
				reset();
			}

			@Override
			public void onEvent(TransmissionEvent event) {
				if (callback != null) {
					callback.onEvent(event);
				}
				reset();
			}
		};
		
		AppLog.debug2(TAG, "[disable]");
		transmission.requestStart(wrappedCallback);
	}

	/**
	 * Each step checks or clears its own state, so reset can run more than once without failing.
	 */
	public void reset() {
		stopTransmission();
		stopReader();
		releaseEncoder();
	}
	
	private void releaseEncoder() {
		mediaManager.clearPCMUEncoder();
	}

	private void stopReader() {
		// Clearing the field after stopping makes later calls no-ops until a new reader is
		// created.
		if (reader != null) {
			reader.stopReading();
			reader = null;
		}
	}

	private void stopTransmission() {
		if (transmission != null) {
			// Gives the sender one chance to resend a start request after a timeout, then drops
			// it.
			transmission.retryOnTimeout();
			transmission = null;
		}
	}
}
