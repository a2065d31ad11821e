/*
 * Drives a camera network-setup screen that asks the camera for its network settings and a scan of
 * access points, shows them as a list, and sends back the SSID, security type and password the
 * user picks or types. onCreate reads the JID and model, builds the shared DataHolder and an
 * IpcRequestManager, then calls requestNetworkInfo, which sends GET requests. The listener fields
 * store each reply into the DataHolder. ipcCallback closes the progress dialog and, on code 1,
 * calls refreshUI3, which fills the list through updateNetworkList. Saving goes through
 * saveNetworkConfig, and a listener reply with filter 0 moves on to NetworkSetupComplete.
 */
package com.priveria.shc.main.setup.refactoring;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.EventPopupManager;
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
import com.priveria.shc.main.setup.CameraSetup;
import com.priveria.shc.main.setup.NetworkSetupComplete;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NetworkSetup extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = NetworkSetup.class.getSimpleName();

	private LinearLayout networkLayout;
	private CheckBox networkCheckBox;
	private ListView networkListView;

	/**
	 * Rows shown in the list, rebuilt on each updateNetworkList call; the matched SSID, if any, is
	 * first and the rest follow in scan order.
	 */
	private final ArrayList<NetworkItem> networkItems = new ArrayList<NetworkItem>();
	/**
	 * Parallel to networkItems: 1 when the scan entry's security text contains WPA or WEP, else 0.
	 * The item click handler indexes it by row id.
	 */
	private int[] securityFlags = null;
	private String[] networkSsids = null;
	/**
	 * Indexed by the 0/1 security flag: 0 gives the open lock, 1 the closed lock.
	 */
	private final int[] lockIcons = {R.drawable.s_wifi_lock_open, R.drawable.s_wifi_lock_closed };

	/**
	 * Indexed directly by DeviceSettings.getChannel(), so that value must be 0..3 or the lookup
	 * throws.
	 */
	private final int[] signalIcons = {R.drawable.s_wifi_01_btn, R.drawable.s_wifi_02_btn, R.drawable.s_wifi_03_btn, R.drawable.s_wifi_04_btn};
	private Button othersButton = null;
	private Button refreshButton = null;

	/**
	 * Filled from the network configuration reply (MAC into the wired key, IP into the wireless
	 * key); the wireless key is written as the label in saveNetworkConfig, and both are passed on
	 * to NetworkSetupComplete.
	 */
	private String wiredTokenKey = null;
	private String wirelessTokenKey = null;

	private String jid;
	private String privateKey;
	private DataHolder configManager = null;
	private String model = "";
	private int wizardType;
	/**
	 * False until refreshUI3 has run once; onCheckedChanged ignores checkbox changes while it is
	 * false, so the first programmatic setChecked sends no request.
	 */
	private boolean refreshed = false;
	/**
	 * Spinner position in the add-network dialog, read again on OK to pick the matching string
	 * from R.array.choice_secured.
	 */
	int selectedSecurity = 0;
	private IpcRequestManager controller = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, so the title bar is removed here
		// only for wizard types 10002 and 10003.
		switch (getIntent().getIntExtra("wizardType", 10000)) {
			case 10002:
			case 10003:
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				break;
		}
		setContentView(R.layout.network_setup);
		// Order matters: onSetFailed sets jid and model, onSetup passes jid into the
		// IpcRequestManager, initViews uses model, and onZoneLoaded needs the othersButton that
		// onSkipped looks up.
		this.onSetFailed();
		this.onSetup();
		this.initViews();
		this.onSkipped();
		this.onZoneLoaded();

		// Unknown models send no request; the dialog listener instead shows a not-connected toast
		// and returns to MainTab.
		if (!AppUtils.isUnknownModel(model)) {
			this.requestNetworkInfo();
		} else {
			setDialogListener(new SimpleCallback() {
				@Override
				public void onDone() {
					ToastHelper.makeText(NetworkSetup.this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
					navigateTo(MainTab.class, null);
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the intent is replaced; jid stays as read in onCreate, so the model is looked up
		// again for the same camera.
		setIntent(intent);

		try {
			model = deviceManager.getModelName2(jid);
		} catch(Exception e) {
			AppLog.logException(TAG, e);
		}

		// setChecked fires onCheckedChanged, which enables the buttons and, once refreshed is
		// true, sends a request or hides the list.
		if (!AppUtils.isEmpty2(model)) {
				if (AppUtils.isSupportedModel(model)) {
					this.networkCheckBox.setChecked(configManager.getModelUserAccounts().isEnabled());
				} else {
					this.networkCheckBox.setChecked(configManager.getUserAccounts().isEnabled());
				}
		} else {
			this.networkCheckBox.setChecked(false);
		}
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
	 * Both buttons start disabled; onCheckedChanged and refreshUI3 enable them to match the
	 * checkbox.
	 */
	private void onSkipped() {
		// disable others button and refresh button in default
		this.othersButton = (Button) findViewById(R.id.btn_others);
		this.othersButton.setEnabled(false);

		this.refreshButton = (Button) findViewById(R.id.btnRefresh);
		this.refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNetworkInfo();
			}
		});
		this.refreshButton.setEnabled(false);
	}

	/**
	 * Reads JID and privateKey from the launching intent and resolves the model name. An empty
	 * model shows a toast and starts MainTab; the return ends only this method, and onCreate still
	 * calls the later setup steps.
	 */
	private void onSetFailed() {
		this.refreshed = false;
		if (getIntent() != null) {
			this.jid = getIntent().getStringExtra("JID");
			this.privateKey = getIntent().getStringExtra("privateKey");
		}

		try {
			model = deviceManager.getModelName2(jid);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		if (AppUtils.isEmpty2(model)) {
			ToastHelper.makeTextFromResource(getApplicationContext(), R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
			navigateTo(MainTab.class, null);
			return;
		}
	}

	/**
	 * The Others button opens the manual add-network dialog built by onLoaded.
	 */
	private void onZoneLoaded() {
		othersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoaded().show();
			}
		});
	}

	private void initViews() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// 10000 is the default wizard type; only 10002 and 10003 change behaviour in onCreate
			// and onBackPressed.
			wizardType = extras.getInt("wizardType", 10000);
		} else {
			wizardType = 10000;
		}

		this.networkLayout = (LinearLayout) findViewById(R.id.Network_layout);
		this.networkCheckBox = (CheckBox) findViewById(R.id.Network_layout_CheckBox); 
		this.setCheckListener();

		if (this.networkListView==null) {
			this.networkListView = (ListView) findViewById(R.id.Network_layout_list);
		}
		this.networkListView.setVisibility(View.GONE);

		// Tapping anywhere on the row toggles the checkbox, which fires onCheckedChanged.
		this.networkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkCheckBox.setChecked(!networkCheckBox.isChecked());
			}
		});

		networkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					boolean isSecure = false;

					// The row id is mapped to the parallel securityFlags entry. An id one past the
					// last entry opens the add-network dialog. A flag of 0 (open) connects without
					// a password, and anything else asks for one. Example: flags {1,0,1}; id 1
					// gives isSecure true and showConnectDialog; id 3 equals the length and opens
					// onLoaded.
					int securityFlagId = securityFlags.length;
					int position2 = (int) networkListView.getItemIdAtPosition(position);

					String apName = (String) networkListView.getItemAtPosition(position);
					if (securityFlags != null)
					{
						for (int i = 0; i < securityFlagId; i++) {
							if (position2 == i) {
								isSecure = (securityFlags[i] == 0);
							}
						}
					}
					if (securityFlagId == position2) {
						onLoaded().show();
					} else if (isSecure) {
						showConnectDialog(apName);
					} else {
						showPasswordDialog(apName).show();
					}
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
			}
		});

		final AppConfig.CameraModel cameraModel = AppUtils.getModelType(this.model);

		// For MODEL_SNH_V6110BN the enable checkbox is hidden and the row no longer toggles it.
		switch (cameraModel)
		{
			case MODEL_SNH_V6110BN:
				if (this.networkLayout != null) {
					this.networkLayout.setBackgroundColor(Color.TRANSPARENT);
					this.networkLayout.setOnClickListener(null);
				}
				if (this.networkCheckBox != null) {
					this.networkCheckBox.setVisibility(View.INVISIBLE);
				}
				break;
		}
	}

	@Override
	protected void onSetup() {
		if (this.configManager == null) {
			this.configManager = new DataHolder();
		}

		XmppListenerHub listener = new XmppListenerHub();
		listener.setSettingListener(networkListener);
		listener.setConfigListener(network6xxxListener);
		listener.setStateListener(wirelessListener);
		listener.setModeListener(wirelessScanListener);
		listener.setReportListener(ifExtensionListener);
		listener.setEventListener(dot11Listener);
		this.controller = new IpcRequestManager(ipcCallback, listener, this, jid);
	}

	private void setCheckListener() {
		this.networkCheckBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Rebuilds the rows from the scan list stored in the DataHolder. The entry whose name equals
	 * SSID goes first and is drawn in the highlight colour. securityFlags and networkSsids are
	 * kept in the same order as the rows. Example: SSID "B", scan A,B,C gives rows B,A,C and flags
	 * at indexes 0=B, 1=A, 2=C.
	 */
	private void updateNetworkList(String SSID) {
		ArrayList<DeviceSettings> networkApList = null;
		if (AppUtils.isSupportedModel(this.model)) {
			networkApList = configManager.getModelUserAccounts().getAccountList(this.model);
		} else {
			networkApList = configManager.getUserAccounts().getAccounts();
		}
		final int networkApSize = networkApList.size();
		int connectedApPos = -1;
		int connectedApInt = -1;
		// The arrays are sized to the scan count, so there is no slot for the Others row that the
		// click handler catches by id.
		this.securityFlags = new int[networkApSize];
		this.networkSsids = new String[networkApSize];
		this.networkItems.clear();
		// With no scan entries the rows are cleared and the old adapter is notified, but the
		// list's visibility is left as it was.
		if (networkApSize < 1) {
			if (this.networkListView.getAdapter() != null)
				((NetworkListAdapter) this.networkListView.getAdapter()).notifyDataSetChanged();
			return;
		}

		for (DeviceSettings item : networkApList) {
			AppLog.debug2(TAG, "NetworkItem prev SSID, LEVEL ==> " + item.getName() + ", " + item.getPort());
		}

		AppConfig.CameraModel cameraModel = AppUtils.getModelType(model);

		// For these six models the scan list is sorted by getPort() in descending order before
		// placement. Example: ports 3,1,2 become 3,2,1. The comparator subtracts port values.
		switch (cameraModel)
		{
			case MODEL_SNH_V6410PN:
			case MODEL_SNH_E6411BN:
			case MODEL_SNH_V6414BN:
			case MODEL_SNH_V6430BN:
			case MODEL_SNH_C6417BN:
			case MODEL_SNH_E6440BN:
				Collections.sort(networkApList, new Comparator() {
					@Override
					public int compare(Object object1, Object object2) {
						return compareByPort((DeviceSettings) object1, (DeviceSettings) object2);
					}

					public int compareByPort(DeviceSettings object1, DeviceSettings object2) {
						return object2.getPort() - object1.getPort();
					}
				});
				break;
		}

		// Only the first entry matching SSID is placed at index 0; the break stops the search.
		// connectedApPos remembers it so the next loop skips it.
		for (int i = 0; i < networkApSize; i++) {
			String apName = networkApList.get(i).getName();
			if (apName.equals(SSID)) {
				connectedApPos = i;
				int itemColor = -16202773;
				if (!apName.equals(SSID)) {
					itemColor = -1;
				}
				String isSecure = networkApList.get(i).getAddress();
				// Any text containing "WPA" (which also covers WPA2) or "WEP" counts as secured
				// (1); anything else, such as "OPEN", is 0.
				int securityFlag = isSecure.trim().contains("WPA") || isSecure.trim().contains("WPA2") || isSecure.trim().contains("WEP") ? 1 : 0;
				connectedApInt = 0;
				networkSsids[0] = apName;
				securityFlags[0] = securityFlag;
				this.networkItems.add(new NetworkItem(apName, itemColor, lockIcons[securityFlag], signalIcons[networkApList.get(i).getChannel()]));
				break;
			}
		}

		// connectedApInt is -1 when nothing matched and 0 when a match took slot 0, so the
		// pre-increment fills the arrays from the next free index.
		for (int i = 0; i < networkApSize; i++) {
			if (i != connectedApPos) {
				int itemColor = -1;
				String isSecure = networkApList.get(i).getAddress();
				int securityFlag = isSecure.trim().contains("WPA") || isSecure.trim().contains("WPA2") || isSecure.trim().contains("WEP") ? 1 : 0;
				connectedApInt++;
				securityFlags[connectedApInt] = securityFlag;
				networkSsids[connectedApInt] = networkApList.get(i).getName();
				// Only a later entry with the same name as SSID can reach this branch, because the
				// first match was skipped above.
				if (networkApList.get(i).getName().equals(SSID)) {
					itemColor = -16202773;
				}
				this.networkItems.add(new NetworkItem(networkApList.get(i).getName(), itemColor, this.lockIcons[securityFlag], this.signalIcons[networkApList.get(i).getChannel()]));
			}
		}

		NetworkListAdapter listAdapter = new NetworkListAdapter(this, R.layout.network_setup_new_item, this.networkItems);

		for (NetworkItem networkItem : this.networkItems) {
			AppLog.debug2(TAG, "NetworkItem SSID ==> " + networkItem.getSsid());
		}

		this.networkListView.setAdapter(listAdapter);
		this.networkListView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			ProgressDialog mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.Connecting));
			mProgressDialog.setCancelable(false);
			dialog = mProgressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Confirms joining an open network. Event popups are turned off while the dialog is up, and
	 * both buttons turn them back on.
	 */
	private void showConnectDialog(String ssid) {
		try {
			final String apName = ssid;
			EventPopupManager.getInstance().setUserPopupEnabled(false);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

			alertDialogBuilder
			.setTitle(apName)
			.setIcon(R.drawable.network_signal_03)
			.setNegativeButton(getResources().getString(R.string.Connect),new DialogInterface.OnClickListener(){ 
				@Override
				public void onClick(DialogInterface dialog, int id) {
					EventPopupManager.getInstance().setUserPopupEnabled(true);
					// Supported models take the numeric security code "0"; other models take
					// "OPEN". The password is empty.
					String secured = AppUtils.isSupportedModel(model) ? "0" : "OPEN";
					saveNetworkConfig("1", secured, apName, "");
				}

			})
			.setPositiveButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener(){ 
				@Override
				public void onClick(DialogInterface dialog, int id) {
					EventPopupManager.getInstance().setUserPopupEnabled(true);
				} 
			}); 

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();

			// The message view exists only after show(), so it is looked up after the dialog has
			// been shown.
			TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Builds the password dialog for a secured scanned network. The security type is found by
	 * matching ssid against the stored scan list, and the input limits are chosen from it. OK
	 * sends the settings through saveNetworkConfig.
	 */
	private Dialog showPasswordDialog(final String ssid) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		View layout = inflater.inflate(R.layout.dialog_custom_network, null);

		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);

		final EditText passwordEditText = (EditText) layout.findViewById(R.id.xmlNetworkApEditText);
		passwordEditText.setHint(getResources().getString(R.string.hint_router_pw));

		final Button okButton = (Button) layout.findViewById(R.id.xmlNetworkApOKBtn);
		okButton.setText(getResources().getString(R.string.Connect));

		final Button cancelButton = (Button) layout.findViewById(R.id.xmlNetworkApCancelBtn);
		cancelButton.setText(getResources().getString(R.string.Cancel));

		// The password starts out visible; the show-password checkbox below switches it.
		AppUtils.setPasswordVisible(passwordEditText, true);

		EventPopupManager.getInstance().setUserPopupEnabled(false);
			
		String psk = "";
		if (AppUtils.isSupportedModel(this.model)) {
			ModelUserAccountData modelListData = configManager.getModelUserAccounts();
			ArrayList<DeviceSettings> networkApList = null;
			if (modelListData != null) networkApList = modelListData.getAccountList(model);
			// The first scan entry with the same name supplies the security type through
			// convertSecurityType. If none matches, psk stays empty and no length limit is set.
			for (DeviceSettings item : networkApList) {
				String apName = item.getName();
				if (ssid.equals(apName)) {
					psk = convertSecurityType(item.getAddress());
					break;
				}
			}
		} else {
			UserAccountData modelListData = configManager.getUserAccounts();
			ArrayList<DeviceSettings> networkApList = null;
			if (modelListData != null) networkApList = modelListData.getAccounts();
			for (DeviceSettings item : networkApList) {
				String apName = item.getName();
				if (ssid.equals(apName)) {
					psk = convertSecurityType(item.getAddress());
					break;
				}
			}
		}
		
		final String securityPsk = psk;
		if (!AppUtils.isEmpty2(securityPsk)) {
			AppLog.debug2(TAG, "showApPasswordDialog  apName = " + ssid + ",  psk = " + securityPsk);
			// "1" is the numeric WEP code and "WEP" the text form from convertSecurityType: at
			// most 26 characters, and OK is enabled from 5. Example: typing 4 characters leaves OK
			// disabled, and the 5th enables it.
			if (securityPsk.contains("WEP") || securityPsk.contains("1")) {
				// WEP
				passwordEditText.setFilters(AppUtils.createLengthFilter(26));
				passwordEditText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable editable) {
						int byteLength = editable.toString().length();
						okButton.setEnabled(byteLength >= 5);
					}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
				});
			} else if (securityPsk.contains("WPA") || securityPsk.contains("2")) {
				passwordEditText.setFilters(AppUtils.createLengthFilter(64));
				passwordEditText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable editable) {
						int byteLength = editable.toString().length();
						okButton.setEnabled(byteLength >= 8);
					}
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
				});
			}
		}

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the phone's own connection before sending anything; the dialog stays open
				// if it is offline.
				if (!NetworkUtil.isNetworkConnected()) {
					ToastHelper.makeText(getApplicationContext(), 
							getResources().getString(R.string.Network_Disconnected),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (!AppUtils.isEmpty2(passwordEditText.getText().toString())) {
					AppUtils.hideKeyboard(NetworkSetup.this, passwordEditText);
					try {
						// dismiss() does not run the OnCancelListener, so the popup flag is not
						// reset by this path.
						dialog.dismiss();
						AppUtils.hideKeyboard(NetworkSetup.this, passwordEditText);

						// securityPsk is the converted form: a digit string for supported models,
						// "OPEN"/"WEP"/"WPA" or the raw text otherwise.
						String secured = securityPsk;
						saveNetworkConfig("1", secured, ssid, passwordEditText.getText().toString());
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
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Each time the dialog appears, popups are turned off and the field is cleared.
				// The keyboard is requested after 300 ms through a Handler on the UI thread.
				EventPopupManager.getInstance().setUserPopupEnabled(false);
				passwordEditText.setText("");
				new Handler().postDelayed(new Runnable() {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					@Override
					public void run() {
						this.imm.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 300);
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Only cancel (the Cancel button or back) turns popups back on and hides the
				// keyboard.
				EventPopupManager.getInstance().setUserPopupEnabled(true);
				AppUtils.hideKeyboard(NetworkSetup.this, passwordEditText);
			}
		});
		
		final CheckBox showPasswordCheckBox = (CheckBox) layout.findViewById(R.id.xmlNetworkShowPWCheckBox);

		showPasswordCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppUtils.setPasswordVisible(passwordEditText, isChecked);
			}
		});

		return dialog;
	}

	/**
	 * Maps a security description to the form each model family sends. Supported models get "0"
	 * for open, "1" for WEP and "2" for WPA, chosen by substring in that order, so "OPEN/WEP"
	 * gives "0" and unmatched text gives "0". Other models compare the whole trimmed string:
	 * "None" gives "OPEN", "WPA/WPA2 PSK" gives "WPA", and anything else is returned trimmed and
	 * unchanged.
	 */
	private String convertSecurityType(String security) {
		String psk = security.trim();
		if (AppUtils.isSupportedModel(this.model)) {

            if (psk.contains("OPEN")) {
                psk = "0";
            } else if (psk.contains("WEP")) {
                psk = "1";
            } else if (psk.contains("WPA")) {
                psk = "2";
            } else {
					psk = "0";
			}
		} else {
			if (psk.trim().equals("None")) {
				psk = "OPEN";
			} else if (psk.trim().equals("WEP")) {
				psk = "WEP";
			} else if (psk.trim().equals("WPA/WPA2 PSK")) {
				psk = "WPA";
			}
		}

		return psk;
	}

	/**
	 * Builds the manual add-network dialog, where the user types an SSID and picks the security
	 * from the choice_secured spinner. The spinner position decides whether a password is needed
	 * and how long it may be.
	 */
	public Dialog onLoaded() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);

		View layout = inflater.inflate(R.layout.dialog_custom_network_add, null);

		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);

		final EditText ssidEditText = (EditText) layout.findViewById(R.id.xmlNetworkApAddSSIDEditText);

		final Spinner securesSpinner = (Spinner) layout.findViewById(R.id.xmlNetworkApAddSecuredSpinner);

		final Button okButton = (Button) layout.findViewById(R.id.xmlNetworkApAddOKBtn);

		final Button cancelButton = (Button) layout.findViewById(R.id.xmlNetworkApAddCancelBtn);

		final TextView pwTextView = (TextView) layout.findViewById(R.id.xmlNetworkApAddPWText);

		final EditText pwEditText = (EditText) layout.findViewById(R.id.xmlNetworkApAddPWEditText);

		pwTextView.setVisibility(View.GONE);
		pwEditText.setVisibility(View.GONE);
		pwEditText.setHint(getResources().getString(R.string.Enter_PW));

		// Reset so the spinner's default selection matches; the listener below updates it on each
		// pick.
		this.selectedSecurity = 0;
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.choice_secured, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		securesSpinner.setAdapter(adapter);

		AppUtils.setPasswordVisible(pwEditText, true);

		final CheckBox showPasswordCheckBox = (CheckBox) layout.findViewById(R.id.xmlNetworkAddShowPWCheckBox);

		securesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

				selectedSecurity = position;

				// Every selection clears the password and unchecks show-password before applying
				// the limits for that position.
				pwEditText.setText("");

				showPasswordCheckBox.setChecked(false);

				switch (position) {
				// Position 0 needs no password: the password views are hidden and OK is enabled at
				// once.
				case 0:
					okButton.setEnabled(true);
					pwEditText.setFilters(AppUtils.createLengthFilter(0));
					pwTextView.setVisibility(View.GONE);
					pwEditText.setVisibility(View.GONE);
					showPasswordCheckBox.setVisibility(View.GONE);
					break;
				// Position 1 (WEP) and position 2 below start with OK disabled until the text
				// reaches 5 or 8 characters, within limits of 26 and 64.
				case 1:		// WEP
					okButton.setEnabled(false);
					pwEditText.setFilters(AppUtils.createLengthFilter(26));
					pwEditText.addTextChangedListener(new TextWatcher() {
						public void afterTextChanged(Editable editable) {
							int byteLength = editable.toString().length();
							okButton.setEnabled(byteLength >= 5);
						}
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
					});
					pwTextView.setVisibility(View.VISIBLE);
					pwEditText.setVisibility(View.VISIBLE);
					showPasswordCheckBox.setVisibility(View.VISIBLE);
					break;
				case 2:
					okButton.setEnabled(false);
					pwEditText.setFilters(AppUtils.createLengthFilter(64));
					pwEditText.addTextChangedListener(new TextWatcher() {
						public void afterTextChanged(Editable editable) {
							int byteLength = editable.toString().length();
							okButton.setEnabled(byteLength >= 8);
						}
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
					});
					pwTextView.setVisibility(View.VISIBLE);
					pwEditText.setVisibility(View.VISIBLE);
					showPasswordCheckBox.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				System.out.println("onNothingSelected");

			}
		});

		okButton.setText(getResources().getString(R.string.Connect));
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkConnected()) {
					ToastHelper.makeText(getApplicationContext(), 
							getResources().getString(R.string.Network_Disconnected),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				String _ssid = ssidEditText.getText().toString().trim();
				// The chosen label is read again from the same string array by position and then
				// converted by convertSecurityType, so the array entries must match the texts that
				// method recognises.
				String _secured = getResources().getStringArray(R.array.choice_secured)[selectedSecurity];
				String _pw = pwEditText.getText().toString().trim();
				
				AppLog.info2(TAG, "ShowApPasswordDialog" + " _ssid = " + _ssid + " _secured = " + _secured);

				if (!_ssid.equals("")) {
					// A password is required only when the password label is showing, which is
					// positions 1 and 2.
					if (pwTextView.getVisibility() == View.GONE || (pwTextView.getVisibility() == View.VISIBLE && !_pw.equals(""))) {
						AppUtils.hideKeyboard(NetworkSetup.this, pwEditText);
						String secured = convertSecurityType(_secured);
						AppUtils.hideKeyboard(NetworkSetup.this, pwEditText);
						dialog.dismiss();
						saveNetworkConfig("1", secured, _ssid, _pw);
					} else {
						ToastHelper.makeText(getApplicationContext(),
								getResources().getString(R.string.Enter_PW),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					ToastHelper.makeText(getApplicationContext(),
							getResources().getString(R.string.Enter_SSID),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancelButton.setText(getResources().getString(R.string.Cancel));
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				EventPopupManager.getInstance().setUserPopupEnabled(false);
				// Clears the SSID field on each show and raises the keyboard on it after 300 ms.
				ssidEditText.setText("");
				new Handler().postDelayed(new Runnable() {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					@Override
					public void run() {
						this.imm.showSoftInput(ssidEditText, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 300);
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				EventPopupManager.getInstance().setUserPopupEnabled(true);
				AppUtils.hideKeyboard(NetworkSetup.this, pwEditText);
			}
		});

		showPasswordCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppUtils.setPasswordVisible(pwEditText, isChecked);
			}
		});
		return dialog;
	}

	/**
	 * Buttons follow the checkbox at once. After the first refresh, supported models send the new
	 * DHCP flag, while other models reload the network info when checked or hide the list when
	 * unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (this.refreshButton != null)
			this.refreshButton.setEnabled(isChecked);

		this.othersButton.setEnabled(isChecked);

		if (!this.refreshed)
			return;

		if(AppUtils.isSupportedModel(this.model))
		{
			this.releaseSessionManager(isChecked);
		}
		else
		{
			if (isChecked)
				this.requestNetworkInfo();
			else
				this.networkListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Wizard types 10002 and 10003 return to MainTab; every other type returns to CameraSetup
		// with the same JID and privateKey.
		switch (this.wizardType) {
		case 10002:
		case 10003:
			navigateTo(MainTab.class, null);
			break;

		default:
			Bundle extras = new Bundle();
			extras.putString("JID", jid);
			extras.putString("privateKey", privateKey);
			AppLog.debug2(TAG, "onBackPressed() mPrivateKey = (hidden)");

			navigateTo(CameraSetup.class, extras);
			break;
		}
	}

	/**
	 * Runs after the network configuration listener's filter 0. It reloads when the checkbox is
	 * checked and hides the list otherwise.
	 */
	private void refreshNetworkState()
	{
		if (this.networkCheckBox.isChecked()) {
			requestNetworkInfo();
		} else {
			this.networkListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the stored replies to the screen. Supported models take the enable state from the
	 * network configuration. Their SSID comes from the system info description on the first pass
	 * and from the dot11 current AP afterwards. Other models read both from AccountData.
	 */
	private void refreshUI3() 
	{
		AppLog.debug2(TAG, "====refreshUI()====");

		boolean isEnabled;
		String ssid;
		if (AppUtils.isSupportedModel(this.model))
		{
			isEnabled = this.configManager.getNetworkConfig().isDhcpEnabled();
			if (this.refreshed) {
				// refresh
				ssid = this.configManager.getDot11Status().getCurrentAp2();
			} else {
				// not refresh
				ssid = this.configManager.getSystemInfoData().getDescription();
			}
		}
		else
		{
			isEnabled = this.configManager.getAccountData().isEnabled();
			ssid = this.configManager.getAccountData().getUsername();
		}

		// The checkbox is set while refreshed is still false, so this change does not send a
		// request from onCheckedChanged.
		if (this.networkCheckBox != null) {
			this.networkCheckBox.setChecked(isEnabled);
		}

		if (this.othersButton != null) {
			this.othersButton.setEnabled(isEnabled);
		}

		if (isEnabled) {
			this.updateNetworkList(ssid);
		}

		// Only after this line do checkbox changes trigger requests.
		this.refreshed = true;
	}

    /**
     * Writes the checkbox state into the stored network configuration, then sends that whole
     * object back with a single SET. The reply arrives through network6xxxListener and
     * ipcCallback.
     */
    private void releaseSessionManager(boolean isChecked)
	{
		this.showProgressDialog();

		this.configManager.getNetworkConfig().setDhcpEnabled(isChecked);

		ArrayList<ConnectionConfig> configs = new ArrayList<ConnectionConfig>();
		configs.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX));
		controller.startRequest(configs, this.configManager);

	}

	/**
	 * Sends the chosen network to the camera; the result comes back as filter 0 on a listener,
	 * which opens NetworkSetupComplete. useDHCP is always "1" from the callers in this class.
	 */
	private void saveNetworkConfig(String useDHCP, String security, String ssid, String pw) 
	{
		try {
			this.showProgressDialog();

			final ArrayList<ConnectionConfig> configs = new ArrayList<>();

			if (AppUtils.isSupportedModel(model)) 
			{
				final SystemInfoData data = this.configManager.getSystemInfoData();
				data.setLabel(this.wirelessTokenKey);
				// Supported models need a numeric security string such as "2"; a non-numeric one
				// throws inside parseInt and is caught and logged below.
				data.setModeFlag(Integer.parseInt(security.trim()));
				data.setDescription(ssid);
				data.setExtraData(pw);

				AppLog.debug2(TAG, "IPCNetworkIfExtensionData6410 setSecurityMode = " + security.trim());
				AppLog.debug2(TAG, "IPCNetworkIfExtensionData6410 setSsid = " + ssid);
				AppLog.debug2(TAG, "IPCNetworkIfExtensionData6410 setSecurityPsk = (hidden)");
				configs.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_IF_EXTENSION));
			} 
			else
			{
				// Other models carry the settings in AccountData fields: alias holds useDHCP,
				// username holds the SSID, description holds the password, and password holds the
				// security text.
				final AccountData data = this.configManager.getAccountData();
				data.setEnabled(true);
				data.setAlias(useDHCP);
				data.setUsername(ssid);
				data.setDescription(pw);
				data.setPassword(security);
				data.setHidden(true);

				AppLog.debug2(TAG, "configData.getCurrentApSSID() = " + data.getUsername());
				AppLog.debug2(TAG, "configData.getCurrentApPassword() = (hidden)");
				AppLog.debug2(TAG,"configData.getNetworkSecure() = " + data.getPassword());
				AppLog.debug2(TAG, "apName = " + ssid);
				AppLog.debug2(TAG, "pw = (hidden)");

				configs.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_NETWORK_CONFIGURATION));
			}
			controller.startRequest(configs, this.configManager);

		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Shows the progress dialog and asks for the settings and scan. Supported models get four GETs
	 * and other models two. Replies fill the DataHolder through the listener fields, and
	 * ipcCallback then closes the dialog and refreshes. When the model is empty no request is
	 * sent.
	 */
	private void requestNetworkInfo()
	{
		this.showProgressDialog();

		final ArrayList<ConnectionConfig> configs = new ArrayList<>();
		if (!AppUtils.isEmpty2(this.model))
		{
			if (AppUtils.isSupportedModel(this.model))
			{
				AppLog.debug2(TAG, "== get  CMD_NETWORK_CONFIGURATION_6410==");
				ConnectionConfig networkConfig = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX);
				ConnectionConfig networkScan = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_WIRELESS_SCANNING_6XXX);
				ConnectionConfig ifExtension = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_NETWORK_IF_EXTENSION);
				ConnectionConfig dot11Status = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_NETWORK_DOT11_STATUS);
				configs.add(networkConfig);
				configs.add(networkScan);
				configs.add(ifExtension);
				configs.add(dot11Status);
			}
			else
			{
				ConnectionConfig wireless = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_NETWORK_CONFIGURATION);
				ConnectionConfig scanning = new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_WIRELESS_SCANNING);
				configs.add(wireless);
				configs.add(scanning);
			}
			controller.startRequest(configs, this.configManager);
		}
	}

	/**
	 * Hands the SSID, credentials, both token keys and the wizard type to NetworkSetupComplete.
	 * housingTypeKey is 1 for an outdoor location and 0 otherwise, and it is left out when there
	 * is no profile.
	 */
	private void openSetupComplete(String ssid)
	{
		final Bundle bundle = new Bundle();
		bundle.putInt("wizardType", wizardType);
		bundle.putString("extras_ssid", ssid);
		bundle.putString("JID", this.jid);
		bundle.putString("privateKey", this.privateKey);
		bundle.putString("prevWiredSettingTokenKey", this.wiredTokenKey);
		bundle.putString("prevWirelessSettingTokenKey", this.wirelessTokenKey);

		LocationInfo location = this.configManager.getProfileInfo();

		if (location != null) {
			bundle.putInt("housingTypeKey", location.getLocationType() == LocationInfo.LocationType.OUT_DOOR ? 1 : 0);
		}
		navigateTo(NetworkSetupComplete.class, bundle);
	}


	/**
	 * Filter 0 follows a save on other models and moves on using the stored AccountData username.
	 * Filter 1 stores the received AccountData for refreshUI3.
	 */
	private XmppListenerHub.SettingListener networkListener = new XmppListenerHub.SettingListener()
	{
		@Override
		public void onEvent(final int filter, final AccountData data)
		{
			AppLog.debug2(TAG, "onReceiveCmdNetwork filter = " + filter);

			switch (filter)
			{
				case 0:
					final String ssid = configManager.getAccountData().getUsername();
					openSetupComplete(ssid);
					break;

				case 1:
					configManager.setAccountData(data);
					break;

				default:
					break;
			}
		}
	};


	/**
	 * Filter 1 stores the scan list that updateNetworkList reads for models that are not
	 * supported.
	 */
	private XmppListenerHub.StateListener wirelessListener = new XmppListenerHub.StateListener()
	{
		@Override
		public void onEvent(final int filterId, final UserAccountData data)
		{
			AppLog.debug2(TAG, "onReceiveCmdWireless filter = " + filterId);
			switch (filterId)
			{
				case 1:
					configManager.setUserAccounts(data);
					break;

				default:
					break;
			}
		}
	};


	/**
	 * Filter 0 re-reads or hides the list by the checkbox state. Filter 1 stores the configuration
	 * and takes the token keys from its MAC and IP.
	 */
	private XmppListenerHub.ConfigListener network6xxxListener = new XmppListenerHub.ConfigListener()
	{
		@Override
		public void onEvent(final int filterId, final NetworkConfigurationData data)
		{
			AppLog.debug2(TAG, "onReceiveCmdNetwork6xxx filter = " + filterId);
			switch (filterId)
			{
				case 0:
					refreshNetworkState();
					break;

				case 1:
					AppLog.debug2(TAG, "== callback  CMD_NETWORK_CONFIGURATION_6410==");
					configManager.setNetworkConfig(data);
					wiredTokenKey = data.getMacAddress();
					wirelessTokenKey = data.getIpAddress();
					break;

				default:
					break;
			}
		}
	};


	/**
	 * Filter 1 stores the scan list that updateNetworkList and showPasswordDialog read for
	 * supported models.
	 */
	private XmppListenerHub.ModeListener wirelessScanListener = new XmppListenerHub.ModeListener()
	{
		@Override
		public void onEvent(final int filterId, final ModelUserAccountData data)
		{
			AppLog.debug2(TAG, "onReceiveCmdWireless6xxx filter = " + filterId );

			switch (filterId)
			{
				case 1:
					AppLog.debug2(TAG, "== callback  CMD_WIRELESS_SCANNING_6410==");
					configManager.setModelUserAccounts(data);
					break;

				default:
					break;
			}
		}
	};


	/**
	 * Filter 0 follows a save on supported models and moves on with the description written in
	 * saveNetworkConfig. Filter 1 stores the received data.
	 */
	private XmppListenerHub.ReportListener ifExtensionListener = new XmppListenerHub.ReportListener()
	{
		@Override
		public void onEvent(final int filterId, final SystemInfoData data)
		{
			AppLog.debug2(TAG, "onReceiveCmdIfEx6xxx filter = " + filterId );
			switch (filterId)
			{
				case 0:
					String ssid = configManager.getSystemInfoData().getDescription();
					openSetupComplete(ssid);
					break;

				case 1:
					AppLog.debug2(TAG, "== callback  CMD_NETWORK_IF_EXTENSION==");
					configManager.setSystemInfoData(data);
					break;

				default:
					break;
			}

		}
	};


	/**
	 * Filter 1 stores the dot11 status whose current AP refreshUI3 uses once refreshed is true.
	 */
	private XmppListenerHub.EventListener dot11Listener = new XmppListenerHub.EventListener()
	{
		@Override
		public void onEvent(final int filterId, final NetworkDot11StatusData data)
		{
			AppLog.debug2(TAG, "onReceiveCmdDot11 filter = " + filterId);
			switch (filterId)
			{
				case 1:
					AppLog.debug2(TAG, "== callback  CMD_NETWORK_DOT11_STATUS==");
					configManager.setDot11Status(data);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Every code closes the progress dialog first. Code 1 redraws from the stored data, and code 2
	 * reports that the camera is not connected and returns to MainTab.
	 */
	private CodeCallback ipcCallback = new CodeCallback()
	{
		@Override
		public void onCode(final int filter)
		{
			AppLog.debug2(TAG, "IpcRequestCallBack filter = " + filter);
			closeProgressDialog();
			switch (filter)
			{
				case 1:
					refreshUI3();
					break;

				case 2:
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
					navigateTo(MainTab.class, null);
					break;

				default:
					break;
			}
		}
	};



}
