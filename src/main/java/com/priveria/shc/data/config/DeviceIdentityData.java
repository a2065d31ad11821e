/*
 * Read-only view of a device identity buffer that returns the name, serial number and firmware
 * version as strings. The fields are not in position order: firmware comes at 176, before the MAC
 * field at 224.
 */
package com.priveria.shc.data.config;

public class DeviceIdentityData extends Packet {
  private static final FieldSpec deviceName = FieldSpec.of(64, 32);
  private static final FieldSpec serialNumber = FieldSpec.of(96, 16);
  private static final FieldSpec macAddress = FieldSpec.of(224, 32);
  private static final FieldSpec firmwareVersion = FieldSpec.of(176, 32);
  private static final FieldSpec modeFlag = FieldSpec.of(512, 1);
  private static final FieldSpec statusFlag = FieldSpec.of(512, 1);

  public DeviceIdentityData(byte[] data) {
    setData(data);
  }

  public String getDeviceName() { return readString(deviceName); }

  public String getSerialNumber() { return readString(serialNumber); }

  public String getFirmwareVersion() { return readString(firmwareVersion); }
}
