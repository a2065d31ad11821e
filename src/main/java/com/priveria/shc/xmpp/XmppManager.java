/*
 * Sends control commands to devices as Base64-encoded chat messages and matches the replies to
 * them by sequence number. Each public request method builds a command from a type and a mode,
 * which fails for pairs the type does not support. It then adds fixed parameters and hands the
 * command to sendRequest. sendRequest wraps it in an XmppRequest, starts that request's waiter,
 * stores it in pendingRequests and sends it through LoginManager. onMessage decodes each reply,
 * removes the matching request and delivers the parsed response. Callers get back the sequence
 * number, or null on failure.
 */
package com.priveria.shc.xmpp;

import android.util.Base64;

import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.common.cache.StateCleaner;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;

public class XmppManager implements XmppCallbacks.MessageListener, XmppCallbacks.Completion {
	public static final String TAG = "b";
	
	private static XmppManager INSTANCE = null;
	
	/**
	 * Each mode owns one bit, so supportsMode can test a set of allowed modes with a single mask.
	 * The label is the mode text placed into the command.
	 */
	public enum CommandMode {
		NONE("", 1 << 0),
		
		ON("on", 1 << 1),
		OFF("off", 1 << 2),
		IN("in", 1 << 3),
		GET("get", 1 << 4),
		OUT("out", 1 << 5);
		
		private int bit = 0x00;
		private String label;

		private CommandMode(String label, int bit) {
			this.label = label;
			this.bit = bit;
		}
		
		public String getLabel() {
			return this.label;
		}
		
		public int getBit() {
			return this.bit;
		}
	}
	
	/**
	 * STREAM and TWO_WAY_STREAM carry the same name, strm, so they produce the same command name.
	 */
	public enum CommandType {
		MUSIC_PLAYBACK("playback"),
		NIGHT_VISION("nightv"),
		TWO_WAY_STREAM("strm"),
		MIC_EVENT_NOTI("evnoti"),
		MANUAL_RECORDING("record"),
		PORTMAP("portmap"),
		STREAM("strm"),
		LED("led"),
		;

		private String name;
		private CommandType(String name) {
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
	}

	
	/**
	 * Keys are not unique: title serves both the recording time format and the music file name,
	 * and type serves both the recording media type and the stream type.
	 */
	public enum XmppParam {
		CAMERA_ID("id"),
		CAMERA_PASSWORD("pw"),
		SEQUENCE_NUMBER("seq"),
		
		MANUAL_RECORDING_DURATION_TIME("length"),
		MANUAL_RECORDING_MEDIA_TYPE("type"),
		MANUAL_RECORDING_RECORD_NUMBER("rno"),
		MANUAL_RECORDING_TIME_FORMAT("title"),
		
		MUSIC_FILE_NAME("title"),
		
		PORTMAP_ADDRESS_EXTERNAL("external"),
		PORTMAP_ADDRESS_GLOBAL("global"),
		PORTMAP_ADDRESS_INTERNAL("internal"),
		PORTMAP_PROTOCOL("protocol"),
		
		STREAM_DELAYED_TIME("delayed"),
		STREAM_SESSION_NUMBER("sno"),
		STREAM_SESSION_EXPIRE_TIME("expire"),
		STREAM_TYPE("type"),
		;

		private String key;

		private XmppParam(String key) {
			this.key = key;
		}

		public String getKey() {
			return this.key;
		}
	}
	
	/**
	 * Last issued sequence number; 0 means none has been issued yet.
	 */
	private int sequenceCounter = 0;
	private StateCleaner sender = null;
	private LoginManager connection = null;
	
	/**
	 * Requests awaiting a reply, keyed by the sequence number sent with them. Entries leave on a
	 * matching reply, on send failure, or through cancelAllRequests.
	 */
	private HashMap<Integer,XmppRequest> pendingRequests;
	
	/**
	 * Sequences run from 1 to Integer.MAX_VALUE. After 2147483647 the increment overflows to a
	 * negative value, which is reset to 1. The method is synchronized so concurrent senders each
	 * get their own number.
	 */
	private synchronized int nextSequence() {
		sequenceCounter++;
		if(sequenceCounter <= 0) {
			sequenceCounter = 1;
		}
		return sequenceCounter;
	}
	
	/**
	 * LoginManager carries the chat and StateCleaner records the active session; both singletons
	 * are fetched once here.
	 */
	public XmppManager() {
		this.sender = null;
		this.connection = null;
		
		connection = LoginManager.getInstance();
		sender = StateCleaner.getInstance();
		sequenceCounter = 0;
		
		pendingRequests = new HashMap<Integer,XmppRequest>();
		
	}
	
	/**
	 * Fetching the instance leaves pending requests alone; cancelAllRequests drops them.
	 */
	public static XmppManager getInstance() {
		if(INSTANCE == null) {
			synchronized(XmppManager.class) {
				if(INSTANCE == null) {
					INSTANCE = new XmppManager();
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Registers this manager with StateCleaner before checking login, so even a failed send leaves
	 * it set until onComplete clears it. A null jid returns false before that step. The payload
	 * sent is the ctrl protocol prefix followed by the Base64 message.
	 */
	private boolean sendControlMessage2(String jid, String message) {
		boolean result = false;
		if(jid == null) {
			// Error
			return false;
		}
		
		sender.setSessionState(this);
		if(connection.isLoggedIn() == true) {
			String cmsg = AppUtils.getProtocolPrefix("ctrl") + message;
			result = connection.sendChat(jid, cmsg);
		} else {
			AppLog.info2(TAG,"sendControlMessage() isAuthStatus false");
			result = false;
		}
		
		AppLog.debug2(TAG, "sendControlMessage success : " + result);
		
		return result;
	}

	@Override
	public void onMessage(String messageIn) {
		// Decoded with flags 0, which match the DEFAULT flags used when encoding in sendRequest.
		// Bytes become text in the platform charset, the same one getBytes used.
		String message = new String(Base64.decode(messageIn, 0));

		if(message.isEmpty() == true) {
			// Error
			return;
		}
		
		// Parse Response
		XmppResponse response = XmppUtils.parseResponse(message);
		AppLog.debug2(TAG, "response : " + response.toString());
		
		Integer sequence = response.getSequenceNumber();
		if(sequence == null) {
			AppLog.debug2(TAG, "There is no sequence number at Message(" + message + ")");
			// Error
			return;
		}
		
		// remove is used instead of get, so a second reply with the same sequence finds nothing
		// and is dropped.
		XmppRequest request = pendingRequests.remove(sequence);
		if(request == null) {
			AppLog.debug2(TAG, "There is no connection with sequence number(" + sequence + ")");
			// Error
			return;
		}
		
		// Marked Finish before delivery, so that if the waiter's callback later reports 200 or 202
		// it skips the cancel path.
		request.setState(XmppRequest.RequestState.Finish);

		logResponseError(response);
		request.deliverResponse(response);
	}
	
	/**
	 * Called by XmppRequest when its waiter times out. It clears the session state set in
	 * sendControlMessage2.
	 */
	@Override
	public void onComplete() {
		sender.setSessionState(null);
	}
	
	/**
	 * Overloads without a timeout pass 0. sendRequest then sets no timeout, so the waiter keeps
	 * its own default.
	 */
	public Integer requestStreamIn(String deviceId, String devicePw,
			XmppResponseListener callback) {
		return requestStreamIn(deviceId, devicePw, callback, 0);
	}
	
	public Integer requestStreamIn(String deviceId, String devicePw,
			XmppResponseListener callback, int timeout) {
		XmppRequest2 command = buildCommand(CommandType.STREAM, CommandMode.IN);
		XmppRequest request = sendRequest(command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	public Integer requestStreamOut(String deviceId, String devicePw,
			XmppResponseListener callback, int timeout) {
		XmppRequest2 command = buildCommand(CommandType.STREAM, CommandMode.OUT);

		if (command != null) {
			// Asks for a video stream with expire set to 420.
			command.addParam(XmppParam.STREAM_TYPE.getKey(), "video");
			command.addParam(XmppParam.STREAM_SESSION_EXPIRE_TIME.getKey(), "420");
		}

		XmppRequest request = sendRequest(
				command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	public Integer requestStreamOff(int streamNumber, boolean delay, String deviceId,
			String devicePw,
			XmppResponseListener callback) {
		return requestStreamOff(streamNumber, delay, deviceId, devicePw, callback, 0);
	}

	public Integer requestStreamOff(int streamNumber, boolean delay, String deviceId,
			String devicePw,
			XmppResponseListener callback, int timeout) {
		XmppRequest2 command = buildCommand(CommandType.STREAM, CommandMode.OFF);

		if (command != null) {
			// The session number to stop is sent as decimal text. With delay set, delayed 60 is
			// added as well.
			command.addParam(XmppParam.STREAM_SESSION_NUMBER.getKey(), String.valueOf(streamNumber));
			if (delay) {
				command.addParam(XmppParam.STREAM_DELAYED_TIME.getKey(), "60");
			}
		}

		XmppRequest request = sendRequest(
				command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	public Integer requestMusicPlayback(CommandMode mode, String fileName,
			String deviceId, String devicePw, XmppResponseListener callback) {
		return requestMusicPlayback(mode, fileName, deviceId, devicePw, callback, 0);
	}
	
	public Integer requestMusicPlayback(CommandMode mode, String fileName,
			String deviceId, String devicePw, XmppResponseListener callback,
			int timeout) {
		// Checked before building, so a missing file name never produces a command.
		if(fileName == null) {
			// Error
			return null;
		}
		// Playback accepts only ON and OFF; any other mode makes buildCommand return null.
		XmppRequest2 command = buildCommand(CommandType.MUSIC_PLAYBACK, mode);

		if (command != null) {
			command.addParam(XmppParam.MUSIC_FILE_NAME.getKey(), fileName);
		}

		XmppRequest request = sendRequest(
				command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	public Integer requestPortmap(String deviceId, String devicePw, 
			XmppResponseListener callback) {
		return requestPortmap(deviceId, devicePw, callback, 0);
	}
	
	public Integer requestPortmap(String deviceId, String devicePw, 
			XmppResponseListener callback, int timeout) {
		// Portmap is always requested in GET mode with protocol rtsp.
		XmppRequest2 command = buildCommand(CommandType.PORTMAP, CommandMode.GET);

		if (command != null) {
			command.addParam(XmppParam.PORTMAP_PROTOCOL.getKey(), "rtsp");
		}

		XmppRequest request = sendRequest(
				command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	public Integer requestMicEvent(CommandMode mode, String deviceId, String devicePw,
			XmppResponseListener callback) {
		return requestMicEvent(mode, deviceId, devicePw, callback, 0);
	}
	
	public Integer requestMicEvent(CommandMode mode, String deviceId, String devicePw,
			XmppResponseListener callback, int timeout) {
		XmppRequest2 command = buildCommand(CommandType.MIC_EVENT_NOTI, mode);
		XmppRequest request = sendRequest(command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	public Integer requestNightVision(CommandMode mode, String deviceId, String devicePw,
			XmppResponseListener callback) {
		return requestNightVision(mode, deviceId, devicePw, callback, 0);
	}
	
	public Integer requestNightVision(CommandMode mode, String deviceId, String devicePw,
			XmppResponseListener callback, int timeout) {
		XmppRequest2 command = buildCommand(CommandType.NIGHT_VISION, mode);
		XmppRequest request = sendRequest(command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	public Integer requestLed(CommandMode mode, String deviceId, String devicePw,
			XmppResponseListener callback) {
		return requestLed(mode, deviceId, devicePw, callback, 0);
	}
	
	public Integer requestLed(CommandMode mode, String deviceId, String devicePw,
			XmppResponseListener callback, int timeout) {
		// LED also accepts GET, unlike the other on/off commands.
		XmppRequest2 command = buildCommand(CommandType.LED, mode);
		XmppRequest request = sendRequest(command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	public Integer requestManualRecording(String deviceId, String devicePw,
			XmppResponseListener callback) {
		return requestManualRecording(deviceId, devicePw, callback, 0);
	}
	
	public Integer requestManualRecording(String deviceId, String devicePw,
			XmppResponseListener callback, int timeout) {
		// Starts a recording with fixed parameters: a time format pattern, a length of 30 and a
		// fixed media type string.
		XmppRequest2 command = buildCommand(CommandType.MANUAL_RECORDING, CommandMode.ON);

		if (command != null) {
			command.addParam(
					XmppParam.MANUAL_RECORDING_TIME_FORMAT.getKey(),
					"YYYY-MM-DD hh:mm:ss");
			command.addParam(
					XmppParam.MANUAL_RECORDING_DURATION_TIME.getKey(),
					"30");
			command.addParam(
					XmppParam.MANUAL_RECORDING_MEDIA_TYPE.getKey(),
					"sd+youtube");
		}

		XmppRequest request = sendRequest(
				command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	public Integer stopManualRecording(int recordNumber, String deviceId, String devicePw,
			XmppResponseListener callback) {
		return stopManualRecording(recordNumber, deviceId, devicePw, callback, 0);
	}
	
	public Integer stopManualRecording(int recordNumber, String deviceId, String devicePw,
			XmppResponseListener callback, int timeout) {
		// Stops the recording identified by recordNumber, sent as decimal text under rno.
		XmppRequest2 command = buildCommand(CommandType.MANUAL_RECORDING, CommandMode.OFF);

		if (command != null) {
			command.addParam(
					XmppParam.MANUAL_RECORDING_RECORD_NUMBER.getKey(),
					String.valueOf(recordNumber));
		}
		
		XmppRequest request = sendRequest(
				command, deviceId, devicePw, callback, timeout);
		if(request == null) {
			// Error
			return null;
		}
		return request.getSequenceNumber();
	}
	
	/**
	 * Returns null for an unsupported type and mode pair; callers then skip adding parameters.
	 */
	private XmppRequest2 buildCommand(CommandType type, CommandMode mode) {
		if(!supportsMode(type, mode)) {
			// Not Support
			// Error
			return null;
		}
		
		XmppRequest2 command = new XmppRequest2(type.getName(), mode.getLabel());
		
		return command;
	}
	
	/**
	 * Order matters here. The timeout is set before connect because connect reads it when it
	 * creates the waiter. connect only succeeds for a request that has not started yet.
	 */
	private XmppRequest sendRequest(XmppRequest2 command, String deviceId, String devicePw,
			XmppResponseListener callback, int timeout) {
		XmppRequest request = new XmppRequest(command, callback);
		if(timeout > 0) {
			request.setTimeout(timeout);
		}
		
		int sequence = nextSequence();
		String message = XmppUtils.buildRequestString(command, sequence, devicePw);
		String msg64 = Base64.encodeToString(message.getBytes(),
				Base64.DEFAULT);

		AppLog.debug2(TAG, "sendRequest jid : " + deviceId);
		AppLog.debug2(TAG, "sendRequest msg : " + message);

		if(request.connect(sequence) == false) {
			AppLog.debug2(TAG, "Connect Fail!!");
			// Invalid Connect Status
			return null;
		}
		request.setListener(this);
		// Stored before sending, so onMessage can find the request by sequence whenever the reply
		// arrives. On send failure the entry is removed and the waiter stopped, and null tells the
		// caller nothing was sent.
		pendingRequests.put(sequence, request);
		if(sendControlMessage2(deviceId, msg64) == false) {
			pendingRequests.remove(sequence);
			request.cancel();
			request = null;
		}

		return request;
	}
	
	/**
	 * Builds a mask of allowed modes and tests the mode's bit against it. Example: LED allows ON
	 * 2, OFF 4 and GET 16, giving a mask of 22; GET gives 22 & 16 = 16, so the result is true.
	 * STREAM's mask is IN 8 | OUT 32 | OFF 4 = 44, so ON 2 gives 0 and the result is false.
	 */
	private boolean supportsMode(CommandType type, CommandMode mode) {
		int supported = 0x00;
		
		switch(type) {
		case MUSIC_PLAYBACK:
		case NIGHT_VISION:
		case MANUAL_RECORDING:
		case MIC_EVENT_NOTI:
			supported |= CommandMode.ON.getBit();
			supported |= CommandMode.OFF.getBit();
			break;
		case LED:
			supported |= CommandMode.ON.getBit();
			supported |= CommandMode.OFF.getBit();
			supported |= CommandMode.GET.getBit();
			break;
		case PORTMAP:
			supported |= CommandMode.NONE.getBit();
			supported |= CommandMode.GET.getBit();
			break;
		case STREAM:
		case TWO_WAY_STREAM:
			supported |= CommandMode.IN.getBit();
			supported |= CommandMode.OUT.getBit();
			supported |= CommandMode.OFF.getBit();
			break;
		default:
			break;
		}
		
		boolean result = false;
		if((supported & mode.getBit()) != 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * The five listed errors fall through to a single warning carrying the error code; any other
	 * value is not logged. The response is delivered either way.
	 */
	private void logResponseError(XmppResponse response) {
		XmppResponse.XmppControlError error = response.getError();
		
		switch(error) {
		case XmppControlErrorSyntax:
			// Response Error condition 
			// Cause by Invalid Command 
			// must not occur at run
		case XmppControlErrorUnexpected:
			// Response Error condition 
			// Cause by Unknown Command 
			// must not occur at run
		case XmppControlErrorCommandNotFound:
			// Response Error condition 
			// Cause by Undefined Command 
			// must not occur at run
		case XmppControlErrorInvalidCommandMode:
			// Response Error condition 
			// Cause by Wrong Mode 
			// must not occur at run
		case XmppControlErrorMoreParameter:
			// Response Error condition 
			// Cause by Larger Pram length 
			// must not occur at run
			AppLog.warn2(TAG, "Xmpp Control Bug, Error Number : " + error.getCode());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stops each pending request's waiter and empties the map, so later replies with those
	 * sequence numbers are dropped by onMessage.
	 */
	public void cancelAllRequests() {
    	AppLog.debug2(TAG, "cancelRequest");
    	
    	XmppRequest request;
    	
		Iterator<Integer> iter = pendingRequests.keySet().iterator();
        while(iter.hasNext()) {
        	request = pendingRequests.get(iter.next());
        	if(request != null) {
        		request.cancel();
        	}
        }
        pendingRequests.clear();
    }
}
