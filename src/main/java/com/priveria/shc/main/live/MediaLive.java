/*
 * Runs the live camera screen. It reads the camera identity from the launching intent, builds the
 * option bar, popups and PT panel, then wires an AudioRouter and a LiveConnectionController to the
 * GL surface and connects at the stored video quality. Connection events come back through the
 * LiveViewListener callbacks, which enable or disable option buttons through the buttonViews,
 * featureStates and disabledOptions collections and pick the disconnect dialog to show. Flip,
 * brightness, recording and music settings go out through xmppRequester or XmppManager, and their
 * replies return through the XmppListenerHub listeners, which store data in the shared DataHolder
 * cameraSession and refresh the popups. Pan-tilt moves, presets, tracking and privacy mode are
 * sent through IpcManager as ConnectionConfig lists, with their parameters placed in cameraSession
 * before each send.
 */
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
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.DualFlagData;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.PtzPresetTable;
import com.priveria.shc.data.config.RelayData;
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
import com.priveria.shc.xmpp.XmppResponse.XmppControlError;
import com.priveria.shc.xmpp.callback.XmppListenerHub;
import com.priveria.shc.xmpp.callback.XmppListenerHub.AlarmListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.InfoListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ListListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.LogListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.PlayListener;
import java.util.ArrayList;
import java.util.HashMap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.GestureDetectorCompat;
import com.priveria.shc.data.RosterInfo;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;
import com.priveria.shc.data.FlaggedText;
import com.priveria.shc.main.live.refactoring.TransmissionCallback;
import java.io.File;
import java.util.Hashtable;
import android.app.NotificationManager;
import android.content.IntentFilter;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.main.live.ProfileInfo.VideoQuality;
import com.priveria.shc.main.setup.GeneralSetupVoiceRecord;
import com.priveria.shc.xmpp.XmppResponse;
import com.priveria.shc.xmpp.XmppResponseListener;
import com.priveria.shc.xmpp.ipc.IpcManager;
import android.support.v4.view.ViewPager;
import com.priveria.shc.config.AppConfig.CameraModel;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.refactoring.LiveStreamSession;
import android.graphics.Bitmap;
import android.os.Vibrator;
import com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionError;
import com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionEvent;
import com.priveria.shc.util.PermissionChecker;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.CounterControlData;
import com.priveria.shc.main.live.refactoring.PlaybackStopReason;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.data.config.PresetFlagsData;
import com.priveria.shc.data.config.PtzPreset;
import java.util.Arrays;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.CounterData;
import com.priveria.shc.data.config.ImageSettingsData;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.Packet.Action;
import android.widget.ArrayAdapter;
import com.priveria.shc.data.config.LocationInfo;

public class MediaLive extends BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener 
{
	static final String TAG = MediaLive.class.getSimpleName();

	/**
	 * Music file paths sent to the camera by playMusic when the camera is not in the
	 * isCameraFamilyA group. The index is the popup row, so row 0 plays the first entry;
	 * createMusicPopup only plays rows below this array's length of three.
	 */
	private static final String[] musicNames =
	{ "pcm_s16_8k_mono_brahms.wav", "pcm_s16_8k_mono_brahms_orgel.wav", "pcm_s16_8k_mono_over_the_rainbow.wav" };

	/**
	 * Sound file paths used in place of musicNames for cameras that isCameraFamilyA accepts. Row i
	 * of the music popup plays entry i, and the popup texts are switched to the alarm strings to
	 * match.
	 */
	private static final String[] LABELS =
	{ "police-siren.wav", "Alarm-Siren.wav", "Dog-barking.wav" };

	/**
	 * Direction of a pan-tilt request. handleSwipe picks one from the swipe vector for dragPanTilt
	 * (relative move), and handlePtzButton picks one from the held arrow button for actionPanTilt
	 * (continuous move).
	 */
	public enum PtAction
	{
		ACTION_PT_UP, ACTION_PT_LEFT, ACTION_PT_RIGHT, ACTION_PT_DOWN
	}

	/**
	 * Each flip choice carries the view id of its icon in the flip popup. The declaration order
	 * also matters: refreshFlipState compares ValueSettings.getLevel() with ordinal(), and
	 * applyFlip writes levels 0 to 3 in the same order, so reordering the constants would break
	 * the mapping.
	 */
	private enum FlipMode
	{
		FLIP_NORMAL(R.id.iv_flip1), FLIP_WIDTH(R.id.iv_flip2), FLIP_HEIGHT(R.id.iv_flip3), FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

		private int id;

		FlipMode(int id)
		{
			this.id = id;
		}
	}

	/**
	 * Launch mode read from the "wizardType" extra, defaulting to 10000. finish() routes on this
	 * value: 10002, 10003 and 10005 go to MainTab, 10007 just closes, and any other value uses the
	 * default path.
	 */
	private int wizardType;

	private LinearLayout connectingLayout;

	private ProgressBar progressBar;

	/**
	 * touchDownX and touchDownY hold the ACTION_DOWN point of a swipe. handleSwipe subtracts them
	 * from the ACTION_UP point (touchDownX2, touchDownY2) and keeps the result in deltaX and
	 * deltaY.
	 */
	private float touchDownX;
	private float touchDownY;
	private float scale;
	private float touchDownX2;
	private float deltaX;
	private float deltaY;

	/**
	 * Live stream connection created in initPlayer and registered as a channel on both the surface
	 * view and the audio router. Most enable decisions ask it whether it is connected, active,
	 * idle or on XMPP relay.
	 */
	private LiveConnectionController mediaController;

	/**
	 * Audio router created and started in initPresenter. It is unmuted on resume and while the mic
	 * button is up, muted while the mic button is held, and released in releasePresenter.
	 */
	private AudioRouter micController;
	/**
	 * Motion-zone fragment. It is set only between addMotionZoneFragment and
	 * removeMotionZoneFragment, so every use outside that window checks for null first.
	 */
	private MotionZoneFragment mediaPresenter;
	private GestureDetectorCompat gestureDetector;

	/**
	 * Guard for showManualPrivacyModeDialog. It is assigned only there and never set back to null,
	 * so that dialog appears at most once per activity instance. cameraOffDialog, in contrast, is
	 * cleared in its dismiss listener.
	 */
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
	/**
	 * Set by the onError callback of the mic-down command. handleMicTouchUp skips the stop command
	 * when the start never succeeded.
	 */
	private boolean micTouchFailed = false;
	private PopupWindow musicPopup;
	private LinearLayout musicLayout;
	private PopupWindow presetPopup;
	private LinearLayout presetLayout;
	private PopupWindow ptPopup;
	private ViewGroup controlContainer;
	private ListView deviceList;

	/**
	 * Adapter for the ten voice slots in the voice-play popup. It colours rows by currentStatus,
	 * so every change of currentStatus is followed by notifyDataSetChanged.
	 */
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

	/**
	 * View ids for the PT panel and the preset-save dialog, filled once by initPtPanel.
	 * btnPTSaveId stays 0 until then, and the PT click handlers, setPtPanelVisible and
	 * showPtSaveDialog return early while it is 0.
	 */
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

	/**
	 * mode and level hold the ids of the first and third radio buttons of the preset-save dialog,
	 * as set in initPtPanel. presetRadioClickListener checks these radios when their text fields
	 * are tapped.
	 */
	private int mode = 0;
	private int level = 0;

	/**
	 * Id of the fourth radio button of the save dialog. It is checked when the fourth name field
	 * is tapped.
	 */
	private int popupPTRadioFourthId = 0;

	/**
	 * alertSeq holds the id of the fifth radio button of the save dialog, and
	 * popupPTContentFirstId and popupPTContentThirdId hold the first and third content fields. All
	 * are compared with clicked view ids.
	 */
	private int alertSeq = 0;
	private int popupPTContentFirstId = 0;
	private int popupPTContentThirdId = 0;

	/**
	 * connectionRetries holds the id of the fourth name field and flipState the id of the fifth.
	 * presetRadioClickListener and setPtRadioButtonFocus compare view ids against them.
	 */
	private int connectionRetries = 0;
	private int flipState = 0;

	private int firstPresetDeleteId = 0;

	/**
	 * lastFlip and lastBrightness hold the ids of the second and third preset delete buttons, as
	 * resolved in initPtPanel.
	 */
	private int lastFlip = 0;
	private int lastBrightness = 0;

	/**
	 * Set by handleSwipe when a second pointer goes down, so that the ACTION_UP of a pinch is not
	 * treated as a pan swipe. The next ACTION_DOWN clears it.
	 */
	private boolean isRecording = false;

	/**
	 * Set to true only when requestGetAllPreset succeeds, and reset by initData. setPtPanelVisible
	 * requires it, so the PT panel stays hidden until the preset list has loaded.
	 */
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

	/**
	 * Set by hideGuide. Once true, showGuideViewPager returns at once, so the guide appears at
	 * most once per activity instance.
	 */
	private boolean guideShown;

	/**
	 * Screen-bright wake lock created in onCreate, acquired in onResume when not held, and
	 * released in onStop.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Source of the voice file map and the voice files that the voice-play popup lists and sends.
	 */
	private VoiceManager liveManager2;

	// for incoming call
	private CallStateListener phoneStateListener;

	/**
	 * Creates phone recording directories and deletes them when a recording is too short to keep.
	 */
	private RecordManager cameraRegistry;
	/**
	 * Shared data holder. Camera settings replies are stored here, and every IpcManager send reads
	 * its parameters from it, so each request method stores its parameter object before calling
	 * send.
	 */
	DataHolder cameraSession;
	private DeviceIdentityData cameraConfig;
	/**
	 * IR mode timer started by updateIrMode. irLedTimer2 is the ManualRecordTimer that keeps
	 * SD-card recording going and carries the record number in its label.
	 */
	private IrLedTimer irLedTimer;
	private ManualRecordTimer irLedTimer2;
	private XmppManager xmppController;
	/**
	 * Camera-off status. onTouchEvent and onConnected treat null or NOT_SUPPORTED_FIRMWARE_VERSION
	 * as "privacy mode unsupported", which allows swipes and hides the privacy button.
	 */
	CameraOffScheduleData.CameraOffStatus cameraInfo;
	String cameraId;
	private String privateKey;
	String deviceId;
	private String cameraName;
	/**
	 * Index of the highlighted voice slot, or -1 for none. Each transmission callback resets it to
	 * -1 and refreshes the list.
	 */
	private int currentStatus = -1;
	/**
	 * Set to true by onNewIntent and back to false at the end of onResume. onStart uses it to
	 * dismiss the default dialog left over from the previous intent.
	 */
	private boolean isPlaying;
	private boolean isTouch1;
	/**
	 * Once the user backs out, afterCheckSchedule no longer starts the player, and onDisconnected
	 * finishes instead of showing a generic disconnect dialog.
	 */
	private boolean isBackPressed;
	/**
	 * Set first thing in onDestroy so that late onDisconnected calls do nothing.
	 */
	private boolean isDestroyed;
	private boolean isTouch2;
	private boolean flag1;
	private boolean isTouch3;
	private boolean isTouch4;
	private boolean isSnapShot1;
	/**
	 * Read from the "extrasChangeLanguage" extra. When true, onCreate shows the disconnected
	 * dialog instead of connecting. onNewIntent clears the extra so the new intent connects
	 * normally.
	 */
	private boolean changeLanguage;
	private boolean isSnapShotPending;
	/**
	 * True while the motion-zone editor is active. Touches then go to the fragment, and a
	 * disconnect leads to the ROI failure dialog instead of the usual messages.
	 */
	private boolean isMotionZoneMode;
	/**
	 * OR'ed into the stored PT panel setting in setPtPanelVisible, so it can force the panel to be
	 * allowed.
	 */
	private boolean isPtPanelVisible = false;

	/**
	 * buttonViews maps each option-bar button present in the inflated layout. featureStates keeps
	 * per-button enabled values that survive a global enable when updateOptionMenuEnabled finds
	 * any. disabledOptions lists buttons that setOptionMenuEnabled forces off.
	 */
	private HashMap<ButtonId, ImageView> buttonViews;
	private HashMap<ButtonId, Boolean> featureStates;
	private ArrayList<ButtonId> disabledOptions;

	/**
	 * Current stream quality. It starts at LOW and is replaced by the stored preference in
	 * initData. setVideoQuality changes it without saving it, and releaseSessionManager reloads
	 * the stored preference.
	 */
	private ProfileInfo.VideoQuality quality = ProfileInfo.VideoQuality.LOW;

	private HashMap<FlipMode, ImageView> flipButtonViews;
	private Button privacyButton;

	/**
	 * Directory made for the current phone recording. clearPhoneRecording deletes it if the
	 * recording stopped before minRecordTimePassed became true, then clears it.
	 */
	private String phoneRecordPath;
	private XmppControlError lastXmppErrorCode = XmppControlError.XmppControlErrorNone;
	// ui
	private PopupWindow voicePopup = null;
	private float touchDownY2;
	/**
	 * True while a default dialog from showDisconnectDialog or setupLiveCertificate is showing, or
	 * once the privacy dialog is up. While true, showDialogOrQueue drops new dialogs and the
	 * disconnect and ROI dialogs return early.
	 */
	private boolean featureFlag2 = false;
	/**
	 * Marks the second after a capture, while the capture button shows as selected.
	 */
	private boolean captureInProgress = false;
	/**
	 * From the "fromPopup" extra. When true, the default finish path opens CameraHome for this
	 * camera before closing.
	 */
	private boolean fromPopup = false;
	/**
	 * Used as the mic idle flag. initData sets it true, a mic press sets it false, and a release
	 * sets it true again, so a second press without a release sends no new command.
	 */
	private boolean dataReady = false;
	/**
	 * irModeRequested is the user's toggle. irModeRunning is true from the ON request until the IR
	 * timer reports 200, 202 or 203.
	 */
	private boolean irModeRequested = false;
	private boolean irModeRunning = false;
	/**
	 * Becomes true once the phone recording progress passes 5 seconds. Until then the record
	 * button stays disabled, and a stop deletes the directory.
	 */
	private boolean minRecordTimePassed = false;
    /**
     * Result of the previous manual-recording response. sendRecordStart compares it with
     * ResourceBusy to decide whether a second busy reply ends the recording.
     */
    private com.priveria.shc.xmpp.XmppResponse.XmppControlError lastXmppError = com.priveria.shc.xmpp.XmppResponse.XmppControlError.XmppControlErrorNone;
	/**
	 * Handles Phone States
	 */
	private class CallStateListener extends PhoneStateListener 
	{
		/**
		 * Only the ringing state acts: it shows the disconnected dialog, clears the motion zone
		 * and stops the stream. Idle and off-hook states are only logged.
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) 
		{
			if (state == TelephonyManager.CALL_STATE_IDLE) 
			{
				AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
			} 
			else if (state == TelephonyManager.CALL_STATE_RINGING) 
			{
				AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
				try 
				{
					// onPhoneRinging clears featureFlag2 before showing the dialog, so the
					// disconnect message appears even if another dialog had set the flag.
					onPhoneRinging();

					if (mediaPresenter != null) {
						mediaPresenter.clearZone();
					}

					// Stops the stream after the zone is cleared. An exception here is logged and
					// does not leave the listener.
					stopPlayer();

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
		/**
		 * computeResult forwards to deliverResult, which returns null, so the callback passed in
		 * updateIrMode acts on the result code alone.
		 */
		@Override
		protected Object computeResult(int resultCode)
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
					// The checks run only after each 15-second sleep, so a cancel or the
					// 120-second timeout set in updateIrMode can be noticed up to 15 seconds late.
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
				// An interrupt, such as one from cancel2, is reported as the same "finished" code
				// as a normal finish. updateIrMode clears IR state for both codes.
				return 202;
			}
			catch (Exception e) 
			{
				// Any other failure is also mapped to the finished code, so the IR button is still
				// cleared.
				AppLog.logException(TAG, e);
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

	/**
	 * The init steps run in a fixed order. initData supplies cameraId, deviceId and cameraName;
	 * initViews creates anchorLayout and the text views that initOptionMenu and initPopups use;
	 * initPresenter must come before initPlayer, which registers the controller on micController.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		isDestroyed = false;
		phoneStateListener = new CallStateListener();
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is created here but only acquired in onResume, so it is held only while
		// the activity is in the foreground.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmartCam");

		// Hardware volume keys then change the media stream that the live audio plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		try 
		{
			isPlaying = false;

			initData();
			initViews();
			registerListeners();
			initOptionMenu();
			supportSingleStream();
			initPopups();
			initPresenter();
			initPlayer();

			// Language-change relaunch: the stream is not started and the disconnected dialog is
			// shown. The return leaves onCreate, so the phone state listener below is not
			// registered on this path.
			if (changeLanguage) 
			{
				connectingLayout.setVisibility(View.GONE);
				onPhoneRinging();
				return;
			} 
			else 
			{
				// Asks the camera for its housing type. The reply updates disabledOptions
				// asynchronously and takes effect at the next setOptionMenuEnabled.
				if (AppUtils.getModelType(cameraId) == AppConfig.CameraModel.MODEL_SNH_V6430BN) 
				{
					fetchCameraType();
				}

				// For models that isV6410PnModel accepts, the privacy schedule and date-time are
				// read first and the player is not started here. afterCheckSchedule, which the
				// privacy dialogs call, starts it later.
				if (AppUtils.isV6410PnModel(cameraId)) 
				{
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

		// A separate try block lets the call-state listener register even when the setup above
		// failed.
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
		// Clears the language flag on the new intent so the init below connects instead of showing
		// the disconnected dialog.
		intent.putExtra("extrasChangeLanguage", false);
		setIntent(intent);
		// Makes the following onStart dismiss any default dialog from the previous session.
		isPlaying = true;

		// If an audio router already exists, the previous connection is stopped and the router
		// released before the rebuild replaces them.
		if (micController != null)
		{
			stopPlayer();
			releasePresenter();
		}

		initData();
		initViews();
		registerListeners();
		initOptionMenu();
		supportSingleStream();
		initPopups();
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

	/**
	 * Starts the stream unless the user already pressed back. For models that isV6410PnModel
	 * accepts, it also loads the preset names and the tracking state that drive the PT panel and
	 * the ROI button.
	 */
	final void afterCheckSchedule()
	{
		if (isBackPressed)
		{
			AppLog.error2(TAG, "[afterCheckSchedule] isBackPressed. skip");
			return;
		}

		startPlayer();

		if (AppUtils.isV6410PnModel(cameraId)) 
		{
			requestGetAllPreset();

			queryTrackingStatus();
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		AppLog.debug2(TAG, "onStart isNewIntent=" + isPlaying);

		if (isPlaying) {
			dismissDefaultDialog();
		}

		countdownView.setVisibility(View.GONE);
		relayModeText.setVisibility(View.GONE);
		setInfoTextColor(false);
		updateOptionMenuEnabled(false);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		AppLog.debug2(TAG, "=======onResume========");

		surfaceView.onResume();

		try 
		{
			// The XMPP manager is re-fetched if onNewIntent or a recreate left it unset.
			if (xmppController == null) 
			{
				xmppController = XmppManager.getInstance();
			}
			if (wakeLock != null && !wakeLock.isHeld()) 
			{
				// The screen-bright wake lock is acquired on resume when not held and keeps the display on
				// while the view is live.
				wakeLock.acquire();
			}

			// Cancels a fixed notification id and re-registers the screen receiver.
			// registerScreenReceiver unregisters first, so repeated resumes do not stack
			// registrations.
			cancelNotification();
			registerScreenReceiver();
			// Lays out the two-way panel and reopens any open popup for the current orientation.
			applyOrientation(getResources().getConfiguration());
		} 
		catch (Exception e) 
		{
			AppLog.logException(TAG, e);
		}

		try 
		{
			// Restores live audio that a held mic press or a pause may have muted.
			if (micController != null) 
			{
				micController.unmute();
			}

		} 
		catch (Exception e) 
		{
			AppLog.logException(TAG, e);
		}
		// Ends the "new intent" window that onStart checks.
		isPlaying = false;
	}

	@Override
	public void dismissDefaultDialog()
	{
		super.dismissDefaultDialog();
		flag1 = false;
	}

	@Override
	public void onBackPressed() 
	{
		AppLog.debug2(TAG, "onBackPressed()");

		try 
		{
			if (viewPager != null && viewPager.isShown()) 
			{
				return;
			}

			if (isRecordPanelVisible()) {
				clickTwoWay();
				return;
			}

			// Hiding the option bar also hides the PT panel and title and moves the zoom box back
			// to the small offset of 10.
			if (anchorLayout != null && anchorLayout.getVisibility() == View.VISIBLE) 
			{
				setControlsVisible(false);
				setPtPanelVisible(false);
				controlsLayout.setVisibility(View.GONE);
				surfaceView.updateZoomLayoutPosition(0, 10);
				return;
			}

			// Leaves motion-zone editing, which restores the display profile and reconnects
			// instead of closing the screen.
			if (isMotionZoneMode) {
				releaseSessionManager(false);
				return;
			}

			// Set before stopping, so an onDisconnected that arrives while stopping finishes the
			// activity instead of showing a dialog.
			isBackPressed = true;

			// When the controller is already idle there is nothing to stop, so the activity just
			// finishes.
			if (mediaController.isIdle()) 
			{
				AppLog.error2(TAG, "[onBackPressed] already disconnected");
				finish();
				return;
			}

			stopPlayer();

			// clearState(false) also asks the camera to stop manual recording if its timer is
			// running, and cancels all pending XMPP requests.
			clearState(false);

			finish();
		} 
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
		}
	}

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

			// The quality comes back from AppPreferences, so a quality chosen in the popup but not
			// saved elsewhere is replaced here.
			quality=AppPreferences.getVideoQuality(this);
			updateQualityButtons();

			mediaController.changeDisplayProfile();

			removeMotionZoneFragment();

			if (AppUtils.isV6410PnModel(cameraId)) {
				requestGetAllPreset();
				queryTrackingStatus();
			}
		}
		// Shows the connecting overlay while the profile changes. onDisconnected leaves it visible
		// when the stop reason is PROFILE_CHANGED.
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
			// Ignores clicks until initPtPanel has resolved the ids.
			if (btnPTSaveId == 0)
			{
				return;
			}

			int id = view.getId();
			int presetIndex = 1;
			if (id == R.id.btnPTSave)
			{
				// The cached tracking flag comes from the last tracking query. When it is null,
				// the save button does nothing.
				FlagBlockData trackingData = cameraSession.getAccessInfo();
				if (trackingData != null && trackingData.isFlagSet())
				{
					// auto tracking has to be released before a preset can be saved
					setTrackingLock(false, new AcceptAllListener()
					{
						@Override
						public void onSuccess()
						{
							super.onSuccess();
							closeProgressDialog();
							ToastHelper.makeTextFromResource(getApplicationContext(), R.string.release_pt_auto_tracking, 1).show();
							showPtSaveDialog(true);
						}

						@Override
						public void onTimeout()
						{
							super.onTimeout();
							AppLog.error2(TAG, "IPC CMD_TRACKING_TARGETLOCK timeout");
							closeProgressDialog();
							ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
						}

						@Override
						public void onError(int errorCode)
						{
							AppLog.error2(TAG, "IPC CMD_TRACKING_TARGETLOCK error");
							closeProgressDialog();
							ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
						}
					});
				}
				else if (trackingData != null)
				{
					showPtSaveDialog(true);
				}
			}
			else if (id == R.id.ptTracking)
			{
				// Asks for the opposite of the button's current selected state, so each tap
				// toggles auto tracking.
				requestMotionConfig(!trackingButton.isSelected());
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
				// For example, tapping secondPresetViewGroup sets presetIndex to 4 and starts
				// preset 4.
				startPreset(presetIndex);
			}
		}
	};

	private View.OnClickListener presetDeleteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Like the main PT listener, it ignores clicks until the PT ids are resolved.
			if (btnPTSaveId == 0)
			{
				return;
			}

			int id = view.getId();
			// Each delete button maps to preset 3, 4 or 5. createProgressDialog shows a delete
			// confirmation, and only its Delete button calls removePreset.
			if (id == R.id.firstPresetDeleteView)
			{
				createProgressDialog(3);
			}
			else if (id == R.id.secondPresetDeleteView)
			{
				createProgressDialog(4);
			}
			else if (id == R.id.thirdPresetDeleteView)
			{
				createProgressDialog(5);
			}
		}
	};

	private View.OnTouchListener ptTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			// Holding an arrow starts a continuous move; lifting or cancelling sends the stop.
			// Returning true keeps the rest of the gesture coming to this listener.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				view.setPressed(true);
				handlePtzButton(view.getId());
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				view.setPressed(false);
				stopPanTilt();
			}
			return true;
		}
	};

	private View.OnClickListener presetRadioClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Tapping a name field checks its radio button. onCheckedChanged then calls
			// setPtRadioButtonFocus, which makes that field editable. The second slot has no field
			// here.
			if (addPresetDialog != null && addPresetDialog.isShowing())
			{
				if (contentView == null)
				{
					return;
				}

				RadioGroup group = (RadioGroup) contentView.findViewById(R.id.popupPTRadioGroup);
				int id = view.getId();
				// Fields are matched by the ids stored in initPtPanel. For example, a tap on the
				// fourth field checks the radio whose id is in popupPTRadioFourthId.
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
			// Only SCREEN_OFF acts. The filter also has SCREEN_ON, which is logged and ignored.
			try 
			{
				AppLog.debug2(TAG, "ScreenReceiver : " + intent.getAction());
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
				{
					// The stream is torn down only when the device is really off or locked, which
					// AppUtils checks again at delivery time.
					if (AppUtils.isScreenOff(MediaLive.this) || AppUtils.isKeyguardLocked(MediaLive.this)) 
					{
						dismissDefaultDialog();
						flag1 = false;
						// pauseMedia closes an open talk or voice session and stops the player.
						// stopMedia then clears recording state and closes the progress dialog.
						pauseMedia();
						stopMedia();

						try 
						{
							// The disconnected dialog is queued so that the user sees why the
							// stream ended when the screen comes back.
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

	/**
	 * Stream-extension dialog built by showMonitoringDialog. showDisconnectDialog dismisses it
	 * before showing its own dialog.
	 */
	private AlertDialog dialog;

	private BroadcastReceiver localeReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Marks the current intent so that a relaunch for the new locale shows the
			// disconnected dialog instead of reconnecting.
			if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) 
			{
				Intent i = getIntent();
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
			switch (error) 
			{
			case 0:
				refreshBrightness();
				break;

			case 1:
				cameraSession.setCameraSettings(config);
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
				cameraSession.setRelayData(config);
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
		public void onEvent(int error, ValueSettings config) 
		{
			AppLog.debug2(TAG, "onReceiveCmdCmos()  filter = " + error);
			switch (error) 
			{
			case 0:
				refreshFlipState();
				break;

			case 1:
				cameraSession.setLoginInfo(config);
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
				cameraSession.setDualFlag(config);
				xmppRequester.buildGetPacket(Packet.Command.CMD_STORAGE_INFORMATION, Packet.Action.ACTION_GET, 0, deviceId);
				break;

			default:
				break;
			}
		}
	};

	private ListListener storageListener = new ListListener() 
	{
		@Override
		public void onEvent(int error, com.priveria.shc.data.config.VideoFormatData config) 
		{
			AppLog.debug2(TAG, "onReceiveCmdStorage filter = " + error);
			switch (error) 
			{
			case 1:
				cameraSession.setPlaybackInfo(config);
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
			// Enter from a hardware key (event present) or the IME Done action both close the
			// keyboard. Other actions return false so the default handling runs.
			if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) 
			{
				AppLog.debug2(TAG, "[PT-onEditorAction] IME_ACTION_DONE");

				View view = (contentView == null) ? null : contentView.findFocus();
				if (view == null)
				{
					// If nothing in the dialog has focus, a new unattached view is used so
					// hideSoftInputFromWindow still gets a view to take a window token from.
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

			boolean expanded = isControlsVisible();

			setControlsVisible(!expanded);
			setPtPanelVisible(!expanded);
			controlsLayout.setVisibility((!expanded) ? View.VISIBLE : View.GONE);

			// In landscape the zoom layout moves to offset 60 while the bar shows and 10 when
			// hidden; in portrait it stays at 10. The orientation comes from the system resources.
			int orientation = Resources.getSystem().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
				surfaceView.updateZoomLayoutPosition(0, (!expanded) ? 60 : 10);
			} 
			else if (orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				surfaceView.updateZoomLayoutPosition(0, 10);
			}

			// Returning false leaves the event unconsumed by the detector.
			return false;
		}
	}

	@Override
	protected void onPause() {
		// Pauses the GL surface, hides the keyboard and closes the preset-save dialog, so neither
		// remains attached while the activity is in the background.
		super.onPause();
	    surfaceView.onPause();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		View focus = null;
		if(contentView != null){
			focus = contentView.findFocus();
		}

		if(focus == null){
			
			AppLog.debug2(TAG, "[PT-onDismiss] focus not found");
			
			focus = new View(this);
		}
		
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);

		if(addPresetDialog != null && addPresetDialog.isShowing()){
			addPresetDialog.dismiss();
		}
		
		try {
			// resumeMedia re-applies the configuration and, if the screen is off or locked, tears
			// the stream down.
			resumeMedia();
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}

	@Override
	protected void onStop() {
		// Releases the wake lock, then releaseMedia unregisters the screen receiver, stops the
		// stream and clears the surface. Each step has its own try so one failure does not skip
		// the next.
		AppLog.debug2(TAG, "onStop()");
		
		try {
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
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AppLog.debug2(TAG, "onDestroy()");
		// Set before anything else so that onDisconnected callbacks arriving during teardown
		// return at once.
		isDestroyed = true;
		try {
			dismissDefaultDialog();
			// Stops and releases the audio router, then stops call-state events.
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
		
		// The motion-zone fragment is removed on every exit path.
		removeMotionZoneFragment();
		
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
			// Default route: the activity closes. When it was opened from a popup, or the lock
			// manager reports the root task missing, CameraHome is opened first with the JID and
			// private key so there is a screen to return to.
			Bundle extra = null;
			
			if(fromPopup){
				extra = new Bundle();
				extra.putString("JID", deviceId);
				extra.putString("privateKey", privateKey);
				navigateTo(CameraHome.class, extra);
			} else if(lockManager != null && lockManager.isRootTaskMissing()){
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
		// Reopens open popups and repositions the two-way panel for the new orientation.
		applyOrientation(newConfig);
		
		// Resizes the preset-save scroll area: half the scaled screen height in landscape, 250 dp
		// in portrait. onShow in showPtSaveDialog uses the same rule.
		if(addPresetDialog != null && addPresetDialog.isShowing()){
			if(contentView != null){
				ScrollView ptScroll = (ScrollView) contentView.findViewById(R.id.ptScroll);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ptScroll.getLayoutParams();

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
		// While the two-way panel is open, touches do nothing extra on the video.
		if (isRecordPanelVisible()) {
			return super.onTouchEvent(event);
		}
		
		// In motion-zone editing, touches go to the fragment only while connected.
		if (isMotionZoneMode && mediaController.isConnected()) {
			mediaPresenter.forwardTouchEvent(event);
		}
		else if(isControlsVisible()) {
			gestureDetector.onTouchEvent(event);
		}
		else {
			gestureDetector.onTouchEvent(event);
			surfaceView.handleTouch(event);
			CameraOffScheduleData schedule = cameraSession.getGroupInfo();
			// Pan/tilt swipes are allowed when the camera-off status is unknown or unsupported,
			// or when the schedule override is off.
			boolean isSwipeAllowed = cameraInfo == null
					|| cameraInfo == CameraOffScheduleData.CameraOffStatus.NOT_SUPPORTED_FIRMWARE_VERSION
					|| (schedule != null && !schedule.isOverrideOn());

			// Swipe-to-pan needs a direct connection; XMPP relay is excluded.
			if (mediaController.isConnected()
					&& !mediaController.isXmppRelay()
					&& isSwipeAllowed) {

				handleSwipe(event);
			}
		}
		return super.onTouchEvent(event);
	}

	private void handleSwipe(MotionEvent ev){
		// Masking drops the pointer index bits, so the second finger's ACTION_POINTER_DOWN matches
		// its case.
		final int action = ev.getAction();
		final int actionMasked = action & MotionEvent.ACTION_MASK;
		// Swipes are ignored while the bar shows or the video is zoomed, so pinch-zoom panning
		// does not move the camera.
		if(!isControlsVisible() && !surfaceView.isScaled()){
			switch(actionMasked){
			case MotionEvent.ACTION_DOWN:				
				// A new gesture starts as single-touch.
				isRecording = false;
		        touchDownX = ev.getX();
		        touchDownY = ev.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
		    	isRecording = true;
			break;
			// The move is decided on release. For example, down at (100,200) and up at (180,230)
			// gives deltaX 80 and deltaY 30; 80 > 30 is horizontal, and a positive deltaX sends
			// ACTION_PT_RIGHT. Equal magnitudes fall to the vertical branch.
			case MotionEvent.ACTION_UP:
				if (!isRecording) {
					if(!surfaceView.isScaled()){
			    		touchDownX2 = ev.getX();
			            touchDownY2 = ev.getY();
				        deltaX = touchDownX2 - touchDownX;
				        deltaY = touchDownY2 - touchDownY;
				        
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
		// Puts a new editor fragment into the content frame and sets mediaPresenter, which showRoi
		// uses right after this call.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mediaPresenter = new MotionZoneFragment();
		transaction.replace(R.id.fragmentContent, mediaPresenter);
		transaction.commit();
	}

	private void removeMotionZoneFragment() {
		// Only a MotionZoneFragment is removed, and it is made non-editable first. mediaPresenter
		// is cleared whether or not one was found.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
		
		if (fragment != null && fragment instanceof MotionZoneFragment ) {
			MotionZoneFragment zoneFragment = (MotionZoneFragment) fragment;
			zoneFragment.setEditable(false);
			transaction.remove(fragment);
			transaction.commit();
		}
		
		mediaPresenter = null;
	}

	private void setMotionZoneViewSize(){
		// Called from onConnected. In motion-zone mode with an active stream, it locks landscape,
		// hides the controls and sizes the zone to the live video.
		AppLog.debug2(TAG, "[setMotionZoneViewSize] isMotionZoneOn = " + isMotionZoneMode + " , mPlayer.isPlaying() = " + mediaController.isActive());
		
		if(isMotionZoneMode && mediaController.isActive()){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					
					setControlsVisible(false);
					setPtPanelVisible(false);
					toggleLayoutPage(true);
					controlsLayout.setVisibility(View.GONE);
					ProfileInfo profileInfo = mediaController.getLiveView();					
					mediaPresenter.setZonePosition(profileInfo.getVideoWidth(), profileInfo.getVideoHeight());
					mediaPresenter.showZone();
				}
			});
		}
		
		// The connecting overlay is hidden on every call, in either mode.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				connectingLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Records a per-button enabled value in featureStates and applies it to the button. Buttons
	 * not in the inflated layout are skipped, so the value is not stored for them.
	 */
	private void setOptionEnabled(ButtonId buttonId, boolean enabled) {
		try {
			if (buttonViews == null) {
				buttonViews = new HashMap<ButtonId, ImageView>();
			}
			
			boolean isPnCamera = AppUtils.isV6410PnModel(cameraId); 
			FlagBlockData flagBlockData = cameraSession.getAccessInfo();
			
			if (buttonViews != null && featureStates != null && buttonViews.containsKey(buttonId)) {
				
				// ROI is enabled only if requested and, on models that isV6410PnModel accepts,
				// auto tracking is off or unknown. For example, that model with the tracking flag
				// set and enabled true gives false.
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

	/**
	 * Removes the stored override for a button, so the next setOptionMenuEnabled with kept states
	 * applies the general value to it.
	 */
	private void setErrorHandler(ButtonId buttonId) {
		try {
			
			if (featureStates != null && buttonViews.containsKey(buttonId)) {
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
				startTimeOut(15000, callback, isRoi);
			}
		});
		
	}

	/**
	 * Shows the ROI failure dialog. The message depends on whether the connection failed or only
	 * entering ROI did. It is skipped if a default dialog is already flagged, and the disconnected
	 * dialog is shown instead when the stream is down.
	 */
	private void setupLiveCertificate(boolean parameter) {
		final boolean isConnectFail = parameter;
		AppLog.error2(TAG, "showROIConnectFailDialog()");
		
		if(featureFlag2){
			AppLog.error2(TAG, "showROIConnectFailDialog isAlreadyDisconnect = " + featureFlag2 + ", fail showPopup!!");
			return;
		}

	    if (!mediaController.isConnected()) {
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
						
						// onShow sets the flag that blocks other dialogs; onRetry, onHide and
						// onClick clear it.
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
						public void onDismiss() {
						}
						
						@Override
						public void onClick() {
							// Confirming returns to live view: the orientation is unlocked with
							// the bars shown, the stream restarts, PT data is reloaded, the
							// fragment is removed and the connecting overlay is shown.
							setFlipMode(false);
							
							AppLog.debug2(TAG, "showMotionZoneConnectFailDialog mPlayer.isPlaying()="
									+ mediaController.isActive());
							startPlayer();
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
							
							// After a connection failure, the bars are hidden again and fullscreen
							// is allowed.
							if(isConnectFail){
								toggleLayoutPage(true);
								setControlsVisible(false);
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
		// Dispatches option-bar and privacy button clicks. PT panel buttons have their own
		// listeners.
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
			// On models that isV6410PnModel accepts, the camera first goes to the home preset;
			// goHome opens the ROI editor only after that succeeds.
			if(AppUtils.isV6410PnModel(cameraId)){
				if (mediaPresenter != null) mediaPresenter.clearZone();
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
			// The voice-play button toggles its popup. Opening it first sends a secure command, in
			// showVoicePlayPopup.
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
				// The info button only marks itself selected here.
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

		// Inflates the base layout and looks up the views used throughout. Everything here has to
		// be done again after setContentView, which onNewIntent triggers.
		setContentView(R.layout.media_live);
		surfaceView = (SHCGLSurfaceView) findViewById(R.id.MediaView_Frame);
		connectingLayout = (LinearLayout) findViewById(R.id.connectingLinearLayout);
		progressBar = (ProgressBar) findViewById(R.id.connectingProgressBar);

		anchorLayout = (LinearLayout) findViewById(R.id.optionBottomLayout);
		
		
		// The two-way talk panel holds the push-to-talk mic button and starts hidden. Its
		// visibility is what isRecordPanelVisible reports.
		controlBar = (LinearLayout) findViewById(R.id.ll_twoway);
		micButton = (ImageView) controlBar.findViewById(R.id.iv_twoway_mic);
		controlBar.setVisibility(View.GONE);
		
		
		initMicButton();
		
		controlsLayout = (ViewGroup) findViewById(R.id.titleLayout);
		controlsLayout.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(cameraName);

		relayModeText = (TextView) findViewById(R.id.tv_relaymode);
		relayModeText.setVisibility(View.GONE);
		countdownView = (TextView) findViewById(R.id.Xmpp_Stream_Counter);
		countdownView.setVisibility(View.GONE);

		// The privacy button starts hidden and unselected. onConnected shows it for supported
		// firmware.
		privacyButton = (Button) findViewById(R.id.manualCameraOff);
		privacyButton.setBackgroundResource(R.drawable.selector_privacy_mode_button);
		privacyButton.setVisibility(View.GONE);
		// mediaController is still null on the first create, so this disables the button.
		updatePrivacyButton(false);

		adjustHeaderLayout();
	}

	private void initOptionMenu() {
		try {
			
			// Picks the option bar layout for the camera model; unknown models use the same layout
			// as the default case.
			com.priveria.shc.config.AppConfig.CameraModel model = AppUtils.getModelType(cameraId);
			LayoutInflater inflater = LayoutInflater.from(this);
			View optionMenuView = null;
			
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

			// The maps are rebuilt on each call, which drops any stored per-button state and any
			// disabled options.
			buttonViews = new HashMap<ButtonId, ImageView>();
			featureStates = new HashMap<ButtonId, Boolean>();
			disabledOptions = new ArrayList<ButtonId>();
			
			// Only buttons present in the chosen layout are registered, so later lookups return
			// null for the others.
			for(ButtonId buttonId : ButtonId.values()){
				View view = optionMenuView.findViewById(buttonId.iconResId);
				if(view != null){
					// The VQ icon shows the current quality: LOW, MID or HIGH.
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
					// Each found view is cast to ImageView. A view of another type throws, the
					// catch logs it, and the remaining setup in this method is skipped.
					buttonViews.put(buttonId, (ImageView) view);
					AppLog.debug2(TAG, "optionMenuView" + " width:" + view.getWidth() + ", height:" + view.getHeight());
				}
			}
			
			// The bar starts on page one, with every button disabled, and hidden until a tap or
			// the guide shows it.
			anchorLayout.addView(optionMenuView);
			toggleLayoutPage(true);
			updateOptionMenuEnabled(false);
			setControlsVisible(false);

			privacyButton.setSelected(false);
			privacyButton.setOnClickListener(this);

			AppLog.debug2(TAG, "initUIOption()");
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}

	private void supportSingleStream() {
		// Makes sure the surface view exists, since startPlayer can call this for one model before
		// anything else.
		if (surfaceView == null) {
			surfaceView = (SHCGLSurfaceView) findViewById(com.priveria.shc.R.id.MediaView_Frame);
		}
		    
		if (anchorLayout != null) {
            // The bar consumes all its touches, so a tap on the bar does not reach the activity's
            // onTouchEvent and toggle the controls.
            anchorLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

	}

	protected void registerListeners() {
		// Sets up the five XMPP settings reply handlers and a presence listener. onDisconnected
		// later unregisters the hub by passing null.
		if (cameraSession == null) {
			cameraSession = new DataHolder();
		}
		XmppListenerHub listeners = new XmppListenerHub();
		listeners.setLogListener(logListener);
		listeners.setInfoListener(videoListener);
		listeners.setAlarmListener(cmosListener);
		listeners.setPlayListener(recordListener);
		listeners.setListListener(storageListener);
		sessionManager.setChannelState(this, listeners);
		deviceManager.setPresenceListener(new com.priveria.shc.common.cache.PresenceManager.RosterListener() {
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
			public void onPresenceFirstReceived(String jid) {
			}
		});
	}

	/**
	 * 음성 녹음 아이콘
	 * 아이콘 누르고있으면 녹음 손 때면 정지이므로 listener 필요
	 */
	private void initMicButton() {
		// The mic is push-to-talk: down starts talking and up or cancel stops. Returning true
		// keeps the gesture's later events on this view, and errors are logged so the touch stream
		// continues.
		if (micButton != null) {
			micButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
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
    	// Copies the header's current layout parameters, then applies them after the decor view's
    	// next layout pass: a top margin equal to the stored status bar height and a fixed height
    	// of 42 dp.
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
		// Keeps stored per-button states whenever any exist. For example, after
		// setOptionEnabled(ROI, false), a general enable leaves ROI disabled.
		boolean keepStatus = false;
		try {
			if (featureStates != null && featureStates.size() > 0) {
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
		// For each ButtonId in declaration order: with isStatusKeep, a stored value wins over
		// enabled; without it, stored values are cleared and enabled is applied to every button.
		AppLog.debug2(TAG, "setTotalOptionMenuEnable isEnable= " + enabled + " , isStatusKeep= " + isStatusKeep);
		try {
			if (buttonViews != null && featureStates != null) {
				for (ButtonId buttonId : ButtonId.values()) {
					ImageView view = null;
					if (buttonViews.containsKey(buttonId)) {
						view = buttonViews.get(buttonId);
						if (isStatusKeep) {
							if (featureStates.containsKey(buttonId)) {
								boolean stateEnabled = featureStates.get(buttonId).booleanValue();
								if (view != null) {
									view.setEnabled(stateEnabled);
								}
							} else if (view != null) {
								view.setEnabled(enabled);
							}
						} else {
							// The clear runs on each registered button, but only the first clear
							// has any effect.
							featureStates.clear();
							view = buttonViews.get(buttonId);
							if (view != null) {
								view.setEnabled(enabled);
							}
						}
					}
					// Buttons that are always disabled stay disabled
					if (disabledOptions.contains(buttonId) && view != null) {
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
    	// The bar stays visible while the guide pager shows, whatever is requested.
    	int visibility;
    	if(isPagerVisible() || visible){
    		visibility = View.VISIBLE;
    	} else {
    		visibility = View.GONE;
    	}
    	if(anchorLayout != null){
    		anchorLayout.setVisibility(visibility);
    	}
        // On models that isV6410PnModel accepts, the zoom box hides while the bar shows and
        // returns when it hides.
        if(surfaceView != null && AppUtils.isV6410PnModel(cameraId)) {
        	surfaceView.setZoomBoxVisible(0, !visible);
        }
    	
    	// Forcing non-fullscreen keeps the status bar visible while the bar shows.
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
		// Reads everything the screen needs from the intent and singletons. The tap detector,
		// managers and default values are reset on each call.
		gestureDetector = new GestureDetectorCompat(this, new SingleTapListener());
		liveManager2 = VoiceManager.getInstance(this);
		xmppController = XmppManager.getInstance();
		cameraRegistry = RecordManager.getInstance(this);
		if (cameraSession == null) {
			cameraSession = new DataHolder();
		}
		isSnapshotting = false;
		wizardType = 10000;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			privateKey = extras.getString("privateKey");
			deviceId = extras.getString("JID");
			// The launch mode defaults to 10000 when the extra is missing.
			wizardType = extras.getInt("wizardType", 10000);
			fromPopup = extras.getBoolean("fromPopup", false);
			changeLanguage = extras.getBoolean("extrasChangeLanguage", false);
			byte[] systemData = extras.getByteArray("systemData");
			// The identity data comes from the "systemData" byte array and supplies a fallback
			// model name.
			cameraConfig = new DeviceIdentityData(systemData);
		}
		// The model name comes from the roster when it has an entry, otherwise from the identity
		// data. The title is the roster nickname, or the username for the JID when there is no
		// nickname.
		RosterInfo info = deviceManager.getRosterInfo(deviceId);
		if (info != null) {
			cameraId = deviceManager.getModelName2(deviceId);
			cameraName = info.getNickName();
			if (AppUtils.isEmpty2(cameraId)) {
				cameraId = cameraConfig.getDeviceName();
			}
		} else {
			if (AppUtils.isEmpty2(cameraId)) {
				cameraId = cameraConfig.getDeviceName();
			}
			if (AppUtils.isEmpty2(cameraName)) {
				cameraName = deviceManager.getUsername(deviceId);
			}
		}
		AppLog.info2(TAG, "initData mSelectedModel = " + cameraId);
		// Sets the mic idle flag that the first mic press needs.
		dataReady = true;
		quality = AppPreferences.getVideoQuality(this);
	}

	private void initPresenter(){
	    // Starts the audio router and its rendering. releasePresenter undoes this in reverse
	    // order.
	    micController = new com.priveria.shc.main.live.refactoring.AudioRouter(this);
	    micController.start();
	    micController.startRendering();
	}

	private void releasePresenter(){
	    micController.stopRendering();
	    micController.stop();
	}

	private void initPlayer(){
	    // The controller gets the camera's firmware version and this activity as its listener. It
	    // is added as a channel to the surface and the audio router, so both must exist before
	    // this runs.
	    mediaController = new LiveConnectionController(this, deviceId, privateKey, deviceManager.getFirmwareVersion(deviceId), this);
        surfaceView.addChannel(mediaController);
        micController.addChannel(mediaController);
	}

	private void startPlayer() {
		// For cameras whose model string contains one particular model name, the surface and bar
		// touch setup is refreshed before connecting.
		if (cameraId.contains(AppConfig.CameraModel.MODEL_SNH_1010N.getModelName())) {
			supportSingleStream();
		}
		// Audio is enabled before the connection starts, at the current quality.
		micController.enableAudio(0);
		mediaController.connect(quality);
	}

	void stopPlayer() {
		// Audio is disabled first. Disconnect is called only while the controller reports itself
		// active.
		micController.disableAudio();
		if (mediaController != null && mediaController.isActive()) {
			mediaController.disconnect();
		}
	}

	private void initPopups() {
		// All popups are built once up front. They share one try, so an exception in one skips
		// those after it.
		try {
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
		// The popup is focusable and closes on outside touches. The empty BitmapDrawable
		// background is what lets an outside touch close it.
		flipPopup = new PopupWindow(flipLayout, -2, -2, true);
		flipPopup.setBackgroundDrawable(new BitmapDrawable());
		flipPopup.setOutsideTouchable(true);
		flipButtonViews = new HashMap<>();
		for (FlipMode mode : FlipMode.values()) {
			View view = flipLayout.findViewById(mode.id);
			if (view != null) {
				flipButtonViews.put(mode, (ImageView) view);
			}
		}
		// On close, the controls are re-enabled and the timeout stopped, the option menu
		// re-enabled, the PT panel shown again and the flip button unselected.
		flipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setControlsVisible(false, false);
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
			// Each flip icon disables the popup, moves the selection to itself and sends the new
			// mode. The reply re-enables the controls through refreshFlipState or
			// refreshMirrorFlip.
			normalView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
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
			// The PT panel starts hidden. setPtPanelVisible decides when it may show.
			controlGroup = (ViewGroup) findViewById(com.priveria.shc.R.id.livePTPanel);
			controlGroup.setVisibility(View.GONE);
			flipIcon = (ImageView) findViewById(btnPTSaveId);
			presetIcon2 = (ImageView) findViewById(ptHomeId);
			trackingButton = (ImageView) findViewById(pendingAction);
			bottomContainer = (ViewGroup) findViewById(firstPresetGroupId);
			presetGroup2 = (ViewGroup) findViewById(secondPresetGroupId);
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
			// The save, home, tracking and preset group views share ptClickListener, the delete
			// buttons share presetDeleteClickListener, and the arrows use the press-and-hold
			// ptTouchListener.
			flipIcon.setOnClickListener(ptClickListener);
			presetIcon2.setOnClickListener(ptClickListener);
			trackingButton.setOnClickListener(ptClickListener);
			bottomContainer.setOnClickListener(ptClickListener);
			presetGroup2.setOnClickListener(ptClickListener);
			overlayContainer.setOnClickListener(ptClickListener);
			firstPresetDelete.setOnClickListener(presetDeleteClickListener);
			presetButton2.setOnClickListener(presetDeleteClickListener);
			presetButton3.setOnClickListener(presetDeleteClickListener);
			ptStatusIcon.setOnTouchListener(ptTouchListener);
			ptLeftButton.setOnTouchListener(ptTouchListener);
			cameraOffIcon.setOnTouchListener(ptTouchListener);
			ptDownButton.setOnTouchListener(ptTouchListener);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void setPtPanelVisible(boolean show) {
		if (btnPTSaveId == 0) {
			return;
		}
		AppLog.debug2(TAG, "[showPTPanel] isShow= " + show);
		Boolean ptSetting = AppPreferences.getPtPanelSetting(this, cameraId);
		// && binds tighter than ||, so the panel is enabled when the stored setting is true or
		// when isPtPanelVisible is set. For example, a null setting with isPtPanelVisible true
		// still enables it.
		boolean ptEnabled = ptSetting != null && ptSetting.booleanValue() || isPtPanelVisible;
		// The panel shows only for models that isV6410PnModel accepts, on a direct connection,
		// after the presets have loaded, with the panel allowed and privacy off; otherwise it is
		// forced hidden.
		boolean selected = privacyButton.isSelected();
		if (AppUtils.isV6410PnModel(cameraId) && mediaController.isConnected() && !mediaController.isXmppRelay()
				&& isSnapshotting && ptEnabled && !selected) {
			controlGroup.setVisibility(!show ? View.GONE : View.VISIBLE);
		} else {
			controlGroup.setVisibility(View.GONE);
		}
	}

    private void showPtSaveDialog(boolean isSet) {

        if (btnPTSaveId == 0) {
            return;
        }

        if (!AppUtils.isV6410PnModel(cameraId)) {
            return;
        }

        if (addPresetDialog != null) {
            try {
                addPresetDialog.cancel();
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }

        if (!isSet) {
            return;
        }

        // Nothing opens while disconnected.
        if (mediaController.isDisconnected()) {
            return;
        }

        addPresetDialog = new Dialog(this);
        addPresetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addPresetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.popup_live_pt_save, null);
        addPresetDialog.setContentView(contentView);
        addPresetDialog.setCancelable(true);
        addPresetDialog.setCanceledOnTouchOutside(false);

        final RadioGroup radioGroup = (RadioGroup) contentView
                .findViewById(R.id.popupPTRadioGroup);
        final TextView contentFirst = (TextView) contentView.findViewById(popupPTContentFirstId);
        final EditText contentThird = (EditText) contentView.findViewById(popupPTContentThirdId);
        final EditText contentFourth = (EditText) contentView.findViewById(connectionRetries);
        final EditText contentFifth = (EditText) contentView.findViewById(flipState);

        // The firmware version decides the filter set for the name fields: one set when
        // isVersionAboveOne is false, another when it is true.
        boolean isManualCameraOffAvailable = AppUtils.isVersionAboveOne(deviceManager
                .getFirmwareVersion(deviceId));
        AppLog.debug2(TAG, "isManualCameraOffAvailableCamera = " + isManualCameraOffAvailable);

        InputFilter[] fillterList = !isManualCameraOffAvailable ? AppUtils.ALNUM_12_FILTERS
                : AppUtils.TEXT_FILTERS;

        contentThird.setFilters(fillterList);
        contentFourth.setFilters(fillterList);
        contentFifth.setFilters(fillterList);

        // Asks the keyboard to start in English mode for preset names.
        contentThird.setPrivateImeOptions("defaultInputmode=english;");
        contentFourth.setPrivateImeOptions("defaultInputmode=english;");
        contentFifth.setPrivateImeOptions("defaultInputmode=english;");

        contentThird.setOnEditorActionListener(editorActionListener);
        contentFourth.setOnEditorActionListener(editorActionListener);
        contentFifth.setOnEditorActionListener(editorActionListener);

        // The name fields start out non-focusable. Tapping one goes through presetRadioClickListener, and a
        // field becomes editable only in setPtRadioButtonFocus after its radio button is selected.
        contentThird.setFocusable(false);
        contentFourth.setFocusable(false);
        contentFifth.setFocusable(false);

        contentFirst.setOnClickListener(presetRadioClickListener);
        contentThird.setOnClickListener(presetRadioClickListener);
        contentFourth.setOnClickListener(presetRadioClickListener);
        contentFifth.setOnClickListener(presetRadioClickListener);

        TextWatcher tw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables OK only when the field of the checked radio is non-empty. The home radio
                // has no field, so typing leaves OK as it is.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                EditText et = null;
                switch (selectedId) {
                    case R.id.popupPTRadioThird:
                        et = (EditText) contentView.findViewById(R.id.popupPTContentThird);
                        break;

                    case R.id.popupPTRadioFourth:
                        et = (EditText) contentView.findViewById(R.id.popupPTContentFourth);
                        break;

                    case R.id.popupPTRadioFifth:
                        et = (EditText) contentView.findViewById(R.id.popupPTContentFifth);
                        break;

                    default:
                        break;
                }

                if (et != null) {
                    String etString = et.getText().toString();
                    Button okButton = (Button) contentView.findViewById(R.id.popupPTOKButton);
                    if ("".equals(etString)) {
                        okButton.setEnabled(false);
                    } else {
                        okButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        contentThird.addTextChangedListener(tw);
        contentFourth.addTextChangedListener(tw);
        contentFifth.addTextChangedListener(tw);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton r = (RadioButton) group.findViewById(checkedId);
                // A negative checked id means the group was cleared, so nothing is done.
                boolean isChecked = group.getCheckedRadioButtonId() >= 0;

                if (!isChecked) {
                    return;
                }

                AppLog.debug2(TAG, "[PT-onCheckedChanged] isChecked: " + r.isChecked());

                if (r.isChecked()) {
                    switch (checkedId) {

                        case R.id.popupPTRadioFirst:
                            setPtRadioButtonFocus(R.id.popupPTContentFirst);
                            break;

                        case R.id.popupPTRadioThird:
                            setPtRadioButtonFocus(R.id.popupPTContentThird);
                            break;

                        case R.id.popupPTRadioFourth:
                            setPtRadioButtonFocus(R.id.popupPTContentFourth);
                            break;

                        case R.id.popupPTRadioFifth:
                            setPtRadioButtonFocus(R.id.popupPTContentFifth);
                            break;

                        default:
                            break;
                    }

                }
            }

        });

        Button okButton = (Button) contentView.findViewById(R.id.popupPTOKButton);
        // OK starts disabled until a radio with a usable entry is chosen.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap while disconnected just closes the dialog.
                if (mediaController.isDisconnected()) {
                    addPresetDialog.dismiss();
                    return;
                }

                try {
                    int selectedOption = radioGroup.getCheckedRadioButtonId();
                    // With no radio checked the id is -1, so the dialog closes without a request.
                    if (selectedOption <= 0) {
                        addPresetDialog.dismiss();
                        return;
                    }

                    String presetName = "";
                    int presetNum = 0;
                    switch (selectedOption) {
                        // Home needs a confirmation. The second listener sends preset 1 with the
                        // cached first name and the label "preset1"; the first listener does
                        // nothing.
                        case R.id.popupPTRadioFirst: {
                            showConfirm(
                                    getString(R.string.pt_set_home_popup_text),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (mediaController.isDisconnected())
                                                return;

                                            PtzPresetTable ptzInfo = cameraSession.getPtzInfo();
                                            requestAddPreset(1, ptzInfo.getFirstName(),
                                                    "preset1", true);

                                        }
                                    });
                        }
                        return;

                        case R.id.popupPTRadioThird:
                            presetNum = 3;
                            presetName = contentThird.getText().toString();
                            break;

                        case R.id.popupPTRadioFourth:
                            presetNum = 4;
                            presetName = contentFourth.getText().toString();
                            break;

                        case R.id.popupPTRadioFifth:
                            presetNum = 5;
                            presetName = contentFifth.getText().toString();
                            break;

                        default:
                            break;
                    }

                    // The label is built from the slot number; for example, slot 4 gives
                    // "preset4". requestAddPreset closes the dialog on success.
                    String presetKey = "preset" + Integer.toString(presetNum);
                    requestAddPreset(presetNum, presetName, presetKey, true);

                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }

            }
        });

        Button cancelButton = (Button) contentView.findViewById(R.id.popupPTCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // cancel() also runs the dismiss listener below, which hides the keyboard.
                    addPresetDialog.cancel();
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }
            }
        });

        addPresetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // Sizes the scroll area for the current orientation, then fills the three name
                // fields from the cached preset table, if one is cached.
                ScrollView ptScroll = (ScrollView) contentView.findViewById(R.id.ptScroll);
                RelativeLayout.LayoutParams relparam = (RelativeLayout.LayoutParams) ptScroll.getLayoutParams();
                int orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    relparam.height = AppUtils.getScreenHeightScaled(MediaLive.this, 0.5F);
                } else {
                    relparam.height = AppUtils.toPixels(MediaLive.this, 250);
                }

                ptScroll.setLayoutParams(relparam);

                PtzPresetTable ptzInfo = cameraSession.getPtzInfo();
                if (ptzInfo != null) {
                    contentThird.setText(ptzInfo.getThirdName());
                    contentFourth.setText(ptzInfo.getFourthName());
                    contentFifth.setText(ptzInfo.getFifthName());
                }
            }
        });

        addPresetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard from whichever field had focus, or uses a new unattached view
                // when none had focus.
                AppLog.debug2(TAG, "[PT-onDismiss]");

                InputMethodManager imm = (InputMethodManager) getSystemService(MediaLive.this.INPUT_METHOD_SERVICE);
                View v = null;
                if (contentView == null) {
                    v = null;
                } else {
                    v = contentView.findFocus();
                }
                if (v == null) {
                    AppLog.debug2(TAG, "[PT-onDismiss] focus not found");
                    v = new View(MediaLive.this);
                }
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

        });

        addPresetDialog.show();
    }

    /**
     * Builds the confirmation for deleting preset 3, 4 or 5, naming the preset from its label
     * text. The positive button is labelled Cancel and the negative button Delete, and only Delete
     * calls removePreset.
     */
    public void createProgressDialog(final int presetNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        String resultMessage = null;
        if (presetNum == 3) {
            String name = firstPresetText.getText().toString();
            resultMessage = String.format(getResources().getString(R.string.pt_remove_preset),
                    name);
        } else if (presetNum == 4) {
            String name = modeText.getText().toString();
            resultMessage = String.format(getResources().getString(R.string.pt_remove_preset),
                    name);
        } else if (presetNum == 5) {
            String name = statusText.getText().toString();
            resultMessage = String.format(getResources().getString(R.string.pt_remove_preset),
                    name);
        }

        builder.setMessage(resultMessage).setPositiveButton(
                getResources().getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.Delete),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removePreset(presetNum);
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The message view exists only after show(), so it is centred afterwards.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }

    private void setPtRadioButtonFocus(int selectedId) {
        // Does nothing when the target field is already focusable, that is, already being edited.
        View v = contentView.findViewById(selectedId);
        View currentFocus = contentView.findFocus();

        if (!v.isFocusable()) {
            AppLog.debug2(TAG, "[PT-setPTRadioButtonFocus] requestFocus()");

            EditText et = null;
            RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.popupPTRadioGroup);
            int radioId = radioGroup.getCheckedRadioButtonId();

            // The field to unlock is taken from the checked radio, not from selectedId, so the two
            // agree only when called from onCheckedChanged.
            switch (radioId) {
                case R.id.popupPTRadioThird:
                    et = (EditText) contentView.findViewById(R.id.popupPTContentThird);
                    break;

                case R.id.popupPTRadioFourth:
                    et = (EditText) contentView.findViewById(R.id.popupPTContentFourth);
                    break;

                case R.id.popupPTRadioFifth:
                    et = (EditText) contentView.findViewById(R.id.popupPTContentFifth);
                    break;

                default:
                    break;
            }

            Button okButton = (Button) contentView.findViewById(R.id.popupPTOKButton);
            if (et != null) {
                // Makes the field editable, focuses it and forces the keyboard open. OK follows
                // whether the field has text.
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
                final String content = et.getText().toString();
                if ("".equals(content)) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            } else {
                // Choosing home, which has no field, enables OK at once.
                okButton.setEnabled(true);
            }

            // The previously edited field is locked again and its text reset to the cached name,
            // so edits not yet saved are dropped when another radio is chosen.
            if (currentFocus != null && v != currentFocus && currentFocus instanceof EditText) {
                // Only hide the keyboard when no other text field takes the focus
                if (et == null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                EditText focusedText = (EditText) currentFocus;
                focusedText.setFocusable(false);
                focusedText.setFocusableInTouchMode(false);
                PtzPresetTable ptzInfo = cameraSession.getPtzInfo();
                if (ptzInfo != null) {
                    int focusedId = focusedText.getId();
                    if (focusedId == popupPTContentThirdId) {
                        focusedText.setText(ptzInfo.getThirdName());
                    } else if (focusedId == connectionRetries) {
                        focusedText.setText(ptzInfo.getFourthName());
                    } else if (focusedId == flipState) {
                        focusedText.setText(ptzInfo.getFifthName());
                    }
                }
            }
        }
    }

    private void showVoicePlayPopup2() {
        // Builds the voice-play popup. Its dismiss handler stops any playback and restores the
        // display side, the PT panel and the button state.
        try {
            controlContainer = (ViewGroup) View.inflate(this, R.layout.popup_voiceplay, null);
            voicePopup = new PopupWindow(controlContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            voicePopup.setBackgroundDrawable(new BitmapDrawable());
            voicePopup.setOutsideTouchable(true);
            voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    stopVoicePlay(true, true, true);
                    setPtPanelVisible(true);

                    if (buttonViews != null) {
                        ImageView view = buttonViews.get(ButtonId.VOICE_PLAY);
                        if (view != null) {
                            view.setSelected(false);
                        }
                    }
                }
            });

            deviceList = (ListView) controlContainer.findViewById(R.id.popupListView);

            Hashtable<Integer, String> voiceFileMap = liveManager2.getVoiceFileMap();

            final ArrayList<FlaggedText> arrayItems = new ArrayList<FlaggedText>();
            // Ten slots are listed whether or not files exist. For example, with only slot 0 in
            // the map as "Hi", row 0 shows "Hi" with its flag false and rows 1 to 9 show the "no
            // voice" text with the flag true.
            for (int i = 0; i < 10; i++) {
                FlaggedText item = new FlaggedText();
                String str = voiceFileMap.get(i);

                if (AppUtils.isEmpty2(str)) {
                    item.setText(getString(R.string.no_voice));
                    // On these items the enabled flag means "no recording"; the adapter greys such
                    // rows and the click handler offers recording for them.
                    item.setEnabled(true);
                } else {
                    item.setText(str);
                    item.setEnabled(false);
                }

                arrayItems.add(item);
            }
            listAdapter = new NumberedListAdapter(this, R.layout.popup_voice_play_item, arrayItems);
            deviceList.setAdapter(listAdapter);

            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                        final int position, long arg3) {
                    // Tapping the playing slot again stops the stream. currentStatus is reset to
                    // -1 in either callback.
                    if (currentStatus == position) {
                        if (mediaController.isSupportTurn()) {
                            mediaController.sendStreamCommand(new TransmissionCallback() {
                                @Override
                                public void onEvent(TransmissionCallback.TransmissionEvent event) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentStatus = -1;
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onError(TransmissionCallback.TransmissionError error) {
                                    AppLog.debug2(TAG, "stopVoicePlay error= " + error);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            currentStatus = -1;
                                            listAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        } else {
                            ToastHelper.makeTextFromResource(
                                    getApplicationContext(), R.string.Camera_Not_Connected,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Tapping another slot highlights it and stops whatever is playing before
                        // starting the new action.
                        currentStatus = position;
                        listAdapter.notifyDataSetChanged();
                        if (mediaController.isSupportTurn()) {
                            mediaController.sendStreamCommand(null);
                        }
                        final FlaggedText item = arrayItems.get(position);
                        // The slot is empty, so the user is asked to record one. The second
                        // listener stops playback and opens the recorder.
                        if (item.isEnabled()) {
                            showConfirm(getString(R.string.no_recorded_voice_rec),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            currentStatus = -1;
                                            if (listAdapter != null) {
                                                listAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            stopVoicePlay(true, false, false);
                                            openVoiceRecordSetup(position, item);
                                        }
                                    });
                        } else {
                            if (mediaController.isSupportTurn()) {
                                // Plays the slot's file only if it exists on disk. A missing file
                                // sends nothing, and the highlight stays until the next tap.
                                File voiceFile = liveManager2.getVoiceFile(position);

                                if (voiceFile.exists()) {
                                    mediaController.sendFileCommand(voiceFile,
                                            new TransmissionCallback() {
                                                @Override
                                                public void onEvent(
                                                        TransmissionCallback.TransmissionEvent event) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            currentStatus = -1;
                                                            listAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(
                                                        TransmissionCallback.TransmissionError error) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            currentStatus = -1;
                                                            listAdapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            });
                                }
                            } else {
                                ToastHelper.makeTextFromResource(
                                        getApplicationContext(), R.string.Camera_Not_Connected,
                                        Toast.LENGTH_LONG).show();
                                currentStatus = -1;
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private boolean isListPopupShowing() {
        // Reports whether the voice-play popup is currently on screen.
        return voicePopup != null && voicePopup.isShowing();
    }

    private void showListPopup() {
        try {
            // Hides the PT panel, shows the popup above the bar at 55 dp, refreshes the rows and
            // scrolls back to the top.
            setPtPanelVisible(false);
            if (voicePopup != null) {
                voicePopup.showAtLocation(anchorLayout, 81, 0, (int) AppUtils.dpToPx(55.0f, this));
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                deviceList.setSelection(0);
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void openVoiceRecordSetup(int position, FlaggedText flaggedText) {
        // Hands the slot index, its text, the empty flag, the source screen name and the original
        // launch extras to the recording setup screen, so it can return to this camera.
        Bundle bundle = new Bundle();
        bundle.putInt("voiceIndex", position);
        bundle.putString("voiceName", flaggedText.getText());
        bundle.putBoolean("voiceEmpty", flaggedText.isEnabled());
        bundle.putString("from", getClass().getSimpleName());
        bundle.putBundle("bundleMediaLive", getIntent().getExtras());
        navigateTo(GeneralSetupVoiceRecord.class, bundle);
    }

    private void createBrightnessPopup() {
        // Builds the brightness popup. Its dismiss handler re-enables the controls and menu, shows
        // the PT panel and unselects the brightness button.
        brightnessLayout = (LinearLayout) View.inflate(this, R.layout.popup_brightness, null);
        brightnessPopup = new PopupWindow(brightnessLayout, -2, -2, true);
        brightnessPopup.setBackgroundDrawable(new BitmapDrawable());
        brightnessPopup.setOutsideTouchable(true);
        brightnessPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setControlsVisible(false, false);
                updateOptionMenuEnabled(true);
                setPtPanelVisible(true);
                if (buttonViews != null) {
                    ImageView viewColor = buttonViews.get(ButtonId.BRIGHTNESS);
                    if (viewColor != null) {
                        viewColor.setSelected(false);
                    }
                }
            }
        });
        brightnessSeekBar = (SeekBar) brightnessLayout.findViewById(R.id.sb_brightness);
        brightnessSizeText = (TextView) brightnessLayout.findViewById(R.id.tv_brightness_size);
        brightnessText = (TextView) brightnessLayout.findViewById(R.id.tv_brightness);
        // The bar runs from 0 to 10 in steps of 1, with the secondary progress drawn full.
        brightnessSeekBar.setMax(10);
        brightnessSeekBar.setSecondaryProgress(10);
        brightnessSeekBar.incrementProgressBy(1);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is sent only when the finger lifts, not on every step.
                // setBrightnessLevel disables the controls until the reply.
                try {
                    int value = seekBar.getProgress();
                    setBrightnessLevel(value);
                    brightnessSizeText.setText(Integer.toString(seekBar.getProgress()));
                } catch (Exception ex) {
                    AppLog.logException(TAG, ex);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness never goes below 1
                if (progress == 0) {
                    // For example, dragging to 0 snaps the bar to 1, and releasing there sends
                    // level 1.
                    seekBar.setProgress(1);
                }
            }
        });
    }

    private void createCameraInfoPopup() {
        // Builds the camera info popup. A tap anywhere on it closes it, and closing unselects the
        // info button.
        cameraInfoLayout = (ViewGroup) View.inflate(this, R.layout.popup_camera_info, null);
        cameraInfoPopup = new PopupWindow(cameraInfoLayout, -2, -2, true);
        cameraInfoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (buttonViews != null) {
                    ImageView infoImage = buttonViews.get(ButtonId.INFO);
                    if (infoImage != null) {
                        infoImage.setSelected(false);
                    }
                }
            }
        });
        cameraInfoPopup.setBackgroundDrawable(new BitmapDrawable());
        cameraInfoPopup.setOutsideTouchable(true);
        cameraInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraInfoPopup.dismiss();
            }
        });
    }

    private void createVqPopup() {
        // Builds the quality popup. Choosing the current quality only closes it; choosing another
        // one calls setVideoQuality, which reconnects with the new profile, and moves the
        // selection.
        try {
            presetLayout = (LinearLayout) View.inflate(this, R.layout.popup_vq, null);
            presetPopup = new PopupWindow(presetLayout, -2, -2, true);
            presetPopup.setBackgroundDrawable(new BitmapDrawable());
            presetPopup.setOutsideTouchable(true);
            presetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setPtPanelVisible(true);
                    if (mediaController.isConnected() && buttonViews != null) {
                        ImageView viewColor = buttonViews.get(ButtonId.VQ);
                        if (viewColor != null) {
                            viewColor.setSelected(false);
                        }
                    }
                }
            });
            final TextView lowQualityText = (TextView) presetLayout.findViewById(R.id.tvLowQuality);
            final TextView midQualityText = (TextView) presetLayout.findViewById(R.id.tvMidQuality);
            final TextView highQualityText = (TextView) presetLayout.findViewById(R.id.tvHighQuality);
            lowQualityText.setText(R.string.live_low_resolution);
            midQualityText.setText(R.string.live_middle_resolution);
            highQualityText.setText(R.string.live_high_resolution);
            lowQualityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quality != VideoQuality.LOW) {
                        setVideoQuality(VideoQuality.LOW);
                        lowQualityText.setSelected(true);
                        midQualityText.setSelected(false);
                        highQualityText.setSelected(false);
                    }
                    presetPopup.dismiss();
                }
            });
            midQualityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quality != VideoQuality.MID) {
                        setVideoQuality(VideoQuality.MID);
                        lowQualityText.setSelected(false);
                        midQualityText.setSelected(true);
                        highQualityText.setSelected(false);
                    }
                    presetPopup.dismiss();
                }
            });
            highQualityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quality != VideoQuality.HIGH) {
                        setVideoQuality(VideoQuality.HIGH);
                        lowQualityText.setSelected(false);
                        midQualityText.setSelected(false);
                        highQualityText.setSelected(true);
                    }
                    presetPopup.dismiss();
                }
            });
            // Marks the current quality in the popup. Each case returns from the method.
            switch (quality) {
                case LOW:
                    lowQualityText.setSelected(true);
                    midQualityText.setSelected(false);
                    highQualityText.setSelected(false);
                    return;
                case MID:
                    lowQualityText.setSelected(false);
                    midQualityText.setSelected(true);
                    highQualityText.setSelected(false);
                    return;
                case HIGH:
                    lowQualityText.setSelected(false);
                    midQualityText.setSelected(false);
                    highQualityText.setSelected(true);
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void createMusicPopup() {
        try {
            // The array is wrapped in a final two-dimensional array so the row listeners can read
            // the list chosen here.
            final String[][] music;
            musicLayout = (LinearLayout) View.inflate(this, R.layout.popup_music, null);
            final TextView[] musicTexts = new TextView[]{(TextView) musicLayout.findViewById(R.id.firstMusicTextView), (TextView) musicLayout.findViewById(R.id.secondMusicTextView), (TextView) musicLayout.findViewById(R.id.thirdMusicTextView)};
            if (AppUtils.isCameraFamilyA(cameraId)) {
                music = new String[][]{LABELS};
                musicTexts[0].setText(R.string.music_alarm1);
                musicTexts[1].setText(R.string.music_alarm2);
                musicTexts[2].setText(R.string.music_alarm3);
            } else {
                music = new String[][]{musicNames};
                musicTexts[0].setText(R.string.music1);
                musicTexts[1].setText(R.string.music2);
                musicTexts[2].setText(R.string.music3);
            }
            final int length = music[0].length;
            musicPopup = new PopupWindow(musicLayout, -2, -2, true);
            musicPopup.setBackgroundDrawable(new BitmapDrawable());
            musicPopup.setOutsideTouchable(true);
            musicPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateOptionMenuEnabled(true);
                    setPtPanelVisible(true);
                    if (buttonViews != null) {
                        ImageView viewColor = buttonViews.get(ButtonId.MUSIC);
                        if (viewColor != null) {
                            viewColor.setSelected(false);
                        }
                    }
                }
            });

            LinearLayout ll_list = (LinearLayout) musicLayout.findViewById(R.id.ll_list);
            if (ll_list != null) {
                int childCount = ll_list.getChildCount();
                // Row i plays music[0][i] only when i is below both the number of texts and the
                // list length of three, so extra rows do nothing.
                for (int i = 0; i < childCount; i++) {
                    if (ll_list.getChildAt(i) != null) {
                        final int position = i;
                        ll_list.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (musicTexts != null && musicTexts.length > position && position < length) {
                                    playMusic(true, music[0][position]);
                                }
                            }
                        });
                    }
                }
            }
            ((RelativeLayout) musicLayout.findViewById(R.id.stopMusicLayout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.debug2(MediaLive.TAG, "requestMusicPlay()");
                    // The stop row sends OFF with an empty path.
                    playMusic(false, "");
                }
            });
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void playMusic(boolean isPlaying, String path) {
        // Sends an ON or OFF music request. The progress dialog closes on any reply; permission
        // denied asks to reconnect, and any other error except none shows "not connected".
        XmppManager.CommandMode set = isPlaying ? XmppManager.CommandMode.ON : XmppManager.CommandMode.OFF;
        showProgressDialog();
        this.xmppController.requestMusicPlayback(set, path, this.deviceId, this.privateKey, new XmppResponseListener() {
            @Override
            public void onResponse(XmppResponse response) {
                closeProgressDialog();
                switch (response.getError()) {
                    case XmppControlErrorNone:
                        return;
                    case XmppControlErrorPermissionDenied:
                        showReconnectDialog();
                        return;
                    default:
                        ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), 1).show();
                        return;
                }
            }
        });
    }

    private void clearFlipSelection() {
        // Unselects all four flip icons, for example before the one matching a reply is selected.
        if (this.flipButtonViews != null) {
            for (FlipMode flipMode : FlipMode.values()) {
                ImageView viewColor = this.flipButtonViews.get(flipMode);
                if (viewColor != null) {
                    viewColor.setSelected(false);
                }
            }
        }
    }

    private void applyFlip(FlipMode flipMode) {
        int level = 1;
        try {
            // Disables the flip and brightness controls and starts the 15-second reply timeout.
            // clearPopups is true, so that timeout leaves the popups open.
            setControlsVisible(true, true);
            // Models that isSupportedModel accepts take two relay flags: relay one is the vertical
            // flip and relay two the mirror. For example, FLIP_WIDTH sends relay two on and relay
            // one off, which refreshMirrorFlip reads back as FLIP_WIDTH.
            if (AppUtils.isSupportedModel(this.cameraId)) {
                boolean isOn0;
                boolean isOn1;
                switch (flipMode) {
                    case FLIP_WIDTH:
                        isOn0 = true;
                        isOn1 = false;
                        break;
                    case FLIP_HEIGHT:
                        isOn0 = false;
                        isOn1 = true;
                        break;
                    case FLIP_WIDTH_HEIGHT:
                        isOn0 = true;
                        isOn1 = true;
                        break;
                    default:
                        isOn1 = false;
                        isOn0 = false;
                        break;
                }
                RelayData relayData = this.cameraSession.getRelayData();
                relayData.setRelayOneEnabled(isOn1);
                relayData.setRelayTwoEnabled(isOn0);
                this.xmppRequester.sendVideoSource(relayData, this.deviceId);
                return;
            }
            // Other models take a level in the CMOS settings: 1 for FLIP_WIDTH, 2 for FLIP_HEIGHT,
            // 3 for both and 0 for normal, matching the FlipMode ordinals that refreshFlipState
            // compares.
            ValueSettings valueSettings = this.cameraSession.getLoginInfo();
            switch (flipMode) {
                case FLIP_WIDTH:
                    break;
                case FLIP_HEIGHT:
                    level = 2;
                    break;
                case FLIP_WIDTH_HEIGHT:
                    level = 3;
                    break;
                default:
                    level = 0;
                    break;
            }
            valueSettings.setLevel(level);
            this.xmppRequester.sendCmosConfiguration(valueSettings, this.deviceId);

        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Registers the call-state listener whose ringing handler stops the stream.
     * stopPhoneStateListener passes 0, which stops all events for this listener.
     */
    private void startPhoneStateListener() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.phoneStateListener, 32);
    }

    private void stopPhoneStateListener() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.phoneStateListener, 0);
    }

    private void registerScreenReceiver() {
        try {
            // Unregistering first keeps repeated onResume calls from stacking registrations. The
            // exception thrown when nothing is registered is ignored.
            unregisterReceiver(this.screenReceiver);
        } catch (Exception localException) {
        }
        try {
            IntentFilter localIntentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
            localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
            registerReceiver(this.screenReceiver, localIntentFilter);
        } catch (Exception localException) {
            AppLog.logException(TAG, localException);
        }
    }

    private void cancelNotification() {
        // Removes a notification with a fixed id when the live view comes to the front.
        try {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5222);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void resumeMedia() {
        // Despite being called from onPause, this re-applies the current configuration and tears
        // the stream down only when the screen is off or locked.
        try {
            onConfigurationChanged(Resources.getSystem().getConfiguration());
            if (AppUtils.isScreenOff(this) || AppUtils.isKeyguardLocked(this)) {
                pauseMedia();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void releaseMedia() {
        // Called from onStop: the receiver is unregistered, then the stream is stopped and the
        // surface cleared, each in its own try.
        try {
            unregisterReceiver(this.screenReceiver);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
        try {
            stopMedia();
            clearSurface();
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void clearSurface() {
        AppLog.debug2(TAG, "clearSurface");
        try {
            // Drops focus and the drawing cache of the video surface.
            if (this.surfaceView != null) {
                this.surfaceView.clearFocus();
                this.surfaceView.destroyDrawingCache();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void dismissAllPopups() {
        // Each popup is nulled after dismissal, so the later show methods skip them until they are
        // built again. The two privacy dialogs are only dismissed, and errors are ignored.
        try {
            if (this.brightnessPopup != null) {
                this.brightnessPopup.dismiss();
                this.brightnessPopup = null;
            }
            if (this.cameraInfoPopup != null) {
                this.cameraInfoPopup.dismiss();
                this.cameraInfoPopup = null;
            }
            if (this.flipPopup != null) {
                this.flipPopup.dismiss();
                this.flipPopup = null;
            }
            if (this.musicPopup != null) {
                this.musicPopup.dismiss();
                this.musicPopup = null;
            }
            if (this.presetPopup != null) {
                this.presetPopup.dismiss();
                this.presetPopup = null;
            }
            if (this.voicePopup != null) {
                this.voicePopup.dismiss();
                this.voicePopup = null;
            }
            if (this.confirmDialog != null) {
                this.confirmDialog.dismiss();
            }
            if (this.cameraOffDialog != null) {
                this.cameraOffDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    private void pauseMedia() {
        try {
            boolean isRecordPanelShowing = isRecordPanelVisible();
            boolean isListPopupShowing = isListPopupShowing();
            // If the talk panel or voice list is open, the device command is sent with no callback
            // before the stream stops.
            if (isRecordPanelShowing || isListPopupShowing) {
                AppLog.info2(TAG, "Event Noti = ON");
                this.mediaController.sendDeviceCommand(null);
            }
            AppLog.debug2(TAG, "onPauseSub stopMedia");
            onPhoneRinging();
            stopPlayer();
            // Pending IPC requests are cancelled, so their callbacks do not act on the stopped
            // session.
            IpcManager.getInstance().cancelAll();
            if (this.mediaPresenter != null) {
                this.mediaPresenter.clearZone();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void stopMedia() {
        AppLog.debug2(TAG, "onStopSub stopMedia");
        // Clears the recording timer and button states and asks the camera to stop manual
        // recording, then closes any talk session and stops the stream.
        clearState(false);
        boolean isRecordPanelShowing = isRecordPanelVisible();
        boolean isListPopupShowing = isListPopupShowing();
        if (isRecordPanelShowing || isListPopupShowing) {
            AppLog.info2(TAG, "Mic Event Noti = ON");
            this.mediaController.sendDeviceCommand(null);
        }
        onPhoneRinging();
        stopPlayer();
        if (this.mediaPresenter != null) {
            this.mediaPresenter.clearZone();
        }
        closeProgressDialog();
        try {
            System.gc();
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void stopRecordingIfSelected() {
        // Looks at the phone record button. Only when it is selected and a controller exists does
        // this call mediaController.isRecording().
        ImageView view = this.buttonViews.get(ButtonId.PHONE_RECORD);

        if (view != null && view.isSelected() && this.mediaController != null) {
            this.mediaController.isRecording();
        }
    }

    /**
     * The record directory is deleted only when minRecordTimePassed is false and a path exists. The
     * path is cleared either way.
     */
    private void clearPhoneRecording() {
        AppLog.debug2(TAG, "clearPhoneRecording  isPhoneRecordStopable = " + this.minRecordTimePassed);
        // For example, stopping at 3 seconds leaves minRecordTimePassed false, so the directory is
        // deleted; after 6 seconds it is kept.
        if (!(this.minRecordTimePassed || AppUtils.isEmpty2(this.phoneRecordPath))) {
            this.cameraRegistry.deletePhoneRecordFileDir(this.phoneRecordPath);
        }
        this.phoneRecordPath = null;
        View view = this.buttonViews.get(ButtonId.PHONE_RECORD);
        if (view != null) {
            final ImageView iv = (ImageView) view;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv.setSelected(false);
                }
            });
        }
    }

	private void showGuideViewPager() {
		// Shows the usage guide once per camera unless the user opted out. A visible dialog, or a
		// guide already shown in this activity, also skips it.
		Boolean viewed = AppPreferences.isLiveGuideNotShow(this, cameraId);
		if (viewed != null) {
			if (viewed) {
				return;
			}
		}

		if (isDefaultDialogShowing() || isPrivateKeyDialogShowing() || isProgressDialogShowing()) {
			return;
		}

		if (guideShown) {
			return;
		}

		guideTitleImage = (ImageView) findViewById(R.id.ivGuideTitleImage);
		viewPager = (CustomViewPager) findViewById(R.id.guideViewPager);
		leftContainer = (ViewGroup) findViewById(R.id.navigation);
		bottomBar = (ViewGroup) findViewById(R.id.dimView);

		// The adapter is built once for the model, firmware and stored quality, and marked outdoor
		// when profile info has already arrived.
		if (buttonAdapter == null) {
			String firmware = deviceManager.getFirmwareVersion(deviceId);
			buttonAdapter =
				new GuidePagerAdapter(getSupportFragmentManager(), cameraId, firmware,
					AppPreferences.getVideoQuality(this));
			if (cameraSession.getProfileInfo() != null) {
				buttonAdapter.setOutdoor(true);
			}
		}
		if (guideHelper == null) {
			guideHelper = new PageDotIndicator();
		}

		buttonAdapter.setOrientationListener(new GuidePagerAdapter.OrientationListener() {
			@Override
			public void onOrientationChanged(int orientation) {
				AppLog.debug2(TAG, "onViewPagerOrientationChange orientation: " + orientation);
				guideHelper.updateDots(MediaLive.this, leftContainer, viewPager);
			}
		});
		// Closing the guide saves the opt-out only when the box is ticked, hides the guide and
		// then shows any dialog that was queued while it was open.
		buttonAdapter.setZoomListener(new GuidePagerAdapter.NotShowAgainListener() {

			@Override
			public void onNotShowAgainChanged(boolean selected) {
				if (selected) {
					AppPreferences.saveLiveGuideNotShow(MediaLive.this, selected, cameraId);
				}
				hideGuide();

				showPendingDialog();
			}
		});

		buttonAdapter.setupPages(AppUtils.isV6410PnModel(cameraId), viewPager, buttonViews);

		viewPager.setAdapter(buttonAdapter);

		// Auto-rotation is enabled while the user drags between pages and set back to the user
		// setting when scrolling stops. Selecting page 0 or 1 shows the matching bar page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					case ViewPager.SCROLL_STATE_IDLE:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						break;
					case ViewPager.SCROLL_STATE_DRAGGING:
						AppUtils.setAutoOrientation(MediaLive.this);
						break;
					default: // do nothing
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// NO OP
			}

			@Override
			public void onPageSelected(int position) {
				AppLog.debug2(TAG, "onPageSelected position: " + position);
				guideHelper.updateDots(MediaLive.this, leftContainer, viewPager);
				if (position == 0) {
					toggleLayoutPage(true);
				} else if (position == 1) {
					toggleLayoutPage(false);
				}
			}
		});

		viewPager.bringToFront();
		leftContainer.bringToFront();

		// Dims the background at 0.7 alpha and brings the pager above the video.
		AppUtils.setViewDimmedAlpha(bottomBar, 0.7f, true);

		bottomBar.setVisibility(View.VISIBLE);
		leftContainer.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);

		// The bar and title are forced visible so the guide can point at them.
		if (!isControlsVisible()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			titleText.setText(cameraName);
			controlsLayout.setVisibility(View.VISIBLE);

			setControlsVisible(true);
			setPtPanelVisible(true);
		}
		guideHelper.updateDots(this, leftContainer, viewPager);
	}

	private void hideGuide() {
		// Marks the guide as shown, so it does not return, and puts the first bar page back.
		guideShown = true;

		AppUtils.setViewDimmed(viewPager, false);
		bottomBar.setVisibility(View.GONE);
		leftContainer.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);

		setPtPanelVisible(true);
		toggleLayoutPage(true);
	}

	private void toggleLayoutPage(boolean isFirst) {
		// The option bar has two pages. If the layout lacks either one, nothing changes.
		if (anchorLayout == null) {
			return;
		}

		View layout1 = anchorLayout.findViewById(R.id.firstLayout);
		View layout2 = anchorLayout.findViewById(R.id.secondLayout);

		if (layout1 == null || layout2 == null) {
			return;
		}

		if (isFirst) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
		} else {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
		}
	}

	private void showCameraInfoPopup() {
		// Shows the info popup at the bottom, 55 dp up, then measures its content and sizes the
		// background image to the measured width and height.
		try {
			if (brightnessPopup != null) {
				int height = (int) AppUtils.dpToPx(55, MediaLive.this);
				cameraInfoPopup.showAtLocation(this.anchorLayout, Gravity.CENTER | Gravity.BOTTOM, 0, height);
				cameraInfoLayout.measure(0, 0);
				int width = cameraInfoLayout.getMeasuredWidth();
				int height2 = cameraInfoLayout.getMeasuredHeight();
				ImageView imageView = (ImageView) cameraInfoLayout.findViewById(R.id.cameraInfoBackground);
				android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = width;
				params.height = height2;
				imageView.setLayoutParams(params);
				imageView.setBackgroundResource(R.drawable.s_live_info_box);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void setInfoTextColor(boolean enabled) {
		// The relay colour is used when onConnected reports TURN_ICE_RELAY; otherwise the text is
		// white.
		int resId = enabled ? R.color.info_popup_text_color : R.color.white;
		if (brightnessText != null) {
			brightnessText.setTextColor(getResources().getColor(resId));
		}
	}

	private void startFlipSetting() {

		try {
			showFlipPopup();
			setControlsVisible(true, false);

			requestVideoSource();

		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void requestVideoSource() {
		try {
			// The request matches the listener that will handle the reply: video source for models
			// that isSupportedModel accepts, CMOS configuration for the rest.
			if (AppUtils.isSupportedModel(cameraId)) {
				xmppRequester.buildGetPacket(Packet.Command.CMD_VIDEO_SOURCE, Packet.Action.ACTION_GET, 0, deviceId);
			} else {
				xmppRequester.buildGetPacket(Packet.Command.CMD_CMOS_CONFIGURATION, Packet.Action.ACTION_GET, 0,
					deviceId);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void showRoi() {
		// Opens the motion-zone editor: it selects the ROI button, adds the fragment, disables the
		// privacy button and asks the fragment to load the zone area. The result comes back
		// through onZoneLoaded or setErrorHandler(ErrorType).
		showProgressDialog();

		ImageView roiButton = buttonViews.get(ButtonId.ROI);
		if (roiButton != null) {
			roiButton.setSelected(true);
		}
		String model = deviceManager.getModelName2(deviceId);

		addMotionZoneFragment();
		updatePrivacyButton(false);
		mediaPresenter.setCameraInfo(deviceId, model);
		mediaPresenter.refreshMotionZoneArea();
	}

	private void stopIrLedTimer() {
		try {
			if (irLedTimer != null) {
				// The IR timer is cancelled only while its thread is alive; a finished timer is
				// left in place.
				if (irLedTimer.isAlive()) {
					irLedTimer.cancel2();
					irLedTimer = null;
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void showVoicePlayPopup() {
		// Before listing the voices, a secure command is sent. The list opens only after it
		// succeeds; errors close the progress dialog and unselect the button.
		showProgressDialog();
		String privateKey = this.privateKey;
		AppLog.info2(TAG, "showPopupVoicePlay sPrivateKey = " + (privateKey == null ? "null" : "****"));

		setVoicePlaySelected(true);

		// Without a private key nothing is sent, and the button is reset at once.
		if (!AppUtils.isEmpty2(privateKey)) {
			mediaController.sendSecureCommand(new TransmissionCallback() {

				@Override
				public void onEvent(TransmissionCallback.TransmissionEvent event) {
					MediaLive.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							closeProgressDialog();

							showListPopup();
						}
					});
				}

				@Override
				public void onError(final TransmissionCallback.TransmissionError error) {
					AppLog.debug2(TAG, "showPopupVoicePlay onError ErrorType= " + error);
					MediaLive.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							closeProgressDialog();
							setVoicePlaySelected(false);

							switch (error) {
								case RESOURCE_BUSY:
									ToastHelper
										.makeText(
											getApplicationContext(),
											getString(R.string.Not_Response_TwoWay),
											Toast.LENGTH_LONG).show();
									break;
								case TIME_OUT:
									ToastHelper.makeText(getApplicationContext(),
										getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG)
										.show();
									break;
								case PERMISSION_DENIED:
									showReconnectDialog();
									break;
								default:
									ToastHelper.makeText(getApplicationContext(),
										getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG)
										.show();
									break;
							}
						}
					});
				}
			});
		} else {
			closeProgressDialog();
			setVoicePlaySelected(false);
		}
	}

	private void setVoicePlaySelected(boolean selected) {
		if (buttonViews != null) {
			ImageView voicePlayButton = buttonViews.get(ButtonId.VOICE_PLAY);
			if (voicePlayButton != null) {
				voicePlayButton.setSelected(selected);
			}
		}
	}

	/**
	 * Stops voice playback and optionally restores the display side. isDisplayChecked sends the
	 * display command, isShowLoading shows a progress dialog and the generic error toast, and
	 * sendDisplayCommand chooses a tracked call over a fire-and-forget one.
	 */
	private void stopVoicePlay(final boolean isDisplayChecked, final boolean isShowLoading,
		final boolean sendDisplayCommand) {
		try {
			currentStatus = -1;
			// A null callback sends the stop without waiting for a result.
			mediaController.sendStreamCommand(null);

			setVoicePlaySelected(false);

			if (isDisplayChecked) {
				if (isShowLoading) {
					showProgressDialog();
				}
				if (sendDisplayCommand) {
					mediaController.sendDisplayCommand(new TransmissionCallback() {

						@Override
						public void onEvent(TransmissionCallback.TransmissionEvent event) {
							MediaLive.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									closeProgressDialog();
								}
							});
						}

						@Override
						public void onError(final TransmissionCallback.TransmissionError error) {

							MediaLive.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									closeProgressDialog();

									switch (error) {
										case RESOURCE_BUSY:
											ToastHelper
												.makeText(
													getApplicationContext(),
													getString(R.string.Not_Response_TwoWay),
													Toast.LENGTH_LONG).show();
											break;
										case PERMISSION_DENIED:
											showReconnectDialog();
											break;
										default:
											if (isShowLoading) {
												ToastHelper.makeTextFromResource(getApplicationContext(),
													R.string.Camera_Not_Connected, Toast.LENGTH_SHORT)
													.show();
											}
											break;
									}
								}
							});
						}
					});
				} else {
					mediaController.sendDisplayCommand(null);
				}
			}
			updateOptionMenuEnabled(true);
			if (buttonViews != null) {
				ImageView flipButton = buttonViews.get(ButtonId.FLIP);
				if (flipButton != null) {
					flipButton.setSelected(false);
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void showFlipPopup() {
		try {
			// The PT panel hides while the popup is open. The flip button is enabled and selected
			// so it shows as active even while the menu is disabled.
			setPtPanelVisible(false);
			if (flipPopup != null) {
				int height = (int) AppUtils.dpToPx(55, MediaLive.this);
				flipPopup.showAtLocation(this.anchorLayout, Gravity.CENTER | Gravity.BOTTOM, 0, height);

				if (buttonViews != null) {
					ImageView flipButton = buttonViews.get(ButtonId.FLIP);
					if (flipButton != null) {
						flipButton.setEnabled(true);
						flipButton.setSelected(true);
					}
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void requestImageConfig() {
		// Opens the brightness popup, disables its controls with the 15-second timeout and
		// requests the settings the reply handler needs for this model.
		try {
			showBrightnessPopup();
			setControlsVisible(true, false);
			if (AppUtils.isSupportedModel(cameraId)) {
				xmppRequester.buildGetPacket(Packet.Command.CMD_IMAGE_CONFIGURATION, Packet.Action.ACTION_GET, 0,
					deviceId);
			} else {
				xmppRequester.buildGetPacket(Packet.Command.CMD_CMOS_CONFIGURATION, Packet.Action.ACTION_GET, 0,
					deviceId);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void showBrightnessPopup() {
		try {
			// Like the flip popup, the PT panel hides and the brightness button shows as active.
			setPtPanelVisible(false);
			if (brightnessPopup != null) {
				int height = (int) AppUtils.dpToPx(55, MediaLive.this);
				brightnessPopup.showAtLocation(this.anchorLayout, Gravity.CENTER | Gravity.BOTTOM, 0, height);

				if (buttonViews != null) {
					ImageView brightnessButton = buttonViews.get(ButtonId.BRIGHTNESS);
					if (brightnessButton != null) {
						brightnessButton.setEnabled(true);
						brightnessButton.setSelected(true);
					}
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void refreshFlipState() {

		ValueSettings loginInfo = cameraSession.getLoginInfo();
		if (loginInfo == null) {
			return;
		}

		try {
			// For cameras whose model string contains one particular model name, the IR button is
			// disabled when the settings report it off.
			if (cameraId.contains(CameraModel.MODEL_SNH_1010N.getModelName())) {
				if (!loginInfo.isEnabled()) {
					setOptionEnabled(ButtonId.IR_LED, false);
				}
			}

			// Models that isSupportedModel accepts keep flip state in relay data, so here they
			// show normal. Others map the level to a mode by ordinal; for example, level 2 gives
			// FLIP_HEIGHT, and a level outside 0 to 3 selects nothing.
			int level = FlipMode.FLIP_NORMAL.ordinal();
			if (!AppUtils.isSupportedModel(cameraId)) {
				level = loginInfo.getLevel();
			}
			FlipMode flipMode = null;
			if (level == FlipMode.FLIP_NORMAL.ordinal()) {
				flipMode = FlipMode.FLIP_NORMAL;
			} else if (level == FlipMode.FLIP_WIDTH.ordinal()) {
				flipMode = FlipMode.FLIP_WIDTH;
			} else if (level == FlipMode.FLIP_HEIGHT.ordinal()) {
				flipMode = FlipMode.FLIP_HEIGHT;
			} else if (level == FlipMode.FLIP_WIDTH_HEIGHT.ordinal()) {
				flipMode = FlipMode.FLIP_WIDTH_HEIGHT;
			}

			clearFlipSelection();
			ImageView imageView = flipButtonViews.get(flipMode);
			if (imageView != null) {
				imageView.setSelected(true);
			}

			// The mode value doubles as the brightness level on these models and goes straight
			// onto the 0 to 10 bar.
			int ledMode = loginInfo.getMode();
			brightnessSeekBar.setProgress(ledMode);
			brightnessSizeText.setText(Integer.toString(ledMode * 10 / 10));

		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		// One second after the reply, the controls are re-enabled and the timeout stopped.
		startTimeOut(1000, new SimpleCallback() {

			@Override
			public void onDone() {
				setControlsVisible(false, true);
			}
		}, false);
	}

	private void refreshMirrorFlip() {
		// Only models that isSupportedModel accepts have relay data. For example, flip off and
		// mirror on selects FLIP_WIDTH, and both on selects FLIP_WIDTH_HEIGHT.
		if (AppUtils.isSupportedModel(cameraId)) {
			RelayData relayData = cameraSession.getRelayData();

			boolean isFlip = relayData.isRelayOneEnabled();
			boolean isMirror = relayData.isRelayTwoEnabled();

			AppLog.debug2(TAG, "isFlipmode = " + isFlip + " isMirrormode = " + isMirror);

			FlipMode flipMode = null;
			if (isFlip == false && isMirror == false) {
				flipMode = FlipMode.FLIP_NORMAL;
			} else if (isFlip == false && isMirror == true) {
				flipMode = FlipMode.FLIP_WIDTH;
			} else if (isFlip == true && isMirror == false) {
				flipMode = FlipMode.FLIP_HEIGHT;
			} else if (isFlip == true && isMirror == true) {
				flipMode = FlipMode.FLIP_WIDTH_HEIGHT;
			}

			clearFlipSelection();
			ImageView imageView = flipButtonViews.get(flipMode);
			if (imageView != null) {
				imageView.setSelected(true);
			}

		}

		startTimeOut(1000, new SimpleCallback() {

			@Override
			public void onDone() {
				setControlsVisible(false, true);
			}
		}, false);
	}

	private void setBrightnessLevel(int level) {
		// Sends a bar level. Models that isSupportedModel accepts take a 0 to 100 value, so level
		// 7 is sent as 70; others take the level itself as the CMOS mode.
		try {
			setControlsVisible(true, true);
			if (AppUtils.isSupportedModel(cameraId)) {
				CameraSettingsData cameraSetting = cameraSession.getCameraSettings();
				cameraSetting.setNewBrightness(level * 10);
				xmppRequester.sendImageConfiguration(cameraSetting, deviceId);
			} else {
				ValueSettings loginInfo = cameraSession.getLoginInfo();
				loginInfo.setMode(level);
				xmppRequester.sendCmosConfiguration(loginInfo, deviceId);

			}

		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void refreshBrightness() {
		// Converts the camera's 0 to 100 brightness back to a bar level, rounding up: 70 gives 7
		// and 65 gives ceil(6.5), which is 7. Other models are redrawn in refreshFlipState
		// instead.
		if (AppUtils.isSupportedModel(cameraId)) {
			CameraSettingsData cameraSetting = cameraSession.getCameraSettings();

			int brightness = cameraSetting.getNewBrightness2();
			int irMode = cameraSetting.getNewIrMode2();
			boolean wdrMode = cameraSetting.isWdrMode2();
			boolean dateOn = cameraSetting.isDateOn2();

			int level = (int) Math.ceil(cameraSetting.getNewBrightness2() / 10.0f);
			brightnessSeekBar.setProgress(level);
			brightnessSizeText.setText(String.valueOf(level));
		}

		startTimeOut(1000, new SimpleCallback() {

			@Override
			public void onDone() {
				setControlsVisible(false, true);
			}
		}, false);
	}

	/**
	 * Despite its name, this only opens the music popup.
	 */
	private void refreshSettingsPopup() {
		try {
			showMusicPopup();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Unlike the one-argument version, this controls the popup controls, not the bar. true
	 * disables them and starts a 15-second timeout; false re-enables them and stops the timeout.
	 */
	private void setControlsVisible(final boolean visible, final boolean clearPopups) {
		try {
			setControlsEnabled(!visible);
			if (visible) {
				startTimeOut(15000, new SimpleCallback() {

					// On timeout the controls are re-enabled and "not connected" is shown. When
					// clearPopups is false, the flip and brightness popups are closed as well.
					@Override
					public void onDone() {
						setControlsVisible(false, false);
						if (!clearPopups) {
							if (flipPopup != null) {
								flipPopup.dismiss();
							}
							if (brightnessPopup != null) {
								brightnessPopup.dismiss();
							}
						}
						try {
							ToastHelper.makeTextFromResource(getApplicationContext(),
								R.string.Camera_Not_Connected, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							AppLog.logException(TAG, e);
						}
					}
				}, true);
			} else {
				stopTimeOut(true);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void setControlsEnabled(boolean enabled) {
		// Enables or disables the flip popup, its four icons and the brightness bar together.
		// Nothing changes before the flip popup is built.
		if (flipButtonViews != null) {
			flipLayout.setEnabled(enabled);
			for (FlipMode flipMode : FlipMode.values()) {
				ImageView flipButton = flipButtonViews.get(flipMode);
				if (flipButton != null) {
					flipButton.setEnabled(enabled);
				}
			}
			brightnessSeekBar.setEnabled(enabled);
		}
	}

	private void applyOrientation(Configuration newConfig) {
		// Moves the two-way panel between bottom-centre in portrait and right-centre in landscape,
		// using fixed dp margins, and sets the zoom box offset to match.
		try {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

				LinearLayout.LayoutParams llParams =
					(android.widget.LinearLayout.LayoutParams) controlBar.getLayoutParams();
				llParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				llParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				llParams.bottomMargin = (int) AppUtils.dpToPx(50, MediaLive.this);
				controlBar.setLayoutParams(llParams);
				controlBar.setPadding(0, 0, 0, (int) AppUtils.dpToPx(20, MediaLive.this));
				controlBar.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				surfaceView.updateZoomLayoutPosition(0, 10);

			} else {
				LinearLayout.LayoutParams llParams =
					(android.widget.LinearLayout.LayoutParams) controlBar.getLayoutParams();
				llParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
				llParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				llParams.bottomMargin = (int) AppUtils.dpToPx(50, MediaLive.this);
				controlBar.setLayoutParams(llParams);
				controlBar.setPadding(0, (int) AppUtils.dpToPx(55, MediaLive.this), (int) AppUtils.dpToPx(40,
					MediaLive.this), 0);
				controlBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				boolean isControlBarVisible = isControlsVisible();
				surfaceView.updateZoomLayoutPosition(0, isControlBarVisible ? 60 : 10);
			}
			// Open popups are closed and reopened so they anchor correctly in the new layout.
			try {
				if (cameraInfoPopup != null && cameraInfoPopup.isShowing()) {
					cameraInfoPopup.dismiss();
					showCameraInfoPopup();
				}
				if (musicPopup != null && musicPopup.isShowing()) {
					musicPopup.dismiss();
					showMusicPopup();
				}
				if (presetPopup != null && presetPopup.isShowing()) {
					presetPopup.dismiss();
					showQualityPopup();
				}
				if (flipPopup != null) {
					if (flipPopup.isShowing()) {
						flipPopup.dismiss();

						showFlipPopup();
					}
				}
				if (brightnessPopup != null) {
					if (brightnessPopup.isShowing()) {
						brightnessPopup.dismiss();
						showBrightnessPopup();
					}
				}
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}

		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void setFlipMode(boolean isVertical) {
		// Passes its argument on as isLandscape with the bars shown. false, as used after an ROI
		// failure, returns to the user orientation with the bars and PT panel visible.
		applyOrientation(isVertical, true);
	}

	private void applyOrientation(boolean isLandscape, boolean isShowBar) {
		// With isShowBar, landscape hides the bar and PT panel and portrait shows them. The
		// orientation is then locked to landscape or released to the user setting.
		try {
			if (isShowBar) {
				setControlsVisible(!isLandscape);
				setPtPanelVisible(!isLandscape);

			}
			if (isLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void togglePhoneRecord(){
		if(buttonViews==null){
			return;
		}
		final ImageView recordButton = buttonViews.get(ButtonId.PHONE_RECORD);
		// A second tap while recording goes to the stop path.
		if(recordButton!=null && recordButton.isSelected()){
			stopRecordingIfSelected();
			return;
		}
		// Recording needs 120 MiB free, which is 120 × 1024 × 1024 = 125,829,120 bytes.
		final long freeSpaceLimit = 120L * 1024 * 1024;
		if (!AppUtils.hasEnoughStorage(freeSpaceLimit)) {
			ToastHelper.makeText(getApplicationContext(), getString(R.string.lack_of_storage_record_fail), Toast.LENGTH_LONG).show();
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The button is selected and disabled at once, so it cannot be stopped until the
				// progress callback re-enables it after 5 seconds.
				recordButton.setSelected(true);
				setOptionEnabled(ButtonId.PHONE_RECORD, false);
				ToastHelper.makeText(getApplicationContext(), getString(R.string.phone_recording_start_message_new), Toast.LENGTH_LONG).show();
			}
		});
		String phoneNumber = AppPreferences.getUserId(getApplicationContext());
		String urlEncodeDeviceId = deviceManager.getUsername(deviceId);
		// Each recording gets a new directory that the thumbnail and recording are written into.
		phoneRecordPath = cameraRegistry.createRecordDir();
		LiveConnectionController.VolumeListener volumeListener = new LiveConnectionController.VolumeListener() {
			@Override
			public void onAudioMuted(String filePath) {
				AppLog.debug2(TAG, "[onRecordingStart]");
				minRecordTimePassed = false;
				Bitmap bitmap = mediaController.getSnapshot();
				if (bitmap != null) {
					AppUtils.saveBitmapAsJpeg(bitmap, phoneRecordPath, "thumbnail.png", 25);
				}
				AppUtils.recycleBitmap(bitmap);
			}

			@Override
			public void onVolumeLevel(String filePath, double duration) {
				AppLog.debug2(TAG, "[onRecordingProgress] duration = " + duration);
				// The progress callback lets the user stop after 5 seconds, unless two-way talk is
				// selected, which keeps the button disabled.
				if (duration > 5) {
					minRecordTimePassed = true;
					if(!recordButton.isEnabled()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setErrorHandler(ButtonId.PHONE_RECORD);
								if(!isTwoWaySelected()){
									recordButton.setEnabled(true);
								}
							}
						});
					}
				}
			}

			@Override
			public void onVolumeSet(String filePath, double duration) {
				if(!isTwoWaySelected()){
					setErrorHandler(ButtonId.PHONE_RECORD);
				}
				clearPhoneRecording();
				AppLog.debug2(TAG, "[onRecordingStop duration] duration= " + duration);
			}
		};
		mediaController.startRecording(phoneRecordPath, 30.0, cameraName, urlEncodeDeviceId, phoneNumber, volumeListener);
	}

	private void toggleRecord() {
		// Toggles SD-card recording. Stopping goes through startRecordByNumber. Starting asks for
		// the record configuration, which begins the chain recordListener, storageListener,
		// checkSdCardStatus and sendRecordStart.
		if(buttonViews==null){
			return;
		}
		ImageView recordButton = buttonViews.get(ButtonId.RECORD);
		if(recordButton!=null && recordButton.isSelected()){
			requestRecordOnOff2(false,true);
		}else{
			xmppRequester.buildGetPacket(Packet.Command.CMD_RECORD_CONFIGURATION, Packet.Action.ACTION_GET, 0, deviceId);
			// If no reply comes, the callback shows "not connected" and re-enables the option
			// menu.
			setDialogListener(new SimpleCallback() {
				@Override
				public void onDone() {
					try {	
						ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT).show();
					} catch (Exception ex) {
						AppLog.logException(TAG, ex);
					}
					updateOptionMenuEnabled(true);
				}
			});
		}
	}

	private void capturePicture(){
		String savedFileName=null;
		try{
			// Without storage permission a message is shown and the capture button flashes for one
			// second. The finally block still runs after this return, so a second one-second reset
			// is also scheduled.
			if(!PermissionChecker.isStoragePermitted(this)){
				showStoragePermissionMessage();
				captureInProgress = true;
				if(buttonViews!=null){
					ImageView captureButton = buttonViews.get(ButtonId.CAPTURE);
					if(captureButton!=null){
						captureButton.setSelected(true);
					}
				}
				
			startTimeOut(1000, new SimpleCallback() {
					
					@Override
					public void onDone() {
						captureInProgress = false;
						if(buttonViews!=null){
							ImageView captureButton = buttonViews.get(ButtonId.CAPTURE);
							if(captureButton!=null){
								captureButton.setSelected(false);
							}
						}
					}
				},false);
				return;
			}
			String captureStorage = AppUtils.getExternalStoragePath() + File.separator + "SmartCam";

			// Saves the current video frame as a timestamped JPEG at quality 100 in a fixed folder
			// under external storage.
			String fileName = AppUtils.getTimestampFileName() + ".jpg";
			Bitmap bitmap = mediaController.getThumbnail();
			if (bitmap != null && AppUtils.saveBitmapAsJpeg(bitmap, captureStorage, fileName, 100)) {
				captureInProgress = true;
				savedFileName = captureStorage + File.separator + fileName;
				// % is escaped before #, because escaping # first would let the % in "%23" be
				// escaped again. For example, "a%b#c.jpg" becomes "a%25b%23c.jpg".
				AppUtils.scanMediaFile(this, savedFileName.replaceAll("%", "%25").replaceAll("#", "%23"));
				if(buttonViews!=null){
					ImageView captureButton = buttonViews.get(ButtonId.CAPTURE);
					if(captureButton!=null){
						captureButton.setSelected(true);
					}
				}
				ToastHelper.makeText(this, getString(R.string.Picture_Saved), Toast.LENGTH_SHORT).show();
				
				vibrate2();
			} else {
				ToastHelper.makeText(this, getString(R.string.Failed_To_Save), Toast.LENGTH_SHORT).show();
			}
			AppUtils.recycleBitmap(bitmap);
		} catch (Exception ex) { 
			AppLog.logException(TAG, ex);
		}finally{
			// Whatever happened above, the capture button is unselected and captureInProgress
			// cleared after one second.
			startTimeOut(1000, new SimpleCallback() {
				
				@Override
				public void onDone() {
					captureInProgress = false;
					if(buttonViews!=null){
						ImageView captureButton = buttonViews.get(ButtonId.CAPTURE);
						if(captureButton!=null){
							captureButton.setSelected(false);
						}
					}
				}
			},false);
		}
	}

	private void showStoragePermissionMessage(){
		showDefaultDialog(getString(R.string.need_storage_permission), (ViewEventListener) null);
	}

	private void toggleIrMode() {
		try {
			// IR mode cannot be changed while the talk panel is open.
			if(isRecordPanelVisible()){
				return;
			}
			// The request flag toggles only while IR is not running, so a tap during the
			// 120-second run does nothing.
			if (!irModeRunning) {
				irModeRequested = !irModeRequested;
				updateIrMode();
			}
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}

	private void updateIrMode() {
		try {
			// Only ON is ever sent. The IR state ends when the timer reports back, not on a user
			// request.
			if (irModeRequested && !irModeRunning) {
				System.out.println(" Ir Mode Start !!");
				AppLog.debug2(TAG, "=changeIR=");
				xmppController.requestNightVision(XmppManager.CommandMode.ON, deviceId, privateKey, new XmppResponseListener() {
					@Override
					public void onResponse(XmppResponse result) {
						switch (result.getError()) {
						case XmppControlErrorPermissionDenied:
							showReconnectDialog();
							break;
						default:
							break;
						}
					}
				});
				irModeRunning = true;
				setIrLedSelected(true);

				irLedTimer = new IrLedTimer(new ResultCallback<String>() {
					@Override
					public void onResult(int result, String message) {
						// 200 falls through to the 202 and 203 handling, so success, finish,
						// cancel and timeout all clear the IR state and the button.
						switch (result) {
						case 200: // success
							AppLog.debug2(TAG, "IR_LED.RETURN_SUCCESS");		
						case 202:
						case 203:
							irModeRunning= false;
							irModeRequested= false;
							setIrLedSelected(false);
							break;
						default:
							break;
						}
					}
				});
				// The IR run lasts at most 120 seconds; the timer's 15-second poll can add up to
				// 15 seconds.
				irLedTimer.setTimeoutMillis(120000);
				irLedTimer.start();
			}
			else if (irModeRequested && irModeRunning) {
				AppLog.debug2(TAG, " Ir Mode Running !!");
			}
			else if(!irModeRequested && !irModeRunning){
				AppLog.debug2(TAG, " Ir Mode finished !!");
			}
			// The button ends up showing whether IR is running.
			setIrLedSelected(irModeRunning);
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}

	private void restoreControls() {
			// Opens the quality popup and, when the bar is visible, the title as well.
			showQualityPopup();
			if (isControlsVisible()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				titleText.setText(cameraName);
				controlsLayout.setVisibility(View.VISIBLE);
			}
	}

	private void resetPlayback() {
		// Resets the zoom, empties the progress bar and shows the connecting overlay, which the
		// next onConnected or onDisconnected hides.
		surfaceView.resetTransform();
		progressBar.setProgress(0);
		connectingLayout.setVisibility(View.VISIBLE);
		countdownView.setVisibility(View.GONE);
	}

	private void clickTwoWay() {
		try {
			AppLog.debug2(TAG, "======================clickTwoWay=========================");
			// The panel's current visibility decides the direction: visible means turning talk
			// off. The menu is re-enabled only when turning talk off.
			boolean isShowingRecordPanel2 = isRecordPanelVisible();
			updateOptionMenuEnabled(isShowingRecordPanel2);
			setTwoWaySelected(!isShowingRecordPanel2);
			
			if (isShowingRecordPanel2) {//two way off
				setRecordPanelVisible(false);
				// A progress dialog is shown only when the send reports true; both callbacks close
				// it.
				boolean isResult =  mediaController.sendDeviceCommand(new TransmissionCallback() {
					
					
					@Override
					public void onError(TransmissionError type) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								closeProgressDialog();
								switch(type){
								case PERMISSION_DENIED:{
									showReconnectDialog();
									break;
								}
								case RESOURCE_BUSY:{
									ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay),
											Toast.LENGTH_LONG).show();
									break;
								}
								default:
									ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
					}

					@Override
					public void onEvent(TransmissionEvent result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeProgressDialog();
								}
							});
					}
				});
				AppLog.debug2(TAG, "onClickTwoway isResult = "+ isResult);
				if(isResult){
					showProgressDialog();
				}
				
			} else {
				// Turning talk on needs microphone permission. The dialog's dismiss handler
				// restores the menu and the button.
				if(!PermissionChecker.isMicPermitted(this)){
					showMicPermissionDialog();
					return;
				}
				boolean isResult = mediaController.sendKeyedCommand(new TransmissionCallback() {
					

					@Override
					public void onError(TransmissionError type) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeProgressDialog();
								setTwoWaySelected(false);
								updateOptionMenuEnabled(true);
								switch(type){
								case PERMISSION_DENIED:{
									showReconnectDialog();
									break;
								}
								case TIME_OUT:{
									ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
									break;
								}
								case RESOURCE_BUSY:{
									ToastHelper.makeText(getApplicationContext(),getString(R.string.Not_Response_TwoWay), Toast.LENGTH_LONG).show();
									break;
								}
								default:{
									ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
									break;
								}
								}
							}
						});
					}

					@Override
					public void onEvent(TransmissionEvent result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeProgressDialog();
									// The talk panel opens only after the camera accepts the
									// command.
									setRecordPanelVisible(true);
								}
							});
					}
				});
				if(isResult){
					showProgressDialog();
				}
			}
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}

	private void showMicPermissionDialog(){
		showMessageDialog(getString(R.string.need_microphone_permission), false,null,new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					updateOptionMenuEnabled(true);
					// Restores the state that clickTwoWay changed before it checked permission.
					setTwoWaySelected(false);
					
				}
			});
	}

	private void setTwoWaySelected(boolean selected){
		if(buttonViews!=null){
			ImageView button = buttonViews.get(ButtonId.TWO_WAY);
			if(button!=null){
				// The button is re-enabled every time, whatever the selected state.
				button.setSelected(selected);
				button.setEnabled(true);
			}
		}
	}

	private boolean isTwoWaySelected(){
		if(buttonViews!=null){
			ImageView button = buttonViews.get(ButtonId.TWO_WAY);
			if(button!=null){
				// Counts as selected only while also enabled.
				return button.isSelected()&&button.isEnabled();
			}
		}
		return false;
	}

	private void updateRoi(boolean enable){
		// Changes the ROI button only while connected. Enabling also needs a direct connection,
		// and setOptionEnabled adds the tracking check.
		if(buttonViews!=null){
			if(mediaController.isConnected()){
				if(enable){
					if(!mediaController.isXmppRelay()){
						setOptionEnabled(ButtonId.ROI, true);
					}
				}else{
					setOptionEnabled(ButtonId.ROI, false);
				}
			}
		}
	}

	private void setIrLedSelected(boolean selected){
		try{
			if(buttonViews!=null){
				ImageView button = buttonViews.get(ButtonId.IR_LED);
				if(button!=null){
					button.setSelected(selected);
				}
			}
		}catch(Exception ex){
			AppLog.logException(TAG, ex);
		}
	}

	private void vibrate2() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// One-second vibration confirming a saved capture.
		vibrator.vibrate(1000L);
	}

	private void handleMicTouchDown() {
		AppLog.debug2(TAG, "[handleMicTouchDown]");
		// Only a press from the idle state sends the talk command; the flag is cleared so a
		// repeated down event sends nothing.
		if(dataReady){
			micTouchFailed=false;
			dataReady=false;
				// With TURN support, failures are only logged and flagged. Without it, a busy or
				// other error closes the talk panel and restores the menu, and the other case also
				// sends the device command.
				if(mediaController.isSupportTurn()){
					AppLog.debug2(TAG, "[handleMicTouchDown] support turn");	
					mediaController.sendCommand(new TransmissionCallback() {
						
						@Override
						public void onError(TransmissionError type) {
							AppLog.warn2(TAG, "[handleMicTouchDown] onError type = " + type);	
							micTouchFailed=true;
						}
						
						@Override
						public void onEvent(TransmissionEvent result) {
							AppLog.debug2(TAG, "[handleMicTouchDown] onSuccess type = " + result);	
						}
					});
				}else{
					AppLog.debug2(TAG, "[handleMicTouchDown] not support turn");
					boolean isResult =  mediaController.sendCommand(new TransmissionCallback() {
						
						
						@Override
						public void onError(TransmissionError type) {
							AppLog.warn2(TAG, "[handleMicTouchDown] onError = " + type);	
							micTouchFailed=true;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									closeProgressDialog();
									switch(type){
									case PERMISSION_DENIED:{
										showReconnectDialog();
										break;
									}
									case RESOURCE_BUSY:{
										setRecordPanelVisible(false);
										setTwoWaySelected(false);
										updateOptionMenuEnabled(true);
										ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), 
												Toast.LENGTH_SHORT).show();
										break;
									}
									default:{
										setRecordPanelVisible(false);
										setTwoWaySelected(false);
										updateOptionMenuEnabled(true);
										mediaController.sendDeviceCommand(null);
										ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 
												Toast.LENGTH_LONG).show();
										break;
									}
									}
								}
							});
							
						}
						
						@Override
						public void onEvent(TransmissionEvent result) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeProgressDialog();
									}
								});
						}
					});
					if(isResult){
						showProgressDialog();
					}
				}
		}
		
		// Local audio is muted while the mic is held, and the icon switches to its pressed image.
		micController.mute();
		micButton.setImageResource(R.drawable.live_mic_touch);
	}

    private void handleMicTouchUp() {
        AppLog.debug2(TAG, "handleMicTouchUp ");
        // Only a release that follows a recorded press acts, and it sets the idle flag again.
        if (!dataReady) {
            dataReady = true;

            // 두번쨰 부터는 Failed 가 아닌 경우에만 BG 작업 수행
            if (!micTouchFailed) {
                if (mediaController.isSupportTurn()) {
                    // In the TURN path the mic button is disabled until the stop command reports
                    // back, or at once when the send fails.
                    micButton.setEnabled(false);
                    if (mediaController
                            .sendRelayCommand(new com.priveria.shc.main.live.refactoring.TransmissionCallback() {
                                @Override
                                public void onError(
                                        com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionError error) {
                                    AppLog.info2(TAG, "handleMicTouchUp stopTwoway onError " + error);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeProgressDialog();
                                            micButton.setEnabled(true);
                                        }
                                    });
                                }

                                @Override
                                public void onEvent(
                                        com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionEvent event) {
                                    AppLog.info2(
                                            TAG,
                                            "handleMicTouchUp stopTwoway onSuccess "
                                                    + event);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeProgressDialog();
                                            micButton.setEnabled(true);
                                        }
                                    });
                                }
                            })) {
                        showProgressDialog();
                    } else {
                        micButton.setEnabled(true);
                    }
                } else {
                    if (mediaController
                            .sendRelayCommand(new com.priveria.shc.main.live.refactoring.TransmissionCallback() {
                                @Override
                                public void onError(
                                        final com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionError error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeProgressDialog();
                                            AppLog.debug2(TAG,
                                                    "handleMicTouchUp stopTwoway error="
                                                            + error);

                                            switch (error) {
                                                case PERMISSION_DENIED:
                                                    showReconnectDialog();
                                                    break;
                                                // Without TURN, a busy reply on stop closes the talk
                                                // panel and restores the menu.
                                                case RESOURCE_BUSY:
                                                    setRecordPanelVisible(false);
                                                    setTwoWaySelected(false);
                                                    updateOptionMenuEnabled(true);
                                                    com.priveria.shc.util.ToastHelper
                                                            .makeText(
                                                                    getApplicationContext(),
                                                                    getString(R.string.Not_Response_TwoWay),
                                                                    Toast.LENGTH_SHORT)
                                                            .show();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onEvent(
                                        com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionEvent event) {
                                    AppLog.debug2(
                                            TAG,
                                            "handleMicTouchUp stopTwoway success="
                                                    + event);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeProgressDialog();
                                        }
                                    });
                                }
                            })) {
                        showProgressDialog();
                    }
                }
            }
        }
        // Local audio returns and the idle icon is shown on every release, whether or not a
        // command was sent.
        micController.unmute();
        micButton.setImageResource(R.drawable.live_mic_dummy);
    }

    private boolean isRecordPanelVisible() {
        // True while the two-way talk panel is visible. Many actions check this to refuse or
        // divert input.
        return controlBar != null && controlBar.getVisibility() == View.VISIBLE;
    }

    private void setRecordPanelVisible(boolean visible) {
        // The PT panel and privacy button are shown opposite to the talk panel.
        setPtPanelVisible(!visible);
        if (null != controlBar)
            controlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        updatePrivacyButton(!visible);
    }

    private void checkSdCardStatus() {
        // The storage reply is read with width as total space and height as free space.
        try {
            com.priveria.shc.data.config.DualFlagData dualData = cameraSession
                    .getDualFlag();
            com.priveria.shc.data.config.VideoFormatData videoFormatData = cameraSession
                    .getPlaybackInfo();
            boolean isSecondFlag = dualData.isSecondFlag();
            int totalMemory = videoFormatData.getWidth();
            int freeMemory = videoFormatData.getHeight();
            AppLog.debug2(TAG, "sd card totalMemory ==> " + totalMemory);
            AppLog.debug2(TAG, "sd card freeMemory ==> " + freeMemory);
            AppLog.debug2(TAG, "sd card canOverwrite ==> " + isSecondFlag);
            AppLog.debug2(TAG, "sd card status ==> " + videoFormatData.getFormat());
            // Low memory means free space at or below a tenth of the total. For example, a total
            // of 32000 and free space of 3000 gives 3200 ≥ 3000, so it is low.
            boolean installedLowMemory = totalMemory / 10 >= freeMemory;
            final String modelName = deviceManager.getModelName2(deviceId);
            final com.priveria.shc.config.AppConfig.CameraModel cameraModel = com.priveria.shc.util.AppUtils
                    .getModelType(modelName);
            AppLog.debug2(TAG, "onReceivedRECInfomation() rosterInfo.getModelName() = "
                    + modelName + ", mJid = " + deviceId);

            // For the listed models, a format value of 1 with no total space asks for a card, and
            // any value other than 11 or 13 reports a card error. Either case stops here.
            switch (cameraModel) {
                case MODEL_SNH_V6410PN:
                case MODEL_SNH_E6411BN:
                case MODEL_SNH_V6414BN:
                case MODEL_SNH_V6430BN:
                case MODEL_SNH_C6417BN:
                case MODEL_SNH_E6440BN:
                    int sdStatus = videoFormatData.getFormat();
                    if (sdStatus == 1 && totalMemory <= 0) {
                        closeProgressDialog();
                        showMessageDialog(getString(R.string.Record_insert_sdcard),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        return;
                    }
                    if (sdStatus != 11 && sdStatus != 13) {
                        closeProgressDialog();
                        com.priveria.shc.util.ToastHelper.makeText(
                                MediaLive.this,
                                getResources().getText(
                                        R.string.sd_card_error_in_live),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                default:
                    break;
            }
            // No capacity asks for a card. Low memory starts recording only if the dual flag
            // allows overwriting the oldest data, which is shown as a toast; otherwise recording
            // is refused.
            if (totalMemory <= 0) {
                closeProgressDialog();
                showMessageDialog(getString(R.string.Record_insert_sdcard),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

            } else {

                if (installedLowMemory) {

                    if (isSecondFlag) {
                        stopTimeOut(false);
                        com.priveria.shc.util.ToastHelper.makeText(
                                MediaLive.this,
                                getResources().getText(
                                        R.string.Record_delete_from_first),
                                Toast.LENGTH_SHORT).show();
                        requestRecordOnOff2(true, true);
                    } else {
                        closeProgressDialog();
                        com.priveria.shc.util.ToastHelper.makeText(
                                MediaLive.this,
                                getResources()
                                        .getText(R.string.Record_cannot_record),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    stopTimeOut(false);
                    requestRecordOnOff2(true, true);
                }
            }

        } catch (Exception e) {
            AppLog.logException(TAG, e);
        } finally {
            // Runs on every path, including the early returns, to re-enable the menu.
            updateOptionMenuEnabled(true);
        }

    }

    private void requestRecordOnOff2(boolean start, boolean manual) {
        // true starts or renews manual recording; false stops it using the stored record number.
        AppLog.debug2(TAG, "requestRecordOnOff2() onOff = " + start);

        if (start) {
            sendRecordStart(manual);
        } else {
            startRecordByNumber();
        }
    }

    private void sendRecordStart(final boolean showDlg) {
        if (showDlg)
            showProgressDialog();
        // The same request serves the first start and the periodic renewals from the
        // ManualRecordTimer. Whether the timer is alive decides which branch handles the reply.
        xmppController.requestManualRecording(deviceId, privateKey,
                new com.priveria.shc.xmpp.XmppResponseListener() {

                    @Override
                    public void onResponse(
                            final com.priveria.shc.xmpp.XmppResponse response) {

                        final com.priveria.shc.xmpp.XmppResponse.XmppControlError result = response
                                .getError();

                        if (irLedTimer2 != null && irLedTimer2.isAlive()) {
                            // dispatched on the error's ordinal
                            switch (result.ordinal()) {
                                // Renewal replies are matched by ordinal: one value stops the
                                // timer and asks to reconnect; another ends recording only when
                                // the previous reply was ResourceBusy and otherwise re-arms; 0
                                // re-arms; anything else ends recording.
                                case 3:
                                    stopIrLedTimer2();
                                    showReconnectDialog();
                                    break;
                                case 8:
                                    if (lastXmppError
                                            .equals(com.priveria.shc.xmpp.XmppResponse.XmppControlError.XmppControlErrorResourceBusy)) {
                                        com.priveria.shc.util.ToastHelper.makeText(
                                                getApplicationContext(),
                                                getString(R.string.finish_record),
                                                Toast.LENGTH_LONG).show();
                                        clearRecordButton();
                                        stopIrLedTimer2();
                                    } else {
                                        setTimerEnabled(true);
                                    }
                                    break;
                                case 0:
                                    setTimerEnabled(true);
                                    break;
                                default:
                                    com.priveria.shc.util.ToastHelper.makeText(
                                            getApplicationContext(),
                                            getString(R.string.finish_record),
                                            Toast.LENGTH_LONG).show();
                                    clearRecordButton();
                                    stopIrLedTimer2();
                                    break;

                            }
                        } else {
                            switch (result) {
                                case XmppControlErrorNone:

                                    // The first successful start creates the renewal timer and
                                    // stores the record number from the reply as its label.
                                    startIrLedTimer();

                                    String recordNumberFromResponse = response
                                            .getParams()
                                            .getValue(com.priveria.shc.xmpp.XmppManager.XmppParam.MANUAL_RECORDING_RECORD_NUMBER
                                                    .getKey());
                                    setTimerIdentifier(recordNumberFromResponse);

                                    // 녹화 시작 토스트 표시
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                sleep(2000);
                                            } catch (InterruptedException e) {
                                                AppLog.logException(TAG, e);
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    closeProgressDialog();
                                                    com.priveria.shc.util.ToastHelper.makeText(
                                                            getApplicationContext(),
                                                            getString(R.string.sd_card_recording_start_message),
                                                            Toast.LENGTH_LONG)
                                                            .show();
                                                    if (buttonViews != null) {
                                                        ImageView btnRecord = buttonViews
                                                                .get(ButtonId.RECORD);
                                                        if (btnRecord != null) {
                                                            btnRecord.setSelected(true);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }.start();

                                    // Arms the timer so it renews in the 15-to-29-second window of
                                    // its run.
                                    setTimerEnabled(true);
                                    break;
                                case XmppControlErrorCancel:
                                    break; // ignore
                                case XmppControlErrorPermissionDenied:
                                    showReconnectDialog();
                                    break;
                                case XmppControlErrorResourceBusy:
                                    com.priveria.shc.util.ToastHelper.makeText(
                                            MediaLive.this,
                                            getResources()
                                                    .getText(
                                                            R.string.rec_sdcard_saving_event),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    com.priveria.shc.util.ToastHelper.makeTextFromResource(
                                            getApplicationContext(),
                                            R.string.Camera_Not_Connected,
                                            Toast.LENGTH_SHORT).show();

                                    break;

                            }
                        }
                        // Any reply other than none closes the progress dialog. For none, the
                        // delayed thread closes it after 2 seconds.
                        if (result != com.priveria.shc.xmpp.XmppResponse.XmppControlError.XmppControlErrorNone)
                            closeProgressDialog();

                        // Kept so that the next renewal reply can tell two busy replies in a row.
                        lastXmppError = result;
                    }
                });
    }

    private void startRecordByNumber() {
        // The record number comes from the timer label. Without a timer, getTimerState returns
        // "100".
        String recordNumber = getTimerState();
        if (com.priveria.shc.util.AppUtils.isEmpty2(recordNumber)) {
            AppLog.error2(TAG, "recordNumber null");
            return;
        }

        int number = Integer.valueOf(recordNumber);

        // The renewal timer is stopped before the stop request, so no renewal follows it.
        stopIrLedTimer2();
        showProgressDialog();
        xmppController.stopManualRecording(number, deviceId,
                privateKey, new com.priveria.shc.xmpp.XmppResponseListener() {

                    @Override
                    public void onResponse(
                            com.priveria.shc.xmpp.XmppResponse response) {

                        com.priveria.shc.xmpp.XmppResponse.XmppControlError result = response
                                .getError();
                        switch (result) {
                            case XmppControlErrorPermissionDenied:
                                closeProgressDialog();
                                showReconnectDialog();
                                break;
                            default:
                                // Any reply except permission denied counts as stopped. After 2
                                // seconds the progress dialog closes, the finish toast shows and
                                // the button is cleared.
                                setTimerEnabled(true);

                                // 녹화 중지 완료 토스트 표시
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            AppLog.logException(TAG, e);
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                closeProgressDialog();
                                                com.priveria.shc.util.ToastHelper.makeText(
                                                        getApplicationContext(),
                                                        getString(R.string.finish_record),
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                                clearRecordButton();
                                            }
                                        });
                                    }
                                }).start();
                                break;
                        }
                    }
                });

    }

    private void showMusicPopup() {
        try {
            // Hides the PT panel and shows the music popup above the bar at 55 dp, with the music
            // button selected.
            setPtPanelVisible(false);
            if (musicPopup != null) {
                musicPopup.showAtLocation(anchorLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        (int) com.priveria.shc.util.AppUtils.dpToPx(55.0F,
                                MediaLive.this));
                if (buttonViews != null) {
                    ImageView button = buttonViews.get(ButtonId.MUSIC);
                    if (button != null)
                        button.setSelected(true);
                }

            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private void showQualityPopup() {
        try {
            // Hides the PT panel and shows the quality popup above the bar at 55 dp, with the VQ
            // button selected.
            setPtPanelVisible(false);
            if (presetPopup != null) {
                presetPopup.showAtLocation(anchorLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        (int) com.priveria.shc.util.AppUtils.dpToPx(55.0F,
                                MediaLive.this));
                if (buttonViews != null) {
                    ImageView button = buttonViews.get(ButtonId.VQ);
                    if (button != null)
                        button.setSelected(true);
                }

            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private void setVideoQuality(com.priveria.shc.main.live.ProfileInfo.VideoQuality quality) {
        // The new quality is kept only in memory. The phone recording check runs, the SD recording
        // timer is stopped with a stop request to the camera, overrides are cleared, the menu is
        // disabled, and the profile change reconnects.
        this.quality = quality;

        closeProgressDialog();
        stopRecordingIfSelected();
        stopStreamTimer(false);
        resetAllButtons();
        updateOptionMenuEnabled(false);
        this.mediaController.changeProfile(quality);
        resetPlayback();
    }

    private void updateQualityButtons() {
        // Redraws the VQ icon and the popup selection from the current quality, as after leaving
        // motion-zone editing.
        ImageView buttonHumanMotion;
        buttonHumanMotion = buttonViews.get(ButtonId.VQ);
        if (buttonHumanMotion != null) {
            buttonHumanMotion.setSelected(false);
            switch (quality) {
                case LOW:
                    buttonHumanMotion.setImageResource(R.drawable.shc_media_live_btn_vq_low);
                    break;
                case MID:
                    buttonHumanMotion.setImageResource(R.drawable.shc_media_live_btn_vq_mid);
                    break;
                case HIGH:
                    buttonHumanMotion.setImageResource(R.drawable.shc_media_live_btn_vq_high);
                    break;
            }
        }

        if (presetLayout != null) {
            View txtLow = presetLayout
                    .findViewById(R.id.tvLowQuality);
            View txtMid = presetLayout
                    .findViewById(R.id.tvMidQuality);
            View txtHigh = presetLayout
                    .findViewById(R.id.tvHighQuality);

            switch (quality) {
                case LOW:
                    txtLow.setSelected(true);
                    txtMid.setSelected(false);
                    txtHigh.setSelected(false);
                    break;
                case MID:
                    txtLow.setSelected(false);
                    txtMid.setSelected(true);
                    txtHigh.setSelected(false);
                    break;
                case HIGH:
                    txtLow.setSelected(false);
                    txtMid.setSelected(false);
                    txtHigh.setSelected(true);
                    break;
            }
        }
    }

    @Override
    protected void showDialogOrQueue(Dialog dialog, boolean keepState) {
        // While the guide is showing, dialogs are handed on with keepState true. Otherwise they
        // are dropped while a flagged dialog is up.
        if (viewPager != null
                && (viewPager.isShown() || viewPager.getVisibility() == View.VISIBLE)) {
            keepState = true;
            super.showDialogOrQueue(dialog, keepState);
        } else {
            if (!featureFlag2) {
                super.showDialogOrQueue(dialog, false);
            }
        }
    }

    private void onPhoneRinging() {
        featureFlag2 = false; // 전화를 수신 받았으니 다시 플래그 값을 False 으로 설정
        // The same path serves ringing, screen-off and failed-language relaunches.
        showDisconnectDialog(R.string.Disconnected);
    }

    public void showDisconnectDialog(final int messageResId) {
        AppLog.debug2(TAG, "showDisconnectDialog   isAlreadyShowPopup = " + featureFlag2
                + "  ,isBackPressed = " + isBackPressed);
        // Cached state is cleared on every call, even when the dialog itself is skipped because
        // one is already flagged.
        com.priveria.shc.common.cache.StateCleaner.getInstance().clearAll(false);
        if (featureFlag2) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        try {
            // All popups are closed and nulled before the dialog. Its button finishes the
            // activity.
            dismissAllPopups();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDefaultDialog(getString(messageResId), new ViewEventListener() {
                        @Override
                        public void onClick() {
                            finish();
                            featureFlag2 = false;
                        }

                        @Override
                        public void onRetry() {
                            featureFlag2 = false;
                        }

                        @Override
                        public void onShow() {
                            featureFlag2 = true;
                        }

                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onHide() {
                        }
                    });
                }
            });
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    public void onLoaded() {

        clearState(false);

    }

    private void clearState(boolean isHwDialogShown) {
        AppLog.debug2(TAG, "clear");

        // With true, the camera is not asked to stop manual recording. The privacy switch passes
        // true, and the other callers pass false.
        stopStreamTimer(isHwDialogShown);
        resetAllButtons();
        stopIrLedTimer();
        xmppController.cancelAllRequests();

    }

    private void showPrivacyModeDialog() {
        // The flag is set before posting and never cleared here, because the dialog's only button
        // finishes the activity.
        if (featureFlag2){
            return;
        }
        featureFlag2 = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(MediaLive.this, R.style.MyAlertDialogStyle);
                builder.setIcon(R.drawable.icon_notification);
                builder.setTitle(getResources().getString(R.string.Privacy_Mode_Title));
                builder.setMessage(getResources().getString(R.string.Privacy_Mode));
                builder.setCancelable(false);

                builder.setPositiveButton(getResources().getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    finish();

                                } catch (Exception e) {
                                    AppLog.logException(TAG, e);
                                }
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

    }

    private void showMonitoringDialog() {


        // Shown when the controller reports the monitoring selection. OK calls
        // mediaController.hasAudio(). The dialog is kept in the dialog field so
        // showDisconnectDialog can dismiss it.
        if (featureFlag2){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });


        builder.setMessage(getResources().getString(R.string.Xmpp_Stream_Extension_Monitoring))
                .setNegativeButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    mediaController.hasAudio();

                                } catch (Exception e) {

                                    AppLog.logException(TAG, e);
                                }

                            }
                        })

                .setPositiveButton(R.string.Cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        TextView textview = (TextView) dialog.findViewById(android.R.id.message);
        textview.setGravity(Gravity.CENTER);
    }


	private void startIrLedTimer() {
		try {
			// Only one renewal timer exists at a time. Its success callback sends another start
			// request.
			if (this.irLedTimer2 != null) {
				return;
			}
			irLedTimer2 = new ManualRecordTimer(new com.priveria.shc.main.live.ResultCallback() {
				@Override
				public void onTimeout() {

				}

				@Override
				public void onSuccess() {
					requestRecordOnOff2(true, false);
				}
			});
			// If no renewal restarts the timer within 20 seconds, it times out and ends.
			irLedTimer2.setTimeoutMillis(20000);
			irLedTimer2.start();
		} catch (Exception e) {
			com.priveria.shc.util.AppLog.logException(TAG, e);
		}
	}

	private void stopStreamTimer(boolean remoteStop) {
		clearRecordButton();

		// Unless the stop came from the camera side, the camera is asked to stop while the timer
		// runs. The timer is cancelled either way.
		if (!remoteStop && irLedTimer2 != null && irLedTimer2.isAlive()) {
			xmppController.requestManualRecording(deviceId, privateKey, null);
		}
		stopIrLedTimer2();
	}

	private void clearRecordButton() {
		// Unselects the SD record button and drops its stored override.
		if (buttonViews != null) {
			ImageView recordButton = buttonViews.get(ButtonId.RECORD);
			if (recordButton != null) {
				recordButton.setSelected(false);
				setErrorHandler(ButtonId.RECORD);
			}
		}
	}

	private void resetAllButtons() {
		try {
			// Removes every stored per-button override, so the next menu update applies one value
			// to all buttons.
			for (ButtonId id : ButtonId.values()) {
				setErrorHandler(id);
			}
		} catch (Exception e) {
			com.priveria.shc.util.AppLog.logException(TAG, e);
		}
	}

	private void stopIrLedTimer2() {
		try {
			// Cancels without checking whether the thread is alive, then drops the timer.
			if (this.irLedTimer2 != null) {
				this.irLedTimer2.cancel2();
				this.irLedTimer2 = null;
			}
		} catch (Exception e) {
			com.priveria.shc.util.AppLog.logException(TAG, e);
		}
	}

	private void setTimerEnabled(boolean enabled) {
		try {
			// Arms or disarms the timer's renewal callback.
			if (this.irLedTimer2 != null) {
				this.irLedTimer2.setCallbackSuccess(enabled);
			}
		} catch (Exception e) {
			com.priveria.shc.util.AppLog.logException(TAG, e);
		}
	}

	private void setTimerIdentifier(String identifier) {
		try {
			// An empty record number is ignored, so the previous label stays.
			if (this.irLedTimer2 != null && !com.priveria.shc.util.AppUtils.isEmpty2(identifier)) {
				this.irLedTimer2.setLabel(identifier);
			}
		} catch (Exception e) {
			com.priveria.shc.util.AppLog.logException(TAG, e);
		}
	}

	private String getTimerState() {
		// Returns the record number that startRecordByNumber parses, or "100" when no timer
		// exists.
		if (this.irLedTimer2 != null) {
			return irLedTimer2.getLabel();
		}
		return "100";
	}

	private void requestCmosConfig() {
		// Starts a reply timeout that shows "not connected", then asks for the CMOS configuration.
		// The reply goes to cmosListener.
		startTimeOut(new com.priveria.shc.common.SimpleCallback() {
			@Override
			public void onDone() {
				com.priveria.shc.util.ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), 1).show();
			}
		}, false);
		xmppRequester.buildGetPacket(Packet.Command.CMD_CMOS_CONFIGURATION, Packet.Action.ACTION_GET, 0, deviceId);
	}

	@Override
	public void onDismissed() {
		com.priveria.shc.util.AppLog.debug2(TAG, "[onClickCancelMotionZone]");

		if (mediaPresenter != null) {
			mediaPresenter.setEditable(false);
		}
		updateOptionMenuEnabled(false);
		releaseSessionManager(false);
	}

	@Override
	public void onSkipped() {
		com.priveria.shc.util.AppLog.debug2(TAG, "motionZone [onClickSetMotionZone]");

		showProgressDialog();

		if (com.priveria.shc.util.AppUtils.isV6410PnModel(cameraId)) {
			queryTrackingLock(new AcceptAllListener() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					com.priveria.shc.util.AppLog.debug2(TAG, "[onClickSetMotionZone-requestGetTracking] onSuccess");

					if (cameraSession.getAccessInfo().isFlagSet()) {
						closeProgressDialog();
						showMessageDialog(getString(R.string.motionzone_auto_tracking_enabled), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
					} else {
						if (mediaPresenter != null) {
							mediaPresenter.setEditable(false);
							mediaPresenter.requestSettingsWithoutVa();
						}
						updateOptionMenuEnabled(false);
						showProgressDialog();
					}
				}

				@Override
				public void onError(int errorCode) {
					com.priveria.shc.util.AppLog.debug2(TAG, "[onClickSetMotionZone-requestGetTracking] error");
					closeProgressDialog();
					com.priveria.shc.util.ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
				}

				@Override
				public void onTimeout() {
					super.onTimeout();
					com.priveria.shc.util.AppLog.debug2(TAG, "[onClickSetMotionZone-requestGetTracking] onTimeout");
					closeProgressDialog();
					com.priveria.shc.util.ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
				}

				@Override
				public boolean onResult(FlagBlockData data) {
					// The tracking reply is cached before onSuccess reads it.
					cameraSession.setFlagBlock(data);
					return super.onResult(data);
				}
			});
		} else {
			if (mediaPresenter != null) {
				mediaPresenter.setEditable(false);
				mediaPresenter.requestSettingsWithoutVa();
			}
			updateOptionMenuEnabled(false);
			showProgressDialog();
		}
	}

	@Override
	public void onSetFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
				showConfirm(getString(R.string.need_enable_motion_detection_for_roi), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						mediaPresenter.setMotionZoneEnabled(false);
						mediaPresenter.requestSettingsWithVa();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						mediaPresenter.setMotionZoneEnabled(true);
						mediaPresenter.requestSettingsWithVa();
					}
				});
			}
		});
	}

	@Override
	public void onZoneLoaded() {
		com.priveria.shc.util.AppLog.debug2(TAG, "motionZone [onSuccessGetMotionZone]");

		setPtPanelVisible(false);
		releaseSessionManager(true);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onLoaded();
				updateOptionMenuEnabled(false);

				ImageView imageView = buttonViews.get(ButtonId.ROI);
				if (imageView != null) {
					imageView.setSelected(false);
				}

				closeProgressDialog();
			}
		});
	}

	@Override
	public void onZoneSaved() {
		com.priveria.shc.util.AppLog.debug2(TAG, "motionZone [onSuccessSetMotionZone]");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				releaseSessionManager(false);
				closeProgressDialog();
			}
		});
	}

	@Override
	public void onResetRequested() {
		Toast.makeText(this, R.string.roi_max_area, Toast.LENGTH_SHORT).show();
		com.priveria.shc.util.AppLog.debug2(TAG, "motionZone [onMaxAreaMotionZone]");
	}

	@Override
	public void setErrorHandler(MotionZoneFragment.ErrorType errorType) {
		com.priveria.shc.util.AppLog.error2(TAG, "motionZone [onErrorMotionZone] errorType = " + errorType);
		closeProgressDialog();
		updateOptionMenuEnabled(true);

		ImageView imageView = buttonViews.get(ButtonId.ROI);

		if (!isMotionZoneMode && imageView != null) {
			imageView.setSelected(false);
		}

		com.priveria.shc.util.ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
	}

	@Override
	public void onConnected(String deviceId, final LiveStreamSession.ConnectionMode mode) {
		com.priveria.shc.util.AppLog.debug2(TAG, "[onPlayerStart] mediaConnectionType = " + mode);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showGuideViewPager();

				relayModeText.setVisibility(View.GONE);
				countdownView.setVisibility(View.GONE);

				// On XMPP relay, quality, talk, voice play and ROI are disabled, the VQ icon shows
				// LOW, and the PT panel stays hidden.
				if (mode == LiveStreamSession.ConnectionMode.XMPP_RELAY) {
					updateOptionMenuEnabled(true);
					countdownView.setVisibility(View.GONE);
					relayModeText.setVisibility(View.VISIBLE);
					setOptionEnabled(ButtonId.VQ, false);
					setOptionEnabled(ButtonId.TWO_WAY, false);
					setOptionEnabled(ButtonId.VOICE_PLAY, false);
					setOptionEnabled(ButtonId.ROI, false);

					if (buttonViews != null) {
						ImageView imageView = buttonViews.get(ButtonId.VQ);
						if (imageView != null) {
							imageView.setImageResource(R.drawable.shc_media_live_btn_vq_low);
							imageView.setSelected(false);
						}
					}

					com.priveria.shc.util.ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Relay_Mode, 1).show();
					setPtPanelVisible(false);
				} else {

					if (buttonViews != null) {
						ImageView imageView = buttonViews.get(ButtonId.VQ);
						if (imageView != null) {
							imageView.setSelected(false);

							switch (quality) {

								case LOW:
									imageView.setImageResource(R.drawable.shc_media_live_btn_vq_low);
									break;
								case MID:
									imageView.setImageResource(R.drawable.shc_media_live_btn_vq_mid);
									break;
								case HIGH:
									imageView.setImageResource(R.drawable.shc_media_live_btn_vq_high);
									break;
								default:
									break;
							}
						}
					}

					if (!isMotionZoneMode) {
						if (com.priveria.shc.util.AppUtils.isV6410PnModel(cameraId)) {

							CameraOffScheduleData cameraOffSchedule = cameraSession.getGroupInfo();

							// Privacy handling is skipped when the camera-off status is unknown or
							// the firmware does not support it.
							boolean isUnsupported = cameraInfo == null || cameraInfo == CameraOffScheduleData.CameraOffStatus.NOT_SUPPORTED_FIRMWARE_VERSION;

							if (!isUnsupported) {
								privacyButton.setVisibility(View.VISIBLE);
							}

							// With the override on (privacy active), the privacy button is
							// selected and the menu and PT panel stay off.
							if (!isUnsupported && cameraOffSchedule != null && cameraOffSchedule.isOverrideOn()) {
								privacyButton.setSelected(true);
								updateOptionMenuEnabled(false);
								setPtPanelVisible(false);
							} else {
								updateOptionMenuEnabled(true);
                                setPtPanelVisible(isControlsVisible());
                                FlagBlockData ipcData = cameraSession.getAccessInfo();
								// ROI follows tracking only once the preset load has enabled the
								// tracking button.
								if (ipcData != null && trackingButton.isEnabled()) {
                                    updateRoi(!ipcData.isFlagSet());
                                }
							}

							updatePrivacyButton(true);
						} else {
							updateOptionMenuEnabled(true);
						}
					}
				}
				setInfoTextColor(mode == LiveStreamSession.ConnectionMode.TURN_ICE_RELAY);
			}
		});
		// Pinch zoom is allowed only while connected; onDisconnected turns it off.
		surfaceView.setScaleGestureEnabled(true);
		setMotionZoneViewSize();
	}

	@Override
	public void onDisconnected(String deviceId, final PlaybackStopReason disconnectedType) {
		com.priveria.shc.util.AppLog.error2(TAG, "[onPlayerStop] DisconnectedType : " + disconnectedType);
		com.priveria.shc.util.AppLog.debug2(TAG, "motionZone onPlayerStop disconnectedType = " + disconnectedType + ", isMotionZone = " + isMotionZoneMode + ", isDestroyed = " + isDestroyed);

		// Late events after onDestroy are dropped.
		if (isDestroyed) {
			com.priveria.shc.util.AppLog.error2(TAG, "[onPlayerStop] Already isDestoryed");
			return;
		}

		onLoaded();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A profile change keeps the connecting overlay, because a reconnect follows.
				if (!disconnectedType.equals(PlaybackStopReason.PROFILE_CHANGED)) {
					connectingLayout.setVisibility(View.GONE);
				}
				updateOptionMenuEnabled(false);
				updatePrivacyButton(false);
			}
		});

		surfaceView.setScaleGestureEnabled(false);

		// A profile change returns here, before any dialog and before the listener hub is
		// unregistered.
		if (disconnectedType.equals(PlaybackStopReason.PROFILE_CHANGED)) {
			return;
		}
		if (PlaybackStopReason.PERMISSION_DENIED.equals(disconnectedType)) {
			showReconnectDialog();
		} else if (isMotionZoneMode) {
			isMotionZoneMode = false;

			if (PlaybackStopReason.BY_USER.equals(disconnectedType) || PlaybackStopReason.UNKNOWN.equals(disconnectedType)) {
				showDisconnectDialog(R.string.Disconnected);
			} else {
				setupLiveCertificate(!PlaybackStopReason.DECODING_TIME_OUT.equals(disconnectedType));
			}
		} else if (PlaybackStopReason.RELAY_EXPIRED.equals(disconnectedType)) { // 400
			showDisconnectDialog(R.string.Xmpp_Stream_Err_400);
		} else if (PlaybackStopReason.RTSP_PRIVACY_MODE.equals(disconnectedType)) {
			showPrivacyModeDialog();
		} else if (PlaybackStopReason.RTSP_ERROR.equals(disconnectedType)) {
			showDisconnectDialog(R.string.Disconnected);
		} else if (PlaybackStopReason.RECEVIED_REJECT.equals(disconnectedType)
				|| PlaybackStopReason.RESOURCE_BUSY.equals(disconnectedType)) {// 401
			showDisconnectDialog(R.string.Xmpp_Stream_Err_401);
		} else if (PlaybackStopReason.CMD_USER_TIME_OUT.equals(disconnectedType)) {
			showDisconnectDialog(R.string.Camera_Not_Connected);
		} else {
			// For unlisted reasons, a pending back press finishes the activity instead of showing
			// a dialog.
			if (this.isBackPressed) {
				finish();
			} else {
				showDisconnectDialog(R.string.Disconnected);
			}
		}
		// Unregisters the XMPP settings listeners for this camera.
		sessionManager.setChannelState((Context)this, (com.priveria.shc.xmpp.callback.XmppListenerHub)null);
	}

	@Override
	public void onSizeChanged(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(progress);
			}
		});
	}

	@Override
	public void onStreamReady() {
		// Toasts the one-minute notice.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.priveria.shc.util.ToastHelper.makeTextFromResource(MediaLive.this, R.string.Xmpp_Stream_Extension_One_Minute, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onStatusChanged(final int remaining) {
		// The countdown view appears when 60 or fewer remain. For example, 45 shows "45", while a
		// negative value shows the view without changing its text.
		if (remaining <= 60) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (countdownView.getVisibility() != View.VISIBLE) {
						countdownView.setVisibility(View.VISIBLE);
					}

					if (remaining >= 0) {
						countdownView.setText("" + remaining);
					}
				}
			});
		}
	}

	@Override
	public void onAudioToggled(String deviceId, boolean selected) {

		if (selected) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMonitoringDialog();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					com.priveria.shc.util.ToastHelper.makeText(MediaLive.this, getResources().getText(R.string.Close_15_second), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void dragPanTilt(MediaLive.PtAction enumPanTilt) {

		com.priveria.shc.util.AppLog.debug2(TAG, "[dragPT] enumPanTilt = " + enumPanTilt.toString());

		ArrayList<ConnectionConfig> connectionConfigs = new ArrayList<ConnectionConfig>();
		connectionConfigs.add(new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_PTZ_RELMOVE));

		CounterControlData counterControl = new CounterControlData();

		switch (enumPanTilt) {
			case ACTION_PT_UP:
				counterControl.resetModeA();
				break;
			case ACTION_PT_LEFT:
				counterControl.resetModeC();
				break;
			case ACTION_PT_DOWN:
				counterControl.resetModeB();
				break;
			case ACTION_PT_RIGHT:
				counterControl.resetModeD();
				break;
			default:
				break;
		}

		cameraSession.setFirmwareInfo(counterControl);

		// Callbacks only log. A swipe gives no visible feedback on failure.
		IpcManager.getInstance().send(deviceId, cameraId, connectionConfigs, cameraSession, new AcceptAllListener() {
			@Override
			public void onError(int errorCode) {
				com.priveria.shc.util.AppLog.error2(TAG, "[dragPT] error");
			}

			@Override
			public boolean onRelativeMove() {
				com.priveria.shc.util.AppLog.error2(TAG, "[dragPT] onReceiveStartPTZRelmove");
				return super.onRelativeMove();
			}

			@Override
			public void onSuccess() {
				com.priveria.shc.util.AppLog.error2(TAG, "[dragPT] onSuccess");
			}

			@Override
			public void onTimeout() {
				com.priveria.shc.util.AppLog.error2(TAG, "[dragPT] onTimeout");
			}
		});
	}

    private void actionPanTilt(PtAction enumPanTilt) {
        
        AppLog.debug2(TAG, "[actionPT] enumPanTilt = " + enumPanTilt.toString());
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        configList.add(new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_PTZ_CONTMOVE));
            
        CounterControlData counterData = new CounterControlData();
        switch ( enumPanTilt ) {
            case ACTION_PT_DOWN:
                counterData.decrementSecondary();
                break;
            
            case ACTION_PT_LEFT:
                counterData.decrementPrimary();
                break;
            
            case ACTION_PT_RIGHT:
                counterData.incrementPrimary();
                break;
            
            case ACTION_PT_UP:
                counterData.incrementSecondary();
                break;
        }
        
        cameraSession.setLogInfo(counterData);
        
        IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new AcceptAllListener() {
            @Override
            public void onError(int arg0) {
                AppLog.error2(TAG, "IPC CMD_PTZ_CONTMOVE error");
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                AppLog.debug2(TAG, "IPC CMD_PTZ_CONTMOVE success");
                

                // After the camera moves, it is no longer at a preset, so every preset highlight
                // is cleared.
                bottomContainer.setSelected(false);
                presetGroup2.setSelected(false);
                overlayContainer.setSelected(false);
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                AppLog.error2(TAG, "IPC CMD_PTZ_CONTMOVE timeout");
            }

            @Override
            public boolean onContinuousMove() {
                AppLog.debug2(TAG, "IPC CMD_PTZ_CONTMOVE onReceiveStartPTZContmove");
                return super.onContinuousMove();
            }
        });
    }

    private void stopPanTilt() {
        // Sends the stop in a list of two entries, without a callback. The cached preset flags are
        // created if missing and stored as time info first.
        AppLog.debug2(TAG, "[stopPT]");
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        ConnectionConfig config1 = new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_PTZ_STOP);
        ConnectionConfig config2 = new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_PTZ_STOP);
        
        configList.add(config1);
        configList.add(config2);
        
        PresetFlagsData presetData = cameraSession.getFirmwareInfo();
        
        if ( presetData == null) {
            presetData = new PresetFlagsData();
        }
        
        cameraSession.setTimeInfo(presetData);
        
        IpcManager.getInstance().sendCommands(deviceId, cameraId, configList, cameraSession);
    }

    private void requestPrivacyAndDateTime() {
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        
        ConnectionConfig privacyConfig = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
        ConnectionConfig datetimeConfig = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_DATETIME);
        
        configList.add(privacyConfig);
        configList.add(datetimeConfig);
        
        IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new PrivacyModeCallback(this));
    }

    private void getManualPrivacyMode(final AcceptAllListener callback) {
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        AppLog.debug2(TAG, "[getManualPrivacyMode]");

        ConnectionConfig privacyConfig = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
        configList.add(privacyConfig);
        
        IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new AcceptAllListener() {
            
            @Override
            public void onSuccess() {
                AppLog.debug2(TAG, "[getManualPrivacyMode] onSuccess");
                callback.onSuccess();
            }
            
            @Override
            public boolean onResult(CameraOffScheduleData data) {
                AppLog.debug2(TAG, "[getManualPrivacyMode] onReceiveGetSchedule");
                cameraSession.setGroupInfo(data);
                return true;
            }
            
            @Override
            public void onTimeout() {
                AppLog.debug2(TAG, "[getManualPrivacyMode] onTimeout");
                closeProgressDialog();
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                privacyButton.setSelected(!privacyButton.isSelected());
            }
            
            @Override
            public void onError(int arg0) {
                AppLog.debug2(TAG, "[getManualPrivacyMode] error");
                closeProgressDialog();
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                privacyButton.setSelected(!privacyButton.isSelected());
            }
        });
    }

    private void requestManualPrivacyMode(final boolean isEnable) {
        
        setPrivacyMode(isEnable, new AcceptAllListener() {
            
            @Override
            public void onSuccess() {
                AppLog.debug2(TAG, "[requestManualPrivacyMode] onSuccess");
            }
            
            @Override
            public void onError(int arg0) {
                AppLog.debug2(TAG, "[requestManualPrivacyMode] error");
            }
            
            @Override
            public void onTimeout() {
                AppLog.debug2(TAG, "[requestManualPrivacyMode] onTimeout");
            }
        });
    }

    private void setPrivacyMode(final boolean isEnable, final AcceptAllListener callback) {
        
        AppLog.debug2(TAG, "[requestManualPrivacyMode] isEnable = " + isEnable);

        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        CameraOffScheduleData privacyData = cameraSession.getGroupInfo();
        
        if ( privacyData == null ) {
            
            ConnectionConfig privacyConfig = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
            configList.add(privacyConfig);
            
            IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new AcceptAllListener() {

                @Override
                public void onSuccess() {
                    
                    ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();

                    ConnectionConfig setPrivacyConfig = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
                    configList.add(setPrivacyConfig);

                    CameraOffScheduleData privacyData = cameraSession.getGroupInfo();
                    privacyData.setOverrideOn(isEnable);
                    
                    IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, callback);
                }
                
                @Override
                public void onTimeout() {
                    callback.onTimeout();
                }
                
                @Override
                public void onError(int arg0) {
                    callback.onError(arg0);
                }
                
                @Override
                public boolean onResult(CameraOffScheduleData data) {
                    cameraSession.setGroupInfo(data);
                    
                    AppLog.debug2(TAG, "[onReceiveGetSchedule]" + "======================");
                    AppLog.debug2(TAG, " * PrivacyMode: " + data.getCameraState());
                    AppLog.debug2(TAG, " * isResume   : " + data.isManualOverride());
                    AppLog.debug2(TAG, " * isEnable   : " + data.isEnabled());
                    AppLog.debug2(TAG, " * Schedule   : " + Arrays.deepToString(data.getSchedule()));
                    AppLog.debug2(TAG, "============================================ ");

                    return true;
                }
            });
            
        } else {
            
            ConnectionConfig privacyConfig = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
            configList.add(privacyConfig);
            
            privacyData.setOverrideOn(isEnable);
            IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, callback);
        }
    }

    private void requestResumePrivacyMode() {
        
        AppLog.debug2(TAG, "[requestResumePrivacyMode]");
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        ConnectionConfig privacyConfig = new ConnectionConfig(Packet.Action.ACTION_RESUME, Packet.Command.CMD_PRIVACY_MODE_SETTING);
        configList.add(privacyConfig);

        IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new AcceptAllListener() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                AppLog.debug2(TAG, "[requestResumePrivacyMode] onSuccess");
            }
            
            @Override
            public void onError(int arg0) {
                AppLog.debug2(TAG, "[requestResumePrivacyMode] error");
            }
            
            @Override
            public void onTimeout() {
                AppLog.debug2(TAG, "[requestResumePrivacyMode] onTimeout");
            }
        });
    }

    final void showManualPrivacyModeDialog() {
        // OK turns the override off and starts the stream; Cancel goes to the main tab. Only one
        // such dialog can ever appear, because the guard is never reset.
        AppLog.debug2(TAG, "[showManualPrivacyModeDialog]");
        
        if ( confirmDialog != null ) {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.alert_privacy_mode_check_camera_off);
        builder.setCancelable(false);
        
        builder.setNegativeButton(R.string.OK,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { 
                showProgressDialog();
                requestManualPrivacyMode(false);
                afterCheckSchedule();
            }
        });
        builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                navigateTo(MainTab.class, null);
            }
        });
        
        confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    final void showCameraOffPrivacyModeDialog(final boolean isEnable) {
        // The field is cleared on dismiss, so this dialog can appear again.
        AppLog.debug2(TAG, "[showCameraOffPrivacyModeDialog]");

        if ( cameraOffDialog != null ) {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.alert_privacy_mode_check_camera_off);
        builder.setCancelable(false);
        
        builder.setNegativeButton(R.string.OK,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                // OK either requests the override on or starts the stream, then resumes the
                // schedule and sends the home preset 1 without a progress dialog.
                if ( isEnable ) {
                    requestManualPrivacyMode(true);
                } else {
                    afterCheckSchedule();
                }

                requestResumePrivacyMode();
                sendPresetCommand(1, new AcceptAllListener(), false);
            }
      });
        builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                // Cancel undoes the button's optimistic toggle when the dialog was about enabling,
                // then goes to the main tab.
                if ( isEnable ) {
                    privacyButton.setSelected(!privacyButton.isSelected());
                }
                navigateTo(MainTab.class, null);
            }
        });

        cameraOffDialog = builder.create();
        cameraOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cameraOffDialog = null;
            }
        });
        cameraOffDialog.setCanceledOnTouchOutside(false);
        cameraOffDialog.show();
    }

    private void requestGetAllPreset() {
        
        AppLog.debug2(TAG, "[requestGetAllPreset]");
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        ConnectionConfig presetConfig = new ConnectionConfig(Packet.Action.ACTION_GET_ALL, Packet.Command.CMD_PTZ_PRESET);
        configList.add(presetConfig);
        
        
        // Set view enable / disable
        flipIcon.setEnabled(false);
        presetIcon2.setEnabled(false);
        trackingButton.setEnabled(false);
        bottomContainer.setEnabled(false);
        presetGroup2.setEnabled(false);
        overlayContainer.setEnabled(false);
        firstPresetDelete.setEnabled(false);
        presetButton2.setEnabled(false);
        presetButton3.setEnabled(false);
        
        firstPresetText.setText("");
        modeText.setText("");
        statusText.setText("");
        cameraSession.setSearchInfo((PtzPresetTable)null);
        
        IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new AcceptAllListener() {
            @Override
            public void onError(int arg0) {
                AppLog.error2(TAG, "requestGetAllPreset ACTION_GET_ALL error");
                
                // On failure the ROI button is enabled unless a stored override exists.
                if ( !featureStates.containsKey(ButtonId.ROI) ) {
                    updateRoi(true);
                }
                
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.fail_get_all_preset, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                AppLog.debug2(TAG, "requestGetAllPreset ACTION_GET_ALL success");
                
                // From here setPtPanelVisible may show the panel.
                isSnapshotting = true;
                
                PtzPresetTable savedInfo = cameraSession.getPtzInfo();
                
                firstPresetText.setText( savedInfo.getThirdName() );
                modeText.setText( savedInfo.getFourthName() );
                statusText.setText( savedInfo.getFifthName() );
                
                flipIcon.setEnabled(true);
                presetIcon2.setEnabled(true);
                trackingButton.setEnabled(true);
                
                FlagBlockData flagData = cameraSession.getAccessInfo();
                
                // Tracking on selects the tracking button and disables ROI.
                if ( flagData != null && flagData.isFlagSet() ) {
                    trackingButton.setSelected(true);
                    updateRoi(false);
                }
                
                String thirdValue = savedInfo.getThirdName();
                String fourthValue = savedInfo.getFourthName();
                String fifthValue = savedInfo.getFifthName();
                
                // A preset button and its delete button are enabled only when that slot has a
                // name.
                if ( thirdValue != null && !thirdValue.equals("") ) {
                    bottomContainer.setEnabled(true);
                    firstPresetDelete.setEnabled(true);
                }
                
                if ( fourthValue != null && !fourthValue.equals("") ) {
                    presetGroup2.setEnabled(true);
                    presetButton2.setEnabled(true);
                }

                if ( fifthValue != null && !fifthValue.equals("") ) {
                    overlayContainer.setEnabled(true);
                    presetButton3.setEnabled(true);
                }
                
                // The panel is shown only if the bar is already visible.
                if ( anchorLayout.getVisibility() == View.VISIBLE ) {
                    setPtPanelVisible(true);
                }
            }
            
            @Override
            public void onTimeout() {
                super.onTimeout();
                AppLog.error2(TAG, "requestGetAllPreset ACTION_GET_ALL timeout");
                
                if ( !featureStates.containsKey(ButtonId.ROI) ) {
                    updateRoi(true);
                }
                
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.fail_get_all_preset, Toast.LENGTH_LONG).show();
            }
            
            @Override
            public boolean onResult(PtzPresetTable data) {
                AppLog.debug2(TAG, "requestGetAllPreset ACTION_GET_ALL onReceiveGetAllPTZPreset");

                cameraSession.setSearchInfo(data);
                return true;
            }
        });

    }

    private void requestAddPreset(final int presetNumber, final String label, final String presetNickname, boolean isEnable) {
        
        AppLog.debug2(TAG, "[requestAddPreset]");
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        ConnectionConfig presetConfig = new ConnectionConfig(Packet.Action.ACTION_ADD, Packet.Command.CMD_PTZ_PRESET);
        configList.add(presetConfig);
        
        PtzPreset presetData = new PtzPreset();
        presetData.setIndex(presetNumber);
        presetData.setName(label);
        presetData.setLabel(presetNickname);
        presetData.setEnabled(isEnable);
        
        cameraSession.setCameraInfo(presetData);
        showProgressDialog();
        
        IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new AcceptAllListener() {
            @Override
            public void onError(int arg0) {
                AppLog.error2(TAG, "requestAddPreset ACTION_ADD error");
                closeProgressDialog();
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                AppLog.debug2(TAG, "requestAddPreset ACTION_ADD success");

                PtzPresetTable savedValues = cameraSession.getPtzInfo();
                
                // On success the slot's text, buttons and cached name are updated; preset 1 only
                // stores the table back. The save dialog is then closed.
                if ( presetNumber == 3 ) {
                    firstPresetText.setText(label);
                    bottomContainer.setEnabled(true);
                    firstPresetDelete.setEnabled(true);
                    savedValues.setThirdName(label);
                } else if ( presetNumber == 4 ) {
                    modeText.setText(label);
                    presetGroup2.setEnabled(true);
                    presetButton2.setEnabled(true);
                    savedValues.setFourthName(label);
                } else if ( presetNumber == 5 ) {
                    statusText.setText(label);
                    overlayContainer.setEnabled(true);
                    presetButton3.setEnabled(true);
                    savedValues.setFifthName(label);
                }

                cameraSession.setSearchInfo(savedValues);
                closeProgressDialog();
                addPresetDialog.dismiss();
            }

            @Override
            public void onTimeout() {
                super.onTimeout();
                AppLog.error2(TAG, "requestAddPreset ACTION_ADD timeout");
                
                closeProgressDialog();
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
            }
            
            @Override
            public boolean onPresetAdd() {
                AppLog.debug2(TAG, "requestAddPreset ACTION_ADD onReceiveAddPTZPreset");
                return true;
            }
        });

    }

	private void startPreset(final int index) {
		
		// -1 comes from an unknown view in ptClickListener and is ignored.
		if( index == -1 ) return;
		
		AppLog.debug2(TAG, "[requestStartPreset] index= "+index);
		
		final AcceptAllListener adapterCallback = new AcceptAllListener() {
			@Override
			public void onError(int errorCode) {
				AppLog.error2(TAG, "requestStartPreset ACTION_START error");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();				
			}
			
			@Override
			public void onSuccess() {
				super.onSuccess();
				AppLog.debug2(TAG, "requestStartPreset ACTION_START success");
				closeProgressDialog();
				// After the move, the highlight follows the preset: 3, 4 or 5 select their group,
				// and 1 or 2 clear every highlight.
				switch(index) {
					case 1:
						bottomContainer.setSelected(false);
						presetGroup2.setSelected(false);
						overlayContainer.setSelected(false);
						break;
					case 2:
						bottomContainer.setSelected(false);
						presetGroup2.setSelected(false);
						overlayContainer.setSelected(false);
						break;
					case 3:
						bottomContainer.setSelected(true);
						presetGroup2.setSelected(false);
						overlayContainer.setSelected(false);
						break;
					case 4:
						bottomContainer.setSelected(false);
						presetGroup2.setSelected(true);
						overlayContainer.setSelected(false);
						break;
					case 5:
						bottomContainer.setSelected(false);
						presetGroup2.setSelected(false);
						overlayContainer.setSelected(true);
						break;
				}
			}
				
			@Override
			public void onTimeout() {
				super.onTimeout();
				AppLog.error2(TAG, "requestStartPreset ACTION_START timeout");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
				                                  , R.string.Camera_Not_Connected 
				                                  , Toast.LENGTH_LONG ).show();	
			}
		};
		
		// Preset 2 is not reached while auto tracking is on: tracking is stopped first, and the
		// preset is sent from that success.
		boolean isAutoTrackingEnable = cameraSession.getAccessInfo() != null && cameraSession.getAccessInfo().isFlagSet();
		if(index == 2 && isAutoTrackingEnable) {
			this.setTrackingLock(false /* isStart */, new AcceptAllListener() { 
				@Override
				public void onError(int errorCode) {
					AppLog.error2(TAG, "requestPtzTracking error");
					closeProgressDialog();
					ToastHelper.makeTextFromResource(   getApplicationContext()
	                                                  , R.string.Camera_Not_Connected 
	                                                  , Toast.LENGTH_LONG ).show();
				}

				@Override
				public void onSuccess() {
					super.onSuccess();
					AppLog.debug2(TAG, "requestPtzTracking success");
					ToastHelper.makeTextFromResource(   getApplicationContext()
								                      , R.string.release_pt_auto_tracking
								                      , Toast.LENGTH_LONG ).show();
					MediaLive.this.sendPreset(index, adapterCallback);
				}
					
				@Override
				public void onTimeout() {
					super.onTimeout();
					AppLog.error2(TAG, "requestPtzTracking timeout");
					closeProgressDialog();
					ToastHelper.makeTextFromResource(   getApplicationContext()
	                                                  , R.string.Camera_Not_Connected 
	                                                  , Toast.LENGTH_LONG ).show();
				}
			});
		} else {
			sendPreset(index, adapterCallback);
		}
	}

	/**
	 * To send preset command using IPC and start the preset.
	 * @param index
	 * @param callback
	 */
	private void sendPreset(int index, AcceptAllListener callback) {
		// Starts the preset with a progress dialog shown.
		sendPresetCommand(index, callback, true);
	}

	/**
	 * To send preset command using IPC and start the preset.
	 * @param index
	 * @param callback
	 * @param isShowProgress
	 */
	private void sendPresetCommand(int index, AcceptAllListener callback, boolean isShowProgress) {
		// Sends the start-preset command. The number is carried in an ImageSettingsData placed on
		// cameraSession before the send reads it.
		AppLog.debug2(TAG, "[requestStartPreset]");
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		ConnectionConfig connectionConfig = new ConnectionConfig(Action.ACTION_START, Packet.Command.CMD_PTZ_PRESET);
		messageList.add(connectionConfig);//preset start
		ImageSettingsData imageSetting = new ImageSettingsData();
		imageSetting.setSensitivity(index);//preset number
		cameraSession.setStorageInfo(imageSetting);
		if (isShowProgress) {
			showProgressDialog();
		}
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, callback);	
	}

	private void removePreset(final int index) {
		// Deletes a preset. The slot number is placed on cameraSession as a CounterData before the
		// send. On success the slot's buttons are disabled and its label and cached name are
		// emptied.
		AppLog.debug2(TAG, "[requestRemovePreset]");
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		ConnectionConfig connectionConfig = new ConnectionConfig(Action.ACTION_REMOVE, Packet.Command.CMD_PTZ_PRESET);
		messageList.add(connectionConfig);//preset remove
		CounterData counter = new CounterData();
		counter.setCounter(index);//preset number
		cameraSession.setNetworkInfo(counter);
		
		showProgressDialog();
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, new AcceptAllListener() { 
			@Override
			public void onError(int errorCode) {
				AppLog.error2(TAG, "requestRemovePreset ACTION_START error");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}

			@Override
			public void onSuccess() {
				super.onSuccess();
				AppLog.debug2(TAG, "requestRemovePreset ACTION_START success");
				closeProgressDialog();
				PtzPresetTable ptzPreset = cameraSession.getPtzInfo();
				if (index == 3) {
					bottomContainer.setEnabled(false);
					firstPresetDelete.setEnabled(false);
					firstPresetText.setText("");
					ptzPreset.setThirdName("");
				} else if (index == 4) {
					presetGroup2.setEnabled(false);
					presetButton2.setEnabled(false);
					modeText.setText("");
					ptzPreset.setFourthName("");
				} else if (index == 5) {
					overlayContainer.setEnabled(false);
					presetButton3.setEnabled(false);
					statusText.setText("");
					ptzPreset.setFifthName("");
				}
			}
				
			@Override
			public void onTimeout() {
				super.onTimeout();
				AppLog.error2(TAG, "requestRemovePreset ACTION_START timeout");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}
		});
	}

	private void requestMotionConfig(final boolean isStart) {
		// Changes auto tracking. VA and AD event settings are read first; if either is on, it is
		// switched off on the camera before tracking is set, and the toast then tells the user.
		AppLog.debug2(TAG, "[requestPtzTracking] isStart: " + isStart);
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		ConnectionConfig connectionConfigVa = new ConnectionConfig(Action.ACTION_GET, Packet.Command.CMD_VA_CONFIGURATION);
		ConnectionConfig connectionConfigAd = new ConnectionConfig(Action.ACTION_GET, Packet.Command.CMD_AD_EVENT);
		messageList.add(connectionConfigVa);
		messageList.add(connectionConfigAd);
		showProgressDialog();
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, new AcceptAllListener() {
			@Override
			public void onError(int errorCode) {
				AppLog.error2(TAG, "[requestPtzTracking] error");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}

			@Override
			public void onSuccess() {
				AppLog.error2(TAG, "[requestPtzTracking] onSuccess");
				// Both values come from the onResult handlers below, which store them before
				// onSuccess runs.
				boolean isEnabledVA = cameraSession.getIpcVaConfig().isDataTypeEnabled();
				boolean isEnabledAD = cameraSession.getAccountInfo().isAudioEnabled();
				final AcceptAllListener trackingCallback = new AcceptAllListener() {
					@Override
					public void onError(int errorCode) {
						AppLog.error2(TAG, "requestPtzTracking error");
						closeProgressDialog();
						ToastHelper.makeTextFromResource(   getApplicationContext()
		                                                  , R.string.Camera_Not_Connected 
		                                                  , Toast.LENGTH_LONG ).show();
					}

					@Override
					public void onSuccess() {
						super.onSuccess();
						AppLog.debug2(TAG, "requestPtzTracking success");
						closeProgressDialog();
						String message;
						if (isStart) {
							message = getString(R.string.pt_motion_detection_release);
						} else {
							message = getString(R.string.pt_auto_tracking_motion_detection_enable);
						}
						if (message != null) {
							ToastHelper.makeText(   MediaLive.this
							                      , message
							                      , Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onTimeout() {
						super.onTimeout();
						AppLog.error2(TAG, "requestPtzTracking timeout");
						closeProgressDialog();
						ToastHelper.makeTextFromResource(   getApplicationContext()
		                                                  , R.string.Camera_Not_Connected 
		                                                  , Toast.LENGTH_LONG ).show();
					}
				};
				if (!isEnabledVA && !isEnabledAD) {
					setTrackingLock(isStart, trackingCallback);
				} else {
					// enabled motion events are switched off before the tracking state changes
					ArrayList<ConnectionConfig> disableList = new ArrayList<ConnectionConfig>();
					if (isEnabledVA) {
						disableList.add(new ConnectionConfig(Action.ACTION_SET, Packet.Command.CMD_VA_CONFIGURATION));
						cameraSession.getIpcVaConfig().setDataTypeEnabled(false);
					}
					if (isEnabledAD) {
						disableList.add(new ConnectionConfig(Action.ACTION_SET, Packet.Command.CMD_AD_EVENT));
						cameraSession.getAccountInfo().setAudioEnabled(false);
					}
					IpcManager.getInstance().send(deviceId, cameraId, disableList, cameraSession, new AcceptAllListener() {
						@Override
						public void onError(int errorCode) {
							AppLog.error2(TAG, "[requestMotionDisalbe] error");
							closeProgressDialog();
							ToastHelper.makeTextFromResource(   getApplicationContext()
			                                                  , R.string.Camera_Not_Connected 
			                                                  , Toast.LENGTH_LONG ).show();
						}

						@Override
						public void onSuccess() {
							AppLog.error2(TAG, "[requestMotionDisalbe] onSuccess");
							setTrackingLock(isStart, trackingCallback);
						}

						@Override
						public void onTimeout() {
							AppLog.error2(TAG, "[requestMotionDisalbe] onTimeout");
							closeProgressDialog();
							ToastHelper.makeTextFromResource(   getApplicationContext()
			                                                  , R.string.Camera_Not_Connected 
			                                                  , Toast.LENGTH_LONG ).show();
						}
					});
				}
			}

			@Override
			public void onTimeout() {
				AppLog.error2(TAG, "[requestPtzTracking] onTimeout");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}

			@Override
			public boolean onResult(IpcVaConfigData vaConfig) {
				AppLog.debug2(TAG, "[requestPtzTracking] onReceiveGetCmdVa6xxx");
				cameraSession.setIpcVaConfig(vaConfig);
				return true;
			}

			@Override
			public boolean onResult(AudioData audioData) {
				AppLog.debug2(TAG, "[requestPtzTracking] onReceiveGetCmdAd");
				cameraSession.setAccountInfo(audioData);
				return true;
			}
		});
	}

	private void queryTrackingStatus() {
		// Reads the tracking flag. On error or timeout, tracking is treated as off and ROI is
		// enabled.
		AppLog.debug2(TAG, "[requestGetTracking]");
	
		queryTrackingLock(new AcceptAllListener() {
			@Override
			public void onError(int errorCode) {
				AppLog.debug2(TAG, "[requestGetTracking] error");
				trackingButton.setSelected(false);
				updateRoi(true);
				closeProgressDialog();
			}
			
			@Override
			public void onSuccess() {
				super.onSuccess();
				boolean isAutoTrackingEnable = cameraSession.getAccessInfo().isFlagSet();
				AppLog.debug2(TAG, "[requestGetTracking] onSuccess isAutoTrackingEnable:"+isAutoTrackingEnable);
				trackingButton.setSelected(isAutoTrackingEnable);
				updateRoi(!isAutoTrackingEnable);
				closeProgressDialog();
			}
			
			@Override
			public void onTimeout() {
				super.onTimeout();
				AppLog.debug2(TAG, "[requestGetTracking] onTimeout");
				trackingButton.setSelected(false);
				updateRoi(true);
				closeProgressDialog();
			}
			
			@Override
			public boolean onResult(FlagBlockData flagBlock) {
				cameraSession.setFlagBlock(flagBlock);
				return true;
			}
		});
	}

	private void queryTrackingLock(AcceptAllListener callback) {
		// Sends a single tracking-lock read. The caller's callback gets the reply, and those
		// callbacks store it through their onResult.
		AppLog.debug2(TAG, "[requestGetTracking]");
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		ConnectionConfig connectionConfig = new ConnectionConfig(Action.ACTION_GET, Packet.Command.CMD_TRACKING_TARGETLOCK);
		messageList.add(connectionConfig);

		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, callback);	
	}

	private void setTrackingLock(final boolean isStart, final AcceptAllListener listener) {
		// The cached flag is set to the requested value before sending, so it shows the requested
		// state even if the request fails.
		AppLog.debug2(TAG, "[requestPtzTracking] isStart: " + isStart);
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		Action startOrStop = (isStart) ? Action.ACTION_START : Action.ACTION_STOP;

		ConnectionConfig connectionConfig = new ConnectionConfig(startOrStop, Packet.Command.CMD_TRACKING_TARGETLOCK);
		messageList.add(connectionConfig);
		
		FlagBlockData flagBlockData = cameraSession.getAccessInfo();
		// Without a cached flag nothing is sent and the listener is never called.
		if(flagBlockData == null) {
			return;
		}
		flagBlockData.setFlag(isStart);//putting value for PT tracking
		cameraSession.setFlagBlock(flagBlockData);
		showProgressDialog();
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, new AcceptAllListener() { 
			@Override
			public void onTimeout() {
				super.onTimeout();
				listener.onTimeout();
			}
			@Override
			public void onError(int errorCode) {
				listener.onError(errorCode);
			}
			
			@Override
			public void onSuccess() {
				super.onSuccess();
				// On success the caller is told first, then the tracking button and ROI follow the
				// new state.
				listener.onSuccess();
				trackingButton.setSelected(isStart);
				updateRoi(!isStart);
			}
		});
	}

	/**
	 * Pan-Tilt reset to the home preset.
	 */
	private void goHome() {
		// A successful move to preset 1 opens the ROI editor; failures close the progress dialog
		// and show "not connected".
		sendPreset(1, new AcceptAllListener() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				AppLog.error2(TAG, "goHomeForMotionZone success");
				ToastHelper.makeText(   MediaLive.this
						              , MediaLive.this.getString(R.string.motionzone_pt_go_home)
						              , Toast.LENGTH_SHORT).show();
				showRoi();
			}
				
			@Override
			public void onTimeout() {
				super.onTimeout();
				AppLog.error2(TAG, "goHomeForMotionZone timeout");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}
				
			@Override
			public void onError(int errorCode) {
				AppLog.error2(TAG, "goHomeForMotionZone error");
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
			}
		});
	}

	private void handlePtzButton(int resId) {
		
		PtAction action = null;
		switch (resId) {
		case R.id.ptUp:
			action = PtAction.ACTION_PT_UP;
			break;
		case R.id.ptLeft:
			action = PtAction.ACTION_PT_LEFT;
			break;
		case R.id.ptRight:
			action = PtAction.ACTION_PT_RIGHT;
			break;
		case R.id.ptDown:
			action = PtAction.ACTION_PT_DOWN;
			break;
		default:
			break;
		}
		if (action != null) {
			actionPanTilt(action);
		}
	}

	// region - privacy mode ----------------------------
	
	private void setPrivacyMode(final boolean isPrivacyOn) {
		// isPrivacyOn is the button state before the tap, and the override is set to its opposite.
		// For example, tapping while privacy is on sends the override off, which leaves privacy.
		ArrayList<ConnectionConfig> messageList = new ArrayList<ConnectionConfig>();
		
		ConnectionConfig config = new ConnectionConfig(Action.ACTION_SET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
		messageList.add(config); // privacy setting
		CameraOffScheduleData cameraScheduleData = cameraSession.getGroupInfo();
		if(cameraScheduleData == null) {
			return;
		}
		cameraScheduleData.setOverrideOn(!isPrivacyOn);
		
		showProgressDialog();
		IpcManager.getInstance().send(deviceId, cameraId, messageList, cameraSession, new AcceptAllListener() {
			@Override
			public void onSuccess() {
				// On success the recording and button state are reset without a camera stop
				// request, and the PT panel and menu follow the new state. Tracking is reloaded
				// only when leaving privacy.
				AppLog.debug2(TAG, "[goThroughSchedule] onSuccess");
				clearState(true);
				stopRecordingIfSelected();
				trackingButton.setSelected(false);
				setPtPanelVisible(isPrivacyOn);
				updateOptionMenuEnabled(isPrivacyOn);
				// loading state for ptauto button after exiting privacy mode.
				if(isPrivacyOn){
					queryTrackingStatus();
				} else {
					closeProgressDialog();
				}
			}
			
			@Override
			public void onTimeout() {
				AppLog.debug2(TAG, "[goThroughSchedule] onTimeout");
				restoreState();
			}
			
			@Override
			public void onError(int errorCode) {
				AppLog.debug2(TAG, "[goThroughSchedule] error");
				restoreState();
			}
			
			// On failure the cached override and the button go back to their state before the tap.
			private void restoreState() {
				closeProgressDialog();
				ToastHelper.makeTextFromResource(   getApplicationContext()
                                                  , R.string.Camera_Not_Connected 
                                                  , Toast.LENGTH_LONG ).show();
				cameraSession.getGroupInfo().setOverrideOn(isPrivacyOn);
				privacyButton.setSelected(isPrivacyOn);
			}
		});
	}

	private void togglePrivacyMode() {
		// Privacy cannot change while the talk panel is open.
		if(isRecordPanelVisible()) return;
		
		// The button flips at once. The schedule is refreshed before the set, and a failed refresh
		// flips it back.
		final boolean isPrivacyOn = privacyButton.isSelected();
		privacyButton.setSelected(!isPrivacyOn);
		
		showProgressDialog();
		getManualPrivacyMode(new AcceptAllListener() {
			@Override
			public void onSuccess() {
				setPrivacyMode(isPrivacyOn);
			}
		});
	}

	private void updatePrivacyButton(final boolean enable) {
		// Applies the requested state on the UI thread, but the button stays disabled while there
		// is no connected controller.
		if (privacyButton == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mediaController == null || !mediaController.isConnected()){
					privacyButton.setEnabled(false);
					return;
	        	}
			    	
				privacyButton.setEnabled(enable);
			}
		});
	}
	//endregion ------------------------------------------

	public enum ButtonId {

		/**
		 * Option-bar buttons with the view id each one uses in the bar layouts. initOptionMenu and
		 * setOptionMenuEnabled walk them in this order, and initOptionMenu registers only those
		 * found in the chosen layout.
		 */
		PHONE_RECORD(R.id.btnPhoneRec),
		RECORD(R.id.btnRecord),
		CAPTURE(R.id.btnCapture),
		IR_LED(R.id.btnLed),
		TWO_WAY(R.id.btnTwoway),
		VQ(R.id.btnHq),
		MUSIC(R.id.btnMusic),
		BRIGHTNESS(R.id.btnBrightness),
		FLIP(R.id.btnFlip),
		ROI(R.id.btnRoi),
		VOICE_PLAY(R.id.btnVoicePlay),
		INFO(R.id.btnInfo),
		NEXT(R.id.btnOptionNext),
		PREV(R.id.btnOptionPrev);

		private int iconResId;

		ButtonId(int resId) { iconResId = resId; }
	}

	/**
	 * Timer that keeps manual SD recording going. It polls every 100 ms; when armed, it fires the
	 * renewal callback once in each run's 15-to-29-second window and restarts itself for 20
	 * seconds.
	 */
	private class ManualRecordTimer extends TimeoutWorker {

		private com.priveria.shc.main.live.ResultCallback callback = null;
		private String label = "";
		private boolean callbackSuccess = false;

		public ManualRecordTimer(com.priveria.shc.main.live.ResultCallback cb) {
			// No ResultCallback is given to the base class; results go through the callback stored
			// here.
			super(null);

			callback = cb;
			callbackSuccess = false;
		}

		@Override
		protected int computeResultCode() {

			int oldSecond = -1;

			while (true) {
				try {
					Thread.sleep(100);

					if (isFinished()) {
						AppLog.debug2(TAG, "[ManualRecordTimer] Cancel!");
						return 202;
					}
					if (isTimedOut()) {
						AppLog.debug2(TAG, "[ManualRecordTimer] Timeout!");
						return 203;
					}

					int second = getElapsedSeconds();
					if (second == -1) {
						AppLog.debug2(TAG, "[ManualRecordTimer] isCallBackSuccess = "
								+ callbackSuccess + "  mIManualRecordTimerCallback = " + callback);
					} else if (oldSecond != second) {
						AppLog.debug2(TAG, "[ManualRecordTimer] progressTime = "
								+ second + " isCallBackSuccess = " + callbackSuccess
								+ "  mIManualRecordTimerCallback = " + callback);
					}
					oldSecond = second;

					// second / 15 == 1 holds for 15 to 29. For example, 14 gives 0 and 30 gives 2,
					// and -1 gives 0 in Java integer division, so there is one firing per armed
					// run.
					if (callbackSuccess && callback != null && second / 15 == 1) {
						AppLog.debug2(TAG, "[ManualRecordTimer] It's loop time, "
								+ second + " Seconds.");
						// Disarms before calling, so the callback fires only once until a renewal
						// reply calls setCallbackSuccess(true) again.
						callbackSuccess = false;
						callback.onSuccess();
						// Restarting with 20 seconds gives the renewal reply time to arrive before
						// the timeout at 203.
						startTimer(20000);
						oldSecond = -1;
					}

				} catch (InterruptedException e) {
					return 202;
				} catch (Exception e) {
					AppLog.logException(TAG, e);
					return 202;
				}
			}
		}

		@Override
		protected void onPrepare() {
			// no-op
		}

		@Override
		protected void onTimeout() {
			// no-op
		}

		@Override
		protected void onCancel2() {
			// A cancel is reported to the callback as its onTimeout.
			if (callback != null) {
				callback.onTimeout();
			}
		}

		public void setCallbackSuccess(boolean isSuccess) {
			callbackSuccess = isSuccess;
		}

		public void setLabel(String l) {
			label = l;
		}

		public String getLabel() {
			return label;
		}

		@Override
		protected Object computeResult(int resultCode) {
			return deliverResult(resultCode);
		}

		protected String deliverResult(int resultCode) {
			return null;
		}
	}

	/**
	 * Numbered rows for the voice-play list, with the item's enabled flag and currentStatus
	 * choosing one of three text colours.
	 */
	private class NumberedListAdapter extends ArrayAdapter<FlaggedText> {

		private final int defaultColor;
		private final int selectedColor;
		private final int disabledColor;

		private final LayoutInflater inflater;

		private final int itemLayoutId;
		private ArrayList<FlaggedText> items;

		public NumberedListAdapter(Context context, int resource, ArrayList<FlaggedText> itemList) {
			super(context, resource, itemList);

			// Colours for a normal row, the highlighted row and an empty slot.
			defaultColor = 0xFFFFFFFF;
			selectedColor = 0xFF009EFF;
			disabledColor = 0xFF999999;

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemLayoutId = resource;
			items = itemList;
		}

		@Override
		public int getCount() {
			if (items == null) {
				return 0;
			}
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are reused; a new one is inflated only when there is none to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutId, parent, false);
			}

			FlaggedText item = items.get(position);
			TextView tv1 = (TextView)convertView.findViewById(R.id.indexTextView);
			TextView tv2 = (TextView)convertView.findViewById(R.id.contentTextView);

			// An item flagged enabled is an empty slot and gets the disabled colour. The
			// highlighted position overrides both.
			int color = item.isEnabled() ? disabledColor : defaultColor;
			if (currentStatus == position) {
				color = selectedColor;
			}

			// Row numbers are one-based and zero-padded to two digits. For example, position 0
			// shows "01." and position 9 shows "10.".
			String index = String.valueOf(position + 1);
			if (!AppUtils.isEmpty2(index)) {
				if (index.length() == 1) {
					index = "0" + index;
				}
				tv1.setText(index + ".");
				tv1.setTextColor(color);
			}

			String content = item.getText();
			if (!AppUtils.isEmpty2(content)) {
				tv2.setText(content);
				tv2.setTextColor(color);
			}

			return convertView;
		}
	}

	private void fetchCameraType() {

		ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
		configList.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CGI_CMD_CURRENT_CAMERA_TYPE));

		DataHolder playSession = new DataHolder();
		AcceptAllListener listener = new AcceptAllListener() {

			@Override
			public boolean onResult(LocationInfo info) {
				LocationInfo.LocationType type = info.getLocationType();
				AppLog.debug2(TAG, "Housing Type = " + type);

				if (cameraSession != null) {
					// The reply is kept on cameraSession, where showGuideViewPager later checks
					// for it.
					cameraSession.setProfileInfo(info);
				}

				if (buttonAdapter != null) {
					buttonAdapter.setOutdoor(true);
				}

				// Outdoor housings have no music, two-way audio or voice playback
				if (type == LocationInfo.LocationType.OUT_DOOR) {
					// Outdoor housing adds music, two-way and voice play to the forced-off list;
					// any other type removes them. The change applies at the next
					// setOptionMenuEnabled.
					disabledOptions.add(ButtonId.MUSIC);
					disabledOptions.add(ButtonId.TWO_WAY);
					disabledOptions.add(ButtonId.VOICE_PLAY);
				} else {
					disabledOptions.remove(ButtonId.MUSIC);
					disabledOptions.remove(ButtonId.TWO_WAY);
					disabledOptions.remove(ButtonId.VOICE_PLAY);
				}
				return true;
			}
		};
		IpcManager.getInstance().send(deviceId, cameraId, configList, playSession, listener);
	}
}
