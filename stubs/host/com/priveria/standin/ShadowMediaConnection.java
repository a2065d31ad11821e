/*
 * Stand-in for the native send side of a call's media connection (MediaConnection.nSendRtp in
 * libsmartcam_callmanager): a Robolectric shadow that hands each RTP packet the app sends on a call's
 * audio connection (two-way talk, a voice clip) to that call (TurnCallStandIn), which carries it to the
 * camera on the call's RTSP connection, interleaved on the audio channel (2), as the library does.
 */
package com.priveria.standin;

import com.ixbelix.smartcam.MediaConnection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MediaConnection.class, isInAndroidSdk = false)
public class ShadowMediaConnection {
    @Implementation
    protected boolean nSendRtp(String sessionId, boolean isAudio, int direction, byte[] data) {
        TurnCallStandIn call = sessionId == null ? null : TurnCallStandIn.CALLS.get(sessionId);
        return call != null && isAudio && direction == TurnCallStandIn.SEND_RECV && call.send(2, data);
    }
}
