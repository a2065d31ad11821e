/*
 * Edits a user-password buffer: user name at offset 1 (16 bytes), current key at 17 (17 bytes),
 * digest at 696 (33 bytes), and a has-password byte at 44 that is returned raw as an int.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppUtils;

public class UserPasswordData extends Packet {
	private static final FieldSpec userNameField = FieldSpec.of(1, 16);
	private static final FieldSpec currentKeyField = FieldSpec.of(17, 17);
	private static final FieldSpec hasPasswordFlag = FieldSpec.of(44, 1);
	private static final FieldSpec md5HashField = FieldSpec.of(696, 33);
	
	public UserPasswordData(byte[] data) {
		setData(data);
	}
	
	public void setUserName(String username) {
		writeString(userNameField, username);
	}
	
	public String getUserName() {
		return readString(userNameField);
	}
	
	public void setCurrentKey(String currentKey) {
		writeString(currentKeyField, currentKey);
	}
	
	public int hasPassword() {
		return readInt(hasPasswordFlag);
	}
	
	public String getMd5Hash() {
		return readString(md5HashField);
	}
	
	/**
	 * Hashes "admin:" + userName + ":" + password with AppUtils.md5; userName is only hashed, not
	 * written to its field.
	 */
	public void setPassword(String userName, String password) {
		String md5 = "admin:" + userName + ":" + password;
		md5 = AppUtils.md5(md5);

		writeString(md5HashField, md5);
	}
	
	/**
	 * Only the digest field is emptied, and the has-password byte is left as it is.
	 */
	public void clearPassword() {
		writeString(md5HashField, "");
	}
	
	@Override
	public String toString() {
		return "HasPassword = " + hasPassword() + ", MD5Hash = " + getMd5Hash() + ", CURRENT_KEY = " + readString(currentKeyField);
	}
}
