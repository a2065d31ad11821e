/*
 * Receives chat messages from the XMPP login layer, moves each one onto the main thread, and
 * routes it by its leading prefix. Key-exchange text, RTSP, stream, control and IPC messages each
 * go to a different target, and anything else goes to the event callback. IPC messages are Base64
 * packets with an 85-byte header; the command in that header selects a listener from the channel
 * hub, and the payload is wrapped in a matching data object. A single lazily created instance
 * registers itself as the chat listener when it is built. It also holds the current and previous
 * UI contexts and the connection flag. The scheme field is state shared between stripping and
 * dispatch and is cleared after each message.
 */
package com.priveria.shc.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.priveria.shc.common.cache.EventPopupManager;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.common.cache.StateCleaner;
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
import com.priveria.shc.main.live.refactoring.MediaSessionManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.callback.DetailedCallback;
import com.priveria.shc.xmpp.callback.TextCallback;
import com.priveria.shc.xmpp.callback.CodeTextCallback;
import com.priveria.shc.xmpp.callback.TextPairCallback;
import com.priveria.shc.xmpp.callback.XmppListenerHub;
import com.priveria.shc.xmpp.callback.XmppListenerHub.AckListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.AlarmListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.CameraListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ChannelListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ClipListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ConfigListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ConnectListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.DataListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.DetailListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.EntryListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.EventListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.FileListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.GroupListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.IdleListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.InfoListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ItemListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ListListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.LogListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.LoginListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.MediaListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ModeListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.NoticeListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.PayloadListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.PlayListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.PresetListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.QueryListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.RecordListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ReplyListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ReportListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.RequestListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ResetListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.SearchListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.SessionEndListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.SessionListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.SettingListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.StateListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.StatusListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.SyncListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.TrackInfoListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.TrackListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.UpdateListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ViewListener;
import com.priveria.shc.xmpp.callback.XmppListenerHub.ChangeListener;

/**
 * Routes XMPP chat messages received from cameras to the registered callbacks.
 */
public class XmppControl implements LoginManager.ReceiveChatListener {
	private static final String TAG = "i";
	/**
	 * Context most recently handed to setCurrentContext or changeContext; EventPopupManager is
	 * told to listen on each new value.
	 */
	private Context currentContext = null;
	/**
	 * Filled only by changeContext, never by setCurrentContext, so it can lag behind a context set
	 * the other way.
	 */
	private Context previousContext = null;
	/**
	 * StateCleaner singleton that supplies every callback used below: camera, event, session,
	 * channel, playback and notice states.
	 */
	private StateCleaner callbackHolder = null;

	/**
	 * Only written through setConnected, which changeContext calls with its isSuccess argument.
	 */
	private boolean connected = false;
	private LoginManager xmppManager = null;
	private PresenceManager xmppSettings = null;
	private EventPopupManager contextHolder = null;
	private Handler handler = null;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile XmppControl instance = null;

	/**
	 * Set by stripRtspPrefix and read by parsingXmppMessage right afterwards; "rtsp" marks the
	 * stripped body as Base64 RTSP data, and parsingXmppMessage resets it to empty at its end.
	 */
	private String lastScheme = "";

	// *===============================================================================================================/
	private XmppControl() {
		// Any failure while fetching the singletons or registering is only logged, so getInstance
		// still returns an object whose later fields may be null.
		try {
			xmppSettings = PresenceManager.getInstance();
			contextHolder = EventPopupManager.getInstance();
			callbackHolder = StateCleaner.getInstance();

			// Registration happens during construction, so calling getInstance once is enough to
			// start receiving onChat calls.
			registerListener();

			if (handler == null) {
				// The handler is bound to the main looper, so every posted parse and every
				// listener call below runs on the UI thread.
				handler = new Handler(Looper.getMainLooper());
			}

		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	// / <summary>
	// / Instance control
	// / </summary>
	// *===============================================================================================================/
	public static XmppControl getInstance() {
		// Double-checked locking: the first null test avoids taking the lock once the instance
		// exists, and the second prevents two threads that both saw null from each building one.
		if (instance == null) {
			synchronized (XmppControl.class) {
				if (instance == null) {
					instance = new XmppControl();
				}
			}
		}
		return instance;
	}

	/**
	 * Public so the receiver can be attached again; it fetches LoginManager only once and then
	 * sets this object as its chat listener each time it is called.
	 */
	public void registerListener() {
		if (xmppManager == null) {
			xmppManager = LoginManager.getInstance();
		}
		xmppManager.setReceiveChatListener(this);
	}

	// *===============================================================================================================/
	/**
	 * Returns the context that was current before the last context change.
	 */
	public Context getPreviousContext() {
		// After the first changeContext call made while no current context was set, this returns
		// the same object as getCurrentContext.
		return previousContext;
	}

	// *===============================================================================================================/
	public Context getCurrentContext() {
		return currentContext;
	}

	// *===============================================================================================================/
	public void setConnected(boolean connected) {
		// Besides storing the flag, logs every change.
		this.connected = connected;
		AppLog.debug2(TAG, "XmppControl status ==> " + this.connected);
	}

	public boolean isConnected() {
		return connected;
	}

	public void setCurrentContext(Context currentContext) {
		if (contextHolder == null) {
			contextHolder = EventPopupManager.getInstance();
		}
		// Points the popup manager at the new context before storing it; previousContext is left
		// untouched here, unlike in changeContext.
		contextHolder.startListening(currentContext);

		this.currentContext = currentContext;
		AppLog.debug2(TAG, "XmppControl class name ==> " + this.currentContext.getClass().getSimpleName());
	}

	// *===============================================================================================================/
	/**
	 * @param changedContext
	 *            becomes the current context; the former one is kept as previous context.
	 */
	public void changeContext(Context changedContext, boolean isSuccess) {
		// Lazy fetch in case the constructor failed before contextHolder was assigned.
		if (contextHolder == null) {
			contextHolder = EventPopupManager.getInstance();
		}
		// On the very first change there is no current context, so previous and current both
		// become changedContext rather than leaving previous null.
		if (currentContext == null) {
			previousContext = changedContext;
		} else {
			previousContext = currentContext;
		}
		contextHolder.startListening(changedContext);

		currentContext = changedContext;
		// Goes through setConnected so the status change is logged as well as stored.
		setConnected(isSuccess);
	}

	// / <summary>
	// / Parsing of scheme in xmpp message. and returns message without scheme.
	// / </summary>
	// *===============================================================================================================/
	private String stripRtspPrefix(String message) {
		// A message that is exactly the trimmed rtsp prefix has no body and yields null, as does a
		// null message; equals returns false for null, so the null test after it is still reached.
		if (AppUtils.getProtocolPrefix("rtsp").trim().equals(message)) {
			return null;
		} else if (message == null) {
			return null;
		}

		// Cleared before the checks so that a message without the rtsp scheme never inherits the
		// value from an earlier message.
		lastScheme = "";
		if (message.startsWith(AppUtils.getProtocolPrefix("rtsp"))) {
			String[] schemeAndMessage = message.split("://");
			if ("rtsp".trim().equals(schemeAndMessage[0])) {
				lastScheme = schemeAndMessage[0];
				return schemeAndMessage[1];
			}
		}
		return message;
	}

	// / <summary>
	// / Hands a received message to the main thread for parsing.
	// / </summary>
	// /
	// <param name="jid">
	// /
	// JID of the sending camera.
	// /
	// </param>
	// /
	// <param name="message">
	// /
	// Xmpp message from camera.
	// /
	// </param>
	// /
	// <returns>
	// / true : logged in, false : not logged in
	// </returns>
	// *===============================================================================================================/
	public boolean postResponseMessage(final String jid, final String message) {
		// Messages are dropped while logged out, and the method then returns false; when logged in
		// it returns true even if the message is null or no handler exists.
		if (xmppManager.isLoggedIn()) {
			if (message != null) {
				try {
					AppLog.debug2(TAG, "responseXmppMessage JIDresponseXmppMessage JID ==> " + jid);
					if (handler != null) {
						// Parsing is deferred to the main thread, so the return value only reports
						// login state, not whether the message was handled.
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// Trims surrounding whitespace before parsing; any exception
									// thrown during parsing or by a listener is logged here and
									// does not reach the poster.
									parsingXmppMessage(jid, message.trim());
								} catch (Exception e) {
									AppLog.logException(TAG, e);
								}
							}
						});
					}
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
			}
			return true;
		}
		return false;
	}

	// *===============================================================================================================/ /
	// / <summary>
	// / XMPP Message parsing.
	// / </summary>
	// /
	// <param name="jid">
	// / JID of the sending camera.
	// </param>
	// *===============================================================================================================/ /
	public void parsingXmppMessage(String jid, String message) {
		// A null message throws inside this try, is logged, and then stripRtspPrefix(null) returns
		// null, so nothing is dispatched.
		try {
			// Key-exchange messages are matched anywhere in the text and are checked before any
			// prefix stripping, so they never reach the media, control, IPC or event paths.
			if (message.contains("PrivateKey:") || message.contains("RequestKey:")) {
				AppLog.error2("AddCameraRegistration", "===== XmppControl PrivateKey: ========");
				if (callbackHolder != null) {
					CodeTextCallback typeAddCameraCallBack = callbackHolder.getCameraState();

					AppLog.debug2(TAG, "[parsingXmppMessage] typeAddCameraCallBack = " + typeAddCameraCallBack);
					if (typeAddCameraCallBack != null) {
						// Code 1 with the full message text is the only call this path makes to
						// the camera-registration callback.
						typeAddCameraCallBack.onCodeText(1, message);
					}
				}
				// Returns before the lastScheme reset at the end, which does not matter because
				// stripRtspPrefix has not yet run for this message.
				return;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		// Null here means a null message or a bare rtsp prefix; either ends handling.
		String strippedMessage = stripRtspPrefix(message);
		if (strippedMessage == null) {
			return;
		}
		// The rtsp test uses the scheme recorded during stripping, so it wins over the later
		// prefix tests on the stripped body.
		if ("rtsp".equals(lastScheme)) {
			// The body is Base64-decoded into bytes and turned into a String with the platform
			// default charset, which is UTF-8 on Android, before it reaches MediaSessionManager.
			String decodedMessage = new String(android.util.Base64.decode(strippedMessage, android.util.Base64.DEFAULT));
			MediaSessionManager.getInstance().receiveRtspMessage(jid, decodedMessage);
		} else if (strippedMessage.startsWith(AppUtils.getProtocolPrefix("strm"))) {
			MediaSessionManager.getInstance().receiveStreamMessage(jid, strippedMessage);
		} else if (strippedMessage.startsWith(AppUtils.getProtocolPrefix("ctrl"))) {
			// Control messages keep their prefix here and have it removed by
			// receiveEncodedMessage.
			receiveEncodedMessage(strippedMessage);
		} else if (strippedMessage.startsWith(AppUtils.getProtocolPrefix("ipc"))) {
			// The sender's JID is passed so setIpc2 can look up the model name and store firmware
			// data for that camera.
			setIpc2(jid, strippedMessage);
		} else {
			// Any message that matches none of the prefixes falls through to the event callback
			// together with its JID, or is logged when no such callback is set.
			TextPairCallback typeEventCallBack = callbackHolder.getEventState();
			if (typeEventCallBack != null) {
				typeEventCallBack.onTextPair(jid, strippedMessage);
			} else {
				AppLog.error2(TAG, "TypeEventCallBack  null");
			}
		}
		// Clears the scheme so that the next message starts without it, even though
		// stripRtspPrefix also clears it.
		lastScheme = "";
	}

	// *===============================================================================================================/ /
	// / <summary>
	// / Passes the body of a ctrl message to the session callback.
	// / </summary>
	// *===============================================================================================================/
	private void receiveEncodedMessage(String message) {
		AppLog.info2(TAG, "---- Receive Encoded Message ---- " + message);

		// A message that is only the ctrl prefix carries no body and is ignored.
		if (AppUtils.getProtocolPrefix("ctrl").equals(message.trim())) {
			return;
		}
		String[] messages = message.split("//");
		if (AppUtils.isEmpty2(messages[1])) {
			return;
		}

		// The trimmed body goes to the session callback only when one is set; otherwise the
		// message is dropped silently.
		XmppCallbacks.MessageListener typeSessionCallBack = callbackHolder.getSessionState();
		if (typeSessionCallBack != null) {
			typeSessionCallBack.onMessage(messages[1].trim());
		}
	}

	// *===============================================================================================================/
	// / <summary>
	// / Handles received IPC values.
	// / </summary>
	// *===============================================================================================================/
	private void setIpc2(String jid, String message) {
		AppLog.debug2(TAG, "setIpc() jid = " + jid);
		// All three callbacks are read fresh for each packet, so registering or clearing one in
		// StateCleaner takes effect on the next message.
		XmppListenerHub ipcCallBack = callbackHolder.getChannelState();
		DetailedCallback cerificateCallBack = callbackHolder.getPlaybackState();
		TextCallback managerIpcCallback = callbackHolder.getNoticeState();

		AppLog.debug2(TAG, "ipcCallBack = " + ipcCallBack);
		AppLog.debug2(TAG, "cerificateCallBack = " + cerificateCallBack);
		AppLog.debug2(TAG, "managerIpcCallback = " + managerIpcCallback);

		// The notice callback gets the raw message, prefix included, before any decoding and even
		// when no other callback exists.
		if (managerIpcCallback != null) {
			managerIpcCallback.onText(message);
		}

		// Decoding is skipped when neither the channel hub nor the playback callback is set,
		// because no case below could deliver a result.
		if (ipcCallBack == null && cerificateCallBack == null) {
			return;
		}

		// Skips the first six characters, which the code treats as the ipc prefix; the rest must
		// be Base64 text.
		String decodedMsg = message.substring(6, message.length());

		if (AppUtils.isEmpty2(decodedMsg)) {
			return;
		}

		// android.util.Base64.decode throws IllegalArgumentException on malformed input, and that
		// exception propagates up to the runnable's catch.
		byte[] dataPacket = android.util.Base64.decode(decodedMsg, android.util.Base64.DEFAULT);

		// the first 85 bytes are the packet header
		if (dataPacket == null || dataPacket.length < 85) {
			AppLog.error2(TAG, "IPC packet shorter than header");
			return;
		}
		// The payload is everything after the 85-byte header; an 85-byte packet gives an empty
		// payload, and a 120-byte packet gives 35 bytes.
		byte[] payload = new byte[dataPacket.length - 85];
		System.arraycopy(dataPacket, 85, payload, 0, payload.length);

		// The command code is read from offset 6 by AppUtils.readIntBigEndian; a negative result
		// is shifted by 256, so -1 becomes 255, before lookup.
		int iCommandHeader = AppUtils.readIntBigEndian(dataPacket, 6);
		if (iCommandHeader < 0) {
			iCommandHeader += 256;
		}

		Packet.Command enumCommand = Packet.findCommand(iCommandHeader);
		// Byte 10 holds the action, which only the CGI_CMD_SECURE_USER and CMD_USER cases consult;
		// the others decide set or get from the packet length.
		Packet.Action enumAction = Packet.findAction(dataPacket[10]);
		byte iError = (byte) 0x00;

		try {
			// Byte 12 is the device's error code; it is passed only to the login listener and the
			// user data objects below.
			iError = dataPacket[12];
			AppLog.debug2(TAG, "enumCommand = " + enumCommand + "  , enumAction = " + enumAction + "  , error = " + iError);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		// A null command ends handling.
		if (enumCommand == null) {
			return;
		} else if (ipcCallBack == null && (enumCommand != Packet.Command.CMD_USER && enumCommand != Packet.Command.CMD_SYSTEM_CONFIGURATION)) {
			AppLog.debug2(TAG, "if (ipcCallBack == null && (CMD_HEADER != XmppIPCBaseData.CMD_USER && CMD_HEADER != XmppIPCBaseData.CMD_SYSTEM_CONFIGURATION))");
			return;
		}

		// The model name is looked up per sender JID. It picks between listener pairs for
		// supported models and is handed to some data parsers.
		String modelName = xmppSettings.getModelName2(jid);
		// a packet without payload is the reply to a set request
		boolean isAction = false;
		// Because packets under 85 bytes were rejected above, this is true only for a packet of
		// exactly 85 bytes, that is, an empty payload.
		if (dataPacket.length <= 85) {
			isAction = true;
		}
		// listeners receive 0 for a set reply and 1 for a get reply
		switch (enumCommand) {
		case CMD_MEDIA_CONFIGURATION:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_MEDIA_CONFIGURATION set()");
				// Supported models get the preset listener with MediaConfigurationData on get,
				// while other models get the camera listener with VolumeData, so the same command
				// yields different types.
				if (AppUtils.isSupportedModel(modelName)) {
					PresetListener listener = ipcCallBack.getPresetListener();
					if (listener != null) {
						listener.onEvent(0, null);
					}
				} else {
					CameraListener listener = ipcCallBack.getCameraListener();
					if (listener != null) {
						listener.onEvent(0, null);
					}
				}
			} else {
				AppLog.debug2(TAG, "CMD_MEDIA_CONFIGURATION get()");
				if (AppUtils.isSupportedModel(modelName)) {
					if (ipcCallBack.getPresetListener() != null) {
						MediaConfigurationData type = new MediaConfigurationData(payload);
						ipcCallBack.getPresetListener().onEvent(1, type);
					}
				} else {
					CameraListener listener = ipcCallBack.getCameraListener();
					if (listener != null) {
						listener.onEvent(1, new VolumeData(payload));
					}
				}
			}
			break;
		case CMD_VA_CONFIGURATION:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_VA_CONFIGURATION set()");
				// Like the media case, the model decides between track and track-info listeners;
				// supported models parse IpcVaConfigData with the model name, others
				// MotionDetectionData.
				if (AppUtils.isSupportedModel(modelName)) {
					TrackListener listener = ipcCallBack.getTrackListener();
					if (listener != null) {
						listener.onEvent(0, null);
					}
				} else {
					TrackInfoListener listener = ipcCallBack.getTrackInfoListener();
					if (listener != null) {
						listener.onEvent(0, null);
					}
				}
			} else {
				AppLog.debug2(TAG, "CMD_VA_CONFIGURATION get()");
				if (AppUtils.isSupportedModel(modelName)) {
					TrackListener listener = ipcCallBack.getTrackListener();
					if (listener != null) {
						listener.onEvent(1, new IpcVaConfigData(payload, modelName));
					}
				} else {
					TrackInfoListener listener = ipcCallBack.getTrackInfoListener();
					if (listener != null) {
						listener.onEvent(1, new MotionDetectionData(payload));
					}
				}
			}
			break;
		case CMD_FIRMWARE_UPGRADE:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_FIRMWARE_UPGRADE set()");
				// Firmware replies carry no data object; the listener receives only 0 or 1 and the
				// payload is ignored.
				ConnectListener updateFirmwareCallBack = ipcCallBack.getConnectListener();
				if (updateFirmwareCallBack != null) {
					updateFirmwareCallBack.onEvent(0);
				}
			} else {
				AppLog.debug2(TAG, "CMD_FIRMWARE_UPGRADE get()");
				ConnectListener updateFirmwareCallBack = ipcCallBack.getConnectListener();
				if (updateFirmwareCallBack != null) {
					updateFirmwareCallBack.onEvent(1);
				}
			}
			break;
		case CMD_FIRMWARE_UPGRADE_6XXX:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_FIRMWARE_UPGRADE_6410 set()");
				// Same pattern as the plain firmware command but routed to the idle listener.
				IdleListener updateFirmwareCallBack = ipcCallBack.getIdleListener();
				if (updateFirmwareCallBack != null) {
					updateFirmwareCallBack.onEvent(0);
				}
			} else {
				AppLog.debug2(TAG, "CMD_FIRMWARE_UPGRADE_6410 get()");
				IdleListener updateFirmwareCallBack = ipcCallBack.getIdleListener();
				if (updateFirmwareCallBack != null) {
					updateFirmwareCallBack.onEvent(1);
				}
			}
			break;
		case CMD_CMOS_CONFIGURATION:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_CMOS_CONFIGURATION get()");
				// The CMOS set reply notifies the alarm listener with no data, and a reply with
				// payload delivers ValueSettings.
				AlarmListener listener = ipcCallBack.getAlarmListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_CMOS_CONFIGURATION set()");
				AlarmListener listener = ipcCallBack.getAlarmListener();
				if (listener != null) {
					listener.onEvent(1, new ValueSettings(payload));
				}
			}
			break;
		case CMD_GOOGLE_CONFIGURATION:
			AppLog.debug2(TAG, "XmppIPC.CMD_GOOGLE_CONFIGURATION");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_GOOGLE_CONFIGURATION set()");
				GroupListener listener = ipcCallBack.getGroupListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_GOOGLE_CONFIGURATION get()");
				GroupListener listener = ipcCallBack.getGroupListener();
				if (listener != null) {
					listener.onEvent(1, new EnableFlag(payload));
				}
			}
			break;
		case CMD_YOUTUBE_CONFIGURATION:
			AppLog.debug2(TAG, "XmppIPC.CMD_YOUTUBE_CONFIGURATION");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_YOUTUBE_CONFIGURATION set()");
				ViewListener listener = ipcCallBack.getViewListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_YOUTUBE_CONFIGURATION get()");
				ViewListener listener = ipcCallBack.getViewListener();
				if (listener != null) {
					listener.onEvent(1, new AddressData(payload));
				}
			}
			break;
		case CMD_GDRIVE_CONFIGURATION:
			AppLog.debug2(TAG, "XmppIPC.CMD_GDRIVE_CONFIGURATION");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_GDRIVE_CONFIGURATION set()");
				DetailListener listener = ipcCallBack.getDetailListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_GDRIVE_CONFIGURATION get()");
				DetailListener listener = ipcCallBack.getDetailListener();
				if (listener != null) {
					listener.onEvent(1, new BoolFlag(payload));
				}
			}
			break;
		case CMD_GDRIVE_GET_ACCESS_TOKKEN:
			AppLog.debug2(TAG, "XmppIPC.CMD_GDRIVE_GET_ACCESS_TOKKEN");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_GDRIVE_GET_ACCESS_TOKKEN set()");
				ReplyListener listener = ipcCallBack.getReplyListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_GDRIVE_GET_ACCESS_TOKKEN get()");
				ReplyListener listener = ipcCallBack.getReplyListener();
				if (listener != null) {
					// The access token block is filled through setData rather than a payload
					// constructor.
					LargeTextBlock textBlock = new LargeTextBlock();
					textBlock.setData(payload);
					listener.onEvent(1, textBlock);
				}
			}
			break;
		case CMD_GDRIVE_GET_AUTH_URL:
			AppLog.debug2(TAG, "XmppIPC.CMD_GDRIVE_GET_AUTH_URL");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_GDRIVE_GET_AUTH_URL set()");
				EntryListener listener = ipcCallBack.getEntryListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_GDRIVE_GET_AUTH_URL get()");
				EntryListener listener = ipcCallBack.getEntryListener();
				if (listener != null) {
					listener.onEvent(1, new LongText(payload));
				}
			}
			break;
		// Both Picasa command variants share one branch and one listener.
		case CMD_PICASA_CONFIGURATION:
		case CMD_PICASA_CONFIGURATION_6XXX:
			AppLog.debug2(TAG, "XmppIPC.CMD_PICASA_CONFIGURATION");

			if (isAction) {
				AppLog.debug2(TAG, "CMD_PICASA_CONFIGURATION set()");
				QueryListener listener = ipcCallBack.getQueryListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_PICASA_CONFIGURATION get()");
				QueryListener listener = ipcCallBack.getQueryListener();
				if (listener != null) {
					listener.onEvent(1, new TextConfigData(payload));
				}
			}
			break;
		case CMD_SYSTEM_CONFIGURATION:
			AppLog.debug2(TAG, "XmppIPC.CMD_SYSTEM_CONFIGURATION");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_SYSTEM_CONFIGURATION set()");
				if (ipcCallBack != null) {
					SearchListener listener = ipcCallBack.getSearchListener();
					if (listener != null) {
						listener.onEvent(0, null);
					}
				}
			} else {
				AppLog.debug2(TAG, "CMD_SYSTEM_CONFIGURATION get()");

				// Parsed whether or not any callback is set, because the firmware version is
				// always stored in PresenceManager for this JID first.
				DeviceIdentityData type = new DeviceIdentityData(payload);
				xmppSettings.setFirmwareVersion(jid, type.getFirmwareVersion());
				if (cerificateCallBack != null) {
					// The playback callback and the search listener receive the same
					// DeviceIdentityData object, so a change made by one is seen by the other.
					cerificateCallBack.onResult(1, jid, type);
				}
				if (ipcCallBack != null) {
					SearchListener listener = ipcCallBack.getSearchListener();
					if (listener != null) {
						listener.onEvent(1, type);
					}
				}

			}
			break;
		case CMD_NETWORK_CONFIGURATION:
			AppLog.debug2(TAG, "XmppIPC.CMD_NETWORK_CONFIGURATION");
			// Uses 86 instead of the isAction flag, so packets of 85 or 86 bytes both count as set
			// replies; an 86-byte packet with one payload byte is reported as 0 with no data.
			if (dataPacket.length <= 86) {
				AppLog.debug2(TAG, "CMD_NETWORK_CONFIGURATION set()");
				SettingListener listener = ipcCallBack.getSettingListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_NETWORK_CONFIGURATION get()");
				SettingListener listener = ipcCallBack.getSettingListener();
				if (listener != null) {
					listener.onEvent(1, new AccountData(payload));
				}
			}
			break;
		case CMD_WIRELESS_SCANNING:
			AppLog.debug2(TAG, "XmppIPC.CMD_WIRELESS_SCANNING");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_WIRELESS_SCANNING set()");
				StateListener updateWirelessNetworkCallBack = ipcCallBack.getStateListener();
				if (updateWirelessNetworkCallBack != null) {
					updateWirelessNetworkCallBack.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_WIRELESS_SCANNING get()");
				StateListener updateWirelessNetworkCallBack = ipcCallBack.getStateListener();
				if (updateWirelessNetworkCallBack != null) {
					updateWirelessNetworkCallBack.onEvent(1, new UserAccountData(payload));
				}
			}
			break;
		case CMD_TIME_SEARCH:
			AppLog.debug2(TAG, "XmppIPC.CMD_TIME_SEARCH");
			StatusListener tsListener = ipcCallBack.getStatusListener();
			if (isAction) {
				AppLog.debug2(TAG, "CMD_TIME_SEARCH set()");
				if (tsListener != null) {
					tsListener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_TIME_SEARCH get()");
				// The list is parsed even when no status listener exists.
				BooleanList type = new BooleanList(payload);
				if (tsListener != null) {
					tsListener.onEvent(1, type);
				}
			}
			break;
		case CMD_TIME_SEARCH_DETAIL:
			AppLog.debug2(TAG, "XmppIPC.CMD_TIME_SEARCH_DETAIL");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_TIME_SEARCH_DETAIL set()");
				RecordListener listener = ipcCallBack.getRecordListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_TIME_SEARCH_DETAIL get()");
				ScheduleData type = new ScheduleData(payload);
				// getSchedule is called once before dispatch and its return value is discarded.
				type.getSchedule();
				RecordListener listener = ipcCallBack.getRecordListener();
				if (listener != null) {
					listener.onEvent(1, type);
				}
			}
			break;
		case CGI_CMD_SECURE_USER:
			AppLog.debug2(TAG, "XmppIPC.CGI_CMD_SECURE_USER");
			// This case uses the action byte instead of packet length. ACTION_SET calls onLogin
			// with false, ACTION_AUTH calls onLogin with true, and any other action is ignored.
			if (Packet.Action.ACTION_SET.equals(enumAction)) {
				AppLog.debug2(TAG, "CGI_CMD_SECURE_USER set()");
				LoginListener listener = ipcCallBack.getLoginListener();
				if (listener != null) {
					AppLog.debug2(TAG, "CGI_CMD_SECURE_USER ");
					listener.onLogin(jid, iError, false);
				}
			} else if (Packet.Action.ACTION_GET_ALL.equals(enumAction) || Packet.Action.ACTION_GET.equals(enumAction)) {
				AppLog.debug2(TAG, "CGI_CMD_SECURE_USER get()");
				UserPasswordData type = new UserPasswordData(payload);
				// The header error byte is copied into the parsed data so the listener can read
				// the device result alongside the fields.
				type.setErrorCode(iError);
				if (ipcCallBack.getLoginListener() != null) {
					ipcCallBack.getLoginListener().onInfo(jid, type);
					AppLog.debug2(TAG, "CGI_CMD_SECURE_USER get() getonCmdSecureUserListener()");
				}
			} else if (Packet.Action.ACTION_AUTH.equals(enumAction)) {
				AppLog.debug2(TAG, "CGI_CMD_SECURE_USER auth()");
				LoginListener listener = ipcCallBack.getLoginListener();
				if (listener != null) {
					listener.onLogin(jid, iError, true);
				}
			}
			break;
		case CMD_USER:
			AppLog.debug2(TAG, "XmppIPC.CMD_USER");
			// Only ACTION_SET counts as a set reply here; every other action, whatever the packet
			// length, is parsed as user data.
			if (Packet.Action.ACTION_SET.equals(enumAction)) {
				AppLog.debug2(TAG, "CMD_USER set()");
				if (ipcCallBack != null) {
					RequestListener listener = ipcCallBack.getRequestListener();
					if (listener != null) {
						listener.onEvent(0, jid, null);
					}
				}
			} else {
				AppLog.debug2(TAG, "CMD_USER get()");

				LabelData type = new LabelData(payload);
				type.setErrorCode(iError);
				if (ipcCallBack != null && ipcCallBack.getRequestListener() != null) {
					ipcCallBack.getRequestListener().onEvent(1, jid, type);
					AppLog.debug2(TAG, "CMD_USER get() getOnReceiveCmdUserListener()");
				} else if (cerificateCallBack != null) {
					cerificateCallBack.onResult(1, jid, type);
					AppLog.debug2(TAG, "CMD_USER get()");
				}
			}
			break;
		case CMD_DATETIME:
			AppLog.debug2(TAG, "XmppIPC.CMD_DATETIME");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_DATETIME set()");
				ClipListener listener = ipcCallBack.getClipListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_DATETIME get()");
				ClipListener listener = ipcCallBack.getClipListener();
				if (listener != null) {
					listener.onEvent(1, new SystemInfo(payload));
				}
			}
			break;
		case CMD_STORAGE_INFORMATION:
			AppLog.debug2(TAG, "XmppIPC.CMD_STORAGE_INFORMATION");
			if (isAction) {
				AppLog.debug2(TAG, "CMD_STORAGE_INFORMATION set()");
				ListListener listener = ipcCallBack.getListListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_STORAGE_INFORMATION get()");
				ListListener listener = ipcCallBack.getListListener();
				if (listener != null) {
					// The storage data parser also takes the model name.
					listener.onEvent(1, new VideoFormatData(payload, modelName));
				}
			}
			break;
		case CMD_RECORD_CONFIGURATION:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_RECORD_CONFIGURATION set()");
				PlayListener listener = ipcCallBack.getPlayListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_RECORD_CONFIGURATION get()");
				PlayListener listener = ipcCallBack.getPlayListener();
				if (listener != null) {
					listener.onEvent(1, new DualFlagData(payload));
				}
			}
			break;
		case CMD_RECORD_SEARCH: {
			// Without a session-end listener the whole method returns at once, which ends
			// processing of this packet.
			SessionEndListener listener = ipcCallBack.getSessionEndListener();
			if (listener == null) {
				return;
			}
			AppLog.debug2(TAG, "CMD_RECORD_SEARCH isSet = " + isAction);
			AppLog.debug2(TAG, "payload.length = " + payload.length);

			if (isAction) {
				AppLog.debug2(TAG, "CMD_RECORD_SEARCH set()");
				listener.onEvent(0, null);
			} else {
				AppLog.debug2(TAG, "CMD_RECORD_SEARCH get()");
				listener.onEvent(1, new PlaybackTimelineData(payload));
			}
		}
			break;
		case CMD_RECORD_SEARCH_DETAIL:
			AppLog.debug2(TAG, "CMD_RECORD_SEARCH_DETAIL isSet = " + isAction);
			AppLog.debug2(TAG, "payload.length = " + payload.length);

			if (isAction) {
				// Builds the same PlaybackTimelineData as CMD_RECORD_SEARCH but delivers it to the
				// session listener instead, and a missing listener does not end the method early.
				SessionListener listener = ipcCallBack.getSessionListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_RECORD_SEARCH_DETAIL get()");
				SessionListener listener = ipcCallBack.getSessionListener();
				if (listener != null) {
					listener.onEvent(1, new PlaybackTimelineData(payload));
				}
			}
			break;
		case CMD_PROFILE:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_RECORD_CONFIGURATION set()");
				MediaListener listener = ipcCallBack.getMediaListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_RECORD_CONFIGURATION get() payload = " + payload.length);
				// Profile replies go to the media listener as SettingsBlockB.
				MediaListener listener = ipcCallBack.getMediaListener();
				if (listener != null) {
					listener.onEvent(1, new SettingsBlockB(payload));
				}
			}
			break;

		case CMD_STORAGE_FORMAT:
			// Only set replies are delivered; a get reply with payload is ignored.
			if (isAction) {
				AppLog.debug2(TAG, "CMD_STORAGE_FORMAT_CONFIGURATION set()");
				ResetListener listener = ipcCallBack.getResetListener();
				if (listener != null) {
					listener.onEvent(0);
				}
			}
			break;

		case CMD_IMAGE_CONFIGURATION: {
			if (isAction) {
				AppLog.debug2(TAG, "CMD_IMAGE_CONFIGURATION set()");
				// CMD_IMAGE_CONFIGURATION and CMD_IMAGING both feed the same log listener with
				// CameraSettingsData, so that listener cannot tell from the arguments which
				// command replied.
				LogListener listener = ipcCallBack.getLogListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_IMAGE_CONFIGURATION get()");
				LogListener listener = ipcCallBack.getLogListener();
				if (listener != null) {
					listener.onEvent(1, new CameraSettingsData(payload, modelName));
				}
			}
			break;
		}
		case CMD_CONTINUOUS_CONFIGURATION:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_IMAGE_CONFIGURATION set()");
				// Continuous configuration uses the file listener and BoolSetting.
				FileListener listener = ipcCallBack.getFileListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_IMAGE_CONFIGURATION get()");
				FileListener listener = ipcCallBack.getFileListener();
				if (listener != null) {
					listener.onEvent(1, new BoolSetting(payload));
				}
			}
			break;
		case CMD_IMAGING: {
			if (isAction) {
				AppLog.debug2(TAG, "CMD_IMAGING set()");
				LogListener listener = ipcCallBack.getLogListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_IMAGING get()");
				LogListener listener = ipcCallBack.getLogListener();
				if (listener != null) {
					listener.onEvent(1, new CameraSettingsData(payload, modelName));
				}
			}
			break;
		}

		case CMD_AD_EVENT:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_AD_EVENT set()");
				// AD event replies are parsed as AudioData for the data listener.
				DataListener listener = ipcCallBack.getDataListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_AD_EVENT get()");
				DataListener listener = ipcCallBack.getDataListener();
				if (listener != null) {
					listener.onEvent(1, new AudioData(payload));
				}
			}
			break;
		case CMD_VIDEO_SOURCE:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_VIDEO_SOURCE set()");
				// Video source replies are parsed as RelayData for the info listener.
				InfoListener listener = ipcCallBack.getInfoListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_VIDEO_SOURCE get()");
				InfoListener listener = ipcCallBack.getInfoListener();
				if (listener != null) {
					listener.onEvent(1, new RelayData(payload));
				}
			}
			break;
		case CMD_SNS_CONFIG:
			// This command is only logged; no listener is called.
			AppLog.debug2(TAG, "CMD_SNS_CONFIG");
			break;
		case CMD_XMPP_CONFIG:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_XMPP_CONFIG set()");
				// XMPP configuration replies go to the update listener as EnableData.
				UpdateListener listener = ipcCallBack.getUpdateListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_XMPP_CONFIG get()");
				UpdateListener listener = ipcCallBack.getUpdateListener();
				if (listener != null) {
					listener.onEvent(1, new EnableData(payload));
				}
			}
			break;
		case CMD_YOUTUBE_CONFIGURATION_6XXX:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_YOUTUBE_CONFIG set()");
				// Parsed as AddressData like CMD_YOUTUBE_CONFIGURATION, but delivered to the
				// change listener instead of the view listener.
				ChangeListener listener = ipcCallBack.getChangeListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_YOUTUBE_CONFIG get()");
				ChangeListener listener = ipcCallBack.getChangeListener();
				if (listener != null) {
					listener.onEvent(1, new AddressData(payload));
				}
			}
			break;
		case CMD_TWITTER_CONFIG:
			// The Twitter and buddy-list commands below are only logged and reach no listener.
			AppLog.debug2(TAG, "CMD_TWITTER_CONFIG");
			break;
		case CMD_TWITTER_GET_AUTH_URL:
			AppLog.debug2(TAG, "CMD_TWITTER_GET_AUTH_URL");
			break;
		case CMD_TWITTER_GET_ACCESS_TOKEN:
			AppLog.debug2(TAG, "CMD_TWITTER_GET_ACCESS_TOKEN");
			break;
		case CMD_BUDDY_LIST_6xxx:
			AppLog.debug2(TAG, "CMD_BUDDY_LIST_6410");
			break;
		case CMD_NETWORK_CONFIGURATION_6XXX:
			// Same 86-byte threshold as CMD_NETWORK_CONFIGURATION, here feeding
			// NetworkConfigurationData to the config listener.
			if (dataPacket.length <= 86) {
				AppLog.debug2(TAG, "CMD_NETWORK_CONFIGURATION_6410 set()");
				ConfigListener configListener = ipcCallBack.getConfigListener();
				if (configListener != null) {
					configListener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_NETWORK_CONFIGURATION_6410 get()");
				ConfigListener configListener = ipcCallBack.getConfigListener();
				if (configListener != null) {
					configListener.onEvent(1, new NetworkConfigurationData(payload));
				}
			}
			break;
		case CMD_WIRELESS_SCANNING_6XXX:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_WIRELESS_SCANNING_6410 set()");
				// Scan results for this command go to the mode listener as ModelUserAccountData.
				ModeListener updateWirelessNetworkCallBack = ipcCallBack.getModeListener();
				if (updateWirelessNetworkCallBack != null) {
					updateWirelessNetworkCallBack.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_WIRELESS_SCANNING_6410 get()");
				ModeListener updateWirelessNetworkCallBack = ipcCallBack.getModeListener();
				if (updateWirelessNetworkCallBack != null) {
					updateWirelessNetworkCallBack.onEvent(1, new ModelUserAccountData(payload));
				}
			}
			break;
		case CMD_NETWORK_IF_EXTENSION:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_NETWORK_IF_EXTENSION set()");
				// Network extension replies go to the report listener as SystemInfoData.
				ReportListener reportListener = ipcCallBack.getReportListener();
				if (reportListener != null) {
					reportListener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_NETWORK_IF_EXTENSION get()");
				ReportListener reportListener = ipcCallBack.getReportListener();
				if (reportListener != null) {
					reportListener.onEvent(1, new SystemInfoData(payload));
				}
			}
			break;
		case CMD_NETWORK_DOT11_STATUS:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_NETWORK_DOT11_STATUS set()");
				// Wireless status replies go to the event listener as NetworkDot11StatusData.
				EventListener eventListener = ipcCallBack.getEventListener();
				if (eventListener != null) {
					eventListener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_NETWORK_DOT11_STATUS get()");
				EventListener eventListener = ipcCallBack.getEventListener();
				if (eventListener != null) {
					eventListener.onEvent(1, new NetworkDot11StatusData(payload));
				}
			}
			break;
		case CMD_CURRENT_INTERFACE:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_CURRENT_INTERFACE set()");
				// Current-interface replies go to the item listener as DeviceName.
				ItemListener itemListener = ipcCallBack.getItemListener();
				if (itemListener != null) {
					itemListener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_CURRENT_INTERFACE get()");
				ItemListener itemListener = ipcCallBack.getItemListener();
				if (itemListener != null) {
					itemListener.onEvent(1, new DeviceName(payload));
				}
			}
			break;
		case CMD_SMTP_EXT_CONFIG:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_SMTP_EXT_CONFIG set()");
				NoticeListener noticeListener = ipcCallBack.getNoticeListener();
				if (noticeListener != null) {
					noticeListener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_SMTP_EXT_CONFIG get()");
				AppLog.debug2(TAG, "CMD_SMTP_EXT_CONFIG payload.length : " + payload.length);

				// SMTP extension replies go to the notice listener as StringListData.
				NoticeListener noticeListener = ipcCallBack.getNoticeListener();
				if (noticeListener != null) {
					noticeListener.onEvent(1, new StringListData(payload));
				}
			}
			break;
		case CMD_FACTORY_DEFAULT:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_FACTORY_DEFAULT Type:SET");
				ChannelListener amendmentListener = ipcCallBack.getChannelListener();
				if (amendmentListener != null) {
					// isAction means the payload is empty, so this ToggleSetting is built from a
					// zero-length array; get replies for this command are not delivered.
					ToggleSetting type = new ToggleSetting(payload);
					amendmentListener.onEvent(0, type);
				}
			}
			break;
		case CMD_SIMPLE_PROFILE:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_SIMPLE_PROFILE set()");
				SyncListener listener = ipcCallBack.getSyncListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_SIMPLE_PROFILE get()");
				SyncListener listener = ipcCallBack.getSyncListener();
				if (listener != null) {
					// Simple profile replies go to the sync listener as ProfileConfigManager.
					listener.onEvent(1, new ProfileConfigManager(payload));
				}
			}
			break;
		case CMD_TRACKING_TARGETLOCK:
			if (isAction) {
				AppLog.debug2(TAG, "CMD_TRACKING_TARGETLOCK set()");
				AckListener listener = ipcCallBack.getAckListener();
				if (listener != null) {
					listener.onEvent(0, null);
				}
			} else {
				AppLog.debug2(TAG, "CMD_TRACKING_TARGETLOCK get()");
				// Target-lock replies go to the ack listener as FlagBlockData.
				AckListener listener = ipcCallBack.getAckListener();
				if (listener != null) {
					listener.onEvent(1, new FlagBlockData(payload));
				}
			}
			break;
		case CGI_CMD_CURRENT_CAMERA_TYPE:
			// The listener is fetched once and checked before either branch, so nothing is logged
			// when it is missing.
			PayloadListener cameraListener = ipcCallBack.getPayloadListener();
			if (cameraListener != null) {
				if (isAction) {
					AppLog.debug2(TAG, "CGI_CMD_CURRENT_CAMERA_TYPE set()");
					cameraListener.onEvent(0, null);
				} else {
					AppLog.debug2(TAG, "CGI_CMD_CURRENT_CAMERA_TYPE get()");
					cameraListener.onEvent(1, new LocationInfo(payload));
				}
			}
			break;
		}
	}

	@Override
	public void onChat(String jid, String message) {
		// Entry point called by LoginManager for each received chat; it logs the active screen and
		// the sender, then hands off to postResponseMessage and ignores its login result.
		AppLog.debug2(TAG, "============OnReceiveChat===============");
		if (currentContext != null) {
			AppLog.debug2(TAG, "current Activity" + currentContext.getClass().getSimpleName());
		} else {
			AppLog.debug2(TAG, "current Activity is null.");
		}

		AppLog.debug2(TAG, "jid = " + jid);
		postResponseMessage(jid, message);
	}
}
