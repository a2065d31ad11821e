package com.priveria.shc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priveria.shc.firmware.FirmwareVersionManager;
import com.priveria.shc.util.AppLog;

/**
 * Firmware 버전 리스트를 업데이트 하기 위한 BroadcastReceiver
 *
 * @see com.priveria.shc.firmware.FirmwareVersionManager
 */

public class FirmwareReceiver extends BroadcastReceiver {
	private final static String TAG = "a";

	/**
	 * Each broadcast requests the firmware version list again; both true flags go to
	 * FirmwareVersionManager unchanged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.debug2(TAG, "onReceive Firmware");

		// Update Firmware Version List
		FirmwareVersionManager.getInstance().requestFirmwareVersionList(context, true, true);
	}

}
