package com.priveria.shc.xmpp.ipc;

import com.priveria.shc.data.config.AccountData;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.BoolFlag;
import com.priveria.shc.data.config.BoolSetting;
import com.priveria.shc.data.config.BooleanList;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.CameraSettingsData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.DeviceName;
import com.priveria.shc.data.config.DualFlagData;
import com.priveria.shc.data.config.EnableData;
import com.priveria.shc.data.config.EnableFlag;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.LocationInfo;
import com.priveria.shc.data.config.LongText;
import com.priveria.shc.data.config.MediaConfigurationData;
import com.priveria.shc.data.config.ModelUserAccountData;
import com.priveria.shc.data.config.MotionDetectionData;
import com.priveria.shc.data.config.NetworkConfigurationData;
import com.priveria.shc.data.config.NetworkDot11StatusData;
import com.priveria.shc.data.config.PlaybackTimelineData;
import com.priveria.shc.data.config.PtzPresetTable;
import com.priveria.shc.data.config.ProfileConfigManager;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.data.config.SystemInfoData;
import com.priveria.shc.data.config.TextConfigData;
import com.priveria.shc.data.config.UserAccountData;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.data.config.VideoFormatData;
import com.priveria.shc.data.config.VolumeData;

/**
 * Listener that ignores every event and answers true to every query. IpcManager's four-argument
 * sendCommands uses it, and that path starts no timeout, so onStop is never reached through a
 * timeout there.
 */
public class AcceptAllListener implements ResponseListener {

	/**
	 * Start, progress and stop events are dropped. onProgress also receives the error code of a
	 * response that failed validation, so those errors are lost silently with this listener.
	 */
	@Override
	public void onStart() {
	}

	@Override
	public void onProgress(int progress) {
	}

	/**
	 * Every onResponse and onExtraResponse overload returns true and never touches its argument,
	 * so null data is tolerated.
	 */
	@Override
	public boolean onResponse(UserAccountData data) {
		return true;
	}

	@Override
	public boolean onResponse(BoolFlag data) {
		return true;
	}

	@Override
	public boolean onResponse(ProfileConfigManager data) {
		return true;
	}

	@Override
	public boolean onResponse(AccountData data) {
		return true;
	}

	@Override
	public boolean onResponse(ModelUserAccountData data) {
		return true;
	}

	@Override
	public boolean onResponse(DeviceName data) {
		return true;
	}

	@Override
	public boolean onResponse(SystemInfo data) {
		return true;
	}

	@Override
	public boolean onResponse(TextConfigData data) {
		return true;
	}

	@Override
	public boolean onResponse(VolumeData data) {
		return true;
	}

	@Override
	public boolean onResponse(RelayData data) {
		return true;
	}

	@Override
	public boolean onResponse(PlaybackTimelineData data) {
		return true;
	}

	/**
	 * The extra variants for PlaybackTimelineData and AddressData behave exactly like the plain
	 * ones.
	 */
	@Override
	public boolean onExtraResponse(PlaybackTimelineData data) {
		return true;
	}

	@Override
	public boolean onResponse(DeviceIdentityData data) {
		return true;
	}

	@Override
	public boolean onResponse(CameraSettingsData data) {
		return true;
	}

	@Override
	public boolean onResponse(VideoFormatData data) {
		return true;
	}

	@Override
	public boolean onResponse(FlagBlockData data) {
		return true;
	}

	@Override
	public boolean onResponse(DualFlagData data) {
		return true;
	}

	@Override
	public boolean onResponse(BooleanList data) {
		return true;
	}

	@Override
	public boolean onResponse(ValueSettings data) {
		return true;
	}

	/**
	 * The type string is ignored as well.
	 */
	@Override
	public boolean onResponse(String type, LabelData data) {
		return true;
	}

	@Override
	public boolean onResponse(LongText data) {
		return true;
	}

	@Override
	public boolean onResponse(BoolSetting data) {
		return true;
	}

	@Override
	public boolean onResponse(MediaConfigurationData data) {
		return true;
	}

	@Override
	public boolean onResponse(MotionDetectionData data) {
		return true;
	}

	@Override
	public boolean onResponse(IpcVaConfigData data) {
		return true;
	}

	@Override
	public boolean onResponse(LocationInfo data) {
		return true;
	}

	@Override
	public boolean onResponse(PtzPresetTable data) {
		return true;
	}

	@Override
	public boolean onResponse(AddressData data) {
		return true;
	}

	@Override
	public boolean onExtraResponse(AddressData data) {
		return true;
	}

	@Override
	public boolean onResponse(EnableData data) {
		return true;
	}

	@Override
	public boolean onResponse(NetworkDot11StatusData data) {
		return true;
	}

	@Override
	public boolean onResponse(NetworkConfigurationData data) {
		return true;
	}

	@Override
	public boolean onResponse(CameraOffScheduleData data) {
		return true;
	}

	@Override
	public boolean onResponse(AudioData data) {
		return true;
	}

	@Override
	public boolean onResponse(EnableFlag data) {
		return true;
	}

	@Override
	public boolean onResponse(UserPasswordData data) {
		return true;
	}

	/**
	 * IpcTransaction calls onStop after a timeout; here it does nothing.
	 */
	@Override
	public void onStop() {
	}

	@Override
	public boolean onResponse(SystemInfoData data) {
		return true;
	}

	/**
	 * All allow queries return true. A caller that needs any of them to refuse must supply its own
	 * ResponseListener instead of this one.
	 */
	@Override
	public boolean allowA() {
		return true;
	}

	@Override
	public boolean allowB() {
		return true;
	}

	@Override
	public boolean allowC() {
		return true;
	}

	@Override
	public boolean allowD() {
		return true;
	}

	@Override
	public boolean allowE() {
		return true;
	}

	@Override
	public boolean allowF() {
		return true;
	}

	@Override
	public boolean allowG() {
		return true;
	}

	@Override
	public boolean allowH() {
		return true;
	}

	@Override
	public boolean allowI() {
		return true;
	}

	@Override
	public boolean allowJ() {
		return true;
	}

	@Override
	public boolean allowK() {
		return true;
	}

	@Override
	public boolean allowL() {
		return true;
	}

	@Override
	public boolean allowM() {
		return true;
	}

	@Override
	public boolean allowN() {
		return true;
	}

	@Override
	public boolean allowO() {
		return true;
	}

	/**
	 * The accept queries likewise all return true. The interface declares no acceptA or acceptB,
	 * so none are overridden.
	 */
	@Override  public boolean acceptC() { return true; }
	@Override  public boolean acceptD() { return true; }
	@Override  public boolean acceptE() { return true; }
	@Override  public boolean acceptF() { return true; }
	@Override  public boolean acceptG() { return true; }
	@Override  public boolean acceptH() { return true; }
	@Override  public boolean acceptI() { return true; }
	@Override  public boolean acceptJ() { return true; }
	@Override  public boolean acceptK() { return true; }
	@Override  public boolean acceptL() { return true; }
	@Override  public boolean acceptM() { return true; }
	@Override  public boolean acceptN() { return true; }
	@Override  public boolean acceptO() { return true; }
	@Override  public boolean acceptP() { return true; }
	@Override  public boolean acceptQ() { return true; }
	@Override  public boolean acceptR() { return true; }
	@Override  public boolean acceptS() { return true; }
	@Override  public boolean acceptT() { return true; }
	@Override  public boolean acceptU() { return true; }
	@Override  public boolean acceptV() { return true; }
	@Override  public boolean acceptW() { return true; }
	@Override  public boolean acceptX() { return true; }
	@Override  public boolean acceptY() { return true; }
	@Override  public boolean acceptZ() { return true; }
}
