/*
 * Decodes a buffer of user account records into DeviceSettings objects. A four-byte int count at
 * the start is followed by 84-byte records. Double quotes are stripped from user names only for
 * three listed models.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.config.AppConfig;
import com.priveria.shc.util.AppUtils;

import java.util.ArrayList;

public class ModelUserAccountData extends Packet {
  private static final FieldSpec entryCount = FieldSpec.of(0, 4);
  private static final FieldSpec enabledFlag = FieldSpec.of(681, 1);

  public ModelUserAccountData(byte[] data) {
    setData(data);
  }

  public boolean isEnabled() { return readInt(enabledFlag) == 1; }

  public final ArrayList<DeviceSettings> getAccountList(String model) {
    AppConfig.CameraModel cameraModel = AppUtils.getModelType(this.model);
    ArrayList accountList = new ArrayList();
    byte[] data = getData();
    // 0x58 is 88: the 4-byte count plus one full record. Shorter or null data gives an empty list.
    if ((data != null) && (data.length >= 0x58)) {
      int count = readIntFrom(data, 0);
      int offset = 4;

      // The offset + 80 bound keeps the level byte read at data[offset + 80] inside the array,
      // even when the count is larger than the records present.
      for (int index = 0; index < count && offset + 80 < data.length; ++index) {

        DeviceSettings userAccount = new DeviceSettings();

        String user = "";
        switch (cameraModel) {
          case MODEL_SNH_1010N:
          case MODEL_SNH_1011N:
          case MODEL_SNH_1011NV:
            user = readFixedString(data, offset + 0, 64).replace("\"", "");
            break;
          default:
            user = readFixedString(data, offset + 0, 64);
            break;
        }
        String password = readFixedString(data, offset + 64, 16);
        // Java bytes are signed, so stored values 128 to 255 arrive as negatives and fall through
        // to authority 3, as do 67 to 127; a stored 50 gives authority 2.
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

        // Name (64), password (16) and level (1) use 81 bytes, and the record stride is 84.
        offset += 84;
      }
    }
    return accountList;
  }
}
