package com.priveria.shc.data.config;

/**
 * Fields are packed from offset 0 with no gaps: label 0x40, description 0x80, a flag byte at 0xC0,
 * and so on. The last is extraData at 0x147, ending at 0x247, which is the minimum buffer size for
 * every field.
 */
public class SystemInfoData extends Packet
{
    private static final FieldSpec label = FieldSpec.of(0x0, 0x40);
    private static final FieldSpec description = FieldSpec.of(0x40, 0x80);
    private static final FieldSpec flagEnabled = FieldSpec.of(0xC0, 1);
    private static final FieldSpec spareText = FieldSpec.of(0xC1, 0x80);
    private static final FieldSpec spareCount = FieldSpec.of(0x141, 4);
    private static final FieldSpec modeFlag = FieldSpec.of(0x145, 1);
    private static final FieldSpec spareFlag = FieldSpec.of(0x146, 1);
    private static final FieldSpec extraData = FieldSpec.of(0x147, 0x100);

    public SystemInfoData(byte[] data)
    {
        setData(data);
    }

    /**
     * Method is used to set the label
     */
    public void setLabel(String value)
    {
        writeString(label, value);
    }

    /**
     * Method is used to get the description
     */
    public String getDescription()
    {
        return readString(description);
    }

    /**
     * Method is used to set the description
     */
    public void setDescription(String value)
    {
        writeString(description, value);
    }

    /**
     * Method is used to set mode flag
     */
    public void setModeFlag(int value)
    {
        // modeFlag is a single byte, so large ints cannot read back unchanged.
        writeInt(modeFlag, value);
    }

    /**
     * Method is used to set extra data
     */
    public void setExtraData(String value)
    {
        writeString(extraData, value);
    }
}
