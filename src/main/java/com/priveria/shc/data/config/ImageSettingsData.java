/*
 * Builds its own 28-byte image settings record instead of taking one from a caller. It has seven
 * four-wide integer fields placed end to end at 0, 4 and so on up to 24. Only setters exist, so
 * callers fill in values and then take the bytes through Packet.
 */
package com.priveria.shc.data.config;

public class ImageSettingsData extends Packet {
  private final int recordLength;
  protected static final FieldSpec sensitivity = FieldSpec.of(0, 4);
  protected static final FieldSpec brightness = FieldSpec.of(4, 4);
  protected static final FieldSpec gain = FieldSpec.of(8, 4);
  protected static final FieldSpec hue = FieldSpec.of(12, 4);
  protected static final FieldSpec saturation = FieldSpec.of(16, 4);
  protected static final FieldSpec contrast = FieldSpec.of(20, 4);
  protected static final FieldSpec threshold = FieldSpec.of(24, 4);

  public ImageSettingsData() {
    this.recordLength = 28;
    // The setters below write into this buffer, so it has to be in place before they run.
    setData(new byte[28]);
    setGain(0);
    setBrightness(0);
    setSaturation(0);
    setHue(0);
    setThreshold(0);
    // Sensitivity is not written here, so it keeps the zero that every new Java array starts with.
    setContrast(0);
  }

  public void setSensitivity(int value) { writeInt(sensitivity, value); }

  public void setThreshold(int value) { writeInt(threshold, value); }

  public void setContrast(int value) { writeInt(contrast, value); }

  public void setSaturation(int value) { writeInt(saturation, value); }

  public void setHue(int value) { writeInt(hue, value); }

  public void setGain(int value) { writeInt(gain, value); }

  public void setBrightness(int value) { writeInt(brightness, value); }
}
