/*
 * Stand-in for the native media library libmediamanager (libmediamanager.so, libmediamanager_noneon.so)
 * behind its SWIG JNI class MediaManagerJNI: the vendor's build is served by no registry. It holds only
 * the members that the NB* wrappers call. Native objects are Java objects in a handle table.
 *
 * A plain media stand-in: it does not decode H.264. It depacketizes the RTP it is fed (RFC 6184 single
 * NAL, STAP-A, FU-A; RTP marker or a new timestamp ends a frame), takes each whole video frame as
 * decoded and reports it through NBStreamEventCallback.onVideoDecodingSuccess(), and keeps the last one.
 * A snapshot is an RGB 565 picture of the stream's size whose bytes are the frame's bytes, repeated to
 * fill it (a frame of exactly width * height * 2 bytes is thus the picture itself). G.711 u-law audio
 * is decoded to 16-bit PCM for getCurrentAudioFrame(); talk audio is encoded to u-law. The recorder
 * writes the frames of the enabled stream to <basePath>/raw_media.strm (+ raw_media.info), the player
 * plays them back, and the muxer writes their video as an H.264 Annex-B stream to the output file.
 * The rendering engine only keeps what it is given: it draws nothing.
 */
package com.priveria.shc.mediamanager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Where a SWIG-generated JNI class passes C++ object addresses as longs, every long here is a key
 * into a Java handle table, counting up from 1. Each native object behind such a key is a Java
 * Frame or a key-value Map; the manager, error and callback handles hold nothing. The manager's
 * state is static: streams keyed by id, at most one recording, one player and one muxer. Media
 * offered to a stream passes through videoFrameDone or audioIn into record(), which appends it to
 * that stream's recording. The player and the muxer each read that file back on a thread of their
 * own.
 */
public class MediaManagerJNI {

	// ---- handle table: owned objects stay until deleted; frames handed out without ownership
	// (snapshots, audio frames, built and parsed frames) stay valid for the next 256 such frames.
	private static final Map<Long, Object> table = new ConcurrentHashMap<Long, Object>();
	private static final Map<Long, Object> loose = Collections.synchronizedMap(new LinkedHashMap<Long, Object>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
			return size() > 256;
		}
	});
	private static final AtomicLong nextHandle = new AtomicLong(1);
	private static final Object NULL = new Object();

	private static long put(Object o) {
		long handle = nextHandle.getAndIncrement();
		table.put(handle, o == null ? NULL : o);
		return handle;
	}

	private static long loose(Object o) {
		long handle = nextHandle.getAndIncrement();
		loose.put(handle, o);
		return handle;
	}

	@SuppressWarnings("unchecked")
	private static <T> T obj(long handle) {
		Object o = table.get(handle);
		if (o == null) o = loose.get(handle);
		if (o instanceof WeakReference) o = ((WeakReference<?>) o).get();
		return o == NULL ? null : (T) o;
	}

	private static void free(long handle) {
		table.remove(handle);
	}

	/** A director's native half points back at its Java object, weakly, as SWIG's does. */
	private static void connect(Object self, long handle) {
		// SWIG's own director keeps a weak or a strong global reference to the Java object, chosen
		// by its memory-ownership and weak flags. This one ignores both flags and always stores a
		// WeakReference. The callbacks that this class actually calls are also kept in its own
		// fields, so this table entry is not what keeps them reachable.
		table.put(handle, new WeakReference<Object>(self));
	}

	// ---- plain structs (stream info, recording info, recorded-file info, colour, layout, bitmap, YUV)
	private static Map<String, Object> rec(long handle) {
		Object o = obj(handle);
		return o instanceof Map ? MediaManagerJNI.<Map<String, Object>>obj(handle) : new HashMap<String, Object>();
	}

	private static long struct(Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
		return put(map);
	}

	private static void set(long handle, String key, Object value) { rec(handle).put(key, value); }
	private static long num(long handle, String key) { Object v = rec(handle).get(key); return v instanceof Number ? ((Number) v).longValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : 0; }
	private static double dbl(long handle, String key) { Object v = rec(handle).get(key); return v instanceof Number ? ((Number) v).doubleValue() : 0; }
	private static String str(long handle, String key) { Object v = rec(handle).get(key); return v == null ? null : v.toString(); }
	private static boolean flag(long handle, String key) { return num(handle, key) != 0; }

	// ---- constants: the enums' declaration order, errors negative in NBError's order
	private static final int CODEC_UNKNOWN = 0, CODEC_PCMU = 1, CODEC_H264 = 2, CODEC_JPEG = 3;
	private static final int PIXEL_RGB565 = 1, PIXEL_YUV420 = 3, SAMPLE_S16 = 1;
	private static final int LOG_INFO = 3;
	private static final String[] CODECS = { "Unknown", "PCMU", "H264", "JPEG" };
	private static final String[] PIXELS = { "Unknown", "RGB565", "RGB24", "YUV420", "YUV422" };
	private static final String[] SAMPLES = { "Unknown", "S16", "U8", "Float" };
	private static final String[] NAL_TYPES = { "Unknown", "Normal", "", "", "", "KeyFrame", "SEI", "SPS", "PPS", "AUD" };
	private static final String[] ERRORS = { "NONE", "SESSION_IS_NOT_EXIST", "SESSION_ALREADY_EXIST", "MEMORY_CALLBACK_IS_NOT_ASSIGNED",
			"MEMORY_CALLBACK_ALREADY_EXIST", "RTP_INVALID_VERSION", "RTP_PACKET_TOO_SMALL", "OUTBUF_TOO_SMALL", "STREAM_INFO_IS_NOT_EXIST",
			"STREAM_INFO_UNSUPPORTED_VIDEO_CODEC", "STREAM_INFO_UNSUPPORTED_AUDIO_CODEC", "STREAM_OUT_SIZE_IS_INVALID",
			"STREAM_DECODED_QUEUE_IS_NOT_READY", "STREAM_AUDIO_QUEUE_IS_EMPTY", "STREAM_AUDIO_QUEUE_IS_BUFFERING", "RECORDER_IS_NOT_ENABLED",
			"RECORDING_ALREADY_STARTED", "RECORDING_IS_NOT_STARTED", "RECORDING_SNAPSHOT_IS_NOT_EXIST", "ENCODER_IS_NOT_READY", "CHANNEL_IS_NOT_EXIST" };

	private static int error(String name) { return -Arrays.asList(ERRORS).indexOf(name); }
	private static final int NONE = 0;

	private static String name(String[] names, int value) { return value >= 0 && value < names.length ? names[value] : "Unknown"; }

	public static int NBError_NONE_get() { return NONE; }
	public static String NBError_getDescriptionFromErrorCode(int errCode) { return -errCode >= 0 && -errCode < ERRORS.length ? ERRORS[-errCode] : "UNKNOWN(" + errCode + ")"; }
	public static long new_NBError() { return put(null); }
	public static int NBH264NalTypeKeyFrame_get() { return 5; }
	public static int NBH264NalTypeSEI_get() { return 6; }
	public static int NBH264NalTypeSPS_get() { return 7; }
	public static int NBH264NalTypePPS_get() { return 8; }
	public static int NBH264NalTypeAUD_get() { return 9; }

	// ---- frames
	private static class Frame {
		byte[] data;
		long timestamp, width, height;
		boolean video, keyFrame;
		int codec = CODEC_UNKNOWN, pixelFormat, sampleFormat;

		Frame(byte[] data, int length, long timestamp, boolean video, boolean keyFrame) {
			this.data = data == null ? new byte[0] : Arrays.copyOf(data, Math.max(0, Math.min(length, data.length)));
			this.timestamp = timestamp;
			this.video = video;
			this.keyFrame = keyFrame;
		}

		Frame copy() {
			Frame f = new Frame(data, data.length, timestamp, video, keyFrame);
			f.width = width; f.height = height; f.codec = codec; f.pixelFormat = pixelFormat; f.sampleFormat = sampleFormat;
			return f;
		}
	}

	private static Frame frame(long handle) {
		Frame f = obj(handle);
		return f != null ? f : new Frame(null, 0, 0, false, false);
	}

	/** H.264 NAL unit types found in an Annex-B buffer (or of a bare NAL unit), as a bit mask. */
	private static int nalTypes(byte[] d) {
		int mask = 0;
		for (int i = 0; i + 3 < d.length; i++) {
			if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) mask |= 1 << (d[i + 3] & 0x1F);
		}
		return mask != 0 || d.length == 0 ? mask : 1 << (d[0] & 0x1F);
	}

	private static int nalType(int nalUnit) {
		int type = nalUnit & 0x1F;
		return type == 1 || (type >= 5 && type <= 9) ? type : 0;
	}

	private static boolean hasSlice(byte[] d) { return (nalTypes(d) & ((1 << 1) | (1 << 5))) != 0; }

	public static long NBDecodedMediaFrame_SWIGUpcast(long ptr) { return ptr; }
	public static long NBEncodedMediaFrame_SWIGUpcast(long ptr) { return ptr; }
	public static long new_NBMediaFrame__SWIG_0(byte[] payload, long timestamp, long payloadLength, boolean isVideo, boolean isKeyFrame, boolean useCopy) { return put(new Frame(payload, (int) payloadLength, timestamp, isVideo, isKeyFrame)); }
	public static long new_NBMediaFrame__SWIG_1(long origPtr, NBMediaFrame orig) { return put(frame(origPtr).copy()); }
	public static long new_NBDecodedMediaFrame(long srcFramePtr, NBDecodedMediaFrame srcFrame) { return put(frame(srcFramePtr).copy()); }
	public static long new_NBEncodedMediaFrame(long srcFramePtr, NBEncodedMediaFrame srcFrame) { return put(frame(srcFramePtr).copy()); }
	public static int NBMediaFrame_getPayload(long ptr, NBMediaFrame self, byte[] payload, long maxLength) {
		byte[] data = frame(ptr).data;
		int n = (int) Math.min(Math.min(maxLength, payload.length), data.length);
		System.arraycopy(data, 0, payload, 0, n);
		return n;
	}
	public static long NBMediaFrame_getPayloadLength(long ptr, NBMediaFrame self) { return frame(ptr).data.length; }
	public static long NBMediaFrame_getTimestamp(long ptr, NBMediaFrame self) { return frame(ptr).timestamp; }
	public static boolean NBMediaFrame_isVideo(long ptr, NBMediaFrame self) { return frame(ptr).video; }
	public static boolean NBMediaFrame_isKeyFrame(long ptr, NBMediaFrame self) { return frame(ptr).keyFrame; }
	public static void NBMediaFrame_setTimestamp(long ptr, NBMediaFrame self, long timestamp) { frame(ptr).timestamp = timestamp; }
	public static double NBMediaFrame_getCurrentMemorySize(long ptr, NBMediaFrame self) { return frame(ptr).data.length; }
	public static double NBDecodedMediaFrame_getCurrentMemorySize(long ptr, NBDecodedMediaFrame self) { return frame(ptr).data.length; }

	public static long NBDecodedMediaFrame_buildAudioFrame(byte[] audioBuffer, int bufferSize, long timestamp, int sampleFormat, boolean copyBuffer) {
		Frame f = new Frame(audioBuffer, bufferSize, timestamp, false, false);
		f.sampleFormat = sampleFormat;
		return loose(f);
	}
	public static long NBDecodedMediaFrame_buildVideoFrame(byte[] videoBuffer, int width, long yuvFramePtr, NBYUVFrame yuvFrame, long timestamp, int pixelFormat, long layoutWidth, long layoutHeight, boolean copyBuffer) {
		byte[] data = videoBuffer;
		if (data == null) {
			Map<String, Object> yuv = rec(yuvFramePtr);
			ByteArrayOutputStream planes = new ByteArrayOutputStream();
			for (String plane : new String[] { "y", "u", "v" }) {
				byte[] p = (byte[]) yuv.get(plane);
				if (p != null) planes.write(p, 0, p.length);
			}
			data = planes.toByteArray();
		}
		Frame f = new Frame(data, data.length, timestamp, true, false);
		f.pixelFormat = pixelFormat; f.width = layoutWidth; f.height = layoutHeight;
		return loose(f);
	}
	public static long NBDecodedMediaFrame_getWidth(long ptr, NBDecodedMediaFrame self) { return frame(ptr).width; }
	public static long NBDecodedMediaFrame_getHeight(long ptr, NBDecodedMediaFrame self) { return frame(ptr).height; }
	public static int NBDecodedMediaFrame_getPixelFormat(long ptr, NBDecodedMediaFrame self) { return frame(ptr).pixelFormat; }
	public static int NBDecodedMediaFrame_getSampleFormat(long ptr, NBDecodedMediaFrame self) { return frame(ptr).sampleFormat; }
	public static long NBDecodedMediaFrame_getYuvFrame(long ptr, NBDecodedMediaFrame self) {
		Frame f = frame(ptr);
		int luma = (int) (f.width * f.height);
		if (f.pixelFormat != PIXEL_YUV420 || luma == 0 || f.data.length < luma * 3 / 2) return 0;
		return loose(yuv(Arrays.copyOfRange(f.data, 0, luma), Arrays.copyOfRange(f.data, luma, luma * 5 / 4), Arrays.copyOfRange(f.data, luma * 5 / 4, luma * 3 / 2)));
	}
	public static String NBDecodedMediaFrame_getDescription(long ptr, NBDecodedMediaFrame self) {
		Frame f = frame(ptr);
		return (f.video ? "video " + f.width + "x" + f.height + " " + name(PIXELS, f.pixelFormat) : "audio " + name(SAMPLES, f.sampleFormat)) + ", " + f.data.length + " bytes, ts " + f.timestamp;
	}
	public static String NBDecodedMediaFrame_getPixelFormatString(int pixelFormat) { return name(PIXELS, pixelFormat); }
	public static String NBDecodedMediaFrame_getSampleFormatString(int sampleFormat) { return name(SAMPLES, sampleFormat); }

	public static long NBEncodedMediaFrame_buildAudioFrame(byte[] audioBuffer, int bufferSize, long timestamp, int codecType, boolean copyBuffer) {
		Frame f = new Frame(audioBuffer, bufferSize, timestamp, false, false);
		f.codec = codecType;
		return loose(f);
	}
	public static long NBEncodedMediaFrame_buildVideoFrame(byte[] videoBuffer, int bufferSize, long timestamp, boolean isKeyFrame, int codecType, boolean copyBuffer) {
		Frame f = new Frame(videoBuffer, bufferSize, timestamp, true, isKeyFrame);
		f.codec = codecType;
		return loose(f);
	}
	public static boolean NBEncodedMediaFrame_isParameterFrame(long ptr, NBEncodedMediaFrame self) { int t = nalTypes(frame(ptr).data); return t != 0 && (t & ((1 << 7) | (1 << 8))) == t; }
	public static int NBEncodedMediaFrame_getH264NalType(long ptr, NBEncodedMediaFrame self) { return nalType(Integer.numberOfTrailingZeros(nalTypes(frame(ptr).data))); }
	public static int NBEncodedMediaFrame_getH264NalTypeFromNalUnit(short nalUnit) { return nalType(nalUnit); }
	public static String NBEncodedMediaFrame_getH264NalTypeString(int nalType) { return name(NAL_TYPES, nalType); }
	public static int NBEncodedMediaFrame_getCodecType(long ptr, NBEncodedMediaFrame self) { return frame(ptr).codec; }
	public static int NBEncodedMediaFrame_getCodecTypeFromPayloadType(int payloadType) { return payloadType == 0 ? CODEC_PCMU : payloadType == 26 ? CODEC_JPEG : NBEncodedMediaFrame_isH264VideoPayloadType(payloadType) ? CODEC_H264 : CODEC_UNKNOWN; }
	public static String NBEncodedMediaFrame_getCodecTypeString(int codecType) { return name(CODECS, codecType); }
	public static boolean NBEncodedMediaFrame_isKnownAudioPayloadType(int payloadType) { return payloadType == 0; }
	public static boolean NBEncodedMediaFrame_isKnownVideoPayloadType(int payloadType) { return payloadType == 26 || NBEncodedMediaFrame_isH264VideoPayloadType(payloadType); }
	public static boolean NBEncodedMediaFrame_isH264VideoPayloadType(int payloadType) { return payloadType >= 96 && payloadType <= 127; }

	private static Map<String, Object> yuv(byte[] y, byte[] u, byte[] v) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("y", y); map.put("u", u); map.put("v", v);
		return map;
	}
	private static int plane(long ptr, String plane, byte[] dst, int len) {
		byte[] p = (byte[]) rec(ptr).get(plane);
		int n = p == null ? 0 : Math.min(Math.min(len, dst.length), p.length);
		if (n > 0) System.arraycopy(p, 0, dst, 0, n);
		return n;
	}
	private static int planeLength(long ptr, String plane) { byte[] p = (byte[]) rec(ptr).get(plane); return p == null ? 0 : p.length; }
	public static long new_NBYUVFrame__SWIG_0(byte[] yraw, byte[] ucrraw, byte[] vcrraw, int luma_stride, int chroma_stride, int height) {
		return put(yuv(Arrays.copyOf(yraw, Math.min(yraw.length, luma_stride * height)), Arrays.copyOf(ucrraw, Math.min(ucrraw.length, chroma_stride * height / 2)),
				Arrays.copyOf(vcrraw, Math.min(vcrraw.length, chroma_stride * height / 2))));
	}
	public static long new_NBYUVFrame__SWIG_1(long rhsPtr, NBYUVFrame rhs) { return put(new HashMap<String, Object>(rec(rhsPtr))); }
	public static int NBYUVFrame_getLumaLength(long ptr, NBYUVFrame self) { return planeLength(ptr, "y"); }
	public static int NBYUVFrame_getChromaBLength(long ptr, NBYUVFrame self) { return planeLength(ptr, "u"); }
	public static int NBYUVFrame_getChromaRLength(long ptr, NBYUVFrame self) { return planeLength(ptr, "v"); }
	public static int NBYUVFrame_getLuma(long ptr, NBYUVFrame self, byte[] dst, int len) { return plane(ptr, "y", dst, len); }
	public static int NBYUVFrame_getChromaB(long ptr, NBYUVFrame self, byte[] dst, int len) { return plane(ptr, "u", dst, len); }
	public static int NBYUVFrame_getChromaR(long ptr, NBYUVFrame self, byte[] dst, int len) { return plane(ptr, "v", dst, len); }

	public static long new_NBBitmap__SWIG_0(byte[] bitmapData, int width, int height) { return struct("data", bitmapData == null ? new byte[0] : bitmapData.clone(), "width", width, "height", height); }
	public static long new_NBBitmap__SWIG_1(long sourceBitmapPtr, NBBitmap sourceBitmap) { return put(new HashMap<String, Object>(rec(sourceBitmapPtr))); }
	public static int NBBitmap_getWidth(long ptr, NBBitmap self) { return (int) num(ptr, "width"); }
	public static int NBBitmap_getHeight(long ptr, NBBitmap self) { return (int) num(ptr, "height"); }
	public static long NBBitmap_getDataLength(long ptr, NBBitmap self) { Object data = rec(ptr).get("data"); return data instanceof byte[] ? ((byte[]) data).length : 0; }

	public static long new_NBColor__SWIG_0() { return struct("r", 0f, "g", 0f, "b", 0f, "a", 0f); }
	public static long new_NBColor__SWIG_1(float red, float green, float blue, float alpha) { return struct("r", red, "g", green, "b", blue, "a", alpha); }
	public static long new_NBOverlayLayout__SWIG_0() { return struct(); }
	public static long new_NBOverlayLayout__SWIG_1(long x, long y, long width, long height, int originType, boolean viewportBased) { return struct("x", x, "y", y, "width", width, "height", height, "originType", originType, "viewportBased", viewportBased); }
	public static long new_NBOverlayLayout__SWIG_2(long x, long y, long width, long height, int originType) { return struct("x", x, "y", y, "width", width, "height", height, "originType", originType); }
	public static long new_NBOverlayLayout__SWIG_3(long x, long y, long width, long height) { return struct("x", x, "y", y, "width", width, "height", height); }
	public static boolean NBOverlayLayout_isEmpty(long ptr, NBOverlayLayout self) { return num(ptr, "width") == 0 || num(ptr, "height") == 0; }
	public static long new_NBStreamInfo() { return struct(); }
	public static long new_NBRecordingInfo() { return struct(); }
	public static long new_NBRecordedFileInfo() { return struct(); }

	// ---- the media manager
	private static final long manager = put(null);
	private static int logLevel = 0;
	private static NBExternalLoggerInterface logger = null;
	private static NBMemoryEventCallback memoryCallback = null;
	private static boolean monitoring = false;
	private static boolean encoderReady = false;

	private static class Stream {
		String id;
		long width, height, videoCodecId, audioCodecId;
		NBStreamEventCallback callback;
		ByteArrayOutputStream accessUnit = new ByteArrayOutputStream();
		long accessUnitTimestamp;
		boolean accessUnitKey;
		Frame lastVideo;
		ArrayDeque<Frame> audio = new ArrayDeque<Frame>();
	}

	private static final Map<String, Stream> streams = new ConcurrentHashMap<String, Stream>();

	private static void log(int level, String message) {
		NBExternalLoggerInterface target = logger;
		if (target != null && level <= logLevel) target.printLog(NBLogLevel.swigToEnum(level), "[MediaManager] " + message);
	}

	public static long NBMediaManager_getInstance() { return manager; }
	public static void NBMediaManager_testLog(long ptr, NBMediaManager self, String value) { log(LOG_INFO, value); }
	public static void NBMediaManager_setLogLevel(long ptr, NBMediaManager self, int level) { logLevel = level; }
	public static void NBMediaManager_setExternalLogger(long ptr, NBMediaManager self, long externalLoggerPtr, NBExternalLoggerInterface externalLogger) { logger = externalLogger; }
	public static int NBMediaManager_enableMemoryManagement__SWIG_0(long ptr, NBMediaManager self, long memoryEventCallbackPtr, NBMemoryEventCallback memoryEventCallback, double flushMemorySize) { return NBMediaManager_enableMemoryManagement__SWIG_1(ptr, self, memoryEventCallbackPtr, memoryEventCallback); }
	public static int NBMediaManager_enableMemoryManagement__SWIG_1(long ptr, NBMediaManager self, long memoryEventCallbackPtr, NBMemoryEventCallback memoryEventCallback) {
		if (memoryEventCallback == null) return error("MEMORY_CALLBACK_IS_NOT_ASSIGNED");
		memoryCallback = memoryEventCallback;
		return NONE;
	}
	public static int NBMediaManager_disableMemoryManagement(long ptr, NBMediaManager self) { memoryCallback = null; return NONE; }
	public static void NBMediaManager_startMonitoring(long ptr, NBMediaManager self) { monitoring = true; }
	public static void NBMediaManager_stopMonitoring(long ptr, NBMediaManager self) { monitoring = false; }
	public static float NBMediaManager_getLastRenderFps(long ptr, NBMediaManager self) { return 0; }
	public static void NBMediaManager_dropFrameRate(long ptr, NBMediaManager self) { }
	public static void NBMediaManager_setOutPixelFormat(long ptr, NBMediaManager self, int pixelFormat) { }
	public static int NBMediaManager_getStreamCount(long ptr, NBMediaManager self) { return streams.size(); }
	public static int NBMediaManager_removeAllStream(long ptr, NBMediaManager self) { for (String id : streams.keySet()) NBMediaManager_closeMediaStreamSession(ptr, self, id); return NONE; }

	public static int NBMediaManager_openMediaStreamSession(long ptr, NBMediaManager self, String streamId, long streamInfoPtr, NBStreamInfo streamInfo, long streamEventCallbackPtr, NBStreamEventCallback streamEventCallback) {
		if (streamInfo == null || streamInfoPtr == 0) return error("STREAM_INFO_IS_NOT_EXIST");
		Stream s = new Stream();
		s.id = streamId;
		s.width = num(streamInfoPtr, "videoWidth");
		s.height = num(streamInfoPtr, "videoHeight");
		s.videoCodecId = num(streamInfoPtr, "videoCodecId");
		s.audioCodecId = num(streamInfoPtr, "audioCodecId");
		s.callback = streamEventCallback;
		streams.put(streamId, s);
		log(LOG_INFO, "open " + streamId + " " + s.width + "x" + s.height + " video " + s.videoCodecId + " audio " + s.audioCodecId);
		return NONE;
	}

	public static int NBMediaManager_closeMediaStreamSession(long ptr, NBMediaManager self, String streamId) {
		Stream s = streams.remove(streamId);
		if (s == null) return error("SESSION_IS_NOT_EXIST");
		Recording r = recording;
		if (r != null && streamId.equals(r.streamId)) NBMediaManager_finishRecording(ptr, self);
		log(LOG_INFO, "close " + streamId);
		return NONE;
	}

	public static int NBMediaManager_setOutVideoSize(long ptr, NBMediaManager self, String streamId, long width, long height) {
		Stream s = streams.get(streamId);
		if (s == null) return error("SESSION_IS_NOT_EXIST");
		if (width <= 0 || height <= 0) return error("STREAM_OUT_SIZE_IS_INVALID");
		s.width = width;
		s.height = height;
		return NONE;
	}

	private static int u16(byte[] b, int i) { return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF); }

	public static int NBMediaManager_offerRtpPacket(long ptr, NBMediaManager self, String streamId, byte[] rtp, long len) {
		Stream s = streams.get(streamId);
		if (s == null) return error("SESSION_IS_NOT_EXIST");
		int end = (int) Math.min(len, rtp.length);
		if (end < 12) return error("RTP_PACKET_TOO_SMALL");
		if ((rtp[0] & 0xC0) != 0x80) return error("RTP_INVALID_VERSION");
		int offset = 12 + 4 * (rtp[0] & 0x0F);
		if ((rtp[0] & 0x20) != 0) end -= rtp[end - 1] & 0xFF;
		if ((rtp[0] & 0x10) != 0 && offset + 4 <= end) offset += 4 + 4 * u16(rtp, offset + 2);
		if (offset >= end) return error("RTP_PACKET_TOO_SMALL");
		int payloadType = rtp[1] & 0x7F;
		long timestamp = ((long) u16(rtp, 4) << 16) | u16(rtp, 6);
		synchronized (s) {
			if (payloadType == s.audioCodecId) {
				Frame f = new Frame(rtp, end, timestamp, false, false);
				f.data = Arrays.copyOfRange(rtp, offset, end);
				f.codec = CODEC_PCMU;
				audioIn(s, f);
			} else if (payloadType == s.videoCodecId) {
				if (s.accessUnit.size() > 0 && timestamp != s.accessUnitTimestamp) videoFrameDone(s);
				s.accessUnitTimestamp = timestamp;
				int type = rtp[offset] & 0x1F;
				if (type >= 1 && type <= 23) {
					appendNal(s, rtp, offset, end - offset);
				} else if (type == 24) {
					for (int i = offset + 1; i + 2 <= end; ) {
						int size = u16(rtp, i);
						i += 2;
						if (i + size > end) break;
						appendNal(s, rtp, i, size);
						i += size;
					}
				} else if (type == 28 && end - offset > 2) {
					int header = rtp[offset + 1];
					if ((header & 0x80) != 0) {
						s.accessUnit.write(new byte[] { 0, 0, 0, 1, (byte) ((rtp[offset] & 0xE0) | (header & 0x1F)) }, 0, 5);
						s.accessUnitKey |= (header & 0x1F) == 5;
					}
					s.accessUnit.write(rtp, offset + 2, end - offset - 2);
				}
				if ((rtp[1] & 0x80) != 0) videoFrameDone(s);
			}
		}
		return NONE;
	}

	private static void appendNal(Stream s, byte[] b, int offset, int length) {
		s.accessUnit.write(new byte[] { 0, 0, 0, 1 }, 0, 4);
		s.accessUnit.write(b, offset, length);
		s.accessUnitKey |= (b[offset] & 0x1F) == 5;
	}

	/** An access unit is a picture once it holds a slice; parameter sets alone wait for the next one. */
	private static void videoFrameDone(Stream s) {
		byte[] data = s.accessUnit.toByteArray();
		if (!hasSlice(data)) return;
		Frame f = new Frame(data, data.length, s.accessUnitTimestamp, true, s.accessUnitKey);
		f.codec = CODEC_H264;
		s.accessUnit.reset();
		s.accessUnitKey = false;
		videoDecoded(s, f);
	}

	private static void videoDecoded(Stream s, Frame f) {
		s.lastVideo = f;
		record(s, f);
		if (s.callback != null) s.callback.onVideoDecodingSuccess();
	}

	/** u-law audio is decoded to 16-bit little-endian PCM; the newest 50 frames are kept. */
	private static void audioIn(Stream s, Frame f) {
		record(s, f);
		if (f.codec == CODEC_PCMU) {
			byte[] pcm = new byte[f.data.length * 2];
			for (int i = 0; i < f.data.length; i++) {
				int sample = ulawToLinear(f.data[i]);
				pcm[2 * i] = (byte) sample;
				pcm[2 * i + 1] = (byte) (sample >> 8);
			}
			f = new Frame(pcm, pcm.length, f.timestamp, false, false);
		}
		f.sampleFormat = SAMPLE_S16;
		synchronized (s.audio) {
			s.audio.add(f);
			while (s.audio.size() > 50) s.audio.poll();
		}
	}

	public static int NBMediaManager_offerMediaFrame__SWIG_0(long ptr, NBMediaManager self, String streamId, long decodedMediaFramePtr, NBDecodedMediaFrame decodedMediaFrame) {
		Stream s = streams.get(streamId);
		if (s == null) return error("SESSION_IS_NOT_EXIST");
		Frame f = frame(decodedMediaFramePtr).copy();
		synchronized (s) {
			if (f.video) videoDecoded(s, f); else audioIn(s, f);
		}
		return NONE;
	}

	public static int NBMediaManager_offerMediaFrame__SWIG_1(long ptr, NBMediaManager self, String streamId, long encodedMediaFramePtr, NBEncodedMediaFrame encodedMediaFrame) {
		Stream s = streams.get(streamId);
		if (s == null) return error("SESSION_IS_NOT_EXIST");
		Frame f = frame(encodedMediaFramePtr);
		synchronized (s) {
			if (!f.video) {
				audioIn(s, f.copy());
			} else {
				s.accessUnit.write(f.data, 0, f.data.length);
				s.accessUnitTimestamp = f.timestamp;
				s.accessUnitKey |= f.keyFrame;
				videoFrameDone(s);
			}
		}
		return NONE;
	}

	/** The picture of a frame: RGB 565 at the stream's size, the frame's bytes repeated to fill it. */
	private static byte[] picture(Frame f, long width, long height) {
		byte[] rgb = new byte[(int) Math.max(0, width * height * 2)];
		for (int i = 0; f.data.length > 0 && i < rgb.length; i++) rgb[i] = f.data[i % f.data.length];
		return rgb;
	}

	private static long pictureFrame(Stream s, Frame f) {
		byte[] rgb = picture(f, s.width, s.height);
		Frame p = new Frame(rgb, rgb.length, f.timestamp, true, f.keyFrame);
		p.width = s.width; p.height = s.height; p.pixelFormat = PIXEL_RGB565;
		return loose(p);
	}

	public static long NBMediaManager_getSnapShot(long ptr, NBMediaManager self, String streamId) {
		Stream s = streams.get(streamId);
		Frame f = s == null ? null : s.lastVideo;
		return f == null ? 0 : pictureFrame(s, f);
	}

	public static long NBMediaManager_getDecodedVideoFrame(long ptr, NBMediaManager self, String streamId, double timeout) { return NBMediaManager_getSnapShot(ptr, self, streamId); }
	public static int NBMediaManager_getVideoOutBufferLength(long ptr, NBMediaManager self, String streamId) { Stream s = streams.get(streamId); return s == null ? error("SESSION_IS_NOT_EXIST") : s.lastVideo == null ? 0 : 1; }

	public static int NBMediaManager_getAudioOutBufferLength(long ptr, NBMediaManager self, String streamId) {
		Stream s = streams.get(streamId);
		if (s == null) return error("SESSION_IS_NOT_EXIST");
		synchronized (s.audio) {
			return s.audio.isEmpty() ? error("STREAM_AUDIO_QUEUE_IS_EMPTY") : s.audio.peek().data.length;
		}
	}

	public static long NBMediaManager_getCurrentAudioFrame(long ptr, NBMediaManager self, String streamId) {
		Stream s = streams.get(streamId);
		if (s == null) return 0;
		synchronized (s.audio) {
			Frame f = s.audio.poll();
			return f == null ? 0 : loose(f);
		}
	}

	// ---- talk: 16-bit little-endian PCM to G.711 u-law
	private static int ulawToLinear(byte ulaw) {
		int u = ~ulaw & 0xFF;
		int sample = ((((u & 0x0F) << 3) + 0x84) << ((u >> 4) & 7)) - 0x84;
		return (u & 0x80) != 0 ? -sample : sample;
	}

	private static byte linearToUlaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		if (sample < 0) sample = -sample;
		sample = Math.min(sample, 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
		return (byte) ~(sign | (exponent << 4) | ((sample >> (exponent + 3)) & 0x0F));
	}

	public static void NBMediaManager_initPCMUEncoder(long ptr, NBMediaManager self, long bufferSize, long frequent) { encoderReady = true; }
	public static void NBMediaManager_clearPCMUEncoder(long ptr, NBMediaManager self) { encoderReady = false; }

	public static int NBMediaManager_encodePCMUFrame(long ptr, NBMediaManager self, byte[] inputBuf, int inputSize, byte[] outputBuf, int outputSize) {
		if (!encoderReady) return error("ENCODER_IS_NOT_READY");
		int samples = Math.min(inputSize, inputBuf.length) / 2;
		if (outputSize < samples || outputBuf.length < samples) return error("OUTBUF_TOO_SMALL");
		for (int i = 0; i < samples; i++) outputBuf[i] = linearToUlaw((short) ((inputBuf[2 * i] & 0xFF) | (inputBuf[2 * i + 1] << 8)));
		return samples;
	}

	// ---- recorder: <basePath>/raw_media.strm holds records (video flag, key flag, milliseconds from
	// the start, length, bytes) from the first video frame on; raw_media.info the stream and the names.
	private static final String MEDIA_FILE = "raw_media.strm", INFO_FILE = "raw_media.info";
	private static final String[] STRING_KEYS = { "name", "serial", "user" };

	private static class Recording {
		String streamId, basePath;
		double maxDuration, duration;
		Map<String, Object> info = new HashMap<String, Object>();
		NBRecordingEventCallback callback;
		DataOutputStream out;
		long startMillis;
		int reportedSecond = -1;
		Frame lastVideo;
		long width, height;
	}

	private static String recorderStream = null;
	private static volatile Recording recording = null;
	private static final Object recordLock = new Object();

	public static int NBMediaManager_enableRecorder(long ptr, NBMediaManager self, String recorderDownloadPath) { recorderStream = recorderDownloadPath; return NONE; }
	public static void NBMediaManager_disableRecorder(long ptr, NBMediaManager self) { recorderStream = null; }

	public static int NBMediaManager_startRecording(long ptr, NBMediaManager self, long recordingInfoPtr, NBRecordingInfo recordingInfo, long recordingEventCallbackPtr, NBRecordingEventCallback recordingEventCallback) {
		synchronized (recordLock) {
			Stream s = recorderStream == null ? null : streams.get(recorderStream);
			if (s == null) return error("RECORDER_IS_NOT_ENABLED");
			if (recording != null) return error("RECORDING_ALREADY_STARTED");
			Recording r = new Recording();
			r.streamId = s.id;
			r.basePath = str(recordingInfoPtr, "basePath");
			r.maxDuration = dbl(recordingInfoPtr, "maxDuration");
			r.callback = recordingEventCallback;
			r.width = s.width;
			r.height = s.height;
			for (String key : STRING_KEYS) r.info.put(key, str(recordingInfoPtr, key));
			r.info.put("videoCodecId", s.videoCodecId);
			r.info.put("videoWidth", s.width);
			r.info.put("videoHeight", s.height);
			r.info.put("audioCodecId", s.audioCodecId);
			r.info.put("audioSamplingRate", 8000L);
			r.info.put("audioChannels", 1L);
			try {
				File dir = new File(r.basePath);
				dir.mkdirs();
				r.out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, MEDIA_FILE))));
				writeInfo(r);
			} catch (IOException e) {
				log(LOG_INFO, "startRecording: " + e);
				return error("RECORDER_IS_NOT_ENABLED");
			}
			recording = r;
			return NONE;
		}
	}

	private static void writeInfo(Recording r) throws IOException {
		Properties p = new Properties();
		for (Map.Entry<String, Object> e : r.info.entrySet()) if (e.getValue() != null) p.setProperty(e.getKey(), e.getValue().toString());
		p.setProperty("duration", Double.toString(r.duration));
		p.setProperty("videoFrameRate", Long.toString(r.duration > 0 ? Math.round(count(r) / r.duration) : 0));
		p.setProperty("videoClockRate", "1000");
		p.setProperty("startTimestamp", Long.toString(r.startMillis));
		p.setProperty("endTimestamp", Long.toString(r.startMillis == 0 ? 0 : r.startMillis + Math.round(r.duration * 1000)));
		FileOutputStream out = new FileOutputStream(new File(r.basePath, INFO_FILE));
		try {
			p.store(out, "recorded by the media stand-in");
		} finally {
			out.close();
		}
	}

	private static int count(Recording r) { Object n = r.info.get("frames"); return n == null ? 0 : ((Number) n).intValue(); }

	private static void record(Stream s, Frame f) {
		Recording r = recording;
		if (r == null || !s.id.equals(r.streamId)) return;
		boolean started, progress = false, full = false;
		synchronized (recordLock) {
			if (recording != r || (r.startMillis == 0 && !f.video)) return;
			started = r.startMillis == 0;
			long now = System.currentTimeMillis();
			if (started) r.startMillis = now;
			try {
				r.out.writeBoolean(f.video);
				r.out.writeBoolean(f.keyFrame);
				r.out.writeLong(now - r.startMillis);
				r.out.writeInt(f.data.length);
				r.out.write(f.data);
			} catch (IOException e) {
				log(LOG_INFO, "record: " + e);
			}
			if (f.video) {
				r.lastVideo = f;
				r.info.put("frames", count(r) + 1);
			}
			r.duration = (now - r.startMillis) / 1000.0;
			if ((int) r.duration > r.reportedSecond) {
				r.reportedSecond = (int) r.duration;
				progress = true;
			}
			full = r.maxDuration > 0 && r.duration >= r.maxDuration;
		}
		if (r.callback != null && (started || progress)) r.callback.onRecordingProgress(started ? 0 : r.duration);
		if (full) NBMediaManager_finishRecording(manager, null);
	}

	public static boolean NBMediaManager_finishRecording(long ptr, NBMediaManager self) {
		Recording r;
		synchronized (recordLock) {
			r = recording;
			if (r == null) return false;
			recording = null;
			try {
				r.out.close();
				writeInfo(r);
			} catch (IOException e) {
				log(LOG_INFO, "finishRecording: " + e);
			}
		}
		if (r.callback != null) r.callback.onRecordingFinished(r.duration);
		return true;
	}

	public static double NBMediaManager_getCurrentRecordingDuration(long ptr, NBMediaManager self) { Recording r = recording; return r == null ? 0 : r.duration; }

	public static int NBMediaManager_getCurrentRecordingSnapShotSize(long ptr, NBMediaManager self) {
		Recording r = recording;
		if (r == null) return error("RECORDING_IS_NOT_STARTED");
		return r.lastVideo == null ? error("RECORDING_SNAPSHOT_IS_NOT_EXIST") : (int) (r.width * r.height * 2);
	}

	public static int NBMediaManager_getCurrentRecordingSnapShot(long ptr, NBMediaManager self, byte[] buffer, int bufferSize) {
		Recording r = recording;
		if (r == null) return error("RECORDING_IS_NOT_STARTED");
		if (r.lastVideo == null) return error("RECORDING_SNAPSHOT_IS_NOT_EXIST");
		byte[] rgb = picture(r.lastVideo, r.width, r.height);
		if (bufferSize < rgb.length || buffer.length < rgb.length) return error("OUTBUF_TOO_SMALL");
		System.arraycopy(rgb, 0, buffer, 0, rgb.length);
		return NONE;
	}

	/** Infos handed out without ownership stay, one per path and refreshed in place, until cleaned up. */
	private static final Map<String, Long> recordedInfos = new ConcurrentHashMap<String, Long>();

	public static long NBMediaManager_getRecordedFileInfo(long ptr, NBMediaManager self, String recordedFileName) {
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(new File(recordedFileName, INFO_FILE));
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return 0;
		}
		Long handle = recordedInfos.get(recordedFileName);
		if (handle == null || obj(handle) == null) {
			handle = put(new HashMap<String, Object>());
			recordedInfos.put(recordedFileName, handle);
		}
		Map<String, Object> info = rec(handle);
		for (String key : p.stringPropertyNames()) {
			String value = p.getProperty(key);
			try {
				info.put(key, Arrays.asList(STRING_KEYS).contains(key) ? value : key.equals("duration") ? (Object) Double.valueOf(value) : (Object) Long.valueOf(value));
			} catch (NumberFormatException e) {
				info.put(key, value);
			}
		}
		return handle;
	}

	public static void NBMediaManager_cleanUpRecordedFileInfos(long ptr, NBMediaManager self) {
		for (Long handle : recordedInfos.values()) free(handle);
		recordedInfos.clear();
	}

	private static boolean readRecord(DataInputStream in, Frame[] out) throws IOException {
		try {
			boolean video = in.readBoolean();
			boolean key = in.readBoolean();
			long millis = in.readLong();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			out[0] = new Frame(data, data.length, millis, video, key);
			out[0].codec = video ? CODEC_H264 : CODEC_PCMU;
			return true;
		} catch (EOFException e) {
			return false;
		}
	}

	private static DataInputStream openMedia(String dir) throws IOException {
		return new DataInputStream(new BufferedInputStream(new FileInputStream(new File(dir, MEDIA_FILE))));
	}

	// ---- recording player: frames go back through onParseMediaFrame at their recorded pace
	private static class Player {
		String path;
		NBRecordingEventCallback callback;
		volatile boolean stopped;
		Thread thread;
	}

	private static volatile Player player = null;

	public static void NBMediaManager_initRecordingPlayer(long ptr, NBMediaManager self, String recordingFilePath, long recordingEventCallbackPtr, NBRecordingEventCallback recordingEventCallback) {
		NBMediaManager_stopRecordingPlay(ptr, self);
		Player p = new Player();
		p.path = recordingFilePath;
		p.callback = recordingEventCallback;
		player = p;
	}

	public static boolean NBMediaManager_isReadyToRecordingPlay(long ptr, NBMediaManager self) { Player p = player; return p != null && p.thread == null && new File(p.path, MEDIA_FILE).isFile(); }

	/** The caller gives the position to start from in seconds. */
	public static boolean NBMediaManager_startRecordingPlay(long ptr, NBMediaManager self, final double startingProgressRatio) {
		final Player p = player;
		if (!NBMediaManager_isReadyToRecordingPlay(ptr, self)) return false;
		final long info = NBMediaManager_getRecordedFileInfo(ptr, self, p.path);
		p.thread = new Thread("RecordingPlayer") {
			@Override
			public void run() {
				boolean done = false;
				try {
					DataInputStream in = openMedia(p.path);
					try {
						if (p.callback != null) p.callback.onPlaybackStart(p.path, dbl(info, "duration"));
						long startMillis = (long) (startingProgressRatio * 1000), begin = System.currentTimeMillis();
						Frame[] f = new Frame[1];
						while (!p.stopped && readRecord(in, f)) {
							if (f[0].timestamp < startMillis) continue;
							long wait = f[0].timestamp - startMillis - (System.currentTimeMillis() - begin);
							if (wait > 0) Thread.sleep(wait);
							if (p.callback != null && !p.stopped) p.callback.onParseMediaFrame(new NBEncodedMediaFrame(loose(f[0]), false));
						}
						done = !p.stopped;
					} finally {
						in.close();
					}
				} catch (IOException e) {
					log(LOG_INFO, "recording play: " + e);
				} catch (InterruptedException e) {
					// stopped
				}
				if (p.callback != null) p.callback.onPlaybackFinished(done);
			}
		};
		p.thread.start();
		return true;
	}

	public static boolean NBMediaManager_stopRecordingPlay(long ptr, NBMediaManager self) {
		Player p = player;
		if (p == null || p.thread == null) return false;
		p.stopped = true;
		p.thread.interrupt();
		return true;
	}

	// ---- muxer: the recording's video frames, in order, as one H.264 Annex-B stream
	private static class Muxer {
		String input, output;
		NBMuxingEventCallback callback;
		volatile boolean cancelled;
		Thread thread;
	}

	private static volatile Muxer muxer = null;

	public static void NBMediaManager_initMuxer(long ptr, NBMediaManager self, String inputFilePath, String outputFilePath, long muxingEventCallbackPtr, NBMuxingEventCallback muxingEventCallback) {
		NBMediaManager_cancelMuxing(ptr, self);
		Muxer m = new Muxer();
		m.input = inputFilePath;
		m.output = outputFilePath;
		m.callback = muxingEventCallback;
		muxer = m;
	}

	public static boolean NBMediaManager_isReadyToMuxing(long ptr, NBMediaManager self) { Muxer m = muxer; return m != null && m.thread == null && new File(m.input, MEDIA_FILE).isFile(); }

	public static boolean NBMediaManager_startMuxing(long ptr, NBMediaManager self) {
		final Muxer m = muxer;
		if (!NBMediaManager_isReadyToMuxing(ptr, self)) return false;
		final long total = new File(m.input, MEDIA_FILE).length();
		m.thread = new Thread("Muxer") {
			@Override
			public void run() {
				boolean success = false;
				double progress = 0;
				try {
					DataInputStream in = openMedia(m.input);
					FileOutputStream out = new FileOutputStream(m.output);
					try {
						long read = 0;
						int reported = 0;
						Frame[] f = new Frame[1];
						while (!m.cancelled && readRecord(in, f)) {
							if (f[0].video) out.write(f[0].data);
							read += 14 + f[0].data.length;
							progress = total == 0 ? 1 : (double) read / total;
							if ((int) (progress * 10) > reported && m.callback != null) {
								reported = (int) (progress * 10);
								m.callback.onMuxingProgress(progress);
							}
						}
						success = !m.cancelled;
					} finally {
						in.close();
						out.close();
					}
				} catch (IOException e) {
					log(LOG_INFO, "muxing: " + e);
				}
				if (m.cancelled) {
					new File(m.output).delete();
				} else if (m.callback != null) {
					m.callback.onMuxingFinished(success, m.output, success ? 1.0 : progress);
				}
			}
		};
		m.thread.start();
		return true;
	}

	public static boolean NBMediaManager_cancelMuxing(long ptr, NBMediaManager self) {
		Muxer m = muxer;
		if (m == null || m.thread == null || m.cancelled) return false;
		m.cancelled = true;
		return true;
	}

	// ---- rendering engine: keeps its settings and, per channel, the stream frame it was last given
	private static final int CHANNELS_PER_TYPE[] = { 0, 1, 4, 9, 16, 1 };

	public static long new_NBRenderingEngine(long context, int renderingType, long spinnerBitmapPtr, NBBitmap spinnerBitmap, long rendererEventCallbackPtr, NBRendererEventCallback rendererEventCallback) {
		return struct("channels", context, "renderingType", renderingType, "visiblePage", 0L, "scale", 1f);
	}
	private static int engineSet(long ptr, int channelIndex, String key, Object value) {
		if (channelIndex < 0) return error("CHANNEL_IS_NOT_EXIST");
		set(ptr, key + channelIndex, value);
		return NONE;
	}
	private static int divisions(int renderingType) { return (int) Math.round(Math.sqrt(renderingType >= 0 && renderingType < CHANNELS_PER_TYPE.length ? Math.max(1, CHANNELS_PER_TYPE[renderingType]) : 1)); }
	public static int NBRenderingEngine_calculatedChannelWidth(int width, int renderingType) { return width / divisions(renderingType); }
	public static int NBRenderingEngine_calculatedChannelHeight(int height, int renderingType) { return height / divisions(renderingType); }
	public static void NBRenderingEngine_clear(long ptr, NBRenderingEngine self) { rec(ptr).keySet().removeIf(k -> k.startsWith("frame")); }
	public static void NBRenderingEngine_render(long ptr, NBRenderingEngine self) { set(ptr, "rendered", num(ptr, "rendered") + 1); }
	public static boolean NBRenderingEngine_createBuffers(long ptr, NBRenderingEngine self) { set(ptr, "buffers", true); return true; }
	public static void NBRenderingEngine_destroyBuffers(long ptr, NBRenderingEngine self) { set(ptr, "buffers", false); }
	public static void NBRenderingEngine_setViewportFrame(long ptr, NBRenderingEngine self, int x, int y, int width, int height) { set(ptr, "viewport", new int[] { x, y, width, height }); }
	public static void NBRenderingEngine_setScreenSize(long ptr, NBRenderingEngine self, int width, int height) { set(ptr, "screenWidth", width); set(ptr, "screenHeight", height); }
	public static void NBRenderingEngine_setRenderingType(long ptr, NBRenderingEngine self, int renderingType) { set(ptr, "renderingType", renderingType); }
	public static void NBRenderingEngine_setBackgroundColor(long ptr, NBRenderingEngine self, long backgroundColorPtr, NBColor backgroundColor) { set(ptr, "background", new HashMap<String, Object>(rec(backgroundColorPtr))); }
	public static long NBRenderingEngine_getVisiblePage(long ptr, NBRenderingEngine self) { return num(ptr, "visiblePage"); }
	public static void NBRenderingEngine_setVisiblePage__SWIG_0(long ptr, NBRenderingEngine self, long visiblePage, boolean processInfinitePage) { set(ptr, "visiblePage", visiblePage); }
	public static void NBRenderingEngine_setVisiblePage__SWIG_1(long ptr, NBRenderingEngine self, long visiblePage) { set(ptr, "visiblePage", visiblePage); }
	public static int NBRenderingEngine_getChannelIndexFromLocation(long ptr, NBRenderingEngine self, float x, float y) {
		int[] viewport = (int[]) rec(ptr).get("viewport");
		int n = divisions((int) num(ptr, "renderingType"));
		if (viewport == null || viewport[2] <= 0 || viewport[3] <= 0) return 0;
		int column = (int) Math.max(0, Math.min(n - 1, (x - viewport[0]) * n / viewport[2]));
		int row = (int) Math.max(0, Math.min(n - 1, (y - viewport[1]) * n / viewport[3]));
		return row * n + column;
	}
	public static float NBRenderingEngine_getWidthHeightRatio(long ptr, NBRenderingEngine self, int channelIndex) {
		Object o = rec(ptr).get("frame" + channelIndex);
		Stream s = o instanceof String ? streams.get(o) : null;
		return s == null || s.height == 0 ? 0 : (float) s.width / s.height;
	}
	public static int NBRenderingEngine_setDimmed(long ptr, NBRenderingEngine self, int channelIndex, boolean state) { return engineSet(ptr, channelIndex, "dimmed", state); }
	public static void NBRenderingEngine_setPageCirculation(long ptr, NBRenderingEngine self, boolean value) { set(ptr, "pageCirculation", value); }
	public static void NBRenderingEngine_setAspectFitCenter(long ptr, NBRenderingEngine self, boolean value) { set(ptr, "aspectFitCenter", value); }
	public static void NBRenderingEngine_setScale(long ptr, NBRenderingEngine self, float value, float centerX, float centerY) { set(ptr, "scale", value); }
	public static void NBRenderingEngine_onScaleFinished(long ptr, NBRenderingEngine self) { }
	public static void NBRenderingEngine_setTranslation(long ptr, NBRenderingEngine self, float tx, float ty) { set(ptr, "tx", tx); set(ptr, "ty", ty); }
	public static void NBRenderingEngine_onTranslationFinished(long ptr, NBRenderingEngine self) { }
	public static void NBRenderingEngine_resetTransform(long ptr, NBRenderingEngine self) { set(ptr, "scale", 1f); set(ptr, "tx", 0f); set(ptr, "ty", 0f); }
	public static boolean NBRenderingEngine_isScaled(long ptr, NBRenderingEngine self) { return dbl(ptr, "scale") != 1; }
	public static int NBRenderingEngine_updateMediaManagerFrame(long ptr, NBRenderingEngine self, int channelIndex, String filePath, double position) {
		Stream s = streams.get(filePath);
		return s == null ? error("SESSION_IS_NOT_EXIST") : engineSet(ptr, channelIndex, "frame", filePath);
	}
	public static int NBRenderingEngine_updateRgbFrame(long ptr, NBRenderingEngine self, int channelIndex, long bitmapPtr, NBBitmap bitmap) { return engineSet(ptr, channelIndex, "frame", new HashMap<String, Object>(rec(bitmapPtr))); }
	public static int NBRenderingEngine_updateDefaultBackgroundFrame(long ptr, NBRenderingEngine self) { NBRenderingEngine_clear(ptr, self); return NONE; }
	public static int NBRenderingEngine_showTitle(long ptr, NBRenderingEngine self, int channelIndex, long bitmapPtr, NBBitmap bitmap, long overlayLayoutPtr, NBOverlayLayout overlayLayout) { return engineSet(ptr, channelIndex, "title", true); }
	public static int NBRenderingEngine_hideTitle(long ptr, NBRenderingEngine self, int channelIndex) { return engineSet(ptr, channelIndex, "title", false); }
	public static int NBRenderingEngine_showMessage(long ptr, NBRenderingEngine self, int channelIndex, long bitmapPtr, NBBitmap bitmap, long overlayLayoutPtr, NBOverlayLayout overlayLayout) { return engineSet(ptr, channelIndex, "message", true); }
	public static int NBRenderingEngine_hideMessage(long ptr, NBRenderingEngine self, int channelIndex) { return engineSet(ptr, channelIndex, "message", false); }
	public static void NBRenderingEngine_setSpinnerData(long ptr, NBRenderingEngine self, long bitmapPtr, NBBitmap bitmap, long overlayLayoutPtr, NBOverlayLayout overlayLayout) { set(ptr, "spinnerLayout", new HashMap<String, Object>(rec(overlayLayoutPtr))); }
	public static int NBRenderingEngine_showSpinner(long ptr, NBRenderingEngine self, int channelIndex) { return engineSet(ptr, channelIndex, "spinner", true); }
	public static int NBRenderingEngine_hideSpinner(long ptr, NBRenderingEngine self, int channelIndex) { return engineSet(ptr, channelIndex, "spinner", false); }
	public static void NBRenderingEngine_setRelayIconData(long ptr, NBRenderingEngine self, long bitmapPtr, NBBitmap bitmap, long overlayLayoutPtr, NBOverlayLayout overlayLayout) { set(ptr, "relayIconLayout", new HashMap<String, Object>(rec(overlayLayoutPtr))); }
	public static int NBRenderingEngine_showRelayIcon(long ptr, NBRenderingEngine self, int channelIndex) { return engineSet(ptr, channelIndex, "relayIcon", true); }
	public static int NBRenderingEngine_hideRelayIcon(long ptr, NBRenderingEngine self, int channelIndex) { return engineSet(ptr, channelIndex, "relayIcon", false); }
	public static void NBRenderingEngine_addRelayTimeCharRgbData(long ptr, NBRenderingEngine self, char character, long bitmapPtr, NBBitmap bitmap) { set(ptr, "relayChar" + character, new HashMap<String, Object>(rec(bitmapPtr))); }
	public static void NBRenderingEngine_setRelayTimeTextLayout(long ptr, NBRenderingEngine self, long overlayLayoutPtr, NBOverlayLayout overlayLayout) { set(ptr, "relayTimeLayout", new HashMap<String, Object>(rec(overlayLayoutPtr))); }
	public static void NBRenderingEngine_setRelayTimeTextAlignment(long ptr, NBRenderingEngine self, int textAlignment) { set(ptr, "relayTimeAlignment", textAlignment); }
	public static void NBRenderingEngine_updateRelayTimeText(long ptr, NBRenderingEngine self, int bitmapSize, String str) { set(ptr, "relayTimeText", str); }
	public static void NBRenderingEngine_showRelayTimeText(long ptr, NBRenderingEngine self, int channelIndex) { engineSet(ptr, channelIndex, "relayTime", true); }
	public static void NBRenderingEngine_hideRelayTimeText(long ptr, NBRenderingEngine self, int channelIndex) { engineSet(ptr, channelIndex, "relayTime", false); }
	public static void NBRenderingEngine_setZoomBoxLayout(long ptr, NBRenderingEngine self, long overlayLayoutPtr, NBOverlayLayout overlayLayout) { set(ptr, "zoomBoxLayout", new HashMap<String, Object>(rec(overlayLayoutPtr))); }
	public static void NBRenderingEngine_setZoomBoxColor(long ptr, NBRenderingEngine self, long colorPtr, NBColor color, long backgroundColorPtr, NBColor backgroundColor) { set(ptr, "zoomBoxColor", new HashMap<String, Object>(rec(colorPtr))); }
	public static void NBRenderingEngine_setZoomScaleTextLayout(long ptr, NBRenderingEngine self, long overlayLayoutPtr, NBOverlayLayout overlayLayout, int textAlignment) { set(ptr, "zoomScaleLayout", new HashMap<String, Object>(rec(overlayLayoutPtr))); }
	public static void NBRenderingEngine_addZoomScaleTextRgbData(long ptr, NBRenderingEngine self, char character, long bitmapPtr, NBBitmap bitmap) { set(ptr, "zoomChar" + character, new HashMap<String, Object>(rec(bitmapPtr))); }
	public static int NBRenderingEngine_showZoomBox(long ptr, NBRenderingEngine self, int channelIndex) { return engineSet(ptr, channelIndex, "zoomBox", true); }
	public static int NBRenderingEngine_hideZoomBox(long ptr, NBRenderingEngine self, int channelIndex) { return engineSet(ptr, channelIndex, "zoomBox", false); }
	public static int NBRenderingEngine_updateZoomBoxLayout(long ptr, NBRenderingEngine self, int channelIndex, long overlayLayoutPtr, NBOverlayLayout overlayLayout) { return engineSet(ptr, channelIndex, "zoomBoxLayout", new HashMap<String, Object>(rec(overlayLayoutPtr))); }
	public static int NBRenderingEngine_updateZoomScaleTextLayout(long ptr, NBRenderingEngine self, int channelIndex, long overlayLayoutPtr, NBOverlayLayout overlayLayout) { return engineSet(ptr, channelIndex, "zoomScaleLayout", new HashMap<String, Object>(rec(overlayLayoutPtr))); }

	// ---- generated-style members: struct fields, deletes, directors and the base up-calls (no-ops)
	// NBColor
	public static float NBColor_a_get(long ptr, NBColor self) { return (float) dbl(ptr, "a"); }
	public static float NBColor_b_get(long ptr, NBColor self) { return (float) dbl(ptr, "b"); }
	public static float NBColor_g_get(long ptr, NBColor self) { return (float) dbl(ptr, "g"); }
	public static float NBColor_r_get(long ptr, NBColor self) { return (float) dbl(ptr, "r"); }
	public static void NBColor_a_set(long ptr, NBColor self, float value) { set(ptr, "a", value); }
	public static void NBColor_b_set(long ptr, NBColor self, float value) { set(ptr, "b", value); }
	public static void NBColor_g_set(long ptr, NBColor self, float value) { set(ptr, "g", value); }
	public static void NBColor_r_set(long ptr, NBColor self, float value) { set(ptr, "r", value); }

	// NBOverlayLayout
	public static boolean NBOverlayLayout_viewportBased_get(long ptr, NBOverlayLayout self) { return flag(ptr, "viewportBased"); }
	public static int NBOverlayLayout_originType_get(long ptr, NBOverlayLayout self) { return (int) num(ptr, "originType"); }
	public static long NBOverlayLayout_height_get(long ptr, NBOverlayLayout self) { return num(ptr, "height"); }
	public static long NBOverlayLayout_width_get(long ptr, NBOverlayLayout self) { return num(ptr, "width"); }
	public static long NBOverlayLayout_x_get(long ptr, NBOverlayLayout self) { return num(ptr, "x"); }
	public static long NBOverlayLayout_y_get(long ptr, NBOverlayLayout self) { return num(ptr, "y"); }
	public static void NBOverlayLayout_height_set(long ptr, NBOverlayLayout self, long value) { set(ptr, "height", value); }
	public static void NBOverlayLayout_originType_set(long ptr, NBOverlayLayout self, int value) { set(ptr, "originType", value); }
	public static void NBOverlayLayout_viewportBased_set(long ptr, NBOverlayLayout self, boolean value) { set(ptr, "viewportBased", value); }
	public static void NBOverlayLayout_width_set(long ptr, NBOverlayLayout self, long value) { set(ptr, "width", value); }
	public static void NBOverlayLayout_x_set(long ptr, NBOverlayLayout self, long value) { set(ptr, "x", value); }
	public static void NBOverlayLayout_y_set(long ptr, NBOverlayLayout self, long value) { set(ptr, "y", value); }

	// NBRecordedFileInfo
	public static String NBRecordedFileInfo_name_get(long ptr, NBRecordedFileInfo self) { return str(ptr, "name"); }
	public static String NBRecordedFileInfo_serial_get(long ptr, NBRecordedFileInfo self) { return str(ptr, "serial"); }
	public static String NBRecordedFileInfo_user_get(long ptr, NBRecordedFileInfo self) { return str(ptr, "user"); }
	public static double NBRecordedFileInfo_duration_get(long ptr, NBRecordedFileInfo self) { return dbl(ptr, "duration"); }
	public static int NBRecordedFileInfo_audioCodecId_get(long ptr, NBRecordedFileInfo self) { return (int) num(ptr, "audioCodecId"); }
	public static int NBRecordedFileInfo_videoCodecId_get(long ptr, NBRecordedFileInfo self) { return (int) num(ptr, "videoCodecId"); }
	public static long NBRecordedFileInfo_audioBitRate_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "audioBitRate"); }
	public static long NBRecordedFileInfo_audioChannels_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "audioChannels"); }
	public static long NBRecordedFileInfo_audioSamplingRate_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "audioSamplingRate"); }
	public static long NBRecordedFileInfo_endTimestamp_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "endTimestamp"); }
	public static long NBRecordedFileInfo_startTimestamp_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "startTimestamp"); }
	public static long NBRecordedFileInfo_videoBitRate_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "videoBitRate"); }
	public static long NBRecordedFileInfo_videoClockRate_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "videoClockRate"); }
	public static long NBRecordedFileInfo_videoFrameRate_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "videoFrameRate"); }
	public static long NBRecordedFileInfo_videoHeight_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "videoHeight"); }
	public static long NBRecordedFileInfo_videoWidth_get(long ptr, NBRecordedFileInfo self) { return num(ptr, "videoWidth"); }
	public static void NBRecordedFileInfo_audioBitRate_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "audioBitRate", value); }
	public static void NBRecordedFileInfo_audioChannels_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "audioChannels", value); }
	public static void NBRecordedFileInfo_audioCodecId_set(long ptr, NBRecordedFileInfo self, int value) { set(ptr, "audioCodecId", value); }
	public static void NBRecordedFileInfo_audioSamplingRate_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "audioSamplingRate", value); }
	public static void NBRecordedFileInfo_duration_set(long ptr, NBRecordedFileInfo self, double value) { set(ptr, "duration", value); }
	public static void NBRecordedFileInfo_endTimestamp_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "endTimestamp", value); }
	public static void NBRecordedFileInfo_name_set(long ptr, NBRecordedFileInfo self, String value) { set(ptr, "name", value); }
	public static void NBRecordedFileInfo_serial_set(long ptr, NBRecordedFileInfo self, String value) { set(ptr, "serial", value); }
	public static void NBRecordedFileInfo_startTimestamp_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "startTimestamp", value); }
	public static void NBRecordedFileInfo_user_set(long ptr, NBRecordedFileInfo self, String value) { set(ptr, "user", value); }
	public static void NBRecordedFileInfo_videoBitRate_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "videoBitRate", value); }
	public static void NBRecordedFileInfo_videoClockRate_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "videoClockRate", value); }
	public static void NBRecordedFileInfo_videoCodecId_set(long ptr, NBRecordedFileInfo self, int value) { set(ptr, "videoCodecId", value); }
	public static void NBRecordedFileInfo_videoFrameRate_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "videoFrameRate", value); }
	public static void NBRecordedFileInfo_videoHeight_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "videoHeight", value); }
	public static void NBRecordedFileInfo_videoWidth_set(long ptr, NBRecordedFileInfo self, long value) { set(ptr, "videoWidth", value); }

	// NBRecordingInfo
	public static String NBRecordingInfo_basePath_get(long ptr, NBRecordingInfo self) { return str(ptr, "basePath"); }
	public static String NBRecordingInfo_name_get(long ptr, NBRecordingInfo self) { return str(ptr, "name"); }
	public static String NBRecordingInfo_serial_get(long ptr, NBRecordingInfo self) { return str(ptr, "serial"); }
	public static String NBRecordingInfo_user_get(long ptr, NBRecordingInfo self) { return str(ptr, "user"); }
	public static double NBRecordingInfo_maxDuration_get(long ptr, NBRecordingInfo self) { return dbl(ptr, "maxDuration"); }
	public static void NBRecordingInfo_basePath_set(long ptr, NBRecordingInfo self, String value) { set(ptr, "basePath", value); }
	public static void NBRecordingInfo_maxDuration_set(long ptr, NBRecordingInfo self, double value) { set(ptr, "maxDuration", value); }
	public static void NBRecordingInfo_name_set(long ptr, NBRecordingInfo self, String value) { set(ptr, "name", value); }
	public static void NBRecordingInfo_serial_set(long ptr, NBRecordingInfo self, String value) { set(ptr, "serial", value); }
	public static void NBRecordingInfo_user_set(long ptr, NBRecordingInfo self, String value) { set(ptr, "user", value); }

	// NBStreamInfo
	public static int NBStreamInfo_audioCodecId_get(long ptr, NBStreamInfo self) { return (int) num(ptr, "audioCodecId"); }
	public static int NBStreamInfo_videoCodecId_get(long ptr, NBStreamInfo self) { return (int) num(ptr, "videoCodecId"); }
	public static long NBStreamInfo_audioBitRate_get(long ptr, NBStreamInfo self) { return num(ptr, "audioBitRate"); }
	public static long NBStreamInfo_audioChannels_get(long ptr, NBStreamInfo self) { return num(ptr, "audioChannels"); }
	public static long NBStreamInfo_audioSamplingRate_get(long ptr, NBStreamInfo self) { return num(ptr, "audioSamplingRate"); }
	public static long NBStreamInfo_videoBitRate_get(long ptr, NBStreamInfo self) { return num(ptr, "videoBitRate"); }
	public static long NBStreamInfo_videoClockRate_get(long ptr, NBStreamInfo self) { return num(ptr, "videoClockRate"); }
	public static long NBStreamInfo_videoFrameRate_get(long ptr, NBStreamInfo self) { return num(ptr, "videoFrameRate"); }
	public static long NBStreamInfo_videoHeight_get(long ptr, NBStreamInfo self) { return num(ptr, "videoHeight"); }
	public static long NBStreamInfo_videoWidth_get(long ptr, NBStreamInfo self) { return num(ptr, "videoWidth"); }
	public static void NBStreamInfo_audioBitRate_set(long ptr, NBStreamInfo self, long value) { set(ptr, "audioBitRate", value); }
	public static void NBStreamInfo_audioChannels_set(long ptr, NBStreamInfo self, long value) { set(ptr, "audioChannels", value); }
	public static void NBStreamInfo_audioCodecId_set(long ptr, NBStreamInfo self, int value) { set(ptr, "audioCodecId", value); }
	public static void NBStreamInfo_audioSamplingRate_set(long ptr, NBStreamInfo self, long value) { set(ptr, "audioSamplingRate", value); }
	public static void NBStreamInfo_videoBitRate_set(long ptr, NBStreamInfo self, long value) { set(ptr, "videoBitRate", value); }
	public static void NBStreamInfo_videoClockRate_set(long ptr, NBStreamInfo self, long value) { set(ptr, "videoClockRate", value); }
	public static void NBStreamInfo_videoCodecId_set(long ptr, NBStreamInfo self, int value) { set(ptr, "videoCodecId", value); }
	public static void NBStreamInfo_videoFrameRate_set(long ptr, NBStreamInfo self, long value) { set(ptr, "videoFrameRate", value); }
	public static void NBStreamInfo_videoHeight_set(long ptr, NBStreamInfo self, long value) { set(ptr, "videoHeight", value); }
	public static void NBStreamInfo_videoWidth_set(long ptr, NBStreamInfo self, long value) { set(ptr, "videoWidth", value); }

	// ~cb
	public static void NBExternalLoggerInterface_printLogSwigExplicitNBExternalLoggerInterface__SWIG_1(long ptr, NBExternalLoggerInterface self, int logLevel, String srcFilePath, String funcName, long lineNumber, String logMessage) { }
	public static void NBExternalLoggerInterface_printLog__SWIG_0(long ptr, NBExternalLoggerInterface self, int logLevel, String logMessage) { }
	public static void NBExternalLoggerInterface_printLog__SWIG_1(long ptr, NBExternalLoggerInterface self, int logLevel, String srcFilePath, String funcName, long lineNumber, String logMessage) { }
	public static void NBMemoryEventCallback_onMemoryFlushed(long ptr, NBMemoryEventCallback self) { }
	public static void NBMemoryEventCallback_onMemoryWarning(long ptr, NBMemoryEventCallback self, double remainedMemory, double currentMemory) { }
	public static void NBMemoryEventCallback_onMemoryWarningSwigExplicitNBMemoryEventCallback(long ptr, NBMemoryEventCallback self, double remainedMemory, double currentMemory) { }
	public static void NBMuxingEventCallback_onMuxingFinished(long ptr, NBMuxingEventCallback self, boolean success, String muxedFilePath, double muxingDuration) { }
	public static void NBMuxingEventCallback_onMuxingFinishedSwigExplicitNBMuxingEventCallback(long ptr, NBMuxingEventCallback self, boolean success, String muxedFilePath, double muxingDuration) { }
	public static void NBMuxingEventCallback_onMuxingProgress(long ptr, NBMuxingEventCallback self, double curPosition) { }
	public static void NBMuxingEventCallback_onMuxingProgressSwigExplicitNBMuxingEventCallback(long ptr, NBMuxingEventCallback self, double curPosition) { }
	public static void NBRecordEventCallback_onMuxingFinished(long ptr, NBRecordEventCallback self, boolean success, String recordedFilePath, double endTimestamp) { }
	public static void NBRecordEventCallback_onMuxingProgress(long ptr, NBRecordEventCallback self, double percentage) { }
	public static void NBRecordEventCallback_onParseMediaFrame(long ptr, NBRecordEventCallback self, long framePtr, NBEncodedMediaFrame frame) { }
	public static void NBRecordEventCallback_onPlaybackFinished(long ptr, NBRecordEventCallback self, boolean playbackDone) { }
	public static void NBRecordEventCallback_onPlaybackStart(long ptr, NBRecordEventCallback self, String currentFrameName, double totalDuration) { }
	public static void NBRecordEventCallback_onRecordingFinished(long ptr, NBRecordEventCallback self, double timestamp) { }
	public static void NBRecordingEventCallback_onParseMediaFrame(long ptr, NBRecordingEventCallback self, long framePtr, NBEncodedMediaFrame frame) { }
	public static void NBRecordingEventCallback_onParseMediaFrameSwigExplicitNBRecordingEventCallback(long ptr, NBRecordingEventCallback self, long framePtr, NBEncodedMediaFrame frame) { }
	public static void NBRecordingEventCallback_onPlaybackFinished(long ptr, NBRecordingEventCallback self, boolean playbackDone) { }
	public static void NBRecordingEventCallback_onPlaybackFinishedSwigExplicitNBRecordingEventCallback(long ptr, NBRecordingEventCallback self, boolean playbackDone) { }
	public static void NBRecordingEventCallback_onPlaybackStart(long ptr, NBRecordingEventCallback self, String currentFrameName, double totalDuration) { }
	public static void NBRecordingEventCallback_onPlaybackStartSwigExplicitNBRecordingEventCallback(long ptr, NBRecordingEventCallback self, String currentFrameName, double totalDuration) { }
	public static void NBRecordingEventCallback_onRecordingFinished(long ptr, NBRecordingEventCallback self, double timestamp) { }
	public static void NBRecordingEventCallback_onRecordingFinishedSwigExplicitNBRecordingEventCallback(long ptr, NBRecordingEventCallback self, double timestamp) { }
	public static void NBRecordingEventCallback_onRecordingProgress(long ptr, NBRecordingEventCallback self, double duration) { }
	public static void NBRecordingEventCallback_onRecordingProgressSwigExplicitNBRecordingEventCallback(long ptr, NBRecordingEventCallback self, double duration) { }
	public static void NBRendererEventCallback_onPageChanged(long ptr, NBRendererEventCallback self, long pageNo) { }
	public static void NBRendererEventCallback_onPageScrollBegin(long ptr, NBRendererEventCallback self) { }
	public static void NBRendererEventCallback_onPageScrollEnd(long ptr, NBRendererEventCallback self, long pageNo) { }
	public static void NBStreamEventCallback_onVideoDecodingSuccess(long ptr, NBStreamEventCallback self) { }
	public static void NBStreamEventCallback_onVideoDecodingSuccessSwigExplicitNBStreamEventCallback(long ptr, NBStreamEventCallback self) { }

	// ~conn
	public static void NBExternalLoggerInterface_director_connect(NBExternalLoggerInterface self, long ptr, boolean swigCMemOwn, boolean weak) { connect(self, ptr); }
	public static void NBMemoryEventCallback_director_connect(NBMemoryEventCallback self, long ptr, boolean swigCMemOwn, boolean weak) { connect(self, ptr); }
	public static void NBMuxingEventCallback_director_connect(NBMuxingEventCallback self, long ptr, boolean swigCMemOwn, boolean weak) { connect(self, ptr); }
	public static void NBRecordingEventCallback_director_connect(NBRecordingEventCallback self, long ptr, boolean swigCMemOwn, boolean weak) { connect(self, ptr); }
	public static void NBRendererEventCallback_director_connect(NBRendererEventCallback self, long ptr, boolean swigCMemOwn, boolean weak) { connect(self, ptr); }
	public static void NBStreamEventCallback_director_connect(NBStreamEventCallback self, long ptr, boolean ownsMemory, boolean weak) { connect(self, ptr); }

	// ~delete
	public static void delete_NBBitmap(long ptr) { free(ptr); }
	/**
	 * SWIG's delete functions destroy the C++ object; these only remove the handle from the owned
	 * table. A loose frame was never in that table, so deleting it changes nothing; it goes only
	 * when 256 newer loose handles push it out. Deleting the manager handle leaves the static
	 * streams, recording, player and muxer as they were.
	 */
	public static void delete_NBColor(long ptr) { free(ptr); }
	public static void delete_NBDecodedMediaFrame(long ptr) { free(ptr); }
	public static void delete_NBEncodedMediaFrame(long ptr) { free(ptr); }
	public static void delete_NBError(long ptr) { free(ptr); }
	public static void delete_NBExternalLoggerInterface(long ptr) { free(ptr); }
	public static void delete_NBMediaFrame(long ptr) { free(ptr); }
	public static void delete_NBMediaManager(long ptr) { free(ptr); }
	public static void delete_NBMemoryEventCallback(long ptr) { free(ptr); }
	public static void delete_NBMuxingEventCallback(long ptr) { free(ptr); }
	public static void delete_NBOverlayLayout(long ptr) { free(ptr); }
	public static void delete_NBRecordEventCallback(long ptr) { free(ptr); }
	public static void delete_NBRecordedFileInfo(long ptr) { free(ptr); }
	public static void delete_NBRecordingEventCallback(long ptr) { free(ptr); }
	public static void delete_NBRecordingInfo(long ptr) { free(ptr); }
	public static void delete_NBRendererEventCallback(long ptr) { free(ptr); }
	public static void delete_NBRenderingEngine(long ptr) { free(ptr); }
	public static void delete_NBStreamEventCallback(long ptr) { free(ptr); }
	public static void delete_NBStreamInfo(long ptr) { free(ptr); }
	public static void delete_NBYUVFrame(long ptr) { free(ptr); }

	// ~err
	public static int NBError_CHANNEL_IS_NOT_EXIST_get() { return error("CHANNEL_IS_NOT_EXIST"); }
	public static int NBError_ENCODER_IS_NOT_READY_get() { return error("ENCODER_IS_NOT_READY"); }
	public static int NBError_MEMORY_CALLBACK_ALREADY_EXIST_get() { return error("MEMORY_CALLBACK_ALREADY_EXIST"); }
	public static int NBError_MEMORY_CALLBACK_IS_NOT_ASSIGNED_get() { return error("MEMORY_CALLBACK_IS_NOT_ASSIGNED"); }
	public static int NBError_OUTBUF_TOO_SMALL_get() { return error("OUTBUF_TOO_SMALL"); }
	public static int NBError_RECORDER_IS_NOT_ENABLED_get() { return error("RECORDER_IS_NOT_ENABLED"); }
	public static int NBError_RECORDING_ALREADY_STARTED_get() { return error("RECORDING_ALREADY_STARTED"); }
	public static int NBError_RECORDING_IS_NOT_STARTED_get() { return error("RECORDING_IS_NOT_STARTED"); }
	public static int NBError_RECORDING_SNAPSHOT_IS_NOT_EXIST_get() { return error("RECORDING_SNAPSHOT_IS_NOT_EXIST"); }
	public static int NBError_RTP_INVALID_VERSION_get() { return error("RTP_INVALID_VERSION"); }
	public static int NBError_RTP_PACKET_TOO_SMALL_get() { return error("RTP_PACKET_TOO_SMALL"); }
	public static int NBError_SESSION_ALREADY_EXIST_get() { return error("SESSION_ALREADY_EXIST"); }
	public static int NBError_SESSION_IS_NOT_EXIST_get() { return error("SESSION_IS_NOT_EXIST"); }
	public static int NBError_STREAM_AUDIO_QUEUE_IS_BUFFERING_get() { return error("STREAM_AUDIO_QUEUE_IS_BUFFERING"); }
	public static int NBError_STREAM_AUDIO_QUEUE_IS_EMPTY_get() { return error("STREAM_AUDIO_QUEUE_IS_EMPTY"); }
	public static int NBError_STREAM_DECODED_QUEUE_IS_NOT_READY_get() { return error("STREAM_DECODED_QUEUE_IS_NOT_READY"); }
	public static int NBError_STREAM_INFO_IS_NOT_EXIST_get() { return error("STREAM_INFO_IS_NOT_EXIST"); }
	public static int NBError_STREAM_INFO_UNSUPPORTED_AUDIO_CODEC_get() { return error("STREAM_INFO_UNSUPPORTED_AUDIO_CODEC"); }
	public static int NBError_STREAM_INFO_UNSUPPORTED_VIDEO_CODEC_get() { return error("STREAM_INFO_UNSUPPORTED_VIDEO_CODEC"); }
	public static int NBError_STREAM_OUT_SIZE_IS_INVALID_get() { return error("STREAM_OUT_SIZE_IS_INVALID"); }

	// ~newcb
	public static long new_NBExternalLoggerInterface() { return put(null); }
	/**
	 * Where SWIG would build a C++ director, each of these constructors only reserves a handle
	 * that holds nothing. When director_connect is later called with that handle, it replaces the
	 * entry with the weak reference to the Java object.
	 */
	public static long new_NBMemoryEventCallback() { return put(null); }
	public static long new_NBMuxingEventCallback() { return put(null); }
	public static long new_NBRecordEventCallback() { return put(null); }
	public static long new_NBRecordingEventCallback() { return put(null); }
	public static long new_NBRendererEventCallback() { return put(null); }
	public static long new_NBStreamEventCallback() { return put(null); }

	// ~own
	public static void NBExternalLoggerInterface_change_ownership(NBExternalLoggerInterface self, long ptr, boolean flag) { }
	/**
	 * SWIG's change_ownership switches the director's reference to the Java object between weak
	 * and strong. Here every such call does nothing, so the entry left by connect stays a
	 * WeakReference.
	 */
	public static void NBMemoryEventCallback_change_ownership(NBMemoryEventCallback self, long ptr, boolean flag) { }
	public static void NBMuxingEventCallback_change_ownership(NBMuxingEventCallback self, long ptr, boolean flag) { }
	public static void NBRecordingEventCallback_change_ownership(NBRecordingEventCallback self, long ptr, boolean flag) { }
	public static void NBRendererEventCallback_change_ownership(NBRendererEventCallback self, long ptr, boolean flag) { }
	public static void NBStreamEventCallback_change_ownership(NBStreamEventCallback self, long ptr, boolean flag) { }
}
