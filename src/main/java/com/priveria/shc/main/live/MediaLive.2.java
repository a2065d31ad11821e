package com.priveria.shc.main.live;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.a.i;
import android.support.v4.a.u;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaLive extends BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener {
	public enum PtAction {
		ACTION_PT_UP,
		ACTION_PT_LEFT,
		ACTION_PT_RIGHT,
		ACTION_PT_DOWN
	}

	/**
	 * Each flip mode is bound to the view id of its icon.
	 */
	private static enum FlipMode {
		FLIP_NORMAL(R.id.iv_flip1),
		FLIP_WIDTH(R.id.iv_flip2),
		FLIP_HEIGHT(R.id.iv_flip3),
		FLIP_WIDTH_HEIGHT(R.id.iv_flip4);
		
		private int resId;
		
		private FlipMode(int value) {
			resId = value;
		}
	}

	static final String TAG;
	private MotionZoneFragment mediaPresenter;

	private int wizardType;
	private LinearLayout connectingLayout;
	private ProgressBar progressBar;

	
	// ui
	private LinearLayout mOptionBottomLayout = null;
	private LinearLayout brightnessLayout = null;
	private TextView relayModeText = null;
	private TextView countdownView = null;
	private LinearLayout controlBar = null;
	private ImageView micButton = null;

	private PopupWindow presetPopup = null;
	private PopupWindow voicePopup = null;

	private ImageView flipIcon = null;
	private ImageView presetIcon2 = null;
	private ImageView trackingButton = null;
	private ViewGroup bottomContainer = null;
	private TextView firstPresetText = null;
	private TextView modeText = null;
	private TextView statusText = null;
	private ImageView ptStatusIcon = null;
	private ImageView cameraOffIcon = null;
	private Dialog addPresetDialog = null;
	private View contentView = null;
	
	private int pendingAction = 0;
	private int ptLeftId = 0;

	private int mode = 0;
	private int level = 0;
	private float touchDownX;
	private float touchDownY;
	
	private boolean isRecording = false;
	
	private SHCGLSurfaceView surfaceView = null;

	private float touchDownX2;

	private float touchDownY2;

	private float deltaX;

	private float deltaY;
	private ViewGroup controlsLayout = null;
	private TextView titleText = null;
	private com.priveria.shc.main.live.guide.GuidePagerAdapter buttonAdapter = null;
	private ViewGroup leftContainer = null;
	private ViewGroup bottomBar = null;
	private boolean guideShown = false;
	private PowerManager.WakeLock wakeLock = null;
	
	DataHolder cameraSession = null;
	private DeviceIdentityData cameraConfig = null;
	CameraOffScheduleData.CameraOffStatus cameraInfo = null;
	String cameraId = null;

	private String privateKey = null;
	String deviceId = null;
	private String cameraName = null;
	private boolean isDestroyed = false;
	private boolean featureFlag2 = false;
	private android.support.v4.h.d gestureDetector;
	private boolean captureInProgress = false;
	private boolean changeLanguage = false;
	private boolean motionZoneActive = false;
	private boolean isMotionZoneMode = false;
	private HashMap<ButtonId, ImageView> buttonViews = null;
	private HashMap<ButtonId, Boolean> featureStates = null;
	private LiveConnectionController mediaController;
	private ArrayList<ButtonId> disabledOptions = null;

	private boolean fromPopup = false;

	private Button privacyButton = null;

	@Override
	protected void onPause() {
		super.onPause();
	    surfaceView.onPause();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		View focus = null;
		if(contentView != null){
			focus = contentView.findFocus();
		}

		if(focus == null){
			
			AppLog.debug2(TAG, "[PT-onDismiss] focus not found");
			
			// A new View stands in when nothing has focus, so getWindowToken is never called on
			// null.
			focus = new View(this);
		}
		
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);

		// The add-preset dialog is closed on pause, so it is not left open over a paused live
		// view.
		if(addPresetDialog != null && addPresetDialog.isShowing()){
			addPresetDialog.dismiss();
		}
		
		// Errors are logged and swallowed, so pausing never throws.
		try {
			resumeMedia();
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}

	@Override
	protected void onStop() {
		AppLog.debug2(TAG, "onStop()");
		
		try {
			// The lock is released only if held, because releasing an unheld wake lock throws.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
				AppLog.debug2(TAG, "mWakeLock.release()");
			}
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
		
		try {
			releaseMedia();
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
		// super.onStop runs last, after the wake lock and media are released.
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AppLog.debug2(TAG, "onDestroy()");
		// Set before teardown starts.
		isDestroyed = true;
		try {
			dismissDefaultDialog();
			releasePresenter();
			stopPhoneStateListener();
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
		
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		AppLog.debug2(TAG, "finish() "+ " mWizardType = " + wizardType + "   , isFromPopup = " + fromPopup);
		
		// The motion-zone fragment is removed on every exit path, before any navigation.
		removeMotionZoneFragment();
		
		// These wizard types go to MainTab without calling super.finish. 10007 only finishes. All
		// others finish, first opening CameraHome with JID and privateKey when coming from a popup
		// or while the lock manager is locked.
		switch (wizardType) {
		case 10002:
		case 10003:
		case 10005:
			navigateTo(MainTab.class, null);
			break;
		case 10007:
			super.finish();
			break;
		default:
			Bundle extra = null;
			
			if(fromPopup){
				extra = new Bundle();
				extra.putString("JID", deviceId);
				extra.putString("privateKey", privateKey);
				navigateTo(CameraHome.class, extra);
			} else if(lockManager != null && lockManager.isLocked()){
				extra = new Bundle();
				extra.putString("JID", deviceId);
				extra.putString("privateKey", privateKey);
				navigateTo(CameraHome.class, extra);
			}

			super.finish();
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		applyOrientation(newConfig);
		
		if(addPresetDialog != null && addPresetDialog.isShowing()){
			if(contentView != null){
				ScrollView ptScroll = (ScrollView) contentView.findViewById(R.id.ptScroll);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ptScroll.getLayoutParams();

				// With the preset dialog open, its scroll area is resized: half the scaled screen
				// height in landscape, 250 converted by toPixels in portrait.
				if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
					params.height = AppUtils.getScreenHeightScaled(this, 0.5f);
				} else {
					params.height = AppUtils.toPixels(this, 250);
				}

				ptScroll.setLayoutParams(params);
			}
		}
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the record panel is visible, every live-view touch handling is bypassed.
		if (isRecordPanelVisible()) {
			return super.onTouchEvent(event);
		}
		
		// In motion-zone mode on a live connection, touches go only to the zone fragment. The
		// gesture detector and the surface view do not see them.
		if (isMotionZoneMode && mediaController.isConnected()) {
			mediaPresenter.forwardTouchEvent(event);
		}
		else if(isControlBarVisible()) {
			gestureDetector.a(event);
		}
		else {
			gestureDetector.a(event);
			surfaceView.handleTouch(event);
			CameraOffScheduleData schedule = cameraSession.getCameraOffSchedule();
			// Pan/tilt swipes are allowed when the camera-off status is unknown or unsupported,
			// or when the schedule override is off.
			boolean isSwipeAllowed = cameraInfo == null
					|| cameraInfo == CameraOffScheduleData.CameraOffStatus.NOT_SUPPORTED_FIRMWARE_VERSION
					|| (schedule != null && !schedule.isOverrideOn());

			// Pan/tilt by swipe needs a connection that is not an XMPP relay, plus a camera-off
			// state that allows it.
			if (mediaController.isConnected()
					&& !mediaController.isXmppRelay()
					&& isSwipeAllowed) {

				handleSwipe(event);
			}
		}
		return super.onTouchEvent(event);
	}

	private void handleSwipe(MotionEvent ev){
		final int action = ev.getAction();
		// Masking drops the pointer index, so ACTION_POINTER_DOWN matches whichever extra finger
		// goes down.
		final int actionMasked = action & MotionEvent.ACTION_MASK;
		// Swipes are ignored while the control bar is showing or the picture is zoomed.
		if(!isControlBarVisible() && !surfaceView.isScaled()){
			switch(actionMasked){
			case MotionEvent.ACTION_DOWN:				
				// Here isRecording marks that a second finger touched during this gesture. It is
				// cleared on each first-finger down and set on any pointer down, so a pinch never
				// turns into a pan/tilt move on release.
				isRecording = false;
		        touchDownX = ev.getX();
		        touchDownY = ev.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
		    	isRecording = true;
			break;
			case MotionEvent.ACTION_UP:
				if (!isRecording) {
					// Zoom is checked again on release, so a zoom that began during the gesture
					// cancels the move.
					if(!surfaceView.isScaled()){
			    		touchDownX2 = ev.getX();
			            touchDownY2 = ev.getY();
				        deltaX = touchDownX2 - touchDownX;
				        deltaY = touchDownY2 - touchDownY;
				        
						// Horizontal wins only when strictly larger, so a tie is treated as
						// vertical. Example: deltaX = 40, deltaY = -90 gives |40| < |90|, so the
						// move is vertical, and the negative deltaY sends ACTION_PT_UP.
						boolean horizontal = Math.abs(deltaX) > Math.abs(deltaY);
						PtAction direction;
						if (horizontal) {
							direction = deltaX > 0 ? PtAction.ACTION_PT_RIGHT
									: PtAction.ACTION_PT_LEFT;
	                    } else {
	                    	direction = deltaY > 0 ? PtAction.ACTION_PT_DOWN
	                        		: PtAction.ACTION_PT_UP;
	                    }

						dragPanTilt(direction);
			    	}
	            }
			}
		}
	}

	private void addMotionZoneFragment() {
		u transaction = f().a();
		mediaPresenter = new MotionZoneFragment();
		transaction.b(R.id.fragmentContent, mediaPresenter);
		transaction.c();
	}

	private void removeMotionZoneFragment() {
		u transaction = f().a();
		i fragment = f().a(R.id.fragmentContent);
		
		// Only a MotionZoneFragment is removed, and it is made non-editable first. mediaPresenter
		// is cleared either way.
		if (fragment != null && fragment instanceof MotionZoneFragment ) {
			MotionZoneFragment zoneFragment = (MotionZoneFragment) fragment;
			zoneFragment.setEditable(false);
			transaction.a(fragment);
			transaction.c();
		}
		
		mediaPresenter = null;
	}

	private void setMotionZoneViewSize(){
		AppLog.debug2(TAG, "[setMotionZoneViewSize] isMotionZoneOn = " + isMotionZoneMode + " , mPlayer.isPlaying() = " + mediaController.isActive());
		
		// The zone is drawn only in motion-zone mode with active playback. It is sized from the
		// video width and height, in forced landscape.
		if(isMotionZoneMode && mediaController.isActive()){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					
					setControlBarVisible(false);
					setPtPanelVisible(false);
					toggleLayoutPage(true);
					controlsLayout.setVisibility(View.GONE);
					ProfileInfo profileInfo = mediaController.getLiveView();					
					mediaPresenter.setZonePosition(profileInfo.getVideoWidth(), profileInfo.getVideoHeight());
					mediaPresenter.showZone();
				}
			});
		}
		
		// The connecting overlay is hidden whether or not the zone was shown.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				connectingLayout.setVisibility(View.GONE);
			}
		});
	}

	private void setOptionEnabled(ButtonId buttonId, boolean enabled) {
		try {
			// A freshly created map holds no keys, so the call does nothing until initOptionMenu
			// has filled it.
			if (buttonViews == null) {
				buttonViews = new HashMap<ButtonId, ImageView>();
			}
			
			boolean isPnCamera = AppUtils.isV6410PnModel(cameraId); 
			FlagBlockData flagBlockData = cameraSession.getAccessInfo();
			
			// Buttons missing from the inflated layout are never in buttonViews, so they are
			// ignored here.
			if (buttonViews != null && featureStates != null && buttonViews.containsKey(buttonId)) {
				
				// ROI is enabled only when requested and when the camera is not a PN model or has
				// no flag block set. Example: a PN model with the flag set stays disabled even for
				// enabled = true.
				if(buttonId == ButtonId.ROI){
					featureStates.put(ButtonId.ROI, ((enabled) && (!isPnCamera || (flagBlockData == null || !flagBlockData.isFlagSet()))) );
					
					ImageView view = buttonViews.get(ButtonId.ROI);
					if(view != null){ 
						view.setEnabled(((enabled) && (!isPnCamera || (flagBlockData == null || !flagBlockData.isFlagSet()))) );
					}
				} else {
					featureStates.put(buttonId, enabled);
					
					ImageView view = buttonViews.get(buttonId);
					if(view != null){ 
						view.setEnabled(enabled);
					}
				}
			}

		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}

	private void setErrorHandler(ButtonId buttonId) {
		try {
			
			if (featureStates != null && buttonViews.containsKey(buttonId)) {
				// Only the stored state is dropped; the view keeps its current enabled flag.
				featureStates.remove(buttonId);
				
			}

		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}

	@Override
	public void startTimeOut(final SimpleCallback callback, final boolean isRoi) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The UI-thread timeout is fixed at 15000 ms.
				startTimeOut(15000, callback, isRoi);
			}
		});
		
	}
	
	private void setupLiveCertificate(boolean parameter) {
		final boolean isConnectFail = parameter;
		AppLog.error2(TAG, "showROIConnectFailDialog()");
		
		// featureFlag2 is true while this dialog is up, from onShow until retry, hide or click. A
		// second failure during that time shows nothing.
		if(featureFlag2){
			AppLog.error2(TAG, "showROIConnectFailDialog isAlreadyDisconnect = " + featureFlag2 + ", fail showPopup!!");
			return;
		}

	    // Without a connection, the phone-ringing path runs instead of the dialog.
	    if (!LiveConnectionController.isConnected()) {
			onPhoneRinging();
			return;
		}
		
	    
		try {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AppLog.debug2(TAG, "motionZone fail popup");
					int messageId = isConnectFail ? R.string.roi_connect_fail
							: R.string.not_enter_roi;

					showDefaultDialog(getString(messageId), new ViewEventListener() {
						
						@Override
						public void onShow() {
							featureFlag2 = true;
						}
						
						@Override
						public void onRetry() {
							
							featureFlag2 = false;
						}
						
						@Override
						public void onHide() {
							featureFlag2 = false;
						}
						
						@Override
						public void onCancel() {
						}
						
						@Override
						public void onClick() {
							// The retry path restarts playback before the zone fragment is
							// removed. On PN models it reloads presets and tracking state as well.
							setFlipMode(false);
							
							AppLog.debug2(TAG, "showMotionZoneConnectFailDialog mPlayer.isPlaying()="
									+ mediaController.isActive());
							startPlayback();
							if (AppUtils.isV6410PnModel(cameraId)) {
								requestGetAllPreset();
								queryTrackingStatus();
							}

							removeMotionZoneFragment();
							resetPlayback();

							if (buttonViews != null) {
								ImageView view = buttonViews.get(ButtonId.ROI);
								if (view != null) {
									view.setSelected(false);
								}
							}
							
							// Only after a connect failure are the bars and title hidden and the
							// forced non-fullscreen flag cleared.
							if(isConnectFail){
								toggleLayoutPage(true);
								setControlBarVisible(false);
								setPtPanelVisible(false);
								controlsLayout.setVisibility(View.GONE);
								getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
							}
							
							featureFlag2 = false;
						}
					});
				}
			});
			
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id) {
		case R.id.btnOptionPrev:
			toggleLayoutPage(true);
			break;
		case R.id.btnOptionNext:
			toggleLayoutPage(false);
			break;
		case R.id.btnHq:
			AppLog.debug2(TAG, "onClick btnHq");
			restoreControls();
			break;
		case R.id.btnLed:
			AppLog.debug2(TAG, "onClick btnLed");
			toggleIrMode();
			break;
		case R.id.btnFlip:
			AppLog.debug2(TAG, "onClick btnFlip");
			startFlipSetting();
			break;
		case R.id.btnRoi:
			AppLog.debug2(TAG, "onClick btnRoi");
			// On PN models the ROI button clears ROI and goes home instead of opening the ROI
			// view.
			if(AppUtils.isV6410PnModel(cameraId)){
				clearRoi();
				goHome();
			} else {
				showRoi();
			}
			break;
		case R.id.btnMusic:
			AppLog.debug2(TAG, "onClick btnMusic");
			refreshSettingsPopup();
			break;
		case R.id.btnBrightness:
			AppLog.debug2(TAG, "onClick btnBrightness");
			requestImageConfig();
			break;
		case R.id.btnTwoway:
			AppLog.debug2(TAG, "onClick btnTwoway");
			clickTwoWay();
			break;
		case R.id.btnCapture:
			AppLog.debug2(TAG, "onClick btnCapture");
			capturePicture();
			break;
		case R.id.btnRecord:
			AppLog.debug2(TAG, "onClick btnRecord");
			toggleRecord();
			break;
		case R.id.btnPhoneRec:
			AppLog.debug2(TAG, "onClick btnPhoneRec");
			togglePhoneRecord();
			break;
		case R.id.btnVoicePlay:
			AppLog.debug2(TAG, "onClick btnVoicePlay");
			if (isListPopupShowing()) {
				voicePopup.dismiss();
			} else {
				showVoicePlayPopup();
			}
			break;
		case R.id.btnInfo:
			AppLog.debug2(TAG, "onClick btnInfo");
			if (buttonViews != null) {
				ImageView infoView = buttonViews.get(ButtonId.INFO);
				if (infoView != null) {
					infoView.setSelected(true);
				}
			}
			break;
		case R.id.infoImageView:
			AppLog.debug2(TAG, "onClick infoImageView");
			break;
		case R.id.manualCameraOff:
			AppLog.debug2(TAG, "onClick btnManualCameraOff");
			togglePrivacyMode();
			break;

		default:
			break;
		}
	}
	
	private void initViews(){

		setContentView(R.layout.media_live);
		surfaceView = (SHCGLSurfaceView) findViewById(R.id.MediaView_Frame);
		connectingLayout = (LinearLayout) findViewById(R.id.connectingLinearLayout);
		progressBar = (ProgressBar) findViewById(R.id.connectingProgressBar);

		mOptionBottomLayout = (LinearLayout) findViewById(R.id.optionBottomLayout);
		
		
		controlBar = (LinearLayout) findViewById(R.id.ll_twoway);
		micButton = (ImageView) controlBar.findViewById(R.id.iv_twoway_mic);
		controlBar.setVisibility(View.GONE);
		
		
		setupPressHandler();
		
		controlsLayout = (ViewGroup) findViewById(R.id.titleLayout);
		controlsLayout.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(cameraName);

		relayModeText = (TextView) findViewById(R.id.tv_relaymode);
		relayModeText.setVisibility(View.GONE);
		countdownView = (TextView) findViewById(R.id.Xmpp_Stream_Counter);
		countdownView.setVisibility(View.GONE);

		privacyButton = (Button) findViewById(R.id.manualCameraOff);
		privacyButton.setBackgroundResource(R.drawable.selector_privacy_mode_button);
		privacyButton.setVisibility(View.GONE);
		updatePrivacyButton(false);

		adjustHeaderLayout();
	}
	
	private void initOptionMenu() {
		try {
			
			com.priveria.shc.config.AppConfig.CameraModel model = AppUtils.getModelType(cameraId);
			LayoutInflater inflater = LayoutInflater.from(this);
			View optionMenuView = null;
			
			// Models not listed fall back to the 1010 layout.
			switch (model) {
			case MODEL_SNH_P6410BN:
			case MODEL_SNH_V6410PN:
			case MODEL_SNH_E6411BN:
			case MODEL_SNH_V6414BN:
			case MODEL_SNH_V6430BN:
			case MODEL_SNH_C6417BN:
			case MODEL_SNH_E6440BN:
				optionMenuView = inflater.inflate(R.layout.live_media_bottom_6410_add_phone_rec, null);
				break;
			case MODEL_SNH_1010N:
				optionMenuView = inflater.inflate(R.layout.live_media_bottom_1010, null);
				break;
			case MODEL_SNH_V6110BN:
				optionMenuView = inflater.inflate(R.layout.live_media_bottom_6110_add_phone_rec, null);
				break;
			case MODEL_SNH_1011N:
			case MODEL_SNH_1011NV:
				optionMenuView = inflater.inflate(R.layout.live_media_bottom_1011, null);
				break;
			default:
				optionMenuView = inflater.inflate(R.layout.live_media_bottom_1010, null);
				break;
			}

			buttonViews = new HashMap<ButtonId, ImageView>();
			featureStates = new HashMap<ButtonId, Boolean>();
			disabledOptions = new ArrayList<ButtonId>();
			
			// A button is registered only if its icon id exists in the layout chosen for this
			// model.
			for(ButtonId buttonId : ButtonId.values()){
				View view = optionMenuView.findViewById(buttonId.iconResId);
				if(view != null){
					// The quality icon follows the current quality. Any other value leaves the
					// layout's own icon.
					if(buttonId.equals(ButtonId.VQ)){
					
						if(view instanceof ImageView){
							switch(quality){
						case LOW:
							((ImageView)view).setImageResource(R.drawable.shc_media_live_btn_vq_low);
							break;
						case MID:
							((ImageView)view).setImageResource(R.drawable.shc_media_live_btn_vq_mid);
							break;
						case HIGH:
							((ImageView)view).setImageResource(R.drawable.shc_media_live_btn_vq_high);
							break;
						default:
							break;
						}
						
						}
					}
					
					view.setOnClickListener(this);
					// Every view found must be an ImageView. Otherwise the catch below ends setup
					// before the menu is added.
					buttonViews.put(buttonId, (ImageView) view);
					AppLog.debug2(TAG, "optionMenuView" + " width:" + view.getWidth() + ", height:" + view.getHeight());
				}
			}
			
			mOptionBottomLayout.addView(optionMenuView);
			toggleLayoutPage(true);
			refreshOptionMenu(false);
			setControlBarVisible(false);

			privacyButton.setSelected(false);
			privacyButton.setOnClickListener(this);

			AppLog.debug2(TAG, "initUIOption()");
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}

	/**
	 * Waits in 15-second steps until the worker is finished or has timed out.
	 */
	private class IrLedTimer extends TimeoutWorker<String> {

		public IrLedTimer(ResultCallback<String> callback) {
			super(callback);
		}

		@Override
		protected int computeResultCode() {
			// Finished is checked before timed out, so it wins if both hold. Polling happens only
			// every 15 s. Example: a worker that finishes at 20 s is reported at 30 s.
			int result = 202;

			boolean active = true;

			try {

				while (active) {
					AppLog.debug2(TAG, "IrLedTimer run ");
					Thread.sleep(15000);

					if (isFinished()) {
						active = false;
						result = 202;
					}
					else if (isTimedOut()) {
						active = false;
						result = 203;
					}
				}
			}
			catch (InterruptedException ex) {
				// An interrupt is reported like a normal finish. Any other exception also returns
				// 202, because result is never changed there.
				result = 202;
			}
			catch (Exception ex) {
				AppLog.logException(TAG, ex);
			}

			return result;
		}

		@Override
		protected void onCancel2() {

		}

		@Override
		protected void onTimeout() {

		}

		@Override
		protected String deliverResult(int resultCode) {

			return null;
		}

		@Override
		protected void onPrepare() {

		}
	}

	/**
	 * Listener to receive the phone's call state.<br>
	 * It stops the live streaming when a call comes in.
	 */
	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only RINGING acts: the zone is cleared and playback stops. IDLE and OFFHOOK are only
			// logged.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
				try {
					onPhoneRinging();

					// mediaPresenter is null when no zone fragment is attached.
					if(mediaPresenter != null){
						mediaPresenter.clearZone();
					}

					stopPlayback();
				} catch (Exception ex) {
					AppLog.logException(TAG, ex);
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);
			}
		}
	}
	
	private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			AppLog.debug2(TAG, "[onSingleTapUp]");

			// The bar, the PT panel and the title all flip from the bar's current state, so they
			// stay in step.
			boolean isControlVisible = isControlBarVisible();

			setControlBarVisible(!isControlVisible);
			setPtPanelVisible(!isControlVisible);

			controlsLayout.setVisibility(isControlVisible ? View.GONE : View.VISIBLE);
			
			// This reads the system-wide configuration, not this activity's own.
			int orientation = Resources.getSystem().getConfiguration().orientation;
			
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				// Zoom controls move to offset 60 when the bars appear in landscape and back to 10
				// when they hide. Portrait always uses 10.
				int offset = isControlVisible ? 10 : 60;
				surfaceView.updateZoomLayoutPosition(0, offset);
			} else if(orientation == Configuration.ORIENTATION_PORTRAIT){
				surfaceView.updateZoomLayoutPosition(0, 10);
			}
			// Returning false leaves the tap unconsumed.
			return false;
		}
	}	
}
