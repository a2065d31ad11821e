/*
 * Shows the failure screen for Wi-Fi Direct camera registration. onCreate reads the wizard type
 * from the launching intent's extras. When that type is 10006, it swaps in the network-setup title
 * and a camera Wi-Fi connection failure message. Try Again returns to WifiDirectGuideActivity, and
 * Back goes to MainTab.
 */
package com.priveria.shc.main.wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;

/**
 * 실패 Message
 */
public class WifiDirectCameraRegistrationFailActivity extends BaseActivity{
	private static final String TAG = WifiDirectCameraRegistrationFailActivity.class.getSimpleName();
	private TextView contentTextView;
	/**
	 * Defaults to 10000 so that, when the intent carries no extras, neither the title nor the
	 * message override applies.
	 */
	private int wizardType = 10000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_direct_camera_registration_fail);
	
		//타이틀 
		onLoaded();
		//Text
		onDismissed();
		
		findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateTo(WifiDirectGuideActivity.class,null);
			}
		});
	}

	/**
	 * Intent에서 data 가져오기 위한 호출 
	 */
	private void onLoaded() {
		Bundle data = getIntent().getExtras();
		if(data != null) {
	        try {
	        	// Bundle.getInt returns 0 when the key is absent, so extras without wizardType
	        	// leave 0 here rather than the 10000 default.
	        	wizardType = data.getInt("wizardType");
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			if ( wizardType == 10006) {
				setTitle(getString(R.string.Network_Setup_Complete));
			}
		}
	}
	/**
	 * 실패 원인 text를 설정하는 메소드
	 */
	private void onDismissed() {
		contentTextView = (TextView) findViewById(R.id.topFailContantsTextView);
		// Relies on onLoaded having run first in onCreate; otherwise wizardType is still the
		// default and the layout's own text stays.
		if ( wizardType == 10006) {
			contentTextView.setText(getString(R.string.fail_set_wifi_connect_camera));
		}
	}
	@Override
	public void onBackPressed() {
		navigateTo(MainTab.class, null);
		return;
	}
	
}
