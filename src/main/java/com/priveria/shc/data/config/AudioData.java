/*
 * Gives typed access to an audio on/off flag and a sensitivity value kept in a byte buffer, and
 * logs both values once the buffer is set.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppLog;

public class AudioData extends Packet {
  private final String tag = AudioData.class.getSimpleName();
  private static final FieldSpec audioEnabled = FieldSpec.of(0, 1);
  private static final FieldSpec audioSensitivity = FieldSpec.of(1, 1);

  public AudioData(byte[] data) {
    setData(data);
    // Has to run after setData, because toString reads both fields from the buffer.
    AppLog.debug2(this.tag, toString());
  }

  public boolean isAudioEnabled() { return readInt(audioEnabled) == 1; }

  public void setAudioEnabled(boolean enabled) { writeInt(audioEnabled, enabled ? 1 : 0); }

  public int getAudioSensitivity() { return readInt(audioSensitivity); }

  /**
   * The value is written as given, with no range check here.
   */
  public void setAudioSensitivity(int value) { writeInt(audioSensitivity, value); }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("isAudioEnable = ");
    builder.append(isAudioEnabled());
    builder.append(",  getAudioSens = ");
    builder.append(getAudioSensitivity());

    return builder.toString();
  }
}
