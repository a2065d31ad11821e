/*
 * Runs a list of IPC commands against one device address one at a time, sending each next command
 * only after the response to the previous one arrives. startRequest registers one response
 * listener per queued command on this hub, hands the hub to the StateCleaner registry, fills a
 * queue and sends the first entry. Each response listener forwards the decoded data to the
 * caller's ipcListeners hub, then polls and sends the next entry, and reports the last response
 * code through errorCallback once the queue is empty. GET-type entries go through sendGetCmd and
 * SET entries through sendCmdData, which reads its payload from the shared DataHolder. A
 * login-state listener restarts the whole list from a saved copy when the connection reopens
 * mid-run.
 */
package com.priveria.shc.main.setup.refactoring;

import android.content.Context;

import com.ixbelix.smartcam.CallManager;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.TimeoutWorker;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.common.cache.StateCleaner;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AccountData;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.BoolFlag;
import com.priveria.shc.data.config.BoolSetting;
import com.priveria.shc.data.config.BooleanList;
import com.priveria.shc.data.config.CameraSettingsData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.DeviceName;
import com.priveria.shc.data.config.DualFlagData;
import com.priveria.shc.data.config.EnableData;
import com.priveria.shc.data.config.EnableFlag;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.LargeTextBlock;
import com.priveria.shc.data.config.LocationInfo;
import com.priveria.shc.data.config.LongText;
import com.priveria.shc.data.config.MediaConfigurationData;
import com.priveria.shc.data.config.ModelUserAccountData;
import com.priveria.shc.data.config.MotionDetectionData;
import com.priveria.shc.data.config.NetworkConfigurationData;
import com.priveria.shc.data.config.NetworkDot11StatusData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.PlaybackTimelineData;
import com.priveria.shc.data.config.ProfileConfigManager;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.ScheduleData;
import com.priveria.shc.data.config.SettingsBlockB;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.data.config.SystemInfoData;
import com.priveria.shc.data.config.TextConfigData;
import com.priveria.shc.data.config.UserAccountData;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.data.config.VideoFormatData;
import com.priveria.shc.data.config.VolumeData;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.CommandPacketBuilder;
import com.priveria.shc.xmpp.callback.CodeCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Organizes all action to send IPC Message.<br>
 */
public class IpcRequestManager extends XmppListenerHub {
	/**
	 * Tag passed to every AppLog call in this class, including those made from the anonymous
	 * listeners and the timer task.
	 */
	private static String logTag = "a";

	/** Listener interface which responses to CMD API */
	private XmppListenerHub ipcListeners = null;

	/** callback called when the queued commands are done */
	private CodeCallback errorCallback = null;

	/**
	 * Declared as a Context but cast to BaseActivity in finishRequest, notifyError and the login
	 * listener, so callers must pass a BaseActivity or those paths throw ClassCastException.
	 */
	private Context hostService = null;
	/**
	 * Device address used for every send and for the model lookup; sendCmdData and sendGetCmd
	 * return without sending when it is empty.
	 */
	private String jid = null;

	/** list of needed response for executed command */
	private ArrayList<ConnectionConfig> cmdList = null;
	/** Queue of needed response for executed command */
	private Queue<ConnectionConfig> cmdQueue = null;

	/** Builder of IPC message */
	private CommandPacketBuilder xmppSender = null;
	/** registry to which this manager is handed */
	private StateCleaner callbackRegistry = null;
	/** source of the device model name */
	private PresenceManager settings = null;
	/** data which needs to send to IPC */
	private DataHolder dataProvider = null;

	/** Timeout timer */
	private TimeoutTask timeoutTask = null;

	/** Canceled CMD Request */
	private boolean cancelled = false;

	/**
	 * Shallow copy of the list given to the latest startRequest, kept apart from cmdList so the
	 * login listener can replay the full run after a reconnect.
	 */
	private ArrayList<ConnectionConfig> originalCmdList = null;

	/**
	 * errorCallback is invoked without a null check in notifyError, so it must be non-null;
	 * ipcListeners may be null, since every listener checks it before forwarding.
	 */
	public IpcRequestManager(CodeCallback errorCallback,
			XmppListenerHub ipcListeners, Context hostService, String jid) {
		AppLog.debug2(logTag, "IpcRequestManager   jid = " + jid);
		// Shared builder instance; sendCmdData and sendGetCmd fetch it again if it is ever null.
		xmppSender = CommandPacketBuilder.getInstance();
		settings = PresenceManager.getInstance();
		// A concurrent queue, because entries are polled from response callbacks and cleared from
		// the login callback as well as from startRequest. Since it is created here and never
		// reassigned, the later null checks on it do not fire.
		cmdQueue = new ConcurrentLinkedQueue<ConnectionConfig>();
		this.errorCallback = errorCallback;
		this.ipcListeners = ipcListeners;
		this.hostService = hostService;
		this.jid = jid;
	}

	/**
	 * Sets the listeners that are called each API.<br>
	 * 
	 * @param cmdList
	 *            list of API
	 */
	private void registerCallbacks(ArrayList<ConnectionConfig> cmdList) {
		AppLog.debug2(logTag, "=====initCallBack====");
		// Fetched on each registration rather than cached in the constructor, then kept in
		// callbackRegistry.
		callbackRegistry = StateCleaner.getInstance();

		// Registers one response handler per list entry; a command listed twice only sets the same
		// handler twice, and a command with no case in setChannelListener gets no handler.
		for (ConnectionConfig cmd : cmdList) {
			setChannelListener(cmd.getMode());
		}
		// Hands this hub, now holding the handlers set above, to the registry together with the
		// host context; this runs after the loop so the hub is complete when it is handed over.
		callbackRegistry.setChannelState(hostService, this);
		AppLog.debug2(logTag, "=====initCallBack END====");
	}

	/**
	 * Puts API list into queue.<br>
	 * 
	 * @param cmdList
	 *            list of API
	 */
	private void refillCmdQueue(ArrayList<ConnectionConfig> cmdList) {
		// Guard only; the constructor always creates the queue.
		if (cmdQueue == null) {
			AppLog.debug2(logTag, "mHeaderCmdDataQueue == null");
			return;
		}
		// Drops anything left from an earlier run so stale entries are not sent after the new
		// list.
		cmdQueue.clear();

		// offer keeps list order, so poll later returns entries first to last, which is the send
		// order.
		for (ConnectionConfig cmd : cmdList) {
			cmdQueue.offer(cmd);
		}
	}

	/**
	 * Listens connection state.<br>
	 * 
	 * @param dataProvider
	 *            data which needs to send to IPC
	 */
	private void setDataListener(final DataHolder dataProvider) {
		// Installs a login-state callback that captures this run's dataProvider; it is installed
		// again on every startRequest.
		LoginManager loginManager = LoginManager.getInstance();
		loginManager
				.setLoginStatusListener(new LoginManager.LoginStatusListener() {
					@Override
					public void onLoginStatus(CallManager.LoginState loginState,
							CallManager.LogoutReason logoutReason) {
						AppLog.debug2(logTag, "IPCRequestManager loginState = "
								+ loginState);
						// Only the open state acts; every other login state is logged and ignored.
						switch (loginState) {
						case STATE_OPEN:
							// Restarts only when entries are still waiting and the run was not
							// cancelled. When the last command is the one in flight the queue is
							// already empty, so a reconnect then does not restart.
							if (cmdQueue != null && cmdQueue.size() > 0
									&& !cancelled) {
								AppLog.debug2(logTag,
										"Restart IPC mHeaderCmdDataQueue.size() = "
												+ cmdQueue.size());
								((BaseActivity) hostService)
										.restartTimeOut();
								// Cleared here as well as in refillCmdQueue, so the remaining
								// entries cannot be polled between now and the refill.
								cmdQueue.clear();
								// Replays the whole list, not just what was left. Example: list
								// [A, B, C], A answered, B sent and pending, queue holds [C];
								// after reopen A is sent again and the queue holds [B, C]. A clone
								// is passed because startRequest clears originalCmdList; passing
								// that list itself would empty the very list being started,
								// leaving nothing to queue.
								startRequest(
										(ArrayList<ConnectionConfig>) originalCmdList
												.clone(), dataProvider);
							}
							AppLog.debug2(logTag, "isCancel = " + cancelled);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Starts CMD request.<br>
	 * 
	 * @param cmdList
	 *            to be sent of IPC
	 * @param dataProvider
	 *            IPC's data
	 */
	public void startRequest(ArrayList<ConnectionConfig> cmdList,
			DataHolder dataProvider) {
		// Entry point for a run; the caller must supply the list in send order and the DataHolder
		// that SET commands read from.
		AppLog.debug2(logTag, "==========requestStart()=========");
		try {
			// A null or empty list returns at once: nothing is sent, no callback fires and the
			// state of any earlier run is left as it was.
			if (cmdList == null || cmdList.size() == 0) {
				return;
			}

			// Installed before any send so a reconnect during this run can replay it.
			setDataListener(dataProvider);
			this.dataProvider = dataProvider;
			// A new run always starts uncancelled, even if the previous one was cancelled.
			this.cancelled = false;
			// The caller's list itself is kept, not a copy; the queue gets its own references to
			// the same entries.
			this.cmdList = cmdList;

			// Clearing the old copy cannot touch cmdList, because the login listener always passes
			// a fresh clone and callers pass their own list.
			if (originalCmdList != null) {
				originalCmdList.clear();
			}
			// ArrayList.clone is shallow: the copy is a new list holding the same ConnectionConfig
			// objects as cmdList.
			originalCmdList = (ArrayList<ConnectionConfig>) cmdList.clone();

			// Handlers must be registered before the first send, so that the first response finds
			// one.
			registerCallbacks(this.cmdList);

			// The queue now holds every entry; the first one is removed below and the rest are
			// sent one by one from the response handlers.
			refillCmdQueue(this.cmdList);

			if (cmdQueue != null && cmdQueue.size() > 0) {
				// Only the first command is sent here; each later one is sent by the handler for
				// the previous response.
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				// GET, GET_ALL and START all go through sendGetCmd and SET through sendCmdData;
				// any other action sends nothing, so no response arrives to advance the queue.
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			AppLog.logException(logTag, e);
		}
	}

	/**
	 * Sets listener of a command on this manager.<br>
	 * 
	 * @param ipcId
	 *            a command ID
	 */
	private void setChannelListener(Packet.Command ipcId) {
		// Model of the device at jid; the media and VA commands use it to choose between two
		// handler and data types.
		String model = settings.getModelName2(jid);
		switch (ipcId) {
		// Each case pairs a command with one inherited setter; the hub later fetches the matching
		// handler with the matching getter on ipcListeners.
		case CMD_NETWORK_CONFIGURATION:
			setSettingListener(networkListener);
			break;
		case CMD_DATETIME:
			setClipListener(dateTimeListener);
			break;
		case CMD_SYSTEM_CONFIGURATION:
			setSearchListener(systemListener);
			break;
		case CMD_USER:
			setRequestListener(userListener);
			break;
		case CMD_PROFILE:
			setMediaListener(profileListener);
			break;
		// Supported models get the MediaConfigurationData handler, the others the VolumeData
		// handler; sendCmdData makes the same choice for the payload, so both sides must agree on
		// the model.
		case CMD_MEDIA_CONFIGURATION:
			if (AppUtils.isSupportedModel(model)) {
				setPresetListener(mediaListener6xxx);
			} else {
				setCameraListener(mediaListener3);
			}
			break;
		// Same model split as media: IpcVaConfigData for supported models, MotionDetectionData
		// otherwise.
		case CMD_VA_CONFIGURATION:
			if (AppUtils.isSupportedModel(model)) {
				setTrackListener(vaListener6xxx);
			} else {
				setTrackInfoListener(vaListener);
			}
			break;
		case CMD_FIRMWARE_UPGRADE:
			setConnectListener(firmwareUpgradeListener);
			break;
		case CMD_WIRELESS_SCANNING:
			setStateListener(wirelessListener);
			break;
		case CMD_TIME_SEARCH:
			setStatusListener(timeSearchListener);
			break;
		case CMD_TIME_SEARCH_DETAIL:
			setRecordListener(timeSearchDetailListener);
			break;
		case CMD_CMOS_CONFIGURATION:
			setAlarmListener(cmosListener);
			break;
		case CMD_GOOGLE_CONFIGURATION:
			setGroupListener(googleListener);
			break;
		case CMD_YOUTUBE_CONFIGURATION:
			setViewListener(youtubeListener);
			break;
		case CMD_GDRIVE_CONFIGURATION:
			setDetailListener(gDriveListener);
			break;
		case CMD_GDRIVE_GET_ACCESS_TOKKEN:
			setReplyListener(gDrivePinListener);
			break;
		case CMD_GDRIVE_GET_AUTH_URL:
			setEntryListener(gDriveAuthUrlListener);
			break;
		// Both Picasa command variants share one handler, and sendCmdData and sendGetCmd treat
		// them alike too.
		case CMD_PICASA_CONFIGURATION:
		case CMD_PICASA_CONFIGURATION_6XXX:
			setQueryListener(picasaListener);
			break;
		case CMD_STORAGE_INFORMATION:
			setListListener(storageListener);
			break;
		case CMD_RECORD_CONFIGURATION:
			setPlayListener(recordListener3);
			break;
		case CMD_RECORD_SEARCH:
			setSessionEndListener(recordSearchListener);
			break;
		case CMD_STORAGE_FORMAT:
			setResetListener(storageFormatListener);
			break;
		case CMD_RECORD_SEARCH_DETAIL:
			setSessionListener(recordSearchDetailListener);
			break;
		case CMD_IMAGE_CONFIGURATION:
			setLogListener(imageListener);
			break;
		case CMD_CONTINUOUS_CONFIGURATION:
			setFileListener(continuousListener);
			break;
		case CMD_VIDEO_SOURCE:
			setInfoListener(videoListener);
			break;
		// Resolves to the inherited setter that takes a DataListener, not the private
		// setDataListener(DataHolder) above; Java picks the overload by argument type.
		case CMD_AD_EVENT:
			setDataListener(adListener);
			break;
		case CMD_XMPP_CONFIG:
			setUpdateListener(xmppConfigListener);
			break;
		case CMD_YOUTUBE_CONFIGURATION_6XXX:
			setChangeListener(youtubeConfigListener);
			break;
		case CMD_NETWORK_CONFIGURATION_6XXX:
			setConfigListener(networkListener6xxx);
			break;
		case CMD_NETWORK_IF_EXTENSION:
			setReportListener(networkIfExtensionListener);
			break;
		case CMD_WIRELESS_SCANNING_6XXX:
			setModeListener(wirelessListener6xxx);
			break;
		case CMD_FIRMWARE_UPGRADE_6XXX:
			setIdleListener(firmwareUpgradeListener6xxx);
			break;
		case CMD_NETWORK_DOT11_STATUS:
			setEventListener(dot11Listener);
			break;
		case CMD_CURRENT_INTERFACE:
			setItemListener(currentInterfaceListener);
			break;
		case CMD_SIMPLE_PROFILE:
			setSyncListener(simpleProfileListener);
			break;
		case CMD_TRACKING_TARGETLOCK:
			setAckListener(targetLockListener);
			break;
		// There is no break here, so it falls into the default case, which only breaks.
		case CGI_CMD_CURRENT_CAMERA_TYPE:
			setPayloadListener(currentCameraTypeListener);
		default:
			break;
		}
	}

	/**
	 * Sends the command of setting to IPC.<br>
	 * 
	 * @param ipcId
	 *            command ID
	 */
	private void sendCmdData(Packet.Command ipcId) {
		// Without a device address or a DataHolder, nothing is sent and the run waits for a
		// response that does not come.
		if (AppUtils.isEmpty2(jid) || dataProvider == null) {
			return;
		}
		// Re-fetches the builder if it is ever null.
		if (xmppSender == null) {
			xmppSender = CommandPacketBuilder.getInstance();
		}
		// Model name passed to the senders for YouTube, Google Drive and Picasa, and used below to
		// choose the media and VA payload types.
		String model = settings.getModelName2(jid);
		switch (ipcId) {
		// Each case reads its payload from dataProvider and sends it to jid; a null payload is
		// passed straight to the builder unchecked.
		case CMD_NETWORK_CONFIGURATION:
			AccountData networkData = dataProvider.getAccountData();
			xmppSender.sendNetworkConfiguration(networkData, jid);
			break;
		case CMD_DATETIME:
			SystemInfo timeData = dataProvider.getServerInfo();
			xmppSender.sendDateTime(timeData, jid);
			break;
		case CMD_SYSTEM_CONFIGURATION:
			DeviceIdentityData systemData = dataProvider.getDeviceIdentity();
			xmppSender.sendSystemConfiguration(systemData, jid);
			break;
		case CMD_PROFILE:
			SettingsBlockB profileData = dataProvider.getSettingsBlock();
			xmppSender.sendProfile(profileData, jid);
			break;
		// Must follow the same model test as setChannelListener so the reply reaches the handler
		// built for this payload type.
		case CMD_MEDIA_CONFIGURATION:
			if (AppUtils.isSupportedModel(model)) {
				MediaConfigurationData mediaData6xxx = dataProvider
						.getMediaConfig();
				xmppSender.sendMediaConfiguration(mediaData6xxx, jid);
			} else {
				VolumeData mediaData = dataProvider.getVolumeInfo();
				xmppSender.sendMediaConfigurationBlock(mediaData, jid);
			}
			break;
		// Supported models send IpcVaConfigData through sendVaConfigurationAlt; others send
		// MotionDetectionData.
		case CMD_VA_CONFIGURATION:
			if (AppUtils.isSupportedModel(model)) {
				IpcVaConfigData vaData6xxx = dataProvider.getIpcVaConfig();
				xmppSender.sendVaConfigurationAlt(vaData6xxx, jid);
			} else {
				MotionDetectionData vaData = dataProvider.getMotionDetection();
				xmppSender.sendVaConfiguration(vaData, jid);
			}
			break;
		case CMD_CMOS_CONFIGURATION:
			ValueSettings cmosData = dataProvider.getLoginInfo();
			xmppSender.sendCmosConfiguration(cmosData, jid);
			break;
		case CMD_GOOGLE_CONFIGURATION:
			EnableFlag googleData = dataProvider.getSystemInfo();
			xmppSender.sendGoogleConfiguration(googleData, jid);
			break;
		// The plain and the 6xxx YouTube commands both read getAddressData but call different
		// senders.
		case CMD_YOUTUBE_CONFIGURATION:
			AddressData youtubeData = dataProvider.getAddressData();
			xmppSender.sendYoutubeConfig(youtubeData, jid, model);
			break;
		case CMD_GDRIVE_CONFIGURATION:
			BoolFlag gDriveData = dataProvider.getBoolFlag();
			xmppSender.sendGdriveConfig(gDriveData, jid, model);
			break;
		// Unlike the other cases here, these Google Drive senders also take the model name.
		case CMD_GDRIVE_GET_ACCESS_TOKKEN:
			LargeTextBlock largeTextData = dataProvider.getLargeText();
			xmppSender
					.sendGdriveAccessToken(largeTextData, jid, model);
			break;
		case CMD_PICASA_CONFIGURATION:
		case CMD_PICASA_CONFIGURATION_6XXX:
			TextConfigData textData = dataProvider.getTextConfig();
			xmppSender.sendPicasaConfig(textData, jid, model);
			break;
		case CMD_RECORD_CONFIGURATION:
			DualFlagData recordData = dataProvider.getDualFlag();
			xmppSender.sendRecordConfiguration(recordData, jid);
			break;
		// The only set command with no payload; dataProvider is still required by the guard above.
		case CMD_STORAGE_FORMAT:
			xmppSender.sendStorageFormat(jid);
			break;
		case CMD_IMAGE_CONFIGURATION:
			CameraSettingsData imageData = dataProvider.getCameraSettings();
			xmppSender.sendImageConfiguration(imageData, jid);
			break;
		case CMD_CONTINUOUS_CONFIGURATION:
			BoolSetting continuousData = dataProvider.getBoolSetting();
			xmppSender.sendContinuousConfiguration(continuousData, jid);
			break;
		case CMD_AD_EVENT:
			AudioData adData = dataProvider.getAccountInfo();
			xmppSender.sendAdEvent(adData, jid);
			break;
		case CMD_XMPP_CONFIG:
			EnableData xmppData = dataProvider.getEnableData();
			xmppSender.sendXmppConfiguration(xmppData, jid);
			break;
		case CMD_YOUTUBE_CONFIGURATION_6XXX:
			AddressData youtubeData6xxx = dataProvider.getAddressData();
			xmppSender.sendYoutubeConfigForModel(youtubeData6xxx, jid,
					model);
			break;
		case CMD_NETWORK_CONFIGURATION_6XXX:
			NetworkConfigurationData networkData6xxx = dataProvider
					.getNetworkConfig();
			xmppSender.sendNetworkConfiguration6xxx(networkData6xxx, jid);
			break;
		case CMD_NETWORK_IF_EXTENSION:
			SystemInfoData ifExData = dataProvider.getSystemInfoData();
			xmppSender.sendNetworkIfExtension(ifExData, jid);
			break;
		// The payload is a ProfileConfigManager obtained from getMotionInfo.
		case CMD_SIMPLE_PROFILE:
			ProfileConfigManager motionInfoData = dataProvider.getMotionInfo();
			xmppSender.sendSimpleProfile(motionInfoData, jid);
			break;
		// A SET entry for any command not listed here, such as CMD_USER or the scanning commands,
		// sends nothing.
		default:
			break;
		}
	}

	/**
	 * Sends the command of inquiring of IPC.<br>
	 * 
	 * @param ipcId
	 *            command ID
	 */
	private void sendGetCmd(Packet.Command ipcId) {
		// Unlike sendCmdData, only the address is checked, because most GET requests carry no
		// payload.
		if (AppUtils.isEmpty2(jid)) {
			return;
		}
		if (xmppSender == null) {
			xmppSender = CommandPacketBuilder.getInstance();
		}
		// Every request here is sent as ACTION_GET, whatever action the queue entry had, except
		// CMD_USER below, which asks for ACTION_GET_ALL.
		Packet.Action action = Packet.Action.ACTION_GET;
		String model = settings.getModelName2(jid);

		switch (ipcId) {
		// Network configuration is queried with the generic call at the end.
		case CMD_NETWORK_CONFIGURATION:
			break;
		case CMD_USER:
			String sendData = xmppSender.buildGetPacket(
					Packet.Command.CMD_USER, Packet.Action.ACTION_GET_ALL, 0, jid);
			// A send failure is logged only; no response will arrive, so the queue does not
			// advance.
			try {
				LoginManager loginManager = LoginManager.getInstance();
				loginManager.sendChat(jid, "ipc://" + sendData);
			} catch (Exception e) {
				AppLog.logException(logTag, e);
			}
			return;
		// Both Picasa variants use the dedicated request call, which also takes the model name.
		case CMD_PICASA_CONFIGURATION:
		case CMD_PICASA_CONFIGURATION_6XXX:
			xmppSender.requestPicasaConfig(action, 0, jid,
					model);
			return;
		// Reads the IP address from the DataHolder's network configuration and passes it as the
		// extra field. This path needs dataProvider and its network configuration to be non-null,
		// and is the only GET path that touches dataProvider.
		case CMD_NETWORK_DOT11_STATUS:
			String ipAddrStr = dataProvider.getNetworkConfig()
					.getIpAddress();
			xmppSender.buildGetPacketWithToken(
					Packet.Command.CMD_NETWORK_DOT11_STATUS, Packet.Action.ACTION_GET,
					0, jid, ipAddrStr);
			return;
		default:
			break;
		}
		// All remaining commands, including CMD_NETWORK_CONFIGURATION, use this builder call with
		// index 0; its return value is not used here.
		xmppSender.buildGetPacket(ipcId, action, 0, jid);
	}

	/**
	 * Finishes listening IPC.<br>
	 */
	private void finishRequest() {
		// Used when a response arrives after the run was cancelled: the timer stops and the host
		// resets its session manager, but errorCallback is not called.
		stopTimer();
		((BaseActivity) hostService).initSessionManager();
	}

	/**
	 * Stops listening IPC.<br>
	 * 
	 * @param code
	 *            filter of the last response
	 */
	private void notifyError(int code) {
		// Despite its name, this is also the normal end of a run: handlers call it when a response
		// arrives and no queued entry remains, passing that response's code on.
		stopTimer();
		((BaseActivity) hostService).initSessionManager();
		// Called after the session manager reset, so the callback sees the host already reset.
		errorCallback.onCode(code);
	}

	/**
	 * Stops timer.<br>
	 */
	private void stopTimer() {
		// Nulled after cancel so later stop or reset calls do nothing until a new task is set.
		if (timeoutTask != null) {
			timeoutTask.cancel2();
			timeoutTask = null;
		}
	}

	/**
	 * Restarts timer.<br>
	 */
	private void resetTimeout() {
		// Restarts the countdown at 15000 ms; with no task set it does nothing.
		if (timeoutTask != null) {
			timeoutTask.startTimer(15000);
		}
	}

	/**
	 * Listeners for the IPC responses: each passes the response on to
	 * ipcListeners and sends the next queued command.<br>
	 */
	private CameraListener mediaListener3 = new CameraListener() {
		// Handler for media configuration replies on models that fail isSupportedModel. It is the
		// pattern every handler below follows: forward, check cancel, then finish or send the next
		// entry.
		@Override
		public void onEvent(int requestCode, VolumeData mediaData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdMediaListener======   filter = "
							+ requestCode + "   ,mediaData = " + mediaData);
			// The caller's hub gets the data first, whatever happens to the queue afterwards.
			if (ipcListeners != null) {
				CameraListener listener = ipcListeners
						.getCameraListener();
				if (listener != null)
					listener.onEvent(requestCode, mediaData);
			}

			// A cancelled run stops here without sending anything more and without calling
			// errorCallback.
			if (cancelled) {
				finishRequest();
				return;
			}

			// An empty queue means this reply answered the last command, so the run ends and
			// errorCallback gets the reply's code.
			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				// Each reply restarts the countdown before the next command goes out.
				resetTimeout();
				// Removes the next entry; for a list [A, B, C] this reply to A takes B and leaves
				// [C].
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				// Same dispatch as startRequest: the three GET-type actions use sendGetCmd, SET
				// uses sendCmdData.
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				// An entry with another action is removed but not sent, so no further reply
				// advances the run.
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Media configuration handler for supported models, registered with setPresetListener; it
	 * forwards MediaConfigurationData to the caller's preset listener, then advances the queue.
	 */
	private PresetListener mediaListener6xxx = new PresetListener() {
		@Override
		public void onEvent(int requestCode,
				MediaConfigurationData mediaData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdMediaListener6xxx======   filter = "
							+ requestCode + "   ,mediaData6xxx = "
							+ mediaData6xxx);
			if (ipcListeners != null) {
				PresetListener listener = ipcListeners
						.getPresetListener();
				if (listener != null)
					listener.onEvent(requestCode, mediaData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * VA handler for models that fail isSupportedModel; it forwards MotionDetectionData through
	 * the caller's track-info listener.
	 */
	private TrackInfoListener vaListener = new TrackInfoListener() {
		@Override
		public void onEvent(int requestCode, MotionDetectionData vaData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdVaListener======   filter = "
							+ requestCode + "   ,vaData = " + vaData);
			if (ipcListeners != null) {
				TrackInfoListener listener = ipcListeners
						.getTrackInfoListener();
				if (listener != null)
					listener.onEvent(requestCode, vaData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * VA handler for supported models; it forwards IpcVaConfigData through getTrackListener, then
	 * advances the queue like the others.
	 */
	private TrackListener vaListener6xxx = new TrackListener() {
		@Override
		public void onEvent(int requestCode, IpcVaConfigData vaData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdVaListener6xxx======   filter = "
							+ requestCode + "   ,vaData6xxx = " + vaData6xxx);
			if (ipcListeners != null) {
				TrackListener listener = ipcListeners
						.getTrackListener();
				if (listener != null)
					listener.onEvent(requestCode, vaData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * CMOS configuration handler, registered through setAlarmListener; it forwards ValueSettings,
	 * the same type sendCmdData reads from getLoginInfo for this command.
	 */
	private AlarmListener cmosListener = new AlarmListener() {
		@Override
		public void onEvent(int requestCode, ValueSettings cmosData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdCmosListener======   filter = "
							+ requestCode + "   ,cmosData = " + cmosData);
			if (ipcListeners != null) {
				AlarmListener listener = ipcListeners
						.getAlarmListener();
				if (listener != null)
					listener.onEvent(requestCode, cmosData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Google configuration handler; it forwards EnableFlag through the caller's group listener.
	 */
	private GroupListener googleListener = new GroupListener() {
		@Override
		public void onEvent(int requestCode, EnableFlag googleData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdGoogleListener======   filter = "
							+ requestCode + "   ,googleData = " + googleData);
			if (ipcListeners != null) {
				GroupListener listener = ipcListeners
						.getGroupListener();
				if (listener != null)
					listener.onEvent(requestCode, googleData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the plain YouTube command; the 6xxx variant has its own handler further down,
	 * although both carry AddressData.
	 */
	private ViewListener youtubeListener = new ViewListener() {
		@Override
		public void onEvent(int requestCode, AddressData youtubeData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdYoutubeListener======   filter = "
							+ requestCode + "   ,youtubeData = " + youtubeData);
			if (ipcListeners != null) {
				ViewListener listener = ipcListeners
						.getViewListener();
				if (listener != null)
					listener.onEvent(requestCode, youtubeData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Google Drive configuration handler; it forwards BoolFlag through getDetailListener.
	 */
	private DetailListener gDriveListener = new DetailListener() {
		@Override
		public void onEvent(int requestCode, BoolFlag gDriveData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdGDriveListener======   filter = "
							+ requestCode + "   ,gDriveData = " + gDriveData);
			if (ipcListeners != null) {
				DetailListener listener = ipcListeners
						.getDetailListener();
				if (listener != null)
					listener.onEvent(requestCode, gDriveData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the Google Drive access-token command; it forwards the LargeTextBlock reply
	 * through the caller's reply listener.
	 */
	private ReplyListener gDrivePinListener = new ReplyListener() {
		@Override
		public void onEvent(int requestCode, LargeTextBlock largeTextData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdGDrivePinListener======   filter = "
							+ requestCode + "   ,gDrivePinData = "
							+ largeTextData);
			if (ipcListeners != null) {
				ReplyListener listener = ipcListeners
						.getReplyListener();
				if (listener != null)
					listener.onEvent(requestCode, largeTextData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the Google Drive auth URL command; it forwards LongText, a type that sendCmdData
	 * never sends, since this command has only a GET path.
	 */
	private EntryListener gDriveAuthUrlListener = new EntryListener() {
		@Override
		public void onEvent(int requestCode, LongText gDriveAuthUrlData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdGDriveAuthUrlListener======   filter = "
							+ requestCode
							+ "   ,gDriveAuthUrlData = "
							+ gDriveAuthUrlData);
			if (ipcListeners != null) {
				EntryListener listener = ipcListeners
						.getEntryListener();
				if (listener != null)
					listener.onEvent(requestCode, gDriveAuthUrlData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * One handler serves both Picasa command variants; it forwards TextConfigData through
	 * getQueryListener.
	 */
	private QueryListener picasaListener = new QueryListener() {
		@Override
		public void onEvent(int requestCode, TextConfigData picasaData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdPicasaListener======   filter = "
							+ requestCode + "   ,picasaData = " + picasaData);
			if (ipcListeners != null) {
				QueryListener listener = ipcListeners
						.getQueryListener();
				if (listener != null)
					listener.onEvent(requestCode, picasaData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * System configuration handler; it forwards DeviceIdentityData through the caller's search
	 * listener.
	 */
	private SearchListener systemListener = new SearchListener() {
		@Override
		public void onEvent(int requestCode, DeviceIdentityData systemData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdSystemListener======   filter = "
							+ requestCode + "   ,systemData6xxx = "
							+ systemData6xxx);
			if (ipcListeners != null) {
				SearchListener listener = ipcListeners
						.getSearchListener();
				if (listener != null)
					listener.onEvent(requestCode, systemData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the plain network configuration command, carrying AccountData; the 6xxx variant
	 * uses networkListener6xxx with NetworkConfigurationData instead.
	 */
	private SettingListener networkListener = new SettingListener() {
		@Override
		public void onEvent(int requestCode, AccountData networkData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdNetworkListener======   filter = "
							+ requestCode + "   ,networkData = " + networkData);
			if (ipcListeners != null) {
				SettingListener listener = ipcListeners
						.getSettingListener();
				if (listener != null)
					listener.onEvent(requestCode, networkData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the plain wireless scan command; it forwards UserAccountData through
	 * getStateListener.
	 */
	private StateListener wirelessListener = new StateListener() {
		@Override
		public void onEvent(int requestCode, UserAccountData wirelessData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdWirelessListener======   filter = "
							+ requestCode + "   ,wirelessData = " + wirelessData);
			if (ipcListeners != null) {
				StateListener listener = ipcListeners
						.getStateListener();
				if (listener != null)
					listener.onEvent(requestCode, wirelessData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the 6xxx wireless scan command; it forwards ModelUserAccountData through the
	 * caller's mode listener.
	 */
	private ModeListener wirelessListener6xxx = new ModeListener() {
		@Override
		public void onEvent(int requestCode, ModelUserAccountData wirelessData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdWirelessListener6xxx======   filter = "
							+ requestCode
							+ "   ,wirelessData6xxx = "
							+ wirelessData6xxx);
			if (ipcListeners != null) {
				ModeListener listener = ipcListeners
						.getModeListener();
				if (listener != null)
					listener.onEvent(requestCode, wirelessData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * User list handler; its reply carries an extra command string, which is passed on to the
	 * caller unchanged.
	 */
	private RequestListener userListener = new RequestListener() {
		@Override
		public void onEvent(int requestCode, String cmdStr, LabelData userData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdUserListener======   filter = "
							+ requestCode + "   ,userData = " + userData);
			if (ipcListeners != null) {
				RequestListener listener = ipcListeners
						.getRequestListener();
				if (listener != null)
					listener.onEvent(requestCode, cmdStr, userData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Date and time handler; it forwards SystemInfo, the same type sendCmdData reads from
	 * getServerInfo.
	 */
	private ClipListener dateTimeListener = new ClipListener() {
		@Override
		public void onEvent(int requestCode, SystemInfo timeData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdDateTimeListener======   filter =    ,timeData = "
							+ timeData);
			if (ipcListeners != null) {
				ClipListener listener = ipcListeners
						.getClipListener();
				if (listener != null)
					listener.onEvent(requestCode, timeData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Record configuration handler, registered with setPlayListener; it forwards DualFlagData.
	 */
	private PlayListener recordListener3 = new PlayListener() {
		@Override
		public void onEvent(int requestCode, DualFlagData recordData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdRecordListener======   filter = "
							+ requestCode + "   ,recordData6xxx = "
							+ recordData6xxx);
			if (ipcListeners != null) {
				PlayListener listener = ipcListeners
						.getPlayListener();
				if (listener != null)
					listener.onEvent(requestCode, recordData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Profile handler; it also logs the cancel flag before checking it, the only handler that does
	 * so.
	 */
	private MediaListener profileListener = new MediaListener() {
		@Override
		public void onEvent(int requestCode, SettingsBlockB profileData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdProfileListener======   filter = "
							+ requestCode + "   ,profileData = " + profileData);
			if (ipcListeners != null) {
				MediaListener listener = ipcListeners
						.getMediaListener();
				if (listener != null)
					listener.onEvent(requestCode, profileData);
			}

			AppLog.debug2(logTag, "isCancel = " + cancelled);
			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Continuous configuration handler; it forwards BoolSetting through getFileListener.
	 */
	private FileListener continuousListener = new FileListener() {
		@Override
		public void onEvent(int requestCode, BoolSetting configuationData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdContinuousListener======   filter = "
							+ requestCode + "   ,configuationData = "
							+ configuationData);
			if (ipcListeners != null) {
				FileListener listener = ipcListeners
						.getFileListener();
				if (listener != null)
					listener.onEvent(requestCode, configuationData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Storage format handler; the reply has only a code, so the caller's reset listener gets just
	 * that code.
	 */
	private ResetListener storageFormatListener = new ResetListener() {
		@Override
		public void onEvent(int requestCode) {
			AppLog.debug2(logTag,
					"=====OnReceiveStorageFormatListener======   filter = "
							+ requestCode);
			if (ipcListeners != null) {
				ResetListener listener = ipcListeners
						.getResetListener();
				if (listener != null)
					listener.onEvent(requestCode);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Image configuration handler; it forwards CameraSettingsData through the caller's log
	 * listener.
	 */
	private LogListener imageListener = new LogListener() {
		@Override
		public void onEvent(int requestCode, CameraSettingsData imageData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdImageListener======   filter = "
							+ requestCode + "   ,imageData6xxx = "
							+ imageData6xxx);
			if (ipcListeners != null) {
				LogListener listener = ipcListeners
						.getLogListener();
				if (listener != null)
					listener.onEvent(requestCode, imageData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the AD event command; it forwards AudioData through getDataListener.
	 */
	private DataListener adListener = new DataListener() {
		@Override
		public void onEvent(int requestCode, AudioData adData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdAdListener======   filter = "
							+ requestCode + "   ,adData6xxx = " + adData6xxx);
			if (ipcListeners != null) {
				DataListener listener = ipcListeners
						.getDataListener();
				if (listener != null)
					listener.onEvent(requestCode, adData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Video source handler; it forwards RelayData through the caller's info listener.
	 */
	private InfoListener videoListener = new InfoListener() {
		@Override
		public void onEvent(int requestCode, RelayData videoData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdVideoListener======   filter = "
							+ requestCode + "   ,videoData6xxx = "
							+ videoData6xxx);
			if (ipcListeners != null) {
				InfoListener listener = ipcListeners
						.getInfoListener();
				if (listener != null)
					listener.onEvent(requestCode, videoData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * XMPP configuration handler; it forwards EnableData, the same type sendCmdData reads from
	 * getEnableData.
	 */
	private UpdateListener xmppConfigListener = new UpdateListener() {
		@Override
		public void onEvent(int requestCode, EnableData xmppData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdXmppConfigListener======   filter = "
							+ requestCode + "   ,xmppData6xxx = " + xmppData6xxx);
			if (ipcListeners != null) {
				UpdateListener listener = ipcListeners
						.getUpdateListener();
				if (listener != null)
					listener.onEvent(requestCode, xmppData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the 6xxx YouTube command; it forwards AddressData through getChangeListener.
	 */
	private ChangeListener youtubeConfigListener = new ChangeListener() {
		@Override
		public void onEvent(int requestCode, AddressData youtubeData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdYoutubeConfigListener======   filter = "
							+ requestCode + "   ,youtubeData = " + youtubeData);
			if (ipcListeners != null) {
				ChangeListener listener = ipcListeners
						.getChangeListener();
				if (listener != null)
					listener.onEvent(requestCode, youtubeData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the 6xxx network configuration command; it forwards NetworkConfigurationData
	 * through the caller's config listener.
	 */
	private ConfigListener networkListener6xxx = new ConfigListener() {
		@Override
		public void onEvent(int requestCode,
				NetworkConfigurationData networkData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdNetworkListener6xxx======   filter = "
							+ requestCode + "   ,networkData6xxx = "
							+ networkData6xxx);
			if (ipcListeners != null) {
				ConfigListener listener = ipcListeners
						.getConfigListener();
				if (listener != null)
					listener.onEvent(requestCode, networkData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the network interface extension command; it forwards SystemInfoData through
	 * getReportListener.
	 */
	private ReportListener networkIfExtensionListener = new ReportListener() {
		@Override
		public void onEvent(int requestCode, SystemInfoData ifExData6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdIfExListener6xxx======   filter = "
							+ requestCode + "   ,ifExData6xxx = " + ifExData6xxx);
			if (ipcListeners != null) {
				ReportListener listener = ipcListeners
						.getReportListener();
				if (listener != null)
					listener.onEvent(requestCode, ifExData6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the 802.11 status reply to the GET that carries the IP address; it forwards
	 * NetworkDot11StatusData through the caller's event listener.
	 */
	private EventListener dot11Listener = new EventListener() {
		@Override
		public void onEvent(int requestCode, NetworkDot11StatusData dot11Data6xxx) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdDot11Listener6xxx======   filter = "
							+ requestCode + "   ,dot11Data6xxx = " + dot11Data6xxx);
			if (ipcListeners != null) {
				EventListener listener = ipcListeners
						.getEventListener();
				if (listener != null)
					listener.onEvent(requestCode, dot11Data6xxx);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Current interface handler; it forwards DeviceName through getItemListener.
	 */
	private ItemListener currentInterfaceListener = new ItemListener() {
		@Override
		public void onEvent(int requestCode, DeviceName currentInterfaceData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdCurrentInterfaceListener======   filter = "
							+ requestCode + "   ,currentInterfaceData = "
							+ currentInterfaceData);
			if (ipcListeners != null) {
				ItemListener listener = ipcListeners
						.getItemListener();
				if (listener != null)
					listener.onEvent(requestCode, currentInterfaceData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Storage information handler; it forwards VideoFormatData through the caller's list listener.
	 */
	private ListListener storageListener = new ListListener() {
		@Override
		public void onEvent(int requestCode, VideoFormatData storageData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdStorageListener======   filter = "
							+ requestCode + "   ,storageData = " + storageData);
			if (ipcListeners != null) {
				ListListener listener = ipcListeners
						.getListListener();
				if (listener != null)
					listener.onEvent(requestCode, storageData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the plain firmware upgrade command; the reply carries only a code.
	 */
	private ConnectListener firmwareUpgradeListener = new ConnectListener() {
		@Override
		public void onEvent(int requestCode) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdFirmwareUpgradeListener======   filter = "
							+ requestCode);
			if (ipcListeners != null) {
				ConnectListener listener = ipcListeners
						.getConnectListener();
				if (listener != null)
					listener.onEvent(requestCode);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Handler for the 6xxx firmware upgrade command, registered with setIdleListener; it forwards
	 * only the code.
	 */
	private IdleListener firmwareUpgradeListener6xxx = new IdleListener() {
		@Override
		public void onEvent(int requestCode) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdFirmwareUpgradeListener6xxx======   filter = "
							+ requestCode);
			if (ipcListeners != null) {
				IdleListener listener = ipcListeners
						.getIdleListener();
				if (listener != null)
					listener.onEvent(requestCode);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Record search handler; it forwards PlaybackTimelineData through getSessionEndListener.
	 */
	private SessionEndListener recordSearchListener = new SessionEndListener() {
		@Override
		public void onEvent(int requestCode, PlaybackTimelineData recordSearchData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdRecordSearchListener======   filter = "
							+ requestCode + "   ,recordSearchData = "
							+ recordSearchData);
			if (ipcListeners != null) {
				SessionEndListener listener = ipcListeners
						.getSessionEndListener();
				if (listener != null)
					listener.onEvent(requestCode, recordSearchData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Record search detail handler; it carries the same PlaybackTimelineData type as record search
	 * but goes to the caller's session listener.
	 */
	private SessionListener recordSearchDetailListener = new SessionListener() {
		@Override
		public void onEvent(int requestCode, PlaybackTimelineData recordSearchData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdRecordSearchDetailListener======   filter = "
							+ requestCode + "   ,recordSearchData = "
							+ recordSearchData);
			if (ipcListeners != null) {
				SessionListener listener = ipcListeners
						.getSessionListener();
				if (listener != null)
					listener.onEvent(requestCode, recordSearchData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Time search handler; it forwards BooleanList through getStatusListener.
	 */
	private StatusListener timeSearchListener = new StatusListener() {
		@Override
		public void onEvent(int requestCode, BooleanList continuousData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdTimeSearchListener======   filter = "
							+ requestCode + "   ,continuousData = "
							+ continuousData);
			if (ipcListeners != null) {
				StatusListener listener = ipcListeners
						.getStatusListener();
				if (listener != null)
					listener.onEvent(requestCode, continuousData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	/**
	 * Time search detail handler; it forwards ScheduleData through the caller's record listener.
	 */
	private RecordListener timeSearchDetailListener = new RecordListener() {
		@Override
		public void onEvent(int requestCode, ScheduleData timeSearchDetailData) {
			AppLog.debug2(logTag,
					"=====OnReceiveCmdTimeSearchDetailListener======   filter = "
							+ requestCode + "   ,timeSearchDetailData = "
							+ timeSearchDetailData);
			if (ipcListeners != null) {
				RecordListener listener = ipcListeners
						.getRecordListener();
				if (listener != null)
					listener.onEvent(requestCode, timeSearchDetailData);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(requestCode);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};

	/**
	 * Simple profile handler; its first parameter, row, plays the part of the request code and is
	 * what notifyError passes on.
	 */
	private SyncListener simpleProfileListener = new SyncListener() {
		@Override
		public void onEvent(int row, ProfileConfigManager motionInfo) {
			AppLog.debug2(logTag,
					"=====onReceiveCmdSimpleProfile======   filter = " + row
							+ "   ,recordData6xxx = " + motionInfo);
			if (ipcListeners != null) {
				SyncListener listener = ipcListeners
						.getSyncListener();
				if (listener != null)
					listener.onEvent(row, motionInfo);
			}

			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(row);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};

	/**
	 * Target lock handler; it forwards FlagBlockData, and row again serves as the code given to
	 * notifyError when the queue is empty.
	 */
	private AckListener targetLockListener = new AckListener() {
		@Override
		public void onEvent(int row, FlagBlockData targetLockData) {
			AppLog.debug2(logTag, "=====onReceiveCmdTargetLock======   filter = "
					+ row + "   ,data = " + targetLockData);
			
			if(ipcListeners != null) {
				AckListener listener = ipcListeners.getAckListener();
				if(listener != null)
					listener.onEvent(row, targetLockData);
			}
			
			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(row);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};

	// implement for camera type xmpp feedback
	private PayloadListener currentCameraTypeListener = new PayloadListener() {
		// Camera type handler; it forwards LocationInfo through getPayloadListener, then advances
		// the queue like every other handler.
		@Override
		public void onEvent(int row, LocationInfo locationInfo) {
			AppLog.debug2(logTag,
					"=====onReceiveCmdCurrentCameraType======   filter = "
							+ row + "   ,data = " + locationInfo);
			
			if(ipcListeners != null) {
				PayloadListener listener = ipcListeners.getPayloadListener();
				if(listener != null)
					listener.onEvent(row, locationInfo);
			}
			
			if (cancelled) {
				finishRequest();
				return;
			}

			if (cmdQueue == null || cmdQueue.size() == 0) {
				notifyError(row);
				return;
			} else {
				resetTimeout();
				ConnectionConfig cmdData = cmdQueue.poll();
				Packet.Action action = cmdData.getState();
				Packet.Command command = cmdData.getMode();
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					sendGetCmd(command);
					break;
				case ACTION_SET:
					sendCmdData(command);
					break;
				default:
					break;
				}
				return;
			}
		}
	};

	/** Timeout timer task */
	private class TimeoutTask extends TimeoutWorker {
		/**
		 * The setup, cancel and timeout hooks of the task are empty, so all of its work happens in
		 * computeResultCode.
		 */
		@Override
		protected void onPrepare() {
		}

		/**
		 * Delegates to deliverResult, which returns null here.
		 */
		@Override
		protected Object computeResult(int row) {
			return deliverResult(row);
		}

		@Override
		protected void onCancel2() {
		}

		@Override
		protected void onTimeout() {
		}

		/**
		 * Counts the timer once a second.
		 * 
		 * @return 202 when finished or failed, 203 when timed out
		 */
		@Override
		protected int computeResultCode() {
			// Polls once a second and logs the time left; finishing is checked before timing out,
			// so a check where both hold reports 202.
			try {
				while (true) {
					AppLog.info2(logTag, "TIME OUT Remain time = "
							+ getElapsedText());
					// The one-second sleep sets how finely the timer is checked; an interrupt
					// during it ends the loop as finished.
					Thread.sleep(1000);
					if (isFinished())
						return 202;
					if (isTimedOut())
						return 203;
				}
			} catch (InterruptedException e) {
				// An interrupt counts as finished, not timed out, so cancelling through an
				// interrupt gives 202.
				return 202;
			} catch (Exception e) {
				// Any other failure is logged and also reported as 202, the same code as a normal
				// finish.
				AppLog.logException(logTag, e);
				return 202;
			}
		}

		/**
		 * Result hook that returns null; computeResult passes its value straight through.
		 */
		protected Integer deliverResult(int row) {
			return null;
		}

		/**
		 * Passes null to the TimeoutWorker constructor.
		 */
		protected TimeoutTask() {
			super(null);
		}
	}
}
