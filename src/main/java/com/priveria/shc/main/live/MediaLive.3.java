package com.priveria.shc.main.live;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.CustomViewPager;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.XmppManager;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <pre>
 * 카메라 Media 재생 Activity 
 * </pre>
 */
public class MediaLive extends BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener {

    static final String TAG;

    private GestureDetectorCompat gestureDetector;
    
    private PopupWindow brightnessPopup = null;
    private PopupWindow flipPopup = null;
    private LinearLayout flipLayout = null;
    private ImageView micButton = null;
    
    private PopupWindow popupWindow = null;
    private ViewGroup controlGroup = null;
    
    // preset view in PTZ panel

    private ViewGroup overlayContainer = null;
    private TextView firstPresetText = null;
    private TextView modeText = null;
    private TextView statusText = null;
    private Button firstPresetDelete = null;
    private Button presetButton2 = null;
    private Button presetButton3 = null;
    // PTZ direction buttons
    private ImageView ptStatusIcon = null;
    private ImageView ptLeftButton = null;
    private ImageView cameraOffIcon = null;
    private ImageView ptDownButton = null;

    private Dialog addPresetDialog = null;
    private View contentView = null;

    private int btnPTSaveId = 0;
    private int ptHomeId = 0;
    private int pendingAction = 0;
    private int firstPresetGroupId = 0;
    private int secondPresetGroupId = 0;
    private int stateSlot4 = 0;
    private int firstPresetViewId = 0;
    private int flipMenuIndex = 0;
    private int modeIndex = 0;
    
    private SHCGLSurfaceView surfaceView = null;
    private LinearLayout anchorLayout = null;
    private ViewGroup controlsLayout = null;
    private TextView titleText = null;
    
    private CustomViewPager viewPager = null;
   
    private VoiceManager liveManager2 = null;

    private com.priveria.shc.main.live.refactoring.LiveSessionManager cameraRegistry = null;
    private com.priveria.shc.main.live.refactoring.AudioRouter micController;
    private LiveConnectionController mediaController;

    private XmppManager xmppController = null;
    
    public enum PtAction {
    	ACTION_PT_UP,
    	ACTION_PT_LEFT,
    	ACTION_PT_RIGHT,
    	ACTION_PT_DOWN
    }
 
    DataHolder cameraSession = null;
    private DeviceIdentityData cameraConfig = null;

    String cameraId = null;
    private String privateKey = null;
    String deviceId = null;
    
	private String cameraName = null;

	private int wizardType;

	private boolean guideShown = false;
	private boolean isSnapshotting = false;
	private boolean isDestroyed = false;
	private boolean dataReady = false;
	private boolean changeLanguage = false;
	
	private HashMap<ButtonId, ImageView> buttonViews = null;
	private HashMap<ButtonId, Boolean> optionEnableStates = null;
	private ArrayList<ButtonId> disabledButtons = null;
	 
	private enum FlipMode {
		/**
		 * Each mode carries the id of its view in popup_flip, and this id is used to find the
		 * button.
		 */
		FLIP_NORMAL(com.priveria.shc.R.id.iv_flip1),
		FLIP_WIDTH(com.priveria.shc.R.id.iv_flip2),
		FLIP_HEIGHT(com.priveria.shc.R.id.iv_flip3),
		FLIP_WIDTH_HEIGHT(com.priveria.shc.R.id.iv_flip4);
		
		private FlipMode(int i){
			resId = i;
		}
		private int resId;
	}

	private ProfileInfo.VideoQuality quality = ProfileInfo.VideoQuality.LOW;

	private class IrLedTimer extends com.priveria.shc.common.TimeoutWorker {

		@Override
		protected Object getResult(int resultCode) {
			return deliverResult(resultCode);
		}

		public IrLedTimer(ResultCallback<String> callback){
			super(callback);
		}		
		@Override
		protected int computeResultCode() {
			// Polls every 15 seconds until finished or timed out
			try {
				// The do-while always sleeps a full 15 s before the first check, so even an
				// already finished or timed-out worker takes at least 15 s to return.
				do {
					AppLog.debug2(TAG, "IrLedTimer run ");
					Thread.sleep(15000L);

					if (isFinished())
					{
						// Finishing, interruption and any other exception all give 202, and only a
						// timeout seen after a sleep gives 203. A finish just after a check is
						// noticed about 15 s later.
						return 202;
					}
				} while (!isTimedOut());
				return 203;
			} catch (InterruptedException e) {
				return 202;
			} catch (Exception e) {
				AppLog.logException(TAG, e);
				return 202;
			}
		}

		protected String deliverResult(int resultCode) {
			return null;
		}
		@Override
		protected void onPrepare() {
		}
		@Override
		protected void onTimeout() {
		}
		@Override
		protected void onCancel2() {
		}
	}

	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// A ringing call stops talk, pauses the presenter and stops the player. Idle and
			// off-hook are only logged, so nothing resumes playback here.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
				try {
					stopTalk();
					if (mediaPresenter != null) {
						mediaPresenter.pause();
					}
					stopPlayer();
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);
			}
		}
	}

	private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			AppLog.debug2(TAG, "[onSingleTapUp]");
			// Visibility is read once from anchorLayout, and the controls, PT panel and
			// controlsLayout are all set to its opposite. Returning false leaves the tap
			// unconsumed.
			boolean visible = isControlsVisible();
			setControlsVisible(!visible);
			setPtPanelVisible(!visible);
			controlsLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
			int orientation = Resources.getSystem().getConfiguration().orientation;
			int offset = 10;
			// In landscape the top offset is 60 when the controls come back and 10 when they hide.
			// In portrait it is always 10.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				surfaceView.setTopOffset(0, !visible ? 60 : offset);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				surfaceView.setTopOffset(0, 10);
			}
			return false;
		}
	}

	private void supportSingleStream() {
		if (surfaceView == null) {
			surfaceView = (SHCGLSurfaceView) findViewById(com.priveria.shc.R.id.MediaView_Frame);
		}
		    
		if (anchorLayout != null) {
            anchorLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the anchor layout is consumed, so touches there do not reach
                    // the views beneath it.
                    return true;
                }
            });
        }

	}

	@Override
	protected void registerListeners() {
		if (cameraSession == null) {
			cameraSession = new DataHolder();
		}
		com.priveria.shc.xmpp.event.XmppEventListeners listeners = new com.priveria.shc.xmpp.event.XmppEventListeners();
		listeners.add(xmppResponseListener);
		listeners.add(xmppNotifyListener);
		listeners.add(xmppStatusListener);
		listeners.add(xmppResultListener);
		listeners.add(xmppEventListener);
		MotionZoneFragment.setXmppListeners(this, listeners);
		deviceManager.setBuddyStateListener(new com.priveria.shc.common.core.roster.BuddyStateListener() {
			@Override
			public void OnRemoveBuddyState(String jid, String subscription) {
				AppLog.debug2(TAG, "OnRemoveBuddyState jid = " + jid + ", subscription = " + subscription);
			}

			@Override
			public void OnAddBuddyState(String jid, String subscription) {
				AppLog.debug2(TAG, "OnAddBuddyState jid = " + jid + ", subscription = " + subscription);
			}

			@Override
			public void OnPresenceStatus(String jid, String resources, String nickName, String subscriptionState,
					boolean available, int priority, boolean status) {
				try {
					AppLog.debug2(TAG,
							"OnPresenceStatus jid = " + jid + ", resources = " + resources + ", nickName = " + nickName
							+ ", subscriptionState : " + subscriptionState + ", available = " + available
							+ ", priority = " + priority + ", status = " + status);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				// Presence of the camera shown here: refresh its nickname in the title
				if (deviceManager.getBareJid(jid).equals(deviceManager.getBareJid(deviceId))) {
					cameraName = nickName;
					if (titleText != null) {
						titleText.setText(cameraName);
					}
				}
			}

			@Override
			public void OnRecvSubscriptionRequest(String jid) {
			}

			@Override
			public void onRosterChanged(String jid) {
			}
		});
	}

	/**
	 * 음성 녹음 아이콘
	 * 아이콘 누르고있으면 녹음 손 때면 정지이므로 listener 필요
	 */
	private void initMicButton() {
		if (micButton != null) {
			micButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						// ACTION_CANCEL is handled like ACTION_UP, so recording also stops when
						// the gesture is taken away. Returning true on ACTION_DOWN is what lets
						// the later up event arrive here.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							handleMicTouchDown();
						} else if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {
							handleMicTouchUp();
						}
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					return true;
				}
			});
		}
	}

    private void adjustHeaderLayout() {
    	// The params are copied now and applied later, after the posted runnable reads the status
    	// bar height. The header then sits below the status bar, with its height set from 42
    	// through AppUtils.toPixels.
    	final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(controlsLayout.getLayoutParams());
        
        getWindow().getDecorView().post(new Runnable() {
        	@Override
        	public void run() {
        		final int statusBarHeight = AppPreferences.getStatusBarHeight(getApplicationContext());
        		params.setMargins(0, statusBarHeight, 0, 0);
        		params.height = AppUtils.toPixels(MediaLive.this, 42);
                controlsLayout.setLayoutParams(params);
            }
        });
    }	

	private void updateOptionMenuEnabled(boolean enabled) {
		boolean keepStatus = false;
		try {
			// Saved per-button states are kept only when at least one exists. A null or empty map
			// means enabled is applied to every button.
			if (optionEnableStates != null && optionEnableStates.size() > 0) {
				keepStatus = true;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		setOptionMenuEnabled(enabled, keepStatus);
	}

    /**
	 * 옵션 메뉴를 활성화/비활성화 한다.
	 * 
	 * @param enabled [in] true인 경우 옵션 메뉴를 활성화 시킨다. 그렇지 않은 경우 비활성화 시킨다.
	 * @param isStatusKeep [in] true인 경우 저장된 아이콘별 상태를 그대로 적용한다. false인 경우 저장된 상태를 지우고 enabled를 적용한다.
	 */
	private void setOptionMenuEnabled(boolean enabled, boolean isStatusKeep) {
		AppLog.debug2(TAG, "setTotalOptionMenuEnable isEnable= " + enabled + " , isStatusKeep= " + isStatusKeep);
		try {
			if (buttonViews != null && optionEnableStates != null) {
				for (ButtonId buttonId : ButtonId.values()) {
					ImageView view = null;
					if (buttonViews.containsKey(buttonId)) {
						view = buttonViews.get(buttonId);
						if (isStatusKeep) {
							if (optionEnableStates.containsKey(buttonId)) {
								boolean stateEnabled = optionEnableStates.get(buttonId).booleanValue();
								if (view != null) {
									view.setEnabled(stateEnabled);
								}
							} else if (view != null) {
								view.setEnabled(enabled);
							}
						} else {
							optionEnableStates.clear();
							view = buttonViews.get(buttonId);
							if (view != null) {
								view.setEnabled(enabled);
							}
						}
					}
					// Buttons that are always disabled stay disabled
					if (disabledButtons.contains(buttonId) && view != null) {
						view.setEnabled(false);
					}
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	 
	 /**
     * 컨트롤 UI를 보이거나 감춘다.
     * @param visible - 컨트롤 UI(top & bottom)가 보여지는 경우 : true, 그렇지 않은 경우 : false
     */
    private void setControlsVisible(boolean visible){
    	int visibility;
    	// While the pager is visible the controls stay visible, whatever visible asks for.
    	if(isPagerVisible() || visible){
    		visibility = View.VISIBLE;
    	} else {
    		visibility = View.GONE;
    	}
    	if(anchorLayout != null){
    		anchorLayout.setVisibility(visibility);
    	}
        // On the V6410PN model the zoom box shows only while the controls are hidden.
        if(surfaceView != null && AppUtils.isV6410PnModel(cameraId)) {
        	surfaceView.setZoomBoxVisible(0, !visible);
        }
    	
    	// The window keeps the status bar while the controls are shown and may go fullscreen when
    	// they are hidden.
    	if(visibility == View.VISIBLE){
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    	}else{
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    	}
    }

	private boolean isControlsVisible() {
		return anchorLayout != null && anchorLayout.getVisibility() == View.VISIBLE;
	}

	private boolean isPagerVisible() {
		return viewPager != null && viewPager.getVisibility() == View.VISIBLE;
	}

	private void initData() {
		gestureDetector = new GestureDetectorCompat(this, new SingleTapListener());
		liveManager2 = VoiceManager.getInstance(this);
		xmppController = XmppManager.getInstance();
		cameraRegistry = com.priveria.shc.main.live.refactoring.LiveSessionManager.getInstance(this);
		if (cameraSession == null) {
			cameraSession = new DataHolder();
		}
		isSnapshotting = false;
		// 10000 is the fallback when there are no extras or the key is absent.
		wizardType = 10000;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			privateKey = extras.getString("privateKey");
			deviceId = extras.getString("JID");
			wizardType = extras.getInt("wizardType", 10000);
			guideShown = extras.getBoolean("fromPopup", false);
			changeLanguage = extras.getBoolean("extrasChangeLanguage", false);
			byte[] systemData = extras.getByteArray("systemData");
			cameraConfig = new DeviceIdentityData(systemData);
		}
		// Roster data is preferred for the model and nickname. An empty model name falls back to
		// the model name from systemData, and a missing nickname falls back to the default
		// nickname.
		RosterInfo info = deviceManager.getRosterInfo(deviceId);
		if (info != null) {
			cameraId = deviceManager.getModelName(deviceId);
			cameraName = info.getNickName();
			if (AppUtils.isEmpty(cameraId)) {
				cameraId = cameraConfig.getModelName();
			}
		} else {
			if (AppUtils.isEmpty(cameraId)) {
				cameraId = cameraConfig.getModelName();
			}
			if (AppUtils.isEmpty(cameraName)) {
				cameraName = deviceManager.getDefaultNickName(deviceId);
			}
		}
		AppLog.info2(TAG, "initData mSelectedModel = " + cameraId);
		// dataReady is set only after the ids and names above have been resolved.
		dataReady = true;
		quality = AppPreferences.getVideoQuality(this);
	}

	private void initPresenter(){
	    micController = new com.priveria.shc.main.live.refactoring.AudioRouter(this);
	    // Start comes before startRendering, and releasePresenter undoes them in reverse order.
	    micController.start();
	    micController.startRendering();
	}
	
	private void releasePresenter(){
	    micController.stopRendering();
	    micController.stop();
	}
	
	private void initPlayer(){
	    // The controller needs deviceId and privateKey from initData and micController from
	    // initPresenter. It must exist before startPlayer or setPtPanelVisible use it.
	    mediaController = new LiveConnectionController(this, deviceId, privateKey, deviceManager.getFirmwareVersion(deviceId), this);
        surfaceView.addChannel(mediaController);
        micController.setAudioDevice2(mediaController);
	}

	private void startPlayer() {
		// This is a substring match, so any model name containing the SNH-1010N name gets the
		// extra setup. Channel 0 and the stored quality are then applied.
		if (cameraId.contains(com.priveria.shc.constants.model.ModelType.MODEL_SNH_1010N.getModelName())) {
			setupSnh1010N();
		}
		micController.selectChannel(0);
		mediaController.setVideoQuality(quality);
	}

	private void stopPlayer() {
		// Audio is always stopped, but the controller is stopped only when it exists and is
		// playing.
		micController.stopAudio();
		if (mediaController != null && mediaController.isPlaying()) {
			mediaController.stop();
		}
	}

	private void initPopups() {
		try {
			// One failing popup stops the ones after it, including the PT panel setup, and is only
			// logged.
			createCameraInfoPopup();
			createFlipPopup();
			createBrightnessPopup();
			createVqPopup();
			createMusicPopup();
			showVoicePlayPopup2();
			initPtPanel();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void createFlipPopup() {
		flipLayout = (LinearLayout) View.inflate(this, com.priveria.shc.R.layout.popup_flip, null);
		// -2 is WRAP_CONTENT, and the popup is focusable. The background drawable is set together
		// with outside-touchable so a touch outside dismisses the popup.
		flipPopup = new PopupWindow(flipLayout, -2, -2, true);
		flipPopup.setBackgroundDrawable(new BitmapDrawable());
		flipPopup.setOutsideTouchable(true);
		flipButtonViews = new HashMap<>();
		for (FlipMode mode : FlipMode.values()) {
			// Modes with no view in popup_flip are left out of the map, which is why each click
			// setup below checks for null.
			View view = flipLayout.findViewById(mode.resId);
			if (view != null) {
				flipButtonViews.put(mode, (ImageView) view);
			}
		}
		flipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissing restores the controls and re-enables the menu, reapplying saved
				// per-button states if any. It also shows the PT panel and unselects the flip
				// button.
				updateControlsVisible(false, false);
				updateOptionMenuEnabled(true);
				setPtPanelVisible(true);
				if (buttonViews != null) {
					ImageView view = buttonViews.get(ButtonId.FLIP);
					if (view != null) {
						view.setSelected(false);
					}
				}
			}
		});
		ImageView normalView = flipButtonViews.get(FlipMode.FLIP_NORMAL);
		if (normalView != null) {
			normalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Each flip choice disables the popup layout and leaves only the tapped
						// view selected before the flip is applied.
						flipLayout.setEnabled(false);
						clearFlipSelection();
						view.setSelected(true);
						applyFlip(FlipMode.FLIP_NORMAL);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
				}
			});
		}
		ImageView widthView = flipButtonViews.get(FlipMode.FLIP_WIDTH);
		if (widthView != null) {
			widthView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						flipLayout.setEnabled(false);
						clearFlipSelection();
						view.setSelected(true);
						applyFlip(FlipMode.FLIP_WIDTH);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
				}
			});
		}
		ImageView widthHeightView = flipButtonViews.get(FlipMode.FLIP_WIDTH_HEIGHT);
		if (widthHeightView != null) {
			widthHeightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						flipLayout.setEnabled(false);
						clearFlipSelection();
						view.setSelected(true);
						applyFlip(FlipMode.FLIP_WIDTH_HEIGHT);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
				}
			});
		}
		ImageView heightView = flipButtonViews.get(FlipMode.FLIP_HEIGHT);
		if (heightView != null) {
			heightView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						flipLayout.setEnabled(false);
						clearFlipSelection();
						view.setSelected(true);
						applyFlip(FlipMode.FLIP_HEIGHT);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
				}
			});
		}
	}

	private void initPtPanel() {
		try {
			// View ids of the PT panel are resolved once
			if (btnPTSaveId == 0) {
				btnPTSaveId = com.priveria.shc.R.id.btnPTSave;
				ptHomeId = com.priveria.shc.R.id.ptHome;
				pendingAction = com.priveria.shc.R.id.ptTracking;
				firstPresetViewId = com.priveria.shc.R.id.firstPresetView;
				flipMenuIndex = com.priveria.shc.R.id.secondPresetView;
				modeIndex = com.priveria.shc.R.id.thirdPresetView;
				firstPresetGroupId = com.priveria.shc.R.id.firstPresetViewGroup;
				secondPresetGroupId = com.priveria.shc.R.id.secondPresetViewGroup;
				stateSlot4 = com.priveria.shc.R.id.thirdPresetViewGroup;
				ptUpId = com.priveria.shc.R.id.ptUp;
				ptLeftId = com.priveria.shc.R.id.ptLeft;
				ptRightId = com.priveria.shc.R.id.ptRight;
				ptDownId = com.priveria.shc.R.id.ptDown;
				mode = com.priveria.shc.R.id.popupPTRadioFirst;
				level = com.priveria.shc.R.id.popupPTRadioThird;
				popupPTRadioFourthId = com.priveria.shc.R.id.popupPTRadioFourth;
				alertSeq = com.priveria.shc.R.id.popupPTRadioFifth;
				popupPTContentFirstId = com.priveria.shc.R.id.popupPTContentFirst;
				popupPTContentThirdId = com.priveria.shc.R.id.popupPTContentThird;
				connectionRetries = com.priveria.shc.R.id.popupPTContentFourth;
				flipState = com.priveria.shc.R.id.popupPTContentFifth;
				firstPresetDeleteId = com.priveria.shc.R.id.firstPresetDeleteView;
				lastFlip = com.priveria.shc.R.id.secondPresetDeleteView;
				lastBrightness = com.priveria.shc.R.id.thirdPresetDeleteView;
			}
			controlGroup = (ViewGroup) findViewById(com.priveria.shc.R.id.livePTPanel);
			// The panel starts hidden and is revealed only through setPtPanelVisible.
			controlGroup.setVisibility(View.GONE);
			ptSaveButton = (ImageView) findViewById(btnPTSaveId);
			ptHomeButton = (ImageView) findViewById(ptHomeId);
			ptTrackingButton = (ImageView) findViewById(pendingAction);
			firstPresetGroup = (ViewGroup) findViewById(firstPresetGroupId);
			secondPresetGroup = (ViewGroup) findViewById(secondPresetGroupId);
			overlayContainer = (ViewGroup) findViewById(stateSlot4);
			firstPresetText = (TextView) findViewById(firstPresetViewId);
			modeText = (TextView) findViewById(flipMenuIndex);
			statusText = (TextView) findViewById(modeIndex);
			firstPresetDelete = (Button) findViewById(firstPresetDeleteId);
			presetButton2 = (Button) findViewById(lastFlip);
			presetButton3 = (Button) findViewById(lastBrightness);
			ptStatusIcon = (ImageView) findViewById(ptUpId);
			ptLeftButton = (ImageView) findViewById(ptLeftId);
			cameraOffIcon = (ImageView) findViewById(ptRightId);
			ptDownButton = (ImageView) findViewById(ptDownId);
			ptSaveButton.setOnClickListener(ptClickListener);
			ptHomeButton.setOnClickListener(ptClickListener);
			ptTrackingButton.setOnClickListener(ptClickListener);
			firstPresetGroup.setOnClickListener(ptClickListener);
			secondPresetGroup.setOnClickListener(ptClickListener);
			overlayContainer.setOnClickListener(ptClickListener);
			firstPresetDelete.setOnClickListener(presetDeleteListener);
			presetButton2.setOnClickListener(presetDeleteListener);
			presetButton3.setOnClickListener(presetDeleteListener);
			ptStatusIcon.setOnTouchListener(ptTouchListener);
			ptLeftButton.setOnTouchListener(ptTouchListener);
			cameraOffIcon.setOnTouchListener(ptTouchListener);
			ptDownButton.setOnTouchListener(ptTouchListener);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void setPtPanelVisible(boolean show) {
		// A zero id means initPtPanel has not resolved the ids yet, so no panel view is touched
		// before then.
		if (btnPTSaveId == 0) {
			return;
		}
		AppLog.debug2(TAG, "[showPTPanel] isShow= " + show);
		Boolean ptSetting = AppPreferences.getPtPanelSetting(this, cameraId);
		// && binds tighter than ||, so the panel is enabled when the stored setting is true or
		// when ptSettingEnabled is set. For example, a null setting with ptSettingEnabled true
		// still enables it.
		boolean ptEnabled = ptSetting != null && ptSetting.booleanValue() || ptSettingEnabled;
		boolean selected = privacyButton.isSelected();
		// The panel can be shown only for the V6410PN model while connected, not busy, PT ready,
		// enabled and privacy not selected. Otherwise it is forced hidden whatever show asks for.
		if (AppUtils.isV6410PnModel(cameraId) && mediaController.isConnected() && !mediaController.isBusy()
				&& ptReady && ptEnabled && !selected) {
			controlGroup.setVisibility(!show ? View.GONE : View.VISIBLE);
		} else {
			controlGroup.setVisibility(View.GONE);
		}
	}
}
