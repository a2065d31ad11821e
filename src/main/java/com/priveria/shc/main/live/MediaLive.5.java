package com.priveria.shc.main.live;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.FlaggedText;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.main.live.LiveVideoSettings.VideoQuality;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.live.refactoring.RecordManager;
import com.priveria.shc.main.live.refactoring.SHCGLSurfaceView;
import com.priveria.shc.main.setup.GeneralSetupVoiceRecord;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.XmppManager;
import com.priveria.shc.xmpp.XmppResponse;
import com.priveria.shc.xmpp.XmppResponseListener;
import com.priveria.shc.xmpp.ipc.IpcManager;
import java.util.HashMap;

/**
 * Live view screen for one camera. It owns the option popups (brightness, info, quality, music,
 * list), applies flip settings, plays camera music over XMPP, and stops playback when a call rings
 * or the screen goes off.
 */
public class MediaLive extends BaseActivity implements View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener {
    /**
     * The state values are the TelephonyManager call states: 0 idle, 1 ringing, 2 off-hook. Only
     * ringing changes anything here.
     */
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == 0) {
                AppLog.info2(TAG, "PhoneState STATE_IDLE : Incoming number " + incomingNumber);
                return;
            }
            if (state == 1) {
                AppLog.info2(TAG, "PhoneState STATE_RINGING : Incoming number " + incomingNumber);
                // A ringing call stops the live stream and clears the motion zone. Errors are only
                // logged so the telephony callback never throws.
                try {
                    onPhoneRinging();
                    if (mediaPresenter != null) {
                        mediaPresenter.clearZone();
                    }
                    stopPlayback();
                    return;
                } catch (Exception ex) {
                    AppLog.logException(TAG, ex);
                    return;
                }
            }
            if (state == 2) {
                AppLog.info2(TAG, "PhoneState STATE_OFFHOOK : Incoming number " + incomingNumber);
            }
        }
    }

    private class IrLedTimer extends TimeoutWorker {
        @Override
        protected Object buildResult(int resultCode) {
            return deliverResult(resultCode);
        }

        public IrLedTimer(ResultCallback<String> callback) {
            super(callback);
        }

        @Override
        protected void onPrepare() {
        }

        @Override
        protected int computeResultCode() {
            // Each pass sleeps 15 s before checking, so a finish is seen up to 15 s late unless
            // the thread is interrupted. Finish, interrupt or any error gives 202. Reaching the
            // timeout gives 203.
            do {
                try {
                    AppLog.debug2(TAG, "IrLedTimer run ");
                    Thread.sleep(15000);
                    if (isFinished()) {
                        return 202;
                    }
                } catch (InterruptedException ex) {
                    return 202;
                } catch (Exception ex) {
                    AppLog.logException(TAG, ex);
                    return 202;
                }
            } while (!isTimedOut());
            return 203;
        }

        /**
         * Always returns null, whatever the result code.
         */
        protected String deliverResult(int resultCode) {
            return null;
        }

        @Override
        protected void onTimeout() {
        }

        @Override
        protected void onCancel2() {
        }
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            AppLog.debug2(MediaLive.TAG, "[onSingleTapUp]");
            // A tap toggles the control bar, the PT panel and controlsLayout together (0 is
            // VISIBLE, 8 is GONE). All three end up in the same state.
            boolean isOpened = isControlBarVisible();
            setControlBarVisible(!isOpened);
            setPtPanelVisible(!isOpened);
            controlsLayout.setVisibility(!isOpened ? 0 : 8);
            // Orientation comes from the system-wide configuration, not the activity's: 2 is
            // landscape, 1 is portrait. Any other value leaves the zoom layout where it is.
            int orientation = Resources.getSystem().getConfiguration().orientation;
            int margin = 10;
            if (orientation == 2) {
                SHCGLSurfaceView sHCGLSurfaceView = surfaceView;
                // In landscape the zoom layout sits 60 px down while the bars are being shown and
                // 10 px down while they are hidden. Portrait always uses 10.
                if (!isOpened) {
                    margin = 60;
                }
                sHCGLSurfaceView.updateZoomLayoutPosition(0, margin);
                // Returning false leaves the tap unconsumed.
                return false;
            } else if (orientation != 1) {
                return false;
            } else {
                surfaceView.updateZoomLayoutPosition(0, 10);
                return false;
            }
        }
    }


    /**
     * Each flip mode carries the id of the button view that selects it.
     */
    private enum FlipMode {
        FLIP_NORMAL(R.id.iv_flip1),
        FLIP_WIDTH(R.id.iv_flip2),
        FLIP_HEIGHT(R.id.iv_flip3),
        FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

        private int resId;

        FlipMode(int resId) {
            this.resId = resId;
        }
    }

    private PopupWindow brightnessPopup = null;
    private LinearLayout brightnessLayout = null;
    private SeekBar brightnessSeekBar = null;
    private TextView brightnessSizeText = null;
    private PopupWindow cameraInfoPopup = null;
    private ViewGroup cameraInfoLayout = null;
    private TextView brightnessText = null;
    private PopupWindow flipPopup = null;
    private PopupWindow musicPopup = null;
    private LinearLayout musicLayout = null;
    private PopupWindow presetPopup = null;
    private LinearLayout presetLayout = null;
    private PopupWindow listPopup = null;
    private ListView deviceList = null;
    private NumberedListAdapter listAdapter = null;
    private LiveConnectionController mediaController;
    private ImageView ptDownButton = null;
    private AlertDialog confirmDialog;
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
    private MotionZoneFragment mediaPresenter;
    private int popupPTContentFirstId = 0;
    private int popupPTContentThirdId = 0;
    private int connectionRetries = 0;
    private int flipState = 0;
    private SHCGLSurfaceView surfaceView = null;
    private AlertDialog cameraOffDialog;
    private LinearLayout anchorLayout = null;
    private CallStateListener phoneStateListener = null;
    private RecordManager cameraRegistry = null;
    DataHolder cameraSession = null;
    private DeviceIdentityData cameraConfig = null;
    private XmppManager xmppController = null;
    String cameraId = null;
    private String privateKey = null;
    String deviceId = null;
    private boolean motionZoneActive = false;
    private HashMap<ButtonId, ImageView> buttonViews = null;
    private VideoQuality quality = VideoQuality.LOW;
    private HashMap<FlipMode, ImageView> flipButtonViews = null;
    private String phoneRecordPath = null;

    /**
     * False when the popup was never built or was dropped by dismissAllPopups.
     */
    private boolean isListPopupShowing() {
        return listPopup != null && listPopup.isShowing();
    }

    private void showListPopup() {
        try {
            // The PT panel is hidden before the list popup covers the bottom of the screen.
            setPtPanelVisible(false);
            if (listPopup != null) {
                // Gravity 81 is BOTTOM | CENTER_HORIZONTAL. The popup floats 55 dp above the
                // bottom edge, e.g. 110 px at density 2.0.
                listPopup.showAtLocation(anchorLayout, 81, 0, (int) AppUtils.dpToPx(55.0f, this));
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                // Always reopens scrolled to the first entry.
                deviceList.setSelection(0);
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    private void openVoiceRecordSetup(int position, FlaggedText flaggedText) {
        Bundle bundle = new Bundle();
        bundle.putInt("voiceIndex", position);
        bundle.putString("voiceName", flaggedText.getText());
        bundle.putBoolean("voiceEmpty", flaggedText.isEnabled());
        bundle.putString("from", getClass().getSimpleName());
        // This screen's own intent extras travel along under "bundleMediaLive".
        bundle.putBundle("bundleMediaLive", getIntent().getExtras());
        navigateTo(GeneralSetupVoiceRecord.class, bundle);
    }

    private void createBrightnessPopup() {
        brightnessLayout = (LinearLayout) View.inflate(this, R.layout.popup_brightness, null);
        // -2 is WRAP_CONTENT, and the popup takes focus. A background drawable is needed for
        // outside touches to dismiss a PopupWindow on older platform versions.
        brightnessPopup = new PopupWindow(brightnessLayout, -2, -2, true);
        brightnessPopup.setBackgroundDrawable(new BitmapDrawable());
        brightnessPopup.setOutsideTouchable(true);
        brightnessPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing restores the option menu and PT panel and deselects the brightness
                // button.
                setControlsVisible(false, false);
                refreshOptionMenu(true);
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
        // Scale 0..10 in steps of 1. The secondary bar is kept full.
        brightnessSeekBar.setMax(10);
        brightnessSeekBar.setSecondaryProgress(10);
        brightnessSeekBar.incrementProgressBy(1);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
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
                    seekBar.setProgress(1);
                }
            }
        });
    }

    /**
     * Tapping anywhere inside the info popup closes it, as does touching outside it.
     */
    private void createCameraInfoPopup() {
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
        try {
            presetLayout = (LinearLayout) View.inflate(this, R.layout.popup_vq, null);
            presetPopup = new PopupWindow(presetLayout, -2, -2, true);
            presetPopup.setBackgroundDrawable(new BitmapDrawable());
            presetPopup.setOutsideTouchable(true);
            presetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setPtPanelVisible(true);
                    // The quality button is deselected only while the stream is connected.
                    // mediaController must already be set when this popup is dismissed.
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
                    // Picking the quality already in use just closes the popup. Otherwise exactly
                    // one of the three labels stays selected.
                    if (quality != VideoQuality.LOW) {
                        setErrorHandler(VideoQuality.LOW);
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
                        setErrorHandler(VideoQuality.MID);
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
                        setErrorHandler(VideoQuality.HIGH);
                        lowQualityText.setSelected(false);
                        midQualityText.setSelected(false);
                        highQualityText.setSelected(true);
                    }
                    presetPopup.dismiss();
                }
            });
            // The initial selection mirrors the current quality.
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
            final String[][] music;
            musicLayout = (LinearLayout) View.inflate(this, R.layout.popup_music, null);
            final TextView[] musicTexts = new TextView[]{(TextView) musicLayout.findViewById(R.id.firstMusicTextView), (TextView) musicLayout.findViewById(R.id.secondMusicTextView), (TextView) musicLayout.findViewById(R.id.thirdMusicTextView)};
            // Camera family A plays from LABELS with alarm captions; every other camera uses
            // musicNames. Listeners always read row 0 of music.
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
            // Captured once so every row listener checks against the same name count.
            final int length = music[0].length;
            musicPopup = new PopupWindow(musicLayout, -2, -2, true);
            musicPopup.setBackgroundDrawable(new BitmapDrawable());
            musicPopup.setOutsideTouchable(true);
            musicPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    refreshOptionMenu(true);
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
                // Rows are matched to names by child position. A row whose position is not covered
                // by both the three captions and the name list does nothing on click.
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
                    // Stopping sends OFF with an empty path.
                    playMusic(false, "");
                }
            });
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }


    /**
     * The progress dialog opened here is closed on every response. Permission denied asks to
     * reconnect; any other error shows "camera not connected".
     */
    private void playMusic(boolean isPlaying, String path) {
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
        if (this.flipButtonViews != null) {
            for (FlipMode flipMode : FlipMode.values()) {
                ImageView viewColor = this.flipButtonViews.get(flipMode);
                if (viewColor != null) {
                    viewColor.setSelected(false);
                }
            }
        }
    }

    /**
     * level here is a local starting at 1, so FLIP_WIDTH writes 1. It hides the field of the same
     * name.
     */
    private void applyFlip(FlipMode flipMode) {
        int level = 1;
        try {
            setControlsVisible(true, true);
            // Supported models express flip as two relay flags. Width turns on relay two, height
            // turns on relay one, both turns on both, normal turns on neither. This path returns
            // before the level path.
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
                this.settingsWriter.write(relayData, this.deviceId);
                return;
            }
            // Other models take a single level: normal 0, width 1, height 2, both 3.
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
            this.settingsWriter.write(valueSettings, this.deviceId);

        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * 32 is LISTEN_CALL_STATE, so only call-state changes reach CallStateListener.
     */
    private void startPhoneStateListener() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.phoneStateListener, 32);
    }

    /**
     * 0 is LISTEN_NONE, which stops all callbacks to this listener.
     */
    private void stopPhoneStateListener() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(this.phoneStateListener, 0);
    }

    /**
     * Unregistering first keeps repeated calls from registering the receiver twice. The failure
     * when nothing was registered is ignored.
     */
    private void registerScreenReceiver() {
        try {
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

    /**
     * Cancels only the notification with id 5222. A failure is logged, not thrown.
     */
    private void cancelNotification() {
        try {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5222);
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Layout is reapplied from the system configuration first. Then playback pauses at once if the
     * screen is off or the keyguard is up.
     */
    private void resumeMedia() {
        try {
            onConfigurationChanged(Resources.getSystem().getConfiguration());
            if (AppUtils.isScreenOff(this) || AppUtils.isKeyguardLocked(this)) {
                pauseMedia();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Unregistering has its own try so a receiver that was never registered does not skip stopping
     * the media.
     */
    private void releaseMedia() {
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
            if (this.surfaceView != null) {
                this.surfaceView.clearFocus();
                this.surfaceView.destroyDrawingCache();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Popups are set to null so they are rebuilt on next use; the two dialogs are only dismissed.
     * The first exception ends the pass silently.
     */
    private void dismissAllPopups() {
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
            if (this.listPopup != null) {
                this.listPopup.dismiss();
                this.listPopup = null;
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

    /**
     * While the record panel or list popup is showing, the device command goes out before playback
     * stops. Pending IPC requests are cancelled too.
     */
    private void pauseMedia() {
        try {
            boolean isRecordPanelShowing = isRecordPanelVisible();
            boolean isListPopupShowing = isListPopupShowing();
            if (isRecordPanelShowing || isListPopupShowing) {
                AppLog.info2(TAG, "Event Noti = ON");
                this.mediaController.sendDeviceCommand(null);
            }
            AppLog.debug2(TAG, "onPauseSub stopMedia");
            onPhoneRinging();
            stopPlayback();
            IpcManager.getInstance().cancelAll();
            if (this.mediaPresenter != null) {
                this.mediaPresenter.clearZone();
            }
        } catch (Exception ex) {
            AppLog.logException(TAG, ex);
        }
    }

    /**
     * Like pauseMedia, but also resets state and closes the progress dialog, and does not cancel
     * IPC requests. It has no try, so exceptions reach the caller.
     */
    private void stopMedia() {
        AppLog.debug2(TAG, "onStopSub stopMedia");
        clearState(false);
        boolean isRecordPanelShowing = isRecordPanelVisible();
        boolean isListPopupShowing = isListPopupShowing();
        if (isRecordPanelShowing || isListPopupShowing) {
            AppLog.info2(TAG, "Mic Event Noti = ON");
            this.mediaController.sendDeviceCommand(null);
        }
        onPhoneRinging();
        stopPlayback();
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

    /**
     * buttonViews must be non-null. Recording stops only while the phone-record button is
     * selected.
     */
    private void stopRecordingIfSelected() {
        ImageView view = this.buttonViews.get(ButtonId.PHONE_RECORD);

        if (view != null && view.isSelected() && this.mediaController != null) {
            this.mediaController.stopRecording();
        }
    }

    /**
     * The record directory is deleted only when motionZoneActive is false and a path exists. The
     * path is cleared either way.
     */
    private void clearPhoneRecording() {
        AppLog.debug2(TAG, "clearPhoneRecording  isPhoneRecordStopable = " + this.motionZoneActive);
        if (!(this.motionZoneActive || AppUtils.isEmpty2(this.phoneRecordPath))) {
            this.cameraRegistry.deletePhoneRecordFileDir(this.phoneRecordPath);
        }
        this.phoneRecordPath = null;
        View view = this.buttonViews.get(ButtonId.PHONE_RECORD);
        if (view != null) {
            final ImageView iv = (ImageView) view;
            // Deselection is posted to the UI thread so this can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv.setSelected(false);
                }
            });
        }
    }

    public enum PtAction {
        ACTION_PT_UP,
        ACTION_PT_LEFT,
        ACTION_PT_RIGHT,
        ACTION_PT_DOWN
    }

    private static final String[] LABELS;
    private static final String[] musicNames;
    static final String TAG;
}
