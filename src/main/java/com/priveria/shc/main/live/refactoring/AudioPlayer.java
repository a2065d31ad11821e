/*
 * Plays raw PCM audio pushed in chunks through an Android AudioTrack in streaming mode. setup must
 * run first to create the track; start calls it with 8000 Hz mono 16-bit. After that, write queues
 * data and starts playback once enough bytes are queued. stop releases the track and resets the
 * shared counters, so the next setup and write cycle fills the buffer again before playing.
 * getPlaybackPositionSeconds reads the live track.
 */
package com.priveria.shc.main.live.refactoring;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.priveria.shc.util.AppLog;

/**
 * Audio Player
 */
public class AudioPlayer
{
    private final static String LOG_TAG = "b";

    private AudioTrack audioTrack = null;
    private int streamType;
    /**
     * Counts only bytes the track accepted, so partial or failed writes do not bring playback
     * start forward.
     */
    private int bytesWritten = 0;
    private int minBufferSize = 0;
    private boolean playbackStarted = false;

    public AudioPlayer(int streamType) {
        this.streamType = streamType;
    }

    public void start() {
        setup(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * getMinBufferSize returns zero or a negative error code on failure; then no track is created
     * and every later write is dropped with a log line.
     */
    public void setup(int sampleRateInHz, int channelConfig, int audioFormat) {
        minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        if (minBufferSize > 0) {
            audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
        }
        else {
            AppLog.error2(LOG_TAG, "[setup] getMinBufferSize Error : " + minBufferSize);
        }
    }

    public void write(byte[] audioBytes) {
        try {
            if (audioTrack == null) {
                AppLog.error2(LOG_TAG, "[write] AudioTrack is null");
                return;
            }

            // The check runs before this call's write, so play() happens on the first call after
            // earlier writes reach the minimum. For example, with a 1280-byte minimum and 640-byte
            // chunks, calls one and two only queue data and call three starts playback.
            if (playbackStarted == false) {
                if (bytesWritten >= minBufferSize) {
                    playbackStarted = true;
                    audioTrack.play();
                }
            }

            int bufferSize = audioBytes.length;
            // The track may accept fewer bytes than offered; the shortfall is logged and only the
            // accepted count is added below.
            int ret = audioTrack.write(audioBytes, 0, bufferSize);
            if (ret != bufferSize) {
                AppLog.warn2(LOG_TAG, "[write] Write Loss Bytes = " + (bufferSize - ret));
            }

            if (ret > 0) {
                bytesWritten += ret;
            }
            else {
                switch (ret) {
                    case AudioTrack.ERROR_BAD_VALUE:
                        AppLog.error2(LOG_TAG, "[write] Write Error : AudioTrack.ERROR_BAD_VALUE");
                        break;
                    case AudioTrack.ERROR_INVALID_OPERATION:
                        AppLog.error2(LOG_TAG, "[write] Write Error : AudioTrack.ERROR_INVALID_OPERATION");
                        break;
                    default:
                        AppLog.error2(LOG_TAG, "[write] Write Error : " + ret);
                        break;
                }
            }
        }
        catch (Exception e) {
            AppLog.error2(LOG_TAG, "[write] write Exception");
            AppLog.logException(LOG_TAG, e);
        }
    }

    public void stop() {
        AppLog.debug2(LOG_TAG, "[stop] Audio Stopping..");

        if (audioTrack != null) {
            // flush discards queued data before stop, so a restart does not replay stale audio.
            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            bytesWritten = 0;
            minBufferSize = 0;
            playbackStarted = false;
        }

        AppLog.debug2(LOG_TAG, "[stop] Audio Stoped");
    }

    public float getPlaybackPositionSeconds() {
        if (audioTrack == null)
            return 0.0f;
        // The head position is in frames, so dividing by the sample rate gives seconds; 12000
        // frames at 8000 Hz is 1.5 s.
        return (float)audioTrack.getPlaybackHeadPosition() / audioTrack.getSampleRate();
    }
}
