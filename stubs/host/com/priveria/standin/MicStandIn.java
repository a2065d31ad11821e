/*
 * Stands in for the phone's microphone: every AudioRecord the app opens (through Robolectric's ShadowAudioRecord)
 * hears a 440 Hz tone, delivered as 16-bit mono PCM at the record's sample rate and in real time (a read of n bytes
 * takes as long as n bytes of sound last), so a recording grows by 16000 bytes a second at 8 kHz as on a phone.
 */
package com.priveria.standin;

import org.robolectric.shadows.ShadowAudioRecord;

public final class MicStandIn implements ShadowAudioRecord.AudioRecordSource {
    private final int rate;
    private long sample;

    private MicStandIn(int rate) {
        this.rate = rate > 0 ? rate : 8000;
    }

    /** Robolectric clears the source after each test: installed on every start. */
    public static void install() {
        ShadowAudioRecord.setSourceProvider(record -> new MicStandIn(record.getSampleRate()));
    }

    @Override
    public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
        size &= ~1;
        for (int i = 0; i < size; i += 2, sample++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / rate));
            audio[offset + i] = (byte) s;
            audio[offset + i + 1] = (byte) (s >> 8);
        }
        try {
            Thread.sleep(size * 1000L / (2L * rate));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // the recorder is being stopped
        }
        return size;
    }
}
