/*
 * Shows an animated guide before camera password entry. onCreate sets an animation-list background
 * and retitles the screen for wizard type 10006. Next opens WifiDirectCameraRegistrationActivity
 * with the same extras only when Wi-Fi is enabled; otherwise it shows a toast. The animation
 * starts on window focus changes and stops in onPause. Back goes to MainTab for type 10006 and
 * uses the default behaviour otherwise.
 */
package com.priveria.shc.main.wizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.ToastHelper;

/**
 *  카메라의 암호를 입력하기 위한 전 가이드화면 
 */
public class WifiDirectGuideActivity extends BaseActivity {

	private LinearLayout  layoutBackground = null;
	private AnimationDrawable guideAnimation = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_direct_guide);

		Intent in  = getIntent();
		// A missing extra defaults to 10000, which keeps the standard title and Back behaviour.
		int wizardType  = in.getIntExtra("wizardType", 10000);
		if(wizardType == 10006) {
			setTitle(getString(R.string.Network_Setup_Complete));
		}

		// layout reference
		layoutBackground = (LinearLayout) findViewById(R.id.lnBackgoundImage);
		// set background resource
		layoutBackground.setBackgroundResource(R.drawable.anim_wifi_guide);
		// animation 변수수를 background에서 가져옴
		if(guideAnimation == null) {
			// The cast holds only because the background set just above is an animation drawable
			// resource.
			guideAnimation = (AnimationDrawable)layoutBackground.getBackground();
		}
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isWifiManger = false;
				WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// Wi-Fi state is checked again on every tap, so turning Wi-Fi off after this
				// screen opened still blocks moving on.
				isWifiManger = wifi.isWifiEnabled();
				if ( isWifiManger) {
					Bundle data = getIntent().getExtras();
					navigateTo(WifiDirectCameraRegistrationActivity.class, data);
				}
				else {
					ToastHelper.makeText(WifiDirectGuideActivity.this, getString(R.string.add_camera_wifi_activation), Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	@Override
	public void onBackPressed() {
		int wizardType = getIntent().getIntExtra("wizardType", 10000);
		if(wizardType == 10006) {
			navigateTo(MainTab.class, null);
		}
		else {
			super.onBackPressed();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Started here rather than in onCreate because an AnimationDrawable cannot run before its
		// view is attached to a window; this runs on every focus change.
		if(guideAnimation != null) {
			guideAnimation.start();
		} 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Relies on onCreate having set guideAnimation; onDestroy clears the reference only after
		// this pause has run.
		guideAnimation.stop();
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (guideAnimation != null)
			guideAnimation=null;
		if ( layoutBackground != null) {
			layoutBackground = null;
		}
	}


}
