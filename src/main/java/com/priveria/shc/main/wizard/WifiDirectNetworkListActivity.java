/*
 * Lists the Wi-Fi access points that a camera reports through the phone's gateway address, lets
 * the user pick one or type one in, and sends the chosen SSID, security and password to the camera
 * as XML by HTTP PUT. onCreate runs onDismissed (views, listeners, URLs), then onSkipped, which
 * calls requestApList; its reply goes through parseApList, and onSetFailed binds a NetworkAdapter
 * to the parsed list. A tapped row opens either a confirm dialog or a password dialog, and the
 * "others" button opens an add dialog; all three end in requestPutNetwork. The reply to that PUT
 * leads to navigateToCameraReady, which removes camera networks from the phone's Wi-Fi
 * configuration and opens WifiDirectCameraReadyActivity. The parsed list, the URLs, the serial and
 * the model are held in fields shared by these steps.
 */
package com.priveria.shc.main.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WifiDirectNetworkListActivity extends BaseActivity {

	private static final String logTag = WifiDirectNetworkListActivity.class.getSimpleName();

	private ListView mListView = null;
	private Button mRefreshButton = null;
	private Button mOthersButton = null;
	/**
	 * Current access points parsed from the camera's reply. The same list object is handed to
	 * NetworkAdapter, so clearing either one empties both. Each successful parse replaces this
	 * reference with a new list.
	 */
	private ArrayList<TimeItem> mTimeItemArr = null;
	private NetworkAdapter mNetworkAdapter = null;

	/**
	 * Serial taken from the launching intent. It is lowercased when read and again when passed on
	 * to the next screen.
	 */
	private String mSerialValue;

	//ap list
	private String mWifiDirectApUrl = "";
	/**
	 * Both request URLs are built on the base URL in onDismissed. The list GET uses the base plus
	 * /device/network/aplist and the PUT uses the base plus /device/network. They stay empty until
	 * then.
	 */
	private String mWifiDirectApListUrl = "";
	private String mWifiDirectApPutUrl = "";

	/**
	 * Model name from the intent. requestApList maps it to a camera model to decide whether the
	 * list is sorted by signal strength, and navigateToCameraReady passes it on.
	 */
	private String mCameraModelName;

	private WifiManager mWifiManager = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_direct_network_select);

		// Wizard type 10006 shows a different title
		int wizardType = getIntent().getIntExtra("wizardType", 10000);
		if(wizardType == 10006) {
			setTitle(getString(R.string.Network_Setup_Complete));
		}

		// onDismissed must run first. It finds the list view and builds the URLs that the request
		// started by onSkipped, and that request's reply handler, rely on.
		onDismissed();
		onSkipped();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// requestPutNetwork disables the list while a network is being sent. Re-enabling it
			// here lets the user choose again on coming back to this screen.
			if (null != mListView) {
				mListView.setEnabled(true);
			}
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void onDismissed() {
		// Serial and model come from the intent extras; with no extras both stay null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mSerialValue = extras.getString("intent_serial").toLowerCase();
			mCameraModelName = extras.getString("intent_model_name");
		}
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

		mListView = (ListView) findViewById(R.id.lvWifiDirectNetwork);
		mRefreshButton = (Button) findViewById(R.id.btnRefresh);
		mOthersButton = (Button) findViewById(R.id.btn_others);

		// A row whose summary equals "open" in any case gets a confirm-only dialog and is sent
		// with an empty password. Every other row asks for a password first.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					TimeItem headerItem = mNetworkAdapter.itemAt(position);
					if (null == headerItem) {
						AppLog.error2(logTag, "setOnItemClickListener item == null    , position = " + position);
						return;
					}

					if ("open".equalsIgnoreCase(headerItem.getSummary())) {
						showOpenNetworkDialog(headerItem);
					} else {
						setDialogListener(headerItem);
					}
				} catch (Exception e) {
					AppLog.logException(logTag, e);
				}
			}
		});

		// Refresh empties the shown rows before fetching again, so stale entries are gone while
		// the request runs.
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mTimeItemArr) {
					mTimeItemArr.clear();
				}

				if (null != mNetworkAdapter) {
					mNetworkAdapter.clear();
				}

				requestApList();
			}
		});

		mOthersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddNetworkDialog();
			}
		});

		// The base URL is plain HTTP to the gateway address that AppUtils reports for this
		// context, and both endpoint URLs are built on it.
		mWifiDirectApUrl = String.format("http://%s", AppUtils.getGatewayIpAddress(getApplicationContext()));
		mWifiDirectApListUrl = String.format("%s/device/network/aplist", mWifiDirectApUrl);
		mWifiDirectApPutUrl = String.format("%s/device/network", mWifiDirectApUrl);
	}

	/**
	 * Fetches the access point list as soon as the screen has been set up.
	 */
	private void onSkipped() {
		requestApList();
	}

	private void onSetFailed() {
		// Binds a new NetworkAdapter over mTimeItemArr. requestApList calls this only when the
		// parsed list has at least one entry.
		mNetworkAdapter = new NetworkAdapter(WifiDirectNetworkListActivity.this, R.layout.network_setup_new_item, mTimeItemArr);
		mListView.setAdapter(mNetworkAdapter);
	}

	private void disableAllNetworks() {
		// Calls enableNetwork with disableOthers false for every configured network. If
		// getConfiguredNetworks returns null, iterator() throws and the caller's catch logs it.
		List<WifiConfiguration> networkList = mWifiManager.getConfiguredNetworks();
		Iterator<WifiConfiguration> wci = networkList.iterator();
		while(wci.hasNext()) {
			mWifiManager.enableNetwork(wci.next().networkId, false);
		}
	}

	/**
	 * Three steps run in separate try blocks: disconnect, remove camera networks, reassociate. A
	 * failure in one step, such as a configuration with a null SSID, still lets the later steps
	 * run.
	 */
	private void disconnectCameraWifi() {
		// Disable network, Disconnect
		try {
			disableAllNetworks();
			mWifiManager.disconnect();
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}

		// Delete camera networks
		try {
			List<WifiConfiguration> networkList = mWifiManager.getConfiguredNetworks();
			Iterator<WifiConfiguration> wci = networkList.iterator();
			while(wci.hasNext()) {
				WifiConfiguration w = wci.next();
				String name = w.SSID;
				// Matching is by substring, so any saved network whose SSID contains "smartcam" or
				// "DIRECT-" anywhere is removed. Quotes around a stored SSID do not affect the
				// match.
				if (name.contains("smartcam") || name.contains("DIRECT-")) {
					mWifiManager.removeNetwork(w.networkId);
					AppLog.info2(logTag, "disconnectCameraWifi remove name = " + name);
				}
			}
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}

		//Reconnect
		try {
			if(null != mWifiManager) {
				mWifiManager.reassociate();
			}
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	/**
	 * Dialog for a network that is not in the list. The user types an SSID, picks a security type
	 * from R.array.choice_secured, and enters a password when that type needs one. OK converts the
	 * spinner text with convertSecurityType and sends everything through requestPutNetwork.
	 */
	private void showAddNetworkDialog() {
		final Dialog addDialog = new Dialog(WifiDirectNetworkListActivity.this);
		addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater_dialog = LayoutInflater.from(WifiDirectNetworkListActivity.this);
		View view = inflater_dialog.inflate(R.layout.dialog_custom_network_add, null);
		addDialog.setContentView(view);
		addDialog.setCanceledOnTouchOutside(false);

		final EditText ssidEditText = (EditText) view.findViewById(R.id.xmlNetworkApAddSSIDEditText);

		final Spinner spinnerSecured = (Spinner) view.findViewById(R.id.xmlNetworkApAddSecuredSpinner);
		final TextView pwEditText = (TextView) view.findViewById(R.id.xmlNetworkApAddPWText);
		final EditText passwordEditText = (EditText) view.findViewById(R.id.xmlNetworkApAddPWEditText);

		final Button btn_ok = (Button) view.findViewById(R.id.xmlNetworkApAddOKBtn);
		final Button btn_cancel = (Button) view.findViewById(R.id.xmlNetworkApAddCancelBtn);

		// Password widgets start hidden; the spinner's selection callback then sets their real
		// visibility.
		pwEditText.setVisibility(View.GONE);
		passwordEditText.setVisibility(View.GONE);

		passwordEditText.setHint(getResources().getString(R.string.Enter_PW));

		ArrayAdapter adapterSec = ArrayAdapter.createFromResource(this, R.array.choice_secured, android.R.layout.simple_spinner_item);
		adapterSec.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSecured.setAdapter(adapterSec);

		AppUtils.setPasswordVisible(passwordEditText, true);
		final CheckBox showPasswordCheckBox = (CheckBox) view.findViewById(R.id.xmlNetworkAddShowPWCheckBox);
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppUtils.setPasswordVisible(passwordEditText, isChecked);
			}
		});

		spinnerSecured.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any change of security type clears the password and unchecks show-password, so a
				// password typed for one type is never sent with another.
				passwordEditText.setText("");
				showPasswordCheckBox.setChecked(false);

				// Position 0 needs no password: OK is enabled at once and the length filter is 0.
				// Position 1 allows up to 26 characters and enables OK from 5. Position 2 allows
				// up to 64 and enables OK from 8. For example, at position 2, typing 7 characters
				// keeps OK disabled and the 8th enables it.
				switch (position) {
					case 0:
						btn_ok.setEnabled(true);
						pwEditText.setVisibility(View.GONE);
						passwordEditText.setVisibility(View.GONE);
						showPasswordCheckBox.setVisibility(View.GONE);
						passwordEditText.setFilters(AppUtils.createLengthFilter(0));
						break;

					case 1:
						btn_ok.setEnabled(false);
						pwEditText.setVisibility(View.VISIBLE);
						passwordEditText.setVisibility(View.VISIBLE);
						showPasswordCheckBox.setVisibility(View.VISIBLE);
						passwordEditText.setFilters(AppUtils.createLengthFilter(26));
						passwordEditText.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {}

							@Override
							public void afterTextChanged(Editable editable) {
								int length = editable.toString().length();
								if (length >= 5) {
									btn_ok.setEnabled(true);
								} else {
									btn_ok.setEnabled(false);
								}
							}
						});
						break;

					case 2:
						btn_ok.setEnabled(false);
						pwEditText.setVisibility(View.VISIBLE);
						passwordEditText.setVisibility(View.VISIBLE);
						showPasswordCheckBox.setVisibility(View.VISIBLE);
						passwordEditText.setFilters(AppUtils.createLengthFilter(64));
						passwordEditText.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {}

							@Override
							public void afterTextChanged(Editable editable) {
								int length = editable.toString().length();
								if (length >= 8) {
									btn_ok.setEnabled(true);
								} else {
									btn_ok.setEnabled(false);
								}
							}
						});
						break;

					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				System.out.println("onNothingSelected");
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String ssid = ssidEditText.getText().toString();
				String selectedSecurity = String.valueOf(spinnerSecured.getSelectedItem());
				String security = convertSecurityType(selectedSecurity);
				String passWord = passwordEditText.getText().toString();

				AppLog.info2(logTag, "ShowApPasswordDialog ssid = " + ssid + " security = " + selectedSecurity);

				if (null == ssid || ssid.equals("")) {
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Enter_SSID), Toast.LENGTH_SHORT).show();
				} else if (pwEditText.getVisibility() != View.GONE && (pwEditText.getVisibility() != View.VISIBLE || AppUtils.isEmpty2(passWord))) {
					ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Enter_PW), Toast.LENGTH_SHORT).show();
				} else {
					// The keyboard is hidden before sending, then the dialog closes.
					// requestPutNetwork disables the list and starts the PUT.
					AppUtils.hideKeyboard(WifiDirectNetworkListActivity.this, passwordEditText);
					requestPutNetwork(security, ssid, passWord);
					addDialog.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addDialog.dismiss();
			}
		});

		addDialog.show();
	}

	/**
	 * Password dialog for a secured listed network. OK starts disabled and only a length watcher
	 * chosen from the row's summary enables it. OK then sends the row's title as SSID and its
	 * summary, unconverted, as security.
	 */
	private void setDialogListener(final TimeItem headerItem) {
		final Dialog dialog = new Dialog(WifiDirectNetworkListActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater_dialog = LayoutInflater.from(WifiDirectNetworkListActivity.this);
		View view = inflater_dialog.inflate(R.layout.dialog_custom_network, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		final EditText passwordEditText = (EditText) view.findViewById(R.id.xmlNetworkApEditText);
		passwordEditText.setHint(getResources().getString(R.string.hint_router_pw));

		final Button btn_ok = (Button) view.findViewById(R.id.xmlNetworkApOKBtn);
		btn_ok.setText(getResources().getString(R.string.OK));
		btn_ok.setEnabled(false);
		final Button btn_cancel = (Button) view.findViewById(R.id.xmlNetworkApCancelBtn);
		btn_cancel.setText(getResources().getString(R.string.Cancel));

		AppUtils.setPasswordVisible(passwordEditText, true);
		final CheckBox showPasswordCheckBox = (CheckBox) view.findViewById(R.id.xmlNetworkShowPWCheckBox);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String security = headerItem.getSummary();
				String ssid = headerItem.getTitle();
				String passWord = passwordEditText.getText().toString();
				requestPutNetwork(security, ssid, passWord);
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				// The text is cleared each time the dialog shows. The soft keyboard is requested
				// through a Handler 300 ms later, after onShow has returned; the
				// InputMethodManager is fetched when the Runnable is created.
				passwordEditText.setText("");
				new Handler().postDelayed(new Runnable() {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					public void run() {
						inputMethodManager.showSoftInput(passwordEditText, InputMethodManager.SHOW_IMPLICIT);
					}
				}, 300);
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				AppUtils.hideKeyboard(WifiDirectNetworkListActivity.this, passwordEditText);
			}
		});

		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppUtils.setPasswordVisible(passwordEditText, isChecked);
			}
		});

		// The checks run in order. A summary containing "WEP" or the digit 1 gets the WEP rule (26
		// max, 5 min) even if it also contains "WPA". "WPA2-PSK" has neither and gets the WPA rule
		// (64 max, 8 min). A summary that matches neither, or is empty, adds no watcher, so OK
		// stays disabled.
		String summary = headerItem.getSummary();
		if (!AppUtils.isEmpty2(summary)) {
			if (summary.contains("WEP") || summary.contains("1")) {
				passwordEditText.setFilters(AppUtils.createLengthFilter(26));
				passwordEditText.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					public void afterTextChanged(Editable editable) {
						int length = editable.toString().length();
						if (length >= 5) {
							btn_ok.setEnabled(true);
						} else {
							btn_ok.setEnabled(false);
						}
					}
				});
			} else if (summary.contains("WPA") || summary.contains("2")) {
				passwordEditText.setFilters(AppUtils.createLengthFilter(64));
				passwordEditText.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					public void afterTextChanged(Editable editable) {
						int length = editable.toString().length();
						if (length >= 8) {
							btn_ok.setEnabled(true);
						} else {
							btn_ok.setEnabled(false);
						}
					}
				});
			}
		}
		dialog.show();
	}

	/**
	 * Confirmation for an open network. The OK label sits on the builder's negative button and
	 * sends with an empty password; the Cancel label sits on the positive button and only closes
	 * the dialog.
	 */
	private void showOpenNetworkDialog(final TimeItem headerItem) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			builder.setTitle(headerItem.getTitle())
			.setIcon(R.drawable.network_signal_03)
			.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String security = headerItem.getSummary();
					String ssid = headerItem.getTitle();
					String passWord = "";
					requestPutNetwork(security, ssid, passWord);
					dialog.dismiss();
				}
			})
			.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			// The message view is looked up after show(), since the dialog's views exist from then
			// on. Any failure here is caught and logged.
			TextView alertTextView = (TextView) dialog.findViewById(android.R.id.message);
			alertTextView.setGravity(Gravity.CENTER);
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	/**
	 * Maps the add dialog's spinner text to the security value sent to the camera. "None", or any
	 * text containing "OPEN", gives OPEN; "WEP" stays WEP; "WPA/WPA2 PSK" gives WPA; any other
	 * text is returned unchanged.
	 */
	private String convertSecurityType(String selectedSecurity) {
		if (selectedSecurity.equals("None")||selectedSecurity.contains("OPEN")) {
			selectedSecurity = "OPEN";
		} else if (selectedSecurity.equals("WEP")) {
			selectedSecurity = "WEP";
		} else if (selectedSecurity.equals("WPA/WPA2 PSK")) {
			selectedSecurity = "WPA";
		}

		return selectedSecurity;
	}

	/**
	 * network setup을 위해 네트워크목록을 불러온다.
	 */
	private void requestApList() {
		// getHostActivity is called on the success, failure and exception paths of the reply
		// below.
		showProgressDialog();

		HttpClient2 client = new HttpClient2(1);
		if (!mWifiDirectApListUrl.startsWith("https://www.portal-service.example")) {
			client.setProxy(NetworkUtil.getProxy());
		}
		client.setTimeout(20000);
		client.get(mWifiDirectApListUrl, new HttpResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				AppLog.debug2(logTag, "requestAddCameara msg.what = " + msg.what);
				try {
					// Reply codes handled: 0 is success with the body in msg.obj, 1 is failure and
					// 3 is finish. Other codes are ignored.
					switch (msg.what) {
						case 0: // success
							String result = String.valueOf(msg.obj);

							AppConfig.CameraModel model = AppUtils.getModelType(mCameraModelName);
							boolean sortByRSSI;
							// The six models listed get their list sorted strongest first; every
							// other model keeps the order of the reply.
							switch (model) {
							case MODEL_SNH_E6411BN:
							case MODEL_SNH_V6414BN:
							case MODEL_SNH_V6430BN:
							case MODEL_SNH_C6417BN:
							case MODEL_SNH_E6440BN:
							case MODEL_SNH_V6410PN:
								sortByRSSI = true;
								break;
							default:
								sortByRSSI = false;
								break;
							}

							// A null result from a parse error, or an empty list, leaves the
							// current adapter in place. Only a non-empty list rebuilds the
							// adapter.
							mTimeItemArr = parseApList(result, sortByRSSI);
							if (null != mTimeItemArr) {
								if(0 < mTimeItemArr.size()) {
									onSetFailed();
								}
							}

							getHostActivity();
							break;

						case 3: // finish
							break;

						case 1: // failure
							// On failure the user is told the camera is not connected, and the
							// list is left as it was.
							ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
							getHostActivity();
							break;

						default:
							break;
					}
				} catch (Exception e) {
					AppLog.logException(logTag, e);
					getHostActivity();
				}
			}
		});
	}

	/**
	 * Each <aplist> element becomes one TimeItem: id goes to position, ssid to title, rssi to
	 * count and security to summary. Any exception, such as a non-numeric id or rssi, discards the
	 * whole list and returns null rather than partial results.
	 */
	private ArrayList<TimeItem> parseApList(String xmlDoc, boolean sortByRSSI) {
		ArrayList<TimeItem> netList=new ArrayList<TimeItem>();
		try {
			int eventType;
			String value;

			TimeItem headerItem = null;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xmlDoc));

			eventType = xpp.getEventType();
			// The flags mark which child element's text is being read. All of them are reset at
			// every end tag, so whitespace text between elements is not stored into the item.
			boolean id_tag = false, ssid_tag = false, rssi_tag = false, security_tag = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					AppLog.debug2(logTag, "Start document");
				} else if(eventType == XmlPullParser.START_TAG) {
					if("aplist".equalsIgnoreCase(xpp.getName())) {
						// Each element gets a new item. Text seen before the first <aplist> start
						// is skipped because headerItem is still null.
						headerItem = new TimeItem();
					} else if("id".equalsIgnoreCase(xpp.getName())) {
						id_tag = true;
					} else if("ssid".equalsIgnoreCase(xpp.getName())) {
						ssid_tag = true;
					} else if("rssi".equalsIgnoreCase(xpp.getName())) {
						rssi_tag = true;
					} else if("security".equalsIgnoreCase(xpp.getName())) {
						security_tag = true;
					}

					AppLog.debug2(logTag, "          Start tag = " + xpp.getName());
				} else if(eventType == XmlPullParser.END_TAG) {
					if("aplist".equalsIgnoreCase(xpp.getName())) {
						netList.add(headerItem);

						// The whole list is re-sorted after each item is added, so it is fully
						// ordered when the document ends. compareItems subtracts item1's count
						// from item2's, putting higher rssi first: counts 40, 75, 60 end as 75,
						// 60, 40.
						if (sortByRSSI == true) {
							// Sorting by signal strength, strongest first
							Collections.sort(netList, new Comparator() {
								@Override
								public int compare(Object item1, Object item2) {
									return compareItems((TimeItem) item1, (TimeItem) item2);
								}
								public int compareItems(TimeItem item1, TimeItem item2) {
									return (item2.getCount() - item1.getCount());
								}
							});
						}
					}

					AppLog.debug2(logTag, "End tag " + xpp.getName());

					id_tag = false;
					ssid_tag = false;
					rssi_tag = false;
					security_tag = false;
				} else if(eventType == XmlPullParser.TEXT) {
					AppLog.debug2(logTag, "======XmlPullParser.TEXT=========");

					value = xpp.getText();
					AppLog.debug2(logTag, "xpp.getName() = " +  xpp.getName());
					AppLog.debug2(logTag, "xpp.getText() = " + value);

					// ssid and security text is stored as given, including any surrounding
					// whitespace; id and rssi are trimmed before parsing.
					if (null == value || null == headerItem) {
						// nothing to store
					} else if (id_tag) {
						headerItem.setPosition(Integer.parseInt(value.trim()));
					} else if (ssid_tag) {
						headerItem.setTitle(value);
					} else if (rssi_tag) {
						headerItem.setCount(Integer.parseInt(value.trim()));
					} else if (security_tag) {
						headerItem.setSummary(value);
					}
				}
				eventType = xpp.next();
			}

			AppLog.debug2(logTag, "End document");

			return netList;
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
		return null;
	}

	/**
	 * 네트워크 설정값을 카메라에게 보내준다.
	 */
	private void requestPutNetwork(String security, String ssid, String passWord) {
		AppLog.debug2(logTag, "requestPutHttpNetwork() , security = " + security + ", ssid = " + ssid);

		// Ampersands are replaced first so that the "&" inside the "&lt;" and "&gt;" added next is
		// not escaped a second time. For example "a&<b" becomes "a&amp;&lt;b". Only element text
		// is built from this, so quotes are left as they are.
		String editedSsid = escapeXml(ssid);
		String editedPw = escapeXml(passWord);

		// showDialog gets 30000 and a callback that moves on to the camera-ready screen. The PUT
		// reply below also moves on.
		showDialog(30000, new SimpleCallback() {
			@Override
			public void onDone() {
				try {
					navigateToCameraReady();
				} catch (Exception e) {
					AppLog.logException(logTag, e);
				}
			}
		});

		// Disabled so another row cannot be chosen while this request is pending; onResume
		// re-enables it.
		mListView.setEnabled(false);

		// SSID and password are escaped, but security is inserted as it is. From the list dialogs
		// it is the camera's own summary text; from the add dialog it is convertSecurityType's
		// output. For SSID "Home", password "secret12" and WPA, the body holds
		// <ssid>Home</ssid><password>secret12</password><security>WPA</security> inside
		// <wireless>, with fromDHCP True.
		String sendBuffer	=	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<Network>"
				+ "<selectedNetwork>Wireless</selectedNetwork>"
				+ "<wireless>"
				+ "<fromDHCP>True</fromDHCP>"
				+ "<ssid>"
				+ editedSsid
				+ "</ssid>"
				+ "<password>"
				+ editedPw
				+ "</password>"
				+ "<security>"
				+ security
				+ "</security>"
				+ "</wireless>"
				+ "</Network>";

		StringEntity entity = null;
		try {
			entity = new StringEntity(sendBuffer, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			AppLog.logException(logTag, e1);
		}

		AppLog.debug2(logTag, "=====    httpClient.put           mWifiDirectApPutUrl = " + mWifiDirectApPutUrl);

		// Unlike the list request, this uses the default HttpClient2 constructor and a timeout of
		// 30000.
		HttpClient2 client = new HttpClient2();
		if (!mWifiDirectApPutUrl.startsWith("https://www.portal-service.example")) {
			client.setProxy(NetworkUtil.getProxy());
		}
		client.setTimeout(30000);
		client.put(getApplicationContext(), mWifiDirectApPutUrl, entity, "application/xml", new HttpResponseHandler() {
			@Override
			public void handleMessage(Message msg) {
				AppLog.debug2(logTag, "requestPutHttpNetwork msg.what = "+msg.what);
				try {
					// Success (0) and failure (1) both go on to the camera-ready screen, so the
					// wizard continues whether or not the camera accepted the settings. Start (2)
					// and finish (3) only log.
					switch(msg.what) {
						case 0: // success
							AppLog.debug2(logTag, "requestPutHttpNetwork() AsyncHttpResponseHandler.SUCCESS_MESSAGE");
							AppLog.debug2(logTag, String.valueOf(msg.obj));

							navigateToCameraReady();
							getHostActivity();
							break;

						case 2: // start
							AppLog.debug2(logTag, "requestPutHttpNetwork() AsyncHttpResponseHandler.START_MESSAGE");
							break;

						case 3: // finish
							AppLog.debug2(logTag, "requestPutHttpNetwork() AsyncHttpResponseHandler.FINISH_MESSAGE");
							break;

						case 1: // failure
							AppLog.debug2(logTag, "requestPutHttpNetwork() AsyncHttpResponseHandler.FAILURE_MESSAGE");

							navigateToCameraReady();
							getHostActivity();
							break;

						default:
							break;
					}
				} catch (Exception e) {
					AppLog.logException(logTag, e);
					getHostActivity();
				}
			}
		});
	}

	/**
	 * A null input becomes an empty string, so an open network's password yields an empty
	 * <password> element. For example, "x>y" becomes "x&gt;y".
	 */
	private String escapeXml(String str) {
		if (null == str) {
			return "";
		}
		String returnString = str;
		if (returnString.contains("&") == true) {
			returnString = returnString.replace("&", "&amp;");
		}
		if (returnString.contains("<") == true) {
			returnString = returnString.replace("<", "&lt;");
		}
		if (returnString.contains(">") == true) {
			returnString = returnString.replace(">", "&gt;");
		}

		return returnString;
	}

	/**
	 * Runs on the UI thread through runOnUiThread. Its callers are the PUT reply handler and the
	 * showDialog callback. It first removes camera networks from the phone's Wi-Fi configuration.
	 * It then forwards the launching intent's extras with serial (lowercased) and model set when
	 * they are non-empty, and opens WifiDirectCameraReadyActivity.
	 */
	private void navigateToCameraReady() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					disconnectCameraWifi();

					Bundle bundle = getIntent().getExtras();
					if (bundle == null) {
						bundle = new Bundle();
					}

					if (!AppUtils.isEmpty2(mSerialValue)) {
						bundle.putString("intent_serial", mSerialValue.toLowerCase());
					}
					if (!AppUtils.isEmpty2(mCameraModelName)) {
						bundle.putString("intent_model_name", mCameraModelName);
					}

					navigateTo(WifiDirectCameraReadyActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	/**
	 * One row per TimeItem, with SSID text, a lock icon and a signal icon. It keeps its own
	 * reference to the list it gives ArrayAdapter, and getCount, getItem and getView read that
	 * reference.
	 */
	class NetworkAdapter extends ArrayAdapter {
		private final int mResource;
		private final LayoutInflater mInflater;
		private ArrayList<TimeItem> mItems;

		public NetworkAdapter(Context context, int resource, ArrayList<TimeItem> listArray) {
			super(context, resource, listArray);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			mResource = resource;
			mItems = listArray;
		}

		/**
		 * Returns null only when the list is null or empty. A position outside a non-empty list
		 * throws from ArrayList.get.
		 */
		public TimeItem itemAt(int position) {
			if(null != mItems && 0 < mItems.size()) {
				return mItems.get(position);
			}

			return null;
		}

		@Override
		public Object getItem(int position) {
			return itemAt(position);
		}

		@Override
		public int getCount() {
			int count = 0;
			if(null != mItems) {
				count = mItems.size();
			}
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup vg) {
			View view = null;

			// Recycled rows are reused. All three fields are rewritten for each position, so no
			// stale values remain.
			if (null == convertView) {
				view = mInflater.inflate(mResource, vg, false);
			} else {
				view = convertView;
			}

			TimeItem item = mItems.get(position);
			TextView ssidTextView = (TextView) view.findViewById(R.id.Network_list_ssid_text);
			ImageView pwImageView = (ImageView) view.findViewById(R.id.Network_list_psk_image);
			ImageView signalImageView = (ImageView) view.findViewById(R.id.Network_list_signal_image);
			ssidTextView.setText(item.getTitle());
			pwImageView.setImageResource(getSecurityImageId(item.getSummary()));
			signalImageView.setImageResource(getRssiImageId(item.getCount()));

			return view;
		}

		/**
		 * Only a summary equal to "open", ignoring case, shows the open lock; null and every other
		 * value show the closed lock.
		 */
		private int getSecurityImageId(String security) {
			int imageId = R.drawable.s_wifi_lock_closed;
			if (null != security && security.equalsIgnoreCase("open")) {
				imageId = R.drawable.s_wifi_lock_open;
			}

			return imageId;
		}

		/**
		 * Count above 80 gives level 4, 61 to 80 level 3, 41 to 60 level 2, and 40 or below,
		 * including negative values, level 1. For example, 65 and 80 both show s_wifi_03_btn.
		 */
		private int getRssiImageId(int rssi) {
			int imageId = R.drawable.s_wifi_01_btn;
			if (rssi > 80) {
				imageId = R.drawable.s_wifi_04_btn;
			} else if (80 >= rssi && rssi > 60) {
				imageId = R.drawable.s_wifi_03_btn;
			} else if (60 >= rssi && rssi > 40) {
				imageId = R.drawable.s_wifi_02_btn;
			}

			return imageId;
		}
	}
}
