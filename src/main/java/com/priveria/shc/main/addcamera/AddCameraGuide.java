/*
 * First screen of the add-camera wizard. It reads wizardType and registrationModel from the
 * launching intent and uses registrationModel to pick the layout weights, guide texts and looping
 * background animation. The animation runs while the window has focus and stops on pause. Previous
 * finishes the screen, and Next forwards only wizardType to AddCameraIntro.
 */
package com.priveria.shc.main.addcamera;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.util.AppLog;

/**
 * @brief    카메라 추가 Wizard First Activity
 */
public class AddCameraGuide extends BaseActivity {
    private final String TAG = AddCameraGuide.class.getSimpleName();

    /** Navigation Button */
	private Button prevButton = null;
	private Button nextButton = null;
	
	/** AnimationDrawable로 사용할 Image Area */

	private LinearLayout backgroundLayout = null;
	
	/** Changable Background Image Animations */
	private AnimationDrawable guideAnimation = null;
	
	/** Guide Description Text Area*/
	private TextView guideOneText = null;
	private TextView guideTwoAtOneText = null;
	private TextView guideTwoAtTwoText = null;
	private TextView guideThreeAtOneText = null;
	private TextView guideThreeAtTwoText = null;

	/**
	 * Falls back to 10002 when the extra is missing or the intent has no extras.
	 */
	private int wizardType = 0;
	
	/**
	 * Stays false when the extra is absent, which selects the non-registration layout and texts.
	 */
	private boolean registrationModel = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up in bindViews.
		setContentView(R.layout.addcamera_guide_one);

		/* 1. Inetent Data Pull */
		readIntentData();
		
		/* 2. Bind Views */
		bindViews();
		
		/* 3. Get Animation */
		setupAnimation();
		
		/* 4. Setup Listeners */
		setupListeners();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		readIntentData();
	}
	
	/**
	 * Must run before bindViews, which reads registrationModel. When it runs from onNewIntent the
	 * fields are updated but the views are not rebuilt, so only the wizardType that Next sends
	 * reflects the new intent.
	 */
	private void readIntentData() {
		Bundle mBundle = this.getIntent().getExtras();
		
		AppLog.debug2(TAG, TAG + "    bundle = " + mBundle);
		
		if (mBundle != null) {
			wizardType = mBundle.getInt("wizardType", 10002);
			registrationModel = mBundle.getBoolean("bundle_key_registration_model");
		} else {
			AppLog.debug2(TAG, TAG + "    bundle null        ");
			wizardType = 10002;
		}
		
		AppLog.debug2(TAG, TAG + "    mWizardType = " + wizardType);
	}

	private void bindViews() {
		prevButton = (Button)findViewById(R.id.btn_prev);
		nextButton = (Button)findViewById(R.id.btn_next);
		
		backgroundLayout = (LinearLayout)findViewById(R.id.lnBackgoundImage);
		
		guideOneText = (TextView)findViewById(R.id.tvGuideOne);
		guideTwoAtOneText = (TextView)findViewById(R.id.tvGuideTwoAtOne);
		guideTwoAtTwoText = (TextView)findViewById(R.id.tvGuideTwoAtTwo);
		guideThreeAtOneText = (TextView)findViewById(R.id.tvGuideThreeAtOne);
		guideThreeAtTwoText = (TextView)findViewById(R.id.tvGuideThreeAtTwo);

		View guideOneLeftWeight = findViewById(R.id.guideOneLeftWeight);
		View guideOneWeight = findViewById(R.id.guideOneWeight);
		View guideTwoRightWeight = findViewById(R.id.guideTwoRightWeight);
		View guideTwoWeight = findViewById(R.id.guideTwoWeight);
		ViewGroup.LayoutParams guideOneLeftWeightParams = guideOneLeftWeight.getLayoutParams();
		ViewGroup.LayoutParams guideOneWeightParams = guideOneWeight.getLayoutParams();
		ViewGroup.LayoutParams guideTwoRightWeightParams = guideTwoRightWeight.getLayoutParams();
		ViewGroup.LayoutParams guideTwoWeightParams = guideTwoWeight.getLayoutParams();
		// The weights are set only when all four views sit in a LinearLayout; otherwise the XML
		// values stay.
		if (guideOneLeftWeightParams instanceof LinearLayout.LayoutParams &&
				guideOneWeightParams instanceof LinearLayout.LayoutParams &&
				guideTwoRightWeightParams instanceof LinearLayout.LayoutParams &&
				guideTwoWeightParams instanceof LinearLayout.LayoutParams) {
			// The guide-one pair sums to 100 in both branches (4+96, 43+57), and the guide-two
			// pair sums to 96 (0+96, 26+70). The registration branch pushes guide one almost to
			// the left edge and removes guide two's right spacer.
			if (registrationModel) {
				((LinearLayout.LayoutParams) guideOneLeftWeightParams).weight = 4;
				((LinearLayout.LayoutParams) guideOneWeightParams).weight = 96;
				((LinearLayout.LayoutParams) guideTwoRightWeightParams).weight = 0;
				((LinearLayout.LayoutParams) guideTwoWeightParams).weight = 96;
			} else {
				((LinearLayout.LayoutParams) guideOneLeftWeightParams).weight = 43;
				((LinearLayout.LayoutParams) guideOneWeightParams).weight = 57;
				((LinearLayout.LayoutParams) guideTwoRightWeightParams).weight = 26;
				((LinearLayout.LayoutParams) guideTwoWeightParams).weight = 70;
			}
		}

		// INVISIBLE keeps guideTwoAtOneText's space in the layout, while GONE collapses
		// guideThreeAtTwoText entirely.
		if (registrationModel) {
			backgroundLayout.setBackgroundResource(R.drawable.anim_lan_poe_guide);
			guideOneText.setText(R.string.add_camera_wired_guide1_6430);
			guideTwoAtOneText.setVisibility(View.INVISIBLE);
			guideTwoAtTwoText.setText(R.string.add_camera_wired_guide2_6430);
			guideThreeAtOneText.setText(R.string.camera_setup_intro_tell_next_led_red_to_green);
			guideThreeAtTwoText.setVisibility(View.GONE);
		} else {
			backgroundLayout.setBackgroundResource(R.drawable.anim_lan_guide);
			guideOneText.setText(R.string.camera_setup_intro_tell_connect_adapter);
			guideTwoAtOneText.setText(R.string.camera_setup_intro_tell_connect_lan);
			guideTwoAtTwoText.setText("(" + getString(R.string.wifi_selection_info) + ")");
			guideTwoAtTwoText.setVisibility(View.VISIBLE);
			guideThreeAtOneText.setText(R.string.camera_setup_intro_tell_next_led_red_to_green);
			guideThreeAtTwoText.setText(R.string.camera_setup_intro_tell_next_led_red_to_white);
			guideThreeAtTwoText.setVisibility(View.VISIBLE);
		}
	}

	private void setupAnimation() {
		// The cast requires the background to be an animation drawable; both resources set in
		// bindViews are used this way.
		guideAnimation = (AnimationDrawable) backgroundLayout.getBackground();
	}
	
	private void setupListeners() {
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 1. Clear Intent */
				setIntent(null);

				/* 2. Make Params */
				Bundle wizardBundle = new Bundle();
				// registrationModel is not forwarded to the next screen.
				wizardBundle.putInt("wizardType", wizardType);
				
				/* 3. Navigation */
				navigateTo(AddCameraIntro.class, wizardBundle);
				AppLog.debug2(TAG, TAG + "   mWizardType = " + wizardType);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The animation starts here rather than in onCreate so the drawable is attached to the
		// window first. The call repeats on every focus change, including loss of focus.
		if (guideAnimation != null) guideAnimation.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// guideAnimation is assigned in onCreate before the activity can pause; the animation
		// stops so it doesn't run while the screen is hidden.
		guideAnimation.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The reference is released, and onWindowFocusChanged checks for null before starting it.
		if (guideAnimation != null)
			guideAnimation = null;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
