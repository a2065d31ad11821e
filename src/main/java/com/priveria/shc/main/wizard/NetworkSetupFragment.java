/*
 * Runs one wizard step that reads a camera's network settings over XMPP, lists the Wi‑Fi access
 * points the camera scanned, and sends the chosen AP's SSID, security type and password back to
 * the camera. onShowView2 creates the handler and managers and registers a listener hub, then
 * requestNetworkConfig starts a chain of GET packets in which each listener stores its reply in
 * the DataHolder and either sends the next GET or ends the chain through refreshUI5. When
 * hasModelName() holds, the chain is configuration, scanning, interface extension and dot11
 * status, plus camera type for the 6430; otherwise it is configuration and scanning. requestMode
 * tells refreshUI5 whether to fill the list or, after a set, to post a message that opens the
 * completion screen. commandQueue and waitingResponse keep the pending command so onRosterUpdated
 * can send it again.
 */
package com.priveria.shc.main.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.adapter.NetworkItem;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.common.cache.StateCleaner;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AccountData;
import com.priveria.shc.data.config.DeviceSettings;
import com.priveria.shc.data.config.LocationInfo;
import com.priveria.shc.data.config.ModelUserAccountData;
import com.priveria.shc.data.config.NetworkConfigurationData;
import com.priveria.shc.data.config.NetworkDot11StatusData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.SystemInfoData;
import com.priveria.shc.data.config.UserAccountData;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.setup.NetworkSetupComplete;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.CommandPacketBuilder;
import com.priveria.shc.xmpp.callback.XmppListenerHub;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ConfigListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.EventListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ModeListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.PayloadListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ReportListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.SettingListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.StateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The network setup fragment class, displays the available network list for setup.
 *
 */
public class NetworkSetupFragment extends BaseStepFragment {

    /**
     * Tag passed to every AppLog call here; a few messages also start with it.
     */
    private static final String LOG_TAG = "f";

    private final int STATE_NONE = 0;
    private final int STATE_LIST = 1;
    private final int STATE_CONFIG = 2;

    /**
     * Chooses what refreshUI5 does when a reply chain ends: 0 after a plain load, including the
     * refresh button; 1 after requestNetworkConfig(true) from the checkbox paths; 2 after
     * sendNetworkConfig, which leads to the completion screen instead of a list.
     */
    private int requestMode = 0;

    /**
     * Spinner position of the security choice in the add-network dialog. It is reset to 0 each
     * time that dialog is built, and the Connect handler uses it to index R.array.choice_secured.
     */
    private int securedIndex = 0;

    /**
     * Both tokens come from the 6XXX configuration reply (host name and MAC address). The wireless
     * one is sent as the token of the dot11 status request and as the label of the interface
     * extension set. Both are passed on to the completion screen.
     */
    private String prevWiredSettingToken;
    private String prevWirelessSettingToken;
    /**
     * currentApSsid, networkSecure, apName and apPassword hold the last arguments given to
     * sendNetworkConfig, so processCommandQueue can repeat the same set request.
     */
    private String currentApSsid;
    /**
     * SSID tapped in the list or typed in the add dialog; sendRefreshMessage hands it to the
     * completion screen.
     */
    private String selectedSsid;
    private String networkSecure;
    private String apName;
    private String apPassword;

    /**
     * Singletons fetched again in initManagers on every show. xmppManager builds and sends each
     * command packet, cameraManager takes the listener hub, and networkManager's login state gates
     * the dialogs' Connect buttons.
     */
    private CommandPacketBuilder xmppManager = null;
    private StateCleaner cameraManager = null;
    /**
     * Created once and kept across shows, so requestCreateData3 can skip the request when
     * configuration data is already stored.
     */
    private DataHolder configDataStore = null;
    private LoginManager networkManager = null;

    /**
     * Rows in display order. The adapter holds this same list object, so clearing and refilling it
     * in populateNetworkList changes what the adapter sees.
     */
    private final ArrayList<NetworkItem> networkItems = new ArrayList<>();
    /**
     * Row holding the checkbox. Tapping it toggles the box unless applyModelLayout has removed its
     * click listener.
     */
    private ViewGroup wifiCheckBoxParent;
    private CheckBox networkCheckBox;
    private ListView networkList;
    /**
     * Parallel to networkItems: index k holds 1 if the k-th row's AP string names WPA, WPA2 or WEP
     * and 0 otherwise, and ssidList[k] holds its SSID.
     */
    private int[] securityFlags = null;
    private String[] ssidList = null;

    /**
     * lockIcons is indexed by the 0/1 security flag. signalIcons is indexed by
     * DeviceSettings.getChannel(), so that value must lie in 0..3.
     */
    private final int[] lockIcons = new int[] { R.drawable.s_wifi_lock_open, R.drawable.s_wifi_lock_closed };
    private final int[] signalIcons = new int[] { R.drawable.s_wifi_01_btn, R.drawable.s_wifi_02_btn, R.drawable.s_wifi_03_btn, R.drawable.s_wifi_04_btn };
    private Button nextButton = null;
    private Button refreshButton = null;

    /**
     * Created in createHandler; receives message 100 from sendRefreshMessage.
     */
    private Handler uiHandler = null;
    private WifiListAdapter listAdapter = null;

    /**
     * Set true only at the end of refreshUI5 and reset by readArguments. Until then, checkbox
     * changes, including setChecked from updateCheckState, only toggle the refresh button and send
     * nothing.
     */
    private boolean fragmentRunning = false;
    /**
     * True while a reply is awaited. onRosterUpdated then hands the queued command to
     * processCommandQueue to be sent again.
     */
    private boolean waitingResponse = false;
    private boolean isSnh6430 = false;
    /**
     * In the shown code each request clears this list before adding its own entry, so it holds at
     * most the one command now pending.
     */
    private ArrayList<ConnectionConfig> commandQueue = new ArrayList<ConnectionConfig>();

    /**
     * Last isRetry value, reused when processCommandQueue repeats a configuration GET, so a resend
     * keeps the same requestMode.
     */
    private boolean retryFlag = false;

    /**
     * Callback for the Camera_Not_Connected dialog. Its click returns to MainTab, and its other
     * callbacks do nothing.
     */
    private ViewEventListener cameraNotConnectedListener = new ViewEventListener() {
        @Override
        public void onClick() {
            ((BaseActivity) getActivity()).navigateTo(MainTab.class, null);
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onRetry() {
        }
    };

    /**
     * Progress callback given to showMessage and showMessageWithCode. Its onDone shows the
     * not-connected dialog, whose click leads to MainTab.
     */
    private SimpleCallback timeoutListener = new SimpleCallback() {
        @Override
        public void onDone() {
            // Any failure here, such as a cast or string lookup when no activity is attached, is
            // logged rather than thrown.
            try {
                ((BaseActivity) getActivity()).showDefaultDialog(getString(R.string.Camera_Not_Connected),
                        cameraNotConnectedListener);
            } catch (Exception e) {
                AppLog.logException(LOG_TAG, e);
            }
        }
    };

    /**
     * Receives AccountData, the configuration read by refreshUI5 when hasModelName() is false.
     */
    private SettingListener networkListener = new SettingListener() {
        @Override
        public void onEvent(int filter, AccountData data) {
            AppLog.debug2(LOG_TAG, "NetworkFragment networkListener  filter = " + filter);
            // Filter 1 stores the data and continues with a scanning GET, whose reply reaches
            // wirelessListener. Filter 0 ends the wait and redraws from whatever is already
            // stored.
            switch (filter) {
                case 0:
                    waitingResponse = false;
                    commandQueue.clear();
                    refreshUI5();
                    break;
                case 1:
                    configDataStore.setAccountData(data);
                    xmppManager.buildGetPacket(Packet.Command.CMD_WIRELESS_SCANNING, Packet.Action.ACTION_GET, 0, jid);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Last link of the chain when hasModelName() is false. It stores the scanned APs, drops the
     * pending command and redraws.
     */
    private StateListener wirelessListener = new StateListener() {
        @Override
        public void onEvent(int filter, UserAccountData data) {
            AppLog.debug2(LOG_TAG, "NetworkFragment wirelessListener  filter = " + filter);
            switch (filter) {
                case 1:
                    waitingResponse = false;
                    commandQueue.clear();
                    configDataStore.setUserAccounts(data);
                    refreshUI5();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the 6XXX configuration reply, the first link of the chain when hasModelName()
     * holds.
     */
    private ConfigListener networkListener6410 = new ConfigListener() {
        @Override
        public void onEvent(int filter, NetworkConfigurationData data) {
            AppLog.debug2(LOG_TAG, "NetworkFragment networkListener6410  filter = " + filter);
            switch (filter) {
                // Filter 0 goes to onHttpCheckChanged, which reloads with requestMode 1 if the
                // checkbox is ticked and otherwise stops waiting and hides the list.
                case 0:
                    onHttpCheckChanged();
                    break;
                case 1:
                    AppLog.debug2(LOG_TAG, "== callback  CMD_NETWORK_CONFIGURATION_6410==");
                    configDataStore.setNetworkConfig(data);
                    // These tokens must be stored before the chain reaches ifExListener6410, which
                    // sends prevWirelessSettingToken with the dot11 request.
                    prevWiredSettingToken = data.getHostName();
                    prevWirelessSettingToken = data.getMacAddress();
                    AppLog.debug2(LOG_TAG, "== get  CMD_WIRELESS_SCANNING_6410==");
                    // Next link: the scan reply arrives at wirelessListener6410.
                    xmppManager.buildGetPacket(Packet.Command.CMD_WIRELESS_SCANNING_6XXX, Packet.Action.ACTION_GET, 0, jid);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the model-specific scan result, which populateNetworkList reads, and asks for the
     * interface extension data.
     */
    private ModeListener wirelessListener6410 = new ModeListener() {
        @Override
        public void onEvent(int filter, ModelUserAccountData data) {
            AppLog.debug2(LOG_TAG, "NetworkFragment wirelessListener6410  filter = " + filter);
            switch (filter) {
                case 1:
                    AppLog.debug2(LOG_TAG, "== callback  CMD_WIRELESS_SCANNING_6410==");
                    configDataStore.setModelUserAccounts(data);
                    AppLog.debug2(LOG_TAG, "== get  CMD_NETWORK_IF_EXTENSION==");
                    xmppManager.buildGetPacket(Packet.Command.CMD_NETWORK_IF_EXTENSION, Packet.Action.ACTION_GET, 0, jid);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores SystemInfoData, which updateFromList uses for the highlighted SSID and
     * sendNetworkConfig fills in before a set.
     */
    private ReportListener ifExListener6410 = new ReportListener() {
        @Override
        public void onEvent(int filter, SystemInfoData data) {
            AppLog.debug2(LOG_TAG, "NetworkFragment ifExListener6410  filter = " + filter);
            switch (filter) {
                // Filter 0 ends the wait without new data and redraws from what is stored.
                case 0:
                    waitingResponse = false;
                    commandQueue.clear();
                    refreshUI5();
                    break;
                case 1:
                    AppLog.debug2(LOG_TAG, "== callback  CMD_NETWORK_IF_EXTENSION==");
                    configDataStore.setSystemInfoData(data);
                    AppLog.debug2(LOG_TAG, "== get  CMD_NETWORK_DOT11_STATUS==");
                    // Unlike the other GETs, this one carries the wireless token taken from the
                    // configuration reply.
                    xmppManager.buildGetPacketWithToken(Packet.Command.CMD_NETWORK_DOT11_STATUS, Packet.Action.ACTION_GET,
                            0, jid, prevWirelessSettingToken);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the dot11 status, whose current AP updateCheckState highlights.
     */
    private EventListener dot11Listener6410 = new EventListener() {
        @Override
        public void onEvent(int filter, NetworkDot11StatusData data) {
            AppLog.debug2(LOG_TAG, "NetworkFragment dot11Listener6410  filter = " + filter);
            switch (filter) {
                case 1:
                    AppLog.debug2(LOG_TAG, "== callback  CMD_NETWORK_DOT11_STATUS==");
                    configDataStore.setDot11Status(data);
                    // Only the 6430 needs one more step to learn its camera type. Every other
                    // model ends the chain here.
                    if (isSnh6430) {
                        AppLog.debug2(LOG_TAG, "== get  onReceiveCmdCurrentCameraType==");
                        xmppManager.buildGetPacket(Packet.Command.CGI_CMD_CURRENT_CAMERA_TYPE, Packet.Action.ACTION_GET, 0, jid);
                        break;
                    }
                    waitingResponse = false;
                    commandQueue.clear();
                    refreshUI5();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Final link for the 6430. The stored LocationInfo decides in refreshUI5 whether the checkbox
     * row is shown again, and it sets housingTypeKey for the completion screen.
     */
    private PayloadListener cameraTypeListener = new PayloadListener() {
        @Override
        public void onEvent(int filter, LocationInfo data) {
            AppLog.debug2(LOG_TAG, "NetworkFragment onReceiveCmdCurrentCameraType  filter = " + filter);
            switch (filter) {
                case 1:
                    AppLog.debug2(LOG_TAG, "== callback  onReceiveCmdCurrentCameraType==");
                    AppLog.debug2(LOG_TAG, "Camera Type = " + data.getLocationType());
                    configDataStore.setProfileInfo(data);
                    waitingResponse = false;
                    commandQueue.clear();
                    refreshUI5();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug2(LOG_TAG, "NetworkFragment onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout; views are looked up in onActivityCreated, once getView() returns
     * this root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug2(LOG_TAG, "NetworkFragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_network_setup, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are wired before the arguments are read. readArguments also resets fragmentRunning
        // so early checkbox changes send nothing.
        super.onActivityCreated(savedInstanceState);
        initViews();
        readArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Every call rebuilds the handler and managers and registers the listeners before any request
     * goes out, so replies have somewhere to arrive.
     */
    @Override
    public void onShowView2() {
        AppLog.debug2(LOG_TAG, LOG_TAG + "     onShowView()");
        createHandler();
        initManagers();
        applyModelLayout();

        PresenceManager presenceManager = PresenceManager.getInstance();
        // With the JID missing from the roster or an unknown model, nothing is sent. The fragment
        // only marks itself as waiting with an empty queue and shows progress with
        // timeoutListener.
        if (!presenceManager.isRosterEntry(jid) || AppUtils.isUnknownModel(modelName)) {
            waitingResponse = true;
            commandQueue.clear();
            showMessage(timeoutListener);
        } else {
            requestCreateData3();
        }
    }

    /**
     * When the top activity is in the excluded list or a root activity exists, a pending request
     * is resent and false is returned. Otherwise progress is hidden and the app reopens
     * RootActivity. True comes back only when the stack check passes and nothing is pending.
     */
    @Override
    public boolean onRosterUpdated() {
        ActivityStack activityStack = ActivityStack.getInstance();
        if (activityStack.isTopInExcludedList() || activityStack.hasRootActivity2()) {
            if (waitingResponse) {
                processCommandQueue();
                return false;
            }
        } else {
            hideProgress();
            AppLog.info2(LOG_TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
            Bundle args = new Bundle();
            args.putInt("wizardType", 10000);
            args.putInt("flag", 104);
            openScreen(RootActivity.class, args);
            return false;
        }
        return true;
    }

    /**
     * Repeats the roster and model check from onShowView2 after login. On failure it shows a toast
     * and opens RootActivity with the same arguments that onRosterUpdated uses.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();

        PresenceManager presenceManager = PresenceManager.getInstance();
        if (!presenceManager.isRosterEntry(jid) || AppUtils.isUnknownModel(modelName)) {
            AppLog.debug2(LOG_TAG , "[onLoginSuccess] isExistJid = " + presenceManager.isRosterEntry(jid));
            AppLog.debug2(LOG_TAG , "[onLoginSuccess] isUnknownModel = " + AppUtils.isUnknownModel(modelName));

            ToastHelper.makeText(getActivity(), getActivity().getString(R.string.Camera_Not_Connected), 1).show();

            Bundle args = new Bundle();
            args.putInt("wizardType", 10000);
            args.putInt("flag", 104);
            openScreen(RootActivity.class, args);
        }
    }

    private void initViews() {
        AppLog.debug2(LOG_TAG, LOG_TAG + "     init()");
        wifiCheckBoxParent = (LinearLayout) this.getView().findViewById(R.id.wifiCheckBoxParent);
        networkCheckBox = (CheckBox) this.getView().findViewById(R.id.Network_layout_CheckBox);

        // The lookup runs only while the field is null, so a list already held keeps its adapter.
        if (networkList == null)
            networkList = (ListView) this.getView().findViewById(R.id.Network_layout_list);

        // Toggling the box here fires bindCheckListener's listener just as a direct tap would.
        wifiCheckBoxParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                networkCheckBox.setChecked(!networkCheckBox.isChecked());
            }
        });

        // The adapter adds one row after the APs, so the click handler first checks for that extra
        // row. For the other rows, flag 0 (open) opens the connect dialog without a password, and
        // flag 1 opens the password dialog.
        networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // Example: with 3 APs, positions 0 to 2 are APs and position 3 is the extra
                    // "other Wi‑Fi" row, which opens the add dialog.
                    boolean isOtherNetworkSetting = position == networkItems.size();
                    if (isOtherNetworkSetting) {
                        createAddNetworkDialog().show();
                        return;
                    }

                    int itemWithSecure = securityFlags.length;
                    // WifiListAdapter.getItemId returns the position, so itemId indexes
                    // securityFlags and ssidList the same way position does.
                    int itemId = (int) networkList.getItemIdAtPosition(position);
                    String ssid = (String) networkList.getItemAtPosition(position);
                    boolean secureFlag = false;
                    if (null != securityFlags) {
                        // secureFlag ends true only when the tapped AP's flag is 0, meaning no WPA
                        // or WEP was found in its security string.
                        for (int i = 0; i < itemWithSecure; i++) {
                            if (itemId == i) {
                                if (securityFlags[i] == 0)
                                    secureFlag = true;
                            }
                        }
                    }
                    // Stored before any dialog opens; sendRefreshMessage later passes it to the
                    // completion screen.
                    selectedSsid = ssidList[position];

                    if (itemWithSecure == itemId) {

                        Dialog d = createAddNetworkDialog();
                        d.show();

                    } else if (secureFlag) {
                        showConnectDialog(ssid);
                    } else {
                        Dialog d = createPasswordDialog(ssid);
                        d.show();
                    }
                } catch (Exception e) {
                    AppLog.logException(LOG_TAG, e);
                }
            }
        });

        nextButton = (Button) this.getView().findViewById(R.id.btnNext);
        // Next drops the pending command before goNext, so a later roster update does not send it
        // again.
        nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                waitingResponse = false;
                commandQueue.clear();
                goNext();
            }
        });
        // Next stays disabled until refreshUI5 finishes a load.
        nextButton.setEnabled(false);

        refreshButton = (Button) this.getView().findViewById(R.id.btnRefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppLog.debug2(LOG_TAG, "== mBtnRefresh.setOnClickListener()");
                // Reloads with requestMode 0, the same path as the first load.
                requestNetworkConfig(false);
            }
        });
        // Enabled only while the checkbox is ticked (see bindCheckListener).
        refreshButton.setEnabled(false);

        // Attached last because its listener enables refreshButton, which must already be found.
        bindCheckListener();
    }

    /**
     * Missing arguments leave jid, modelName, privateKey and wizardType as they were. isSnh6430 is
     * then derived from whatever modelName holds.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            jid = args.getString("JID");
            modelName = args.getString("modelName");
            privateKey = args.getString("privateKey");
            wizardType = args.getInt("wizardType");
        }
        isSnh6430 = AppUtils.getModelType(modelName) == AppConfig.CameraModel.MODEL_SNH_V6430BN;
        fragmentRunning = false;
    }

    /**
     * A new XmppListenerHub holding all seven listeners is handed to cameraManager on every show.
     * The DataHolder, in contrast, is created only once.
     */
    private void initManagers() {
        xmppManager = CommandPacketBuilder.getInstance();
        cameraManager = StateCleaner.getInstance();
        networkManager = LoginManager.getInstance();
        if (configDataStore == null) {
            configDataStore = new DataHolder();
        }

        XmppListenerHub pgsListener = new XmppListenerHub();
        pgsListener.setSettingListener(networkListener);
        pgsListener.setConfigListener(networkListener6410);
        pgsListener.setStateListener(wirelessListener);
        pgsListener.setModeListener(wirelessListener6410);
        pgsListener.setReportListener(ifExListener6410);
        pgsListener.setEventListener(dot11Listener6410);
        pgsListener.setPayloadListener(cameraTypeListener);
        cameraManager.setChannelState(getActivity(), pgsListener);
    }

    /**
     * For the five listed models, the checkbox is hidden and its row stops reacting to taps, so
     * the user cannot change it. refreshUI5 shows it again for an outdoor 6430. An empty modelName
     * or any other model leaves the row as initViews built it.
     */
    private void applyModelLayout() {
        if (AppUtils.isEmpty2(modelName)) return;

        AppConfig.CameraModel modelType = AppUtils.getModelType(modelName);
        switch (modelType) {
            case MODEL_SNH_V6110BN:
            case MODEL_SNH_V6414BN:
            case MODEL_SNH_C6417BN:
            case MODEL_SNH_V6410PN:
            case MODEL_SNH_V6430BN:
                if (wifiCheckBoxParent != null) {
                    wifiCheckBoxParent.setBackgroundColor(Color.TRANSPARENT);
                    wifiCheckBoxParent.setOnClickListener(null);
                }

                if (networkCheckBox != null)
                    networkCheckBox.setVisibility(View.INVISIBLE);

                break;
        }
    }

    /**
     * Skips the request when either kind of configuration is already stored, for example when the
     * step is shown again with the same DataHolder.
     */
    private void requestCreateData3() {
        AppLog.debug2(LOG_TAG, "== requestCreateData()");

        if (configDataStore != null && configDataStore.getNetworkConfig() != null)
            return;
        else if (configDataStore != null && configDataStore.getAccountData() != null)
            return;
        requestNetworkConfig(false);
    }

    /**
     * The GET is queued before it is sent, so onRosterUpdated can repeat it. Progress uses code
     * 20000 with timeoutListener. isRetry true gives requestMode 1 and false gives 0.
     */
    private void requestNetworkConfig(boolean isRetry) {
        waitingResponse = true;
        commandQueue.clear();
        retryFlag = isRetry;

        AppLog.debug2(LOG_TAG, "== start Progress==");
        showMessageWithCode(20000, timeoutListener);

        if (isRetry) {
            requestMode = 1;
        } else {
            requestMode = 0;
        }
        // With hasModelName() the 6XXX command is used, whose reply reaches networkListener6410.
        // Otherwise the plain command's reply reaches networkListener.
        if (hasModelName()) {
            commandQueue.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX));
            AppLog.debug2(LOG_TAG, "== get  CMD_NETWORK_CONFIGURATION_6410==");
            xmppManager.buildGetPacket(Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX, Packet.Action.ACTION_GET,
                    0, jid);
        } else {
            commandQueue.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_NETWORK_CONFIGURATION));
            xmppManager.buildGetPacket(Packet.Command.CMD_NETWORK_CONFIGURATION, Packet.Action.ACTION_GET,
                    0, jid);
        }
    }

    /**
     * Ticked: reload in requestMode 1. Unticked: stop waiting, hide progress and hide the list.
     */
    private void onHttpCheckChanged() {
        if (networkCheckBox.isChecked()) {
            AppLog.debug2(LOG_TAG, "== setHttpCompleteUICheckBox()");
            requestNetworkConfig(true);
        } else {
            waitingResponse = false;
            commandQueue.clear();
            hideProgress();
            networkList.setVisibility(View.GONE);
        }
    }

    /**
     * Builds networkItems, ssidList and securityFlags from the stored scan, putting the first AP
     * named ssid at the top in the highlight color. Example: scan A, B, C with ssid "B" gives rows
     * B, A, C with B highlighted. With ssid "" or no match, the scan order is kept.
     */
    private void populateNetworkList(String ssid) {
        List<DeviceSettings> accounts = null;
        if (hasModelName()) {
            ModelUserAccountData modelAccounts = configDataStore.getModelUserAccounts();
            accounts = modelAccounts.getAccountList(modelName);
        } else {
            UserAccountData userAccounts = configDataStore.getUserAccounts();
            accounts = userAccounts.getAccounts();
        }

        // An empty scan leaves empty arrays and an empty row list. The existing adapter is told to
        // redraw, and its count then becomes 0, so the "other Wi‑Fi" row disappears as well.
        final int count = accounts.size();
        securityFlags = new int[count];
        ssidList = new String[count];
        networkItems.clear();

        if (count < 1) {
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            return;
        }

        AppConfig.CameraModel cameraModel = AppUtils.getModelType(modelName);
        switch (cameraModel) {
            case MODEL_SNH_E6411BN:
            case MODEL_SNH_E6440BN:
            case MODEL_SNH_V6414BN:
            case MODEL_SNH_C6417BN:
            case MODEL_SNH_V6410PN:
            case MODEL_SNH_V6430BN:
                // For the listed models the APs are sorted by port, highest first. The comparator
                // returns device2 minus device1: ports 1, 3, 2 become 3, 2, 1.
                Collections.sort(accounts, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByPort((DeviceSettings) o1, (DeviceSettings) o2);
                    }

                    public int compareByPort(DeviceSettings device1, DeviceSettings device2) {
                        return device2.getPort() - device1.getPort();
                    }
                });
                break;
            default:
                break;
        }

        // If no name matches, selected and listIndex stay -1, so the second loop fills the arrays
        // from index 0.
        String accountName;
        int color;
        int selected = -1;
        int securedApIndex = -1;
        // position of the next entry in ssidList and securityFlags
        int listIndex = -1;
        for (int j = 0; j < count; j++) {
            DeviceSettings account = accounts.get(j);
            accountName = account.getName();
            if (accountName.equals(ssid)) {
                color = accountName.equals(ssid) ? 0xff08c3eb : Color.WHITE; // highlight color
                String apSecurity = account.getAddress();
                // A security string counts as secured if it contains WPA (which also matches WPA2)
                // or WEP; anything else is treated as open.
                boolean isSecureAp = apSecurity.contains("WPA") || apSecurity.contains("WPA2") || apSecurity.contains("WEP");
                securedApIndex = isSecureAp ? 1 : 0;

                ssidList[0] = accountName;
                securityFlags[0] = securedApIndex;

                // The matched AP always goes into slot 0 of all three lists, so they stay
                // parallel.
                networkItems.add(new NetworkItem(accountName, color, lockIcons[securedApIndex], signalIcons[account.getChannel()]));

                selected = j;
                listIndex = 0;
                break;
            }
        }

        // The remaining APs keep their sorted order. Each one first moves listIndex forward, so
        // after a match they fill slots 1 onward, and without one they fill from 0.
        for (int i = 0; i < count; i++) {
            if (i != selected) {
                DeviceSettings account = accounts.get(i);
                String apSecurity = account.getAddress();
                boolean isSecureAp = apSecurity.contains("WPA") || apSecurity.contains("WPA2") || apSecurity.contains("WEP");
                securedApIndex = isSecureAp ? 1 : 0;

                listIndex++;
                securityFlags[listIndex] = securedApIndex;
                ssidList[listIndex] = account.getName();
                color = account.getName().equals(ssid) ? 0xff08c3eb : Color.WHITE; // highlight color

                networkItems.add(new NetworkItem(account.getName(), color, lockIcons[securedApIndex], signalIcons[account.getChannel()]));
            }
        }

        // A new adapter over the same networkItems list is set each time, which redraws the whole
        // list.
        listAdapter = new WifiListAdapter(getActivity(), R.layout.network_setup_new_item, networkItems);
        for (NetworkItem item : networkItems) {
            AppLog.debug2(LOG_TAG, "NetworkItem SSID ==> " + item.getSsid());
        }

        networkList.setAdapter(listAdapter);
        networkList.setVisibility(View.VISIBLE);
    }

    /**
     * Runs at the end of each reply chain. Because these values feed the requestMode handler, an
     * outdoor 6430's checkbox row is restored first.
     */
    private void refreshUI5() {
        AppLog.debug2(LOG_TAG, "====refreshUI()====");

        if (isSnh6430) {
            LocationInfo locationInfo = configDataStore.getProfileInfo();
            // An OUT_DOOR 6430 gets back the row background, tap toggle and visible checkbox that
            // applyModelLayout removed.
            if (locationInfo != null && locationInfo.getLocationType() == LocationInfo.LocationType.OUT_DOOR) {
                if (wifiCheckBoxParent != null) {
                    wifiCheckBoxParent.setBackgroundResource(R.drawable.setup_list_cell_bg);
                    wifiCheckBoxParent.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (networkCheckBox != null) {
                                networkCheckBox.setChecked(!networkCheckBox.isChecked());
                            }
                        }
                    });
                }

                if (networkCheckBox != null) {
                    networkCheckBox.setVisibility(View.VISIBLE);
                }
            }
        }

        boolean enabled;
        String userName;
        // With hasModelName(), the DHCP flag and host name drive the checkbox and highlight.
        // Otherwise AccountData's enabled flag and username do.
        if (hasModelName()) {
            NetworkConfigurationData data = configDataStore.getNetworkConfig();
            enabled = data.isDhcpEnabled();
            userName = data.getHostName();
        } else {
            AccountData data = configDataStore.getAccountData();
            enabled = data.isEnabled();
            userName = data.getUsername();
        }

        switch (requestMode) {
            case 0:
                updateCheckState(enabled, userName);
                break;
            case 1:
                updateFromList(enabled, userName);
                break;
            case 2:
                sendRefreshMessage(enabled, userName);
                break;
        }

        // Next is enabled only here, once a load has finished. Setting fragmentRunning last means
        // the setChecked calls above cannot trigger a save or reload on the first pass.
        nextButton.setEnabled(true);
        hideProgress();

        fragmentRunning = true;
    }

    /**
     * Path for requestMode 0. setChecked only notifies listeners when the state actually changes.
     * With hasModelName(), the list is built around the dot11 current AP; a missing dot11 status
     * is caught and "" is used, so nothing is highlighted. Without a model name, the list is
     * filled only while the box is ticked.
     */
    private void updateCheckState(boolean enabled, String userName) {
        if (enabled) {
            networkCheckBox.setChecked(enabled);
            if (hasModelName()) {
                String currentAp2 = "";
                try {
                    DataHolder registry = configDataStore;
                    currentAp2 = registry.getDot11Status().getCurrentAp2();
                } catch (Exception ignored) {
                }
                if (enabled) {
                    populateNetworkList(currentAp2);
                } else {
                    populateNetworkList("");
                }
            }
        }

        if (!hasModelName()) {
            if (networkCheckBox.isChecked()) {
                if (enabled) {
                    populateNetworkList(userName);
                } else {
                    populateNetworkList("");
                }
            }
        }
    }

    /**
     * Path for requestMode 1. With hasModelName(), the highlight comes from SystemInfoData's
     * description, the field sendNetworkConfig fills with the chosen SSID. Without it, the list is
     * built unhighlighted unless both the flag and the checkbox are on.
     */
    private void updateFromList(boolean enabled, String userName) {
        if (hasModelName()) {
            String desc2 = "";
            try {
                desc2 = configDataStore.getSystemInfoData().getDescription();
            } catch (Exception ignored) {
            }
            if (enabled) {
                populateNetworkList(desc2);
            } else {
                populateNetworkList("");
            }
        } else {
            if (enabled && networkCheckBox.isChecked()) {
                populateNetworkList(userName);
            } else {
                populateNetworkList("");
            }
        }
    }

    /**
     * Path for requestMode 2. It posts message 100 carrying selectedSsid, so navigation runs
     * inside uiHandler's handleMessage.
     */
    private void sendRefreshMessage(boolean enabled, String ssid) {
        Message message = new Message();
        message.what = 100;
        message.obj = selectedSsid;
        uiHandler.sendMessage(message);
    }

    private void createHandler() {
        // new Handler() with no argument binds to the looper of the thread that calls
        // createHandler.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    String ssid = (String) msg.obj;
                    Bundle args = new Bundle();
                    args.putInt("wizardType", wizardType);
                    args.putString("extras_ssid", ssid);
                    args.putString("JID", jid);
                    args.putString("privateKey", privateKey);
                    args.putString("prevWiredSettingTokenKey", prevWiredSettingToken);
                    args.putString("prevWirelessSettingTokenKey", prevWirelessSettingToken);

                    // housingTypeKey is added only when a camera type reply was stored: 1 for
                    // OUT_DOOR, 0 otherwise.
                    LocationInfo locationInfo = configDataStore.getProfileInfo();
                    if (locationInfo != null) {
                        args.putInt("housingTypeKey",
                                locationInfo.getLocationType() == LocationInfo.LocationType.OUT_DOOR ? 1 : 0);
                    }

                    // A WiredCameraSetupFragmentActivity host is told via onLoaded before the
                    // completion screen opens.
                    if (getActivity() instanceof WiredCameraSetupFragmentActivity) {
                        ((WiredCameraSetupFragmentActivity) getActivity()).onLoaded();
                    }
                    ((BaseActivity) getActivity()).navigateTo(NetworkSetupComplete.class, args);
                }
            }
        };
    }

    private void bindCheckListener() {
        networkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean enabled) {
                if (refreshButton != null) {
                    refreshButton.setEnabled(enabled);
                }

                AppLog.debug2(LOG_TAG, "==  isFragmentRun = " + fragmentRunning);
                if (fragmentRunning == false) {
                    return;
                }


                if (hasModelName()) {
                    saveNetworkSetting(enabled);
                } else {
                    if (enabled) {
                        AppLog.debug2(LOG_TAG, "== setOnCheckedChangeListener()");
                        requestNetworkConfig(true);
                    } else {
                        networkList.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Progress is shown on the calling thread. The worker thread then queues a 6XXX SET, writes
     * flag into the stored NetworkConfigurationData as its DHCP setting and sends it. The waiting
     * flag and queue are changed on that worker thread.
     */
    private void saveNetworkSetting(final boolean flag) {
        showMessage(timeoutListener);

        new Thread(new Runnable() {
            @Override
            public void run() {

                waitingResponse = true;
                commandQueue.clear();
                commandQueue.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX));

                NetworkConfigurationData configData = configDataStore.getNetworkConfig();
                configData.setDhcpEnabled(flag);
                xmppManager.sendNetworkConfiguration6xxx(configData, jid);

            }
        }).start();


    }

    /**
     * With hasModelName(), substrings are checked in the order OPEN, WEP, WPA, and each maps to a
     * numeric code; anything else becomes "0". Example: "WPA2-PSK" gives "2". Otherwise exact
     * labels are mapped ("None" to "OPEN", "WPA/WPA2 PSK" to "WPA"), and any other string is
     * returned unchanged.
     */
    private String mapSecurityType(String apSecurity) {
        String temp = apSecurity;
        if (hasModelName()) {
                /*
                0 = OPEN
                1 = WEP
                2 = WPA
                */
            if (temp.contains("OPEN")) {
                temp = "0";
            } else if (temp.contains("WEP")) {
                temp = "1";
            } else if (temp.contains("WPA")) {
                temp = "2";
            } else {
                temp = "0";
            }
        } else {
            if (temp.equals("None")) {
                temp = "OPEN";
            } else if (temp.equals("WEP")) {
                temp = "WEP";
            } else if (temp.equals("WPA/WPA2 PSK")) {
                temp = "WPA";
            }
        }
        return temp;
    }

    /**
     * Saves its arguments for a resend and sets requestMode 2, so the chain that follows ends in
     * navigation instead of a list.
     */
    private void sendNetworkConfig(final String state, final String security, final String ssid, final String pw) {
        waitingResponse = true;
        commandQueue.clear();

        currentApSsid = state;
        networkSecure = security;
        apName = ssid;
        apPassword = pw;
        showMessage(timeoutListener);
        requestMode = 2;

        try {
            // With hasModelName(), security must be numeric, as mapSecurityType gives in that
            // path. Otherwise parseInt throws before anything is queued or sent, and the catch
            // logs the exception.
            if (hasModelName()) {
                SystemInfoData report = configDataStore.getSystemInfoData();
                report.setLabel(prevWirelessSettingToken);
                report.setModeFlag(Integer.parseInt(security));
                report.setDescription(ssid);
                report.setExtraData(pw);

                commandQueue.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_IF_EXTENSION));
                xmppManager.sendNetworkIfExtension(report, jid);

            } else {
                // The AccountData fields are filled as the record carries them: alias gets state,
                // username the SSID, description the password, and password the security type.
                AccountData data = configDataStore.getAccountData();
                data.setEnabled(true);
                data.setAlias(state); // == 1
                data.setUsername(ssid);
                data.setDescription(pw);
                data.setPassword(security);
                data.setHidden(true);

                AppLog.debug2(LOG_TAG, "configData.getCurrentApSSID() = " + data.getUsername());
                // Passwords are logged only as a fixed mask, never their value.
                AppLog.debug2(LOG_TAG, "configData.getCurrentApPassword() = ********");
                AppLog.debug2(LOG_TAG, "configData.getNetworkSecure() = " + data.getPassword());
                AppLog.debug2(LOG_TAG, "apName = " + ssid);
                AppLog.debug2(LOG_TAG, "pw = ********");

                commandQueue.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION));
                xmppManager.sendNetworkConfiguration(data, jid);
            }
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
    }

    /**
     * Lets the user enter an AP that is not in the scan: an SSID, a security choice from
     * R.array.choice_secured, and a password for non-open choices. Spinner positions 0, 1 and 2
     * cap the password at 0, 26 and 64 characters, and Connect is enabled at lengths of any, 5 and
     * 8.
     */
    public Dialog createAddNetworkDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int res = R.layout.dialog_custom_network_add;
        View dialogView = inflater.inflate(res, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);

        final EditText text = (EditText) dialogView.findViewById(R.id.xmlNetworkApAddSSIDEditText);
        final Spinner secured = (Spinner) dialogView.findViewById(R.id.xmlNetworkApAddSecuredSpinner);
        final TextView pwLabel = (TextView) dialogView.findViewById(R.id.xmlNetworkApAddPWText);
        final EditText pwText = (EditText) dialogView.findViewById(R.id.xmlNetworkApAddPWEditText);
        final Button button = (Button) dialogView.findViewById(R.id.xmlNetworkApAddOKBtn);
        Button cancelButton = (Button) dialogView.findViewById(R.id.xmlNetworkApAddCancelBtn);

        pwLabel.setVisibility(View.GONE);
        pwText.setVisibility(View.GONE);
        pwText.setHint(getResources().getString(R.string.Enter_PW));

        // Resetting here keeps Connect in step with the spinner, which starts at position 0 in a
        // freshly built dialog.
        securedIndex = 0;
        ArrayAdapter<CharSequence> securedAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.choice_secured,
                android.R.layout.simple_spinner_item);
        securedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secured.setAdapter(securedAdapter);

        AppUtils.setPasswordVisible(pwText, true);
        final CheckBox showPwCheck = (CheckBox) dialogView.findViewById(R.id.xmlNetworkAddShowPWCheckBox);

        secured.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, final int position, long id) {
                // Each selection clears the password and unticks show-password, then sets the
                // length rules for the chosen position.
                securedIndex = position;
                pwText.setText("");
                showPwCheck.setChecked(false);
                switch (position) {
                    case 0: {
                        button.setEnabled(true);
                        pwText.setFilters(AppUtils.createLengthFilter(0));

                        pwLabel.setVisibility(View.GONE);
                        pwText.setVisibility(View.GONE);
                        showPwCheck.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        button.setEnabled(false);
                        pwText.setFilters(AppUtils.createLengthFilter(26));
                        pwText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int length = s.toString().length();
                                // Connect is enabled once the password reaches 5 characters; the
                                // filter above caps it at 26.
                                button.setEnabled(length >= 5);
                            }
                        });
                        pwLabel.setVisibility(View.VISIBLE);
                        pwText.setVisibility(View.VISIBLE);
                        showPwCheck.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        button.setEnabled(false);
                        pwText.setFilters(AppUtils.createLengthFilter(64));
                        pwText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int length = s.toString().length();
                                // Connect is enabled once the password reaches 8 characters; the
                                // filter above caps it at 64.
                                button.setEnabled(length >= 8);
                            }
                        });
                        pwLabel.setVisibility(View.VISIBLE);
                        pwText.setVisibility(View.VISIBLE);
                        showPwCheck.setVisibility(View.VISIBLE);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                System.out.println("onNothingSelected");
            }
        });

        button.setText(getResources().getString(R.string.Connect));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a login, only a toast is shown and the dialog stays open.
                if (!networkManager.isLoggedIn()) {
                    ToastHelper.makeText(getActivity(), getResources().getString(R.string.Network_Disconnected), 0).show();
                } else {
                    String _ssid = text.getText().toString();
                    String _secured = getResources().getStringArray(R.array.choice_secured)[securedIndex];
                    String _pw = pwText.getText().toString();

                    AppLog.info2(LOG_TAG, "showApPasswordDialog" + " _ssid = " + _ssid + " _secured = " + _secured + " _pw = ********");

                    if (_ssid.equals("")) {
                        ToastHelper.makeText(getActivity(), getResources().getString(R.string.Enter_SSID), 0).show();
                    } else {
                        // The password check follows the label: hidden (GONE, position 0) skips
                        // it, and visible requires non-empty text.
                        if ((pwLabel.getVisibility() != View.GONE)
                                && ((pwLabel.getVisibility() != View.VISIBLE) || (_pw.equals("")))) {
                            ToastHelper.makeText(getActivity(), getResources().getString(R.string.Enter_PW), 0).show();
                        } else {
                            AppUtils.hideKeyboard(getActivity(), pwText);
                            // Turns the spinner label into the form sendNetworkConfig expects: a
                            // numeric code with hasModelName(), otherwise OPEN, WEP or WPA. The
                            // state argument "1" is always passed as the alias or current-AP
                            // value.
                            _secured = mapSecurityType(_secured);
                            selectedSsid = _ssid;

                            AppUtils.hideKeyboard(getActivity(), pwText);
                            dialog.dismiss();
                            sendNetworkConfig("1", _secured, _ssid, _pw);
                        }
                    }
                }
            }
        });
        cancelButton.setText(getResources().getString(R.string.Cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                text.setText("");
                new Handler().postDelayed(new Runnable() {
                    // The InputMethodManager is fetched when this Runnable is created at show
                    // time, so an activity must be attached then.
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    public void run() {
                        // 코드로 SoftInput을 접근시키는 구문!
                        // 가장 중요! 입력받는 EditText에 Focus가 잡혀야
                        // 이 함수를 쓸 수 있음! 즉 활성화! 포커스를 접근시킵니다!
                        inputManager.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);
            }
        });
        // Cancel only hides the keyboard; the Connect path hides it itself before dismissing.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                AppUtils.hideKeyboard(getActivity(), pwText);
            }
        });

        showPwCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * The password text should be shown or hidden.
             *
             * @param compoundButton the check button view.
             * @param checked if a view is checked, set to true, otherwise false.
             */
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.setPasswordVisible(pwText, checked);
            }
        });
        return dialog;
    }

    /**
     * Used for APs flagged open. Connect sits on the negative button and Cancel on the positive
     * one. Connect sends an empty password with security "0" when hasModelName() holds, otherwise
     * "OPEN".
     */
    private void showConnectDialog(final String ssid) {
        AlertDialog.Builder builder = null;

        try {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            builder.setTitle(ssid).setIcon(R.drawable.network_signal_03)
                    .setNegativeButton(getResources().getString(R.string.Connect), new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int pos) {
                            String _secured = hasModelName() ? "0" : "OPEN";
                            sendNetworkConfig("1", _secured, ssid, "");
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int pos) {
                        }
                    });

            AlertDialog dialog = builder.create();

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
    }

    /**
     * Looks up the tapped AP in the stored scan to find its security type and sets the length
     * rules to match. Example: with hasModelName() and a security string containing WPA2, psk
     * becomes "2", so the field is capped at 64 and Connect needs 8 characters.
     */
    public Dialog createPasswordDialog(String apName) {
        final String apname = apName;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int res = R.layout.dialog_custom_network;
        View dialogView = inflater.inflate(res, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);


        final EditText text = (EditText) dialogView.findViewById(R.id.xmlNetworkApEditText);
        text.setHint(getResources().getString(R.string.hint_router_pw));
        final Button button = (Button) dialogView.findViewById(R.id.xmlNetworkApOKBtn);
        button.setText(getResources().getString(R.string.Connect));
        Button cancelButton = (Button) dialogView.findViewById(R.id.xmlNetworkApCancelBtn);
        cancelButton.setText(getResources().getString(R.string.Cancel));

        AppUtils.setPasswordVisible(text, true);
        final CheckBox showPwCheck = (CheckBox) dialogView.findViewById(R.id.xmlNetworkShowPWCheckBox);

        String psk = "";
        List<DeviceSettings> accounts = null;
        // The scan source is chosen by isSupportedModel, while mapSecurityType below branches on
        // hasModelName().
        if (AppUtils.isSupportedModel(modelName)) {
            ModelUserAccountData modelAccounts = configDataStore.getModelUserAccounts();
            if (modelAccounts != null) {
                accounts = modelAccounts.getAccountList(modelName);
            }
        } else {
            UserAccountData userAccounts = configDataStore.getUserAccounts();
            if (userAccounts != null) {
                accounts = userAccounts.getAccounts();
            }
        }
        // The first AP whose name equals apName decides psk. With no match, psk stays "" and no
        // rules are set, so Connect only rejects an empty password.
        for (DeviceSettings account : accounts) {
            String aName = account.getName();
            if (apName.equals(aName)) {
                String apSecurity = account.getAddress();
                psk = mapSecurityType(apSecurity);
                break;
            }
        }

        if (!AppUtils.isEmpty2(psk)) {
            AppLog.debug2(LOG_TAG, "showApPasswordDialog" + "  apName = " + apName + ",  psk = " + psk);
            // WEP types accept up to 26 characters and need at least 5; the code "1" from the
            // numeric mapping counts too.
            if (psk.contains("WEP") || psk.contains("1")) {
                text.setFilters(AppUtils.createLengthFilter(26));
                text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int length = s.toString().length();
                        button.setEnabled(length >= 5);
                    }
                });
            } else if (psk.contains("WPA") || psk.contains("2")) {
                text.setFilters(AppUtils.createLengthFilter(64));
                text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int length = s.toString().length();
                        button.setEnabled(length >= 8);
                    }
                });
            }
        }
        // Sent as the security argument. With hasModelName() it must be numeric for
        // sendNetworkConfig's parseInt.
        final String _psk = psk;

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!networkManager.isLoggedIn()) {
                    ToastHelper.makeText(getActivity(), getResources().getString(R.string.Network_Disconnected), 0).show();
                } else {
                    String _pw = text.getText().toString();
                    if (_pw.equals("")) {
                        ToastHelper.makeText(getActivity(), getResources().getString(R.string.Enter_PW), 0).show();
                    } else {
                        AppUtils.hideKeyboard(getActivity(), text);
                        dialog.dismiss();// 입력끝나고, 키보드 내림.(안보이게)
                        AppUtils.hideKeyboard(getActivity(), text);
                        sendNetworkConfig("1", _psk, apname, text.getText().toString());
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                text.setText("");
                new Handler().postDelayed(new Runnable() {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    public void run() {
                        // 코드로 SoftInput을 접근시키는 구문!
                        // 가장 중요! 입력받는 EditText에 Focus가 잡혀야
                        // 이 함수를 쓸 수 있음! 즉 활성화! 포커스를 접근시킵니다!
                        inputManager.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                AppUtils.hideKeyboard(getActivity(), text);
            }
        });

        showPwCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            /**
             * The password text should be shown or hidden.
             *
             * @param compoundButton the check button view.
             * @param checked if a view is checked, set to true, otherwise false.
             */
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                AppUtils.setPasswordVisible(text, checked);
            }
        });

        return dialog;
    }

    /**
     * Sends the pending command again after a roster update. The entry is removed first; the
     * called method clears the queue and re-adds its own entry, so the command stays pending until
     * a reply clears it.
     */
    private void processCommandQueue() {
        if (commandQueue.size() <= 0) {
            return;
        }
        ConnectionConfig config = commandQueue.remove(0);
        if (config != null) {
            waitingResponse = true;
            Packet.Command mode = config.getMode();
            Packet.Action state = config.getState();
            // A 6XXX SET is rebuilt from the current checkbox state, and a GET repeats
            // requestNetworkConfig with the last retry flag. IF_EXTENSION and plain configuration
            // SETs repeat sendNetworkConfig with the saved arguments.
            if (mode.equals(Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX)) {
                if (state.equals(Packet.Action.ACTION_SET)) {
                    saveNetworkSetting(networkCheckBox.isChecked());
                } else if (state.equals(Packet.Action.ACTION_GET)) {
                    requestNetworkConfig(retryFlag);
                }
            } else if (mode.equals(Packet.Command.CMD_NETWORK_IF_EXTENSION)) {
                if (state.equals(Packet.Action.ACTION_SET)) {
                    sendNetworkConfig(currentApSsid, networkSecure, apName, apPassword);
                }
            } else if (mode.equals(Packet.Command.CMD_NETWORK_CONFIGURATION)) {
                if (state.equals(Packet.Action.ACTION_GET)) {
                    requestNetworkConfig(retryFlag);
                } else if (state.equals(Packet.Action.ACTION_SET)) {
                    sendNetworkConfig(currentApSsid, networkSecure, apName, apPassword);
                }
            }
        }
    }

    /**
     * Shows one row per NetworkItem plus a trailing "other Wi‑Fi" row, which exists only while at
     * least one AP is listed.
     */
    public class WifiListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final int layoutResId;
        private final ArrayList<NetworkItem> itemCount;

        /**
         * Keeps the given list object itself, not a copy, so later changes to networkItems show up
         * here.
         */
        public WifiListAdapter(Context context, int layoutResourceId,
                               ArrayList<NetworkItem> itemInfo) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemCount = itemInfo;
            layoutResId = layoutResourceId;
        }

        @Override
        public int getCount() {
            // Example: 3 APs give 4 rows, and 0 APs give 0 rows.
            if ((itemCount != null) && (itemCount.size() != 0)) {
                return itemCount.size() + 1;
            }
            return 0;
        }

        /**
         * Only valid below itemCount.size(). The item click handler returns for the extra row
         * before calling getItemAtPosition.
         */
        public String getSsid(int position) {
            return itemCount.get(position).getSsid();
        }

        @Override
        public Object getItem(int position) {
            return getSsid(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself; the item click handler relies on this to index
            // securityFlags.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled views may come from either kind of row, so both branches set visibility,
            // text and color again.
            if (view == null) {
                view = inflater.inflate(layoutResId, parent, false);
            }
            TextView ssidText = (TextView) view.findViewById(R.id.Network_list_ssid_text);
            ImageView pskImage = (ImageView) view.findViewById(R.id.Network_list_psk_image);
            ImageView signalImage = (ImageView) view.findViewById(R.id.Network_list_signal_image);

            // The position equal to the item count is the extra row. It has no icons, shows
            // Other_Wifi_List_Item in white, and opens the add dialog when tapped.
            if (itemCount.size() == position) {
                pskImage.setVisibility(View.GONE);
                signalImage.setVisibility(View.GONE);
                ssidText.setText(getString(R.string.Other_Wifi_List_Item));
                ssidText.setTextColor(Color.WHITE);
            } else {
                pskImage.setVisibility(View.VISIBLE);
                signalImage.setVisibility(View.VISIBLE);

                NetworkItem item = itemCount.get(position);
                ssidText.setText(item.getSsid());
                ssidText.setTextColor(item.getTextColor());
                pskImage.setImageResource(item.getPskIcon());
                signalImage.setImageResource(item.getSignalIcon());
            }
            return view;
        }
    }
}
