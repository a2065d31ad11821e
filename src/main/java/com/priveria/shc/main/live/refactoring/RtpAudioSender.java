/*
 * Sends microphone audio as RTP packets over an existing media connection, without any XMPP
 * signalling. Once startSending hooks the reading thread, each PCM read is encoded to half its
 * length and split into payloads of at most 1000 bytes. Each payload gets the next sequence number
 * and a timestamp advanced by its byte count, then goes out through the connection. The end of
 * reading is reported to whichever callback was stored last.
 */
package com.priveria.shc.main.live.refactoring;

import com.ixbelix.smartcam.MediaConnection;
import com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionError;
import com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionEvent;
import com.priveria.shc.media.rtp.RtpPacket;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.shc.util.AppLog;

/**
 * RTP 전송으로 오디오 데이터를 전송한다.
 */
public class RtpAudioSender extends AudioTransmission {

	private final static String logTag = "x";

	private long ssrc = 0;
	/**
	 * Per-packet RTP state, advanced together before each packet is built, so the first packet has
	 * sequence 1 and a timestamp equal to its own payload length.
	 */
	private long timestamp = 0;
	private int sequenceNumber = 0;
	private MediaConnection audioConnection = null;
	private AudioReadingThread source = null;
	private TransmissionCallback listener = null;

	public RtpAudioSender(String localJid, String remoteJid, NBMediaManager mediaManager, MediaConnection audioConnection) {
		super(localJid, remoteJid, mediaManager);
		// The connection must be non-null here because its send SSRC is read at once; later sends
		// still check it for null.
		this.audioConnection = audioConnection;
		// SSRC 정보 설정
		this.ssrc = this.audioConnection.getSendSsrc();
	}

	@Override
	public void startSending(AudioReadingThread source, final TransmissionCallback listener) {
		this.listener = listener;
		this.source = source;
		// No request is made to the peer; packets flow as soon as the reader starts.
		startSending();
	}

	private void startSending() {
		source.setListener(new AudioReadListener() {
			@Override
			public void onAudioData(byte[] pcm) {
				// Null or empty reads are dropped so that no empty RTP packet is sent.
				if (null == pcm || pcm.length <= 0) {
					return;
				}

				try {
					// Each read is encoded into a buffer half its length and sent at once, with
					// nothing buffered between reads.
					byte[] g711 = new byte[pcm.length / 2];
					mediaManager.encodePCMUFrame(pcm, pcm.length, g711, g711.length);
					sendInChunks(g711);
				} catch (Exception e) {
					AppLog.logException(logTag, e);
				}
			}

			@Override
			public void onReadingEnded(AudioReadingThread.ReadEndReason reason) {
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

	@Override
	public void cancelSending(TransmissionCallback listener) {
		// Only replaces the callback that onReadingEnded reports to; no request is sent and the
		// reader is not stopped here.
		this.listener = listener;
	}

	private static final int RTP_PAYLOAD_MAX_SIZE = 1000;
	private void sendInChunks(byte[] g711) {

		int offset, length;
		offset = 0;
		length = g711.length;
		int payloadSize = RTP_PAYLOAD_MAX_SIZE;

		// Example: 2500 encoded bytes go out as packets of 1000, 1000 and 500 bytes, in order.
		while (length >= payloadSize) {
			byte[] temp = new byte[payloadSize];
			System.arraycopy(g711, offset, temp, 0, payloadSize);
			offset += payloadSize;
			length -=  payloadSize;

			sendRtpPacket(temp);
		}

		if (length > 0) {
			byte[] temp = new byte[length];
			System.arraycopy(g711, offset, temp, 0, length);
			sendRtpPacket(temp);
		}
	}

	private void sendRtpPacket(byte[] payload) {
		byte[] buffer = this.buildRtpPacket(payload);
		try {
			if (null != this.audioConnection) {
				if (!this.audioConnection.sendRtp(buffer)) {
					AppLog.error2(logTag, "[sendAudioRtpData] sendRtp fail");
				}
			} else {
				AppLog.error2(logTag, "[sendAudioRtpData] : audioMediaConnection is null");
			}
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	private byte[] buildRtpPacket(byte[] g711) {

		// timestamp, sequence 계산
		this.advanceTimestamp(g711.length);

		// The sequence number and timestamp used are the values just advanced for this payload.
		RtpPacket rtp = new RtpPacket(this.timestamp, this.ssrc, this.sequenceNumber, 0, g711);
		return rtp.toByteArray();
	}

	/**
	 * Timestamp와 Sequence 값을 전송한 오디오 데이터 크기에 맞게 변경한다.
	 * @param aacSize 전송 페이로드 사이즈
	 */
	private void advanceTimestamp(int aacSize) {
		// The sequence number wraps at 16 bits, so 65535 is followed by 0.
		this.sequenceNumber = (this.sequenceNumber+1) & 0xFFFF;
		// Multiplying by 8 and dividing by 8 cancel, so the timestamp grows by one per payload
		// byte.
		long addTimeStamp = (aacSize*8) / 8;
		// 32비트 범위를 넘으면 되돌린다.
		if ( 0xFFFFFFFFL - addTimeStamp < this.timestamp ) {
			// Wraps at 32 bits: a timestamp of 0xFFFFFFF0 plus 0x20 gives 0x20 - 0xF = 0x11.
			this.timestamp = (long) (addTimeStamp - (0xFFFFFFFFL - this.timestamp));
		} else {
			this.timestamp += addTimeStamp;
		}
	}
}
