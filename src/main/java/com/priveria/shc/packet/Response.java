package com.priveria.shc.packet;

/**
 * A reply as Packet reads it: its kind and its data bytes. An ERROR_CODE reply carries the error
 * code in data bytes 2-3 (big-endian) and an optional UTF-8 message from byte 4.
 */
public class Response {
	public enum Kind {
		ERROR_CODE,
		DATA
	}

	private final Kind kind;
	private final byte[] data;

	public Response(Kind kind, byte[] data) {
		this.kind = kind;
		this.data = data;
	}

	public Kind getKind() {
		return kind;
	}

	public byte[] getData() {
		return data;
	}
}
