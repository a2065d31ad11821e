/*
 * A started service. When it is created without a live XMPP connection, it makes itself the
 * XmppControl context and opens the translucent login screen. On destroy it removes its
 * notification and records in preferences that the service was stopped. It cannot be bound, since
 * onBind returns null.
 */
package com.priveria.shc.xmpp;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.priveria.shc.config.Keys;
import com.priveria.shc.main.login.TranslucentLoginActivity;
import com.priveria.shc.util.AppLog;

public class XmppService extends Service {
	private static String TAG = XmppService.class.getSimpleName();
	private XmppControl xmppControl = null;

	@Override
	public void onCreate() {
		AppLog.debug2(TAG, "onCreate start");
		super.onCreate();

		xmppControl = XmppControl.getInstance();

		boolean isActiveActivity = xmppControl.isConnected();
		AppLog.info2(TAG, "Xmppcontrol isActiveActivityStatus : " + isActiveActivity);

		// Check active activity
		if(isActiveActivity == false) {
			// Only set while not connected; a control that is already connected keeps its existing
			// context.
			xmppControl.setCurrentContext(XmppService.this);

			Context context = getApplicationContext();
			Intent intent = new Intent(context, TranslucentLoginActivity.class);
			// Required when starting an activity from a service, which has no task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		AppLog.debug2(TAG, "onCreate end");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLog.debug2(TAG, "onStartCommand start");
		// Returns the default restart behaviour chosen by Service.
		int result = super.onStartCommand(intent, flags, startId);
		AppLog.debug2(TAG, "onStartCommand end = " + result);

		return result;
	}

	@Override
	public void onDestroy() {
		AppLog.debug2(TAG, "onDestroy start");
		super.onDestroy();
		try {	
			cancelNotification();
			// The flag is written to the preferences file named by SAVE_XMPP_SERVICE. commit
			// writes it synchronously, before onDestroy ends.
			SharedPreferences sharedPreferences = getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();            
			editor.putBoolean(Keys.PrefKey.STOP_SERVICE.name(), true);
			editor.commit();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		AppLog.debug2(TAG, "onDestroy end");
	}

	private void cancelNotification() {
		NotificationManager notiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled only if onCreate has already fetched xmppControl.
		if(xmppControl != null){
			notiManager.cancel(5222);
		}	
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
