/*
 * Reasons a playback session stops: user action, timeouts, busy or denied resources, rejection,
 * expiry, profile change, stream errors or normal finish.
 */
package com.priveria.shc.main.live.refactoring;

public enum PlaybackStopReason {
	NONE, UNKNOWN, BY_USER, TIME_OUT, 
	DECODING_TIME_OUT, CMD_USER_TIME_OUT, RESOURCE_BUSY, RECEVIED_REJECT, RELAY_EXPIRED, PERMISSION_DENIED, 
	PROFILE_CHANGED, RTSP_PRIVACY_MODE, RTSP_ERROR,
	PLAYBACK_FINISHED
}
