/*
 * Maps video-analytics settings inside a camera config buffer whose layout depends on the camera
 * model. The constructor stores the buffer and the model, then builds this instance's zone field
 * tables from that model. Most other accessors pick between two field variants through
 * selectByModel. For seven listed models, some writes are inverted or extra writes are added. Each
 * of the three zones has four corner points, and callers read and write them as Android Rects.
 */
package com.priveria.shc.data.config;

import android.graphics.Rect;

import com.priveria.shc.config.AppConfig;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

public class IpcVaConfigData extends Packet {
  private static final String TAG = "au";
  private static final FieldSpec primaryFlag = FieldSpec.of(1, 1);
  private static final FieldSpec baseIndex = FieldSpec.of(4, 1);
  private static final FieldSpec baseMode = FieldSpec.of(5, 1);
  /**
   * These arrays belong to each instance and are built by its constructor. Each instance therefore
   * uses the layout of its own model.
   */
  private final FieldSpec[] zoneFlags = new FieldSpec[3];
  /**
   * Indexed as [zone][corner]; each corner's y field sits 4 past its x field, because the y base
   * is 4 above the x base.
   */
  private final FieldSpec[][] zoneX = new FieldSpec[3][4];
  private final FieldSpec[][] zoneY = new FieldSpec[3][4];
  private static final FieldSpec alarmEnabled = FieldSpec.of(2055, 1);
  private static final FieldSpec alarmLevel = FieldSpec.of(2056, 1);
  private static final FieldSpec dataTypeFlag = FieldSpec.of(666, 1);
  private static final FieldSpec objectIndex = FieldSpec.of(669, 1);
  private static final FieldSpec objectLimit = FieldSpec.of(670, 1);
  private static final FieldSpec objectModeFlag = FieldSpec.of(1, 1);
  private static final FieldSpec objectLevel = FieldSpec.of(4, 1);

  /**
   * setModel has to run here, because setObjectMode and setDataTypeEnabled read this.model later.
   */
  public IpcVaConfigData(byte[] data, String model) {
    setData(data);
    setModel(model);
    loadModelConfig(model);
    // data[0] is read only for this log, so a zero-length array fails here with an index
    // exception.
    AppLog.debug2(TAG, "data[0] = " + data[0]);
    AppLog.debug2(TAG, "IPCVaConfigurationData6410 data.length = " + data.length);
  }

  private void loadModelConfig(String modelName) {
    AppConfig.CameraModel cameraModel = AppUtils.getModelType(modelName);
    // Default bases for zone 0: flag at 6, first x at 7, first y at 11.
    int flag = 6;
    int xOffset = 7;
    int yOffset = 11;

    // The switch has no default, so models outside the list keep the default bases. A null model
    // type would throw NullPointerException at the switch.
    switch (cameraModel) {
      case MODEL_SNH_V6110BN:
      case MODEL_SNH_E6411BN:
      case MODEL_SNH_V6414BN:
      case MODEL_SNH_V6430BN:
      case MODEL_SNH_C6417BN:
      case MODEL_SNH_E6440BN:
      case MODEL_SNH_V6410PN:
        // Adds 666 to all three bases, giving 672, 673 and 677 for the listed models.
        flag += 666;
        xOffset += 666;
        yOffset += 666;
    }

    for (int i = 0; i < 3; i++) {
      // Zones are 41 apart and corners 8 apart within a zone. For a listed model, zone 1 corner 2
      // gets x at 673 + 41 + 16 = 730 and y at 734.
      zoneFlags[i] = FieldSpec.of(flag + 41 * i, 1);
      for (int j = 0; j < 4; j++) {
        zoneX[i][j] = FieldSpec.of(xOffset + 41 * i + 8 * j, 4);
        zoneY[i][j] = FieldSpec.of(yOffset + 41 * i + 8 * j, 4);
      }
    }
    AppLog.debug2(TAG, "mEnumModel.modelName() = " + cameraModel.getModelName());
  }

  /**
   * index must be 0 to 2, or the array lookup throws.
   */
  public int getZoneFlag(int index) { return readInt(zoneFlags[index]); }

  public void setZoneFlag(int index, int value) { writeInt(zoneFlags[index], value); }

  public boolean isObjectModeEnabled() { return readInt(selectByModel(baseMode, objectLimit)) == 1; }

  public void setObjectMode(boolean isEnable) {
    AppLog.debug2(TAG, "setObjectMode    isEnable = " + isEnable);
    FieldSpec field = selectByModel(baseMode, objectLimit);

    // The inversion step is skipped when AppUtils.isEmpty2 reports the model empty.
    if (!AppUtils.isEmpty2(this.model)) {
      AppConfig.CameraModel cameraModel = AppUtils.getModelType(this.model);
      switch (cameraModel) {
        case MODEL_SNH_V6110BN:
        case MODEL_SNH_E6411BN:
        case MODEL_SNH_V6414BN:
        case MODEL_SNH_V6430BN:
        case MODEL_SNH_C6417BN:
        case MODEL_SNH_E6440BN:
        case MODEL_SNH_V6410PN:
          // For these models the stored value is the opposite of the request, so passing true
          // writes 0.
          isEnable = !isEnable;
      }
    }
    writeInt(field, isEnable ? 1 : 0);
  }

  public Rect getZoneRect(int index) {
    // Only corners 0 and 2 are read, and they are taken as the top-left and bottom-right of the
    // rectangle.
    int left = readInt(zoneX[index][0]);
    int right = readInt(zoneX[index][2]);
    int top = readInt(zoneY[index][0]);
    int bottom = readInt(zoneY[index][2]);
    return new Rect(left, top, right, bottom);
  }

  public void setZoneRect(int index, Rect rect) {
    // Writes the corners in the order top-left, top-right, bottom-right, bottom-left, so corners 0
    // and 2 are the two that getZoneRect reads back.
    writeInt(zoneX[index][0], rect.left);
    writeInt(zoneY[index][0], rect.top);
    writeInt(zoneX[index][1], rect.right);
    writeInt(zoneY[index][1], rect.top);
    writeInt(zoneX[index][2], rect.right);
    writeInt(zoneY[index][2], rect.bottom);
    writeInt(zoneX[index][3], rect.left);
    writeInt(zoneY[index][3], rect.bottom);
  }

  public boolean isDataTypeEnabled() {
    FieldSpec field = selectByModel(primaryFlag, dataTypeFlag);
    AppLog.debug2(TAG, "getIntDataField(ipcDataType) = " + readInt(field));

    return readInt(field) == 1;
  }

  /**
   * For the listed models it first writes objectModeFlag. It then sets object mode from zone 0's
   * flag, where nonzero means true, and writes the data-type field last.
   */
  public void setDataTypeEnabled(boolean isEnable) {
    FieldSpec field = selectByModel(primaryFlag, dataTypeFlag);
    AppConfig.CameraModel cameraModel = AppUtils.getModelType(this.model);
    switch (cameraModel) {
      case MODEL_SNH_V6110BN:
      case MODEL_SNH_E6411BN:
      case MODEL_SNH_V6414BN:
      case MODEL_SNH_V6430BN:
      case MODEL_SNH_C6417BN:
      case MODEL_SNH_E6440BN:
      case MODEL_SNH_V6410PN:
        writeInt(objectModeFlag, isEnable ? 1 : 0);
        break;
    }

    AppLog.debug2(TAG, "isObjectMode() = " + isObjectModeEnabled());

    // A zone 0 flag of 3, for example, calls setObjectMode(true), which for a listed model then
    // stores 0.
    int zoneFlag = getZoneFlag(0);
    setObjectMode(zoneFlag !=  0);

    AppLog.debug2(TAG, "setMotionEnable motionEnable = " + (isEnable ? 1 : 0) + "   ,  pointerCount = " + zoneFlag);

    // primaryFlag has the same FieldSpec arguments as objectModeFlag, so whenever it is the field
    // chosen, this final write replaces the earlier write to that position.
    writeInt(field, isEnable ? 1 : 0);
  }

  public int getObjectIndex() {
    FieldSpec field = selectByModel(baseIndex, objectIndex);
    return readInt(field);
  }

  public void setObjectIndex(int position) {
    FieldSpec field = selectByModel(baseIndex, objectIndex);
    writeInt(field, position);
  }

  public void setAlarmEnabled(boolean isEnable) {
    // The second choice is objectModeFlag, the same one-wide field at position 1 that
    // setDataTypeEnabled writes.
    FieldSpec field = selectByModel(alarmEnabled, objectModeFlag);
    writeInt(field, isEnable ? 1 : 0);
  }

  public void setAlarmLevel(int level) {
    FieldSpec field = selectByModel(alarmLevel, objectLevel);
    // The level is written as given, with no range check.
    writeInt(field, level);
  }
}
