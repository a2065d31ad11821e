/*
 * Fixed set of named rendering-type constants, each pairing a name with an int exchanged with the
 * native layer; swigValue() gives the int and swigToEnum() maps an int back.
 */
package com.priveria.shc.mediamanager;

public final class NBRenderingType {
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
   * Tries values[swigValue] first, which matches here because each int equals its position (3
   * gives NBRenderingTypeMulti3x3), then scans every entry; an unmatched int such as 6 throws
   * IllegalArgumentException.
   */
  public static NBRenderingType swigToEnum(int swigValue) {
    if (swigValue < values.length && swigValue >= 0 && values[swigValue].value == swigValue)
      return values[swigValue];
    for (int i = 0; i < values.length; i++)
      if (values[i].value == swigValue)
        return values[i];
    throw new IllegalArgumentException("No enum " + NBRenderingType.class + " with value " + swigValue);
  }

  private NBRenderingType(String swigName) {
    this.name = swigName;
    this.value = swigNext++;
  }

  private NBRenderingType(String swigName, int swigValue) {
    this.name = swigName;
    this.value = swigValue;
    swigNext = swigValue+1;
  }

  private NBRenderingType(String swigName, NBRenderingType swigEnum) {
    this.name = swigName;
    this.value = swigEnum.value;
    swigNext = this.value+1;
  }

  /**
   * Starts at 0 and is taken and incremented by each name-only constructor, giving
   * NBRenderingTypeNone 0 through NBRenderingTypeFilm 5.
   */
  private static int swigNext = 0;

  public static final NBRenderingType
    NBRenderingTypeNone = new NBRenderingType("NBRenderingTypeNone"),
    NBRenderingTypeSingle = new NBRenderingType("NBRenderingTypeSingle"),
    NBRenderingTypeMulti2x2 = new NBRenderingType("NBRenderingTypeMulti2x2"),
    NBRenderingTypeMulti3x3 = new NBRenderingType("NBRenderingTypeMulti3x3"),
    NBRenderingTypeMulti4x4 = new NBRenderingType("NBRenderingTypeMulti4x4"),
    NBRenderingTypeFilm = new NBRenderingType("NBRenderingTypeFilm");

  private static NBRenderingType[] values = {NBRenderingTypeNone, NBRenderingTypeSingle, NBRenderingTypeMulti2x2, NBRenderingTypeMulti3x3, NBRenderingTypeMulti4x4, NBRenderingTypeFilm};

}
