package com.priveria.shc.adapter;

/**
 * One Wi-Fi network row: its SSID, the text colour, and the lock and signal icon resources.
 */
public class NetworkItem {
	private final String ssid;
	private final int textColor;
	private final int pskIcon;
	private final int signalIcon;

	public NetworkItem(String ssid, int textColor, int pskIcon, int signalIcon) {
		this.ssid = ssid;
		this.textColor = textColor;
		this.pskIcon = pskIcon;
		this.signalIcon = signalIcon;
	}

	public String getSsid() {
		return ssid;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getPskIcon() {
		return pskIcon;
	}

	public int getSignalIcon() {
		return signalIcon;
	}
}
