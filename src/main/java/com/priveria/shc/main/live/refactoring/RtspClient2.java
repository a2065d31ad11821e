/*
 * Sets up a live RTSP session with the device named by remoteId. start asks XmppManager for the
 * port map, setPortmap stores its internal, external and global addresses, and a background thread
 * runs STUN and then picks either TCP (RtspTcpClient) or UDP. Requests are built by rtspSession,
 * Base64-encoded and sent as XMPP chat. Replies passed to handleMessage drive receiveMessage from
 * OPTIONS_A to PLAY, after which a UdpStreamer delivers frames and a thread sends GET_PARAMETER
 * every 30 seconds. stop tears down both transports and reports its reason through onError2.
 */
package com.priveria.shc.main.live.refactoring;

import android.util.Base64;

import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.live.ProfileInfo;
import com.priveria.shc.packet.StunClient;
import com.priveria.shc.packet.StunResult;
import com.priveria.shc.rtsp.RtspCallback;
import com.priveria.shc.rtsp.RtspListener;
import com.priveria.shc.rtsp.RtspTcpClient;
import com.priveria.shc.rtsp.UdpStreamer;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.XmppManager;
import com.priveria.shc.xmpp.XmppResponse;
import com.priveria.shc.xmpp.XmppResponseListener;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * Both listener interfaces end in the same places: the two onData variants forward frames to the
 * ConnectionListener, and onError and onError3 go through stop.
 */
public class RtspClient2 implements RtspListener, RtspCallback {

	public interface ConnectionListener {
		void onStatusUpdate(LiveStreamSession.ConnectionMode mode);
		void onError2(PlaybackStopReason error);
		void onStatus(int status);
		void onData(byte[] frameData, int errorState);
	}

	private static final String TAG = "v";
	private LoginManager loginManager 		= null;
	private ProfileInfo liveController 		= null;
	/**
	 * Builds the request lines and parses each reply into the status code that receiveMessage
	 * switches on.
	 */
	private RtspClient rtspSession 			= null;
	private RtspTcpClient tcpConnection 	= null;
	private UdpStreamer udpConnection 		= null;
	private Thread connectThread			= null;
	private Thread tcpThread 				= null;
	private Thread udpThread 				= null;
	private Thread getParameterThread 		= null;
	/**
	 * Null until setPortmap fills them; the connect thread reports UNKNOWN if any of the three IPs
	 * is still null.
	 */
	private String internalIp 				= null;
	private String internalPort 			= null;
	private String externalIp 				= null;
	private String externalPort 			= null;
	private String globalIp 				= null;
	private String globalPort 				= null;
	private String privateKey 				= "";
	private String remoteId 				= "";
	/**
	 * Set once the GET_PARAMETER thread starts, so repeated PLAY replies don't start another one;
	 * disconnectUdp clears it to end that thread's loop.
	 */
	private boolean keepAlive 				= false;
	private ConnectionListener listener 	= null;

	public RtspClient2(String remoteId, String privateKey, ProfileInfo liveController, ConnectionListener rtspListener) {
		super();
		loginManager 			= LoginManager.getInstance();
		rtspSession 			= new RtspClient(rtspListener);
		this.listener 			= rtspListener;
		this.liveController 	= liveController;
		this.remoteId 			= remoteId;
		this.privateKey 		= privateKey;
		rtspSession.setProfileInfo(liveController);
	}

	public void start() {
		AppLog.debug2(TAG, "[start]");
		XmppManager.getInstance().requestPortmap(remoteId, privateKey, new XmppResponseListener() {

			@Override
			public void onResponse(XmppResponse response) {
				AppLog.debug2(TAG, "portmat response : " + response.getError());
				switch (response.getError()) {
				case XmppControlErrorNone:
					// The params are an &-separated list of role=ip:port entries, for example
					// internal=A:80&external=B:8080&global=C:554.
					String portMap = response.getParams().toString();
					if (setPortmap(portMap)) {
						startRtspConnection();
					} else {
						if (listener != null) {
							listener.onError2(PlaybackStopReason.UNKNOWN);
						}
					}
					break;
				case XmppControlErrorPermissionDenied:
					if (listener != null) {
						listener.onError2(PlaybackStopReason.PERMISSION_DENIED);
					}
					break;
				default:
					if (listener != null) {
						listener.onError2(PlaybackStopReason.UNKNOWN);
					}
					break;
				}
			}
		});
	}

	/**
	 * The connect thread is interrupted first so that it does not open a transport after teardown.
	 * TCP and UDP are closed in separate try blocks so that a failure in one does not skip the
	 * other, and the reason is reported last.
	 */
	public void stop(PlaybackStopReason reason) {
		if (connectThread != null) {
			connectThread.interrupt();
			connectThread = null;
		}

		// tcp 접속 종료
		try {
			disconnectTcp();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		// udp 접속 종료
		try {
			disconnectUdp();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		listener.onError2(reason);
	}

	/**
	 * Needs at least three entries. An entry without exactly one '=' rejects the whole map, but a
	 * value without exactly one ':' is only skipped, so true can come back with a role still null.
	 * Roles are matched by substring, in the order internal, external, global.
	 */
	private boolean setPortmap(String map) {
		try {
			String[] portmap = map.split("&");
			AppLog.debug2(TAG, "[setPortmap] portmaps = " + Arrays.toString(portmap));
			AppLog.info2(TAG, "[setPortmap] portmap.length : " + portmap.length);
			if (portmap.length >= 3) {
				for(String portnum : portmap) {
					String[] splitedByEql = portnum.split("="); // internal=192.168.218.5:80
					if (splitedByEql.length != 2) {
						return false;
					}
					String str = splitedByEql[0]; // internal
					String[] splitedByCol = splitedByEql[1].split(":"); // 192.168.218.5:80
					if (splitedByCol.length != 2) {
						continue;
					}
					String ip = splitedByCol[0]; // 192.168.218.5
					String port = splitedByCol[1]; // 80
					if (str.contains("internal")) {
						AppLog.debug2(TAG, "[setPortmap] internal (" + ip + "," + port + ")");
						setInternalAddress(ip, port);
					} else if (str.contains("external")) {
						AppLog.debug2(TAG, "[setPortmap] external (" + ip + "," + port + ")");
						setExternalAddress(ip, port);
					} else if (str.contains("global")) {
						AppLog.debug2(TAG, "[setPortmap] global (" + ip + "," + port + ")");
						// The global port is filtered through this pattern before setGlobalAddress
						// passes it to rtspSession.setPort.
						port = port.replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]", "");
						setGlobalAddress(ip, port);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Tries each STUN server in turn. The first result with both addresses non-empty and both
	 * ports non-zero sets the public pair as the destination and the private pair as the
	 * alternate. A 50 ms sleep follows each failed attempt, and an interrupt during that sleep
	 * restores the flag and returns false. Any exception ends the search.
	 */
	private boolean setPunch() {
		try {
			for (String stunServer : LoginManager.STUN_SERVERS) {
				StunClient.setServer(stunServer);
				StunResult result = StunClient.getResult();
				String mappedIp = result.getPublicAddress();
				int mappedPort = result.getPublicPort();
				String mappedInternalIp	= result.getPrivateAddress();
				int mappedInternalPort = result.getPrivatePort();
				if (!AppUtils.isEmpty2(mappedIp) && !AppUtils.isEmpty2(mappedInternalIp)
						&& mappedPort != 0 && mappedInternalPort != 0) {
					AppLog.info2(TAG, "[setPunch] ----- STUN SUCCESS -----");
					AppLog.info2(TAG, result.toString());
					rtspSession.setDestination(mappedIp, mappedPort);
					rtspSession.setAlternateDestination(mappedInternalIp, mappedInternalPort);
					return true;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					AppLog.logException(TAG, e);
					Thread.currentThread().interrupt();
					return false;
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		AppLog.error2(TAG, "[setPunch] ----- STUN FAIL -----");
		return false;
	}

	private void startRtspConnection() {
		AppLog.debug2(TAG, "[startRtspConnection]");
		// Runs off the caller's thread because setPunch sleeps between STUN attempts.
		connectThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (!setPunch()) {
					// Silent when interrupted, because stop has already reported its own reason.
					if (!Thread.currentThread().isInterrupted()) {
						listener.onError2(PlaybackStopReason.UNKNOWN);
					}
					return;
				}
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				if (externalIp == null || internalIp == null || globalIp == null) {
					listener.onError2(PlaybackStopReason.UNKNOWN);
					return;
				}

				AppLog.debug2(TAG, "COMPARE IP ... CONNECT TCP or UDP");
				AppLog.debug2(TAG, "ExternalIp : " + externalIp + ", GlobalIp : " + globalIp);
				AppLog.debug2(TAG, "InternalIp : " + internalIp + ", GlobalIp : " + globalIp);
				AppLog.debug2(TAG, "GlobalIp : " + globalIp + ", StunPublicIp : " + rtspSession.getDestinationAddress());
				AppLog.debug2(TAG, "InternalIp : " + internalIp + ", StunPrivateIp : " + rtspSession.getAlternateDestinationAddress());

				// Any of these four address matches selects the TCP path. If none match, the
				// session runs over UDP, with requests carried in XMPP chat.
				if (externalIp.equals(globalIp) || internalIp.equals(globalIp)
					|| globalIp.equals(rtspSession.getDestinationAddress()) || internalIp.equals(rtspSession.getAlternateDestinationAddress())) {
					startTcpConnection();
				} else {
					startUdpConnection();
				}
			}
		});
		connectThread.start();
	}

	private void startTcpConnection() {
		try {
			AppLog.debug2(TAG, "[startTcpConnection]");
			AppLog.debug2(TAG, "InternalIp : " + internalIp);
			AppLog.debug2(TAG, "ExternalIp : " + externalIp);

			InetAddress inetAddr = null;
			int port = 0;
			// Uses the internal address when the external one equals this phone's STUN public
			// address, when internal equals global, or when the external port is "0". A
			// non-numeric port makes parseInt throw, which the catch below only logs.
			if (externalIp.equals(rtspSession.getDestinationAddress()) || internalIp.equals(globalIp) || externalPort.equals("0")) {
				inetAddr = InetAddress.getByName(internalIp);
				port = Integer.parseInt(internalPort);
			} else {
				inetAddr = InetAddress.getByName(externalIp);
				port = Integer.parseInt(externalPort);
			}

			// A wildcard address or port 0 is not used; the UDP path is taken instead.
			if (inetAddr.isAnyLocalAddress() || port == 0) {
				startUdpConnection();
				return;
			}

			rtspSession.setRtspAddress(RtspClient.TransportMode.TCP, inetAddr.getHostAddress(), port);
			rtspSession.setPassword(privateKey);
			// Stops the previous TCP client before the field is overwritten and its reference is
			// lost.
			if (tcpConnection != null) {
				tcpConnection.stop();
			}
			tcpConnection = new RtspTcpClient(inetAddr, port, rtspSession, this);
			tcpThread = new Thread(tcpConnection);
			tcpThread.start();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Reached from the connect thread, from the TCP fallback and from onDisconnected. It first
	 * sends a prefix-only message and uses the alternate destination when the global address
	 * equals the STUN public one. It then sends OPTIONS_A, whose reply starts the chain in
	 * receiveMessage.
	 */
	private void startUdpConnection() {
		AppLog.debug2(TAG, "[startUdpConnection]");
		try {
			rtspSession.setPassword(privateKey);
			sendXmppRtspMessage(null);
			rtspSession.setUseAlternateDestination(globalIp.equals(rtspSession.getDestinationAddress()));
			rtspSession.setRtspAddress(RtspClient.TransportMode.UDP, "", 0);
			sendMessage("OPTIONS_A");
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * The status comes from rtspSession.handleResponse. 0 leads to OPTIONS_B, 1 or -3 to DESCRIBE,
	 * 2 to SETUP_A, 3 to SETUP_B or PLAY, 4 to PLAY and 5 to streaming. -1, -4 and -503 end in
	 * onError2, and values not listed are ignored.
	 */
	private void receiveMessage(int status) {
		AppLog.debug2(TAG, "receiveMessage iCseqNum = " + status);
		switch (status) {
		case -1:
			try {
				AppLog.info2(TAG, "OTHERMESSAGE received=> timeout dialog");
				listener.onError2(PlaybackStopReason.RTSP_ERROR);
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		case -4:
			AppLog.debug2(TAG, "receiveMessage ERROR_RETRY_MODE");
			try {
				listener.onError2(PlaybackStopReason.RTSP_ERROR);
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		case -503:
			try {
				AppLog.debug2(TAG, "receiveMessage PRIVACY_MODE ==> " + this.getClass().getSimpleName());
				listener.onError2(PlaybackStopReason.RTSP_PRIVACY_MODE);
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		case -3:
			AppLog.debug2(TAG, "receiveMessage AUTHORIZED");
			try {
				AppLog.debug2(TAG, "CALL ==> DESCRIBE");
				sendMessage("DESCRIBE");
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		case 0:
			AppLog.debug2(TAG, "receiveMessage CSeq_OPTIONS_A");
			try {
				AppLog.debug2(TAG, "CALL ==> OPTIONS_B");
				sendMessage("OPTIONS_B");
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		case 1:
			AppLog.debug2(TAG, "receiveMessage CSeq_OPTIONS_B");
			try {
				AppLog.debug2(TAG, "CALL ==> DESCRIBE");
				sendMessage("DESCRIBE");
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		case 2:
			AppLog.debug2(TAG, "receiveMessage CSeq_DESCRIBE");
			try {
				AppLog.debug2(TAG, "mRTSPTransportPacket DescribeAudioStatus = " + rtspSession.pcmuAudio);
				AppLog.debug2(TAG, "CALL ==> SETUP_A");
				sendMessage("SETUP_A");
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		case 3:
			AppLog.debug2(TAG, "receiveMessage CSeq_SETUP_A");
			try {
				// When rtspSession reports pcmuAudio, a second SETUP precedes PLAY.
				if (!rtspSession.pcmuAudio) {
					AppLog.debug2(TAG, "CALL ==> PLAY");
					sendMessage("PLAY");
				} else {
					AppLog.debug2(TAG, "CALL ==> SETUP_B");
					sendMessage("SETUP_B");
				}
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		case 4:
			AppLog.debug2(TAG, "receiveMessage CSeq_SETUP_B");
			try {
				AppLog.debug2(TAG, "CALL ==> PLAY");
				sendMessage("PLAY");
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		case 5:
			AppLog.debug2(TAG, "receiveMessage CSeq_PLAY");
			try {
				// A repeated PLAY reply replaces the running streamer instead of adding a second
				// one.
				if (udpConnection != null) {
					udpConnection.stop();
					udpConnection = null;
				}
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}

			try {
				udpConnection = new UdpStreamer(rtspSession, this);
				udpConnection.start();
				udpThread = new Thread(udpConnection);
				udpThread.start();
				if (!keepAlive) {
					createGetParameterThread();
					// Set before start, because the new thread's loop exits at once while the flag
					// is false.
					keepAlive = true;
					getParameterThread.start();
				}
			} catch (Exception e1) {
				AppLog.logException(TAG, e1);
			}
			break;
		case 6:
			AppLog.debug2(TAG, "receiveMessage CSeq_GET_PARAMETER");
			break;
		case 7:
			AppLog.debug2(TAG, "receiveMessage CSeq_TEARDOWN");
			try {
				AppLog.debug2(TAG, "CALL ==> finish");
				sendXmppRtspMessage(null);
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			break;
		}
	}

	private void createGetParameterThread() {
		// disconnectUdp clears keepAlive before interrupting. The interrupted sleep's exception is
		// swallowed, and the loop check then ends the thread.
		getParameterThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (keepAlive) {
						rtspSession.buildGetParameter();
						sendMessage("GET_PARAMETER");
						try {
							Thread.sleep(1000 * 30);
						} catch (InterruptedException e) {
							AppLog.logException(TAG, e);
						}
					}
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
			}
		});
	}

	private void sendMessage(String sendMsg) {
		try {
			String strRtspMessage = "";
			AppLog.debug2(TAG, "sendMsg = " + sendMsg);
			// updateLineCount must run before getLineCount and getLine for the same message name.
			// Three lines L0, L1, L2 become L0 CRLF L1 CRLF L2 CRLF CRLF. A count of 0 sends an
			// empty payload, so only the prefix goes out.
			rtspSession.updateLineCount(sendMsg);
			int lineCount = rtspSession.getLineCount();
			for (int i = 0; i < lineCount; i++) {
				String tempStr = rtspSession.getLine(i, sendMsg);
				if (i == (lineCount - 1)) {
					strRtspMessage += tempStr + "\r\n\r\n";
					break;
				} else {
					strRtspMessage += tempStr + "\r\n";
				}
			}
			sendXmppRtspMessage(strRtspMessage);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
	}

	private void setInternalAddress(String ip, String port) {
		internalIp = ip;
		internalPort = port;
	}

	private void setExternalAddress(String ip, String port) {
		externalIp = ip;
		externalPort = port;
	}

	private void setGlobalAddress(String ip, String port) {
		globalIp = ip;
		globalPort = port;
		// Also hands the global address to rtspSession as its host and port.
		rtspSession.setHost(globalIp);
		rtspSession.setPort(globalPort);
	}

	private void disconnectTcp() {
		AppLog.debug2(TAG, "disconncetTcp Start");
		// Acts only when both the client and its thread exist; stop and interrupt each have their
		// own try.
		if (tcpConnection != null && tcpThread != null) {
			try {
				tcpConnection.stop();
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			try {
				tcpThread.interrupt();
			} catch (Exception e) {
				AppLog.logException(TAG, e);
			}
			AppLog.info2(TAG, "TCPThread.interrupt();");
			tcpThread = null;
		}

		AppLog.debug2(TAG, "disconncetTcp End");
	}

	/**
	 * TEARDOWN is sent while the streamer still exists, and only then is the streamer stopped.
	 */
	private void disconnectUdp() {
		if (udpConnection != null) {
			AppLog.debug2(TAG, "disconnect Udp start");
			rtspSession.buildTeardown();
			sendMessage("TEARDOWN");
			udpConnection.stop();
			udpConnection = null;
		}
		udpThread = null;
		AppLog.debug2(TAG, "disconnect Udp end");

		if (getParameterThread != null) {
			keepAlive = false;
			getParameterThread.interrupt();
			getParameterThread = null;
		}
		AppLog.debug2(TAG, "mGetParameterThread end");
	}

	@Override
	public void onDisconnected() {
		AppLog.warn2(TAG, "changeRtpOverUdp");
		startUdpConnection();
	}

	@Override
	public void onError3(PlaybackStopReason error) {
		stop(error);
	}

	/**
	 * The payload is the rtsp prefix followed by the Base64 of str, taken in the platform default
	 * charset with Android's DEFAULT flags. A null or empty str sends the prefix alone. Nothing is
	 * sent when not logged in.
	 */
	private void sendXmppRtspMessage(String str) {
		StringBuilder sb = new StringBuilder();
		sb.append(AppUtils.getProtocolPrefix("rtsp"));
		if (!AppUtils.isEmpty2(str)) {
			sb.append(Base64.encodeToString(str.getBytes(), Base64.DEFAULT));
		}
		if (loginManager.isLoggedIn()) {
			loginManager.sendChat(remoteId, sb.toString());
		} else {
			AppLog.error2(TAG, "[sendXmppRtspMessage] LoginManager is not Connected");
		}
	}

	/**
	 * Entry point for incoming RTSP reply text; it returns true whatever status results.
	 */
	public boolean handleMessage(String rtspMessage) {
		int status = rtspSession.handleResponse(rtspMessage);
		receiveMessage(status);
		return true;
	}

	@Override
	public void onData2(byte[] frameData, int errorState) {
		listener.onData(frameData, errorState);
	}

	@Override
	public void onData(byte[] frameData, int errorState) {
		listener.onData(frameData, errorState);
	}

	@Override
	public void onError(PlaybackStopReason error) {
		stop(error);
	}
}
