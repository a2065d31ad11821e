package com.priveria.shc.packet;

/**
 * Outcome of one STUN binding: the address and port the server saw (public) and the local ones the
 * request was sent from (private). Empty addresses and zero ports when the binding failed.
 */
public class StunResult {
	String publicAddress = "";
	int publicPort = 0;
	String privateAddress = "";
	int privatePort = 0;

	public String getPublicAddress() {
		return publicAddress;
	}

	public int getPublicPort() {
		return publicPort;
	}

	public String getPrivateAddress() {
		return privateAddress;
	}

	public int getPrivatePort() {
		return privatePort;
	}

	@Override
	public String toString() {
		return "public=" + publicAddress + ":" + publicPort + ", private=" + privateAddress + ":" + privatePort;
	}
}
