/*
 * Wraps a config byte buffer and exposes an on/off flag and two address strings through fixed
 * Packet fields. Every getter and setter works on the one buffer passed to the constructor.
 */
package com.priveria.shc.data.config;

public class AddressData extends Packet {
  private static final FieldSpec enabled = FieldSpec.of(0, 1);
  private static final FieldSpec primaryAddress = FieldSpec.of(2, 128);
  private static final FieldSpec secondaryAddress = FieldSpec.of(130, 128);

  public AddressData(byte[] data) {
    setData(data);
  }

  /**
   * True only when the stored value is exactly 1, so a stored 2 reads as false.
   */
  public boolean isEnabled() { return readInt(enabled) == 1; }

  public void setEnabled(boolean enabled) { writeInt(this.enabled, enabled ? 1 : 0); }

  public String getPrimaryAddress() { return readString(primaryAddress); }

  public void setPrimaryAddress(String address) { writeString(primaryAddress, address); }

  public String getSecondaryAddress() { return readString(secondaryAddress); }

  public void setSecondaryAddress(String address) { writeString(secondaryAddress, address); }

  /**
   * Joins the three values with no separator, so an enabled record with addresses "a" and "b"
   * gives "trueab".
   */
  public String getSummary() { return isEnabled() + getPrimaryAddress() + getSecondaryAddress(); }
}
