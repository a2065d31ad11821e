/*
 * Builds a fixed 85-byte binary command header plus an optional payload, Base64-encodes the
 * result, and then either returns the text or sends it as an IPC chat message through
 * LoginManager. The constructor creates one header array, and every builder and sender reuses it.
 * Each one first calls setCommandHeader to overwrite the command, action and device bytes, then
 * calls packPacket, which writes the payload length, appends the payload and encodes. Because the
 * header is shared instance state, a packet carries whatever the latest setCommandHeader wrote, so
 * those two calls must run back to back for each command. The per-command methods differ in the
 * command and action they set, where the payload comes from, and whether an AppUtils model check
 * switches to a _6XXX command.
 */
package com.priveria.shc.xmpp;

import android.util.Base64;

import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.config.AppConfig;
import com.priveria.shc.data.config.AccountData;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.BoolFlag;
import com.priveria.shc.data.config.BoolSetting;
import com.priveria.shc.data.config.CameraSettingsData;
import com.priveria.shc.data.config.DateTime;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.DualFlagData;
import com.priveria.shc.data.config.EnableData;
import com.priveria.shc.data.config.EnableFlag;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.LargeTextBlock;
import com.priveria.shc.data.config.MediaConfigurationData;
import com.priveria.shc.data.config.MotionDetectionData;
import com.priveria.shc.data.config.NetworkConfigurationData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.ProfileConfigManager;
import com.priveria.shc.data.config.RecordSearchQueryData;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.SettingsBlockB;
import com.priveria.shc.data.config.StringListData;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.data.config.SystemInfoData;
import com.priveria.shc.data.config.TextConfigData;
import com.priveria.shc.data.config.ToggleSetting;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.data.config.VolumeData;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.Arrays;

public class CommandPacketBuilder {
	private final static String TAG = "h";
	private final int headerSize;


	private final int protocolVersion = 0;

	/**
	 * Shared header template. Its length (85) is the header size packPacket copies, and the
	 * builder methods change it in place rather than copying it.
	 */
	private byte[] packet;

	private static CommandPacketBuilder instance;

	/**
	 * Creates the shared instance lazily; synchronized so concurrent first calls get the same
	 * object. The constructor is public, so other instances, each with its own header array, can
	 * still be made.
	 */
	public synchronized static CommandPacketBuilder getInstance() {
		if (instance == null) {
			instance = new CommandPacketBuilder();
		}
		return instance;
	}

	public CommandPacketBuilder() {
		headerSize = 6;
		int headerLength = 6;
		int packetSize = 85;

		packet = new byte[packetSize];

		// Magic Number
		writeIntBigEndian(packet, 0, -65538);
		// Protocol Version
		packet[4] = 0;
		// Header Size
		packet[5] = (byte) headerLength;
		// Command ID
		writeIntBigEndian(packet, 6, 0);
		// Action
		packet[10] = (byte) Packet.Action.ACTION_GET.getActionId();
		// Device ID
		packet[11] = 0;
		// setCommandHeader and packPacket never write byte 12, so it keeps this value in every
		// packet.
		packet[12] = -1;
		// Data Length
		writeIntBigEndian(packet, 13, 0);

		// Address
		writeStringField(packet, "127.0.0.1", 17, 40);

		// Port number
		writeIntBigEndian(packet, 57, 80);

		// Camera ID
		writeStringField(packet, "admin", 61, 16);

		// Fill empty space in header
		Arrays.fill(packet, 77, packetSize, (byte) 0xFF);
	}

	/**
	 * Overwrites only the command ID (bytes 6-9), the action (10) and the device ID (11);
	 * packPacket sets the payload length. The device ID is cast to one byte, so 300 becomes 44.
	 */
	public void setCommandHeader(Packet.Command command, Packet.Action action, int deviceId){


		// Command ID
		writeIntBigEndian(packet, 6, command.getCommandId());

		// Action
		packet[10] = (byte) action.getActionId();

		// Device ID
		packet[11] = (byte) deviceId;
	}

	/**
	 * The payload depends on the command: four zero bytes for the CMOS and image configuration
	 * commands, 64 zero bytes for imaging, and none for the rest, which gives a data length of 0.
	 */
	public String buildGetPacket(Packet.Command command, Packet.Action action, int deviceId,
								 String encodedEmail) {

		// The context class name is used only in the debug log line.
		String context = XmppControl.getInstance().getCurrentContext().getClass().getSimpleName();

		AppLog.debug2(TAG, "requestGetPacket() currentActivity = " + context + "  ," +"cmd = "+ command+" , action = "+ action );

		setCommandHeader(command, action, deviceId);

		byte[] sendData = null;
		if(command == Packet.Command.CMD_CMOS_CONFIGURATION || command == Packet.Command.CMD_IMAGE_CONFIGURATION) {
			sendData = new byte[]{0, 0, 0, 0};
		} else if (command == Packet.Command.CMD_IMAGING) {
			sendData  = new byte[64];
			for(int i = 0; i < 64; i++){
				sendData[i] = 0;
			}
		}

		// User and secure-user commands come back to the caller as Base64 text. Every other
		// command is sent at once, and the method returns an empty string.
		boolean sendMjpeg = (command != Packet.Command.CMD_USER && command != Packet.Command.CGI_CMD_SECURE_USER);
		return  packPacket(sendData, sendMjpeg, encodedEmail);
	}

	/**
	 * Same flow as buildGetPacket, except that only CMD_NETWORK_DOT11_STATUS carries a payload:
	 * the setting token in a 64-byte zero-padded field.
	 */
	public String buildGetPacketWithToken(Packet.Command command, Packet.Action action, int deviceId,
										  String encodedEmail, String settingToken) {

		String context = XmppControl.getInstance().getCurrentContext().getClass().getSimpleName();

		AppLog.info2(TAG, "requestGetPacket currentActivity = " + context + "  ," +"cmd = "+ command +"  , action = "+ action );

		setCommandHeader(command, action, deviceId);

		byte[] sendData = null;

		if(command == Packet.Command.CMD_NETWORK_DOT11_STATUS) {
			// If the token is null, empty or longer than 64 bytes, the field stays all zeros; the
			// overlong case logs an exception from the copy.
			sendData = writeStringField(new byte[64], settingToken, 0, 64);
			AppLog.info2(TAG, "###requestGetPacket mPrevSettingToken = " + settingToken);
		}

		boolean sendMjpeg = (command != Packet.Command.CMD_USER && command != Packet.Command.CGI_CMD_SECURE_USER);
		return  packPacket(sendData, sendMjpeg, encodedEmail);
	}

	/**
	 * Writes the payload length into bytes 13-16, then copies the header and payload into a new
	 * array, so the shared header never grows. A 4-byte payload gives 89 bytes with length field
	 * 04 00 00 00; no payload gives the 85-byte header with length 0. Android's Base64 DEFAULT
	 * flags insert line breaks into the encoded text.
	 */
	public String  packPacket(byte[] sendData, boolean sendMjpeg, String encodedEmail){
		byte[] sender = null;
		if(sendData != null){
			writeIntBigEndian(packet, 13, sendData.length);
			sender = new byte[packet.length + sendData.length];

			System.arraycopy(packet, 0, sender, 0, packet.length);
			AppLog.info2(TAG, "packSendPacket add sendData data =" + Arrays.toString(sendData) + " length = " + sendData.length);
			System.arraycopy(sendData, 0, sender, packet.length, sendData.length);

		}else {
			AppLog.info2(TAG, "packSendPacket data is null ");
			writeIntBigEndian(packet, 13, 0);
			sender = new byte[packet.length];
			System.arraycopy(packet, 0, sender, 0, packet.length);
		}

		dumpHex(sender, sender.length);

		// When sending, encodedEmail is the chat recipient and the caller gets an empty string.
		// Otherwise the encoded text is returned and nothing is sent.
		if(sendMjpeg == true){

			String sendMsg = Base64.encodeToString(sender, Base64.DEFAULT);

			AppLog.info2(TAG, "sender = " + Arrays.toString(sender));
			AppLog.info2(TAG, "sendMsg = " + sendMsg);

			sendIpcMessage("ipc", sendMsg, encodedEmail);
			return "";
		}

		return Base64.encodeToString(sender, Base64.DEFAULT);
	}

	public void dumpHex(byte[] data, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(String.format("%02x", data[i])).append(" ");
		}
	}

	/**
	 * Drops null data; sendYoutubeConfigForModel chooses the command by model.
	 */
	public void sendYoutubeConfig(AddressData address, String encodedEmail, String cameraModel) {

		if(address == null)
			return;

		sendYoutubeConfigForModel(address, encodedEmail, cameraModel);
	}


	/**
	 * The camera model is passed along, but the Google Drive senders use the same command for
	 * every model.
	 */
	public void sendGdriveConfig(BoolFlag data, String encodedEmail, String cameraModel) {

		if(data == null)
			return;

		sendGdriveConfigDirect(data, encodedEmail, cameraModel);
	}

	public void sendGdriveAccessToken(LargeTextBlock data, String encodedEmail, String cameraModel) {

		if(data == null)
			return;

		sendGdriveAccessTokenDirect(data, encodedEmail, cameraModel);
	}

	public void sendPicasaConfig(TextConfigData data, String encodedEmail, String cameraModel) {

		if(data == null)
			return;

		sendPicasaConfigForModel(data, encodedEmail, cameraModel);
	}


	/**
	 * Builds through the static instance that getInstance set, not through the receiver, and
	 * ignores the returned string. Supported models use CMD_PICASA_CONFIGURATION_6XXX.
	 */
	public void requestPicasaConfig(Packet.Action action, int deviceId,
									String encodedEmail, String cameraModel) {

		if (AppUtils.isSupportedModel(cameraModel)) {
			instance.buildGetPacket(Packet.Command.CMD_PICASA_CONFIGURATION_6XXX, action, deviceId, encodedEmail);
		} else {
			instance.buildGetPacket(Packet.Command.CMD_PICASA_CONFIGURATION, action, deviceId, encodedEmail);
		}
	}

	/**
	 * Same model switch as requestPicasaConfig, using the YouTube configuration commands.
	 */
	public void requestYoutubeConfig(Packet.Action action, int deviceId,
									 String encodedEmail, String cameraModel) {

		if (AppUtils.isSupportedModel(cameraModel)) {
			instance.buildGetPacket(Packet.Command.CMD_YOUTUBE_CONFIGURATION_6XXX, action, deviceId, encodedEmail);
		} else {
			instance.buildGetPacket(Packet.Command.CMD_YOUTUBE_CONFIGURATION, action, deviceId, encodedEmail);
		}
	}

	/**
	 * Appends one zero byte to the payload, so a 10-byte payload goes out as 11 bytes. Returns
	 * false only for null data; if packing throws, the exception is logged and the method still
	 * returns true.
	 */
	public boolean sendCmosConfiguration(ValueSettings data, String encodedEmail) {

		if(data == null)
			return false;

		try {
			byte[] sendData = data.getData();
			byte[] modData = new byte[sendData.length + 1];
			System.arraycopy(sendData, 0, modData, 0, sendData.length);
			modData[sendData.length] = 0x0;

			setCommandHeader(Packet.Command.CMD_CMOS_CONFIGURATION, Packet.Action.ACTION_SET, 0);

			packPacket(modData, true, encodedEmail);
		} catch (Exception e) {
			AppLog.info2(TAG, "exception =" + e.getMessage());
		}

		return true;
	}

	/**
	 * Sends getData() unchanged with ACTION_SET and device ID 0, and sends nothing when data is
	 * null, like most of the data-object senders.
	 */
	public void sendMediaConfiguration(MediaConfigurationData data, String encodedEmail) {

		if(data == null)
			return ;

		byte[] sendData = data.getData();
		setCommandHeader(Packet.Command.CMD_MEDIA_CONFIGURATION, Packet.Action.ACTION_SET, 0);

		packPacket(sendData, true, encodedEmail);
	}

	/**
	 * Uses the same media configuration command as sendMediaConfiguration, with a volume payload.
	 */
	public void sendMediaConfigurationBlock(VolumeData data, String encodedEmail) {

		if(data == null)
			return ;

		byte[] sendData = data.getData();

		setCommandHeader(Packet.Command.CMD_MEDIA_CONFIGURATION, Packet.Action.ACTION_SET, 0);

		packPacket(sendData, true, encodedEmail);
	}

	public void sendVaConfiguration(MotionDetectionData data, String encodedEmail) {

		if(data == null)
			return ;

		byte[] sendData = data.getData();

		setCommandHeader(Packet.Command.CMD_VA_CONFIGURATION, Packet.Action.ACTION_SET, 0);

		packPacket(sendData, true, encodedEmail);
	}


	/**
	 * Same command as sendVaConfiguration, with a different payload type.
	 */
	public void sendVaConfigurationAlt(IpcVaConfigData data, String encodedEmail) {

		if(data == null)
			return ;

		byte[] sendData = data.getData();

		setCommandHeader(Packet.Command.CMD_VA_CONFIGURATION, Packet.Action.ACTION_SET, 0);

		packPacket(sendData, true, encodedEmail);
	}

	public void sendGoogleConfiguration(EnableFlag data, String encodedEmail) {

		if(data == null)
			return ;


		setCommandHeader(Packet.Command.CMD_GOOGLE_CONFIGURATION, Packet.Action.ACTION_SET, 0);

		packPacket(data.getData(), true, encodedEmail);
	}

	public void sendXmppConfiguration(EnableData data, String encodedEmail) {

		if(data == null)
			return ;

		byte[] payload = data.getData();

		setCommandHeader(Packet.Command.CMD_XMPP_CONFIG, Packet.Action.ACTION_SET, 0);

		packPacket(payload, true, encodedEmail);
	}

	/**
	 * Supported models get the _6XXX command; both variants send the same payload.
	 */
	public void sendYoutubeConfigForModel(AddressData data, String encodedEmail, String cameraModel){

		if(data == null)
			return ;

		byte[] payload = data.getData();

		if (AppUtils.isSupportedModel(cameraModel))  {
			setCommandHeader(Packet.Command.CMD_YOUTUBE_CONFIGURATION_6XXX, Packet.Action.ACTION_SET, 0);
		} else {
			setCommandHeader(Packet.Command.CMD_YOUTUBE_CONFIGURATION, Packet.Action.ACTION_SET, 0);
		}

		packPacket(payload, true, encodedEmail);
	}

	private void sendGdriveConfigDirect(BoolFlag data, String encodedEmail, String cameraModel){

		if(data == null)
			return ;

		byte[] payload = data.getData();

		setCommandHeader(Packet.Command.CMD_GDRIVE_CONFIGURATION, Packet.Action.ACTION_SET, 0);

		packPacket(payload, true, encodedEmail);
	}

	private void sendGdriveAccessTokenDirect(LargeTextBlock data, String encodedEmail, String cameraModel){

		if(data == null)
			return ;


		setCommandHeader(Packet.Command.CMD_GDRIVE_GET_ACCESS_TOKKEN, Packet.Action.ACTION_SET, 0);
		byte[] payload = data.getData();

		packPacket(payload, true, encodedEmail);
	}

	public void sendPicasaConfigForModel(TextConfigData data, String encodedEmail, String cameraModel){

		if(data == null)
			return ;

		byte[] payload = data.getData();

		if (AppUtils.isSupportedModel(cameraModel))  {
			setCommandHeader(Packet.Command.CMD_PICASA_CONFIGURATION_6XXX, Packet.Action.ACTION_SET, 0);
		} else {
			setCommandHeader(Packet.Command.CMD_PICASA_CONFIGURATION, Packet.Action.ACTION_SET, 0);
		}

		packPacket(payload, true, encodedEmail);
	}

	public void sendSystemConfiguration(DeviceIdentityData data, String encodedEmail) {

		if(data == null)
			return ;

		byte[] payload = data.getData();

			setCommandHeader(Packet.Command.CMD_SYSTEM_CONFIGURATION, Packet.Action.ACTION_SET, 0);

			packPacket(payload, true, encodedEmail);

	}


	/**
	 * Sends AccountData under the network configuration command; sendNetworkConfiguration6xxx uses
	 * the _6XXX command and a different payload type.
	 */
	public void sendNetworkConfiguration( AccountData data, String encodedEmail) {

		if(data == null)
			return ;

			byte[] payload = data.getData();

			setCommandHeader(Packet.Command.CMD_NETWORK_CONFIGURATION, Packet.Action.ACTION_SET, 0);
			packPacket(payload, true, encodedEmail);

	}

	/**
	 * Passes isFromSetupActivity as false, so data other than LabelData goes out with ACTION_SET.
	 */
	public String buildUserPacket(Packet data, String encodedEmail, String cameraModel, boolean sendMjpeg){

		return buildUserPacketFull( data,  encodedEmail, cameraModel, sendMjpeg, false);
	}

	/**
	 * Returns null for null data, the Base64 text when sendMjpeg is false, and an empty string
	 * once the packet has been sent.
	 */
	public String buildUserPacketFull(Packet data, String encodedEmail, String cameraModel, boolean sendMjpeg, boolean isFromSetupActivity){

		if (data == null)
			return null;

		byte[] sendData = null;
		byte[] sendDataFull = data.getData();
		// Models outside the second group send every payload byte, copied into a new array.
		if (!AppUtils.isModelSecondGroup(cameraModel)) {
			sendData = new byte[sendDataFull.length];
			System.arraycopy(sendDataFull, 0, sendData, 0, sendData.length);
		} else {
			// This model group only takes the first 40 bytes of the user data
			sendData = new byte[40];
			// The length is fixed at 40, so data shorter than 40 bytes makes this copy throw.
			System.arraycopy(sendDataFull, 0, sendData, 0, 40);
		}

		AppLog.debug2(TAG, "[requestSetAddCamPacket] userData = " + data);

		// LabelData selects CMD_USER. Any other Packet uses CGI_CMD_SECURE_USER, with ACTION_AUTH
		// when called from setup and ACTION_SET otherwise.
		if(data instanceof LabelData){
			setCommandHeader(Packet.Command.CMD_USER, Packet.Action.ACTION_SET, 0);
		} else {

			if(isFromSetupActivity){
				setCommandHeader(Packet.Command.CGI_CMD_SECURE_USER, Packet.Action.ACTION_AUTH, 0);
			}else {
				setCommandHeader(Packet.Command.CGI_CMD_SECURE_USER, Packet.Action.ACTION_SET, 0);
			}
		}

		return packPacket(sendData, sendMjpeg, encodedEmail);

	}

	public void sendDateTime( SystemInfo data, String encodedEmail) {

		if(data == null)
			return ;
		byte[] payload = data.getData();

		setCommandHeader(Packet.Command.CMD_DATETIME, Packet.Action.ACTION_SET, 0);

		packPacket(payload, true, encodedEmail);

	}


	/**
	 * The first of the 256 payload bytes depends on AppConfig.baseUrl. For the first two compared
	 * base URLs it is 0, or 3 when AppUtils.isFirmwareWithFix accepts the model and version. For
	 * the last two it is 4. Any other base URL leaves it 0, and bytes 1-255 stay zero.
	 */
	public String buildFirmwareUpgradePacket( String encodedEmail, String cameraModel, String firmWareVersion) {

		// First byte selects the upgrade option for the current server
		byte[] sendData = new byte[256];
		sendData[0] = 0;
		
		if (AppConfig.baseUrl.equals("http://web.cam-cloud.example")) {
			
			sendData[0] = 0;
			if(AppUtils.isFirmwareWithFix(cameraModel, firmWareVersion)) {
				sendData[0] = 3;
			}

		} else if (AppConfig.baseUrl.equals("https://www.cam-cloud.example")) {
			
            sendData[0] = 0;
            if(AppUtils.isFirmwareWithFix(cameraModel, firmWareVersion)) {
                sendData[0] = 3;
            }

		} else if (AppConfig.baseUrl.equals("https://sqe.cam-cloud.example")) {
			
			sendData[0] = 4;

		} else if (AppConfig.baseUrl.equals("http://sqe.cam-cloud.example")) {
			
			sendData[0] = 4;
		}

		AppLog.debug2(TAG, "[requestSetFirmwareUpgrade] first byte = " + sendData[0]);

		// sendMjpeg is true, so the packet is sent and the returned string is always empty.
		if (AppUtils.isSupportedModel(cameraModel))  {
			setCommandHeader(Packet.Command.CMD_FIRMWARE_UPGRADE_6XXX, Packet.Action.ACTION_SET, 0);
		} else {
			setCommandHeader(Packet.Command.CMD_FIRMWARE_UPGRADE, Packet.Action.ACTION_SET, 0);
		}
		return packPacket(sendData, true, encodedEmail);
	}

	public void sendSmtpConfig(StringListData data, String encodedEmail) {

		if(data == null)
			return;

			byte[] payload = data.getData();

			setCommandHeader(Packet.Command.CMD_SMTP_EXT_CONFIG, Packet.Action.ACTION_SET, 0);

			packPacket(payload, true, encodedEmail);
	}

	public void sendFactoryDefault(ToggleSetting data, String encodedEmail) {

		if(data == null)
			return;

		byte[] payload = data.getData();

		setCommandHeader(Packet.Command.CMD_FACTORY_DEFAULT, Packet.Action.ACTION_SET, 0);

		packPacket(payload, true, encodedEmail);
	}

	/**
	 * Writes input's four bytes from the lowest at offset to the highest at offset + 3; for
	 * example, 89 at offset 13 writes 59 00 00 00. A negative input is first raised by 2^32, so -1
	 * becomes 0xFFFFFFFF and all four bytes are 0xFF. Because the byte cast keeps only the low 8
	 * bits, this matches the two's-complement bytes.
	 */
	public void writeIntBigEndian(byte[] data, int offset, int input) {
		long input2;
		if (input < 0) {
			input2 = input + 0x100000000L;
		}else {
			input2 = input;
		}
		int j = 0;
		// The highest byte goes to offset + 3, the lowest to offset
		for (int i = offset + 3; i >= offset; i--) {
			// If offset + 3 lies past the end of the array, the first write throws and the loop
			// stops, so nothing is written.
			try {
				// j runs from 0 to 3, giving shifts of 24, 16, 8 and 0 as i moves down from offset
				// + 3 to offset.
				data[i] = (byte) (input2 >> (24 - j * 8));
			} catch (Exception e) {
				AppLog.logException(TAG, e);
				break;
			}
			j++;
		}
	}

	/**
	 * Copies input's default-charset bytes into a zeroed buffer of newcapacity bytes, then copies
	 * that whole buffer into data at offset, so shorter text is zero-padded to the field width.
	 * Null or empty input writes all zeros. If the text is longer than newcapacity, or the field
	 * does not fit in data, the exception is logged and data is left unchanged. Returns data
	 * itself.
	 */
	public byte[] writeStringField(byte[] data, String input, int offset, int newcapacity) {
		byte[] buffer = new byte[newcapacity];
		Arrays.fill(buffer, 0, newcapacity - 1, (byte) 0x0);
		try {
			if (input != null && input.length() > 0) {
				byte[] copy = input.getBytes();
				System.arraycopy(copy, 0, buffer, 0, copy.length);
			}
			System.arraycopy(buffer, 0, data, offset, newcapacity);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}
		return data;
	}

	/**
	 * No null check here: null data throws at getData. The same is true of the continuous,
	 * profile, video source, AD event, 6xxx network and network-extension senders.
	 */
	public void sendRecordConfiguration(DualFlagData data, String encodedEmail) {
		byte[] payload = data.getData();
		setCommandHeader(Packet.Command.CMD_RECORD_CONFIGURATION, Packet.Action.ACTION_SET, 0);
		packPacket(payload, true, encodedEmail);
	}

	public void sendContinuousConfiguration(BoolSetting data, String encodedEmail) {
		byte[] payload = data.getData();
		setCommandHeader(Packet.Command.CMD_CONTINUOUS_CONFIGURATION, Packet.Action.ACTION_SET, 0);
		packPacket(payload, true, encodedEmail);
	}

	public void sendProfile(SettingsBlockB data, String encodedEmail) {
		byte[] payload = data.getData();
		setCommandHeader(Packet.Command.CMD_PROFILE, Packet.Action.ACTION_SET, 0);
		packPacket(payload, true, encodedEmail);
	}

	/**
	 * Works like sendCmosConfiguration: it appends a trailing zero byte, returns false only for
	 * null data, and returns true even if packing throws.
	 */
	public boolean sendImageConfiguration(CameraSettingsData data, String encodedEmail) {

		if(data == null)
			return false;

		try {
			byte[] sendData = data.getData();
			byte[] modData = new byte[sendData.length + 1];
			System.arraycopy(sendData, 0, modData, 0, sendData.length);
			modData[sendData.length] = 0x0;

			setCommandHeader(Packet.Command.CMD_IMAGE_CONFIGURATION, Packet.Action.ACTION_SET, 0);

			packPacket(modData, true, encodedEmail);
		} catch (Exception e) {
			AppLog.info2(TAG, "exception =" + e.getMessage());
		}

		return true;

	}

	public void sendVideoSource(RelayData data, String encodedEmail) {
		byte[] payload = data.getData();
		setCommandHeader(Packet.Command.CMD_VIDEO_SOURCE, Packet.Action.ACTION_SET, 0);
		packPacket(payload, true, encodedEmail);
	}

	public void sendAdEvent(AudioData data, String encodedEmail) {
		byte[] payload = data.getData();
		setCommandHeader(Packet.Command.CMD_AD_EVENT, Packet.Action.ACTION_SET, 0);
		packPacket(payload, true, encodedEmail);
	}

	public void sendNetworkConfiguration6xxx(NetworkConfigurationData data, String encodedEmail) {
		byte[] payload = data.getData();
		setCommandHeader(Packet.Command.CMD_NETWORK_CONFIGURATION_6XXX, Packet.Action.ACTION_SET, 0);
		packPacket(payload, true, encodedEmail);
	}

	/**
	 * Sends a 9-byte payload whose bytes 0-7 are zero and byte 8 is 1, with ACTION_START instead
	 * of ACTION_SET.
	 */
	public void sendStorageFormat(String encodedEmail) {
		byte[] sendData = new byte[9];
		sendData[8] = (byte) 1;
		setCommandHeader(Packet.Command.CMD_STORAGE_FORMAT, Packet.Action.ACTION_START, 0);
		packPacket(sendData, true, encodedEmail);

	}

	public void sendNetworkIfExtension(SystemInfoData data, String encodedEmail) {
		byte[] sendData = data.getData();
		setCommandHeader(Packet.Command.CMD_NETWORK_IF_EXTENSION, Packet.Action.ACTION_SET, 0);
		packPacket(sendData, true, encodedEmail);
	}

	/**
	 * Does nothing unless LoginManager reports a login, so a packet built while logged out is
	 * dropped with no error. Otherwise the IPC protocol prefix is placed before the Base64 text
	 * and the chat goes to toUser.
	 */
	public void sendIpcMessage(String fromUser, String msg, String toUser){

		LoginManager loginManager = LoginManager.getInstance();

		if(loginManager.isLoggedIn()) {

			msg = AppUtils.getProtocolPrefix("ipc") + msg;

			loginManager.sendChat(toUser, msg);

		}
	}

	/**
	 * The record, record-detail and time searches all use ACTION_START and send nothing for null
	 * data.
	 */
	public void sendRecordSearch(RecordSearchQueryData data, String encodedEmail) {
		if( data == null )
			return;

		byte[] sendData = data.getData();
		setCommandHeader(Packet.Command.CMD_RECORD_SEARCH, Packet.Action.ACTION_START, 0);
		packPacket(sendData, true, encodedEmail);
	}

	public void sendRecordSearchDetail(RecordSearchQueryData data, String encodedEmail) {
		if( data == null )
			return;

		byte[] payload = data.getData();
		setCommandHeader(Packet.Command.CMD_RECORD_SEARCH_DETAIL, Packet.Action.ACTION_START, 0);
		packPacket(payload, true, encodedEmail);
	}

	public void sendTimeSearch(DateTime data, String encodedEmail) {
		if( data == null )
			return;

		byte[] payload = data.getData();
		setCommandHeader(Packet.Command.CMD_TIME_SEARCH, Packet.Action.ACTION_START, 0);
		packPacket(payload, true, encodedEmail);
	}

	/**
	 * Sends only the bytes of the profile at the manager's active index.
	 */
	public void  sendSimpleProfile(ProfileConfigManager data, String encodedEmail) {
		byte[] payload = data.getProfile(data.getActiveProfileIndex()).getData();
		setCommandHeader(Packet.Command.CMD_SIMPLE_PROFILE, Packet.Action.ACTION_SET, 0);
		packPacket(payload, true, encodedEmail);

	}
}
