/*
 * Lets the user choose how a camera is added and opens the matching next screen, passing on the
 * extras this activity was started with. onCreate wires three tappable areas to onClick. One area
 * opens a Wi-Fi guide or a Wi-Fi enabling screen depending on whether Wi-Fi is on. Another sets a
 * wizard type and opens the add-camera intro, and the third shows a model choice dialog that opens
 * the add-camera guide with a model flag. The back key behaves differently depending on whether
 * the user is logged in.
 */
package com.priveria.shc.main.addcamera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.main.wizard.WifiDirectGuideActivity;
import com.priveria.shc.main.wizard.WifiOnActivity;

public class SelectRegistrationActivity extends BaseActivity implements View.OnClickListener
{
	private final String TAG = SelectRegistrationActivity.class.getSimpleName();
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_lan_select_registration);
		
		// The extras are only logged here, and getInt logs 0 when wizardType is absent.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){									
			AppLog.debug2(TAG, TAG + "onCreate " + "mWizard = " + bundle.getInt("wizardType"));
		}
		
		onLoaded();
	}
	
	private void onLoaded(){
		// All three views must exist in wifi_lan_select_registration, since their listeners are
		// set without null checks.
		RelativeLayout noButtonRelativeLayout = (RelativeLayout) findViewById(R.id.noButtonRelativeLayout);
		RelativeLayout yesButtonRelativeLayout = (RelativeLayout) findViewById(R.id.yesButtonRelativeLayout);
		LinearLayout usedCameraLinearLayout = (LinearLayout) findViewById(R.id.usedCameraLinearLayout);		
		
		noButtonRelativeLayout.setOnClickListener(this);
		yesButtonRelativeLayout.setOnClickListener(this);
		usedCameraLinearLayout.setOnClickListener(this);		
	}
		
	@Override
	public void onBackPressed()
	{		
		// Only a logged-in user gets the normal back behaviour; otherwise RootActivity is opened
		// with notAutoLogin true and flag 100 in place of closing this screen.
		if(connectionManager.isLoggedIn()){
			super.onBackPressed();
		}else{
			Bundle bundle = new Bundle();
			bundle.putBoolean("notAutoLogin", true);
			bundle.putInt("flag", 100);
			navigateTo(RootActivity.class, bundle);
		}						
	}
	
	@Override
	public void onClick(View v) {
		// The next screen gets the same extras this activity received, or an empty bundle when
		// there were none.
		Bundle bundle = getIntent().getExtras();
		if(bundle==null){
			bundle = new Bundle();					
		}else{
			AppLog.debug2(TAG, TAG + " mWizard = " + bundle.getInt("wizardType"));
		}
		
		switch (v.getId()) {
		case R.id.noButtonRelativeLayout:
			// With Wi-Fi on the user goes straight to the direct guide; with it off they first
			// reach the screen for switching Wi-Fi on.
			if(AppUtils.isWifiEnabled(SelectRegistrationActivity.this))
			{
				navigateTo(WifiDirectGuideActivity.class, bundle);
			}else{
				navigateTo(WifiOnActivity.class, bundle);
			}
			
			break;
		case R.id.yesButtonRelativeLayout:
			onDismissed();
			break;
		case R.id.usedCameraLinearLayout:									
			// Any incoming wizardType is overwritten with 10005 before the intro opens.
			bundle.putInt("wizardType", 10005);
			navigateTo(AddCameraIntro.class, bundle);
			
			break;
		}
	}
	
	/**
	 * Shows the camera model select dialog.
	 */
	private void onDismissed() {
		AppLog.debug2(TAG, "[showCameraModelSelectDialog]");
				
		// 등록 모델 선택 
		final Dialog dialog = new Dialog(SelectRegistrationActivity.this);
		// The title is removed and the window background made transparent so only the inflated
		// layout is visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(SelectRegistrationActivity.this).inflate(R.layout.dialog_camera_registration_camera_model_select, null);
        dialog.setContentView(view);
        // The back key can cancel the dialog, but a tap outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
		
		RadioGroup rgSelectModel = (RadioGroup) view.findViewById(R.id.rgSelectModel);
		rgSelectModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int position) {
				AppLog.debug2(TAG, "[onCheckedChanged] position = " + position);
								
				// The checked id is read from the group, not from the callback argument. Only
				// rb6430Model sets bundle_key_registration_model to true; any other button sets it
				// to false.
				int choice = group.getCheckedRadioButtonId();
				Bundle addCameraGuideBundle = getIntent().getExtras();
				if(addCameraGuideBundle==null){
					addCameraGuideBundle = new Bundle();
				}	
				
				switch (choice) {

				case R.id.rb6430Model:
					AppLog.debug2(TAG, "[onCheckedChanged] Registration model = " + "6430 model");
					addCameraGuideBundle.putBoolean("bundle_key_registration_model", true);
					break;

				default:
					AppLog.debug2(TAG, "[onCheckedChanged] Registration model = " + "other model");
					addCameraGuideBundle.putBoolean("bundle_key_registration_model", false);
					break;
				}
				
				// Dismissing first runs the dismiss listener below, which turns user popups back
				// on before the next screen opens.
				dialog.dismiss();
				navigateTo(AddCameraGuide.class, addCameraGuideBundle);							
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// User popups stay off while the dialog is visible. They are re-enabled in
				// onDismiss, which also runs when the dialog is cancelled with back.
				lockManager.setUserPopupEnabled(false);				
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {				
				lockManager.setUserPopupEnabled(true);
			}
		});
		dialog.show();
	}	
}
