package com.priveria.shc.data.config;

public class LabelData extends Packet {
  /**
   * The label is a 16-byte text field starting at byte 17.
   */
  private static final FieldSpec label = FieldSpec.of(17, 16);

  public LabelData(byte[] data) {
    setData(data);
  }

  public String getLabel() { return readString(label); }

  public void setLabel(String value) { writeString(label, value); }
}
