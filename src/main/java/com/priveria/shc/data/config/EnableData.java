/*
 * Wraps a buffer with one flag at position 0, which reads true only when its value is exactly 1.
 */
package com.priveria.shc.data.config;

public class EnableData extends Packet {
  private static final FieldSpec enabled = FieldSpec.of(0, 1);

  public EnableData(byte[] data) {
    setData(data);
  }

  public boolean isEnabled() { return readInt(enabled) == 1; }

  public void setEnabled(boolean enabled) { writeInt(this.enabled, enabled ? 1 : 0); }
}
