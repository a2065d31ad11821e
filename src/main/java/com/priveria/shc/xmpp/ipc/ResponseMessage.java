/*
 * Turns one incoming text message into a packet header and body, then routes the body to a
 * listener. The constructor parses at once: the text after the first six characters is
 * Base64-decoded, the first 85 bytes become a PacketHeader and the rest is kept as the body.
 * Missing or too-short input raises IllegalArgumentException. validate checks the header against
 * the expected timestamp, command, action and success code. dispatch uses the sent command's mode
 * and action to pick which data type to build from the body and which listener callback to call.
 */
package com.priveria.shc.xmpp.ipc;

import android.util.Base64;

import com.priveria.shc.common.cache.PresenceManager;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.AccountData;
import com.priveria.shc.data.config.AddressData;
import com.priveria.shc.data.config.AudioData;
import com.priveria.shc.data.config.BoolFlag;
import com.priveria.shc.data.config.BoolSetting;
import com.priveria.shc.data.config.BooleanList;
import com.priveria.shc.data.config.CameraOffScheduleData;
import com.priveria.shc.data.config.CameraSettingsData;
import com.priveria.shc.data.config.DeviceIdentityData;
import com.priveria.shc.data.config.DeviceName;
import com.priveria.shc.data.config.DualFlagData;
import com.priveria.shc.data.config.EnableData;
import com.priveria.shc.data.config.EnableFlag;
import com.priveria.shc.data.config.FlagBlockData;
import com.priveria.shc.data.config.IpcVaConfigData;
import com.priveria.shc.data.config.LabelData;
import com.priveria.shc.data.config.LocationInfo;
import com.priveria.shc.data.config.LongText;
import com.priveria.shc.data.config.MediaConfigurationData;
import com.priveria.shc.data.config.ModelUserAccountData;
import com.priveria.shc.data.config.MotionDetectionData;
import com.priveria.shc.data.config.NetworkConfigurationData;
import com.priveria.shc.data.config.NetworkDot11StatusData;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.PlaybackTimelineData;
import com.priveria.shc.data.config.ProfileConfigManager;
import com.priveria.shc.data.config.PtzPresetTable;
import com.priveria.shc.data.config.RelayData;
import com.priveria.shc.data.config.SystemInfo;
import com.priveria.shc.data.config.SystemInfoData;
import com.priveria.shc.data.config.TextConfigData;
import com.priveria.shc.data.config.UserAccountData;
import com.priveria.shc.data.config.UserPasswordData;
import com.priveria.shc.data.config.ValueSettings;
import com.priveria.shc.data.config.VideoFormatData;
import com.priveria.shc.data.config.VolumeData;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

public class ResponseMessage {

    private static final String TAG = "h";
    /**
     * This is the header flagD value that validate accepts as success; any other value makes
     * validate return false.
     */
    private static int successCode = 1;
    private String message = null;
    /**
     * header and body are set only by parse during construction and are not reassigned afterwards.
     */
    private PacketHeader header = null;
    private byte[] body = null;

    /**
     * Because parsing happens here, an instance exists only if the message decoded to at least 85
     * bytes; otherwise the IllegalArgumentException from parse reaches the caller, which
     * IpcManager2.onText catches and logs.
     */
    public ResponseMessage(String messageBody) {
        this.message = messageBody;
        parse();
    }

    private void parse() {

        byte[] decodedMessage = decodePayload(message);
        AppLog.debug2(TAG, "decodedMessage : " + decodedMessage);

        // 85 is the fixed header size, so stripHeader never computes a negative length; a packet
        // of exactly 85 bytes yields an empty body.
        if (decodedMessage == null || decodedMessage.length < 85) {
            throw new IllegalArgumentException("packet too short");
        }

        // The header is read from the full decoded array; the body bytes are copied out separately
        // in the next step.
        header = new PacketHeader(decodedMessage);
        body = stripHeader(decodedMessage);
    }

    private byte[] decodePayload(String messageBody) {

        // The first six characters are a prefix that precedes the Base64 text, so anything shorter
        // carries no payload and yields null, which parse turns into the too-short exception.
        if (message == null || message.length() < 6)
            return null;

        String encodedPayload = message.substring(6, message.length());
        // When AppUtils.isEmpty2 reports nothing after the prefix, null is returned and parse
        // rejects the message.
        if (AppUtils.isEmpty2(encodedPayload))
            return null;

        // Android's Base64.decode throws IllegalArgumentException on malformed input, so bad
        // encoding reaches the caller through the same path as a short packet.
        return Base64.decode(encodedPayload, Base64.DEFAULT);
    }

    // skips the fixed 85-byte packet header
    private byte[] stripHeader(byte[] message) {

        // Example: a 100-byte decoded packet gives a 15-byte body holding bytes 85 to 99.
        byte[] strippedBody = new byte[message.length - 85];

        System.arraycopy(message, 85, strippedBody, 0, strippedBody.length);
        return strippedBody;
    }

    /**
     * Returns the listener's answer for the matched mode and action. A mode without a case, or an
     * action its case does not handle, leaves result false and calls no callback. Get-style
     * actions build a data object from body; set, start and similar actions call a confirmation
     * callback that takes no data.
     */
    public boolean dispatch(String deviceJid, String deviceModel, boolean isLastCmd, ConnectionConfig command, ResponseListener listener){

        // The command that was sent, not the response header, decides the mode and action here;
        // within dispatch, the header is read only for CMD_USER's error code.
        Packet.Action action = command.getState();
        AppLog.debug2(TAG, "Response Command = " + command.getMode() + "  , action = " + action.toString());

        boolean result = false;
        // The switch has no default, so unlisted modes skip straight to the isLastCmd check with
        // result false.
        switch (command.getMode()) {
            case CMD_GOOGLE_CONFIGURATION:

                if (action == Packet.Action.ACTION_GET) {
                    EnableFlag data = new EnableFlag(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {

                    result = listener.onGoogleSet();
                }
                break;

            case CMD_YOUTUBE_CONFIGURATION:

                if (action == Packet.Action.ACTION_GET) {
                    AddressData data = new AddressData(body);
                    result = listener.onResult(data);
                    
                } else if (action == Packet.Action.ACTION_SET) {

                    result = listener.onYoutubeSet();

                }
                break;

            // Both Picasa modes share one branch, so they decode the same TextConfigData layout
            // and confirm through the same onPicasaSet callback.
            case CMD_PICASA_CONFIGURATION:
            case CMD_PICASA_CONFIGURATION_6XXX:
                if (action == Packet.Action.ACTION_GET) {
                    TextConfigData data = new TextConfigData(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onPicasaSet();
                }
                break;

            case CMD_GDRIVE_CONFIGURATION:
                if (action == Packet.Action.ACTION_GET) {
                    BoolFlag data = new BoolFlag(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onGdriveSet();
                }
                break;

            // Only GET is handled here; the authorization URL arrives as a LongText body.
            case CMD_GDRIVE_GET_AUTH_URL:

                if (action == Packet.Action.ACTION_GET) {
                    LongText data = new LongText(body);
                    result = listener.onResult(data);
                }
                break;

            // Only SET is handled and no body is decoded; the outcome comes from onGdriveTokenSet
            // alone.
            case CMD_GDRIVE_GET_ACCESS_TOKKEN:
                if (action == Packet.Action.ACTION_SET) {
                    result = listener.onGdriveTokenSet();
                }
                break;

            // Unlike CMD_YOUTUBE_CONFIGURATION, GET here reports through onDetailResult rather
            // than onResult, although both decode AddressData.
            case CMD_YOUTUBE_CONFIGURATION_6XXX:
                if (action == Packet.Action.ACTION_GET) {
                    AddressData data = new AddressData(body);
                    result = listener.onDetailResult(data);
                    
                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onYoutube6xxxSet();
                }
                break;

            case CMD_NETWORK_CONFIGURATION:
                if (action == Packet.Action.ACTION_GET) {
                    AccountData data = new AccountData(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onNetworkSet();
                }
                break;

            case CMD_MEDIA_CONFIGURATION:
                // The device model picks the body layout: supported models decode
                // MediaConfigurationData and confirm through onMediaConfigSet, while others decode
                // VolumeData and confirm through onMediaSetLegacy.
                if (AppUtils.isSupportedModel(deviceModel)) {
                    if (action == Packet.Action.ACTION_GET) {
                        MediaConfigurationData data = new MediaConfigurationData(body);
                        result = listener.onResult(data);

                    } else if (action == Packet.Action.ACTION_SET) {
                        result = listener.onMediaConfigSet();
                    }
                } else {
                    if (action == Packet.Action.ACTION_GET) {
                        VolumeData data = new VolumeData(body);
                        result = listener.onResult(data);

                    } else if (action == Packet.Action.ACTION_SET) {
                        result = listener.onMediaSetLegacy();
                    }
                }
                break;

            case CMD_VA_CONFIGURATION:
                // Supported models decode IpcVaConfigData, which also receives deviceModel, and
                // confirm through onVaConfigSet; other models fall back to MotionDetectionData and
                // onVaSet.
                if (AppUtils.isSupportedModel(deviceModel)) {
                    if (action == Packet.Action.ACTION_GET) {
                        IpcVaConfigData data = new IpcVaConfigData(body, deviceModel);
                        result = listener.onResult(data);

                    } else if (action == Packet.Action.ACTION_SET) {
                        result = listener.onVaConfigSet();
                    }
                } else {
                    if (action == Packet.Action.ACTION_GET) {
                        MotionDetectionData data = new MotionDetectionData(body);
                        result = listener.onResult(data);

                    } else if (action == Packet.Action.ACTION_SET) {
                        result = listener.onVaSet();
                    }
                }
                break;

            case CMD_SYSTEM_CONFIGURATION:
                if (action == Packet.Action.ACTION_GET) {
                    DeviceIdentityData data = new DeviceIdentityData(body);
                    // Before the listener runs, the firmware version reported for this device jid
                    // is stored in PresenceManager, so it is recorded even if the listener then
                    // returns false.
                    PresenceManager.getInstance().setFirmwareVersion(deviceJid, data.getFirmwareVersion());
                    result = listener.onResult(data);
                    
                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onSystemSet();
                }
                break;

            case CMD_DATETIME:

                if (action == Packet.Action.ACTION_GET) {
                    SystemInfo data = new SystemInfo(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onDatetimeSet();
                }

                break;

            case CMD_NETWORK_IF_EXTENSION:
                if (action == Packet.Action.ACTION_GET) {
                    SystemInfoData data = new SystemInfoData(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onNetworkIfExtensionSet();
                }

                break;

            // This is a read-only status query, so only GET is handled.
            case CMD_NETWORK_DOT11_STATUS:
                if (action == Packet.Action.ACTION_GET) {
                    NetworkDot11StatusData data = new NetworkDot11StatusData(body);
                    result = listener.onResult(data);
                }

                break;

            case CMD_USER:

                // Users are fetched with GET_ALL, not GET. The header's error code is copied into
                // the LabelData so the listener can see it, and onUserList also receives the
                // device jid.
                if (action == Packet.Action.ACTION_GET_ALL) {
                    LabelData data = new LabelData(body);
                    data.setErrorCode(this.getErrorCode());
                    result = listener.onUserList(deviceJid, data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onUserSet();

                }

                break;

            case CGI_CMD_SECURE_USER:

                // Secure User
                if (action.equals(Packet.Action.ACTION_GET_ALL)) {
                    UserPasswordData data = new UserPasswordData(body);
                    result = listener.onResult(data);

                } else if (action.equals(Packet.Action.ACTION_SET)
                        || action.equals(Packet.Action.ACTION_AUTH)) {
                    result = listener.onSecureUserSet();
                }
                break;

            case CMD_TIME_SEARCH:
                // Searches run under ACTION_START rather than GET, and the reply body is decoded
                // as a BooleanList.
                if (action == Packet.Action.ACTION_START) {
                    BooleanList data = new BooleanList(body);
                    result = listener.onResult(data);
                }

                break;

            case CMD_RECORD_SEARCH:
                // RECORD_SEARCH and RECORD_SEARCH_DETAIL decode the same PlaybackTimelineData, but
                // report through onResult and onDetailResult respectively.
                if (action == Packet.Action.ACTION_START) {
                    PlaybackTimelineData data = new PlaybackTimelineData(body);
                    result = listener.onResult(data);
                }

                break;

            case CMD_STORAGE_INFORMATION:
                if (action == Packet.Action.ACTION_GET) {
                    // The storage body layout is decoded with deviceModel passed along, as are
                    // camera settings and VA data for supported models.
                    VideoFormatData data = new VideoFormatData(body, deviceModel);
                    result = listener.onResult(data);
                }

                break;

            case CMD_STORAGE_FORMAT:
                // Formatting is triggered with START, and its reply carries no body that is
                // decoded; only the confirmation callback runs.
                if (action == Packet.Action.ACTION_START) {
                    result = listener.onStorageFormat();
                }

                break;

            case CMD_RECORD_SEARCH_DETAIL:
                if (action == Packet.Action.ACTION_START) {
                    PlaybackTimelineData data = new PlaybackTimelineData(body);
                    result = listener.onDetailResult(data);
                }
                break;

            case CMD_IMAGE_CONFIGURATION:
                if (action == Packet.Action.ACTION_GET) {
                    // CameraSettingsData also takes deviceModel, so one reply format may be read
                    // differently per model.
                    CameraSettingsData data = new CameraSettingsData(body, deviceModel);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onImageSet();
                }

                break;

            case CMD_XMPP_CONFIG:
                if (action == Packet.Action.ACTION_GET) {
                    EnableData data = new EnableData(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onXmppConfigSet();
                }

                break;

            // Scanning is read-only here. The standard mode decodes UserAccountData, and the 6XXX
            // mode below decodes ModelUserAccountData.
            case CMD_WIRELESS_SCANNING:
                if (action == Packet.Action.ACTION_GET) {
                    UserAccountData data = new UserAccountData(body);
                    result = listener.onResult(data);
                }
                break;

            case CMD_WIRELESS_SCANNING_6XXX:
                if (action == Packet.Action.ACTION_GET) {
                    ModelUserAccountData data = new ModelUserAccountData(body);
                    result = listener.onResult(data);
                }
                break;

            case CMD_CONTINUOUS_CONFIGURATION:
                if (action == Packet.Action.ACTION_GET) {
                    BoolSetting data = new BoolSetting(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onContinuousSet();
                }

                break;

            case CMD_NETWORK_CONFIGURATION_6XXX:
                if (action == Packet.Action.ACTION_GET) {
                    NetworkConfigurationData data = new NetworkConfigurationData(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onNetwork6xxxSet();
                }
                break;

            case CMD_CMOS_CONFIGURATION:
                if (action == Packet.Action.ACTION_GET) {
                    ValueSettings data = new ValueSettings(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onCmosSet();
                }
                break;

            case CMD_VIDEO_SOURCE:
                if (action == Packet.Action.ACTION_GET) {
                    RelayData data = new RelayData(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onVideoSourceSet();
                }
                break;

            case CMD_AD_EVENT:
                if (action == Packet.Action.ACTION_GET) {
                    AudioData data = new AudioData(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onAdEventSet();

                }
                break;

            case CMD_FIRMWARE_UPGRADE_6XXX:
                // Both firmware upgrade modes handle only SET and just confirm; no body is
                // decoded.
                if (action == Packet.Action.ACTION_SET) {
                    result = listener.onFirmwareUpgrade6xxx();

                }
                break;

            case CMD_FIRMWARE_UPGRADE:
                if (action == Packet.Action.ACTION_SET) {
                    result = listener.onFirmwareUpgrade();

                }
                break;

            case CMD_PTZ_CONTMOVE:
                // The three PTZ movement commands respond only to ACTION_START and decode no body.
                if (action == Packet.Action.ACTION_START) {
                    result = listener.onContinuousMove();
                }

                break;

            case CMD_PTZ_RELMOVE:
                if (action == Packet.Action.ACTION_START) {
                    result = listener.onRelativeMove();
                }
                break;

            case CMD_PTZ_STOP:
                if (action == Packet.Action.ACTION_START) {
                    result = listener.onPtzStop();
                }
                break;

            case CMD_PTZ_PRESET:
                // Presets use three actions: GET_ALL decodes the whole PtzPresetTable, ADD
                // confirms a new preset, and START confirms moving to one.
                if (action == Packet.Action.ACTION_GET_ALL) {
                    PtzPresetTable data = new PtzPresetTable(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_ADD) {
                    result = listener.onPresetAdd();
                    
                } else if (action == Packet.Action.ACTION_START) {
                    result = listener.onPresetStart();
                }
                break;

            case CMD_TRACKING_TARGETLOCK:
                // Target lock reads its state as FlagBlockData on GET and confirms START and STOP
                // through separate callbacks.
                if (action == Packet.Action.ACTION_GET) {
                    FlagBlockData data = new FlagBlockData(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_START) {
                    result = listener.onTargetLockStart();

                } else if (action == Packet.Action.ACTION_STOP) {
                    result = listener.onTargetLockStop();

                }
                break;

            case CMD_PRIVACY_MODE_SETTING:
                if (action == Packet.Action.ACTION_GET) {
                    CameraOffScheduleData data = new CameraOffScheduleData(body);
                    result = listener.onResult(data);
                    
                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onPrivacySet();
                    
                } else if (action == Packet.Action.ACTION_RESUME) {
                    result = listener.onPrivacyResume();
                }

                break;

            case CMD_SIMPLE_PROFILE:
                if (action == Packet.Action.ACTION_GET) {
                    ProfileConfigManager data = new ProfileConfigManager(body);
                    result = listener.onResult(data);

                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onSimpleProfileSet();
                }
                
                break;

            case CGI_CMD_CURRENT_CAMERA_TYPE:
                if (action == Packet.Action.ACTION_GET) {
                    LocationInfo data = new LocationInfo(body);
                    result = listener.onResult(data);
                    
                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onCameraTypeSet();
                }

                break;

            case CMD_CURRENT_INTERFACE:
                if (action == Packet.Action.ACTION_GET) {
                    DeviceName data = new DeviceName(body);
                    result = listener.onResult(data);
                }

                break;

            case CMD_PROFILE:

                // Only SET is handled for CMD_PROFILE; reads of simple profiles go through
                // CMD_SIMPLE_PROFILE above.
                if (action == Packet.Action.ACTION_SET) {
                    result = listener.onProfileSet();
                }

                break;

            case CMD_RECORD_CONFIGURATION:
                if (action == Packet.Action.ACTION_GET) {
                    DualFlagData data = new DualFlagData(body);
                    result = listener.onResult(data);
                    
                } else if (action == Packet.Action.ACTION_SET) {
                    result = listener.onRecordSet();
                }
                break;
        }

        // The last command of a batch always makes dispatch return false, whatever the listener
        // returned. onSuccess is called only here.
        if (isLastCmd) {
            listener.onSuccess();
            result = false;
        }


        return result;
    }

    /**
     * The header timestamp serves as the request key: IpcManager2 looks up its maps with it, and
     * validate compares it with the expected timestamp.
     */
    public long getSequence() {
        return header.getTimestamp();
    }


    /**
     * Result code of the response; 1 means success.
     */
    public int getErrorCode() {
        // This reads the same flagD header field that validate compares with successCode, and
        // CMD_USER copies it into LabelData.
        return header.getFlagD();
    }

    /**
     * Checks run in a fixed order and stop at the first mismatch: the timestamp, then the header
     * sequence field against the command id, then the action id, then the error code. Example: a
     * reply whose timestamp, command and action match but whose flagD is 0 fails only the last
     * check. That failure is logged at warn level, while the earlier mismatches are logged at
     * debug level.
     */
    public boolean validate(long timestamp, ConnectionConfig command) {

        if (header.getTimestamp() != timestamp) {
            AppLog.debug2(TAG, "sequence invalid. " + header.getTimestamp());
            return false;

        } else if (header.getSequence() != command.getMode().getCommandId()) {
            AppLog.debug2(TAG, "command invalid. " + header.getSequence());
            return false;

        }  else if (header.getAction() != command.getState().getActionId()) {
            AppLog.debug2(TAG, "action invalid. " + header.getAction());
            return false;

        }  else if (header.getFlagD() != successCode) {
            AppLog.warn2(TAG, "ErrorCode : " + header.getFlagD());
            return false;

        }

        return true;
    }

}
