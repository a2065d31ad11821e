/*
 * Callback contract that IpcTransaction passes to ResponseMessage.dispatch and also calls directly
 * on error and timeout. onSuccess, onError and onTimeout return nothing; every other method
 * returns boolean. The interface declares no default bodies, so an implementer must write every
 * method; AcceptAllListener is the implementation shown.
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

public interface ResponseListener {
	void onSuccess();
	/**
	 * Called by IpcTransaction.handleResponse with ResponseMessage.getErrorCode when the reply
	 * fails validation against the sequence and command.
	 */
	void onError(int code);
	/**
	 * Overloads are chosen by the argument's declared type at the call site. AddressData and
	 * PlaybackTimelineData each also have an onDetailResult form.
	 */
	boolean onResult(UserAccountData data);
	boolean onDetailResult(AddressData data);
	boolean onResult(AddressData data);
	boolean onResult(MotionDetectionData data);
	boolean onResult(IpcVaConfigData data);
	boolean onResult(EnableData data);
	boolean onResult(ModelUserAccountData data);
	boolean onResult(DeviceName data);
	/**
	 * SystemInfo and SystemInfoData are separate types with separate callbacks.
	 */
	boolean onResult(SystemInfo data);
	boolean onResult(TextConfigData data);
	boolean onResult(VolumeData data);
	boolean onResult(ProfileConfigManager data);
	boolean onResult(DeviceIdentityData data);
	boolean onResult(RelayData data);
	boolean onResult(PlaybackTimelineData data);
	boolean onDetailResult(PlaybackTimelineData data);
	boolean onResult(NetworkDot11StatusData data);
	boolean onResult(CameraSettingsData data);
	boolean onResult(VideoFormatData data);
	boolean onResult(MediaConfigurationData data);
	boolean onResult(FlagBlockData data);
	boolean onResult(DualFlagData data);
	boolean onResult(BoolSetting data);
	boolean onResult(EnableFlag data);
	boolean onResult(BoolFlag data);
	boolean onResult(AccountData data);
	boolean onResult(NetworkConfigurationData data);
	boolean onResult(CameraOffScheduleData data);
	boolean onResult(BooleanList data);
	boolean onResult(ValueSettings data);
	/**
	 * The only callback with two arguments, a type string alongside the label data.
	 */
	boolean onUserList(String type, LabelData data);
	boolean onResult(PtzPresetTable data);
	boolean onResult(LongText data);
	/**
	 * Called only for transactions started with a timeout, when their timer expires, right after
	 * SequenceCallback.onTimeout for the same sequence.
	 */
	void onTimeout();
	boolean onResult(UserPasswordData data);
	boolean onResult(AudioData data);
	boolean onResult(SystemInfoData data);
	boolean onResult(LocationInfo data);
	/**
	 * The set acknowledgements (onGoogleSet to onRecordSet) take no argument, and the implementer answers each
	 * one. AcceptAllListener answers true to all of them.
	 */
	boolean onGoogleSet();
	boolean onYoutubeSet();
	boolean onPicasaSet();
	boolean onGdriveSet();
	boolean onGdriveTokenSet();
	boolean onYoutube6xxxSet();
	boolean onNetworkSet();
	boolean onMediaConfigSet();
	boolean onMediaSetLegacy();
	boolean onVaConfigSet();
	boolean onVaSet();
	boolean onSystemSet();
	boolean onDatetimeSet();
	boolean onNetworkIfExtensionSet();
	boolean onUserSet();
	boolean onSecureUserSet();
	boolean onStorageFormat();
	boolean onImageSet();
	boolean onXmppConfigSet();
	boolean onContinuousSet();
	boolean onNetwork6xxxSet();
	boolean onCmosSet();
	boolean onVideoSourceSet();
	boolean onAdEventSet();
	boolean onFirmwareUpgrade6xxx();
	boolean onFirmwareUpgrade();
	boolean onContinuousMove();
	boolean onRelativeMove();
	boolean onPtzStop();
	boolean onPresetAdd();
	boolean onPresetStart();
	boolean onTargetLockStart();
	boolean onTargetLockStop();
	boolean onPrivacySet();
	boolean onPrivacyResume();
	boolean onSimpleProfileSet();
	boolean onCameraTypeSet();
	boolean onProfileSet();
	/**
	 * An implementer must answer each acknowledgement as well as each result.
	 */
	boolean onRecordSet();
}
