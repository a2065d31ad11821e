/*
 * Asks the user to turn Wi-Fi on and moves to WifiDirectGuideActivity once it is on. Tapping the
 * Wi-Fi button sets a dialog callback that opens the guide when done, then enables Wi-Fi through
 * AppUtils.setWifiEnabled2. A receiver registered in onCreate also listens for scan results and
 * navigates once Wi-Fi reports enabled. Both paths forward the original extras and finish this
 * screen; the receiver is unregistered in onDestroy. Wizard type 10006 changes the title and sends
 * Back to MainTab.
 */
package com.priveria.shc.main.wizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

/**
 * WIFI On을 이끄는 액티비티 
 */
public class WifiOnActivity extends BaseActivity {

	private static final String TAG = WifiOnActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_on);
		Intent in  = getIntent();
		// A missing extra defaults to 10000, which keeps the standard title.
		int wizardType  = in.getIntExtra("wizardType", 10000);
		if( wizardType == 10006) {
			setTitle(getString(R.string.Network_Setup_Complete));
		}
		// scan 결과 수신 등록
		onDismissed();
		findViewById(R.id.rlWifiOn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDialogListener(new SimpleCallback() {
					@Override
					public void onDone() {
						Bundle data = getIntent().getExtras();
						navigateTo(WifiDirectGuideActivity.class, data);
						// finish removes this screen from the back stack, so Back from the guide
						// does not return here.
						finish();
					}
				});
				// WiFi On
				boolean wifiOnResult = AppUtils.setWifiEnabled2(WifiOnActivity.this, true);
				AppLog.debug2(TAG,"start  wifion Result = "+wifiOnResult);
			}
		});

	}

	@Override
	public void onBackPressed() {
		int wizardType = getIntent().getIntExtra("wizardType", 10000);
		if( wizardType == 10006) {
			navigateTo(MainTab.class, null);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onSkipped();
		AppLog.debug2(TAG,"onDestroy()");
	}

	private void onDismissed() {
		// Unregisters first, so calling this again does not leave the receiver registered twice.
		onSkipped();
		try {
			IntentFilter intentFilter = new  IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			registerReceiver(scanResultReceiver, intentFilter);
		} catch (Exception e) {
			AppLog.logException(TAG,e);
		}
	}
	private void onSkipped() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, as on the first call from onDismissed; the empty catch ignores it.
			unregisterReceiver(scanResultReceiver);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver  scanResultReceiver = new BroadcastReceiver(){
		/**
		 * scan 결과 wifi 가 enable 일 때 gudie fragment activity 로 전환한다.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			AppLog.debug2(TAG,"intent.getAction() = "+intent.getAction());
			AppLog.debug2(TAG,"wifiManager.isWifiEnabled() = "+wifi.isWifiEnabled());
			// A scan-results broadcast serves as the sign that enabling finished; isWifiEnabled
			// confirms it before leaving, so a broadcast while Wi-Fi is still off is ignored.
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
				try {
					if (wifi.isWifiEnabled()) {
						getHostActivity();
						Bundle data = getIntent().getExtras();
						navigateTo(WifiDirectGuideActivity.class, data);
						finish();
					}
				} catch (Exception e) {
					AppLog.logException(TAG,e);
				}
			}
		}
	};

}
