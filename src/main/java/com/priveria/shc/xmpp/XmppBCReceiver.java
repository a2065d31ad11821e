/*
 * Reacts to connectivity-change and boot-completed broadcasts for the XMPP layer. Every broadcast
 * first logs the current Wi-Fi SSID and hands XmppControl this context if it holds none. A
 * connectivity change while a network is up calls LoginManager.onNetworkConnected2. After boot, if
 * both a saved user id and a saved password exist, the XMPP service is stopped and push
 * registration starts with that id.
 */
package com.priveria.shc.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.push.fcm.FcmRegistrar;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

public class XmppBCReceiver extends BroadcastReceiver {

	private static final String TAG = XmppBCReceiver.class.getSimpleName();

	/**
	 * 1. 네트워크가 변경됨. 2. 부팅이 완료됨.
	 */

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.debug2(TAG, "XmppBCReceiver  onReceive");
		AppLog.debug2(TAG, "intent.getAction() = " + intent.getAction());

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (null != wifiMgr) {
			AppLog.debug2(TAG, "connected ssid = " + wifiMgr.getConnectionInfo().getSSID());
		}

		// Only fills an empty slot; a context that XmppControl already holds is kept.
		if (null == XmppControl.getInstance().getCurrentContext()) {
			XmppControl.getInstance().setCurrentContext(context);
		}
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{

			LoginManager loginManager = LoginManager.getInstance();
			try
			{
				// Exceptions from the network check or from LoginManager are logged here, so they
				// do not escape onReceive.
				if (AppUtils.isNetworkConnected2(context) == true) {

					loginManager.onNetworkConnected2(context);
				}
			}
			catch (Exception e)
			{
				AppLog.logException(TAG, e);
			}

		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			AppLog.debug2(TAG, Intent.ACTION_BOOT_COMPLETED);

			String id = AppPreferences.getUserId(context);
			String pwd = AppPreferences.getPassword(context);
			// Nothing is registered without stored credentials; either value being empty is enough
			// to stop.
			if (AppUtils.isEmpty2(id) || AppUtils.isEmpty2(pwd)) {
				return;
			}

			AppLog.debug2(TAG, "; ACTION_BOOT_COMPLETED, register GCM.");

			stopXmppService(context);
			// The application context is passed because the receiver's own context is only valid
			// while onReceive runs.
			FcmRegistrar.getInstance().register(context.getApplicationContext(), id);
		}

	}

	private void stopXmppService(Context context){
		Intent xmppServiceIntent = new Intent();
		xmppServiceIntent.setClass(context, XmppService.class);
		context.stopService(xmppServiceIntent);
	}
}
