package com.ixbelix.smartcam;

/**
 * Call and login events from the native call manager; CallManager's static cb* methods forward
 * them to the listener given to CallManager.start.
 */
public interface ICallStatusListener {
	void OnTurnCredentialUnavailable();

	void OnSessionState(String sessionId, CallManager.SessionState state);

	void OnReceiveChat(String jid, String message);

	void OnIceConnectivityState(String sessionId, CallManager.IceConnectivityState state);

	void OnLoginStatus(CallManager.LoginState state, CallManager.LogoutReason reason);

	void OnXmppSocketDisconnected(int errorCode);

	void OnXmppSocketSendError(int errorCode);
}
