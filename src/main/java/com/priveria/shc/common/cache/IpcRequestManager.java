/*
 * Runs a list of camera control commands over XMPP for one device address, sending each only after
 * the previous one's response arrives. requestStart2, or initRequest2 followed by next, loads the
 * list into a queue and polls the first entry. It then installs the matching response listener on
 * this hub and sends a get, set/auth or stop packet built from the shared DataHolder. Each
 * response reaches one of the inner listeners, which clears its slot and forwards the data to the
 * same slot of the delegate hub. The listener then sends the next queued command, or reports the
 * code to the CodeCallback when the queue is empty. currentCommand, commandQueue, requestData and
 * cancelled carry state between a send and its response; stop2 pauses advancing, next continues
 * from the queue head and resume replays the whole list.
 */
package com.priveria.shc.common.cache;

import android.content.Context;

import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AccountData;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.BoolFlag;
import com.priveria.shc.data.config.BoolSetting;
import com.priveria.shc.data.config.BooleanList;
import com.priveria.shc.data.config.CameraSettingsData;
import com.priveria.shc.data.config.DateTime;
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
import com.priveria.shc.data.config.RecordSearchQueryData;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.ScheduleData;
import com.priveria.shc.data.config.SettingsBlockB;
import com.priveria.shc.data.config.StringListData;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.data.config.SystemInfoData;
import com.priveria.shc.data.config.TextConfigData;
import com.priveria.shc.data.config.ToggleSetting;
import com.priveria.shc.data.config.UserAccountData;
import com.priveria.shc.data.config.UserPasswordData;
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
 * Extends XmppListenerHub so that the inherited set...Listener slots can hold this class's own
 * inner listeners while a command is outstanding; the separate delegate hub is where the responses
 * are passed on to.
 */
public class IpcRequestManager extends XmppListenerHub {
	/**
	 * Log tag for every AppLog call in this class.
	 */
	private static String TAG = "b";

	/**
	 * Outside hub whose listener slots receive each response after this class has handled it; when
	 * it is null the data is dropped here and only the queue moves on.
	 */
	private XmppListenerHub delegate = null;
	/**
	 * Called with the final response code when a response arrives with the queue empty and the
	 * cancel flag down; it is invoked without a null check, so it must be non-null.
	 */
	private CodeCallback completionListener = null;
	/**
	 * Only passed on to StateCleaner in initCallBack.
	 */
	private Context context = null;
	/**
	 * Device address every packet goes to and the key for the model-name lookup; the send methods
	 * return without sending while AppUtils.isEmpty2 reports it empty.
	 */
	private String jid = null;

	// commands of the current request, replayed by resume()
	private ArrayList<ConnectionConfig> pendingCommands = new ArrayList<ConnectionConfig>();

	/**
	 *  IP제어 명령 Queue
	 */
	private ArrayList<ConnectionConfig> currentCommands = null;
	/**
	 * Commands still to be sent. It is assigned only in the constructor, so the null checks on it
	 * elsewhere are not true after construction. Its poll returns null when empty, which is why
	 * processNextCommand is reached only after a size check.
	 */
	private Queue<ConnectionConfig> commandQueue = null;
	/**
	 *  XMPP 패킷 생성 Utility Class
	 */
	private CommandPacketBuilder xmppHelper = null;
	/**
	 *  DataCache Manager
	 */
	private StateCleaner dataCacheManager = null;
	
	/**
	 * Gives the device's model name, which picks between two listener and payload variants for
	 * media and VA configuration.
	 */
	private PresenceManager deviceRegistry = null;
	
	/**
	 * Payload source for set, auth, stop and some get commands, replaced on every request;
	 * executeSetOrAuth sends nothing while it is null.
	 */
	private DataHolder requestData = null;
	
	/**
	 * Last command taken from the queue; response listeners read its mode to know which slot to
	 * clear, so it must be set before its packet goes out.
	 */
	private ConnectionConfig currentCommand = null;
	
	/**
	 * cancel flag 
	 */
	private boolean cancelled = false;
	
	/**
	 * Fetches the builder and presence registry singletons and creates an empty queue; nothing is
	 * sent until requestStart2, or initRequest2 followed by next.
	 */
	public IpcRequestManager(CodeCallback listener, XmppListenerHub xmppListener, Context ctx, String jid) {
		AppLog.debug2(TAG, "IpcRequestManager   jid = " + jid); 
		this.xmppHelper = CommandPacketBuilder.getInstance();
		this.deviceRegistry = PresenceManager.getInstance();
		this.commandQueue = new ConcurrentLinkedQueue<ConnectionConfig>();
		this.completionListener = listener; 
		this.delegate = xmppListener;
		this.context = ctx;
		this.jid = jid;
	}

	/**
	 * Changes the address for later sends. A command already sent keeps waiting on its installed
	 * listener, and releaseListener will look up the model name of the new address.
	 */
	public void setJid(String jid) {
		this.jid = jid;
	}
	
	/**
	 *  IP제어 명령관련 DataCache Setting
	 */
	private void initCallBack(ArrayList<ConnectionConfig> headerCmdDataList) {
		// Takes the StateCleaner singleton and hands it the context together with this hub; the
		// command list argument is not read here.
		AppLog.debug2(TAG, "=====initCallBack===="); 
		dataCacheManager = StateCleaner.getInstance();
		dataCacheManager.setChannelState(context, this);
	}
	
	private void enqueueCommands(ArrayList<ConnectionConfig> headerCmdDataList) {
		
		// Callers reach this only after initRequest2 has rejected a null or empty list; a null
		// list would throw in the loop below.
		if (commandQueue == null) {
			AppLog.debug2(TAG, "mHeaderCmdDataQueue == null"); 
			return;
		}
		
		// Clearing first drops commands left from an earlier, stopped request and means calling
		// this twice with the same list leaves each command queued once, not twice.
		commandQueue.clear();
		for (ConnectionConfig data: headerCmdDataList) {
			commandQueue.offer(data);
		}
	}
	
	/**
	 * 요청 명령 수행 시작 (read/set 구분됨)
	 * @param headerCmdDataList 요청 명령 list
	 */
	public void requestStart2(ArrayList<ConnectionConfig> headerCmdDataList, DataHolder data) {
		// Starts a request and sends its first command at once. initRequest2 already performs the
		// same reset and queue fill; the steps below repeat it, and because enqueueCommands clears
		// before offering, the queue still holds one entry per command.
		AppLog.debug2(TAG, "==========requestStart()========="); 
		
		try {
			// False for a null or empty list, or when setup threw; nothing is sent then.
			if (!initRequest2(headerCmdDataList, data)) {
				return;
			}

			AppLog.debug2(TAG, "===========================================");
			for(ConnectionConfig connectionConfig : headerCmdDataList) {
				AppLog.debug2(TAG, "requestStart command=" + connectionConfig.getMode() + ", action=" + connectionConfig.getState());
			}
			AppLog.debug2(TAG, "===========================================");
			
			requestData = data;
			cancelled = false;
			 
			// Snapshot of the full list, kept so resume can replay the request from its first
			// command even after entries were polled off the queue.
			pendingCommands.clear();
			pendingCommands.addAll(headerCmdDataList);
		
			currentCommands = headerCmdDataList;
			initCallBack(currentCommands);
			enqueueCommands(currentCommands);
			
			// With commands [A, B, C] the queue holds three entries; A is polled and sent here,
			// while B and C wait for A's response listener to call processNextCommand.
			if (commandQueue != null && commandQueue.size() > 0) {
				//first command execute
				Packet.Command headerCommand;
				Packet.Action action;
				
				// currentCommand is set before the listener is installed and the packet sent,
				// since the response listener reads it to release the right slot.
				currentCommand = commandQueue.poll();
				action = currentCommand.getState();
				headerCommand = currentCommand.getMode();
				
				// The listener slot is filled before the send so that it is in place when the
				// reply is dispatched.
				applyListener(headerCommand);
				
				// ACTION_GET, ACTION_GET_ALL and ACTION_START all go through getRequest2, which is
				// not given the action; ACTION_SET and ACTION_AUTH share executeSetOrAuth, which
				// uses the action only for CGI_CMD_SECURE_USER. Any other action sends nothing but
				// leaves the listener installed.
				switch (action) {
				case ACTION_GET:
				case ACTION_GET_ALL:
				case ACTION_START:
					getRequest2(headerCommand);
					break;
				case ACTION_SET:
				case ACTION_AUTH:
					executeSetOrAuth(headerCommand, action);
					break;
				case ACTION_STOP:
					stopRequest2(headerCommand);
					break;
				default:
					break;
				}
			}

		}catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}
	
	public boolean initRequest2(ArrayList<ConnectionConfig> headerCmdDataList, DataHolder data) {
		// Prepares a request without sending anything: stores the data, lowers the cancel flag,
		// snapshots the commands and fills the queue. Follow it with next() to send the first
		// command.
		AppLog.debug2(TAG, "==========initRequest()========="); 
		
		try {
			// A null or empty list returns false before any state changes, so the previous
			// request's queue, data and snapshot stay as they were.
			if (headerCmdDataList == null || headerCmdDataList.size() == 0) {
				return false;
			}

			AppLog.debug2(TAG, "===========================================");
			for(ConnectionConfig connectionConfig : headerCmdDataList) {
				AppLog.debug2(TAG, "initRequest command=" + connectionConfig.getMode() + ", action=" + connectionConfig.getState());
			}
			AppLog.debug2(TAG, "===========================================");
			
			requestData = data;
			cancelled = false;
			 
			pendingCommands.clear();
			pendingCommands.addAll(headerCmdDataList);
		
			// Holds the caller's list reference, not a copy.
			currentCommands = headerCmdDataList;
			initCallBack(currentCommands);
			enqueueCommands(currentCommands);

			return true;
			
		}catch (Exception e) {
			// An exception part way leaves state partly reset, for example requestData already
			// replaced while the queue still holds the old commands.
			AppLog.logException(TAG, e);
			return false;
		}
	}
	
	public boolean hasPendingCommands() {
		// True while at least one command waits; the command already sent is no longer in the
		// queue and does not count.
		boolean b = (commandQueue != null && commandQueue.size() > 0);
		return b;
	}
	
	/**
	 * 요청 명령 강제 종료
	 */
	public void stop2() {
		// Only raises the flag: nothing is sent to the device and the queue is kept. The
		// outstanding response is still forwarded to the delegate, but its listener then returns
		// before completing or advancing, so the request halts until next() or resume().
		AppLog.debug2(TAG, "=====stop()======"); 
		cancelled = true;
	}
	
	public void resume() {
		// Restarts the whole request from its first command, not from where it stopped, and only
		// while commands remain queued. After a finished request the queue is empty and
		// pendingCommands was cleared, so this does nothing.
		cancelled = false;
		if (commandQueue != null && commandQueue.size() > 0) {
			// A copy is passed because initRequest2 clears pendingCommands before adding the given
			// list; passing pendingCommands itself would empty the list it is about to read and
			// queue nothing.
			ArrayList<ConnectionConfig> commands = new ArrayList<ConnectionConfig>();
			commands.addAll(pendingCommands);
			
			// With [A, B, C] stopped after A's response, the queue holds B and C; this call clears
			// it, sends A again, and B and C follow.
			requestStart2(commands, requestData);
		}		
	}
	
	/**
	 * Goes on with the next queued command after stop2() (or after initRequest2), without
	 * replaying the commands already sent.
	 */
	public void next() {
		// Unlike resume, continues from the queue head: with [A, B, C] stopped after A it sends B.
		// The size check matters because processNextCommand has no empty-queue guard.
		cancelled = false;
		if (hasPendingCommands()) processNextCommand();
	}

	/**
	 * queue의 다음 명령 수행
	 */
	private void processNextCommand() {
		// Precondition: the queue is not empty, otherwise poll returns null and getState throws;
		// every caller checks the size first.
		currentCommand = commandQueue.poll();
		Packet.Action action = currentCommand.getState();
		Packet.Command headerCommand = currentCommand.getMode();
		
		// Same install-then-send order and the same action dispatch as the first command in
		// requestStart2.
		applyListener(headerCommand);
		
		switch (action) {
		case ACTION_GET:
		case ACTION_GET_ALL:
		case ACTION_START:
			getRequest2(headerCommand);
			break;
		case ACTION_SET:
		case ACTION_AUTH:
			executeSetOrAuth(headerCommand, action);
			break;
		case ACTION_STOP:
			stopRequest2(headerCommand);
			break;
		default:
			break;
		}
	}

	private void completeRequest(int requestCode) {
		
		// Clearing the snapshot before reporting means a later resume() has nothing to replay for
		// a finished request.
		pendingCommands.clear();

		completionListener.onCode(requestCode);
	}

	/**
	 * XMPP Listener 해제
	 * @param headerCommand
	 */
	private void releaseListener(Packet.Command headerCommand) {
		
		// Nulls the hub slot that applyListener filled for the same command. The mapping must stay
		// the mirror of applyListener's. The two model-dependent commands look the model name up
		// again, so the right slot is cleared only if the model check gives the same answer as
		// when it was installed.
		String modelName =  deviceRegistry.getModelName2(jid);
		
		// Commands without a case clear nothing.
		switch (headerCommand) {
		case CMD_USER:
			setRequestListener((RequestListener) null);
			break;
		case CGI_CMD_SECURE_USER:
			setLoginListener((LoginListener) null);
			break;
		case CMD_NETWORK_CONFIGURATION:
			setSettingListener((SettingListener) null);
			break;
		case CMD_CMOS_CONFIGURATION:
			setAlarmListener((AlarmListener) null);
			break;
		case CMD_DATETIME:
			setClipListener((ClipListener) null);
			break;
		case CMD_MEDIA_CONFIGURATION:
			// Supported models were given the PresetListener slot, all others the CameraListener
			// slot.
			if (AppUtils.isSupportedModel(modelName)) {	
				setPresetListener((PresetListener) null);
			} else {
				setCameraListener((CameraListener) null);
			}
			
			break;
		case CMD_PROFILE:
			setMediaListener((MediaListener) null);
			break;
		case CMD_SYSTEM_CONFIGURATION:
			setSearchListener((SearchListener) null);
			break;
		case CMD_VA_CONFIGURATION:
			// Same split as media: TrackListener for supported models, TrackInfoListener
			// otherwise.
			if (AppUtils.isSupportedModel(modelName)) {	
				setTrackListener((TrackListener) null);
			} else {
				setTrackInfoListener((TrackInfoListener) null);
			}
			
			break;
		case CMD_FIRMWARE_UPGRADE:
			setConnectListener((ConnectListener) null);
			break;
		case CMD_WIRELESS_SCANNING:
			setStateListener((StateListener) null);
			break;
		case CMD_TIME_SEARCH:
			setStatusListener((StatusListener) null);
			break;
		case CMD_TIME_SEARCH_DETAIL:
			setRecordListener((RecordListener) null);
			break;

		case CMD_GOOGLE_CONFIGURATION:
			setGroupListener((GroupListener) null);
			break;
		case CMD_YOUTUBE_CONFIGURATION:
			setViewListener((ViewListener) null);
			break;
		
		case CMD_GDRIVE_CONFIGURATION:
			setDetailListener((DetailListener) null);
			break;
		case CMD_GDRIVE_GET_ACCESS_TOKKEN:
			setReplyListener((ReplyListener) null);
			break;
			
		case CMD_GDRIVE_GET_AUTH_URL:
			setEntryListener((EntryListener) null);
			break;
		
		// Both Picasa commands share the QueryListener slot.
		case CMD_PICASA_CONFIGURATION:
		case CMD_PICASA_CONFIGURATION_6XXX:
			setQueryListener((QueryListener) null);
			break;	
		case CMD_STORAGE_INFORMATION:
			setListListener((ListListener) null);
			break;

		case CMD_RECORD_CONFIGURATION:
			setPlayListener((PlayListener) null);
			break;
			
		case CMD_RECORD_SEARCH:
			setSessionEndListener((SessionEndListener) null);
			break;
		case CMD_STORAGE_FORMAT:
			setResetListener((ResetListener) null);
			break;
			
		case CMD_RECORD_SEARCH_DETAIL:
			setSessionListener((SessionListener) null);
			break;
	
		case CMD_IMAGE_CONFIGURATION:
			setLogListener((LogListener) null);
			break;
			
		case CMD_CONTINUOUS_CONFIGURATION:
			setFileListener((FileListener) null);
			break;
			
		case CMD_VIDEO_SOURCE:
			setInfoListener((InfoListener) null);
			break;
		
		case CMD_AD_EVENT:
			setDataListener((DataListener) null);
			break;
		case CMD_XMPP_CONFIG:
			setUpdateListener((UpdateListener) null);
			break;
		case CMD_YOUTUBE_CONFIGURATION_6XXX:
			setChangeListener((ChangeListener) null);
			break;
		case CMD_NETWORK_CONFIGURATION_6XXX:
			setConfigListener((ConfigListener) null);
			break;	
			
		case CMD_NETWORK_IF_EXTENSION:
			setReportListener((ReportListener) null);
			break;	
			
		case CMD_WIRELESS_SCANNING_6XXX:
			setModeListener((ModeListener) null);
			break;	
			
		case CMD_FIRMWARE_UPGRADE_6XXX:
			setIdleListener((IdleListener) null);
			break;
			
			
		case CMD_NETWORK_DOT11_STATUS:
			setEventListener((EventListener) null);
			break;		
	
		case CMD_CURRENT_INTERFACE :
			setItemListener((ItemListener) null);
			break;					
			
		case CMD_SMTP_EXT_CONFIG:
			setNoticeListener((NoticeListener) null);
			break;
		case CMD_FACTORY_DEFAULT:
			setChannelListener((ChannelListener) null);
			break;
		case CMD_SIMPLE_PROFILE:
			setSyncListener((SyncListener) null);
			break;
		case CMD_TRACKING_TARGETLOCK:
			setAckListener((AckListener) null);
			break;
		case CGI_CMD_CURRENT_CAMERA_TYPE:
			setPayloadListener((PayloadListener) null);
			break;				
			
		default:
			break;
		}
	}

	/**
	 * XMPP Listener 설정 (사용되는 Listener 만 설정)
	 * @param headerCommand
	 */
	private void applyListener(Packet.Command headerCommand) {
		
		// Installs in this hub the inner listener that handles the response to the given command.
		// There is one slot per listener type, so queuing the same command twice works only
		// because each response listener releases before it sends the next command.
		String modelName =  deviceRegistry.getModelName2(jid);
			
		// A command with no case installs nothing, so no inner listener advances the queue for it;
		// after it is sent, the request moves on only through next().
		switch (headerCommand) {
		case CMD_USER:
			setRequestListener(userListener);
			break;
		case CGI_CMD_SECURE_USER:
			setLoginListener(secureUserListener);
			break;
		case CMD_NETWORK_CONFIGURATION:
			setSettingListener(networkListener);
			break;
		case CMD_CMOS_CONFIGURATION:
			setAlarmListener(cmosListener);
			break;
		case CMD_DATETIME:
			setClipListener(dateTimeListener);
			break;
		case CMD_MEDIA_CONFIGURATION:
			// isSupportedModel selects the MediaConfigurationData listener, other models get the
			// VolumeData one; executeSetOrAuth makes the same choice for the payload.
			if (AppUtils.isSupportedModel(modelName)) {	
				setPresetListener(media6410Listener);
			} else {
				setCameraListener(mediaListener2);
			}
			break;
		case CMD_PROFILE:
			setMediaListener(profileListener);
			break;
		case CMD_SYSTEM_CONFIGURATION:
			setSearchListener(systemListener);
			break;
		case CMD_VA_CONFIGURATION:
			// Supported models use the IpcVaConfigData listener, others the MotionDetectionData
			// listener.
			if (AppUtils.isSupportedModel(modelName)) {	
				setTrackListener(va6410Listener);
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
			
		// Both Picasa commands route to one listener.
		case CMD_PICASA_CONFIGURATION:
		case CMD_PICASA_CONFIGURATION_6XXX:
			setQueryListener(picasaListener);
			break;
			
     	case CMD_STORAGE_INFORMATION:
     		setListListener(storageListener);
     		break;

		case CMD_RECORD_CONFIGURATION:
			setPlayListener(recordListener2);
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
			setConfigListener(network6xxxListener);
			break;	
		case CMD_NETWORK_IF_EXTENSION:
			setReportListener(ifExListener);
			break;		
			
		case CMD_WIRELESS_SCANNING_6XXX:
			setModeListener(wireless6410Listener);
			break;
			
		case CMD_FIRMWARE_UPGRADE_6XXX:
			setIdleListener(firmwareUpgrade6410Listener);
			break;
			
		case CMD_NETWORK_DOT11_STATUS:
			setEventListener(dot11Listener);
			break;
			
		case CMD_CURRENT_INTERFACE :
			setItemListener(currentInterfaceListener);
			break;				
			
		case CMD_SMTP_EXT_CONFIG:
			setNoticeListener(smtpListener);
			break;
		case CMD_FACTORY_DEFAULT:
			setChannelListener(factoryDefaultListener);
			break;
		case CMD_SIMPLE_PROFILE:
			setSyncListener(simpleProfileListener);
			break;
		case CMD_TRACKING_TARGETLOCK:
			setAckListener(targetLockListener);
			break;
		case CGI_CMD_CURRENT_CAMERA_TYPE:
			setPayloadListener(currentCameraTypeListener);
			break;			
			
		default:
			break;
		}
	}

	/*************************************************************
	 * IP제어 명령 Set , 인증 명령 수행
	 *************************************************************/

	private void executeSetOrAuth(Packet.Command headerCommand, Packet.Action action) {	

		// Without an address or request data nothing is sent; the listener applyListener installed
		// stays in its slot, and this method does not advance the queue itself.
		if (AppUtils.isEmpty2(jid) || requestData == null) {
			return;
		}
		
		// Falls back to the builder singleton when the field is null.
		if (xmppHelper == null) {
			xmppHelper = CommandPacketBuilder.getInstance();
		}
		
		// The model name decides the payload type for media and VA configuration below.
		String modelName = deviceRegistry.getModelName2(jid);
		
		switch (headerCommand) {
		// Each case pairs the command with one fixed DataHolder getter and builder method; the
		// pairing follows the payload type, not the getter name (CMOS reads getLoginInfo,
		// date-time reads getServerInfo).
		case CMD_CMOS_CONFIGURATION: {
    		ValueSettings data = requestData.getLoginInfo();
    		xmppHelper.sendCmosConfiguration(data, jid);
    		break;
    	}
		
        case CMD_DATETIME: {
			SystemInfo dateTime = requestData.getServerInfo();
			xmppHelper.sendDateTime(dateTime, jid);
			break;
		}
		case CMD_MEDIA_CONFIGURATION: {
		
			// Supported models send MediaConfigurationData through sendMediaConfiguration, others
			// VolumeData through sendMediaConfigurationBlock, matching the listener applyListener
			// chose.
			if (AppUtils.isSupportedModel(modelName)) {				
				
				MediaConfigurationData data = requestData.getMediaConfig();
				xmppHelper.sendMediaConfiguration(data, jid);
			} else {
				VolumeData data = requestData.getVolumeInfo();
				xmppHelper.sendMediaConfigurationBlock(data, jid);
			}
			break;
		}
		
		case CMD_PROFILE: {
			SettingsBlockB data = requestData.getSettingsBlock();
			xmppHelper.sendProfile(data, jid);
			break;
		}	
		case CMD_SYSTEM_CONFIGURATION: {
			DeviceIdentityData data = requestData.getDeviceIdentity();
			xmppHelper.sendSystemConfiguration(data, jid);
			break;
		}

		case CMD_VA_CONFIGURATION: {
			// Supported models send IpcVaConfigData through the Alt method, others
			// MotionDetectionData.
			if (AppUtils.isSupportedModel(modelName)) {	
				IpcVaConfigData data = requestData.getIpcVaConfig();
				xmppHelper.sendVaConfigurationAlt(data, jid);
			} else {
				MotionDetectionData data = requestData.getMotionDetection();
				xmppHelper.sendVaConfiguration(data, jid);
			}
			
			break;
		}
			
		case CMD_USER: {
			LabelData data = requestData.getAlarmSetting();
			String temp = xmppHelper.buildUserPacket(data, jid, modelName, false);
			LoginManager.getInstance().sendChat(jid, "ipc://" + temp);
			break;
		}

	    case CGI_CMD_SECURE_USER: {
	    	Packet data = null;
	    	if (action.equals(Packet.Action.ACTION_AUTH)) {
	    		data = requestData.getChannelInfo();
	    		String temp = xmppHelper.buildUserPacketFull(data, jid, modelName, false, true);
				LoginManager.getInstance().sendChat(jid, "ipc://" + temp);
	    	} else {
	    		data = requestData.getDeviceInfo();
	    		String temp = xmppHelper.buildUserPacketFull(data, jid, modelName, false, false);
				LoginManager.getInstance().sendChat(jid, "ipc://" + temp);
	    	}
			
			break;
		}
			
		case CMD_GOOGLE_CONFIGURATION: {
			EnableFlag data = requestData.getSystemInfo();
			xmppHelper.sendGoogleConfiguration(data, jid);
			break;
		}

		case CMD_YOUTUBE_CONFIGURATION: {
			AddressData data = requestData.getAddressData();
			xmppHelper.sendYoutubeConfig(data, jid, modelName);
			break;
		}

		case CMD_GDRIVE_CONFIGURATION: {
			BoolFlag data = requestData.getBoolFlag();
			xmppHelper.sendGdriveConfig(data, jid, modelName);
			break;
		}
			
		case CMD_GDRIVE_GET_ACCESS_TOKKEN: {
			LargeTextBlock data = requestData.getLargeText();
			xmppHelper.sendGdriveAccessToken(data, jid, modelName);
			break;
		}
		
		// Both Picasa commands send the same TextConfigData through one builder call with the
		// model name.
		case CMD_PICASA_CONFIGURATION:
		case CMD_PICASA_CONFIGURATION_6XXX: {
			TextConfigData data = requestData.getTextConfig();
			xmppHelper.sendPicasaConfig(data, jid, modelName);
			break;
		}
			
		case CMD_RECORD_CONFIGURATION: {
			DualFlagData data = requestData.getDualFlag();
			xmppHelper.sendRecordConfiguration(data, jid);
			break;
		}	
		
		case CMD_IMAGE_CONFIGURATION: {
			CameraSettingsData data = requestData.getCameraSettings();
			xmppHelper.sendImageConfiguration(data, jid);
			break;
		}	
		
		case CMD_CONTINUOUS_CONFIGURATION: {
			BoolSetting data = requestData.getBoolSetting();
			xmppHelper.sendContinuousConfiguration(data, jid);
			break;
		}			
		case CMD_AD_EVENT: {
			AudioData data = requestData.getAccountInfo();
			xmppHelper.sendAdEvent(data, jid);
			break;
		}	

		case CMD_XMPP_CONFIG: {
			EnableData data = requestData.getEnableData();
			xmppHelper.sendXmppConfiguration(data, jid);
			break;
		}
			
		// Shares the AddressData payload with CMD_YOUTUBE_CONFIGURATION but uses a different
		// builder method.
		case CMD_YOUTUBE_CONFIGURATION_6XXX: {
			AddressData data = requestData.getAddressData();
			xmppHelper.sendYoutubeConfigForModel(data, jid, modelName);
			break;
		}
		case CMD_NETWORK_CONFIGURATION_6XXX: {
			NetworkConfigurationData data = requestData.getNetworkConfig();
			xmppHelper.sendNetworkConfiguration6xxx(data, jid);
			break;
		}	
		case CMD_SMTP_EXT_CONFIG: {
			StringListData data = requestData.getRecordInfo();
			xmppHelper.sendSmtpConfig(data, jid);
			break;
		}
		
		case CMD_FACTORY_DEFAULT: {
			ToggleSetting data = requestData.getEventInfo();
			xmppHelper.sendFactoryDefault(data, jid);
			break;
		}		
		
		case CMD_SIMPLE_PROFILE: {
			ProfileConfigManager data = requestData.getMotionInfo();
			xmppHelper.sendSimpleProfile(data, jid);
			break;
		}					
		// Target lock and camera type have no set payload, so a SET or AUTH on them sends nothing;
		// the same holds for every command without a case, such as the network or wireless ones.
		case CMD_TRACKING_TARGETLOCK:		
		case CGI_CMD_CURRENT_CAMERA_TYPE:			
		default:
			break;

		}
	}

	

	/*************************************************************
	 * IP제어 명령 Stop
	 *************************************************************/

	private void stopRequest2(Packet.Command headerCommand) {
		// Only a tracking target lock produces a stop packet; for every other command data stays
		// null and nothing is sent.
		if (AppUtils.isEmpty2(jid)) {
			return;
		}
		
		AppLog.debug2(TAG, "IpcRequestManager stopRequest() headerCmd = " + headerCommand);

		if (xmppHelper == null) {
			xmppHelper = CommandPacketBuilder.getInstance();
		}

		Packet data = null;
		
		switch (headerCommand) {
		case CMD_TRACKING_TARGETLOCK:
			// requestData is read without a null check, so it must be set when a target lock stop
			// is queued.
			data = requestData.getAccessInfo();
			break;
		default:
			break;
		}
		
		if (data != null) {
			// The command header with ACTION_STOP and index 0 is set on the shared builder before
			// the payload bytes are packed for the address.
			xmppHelper.setCommandHeader(headerCommand, Packet.Action.ACTION_STOP, 0);
			xmppHelper.packPacket(data.getData(), true, jid);
		}

		
	}
	
	

	/*************************************************************
	 * IP제어 명령 Get
	 *************************************************************/
	private void getRequest2(Packet.Command headerCommand) {
		// Sends a read for the command. The queued action is not passed in, so ACTION_GET,
		// ACTION_GET_ALL and ACTION_START are all handled alike here.
		if (AppUtils.isEmpty2(jid)) {
			return;
		}
		
		AppLog.debug2(TAG, "IpcRequestManager getRequest() headerCmd = " + headerCommand);

		if (xmppHelper == null) {
			xmppHelper = CommandPacketBuilder.getInstance();
		}
		
        // Generic reads and the Picasa read go out as ACTION_GET; only the two user commands use
        // ACTION_GET_ALL.
        Packet.Action action = Packet.Action.ACTION_GET;
        String modelName = deviceRegistry.getModelName2(jid);
			
		switch (headerCommand) {
			
			case CMD_USER: {
				String temp = xmppHelper.buildGetPacket(Packet.Command.CMD_USER, Packet.Action.ACTION_GET_ALL, 0, jid);
				try {
					LoginManager.getInstance().sendChat(jid, "ipc://" + temp);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				
				return;
			}
				
			case CGI_CMD_SECURE_USER: {
				String temp = xmppHelper.buildGetPacket(Packet.Command.CGI_CMD_SECURE_USER, Packet.Action.ACTION_GET_ALL, 0, jid);
				try {
					LoginManager.getInstance().sendChat(jid, "ipc://" + temp);
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				
				return;
			}
			
			case CMD_TIME_SEARCH: {
				// requestData is read without a null check, so a queued time search needs it set.
				DateTime dateTime = requestData.getTimeInfo();

				xmppHelper.sendTimeSearch(dateTime, jid);
				
				return;
			}
					
			case CMD_PICASA_CONFIGURATION:
			case CMD_PICASA_CONFIGURATION_6XXX: {
				xmppHelper.requestPicasaConfig(action, 0, jid, modelName);
				return;
			}		
				
			case CMD_RECORD_SEARCH: {
				// Record search and its detail form take the same RecordSearchQueryData from
				// getUserSetting and differ only in the builder method.
				RecordSearchQueryData query = requestData.getUserSetting();

				xmppHelper.sendRecordSearch(query, jid);
				
				return;
			}
			// A storage format is queued as a GET or START and needs no payload; this read path is
			// where sendStorageFormat is called.
			case CMD_STORAGE_FORMAT: {
				xmppHelper.sendStorageFormat(jid);
				return;

			}
            case CMD_RECORD_SEARCH_DETAIL: {
				RecordSearchQueryData query = requestData.getUserSetting();
				
				xmppHelper.sendRecordSearchDetail(query, jid);
				
				return;
			}
			
			default:
				break;

		}
		// Every command without a case lands here as a generic request with ACTION_GET and index
		// 0; unlike the user cases, the returned string is not used.
		xmppHelper.buildGetPacket(headerCommand, action, 0, jid);
	}


	/*************************************************************
	 * Channel Listener 설정
	 *************************************************************/	
	
    private CameraListener mediaListener2 = new CameraListener() {
		// Media configuration response for models where isSupportedModel is false; the data is
		// VolumeData and goes to the delegate's CameraListener slot.
		@Override
		public void onEvent(int requestCode, VolumeData mediaData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdMediaListener======" 
	                + "   filter = " + requestCode
	                +"   ,mediaData = " + mediaData);
	
			// The slot is cleared before the next command is sent: if the next queued command uses
			// the same slot, applyListener reinstalls it afterwards, whereas clearing later would
			// remove the new listener. currentCommand still names this response's command at this
			// point.
			releaseListener(currentCommand.getMode());
			// Forwarding happens before the cancel check, so the delegate gets the data even after
			// stop2.
			if (delegate != null) {
				CameraListener mediaListener = delegate.getCameraListener();
				if (mediaListener != null) {
					mediaListener.onEvent(requestCode, mediaData);
				}
			}
			// When cancelled, the remaining commands stay queued and the snapshot is kept, so
			// next() or resume() can pick up.
			if (cancelled) {
			    return;
			}
			
			// An empty queue means this was the last command: completeRequest clears the snapshot
			// and reports this response's code. Otherwise the next command is sent right away, so
			// with [A, B] A's response sends B directly.
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	
    /**
     * Media configuration response for supported models, carrying MediaConfigurationData to the
     * delegate's PresetListener, with the same release, forward, advance order as above.
     */
    private PresetListener media6410Listener = new PresetListener() {
		@Override
		public void onEvent(int requestCode, MediaConfigurationData mediaData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdMediaListener6410======"
	                + "   filter = " + requestCode
	                +"   ,mediaData6410 = " + mediaData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				PresetListener mediaListener6410 = delegate.getPresetListener();
				if (mediaListener6410 != null) {
					mediaListener6410.onEvent(requestCode, mediaData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
    /**
     * VA response for non-supported models (MotionDetectionData). The local vaListener holds the
     * delegate's TrackInfoListener and shadows this field; without the local line the call would
     * run this listener again.
     */
    private TrackInfoListener vaListener = new TrackInfoListener() {	
		@Override
		public void onEvent(int requestCode, MotionDetectionData vaData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdVaListener======"
	                + "   filter = " + requestCode
	                +"   ,vaData = " + vaData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				TrackInfoListener vaListener = delegate.getTrackInfoListener();
				if (vaListener != null) {
					vaListener.onEvent(requestCode, vaData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
			
		}
	};
	
    /**
     * VA response for supported models (IpcVaConfigData); the local va6410Listener holds the
     * delegate's TrackListener and shadows this field in the same way.
     */
    private TrackListener va6410Listener = new TrackListener() {
		
		@Override
		public void onEvent(int requestCode, IpcVaConfigData vaData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdVaListener6410======"
	                + "   filter = " + requestCode
	                +"   ,vaData6410 = " + vaData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				TrackListener va6410Listener = delegate.getTrackListener();
				if (va6410Listener != null) {
					va6410Listener.onEvent(requestCode, vaData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * CMOS configuration response (ValueSettings) for the AlarmListener slot; the local name again
	 * shadows the field.
	 */
	private AlarmListener cmosListener = new AlarmListener() {
		
		@Override
		public void onEvent(int requestCode, ValueSettings cmosData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdCmosListener======"
	                + "   filter = " + requestCode
	                +"   ,cmosData = " + cmosData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				AlarmListener cmosListener = delegate.getAlarmListener();
				if (cmosListener != null) {
					cmosListener.onEvent(requestCode, cmosData);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	

	/**
	 * Google configuration response (EnableFlag) for the GroupListener slot.
	 */
	private GroupListener googleListener = new GroupListener() {			
		@Override
		public void onEvent(int requestCode, EnableFlag googleData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdGoogleListener======" 
	                + "   filter = " + requestCode
	                +"   ,googleData = " + googleData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				GroupListener googlelistener = delegate.getGroupListener();
				if (googlelistener != null) {
					googlelistener.onEvent(requestCode, googleData);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};

	/**
	 * YouTube configuration response (AddressData) for the ViewListener slot; the 6XXX command has
	 * its own listener further down.
	 */
	private ViewListener youtubeListener = new ViewListener() {
		@Override
		public void onEvent(int requestCode, AddressData youtubeData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdYoutubeListener======" 
	                + "   filter = " + requestCode
	                +"   ,youtubeData = " + youtubeData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ViewListener youtubeListener = delegate.getViewListener();
				if (youtubeListener != null) {
					youtubeListener.onEvent(requestCode, youtubeData);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Drive configuration response (BoolFlag) for the DetailListener slot.
	 */
	private DetailListener gDriveListener = new DetailListener() {	
		@Override
		public void onEvent(int requestCode, BoolFlag gDriveData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdGDriveListener======" 
	                + "   filter = " + requestCode
	                +"   ,gDriveData = " + gDriveData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				DetailListener gDriveListener = delegate.getDetailListener();
				if (gDriveListener != null) {
					gDriveListener.onEvent(requestCode, gDriveData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Access token response (LargeTextBlock) for the ReplyListener slot.
	 */
	private ReplyListener gDrivePinListener = new ReplyListener() {	
		@Override
		public void onEvent(int requestCode, LargeTextBlock gDrivePinData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdGDrivePinListener======" 
	                + "   filter = " + requestCode
	                +"   ,gDrivePinData = " + gDrivePinData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ReplyListener gDrivePinListener = delegate.getReplyListener();
				if (gDrivePinListener != null) {
					gDrivePinListener.onEvent(requestCode, gDrivePinData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Auth URL response (LongText) for the EntryListener slot; the command has no set case, so it
	 * follows a get through the generic path.
	 */
	private EntryListener gDriveAuthUrlListener = new EntryListener() {
		@Override
		public void onEvent(int requestCode, LongText gDriveAuthUrlData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdGDriveAuthUrlListener======" 
	                + "   filter = " + requestCode
	                +"   ,gDriveAuthUrlData = " + gDriveAuthUrlData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				EntryListener gDriveAuthUrlListener = delegate.getEntryListener();
				if (gDriveAuthUrlListener != null) {
					gDriveAuthUrlListener.onEvent(requestCode, gDriveAuthUrlData);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Serves both Picasa commands, so releaseListener clears the QueryListener slot whichever of
	 * the two was current.
	 */
	private QueryListener picasaListener = new QueryListener() {
		@Override
		public void onEvent(int requestCode, TextConfigData picasaData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdPicasaListener======" 
	                + "   filter = " + requestCode
	                +"   ,picasaData = " + picasaData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				QueryListener picasaListener = delegate.getQueryListener();
				if (picasaListener != null) {
					picasaListener.onEvent(requestCode, picasaData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * System configuration response (DeviceIdentityData) for the SearchListener slot.
	 */
	private SearchListener systemListener = new SearchListener() {
		@Override
		public void onEvent(int requestCode, DeviceIdentityData systemData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdSystemListener======" 
	                + "   filter = " + requestCode
	                +"   ,systemData6410 = " + systemData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				SearchListener listener = delegate.getSearchListener();
				if (listener != null) {
					listener.onEvent(requestCode, systemData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
    
	
	/**
	 * Network configuration response (AccountData) for the SettingListener slot; a SET on this
	 * command sends nothing.
	 */
	private SettingListener networkListener = new SettingListener() {
		@Override
		public void onEvent(int requestCode, AccountData networkData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdNetworkListener======" 
	                + "   filter = " + requestCode
	                +"   ,networkData = " + networkData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				SettingListener listener = delegate.getSettingListener();
				if (listener != null) {
					listener.onEvent(requestCode, networkData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Wireless scan response (UserAccountData) for the StateListener slot.
	 */
	private StateListener wirelessListener = new StateListener() {
		@Override
		public void onEvent(int requestCode, UserAccountData wirelessData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdWirelessListener======" 
	                + "   filter = " + requestCode
	                +"   ,wirelessData = " + wirelessData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				StateListener listener = delegate.getStateListener();
				if (listener != null) {
					listener.onEvent(requestCode, wirelessData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Wireless scan response of the 6XXX command (ModelUserAccountData) for the ModeListener slot.
	 */
	private ModeListener wireless6410Listener = new ModeListener() {
		@Override
		public void onEvent(int requestCode, ModelUserAccountData wirelessData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdWirelessListener6410======" 
	                + "   filter = " + requestCode
	                +"   ,wirelessData6410 = " + wirelessData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ModeListener listener = delegate.getModeListener();
				if (listener != null) {
					listener.onEvent(requestCode, wirelessData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Secure-user handler with two callbacks, onInfo and onLogin; neither receives a request code,
	 * so completion reports fixed codes instead.
	 */
	private LoginListener secureUserListener = new LoginListener() {
		
		@Override
		public void onInfo(String info, UserPasswordData secureUserData) {
			AppLog.debug2(TAG, "=====onReceiveCmdGetSecureUser======");
			// Released first for the same reason as in the other handlers: a following secure-user
			// command reinstalls this slot.
			releaseListener(currentCommand.getMode());

			if (delegate != null) {
				LoginListener listener = delegate.getLoginListener();
				if (listener != null) {
					listener.onInfo(info, secureUserData);
				}
			}

			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				// A final onInfo reports code 1 to the CodeCallback.
				completeRequest(1);
			} else {
				processNextCommand();
			}
		}
		
		@Override
		public void onLogin(String info, int result, boolean secureUserFlag) {
			AppLog.debug2(TAG, "=====onReceiveCmdSetSecureUser======");
			releaseListener(currentCommand.getMode());

			if (delegate != null) {
				LoginListener listener = delegate.getLoginListener();
				if (listener != null) {
					listener.onLogin(info, result, secureUserFlag);
				}
			}

			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				// A final onLogin reports 0 whatever result the device gave; result only reaches
				// the delegate.
				completeRequest(0);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * User response for the RequestListener slot; both the info string and the LabelData are
	 * forwarded.
	 */
	private RequestListener userListener = new RequestListener() {
		@Override
		public void onEvent(int requestCode, String info, LabelData userData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdUserListener======" 
	                + "   filter = " + requestCode
	                +"   ,userData = " + userData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				RequestListener listener = delegate.getRequestListener();
				if (listener != null) {
					listener.onEvent(requestCode, info, userData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};

	
	/**
	 * Date-time response (SystemInfo), the same type the set path sends from getServerInfo, for
	 * the ClipListener slot.
	 */
	private ClipListener dateTimeListener = new ClipListener() {
		
		@Override
		public void onEvent(int requestCode, SystemInfo timeData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdDateTimeListener======" 
	                + "   filter = "
	                +"   ,timeData = " + timeData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ClipListener listener = delegate.getClipListener();
				if (listener != null) {
					listener.onEvent(requestCode, timeData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
    /**
     * Record configuration response (DualFlagData) for the PlayListener slot.
     */
    private PlayListener recordListener2 = new PlayListener() {		
		@Override
		public void onEvent(int requestCode, DualFlagData recordData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdRecordListener======" 
                + "   filter = " + requestCode
                +"   ,recordData6410 = " + recordData6410);

			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				PlayListener recordListener = delegate.getPlayListener();
				if (recordListener != null) {
					recordListener.onEvent(requestCode, recordData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	
	/**
	 * Profile response (SettingsBlockB) for the MediaListener slot; the local name shadows the
	 * field, and the cancel flag is logged before it is checked.
	 */
	private MediaListener profileListener = new MediaListener() {	
		@Override
		public void onEvent(int requestCode, SettingsBlockB profileData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdProfileListener======" 
		                + "   filter = " + requestCode
		                +"   ,profileData = " + profileData);

			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				MediaListener profileListener = delegate.getMediaListener();
				if (profileListener != null) {
					profileListener.onEvent(requestCode, profileData);
				}
			}
			AppLog.debug2(TAG, "isCancel = " + cancelled);
			
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	}; 
	
    /**
     * Continuous recording response (BoolSetting) for the FileListener slot.
     */
    private FileListener continuousListener = new FileListener() {
		
		@Override
		public void onEvent(int requestCode, BoolSetting configuationData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdContinuousListener======" 
	                + "   filter = " + requestCode
	                +"   ,configuationData = " + configuationData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				FileListener listener = delegate.getFileListener();
				if (listener != null) {
					listener.onEvent(requestCode, configuationData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}	
		}
	};	
	

	/**
	 * Storage information response (VideoFormatData) for the ListListener slot; this command is
	 * only read, through the generic path in getRequest2.
	 */
	private ListListener storageListener = new ListListener() {
		
		@Override
		public void onEvent(int requestCode, VideoFormatData storageData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdStorageListener======" 
	                + "   filter = " + requestCode
	                +"   ,storageData = " + storageData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ListListener listener = delegate.getListListener();
				if (listener != null) {
					listener.onEvent(requestCode, storageData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	    
       
	/**
	 * Firmware upgrade response carrying only a code, for the ConnectListener slot.
	 */
	private ConnectListener firmwareUpgradeListener = new ConnectListener() {
		@Override
		public void onEvent(int requestCode) {
			AppLog.debug2(TAG, "=====OnReceiveCmdFirmwareUpgradeListener======" 
	                + "   filter = " + requestCode);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ConnectListener listener = delegate.getConnectListener();
				if (listener != null) {
					listener.onEvent(requestCode);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Firmware upgrade response of the 6XXX command, code only, for the IdleListener slot.
	 */
	private IdleListener firmwareUpgrade6410Listener = new IdleListener() {
		@Override
		public void onEvent(int requestCode) {
			AppLog.debug2(TAG, "=====OnReceiveCmdFirmwareUpgradeListener6410======" 
	                + "   filter = " + requestCode);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				IdleListener listener = delegate.getIdleListener();
				if (listener != null) {
					listener.onEvent(requestCode);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Record search response (PlaybackTimelineData) for the SessionEndListener slot.
	 */
	private SessionEndListener recordSearchListener = new SessionEndListener() {
		
		@Override
		public void onEvent(int requestCode, PlaybackTimelineData recordSearchData) {
			
			AppLog.debug2(TAG, "=====OnReceiveCmdRecordSearchListener======" 
	                + "   filter = " + requestCode
	                +"   ,recordSearchData = " + recordSearchData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				SessionEndListener listener = delegate.getSessionEndListener();
				if (listener != null) {
					listener.onEvent(requestCode, recordSearchData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	
    /**
     * Record search detail response; same payload type as the record search handler but a separate
     * SessionListener slot, so both can be queued in one request.
     */
    private SessionListener recordSearchDetailListener = new SessionListener() {
		
		@Override
		public void onEvent(int requestCode, PlaybackTimelineData recordSearchData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdRecordSearchDetailListener======" 
	                + "   filter = " + requestCode
	                +"   ,recordSearchData = " + recordSearchData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				SessionListener listener = delegate.getSessionListener();
				if (listener != null) {
					listener.onEvent(requestCode, recordSearchData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Time search response (BooleanList) for the StatusListener slot.
	 */
	private StatusListener timeSearchListener = new StatusListener() {
		
		@Override
		public void onEvent(int requestCode, BooleanList continuousData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdTimeSearchListener======" 
	                + "   filter = " + requestCode
	                +"   ,continuousData = " + continuousData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				StatusListener listener = delegate.getStatusListener();
				if (listener != null) {
					listener.onEvent(requestCode, continuousData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Time search detail response (ScheduleData) for the RecordListener slot.
	 */
	private RecordListener timeSearchDetailListener = new RecordListener() {
		
		@Override
		public void onEvent(int requestCode, ScheduleData timeSearchDetailData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdTimeSearchDetailListener======" 
	                + "   filter = " + requestCode
	                +"   ,timeSearchDetailData = " + timeSearchDetailData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				RecordListener listener = delegate.getRecordListener();
				if (listener != null) {
					listener.onEvent(requestCode, timeSearchDetailData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
    
	/**
	 * Storage format result, code only, for the ResetListener slot.
	 */
	private ResetListener storageFormatListener = new ResetListener() {
		
		@Override
		public void onEvent(int requestCode) {
			AppLog.debug2(TAG, "=====OnReceiveStorageFormatListener======" 
	                + "   filter = " + requestCode);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ResetListener listener = delegate.getResetListener();
				if (listener != null) {
					listener.onEvent(requestCode);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	
	/**
	 * Image configuration response (CameraSettingsData) for the LogListener slot.
	 */
	private LogListener imageListener = new LogListener() {
		
		@Override
		public void onEvent (int requestCode, CameraSettingsData imageData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdImageListener======" 
	                + "   filter = " + requestCode
	                +"   ,imageData6410 = " + imageData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				LogListener listener = delegate.getLogListener();
				if (listener != null) {
					listener.onEvent(requestCode, imageData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}	
	};	
    
	/**
	 * AD event response (AudioData) for the DataListener slot; the set path sends its payload from
	 * getAccountInfo.
	 */
	private DataListener adListener = new DataListener() {		
		@Override
		public void onEvent(int requestCode, AudioData adData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdAdListener======" 
	                + "   filter = " + requestCode
	                +"   ,adData6410 = " + adData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				DataListener listener = delegate.getDataListener();
				if (listener != null) {
					listener.onEvent(requestCode, adData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
    
    
    /**
     * Video source response (RelayData) for the InfoListener slot; a SET on this command sends
     * nothing.
     */
    private InfoListener videoListener = new InfoListener() {
		
		@Override
		public void onEvent(int requestCode, RelayData videoData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdVideoListener======" 
	                + "   filter = " + requestCode
	                +"   ,videoData6410 = " + videoData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				InfoListener listener = delegate.getInfoListener();
				if (listener != null) {
					listener.onEvent(requestCode, videoData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};

	
	
	/**
	 * XMPP configuration response (EnableData) for the UpdateListener slot.
	 */
	private UpdateListener xmppConfigListener = new UpdateListener() {		
		@Override
		public void onEvent(int requestCode, EnableData xmppData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdXmppConfigListener======" 
	                + "   filter = " + requestCode
	                +"   ,xmppData6410 = " + xmppData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				UpdateListener listener = delegate.getUpdateListener();
				if (listener != null) {
					listener.onEvent(requestCode, xmppData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	/**
	 * 6XXX YouTube configuration response for the ChangeListener slot; it shares AddressData with
	 * the ViewListener handler but not its slot.
	 */
	private ChangeListener youtubeConfigListener = new ChangeListener() {
		@Override
		public void onEvent(int requestCode, AddressData youtubeData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdYoutubeConfigListener======" 
	                + "   filter = " + requestCode
	                +"   ,youtubeData = " + youtubeData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ChangeListener listener = delegate.getChangeListener();
				if (listener != null) {
					listener.onEvent(requestCode, youtubeData);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};

	/**
	 * 6XXX network configuration response (NetworkConfigurationData) for the ConfigListener slot.
	 */
	private ConfigListener network6xxxListener = new ConfigListener() {
		@Override
		public void onEvent(int requestCode, NetworkConfigurationData networkData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdNetworkListener6410======" 
	                + "   filter = " + requestCode
	                +"   ,networkData6410 = " + networkData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ConfigListener listener = delegate.getConfigListener();
				if (listener != null) {
					listener.onEvent(requestCode, networkData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	

	/**
	 * Network interface extension response (SystemInfoData) for the ReportListener slot.
	 */
	private ReportListener ifExListener = new ReportListener() {
		
		@Override
		public void onEvent(int requestCode, SystemInfoData ifExData6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdIfExListener6410======" 
	                + "   filter = " + requestCode
	                +"   ,ifExData6410 = " + ifExData6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ReportListener listener = delegate.getReportListener();
				if (listener != null) {
					listener.onEvent(requestCode, ifExData6410);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};	
	
	/**
	 * Dot11 status response (NetworkDot11StatusData) for the EventListener slot.
	 */
	private EventListener dot11Listener = new EventListener() {
		
		@Override
		public void onEvent( int requestCode, NetworkDot11StatusData dot11Data6410) {
			AppLog.debug2(TAG, "=====OnReceiveCmdDot11Listener6410======" 
	                + "   filter = " + requestCode
	                +"   ,dot11Data6410 = " + dot11Data6410);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				EventListener listener = delegate.getEventListener();
				if (listener != null) {
					listener.onEvent(requestCode, dot11Data6410);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};	
	
	/**
	 * Current interface response (DeviceName) for the ItemListener slot.
	 */
	private ItemListener currentInterfaceListener = new ItemListener() {
		
		@Override
		public void onEvent( int requestCode, DeviceName currentInterfaceData) {
			AppLog.debug2(TAG, "=====OnReceiveCmdCurrentInterfaceListener======" 
	                + "   filter = " + requestCode
	                +"   ,currentInterfaceData = " + currentInterfaceData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ItemListener listener = delegate.getItemListener();
				if (listener != null) {
					listener.onEvent(requestCode, currentInterfaceData);
				}
			}
			if (cancelled) {
			    return;
			}
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};	
	
	/**
	 * SMTP response (StringListData) for the NoticeListener slot.
	 */
	private NoticeListener smtpListener = new NoticeListener() {
		@Override
		public void onEvent(int requestCode, StringListData smtpData) {
			AppLog.debug2(TAG, "=====onReceiveCmdSmtpExternal======" 
	                + "   filter = " + requestCode
	                +"   ,smtpData = " + smtpData);
	
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				NoticeListener listener = delegate.getNoticeListener();
				if (listener != null) {
					listener.onEvent(requestCode, smtpData);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};
	
	/**
	 * Factory default response (ToggleSetting) for the ChannelListener slot.
	 */
	private ChannelListener factoryDefaultListener = new ChannelListener() {
		@Override
		public void onEvent(int requestCode, ToggleSetting resetData) {
			AppLog.debug2(TAG, "=====onReceiveCmdCameraReset======" 
            + "   filter = " + requestCode
            +"   ,resetData = " + resetData);

			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				ChannelListener listener = delegate.getChannelListener();
				if (listener != null) {
					listener.onEvent(requestCode, resetData);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};	
	
	/**
	 * Simple profile response (ProfileConfigManager) for the SyncListener slot.
	 */
	private SyncListener simpleProfileListener = new SyncListener() {
		@Override
		public void onEvent(int requestCode, ProfileConfigManager resetData) {
			AppLog.debug2(TAG, "=====onReceiveCmdSimpleProfile======" 
                + "   filter = " + requestCode
                +"   ,resetData = " + resetData);

			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				SyncListener listener = delegate.getSyncListener();
				if (listener != null) {
					listener.onEvent(requestCode, resetData);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};		
	
	
	/**
	 * Target lock response (FlagBlockData) for the AckListener slot; this handler serves a queued
	 * get or stop alike, since stopRequest2 sends only for this command.
	 */
	private AckListener targetLockListener = new AckListener() {
		@Override
		public void onEvent(int requestCode, FlagBlockData data) {
			AppLog.debug2(TAG, "=====onReceiveCmdTargetLock======" 
                + "   filter = " + requestCode
                +"   ,data = " + data);

			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				AckListener listener = delegate.getAckListener();
				if (listener != null) {
					listener.onEvent(requestCode, data);
				}
			}
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};		
	
	/**
	 * Camera type response (LocationInfo) for the PayloadListener slot; a SET on this command
	 * sends nothing, so only a read reaches here.
	 */
	private PayloadListener currentCameraTypeListener = new PayloadListener() {
		@Override
		public void onEvent(int requestCode, LocationInfo data) {
			AppLog.debug2(TAG, "=====onReceiveCmdTargetLock======" 
            + "   filter = " + requestCode
            +"   ,data = " + data);

			// Like every handler, it reads currentCommand first, so it relies on a command having
			// been polled before the response arrives.
			releaseListener(currentCommand.getMode());
			if (delegate != null) {
				PayloadListener listener = delegate.getPayloadListener();
				if (listener != null) {
					listener.onEvent(requestCode, data);
				}
			}
			// A cancelled request stops here with its queue intact.
			if (cancelled) {
			    return;
			}
			
			if (commandQueue == null || commandQueue.size() == 0) {
				completeRequest(requestCode);
			} else {
				processNextCommand();
			}
		}
	};			
	
	

}
