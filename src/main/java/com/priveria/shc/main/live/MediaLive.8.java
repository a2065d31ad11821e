package com.priveria.shc.main.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.CustomViewPager;
import com.priveria.shc.util.AppLog;
import java.util.HashMap;

public class MediaLive extends com.priveria.shc.common.BaseActivity
        implements View.OnClickListener,
        com.priveria.shc.main.live.refactoring.MotionZoneFragment.MotionZoneListener,
        com.priveria.shc.main.live.refactoring.LiveConnectionController.LiveViewListener {
    static final String TAG;

    private float touchDownX2;
    private int wizardType;

    private com.priveria.shc.main.live.refactoring.LiveConnectionController mediaController;

    private LinearLayout brightnessLayout = null;
    private LinearLayout controlBar = null;
    private ImageView micButton = null;

    private boolean micTouchFailed = false;

    private PopupWindow musicPopup = null;
    private PopupWindow presetPopup = null;
    private LinearLayout presetLayout = null;
    private PopupWindow presetLayoutPopup = null;
    private TextView textView = null;

    private int ptHomeId = 0;

    private int alertSeq = 0;
    private int connectionRetries = 0;
    private LinearLayout anchorLayout = null;
    private CustomViewPager viewPager = null;
    private ViewGroup bottomBar = null;

    com.priveria.shc.common.cache.DataHolder cameraSession = null;

    private com.priveria.shc.data.config.DeviceIdentityData cameraConfig = null;

    private IrLedTimer irLedTimer = null;
    private ManualRecordTimer irLedTimer2 = null;

    com.priveria.shc.data.config.CameraOffScheduleData.CameraOffStatus cameraInfo = null;
    String cameraId = null;
    private String privateKey = null;
    String deviceId = null;
    private String cameraName = null;


    private com.priveria.shc.main.live.refactoring.AudioRouter micController;
    private com.priveria.shc.xmpp.XmppManager xmppController = null;

    private int currentStatus = -1;
    private boolean isPlaying = false;
    private boolean fromPopup = false;
    private boolean backPressed = false;
    private boolean dataReady = false;
    private boolean featureFlag2 = false;

    private HashMap<ButtonId, ImageView> buttonViews = null;
    private com.priveria.shc.main.live.ProfileInfo.VideoQuality quality = com.priveria.shc.main.live.ProfileInfo.VideoQuality.LOW;

    private com.priveria.shc.xmpp.XmppResponse.XmppControlError lastXmppError = com.priveria.shc.xmpp.XmppResponse.XmppControlError.XmppControlErrorNone;

    private AlertDialog dialog = null;

    public enum PtAction {
        ACTION_PT_UP, ACTION_PT_LEFT, ACTION_PT_RIGHT, ACTION_PT_DOWN
    }

    /**
     * Stops two-way audio on mic release. The relay command goes out only while dataReady is
     * false, and the flag is set first so repeated releases do not send it again. Unmuting and the
     * button image always run, even when no command is sent.
     */
    private void handleMicTouchUp() {
        AppLog.debug2(TAG, "handleMicTouchUp ");
        if (!dataReady) {
            dataReady = true;

            // 두번쨰 부터는 Failed 가 아닌 경우에만 BG 작업 수행
            if (!micTouchFailed) {
                // With TURN support the button stays disabled until either callback re-enables it,
                // so a second stop cannot overlap a pending one.
                if (mediaController.isSupportTurn()) {
                    micButton.setEnabled(false);
                    if (mediaController
                            .sendRelayCommand(new com.priveria.shc.main.live.refactoring.TransmissionCallback() {
                                @Override
                                public void onError(
                                        com.priveria.shc.main.live.refactoring.TransmissionCallback.TransmissionError error) {
                                    AppLog.info2(TAG, "handleMicTouchUp stopTwoway onError " + error);
                                    // Callbacks post their UI work with runOnUiThread, so they are
                                    // not assumed to run on the main thread.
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
                                                // Busy ends two-way mode locally: the record panel
                                                // is hidden, two-way is deselected and the menu is
                                                // enabled again.
                                                case RESOURCE_BUSY:
                                                    setRecordPanelVisible(false);
                                                    setTwoWaySelected(false);
                                                    refreshOptionMenu(true);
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
        micController.unmute();
        micButton.setImageResource(R.drawable.live_mic_dummy);
    }

    private boolean isRecordPanelVisible() {
        return controlBar != null && controlBar.getVisibility() == View.VISIBLE;
    }

    /**
     * The record panel and the PT panel are exclusive; the privacy button shows only while the
     * record panel is hidden.
     */
    private void setRecordPanelVisible(boolean visible) {
        setPtPanelVisible(!visible);
        if (null != controlBar)
            controlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        updatePrivacyButton(!visible);
    }

    /**
     * Decides whether manual recording may start from the storage values in the session. The
     * finally block enables the option menu on every path, including the early returns and
     * exceptions such as missing session data.
     */
    private void checkSdCardStatus() {
        try {
            com.priveria.shc.data.config.DualFlagData dualData = cameraSession
                    .getDualFlagInfo();
            com.priveria.shc.data.config.VideoFormatData videoFormatData = cameraSession
                    .getPlaybackInfo();
            boolean isSecondFlag = dualData.isSecondFlag();
            int totalMemory = videoFormatData.getWidth();
            int freeMemory = videoFormatData.getHeight();
            AppLog.debug2(TAG, "sd card totalMemory ==> " + totalMemory);
            AppLog.debug2(TAG, "sd card freeMemory ==> " + freeMemory);
            AppLog.debug2(TAG, "sd card canOverwrite ==> " + isSecondFlag);
            AppLog.debug2(TAG, "sd card status ==> " + videoFormatData.getFormat());
            // Low means free is at most a tenth of total, with integer division: total 2000 and
            // free 200 gives 200 >= 200, so low; total 15 and free 1 gives 1 >= 1, also low.
            boolean installedLowMemory = totalMemory / 10 >= freeMemory;
            final String modelName = rosterManager.getModelName(deviceId);
            final com.priveria.shc.config.AppConfig.CameraModel cameraModel = com.priveria.shc.util.AppUtils
                    .getModelType(modelName);
            AppLog.debug2(TAG, "onReceivedRECInfomation() rosterInfo.getModelName() = "
                    + modelName + ", mJid = " + deviceId);

            // Only the listed models check the format status. Status 1 with no memory asks for a
            // card; any status other than 11 or 13 is refused with a toast.
            switch (cameraModel) {
                case MODEL_SNH_V6410PN:
                case MODEL_SNH_E6411BN:
                case MODEL_SNH_V6414BN:
                case MODEL_SNH_V6430BN:
                case MODEL_SNH_C6417BN:
                case MODEL_SNH_E6440BN:
                    int sdStatus = videoFormatData.getFormat();
                    if (sdStatus == 1 && totalMemory <= 0) {
                        stopLoading();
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
                        stopLoading();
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
            if (totalMemory <= 0) {
                stopLoading();
                showMessageDialog(getString(R.string.Record_insert_sdcard),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

            } else {

                // On low memory, recording still starts with a toast when the second dual flag is
                // set; otherwise it is refused.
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
                        stopLoading();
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
            refreshOptionMenu(true);
        }

    }

    /**
     * true starts a manual recording, showing the progress dialog when manual is set; false stops
     * the one whose number is held in the timer state.
     */
    private void requestRecordOnOff2(boolean start, boolean manual) {
        AppLog.debug2(TAG, "requestRecordOnOff() onOff = " + start);

        if (start) {
            sendRecordStart(manual);
        } else {
            startRecordByNumber();
        }
    }

    private void sendRecordStart(final boolean showDlg) {
        if (showDlg)
            showProgressDialog();
        xmppController.requestManualRecording(deviceId, privateKey,
                new com.priveria.shc.xmpp.XmppResponseListener() {

                    @Override
                    public void onResponse(
                            final com.priveria.shc.xmpp.XmppResponse response) {

                        final com.priveria.shc.xmpp.XmppResponse.XmppControlError result = response
                                .getError();

                        // While the manual record timer is alive, the response is treated as a
                        // check on a running recording and dispatched on the error's ordinal
                        // instead of its name.
                        if (irLedTimer2 != null && irLedTimer2.isAlive()) {
                            // dispatched on the error's ordinal
                            switch (result.ordinal()) {
                                case 3:
                                    stopIrLedTimer2();
                                    showReconnectDialog();
                                    break;
                                // This outcome ends the recording only when the previous response
                                // was ResourceBusy; otherwise the timer keeps running.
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

                                    // On success the IR LED timer starts and the returned record
                                    // number is kept as the timer identifier; that number is what
                                    // a later stop sends.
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
                                    com.priveria.shc.util.ToastHelper.makeText(
                                            getApplicationContext(),
                                            R.string.Camera_Not_Connected,
                                            Toast.LENGTH_SHORT).show();

                                    break;

                            }
                        }
                        // Any non-success closes the dialog at once, because only the success path
                        // closes it later.
                        if (result != com.priveria.shc.xmpp.XmppResponse.XmppControlError.XmppControlErrorNone)
                            closeProgressDialog();

                        // Stored after every response so the next one can compare against it.
                        lastXmppError = result;
                    }
                });
    }

    /**
     * Stops the manual recording whose number is stored in the timer state. Integer.valueOf throws
     * NumberFormatException if that string is not a decimal integer.
     */
    private void startRecordByNumber() {
        String recordNumber = getTimerState();
        if (com.priveria.shc.util.AppUtils.isEmpty2(recordNumber)) {
            AppLog.error2(TAG, "recordNumber null");
            return;
        }

        int number = Integer.valueOf(recordNumber);

        // The record timer is stopped before the request, so it is already stopped whatever the
        // response.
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
                            // Every result except permission denied is treated as a completed
                            // stop.
                            default:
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

    /**
     * Each flip mode is tied to the view id of its selector image.
     */
    private static enum FlipMode {
        FLIP_NORMAL(R.id.iv_flip1),
        FLIP_WIDTH(R.id.iv_flip2),
        FLIP_HEIGHT(R.id.iv_flip3),
        FLIP_WIDTH_HEIGHT(R.id.iv_flip4);

        private int resId;

        FlipMode(int resId) {
            this.resId = resId;
        }

    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    AppLog.info2(TAG,
                            "PhoneState STATE_IDLE : Incoming number "
                                    + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:

                    // 전화 왔을때

                    AppLog.info2(TAG,
                            "PhoneState STATE_RINGING : Incoming number "
                                    + incomingNumber);
                    // Ringing shows the disconnect dialog and stops playback. Exceptions are
                    // logged so the listener keeps receiving state changes.
                    try {
                        onPhoneRinging();
                        if (mediaView != null)
                            mediaView.stop();
                        stopPlayback();
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    AppLog.info2(TAG,
                            "PhoneState STATE_OFFHOOK : Incoming number "
                                    + incomingNumber);
                    break;
            }
        }
    }

    private class SingleTapListener extends
            android.view.GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            AppLog.debug2(TAG, "[onSingleTapUp]");

            // One tap toggles the control bar, the PT panel and the controls layout together, so
            // they always share one visibility.
            boolean isVisible = isControlBarVisible();

            setControlBarVisible(!isVisible);
            setPtPanelVisible(!isVisible);
            controlsLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);


            // The orientation comes from the system configuration, not the activity's. In
            // landscape the player offset is 60 while controls show and 10 while hidden; portrait
            // always uses 10.
            if(Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (isVisible)
                    playerLayout.setOffset(0, 10);
                else
                    playerLayout.setOffset(0, 60);
            }else if(Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                playerLayout.setOffset(0, 10);
            }

            // Returning false leaves the tap unconsumed.
            return false;
        }
    }

    private void showMusicPopup() {
        try {
            // The PT panel is hidden before the popup opens, 55 dp above the bottom of the anchor.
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

    /**
     * The new quality is stored first so later button updates reflect it. Recording, the stream
     * timer and the buttons are cleared and the menu disabled before the profile changes, then
     * playback restarts.
     */
    private void setVideoQuality(com.priveria.shc.main.live.ProfileInfo.VideoQuality quality) {
        this.quality = quality;

        stopLoading();
        stopRecordingIfSelected();
        stopStreamTimer(false);
        resetAllButtons();
        refreshOptionMenu(false);
        this.mediaController.changeProfile(quality);
        resetPlayback();
    }

    /**
     * buttonViews must be non-null here. The three quality labels are assumed to exist in
     * presetLayout, and exactly one of them is selected.
     */
    private void updateQualityButtons() {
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

    /**
     * While the pager is showing, dialogs are always queued with keepState forced to true.
     * Otherwise a dialog is dropped while featureFlag2 marks a blocking popup as shown.
     */
    @Override
    protected void showDialogOrQueue(Dialog dialog, boolean keepState) {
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
        // Cleared first so the disconnect dialog is not blocked by the privacy or disconnect
        // dialog's flag.
        featureFlag2 = false; // 전화를 수신 받았으니 다시 플래그 값을 False 으로 설정
        showDisconnectDialog(R.string.Disconnected);
    }

    public void showDisconnectDialog(final int messageResId) {
        AppLog.debug2(TAG, "showDisconnectDialog   isAlreadyShowPopup = " + featureFlag2
                + "  ,isBackPressed = " + backPressed);
        // The session is cleared before the guard, so it is cleared even when a dialog is already
        // up and nothing new is shown.
        com.priveria.shc.xmpp.session.SessionManager.getInstance().clear();
        if (featureFlag2) {
            return;
        }
        // Any monitoring dialog kept in the field is closed before the disconnect alert replaces
        // it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        try {
            dismissAllPopups();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog(getString(messageResId), new com.priveria.shc.common.DialogEventListener() {
                        @Override
                        public void onClick() {
                            // OK closes the activity. The flag is set only once the dialog is
                            // shown and cleared on OK or cancel.
                            finish();
                            featureFlag2 = false;
                        }

                        @Override
                        public void onCancel() {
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
                        public void onNegativeClick() {
                        }
                    });
                }
            });
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private class IrLedTimer extends com.priveria.shc.common.TimeoutWorker {

        public IrLedTimer(com.priveria.shc.common.ResultCallback<String> callback) {
            super(callback);
        }

        @Override
        protected void onPrepare() {
        }

        /**
         * The loop checks every 15 seconds, so a timeout is seen up to 15 seconds late. Finishing
         * is checked before timeout, so it wins when both hold at one check.
         */
        @Override
        protected int computeResultCode() {
            // 203 once timed out, 202 when finished, interrupted or failed
            try {

                while (true) {

                    AppLog.debug2(TAG, "IrLedTimer run ");

                    sleep(15000);

                    if (isFinished()) {
                        break;
                    }

                    if (isTimedOut()) {
                        return 203;
                    }

                }

            } catch (InterruptedException e) {
                // interruption ends the timer quietly
            } catch (Exception ex) {
                AppLog.logException(TAG, ex);
            }

            return 202;
        }

        @Override
        protected void onTimeout() {
        }

        @Override
        protected void onCancel() {
        }

        @Override
        protected String deliverResult(int resultCode) {
            return null;
        }

    }

    public void onLoaded() {

        clearState(false);

    }

    /**
     * Stops the stream timer and the IR LED timer, resets the buttons and cancels pending XMPP
     * requests. Any response still in flight is dropped.
     */
    private void clearState(boolean isHwDialogShown) {
        AppLog.debug2(TAG, "clear");

        stopStreamTimer(isHwDialogShown);
        resetAllButtons();
        stopIrLedTimer();
        xmppController.cancelAllRequests();

    }

    private void showPrivacyModeDialog() {
        // The flag is set synchronously before the post, so a second call made before the UI
        // thread runs is already blocked. Nothing here clears it; the only way out is OK, which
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
                // Neither back nor an outside touch dismisses it, so OK is the only exit.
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


        if (featureFlag2){
            return;
        }
        // Kept in the dialog field so showDisconnectDialog can dismiss it. The negative button,
        // labelled OK, extends the stream; the positive one, labelled Cancel, does nothing.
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
                                    mediaController.extendStream();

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

        // The message view is looked up after show(), because the dialog builds its content only
        // when shown.
        TextView textview = (TextView) dialog.findViewById(android.R.id.message);
        textview.setGravity(Gravity.CENTER);
    }

}
