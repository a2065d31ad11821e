/*
 * Decodes the user account table in a buffer into DeviceSettings entries. Each entry comes from an
 * 84-byte record after a four-byte count, and double quotes are always stripped from user names.
 */
package com.priveria.shc.data.config;

import java.util.ArrayList;

public class UserAccountData extends Packet {
  private static final FieldSpec entryCount = FieldSpec.of(0, 4);
  private static final FieldSpec enabledFlag = FieldSpec.of(551, 1);

  public UserAccountData(byte[] data) {
    setData(data);
  }

  public boolean isEnabled() { return readInt(enabledFlag) == 1; }

  public final ArrayList<DeviceSettings> getAccounts() {
    ArrayList accountList = new ArrayList();
    byte[] data = this.getData();
    // 0x58 is 88, enough for the count and one record; null or shorter data returns an empty list.
    if ((data != null) && (data.length >= 0x58)) {
      int count = readIntFrom(data, 0);
      int offset = 4;
      // The loop stops at the stored count, or earlier once the level byte at offset + 80 would
      // fall outside the array.
      for (int index = 0; index < count && offset + 80 < data.length; ++index) {

        DeviceSettings userAccount = new DeviceSettings();

        String user = readFixedString(data, offset + 0, 64).replace("\"", "");
        String password = readFixedString(data, offset + 64, 16);
        // The byte is signed: 0 maps to authority 0, 1 to 33 to 1, 34 to 66 to 2, and everything
        // else, including negatives, to 3.
        byte level = data[offset + 80];
        int authority = 0;
        if (level == 0) {
          authority = 0;
        } else if (level > 0 && level <= 33){
          authority = 1;
        } else if (33 < level && level <= 66) {
          authority = 2;
        } else {
          authority = 3;
        }

        userAccount.setName(user);
        userAccount.setAddress(password);
        userAccount.setPort(level);
        userAccount.setChannel(authority);
        accountList.add(userAccount);

        offset += 84;
      }
    }
    return accountList;
  }
}
