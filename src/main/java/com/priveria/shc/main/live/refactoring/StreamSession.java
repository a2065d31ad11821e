/*
 * Requests a video stream from a peer over XMPP and turns the data it receives into H.264 frames
 * for a listener. start asks for the stream and records the session number and whether the expiry
 * may be extended; extendExpiryTime renews the session and replaces the session number, and stop
 * turns the stream off, retrying once on timeout. Data passed to sendUrl goes to a FrameAssembler,
 * which calls back onFrame; each frame is split at 4-byte start codes and delivered as one media
 * frame per NAL unit. Errors and a normal stop both reach the listener through onError.
 */
package com.priveria.shc.main.live.refactoring;

import android.text.TextUtils;

import com.priveria.shc.mediamanager.NBCodecType;
import com.priveria.shc.mediamanager.NBEncodedMediaFrame;
import com.priveria.shc.mediamanager.NBH264NalType;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.xmpp.FrameAssembler;
import com.priveria.shc.xmpp.XmppManager;
import com.priveria.shc.xmpp.XmppResponse;
import com.priveria.shc.xmpp.XmppResponse.XmppControlError;
import com.priveria.shc.xmpp.XmppResponseListener;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * XMPP로 스트리밍을 요청하고 수신된 H264 프레임을 전달하는 클래스이다. Timeout등을 처리한다.
 */
public class StreamSession implements FrameAssembler.FrameListener {

	private static final String TAG = "z";

	// clients
	private FrameAssembler xmppClient = null;
	private XmppManager xmppSession = null;

	// target information
	private String peerId = null;
	private String resource = null;
	private FrameListener frameListener = null;

	// Status values
	private int sessionNumber = -1;
	/**
	 * Set by stop; read by the start response and by sendUrl.
	 */
	private boolean stopRequested = false;
	/**
	 * Set only when the start response reports an expire value of 180, and checked with
	 * extensionCount in canExtendExpiry.
	 */
	private boolean expiryExtendable = false;
	/**
	 * Counts every extendExpiryTime call, including calls that fail.
	 */
	private int extensionCount = 0;

	// H264 frame constants
	private static final byte[] NAL_START_CODE = {0x00, 0x00, 0x00, 0x01};

	public StreamSession(String id, String resource, FrameListener frameListener) {
		this.peerId = id;
		this.resource = resource;
		this.frameListener = frameListener;

		this.xmppSession = XmppManager.getInstance();
		// This session is the assembler's frame listener, so data fed in by sendUrl comes back
		// through onFrame.
		this.xmppClient = new FrameAssembler(this);
	}

	public void start() {
		AppLog.debug2(TAG, "[start]");

		// A null return means the request was not issued, and it is reported as UNKNOWN at once.
		if (null == this.xmppSession.requestStreamOut(this.peerId, this.resource, new XmppResponseListener() {
			@Override
            public void onResponse(XmppResponse response) {
                XmppControlError controlError = response.getError();
                switch (controlError) {
                    case XmppControlErrorNone:
                        try {
                            String sno = response.getParams().getValue("sno").trim();
                            // If parsing fails the session number stays -1, so later extend and
                            // disconnect calls find no session.
                            StreamSession.this.sessionNumber = Integer.parseInt(sno);
                        } catch (Exception e) {
                            AppLog.logException(TAG, e);
                        }

                        String expire = response.getParams().getValue("expire").trim();
                        int expireTime = -1;
                        try {
                            // An unparseable expire value leaves -1, which is what onExpiryTime
                            // then receives.
                            expireTime = Integer.parseInt(expire);
                        } catch (Exception e) {
                            AppLog.logException(TAG, e);
                        }
                        if (expireTime == 180) {
                            // Expire Time이 180인 경우에만 연장 기능을 사용할 수 있다.
                            StreamSession.this.expiryExtendable = true;
                        }
                        AppLog.info2(TAG, "[onReceiveResponse] SessionNumber : " + StreamSession.this.sessionNumber + ", ExpireTime : " + expire + ", isStop : " + StreamSession.this.stopRequested);
                        // If stop ran before this response, its disconnect returned early for lack
                        // of a session number, so the disconnect is issued here instead and no
                        // expiry time is reported.
                        if (StreamSession.this.stopRequested) {
                            StreamSession.this.disconnectStream(true);
                        } else {
                            StreamSession.this.frameListener.onExpiryTime(expireTime);
                        }
                        break;
                    case XmppControlErrorTimeout:
                        StreamSession.this.frameListener.onError(PlaybackStopReason.TIME_OUT);
                        break;
                    case XmppControlErrorPermissionDenied:
                        StreamSession.this.frameListener.onError(PlaybackStopReason.PERMISSION_DENIED);
                        break;
                    case XmppControlErrorResourceBusy:
                        StreamSession.this.frameListener.onError(PlaybackStopReason.RESOURCE_BUSY);
                        break;
                    default:
                        StreamSession.this.frameListener.onError(PlaybackStopReason.UNKNOWN);
                        break;
                }
            }
		}, 20000)) {
			this.frameListener.onError(PlaybackStopReason.UNKNOWN);
		}
	}

	public boolean canExtendExpiry() {
		// Example: with extension enabled, calls at counts 0, 1 and 2 are allowed; after the third
		// call the count is 3 and this returns false.
		return (this.expiryExtendable && this.extensionCount < 3);
	}

	public boolean extendExpiryTime() {
		AppLog.info2(TAG, "[extendExpiryTime] SessionNumber = " + this.sessionNumber + ", extensionCount : " + this.extensionCount);
		// The count rises before the session check, so a call that fails still uses up one
		// extension.
		this.extensionCount++;
		if (this.sessionNumber == -1) {
			frameListener.onError(PlaybackStopReason.UNKNOWN);
			return false;
		}

		// Unlike disconnectStream this passes true, and a successful response carries a new
		// session number that replaces the old one.
		if (null == xmppSession.requestStreamOff(sessionNumber, true, peerId, resource, new XmppResponseListener() {
			@Override
            public void onResponse(XmppResponse response) {
                // 오류 코드의 순번으로 분기한다.
                int errorOrdinal = response.getError().ordinal();
                // Only ordinals 0, 3 and 9 have their own branches; every other error is reported
                // as UNKNOWN.
                switch (errorOrdinal) {
                    case 0:
                        try {
                            StreamSession.this.sessionNumber = Integer.parseInt(response.getParams().getValue("sno").trim());//sessionID갱신
                        } catch (Exception e) {
                            AppLog.logException(TAG, e);
                        }
                        String delayTime = response.getParams().getValue("delayed");
                        int delay = -1;
                        try {
                            // A missing or unparseable "delayed" value leaves -1, which is what
                            // onDelayUpdated receives.
                            delay = Integer.parseInt(delayTime);
                        } catch (Exception e) {
                            AppLog.logException(TAG, e);
                        }
                        StreamSession.this.frameListener.onDelayUpdated(delay);
                        break;
                    case 3:
                        StreamSession.this.frameListener.onError(PlaybackStopReason.PERMISSION_DENIED);
                        break;
                    case 9:
                        StreamSession.this.frameListener.onError(PlaybackStopReason.TIME_OUT);
                        break;
                    default:
                        StreamSession.this.frameListener.onError(PlaybackStopReason.UNKNOWN);
                        break;
                }
	        }
		})) {
			this.frameListener.onError(PlaybackStopReason.UNKNOWN);
		}

		// Returns true whenever a session number existed, even when the request was not issued and
		// an error was already reported.
		return true;
	}

	public void stop() {
		AppLog.debug2(TAG, "[stop]");
		// The flag is set before disconnecting so that a start response still pending also
		// disconnects, and so that sendUrl refuses further input.
		this.stopRequested = true;
		this.disconnectStream(true);
	}

	private void disconnectStream(final boolean retry) {
		AppLog.debug2(TAG, "[disconnectXmppStream] sno : " + this.sessionNumber + ", retry : " + retry);
		// With no session there is nothing to turn off; if stop was requested, the start response
		// disconnects later.
		if (this.sessionNumber == -1) {
			return;
		}

		if (null == this.xmppSession.requestStreamOff(this.sessionNumber, false, this.peerId, this.resource, new XmppResponseListener() {

			@Override
            public void onResponse(XmppResponse response) {
                XmppControlError controlError = response.getError();
                switch (controlError) {
                    case XmppControlErrorNone:
                        // A successful stop is reported through onError with BY_USER, not through
                        // a separate event.
                        StreamSession.this.frameListener.onError(PlaybackStopReason.BY_USER);
                        break;
                    case XmppControlErrorTimeout:
                        // Retries exactly once: the first call has retry true and the retried call
                        // false, so a second timeout reports TIME_OUT.
                        if (retry) {
                            StreamSession.this.disconnectStream(false);
                        } else {
                            StreamSession.this.frameListener.onError(PlaybackStopReason.TIME_OUT);
                        }
                        break;
                    default:
                        StreamSession.this.frameListener.onError(PlaybackStopReason.UNKNOWN);
                        break;
                }
            }
		}, 3000)) {
			this.frameListener.onError(PlaybackStopReason.UNKNOWN);
		}
	}

	/**
	 * URL에서 "://" 뒤의 부분을 프레임 조립기로 전달한다.
	 *
	 * @param url URL
	 * @return true: 성공, false: 실패
	 */
	public boolean sendUrl(String url) {
		if (TextUtils.isEmpty(url) || this.stopRequested) {
			return false;
		}
		String[] segments = url.split("://");
		if (segments.length > 1) {
			url = segments[1].trim();
			this.xmppClient.handlePacket(url.getBytes());
		}
		return true;
	}

	@Override
	public void onFrame(byte[] frame, long timestamp) {
		if (frame == null) {
			AppLog.error2(TAG, "[onReceiveEncodedFrame] frame is null");
			return;
		}

		// Every NAL unit from one frame is delivered with that frame's timestamp.
		List<byte[]> naluList = this.splitByStartCodes(NAL_START_CODE, frame);
		for (byte[] nalu : naluList) {
			this.deliverFrame(nalu, timestamp);
		}
	}

	private void deliverFrame(byte[] nal, long timestamp) {
		// Index 4 is the NAL header right after the 4-byte start code, so units shorter than
		// five bytes are skipped.
		if (nal.length < 5) {
			AppLog.error2(TAG, "[deliverFrame] nal unit too short : " + nal.length);
			return;
		}
		// The unit is marked as a key frame only when its header byte gives the key-frame NAL
		// type.
		NBH264NalType nalType = NBEncodedMediaFrame.getH264NalTypeFromNalUnit(nal[4]);
		NBEncodedMediaFrame mediaFrame = NBEncodedMediaFrame.buildVideoFrame(nal,
				nal.length,
				timestamp,
				nalType == NBH264NalType.NBH264NalTypeKeyFrame,
				NBCodecType.NBCodecTypeH264,
				true);
		this.frameListener.onFrame(mediaFrame);
	}


	private boolean matchesAt(byte[] pattern, byte[] original, int startIndex) {
		// Returns false when the pattern would run past the end, so no match is read out of
		// bounds.
		if (startIndex + pattern.length > original.length) {
			return false;
		}
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i] != original[startIndex + i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 구분자가 있는 위치에서 배열을 분할한다.
	 *
	 * @param separator 구분자
	 * @param original  배열
	 * @return 결과 배열 리스트
	 */
	private List<byte[]> splitByStartCodes(byte[] separator, byte[] original) {
		List<byte[]> splitedArrays = new LinkedList<>();
		// startCodeStartPos is the index just past the current piece's start code, so each piece
		// begins separator.length bytes earlier and keeps its own start code.
		int startCodeStartPos = separator.length;
		// Searching from index 1 keeps a start code at index 0 from producing an empty first
		// piece.
		for (int i = 1; i < original.length; ++i) {
			if (this.matchesAt(separator, original, i)) {
				// Example: for 00 00 00 01 A B 00 00 00 01 C, a match at 6 yields 00 00 00 01 A B,
				// and the tail 00 00 00 01 C is added after the loop.
				byte[] cell = Arrays.copyOfRange(original, startCodeStartPos - separator.length, i);
				splitedArrays.add(cell);
				i += separator.length;
				startCodeStartPos = i;
			}
		}
		// The last piece runs to the end; when no start code is found past index 0, the whole
		// frame comes back as one piece.
		splitedArrays.add(Arrays.copyOfRange(original, startCodeStartPos - separator.length, original.length));
		return splitedArrays;
	}

	/**
	 * onError carries both failures and the normal end of a stop, which arrives as BY_USER.
	 */
	public interface FrameListener {
		void onFrame(NBEncodedMediaFrame encodedFrame);

		void onExpiryTime(int expiryTime);

		void onError(PlaybackStopReason reason);

		void onDelayUpdated(int delayTime);
	}
}
