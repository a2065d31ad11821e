package com.priveria.shc.main.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.CustomViewPager;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.CameraSettingsData;
import com.priveria.shc.data.config.CommandData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.DualFlagData;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.PtzPresetTable;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.TrackingData;
import com.priveria.shc.main.live.guide.GuidePagerAdapter;
import com.priveria.shc.main.live.guide.PageDotIndicator;
import com.priveria.shc.main.live.refactoring.AudioRouter;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.live.refactoring.RecordManager;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.XmppManager;
import com.priveria.shc.xmpp.callback.XmppResultCallback;
import com.priveria.shc.xmpp.XmppControlError;
import com.priveria.shc.xmpp.callback.AlarmListener;
import com.priveria.shc.xmpp.callback.InfoListener;
import com.priveria.shc.xmpp.callback.ListListener;
import com.priveria.shc.xmpp.callback.LogListener;
import com.priveria.shc.xmpp.callback.PlayListener;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaLive extends BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener 
{
	static final String TAG = MediaLive.class.getSimpleName();

	private static final String[] musicNames =
	{ "pcm_s16_8k_mono_brahms.wav", "pcm_s16_8k_mono_brahms_orgel.wav", "pcm_s16_8k_mono_over_the_rainbow.wav" };

	private static final String[] LABELS =
	{ "police-siren.wav", "Alarm-Siren.wav", "Dog-barking.wav" };

	public enum PtAction
	{
		ACTION_PT_UP, ACTION_PT_LEFT, ACTION_PT_RIGHT, ACTION_PT_DOWN
	}

	private enum FlipMode
	{
		/**
		 * Each flip mode carries the id of the icon view that represents it.
		 */
		FLIP_NORMAL(R.id.iv_flip1), FLIP_WIDTH(R.id.iv_flip2), FLIP_HEIGHT(R.id.iv_flip3), FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

		private int id;

		FlipMode(int id)
		{
			this.id = id;
		}
	}

	private int wizardType;

	private LinearLayout connectingLayout;

	private ProgressBar progressBar;

	private float touchDownX;
	private float touchDownY;
	private float scale;
	private float touchDownX2;
	private float deltaX;
	private float deltaY;

	private LiveConnectionController mediaController;

	private AudioRouter micController;
	private MotionZoneFragment mediaPresenter;
	private android.support.v4.h.d gestureDetector;

	private AlertDialog confirmDialog;
	private AlertDialog cameraOffDialog;

	private PopupWindow brightnessPopup;
	private LinearLayout brightnessLayout;

	private SeekBar brightnessSeekBar;

	private TextView brightnessSizeText;

	private PopupWindow cameraInfoPopup;
	private ViewGroup cameraInfoLayout;

	private TextView brightnessText;
	private TextView relayModeText;
	private TextView countdownView;
	private PopupWindow flipPopup;
	private LinearLayout flipLayout;

	private LinearLayout controlBar;
	private ImageView micButton;
	private boolean micTouchFailed = false;
	private PopupWindow musicPopup;
	private LinearLayout musicLayout;
	private PopupWindow presetPopup;
	private LinearLayout presetLayout;
	private PopupWindow ptPopup;
	private ViewGroup controlContainer;
	private ListView deviceList;

	private NumberedListAdapter listAdapter;
	private ViewGroup controlGroup;

	private ImageView flipIcon;
	private ImageView presetIcon2;
	private ImageView trackingButton;
	private ViewGroup bottomContainer;

	private ViewGroup presetGroup2;
	private ViewGroup overlayContainer;
	private TextView firstPresetText;
	private TextView modeText;
	private TextView statusText;
	private Button firstPresetDelete;

	private Button presetButton2;
	private Button presetButton3;

	private ImageView ptStatusIcon;
	private ImageView ptLeftButton;
	private ImageView cameraOffIcon;
	private ImageView ptDownButton;

	private Dialog addPresetDialog;
	private View contentView;

	private int btnPTSaveId = 0;
	private int ptHomeId = 0;
	private int pendingAction = 0;

	private int firstPresetGroupId = 0;

	private int secondPresetGroupId = 0;
	private int stateSlot4 = 0;
	private int firstPresetViewId = 0;

	private int flipMenuIndex = 0;
	private int modeIndex = 0;
	private int ptUpId = 0;
	private int ptLeftId = 0;

	private int ptRightId = 0;
	private int ptDownId = 0;

	private int mode = 0;
	private int level = 0;

	private int popupPTRadioFourthId = 0;

	private int alertSeq = 0;
	private int popupPTContentFirstId = 0;
	private int popupPTContentThirdId = 0;

	private int connectionRetries = 0;
	private int flipState = 0;

	private int firstPresetDeleteId = 0;

	private int lastFlip = 0;
	private int lastBrightness = 0;

	private boolean isRecording = false;

	private boolean isSnapshotting = false;

	private SHCGLSurfaceView surfaceView;

	private LinearLayout anchorLayout;

	private ViewGroup controlsLayout;
	private TextView titleText;
	private ImageView guideTitleImage;
	private CustomViewPager viewPager;
	private GuidePagerAdapter buttonAdapter;
	private PageDotIndicator guideHelper;
	private ViewGroup leftContainer;
	private ViewGroup bottomBar;

	private boolean guideShown;

	private PowerManager.WakeLock wakeLock = null;
	private VoiceManager liveManager2;

	// for incoming call
	private CallStateListener phoneStateListener;

	private RecordManager cameraRegistry;
	DataHolder cameraSession;
	private DeviceIdentityData cameraConfig;
	private IrLedTimer irLedTimer;
	private ManualRecordTimer irLedTimer2;
	private XmppManager xmppController;
	CameraOffScheduleData.CameraOffStatus cameraInfo;
	String cameraId;
	private String privateKey;
	String deviceId;
	private String cameraName;
	private int currentStatus = -1;
	private boolean isPlaying;
	private boolean isTouch1;
	private boolean isBackPressed;
	private boolean isDestroyed;
	private boolean isTouch2;
	private boolean flag1;
	private boolean isTouch3;
	private boolean isTouch4;
	private boolean isSnapShot1;
	private boolean changeLanguage;
	private boolean isSnapShotPending;
	private boolean isMotionZoneMode;

	private HashMap<ButtonId, ImageView> buttonViews;
	private HashMap<ButtonId, Boolean> featureStates;
	private ArrayList<ButtonId> disabledOptions;

	/**
	 * Starts at LOW and is replaced by the stored preference when motion zone mode ends.
	 */
	private ProfileInfo.VideoQuality quality = ProfileInfo.VideoQuality.LOW;

	private HashMap<FlipMode, ImageView> flipButtonViews;
	private Button privacyButton;

	private String phoneRecordPath;
	private XmppControlError lastXmppErrorCode = XmppControlError.XmppControlErrorNone;
	/**
	 * Handles Phone States
	 */
	private class CallStateListener extends PhoneStateListener 
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) 
		{
			// Only ringing acts on playback; idle and off-hook are just logged.
			if (state == TelephonyManager.CALL_STATE_IDLE) 
			{
				AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
			} 
			else if (state == TelephonyManager.CALL_STATE_RINGING) 
			{
				AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
				try 
				{
					onPhoneRinging();

					// Any motion zone being drawn is cleared before playback stops, so an incoming
					// call does not leave a half-edited zone.
					if (mediaPresenter != null) {
						mediaPresenter.clearZone();
					}

					stopPlayback();

				} 
				catch (Exception e) 
				{
					AppLog.logException(TAG, e);
				}

			} 
			else if (state == TelephonyManager.CALL_STATE_OFFHOOK) 
			{
				AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);
			}
		}
	}

	private class IrLedTimer extends TimeoutWorker 
	{
		@Override
		protected Object obtainResult(int resultCode)
		{
			return deliverResult(resultCode);
		}

		public IrLedTimer(ResultCallback<String> callback) 
		{
			super(callback);
		}

		// Wakes every 15 seconds: 202 when finished or interrupted, 203 when timed out
		@Override
		protected int computeResultCode() 
		{
			try 
			{
				while (true) 
				{
					AppLog.debug2(TAG, "IrLedTimer run ");
					// The first check happens only after a full 15 s sleep, and finished is tested
					// before timed out, so a worker that is both reports 202.
					Thread.sleep(15000);
					if (isFinished()) 
					{
						return 202;
					}
					if (isTimedOut()) 
					{
						return 203;
					}
				}
			} 
			catch (InterruptedException e) 
			{
				// An interrupt ends the wait the same way a normal finish does, so callers cannot
				// tell the two apart.
				return 202;
			}
			catch (Exception e) 
			{
				AppLog.logException(TAG, e);
				// Any other failure is logged and also reported as 202, never as 203.
				return 202;
			}
		}

		protected String deliverResult(int resultCode) 
		{
			return null;
		}

		@Override
		protected void onPrepare() 
		{

		}

		@Override
		protected void onTimeout() 
		{
		}

		@Override
		protected void onCancel2() 
		{
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		isDestroyed = false;
		phoneStateListener = new CallStateListener();
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmartCam");

		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		try 
		{
			isPlaying = false;

			initData();
			initViews();
			initViews2();
			initOptionMenu();
			initMediaView();
			initLayout();
			initPresenter();
			initPlayer();

			// On a language change the activity only hides the connecting layout and runs
			// onPhoneRinging. It skips the camera type fetch and never starts playback here.
			if (changeLanguage) 
			{
				connectingLayout.setVisibility(View.GONE);
				onPhoneRinging();
				return;
			} 
			else 
			{
				if (AppUtils.getModelType(cameraId) == AppConfig.CameraModel.MODEL_SNH_V6430BN) 
				{
					// Only this model asks for its camera type before playback starts.
					fetchCameraType();
				}

				if (AppUtils.isV6410PnModel(cameraId)) 
				{
					// V6410PN cameras first request privacy and date/time state instead of going
					// straight to afterCheckSchedule.
					requestPrivacyAndDateTime();
				} 
				else 
				{
					afterCheckSchedule();
				}
			}
		} 
		catch (Exception e) 
		{
			AppLog.logException(TAG, e);
		}

		// This has its own try so the call state listener is still registered when any init step
		// above throws.
		try 
		{
			startPhoneStateListener();
		} 
		catch (Exception e) 
		{
			AppLog.logException(TAG, e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// This resets the flag that localeReceiver sets on a locale change, so a fresh intent is
		// never treated as a language change.
		intent.putExtra("extrasChangeLanguage", false);
		setIntent(intent);
		// This stays true only until onResume clears it, which lets onStart tell a relaunch
		// through onNewIntent apart from a normal restart.
		isPlaying = true;

		initData();
		initViews();
		initViews2();
		initOptionMenu();
		initMediaView();
		initLayout();
		initPresenter();
		initPlayer();

		if (AppUtils.isV6410PnModel(cameraId)) 
		{
			requestPrivacyAndDateTime();
		} 
		else 
		{
			afterCheckSchedule();
		}
	}

	final void afterCheckSchedule()
	{
		// Once back has been pressed, a late schedule reply must not restart playback on an
		// activity that is closing.
		if (isBackPressed)
		{
			AppLog.error2(TAG, "[afterCheckSchedule] isBackPressed. skip");
			return;
		}

		startPlayback();

		if (AppUtils.isV6410PnModel(cameraId)) 
		{
			// Presets and tracking state are fetched only after playback has been started, and
			// only for V6410PN cameras.
			requestGetAllPreset();

			queryTrackingStatus();
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		AppLog.debug2(TAG, "onStart isNewIntent=" + isPlaying);

		// isPlaying is true only between onNewIntent and the next onResume.
		if (isPlaying) {
			dismissDefaultDialog();
		}

		countdownView.setVisibility(View.GONE);
		relayModeText.setVisibility(View.GONE);
		setInfoTextColor(false);
		refreshOptionMenu(false);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		AppLog.debug2(TAG, "=======onResume========");

		surfaceView.onResume();

		try 
		{
			if (xmppController == null) 
			{
				xmppController = XmppManager.getInstance();
			}
			if (wakeLock != null) 
			{
				// The screen-bright wake lock is acquired on every resume and keeps the display on
				// while the view is live.
				wakeLock.acquire();
			}

			cancelNotification();
			registerScreenReceiver();
			applyOrientation(getResources().getConfiguration());
		} 
		catch (Exception e) 
		{
			AppLog.logException(TAG, e);
		}

		// This has a separate try so the mic is still unmuted when the block above fails.
		try 
		{
			if (micController != null) 
			{
				micController.unmute();
			}

		} 
		catch (Exception e) 
		{
			AppLog.logException(TAG, e);
		}
		isPlaying = false;
	}

	@Override
	public void dismissDefaultDialog()
	{
		super.dismissDefaultDialog();
		// flag1 is cleared whenever the default dialog goes away, including through the screen-off
		// path.
		flag1 = false;
	}

	@Override
	public void onBackPressed() 
	{
		AppLog.debug2(TAG, "onBackPressed()");

		try 
		{
			// Back is handled in priority order: the guide pager swallows it, then the record
			// panel, the expanded controls and motion zone mode each consume it. Only after that
			// does the activity start to close.
			if (viewPager != null && viewPager.isShown()) 
			{
				return;
			}

			if (isRecordPanelVisible()) {
				clickTwoWay();
				return;
			}

			if (anchorLayout != null && anchorLayout.getVisibility() == View.VISIBLE) 
			{
				setControlBarVisible(false);
				setPtPanelVisible(false);
				controlsLayout.setVisibility(View.GONE);
				surfaceView.updateZoomLayoutPosition(0, 10);
				return;
			}

			if (isMotionZoneMode) {
				releaseSessionManager(false);
				return;
			}

			// This is set before teardown so afterCheckSchedule ignores any reply that arrives
			// during shutdown.
			isBackPressed = true;

			// When already idle there is nothing to stop or disconnect, so the activity just
			// finishes.
			if (mediaController.isIdle()) 
			{
				AppLog.error2(TAG, "[onBackPressed] already disconnected");
				finish();
				return;
			}

			stopPlayback();

			disconnectAll();

			exitActivity(false);
		} 
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * true switches the stream to the motion zone profile. false restores user orientation, stored
	 * video quality, the display profile and, on V6410PN, presets and tracking. Playback is reset
	 * in both cases.
	 */
	private void releaseSessionManager(boolean isActive) 
	{
		AppLog.info2(TAG, "[turnOnMotionZone] isMotionZone : " + isActive);

		isMotionZoneMode = isActive;
		if (isActive)
		{
			mediaController.changeMotionZoneProfile();
		} 
		else 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

			quality=AppPreferences.getVideoQuality(this);
			updateQualityButtons();

			mediaController.changeDisplayProfile();

			removeMotionZoneFragment();

			if (AppUtils.isV6410PnModel(cameraId)) {
				requestGetAllPreset();
				queryTrackingStatus();
			}
		}
		resetPlayback();
	}

	/**
	 * Handles the PT save, tracking, home and preset buttons.
	 */
	private View.OnClickListener ptClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Clicks are ignored while btnPTSaveId is still 0.
			if (btnPTSaveId == 0)
			{
				return;
			}

			int id = view.getId();
			int presetIndex = 1;
			if (id == R.id.btnPTSave)
			{
				TrackingData trackingData = cameraSession.getTrackingData();
				// If trackingData is null, a save click does nothing at all.
				if (trackingData != null && trackingData.isTrackingEnabled())
				{
					// auto tracking has to be released before a preset can be saved
					setTrackingTargetLock(false, new XmppResultCallback()
					{
						@Override
						public void onSuccess()
						{
							super.onSuccess();
							hideLoading();
							ToastHelper.makeText(getApplicationContext(), R.string.release_pt_auto_tracking, 1).show();
							// The add preset dialog opens only after the target lock release
							// succeeds. On timeout or error only a toast is shown.
							showAddPresetDialog(true);
						}

						@Override
						public void onTimeout()
						{
							super.onTimeout();
							AppLog.error2(TAG, "IPC CMD_TRACKING_TARGETLOCK timeout");
							hideLoading();
							ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
						}

						@Override
						public void onError(int errorCode)
						{
							AppLog.error2(TAG, "IPC CMD_TRACKING_TARGETLOCK error");
							hideLoading();
							ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
						}
					});
				}
				else if (trackingData != null)
				{
					showAddPresetDialog(true);
				}
			}
			else if (id == R.id.ptTracking)
			{
				setAutoTracking(!trackingButton.isSelected());
			}
			else
			{
				// home is preset 1, the preset view groups are 3, 4 and 5
				if (id == R.id.firstPresetViewGroup)
				{
					presetIndex = 3;
				}
				else if (id == R.id.secondPresetViewGroup)
				{
					presetIndex = 4;
				}
				else if (id == R.id.thirdPresetViewGroup)
				{
					presetIndex = 5;
				}
				else if (id != R.id.ptHome)
				{
					presetIndex = -1;
				}
				// Home keeps the default index 1, and any unrecognised id passes -1 on to
				// movePreset.
				movePreset(presetIndex);
			}
		}
	};

	private View.OnClickListener presetDeleteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The same btnPTSaveId guard as the PT click listener applies. Indexes 3 to 5 match
			// the preset view groups there.
			if (btnPTSaveId == 0)
			{
				return;
			}

			int id = view.getId();
			if (id == R.id.firstPresetDeleteView)
			{
				deletePreset(3);
			}
			else if (id == R.id.secondPresetDeleteView)
			{
				deletePreset(4);
			}
			else if (id == R.id.thirdPresetDeleteView)
			{
				deletePreset(5);
			}
		}
	};

	private View.OnTouchListener ptTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				view.setPressed(true);
				startPtMove(view.getId());
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				view.setPressed(false);
				stopPtMove();
			}
			// The whole touch stream is consumed so that ACTION_UP reaches this listener and stops
			// the move begun on ACTION_DOWN.
			return true;
		}
	};

	private View.OnClickListener presetRadioClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Clicks count only while the add preset dialog is showing. Each row id selects its
			// matching stored radio id in popupPTRadioGroup.
			if (addPresetDialog != null && addPresetDialog.isShowing())
			{
				if (contentView == null)
				{
					return;
				}

				RadioGroup group = (RadioGroup) contentView.findViewById(R.id.popupPTRadioGroup);
				int id = view.getId();
				if (id == popupPTContentFirstId)
				{
					AppLog.debug2(TAG, "[PT-onClick] First");
					group.check(mode);
				}
				else if (id == popupPTContentThirdId)
				{
					AppLog.debug2(TAG, "[PT-onClick] Third");
					group.check(level);
				}
				else if (id == connectionRetries)
				{
					AppLog.debug2(TAG, "[PT-onClick] Fourth");
					group.check(popupPTRadioFourthId);
				}
				else if (id == flipState)
				{
					AppLog.debug2(TAG, "[PT-onClick] Fifth");
					group.check(alertSeq);
				}
			}
		}
	};

	/**
	 * Handles incoming broadcasts.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try 
			{
				AppLog.debug2(TAG, "ScreenReceiver : " + intent.getAction());
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
				{
					// A screen-off broadcast alone is not enough; the media is stopped only when
					// the screen is really off or the keyguard is locked.
					if (AppUtils.isScreenOff(MediaLive.this) || AppUtils.isKeyguardLocked(MediaLive.this)) 
					{
						dismissDefaultDialog();
						flag1 = false;
						pauseMedia();
						stopMedia();

						try 
						{
							// onPhoneRinging runs last and in its own try, so its failure cannot
							// undo the pause and stop above.
							onPhoneRinging();
						} 
						catch (Exception e) 
						{
							AppLog.logException(TAG, e);
						}
					}
				}

			} 
			catch (Exception e) 
			{
				AppLog.logException(TAG, e);
			}
		}
	};

	private AlertDialog dialog;

	private BroadcastReceiver localeReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) 
			{
				Intent i = getIntent();
				// The flag is stored on the activity's own intent rather than acted on here.
				i.putExtra("extrasChangeLanguage", true);
				setIntent(i);
				dismissDefaultDialog();
				AppLog.debug2(TAG, "===== BroadcastReceiver change Locale    ");
			}
		}
	};

	private LogListener logListener = new LogListener() 
	{
		@Override
		public void onEvent(int error, CameraSettingsData config) 
		{
			AppLog.debug2(TAG, "onReceiveCmdImage()  filter = " + error);
			// Across these listeners, 0 refreshes from the config already cached in cameraSession.
			// 1 stores the new config first and then refreshes. Other codes are ignored.
			switch (error) 
			{
			case 0:
				refreshBrightness();
				break;

			case 1:
				cameraSession.setImageData(config);
				refreshBrightness();
				break;

			default:
				break;
			}
		}
	};

	private InfoListener videoListener = new InfoListener() 
	{
		@Override
		public void onEvent(int error, RelayData config) 
		{
			AppLog.debug2(TAG, "onReceiveCmdVideo   filter = " + error);
			switch (error) 
			{
			case 0:
				refreshMirrorFlip();
				break;

			case 1:
				cameraSession.setVideoData(config);
				AppLog.debug2(TAG, "OnReceiveCmdVideoListener");
				refreshMirrorFlip();
				break;

			default:
				break;
			}
		}
	};

	private AlarmListener cmosListener = new AlarmListener() 
	{
		@Override
		public void onEvent(int error, FlagBlockData config) 
		{
			AppLog.debug2(TAG, "onReceiveCmdCmos()  filter = " + error);
			switch (error) 
			{
			case 0:
				refreshFlipState();
				break;

			case 1:
				cameraSession.setCmosData(config);
				refreshFlipState();
				break;

			default:
				break;
			}
		}
	};

	private PlayListener recordListener = new PlayListener() 
	{
		@Override
		public void onEvent(int error, DualFlagData config) 
		{
			AppLog.debug2(TAG, "onReceiveCmdRecord filter = " + error);
			switch (error) 
			{

			case 1:
				cameraSession.setRecordData(config);
				// Storing the record data triggers a storage information request, whose reply goes
				// to storageListener and then to checkSdCardStatus.
				xmppRequester.sendCommand(CommandData.Command.CMD_STORAGE_INFORMATION, CommandData.XmppConstant.ACTION_GET, 0, deviceId);
				break;

			default:
				break;
			}
		}
	};

	private ListListener storageListener = new ListListener() 
	{
		@Override
		public void onEvent(int error, PtzPresetTable config) 
		{
			AppLog.debug2(TAG, "onReceiveCmdStorage filter = " + error);
			switch (error) 
			{
			case 1:
				cameraSession.setStorageData(config);
				checkSdCardStatus();
				break;

			default:
				break;
			}
		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() 
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		{
			// Either a hardware Enter key or the IME done action hides the keyboard. The event can
			// be null for IME actions, hence the check.
			if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) 
			{
				AppLog.debug2(TAG, "[PT-onEditorAction] IME_ACTION_DONE");

				View view = (contentView == null) ? null : contentView.findFocus();
				if (view == null)
				{
					// When nothing in the dialog has focus, a new unattached view stands in so the
					// hide call still gets a view.
					view = new View(MediaLive.this);
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				return true;
			}
			return false;
		}
	};

	private class SingleTapListener extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			AppLog.debug2(TAG, "[onSingleTapUp]");

			boolean expanded = isControlBarVisible();

			setControlBarVisible(!expanded);
			setPtPanelVisible(!expanded);
			controlsLayout.setVisibility((!expanded) ? View.VISIBLE : View.GONE);

			// The orientation is read from the system resources, not from this activity's
			// configuration.
			int orientation = Resources.getSystem().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
				// In landscape the zoom layout sits 60 below the top while the controls are shown
				// and 10 once they hide. Portrait always uses 10.
				surfaceView.updateZoomLayoutPosition(0, (!expanded) ? 60 : 10);
			} 
			else if (orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				surfaceView.updateZoomLayoutPosition(0, 10);
			}

			// Returning false leaves the tap unconsumed by this listener.
			return false;
		}
	}
}
