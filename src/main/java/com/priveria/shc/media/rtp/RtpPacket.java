/*
 * The stored fields are written in RTP wire order, header first, each in network byte order.
 */
package com.priveria.shc.media.rtp;

/**
 * One RTP packet (RFC 3550): version 2, no padding, extension, CSRC or marker; a 12-byte header
 * followed by the payload.
 */
public class RtpPacket {
	private long timestamp;
	private long ssrc;
	private int sequenceNumber;
	private int payloadType;
	private byte[] payload;

	public RtpPacket(long timestamp, long ssrc, int sequenceNumber, int payloadType, byte[] payload) {
		this.timestamp = timestamp;
		this.ssrc = ssrc;
		this.sequenceNumber = sequenceNumber;
		this.payloadType = payloadType;
		this.payload = payload;
	}

	public byte[] toByteArray() {
		byte[] packet = new byte[12 + payload.length];
		// 0x80 sets only the version bits to 2; padding, extension and CSRC count stay 0.
		packet[0] = (byte) 0x80;
		// Masking to 7 bits keeps the marker bit clear.
		packet[1] = (byte) (payloadType & 0x7F);
		packet[2] = (byte) (sequenceNumber >> 8);
		packet[3] = (byte) sequenceNumber;
		for (int i = 0; i < 4; i++) {
			// These are the big-endian low 32 bits: an ssrc of 0x11223344 gives bytes 11 22 33 44.
			packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
			packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
		}
		System.arraycopy(payload, 0, packet, 12, payload.length);
		return packet;
	}
}
