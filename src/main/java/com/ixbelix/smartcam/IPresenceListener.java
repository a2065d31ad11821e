package com.ixbelix.smartcam;

/**
 * Roster and presence events from the native call manager, given to CallManager.start.
 */
public interface IPresenceListener {
	void OnAddBuddyState(String jid, String state);

	void OnRemoveBuddyState(String jid, String state);

	void OnPresenceStatus(String jid, String presence, String nick, String statusMsg,
			boolean auth, int priority, boolean live);

	void OnRecvSubscriptionRequest(String jid);
}
