/*
 * Filters Android logging through two static settings, an on/off flag and a minimum level, which
 * CallManager.setConfiguration sets; each method writes only when the set level's ordinal is at or
 * below its own level's ordinal.
 */
package com.ixbelix.smartcam;

import android.util.Log;

public class NableLog {
	static boolean mEnableLog = true;
	static CallManager.LogLevel mLogLevel = CallManager.LogLevel.LS_VERBOSE;

	static void setEnableLog(boolean log) {
		mEnableLog = log;
	}

	static void setLogLevel(CallManager.LogLevel level) {
		mLogLevel = level;
	}

	/**
	 * With level LS_INFO (ordinal 2), verbose needs ordinal 1 or less, so the message is dropped.
	 */
	static void v(String tag, String msg) {
		if (mEnableLog &&
				mLogLevel.ordinal() <= CallManager.LogLevel.LS_VERBOSE.ordinal()) {
			Log.v(tag, msg);
		}
	}

	static void i(String tag, String msg) {
		if (mEnableLog &&
				mLogLevel.ordinal() <= CallManager.LogLevel.LS_INFO.ordinal()) {
			Log.i(tag, msg);
		}
	}

	static void w(String tag, String msg) {
		if (mEnableLog &&
				mLogLevel.ordinal() <= CallManager.LogLevel.LS_WARNING.ordinal()) {
			Log.w(tag, msg);
		}
	}

	static void e(String tag, String msg) {
		if (mEnableLog &&
				mLogLevel.ordinal() <= CallManager.LogLevel.LS_ERROR.ordinal()) {
			Log.e(tag, msg);
		}
	}

	/**
	 * LS_SC is the last constant, so this test always passes, and the on/off flag is not checked.
	 */
	static void sc(String tag, String msg) {
		if ( mLogLevel.ordinal() <= CallManager.LogLevel.LS_SC.ordinal()) {
			Log.i(tag, msg);
		}
	}
}
