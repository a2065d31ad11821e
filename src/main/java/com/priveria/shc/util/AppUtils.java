/*
 * Gathers static helpers for the app's screens and camera handling: text-input filters, network
 * and Wi-Fi state and configuration, reuse of bitmaps filled from raw pixel buffers,
 * firmware-version and camera-model checks, file and storage helpers, and view and display
 * utilities. Most model checks first turn a free-form model string into a CameraModel through
 * getModelType, so their answers depend on its substring matching and, for two of them, on
 * CameraModel's declaration order. Many helpers catch exceptions, log them through AppLog and
 * return a fallback value instead of throwing. The only methods marked synchronized are the two
 * bitmap builders, and they share the class lock.
 */
package com.priveria.shc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabWidget;

import com.priveria.shc.R;
import com.priveria.shc.common.AppPreferences;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.config.AppConfig.CameraModel;
import com.priveria.shc.network.HttpClient2;
import com.priveria.shc.network.HttpParams2;
import com.priveria.shc.network.HttpResponseHandler;
import com.priveria.shc.network.NetworkUtil;
import com.priveria.shc.data.config.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils
{
	private static final String TAG = "g";

	/**
	 * Each filter compares these entries with equals against the whole inserted text, so a blocked
	 * entry is rejected only when it is typed or pasted alone, not when it is part of a longer
	 * paste.
	 */
	private static final String[] BLOCKED_TEXT_CHARS = new String[] { "\u00ba" };
	private static final String[] BLOCKED_NAME_CHARS = new String[] { "\u00ba" };

	// Letters, digits, spaces and common symbols, up to 20 characters
	public static final InputFilter[] TEXT_FILTERS = new InputFilter[] { new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// Per the InputFilter contract, returning "" drops the inserted text and returning
			// source (or null) keeps it; the LengthFilter in the same array runs on whatever this
			// filter lets through.
			for (String blocked : BLOCKED_TEXT_CHARS)
			{
				if (source.equals(blocked))
				{
					return "";
				}
			}
			// Deletions reach the filter with an empty source; returning it unchanged lets the
			// deletion proceed.
			if (source.equals(""))
			{
				return source;
			}
			// The pattern must match the entire inserted chunk, so a paste such as "ab!" is kept
			// while "ab<" is dropped as a whole, because '<' is not in the class.
			if (source.toString().matches("[~`!@#$%^&*()_\\-|{};',./?\\[\\]\\p{L} 0-9]+"))
			{
				return source;
			}
			return "";
		}
	}, new InputFilter.LengthFilter(20) };

	// Latin letters, digits and dots, up to 14 characters
	public static final InputFilter[] ALNUM_DOT_FILTERS = new InputFilter[] { new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// An empty source (a deletion) fails the + quantifier and returns "", which still just
			// removes the selected range, so deleting keeps working; returning null keeps the
			// typed text as is.
			if (!Pattern.compile("^[a-zA-Z0-9\\.]+$").matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	}, new InputFilter.LengthFilter(14) };

	// Latin letters, digits and symbols, up to 14 characters
	public static final InputFilter[] ALNUM_SYMBOL_FILTERS = new InputFilter[] { new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// The class covers ASCII letters, digits, a wide set of punctuation including
			// backslash and quotes, and one escaped non-ASCII symbol; anything else in the
			// inserted chunk rejects it whole.
			if (!Pattern.compile("^[a-zA-Z0-9\\\\\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\|\\_\\[\\]\\{\\}\\;\"\\`\\,\\'\\<\\>\\:\\.\\\u20a9\\/\\?+=]+$")
					.matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	}, new InputFilter.LengthFilter(14) };

	// Characters allowed in an e-mail address, up to 128 characters
	public static final InputFilter[] EMAIL_FILTERS = new InputFilter[] { new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// Checks characters only, not e-mail structure; isValidEmail does the structural
			// check.
			if (!Pattern.compile("^[a-zA-Z0-9\\.\\_\\%\\+\\-\\@]+$").matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	}, new InputFilter.LengthFilter(128) };

	// Letters of any language, digits and spaces, up to 20 characters
	public static final InputFilter[] LETTER_DIGIT_FILTERS = new InputFilter[] { new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// Same exact-match block as the general text filter, applied before the
			// character-class test.
			for (String blocked : BLOCKED_NAME_CHARS)
			{
				if (source.equals(blocked))
				{
					return "";
				}
			}
			// \p{L} admits letters of any script, so non-Latin names pass, while punctuation is
			// rejected.
			if (!Pattern.compile("[\\p{L} 0-9]+").matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	}, new InputFilter.LengthFilter(20) };

	// Latin letters and digits without spaces, up to 15 characters
	public static final InputFilter[] ALNUM_15_FILTERS = new InputFilter[] { new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			Pattern alnumPattern = Pattern.compile("^[a-zA-Z0-9]+$");
			Pattern noSpacePattern = Pattern.compile("^[^ ]+$");
			// Whole-chunk match: pasting "abc1" is kept and "abc-1" is dropped entirely.
			if (!alnumPattern.matcher(source).matches())
			{
				return "";
			}
			if (!noSpacePattern.matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	}, new InputFilter.LengthFilter(15) };

	// Latin letters and digits without spaces, up to 12 characters
	public static final InputFilter[] ALNUM_12_FILTERS = new InputFilter[] { new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			Pattern alnumPattern = Pattern.compile("^[a-zA-Z0-9]+$");
			Pattern noSpacePattern = Pattern.compile("^[^ ]+$");
			// Same rule as the 15-character variant; only the LengthFilter limit differs.
			if (!alnumPattern.matcher(source).matches())
			{
				return "";
			}
			if (!noSpacePattern.matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	}, new InputFilter.LengthFilter(12) };

	// Latin letters, digits and spaces, up to 12 characters
	public static final InputFilter[] ALNUM_SPACE_FILTERS = new InputFilter[] { new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// Unlike the two no-space variants, a space is allowed here.
			if (!Pattern.compile("^[a-zA-Z 0-9]+$").matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	}, new InputFilter.LengthFilter(12) };

	// Latin letters, digits and some symbols, up to 8 characters
	public static final InputFilter[] ALNUM_SYMBOL_8_FILTERS = new InputFilter[] { new InputFilter()
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// Narrower symbol set than the 14-character filter; for example '#', '%', '&' and '*'
			// are not allowed.
			if (!Pattern.compile("^[a-zA-Z0-9\\~\\!\\@\\$\\^\\(\\)\\-\\`\\_\\[\\]\\{\\}\\|\\;\\.\\?]+$")
					.matcher(source).matches())
			{
				return "";
			}
			return null;
		}
	}, new InputFilter.LengthFilter(8) };

	/**
	 * Get a router(or Gateway) ip address
	 *
	 * @param actContext application context
	 * @return router(or Gateway) ip address
	 */
	public static String getGatewayIpAddress(Context actContext)
	{
		WifiManager wm = (WifiManager) actContext.getSystemService(Context.WIFI_SERVICE);
		int gateway = wm.getDhcpInfo().gateway;

		String address = String.format("%d.%d.%d.%d", (gateway & 0xff), (gateway >> 8 & 0xff), (gateway >> 16 & 0xff), (gateway >> 24 & 0xff));
		AppLog.info2(TAG, "getGateWayIpAddress() == " + address);
		return address;
	}

	/**
	 * Posts the account e-mail and password as form fields to the Google account-login endpoint
	 * and hands the reply to h; HttpClient2 does the actual transfer.
	 */
	public static void requestGoogleClientLogin(String email, String passwd, HttpResponseHandler h)
	{
		HttpClient2 clt = new HttpClient2();
		String url = "https://www.google.com/accounts/ClientLogin";
		// The URL here is a constant that never starts with the checked prefix, so the SSL socket
		// factory from NetworkUtil is always installed before posting.
		boolean isHttps = url.startsWith("https://www.camera-service.example");
		if (!isHttps)
		{
			clt.setSslSocketFactory(NetworkUtil.getSslSocketFactory());
		}
		
		HttpParams2 httpParams = new HttpParams2();
		httpParams.put("accountType", "HOSTED_OR_GOOGLE");
		httpParams.put("Email", email);
		httpParams.put("Passwd", passwd);
		httpParams.put("service", "lh2");
		httpParams.put("source", "Google-cURL-Example");

		AppLog.debug2(TAG, "checkGoogleAccount url = " + url);
		clt.post(url, httpParams, h);
	}

	public static void setPasswordVisible(EditText ev, boolean visible)
	{
		// Selection is read before the transformation method changes and restored afterwards, so
		// the caret or selected range stays where the user had it when toggling visibility.
		int start = ev.getSelectionStart();
		int end = ev.getSelectionEnd();
		
		if (visible)
		{
			// A null transformation method shows the raw characters; the
			// PasswordTransformationMethod singleton masks them.
			ev.setTransformationMethod(null);
		}
		else
		{
			ev.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		
		// setSelection throws if the saved offsets fall outside the text; the failure is only
		// logged.
		try
		{
			ev.setSelection(start, end);
		}
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Accepts null and already-recycled bitmaps, so callers can call it on any reference without
	 * checks.
	 */
	public static void recycleBitmap(Bitmap b)
	{
		try
		{
			if (b != null)
			{
				if (b.isRecycled() == false)
				{
					b.recycle();
				}
			}
		}
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset, or "" if the MD5 algorithm is unavailable.
	 */
	public static String md5(String s)
	{
		try
		{
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest)
			{
				// Masking with 0xFF undoes sign extension, so byte -1 prints as "ff"; the loop
				// below pads single digits, so 0x0A becomes "0a" and every byte yields exactly two
				// characters.
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
				{
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();

		}
		catch (NoSuchAlgorithmException e)
		{
			AppLog.logException(TAG, e);
		}
		return "";
	}

	public static String getProtocolPrefix(String protocol)
	{
		return protocol + "://";
	}

	/**
	 * Any failure to query the PowerManager is treated as the screen being on.
	 */
	public static boolean isScreenOff(Context context)
	{
		boolean isScreenOff = false;
		try
		{
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			isScreenOff = !powerManager.isScreenOn();
		}
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
			isScreenOff = false;
		}
		return isScreenOff;
	}

	/**
	 * True while the lock screen restricts input; any failure reports false.
	 */
	public static boolean isKeyguardLocked(Context context)
	{
		boolean isKeyguardLocked = false;
		try
		{
			KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			isKeyguardLocked = keyguard.inKeyguardRestrictedInputMode();
		}
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
		}
		return isKeyguardLocked;
	}
	
	/**
	 * Looks only at the active network, so a mobile link that exists while Wi-Fi is active still
	 * reports false.
	 */
	public static boolean isMobileDataConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info =  cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			return info.isConnected();
		}
		return false;
	}
	/**
	 * Same rule as the mobile check: only the active network counts, and it must be of Wi-Fi type
	 * and connected.
	 */
	public static boolean isWifiConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info =  cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return info.isConnected();
		}
		return false;
	}
	/**
	 * A missing WifiManager counts as Wi-Fi disabled.
	 */
	public static boolean isWifiEnabled(Context context)
	{
		WifiManager wm= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean result = wm!=null?wm.isWifiEnabled():false;
		AppLog.debug2(TAG, "[isWifiEnabled] return " + result);
		return result;
	}
	/**
	 * Reports internet reachability as the app sees it: an active mobile connection counts first,
	 * and an active Wi-Fi connection counts only when its SSID contains neither "smartcam" nor
	 * "DIRECT".
	 */
	public static boolean isNetworkConnected2(Context context)
	{
		AppLog.debug2(TAG, "isNetworkConnected()");
		if (isMobileDataConnected(context)) {
			AppLog.debug2(TAG, "3G connected.");
			return true;
		}
		
		if (isWifiConnected(context)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String ssid = wifiManager.getConnectionInfo().getSSID();
			AppLog.debug2(TAG, "isNetworkConnected ssid = " + ssid);
			// getSSID may return the name wrapped in quotes; contains still matches in that case.
			if (ssid.contains("smartcam") || ssid.contains("DIRECT")) {
				AppLog.debug2(TAG, "wi-di connected.");
				return false;
			} else {
				AppLog.debug2(TAG, "wifi connected.");
				return true;
			}
		}
		
		AppLog.debug2(TAG, "network not connected.");
		return false;
	}
	// wifi mode setting 
	public static boolean setWifiEnabled2(Context context,boolean enable)
	{
		// Returns whether the system accepted the request, not the resulting radio state.
		WifiManager wm= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean isWifiEnabled2 = wm.setWifiEnabled(enable);
		return isWifiEnabled2;
	}
	
	/**
	 * Builds a profile for an open network: SSID wrapped in double quotes (for example cam becomes
	 * "cam") and key management NONE. The protocol and cipher bits are set alongside it.
	 */
	@SuppressLint("InlinedApi")
	public static WifiConfiguration createOpenWifiConfig(String ssid,int priority)
	{
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"".concat(ssid).concat("\"");
		config.priority = priority;
		
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

		// Clearing the auth algorithms leaves the choice to the system.
		config.allowedAuthAlgorithms.clear();
		
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		
		return config;
	}
	
	/**
	 * Builds a WPA-PSK profile restricted to the RSN protocol with CCMP or TKIP ciphers.
	 */
	@SuppressLint("InlinedApi")
	public static WifiConfiguration createWpaWifiConfig(String ssid,int priority,String password)
	{
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"".concat(ssid).concat("\"");
		config.priority = priority;

		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		// The pre-shared key is wrapped in double quotes, which marks it as a text passphrase
		// rather than a hex key.
		config.preSharedKey = "\"".concat(password).concat("\"");
		return config;
	}

	/**
	 * Create a bitmap from a byte buffer
	 * 
	 * @param bitmap old bitmap
	 * @param buffer byte buffer to extract bitmap from
	 * @param width width of the bitmap
	 * @param height height of the bitmap
	 * @return new updated bitmap
	 */
	public synchronized static Bitmap createBitmapFromBytes(Bitmap bitmap, byte[] buffer, int width, int height)
	{
		// Reuses the passed bitmap when it is live and already width x height; otherwise it is
		// recycled and replaced, so callers must keep using the returned reference.
		Bitmap newBitmap = bitmap;

		try
		{
			// Negative sizes return the input untouched, without copying any pixels.
			if(width<0||height<0){
				return newBitmap;
			}
			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
			byteBuffer.rewind();

			if (newBitmap == null || newBitmap.isRecycled() || newBitmap.getWidth() != width || newBitmap.getHeight() != height)
			{
				AppLog.error2(TAG, "createBitmapFromBytes new Bitmap!!");
				
				recycleBitmap(newBitmap);
				// RGB_565 uses 2 bytes per pixel, so buffer must hold at least width*height*2
				// bytes; for example 640x480 needs 614400 bytes.
				newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}


			if (newBitmap != null && newBitmap.isRecycled() == false)
			{
				// copyPixelsFromBuffer throws when the buffer is too short; that exception and
				// OutOfMemoryError are both caught and logged, and the bitmap is returned as it
				// stands.
				newBitmap.copyPixelsFromBuffer(byteBuffer);
			}
		}
		catch (OutOfMemoryError e)
		{
			AppLog.logError(TAG, e);
		}
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
		}
		
		return newBitmap;
	}
	
	/**
	 * Create a bitmap from a byte buffer
	 * 
	 * @param bitmap old bitmap
	 * @param buffer byte buffer to extract bitmap from
	 * @param nLength length of byte buffer
	 * @param width width of the bitmap
	 * @param height height of the bitmap
	 * @return new updated bitmap
	 */
	public synchronized static Bitmap createBitmapFromBytesWithLength(Bitmap bitmap, byte[] buffer, int nLength, int width, int height)
	{
		// Same reuse rule as createBitmapFromBytes; both methods are static synchronized, so they
		// never run at the same time.
		Bitmap newBitmap = bitmap;

		try
		{
			if(width<0||height<0){
				return newBitmap;
			}
			// The wrap sets the limit to nLength, so only the first nLength bytes are offered to
			// the copy; an nLength larger than the array throws and is caught below.
			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, nLength);
			byteBuffer.rewind();

			if (newBitmap == null || newBitmap.isRecycled() || newBitmap.getWidth() != width || newBitmap.getHeight() != height)
			{
				AppLog.error2(TAG, "createBitmapFromBytes new Bitmap!!");
				
				recycleBitmap(newBitmap);
				newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}

			if (newBitmap != null && newBitmap.isRecycled() == false)
			{
				newBitmap.copyPixelsFromBuffer(byteBuffer);
			}
		}
		catch (OutOfMemoryError e)
		{
			AppLog.logError(TAG, e);
		}
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
		}
		
		return newBitmap;
	}
	
	/**
	 * Returns null unless external storage is mounted and both readable and writable.
	 */
	public static String getExternalStoragePath()
	{
		String sdcardPath = null;
		boolean bWriteAccessSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canRead() && Environment.getExternalStorageDirectory().canWrite();
		if (bWriteAccessSDCard)
		{
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return sdcardPath;
		
	}
	
	public static void hideKeyboard(Context context, EditText editText){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so the field must be attached to a window for the call to
		// take effect.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * Strips dots and underscores, parses the rest as one integer and returns true when the first
	 * version is at least the second, or when newVersion is "-". For example, "1.03_140403"
	 * becomes 103140403. Parse failures, including digit strings too long for an int, return
	 * false.
	 */
	public static boolean isVersionNewer(String oldVersion, String newVersion){
		boolean is = false;
		try {
			if(newVersion.equals("-")){
				return true;
			}
			int nOldVersion = Integer.parseInt(oldVersion.replace(".", "").replace("_", ""));
			int nNewVersion = Integer.parseInt(newVersion.replace(".", "").replace("_", ""));
			is = (nOldVersion >= nNewVersion);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return is;
	}

	/**
	 * The second argument is a model name whose minimum firmware from CameraModel is compared with
	 * the current version, after the same dot and underscore stripping; true means the current
	 * version is lower. Any failure returns false.
	 */
	public static boolean isFirmwareUpdateAvailable(String strCurrentVersion, String strGoogleVersion)
	{
		boolean bool = false;
		try {
			AppLog.debug2(TAG, "curVersion = "+strCurrentVersion);
			int nCurVersion = Integer.parseInt(strCurrentVersion.replace(".", "").replace("_", ""));
			String newVersion = AppUtils.getModelType(strGoogleVersion).getMinFirmware();
			AppLog.debug2(TAG, "newVersion = "+newVersion);
			int nGoogleVersion = Integer.parseInt(newVersion.replace(".", "").replace("_", ""));
			AppLog.debug2(TAG, "nCurVersion = "+nCurVersion);
			AppLog.debug2(TAG, "nGoogleVersion = "+nGoogleVersion);
			bool = nCurVersion < nGoogleVersion;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return bool;
	}
	
	/**
	 * @param strCurrentVersion Current Camera Version ex) 1.03_140403
	 * @param strGoogleVersion model name whose minimum firmware is compared
	 * @return if the Current Device Firmware is not older than the model's minimum firmware
	 */
	public static boolean isGoogleDriveFirmwareNewer(String strCurrentVersion, String strGoogleVersion)
	{
		boolean bool = false;
		try {
			AppLog.debug2(TAG, "isGoogleDriveFirmwareVersion curVersion = "+strCurrentVersion);
			// Only the part before '_' is compared: "1.03_140403" becomes "103_140403" and then
			// 103. A version without '_' makes substring throw, and the method returns false.
			strCurrentVersion = strCurrentVersion.replace(".", "");
			int nCurVersion = Integer.parseInt(strCurrentVersion.substring(0, strCurrentVersion.indexOf('_')));
			String strGoogleDriveVersion = AppUtils.getModelType(strGoogleVersion).getMinFirmware();
			AppLog.debug2(TAG, "isGoogleDriveFirmwareVersion googleDriveVersion = " + strGoogleDriveVersion);
			strGoogleDriveVersion = strGoogleDriveVersion.replace(".", "");
			int nGoogleVersion = Integer.parseInt(strGoogleDriveVersion.substring(0, strGoogleDriveVersion.indexOf('_')));
			AppLog.debug2(TAG, "isGoogleDriveFirmwareVersion nCurVersion = "+nCurVersion);
			AppLog.debug2(TAG, "isGoogleDriveFirmwareVersion nGoogleVersion = "+nGoogleVersion);
			bool = nCurVersion >= nGoogleVersion;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return bool;
	}

	/**
	 * A maximum firmware of "0" on the model marks the feature as unsupported. Otherwise the
	 * versions are compared as text, character by character, so "1.05_170101" is at least "1.05"
	 * because it shares the prefix and is longer.
	 */
	public static boolean isSupportGooglePhoto(String curversion , String googleModel)
	{
		boolean bool = false;
		try
		{
			AppLog.debug2(TAG, "isSupportGooglePhotoVersion");
			String googleFromVersion = AppUtils.getModelType(googleModel).getMaxFirmware();
			if (googleFromVersion.equals("0"))
			{
				return false;
			}
			bool = (curversion.compareTo(googleFromVersion) >= 0);
		}
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
		}
		return bool;
	}
	
	public static boolean isVersionAboveOne(String strVersion)
	{
		boolean bool = false;
		try
		{		
			// The suffix after '_' is dropped only when '_' is not the first character.
			int index = strVersion.indexOf("_");
			if (index != -1 && index > 0)
			{
				strVersion = strVersion.substring(0, index);
			}
			// Text comparison: "1.0" itself gives 0 and returns false, "1.01" returns true, and
			// "0.9" returns false.
			bool = strVersion.compareTo("1.0") > 0;
		}
		catch (Exception e)
		{
			AppLog.logException(TAG, e);
		}
		
		return bool;
	}

	public static boolean isLegacyModel(String model) {
		// Blank or null names are never legacy; otherwise only the two 1011 variants qualify.
		if (isEmpty2(model)) {
			return false;
		}
		AppConfig.CameraModel neoModel = getModelType(model);
		switch (neoModel)
		{
			case MODEL_SNH_1011N:
			case MODEL_SNH_1011NV:
				return true;
			default:
				break;
		}
		return false;
	}
	
	public static boolean isModelNotSupported(String model) {
		if (isEmpty2(model)) {
			return false;
		}
		getModelType(model);
		return false;
	}
	
	/**
	 * True for null, "", or whitespace-only input.
	 */
	public static boolean isEmpty2(String str){
		if(str == null){
			return true;
		}
		if (str.trim().isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sums the four bytes from position to position+3, but the loop gives the byte at position+3
	 * the shift of 24 and the byte at position a shift of 0. For example, bytes 78 56 34 12 (hex)
	 * yield 0x12345678.
	 */
	public static int readIntBigEndian(byte[] bf, int position) {
		long value = 0;
		int pow = 24;
		
		 try {
	        for (int i = position + 3; i >= position; i--) {
	        	// if signed value, byte adjustment
	        	if (bf[i] < 0) {
	        		value += (bf[i] + 256) << pow;
	        	} else {
	        		value += bf[i] << pow;
	        	}
	        	pow -= 8;
	        }
		 } catch (Exception e) {
			// An index past the end throws on the first iteration, since the highest index is read
			// first, so the method then returns 0.
			AppLog.logException(TAG, e);
		 }
		
		 return (int)value;
	}
	
	// 0: silent, 1: vibrate, 2: sound, 3: sound and vibrate
	public static int getRingerState(Context context) {
	    // Combines the system ringer mode with the two push preferences. Silent mode always gives
	    // 0. Vibrate mode gives 1 if either preference is on, else 0. Normal mode gives 3 for
	    // sound with vibrate, 2 for sound only, 1 for vibrate only and 0 for neither.
	    int retState = 0;
	    
	    int actualState = getRingerMode(context);
		boolean isSoundOn = AppPreferences.isPushSoundEnabled(context, true);
		boolean isVibrate = AppPreferences.isPushVibrateEnabled(context, false);
	    switch (actualState) {
	    		case AudioManager.RINGER_MODE_SILENT :
	    		{
	    			if (isSoundOn || isVibrate) {
	    				retState = 0;
	    			}
	    			else {
	        			retState = 0;
	        		}
	    			break;
	    		}
	    		case AudioManager.RINGER_MODE_VIBRATE :
	    		{
	    			if (isSoundOn || isVibrate) {
	    				retState = 1;
	    			}
	    			break;
	    		}
	    		case AudioManager.RINGER_MODE_NORMAL:
	    		{
	    			if (isSoundOn) {
						if (isVibrate) {
							retState = 3;
						}
						else
						{
							retState = 2;
						}
	        		}
	        		else
	        		{
	        			if (isVibrate) {
	        				retState = 1;
	        			}
	        		}
	    		}
	       } 
	    return retState;
	}
	
    private static int getRingerMode(Context context) {
        
    	// The mode is read once for the return value and again for the log switch; only the first
    	// read is returned.
    	AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	int mode = mAudioManager.getRingerMode();
    	switch (mAudioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT :
			AppLog.info2(TAG, "Silent mode");
			break;
		case AudioManager.RINGER_MODE_VIBRATE :
			AppLog.info2(TAG, "Vibrate mode");
			break;
		case AudioManager.RINGER_MODE_NORMAL :
			AppLog.info2(TAG, "Normal mode");
			break;
		}
    	
        return mode;
    }
    
    public static boolean isValidEmail(String email) {
        boolean isValid = false;
       
        String expression = "^[A-Z0-9a-z\\.\\_\\%\\+\\-]+@[A-Za-z0-9\\.\\-]+\\.[A-Za-z]{2,4}$";
        CharSequence inputStr = email;
       
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    
    /**
     * Returns a one-element filter array that only caps the length, for use with setFilters.
     */
    public static InputFilter[] createLengthFilter(int length) {
    	InputFilter[] filters = new InputFilter[1];
    	filters[0] = new InputFilter.LengthFilter(length);
    	return filters;
    }
    
    /**
     * Divides by the display density; at density 2.0, 100 px becomes 50 dp.
     */
    public static float pxToDp(float px, Activity container) {
        final float scale = container.getResources().getDisplayMetrics().density;
        return (px / scale);
    }
 
    /**
     * Multiplies by the display density without rounding; at density 1.5, 10 dp becomes 15.0 px.
     */
    public static float dpToPx(float dp, Context container) {
        final float scale = container.getResources().getDisplayMetrics().density;
        return (dp * scale);
    }
    
    public static float dpToPx(float dp, Activity container) {
        final float scale = container.getResources().getDisplayMetrics().density;
        return (dp * scale);
    }
    
    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Context context) {
        // Uses the deprecated Display size getters, which report the usable display area in pixels
        // for the current rotation.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        size.set(display.getWidth(), display.getHeight());
        return size;
    }
    
	/**
	 * Replaces the two private strip drawables of TabWidget by reflection so the bottom strip
	 * draws the selected-tab image. getDeclaredField only sees fields declared on the runtime
	 * class itself, so if the fields are missing there the method falls back to calling
	 * setStripEnabled(false) reflectively.
	 */
	@SuppressWarnings("deprecation")
    public static void removeTabStrips(Context context, TabWidget tabWidget) {
    	try {
    		Field left = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
    		Field right = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
    		
    		if (!left.isAccessible())
    		{
    			left.setAccessible(true);
    		}
    		if (!right.isAccessible())
    		{
    			right.setAccessible(true);
    		}
    		left.set(tabWidget, context.getResources().getDrawable(R.drawable.s_tab_selected));
    		right.set(tabWidget, context.getResources().getDrawable(R.drawable.s_tab_selected));
    	} catch (NoSuchFieldException e) {
    		try {
                Method method = tabWidget.getClass().getDeclaredMethod("setStripEnabled", boolean.class);
                method.invoke(tabWidget, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
    	} catch (Exception e) {
    		AppLog.errorWithException(TAG, "Failed removing tabui bottom strip", e);
    	}
    }
    
	/**
	 * Deletes everything beneath the directory and, when bRemoveTopDir is true, the directory
	 * itself.
	 */
	public static void deleteDirectory(String videoDirectory, boolean bRemoveTopDir){
		deleteRecursive(new File(videoDirectory), bRemoveTopDir);
	}
	
	/**
	 * bRemoveTopDir is passed unchanged into every recursive call, so with false each subdirectory
	 * is emptied but kept too. A missing path does nothing, and failed deletes are ignored.
	 */
	private static void deleteRecursive(File fileOrDirectory, boolean bRemoveTopDir) {
	    if (!fileOrDirectory.exists()) {
			return;
		}
	    
	    File[] files = fileOrDirectory.listFiles();
	    // listFiles returns null for a plain file or an I/O error; in that case only the optional
	    // delete of the path itself runs.
	    if (files != null) {
		    for (File file : files)
		    {
		        if (file.isDirectory())
		        {
		        	deleteRecursive(file, bRemoveTopDir);
		        }
		        else
		        {
		        	file.delete();
		        }
		    }
	    }
	    if (bRemoveTopDir) {
			fileOrDirectory.delete();
		}
	}
	
	public static float getDensity(Context context) {
		Resources res = context.getResources();
        return res.getDisplayMetrics().density;
	}
	
	/**
	 * Adding 0.5 before truncating rounds to nearest: at density 1.5, 3 dp becomes 4.5 + 0.5 = 5
	 * px. At density 1.0 the value is returned unchanged.
	 */
	public static int toPixels(Context context, int dpValue)
	{
		float density = getDensity(context);
        return density != 1.0f ? (int) ((dpValue * density) + 0.5) : dpValue;
	}
	
	/**
	 * Subtracts 0.5, divides and truncates: at density 1.5, 15 px becomes 14.5 / 1.5 = 9.67, which
	 * is 9 dp.
	 */
	public static int toDp(Context context, int pxValue)
	{
		float density = getDensity(context);
        return density != 1.0f ? (int) ((pxValue - 0.5) / density) : pxValue;
	}
	
	/**
	 * True only for an extra-large screen layout at exactly the default 160 dpi density.
	 */
	public static boolean isTabletMdpi(Context context)
	{
        Configuration configuration = context.getResources()
                .getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
                && metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT;
	}
	
	/**
	 * Returns the first CameraModel, in declaration order, whose model name contains the
	 * upper-cased input. Partial input therefore matches too, and the first containing constant
	 * wins. Input contained in MODEL_SNH_V6431BN's name always yields MODEL_UNKNOWN, because the
	 * isModelV6431 test does not depend on the loop index.
	 */
	public static CameraModel getModelType(String model) {
		
		AppLog.debug2(TAG, "[getEnumModelName] modelName = " + model);
		if (isEmpty2(model)) {
			return CameraModel.MODEL_UNKNOWN;
		}
		int len = CameraModel.values().length;
		for (int i = 0; i < len; i++) {
			if (!isEmpty2(model) && CameraModel.values()[i].getModelName().contains(model.toUpperCase()) && !isModelV6431(model)) {
				return CameraModel.values()[i];
			}
		}
		return CameraModel.MODEL_UNKNOWN;
	}
    
	/**
	 * Null or blank names map to MODEL_UNKNOWN in getModelType and so return false.
	 */
	public static boolean isProModel(String modelname)
	{
		CameraModel model = getModelType(modelname);
		switch (model) {
		case MODEL_SNH_V6414BN:
		case MODEL_SNH_V6430BN:
		case MODEL_SNH_C6417BN:
		case MODEL_SNH_V6410PN:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Uses the same substring match as getModelType but without the V6431 exclusion, so a V6431
	 * name counts as known here while isKnownModel reports it as unknown.
	 */
	public static boolean isUnknownModel(String modelname) {
		if (isEmpty2(modelname)) {
			AppLog.warn2(TAG, "[isUnknownModel] true");
			return true;
		}
		int len = CameraModel.values().length;
		for (int i = 0; i < len; i++) {
			if (!isEmpty2(modelname) && CameraModel.values()[i].getModelName().contains(modelname.toUpperCase())) {
				AppLog.info2(TAG, "[isUnknownModel] false");
				return false;
			}
		}
		AppLog.warn2(TAG, "[isUnknownModel] true");
		return true;
	}
	
	/**
	 * True for any name that getModelType maps to a constant other than MODEL_UNKNOWN.
	 */
	public static boolean isKnownModel(String model) {
		if (getModelType(model) == CameraModel.MODEL_UNKNOWN) {
			return false;
		}
		return true;
	}

	/**
	 * True when the upper-cased input is a substring of the V6431 model name; the input must not
	 * be null, since toUpperCase is called on it.
	 */
	public static boolean isModelV6431(String modelname) {
		return CameraModel.MODEL_SNH_V6431BN.getModelName().contains(modelname.toUpperCase());
	}

	/**
	 * Lists the eight models this check accepts; blank or unrecognised names return false.
	 */
	public static boolean isSupportedModel(String modelname) {
		if (isEmpty2(modelname)) {
			return false;
		}
		CameraModel model = getModelType(modelname);
		
		switch (model) {
		case MODEL_SNH_V6414BN:
		case MODEL_SNH_V6430BN:
		case MODEL_SNH_C6417BN:
		case MODEL_SNH_V6410PN:
		case MODEL_SNH_P6410BN:
		case MODEL_SNH_V6110BN:
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_E6440BN:
			return true;
		default:
			return false;
		}
		
	}
	
	/**
	 * Checks the model by its position in the model list.
	 * @param modelname modelname
	 * @return true for the models at positions 1 to 3
	 */
	public static boolean isModelSecondGroup(String modelname) {
		if (isEmpty2(modelname)) {
			return false;
		}
		CameraModel model = getModelType(modelname);
		
		// ordinal is the zero-based declaration position in CameraModel, so adding or reordering
		// constants there changes which models this returns true for.
		switch (model.ordinal()) {
		case 1:
		case 2:
		case 3:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Accepts the same four models as isProModel; unlike isProModel, it returns early for blank
	 * input.
	 */
	public static boolean isCameraFamilyA(String modelname) {
		if (isEmpty2(modelname)) {
			return false;
		}
		CameraModel model = getModelType(modelname);
		
		switch (model) {
		case MODEL_SNH_V6414BN:
		case MODEL_SNH_V6430BN:
		case MODEL_SNH_C6417BN:
		case MODEL_SNH_V6410PN:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Blank names return false before the model lookup.
	 */
	public static boolean isP6410Model(String modelname) {
		if (isEmpty2(modelname)) {
			return false;
		}
		CameraModel model = getModelType(modelname);
		
		switch (model) {
		case MODEL_SNH_P6410BN:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Blank names return false before the model lookup.
	 */
	public static boolean isV6410PnModel(String modelname) {
		if (isEmpty2(modelname)) {
			return false;
		}
		CameraModel model = getModelType(modelname);
		
		switch (model) {
		case MODEL_SNH_V6410PN:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Checks the model by its position in the model list.
	 * @param modelname modelname
	 * @return true for the models at positions 6, 8 and 10
	 */
	public static boolean isModelGroupB(String modelname) {
		if (isEmpty2(modelname)) {
			return false;
		}
		CameraModel model = getModelType(modelname);
		
		// Depends on CameraModel declaration order in the same way as isModelSecondGroup;
		// positions 6, 8 and 10 are zero-based.
		switch (model.ordinal()) {
		case 6:
		case 8:
		case 10:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Returns the entry names sorted in descending string order, or null when the path is not a
	 * readable directory. With names from getTimestampFileName, this puts the newest first.
	 */
	public static String[] listDirectoryReversed(String directory)
	{
		File path = new File(directory);
		String[] list = path.list();
		if (list != null)
		{
			Arrays.sort(list, Collections.reverseOrder());
		}
		return list;
	}
	
	public static void scanMediaFile(Context context, String filePath)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		String path = "file://" + filePath;
		intent.setData(Uri.parse(path));
		context.sendBroadcast(intent);
	}
	
	/**
	 * Moves by copying in 1 KB chunks and then deleting the source. On an IOException the source
	 * is kept, and the target may be left partly written.
	 */
	public static void moveFile(String sourceLocation, String targetLocation) {
		try {

			File sourceFile = new File(sourceLocation);
			File targetFile = new File(targetLocation);
			
			FileInputStream inStream = new FileInputStream(sourceFile);
			try {
				FileOutputStream outStream = new FileOutputStream(targetFile);
				try {
					byte[] buf = new byte[1024];
					int length;                   
					while ((length = inStream.read(buf)) > 0) {
						outStream.write(buf, 0, length);
					}
				} finally {
					outStream.close();
				}
			} finally {
				inStream.close();
			}
			sourceFile.delete();

		} catch (IOException e) {
			AppLog.logException(TAG, e);
		}
	}

	/**
	 * Reports whether Wi-Fi poor-network avoidance (or, with supply4_1, the Wi-Fi watchdog) is on.
	 * Below API 15 it returns false. From API 15 it reads the secure setting, with -1 meaning the
	 * setting is absent. When absent on API 17 and later, it falls back to the platform default
	 * constant read by reflection.
	 */
	public static boolean isWifiWatchdogEnabled(Context context, boolean supply4_1) {
		String settingName = "wifi_watchdog_poor_network_test_enabled";
		
		ContentResolver cr = context.getContentResolver();
		
		if (supply4_1) {
			settingName = android.provider.Settings.Secure.WIFI_WATCHDOG_ON;
		}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// get settings value
			int value = Settings.Secure.getInt(cr, settingName, -1);
			
			// if value exist
			if (value != -1) {
				// A stored 1 means enabled; any other stored value means disabled.
				return value == 1;
			}

			// if not exist
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				// get settings value constant through reflection
				try {
					Class<?> wifiWatchdogStateMachine = Class
							.forName("android.net.wifi.WifiWatchdogStateMachine");
					Field field = wifiWatchdogStateMachine
							.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
					
					if (!field.isAccessible()) {
						field.setAccessible(true);
					}
					
					// return constant value
					return field.getBoolean(null);

					// error handling
				} catch (IllegalAccessException e) {
					// If the reflective lookup fails in any of these ways, the feature is reported
					// as off.
					return false;
				} catch (NoSuchFieldException e) {
					return false;
				} catch (ClassNotFoundException e) {
					return false;
				} catch (IllegalArgumentException e) {
					return false;
				}

			} else {

				// below API 17 don't use above reflection
				return Settings.Secure.getInt(cr, settingName, 0) == 1;
			}

		} else {
			
			// below API 15
			return false;
		}
	}
	
	public static boolean isIntentResolvable(Context context, Intent intent) 
	{
		PackageManager packageManager = context.getPackageManager();

		// MATCH_DEFAULT_ONLY limits the check to activities that accept the DEFAULT category,
		// which is what startActivity with an implicit intent needs.
		if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) 
		{
			return false;
		} 
		else 
		{
			return true;
		}
	}
	
	/* Open wifi setting pages */
	@SuppressWarnings("deprecation")
	public static void openWifiSettings(Context context)
    {
		// API 19 and later open the main Wi-Fi settings, while older versions open the Wi-Fi IP
		// settings. Nothing is started if no activity handles the intent.
		Intent intent = null;
		
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= 19){
			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		} else {
			intent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
		}
        if (isIntentResolvable(context, intent))
        {
            // NEW_TASK lets this start from a non-Activity context such as a service or the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
		
     }
	
	/**
	 * Find resources of a package.
	 * @param context context
	 * @param pkg package name to get resources 
	 * @return resources of the package, or null
	 */
	private static Resources getPackageResources(Context context, String pkg)
	{
		// Returns null both when no PackageManager is available and when the package is not
		// installed.
		PackageManager pm = context.getPackageManager();
		
		try
		{
			Resources res = (pm == null) ? null : pm.getResourcesForApplication(pkg);
	        return res;
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
			// ignored
			return null;
		}
	}
	
	/**
	 * 
	 * @param context context of caller
	 * @param pkg package name for find other app.
	 * @param name resource name
	 * @param type type of resource. string, dimens, etc..
	 * @return resource id, or 0 if not found
	 */
	private static int getResourceId(Context context, String pkg, String name,
			String type)
	{
		// getIdentifier returns 0 when the name is not found, so 0 means missing in both cases.
		Resources res = getPackageResources(context, pkg);
		
		return (res == null) ? 0 : res.getIdentifier(name, type, pkg);
	}
	
	public static String getStringResource(Context context, String pkg,
			String name, String defaultValue)
	{
		// The package resources are looked up a second time for getString; a non-zero id means the
		// first lookup succeeded.
		int id = getResourceId(context, pkg, name, "string");
		return (id != 0) ? getPackageResources(context, pkg).getString(id)
				: defaultValue;
	}
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException. For example, a
	 * height of 1920 px with scale 0.5 gives 960.
	 */
	public static int getScreenHeightScaled(Context context, float scale)
	{
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		return (int) ((float) dm.heightPixels * scale);
	}
	
    /**
     * Returns false only when the usable space is known to be below the threshold. Any exception,
     * including new File(null) when external storage is not writable, is logged and reported as
     * enough space.
     */
    public static boolean hasEnoughStorage(long MINIMUM_USEABLE_SPACE) {
		try {
			String sdcardPath = getExternalStoragePath();
			File folder = new File(sdcardPath);
			AppLog.debug2(TAG, "folder.getUsableSpace() = " + folder.getUsableSpace() + " , MINIMUM_USEABLE_SPACE = " + MINIMUM_USEABLE_SPACE);
			if (folder.getUsableSpace() < MINIMUM_USEABLE_SPACE) {
				AppLog.debug2(TAG, "sdcard is full");
				return false;
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return true;
    }
    
	public static long getCurrentUtcTimeMillis() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar c = Calendar.getInstance();
		AppLog.debug2("TOKEN", "f.format(new Date()) = " + f.format(new Date()));
		
		// Formats the current instant as UTC wall-clock text, then passes its year, month, day,
		// hour, minute and second fields as they are to a Calendar in the default time zone. The
		// returned milliseconds are that reading taken as local time, plus the millisecond field
		// left over from getInstance.
		String[] data2 = f.format(new Date()).split("-| |:|\\.");
		c.set(Integer.parseInt(data2[0]), Integer.parseInt(data2[1]), Integer.parseInt(data2[2]), Integer.parseInt(data2[3]), Integer.parseInt(data2[4]), Integer.parseInt(data2[5]));
		return c.getTimeInMillis();
	}	
	
	public static void setViewDimmed(View view, boolean dim) {
		// Dims with a fixed alpha of 0.4.
		setViewDimmedAlpha(view, 0.4f, dim);
	}
	/**
	 * Dimming a ViewGroup adds one clickable black child tagged "alpha_blending_view" that covers
	 * the group and catches touches. The tag lookup stops a second overlay from being added, and
	 * undimming removes it. Non-group views are only disabled or enabled.
	 */
	public static void setViewDimmedAlpha(View view, float alpha, boolean dim) {
        if (dim) {
        	if (view instanceof ViewGroup) {
        		View subView = view.findViewWithTag("alpha_blending_view");
        		if (subView == null) {
        			int width = view.getWidth();
        			int height = view.getHeight();
        			View viewAlpha = new View(view.getContext());
        			viewAlpha.setBackgroundColor(Color.BLACK);
        			viewAlpha.setTag("alpha_blending_view");
        			viewAlpha.setClickable(true);
        			ViewGroup.LayoutParams viewAlphaParams;
        			// Before layout the width and height are 0, so the overlay falls back to
        			// MATCH_PARENT instead of a fixed size.
        			if (width > 0 && height > 0) {
        				viewAlphaParams = new ViewGroup.LayoutParams(width, height);
        			} else {
        				viewAlphaParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        			}
        			ViewGroup vg = (ViewGroup) view;
        			vg.addView(viewAlpha, new ViewGroup.LayoutParams(viewAlphaParams));
        			
        			// An animation with the same start and end alpha, zero duration and fillAfter
        			// holds the overlay at that alpha.
        			AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
        			anim.setDuration(0);
        			anim.setFillAfter(true);
        			viewAlpha.startAnimation(anim);
        		}
        	}
        	view.setEnabled(false);
        } else {
        	if (view instanceof ViewGroup) {
	        	View subView = view.findViewWithTag("alpha_blending_view");
	        	if (subView != null) {
	        		// The background and animation are cleared before the overlay is removed, so
	        		// nothing keeps drawing after removal.
	        		subView.setBackgroundResource(0);
	        		subView.clearAnimation();
	        		ViewGroup vg = (ViewGroup) view;
	        		vg.removeView(subView);
	        	}
        	}
        	view.setEnabled(true);
        }
    }
	
	/**
	 * Locks the activity to the orientation it shows now, including the reversed variants.
	 * Portrait at rotation 0 or 270 stays portrait, and at 90 or 180 becomes reverse portrait.
	 * Landscape at 0 or 90 stays landscape, and at 180 or 270 becomes reverse landscape. Any other
	 * configuration falls back to portrait.
	 */
	public static void setAutoOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int currentOrientation = activity.getResources().getConfiguration().orientation;
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
		} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
		}
		
		activity.setRequestedOrientation(orientation);
	}
	
	public static String getTimestampFileName() {
		Calendar cal = Calendar.getInstance();
		// Uses dots instead of colons in the time part, and the zero-padded fields make the names
		// sort in time order as plain strings.
		String DateFormat = "yyyy-MM-dd_HH.mm.ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Save bitmap as a jpeg file
	 * @param bitmap bitmap object to save as file
	 * @param path directory to save into
	 * @param fileName filename of file to save
	 * @param quality quality rate(0~100) of jpeg
	 * @return true if save file at success. false is o.w. 
	 */
	public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path, String fileName, int quality) {

		// Creates the directory tree if needed and replaces any existing file of that name.
		// Failures while opening or writing return false; a failure while closing is only logged.
		File thumbFile = new File(path);
		if (!thumbFile.exists()) {
			thumbFile.mkdirs();
		}

		File file = new File(path + File.separator + fileName);
		FileOutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
			return false;
		} finally	{
			try	{
				if (out != null) {
					out.close();
				}
            }
            catch (IOException e)	{
                AppLog.logException(TAG, e);
            }
		}
		return true;
	}
	
	/**
	 * Get calendar from camera time information
	 * 
	 * @param cameraTime camera local time
	 * @return calendar created from the camera time
	 */
	public static GregorianCalendar getCalendarFromCameraTime(SystemInfo cameraTime) {

		// A null SystemInfo returns the current time. Otherwise the fields are set from the
		// SystemInfo getters in year, month, day, hour, minute, second order, and the milliseconds
		// keep their value from construction.
		GregorianCalendar calendar = new GregorianCalendar();
		if (cameraTime != null) {
			// Calendar months are zero-based
			int month = cameraTime.getSubnetMask() - 1;
			calendar.set(cameraTime.getIpAddress(), month, cameraTime.getGateway(), cameraTime.getDnsServer(), cameraTime.getHttpPort(), cameraTime.getRtspPort());
			AppLog.debug2(TAG, "[getCalenderByCameraLocalTime] Camera date: " + calendar);
		}
		return calendar;
	}

	/**
	 * Find first index of pat in arr
	 *
	 * @param arr array to search
	 * @param pat pattern to find
	 *
	 * @return the first index of pattern
	 */
	public static int indexOfBytes(byte[] arr, byte[] pat) {

		// Brute-force search: the first offset where every byte matches. For example, {1,2,3,2,3}
		// with {2,3} gives 1. A pattern longer than arr gives -1, and an empty pattern gives 0.
		int length = arr.length - pat.length + 1;

		for(int i = 0; i < length; i++) {
			boolean check = true;
			for(int j = 0, l = pat.length; j < l; j++) {
				if(arr[i + j] != pat[j]) {
					check = false;
					break;
				}
			}
			if(check) return i;
		}
		return -1;
	}
	
	/**
	 * Find first index of pat in arr from position
	 *
	 * @param arr array to search
	 * @param from position in arr to search
	 * @param pat pattern to find
	 *
	 * @return the first index of pattern
	 */
	public static int indexOfBytesFrom(byte[] arr, int from, byte[] pat) {
		// A start at or past the end returns -1; from must not be negative, or arr[i + j] throws.
		if (arr.length <= from) {
			return -1;
		}

		int length = arr.length - pat.length + 1;
		
		for(int i = from; i < length; i++) {
			boolean check = true;
			for(int j = 0, l = pat.length; j < l; j++) {
				if(arr[i + j] != pat[j]) {
					check = false;
					break;
				}
			}
			if(check) return i;
		}
		return -1;
	}
	
	public static boolean isModelV6430(String modelname) {
		// Null or blank names map to MODEL_UNKNOWN and return false.
		CameraModel model = getModelType(modelname);
		
		switch (model) {
		case MODEL_SNH_V6430BN:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Apply zero before superscriptor which is an integer smaller than 10.
	 * You can use this method when you make a format of date
	 * ex) <br>
	 * 1 -> 01, <br>
	 * 2 -> 02, <br>
	 * 3 -> 03, <br>
	 * 4 -> 04, <br>
	 * 5 -> 05, <br>
	 * 11 -> 11
	 * @param nSuperscriptor value to pad
	 * @return leading zero applied value
	 */
	public static String padLeadingZero(int nSuperscriptor) {
		// Values up to 9 get a "0" prefix, for example 7 becomes "07". Negative values are
		// prefixed too, so -3 becomes "0-3", while 11 stays "11".
		StringBuilder sb = new StringBuilder();
		if (nSuperscriptor <= 9) {
			sb.append("0");
		}
		sb.append(nSuperscriptor);
		return sb.toString();
	}
	
	private static boolean isVersionNotAbove(String nowVersion, String forceVersion) {
		AppLog.debug2(TAG, "checkVersion / nowVersion = " + nowVersion);
		AppLog.debug2(TAG, "checkVersion / forceVersion = " + forceVersion);
		try {
			// Only the part before '_' is parsed as a double, so "1.02_171211" becomes 1.02. A
			// parse failure returns false.
			String str = nowVersion.split("_")[0];
			double value = Double.parseDouble(str);
			double valueOfTest = Double.parseDouble(forceVersion);
			return value <= valueOfTest;
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return false;
	}

	/**
	 * Check if model is the Legacy model
	 *
	 * @param strModel model name
	 * @param strVersion current firmware version
	 * @return true if legacy, o.w false
	 */
	public static boolean isLegacyFirmware(String strModel, String strVersion) {
		// Every listed model compares against "999", so any of them with a parseable version of
		// 999 or lower counts as legacy. Unlisted models always return false.
		AppConfig.CameraModel neoModel = getModelType(strModel);
		switch (neoModel) {
			case MODEL_SNH_V6414BN:
				return isVersionNotAbove(strVersion, "999");
			case MODEL_SNH_V6430BN:
                return isVersionNotAbove(strVersion, "999");
			case MODEL_SNH_C6417BN:
                return isVersionNotAbove(strVersion, "999");
			case MODEL_SNH_V6410PN:
				return isVersionNotAbove(strVersion, "999");
			case MODEL_SNH_P6410BN:
                return isVersionNotAbove(strVersion, "999");
			case MODEL_SNH_V6110BN:
                return isVersionNotAbove(strVersion, "999");
			case MODEL_SNH_E6411BN:
                return isVersionNotAbove(strVersion, "999");
            case MODEL_SNH_E6440BN:
                return isVersionNotAbove(strVersion, "999");
			default:
				return false;
		}
	}
	
	/**
	 * Check if model is the Firmware With Fix model
	 * <pre>
	 * in case.
	 * model : SNH-V6430BN
	 * version: 1.02_171211
	 * isFirmwareWithFix : true
	 * </pre>
	 *
	 * @param strModel model name
	 * @param strVersion current firmware version
	 * @return true if the firmware has the fix, o.w false
	 */
	public static boolean isFirmwareWithFix(String strModel, String strVersion) {
		// Matches one exact version string per model.
		AppConfig.CameraModel neoModel = getModelType(strModel);
		switch (neoModel) {
		case MODEL_SNH_V6414BN:
			if(strVersion.equals("1.15_171212"))
			{
				return true;
			}
			return false;
		case MODEL_SNH_V6430BN:
			// When the V6430 version does not match, control falls through to default and returns
			// false.
			if(strVersion.equals("1.02_171211"))
			{
				return true;
			}
		default:
			return false;
		}
	}

	/**
	 * Returns its argument unchanged, null included.
	 */
	public static String toSafeString(String str ){
		return str ;
	}
}
