/*
 * Exposes motion detection on/off and sensitivity, plus tamper on/off and level, as fields of one
 * shared buffer. Each flag reads true only when its value is exactly 1.
 */
package com.priveria.shc.data.config;

public class MotionDetectionData extends Packet {
  private static final FieldSpec motionEnabled = FieldSpec.of(1, 1);
  private static final FieldSpec motionSensitivity = FieldSpec.of(4, 1);
  /**
   * The tamper fields use positions 2055 and 2056, the same two positions as the alarm fields in
   * IpcVaConfigData.
   */
  private static final FieldSpec tamperEnabled = FieldSpec.of(2055, 1);
  private static final FieldSpec tamperLevel = FieldSpec.of(2056, 1);

  public MotionDetectionData(byte[] data) {
    setData(data);
  }

  public boolean isMotionEnabled() { return readInt(motionEnabled) == 1; }

  public void setMotionEnabled(boolean value) { writeInt(motionEnabled, value ? 1 : 0); }

  public int getMotionSensitivity() { return readInt(motionSensitivity); }

  public void setMotionSensitivity(int value) { writeInt(motionSensitivity, value); }

  public boolean isTamperEnabled() { return readInt(tamperEnabled) == 1; }

  public void setTamperEnabled(boolean value) { writeInt(tamperEnabled, value ? 1 : 0); }

  public int getTamperLevel() { return readInt(tamperLevel); }

  public void setTamperLevel(int value) { writeInt(tamperLevel, value); }
}
