/*
 * Runs one camera-setup wizard step where the user turns push alarm, motion detection and audio
 * detection on or off for the camera identified by jid. When the step is shown it registers six
 * reply listeners and reads the current settings. The read uses one of two request chains, chosen
 * by hasModelName(), and the replies fill the check boxes. Pressing next writes changed values
 * back through the same chain before goNext(). In every listener, result 1 stores the received
 * data and asks for the next item, ending in refreshUi3, while result 0 sends the next cached
 * object, ending in goNext. Listeners and request methods share isLoading, pendingCommands,
 * savedState and configRepository.
 */
package com.priveria.shc.main.wizard;

import static com.priveria.shc.data.config.Packet.Action.ACTION_GET;
import static com.priveria.shc.data.config.Packet.Action.ACTION_SET;
import static com.priveria.shc.data.config.Packet.Command.CMD_AD_EVENT;
import static com.priveria.shc.data.config.Packet.Command.CMD_GOOGLE_CONFIGURATION;
import static com.priveria.shc.data.config.Packet.Command.CMD_VA_CONFIGURATION;
import static com.priveria.shc.data.config.Packet.Command.CMD_XMPP_CONFIG;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.common.SimpleCallback;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.common.cache.StateCleaner;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.EnableData;
import com.priveria.shc.data.config.EnableFlag;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.MotionDetectionData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.Packet.Action;
import com.priveria.shc.data.config.Packet.Command;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.ToastHelper;
import com.priveria.shc.xmpp.CommandPacketBuilder;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;

public class WifiDirectEventFragment extends BaseStepFragment {

	/**
	 * Tag for every log line in this class; several messages also repeat it as a prefix.
	 */
	private static final String TAG = "b";

	private CheckBox pushAlarmCheck;
	private CheckBox motionDetectionCheck;
	private CheckBox audioDetectionCheck;
	private Button nextButton;
	/**
	 * Set in registerListeners; the check-box click handlers and all requests use it, so they
	 * depend on the step having been shown first.
	 */
	private CommandPacketBuilder xmppManager = null;
	/**
	 * Created once and kept when the step is shown again, so data read from the camera survives a
	 * re-show.
	 */
	private DataHolder configRepository = null;
	private PresenceManager deviceManager = null;
	private StateCleaner stateCleaner = null;
	/**
	 * Values as last read from the camera. It stays null until the first refreshUi3, and while it
	 * is null isSettingsChanged returns false.
	 */
	private DetectionState savedState = null;
	/**
	 * Holds at most one entry, because each request clears the list and then adds the command it
	 * just sent. processNextCommand uses that entry to resend after a roster update.
	 */
	private ArrayList<ConnectionConfig> pendingCommands = new ArrayList<>();
	/**
	 * True while a request is out. onRosterUpdated checks it to decide whether to resend the
	 * queued command.
	 */
	private boolean isLoading = false;
	/**
	 * Records which check box started the target-lock query, so the dialog's cancel button
	 * unchecks that same box.
	 */
	private boolean motionTrackingRequested = false;
	
	/**
	 * Snapshot of the three settings as loaded, compared against the check boxes to detect user
	 * changes.
	 */
	class DetectionState {
	       private boolean pushAlarm;
	       private boolean motionDetection;
			private boolean audioDetection;

	       public boolean getPushAlarm() {
	           return pushAlarm;
	       }

	       public void setPushAlarm(boolean pushAlarm) {
	           this.pushAlarm = pushAlarm;
	       }

	       public boolean getMotionDetection() {
	           return motionDetection;
	       }

	       public void setMotionDetection(boolean motionDetection) {
	           this.motionDetection = motionDetection;
	       }

			public boolean getAudioDetection() {
				return audioDetection;
			}

			public void setAudioDetection(boolean audioDetection) {
				this.audioDetection = audioDetection;
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug2(TAG, "EventFragment onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.debug2(TAG, "EventFragment onCreateView");
		return inflater.inflate(R.layout.fragment_event_wifi_direct, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run before onShowView2, because refreshUi3 and the next button use the
		// views it looks up.
		initViews();
	}

	@Override
	public void onShowView2() {
		AppLog.debug2(TAG, "EventFragment onShowView()");
		// Runs on every show and replaces the listener hub given to StateCleaner.
		registerListeners();

		// Settings are read only when the camera is in the roster and its model is known.
		// Otherwise the step drops any queued command and only shows the message.
		if(PresenceManager.getInstance().isRosterEntry(jid) && !(AppUtils.isUnknownModel(modelName))) {
			requestCreateData2();
		} else {
			isLoading = true;
			pendingCommands.clear();
			showMessage(notConnectedListener);
		}
	}

	@Override
	public boolean onRosterUpdated() {
		ActivityStack stack = ActivityStack.getInstance();
		// Without a root activity, and with the top screen not in the excluded list, the wizard is
		// left for RootActivity with wizardType 10000 and flag 104. This is the same bundle
		// onLoginSuccess uses.
		if(!stack.isTopInExcludedList() && !stack.hasRootActivity2()) {
			hideProgress();
			AppLog.info2(TAG,
					"[onRosterUpdated] hasRootActivity: false. Go to CameraList");
			// There is no rootActivity. Go to CameraList
			Bundle bundle = new Bundle();
			bundle.putInt("wizardType", 10000);
			bundle.putInt("flag", 104);
			openScreen(RootActivity.class, bundle);
		} else if(isLoading) {
			processNextCommand();
		} else {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		PresenceManager deviceManager = PresenceManager.getInstance();
		
		// After login, a camera missing from the roster or of unknown model leaves the wizard with
		// a toast and the same RootActivity bundle as onRosterUpdated.
		if(!deviceManager.isRosterEntry(jid) || AppUtils.isUnknownModel(modelName)) {
			AppLog.debug2(TAG, "[onLoginSuccess] isExistJid = " + deviceManager.isRosterEntry(jid));
			AppLog.debug2(TAG, "[onLoginSuccess] isUnknownModel = " + AppUtils.isUnknownModel(modelName));
			ToastHelper.makeText(getActivity(),
							getActivity().getString(R.string.Camera_Not_Connected),
							Toast.LENGTH_LONG).show();
			// There is no rootActivity. Go to CameraList
			Bundle bundle = new Bundle();
			bundle.putInt("wizardType", 10000);
			bundle.putInt("flag", 104);
			openScreen(RootActivity.class, bundle);
		}
	}

	private void initViews() {
		pushAlarmCheck = getView().findViewById(R.id.cbPushAlarm);
		motionDetectionCheck = getView().findViewById(R.id.cbMotionDetection);
		audioDetectionCheck = getView().findViewById(R.id.cbAudioDetection);

		pushAlarmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}			
		});
		
		motionDetectionCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only on isV6410PnModel models, and only when the box becomes checked. It
				// asks for target-lock state with an empty payload, and the reply reaches
				// targetLockListener.
				if(!AppUtils.isV6410PnModel(modelName)) {
					return;
				}
				
				boolean isChecked = motionDetectionCheck.isChecked();
				AppLog.debug2(TAG, "[MotionDetection] clicked isChecked:" + isChecked);
				
				if(isChecked) {
					// True tells the later dialog that the motion box asked.
					motionTrackingRequested = true;
					showMessage(notConnectedListener);
					xmppManager.setCommandHeader(Packet.Command.CMD_TRACKING_TARGETLOCK, Packet.Action.ACTION_GET, 0);
					xmppManager.packPacket(null, true, jid);
				}
			}
		});
		
		audioDetectionCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppUtils.isV6410PnModel(modelName)) {
					return;
				}
				
				boolean isChecked = audioDetectionCheck.isChecked();
				AppLog.debug2(TAG, "[MotionDetection] clicked isChecked:" + isChecked);
				
				if(isChecked) {
					// False tells the later dialog that the audio box asked.
					motionTrackingRequested = false;
					showMessage(notConnectedListener);
					xmppManager.setCommandHeader(Packet.Command.CMD_TRACKING_TARGETLOCK, Packet.Action.ACTION_GET, 0);
					xmppManager.packPacket(null, true, jid);
				}
			}
		});

		nextButton = getView().findViewById(R.id.btnNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings are sent only when something differs from what was loaded. Otherwise
				// the step advances at once.
				if(isSettingsChanged()) {
					requestSetData2();
				} else {
					goNext();
				}
			}
		});
		// Stays disabled until refreshUi3 has filled the boxes and savedState. This keeps next
		// from running a write before the cached objects it uses exist.
		nextButton.setEnabled(false);
	}

	private void registerListeners() {
		xmppManager = CommandPacketBuilder.getInstance();
		deviceManager = PresenceManager.getInstance();
		stateCleaner = StateCleaner.getInstance();
		if(configRepository == null) {
			configRepository = new DataHolder();
		}

		// A fresh hub on each show, carrying all six reply listeners. StateCleaner receives it
		// together with the activity.
		XmppListenerHub xmppListener = new XmppListenerHub();
		xmppListener.setTrackInfoListener(vaListener);
		xmppListener.setTrackListener(va6410Listener);
		xmppListener.setGroupListener(googleListener);
		xmppListener.setDataListener(adListener);
		xmppListener.setUpdateListener(xmppConfigListener);
		xmppListener.setAckListener(targetLockListener);
		
		stateCleaner.setChannelState(getActivity(), xmppListener);
	}

	private SimpleCallback notConnectedListener = new SimpleCallback() {
		@Override
		public void onDone() {
			try {
				// The loading state is cleared before the dialog so a later roster update does not
				// resend. Any exception, such as a missing activity, is only logged.
				isLoading = false;
				pendingCommands.clear();
				BaseActivity parent = (BaseActivity) getActivity();
				parent.showDefaultDialog(getString(R.string.Camera_Not_Connected), dialogListener);
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
		}
	};

	private ViewEventListener dialogListener = new ViewEventListener() {

		@Override
		public void onShow() {
		}

		@Override
		public void onRetry() {
		}

		@Override
		public void onDismiss() {
		}

		@Override
		public void onClick() {
			// Of the dialog events, only a click does anything: it navigates to MainTab with no
			// extras.
			BaseActivity parent = (BaseActivity) getActivity();
			parent.navigateTo(MainTab.class, null);
		}

		@Override
		public void onHide() {
		}
	};

	/**
	 * Starts the read chain. The first command depends on hasModelName(), and it replaces whatever
	 * was queued.
	 */
	private void requestCreateData2() {
		AppLog.debug2(TAG, TAG + "requestCreateData() ");
		try {
			isLoading = true;
			showMessage(notConnectedListener);
			
			if (hasModelName()) {
				AppLog.debug2(TAG, TAG + "CMD_XMPP_CONFIG");
				pendingCommands.clear();
				pendingCommands.add(new ConnectionConfig(ACTION_GET, CMD_XMPP_CONFIG));
				xmppManager.buildGetPacket(CMD_XMPP_CONFIG, ACTION_GET, 0, jid);
			} else {
				AppLog.debug2(TAG, TAG + "CMD_GOOGLE_CONFIGURATION");
				pendingCommands.clear();
				pendingCommands.add(new ConnectionConfig(ACTION_GET, CMD_GOOGLE_CONFIGURATION));
				xmppManager.buildGetPacket(CMD_GOOGLE_CONFIGURATION, ACTION_GET, 0, jid);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Returns true if any box differs from savedState or a target-lock reply is stored. For
	 * example, loaded push=true, motion=false, audio=false with the user ticking motion gives
	 * true. A null savedState or any exception gives false.
	 */
	private boolean isSettingsChanged() {
		boolean ret = false;
		
		try {
			if (savedState != null) {
				boolean oldPushAlarm = savedState.getPushAlarm();
				boolean oldMotionDetection = savedState.getMotionDetection();
				boolean oldAudioDetection = savedState.getAudioDetection();
				boolean newPushAlarm = pushAlarmCheck.isChecked();
				boolean newMotionDetection = motionDetectionCheck.isChecked();
				boolean newAudioDetection = audioDetectionCheck.isChecked();

				// A stored target-lock reply is kept unless the dialog's cancel cleared it. It
				// forces the write chain even with unchanged boxes, so adListener can send the
				// stop command.
				FlagBlockData flag = configRepository.getAccessInfo();
				if(flag != null) {
					ret = true; // For Motion Tracking
				}
				
				if (oldPushAlarm != newPushAlarm) {
					ret = true;
				}

				if (oldMotionDetection != newMotionDetection) {
					ret = true;
				}
				
				if(oldAudioDetection != newAudioDetection) {
					ret = true;
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		return ret;
	}
	
	/**
	 * Copies the boxes into the cached objects and sends only the first one; the listeners send
	 * the rest. If a getter returns null, the exception is logged, nothing is sent and isLoading
	 * stays true.
	 */
	private void requestSetData2() {
		AppLog.debug2(TAG, TAG + "requestSetData() ");
		try {
			isLoading = true;
			showMessage(notConnectedListener);
			
			if(hasModelName()) {
				EnableData enable = configRepository.getEnableData();
				IpcVaConfigData vaConfig = configRepository.getIpcVaConfig();
				AudioData ad = configRepository.getAccountInfo();
				// In this branch push alarm goes to EnableData, motion to the IpcVaConfigData
				// data-type flag, and audio to AudioData.
				enable.setEnabled(pushAlarmCheck.isChecked());
				vaConfig.setDataTypeEnabled(motionDetectionCheck.isChecked());
				ad.setAudioEnabled(audioDetectionCheck.isChecked());
				
				// update XmppConfiguration
				pendingCommands.clear();
				pendingCommands.add(new ConnectionConfig(ACTION_SET, CMD_XMPP_CONFIG));
				xmppManager.sendXmppConfiguration(enable, jid);
			} else {
				EnableFlag flag = configRepository.getSystemInfo();
				MotionDetectionData motionData = configRepository.getMotionDetection();
				
				// In this branch push alarm goes to EnableFlag, while the motion and audio boxes
				// become MotionDetectionData's motion and tamper flags.
				flag.setFlag(pushAlarmCheck.isChecked());
				motionData.setMotionEnabled(motionDetectionCheck.isChecked());
				motionData.setTamperEnabled(audioDetectionCheck.isChecked());
				
				// update GoogleConfiguration
				pendingCommands.clear();
				pendingCommands.add(new ConnectionConfig(ACTION_SET, CMD_GOOGLE_CONFIGURATION));
				xmppManager.sendGoogleConfiguration(flag, jid);
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Fills the boxes and savedState from the same values, so isSettingsChanged starts out false.
	 * It then enables next and hides the progress indicator; a read chain calls it on its last
	 * reply.
	 */
	private void refreshUi3() {
		try {
			AppLog.debug2(TAG, "==refreshUi()==");
			// A new snapshot replaces the old one on each call.
			savedState = new DetectionState();
			
			if(hasModelName()) {
				EnableData enable = configRepository.getEnableData();
				IpcVaConfigData vaConfig = configRepository.getIpcVaConfig();
				AudioData ad = configRepository.getAccountInfo();
				boolean isEnabled = enable.isEnabled();
				boolean isMotionEnabled = vaConfig.isDataTypeEnabled();
				boolean isAudioEnabled = ad.isAudioEnabled();

				pushAlarmCheck.setChecked(isEnabled);
				motionDetectionCheck.setChecked(isMotionEnabled);
				audioDetectionCheck.setChecked(isAudioEnabled);

				savedState.setPushAlarm(isEnabled);
				savedState.setMotionDetection(isMotionEnabled);
				savedState.setAudioDetection(isAudioEnabled);
			} else {
				EnableFlag flag = configRepository.getSystemInfo();
				MotionDetectionData motionData = configRepository.getMotionDetection();
				boolean isFlagSet = flag.isFlag();
				boolean isMotionEnabled = motionData.isMotionEnabled();
				boolean isTamperEnabled = motionData.isTamperEnabled();

				pushAlarmCheck.setChecked(isFlagSet);
				motionDetectionCheck.setChecked(isMotionEnabled);
				audioDetectionCheck.setChecked(isTamperEnabled);

				savedState.setPushAlarm(isFlagSet);
				savedState.setMotionDetection(isMotionEnabled);
				savedState.setAudioDetection(isTamperEnabled);				
			}
			
			nextButton.setEnabled(true);
			hideProgress();
			
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	/**
	 * Takes the single queued command and reissues its whole read or write. Both command types
	 * lead to the same two methods, which pick their branch from hasModelName() themselves. An
	 * empty queue does nothing.
	 */
	private void processNextCommand() {
		if(pendingCommands.size() <= 0) {
			return;
		}
		
		ConnectionConfig config = pendingCommands.remove(0);
		
		if( config != null ) {
			isLoading = true;
			
			Command command = config.getMode();
			Action action = config.getState();			
			
			if(command.equals(CMD_XMPP_CONFIG)) {
				
				if(action.equals(ACTION_GET)) {
					requestCreateData2();
				}
				else if(action.equals(ACTION_SET)) {
					requestSetData2();
				}
			}
			else if(command.equals(CMD_GOOGLE_CONFIGURATION)) {
				if(action.equals(ACTION_GET)) {
					requestCreateData2();
				}
				else if(action.equals(ACTION_SET)) {
					requestSetData2();
				}				
			}
		}
	}
	
	/**
	 * The first listener (logged as cancel) unchecks the box that asked and drops the stored
	 * reply, so no stop is sent. The second (ok) keeps the reply with its flag cleared.
	 */
	private void showAutoTrackingAlertDialog(final boolean isMotionTrackingRequested) {
		showDialog(getString(R.string.motion_detection_enable_pop_up),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppLog.debug2(TAG, "[showAutoTrackingAlertDialog] cancel button clicked.");
						
						if(isMotionTrackingRequested) {
							motionDetectionCheck.setChecked(false);
						} else {
							audioDetectionCheck.setChecked(false);
						}
						configRepository.setFlagBlock((FlagBlockData) null);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppLog.debug2(TAG, "[showAutoTrackingAlertDialog] ok button clicked.");
						// stop auto tracking
						FlagBlockData data = configRepository.getAccessInfo();
						// Changes the stored object in place. adListener later sends its getData()
						// with ACTION_STOP.
						data.setFlag(false);
					}
				});
	}

	private XmppListenerHub.GroupListener googleListener = new XmppListenerHub.GroupListener() {
		
		@Override
		public void onEvent(int result, EnableFlag flag) {
			AppLog.debug2(TAG, TAG + "   OnReceiveCmdGoogleListener");
			// Result 1 stores the received EnableFlag and asks for the VA configuration. Result 0
			// sends the cached MotionDetectionData. Other results are ignored.
			switch( result ) {
			case 0:
				// motion detection so... CMD_VA_CONFIGURATION to camera
				try {
					MotionDetectionData motionData = configRepository.getMotionDetection();
					xmppManager.sendVaConfiguration(motionData, jid);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			case 1:
				// push alarm so... CMD_VA_CONFIGURATION to camera
				try {
					configRepository.setSystemInfo(flag);
					xmppManager.buildGetPacket(CMD_VA_CONFIGURATION, ACTION_GET, 0, jid);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			default:
				break;
			}
		}
	};

	private XmppListenerHub.TrackInfoListener vaListener = new XmppListenerHub.TrackInfoListener() {
		
		@Override
		public void onEvent(int result, MotionDetectionData mdData) {
			AppLog.debug2(TAG, TAG + "   OnReceiveCmdVaListener");
			
			// Result 0 ends this write chain and advances. Result 1 stores the motion data and
			// ends the read chain by refreshing the UI.
			switch( result ) {
			case 0:
				try {
					isLoading = false;
					pendingCommands.clear();
					goNext();
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			case 1:
				try {
					isLoading = false;
					pendingCommands.clear();
					configRepository.setMotionDetection(mdData);
					refreshUi3();
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			default:
				break;
			}
		}
	};

	private XmppListenerHub.TrackListener va6410Listener = new XmppListenerHub.TrackListener() {
		
		@Override
		public void onEvent(int result, IpcVaConfigData ipcVa6410Config) {
			AppLog.debug2(TAG, TAG + "   OnReceiveCmdVaListener6410");
			
			// Result 0 sends the cached AudioData next. Result 1 stores the IPC VA configuration
			// and asks for the AD event.
			switch( result ) {
			case 0:
				try {
					AudioData ad = configRepository.getAccountInfo();
					xmppManager.sendAdEvent(ad, jid);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			case 1:
				try {
					configRepository.setIpcVaConfig(ipcVa6410Config);
					xmppManager.buildGetPacket(CMD_AD_EVENT, ACTION_GET, 0, jid);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private XmppListenerHub.DataListener adListener = new XmppListenerHub.DataListener() {
		
		@Override
		public void onEvent(int result, AudioData audioData) {
			AppLog.debug2(TAG, TAG + "   OnReceiveCmdAdListener");
			
			switch( result ) {
			// Result 0 is the last write step. With a stored target-lock reply it sends a stop
			// carrying that payload, and targetLockListener then advances; without one the step
			// finishes here.
			case 0:
				try {
					FlagBlockData trackInfo = configRepository.getAccessInfo();
					if(trackInfo != null) {
						xmppManager.setCommandHeader(Packet.Command.CMD_TRACKING_TARGETLOCK, Packet.Action.ACTION_STOP, 0);
						xmppManager.packPacket(trackInfo.getData(), true, jid);
					} else {
						pendingCommands.clear();
						isLoading = false;
						goNext();
					}
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			case 1:
				try {
					// Result 1 stores the audio data and ends the read chain.
					pendingCommands.clear();
					isLoading = false;
					configRepository.setAccountInfo(audioData);
					refreshUi3();
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private XmppListenerHub.UpdateListener xmppConfigListener = new XmppListenerHub.UpdateListener() {
		
		@Override
		public void onEvent(int result, EnableData enableData) {
			AppLog.debug2(TAG, TAG + "   OnReceiveCmdXmppConfigListener");
			
			// Result 0 sends the cached IpcVaConfigData through the alternate VA send. Result 1
			// continues only for supported models; others just stop loading, and the next button
			// stays disabled. There is no default case.
			switch( result ) {
				case 0:
					try {
						IpcVaConfigData vaConfig = configRepository.getIpcVaConfig();
						xmppManager.sendVaConfigurationAlt(vaConfig, jid);
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
				case 1:
					try {
						// This local hides the field of the same name and uses the model
						// PresenceManager reports for jid.
						String modelName = deviceManager.getModelName2(jid);
						if(AppUtils.isSupportedModel(modelName)) {
							configRepository.setEnableData(enableData);
							xmppManager.buildGetPacket(CMD_VA_CONFIGURATION, ACTION_GET, 0, jid);
						} else {
							isLoading = false;
							pendingCommands.clear();
						}
					} catch (Exception e) {
						AppLog.logException(TAG, e);
					}
					break;
			}
		}
	};

	private XmppListenerHub.AckListener targetLockListener = new XmppListenerHub.AckListener() {
		
		@Override
		public void onEvent(int result, FlagBlockData flagBlockData) {
			AppLog.debug2(TAG, TAG + "   OnReceiveCmdXmppConfigListener");
			
			// Result 0 finishes and advances. Result 1 answers the check-box query and stores the
			// reply even when tracking is off, which alone makes isSettingsChanged true. The
			// dialog appears only when the flag is set.
			switch(result) {
			case 0:
				try {
					isLoading = false;
					pendingCommands.clear();
					
					goNext();
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			case 1:
				try {
					isLoading = false;
					pendingCommands.clear();
					
					// stop animation
					hideProgress();
					
					// Stored before the flag is checked, so a reply with tracking off is kept as
					// well.
					configRepository.setFlagBlock(flagBlockData);
					boolean isAutoTrackingEnable = flagBlockData.isFlagSet();
					AppLog.debug2(TAG, "[CMD_TRACKING_TARGETLOCK] onSuccess isAutoTrackingEnable=" + isAutoTrackingEnable);					
					
					if(isAutoTrackingEnable) {
						showAutoTrackingAlertDialog(motionTrackingRequested);
					}
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				break;
			}
		}
	};
}
