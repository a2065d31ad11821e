/*
 * Drives the wizard step that reads and writes a camera's Google Drive setting and runs its Google
 * login over XMPP. When shown, it sends a GET of the drive configuration if the camera is in the
 * roster and its model is known; the reply lands as a BoolFlag in the shared DataHolder, and
 * completion code 1 feeds it into the checkbox. Next either sends a SET when the box differs from
 * the loaded snapshot or moves on. Connect asks for an auth URL, and the following code 1 opens it
 * in a login WebView; a later reply plus code 0 reports the token as sent.
 */
package com.priveria.shc.main.wizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.common.cache.IpcRequestManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.BoolFlag;
import com.priveria.shc.data.config.LargeTextBlock;
import com.priveria.shc.data.config.LongText;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;

public class GoogleDriveFragment extends BaseStepFragment {

    private static final String TAG = "c";

    private CheckBox driveCheckBox = null;
    private Button connectButton = null;
    private Button siteMoveButton = null;
    private Button nextButton = null;

    /**
     * Snapshot of the flag as last loaded by refreshUI; it stays null until a config reply
     * arrives, and isConfigChanged compares the checkbox against it.
     */
    private CheckedState savedCheckState = null;

    // Set when the camera answered the auth URL request
    private boolean authPending = false;
    // Set when the camera acknowledged the sent token
    private boolean tokenSent = false;
    /**
     * Built once by initController together with session; every request goes through it, and
     * replies reach the hub listeners and completeListener.
     */
    private IpcRequestManager controller = null;
    /**
     * Shared store passed with each request and filled by the listeners: the BoolFlag for the
     * drive setting and the LongText holding the auth URL.
     */
    private DataHolder session = null;
    private WebView authWebView = null;
    /**
     * Reused list for the config GET and SET; it is cleared before each so only one command goes
     * out per request.
     */
    private ArrayList<ConnectionConfig> pendingCommands = new ArrayList<>();

    private View.OnClickListener connectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            AppLog.debug2(TAG, "onClickGoogleConnect");

            // Connect is disabled while the auth request is in flight; dismissListener turns it
            // back on when the dialog it is attached to is dismissed.
            if (connectButton != null) {
                connectButton.setEnabled(false);
            }
            showMessage(notConnectedListener);

            ArrayList<ConnectionConfig> configItems = new ArrayList<>();
            ConnectionConfig authUrl = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_GDRIVE_GET_AUTH_URL);
            configItems.add(authUrl);
            controller.requestStart2(configItems, session);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug2(TAG, "GoogleDriveFragment onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.debug2(TAG, "GoogleDriveFragment onCreateView");
        return inflater
                .inflate(R.layout.fragment_google_drive_wifi_direct, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run before setListeners, which dereferences the buttons it finds.
        bindViews();
        setListeners();
        initController();
    }

    @Override
    public void onShowView2() {
        AppLog.debug2(TAG, "GoogleDriveFragment onShowView()");
        // Repeated here in case jid was empty when onActivityCreated ran; once the controller
        // exists this does nothing.
        initController();
        PresenceManager presenceManager = PresenceManager.getInstance();
        // Only a roster-listed camera of a known model is queried; otherwise nothing is sent and
        // only showMessage runs.
        if (presenceManager.isRosterEntry(jid) && !AppUtils.isUnknownModel(modelName)) {
            requestConfig();
        } else {
            showMessage(notConnectedListener);
        }

    }

    @Override
    public boolean onRosterUpdated() {
        ActivityStack activityStack = ActivityStack.getInstance();
        // When the wizard can stay, queued commands are resumed and false is returned; true means
        // nothing was pending.
        if (activityStack.isTopInExcludedList() || activityStack.hasRootActivity2()) {
            if (controller != null && controller.hasPendingCommands()) {
                controller.resume();
                return false;
            }
            return true;

        } else {
            // Otherwise progress is hidden and the root screen is opened with the same extras
            // onLoginSuccess uses.
            hideProgress();
            AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
            Bundle data = new Bundle();
            data.putInt("wizardType", 10000);
            data.putInt("flag", 104);
            openScreen(RootActivity.class, data);
            return false;
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        PresenceManager pres = PresenceManager.getInstance();
        // After login, a camera that has left the roster or whose model is unknown ends the wizard
        // with a not-connected toast and a return to the root screen; a known camera leaves the
        // step as it is.
        if (!pres.isRosterEntry(jid) || AppUtils.isUnknownModel(modelName)) {
            AppLog.debug2(TAG, "[onLoginSuccess] isExistJid = " + pres.isRosterEntry(jid));
            AppLog.debug2(TAG, "[onLoginSuccess] isUnknownModel = " + AppUtils.isUnknownModel(modelName));
            ToastHelper.makeText(getActivity(), getActivity().getString(R.string.Camera_Not_Connected),
                    Toast.LENGTH_LONG).show();

            Bundle bundle = new Bundle();
            bundle.putInt("wizardType", 10000);
            bundle.putInt("flag", 104);
            openScreen(RootActivity.class, bundle);
        }
    }

    /**
     * Only event 1 is stored: its BoolFlag becomes the session's drive setting, which refreshUI
     * and saveConfig later read.
     */
    private XmppListenerHub.DetailListener cmdGDriveListener = new XmppListenerHub.DetailListener() {
        @Override
        public void onEvent(int what, BoolFlag info) {
            AppLog.debug2(TAG, "onReceiveCmdGDrive filter = " + what);
            switch (what) {
                case 1:
                    try {
                        session.setBoolFlag(info);
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                    break;
            }
        }
    };

    /**
     * Event 1 sets authPending before storing the URL, so the following completion code 1 opens
     * the login view instead of refreshing the checkbox.
     */
    private XmppListenerHub.EntryListener authUrlListener = new XmppListenerHub.EntryListener() {
        @Override
        public void onEvent(int what, LongText info) {
            AppLog.debug2(TAG, "onReceiveCmdGDriveAuthUrl filter = " + what);
            switch (what) {
                case 1:
                    try {
                        authPending = true;
                        session.setLongText(info);
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                    break;
            }
        }
    };

    /**
     * Event 0 marks the token as acknowledged, so the next completion code 0 shows the success
     * toast instead of moving to the next step.
     */
    private XmppListenerHub.ReplyListener pinListener = new XmppListenerHub.ReplyListener() {
        @Override
        public void onEvent(int what, LargeTextBlock info) {
            AppLog.debug2(TAG, "onReceiveCmdGDrivePin filter = " + what);
            switch (what) {
                case 0:
                    try {
                        tokenSent = true;
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                    break;
            }
        }
    };

    /**
     * Code 0 ends either a token exchange or a config SET, told apart by tokenSent; code 1 ends
     * either an auth URL GET or a config GET, told apart by authPending. Each flag is cleared once
     * used, so a later request of the other kind takes the other branch.
     */
    CodeCallback completeListener = new CodeCallback() {
        @Override
        public void onCode(int what) {
            AppLog.debug2(TAG, "onComplete filter = " + what);
            switch (what) {
                case 0:
                    try {
                        if (tokenSent) {
                            hideProgress();
                            tokenSent = false;
                            ToastHelper
                                    .makeTextFromResource(getActivity(), R.string.google_drive_send_token_success, Toast.LENGTH_SHORT)
                                    .show();
                            ((BaseActivity) getActivity()).dismissGDrivePopup();
                        } else {
                            goNext();
                        }
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                    break;
                case 1:
                    try {
                        if (authPending) {
                            hideProgress();
                            authPending = false;
                            // A null LongText or empty text leaves the flag cleared and no WebView
                            // created, with progress already hidden.
                            if (session.getLongText() != null) {
                                String urlText = session.getLongText().getText();
                                if (!AppUtils.isEmpty2(urlText)) {
                                    AppLog.debug2("WebView", " =========  WebView Load");
                                    // The activity builds the login WebView from the controller,
                                    // session and both listeners; loadAuthUrl then points it at
                                    // the URL.
                                    authWebView = ((BaseActivity) getActivity()).createGoogleLoginWebView(getActivity(), session,
                                            controller, notConnectedListener, dismissListener, urlText);

                                    loadAuthUrl(urlText);
                                    AppLog.debug2(TAG, "Auth Url = " + urlText);
                                }
                            }
                        } else {
                            refreshUI();
                        }
                    } catch (Exception e) {
                        AppLog.logException(TAG, e);
                    }
                    break;
            }
        }
    };

    /**
     * Passed to showMessage before each request and to the login WebView; when invoked it opens a
     * not-connected dialog whose button leads to the main tab.
     */
    private SimpleCallback notConnectedListener = new SimpleCallback() {

        @Override
        public void onDone() {
            try {
                ((BaseActivity) getActivity()).showDefaultDialog(getString(R.string.Camera_Not_Connected), dialogListener);
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }
    };

    /**
     * Undoes the disable from the Connect click and lets user popups show again.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            connectButton.setEnabled(true);
            EventPopupManager.getInstance().setUserPopupEnabled(true);
        }
    };

    /**
     * Only onClick acts, sending the user to the main tab; the other dialog events are ignored.
     */
    private ViewEventListener dialogListener = new ViewEventListener() {

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onClick() {
            ((BaseActivity) getActivity()).navigateTo(MainTab.class, null);
        }

        @Override
        public void onRetry() {
        }

        @Override
        public void onDismiss() {
        }

    };

    private void bindViews() {
        driveCheckBox = (CheckBox) getView().findViewById(R.id.googleDriveCheckBox);
        connectButton = (Button) getView().findViewById(R.id.googleConnectButton);
        siteMoveButton = (Button) getView().findViewById(R.id.googleSiteMoveButton);
        nextButton = (Button) getView().findViewById(R.id.btnNext);
        // Next stays disabled until refreshUI has loaded the drive setting, so a click on it means
        // session already holds the BoolFlag that saveConfig writes into.
        nextButton.setEnabled(false);
    }

    private void setListeners() {
        connectButton.setOnClickListener(connectClickListener);
        siteMoveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the Google account sign-up page outside the app; CLEAR_TOP with SINGLE_TOP
                // reuses an existing instance of the target activity instead of stacking another.
                Intent createStorageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.google.com/SignUp"));
                createStorageIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(createStorageIntent);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: a loaded flag of true with the box now unchecked sends a SET, whose
                // code 0 then calls goNext; an unchanged box goes straight to goNext.
                if (isConfigChanged()) {
                    saveConfig();
                } else {
                    goNext();
                }
            }
        });
    }

    private void initController() {
        // With no jid nothing is built, leaving controller and session null until a later call
        // finds one.
        if (AppUtils.isEmpty2(jid)) {
            return;
        }
        // The null check builds the session, the hub wiring and the controller only once per
        // fragment instance.
        if (controller == null) {
            session = new DataHolder();
            XmppListenerHub hub = new XmppListenerHub();
            hub.setDetailListener(cmdGDriveListener);
            hub.setEntryListener(authUrlListener);
            hub.setReplyListener(pinListener);
            controller = new IpcRequestManager(completeListener, hub, getActivity(), jid);
        }
    }

    private void requestConfig() {
        AppLog.debug2(TAG, "requestGetIpcData() ");
        try {
            ConnectionConfig xmppData = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_GDRIVE_CONFIGURATION);
            // Clearing first keeps exactly one GET in the list even if an earlier request's
            // command is still there.
            pendingCommands.clear();
            pendingCommands.add(xmppData);
            showMessage(notConnectedListener);
            controller.requestStart2(pendingCommands, session);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private void saveConfig() {
        AppLog.debug2(TAG, "requestSetData() ");
        try {
            showMessage(notConnectedListener);
            // The checkbox value is written into the loaded BoolFlag before the SET, so the
            // request carries the user's choice; if this throws, the exception is logged and no
            // request is sent.
            session.getBoolFlag().setFlag(driveCheckBox.isChecked());
            pendingCommands.clear();
            ConnectionConfig xmppQuery = new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_GDRIVE_CONFIGURATION);
            pendingCommands.add(xmppQuery);
            controller.requestStart2(pendingCommands, session);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private boolean isConfigChanged() {
        CheckedState state;
        try {
            // Before any config has loaded there is no snapshot, so nothing counts as changed and
            // Next skips the SET.
            if (savedCheckState != null) {
                state = savedCheckState;
                return state.isChecked() != driveCheckBox.isChecked();
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        return false;
    }

    private void refreshUI() {
        try {
            AppLog.debug2(TAG, "refreshUI()");
            BoolFlag info = session.getBoolFlag();
            // Without a stored BoolFlag the UI is left as it is and progress stays shown.
            if (info == null) {
                return;
            }
            boolean checked = info.isFlag();
            // A fresh snapshot is taken on every load, so after a SET and a later GET the
            // comparison is against the camera's newest value.
            savedCheckState = new CheckedState();
            savedCheckState.setChecked(checked);
            driveCheckBox.setChecked(checked);
            nextButton.setEnabled(true);
            hideProgress();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    private void loadAuthUrl(String url) {
        // Does nothing when no login WebView has been created.
        if (authWebView == null) {
            return;
        }
        authWebView.loadUrl(url);
    }

    /**
     * Holds the checkbox state from the last config load as the baseline for isConfigChanged.
     */
    class CheckedState {
        boolean checked;

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
