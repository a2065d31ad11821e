/*
 * Holds one contact entry built from a jid of the form serial@domain or serial@domain/model,
 * keeping a lower-cased serial and a rebuilt jid. The three-argument constructor and setJID take
 * the model name from any text after the slash, while the four-argument constructor takes it
 * separately and appends it. getNickName falls back to the serial when no nickname is set.
 */
package com.priveria.shc.data;

import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

public class RosterInfo {
	private static final String TAG = RosterInfo.class.getSimpleName();
	
	private String mNickname;
	private String mSerial;
	private String mJid;
	private String mModelName;
	private String mFirmwareVersion;
	
	private boolean isAvailable;
	
	public static final int TYPE_AVAILABLE = 0;
	public static final int TYPE_SUBSCRIBE = 1;
	public static final int TYPE_SUBSCRIBED = 2;
	public static final int TYPE_UNAVAILABLE = 3;
	public static final int TYPE_UNSUBSCRIBE = 4;
	public static final int TYPE_UNSUBSCRIBED = 5;
	public static final int TYPE_ERROR = 6;
	
	public RosterInfo(String jid, String nickname, boolean available) {
		mNickname = nickname;
		isAvailable = available;
		
		createData(jid);
	}
	
	public RosterInfo(String jid, String modelName, String nickname, boolean available) {
		try {
			mNickname = nickname;
			isAvailable = available;
			
			// The whole text after "@" is lower-cased as the domain, and the model name is
			// appended only when AppUtils.isEmpty2 says it is not empty; any failure, such as a
			// jid without "@", is logged and leaves later fields unset.
			String[] split_jid = jid.split("@");
			mSerial = split_jid[0].trim().toLowerCase();

			mModelName = modelName;
			String domain = split_jid[1].toLowerCase();

			if (AppUtils.isEmpty2(mModelName)) {
				mJid = mSerial + "@" + domain;
			} else {
				mJid = mSerial + "@" + domain + "/" + modelName;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	public void setModelName(String modelName) {
		mModelName = modelName;
	}
	
	public String getJid() {
		return mJid;
	}
	
	public void setJID(String jid) {
		createData(jid);
	}
	
	public String getModelName() {
		return mModelName;
	}
	
	public String getSerial() {
		return mSerial;
	}
	
	public void setSerial(String serial) {
		mSerial = serial;
	}
	
	public void setNickName(String name) {
		mNickname = name;
	}
	
	public String getNickName() {
		if (AppUtils.isEmpty2(mNickname)) {
			return mSerial;
		} else {
			return mNickname;
		}
	}
	
	public boolean isAvailable() {
		return isAvailable;
	}
	
	public void setAvailable(boolean available) {
		isAvailable = available;
	}
	
	private void createData(String jid) {		
		String[] split_jid = jid.split("@");
		mSerial = split_jid[0].trim().toLowerCase();		
		String domain = split_jid[1].toLowerCase();

		try {
			// the model name is the resource part after the slash, if any
			String[] split_jid2 = split_jid[1].split("\\/");
			mModelName = split_jid2[1];
			mJid = mSerial + "@" + split_jid2[0].toLowerCase() + "/" + mModelName;
		} catch (Exception e) {
			mModelName = "";
			mJid = mSerial + "@" + domain;
		}
	}
}
