/*
 * Packs and parses a fixed 85-byte header. Its fields are a 4-byte version, two flag bytes, a
 * 4-byte sequence, action, two flag bytes and a 4-byte length. Then come a 40-byte address, a
 * 4-byte port, a 16-byte user name and an 8-byte timestamp, at offsets 0, 4, 5, 6, 10, 11, 12, 13,
 * 17, 57, 61 and 77. The parsing constructor and toBytes use the same offsets, so new
 * PacketHeader(h.toBytes()) reproduces h. Int fields are little-endian; the timestamp is
 * big-endian.
 */
package com.priveria.shc.xmpp.ipc;

import com.priveria.shc.data.config.Packet;
import com.priveria.shc.util.AppLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * XMPP Packet Header
 *
 */
public class PacketHeader  {
	
	private static final String TAG = "e";
	// [4byte] Version
	private int version = -65538;
	
    // [1byte]
    private byte flagA = 0x00;
    
    // [1byte]
    private byte flagB = 0x06;
    
    // [4byte]
    private int sequence = 0x0000;
    
    // [1byte]
    private byte action = (byte) Packet.Action.ACTION_GET.getActionId();

    // [1byte]
    private byte flagC = 0x00;
    
    // [1byte]
    private byte flagD = (byte) 0xFF;
    
    // [4byte]
    private int length = 0;
    
    // [40byte]
    private byte[] address = padBytes("127.0.0.1".getBytes(), 40);
    
    // [4byte]
    private int portNumber = 80;
    
    // [16byte]
    private byte[] userName = padBytes("admin".getBytes(), 16);
    
    // [8byte]
    private byte[] timestamp = fillBytes((byte) -0x01, 8);
    
	public PacketHeader() {
		super();
	}
	
	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public byte getAction() {
		return action;
	}

	public void setAction(byte action) {
		this.action = action;
	}
	
	public void setFlagC(byte flagC) {
		this.flagC = flagC;
	}

	public byte getFlagD() {
		return flagD;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public long getTimestamp() {
		return bytesToLong(timestamp);
	}
	
	public void setTimestamp(long t) {
		this.timestamp = longToBytes(t);
	}

	/**
	 * A null buffer leaves the defaults. A buffer shorter than 85 bytes throws from indexing or
	 * arraycopy, and bytes past 85 are ignored.
	 */
	public PacketHeader(byte[] headerBuf) {
		this();
		if (headerBuf == null) return;
		
		byte[] version = new byte[4];
		byte[] sequence = new byte[4];
		byte[] length = new byte[4];
		byte[] address = new byte[40];
		byte[] portNumber = new byte[4];
		byte[] userName = new byte[16];
		byte[] timestamp = new byte[8];
		
		System.arraycopy(headerBuf, 0, version, 0, version.length);
		byte flagA = headerBuf[4];
		byte flagB = headerBuf[5];
		System.arraycopy(headerBuf, 6, sequence, 0, sequence.length);
		byte action = headerBuf[10];
		byte flagC = headerBuf[11];
		byte flagD = headerBuf[12];
		System.arraycopy(headerBuf, 13, length, 0, length.length);
		System.arraycopy(headerBuf, 17, address, 0, address.length);
		System.arraycopy(headerBuf, 57, portNumber, 0, portNumber.length);
		System.arraycopy(headerBuf, 61, userName, 0, userName.length);
		System.arraycopy(headerBuf, 77, timestamp, 0, timestamp.length);

		this.version = bytesToInt(version);
		this.flagA = flagA;
		this.flagB = flagB;
		this.sequence = bytesToInt(sequence);
		this.action = action;
		this.flagC = flagC;
		this.flagD = flagD;
		this.length = bytesToInt(length);
		this.address = address;
		this.portNumber = bytesToInt(portNumber);
		this.userName = userName;
		this.timestamp = timestamp;
	}
	
	/**
	 * address and userName are copied at their full length, so they fill exactly their 40 and 16
	 * byte slots.
	 */
	public byte[] toBytes() {
		byte[] headerBuf = new byte[85];
		byte[] version = intToBytes(this.version);
		byte[] sequence = intToBytes(this.sequence);
		byte[] length = intToBytes(this.length);
		byte[] portNumber = intToBytes(this.portNumber);
		
		System.arraycopy(version, 0, headerBuf, 0, version.length);
		headerBuf[4] = flagA;
		headerBuf[5] = flagB;
		System.arraycopy(sequence, 0, headerBuf, 6, sequence.length);
		headerBuf[10] = action;
		headerBuf[11] = flagC;
		headerBuf[12] = flagD;
		System.arraycopy(length, 0, headerBuf, 13, length.length);
		System.arraycopy(address, 0, headerBuf, 17, address.length);
		System.arraycopy(portNumber, 0, headerBuf, 57, portNumber.length);
		System.arraycopy(userName, 0, headerBuf, 61, userName.length);
		System.arraycopy(timestamp, 0, headerBuf, 77, timestamp.length);
		return headerBuf;
	}

	/**
	 * Little-endian: 0x01020304 gives bytes 04 03 02 01. A negative value is first lifted to its
	 * unsigned form, so -1 becomes 4294967295 and yields four 0xFF bytes.
	 */
	private byte[] intToBytes(int val) {
		long value = val;
		if (val < 0) {
			value =  val + (long)Math.pow(2, 32);
		}
        byte[] b = new byte[4];
        Arrays.fill(b, 0, b.length, (byte)0x00);
        for (int i = b.length - 1; i >= 0; i--) {
         b[i] = (byte) (value >> (8 * i));
        }
        return b;
    }
	
	/**
	 * Adds 256 to negative bytes before shifting, so FF FF FF FF accumulates to -1 and 04 03 02 01
	 * gives 0x01020304, reversing intToBytes.
	 */
	private int bytesToInt(byte[] buf) {
		long val = 0;
		for (int i = 3; i >= 0; i--) {
			if (buf[i] < 0) {
				val += (int) ((buf[i] + (int) Math.pow(2, 8)) << (8 * i));
			} else {
				val += (int) buf[i] << (8 * i);
			}
		}
		return (int) val;
	}

	/**
	 * Reads big-endian. A shorter buffer is left-aligned and zero-filled on the right, so a lone
	 * 0x01 reads as 0x0100000000000000. The default eight 0xFF bytes read as -1.
	 */
	public long bytesToLong(byte[] buffer) {
		byte[] input = new byte[8];
		Arrays.fill(input, 0, 8, (byte)0x00);
		System.arraycopy(buffer,0,input,0,buffer.length);
		ByteBuffer buf = ByteBuffer.wrap(input);
		buf.order(ByteOrder.BIG_ENDIAN);
		return buf.getLong();
	}

	/**
	 * Big-endian, so 1 becomes seven zero bytes then 0x01, and getTimestamp returns exactly what
	 * setTimestamp stored.
	 */
	public byte[] longToBytes(long x) {
		byte[] buf = new byte[8];
		Arrays.fill(buf, 0, 8, (byte)0x00);
		try {
			byte[] temp = ByteBuffer.allocate(8).putLong(x).array();
			System.arraycopy(temp,0,buf,0,temp.length);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return buf;
	}

	/**
	 * Zero-pads on the right to len, so "admin" gains 11 zero bytes to reach 16. Input longer than
	 * len throws from arraycopy, and null is returned as null.
	 */
	private byte[] padBytes(byte[] var, int len) {
		if (var == null) return var;
		byte[] ret = new byte[len];
		Arrays.fill(ret, 0, ret.length, (byte)0x00);
		System.arraycopy(var, 0, ret, 0, var.length);
		return ret;
	}

	private byte[] fillBytes(byte var, int len) {
		byte[] ret = new byte[len];
		Arrays.fill(ret, 0, ret.length, var);
		return ret;
	}
}
