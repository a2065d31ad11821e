/*
 * Edits a camera's event settings: push alarm, motion and audio detection with their sensitivity
 * levels, Google account credentials, Google Drive uploads, and e-mail alarm recipients. onCreate
 * reads the camera identity from the intent extras and picks a layout and the visible sections
 * from the model type and firmware. It then builds an IpcRequestManager that routes each kind of
 * camera reply to its own listener, and asks the camera for its current settings. Every GET reply
 * is stored in the shared DataHolder, and when a batch completes refreshUI copies the holder into
 * the widgets and snapshots them into the saved fields. Apply compares the widgets with that
 * snapshot to build SET commands, writes the widget values into the holder, and sends the list
 * through the same request manager.
 */
package com.priveria.shc.main.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.common.cache.IpcRequestManager;
import com.priveria.shc.config.AppConfig.CameraModel;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.BoolFlag;
import com.priveria.shc.data.config.EnableData;
import com.priveria.shc.data.config.EnableFlag;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.LargeTextBlock;
import com.priveria.shc.data.config.LongText;
import com.priveria.shc.data.config.MediaConfigurationData;
import com.priveria.shc.data.config.MotionDetectionData;
import com.priveria.shc.data.config.NetworkConfigurationData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.StringListData;
import com.priveria.shc.data.config.TextConfigData;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.data.config.VolumeData;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;

/**
 * Screen state splits into three parts: widget references found after setContentView, a snapshot
 * of what the camera last reported (the saved fields), and the DataHolder that both the GET
 * replies and the SET requests read and write.
 */
public class EventSetup extends BaseActivity {
    private static final String TAG = "EventSetup";
    /**
     * Camera audio sensitivity for each seek bar level, indexed by progress minus one: level 1
     * sends 100 and level 5 sends 20. createProgressDialog inverts this mapping, so a value
     * written from level 2 (80) reads back as level 2 on the next refresh.
     */
    private static final int[] AUDIO_SENSITIVITY_LEVELS = new int[]{100, 80, 60, 40, 20};
    private static final int[] MOTION_SENSITIVITY_LEVELS = new int[]{95, 59, 20, 12, 6};
    /**
     * Set to this in onSetFailed and used as the Context for toasts, dialogs and the layout
     * inflater; it is null until the layout has been inflated.
     */
    private Activity activity = null;
    private Button applyButton = null;
    private CheckBox pushAlarmCheckBox = null;
    private CheckBox motionDetectionCheckBox = null;
    private CheckBox audioDetectionCheckBox = null;
    private ViewGroup googleAccountLayout = null;
    private Dialog googleAccountDialog = null;
    private ViewGroup picasaLayout = null;
    private ViewGroup youtubeLayout = null;
    private CheckBox youtubeCheckBox = null;
    private ViewGroup googleDriveLayout = null;
    private CheckBox googleDriveCheckBox = null;
    private Button googleConnectButton = null;
    private CheckBox picasaCheckBox = null;
    private SeekBar motionSeekBar = null;
    private SeekBar audioSeekBar = null;
    private ViewGroup alarmExportLayout = null;
    private ViewGroup alarmRecipientsLayout = null;
    private CheckBox alarmExportCheckBox = null;
    private Dialog recipientsDialog = null;
    /**
     * Snapshot of the widgets taken at the end of refreshUI, after they are filled from the camera
     * data. hasChanges compares the live widgets against these values, so any edit made before the
     * first refresh would be compared against the zero and empty defaults below.
     */
    private boolean savedPushAlarm = false;
    private boolean savedMotionDetection = false;
    private int savedMotionSensitivity = 0;
    private boolean savedAudioDetection = false;
    private int savedAudioSensitivity = 0;
    private String savedPicasaId = "";
    private String savedPicasaPassword = "";
    private boolean savedYoutube = false;
    private boolean savedGoogleDrive = false;
    private boolean savedPicasa = false;
    /**
     * Raised in onDismissed and cleared at the end of the first refreshUI. That first refresh
     * styles the seek bars and suppresses the saved toast, which every later refresh shows.
     */
    private boolean needsInitialLoad = false;
    /**
     * Records which checkbox started the target-lock query, so the declined confirm dialog
     * unchecks the same box: true for motion detection, false for audio detection.
     */
    private boolean autoTrackingFromMotion = false;
    private WebView authWebView = null;
    /**
     * One-shot flags set by the Google Drive listeners and cleared by connectionListener, which
     * then runs the token-sent or auth-URL path instead of refreshUI for that completion.
     */
    private boolean gdriveTokenPending = false;
    private boolean gdriveAuthPending = false;
    private String privateKey = "";
    private String jid = "";
    private String firmwareVersion = "";
    private String savedYoutubeId = "";
    private String savedPicasaExtra = "";
    private Button cancelButton = null;
    /**
     * Visibility values in View constant form, where 8 is View.GONE and 0 is View.VISIBLE.
     * onSkipped decides them before the layouts are shown; requestConfigurations, hasChanges,
     * applyBasicChanges and refreshUI touch Google Drive data only when googleDriveVisibility is
     * 0.
     */
    private int googleDriveVisibility = 8;
    private int youtubeVisibility = 8;
    /**
     * SET commands for one Apply. The apply button clears it, hasChanges appends to it,
     * applyBasicChanges may insert at its front, and the whole list is then handed to
     * requestStart2.
     */
    private ArrayList<ConnectionConfig> pendingCommands = new ArrayList();
    private IpcRequestManager commandSender = null;
    private DataHolder dataManager = null;
    private RosterInfo rosterInfo = null;
    private String modelName = "";
    /**
     * Recipients shown in the dialog, where index 0 is the address kept in the network
     * configuration and the rest are the extra SMTP strings. The same list object is handed to
     * EmailAdapter, so adding or deleting in the dialog changes it directly.
     */
    private ArrayList<String> emailList = new ArrayList();
    private String savedRecipient = "";
    private String savedSubject = "";
    private String savedBody = "";
    private String savedServer = "";
    /**
     * Copy of the extra SMTP recipient strings as last loaded by updateEmailList; hasChanges
     * compares the holder's current strings with it to decide whether the SMTP list needs a SET.
     */
    private ArrayList<String> savedEmailList = new ArrayList();
    protected EmailAdapter emailAdapter = null;
    /**
     * Passed to setDialogListener before every request batch on this screen. When run, it shows a
     * not-connected toast and leaves for MainTab.
     */
    private SimpleCallback disconnectedCallback = new SimpleCallback() {
        @Override
        public void onDone() {
            ToastHelper.makeText(EventSetup.this.getApplicationContext(), EventSetup.this.getResources().getString(R.string.Camera_Not_Connected), 0).show();
            EventSetup.this.navigateTo(MainTab.class, null);
        }
    };
    /**
     * Handed to the Google Drive login web view. On dismiss it re-enables the connect button that
     * googleConnectClickListener disabled and lets event popups appear again.
     */
    private DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            EventSetup.this.googleConnectButton.setEnabled(true);
            EventPopupManager.getInstance().setUserPopupEnabled(true);
        }
    };

    /**
     * The reply listeners below mostly share one pattern: responseState 1 carries the camera's
     * answer to a GET and is stored in dataManager, where refreshUI later reads it, while 0 is a
     * SET reply, as the logged isSet value shows, and is only logged.
     */
    private XmppListenerHub.TrackInfoListener motionInfoListener = new XmppListenerHub.TrackInfoListener() {
        @Override
        public void onEvent(int responseState, MotionDetectionData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdVa ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    EventSetup.this.dataManager.setMotionDetection(data);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Stores the video analytics configuration that supported models use for motion detection and
     * its sensitivity.
     */
    private XmppListenerHub.TrackListener vaConfigListener = new XmppListenerHub.TrackListener() {
        @Override
        public void onEvent(int responseState, IpcVaConfigData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdVa6xxx ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    EventSetup.this.dataManager.setIpcVaConfig(data);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Stores the audio detection data that supported models use for the audio checkbox and
     * sensitivity.
     */
    private XmppListenerHub.DataListener audioListener = new XmppListenerHub.DataListener() {
        @Override
        public void onEvent(int responseState, AudioData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdAd ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    EventSetup.this.dataManager.setAccountInfo(data);
                    return;
                default:
                    return;
            }
        }
    };


    /**
     * Stores the address data that backs the YouTube checkbox and credentials.
     */
    private XmppListenerHub.ViewListener youtubeListener = new XmppListenerHub.ViewListener() {
        @Override
        public void onEvent(int responseState, AddressData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdYoutube ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    EventSetup.this.dataManager.setAddressData(data);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Stores the text configuration whose first and second texts hold the Google account id and
     * password, and whose enabled flag backs the Picasa checkbox.
     */
    private XmppListenerHub.QueryListener picasaListener = new XmppListenerHub.QueryListener() {
        @Override
        public void onEvent(int responseState, TextConfigData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdPicasa ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    EventSetup.this.dataManager.setTextConfig(data);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Stores the push alarm enable data for supported models.
     */
    private XmppListenerHub.UpdateListener xmppConfigListener = new XmppListenerHub.UpdateListener() {
        @Override
        public void onEvent(int responseState, EnableData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdXmppConfig ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    EventSetup.this.dataManager.setEnableData(data);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Same storage as youtubeListener, with any exception from the holder caught and logged so the
     * reply thread keeps running.
     */
    private XmppListenerHub.ChangeListener youtubeConfigListener = new XmppListenerHub.ChangeListener() {
        @Override
        public void onEvent(int responseState, AddressData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdYoutubeConfig ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    try {
                        EventSetup.this.dataManager.setAddressData(data);
                        return;
                    } catch (Exception e) {
                        AppLog.logException(EventSetup.TAG, e);
                        return;
                    }
                default:
                    return;
            }
        }
    };

    /**
     * Only logs the reply; nothing is stored.
     */
    private XmppListenerHub.InfoListener videoListener = new XmppListenerHub.InfoListener() {
        @Override
        public void onEvent(int responseState, RelayData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdVideo ==== isSet : ").append(responseState == 0).toString());
        }
    };


    /**
     * Stores the push alarm flag used by models outside the 6xxx path.
     */
    private XmppListenerHub.GroupListener googleConfigListener = new XmppListenerHub.GroupListener() {
        @Override
        public void onEvent(int responseState, EnableFlag data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdGoogle ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    try {
                        EventSetup.this.dataManager.setSystemInfo(data);
                        return;
                    } catch (Exception e) {
                        AppLog.logException(EventSetup.TAG, e);
                        return;
                    }
                default:
                    return;
            }
        }
    };

    /**
     * Stores the value settings reply; a failing store is caught and logged.
     */
    private XmppListenerHub.AlarmListener cmosListener = new XmppListenerHub.AlarmListener() {
        @Override
        public void onEvent(int responseState, ValueSettings data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdCmos ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    try {
                        EventSetup.this.dataManager.setLoginInfo(data);
                        return;
                    } catch (Exception e) {
                        AppLog.logException(EventSetup.TAG, e);
                        return;
                    }
                default:
                    return;
            }
        }
    };

    /**
     * Stores the Google Drive enable flag that refreshUI shows in the Drive checkbox when that
     * section is visible.
     */
    private XmppListenerHub.DetailListener gdriveConfigListener = new XmppListenerHub.DetailListener() {
        @Override
        public void onEvent(int responseState, BoolFlag data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdGDrive ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    try {
                        EventSetup.this.dataManager.setBoolFlag(data);
                        return;
                    } catch (Exception e) {
                        AppLog.logException(EventSetup.TAG, e);
                        return;
                    }
                default:
                    return;
            }
        }
    };

    /**
     * Raising gdriveAuthPending before the URL text is stored is what routes the next
     * get-completion in connectionListener into the web view login instead of refreshUI.
     */
    private XmppListenerHub.EntryListener gdriveAuthUrlListener = new XmppListenerHub.EntryListener() {
        @Override
        public void onEvent(int responseState, LongText data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdGDrive ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    try {
                        EventSetup.this.gdriveAuthPending = true;
                        EventSetup.this.dataManager.setLongText(data);
                        return;
                    } catch (Exception e) {
                        AppLog.logException(EventSetup.TAG, e);
                        return;
                    }
                default:
                    return;
            }
        }
    };

    /**
     * Unlike the others, this acts on responseState 0, the SET reply. The flag makes the next
     * set-completion show the token-sent toast and close the Drive popup instead of refreshing the
     * screen.
     */
    private XmppListenerHub.ReplyListener gdriveTokenListener = new XmppListenerHub.ReplyListener() {
        @Override
        public void onEvent(int responseState, LargeTextBlock data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append("==== onReceiveCmdGDrive ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 0:
                    try {
                        EventSetup.this.gdriveTokenPending = true;
                        return;
                    } catch (Exception e) {
                        AppLog.logException(EventSetup.TAG, e);
                        return;
                    }
                default:
                    return;
            }
        }
    };

    /**
     * Handles the recipient list that the recipients dialog requests on its first show. After the
     * strings are stored, updateEmailList rebuilds emailList from savedRecipient plus these
     * strings and refreshes the adapter, and stop2 is then called on the sender.
     */
    private XmppListenerHub.NoticeListener smtpExternalListener = new XmppListenerHub.NoticeListener() {
        @Override
        public void onEvent(int responseState, StringListData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append(" ==== onReceiveCmdSmtpExternal ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    // A null reply still reaches updateEmailList, which then rebuilds from
                    // whatever record info the holder already has, or does nothing if there is
                    // none.
                    if (data != null) {
                        EventSetup.this.dataManager.setRecordInfo(data);
                        for (String recipient : data.getStrings()) {
                            AppLog.debug2(EventSetup.TAG, "Recipient : " + recipient);
                        }
                        AppLog.debug2(EventSetup.TAG, " ==================================");
                    }
                    EventSetup.this.updateEmailList();
                    EventSetup.this.getHostActivity();
                    EventSetup.this.commandSender.stop2();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Stores the network configuration that carries the e-mail alarm fields read by refreshUI and
     * hasChanges; the debug lines print each field but mask the password.
     */
    private XmppListenerHub.ConfigListener networkConfigListener = new XmppListenerHub.ConfigListener() {
        @Override
        public void onEvent(int responseState, NetworkConfigurationData data) {
            AppLog.debug2(EventSetup.TAG, " ==== onReceiveCmdNetwork6xxx ==== isSet : " + (responseState == 0));

            switch (responseState) {
                case 1:
                    if (data != null) {
                        EventSetup.this.dataManager.setNetworkConfig(data);

                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] getEmailV2Body: " + data.getProxyBypassList(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] getEmailV2Id: " + data.getHostAlias(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] getEmailV2Port: " + data.getPort(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] getEmailV2Pw: ****");
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] getEmailV2Recipient: " + data.getNetmask(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] getEmailV2Sender: " + data.getAddress(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] getEmailV2Server: " + data.getGateway(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] getEmailV2SSLPort: " + data.getMtu(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] getEmailV2Subject: " + data.getProxyUrl(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] isEmailV2Auth: " + data.isAutoConnect(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, "[IPCNetworkConfigurationData6xxx] isEmailV2SSL: " + data.isIpv6Enabled(EventSetup.this.modelName));
                        AppLog.debug2(EventSetup.TAG, " =================================");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Reply to the target-lock GET that the motion and audio checkboxes send on the V6410PN model.
     * The flag block is stored first, and only when its flag is set does the confirm dialog appear
     * for whichever checkbox started the query.
     */
    private XmppListenerHub.AckListener targetLockListener = new XmppListenerHub.AckListener() {
        @Override
        public void onEvent(int responseState, FlagBlockData data) {
            AppLog.debug2(EventSetup.TAG, new StringBuilder().append(" ==== onReceiveCmdTargetLock ==== isSet : ").append(responseState == 0).toString());

            switch (responseState) {
                case 1:
                    EventSetup.this.commandSender.stop2();

                    EventSetup.this.getHostActivity();
                    EventSetup.this.dataManager.setFlagBlock(data);
                    boolean isAutoTrackingEnable = data.isFlagSet();
                    AppLog.debug2(EventSetup.TAG, new StringBuilder().append("[CMD_TRACKING_TARGETLOCK] onSuccess isAutoTrackingEnable=")
                            .append(isAutoTrackingEnable).toString());
                    if (isAutoTrackingEnable) {
                        EventSetup.this.setupLiveCertificate(EventSetup.this.autoTrackingFromMotion);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Completion callback for each request batch: 1 follows a GET batch and 0 a SET batch,
     * matching the logged get and set. A pending Google Drive step takes priority for that one
     * completion; otherwise the batch ends in refreshUI, which fills the widgets and resets the
     * saved snapshot, so after a successful Apply the new values become the baseline.
     */
    CodeCallback connectionListener = new CodeCallback() {
        @Override
        public void onCode(int finished) {
            switch (finished) {
                case 1:
                    try {
                        AppLog.debug2(TAG, "onComplete get");

                        if (!gdriveAuthPending) {
                            refreshUI();
                            return;
                        }

                        getHostActivity();
                        // Cleared before the URL is checked, so an empty or missing URL does not
                        // keep diverting later get-completions away from refreshUI.
                        gdriveAuthPending = false;
                        // Without a URL the login cannot start, so the connect button is
                        // re-enabled for another try; the log text reads false although the call
                        // enables it.
                        if (dataManager.getLongText() == null) {
                            if (googleConnectButton != null) {
                                AppLog.debug2(TAG, "mbtnGoogleConnect.setEnabled(false)");
                                googleConnectButton.setEnabled(true);
                            }
                            return;
                        }

                        String authUrl = dataManager.getLongText().getText();
                        if (AppUtils.isEmpty2(authUrl)) {
                            if (googleConnectButton != null) {
                                AppLog.debug2(TAG, "mbtnGoogleConnect.setEnabled(false)");
                                googleConnectButton.setEnabled(true);
                            }
                            return;
                        }

                        AppLog.debug2("WebView", " =========  WebView Load");
                        // Builds the login web view from the data holder, the sender, both
                        // callbacks and the URL, then loads the URL into it; loadAuthUrl does
                        // nothing if the build returned null.
                        authWebView = createGoogleLoginWebView(EventSetup.this, dataManager, commandSender, disconnectedCallback, dialogDismissListener, authUrl);
                        loadAuthUrl(authUrl);
                        AppLog.debug2(TAG, "Auth Url = " + authUrl);
                        return;
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                        return;
                    }
                case 0:
                    try {
                        AppLog.debug2(TAG, "onComplete set");

                        if (!gdriveTokenPending) {
                            refreshUI();
                            return;
                        }

                        getHostActivity();
                        // Cleared first so only this one set-completion shows the token-sent toast
                        // and closes the Drive popup; later ones refresh the screen as usual.
                        gdriveTokenPending = false;
                        ToastHelper.makeTextFromResource(activity, R.string.google_drive_send_token_success, 0).show();
                        dismissGDrivePopup();
                        return;
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                        return;
                    }
            }
        }
    };

    /**
     * Starts the Drive login by asking the camera for its auth URL. The button stays disabled
     * until the URL comes back empty or the login dialog is dismissed, so a second request cannot
     * start while one is running.
     */
    private View.OnClickListener googleConnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (googleConnectButton != null) {
                AppLog.debug2(TAG, "mbtnGoogleConnect.setEnabled(false)");
                googleConnectButton.setEnabled(false);
            }

            setDialogListener(disconnectedCallback);

            ArrayList<ConnectionConfig> commands = new ArrayList();
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_GDRIVE_GET_AUTH_URL));

            commandSender.requestStart2(commands, dataManager);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: onDismissed loads the model name and firmware that onSetFailed needs
        // to pick the layout, onSetFailed finds the views that onZoneLoaded and setupListeners
        // use, and onSetup creates commandSender, which requestConfigurations sends through.
        onDismissed();
        onSetFailed();
        onZoneLoaded();
        setupListeners();
        onSetup();

        // A JID not in the roster or an unknown model gets only the disconnect callback; no
        // settings are requested, so refreshUI never fills the widgets.
        if (!deviceManager.isRosterEntry(jid) || AppUtils.isUnknownModel(modelName)) {
            setDialogListener(disconnectedCallback);
            return;
        }

        requestConfigurations();
    }

    /**
     * Loads the camera identity from the intent extras. When modelName is missing or empty it
     * falls back to the roster entry and then to the device manager's lookup by JID.
     * needsInitialLoad is raised here so the first refreshUI counts as the initial fill.
     */
    private void onDismissed() {
        Bundle extras = getIntent().getExtras();
        needsInitialLoad = true;
        if (extras != null) {
            privateKey = extras.getString("privateKey");
            jid = extras.getString("JID");
            firmwareVersion = extras.getString("extrasFirmwareVersion");
            rosterInfo = deviceManager.getRosterInfo(jid);
            modelName = extras.getString("modelName");
        }
        if (AppUtils.isEmpty2(modelName)) {
            if (rosterInfo != null) {
                modelName = rosterInfo.getModelName();
            } else {
                modelName = deviceManager.getModelName2(jid);
            }
        }
    }

    /**
     * YouTube stays hidden in every branch. Google Drive is shown only for a legacy model whose
     * firmware passes the Drive version check; for example, a non-legacy model keeps both sections
     * at GONE whatever its firmware reports.
     */
    private void onSkipped() {
        youtubeVisibility = 8;
        if (!AppUtils.isLegacyModel(modelName)) {
            googleDriveVisibility = 8;
        } else if (AppUtils.isGoogleDriveFirmwareNewer(firmwareVersion, modelName)) {
            googleDriveVisibility = 0;
            youtubeVisibility = 8;
        } else {
            googleDriveVisibility = 8;
        }
    }

    /**
     * Inflates the layout for the model. The newer layout is used only for MODEL_SNH_1011N,
     * MODEL_SNH_1011NV and MODEL_SNH_P6410BN when the firmware supports Google Photo, and only the
     * 1011 pair also replaces the certificate description text. Every findViewById below depends
     * on this inflated tree.
     */
    private void onSetFailed() {
        switch (AppUtils.getModelType(modelName)) {
            case MODEL_SNH_1010N:
                setContentView(R.layout.general_setup_event);
                break;
            case MODEL_SNH_1011N:
            case MODEL_SNH_1011NV:
                if (!AppUtils.isSupportGooglePhoto(firmwareVersion, modelName)) {
                    setContentView(R.layout.general_setup_event);
                    break;
                } else {
                    setContentView(R.layout.general_setup_event_new);
                    ((TextView) findViewById(R.id.tvCertificateDuration)).setText(getString(R.string.event_setup_authtoken_picasa_gdrive_describe));
                    break;
                }
            case MODEL_SNH_P6410BN:
                if (!AppUtils.isSupportGooglePhoto(firmwareVersion, modelName)) {
                    setContentView(R.layout.general_setup_event);
                    break;
                } else {
                    setContentView(R.layout.general_setup_event_new);
                    break;
                }
            default:
                setContentView(R.layout.general_setup_event);
                break;
        }
        // The Drive checkbox, Drive layout and connect button are used without null checks here
        // and in onSkipped's follow-up, so each layout chosen above has to contain them.
        googleDriveCheckBox = (CheckBox) findViewById(R.id.chk_google_drive_event);
        googleDriveLayout = (ViewGroup) findViewById(R.id.checkGoogleDriveLayout);
        googleConnectButton = (Button) findViewById(R.id.btnGoogleConnect);
        googleConnectButton.setOnClickListener(googleConnectClickListener);

        activity = this;

        applyButton = (Button) findViewById(R.id.btn_apply);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        pushAlarmCheckBox = (CheckBox) findViewById(R.id.chk_push_alarm);
        motionDetectionCheckBox = (CheckBox) findViewById(R.id.chk_motion_detection);
        audioDetectionCheckBox = (CheckBox) findViewById(R.id.chk_audio_detection);
        googleAccountLayout = (ViewGroup) findViewById(R.id.googleAccountSettingLayout);
        youtubeLayout = (ViewGroup) findViewById(R.id.checkYoutubeLayout);
        youtubeCheckBox = (CheckBox) findViewById(R.id.chk_youtube_event);
        picasaCheckBox = (CheckBox) findViewById(R.id.chk_picasa_event);
        motionSeekBar = (SeekBar) findViewById(R.id.seekbarMotionSensitivity);
        audioSeekBar = (SeekBar) findViewById(R.id.seekbarAudioSensitivity);
        // onSkipped must run before these two calls because it decides the visibility values they
        // apply.
        onSkipped();
        googleDriveLayout.setVisibility(googleDriveVisibility);
        youtubeLayout.setVisibility(youtubeVisibility);

        motionDetectionCheckBox.setEnabled(true);
        audioDetectionCheckBox.setEnabled(true);
        motionSeekBar.setEnabled(true);
        audioSeekBar.setEnabled(true);

        // Only on the V6410PN model, and only when the box becomes checked, the current
        // target-lock state is fetched; the reply decides whether the confirm dialog appears.
        // Unchecking sends nothing here, and the toggle itself is sent on Apply through
        // hasChanges.
        motionDetectionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isV6410PnModel(modelName)) {

                    boolean checked = motionDetectionCheckBox.isChecked();
                    AppLog.debug2(TAG, "[MotionDetection] clicked isChecked:" + checked);

                    if (checked) {
                        autoTrackingFromMotion = true;
                        setDialogListener(disconnectedCallback);
                        ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>(1);
                        commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_TRACKING_TARGETLOCK));
                        commandSender.requestStart2(commands, dataManager);
                    }
                }
            }
        });

        // Mirror of the motion handler for audio detection; autoTrackingFromMotion is set false so
        // a declined confirm unchecks the audio box instead.
        audioDetectionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isV6410PnModel(modelName)) {
                    boolean checked = audioDetectionCheckBox.isChecked();
                    AppLog.debug2(TAG, "[AudioDetection] clicked isChecked:" + checked);
                    if (checked) {
                        autoTrackingFromMotion = false;
                        setDialogListener(disconnectedCallback);
                        ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>(1);
                        commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_TRACKING_TARGETLOCK));
                        commandSender.requestStart2(commands, dataManager);
                    }
                }
            }
        });

        // Section visibility per model type: the 1011 pair shows only Picasa, and only with Google
        // Photo support; the 6xxx-series types show the Google account, alarm export and
        // recipients sections but hide Picasa; MODEL_SNH_1010N hides all four; any other type
        // keeps the layout's defaults. The null checks cover layouts that lack a section.
        CameraModel modelType = AppUtils.getModelType(modelName);
        picasaLayout = (ViewGroup) findViewById(R.id.checkPicasaLayout);
        alarmExportLayout = (ViewGroup) findViewById(R.id.alarmExportLayout);
        alarmRecipientsLayout = (ViewGroup) findViewById(R.id.alarmRecipientsLayout);
        alarmExportCheckBox = (CheckBox) findViewById(R.id.alarmExportCheckBox);
        boolean isSupportGooglePhoto = AppUtils.isSupportGooglePhoto(firmwareVersion, modelName);
        int picasaVisibility = View.GONE;
        switch (modelType) {
            case MODEL_SNH_1011N:
            case MODEL_SNH_1011NV:
                if (googleAccountLayout != null) {
                    googleAccountLayout.setVisibility(View.GONE);
                }
                if (picasaLayout != null) {
                    if (isSupportGooglePhoto) {
                        picasaVisibility = View.VISIBLE;
                    }
                    picasaLayout.setVisibility(picasaVisibility);
                }
                if (alarmExportLayout != null) {
                    alarmExportLayout.setVisibility(View.GONE);
                }
                if (alarmRecipientsLayout != null) {
                    alarmRecipientsLayout.setVisibility(View.GONE);
                    break;
                }
                break;
            case MODEL_SNH_P6410BN:
            case MODEL_SNH_V6110BN:
            case MODEL_SNH_E6411BN:
            case MODEL_SNH_V6414BN:
            case MODEL_SNH_V6430BN:
            case MODEL_SNH_C6417BN:
            case MODEL_SNH_E6440BN:
            case MODEL_SNH_V6410PN:
                if (googleAccountLayout != null) {
                    googleAccountLayout.setVisibility(View.VISIBLE);
                }
                if (picasaLayout != null) {
                    picasaLayout.setVisibility(View.GONE);
                }
                if (alarmExportLayout != null) {
                    alarmExportLayout.setVisibility(View.VISIBLE);
                }
                if (alarmRecipientsLayout != null) {
                    alarmRecipientsLayout.setVisibility(View.VISIBLE);
                    break;
                }
                break;
            case MODEL_SNH_1010N:
                if (googleAccountLayout != null) {
                    googleAccountLayout.setVisibility(View.GONE);
                }
                if (picasaLayout != null) {
                    picasaLayout.setVisibility(View.GONE);
                }
                if (alarmExportLayout != null) {
                    alarmExportLayout.setVisibility(View.GONE);
                }
                if (alarmRecipientsLayout != null) {
                    alarmRecipientsLayout.setVisibility(View.GONE);
                    break;
                }
                break;
            default:
                break;
        }
        pushAlarmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    /**
     * Both seek bars get a maximum of 5. Together with the progress listeners that lift 0 to 1,
     * each bar effectively ranges from 1 to 5, which keeps the progress minus one indexes in apply
     * code within 0 to 4.
     */
    private void onZoneLoaded() {
        try {
            if (AppUtils.isSupportedModel(modelName)) {
                motionSeekBar.setMax(5);
            } else {
                motionSeekBar.setMax(5);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        audioSeekBar.setMax(5);
    }

    /**
     * The seek bar, Google account and recipients handlers are attached first, then the apply and
     * cancel buttons; all need the views found by onSetFailed.
     */
    private void setupListeners() {
        setupSeekBarListeners();
        setupGoogleAccountLayout();
        setupRecipientsLayout();

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View block) {
                // With no network only a toast is shown. Otherwise the list is cleared and
                // hasChanges fills it; no changes gives a toast and nothing is sent. A null
                // rosterInfo returns silently after the commands are built. Supported models write
                // the 6xxx-style holder data and others the basic data before sending.
                if (NetworkUtil.isNetworkConnected()) {
                    pendingCommands.clear();

                    boolean hasChanges = hasChanges();
                    if (!hasChanges) {
                        ToastHelper.makeText(activity, getString(R.string.Not_changed_item), 0).show();
                        return;
                    }

                    if (rosterInfo == null) {
                        return;
                    }

                    if (AppUtils.isSupportedModel(modelName)) {
                        applyNetworkChanges();
                    } else {
                        applyBasicChanges();
                    }
                    return;
                }
                ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Network_Disconnected), 0).show();
            }
        });

        // Cancel closes the screen directly, while the back key navigates to CameraSetup with the
        // camera's JID and key.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EventSetup.this.finish();
            }
        });
    }

    /**
     * Dismissing here runs the recipients dialog's dismiss listener, which clears recipientsDialog
     * and re-enables popups, so the dialog does not outlive the paused screen.
     */
    @Override
    protected void onPause() {
        if (recipientsDialog != null && recipientsDialog.isShowing()) {
            recipientsDialog.dismiss();
        }
        super.onPause();
    }

    private void setupRecipientsLayout() {
        alarmRecipientsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event popups are held off while the dialog is open; the dialog's dismiss
                // listener turns them back on.
                EventPopupManager.getInstance().setUserPopupEnabled(false);

                // Only one recipients dialog at a time: a tap while recipientsDialog is non-null
                // returns, and it stays non-null until the dismiss listener clears it. The layout
                // is also disabled until the dialog has shown.
                synchronized (EventSetup.class) {
                    if (recipientsDialog != null) {
                        return;
                    }

                    alarmRecipientsLayout.setEnabled(false);
                    recipientsDialog = new Dialog(activity, R.style.EventAlarmDialog);
                }

                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.event_setup_email_recipients_management, null);

                final EditText emailField = (EditText) dialogView.findViewById(R.id.etAlarmRecipientEmail);
                emailField.setFilters(AppUtils.EMAIL_FILTERS);
                final Button addButton = (Button) dialogView.findViewById(R.id.addButton);
                ListView emailListView = (ListView) dialogView.findViewById(R.id.emailListView);
                Button emailOkButton = (Button) dialogView.findViewById(R.id.emailOkButton);
                Button emailCancelButton = (Button) dialogView.findViewById(R.id.emailCancelButton);

                // Runs on every notifyDataSetChanged. At five or more recipients the add button is
                // disabled; below five it is re-enabled only when the field holds text. For
                // example, deleting the fifth entry with an empty field leaves the button
                // disabled.
                emailAdapter = new EmailAdapter(activity, R.layout.event_setup_email_item, emailList, new EmailCountListener() {
                    @Override
                    public void onCountChanged(int count) {
                        if (count >= 5) {
                            addButton.setEnabled(false);
                            return;
                        }
                        String temp = emailField.getText().toString();
                        if (!temp.equals("")) {
                            addButton.setEnabled(true);
                        }
                    }
                });
                emailListView.setAdapter(emailAdapter);
                emailAdapter.notifyDataSetChanged();
                // Starts disabled because the field is empty; the text watcher and the count
                // listener enable it later.
                addButton.setEnabled(false);

                emailField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable text) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    }

                    // Empty text disables add. With exactly five recipients the button is left as
                    // the count listener set it, which is disabled; otherwise any text enables it.
                    @Override
                    public void onTextChanged(CharSequence text, int s, int before, int count) {
                        if (text == null) {
                            addButton.setEnabled(false);
                        } else if (text.length() == 0) {
                            addButton.setEnabled(false);
                        } else if (emailAdapter.getCount() == 5) {
                        } else {
                            addButton.setEnabled(true);
                        }
                    }
                });
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank input is ignored. A valid address is appended to emailList through
                        // the adapter, and clearing the field then fires the text watcher, which
                        // disables add. An invalid address only shows a toast. Repeated addresses
                        // are added again, since nothing checks for duplicates.
                        String email = emailField.getText().toString();
                        if (AppUtils.isEmpty2(email)) {
                            return;
                        }
                        boolean isValidEmail = AppUtils.isValidEmail(email);
                        if (isValidEmail) {
                            emailAdapter.addEmail(email);
                            emailAdapter.notifyDataSetChanged();
                            emailField.setText("");
                            return;
                        }
                        ToastHelper.makeText(EventSetup.this, EventSetup.this.getString(R.string.Invalid_Email), 0).show();
                    }
                });

                recipientsDialog.setCanceledOnTouchOutside(false);
                // Closing with back discards unsaved edits: refreshEmailList rebuilds emailList
                // from the values still in dataManager.
                recipientsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        refreshEmailList();
                    }
                });

                // -1 is MATCH_PARENT, so the content fills the dialog in both directions.
                recipientsDialog.addContentView(dialogView, new WindowManager.LayoutParams(-1, -1));
                recipientsDialog.setTitle(R.string.alarm_recipients_title);
                // Once shown, the layout is re-enabled and the window stretched to full width and
                // height. The recipients list is fetched only the first time, while the holder has
                // no record info yet; smtpExternalListener then fills the list.
                recipientsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        alarmRecipientsLayout.setEnabled(true);

                        WindowManager.LayoutParams params = recipientsDialog.getWindow().getAttributes();
                        params.width = -1;
                        params.height = -1;
                        recipientsDialog.getWindow().setAttributes(params);

                        if (dataManager.getRecordInfo() == null) {
                            setDialogListener(disconnectedCallback);
                            ArrayList<ConnectionConfig> commands = new ArrayList();
                            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_SMTP_EXT_CONFIG));
                            commandSender.requestStart2(commands, dataManager);
                        }
                    }
                });
                // Clearing recipientsDialog is what lets the next tap on the layout open a new
                // dialog.
                recipientsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        EventPopupManager.getInstance().setUserPopupEnabled(true);
                        alarmRecipientsLayout.setEnabled(true);
                        recipientsDialog = null;
                    }
                });
                recipientsDialog.show();

                // Copies the dialog result into the network configuration held in dataManager;
                // nothing is sent until Apply, where hasChanges compares these values with the
                // snapshot. Server, two port fields, subject and body are written with fixed
                // values, the two boolean settings are turned on, and the account fields take the
                // Google id and password when the text config is loaded.
                emailOkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recipientsDialog.dismiss();
                        NetworkConfigurationData data = dataManager.getNetworkConfig();
                        // A non-empty gateway is what refreshUI later reads as alarm export being
                        // on, so this mirrors the export checkbox: checked writes the fixed SMTP
                        // host, unchecked writes an empty string.
                        if (alarmExportCheckBox.isChecked()) {
                            data.setGateway(modelName, "smtp.gmail.com");
                        } else {
                            data.setGateway(modelName, "");
                        }
                        data.setAutoConnect(modelName, true);
                        data.setIpv6Enabled(modelName, true);
                        data.setPort(modelName, 465);
                        data.setMtu(modelName, 465);
                        data.setProxyUrl(modelName, "Event Alarm");
                        data.setProxyBypassList(modelName, "Event Alarm Detection");
                        TextConfigData picasaData = dataManager.getTextConfig();
                        if (picasaData != null) {
                            AppLog.debug2(TAG, "[EmailAlarm] Sender ID = " + picasaData.getFirstText());
                            data.setHostAlias(modelName, picasaData.getFirstText());
                            data.setDnsSuffix(modelName, picasaData.getSecondText());
                            data.setAddress(modelName, picasaData.getFirstText());
                        }

                        // Example: [a, b, c] stores a as the netmask value and [b, c] as the SMTP
                        // strings; [a] stores a and clears the strings; an empty list clears both.
                        // The extra strings are written only when record info has been loaded.
                        int emailCount = emailList.size();
                        if (emailCount == 0) {
                            data.setNetmask(modelName, "");
                            dataManager.setNetworkConfig(data);
                            if (dataManager.getRecordInfo() != null) {
                                dataManager.getRecordInfo().setStrings(null);
                            }
                        } else {
                            // The first recipient is kept in the network configuration, the rest in the SMTP list
                            data.setNetmask(modelName, (String) emailList.get(0));
                            dataManager.setNetworkConfig(data);
                            StringListData recordInfo;
                            if (emailCount > 1) {
                                recordInfo = dataManager.getRecordInfo();
                                if (recordInfo != null) {
                                    recordInfo.setStrings(new ArrayList<String>(emailList.subList(1, emailCount)));
                                    dataManager.setRecordInfo(recordInfo);
                                    return;
                                }
                                return;
                            }
                            recordInfo = dataManager.getRecordInfo();
                            if (recordInfo != null) {
                                recordInfo.setStrings(null);
                                dataManager.setRecordInfo(recordInfo);
                            }
                        }
                    }
                });

                emailCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recipientsDialog.dismiss();
                        refreshEmailList();
                    }
                });
            }
        });
        // Writes the gateway into the holder as soon as the box changes, so hasChanges sees a
        // server change even if the recipients dialog is never opened. Before the network
        // configuration is loaded the change is not recorded.
        alarmExportCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NetworkConfigurationData emailData = dataManager.getNetworkConfig();
                if (emailData != null) {
                    if (isChecked) {
                        emailData.setGateway(modelName, "smtp.gmail.com");
                    } else {
                        emailData.setGateway(modelName, "");
                    }
                    dataManager.setNetworkConfig(emailData);
                }
            }
        });
    }

    /**
     * Rebuilds the recipient list from the holder: the network configuration's address first, when
     * not empty, followed by the extra SMTP strings. Used when the dialog is cancelled to throw
     * away edits made only in emailList.
     */
    private void refreshEmailList() {
        emailList.clear();
        NetworkConfigurationData emailData = dataManager.getNetworkConfig();
        String recipient = "";
        if (emailData != null) {
            recipient = emailData.getNetmask(modelName);
            if (!AppUtils.isEmpty2(recipient)) {
                emailList.add(recipient);
            }
        }


        StringListData recordInfo = dataManager.getRecordInfo();
        if (recordInfo != null) {
            ArrayList<String> data = recordInfo.getStrings();

            if (data != null && data.size() != 0) {
                emailList.addAll(data);
            }
        }

        if (emailAdapter != null) {
            emailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the Google account dialog whose id and password are reused as the upload credentials
     * and the e-mail sender. Event popups are held off until the dialog is dismissed, and any
     * exception while building it is logged so the tap does nothing.
     */
    private void setupGoogleAccountLayout() {
        googleAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventPopupManager.getInstance().setUserPopupEnabled(false);

                try {
                    AlertDialog.Builder googleAccount = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                    View inflater = View.inflate(activity, R.layout.general_setup_youtube, null);
                    final EditText youtubeIdField = (EditText) inflater.findViewById(R.id.xmlYoutubeIdEditText);
                    final EditText passwordField = (EditText) inflater.findViewById(R.id.xmlYoutubePWEditText);
                    final CheckBox showPasswordCheckBox = (CheckBox) inflater.findViewById(R.id.xmlYoutubePWShowCheckBox);
                    Button createGoogleIdButton = (Button) inflater.findViewById(R.id.btnGoogle);
                    Button googleAccessButton = (Button) inflater.findViewById(R.id.googleAccessButton);
                    // The access link row, its divider and the duration text are hidden for every
                    // model on this screen.
                    ViewGroup accessLayout = (ViewGroup) inflater.findViewById(R.id.googleAccessLinearLayout);
                    View bottomLine = inflater.findViewById(R.id.createGoogleIdBottomLine);
                    TextView durationText = (TextView) inflater.findViewById(R.id.googleAccessDurationTextView);
                    accessLayout.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                    durationText.setVisibility(View.GONE);
                    googleAccessButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com/accounts/DisplayUnlockCaptcha"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            EventSetup.this.startActivity(intent);
                        }
                    });
                    TextView describeText = (TextView) inflater.findViewById(R.id.googleDescibeTextView);
                    if (youtubeVisibility == 0) {
                        describeText.setText(getString(R.string.wizard_youtube_wifi_direct_title));
                    } else {
                        // The description for the 6xxx-series models refers to alarm export; every
                        // other model gets the Picasa description.
                        CameraModel modelType = AppUtils.getModelType(modelName);
                        switch (modelType) {
                            case MODEL_SNH_V6110BN:
                            case MODEL_SNH_E6411BN:
                            case MODEL_SNH_V6410PN:
                            case MODEL_SNH_V6414BN:
                            case MODEL_SNH_V6430BN:
                            case MODEL_SNH_C6417BN:
                            case MODEL_SNH_E6440BN:
                            case MODEL_SNH_P6410BN:
                                describeText.setText(getString(R.string.alarm_export_describe));
                                break;
                            default:
                                describeText.setText(getString(R.string.google_account_popup_describe_picasa));
                                break;
                        }
                    }

                    youtubeIdField.setPrivateImeOptions("defaultInputmode=english;");
                    youtubeIdField.setFilters(AppUtils.EMAIL_FILTERS);
                    // The fields are prefilled only when both the stored id and password are
                    // non-empty; if either is missing, both fields start empty.
                    TextConfigData picasaData = dataManager.getTextConfig();
                    if (picasaData != null) {
                        String firstText = picasaData.getFirstText();
                        String secondText = picasaData.getSecondText();
                        if (firstText == null || firstText.length() <= 0 || secondText == null || secondText.length() <= 0) {
                            youtubeIdField.setText("");
                            passwordField.setText("");
                        } else {
                            youtubeIdField.setText(firstText);
                            passwordField.setText(secondText);
                        }
                    }
                    showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            AppLog.info2(TAG, "onCheckedChanged");
                            AppUtils.setPasswordVisible(passwordField, isChecked);
                        }
                    });

                    googleAccount.setView(inflater);
                    // Same single-dialog guard as the recipients dialog: a second tap before
                    // dismissal returns, since googleAccountDialog is cleared only in the dismiss
                    // listener.
                    synchronized (EventSetup.class) {
                        if (googleAccountDialog != null) {
                            return;
                        }

                        googleAccountLayout.setEnabled(false);
                        googleAccountDialog = googleAccount.create();
                        googleAccountDialog.setCanceledOnTouchOutside(false);
                    }
                    googleAccountDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            googleAccountLayout.setEnabled(true);
                        }
                    });
                    googleAccountDialog.show();
                    // Width is set after show, when the dialog's window attributes exist; -1 is
                    // MATCH_PARENT.
                    WindowManager.LayoutParams parameters = googleAccountDialog.getWindow().getAttributes();
                    parameters.width = -1;
                    googleAccountDialog.getWindow().setAttributes(parameters);
                    createGoogleIdButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://accounts.google.com/SignUp"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            EventSetup.this.startActivity(intent);
                        }
                    });
                    Button okButton = (Button) inflater.findViewById(R.id.btn_ok);
                    Button cancelButton = (Button) inflater.findViewById(R.id.btn_cancel);
                    // Both fields blank clears the stored credentials. Otherwise the id must be
                    // present and a valid e-mail address and the password present; each failure
                    // only shows a toast and keeps the dialog open. Accepted values go to the
                    // Picasa text config and the e-mail account fields, and also to the YouTube
                    // data on models outside the 6xxx path. Nothing is sent until Apply detects
                    // the change.
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String id = youtubeIdField.getText().toString().trim();
                                String pass = passwordField.getText().toString().trim();
                                if (AppUtils.isEmpty2(id) && AppUtils.isEmpty2(pass)) {
                                    AddressData youtubeData;
                                    if (!AppUtils.isSupportedModel(modelName)) {
                                        youtubeData = dataManager.getAddressData();
                                        youtubeData.setEnabled(youtubeCheckBox.isChecked());
                                        youtubeData.setPrimaryAddress("");
                                        youtubeData.setSecondaryAddress("");
                                    }
                                    TextConfigData picasaData = dataManager.getTextConfig();
                                    picasaData.setEnabled(picasaCheckBox.isChecked());
                                    picasaData.setFirstText("");
                                    picasaData.setSecondText("");
                                    NetworkConfigurationData data = dataManager.getNetworkConfig();
                                    if (data != null) {
                                        data.setHostAlias(modelName, "");
                                        data.setDnsSuffix(modelName, "");
                                    }
                                    googleAccountDialog.dismiss();

                                } else {
                                    if (AppUtils.isEmpty2(id)) {
                                        ToastHelper.makeText(activity, getString(R.string.Enter_ID), 0).show();
                                        return;
                                    }
                                    if (!AppUtils.isValidEmail(youtubeIdField.getText().toString())) {
                                        ToastHelper.makeText(activity, getString(R.string.Invalid_Email), 0).show();
                                        return;
                                    } else if (AppUtils.isEmpty2(pass)) {
                                        ToastHelper.makeText(activity, getString(R.string.Enter_PW), 0).show();
                                    } else {

                                        AddressData youtubeData = dataManager.getAddressData();
                                        TextConfigData picasaData = dataManager.getTextConfig();
                                        NetworkConfigurationData emailData = dataManager.getNetworkConfig();
                                        boolean isYoutubeEnabled = youtubeCheckBox.isChecked();
                                        boolean isPicasaEnabled = picasaCheckBox.isChecked();
                                        if (id.equals("") || pass.equals("")) {
                                            if (!AppUtils.isSupportedModel(modelName)) {
                                                youtubeData.setEnabled(isYoutubeEnabled);
                                                youtubeData.setPrimaryAddress("");
                                                youtubeData.setSecondaryAddress("");
                                            }
                                            picasaData.setEnabled(isPicasaEnabled);
                                            picasaData.setFirstText("");
                                            picasaData.setSecondText("");
                                            if (emailData != null) {
                                                emailData.setHostAlias(modelName, "");
                                                emailData.setDnsSuffix(modelName, "");
                                            }
                                        } else {
                                            if (!AppUtils.isSupportedModel(modelName)) {
                                                youtubeData.setEnabled(isYoutubeEnabled);
                                                youtubeData.setPrimaryAddress(id);
                                                youtubeData.setSecondaryAddress(pass);
                                            }
                                            picasaData.setEnabled(isPicasaEnabled);
                                            picasaData.setFirstText(id);
                                            picasaData.setSecondText(pass);
                                            if (emailData != null) {
                                                emailData.setHostAlias(modelName, id);
                                                emailData.setDnsSuffix(modelName, pass);
                                            }
                                        }
                                        googleAccountDialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                AppLog.logException(TAG, e);
                            }
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            googleAccountDialog.dismiss();
                        }
                    });

                    // After the dialog closes, alarm export and recipients are enabled only when
                    // the holder now has both an id and a password, since e-mail alarms use that
                    // account as the sender.
                    googleAccountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            EventPopupManager.getInstance().setUserPopupEnabled(true);

                            googleAccountDialog = null;
                            googleAccountLayout.setEnabled(true);

                            if (dataManager != null) {
                                TextConfigData picasaData = dataManager.getTextConfig();
                                boolean isEnabled = picasaData != null
                                        && !AppUtils.isEmpty2(picasaData.getFirstText())
                                        && !AppUtils.isEmpty2(picasaData.getSecondText());
                                releaseSessionManager(isEnabled);
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }
            }
        });
    }

    /**
     * Dims and disables the alarm export and recipients sections when no Google account is stored,
     * and restores them when one is. Sections that are not VISIBLE are left untouched.
     */
    private void releaseSessionManager(boolean isAvailable) {
        if (alarmExportLayout != null && alarmExportLayout.getVisibility() == 0) {
            AppUtils.setViewDimmed(alarmExportLayout, !isAvailable);
            alarmExportCheckBox.setEnabled(isAvailable);
        }
        if (alarmRecipientsLayout != null && alarmRecipientsLayout.getVisibility() == 0) {
            AppUtils.setViewDimmed(alarmRecipientsLayout, !isAvailable);
            alarmRecipientsLayout.setEnabled(isAvailable);
        }
    }

    private void setupSeekBarListeners() {
        try {
            // Progress 0 is pushed back to 1, so the motion level stays in 1 to 5; the setProgress
            // call fires this listener once more with 1.
            motionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                    AppLog.debug2(TAG, "Motion Progress Changed progress = " + arg1 + ", fromUser = " + arg2);
                    if (motionSeekBar.getProgress() == 0) {
                        motionSeekBar.setProgress(1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {

                }
            });

            // Same floor for audio: with a maximum of 5 the level stays in 1 to 5, which keeps
            // AUDIO_SENSITIVITY_LEVELS indexed from 0 to 4.
            audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                    AppLog.debug2(TAG, "Audio Progress Changed progress = " + arg1 + ", fromUser = " + arg2);
                    if (arg0.getProgress() == 0) {
                        arg0.setProgress(1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    /**
     * Builds the data holder, the reply listener hub and the request manager once; later calls
     * keep the existing manager. With an empty JID nothing is built and commandSender stays null.
     */
    @Override
    protected void onSetup() {
        if (AppUtils.isEmpty2(jid)) {
            return;
        }

        if (commandSender == null) {
            if (dataManager == null) {
                dataManager = new DataHolder();
            }
            // Each setter routes one kind of camera reply to the matching listener above, so a
            // reply type without a listener here is not stored.
            XmppListenerHub listener = new XmppListenerHub();

            listener.setTrackInfoListener(motionInfoListener);
            listener.setTrackListener(vaConfigListener);
            listener.setDataListener(audioListener);
            listener.setViewListener(youtubeListener);
            listener.setQueryListener(picasaListener);
            listener.setUpdateListener(xmppConfigListener);
            listener.setChangeListener(youtubeConfigListener);
            listener.setInfoListener(videoListener);
            listener.setGroupListener(googleConfigListener);
            listener.setAlarmListener(cmosListener);
            listener.setDetailListener(gdriveConfigListener);
            listener.setEntryListener(gdriveAuthUrlListener);
            listener.setReplyListener(gdriveTokenListener);
            listener.setAckListener(targetLockListener);
            listener.setNoticeListener(smtpExternalListener);
            listener.setConfigListener(networkConfigListener);

            // connectionListener receives batch completions, so every request sent through this
            // manager ends in refreshUI or one of the Google Drive paths.
            commandSender = new IpcRequestManager(connectionListener, listener, this, jid);
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to CameraSetup with the JID and key that were read from this screen's
        // extras.
        Bundle bundle = new Bundle();
        bundle.putString("JID", jid);
        bundle.putString("privateKey", privateKey);
        navigateTo(CameraSetup.class, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The account dialog is dismissed here so it does not stay attached to a stopped screen;
        // its dismiss listener clears the field and re-enables the layout.
        if (googleAccountDialog != null && googleAccountDialog.isShowing()) {
            googleAccountDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder is cleared and dropped here, so reply listeners and dialog handlers must not
        // run after this point.
        if (googleAccountDialog != null && googleAccountDialog.isShowing()) {
            googleAccountDialog.dismiss();
        }
        if (dataManager != null) {
            dataManager.clear();
            dataManager = null;
        }
    }

    /**
     * Applies results returned by other setup screens as semicolon-separated fields. Code 100 sets
     * motion and tamper, e.g. "1;3;0;2" enables motion at 3 and disables tamper at level 2. Code
     * 200 sets mic and speaker: a mic of 0 disables the mic and keeps its old level. Codes 300 and
     * 400 set YouTube or Picasa data, with id and password cleared when fewer than three fields
     * arrive. Parse errors and null data are logged and skipped, and super is still called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            boolean isEnable;
            String[] mediaArray;
            String[] youtubeArray;
            String[] picasaArray;
            if (resultCode == 100) {
                mediaArray = data.getStringExtra("alarm").split(";");
                isEnable = Integer.parseInt(mediaArray[0].trim()) == 1;
                dataManager.getMotionDetection().setMotionEnabled(isEnable);
                dataManager.getMotionDetection().setMotionSensitivity(Integer.parseInt(mediaArray[1].trim()));
                isEnable = Integer.parseInt(mediaArray[2].trim()) == 1;
                dataManager.getMotionDetection().setTamperEnabled(isEnable);
                dataManager.getMotionDetection().setTamperLevel(Integer.parseInt(mediaArray[3].trim()));

            } else if (resultCode == 200) {
                mediaArray = data.getStringExtra("media").split(";");
                int mic = Integer.parseInt(mediaArray[0].trim());
                int speaker = Integer.parseInt(mediaArray[1].trim());
                if (rosterInfo != null) {
                    if (AppUtils.isSupportedModel(modelName)) {
                        MediaConfigurationData media = dataManager.getMediaConfig();
                        isEnable = mic != 0;
                        media.setMicEnable(isEnable);
                        if (isEnable) {
                            media.setMediaMic(mic);
                        }
                        media.setMediaSpeaker(speaker);
                    } else {
                        VolumeData volumeData = dataManager.getVolumeInfo();
                        volumeData.setVolumeLeft(mic);
                        volumeData.setVolumeRight(speaker);
                    }
                }

            } else if (resultCode == 300) {
                youtubeArray = data.getStringExtra("youtube").split(";");
                isEnable = Integer.parseInt(youtubeArray[0].trim()) == 1;
                dataManager.getAddressData().setEnabled(isEnable);
                String id = "";
                String pw = "";
                if (youtubeArray != null && youtubeArray.length >= 3) {
                    id = youtubeArray[1].trim();
                    pw = youtubeArray[2].trim();
                }
                dataManager.getAddressData().setPrimaryAddress(id);
                dataManager.getAddressData().setSecondaryAddress(pw);
            } else if (resultCode == 400) {
                picasaArray = data.getStringExtra("picasa").split(";");
                isEnable = Integer.parseInt(picasaArray[0].trim()) == 1;
                dataManager.getTextConfig().setEnabled(isEnable);
                String id = "";
                String pw = "";
                if (picasaArray != null && picasaArray.length >= 3) {
                    id = picasaArray[1].trim();
                    pw = picasaArray[2].trim();
                }
                dataManager.getTextConfig().setFirstText(id);
                dataManager.getTextConfig().setSecondText(pw);
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the camera for every setting this screen shows. Supported models fetch the VA, audio,
     * push, Picasa 6xxx and network sets; other models fetch VA, Google, YouTube and Picasa. Drive
     * data is added only when its section is visible. The replies fill the holder and the batch
     * completion runs refreshUI.
     */
    private void requestConfigurations() {
        setDialogListener(disconnectedCallback);
        AppLog.debug2(TAG, "getRequest");
        ArrayList<ConnectionConfig> commands = new ArrayList();
        if (AppUtils.isSupportedModel(modelName)) {
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_VA_CONFIGURATION));
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_AD_EVENT));
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_XMPP_CONFIG));
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PICASA_CONFIGURATION_6XXX));
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX));
        } else {
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_VA_CONFIGURATION));
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_GOOGLE_CONFIGURATION));
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_YOUTUBE_CONFIGURATION));
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PICASA_CONFIGURATION));
        }
        if (googleDriveVisibility == 0) {
            commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_GDRIVE_CONFIGURATION));
        }

        AppLog.debug2(TAG, "==== getRequest ====");
        for (ConnectionConfig cmd : commands) {
            AppLog.debug2(TAG, "command : " + cmd.getMode());
        }

        commandSender.requestStart2(commands, dataManager);
    }

    /**
     * Returns false, after redirecting to RootActivity, when the top activity is not excluded and
     * no root activity exists. Returns false after resuming the request manager when it still has
     * queued commands, so an interrupted batch continues after login. Returns true only when
     * neither case applies.
     */
    @Override
    public boolean isAuthenticated() {
        super.isAuthenticated();

        ActivityStack activityStack = ActivityStack.getInstance();

        if (activityStack.isTopInExcludedList() == false) {
            if (activityStack.hasRootActivity2() == false) {
                getHostActivity();
                AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");

                Bundle bundle = new Bundle();
                bundle.putInt("wizardType", 10000);
                bundle.putInt("flag", 104);
                navigateTo(RootActivity.class, bundle);
                return false;
            }
        }

        if (commandSender != null && commandSender.hasPendingCommands()) {
            AppLog.debug2(TAG, "Login successed during IPC requesting.");
            commandSender.resume();
        } else {
            return true;
        }

        return false;
    }

    @Override
    public boolean isConnected() {
        // When the base class reports a connection the check ends there; otherwise the model name
        // and roster entry are refreshed from the device manager before the camera is checked
        // again.
        if (super.isConnected()) {
            return true;
        }

        if (AppUtils.isEmpty2(modelName)) {
            modelName = deviceManager.getModelName2(jid);
        }

        if (rosterInfo == null) {
            rosterInfo = deviceManager.getRosterInfo(jid);
        }

        // A camera no longer in the roster, or with an unknown model, gets a long toast and a jump
        // to RootActivity; the method returns false in every path past the first check.
        if (!deviceManager.isRosterEntry(jid) || AppUtils.isUnknownModel(modelName)) {
            AppLog.debug2(TAG, "[onLoginSuccess] isExistJid = " + deviceManager.isRosterEntry(jid));
            AppLog.debug2(TAG, "[onLoginSuccess] isUnknownModel = " + AppUtils.isUnknownModel(modelName));
            ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), 1).show();

            Bundle bundle = new Bundle();
            bundle.putInt("wizardType", 10000);
            bundle.putInt("flag", 104);
            navigateTo(RootActivity.class, bundle);
        }

        AppLog.debug2(TAG, "[onRosterUpdated] jid: " + jid);
        AppLog.debug2(TAG, "[onRosterUpdated] privateKey: ****");
        AppLog.debug2(TAG, "[onRosterUpdated] modelName: " + modelName);

        return false;
    }

    /**
     * Copies the widgets into the basic-model holder data and sends pendingCommands. Motion
     * sensitivity is stored as the raw level, while the tamper level is stored as level minus one,
     * e.g. audio level 3 becomes 2; refreshUI adds the one back.
     */
    private void applyBasicChanges() {
        dataManager.getSystemInfo().setFlag(pushAlarmCheckBox.isChecked());
        dataManager.getMotionDetection().setMotionEnabled(motionDetectionCheckBox.isChecked());
        dataManager.getMotionDetection().setMotionSensitivity(motionSeekBar.getProgress());
        dataManager.getMotionDetection().setTamperEnabled(audioDetectionCheckBox.isChecked());
        dataManager.getMotionDetection().setTamperLevel(audioSeekBar.getProgress() - 1);

        // With the Drive section visible, an enabled YouTube setting is first switched off by a
        // YouTube SET placed at the front of the list, so it runs before the other commands; the
        // Drive flag is then taken from its checkbox.
        if (googleDriveVisibility == 0) {
            if (dataManager.getAddressData().isEnabled()) {
                ConnectionConfig cmd = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_YOUTUBE_CONFIGURATION);
                pendingCommands.add(0, cmd);
                dataManager.getAddressData().setEnabled(false);
            }

            if (dataManager.getBoolFlag() != null) {
                dataManager.getBoolFlag().setFlag(googleDriveCheckBox.isChecked());
            }
        }
        try {
            dataManager.getAddressData().setEnabled(youtubeCheckBox.isChecked());
            dataManager.getTextConfig().setEnabled(picasaCheckBox.isChecked());
        } catch (Exception e) {
            // If either holder part fails, both enable flags are taken from the checkboxes again
            // and the stored ids and passwords are cleared.
            AppLog.logException(TAG, e);
            dataManager.getAddressData().setEnabled(youtubeCheckBox.isChecked());
            dataManager.getAddressData().setPrimaryAddress("");
            dataManager.getAddressData().setSecondaryAddress("");
            dataManager.getTextConfig().setEnabled(picasaCheckBox.isChecked());
            dataManager.getTextConfig().setFirstText("");
            dataManager.getTextConfig().setSecondText("");
        }
        setDialogListener(disconnectedCallback);
        commandSender.requestStart2(pendingCommands, dataManager);
    }

    /**
     * Copies the widgets into the 6xxx-style holder data and sends pendingCommands. Levels become
     * zero-based indexes: motion level 1 stores object index 0, and audio level 3 stores alarm
     * level 2 and audio sensitivity 60. Any failure while writing the holder is logged and the
     * list is still sent.
     */
    private void applyNetworkChanges() {
        try {
            dataManager.getEnableData().setEnabled(pushAlarmCheckBox.isChecked());
            dataManager.getIpcVaConfig().setDataTypeEnabled(motionDetectionCheckBox.isChecked());
            dataManager.getIpcVaConfig().setObjectIndex(motionSeekBar.getProgress() - 1);
            dataManager.getIpcVaConfig().setAlarmEnabled(audioDetectionCheckBox.isChecked());
            dataManager.getIpcVaConfig().setAlarmLevel(audioSeekBar.getProgress() - 1);
            dataManager.getAccountInfo().setAudioEnabled(audioDetectionCheckBox.isChecked());
            dataManager.getAccountInfo().setAudioSensitivity(AUDIO_SENSITIVITY_LEVELS[audioSeekBar.getProgress() - 1]);
            AppLog.debug2(TAG, "Update audio = " + AUDIO_SENSITIVITY_LEVELS[audioSeekBar.getProgress() - 1]);
            dataManager.getTextConfig().setEnabled(picasaCheckBox.isChecked());
            // Subject and body are rewritten only when a network configuration SET is already
            // queued; with a model name M they become "M Event Alarm" and "M Event Alarm
            // Detection".
            int commandCount = pendingCommands.size();
            boolean emailChecked = false;
            for (int i = 0; i < commandCount; i++) {
                if (((ConnectionConfig) pendingCommands.get(i)).getMode() == Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX) {
                    emailChecked = true;
                    break;
                }
            }

            if (emailChecked) {
                String subject = modelName + " Event Alarm";
                String body = modelName + " Event Alarm Detection";
                NetworkConfigurationData emailData = dataManager.getNetworkConfig();
                emailData.setProxyUrl(modelName, subject);
                emailData.setProxyBypassList(modelName, body);
            }
        }catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        setDialogListener(disconnectedCallback);
        commandSender.requestStart2(pendingCommands, dataManager);
    }

    /**
     * Asks whether motion detection should proceed while auto tracking is on. The first listener,
     * which logs a cancel click, unchecks the box that started the query and clears the stored
     * flag block; the second clears the access info flag so hasChanges can include the target-lock
     * STOP on Apply.
     */
    private void setupLiveCertificate(final boolean isAutoTrackingFromMotion) {
        showConfirm(getString(R.string.motion_detection_enable_pop_up), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                AppLog.debug2(TAG, "[showAutoTrackingAlertDialog] cancel button clicked.");

                if (isAutoTrackingFromMotion) {
                    motionDetectionCheckBox.setChecked(false);
                } else {
                    audioDetectionCheckBox.setChecked(false);
                }
                dataManager.setFlagBlock(null);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppLog.debug2(TAG, "[showAutoTrackingAlertDialog] ok button clicked.");
                dataManager.getAccessInfo().setFlag(false);
            }
        });
    }

    /**
     * Copies the holder into the widgets and then snapshots the widgets into the saved fields, so
     * the snapshot always matches what the camera last reported. Each part is skipped when its
     * data has not arrived. Any exception is logged and the rest of the refresh is skipped, but
     * the toast and needsInitialLoad reset still run.
     */
    private void refreshUI() {
        AppLog.debug2(TAG, "=====refreshUI=======");
        getHostActivity();
        try {
            boolean pushAlarmEnable;
            boolean enable;
            if (needsInitialLoad) {
                applySeekBarStyle();
            }
            if (AppUtils.isSupportedModel(modelName)) {
                EnableData dataPushAlarm = dataManager.getEnableData();
                if (dataPushAlarm != null) {
                    pushAlarmEnable = dataPushAlarm.isEnabled();
                    pushAlarmCheckBox.setChecked(pushAlarmEnable);
                }
                IpcVaConfigData dataVaConfig = dataManager.getIpcVaConfig();
                if (dataVaConfig != null) {
                    enable = dataVaConfig.isDataTypeEnabled();
                    motionDetectionCheckBox.setChecked(enable);
                    int motionSensitivity = dataVaConfig.getObjectIndex();
                    // The camera stores a zero-based index, so index 0 is shown as level 1 and
                    // index 4 as level 5.
                    motionSeekBar.setProgress(motionSensitivity + 1);
                }
                AudioData dataAudio = dataManager.getAccountInfo();
                if (dataAudio != null) {
                    // Example: a stored 60 maps to 6 - 3 = level 3. Values of 120 or more map to
                    // zero or below and are clamped to level 1.
                    int audioLevel = createProgressDialog(dataAudio.getAudioSensitivity());
                    if (audioLevel <= 0) {
                        audioLevel = 1;
                    }
                    audioDetectionCheckBox.setChecked(dataAudio.isAudioEnabled());
                    audioSeekBar.setProgress(audioLevel);
                }
                TextConfigData dataPicasa = dataManager.getTextConfig();
                if (dataPicasa != null) {
                    enable = dataPicasa.isEnabled();
                    picasaCheckBox.setChecked(enable);
                    savedPicasaId = dataPicasa.getFirstText();
                    savedPicasaPassword = dataPicasa.getSecondText();
                    // The alarm export and recipients sections are enabled only when an account id
                    // is stored, matching the check made when the account dialog closes.
                    if (savedPicasaId == null || savedPicasaId.length() == 0) {
                        savedPicasaId = "";
                        releaseSessionManager(false);
                    } else {
                        releaseSessionManager(true);
                    }
                    if (savedPicasaPassword == null || savedPicasaPassword.length() == 0) {
                        savedPicasaPassword = "";
                    }
                    savedPicasaExtra = dataManager.getTextConfig().getFullText();
                }
                // Read back from the widgets rather than the data, so the snapshot also holds any
                // correction the widgets made, such as a level 0 lifted to 1.
                savedPushAlarm = pushAlarmCheckBox.isChecked();
                savedMotionDetection = motionDetectionCheckBox.isChecked();
                savedMotionSensitivity = motionSeekBar.getProgress();
                savedAudioDetection = audioDetectionCheckBox.isChecked();
                savedAudioSensitivity = audioSeekBar.getProgress();
                savedPicasa = picasaCheckBox.isChecked();
                NetworkConfigurationData dataEmail = dataManager.getNetworkConfig();
                if (dataEmail != null) {
                    // setChecked fires the export listener when the state flips, which writes the
                    // gateway back into the holder before it is read into savedServer, so the
                    // snapshot matches what hasChanges will compare.
                    alarmExportCheckBox.setChecked(!AppUtils.isEmpty2(dataEmail.getGateway(modelName)));
                    savedSubject = dataEmail.getHostAlias(modelName);
                    savedBody = dataEmail.getDnsSuffix(modelName);
                    savedRecipient = dataEmail.getNetmask(modelName);
                    savedServer = dataEmail.getGateway(modelName);
                }
                // Must follow the savedRecipient assignment, since updateEmailList puts that
                // address at the head of emailList.
                updateEmailList();
            } else {
                EnableFlag dataXmpp = dataManager.getSystemInfo();
                if (dataXmpp != null) {
                    pushAlarmEnable = dataXmpp.isFlag();
                    pushAlarmCheckBox.setChecked(pushAlarmEnable);
                }
                MotionDetectionData dataMotion = dataManager.getMotionDetection();
                if (dataMotion != null) {
                    enable = dataMotion.isMotionEnabled();
                    String motionLevel = dataMotion.getMotionSensitivity() + "";
                    boolean audioEnable = dataMotion.isTamperEnabled();
                    String audioLevel = dataMotion.getTamperLevel() + "";
                    motionDetectionCheckBox.setChecked(enable);
                    audioDetectionCheckBox.setChecked(audioEnable);
                    // Basic models store motion sensitivity as the level itself and tamper level
                    // zero-based, so only the audio bar adds one; e.g. tamper level 2 shows as 3.
                    motionSeekBar.setProgress(Integer.parseInt(motionLevel.replaceAll("\\p{Space}", "")));
                    audioSeekBar.setProgress(Integer.parseInt(audioLevel.replaceAll("\\p{Space}", "")) + 1);
                }
                AddressData dataYoutube = dataManager.getAddressData();
                if (dataYoutube != null) {
                    pushAlarmEnable = dataYoutube.isEnabled();
                    youtubeCheckBox.setChecked(pushAlarmEnable);
                    // savedYoutubeId takes the address summary, which hasChanges later compares to
                    // detect credential edits.
                    savedYoutubeId = dataManager.getAddressData().getSummary();
                }
                TextConfigData dataPicasa = dataManager.getTextConfig();
                if (dataPicasa != null) {
                    enable = dataPicasa.isEnabled();
                    picasaCheckBox.setChecked(enable);
                    savedPicasaId = dataPicasa.getFirstText();
                    savedPicasaPassword = dataPicasa.getSecondText();
                    if (savedPicasaId == null || savedPicasaId.length() == 0) {
                        savedPicasaId = "";
                    }
                    if (savedPicasaPassword == null || savedPicasaPassword.length() == 0) {
                        savedPicasaPassword = "";
                    }
                    savedPicasaExtra = dataManager.getTextConfig().getFullText();
                }
                savedPushAlarm = pushAlarmCheckBox.isChecked();
                savedMotionDetection = motionDetectionCheckBox.isChecked();
                savedMotionSensitivity = motionSeekBar.getProgress();
                savedAudioDetection = audioDetectionCheckBox.isChecked();
                savedAudioSensitivity = audioSeekBar.getProgress();
                savedYoutube = youtubeCheckBox.isChecked();
                savedPicasa = picasaCheckBox.isChecked();
            }
            // Drive state is read and snapshotted only when the Drive section is visible;
            // otherwise savedGoogleDrive keeps its previous value.
            if (googleDriveVisibility == View.VISIBLE) {
                BoolFlag dataGdrive = dataManager.getBoolFlag();
                if (dataGdrive != null) {
                    pushAlarmEnable = dataGdrive.isFlag();
                    googleDriveCheckBox.setChecked(pushAlarmEnable);
                    savedGoogleDrive = googleDriveCheckBox.isChecked();
                }
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        // The first refresh is the initial load and shows no toast; every later one follows an
        // Apply batch or a reload and reports the change as saved.
        if (!needsInitialLoad) {
            ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Change_saved), 0).show();
        }
        needsInitialLoad = false;
    }

    /**
     * Rebuilds emailList as savedRecipient followed by the holder's extra strings, and copies
     * those strings into savedEmailList as the new baseline. Nothing changes until record info has
     * been loaded.
     */
    private void updateEmailList() {
        StringListData data = dataManager.getRecordInfo();
        if (data != null) {
            ArrayList<String> listData = data.getStrings();

            savedEmailList.clear();
            savedEmailList.addAll(listData);

            emailList.clear();
            if (!AppUtils.isEmpty2(savedRecipient)) {
                emailList.add(savedRecipient);
            }
            if (listData.size() > 0) {
                emailList.addAll(listData);
            }

            if (emailAdapter != null) {
                emailAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the progress drawable on both bars and sets top and bottom padding to 1, keeping
     * the original left and right padding that setProgressDrawable could otherwise disturb.
     */
    private void applySeekBarStyle() {
        int left = audioSeekBar.getPaddingLeft();
        int right = audioSeekBar.getPaddingRight();
        audioSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_setting));
        audioSeekBar.setPadding(left, 1, right, 1);
        left = motionSeekBar.getPaddingLeft();
        right = motionSeekBar.getPaddingRight();
        motionSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_setting));
        motionSeekBar.setPadding(left, 1, right, 1);
    }

    /**
     * Fills pendingCommands with one SET per changed setting and returns whether any were added.
     * The caller clears the list first, so a true result means exactly this Apply's commands. An
     * exception stops the comparison early but keeps whatever commands were already added.
     */
    private boolean hasChanges() {
        try {
            AppLog.debug2(TAG, "[isChanged] mDataManager: " + dataManager);
            boolean isSuported = AppUtils.isSupportedModel(modelName);
            if (isSuported) {
                if (savedPushAlarm != pushAlarmCheckBox.isChecked()) {
                    ConnectionConfig cmdXmpp = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_XMPP_CONFIG);
                    pendingCommands.add(cmdXmpp);
                }
                // Toggling detection adds a target-lock STOP before the VA SET when the holder
                // reports access info; a sensitivity-only change adds just the VA SET.
                if (savedMotionDetection != motionDetectionCheckBox.isChecked()) {
                    if (dataManager.getAccessInfo() != null) {
                        ConnectionConfig cmdTargetLock = new ConnectionConfig(Packet.Action.ACTION_STOP, Packet.Command.CMD_TRACKING_TARGETLOCK);
                        pendingCommands.add(cmdTargetLock);
                    }
                    ConnectionConfig cmdVa = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_VA_CONFIGURATION);
                    pendingCommands.add(cmdVa);
                } else if (savedMotionSensitivity != motionSeekBar.getProgress()) {
                    ConnectionConfig cmdVa = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_VA_CONFIGURATION);
                    pendingCommands.add(cmdVa);
                }


                if (savedAudioDetection != audioDetectionCheckBox.isChecked()) {
                    if (dataManager.getAccessInfo() != null) {
                        ConnectionConfig cmdTargetLock = new ConnectionConfig(Packet.Action.ACTION_STOP, Packet.Command.CMD_TRACKING_TARGETLOCK);
                        pendingCommands.add(cmdTargetLock);
                    }
                    ConnectionConfig cmdAudio = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_AD_EVENT);
                    pendingCommands.add(cmdAudio);
                } else if (savedAudioSensitivity != audioSeekBar.getProgress()) {
                    ConnectionConfig cmdAudio = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_AD_EVENT);
                    pendingCommands.add(cmdAudio);
                }
                // The YouTube ID comparison only applies when a stored ID exists; an empty saved
                // ID never triggers the SET on supported models.
                if (savedYoutube != youtubeCheckBox.isChecked()) {
                    ConnectionConfig cmdYoutube = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_YOUTUBE_CONFIGURATION_6XXX);
                    pendingCommands.add(cmdYoutube);
                } else if (!AppUtils.isEmpty2(savedYoutubeId) && !savedYoutubeId.equals(dataManager.getAddressData().getSummary())) {
                    ConnectionConfig cmdYoutube = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_YOUTUBE_CONFIGURATION_6XXX);
                    pendingCommands.add(cmdYoutube);
                }

                // The else-if chain adds at most one network SET for the server, subject, body and
                // recipient fields, since one SET carries the whole configuration.
                NetworkConfigurationData dataEmail = dataManager.getNetworkConfig();
                if (dataEmail != null) {
                    if (!savedServer.equals(dataEmail.getGateway(modelName))) {
                        ConnectionConfig cmdEmail = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX);
                        pendingCommands.add(cmdEmail);
                    } else if (!savedSubject.equals(dataEmail.getHostAlias(modelName))) {
                        ConnectionConfig cmdEmail = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX);
                        pendingCommands.add(cmdEmail);
                    } else if (!savedBody.equals(dataEmail.getDnsSuffix(modelName))) {
                        ConnectionConfig cmdEmail = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX);
                        pendingCommands.add(cmdEmail);
                    } else if (!savedRecipient.equals(dataEmail.getNetmask(modelName))) {
                        ConnectionConfig cmdEmail = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX);
                        pendingCommands.add(cmdEmail);
                    }
                }

                StringListData recordInfoData = dataManager.getRecordInfo();
                if (recordInfoData != null) {
                    ArrayList<String> listData = recordInfoData.getStrings();

                    // Order is ignored: saved [x, y] against current [y, x] has equal size and
                    // containsAll holds, so no SET is added. Saved [x, x] against current [x, y]
                    // fails containsAll and adds one.
                    if (savedEmailList.size() != listData.size()) {
                        ConnectionConfig cmdEmail = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_SMTP_EXT_CONFIG);
                        pendingCommands.add(cmdEmail);
                    } else if (!savedEmailList.containsAll(listData)) {
                        ConnectionConfig cmdEmail = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_SMTP_EXT_CONFIG);
                        pendingCommands.add(cmdEmail);
                    }
                }
            } else {
                // On basic models one VA SET carries motion and audio together, so the first
                // difference found is enough and the rest are not checked.
                if (savedPushAlarm != pushAlarmCheckBox.isChecked()) {
                    ConnectionConfig cmdXmpp = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_GOOGLE_CONFIGURATION);
                    pendingCommands.add(cmdXmpp);
                }
                if (savedMotionDetection != motionDetectionCheckBox.isChecked()) {
                    ConnectionConfig cmdVa = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_VA_CONFIGURATION);
                    pendingCommands.add(cmdVa);
                } else if (savedMotionSensitivity != motionSeekBar.getProgress()) {
                    ConnectionConfig cmdVa = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_VA_CONFIGURATION);
                    pendingCommands.add(cmdVa);
                } else if (savedAudioDetection != audioDetectionCheckBox.isChecked()) {
                    ConnectionConfig cmdVa = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_VA_CONFIGURATION);
                    pendingCommands.add(cmdVa);
                } else if (savedAudioSensitivity != audioSeekBar.getProgress()) {
                    ConnectionConfig cmdVa = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_VA_CONFIGURATION);
                    pendingCommands.add(cmdVa);
                }
                if (savedYoutube != youtubeCheckBox.isChecked()) {
                    ConnectionConfig cmdYoutube = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_YOUTUBE_CONFIGURATION);
                    pendingCommands.add(cmdYoutube);
                } else if (!savedYoutubeId.equals(dataManager.getAddressData().getSummary())) {
                    ConnectionConfig cmdYoutube = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_YOUTUBE_CONFIGURATION);
                    pendingCommands.add(cmdYoutube);
                }
            }

            // The Picasa command variant follows the model path; the full-text comparison also
            // catches credential edits made in the account dialog while the checkbox stayed the
            // same.
            if (savedPicasa != picasaCheckBox.isChecked()) {
                ConnectionConfig cmdPicasa = new ConnectionConfig(Packet.Action.ACTION_SET, isSuported ? Packet.Command.CMD_PICASA_CONFIGURATION_6XXX : Packet.Command.CMD_PICASA_CONFIGURATION);
                pendingCommands.add(cmdPicasa);
            } else if (!savedPicasaExtra.equals(dataManager.getTextConfig().getFullText())) {
                ConnectionConfig cmdPicasa = new ConnectionConfig(Packet.Action.ACTION_SET, isSuported ? Packet.Command.CMD_PICASA_CONFIGURATION_6XXX : Packet.Command.CMD_PICASA_CONFIGURATION);
                pendingCommands.add(cmdPicasa);
            }

            if (googleDriveVisibility == 0 && savedGoogleDrive != googleDriveCheckBox.isChecked()) {
                ConnectionConfig gDrive = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_GDRIVE_CONFIGURATION);
                pendingCommands.add(gDrive);
            }

            // Keep the e-mail sender in sync with the Google account id
            if (isSuported && !pendingCommands.isEmpty()) {
                // Runs only when something else is already being sent. The sender is replaced when
                // both it and the account id are non-empty and differ ignoring case: sender "A@x"
                // with id "a@x" is kept, while "b@x" becomes "a@x" and adds a network SET unless
                // one is queued.
                NetworkConfigurationData emailData = dataManager.getNetworkConfig();
                TextConfigData picasaData = dataManager.getTextConfig();
                if (emailData != null && picasaData != null) {
                    String firstText = picasaData.getFirstText();
                    String sender = emailData.getAddress(modelName);
                    if (!(AppUtils.isEmpty2(firstText) || AppUtils.isEmpty2(sender) || sender.equalsIgnoreCase(firstText))) {
                        emailData.setAddress(modelName, firstText);
                        ConnectionConfig command = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX);
                        if (!containsCommand(command)) {
                            pendingCommands.add(command);
                        }
                    }
                }
            }

            for (ConnectionConfig commandConfig : pendingCommands) {
                AppLog.debug2(TAG, "Request Command List : " + commandConfig.getMode());
            }
        } catch (Exception e2) {
            AppLog.logException(TAG, e2);
        }
        // Every failed path returns false, so the apply button shows the not-changed toast and
        // sends nothing.
        if (pendingCommands == null || pendingCommands.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Matches on both command and action, so a GET and a SET for the same command count as
     * different entries; a null or empty list always answers false.
     */
    private boolean containsCommand(ConnectionConfig command) {
        if (pendingCommands == null || pendingCommands.isEmpty() || command == null) {
            return false;
        }
        for (ConnectionConfig commandInList : pendingCommands) {
            if (commandInList.getMode().equals(command.getMode()) && commandInList.getState().equals(command.getState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dialog id 1 is a non-cancelable progress dialog showing the connecting message; any other id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == 1) {
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.Connecting));
            dialog.setCancelable(false);
        }
        return dialog;
    }


    /**
     * Does nothing when the login web view could not be created, so the auth URL is then dropped.
     */
    private void loadAuthUrl(String url) {
        if (authWebView == null) {
            return;
        }
        authWebView.loadUrl(url);
    }

    /**
     * List adapter that keeps its items in the caller's list instead of ArrayAdapter's own
     * storage; the overrides below redirect add, insert, remove, lookup and count to that list and
     * report count changes to the listener.
     */
    private class EmailAdapter extends ArrayAdapter {
        private EmailCountListener countListener = null;
        private ArrayList<String> emails = null;
        private int layoutResId;

        @Override
        public void add(Object object) {
            addEmail((String) object);
        }

        @Override
        public Object getItem(int position) {
            return getEmail(position);
        }

        @Override
        public int getPosition(Object item) {
            return indexOfEmail((String) item);
        }

        @Override
        public void insert(Object object, int index) {
            insertEmail((String) object, index);
        }

        @Override
        public void remove(Object object) {
            removeEmail((String) object);
        }

        /**
         * No objects are passed to the superclass, so every count and item lookup comes from the
         * overrides working on emails, which is the activity's emailList itself.
         */
        public EmailAdapter(Context context, int textViewResourceId, ArrayList<String> objects, EmailCountListener listener) {
            super(context, textViewResourceId);
            emails = objects;
            layoutResId = textViewResourceId;
            countListener = listener;
        }

        /**
         * Informs the count listener after each data change, which is how the add button tracks
         * the five-recipient limit.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            countListener.onCountChanged(getCount());
        }

        public void addEmail(String object) {
            emails.add(object);
        }

        /**
         * Removes the first equal entry in storage order, so with duplicates the earliest copy
         * goes even if a later one was tapped.
         */
        public void removeEmail(String object) {
            emails.remove(object);
        }

        // Always inserts at the front; the index is ignored
        public void insertEmail(String object, int index) {
            ArrayList<String> temp = new ArrayList();
            temp.addAll(emails);
            emails.clear();
            emails.add(object);
            emails.addAll(temp);
        }

        public int indexOfEmail(String object) {
            return emails.indexOf(object);
        }

        @Override
        public int getCount() {
            return emails.size();
        }

        // Items are shown newest first
        public String getEmail(int position) {
            return (String) emails.get((emails.size() - 1) - position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given. Each row's delete button carries its display position;
         * for storage [a, b], shown as b then a, tapping row 0 removes b and the list redraws with
         * the new count.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = ((LayoutInflater) EventSetup.this.getSystemService("layout_inflater")).inflate(layoutResId, null);
            }
            String email = getEmail(position);
            if (email != null) {
                TextView txtEmail = (TextView) v.findViewById(R.id.tvEmail);
                ImageButton ibEmail = (ImageButton) v.findViewById(R.id.deleteEmailButton);
                ibEmail.setTag(Integer.valueOf(position));
                txtEmail.setText(email);
                ibEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer position = (Integer) v.getTag();
                        if (position != null) {
                            removeEmail(getEmail(position));
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            return v;
        }
    }

    /**
     * Callback that the recipients dialog uses to enable or disable its add button from the
     * current recipient count.
     */
    public interface EmailCountListener {
        void onCountChanged(int count);
    }

    // Maps the camera's audio sensitivity value to a seek bar level
    private int createProgressDialog(int originalVolume) {
        // Example: 80 / 20 = 4, so 6 - 4 = level 2; 70 gives 6 - 3.5 = 2.5, which the int cast
        // truncates to 2; 0 gives 6, above the bar's maximum of 5.
        return (int)(6.0f - originalVolume / 20.0f);
    }

}
