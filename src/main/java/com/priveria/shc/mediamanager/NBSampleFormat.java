/*
 * Named sample-format constants carrying the ints exchanged with the native layer; swigToEnum()
 * looks an int up by array position first and then by a scan.
 */
package com.priveria.shc.mediamanager;

public final class NBSampleFormat {
  private final String name;
  private final int value;

  public final int swigValue() {
    return value;
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * An int outside 0 to 3, e.g. 4 or -1, skips the position check, fails the scan and throws
   * IllegalArgumentException.
   */
  public static NBSampleFormat swigToEnum(int swigValue) {
    if (swigValue < values.length && swigValue >= 0 && values[swigValue].value == swigValue)
      return values[swigValue];
    for (int i = 0; i < values.length; i++)
      if (values[i].value == swigValue)
        return values[i];
    throw new IllegalArgumentException("No enum " + NBSampleFormat.class + " with value " + swigValue);
  }

  private NBSampleFormat(String swigName) {
    this.name = swigName;
    this.value = swigNext++;
  }

  private NBSampleFormat(String swigName, int swigValue) {
    this.name = swigName;
    this.value = swigValue;
    // An explicit value moves the counter, so a following name-only constant continues from
    // swigValue+1.
    swigNext = swigValue+1;
  }

  private NBSampleFormat(String swigName, NBSampleFormat swigEnum) {
    this.name = swigName;
    this.value = swigEnum.value;
    swigNext = this.value+1;
  }

  private static int swigNext = 0;

  public static final NBSampleFormat
    NBSampleFormatUnknown = new NBSampleFormat("NBSampleFormatUnknown"),
    NBSampleFormatS16 = new NBSampleFormat("NBSampleFormatS16"),
    NBSampleFormatU8 = new NBSampleFormat("NBSampleFormatU8"),
    NBSampleFormatFloat = new NBSampleFormat("NBSampleFormatFloat");

  private static NBSampleFormat[] values = {NBSampleFormatUnknown, NBSampleFormatS16, NBSampleFormatU8, NBSampleFormatFloat};

}
