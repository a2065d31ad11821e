/*
 * Offset-and-size pair, fixed at creation through of(), that locates one field in a Packet buffer;
 * size 1 selects Packet's single-byte path.
 */
package com.priveria.shc.data.config;

public final class FieldSpec {
	private int offset;
	private int size;

	public static final FieldSpec of(int offset, int size) {
		return new FieldSpec(offset, size);
	}

	public int getOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}

	private FieldSpec(int offset, int size) {
		this.offset = offset;
		this.size = size;
	}
}
