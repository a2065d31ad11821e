/*
 * Gives width, height and format values from a video format buffer. It also gives a type picked by
 * selectIntByModel from 4 and 1, using the model set in the constructor.
 */
package com.priveria.shc.data.config;

public class VideoFormatData extends Packet {
  private static final FieldSpec width = FieldSpec.of(10, 4);
  private static final FieldSpec height = FieldSpec.of(14, 4);
  private static final FieldSpec format = FieldSpec.of(18, 1);

  public VideoFormatData(byte[] data, String model) {
    setData(data);
    setModel(model);
  }

  public int getType() { return selectIntByModel(4, 1); }

  public int getWidth() { return readInt(width); }

  public int getHeight() { return readInt(height); }

  public int getFormat() { return readInt(format); }
}
