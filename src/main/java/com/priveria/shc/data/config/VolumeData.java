package com.priveria.shc.data.config;

/**
 * This class is used to define volume settings.
 */
public class VolumeData extends Packet
{
	/**
	 * Both volumes are one-byte fields at the fixed offsets 0xD4 and 0x11A, so ints too large for
	 * one byte cannot read back unchanged.
	 */
	private static final FieldSpec volumeLeft = FieldSpec.of(0xD4, 1);
	private static final FieldSpec volumeRight = FieldSpec.of(0x11A, 1);

	public VolumeData(byte[] data)
	{
		setData(data);
	}

	/**
	 * Method is used to get volume left
	 */
	public int getVolumeLeft()
	{
		return readInt(volumeLeft);
	}

	/**
	 * Method is used to set volume left
	 * 
	 * @param value
	 */
	public void setVolumeLeft(int value)
	{
		writeInt(volumeLeft, value);
	}

	/**
	 * Method is used to get volume right
	 */
	public int getVolumeRight()
	{
		return readInt(volumeRight);
	}

	/**
	 * Method is used to set volume right
	 * 
	 * @param value
	 */
	public void setVolumeRight(int value)
	{
		writeInt(volumeRight, value);
	}

}
