/*
 * Keeps one reference for each of many device configuration objects in one mutable object, so code
 * that receives or builds a config can store it with a setter and other code can read it back
 * later with a getter. Each field holds at most one object of its type; a setter replaces whatever
 * was there, accepts null and stores the reference without copying or checking it, and a getter
 * hands back that same reference. Several getter and setter pairs share a field under different
 * names, so match them by the field they touch, not by name. clear() resets the fields it lists to
 * null.
 */
package com.priveria.shc.common.cache;

import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.data.config.BoolSetting;
import com.priveria.shc.data.config.PtzPreset;
import com.priveria.shc.data.config.ToggleSetting;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.SettingsBlockB;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.DualFlagData;
import com.priveria.shc.data.config.RecordSearchQueryData;
import com.priveria.shc.data.config.CounterData;
import com.priveria.shc.data.config.SecureUserData;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.data.config.ProfileConfigManager;
import com.priveria.shc.data.config.StringListData;
import com.priveria.shc.data.config.CounterControlData;
import com.priveria.shc.data.config.ImageSettingsData;
import com.priveria.shc.data.config.PresetFlagsData;
import com.priveria.shc.data.config.VideoFormatData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.MotionDetectionData;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.UserAccountData;
import com.priveria.shc.data.config.ModelUserAccountData;
import com.priveria.shc.data.config.EnableData;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.DateTime;
import com.priveria.shc.data.config.LocationInfo;
import com.priveria.shc.data.config.DeviceName;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.data.config.LongText;
import com.priveria.shc.data.config.BoolFlag;
import com.priveria.shc.data.config.LargeTextBlock;
import com.priveria.shc.data.config.PtzPresetTable;
import com.priveria.shc.data.config.EmptyPresetTable;
import com.priveria.shc.data.config.EnableFlag;
import com.priveria.shc.data.config.CameraSettingsData;
import com.priveria.shc.data.config.VolumeData;
import com.priveria.shc.data.config.MediaConfigurationData;
import com.priveria.shc.data.config.AccountData;
import com.priveria.shc.data.config.NetworkConfigurationData;
import com.priveria.shc.data.config.NetworkDot11StatusData;
import com.priveria.shc.data.config.SystemInfoData;
import com.priveria.shc.data.config.TextConfigData;

/**
 * Fields start null and stay null until their setter runs; there is no constructor, and no method
 * here builds or loads a config object itself.
 */
public class DataHolder {
  private com.priveria.shc.data.config.AudioData accountInfo;
  private com.priveria.shc.data.config.ValueSettings loginInfo;
  private SystemInfo serverInfo;
  private EnableFlag systemInfo;
  private CameraSettingsData cameraSettings;
  private VolumeData volumeInfo;
  private MediaConfigurationData mediaConfig;
  private AccountData accountData;
  private NetworkConfigurationData networkConfig;
  private NetworkDot11StatusData dot11Status;
  private SystemInfoData systemInfoData;
  private TextConfigData textConfig;
  private DualFlagData dualFlag;
  private DeviceIdentityData deviceIdentity;
  private SettingsBlockB settingsBlock;
  private com.priveria.shc.data.config.BoolSetting boolSetting;
  private MotionDetectionData motionDetection;
  private IpcVaConfigData ipcVaConfig;
  private RelayData relayData;
  private UserAccountData userAccounts;
  private ModelUserAccountData modelUserAccounts;
  private EnableData enableData;
  private AddressData addressData;
  private BoolFlag boolFlag;
  private LargeTextBlock largeText;
  private LongText longText;

  private com.priveria.shc.data.config.PtzPreset cameraInfo;
  private SecureUserData channelInfo;
  private DeviceName ptzInfo;
  private StringListData recordInfo;
  private com.priveria.shc.data.config.ToggleSetting eventInfo;

  private EmptyPresetTable scheduleInfo;

  private CameraOffScheduleData groupInfo;

  private VideoFormatData playbackInfo;


  private UserPasswordData deviceInfo;


  private LabelData alarmSetting;

  /**
   * Holds the PtzPresetTable; it is written by setSearchInfo and read by getPtzInfo.
   */
  private PtzPresetTable searchInfo;

  /**
   * Holds the CounterData; it is written by setNetworkInfo and read by getScheduleInfo.
   */
  private CounterData networkInfo;

  /**
   * Holds the ImageSettingsData; it is written by setStorageInfo and read by getSearchInfo.
   */
  private ImageSettingsData storageInfo;

  /**
   * One of two CounterControlData slots; it is filled by setLogInfo and read by getStorageInfo,
   * separately from firmwareInfo.
   */
  private CounterControlData logInfo;

  /**
   * Second CounterControlData slot, filled by setFirmwareInfo and read by getNetworkInfo; storing
   * into one slot leaves the other unchanged.
   */
  private CounterControlData firmwareInfo;

  /**
   * Holds the PresetFlagsData written by setTimeInfo and read by getFirmwareInfo.
   */
  private PresetFlagsData timeInfo;

  private RecordSearchQueryData userSetting;
  /**
   * Written by setFlagBlock and read by getAccessInfo.
   */
  private FlagBlockData flagBlock;

  /**
   * Filled by setMapInfo; getTimeInfo returns it, while the PresetFlagsData set through
   * setTimeInfo sits in timeInfo.
   */
  private DateTime mapInfo;

  private ProfileConfigManager motionInfo;

  private LocationInfo profileInfo;

  /**
   * Returns the stored reference itself, so a caller that changes the object changes it for every
   * later reader of this holder.
   */
  public AudioData getAccountInfo() {
    return accountInfo;
  }

  /**
   * A null argument empties the slot, after which getAccountInfo returns null again.
   */
  public void setAccountInfo(AudioData info) {
    this.accountInfo = info;
  }

  public ValueSettings getLoginInfo() {
    return loginInfo;
  }

  public void setLoginInfo(ValueSettings info) {
    this.loginInfo = info;
  }

  public SystemInfo getServerInfo() {
    return serverInfo;
  }

  public void setServerInfo(SystemInfo info) {
    this.serverInfo = info;
  }

  /**
   * Returns the EnableFlag field; the SystemInfo object comes from getServerInfo and the
   * SystemInfoData from getSystemInfoData.
   */
  public EnableFlag getSystemInfo() {
    return systemInfo;
  }

  public void setSystemInfo(EnableFlag info) {
    this.systemInfo = info;
  }

  public CameraSettingsData getCameraSettings() {
    return cameraSettings;
  }

  public void setCameraSettings(CameraSettingsData settings) {
    this.cameraSettings = settings;
  }

  public VolumeData getVolumeInfo() {
    return volumeInfo;
  }

  public void setVolumeInfo(VolumeData info) {
    this.volumeInfo = info;
  }

  public MediaConfigurationData getMediaConfig() {
    return mediaConfig;
  }

  public void setMediaConfig(MediaConfigurationData config) {
    this.mediaConfig = config;
  }

  public AccountData getAccountData() {
    return accountData;
  }

  public void setAccountData(AccountData data) {
    this.accountData = data;
  }

  public NetworkConfigurationData getNetworkConfig() {
    return networkConfig;
  }

  public void setNetworkConfig(NetworkConfigurationData config) {
    this.networkConfig = config;
  }

  public NetworkDot11StatusData getDot11Status() {
    return dot11Status;
  }

  public void setDot11Status(NetworkDot11StatusData status) {
    this.dot11Status = status;
  }

  public SystemInfoData getSystemInfoData() {
    return systemInfoData;
  }

  public void setSystemInfoData(SystemInfoData systemInfoData) {
    this.systemInfoData = systemInfoData;
  }

  public TextConfigData getTextConfig() {
    return textConfig;
  }

  public void setTextConfig(TextConfigData textConfig) {
    this.textConfig = textConfig;
  }

  public DualFlagData getDualFlag() {
    return dualFlag;
  }

  public void setDualFlag(DualFlagData dualFlag) {
    this.dualFlag = dualFlag;
  }

  public DeviceIdentityData getDeviceIdentity() {
    return deviceIdentity;
  }

  public void setDeviceIdentity(DeviceIdentityData deviceIdentity) {
    this.deviceIdentity = deviceIdentity;
  }

  public SettingsBlockB getSettingsBlock() {
    return settingsBlock;
  }

  public BoolSetting getBoolSetting() {
    return boolSetting;
  }

  public void setBoolSetting(BoolSetting setting) {
    this.boolSetting = setting;
  }

  public MotionDetectionData getMotionDetection() {
    return motionDetection;
  }

  public void setMotionDetection(MotionDetectionData data) {
    this.motionDetection = data;
  }

  public IpcVaConfigData getIpcVaConfig() {
    return ipcVaConfig;
  }

  public void setIpcVaConfig(IpcVaConfigData config) {
    this.ipcVaConfig = config;
  }

  public RelayData getRelayData() {
    return relayData;
  }

  public void setRelayData(RelayData relayData) {
    this.relayData = relayData;
  }

  public UserAccountData getUserAccounts() {
    return userAccounts;
  }

  public void setUserAccounts(UserAccountData accounts) {
    this.userAccounts = accounts;
  }

  public ModelUserAccountData getModelUserAccounts() {
    return modelUserAccounts;
  }

  public void setModelUserAccounts(ModelUserAccountData accounts) {
    this.modelUserAccounts = accounts;
  }

  public EnableData getEnableData() {
    return enableData;
  }

  public void setEnableData(EnableData enableData) {
    this.enableData = enableData;
  }

  public AddressData getAddressData() {
    return addressData;
  }

  public void setAddressData(AddressData addressData) {
    this.addressData = addressData;
  }

  public BoolFlag getBoolFlag() {
    return boolFlag;
  }

  public void setBoolFlag(BoolFlag boolFlag) {
    this.boolFlag = boolFlag;
  }

  public LargeTextBlock getLargeText() {
    return largeText;
  }

  public void setLargeText(LargeTextBlock largeText) {
    this.largeText = largeText;
  }

  public LongText getLongText() {
    return longText;
  }

  public void setLongText(LongText longText) {
    this.longText = longText;
  }

  public LabelData getAlarmSetting() {
    return alarmSetting;
  }

  public void setAlarmSetting(LabelData setting) {
    this.alarmSetting = setting;
  }

  public UserPasswordData getDeviceInfo() {
    return deviceInfo;
  }

  public void setDeviceInfo(UserPasswordData info) {
    this.deviceInfo = info;
  }

  public SecureUserData getChannelInfo() {
    return channelInfo;
  }

  public void setChannelInfo(SecureUserData info) {
    this.channelInfo = info;
  }

  /**
   * Reads ptzInfo, the DeviceName stored by setPtzInfo; getPtzInfo below reads a different field.
   */
  public DeviceName getPtz() {
    return ptzInfo;
  }

  public void setPtzInfo(DeviceName info) {
    this.ptzInfo = info;
  }

  public VideoFormatData getPlaybackInfo() {
    return playbackInfo;
  }

  public void setPlaybackInfo(VideoFormatData info) {
    this.playbackInfo = info;
  }

  public StringListData getRecordInfo() {
    return recordInfo;
  }

  public void setRecordInfo(StringListData info) {
    this.recordInfo = info;
  }

  public ToggleSetting getEventInfo() {
    return eventInfo;
  }

  public void setEventInfo(ToggleSetting info) {
    this.eventInfo = info;
  }

  public RecordSearchQueryData getUserSetting() {
    return userSetting;
  }

  public void setUserSetting(RecordSearchQueryData info) {
    this.userSetting = info;
  }

  public PtzPreset getCameraInfo() {
    return cameraInfo;
  }

  public void setCameraInfo(PtzPreset info) {
    this.cameraInfo = info;
  }

  /**
   * Reads searchInfo, which only setSearchInfo writes: after setPtzInfo(name) and
   * setSearchInfo(table), this returns table and getPtz returns name.
   */
  public PtzPresetTable getPtzInfo() {
    return searchInfo;
  }

  public void setSearchInfo(PtzPresetTable info) {
    this.searchInfo = info;
  }

  /**
   * Reads networkInfo, the CounterData stored by setNetworkInfo.
   */
  public CounterData getScheduleInfo() {
    return networkInfo;
  }

  public void setNetworkInfo(CounterData info) {
    this.networkInfo = info;
  }

  /**
   * Reads storageInfo, the ImageSettingsData stored by setStorageInfo.
   */
  public ImageSettingsData getSearchInfo() {
    return storageInfo;
  }

  public void setStorageInfo(ImageSettingsData info) {
    this.storageInfo = info;
  }

  /**
   * Reads firmwareInfo, so after setFirmwareInfo(a) and setLogInfo(b) this returns a and
   * getStorageInfo returns b.
   */
  public CounterControlData getNetworkInfo() {
    return firmwareInfo;
  }

  public void setFirmwareInfo(CounterControlData info) {
    this.firmwareInfo = info;
  }

  /**
   * Reads logInfo, the value stored by setLogInfo.
   */
  public CounterControlData getStorageInfo() {
    return logInfo;
  }

  public void setLogInfo(CounterControlData info) {
    this.logInfo = info;
  }

  /**
   * Reads timeInfo, the PresetFlagsData stored by setTimeInfo further down.
   */
  public PresetFlagsData getFirmwareInfo() {
    return timeInfo;
  }

  /**
   * Writes flagBlock, which getAccessInfo reads back.
   */
  public void setFlagBlock(FlagBlockData info) {
    this.flagBlock = info;
  }

  public FlagBlockData getAccessInfo() {
    return flagBlock;
  }

  /**
   * Stores into timeInfo, which getFirmwareInfo reads; getTimeInfo does not see this value.
   */
  public void setTimeInfo(PresetFlagsData info) {
    this.timeInfo = info;
  }


  /**
   * Reads mapInfo, the DateTime stored by setMapInfo.
   */
  public DateTime getTimeInfo() {
    return mapInfo;
  }

  public void setMapInfo(DateTime info) {
    this.mapInfo = info;
  }

  public CameraOffScheduleData getGroupInfo() {
    return groupInfo;
  }

  public void setGroupInfo(CameraOffScheduleData info) {
    this.groupInfo = info;
  }

  public ProfileConfigManager getMotionInfo() {
    return motionInfo;
  }

  public void setMotionInfo(ProfileConfigManager info) {
    this.motionInfo = info;
  }

  public LocationInfo getProfileInfo() {
    return profileInfo;
  }

  public void setProfileInfo(LocationInfo info) {
    this.profileInfo = info;
  }

  /**
   * Drops only this holder's references; the objects themselves are not changed, so a caller still
   * holding one keeps a usable object. After clear(), getCameraSettings() returns null until
   * setCameraSettings runs again.
   */
  public void clear() {
    accountInfo = null;
    loginInfo = null;
    serverInfo = null;
    systemInfo = null;
    cameraSettings = null;
    volumeInfo = null;
    mediaConfig = null;
    accountData = null;
    networkConfig = null;
    dot11Status = null;
    systemInfoData = null;
    textConfig = null;
    dualFlag = null;
    deviceIdentity = null;
    settingsBlock = null;
    boolSetting = null;
    motionDetection = null;
    ipcVaConfig = null;
    relayData = null;
    userAccounts = null;
    modelUserAccounts = null;
    enableData = null;
    addressData = null;
    boolFlag = null;
    largeText = null;
    longText = null;
    alarmSetting = null;
    deviceInfo = null;
    ptzInfo = null;
    playbackInfo = null;
    recordInfo = null;
    eventInfo = null;
    userSetting = null;
    cameraInfo = null;
    scheduleInfo = null;
    searchInfo = null;
    networkInfo = null;
    storageInfo = null;
    logInfo = null;
    firmwareInfo = null;
    timeInfo = null;
    groupInfo = null;
    motionInfo = null;
    flagBlock = null;
    mapInfo = null;
    profileInfo = null;
  }
}
