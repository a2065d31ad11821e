/*
 * Edits a weekly camera-off schedule for one device and sends it to that device. The device JID,
 * private key and encoded schedule arrive as intent extras read by onDismissed, and onSkipped then
 * wires the cancel and apply buttons and loads the schedule into the ScheduleView. Entries are
 * added through a select dialog that either clears the grid or launches PrivacyAddPopup with
 * request code 123, whose result onActivityResult passes to the view. Apply compares the grid with
 * the stored schedule; for models matched by AppUtils.isV6410PnModel it first queries the device's
 * state and clock and may stop at a dialog, otherwise it sends the schedule at once through
 * onSetFailed. Back returns to ScheduleSetup carrying the current schedule bytes.
 */
package com.priveria.shc.main.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

public class PrivacySetup extends BaseActivity {

	private static final String TAG = PrivacySetup.class.getSimpleName();

	private String privateKey = null;
	private String jid = null;
	private String serial = null;
	/**
	 * Shared holder for IpcManager exchanges: the GET callbacks store device identity, schedule
	 * and time in it, and the SET in onSetFailed reads the schedule from it; created lazily in
	 * onSetup or checkPrivacyMode.
	 */
	private DataHolder request = null;
	/**
	 * Decoded from the EXTRAS_SCHEDULE_DATA bytes; onSkipped, apply and onBackPressed all read it,
	 * so they depend on those extras having been present.
	 */
	private CameraOffScheduleData cameraOffSchedule;
	private ScheduleView scheduleView = null;
	/**
	 * Non-null while the matching dialog is showing; each show method returns early when its field
	 * is set, so repeated status results never stack a second copy.
	 */
	private AlertDialog cameraOffDialog;
	private AlertDialog manualCameraOffDialog;
	private ViewGroup selectButtonContainer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.layout_privacy_setup);

			// onDismissed must run before onSkipped, which reads cameraOffSchedule when filling
			// the schedule view.
			onDismissed();
			onSkipped();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		try {
			// Re-reads extras from the new intent and rebinds the views, since the activity can be
			// brought back with different device data.
			onDismissed();
			onSkipped();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void onDismissed() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			privateKey = bundle.getString("privateKey");
			jid = bundle.getString("JID");
			// serial comes from deviceManager by JID and is what isV6410PnModel and every
			// IpcManager.send call receive.
			serial = deviceManager.getModelName2(jid);
			byte[] data = bundle.getByteArray("EXTRAS_SCHEDULE_DATA");
			// Without the schedule bytes cameraOffSchedule keeps its previous value.
			if (data != null) {
				cameraOffSchedule = new CameraOffScheduleData(data);
			}
		}
	}

	@Override
	protected void onSetup() {
		// Creates the holder only once; later calls keep the existing one and whatever replies it
		// already holds.
		if (request == null)
			request = new DataHolder();
	}

	private void onSkipped() {
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((Button) findViewById(R.id.btnApply)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean[][] mScheduleView = scheduleView.getScheduleData();
				AppLog.debug2(TAG, "mScheduleView => " + Arrays.deepToString(mScheduleView));
				AppLog.debug2(TAG, "mScheduleData => " + Arrays.deepToString(cameraOffSchedule.getSchedule()));

				// isSameSchedule compares the grid's two-dimensional boolean array with the stored
				// schedule; only a difference leads to any device traffic.
				boolean isChanged = !cameraOffSchedule.isSameSchedule(mScheduleView);

				if (isChanged) {
					// The stored schedule is updated before any device call, so the dialogs' back
					// navigation and onBackPressed carry the edited grid even when nothing is
					// sent.
					cameraOffSchedule.setSchedule(mScheduleView);
					// Only models matched by isV6410PnModel get the privacy-state check first; all
					// others send the schedule straight away.
					if (AppUtils.isV6410PnModel(serial)) {
						checkPrivacyMode();
					} else {
						afterPrivacyMode();
					}
				} else {
					AppLog.debug2(TAG, "[isChanged] false");
					// Nothing is sent when the grid is unchanged; the user only sees a toast.
					ToastHelper.makeText(getApplicationContext(), getString(R.string.Not_changed_item), Toast.LENGTH_SHORT).show();
				}
			}
		});

		scheduleView = (ScheduleView) findViewById(R.id.scheduleView);
		// Depends on cameraOffSchedule having been set by onDismissed.
		scheduleView.setScheduleData(cameraOffSchedule.getSchedule());

		selectButtonContainer = (ViewGroup) findViewById(R.id.llSelectButton);
		selectButtonContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onZoneLoaded();
			}
		});
	}

	private void onSetFailed() {
		ArrayList<ConnectionConfig> list = new ArrayList<ConnectionConfig>();
		// A single SET of the privacy mode setting, carrying the edited schedule placed in request
		// as group info.
		list.add(new ConnectionConfig(Packet.Action.ACTION_SET, Packet.Command.CMD_PRIVACY_MODE_SETTING));
		request.setGroupInfo(cameraOffSchedule);
		showProgressDialog();
		IpcManager.getInstance().send(jid, serial, list, request, new AcceptAllListener() {

			@Override
			public void onSuccess() {
				AppLog.debug2(TAG, "[requestSetSchedule] onSuccess");

				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getResources().getString(R.string.Change_saved), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onTimeout() {
				AppLog.debug2(TAG, "[requestSetSchedule] onTimeout");

				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
				// Timeout and error leave this screen for MainTab; on success the user stays on
				// the editor.
				navigateTo(MainTab.class, null);
			}

			@Override
			public void onError(int arg0) {
				AppLog.debug2(TAG, "[requestSetSchedule] error");

				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
		});
	}

	private void onZoneLoaded() {
		// Other user popups are suppressed while this dialog is open and re-enabled by its dismiss
		// listener, which runs for both buttons and for a cancel by back or outside touch.
		EventPopupManager.getInstance().setUserPopupEnabled(false);
		final Dialog dialog = new Dialog(PrivacySetup.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		View v = LayoutInflater.from(PrivacySetup.this).inflate(R.layout.popup_privacy_select, null);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Button top, under;
		top = (Button) v.findViewById(R.id.topButton);
		under = (Button) v.findViewById(R.id.underButton);
		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// topButton empties the whole grid locally; nothing reaches the device until
				// apply.
				scheduleView.clearAll();
				dialog.dismiss();
			}
		});

		under.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The select dialog is closed before launching PrivacyAddPopup, which suppresses
				// other popups itself while it is started.
				startAddPopup();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				AppLog.debug2(TAG, "[showSelectPopup] onDismiss");
				EventPopupManager.getInstance().setUserPopupEnabled(true);
			}
		});
		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from startAddPopup (request 123) with RESULT_OK are applied; a cancelled
		// popup leaves the grid unchanged.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean type = bundle.getBoolean("BUNDLE_IS_PRIVACY_MODE");
				boolean[] isOnDay = bundle.getBooleanArray("BUNDLE_DAY_SELECT_STATE");
				int start = bundle.getInt("BUNDLE_START_TIME");
				int end = bundle.getInt("BUNDLE_END_TIME");
				// For example, privacy mode true, a day array with only index 1 (Monday) set,
				// start 9 and end 17 are handed to setSchedule exactly as the popup returned them.
				scheduleView.setSchedule(type, isOnDay, start, end);
				bundle.remove("BUNDLE_IS_PRIVACY_MODE");
				bundle.remove("BUNDLE_DAY_SELECT_STATE");
				bundle.remove("BUNDLE_START_TIME");
				bundle.remove("BUNDLE_END_TIME");
			}
		}
	}

	private void startAddPopup() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), PrivacyAddPopup.class);
		// Forwards this screen's extras (JID, key, schedule bytes); PrivacyAddPopup adds its
		// results to that same bundle.
		intent.putExtras(getIntent().getExtras());
		// CLEAR_TOP with SINGLE_TOP reuses a running PrivacyAddPopup through its onNewIntent
		// instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 123);
	}

	@Override
	public void onBackPressed() {
		// Rebuilds the extras ScheduleSetup expects, taking the schedule bytes from
		// cameraOffSchedule, which apply may already have updated.
		Bundle bundle = new Bundle();
		bundle.putString("JID", jid);
		bundle.putString("privateKey", privateKey);
		bundle.putByteArray("EXTRAS_SCHEDULE_DATA", cameraOffSchedule.getData());
		navigateTo(ScheduleSetup.class, bundle);
	}

	// ****************************************************************//
	// Privacy Mode.
	// ****************************************************************//
	private void checkPrivacyMode() {
		AppLog.debug2(TAG, "[checkPrivacyMode]");
		showProgressDialog();

		if (request == null)
			request = new DataHolder();

		// When deviceManager has no firmware version cached, a system configuration GET is added
		// so the reply can supply a device identity.
		String modelName = deviceManager.getFirmwareVersion(jid);
		ArrayList<ConnectionConfig> list = new ArrayList<ConnectionConfig>();
		if (AppUtils.isEmpty2(modelName)) {
			list.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_SYSTEM_CONFIGURATION));
		}
		// Schedule status and camera date/time are always requested, since handlePrivacyMode needs
		// both.
		list.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_PRIVACY_MODE_SETTING));
		list.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_DATETIME));

		IpcManager.getInstance().send(jid, serial, list, request, new AcceptAllListener() {

			@Override
			public void onSuccess() {
				AppLog.debug2(TAG, "[checkPrivacyMode] onSuccess");

				String modelName = deviceManager.getFirmwareVersion(jid);
				// A cached firmware version wins; otherwise the serial number from the received
				// identity is used, and if both are empty the exchange is handled as a timeout and
				// the screen leaves for MainTab.
				if (AppUtils.isEmpty2(modelName)) {
					DeviceIdentityData data = request.getDeviceIdentity();
					if (data != null)
						modelName = data.getSerialNumber();
				}
				if (AppUtils.isEmpty2(modelName)) {
					onTimeout();
					return;
				}
				// Passes the schedule and time that the onResult callbacks stored in request.
				handlePrivacyMode(request.getGroupInfo(), request.getServerInfo(), modelName);
			}

			@Override
			public void onTimeout() {
				AppLog.debug2(TAG, "[checkPrivacyMode] onTimeout");

				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}

			@Override
			public void onError(int arg0) {
				AppLog.debug2(TAG, "[checkPrivacyMode] error");

				closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}

			@Override
			public boolean onResult(DeviceIdentityData arg0) {
				AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetCmdSystem");
				// Each onResult stores its reply in request and returns true.
				request.setDeviceIdentity(arg0);
				return true;
			}

			@Override
			public boolean onResult(CameraOffScheduleData arg0) {
				request.setGroupInfo(arg0);
				{
					AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetSchedule ======================");
					AppLog.debug2(TAG, " * PrivacyMode: " + arg0.getCameraState());
					AppLog.debug2(TAG, " * isResume   : " + arg0.isManualOverride());
					AppLog.debug2(TAG, " * isEnable   : " + arg0.isEnabled());
					AppLog.debug2(TAG, " * Schedule   : " + Arrays.deepToString(arg0.getSchedule()));
					AppLog.debug2(TAG, "============================================================== ");
				}

				return true;
			}

			@Override
			public boolean onResult(SystemInfo arg0) {
				AppLog.debug2(TAG, "[checkPrivacyMode] onReceiveGetCmdDateTime");
				request.setServerInfo(arg0);
				return true;
			}
		});
	}

	private void handlePrivacyMode(CameraOffScheduleData scheduleData, SystemInfo dateTime, String modelName) {

		// 카메라 시간 반영.
		GregorianCalendar currentDate = AppUtils.getCalendarFromCameraTime(dateTime);
		// The status is judged against the camera's own clock from the CMD_DATETIME reply,
		// converted by getCalendarFromCameraTime, not the phone's time.
		CameraOffScheduleData.CameraOffStatus privacyState = scheduleData.getStatus(currentDate, modelName);
		AppLog.debug2(TAG, "[handlePrivacyMode] PrivacyState = " + privacyState);

		// Camera-off states stop the save with a dialog whose OK goes back to ScheduleSetup;
		// NORMAL sends the schedule; NOT_SUPPORTED_FIRMWARE_VERSION falls back to
		// getStatusForCalendar; any other status takes no action.
		switch (privacyState) {
		// 카메라 OFF
		case CAMERA_OFF:
			closeProgressDialog();
			showCameraOffDialog();
			break;
		case MANUAL_CAMERA_OFF:
		case MANUAL_CAMERA_OFF_SCHEDULE_CAMERA_OFF:
			closeProgressDialog();
			showManualCameraOffDialog();
			break;
		// 카메라 ON
		case NORMAL:
			afterPrivacyMode();
			break;
		// 구버전 호환
		case NOT_SUPPORTED_FIRMWARE_VERSION:
			CameraOffScheduleData.CameraOffStatus newScheduleStatus = scheduleData.getStatusForCalendar(currentDate);
			switch (newScheduleStatus) {
			// 카메라 OFF
			case CAMERA_OFF:
				closeProgressDialog();
				showCameraOffDialog();
				break;
			// 카메라 ON
			default:
				afterPrivacyMode();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a non-cancelable notice whose single button dismisses it and leaves through
	 * onBackPressed, so the edited schedule goes back to ScheduleSetup without being sent.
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

			@Override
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
				// Clearing the field on dismiss lets a later status check show the dialog again.
				cameraOffDialog = null;
			}
		});
		cameraOffDialog.setCanceledOnTouchOutside(false);
		cameraOffDialog.show();
	}

	/**
	 * Same flow as showCameraOffDialog with its own field, used for the manual camera-off states;
	 * both dialogs show the same message.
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

			@Override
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

	private void afterPrivacyMode() {
		AppLog.debug2(TAG, "[afterPrivacyMode]");
		// Sends the edited schedule to the device through onSetFailed.
		onSetFailed();
	}
}
