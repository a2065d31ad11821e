/*
 * Builds the settings screen: it reads stored preferences into fields, binds checkboxes to them,
 * and writes user changes back to AppPreferences. onCreate runs a fixed order: read the
 * preferences, look up the views and mark the video quality choice, register the listeners, then
 * copy the fields into the checkboxes. Because the listeners are already attached at that point,
 * those setChecked calls fire them and write values back. Sound, vibrate and mute keep each other
 * consistent through cross-updating listeners, and the alert checkbox enables or disables the
 * notification options that depend on it.
 */
package com.priveria.shc.main.tab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.main.live.ProfileInfo;
import com.priveria.shc.main.playback.RecordedFileListActivity;
import com.priveria.shc.util.AppLog;

public class LoginSetup extends BaseActivity {

	private static final String TAG = "LoginSetup";
	
	/**
	 * Set to this in onDismissed and used as the context by every listener; it stays null until
	 * onDismissed has run.
	 */
	private Activity activity = null;
	
	private CheckBox autoLoginCheckBox = null; //login check
	private CheckBox alertCheckBox = null; //alert
	private CheckBox soundCheckBox = null;	//sound
	private CheckBox vibrateCheckBox = null;	//vibrate
	/**
	 * Has no preference of its own; its state is derived, checked when both sound and vibrate are
	 * off.
	 */
	private CheckBox muteCheckBox = null;	//no sound
	private CheckBox popupAlertCheckBox = null; //message popup
	private CheckBox popupOnScreenOffCheckBox = null; //message popup when screen is off
	private CheckBox hqModeCheckBox = null; //high quality mode
	private LinearLayout hqModeLayout = null;
	private LinearLayout fileManagementLayout = null;
	private CheckBox videoQualityLowCheckBox = null; //video quality setting
	private CheckBox videoQualityMidCheckBox = null;
	private CheckBox videoQualityHighCheckBox = null;
	
	/**
	 * These fields are filled by onDismissed and applied to views only in onSetFailed and
	 * setupAlertState; the listeners write preferences directly and never update these fields.
	 */
	private boolean autoLogin = false; //mChk_auto_login
	private boolean alertEnabled = false; //mChk_alert
	private boolean popupAlert = false; //mChk_popup_alert
	private boolean popupOnScreenOff = false; //mChk_popup_on_screenoff
	private boolean soundEnabled = false; //sound
	private boolean vibrateEnabled = false; //vibrate
	private boolean highQualityMode = false; //high quality
	
	@Override
	protected void onCreate (Bundle saved) {
		super.onCreate(saved);
		// The step order matters: listeners are registered before the preferences are applied, so
		// applying a value that changes a box also stores it through that box's listener. Any
		// exception is logged and the remaining steps are skipped.
		try {
			//Layout Initialize
			setContentView(R.layout.user_setup);
			
			//Initialize Member Variables
			onDismissed();
			
			//Initialize Components
			onSkipped();
			
			//Register Events
			onZoneLoaded();

			//Reflect Preference
			onSetFailed();
			
			// Needed because the alert listener fires only when the checked state actually
			// changes; if setChecked leaves the alert box as it was, nothing else would enable or
			// disable the dependent options.
			setupAlertState();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed to forceExit rather than the default behaviour.
		forceExit();
	}
		
	/**
	 * Initialize member variables 
	 * by calling preference
	 */
	private void onDismissed() {
		// Each getter receives a second boolean, true for push alert and sound and false for the
		// others, matching what the listeners' log lines pass.
		activity = this;
		autoLogin = AppPreferences.isLoginAuto(activity, false);
		alertEnabled = AppPreferences.isPushAlertEnabled(activity, true);
		popupAlert = AppPreferences.isPopupAlertEnabled(activity, Boolean.valueOf(false));
		popupOnScreenOff = AppPreferences.isPopupAlertOnScreenOffEnabled(activity, Boolean.valueOf(false));
		soundEnabled = AppPreferences.isPushSoundEnabled(activity, Boolean.valueOf(true));
		vibrateEnabled = AppPreferences.isPushVibrateEnabled(activity, Boolean.valueOf(false));
		highQualityMode = AppPreferences.isPopupLiveHqModeEnabled(activity, Boolean.valueOf(false));
	}
	
	/**
	 * Also re-run on every onResume; findViewById returns the same view objects, so the listeners
	 * registered in onCreate stay attached.
	 */
	private void onSkipped() {
		//Auto login check button
		autoLoginCheckBox = (CheckBox)findViewById(R.id.chk_auto_login);
		//Push notification check button
		alertCheckBox = (CheckBox)findViewById(R.id.chk_alert);
		soundCheckBox = (CheckBox)findViewById(R.id.chk_sounds);
		vibrateCheckBox = (CheckBox)findViewById(R.id.chk_vibrate);
		muteCheckBox = (CheckBox)findViewById(R.id.chk_non_sounds);
		popupAlertCheckBox = (CheckBox)findViewById(R.id.chk_popup_alert);
		popupOnScreenOffCheckBox = (CheckBox)findViewById(R.id.chk_popup_on_screenoff);		
		hqModeCheckBox = (CheckBox)findViewById(R.id.hqModeCheckBox);
		hqModeLayout = (LinearLayout)findViewById(R.id.hqModeLinearLayout);
		//Video quality setting
		videoQualityLowCheckBox = (CheckBox)findViewById(R.id.cbVideoQualityLow);
		videoQualityMidCheckBox = (CheckBox)findViewById(R.id.cbVideoQualityMid);
		videoQualityHighCheckBox = (CheckBox)findViewById(R.id.cbVideoQualityHigh);
		videoQualityLowCheckBox.setText(R.string.live_low_resolution);
		videoQualityMidCheckBox.setText(R.string.live_middle_resolution);
		videoQualityHighCheckBox.setText(R.string.live_high_resolution);
		
		fileManagementLayout = (LinearLayout)findViewById(R.id.file_management_layout);
		// 0 is View.VISIBLE, so the file management row is always shown.
		fileManagementLayout.setVisibility(0);
		
		soundCheckBox.setText(R.string.total_setup_sound);
		vibrateCheckBox.setText(R.string.total_setup_vibrate);
		muteCheckBox.setText(R.string.total_setup_mute);
		popupAlertCheckBox.setText(R.string.total_setup_message_popup);
		popupOnScreenOffCheckBox.setText(R.string.total_setup_message_popup_screen_off);
	
		//Video quality setting check
		switch (AppPreferences.getVideoQuality(this)) {
		case LOW:
			videoQualityLowCheckBox.setChecked(true);
			videoQualityMidCheckBox.setChecked(false);
			videoQualityHighCheckBox.setChecked(false);
			break;
		case MID:
			videoQualityLowCheckBox.setChecked(false);
			videoQualityMidCheckBox.setChecked(true);
			videoQualityHighCheckBox.setChecked(false);
			break;
		case HIGH:
			videoQualityLowCheckBox.setChecked(false);
			videoQualityMidCheckBox.setChecked(false);
			videoQualityHighCheckBox.setChecked(true);
			break;
		}
	}
		
	/**
	 * Auto login, sound, vibrate and mute are only ever checked here, never unchecked, while the
	 * HQ, popup and alert boxes are set to the exact stored value. For example, soundEnabled true
	 * checks the sound box, whose listener stores true and unchecks mute.
	 */
	private void onSetFailed() {
		if (autoLogin) {
			autoLoginCheckBox.setChecked(true);
		}
		if (soundEnabled) {
			soundCheckBox.setChecked(true);
		}		
		if (vibrateEnabled) {
			vibrateCheckBox.setChecked(true);
		}
		
		// Checking mute fires its listener, which clears sound and vibrate; both are already off
		// here, so nothing further changes.
		if (!soundEnabled && !vibrateEnabled) {
			muteCheckBox.setChecked(true);
		}
		
		hqModeCheckBox.setChecked(highQualityMode);
		popupAlertCheckBox.setChecked(popupAlert);
		popupOnScreenOffCheckBox.setChecked(popupOnScreenOff);
		
		if (alertEnabled) {
			alertCheckBox.setChecked(true);
		}
		else {
			alertCheckBox.setChecked(false);
		}
	}
	
	private void onZoneLoaded() {
		// Turning auto login on also stores the user status as true; turning it off changes only
		// the auto login value.
		autoLoginCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AppPreferences.setLoginAuto(activity, isChecked);				
				if (isChecked) {
					AppPreferences.setLoginUserStatus(activity, true);
				}
			}

		});
		
		alertCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Popup-on-screen-off is enabled only when alert is on and popup is checked.
				// setupAlertState repeats this exact logic, so both places must change together.
				AppPreferences.setPushAlertEnabled(activity, isChecked);	// push notification value set		
				if (isChecked) {
					AppLog.info2(TAG, "mChk_alert true");
					soundCheckBox.setEnabled(true);
					vibrateCheckBox.setEnabled(true);
					muteCheckBox.setEnabled(true);
					popupAlertCheckBox.setEnabled(true);
				
					if (popupAlertCheckBox.isChecked())
						popupOnScreenOffCheckBox.setEnabled(true);
					else
						popupOnScreenOffCheckBox.setEnabled(false);
				} else {
					AppLog.info2(TAG, "mChk_alert false");
					soundCheckBox.setEnabled(false);
					vibrateCheckBox.setEnabled(false);
					muteCheckBox.setEnabled(false);
					popupAlertCheckBox.setEnabled(false);
					popupOnScreenOffCheckBox.setEnabled(false);
				}
			}

		});
		
		soundCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {                
                   // Checking sound always clears mute, but unchecking it sets mute only when
                   // vibrate is also off. Example: sound on, vibrate off, the user unchecks sound;
                   // true is stored as false, mute gets checked, and mute's listener calls
                   // setChecked(false) on sound and vibrate, which are already off.
                   if (isChecked) {
                           AppPreferences.setPushSoundEnabled(activity, Boolean.valueOf(true));
                           muteCheckBox.setChecked(false);
                   } 
                   else {
                           AppPreferences.setPushSoundEnabled(activity, Boolean.valueOf(false));
                           if (!vibrateCheckBox.isChecked()) {
                                   muteCheckBox.setChecked(true);
                           }	
                   }				
                   
                   // Reads back the stored values after the write, using the same second arguments
                   // as onDismissed.
                   AppLog.info2(TAG, "[push] sound = "+ AppPreferences.isPushSoundEnabled(activity, Boolean.valueOf(true)));
           		AppLog.info2(TAG,"[push] vibrate = "+ AppPreferences.isPushVibrateEnabled(activity, Boolean.valueOf(false)));
			}

		});
		
		vibrateCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirror of the sound listener: checking vibrate clears mute, and unchecking it
				// checks mute only if sound is also off.
				if (isChecked) {
					AppPreferences.setPushVibrateEnabled(activity, Boolean.valueOf(true));
					muteCheckBox.setChecked(false);
				} 
				else {
					AppPreferences.setPushVibrateEnabled(activity, Boolean.valueOf(false));
					if (!soundCheckBox.isChecked()) {
						muteCheckBox.setChecked(true);
					}

				}
				
				AppLog.info2(TAG, "[push] sound = "+ AppPreferences.isPushSoundEnabled(activity, Boolean.valueOf(true)));
				AppLog.info2(TAG,"[push] vibrate = "+ AppPreferences.isPushVibrateEnabled(activity, Boolean.valueOf(false)));
				
			}
		});
		
		muteCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores nothing itself and acts through the sound and vibrate listeners, which
				// store their values. Checking mute turns both off; unchecking it while vibrate is
				// off turns sound on, so these three boxes don't end up all unchecked through this
				// path.
				if (isChecked) {
					soundCheckBox.setChecked(false);
					vibrateCheckBox.setChecked(false);
				} else if (!vibrateCheckBox.isChecked()) {
					soundCheckBox.setChecked(true);
				}
				
				AppLog.info2(TAG, "[push] sound = "+ AppPreferences.isPushSoundEnabled(activity, Boolean.valueOf(true)));
				AppLog.info2(TAG,"[push] vibrate = "+ AppPreferences.isPushVibrateEnabled(activity, Boolean.valueOf(false)));
			}

		});
		
		popupAlertCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the popup value and gates whether popup-on-screen-off can be changed,
				// without checking the alert box state.
				AppPreferences.setPopupAlertEnabled(activity, Boolean.valueOf(isChecked));					
				if(isChecked)
					popupOnScreenOffCheckBox.setEnabled(true);
				else
					popupOnScreenOffCheckBox.setEnabled(false);
			}

		});
		
		popupOnScreenOffCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setPopupAlertOnScreenOffEnabled(activity, Boolean.valueOf(isChecked));
			}

		});
		
		//file management set event
		fileManagementLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// fromType 1 is passed to the recorded file list; its meaning is defined by that
				// screen.
				bundle.putInt("fromType", 1);
				navigateTo(RecordedFileListActivity.class, bundle);
			}
		});
		
		hqModeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the HQ mode value only; no other box depends on it.
				AppPreferences.setPopupLiveHqModeEnabled(activity, Boolean.valueOf(isChecked));
			} 
		});
		
		// A click toggles a checkbox before onClick runs, so each handler sets all three boxes
		// explicitly and they behave like a radio group. Example: MID is checked and the user taps
		// MID; the tap unchecks it, then the handler stores MID and checks it again.
		videoQualityLowCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppPreferences.setVideoQuality(LoginSetup.this, ProfileInfo.VideoQuality.LOW);
				videoQualityLowCheckBox.setChecked(true);
				videoQualityMidCheckBox.setChecked(false);
				videoQualityHighCheckBox.setChecked(false);
			}
		});
		
		videoQualityMidCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppPreferences.setVideoQuality(LoginSetup.this, ProfileInfo.VideoQuality.MID);
				videoQualityLowCheckBox.setChecked(false);
				videoQualityMidCheckBox.setChecked(true);
				videoQualityHighCheckBox.setChecked(false);
			}
		});
		
		videoQualityHighCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppPreferences.setVideoQuality(LoginSetup.this, ProfileInfo.VideoQuality.HIGH);
				videoQualityLowCheckBox.setChecked(false);
				videoQualityMidCheckBox.setChecked(false);
				videoQualityHighCheckBox.setChecked(true);
			}
		});
	}
	
	
	/**
	 * Called only from onCreate; onResume doesn't repeat it, and later alert changes go through
	 * the alert listener.
	 */
	private void setupAlertState() {
		if (alertEnabled) {
			alertCheckBox.setChecked(true);
		} else {
			alertCheckBox.setChecked(false);
		}
		
		if (alertEnabled) {
			AppLog.info2(TAG, "mChk_alert true");
			soundCheckBox.setEnabled(true);
			vibrateCheckBox.setEnabled(true);
			muteCheckBox.setEnabled(true);
			popupAlertCheckBox.setEnabled(true);
		
			if (popupAlertCheckBox.isChecked())
				popupOnScreenOffCheckBox.setEnabled(true);
			else
				popupOnScreenOffCheckBox.setEnabled(false);
		} else {
			AppLog.info2(TAG, "mChk_alert false");
			soundCheckBox.setEnabled(false);
			vibrateCheckBox.setEnabled(false);
			muteCheckBox.setEnabled(false);
			popupAlertCheckBox.setEnabled(false);
			popupOnScreenOffCheckBox.setEnabled(false);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		setTabChangedListener("setup");
		// Re-reads and reapplies the preferences each time the screen returns. Unlike onCreate, it
		// neither re-registers the listeners nor calls setupAlertState.
		try {
			//Member variables
			onDismissed();

			//Initialize Components
			onSkipped();
			
			//Reflect Preference
			onSetFailed();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
}
