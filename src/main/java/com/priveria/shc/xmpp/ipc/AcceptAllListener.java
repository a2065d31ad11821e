/*
 * Implements every ResponseListener callback as a constant. onSuccess, onError and onTimeout
 * return at once, and each boolean callback returns true without reading anything; that covers the
 * typed onResult forms, onDetailResult, onUserList and the argument-free acknowledgements. The
 * class declares no fields, so all instances behave the same. A call from IpcTransaction's timer
 * callback or from reply handling therefore touches no shared state. IpcManager creates a new
 * instance for each four-argument send, which is equivalent to sharing one because there is no
 * state.
 */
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
 * sendCommands uses it, and that path starts no timeout, so onTimeout is never reached through a
 * timeout there.
 */
public class AcceptAllListener implements ResponseListener {

	/**
	 * Success, error and timeout events are dropped. onError receives the error code of a
	 * response that failed validation, so those errors are lost silently with this listener.
	 */
	@Override
	public void onSuccess() {
	}

	/**
	 * The code passed in comes from ResponseMessage.getErrorCode after validation fails. Nothing
	 * follows here whatever its value, zero or negative included, and
	 * IpcTransaction.handleResponse still returns false for that reply.
	 */
	@Override
	public void onError(int code) {
	}

	/**
	 * Every onResult and onDetailResult overload returns true and never touches its argument,
	 * so null data is tolerated.
	 */
	@Override
	public boolean onResult(UserAccountData data) {
		return true;
	}

	@Override
	public boolean onResult(BoolFlag data) {
		return true;
	}

	@Override
	public boolean onResult(ProfileConfigManager data) {
		return true;
	}

	@Override
	public boolean onResult(AccountData data) {
		return true;
	}

	@Override
	public boolean onResult(ModelUserAccountData data) {
		return true;
	}

	@Override
	public boolean onResult(DeviceName data) {
		return true;
	}

	/**
	 * SystemInfo and the SystemInfoData overload further down are different parameter types, so
	 * each needs its own override; both answer true.
	 */
	@Override
	public boolean onResult(SystemInfo data) {
		return true;
	}

	@Override
	public boolean onResult(TextConfigData data) {
		return true;
	}

	@Override
	public boolean onResult(VolumeData data) {
		return true;
	}

	@Override
	public boolean onResult(RelayData data) {
		return true;
	}

	@Override
	public boolean onResult(PlaybackTimelineData data) {
		return true;
	}

	/**
	 * The detail form for playback timelines is answered exactly like the plain onResult above it.
	 */
	@Override
	public boolean onDetailResult(PlaybackTimelineData data) {
		return true;
	}

	@Override
	public boolean onResult(DeviceIdentityData data) {
		return true;
	}

	@Override
	public boolean onResult(CameraSettingsData data) {
		return true;
	}

	@Override
	public boolean onResult(VideoFormatData data) {
		return true;
	}

	@Override
	public boolean onResult(FlagBlockData data) {
		return true;
	}

	@Override
	public boolean onResult(DualFlagData data) {
		return true;
	}

	@Override
	public boolean onResult(BooleanList data) {
		return true;
	}

	@Override
	public boolean onResult(ValueSettings data) {
		return true;
	}

	/**
	 * The type string is ignored along with the label data, so no value of type, null included,
	 * can change the answer.
	 */
	@Override
	public boolean onUserList(String type, LabelData data) {
		return true;
	}

	@Override
	public boolean onResult(LongText data) {
		return true;
	}

	@Override
	public boolean onResult(BoolSetting data) {
		return true;
	}

	@Override
	public boolean onResult(MediaConfigurationData data) {
		return true;
	}

	@Override
	public boolean onResult(MotionDetectionData data) {
		return true;
	}

	@Override
	public boolean onResult(IpcVaConfigData data) {
		return true;
	}

	@Override
	public boolean onResult(LocationInfo data) {
		return true;
	}

	@Override
	public boolean onResult(PtzPresetTable data) {
		return true;
	}

	@Override
	public boolean onResult(AddressData data) {
		return true;
	}

	/**
	 * As with the playback timeline pair, the detail form for addresses returns the same true as
	 * the plain form.
	 */
	@Override
	public boolean onDetailResult(AddressData data) {
		return true;
	}

	@Override
	public boolean onResult(EnableData data) {
		return true;
	}

	@Override
	public boolean onResult(NetworkDot11StatusData data) {
		return true;
	}

	@Override
	public boolean onResult(NetworkConfigurationData data) {
		return true;
	}

	@Override
	public boolean onResult(CameraOffScheduleData data) {
		return true;
	}

	@Override
	public boolean onResult(AudioData data) {
		return true;
	}

	@Override
	public boolean onResult(EnableFlag data) {
		return true;
	}

	/**
	 * The password data is not kept in any field or passed anywhere; the reference is simply
	 * dropped when the method returns.
	 */
	@Override
	public boolean onResult(UserPasswordData data) {
		return true;
	}

	/**
	 * IpcTransaction calls onTimeout after a timeout; here it does nothing.
	 */
	@Override
	public void onTimeout() {
	}

	@Override
	public boolean onResult(SystemInfoData data) {
		return true;
	}

	/**
	 * All set acknowledgements return true. A caller that needs any of them to refuse must supply its own
	 * ResponseListener instead of this one.
	 */
	@Override
	public boolean onGoogleSet() {
		// No state is consulted, so the answer is the same whichever command or device the
		// acknowledgement belongs to.
		return true;
	}

	@Override
	public boolean onYoutubeSet() {
		return true;
	}

	@Override
	public boolean onPicasaSet() {
		return true;
	}

	@Override
	public boolean onGdriveSet() {
		return true;
	}

	@Override
	public boolean onGdriveTokenSet() {
		return true;
	}

	@Override
	public boolean onYoutube6xxxSet() {
		return true;
	}

	@Override
	public boolean onNetworkSet() {
		return true;
	}

	@Override
	public boolean onMediaConfigSet() {
		return true;
	}

	@Override
	public boolean onMediaSetLegacy() {
		return true;
	}

	@Override
	public boolean onVaConfigSet() {
		return true;
	}

	@Override
	public boolean onVaSet() {
		return true;
	}

	@Override
	public boolean onSystemSet() {
		return true;
	}

	@Override
	public boolean onDatetimeSet() {
		return true;
	}

	@Override
	public boolean onNetworkIfExtensionSet() {
		return true;
	}

	@Override
	public boolean onUserSet() {
		return true;
	}

	/**
	 * The remaining acknowledgements likewise all return true.
	 */
	@Override  public boolean onSecureUserSet() { return true; }
	/**
	 * Storage formatting is acknowledged with the same constant as the configuration sets.
	 */
	@Override  public boolean onStorageFormat() { return true; }
	@Override  public boolean onImageSet() { return true; }
	@Override  public boolean onXmppConfigSet() { return true; }
	@Override  public boolean onContinuousSet() { return true; }
	@Override  public boolean onNetwork6xxxSet() { return true; }
	@Override  public boolean onCmosSet() { return true; }
	@Override  public boolean onVideoSourceSet() { return true; }
	@Override  public boolean onAdEventSet() { return true; }
	/**
	 * Both firmware upgrade acknowledgements take no argument, so there is no outcome data to
	 * check and each answers true.
	 */
	@Override  public boolean onFirmwareUpgrade6xxx() { return true; }
	@Override  public boolean onFirmwareUpgrade() { return true; }
	/**
	 * The movement and stop acknowledgements answer true regardless of the order in which they
	 * arrive.
	 */
	@Override  public boolean onContinuousMove() { return true; }
	@Override  public boolean onRelativeMove() { return true; }
	@Override  public boolean onPtzStop() { return true; }
	/**
	 * Preset and target lock acknowledgements follow the same rule.
	 */
	@Override  public boolean onPresetAdd() { return true; }
	@Override  public boolean onPresetStart() { return true; }
	@Override  public boolean onTargetLockStart() { return true; }
	@Override  public boolean onTargetLockStop() { return true; }
	@Override  public boolean onPrivacySet() { return true; }
	@Override  public boolean onPrivacyResume() { return true; }
	@Override  public boolean onSimpleProfileSet() { return true; }
	@Override  public boolean onCameraTypeSet() { return true; }
	@Override  public boolean onProfileSet() { return true; }
	/**
	 * Any method added to ResponseListener must also be added here, because this class is concrete
	 * and the interface has no default bodies.
	 */
	@Override  public boolean onRecordSet() { return true; }
}
