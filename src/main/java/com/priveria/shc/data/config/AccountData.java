package com.priveria.shc.data.config;

public class AccountData extends Packet
{
	private static final FieldSpec alias = FieldSpec.of(0x3CD, 1);
	private static final FieldSpec enabled = FieldSpec.of(0x5B4, 1);
	private static final FieldSpec serialNumber = FieldSpec.of(0xE6, 0x40);
	private static final FieldSpec firmwareVersion = FieldSpec.of(0x269, 0x40);
	/**
	 * Password, username and description are contiguous: 0x4E4+0x10=0x4F4, 0x4F4+0x40=0x534, and
	 * 0x534+0x80=0x5B4, where the enabled flag sits. Changing one length overlaps its neighbour.
	 */
	private static final FieldSpec password = FieldSpec.of(0x4E4, 0x10);
	private static final FieldSpec username = FieldSpec.of(0x4F4, 0x40);
	private static final FieldSpec description = FieldSpec.of(0x534, 0x80);
	/**
	 * This is the furthest field, so the buffer must be at least 0x2DBE bytes long.
	 */
	private static final FieldSpec hiddenFlag = FieldSpec.of(0x2DBD, 1);

	public AccountData(byte[] data)
	{
		setData(data);
	}

	/**
	 * This method to set the alias
	 * 
	 * @param value
	 */
	public void setAlias(String value)
	{
		writeString(alias, value);
	}

	/**
	 * This method to check if it is enabled or disabled
	 * 
	 * @return
	 */
	public boolean isEnabled()
	{
		// Only 1 reads as enabled; any other value reads as disabled.
		return readInt(enabled) == 0x01;
	}

	/**
	 * This method to set it enabled or disabled
	 * 
	 * @param value
	 */
	public void setEnabled(boolean value)
	{
		writeInt(enabled, value ? 1 : 0);
	}

	/**
	 * This method to get the user name
	 * 
	 * @return
	 */
	public String getUsername()
	{
		return readString(username);
	}

	/**
	 * This method to set the user name
	 * 
	 * @param value
	 */
	public void setUsername(String value)
	{
		writeString(username, value);
	}

	/**
	 * This method to get the description
	 * 
	 * @return
	 */
	public String getDescription()
	{
		return readString(description);
	}

	/**
	 * This method to set the description
	 * 
	 * @param value
	 */
	public void setDescription(String value)
	{
		writeString(description, value);
	}

	/**
	 * This method to get password
	 * 
	 * @return
	 */
	public String getPassword()
	{
		return readString(password);
	}

	/**
	 * This method to set the password
	 * 
	 * @param value
	 */
	public void setPassword(String value)
	{
		writeString(password, value);
	}

	/**
	 * Method is used to set hidden or not; the stored flag is inverted
	 * 
	 * @param value
	 */
	public void setHidden(boolean value)
	{
		// setHidden(true) stores 0 and setHidden(false) stores 1.
		writeInt(hiddenFlag, !value ? 1 : 0);
	}
}
