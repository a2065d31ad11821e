/*
 * Defines the 69-byte layout of one preset record and reads or writes fields of record n in a
 * buffer of back-to-back records. Each helper shifts the base field offset by 69 * n and passes a
 * new FieldSpec of the same size to Packet's readers and writers, so ints stay little-endian and
 * names stay 16-byte NUL-padded text. No helper checks n against the buffer length.
 */
package com.priveria.shc.data.config;

public class PtzPresetBase extends Packet {

	/**
	 * Offsets run contiguously: 4 + 1 + 16 + 16 + 8 * 4 bytes end at 69, the record size.
	 */
	protected static final FieldSpec indexField = FieldSpec.of(0, 4);
	protected static final FieldSpec enabledField = FieldSpec.of(4, 1);
	protected static final FieldSpec labelField = FieldSpec.of(5, 16);
	protected static final FieldSpec nameField = FieldSpec.of(21, 16);
	protected static final FieldSpec panRealField = FieldSpec.of(37, 4);
	protected static final FieldSpec panNormalField = FieldSpec.of(41, 4);
	protected static final FieldSpec tiltRealField = FieldSpec.of(45, 4);
	protected static final FieldSpec tiltNormalField = FieldSpec.of(49, 4);
	protected static final FieldSpec reservedIntA = FieldSpec.of(53, 4);
	protected static final FieldSpec reservedIntB = FieldSpec.of(57, 4);
	protected static final FieldSpec reservedIntC = FieldSpec.of(61, 4);
	protected static final FieldSpec reservedIntD = FieldSpec.of(65, 4);

	protected int readIndex(int index) {
		return readInt(FieldSpec.of(indexField.getOffset() + 69 * index, indexField.getSize()));
	}

	protected String readName(int index) {
		// Example: record 2's name starts at 21 + 69 * 2 = 159 and spans 16 bytes.
		return readString(FieldSpec.of(nameField.getOffset() + 69 * index, nameField.getSize()));
	}

	protected void writeName(int index, String name) {
		writeString(FieldSpec.of(nameField.getOffset() + 69 * index, nameField.getSize()), name);
	}

	protected int readPanReal(int index) {
		return readInt(FieldSpec.of(panRealField.getOffset() + 69 * index, panRealField.getSize()));
	}

	protected int readPanNormal(int index) {
		return readInt(FieldSpec.of(panNormalField.getOffset() + 69 * index, panNormalField.getSize()));
	}

	protected int readTiltReal(int index) {
		return readInt(FieldSpec.of(tiltRealField.getOffset() + 69 * index, tiltRealField.getSize()));
	}

	protected int readTiltNormal(int index) {
		return readInt(FieldSpec.of(tiltNormalField.getOffset() + 69 * index, tiltNormalField.getSize()));
	}
	
}
