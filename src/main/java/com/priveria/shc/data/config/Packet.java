/*
 * Base for fixed-layout binary records: a subclass stores a byte array through setData and
 * declares FieldSpec offsets, then reads and writes fields through readInt, writeInt, readString
 * and writeString. Those pick a one-byte path for size-1 fields and otherwise a little-endian
 * 4-byte int or a NUL-padded fixed-length string, all changing the shared array in place. setData
 * must come before any field access. Static lookups map wire numbers back to Command, Action and
 * ErrorCode values, and selectByModel and selectIntByModel choose between two alternatives from
 * the model name.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.config.AppConfig.CameraModel;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public abstract class Packet {
	private static final String TAG = "ba";

	/**
	 * Result codes carried as ints; findErrorCode matches on code.
	 */
	public enum ErrorCode {
		IPC_ERROR_CODE_UNKNOWN(-1),
		IPC_ERROR_CODE_NONE(0),
		IPC_ERROR_CODE_OK(1),
		IPC_ERROR_CODE_FAILED(2),
		IPC_ERROR_CODE_SERVICE_NOT_SUPPORTED(26),
		IPC_ERROR_CODE_INVAILD_PARAM(100),
		IPC_ERROR_CODE_NOT_AUTH(101),
		IPC_ERROR_CODE_TIMEOUT(254);
		
		private int code;
		
		ErrorCode(int code) {
			this.code = code;
		}
	}

	public enum Action {
		ACTION_GET(0) ,
		ACTION_GET_ALL(1),
		ACTION_GET_COMPATIBLE(2),
		ACTION_GET_OPTION(3),
		ACTION_SET(4),
		ACTION_ADD(5),
		ACTION_REMOVE(6),
		ACTION_START(7),
		ACTION_STOP(8),
		ACTION_PAUSE(9),
		ACTION_RESUME(10),
		ACTION_GET_ALL_POSITION(11),
		ACTION_AUTH(99);
		
		
		private int actionId;

		Action(int actionId) {
			this.actionId = actionId;
		}
		
		public int getActionId() {
			return actionId;
		}
	}

	/**
	 * Command ids; findCommand matches on commandId, so if two entries shared an id the first
	 * declared would always win.
	 */
	public enum Command {
		CMD_NETWORK_CONFIGURATION(0x000f),
		CMD_DATETIME(0x0012),
		CMD_FACTORY_DEFAULT(0x0014),
		CMD_SYSTEM_CONFIGURATION(0x0018),
		CMD_USER(0x0019),
		CMD_IMAGING(0x0023),
		CMD_PROFILE(0x0024),
		CMD_PROFILE_CONFIGURATION(0x0025),
		CMD_MEDIA_CONFIGURATION(0x0026),
		CMD_VA_CONFIGURATION(0x0059),
		CMD_FIRMWARE_UPGRADE(0x0096),
		CMD_WIRELESS_SCANNING(0x0097),
		CMD_TIME_SEARCH(0x0098),
		CMD_TIME_SEARCH_DETAIL(0x0099),
		CMD_CMOS_CONFIGURATION(0x009A),
		CMD_GOOGLE_CONFIGURATION(0x009B),
		CMD_YOUTUBE_CONFIGURATION(0x009C),
		CMD_PICASA_CONFIGURATION(0x009D),
		CMD_TWITTER_CONFIGURATION(0x009E),
		CMD_TWITTER_GETAUTH_URL(0x009F),
		CMD_TWITTER_ACCESS_TOKEN(0x00A0),
		CMD_BUDDY_LIST(0x00A1),
		CMD_GDRIVE_CONFIGURATION(0x00A5),
		CMD_GDRIVE_GET_AUTH_URL(0x00A6),
		CMD_GDRIVE_GET_ACCESS_TOKKEN(0x00A7),
		CMD_STORAGE_INFORMATION(0x002D),
		CMD_RECORD_CONFIGURATION(0x002E),
		CMD_RECORD_SEARCH(0x002F),
		CMD_STORAGE_FORMAT(0x0032),
		CMD_RECORD_SEARCH_DETAIL(0x003B),
		CMD_IMAGE_CONFIGURATION(0x0050),
		CMD_SMART_CODEC(0x0055),
		CMD_CONTINUOUS_CONFIGURATION(0x005E),
		CMD_VIDEO_SOURCE(0x0065),
		CMD_PTZ_PRESET(0x006C),
		CMD_PTZ_STOP(0x007E),
		CMD_TRACKING_TARGETLOCK(0x008F),
		CMD_PTZ_RELMOVE(0x0088),
		CMD_PTZ_CONTMOVE(0x0089),
		CMD_AD_EVENT(0x0095),
		
		CMD_SIMPLE_PROFILE(0x00C8),
		
		CMD_SNS_CONFIG(0x03e8),
		CMD_XMPP_CONFIG(0x03e9),
		CMD_YOUTUBE_CONFIGURATION_6XXX(0x3ea),
		CMD_PICASA_CONFIGURATION_6XXX(0x3eb),
		CMD_TWITTER_CONFIG(0x3ec),
		CMD_TWITTER_GET_AUTH_URL(0x3ed),
		CMD_TWITTER_GET_ACCESS_TOKEN(0x3ee),
		CMD_BUDDY_LIST_6xxx(0x3ef),
		CMD_NETWORK_CONFIGURATION_6XXX(0x3f0),
		CMD_NETWORK_IF_EXTENSION(0x3f1),
		CMD_WIRELESS_SCANNING_6XXX(0x3f2),
		CMD_FIRMWARE_UPGRADE_6XXX(0x3f3),
		
		CGI_CMD_FIRMWARE_UPDATE_START(0x03f4),
		CGI_CMD_FIRMWARE_DOWNLOAD_START(0x03f5),
		CMD_NETWORK_DOT11_STATUS(0x03f6),
		
		CMD_SMTP_EXT_CONFIG(1015),
		CMD_CURRENT_INTERFACE(1016),
		CMD_PRIVACY_MODE_SETTING(1029),
	
		CGI_CMD_CURRENT_CAMERA_TYPE(0x0409),
		
		CGI_CMD_SECURE_USER(0x0413);
		
		private int commandId;
		
		Command(int commandId) {
			this.commandId = commandId;
		}

		public int getCommandId() {
			return commandId;
		}
	}
	
	/**
	 * Shared by every accessor and null until setData; int reads and writes on a null buffer throw
	 * NullPointerException.
	 */
	private byte[] data = null;
	
	/**
	 * Model name consulted by selectByModel and selectIntByModel; it starts as the name of
	 * MODEL_SNH_P6410BN.
	 */
	protected String model = CameraModel.MODEL_SNH_P6410BN.getModelName();
	
	/**
	 * Null until setErrorCode runs, or when the code matched no entry.
	 */
	ErrorCode errorCode;
	
	/**
	 * Linear scan over all commands; for example 0x006C returns CMD_PTZ_PRESET, and an unknown id
	 * returns null.
	 */
	public static Command findCommand(int commandId) {
		List<Command> commandList = Arrays.asList(Command.values());
		for (Command cmd: commandList) {
			if (cmd.getCommandId() == commandId) {
				return cmd;
			}
		}
		return null;
	}
	
	public static Action findAction(int actionId) {
		for (Action v : Action.values()) {
			if (actionId == v.getActionId()) {
				return v;
			}
		}
		return null;
	}
	
	public static ErrorCode findErrorCode(int code) {
		for (ErrorCode v : ErrorCode.values()) {
			if (code == v.code) {
				return v;
			}
		}
		
		return null;
	}
	
	/**
	 * A code not in ErrorCode stores null rather than IPC_ERROR_CODE_UNKNOWN.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = findErrorCode(errorCode);
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
	
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Keeps the array reference as given, so later field writes change the caller's array too.
	 */
	public final void setData(byte[] data) {
		this.data = data;
	}
	
	public final byte[] getData() {
		return data;
	}
	
	public final byte[] writeString(FieldSpec fieldSpec, String str) {
		return writeStringAt(data, fieldSpec, str);
	}

	public final byte[] writeInt(FieldSpec fieldSpec, int value) {
		return writeIntAt(data, fieldSpec, value);
	}
	
	public final String readString(FieldSpec fieldSpec) {
		return readStringAt(data, fieldSpec);
	}
	
	public final int readInt(FieldSpec fieldSpec) {
		return readIntAt(data, fieldSpec);
	}
	
	/**
	 * A size-1 field keeps the low 8 bits (300 stores 44); any other size writes four
	 * little-endian bytes whatever the size says.
	 */
	private final byte[] writeIntAt(byte[] buffer, FieldSpec fieldSpec, int value) {
		byte[] data = null;
		int offset = fieldSpec.getOffset();
		int int1byte = 1;
		if (fieldSpec.getSize() == int1byte) {
			buffer[offset] = (byte) value;
			data = buffer;
		} else {
			data = writeIntTo(buffer, offset, value);
		}
		return data;
	}

	/**
	 * A size-1 field parses the trimmed text as a number, so non-numeric or null text throws out
	 * of this method.
	 */
	private final byte[] writeStringAt(byte[] buffer, FieldSpec fieldSpec, String str) {
		byte[] data = null;
		int offset = fieldSpec.getOffset();
		int size = fieldSpec.getSize();
		int int1byte = 1;

		if (size == int1byte) {
			// single-byte fields hold a number written as text
			buffer[offset] = (byte) Integer.parseInt(str.trim());
			data = buffer;
		} else
			data = writeFixedString(buffer, offset, size, str);

		return data;
	}
	
	/**
	 * A size-1 field is read as a signed byte, so 0xFF returns -1; other sizes read four bytes.
	 */
	private final int readIntAt(byte[] data , FieldSpec fieldSpec) {
		int value = 0;
		int offset = fieldSpec.getOffset();
		int int1byte = 1;
		if (fieldSpec.getSize() == int1byte) {
			value = data[offset];
		} else {
			value = readIntFrom(data, offset);
		}
		return value;
	}
	
	private final String readStringAt(byte[] data ,FieldSpec fieldSpec) {
		int offset = fieldSpec.getOffset();
		int size = fieldSpec.getSize();
		
		return readFixedString(data, offset, size);
	}

	/**
	 * Writes into the given array itself: 0x01020304 at offset 0 becomes bytes 04 03 02 01; an
	 * offset leaving fewer than four bytes throws IndexOutOfBoundsException.
	 */
	public final byte[] writeIntTo(byte[] data, int offset, int value) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(offset, value);

		return byteBuffer.array();
	}

	/**
	 * Encodes with the platform default charset into a zeroed temp of size bytes, so shorter text
	 * is NUL-padded and null or empty text clears the field. Text longer than size makes the copy
	 * throw; the exception is logged and data is returned unchanged.
	 */
	public final byte[] writeFixedString(byte[] data, int offset, int size, String value) {
		byte[] temp = new byte[size];
		Arrays.fill(temp, 0, size-1, (byte)0);
		try {
			if (value != null && value.length() > 0) {
				byte[] bytes = value.getBytes();
				System.arraycopy(bytes, 0, temp, 0, bytes.length);
			}
			System.arraycopy(temp, 0, data, offset, size);
		} catch (Exception e) {
			AppLog.debug2(TAG, "strToByte 데이터 타입 오류");
			AppLog.logException(TAG, e);
		}
		return data;
	}

	/**
	 * Returns the text before the first NUL, or the whole range when it holds no NUL. With a range
	 * out of bounds, the exception is logged and "0" is returned.
	 */
	public final String readFixedString(byte[] data, int offset, int size) {
		try {
			// Decodes all size bytes with the platform default charset before cutting at the NUL.
			String value = new String(data, offset, size);
			if(value == null) return "";
			int end = value.indexOf('\0');
			return end < 0 ? value : value.substring(0, end);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return "0";
	}
	
	/**
	 * Reads four bytes at offset, least significant first; fewer than four remaining bytes throws
	 * IndexOutOfBoundsException.
	 */
	public final int readIntFrom(byte[] data, int offset) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		return byteBuffer.getInt(offset);
	}
	
	/**
	 * Returns v5 when AppUtils.getModelType maps the model to one of the seven listed types, and
	 * v6 when AppUtils.isEmpty2 reports the model empty, for MODEL_SNH_P6410BN, or for any other
	 * type.
	 */
	public FieldSpec selectByModel(FieldSpec v6, FieldSpec v5)
	{
		FieldSpec value = v6;

		if (!AppUtils.isEmpty2(model))
		{
			switch (AppUtils.getModelType(model))
			{
				case MODEL_SNH_P6410BN:
					break;
				case MODEL_SNH_V6110BN:
				case MODEL_SNH_E6411BN:
				case MODEL_SNH_V6414BN:
				case MODEL_SNH_V6430BN:
				case MODEL_SNH_C6417BN:
				case MODEL_SNH_E6440BN:
				case MODEL_SNH_V6410PN:
					value = v5;
					break;
				default:
					break;
			}
		}
		return value;
	}
	
	/**
	 * Makes the same choice as selectByModel for int values, using the same case list.
	 */
	public int selectIntByModel(int v6, int v5)
	{
		int result = v6;
		
		if (!AppUtils.isEmpty2(model))
		{
			switch (AppUtils.getModelType(model))
			{
				case MODEL_SNH_P6410BN:
					break;
				case MODEL_SNH_V6110BN:
				case MODEL_SNH_E6411BN:
				case MODEL_SNH_V6414BN:
				case MODEL_SNH_V6430BN:
				case MODEL_SNH_C6417BN:
				case MODEL_SNH_E6440BN:
				case MODEL_SNH_V6410PN:
					result = v5;
					break;
				default:
					break;
			}
		}
		return result;
	}
}
