/*
 * Shows the setup menu for one camera, identified by the JID and privateKey intent extras, and
 * turns each row tap into navigation to a setup screen. onCreate and onNewIntent run the same
 * three steps in order: read the extras and look up the model, build the rows and their visibility
 * from the model, then show the roster nickname. A tap on an isV6410PnModel camera's general,
 * schedule or SD card row first goes through a privacy-mode query, which may ask the user to
 * resume the camera. Every other tap goes straight to recycleViews. recycleViews asks liveManager
 * to check the camera, and its onCameraUpdate callback opens the activity that matches the row
 * stored in currentView.
 */
package com.priveria.shc.main.setup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.config.AppConfig.CameraModel;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.CameraOffScheduleData.CameraOffStatus;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.ImageSettingsData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.Packet.Action;
import com.priveria.shc.data.config.Packet.Command;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.tab.CameraHome;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

public class CameraSetup extends BaseActivity implements View.OnClickListener { 
	
   
    private final static String TAG4 = CameraSetup.class.getSimpleName();
	 
	/**
	 * Held while the dialog is shown so that a second one is never stacked on it. Each dialog's
	 * dismiss listener resets its field to null, and onPause dismisses both.
	 */
	private AlertDialog manualCameraOffDialog;
	private AlertDialog cameraOffDialog;
	/**
	 * Counts privacy requests still waiting for success after the user presses OK. It is 2 for a
	 * manual camera-off (resume plus disable override) and 1 for a scheduled camera-off.
	 * Navigation starts when a success brings it to 0 or below.
	 */
	private int pendingPrivacyRequests = 0;
    
    LinearLayout eventLayout = null;
    LinearLayout sdcardLayout = null;
    ViewGroup scheduleLayout = null;
 	private TextView modelNameView = null;
    private String privateKey = null;
    private String jid = null;
    private String modelName = null;
    /**
     * Created on the first privacy check and then reused. It carries the replies from
     * checkPrivacyMode into handlePrivacyMode, and the values sent by the later set and resume
     * requests.
     */
    private DataHolder cameraSession = null;

	/**
	 * The row last tapped. recycleViews reads its id after the asynchronous privacy replies
	 * arrive, so a later tap replaces the target.
	 */
	private View currentView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setup_main);
        // Order matters: onSkipped chooses rows from modelName, which onDismissed fills, and
        // onZoneLoaded writes into modelNameView, which onSkipped finds.
        onDismissed();
        onSkipped();
        onZoneLoaded();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new extras, so the re-run of onDismissed picks up
		// the camera passed in this intent.
		setIntent(intent);
        onDismissed();
        onSkipped();
        onZoneLoaded();
	}

	/*
	 * NAVIGATION Controls
	 */
    @Override
	public void onBackPressed() {
    	// Back navigates to the camera home with the same JID and key, so that screen keeps
    	// showing this camera.
    	Bundle bundle = new Bundle();
        bundle.putString("JID", jid);
        bundle.putString("privateKey", privateKey);
		navigateTo(CameraHome.class, bundle);
	}

    /**
     * When the intent has no extras the three fields keep their current values. Any exception from
     * the lookup is only logged.
     */
    private void onDismissed() {
    	try {
    		Bundle bundle = getIntent().getExtras();
        	if (bundle != null) {
        		privateKey = bundle.getString("privateKey");
        		jid = bundle.getString("JID");
        		modelName = deviceManager.getModelName2(jid);
        	}
		} catch (Exception e) {
			AppLog.logException(TAG4, e);
		}
    }

    /**
     * Finds the rows, hides the schedule and SD card rows by default, and wires every row to
     * onClick. The listed models call onSetFailed to show the SD card row, and isV6410PnModel
     * models show the schedule row. An exception from the model lookup leaves both rows hidden.
     * isConnected calls this again once the model name arrives.
     */
    private void onSkipped() {
    	modelNameView = (TextView) findViewById(R.id.tv_model);
    	LinearLayout generalLayout = (LinearLayout) findViewById(R.id.generalLayout);
    	LinearLayout timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
    	LinearLayout networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
    	eventLayout = (LinearLayout) findViewById(R.id.eventLayout);
    	scheduleLayout = (ViewGroup) findViewById(R.id.scheduleLayout);
    	scheduleLayout.setVisibility(View.GONE);
    	sdcardLayout = (LinearLayout) findViewById(R.id.sdcardLayout);
    	sdcardLayout.setVisibility(View.GONE);

        generalLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        eventLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        sdcardLayout.setOnClickListener(this);
        
        try {
			CameraModel cameraModel = AppUtils.getModelType(modelName);
			switch (cameraModel) {
				case MODEL_SNH_P6410BN:
				case MODEL_SNH_V6410PN:
				case MODEL_SNH_E6411BN:
				case MODEL_SNH_V6414BN:
				case MODEL_SNH_V6430BN:
				case MODEL_SNH_C6417BN:
				case MODEL_SNH_E6440BN:
					onSetFailed();
					break;
				default:
					break;
			}

			if(AppUtils.isV6410PnModel(modelName)) {
		    	scheduleLayout.setVisibility(View.VISIBLE);
		    	
		    	// 스케줄 설정은 이벤트 설정 다음에 오도록
		    	if(sdcardLayout.getVisibility() == View.VISIBLE) {
		    		scheduleLayout.setBackgroundResource(R.drawable.s_setup_text_bg_middle);
		    	}
			}
		} catch (Exception e) {
			AppLog.logException(TAG4, e);
		}
    }

    /**
     * The event row takes the middle-segment background because the SD card row now follows it.
     */
    private void onSetFailed() {
    	eventLayout.setBackgroundResource(R.drawable.s_setup_text_bg_middle);
    	sdcardLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Any exception from the roster lookup is logged, and the title keeps its previous text.
     */
    private void onZoneLoaded() {
        try {
        	String nickName = (deviceManager.getRosterInfo(jid)).getNickName();
            modelNameView.setText(nickName);
		} catch (Exception e) {
			AppLog.logException(TAG4, e);
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title from the roster each time the screen comes back to the foreground.
        try {
            onZoneLoaded();
		} catch (Exception e) {
			AppLog.logException(TAG4, e);
		}
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Dismissing fires each dialog's dismiss listener, which nulls its field, so the next
    	// privacy check can show the dialog again.
    	if (manualCameraOffDialog != null) {
    		manualCameraOffDialog.dismiss();
		}
    	if (cameraOffDialog != null) {
        	cameraOffDialog.dismiss();
    	}
    }
    
    @Override
    public boolean isConnected() {
    	if(super.isConnected() == true) {
    		return true;
    	}
    	// Reached only when the base class reports no connection. If the model was not known yet,
    	// the lookup is retried and the rows and title are rebuilt. This branch always returns
    	// false after logging the ids.
    	if (AppUtils.isEmpty2(modelName)) {
    		modelName = deviceManager.getModelName2(jid);
            onSkipped();
            onZoneLoaded();
		}
        AppLog.debug2(TAG4, "[onRosterUpdated] jid: " + jid);
        AppLog.debug2(TAG4, "[onRosterUpdated] privateKey: " + privateKey);
        AppLog.debug2(TAG4, "[onRosterUpdated] modelName: " + modelName);
		return false;
    }

    @Override
	public void onClick(final View view) {
    	try {
			currentView = view;
			IpcManager.getInstance().cancelAll(); // Timer canceled.
			// The privacy check gates only the general, schedule and SD card rows of
			// isV6410PnModel cameras. Other rows, and all other models, go straight to
			// recycleViews.
			if(AppUtils.isV6410PnModel(modelName)) {
				switch (view.getId()) {
				case R.id.generalLayout:
				case R.id.scheduleLayout:
				case R.id.sdcardLayout: // PrivacyMode Check.
					checkPrivacyMode();
				break;
				default:
					recycleViews(view);	
				break;
				}
			} else {
				recycleViews(view);
			}
		} catch (Exception e) {
			AppLog.logException(TAG4, e);
		}
    }

	private void showCameraNotConnected() {
		// Registers the callback through the base activity. When onDone fires it shows the
		// not-connected toast and returns to the main tab.
		setDialogListener(new SimpleCallback() {
			@Override
			public void onDone() {
				AppLog.debug2(TAG4, "[onTimeOut]");
				ToastHelper.makeText(CameraSetup.this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
		});
	}

	/**
	 * Sends one batched GET request. The system configuration is included only when no firmware
	 * version is cached for jid, followed by the privacy mode setting and the date-time. With a
	 * cached version the batch holds 2 commands, otherwise 3. The typed onResult overloads store
	 * each reply in cameraSession, and onSuccess reads them back.
	 */
	private void checkPrivacyMode() {
		AppLog.debug2(TAG4, "[checkPrivacyMode]");
		showProgressDialog();
		if (cameraSession == null) {
			cameraSession = new DataHolder();
		}
		
		//현재날짜 조회 추가.. DateTime값 확인 해야함.
		String serialNumber = deviceManager.getFirmwareVersion(jid);
		ArrayList<ConnectionConfig> configs = new ArrayList<ConnectionConfig>();
		if (AppUtils.isEmpty2(serialNumber)) {
			ConnectionConfig cmdSystem = new ConnectionConfig(Action.ACTION_GET, Command.CMD_SYSTEM_CONFIGURATION);
			configs.add(cmdSystem);
		}
		ConnectionConfig cmdSchedule = new ConnectionConfig(Action.ACTION_GET, Command.CMD_PRIVACY_MODE_SETTING);
		configs.add(cmdSchedule);
		ConnectionConfig cmdTime = new ConnectionConfig(Action.ACTION_GET, Command.CMD_DATETIME);
		configs.add(cmdTime);

		IpcManager.getInstance().send(jid, modelName, configs, cameraSession, new AcceptAllListener() {

			@Override
			public void onSuccess() {
		        AppLog.debug2(TAG4, "[checkPrivacyMode] onSuccess");
				String serialNumber = null;
				serialNumber = deviceManager.getFirmwareVersion(jid);
				// Falls back to the serial number from the system configuration reply, which was
				// requested only when the cached value was empty.
				if (AppUtils.isEmpty2(serialNumber)) {
					DeviceIdentityData _systemConfig = cameraSession.getDeviceIdentity();
					if (_systemConfig != null) {
						serialNumber = _systemConfig.getSerialNumber();
					}
				}
				// With no identifier from either source the privacy state cannot be computed, so
				// this case is handled like a timeout.
				if (AppUtils.isEmpty2(serialNumber)) {
					onTimeout();
					return;
				} 
				handlePrivacyMode(cameraSession.getGroupInfo(), cameraSession.getServerInfo(), serialNumber);
			}

			@Override
			public void onTimeout() {
		        AppLog.debug2(TAG4, "[checkPrivacyMode] onTimeout");
		        closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
			
			@Override
			public void onError(int type) {
		        AppLog.debug2(TAG4, "[checkPrivacyMode] error");
		        closeProgressDialog();
				ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
				navigateTo(MainTab.class, null);
			}
			
	        /**
	         * 카메라 기본 정보.
	         */
	        @Override
	        public boolean onResult(DeviceIdentityData systemConfig) {
		        AppLog.debug2(TAG4, "[checkPrivacyMode] onReceiveGetCmdSystem");
				cameraSession.setDeviceIdentity(systemConfig);
	            return true;
	        }
	        
	        /**
	         * 프라이버시 모드 설정 값.
	         */
	        @Override
	        public boolean onResult(CameraOffScheduleData schedule) {
				cameraSession.setGroupInfo(schedule);
 		        AppLog.debug2(TAG4, "[checkPrivacyMode] onReceiveGetSchedule ======================");
			    AppLog.debug2(TAG4, " * PrivacyMode: " + schedule.getCameraState());
			    AppLog.debug2(TAG4, " * isResume   : " + schedule.isManualOverride());
			    AppLog.debug2(TAG4, " * isEnable   : " + schedule.isEnabled());
			    AppLog.debug2(TAG4, " * Schedule   : " + Arrays.deepToString(schedule.getSchedule()));
 		        AppLog.debug2(TAG4, "============================================================== ");
	            return true;
	        }
	        
	        /**
	         * 카메라 현재 날짜 정보.
	         */
	        @Override
	        public boolean onResult(SystemInfo time) {
		        AppLog.debug2(TAG4, "[checkPrivacyMode] onReceiveGetCmdDateTime");
				cameraSession.setServerInfo(time);
				return true;
	        }
	        
		});
	}

	/**
	 * Converts the camera's reported time to a calendar and asks the schedule for a state. NORMAL
	 * continues to the tapped screen. A manual camera-off, with or without a scheduled one, asks
	 * to resume and clear the override, and a scheduled-only camera-off asks to resume. For
	 * NOT_SUPPORTED_FIRMWARE_VERSION the state is evaluated again from the calendar alone, where
	 * only CAMERA_OFF blocks and every other state proceeds.
	 */
	private void handlePrivacyMode(CameraOffScheduleData schedule, SystemInfo time, String serialNumber) {
		GregorianCalendar timeMil = AppUtils.getCalendarFromCameraTime(time);
		CameraOffStatus state = schedule.getStatus(timeMil, serialNumber);
		AppLog.debug2(TAG4, "[handlePrivacyMode] PrivacyState = " + state);
		switch (state) {
		case NORMAL:
			recycleViews(currentView);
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
		case NOT_SUPPORTED_FIRMWARE_VERSION:
			CameraOffStatus status = schedule.getStatusForCalendar(timeMil);
			switch (status) {
				case CAMERA_OFF:
					closeProgressDialog();
					showCameraOffDialog();
					break;
				case NOT_SUPPORTED_FIRMWARE_VERSION:
				case MANUAL_CAMERA_OFF:
				case MANUAL_CAMERA_OFF_SCHEDULE_CAMERA_OFF:
				case NORMAL:
					recycleViews(currentView);
					break;
				default:
					break;
			}
			break;
		default:
			break;
		}
	}

	private void showManualCameraOffDialog() {
    	// Returns early while the dialog is already showing, so repeated replies cannot stack
    	// dialogs.
    	if (manualCameraOffDialog != null) {
    		return;
		}
        AppLog.debug2(TAG4, "[showCameraOffPrivacyModeDialog]");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
    	builder.setMessage(R.string.alert_privacy_mode_check_manual_camera_off_in_setting);
    	builder.setCancelable(false);
    	builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// Set before either request is sent, so each success counts down from 2 and
    			// navigation waits for both.
    			pendingPrivacyRequests = 2;
    			showProgressDialog();
    			requestPrivacyResume();
    			requestManualPrivacyDisable();
    		}
    	});
    	// OK is attached as the negative button and Cancel as the positive one. Cancel only
    	// dismisses, so the user stays on this menu.
    	builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
		    	if (manualCameraOffDialog != null) {
		    		manualCameraOffDialog.dismiss();
				}
    		}
    	});
    	manualCameraOffDialog = builder.create();
    	manualCameraOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    		@Override
    		public void onDismiss(DialogInterface arg0) {
    			// Clearing the field lets the next check build a fresh dialog.
    			manualCameraOffDialog = null;
    		}
    	});
    	manualCameraOffDialog.setCanceledOnTouchOutside(false);
    	manualCameraOffDialog.show();
    }

	private void showCameraOffDialog() {
    	if (cameraOffDialog != null) {
    		return;
		}
        AppLog.debug2(TAG4, "[showCameraOffPrivacyModeDialog]");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
    	builder.setMessage(R.string.alert_privacy_mode_check_camera_off_in_setting);
    	builder.setCancelable(false);
    	builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// Only the resume request is sent here, so a single success is enough.
    			pendingPrivacyRequests = 1;
    			showProgressDialog();
    			requestPrivacyResume();
    		}
    	});
    	builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
		    	if (cameraOffDialog != null) {
		    		cameraOffDialog.dismiss();
				}
    		}
    	});
    	cameraOffDialog = builder.create();
    	cameraOffDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    		@Override
    		public void onDismiss(DialogInterface arg0) {
    			cameraOffDialog = null;
    		}
    	});
    	cameraOffDialog.setCanceledOnTouchOutside(false);
    	cameraOffDialog.show();
    }
    
    /**
     * Clears the override flag on the schedule stored in cameraSession and sends it back with a
     * SET. It relies on checkPrivacyMode having filled the group info already.
     */
    private void requestManualPrivacyDisable() {
        AppLog.debug2(TAG4, "[requestManualPrivacyDisable]");
        ArrayList<ConnectionConfig> ipcConfigs = new ArrayList<ConnectionConfig>();
        ConnectionConfig configSetPrivacy = new ConnectionConfig(Action.ACTION_SET, Command.CMD_PRIVACY_MODE_SETTING);
        cameraSession.getGroupInfo().setOverrideOn(false);
        ipcConfigs.add(configSetPrivacy);
        IpcManager.getInstance().send(jid, modelName, ipcConfigs, cameraSession, new AcceptAllListener() {

			@Override
			public void onSuccess() {
		        AppLog.debug2(TAG4, "[requestManualPrivacyDisable] onSuccess");
				// Whichever of the two requests succeeds last brings the count to 0 and starts
				// navigation.
				if (--pendingPrivacyRequests <= 0) {
					recycleViews(currentView);
				}
			}

			@Override
			public void onError(int type) {
		        AppLog.debug2(TAG4, "[requestManualPrivacyDisable] error");
				closeProgressDialog();
				handlePrivacyTimeout();			
			}

			@Override
			public void onTimeout() {
		        AppLog.debug2(TAG4, "[requestManualPrivacyDisable] onTimeout");
				closeProgressDialog();
				handlePrivacyTimeout();			
			}
		});
    }

	/**
	 * Sends RESUME for the privacy mode together with a PTZ preset START in one batch. Before
	 * sending, it stores an ImageSettingsData with sensitivity 1 in cameraSession as storage info.
	 */
	private void requestPrivacyResume() {
        AppLog.debug2(TAG4, "[requestResumePrivacyMode]");
        ArrayList<ConnectionConfig> ipcConfigs = new ArrayList<ConnectionConfig>();
        ConnectionConfig configResumePrivacy = new ConnectionConfig(Action.ACTION_RESUME, Command.CMD_PRIVACY_MODE_SETTING);
        ConnectionConfig configSetPtzPreset = new ConnectionConfig(Action.ACTION_START, Command.CMD_PTZ_PRESET);
        ipcConfigs.add(configResumePrivacy);
        ipcConfigs.add(configSetPtzPreset);
        ImageSettingsData image = new ImageSettingsData();
        image.setSensitivity(1);
        cameraSession.setStorageInfo(image);
     
        IpcManager.getInstance().send(jid, modelName, ipcConfigs, cameraSession, new AcceptAllListener() {
			@Override
			public void onSuccess() {
				AppLog.debug2(TAG4, "[requestPrivacyResume] onSuccess");
				// Shares pendingPrivacyRequests with requestManualPrivacyDisable, so either
				// request's success may be the one that proceeds.
				if (--pendingPrivacyRequests <= 0) {
					recycleViews(currentView);
				}
			}

			@Override
			public void onError(int type) {
		        AppLog.debug2(TAG4, "[requestPrivacyResume] error");
		        closeProgressDialog();
				handlePrivacyTimeout();
			}

			@Override
			public void onTimeout() {
		        AppLog.debug2(TAG4, "[requestPrivacyResume] onTimeout");
		        closeProgressDialog();
				handlePrivacyTimeout();
			}
		});
    }
	
	/**
	 * real function of menu
	 */
	private void recycleViews(View v) {
		//connected 
		if(liveManager != null && connectionManager.isLoggedIn() && !AppUtils.isEmpty2(privateKey)) {
			// Goes on only when liveManager exists, the user is logged in and a private key is
			// present. An unavailable roster entry or an unknown model also ends in the
			// not-connected path.
			if(deviceManager.getRosterInfo(jid).isAvailable() == false || AppUtils.isUnknownModel(modelName)) {
				showCameraNotConnected();
				return;
			}
			
	        // Replaces the live callback on each call. Only onCameraUpdate opens a screen: the
	        // tapped row's id chooses the activity, and the extras carry this screen's jid and
	        // key.
	        liveManager.setCallback(new LiveCertificateCallback() {
				
				@Override
		        public void onTimeout() {
					ToastHelper.makeText(getApplicationContext(), getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
					navigateTo(MainTab.class, null); // navigate camera home
				}

				@Override
				public void onRetry() {
			        showProgressDialog();
				}
				
				@Override
				public void onNextActivity(int type, int retry, String serialNumber, Packet receivePkt) {
					showProgressDialog();
				}
				
				@Override
		        public void onCameraUpdate(int cmd, String tempKey, String jid, byte[] data) {
		            DeviceIdentityData systemConfig = new DeviceIdentityData(data);
	                // The serial number parsed from the reply is passed on under the
	                // extrasFirmwareVersion key.
	                String modelName = systemConfig.getSerialNumber();
					Bundle bundle = new Bundle();
					bundle.putString("JID", CameraSetup.this.jid);
					bundle.putString("privateKey", CameraSetup.this.privateKey);
					bundle.putString("extrasFirmwareVersion", modelName);
					
					// Ids of rows not listed here fall through without navigating.
					switch (v.getId()) {
					case R.id.generalLayout:
						navigateTo(GeneralSetup.class, bundle);
						break;
					case R.id.timeLayout:
						navigateTo(TimeSetup.class, bundle);
						break;
			        case R.id.networkLayout:
							navigateTo(NetworkSetup.class, bundle);
						break;
			        case R.id.eventLayout:
						navigateTo(EventSetup.class, bundle);
						break;
					case R.id.scheduleLayout:
						navigateTo(ScheduleSetup.class, bundle);
						break;
					case R.id.sdcardLayout:
						navigateTo(SdCardSetup.class, bundle);
						break;
					}
		        }
			});
	        // Starts the live check, whose callbacks above finish the flow.
	        liveManager.checkNextActivityWithPrompt(2, jid, privateKey, false, false);
		} else {
			showCameraNotConnected();
		}
	}

	/**
	 * Shared exit for the error and timeout paths of both privacy requests: it shows the
	 * not-connected toast and returns to the main tab.
	 */
	private void handlePrivacyTimeout() {
		AppLog.debug2(TAG4, "[handlePrivacyTimeout]");
		closeProgressDialog();
		ToastHelper.makeText(this, getString(R.string.Camera_Not_Connected), Toast.LENGTH_SHORT).show();
		navigateTo(MainTab.class, null);
	}
    
}
