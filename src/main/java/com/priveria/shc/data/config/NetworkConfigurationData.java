package com.priveria.shc.data.config;

import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

/**
 * Network settings buffer. Accessors taking a model have two offsets: AppUtils.isCameraFamilyA
 * selects the primary ones, and every other model gets the secondary ones. Fields without a model
 * parameter use one offset for all models.
 */
public class NetworkConfigurationData extends Packet
{
    private static final String tag = "w";

    /**
     * DHCP, host name, MAC, IP and device name take no model and sit at the same offset for every
     * model.
     */
    private static final FieldSpec dhcpEnabled = FieldSpec.of(0x2A9, 1);
    private static final FieldSpec hostName = FieldSpec.of(0x4F4, 0x40);
    private static final FieldSpec domainName = FieldSpec.of(0x534, 0x80);
    private static final FieldSpec macAddress = FieldSpec.of(0xE6, 0x40);
    private static final FieldSpec ipAddress = FieldSpec.of(0x269, 0x40);
    /**
     * The secondary block runs without gaps from 0x1820. It holds three 0x80 strings, a 4-byte
     * port, an auto-connect byte, two 0x40 strings, a 0x100 proxy URL, a 0x400 bypass list, an
     * IPv6 byte and a 4-byte MTU, ending at 0x1F2A.
     */
    private static final FieldSpec secondaryAddress = FieldSpec.of(0x1820, 0x80);
    private static final FieldSpec secondaryNetmask = FieldSpec.of(0x18A0, 0x80);
    private static final FieldSpec secondaryGateway = FieldSpec.of(0x1920, 0x80);
    private static final FieldSpec secondaryPort = FieldSpec.of(0x19A0, 4);
    private static final FieldSpec secondaryAutoConnect = FieldSpec.of(0x19A4, 1);
    private static final FieldSpec secondaryHostAlias = FieldSpec.of(0x19A5, 0x40);
    private static final FieldSpec secondaryDnsSuffix = FieldSpec.of(0x19E5, 0x40);
    private static final FieldSpec secondaryProxyUrl = FieldSpec.of(0x1A25, 0x100);
    private static final FieldSpec secondaryProxyBypassList = FieldSpec.of(0x1B25, 0x400);
    private static final FieldSpec secondaryIpv6Enabled = FieldSpec.of(0x1F25, 1);
    private static final FieldSpec secondaryMtu = FieldSpec.of(0x1F26, 4);
    /**
     * Each primary field sits 0xCA bytes after its secondary counterpart, for example address at
     * 0x1820 and 0x18EA. The blocks overlap, because 0x18EA falls inside the secondary netmask at
     * 0x18A0 to 0x191F. A buffer therefore holds only one valid layout, and the model passed must
     * match the device the data came from.
     */
    private static final FieldSpec primaryAddress = FieldSpec.of(0x18EA, 0x80);
    private static final FieldSpec primaryNetmask = FieldSpec.of(0x196A, 0x80);
    private static final FieldSpec primaryGateway = FieldSpec.of(0x19EA, 0x80);
    private static final FieldSpec primaryPort = FieldSpec.of(0x1A6A, 4);
    private static final FieldSpec primaryAutoConnect = FieldSpec.of(0x1A6E, 1);
    private static final FieldSpec primaryHostAlias = FieldSpec.of(0x1A6F, 0x40);
    private static final FieldSpec primaryDnsSuffix = FieldSpec.of(0x1AAF, 0x40);
    private static final FieldSpec primaryProxyUrl = FieldSpec.of(0x1AEF, 0x100);
    private static final FieldSpec primaryProxyBypassList = FieldSpec.of(0x1BEF, 0x400);
    private static final FieldSpec primaryIpv6Enabled = FieldSpec.of(0x1FEF, 1);
    private static final FieldSpec primaryMtu = FieldSpec.of(0x1FF0, 4);
    /**
     * VLAN and NTP fields use a different spacing: each primary field sits 0x19A bytes after its
     * secondary counterpart, for example 0x217B and 0x2315. The byte at 0x2180, between the VLAN
     * id and the NTP flag, is not mapped.
     */
    private static final FieldSpec secondaryVlanEnabled = FieldSpec.of(0x217B, 1);
    private static final FieldSpec secondaryVlanId = FieldSpec.of(0x217C, 4);
    private static final FieldSpec secondaryNtpEnabled = FieldSpec.of(0x2181, 1);
    private static final FieldSpec secondaryNtpPort = FieldSpec.of(0x2182, 4);
    private static final FieldSpec primaryVlanEnabled = FieldSpec.of(0x2315, 1);
    private static final FieldSpec primaryVlanId = FieldSpec.of(0x2316, 4);
    private static final FieldSpec primaryNtpEnabled = FieldSpec.of(0x231B, 1);
    /**
     * This is the furthest field and ends at 0x2320, so a buffer shorter than that cannot hold it.
     */
    private static final FieldSpec primaryNtpPort = FieldSpec.of(0x231C, 4);
    private static final FieldSpec deviceName = FieldSpec.of(0x14F, 0x10);
    private static final FieldSpec secondaryDeviceName = FieldSpec.of(0x1004, 0x10);

    /**
     * data must not be null, since its length is logged.
     */
    public NetworkConfigurationData(byte[] data)
    {
        setData(data);
        AppLog.debug2(tag, "IPCNetworkConfigurationData6xxx" + " " + "data.length = " + data.length);
    }

    /**
     * This method is called to check is DHCP is enabled
     *
     * @return
     */
    public boolean isDhcpEnabled()
    {
        // Only 1 reads as enabled; any other value reads as off. Every boolean getter in this
        // class follows the same rule.
        return readInt(dhcpEnabled) == 0x01;
    }

    /**
     * This method is called to set DHCP
     *
     * @param value
     */
    public void setDhcpEnabled(boolean value)
    {
        writeInt(dhcpEnabled, value ? 1 : 0);
    }

    /**
     * This method is called to get host name
     *
     * @return
     */
    public String getHostName()
    {
        return readString(hostName);
    }

    /**
     * This method is to get MAC address
     *
     * @return
     */
    public String getMacAddress()
    {
        return readString(macAddress);
    }

    /**
     * Reads a fixed offset and takes no model, unlike getAddress.
     */
    public String getIpAddress()
    {
        return readString(ipAddress);
    }

    /**
     * This method is to get address based on primary or secondary device
     *
     * @param model
     * @return
     */
    public String getAddress(String model)
    {
        // The model is checked on every call, so a getter and a setter given the same model always
        // use the same offset.
        if (AppUtils.isCameraFamilyA(model))
        {
            return readString(primaryAddress);
        }
        else
        {
            return readString(secondaryAddress);
        }
    }

    /**
     * This method is to set network address based on primary / secondary device
     *
     * @param model
     * @param value
     */
    public void setAddress(String model, String value)
    {
        // Because the two blocks overlap, this write also changes bytes that the other family's
        // layout reads as a different field.
        if (AppUtils.isCameraFamilyA(model))
        {
            writeString(primaryAddress, value);
        }
        else
        {
            writeString(secondaryAddress, value);
        }
    }

    /**
     * Gets the netmask.
     *
     * @param model
     * @return the netmask
     */
    public String getNetmask(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readString(primaryNetmask);
        }
        else
        {
            return readString(secondaryNetmask);
        }
    }

    /**
     * Sets the netmask.
     *
     * @param model
     * @param value the new netmask
     */
    public void setNetmask(String model, String value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeString(primaryNetmask, value);
        }
        else
        {
            writeString(secondaryNetmask, value);
        }
    }

    /**
     * Gets the gateway.
     *
     * @param model
     * @return the gateway
     */
    public String getGateway(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readString(primaryGateway);
        }
        else
        {
            return readString(secondaryGateway);
        }
    }

    /**
     * Sets the gateway.
     *
     * @param model
     * @param value the new gateway
     */
    public void setGateway(String model, String value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeString(primaryGateway, value);
        }
        else
        {
            writeString(secondaryGateway, value);
        }
    }

    /**
     * Gets the port.
     *
     * @param model
     * @return the port
     */
    public int getPort(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readInt(primaryPort);
        }
        else
        {
            return readInt(secondaryPort);
        }
    }

    /**
     * Sets the port.
     *
     * @param model
     * @param value the new port
     */
    public void setPort(String model, int value)
    {
        // The port is stored as a 4-byte int.
        if (AppUtils.isCameraFamilyA(model))
        {
            writeInt(primaryPort, value);
        }
        else
        {
            writeInt(secondaryPort, value);
        }
    }

    /**
     * Checks if is auto connect.
     *
     * @param model
     * @return true, if is auto connect
     */
    public boolean isAutoConnect(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readInt(primaryAutoConnect) == 1;
        }
        else
        {
            return readInt(secondaryAutoConnect) == 1;
        }
    }

    /**
     * Sets the auto connect.
     *
     * @param model
     * @param value the new auto connect
     */
    public void setAutoConnect(String model, boolean value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeInt(primaryAutoConnect, value ? 1 : 0);
        }
        else
        {
            writeInt(secondaryAutoConnect, value ? 1 : 0);
        }
    }

    /**
     * Gets the host alias.
     *
     * @param model
     * @return the host alias
     */
    public String getHostAlias(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readString(primaryHostAlias);
        }
        else
        {
            return readString(secondaryHostAlias);
        }
    }

    /**
     * Sets the host alias.
     *
     * @param model
     * @param value the new host alias
     */
    public void setHostAlias(String model, String value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeString(primaryHostAlias, value);
        }
        else
        {
            writeString(secondaryHostAlias, value);
        }
    }

    /**
     * Gets the dns suffix.
     *
     * @param model
     * @return the dns suffix
     */
    public String getDnsSuffix(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readString(primaryDnsSuffix);
        }
        else
        {
            return readString(secondaryDnsSuffix);
        }
    }

    /**
     * Sets the dns suffix.
     *
     * @param model
     * @param value the new dns suffix
     */
    public void setDnsSuffix(String model, String value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeString(primaryDnsSuffix, value);
        }
        else
        {
            writeString(secondaryDnsSuffix, value);
        }
    }

    /**
     * Gets the proxy url.
     *
     * @param model
     * @return the proxy url
     */
    public String getProxyUrl(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readString(primaryProxyUrl);
        }
        else
        {
            return readString(secondaryProxyUrl);
        }
    }

    /**
     * Sets the proxy url.
     *
     * @param model
     * @param value the new proxy url
     */
    public void setProxyUrl(String model, String value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeString(primaryProxyUrl, value);
        }
        else
        {
            writeString(secondaryProxyUrl, value);
        }
    }

    /**
     * Gets the proxy bypass list.
     *
     * @param model
     * @return the proxy bypass list
     */
    public String getProxyBypassList(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readString(primaryProxyBypassList);
        }
        else
        {
            return readString(secondaryProxyBypassList);
        }
    }

    /**
     * Sets the proxy bypass list.
     *
     * @param model
     * @param value the new proxy bypass list
     */
    public void setProxyBypassList(String model, String value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeString(primaryProxyBypassList, value);
        }
        else
        {
            writeString(secondaryProxyBypassList, value);
        }
    }

    /**
     * Checks if is ipv6 enabled.
     *
     * @param model
     * @return true, if is ipv6 enabled
     */
    public boolean isIpv6Enabled(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readInt(primaryIpv6Enabled) == 1;
        }
        else
        {
            return readInt(secondaryIpv6Enabled) == 1;
        }
    }

    /**
     * Sets the ipv6 enabled.
     *
     * @param model
     * @param value the new ipv6 enabled
     */
    public void setIpv6Enabled(String model, boolean value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeInt(primaryIpv6Enabled, value ? 1 : 0);
        }
        else
        {
            writeInt(secondaryIpv6Enabled, value ? 1 : 0);
        }
    }

    /**
     * Gets the mtu.
     *
     * @param model
     * @return the mtu
     */
    public int getMtu(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readInt(primaryMtu);
        }
        else
        {
            return readInt(secondaryMtu);
        }
    }

    /**
     * Sets the mtu.
     *
     * @param model
     * @param value the new mtu
     */
    public void setMtu(String model, int value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeInt(primaryMtu, value);
        }
        else
        {
            writeInt(secondaryMtu, value);
        }
    }

    /**
     * Checks if is vlan enabled.
     *
     * @param model
     * @return true, if is vlan enabled
     */
    public boolean isVlanEnabled(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readInt(primaryVlanEnabled) == 1;
        }
        else
        {
            return readInt(secondaryVlanEnabled) == 1;
        }
    }

    /**
     * Sets the vlan enabled.
     *
     * @param model
     * @param value the new vlan enabled
     */
    public void setVlanEnabled(String model, boolean value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeInt(primaryVlanEnabled, value ? 1 : 0);
        }
        else
        {
            writeInt(secondaryVlanEnabled, value ? 1 : 0);
        }
    }

    /**
     * Gets the vlan id.
     *
     * @param model
     * @return the vlan id
     */
    public int getVlanId(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readInt(primaryVlanId);
        }
        else
        {
            return readInt(secondaryVlanId);
        }
    }

    /**
     * Checks if is ntp enabled.
     *
     * @param model
     * @return true, if is ntp enabled
     */
    public boolean isNtpEnabled(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readInt(primaryNtpEnabled) == 1;
        }
        else
        {
            return readInt(secondaryNtpEnabled) == 1;
        }
    }

    /**
     * Sets the ntp enabled.
     *
     * @param model
     * @param value the new ntp enabled
     */
    public void setNtpEnabled(String model, boolean value)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            writeInt(primaryNtpEnabled, value ? 1 : 0);
        }
        else
        {
            writeInt(secondaryNtpEnabled, value ? 1 : 0);
        }
    }

    /**
     * Gets the ntp port.
     *
     * @param model
     * @return the ntp port
     */
    public int getNtpPort(String model)
    {
        if (AppUtils.isCameraFamilyA(model))
        {
            return readInt(primaryNtpPort);
        }
        else
        {
            return readInt(secondaryNtpPort);
        }
    }

    /**
     * Gets the device name.
     *
     * @return device name
     */
    public String getDeviceName()
    {
        return readString(deviceName);
    }
}
