/*
 * Fills a user-credential buffer: the user name goes into a 16-byte string field at offset 1, and
 * a digest goes into a 33-byte field at offset 58.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppUtils;

public class SecureUserData extends Packet {
	private static final FieldSpec userNameField = FieldSpec.of(1, 16);
	private static final FieldSpec md5HashField = FieldSpec.of(58, 33);
	
	public SecureUserData(byte[] data) {
		setData(data);
	}
	
	public void setUserName(String username) {
		writeString(userNameField, username);
	}
	
	public String getMd5Hash() {
		return readString(md5HashField);
	}
	
	/**
	 * The digest input is "admin:" + user + ":" + password, e.g. user "u1" and password "p1" give
	 * "admin:u1:p1", which AppUtils.md5 then hashes.
	 */
	public void setMd5Hash(String userName, String password) {
		String md5 = "admin:" + userName + ":" + password;
		md5 = AppUtils.md5(md5);

		writeString(md5HashField, md5);
	}
	
	@Override
	public String toString() {
		return "MD5Hash = " + getMd5Hash();
	}
}
