package com.priveria.shc.main.live;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.CounterControlData;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.PresetFlagsData;
import com.priveria.shc.data.config.PtzPreset;
import com.priveria.shc.data.config.PtzPresetTable;
import com.priveria.shc.main.live.refactoring.LiveConnectionController;
import com.priveria.shc.main.live.refactoring.MotionZoneFragment;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 라이브 화면
 */
public class MediaLive extends BaseActivity implements 
	View.OnClickListener, MotionZoneFragment.MotionZoneListener, LiveConnectionController.LiveViewListener {
    
    
    static final String TAG;
    
    private static final String[] musicNames;
    
    private AlertDialog confirmDialog;
    private AlertDialog cameraOffDialog;
    private PopupWindow brightnessPopup = null;
    private LinearLayout flipLayout = null;
    private PopupWindow presetPopup = null;
    private PopupWindow anchorPopup = null;
    private ViewGroup controlGroup = null;
    private ImageView flipIcon = null;
    private ImageView presetIcon2 = null;
    private ImageView trackingButton = null;
    private ViewGroup bottomContainer = null;
    private ViewGroup presetGroup2 = null;
    private ViewGroup overlayContainer = null;
    private TextView firstPresetText = null;
    private TextView modeText = null;
    private TextView statusText = null;
    private Button firstPresetDelete = null;
    private Button presetButton2 = null;
    private Button presetButton3 = null;
    private Dialog addPresetDialog = null;
    private int btnPTSaveId = 0;
    private boolean isSnapshotting = false;
    
    private LinearLayout anchorLayout = null;
    
    DataHolder cameraSession = null;
    String cameraId = null;
    String deviceId = null;
    
    private boolean dataReady = false;
    private boolean featureFlag2 = false;
    private boolean featureFlag3 = false;
    private boolean featureFlag4 = false;
    private boolean captureInProgress = false;
    
    /**
     * Per-button feature state. Whether a ButtonId key is present at all is checked by the preset
     * callbacks.
     */
    private HashMap<ButtonId, Boolean> featureStates = null;
    private Button privacyButton = null;
    
    public enum PtAction {
      ACTION_PT_UP, ACTION_PT_LEFT, ACTION_PT_RIGHT, ACTION_PT_DOWN
    }

    
    /**
     * Each flip mode is tied to the view id of its icon.
     */
    private enum FlipMode {
        
        FLIP_NORMAL(R.id.iv_flip1),
        FLIP_WIDTH(R.id.iv_flip2),
        FLIP_HEIGHT(R.id.iv_flip3),
        FLIP_WIDTH_HEIGHT(R.id.iv_flip4);
        
        private int resId;
        
        
        private FlipMode(int resId) {
            this.resId = resId;
        }
    }
    
    
    private class IrLedTimer extends TimeoutWorker {
        
        public IrLedTimer(ResultCallback<String> callback) {
            super(callback);
        }
        
        @Override
        protected void onPrepare() {}
        
        @Override
        protected int computeResultCode() {


            try {
                
                // Loops until the worker is finished or timed out, checking only after each
                // 15-second sleep, so either state is noticed up to 15 s late. It returns 202 when
                // finished and 203 when timed out.
                for ( ; ; ) {
                    
                    AppLog.debug2(TAG, "IrLedTimer run ");
                    
                    int timeout = 15 * 1000;
                    Thread.sleep(timeout);
                    
                    if ( isFinished() ) {
                        return 202;
                    }
                    else if ( isTimedOut() ) {
                        return 203;
                    }
                }
            }
            catch (InterruptedException e) {
                // An interrupt reports the same code as normal completion, so a cancelled wait is
                // not reported as a timeout.
                return 202;
            }
            catch (Exception e) {
                AppLog.logException(TAG, e);
                // Any other failure is logged and also reported as 202, never as 203.
                return 202;
            }
        };
        
        @Override
        protected Object computeResult(int resultCode) {
            return deliverResult(resultCode);
        }
        
        protected String deliverResult(int resultCode) {
            return null;
        }
        
        @Override
        protected void onCancel2() {}
        
        @Override
        protected void onTimeout() {}
    }
    
    
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            AppLog.debug2(TAG, "[onSingleTapUp]");


            // 터치시 컨트롤바 토글
            boolean show = !isControlBarVisible();

            setControlBarVisible(show);
            setPtPanelVisible(show);
            // One tap toggles the control bar, the PT panel and controlsLayout together, all to
            // the same state.
            controlsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            
            int orientation = Resources.getSystem().getConfiguration().orientation;
            if ( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            	// In landscape the vertical offset is 60 while controls show and 10 while hidden.
            	// In portrait it is always 10.
            	surfaceView.setOffset(0, show ? 60 : 10);
			} else if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
				surfaceView.setOffset(0, 10);
			}

            // Returning false leaves the tap unconsumed.
            return false;
        }
    }
    
    
    private void actionPanTilt(PtAction enumPanTilt) {
        
        AppLog.debug2(TAG, "[actionPT] enumPanTilt = " + enumPanTilt.toString());
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        configList.add(new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_PTZ_CONTMOVE));
            
        CounterControlData counterData = new CounterControlData();
        // UP and DOWN change the secondary counter, while LEFT and RIGHT change the primary one.
        // Each call moves one step from a fresh CounterControlData.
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
        
        // The step is put on the session before send, which is given that session.
        cameraSession.setControlData(counterData);
        
        IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new AcceptAllListener() {
            @Override
            public void onError(int arg0) {
                AppLog.error2(TAG, "IPC CMD_PTZ_CONTMOVE error");
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                AppLog.debug2(TAG, "IPC CMD_PTZ_CONTMOVE success");
                

                // A successful move clears the selected state of all three preset rows.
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
            public boolean onReceiveStartPTZContmove() {
                AppLog.debug2(TAG, "IPC CMD_PTZ_CONTMOVE onReceiveStartPTZContmove");
                return super.onReceiveStartPTZContmove();
            }
        });
    }
    
    
    private void stopPanTilt() {
        AppLog.debug2(TAG, "[stopPT]");
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        ConnectionConfig config1 = new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_PTZ_STOP);
        // The same CMD_PTZ_STOP config is queued twice in one request.
        ConnectionConfig config2 = new ConnectionConfig(Packet.Action.ACTION_START, Packet.Command.CMD_PTZ_STOP);
        
        configList.add(config1);
        configList.add(config2);
        
        PresetFlagsData presetData = cameraSession.getFirmwareInfo();
        
        // Missing firmware info is replaced by an empty PresetFlagsData, so setPresetFlags is
        // never given null.
        if ( presetData == null) {
            presetData = new PresetFlagsData();
        }
        
        cameraSession.setPresetFlags(presetData);
        
        // This is sent without a listener, so the result of the stop is not observed here.
        IpcManager.getInstance().sendCommands(deviceId, cameraId, configList, cameraSession);
    }

    
    private void requestPrivacyAndDateTime() {
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        
        ConnectionConfig privacyConfig = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
        ConnectionConfig datetimeConfig = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_DATETIME);
        
        configList.add(privacyConfig);
        configList.add(datetimeConfig);
        
        // Privacy mode and date/time are requested together in one send. PrivacyModeCallback
        // handles both replies.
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
                // Only success is passed on to the caller's callback.
                callback.onSuccess();
            }
            
            @Override
            public boolean onReceiveGetSchedule(CameraOffScheduleData data) {
                AppLog.debug2(TAG, "[getManualPrivacyMode] onReceiveGetSchedule");
                // The fetched schedule is cached on the session, so a later setPrivacyMode can
                // skip its own GET.
                cameraSession.setPrivacySchedule(data);
                return true;
            }
            
            @Override
            public void onTimeout() {
                AppLog.debug2(TAG, "[getManualPrivacyMode] onTimeout");
                closeProgressDialog();
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
                // On failure the privacy button's selected state is inverted. On success only the
                // caller's onSuccess is called, and its onError and onTimeout are never called
                // from here.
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
        
        // The outcome of this request is only logged. The UI is not updated from it.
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
        CameraOffScheduleData privacyData = cameraSession.getPrivacySchedule();
        
        // With no cached schedule, the schedule is fetched first so the SET is not built from
        // nothing.
        if ( privacyData == null ) {
            
            ConnectionConfig privacyConfig = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
            configList.add(privacyConfig);
            
            IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new AcceptAllListener() {

                @Override
                public void onSuccess() {
                    
                    // This runs only after the GET succeeds. It reads the schedule that
                    // onReceiveGetSchedule stored on the session, sets the override on it, and
                    // only then sends the SET, so the SET carries the camera's current schedule.
                    ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();

                    ConnectionConfig setPrivacyConfig = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_PRIVACY_MODE_SETTING);
                    configList.add(setPrivacyConfig);

                    CameraOffScheduleData privacyData = cameraSession.getPrivacySchedule();
                    privacyData.setOverrideOn(isEnable);
                    
                    IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, callback);
                }
                
                // The caller's callback only ever sees the outcome of the SET. A failed or
                // timed-out GET is forwarded to it through onTimeout and onError.
                @Override
                public void onTimeout() {
                    callback.onTimeout();
                }
                
                @Override
                public void onError(int arg0) {
                    callback.onError(arg0);
                }
                
                @Override
                public boolean onReceiveGetSchedule(CameraOffScheduleData data) {
                    cameraSession.setPrivacySchedule(data);
                    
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
            
            // With a cached schedule the GET is skipped. The override flag is changed on the
            // cached object before the SET is sent with the same session.
            privacyData.setOverrideOn(isEnable);
            IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, callback);
        }
    }
    
    
    private void requestResumePrivacyMode() {
        
        AppLog.debug2(TAG, "[requestResumePrivacyMode]");
        
        ArrayList<ConnectionConfig> configList = new ArrayList<ConnectionConfig>();
        // ACTION_RESUME carries no schedule data. Its outcome is only logged.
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
        AppLog.debug2(TAG, "[showManualPrivacyModeDialog]");
        
        // While confirmDialog is non-null this returns at once, so only one confirmation is built.
        if ( confirmDialog != null ) {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.alert_privacy_mode_check_camera_off);
        builder.setCancelable(false);
        
        // OK sits on the negative button and Cancel on the positive. The labels decide what each
        // button does, not the button slot.
        builder.setNegativeButton(R.string.OK,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { 
                showProgressDialog();
                // Passing false turns the manual override off, and afterCheckSchedule runs without
                // waiting for that request's result.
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
                
                if ( isEnable ) {
                    updatePrivacyMode(true);
                } else {
                    afterCheckSchedule();
                }

                // Resume and preset 1 are sent on OK whatever isEnable is. Only the step before
                // them depends on it.
                requestResumePrivacyMode();
                sendPresetCommand(1, new AcceptAllListener(), false);
            }
      });
        builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                if ( isEnable ) {
                    // Only in the enable case is the privacy button's selected state inverted
                    // before leaving the screen.
                    privacyButton.setSelected(!privacyButton.isSelected());
                }
                navigateTo(MainTab.class, null);
            }
        });

        cameraOffDialog = builder.create();
        // Clearing the field on dismiss lets the guard above allow this dialog to be shown again.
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
        cameraSession.setPresetTable((PtzPresetTable)null);
        
        IpcManager.getInstance().send(deviceId, cameraId, configList, cameraSession, new AcceptAllListener() {
            @Override
            public void onError(int arg0) {
                AppLog.error2(TAG, "requestGetAllPreset ACTION_GET_ALL error");
                
                // ROI is turned back on after a failure only when featureStates has no ROI entry.
                if ( !featureStates.containsKey(ButtonId.ROI) ) {
                    updateRoi(true);
                }
                
                ToastHelper.makeTextFromResource(getApplicationContext(), R.string.fail_get_all_preset, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                AppLog.debug2(TAG, "requestGetAllPreset ACTION_GET_ALL success");
                
                // Set only after the preset list has been fetched successfully.
                isSnapshotting = true;
                
                PtzPresetTable savedInfo = cameraSession.getPtzInfo();
                
                firstPresetText.setText( savedInfo.getThirdName() );
                modeText.setText( savedInfo.getFourthName() );
                statusText.setText( savedInfo.getFifthName() );
                
                // Flip, preset and tracking controls come back only on success. After an error or
                // timeout they stay disabled.
                flipIcon.setEnabled(true);
                presetIcon2.setEnabled(true);
                trackingButton.setEnabled(true);
                
                FlagBlockData flagData = cameraSession.getAccessInfo();
                
                // A set access flag marks tracking as selected and turns ROI off.
                if ( flagData != null && flagData.isFlagSet() ) {
                    trackingButton.setSelected(true);
                    updateRoi(false);
                }
                
                String thirdValue = savedInfo.getThirdName();
                String fourthValue = savedInfo.getFourthName();
                String fifthValue = savedInfo.getFifthName();
                
                // A slot is enabled only when its name is non-null and non-empty. An empty name
                // means the slot holds no preset.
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
            public boolean onReceiveGetAllPTZPreset(PtzPresetTable data) {
                AppLog.debug2(TAG, "requestGetAllPreset ACTION_GET_ALL onReceiveGetAllPTZPreset");

                // The received table is stored on the session here, before onSuccess reads preset
                // names from the session.
                cameraSession.setPresetTable(data);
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
        // label is stored as the preset's name and presetNickname as its label.
        presetData.setName(label);
        presetData.setLabel(presetNickname);
        presetData.setEnabled(isEnable);
        
        // The preset is placed on the session before send, which receives the same session object.
        cameraSession.setPtzPreset(presetData);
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
                
                // Only preset numbers 3, 4 and 5 have a row. Number 3 maps to firstPresetText and
                // the third name, 4 to modeText and the fourth name, and 5 to statusText and the
                // fifth name. Any other number updates no view, but the table is still saved and
                // the dialog still dismissed.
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

                cameraSession.setPresetTable(savedValues);
                closeProgressDialog();
                // The add dialog closes only on success. On error or timeout it stays open with
                // its input, and only the progress dialog is closed.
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
            public boolean onReceiveAddPTZPreset() {
                AppLog.debug2(TAG, "requestAddPreset ACTION_ADD onReceiveAddPTZPreset");
                return true;
            }
        });

    }
}
