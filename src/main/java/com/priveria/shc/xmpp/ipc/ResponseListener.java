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
 * Callbacks for one command's progress and parsed results, plus yes/no queries. Every method is
 * abstract, so each implementer must supply all of them; AcceptAllListener is the catch-all.
 */
public interface ResponseListener {
	void onStart();
	/**
	 * Also receives the error code of a response that fails validation in
	 * IpcTransaction.handleResponse.
	 */
	void onProgress(int progress);
	/**
	 * Overloads are chosen by the argument's static type, so a new data class needs its own method
	 * here and in every implementer.
	 */
	boolean onResponse(UserAccountData data);
	/**
	 * AddressData and PlaybackTimelineData each have an extra callback besides the plain one.
	 */
	boolean onExtraResponse(AddressData data);
	boolean onResponse(AddressData data);
	boolean onResponse(MotionDetectionData data);
	boolean onResponse(IpcVaConfigData data);
	boolean onResponse(EnableData data);
	boolean onResponse(ModelUserAccountData data);
	boolean onResponse(DeviceName data);
	boolean onResponse(SystemInfo data);
	boolean onResponse(TextConfigData data);
	boolean onResponse(VolumeData data);
	boolean onResponse(ProfileConfigManager data);
	boolean onResponse(DeviceIdentityData data);
	boolean onResponse(RelayData data);
	boolean onResponse(PlaybackTimelineData data);
	boolean onExtraResponse(PlaybackTimelineData data);
	boolean onResponse(NetworkDot11StatusData data);
	boolean onResponse(CameraSettingsData data);
	boolean onResponse(VideoFormatData data);
	boolean onResponse(MediaConfigurationData data);
	boolean onResponse(FlagBlockData data);
	boolean onResponse(DualFlagData data);
	boolean onResponse(BoolSetting data);
	boolean onResponse(EnableFlag data);
	boolean onResponse(BoolFlag data);
	boolean onResponse(AccountData data);
	boolean onResponse(NetworkConfigurationData data);
	boolean onResponse(CameraOffScheduleData data);
	boolean onResponse(BooleanList data);
	boolean onResponse(ValueSettings data);
	/**
	 * The only callback that carries a type string alongside its data.
	 */
	boolean onResponse(String type, LabelData data);
	boolean onResponse(PtzPresetTable data);
	boolean onResponse(LongText data);
	/**
	 * Called when a timed request's timeout fires, right after SequenceCallback.onTimeout.
	 */
	void onStop();
	boolean onResponse(UserPasswordData data);
	boolean onResponse(AudioData data);
	boolean onResponse(SystemInfoData data);
	boolean onResponse(LocationInfo data);
	/**
	 * allowA to allowO and acceptC to acceptZ take no argument, and the implementer answers each
	 * one. AcceptAllListener answers true to all of them.
	 */
	boolean allowA();
	boolean allowB();
	boolean allowC();
	boolean allowD();
	boolean allowE();
	boolean allowF();
	boolean allowG();
	boolean allowH();
	boolean allowI();
	boolean allowJ();
	boolean allowK();
	boolean allowL();
	boolean allowM();
	boolean allowN();
	boolean allowO();
	boolean acceptC();
	boolean acceptD();
	boolean acceptE();
	boolean acceptF();
	boolean acceptG();
	boolean acceptH();
	boolean acceptI();
	boolean acceptJ();
	boolean acceptK();
	boolean acceptL();
	boolean acceptM();
	boolean acceptN();
	boolean acceptO();
	boolean acceptP();
	boolean acceptQ();
	boolean acceptR();
	boolean acceptS();
	boolean acceptT();
	boolean acceptU();
	boolean acceptV();
	boolean acceptW();
	boolean acceptX();
	boolean acceptY();
	boolean acceptZ();
}
