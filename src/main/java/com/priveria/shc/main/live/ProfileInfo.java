/*
 * Holds the stream parameters for one camera model: video and audio codec names, resolution, frame
 * rate, clock and sampling rates, plus the quality and mode flags that led to them. Each public
 * apply or set-profile method first records the quality options and then fills the fields, either
 * from the fixed profile-id table in updateUsingProfileId or from a recorded file's values. The
 * stored id is what getProfileName turns into a name, while RTP-style payload types are derived
 * from the codec names only when asked for. Instances are mutable, and each later profile call
 * overwrites the fields the earlier one set.
 */
package com.priveria.shc.main.live;

import android.content.Context;

import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.mediamanager.NBRecordedFileInfo;

/**
 * Class for managing profile values.
 *
 */
public class ProfileInfo {

	private static final String	TAG							= ProfileInfo.class.getSimpleName();

	/**
	 * Selects the profile id in applyQuality: LOW maps to 2 or 3, MID to 4 and HIGH to 5.
	 */
	public static enum VideoQuality {
		LOW, MID, HIGH
	}

	private Context			mContext					= null;

	private String			mModelName					= null;
	/**
	 * Stays -1 until updateUsingProfileId runs, and getProfileName returns null for it;
	 * loadFromRecordedFile never changes it.
	 */
	private int				mProfileId					= -1;
	private String			mVideoCodecName				= null;
	private String			mAudioCodecName				= null;
	private int				mVideoWidth					= -1;
	private int				mVideoHeight				= -1;
	private int				mVideoFrameRate				= -1;
	/**
	 * Matches the H264 table default, which updateUsingProfileId restores on every call; only the
	 * relay profile lowers it to 1000.
	 */
	private int				mVideoClockRate				= 90000;
	private int				mAudioSamplingRate			= 8000;
	private VideoQuality	mVideoQuality				= VideoQuality.LOW;
	private boolean			isMotionZoneModeOn			= false;
	private boolean			isPlaybackModeOn			= false;

	public ProfileInfo(Context context, String modelName) {

		mContext = context;
		mModelName = modelName;

	}

	/**
	 * Resets the codec to H264 and the clock to 90000 before the switch, so a JPEG or relay
	 * setting from an earlier call does not carry over; each case then overrides only what
	 * differs. Audio is settled once after the switch. An unknown id is logged, keeps the previous
	 * width, height and frame rate, enables audio and is still stored. Example: id 4 on a model
	 * that is not supported gives 640x480 at 10fps with PCMU at 8000.
	 */
	private void updateUsingProfileId(int profileId) {

		AppLog.info2(TAG, "updateUsingProfileId = " + profileId);

		boolean enableAudio = false;
		mVideoCodecName = "H264";
		mVideoClockRate = 90000;
		switch (profileId) {
			case 1:
				// ----------------------------------------------
				// PROFILE 1 [JPEG][Audio: PCMU-8K]
				// ----------------------------------------------
				{
					// 1920x1080, 5fps
					mVideoCodecName = "JPEG";
					mVideoFrameRate = 5;
					mVideoWidth = 1920;
					mVideoHeight = 1080;
					enableAudio = true;
				}
				break;
			case 2:
				// ----------------------------------------------
				// PROFILE 2 [Video: H264-90K][Audio: PCMU-8K]
				// ----------------------------------------------
				{
					enableAudio = true;
					if (AppUtils.isSupportedModel(mModelName)) {
						// 640x360, 10fps
						mVideoFrameRate = 10;
						mVideoWidth = 640;
						mVideoHeight = 360;
					} else {
						// 320x240, 5fps
						mVideoFrameRate = 5;
						mVideoWidth = 320;
						mVideoHeight = 240;
					}
				}
				break;
			case 3:
				// ----------------------------------------------
				// PROFILE 3 [Video: H264-90K][Audio: PCMU-8K]
				// ----------------------------------------------
				{
					enableAudio = true;
					if (AppUtils.isSupportedModel(mModelName)) {
						// 640x360, 20fps
						mVideoFrameRate = 20;
						mVideoWidth = 640;
						mVideoHeight = 360;
					} else {
						// 640x360, 5fps
						mVideoFrameRate = 5;
						mVideoWidth = 640;
						mVideoHeight = 360;
					}
				}
				break;
			case 4:
				// ----------------------------------------------
				// PROFILE 4 [Video: H264-90K][Audio: PCMU-8K]
				// ----------------------------------------------
				{
					enableAudio = true;
					if (AppUtils.isSupportedModel(mModelName)) {
						// 1280x720, 15fps
						mVideoFrameRate = 15;
						mVideoWidth = 1280;
						mVideoHeight = 720;
					} else {
						// 640x480, 10fps
						mVideoFrameRate = 10;
						mVideoWidth = 640;
						mVideoHeight = 480;
					}
				}
				break;
			case 5:
				// ----------------------------------------------
				// PROFILE 5 [Video: H264-90K][Audio: PCMU-8K]
				// ----------------------------------------------
				{
					enableAudio = true;
					if (AppUtils.isSupportedModel(mModelName)) {
						// 1920x1080, 30fps
						mVideoFrameRate = 30;
						mVideoWidth = 1920;
						mVideoHeight = 1080;
					} else {
						// 640x480, 30fps
						mVideoFrameRate = 30;
						mVideoWidth = 640;
						mVideoHeight = 480;
					}
				}
				break;
			case 6:
				// ----------------------------------------------
				// PROFILE 6 [Video: H264-90K][Audio: PCMU-8K]
				// ----------------------------------------------
				{
					enableAudio = true;
					if (AppUtils.isSupportedModel(mModelName)) {
						// 640x360, 20fps
						mVideoFrameRate = 20;
						mVideoWidth = 640;
						mVideoHeight = 360;
					} else {
						// 320x240, 20fps
						mVideoFrameRate = 20;
						mVideoWidth = 320;
						mVideoHeight = 240;
					}
				}
				break;
			case 7:
				// ----------------------------------------------
				// PROFILE 7 [Video: H264-90K][Audio: PCMU-8K]
				// ----------------------------------------------
				{
					enableAudio = true;
					if (AppUtils.isCameraFamilyA(mModelName)) {
						// FHD, 30fps
						mVideoFrameRate = 30;
						mVideoWidth = 1920;
						mVideoHeight = 1080;
					} else {
						// HD, 15fps
						mVideoFrameRate = 15;
						mVideoWidth = 1280;
						mVideoHeight = 720;
					}
				}
				break;
			// Only the supported-model branch sets a size here, so on other models the earlier
			// width, height and frame rate are kept (-1 each if nothing set them before).
			case 14:
				// ----------------------------------------------
				// PROFILE 14 [Video: H264-90K][Audio: PCMU-8K]
				// ----------------------------------------------
				{
					enableAudio = true;
					if (AppUtils.isSupportedModel(mModelName)) {
						// 640x360, 5fps
						mVideoFrameRate = 5;
						mVideoWidth = 640;
						mVideoHeight = 360;
					}
				}
				break;
			// Integer.MAX_VALUE serves as the relay id; getProfileName maps it to its own name
			// instead of appending the number.
			case Integer.MAX_VALUE:
				// -------------------------------------------
				// PROFILE for XMPP relay [Audio: Disabled]
				// -------------------------------------------
				{
					enableAudio = false;
					mVideoClockRate = 1000;
					if (AppUtils.isSupportedModel(mModelName)) {
						// 640x360, 10fps
						mVideoFrameRate = 10;
						mVideoWidth = 640;
						mVideoHeight = 360;
					} else {
						// 320x240, 5fps
						mVideoFrameRate = 5;
						mVideoWidth = 320;
						mVideoHeight = 240;
					}
				}
				break;
			default:
				AppLog.error2(TAG, "!!!! Unknown profile id = " + profileId);
				enableAudio = true;
				break;
		}

		// With audio off the codec becomes null and the rate 0, so getAudioPayloadType then
		// returns -1.
		if (enableAudio) {
			mAudioCodecName = "PCMU";
			mAudioSamplingRate = 8000;
		} else {
			mAudioCodecName = null;
			mAudioSamplingRate = 0;
		}

		// Stored last and unconditionally, so even an unknown id becomes the current profile id.
		mProfileId = profileId;

	}

	/**
	 * Records the flags only; the caller is responsible for then applying a profile.
	 */
	private void setQualityOptions(VideoQuality quality, boolean isMotionZoneModeOn, boolean isPlaybackModeOn) {

		mVideoQuality = quality;
		this.isMotionZoneModeOn = isMotionZoneModeOn;
		this.isPlaybackModeOn = isPlaybackModeOn;

	}

	/**
	 * Clears both the motion-zone and playback flags. Example: LOW on a pro model gives profile 2,
	 * otherwise 3; HIGH gives 5, which on a supported model is 1920x1080 at 30fps.
	 */
	public void applyQuality(VideoQuality quality) {

		int profileId = -1;
		setQualityOptions(quality, false, false);
		switch (quality) {
			case LOW:
				profileId = AppUtils.isProModel(mModelName) ? 2 : 3;
				break;
			case MID:
				profileId = 4;
				break;
			case HIGH:
				profileId = 5;
				break;
		}
		updateUsingProfileId(profileId);
	}

	/**
	 * The quality read from preferences is only recorded; the id is fixed at 14 and the
	 * motion-zone flag is set.
	 */
	public void setLiveProfile() {
		VideoQuality quality = AppPreferences.getVideoQuality(mContext);
		setQualityOptions(quality, true, false);
		updateUsingProfileId(14);
	}

	/**
	 * Always uses profile 7: FHD at 30fps for family A models, otherwise 1280x720 at 15fps.
	 */
	public void setPlaybackProfile() {
		VideoQuality quality = AppPreferences.getVideoQuality(mContext);
		setQualityOptions(quality, false, true);
		updateUsingProfileId(7);
	}

	/**
	 * Copies values from the recorded file through the setters, so a non-positive width, height,
	 * frame rate or clock rate is ignored and the earlier value stays; the sampling rate is copied
	 * as is. Unknown codec ids become empty names whose payload type is -1.
	 */
	public void loadFromRecordedFile(NBRecordedFileInfo recordedFile) {
		VideoQuality quality = AppPreferences.getVideoQuality(mContext);
		setQualityOptions(quality, false, true);
		setVideoCodec(getCodecName(recordedFile.getVideoCodecId()));
		setVideoWidth((int) recordedFile.getVideoWidth());
		setVideoHeight((int) recordedFile.getVideoHeight());
		setVideoFrameRate((int) recordedFile.getVideoFrameRate());
		setVideoClockRate((int) recordedFile.getVideoClockRate());
		setAudioCodec(getCodecName(recordedFile.getAudioCodecId()));
		setAudioSamplingRate((int) recordedFile.getAudioSamplingRate());
	}
	
	/**
	 * Inverse of getPayloadType: 97 gives H264, 26 JPEG and 0 PCMU; any other id gives an empty
	 * string.
	 */
	private String getCodecName(int codecId) {
		String codecName = "";
		if (codecId == 97) {
			codecName = "H264";
		} else if (codecId == 26) {
			codecName = "JPEG";
		} else if (codecId == 0) {
			codecName = "PCMU";
		}
		return codecName;

	}
	
	/**
	 * Relay mode keeps both mode flags off and disables audio through the MAX_VALUE case.
	 */
	public void setRelayProfile() {
		VideoQuality quality = AppPreferences.getVideoQuality(mContext);
		setQualityOptions(quality, false, false);
		updateUsingProfileId(Integer.MAX_VALUE);
	}

	/**
	 * Returning payload type by using codec name
	 */
	private int getPayloadType(String codecName) {
		// A null codec name matches no literal and falls through to -1.
		if ("H264".equals(codecName))
			return 97;
		else if ("JPEG".equals(codecName))
			return 26;
		else if ("PCMU".equals(codecName))
			return 0;
		return -1;
	}

	public int getProfileId() {
		return mProfileId;
	}

	/**
	 * Example: id 5 gives "profile5"; ids of 0 or below give null.
	 */
	public String getProfileName() {
		if (mProfileId <= 0)
			return null;
		if (mProfileId == Integer.MAX_VALUE)
			return "profile_xmpp_relay";
		return "profile" + mProfileId;
	}

	public String getVideoCodec() {
		return mVideoCodecName;
	}

	public int getVideoPayloadType() {
		return getPayloadType(mVideoCodecName);
	}

	public void setVideoCodec(String codecName) {
		mVideoCodecName = codecName;
	}

	public String getAudioCodec() {
		return mAudioCodecName;
	}

	public int getAudioPayloadType() {
		return getPayloadType(mAudioCodecName);
	}

	public void setAudioCodec(String codecName) {
		mAudioCodecName = codecName;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	/**
	 * Non-positive values are dropped so the previous width is kept; the height, frame rate and
	 * clock setters do the same.
	 */
	public void setVideoWidth(int width) {
		if (width <= 0)
			return;
		mVideoWidth = width;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public void setVideoHeight(int height) {
		if (height <= 0)
			return;
		mVideoHeight = height;
	}

	public int getVideoFrameRate() {
		return mVideoFrameRate;
	}

	public void setVideoFrameRate(int framerate) {
		if (framerate <= 0)
			return;
		mVideoFrameRate = framerate;
	}

	public int getVideoClockRate() {
		return mVideoClockRate;
	}

	public void setVideoClockRate(int clockRate) {
		if (clockRate <= 0)
			return;
		mVideoClockRate = clockRate;
	}

	public int getAudioSamplingRate() {
		return mAudioSamplingRate;
	}

	/**
	 * Unlike the video setters this accepts 0, which is the value used when audio is disabled.
	 */
	public void setAudioSamplingRate(int audioSamplingRate) {
		mAudioSamplingRate = audioSamplingRate;
	}
	
	public boolean isMotionZoneModeOn() {
		return isMotionZoneModeOn;
	}
	
	public boolean isPlaybackModeOn() {
		return isPlaybackModeOn;
	}

	
	@Override
	public String toString() {
		// Leaves out codecs and rates; only id, size, quality and flags are printed.
		return	"ProfileInfo ["
				+ "mModelName="+mModelName
				+ ", mProfileId="+mProfileId
				+ ", mVideoWidth="+mVideoWidth
				+ ", mVideoHeight="+mVideoHeight
				+ ", mVideoQuality="+mVideoQuality
				+ ", isMotionZoneModeOn="+isMotionZoneModeOn
				+ ", isPlaybackModeOn="+isPlaybackModeOn
				+"]";
	}

	public String toShortString() {
		return	"ProfileInfo ["
				+ "ID="+mProfileId
				+ ", W="+mVideoWidth
				+ ", H="+mVideoHeight
				+ ", VQ="+mVideoQuality
				+ ", MZ="+isMotionZoneModeOn
				+ ", PB="+isPlaybackModeOn
				+"]";
	}
}
