package com.ixbelix.smartcam;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * CallManager provides access to libjingle in native layer.
 * 
 */
public class CallManager {
	/**
	 * A set of available TLS options
	 */
	public enum TlsOptions {

		/**
		 * TLS is disabled
		 */
		TLS_DISABLED,

		/**
		 * TLS is enabled
		 */
		TLS_ENABLED,

		/**
		 * TLS is required
		 */
		TLS_REQUIRED;
		/**
		 * Cached once because values() returns a new array on every call, and at() runs for each
		 * native callback.
		 */
		private static TlsOptions[] allValues = values();

		/**
		 * Native code reports values by ordinal, so the constant order must match its numbering.
		 * An index outside 0..2 throws ArrayIndexOutOfBoundsException.
		 */
		private static TlsOptions at(int idx) {
			return allValues[idx];
		}

	};

	/**
	 * A set of available detected NAT types
	 */
	public enum NatType {

		/**
		 * NAT type unknown, STUN server might not be set
		 */
		NT_NONE,

		/**
		 * It could not receive any UDP packet. or UDP is blocked
		 */
		NT_UDP_BLOCKED,

		/**
		 * Open access to the Internet behind a symmetric UDP firewall.
		 */
		NT_SYM_UDP_FIREWALL,

		/**
		 * Open access to the Internet.
		 */
		NT_OPEN_INTERNET,

		/**
		 * Full cone NAT is one where all requests from the same internal IP address and port are mapped to the same
		 * external IP address and port. Furthermore, any external host can send a packet to the internal host, by
		 * sending a packet to the mapped external address.
		 */
		NT_FULL_CONE_NAT,

		/**
		 * Symmetric NAT is one where all requests from the same internal IP address and port, to a specific destination
		 * IP address and port, are mapped to the same external IP address and port.
		 */
		NT_SYM_NAT,

		/**
		 * A restricted cone NAT where all requests from the same internal IP address and port are mapped to the same
		 * external IP address and port. Unlike a full cone NAT, an external host (with IP address X) can send a packet
		 * to the internal host only if the internal host had previously sent a packet to IP address X.
		 * UDP may or may not be blocked
		 */
		NT_RESTRICTED_NAT,

		/**
		 * Port restricted cone NAT is like a restricted cone NAT, but the restriction includes port numbers.
		 * Specifically, an external host can send a packet, with source IP address X and source port P, to the internal
		 * host only if the internal host had previously sent a packet to IP address X and port P.
		 * UDP may or may not be blocked
		 */
		NT_PORT_RESTRICTED_NAT;
		private static NatType[] allValues = values();

		/**
		 * Same ordinal mapping as TlsOptions.at(); valid indexes are 0..7.
		 */
		private static NatType at(int idx) {
			return allValues[idx];
		}
	};

	/**
	 * A set of available Session State
	 */
	public enum SessionState {

		/**
		 * States arrive from native code as ordinals, so inserting or reordering constants shifts
		 * every later value.
		 */
		STATE_INIT, ///< session inited.
		STATE_SENTINITIATE, ///< session initiate sent.
		STATE_RECEIVEDINITIATE, ///< session initiate received.

		STATE_SENTPRACCEPT, ///< sent provisional accept.
		STATE_SENTACCEPT, ///< sent accept.
		STATE_RECEIVEDPRACCEPT, ///< received provisional accept.
		STATE_RECEIVEDACCEPT, ///< received accept.

		STATE_SENTMODIFY, ///< session modify sent.
		STATE_RECEIVEDMODIFY, ///< session modify received.

		STATE_SENTREJECT, ///< session reject sent.
		STATE_RECEIVEDREJECT, ///< session reject recv.

		STATE_SENTREDIRECT, ///< session redirect sent.
		STATE_SENTTERMINATE, ///< session terminate sent.
		STATE_RECEIVEDTERMINATE, ///< session terminate received.

		STATE_INPROGRESS,
		STATE_DEINIT;

		private static SessionState[] allValues = values();

		/**
		 * Valid indexes are 0..15; anything else throws.
		 */
		private static SessionState at(int idx) {
			return allValues[idx];
		}

	};

	/**
	 * A set of available IceConnectivityStates
	 */
	public enum IceConnectivityState {

		ICS_CANDIDATE_GATHERING_STARTED, ///< candidate gathering started
		ICS_CANDIDATE_GATHERING_COMPLETED, ///< candidate gathering completed
		ICS_RECV_REMOTE_CANDIDATE, ///< receive remote candidate
		ICS_CONNECTIVITY_CHECK_STARTED, ///< connectivity checking started
		ICS_CONNECTIVITY_CHECK_COMPLETED; ///< connectivity checking completed

		private static IceConnectivityState[] allValues = values();

		/**
		 * Valid indexes are 0..4; anything else throws.
		 */
		private static IceConnectivityState at(int idx) {
			return allValues[idx];
		}
	};

	/**
	 * Log Level
	 */
	public enum LogLevel {
		/**
		 * The order is a severity scale. NableLog compares ordinals and setConfiguration sends the
		 * ordinal to native code, so reordering changes both.
		 */
		LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_SC
	};

	static {
		// Runs once when the class is initialized, before getSingleton can return. Every n* method
		// depends on this library.
		try {
			System.loadLibrary("smartcam_callmanager");
		} catch (Exception e) {
			Log.e("CallManager", "Fail to load libsmartcam_callmanager.so");
		}
	}

	/**
	 * Java-side mirror of the profiles registered with native code, keyed by profile id.
	 * getMediaprofile reads only from here.
	 */
	private HashMap<Integer, MediaProfile> m_mediaProfileMap = new HashMap<Integer, MediaProfile>();

	/**
	 * Configuration information.
	 */
	public class Configurations {
		/**
		 * server, tlsOption, elbAddress and logFilePath stay null. tlsOption must be set before
		 * setConfiguration, which calls ordinal() on it.
		 */
		public Configurations() {
			internalUpnpMappingPort = 0;
			externalUpnpMappingPort = 0;
			forcedLocalNatType = NatType.NT_NONE;
			logging = false;
			logLevel = LogLevel.LS_VERBOSE;
		}

		public String server;

		public TlsOptions tlsOption;

		/**
		 * Address of the ELB
		 */
		public String elbAddress;

		/**
		 * Internal port number used for UPnP port mapping
		 */
		public int internalUpnpMappingPort;

		/**
		 * External port number used for UPnP port mapping
		 */
		public int externalUpnpMappingPort;

		/**
		 * Forced local NAT type.
		 */
		public NatType forcedLocalNatType;

		/**
		 * On if it writes logs
		 */
		public boolean logging;

		/**
		 * Full path of log directory
		 */
		public String logFilePath;

		/**
		 * The minimum log level to write log messages
		 */
		public LogLevel logLevel;
	};

	/**
	 * A set of manager error codes
	 */
	public enum LogoutReason {
		ERROR_NONE,
		ERROR_XML,
		ERROR_STREAM,
		ERROR_VERSION,
		ERROR_UNATHORIZED,
		ERROR_TLS,
		ERROR_AUTH,
		ERROR_BIND,
		ERROR_REGISTER,
		ERROR_CONNECTION_CLOSED,
		ERROR_DOCUMENT_CLOSED,
		ERROR_SOCKET,
		ERROR_NETWORK_TIMEOUT,
		ERROR_MISSING_USERNAME,
		ERROR_USER_TIMEOUT;

		private static LogoutReason[] allValues = values();

		/**
		 * Valid error codes are 0..14, matching the 15 constants above.
		 */
		private static LogoutReason at(int idx) {
			return allValues[idx];
		}
	};

	/**
	 * A set of available login states
	 */
	public enum LoginState {
		STATE_NONE, STATE_START, STATE_OPENING, STATE_OPEN, STATE_CLOSED;

		private static LoginState[] allValues = values();

		private static LoginState at(int idx) {
			return allValues[idx];
		}
	};

	/**
	 * Listeners and connections are static so the static cb* methods invoked from native code can
	 * reach them. Every instance shares them.
	 */
	private static ICallStatusListener m_callListener = null;

	private static IPresenceListener m_presenceListener = null;

	private static IMediaEventListener m_mediaListener = null;

	private static MediaConnection m_recvAudioConnection = null;

	private static MediaConnection m_recvVideoConnection = null;

	private static MediaConnection m_sendAudioConnection = null;

	/**
	 * Declared after the static fields above, so the constructor runs after their initializers and
	 * its assignments are the ones that stick.
	 */
	private static CallManager gInstance = new CallManager();

	public static CallManager getSingleton() {
		return gInstance;
	}

	private CallManager() {
		m_callListener = null;
		m_mediaListener = null;
	}

	/* Public API(s) */

	public void addRtspHeader(String name, String value) {
		nAddRtspHeader(name, value);
	}

	public void clearRtspHeader() {
		nClearRtspHeader();
	}

	public void setRtspUri(String uri) {
		nSetRtspUri(uri);
	}

	/**
	 * Configure basic settings before calling start method.
	 */
	public boolean setConfiguration(Configurations config) {
		// The Java log switches are set before the native call, so they take effect even when
		// nSetConfiguration returns false.
		NableLog.setEnableLog(config.logging);
		NableLog.setLogLevel(config.logLevel);
		// Enums are passed as ordinals and must all be non-null. The native side must decode them
		// with the same constant order.
		return nSetConfiguration(
				config.server,
				config.tlsOption.ordinal(),
				config.elbAddress,
				config.internalUpnpMappingPort,
				config.externalUpnpMappingPort,
				config.forcedLocalNatType.ordinal(),
				config.logging,
				config.logFilePath,
				config.logLevel.ordinal());
	}

	/**
	 * Get basic settings with default values
	 */
	public Configurations getConfiguration() {
		// Returns fresh defaults every time. Values passed to setConfiguration are not read back.
		Configurations config = new Configurations();

		return config;
	}

	/**
	 * Initialize Nable Manager and connect to Server
	 */
	public boolean start(String user, String pw,
			int refreshRosterInterval,
			ICallStatusListener callObserver,
			IPresenceListener presenceObserver) {
		// Listeners are stored only after nStart succeeds. A failed start keeps the previous
		// listeners, and callbacks raised while nStart is still running see those.
		boolean res = nStart(user, pw, refreshRosterInterval);
		if (res == true) {
			m_callListener = callObserver;
			m_presenceListener = presenceObserver;
		}
		return res;
	}

	public void setStunServerAddress(ArrayList<String> addresses) {
		// JNI takes a plain array. An empty list yields a zero-length array.
		String[] addressesString = new String[addresses.size()];
		for (int i = 0; i < addresses.size(); i++) {
			addressesString[i] = addresses.get(i);
		}
		nSetStunServerAddresses(addressesString);
	}

	public void setTurnCredential(String user, String pw) {
		nSetTurnCredential(user, pw);
	}

	public void setRtspCredential(String user, String pw) {
		nSetRtspCredential(user, pw);
	}

	/**
	 * Terminate Nable Manager.
	 */
	public boolean stop() {
		return nStop();
	}

	/* Public API(s) for presence */

	public String[] getRosters() {
		return nGetRosters();
	}

	/**
	 * Refresh roster information. Calling this method means to request XMPP server.
	 */
	public boolean refreshRosters() {
		return nRefreshRosters();
	}

	/**
	 * Add buddy. Client will get the result through IPresenceListener.OnAddBuddyState after calling this.
	 * 
	 * @param jid Buddy's JID to add
	 */
	public boolean addBuddy(String jid) {
		return nAddBuddy(jid);
	}

	/**
	 * Update buddy.
	 */
	public boolean updateBuddy(String jid, String group) {
		return nUpdateBuddy(jid, group);
	}

	/**
	 * Remove buddy. Client will get the result through IPresenceListener.OnRemoveBuddyState after calling this.
	 * 
	 * @param jid Buddy's JID to remove
	 */
	public boolean removeBuddy(String jid) {
		return nRemoveBuddy(jid);
	}

	/**
	 * Set the priority of my resource
	 * 
	 * @param priority Connection priority
	 */
	public boolean setPriority(int priority) {
		return nSetPriority(priority);
	}

	/**
	 * Approve subscriber.
	 * 
	 * @param jid Buddy's JID to approve
	 */
	public boolean approveSubscriber(String jid) {
		return nApproveSubscriber(jid);
	}

	/**
	 * Deny subscriber
	 * 
	 * @param jid Buddy's JID to deny
	 */
	public boolean denySubscriber(String jid) {
		return nDenySubscriber(jid);
	}

	/**
	 * Send chat
	 * 
	 * @param jid Buddy's JID to chat
	 * @param message Message to send
	 */
	public boolean sendChat(String jid, String message) {
		return nSendChat(jid, message);
	}

	/* Public API(s) for media */

	/**
	 * Initiate a session with the remote client (video/voice) to share information.
	 * 
	 * @param jid Buddy's JID to send message.
	 * @return Generated session id
	 */
	public String initiateCall(String jid, int mediaProfileId) {
		String sessionId = nInitiateCall(jid, mediaProfileId);
		// An empty id means no call was initiated, and the earlier receive connections are left as
		// they are. On success, clearing them keeps callbacks for the new session from reaching
		// connections left from an earlier one.
		if (sessionId.length() > 0) {
			// clear the received media connections.
			m_recvAudioConnection = null;
			m_recvVideoConnection = null;
			m_sendAudioConnection = null;
		}
		return sessionId;
	}

	public boolean accept(String sessionId, String jid) {
		return false;
	}

	/**
	 * Get initiator of the session
	 * 
	 * @return Jid who created the session
	 */
	public String getInitiator(String sessionId) { return nGetInitiator(sessionId); }

	/**
	 * Get media profile id from name
	 * 
	 * @param name media profile name
	 * @return media profile id
	 * */
	public int getMediaProfileId(String name) { return nGetMediaProfileId(name); }

	public class RTSPInterleaveIDs {
		public char[] audio;
		public char[] video;
		public char[] audioBackChannel;
	};

	public RTSPInterleaveIDs getRtspInterleaveIds(String sessionId) {
		RTSPInterleaveIDs ids = new RTSPInterleaveIDs();

		return ids;
	}

	/**
	 * End call (video/voice)
	 * 
	 * @param sessionId String Id of the session that is about to be closed
	 * @return true if requested successfully
	 */
	public boolean hangup(String sessionId) {
		return nHangup(sessionId);
	}

	/**
	 * Receive RTP/RTCP packets.
	 */
	public void setMediaEventListener(IMediaEventListener mediaObserver) {
		m_mediaListener = mediaObserver;
	}

	/* Public API(s) for media profile */

	/**
	 * Add media profile
	 */
	public void addMediaProfile(
			int id,
			AudioCodec audio,
			VideoCodec video) {
		// Registered natively first, then mirrored in the map. A null codec throws before either
		// step happens.
		nAddMediaProfile(id,
				audio.mId,
				audio.mName,
				audio.mClockRate,
				audio.mPriority,
				audio.mBitrate,
				audio.mChannels,
				video.mId,
				video.mName,
				video.mClockRate,
				video.mPriority,
				video.mWidth,
				video.mHeight,
				video.mFramerate);

		// Stores the caller's codec objects rather than copies, so later changes to them show up
		// in getMediaprofile. Reusing an id replaces the earlier entry.
		m_mediaProfileMap.put(new Integer(id), new MediaProfile(id, audio, video));
	}

	/**
	 * Fills the caller-supplied codec objects in place. The id must have been added and not
	 * removed; otherwise p is null and the first field read throws NullPointerException.
	 */
	public void getMediaprofile(
			int id,
			AudioCodec audio,
			VideoCodec video) {

		MediaProfile p = m_mediaProfileMap.get(new Integer(id));

		audio.mId = p.mAudio.mId;
		audio.mName = p.mAudio.mName;
		audio.mClockRate = p.mAudio.mClockRate;
		audio.mPriority = p.mAudio.mPriority;
		audio.mBitrate = p.mAudio.mBitrate;
		audio.mChannels = p.mAudio.mChannels;

		// sc() writes these lines even when logging is switched off.
		NableLog.sc("libjingle", "[SmartCam] Audio Codec:");
		NableLog.sc("libjingle", "[SmartCam] pt - " + p.mAudio.mId);
		NableLog.sc("libjingle", "[SmartCam] name - " + p.mAudio.mName);
		NableLog.sc("libjingle", "[SmartCam] clockrate - " + p.mAudio.mClockRate);
		NableLog.sc("libjingle", "[SmartCam] bitrate - " + p.mAudio.mBitrate);
		NableLog.sc("libjingle", "[SmartCam] channels - " + p.mAudio.mChannels);
		NableLog.sc("libjingle", "[SmartCam] priority - " + p.mAudio.mPriority);

		video.mId = p.mVideo.mId;
		video.mName = p.mVideo.mName;
		video.mClockRate = p.mVideo.mClockRate;
		video.mPriority = p.mVideo.mPriority;
		video.mWidth = p.mVideo.mWidth;
		video.mHeight = p.mVideo.mHeight;
		video.mFramerate = p.mVideo.mFramerate;

		NableLog.sc("libjingle", "[SmartCam] Video Codec:");
		NableLog.sc("libjingle", "[SmartCam] pt - " + p.mVideo.mId);
		NableLog.sc("libjingle", "[SmartCam] name - " + p.mVideo.mName);
		NableLog.sc("libjingle", "[SmartCam] width - " + p.mVideo.mWidth);
		NableLog.sc("libjingle", "[SmartCam] height - " + p.mVideo.mHeight);
		NableLog.sc("libjingle", "[SmartCam] framerate - " + p.mVideo.mFramerate);
		NableLog.sc("libjingle", "[SmartCam] priority - " + p.mVideo.mPriority);
	}

	/**
	 * Remove media profile
	 */
	public void removeMediaProfile(int id) {
		nRemoveMediaProfile(id);
		// Removing an id that was never added leaves the map unchanged.
		m_mediaProfileMap.remove(new Integer(id));
	}

	/* JNI function(s) for CallManager */

	private native void nAddRtspHeader(String name, String value);

	private native void nClearRtspHeader();

	private native void nSetRtspUri(String uri);

	private native boolean nSetConfiguration(
			String server,
			int tlsOption,
			String elbAddress,
			int internalUpnpMappingPort,
			int externalUpnpMappingPort,
			int forcedLocalNatType,
			boolean logging,
			String logFilePath,
			int logLevel);

	private native boolean nStart(String user, String pw, int refreshRosterInterval);

	private native void nSetStunServerAddresses(String[] addresses);

	private native void nSetTurnCredential(String user, String pw);

	private native void nSetRtspCredential(String user, String pw);

	private native String nInitiateVoiceSession();

	private native boolean nStop();

	/* Native(s) Native(s) Native(s) Native(s) Native(s) Native(s) Native(s) Native(s) */

	/* Native(s) for presence */

	private native boolean nRefreshRosters();

	private native boolean nAddBuddy(String jid);

	private native boolean nUpdateBuddy(String jid, String group);

	private native boolean nRemoveBuddy(String jid);

	private native boolean nSetPriority(int priority);

	private native boolean nApproveSubscriber(String jid);

	private native boolean nDenySubscriber(String jid);

	private native boolean nSendChat(String jid, String message);

	private native String[] nGetRosters();

	/* Native(s) for media profile */

	private native void nAddMediaProfile(
			int id,
			int audioId,
			String audioName,
			int audioClockRate,
			int audioPriority,
			int audioBitrate,
			int audioChannels,
			int videoId,
			String videoName,
			int videoClockRate,
			int videoPriority,
			int videoWidth,
			int videoHeight,
			int videoFramerate);

	private native void nRemoveMediaProfile(int id);

	private native String nInitiateCall(String jid, int mediaProfileId);

	private native String nGetInitiator(String sessionId);

	private native int nGetMediaProfileId(String name);

	private native boolean nHangup(String sessionId);

	/* Callback(s) Callback(s) Callback(s) Callback(s) Callback(s) Callback(s) Callback(s) Callback(s) */

	/* Callback(s) for presence(s) */

	protected static void cbReceiveChat(String jid, final String message) {
		// Without a listener the chat is dropped and only a warning is logged.
		if (m_callListener != null) {
			NableLog.i("CallManager", "Call OnReceiveChat(" + jid + ", " + message);
			m_callListener.OnReceiveChat(jid, message);
			NableLog.i("CallManager", "Call OnReceiveChat end");
		} else {
			NableLog.w("CallManager", "ICallStatusListener is not registered");
		}
	}

	protected static void cbAddBuddyState(String jid, String state) {
		if (m_presenceListener != null) {
			m_presenceListener.OnAddBuddyState(jid, state);
		}
	}

	protected static void cbRemoveBuddyState(String jid, String state) {
		if (m_presenceListener != null) {
			m_presenceListener.OnRemoveBuddyState(jid, state);
		}
	}

	protected static void cbPresenceStatus(String jid, String presence, String nick, String statusMsg,
			boolean auth,
			int priority, boolean live) {
		if (m_presenceListener != null) {
			NableLog.i("CallManager", "Call OnPresenceStatus(" + jid + ", " + presence + ", " + nick + ", "
					+ statusMsg + ", " + auth + ", " + priority + ", " + live);
			m_presenceListener.OnPresenceStatus(jid, presence, nick, statusMsg, auth, priority, live);
			NableLog.i("CallManager", "Call OnPresenceStatus end");
		} else {
			NableLog.w("CallManager", "IPresenceListener is not registered");
		}
	}

	protected static void cbRecvSubscriptionRequest(String jid) {
		if (m_presenceListener != null) {
			m_presenceListener.OnRecvSubscriptionRequest(jid);
		}
	}

	protected static void cbSessionState(String sessionId, int state) {
		if (m_callListener != null) {
			// at() throws for a state number outside the enum, so the native numbering must follow
			// SessionState.
			m_callListener.OnSessionState(sessionId, SessionState.at(state));
		}
	}

	protected static void cbIceConnectivityState(String sessionId, int state) {
		if (m_callListener != null) {
			m_callListener.OnIceConnectivityState(sessionId, IceConnectivityState.at(state));
		}
	}

	protected static void cbTurnCredentialUnavailable() {
		if (m_callListener != null) {
			m_callListener.OnTurnCredentialUnavailable();
		}
	}

	protected static void cbLoginState(int state, int errorCode) {
		if (m_callListener != null) {
			// Both numbers are decoded by ordinal: state must be 0..4 and errorCode 0..14.
			m_callListener.OnLoginStatus(LoginState.at(state), LogoutReason.at(errorCode));
		}
	}

	protected static void cbXmppSocketDisconnected(int errorCode) {
		if (m_callListener != null) {
			m_callListener.OnXmppSocketDisconnected(errorCode);
		}
	}

	protected static void cbXmppSocketSendError(int errorCode) {
		if (m_callListener != null) {
			m_callListener.OnXmppSocketSendError(errorCode);
		}
	}

	/* Callback(s) for profile */

	protected static void cbAddMediaConnection(boolean isAudio, String sessionId, int directionIndex,
			long sendSsrc, int audioId, String audioName, int audioClockRate, int audioPriority, int audioBitrate,
			int audioChannels, int videoId, String videoName, int videoFramerate, int videoHeight,
			int videoClockRate, int videoPriority, int videoWidth) {
		// Decoded first, so an invalid direction throws before any stored connection is replaced.
		// The native caller must pass arguments in this signature's order, which differs from
		// nAddMediaProfile's.
		MediaConnection.MediaDirection direction = MediaConnection.MediaDirection.at(directionIndex);

		MediaConnection conn = new MediaConnection();
		conn.mIsAudio = isAudio;
		conn.mDirection = direction;
		conn.mSendSsrc = sendSsrc;
		conn.mSessionId = sessionId;
		// Only the codec matching isAudio is built, and the other group of arguments is ignored.
		// The new connection replaces any earlier one of the same kind.
		if (isAudio) {
			conn.mNegoCodec = new AudioCodec(audioId, audioName, audioClockRate,
					audioPriority, audioBitrate, audioChannels);
			m_recvAudioConnection = conn;
			if (direction != MediaConnection.MediaDirection.MD_RecvOnly) {
				m_sendAudioConnection = conn;
			}
		} else {
			VideoCodec videoCodec = new VideoCodec(videoId, videoName, videoWidth,
					videoHeight, videoFramerate, videoPriority);
			videoCodec.mClockRate = videoClockRate;
			conn.mNegoCodec = videoCodec;
			m_recvVideoConnection = conn;
		}

		if (m_mediaListener != null)
			m_mediaListener.OnAddMediaConnection(conn);
	}

	protected static void cbRemoveMediaConnection(boolean isAudio, int directionIndex) {
		// The listener receives null when no connection of that kind is stored, for example after
		// initiateCall cleared them.
		MediaConnection conn = (isAudio) ? m_recvAudioConnection : m_recvVideoConnection;
		if (m_mediaListener != null)
			m_mediaListener.OnRemoveMediaConnection(conn);

		// Cleared after notifying so the listener still sees the connection being removed.
		if (isAudio) {
			m_recvAudioConnection = null;
			m_sendAudioConnection = null;
		} else {
			m_recvVideoConnection = null;
		}
	}

	protected static void cbConnectionReady(boolean isAudio, int directionIndex, boolean readable, boolean writeable,
			int readableConnectionTypeIndex, int writableConnectionTypeIndex) {
		MediaConnection conn = null;
		// Only the audio path checks the direction index; an invalid one throws here before
		// anything is changed.
		if (isAudio) {
			// validates the direction index
			MediaConnection.MediaDirection.at(directionIndex);
			conn = m_recvAudioConnection;
		} else {
			conn = m_recvVideoConnection;
		}

		// Readiness reported before cbAddMediaConnection, or after removal, is dropped.
		if (conn == null) {
			return;
		}

		// Set connection type
		conn.mReadableConnectionType = MediaConnection.ConnectionType.at(readableConnectionTypeIndex);
		conn.mWritableConnectionType = MediaConnection.ConnectionType.at(writableConnectionTypeIndex);
		// Fields are updated before the listener runs, so the listener can also read the new state
		// from conn.
		conn.mReadable = readable;
		conn.mWritable = writeable;

		if (m_mediaListener != null)
			m_mediaListener.OnConnectionReady(conn, readable, writeable);
	}

	protected static void cbRecvRtp(boolean bIsAudio, int directionIndex, byte[] data) {
		MediaConnection conn = null;
		if (bIsAudio) {
			// Audio routes by direction: RecvOnly uses the receive connection, and any other
			// direction uses the send connection. Video ignores the direction.
			if (MediaConnection.MediaDirection.at(directionIndex) == MediaConnection.MediaDirection.MD_RecvOnly) {
				conn = m_recvAudioConnection;
			} else {
				conn = m_sendAudioConnection;
			}
		} else {
			conn = m_recvVideoConnection;
		}

		// Packets with no matching connection are dropped without logging.
		if (conn == null) {
			return;
		}
		if (m_mediaListener != null) {
			NableLog.v("CallManager", "Call OnRecvRtp(" + conn.isAudio() + ", data : " + data.length + " bytes)");
			m_mediaListener.OnRecvRtp(conn, data);
			NableLog.v("CallManager", "Call OnRecvRtp end");
		} else {
			NableLog.v("CallManager", "OnRecvRtp - IMediaEventListener is not registered");
		}
	}

	protected static void cbRecvRtcp(boolean bIsAudio, int directionIndex, byte[] data) {
		MediaConnection conn = null;
		if (bIsAudio) {
			// Same routing as cbRecvRtp.
			if (MediaConnection.MediaDirection.at(directionIndex) == MediaConnection.MediaDirection.MD_RecvOnly) {
				conn = m_recvAudioConnection;
			} else {
				conn = m_sendAudioConnection;
			}
		} else {
			conn = m_recvVideoConnection;
		}

		if (conn == null) {
			return;
		}
		if (m_mediaListener != null) {
			NableLog.v("CallManager", "Call OnRecvRtcp(" + conn.isAudio() + ", data : " + data.length + " bytes)");
			m_mediaListener.OnRecvRtcp(conn, data);
			NableLog.v("CallManager", "Call OnRecvRtcp end");
		} else {
			NableLog.v("CallManager", "OnRecvRtcp - IMediaEventListener is not registered");
		}

	}

	/**
	 * Non-static inner class, so each instance holds a reference to the CallManager that created
	 * it.
	 */
	private class MediaProfile {
		int mProfileId;
		AudioCodec mAudio;
		VideoCodec mVideo;

		public MediaProfile(int profileId, AudioCodec audio, VideoCodec video) {
			mProfileId = profileId;
			mAudio = audio;
			mVideo = video;
		}
	}
}
