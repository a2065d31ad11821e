/*
 * Drives one camera's media session through the shared MediaSessionManager: TURN, RTSP or XMPP
 * relay live sessions, credentialed playback, and playback of a recorded file. It also acts as the
 * session's listener and forwards each callback to the view listener, or to the volume listener
 * for recording progress. A profile change stops the session, asks the camera for its user data
 * over IPC, and reconnects only when that data matches privateKey. The connectionState field is
 * written by the connect calls, disconnect and the session callbacks, and read by the rendering
 * and audio pull methods. setRenderingEngine applies per-state UI changes once per transition by
 * comparing against previousState.
 */
package com.priveria.shc.main.live.refactoring;

import android.content.Context;
import android.graphics.Bitmap;

import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.SecureUserData;
import com.priveria.shc.main.live.ProfileInfo;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.shc.mediamanager.NBRecordedFileInfo;
import com.priveria.shc.mediamanager.NBRenderingEngine;
import com.priveria.shc.mediamanager.NBRenderingType;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.xmpp.ipc.AcceptAllListener;
import com.priveria.shc.xmpp.ipc.IpcManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 라이브 세션의 연결 상태와 렌더링을 관리하는 컨트롤러
 * @see MediaSessionManager
 */
public class LiveConnectionController implements LiveStreamSession.SessionListener, RenderingController {
	
	/** 디버깅을 위한 로그태그 */
	private static final String logTag = "q";
	
	/**
	 * isIdle treats NONE and DISCONNECTED as idle, and isActive treats CONNECTING and CONNECTED as
	 * active, so DISCONNECTING counts as neither.
	 */
	public enum ConnectionState {
		NONE, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED,  PERMISSION_DENIED, UNAVAILABLE
	}

	// front layer
	private LiveViewListener viewListener = null;
	/**
	 * Assigned by startRecording; onProgress and onRecordingFinished2 report to whichever listener
	 * that call last passed in.
	 */
	private VolumeListener volumeListener = null;
	
	// back layer
	private MediaSessionManager connector = null;
	private PresenceManager cameraInfo = null;
	private IpcManager xmppManager = null;
	
	// extra data
	private Context context = null;
	private String serial = null;
	private String privateKey = null;
	private boolean supportTurn = true;
	/**
	 * -1 means no IPC request is stored; requestCmdUser records the id returned by send so that
	 * disconnect can clear that sequence.
	 */
	private long requestId = -1;
	
	/**
	 * Reused across writeAudioFrame calls and reallocated only when the reported buffer length
	 * changes.
	 */
	private byte[] frameBuffer = null;
	/**
	 * Set by onConnectionModeChanged and reset to NONE by onDisconnected; isXmppRelay reads it.
	 */
	private LiveStreamSession.ConnectionMode mediaState = LiveStreamSession.ConnectionMode.NONE;
	private ConnectionState connectionState = ConnectionState.NONE;
	/**
	 * The last state whose rendering changes setRenderingEngine has already applied.
	 */
	private ConnectionState previousState = ConnectionState.NONE;
	
	/**
	 * The same profile object is handed to every session start call, and its playback and
	 * motion-zone flags gate the rendering and audio paths below.
	 */
	private ProfileInfo liveSession;
	
	public interface LiveViewListener {
		void onConnected(String serial, LiveStreamSession.ConnectionMode connectionMode);
		void onAudioToggled(String serial, boolean enabled);
		void onDisconnected(String serial, PlaybackStopReason reason);
		void onSizeChanged(int width);
		void onStreamReady();
		void onStatusChanged(int state);
	}
	
	public interface VolumeListener {
		void onVolumeLevel(String serial, double volumeLevel);
		void onAudioMuted(String serial);
		void onVolumeSet(String serial, double volumeLevel);
	}
	
	public LiveConnectionController(Context context, String serial, String privateKey, String fwversion, LiveViewListener listener) {
		this.context = context;
		this.serial = serial;
		this.privateKey = privateKey;
		this.viewListener = listener;

		cameraInfo = PresenceManager.getInstance();
		connector = MediaSessionManager.getInstance();
		xmppManager = IpcManager.getInstance();

		// The model name feeds both the profile and the TURN check, so supportTurn is fixed for
		// this controller's lifetime.
		String model = cameraInfo.getModelName2(serial);
		liveSession = new ProfileInfo(context, model);
		this.supportTurn = checkSupportTurn(model, fwversion);
	}
	
	/**
	 * TURN 라이브러리 지원 여부 반환
	 */
	public boolean isSupportTurn(){
		return supportTurn;
	}
	
	public boolean isXmppRelay() {
		return mediaState == LiveStreamSession.ConnectionMode.XMPP_RELAY;
	}
	
	public boolean connect(ProfileInfo.VideoQuality quality){
		// With TURN support the direct path is used, otherwise RTSP; both end up in reconnect on
		// timeout.
		return supportTurn ? connectDirect(quality) : connectRelay(quality);
	}

	public boolean connectDirect(ProfileInfo.VideoQuality videoQuality) {
		// A timeout here does not report a disconnect; it retries through the XMPP relay path
		// instead.
		TimeoutCallback timeout = new TimeoutCallback(){

			@Override
			public void onTimeout() {
				reconnect();
			}
		};
		// State is set before the start call so that isActive is already true and the next
		// setRenderingEngine handles the CONNECTING transition.
		connectionState = ConnectionState.CONNECTING;
		liveSession.applyQuality(videoQuality);
		return startConnection(timeout);
	}

	private boolean startConnection(TimeoutCallback timeout){
		// Shared by connectDirect and by the motion-zone branch of requestCmdUser, which sets the
		// live profile instead of applying a quality.
		return connector.startTurnSession(context, serial, privateKey, liveSession, timeout, this);
	};

	public boolean connectRelay(ProfileInfo.VideoQuality videoQuality) {

		TimeoutCallback timeout = new TimeoutCallback(){

			@Override
			public void onTimeout() {
				reconnect();
			}
		};
		connectionState = ConnectionState.CONNECTING;
		liveSession.applyQuality(videoQuality);
		return connector.startRtspSession(context, serial, privateKey, liveSession, timeout, this);
	}
	
	private void updateRecordingProfile(String previewImagePath) {
		AppLog.info2(logTag, "[updateRecordingProfile] basePath : " + previewImagePath);
		NBRecordedFileInfo nbRecordedFileInfo = NBMediaManager.getInstance().getRecordedFileInfo(previewImagePath);
		// Without recorded file info the profile is left as it was, and playRecording still starts
		// playback.
		if(nbRecordedFileInfo == null) {
			AppLog.error2(logTag, "[updateRecordingProfile] RecordedFileInfo is null");
			return;
		}
		liveSession.loadFromRecordedFile(nbRecordedFileInfo);
	}
	
	public boolean startRecording(String basePath, double recordSize, String fileName, String fileKey, String cameraId, VolumeListener volumeListener) {
		this.volumeListener = volumeListener;
		return connector.startRecording(serial, basePath, recordSize, fileName, fileKey, cameraId);
	}
	
	public Bitmap getSnapshot() {
		return connector.getCurrentRecordingSnapShot(serial);
	}
		
	public boolean isRecording() {
		return connector.stopRecording(serial);
	}
	
	public boolean connectWithCredentials(String cameraId, String modelId) {
		// Unlike the live paths, a timeout here ends the session with DECODING_TIME_OUT rather
		// than falling back to the relay.
		TimeoutCallback timeout = new TimeoutCallback() {
			@Override
			public void onTimeout() {
				onDisconnected(PlaybackStopReason.DECODING_TIME_OUT);
			}
		};
		connectionState = ConnectionState.CONNECTING;
		liveSession.setPlaybackProfile();
		return connector.startPlaybackSession(context, serial, privateKey, liveSession, cameraId, modelId, timeout, this);
	}
	
	public boolean playRecording(String relayTime, double connectionTime) {
		connectionState = ConnectionState.CONNECTING;
		// relayTime is used both as the path for the recorded-file lookup and as an argument to
		// the playback start; no timeout callback is supplied.
		updateRecordingProfile(relayTime);
		return connector.startPhoneRecordPlayback(context, serial, relayTime, connectionTime, liveSession, this);
	}
	
	/** 카메라와 재연결 */
	public void reconnect() {
		connectionState = connectionState.CONNECTING;
		// Switches to the relay profile before starting; no timeout is passed and the start result
		// is ignored.
		liveSession.setRelayProfile();
		connector.startXmppRelaySession(context, serial, privateKey, liveSession, this);
	}

	public boolean hasAudio() {
		return connector.extendExpiryTime(serial);
	}
	
	public boolean isIdle() {
		return connectionState.equals(ConnectionState.NONE) || connectionState.equals(ConnectionState.DISCONNECTED) ;
	}
	
	public boolean isActive(){
		return connectionState.equals(ConnectionState.CONNECTING) || connectionState.equals(ConnectionState.CONNECTED);
	}
	
	public boolean isConnected() {
		return connectionState.equals(ConnectionState.CONNECTED);
	}
	
	public boolean isDisconnected() {
		return connectionState.equals(ConnectionState.DISCONNECTED);
	}
	
	public double getBitrate(){
		return connector.getDecodedVideoFrame(serial);
	}
	
	public void disconnect(){
		// DISCONNECTING is set first so that pending callbacks from applyProfile and
		// requestCmdUser see it and skip their reconnect.
		connectionState = connectionState.DISCONNECTING;
		if(requestId != -1){
			xmppManager.clearSequence(requestId);
		}

		// This method reports the disconnect itself only when stopSession returns false.
		if(!connector.stopSession(serial)){
			onDisconnected(PlaybackStopReason.UNKNOWN);
		}
	}
	
	public void changeProfile(ProfileInfo.VideoQuality quality){
		applyProfile(quality, false);
	}
	
	/**
	 * Both this and changeDisplayProfile read the stored quality preference; only the motion-zone
	 * flag differs.
	 */
	public void changeMotionZoneProfile() {
		applyProfile(AppPreferences.getVideoQuality(context), true);
	}
	
	public void changeDisplayProfile() {
		applyProfile(AppPreferences.getVideoQuality(context), false);
	}
	
	/**
	 * The sequence is: mark CONNECTING, stop the session, then in the stop callback query the
	 * camera's users (all-users request first), unless a disconnect arrived in between.
	 */
	private void applyProfile(ProfileInfo.VideoQuality quality, boolean isMotionZone) {
		AppLog.debug2(logTag, "[changeProfile] quality : " + quality + ", isMotionZone : " + isMotionZone);
		connectionState = ConnectionState.CONNECTING;
		TimeoutCallback stopTimeout = new TimeoutCallback(){
			/**
			 * CMD_USER 요청
			 */
			@Override
			public void onTimeout() {
				AppLog.debug2(logTag, "[changeProfile] process");
				if(connectionState != ConnectionState.DISCONNECTING && connectionState != ConnectionState.DISCONNECTED) {
					requestCmdUser(quality, isMotionZone, true);
				} else {
					AppLog.error2(logTag, "[changeProfile] already disconnected : " + connectionState);
				}
			}
		};
		connector.stopSessionWithCallback(serial, stopTimeout);
	}
	
	private void requestCmdUser(final ProfileInfo.VideoQuality quality, final boolean isMotionZone, final boolean allUsers){
		AppLog.debug2(logTag, "[requestCmdUser] quality : " + quality + ", isMotionZone : " + isMotionZone);
		
		DataHolder userData = new DataHolder();
		ArrayList<ConnectionConfig> cmdList = new ArrayList<ConnectionConfig>();
		ConnectionConfig command = null;
		// allUsers sends a GET_ALL CMD_USER request; otherwise a secure-user AUTH request carries
		// a hash built from the camera's username and privateKey.
		if(allUsers){
			command = new ConnectionConfig(Packet.Action.ACTION_GET_ALL, Packet.Command.CMD_USER);
		} else {
			command = new ConnectionConfig(Packet.Action.ACTION_AUTH, Packet.Command.CGI_CMD_SECURE_USER);
			String sSerial = cameraInfo.getUsername(serial);
			AppLog.debug2(logTag, "[requestCmdUser] serial = "+sSerial);
			SecureUserData secureUserData = new SecureUserData(new byte[122]);
			secureUserData.setUserName("admin");
			secureUserData.setMd5Hash(sSerial, privateKey);
			userData.setChannelInfo(secureUserData);
		}
		cmdList.add(command);

		String mCameraVersion = cameraInfo.getModelName2(serial);
		// The id is kept so that disconnect can clear this request while it is still pending.
		requestId = xmppManager.send(serial, mCameraVersion, cmdList, userData, new AcceptAllListener(){
			@Override
			public void onError(int error) {
				// error == 26일 때에만 보안 사용자 인증 요청으로 fallback 한다.
				AppLog.error2(logTag, "[requestCmdUser] error = " + error);
				// The fallback happens at most once, because the retry passes allUsers as false
				// and so takes the else branch on any error.
				if(allUsers && error == 26)
				{
					requestCmdUser(quality, isMotionZone, false);
				} else{
					onDisconnected(PlaybackStopReason.UNKNOWN);
				}
			}
			@Override
			public void onTimeout() {
				AppLog.error2(logTag, "[requestCmdUser] onTimeout");
				// Reports the timeout as CMD_USER_TIME_OUT before handing off to the base
				// listener's timeout handling.
				onDisconnected(PlaybackStopReason.CMD_USER_TIME_OUT);
				super.onTimeout();
			}

			@Override
			public boolean onSecureUserSet(){
				AppLog.debug2(logTag, "[requestCmdUser] onReceiveGetCmdSecureUser");
				
				// 연결 해제 중이 아닐 때에만 처리
				if(connectionState != ConnectionState.DISCONNECTING && connectionState != ConnectionState.DISCONNECTED) {
					// The view is told PROFILE_CHANGED directly instead of through onDisconnected,
					// so connectionState never becomes DISCONNECTED before the reconnect below.
					viewListener.onDisconnected(serial, PlaybackStopReason.PROFILE_CHANGED);

					// Motion zone restarts a TURN session with the live profile and a
					// DECODING_TIME_OUT timeout; otherwise connect(quality) picks the path and
					// falls back to the relay on timeout.
					if(isMotionZone) {
						TimeoutCallback timeout = new TimeoutCallback(){
							@Override
							public void onTimeout() {
								onDisconnected(PlaybackStopReason.DECODING_TIME_OUT);
							}
						};
						connectionState = ConnectionState.CONNECTING;
						liveSession.setLiveProfile();
						startConnection(timeout);
					} else {
						connect(quality);
					}
				} else {
					AppLog.error2(logTag, "[requestCmdUser] already dissconnected : " + connectionState);
				}
				return true;
			}

			@Override
			public boolean onUserList(String error, LabelData userData){
				AppLog.debug2(logTag, "[requestCmdUser] onReceiveGetCmdUser");

				// 연결 해제 중이 아닐 때에만 처리
				if(connectionState != ConnectionState.DISCONNECTING && connectionState != ConnectionState.DISCONNECTED) {
					// A null reply ends the session with UNKNOWN.
					if(userData != null){
						String currentPassword = userData.getLabel();
						AppLog.debug2(logTag, "[Player] (requestCmdUser) currentPassword received");
						// Only a label equal to privateKey lets the reconnect proceed; any other
						// value ends the session with the PERMISSION_DENIED reason.
						if(currentPassword.equals(privateKey)){
							viewListener.onDisconnected(serial, PlaybackStopReason.PROFILE_CHANGED);

							if(isMotionZone)
							{
								TimeoutCallback timeout = new TimeoutCallback(){
									@Override
									public void onTimeout() {
										onDisconnected(PlaybackStopReason.DECODING_TIME_OUT);
									}
								};
								connectionState = ConnectionState.CONNECTING;
								liveSession.setLiveProfile();
								startConnection(timeout);
							} else {
								connect(quality);
							}
						} else {
							onDisconnected(PlaybackStopReason.PERMISSION_DENIED);
						}
					} else {
						AppLog.error2(logTag, "[requestCmdUser] userData is null");
						onDisconnected(PlaybackStopReason.UNKNOWN);
					}
				} else {
					AppLog.error2(logTag, "[requestCmdUser] already dissconnected : " + connectionState);
				}
				return true;
			}
		});
	}

	/**
	 * Forwards to enableAudioTransmission with privateKey; sendSecureCommand makes the same call.
	 */
	public boolean sendKeyedCommand(TransmissionCallback callback) {
		return connector.enableAudioTransmission(serial, privateKey, callback);
	}

	public boolean sendCommand(TransmissionCallback callback) {
		return connector.sendAudioTransmission(serial, callback);
	}

	public boolean sendRelayCommand(TransmissionCallback callback){
		return connector.stopAudioTransmission(serial, callback);
	}

	public boolean sendDeviceCommand(TransmissionCallback callback) {
		return connector.disableAudioTransmission(serial, callback);
	}

	public boolean sendSecureCommand(TransmissionCallback callback){
		return connector.enableAudioTransmission(serial, privateKey, callback);
	}

	/**
	 * The file goes to the manager's file transmission, and its result is returned as-is.
	 */
	public boolean sendFileCommand(File sourceFile, TransmissionCallback callback) {
		return connector.sendAudioFileTransmission(serial, sourceFile, callback);
	}

	public boolean sendStreamCommand(TransmissionCallback callback) {
		return connector.stopAudioTransmission(serial, callback);
	}

	public boolean sendDisplayCommand(TransmissionCallback callback) {
		return connector.disableAudioTransmission(serial, callback);
	}

	public Bitmap getThumbnail() {
		return connector.getSnapShot(serial);
	}

	/**
	 * TURN is supported only when the model's configured version is strictly older than the
	 * firmware version. The parts between '.' and '_' are compared as numbers, so "1.9" is older
	 * than "1.10" and "2.13_150713" is older than "100.0". An empty or null model leaves the result
	 * at 0, which means no TURN. The version must be non-null whenever the model is non-empty.
	 */
	private boolean checkSupportTurn(String model, String version) {
		int compareResult = 0;

		if(!AppUtils.isEmpty2(model)){
			// Both version strings are split on either '.' or '_' into parts.
			String[] module = AppConfig.getModelVersion(model).split("[._]"), firmware = version.split("[._]");
			// The loop stops at the first part that differs; parts missing from the shorter
			// version compare as empty strings.
			for (int i = 0; compareResult == 0 && i < Math.max(module.length, firmware.length); i++) {
				String part = i < module.length ? module[i] : "", other = i < firmware.length ? firmware[i] : "";
				// A longer part counts as larger; parts of equal length compare as strings. For
				// module "1.2" against firmware "1.2.1", the third parts are "" and "1", giving 0
				// - 1 = -1, so TURN is supported.
				compareResult = part.length() != other.length() ? part.length() - other.length() : part.compareTo(other);
			}
		}

		AppLog.debug2(logTag, "[checkSupportTurnLibrary] cameraFirmwareVersion : " + version + ", supportTurn = " + (compareResult < 0));

		return compareResult < 0;
	}

	@Override
	public ProfileInfo getLiveView() {
		return liveSession;
	}

	@Override
	public void setRenderingEngine(int displayId, NBRenderingEngine renderingEngine) {
		// The switch runs once per state change, so a repeated call in the same state skips
		// straight to the frame update.
		if(connectionState != previousState) {
			switch (connectionState) {
				case CONNECTING:
					// The default background frame is refreshed only outside playback mode.
					if(!liveSession.isPlaybackModeOn()) {
						renderingEngine.updateDefaultBackgroundFrame();
					}
					break;
				case UNAVAILABLE:
					renderingEngine.hideSpinner(displayId);
					renderingEngine.hideRelayIcon(displayId);
					renderingEngine.hideRelayTimeText(displayId);
					if(!liveSession.isPlaybackModeOn()) {
						renderingEngine.hideZoomBox(displayId);
					}
					break;
				case CONNECTED:
					renderingEngine.showZoomBox(displayId);
					break;
				case DISCONNECTED:
					if(!liveSession.isPlaybackModeOn()) {
						renderingEngine.hideZoomBox(displayId);
					}
					break;
				case PERMISSION_DENIED:
					renderingEngine.hideSpinner(displayId);
					renderingEngine.hideRelayIcon(displayId);
					renderingEngine.hideRelayTimeText(displayId);
					if(!liveSession.isPlaybackModeOn()) {
						renderingEngine.hideZoomBox(displayId);
					}
					break;
				default :
					break;
			}
			previousState = connectionState;
		}

		// Every call while CONNECTED pushes the current decoded frame value to the engine for this
		// serial.
		if(connectionState == ConnectionState.CONNECTED)
		{
			double frameSize = connector.getDecodedVideoFrame(serial);
			renderingEngine.updateMediaManagerFrame(displayId, serial, frameSize);
		}
	}

	@Override
	public void setRenderingEngineType(int displayId, NBRenderingEngine renderingEngine, NBRenderingType renderingType) {
	}

	@Override
	public void writeAudioFrame(AudioPlayer listener) {
		// Audio is pulled only while connected and outside motion-zone mode, and a negative buffer
		// length skips the frame.
		if(connectionState != ConnectionState.CONNECTED) {
			return;
		}

		if(liveSession.isMotionZoneModeOn()) {
			return;
		}

		int bufferSize = connector.getAudioOutBufferLength(serial);
		if(bufferSize < 0) {
			return;
		}

		if(frameBuffer == null || frameBuffer.length != bufferSize) {
			frameBuffer = new byte[bufferSize];
		}
		// The manager fills frameBuffer and returns how many bytes are valid.
		int actualSize = connector.getCurrentAudioFrame(serial, frameBuffer, bufferSize);

		if(listener != null && actualSize > 0) {
			// Example: with a 640-byte buffer and 320 valid bytes, a 320-byte copy is written. A
			// full frame passes the reused buffer itself, so the listener must consume it before
			// the next call.
			listener.write(actualSize < frameBuffer.length ? Arrays.copyOf(frameBuffer, actualSize) : frameBuffer);
		}
	}
	
	@Override
	public void setupAudioPlayer(AudioPlayer audioPlayer) {
		if(audioPlayer != null) {
			// The sampling rate comes from the current profile.
			audioPlayer.setup(liveSession.getAudioSamplingRate(), 4, 2);
		}
	}

	@Override
	public void onConnectionModeChanged(LiveStreamSession.ConnectionMode mediaState) {
		// Any mode report is taken as connected, and it replaces the stored mode that isXmppRelay
		// checks.
		this.connectionState = ConnectionState.CONNECTED;
		this.mediaState = mediaState;
		viewListener.onConnected(serial, mediaState);
	}

	@Override
	public void onDisconnected(PlaybackStopReason reason) {
		// The state change happens before the view is told, so the view's handler already sees
		// isDisconnected as true.
		this.connectionState = ConnectionState.DISCONNECTED;
		this.mediaState = LiveStreamSession.ConnectionMode.NONE;
		viewListener.onDisconnected(serial, reason);
	}

	@Override
	public void onStageProgress(int stageProgress) {
		// stageProgress is forwarded unchanged to onSizeChanged.
		viewListener.onSizeChanged(stageProgress);
	}

	@Override
	public void onStopped() {
		viewListener.onStreamReady();
	}
	
	@Override
	public void onRelayStatus(boolean isStatus) {
		viewListener.onAudioToggled(serial, isStatus);
	}
	
	@Override
	public void onProgress(double step) {
		// A step of exactly 0 is reported as muted; any other value is reported as a volume level.
		if(step == 0) {
			volumeListener.onAudioMuted(serial);
		} else {
			volumeListener.onVolumeLevel(serial, step);
		}
	}

	@Override
	public void onRecordingFinished2(double recordFileLocation) {
		// The value is passed unchanged to onVolumeSet.
		volumeListener.onVolumeSet(serial, recordFileLocation);
	}

	@Override
	public void onRelayTimeRemaining(int totalTime) {
		// totalTime is passed unchanged to onStatusChanged.
		viewListener.onStatusChanged(totalTime);
	}
}
