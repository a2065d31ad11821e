/*
 * Holds a media configuration block and exposes microphone, speaker and microphone-enable as
 * one-byte fields, read and written through the inherited readInt and writeInt. The constructor
 * logs all three right after storing the data.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppLog;

public class MediaConfigurationData extends Packet
{
    private static final String tag = "u";

    private static final FieldSpec mediaMic = FieldSpec.of(0xD4, 1);
    private static final FieldSpec mediaSpeaker = FieldSpec.of(0x11B, 1);
    private static final FieldSpec micEnable = FieldSpec.of(0xD2, 1);

    public MediaConfigurationData(byte[] data)
    {
        // Must come before the log lines below, which read through the getters.
        setData(data);

        AppLog.debug2(tag, "================================");
        AppLog.debug2(tag, "[IPCMediaConfigurationData6xxx] received");
        AppLog.debug2(tag, "--------------------------------");
        AppLog.debug2(tag, "media mic     = " + getMediaMic());
        AppLog.debug2(tag, "media speaker = " + getMediaSpeaker());
        AppLog.debug2(tag, "mic enable    = " + getMicEnable());
        AppLog.debug2(tag, "--------------------------------");
        AppLog.debug2(tag, "data.length = " + data.length);
        AppLog.debug2(tag, "================================");
    }

    public int getMediaMic()
    {
        return readInt(mediaMic);
    }

    public void setMediaMic(int value)
    {
        writeInt(mediaMic, value);
    }

    public int getMediaSpeaker()
    {
        return readInt(mediaSpeaker);
    }

    public void setMediaSpeaker(int value)
    {
        writeInt(mediaSpeaker, value);
    }

    public int getMicEnable()
    {
        // Returns the raw byte rather than a boolean; setMicEnable writes only 1 or 0, but the
        // stored data may hold other values.
        return readInt(micEnable);
    }

    public void setMicEnable(boolean value)
    {
        writeInt(micEnable, value ? 1 : 0);
    }
}
