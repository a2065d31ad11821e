/*
 * Sends microphone audio to a remote peer as Base64 text over the XMPP channel once a stream-in
 * request succeeds. startSending asks for the stream and, on success, stores the session number
 * and hooks the reading thread. Each PCM read is buffered until 4096 bytes are queued, then
 * encoded to half its size and added to a second buffer. When that buffer reaches 4096 bytes it is
 * sent with a fixed 4-byte prefix. The listener field is shared by startSending, cancelSending and
 * the end-of-reading handler, so the last callback passed to either public method receives the end
 * result.
 */
package com.priveria.shc.main.live.refactoring;

import android.util.Base64;

import com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionError;
import com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionEvent;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.xmpp.FrameAssembler;
import com.priveria.shc.xmpp.XmppResponse;
import com.priveria.shc.xmpp.XmppResponse.XmppControlError;
import com.priveria.shc.xmpp.XmppResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * XMPP 채널 모드를 이용하여 오디오 데이터를 전송한다.
 */
public class PlainAudioSender extends AudioTransmission {

	private final static String logTag = "y";

	/**
	 * Holds raw PCM from the reader until at least 4096 bytes are queued; it is emptied after
	 * every encode attempt, whether or not a message goes out.
	 */
	private ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream();
	/**
	 * Keeps encoded bytes across encode calls until 4096 are ready, and is emptied only after a
	 * send, so partial batches carry over to the next call.
	 */
	private ByteArrayOutputStream encodedBuffer = new ByteArrayOutputStream();
	private AudioReadingThread source = null;
	private TransmissionCallback listener = null;
	private FrameAssembler xmppSender = null;
	private byte[] encodedFrame = null;
	/**
	 * Session number from the stream-in response; cancelSending sends it, so it is 0 until a start
	 * has succeeded.
	 */
	private int sessionNumber = 0;

	public PlainAudioSender(String localJid, String remoteJid, NBMediaManager mediaManager) {
		super(localJid, remoteJid, mediaManager);
		// The assembler is built with no frame listener and is used here only to send stream
		// messages.
		xmppSender = new FrameAssembler(null);
	}

	@Override
	public void startSending(AudioReadingThread source, final TransmissionCallback callback) {
		this.listener = callback;
		this.source = source;

		xmppClient.requestStreamIn(localJid, remoteJid, new XmppResponseListener() {
			@Override
			public void onResponse(XmppResponse response) {
				// With a null callback the response is dropped before the switch, so streaming is
				// never started.
				if (null == callback) {
					return;
				}
				XmppControlError controlError = response.getError();
				switch (controlError) {
					case XmppControlErrorNone:
						// The session number is stored before streaming starts so that a later
						// cancel can use it; a missing or non-numeric "sno" throws here and
						// streaming does not start.
						sessionNumber = Integer.parseInt(response.getParams().getValue("sno"));
						// Streaming is started.
						PlainAudioSender.this.startStreaming();
						callback.onEvent(TransmissionEvent.NONE);
						break;
					case XmppControlErrorTimeout:
						callback.onError(TransmissionError.TIME_OUT);
						break;
					case XmppControlErrorPermissionDenied:
						callback.onError(TransmissionError.PERMISSION_DENIED);
						break;
					case XmppControlErrorResourceBusy:
						callback.onError(TransmissionError.RESOURCE_BUSY);
						break;
					default:
						callback.onError(TransmissionError.UNKNOWN);
						break;
				}
			}
		});
	}

	@Override
	public void cancelSending(final TransmissionCallback callback) {
		// Storing the callback in the shared field also makes it the one that receives the
		// end-of-reading event set up in startStreaming.
		this.listener = callback;

		// A null return means the request was not issued, so the error is reported at once instead
		// of through the response listener.
		if (null == xmppClient.requestStreamOff(sessionNumber,
				false, localJid, remoteJid, new XmppResponseListener() {
					@Override
					public void onResponse(XmppResponse response) {
						if (null == callback) {
							return;
						}
						XmppControlError controlError = response.getError();
						switch (controlError) {
							case XmppControlErrorNone:
								callback.onEvent(TransmissionEvent.NONE);
								break;
							case XmppControlErrorResourceBusy:
								callback.onError(TransmissionError.RESOURCE_BUSY);
								break;
							case XmppControlErrorPermissionDenied:
								callback.onError(TransmissionError.PERMISSION_DENIED);
								break;
							default:
								callback.onError(TransmissionError.UNKNOWN);
								break;
						}
					}
				})) {
			if (null != callback) {
				callback.onError(TransmissionError.UNKNOWN);
			}
		}
	}

	private void startStreaming() {
		source.setListener(new AudioReadListener() {
			@Override
			public void onAudioData(byte[] pcm) {
				try {
					pcmBuffer.write(pcm);
					pcmBuffer.flush();
					// Example: two 4096-byte reads each trigger an encode to 2048 bytes, and the
					// second one brings encodedBuffer to 4096 bytes, so a message is sent.
					if (pcmBuffer.toByteArray().length >= (1024 * 4)) {
						PlainAudioSender.this.encodeAndSend(pcmBuffer, encodedBuffer);
					}
				} catch (Exception e) {
					AppLog.logException(logTag, e);
				}
			}

			@Override
			public void onReadingEnded(AudioReadingThread.ReadEndReason reason) {
				try {
					pcmBuffer.close();
				} catch (IOException e) {
					AppLog.logException(logTag, e);
				}
				try {
					encodedBuffer.close();
				} catch (IOException e) {
					AppLog.logException(logTag, e);
				}

				// This reads the field rather than a captured callback, so whichever callback was
				// passed last, to start or to cancel, gets the end reason.
				if (null == listener) {
					return;
				}
				switch (reason) {
					case END_READING:
						listener.onEvent(TransmissionEvent.SENDING_FINISHED);
						break;
					case BY_USER:
						listener.onEvent(TransmissionEvent.NONE);
						break;
					default:
						listener.onError(TransmissionError.UNKNOWN);
						break;
				}
			}
		});
		source.start();
	}

	private void encodeAndSend(ByteArrayOutputStream pcm, ByteArrayOutputStream encoded) {
		byte[] raw = pcm.toByteArray();
		// The encoded output is half the PCM length, so 4096 PCM bytes yield 2048 encoded bytes.
		this.encodedFrame = new byte[raw.length / 2];

		try {
			this.mediaManager.encodePCMUFrame(raw, raw.length, this.encodedFrame, this.encodedFrame.length);
			encoded.write(this.encodedFrame);
			encoded.flush();
			if (encoded.toByteArray().length >= (1024 * 4)) {
				AppLog.info2(logTag, "sendAudioRecordData bosFrame.toByteArray().length >= (1024*4)");

				byte[] method = {0x70, 0x6B, 0x74, 0x3D};
				// The message is the fixed 4-byte prefix followed by every buffered encoded byte;
				// 4096 encoded bytes give a 4100-byte message before Base64.
				int totaldatalen = method.length+encoded.toByteArray().length;

				byte[] sendMsg = new byte[totaldatalen];
				System.arraycopy(encoded.toByteArray(), 0, sendMsg, method.length, totaldatalen - method.length);
				System.arraycopy(method, 0, sendMsg, 0, method.length);

				xmppSender.sendStreamMessage(localJid, Base64.encodeToString(sendMsg, Base64.DEFAULT));
				encoded.reset();
			}
			pcm.reset();
			this.encodedFrame = null;
		} catch (Exception e) {
			AppLog.logException(logTag, e);
			// On failure only the PCM is dropped; encoded bytes already buffered stay and go out
			// with the next send.
			pcm.reset();
		}
	}
}
