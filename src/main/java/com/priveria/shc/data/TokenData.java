package com.priveria.shc.data;

/**
 * Reply of the auth token request (AppConfig.authTokenUrl), filled by Gson from its JSON body.
 * The expiry reads "YYYY-MM-DD hh:mm:ss[.fff]".
 */
public class TokenData {
	private String accessToken;
	private String expireTime;

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpireTime() {
		return expireTime;
	}
}
