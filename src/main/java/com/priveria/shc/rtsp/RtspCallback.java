/*
 * Declares callbacks for delivering received stream bytes and reporting a playback stop reason.
 */
package com.priveria.shc.rtsp;

import com.priveria.shc.main.live.refactoring.PlaybackStopReason;

public interface RtspCallback
{
    void onData(byte[] data, int size);

    void onError(PlaybackStopReason reason);
}
