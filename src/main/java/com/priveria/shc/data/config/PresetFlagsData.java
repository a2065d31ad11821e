/*
 * Builds a fresh two-byte record with a preset flag and a lock flag, writes 0 into both, and
 * offers no accessors.
 */
package com.priveria.shc.data.config;

public class PresetFlagsData extends Packet {
  private final int recordLength;
  protected static final FieldSpec presetEnabled = FieldSpec.of(0, 1);
  protected static final FieldSpec lockEnabled = FieldSpec.of(1, 1);

  public PresetFlagsData() {
    this.recordLength = 2;
    setData(new byte[2]);
    writeInt(presetEnabled, 0);
    writeInt(lockEnabled, 0);
  }
}
