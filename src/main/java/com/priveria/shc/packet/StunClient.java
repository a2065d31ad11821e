/*
 * Finds the address and port a STUN server sees for this device, plus the local address and port
 * the request was sent from. getResult builds the request, keeps only a success reply that carries
 * its own transaction id, and hands the reply's attributes to parseMappedAddress, which fills the
 * public fields. setServer must be called first, and any failure leaves the StunResult at its
 * empty defaults.
 */
package com.priveria.shc.packet;

import com.priveria.shc.util.AppLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * STUN client (RFC 5389 Binding request over UDP, port 3478). getResult() asks the server set by
 * setServer() for the mapped address, trying three times with a 1-s wait each. The socket is closed
 * before returning, so its local port can be bound again by the media receiver.
 */
public class StunClient {
	private static final String TAG = "StunClient";
	private static final int STUN_PORT = 3478;
	private static final int MAGIC_COOKIE = 0x2112A442;
	private static String server = null;

	public static void setServer(String host) {
		server = host;
	}

	public static StunResult getResult() {
		StunResult result = new StunResult();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(1000);
			socket.connect(InetAddress.getByName(server), STUN_PORT);

			// Header layout: bytes 0-1 hold type 0x0001 (Binding Request), bytes 2-3 an attribute
			// length of 0, bytes 4-7 the magic cookie and bytes 8-19 the transaction id.
			byte[] request = new byte[20];
			request[1] = 0x01;
			putInt(request, 4, MAGIC_COOKIE);
			byte[] transactionId = new byte[12];
			new SecureRandom().nextBytes(transactionId);
			System.arraycopy(transactionId, 0, request, 8, 12);

			byte[] buffer = new byte[512];
			DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
			for (int attempt = 0; attempt < 3; attempt++) {
				socket.send(new DatagramPacket(request, request.length));
				try {
					socket.receive(reply);
				} catch (SocketTimeoutException e) {
					// A timeout sends the request again, so three silent tries take about three
					// seconds.
					continue;
				}
				// A Binding Success Response (0x0101) for our transaction.
				if (reply.getLength() < 20 || buffer[0] != 0x01 || buffer[1] != 0x01
						|| !Arrays.equals(transactionId, Arrays.copyOfRange(buffer, 8, 20))) {
					continue;
				}
				// Parsing stops at 20 plus the header's length field, capped at the bytes
				// received: a length field of 12 with 40 bytes received gives 32.
				parseMappedAddress(buffer, Math.min(reply.getLength(), 20 + ((buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF))), result);
				result.privateAddress = socket.getLocalAddress().getHostAddress();
				result.privatePort = socket.getLocalPort();
				break;
			}
		} catch (IOException e) {
			AppLog.logException(TAG, e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return result;
	}

	private static void parseMappedAddress(byte[] message, int length, StunResult result) {
		int offset = 20;
		while (offset + 4 <= length) {
			int type = (message[offset] & 0xFF) << 8 | (message[offset + 1] & 0xFF);
			int attrLength = (message[offset + 2] & 0xFF) << 8 | (message[offset + 3] & 0xFF);
			int value = offset + 4;
			// MAPPED-ADDRESS (0x0001) or XOR-MAPPED-ADDRESS (0x0020), IPv4 family only.
			if ((type == 0x0001 || type == 0x0020) && attrLength >= 8 && value + 8 <= length && message[value + 1] == 0x01) {
				int port = (message[value + 2] & 0xFF) << 8 | (message[value + 3] & 0xFF);
				byte[] ip = Arrays.copyOfRange(message, value + 4, value + 8);
				if (type == 0x0020) {
					// The port is XORed with the cookie's top 16 bits, 0x2112: a raw 0xE1BA gives
					// 0xC0A8 (49320).
					port ^= MAGIC_COOKIE >>> 16;
					for (int i = 0; i < 4; i++) {
						// Each address byte is XORed with the matching cookie byte: 0x21, 0x12,
						// 0xA4, then 0x42.
						ip[i] ^= (byte) (MAGIC_COOKIE >>> (24 - 8 * i));
					}
				}
				result.publicPort = port;
				result.publicAddress = (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
				// An XOR-MAPPED-ADDRESS ends the scan, while a plain MAPPED-ADDRESS keeps it
				// going, so a later XOR attribute overrides it.
				if (type == 0x0020) {
					return;
				}
			}
			// Attribute values are padded to four bytes: a length of 5 advances 4 + 8 bytes.
			offset = value + ((attrLength + 3) & ~3);
		}
	}

	private static void putInt(byte[] buffer, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			buffer[offset + i] = (byte) (value >>> (24 - 8 * i));
		}
	}
}
