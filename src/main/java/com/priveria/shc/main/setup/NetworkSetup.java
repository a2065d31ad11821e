/*
 * Lets the user turn a camera's wireless mode on or off, shows the access points the camera
 * reports, and sends the chosen SSID, security mode and password to the camera over XMPP. Each
 * request sends one packet through xmppRequester, records it in pendingCommands and sets busy.
 * Replies come back through the listeners registered in onSetup, which store the data in dataStore
 * and then either send the next request in the chain or call refreshUI2. refreshUI2 dispatches on
 * pendingAction to draw the list, or, after a connect, posts a message that opens
 * NetworkSetupComplete. Models for which AppUtils.isSupportedModel is true use the 6XXX chain
 * (configuration, scan, interface extension, dot11 status, and camera type when isV6430), while
 * other models use a configuration and scan pair. If the connection drops while busy,
 * isAuthenticated replays the queued command from its stored arguments.
 */
package com.priveria.shc.main.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.adapter.NetworkItem;
import com.priveria.shc.adapter.NetworkListAdapter;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.config.AppConfig.CameraModel;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AccountData;
import com.priveria.shc.data.config.DeviceSettings;
import com.priveria.shc.data.config.LocationInfo;
import com.priveria.shc.data.config.LocationInfo.LocationType;
import com.priveria.shc.data.config.ModelUserAccountData;
import com.priveria.shc.data.config.NetworkConfigurationData;
import com.priveria.shc.data.config.NetworkDot11StatusData;
import com.priveria.shc.data.config.Packet.Action;
import com.priveria.shc.data.config.Packet.Command;
import com.priveria.shc.data.config.SystemInfoData;
import com.priveria.shc.data.config.UserAccountData;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements OnCheckedChangeListener so that toggling the wireless checkbox runs onCheckedChanged.
 */
public class NetworkSetup extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "NetworkSetup";
	
	private ListView networkList;
	private LinearLayout networkLayout;
	private CheckBox networkCheckBox;
	/**
	 * Rows for the list adapter, rebuilt by drawApList in the same order as ssidList and
	 * securityFlags.
	 */
	private final ArrayList<NetworkItem> networkItems = new ArrayList<NetworkItem>();
	/**
	 * Flag per row, 0 for open and 1 for secured, indexed like the list rows and sized to the AP
	 * count in drawApList.
	 */
	private int[] securityFlags = null;
	/**
	 * SSID of each row in display order, so the item click can map a list position to its SSID.
	 */
	private String[] ssidList = null;
	
	/**
	 * Indexed by the secured flag: 0 gives the open lock and 1 the closed lock.
	 */
	private final int[] lockIcons = new int[] {R.drawable.s_wifi_lock_open,
			R.drawable.s_wifi_lock_closed};
	/**
	 * Indexed directly by DeviceSettings.getChannel(), so that value must be 0 to 3.
	 */
	private final int[] signalIcons = new int[] {R.drawable.s_wifi_01_btn,
			R.drawable.s_wifi_02_btn, R.drawable.s_wifi_03_btn,
			R.drawable.s_wifi_04_btn};

	private Button othersButton = null;
	private Button refreshButton = null;
	
	/**
	 * Last SSID passed to drawApList, reused by redrawApList after a manual refresh.
	 */
	private String currentSsid;
	/**
	 * SSID the user picked, carried in the what-100 message to the completion screen.
	 */
	private String selectedSsid;

	private Handler messageHandler = null;
	private int wizardType;
	
	/**
	 * Both keys come from the network configuration reply (host name and MAC address). The
	 * wireless key is sent as the label in connectAp and as the token of the dot11 status request,
	 * and both keys are forwarded to NetworkSetupComplete.
	 */
	private String prevWiredTokenKey = null;
	private String prevWirelessTokenKey = null;
	private DataHolder dataStore = null;
	/**
	 * Values for pendingAction. refreshUI2 dispatches on them and then resets pendingAction to
	 * stateNone.
	 */
	private final int stateNone = -1;
	private final int stateSet = 0;
	private final int stateGet = 1;
	private final int stateConnect = 2;
	/**
	 * Set by setupLiveCertificate (stateSet on first load, stateGet after a toggle) and by
	 * connectAp (stateConnect).
	 */
	private int pendingAction = stateNone;
	private String model = "";
	/**
	 * Stays false until refreshUI2 has run once. While it is false, onCheckedChanged only updates
	 * the buttons, so setChecked calls made during loading send no request.
	 */
	private boolean initialized = false;
	/**
	 * True while a request chain is outstanding. It is cleared by the last reply handler of the
	 * chain or by the timeout, and isAuthenticated and isConnected read it.
	 */
	private boolean busy = false;
	private boolean isV6430 = false;
	/**
	 * Set by the Refresh button so the scan reply redraws the list through redrawApList instead of
	 * continuing the full chain.
	 */
	private boolean refreshRequested = false;
	/**
	 * Spinner position in the add-network dialog, used to pick the label from choice_secured.
	 */
	int selectedSecurity = 0;
	/**
	 * The fromChanged argument of the last setupLiveCertificate call, kept so a replayed GET
	 * restarts with the same pendingAction.
	 */
	private boolean pendingSet = false;
	/**
	 * Holds at most one entry, because every add is preceded by a clear in the same method.
	 * processCommandQueue takes that entry to replay the request.
	 */
	private ArrayList<ConnectionConfig> pendingCommands = new ArrayList<ConnectionConfig>();
	
	/**
	 * Last connectAp arguments (alias, security, SSID, password), kept so processCommandQueue can
	 * resend the same connect.
	 */
	private String currentApName;
	private String securityMode;
	private String ssid;
	private String psk;
	
	/**
	 * Camera JID and key from the launching intent; the JID addresses every request sent from
	 * here.
	 */
	private String jid;
	private String privateKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.network_setup);
		
		// The order matters. onSetFailed must resolve jid and model before setupViews switches on
		// the model, and onSkipped must find othersButton before onZoneLoaded attaches its
		// listener.
		onSetFailed();
		setupViews();
		onSkipped();
		onZoneLoaded();
		setupHandler();
		
		// Only a camera that is in the roster with a known model is queried.
		// setupLiveCertificate(false) sets stateSet, so the first refreshUI2 runs applyApState.
		if(deviceManager.isRosterEntry(jid) && !AppUtils.isUnknownModel(model)) {
			// Start Loading
			setupLiveCertificate(false);
		}
		else {
			// Otherwise nothing is sent. busy is set with an empty queue, so a replay finds
			// nothing, and the timeout callback is armed to leave the screen.
			busy = true;
			pendingCommands.clear();
			setDialogListener(timeoutCallback);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, but jid still holds the value read in onCreate; only
		// the model name is resolved again.
		setIntent(intent);
		
		try {
			model = deviceManager.getModelName2(jid);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		
		// The checkbox follows the enabled flag of the cached scan data. If initialized is already
		// true and the state changes, the resulting onCheckedChanged sends a request.
		boolean checked = false;
		if(deviceManager.isRosterEntry(jid) && !AppUtils.isUnknownModel(model)) {
			if(AppUtils.isSupportedModel(model)) {
				checked = dataStore.getModelUserAccounts().isEnabled();
			}
			else {
				checked = dataStore.getUserAccounts().isEnabled();
			}
		}
		else {
			busy = true;
			pendingCommands.clear();
			setDialogListener(timeoutCallback);
		}
		networkCheckBox.setChecked(checked);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Others and Refresh both start disabled and are enabled by onCheckedChanged when the box is
	 * checked.
	 */
	private void onSkipped() {
		othersButton = (Button) findViewById(R.id.btn_others);
		othersButton.setEnabled(false);

		refreshButton = (Button) findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks this scan as a manual refresh, so the scan reply calls redrawApList and
				// ends there.
				refreshRequested = true;
				requestApList();
			}
		});
		refreshButton.setEnabled(false);
	}

	/**
	 * Reads JID and privateKey from the intent and resolves the model name. A lookup failure is
	 * only logged, which leaves model empty and isV6430 false.
	 */
	private void onSetFailed() {
		initialized = false;
		
		if (getIntent() != null) {
			jid = getIntent().getStringExtra("JID");
			privateKey = getIntent().getStringExtra("privateKey");
		}
		
		try {
			model = deviceManager.getModelName2(jid);
			isV6430 = (AppUtils.getModelType(model) == CameraModel.MODEL_SNH_V6430BN);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void onZoneLoaded() {
		// Each click builds a fresh add-network dialog with onLoaded.
		othersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog networkAddSetupDialog = onLoaded();
				networkAddSetupDialog.show();
			}
		}); 
	}

	private void setupHandler() {
		// Created on the UI thread during onCreate. sendApMessage posts message 100 after a
		// connect reply, and this handler opens NetworkSetupComplete with the wizard type, the
		// SSID, the credentials and both token keys.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 100: {
					String extrasSsid = (String) msg.obj;
					Bundle data = new Bundle();
					data.putInt("wizardType", wizardType);
					data.putString("extras_ssid", extrasSsid);
					data.putString("JID", jid);
					data.putString("privateKey", privateKey);
					data.putString("prevWiredSettingTokenKey", prevWiredTokenKey);
					data.putString("prevWirelessSettingTokenKey",
							prevWirelessTokenKey);
					LocationInfo locationInfo = dataStore.getProfileInfo();
					// housingTypeKey is 1 for an outdoor location and 0 otherwise. It is left out
					// when no profile info is stored; in this activity only cameraTypeListener
					// stores it, and only isV6430 cameras request it.
					if (locationInfo != null) {
						if (locationInfo.getLocationType() == LocationType.OUT_DOOR)
							data.putInt("housingTypeKey", 1);
						else
							data.putInt("housingTypeKey", 0);
					}
					navigateTo(NetworkSetupComplete.class, data);
				}
				}
			}
		};
	}

	private void setupViews() {

		Bundle options = getIntent().getExtras();

		if (options != null) {
			// wizardType defaults to 10000 when the intent has no extras or no such key.
			wizardType = options.getInt("wizardType", 10000);
		} else {
			wizardType = 10000;
		}

		// Wizard types 10002 and 10003 run without a title bar, and onBackPressed sends these same
		// types back to MainTab.
		switch (wizardType) {
		case 10002:
		case 10003:
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;

		default:
			break;
		}
		networkLayout = (LinearLayout) findViewById(R.id.Network_layout);
		networkCheckBox = (CheckBox) findViewById(R.id.Network_layout_CheckBox);
		
		bindCheckListener();

		if (networkList == null) {
			networkList = (ListView) findViewById(R.id.Network_layout_list);
		}
		// The list stays hidden until drawApList fills it and makes it visible.
		networkList.setVisibility(View.GONE);
		
		// Tapping the row toggles the checkbox, so it goes through onCheckedChanged like a direct
		// tap.
		networkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkCheckBox.setChecked(!networkCheckBox.isChecked());
			}
		});

		networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Derives open or secured for the tapped row: after the loop, isOpen is true only
				// when securityFlags at index l_id is 0.
				int tempNum = 0;
				boolean isOpen = false;
				try {
					tempNum = securityFlags.length;
					int l_id = (int) networkList.getItemIdAtPosition(position);
					String l_name = (String) networkList.getItemAtPosition(position);
					if (securityFlags != null) {
						for (int i = 0; i < tempNum; i++) {
							if (l_id == i
									&& securityFlags[i] == 0) {
								isOpen = true;
							} else if (l_id == i) {
								isOpen = false;
							}
						}
					}
					// selectedSsid is set before any dialog opens, so the later completion message
					// carries it.
					selectedSsid = ssidList[position];
					// An id equal to the flag count, one past the last AP, opens the add-network
					// dialog. Otherwise an open AP gets a confirm dialog and a secured one gets a
					// password dialog.
					if (tempNum == l_id) {
						onLoaded().show();
					} else {
						if (isOpen) {
							showApConnectDialog(l_name);
						} else {
							createPasswordDialog(l_name).show();
						}
					}
				}
				catch(Exception e) {
					AppLog.logException(TAG, e);
				}
			}
		});

		// For the listed models the row is not clickable and the checkbox is hidden. refreshUI2
		// restores both for isV6430 cameras whose profile says outdoor.
		CameraModel checkWifiDevice = AppUtils.getModelType(model);
		switch (checkWifiDevice) {

		case MODEL_SNH_V6110BN:
        case MODEL_SNH_V6414BN:
        case MODEL_SNH_C6417BN:
        case MODEL_SNH_V6410PN:
		case MODEL_SNH_V6430BN:

			if (networkLayout != null) {
				networkLayout.setBackgroundColor(Color.TRANSPARENT);
				networkLayout.setOnClickListener(null);
			}
			
			if (networkCheckBox != null) {
				networkCheckBox.setVisibility(View.INVISIBLE);
			}
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onSetup() {
		
		// The DataHolder is kept if onSetup runs again, so cached replies survive.
		if(dataStore == null) {
			dataStore = new DataHolder();
		}
		
		// Each listener handles one reply type of the request chains, and setChannelState hands
		// them to the session for this activity.
		XmppListenerHub listenerHub = new XmppListenerHub();
		listenerHub.setSettingListener(settingsListener);
		listenerHub.setConfigListener(networkConfigListener);
		listenerHub.setStateListener(wirelessScanListener);
		listenerHub.setModeListener(scanResultListener);
		listenerHub.setReportListener(ifExtensionListener);
		listenerHub.setEventListener(dot11StatusListener);
		listenerHub.setPayloadListener(cameraTypeListener);
		
		sessionManager.setChannelState(this, listenerHub);
	}

	private void bindCheckListener() {
		networkCheckBox.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Rebuilds the rows from the cached scan data. The AP named currentSSID goes first with the
	 * highlight color, and the rest follow in list order, with ssidList and securityFlags filled
	 * in the same row order that the item click relies on.
	 */
	private void drawApList(String currentSSID) {
		currentSsid = currentSSID;
		
		ArrayList<DeviceSettings> apList;
		if (AppUtils.isSupportedModel(model)) {
			apList = dataStore.getModelUserAccounts().getAccountList(model);
		}
		else {
			apList = dataStore.getUserAccounts().getAccounts();
		}

		int networkTotalCount = apList.size();
		
		securityFlags = new int[networkTotalCount];
		ssidList = new String[networkTotalCount];
		
		networkItems.clear();
		// An empty scan result clears the rows and only notifies an existing adapter; the list's
		// visibility is not changed.
		if (networkTotalCount < 1) {
			if (networkList.getAdapter() != null)
				((NetworkListAdapter) networkList.getAdapter()).notifyDataSetChanged();
			return;
		}
		
		String tempSSID;
		for (DeviceSettings settings : apList) {
			AppLog.debug2(TAG, "NetworkItem prev SSID, LEVEL ==> " + settings.getName() + ", " + settings.getPort());
		}
		
		CameraModel cameraModel = AppUtils.getModelType(model);
		// Only these models are sorted; other models keep the order of the scan reply.
		switch (cameraModel) {
			case MODEL_SNH_E6411BN:			
			case MODEL_SNH_E6440BN:
			case MODEL_SNH_V6414BN:
			case MODEL_SNH_C6417BN:
			case MODEL_SNH_V6410PN:
			case MODEL_SNH_V6430BN:
				// strongest signal first
				Collections.sort(apList, new Comparator<Object>(){
					@Override
					public int compare(Object obj1, Object obj2) {
						return compareDevices((DeviceSettings) obj1, (DeviceSettings) obj2);
					}

					public int compareDevices(DeviceSettings settings1, DeviceSettings settings2) {
						// Sorts descending by getPort. For example, ports 3 and 1 give 1 - 3 = -2,
						// so the port-3 entry comes first.
						return settings2.getPort() - settings1.getPort();
					}
				});
			break;

			default:
			break;
		}
		
		// tmpCounter2 remembers the index already placed at row 0. j is the last filled row and
		// stays -1 when no AP matched, so the second pass then starts at row 0.
		int tmpCounter2 = -1;
		int j = -1;
		String mAddress;
		// the active AP is put at the top of the list
		for (int i = 0; i < networkTotalCount; i++) {
			DeviceSettings settings = apList.get(i);
			tempSSID = settings.getName();
			// Only the first AP whose name matches is promoted, because the loop breaks right
			// after it.
			if (tempSSID.equals(currentSSID)) {
				AppLog.debug2(TAG, "[drawAPlist_highlight] ssid: " + tempSSID
						+ " activeSsid: " + currentSSID);
				
				int secured;
				int colorFlag = 0xff08c3eb;

				if (!tempSSID.equals(currentSSID)) {
					colorFlag = 0xffffffff;
				}

				mAddress = settings.getAddress();

				// If the address contains WPA, WPA2 or WEP, the AP counts as secured (flag 1),
				// which also picks the closed-lock icon.
				if ((mAddress).contains("WPA")
						|| (mAddress).contains("WPA2")
						|| (mAddress).contains("WEP")) {
					secured = 1;
				} else {
					secured = 0;
				}

				ssidList[0] = tempSSID;
				securityFlags[0] = secured;

				int signal_level = settings.getChannel();

				NetworkItem item = new NetworkItem(tempSSID,
						colorFlag,
						lockIcons[secured],
						signalIcons[signal_level]);
				networkItems.add(item);

				tmpCounter2 = i;
				j = 0;
				break;
			}
		}

		// Fills the remaining rows. For example, names A, B, C with current B give rows B, A, C
		// and ssidList {B, A, C}.
		for (int i = 0; i < networkTotalCount; i++) {

			if (i == tmpCounter2) {
				continue;
			}

			int secured;
			NetworkItem item;
			int colorFlag;

			DeviceSettings settings = apList.get(i);

			mAddress = settings.getAddress();

			if ((mAddress).contains("WPA")
					|| (mAddress).contains("WPA2")
					|| (mAddress).contains("WEP")) {
				secured = 1;
			} else {
				secured = 0;
			}
			j++;
			securityFlags[j] = secured;
			ssidList[j] = settings.getName();

			// A later AP with the same name as the current one is also highlighted here, but it
			// stays in its own position.
			if (settings.getName().equals(currentSSID)) {
				AppLog.debug2(TAG, "[drawAPlist_highlight] ssid: " + settings.getName()
						+ " activeSSID: " + currentSSID);
				colorFlag = 0xff08c3eb;
			} else {
				colorFlag = 0xffffffff;
			}
			int signal_level = settings.getChannel();
			item = new NetworkItem(settings.getName(),
					colorFlag,
					lockIcons[secured],
					signalIcons[signal_level]);
			networkItems.add(item);
		}
		
		// A new adapter is set on every redraw, and then the list is shown.
		NetworkListAdapter adapter = new NetworkListAdapter(NetworkSetup.this, R.layout.network_setup_new_item, networkItems);
		for(NetworkItem item : networkItems) {
			AppLog.debug2(TAG, "NetworkItem SSID ==> " + item.getSsid());
		}
		networkList.setAdapter(adapter);
		networkList.setVisibility(View.VISIBLE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog id 1 is a non-cancelable "Connecting" progress dialog; any other id returns null.
		switch (id) {
		case 1: {
			ProgressDialog dialog2 = new ProgressDialog(this);
			dialog2.setMessage(getString(R.string.Connecting));
			dialog2.setCancelable(false);
			dialog = dialog2;
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	private void showApConnectDialog(final String apName) {

		// Confirms a connect to an open AP. Connect sits on the negative button and Cancel on the
		// positive one.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.MyAlertDialogStyle);
			builder.setTitle(apName)
					.setIcon(R.drawable.network_signal_03)

					.setNegativeButton(getResources().getString(R.string.Connect),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Sends security "0" for supported models and "OPEN"
									// otherwise, with alias "1" and an empty password.
									String gRealSecurityDevice = "";
									if (AppUtils.isSupportedModel(model)){
										gRealSecurityDevice = "0";
									}
									else{
										gRealSecurityDevice = "OPEN";
									}
									connectAp("1", gRealSecurityDevice, apName, "");

								}
							})
					.setPositiveButton(getResources().getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									AppLog.debug2(TAG, "[showAPConnectDialog] Cancel");
								}
							});
			AlertDialog dialog = builder.create();
        	dialog.setCanceledOnTouchOutside(false);
			// Event popups are suppressed while the dialog is shown and enabled again when it is
			// dismissed.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					EventPopupManager.getInstance().setUserPopupEnabled(false);
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					EventPopupManager.getInstance().setUserPopupEnabled(true);
				}
			});
			dialog.show();
			// The message view is looked up after show(), once the dialog's views exist. Any
			// exception here is only logged.
			TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private Dialog createPasswordDialog(final String apName) {

		// Builds the password dialog for a secured AP. The AP's security string, found by name in
		// the scan list, decides the input length limit and the minimum length that enables
		// Connect.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialog_custom_network, null);
		dialog.setContentView(layout);

		TextView passwordText = (TextView) layout.findViewById(R.id.xmlNetworkApMainText);
		final EditText passwordEditText = (EditText) layout.findViewById(R.id.xmlNetworkApEditText);
		passwordEditText.setHint(getResources().getString(R.string.hint_router_pw));
		final Button okBtn = (Button) layout.findViewById(R.id.xmlNetworkApOKBtn);
		okBtn.setText(getResources().getString(R.string.Connect));
		Button cancelBtn = (Button) layout.findViewById(R.id.xmlNetworkApCancelBtn);
		cancelBtn.setText(getResources().getString(R.string.Cancel));
		AppUtils.setPasswordVisible(passwordEditText, true);
		final CheckBox showPasswordCheckBox = (CheckBox) layout.findViewById(R.id.xmlNetworkShowPWCheckBox);

		String cursor = "";

		// apList comes from the same cached data that drawApList used. If no entry is named
		// apName, security stays empty and no length rule is attached.
		ArrayList<DeviceSettings> apList = null;
		if (AppUtils.isSupportedModel(model)) {
			ModelUserAccountData networkInfo = dataStore.getModelUserAccounts();
			if (networkInfo != null) {
				apList = networkInfo.getAccountList(model);
			}
		}
		else {
			UserAccountData accountInfo = dataStore.getUserAccounts();
			if (accountInfo != null) {
				apList = accountInfo.getAccounts();
			}
		}
		
		for (DeviceSettings settings : apList) {
			String name = settings.getName();
			if (apName.equals(name)) {
				cursor = settings.getAddress();
				// Converts the security string to the form connectAp sends: "0", "1" or "2" for
				// supported models, and OPEN/WEP/WPA-style names otherwise.
				cursor = toSecurityPsk(cursor);
				break;
			}
		}

		final String security = cursor;
		if (!AppUtils.isEmpty2(security)) {
			AppLog.debug2(TAG, "showApPasswordDialog  apName = " + apName + ",  psk = " + security);
			// For WEP or "1", input is capped at 26 characters and Connect is enabled from 5. For
			// example, 4 characters leave it disabled and 5 enable it.
			if (security.contains("WEP") || security.contains("1")) {
				passwordEditText.setFilters(AppUtils.createLengthFilter(26));
				passwordEditText.addTextChangedListener(new TextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {
								int realTextLength = s.toString().length();
								if (realTextLength >= 5) {
									okBtn.setEnabled(true);
								} else {
									okBtn.setEnabled(false);
								}
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {

							}

							@Override
							public void onTextChanged(CharSequence s,
													  int start, int before, int count) {

							}
						});

			} else if (security.contains("WPA") || security.contains("2")) {

				// For WPA or "2", input is capped at 64 characters and Connect is enabled from 8.
				passwordEditText.setFilters(AppUtils.createLengthFilter(64));
				passwordEditText.addTextChangedListener(new TextWatcher() {

							@Override
							public void afterTextChanged(Editable s) {
								int realTextLength = s.toString().length();
								if (realTextLength >= 8) {
									okBtn.setEnabled(true);
								} else {
									okBtn.setEnabled(false);
								}
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {

							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {

							}

						});
			}
		}

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no phone network connection nothing is sent and only a toast is shown.
				if(!NetworkUtil.isNetworkConnected()) {
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// An empty password is rejected with a toast. Otherwise the dialog closes and
				// connectAp sends the AP's converted security string with the typed password.
				if (!AppUtils.isEmpty2(passwordEditText.getText().toString())) {

					AppUtils.hideKeyboard(NetworkSetup.this, passwordEditText);
					try {
						dialog.dismiss();
						AppUtils.hideKeyboard(NetworkSetup.this, passwordEditText);
						String gRealSecurityDevice = security;
						
						connectAp("1", gRealSecurityDevice, apName, passwordEditText.getText().toString());
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}

				} else {
					ToastHelper.makeText(getApplicationContext(),
							getResources().getString(R.string.Enter_PW),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// On show, popups are suppressed, the field is cleared, and the soft keyboard is
				// requested after a 300 ms delay so the request comes after the dialog window is
				// up.
				EventPopupManager.getInstance().setUserPopupEnabled(false);
				passwordEditText.setText("");
				new Handler().postDelayed(new Runnable() {
					InputMethodManager inputMethodManager = (InputMethodManager)
							NetworkSetup.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					public void run() {
						inputMethodManager.showSoftInput(passwordEditText, 1);
					}
				}, 300);
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// On dismiss, popups come back and the keyboard is hidden.
				EventPopupManager.getInstance().setUserPopupEnabled(true);
				AppUtils.hideKeyboard(NetworkSetup.this, passwordEditText);
			}
		});

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checkbox switches the password field between visible and hidden text.
                AppUtils.setPasswordVisible(passwordEditText, b);
            }
        });
		return dialog;
	}

	/**
	 * Maps a security label to the value sent to the camera. For supported models it matches by
	 * substring: "0" for open, "1" for WEP, "2" for WPA, and "0" for anything else, so connectAp's
	 * Integer.parseInt gets a digit; for example, "WPA2-PSK" gives "2". For other models it
	 * matches whole strings: "None" gives OPEN, "WPA/WPA2 PSK" gives WPA, and any other label, WEP
	 * included, is returned unchanged.
	 */
	private String toSecurityPsk(String security) {
		if (AppUtils.isSupportedModel(model)) {
			if (security.contains("OPEN")) {
				security = "0";
			} else if (security.contains("WEP")) {
				security = "1";
			} else if (security.contains("WPA")) {
				security = "2";

			} else	{
				security = "0";
			}
		} else {
			if (security.equals("None")) {
				security = "OPEN";
			} else if (security.equals("WEP")) {
				security = "WEP";
			} else if (security.equals("WPA/WPA2 PSK")) {
				security = "WPA";
			}
		}
		return security;
	}

	public Dialog onLoaded() {
		// Builds the add-network dialog for a hand-typed SSID with a security choice from
		// choice_secured. The spinner sets selectedSecurity and shows or hides the password row,
		// and Connect converts the chosen label with toSecurityPsk and then calls connectAp.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater
				.inflate(R.layout.dialog_custom_network_add, null);
		dialog.setContentView(layout);
    	dialog.setCanceledOnTouchOutside(false);

		final EditText ssidEditText = (EditText) layout
				.findViewById(R.id.xmlNetworkApAddSSIDEditText);

		final Spinner securedSpinner = (Spinner) layout
				.findViewById(R.id.xmlNetworkApAddSecuredSpinner);
		final TextView pwText = (TextView) layout
				.findViewById(R.id.xmlNetworkApAddPWText);
		final EditText passwordEditText = (EditText) layout
				.findViewById(R.id.xmlNetworkApAddPWEditText);
		final Button okBtn = (Button) layout
				.findViewById(R.id.xmlNetworkApAddOKBtn);
		Button cancelBtn = (Button) layout
				.findViewById(R.id.xmlNetworkApAddCancelBtn);

		// The password row starts hidden, which matches position 0, the first item the spinner
		// shows.
		pwText.setVisibility(View.GONE);
		passwordEditText.setVisibility(View.GONE);
		
		passwordEditText.setHint(getResources().getString(R.string.Enter_PW));

		// Reset for each new dialog so a previous choice doesn't leak into this one.
		selectedSecurity = 0;
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.choice_secured, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		securedSpinner.setAdapter(adapter);
		AppUtils.setPasswordVisible(passwordEditText, true);
		final CheckBox showPasswordCheckBox = (CheckBox) layout.findViewById(R.id.xmlNetworkAddShowPWCheckBox);
		securedSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each change clears the password and unchecks show-password, so a typed
						// password never carries over between security types.
						selectedSecurity = position;
						passwordEditText.setText("");
						showPasswordCheckBox.setChecked(false);

						switch (position) {
						// Position 0 needs no password, so Connect is enabled right away.
						case 0:
							okBtn.setEnabled(true);
							passwordEditText.setFilters(AppUtils
									.createLengthFilter(0));
							pwText.setVisibility(View.GONE);
							passwordEditText.setVisibility(View.GONE);
							showPasswordCheckBox.setVisibility(View.GONE);
							break;

						// Position 1 allows up to 26 characters and enables Connect from 5.
						case 1:
							okBtn.setEnabled(false);
							passwordEditText.setFilters(AppUtils
									.createLengthFilter(26));
							passwordEditText.addTextChangedListener(new TextWatcher() {

										@Override
										public void afterTextChanged(Editable s) {
											int realTextLength = s.toString()
													.length();
											if (realTextLength >= 5) {
												okBtn.setEnabled(true);
											} else {
												okBtn.setEnabled(false);
											}
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {

										}

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {

										}
									});

							pwText.setVisibility(View.VISIBLE);
							passwordEditText.setVisibility(View.VISIBLE);
							showPasswordCheckBox.setVisibility(View.VISIBLE);

							break;

						// Position 2 allows up to 64 characters and enables Connect from 8.
						case 2:
							okBtn.setEnabled(false);
							passwordEditText.setFilters(AppUtils
									.createLengthFilter(64));
							passwordEditText.addTextChangedListener(new TextWatcher() {
										@Override
										public void afterTextChanged(Editable s) {
											int realTextLength = s.toString()
													.length();
											if (realTextLength >= 8) {
												okBtn.setEnabled(true);
											} else {
												okBtn.setEnabled(false);
											}
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after) {

										}

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count) {

										}
									});

							pwText.setVisibility(View.VISIBLE);
							passwordEditText.setVisibility(View.VISIBLE);
							showPasswordCheckBox.setVisibility(View.VISIBLE);

							break;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						System.out.println("onNothingSelected");

					}
				});
		okBtn.setText(getResources().getString(R.string.Connect));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!NetworkUtil.isNetworkConnected()) {
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Network_Disconnected), Toast.LENGTH_SHORT).show();
					return;
				}
				String ssid = ssidEditText.getText().toString();
				// The label at selectedSecurity is the text that toSecurityPsk converts below.
				String secured = getResources().getStringArray(R.array.choice_secured)[selectedSecurity];
				String pw = passwordEditText.getText().toString();

				AppLog.info2(TAG,
						"ShowApPasswordDialog _ssid = " + ssid + " _secured = " + secured + " _pw = ****");


				if (!ssid.equals("")) {

					// A password is required only while the password row is visible, which means
					// positions 1 and 2.
					if (pwText.getVisibility() != View.GONE) {
						if (pwText.getVisibility() == View.VISIBLE
								&& !pw.equals("")) {

						} else {
							ToastHelper.makeText(getApplicationContext(),
									getResources().getString(R.string.Enter_PW),
									Toast.LENGTH_SHORT).show();
							return;

						}

					}

					AppUtils.hideKeyboard(NetworkSetup.this, passwordEditText);


					String security = toSecurityPsk(secured);

					// Set so that the completion screen receives the typed SSID.
					selectedSsid = ssid;

					AppUtils.hideKeyboard(NetworkSetup.this, passwordEditText);

					dialog.dismiss();

					connectAp("1", security, ssid, pw);

				} else {
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Enter_SSID), Toast.LENGTH_SHORT).show();
				}

			}
		});
		cancelBtn.setText(getResources().getString(R.string.Cancel));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// Same show and dismiss handling as the password dialog, except that the keyboard is
		// raised for the SSID field.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				EventPopupManager.getInstance().setUserPopupEnabled(false);
				ssidEditText.setText("");
				new Handler().postDelayed(new Runnable() {
					InputMethodManager inputMethodManager = (InputMethodManager)
							NetworkSetup.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					public void run() {
						inputMethodManager.showSoftInput(ssidEditText, 1);
					}
				}, 300);
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				EventPopupManager.getInstance().setUserPopupEnabled(true);
				AppUtils.hideKeyboard(NetworkSetup.this, passwordEditText);
			}
		});
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppUtils.setPasswordVisible(passwordEditText, b);
            }
        });
		return dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Others and Refresh follow the checkbox immediately. Requests are sent only once
		// initialized is true.
		if (refreshButton != null) {
			refreshButton.setEnabled(isChecked);
		}
		
		othersButton.setEnabled(isChecked);
		
		if (initialized == false) {
			return;
		}

		// Supported models send a SET with the new DHCP flag. Other models fetch the configuration
		// when checked and only hide the list when unchecked.
		if (AppUtils.isSupportedModel(model)) {
			releaseSessionManager(isChecked);
		} else {
			if (isChecked) {
				setupLiveCertificate(true);
			}
			else {
				networkList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		
		Bundle bundle;
		switch (wizardType) {
			case 10002:
			case 10003:
				navigateTo(MainTab.class, null);
				break;
				
			default:
				// Any other wizard type returns to CameraSetup with the same JID and key.
				bundle = new Bundle();
				bundle.putString("JID", jid);
				bundle.putString("privateKey", privateKey);
				AppLog.debug2(TAG, "onBackPressed()");
				
				navigateTo(CameraSetup.class, bundle);
				break;
		}
	}

	private void applyCheckState() {
		// Runs on the what-0 reply of the network configuration listener. When checked, it fetches
		// the configuration again with stateGet, so refreshUI2 runs applyHttpApState; when
		// unchecked, it ends the busy state and hides the list.
		if(networkCheckBox.isChecked()) {
			setupLiveCertificate(true);
		} 
		else {
			busy = false;
			pendingCommands.clear();
			
			networkList.setVisibility(View.GONE);
			getHostActivity();
		}
	}

	private void refreshUI2() {
		// Last step of each fetch chain. It reads the enabled flag and current AP name from the
		// cached configuration, then lets pendingAction decide what to do with them.
		AppLog.debug2(TAG, "====refreshUI()====");
		getHostActivity();
		
        // Outdoor isV6430 cameras get back the clickable row and the visible checkbox that
        // setupViews removed for the listed models.
        if (isV6430) {
			LocationInfo locationInfo = dataStore.getProfileInfo();
			if (locationInfo != null && locationInfo.getLocationType() == LocationType.OUT_DOOR) {
				if(networkLayout != null) {
					networkLayout.setBackgroundResource(R.drawable.setup_list_cell_bg);
					networkLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							networkCheckBox.setChecked(!networkCheckBox.isChecked());
						}
					});
				}
                if (networkCheckBox != null) {
                    networkCheckBox.setVisibility(View.VISIBLE);
                }
			}
		}

		boolean isEnabled = false;
		// A local variable that shadows the field holding connectAp's alias.
		String currentApName = "";

		// Supported models use the DHCP flag and host name of the network configuration; other
		// models use the account's enabled flag and username.
		if (AppUtils.isSupportedModel(model)) {
			isEnabled = dataStore.getNetworkConfig().isDhcpEnabled();
			currentApName = dataStore.getNetworkConfig().getHostName();
		}
		else {
			isEnabled = dataStore.getAccountData().isEnabled();
			currentApName = dataStore.getAccountData().getUsername();
		}
		
		AppLog.debug2(TAG, "[refreshUI] getCurrentApSSID: " + currentApName);
		switch (pendingAction) {
		case stateSet:
			applyApState(isEnabled, currentApName);
			break;
		case stateGet:
			applyHttpApState(isEnabled, currentApName );
			break;
		case stateConnect:
			sendApMessage(isEnabled, currentApName);
			break;

		default:
			getHostActivity();
			break;
		}

		// Reset after dispatch, so a later reply without a pending action only calls
		// getHostActivity. initialized turns true here, after the first dispatch has set the
		// checkbox.
		pendingAction = stateNone;
		initialized = true;

	}
	
	private void applyApState(boolean isEnabled, String currentApName) {
		
		// The stateSet handler for the first load. When enabled, it checks the box; on the first
		// run initialized is still false, so no request follows. It also enables Others.
		if (isEnabled) {
			networkCheckBox.setChecked(isEnabled);
			othersButton.setEnabled(true);
			String devicemodel = model;
			if (AppUtils.isSupportedModel(model)) {
				String tempSsid = "";
				
				try {
					// The highlighted AP comes from the dot11 status, and becomes empty if that
					// lookup throws.
					tempSsid = dataStore.getDot11Status().getCurrentAp2();
				} catch (Exception e) {
					;
				}
				if (isEnabled) {
					drawApList(tempSsid);
				} else {
					drawApList("");
				}
			}
		} else {
			// A disabled state leaves the checkbox as it was and only disables Others.
			othersButton.setEnabled(false);
		}
		

		// Non-supported models draw the list only while the box is checked, and highlight the
		// account username only when enabled.
		if (!AppUtils.isSupportedModel(model)) {
			if (networkCheckBox.isChecked()) {
				if (isEnabled) {
					drawApList(currentApName);
				} else {
					drawApList("");
				}
			}
		}
	}
	
	private void applyHttpApState(boolean isEnabled, String currentApName) {
		
		// The stateGet handler, reached after the user checks the box. Supported models highlight
		// the SSID held in the cached interface-extension data, or nothing if reading it throws.
		if (AppUtils.isSupportedModel(model)) {
			String tempSsid = "";
			try {
				tempSsid = dataStore.getSystemInfoData().getDescription();
				AppLog.debug2(TAG, "[setHttpCompleteUISelectType] currentAp is set by IPCNetworkIfExtensionData6xxx. ssid: " + tempSsid);
			} catch (Exception e) {
				tempSsid = "";
			}

			if (isEnabled) {
				drawApList(tempSsid);
			} else {
				drawApList("");
			}
			
		} else {
			// Other models highlight the username only while enabled and checked, and otherwise
			// draw the list without a highlight.
			if (isEnabled && networkCheckBox.isChecked()) {
				drawApList(currentApName);
			} else {
				drawApList("");
			}
		}
	}
	
	private void sendApMessage(boolean isEnabled, String currentApName) {
		// The stateConnect handler. Its arguments are unused; it posts message 100 with
		// selectedSsid so the handler opens the completion screen.
		Message msgs = new Message();
		msgs.what = 100;
		msgs.obj = selectedSsid;
		messageHandler.sendMessage(msgs);
	}

	@Override
	public boolean isAuthenticated() {
		super.isAuthenticated();
		
		ActivityStack stack = ActivityStack.getInstance();
		// When the activity stack has no root activity and its top isn't in the excluded list, the
		// user is sent to RootActivity with wizardType 10000 and flag 104.
		if (!stack.isTopInExcludedList() && !stack.hasRootActivity2()) {
			getHostActivity();
			AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
			
			Bundle bundle = new Bundle();
			bundle.putInt("wizardType", 10000);
			bundle.putInt("flag", 104);
			navigateTo(RootActivity.class, bundle);
			
			return false;
		}
		
		// While a request is outstanding, the queued command is replayed and false is returned.
		if (busy) {
			processCommandQueue();
			return false;
		}
		
		return true;
	}

	@Override
	public boolean isConnected() {
		AppLog.debug2(TAG, "[onRosterUpdated]");
		ActivityStack stack = ActivityStack.getInstance();

		// Same root-activity check as isAuthenticated. This method returns true whenever it
		// navigates away.
		if (!stack.isTopInExcludedList() && !stack.hasRootActivity2()) {
			getHostActivity();
			AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
			
			Bundle bundle = new Bundle();
			bundle.putInt("wizardType", 10000);
			bundle.putInt("flag", 104);
			navigateTo(RootActivity.class, bundle);
			
			return true;
		}
		
		// An empty model name is resolved again before the roster and model checks below.
		if(AppUtils.isEmpty2(model)) {
			model = deviceManager.getModelName2(jid);
		}
		
		boolean abnormal = false;
		// A camera that has left the roster or has an unknown model ends the screen with a toast
		// and a jump to RootActivity.
		if (!deviceManager.isRosterEntry(jid) || AppUtils.isUnknownModel(model)) {
			abnormal = true;
			
			AppLog.debug2(TAG, "[onViewLoginState] isExistJid = " + deviceManager.isRosterEntry(jid));
			AppLog.debug2(TAG, "[onViewLoginState] isUnknownModel = " + AppUtils.isUnknownModel(model));
		}
		
		if (abnormal) {
			getHostActivity();
			
			ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
			
			Bundle bundle = new Bundle();
			bundle.putInt("wizardType", 10000);
			bundle.putInt("flag", 104);
			navigateTo(RootActivity.class, bundle);
			
			return true;
		}
		
		// getHostActivity is called here only when no request is in flight.
		if (busy == false) {
			getHostActivity();
		}
		
		return false;
	}
	// Commands
	// ====================================================================

	private void releaseSessionManager(final boolean enable) {
		// Sends a SET of the 6XXX network configuration with the DHCP flag set to enable, on a new
		// thread. The cached config object itself is changed, and the queue entry lets a replay
		// rebuild the request.
		setDialogListener(timeoutCallback);
		busy = true;
		pendingCommands.clear();
		pendingCommands.add(new ConnectionConfig(Action.ACTION_SET, Command.CMD_NETWORK_CONFIGURATION_6XXX));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetworkConfigurationData myInfo = dataStore.getNetworkConfig();
				myInfo.setDhcpEnabled(enable);
				
				xmppRequester.sendNetworkConfiguration6xxx(myInfo, jid);
			}
		}).start();
	}

	private void connectAp(String alias, String security, String ssid,
			String password) {
		// The arguments are stored before sending so that processCommandQueue can resend them.
		// pendingAction becomes stateConnect so the reply leads to the completion screen.
		busy = true;
		pendingCommands.clear();
		
		currentApName = alias;
		securityMode = security;
		this.ssid = ssid;
		psk = password;

		pendingAction = stateConnect;
		setDialogListener(timeoutCallback);
		
		try {
			if (AppUtils.isSupportedModel(model)) {
				// Supported models send the interface-extension data: the label is the wireless
				// token, the mode flag is the parsed security, the description is the SSID and the
				// extra data is the password.
				SystemInfoData data = dataStore.getSystemInfoData();
				data.setLabel(prevWirelessTokenKey);
				// Integer.parseInt needs "0", "1" or "2" here. Any other value throws
				// NumberFormatException, the catch below only logs it, and nothing is sent.
				data.setModeFlag(Integer.parseInt(security));
				
				data.setDescription(ssid);
				data.setExtraData(password);

				AppLog.debug2(TAG, "IPCNetworkIfExtensionData6410 setSecurityMode = " + securityMode);
				AppLog.debug2(TAG, "IPCNetworkIfExtensionData6410 setSsid = " + ssid);
				AppLog.debug2(TAG, "IPCNetworkIfExtensionData6410 setSecurityPsk = ****");
				
				pendingCommands.add(new ConnectionConfig(Action.ACTION_SET, Command.CMD_NETWORK_IF_EXTENSION));
				xmppRequester.sendNetworkIfExtension(data, jid);
			}
			else {
				// Other models send the account data: the username is the SSID, the description is
				// the password and the password field is the security name, with alias, enabled
				// and hidden also set.
				AccountData data = dataStore.getAccountData();
				data.setEnabled(true);
				data.setAlias(alias);
				data.setUsername(ssid);
				data.setDescription(password);
				data.setPassword(security);

				data.setHidden(true);
				AppLog.debug2(TAG, "configData.getCurrentApSSID() = " + data.getUsername());
				AppLog.debug2(TAG, "configData.getCurrentApPassword() = ****");
				AppLog.debug2(TAG, "configData.getNetworkSecure() = " + data.getPassword());
				AppLog.debug2(TAG, "apName = " + ssid);
				AppLog.debug2(TAG, "pw = ****");
				
				pendingCommands.add(new ConnectionConfig(Action.ACTION_SET, Command.CMD_NETWORK_CONFIGURATION));
				xmppRequester.sendNetworkConfiguration(data, jid);
			}
		} 
		catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	private void setupLiveCertificate(boolean fromChanged) {
		
		// Starts the configuration fetch that begins each chain, under a progress dialog tied to
		// timeoutCallback. fromChanged selects stateGet (the user toggled the box) or stateSet
		// (first load) for refreshUI2.
		AppLog.debug2(TAG, "== start Progress==");
		pendingSet = fromChanged;
		showDialog(20000, timeoutCallback);
		
		if (fromChanged) {
			pendingAction = stateGet;
		}
		else {
			pendingAction = stateSet;
		}
		
		pendingCommands.clear();
		// With no model name nothing is sent and busy stays false, so only the timeout ends the
		// progress dialog.
		if (!AppUtils.isEmpty2(model)) {
			busy = true;
			if (AppUtils.isSupportedModel(model)) {	
				AppLog.debug2(TAG, "== get  CMD_NETWORK_CONFIGURATION_6410==");
				pendingCommands.add(new ConnectionConfig(Action.ACTION_GET, Command.CMD_NETWORK_CONFIGURATION_6XXX));
				xmppRequester.buildGetPacket(Command.CMD_NETWORK_CONFIGURATION_6XXX, Action.ACTION_GET, 0, jid);
			} else {
				pendingCommands.add(new ConnectionConfig(Action.ACTION_GET, Command.CMD_NETWORK_CONFIGURATION));
				xmppRequester.buildGetPacket(Command.CMD_NETWORK_CONFIGURATION, Action.ACTION_GET, 0, jid);
			}
		}
		else {
			busy = false;
		}
	}
	
	private void requestApList() {
		
		// Refresh path that sends only the scan request; because refreshRequested is set, the scan
		// reply redraws the list and ends the chain.
		AppLog.debug2(TAG, "[requestGetApList]");
		showDialog(20000, timeoutCallback);
		
		pendingCommands.clear();
		if (!AppUtils.isEmpty2(model)) {
			busy = true;
			if (AppUtils.isSupportedModel(model)) {				
				AppLog.debug2(TAG, "== get  CMD_NETWORK_CONFIGURATION_6410==");
				// The queue entry is the configuration GET, so a replay through
				// processCommandQueue runs setupLiveCertificate and the full chain.
				pendingCommands.add(new ConnectionConfig(Action.ACTION_GET, Command.CMD_NETWORK_CONFIGURATION_6XXX));
				xmppRequester.buildGetPacket(Command.CMD_WIRELESS_SCANNING_6XXX, Action.ACTION_GET, 0, jid);
			} else {
				pendingCommands.add(new ConnectionConfig(Action.ACTION_GET, Command.CMD_NETWORK_CONFIGURATION));
				xmppRequester.buildGetPacket(Command.CMD_WIRELESS_SCANNING, Action.ACTION_GET, 0, jid);
			}
		}
		else {
			busy = false;
		}
	}
	
	private void redrawApList() {
		// Clearing the flag lets later scan replies continue the normal chain. The list is redrawn
		// with the previous current SSID, or with no highlight if there is none.
		refreshRequested = false;
		if (currentSsid == null) {
			currentSsid = "";
		}
		drawApList(currentSsid);
		getHostActivity();
	}
	
	// Re-sends the first queued command after the connection comes back
	private void processCommandQueue() {

		if (pendingCommands.size() <= 0) {
			return;
		}

		// The queue holds at most one entry. Each branch calls the method that first sent that
		// command, and that method clears the queue and adds the same entry again.
		ConnectionConfig cmd = pendingCommands.remove(0);
		if (cmd != null) {
			busy = true;

			Command mode = cmd.getMode();
			Action state = cmd.getState();
			if (mode.equals(Command.CMD_NETWORK_CONFIGURATION_6XXX)) {
				if (state.equals(Action.ACTION_SET)) {
					// The SET is rebuilt from the checkbox's current state, not from the value
					// originally sent.
					releaseSessionManager(networkCheckBox.isChecked());
				}
				else if (state.equals(Action.ACTION_GET)) {
					setupLiveCertificate(pendingSet);
				}
			}
			else if (mode.equals(Command.CMD_NETWORK_IF_EXTENSION)) {
				if (state.equals(Action.ACTION_SET)) {
					// The resend uses the fields saved by the last connectAp call.
					connectAp(currentApName, securityMode, ssid, psk);
				}
			}
			else if (mode.equals(Command.CMD_NETWORK_CONFIGURATION)) {
				if (state.equals(Action.ACTION_GET)) {
					setupLiveCertificate(pendingSet);
				}
				else if (state.equals(Action.ACTION_SET)) {
					connectAp(currentApName, securityMode, ssid, psk);
				}
			}
		}
	}

	// Callbacks
	// =====================================================================
	private SimpleCallback timeoutCallback = new SimpleCallback() {
		@Override
		public void onDone() {
			// Runs when the progress dialog armed through showDialog or setDialogListener times
			// out. It drops the pending work, shows a not-connected toast and leaves for MainTab.
			busy = false;
			pendingCommands.clear();
			ToastHelper.makeText(getApplicationContext(),
					getResources().getString(R.string.Camera_Not_Connected),
					Toast.LENGTH_SHORT).show();
			navigateTo(MainTab.class, null);
		}
	};
	
	private XmppListenerHub.SettingListener settingsListener = new XmppListenerHub.SettingListener() {
		@Override
		public void onEvent(int what, AccountData obj) {
			// Non-supported chain. what 1 stores the fetched account data and requests the scan;
			// what 0 ends the busy state and runs refreshUI2 with the current pendingAction.
			switch(what) {
			case 0:
				busy = false;
				pendingCommands.clear();
				refreshUI2();
				break;
			case 1:
				dataStore.setAccountData(obj);
				xmppRequester.buildGetPacket(Command.CMD_WIRELESS_SCANNING, Action.ACTION_GET, 0, jid);
				break;
			}
		}
	};
	
	private XmppListenerHub.StateListener wirelessScanListener = new XmppListenerHub.StateListener() {
		@Override
		public void onEvent(int what, UserAccountData obj) {
			// what 1 stores the scan list and ends the chain: a manual refresh only redraws,
			// otherwise refreshUI2 dispatches. what 0 only clears the queue and leaves busy
			// unchanged.
			switch(what) {
			case 0:
				pendingCommands.clear();
				break;
			case 1:
				busy = false;
				pendingCommands.clear();
				dataStore.setUserAccounts(obj);
				
				if(refreshRequested) {
					redrawApList();
				}
				else {
					refreshUI2();
				}
				break;
			}
		}
	};
	
	private XmppListenerHub.ConfigListener networkConfigListener = new XmppListenerHub.ConfigListener() {
		@Override
		public void onEvent(int what, NetworkConfigurationData obj) {
			// what 0 goes to applyCheckState. what 1 stores the config, keeps its host name and
			// MAC address as the wired and wireless token keys, and then requests the 6XXX scan.
			switch(what) {
			case 0:
				applyCheckState();
				break;
			case 1:
				AppLog.debug2(TAG, "== callback  CMD_NETWORK_CONFIGURATION_6410==");
				dataStore.setNetworkConfig(obj);
				prevWiredTokenKey = obj.getHostName();
    			prevWirelessTokenKey = obj.getMacAddress();

				AppLog.debug2(TAG, "== get  CMD_WIRELESS_SCANNING_6410==");
				xmppRequester.buildGetPacket(Command.CMD_WIRELESS_SCANNING_6XXX, Action.ACTION_GET, 0, jid);
				break;
			}
		}
	};
	
	private XmppListenerHub.ModeListener scanResultListener = new XmppListenerHub.ModeListener() {
		@Override
		public void onEvent(int what, ModelUserAccountData obj) {
			// Stores the model's scan list. A manual refresh ends here; otherwise the interface
			// extension is requested next.
			switch(what) {
			case 1:
				AppLog.debug2(TAG, "== callback  CMD_WIRELESS_SCANNING_6410==");
				dataStore.setModelUserAccounts(obj);
				if(refreshRequested) {
					busy = false;
					pendingCommands.clear();
					redrawApList();
				}
				else {
					AppLog.debug2(TAG, "== get  CMD_NETWORK_IF_EXTENSION==");
					xmppRequester.buildGetPacket(Command.CMD_NETWORK_IF_EXTENSION, Action.ACTION_GET, 0, jid);
				}
				break;
			}
		}
	};
	
	private XmppListenerHub.ReportListener ifExtensionListener = new XmppListenerHub.ReportListener() {
		@Override
		public void onEvent(int what, SystemInfoData obj) {
			// what 1 stores the interface data and requests dot11 status with the wireless token.
			// what 0 ends the busy state and runs refreshUI2, which dispatches stateConnect when
			// connectAp set it.
			switch(what) {
			case 0:
				busy = false;
				pendingCommands.clear();
				refreshUI2();
				break;
			case 1:
				AppLog.debug2(TAG, "== callback  CMD_NETWORK_IF_EXTENSION==");
				dataStore.setSystemInfoData(obj);
				
				AppLog.debug2(TAG, "== get  CMD_NETWORK_DOT11_STATUS==");
				xmppRequester.buildGetPacketWithToken(Command.CMD_NETWORK_DOT11_STATUS, Action.ACTION_GET, 0, jid, prevWirelessTokenKey);
				break;
			}
		}
	};
	
	private XmppListenerHub.EventListener dot11StatusListener = new XmppListenerHub.EventListener() {
		@Override
		public void onEvent(int what, NetworkDot11StatusData obj) {
			// isV6430 cameras need one more request, for the camera type used in the outdoor
			// check; other cameras end the chain here.
			switch(what) {
			case 1:
				AppLog.debug2(TAG, "== callback  CMD_NETWORK_DOT11_STATUS==");
				dataStore.setDot11Status(obj);
				if(isV6430) {
					AppLog.debug2(TAG, "== get  onReceiveCmdCurrentCameraType==");
					xmppRequester.buildGetPacket(Command.CGI_CMD_CURRENT_CAMERA_TYPE, Action.ACTION_GET, 0, jid);
				}
				else {
					pendingCommands.clear();
					busy = false;
					refreshUI2();
				}
				break;
			}
		}
	};
	
	private XmppListenerHub.PayloadListener cameraTypeListener = new XmppListenerHub.PayloadListener() {
        @Override
        public void onEvent(int what, LocationInfo obj) {
        	// Last step for isV6430 cameras. It stores the location profile that refreshUI2 and
        	// the completion message read, and then ends the chain.
        	switch(what) {
			case 1:
				AppLog.debug2(TAG, "== callback  onReceiveCmdCurrentCameraType==");
				AppLog.debug2(TAG, "[onReceiveCmdCurrentCameraType] Type = " + obj.getLocationType());
				dataStore.setProfileInfo(obj);
				pendingCommands.clear();
				busy = false;
				refreshUI2();
				break;
			}
        }
    };
}
