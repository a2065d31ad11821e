/*
 * Maps fixed offsets in a system and network record: single bytes at 1 and 118, a 64-byte label
 * from 2, and six little-endian ints at 90 through 110.
 */
package com.priveria.shc.data.config;

public class SystemInfo extends Packet {
	
	/**
	 * Single-byte fields read signed, so a stored 0x80 returns -128.
	 */
	private static final FieldSpec type = FieldSpec.of(1, 1);
	private static final FieldSpec label = FieldSpec.of(2, 64);
	private static final FieldSpec ipAddress = FieldSpec.of(90, 4);
	private static final FieldSpec subnetMask = FieldSpec.of(94, 4);
	private static final FieldSpec gateway = FieldSpec.of(98, 4);
	private static final FieldSpec dnsServer = FieldSpec.of(102, 4);
	private static final FieldSpec httpPort = FieldSpec.of(106, 4);
	private static final FieldSpec rtspPort = FieldSpec.of(110, 4);
	private static final FieldSpec flag = FieldSpec.of(118, 1);

	public SystemInfo(byte[] data) {
		setData(data);
	}
	
	public int getType() {
		return readInt(SystemInfo.type);
	}
	
	public void setType(int type) {
		writeInt(SystemInfo.type, type);
	}
	
	public int getFlag() {
		return readInt(flag);
	}

	public void setFlag(int flag) {
		writeInt(SystemInfo.flag, flag);
	}
	
	/**
	 * Text longer than 64 bytes is logged and leaves the label unchanged; shorter text is
	 * NUL-padded.
	 */
	public void setLabel(String value) {
		writeString(label, value);
	}
	
	/**
	 * Returned as a raw little-endian int: bytes 192, 168, 0, 1 from offset 90 read as 0x0100A8C0.
	 */
	public int getIpAddress() {
		return readInt(ipAddress);
	}
	
	public int getSubnetMask() {
		return readInt(subnetMask);
	}
	
	public int getGateway() {
		return readInt(gateway);
	}

	public int getDnsServer() {
		return readInt(dnsServer);
	}

	public int getHttpPort() {
		return readInt(httpPort);
	}

	public int getRtspPort() {
		return readInt(rtspPort);
	}
}
