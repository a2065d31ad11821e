/*
 * Collects one schedule entry as a dialog-styled activity: seven day toggles, a start and end hour
 * from 0 to 23, and a radio choice between privacy and record mode. onLoaded binds the views and
 * listeners, and the OK button stays disabled until a radio option is checked and at least one day
 * is selected. OK rejects a start hour after the end hour, records the mode and calls onDismissed,
 * which sets saveRequested so the shared onBackPressed returns RESULT_OK with the choices added to
 * the launching intent's extras; cancel and back return RESULT_CANCELED. Other user popups from
 * EventPopupManager are disabled while this is started, and pausing re-enables them and finishes
 * the activity.
 */
package com.priveria.shc.main.setup;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.ToastHelper;

import java.util.Arrays;

public class PrivacyAddPopup extends BaseActivity {
	
	private static final String TAG = PrivacyAddPopup.class.getSimpleName();
	
	private NumberPicker startPicker, endPicker;
	private Button cancelButton, okButton;
	
	private TextView sunView, monView, tueView, wedView, thuView, friView, satView;

	private RadioGroup selectGroup;
	/**
	 * Per-day selection indexed Sunday=0 through Saturday=6, kept in step with each day view's
	 * selected state by the click listener and copied into the result on save.
	 */
	Boolean[] daySelected = { false, false, false, false, false, false, false };
	
	/**
	 * All-false reference; deepEquals against it is how the listeners tell that no day is
	 * selected.
	 */
	final Boolean[] dayDefaults = { false, false, false, false, false, false, false };
	
	/**
	 * Set on OK from the checked radio button, true for rbPopupPrivacy and false for
	 * rbPopupRecord; it keeps its current value if neither id matches.
	 */
	boolean privacyMode = false;
	
	/**
	 * Set only by onDismissed; decides whether onBackPressed returns the collected values or a
	 * cancel.
	 */
	boolean saveRequested = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Transparent window background so only the layout's own drawing shows, giving the
			// popup look.
			getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			setFinishOnTouchOutside(false);

			setContentView(R.layout.popup_privacy_add);
			onLoaded();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so onBackPressed later writes its result extras into the
		// newest intent's bundle.
		setIntent(intent);
		try {
			onLoaded();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventPopupManager.getInstance().setUserPopupEnabled(true);
		// Finishing on pause means the popup never survives leaving the screen; the caller gets
		// whatever result was set before, or the default cancel.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onPause: other user popups stay suppressed for as long as this one is
		// started.
		EventPopupManager.getInstance().setUserPopupEnabled(false);
	}

	private void onLoaded() {

		sunView = (TextView) findViewById(R.id.sunButton);
		monView = (TextView) findViewById(R.id.monButton);
		tueView = (TextView) findViewById(R.id.tueButton);
		wedView = (TextView) findViewById(R.id.wedButton);
		thuView = (TextView) findViewById(R.id.thuButton);
		friView = (TextView) findViewById(R.id.friButton);
		satView = (TextView) findViewById(R.id.satButton);
		startPicker = (NumberPicker) findViewById(R.id.startNumberPicker);
		endPicker = (NumberPicker) findViewById(R.id.endNumberPicker);
		cancelButton = (Button) findViewById(R.id.popupCancelButton);
		okButton = (Button) findViewById(R.id.popupOKButton);
		selectGroup = (RadioGroup) findViewById(R.id.selectGroup);
		selectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// OK needs both a checked mode and at least one day; for example a checked radio
				// with all seven days false keeps it disabled.
				okButton.setEnabled(checkedId != -1 && !Arrays.deepEquals(daySelected, dayDefaults));
			}
		});
		View.OnClickListener dayClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				boolean mas = false;
				// Each case flips the tapped view's selected state and mirrors it into the
				// matching daySelected slot, so the array always reflects what the views show.
				switch (v.getId()) {
				case R.id.monButton:
					monView.setSelected(!monView.isSelected());
					daySelected[1] = monView.isSelected();
					break;
				case R.id.tueButton:
					tueView.setSelected(!tueView.isSelected());
					daySelected[2] = tueView.isSelected();
					break;
				case R.id.wedButton:
					wedView.setSelected(!wedView.isSelected());
					daySelected[3] = wedView.isSelected();
					break;
				case R.id.sunButton:
					sunView.setSelected(!sunView.isSelected());
					daySelected[0] = sunView.isSelected();
					break;
				case R.id.thuButton:
					thuView.setSelected(!thuView.isSelected());
					daySelected[4] = thuView.isSelected();
					break;
				case R.id.friButton:
					friView.setSelected(!friView.isSelected());
					daySelected[5] = friView.isSelected();
					break;
				case R.id.satButton:
					satView.setSelected(!satView.isSelected());
					daySelected[6] = satView.isSelected();
					break;
					
				}
				// mas is always false here, so the ternary reduces to the radio listener's rule:
				// enabled only with a checked mode and at least one selected day.
				okButton.setEnabled(selectGroup.getCheckedRadioButtonId() != -1 && !Arrays.deepEquals(daySelected, dayDefaults)? true:mas);

				
			}
		};
		sunView.setOnClickListener(dayClickListener);
		monView.setOnClickListener(dayClickListener);
		tueView.setOnClickListener(dayClickListener);
		wedView.setOnClickListener(dayClickListener);
		thuView.setOnClickListener(dayClickListener);
		friView.setOnClickListener(dayClickListener);
		satView.setOnClickListener(dayClickListener);
		startPicker.setMinValue(0);
		startPicker.setMaxValue(23);
		endPicker.setMinValue(0);
		endPicker.setMaxValue(23);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Starts disabled because no day is selected yet.
		okButton.setEnabled(false);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing focus commits any value still being typed into a picker before getValue
				// is read.
				startPicker.clearFocus();
				endPicker.clearFocus();
				
				// Equal hours pass (for example 5 to 5), but a range crossing midnight such as 22
				// to 2 is rejected with a toast and the popup stays open.
				if (startPicker.getValue() > endPicker.getValue()) {
					ToastHelper.makeText(getApplicationContext(), getString(R.string.schedule_setting_invalid_time), Toast.LENGTH_SHORT).show();
					return;
				}
				switch (selectGroup.getCheckedRadioButtonId()) {
				case R.id.rbPopupPrivacy:
					privacyMode = true;
					break;
				case R.id.rbPopupRecord:
					privacyMode = false;
					break;
				}	
				onDismissed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		
		if (saveRequested) {
			// Converts the Boolean array to the primitive boolean[] that putBooleanArray takes.
			boolean[] isValueSelected = new boolean[daySelected.length];
			for (int i = 0; i < isValueSelected.length; i++) {
				isValueSelected[i] = daySelected[i];
			}
			
			Intent intent = getIntent();
			// Reuses the launching intent's extras, which PrivacySetup fills with its own extras
			// before starting this popup, and adds the four keys that PrivacySetup's
			// onActivityResult reads back.
			Bundle bundle = intent.getExtras();
			bundle.putBoolean("BUNDLE_IS_PRIVACY_MODE", this.privacyMode);
			bundle.putBooleanArray("BUNDLE_DAY_SELECT_STATE", isValueSelected);
			bundle.putInt("BUNDLE_START_TIME", startPicker.getValue());
			bundle.putInt("BUNDLE_END_TIME", endPicker.getValue());
			
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
		} else {
			this.setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	private void onDismissed() {
		// Marks the save so the following onBackPressed returns RESULT_OK instead of a cancel.
		this.saveRequested = true;
		onBackPressed();
	}

}
