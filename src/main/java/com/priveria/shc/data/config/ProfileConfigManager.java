/*
 * Treats the buffer as ten back-to-back profiles numbered 1 to 10, with profile i's selection flag
 * at (i - 1) * 461 + 132; selection and lookup both use this one-based numbering.
 */
package com.priveria.shc.data.config;

import android.util.Log;

import java.util.Arrays;

// profiles are stored back to back, 461 bytes each
public class ProfileConfigManager extends Packet {
	private static final String TAG = ProfileConfigManager.class.getSimpleName();

	public ProfileConfigManager(byte[] data) {
		setData(data);
	}
	
	public void selectProfile(int index) {
		// Writes 1 to the chosen flag and 0 to the other nine, so an index outside 1 to 10 clears
		// all of them.
		for (int i = 1; i < 11; i++) {
			FieldSpec flagField = FieldSpec.of(SimpleProfileConfigData.flagField.getOffset() + (((i - 1) * 461)), SimpleProfileConfigData.flagField.getSize());
			writeInt(flagField, (i == index) ? 1 : 0);
		}
	}
	
	public SimpleProfileConfigData getProfile(int profileIndex) {
		SimpleProfileConfigData configData = null;

		if (profileIndex < 1 || profileIndex > 10) {
			Log.e(TAG, "[getSimpleProfileConfigData] profileIndex is invalid " + profileIndex);
		} else {
			profileIndex -= 1;

			int profileOffset = profileIndex * 461;
			// Copies 461 bytes, so edits to the returned profile do not reach this buffer.
			byte[] newData = Arrays.copyOfRange(getData(), profileOffset,  profileOffset + 461);

			configData = new SimpleProfileConfigData(newData);
		}

		return configData;
	}

	public int getActiveProfileIndex() {
		// Falls back to 5 when no flag is 1; if several are, the lowest number wins.
		int index = 5;

		for (int i = 1; i < 11; i++) {
			if (isProfileSet(i)) {
				index = i;
				break;
			}
		}

		return index;
	}
	
	private boolean isProfileSet(int index) {
		FieldSpec flagField = FieldSpec.of((SimpleProfileConfigData.flagField.getOffset() + ((index - 1) * 461)), SimpleProfileConfigData.flagField.getSize());
		return readInt(flagField) == 1;
	}
}
