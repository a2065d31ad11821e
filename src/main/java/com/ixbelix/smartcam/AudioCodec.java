package com.ixbelix.smartcam;

/**
 * Audio codec of a media profile (CallManager.addMediaProfile) or of a negotiated connection.
 */
public class AudioCodec {
	public int mId;
	public String mName;
	public int mClockRate;
	public int mPriority;
	public int mBitrate;
	public int mChannels;

	public AudioCodec(int id, String name, int clockRate, int priority, int bitrate, int channels) {
		mId = id;
		mName = name;
		mClockRate = clockRate;
		mPriority = priority;
		mBitrate = bitrate;
		mChannels = channels;
	}
}
