/*
 * Drives the client side of an RTSP session as a fixed exchange of eight requests, each tagged
 * with its own CSeq from 0 to 7: OPTIONS without and then with Digest credentials, DESCRIBE, SETUP
 * of a video and then an audio track, PLAY, GET_PARAMETER and TEARDOWN. A caller picks a request
 * by its method key, calls updateLineCount to build it, and then calls getLine for each of
 * getLineCount lines, which come without line endings. Each reply goes to handleResponse, which
 * uses the reply's CSeq to tell which request it answers. From the replies it stores the realm and
 * nonce, the SDP media details (into ProfileInfo), and the session id, port ranges and SSRC in
 * fields that later requests reuse. setProfileInfo and then setRtspAddress must run before the
 * first request is built, or the URL stays empty.
 */
package com.priveria.shc.main.live.refactoring;

import com.priveria.shc.main.live.ProfileInfo;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RtspClient {

	private static final String TAG = "r";

	/**
	 * Set only by setRtspAddress. TCP makes the SETUP requests ask for interleaved channels and
	 * makes handleResponse report RTSP over TCP; any other value uses client UDP ports.
	 */
	private TransportMode transportMode = TransportMode.NONE;
	private String requestLine;
	/**
	 * Fixed user name, sent in the Digest Authorization header and hashed as the first part of the
	 * digest.
	 */
	private String username = "admin";
	private String password;
	/**
	 * When true, the UDP SETUP requests name alternateDestinationAddress instead of
	 * destinationAddress; the port pair still comes from clientPort.
	 */
	private boolean useAlternateDestination = false;

	/**
	 * One reusable line buffer per request. Each builder clears and refills its own list and
	 * getLine reads from it, so a list holds whatever its builder last produced.
	 */
	private ArrayList<String> optionsA = new ArrayList<String>();
	private ArrayList<String> optionsB = new ArrayList<String>();
	private ArrayList<String> describeRequests = new ArrayList<String>();
	private ArrayList<String> setupARequests = new ArrayList<String>();
	private ArrayList<String> setupBRequests = new ArrayList<String>();
	private ArrayList<String> playRequests = new ArrayList<String>();
	private ArrayList<String> getParameterRequests = new ArrayList<String>();
	private ArrayList<String> teardownRequests = new ArrayList<String>();

	/**
	 * Keys a caller passes to updateLineCount and getLine. An unknown key builds nothing, and
	 * getLine then returns an empty string.
	 */
	private final String methodOptionsA = "OPTIONS_A";
	private final String methodOptionsB = "OPTIONS_B";
	private final String methodDescribe = "DESCRIBE";
	private final String methodSetupA = "SETUP_A";
	private final String methodSetupB = "SETUP_B";
	private final String methodPlay = "PLAY";
	private final String methodGetParameter = "GET_PARAMETER";
	private final String methodTeardown = "TEARDOWN";

	/**
	 * Line count of the request built by the most recent updateLineCount call that matched a key.
	 */
	private int lineCount = 0;
	/**
	 * Lines of the latest reply after both the status line and the line after it are dropped;
	 * filled by parseResponse and read by storeHeaders.
	 */
	private ArrayList<String> responseLines = new ArrayList<String>();

	/**
	 * Compared against the second word of the reply's status line, e.g. "RTSP/1.0 401
	 * Unauthorized" gives "401".
	 */
	private final String statusOk = "200";
	private final String statusUnauthorized = "401";
	private final String statusUnavailable = "503";
	/**
	 * Parsed reply headers, keyed by the fields below. The table is never cleared here, so a
	 * header from an earlier reply is still returned when the current reply omits it.
	 */
	private final Hashtable<String, String> headers = new Hashtable<String, String>();

	/**
	 * The non-final names do double duty: they are keys into headers and also hold the last
	 * request line built for that header, e.g. sessionHeader becomes "Session: 1234" after
	 * buildPlay. A key therefore changes whenever a builder runs, so storing and reading one
	 * reply's headers must not have a build between them.
	 */
	private String acceptHeader = "Accept";
	private String authorizationHeader = "Authorization";
	private final String cacheControlHeader = "Cache_Control";
	private final String contentBaseHeader = "Content_Base";
	private final String contentLengthHeader = "Content_Length_Methods";
	private final String contentTypeHeader = "Content_Type";
	private String cseqHeader = "CSeq";
	private final String dateHeader = "Date";
	private final String expiresHeader = "Expires";
	private final String publicHeader = "Public";
	private String rangeHeader = "Range_TYPE";
	private final String rtpInfoHeader = "RTP_Info";
	private String sessionHeader = "Session";
	private String transportHeader = "Transport";
	private String userAgentHeader = "User_Agent";
	private final String wwwAuthenticateHeader = "WWW_Authenticate";
	private final String xAcceptRetransmitHeader = "x_Accept_Retransmit";
	private final String xAcceptDynamicRateHeader = "x_Accept_Dynamic_Rate";

	/**
	 * Filled from the WWW-Authenticate challenge in the CSeq 0 reply and used to build the OPTIONS
	 * B Authorization header.
	 */
	private String realm = "";
	private String nonce = "";

	private String ssrc = ""; // synchronization source identifier
	/**
	 * Port ranges read from SETUP replies: the CSeq 3 reply fills the client pair and the CSeq 4
	 * reply fills the server pair, both from the same Transport element.
	 */
	private int clientPortStart = 0;
	private int clientPortEnd = 0;
	private int serverPortStart = 0;
	private int serverPortEnd = 0;

	private String destinationAddress = "";
	/**
	 * First of the local UDP ports. SETUP A asks for clientPort and clientPort+1, and SETUP B for
	 * clientPort+2 and clientPort+3.
	 */
	private int clientPort = 0;
	private String alternateDestinationAddress = "";
	private int alternatePort = 0;
	private String host = "";
	private String port = "";
	private String rtspUrl = "";
	/**
	 * The Session value from a SETUP reply, cut at its first ';'. It is sent by SETUP B, PLAY,
	 * GET_PARAMETER and TEARDOWN.
	 */
	private String sessionId = "";
	private String userAgent = "SmartCam/1.0";
	/**
	 * Copied from the x-Accept-Retransmit header of the DESCRIBE reply; it becomes null when that
	 * header has never been seen.
	 */
	public String acceptRetransmit = "";
	/**
	 * Set when an SDP rtpmap line maps payload type 0.
	 */
	public boolean pcmuAudio = false;

	/**
	 * Must be set before setRtspAddress and before a DESCRIBE reply arrives: setRtspAddress
	 * returns early without it, and parseSdp writes the codec, size, rate and clock values into
	 * it.
	 */
	private ProfileInfo profileInfo = null;

	private RtspClient2.ConnectionListener listener;

	public enum TransportMode {
		NONE, TCP, UDP
	}

	public RtspClient(RtspClient2.ConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Drops the first line by splitting on '\n', so each kept line still ends with its '\r'. The
	 * last kept line gets "\n\n" appended, and a single-line input returns an empty string.
	 */
	private String stripStatusLine(String response) {
		String[] splited = response.split("\n");
		String strippedResponse = "";
		for (int i = 1; i < splited.length; i++) {
			if (i == splited.length - 1) {
				strippedResponse += splited[i] + "\n\n";
			} else {
				strippedResponse += splited[i] + "\n";
			}
		}
		return strippedResponse;
	}

	/**
	 * Returns -503 for a 503 reply and -1 for any status other than 200 or 401. Otherwise it
	 * returns the result of parseResponse: the CSeq of the request answered, or a negative code.
	 * The listener hears every parsed result through onStatus; for 2, the DESCRIBE reply, it also
	 * learns whether the stream runs over TCP or UDP.
	 */
	public int handleResponse(String response) {
		int resultStatus = 0;

		String responseStatus;
		String responseStatusLine = response.split("\r\n")[0];
		String[] status = responseStatusLine.split(" ");

		String stripedResponse = stripStatusLine(response);

		// The status code is the second space-separated word; a status line without a space throws
		// ArrayIndexOutOfBoundsException.
		responseStatus = status[1].trim();

		if (responseStatus.trim().equals(statusUnavailable)) {
			return -503;
		}
		if (!statusUnauthorized.equals(responseStatus) && !statusOk.equals(responseStatus)) {
			System.err.println("ERROR MODE" + stripedResponse);
			return -1;
		}

		// Passes the reply without its status line, so inside parseResponse the first line is the
		// one after it, which is expected to be the CSeq header.
		resultStatus = parseResponse(stripedResponse, responseStatus);
		if (listener != null) {
			listener.onStatus(resultStatus);

			if (resultStatus == 2) {
				// UDP is reported unless transportMode is TCP, so NONE also counts as UDP.
				LiveStreamSession.ConnectionMode connMode = LiveStreamSession.ConnectionMode.RTSP_OVER_UDP;
				if (transportMode == TransportMode.TCP)
					connMode = LiveStreamSession.ConnectionMode.RTSP_OVER_TCP;
				listener.onStatusUpdate(connMode);
			}
		}
		return resultStatus;
	}

	/**
	 * Expects a reply whose status line is already removed. Its first line, e.g. "CSeq: 3", is
	 * split on a space so the number after it becomes statusNum, and then that line is stripped as
	 * well. Results are -4 for a 401 to CSeq 2 through 6, -3 when the CSeq 0 reply's last line is
	 * a Public header, and otherwise the value from the matching handler.
	 */
	private int parseResponse(String response, String responseStatus) {
		String responseLine = "";

		String responseStatusLine = response.split("\r\n")[0];

		String[] status = responseStatusLine.split(" ");

		String stripedResponse = stripStatusLine(response);

		// Tokenizing on both '\r' and '\n' drops the '\r' left by stripStatusLine and skips empty
		// lines.
		StringTokenizer tokenIterator = new StringTokenizer(new String(stripedResponse), "\r\n");

		int number = 0;
		responseLines.clear();
		while (tokenIterator.hasMoreElements()) {
			responseLine = tokenIterator.nextToken();
			responseLines.add(number, responseLine);
			number++;
		}

		// The CSeq value of the response identifies the request it answers
		int statusNum = Integer.valueOf(status[1]);
		// A 401 answering CSeq 2 to 6 gives -4; a 401 to CSeq 0 goes on, so its WWW-Authenticate
		// challenge can be parsed below.
		if ((statusNum == 2 || statusNum == 3 || statusNum == 4 || statusNum == 5 || statusNum == 6) && (statusUnauthorized.equals(responseStatus))) {
			return -4;
		} else if (statusNum == 0) {
			// responseLine still holds the last tokenized line. A CSeq 0 reply ending in a Public
			// header returns -3 before any header is stored or any challenge is parsed.
			String authenticationType = responseLine.split(":")[0];
			authenticationType = authenticationType.trim();
			if (authenticationType.equals(publicHeader)) {
				return -3;
			}
		}

		// Store headers
		storeHeaders(statusNum);

		int methodStatus = -1;
		// Each CSeq has its own handler, and most handlers only return statusNum. Case 7 matches
		// the five-argument overload, whose switch has no case 7, so TEARDOWN yields 7. Any CSeq
		// outside 0 to 7 leaves -1.
		switch (statusNum) {
		case 0:
			// CSeq 0 reaches this point only when its reply did not end in Public; a missing
			// WWW-Authenticate header then makes handleStatus throw on null.
			methodStatus = handleStatus(statusNum, headers.get(dateHeader), headers.get(expiresHeader), headers.get(cacheControlHeader),
					headers.get(wwwAuthenticateHeader));
			break;
		case 1:
			methodStatus = handleStatus(statusNum, headers.get(dateHeader), headers.get(expiresHeader), headers.get(cacheControlHeader),
					headers.get(publicHeader));
			break;
		case 2:
			methodStatus = handleDescribe(statusNum,
					headers.get(dateHeader), headers.get(expiresHeader), headers.get(contentBaseHeader), headers.get(contentTypeHeader),
					headers.get(contentLengthHeader), headers.get(xAcceptRetransmitHeader), headers.get(xAcceptDynamicRateHeader), headers.get(cacheControlHeader));
			break;
		case 3:
			// A missing Session or Transport header makes the SETUP handler throw on null.
			methodStatus = handleStatus(statusNum, headers.get(dateHeader), headers.get(expiresHeader), headers.get(sessionHeader),
					headers.get(cacheControlHeader), headers.get(transportHeader));
			break;
		case 4:
			methodStatus = handleStatus(statusNum, headers.get(dateHeader), headers.get(expiresHeader), headers.get(sessionHeader),
					headers.get(cacheControlHeader), headers.get(transportHeader));
			break;
		case 5:
			methodStatus = handleStatus(statusNum, headers.get(dateHeader), headers.get(expiresHeader), headers.get(sessionHeader),
					headers.get(cacheControlHeader), headers.get(rangeHeader), headers.get(rtpInfoHeader));
			break;
		case 6: // GET_PARAMETER
			methodStatus = handleStatus(statusNum, headers.get(dateHeader), headers.get(expiresHeader), headers.get(cacheControlHeader));
			break;
		case 7:
			methodStatus = handleStatus(statusNum, headers.get(dateHeader), headers.get(expiresHeader), headers.get(sessionHeader),
					headers.get(cacheControlHeader));
		}

		return methodStatus;
	}

	/**
	 * For the DESCRIBE reply (2), the lines from the first one starting with 'v' to the end go to
	 * parseSdp, and only the lines before it are treated as headers. Each header line is split at
	 * its first space: the first word minus its last character (normally ':') is the name, and the
	 * rest of the trimmed line is the value. For example, "Session: 1234;timeout=60" stores
	 * "1234;timeout=60". Unknown names are ignored.
	 */
	private void storeHeaders(int statusNumber) {
		String sToken;
		String headerValue;

		if (statusNumber == 2) { // get sdp. response of describe
			int i = 0;
			boolean isSDP = false;
			String sdp = "";
			while (i < responseLines.size()) {
				String sdpLine = responseLines.get(i);
				// Once a line starting with 'v' is seen, it and every later line join the SDP.
				if ("v".equals(sdpLine.substring(0, 1))) {
					isSDP = true;
				}
				if (isSDP == true) {
					sdp += sdpLine;
					sdp += "\r\n";
				}
				i++;
			}

			parseSdp(sdp);
		}

		int i = 0;
		while (i < responseLines.size()) {

			headerValue = responseLines.get(i);

			headerValue = headerValue.trim();
			if (statusNumber == 2 && "v".equals(headerValue.substring(0, 1))) {
				break;
			}
			// Each header line needs a space after its name; for a bare "Foo:" the value substring
			// starts past the end and throws StringIndexOutOfBoundsException.
			sToken = new StringTokenizer(new String(headerValue), " ").nextToken();
			sToken = sToken.trim();
			int end_index = sToken.length();

			String header = sToken.substring(0, end_index - 1);
			header = header.trim();
			String value = headerValue.substring(end_index + 1, headerValue.length());
			value = value.trim();
			if ("Accept".equals(header)) {
				headers.put(acceptHeader, value);
			} else if ("Authorization".equals(header)) {
				headers.put(authorizationHeader, value);
			} else if ("Cache-Control".equals(header)) {
				headers.put(cacheControlHeader, value);
			} else if ("Content-Base".equals(header)) {
				headers.put(contentBaseHeader, value);
			} else if ("Content-Length".equals(header)) {
				headers.put(contentLengthHeader, value);
			} else if ("Content-Type".equals(header)) {
				headers.put(contentTypeHeader, value);
			} else if ("CSeq".equals(header)) {
				headers.put(cseqHeader, value);
			} else if (dateHeader.equals(header)) {
				headers.put(dateHeader, value);
			} else if (expiresHeader.equals(header)) {
				headers.put(expiresHeader, value);
			} else if (publicHeader.equals(header)) {
				headers.put(publicHeader, value);
			} else if ("Range".equals(header)) {
				headers.put(rangeHeader, value);
			} else if ("RTP-Info".equals(header)) {
				headers.put(rtpInfoHeader, value);
			} else if ("Session".equals(header)) {
				headers.put(sessionHeader, value);
			} else if ("Transport".equals(header)) {
				headers.put(transportHeader, value);
			} else if ("User-Agent".equals(header)) {
				headers.put(userAgentHeader, value);
			} else if ("WWW-Authenticate".equals(header)) {
				headers.put(wwwAuthenticateHeader, value);
			} else if ("x-Accept-Retransmit".equals(header)) {
				headers.put(xAcceptRetransmitHeader, value);
			} else if ("x-Accept-Dynamic-Rate".equals(header)) {
				headers.put(xAcceptDynamicRateHeader, value);
			}
			i++;
		}
	}

	/**
	 * Walks the SDP once, tracking whether the current m= section is audio. An rtpmap line gives
	 * the codec name and rate, e.g. "a=rtpmap:96 H264/90000" gives H264 and 90000 for video.
	 * Payload type 0 sets PCMU audio and stops the scan, so later lines are not read.
	 * "a=framesize:96 1280-720" gives 1280 by 720, and "a=framerate:25.0" gives 25.
	 */
	private void parseSdp(String response) {
		String[] resplines = response.split("\r\n");

		int audioSampleRate = 0;
		String frame_rate = "";
		String width = "";
		String height = "";
		String videoEncodingName = "";
		String audioEncodingName = "";
		int videoClockRate = 0;
		boolean audioMedia = false;

		for (int i = 0; i < resplines.length; i++) {

			if (resplines[i].startsWith("m=")) {
				audioMedia = resplines[i].startsWith("m=audio");
			}
			// The indexOf > 0 checks need the keyword after the first character, which holds for
			// lines starting with "a=".
			if ("a".equals(resplines[i].substring(0, 1))) {
				if (resplines[i].indexOf("rtpmap") > 0) {
					String[] strtoken = resplines[i].split(" ");

					String[] codec = strtoken[0].split(":");
					String[] sampling_rate = strtoken[1].split("/");

					if (codec[1].equals("0")) {// PCMU audio
						pcmuAudio = true;
						audioEncodingName = sampling_rate[0];
						audioSampleRate = Integer.valueOf(sampling_rate[1]);
						break;
					} else if (!audioMedia) {
						videoEncodingName = sampling_rate[0];
						videoClockRate = Integer.valueOf(sampling_rate[1]);
					}
				} else if (resplines[i].indexOf("framesize") > 0) {
					String sToken = resplines[i].split(" ")[1];
					String[] wid_hei = sToken.split("-");

					width = wid_hei[0];
					height = wid_hei[1];

					AppLog.error2(TAG, "sToken = " + resplines[i] + ", width = " + width + ", height =" + height);
				} else if (resplines[i].indexOf("framerate") > 0) {
					String[] strtoken;
					String[] framerate_int;

					AppLog.debug2(TAG, "jdoe framerate ==> " + resplines[i]);

					strtoken = resplines[i].split(":");
					frame_rate = strtoken[1];

					framerate_int = frame_rate.trim().split("\\.");
					if (framerate_int.length >= 1) {
						frame_rate = framerate_int[0];
					}
					AppLog.debug2(TAG, "jdoe framerate value ==> " + frame_rate);
				}
			}

		}

		// Width, height and frame rate must all have been found before the loop ended; otherwise
		// valueOf of an empty string throws NumberFormatException. Codec names and rates instead
		// stay empty or 0.
		int width_int = Integer.valueOf(width);
		int height_int = Integer.valueOf(height);
		int frame_rate_int = Integer.valueOf(frame_rate);

		// profileInfo must already be set, or this throws NullPointerException.
		profileInfo.setVideoCodec(videoEncodingName);
		profileInfo.setAudioCodec(audioEncodingName);
		profileInfo.setVideoWidth(width_int);
		profileInfo.setVideoHeight(height_int);
		profileInfo.setVideoFrameRate(frame_rate_int);
		profileInfo.setVideoClockRate(videoClockRate);
		profileInfo.setAudioSamplingRate(audioSampleRate);
	}

	/**
	 * Used for CSeq 0, 1 and 7. For CSeq 0 the challenge, e.g. Digest realm="cam", nonce="abc=",
	 * is cut at commas and only the first two pieces are kept. The realm is the part after '=' in
	 * the first piece, and the nonce is everything after the first '=' of the second piece. Both
	 * lose their first and last characters (the quotes), giving cam and abc=.
	 */
	private int handleStatus(int status, String dateHeader, String expiresHeader, String cacheControlHeader, String authenticate) {
		int returnValue = status;
		switch (status) {
		case 0:
			String[] strArrayAuth = new String[3];
			String[] strArrayRealm = new String[2];
			String[] strArrayNonce = new String[2];
			String[] strArraySplitRealmNonce = new String[2];
			StringTokenizer st = new StringTokenizer(new String(authenticate), ",");
			int i = 0;
			int j = 0;
			while (st.hasMoreElements()) {
				strArrayAuth[0] = st.nextToken();
				if (j < strArraySplitRealmNonce.length) {
					strArraySplitRealmNonce[j] = strArrayAuth[0];
				}
				j++;
			}
			st = new StringTokenizer(new String(strArraySplitRealmNonce[0]), "=");
			i = 0;
			while (st.hasMoreElements()) {
				strArrayAuth[1] = st.nextToken();
				if (i < strArrayRealm.length) {
					strArrayRealm[i] = strArrayAuth[1];
				}
				i++;
			}
			st = new StringTokenizer(new String(strArraySplitRealmNonce[1]), "=");
			i = 0;
			while (st.hasMoreElements()) {
				strArrayAuth[2] = st.nextToken();
				if (i < strArrayNonce.length) {
					strArrayNonce[i] = strArrayAuth[2];
				}
				i++;
			}
			// The first piece must contain '=' and a second comma-separated piece must exist;
			// otherwise a null slot is dereferenced here or above.
			int realmLen = strArrayRealm[1].length();
			strArrayNonce[1] = strArraySplitRealmNonce[1].substring(strArraySplitRealmNonce[1].indexOf("=") + 1);
			int nonceLen = strArrayNonce[1].length();
			this.realm = strArrayRealm[1].substring(1, realmLen - 1);
			this.nonce = strArrayNonce[1].substring(1, nonceLen - 1);

			setRealmAndNonce(this.realm, this.nonce);

			returnValue = status;
			break;
		case 1: // OPTIONS B

			returnValue = status;
			break;
		}

		return returnValue;
	}

	private void setRealmAndNonce(String realm, String nonce) {
		this.realm = realm;
		this.nonce = nonce;
	}

	private String getRealm() {
		return this.realm;
	}

	private String getNonce() {
		return this.nonce;
	}

	/**
	 * Only records x-Accept-Retransmit, since the SDP body was already parsed in storeHeaders;
	 * returns 2.
	 */
	private int handleDescribe(int status, String dateHeader, String expiresHeader, String contentBaseHeader, String contentTypeHeader,
			String contentLengthHeader, String xAcceptRetransmitHeader, String xAcceptDynamicRateHeader, String cacheControlHeader) {
		int returnValue = 0;
		this.acceptRetransmit = xAcceptRetransmitHeader;

		returnValue = status;
		return returnValue;
	}

	/**
	 * Reached only for CSeq 5 (PLAY), which it returns unchanged.
	 */
	private int handleStatus(int status, String dateHeader, String expiresHeader, String sessionHeader, String cacheControlHeader, String rangeHeader,
			String rtp_infoHeader) {
		int returnValue = status;

		switch (status) {
		case 5: // Play
			returnValue = status;
			break;
		case 6: // GET_PARAMETER
			break;
		}

		return returnValue;
	}

	/**
	 * Reached for CSeq 6, which it returns unchanged.
	 */
	private int handleStatus(int status, String dateHeader, String expiresHeader, String cacheControlHeader) {

		int returnValue = status;

		return returnValue;
	}

	/**
	 * Handles the SETUP replies, CSeq 3 and 4. It stores the session id, then splits Transport on
	 * ';' and keeps up to six pieces. For TCP it returns at once. For UDP, piece 3 must be
	 * "name=lo-hi", piece 4 must exist, and the value of piece 5 becomes ssrc. For example,
	 * "RTP/AVP;unicast;destination=d;client_port=5000-5001;server_port=6000-6001;ssrc=1A2B" under
	 * CSeq 3 gives ports 5000 and 5001 and ssrc 1A2B. Returns -1 when piece 4 is missing or the
	 * ssrc is empty.
	 */
	private int handleStatus(int status, String dateHeader, String expiresHeader, String sessionHeader, String cacheControlHeader, String transportHeader) {

		int returnValue = status;
		// A value such as "1234;timeout=60" keeps only "1234" for later Session headers.
		this.sessionId = sessionHeader.split(";")[0];

		String[] strArrayTransport = new String[4];
		String[] strArrayTokens = new String[6];
		String[] strArrayClientPort = new String[2];
		String[] strArraySourceID = new String[2];
		String[] strArraySplitSourceID = new String[2];
		StringTokenizer st = new StringTokenizer(new String(transportHeader), ";");
		int i = 0;
		int j = 0;

		while (st.hasMoreElements()) {
			strArrayTransport[0] = st.nextToken();
			if (j < strArrayTokens.length) {
				strArrayTokens[j] = strArrayTransport[0];
			}
			j++;
		}

		String testString = "";

		String[] transportSpec = strArrayTokens[0].split("/");
		// The lower transport is the third '/' part, as in "RTP/AVP/TCP". For TCP no port or ssrc
		// is read, so those fields keep their earlier values.
		testString = transportSpec.length > 2 ? transportSpec[2].trim() : "";

		if (testString.equals("TCP")) {
			return status;
		}

		st = new StringTokenizer(new String(strArrayTokens[3]), "=");
		i = 0;
		while (st.hasMoreElements()) {
			strArrayTransport[1] = st.nextToken();
			if (i < strArrayClientPort.length) {
				strArrayClientPort[i] = strArrayTransport[1];
			}
			i++;
		}

		// Reuses strArrayClientPort, so after the '-' split slots 0 and 1 hold the low and high
		// ports. A single port such as "name=5000" leaves 5000 in both slots.
		st = new StringTokenizer(new String(strArrayClientPort[1]), "-");
		i = 0;
		while (st.hasMoreElements()) {
			strArrayTransport[1] = st.nextToken();
			if (i < strArrayClientPort.length) {
				strArrayClientPort[i] = strArrayTransport[1];
			}
			i++;
		}

		if (strArrayTokens[4] == null) {
			return -1;
		}

		st = new StringTokenizer(new String(strArrayTokens[4]), "=");
		i = 0;
		while (st.hasMoreElements()) {
			strArrayTransport[2] = st.nextToken();
			if (i < strArraySourceID.length) {
				strArraySourceID[i] = strArrayTransport[2];
			}
			i++;
		}

		// Piece 5, e.g. "ssrc=1A2B", must exist whenever piece 4 does; its part after '=' becomes
		// ssrc.
		st = new StringTokenizer(new String(strArrayTokens[5]), "=");
		i = 0;
		while (st.hasMoreElements()) {
			strArrayTransport[3] = st.nextToken();
			if (i < strArraySplitSourceID.length) {
				strArraySplitSourceID[i] = strArrayTransport[3];
			}
			i++;
		}

		// The same Transport piece feeds both pairs: the CSeq 3 reply sets the client ports and
		// the CSeq 4 reply sets the server ports.
		switch (status) {
		case 3:
			clientPortStart = Integer.parseInt(strArrayClientPort[0]);
			clientPortEnd = Integer.parseInt(strArrayClientPort[1]);
			break;
		case 4:
			serverPortStart = Integer.parseInt(strArrayClientPort[0]);
			serverPortEnd = Integer.parseInt(strArrayClientPort[1]);
			break;
		}

		String sID = strArraySplitSourceID[1];
		// Rejects only a missing or empty value; the substring copies the value whole.
		if (sID != null && false == "".trim().equals(sID)) {
			int endIndex = strArraySplitSourceID[1].length();
			ssrc = strArraySplitSourceID[1].substring(0, endIndex);
		} else {
			return -1;
		}

		switch (status) {
		case 3:

			returnValue = status;
			break;
		case 4:
			returnValue = status;
			break;
		case 5: // play
			returnValue = status;
			break;
		}
		return returnValue;
	}

	/**
	 * The unauthenticated probe, CSeq 0; its 401 reply supplies the realm and nonce that
	 * buildOptionsB needs.
	 */
	private ArrayList<String> buildOptionsA() {
		requestLine = "OPTIONS " + rtspUrl + " RTSP/1.0";
		cseqHeader = "CSeq: 0";
		userAgentHeader = "User-Agent: " + userAgent;

		optionsA.clear();
		optionsA.add(0, requestLine);
		optionsA.add(1, cseqHeader);
		optionsA.add(2, userAgentHeader);

		return optionsA;
	}

	/**
	 * CSeq 1 repeats OPTIONS with a Digest Authorization header, so it must follow a parsed CSeq 0
	 * challenge and a call to setPassword; with password null, computeDigestResponse throws.
	 */
	private ArrayList<String> buildOptionsB() {
		requestLine = "OPTIONS " + rtspUrl + " RTSP/1.0";
		cseqHeader = "CSeq: 1";
		authorizationHeader = "Authorization: Digest username=\"" + this.username + "\", realm=\"" + getRealm() + "\", nonce=\"" + getNonce() + "\", uri=\""
				+ rtspUrl + "\", response=\"" + computeDigestResponse() + "\"";
		userAgentHeader = "User-Agent: " + userAgent;

		optionsB.clear();
		optionsB.add(0, requestLine);
		optionsB.add(1, cseqHeader);
		optionsB.add(2, authorizationHeader);
		optionsB.add(3, userAgentHeader);

		return optionsB;
	}

	// Digest response: MD5(MD5(username:realm:password):nonce:MD5(OPTIONS:uri))
	private String computeDigestResponse() {
		// Each MD5 result is written as 32 lowercase hex digits, two per byte; %02x prints a
		// negative byte as its unsigned value, e.g. -1 as ff.
		StringBuffer dynamicBuffer = new StringBuffer();
		StringBuffer staticBuffer = new StringBuffer();
		StringBuffer resultBuffer = new StringBuffer();
		byte[] digest;

		byte[] hash;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Strings are turned into bytes in the platform default charset before hashing.
			md.update(username.getBytes());
			md.update(":".getBytes());
			md.update(getRealm().getBytes());
			md.update(":".getBytes());
			md.update(password.getBytes());
			hash = md.digest();
			for (int i = 0; i < hash.length; i++) {
				dynamicBuffer.append(String.format("%02x", hash[i]).toLowerCase());
			}

			md = MessageDigest.getInstance("MD5");

			// The second hash always uses the method OPTIONS, the only request built here that
			// carries credentials.
			md.update("OPTIONS".getBytes());
			md.update(":".getBytes());
			md.update(rtspUrl.getBytes());
			digest = md.digest();
			for (int i = 0; i < digest.length; i++) {
				staticBuffer.append(String.format("%02x", digest[i]).toLowerCase());
			}

			md = MessageDigest.getInstance("MD5");

			md.update(dynamicBuffer.toString().getBytes());
			md.update(":".getBytes());
			md.update(getNonce().getBytes());
			md.update(":".getBytes());
			md.update(staticBuffer.toString().getBytes());
			digest = md.digest();
			for (int i = 0; i < digest.length; i++) {
				resultBuffer.append(String.format("%02x", digest[i]).toLowerCase());
			}
		} catch (NoSuchAlgorithmException nsae) {
			AppLog.logException(TAG, nsae);
		}

		// If MD5 is unavailable, the exception is logged and an empty string is returned.
		return resultBuffer.toString();
	}

	/**
	 * CSeq 2 asks for SDP; the body of its reply is parsed into profileInfo.
	 */
	private ArrayList<String> buildDescribe() {
		requestLine = "DESCRIBE " + rtspUrl + " RTSP/1.0";
		cseqHeader = "CSeq: 2";
		userAgentHeader = "User-Agent: " + userAgent;
		acceptHeader = "Accept: application/sdp";

		describeRequests.clear();
		describeRequests.add(0, requestLine);
		describeRequests.add(1, cseqHeader);
		describeRequests.add(2, userAgentHeader);
		describeRequests.add(3, acceptHeader);

		return describeRequests;
	}

	/**
	 * CSeq 3 sets up the video track at "<url>/trackID=v". Over TCP it asks for interleaved
	 * channels 0-1; otherwise it asks for clientPort and clientPort+1 at the chosen destination,
	 * e.g. clientPort 5000 gives client_port=5000-5001. No Session header is sent yet, because the
	 * reply provides it.
	 */
	private ArrayList<String> buildSetupA() {
		requestLine = "SETUP " + rtspUrl + "/trackID=v RTSP/1.0";
		cseqHeader = "CSeq: 3";
		userAgentHeader = "User-Agent: " + userAgent;

		if (transportMode.equals(TransportMode.TCP)) {
			transportHeader = "Transport: " + "RTP/AVP/TCP;unicast;interleaved=0-1";
		} else {
			String dest = useAlternateDestination ? alternateDestinationAddress : destinationAddress;
			transportHeader = "Transport: " + "RTP/AVP;unicast;client_port=" + clientPort + "-" + (clientPort + 1) + ";destination=" + dest + ";";
		}

		setupARequests.clear();
		setupARequests.add(0, requestLine);
		setupARequests.add(1, cseqHeader);
		setupARequests.add(2, userAgentHeader);
		setupARequests.add(3, transportHeader);

		return setupARequests;
	}

	/**
	 * CSeq 4 sets up "trackID=a" on channels 2-3, or on ports clientPort+2 and clientPort+3 (e.g.
	 * 5002-5003). It joins the session id taken from the CSeq 3 reply.
	 */
	private ArrayList<String> buildSetupB() {
		requestLine = "SETUP " + rtspUrl + "/trackID=a RTSP/1.0";
		cseqHeader = "CSeq: 4";
		userAgentHeader = "User-Agent: " + userAgent;

		if (transportMode.equals(TransportMode.TCP)) {
			transportHeader = "Transport: " + "RTP/AVP/TCP;unicast;interleaved=2-3";
		} else {
			String dest = useAlternateDestination ? alternateDestinationAddress : destinationAddress;
			transportHeader = "Transport: " + "RTP/AVP;unicast;client_port=" + (clientPort + 2) + "-" + (clientPort + 3) + ";destination=" + dest + ";";
		}

		sessionHeader = "Session: " + sessionId;

		setupBRequests.clear();
		setupBRequests.add(0, requestLine);
		setupBRequests.add(1, cseqHeader);
		setupBRequests.add(2, userAgentHeader);
		setupBRequests.add(3, transportHeader);
		setupBRequests.add(4, "" + sessionHeader);

		return setupBRequests;
	}

	/**
	 * CSeq 5 starts playback from the beginning with an open-ended npt range.
	 */
	private ArrayList<String> buildPlay() {
		requestLine = "PLAY " + rtspUrl + " RTSP/1.0";
		cseqHeader = "CSeq: 5";
		userAgentHeader = "User-Agent: " + userAgent;
		sessionHeader = "Session: " + sessionId;
		rangeHeader = "Range: npt=0.000-";

		playRequests.clear();
		playRequests.add(0, requestLine);
		playRequests.add(1, cseqHeader);
		playRequests.add(2, userAgentHeader);
		playRequests.add(3, sessionHeader);
		playRequests.add(4, rangeHeader);
		return playRequests;
	}

	/**
	 * CSeq 6 carries only the session. It and buildTeardown are public and return the same lists
	 * that getLine reads.
	 */
	public ArrayList<String> buildGetParameter() {
		requestLine = "GET_PARAMETER " + rtspUrl + " RTSP/1.0";
		cseqHeader = "CSeq: 6";
		userAgentHeader = "User-Agent: " + userAgent;
		sessionHeader = "Session: " + sessionId;

		getParameterRequests.clear();
		getParameterRequests.add(0, requestLine);
		getParameterRequests.add(1, cseqHeader);
		getParameterRequests.add(2, userAgentHeader);
		getParameterRequests.add(3, sessionHeader);

		return getParameterRequests;
	}

	/**
	 * CSeq 7 ends the session named by sessionId.
	 */
	public ArrayList<String> buildTeardown() {
		requestLine = "TEARDOWN " + rtspUrl + " RTSP/1.0";
		cseqHeader = "CSeq: 7";
		userAgentHeader = "User-Agent: " + userAgent;
		sessionHeader = "Session: " + sessionId;

		teardownRequests.clear();
		teardownRequests.add(0, requestLine);
		teardownRequests.add(1, cseqHeader);
		teardownRequests.add(2, userAgentHeader);
		teardownRequests.add(3, sessionHeader);
		return teardownRequests;
	}

	/**
	 * Each count method rebuilds its request from the current fields and returns its line count,
	 * which is how updateLineCount refreshes the buffers.
	 */
	private int countOptionsA() {
		return buildOptionsA().size();
	}

	private int countOptionsB() {
		return buildOptionsB().size();
	}

	private int countDescribe() {
		return buildDescribe().size();
	}

	private int countSetupA() {
		return buildSetupA().size();
	}

	private int countSetupB() {
		return buildSetupB().size();
	}

	private int countPlay() {
		return buildPlay().size();
	}

	private int countGetParameter() {
		return buildGetParameter().size();
	}

	private int countTeardown() {
		return buildTeardown().size();
	}

	/**
	 * Sets the UDP destination and the base port used by both SETUP requests.
	 */
	public void setDestination(String dest, int port) {
		destinationAddress = dest;
		clientPort = port;
	}

	public void setAlternateDestination(String dest, int port) {
		alternateDestinationAddress = dest;
		alternatePort = port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public void setUseAlternateDestination(boolean flag) {
		useAlternateDestination = flag;
	}

	public String getAlternateDestinationAddress() {
		return alternateDestinationAddress;
	}

	public int getAlternatePort() {
		return alternatePort;
	}

	public String getSsrc() {
		return ssrc;
	}

	public int getClientPortStart() {
		return clientPortStart;
	}

	public int getServerPortStart() {
		return serverPortStart;
	}

	public void setRtspAddress(TransportMode streamType, String ip, int port) {
		AppLog.info2(TAG, "[setRtspAddress] StreamType = " + streamType);
		if (profileInfo == null) {
			AppLog.debug2(TAG, "[setRtspAddress] mProfileInfo is null");
			return;
		}

		String profile = profileInfo.getProfileName();
		transportMode = streamType;
		if (TransportMode.TCP.equals(streamType) && !AppUtils.isEmpty2(ip) && port != 0) {
			rtspUrl = String.format("rtsp://%s:%d/%s/media.smp", ip, port, profile);
		} else {
			rtspUrl = String.format("rtsp://%s:%s/%s/media.smp", host, this.port, profile);
		}

		AppLog.info2(TAG, "[setRtspAddress] RTSP_PROFILE = " + rtspUrl);
	}

	public void setProfileInfo(ProfileInfo profileInfo) {
		this.profileInfo = profileInfo;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getLineCount() {
		return lineCount;
	}

	/**
	 * Must be called with a method key before getLine, because it rebuilds that request from the
	 * current fields and records its size. An unknown key keeps the previous count.
	 */
	public void updateLineCount(String functionName) {
		if (methodOptionsA.equals(functionName)) {
			lineCount = countOptionsA();
		} else if (methodOptionsB.equals(functionName)) {
			lineCount = countOptionsB();
		} else if (methodDescribe.equals(functionName)) {
			lineCount = countDescribe();
		} else if (methodSetupA.equals(functionName)) {
			lineCount = countSetupA();
		} else if (methodSetupB.equals(functionName)) {
			lineCount = countSetupB();
		} else if (methodPlay.equals(functionName)) {
			lineCount = countPlay();
		} else if (methodGetParameter.equals(functionName)) {
			lineCount = countGetParameter();
		} else if (methodTeardown.equals(functionName)) {
			lineCount = countTeardown();
		}
	}

	/**
	 * Reads line lineNo of the request last built for functionName, without any line ending.
	 * lineNo must be below that request's size, or ArrayList throws IndexOutOfBoundsException.
	 */
	public String getLine(int lineNo, String functionName) {
		String line = "";
		if (methodOptionsA.equals(functionName)) {
			line = optionsA.get(lineNo);
		} else if (methodOptionsB.equals(functionName)) {
			line = optionsB.get(lineNo);
		} else if (methodDescribe.equals(functionName)) {
			line = describeRequests.get(lineNo);
		} else if (methodSetupA.equals(functionName)) {
			line = setupARequests.get(lineNo);
		} else if (methodSetupB.equals(functionName)) {
			line = setupBRequests.get(lineNo);
		} else if (methodPlay.equals(functionName)) {
			line = playRequests.get(lineNo);
		} else if (methodGetParameter.equals(functionName)) {
			line = getParameterRequests.get(lineNo);
		} else if (methodTeardown.equals(functionName)) {
			line = teardownRequests.get(lineNo);
		}

		return line;
	}

}
