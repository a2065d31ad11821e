/*
 * Wraps a block of camera image and on-screen-display settings and gives typed getters and setters
 * over it, all reading and writing through the inherited readInt and writeInt with FieldSpec
 * offset and size pairs. Most settings have two specs, one with a Write suffix and one with a Read
 * suffix, and each accessor asks the inherited selectByModel to choose between them. The two LDC
 * specs have a single layout and skip that choice. toString does not put the settings into its
 * result; it writes them to the debug log and returns the inherited string.
 */
package com.priveria.shc.data.config;

import com.priveria.shc.util.AppLog;

public class CameraSettingsData extends Packet
{
    private static String tag = "s";

    /**
     * Write-suffixed layout. From date-on onward each offset sits 11 bytes below its Read-suffixed
     * twin (362 against 373, 402 against 413), while WDR, brightness and IR mode use the same
     * offsets in both layouts.
     */
    private static final FieldSpec wdrModeWrite = FieldSpec.of(57, 1);
    private static final FieldSpec brightnessWrite = FieldSpec.of(105, 4);
    private static final FieldSpec irModeWrite = FieldSpec.of(261, 4);
    private static final FieldSpec dateOnWrite = FieldSpec.of(362, 1);
    private static final FieldSpec dateFormatWrite = FieldSpec.of(363, 1);
    private static final FieldSpec titlePosXWrite = FieldSpec.of(364, 4);
    private static final FieldSpec titlePosYWrite = FieldSpec.of(368, 4);
    private static final FieldSpec weekdayWrite = FieldSpec.of(399, 1);
    private static final FieldSpec osdSizeWrite = FieldSpec.of(402, 1);

    private static final FieldSpec wdrModeRead = FieldSpec.of(57, 1);
    private static final FieldSpec brightnessRead = FieldSpec.of(105, 4);
    private static final FieldSpec irModeRead = FieldSpec.of(261, 4);
    /**
     * The LDC fields exist in one layout only, so ldcMode and ldcLevel are always read and written
     * at 316 and 317, whichever model is set.
     */
    private static final FieldSpec ldcMode = FieldSpec.of(316, 1);
    private static final FieldSpec ldcLevel = FieldSpec.of(317, 4);
    private static final FieldSpec dateOnRead = FieldSpec.of(373, 1);
    private static final FieldSpec dateFormatRead = FieldSpec.of(374, 1);
    private static final FieldSpec titlePosXRead = FieldSpec.of(375, 4);
    private static final FieldSpec titlePosYRead = FieldSpec.of(379, 4);
    private static final FieldSpec weekdayRead = FieldSpec.of(410, 1);
    private static final FieldSpec osdSizeRead = FieldSpec.of(413, 1);

    public CameraSettingsData(byte[] data, String model)
    {
        setData(data);
        // The model is stored before toString runs, because toString is the first call here that
        // goes through selectByModel.
        setModel(model);

        AppLog.debug2(tag, "data.length = " + data.length);
        // Called only for its side effect of logging every setting; the returned string is thrown
        // away.
        toString();
    }

    /**
     * method is used to get WdrMode
     *
     * @return
     */
    public boolean isWdrMode2()
    {
        FieldSpec wdrMode = selectByModel(wdrModeWrite, wdrModeRead);
        AppLog.debug2(tag, "isWdrMode() = " + readInt(wdrMode));
        // Only a stored 3 counts as on, matching the 3 or 0 that setWdrMode writes; a stored 1 or
        // 2 reads as false.
        return (readInt(wdrMode) == 0x03);
    }

    /**
     * method to set the WdrMode
     *
     * @param value
     */
    public void setWdrMode(boolean value)
    {
        writeInt(selectByModel(wdrModeWrite, wdrModeRead), value ? 3 : 0);
    }

    /**
     * method is used to get NewBrightness
     *
     * @return
     */
    public int getNewBrightness2()
    {
        FieldSpec brightness = selectByModel(brightnessWrite, brightnessRead);
        AppLog.debug2(tag, "getNewBrightness() = " + readInt(brightness));
        return readInt(brightness);
    }

    /**
     * method to set the NewBrightness
     *
     * @param value
     */
    public void setNewBrightness(int value)
    {
        // The int is written unchanged into the 4-byte field, with no range check here.
        writeInt(selectByModel(brightnessWrite, brightnessRead), value);
    }

    /**
     * method is used to get the IR mode
     *
     * @return
     */
    public int getNewIrMode2()
    {
        FieldSpec irMode = selectByModel(irModeWrite, irModeRead);
        AppLog.debug2(tag, "getNewIrMode() = " + readInt(irMode));

        // Logs which of the two IR specs selectByModel returned by comparing it with the
        // Write-suffixed one; the value read does not depend on this branch.
        if (irMode.equals(irModeWrite))
        {
            AppLog.debug2(tag, "WR3_NEW_IR_MODE");
        }
        else
        {
            AppLog.debug2(tag, "WR4_NEW_IR_MODE");
        }

        return readInt(irMode);
    }

    /**
     * method to set the IR mode
     *
     * @param value
     */
    public void setNewIrMode(int value)
    {
        writeInt(selectByModel(irModeWrite, irModeRead), value);
    }

    /**
     * method to get ldcMode
     *
     * @return
     */
    public boolean isLdcMode()
    {
        // Exactly 1 means on; any other stored byte reads as false.
        return 0x01 == readInt(ldcMode);
    }

    /**
     * method to set ldcMode
     *
     * @param value
     */
    public void setLdcMode(boolean value)
    {
        writeInt(ldcMode, value ? 1 : 0);
    }

    /**
     * Method is called to check if the date is ON or not
     *
     * @return
     */
    public boolean isDateOn2()
    {
        FieldSpec dateOn = selectByModel(dateOnWrite, dateOnRead);
        AppLog.debug2(tag, "isDateOn() = " + readInt(dateOn));
        return readInt(dateOn) == 1;
    }

    /**
     * method to set date on
     *
     * @param value
     */
    public void setDateOn(boolean value)
    {
        // Turning the date on first resets the title position to (1, 1) in the chosen layout and
        // then writes the flag; turning it off leaves the position as it was.
        if (value)
        {
            setTitlePosX(1);
            setTitlePosY(1);
        }
        FieldSpec dateOn = selectByModel(dateOnWrite, dateOnRead);
        AppLog.debug2(tag, "getByteArrayData() = " + getData());
        writeInt(dateOn, value ? 1 : 0);
    }

    /**
     * method to set title x pos
     */
    public void setTitlePosX(int posX)
    {
        writeInt(selectByModel(titlePosXWrite, titlePosXRead), posX);
    }

    /**
     * method to set title y pos
     */
    public void setTitlePosY(int posY)
    {
        writeInt(selectByModel(titlePosYWrite, titlePosYRead), posY);
    }

    @Override
    public String toString()
    {
        boolean isWdrMode = false;
        int isNewBrightness = 0;
        int isNewIrMode = 0;
        boolean isLdcMode = false;
        int isDateLevel = 0;
        boolean isDateOn = false;
        int dateFormat = 0;
        int titlePosY = 0;
        int titlePosX = 0;
        int dispWeekIsOn = 0;
        int osdSize = 0;

        // Decodes with the same rules as the getters: WDR is on only for 3, LDC and date are on
        // only for 1, and the remaining fields are logged as raw ints.
        isWdrMode = (readInt(selectByModel(wdrModeWrite, wdrModeRead)) == 3);
        isNewBrightness = readInt(selectByModel(brightnessWrite, brightnessRead));
        isNewIrMode = readInt(selectByModel(irModeWrite, irModeRead));
        isLdcMode = 0x01 == readInt(ldcMode);
        isDateLevel = readInt(ldcLevel);
        isDateOn = (1 == readInt(selectByModel(dateOnWrite, dateOnRead)));
        dateFormat = readInt(selectByModel(dateFormatWrite, dateFormatRead));
        titlePosY = readInt(selectByModel(titlePosXWrite, titlePosXRead));
        titlePosX = readInt(selectByModel(titlePosYWrite, titlePosYRead));
        dispWeekIsOn = readInt(selectByModel(weekdayWrite, weekdayRead));
        osdSize = readInt(selectByModel(osdSizeWrite, osdSizeRead));

        // Top border of a boxed block in the debug log; one line per setting follows, then the
        // bottom border.
        AppLog.debug2(tag, "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        AppLog.debug2(tag, "\u2502 WDR_MODE\t\t\t: " + isWdrMode);
        AppLog.debug2(tag, "\u2502 BRIGHTNESS\t\t: " + isNewBrightness);
        AppLog.debug2(tag, "\u2502 IR_MODE\t\t\t: " + isNewIrMode);
        AppLog.debug2(tag, "\u2502 LDC_MODE\t\t\t: " + isLdcMode);
        AppLog.debug2(tag, "\u2502 LDC_LEVEL\t\t\t: " + isDateLevel);
        AppLog.debug2(tag, "\u2502 OSD_MODE\t\t\t: " + isDateOn);
        AppLog.debug2(tag, "\u2502 OSD_DATE_FORMAT\t: " + dateFormat);
        AppLog.debug2(tag, "\u2502 OSD_TITLE_POS_X\t: " + titlePosY);
        AppLog.debug2(tag, "\u2502 OSD_TITLE_POS_Y\t: " + titlePosX);
        AppLog.debug2(tag, "\u2502 OSD_DISP_WEEKDAY\t: " + dispWeekIsOn);
        AppLog.debug2(tag, "\u2502 OSD_SIZE\t\t\t: " + osdSize);
        AppLog.debug2(tag, "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");

        // The values above go only to the log; the returned string comes from the inherited
        // toString.
        return super.toString();
    }
}
