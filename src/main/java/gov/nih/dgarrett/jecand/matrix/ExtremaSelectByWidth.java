/*
 * Filters extrema points by a box given as a center and a per-axis width, turning them into the
 * positionMin and positionMax bounds held by the superclass. Each setter stores its input by copy
 * and then calls updateMinMax. updateMinMax fills the bounds only once both center and width are
 * present, and it picks the arithmetic from the primitive type of the center. Center and width are
 * copied on input, on output and on clone, so no caller shares them.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.primitive.ByteData1D;
import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.primitive.FloatData1D;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.primitive.IntData1D;
import gov.nih.dgarrett.jecand.primitive.LongData1D;
import gov.nih.dgarrett.jecand.primitive.ShortData1D;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

public class ExtremaSelectByWidth extends ExtremaSelect implements IDataSelector, AxisConstants, Cloneable {
  protected IData1D positionCenter = null;
  protected IData1D positionWidth = null;

  /**
   * Builds a one-line summary, with centers formatted as %6.2f and widths as %4.1f; an unset or
   * zero-length vector prints as " null ". For center {1.5, 2} and width {4} it gives "center= {
   * 1.50,   2.00 }   width= { 4.0 }   ".
   */
  public String toString() {
    int i, size;
    StringBuffer sBuff = new StringBuffer(60);
    CStyleFormat f6_2 = new CStyleFormat("%6.2f");
    CStyleFormat f4_1 = new CStyleFormat("%4.1f");
    sBuff.append("center= {");
    if (positionCenter != null && positionCenter.getDataSize() != 0) {
      size = positionCenter.getDataSize();
      for (i = 0; i < size; i++) {
        sBuff.append(f6_2.format(positionCenter.doubleValue(i)));
        if (i + 1 < size) {
          sBuff.append(", ");
        }
      }
    } else {
      sBuff.append(" null ");
    }
    sBuff.append(" }   ");
    sBuff.append("width= {");
    if (positionWidth != null && positionWidth.getDataSize() != 0) {
      size = positionWidth.getDataSize();
      for (i = 0; i < size; i++) {
        sBuff.append(f4_1.format(positionWidth.doubleValue(i)));
        if (i + 1 < size) {
          sBuff.append(", ");
        }
      }
    } else {
      sBuff.append(" null ");
    }
    sBuff.append(" }   ");
    return sBuff.toString();
  }

  /**
   * Deep-copies center and width after the superclass clone, so the copy can change its filter
   * without altering this one.
   */
  public Object clone() {
    ExtremaSelectByWidth newSelect = (ExtremaSelectByWidth) super.clone();
    if (positionCenter != null) {
      newSelect.positionCenter = positionCenter.getCopy(true);
    }
    if (positionWidth != null) {
      newSelect.positionWidth = positionWidth.getCopy(true);
    }
    return newSelect;
  }

  /**
   * Kept as the superclass hash so it stays consistent with equals, which also defers to the
   * superclass after its type check.
   */
  public int hashCode() {
    return super.hashCode();
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // A selector of any other class is never equal. Center and width are not compared here, only
    // what the superclass compares.
    if ((obj == null) || !(obj instanceof ExtremaSelectByWidth)) {
      return false;
    }
    return super.equals(obj);
  }

  public boolean isSubset(Object obj) {
    if (this == obj) {
      return true;
    }
    // Same type gate as equals, applied before the superclass subset test.
    if ((obj == null) || !(obj instanceof ExtremaSelectByWidth)) {
      return false;
    }
    return super.isSubset(obj);
  }

  /**
   * Byte variant: halving truncates (width 7 gives halfWidth 3), and center plus or minus
   * halfWidth is worked in int by Java promotion.
   */
  private void updateMinMaxByte() {
    byte halfWidth;
    int i, dimCount;
    dimCount = positionCenter.getDataSize();
    // A new pair of bounds is allocated only when positionMin is missing or shorter than the
    // center. A positionMin of equal or greater size, and the positionMax beside it, are reused as
    // they are.
    if (positionMin == null || positionMin.getDataSize() < dimCount) {
      positionMin = new ByteData1D(dimCount);
      positionMax = new ByteData1D(dimCount);
    }
    for (i = 0; i < dimCount; i++) {
      // For even positionWidth's this makes center point between 2 integers
      //  be centered between positionMin and positionMax. 
      halfWidth = (byte) (positionWidth.byteValue(i) / 2);
      setPositionMin(positionCenter.byteValue(i) - halfWidth, i);
      setPositionMax(positionCenter.byteValue(i) + halfWidth, i);
    }
  }

  /**
   * Exact halving: center 10 with width 5 gives bounds 7.5 and 12.5, covering the full width.
   */
  private void updateMinMaxDouble() {
    double halfWidth;
    int i, dimCount;
    dimCount = positionCenter.getDataSize();
    if (positionMin == null || positionMin.getDataSize() < dimCount) {
      positionMin = new DoubleData1D(dimCount);
      positionMax = new DoubleData1D(dimCount);
    }
    for (i = 0; i < dimCount; i++) {
      halfWidth = positionWidth.doubleValue(i) / 2.0;
      setPositionMin(positionCenter.doubleValue(i) - halfWidth, i);
      setPositionMax(positionCenter.doubleValue(i) + halfWidth, i);
    }
  }

  /**
   * Same as the double variant, but in float precision.
   */
  private void updateMinMaxFloat() {
    float halfWidth;
    int i, dimCount;
    dimCount = positionCenter.getDataSize();
    if (positionMin == null || positionMin.getDataSize() < dimCount) {
      positionMin = new FloatData1D(dimCount);
      positionMax = new FloatData1D(dimCount);
    }
    for (i = 0; i < dimCount; i++) {
      halfWidth = positionWidth.floatValue(i) / 2.0f;
      setPositionMin(positionCenter.floatValue(i) - halfWidth, i);
      setPositionMax(positionCenter.floatValue(i) + halfWidth, i);
    }
  }

  /**
   * Integer halving drops the remainder. Center 10 with width 5 gives halfWidth 2 and bounds 8 and
   * 12, so an odd width yields a span one less than the width.
   */
  private void updateMinMaxInt() {
    int halfWidth;
    int i, dimCount;
    dimCount = positionCenter.getDataSize();
    if (positionMin == null || positionMin.getDataSize() < dimCount) {
      positionMin = new IntData1D(dimCount);
      positionMax = new IntData1D(dimCount);
    }
    for (i = 0; i < dimCount; i++) {
      // For even positionWidth's this makes center point between 2 integers
      //  be centered between positionMin and positionMax. 
      halfWidth = positionWidth.intValue(i) / 2;
      setPositionMin(positionCenter.intValue(i) - halfWidth, i);
      setPositionMax(positionCenter.intValue(i) + halfWidth, i);
    }
  }

  /**
   * Same truncating rule as the int variant, in 64-bit arithmetic.
   */
  private void updateMinMaxLong() {
    long halfWidth;
    int i, dimCount;
    dimCount = positionCenter.getDataSize();
    if (positionMin == null || positionMin.getDataSize() < dimCount) {
      positionMin = new LongData1D(dimCount);
      positionMax = new LongData1D(dimCount);
    }
    for (i = 0; i < dimCount; i++) {
      // For even positionWidth's this makes center point between 2 integers
      //  be centered between positionMin and positionMax. 
      halfWidth = positionWidth.longValue(i) / 2;
      setPositionMin(positionCenter.longValue(i) - halfWidth, i);
      setPositionMax(positionCenter.longValue(i) + halfWidth, i);
    }
  }

  /**
   * The cast keeps halfWidth a short; as in the byte variant, center plus or minus halfWidth is
   * computed as int.
   */
  private void updateMinMaxShort() {
    short halfWidth;
    int i, dimCount;
    dimCount = positionCenter.getDataSize();
    if (positionMin == null || positionMin.getDataSize() < dimCount) {
      positionMin = new ShortData1D(dimCount);
      positionMax = new ShortData1D(dimCount);
    }
    for (i = 0; i < dimCount; i++) {
      // For even positionWidth's this makes center point between 2 integers
      //  be centered between positionMin and positionMax. 
      halfWidth = (short) (positionWidth.shortValue(i) / 2);
      setPositionMin(positionCenter.shortValue(i) - halfWidth, i);
      setPositionMax(positionCenter.shortValue(i) + halfWidth, i);
    }
  }

  // Computes positionMin and positionMax from positionCenter and positionWidth,
  //  using the primitive type of positionCenter. Does nothing if either is null.
  protected void updateMinMax() {
    // With either part missing it returns before touching the flags or bounds, so the earlier
    // positionMin, positionMax and filter flags stay as they were.
    if (positionCenter == null || positionWidth == null) {
      // TODO If positionCenter is null should positionWidth also be null?
      // or positionMin and positionMax should be updated to the "all" state?
      return;
    }
    // These flags are set before the dispatch below; a center whose type matches no branch leaves
    // the bounds unchanged.
    filterEnabled = true;
    isPositionFilter = true;

    // Dispatch follows the center's type only. The width is read through the matching accessor, so
    // a double width on an int center is converted by intValue.
    if (positionCenter instanceof DoubleData1D) {
      updateMinMaxDouble();
    } else if (positionCenter instanceof FloatData1D) {
      updateMinMaxFloat();
    } else if (positionCenter instanceof LongData1D) {
      updateMinMaxLong();
    } else if (positionCenter instanceof IntData1D) {
      updateMinMaxInt();
    } else if (positionCenter instanceof ShortData1D) {
      updateMinMaxShort();
    } else if (positionCenter instanceof ByteData1D) {
      updateMinMaxByte();
    }
  }

  /**
   * Returns a copy so edits by the caller don't reach the filter, and null when no center is set.
   */
  public IData1D getPositionCenter() {
    if (positionCenter == null) {
      return null;
    }
    return positionCenter.getCopy(true);
  }

  /**
   * The per-axis getters read the stored center directly. They require a center to be set and the
   * axis to be within its size.
   */
  public byte getBytePositionCenter(int axis) {
    return positionCenter.byteValue(axis);
  }

  public short getShortPositionCenter(int axis) {
    return positionCenter.shortValue(axis);
  }

  public int getIntPositionCenter(int axis) {
    return positionCenter.intValue(axis);
  }

  public long getLongPositionCenter(int axis) {
    return positionCenter.longValue(axis);
  }

  public float getFloatPositionCenter(int axis) {
    return positionCenter.floatValue(axis);
  }

  public double getDoublePositionCenter(int axis) {
    return positionCenter.doubleValue(axis);
  }

  /**
   * Returns a copy, or null when no width is set, like getPositionCenter.
   */
  public IData1D getPositionWidth() {
    if (positionWidth == null) {
      return null;
    }
    return positionWidth.getCopy(true);
  }

  /**
   * The per-axis width getters likewise need a width set and the axis to be within its size.
   */
  public byte getBytePositionWidth(int axis) {
    return positionWidth.byteValue(axis);
  }

  public short getShortPositionWidth(int axis) {
    return positionWidth.shortValue(axis);
  }

  public int getIntPositionWidth(int axis) {
    return positionWidth.intValue(axis);
  }

  public long getLongPositionWidth(int axis) {
    return positionWidth.longValue(axis);
  }

  public float getFloatPositionWidth(int axis) {
    return positionWidth.floatValue(axis);
  }

  public double getDoublePositionWidth(int axis) {
    return positionWidth.doubleValue(axis);
  }

  /**
   * After the superclass reset, center and width are dropped, so updateMinMax stays idle until
   * both are set again.
   */
  public void clearPositionFilter() {
    super.clearPositionFilter();
    positionCenter = null;
    positionWidth = null;
  }

  // NOTE Position center and width objects are copied (clone)
  public void setWidthFilter(IData1D center, IData1D width) {
    // Either argument may be null. In that case updateMinMax returns early and the previous
    // positionMin and positionMax are kept.
    if (center == null) {
      positionCenter = null;
    } else {
      positionCenter = center.getCopy(true);
    }
    if (width == null) {
      positionWidth = null;
    } else {
      positionWidth = width.getCopy(true);
    }
    updateMinMax();
  }

  // NOTE Position center and width values are copied (clone).
  //  updateMinMax() is called after any changes to search criteria.
  public void setPositionCenter(IData1D value) {
    // Needs a non-null value, since getCopy is called on it.
    positionCenter = value.getCopy(true);
    updateMinMax();
  }

  public void setPositionCenter(byte[] value) {
    // Writes a copy of the array into the existing center object, so a center must already be set.
    // Later edits to the caller's array don't reach the filter.
    positionCenter.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionCenter(short[] value) {
    positionCenter.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionCenter(int[] value) {
    positionCenter.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionCenter(long[] value) {
    positionCenter.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionCenter(float[] value) {
    positionCenter.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionCenter(double[] value) {
    positionCenter.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionCenter(byte value, int axis) {
    // Changes one axis, then recomputes the bounds on every axis.
    positionCenter.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionCenter(short value, int axis) {
    positionCenter.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionCenter(int value, int axis) {
    positionCenter.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionCenter(long value, int axis) {
    positionCenter.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionCenter(float value, int axis) {
    positionCenter.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionCenter(double value, int axis) {
    positionCenter.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionWidth(IData1D value) {
    // Same copy rule as setPositionCenter(IData1D). Bounds appear only once a center is also set.
    positionWidth = value.getCopy(true);
    updateMinMax();
  }

  public void setPositionWidth(byte[] value) {
    // As with the center arrays, this needs an existing width object and stores a copy of the
    // array.
    positionWidth.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionWidth(short[] value) {
    positionWidth.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionWidth(int[] value) {
    positionWidth.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionWidth(long[] value) {
    positionWidth.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionWidth(float[] value) {
    positionWidth.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionWidth(double[] value) {
    positionWidth.setDataValue(value.clone());
    updateMinMax();
  }

  public void setPositionWidth(byte value, int axis) {
    positionWidth.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionWidth(short value, int axis) {
    positionWidth.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionWidth(int value, int axis) {
    positionWidth.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionWidth(long value, int axis) {
    positionWidth.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionWidth(float value, int axis) {
    positionWidth.setDataValue(value, axis);
    updateMinMax();
  }

  public void setPositionWidth(double value, int axis) {
    positionWidth.setDataValue(value, axis);
    updateMinMax();
  }
}
