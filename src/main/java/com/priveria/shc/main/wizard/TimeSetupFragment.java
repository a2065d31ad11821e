/*
 * A wizard step that reads a camera's time zone and daylight-saving setting over XMPP, shows them
 * in a spinner and a checkbox, and writes them back only when the user changed them. When shown,
 * it registers dateTimeListener, then sends a GET, or just waits if the camera is not in the
 * roster or its model is unknown. A reply with code 1 is stored in timeSetting and copied into the
 * views and a SavedState snapshot by refreshUI. Pressing Next compares the views with that
 * snapshot and either sends a SET or moves on, and a reply with code 0 also moves on.
 * pendingCommands and waitingResponse let a roster update resend the command being waited on.
 */
package com.priveria.shc.main.wizard;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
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
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.setup.TimeSetup;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.CommandPacketBuilder;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;

public class TimeSetupFragment extends BaseStepFragment implements View.OnClickListener {
	private final String logTag = TimeSetupFragment.class.getSimpleName();
	private Spinner timeZoneSpinner = null;
	private LinearLayout checkLayout = null;
	private CheckBox checkBox = null;
	private TextView titleText = null;
	private Button nextButton = null;

	/**
	 * Taken from the first word of the selected display name, minus its first and last characters.
	 */
	private String timeZoneId = "GMT";
	/**
	 * The spinner position. It is sent to the camera as the flag and indexes valueNames.
	 */
	private int selectedIndex = 0;
	private boolean dstChecked = false;
	/**
	 * Despite the name, positions listed here are the ones where applySelection disables the DST
	 * checkbox.
	 */
	private int[] validIndexes = null;
	private CharSequence[] displayNames = null;
	/**
	 * Parallel to displayNames by index. The entry at the selected position is sent as the label.
	 */
	private CharSequence[] valueNames = null;

	/**
	 * Holds the last reading from the camera. requestTime skips the GET once it has server info,
	 * and requestSetTime edits that info in place, so a write needs a prior reading.
	 */
	private DataHolder timeSetting = null;

	private LoginManager networkManager = null;
	private StateCleaner dataManager = null;
	private CommandPacketBuilder xmppManager = null;

	/**
	 * Set only by refreshUI. While it is null, isSettingChanged reports no change.
	 */
	private SavedState savedState = null;
	/**
	 * While false, the next applySelection restores the checkbox from the camera's stored DST
	 * value.
	 */
	private boolean initialized = false;
	/**
	 * True while a reply is awaited. onRosterUpdated replays queued commands only while this is
	 * set.
	 */
	private boolean waitingResponse = false;

	private ArrayList<ConnectionConfig> pendingCommands = new ArrayList<ConnectionConfig>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug2("fragment", "TimeFragment onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.debug2("fragment", "TimeFragment onCreateView");
		return inflater.inflate(R.layout.add_camera_time_setup, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initManagers();
		// initViews calls getView(), which has a value only after onCreateView returns, so it runs
		// here and not in onCreate.
		initViews();
	}

	@Override
	public void onShowView2() {
		AppLog.debug2("fragment", logTag + "    onShowView()");
		// Reset so the spinner's first selection after showing restores the stored DST.
		initialized = false;
		// Registered before any GET goes out, so the reply reaches dateTimeListener.
		registerReceiver();
		// In the else branch the queue is left empty, so a later roster update replays nothing and
		// only connectionCallback ends the wait.
		if (PresenceManager.getInstance().isRosterEntry(jid) && !AppUtils.isUnknownModel(modelName)) {
			requestTime();
		} else {
			waitingResponse = true;
			pendingCommands.clear();
			showMessage(connectionCallback);
		}
	}

	/**
	 * Callback method to be invoked when the roster changes after a roster
	 * push。
	 */
	@Override
	public boolean onRosterUpdated() {
		ActivityStack baseActivity = ActivityStack.getInstance();
		// When the top screen is in the excluded list or a root activity exists, a waiting step
		// replays its next queued command. Otherwise the wizard is abandoned for RootActivity.
		if (baseActivity.isTopInExcludedList() || baseActivity.hasRootActivity2()) {
			if (waitingResponse) {
				processNextCommand();
			} else {
				// Only this branch returns true. Every other path returns false.
				return true;
			}
		} else {
			// 팝업 종료
			hideProgress();
			// RootActivity 실행하기
			AppLog.info2(logTag, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
			Bundle extras = new Bundle();
			extras.putInt("wizardType", 10000);
			extras.putInt("flag", 104);
			openScreen(RootActivity.class, extras);
		}

		return false;
	}

	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		PresenceManager presenceManager = PresenceManager.getInstance();
		// After a re-login, a camera missing from the roster or of unknown model ends the wizard
		// with a toast, using the same extras as onRosterUpdated.
		if (!presenceManager.isRosterEntry(jid) || AppUtils.isUnknownModel(modelName)) {
		    AppLog.debug2(logTag, "[onLoginSuccess] isExistJid = " + presenceManager.isRosterEntry(jid));
		    AppLog.debug2(logTag, "[onLoginSuccess] isUnknownModel = " + AppUtils.isUnknownModel(modelName));
			ToastHelper
					.makeText(getActivity(), getActivity().getString(R.string.Camera_Not_Connected),
							Toast.LENGTH_LONG).show();

			Bundle extras = new Bundle();
			extras.putInt("wizardType",
					10000);
			extras.putInt("flag",
					104);
			openScreen(RootActivity.class, extras);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Time_Setup_layout_03:
			// applySelection disables this row for positions in validIndexes, so it toggles only
			// where DST applies.
			checkBox.setChecked(!checkBox.isChecked());
			break;
		case R.id.btnNext:
			// With no login, no command is sent and the step stays put.
			if (networkManager.isLoggedIn() == false) {
				ToastHelper.makeText(
						getActivity(),
						getResources().getString(R.string.Network_Disconnected),
						Toast.LENGTH_SHORT).show();
			} else {
				// The SET is both queued and sent now, so a roster update during the wait sends it
				// once more.
				if (isSettingChanged()) {
					waitingResponse = true;
					pendingCommands.clear();
					pendingCommands.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_DATETIME));
					requestSetTime();
				} else {
					// Reached when nothing changed or no reading was ever taken, and the camera is
					// not contacted.
					goNext();
				}
			}
			break;
		}
	}

	/**
	 * A snapshot of the camera's index and DST as last read, which isSettingChanged compares
	 * against the views.
	 */
	class SavedState {
		int index;
		boolean checked;

		/**
		 * @param index
		 *            the index to set
		 */
		public void setIndex(int index) {
			this.index = index;
		}

		/**
		 * @param checked
		 *            the checked to set
		 */
		public void setChecked(boolean checked) {
			this.checked = checked;
		}

	}

	private void initManagers() {
		networkManager = LoginManager.getInstance();
		dataManager = StateCleaner.getInstance();
		xmppManager = CommandPacketBuilder.getInstance();
	}

	private void initViews() {
		try {
			// The model chooses one of three table sets from TimeSetup, and the three arrays in
			// each set are used as parallel by position. Any exception in this method is only
			// logged.
			AppConfig.CameraModel model = AppUtils.getModelType(modelName);
			switch (model) {
			case MODEL_SNH_1010N:
			case MODEL_SNH_1011N:
			case MODEL_SNH_1011NV:
				validIndexes = TimeSetup.timeZoneIdsSnh1010;
				displayNames = TimeSetup.zoneNamesSnh1010;
				valueNames = TimeSetup.posixRulesSnh1010;
				break;
			case MODEL_SNH_V6414BN:
			case MODEL_SNH_V6430BN:
			case MODEL_SNH_C6417BN:
			case MODEL_SNH_V6410PN:
				validIndexes = TimeSetup.timeZoneIdsV6414;
				displayNames = TimeSetup.zoneNamesV6414;
				valueNames = TimeSetup.posixRulesV6414;
				break;
			default:
				validIndexes = TimeSetup.timeZoneIdsDefault;
				displayNames = TimeSetup.zoneNamesDefault;
				valueNames = TimeSetup.posixRulesDefault;
				break;
			}
			titleText = (TextView) getView().findViewById(R.id.Time_Setup_layout_03_Title_Text);

			timeZoneSpinner = (Spinner) getView().findViewById(R.id.Time_Setup_layout_02_Spinner);
			checkBox = (CheckBox) getView().findViewById(R.id.Time_Setup_layout_03_CheckBox);
			checkLayout = (LinearLayout) getView().findViewById(R.id.Time_Setup_layout_03);
			nextButton = (Button) getView().findViewById(R.id.btnNext);
			checkLayout.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			checkLayout.setTag(R.id.Time_Setup_layout_03);

			ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(
					getActivity(), android.R.layout.simple_spinner_item, displayNames);
			arrayAdapter.setDropDownViewResource(R.layout.mutiline_spinner_dropdown_item);
			timeZoneSpinner.setAdapter(arrayAdapter);
			timeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String checkString = "0";
							// The stored DST type as text, or "0" before any reading. For example,
							// type 1 gives "1", which applySelection treats as checked.
							if(timeSetting != null && timeSetting.getServerInfo() != null){
								checkString = "" + timeSetting.getServerInfo().getType();
							}
							// Cleared on every selection. Only the first selection after showing
							// or after a reading puts the stored DST back.
							if (checkBox != null) {
				                checkBox.setChecked(false);
							}
							// The checkbox is cleared first, and applySelection then restores it
							// only while initialized is false.
							applySelection(position, checkString);
							selectedIndex = position;
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	protected void registerReceiver() {
		try {
			// Created once and kept, so a reading survives re-showing the step.
			if(timeSetting == null) {
				timeSetting = new DataHolder();
			}
			XmppListenerHub callback = new XmppListenerHub();
			// The listener is wrapped in a new hub and handed to StateCleaner along with the
			// activity.
			callback.setClipListener(dateTimeListener);
			dataManager.setChannelState(getActivity(), callback);
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	private void applySelection(int position, String savedChecked) {
		try {
			selectedIndex = position;
			// For a display name "(A) B", split gives "(A)" as the first word, and the substring
			// call then leaves "A".
			String[] splitValue = displayNames[position].toString().split(" ");
			timeZoneId = splitValue[0];
			timeZoneId = timeZoneId.substring(1, timeZoneId.length() - 1);
			boolean valid = true;
			// A position found in validIndexes disables DST and greys the title. Any other
			// position enables it and shows the title in white.
			for (int validIndex : validIndexes) {
				if (validIndex == position) {
					valid = false;
					break;
				}
			}
			AppLog.debug2(logTag, "valid = " + valid);
			checkBox.setEnabled(valid);
			checkLayout.setEnabled(valid);
			if (valid) {
				titleText.setTextColor(Color.WHITE);
				// The trimmed value "1" checks the box. This happens only on the first selection
				// since showing or since refreshUI reset the flag.
				if (!initialized) {
					checkBox.setChecked((savedChecked.trim()).equals("1"));
				}
			} else {
				titleText.setTextColor(Color.GRAY);
			}
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
		// Set even after an exception, so later selections leave the checkbox cleared.
		initialized = true;
	}

	private boolean isSettingChanged() {
		boolean result = false;
		try {
			// For example, a saved index 5 unchecked against a current index 5 checked gives true.
			if (savedState != null) {
				boolean savedTag = savedState.checked;
				int savedPosition = savedState.index;
				boolean currentTag = checkBox.isChecked();
				int currentPosition = selectedIndex;
				if (savedTag != currentTag) {
					result = true;
				}
				if (savedPosition != currentPosition) {
					result = true;
				}
			}
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
		return result;
	}
	
	private void requestTime() {
		// Runs only before any reading. The GET is queued so that a roster update can resend it,
		// and processNextCommand re-adds it here until a reading arrives.
		if(timeSetting == null || timeSetting.getServerInfo() == null){
			waitingResponse = true;
			pendingCommands.clear();
			pendingCommands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_DATETIME));
			AppLog.debug2(logTag, logTag + "      requestTime() XmppIPCBaseData.CMD_DATETIME");
			showMessage(connectionCallback);
			xmppManager.buildGetPacket(Packet.Command.CMD_DATETIME, Packet.Action.ACTION_GET, 0, jid);
		}
	}

	private void requestSetTime() {
		AppLog.debug2(logTag, logTag + "    requestSetTime()");
		try {
			showMessage(connectionCallback);
			// For example, position 3 with the box checked sets flag 3, label valueNames[3] and
			// type 1 on the held info before it is sent.
			timeSetting.getServerInfo().setFlag(selectedIndex);
			timeSetting.getServerInfo().setLabel(valueNames[selectedIndex].toString());
			int dstValue = checkBox.isChecked() ? 1 : 0;
			timeSetting.getServerInfo().setType(dstValue);
			xmppManager.sendDateTime(timeSetting.getServerInfo(), jid);
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	private XmppListenerHub.ClipListener dateTimeListener = new XmppListenerHub.ClipListener() {
		@Override
		public void onEvent(int resultCode, SystemInfo response) {
			try {
				AppLog.debug2(logTag, logTag + "    OnReceiveCmdDateTimeListener   ");
				// Code 0 ends the wait, records the DST state and advances the wizard. Code 1
				// carries a reading that is stored and shown. Any other code is ignored and leaves
				// waitingResponse set.
				switch (resultCode) {
					case 0:
						waitingResponse = false;
						hideProgress();
						dstChecked = checkBox.isChecked();
						goNext();
						break;
					case 1:
						waitingResponse = false;
						timeSetting.setServerInfo(response);
						refreshUI();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				AppLog.logException(logTag, e);
			}
		}
	};

	private void refreshUI() {
		try {
			AppLog.debug2(logTag, "refreshUI ()");
			// 최초 셋팅 값을 저장.
			savedState = new SavedState();
			int index = timeSetting.getServerInfo().getFlag();
			int dst = timeSetting.getServerInfo().getType();
			// A selection change reaches onItemSelected. That handler clears the checkbox and,
			// as initialized is reset here, restores it from the stored DST.
			if (index != timeZoneSpinner.getSelectedItemPosition())
				initialized = false;
			timeZoneSpinner.setSelection(index);
			dstChecked = (dst == 1) ? true : false;
			// Setting the box here covers the case where the position is unchanged and
			// onItemSelected may not run.
			checkBox.setChecked(dstChecked);

			// The snapshot takes the camera's values, not the user's, so any later edit counts as
			// a change.
			savedState.setChecked(dstChecked);
			savedState.setIndex(index);
			hideProgress();
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	private SimpleCallback connectionCallback = new SimpleCallback() {
		@Override
		public void onDone() {
			try {
				// 모든 커맨드 취소
				waitingResponse = false;
				pendingCommands.clear();
				// Dialog 표시
				((BaseActivity) getActivity()).showDefaultDialog(getString(R.string.Camera_Not_Connected), retryCallback);
			} catch (Exception e) {
				AppLog.logException(logTag, e);
			}
		}
	};
	
	/**
	 * Only onClick acts, sending the user to MainTab. The other events do nothing.
	 */
	private ViewEventListener retryCallback = new ViewEventListener() {
		@Override
		public void onRetry() {
		}
		@Override
		public void onShow() {
		}
		@Override
		public void onHide() {
		}
		@Override
		public void onDismiss() {
		}
		@Override
		public void onClick() {
			((BaseActivity)getActivity()).navigateTo(MainTab.class, null);
		}
	};
	
	private void processNextCommand() {
		// An empty queue leaves waitingResponse unchanged.
		if (pendingCommands.size() <= 0) {
			return;
		}
		// Commands are taken in order from the head of the queue.
		ConnectionConfig cmdPacket = pendingCommands.remove(0);
		if (cmdPacket != null) {
			waitingResponse = true;
			Packet.Command mode = cmdPacket.getMode();
			Packet.Action action = cmdPacket.getState();
			// Only CMD_DATETIME with SET or GET is acted on. Any other command is removed and
			// dropped.
			if (mode.equals(Packet.Command.CMD_DATETIME)) {
				if (action.equals(Packet.Action.ACTION_SET)) {
					requestSetTime();
				} else if (action.equals(Packet.Action.ACTION_GET)) {
					requestTime();
				}
			}
		}
	}
}
