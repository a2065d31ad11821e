package com.ixbelix.smartcam;

/**
 * Video codec of a media profile (CallManager.addMediaProfile) or of a negotiated connection.
 */
public class VideoCodec {
	public int mId;
	public String mName;
	/**
	 * RTP video clock; CallManager overwrites it with the negotiated one.
	 */
	public int mClockRate = 90000;
	public int mPriority;
	public int mWidth;
	public int mHeight;
	public int mFramerate;

	public VideoCodec(int id, String name, int width, int height, int framerate, int priority) {
		mId = id;
		mName = name;
		mWidth = width;
		mHeight = height;
		mFramerate = framerate;
		mPriority = priority;
	}
}
