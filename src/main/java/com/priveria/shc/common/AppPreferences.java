/*
 * Wraps Android SharedPreferences for app settings, login credentials and per-user private values,
 * with most entries kept in the PREFS_NAME file. Private read and write helpers open a named
 * preferences file and commit each change synchronously, and the public getters and setters call
 * them with fixed keys. Credentials, tokens and expiry times go through StringCipher.encrypt on
 * write and StringCipher.decrypt on read. changeEncrypt and changeEncryptTurnToken move data
 * stored in the fixed-key form over to the context-based form. Per-user private values live in a
 * separate file whose name joins the KEY_PRIVATE_KEY name, '#' and the stored encrypted KEY_ID, so
 * that file follows whichever id was saved last.
 */
package com.priveria.shc.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priveria.shc.config.AppConfig.CameraModel;
import com.priveria.shc.config.Keys;
import com.priveria.shc.data.FirmwareData;
import com.priveria.shc.main.live.ProfileInfo.VideoQuality;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import com.priveria.shc.util.StringCipher;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class holds no state of its own; each call reopens the
 * preferences file through the Context it is given.
 */
public class AppPreferences {
	
	private static final String TAG = "k";
	
	/**
	 * Enum name() returns the constant's own name, so this is "SAVE_XMPP_SERVICE". Several methods
	 * open that same file directly through Keys.PrefKey.SAVE_XMPP_SERVICE.name() rather than
	 * through this field.
	 */
	public static final String PREFS_NAME = Keys.PrefKey.SAVE_XMPP_SERVICE.name();
	
	/**
	 * Stored keys come from enum constant names, so renaming a constant makes values already
	 * stored under the old name unreachable.
	 */
	private static final String LOGIN_USER_STATUS_KEY = Keys.PrefKey.LOGIN_USER_STATUS.name();
	private static final String USER_ID_KEY = Keys.PrefKey.KEY_ID.name();
	private static final String PASSWORD_KEY = Keys.PrefKey.KEY_PASSWORD.name();
	
	private static final String OLD_ALGORITHM_ENABLE_KEY = Keys.PrefKey.KEY_OLD_ALGORITHM_ENABLE.name();
	
	private static final String TEMP_ID_KEY = Keys.PrefKey.KEY_TEMP_ID.name();
	private static final String TEMP_PASSWORD_KEY = Keys.PrefKey.KEY_TEMP_PASSWORD.name();
	
	/**
	 * Used as the name of a separate preferences file that holds expiry times keyed by encrypted
	 * id, not as a key inside PREFS_NAME.
	 */
	private static final String EXPIRE_TIME_KEY = Keys.PrefKey.KEY_EXPIRE_TIME.name();
	
	private static final String LOGIN_AUTO_STATUS_KEY = Keys.PrefKey.LOGIN_AUTO_STATUS.name();

	
	/**
	 * Returns defValue when the key is absent, but returns an empty string rather than defValue
	 * when the preferences object is null.
	 */
	public static String readString(Context context, String prefsName, String key, String defValue){
		SharedPreferences userInfo = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if(userInfo == null)
			return "";
		return userInfo.getString(key, defValue);
	}
	
	public static void writeString(Context context, String prefsName, String key, String value){
		SharedPreferences sp =context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes to disk before returning, so a read made right afterwards sees the value;
		// it blocks the calling thread until the write finishes.
		editor.commit();
	}
	
	/**
	 * defValue must be non-null, because getBoolean takes a primitive and unboxing a null Boolean
	 * throws NullPointerException.
	 */
	private static Boolean readBoolean(Context context, String prefsName, String key, Boolean defValue){
		SharedPreferences userInfo = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if(userInfo == null)
			return false;
		
		return userInfo.getBoolean(key, defValue);
	}
	
	private static void writeBoolean(Context context, String prefsName, String key, Boolean value){
		SharedPreferences sp =context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private static void writeLong(Context context, String prefsName, String key, long value) {
		SharedPreferences sp =context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Returns defValue when the key has never been written; isForceVersionHidden relies on this to
	 * get 0 before any save.
	 */
	private static long readLong(Context context, String prefsName, String key, long defValue) {
		SharedPreferences userInfo = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if(userInfo == null)
			return 0;
		
		return userInfo.getLong(key, defValue);
	}

	
	/**
	 * Shortcut that reads from the main PREFS_NAME file.
	 */
	public static Integer readDefaultInt(Context context, String key, int defValue){
		return readInt(context, PREFS_NAME, key, defValue);
	}
	
	/**
	 * Opens the PREFS_NAME file whatever prefsName is passed, and writeInt does the same, so ints
	 * written and read through either path end up in one file.
	 */
	public static Integer readInt(Context context, String prefsName, String key, int defValue){
		SharedPreferences userInfo = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(userInfo == null)
			return 0;
		
		return userInfo.getInt(key, defValue);
	}
	
	public static void writeDefaultInt(Context context, String key, int value){
		writeInt(context, PREFS_NAME, key, value);
	}
	
	public static void writeInt(Context context, String prefsName, String key, int value){
		SharedPreferences sp =context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * Reads the login status flag, falling back to defValue when it was never stored.
	 */
	public static boolean isLoginUserStatus(Context context, boolean defValue){
		return readBoolean(context, PREFS_NAME, LOGIN_USER_STATUS_KEY, defValue);
	}
	
	public static void setLoginUserStatus(Context context, boolean flag){
		writeBoolean(context, PREFS_NAME, LOGIN_USER_STATUS_KEY, flag);
	}
	
	/**
	 * The key is stored as given and only the value is encrypted; changeEncryptTurnToken passes an
	 * encrypted id as the key.
	 */
	public static void saveEncryptedString(Context context, String key, String value) {
		String encryptedValue = StringCipher.encrypt(context, value);
		writeString(context, PREFS_NAME, key, encryptedValue);
	}
	
	/**
	 * A missing key reads as an empty string, which is still passed to StringCipher.decrypt.
	 */
	public static String getDecryptedString(Context context, String plainToken) {
		return StringCipher.decrypt(context, readString(context, PREFS_NAME, plainToken, ""));
	}
	
	/**
	 * Tokens live in PREFS_NAME under their key, so removal goes through removeFromPrefs.
	 */
	private static void removeTokenKey(Context context, String tokenKey) {
		removeFromPrefs(context, tokenKey);
	}
	
	/**
	 * The long is written as its decimal text, encrypted, into the EXPIRE_TIME_KEY file. For
	 * example, 3600000 is stored as the ciphertext of "3600000" under tokenKey.
	 */
	public static void saveExpireTime(Context context, String tokenKey, long expireTime){
		String encryptedData = StringCipher.encrypt(context, String.valueOf(expireTime));
		writeString(context, EXPIRE_TIME_KEY, tokenKey, encryptedData);
	}
	
	/**
	 * Returns 0 when nothing is stored. Otherwise it decrypts with the context-based cipher and
	 * parses the result, so text that is not a number throws NumberFormatException.
	 */
	public static long getExpireTime(Context context, String encryptedId) {
		long expireTime = 0;

		String expireTimeData = readString(context, EXPIRE_TIME_KEY, encryptedId, "");

		if(AppUtils.isEmpty2(expireTimeData)) {
			return expireTime;
		}else{
			String decData = StringCipher.decrypt(context, expireTimeData);
			expireTime = Long.valueOf(decData); 
		}

		return expireTime;		
	}
	
	/**
	 * Same lookup as getExpireTime, but for values stored in the fixed-key form, which it decrypts
	 * with decryptFixedKey.
	 */
	public static long getPlainExpireTime(Context context, String encryptedId) {
		long expireTime = 0;

		String expireTimeData = readString(context, EXPIRE_TIME_KEY, encryptedId, "");

		if(AppUtils.isEmpty2(expireTimeData)) {
			return expireTime;
		}else{
			expireTime = Long.valueOf(StringCipher.decryptFixedKey(expireTimeData)); 
		}

		return expireTime;		
	}
	
	/**
	 * Removes only the entry for this id from the EXPIRE_TIME_KEY file and leaves other ids'
	 * expiry times in place.
	 */
	private static void removeExpireTime(Context context, String encryptedId){
		SharedPreferences sp =context.getSharedPreferences(EXPIRE_TIME_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(encryptedId); 
		editor.commit();		
	}
	
	/**
	 * Saving the id in the current form also clears the old-algorithm flag, which otherwise reads
	 * as true by default.
	 */
	public static void saveEncryptedUserId(Context context, String userId) {
		String encryptedId = StringCipher.encrypt(context, userId);
		writeString(context, PREFS_NAME, USER_ID_KEY, encryptedId);
		setOldAlgorithmEnabled(context, false);
	}
	
	public static String getUserId(Context context) {
		
		return StringCipher.decrypt(context, readString(context, PREFS_NAME, USER_ID_KEY, ""));
	}
	
	public static void setOldAlgorithmEnabled(Context context, boolean enableOldAlgorithm) {
		writeBoolean(context, PREFS_NAME, OLD_ALGORITHM_ENABLE_KEY, enableOldAlgorithm);
	}
	/**
	 * Defaults to true, so an install that never called setOldAlgorithmEnabled reports the old
	 * algorithm as enabled.
	 */
	public static boolean isOldAlgorithmEnabled(Context context) {
		return readBoolean(context, PREFS_NAME, OLD_ALGORITHM_ENABLE_KEY, true);
	}
	
	public static void saveEncryptedPassword(Context context, String password) {
		String encryptedPassword = StringCipher.encrypt(context, password);
		writeString(context, PREFS_NAME, PASSWORD_KEY, encryptedPassword);
	}
	
	/**
	 * Decrypts the stored password; a missing entry passes an empty string to decrypt.
	 */
	public static String getPassword(Context context) {
		
		return StringCipher.decrypt(context, readString(context, PREFS_NAME, PASSWORD_KEY, ""));
	}
	
	/**
	 * The temporary id and password go under their own keys; saveUserInfo also fills these keys
	 * with the same ciphertext it stores for the main credentials.
	 */
	public static void saveEncryptedTempId(Context context, String id) {
		
		String encryptedId = StringCipher.encrypt(context, id);
		writeString(context, PREFS_NAME, TEMP_ID_KEY, encryptedId);
	}
	
	public static void saveEncryptedTempPassword(Context context, String password) {
		
		String encryptedPwd = StringCipher.encrypt(context, password); 
		writeString(context, PREFS_NAME, TEMP_PASSWORD_KEY, encryptedPwd);
	}
	
	// for auto login	
	public static boolean isLoginAuto(Context context, boolean defValue) {
		return readBoolean(context, PREFS_NAME, LOGIN_AUTO_STATUS_KEY, defValue);
	}
	
	public static void setLoginAuto(Context context, boolean isAuto) {
		writeBoolean(context, PREFS_NAME, LOGIN_AUTO_STATUS_KEY, isAuto);
	}
	
	
	
	/**
	 * The notification and popup flags below use literal key strings in PREFS_NAME; each setter
	 * and getter pair must spell its key identically.
	 */
	public static boolean isPushAlertEnabled(Context context, boolean defValue){
		return readBoolean(context, PREFS_NAME, "KEY_USE_PUSH_ALERT", defValue);
	}
	public static void setPushAlertEnabled(Context context, boolean enable){
		writeBoolean(context, PREFS_NAME, "KEY_USE_PUSH_ALERT", enable);
	}
	
	public static Boolean isPushSoundEnabled(Context context, Boolean defValue){
		return readBoolean(context, PREFS_NAME, "KEY_USE_PUSH_SOUND", defValue);
	}
	public static void setPushSoundEnabled(Context context, Boolean enable){
		writeBoolean(context, PREFS_NAME, "KEY_USE_PUSH_SOUND", enable);
	}
	
	public static Boolean isPushVibrateEnabled(Context context, Boolean defValue){
		return readBoolean(context, PREFS_NAME, "KEY_USE_PUSH_VIBRATE", defValue);
	}
	public static void setPushVibrateEnabled(Context context, Boolean enable){
		writeBoolean(context, PREFS_NAME, "KEY_USE_PUSH_VIBRATE", enable);
	}
	
	public static Boolean isPopupAlertEnabled(Context context, Boolean defValue){
		return readBoolean(context, PREFS_NAME, "KEY_USE_POPUP_ALERT", defValue);
	}
	public static void setPopupAlertEnabled(Context context, Boolean enable){
		writeBoolean(context, PREFS_NAME, "KEY_USE_POPUP_ALERT", enable);
	}
	
	public static Boolean isPopupAlertOnScreenOffEnabled(Context context, Boolean defValue){
		return readBoolean(context, PREFS_NAME, "KEY_USE_POPUP_ALERT_ON_SCREENOFF", defValue);
	}
	public static void setPopupAlertOnScreenOffEnabled(Context context, Boolean enable){
		writeBoolean(context, PREFS_NAME, "KEY_USE_POPUP_ALERT_ON_SCREENOFF", enable);
	}
	
	public static Boolean isPopupLiveHqModeEnabled(Context context, Boolean defValue){
		return readBoolean(context, PREFS_NAME, "KEY_USE_POPUP_LIVE_HQ_MODE", defValue);
	}
	public static void setPopupLiveHqModeEnabled(Context context, Boolean enable){
		writeBoolean(context, PREFS_NAME, "KEY_USE_POPUP_LIVE_HQ_MODE", enable);
	}
	
	/**
	 * True only when the decrypted value is a non-empty string.
	 */
	public static boolean hasPrivateKeyValue(Context context, String key){
		String value = "";
		value = getPrivateKeyValue(context, key);
		return !value.equals("");
	}	
	
	public static void savePrivateKeyValue(Context context, String key, String value){
		String encryptedData = StringCipher.encrypt(context, value);
		// 저장된 (암호화된) 아이디별로 파일을 분리
		SharedPreferences userInfo = context.getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE);
		// KEY_ID is read raw, so it is still encrypted here. If it holds "abc", the file becomes
		// "KEY_PRIVATE_KEY#abc"; with no id saved, the file becomes "KEY_PRIVATE_KEY#", which all
		// users without an id share.
		String user_id = userInfo.getString(Keys.PrefKey.KEY_ID.name(), "");
		
		SharedPreferences sp =context.getSharedPreferences(Keys.PrefKey.KEY_PRIVATE_KEY.name()+"#"+user_id, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, encryptedData);
		editor.commit();
	}
	
	/**
	 * Uses the same file-name rule as savePrivateKeyValue, so reads switch to a different file
	 * once KEY_ID changes.
	 */
	public static String getPrivateKeyValue(Context context, String key){
		String user_id;
		SharedPreferences userInfo = context.getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE);
		user_id = userInfo.getString(Keys.PrefKey.KEY_ID.name(), "");
		
		userInfo = context.getSharedPreferences(Keys.PrefKey.KEY_PRIVATE_KEY.name()+"#"+user_id, Context.MODE_PRIVATE);
		String value = userInfo.getString(key, "");
		
		return StringCipher.decrypt(context, value);
	}
	
	/**
	 * Plain flag in PREFS_NAME under "gcm_used", defaulting to false.
	 */
	public static void setGcmUsed(Context context, boolean isGcmUsed){
		writeBoolean(context, PREFS_NAME, "gcm_used", isGcmUsed);
	}
	public static boolean isGcmUsed(Context context){
		return  readBoolean(context, PREFS_NAME, "gcm_used", false);
	}


	

	/**
	 * The permission and language flags below do nothing on a null context when setting, and
	 * report false on a null context when reading.
	 */
	public static void setStoragePermissionGranted(Context context, boolean granted){
		if(context == null) return;
		
		writeBoolean(context, PREFS_NAME, "KEY_PERMISSION_STORAGE", granted);
	}
	public static boolean isStoragePermissionGranted(Context context){
		if(context == null) return false;
		
		return readBoolean(context, PREFS_NAME, "KEY_PERMISSION_STORAGE", false);
	}

	public static void setMicPermissionGranted(Context context, boolean granted){
		if(context == null) return;
		
		writeBoolean(context, PREFS_NAME, "KEY_PERMISSION_MIC", granted);
	}
	public static boolean isMicPermissionGranted(Context context){
		if(context == null) return false;
		
		return readBoolean(context, PREFS_NAME, "KEY_PERMISSION_MIC", false);
	}
	
	public static void setLocationPermissionGranted(Context context, boolean granted){
		if(context == null) return;
		
		writeBoolean(context, PREFS_NAME, "KEY_PERMISSION_LOCATION", granted);
	}
	public static boolean isLocationPermissionGranted(Context context){
		if(context == null) return false;
		
		return readBoolean(context, PREFS_NAME, "KEY_PERMISSION_LOCATION", false);
	}
	
	public static void setLanguageChanged(Context context, boolean changed){
		if(context == null) return;
		
		writeBoolean(context, PREFS_NAME, "key_language_changed", changed);
	}
	public static boolean isLanguageChanged(Context context){
		if(context == null) return false;
		
		return readBoolean(context, PREFS_NAME, "key_language_changed", false);
	}
	
	
	/**
	 * The UUID is stored unencrypted; a null context gives an empty string on read and skips the
	 * write.
	 */
	public static void setDeviceUuid(Context context, String uuid){
		if (context == null) return;
		
		writeString(context, PREFS_NAME, "KEY_DEVICE_UUID", uuid);
	}
	
	public static String getDeviceUuid(Context context){
		if (context == null) return "";
		
		return readString(context, PREFS_NAME, "KEY_DEVICE_UUID", "");
	}

	
	/**
	 * Serialises the three fields to JSON with Gson and stores them under "FirmwareData" plus the
	 * jid. A null jid produces the key "FirmwareDatanull".
	 */
	public static void saveFirmwareData(Context context, String jid, String lastUpdateDate, String version, long lastCheckTime){
		FirmwareData data = new FirmwareData(lastUpdateDate, version, lastCheckTime);
		Gson gson = new Gson();
		String stringData = gson.toJson(data);
		
		writeString(context, PREFS_NAME, "FirmwareData" + jid, stringData);
	}
	
	public static void removeFirmwareData(Context context, String jid){
		removeFromPrefs(context, "FirmwareData" + jid);
	}
	
	/**
	 * Removes keys only from PREFS_NAME and cannot reach the expiry-time or per-user files.
	 */
	private static void removeFromPrefs(Context context, String key){
		SharedPreferences sp =context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();	
	}
	
	
	/**
	 * Flag in PREFS_NAME that defaults to false when unset.
	 */
	public static void setApplyEncrypt(Context context, boolean flag){
		writeBoolean(context, PREFS_NAME, "KEY_APPLY_ENCRYPT", flag);
	}
	
	public static boolean isApplyEncrypt(Context context){
		return readBoolean(context, PREFS_NAME, "KEY_APPLY_ENCRYPT", false);
	}
	
	public static void setStatusBarHeight(Context context, int statusBarHeight){
		writeInt(context, PREFS_NAME, "KEY_STATUS_BAR_HEIGHT", statusBarHeight);
	}
	
	/**
	 * -1 marks a height that has never been saved.
	 */
	public static int getStatusBarHeight(Context context){
		return readInt(context, PREFS_NAME, "KEY_STATUS_BAR_HEIGHT", -1);
	}
	
	/**
	 * Returns null when no entry exists. Malformed JSON makes Gson throw JsonSyntaxException,
	 * which this method does not catch.
	 */
	public static FirmwareData getSavedFirmwareData2(Context context, String jid){
		
		AppLog.debug2("cameraUpdate", "getSavedFirmwareData()  jid = " + jid);
		String stringData = readString(context, PREFS_NAME, "FirmwareData" + jid, "");
		AppLog.debug2("cameraUpdate", "stringData = " + stringData);
		
		if(stringData == null || stringData.equals("")){
			return null;
		}

		Gson gson = new Gson();
		// The TypeToken supplies the FirmwareData type that Gson uses for deserialisation.
		Type listType = new TypeToken<FirmwareData>() {}.getType();
		FirmwareData firmwareData = gson.fromJson(stringData, listType);		
		
		return firmwareData;
	}
	
	/**
	 * 사용자 정보 저장
	 */

	public static void saveUserInfo(Context context, boolean state, String id, String password) {
		// Writes the login status, id and password to both the main and temp keys in one editor
		// and one commit, so the file ends up with all of them or none of them.
		AppLog.info2(TAG, "saveUserInfo" + id);
		try {
			SharedPreferences userInfo = context.getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = userInfo.edit();
			editor.putBoolean(Keys.PrefKey.LOGIN_USER_STATUS.name(), state);
			
			String encryedId = StringCipher.encrypt(context, id);
			String encryedPassword = StringCipher.encrypt(context, password);
			editor.putString(Keys.PrefKey.KEY_ID.name(), encryedId);
			editor.putString(Keys.PrefKey.KEY_PASSWORD.name(), encryedPassword);
			editor.putString(Keys.PrefKey.KEY_TEMP_ID.name(), encryedId);
			editor.putString(Keys.PrefKey.KEY_TEMP_PASSWORD.name(), encryedPassword);
			editor.commit();
			
			// 보안 파일들 재 조정
			changeEncrypt(context, id);
		} catch (Exception ignored) {

		}
	}
	
	/**
	 * 암호화된 파일 재 조정
	 */
	public static void changeEncrypt(Context context, String userId){
		
		//shared_prefs 디렉토리 절대 경로
		AppLog.debug2(TAG, "[changeEncrypt] userId = "+userId);
		// Fixed absolute path of this package's shared_prefs directory; getSharedPreferences names
		// map to "<name>.xml" files inside it.
		File sharedPrefs = new File("/data/data/com.priveria.shc/shared_prefs");
		String oldId;
		
		if(!sharedPrefs.exists()){
			return;
		}
		
		// listFiles returns null when the path is not a readable directory, and the method then
		// does nothing.
		File files[] = sharedPrefs.listFiles();
		if(files == null){
			return;
		}
		
		// 저장파일 목록 갯수 만큼 for 문
		int idx = 0;
		int len = files.length;
		for(; idx<len; idx++){
			
			// 파일의 이름이 PrefKey.KEY_PRIVATE_KEY 로 시작하는 파일들만,...
			String fileName = files[idx].getName();
			if(!fileName.startsWith(Keys.PrefKey.KEY_PRIVATE_KEY.name())){
				continue;
			}
			
			// 파일 이름에서 기존 암호화 된 userId 만 분리 ( #, . 사이 위치 )
			oldId = fileName.substring(fileName.indexOf('#')+1, fileName.lastIndexOf("."));
			String decUserId;
			
			// A segment that fixed-key decryption rejects is skipped, so files whose segment is
			// not in that form are left alone.
			try {
				// 분리된 userId 를 디코딩 시도
				decUserId = StringCipher.decryptFixedKey(oldId);
			} catch (Exception e) {
				continue;
			}
			
			AppLog.debug2(TAG, "[changeEncrypt] decrypt userId = "+decUserId);
			
			if(AppUtils.isEmpty2(decUserId)){
				continue;
			}
			
			if(AppUtils.isEmpty2(userId)) {
				continue;
			}
			
			// Only the file that belongs to the user being saved is migrated; files of other users
			// stay in their old form.
			if(!userId.equals(decUserId)) {
				continue;
			}
			
			AppLog.debug2(TAG, "[changeEncrypt] find out");
			
			// 새 방식으로 userId 암호화
			String newId = StringCipher.encrypt(context.getApplicationContext(), decUserId);
			
			// 파일명의 oldId 를 새로 암호화된 id 로 변경
			String newName = fileName.replace(oldId, newId);
			
			// 기존 데이터 + 변경될 데이터 가져오기
			SharedPreferences spOldId = context.getSharedPreferences(fileName.substring(0, fileName.lastIndexOf(".")), Context.MODE_PRIVATE);
			SharedPreferences spNewId = context.getSharedPreferences(newName.substring(0, newName.lastIndexOf(".")), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spNewId.edit();
			
			Map<String, Object> tempMap = new HashMap<String, Object>();
			Map<String,?> oldIdMap = spOldId.getAll();
			// Each stored value is cast to String, decrypted with the fixed key and encrypted
			// again in the context form; an entry that is not a String throws ClassCastException.
			for(Map.Entry<String, ?>  idMap : oldIdMap.entrySet()){				
				String key = idMap.getKey();
				String oldValue= (String) idMap.getValue();
				String plainData = StringCipher.decryptFixedKey(oldValue);
				String encryptedData = StringCipher.encrypt(context.getApplicationContext(), plainData);
				tempMap.put(key, encryptedData);
			}
			
			// The new file's existing entries are added last, so for a shared key the value
			// already in the new file wins over the migrated one.
			tempMap.putAll(spNewId.getAll());
			
			// 데이터 키밸류 저장
			for(Map.Entry<String, Object>  idMap : tempMap.entrySet()){
				editor.putString(idMap.getKey(), (String) idMap.getValue());
			}
			
			editor.commit();	
			
			// The old file is deleted only after the merged data has been committed under the new
			// name.
			files[idx].delete();

			// expire time 및 token 도 변경
			changeEncryptTurnToken(context, newId, oldId);
		}
	}
	
	/**
	 * 기존 방식으로 암호화된 아이디 불러오기
	 */
	public static String getEncryptIdOld(String userId){
		
		//shared_prefs 디렉토리 절대 경로
		AppLog.debug2(TAG, "[getEncryptIdOld] userId = "+userId);
		File sharedPrefs = new File("/data/data/com.priveria.shc/shared_prefs");
		String oldId;
		
		if(!sharedPrefs.exists()){
			return null;
		}
		
		File files[] = sharedPrefs.listFiles();
		if(files == null){
			return null;
		}
		
		// 저장파일 목록 갯수 만큼 for 문
		int idx = 0;
		int len = files.length;
		for(; idx<len; idx++){
			
			// 파일의 이름이 PrefKey.KEY_PRIVATE_KEY 로 시작하는 파일들만,...
			String fileName = files[idx].getName();
			if(!fileName.startsWith(Keys.PrefKey.KEY_PRIVATE_KEY.name())){
				continue;
			}
			
			// 파일 이름에서 기존 암호화 된 userId 만 분리 ( #, . 사이 위치 )
			oldId = fileName.substring(fileName.indexOf('#')+1, fileName.lastIndexOf("."));
			String decUserId;
			
			try {
				// 분리된 userId 를 디코딩 시도
				decUserId = StringCipher.decryptFixedKey(oldId);
			} catch (Exception e) {
				continue;
			}
			
			AppLog.debug2(TAG, "[getEncryptIdOld] decrypt userId = "+decUserId);
			
			if(AppUtils.isEmpty2(decUserId)){
				continue;
			}
			
			if(AppUtils.isEmpty2(userId)) {
				continue;
			}
			
			if(!userId.equals(decUserId)) {
				continue;
			}
			
			AppLog.debug2(TAG, "[getEncryptIdOld] find out");
			
			return oldId;
		}
		
		return null;
	}
	
	/**
	 * Moves the token and the expiry time from key encryptedId2 to key encryptedId1, each only
	 * when encryptedId1 has none yet. For example, if id1 has expiry 0 and id2 has 3600000, the
	 * entry for id2 is removed and 3600000 is saved under id1; if both are 0, an encrypted "0" is
	 * written for id1.
	 */
	public static void changeEncryptTurnToken(Context context, String encryptedId1, String encryptedId2) {
		if (AppUtils.isEmpty2(getDecryptedString(context, encryptedId1))) {
			AppLog.debug2(TAG, "[changeEncryptTurnToken] token encrypt change");

			String token = getDecryptedString(context, encryptedId2);
			removeTokenKey(context, encryptedId2);
			saveEncryptedString(context, encryptedId1, token);
		}
		
		if (getExpireTime(context, encryptedId1) == 0) {
			AppLog.debug2(TAG, "[changeEncryptTurnToken] expire time encrypt change");

			long expireTime = getExpireTime(context, encryptedId2);
			removeExpireTime(context, encryptedId2);
			saveExpireTime(context, encryptedId1, expireTime);
		}
	}
	
    /**
     * Stores a per-model "do not show again" flag inside one JSON object under
     * "KEY_LIVE_GUIDE_NOT_SHOW_CHECK_BOX", and first maps the model to its shared guide key.
     */
    public static void saveLiveGuideNotShow(Context ctx, boolean isNotShow, String modelName) {
		AppLog.info2(TAG, "saveLiveGuideNotShowCheckBox isNotShow: "+isNotShow + ", modelName: "+ modelName);
		modelName = getGuideModelKey(modelName);
		// Models that map to null keep no entry, and isLiveGuideNotShow reports them as hidden.
		if(modelName == null) return;
		
		// Loads the existing flags for all models so that writing one model's flag keeps the
		// others.
		Map<String, Boolean> map = loadLiveGuideMap(ctx, modelName);
		if(map != null)
			map.put(modelName, isNotShow);
		else {
			map = new HashMap<String, Boolean>();
			map.put(modelName, isNotShow);
		}
		
		SharedPreferences sp = ctx.getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE);
		
		if (sp != null) {
			try {
				String jsonData = new JSONObject(map).toString();
				 
				SharedPreferences.Editor editor = sp.edit();
				// The old entry is removed and committed first, then the new JSON text is written
				// and committed with a second commit.
				editor.remove("KEY_LIVE_GUIDE_NOT_SHOW_CHECK_BOX").commit();
				editor.putString("KEY_LIVE_GUIDE_NOT_SHOW_CHECK_BOX", jsonData);
				editor.commit();
			} catch (NullPointerException e) {
				AppLog.logException(TAG, e);
			}
		}
	}
	
	/**
	 * Several model types share one guide key, so hiding the guide for one of them hides it for
	 * the whole group. The unknown type and one listed type return null, and any other type uses
	 * the given model name unchanged.
	 */
	private static String getGuideModelKey(String modelName){
		switch (AppUtils.getModelType(modelName)) {
		// SNH-1010N만 보여주지 않기위해서
		case MODEL_SNH_V6110BN: {
			return CameraModel.MODEL_SNH_V6110BN.getModelName();
		}
		
		case MODEL_SNH_P6410BN:
		case MODEL_SNH_E6411BN:
		case MODEL_SNH_V6414BN:
		case MODEL_SNH_C6417BN:
		case MODEL_SNH_E6440BN: {
			return CameraModel.MODEL_SNH_P6410BN.getModelName();
		}

		case MODEL_SNH_V6430BN: {
			return CameraModel.MODEL_SNH_V6430BN.getModelName();
		}

		case MODEL_SNH_V6410PN: {
			return CameraModel.MODEL_SNH_V6410PN.getModelName();
		}
		
		case MODEL_SNH_1011N:
		case MODEL_SNH_1011NV: {
			return CameraModel.MODEL_SNH_1011N.getModelName();
		}

		case MODEL_UNKNOWN:
		case MODEL_SNH_1010N:
			return null;
		default:
			return modelName;
		}
	}
	
	/**
	 * The stored PT panel setting of a model, or null when none was stored.
	 */
	public static Boolean getPtPanelSetting(Context context, String modelName) {
		// Three-state result: null when the key is missing, otherwise the stored boolean, so
		// callers can tell "never set" apart from false.
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = "KEY_PT_PANEL_SETTING_" + modelName;
		return sp.contains(key) ? Boolean.valueOf(sp.getBoolean(key, false)) : null;
	}

	/**
	 * Reads the shared JSON object and returns the flag for the model's guide key. A key that was
	 * never saved makes JSONObject.get throw JSONException, which yields false.
	 */
	public static Boolean isLiveGuideNotShow(Context ctx, String modelName) {	
		
		Boolean isNotShow = false;
		modelName = getGuideModelKey(modelName);
		// A null guide key means the guide is treated as hidden for this model.
		if(modelName == null) return true;
		
		SharedPreferences sp = ctx.getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE);
		
		if (sp != null) {
			try {
				String jsonData = sp.getString("KEY_LIVE_GUIDE_NOT_SHOW_CHECK_BOX", new JSONObject().toString());
				isNotShow = (Boolean) new JSONObject(jsonData).get(modelName);
				
				
			} catch (JSONException e) {
				return false;
			}
		}
		
		return isNotShow;
	}

	/**
	 * Rebuilds the JSON object's entries as a Map. The stored text defaults to "{}", and a parse
	 * error returns whatever entries were collected before it, possibly none.
	 */
	private static Map<String, Boolean> loadLiveGuideMap(Context ctx, String modelName) {
		Map<String, Boolean> outputMap = new HashMap<String, Boolean>();

		SharedPreferences sp = ctx.getSharedPreferences(Keys.PrefKey.SAVE_XMPP_SERVICE.name(), Context.MODE_PRIVATE);

		if (sp != null) {
			try {
				String jsonData = sp.getString("KEY_LIVE_GUIDE_NOT_SHOW_CHECK_BOX", new JSONObject().toString());
				Iterator<String> keyIter = new JSONObject(jsonData).keys();
				String tmp_key = null;
				
				while (keyIter.hasNext()) {
					tmp_key = keyIter.next();
					outputMap.put(tmp_key, (Boolean) new JSONObject(jsonData).get(tmp_key));
				}
			} catch (JSONException e) {
				return outputMap;
			}
		}
		return outputMap;
	}
	
	
	/**
	 * 라이브 화면 화질 설정 값 저장
	 */
	public static void setVideoQuality(Context context, VideoQuality quality) {
		// Stores the enum ordinal, so reordering the VideoQuality constants changes what stored
		// values mean.
		writeInt(context, PREFS_NAME, "KEY_VIDEO_QUALITY", quality.ordinal());
	}
	
	/**
	 * 라이브 화면 화질 설정 값 불러오기
	 */
	public static VideoQuality getVideoQuality(Context context) {
		// Any stored number that is not the ordinal of LOW, MID or HIGH, including the -1 default
		// on a fresh install, is overwritten with LOW and LOW is returned.
		VideoQuality videoQuality = VideoQuality.LOW;
		int quality = readInt(context, PREFS_NAME, "KEY_VIDEO_QUALITY", -1);
		
		if(quality == VideoQuality.LOW.ordinal()) {
			videoQuality = VideoQuality.LOW;
		}
		else if(quality == VideoQuality.MID.ordinal()) {
			videoQuality = VideoQuality.MID;
		}
		else if(quality == VideoQuality.HIGH.ordinal()) {
			videoQuality = VideoQuality.HIGH;
		}
		else {
			AppPreferences.setVideoQuality(context, VideoQuality.LOW);
			videoQuality = VideoQuality.LOW;
		}
		return videoQuality; 
	}
	
	/**
	 * 강제 버전 안내 비표시 시각 저장
	 */
	public static void saveForceVersionTime(Context ctx, long time){
		if (ctx == null) return;
		// The value should be epoch milliseconds, because isForceVersionHidden compares it with
		// System.currentTimeMillis().
		writeLong(ctx, PREFS_NAME, "forceversion_donotshow", time);
	}
	
	/**
	 * 강제 버전 안내를 저장 시각부터 30일간 표시하지 않는지 확인
	 */
	public static boolean isForceVersionHidden(Context ctx){
		if (ctx == null) return false;
		// Defaults to 0 when nothing was saved, so the difference is the full current epoch time
		// and the notice is not hidden.
		long until = readLong(ctx, PREFS_NAME, "forceversion_donotshow", 0);
		
		 // 2592000000 ms is 30 × 24 × 3600 × 1000, which is 30 days. A value saved 10 days ago
		 // gives a difference of 864000000, which is below the limit, so the notice stays hidden.
		 return (System.currentTimeMillis() - until) < 2592000000L ? true : false;
	}
}
