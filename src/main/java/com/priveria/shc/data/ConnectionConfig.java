/*
 * Holds a Packet action, a Packet command and a timeout in milliseconds, all fixed at construction
 * since no setters exist; the two-argument constructor passes 15000 ms to the full constructor.
 */
package com.priveria.shc.data;

import com.priveria.shc.data.config.Packet;

public class ConnectionConfig {
	private Packet.Action state;
	private Packet.Command mode;
	private long timeoutMillis = 15000L;
	
	public ConnectionConfig(Packet.Action state, Packet.Command mode, long timeout) {
		this.state = state;
		this.mode = mode;
		this.timeoutMillis = timeout;
	}
	
	public ConnectionConfig(Packet.Action state, Packet.Command mode) {
		this(state, mode, 15000L);
	}
	
	public Packet.Action getState() {
		return state;
	}
	
	public Packet.Command getMode() {
		return mode;
	}

	public long getTimeoutMillis() {
		return timeoutMillis;
	}
}
