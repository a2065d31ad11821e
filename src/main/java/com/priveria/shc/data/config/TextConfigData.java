package com.priveria.shc.data.config;

public class TextConfigData extends Packet
{
	/**
	 * Byte 1 is not mapped. The two texts are 0x80 bytes each, starting at 0x2 and 0x82.
	 */
	private static final FieldSpec enabled = FieldSpec.of(0x0, 1);
	private static final FieldSpec firstText = FieldSpec.of(0x2, 0x80);
	private static final FieldSpec secondText = FieldSpec.of(0x82, 0x80);

	public TextConfigData(byte[] data)
	{
		setData(data);
	}

	/**
	 * This method is to get the text enabled status
	 * 
	 * @return
	 */
	public boolean isEnabled()
	{
		return readInt(enabled) == 0x01;
	}

	/**
	 * This method is to set the text enabled status
	 * 
	 * @param value
	 */
	public void setEnabled(boolean value)
	{
		writeInt(enabled, value ? 1 : 0);
	}

	/**
	 * This method is to get the first text value
	 * 
	 * @return
	 */
	public String getFirstText()
	{
		return readString(firstText);
	}

	/**
	 * This method is to set the first text value
	 * 
	 * @param value
	 */
	public void setFirstText(String value)
	{
		writeString(firstText, value);
	}

	/**
	 * This method is to get the second text value
	 * 
	 * @return
	 */
	public String getSecondText()
	{
		return readString(secondText);
	}

	/**
	 * This method is to set the second text value
	 * 
	 * @param value
	 */
	public void setSecondText(String value)
	{
		writeString(secondText, value);
	}

	/**
	 * This method is to get the full text value by appending the enabled
	 * status, the first text and the second text
	 * 
	 * @return
	 */
	public String getFullText()
	{
		// The boolean is concatenated as text with no separators. For example, enabled with "ab"
		// and "cd" gives "trueabcd".
		return isEnabled() + getFirstText() + getSecondText();
	}
}
