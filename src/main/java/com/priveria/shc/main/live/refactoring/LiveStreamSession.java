/*
 * Runs one camera viewing session over one of several transports: a TURN call, an XMPP relay, a
 * direct RTSP client, or a local recorded file. It feeds received RTP packets and encoded frames
 * into the media manager under the session id until the session is stopped. Each start path
 * records a connection mode and a startup listener, then arms a 25 second watchdog;
 * connection-state, readiness and decode callbacks reset it. The first decoded video frame clears
 * the startup listener, starts the elapsed clock and, in relay modes, the expiry countdown.
 * Stopping runs once, dispatches on the mode, and normally ends in finishSession, which cancels
 * the timers, closes the media session and reports to exactly one listener.
 */
package com.priveria.shc.main.live.refactoring;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixbelix.smartcam.AudioCodec;
import com.ixbelix.smartcam.CallManager;
import com.ixbelix.smartcam.MediaConnection;
import com.ixbelix.smartcam.VideoCodec;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.main.live.ProfileInfo;
import com.priveria.shc.mediamanager.NBDecodedMediaFrame;
import com.priveria.shc.mediamanager.NBEncodedMediaFrame;
import com.priveria.shc.mediamanager.NBError;
import com.priveria.shc.mediamanager.NBLogLevel;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.shc.mediamanager.NBPixelFormat;
import com.priveria.shc.mediamanager.NBRecordedFileInfo;
import com.priveria.shc.mediamanager.NBRecordingEventCallback;
import com.priveria.shc.mediamanager.NBRecordingInfo;
import com.priveria.shc.mediamanager.NBStreamEventCallback;
import com.priveria.shc.mediamanager.NBStreamInfo;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.StringCipher;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class LiveStreamSession implements StreamSession.FrameListener, RtspClient2.ConnectionListener {

    private static final String LOG_TAG = "m";

    private Context context = null;
    private String sessionId = null;
    private String turnSessionId = null;
    /**
     * Set once by the first successful video decode; it gates the one-time startup work in
     * streamCallback.
     */
    private boolean firstVideoDecoded = false;
    /**
     * Only used so the first non-audio RTP packet is timestamped into stateLog once.
     */
    private boolean firstVideoPacketReceived = false;
    /**
     * Set at the start of stopInternal; after that, incoming packets and frames are dropped and
     * further stop calls return true without doing anything.
     */
    private boolean stopped = false;
    /**
     * Wall-clock milliseconds of the first decoded video frame; it stays zero until then, which
     * makes getElapsedSeconds return 0.
     */
    private long startTime = 0;
    /**
     * Relay lifetime in seconds handed to RelayExpiryTimer when the countdown starts; onExpiryTime
     * overwrites it with the relay's value, otherwise 420 seconds is used.
     */
    private int relayTimeoutSeconds = 420;
    /**
     * Together with videoReady this makes onTurnConnectionReady act only once per media type, even
     * if readiness is reported repeatedly.
     */
    private boolean audioReady = false;
    private boolean videoReady = false;

    private ProfileInfo profileInfo = null;

    private AudioTransmissionManager connectionManager = null;
    private NBMediaManager mediaManager = null;
    private CallManager callManager = null;
    /**
     * Timestamped milestones such as call states, connection ready, first packet and first decode,
     * printed by logConnectionStates as a timing table.
     */
    private ArrayList<TimedValue> stateLog = new ArrayList<>();

    private SessionListener statusListener = null;
    /**
     * Startup listener: non-null while a start or stop request still waits for an outcome.
     * finishSession notifies it with onTimeout instead of the status listener. It is cleared on
     * the first decoded frame and on a rejected call.
     */
    private TimeoutCallback turnListener = null;
    private SessionRemovalListener registry = null;

    /**
     * Chosen transport; start methods set it, readiness callbacks may refine it, and stopInternal
     * switches on it to pick the teardown path.
     */
    private ConnectionMode connectionMode = ConnectionMode.NONE;
    /**
     * First reason wins: onError and onError2 only fill it while it is still NONE, so a reason set
     * by stopInternal or by a reject is kept.
     */
    private PlaybackStopReason stopReason = PlaybackStopReason.NONE;

    private StreamSession xmppConnection= null;
    private RtspClient2 rtspConnection = null;
    private MediaConnection mediaConnection = null;

    /**
     * Startup and stall watchdog: 25 seconds at start and reset by progress callbacks and by each
     * decoded frame. On expiry it stops the session with TIME_OUT.
     */
    private TimeoutThread timeoutWatchdog = null;
    /**
     * Armed by a stop to bound how long teardown may take; finishSession cancels it when the
     * transport reports the end in time.
     */
    private TimeoutThread hangupWatchdog = null;
    private RelayExpiryTimer relayExpiryTimer = null;

    /**
     * Callbacks toward the UI: stage percentages from 20 to 90, disconnect reasons, relay
     * countdown and validity, and recording progress.
     */
    public interface SessionListener {
        public void onStageProgress(int progress);
        public void onDisconnected(PlaybackStopReason reason);
        public void onStopped();
        public void onConnectionModeChanged(ConnectionMode mode);
        public void onRelayStatus(boolean isValid);
        public void onRecordingFinished2(double duration);
        public void onProgress(double duration);
        public void onRelayTimeRemaining(int remainingSeconds);
    }

    /**
     * Only stores references and fetches the singleton managers; no transport starts until one of
     * the start methods is called.
     */
    public LiveStreamSession(Context context, String sessionId, ProfileInfo profile, SessionListener statusListener, SessionRemovalListener registry) {
        this.context = context;
        this.sessionId = sessionId;
        this.profileInfo = profile;
        this.statusListener = statusListener;
        this.registry = registry;

        this.connectionManager = AudioTransmissionManager.getInstance();
        this.callManager = CallManager.getSingleton();
        this.mediaManager = NBMediaManager.getInstance();

        // Applied to the media manager instance on every construction: verbose logging and YUV420
        // as the output pixel format.
        mediaManager.setLogLevel(NBLogLevel.NBLogLevelVerbose);
        mediaManager.setOutPixelFormat(NBPixelFormat.NBPixelFormatYUV420);
    }

    public String getTurnSessionId() {
        return this.turnSessionId;
    }

    public int getAudioBufferLength() {
        return this.mediaManager.getAudioOutBufferLength(this.sessionId);
    }

    /**
     * Seconds since the first video frame decoded; 2500 ms after it this gives 2.5. Before the
     * first decode startTime is 0 and the result is 0.0.
     */
    public double getElapsedSeconds() {
        long span = startTime != 0 ? System.currentTimeMillis() - startTime : 0;
        return span / 1000.0;
    }

    /**
     * Passes outBuffer and maxLen to the current decoded audio frame's getPayload and returns that
     * frame's payload length. With no frame available it returns 0 and leaves the buffer
     * untouched.
     */
    public int readAudioFrame(byte[] outBuffer, int maxLen) {
        NBDecodedMediaFrame audioFrame = this.mediaManager.getCurrentAudioFrame(sessionId);
        if (audioFrame != null) {
            audioFrame.getPayload(outBuffer, maxLen);
            return (int)audioFrame.getPayloadLength();
        }
        return 0;
    }

    /**
     * TURN live start. The RTSP and TURN credentials are set on the call manager before
     * initiateTurnCall places the call that uses them. Returns false when no TURN session id comes
     * back.
     */
    public boolean startTurn(String password, final TimeoutCallback listener) {
        AppLog.debug2(LOG_TAG, "[startTurn] privateKey = ****");
        this.connectionMode = ConnectionMode.TURN_RTSP;
        this.turnListener = listener;
        setRtspCredential(password);
        configureTurnCredential();
        return initiateTurnCall();
    }

    /**
     * Direct RTSP start. The client reports back through this class's
     * RtspClient2.ConnectionListener methods: onStatus, onStatusUpdate, onData and onError2.
     * Always returns true; failures arrive later through onError2 or a watchdog TIME_OUT.
     */
    public boolean startRtsp(String password, final TimeoutCallback listener) {
        AppLog.debug2(LOG_TAG, "[startRtsp] privateKey = ****");

        this.connectionMode = ConnectionMode.RTSP_OVER_TCP;
        this.turnListener = listener;
        this.rtspConnection = new RtspClient2(sessionId, password, profileInfo, this);
        this.rtspConnection.start();

        // If nothing resets this watchdog within 25 seconds, the session is stopped with TIME_OUT
        // and the current startup listener is passed along.
        this.timeoutWatchdog = new TimeoutThread(new TimeoutThread.TimeoutListener() {
            @Override
            public void onTimeout() {
                stopInternal(sessionId, turnListener, PlaybackStopReason.TIME_OUT);
            }
        });
        this.timeoutWatchdog.setName("RtspDecoding");
        this.timeoutWatchdog.setTimeout(25000);
        this.timeoutWatchdog.start();
        return true;
    }

    /**
     * Recorded-clip playback from the camera over the TURN path. The extra RTSP headers and the
     * recording URI are placed on the call manager first, then startTurn places the call. For
     * example, startTime A and endTime B yield the header Range: clock=A-B. These stay set until
     * resetRtspState clears them at call teardown.
     */
    public boolean startPlayback(String startTime, String endTime, String password, final TimeoutCallback listener) {
        AppLog.debug2(LOG_TAG, "[startPlayback] startTime = " + startTime + " , endTime = " + endTime + ", privateKey = ****");

        connectionMode = ConnectionMode.TURN_RTSP;
        turnListener = listener;
        // Clearing first drops headers left over from an earlier request, so only this range and
        // the frames header are sent.
        callManager.clearRtspHeader();
        callManager.addRtspHeader("Frames", "all");
        callManager.addRtspHeader("Range", "clock=" + startTime + "-" + endTime);
        callManager.setRtspUri("/recording/play.smp");
        return startTurn(password, turnListener);
    }

    /**
     * Local file playback. The watchdog is armed before the media session opens, the stream
     * parameters are read from the file itself, and playback starts at startDuration. Frames come
     * back through recordingCallback.onParseMediaFrame. Always returns true, even when opening the
     * media session fails; that error is only logged.
     */
    public boolean startPhoneRecordPlayback(String filePath, double startDuration, final TimeoutCallback listener) {
        AppLog.debug2(LOG_TAG, "[startPhoneRecordPlayback] basePath = " + filePath + " , startDuration = " + startDuration);

        connectionMode = ConnectionMode.PHONE_RECORDING;
        turnListener = listener;

        timeoutWatchdog = new TimeoutThread(new TimeoutThread.TimeoutListener() {
            @Override
            public void onTimeout() {
                stopInternal(sessionId, turnListener, PlaybackStopReason.TIME_OUT);
            }
        });
        timeoutWatchdog.setName("RecordingPlaybackDecoding");
        timeoutWatchdog.setTimeout(25000);
        timeoutWatchdog.start();

        int errorCode = this.mediaManager.openMediaStreamSession(sessionId, buildRecordedStreamInfo(filePath), streamCallback);
        if (errorCode < 0) {
            AppLog.error2(LOG_TAG, "[startPhoneRecordPlayback] sessionId = " + sessionId + " , openMediaStreamSession Error : " + errorCode);
        }

        mediaManager.initRecordingPlayer(filePath, recordingCallback);
        mediaManager.startRecordingPlay(startDuration);
        return true;
    }

    /**
     * XMPP relay start. StreamSession reports back through this class's
     * StreamSession.FrameListener methods, and onExpiryTime opens the media session once the relay
     * is up. Always returns true.
     */
    public boolean startXmppRelay(String password, final TimeoutCallback listener) {
        AppLog.debug2(LOG_TAG, "[startXmppRelay] privateKey = ****");

        this.connectionMode = ConnectionMode.XMPP_RELAY;
        this.turnListener = listener;

        this.xmppConnection= new StreamSession(sessionId, password, this);
        this.xmppConnection.start();

        this.timeoutWatchdog = new TimeoutThread(new TimeoutThread.TimeoutListener() {
            @Override
            public void onTimeout() {
                stopInternal(sessionId, turnListener, PlaybackStopReason.TIME_OUT);
            }
        });
        this.timeoutWatchdog.setName("XmppDecoding");
        this.timeoutWatchdog.setTimeout(25000);
        this.timeoutWatchdog.start();
        return true;
    }

    /**
     * Talk-back setup. When onTurnConnectionReady has stored a writable audio connection, audio
     * goes over that TURN connection; otherwise the XMPP path is used.
     */
    public void startControl(String password, TransmissionCallback listener) {
        if (mediaConnection == null) {
            this.connectionManager.enableXmpp(sessionId, password, listener);
        } else {
            this.connectionManager.enableTurn(sessionId, password, mediaConnection, listener);
        }
    }

    /**
     * Starts sending microphone audio through the transmission manager, reporting to the given
     * listener.
     */
    public void registerListener(TransmissionCallback listener) {
        this.connectionManager.sendFromMicrophone(listener);
    }

    /**
     * Sends the given file through the transmission manager, reporting to the given listener.
     */
    public void startFileUpload(File file, TransmissionCallback listener) {
        this.connectionManager.sendFile(file, listener);
    }

    /**
     * Returns whatever the transmission manager's stopSending reports for this listener.
     */
    public boolean hasListener(TransmissionCallback listener) {
        return this.connectionManager.stopSending(listener);
    }

    public void unregisterListener(TransmissionCallback listener) {
        this.connectionManager.disable(listener);
    }

    /**
     * Records the current stream to a file under basePath, capped at maxDuration. Progress and the
     * final duration come back through recordingCallback. A negative error code is logged by its
     * description and turned into false.
     */
    public boolean startRecording(String basePath, double maxDuration, String name, String serial, String user) {
        AppLog.debug2(LOG_TAG, "[startRecording] basePath = " + basePath);

        NBRecordingInfo recordingInfo = new NBRecordingInfo();
        recordingInfo.setBasePath(basePath);
        recordingInfo.setMaxDuration(maxDuration);
        recordingInfo.setName(name);
        recordingInfo.setSerial(serial);
        recordingInfo.setUser(user);

        int errorCode = mediaManager.startRecording(recordingInfo, recordingCallback);
        if (errorCode < 0) {
            String errorName = NBError.getDescriptionFromErrorCode(errorCode);
            AppLog.error2(LOG_TAG, "[startRecording] errorName = " + errorName);
            return false;
        }
        return true;
    }

    /**
     * Builds a Bitmap from the latest decoded frame of this session, using the frame's own width,
     * height and payload length. Returns null when no frame is available.
     */
    public Bitmap captureSnapshot() {
        AppLog.debug2(LOG_TAG, "[getSnapShot]");

        NBDecodedMediaFrame frame = this.mediaManager.getSnapShot(sessionId);
        if (frame == null) {
            return null;
        }

        int width  = (int)frame.getWidth();
        int height = (int)frame.getHeight();
        int size   = (int)frame.getPayloadLength();

        byte[] bytes = new byte[size];
        frame.getPayload(bytes, size);

        return AppUtils.createBitmapFromBytesWithLength(null, bytes, size, width, height);
    }

    /**
     * Snapshot of the recording in progress. The size query comes first so the buffer is exactly
     * that long; a negative size or fill result yields null. Dimensions come from profileInfo,
     * which onTurnConnectionReady may have updated to the negotiated video size.
     */
    public Bitmap captureRecordingSnapshot() {
        AppLog.debug2(LOG_TAG, "[startRecording] getCurrentRecordingSnapShot");

        int snapSize = this.mediaManager.getCurrentRecordingSnapShotSize();
        if (snapSize < 0) {
            AppLog.error2(LOG_TAG, "[getCurrentRecordingSnapShot] SnapShotSize : " + snapSize);
            return null;
        }

        byte[] snapshot = new byte[snapSize];
        int errorCode = mediaManager.getCurrentRecordingSnapShot(snapshot, snapSize);
        if (errorCode < 0) {
            AppLog.error2(LOG_TAG, "[getCurrentRecordingSnapShot] SnapShot Error : " + errorCode);
            return null;
        }

        int width  = profileInfo.getVideoWidth();
        int height = profileInfo.getVideoHeight();
        return AppUtils.createBitmapFromBytes(null, snapshot, width, height);
    }

    public boolean stopRecording() {
        AppLog.debug2(LOG_TAG, "[stopRecording]");
        return this.mediaManager.finishRecording();
    }

    /**
     * Asks the XMPP relay to extend its lifetime; returns false when no relay session exists.
     */
    public boolean extendExpiryTime() {
        AppLog.debug2(LOG_TAG, "[extendExpiryTime]");

        if (this.xmppConnection== null) {
            AppLog.error2(LOG_TAG, "[extendExpiryTime] XmppRealyConnection null");
            return false;
        }

        return xmppConnection.extendExpiryTime();
    }

    /**
     * Forwards a message to the XMPP relay session through sendUrl; returns false when no relay
     * session exists.
     */
    public boolean onReceivedStreamMessage(String message) {

        if (this.xmppConnection== null) {
            AppLog.error2(LOG_TAG, "[onReceivedStreamMessage] XmppRealyConnection null");
            return false;
        }

        return xmppConnection.sendUrl(message);
    }

    /**
     * Hands an incoming RTSP message to the direct RTSP client; returns false when that client was
     * never started.
     */
    public boolean onReceivedRtspMessage(String message) {
        if (this.rtspConnection == null) {
            AppLog.error2(LOG_TAG, "[onReceivedRtspMessage] mRtspConnection null");
            return false;
        }

        return rtspConnection.handleMessage(message);
    }

    /**
     * User stop. The reason is BY_USER, and the given listener replaces the startup listener, so
     * finishSession notifies that listener with onTimeout when teardown completes.
     */
    public boolean stop(String sessionId, TimeoutCallback listener) {
        return stopInternal(sessionId, listener, PlaybackStopReason.BY_USER);
    }

    /**
     * Runs at most once per session: the stopped flag makes later calls return true at once and
     * makes the packet callbacks drop data. The stop reason is recorded before teardown so the
     * later disconnect report carries it. Returns the transport's stop result, or false for mode
     * NONE.
     */
    private boolean stopInternal(String sessionId, TimeoutCallback listener, PlaybackStopReason reason) {
        boolean success = false;
        if(stopped) {
            AppLog.error2(LOG_TAG, "[stopInternal] already stop!");
            return true;
        }

        this.stopReason = reason;
        this.stopped = true;
        this.connectionManager.reset();
        this.turnListener = listener;

        switch (connectionMode) {
            case TURN_RTSP:
            case TURN_ICE_LOCAL:
            case TURN_ICE_RELAY:
                success = stopTurn();
                break;
            case XMPP_RELAY:
                success = stopXmppRelay();
                break;
            case RTSP_OVER_UDP:
            case RTSP_OVER_TCP:
                success = stopRtsp();
                break;
            case PHONE_RECORDING:
                success = stopPhoneRecordPlayback();
                break;
            default:
                break;
        }
        return success;
    }

    /**
     * TURN teardown. Timers are cancelled so no TIME_OUT fires during hangup, and a 15 second
     * hangup watchdog is armed before hanging up. When the call reaches STATE_DEINIT,
     * finishSession cancels that watchdog. Otherwise the watchdog does the cleanup itself and
     * reports TIME_OUT to the status listener. Returns the hangup result.
     */
    private boolean stopTurn() {
        AppLog.info2(LOG_TAG, "[stopTurn] sessionId = " + sessionId + ", turnSessionId = " + turnSessionId);

        if (relayExpiryTimer != null) {
            relayExpiryTimer.cancel();
        }
        if(timeoutWatchdog != null) {
            timeoutWatchdog.cancel();
        }

        this.hangupWatchdog = new TimeoutThread(new TimeoutThread.TimeoutListener() {
            @Override
            public void onTimeout() {
                resetRtspState();
                mediaManager.stopMonitoring();
                mediaManager.closeMediaStreamSession(sessionId);
                if (registry != null) {
                    registry.removeSession(sessionId);
                }
                statusListener.onDisconnected(PlaybackStopReason.TIME_OUT);
            }
        });
        this.hangupWatchdog.setName("TurnHangup");
        this.hangupWatchdog.setTimeout(15000);
        this.hangupWatchdog.start();

        return callManager.hangup(turnSessionId);
    }

    /**
     * Direct RTSP teardown. Only the startup watchdog is cancelled before the client is told to
     * stop; the rest of the cleanup runs when the client reports back through onError2. Returns
     * false when no client exists.
     */
    private boolean stopRtsp() {
        AppLog.info2(LOG_TAG, "[stopRtsp] sessionId = " + sessionId);

        if (this.rtspConnection == null) {
            AppLog.error2(LOG_TAG, "[stopRtsp] RtspConnection is null");
            return false;
        }

        if(this.timeoutWatchdog != null) {
            this.timeoutWatchdog.cancel();
        }

        this.rtspConnection.stop(PlaybackStopReason.BY_USER);
        return true;
    }

    /**
     * Relay teardown with a 15 second bound. When the relay reports its end through onError,
     * finishSession cancels this watchdog. If it stays silent that long, the watchdog marks the
     * reason TIME_OUT and finishes the session itself.
     */
    private boolean stopXmppRelay() {
        AppLog.info2(LOG_TAG, "[stopXmppRelay] sessionId = " + sessionId);

        if (xmppConnection== null) {
            AppLog.error2(LOG_TAG, "[stopXmppRelay] XmppRealyConnection is null");
            return false;
        }

        if (relayExpiryTimer != null) {
            relayExpiryTimer.cancel();
        }
        if(timeoutWatchdog != null) {
            timeoutWatchdog.cancel();
        }

        this.hangupWatchdog = new TimeoutThread(new TimeoutThread.TimeoutListener() {
            @Override
            public void onTimeout() {
                stopReason = PlaybackStopReason.TIME_OUT;
                finishSession();
            }
        });
        this.hangupWatchdog.setName("XmppRelayHangup");
        this.hangupWatchdog.setTimeout(15000);
        this.hangupWatchdog.start();

        this.xmppConnection.stop();
        return true;
    }

    /**
     * If finishSession, reached through onPlaybackFinished, does not cancel the hangup watchdog
     * within 15 seconds, TIME_OUT is reported to the status listener.
     */
    private boolean stopPhoneRecordPlayback() {
        AppLog.info2(LOG_TAG, "[stopPhoneRecordPlayback] sessionId = " + sessionId);

        this.timeoutWatchdog.cancel();
        this.hangupWatchdog = new TimeoutThread(new TimeoutThread.TimeoutListener() {
            @Override
            public void onTimeout() {
                statusListener.onDisconnected(PlaybackStopReason.TIME_OUT);
            }
        });
        this.hangupWatchdog.setName("RecordingPlaybackHangup");
        this.hangupWatchdog.setTimeout(15000);
        this.hangupWatchdog.start();

        return mediaManager.stopRecordingPlay();
    }

    /**
     * Clears the headers and URI that startPlayback set on the call manager, so a later call does
     * not reuse the recording range.
     */
    private void resetRtspState() {
        callManager.clearRtspHeader();
        callManager.setRtspUri("");
    }

    @Override
    public void onFrame(NBEncodedMediaFrame frame) {
        if (stopped) {
            AppLog.error2(LOG_TAG, "[onXmppRelayRecvFrame] isStop");
            return;
        }

        mediaManager.offerMediaFrame(sessionId, frame);
    }

    @Override
    public void onExpiryTime(int timeout) {
        connectionMode = ConnectionMode.XMPP_RELAY;
        relayTimeoutSeconds = timeout;

        int errorCode = mediaManager.openMediaStreamSession(sessionId, buildStreamInfo(profileInfo), streamCallback);
        mediaManager.enableRecorder(sessionId);
        if (errorCode < 0) {
            AppLog.error2(LOG_TAG, "[startXmppRelay] sessionId = " + sessionId + " , openMediaStreamSession Error : " + errorCode);
        }

        timeoutWatchdog.resetTimer();

        if (statusListener != null) {
            statusListener.onStageProgress(90);
        }
    }

    @Override
    public void onDelayUpdated(int timeout) {
        this.relayExpiryTimer.setTimeoutSeconds(timeout);
        this.relayExpiryTimer.resetElapsed();

        if (statusListener != null) {
            statusListener.onStopped();
        }
    }

    @Override
    public void onError(PlaybackStopReason reason) {
        AppLog.info2(LOG_TAG, "[onXmppRelaySessionDisconnected] " + reason);

        if (this.stopReason == PlaybackStopReason.NONE) {
            this.stopReason = reason;
        }

        finishSession();
    }

    @Override
    public void onStatusUpdate(ConnectionMode mode) {
        AppLog.info2(LOG_TAG, "[onRtspConnectionReady] " +  mode);

        this.connectionMode = mode;

        mediaManager.startMonitoring();

        int errorCode = this.mediaManager.openMediaStreamSession(sessionId, buildStreamInfo(profileInfo), streamCallback);
        mediaManager.enableRecorder(sessionId);

        if (errorCode < 0) {
            AppLog.error2(LOG_TAG, "[onRtspConnectionReady] sessionId = " + sessionId + " , openMediaStreamSession Error : " + errorCode);
        }

        timeoutWatchdog.resetTimer();
    }

    @Override
    public void onData(byte[] data, int dataLen) {
        if (stopped) {
            AppLog.error2(LOG_TAG, "[onRtspPacket] isStop");
            return;
        }

        mediaManager.offerRtpPacket(sessionId, data, dataLen);
    }

    @Override
    public void onError2(PlaybackStopReason reason) {
        AppLog.info2(LOG_TAG, "[onRtspSessionDisconnected] " + reason);

        if (this.stopReason == PlaybackStopReason.NONE) {
            this.stopReason = reason;
        }

        finishSession();
    }

    @Override
    public void onStatus(int step) {
        onStageProgress(step);
    }

    /**
     * Shared end of every transport. All timers are cancelled first so none can fire into a closed
     * session; then monitoring stops and the media session closes. Exactly one listener is told. A
     * pending startup listener (a failed start, or a stop that passed its own listener) gets
     * onTimeout; otherwise the status listener gets stopReason. The registry entry is removed only
     * when one of them exists.
     */
    private void finishSession() {
        if (relayExpiryTimer != null) {
            relayExpiryTimer.cancel();
        }
        if (timeoutWatchdog != null) {
            timeoutWatchdog.cancel();
        }
        if (hangupWatchdog != null) {
            hangupWatchdog.cancel();
        }

        mediaManager.stopMonitoring();
        mediaManager.closeMediaStreamSession(sessionId);

        // Play requested? Notify error
        if (turnListener != null) {
            if (registry != null) {
                registry.removeSession(sessionId);
            }
            turnListener.onTimeout();
        }
        // Failed while playing?
        else if (statusListener != null) {
            if (registry != null) {
                registry.removeSession(sessionId);
            }
            statusListener.onDisconnected(stopReason);
        }
    }

    /**
     * TURN call state changes. Each one resets the watchdog and is added to stateLog, and progress
     * rises to 40, 60 and 80 on initiate, accept and in-progress. A reject records its reason and
     * clears the startup listener, so when the session finishes the status listener receives
     * RECEVIED_REJECT rather than the startup listener getting onTimeout.
     */
    public void onSessionState(String sessionId, CallManager.SessionState state) {
        AppLog.info2(LOG_TAG, "[OnSessionState] " + state);

        this.timeoutWatchdog.resetTimer();

        TimedValue timedValue = new TimedValue(state.toString());
        this.stateLog.add(timedValue);

        switch (state) {
            case STATE_SENTINITIATE:

                if (statusListener != null) {
                    statusListener.onStageProgress(40);
                }
                break;

            case STATE_RECEIVEDACCEPT:
                if (statusListener != null) {
                    statusListener.onStageProgress(60);
                }
                break;

            case STATE_INPROGRESS:
                if (statusListener != null) {
                    statusListener.onStageProgress(80);
                }
                break;

            case STATE_RECEIVEDREJECT:
                this.stopReason = PlaybackStopReason.RECEVIED_REJECT;
                this.turnListener = null;
                break;

            // DEINIT ends the call: the timing table is printed, the playback headers are cleared
            // and the session is finished.
            case STATE_DEINIT:
                logConnectionStates();
                resetRtspState();
                finishSession();
                break;

            default:
                break;
        }
    }

    /**
     * Called per media connection of the TURN call. The first writable audio connection is kept
     * for talk-back in startControl. The first readable video connection sets the connection mode
     * from its type and copies the negotiated video values into profileInfo. Only then does it
     * open the media session, so the decoder gets the negotiated values.
     */
    public void onTurnConnectionReady(MediaConnection mediaConnection, boolean isReadable, boolean isWriteable) {
        if (mediaConnection == null) {
            AppLog.error2(LOG_TAG, "[OnTurnConnectionReady] MediaConnection is null");
            return;
        }

        boolean isAudio = mediaConnection.isAudio();
        String strMediaType = isAudio ? "Audio" : "Video";
        AppLog.info2(LOG_TAG, "[OnTurnConnectionReady] " + strMediaType + " isReadable = " + isReadable + ", isWriteable = " + isWriteable);

        if (isAudio && isWriteable && !audioReady) {
            audioReady = true;
            this.mediaConnection = mediaConnection;
        }

        if (!isAudio && isReadable && !videoReady) {
            TimedValue timedValue = new TimedValue("ConnectionReady");
            this.stateLog.add(timedValue);
            this.videoReady = true;
            applyConnectionType(mediaConnection.getReadableConnectionType());

            VideoCodec codecInfo = (VideoCodec)mediaConnection.getNegotiatedCodecInfo();
            updateProfileInfo(codecInfo);

            mediaManager.startMonitoring();
            int errorCode = this.mediaManager.openMediaStreamSession(sessionId, buildStreamInfo(profileInfo), streamCallback);
            mediaManager.enableRecorder(sessionId);

            if (errorCode < 0) {
                AppLog.error2(LOG_TAG, "[OnTurnConnectionReady] sessionId = " + sessionId + " , openMediaStreamSession Error : " + errorCode);
            }
        }

        timeoutWatchdog.resetTimer();
    }

    /**
     * Every TURN RTP packet, audio or video, goes into the same media session; only the first
     * video packet is timestamped in stateLog.
     */
    public void onTurnRecvRtp(MediaConnection mediaConnection, byte[] data) {
        if (stopped) {
            AppLog.error2(LOG_TAG, "[onTurnRecvRtp] isStop");
            return;
        }
        if (!firstVideoPacketReceived && !mediaConnection.isAudio()) {
            TimedValue timedValue = new TimedValue("FirstVideoPacketReceived");
            this.stateLog.add(timedValue);
            firstVideoPacketReceived = true;
        }
        mediaManager.offerRtpPacket(sessionId, data, data.length);
    }

    /**
     * Converts step numbers to percentages: step 0 gives 20, 1 gives 40, 2 gives 60, 3 gives 80
     * and 4 gives 90; other values are ignored.
     */
    private void onStageProgress(int step) {
        switch (step) {
            case 0:
                if (this.statusListener != null) this.statusListener.onStageProgress(20);
                break;

            case 1:
                if (this.statusListener != null) this.statusListener.onStageProgress(40);
                break;

            case 2:
                if (this.statusListener != null) this.statusListener.onStageProgress(60);
                break;

            case 3:
                if (this.statusListener != null) this.statusListener.onStageProgress(80);
                break;

            case 4:
                if (this.statusListener != null) this.statusListener.onStageProgress(90);
                break;

            default:
                break;
        }
    }

    /**
     * Decoder feedback. Each successful decode resets the watchdog, so a stream that stops
     * decoding is stopped with TIME_OUT. The first decode marks startup as done: the watchdog
     * window becomes 20 seconds and the startup listener is dropped, so later failures reach the
     * status listener. The elapsed clock also starts, and in relay modes without motion zone mode
     * the relay expiry countdown begins.
     */
    private NBStreamEventCallback streamCallback = new NBStreamEventCallback() {
        @Override
        public void onVideoDecodingSuccess() {
            if (!firstVideoDecoded) {
                AppLog.info2(LOG_TAG, "[onFirstVideoDecodingSuccess]");

                firstVideoDecoded = true;
                timeoutWatchdog.setTimeout(20000);
                turnListener = null;

                if (ConnectionMode.TURN_ICE_RELAY == connectionMode
                        || ConnectionMode.XMPP_RELAY == connectionMode) {

                    if(!profileInfo.isMotionZoneModeOn()) {
                        startRelayExpiryCheck();
                    }
                }

                statusListener.onConnectionModeChanged(connectionMode);
                startTime = System.currentTimeMillis();

                TimedValue timedValue = new TimedValue("FirstVideoDecoding");
                stateLog.add(timedValue);
                logConnectionStates();
            }

            timeoutWatchdog.resetTimer();
        }
    };

    /**
     * Callbacks from local file playback and from recording. Playback start moves progress to 90,
     * and parsed file frames enter the media session the same way network frames do.
     */
    private NBRecordingEventCallback recordingCallback = new NBRecordingEventCallback() {
        @Override
        public void onPlaybackStart(String filePath, double startDuration) {
            AppLog.info2(LOG_TAG, "[onPlaybackStart] basePath : " + filePath + ", startDuration : " + startDuration);
            connectionMode = ConnectionMode.PHONE_RECORDING;
            timeoutWatchdog.resetTimer();

            if (statusListener != null) {
                statusListener.onStageProgress(90);
            }
        }

        @Override
        public void onPlaybackFinished(boolean errorOccurred) {
            AppLog.info2(LOG_TAG, "[onPlaybackFinished] errorOccured = " + errorOccurred);

            if (stopReason != PlaybackStopReason.BY_USER) {
                stopReason = PlaybackStopReason.PLAYBACK_FINISHED;
            }

            finishSession();
        }

        @Override
        public void onRecordingFinished(double duration) {
            AppLog.info2(LOG_TAG, "[onRecordingFinished] duartion " + duration);

            statusListener.onRecordingFinished2(duration);
        }

        @Override
        public void onRecordingProgress(double duration) {
            AppLog.info2(LOG_TAG, "[onRecordingProgress] duartion " + duration);
            statusListener.onProgress(duration);
        }

        @Override
        public void onParseMediaFrame(NBEncodedMediaFrame frame) {
            if (stopped) {
                AppLog.error2(LOG_TAG, "[onParseMediaFrame] isStop");
                return;
            }
            mediaManager.offerMediaFrame(sessionId, frame);
        }
    };

    private void setRtspCredential(String password) {
        AppLog.info2(LOG_TAG, "[setRtspCredential] id = " + "admin" + ", password = ****");
        callManager.setRtspCredential("admin", password);
    }

    /**
     * The TURN login is set only when both the stored user id and the derived token are non-empty;
     * otherwise the call manager is left unchanged.
     */
    private void configureTurnCredential() {
        String userId = AppPreferences.getUserId(context);
        String temp = StringCipher.encrypt(context, userId);
        String password = AppPreferences.getDecryptedString(context, temp);
        AppLog.info2(LOG_TAG, "[setTurnCredential] id = " + userId + ", token = ****");

        if (!AppUtils.isEmpty2(userId) && !AppUtils.isEmpty2(password)) {
            callManager.setTurnCredential(userId, password);
        }
    }

    /**
     * Registers the codec profile, then places the call. An empty TURN session id means the call
     * was not placed: the startup listener gets onTimeout at once and no watchdog is armed.
     * Otherwise a 25 second watchdog guards the rest of the setup.
     */
    private boolean initiateTurnCall() {
        AppLog.info2(LOG_TAG, "[initiateCall] sessionId = " + sessionId + ", profileInfo.getId() = " + profileInfo.getProfileId());

        addMediaProfiles();
        turnSessionId = callManager.initiateCall(sessionId, profileInfo.getProfileId());
        AppLog.info2(LOG_TAG, "[initiatecall] turnSessionId = " + turnSessionId);

        if (AppUtils.isEmpty2(turnSessionId)) {
            if (turnListener != null) {
                turnListener.onTimeout();
            }
            return false;
        }

        timeoutWatchdog = new TimeoutThread(new TimeoutThread.TimeoutListener() {
            @Override
            public void onTimeout() {
                stopInternal(sessionId, turnListener, PlaybackStopReason.TIME_OUT);
            }
        });
        timeoutWatchdog.setName("TurnDecoding");
        timeoutWatchdog.setTimeout(25000);
        timeoutWatchdog.start();
        return true;
    }

    /**
     * Media session parameters for network streams come from profileInfo; the audio is always
     * configured as one channel.
     */
    private NBStreamInfo buildStreamInfo(ProfileInfo info) {
        AppLog.info2(LOG_TAG, "[getNBStreamInfo]");
        NBStreamInfo streamInfo = new NBStreamInfo();

        // Video
        streamInfo.setVideoCodecId(info.getVideoPayloadType());
        streamInfo.setVideoWidth(info.getVideoWidth());
        streamInfo.setVideoHeight(info.getVideoHeight());
        streamInfo.setVideoFrameRate(info.getVideoFrameRate());
        streamInfo.setVideoClockRate(info.getVideoClockRate());

        // Audio
        streamInfo.setAudioCodecId(info.getAudioPayloadType());
        streamInfo.setAudioSamplingRate(info.getAudioSamplingRate());
        streamInfo.setAudioChannels(1);
        return streamInfo;
    }

    /**
     * For file playback the parameters come from the file's recorded info; returns null when that
     * info cannot be read.
     */
    private NBStreamInfo buildRecordedStreamInfo(String filePath) {
        AppLog.info2(LOG_TAG, "[getNBStreamInfo] basePath : " + filePath);

        NBRecordedFileInfo fileInfo = this.mediaManager.getRecordedFileInfo(filePath);
        if (fileInfo == null) {
            AppLog.error2(LOG_TAG, "[getNBStreamInfo] RecordedFileInfo is null");
            return null;
        }

        NBStreamInfo streamInfo = new NBStreamInfo();

        // Video
        streamInfo.setVideoCodecId(fileInfo.getVideoCodecId());
        streamInfo.setVideoWidth(fileInfo.getVideoWidth());
        streamInfo.setVideoHeight(fileInfo.getVideoHeight());
        streamInfo.setVideoFrameRate(fileInfo.getVideoFrameRate());
        streamInfo.setVideoClockRate(fileInfo.getVideoClockRate());

        // Audio
        streamInfo.setAudioCodecId(fileInfo.getAudioCodecId());
        streamInfo.setAudioSamplingRate(fileInfo.getAudioSamplingRate());
        streamInfo.setAudioChannels(1);
        return streamInfo;
    }

    /**
     * Registers the audio and video codec profile under the profile id before initiateCall, which
     * receives the same id.
     */
    private void addMediaProfiles() {
        AudioCodec audioCodec = new AudioCodec(profileInfo.getAudioPayloadType()
                , profileInfo.getAudioCodec()
                , profileInfo.getAudioSamplingRate()
                , 0, 1, 1);
        VideoCodec videoCodec = new VideoCodec(profileInfo.getVideoPayloadType()
                , profileInfo.getVideoCodec()
                , profileInfo.getVideoWidth()
                , profileInfo.getVideoHeight()
                , profileInfo.getVideoFrameRate(), 1);
        callManager.addMediaProfile(profileInfo.getProfileId(), audioCodec, videoCodec);
    }

    /**
     * Maps the readable video connection's type to a mode. Unknown types leave the mode as it was,
     * so the TURN_RTSP set by startTurn remains.
     */
    private void applyConnectionType(MediaConnection.ConnectionType connectionType) {
        AppLog.debug2(LOG_TAG, "[setMediaConnectionType] ConnectionType = " + connectionType);
        switch (connectionType) {
            case CT_Rtsp:
                this.connectionMode = ConnectionMode.TURN_RTSP;
                break;
            case CT_Ice_Local:
                this.connectionMode = ConnectionMode.TURN_ICE_LOCAL;
                break;
            case CT_Ice_Relay:
                this.connectionMode = ConnectionMode.TURN_ICE_RELAY;
                break;
            default:
                break;
        }
    }

    /**
     * Writes the negotiated video size, frame rate and clock rate into profileInfo, so
     * buildStreamInfo and captureRecordingSnapshot use them instead of the requested profile
     * values.
     */
    private void updateProfileInfo(VideoCodec videoCodec) {
        int width      = videoCodec.mWidth;
        int height     = videoCodec.mHeight;
        int frameRate  = videoCodec.mFramerate;
        int clockRate  = videoCodec.mClockRate;

        AppLog.debug2(LOG_TAG, "[updateProfileInfo] sessionId" + sessionId + " width = " + width
                + " , height = " + height + " , frameRate = " + frameRate + " , clockRate = " + clockRate);

        profileInfo.setVideoWidth(width);
        profileInfo.setVideoHeight(height);
        profileInfo.setVideoFrameRate(frameRate);
        profileInfo.setVideoClockRate(clockRate);
    }

    /**
     * Prints a header with mode, profile, session id and stop reason, then one row per stateLog
     * entry with the time since the previous entry. For timestamps 1000, 1500 and 3000 the rows
     * show 0.000, 0.500 and 1.500 s, and TotalTime shows 2.000 s.
     */
    private void logConnectionStates() {
        try {
            String newLine = System.getProperty("line.separator");
            StringBuilder builder = new StringBuilder();

            builder.append("------------------- ConnectionStates -------------------");

            // Connection Mode
            builder.append(newLine);
            builder.append(String.format("| %52s |", this.connectionMode));
            builder.append(newLine);

            // Profile
            builder.append(String.format("| %52s |", profileInfo.toShortString()));
            builder.append(newLine);

            // SessionId
            builder.append(String.format("| %52s |", this.sessionId));
            builder.append(newLine);

            // Stop Reason
            builder.append(String.format("| %52s |", this.stopReason));
            builder.append(newLine);

            builder.append("--------------------------------------------------------");
            builder.append(newLine);

            // curTime starts at 0, so the first entry is measured against itself and always shows
            // 0.000.
            float totalTime = 0;
            long curTime = 0;
            for (TimedValue timedTask : this.stateLog) {
                curTime = curTime == 0 ? timedTask.getTimestamp() : curTime;
                float elapseTime = (float)((timedTask.getTimestamp() - curTime) / 1000.0);

                totalTime += elapseTime;
                curTime = timedTask.getTimestamp();
                String strMsg = String.format(Locale.US, "| %37s | %8.3f (s) |", timedTask.getValue(), elapseTime);
                builder.append(strMsg);
                builder.append(newLine);
            }

            builder.append("--------------------------------------------------------");

            builder.append(newLine);
            builder.append(String.format(Locale.US, "| %37s | %8.3f (s) |", "TotalTime", totalTime));
            builder.append(newLine);
            builder.append("--------------------------------------------------------");

            String msg = builder.toString();
            AppLog.debug2(LOG_TAG, msg);
        } catch (Exception e) {

        }
    }

    /**
     * Events from RelayExpiryTimer: one relay check 15 seconds before expiry, a countdown once per
     * second, and the expiry itself.
     */
    public interface RelayExpiryListener {
        public void onExpired();
        public void onCountdown(int seconds);
        public void onRelayCheck();
    }

    /**
     * Creates the timer only once per session, with the timeout taken from relayTimeoutSeconds.
     * Expiry stops the session with RELAY_EXPIRED and no startup listener, so the status listener
     * gets the report. The relay check asks the XMPP relay whether it can still be extended, and
     * reports false in any other mode.
     */
    private void startRelayExpiryCheck() {
        if (relayExpiryTimer == null) {
            relayExpiryTimer = new RelayExpiryTimer(new RelayExpiryListener() {
                @Override
                public void onExpired() {
                    stopInternal(sessionId, null, PlaybackStopReason.RELAY_EXPIRED);
                }

                @Override
                public void onCountdown(int countDown) {
                    statusListener.onRelayTimeRemaining(countDown);
                }

                @Override
                public void onRelayCheck() {
                    boolean isValidRealy = false;
                    if(connectionMode == ConnectionMode.XMPP_RELAY) {
                        isValidRealy = xmppConnection.canExtendExpiry();
                    }

                    statusListener.onRelayStatus(isValidRealy);
                }
            });
            relayExpiryTimer.setTimeoutSeconds(relayTimeoutSeconds);
            relayExpiryTimer.start();
        }
    }

    /**
     * Polling countdown thread that advances elapsedMillis by 200 ms per tick; the remaining time
     * is timeoutMillis minus elapsedMillis.
     */
    private class RelayExpiryTimer extends Thread {
        private RelayExpiryListener listener;
        /**
         * Defaults to 420000 ms; startRelayExpiryCheck replaces it through setTimeoutSeconds
         * before the thread starts.
         */
        private volatile int timeoutMillis = 7 * 60 * 1000;
        private volatile boolean cancelled = false;
        /**
         * The increment in run and the reset in resetElapsed both synchronize on the timer, so a
         * reset is not overwritten by a tick in progress.
         */
        private volatile int elapsedMillis = 0;

        public RelayExpiryTimer(RelayExpiryListener listener) {
            this.listener = listener;
        }

        public void setTimeoutSeconds(int value) {
            this.timeoutMillis = value * 1000;
        }

        public void cancel() {
            this.cancelled = true;
        }

        public synchronized void resetElapsed() {
            this.elapsedMillis = 0;
        }

        /**
         * Rounds down: with a 420000 ms timeout and 1200 ms elapsed it gives 418.
         */
        public int remainingSeconds() {
            return (timeoutMillis - elapsedMillis) / 1000;
        }

        @Override
        public void run() {
            while (!this.cancelled) {
                try {
                    if(timeoutMillis - elapsedMillis == 15 * 1000) {
                        listener.onRelayCheck();
                    }

                    if((elapsedMillis % 1000) == 0) {
                        AppLog.debug2(LOG_TAG, "[RelayExpireTimeCheck] ElapsedTime : " + elapsedMillis + ", Timeout : " + timeoutMillis);
                        listener.onCountdown(remainingSeconds());
                    }

                    if (elapsedMillis < timeoutMillis) {
                        Thread.sleep(200);
                        synchronized (this) {
                            elapsedMillis += 200;
                        }
                        continue;
                    }

                    listener.onExpired();
                    return;
                } catch (Exception e) {
                    AppLog.logException(LOG_TAG, e);
                }
            }
        }
    }

    /**
     * Transport in use. It is NONE until a start method runs, and stopInternal tears nothing down
     * for NONE.
     */
    public enum ConnectionMode {
        NONE, TURN_RTSP, TURN_ICE_LOCAL, TURN_ICE_RELAY, XMPP_RELAY, RTSP_OVER_TCP, RTSP_OVER_UDP, PHONE_RECORDING
    }
}
