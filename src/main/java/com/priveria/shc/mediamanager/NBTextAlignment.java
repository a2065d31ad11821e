/*
 * Three named text-alignment constants, Left 0, Center 1 and Right 2 in declaration order, whose
 * ints the engine's alignment setters send to the native layer.
 */
package com.priveria.shc.mediamanager;

public final class NBTextAlignment {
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
   * Any int other than 0, 1 or 2, e.g. 3, fails both checks and throws IllegalArgumentException.
   */
  public static NBTextAlignment swigToEnum(int swigValue) {
    if (swigValue < values.length && swigValue >= 0 && values[swigValue].value == swigValue)
      return values[swigValue];
    for (int i = 0; i < values.length; i++)
      if (values[i].value == swigValue)
        return values[i];
    throw new IllegalArgumentException("No enum " + NBTextAlignment.class + " with value " + swigValue);
  }

  private NBTextAlignment(String swigName) {
    this.name = swigName;
    this.value = swigNext++;
  }

  private NBTextAlignment(String swigName, int swigValue) {
    this.name = swigName;
    this.value = swigValue;
    swigNext = swigValue+1;
  }

  private NBTextAlignment(String swigName, NBTextAlignment swigEnum) {
    this.name = swigName;
    this.value = swigEnum.value;
    swigNext = this.value+1;
  }

  /**
   * Read and incremented by each name-only constructor while the constants below are built.
   */
  private static int swigNext = 0;

  public static final NBTextAlignment
    NBTextAlignmentLeft = new NBTextAlignment("NBTextAlignmentLeft"),
    NBTextAlignmentCenter = new NBTextAlignment("NBTextAlignmentCenter"),
    NBTextAlignmentRight = new NBTextAlignment("NBTextAlignmentRight");

  private static NBTextAlignment[] values = {NBTextAlignmentLeft, NBTextAlignmentCenter, NBTextAlignmentRight};

}
