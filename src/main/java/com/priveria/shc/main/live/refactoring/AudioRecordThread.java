/*
 * Captures microphone audio as 8000 Hz mono 16-bit PCM on a worker thread and hands each read to
 * the inherited listener. The loop polls the inherited stopped flag. If the recorder was created,
 * the finally block stops and releases it. The listener then gets BY_USER when stopping was
 * requested, or UNKNOWN when the loop ended through an exception.
 */
package com.priveria.shc.main.live.refactoring;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.priveria.shc.util.AppLog;

/**
 * Audio Record Runnable
 */
public class AudioRecordThread extends AudioReadingThread
{
    private final static String LOG_TAG = "c";
    private final static int sampleRateHz = 8000;
    /**
     * Computed once at class load and used both as the recorder's internal buffer size and as the
     * read size.
     */
    private final static int bufferSize = AudioRecord.getMinBufferSize(sampleRateHz,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

    @Override
    public void run() {
        AudioRecord audioRecord = null;
        try {
            audioRecord = createAudioRecord();
            byte[] buffer = new byte[bufferSize];

            audioRecord.startRecording();

            while (stopped == false) {
                int readSize = audioRecord.read(buffer, 0, buffer.length);

                // The copy is trimmed to readSize, so the listener gets only filled bytes and may
                // keep the array while buffer is reused on the next pass.
                byte[] recordedAudio = new byte[readSize];
                System.arraycopy(buffer, 0, recordedAudio, 0, readSize);

                if (listener != null) {
                    listener.onAudioData(recordedAudio);
                }

                // The short sleep between reads is also where an interrupt surfaces as
                // InterruptedException.
                Thread.sleep(1);
            }
        }
        catch (InterruptedException e) {
            AppLog.logException(LOG_TAG, e);
        }
        catch (Exception e) {
            AppLog.logException(LOG_TAG, e);
        }
        finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Exception e) {
                    AppLog.logException(LOG_TAG, e);
                }
            }
            if (listener != null) {
                ReadEndReason reason = stopped ? ReadEndReason.BY_USER : ReadEndReason.UNKNOWN;
                listener.onReadingEnded(reason);
            }
        }
    }

    private AudioRecord createAudioRecord() {
        int audioSource = 0;
        // Only API levels above GINGERBREAD_MR1 get VOICE_COMMUNICATION; older ones keep source 0,
        // MediaRecorder.AudioSource.DEFAULT.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        }
        return new AudioRecord(audioSource, sampleRateHz,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }
}
