package com.priveria.shc.main.live;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.CustomViewPager;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.config.CameraModel;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.CameraSettingsData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.main.live.guide.GuidePagerAdapter;
import com.priveria.shc.main.live.guide.PageDotIndicator;
import com.priveria.shc.main.live.refactoring.LiveStreamSession;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;
import com.priveria.shc.main.live.refactoring.TransmissionCallback;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.XmppManager;
import java.util.HashMap;

public class MediaLive extends BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener,
	LiveStreamSession.LiveViewListener {

	static final String TAG;

	private static final String[] LABELS;

	public enum PtAction {
		ACTION_PT_UP, ACTION_PT_LEFT, ACTION_PT_RIGHT, ACTION_PT_DOWN,
	}

	/**
	 * Constant order is part of the protocol: refreshFlipState matches the camera's level against
	 * ordinal(), so FLIP_NORMAL must stay 0, FLIP_WIDTH 1, FLIP_HEIGHT 2 and FLIP_WIDTH_HEIGHT 3.
	 */
	private enum FlipMode {
		FLIP_NORMAL(R.id.iv_flip1), FLIP_WIDTH(R.id.iv_flip2), FLIP_HEIGHT(R.id.iv_flip3), FLIP_WIDTH_HEIGHT(
			R.id.iv_flip4);
		private FlipMode(int resId) {
			this.resId = resId;
		}

		private int resId;

	}

	private LiveStreamSession mediaController;
	private MotionZoneFragment mediaPresenter;

	private PopupWindow brightnessPopup = null;
	private LinearLayout brightnessLayout = null;
	private SeekBar brightnessSeekBar = null;
	private TextView brightnessSizeText = null;

	private PopupWindow cameraInfoPopup = null;
	private ViewGroup cameraInfoLayout = null;
	private TextView brightnessText = null;

	private PopupWindow flipPopup = null;
	private LinearLayout flipLayout = null;

	private LinearLayout controlBar = null;
	private PopupWindow musicPopup = null;
	private PopupWindow presetPopup = null;
	private PopupWindow ptzPopup = null;
	private ListView deviceList = null;

	private ImageView flipIcon = null;
	private TextView statusText = null;

	private int firstPresetGroupId = 0;
	private int flipMenuIndex = 0;
	private int modeIndex = 0;
	private int firstPresetDeleteId = 0;

	private int lastFlip = 0;
	private int lastBrightness = 0;

	private boolean isRecording = false;
	private boolean isSnapshotting = false;

	private SHCGLSurfaceView surfaceView = null;
	private LinearLayout anchorLayout = null;
	private ViewGroup controlsLayout = null;
	private TextView titleText = null;
	private ImageView guideTitleImage = null;
	private CustomViewPager viewPager = null;
	private GuidePagerAdapter buttonAdapter = null;
	private PageDotIndicator guideHelper = null;
	// Navigation bar container
	private ViewGroup leftContainer = null;
	// dim the rest of the screen when showing the guide
	private ViewGroup bottomBar = null;

	private boolean guideShown = false;

	DataHolder cameraSession = null;

	private IrLedTimer irLedTimer = null;

	private XmppManager xmppController = null;
	CameraOffScheduleData.CameraOffStatus cameraInfo = null;

	String cameraId = null;
	private String privateKey = null;
	String deviceId = null;
	private String cameraName = null;
	private int currentStatus = -1;

	private HashMap<ButtonId, ImageView> buttonViews = null;
	private HashMap<FlipMode, ImageView> flipButtonViews = null;
	private float touchDownX, touchDownY;
	private float scale, deltaX, deltaY;
	private float touchDownX2;

	private void showGuideViewPager() {
		// A null result means the preference was never saved, so the guide is shown.
		Boolean viewed = AppPreferences.isLiveGuideNotShow(this, cameraId);
		if (viewed != null) {
			if (viewed) {
				return;
			}
		}

		// The guide is not stacked over an open dialog. Dialogs held back while the guide is up
		// are shown again through reshowPendingDialog when it closes.
		if (isDefaultDialogShowing() || isPrivateKeyDialogShowing() || isProgressDialogShowing()) {
			return;
		}

		// hideGuide sets this flag, so the guide appears at most once per activity instance.
		if (guideShown) {
			return;
		}

		guideTitleImage = (ImageView) findViewById(R.id.ivGuideTitleImage);
		viewPager = (CustomViewPager) findViewById(R.id.guideViewPager);
		leftContainer = (ViewGroup) findViewById(R.id.navigation);
		bottomBar = (ViewGroup) findViewById(R.id.dimView);

		// The adapter is built once and reused on later calls. Outdoor pages are enabled only when
		// profile info exists at that moment.
		if (buttonAdapter == null) {
			String modelName = deviceManager.getModelName(deviceId);
			buttonAdapter =
				new GuidePagerAdapter(getPagerFragmentManager(), cameraId, modelName,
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
		buttonAdapter.setZoomListener(new GuidePagerAdapter.NotShowAgainListener() {

			@Override
			public void onNotShowAgainChanged(boolean selected) {
				// Only a checked box is saved, so unchecking never clears an earlier saved choice.
				if (selected) {
					AppPreferences.saveLiveGuideNotShow(MediaLive.this, selected, cameraId);
				}
				hideGuide();

				reshowPendingDialog();
			}
		});

		buttonAdapter.setupPages(AppUtils.isV6410PnModel(cameraId), viewPager, buttonViews);

		viewPager.setAdapter(buttonAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Rotation follows the sensor while a page is dragged and returns to the user's
				// orientation setting once scrolling stops.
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
				// Page 0 shows the first button layout and page 1 the second. Other pages leave
				// the layout as it was.
				if (position == 0) {
					toggleLayoutPage(true);
				} else if (position == 1) {
					toggleLayoutPage(false);
				}
			}
		});

		// The pager comes forward first so the dot container ends up above it.
		viewPager.bringToFront();
		leftContainer.bringToFront();

		AppUtils.setViewDimmedAlpha(bottomBar, 0.7f, true);

		bottomBar.setVisibility(View.VISIBLE);
		leftContainer.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);

		// The guide explains the on-screen buttons, so a hidden control bar is shown and
		// fullscreen is left before the guide is drawn.
		if (!isControlBarVisible()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			titleText.setText(cameraName);
			controlsLayout.setVisibility(View.VISIBLE);

			setControlBarVisible(true);
			setPtPanelVisible(true);
		}
		guideHelper.updateDots(this, leftContainer, viewPager);
	}

	private void hideGuide() {
		guideShown = true;

		AppUtils.setViewDimmed(viewPager, false);
		bottomBar.setVisibility(View.GONE);
		leftContainer.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);

		setPtPanelVisible(true);
		toggleLayoutPage(true);
	}

	/**
	 * This does nothing until the anchor layout and both page layouts exist.
	 */
	private void toggleLayoutPage(boolean isFirst) {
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
		try {
			if (brightnessPopup != null) {
				int height = (int) AppUtils.dpToPx(55, MediaLive.this);
				cameraInfoPopup.showAtLocation(this.anchorLayout, Gravity.CENTER | Gravity.BOTTOM, 0, height);
				// Measuring with 0 for both specs means unspecified, so the background image is
				// sized to the content's natural width and height.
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
		// Enabled uses the info popup colour and disabled uses white.
		int resId = enabled ? R.color.info_popup_text_color : R.color.white;
		if (brightnessText != null) {
			brightnessText.setTextColor(getResources().getColor(resId));
		}
	}

	/**
	 * The controls are locked with the watchdog before the request goes out, so the user cannot
	 * change flip while the reply is pending.
	 */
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
			// Supported models report flip through the video source command. Others report both
			// flip and brightness in the CMOS configuration, as refreshFlipState reads both from
			// one object.
			if (AppUtils.isSupportedModel(cameraId)) {
				xmppRequester.sendCommand(Packet.Command.CMD_VIDEO_SOURCE, Packet.Action.ACTION_GET, 0, deviceId);
			} else {
				xmppRequester.sendCommand(Packet.Command.CMD_CMOS_CONFIGURATION, Packet.Action.ACTION_GET, 0,
					deviceId);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void showRoi() {
		// The progress dialog is not closed here.
		showProgressDialog();

		ImageView roiButton = buttonViews.get(ButtonId.ROI);
		if (roiButton != null) {
			roiButton.setSelected(true);
		}
		String model = deviceManager.getModelId(deviceId);

		addMotionZoneFragment();
		updatePrivacyButton(false);
		mediaPresenter.setCameraInfo(deviceId, model);
		mediaPresenter.refreshMotionZoneArea();
	}

	private void stopIrLedTimer() {
		try {
			if (irLedTimer != null) {
				// A timer that is no longer alive is left in the field and is not cancelled.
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
		showProgressDialog();
		String privateKey = this.privateKey;
		// The key itself is never logged, only whether it is null.
		AppLog.info2(TAG, "showPopupVoicePlay sPrivateKey = " + (privateKey == null ? "null" : "****"));

		// The button is marked selected before the reply and is cleared on every error path.
		setVoicePlaySelected(true);

		if (!AppUtils.isEmpty2(privateKey)) {
			mediaController.sendSecureCommand(new TransmissionCallback() {

				@Override
				public void onEvent(TransmissionCallback.TransmissionEvent event) {
					// Callbacks are handed to the UI thread before they touch dialogs or views.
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

	private void stopVoicePlay(final boolean isDisplayChecked, final boolean isShowLoading,
		final boolean sendDisplayCommand) {
		try {
			// -1 marks that no voice play status is current.
			currentStatus = -1;
			mediaController.sendStreamCommand(null);

			setVoicePlaySelected(false);

			// isDisplayChecked gates the display command. With sendDisplayCommand false, the
			// command goes without a callback, so nothing here closes a progress dialog opened
			// above.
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
											// Generic failures show a toast only when the stop was
											// visible to the user through the loading dialog, so
											// silent stops stay silent.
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
			refreshOptionMenu(true);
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
		try {
			showBrightnessPopup();
			setControlsVisible(true, false);
			if (AppUtils.isSupportedModel(cameraId)) {
				xmppRequester.sendCommand(Packet.Command.CMD_IMAGE_CONFIGURATION, Packet.Action.ACTION_GET, 0,
					deviceId);
			} else {
				xmppRequester.sendCommand(Packet.Command.CMD_CMOS_CONFIGURATION, Packet.Action.ACTION_GET, 0,
					deviceId);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void showBrightnessPopup() {
		try {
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
			if (cameraId.contains(CameraModel.MODEL_SNH_1010N.getModelName())) {
				if (!loginInfo.isEnabled()) {
					setOptionEnabled(ButtonId.IR_LED, false);
				}
			}

			// Supported models always start from FLIP_NORMAL here. Only other models take the
			// level from the login info, where their flip state arrives.
			int level = FlipMode.FLIP_NORMAL.ordinal();
			if (!AppUtils.isSupportedModel(cameraId)) {
				level = loginInfo.getLevel();
			}
			// A level outside 0..3 leaves this null. The map lookup then finds no button, so after
			// clearFlipSelection no flip option stays selected.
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

			int ledMode = loginInfo.getMode();
			brightnessSeekBar.setProgress(ledMode);
			// Integer multiply then divide gives back the same value, e.g. mode 7 gives 70 and
			// then 7, so the text always matches the seek bar.
			brightnessSizeText.setText(Integer.toString(ledMode * 10 / 10));

		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		// Once the camera's state is shown, the controls are re-enabled after one second.
		startTimeOut(1000, new SimpleCallback() {

			@Override
			public void onDone() {
				setControlsVisible(false, true);
			}
		}, false);
	}

	/**
	 * Only supported models read relay data. For other models this just schedules the one-second
	 * re-enable.
	 */
	private void refreshMirrorFlip() {
		if (AppUtils.isSupportedModel(cameraId)) {
			RelayData relayData = cameraSession.getRelayData();

			boolean isFlip = relayData.isRelayOneEnabled();
			boolean isMirror = relayData.isRelayTwoEnabled();

			AppLog.debug2(TAG, "isFlipmode = " + isFlip + " isMirrormode = " + isMirror);

			// Relay one carries vertical flip and relay two carries mirror. Mirror alone maps to
			// FLIP_WIDTH and flip alone maps to FLIP_HEIGHT.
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
		try {
			setControlsVisible(true, true);
			if (AppUtils.isSupportedModel(cameraId)) {
				CameraSettingsData cameraSetting = cameraSession.getCameraSettings();
				// Supported models store brightness times ten, the inverse of refreshBrightness.
				// Other models keep the bare level in the login info mode, which refreshFlipState
				// also reads back for the seek bar.
				cameraSetting.setNewBrightness(level * 10);
				xmppRequester.sendCameraSettings(cameraSetting, deviceId);
			} else {
				ValueSettings loginInfo = cameraSession.getLoginInfo();
				loginInfo.setMode(level);
				xmppRequester.sendValueSettings(loginInfo, deviceId);

			}

		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void refreshBrightness() {
		if (AppUtils.isSupportedModel(cameraId)) {
			CameraSettingsData cameraSetting = cameraSession.getCameraSettings();

			int brightness = cameraSetting.getNewBrightness2();
			int irMode = cameraSetting.getNewIrMode2();
			boolean wdrMode = cameraSetting.isWdrMode2();
			boolean dateOn = cameraSetting.isDateOn2();

			// Camera brightness is kept in tens while the seek bar uses levels, rounded up. For
			// example, 45 gives 4.5 and shows 5, and 0 shows 0. Sending level 5 back writes 50, so
			// an odd camera value changes on the first adjustment.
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

	private void refreshSettingsPopup() {
		try {
			showMusicPopup();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * visible=true means a camera reply is pending. The controls are disabled and a 15 second
	 * watchdog starts. If it fires, the controls come back, the flip and brightness popups close
	 * only when clearPopups is false, and a not-connected toast is shown. visible=false cancels
	 * the watchdog.
	 */
	private void setControlsVisible(final boolean visible, final boolean clearPopups) {
		try {
			setControlsEnabled(!visible);
			if (visible) {
				startTimeOut(15000, new SimpleCallback() {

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
				cancelTimeOut();
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void setControlsEnabled(boolean enabled) {
		// flipLayout and brightnessSeekBar are dereferenced under this check alone, so they must
		// be created whenever flipButtonViews is.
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
		try {
			// In portrait the bar sits bottom-centre with a 50dp margin and 20dp bottom padding.
			// In landscape it moves to the right edge with 55dp top and 40dp right padding, and
			// the zoom overlay shifts by 60 instead of 10 while the bar is visible.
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
				boolean isControlBarVisible = isControlBarVisible();
				surfaceView.updateZoomLayoutPosition(0, isControlBarVisible ? 60 : 10);
			}
			// Each open popup is dismissed and shown again so it is re-anchored to the new screen
			// size. The preset popup is reopened through showQualityPopup.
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
		applyFlipMode(isVertical, true);
	}

	private class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only ringing stops playback. Idle and off-hook are just logged.
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
			} else if (state == TelephonyManager.CALL_STATE_RINGING) {
				AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);

				try {
					onPhoneRinging();
					if (mediaPresenter != null) {
						mediaPresenter.clearZone();
					}
					stopPlayback();
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);
			}
		}
	}

	private class IrLedTimer extends TimeoutWorker<String> {

		public IrLedTimer(ResultCallback<String> callback) {
			super(callback);
		}

		@Override
		protected void onPrepare() {}

		@Override
		protected String deliverResult(int resultCode) {
			return null;
		}

		// Polls every 15 seconds: 202 when finished or interrupted, 203 when timed out
		@Override
		protected int computeResultCode() {
			// The first check comes only after a full 15 second sleep. The loop ends when
			// finished, on timeout, on interrupt, or on any other exception, and the last two also
			// return 202.
			while (true) {
				try {
					AppLog.debug2(TAG, "IrLedTimer run ");
					Thread.sleep(15 * 1000);
					if (isFinished()) {
						return 202;
					} else if (isTimedOut()) {
						return 203;
					}
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					AppLog.logException(TAG, e);
					break;
				}
			}
			return 202;
		}

		@Override
		protected void onTimeout() {}

		@Override
		protected void onCancel2() {}
	}
}
