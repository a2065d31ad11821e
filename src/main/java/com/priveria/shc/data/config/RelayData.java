/*
 * Reads and writes two relay on/off flags at the adjacent positions 80 and 81 of a config buffer.
 * Each flag reads true only when its value is exactly 1, and setters store 1 or 0.
 */
package com.priveria.shc.data.config;

public class RelayData extends Packet {
  private static final FieldSpec relayOneEnabled = FieldSpec.of(80, 1);
  private static final FieldSpec relayTwoEnabled = FieldSpec.of(81, 1);

  public RelayData(byte[] data) {
    setData(data);
  }

  public boolean isRelayOneEnabled() { return readInt(relayOneEnabled) == 1; }

  public void setRelayOneEnabled(boolean hdeflip) { writeInt(relayOneEnabled, hdeflip ? 1 : 0); }

  public boolean isRelayTwoEnabled() { return readInt(relayTwoEnabled) == 1; }

  public void setRelayTwoEnabled(boolean hdeflip) { writeInt(relayTwoEnabled, hdeflip ? 1 : 0); }
}
