/*
 * Builds and sends one IPC request to a camera as a chat message. The constructor derives a binary
 * header from the request's command and action, and picks a payload object from the DataHolder.
 * send() then serializes the body, puts the header in front of it, Base64-encodes the result and
 * passes it to LoginManager with a protocol prefix. The payload is chosen once in the constructor
 * and read later by encodeRequestBody, so send() relies on a fully constructed instance.
 * Camera-model checks in AppUtils choose between alternative payloads or body layouts for some
 * commands.
 */
package com.priveria.shc.xmpp.ipc;

import android.util.Base64;

import com.priveria.shc.common.cache.DataHolder;
import com.priveria.shc.common.cache.LoginManager;
import com.priveria.shc.data.ConnectionConfig;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.data.config.ProfileConfigManager;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

import java.util.Arrays;

public class IpcRequestController {
    private static final String logTag = "g";
    private String recipient = null;
    private String cameraModel = null;
    /**
     * Source of every payload object; createPayload only calls getters on it, and the
     * network-status branch of encodeRequestBody reads it directly.
     */
    private DataHolder commandFactory = null;
    private PacketHeader packetHeader = null;
    private ConnectionConfig request = null;
    /**
     * Stays null for get-type actions and for commands createPayload does not match;
     * encodeRequestBody reads it as the source of the serialized body.
     */
    private Packet payload = null;
    private long sequence = 0;

    public IpcRequestController(String recipient, String cameraModel, DataHolder commandFactory, ConnectionConfig request, long sequence) {
        this.recipient = recipient;
        this.cameraModel = cameraModel;
        this.commandFactory = commandFactory;
        this.sequence = sequence;
        this.request = request;
        this.packetHeader = buildHeader(request, sequence);
        // Resolved here rather than in send() because encodeRequestBody reads this.payload, so the
        // payload has to exist before any send.
        this.payload = createPayload(request);
    }

    /**
     * Fills the header from the request. The command id goes into the header's sequence field and
     * the action id, narrowed to a byte, goes into the action field; a cast keeps the low 8 bits,
     * so an id of 300 would become 44. Flag C is zeroed and the caller's sequence number goes into
     * the timestamp field. Length is left unset; send() sets it only when there is a body.
     */
    private PacketHeader buildHeader(ConnectionConfig config, long sequence) {
        PacketHeader header = new PacketHeader();
        header.setSequence(config.getMode().getCommandId());
        header.setAction((byte) config.getState().getActionId());
        header.setFlagC((byte) 0);
        header.setTimestamp(sequence);
        return header;
    }

    /**
     * Produces the wire message as header bytes followed by body bytes. When encodeRequestBody
     * returns null, only the header is sent, with whatever length it already holds.
     */
    public void send() {
        byte[] message;
        AppLog.debug2(logTag, "IPCRequestController start mSequence : " + this.sequence);
        byte[] encodeRequestBody = encodeRequestBody(this.request);
        if (encodeRequestBody == null) {
            message = this.packetHeader.toBytes();
        } else {
            int length = encodeRequestBody.length;
            // Length has to be set before toBytes, otherwise the serialized header would not carry
            // the body size.
            this.packetHeader.setLength(length);
            byte[] bytes = this.packetHeader.toBytes();
            int length2 = bytes.length;
            // With an h-byte header and the 9-byte storage-format body, the buffer is h + 9 bytes,
            // and the body starts at offset h.
            byte[] combined = new byte[(length + length2)];
            System.arraycopy(bytes, 0, combined, 0, length2);
            System.arraycopy(encodeRequestBody, 0, combined, length2, length);
            message = combined;
        }
        // Flag 0 is Base64.DEFAULT, which wraps output lines at 76 characters and ends with a
        // newline.
        sendMessage(Base64.encodeToString(message, 0), this.recipient);
    }

    /**
     * Prepends the "ipc" protocol prefix and sends through the shared LoginManager. When no
     * session is logged in, the message is dropped and the caller gets no signal.
     */
    private void sendMessage(String encodedMessage, String target) {
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.isLoggedIn()) {
            StringBuilder builder = new StringBuilder();
            builder.append(AppUtils.getProtocolPrefix("ipc"));
            builder.append(encodedMessage);
            loginManager.sendChat(target, builder.toString());
        }
    }

    /**
     * Maps the request's command, and for some commands its action, to one DataHolder getter whose
     * object becomes the payload. Commands with no case here yield null.
     */
    private Packet createPayload(ConnectionConfig config) {
        Packet model;
        Packet.Command command = config.getMode();
        Packet.Action action = config.getState();
        // Read-type actions never carry a payload, so they return null before the command is even
        // looked at.
        switch (action) {
            case ACTION_GET:
            case ACTION_GET_ALL:
            case ACTION_GET_ALL_POSITION:
            case ACTION_GET_COMPATIBLE:
            case ACTION_GET_OPTION:
                return null;
            default:
                model = null;
                break;
        }
        switch (command) {
            case CMD_AD_EVENT:
                model = this.commandFactory.getAccountInfo();
                break;
            case CMD_CMOS_CONFIGURATION:
                model = this.commandFactory.getLoginInfo();
                break;
            case CMD_CONTINUOUS_CONFIGURATION:
                model = this.commandFactory.getBoolSetting();
                break;
            case CMD_DATETIME:
                model = this.commandFactory.getServerInfo();
                break;
            case CMD_GDRIVE_CONFIGURATION:
                model = this.commandFactory.getBoolFlag();
                break;
            case CMD_GDRIVE_GET_ACCESS_TOKKEN:
                model = this.commandFactory.getLargeText();
                break;
            case CMD_GOOGLE_CONFIGURATION:
                model = this.commandFactory.getSystemInfo();
                break;
            case CMD_IMAGE_CONFIGURATION:
                model = this.commandFactory.getCameraSettings();
                break;
            case CMD_MEDIA_CONFIGURATION:
                // Supported models use the media configuration object; any other model falls back
                // to the volume object.
                model = AppUtils.isSupportedModel(this.cameraModel) ? this.commandFactory.getMediaConfig() : this.commandFactory.getVolumeInfo();
                break;
            case CMD_NETWORK_CONFIGURATION:
                model = this.commandFactory.getAccountData();
                break;
            case CMD_NETWORK_CONFIGURATION_6XXX:
                model = this.commandFactory.getNetworkConfig();
                break;
            case CMD_NETWORK_IF_EXTENSION:
                model = this.commandFactory.getSystemInfoData();
                break;
            case CMD_PICASA_CONFIGURATION_6XXX:
            case CMD_PICASA_CONFIGURATION:
                model = this.commandFactory.getTextConfig();
                break;
            case CMD_PROFILE:
                model = this.commandFactory.getSettingsBlock();
                break;
            case CMD_RECORD_CONFIGURATION:
                model = this.commandFactory.getDualFlag();
                break;
            case CMD_RECORD_SEARCH:
                model = this.commandFactory.getUserSetting();
                break;
            case CMD_RECORD_SEARCH_DETAIL:
                model = this.commandFactory.getUserSetting();
                break;
            case CMD_SYSTEM_CONFIGURATION:
                model = this.commandFactory.getDeviceIdentity();
                break;
            case CMD_TIME_SEARCH:
                model = this.commandFactory.getTimeInfo();
                break;
            case CGI_CMD_SECURE_USER:
                // The authentication action sends the channel object; every other action on this
                // command sends the device object.
                model = action.equals(Packet.Action.ACTION_AUTH) ? this.commandFactory.getChannelInfo() : this.commandFactory.getDeviceInfo();
                break;
            case CMD_USER:
                model = this.commandFactory.getAlarmSetting();
                break;
            case CMD_VA_CONFIGURATION:
                model = AppUtils.isSupportedModel(this.cameraModel) ? this.commandFactory.getIpcVaConfig() : this.commandFactory.getMotionDetection();
                break;
            case CMD_VIDEO_SOURCE:
                model = this.commandFactory.getRelayData();
                break;
            case CMD_XMPP_CONFIG:
                model = this.commandFactory.getEnableData();
                break;
            case CMD_YOUTUBE_CONFIGURATION_6XXX:
            case CMD_YOUTUBE_CONFIGURATION:
                model = this.commandFactory.getAddressData();
                break;
            case CMD_PTZ_PRESET:
                // Only add, remove and start have a payload; any other preset action leaves model
                // null.
                switch (action) {
                    case ACTION_ADD:
                        model = this.commandFactory.getCameraInfo();
                        break;
                    case ACTION_REMOVE:
                        model = this.commandFactory.getScheduleInfo();
                        break;
                    case ACTION_START:
                        model = this.commandFactory.getSearchInfo();
                        break;
                    default:
                        break;
                }
                break;
            case CMD_PTZ_RELMOVE:
                model = this.commandFactory.getNetworkInfo();
                break;
            case CMD_PTZ_CONTMOVE:
                model = this.commandFactory.getStorageInfo();
                break;
            case CMD_PTZ_STOP:
                model = this.commandFactory.getFirmwareInfo();
                break;
            case CMD_TRACKING_TARGETLOCK:
                switch (action) {
                    case ACTION_START:
                    case ACTION_STOP:
                        model = this.commandFactory.getAccessInfo();
                        break;
                    default:
                        break;
                }
                break;
            case CMD_PRIVACY_MODE_SETTING:
                // Privacy mode sends a payload only for set; other actions give null.
                if (action == Packet.Action.ACTION_SET) {
                    model = this.commandFactory.getGroupInfo();
                }
                break;
            case CMD_SIMPLE_PROFILE: {
                // For set, the payload is the profile at the manager's active index, not the
                // manager itself.
                ProfileConfigManager profileManager = this.commandFactory.getMotionInfo();
                switch (action) {
                    case ACTION_SET:
                        model = profileManager.getProfile(profileManager.getActiveProfileIndex());
                        break;
                    default:
                        break;
                }
                break;
            }
            case CGI_CMD_CURRENT_CAMERA_TYPE:
                model = this.commandFactory.getProfileInfo();
                break;
            default:
                break;
        }
        return model;
    }

    /**
     * Returns the body bytes appended after the header, or null for a header-only request. Actions
     * outside the listed ordinals serialize the chosen payload, with special layouts for a few
     * commands. The listed ordinals fall through to fixed bodies chosen by command.
     */
    private byte[] encodeRequestBody(ConnectionConfig config) {
        int length;
        Packet.Command command = config.getMode();
        Packet.Action action = config.getState();
        AppLog.debug2(logTag, "Request command : " + command + ", action : " + action);
        // These action ordinals carry no serialized payload; only a few commands get a fixed body below.
        switch (action.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
                break;
            default: {
                byte[] body = this.payload != null ? this.payload.getData() : null;
                switch (command) {
                    case CMD_FIRMWARE_UPGRADE:
                    case CMD_FIRMWARE_UPGRADE_6XXX:
                        // Firmware upgrade always sends 256 zero bytes; the payload is ignored.
                        byte[] firmwareBody = new byte[256];
                        firmwareBody[0] = 0;
                        return firmwareBody;
                    case CMD_STORAGE_FORMAT:
                        // Storage format sends eight zero bytes followed by a single 1 at index 8,
                        // also ignoring the payload.
                        byte[] formatBody = new byte[9];
                        formatBody[8] = 1;
                        return formatBody;
                    case CMD_CMOS_CONFIGURATION:
                    case CMD_IMAGE_CONFIGURATION:
                        // Appends one zero terminator, so a 20-byte serialized body goes out as 21
                        // bytes ending in 0.
                        length = body.length;
                        byte[] terminated = new byte[(length + 1)];
                        System.arraycopy(body, 0, terminated, 0, length);
                        terminated[length] = 0;
                        return terminated;
                    case CGI_CMD_SECURE_USER:
                    case CMD_USER:
                        // Second-group models get only the first 40 bytes of the user body. The
                        // body must hold at least 40 bytes, or arraycopy throws.
                        if (AppUtils.isModelSecondGroup(this.cameraModel)) {
                            byte[] truncated = new byte[40];
                            System.arraycopy(body, 0, truncated, 0, 40);
                            return truncated;
                        }
                        return body;
                    default:
                        return body;
                }
            }
        }
        // The IP address token is zero-padded to 64, so a 10-byte token becomes 10 bytes followed by 54
        // zeros. It must not exceed 64 bytes.
        if (command == Packet.Command.CMD_NETWORK_DOT11_STATUS) {
            return this.commandFactory.getNetworkConfig() != null ? padToLength(this.commandFactory.getNetworkConfig().getIpAddress().getBytes(), 64) : null;
        }
        // For these two commands the fixed body is four zero bytes.
        if (command == Packet.Command.CMD_IMAGE_CONFIGURATION || command == Packet.Command.CMD_CMOS_CONFIGURATION) {
            return createFilledArray((byte) 0, 4);
        }
        // Among the remaining commands only imaging gets a body, 64 zero bytes; any other returns
        // null and send() transmits the header alone.
        if (command != Packet.Command.CMD_IMAGING) {
            return null;
        }
        return createFilledArray((byte) 0, 64);
    }

    /**
     * Copies source into a zeroed array of the requested size. A null source is returned
     * unchanged, and a source longer than size makes arraycopy throw.
     */
    private byte[] padToLength(byte[] source, int size) {
        if (source == null) {
            return source;
        }
        byte[] padded = new byte[size];
        Arrays.fill(padded, (byte) 0);
        System.arraycopy(source, 0, padded, 0, source.length);
        return padded;
    }

    private byte[] createFilledArray(byte value, int size) {
        byte[] filled = new byte[size];
        Arrays.fill(filled, value);
        return filled;
    }
}
