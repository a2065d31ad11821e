/*
 * Runs the camera setup wizard as a pager of step fragments. onCreate reads the intent extras
 * (camera JID, private key, model, firmware, wizard type) to choose between a two-step flow (time,
 * event) and a three-step flow that adds a YouTube or Google Drive step. It then binds the title
 * views, builds the fragments and hands them to a non-swipeable pager. Each step finishes through
 * closeView, which advances the pager or, on the last page, shows a completion dialog that starts
 * the live-connection check. onDismissed must run before onLoaded and onSkipped because they size
 * their arrays from stepCount and use threeStepFlow.
 */
package com.priveria.shc.main.wizard;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.CustomViewPager;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

/**
 * 무선공유기와 SHC-M7100를 P2P로 연결성공 시 3개의 프레그먼트 중에 하나의 프레그먼트를 호출하는 액티비 
 */
public class WifiDirectCameraSetupFragmentActivity extends BaseActivity implements WizardHost {

	private final String TAG = WifiDirectCameraSetupFragmentActivity.class.getSimpleName();

	private LinearLayout moveArea;
	private CustomViewPager pager;
	/**
	 * Starts at the three-step count; onDismissed resets it to 2 or 3 only when the intent carries
	 * extras.
	 */
	private int stepCount = ThreeStepType.values().length;
	private StepPagerAdapter adapter = null;
	private WizardStep[] fragments = null;
	private TextView[] titleViews = null;

	private String jid = null;
	private String privateKey = null;
	private String modelName = null;
	
	private int wizardType;
	private String firmwareVersion3 = "";

	/**
	 * Index of the shown page, updated by selectStep on page changes and by closeView before
	 * advancing.
	 */
	private int currentStep = 0;
	private boolean threeStepFlow = false;
	/**
	 * Makes the delayed first-step activation in onStart run once even when onStart repeats; reset
	 * in onDismissed during onCreate.
	 */
	private boolean fragmentsStarted = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_wifi_direct_camera_setup);
		onDismissed();
		onLoaded();
		applyStepStyle(currentStep);
		onSkipped();
	}
	
	/**
	 * Activity의 lifecycle 중의 하나, View가 생성된 다음 호출되는 메서드 
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AppLog.debug2(TAG, "onStart()");
		try {
			// Sleeps 500 ms on a background thread, then posts to the UI thread, so the first
			// step's onShowView2 runs half a second after onStart.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (fragmentsStarted)
										return;
									// 첫번째 Fragment 호출  
									BaseStepFragment fragment = (BaseStepFragment) adapter.getItem(currentStep);
									// adapter.getItem returns the same instance stored in
									// fragments, so this activates the step object the pager
									// shows.
									fragment.onShowView2();
									fragmentsStarted = true;	
								} catch (Exception e) {
									AppLog.logException(TAG,e);
								}
							}
						});

					} catch (InterruptedException e) {
						AppLog.logException(TAG,e);
					}
				}
			}).start();
		} catch (Exception e) {
			AppLog.logException(TAG,e);
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			//현재 스텝여부를 판단하는 메소드 
			AppLog.debug2("fragment","onPageSelected position = "+position);
			// selectStep updates currentStep and activates the new fragment before applyStepStyle
			// repaints the header for that position.
			selectStep(position);
			applyStepStyle(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			AppLog.debug2("fragment","onPageScrolled");
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			AppLog.debug2(TAG,"onPageScrollStateChanged state = "+state);
		}
	};


	@Override
	public boolean isConnected() {
		// The result is taken from the current step's onRosterUpdated; the super call's return
		// value is not used.
		super.isConnected();
		if (stepCount < currentStep)
			return false;
		
		return fragments[currentStep].onRosterUpdated();
	}

	@Override
	public boolean isAuthenticated() {
		// Returns true when the base class already reports authentication; otherwise it notifies
		// the current step through onLoginSuccess and returns false.
		if (super.isAuthenticated())
			return true;
		
		if (stepCount < currentStep)
			return true;
		
		fragments[currentStep].onLoginSuccess();
		return false;
	}

	private void onLoaded() {
		moveArea = (LinearLayout) findViewById(R.id.lnMoveArea);

		pager = (CustomViewPager) findViewById(R.id.pager);

		// Sized from stepCount; in the two-step case only indices 0 and 1 are filled and the
		// YouTube title block is hidden.
		titleViews = new TextView[stepCount];
		// 위치설정
		if ( !threeStepFlow ) {
			titleViews[TwoStepType.TIME.ordinal()] = (TextView) findViewById(R.id.tvTimeTitle);
			titleViews[TwoStepType.EVENT.ordinal()] = (TextView) findViewById(R.id.tvEventTitle);
			ViewGroup youtubeTitle = (ViewGroup) findViewById(R.id.youtubeTitleRelativeLayout);
			youtubeTitle.setVisibility(View.GONE);
		}
		else {
			titleViews[ThreeStepType.TIME.ordinal()] = (TextView) findViewById(R.id.tvTimeTitle);
			titleViews[ThreeStepType.EVENT.ordinal()] = (TextView) findViewById(R.id.tvEventTitle);
			titleViews[ThreeStepType.YOUTUBE.ordinal()] = (TextView) findViewById(R.id.tvYoutubeTitle);
		}


		// Paints the header with the image for the starting step, index 0 during onCreate.
		moveArea.setBackgroundResource(createProgressDialog(currentStep));

		// <fragment> swipe를 disable함 
		pager.setPagingEnabled(false);
		// With swiping disabled, pages change only through closeView's setCurrentItem; this
		// listener then syncs currentStep and the styling.
		pager.setOnPageChangeListener(pageChangeListener);
	}

	private void onDismissed() {
		fragmentsStarted = false;
		Bundle data = getIntent().getExtras();
		if(data != null) {
			jid = data.getString("JID");
			wizardType = data.getInt("wizardType");
			privateKey = data.getString("privateKey");
			modelName = data.getString("modelName");
			firmwareVersion3 = data.getString("extrasFirmwareVersion");
			threeStepFlow = false;
			// Defaults to two steps. Three steps are used when a legacy model has newer Google
			// Drive firmware, when a legacy model without it passes isModelNotSupported, or when a
			// non-legacy model passes isModelNotSupported.
			stepCount = TwoStepType.values().length;
			if ( AppUtils.isLegacyModel(modelName) ) {
				if ( !AppUtils.isGoogleDriveFirmwareNewer(firmwareVersion3, modelName) ) {
					if ( AppUtils.isModelNotSupported(modelName) ) {
						threeStepFlow = true;
						stepCount = ThreeStepType.values().length;
					}
				}	
				else {
					threeStepFlow = true;
					stepCount = ThreeStepType.values().length;
				}				
			}
			else if ( AppUtils.isModelNotSupported(modelName) ) {
				threeStepFlow = true;
				stepCount = ThreeStepType.values().length;
			}
		}
	}

	/**
	 * Two-step order: the ordinal is the pager index, and drawableRes is the header image for that
	 * step.
	 */
	private enum TwoStepType  {
		TIME(R.drawable.wizard_two_step_setup_time), EVENT(R.drawable.wizard_two_step_setup_event);
		private int drawableRes;
		private TwoStepType(int drawableRes) {this.drawableRes = drawableRes;};
	}
	// step 단계별 기능과 이미지를 설정
	private enum ThreeStepType  {
		/**
		 * Three-step order; the third slot holds either the YouTube or the Google Drive fragment,
		 * and both share the YOUTUBE image.
		 */
		TIME(R.drawable.setup_time_wifi_direct), 
		EVENT(R.drawable.setup_event_wifi_direct), 
		YOUTUBE(R.drawable.setup_youtube_wifi_direct);

		private int drawableRes;

		private ThreeStepType(int drawableRes) {
			this.drawableRes = drawableRes;

		}
	};
	
	/**
	 * 각 단계별 필요한 fragment들을 생성하고 adapter를 이용하여 viewPager에 적용한다. 
	 */
	private void onSkipped() {
		// Each slot is filled by the chosen enum's ordinal, so a fragment's index matches its
		// title view and header image.
		fragments = new WizardStep[stepCount];
		if (!threeStepFlow) {
			fragments[TwoStepType.TIME.ordinal()] = new TimeSetupFragment();
			fragments[TwoStepType.EVENT.ordinal()] = new WifiDirectEventFragment();
		}
		else {
			fragments[ThreeStepType.TIME.ordinal()] = new TimeSetupFragment();
			fragments[ThreeStepType.EVENT.ordinal()] = new WifiDirectEventFragment();

			// Repeats the legacy firmware test from onDismissed: legacy models with newer Google
			// Drive firmware get the Google Drive step, and every other three-step case gets
			// YouTube.
			if (AppUtils.isLegacyModel(modelName)) {
				if (!AppUtils.isGoogleDriveFirmwareNewer(firmwareVersion3, modelName)) {
					fragments[ThreeStepType.YOUTUBE.ordinal()] = new YoutubeWizardFragment();
				}
				else {
					fragments[ThreeStepType.YOUTUBE.ordinal()] = new GoogleDriveFragment();
					// 3스탭에서 구글드라이브 지원할 때 스탭의 타이틀을 변경 (드라이브를 설정하는 곳이라는 명시적인 멘트 필요)
					// 구글드라이브 텍스트는 길 수 있어서 개행 처리가 필요함.
					String googleDriveTitle = getString(R.string.google_drive_wordwrap).replace(" ", "\n");
					// Needs titleViews already filled by onLoaded; each space becomes a line
					// break, so a two-word title renders on two lines.
					titleViews[ThreeStepType.YOUTUBE.ordinal()].setText(googleDriveTitle);
				}				
			}
			else {
				fragments[ThreeStepType.YOUTUBE.ordinal()] = new YoutubeWizardFragment();
			}
		}
		
		// Gives every created step the same intent data and registers this activity as its
		// WizardHost; null slots are skipped.
		for (WizardStep fragment : fragments)
		{
			if (fragment != null)
			{
				fragment.showMessage(jid);
				fragment.onAuthUrlReady(modelName);
				fragment.setPage(wizardType);
				// fragment가 private key를 가질 수 있도록 함
				fragment.setTitleText(privateKey);
				fragment.attachHost(this);
			}
		}

		// getItem serves the pre-built instances from fragments, so pager pages and the fragments
		// array refer to the same objects.
		adapter = new StepPagerAdapter(getSupportFragmentManager()); 
		pager.setAdapter(adapter);

	}

	@Override
	public void onBackPressed() {
		navigateTo(MainTab.class, null);
		return;
	}

	/*
	 * 각 단계별 화면호출과 이미지를 구분화
	 */
	private int createProgressDialog(int step) {

		// Maps a step index to its header image within the active flow; an index outside that flow
		// yields 0.
		if ( !threeStepFlow ) {
			if (step == TwoStepType.TIME.ordinal()) {
				return TwoStepType.TIME.drawableRes;
			} else if (step == TwoStepType.EVENT.ordinal()) {
				return TwoStepType.EVENT.drawableRes;
			}
		}
		else {
			if (step == ThreeStepType.TIME.ordinal()) {
				return ThreeStepType.TIME.drawableRes;
			} else if (step == ThreeStepType.EVENT.ordinal()) {
				return ThreeStepType.EVENT.drawableRes;
			} else if (step == ThreeStepType.YOUTUBE.ordinal()) {		// googledrive도 여기에 속함
				return ThreeStepType.YOUTUBE.drawableRes;
			}
		}

		return 0;
	}

	/**
	 * Set when the user confirms the completion dialog, so the dialog's onHide does not also
	 * navigate to MainTab while the live check runs.
	 */
	private boolean completed = false;

	@Override
	public void closeView() {
		// current page get
		// 다음에 보여줄 Wizard page, 없으면 완료
		currentStep = pager.getCurrentItem();
		if (currentStep == stepCount - 1) {

			// Reset each time the dialog opens, so closing it without confirming returns to
			// MainTab.
			completed = false;
			String msg = getString(R.string.add_camera_setting_complete_text);
			// V6410 PN models get an extra success line appended below the completion text.
			if( AppUtils.isV6410PnModel(modelName)  ){
				msg = msg + "\n"+getString(R.string.pt_model_success_description);
			}
			final String message = msg;
			showDefaultDialog(message, new ViewEventListener() {
				@Override
				public void onShow() {
				}
				@Override
				public void onHide() {
					if (!completed)
						navigateTo(MainTab.class, null);
				}
				@Override
				public void onDismiss() {
				}
				@Override
				public void onRetry() {
				}
				@Override
				public void onClick() {
					AppLog.debug2(TAG, "mJid = " + jid);
					AppLog.debug2(TAG, "mPrivateKey set = " + (privateKey != null));
					completed = true;
					// The callback is set before startNextActivityCheck so its results reach these
					// handlers: retries and packet replies show the reconnect dialog, and a
					// timeout returns to MainTab.
					liveManager.setCallback(new LiveCertificateCallback() {
						@Override
						public void onRetry() {
							showReconnectDialog();
						}
						@Override
						public void onTimeout() {
							navigateTo(MainTab.class, null);
						}
						@Override @SuppressWarnings("unused")
						public void onNextActivity(int cmdId, int command, String reason, Packet rcvPacket) {
							showReconnectDialog();
						}
						@Override
						public void onCameraUpdate(int cameraUpdate, String jid, String index, byte[] systemData) {
							// Reuses the launching intent's extras, adds the received system data,
							// and opens MediaLive only when cameraUpdate is 0; other values do
							// nothing here.
							Bundle bundle = getIntent().getExtras();
							bundle.putByteArray("systemData", systemData);

							if (cameraUpdate == 0) {
								navigateTo(MediaLive.class, bundle);
							}
						}
					});
					liveManager.startNextActivityCheck(0, jid, privateKey, false, false, false);
				}
			});
		} else {
			// The pre-increment stores the new index before the pager moves; the page-change
			// listener then sets it again through selectStep.
			pager.setCurrentItem(++currentStep);
		}

		return;

	}

	/**
	 * The title at position is drawn white and the others in the normal color; null slots are
	 * skipped.
	 */
	private void applyStepStyle(int position) {
		moveArea.setBackgroundResource(createProgressDialog(position));
		int normalColor = getResources().getColor(
				R.color.add_camera_setup_normal_color);

		if (titleViews != null) {
			for (TextView view : titleViews) {
				if (view != null) {
					view.setTextColor(view == titleViews[position] ? Color.WHITE : normalColor);
				}
			}
		}
	}

	private void selectStep(int step)
	{
		if (stepCount < step)
			return;
		
		currentStep = step;
		// Notifies the newly shown step through onShowView2, the same call onStart makes for the
		// first step.
		fragments[currentStep].onShowView2();
	}

	private class StepPagerAdapter extends FragmentPagerAdapter {
		public StepPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			AppLog.debug2(TAG, "CameraSetupFragmentAdapter getItem position = "+position);
			try {
				return (Fragment) fragments[position];
			} catch (Exception e) {
				AppLog.logException(TAG,e);
			}

			return null;
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}

}
