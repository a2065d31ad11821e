/*
 * Runs as an invisible screen opened from a push notification and decides where to send the user.
 * onResume cancels the notification, checks through ActivityStack that RootActivity is running,
 * and then resolveAction turns the extras, the top screen and the saved preferences into one
 * NotificationAction. The switch in onResume then logs in, opens the camera home, returns to
 * RootActivity or login, or just finishes. pendingAction and pendingSerial carry that decision
 * across the asynchronous steps: the login result arrives in onPresenceFirstReceived or
 * setErrorHandler, and the presence wait timer later calls onSkipped, which reads pendingSerial.
 * Every path that navigates also finishes this activity, except the unsupported-model dialog
 * branch.
 */
package com.priveria.shc.main.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.EmptyProgressCallback;
import com.priveria.shc.common.ProgressTimerTask;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.XmppConnection.ConnectionError;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.RosterInfo;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.playback.RecordedFilePlaybackActivity;
import com.priveria.shc.main.playback.SDCardPlaybackActivity;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;

import java.util.ArrayList;

public class NotificationHandleActivity extends BaseActivity {
	private static final String	TAG = NotificationHandleActivity.class.getSimpleName();

	private enum NotificationAction {
		NONE,
		TRY_LOGIN,
		NEED_PUSH_SERIAL,
		NEED_PUSH_USER_ID,
		NEED_SAVED_USER_ID,
		UNCHECKED_SAVE_USER_INFO,
		CHECK_ROSTER_LIST,
		OTHER_ACCOUNT_EVENT,
	}

	private ProgressTimerTask	presenceTimer;
	private LoginManager	loginManager;
	private ActivityStack	activityStack;
	private NotificationManager	notificationManager;
	/**
	 * Set in onResume and read by onPresenceFirstReceived. It is reset to NONE once the TRY_LOGIN
	 * result is handled, so later presence events only close the progress dialog.
	 */
	private NotificationAction	pendingAction = NotificationAction.NONE;
	/**
	 * Set only when the push user id matches the saved one. onSkipped uses it to find the camera
	 * in the roster.
	 */
	private String	pendingSerial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A transparent empty view keeps the screen visually blank while routing happens.
		View emptyView = new View(this);
		emptyView.setBackgroundColor(Color.TRANSPARENT);
		setContentView(emptyView);

		this.activityStack = ActivityStack.getInstance();
		this.loginManager  = LoginManager.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the posted notification on every resume, before any routing.
		onSetFailed();

		// hasRootActivity2 may clear the stack. Without a running RootActivity, the login state is
		// reset and RootActivity is launched with the push extras.
		if (this.activityStack.hasRootActivity2()) {
			AppLog.debug2(TAG, "Application has RootActivity.");
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				AppLog.debug2(TAG, "Noti class = " + activityStack.getTopActivity());
				// ActivityStack never records this class, so the top is the screen that was
				// showing when the notification was tapped.
				pendingAction = resolveAction(activityStack.getTopActivity(), extras);
				AppLog.debug2(TAG, "Noti action = " + pendingAction);

				switch (pendingAction) {
				case NONE:
					finish();
					break;

				case TRY_LOGIN:
					// The outcome arrives later: connect shows progress, then
					// onPresenceFirstReceived continues on success and setErrorHandler handles
					// failure.
					loginManager.loginWithStoredId();
					break;

				case NEED_PUSH_SERIAL:
				case NEED_PUSH_USER_ID:
					AppLog.warn2(TAG, "[onResume] NEED_PUSH_SERIAL or NEED_PUSH_USER_ID");
					finish();
					break;

				case NEED_SAVED_USER_ID:
					ToastHelper.makeTextFromResource(this, R.string.ID_Hint, Toast.LENGTH_LONG).show();
					releaseSessionManager(false);
					break;

				case UNCHECKED_SAVE_USER_INFO:
					AppLog.warn2(TAG, "[onResume] UNCHECKED_SAVE_USER_INFO");
					releaseSessionManager(false);
					break;

				case CHECK_ROSTER_LIST:
					// Example: when already logged in with CameraHome on top, CameraHome is not in
					// the intro list, so the roster is checked at once. While a login is running,
					// or under an intro screen, onDismissed waits first so presence can arrive.
					if (!connectionManager.isLoggingIn() && !isInCameraList(activityStack.getTopActivity())) {
						onSkipped();
					} else {
						onDismissed();
					}
					break;

				case OTHER_ACCOUNT_EVENT:
					ToastHelper.makeTextFromResource(this, R.string.noti_other_account_event, Toast.LENGTH_LONG).show();
					finish();
					break;
				}
			}
		} else {
			AppLog.debug2(TAG, "Application does not have RootActivity.");
			releaseSessionManager(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Event popups are turned off while this screen is started and back on when it pauses.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		lockManager.setUserPopupEnabled(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		lockManager.setUserPopupEnabled(true);
	}

	/**
	 * Handle push parameter.
	 * @param current the top activity name.
	 * @param extras push data, consists of "serial", "userId".
	 * @return action to take for the notification.
	 */
	private NotificationAction resolveAction(String current, Bundle extras) {
		// The checks run in a fixed order, and the first match wins. A missing serial stops before
		// anything else. Screens in the rootless list ignore the push. Screens in the intro list
		// with no saved login status return UNCHECKED_SAVE_USER_INFO before the user ids are
		// compared. Example: serial present, top CameraHome, push userId equal to the saved one,
		// logged in: the result is CHECK_ROSTER_LIST and pendingSerial is stored.
		String serial = extras.getString("serial");
		String userId = extras.getString("userId");
		String savedUserId = AppPreferences.getUserId(this);
		boolean hasUserInfo = AppPreferences.isLoginUserStatus(this, false);

		if (AppUtils.isEmpty2(serial)) {
			return NotificationAction.NEED_PUSH_SERIAL;

		} else if (isInRootlessList(current) &&
				   !current.equals(MediaLive.class.getSimpleName()) &&
				   !current.equals(RecordedFilePlaybackActivity.class.getSimpleName()) &&
				   !current.equals(SDCardPlaybackActivity.class.getSimpleName())) {
			return NotificationAction.NONE;

		} else if (isInSaveCheckList(current) &&
				   !hasUserInfo) {
			return NotificationAction.UNCHECKED_SAVE_USER_INFO;

		} else if (AppUtils.isEmpty2(userId)) {
			return NotificationAction.NEED_PUSH_USER_ID;

		} else if (AppUtils.isEmpty2(savedUserId)) {
			return NotificationAction.NEED_SAVED_USER_ID;

		} else if (userId.equals(savedUserId)) {
			this.pendingSerial = serial;
			if (loginManager.isLoggedIn()) {
				return NotificationAction.CHECK_ROSTER_LIST;
			} else {
				return NotificationAction.TRY_LOGIN;
			}
		}

		// Reached when both ids are present but differ.
		return NotificationAction.OTHER_ACCOUNT_EVENT;
	}

	/**
	 * A null top counts as a member, as it does in the two helpers below.
	 */
	private boolean isInRootlessList(String current) {
		if (current == null) return true;

		for (Class<?> activityClass : AppConfig.wifiActivities) {
			if (current.equals(activityClass.getSimpleName())) {
				return true;
			}
		}

		return false;
	}

	private boolean isInSaveCheckList(String current) {
		if (current == null) return true;

		for (Class<?> activityClass : AppConfig.introActivities) {
			if (current.equals(activityClass.getSimpleName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * MediaLive is tested before the loop, so it yields false even if it also appears in
	 * introActivities.
	 */
	private boolean isInCameraList(String current) {
		if (current == null) return true;

		if (current.equals(MediaLive.class.getSimpleName())) {
			return false;
		}

		for (Class<?> activityClass : AppConfig.introActivities) {
			if (current.equals(activityClass.getSimpleName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Shows progress and waits 2000 ms before looking up the roster. While presenceTimer is
	 * non-null, onPresenceFirstReceived leaves the dialog open; the listener clears the field,
	 * closes the dialog and runs onSkipped.
	 */
	private void onDismissed() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showProgressDialog();
			}
		});

		presenceTimer = new ProgressTimerTask("Presence wait timer");
		presenceTimer.setTimeoutMillis(2 * 1000);
		presenceTimer.setListener(new EmptyProgressCallback() {

			@Override
			public void onSuccess() {
				presenceTimer = null;
				closeProgressDialog();
				onSkipped();
			}
		});
		presenceTimer.startTask();
	}

	private void onSkipped() {
		// The roster is keyed by the full JID built from pendingSerial. A missing or unavailable
		// camera sends the user back to RootActivity through onZoneLoaded instead of opening it.
		RosterInfo ri = deviceManager.getRosterInfo(deviceManager.getFullJid(pendingSerial));
		if (ri != null) {
			if (ri.isAvailable()) {
				moveToCameraHome(ri.getJid(), ri.getSerial(), ri.getModelName(), true, true);
			} else {
				AppLog.warn2(TAG, "[checkRosterList] unavailable noti");
				onZoneLoaded();
			}
		} else {
			AppLog.warn2(TAG, "[checkRosterList] unavailable noti");
			onZoneLoaded();
		}
	}

	@Override
	public void connect() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog();
			}
		});
	}

	@Override
	public void onPresenceFirstReceived(String status) {
		super.onPresenceFirstReceived(status);
		if (pendingAction == NotificationAction.TRY_LOGIN) {
			pendingAction = NotificationAction.NONE;

			if (status == null) {
				closeProgressDialog();
				AppLog.warn2(TAG, "[onPresenceFirstReceived] 등록된 카메라가 없습니다.");
				onZoneLoaded();
			} else {
				onDismissed();
			}
		} else {
			if (presenceTimer == null) {
				closeProgressDialog();
			}
		}
	}

	/**
	 * The field is cleared after each cancel, so the system service is fetched again on every
	 * call.
	 */
	private void onSetFailed() {
		if (this.notificationManager == null) {
			this.notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		}
		this.notificationManager.cancel(5222);
		this.notificationManager = null;
	}

	/**
	 * The true branch reuses the launching intent's extras, or a new bundle when it has none. Both
	 * branches finish this activity.
	 */
	private void releaseSessionManager(boolean loggedOut) {
		if (loggedOut) {
			// The launching extras are kept and the navigation flags are added on top of them.
			loginManager.resetLoginState();

			Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
			extras.putInt("wizardType", 10000);
			extras.putBoolean("notAutoLogin", true);
			extras.putInt("flag", 100);
			extras.putBoolean("extrasComeBackToTheScreen", true);
			navigateTo(RootActivity.class, extras);
		} else {
			goToLogin();
		}
		finish();
	}

	/**
	 * doCheckValidCamera gates the model-support check. The firmware path calls back in with both
	 * flags false, so the check is not repeated. For unsupported models, the dialog's click goes
	 * to MainTab, and this branch does not finish the activity.
	 */
	private void moveToCameraHome(String jid, String serial, String modelName, boolean doOtherWork, boolean doCheckValidCamera) {
		AppLog.debug2(TAG, "[moveToCameraHome]");
		if (doCheckValidCamera) {
			NotSupportModelState modelState = getNotSupportModelState(jid, modelName, true, doOtherWork);
			switch (modelState) {
			case SUPPORT:
				break;

			case NEED_FIRMWARE_VERSION:
				requestFirmwareVersionAndMoveCameraHome(jid, serial, modelName);
				return;

			case NOT_SUPPORT:
			case NOT_SUPPORT_FIRMWARE_CHECKED:
				getHostActivity();
				showNotSupportedModelDialog(new ViewEventListener() {
					@Override
					public void onClick() {
						navigateTo(MainTab.class, null);
					}

					@Override public void onRetry() {}
					@Override public void onDismiss() {}
					@Override public void onShow() {}
					@Override public void onHide() {}
				}, true);
				return;

			default:
				return;
			}
		}

		Bundle extras = new Bundle();
		// The private key is looked up by bare JID and is passed only when non-empty.
		String key = AppPreferences.getPrivateKeyValue(this, deviceManager.getBareJid(jid));

		extras.putString("JID", jid);
		extras.putString("serial", serial);
		extras.putString("modelName", modelName);

		if (!AppUtils.isEmpty2(key)) {
			extras.putString("privateKey", key);
		}

		navigateTo(CameraHome.class, extras);
		finish();
	}

	/**
	 * Sends one GET for the system configuration. On success the firmware version is read from
	 * PresenceManager. When the firmware is legacy, or the warning is hidden in preferences, it
	 * moves straight on; otherwise it moves only after the dialog is clicked. A timeout or any
	 * error shows a toast and finishes.
	 */
	private void requestFirmwareVersionAndMoveCameraHome(final String jid, final String serial, final String modelName) {
		AppLog.debug2(TAG, "[requestFirmwareVersionAndMoveCameraHome] jid = " + jid + "  serial = " + serial + "  modelName = " + modelName);

		showProgressDialog();

		DataHolder dataHolder = new DataHolder();
		ArrayList<ConnectionConfig> parameterList = new ArrayList<ConnectionConfig>();
		parameterList.add(new ConnectionConfig(Packet.Action.ACTION_GET, Packet.Command.CMD_SYSTEM_CONFIGURATION));

		IpcManager.getInstance().send(jid, modelName, parameterList, dataHolder, new AcceptAllListener() {
			@Override
			public void onSuccess() {
				AppLog.debug2(TAG, "[requestFirmwareVersionAndMoveCameraHome] onSuccess");
				getHostActivity();

				String firmwarVersion = PresenceManager.getInstance().getFirmwareVersion(jid);
				boolean isForceVersion = AppUtils.isLegacyFirmware(modelName, firmwarVersion);
				boolean hideForceVersion = AppPreferences.isForceVersionHidden(NotificationHandleActivity.this);

				AppLog.debug2(TAG, "[requestFirmwareVersionAndMoveCameraHome] isForceVersion = " + isForceVersion);

				if (isForceVersion || hideForceVersion) {
					moveToCameraHome(jid, serial, modelName, false, false);
				} else {
					showNotSupportedModelDialog(new ViewEventListener() {
						@Override
						public void onClick() {
							moveToCameraHome(jid, serial, modelName, false, false);
						}

						@Override public void onRetry() {}
						@Override public void onDismiss() {}
						@Override public void onShow() {}
						@Override public void onHide() {}
					}, true);
				}
			}

			@Override
			public void onTimeout() {
				AppLog.warn2(TAG, "[requestFirmwareVersionAndMoveCameraHome] onTimeout");
				getHostActivity();
				ToastHelper.makeTextFromResource(NotificationHandleActivity.this, R.string.Camera_Not_Connected, Toast.LENGTH_LONG).show();
				finish();
			}

			// Every error number is handled the same as a timeout. A toast is shown and the
			// activity finishes.
			@Override
			public void onError(int errorNumber) {
				AppLog.warn2(TAG, "[requestFirmwareVersionAndMoveCameraHome] error");
				onTimeout();
			}
		});
	}

	/**
	 * Returns to RootActivity with its own wizardType and flag values and closes this screen.
	 */
	private void onZoneLoaded() {
		Bundle extras = new Bundle();

		extras.putInt("wizardType", 10000);
		extras.putInt("flag", 104);
		navigateTo(RootActivity.class, extras);
		finish();
	}

	public boolean isSessionCheckEnabled() {
		return false;
	}

	@Override
	public void setErrorHandler(final ConnectionError reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppLog.debug2(TAG, "onLoginFail reason=" + reason);
				switch (reason) {
				case UNAUTHORIZED:
					showMessageDialog(getString(R.string.Incorrect_Id_Password), false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goToLogin();
						}
					});
					break;

				case TIME_OUT:
				case OTHERS:
					ToastHelper.makeText(getApplicationContext(), getString(R.string.Connect_Fail_Server), Toast.LENGTH_LONG).show();
					goToLogin();
					break;

				case NETWORK_NOT_CONNECTED:
					ToastHelper.makeText(getApplicationContext(), getString(R.string.Connect_Fail_Server), Toast.LENGTH_LONG).show();
					goToLogin();
					break;
				}

				closeProgressDialog();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on this screen.
	}
}
