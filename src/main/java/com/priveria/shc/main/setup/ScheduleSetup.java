/*
 * Android screen that turns a camera's "camera off" schedule on or off through a single checkbox
 * and saves the choice to the camera over IpcManager. On creation it reads jid, privateKey and
 * model name from the intent, wires the views, then asks the camera for its privacy mode setting,
 * storing the reply in the shared scheduleCache and using its enabled flag as the baseline for
 * detecting a change. Apply sends a SET only when the checkbox differs from that baseline; for
 * V6410PN models it first fetches privacy mode, camera time and, if needed, identity data, and may
 * show a blocking dialog instead of saving. Tapping the schedule row fetches the schedule again
 * and opens PrivacySetup with it, and every timeout or error leads to MainTab.
 */
package com.priveria.shc.main.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

public class ScheduleSetup extends BaseActivity {
	
	private final static String TAG = ScheduleSetup.class.getSimpleName();
	/**
	 * privateKey and jid come from the intent extras and are passed back to CameraSetup by
	 * onBackPressed.
	 */
	private String privateKey = null;
	private String jid = null;
	private String modelName = null;
	/**
	 * Shared holder for the schedule, device identity and camera time; the GET and SET requests
	 * read from it and write into it.
	 */
	private DataHolder scheduleCache = null;
	/**
	 * Set only by the row-tap request in onZoneLoaded and serialized into the extras for
	 * PrivacySetup.
	 */
	private CameraOffScheduleData schedule = null;
	private CheckBox scheduleCheckBox = null;
	private ViewGroup scheduleLayout = null;
	/**
	 * Baseline that isChanged compares the checkbox against; it is refreshed from the camera after
	 * each successful GET or SET.
	 */
	private boolean isScheduleEnabled = false;
	
	/**
	 * Stays true until the first privacy-mode GET succeeds, so isAuthenticated knows whether that
	 * request still has to be sent again.
	 */
	boolean isRequestPending = true;
	/**
	 * Despite its name, it records whether IpcManager had requests pending when disconnect ran.
	 */
	boolean isXmppConnected = false;
	
	/**
	 * The order matters: onDismissed must fill jid and modelName before onSetFailed sends its GET,
	 * and onSkipped must bind the views the GET callbacks write to.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.layout_schedule_setup);
			onDismissed();
			onSkipped();
			onSetFailed();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, here and in onZoneLoaded, see the new extras
		// instead of the ones the activity was created with.
		setIntent(intent);
		
		try {
			// Only the extras are read again; no new GET is sent, so the checkbox keeps its
			// current state.
			onDismissed();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	/**
	 * Copies identity values and an optional serialized schedule out of the current intent's
	 * extras.
	 */
	private void onDismissed () {
		Intent intent = getIntent();
		
		Bundle extras = intent.getExtras();
		if (extras != null) {
			this.privateKey = extras.getString("privateKey");
			this.jid = extras.getString("JID");
			// The model name comes from the jid. deviceManager decides the result when jid is missing.
			this.modelName = deviceManager.getModelName2(jid);
			
			byte[] temp = extras.getByteArray("EXTRAS_SCHEDULE_DATA");
			// The schedule in the extras is kept only if the cache already exists; it sets the
			// baseline until the camera's GET reply replaces it.
			if (scheduleCache != null && temp != null) {
				CameraOffScheduleData data = new CameraOffScheduleData(temp);
				scheduleCache.setGroupInfo(data);
				this.isScheduleEnabled = data.isEnabled();
			}
		}
	}
	
	/**
	 * Creates the cache lazily; checkPrivacyMode makes the same null check, so a second call keeps
	 * the existing holder.
	 */
	@Override
	protected void onSetup () {
		if (scheduleCache == null) {
			scheduleCache = new DataHolder();
		}
	}

	private void onSkipped () {
		// Binds the checkbox, the schedule row and the two buttons; nothing here talks to the
		// camera.
		this.scheduleCheckBox = (CheckBox)findViewById(R.id.cbSchedule);
		scheduleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged (CompoundButton buttonView, final boolean isChecked) {
				AppLog.debug2(TAG, "[mScheduleCheckBox] isChecked: " + isChecked);
				
				// Enabling follows the checkbox at once, while the dimming is queued with post so
				// it runs as a separate UI-thread message after this event.
				scheduleLayout.setEnabled(isChecked);
				scheduleLayout.post(new Runnable() {
					@Override
					public void run() {
						AppUtils.setViewDimmed(scheduleLayout, !isChecked);
					}
				});
			}
		});
		
		// The checkbox listener above reads scheduleLayout only when it fires, so assigning the
		// field here, after registering that listener, is enough.
		this.scheduleLayout = (ViewGroup)findViewById(R.id.layoutScheduleSetup);
		scheduleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View arg0) {
				AppLog.debug2(TAG, "[mScheduleSetupLayout] clicked");
				onZoneLoaded();
			}
		});
		// The row starts dimmed, to match an unchecked box, until the GET reply sets the real
		// state.
		scheduleLayout.post(new Runnable() {
			@Override
			public void run() {
				AppUtils.setViewDimmed(scheduleLayout, true);
			}
		});
		
		((Button)findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		((Button)findViewById(R.id.btnApply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no difference from the baseline, no request is sent and only a "not
				// changed" toast is shown.
				if (isChanged() == true) {
					AppLog.debug2(TAG, "[isChanged] true");
					// 21V6410PN 모델일 경우 Manual Camera Off, Camera Off 체크 프로세스 진행 
					if (AppUtils.isV6410PnModel(modelName)) {
						checkPrivacyMode();
					}
					else {
						saveSchedule();
					}
				}
				else {
					AppLog.debug2(TAG, "[isChanged] false");
					ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_changed_item) , Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Cancels outstanding requests and records that it did, so isAuthenticated can send the
	 * initial GET again after logging back in.
	 */
	@Override
	public void disconnect () {
		this.isXmppConnected = IpcManager.getInstance().hasPending();
		if (isXmppConnected) {
			IpcManager.getInstance().cancelAll();
		}
	}
	
	/**
	 * If neither the top activity is excluded nor a root activity is in the stack, it sends the
	 * user to RootActivity with wizardType 10000 and flag 104 and returns false.
	 */
	@Override
	public boolean isAuthenticated () {
		ActivityStack stack = ActivityStack.getInstance();
		if (stack.isTopInExcludedList() == false && stack.hasRootActivity2() == false) {
			getHostActivity();
			
			AppLog.info2(TAG, "[onRosterUpdated] hasRootActivity: false. Go to CameraList");
			Bundle bundle = new Bundle();
			bundle.putInt("wizardType", 10000);
			bundle.putInt("flag", 104);
			navigateTo(RootActivity.class, bundle);
			
			return false;
		}
		
		// A login that finishes after disconnect cancelled the first GET (isXmppConnected true,
		// isRequestPending still true) sends the GET again and returns false.
		if (isXmppConnected && isRequestPending) {
			AppLog.debug2(TAG, "Login successed during IPC requesting.");
			onSetFailed();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returning true means the base class is connected or this screen has already navigated to
	 * RootActivity; false means the camera is still known and the caller carries on.
	 */
	@Override
	public boolean isConnected () {
		if (super.isConnected() == true) {
			return true;
		}
		else {
			// modelName can be empty if the roster was not ready in onDismissed, so it is looked
			// up again before checking for an unknown model.
			if (AppUtils.isEmpty2(modelName)) {
				modelName = deviceManager.getModelName2(jid);
			}
			if (deviceManager.isRosterEntry(jid) == false ||
					AppUtils.isUnknownModel(modelName)) {
				AppLog.debug2(TAG, "[onRosterUpdated] isExistJid = " + deviceManager.isRosterEntry(jid));
				AppLog.debug2(TAG, "[onRosterUpdated] isUnknownModel = " + AppUtils.isUnknownModel(modelName));
				ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_LONG).show();
				Bundle bundle = new Bundle();
				bundle.putInt("wizardType", 10000);
				bundle.putInt("flag", 104);
				navigateTo(RootActivity.class, bundle);
				return true;
			}
		}
		
		AppLog.debug2(TAG, "[onRosterUpdated] jid: " + jid);
		AppLog.debug2(TAG, "[onRosterUpdated] privateKey: " + (privateKey != null ? "****" : "null"));
		AppLog.debug2(TAG, "[onRosterUpdated] modelName: " + modelName);
		
		return false;
	}
	
	/**
	 * Loads the current privacy mode setting into scheduleCache and sets the checkbox, the row and
	 * the baseline from it.
	 */
	private void onSetFailed () {
		ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>();
		commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING));
		
		showProgressDialog();
		IpcManager.getInstance().send(jid, modelName, commands, scheduleCache, new AcceptAllListener() {
			@Override
			public boolean onResult (CameraOffScheduleData schedule) {
				// The reply is stored in the cache that onSuccess reads next.
				scheduleCache.setGroupInfo(schedule);
				
				AppLog.debug2(TAG, "[requestGetSchedule]============================================");
				AppLog.debug2(TAG, "[requestGetSchedule] * PrivacyMode: " + schedule.getCameraState());
				AppLog.debug2(TAG, "[requestGetSchedule] * isResume   : " + schedule.isManualOverride());
				AppLog.debug2(TAG, "[requestGetSchedule] * isEnable   : " + schedule.isEnabled());
				AppLog.debug2(TAG, "[requestGetSchedule]============================================");
				
				return true;
			}
			
			@Override
			public void onTimeout () {
				AppLog.debug2(TAG, "[requestGetSchedule] onTimeout");
				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected) , Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
			
			@Override
			public void onError (int errorcode) {
				AppLog.debug2(TAG, "[requestGetSchedule] error");
				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected) , Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
			
			@Override
			public void onSuccess () {
				AppLog.debug2(TAG, "[requestGetSchedule] onSuccess");
				
				// Cleared here, before the checkbox is updated, so a later login no longer sends
				// the initial GET again.
				isRequestPending = false;
				
				CameraOffScheduleData schedule = scheduleCache.getGroupInfo();
				ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>();
				commands.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_PRIVACY_MODE_SETTING));
				
				// An out-of-sight camera gets its schedule disabled before the state is shown
				if (schedule.getCameraState() == CameraOffScheduleData.CameraState.OUT_OF_SIGHT) {
					schedule.setEnabled(false);
					IpcManager.getInstance().send(jid, modelName, commands, scheduleCache, new AcceptAllListener() {
						@Override
						public void onTimeout () {
							AppLog.debug2(TAG, "[requestGetSchedule] onTimeout");
							closeProgressDialog();
							ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected) , Toast.LENGTH_SHORT).show();
							navigateTo(MainTab.class, null);
						}
						
						@Override
						public void onError (int errorcode) {
							AppLog.debug2(TAG, "[requestGetSchedule] error");
							closeProgressDialog();
							ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected) , Toast.LENGTH_SHORT).show();
							navigateTo(MainTab.class, null);
						}
						
						@Override
						public void onSuccess () {
							AppLog.debug2(TAG, "[requestGetSchedule] onSuccess");
							CameraOffScheduleData schedule = scheduleCache.getGroupInfo();
							isScheduleEnabled = schedule.isEnabled();
							// isScheduleEnabled is set first so isChanged compares against the
							// camera's value. setChecked fires the listener that enables or
							// dims the layout only on a change, so the layout is also set here.
							scheduleCheckBox.setChecked(isScheduleEnabled);
							scheduleLayout.setEnabled(isScheduleEnabled);
							closeProgressDialog();
						}
					});
				}
				else {
					// For any other camera state the camera's enabled flag becomes the baseline
					// directly, replacing any value taken from the intent extras.
					isScheduleEnabled = schedule.isEnabled();
					scheduleCheckBox.setChecked(isScheduleEnabled);
					scheduleLayout.setEnabled(isScheduleEnabled);
					closeProgressDialog();
				}
			}
		});
	}
	
	/**
	 * Fetches the full schedule on a row tap and, on success, opens PrivacySetup with it.
	 */
	private void onZoneLoaded () {
		ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>();
		commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING));
		
		showProgressDialog();
		// No cache is passed; the reply is captured only through onResult into the schedule field.
		IpcManager.getInstance().send(jid, modelName, commands, null, new AcceptAllListener() {
			@Override
			public boolean onResult (CameraOffScheduleData schedule) {
				ScheduleSetup.this.schedule = schedule;
				
				AppLog.debug2(TAG, "[requestGetScheduleTime]============================================");
				AppLog.debug2(TAG, "[requestGetScheduleTime] * schedule   : " + Arrays.deepToString(schedule.getSchedule()));
				AppLog.debug2(TAG, "[requestGetScheduleTime]============================================");
				
				return true;
			}
			
			@Override
			public void onTimeout () {
				AppLog.debug2(TAG, "[requestGetScheduleTime] onTimeout");
				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected) , Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
			
			@Override
			public void onError (int errorcode) {
				AppLog.debug2(TAG, "[requestGetScheduleTime] error");
				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected) , Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
			
			@Override
			public void onSuccess () {
				AppLog.debug2(TAG, "[requestGetScheduleTime] onSuccess");
				closeProgressDialog();
				// The incoming extras (JID, privateKey) are reused and the freshly fetched
				// schedule bytes are added under EXTRAS_SCHEDULE_DATA.
				Bundle bundle = getIntent().getExtras();
				bundle.putByteArray("EXTRAS_SCHEDULE_DATA", schedule.getData());
				navigateTo(PrivacySetup.class, bundle);
			}
		});
	}
	
	/**
	 * Writes the checkbox state into the cached schedule and sends it to the camera with a SET.
	 */
	private void requestSetSchedule () {
		final ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>();
		commands.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_PRIVACY_MODE_SETTING));
		
		CameraOffScheduleData schedule = scheduleCache.getGroupInfo();
		// The rest of the cached schedule is left as fetched; only the enabled flag changes.
		schedule.setEnabled(scheduleCheckBox.isChecked());
		
		showProgressDialog();
		IpcManager.getInstance().send(jid, modelName, commands, scheduleCache, new AcceptAllListener() {
			@Override
			public boolean onPrivacySet () {
				AppLog.debug2(TAG, "[requestSetSchedule] onReceiveSetSchedule");
				
				return true;
			}
			
			@Override
			public void onTimeout () {
				AppLog.debug2(TAG, "[requestSetSchedule] onTimeout");
				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected) , Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
			
			@Override
			public void onError (int errorcode) {
				AppLog.debug2(TAG, "[requestSetSchedule] error");
				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected) , Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
			
			// On success the saved value becomes the new baseline, so pressing Apply again without
			// touching the box shows "not changed".
			@Override
			public void onSuccess () {
				AppLog.debug2(TAG, "[requestSetSchedule] onSuccess");
				closeProgressDialog();
				
				// 적용된 값 재갱신
				CameraOffScheduleData schedule = scheduleCache.getGroupInfo();
				isScheduleEnabled = schedule.isEnabled();
				
				ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Change_saved) , Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Example: baseline false and box checked gives true; baseline true and box checked gives
	 * false.
	 */
	private boolean isChanged () {
		if (scheduleCheckBox.isChecked() != isScheduleEnabled) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Back does not call super; it always navigates to CameraSetup, carrying jid and privateKey so
	 * that screen can reopen the same camera.
	 */
	@Override
	public void onBackPressed () {
		Bundle bundle = new Bundle();
		bundle.putString("JID", jid);
		bundle.putString("privateKey", privateKey);
		navigateTo(CameraSetup.class, bundle);
	}
	
	/**
	 * Collects what handlePrivacyMode needs (schedule, camera time, an id string) in one request
	 * batch.
	 */
	private void checkPrivacyMode() {

		AppLog.debug2(TAG, "[checkPrivacyMode]");
		
		showProgressDialog();
		if (scheduleCache == null) {
			scheduleCache = new DataHolder();
		}
		
		String serialId = deviceManager.getFirmwareVersion(jid);
		ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>();
		// System configuration is requested only when deviceManager has no value for the jid; its
		// reply supplies the identity that onSuccess can fall back on.
		if (AppUtils.isEmpty2(serialId)) {
			commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_SYSTEM_CONFIGURATION));
		}
		commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING));
		commands.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_DATETIME));

		IpcManager.getInstance().send(jid, modelName, commands, scheduleCache, new AcceptAllListener() {
			@Override
			public boolean onResult(DeviceIdentityData identity) {
				AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetCmdSystem");
				scheduleCache.setDeviceIdentity(identity);
				
				return true;
			}
			
			@Override
			public boolean onResult(CameraOffScheduleData schedule) {
				scheduleCache.setGroupInfo(schedule);
				
				AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetSchedule ======================");
				AppLog.debug2(TAG, " * PrivacyMode: " + schedule.getCameraState());
				AppLog.debug2(TAG, " * isResume   : " + schedule.isManualOverride());
				AppLog.debug2(TAG, " * isEnable   : " + schedule.isEnabled());
				AppLog.debug2(TAG, " * Schedule   : " + Arrays.deepToString(schedule.getSchedule()));
				AppLog.debug2(TAG, "============================================================== ");
				
				return true;
			}
			
			@Override
			public boolean onResult(SystemInfo info) {
				AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetCmdDateTime");
				scheduleCache.setServerInfo(info);
				
				return true;
			}
			
			// Checked again here because the value from deviceManager may have arrived while the
			// request was running.
			@Override
			public void onSuccess() {
				AppLog.debug2(TAG, "[checkPrivacyMode] onSuccess");
				
				String SerialId = deviceManager.getFirmwareVersion(jid);
				if (AppUtils.isEmpty2(SerialId)) {
					DeviceIdentityData identity = scheduleCache.getDeviceIdentity();
					if (identity != null) {
						SerialId = identity.getSerialNumber();
					}
				}
				
				// With no id from either source, the flow is treated like a timeout: a toast is
				// shown and MainTab is opened.
				if (AppUtils.isEmpty2(SerialId)) {
					onTimeout();
				} else {
					handlePrivacyMode(scheduleCache.getGroupInfo(), scheduleCache.getServerInfo(), SerialId);
				}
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
		});

	}
	
	/**
	 * Works out the camera's off status at the camera's own clock and either saves, or closes the
	 * progress dialog and shows a dialog that ends on CameraSetup.
	 */
	private void handlePrivacyMode(CameraOffScheduleData schedule, SystemInfo systemInfo, String serialId) {
		GregorianCalendar gc = AppUtils.getCalendarFromCameraTime(systemInfo);
		CameraOffScheduleData.CameraOffStatus privacyState = schedule.getStatus(gc, serialId);
		AppLog.debug2(TAG, "[handlePrivacyMode] PrivacyState = "+privacyState);
		
		switch (privacyState) {
		case NORMAL:
			saveSchedule();
			break;
		case MANUAL_CAMERA_OFF:
		case MANUAL_CAMERA_OFF_SCHEDULE_CAMERA_OFF:
			closeProgressDialog();
			showManualCameraOffDialog();
			break;
		case CAMERA_OFF:
			closeProgressDialog();
			showCameraOffDialog();
			break;
		// When the firmware is too old for getStatus, only the calendar schedule is checked:
		// CAMERA_OFF shows the dialog and every other result saves.
		case NOT_SUPPORTED_FIRMWARE_VERSION:
			CameraOffScheduleData.CameraOffStatus calendarStatus = schedule.getStatusForCalendar(gc);
			switch (calendarStatus) {
			case CAMERA_OFF:
				closeProgressDialog();
				showCameraOffDialog();
				break;
			default:
				saveSchedule();
				break;
			}
			break;
		// Any other status neither saves nor closes the progress dialog.
		default:
			break;
		}
	}
	
	private AlertDialog cameraOffDialog;
	/**
	 * Shows at most one instance: the field stays set until the dismiss listener clears it, so
	 * repeated calls return early.
	 */
	private void showCameraOffDialog () {
		if (cameraOffDialog != null) {
			return;
		}
		
		AppLog.debug2(TAG, "[showCameraOffPrivacyModeDialog]");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setMessage(R.string.alert_privacy_mode_check_manual_camera_off_setting_save);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (cameraOffDialog != null) {
					cameraOffDialog.dismiss();
				}
					
				// Setting 화면으로 전환
				onBackPressed();
					
			}
		});
				
		cameraOffDialog = builder.create();
		// Clearing the field on dismiss lets a later Apply show the dialog again.
		cameraOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cameraOffDialog = null;
			}
		});
		cameraOffDialog.setCanceledOnTouchOutside(false);
		cameraOffDialog.show();
	}
	
	private AlertDialog manualCameraOffDialog;
	/**
	 * Same single-instance pattern as showCameraOffDialog, with its own field so the two dialogs
	 * are tracked separately.
	 */
	private void showManualCameraOffDialog () {
		if (manualCameraOffDialog != null) {
			return;
		}
		
		AppLog.debug2(TAG, "[showCameraOffPrivacyModeDialog]");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setMessage(R.string.alert_privacy_mode_check_manual_camera_off_setting_save);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (manualCameraOffDialog != null) {
					manualCameraOffDialog.dismiss();
				}
					
				// Setting 화면으로 전환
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
	 * Common exit for every path that is allowed to save.
	 */
	private void saveSchedule() {
		AppLog.debug2(TAG, "[afterPrivacyMode]");
		requestSetSchedule();
	}
}
