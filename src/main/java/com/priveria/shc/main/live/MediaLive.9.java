package com.priveria.shc.main.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.priveria.shc.R;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.CounterControlData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;
import com.priveria.shc.main.live.refactoring.LiveStreamSession;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.PlaybackStopReason;
import com.priveria.shc.xmpp.XmppManager;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaLive extends com.priveria.shc.common.BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener {
	static final String TAG;

	private PopupWindow brightnessPopup = null;
	private LinearLayout brightnessLayout = null;
	private TextView relayModeText = null;
	private TextView countdownView = null;
	private Button privacyButton = null;
	private LinearLayout connectingLayout;
	private ProgressBar progressBar;
	private boolean micTouchFailed = false;
	private PopupWindow musicPopup = null;
	private LinearLayout musicLayout = null;
	private PopupWindow presetPopup = null;
	private LinearLayout presetLayout = null;
	private PopupWindow recordPopup = null;
	private ViewGroup controlContainer = null;
	private ListView deviceList = null;
	private ImageView trackingButton = null;

	private ViewGroup overlayContainer = null;
	private TextView firstPresetText = null;
	private TextView statusText = null;
	private Dialog addPresetDialog = null;
	private int firstPresetDeleteId = 0;

	private SHCGLSurfaceView surfaceView = null;

	private MotionZoneFragment mediaPresenter;

	DataHolder cameraSession = null;

	private ManualRecordTimer irLedTimer2 = null;

	private XmppManager xmppController = null;

	CameraOffScheduleData.CameraOffStatus cameraInfo = null;

	String cameraId = null;
	private String privateKey = null;
	String deviceId = null;
	private String cameraName = null;

	private int currentStatus = -1;

	private boolean isPlaying = false;
	private boolean fromPopup = false;
	private boolean backPressed = false;
	private boolean isDestroyed = false;
	private boolean isMotionZoneMode = false;
	private int wizardType;

	private HashMap<ButtonId, ImageView> buttonViews = null;

	/**
	 * Starts at LOW; it picks the VQ icon only for non-relay connections.
	 */
	private ProfileInfo.VideoQuality quality = ProfileInfo.VideoQuality.LOW;

	public enum PtAction {
		ACTION_PT_UP,
		ACTION_PT_LEFT,
		ACTION_PT_RIGHT,
		ACTION_PT_DOWN
	}

	private class IrLedTimer extends com.priveria.shc.common.TimeoutWorker {

		@Override
		protected void onPrepare() {

		}

		@Override
		protected void onTimeout() {

		}

		@Override
		protected void onCancel2() {

		}

		@Override
		protected Object computeResult(int code) {
			return deliverResult(code);
		}

		@Override
		protected int computeResultCode() {
			// Interruption and any other exception leave the loop and report 202, the same code as
			// a normal finish.
			try {
				// polls every 15 seconds until finished or timed out
				while (true) {
					com.priveria.shc.util.AppLog.debug2(TAG, "IrLedTimer run ");
					// Finish and timeout are checked only after each sleep, so a result can show
					// up to 15 seconds late.
					Thread.sleep(15000L);
					if (isFinished()) {
						return 202;
					}
					if (isTimedOut()) {
						return 203;
					}
				}
			} catch (InterruptedException e) {

			} catch (Exception e) {
				com.priveria.shc.util.AppLog.logException(TAG, e);
			}

			return 202;
		}

		protected String deliverResult(int code) {
			return null;
		}

		public IrLedTimer(com.priveria.shc.common.ResultCallback<String> callback) {
			super(callback);
		}
	}

	/**
	 * Only ringing acts: the motion zone is cleared before playback stops. Idle and off-hook are
	 * only logged. Exceptions are logged so the callback never throws.
	 */
	private class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				com.priveria.shc.util.AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				com.priveria.shc.util.AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
				try {
					onPhoneRinging();
					if (mediaPresenter != null) {
						mediaPresenter.clearZone();
					}
					stopPlayback();
				} catch (Exception e) {
					com.priveria.shc.util.AppLog.logException(TAG, e);
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				com.priveria.shc.util.AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);
			}
		}
	}

	/**
	 * Each flip mode is tied to the view id of its option.
	 */
	private enum FlipType {
		FLIP_NORMAL(R.id.iv_flip1),
		FLIP_WIDTH(R.id.iv_flip2),
		FLIP_HEIGHT(R.id.iv_flip3),
		FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

		private int resId;

		FlipType(int resId) {
			this.resId = resId;
		}
	}

	/**
	 * Returns early while a timer exists, so at most one runs; stopIrLedTimer2 must clear the
	 * field before a new one can start.
	 */
	private void startIrLedTimer() {
		try {
			if (this.irLedTimer2 != null) {
				return;
			}
			irLedTimer2 = new ManualRecordTimer(new RecordTimerCallback() {
				@Override
				public void onTimeout() {

				}

				@Override
				public void onSuccess() {
					requestRecordOnOff2(true, false);
				}
			});
			// 20000 ms gives a 20 second timeout.
			irLedTimer2.setTimeoutMillis(20000);
			irLedTimer2.start();
		} catch (Exception e) {
			com.priveria.shc.util.AppLog.logException(TAG, e);
		}
	}

	/**
	 * The manual recording request goes out only for a local stop while the timer is still alive.
	 * It must come before stopIrLedTimer2, which nulls the field that the check reads.
	 */
	private void stopStreamTimer(boolean remoteStop) {
		clearRecordButton();

		if (!remoteStop && irLedTimer2 != null && irLedTimer2.isAlive()) {
			xmppController.requestManualRecording(deviceId, privateKey, null);
		}
		stopIrLedTimer2();
	}

	private void clearRecordButton() {
		if (buttonViews != null) {
			ImageView recordButton = buttonViews.get(ButtonId.RECORD);
			if (recordButton != null) {
				recordButton.setSelected(false);
				resetButton(ButtonId.RECORD);
			}
		}
	}

	/**
	 * One exception stops the loop, so any later buttons are not reset.
	 */
	private void resetAllButtons() {
		try {
			for (ButtonId id : ButtonId.values()) {
				resetButton(id);
			}
		} catch (Exception e) {
			com.priveria.shc.util.AppLog.logException(TAG, e);
		}
	}

	/**
	 * Cancels, then clears the field so startIrLedTimer can build a fresh timer.
	 */
	private void stopIrLedTimer2() {
		try {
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
			if (this.irLedTimer2 != null) {
				this.irLedTimer2.setCallbackSuccess(enabled);
			}
		} catch (Exception e) {
			com.priveria.shc.util.AppLog.logException(TAG, e);
		}
	}

	/**
	 * Null timers and empty identifiers are ignored, which leaves any earlier label in place.
	 */
	private void setTimerIdentifier(String identifier) {
		try {
			if (this.irLedTimer2 != null && !com.priveria.shc.util.AppUtils.isEmpty2(identifier)) {
				this.irLedTimer2.setLabel(identifier);
			}
		} catch (Exception e) {
			com.priveria.shc.util.AppLog.logException(TAG, e);
		}
	}

	private String getTimerState() {
		if (this.irLedTimer2 != null) {
			return irLedTimer2.onCancelMessage();
		}
		// "100" is returned when no timer exists.
		return "100";
	}

	/**
	 * The timeout is armed before the command is sent; if it fires, a Camera_Not_Connected toast
	 * is shown.
	 */
	private void requestCmosConfig() {
		startTimeOut(new com.priveria.shc.common.SimpleCallback() {
			@Override
			public void onDone() {
				com.priveria.shc.util.ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), 1).show();
			}
		}, false);
		xmppRequester.requestCommand(Packet.Command.CMD_CMOS_CONFIGURATION, Packet.Action.ACTION_GET, 0, deviceId);
	}

	/**
	 * Toggles the control bar, the pan/tilt panel and the controls together from one visibility
	 * read.
	 */
	private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			com.priveria.shc.util.AppLog.debug2(TAG, "[onSingleTapUp]");

			boolean visible = isControlBarVisible();
			setControlBarVisible(!visible);
			setPtPanelVisible(!visible);
			controlsLayout.setVisibility(!visible ? View.VISIBLE : View.GONE);

			// Reads the system-wide configuration, not the activity's own.
			int configOrientation = Resources.getSystem().getConfiguration().orientation;
			if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape offsets the zoom layout by 60 while the controls show and by 10 when
				// hidden; portrait always uses 10.
				surfaceView.updateZoomLayoutPosition(0, !visible ? 60 : 10);
			} else if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
				surfaceView.updateZoomLayoutPosition(0, 10);
			}
			// Returns false, so the tap is not marked as consumed.
			return false;
		}
	}

	@Override
	public void onDismissed() {
		com.priveria.shc.util.AppLog.debug2(TAG, "[onClickCancelMotionZone]");

		if (mediaPresenter != null) {
			mediaPresenter.setEditable(false);
		}
		refreshOptionMenu(false);
		releaseSessionManager(false);
	}

	/**
	 * On V6410 PN models the tracking state is queried first, and zone editing is refused while it
	 * reports enabled. Other models go straight to requesting settings without VA.
	 */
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

					if (cameraSession.getAccessInfo().isEnabled()) {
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
						refreshOptionMenu(false);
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

				// Stores the flag block on the session before the base handling, so onSuccess
				// reads the value just received when it checks isEnabled.
				@Override
				public boolean onReceive(FlagBlockData data) {
					cameraSession.setFlagBlock(data);
					return super.onReceive(data);
				}
			});
		} else {
			if (mediaPresenter != null) {
				mediaPresenter.setEditable(false);
				mediaPresenter.requestSettingsWithoutVa();
			}
			refreshOptionMenu(false);
			showProgressDialog();
		}
	}

	/**
	 * Both answers request settings with VA again; they differ only in the motion zone enabled
	 * flag passed first.
	 */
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

	/**
	 * The pan/tilt panel and session manager change on the calling thread; the rest runs on the UI
	 * thread.
	 */
	@Override
	public void onZoneLoaded() {
		com.priveria.shc.util.AppLog.debug2(TAG, "motionZone [onSuccessGetMotionZone]");

		setPtPanelVisible(false);
		releaseSessionManager(true);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onLoaded();
				refreshOptionMenu(false);

				ImageView imageView = buttonViews.get(ButtonId.ROI);
				if (imageView != null) {
					imageView.setSelected(false);
				}

				closeProgressDialog();
			}
		});
	}

	@Override
	public void onSetSuccess() {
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
		refreshOptionMenu(true);

		ImageView imageView = buttonViews.get(ButtonId.ROI);

		// In motion zone mode the ROI button keeps its selected state after an error.
		if (!isMotionZoneMode && imageView != null) {
			imageView.setSelected(false);
		}

		com.priveria.shc.util.ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, 1).show();
	}

	/**
	 * UI work runs on the UI thread, but the scale gesture and the motion zone view size are set
	 * on the calling thread.
	 */
	@Override
	public void onConnected(String deviceId, final LiveStreamSession.ConnectionMode mode) {
		com.priveria.shc.util.AppLog.debug2(TAG, "[onPlayerStart] mediaConnectionType = " + mode);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showGuideViewPager();

				relayModeText.setVisibility(View.GONE);
				countdownView.setVisibility(View.GONE);

				// In XMPP relay mode, quality, two-way audio, voice play and ROI are disabled, and
				// the VQ icon is forced to low whatever the stored quality is.
				if (mode == LiveStreamSession.ConnectionMode.XMPP_RELAY) {
					refreshOptionMenu(true);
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

							CameraOffScheduleData cameraOffSchedule = cameraSession.getCameraOffSchedule();

							// A null status counts as unsupported, just like the old firmware
							// status; the privacy button then stays in its current visibility.
							boolean isUnsupported = cameraInfo == null || cameraInfo == CameraOffScheduleData.CameraOffStatus.NOT_SUPPORTED_FIRMWARE_VERSION;

							if (!isUnsupported) {
								privacyButton.setVisibility(View.VISIBLE);
							}

							// While the privacy override is on, options and the pan/tilt panel are
							// disabled. Otherwise the ROI state follows the tracking flag, but
							// only when the tracking button is enabled.
							if (!isUnsupported && cameraOffSchedule != null && cameraOffSchedule.isOverrideOn()) {
								privacyButton.setSelected(true);
								refreshOptionMenu(false);
								setPtPanelVisible(false);
							} else {
								refreshOptionMenu(true);
                                setPtPanelVisible(isControlBarVisible());
                                FlagBlockData ipcData = cameraSession.getAccessInfo();
								if (ipcData != null && trackingButton.isEnabled()) {
                                    updateRoi(!ipcData.isEnabled());
                                }
							}

							updatePrivacyButton(true);
						} else {
							refreshOptionMenu(true);
						}
					}
				}
				// Only TURN_ICE_RELAY passes true; the XMPP relay branch passes false.
				setInfoTextColor(mode == LiveStreamSession.ConnectionMode.TURN_ICE_RELAY);
			}
		});
		surfaceView.setScaleGestureEnabled(true);
		setMotionZoneViewSize();
	}

	/**
	 * Returns at once after destroy, before any view is touched. PROFILE_CHANGED keeps the
	 * connecting layout visible and returns before the dialogs and the listener hub reset; every
	 * other reason reaches that reset at the end.
	 */
	@Override
	public void onDisconnected(String deviceId, final PlaybackStopReason disconnectedType) {
		com.priveria.shc.util.AppLog.error2(TAG, "[onPlayerStop] DisconnectedType : " + disconnectedType);
		com.priveria.shc.util.AppLog.debug2(TAG, "motionZone onPlayerStop disconnectedType = " + disconnectedType + ", isMotionZone = " + isMotionZoneMode + ", isDestroyed = " + isDestroyed);

		if (isDestroyed) {
			com.priveria.shc.util.AppLog.error2(TAG, "[onPlayerStop] Already isDestoryed");
			return;
		}

		onLoaded();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!disconnectedType.equals(PlaybackStopReason.PROFILE_CHANGED)) {
					connectingLayout.setVisibility(View.GONE);
				}
				refreshOptionMenu(false);
				updatePrivacyButton(false);
			}
		});

		surfaceView.setScaleGestureEnabled(false);

		if (disconnectedType.equals(PlaybackStopReason.PROFILE_CHANGED)) {
			return;
		}
		// Order matters: permission denial wins even in motion zone mode, and motion zone mode is
		// checked before any stream error code.
		if (PlaybackStopReason.PERMISSION_DENIED.equals(disconnectedType)) {
			showPermissionDeniedDialog();
		} else if (isMotionZoneMode) {
			isMotionZoneMode = false;

			if (PlaybackStopReason.BY_USER.equals(disconnectedType) || PlaybackStopReason.UNKNOWN.equals(disconnectedType)) {
				showDisconnectDialog(R.string.Disconnected);
			} else {
				// Only DECODING_TIME_OUT passes false here; every other non-user, non-unknown stop
				// passes true.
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
			// An unmatched reason closes the activity when back was pressed; otherwise it shows
			// the generic Disconnected dialog.
			if (this.backPressed) {
				finish();
			} else {
				showDisconnectDialog(R.string.Disconnected);
			}
		}
		MotionZoneFragment.setListenerHub((Context)this, (com.priveria.shc.xmpp.callback.XmppListenerHub)null);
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
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.priveria.shc.util.ToastHelper.makeTextFromResource(MediaLive.this, R.string.Xmpp_Stream_Extension_One_Minute, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only values of 60 or less update the view. Example: 61 does nothing, 45 shows "45", and -1
	 * makes the view visible but keeps its old text.
	 */
	@Override
	public void onStatusChanged(final int remaining) {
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

	/**
	 * Both branches post to the UI thread: selecting shows the monitoring dialog, and deselecting
	 * shows a long toast.
	 */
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

	/**
	 * Each direction is sent as a reset mode on a new counter control. It is stored on the session
	 * before the send, which is handed that same session. The callbacks only log, with no retry.
	 */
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

		cameraSession.setCounterControl(counterControl);

		IpcManager.getInstance().send(deviceId, cameraId, connectionConfigs, cameraSession, new AcceptAllListener() {
			@Override
			public void onError(int errorCode) {
				com.priveria.shc.util.AppLog.error2(TAG, "[dragPT] error");
			}

			@Override
			public boolean onReceiveStartPtzRelmove() {
				com.priveria.shc.util.AppLog.error2(TAG, "[dragPT] onReceiveStartPTZRelmove");
				return super.onReceiveStartPtzRelmove();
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
}
