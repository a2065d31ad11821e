/*
 * Drives a camera's SD-card recording settings screen. It reads the camera's storage, record,
 * continuous-recording, audio and VA settings, plus the quality profile on models that support it,
 * shows them, and writes back only what the user changed. Every request goes through the one
 * IpcRequestManager built in onSetup. Its answers arrive in the typed listeners at the end of the
 * class, which store each object in the shared DataHolder; ipcRequestCallback then decides whether
 * to refresh the screen, send a follow-up request or start format polling. Flags such as
 * isOffToOn, isRunFormat and isOther6410 carry a multi-step flow across these asynchronous
 * callbacks, so each must be set before the request whose answer reads it.
 */
package com.priveria.shc.main.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.common.cache.IpcRequestManager;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.BoolSetting;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.CameraOffScheduleData.CameraOffStatus;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.DualFlagData;
import com.priveria.shc.data.config.Packet.Action;
import com.priveria.shc.data.config.Packet.Command;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.ProfileConfigManager;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.data.config.VideoFormatData;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;
import com.priveria.shc.xmpp.callback.XmppListenerHub.DataListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.FileListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ListListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.PlayListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ResetListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.SyncListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.TrackListener;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

public class SdCardSetup extends BaseActivity {
    private static final String TAG = "SdCardSetup";

    /**
     * Read from the launching intent in onDismissed and handed back to CameraSetup by
     * onBackPressed; nothing else on this screen reads it.
     */
    private String privateKey;
    /**
     * Identifies the camera. When it is empty, onSetup creates neither dataHolder nor
     * commandManager, so every request path depends on the intent supplying it.
     */
    private String jid;

    /**
     * Created once in onSetup together with the listener hub; completion codes for each batch it
     * runs arrive in ipcRequestCallback.
     */
    private IpcRequestManager commandManager = null;
    /**
     * Cache of the last values received from the camera. The listeners overwrite it and the UI
     * code reads it; onZoneLoaded writes the user's choices into it before a SET batch, and the
     * same holder is passed along with the command list.
     */
    private DataHolder dataHolder = null;
    /**
     * SET commands for the current Apply. hasPendingChanges only appends to it and onZoneLoaded
     * may replace it, so Apply clears it before building a new batch.
     */
    private ArrayList<ConnectionConfig> updateCommandList = new ArrayList<ConnectionConfig>();

    /**
     * Overlay that updateDimViewLayout places below the use-SD-card row and setupLiveCertificate
     * shows while no card is usable. It has a click listener that matches no case, which makes it
     * take taps meant for the controls underneath.
     */
    private View dimView;
    private ScrollView scrollView = null;
    private RelativeLayout useRelativeLayout = null;

    private RelativeLayout recordingQualityLayout;
    private RadioGroup recordingQualityRadioGroup;
    private TextView continuousDurationText = null;
    private RelativeLayout eventRecordLayout = null;
    private TextView eventRecordOnOffText = null;
    private TextView eventRecordDurationText = null;
    private LinearLayout removeSdCardLayout = null;
    private Button formatButton;
    private ProgressBar progressBar;
    private TextView freeMemoryText;
    private TextView totalMemoryText;
    private Button cancelButton;
    private Button applyButton;
    private CheckBox useSdCardCheckBox;
    private CheckBox continuousRecordingCheckBox;
    private CheckBox overWriteCheckBox;

    /**
     * Polls storage information while a format runs. It is null when no poll is active;
     * stopFormatCheck cancels it and clears the field.
     */
    private StorageFormatCheckThread formatCheckThread = null;
    /**
     * Latest storage status code. It starts at 4, one of the codes isSdCardUsable accepts, so the
     * screen begins in the state refreshUi2 treats as no card. The listeners and the SET
     * completion can also overwrite it with the item's type field or with 4 or 1.
     */
    private int sdCardStatus = 4;
    /**
     * Card presence as seen by the previous refreshUi2. The missing-card dialog needs this and the
     * current check both to be false, so the first refresh never shows it, and neither does a
     * refresh that follows one where a card was seen.
     */
    private boolean sdCardOn = true;
    
    /**
     * Set only by systemListener on filter 0. While it is set, SET completions start format
     * polling instead of finishing an Apply, and refreshUi2 shows the format result.
     */
    private boolean isRunFormat = false;
    /**
     * True while Apply is turning recording on from a no-card status. afterPrivacyMode(true) sets
     * it, the storage GET completion then sends the record SET, and the completion of that SET
     * clears it.
     */
    private boolean isOffToOn = false;
    /**
     * Set after the off-to-on record SET on models that are not P6410. The next storage answer of
     * 1 or 4 then schedules one more delayed GET batch instead of refreshing.
     */
    private boolean isOther6410 = false;

    private String  deviceModel;
    private boolean isSimpleProfileSupported = false;
    /**
     * Set when settings have been copied into the cache for sending. The next refreshUi2 shows the
     * Change_saved toast once and clears it.
     */
    private boolean isChangeSaved = false;

    /**
     * Non-null while its dialog is on screen. The show methods return early when it is set, so the
     * dialog is never stacked, and the dismiss listener resets it to null.
     */
    private AlertDialog cameraOffDialog;
    private AlertDialog manualCameraOffDialog;

    // =================================================================================================================
    // LISTENER DEFINITIONS
    // =================================================================================================================
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // Apply clears the pending list and then takes one of two flows. If the box is checked and
        // the status is 1, 2 or 4, storage is read first through afterPrivacyMode(true). Otherwise
        // only the changes hasPendingChanges finds are sent, or a toast says that nothing changed.
        // V6410Pn models pass through the privacy-mode check before either flow.
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
            
            case R.id.cancelButton:
                onBackPressed();
                break;
                
            case R.id.applyButton:
                updateCommandList.clear();
                if (useSdCardCheckBox.isChecked() && isSdCardUsable(sdCardStatus)) {
                    if(AppUtils.isV6410PnModel(deviceModel)) {
                        checkPrivacyMode(true);
                    } else {
                        afterPrivacyMode(true);
                    }
                } else {
                    // hasPendingChanges fills updateCommandList as a side effect, and the
                    // onZoneLoaded call that follows sends it.
                    if (hasPendingChanges()) {
                        if(AppUtils.isV6410PnModel(deviceModel)) {
                            checkPrivacyMode(false);
                        } else {
                            afterPrivacyMode(false);
                        }
                    } else {
                        ToastHelper.makeText(SdCardSetup.this, getString(R.string.Not_changed_item), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.sdcardFormatButton:
                // Event popups stay off while the confirmation is open, and each of its two
                // buttons turns them back on.
                EventPopupManager.getInstance().setUserPopupEnabled(false);
                showConfirm(getString(R.string.formatting_sd_card), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        EventPopupManager.getInstance().setUserPopupEnabled(true);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        EventPopupManager.getInstance().setUserPopupEnabled(true);
                        // The label changes only here; refreshUi2 restores the normal label when
                        // storage is next reported.
                        formatButton.setText(getString(R.string.formatting));
                        startFormat();
                    }
                });
                break;
            }
        }
    };

    /**
     * Order matters. onDismissed reads the JID and model, onSkipped binds the views and needs
     * isSimpleProfileSupported, and onSetup builds the command manager from the JID. The initial
     * GET batch goes only to a roster camera with a known model; otherwise only the not-connected
     * callback is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sdcard_setup);

        onDismissed();
        onSkipped();
        onSetup();

        if (deviceManager.isRosterEntry(jid) && !AppUtils.isUnknownModel(deviceModel)) {
            onSetFailed();
        } else {
            setDialogListener(cameraNotConnectedCallback);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving cancels any running format poll first, so that it stops sending storage
        // requests, then opens CameraSetup with the same JID and key.
        Bundle bundle = new Bundle();
        bundle.putString("JID", jid);
        bundle.putString("privateKey", privateKey);
        stopFormatCheck();
        navigateTo(CameraSetup.class, bundle);
    }

    /**
     * Reads the intent extras and, for a non-empty JID, looks up the model name.
     * isSimpleProfileSupported is computed even if the model is still null. An exception is
     * logged, and the fields keep whatever was set before it.
     */
    private void onDismissed() {
        try {
            if (getIntent() != null) {
                jid = getIntent().getStringExtra("JID");
                privateKey = getIntent().getStringExtra("privateKey");
            }
            if (!AppUtils.isEmpty2(jid)) {
                deviceModel = deviceManager.getModelName2(jid);
            }
            isSimpleProfileSupported = AppUtils.isModelGroupB(deviceModel);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Binds the views and fixes their visibility. The quality radio group is hidden unless the
     * model supports simple profiles.
     */
    private void onSkipped() {
        dimView = findViewById(R.id.dimView);
        scrollView = (ScrollView) findViewById(R.id.sdCardScrollView);

        useSdCardCheckBox = (CheckBox) findViewById(R.id.sdcardUseCheckBox);
        continuousRecordingCheckBox = (CheckBox) findViewById(R.id.continuousRecordingCheckBox);
        overWriteCheckBox = (CheckBox) findViewById(R.id.overWriteCheckBox);

        freeMemoryText = (TextView) findViewById(R.id.freeMemoryTextView);
        totalMemoryText = (TextView) findViewById(R.id.totalMemoryTextView);
        formatButton = (Button) findViewById(R.id.sdcardFormatButton);

        cancelButton = (Button) findViewById(R.id.cancelButton);
        applyButton = (Button) findViewById(R.id.applyButton);

        progressBar = (ProgressBar) findViewById(R.id.sdcardProgresbar);

        continuousDurationText = (TextView) findViewById(R.id.continousDurationTextView);

        recordingQualityLayout = (RelativeLayout) findViewById(R.id.recordingQualityRelativeLayout);
        recordingQualityRadioGroup = (RadioGroup) findViewById(R.id.recordingQualityRadioGroup);
        eventRecordLayout = (RelativeLayout) findViewById(R.id.eventRecordRelativeLayout);
        removeSdCardLayout = (LinearLayout) findViewById(R.id.removeSdcardLinearLayout);

        eventRecordOnOffText = (TextView) findViewById(R.id.eventRecordOnOffTextView);
        eventRecordDurationText = (TextView) findViewById(R.id.eventRecordDurationTextView);

        eventRecordLayout.setVisibility(View.VISIBLE);
        eventRecordDurationText.setVisibility(View.VISIBLE);
        removeSdCardLayout.setVisibility(View.VISIBLE);
        continuousDurationText.setVisibility(View.GONE);

        formatButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        applyButton.setOnClickListener(clickListener);
        dimView.setOnClickListener(clickListener);

        if(!isSimpleProfileSupported) {
            recordingQualityLayout.setVisibility(View.GONE);
        }
    }

    private void onSetFailed() {
        sendGetRequest(true, false);
    }

    /**
     * Arms a 30000 ms timeout that runs cameraNotConnectedCallback, then sends one GET batch in
     * this order: simple profile when supported, record and storage (storage first when
     * isStorageFirst), continuous, audio, VA. Order matters because recordListener,
     * storageListener and adListener may refresh and stop the manager as soon as their answer
     * settles the screen. Example: isStorageFirst false on a profile model gives profile, record,
     * storage, continuous, ad, va.
     */
    private void sendGetRequest(boolean isShowProgress, boolean isStorageFirst) {
        try {
            AppLog.info2(TAG, "getRequest() isShowProgress = " + isShowProgress);
            startTimeOut(30000, cameraNotConnectedCallback, isShowProgress);

            ArrayList<ConnectionConfig> list = new ArrayList<ConnectionConfig>();
            ConnectionConfig simpleProfile = null;
            if (isSimpleProfileSupported) {
                simpleProfile = new ConnectionConfig(Action.ACTION_GET, Command.CMD_SIMPLE_PROFILE);
            }

            ConnectionConfig record = new ConnectionConfig(Action.ACTION_GET, Command.CMD_RECORD_CONFIGURATION);
            ConnectionConfig storage = new ConnectionConfig(Action.ACTION_GET, Command.CMD_STORAGE_INFORMATION);
            ConnectionConfig continuous = new ConnectionConfig(Action.ACTION_GET, Command.CMD_CONTINUOUS_CONFIGURATION);
            ConnectionConfig ad = new ConnectionConfig(Action.ACTION_GET, Command.CMD_AD_EVENT);
            ConnectionConfig va = new ConnectionConfig(Action.ACTION_GET, Command.CMD_VA_CONFIGURATION);

            if (simpleProfile != null) {
                list.add(simpleProfile);
            }

            // The delayed re-reads after turning recording on pass true here, so storageListener
            // sees the new status before the record answer arrives.
            if (isStorageFirst) {
                list.add(storage);
                list.add(record);
            } else {
                list.add(record);
                list.add(storage);
            }

            list.add(continuous);
            list.add(ad);
            list.add(va);
            
            commandManager.requestStart2(list, dataHolder);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }
    
    /**
     * Returns true when the screen can stay: the top activity is excluded or a root activity
     * exists, and no commands are pending. If commands are pending, they are resumed and false is
     * returned. Without a root activity, RootActivity is opened with the wizard extras and false
     * is returned.
     */
    @Override
    public boolean isAuthenticated() {
        super.isAuthenticated();

        ActivityStack activityStack = ActivityStack.getInstance();
        if (activityStack.isTopInExcludedList() || activityStack.hasRootActivity2()) {
            if (commandManager != null) {
                if (commandManager.hasPendingCommands()) {
                    commandManager.resume();
                    return false;
                }
            }
            return true;
        }

        getHostActivity();
        AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
        Bundle bundle = new Bundle();
        bundle.putInt("wizardType", 10000);
        bundle.putInt("flag", 104);
        navigateTo(RootActivity.class, bundle);
        return false;
    }

    /**
     * Runs only when the base check fails. The model is looked up again if it is still empty. A
     * roster camera with a known model returns false and stays; otherwise the user is told the
     * camera is not connected, sent to RootActivity, and true is returned.
     */
    @Override
    public boolean isConnected() {
        if (super.isConnected()) {
            return true;
        }
        if (AppUtils.isEmpty2(deviceModel)) {
            deviceModel = deviceManager.getModelName2(jid);
        }
        if (deviceManager.isRosterEntry(jid) && !AppUtils.isUnknownModel(deviceModel)) {
            return false;
        }

        AppLog.debug2(TAG, "[onLoginSuccess] isExistJid = " + deviceManager.isRosterEntry(jid));
        AppLog.debug2(TAG, "[onLoginSuccess] isUnknownModel = " + AppUtils.isUnknownModel(deviceModel));
        ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();

        Bundle bundle = new Bundle();
        bundle.putInt("wizardType", 10000);
        bundle.putInt("flag", 104);
        navigateTo(RootActivity.class, bundle);
        return true;
    }

    /** ********************************************************* */
    /** Event Handlers */
    /** ********************************************************* */

    private void onZoneLoaded() {
        // Copies the UI choices into the cached objects and sends updateCommandList as SET
        // commands. In the normal case (isOffToOn false, box checked), the profile, continuous and
        // record flags are copied and the list from hasPendingChanges is kept. Otherwise only the
        // record use flag is copied and the list becomes a single record SET. The send sits after
        // the try block, so it runs even if copying throws.
        try {
            DualFlagData record;
            if (dataHolder != null) {
                record = dataHolder.getDualFlag();
                BoolSetting continuous = dataHolder.getBoolSetting();

                boolean isUseSdCard = useSdCardCheckBox.isChecked();
                AppLog.debug2(TAG, "setDataUpdate() isUseSdCard = " + isUseSdCard + " , mSdCardStatus = " + sdCardStatus);
                if (!isOffToOn && isUseSdCard) {

                    if (isSimpleProfileSupported) {
                        applyQualityProfile();
                    }

                    if (continuous != null) {
                        continuous.setActive(continuousRecordingCheckBox.isChecked());
                    }

                    if (record != null) {
                        boolean record_continuous = useSdCardCheckBox.isChecked();
                        boolean can_overwrite = overWriteCheckBox.isChecked();

                        record.setFirstFlag(record_continuous);
                        // The overwrite flag is copied only when the status is outside 1, 2 and 4;
                        // for those codes the cached flag keeps the camera's value.
                        if(!isSdCardUsable(sdCardStatus)) {
                            record.setSecondFlag(can_overwrite);
                        }
                        
                        isChangeSaved = true;
                    }
                } else {
                    // Sd카드 미사용 설정
                    record.setFirstFlag(useSdCardCheckBox.isChecked());
                    // Turning recording off, or finishing the off-to-on flow, sends the record SET
                    // alone. Any profile or continuous SET that hasPendingChanges queued is
                    // dropped here.
                    isChangeSaved = true;
                    
                    updateCommandList.clear();
                    ConnectionConfig recordConfig = new ConnectionConfig(Action.ACTION_SET, Command.CMD_RECORD_CONFIGURATION);
                    updateCommandList.add(recordConfig);
                }
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        AppLog.debug2(TAG, "mUpdateHeaderDataList.size() = " + updateCommandList.size());

        // Shows the 30000 ms progress dialog, with the same not-connected fallback as the GET
        // batch.
        showDialog(30000, cameraNotConnectedCallback);
        commandManager.requestStart2(updateCommandList, dataHolder);
    }

    /**
     * Compares the controls with the cached camera values and appends one SET for each changed
     * area, then returns whether the list is non-empty. The record SET is queued for a changed use
     * flag, a changed overwrite flag, or recording staying on with status 1, 2 or 4. Example: the
     * camera has use on, overwrite off and profile 5, while the UI has use on, overwrite on and
     * 720 checked. A record SET and a profile SET are added, and the method returns true.
     */
    private boolean hasPendingChanges() {
        boolean result = false;

        try {
            if (dataHolder != null) {

                ProfileConfigManager profile = dataHolder.getMotionInfo();
                DualFlagData record = dataHolder.getDualFlag();
                BoolSetting continuous = dataHolder.getBoolSetting();

                if (record != null) {
                    boolean record_use_sdcard = useSdCardCheckBox.isChecked();
                    boolean record_overwrite = overWriteCheckBox.isChecked();
                    boolean record_use_sdcard_ctrl = record.isFirstFlag();
                    boolean record_overwrite_ctrl = record.isSecondFlag();
                    
                    // With recording off both in the UI and on the camera, nothing is queued and
                    // false is returned at once, even if the profile or continuous choice differs.
                    if (!record_use_sdcard && !record_use_sdcard_ctrl) return false;

                    
                    if(record_use_sdcard != record_use_sdcard_ctrl) {
                        ConnectionConfig conf = new ConnectionConfig(Action.ACTION_SET, Command.CMD_RECORD_CONFIGURATION);
                        updateCommandList.add(conf);
                    } else if (record_overwrite != record_overwrite_ctrl) {
                        ConnectionConfig conf = new ConnectionConfig(Action.ACTION_SET, Command.CMD_RECORD_CONFIGURATION);
                        updateCommandList.add(conf);
                    } else if(isSdCardUsable(sdCardStatus) && record_use_sdcard && record_use_sdcard_ctrl) {
                        ConnectionConfig conf = new ConnectionConfig(Action.ACTION_SET, Command.CMD_RECORD_CONFIGURATION);
                        updateCommandList.add(conf);
                    }
                }

                if (isSimpleProfileSupported) {
                    if (profile != null) {
                        if (profile.getActiveProfileIndex() != getQualityProfileId()) {
                            ConnectionConfig conf = new ConnectionConfig(Action.ACTION_SET, Command.CMD_SIMPLE_PROFILE);
                            updateCommandList.add(conf);
                        }
                    }
                }

                if (continuous != null) {
                    if (continuous.isActive() != continuousRecordingCheckBox.isChecked()) {
                        ConnectionConfig conf = new ConnectionConfig(Action.ACTION_SET, Command.CMD_CONTINUOUS_CONFIGURATION);
                        updateCommandList.add(conf);
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        // The list can hold entries from an earlier call, because this method never clears it.
        if (updateCommandList != null && updateCommandList.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Lazily creates the cache and the command manager, wiring each typed hub listener to a
     * handler in this class. For an empty JID nothing is created, which leaves commandManager
     * null.
     */
    @Override
    protected void onSetup() {
        if (AppUtils.isEmpty2(jid)) {
            return;
        }
        if (dataHolder == null) {
            dataHolder = new DataHolder();
        }

        if (commandManager == null) {
            XmppListenerHub hub = new XmppListenerHub();
            
            hub.setListListener(storageListener);
            hub.setPlayListener(recordListener);
            hub.setResetListener(systemListener);
            hub.setFileListener(continuousListener);
            hub.setDataListener(adListener);
            hub.setTrackListener(vaListener);
            hub.setSyncListener(simpleProfileListener);
            
            commandManager = new IpcRequestManager(ipcRequestCallback, hub, this, jid);
        }
    }

    /**
     * Shows the used share of the card as a whole percent, 100 × (total − free) / total,
     * truncated. A share strictly between 0 and 1 shows as 1, so a nearly empty card still shows a
     * mark. Examples: total 10000 and free 9990 give 0.1, shown as 1; total 1000 and free 250 give
     * 75; total 0 gives NaN, and (int) NaN is 0.
     */
    private void updateProgress(double free, double total) {
        double unit = 100;
        double mPerc = unit * (total - free) / total;
        int progress = (0.0 < mPerc && mPerc < 1.0) ? 1 : (int) mPerc;

        try {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Maps the radio choice to a profile index. The 720 button gives 4; any other state, including
     * no button checked, gives 5.
     */
    private int getQualityProfileId() {
        int id = recordingQualityRadioGroup.getCheckedRadioButtonId();
        if (id == R.id.recordingQuality720Radio) {
            return 4;
        }
        return 5;
    }

    /**
     * Reverse of getQualityProfileId: checks the radio button for profile 4 or 5. Any other index
     * leaves the radio group unchanged and is only logged.
     */
    private void createProgressDialog(int profileId) {
        if (profileId == 4) {
            recordingQualityRadioGroup.check(R.id.recordingQuality720Radio);
        } else if (profileId == 5) {
            recordingQualityRadioGroup.check(R.id.recordingQuality1080Radio);
        } else {
            AppLog.error2(TAG, "[onReceiveCmdSimpleProfile] unknown profileId " + profileId);
        }
    }

    /**
     * Writes the radio choice into the cached profile manager, so the profile SET sends the user's
     * choice.
     */
    private void applyQualityProfile() {
        if (dataHolder != null) {
            ProfileConfigManager manager = dataHolder.getMotionInfo();
            if (manager != null) {
                manager.selectProfile(getQualityProfileId());
            }
        }
    }

    /**
     * Returns false when there is no cache or when the reported total (the width field) is 0 or
     * less, and true otherwise. An exception, such as a missing storage object, is logged and also
     * yields true. storageListener only logs the result.
     */
    private boolean isStorageAvailable() {
        try {
            if (dataHolder == null) return false;
            
            VideoFormatData storage = dataHolder.getPlaybackInfo();

            int total = storage.getWidth();
            AppLog.debug2(TAG, "totalMemory = " + total);
            if (total <= 0) {
                return false;
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        return true;
    }

    /**
     * Shows or hides the overlay. When showing it, also resets the controls underneath and the
     * memory display to zero. With free and total both 0, updateProgress gets NaN and sets 0, and
     * both texts read 0.00 in the default locale's format.
     */
    private void releaseSessionManager(boolean enabled) {
        setupLiveCertificate(enabled);

        if (enabled) {
            recordingQualityRadioGroup.clearCheck();
            continuousRecordingCheckBox.setChecked(false);
            overWriteCheckBox.setChecked(false);

            double free = 0;
            double total = 0;

            updateProgress(free, total);

            String freeMemory = String.format("%.2f", free / 1);
            String totalMemory = String.format("%.2f", total / 1);

            freeMemoryText.setText(freeMemory);
            totalMemoryText.setText(totalMemory);
        }
    }

    private void setupLiveCertificate(boolean enabled) {
        if (dimView != null) {
            dimView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the screen from the cache. The overlay is measured first, and the event-record text
     * comes from getStorageState. Status 9 or 11 with recording off clears everything and returns.
     * Otherwise it fills in memory and checkboxes, handles the missing-card, change-saved and
     * format-finished messages, and shows the overlay when no card is usable. sdCardOn is written
     * last because the missing-card check compares against the previous refresh.
     */
    private void refreshUi2() {
        AppLog.debug2(TAG, "============refreshUi()===============");
        getHostActivity();

        int totalMemory = 0;
        int freeMemory = 0;
        boolean isUseSdcard = false;
        boolean isCanOverwrite = false;
        boolean isContinuous = false;
        boolean isInSdCard = false;

        updateDimViewLayout();

        try {
            VideoFormatData storage = dataHolder.getPlaybackInfo();
            DualFlagData record = dataHolder.getDualFlag();
            BoolSetting continuous = dataHolder.getBoolSetting();
            ProfileConfigManager profile = dataHolder.getMotionInfo();

            String onoff = getStorageState();
            eventRecordOnOffText.setText(onoff);

            if (record != null) {
                isUseSdcard = record.isFirstFlag();
                isCanOverwrite = record.isSecondFlag();
                AppLog.debug2(TAG, "isUseSdcard = " + isUseSdcard + " ,isCanOverwrite = " + isCanOverwrite
                        + " ,mSdCardStatus = " + sdCardStatus);
            }

            // Sd카드를 미사용하고 Formatting 중 일 경우
            if (!isUseSdcard && isFormatting(sdCardStatus)) {
                // In this case the overlay covers the controls, and any pending Change_saved toast
                // is shown before returning.
                releaseSessionManager(true);

                if (isChangeSaved) {
                    isChangeSaved = false;
                    ToastHelper.makeText(this, getString(R.string.Change_saved), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // isInSdCard is the negation of isSdCardUsable, so status codes 1, 2 and 4 count as no
            // card here.
            isInSdCard = !isSdCardUsable(sdCardStatus);

            if (storage != null) {
                // Free and total sizes are carried in the height and width fields of
                // VideoFormatData.
                freeMemory = storage.getHeight();
                totalMemory = storage.getWidth();

                AppLog.debug2(TAG, "storageData.getStatus() = " + storage.getFormat());
                AppLog.debug2(TAG, "totalMemory = " + totalMemory + " , freeMemory = " + freeMemory);
            }

            if (continuous != null) {
                isContinuous = continuous.isActive();
                AppLog.debug2(TAG, "isCanOverwrite = " + isCanOverwrite);
            }

            if (isSimpleProfileSupported && profile != null) {
                createProgressDialog(profile.getActiveProfileIndex());
            }

            // The cached use flag counts only when a card is present. The checkboxes are set from
            // the cache only in that case; otherwise they keep the user's state.
            isUseSdcard = isUseSdcard && isInSdCard;

            updateProgress(freeMemory, totalMemory);

            // Sizes are divided by 1024 for display, so 30720 shows as 30.00.
            String mFreeMemory = String.format("%.2f", freeMemory / 1024.0);
            String totalSsdMemory = String.format("%.2f", totalMemory / 1024.0);

            freeMemoryText.setText(mFreeMemory);
            totalMemoryText.setText(totalSsdMemory);

            if (isUseSdcard) {
                useSdCardCheckBox.setChecked(isUseSdcard);
                overWriteCheckBox.setChecked(isCanOverwrite);
                continuousRecordingCheckBox.setChecked(isContinuous);

                AppLog.debug2(TAG, "refreshUi() isUseSdcard = " + isUseSdcard + "  , isCanOverwrite = "
                        + isCanOverwrite + "   , isContinuous = " + isContinuous);
            }

            formatButton.setEnabled(true);
            formatButton.setText(getString(R.string.format));
            AppLog.debug2(TAG, "isSdCardOn = " + sdCardOn + " , isInSdCard = " + isInSdCard);

            // No card on this refresh and on the previous one: the use box is unchecked, and a
            // dialog is shown unless the status is 2, which storageListener already answers with
            // its own error dialog.
            if (!sdCardOn && !isInSdCard) {
                useSdCardCheckBox.setChecked(false);
                
                boolean b = (sdCardStatus == 2);
                
                if(!b) {
                    showMessageDialog(getString(R.string.not_input_sdcard), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                }
            } else {
                // Change_saved takes precedence, and the format branch runs only when no change is
                // waiting. After a format, a card that is still missing unchecks the box instead
                // of showing complete_format.
                if(isChangeSaved) {
                    isChangeSaved = false;
                    ToastHelper.makeText(this, getString(R.string.Change_saved), Toast.LENGTH_LONG).show();
                } else if (isRunFormat) {
                    isRunFormat = false;
                    formatButton.setText(getString(R.string.format));
                    if (!isInSdCard) {
                        useSdCardCheckBox.setChecked(false);
                    } else {
                        ToastHelper.makeText(this, getString(R.string.complete_format), Toast.LENGTH_LONG).show();
                    }
                }
            }

            releaseSessionManager(isInSdCard ? false : true);
            sdCardOn = isInSdCard;

        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Sizes the overlay to cover everything below the use-SD-card row. Its height is the larger of
     * the scroll view height and the top of line5, minus the row height, and its top margin is the
     * row height. Example: scroll 1200, line5 top 900 and row 150 give a full-width overlay 1050
     * high starting at 150. Fields that are still null are looked up first.
     */
    private void updateDimViewLayout() {
        if (scrollView == null) {
            scrollView = (ScrollView) findViewById(R.id.sdCardScrollView);
        }
        if (useRelativeLayout == null) {
            useRelativeLayout = (RelativeLayout) findViewById(R.id.sdcardUseRelativeLayout);
        }
        if (dimView == null) {
            dimView = findViewById(R.id.dimView);
        }

        int number_bottom = findViewById(R.id.line5).getTop();

        int real_number_bottom = 0;
        if (scrollView.getHeight() > number_bottom) {
            real_number_bottom = scrollView.getHeight();
        } else {
            real_number_bottom = number_bottom;
        }

        int h = useRelativeLayout.getHeight();

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(-1, real_number_bottom - h);
        lParams.setMargins(0, h, 0, 0);
        dimView.setLayoutParams(lParams);
    }

    /**
     * Sends a single START storage-format command, but only when the base class's requester
     * exists. isRunFormat is set only by systemListener on filter 0, and polling starts from
     * ipcRequestCallback only while it is set.
     */
    private void startFormat() {
        try {
            if (xmppRequester != null) {
                setDialogListener(cameraNotConnectedCallback);

                ArrayList<ConnectionConfig> list = new ArrayList<ConnectionConfig>();
                list.add(new ConnectionConfig(Action.ACTION_START, Command.CMD_STORAGE_FORMAT));
                commandManager.requestStart2(list, dataHolder);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Cancels the poll worker and drops the reference, so the next runFormatCheck creates a new
     * one.
     */
    private void stopFormatCheck() {
        if (formatCheckThread != null) {
            formatCheckThread.cancel2();
            formatCheckThread = null;
        }
    }

    private void startFormatCheck() {
        runFormatCheck(true);
    }

    /**
     * If a poll worker already exists, this only passes next to stopTimeOut. Otherwise it stops
     * the timeout and starts a new worker with a 60000 ms limit. Result 203, which the worker
     * returns on timing out, closes the progress and shows the format-failure dialog, whose button
     * returns to CameraSetup.
     */
    private void runFormatCheck(boolean next) {
        if (formatCheckThread != null) {
            boolean isEnd = !formatCheckThread.isAlive();
            AppLog.debug2(TAG, "!mStorageFormatCheckThread.isAlive() = " + isEnd);
            stopTimeOut(next);
        } else if (formatCheckThread == null) {
            stopTimeOut(false);

            formatCheckThread = new StorageFormatCheckThread(new ResultCallback<String>() {
                public void onResult(int resultCode, String result) {
                    if (resultCode == 203) {
                        closeProgressDialog();
                        showDefaultDialog(getString(R.string.failed_format), new ViewEventListener() {
                            public void onShow() {
                            }

                            public void onClick() {
                                navigateTo(CameraSetup.class, null);
                            }

                            public void onHide() {
                            }

                            public void onRetry() {
                            }

                            public void onDismiss() {
                            }
                        });
                    }
                }
            });
            formatCheckThread.setTimeoutMillis(60000);
            formatCheckThread.start();
            AppLog.debug2(TAG, "mStorageFormatCheckThread start");
        }
    }

    /**
     * Label for event recording, checked in order: OFF when recording is off, OFF for storage
     * status 1, 2 or 4, ON when audio is enabled, ON when the VA data type is enabled, otherwise
     * OFF. A missing object skips its test, but dataHolder itself must exist. Example: recording
     * on, status 13, audio off and VA on give ON.
     */
    private String getStorageState() {
        AudioData audio = dataHolder.getAccountInfo();
        IpcVaConfigData va = dataHolder.getIpcVaConfig();
        VideoFormatData storage = dataHolder.getPlaybackInfo();
        DualFlagData record = dataHolder.getDualFlag();

        if (record != null && !record.isFirstFlag()) {
            return "OFF"; 
        }
        if (storage != null && isSdCardUsable(storage.getFormat())) {
            return "OFF"; 
        }
        if (audio != null && audio.isAudioEnabled()) {
            return "ON";
        }
        if (va != null && va.isDataTypeEnabled()) {
            return "ON";
        }
        return "OFF";
    }

    //-----------------------------------------------------------
    // Check privacy mode
    //-----------------------------------------------------------
    private void checkPrivacyMode(final boolean isStorageRefresh) {
        // Asks the camera for its privacy-mode schedule and date/time, and also for the system
        // configuration when getFirmwareVersion has nothing for this JID. The answers then go to
        // handlePrivacyMode. Each onResult stores its object in the cache and returns true. A
        // timeout, an error, or a serial that is still empty afterwards closes the progress and
        // sends the user to MainTab.
        AppLog.debug2(TAG, "[checkPrivacyMode]");
        showProgressDialog();

        if (dataHolder == null) {
            dataHolder = new DataHolder();
        }
        
        final String serial = deviceManager.getFirmwareVersion(jid);

        final ArrayList<ConnectionConfig> cmdList = new ArrayList<ConnectionConfig>();
        if (AppUtils.isEmpty2(serial)) {
            final ConnectionConfig system = new ConnectionConfig(Action.ACTION_GET, Command.CMD_SYSTEM_CONFIGURATION);
            cmdList.add(system);
        }

        final ConnectionConfig schedule = new ConnectionConfig(Action.ACTION_GET, Command.CMD_PRIVACY_MODE_SETTING);
        cmdList.add(schedule);
        
        final ConnectionConfig datetime = new ConnectionConfig(Action.ACTION_GET, Command.CMD_DATETIME);
        cmdList.add(datetime);
        
        final IpcManager ipc = IpcManager.getInstance();
        
        ipc.send(jid, deviceModel, cmdList, dataHolder, new AcceptAllListener() {

            @Override
            public void onSuccess() {
                AppLog.debug2(TAG, "[checkPrivacyMode] onSuccess");

                // The serial is taken from deviceManager first and from the system reply only as a
                // fallback; an empty result is handled like a timeout.
                String securitySn = deviceManager.getFirmwareVersion(jid);
                if (AppUtils.isEmpty2(securitySn)) {
                    DeviceIdentityData identity = dataHolder.getDeviceIdentity();
                    if (identity != null) {
                        securitySn = identity.getSerialNumber();
                    }
                }

                if (AppUtils.isEmpty2(securitySn)) {
                    onTimeout();
                    return;
                }

                final CameraOffScheduleData schedule = dataHolder.getGroupInfo();
                final SystemInfo datetime = dataHolder.getServerInfo();
                handlePrivacyMode(schedule, datetime, securitySn, isStorageRefresh);
            }

            @Override
            public void onTimeout() {
                AppLog.debug2(TAG, "[checkPrivacyMode] onTimeout");
                closeProgressDialog();
                ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
                navigateTo(MainTab.class, null);
            }

            @Override
            public void onError(int errorCode) {
                AppLog.debug2(TAG, "[checkPrivacyMode] error");
                closeProgressDialog();
                ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
                navigateTo(MainTab.class, null);
            }

            @Override
            public boolean onResult(DeviceIdentityData data) {
                AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetCmdSystem");
                dataHolder.setDeviceIdentity(data);
                return true;
            }

            @Override
            public boolean onResult(CameraOffScheduleData cameraOffSchedule) {
                dataHolder.setGroupInfo(cameraOffSchedule);

                AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetSchedule ======================");

                AppLog.debug2(TAG, " * PrivacyMode: " + cameraOffSchedule.getCameraState());
                AppLog.debug2(TAG, " * isResume   : " + cameraOffSchedule.isManualOverride());
                AppLog.debug2(TAG, " * isEnable   : " + cameraOffSchedule.isEnabled());
                AppLog.debug2(TAG, " * Schedule   : " + Arrays.deepToString(cameraOffSchedule.getSchedule()));
                
                AppLog.debug2(TAG, "============================================================== ");
                return true;
            }

            @Override
            public boolean onResult(SystemInfo info) {
                AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetCmdDateTime");
                dataHolder.setServerInfo(info);
                return true;
            }
            
        });
    }
    /**
     * Evaluates the schedule at the camera's own clock time, together with the serial. NORMAL
     * continues to afterPrivacyMode, and the camera-off states close the progress and show the
     * matching dialog. For NOT_SUPPORTED_FIRMWARE_VERSION the schedule is checked by time alone,
     * and the flow continues unless that check returns CAMERA_OFF. Any other state does nothing
     * further here.
     */
    private void handlePrivacyMode(final CameraOffScheduleData schedule, final SystemInfo datetime, final String serial, final boolean isStorageRefresh) {
        final GregorianCalendar calendar = AppUtils.getCalendarFromCameraTime(datetime);
        final CameraOffStatus state = schedule.getStatus(calendar, serial);

        AppLog.debug2(TAG, "[handlePrivacyMode] PrivacyState = " + state);

        switch (state) {
        case NORMAL:
            afterPrivacyMode(isStorageRefresh);
            break;
        case CAMERA_OFF:
            closeProgressDialog();
            showCameraOffDialog();
            break;
        case MANUAL_CAMERA_OFF:
            closeProgressDialog();
            showManualCameraOffDialog();
            break;
        case NOT_SUPPORTED_FIRMWARE_VERSION:
            CameraOffStatus state2 = schedule.getStatusForCalendar(calendar);
            switch (state2) {
            case CAMERA_OFF:
                closeProgressDialog();
                showCameraOffDialog();
                break;
            default:
                afterPrivacyMode(isStorageRefresh);
                break;
            }
            break;
        case MANUAL_CAMERA_OFF_SCHEDULE_CAMERA_OFF:
            closeProgressDialog();
            showManualCameraOffDialog();
            break;
        default:
            break;
        }
    }

    /**
     * Shows one non-cancellable dialog; OK dismisses it and leaves through onBackPressed. Both
     * camera-off dialogs use the same message.
     */
    private void showCameraOffDialog() {
        if (cameraOffDialog != null) {
            return;
        }
        AppLog.debug2(TAG, "[showCameraOffPrivacyModeDialog]");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.alert_privacy_mode_check_manual_camera_off_setting_save);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (cameraOffDialog != null) {
                    cameraOffDialog.dismiss();
                }
                onBackPressed();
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

    /**
     * Same pattern as showCameraOffDialog, with its own field, so both dialogs can be tracked
     * independently.
     */
    private void showManualCameraOffDialog() {
        if (manualCameraOffDialog != null) {
            return;
        }
        AppLog.debug2(TAG, "[showCameraOffPrivacyModeDialog]");
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.alert_privacy_mode_check_manual_camera_off_setting_save);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (manualCameraOffDialog != null) {
                    manualCameraOffDialog.dismiss();
                }
                onBackPressed();
            }
        });
        manualCameraOffDialog = builder.create();
        manualCameraOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                manualCameraOffDialog = null;
            }
        });
        manualCameraOffDialog.setCanceledOnTouchOutside(false);
        manualCameraOffDialog.show();
    }

    /**
     * With isStorageRefresh, sets isOffToOn and reads only storage information; the GET branch of
     * ipcRequestCallback then queues and sends the record SET. Without it, the queued changes are
     * sent at once through onZoneLoaded.
     */
    private void afterPrivacyMode(boolean isStorageRefresh) {
        AppLog.debug2(TAG, "[afterPrivacyMode]");
        if (isStorageRefresh) {
            isOffToOn = true;
            showDialog(30000, cameraNotConnectedCallback);
            
            ArrayList<ConnectionConfig> list = new ArrayList<ConnectionConfig>();
            list.add(new ConnectionConfig(Action.ACTION_GET, Command.CMD_STORAGE_INFORMATION));
            commandManager.requestStart2(list, dataHolder);
        } else {
            onZoneLoaded();
        }
    }
    
    /**
     * Returns true for status codes 4, 1 and 2 only. refreshUi2 and getStorageState treat true as
     * no card in use.
     */
    private boolean isSdCardUsable(int state) {
        if(state == 4 || state == 1 || state == 2) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns true for codes 9 and 11 only; 13, which storageListener groups with them, is not
     * included.
     */
    private boolean isFormatting(int state) {
        if(state == 9 || state == 11) {
            return true;
        } else {
            return false;
        }
    }

    /** Defines a callback for time-out events. */
    private SimpleCallback cameraNotConnectedCallback = new SimpleCallback() {

        // Passed to every 30000 ms timeout, progress dialog and setDialogListener call in this
        // class. It shows Camera_Not_Connected and opens MainTab.
        public void onDone() {
            try {
                ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected),
                        Toast.LENGTH_SHORT).show();
                navigateTo(MainTab.class, null);
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }
    };

    // ===================================================================================================
    // LISTENER DEFINITIONS (activity level)
    // ===================================================================================================
    private PlayListener recordListener = new PlayListener() {
        
        // On filter 1, stores the record settings, null included. When recording is off, the
        // screen is refreshed at once and the manager is stopped.
        @Override
        public void onEvent(int filter, DualFlagData recordData6410) {
            AppLog.debug2(TAG, "OnReceiveCmdRecordListener   filter = " + filter);
            switch (filter) {
            case 1:
                if (recordData6410 != null) {
                    AppLog.debug2(TAG, "recordData6410.isOverwrite() = " + recordData6410.isSecondFlag());
                } else {
                    AppLog.error2(TAG, "recordData6410 null");
                }
                dataHolder.setDualFlag(recordData6410);
               
                if(recordData6410 != null && !recordData6410.isFirstFlag()) {
                    refreshUi2();
                    commandManager.stop2();
                }
                
                break;

            default:
                break;
            }
        }
    };

    /**
     * Stores the storage object and takes the status from its format field, then branches. 9, 11
     * and 13 end a running format. 1 and 4 either refresh as no card or trigger one delayed
     * re-read for non-P6410 models. 2 clears recording and shows the card error, and 5 and 6 are
     * only logged. Any other code is handled like 1 and 4. The isOffToOn returns leave the
     * decision to the GET completion.
     */
    private ListListener storageListener = new ListListener() {
        
        @Override
        public void onEvent(int filter, VideoFormatData item) {
            AppLog.debug2(TAG, "OnReceiveCmdStorageListener   filter = " + filter);
            switch (filter) {
            case 1:
                dataHolder.setPlaybackInfo(item);

                boolean isInSdCard = isStorageAvailable();
                sdCardStatus = item.getFormat();
                
                AppLog.info2(TAG, "isInSdCard = " + isInSdCard + " , sdCardStatus = " + sdCardStatus);
                switch (sdCardStatus) {
                case 9:
                case 11:
                case 13:
                    // Acts only during a format: polling stops. In the off-to-on flow isRunFormat
                    // is only cleared; otherwise refreshUi2 shows the result and the manager
                    // stops.
                    if (isRunFormat) {
                        stopFormatCheck();
                        
                        AppLog.debug2(TAG, "STORAGE_WORKING isOffToOn = " + isOffToOn);
                        if(isOffToOn) {
                            isRunFormat = false;
                        } else {
                            refreshUi2();
                            commandManager.stop2();
                        }
                    }
                    break;

                case 1:
                case 4:
                    if(isOffToOn) return;
                    
                    if (isRunFormat) {
                        stopFormatCheck();
                    }

                    // First storage answer after the off-to-on SET on a non-P6410 model. The flag
                    // is cleared, the current timeout and batch are stopped, and the storage-first
                    // GET batch is sent again after 5000 ms.
                    if(isOther6410) {
                        isOther6410 = false;
                        
                        stopTimeOut(false);

                        commandManager.stop2();
                        
                        startTimeOut(5000, new SimpleCallback() {

                            @Override
                            public void onDone() {
                                AppLog.error2(TAG, "======================== isOther6410 getRequest ===========");
                                sendGetRequest(false, true);
                            }
                        }, false, false);
                    } else {
                        // sdCardStatus is replaced by the item's type field and the cached record
                        // flag is forced off before refreshing. This relies on the record object
                        // already being in the cache.
                        sdCardStatus = item.getType();
                        if(dataHolder != null) {
                            dataHolder.getDualFlag().setFirstFlag(false);
                        }
                        refreshUi2();
                        commandManager.stop2();
                    }
                    break;
                    
                case 2:
                    if (isRunFormat) {
                        stopFormatCheck();
                    }

                    // Status 2 marks recording off in the cache, stops the batch and refreshes
                    // before showing the error dialog, whose callbacks do nothing.
                    DualFlagData recordData = dataHolder.getDualFlag();
                    if(recordData != null) {
                        recordData.setFirstFlag(false);
                    }
                    commandManager.stop2();
                    refreshUi2();
                    showDefaultDialog(getString(R.string.sd_card_error_in_sd_card_setting), new ViewEventListener() {
                        
                        @Override
                        public void onShow() {
                        }
                        
                        @Override
                        public void onRetry() {
                        }
                        
                        @Override
                        public void onHide() {
                        }
                        
                        @Override
                        public void onDismiss() {
                        }
                        
                        @Override
                        public void onClick() {
                        }
                    });
                    break;
                case 5:
                case 6:
                    AppLog.debug2(TAG, "STORAGE_FORMAT isOffToOn = " + isOffToOn);
                    break;
                default:
                    // Unlisted codes follow the same path as 1 and 4 without the isOther6410
                    // re-read.
                    if(isOffToOn) return;
                    
                    sdCardStatus = item.getType();
                    if(dataHolder != null) {
                        dataHolder.getDualFlag().setFirstFlag(false);
                    }
                    
                    refreshUi2();
                    commandManager.stop2();
                    break;
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Stores the continuous-recording setting on filter 1; refreshUi2 and hasPendingChanges read
     * it later.
     */
    private FileListener continuousListener = new FileListener() {
        
        @Override
        public void onEvent(int filter, BoolSetting continuousData) {
            AppLog.debug2(TAG, "OnReceiveCmdContinuousListener   filter = " + filter);
            switch (filter) {
            case 1:
                dataHolder.setBoolSetting(continuousData);
                if (continuousData != null) {
                    AppLog.debug2(TAG, "continuousData.isContinuous() = " + continuousData.isActive());
                } else {
                    AppLog.error2(TAG, "continuousData null");
                }
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * When the audio setting alone already makes getStorageState report ON, the VA answer is not
     * needed. The GET completion path runs directly and the manager is stopped.
     */
    private DataListener adListener = new DataListener() {

        @Override
        public void onEvent(int filter, AudioData audioData) {
            AppLog.debug2(TAG, "OnReceiveCmdAdListener");
            switch (filter) {
            case 1:
                dataHolder.setAccountInfo(audioData);
                if (getStorageState().equals("ON")) {
                    ipcRequestCallback.onCode(1);
                    commandManager.stop2();
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Stores the VA configuration, which getStorageState consults after the audio setting.
     */
    private TrackListener vaListener = new TrackListener() {

        @Override
        public void onEvent(int filter, IpcVaConfigData vaData) {
            AppLog.debug2(TAG, "OnReceiveCmdVaListener");
            switch (filter) {
            case 1:
                dataHolder.setIpcVaConfig(vaData);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Stores the profile manager and checks the radio button that matches its active index.
     */
    private SyncListener simpleProfileListener = new SyncListener() {
        
        @Override
        public void onEvent(int filter, ProfileConfigManager profileData) {
            AppLog.debug2(TAG, "[onReceiveCmdSimpleProfile] " + filter);
           switch (filter) {
           case 1:
               dataHolder.setMotionInfo(profileData);

               int profileId = profileData.getActiveProfileIndex();
               createProgressDialog(profileId);
               break;
           default:
               break;
           }
        }
    };

    /**
     * Filter 0 is the only event handled; it marks a format as running.
     */
    private ResetListener systemListener = new ResetListener() {

        @Override
        public void onEvent(int filter) {
            if (filter == 0) {
                isRunFormat = true;
            }
        }
    };

    /**
     * Batch completion. Code 0, logged as SET, either starts format polling or finishes an Apply.
     * Code 1, logged as GET, either continues the off-to-on flow or refreshes the screen.
     */
    private CodeCallback ipcRequestCallback = new CodeCallback() {
        
        @Override
        public void onCode(int filter) {
            switch (filter) {
            case 0:
                AppLog.debug2(TAG, "IpcRequestCallBack  SET");
                
                // An existing live poll worker is left alone, so repeated completions during one
                // format start only one worker.
                if (isRunFormat) {
                    if(formatCheckThread != null && formatCheckThread.isAlive()) {
                        
                    } else {
                        startFormatCheck();
                    }
                } else {
                    boolean isUiUseSdCard = false;
                    if(useSdCardCheckBox != null) {
                        isUiUseSdCard = useSdCardCheckBox.isChecked();
                    }
                    AppLog.info2(TAG, "isUiUseSdCard = " + isUiUseSdCard + "  , isOffToOn = " + isOffToOn);
                    // The off-to-on record SET has finished. isOffToOn is cleared, isOther6410 is
                    // set for non-P6410 models, and the storage-first GET batch is sent after 5000
                    // ms to read the camera's new state.
                    if (isUiUseSdCard && isOffToOn) {
                        isOffToOn = false;
                        isOther6410 = !AppUtils.isP6410Model(deviceModel);
                        
                        stopTimeOut(false);
                        startTimeOut(5000, new SimpleCallback() {

                            @Override
                            public void onDone() {
                                sendGetRequest(false, true);
                            }
                        }, false, false);
                    } else if (!isUiUseSdCard) { 
                        // Turning recording off sets the status to 4 on P6410 models and to 1
                        // otherwise; refreshUi2 treats both as no card. The screen then refreshes
                        // after 5000 ms.
                        sdCardStatus = (AppUtils.isP6410Model(deviceModel)) ? 4 : 1;
                        AppLog.debug2(TAG, "Sd Card used  On to Off ");
                        
                        stopTimeOut(false);
                        startTimeOut(5000, new SimpleCallback() {

                            @Override
                            public void onDone() {
                                refreshUi2();
                            }
                        }, false, false);
                    } else {
                        refreshUi2();
                    }
                }
                break;

            case 1:
                AppLog.debug2(TAG, "IpcRequestCallBack  GET isOffToOn = " + isOffToOn + "  ,  isRunFormat = " + isRunFormat);
                // Clearing it on every GET completion means isOther6410 cannot outlive the batch
                // that follows the SET.
                isOther6410 = false;

                // In the off-to-on flow the storage answer is now cached. hasPendingChanges queues
                // the SET, onZoneLoaded sends it, and no refresh happens yet.
                if(isOffToOn) {
                    if(hasPendingChanges()) {
                        onZoneLoaded();
                    }
                    return;
                }
                
                // During a format the refresh is left to storageListener's status handling.
                if (!isRunFormat) {
                    refreshUi2();
                }
                break;
            }
        }
    };

    /**
     * Worker started by runFormatCheck. While isRunFormat is set, it requests storage information
     * again each second so that storageListener can see the format end.
     */
    class StorageFormatCheckThread extends TimeoutWorker {
        private ArrayList<ConnectionConfig> commandList = null;

        public StorageFormatCheckThread(ResultCallback<String> dispatcher) {
            super(dispatcher);
            commandList = new ArrayList<ConnectionConfig>();
            commandList.add(new ConnectionConfig(Action.ACTION_GET, Command.CMD_STORAGE_INFORMATION));
        }

        /**
         * Loops every 1000 ms. It returns 202 once isFinished is true and 203 once isTimedOut is
         * true (runFormatCheck sets 60000 ms); otherwise it sends the one-entry storage GET while
         * a format runs. The finished check comes first, so a worker that is both finished and
         * timed out in the same tick returns 202.
         */
        @Override
        protected int computeResultCode() throws InterruptedException {
            while (true) {
                Thread.sleep(1000);

                if (isFinished()) {
                    return 202;
                } else if (isTimedOut()) {
                    return 203;
                } else {
                    if (isRunFormat && (commandList != null && commandList.size() > 0)) {
                        commandManager.requestStart2(commandList, dataHolder);
                    }
                }
            }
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

        /**
         * Produces no result object; the callback in runFormatCheck uses only the code.
         */
        @Override
        protected String computeResult(int resultCode) {
            return null;
        }
    }
}
