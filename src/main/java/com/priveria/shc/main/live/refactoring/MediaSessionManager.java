/*
 * Keeps one shared registry of live-stream sessions, each stored under a key chosen by the caller.
 * Each start method builds a LiveStreamSession for one kind of stream and stores it only when the
 * session's own start call returns true. The other public methods look the key up and pass the
 * call to that session; an unknown key gives false, null, -1 or 0.0. Media and session-state
 * events from the call and login managers are routed by a different value, the session's TURN
 * session id, through findSessionById. Sessions receive this object as their
 * SessionRemovalListener and leave the registry through removeSession.
 */
package com.priveria.shc.main.live.refactoring;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixbelix.smartcam.CallManager;
import com.ixbelix.smartcam.IMediaEventListener;
import com.ixbelix.smartcam.MediaConnection;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.main.live.ProfileInfo;
import com.priveria.shc.mediamanager.NBMediaManager;
import com.priveria.shc.mediamanager.NBMemoryEventCallback;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.io.File;
import java.util.HashMap;

/**
 * One object serves as the login manager's session-state listener, the call manager's media event
 * listener and every session's removal listener, so all three paths reach the same sessions map.
 */
public class MediaSessionManager implements
        LoginManager.SessionStateListener, IMediaEventListener, SessionRemovalListener {

    private static final String logTag = "n";
    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully constructed manager.
     */
    private static volatile MediaSessionManager instance = null;
    private CallManager callManager = null;
    private LoginManager networkMonitor = null;
    private NBMediaManager mediaManager = null;
    /**
     * Holds only sessions whose start call succeeded, keyed by the key given to the start methods.
     * That key is not the TURN session id used by findSessionById.
     */
    private HashMap<String, LiveStreamSession> sessions = new HashMap<>();

    /**
     * Reacts to memory pressure only by lowering the frame rate through mediaManager; a flush is
     * only logged. The warning log prints vUsed as the current value and vMidFree as the max.
     */
    private NBMemoryEventCallback memoryCallback = new NBMemoryEventCallback() {
        @Override
        public void onMemoryWarning(double vMidFree, double vUsed) {
            AppLog.warn2(logTag, "[onMemoryWarning] current : " + vUsed
                    + ", max : " + vMidFree);
            mediaManager.dropFrameRate();
        }

        @Override
        public void onMemoryFlushed() {
            AppLog.error2(logTag, "[onMemoryFlushed]");
        }
    };

    /**
     * mediaManager must be assigned before enableMemoryManagement, because the callback
     * dereferences that field when a warning arrives. Listener registration runs last, once all
     * three manager fields are set.
     */
    public MediaSessionManager() {
        callManager = CallManager.getSingleton();
        networkMonitor = LoginManager.getInstance();
        mediaManager = NBMediaManager.getInstance();
        mediaManager.enableMemoryManagement(memoryCallback);
        registerListeners();
    }

    public static MediaSessionManager getInstance() {
        // The first check avoids taking the lock once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (MediaSessionManager.class) {
                if (instance == null) {
                    instance = new MediaSessionManager();
                }
            }
        }

        return instance;
    }

    /**
     * After this, media events and session-state changes call the override methods at the bottom
     * of this class.
     */
    private void registerListeners() {
        callManager.setMediaEventListener(this);
        networkMonitor.setSessionStateListener(this);
    }

    public boolean startTurnSession(
            Context context, String key, String turnId,
            ProfileInfo profileInfo, TimeoutCallback initListener, LiveStreamSession.SessionListener sessionListener) {
        AppLog.info2(logTag, "[startTurn] sessionId = " + key);
        // An empty key or a key already in the map is rejected before any session is created.
        // Example: once startTurnSession succeeds with "cam1", a second call with "cam1" returns
        // false and the first session is left untouched.
        if (AppUtils.isEmpty2(key) || hasSession(key)) {
            AppLog.error2(logTag, "[startTurn] sessionId null or exist");
            return false;
        }

        LiveStreamSession session = new LiveStreamSession(context, key, profileInfo, sessionListener, this);
        boolean result = session.startTurn(turnId, initListener);

        // A failed start leaves no entry, so the same key can be retried at once.
        if (result) {
            sessions.put(key, session);
        }
        return result;
    }

    public boolean startRtspSession(Context context, String key, String rtspUrl, ProfileInfo profileInfo,
                                    TimeoutCallback initListener, LiveStreamSession.SessionListener sessionListener) {
        AppLog.info2(logTag, "[startRtsp] sessionId = " + key);
        if (AppUtils.isEmpty2(key) || hasSession(key)) {
            AppLog.error2(logTag, "[startRtsp] sessionId null or exist");
            return false;
        }

        LiveStreamSession session = new LiveStreamSession(context, key, profileInfo, sessionListener, this);
        boolean result = session.startRtsp(rtspUrl, initListener);

        if (result) {
            sessions.put(key, session);
        }
        return result;
    }

    public boolean startPlaybackSession(Context context, String key, String nvrId, ProfileInfo profileInfo,
                                        String token, String playbackId, TimeoutCallback initListener, LiveStreamSession.SessionListener sessionListener) {
        AppLog.info2(logTag, "[startPlayback] sessionId = " + key);
        if (AppUtils.isEmpty2(key) || hasSession(key)) {

            AppLog.error2(logTag, "[startPlayback] sessionId null or exist");
            return false;
        }

        LiveStreamSession session = new LiveStreamSession(context, key, profileInfo, sessionListener, this);
        // The playback arguments reach the session in the order token, playbackId, nvrId, which
        // differs from this method's parameter order.
        boolean result = session.startPlayback(token, playbackId, nvrId, initListener);

        if (result) {
            sessions.put(key, session);
        }
        return result;
    }

    public boolean startXmppRelaySession(Context context, String key, String filePath, ProfileInfo profileInfo,
                                         LiveStreamSession.SessionListener sessionListener) {
        AppLog.info2(logTag, "[startXmppRelay] sessionId = " + key);
        if (AppUtils.isEmpty2(key) || hasSession(key)) {
            AppLog.error2(logTag, "[startXmppRelay] sessionId null or exist");
            return false;
        }

        LiveStreamSession session = new LiveStreamSession(context, key, profileInfo, sessionListener, this);
        // This start and startPhoneRecordPlayback pass null where the other start methods pass a
        // TimeoutCallback, so no init callback is supplied for these two kinds.
        boolean result = session.startXmppRelay(filePath, null);
        if (result) {
            sessions.put(key, session);
        }
        return result;
    }

    public boolean startPhoneRecordPlayback(Context context, String key, String filePath, double duration, ProfileInfo profileInfo,
                                            LiveStreamSession.SessionListener sessionListener) {
        AppLog.info2(logTag, "[startPhoneRecordPlayback] sessionId = " + key);
        if (AppUtils.isEmpty2(key) || hasSession(key)) {
            AppLog.error2(logTag, "[startPhoneRecordPlayback] sessionId null or exist");
            return false;
        }

        LiveStreamSession session = new LiveStreamSession(context, key, profileInfo, sessionListener, this);
        boolean result = session.startPhoneRecordPlayback(filePath, duration, null);
        if (result) {
            sessions.put(key, session);
        }
        return result;
    }

    public boolean enableAudioTransmission(String sessionId, String path, TransmissionCallback listener) {
        AppLog.info2(logTag, "[enableAudioTransmission] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[enableAudioTransmission] MediaSession is null");
            return false;
        }

        // true only means the session exists; whatever startControl does with the path is not
        // reflected in the result.
        session.startControl(path, listener);
        return true;
    }

    public boolean sendAudioFileTransmission(String sessionId, File path, TransmissionCallback listener) {
        AppLog.info2(logTag, "[sendAudioTransmission] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[sendAudioTransmission] MediaSession is null");
            return false;
        }

        session.startFileUpload(path, listener);
        return true;
    }

    public boolean sendAudioTransmission(String sessionId, TransmissionCallback listener) {
        AppLog.info2(logTag, "[sendAudioTransmission] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[sendAudioTransmission] MediaSession is null");
            return false;
        }

        // Only registers the listener with the session; the call returns true whenever the key is
        // known.
        session.registerListener(listener);
        return true;
    }

    public boolean stopAudioTransmission(String sessionId, TransmissionCallback listener) {
        AppLog.info2(logTag, "[stopAudioTransmission] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[stopAudioTransmission] MediaSession is null");
            return false;
        }

        // The result is what session.hasListener reports for this listener; nothing else is done
        // with the session here.
        return session.hasListener(listener);
    }

    public boolean disableAudioTransmission(String sessionId, TransmissionCallback listener) {
        AppLog.info2(logTag, "[disableAudioTransmission] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[disableAudioTransmission] MediaSession is null");
            return false;
        }

        // Unregisters the listener; true whenever the session exists.
        session.unregisterListener(listener);
        return true;
    }

    public boolean startRecording(String sessionId, String cameraName, double maxFileTime,
                                  String filePath, String metaPath, String title) {
        AppLog.info2(logTag, "[startRecording] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[startRecording] MediaSession is null");
            return false;
        }

        // Returns the session's own result, so false covers both an unknown key and a refusal by
        // the session.
        return session.startRecording(cameraName, maxFileTime, filePath, metaPath, title);
    }

    public Bitmap getSnapShot(String sessionId) {
        AppLog.info2(logTag, "[getSnapShot] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[getSnapShot] MediaSession is null");
            return null;
        }

        // null means either an unknown key or whatever captureSnapshot returned.
        return session.captureSnapshot();
    }

    public Bitmap getCurrentRecordingSnapShot(String sessionId) {
        AppLog.info2(logTag, "[getCurrentRecordingSnapShot] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[getCurrentRecordingSnapShot] MediaSession is null");
            return null;
        }

        return session.captureRecordingSnapshot();
    }

    public boolean stopRecording(String sessionId) {
        AppLog.info2(logTag, "[stopRecording] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[stopRecording] MediaSession is null");
            return false;
        }

        return session.stopRecording();
    }

    public boolean extendExpiryTime(String sessionId) {
        AppLog.info2(logTag, "[extendExpiryTime] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[extendExpiryTime] MediaSession is null");
            return false;
        }

        return session.extendExpiryTime();
    }

    /**
     * Unlike the other lookups this method logs nothing on entry; only a missing session is
     * logged, under the onReceived tag.
     */
    public boolean receiveStreamMessage(String sessionId, String message) {
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[onReceivedStreamMessage] MediaSession is null");
            return false;
        }

        return session.onReceivedStreamMessage(message);
    }

    public boolean receiveRtspMessage(String sessionId, String message) {
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[onReceivedRtspMessage] MediaSession is null");
            return false;
        }

        return session.onReceivedRtspMessage(message);
    }

    public boolean stopSession(String sessionId) {
        // Same as stopSessionWithCallback with no completion callback.
        return stopSessionWithCallback(sessionId, null);
    }

    public boolean stopSessionWithCallback(String sessionId, TimeoutCallback listener) {
        AppLog.info2(logTag, "[stop] sessionId = " + sessionId);
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[stop] MediaSession is null");
            return false;
        }
        // The map entry is not removed here; the only removal path in this class is removeSession,
        // which the session can reach through the listener it was given.
        return session.stop(sessionId, listener);
    }

    /***************************************************
     * Functions
     ****************************************************/

    private boolean hasSession(String sessionId) {
        // Keys are compared with String.equals through the HashMap, so the check is
        // case-sensitive.
        return sessions.containsKey(sessionId);
    }

    public int getAudioOutBufferLength(String sessionId) {
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[getAudioOutBufferLength] MediaSession is null");
            // -1 signals an unknown key and so cannot be confused with a real buffer length of
            // zero or more.
            return -1;
        }

        return session.getAudioBufferLength();
    }

    public double getDecodedVideoFrame(String sessionId) {
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[getDecodedVideoFrame] MediaSession is null");
            return 0.0;
        }

        // The value comes from the session's elapsed seconds; 0.0 is returned for an unknown key.
        return session.getElapsedSeconds();
    }

    public int getCurrentAudioFrame(String sessionId, byte[] data, int length) {
        LiveStreamSession session = sessions.get(sessionId);
        if (session == null) {
            AppLog.error2(logTag, "[getCurrentAudioFrame] MediaSession is null");
            return -1;
        }

        // Reads into the caller's buffer, with length passed on to the session; -1 marks an
        // unknown key.
        return session.readAudioFrame(data, length);
    }

    private LiveStreamSession findSessionById(String turnId) {
        // Null or empty ids return null without scanning.
        if (AppUtils.isEmpty2(turnId)) {
            return null;
        }

        // Linear scan that returns the first session whose TURN session id matches. It runs for
        // every routed event, including each received RTP packet, so its cost grows with the
        // number of open sessions.
        for (LiveStreamSession item : sessions.values()) {
            if (turnId.equals(item.getTurnSessionId())) {
                return item;
            }
        }
        return null;
    }

    /***************************************************
     * Login Manager
     **************************************************/

    @Override
    public void onSessionState(String sessionId, CallManager.SessionState state) {
        // State changes for ids that match no stored session are dropped without logging.
        LiveStreamSession session = findSessionById(sessionId);
        if (session != null) {
            session.onSessionState(sessionId, state);
        }
    }

    /***************************************************
     * remove session
     **************************************************/

    @Override
    public void removeSession(String sessionId) {
        // Removing an absent key has no effect, so a repeated removal does no harm.
        sessions.remove(sessionId);
    }

    /***************************************************
     * implements IMediaEventListener
     **************************************************/

    @Override
    public void OnConnectionReady(MediaConnection mediaConnection, boolean isSender, boolean flag) {
        // Only sessions whose TURN id matches the connection's session id are notified; others
        // never see the event.
        LiveStreamSession liveStreamSession = findSessionById(mediaConnection.getSessionId());
        if (liveStreamSession != null) {
            liveStreamSession.onTurnConnectionReady(mediaConnection, isSender, flag);
        }
    }

    /**
     * Added connections are ignored; a session first hears of one through OnConnectionReady.
     */
    @Override
    public void OnAddMediaConnection(MediaConnection mediaConnection) {
    }

    @Override
    public void OnRecvRtp(MediaConnection mediaConnection, byte[] bytes) {
        // Each RTP packet goes through the linear lookup before reaching its session.
        LiveStreamSession liveStreamSession = findSessionById(mediaConnection.getSessionId());
        if (liveStreamSession != null) {
            liveStreamSession.onTurnRecvRtp(mediaConnection, bytes);
        }
    }

    /**
     * RTCP packets are dropped here.
     */
    @Override
    public void OnRecvRtcp(MediaConnection mediaConnection, byte[] bytes) {
    }

    /**
     * Removed connections are ignored here.
     */
    @Override
    public void OnRemoveMediaConnection(MediaConnection mediaConnection) {
    }

}
