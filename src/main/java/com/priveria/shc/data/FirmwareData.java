package com.priveria.shc.data;

/**
 * A firmware upgrade prompt that was answered for one camera, stored as Gson JSON
 * (AppPreferences "FirmwareData" + jid): the camera's firmware version then, the new version
 * offered, and the time (ms) until which the prompt is not shown again.
 */
public class FirmwareData {
	private String currentVersion;
	private String newVersion;
	private long expireTime;

	public FirmwareData(String currentVersion, String newVersion, long expireTime) {
		this.currentVersion = currentVersion;
		this.newVersion = newVersion;
		this.expireTime = expireTime;
	}

	public String getFirmWareInfoCurrentVersion() {
		return currentVersion;
	}

	public String getFirmWareInfoNewVersion() {
		return newVersion;
	}

	public long getExpireTime() {
		return expireTime;
	}
}
