package com.priveria.shc.main.live;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.CustomViewPager;
import com.priveria.shc.common.DialogClickListener;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.guide.GuidePagerAdapter;
import com.priveria.shc.main.live.guide.PageDotIndicator;
import com.priveria.shc.main.live.refactoring.AudioRouter;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.live.refactoring.RecordManager;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;
import com.priveria.shc.main.live.refactoring.TransmissionCallback;
import com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionError;
import com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionEvent;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.PermissionChecker;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.XmppManager;
import com.priveria.shc.xmpp.XmppResponse;
import com.priveria.shc.xmpp.XmppResponseListener;

import java.io.File;
import java.util.HashMap;

public class MediaLive extends BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener {

    static final String TAG = MediaLive.class.getSimpleName();
	/**
	 * Each mode carries the id of its flip button view.
	 */
	private enum FlipMode {
		FLIP_NORMAL(R.id.iv_flip1), FLIP_WIDTH(R.id.iv_flip2), 
		FLIP_HEIGHT(R.id.iv_flip3), FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

	    private int mResId;
	    
		private FlipMode(int resId) {
			mResId = resId;
		}
	}

	private TextView countdownView = null;
	private ProgressBar progressBar;
	private ImageView micButton = null;

	private boolean micTouchFailed = false;
	private PopupWindow popupWindow = null;
	private LinearLayout connectingLayout;
	private TextView statusText = null;
	private int connectionRetries = 0;
	private int flipState = 0;
	public enum PtAction {
		ACTION_PT_UP, ACTION_PT_LEFT, ACTION_PT_RIGHT, ACTION_PT_DOWN
	}
	private SHCGLSurfaceView surfaceView = null;
	private ViewGroup controlsLayout = null;
	private TextView titleText = null;
	private CustomViewPager viewPager = null;
	private GuidePagerAdapter buttonAdapter = null;
	private PageDotIndicator guideHelper = null;
	private ViewGroup leftContainer = null;
	private ViewGroup bottomBar = null;
	private AudioRouter micController;
	private boolean guideShown = false;
	
	// for wake device
	private PowerManager.WakeLock wakeLock = null;
	private VoiceManager liveManager2 = null;
    private LiveConnectionController mediaController;
	private CallStateListener phoneStateListener = null;
	private RecordManager cameraRegistry = null;	
	private DeviceIdentityData cameraConfig = null;
	private IrLedTimer irLedTimer = null;
	private XmppManager xmppController = null;
	CameraOffScheduleData.CameraOffStatus cameraInfo = null;
	private String privateKey = null;	
	String deviceId = null;	
	private String cameraName = null;
	private boolean dataReady = false;
	private boolean irModeRequested = false;
	private boolean irModeRunning = false;
	private boolean captureInProgress = false;
	private boolean minRecordTimePassed = false;
	private HashMap<ButtonId, ImageView> buttonViews = null;
	private String phoneRecordPath = null;

	private void applyOrientation(boolean isLandscape, boolean isShowBar) {
		try {
			if (isShowBar) {
				// Bars and PT panel are hidden in landscape and shown in portrait, but only when
				// isShowBar is set.
				setControlBarVisible(!isLandscape);
				setPtPanelVisible(!isLandscape);

			}
			if (isLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			} else {
				// Portrait leaves rotation to the user's setting instead of locking portrait.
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
		// A selected button means a recording is running, so this tap stops it instead.
		if(recordButton!=null && recordButton.isSelected()){
			stopRecordingIfSelected();
			return;
		}
		// 120 * 1024 * 1024 = 125,829,120 bytes (120 MiB) must be free before a recording starts.
		final long freeSpaceLimit = 120L * 1024 * 1024;
		if (!AppUtils.hasEnoughStorage(freeSpaceLimit)) {
			ToastHelper.makeText(getApplicationContext(), getString(R.string.lack_of_storage_record_fail), Toast.LENGTH_LONG).show();
			return;
		}
		// The button is selected and PHONE_RECORD disabled before recording starts, so a second
		// tap cannot start another recording. onVolumeLevel re-enables it only after more than 5
		// s, and not while two-way talk is active.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				recordButton.setSelected(true);
				setOptionEnabled(ButtonId.PHONE_RECORD, false);
				ToastHelper.makeText(getApplicationContext(), getString(R.string.phone_recording_start_message_new), Toast.LENGTH_LONG).show();
			}
		});
		String phoneNumber = AppPreferences.getUserId(getApplicationContext());
		String urlEncodeDeviceId = deviceHelper.encodeDeviceId(deviceId);
		phoneRecordPath = cameraRegistry.createRecordDir();
		LiveConnectionController.VolumeListener volumeListener = new LiveConnectionController.VolumeListener() {
			@Override
			public void onAudioMuted(String filePath) {
				AppLog.debug2(TAG, "[onRecordingStart]");
				// Reset at each start; set again only once progress passes 5.
				minRecordTimePassed = false;
				Bitmap bitmap = mediaController.getSnapshot();
				if (bitmap != null) {
					// JPEG quality 25 for the thumbnail.
					AppUtils.saveBitmapAsJpeg(bitmap, phoneRecordPath, "thumbnail.png", 25);
				}
				AppUtils.recycleBitmap(bitmap);
			}

			@Override
			public void onVolumeLevel(String filePath, double duration) {
				AppLog.debug2(TAG, "[onRecordingProgress] duration = " + duration);
				if (duration > 5) {
					minRecordTimePassed = true;
					if(!recordButton.isEnabled()){
						// View changes are posted to the UI thread, and only while the button is
						// still disabled.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshOption(ButtonId.PHONE_RECORD);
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
					refreshOption(ButtonId.PHONE_RECORD);
				}
				// Runs on every stop. PHONE_RECORD is refreshed only when two-way talk is not
				// active.
				clearPhoneRecording();
				AppLog.debug2(TAG, "[onRecordingStop duration] duration= " + duration);
			}
		};
		mediaController.startRecording(phoneRecordPath, 30.0, cameraName, urlEncodeDeviceId, phoneNumber, volumeListener);
	}
	
	private void toggleRecord() {
		if(buttonViews==null){
			return;
		}
		ImageView recordButton = buttonViews.get(ButtonId.RECORD);
		if(recordButton!=null && recordButton.isSelected()){
			requestRecordOnOff(false,true);
		}else{
			// Asks the camera for its record configuration. The listener set below shows
			// Camera_Not_Connected and restores the menu when its onDone fires.
			packetManager.send(Packet.Command.CMD_RECORD_CONFIGURATION, Packet.Action.ACTION_GET, 0, deviceId);
			setDialogListener(new SimpleCallback() {
				@Override
				public void onDone() {
					try {	
						ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT).show();
					} catch (Exception ex) {
						AppLog.logException(TAG, ex);
					}
					refreshOptionMenu(true);
				}
			});
		}
	}
	private void capturePicture(){
		String savedFileName=null;
		try{
			if(!PermissionChecker.isStoragePermitted(this)){
				showStoragePermissionMessage();
				// Marks the capture busy even though nothing is saved, so the button stays
				// selected for 1 s while the permission dialog shows.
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
				// The finally block still runs after this return, so this path schedules two 1 s
				// resets. Both only clear the flag and the selection.
				return;
			}
			String captureStorage = AppUtils.getExternalStoragePath() + File.separator + "SmartCam";

			String fileName = AppUtils.getTimestampFileName() + ".jpg";
			Bitmap bitmap = mediaController.getCurrentFrame();
			// captureInProgress and the selection are set only on a successful save. The finally
			// block clears them 1000 ms later in every case.
			if (bitmap != null && AppUtils.saveBitmapAsJpeg(bitmap, captureStorage, fileName, 100)) {
				captureInProgress = true;
				savedFileName = captureStorage + File.separator + fileName;
				// % is escaped before #, otherwise the %23 produced for # would turn into %2523.
				// Example: "a%b#c.jpg" becomes "a%25b%23c.jpg".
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
		showDefaultDialog(getString(R.string.need_storage_permission), (DialogClickListener) null);
	}
	private void toggleIrMode() {
		try {
			if(isRecordPanelVisible()){
				return;
			}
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
			// irModeRunning blocks a second night-vision request while the timer runs.
			// toggleIrMode also ignores taps in that window, so IR cannot be switched off early
			// from here.
			if (irModeRequested && !irModeRunning) {
				System.out.println(" Ir Mode Start !!");
				AppLog.debug2(TAG, "=changeIR=");
				xmppController.requestNightVision(XmppManager.OnOff.ON, deviceId, privateKey, new XmppResponseListener() {
					@Override
					public void onResponse(XmppResponse result) {
						switch (result.getError()) {
						case XmppControlErrorPermissionDenied:
							showPermissionDeniedDialog();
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
						switch (result) {
						// 200 only logs and then falls through, so 200, 202 and 203 all clear both
						// IR flags and deselect the button. Any other code leaves IR marked as
						// running.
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
				// Two minutes. isTimedOut is only checked every 15 s, so 203 may arrive up to one
				// poll interval late.
				irLedTimer.setTimeoutMillis(120000);
				irLedTimer.start();
			}
			else if (irModeRequested && irModeRunning) {
				AppLog.debug2(TAG, " Ir Mode Running !!");
			}
			else if(!irModeRequested && !irModeRunning){
				AppLog.debug2(TAG, " Ir Mode finished !!");
			}
			// Reapplied on every path, so after this call the button always mirrors irModeRunning.
			setIrLedSelected(irModeRunning);
		} catch (Exception ex) {
			AppLog.logException(TAG, ex);
		}
	}
	
	private class IrLedTimer extends TimeoutWorker {
		public IrLedTimer(ResultCallback<String> callback) {
			super(callback);
		}

		@Override
		protected void onPrepare() {
		}

		@Override
		protected int computeResultCode() {			
			try {
				// polls every 15 seconds: 202 when finished, 203 when timed out
				while (true) {
				AppLog.debug2(TAG, "IrLedTimer run ");
					// The sleep comes before the first check, so even an immediate finish is
					// reported no sooner than 15 s after start.
					Thread.sleep(15000L);
					if (isFinished())
						return 202;
					if (isTimedOut()) {
						return 203;
					}
				}
			} catch (InterruptedException ex) {
				// An interrupt counts as finished, so the callback still resets the IR state
				// instead of leaving it on.
				return 202;
			} catch (Exception ex) {
				AppLog.logException(TAG, ex);
			}
			return 202;
		}

		@Override
		protected void onCancel() {
		}

		@Override
		protected void onTimeout() {

		}

		protected String deliverResult(int result) {
			return null;
		}

		@Override
		protected Object computeResult(int result) {
			return deliverResult(result);
		}
	}

	
	
	private void restoreControls() {
			showQualityPopup();
			if (isControlBarVisible()) {
				// Keeps the status bar shown while the control bar is visible.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				titleText.setText(cameraName);
				controlsLayout.setVisibility(View.VISIBLE);
			}
	}
	
	
	
	private void resetPlayback() {
		surfaceView.resetTransform();
		progressBar.setProgress(0);
		connectingLayout.setVisibility(View.VISIBLE);
		countdownView.setVisibility(View.GONE);
	}
	
	private void clickTwoWay() {
		try {
			AppLog.debug2(TAG, "======================clickTwoWay=========================");
			// A visible record panel means two-way talk is on, so this click turns it off. The
			// selection is flipped before the camera answers; only the turn-on error path resets
			// it.
			boolean isShowingRecordPanel2 = isRecordPanelVisible();
			refreshOptionMenu(isShowingRecordPanel2);
			setTwoWaySelected(!isShowingRecordPanel2);
			
			if (isShowingRecordPanel2) {//two way off
				setRecordPanelVisible(false);
				boolean isResult =  mediaController.sendDeviceCommand(new TransmissionCallback() {
					
					
					@Override
					public void onError(TransmissionError type) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideProgress();
								switch(type){
								case PERMISSION_DENIED:{
									showPermissionDeniedDialog();
									break;
								}
								case RESOURCE_BUSY:{
									ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay),
											Toast.LENGTH_LONG).show();
									break;
								}
								default:
									ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_SHORT).show();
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
									hideProgress();
								}
							});
					}
				});
				AppLog.debug2(TAG, "onClickTwoway isResult = "+ isResult);
				// Progress is shown only when the command was sent. Every callback hides it on the
				// UI thread.
				if(isResult){
					showProgress();
				}
				
			} else {
				// The button is already selected here. The dismiss listener in
				// showMicPermissionDialog deselects it and restores the menu.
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
								hideProgress();
								setTwoWaySelected(false);
								refreshOptionMenu(true);
								switch(type){
								case PERMISSION_DENIED:{
									showPermissionDeniedDialog();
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
									hideProgress();
									setRecordPanelVisible(true);
								}
							});
					}
				});
				if(isResult){
					showProgress();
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
					refreshOptionMenu(true);
					setTwoWaySelected(false);
					
				}
			});
	}
	/**
	 * Always re-enables the button, whichever selection is set.
	 */
	private void setTwoWaySelected(boolean selected){
		if(buttonViews!=null){
			ImageView button = buttonViews.get(ButtonId.TWO_WAY);
			if(button!=null){
				button.setSelected(selected);
				button.setEnabled(true);
			}
		}
	}
	private boolean isTwoWaySelected(){
		if(buttonViews!=null){
			ImageView button = buttonViews.get(ButtonId.TWO_WAY);
			if(button!=null){
				// Two-way counts as active only while the button is both selected and enabled.
				return button.isSelected()&&button.isEnabled();
			}
		}
		return false;
	}
	/**
	 * Nothing changes while disconnected. Enabling is also skipped over an XMPP relay, but
	 * disabling is not.
	 */
	private void updateRoi(boolean enable){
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
		vibrator.vibrate(1000L);
	}

	private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			AppLog.debug2(TAG, "[onSingleTapUp]");	
			boolean newVisibility = !isControlBarVisible();
			setControlBarVisible(newVisibility);
			setPtPanelVisible(newVisibility);
			controlsLayout.setVisibility((newVisibility) ? View.VISIBLE : View.GONE);
			// Reads the system configuration. In landscape the zoom layout moves to 60 px when the
			// bars show and 10 px when hidden; portrait always uses 10.
			if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int yPixel = (newVisibility) ? 60 : 10;
				surfaceView.updateZoomLayoutPosition(0, yPixel);
			} else if (Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				surfaceView.updateZoomLayoutPosition(0, 10);
			}

			// Returns false so the tap is not consumed.
			return false;
		}
	}
	
	private void handleMicTouchDown() {
		AppLog.debug2(TAG, "[handleMicTouchDown]");
		// dataReady is consumed by each press, so a second press before it is set again sends no
		// command. Muting and the icon change below run regardless.
		if(dataReady){
			micTouchFailed=false;
			dataReady=false;
				if(mediaController.isSupportTurn()){
					AppLog.debug2(TAG, "[handleMicTouchDown] support turn");	
					// With TURN support an error only sets micTouchFailed and no progress is
					// shown. The other path also updates the UI.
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
									hideProgress();
									switch(type){
									case PERMISSION_DENIED:{
										showPermissionDeniedDialog();
										break;
									}
									case RESOURCE_BUSY:{
										setRecordPanelVisible(false);
										setTwoWaySelected(false);
										refreshOptionMenu(true);
										ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_Response_TwoWay), 
												Toast.LENGTH_SHORT).show();
										break;
									}
									default:{
										setRecordPanelVisible(false);
										setTwoWaySelected(false);
										refreshOptionMenu(true);
										mediaController.sendDeviceCommand(null);
										ToastHelper.makeText(getApplicationContext(), R.string.Camera_Not_Connected, 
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
										hideProgress();
									}
								});
						}
					});
					if(isResult){
						showProgress();
					}
				}
		}
		
		micController.mute();
		micButton.setImageResource(R.drawable.live_mic_touch);
	}
	
	private class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only ringing stops playback; idle and off-hook are just logged.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
				try {
					onPhoneRinging();
					if(mediaPresenter!=null){
						mediaPresenter.dismiss();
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

}
