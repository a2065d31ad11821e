/*
 * Runs the app's XMPP login through CallManager. connect() configures the call engine, builds a
 * JID and starts a session; engine callbacks then update the shared loginState and decide whether
 * to retry, report an error through the XmppConnection callback, or refresh the auth token. Engine
 * events arrive off the main thread and are relayed through a main-looper Handler to the listeners
 * that screens register. Two ProgressTimerTask timers (a 5-second delayed relogin and a 30-second
 * login watchdog) and retryCount bound how often a failed login is retried, and resetLoginState()
 * clears all three. App foreground, background, activity attach and network events decide when to
 * log in or stop, each gated by isAutoLoginAllowed(), while the token helpers post the stored
 * credentials over HTTP and keep the token and its expiry in preferences keyed by the encrypted
 * login id.
 */
package com.priveria.shc.common.cache;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixbelix.smartcam.CallManager;
import com.ixbelix.smartcam.ICallStatusListener;
import com.ixbelix.smartcam.IPresenceListener;
import com.priveria.shc.SHCApplication;
import com.priveria.shc.common.EmptyProgressCallback;
import com.priveria.shc.common.LifecycleListener;
import com.priveria.shc.common.ProgressCallback;
import com.priveria.shc.common.ProgressTimerTask;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.common.RootActivity;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.data.TokenData;
import com.priveria.shc.firmware.FirmwareVersionManager;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.login.Login;
import com.priveria.shc.main.push.ActivityStack;
import com.priveria.shc.main.push.NotificationHandleActivity;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.StringCipher;
import com.priveria.shc.xmpp.XmppControl;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager implements LifecycleListener {
    private static final String TAG = "f";
    /**
     * Volatile so the double-checked locking in getInstance() publishes a fully built instance to
     * other threads.
     */
    private static volatile LoginManager sInstance;
    /**
     * Every entry is handed to CallManager as a STUN server on each applyConfiguration() call, in
     * this order.
     */
    public static final String[] STUN_SERVERS = new String[] { "stun.camservice.example", "stun.xten.com", "stun.ekiga.net",
            "stun.sipgate.net", "stun.ideasip.com" };
    /**
     * Called on the main thread through handler; the state passed is read from loginState when the
     * message is handled, not when it was posted, so it can be newer than the event that caused
     * it.
     */
    public interface LoginStatusListener {
        public void onLoginStatus(CallManager.LoginState state, CallManager.LogoutReason reason);
    }
    /**
     * Callbacks of getToken2(): start comes with the HTTP start message, done with the finish
     * message, or at once when the stored token is still valid and no request is made.
     */
    public interface AppStateListener {
        public void onTokenRequestDone();
        public void onTokenRequestStart();
    }
    public interface ReceiveChatListener {
        public void onChat(String from, String param);
    }
    public interface SessionStateListener {
        public void onSessionState(String sessionCallId, CallManager.SessionState state);
    }
    public interface IceStateListener {
        public void onIceStateChanged(String sessionCallId, CallManager.IceConnectivityState state);
    }
    /**
     * onUnavailable() is fired when CallManager reports that TURN credentials are unavailable; a
     * token refresh is requested alongside it.
     */
    public interface AppForegroundListener {
        public void onUnavailable();
    }
    /**
     * Set by a user logout so the next STATE_CLOSED reconnects the session callback instead of
     * going through the retry rules; cleared once consumed.
     */
    private boolean logoutRequested = false;
    /**
     * True for logins from stored credentials (loginWithStoredId), false for an explicit login();
     * only retry-type logins are retried after error closes or watchdog timeouts. STATE_OPEN sets
     * it back to true.
     */
    private boolean isLoginRetry = true;
    /**
     * Counts start() calls that succeeded without an open session since the last
     * resetLoginState(); the close handler and the login watchdog compare it with 2 to cap
     * automatic retries.
     */
    private int retryCount = 0;
    /**
     * Stored only after start() succeeds; loginWithStoredId() prefers these over preferences, and
     * the token and login-count requests post them.
     */
    private String loginId;
    private String loginPassword;
    /**
     * The full JID of the current attempt: trimmed id, fixed server domain and the resource from
     * buildDeviceResource().
     */
    private String loginJid;
    /**
     * Partial wake lock created on the first socket disconnect and reused afterwards.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Pending 5-second relogin scheduled after an error close; null when none is pending.
     */
    private ProgressTimerTask delayLoginTimer = null;
    /**
     * 30-second watchdog for a login that is still in progress; null when not running.
     */
    private ProgressTimerTask loginTimer = null;
    private IPresenceListener presenceListener = null;
    private LoginStatusListener loginStatusListener = null;
    private SessionStateListener sessionStateListener = null;
    private ReceiveChatListener receiveChatListener = null;
    private IceStateListener iceStateListener = null;
    private AppForegroundListener appForegroundListener = null;
    /**
     * Receives connect, reconnect, disconnect and error reports; login status events are ignored
     * while it is null.
     */
    private XmppConnection sessionManagerCallback = null;
    private ProgressTimerTask rosterUpdateTimer = null;
    /**
     * System.nanoTime() of the last STATE_OPEN; 0 until the first successful login, which
     * isPresenceWait2() treats as still waiting.
     */
    private long loginSuccessTime = 0;
    /**
     * The most recently attached activity, or the application context before any attach; its class
     * is what isAutoLoginAllowed() checks.
     */
    private Context context = null;
    private CallManager callManager;
    /**
     * Volatile because engine callback threads and the watchdog write it while main-thread code
     * reads it through isLoggedIn() and isLoggingIn().
     */
    private volatile CallManager.LoginState loginState = CallManager.LoginState.STATE_NONE;

    /**
     * Message what codes for handler; each maps one CallManager callback to one registered
     * listener.
     */
    private static final int HANDLER_LOGIN_STATUS_LISTENER = 1001;
    private static final int HANDLER_SESSION_STATE_LISTENER = 1002;
    private static final int HANDLER_RECEIVE_CHAT_LISTENER = 1003;
    private static final int HANDLER_ICE_CONNECTIVITY_STATE_LISTENER = 1004;
    private static final int HANDLER_TURN_CREDENTIAL_UNAVAILABLE_LISTENER = 1005;

    /**
     * Bound to the main looper so every listener runs on the UI thread whichever engine thread
     * raised the event; listener fields are read at delivery, so one cleared in between drops the
     * event with an error log.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AppLog.debug2(TAG, "@@ LoginManager mHandler @@  msg.what = " + msg.what);
            switch (msg.what) {
                case HANDLER_LOGIN_STATUS_LISTENER:
                    if (loginStatusListener != null) {
                        AppLog.debug2(TAG, "@@ HANDLER_LOGIN_STATUS_LISTENER @@ ");
                        CallManager.LogoutReason reason = (CallManager.LogoutReason) msg.obj;
                        loginStatusListener.onLoginStatus(loginState, reason);
                    } else {
                        AppLog.error2(TAG, "== mLoginStatusListener null ==");
                    }
                    break;
                case HANDLER_SESSION_STATE_LISTENER:
                    if (sessionStateListener != null) {
                        String sessionId = msg.getData().getString("sessionId");
                        CallManager.SessionState state = (CallManager.SessionState) msg.obj;
                        sessionStateListener.onSessionState(sessionId, state);
                    } else {
                        AppLog.error2(TAG, "== mSessionStateListener null ==");
                    }
                    break;
                case HANDLER_RECEIVE_CHAT_LISTENER:
                    // With no chat listener, XmppControl is asked to register its listener; the
                    // second check delivers the chat only if a listener is present after that
                    // call.
                    if (receiveChatListener == null) {
                        AppLog.error2(TAG, "== mReceiveChatListener null ==");
                        XmppControl.getInstance().registerListener();
                    }
                    if (receiveChatListener != null) {
                        Bundle b = msg.getData();
                        String from = b.getString("from");
                        String param = b.getString("param");
                        receiveChatListener.onChat(from, param);
                    }
                    break;
                case HANDLER_ICE_CONNECTIVITY_STATE_LISTENER:
                    if (iceStateListener != null) {
                        String sessionId = msg.getData().getString("sessionId");
                        CallManager.IceConnectivityState state = (CallManager.IceConnectivityState) msg.obj;
                        iceStateListener.onIceStateChanged(sessionId, state);
                    } else {
                        AppLog.error2(TAG, "== mIceConnectivityStateListener null ==");
                    }
                    break;
                case HANDLER_TURN_CREDENTIAL_UNAVAILABLE_LISTENER:
                    if (appForegroundListener != null) {
                        appForegroundListener.onUnavailable();
                    } else {
                        AppLog.error2(TAG, "== mTurnCredentialUnavailableListener null ==");
                    }
                    break;
            }
        }
    };

    /**
     * Receives CallManager events on engine threads; most only copy their arguments into a Message
     * for handler, while login status and socket events act directly on this object's state.
     */
    private ICallStatusListener callStatusListener = new ICallStatusListener() {
        @Override
        public void OnTurnCredentialUnavailable() {
            AppLog.debug2(TAG, Thread.currentThread().getName()+" OnTurnCredentialUnavailable");
            // The listener message is queued first, then a new token is requested right away
            // without the expiry check, so it is fetched even if the stored one still looks valid.
            Message msg = new Message();
            msg.what = HANDLER_TURN_CREDENTIAL_UNAVAILABLE_LISTENER;
            handler.sendMessage(msg);
            retryTokenRefresh();
        }

        @Override
        public void OnSessionState(String sessionId, CallManager.SessionState sessionState) {
            AppLog.debug2(TAG, Thread.currentThread().getName()+" OnSessionState sessionId ==> " + sessionId + "SessionState state ==> " + sessionState);
            // The session id travels in the Bundle and the enum state in msg.obj, matching how the
            // handler case unpacks them; the ICE and chat callbacks below follow the same split.
            Bundle b = new Bundle();
            b.putString("sessionId", sessionId);
            Message msg = new Message();
            msg.setData(b);
            msg.obj = sessionState;
            msg.what = HANDLER_SESSION_STATE_LISTENER;
            handler.sendMessage(msg);
        }

        @Override
        public void OnReceiveChat(String fromJid, String message) {
            AppLog.debug2(TAG, Thread.currentThread().getName()+" OnReceiveChat from ==> " + fromJid + ", param ==> " + message);
            Bundle b = new Bundle();
            b.putString("from", fromJid);
            b.putString("param", message);
            Message msg = new Message();
            msg.setData(b);
            msg.what = HANDLER_RECEIVE_CHAT_LISTENER;
            handler.sendMessage(msg);
        }

        @Override
        public void OnIceConnectivityState(String sessionId, CallManager.IceConnectivityState iceConnectivityState) {
            AppLog.debug2(TAG, Thread.currentThread().getName() +" OnIceConnectivityState sessionId ==> " + sessionId + ", IceConnectivityState state ==> " + iceConnectivityState);
            Bundle b = new Bundle();
            b.putString("sessionId", sessionId);
            Message msg = new Message();
            msg.setData(b);
            msg.obj = iceConnectivityState;
            msg.what = HANDLER_ICE_CONNECTIVITY_STATE_LISTENER;
            handler.sendMessage(msg);
        }

        // Login state machine driven by the engine: it records the state, then handles open,
        // opening and closed; any other state only cancels the roster timer.
        @Override
        public void OnLoginStatus(CallManager.LoginState state, CallManager.LogoutReason reason)
        {
            AppLog.debug2(TAG, Thread.currentThread().getName()+" LoginState => " + state + ", LogoutReason => " + reason);
            // Stored before anything else, so isLoggedIn() and isLoggingIn() reflect this state
            // even when the method returns early below.
            loginState = state;
            // Without a session callback nothing can be reported or reconnected, so the retry
            // count and timers are cleared and the event goes no further.
            if (LoginManager.this.sessionManagerCallback == null) {
                resetLoginState();
                AppLog.error2(TAG, "SessionManagerCallback null");
                return;
            }
            // A roster timer from an earlier open is cancelled on every state change; only
            // STATE_OPEN starts a new one.
            if (rosterUpdateTimer != null) {
                rosterUpdateTimer.cancel(true);
            }
            switch (state)
            {
            case STATE_OPEN:
                // On open the rosters are refreshed, the token is refreshed only if near expiry
                // (true flag), retries and timers are reset, and the open time is stamped for
                // isPresenceWait2().
                PresenceManager.getInstance().refreshRosters();
                refreshToken(true);
                resetLoginState();
                loginSuccessTime = System.nanoTime();
                if ( LoginManager.this.sessionManagerCallback.isAuthenticated() ) {
                    // After 2000 ms the timer's success callback calls isConnected() on the
                    // session callback; its result is not used here.
                    rosterUpdateTimer = new ProgressTimerTask("RosterUpdating");
                    rosterUpdateTimer.setTimeoutMillis(2000);
                    rosterUpdateTimer.setListener(new EmptyProgressCallback() {
                        @Override
                        public void onSuccess() {
                            LoginManager.this.sessionManagerCallback.isConnected();
                        }
                    });
                    rosterUpdateTimer.startTask();
                }
                // Releases the wake lock taken when the socket dropped, now that the session is
                // open again.
                if ( wakeLock != null && wakeLock.isHeld() )
                    wakeLock.release();
                // Later closes may be retried again, even when this login came from an explicit
                // login().
                isLoginRetry = true;
                break;

            case STATE_OPENING:
                PresenceManager.getInstance().clearRoster();
                break;

            case STATE_CLOSED:
                // The session callback is disconnected on every close, before deciding between
                // reconnect, retry and error report.
                LoginManager.this.sessionManagerCallback.disconnect();
                // A user logout consumes the flag and reconnects the session callback; no relogin
                // is scheduled.
                if ( logoutRequested ) {
                    logoutRequested = false;
                    LoginManager.this.sessionManagerCallback.reconnect();
                    break;
                } else {
                    // A close with a real error (neither ERROR_NONE nor ERROR_UNATHORIZED) is
                    // retried after 5 seconds: the first time only if auto-login is allowed on the
                    // current screen, then while retryCount is 1 or 2 for a retry-type login;
                    // otherwise it is reported as OTHERS. A close with ERROR_NONE does nothing
                    // more.
                    if ( !reason.equals(CallManager.LogoutReason.ERROR_NONE)
                            && !reason.equals(CallManager.LogoutReason.ERROR_UNATHORIZED)) {
                        AppLog.debug2(TAG, "LOGIN  mRetryCount ==> " + retryCount);
                        // A count of 0 means no attempt since the last reset, such as when a
                        // session that had opened drops, because STATE_OPEN resets the count.
                        if (retryCount == 0) {
                            if (isAutoLoginAllowed()) {
                                AppLog.debug2(TAG, "; Because network changed, login state is changed. Try login. ");
                                startDelayLoginTimer2();
                            } else {
                                resetLoginState();
                            }
                        } else if (retryCount <= 2 && isLoginRetry) {
                            startDelayLoginTimer2();
                        } else {
                            resetLoginState();
                            LoginManager.this.sessionManagerCallback.setErrorHandler(XmppConnection.ConnectionError.OTHERS);
                        }
                    } else if (reason.equals(CallManager.LogoutReason.ERROR_UNATHORIZED)) {
                        resetLoginState();
                        LoginManager.this.sessionManagerCallback.setErrorHandler(XmppConnection.ConnectionError.UNAUTHORIZED);
                    }
                }
                break;

            default:
                break;
            }
        }

        @Override
        public void OnXmppSocketDisconnected(int reasonCode)
        {
            AppLog.error2(TAG, "OnXmppSocketDisconnected error = " + reasonCode);
            Context context = XmppControl.getInstance().getCurrentContext();
            // A partial wake lock is taken unless the current screen is MediaLive. It is released
            // on STATE_OPEN or in onAppForeground().
            if (!context.getClass().equals(MediaLive.class)) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The wake lock is created once and reused; acquire() runs only when it is not
                // held, so repeated disconnects hold it only once.
                if (wakeLock == null)
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartCam");
                if (!wakeLock.isHeld())
                    wakeLock.acquire();
            }
        }

        @Override
        public void OnXmppSocketSendError(int error)
        {
            AppLog.error2(TAG, "OnXmppSocketSendError error = " + error);
        }
    };

    /**
     * Private so the only instance comes from getInstance(); the CallManager singleton is fetched
     * once here.
     */
    private LoginManager(){
        callManager = CallManager.getSingleton();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static LoginManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the first context only when none is set yet, so an activity already recorded by
     * onAttach() is not overwritten; registers this object for app foreground and background
     * events.
     */
    public void setApplication(SHCApplication application) {
        AppLog.debug2(TAG, TAG + " setApplication");
        if (this.context == null) {
            context = application.getApplicationContext();
        }
        application.setForegroundListener(this);
    }

    /**
     * Must be set before logins matter: OnLoginStatus ignores events while this is null, and
     * connect() reports its errors through it.
     */
    public void setSessionManagerCallback(XmppConnection sessionManagerCallback) {
        this.sessionManagerCallback = sessionManagerCallback;
    }

    /**
     * Rewrites the engine configuration before every connect: server, media address, required TLS,
     * and a log level of INFO when AppLog is enabled, else ERROR. Returns CallManager's
     * acceptance, or false with no CallManager; connect() aborts on false.
     */
    private boolean applyConfiguration() {
        //Add the stun servers
        ArrayList<String> stunServers = new ArrayList<>();
        boolean returnResult = false;
        // The list is rebuilt from STUN_SERVERS on every call, so changing the array changes what
        // the next login uses.
        Collections.addAll(stunServers, STUN_SERVERS);
        CallManager.Configurations config = callManager.getConfiguration();
        config.server = "xmpp.camservice.example:5222";
        config.elbAddress = "media.camservice.example:443";
        config.tlsOption = CallManager.TlsOptions.TLS_REQUIRED;
        config.logLevel = AppLog.isEnabled() ? CallManager.LogLevel.LS_INFO
                : CallManager.LogLevel.LS_ERROR;
        config.logging = true;

        if (callManager != null) {
            callManager.setStunServerAddress(stunServers);
            returnResult = callManager.setConfiguration(config);
        }
        return returnResult;
    }

    /**
     * Uses the credentials of the last started login, falling back to the id and password saved in
     * preferences when either is empty, and starts a retry-type login with a 30000 ms timeout.
     */
    public void loginWithStoredId() {
        String id = getLoginId();
        String password = getLoginPassword();
        if (AppUtils.isEmpty2(id) || AppUtils.isEmpty2(password)) {
            id = AppPreferences.getUserId(context);
            password = AppPreferences.getPassword(context);
            AppLog.debug2(TAG, context.getClass().getSimpleName()+ "  , id = " + id);
        }
        connect(id, password, 30000, true);
    }

    /**
     * Explicit login: not a retry, so error closes and watchdog timeouts are reported rather than
     * retried.
     */
    public void login(String id, String password) {
        int timeOut = 30000;
        connect(id, password, timeOut, false);
    }

    /**
     * Order matters: configuration, credential check, duplicate detection, network check, and only
     * then start(). isLoginRetry is updated even when the call exits early; only the start-failure
     * branch changes loginState on its way out.
     */
    private void connect(String id, String password, int timeOut, boolean isRetry) {
        AppLog.debug2(TAG, "connect id = " + id + ", timeOut = " + timeOut);
        isLoginRetry = isRetry;
        if (!applyConfiguration()) {
            AppLog.error2(TAG, "; setConfiguration Error! Login fail");
            return;
        }
        if (AppUtils.isEmpty2(id) || AppUtils.isEmpty2(password)) {
            AppLog.error2(TAG, "; id or password Error! Login fail");
            return;
        }

        // Same credentials as a login still in progress, and not a retry: instead of a second
        // start(), the 30-second watchdog is restarted and the session callback is asked to
        // connect again.
        if (getLoginId() != null && getLoginId().equals(id)
                && getLoginPassword() != null && getLoginPassword().equals(password)
                && isLoggingIn() && !isRetry) {
            AppLog.error2(TAG, "; already login sequence !!");
            if (loginTimer != null) {
                AppLog.info2(TAG, "; isLoginRetry is " + isLoginRetry);
                AppLog.info2(TAG, "; reset login timer.");
                loginTimer.restartWithTimeout(30000);
            }
            if (sessionManagerCallback != null) {
                sessionManagerCallback.connect();
            }
            return;
        }

        try {
            // Any pending delayed relogin is dropped because this call replaces it.
            cancelDelayLoginTimer();
            // With no network the attempt ends at once: counters and timers are cleared and
            // NETWORK_NOT_CONNECTED is reported.
            if (!AppUtils.isNetworkConnected2(context)) {
                AppLog.debug2(TAG, "; Because network is not connected, login fail.");
                resetLoginState();
                sessionManagerCallback.setErrorHandler(XmppConnection.ConnectionError.NETWORK_NOT_CONNECTED);
                return;
            }
            // Only an idle state starts a new session; when already open or opening, and not
            // caught by the duplicate check, the call does nothing more.
            if (!isLoggedIn() && !isLoggingIn()) {
                loginJid = id.trim() + "@xmpp.camservice.example/" + buildDeviceResource(context);
                AppLog.debug2(TAG, "; mLoginJid = " + loginJid);

                if (presenceListener == null) {
                    AppLog.error2(TAG, "@@@@@@@@#### mPresenceListener not register @@@@@@@@####");
                }
                // Marked as started before start() so that callbacks raised during start() can
                // overwrite it; the checks below read whatever state results.
                loginState = CallManager.LoginState.STATE_START;
                boolean isLoginStartResult = false;
                isLoginStartResult = callManager.start(loginJid, password, timeOut, callStatusListener, presenceListener);
                AppLog.debug2(TAG, "; isLoginStartResult = " + isLoginStartResult);

                if (isLoginStartResult) {
                    // A state reported by a callback while start() was running is kept. An open
                    // session needs no count, and the watchdog runs only while the login is pending.
                    if (!isLoggedIn()) {
                        retryCount++;
                    }
                    if (isLoggingIn()) {
                        startLoginTimer();
                    }
                    AppLog.debug2(TAG, "; Login started.");
                    if (sessionManagerCallback != null) {
                        sessionManagerCallback.connect();
                    }
                    loginId = id;
                    loginPassword = password;
                } else {
                    // start() refused: the state goes back to STATE_NONE, and the failure is
                    // reported as OTHERS only when a session callback exists.
                    loginState = CallManager.LoginState.STATE_NONE;
                    if (sessionManagerCallback != null) {
                        AppLog.debug2(TAG, "; Login fail, for some reason.");
                        resetLoginState();
                        sessionManagerCallback.setErrorHandler(XmppConnection.ConnectionError.OTHERS);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in this sequence is logged and swallowed; the caller gets no result
            // either way.
            AppLog.logException(TAG, e);
        }
    }

    /**
     * User-initiated logout: the resulting STATE_CLOSED reconnects the session callback instead of
     * retrying.
     */
    public boolean logout() {
        return logoutAndStop(true);
    }

    /**
     * Counters and timers are always cleared first; with reqByUser false (background or watchdog)
     * logoutRequested stays false, so the close is handled by the retry and error rules.
     */
    private boolean logoutAndStop(boolean reqByUser) {
        AppLog.debug2(TAG, "== logout == ");
        logoutRequested = reqByUser;
        resetLoginState();
        // Already closed: no stop() is needed, so a user logout reconnects the session callback at
        // once and reports success.
        if (loginState == CallManager.LoginState.STATE_CLOSED && reqByUser) {
            if (sessionManagerCallback != null) {
                logoutRequested = false;
                sessionManagerCallback.reconnect();
            }
            return true;
        }
        boolean result = false;
        try {
            AppLog.debug2(TAG, "@@@@@@@@@@ callManager.stop @@@@@@@@@@");
            // Returns CallManager's stop() result, or false if it throws.
            result = callManager.stop();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        return result;
    }

    /**
     * Needs loginId set by an earlier started login; this is the JID without the device resource.
     */
    public String getBareJid() {
        String ret = loginId.trim() + "@xmpp.camservice.example";
        AppLog.debug2(TAG, "getCurentLoginBareJid = " + ret);
        return ret;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    /**
     * True only for STATE_OPEN, the one state reported by the engine once the session is up.
     */
    public boolean isLoggedIn() {
        return loginState.equals(CallManager.LoginState.STATE_OPEN);
    }

    /**
     * STATE_START is set locally by connect(), STATE_OPENING comes from the engine; both count as
     * in progress for the duplicate check and the watchdog.
     */
    public boolean isLoggingIn() {
        return loginState.equals(CallManager.LoginState.STATE_START) ||
                loginState.equals(CallManager.LoginState.STATE_OPENING);
    }

    /**
     * Posts the current login id to AppConfig.loginCountDeleteUrl; response codes 0, 1 and 2 are
     * only logged, so nothing here depends on the outcome.
     */
    public void initializeWebLoginCount() {
        HttpClient2 c = new HttpClient2();

        String url = AppConfig.loginCountDeleteUrl;
        // The NetworkUtil SSL socket factory is set unless the URL starts with the main web host
        // prefix.
        if (!url.startsWith("https://www.camservice.example"))
            c.setSslSocketFactory(NetworkUtil.getSslSocketFactory());

        HttpParams2 p = new HttpParams2();
        String id = getLoginId();
        p.put("username", id);
        AppLog.debug2("INITIALIZE_LOGIN_COUNT", "url = " + url);
        AppLog.debug2("INITIALIZE_LOGIN_COUNT", "id = " + id);
        c.post(url, p, new HttpResponseHandler() {
            @Override
            public void handleMessage(Message msg) {
                AppLog.debug2("INITIALIZE_LOGIN_COUNT", "msg initializeWebLoginCount==> " + msg);
                try {
                    switch (msg.what) {
                        case 0:
                            AppLog.debug2("INITIALIZE_LOGIN_COUNT", "SUCCESS_MESSAGE");
                            break;
                        case 1:
                            AppLog.debug2("INITIALIZE_LOGIN_COUNT", "FAILURE_MESSAGE");
                            break;
                        case 2:
                            AppLog.debug2("INITIALIZE_LOGIN_COUNT", "START_MESSAGE");
                            break;
                    }
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }
            }
        });
    }

    /**
     * Sends only while STATE_OPEN; returns false when not open or on an exception, else
     * CallManager's result.
     */
    public boolean sendChat(String toJid, String message) {
        boolean ret = false;
        try {
            if (isLoggedIn()) {
                AppLog.debug2(TAG, "sendChat to = " + toJid + "\n sendChat message = " + message);
                ret = callManager.sendChat(toJid, message);
            } else {
                AppLog.debug2(TAG, "sendChat fail = connection close");
            }
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        return ret;
    }

    /**
     * Gates every automatic login: false when the current context is the Login screen, the
     * notification handler, or any class in AppConfig.wifiActivities or introActivities, true
     * otherwise. The class match is exact, so subclasses of these screens still allow auto-login.
     */
    public boolean isAutoLoginAllowed() {
        AppPreferences.isGcmUsed(context);
        AppLog.debug2(TAG, "isReConnectTargetClass() class:" + context.getClass().getSimpleName());

        if (context.getClass().equals(Login.class)) {
            AppLog.info2(TAG, "; Current activity is Login. So return false.");
            return false;
        }
        if (context.getClass().equals(NotificationHandleActivity.class)) {
            AppLog.info2(TAG, "; Current activity is NotificationHandleActivity. So return false.");
            return false;
        }

        for(Class wifiActivity : AppConfig.wifiActivities) {
            if (context.getClass().equals(wifiActivity)) {
                AppLog.info2(TAG, "; Current activity is " + wifiActivity.getSimpleName() + ". So return false.");
                return false;
            }
        }
        for(Class introActivity : AppConfig.introActivities) {
            if (context.getClass().equals(introActivity)) {
                AppLog.info2(TAG, "; Current activity is " + introActivity.getSimpleName() + ". So return false.");
                return false;
            }
        }

        return true;
    }

    public void setLoginStatusListener(LoginStatusListener loginStatusListener) {
        if (loginStatusListener != null) {
            AppLog.debug2(TAG, "setOnLoginStatusListener : " + loginStatusListener.getClass().getSimpleName());
        } else {
            AppLog.debug2(TAG, "setOnLoginStatusListener is null");
        }
        this.loginStatusListener = loginStatusListener;
    }

    public void setSessionStateListener(SessionStateListener sessionStateListener) {
        if (sessionStateListener != null) {
            AppLog.debug2(TAG, "setOnSessionStateListener : " + sessionStateListener.getClass().getSimpleName());
        } else {
            AppLog.debug2(TAG, "setOnSessionStateListener is null");
        }
        this.sessionStateListener = sessionStateListener;
    }

    public void setReceiveChatListener(ReceiveChatListener receiveChatListener) {
        if (receiveChatListener != null) {
            AppLog.debug2(TAG, "setOnReceiveChatListener : " + receiveChatListener.getClass().getSimpleName());
        } else {
            AppLog.debug2(TAG, "setOnReceiveChatListener is null");
        }
        this.receiveChatListener = receiveChatListener;
    }

    /**
     * Passed to start() at the next login; a null listener is only logged by connect(), not
     * rejected.
     */
    public void setPresenceListener(IPresenceListener listener) {
        presenceListener = listener;
    }

    /**
     * True until the first STATE_OPEN (time 0) and for 2000 ms after each one; e.g. 1500 ms after
     * an open gives true, 2500 ms gives false.
     */
    public boolean isPresenceWait2() {
        AppLog.info2(TAG, "isPresenceWait() mLoginSuccessTime=" + loginSuccessTime);
        if ( loginSuccessTime == 0)
            return true;
        // nanoTime is monotonic, so wall-clock changes do not affect the elapsed time.
        long uptimeinms = System.nanoTime() - loginSuccessTime;
        long endTime = TimeUnit.MILLISECONDS.convert(uptimeinms, TimeUnit.NANOSECONDS);
        if (endTime > 2000)
            return false;
        return true;
    }

    /**
     * Returns the last group of a per-device UUID, 12 hex characters. The UUID is read from
     * preferences or, on first use, derived as a name-based UUID from the Android ID, with the
     * telephony device id or a random UUID as fallbacks, then saved so later calls return the same
     * value.
     */
    public static String getDeviceUuid(Context context) {
        UUID deviceUUID = null;
        String uuidstring = AppPreferences.getDeviceUuid(context);

        if (!AppUtils.isEmpty2(uuidstring)) {
            deviceUUID = UUID.fromString(uuidstring);
        } else {
            final String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            /* use the android id as the seed to our UUID */
            try {
                // One specific Android ID value is never used as a seed; for it the telephony
                // device id, or a random UUID when that is null, is used instead.
                if (!"9774d56d682e549c".equals(androidId)) {
                    deviceUUID = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    final String deviceId = ((TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    deviceUUID = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
                            .getBytes("utf8")) : UUID.randomUUID();
                }
            } catch (UnsupportedEncodingException e) {
                deviceUUID = UUID.randomUUID();
            }
            AppPreferences.setDeviceUuid(context, deviceUUID.toString());
        }

        // Only the text after the last dash is returned; for a standard UUID string that is its
        // final 12 hex digits.
        String[] parts = deviceUUID.toString().split("-");
        String result = parts[parts.length - 1];

        return result;
    }

    /**
     * Builds the JID resource "uida:" plus a 16-character target: a longer id is cut to 16, a
     * shorter one gets random digits appended. Example: a 12-character UUID group leaves 4 digits,
     * giving a value 0 to 9998 appended unpadded, so 13 to 16 characters follow the prefix.
     */
    private String buildDeviceResource(Context context) {
        // Prefers the current activity from XmppControl as the context for preference and system
        // access, falling back to the one passed in.
        Context currentActivity = XmppControl.getInstance().getCurrentContext();
        Context context2 = context;

        if (currentActivity != null) {
            context2 = currentActivity;
        }

        String deviceId = getDeviceUuid(context2);
        AppLog.info2(TAG, "[getDeviceId] UUID: " + deviceId);

        // An empty UUID group falls back to the Wi-Fi MAC-based id.
        if (deviceId == null || deviceId.equals("")) {
            deviceId = getWifiMacId();
        }

        int digit = 16 - deviceId.length();
        if (digit < 0) {
            deviceId = deviceId.substring(0, 16);
        } else {
            String resource = randomDigits(digit);
            deviceId = deviceId + resource;
        }

        deviceId = "uida" + ":" + deviceId;
        return deviceId;
    }

    /**
     * Returns a random number below 10^digit - 1 as unpadded decimal text, or "" for digit <= 0.
     * Example: digit 4 gives range 9999 and a value from 0 to 9998. When 10^digit does not fit in
     * an int (digit 10 or more), parseInt throws and range stays 99.
     */
    private String randomDigits(int digit) {
        String ret = "";

        if (digit <= 0)
            return ret;

        String tmp = "1";
        for (int i = 0; i < digit; i++)
            tmp = tmp + "0";

        int range = 99;
        try {
            range = Integer.parseInt(tmp) - 1;
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
        int num = (int) (Math.random() * range);
        AppLog.debug2(TAG, "getRandomNumber digit = " + digit + ", range = " + range
                + ", randomValue = " + num);
        ret += num;

        return ret;
    }

    /**
     * Returns "" when there is no connection info, else the MAC address passed through
     * sanitizeMacId().
     */
    private String getWifiMacId() {
        Context context = XmppControl.getInstance().getCurrentContext();
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        if (wifiInf == null)
            return "";

        String macId = wifiInf.getMacAddress();
        macId = sanitizeMacId(macId);
        return macId;
    }

    private String sanitizeMacId(String macId) {
        macId = macId.replaceAll("[^\uac00-\ud7a3xfe0-9a-zA-Z\\s]", "");
        return macId;
    }

    /**
     * Fetches a token without the expiry check; used when the engine reports TURN credentials
     * unavailable.
     */
    private void retryTokenRefresh() {
        boolean isCheckExpireToken = false;
        refreshToken(isCheckExpireToken);
    }

    /**
     * With true, the request is made only when isTokenExpired() says so; no listener is notified.
     */
    private void refreshToken(boolean isCheckExpireToken) {
        getToken2(isCheckExpireToken, null);
    }

    /**
     * With isCheckExpireToken true, a token still valid per isTokenExpired() skips the request;
     * otherwise the stored id and password are posted to AppConfig.authTokenUrl and the result is
     * stored. The handler dispatches on msg.what: 0 success, 1 failure, 2 start, 3 finish.
     */
    public void getToken2(boolean isCheckExpireToken, final AppStateListener appStateListener) {
        AppLog.debug2("TOKEN", "getToken() isCheckExpireTime = " + isCheckExpireToken);
        if (isCheckExpireToken) {
            boolean isResult = isTokenExpired();
            AppLog.debug2("TOKEN", "getToken() result isExpireToken = " + isResult);
            // An unexpired token skips the request entirely, and onTokenRequestDone is called at once.
            if (!isResult) {
                if (appStateListener != null)
                    appStateListener.onTokenRequestDone();
                return;
            }
        }
        HttpClient2 c = new HttpClient2();

        String url = AppConfig.authTokenUrl;
        if (!url.startsWith("https://www.camservice.example")) {
            c.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
        }

        HttpParams2 p = new HttpParams2();
        // Captured at request time, so the response is stored under the id that was sent even if
        // the login changes meanwhile.
        final String id = getLoginId();
        final String password = getLoginPassword();
        p.put("userid", id);
        p.put("userpw", password);
        final Gson gson = new Gson();
        final Type tokenType = new TypeToken<TokenData>() {
        }.getType();
        AppLog.debug2("TOKEN", "url = " + url);
        AppLog.debug2("TOKEN", "id = " + id);
        c.post(url, p, new HttpResponseHandler() {
            @Override
            public void handleMessage(Message msg) {
                AppLog.debug2("TOKEN", "msg TOKEN==> " + msg.what);
                try {
                    Context context = XmppControl.getInstance()
                            .getCurrentContext();
                    switch (msg.what) {
                        case 0:
                            AppLog.debug2("TOKEN", "AsyncHttpResponseHandler.SUCCESS_MESSAGE");
                            String body = String.valueOf(msg.obj);
                            // The body is parsed as TokenData with Gson; a parse failure or null
                            // data throws into the catch below and nothing is stored.
                            TokenData data = (TokenData) gson.fromJson(body, tokenType);
                            String token = data.getAccessToken();
                            AppLog.debug2("TOKEN", "SUCCESS_MESSAGE data TOKEN received");

                            // The expiry and the token are both stored under the id encrypted with
                            // StringCipher, the same key isTokenExpired() builds for the encrypted
                            // lookup.
                            String encryptedId = StringCipher
                                    .encrypt(context, id);
                            String expireTimeStr = data.getExpireTime();
                            if (!AppUtils.isEmpty2(expireTimeStr)) {
                                AppLog.debug2("TOKEN", "expireTime = " + expireTimeStr);
                                // Splitting on '-', space, ':' and '.' yields year, month, day,
                                // hour, minute and second first from a "yyyy-MM-dd HH:mm:ss" style
                                // value; a fraction after '.' is ignored, and milliseconds keep
                                // the current time's value.
                                String ymdhms[] = expireTimeStr.split("-| |:|\\.");
                                Calendar utcTimeCal = Calendar.getInstance();
                                // Calendar months are zero-based
                                utcTimeCal.set(Integer.parseInt(ymdhms[0]),
                                        Integer.parseInt(ymdhms[1]) - 1,
                                        Integer.parseInt(ymdhms[2]),
                                        Integer.parseInt(ymdhms[3]),
                                        Integer.parseInt(ymdhms[4]),
                                        Integer.parseInt(ymdhms[5]));
                                long expireTime = utcTimeCal.getTimeInMillis();
                                AppPreferences.saveExpireTime(context, encryptedId, expireTime);
                            }
                            // An empty token is not saved, while the expiry above is saved
                            // whenever present.
                            if (!AppUtils.isEmpty2(token)) {
                                AppPreferences.saveEncryptedString(context, encryptedId, token);
                            }
                            break;
                        case 1:
                            AppLog.debug2("TOKEN", "FAILURE_MESSAGE");
                            break;
                        case 2:
                            AppLog.debug2("TOKEN", "START_MESSAGE");
                            // START and FINISH drive the listener, so a caller sees onTokenRequestStart
                            // for the request and onTokenRequestDone when it ends, whatever the outcome.
                            if (appStateListener != null)
                                appStateListener.onTokenRequestStart();
                            break;
                        case 3:
                            AppLog.debug2("TOKEN", "FINISH_MESSAGE");
                            if (appStateListener != null)
                                appStateListener.onTokenRequestDone();
                            break;
                    }
                } catch (Exception e) {
                    AppLog.logException(TAG, e);
                }
            }
        });
    }

    /**
     * A token counts as expired when no expiry is stored (0) or fewer than 7 minutes remain.
     * Example: 300000 ms left gives true, 600000 ms gives false, exactly 420000 ms gives false.
     */
    private boolean isTokenExpired() {
        long expireTime = 0;
        Context context = XmppControl.getInstance().getCurrentContext();
        String id = getLoginId();

        // When getEncryptIdOld() returns a non-empty key, the plain-expiry lookup is used with it;
        // otherwise the id is encrypted with StringCipher and the encrypted-expiry lookup is used.
        String encryptedId = AppPreferences.getEncryptIdOld(id);
        if (AppUtils.isEmpty2(encryptedId)) {
            encryptedId = StringCipher.encrypt(context, id);
            expireTime = AppPreferences.getExpireTime(context, encryptedId);
        } else {
            expireTime = AppPreferences.getPlainExpireTime(context, encryptedId);
        }
        AppLog.debug2("TOKEN", "SHCPreferences expireTime = " + expireTime);

        if (expireTime != 0) {
            long currTime = AppUtils.getCurrentUtcTimeMillis();
            boolean isResultExpired = expireTime - currTime >= 7 * 60 * 1000 ? false : true;

            // These calendars only format the two times for the log; they do not affect the
            // result.
            Calendar expireTimeCal = Calendar.getInstance();
            Calendar utcTimeCal = Calendar.getInstance();
            utcTimeCal.setTimeInMillis(currTime);
            expireTimeCal.setTimeInMillis(expireTime);

            AppLog.debug2("TOKEN", "expireTimeCal = " + expireTimeCal.get(Calendar.YEAR)
                            + "." + expireTimeCal.get(Calendar.MONTH)
                            + "." + expireTimeCal.get(Calendar.DAY_OF_MONTH)
                            + "   " + expireTimeCal.get(Calendar.HOUR_OF_DAY)
                            + ":" + expireTimeCal.get(Calendar.MINUTE)
                            + ":" + expireTimeCal.get(Calendar.SECOND));
            AppLog.debug2("TOKEN", "utcTimeCal    = " + utcTimeCal.get(Calendar.YEAR)
                            + "." + utcTimeCal.get(Calendar.MONTH)
                            + "." + utcTimeCal.get(Calendar.DAY_OF_MONTH)
                            + "   " + utcTimeCal.get(Calendar.HOUR_OF_DAY)
                            + ":" + utcTimeCal.get(Calendar.MINUTE)
                            + ":" + utcTimeCal.get(Calendar.SECOND));
            AppLog.debug2("TOKEN", "isResultExpired = " + isResultExpired);

            return isResultExpired;
        }
        return true;
    }

    /**
     * Called when the network comes up. Adopts the passed context if none is known, clears
     * counters and timers for retry-type logins, then logs in from stored credentials when
     * auto-login is allowed and the app is in the foreground; otherwise, on a wifi activity, it
     * logs out.
     */
    public void onNetworkConnected2(Context context) {
        AppLog.debug2(TAG, "onNetworkConnected()");
        if (this.context == null) {
            AppLog.info2(TAG, "; Netwrok connected, mContext is null.");
            this.context = context;
        }
        AppPreferences.isGcmUsed(this.context);

        // The context's application is cast to SHCApplication to ask whether the app is in the
        // foreground.
        SHCApplication app = (SHCApplication) this.context.getApplicationContext();
        boolean isForeground = app.isInForeground();
        if ( isLoginRetry == true)
            resetLoginState();
        AppLog.debug2(TAG, "; context class=" + this.context.getClass().getSimpleName());
        AppLog.debug2(TAG, "; getLastClassName() =  " + ActivityStack.getInstance().getTopActivity());
        AppLog.debug2(TAG, ", isForeground=" + isForeground);

        if (isAutoLoginAllowed()) {
            if (isForeground) {
                // Forced to STATE_NONE so connect() treats the session as idle and starts a fresh
                // one, even if the old state still says open or opening.
                loginState = CallManager.LoginState.STATE_NONE;
                loginWithStoredId();
            } else {
                AppLog.info2(TAG, "; Network changed, but app is background and GCM. So app didn't run login.");
            }
        } else {
            // Each matching wifi activity triggers a user logout, which reconnects the session
            // callback on close instead of retrying.
            for(Class wifiActivity : AppConfig.wifiActivities) {
                if (this.context.getClass().equals(wifiActivity)) {
                    AppLog.info2(TAG, "; Network changed, but app is not auto login class. class = " + wifiActivity.getSimpleName());
                    logout();
                }
            }
        }
    }

    /**
     * Schedules loginWithStoredId() 5000 ms from now, replacing any pending delayed login and
     * stopping the watchdog; the close handler uses it so retries are spaced out.
     */
    private void startDelayLoginTimer2() {
        AppLog.debug2(TAG, "startDelayLoginTimer()");

        cancelDelayLoginTimer();
        cancelLoginTimer();

        delayLoginTimer = new ProgressTimerTask("DelayLoginTimer");
        delayLoginTimer.setTimeoutMillis(5000);
        delayLoginTimer.setListener(new ProgressCallback() {
            @Override
            public void onStart() {
                AppLog.debug2(TAG, "DelayLoginTimer Start");
            }

            @Override
            public void onProgress(long ret) {
            }

            @Override
            public void onSuccess() {
                AppLog.info2(TAG, "DelayLoginTimer Timeout");
                loginWithStoredId();
            }

            @Override
            public void onCancel() {
                AppLog.info2(TAG, "DelayLoginTimer Cancel");
            }
        });
        delayLoginTimer.startTask();
    }

    /**
     * Cancels and clears the delayed relogin; with none pending it does nothing.
     */
    private void cancelDelayLoginTimer() {
        if (delayLoginTimer != null) {
            delayLoginTimer.cancel(true);
            delayLoginTimer = null;
        }
    }

    /**
     * 30000 ms watchdog started after a start() that leaves the login pending. On timeout it marks
     * the state closed, then retries a retry-type login while retryCount < 2, or stops the engine,
     * reports TIME_OUT and resets. Example: the first stored-id attempt times out at count 1 and
     * retries; the second times out at count 2 and is reported.
     */
    private void startLoginTimer() {
        cancelDelayLoginTimer();
        cancelLoginTimer();

        // Resending timer
        loginTimer = new ProgressTimerTask("LoginTimer");
        loginTimer.setTimeoutMillis(30000);
        loginTimer.setListener(new ProgressCallback() {
            @Override
            public void onStart() {
                AppLog.debug2(TAG, "LoginTimer Start");
            }

            @Override
            public void onProgress(long ret) {
            }

            @Override
            public void onSuccess() {
                AppLog.info2(TAG, "LoginTimer Timeout mRetryCount = " + retryCount + "  , isLoginRetry = " + isLoginRetry);
                // Marked closed first so the relogin below passes connect()'s idle check.
                loginState = CallManager.LoginState.STATE_CLOSED;
                if (retryCount < 2 && isLoginRetry ) {
                    loginWithStoredId();
                } else {
                    logoutAndStop(false);
                    if (sessionManagerCallback != null) {
                        sessionManagerCallback
                                .setErrorHandler(XmppConnection.ConnectionError.TIME_OUT);
                    }
                    resetLoginState();
                }
            }

            @Override
            public void onCancel() {
                AppLog.info2(TAG, "LoginTimer Cancel");
            }
        });
        loginTimer.startTask();
    }

    /**
     * Cancels and clears the watchdog; with none running it does nothing.
     */
    private void cancelLoginTimer() {
        if (loginTimer != null) {
            loginTimer.cancel(true);
            loginTimer = null;
        }
    }

    /**
     * Clears the retry count and both login timers but leaves loginState alone; called wherever a
     * login succeeds, fails for good or a new cycle begins.
     */
    public void resetLoginState() {
        retryCount = 0;
        cancelDelayLoginTimer();
        cancelLoginTimer();
    }

    /**
     * Stops any open or pending session as a non-user logout, so logoutRequested stays false when
     * the close arrives.
     */
    @Override
    public void onAppBackground() {
        AppLog.debug2("HNP", context.getClass().getSimpleName() + "  ===== onBackground ======  ");
        AppPreferences.isGcmUsed(context);
        if (isLoggedIn() || isLoggingIn()) {
            logoutAndStop(false);
        }
    }

    /**
     * Requests the firmware version list, releases the wake lock unless the current screen is
     * MediaLive, clears counters and timers, then starts a stored-id login only if auto-login is
     * allowed and no session is open or in progress.
     */
    @Override
    public void onAppForeground() {
        AppLog.debug2(TAG, "====== onForeground ====== class:"+  context.getClass().getSimpleName());
        FirmwareVersionManager.getInstance().requestFirmwareVersionList(context, false, true);

        if (!context.getClass().equals(MediaLive.class)) {
            if ( wakeLock != null && wakeLock.isHeld() )
                wakeLock.release();
        }
        resetLoginState();
        if ( isAutoLoginAllowed() && !isLoggedIn() && !isLoggingIn() ) {
            AppLog.info2(TAG, "; login at onForeground.");
            loginWithStoredId();
        }else {
            AppLog.info2(TAG, "; Activity is foreground. For some reason, do not login");
        }
    }

    /**
     * Each newly attached screen becomes the context and counters and timers are reset; unless it
     * is a RootActivity, a stored-id login is attempted when auto-login is allowed, and connect()
     * starts no second session while one is open or in progress.
     */
    @Override
    public void onAttach(Context context) {
        AppLog.debug2(TAG, "onActivityChange class name = " + context.getClass().getSimpleName());
        this.context = context;
        resetLoginState();
        if (context instanceof RootActivity) {
            return;
        }
        if (isAutoLoginAllowed()) {
            AppLog.info2(TAG, "; login at onActivitChange.");
            loginWithStoredId();
        } else {
            AppLog.info2(TAG, "; Activity changed. For some reason, do not login");
        }
    }
}
