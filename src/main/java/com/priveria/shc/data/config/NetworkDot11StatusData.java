/*
 * Reads one 128-byte string at the start of a wireless status block, exposed as the current access
 * point, and logs it on construction.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppLog;

public class NetworkDot11StatusData extends Packet
{
	private static final FieldSpec currentApField = FieldSpec.of(0x0, 0x80);

	public NetworkDot11StatusData(byte[] data)
	{
		// Stored before the log call, because toString reads the field.
		setData(data);
		AppLog.debug2("IPCNetworkDot11StatusData6xxx", toString());
	}

	/**
	 * Method used to get the current access point
	 * 
	 * @return
	 */
	public String getCurrentAp2()
	{
		return readString(currentApField);
	}

	@Override
	public String toString()
	{
		return "[IPCNetworkDot11StatusData6xxx] getCurrentAp(): "
				+ getCurrentAp2();
	}
}
