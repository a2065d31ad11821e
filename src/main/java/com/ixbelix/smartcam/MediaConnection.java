package com.ixbelix.smartcam;

/**
 * One audio or video connection of a call, made by CallManager.cbAddMediaConnection and updated
 * by cbConnectionReady.
 */
public class MediaConnection {
	/**
	 * Native code reports the direction by ordinal.
	 */
	public enum MediaDirection {
		MD_Inactive, MD_SendOnly, MD_RecvOnly, MD_SendRecv;

		private static MediaDirection[] allValues = values();

		static MediaDirection at(int idx) {
			return allValues[idx];
		}
	};

	/**
	 * Native code reports the connection type by ordinal.
	 */
	public enum ConnectionType {
		CT_None, CT_Rtsp, CT_Ice_Local, CT_Ice_Stun, CT_Ice_Relay;

		private static ConnectionType[] allValues = values();

		static ConnectionType at(int idx) {
			return allValues[idx];
		}
	};

	boolean mIsAudio;
	MediaDirection mDirection;
	long mSendSsrc;
	String mSessionId;
	/**
	 * AudioCodec for an audio connection, VideoCodec for a video one.
	 */
	Object mNegoCodec;
	ConnectionType mReadableConnectionType;
	ConnectionType mWritableConnectionType;
	boolean mReadable;
	boolean mWritable;

	public MediaConnection() {
	}

	public boolean isAudio() {
		return mIsAudio;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public long getSendSsrc() {
		return mSendSsrc;
	}

	public ConnectionType getReadableConnectionType() {
		return mReadableConnectionType;
	}

	public Object getNegotiatedCodecInfo() {
		return mNegoCodec;
	}

	/**
	 * Sends one RTP packet on this connection of the native session.
	 */
	public boolean sendRtp(byte[] data) {
		return nSendRtp(mSessionId, mIsAudio, mDirection.ordinal(), data);
	}

	private native boolean nSendRtp(String sessionId, boolean isAudio, int direction, byte[] data);
}
