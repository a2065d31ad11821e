/*
 * Runs the screen shown while a camera finishes Wi-Fi setup: it counts elapsed time up to three
 * minutes and, within that window, confirms the camera with the register server and then asks the
 * camera over XMPP chat for its user data. After isAuthenticated is called, a 10-second delay
 * leads to checkCameraSerial, which posts a CHECK_USER request and retries until the server
 * answers OK. startCmdUserTimer then polls the camera through sendCmdUserRequest. The first usable
 * reply reaching userListener or secureUserListener stops every timer and opens the main tab, a
 * registered-camera dialog or the add-camera registration screen. If the countdown ends first,
 * showRegistrationFail opens the failure screen.
 */
package com.priveria.shc.main.wizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ProgressCallback;
import com.priveria.shc.common.ProgressTimerTask;
import com.priveria.shc.common.ResultCallback;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.cache.XmppConnection;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

/**
 * deviceManager, connectionManager, sessionManager, liveManager, xmppRequester and timeOutCallback
 * are not declared here and come from the superclass chain.
 */
public class WifiDirectCameraReadyActivity extends BaseActivity {
	
	private static final String LOG_TAG = "WifiDirectCameraReadyActivity";
	
	/**
	 * Assigned in setupTimerView, which onCreate runs before startWifiTimer, because the
	 * countdown's onStart writes to this view straight away.
	 */
	private TextView timerTextView = null;
	
	/**
	 * Lowercased in readIntentExtras; used to resolve the camera's full JID, to build the
	 * CHECK_USER request and as the serial passed to the next screen.
	 */
	private String serial = null;
	
	private String modelName = null;
	
	/**
	 * 이전 화면 구분
	 */
	private int wizardType;

	/**
	 * Holds the first usable cmdUser reply; once it is non-null, later replies are dropped and
	 * showAddCameraRegistration sends its bytes in preference to secureUserData.
	 */
	private com.priveria.shc.data.config.LabelData userData = null;
	
	/**
	 * Holds the first usable secure-user reply, with the same drop-later-replies rule as userData.
	 */
	private com.priveria.shc.data.config.UserPasswordData secureUserData = null;
	
	/**
	 * Set to false when a cmdUser reply reports the service as not supported, so
	 * sendCmdUserRequest switches to the secure-user command.
	 */
	private boolean userSupported = true;
	
	/**
	 * Acquired in onResume and released in onStop, keeping the screen bright while the countdown
	 * is visible.
	 */
	private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * True from startWifiTimer until the countdown expires; it is set to false only on expiry, and
	 * HTTP responses are ignored after that.
	 */
	private boolean timerRunning = false;
	
	/**
	 * The three-minute countdown; it is set to null whenever it is cancelled, so the null checks
	 * elsewhere stop it at most once.
	 */
	private ProgressTimerTask timeoutTimer = null;

	/**
	 * The short polling timer that asks the camera for user data; it is null whenever no poll is
	 * running.
	 */
	private ProgressTimerTask cmdUserTimer = null;
	
	/**
	 * cmdSecureUser listener
	 */
	private XmppListenerHub.LoginListener secureUserListener = new XmppListenerHub.LoginListener() {
		
		@Override
		public void onLogin(String receipt, int errorCode, boolean isGroup) {
			
		}
		
		@Override
		public void onInfo(String fromJID, com.priveria.shc.data.config.UserPasswordData userData) {
			
			// Ignores empty replies and any reply after one has been stored, so only the first one
			// is acted on.
			if (userData == null || secureUserData != null) {
				AppLog.error2(LOG_TAG, "[onReceiveCmdGetSecureUser] userData = " + userData + "  , mUserData = " + secureUserData);
				return;
			}
			
			AppLog.debug2(LOG_TAG, "[OnReceiveCmdSecureUserListener] ErrorCode : " + userData.getErrorCode());
			
			// Unlike userListener, a not-supported code here does not change userSupported; both
			// codes just leave polling running.
			if(userData.getErrorCode() == Packet.ErrorCode.IPC_ERROR_CODE_SERVICE_NOT_SUPPORTED || userData.getErrorCode() == Packet.ErrorCode.IPC_ERROR_CODE_UNKNOWN) {
				return;
			}
			
			// Stops the delay thread and progress, then both timers, so neither the failure screen
			// nor the poll-timeout logout can fire after a success.
			cleanup();
			
			if (timeoutTimer != null) {
				timeoutTimer.cancel(true);
				timeoutTimer = null;
			}
			
			if (cmdUserTimer != null) {
				cmdUserTimer.cancel(true);
				cmdUserTimer = null;
			}
			
			AppLog.debug2(LOG_TAG, "mWizardType = " + wizardType + "  , mRosterManager = " + deviceManager);
			
			secureUserData = userData;
			
			// 10006: network setup wizard
			if (wizardType != 10006 && deviceManager != null && deviceManager.isRosterEntry(fromJID)) {
				// The camera is already in the roster outside the network-setup flow, so only a
				// dialog is shown, and its OK leads to MainTab.
				showRegisteredDialog(getResources().getString(R.string.Registered_Camera));
			}
			else {
				// In the network-setup flow the user is told Wi-Fi is set and is sent to MainTab
				// without registering.
				if (wizardType == 10006) {
					showMessageDialog(getString(R.string.set_wifi_completed), false, new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(android.content.DialogInterface dialog, int whichButton) {
							navigateTo(MainTab.class, null);
						}
					});
				}
				else {
					// Any other case continues to registration with the stored reply.
					showAddCameraRegistration(fromJID);
				}
			}	
					
		}
		
	};
	
	/**
	 * Handles cmdUser replies with the same routing as secureUserListener.
	 */
	private XmppListenerHub.RequestListener userListener = new XmppListenerHub.RequestListener() {
		@Override
		public void onEvent(int type, String fromJID, com.priveria.shc.data.config.LabelData userData) {
			AppLog.debug2(LOG_TAG, "==> userListener onReceiveCmdUser");

			// Only event type 1 is handled; other types fall through the switch and are ignored.
			switch (type) {
				case 1:
					if (userData == null || WifiDirectCameraReadyActivity.this.userData != null) {
						AppLog.error2(LOG_TAG, "userData = " + userData + "  , mUserData = " + WifiDirectCameraReadyActivity.this.userData);
						return;
					}

					AppLog.debug2(LOG_TAG, "[OnReceiveCmdUserListener] ErrorCode : " + userData.getErrorCode());

					// The next poll then sends CGI_CMD_SECURE_USER, whose answer arrives through
					// secureUserListener instead.
					if (userData.getErrorCode() == Packet.ErrorCode.IPC_ERROR_CODE_SERVICE_NOT_SUPPORTED) {
						userSupported = false;
						return;
					}

					if(userData.getErrorCode() == Packet.ErrorCode.IPC_ERROR_CODE_UNKNOWN) {
						return;
					}

					cleanup();

					if (timeoutTimer != null) {
						timeoutTimer.cancel(true);
						timeoutTimer = null;
					}

					if (cmdUserTimer != null) {
						cmdUserTimer.cancel(true);
						cmdUserTimer = null;
					}

					AppLog.debug2(LOG_TAG, "mWizardType = " + wizardType + "  , mRosterManager = " + deviceManager);

					WifiDirectCameraReadyActivity.this.userData = userData;

					if (wizardType != 10006 && deviceManager != null && deviceManager.isRosterEntry(fromJID)) {
						showRegisteredDialog(getResources().getString(R.string.Registered_Camera));
					}
					else {
						if (wizardType == 10006) {
							showMessageDialog(getString(R.string.set_wifi_completed), false, new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(android.content.DialogInterface dialog, int whichButton) {
									navigateTo(MainTab.class, null);
								}
							});
						}
						else {
							showAddCameraRegistration(fromJID);
						}
					}
					break;
			}
		}
	};
	
	/**
	 * At most one delay thread is kept; startDelayTimeOutCheck replaces it and
	 * releaseSessionManager clears it.
	 */
	private DelayTimeoutThread delayTimeoutThread = null;
	
	public void onLogoutFail() {
	}

	
	/**
	 * 최초 실행 시 호출된다.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_direct_camera_ready);
		// The wake lock is only created here; acquiring and releasing follow onResume and onStop.
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmartCam");
		
		readIntentExtras();
		
		setupTimerView();
		
		// timer 시작. 3분 카운트
		startWifiTimer();
	}
	
	private void startWifiTimer() {
		timeoutTimer = new ProgressTimerTask("wi-di 3 min timer");
		
		// The limit is 180 000 ms, which is three minutes, ticking once per second.
		timeoutTimer.setTimeoutMillis(180 * 1000);
		timeoutTimer.setStepMillis(1000);
		
		timeoutTimer.setListener(new ProgressCallback() {
			
			@Override
			public void onSuccess() {
				AppLog.error2(LOG_TAG, "=== wi-di 3 min timer Timeout ===");
				
				timerRunning = false;
				
				// onSuccess fires when the limit is reached without a cancel, so it leads to the
				// failure screen.
				showRegistrationFail();
			}
			
			@Override
			public void onStart() {
				AppLog.error2(LOG_TAG, "=== wi-di 3 min timer start ===");
				// Shows "00 : 00" before the first tick.
				timerTextView.setText(formatTime(0));
			}
			
			@Override
			public void onProgress(long current) {
				// Elapsed milliseconds are turned into whole seconds; for example, 61 000 becomes
				// 61 and is shown as "01 : 01".
				int times = (int)(current / 1000);
				timerTextView.setText(formatTime(times));
			}
			
			@Override
			public void onCancel() {
				AppLog.error2(LOG_TAG, "=== wi-di 3 min timer cancel ===");
			}
		});
		
		timeoutTimer.startTask();
		
		timerRunning = true;
	}
	
	
	/**
	 * Formats elapsed seconds as minutes and seconds: 7 gives "00 : 07", 42 gives "00 : 42" and
	 * 125 gives 2 minutes and 5 seconds, "02 : 05". Minutes always get one leading zero.
	 */
	private String formatTime(int seconds) {
		StringBuilder buffer = new StringBuilder();
		
		if (seconds < 10) {
			buffer.append("00 : ").append("0").append(seconds);
		}
		else if (seconds < 60) {
			buffer.append("00 : ").append(seconds);
		}
		else {
			int min = seconds / 60;
			
			int sec = seconds % 60;
			
			buffer.append("0").append(min).append(" : ");
			
			if (sec < 10) {
				buffer.append("0").append(sec);
			}
			else {
				buffer.append(sec);
			}
		}
		
		return buffer.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The lock is taken only if it is not already held, matching the single release in onStop.
		if (wakeLock != null && !wakeLock.isHeld()) wakeLock.acquire();
		// Listeners are registered again on every resume.
		onSetup();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		setProgressEnabled(true);
	}


	@Override
	protected void onStop() {
		super.onStop();
		
		if((wakeLock != null) && wakeLock.isHeld()) {
			wakeLock.release();
			AppLog.debug2(LOG_TAG, "mWakeLock.release()");
		}
		
		// Timers and the delay thread are stopped only when ActivityStack does not report this
		// class as the top activity; otherwise they keep running while the screen is stopped.
		if (ActivityStack.getInstance().isTopActivity(getClass().getSimpleName()) == false) {
			cleanup();
			if (timeoutTimer != null) {
				timeoutTimer.cancel(true);
				timeoutTimer = null;
			}
			
			if (cmdUserTimer != null) {
				cmdUserTimer.cancel(true);
				cmdUserTimer = null;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void showConfirm(String message, android.content.DialogInterface.OnClickListener no, android.content.DialogInterface.OnClickListener yes) {
		try {
			AlertDialog.Builder optDlg = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			optDlg.setMessage(message);
			optDlg.setNegativeButton(getString(R.string.no), no);
			optDlg.setPositiveButton(getString(R.string.yes), yes);
			AlertDialog dialog = optDlg.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The message view exists only after show(), so the centring has to come after it.
			TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
	}

	
	private void showRegistrationFail() {
		// Passes wizardType on so the failure screen knows which flow it came from, then stops
		// every pending timer and the delay work.
		Bundle extras = new Bundle();
		
		extras.putInt("wizardType", wizardType);
		
		navigateTo(WifiDirectCameraRegistrationFailActivity.class, extras);
		
		cleanup();
		
		if (timeoutTimer != null) {
			timeoutTimer.cancel(true);
			timeoutTimer = null;
		}
		
		if (cmdUserTimer != null) {
			cmdUserTimer.cancel(true);
			cmdUserTimer = null;
		}
	}
	
	private void showRegisteredDialog(String message) {
		
		AlertDialog.Builder optDlg = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		
		// The cancel listener does nothing, and the dialog is made non-cancelable below anyway.
		optDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		
		optDlg.setMessage(message)
		      .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
		          @Override
				public void onClick(DialogInterface dialog, int which) {
		        	  navigateTo(MainTab.class, null);
		          }
		      });
		AlertDialog dialog = optDlg.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}


	private void setupTimerView() {
		// Loads the countdown's font from the app assets.
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "univic.ttf.mp3");
		timerTextView = (TextView) findViewById(R.id.timerTextView);
		timerTextView.setTypeface(myTypeface);
	}
	
	private void readIntentExtras() {
		Bundle extras = this.getIntent().getExtras();
		
		if (extras != null) {
			try {
				// If intent_serial is missing, toLowerCase throws; the catch then skips reading
				// modelName and wizardType, which stays 0.
				serial = extras.getString("intent_serial").toLowerCase();
				modelName = extras.getString("intent_model_name");
				
				wizardType = extras.getInt("wizardType");
			} catch (Exception e) {
				AppLog.logException(LOG_TAG, e);
			}
			
			// 10006 selects the network-setup flow, which gets its own title.
			if (wizardType == 10006) {
				setTitle(getString(R.string.Network_Setup_Complete));
			}
		}
	}
	
	/**
	 * Registers the cmdUser / cmdSecureUser listeners.
	 */
	@Override
	protected void onSetup() {
		
		// Old XMPP callbacks are cleared before a fresh hub carrying both listeners is handed to
		// sessionManager.
		liveManager.clearXmppCallback();
		
		XmppListenerHub listener = new XmppListenerHub();
		listener.setRequestListener(userListener);
		listener.setLoginListener(secureUserListener);
		
		sessionManager.setChannelState(this, listener);
	}
	
	private void showAddCameraRegistration(String jid) {
		AppLog.debug2(LOG_TAG, "btnNext showAddCameraRegistration");

		cleanup();
		
		try {
			Bundle extras = new Bundle();
			
			// Only one payload is sent, and cmdUser data takes priority over secure-user data.
			if (userData != null) {
				extras.putByteArray("userDataIntentKey", userData.getData());
			}
			else if (secureUserData != null) {
				extras.putByteArray("secureUserDataIntentKey", secureUserData.getData());
			}
			
			extras.putString("JID", jid);
			
			extras.putString("serial", serial);
			extras.putString("modelName", modelName);
			
		 	extras.putInt("whereActivity", 1000);
			extras.putInt("wizardType", wizardType);
			
			boolean isInitialized = false;
			
			// Sets initializeCamera to true when the cmdUser label is empty or the secure-user
			// data reports no password (hasPassword() == 0); newCamera is false in both branches.
			if (userData != null) {
				isInitialized = AppUtils.isEmpty2(userData.getLabel());
			}
			else if (secureUserData != null && secureUserData.hasPassword() == 0) {
				isInitialized = true;
			}
			
			AppLog.debug2(LOG_TAG, "[showAddCameraRegistration] isInitialized = " + isInitialized);
			
			if (isInitialized) {
				extras.putBoolean("newCamera", false);
				extras.putBoolean("initializeCamera", true);
			}
			else {
				extras.putBoolean("newCamera", false);
				extras.putBoolean("initializeCamera", false);
			}
			
			navigateTo(com.priveria.shc.main.addcamera.AddCameraRegistration.class, extras);
			
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
	}

	
	/**
	 * 서버에 카메라 시리얼 확인을 요청한다.
	 */
	private void checkCameraSerial(String cameraSerial) {
		AppLog.debug2(LOG_TAG, "==========requestCheckCamearaSerial===========");
		
		HttpClient2 hc = new HttpClient2();
		
		String regUrl = AppConfig.registerUrl;
		// A proxy is set only when the register URL does not start with the fixed HTTPS prefix.
		boolean isHttps = regUrl.startsWith("https://www.homemonitor.example");
		
		if (!isHttps) {
			hc.setProxy(NetworkUtil.getProxy());
		}

		HttpParams2 params = new HttpParams2();
		// Sends the body "CHECK_USER;" followed by the trimmed, lowercased serial.
		params.put("data", "CHECK_USER;" + cameraSerial.trim().toLowerCase());

		AppLog.debug2(LOG_TAG, "url = " + regUrl);
		
		hc.post(regUrl, params, new HttpResponseHandler() {

			@Override
			public void handleMessage(Message msg) {
				AppLog.debug2(LOG_TAG, "requestAddCameara msg = " + msg);
				
				// Once the countdown has expired, responses are dropped, which ends the retry
				// chain.
				if (timerRunning == false) {
					AppLog.error2(LOG_TAG, "UITimeoutRunning false!!");
					return;
				}
				
				try {
					switch (msg.what) {
					// response received
					case 0: {
						String res = String.valueOf(msg.obj).trim();
						AppLog.info2(LOG_TAG, "requestAddCameara result = " + res);

						// Only an OK answer starts polling the camera; any other body schedules
						// another check after 1000 ms through the delay thread.
						if ("OK".equalsIgnoreCase(res)) {
							startCmdUserTimer();
						}
						else {
							startDelayTimeOut(1000, new SimpleCallback() {

								@Override
								public void onDone() {
									checkCameraSerial(serial);
								}
							}, false);
						}
					}
						break;

					// request failed
					case 1:
						// A failure whose text contains "time out" is retried at once with no
						// delay; other failures wait 1000 ms.
						if (msg != null && msg.obj != null && ((String) msg.obj).contains("time out")) {
	
							AppLog.error2(LOG_TAG, "time out");
							
							checkCameraSerial(serial);
							
							return;
						}
						startDelayTimeOut(1000, new SimpleCallback() {

							@Override
							public void onDone() {
								checkCameraSerial(serial);
							}
						}, false);
						break;
					}

				} catch (Exception e) {
					AppLog.logException(LOG_TAG, e);
					// Any exception while handling the response stops the delay thread and
					// progress without retrying.
					cleanup();
				}
			}

		});
	}
	
	private void startCmdUserTimer() {
		AppLog.debug2(LOG_TAG, "startIPCCmdUserThread() mCmdUserTimer = " + cmdUserTimer);
		
		// A poll already running is left as it is, so a second OK does not start another.
		if (cmdUserTimer == null) {
			
			cmdUserTimer = new ProgressTimerTask("wi-di cmd user timer");
			// Asks once at start and again on each 5000 ms progress step, within a 15 000 ms
			// limit.
			cmdUserTimer.setStepMillis(5000);
			cmdUserTimer.setTimeoutMillis(15000);
			
			cmdUserTimer.setListener(new ProgressCallback() {
				
				@Override
				public void onSuccess() {
					AppLog.debug2(LOG_TAG, "=== mCmdUserTimer onTimeout");
					
					// Reached when the limit passes without a cancel.
					cmdUserTimer = null;
					
					// Logs out only if connectionManager exists and no reply of either kind has
					// been stored.
					if (connectionManager == null || secureUserData != null || userData != null) {
						AppLog.error2(LOG_TAG, "mLoginManager == " + connectionManager + "   ,   mSecureUserData = " + secureUserData);
						
						return;
					}
					
					connectionManager.logout();
				}
				
				@Override
				public void onStart() {
					AppLog.debug2(LOG_TAG, "=== mCmdUserTimer onStart");
					
					if (userData != null && secureUserData != null) {
						return;
					}
					
					boolean isSendChatSuccess = sendCmdUserRequest();

					AppLog.debug2(LOG_TAG, "[onStart] isSendChatSuccess: " + isSendChatSuccess);
					
					// A failed send cancels this poll; the timer reference is cleared so a later
					// startCmdUserTimer can create a new one.
					if (isSendChatSuccess == false) {
						cmdUserTimer.cancel(true);
						cmdUserTimer = null;
					}
				}
				
				@Override
				public void onProgress(long current) {
					AppLog.debug2(LOG_TAG, "=== mCmdUserTimer onLoop : " + current);
					
					if (userData != null) {
						return;
					}
					
					boolean isSendChatSuccess = sendCmdUserRequest();
					
					AppLog.debug2(LOG_TAG, "[onLoop] isSendChatSuccess: " + isSendChatSuccess);
					
					if (isSendChatSuccess == false) {
						cmdUserTimer.cancel(true);
						cmdUserTimer = null;
					}
				}
				
				@Override
				public void onCancel() {
					AppLog.debug2(LOG_TAG, "=== mCmdUserTimer onCancel ");
					
					cmdUserTimer = null;
				}
			});
			
			
			cmdUserTimer.startTask();
		}
	}
	
	private boolean sendCmdUserRequest() {
		AppLog.debug2(LOG_TAG, "requestCmdUser()");
		
		String fromJID = deviceManager.getFullJid(serial);
		
		String pack = null;
		
		if (userSupported) {
			pack = xmppRequester.buildGetPacket(Packet.Command.CMD_USER, Packet.Action.ACTION_GET_ALL, 0, fromJID);
		}
		else {
			pack = xmppRequester.buildGetPacket(Packet.Command.CGI_CMD_SECURE_USER, Packet.Action.ACTION_GET_ALL, 0, fromJID);
		}
		
		try {
			String data = "ipc://" + pack;
			return connectionManager.sendChat(fromJID, data);
		} catch (Exception e) {
			AppLog.logException(LOG_TAG, e);
		}
		
		return false;
	}

	/**
	 * Cancels the delay thread with progress handling off, then closes the progress dialog
	 * directly.
	 */
	public void cleanup() {
		releaseSessionManager(false);
		closeProgressDialog();
	}

	public void releaseSessionManager(boolean isHideProgress) {
		
		AppLog.debug2(LOG_TAG, "stopDelayTimeOut class name = " + getClass().getSimpleName() + ", isHideProgress = " + isHideProgress);

		// The progress flag is set before cancel2 so the thread's onCancel2 and onTimeout follow
		// it; the field is then cleared.
		if (delayTimeoutThread != null) {
			delayTimeoutThread.setProgressEnabled(isHideProgress);
			delayTimeoutThread.cancel2();
			delayTimeoutThread = null;
		}
		
	}

	private void startDelayTimeOut(final int timeOut, SimpleCallback timeOutCallback, boolean isShowProgress) {
		startDelayTimeOutCheck(timeOut, timeOutCallback, isShowProgress, true);
	}

	private void startDelayTimeOutCheck(final int timeOut, SimpleCallback timeOutCallback, boolean isShowProgress, boolean isShowProgressEnabled) {

		AppLog.debug2(LOG_TAG, "startDelayTimeOutCheck class name = " + getClass().getSimpleName() + ", timeOut = " + timeOut + ", isShowProgress = " + isShowProgress);

		// The callback goes into a shared field before any old thread is released, so onCancel2
		// runs the most recently stored callback.
		this.timeOutCallback = timeOutCallback;

		// Only a thread that is still alive and unfinished is released before the new one replaces
		// it.
		if (delayTimeoutThread != null && delayTimeoutThread.isAlive() && !delayTimeoutThread.isFinished()) {
			AppLog.debug2(LOG_TAG, "startDelayTimeOutCheck stopDelayTimeOut");
			releaseSessionManager(false);
		}

		// The result callback is empty; the follow-up work runs through timeOutCallback in
		// onCancel2.
		delayTimeoutThread = new DelayTimeoutThread(new ResultCallback<String>() {
			@Override
			public void onResult(int result, String resultMessage) {

			}
		}, isShowProgress);
		delayTimeoutThread.setProgressEnabled(isShowProgressEnabled);
		delayTimeoutThread.setTimeoutMillis(timeOut);
		delayTimeoutThread.start();
	}

	/**
	 * A background wait that can show progress when it starts and, in onCancel2, runs the stored
	 * retry callback.
	 */
	private class DelayTimeoutThread extends TimeoutWorker<String> {

		private boolean isShowProgress = true;
		private boolean isShowProgressEnabled = true;

		public DelayTimeoutThread(ResultCallback<String> callback, boolean isShowProgress) {
			super(callback);
			this.isShowProgress = isShowProgress;
		}

		public void setProgressEnabled(boolean enabled) {
			this.isShowProgressEnabled = enabled;
		}

		@Override
		protected void onPrepare() {
			AppLog.debug2(LOG_TAG, "TimerThread onPreExcute isShowProgress = " + isShowProgress);
			if(isShowProgress) {
				AppLog.debug2(LOG_TAG, "onPreExcute target = " + getClass().getSimpleName());
				showProgressDialog();
			}
		}

		@Override
		protected int computeResultCode() throws InterruptedException {
			// Sleeps one second per pass and returns 202 if the worker is finished early, or 203
			// once isTimedOut reports true.
			do {
				AppLog.info2(LOG_TAG, getClass().getSimpleName() + " TIME OUT Remain time = " + this.getElapsedText());

				Thread.sleep(1000);

				if (isFinished()) {
					return 202;
				}

			} while (!isTimedOut());

			return 203;
		}

		@Override
		protected String computeResult(int result) {
			// Always yields null, because deliverResult returns null.
			return deliverResult(result);
		}

		protected String deliverResult(int result) {
			return null;
		}

		@Override
		protected void onCancel2() {
			AppLog.debug2(LOG_TAG, "time out target = " + getClass().getSimpleName());
			if(isShowProgressEnabled) {
				closeProgressDialog();
			}
			// The retries in this screen are scheduled through this call, not through onTimeout.
			timeOutCallback.onDone();
		}

		@Override
		protected void onTimeout() {
			// On timeout the progress dialog is only closed; no callback runs.
			if(isShowProgressEnabled) {
				AppLog.debug2(LOG_TAG, "onCancelled target = " + getClass().getSimpleName());
				closeProgressDialog();
			}
		}
	}

	@Override
	public boolean isAuthenticated() {
		AppLog.debug2(LOG_TAG, "[onLoginSuccess] mCmdUserTimer: " + cmdUserTimer);
		
		if (cmdUserTimer != null) {
			cmdUserTimer.cancel(true);
			cmdUserTimer = null;
		}
		
		startDelayTimeOut(10 * 1000, new SimpleCallback() {
			
			@Override
			public void onDone() {
				checkCameraSerial(serial);
			}
		}, false);
		
		return false;
	}

	@Override
	public void setErrorHandler(XmppConnection.ConnectionError reason) {
		// Stops the delay thread, the progress dialog and polling for any reason.
		AppLog.debug2(LOG_TAG, "onLoginFail reason=" + reason);
		
		cleanup();
		
		// Only UNAUTHORIZED also stops the countdown; for other reasons it keeps running and can
		// still open the failure screen.
		if (reason.equals(XmppConnection.ConnectionError.UNAUTHORIZED) && timeoutTimer != null) {
			timeoutTimer.cancel(true);
			timeoutTimer = null;
		}
		
		if (cmdUserTimer != null) {
			cmdUserTimer.cancel(true);
			cmdUserTimer = null;
		}
		
	}

	@Override
	public void reconnect() {
		// Cancels polling, then logs in again with the stored id.
		AppLog.debug2(LOG_TAG, "[onLogoutSuccess]");
		
		if (cmdUserTimer != null) {
			cmdUserTimer.cancel(true);
			cmdUserTimer = null;
		}
		
		connectionManager.loginWithStoredId();
	}

	@Override
	public void onBackPressed() {

	}
}
