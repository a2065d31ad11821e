/*
 * Holds either an error code with an optional message, or a key with a byte payload. The payload
 * is copied both when stored and when read, so callers never share the stored array.
 */
package com.priveria.shc.packet;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Packet {
	private int errorCode = 0;
	private String errorMessage = null;
	
	private String key = null;
	private byte[] payload = null;

	public Packet(int error, String errorMessage) {
		this.errorCode = error;
		this.errorMessage = errorMessage;
	}

	// Reads the error code and optional message from an error-code response.
	public Packet(Response responsePacket) {
		if (responsePacket.getKind() == Response.Kind.ERROR_CODE) {
			byte[] data = responsePacket.getData();
			// Fewer than four bytes leaves the code at 0 and the message null.
			if (data.length < 4) {
				return;
			}
			
			// Bytes 2 and 3 form a big-endian unsigned 16-bit code, and bytes 0 and 1 are not
			// read. For example, bytes 0x01 and 0x2C give 256 + 44 = 300.
			errorCode = (data[2] & 0xFF) << 8;
			errorCode += data[3] & 0xFF;
			
			if (data.length > 4) {
				try {
					// Any bytes after the code are decoded as UTF-8 text.
					errorMessage = new String(data, 4, data.length - 4, "UTF8");
				} catch (UnsupportedEncodingException ex) {
					Logger.getLogger(Packet.class.getName()).log(Level.SEVERE,
							null, ex);
				}
			}
		}
	}

	public Packet(String key, byte[] data) {
		this.key = key;
		payload = new byte[data.length];
		
		for (int i = 0; i < data.length; i++) {
			payload[i] = data[i];
		}
	}

	public byte[] getPayload() {
		byte[] bytes = new byte[payload.length];
		
		for (int i = 0; i < payload.length; i++) {
			bytes[i] = payload[i];
		}
		
		return bytes;
	}
}
