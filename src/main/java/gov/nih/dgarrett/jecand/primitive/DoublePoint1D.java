/*
 * Holds a fixed-size series of multi-component double values as a two-level array indexed by
 * component, then sample. It converts them to and from byte, short, int, long and float, compares
 * single elements with other IPoint1D objects, finds minima and maxima, prints them as text and
 * streams them through DataInput/DataOutput. The counts pointSize and dataSize are set together
 * with the array by the constructors, setDataSize and the bulk setDataValue overloads. The
 * single-element accessors check indices against these counts, while the comparisons and min/max
 * searches index the array directly. The stream methods walk sample by sample through those
 * checked accessors, so the binary layout interleaves all components of one sample before the next
 * sample.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Implements IPoint1D over double storage; every typed view is converted from or to these doubles.
 */
public class DoublePoint1D implements IPoint1D {
  /**
   * Indexed [pnt][x]: one row per component, each row dataSize long. Null until sized or assigned;
   * the double[][] bulk setter adopts the caller's array.
   */
  private double[][] data;
  /**
   * Number of samples per component; the checked accessors and stream methods use it as the upper
   * bound, not the actual row length.
   */
  private int dataSize;
  /**
   * Number of components (rows); setDataSize allocates nothing while it is zero or negative.
   */
  private int pointSize;

  /**
   * Constructor
   *   @param sz size of data array
   */
  public DoublePoint1D(int sz, int pointSize) {
    // pointSize has to be set before setDataSize, which allocates only when pointSize is positive;
    // with pointSize 0 the object stays unallocated and dataSize stays 0.
    this.pointSize = pointSize;
    setDataSize(sz);
  }
  /**
   * Leaves every row null and dataSize 0, so getDataLength reports 0 and isEmpty reports false
   * until setDataSize or a bulk setter supplies rows.
   */
  public DoublePoint1D(int pointSize) {
    this();
    this.pointSize = pointSize;
    data = new double[pointSize][];
  }
  /**
   * Fully empty: no array and both counts zero, so setDataSize does nothing on such an object
   * until a bulk setter gives it a pointSize.
   */
  public DoublePoint1D() {
    data = (double[][])null;
    pointSize = 0;
    dataSize = 0;
  }

  public int getPointSize() {
    return pointSize;
  }
  /**
   * Replaces the whole array with zero-filled rows, so earlier values are lost even when sz is
   * unchanged. When pointSize is not positive it returns at once and leaves dataSize untouched.
   */
  public void setDataSize(int sz) {
    if (pointSize <= 0) return;
    dataSize = sz;
    data = new double[pointSize][dataSize];
  }
  public int getDataSize() {
    return dataSize;
  }
  /**
   * Measures the allocated length of row 0, which can differ from dataSize when rows are still
   * null or a caller's array was adopted; returns 0 for no array, no rows or a null first row.
   */
  public int getDataLength() {
    return (((data == null) || (data.length == 0) ||
             (data[0] == null)) ? 0 : data[0].length);
  }

  /**
   * Checks only for a missing array; an object whose rows are all null still counts as non-empty.
   */
  public boolean isEmpty() {
    return (data == null);
  }

  /**
   * Compares dataSize, pointSize and then every element with ==, so a NaN element makes two points unequal
   * and 0.0 equals -0.0.
   */
  public boolean equals(Object value) {
    // Only the first dataSize entries of each row are compared, so longer rows with different
    // tails still compare equal.
    if ((value == null) || !(value instanceof DoublePoint1D) ||
        (dataSize != ((IPoint1D)value).getDataSize()) ||
        (pointSize != ((DoublePoint1D)value).getPointSize())) return false;
    DoublePoint1D doubleValue = (DoublePoint1D)value;
    int pnt;
    for (pnt=0; pnt < pointSize; pnt++) {
      for (int i=0; i < dataSize; i++) {
        if (data[pnt][i] != doubleValue.data[pnt][i]) return false;
      }
    }
    return true;
  }
  public String toString() {
    return toString(null);
  }
  /**
   * Prints a header with the three sizes, then the samples three per line, each as its components
   * in braces; with dataSize 7 the lines hold samples 0-2, 3-5 and 6. A null format falls back to
   * %10.4f.
   */
  public String toString(CStyleFormat cf) {
    if (cf == null) cf = new CStyleFormat("%10.4f");
    StringBuffer sBuff = new StringBuffer();
    sBuff.append("(DoublePoint1D)  dataSize= "+dataSize+"  pointSize= "+pointSize+"  dataLength= "+getDataLength()+"\n");
    sBuff.append("   ");
    int pnt=0;
    for (int i=0; i < dataSize; i++) {
      // Starts a new line before every sample whose index is a nonzero multiple of 3.
      if (! ((i == 0) || (i%3 != 0))) sBuff.append("\n   ");
      sBuff.append("{");
      for (pnt=0; pnt < pointSize; pnt++) {
        if (pnt > 0) sBuff.append(", ");
        sBuff.append(cf.format(data[pnt][i]));
      }
      sBuff.append("} ");
    }
    sBuff.append("\n");
    return sBuff.toString();
  }
  public String primitiveString() {
    return "double";
  }
  /**
   * Double.SIZE is 64 bits, so this gives 8 bytes per element.
   */
  public final int getElementByteSize() {
    return Double.SIZE/8;
  }

  /**
   * Returns a new zero-filled point with the same pointSize and sz samples; no values are copied.
   */
  public IPoint1D getCopy(int sz) {
    return new DoublePoint1D(sz, pointSize);
  }

  /**
   * Builds a same-shaped point and copies each value through the checked accessors only when
   * doCopyElements is true; otherwise the copy is zero-filled. With pointSize 0 the constructor
   * allocates nothing, so the early return hands back an empty point.
   */
  public IPoint1D getCopy(boolean doCopyElements) {
    IPoint1D data1D  = new DoublePoint1D(dataSize, pointSize);
    if ((dataSize == 0) || (pointSize == 0)) return data1D;
    if (doCopyElements) {
      for (int i=0; i < dataSize; i++) {
        for (int pnt=0; pnt < pointSize; pnt++) {
          data1D.setDataValue(doubleValue(i, pnt), i, pnt);
        }
      }
    }
    return data1D;
  }

  /**
   * Compares this point's element (thisID, pnt) with b's element (bID, bpnt); b's value is fetched
   * with b.doubleValue, while the own element is read from the array without the PointIDException
   * or RangeIDException checks.
   */
  public boolean isLessThan(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
    return isLessThan(thisID, pnt, b.doubleValue(bID, bpnt));
  }
  /**
   * Uses the same component index pnt on both sides.
   */
  public boolean isLessThan(int thisID, int pnt, IPoint1D b, int bID) {
    return isLessThan(thisID, pnt, b.doubleValue(bID, pnt));
  }
  /**
   * Any comparison with NaN is false, so for a NaN element isLessThan and isGreaterThanOrEquals
   * both return false.
   */
  public boolean isLessThan(int thisID, int pnt, double value) {
    return (data[pnt][thisID] < value);
  }

  public boolean isLessThanOrEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
    return isLessThanOrEquals(thisID, pnt, b.doubleValue(bID, bpnt));
  }
  public boolean isLessThanOrEquals(int thisID, int pnt, IPoint1D b, int bID) {
    return isLessThanOrEquals(thisID, pnt, b.doubleValue(bID, pnt));
  }
  public boolean isLessThanOrEquals(int thisID, int pnt, double value) {
    return (data[pnt][thisID] <= value);
  }

  public boolean isGreaterThan(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
    return isGreaterThan(thisID, pnt, b.doubleValue(bID, bpnt));
  }
  public boolean isGreaterThan(int thisID, int pnt, IPoint1D b, int bID) {
    return isGreaterThan(thisID, pnt, b.doubleValue(bID, pnt));
  }
  public boolean isGreaterThan(int thisID, int pnt, double value) {
    return (data[pnt][thisID] > value);
  }

  public boolean isGreaterThanOrEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
    return isGreaterThanOrEquals(thisID, pnt, b.doubleValue(bID, bpnt));
  }
  public boolean isGreaterThanOrEquals(int thisID, int pnt, IPoint1D b, int bID) {
    return isGreaterThanOrEquals(thisID, pnt, b.doubleValue(bID, pnt));
  }
  public boolean isGreaterThanOrEquals(int thisID, int pnt, double value) {
    return (data[pnt][thisID] >= value);
  }

  public boolean isEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
    return isEquals(thisID, pnt, b.doubleValue(bID, bpnt));
  }
  public boolean isEquals(int thisID, int pnt, IPoint1D b, int bID) {
    return isEquals(thisID, pnt, b.doubleValue(bID, pnt));
  }
  /**
   * Exact == test: 0.0 equals -0.0, NaN equals nothing, and values differing only in the last bit
   * are unequal.
   */
  public boolean isEquals(int thisID, int pnt, double value) {
    return (data[pnt][thisID] == value);
  }

  /**
   * Linear scan with strict <, so the first of tied minima wins: [3, 1, 1] gives 1. Starting from
   * Double.MAX_VALUE with id -1, it returns -1 when dataSize is 0 or no element is below
   * MAX_VALUE, for example all NaN or +infinity.
   */
  public int get1DMin(int pnt) {
    int minID = -1;
    double minValue = Double.MAX_VALUE;
    for (int i=0; i < dataSize; i++) {
      if (data[pnt][i] < minValue) {
        minID = i;
        minValue = data[pnt][i];
      }
    }
    return minID;
  }
  /**
   * Returns {sample, component} of the smallest value over all components, or null when there is
   * no array, no samples, no components or row 0 is missing.
   */
  public int[] get1DMin() {
    if (data == null) return null;
    if (dataSize == 0) return null;
    if (pointSize == 0) return null;
    if (data[0] == null) return null;

    int curID = 0;
    int[] minID = new int[]{-1,-1};
    double minValue = Double.MAX_VALUE;
    for (int pnt=0; pnt < pointSize; pnt++) {
      curID = get1DMin(pnt);
      // Skips components whose scan found nothing (-1); the strict < keeps the lowest component on
      // ties, and if every component yields -1 the result stays {-1, -1}.
      if ((curID >= 0) && (data[pnt][curID] < minValue)) {
        minID[0] = curID;
        minID[1] = pnt;
        minValue = data[pnt][curID];
      }
    }
    return minID;
  }
  /**
   * Mirrors get1DMin(pnt) with strict >, but the index starts at 0 rather than -1, so it returns 0
   * when dataSize is 0 or nothing exceeds -Double.MAX_VALUE, for example all NaN or -infinity.
   */
  public int get1DMax(int pnt) {
    int maxID = 0;
    double maxValue = -Double.MAX_VALUE;
    for (int i=0; i < dataSize; i++) {
      if (data[pnt][i] > maxValue) {
        maxID = i;
        maxValue = data[pnt][i];
      }
    }
    return maxID;
  }
  /**
   * Same null cases as get1DMin(). The per-component result is never negative, so no -1 guard is
   * needed; the result stays {-1, -1} only when no component's maximum exceeds -Double.MAX_VALUE.
   */
  public int[] get1DMax() {
    if (data == null) return null;
    if (dataSize == 0) return null;
    if (pointSize == 0) return null;
    if (data[0] == null) return null;

    int curID = 0;
    int[] maxID = new int[]{-1,-1};
    double maxValue = -Double.MAX_VALUE;
    for (int pnt=0; pnt < pointSize; pnt++) {
      curID = get1DMax(pnt);
      if (data[pnt][curID] > maxValue) {
        maxID[0] = curID;
        maxID[1] = pnt;
        maxValue = data[pnt][curID];
      }
    }
    return maxID;
  }
  /**
   * Returns the stored array itself, not a copy: writes through it change this point without any
   * check and do not update dataSize or pointSize.
   */
  public double[][] doubleValue() {
    return data;
  }
  /**
   * Checks the component index first (PointIDException), then the sample index against dataSize
   * (RangeIDException); the other single-element getters and setters below follow the same order.
   */
  public double doubleValue(int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    return data[pnt][x];
  }

  /**
   * Adopts the caller's array by reference. pointSize comes from the number of rows and dataSize
   * from row 0 alone, so every row should be at least that long; a null array leaves both counts 0
   * and a null first row leaves dataSize 0.
   */
  public void setDataValue(double[][] value) {
    data = value;
    dataSize = 0;
    pointSize = 0;
    if (value == null) return;
    pointSize = value.length;
    if (value[0] == null) return;
    dataSize = value[0].length;
  }
  public void setDataValue(double value, int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    data[pnt][x] = value;
  }
  /**
   * Returns a fresh array, or null when there is nothing to convert. Double.byteValue narrows
   * through int: 300.7 truncates to 300, whose low 8 bits give 44, and NaN gives 0.
   */
  public byte[][] byteValue() {
    if ((data == null) ||
        (dataSize <= 0) ||
        (pointSize <= 0)) return null;
    byte[][] temp = new byte[pointSize][dataSize];
    for (int pnt=0; pnt < pointSize; pnt++) {
      for (int x=0; x < dataSize; x++) {
        temp[pnt][x] = new Double(data[pnt][x]).byteValue();
      }
    }
    return temp;
  }

  public byte byteValue(int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    return new Double(data[pnt][x]).byteValue();
  }

  /**
   * Builds a new array shaped by row 0: every row gets value[0].length entries and is read that
   * far. Returns null for a null or empty input or a null first row; byte values convert exactly.
   */
  private double[][] convert2Double(byte[][] value) {
    if ((value == null) ||
        (value.length <= 0) ||
        (value[0] == null)) return null;
    double[][] temp = new double[value.length][value[0].length];
    for (int pnt=0; pnt < value.length; pnt++) {
      for (int x=0; x < value[0].length; x++) {
        temp[pnt][x] = new Byte(value[pnt][x]).doubleValue();
      }
    }
    return temp;
  }
  /**
   * Stores a converted copy, so later changes to the caller's array are not seen; the counts are
   * taken from the input as in the double[][] overload.
   */
  public void setDataValue(byte[][] value) {
    data = convert2Double(value);
    dataSize = 0;
    pointSize = 0;
    if (value == null) return;
    pointSize = value.length;
    if (value[0] == null) return;
    dataSize = value[0].length;
  }
  public void setDataValue(byte value, int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    data[pnt][x] = new Byte(value).doubleValue();
  }
  /**
   * Narrows through int like byteValue: 70000.0 becomes 70000, then 70000 - 65536 = 4464.
   */
  public short[][] shortValue() {
    if ((data == null) ||
        (dataSize <= 0) ||
        (pointSize <= 0)) return null;
    short[][] temp = new short[pointSize][dataSize];
    for (int pnt=0; pnt < pointSize; pnt++) {
      for (int x=0; x < dataSize; x++) {
        temp[pnt][x] = new Double(data[pnt][x]).shortValue();
      }
    }
    return temp;
  }

  public short shortValue(int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    return new Double(data[pnt][x]).shortValue();
  }

  private double[][] convert2Double(short[][] value) {
    if ((value == null) ||
        (value.length <= 0) ||
        (value[0] == null)) return null;
    double[][] temp = new double[value.length][value[0].length];
    for (int pnt=0; pnt < value.length; pnt++) {
      for (int x=0; x < value[0].length; x++) {
        temp[pnt][x] = new Short(value[pnt][x]).doubleValue();
      }
    }
    return temp;
  }
  public void setDataValue(short[][] value) {
    data = convert2Double(value);
    dataSize = 0;
    pointSize = 0;
    if (value == null) return;
    pointSize = value.length;
    if (value[0] == null) return;
    dataSize = value[0].length;
  }
  public void setDataValue(short value, int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    data[pnt][x] = new Short(value).doubleValue();
  }
  /**
   * Double.intValue truncates toward zero and saturates: -2.7 gives -2, 1e10 gives
   * Integer.MAX_VALUE and NaN gives 0.
   */
  public int[][] intValue() {
    if ((data == null) ||
        (dataSize <= 0) ||
        (pointSize <= 0)) return null;
    int[][] temp = new int[pointSize][dataSize];
    for (int pnt=0; pnt < pointSize; pnt++) {
      for (int x=0; x < dataSize; x++) {
        temp[pnt][x] = new Double(data[pnt][x]).intValue();
      }
    }
    return temp;
  }

  public int intValue(int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    return new Double(data[pnt][x]).intValue();
  }

  /**
   * Every int fits a double exactly, so this conversion loses nothing.
   */
  private double[][] convert2Double(int[][] value) {
    if ((value == null) ||
        (value.length <= 0) ||
        (value[0] == null)) return null;
    double[][] temp = new double[value.length][value[0].length];
    for (int pnt=0; pnt < value.length; pnt++) {
      for (int x=0; x < value[0].length; x++) {
        temp[pnt][x] = new Integer(value[pnt][x]).doubleValue();
      }
    }
    return temp;
  }
  public void setDataValue(int[][] value) {
    data = convert2Double(value);
    dataSize = 0;
    pointSize = 0;
    if (value == null) return;
    pointSize = value.length;
    if (value[0] == null) return;
    dataSize = value[0].length;
  }
  public void setDataValue(int value, int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    data[pnt][x] = new Integer(value).doubleValue();
  }
  /**
   * Rounds each value to the nearest float; magnitudes above Float.MAX_VALUE become infinity and
   * small differences may vanish.
   */
  public float[][] floatValue() {
    if ((data == null) ||
        (dataSize <= 0) ||
        (pointSize <= 0)) return null;
    float[][] temp = new float[pointSize][dataSize];
    for (int pnt=0; pnt < pointSize; pnt++) {
      for (int x=0; x < dataSize; x++) {
        temp[pnt][x] = new Double(data[pnt][x]).floatValue();
      }
    }
    return temp;
  }

  public float floatValue(int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    return new Double(data[pnt][x]).floatValue();
  }

  private double[][] convert2Double(float[][] value) {
    if ((value == null) ||
        (value.length <= 0) ||
        (value[0] == null)) return null;
    double[][] temp = new double[value.length][value[0].length];
    for (int pnt=0; pnt < value.length; pnt++) {
      for (int x=0; x < value[0].length; x++) {
        temp[pnt][x] = new Float(value[pnt][x]).doubleValue();
      }
    }
    return temp;
  }
  public void setDataValue(float[][] value) {
    data = convert2Double(value);
    dataSize = 0;
    pointSize = 0;
    if (value == null) return;
    pointSize = value.length;
    if (value[0] == null) return;
    dataSize = value[0].length;
  }
  public void setDataValue(float value, int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    data[pnt][x] = new Float(value).doubleValue();
  }
  /**
   * Truncates toward zero and saturates at Long.MIN_VALUE and Long.MAX_VALUE; NaN gives 0.
   */
  public long[][] longValue() {
    if ((data == null) ||
        (dataSize <= 0) ||
        (pointSize <= 0)) return null;
    long[][] temp = new long[pointSize][dataSize];
    for (int pnt=0; pnt < pointSize; pnt++) {
      for (int x=0; x < dataSize; x++) {
        temp[pnt][x] = new Double(data[pnt][x]).longValue();
      }
    }
    return temp;
  }

  public long longValue(int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    return new Double(data[pnt][x]).longValue();
  }

  /**
   * Longs beyond 2^53 in magnitude round to the nearest double, so 2^53 + 1 comes back as 2^53.
   */
  private double[][] convert2Double(long[][] value) {
    if ((value == null) ||
        (value.length <= 0) ||
        (value[0] == null)) return null;
    double[][] temp = new double[value.length][value[0].length];
    for (int pnt=0; pnt < value.length; pnt++) {
      for (int x=0; x < value[0].length; x++) {
        temp[pnt][x] = new Long(value[pnt][x]).doubleValue();
      }
    }
    return temp;
  }
  public void setDataValue(long[][] value) {
    data = convert2Double(value);
    dataSize = 0;
    pointSize = 0;
    if (value == null) return;
    pointSize = value.length;
    if (value[0] == null) return;
    dataSize = value[0].length;
  }
  public void setDataValue(long value, int x, int pnt) {
    if ((pnt < 0) || (pnt >= pointSize)) {
      throw new PointIDException(PointIDException.makeMessage(pnt));
    }
    if ((x < 0) || (x >= dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    data[pnt][x] = new Long(value).doubleValue();
  }

  /**
   * Reads rdSize samples starting at sample xID, one signed byte per component, sample by sample:
   * with pointSize 3, xID 2 and rdSize 2 the six bytes fill (2,p0), (2,p1), (2,p2), (3,p0),
   * (3,p1), (3,p2). Both xID and xID+rdSize must lie in 0..dataSize, and a negative rdSize that
   * still passes reads nothing.
   */
  public void readByte(DataInput din, int xID, int rdSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+rdSize), dataSize, 0));
    }
    if (dataSize < rdSize) rdSize = dataSize;
    int pnt;
    for (int i=0; i < rdSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        // If the stream ends early DataInput throws EOFException, leaving the values already read
        // stored and the rest unchanged.
        byte value = din.readByte();
        setDataValue(value, (i+xID), pnt);
      }
    }
  }
  /**
   * Writes the same interleaved layout that readByte expects, but each value passes through
   * byteValue, so only the low 8 bits of its int truncation survive: 300.7 is written as 44.
   */
  public void writeByte(DataOutput dout, int xID, int wrtSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+wrtSize), dataSize, 0));
    }
    if (dataSize < wrtSize) wrtSize = dataSize;
    int pnt;
    for (int i=0; i < wrtSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        byte value = byteValue((i+xID), pnt);
        dout.writeByte(value);
      }
    }
  }
  /**
   * Same layout and range rules as readByte, with two bytes per value in DataInput's big-endian
   * order.
   */
  public void readShort(DataInput din, int xID, int rdSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+rdSize), dataSize, 0));
    }
    if (dataSize < rdSize) rdSize = dataSize;
    int pnt;
    for (int i=0; i < rdSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        short value = din.readShort();
        setDataValue(value, (i+xID), pnt);
      }
    }
  }
  /**
   * Narrows each value as shortValue does, so out-of-range values wrap before being written.
   */
  public void writeShort(DataOutput dout, int xID, int wrtSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+wrtSize), dataSize, 0));
    }
    if (dataSize < wrtSize) wrtSize = dataSize;
    int pnt;
    for (int i=0; i < wrtSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        short value = shortValue((i+xID), pnt);
        dout.writeShort(value);
      }
    }
  }
  /**
   * Four bytes per value; every int is stored exactly.
   */
  public void readInt(DataInput din, int xID, int rdSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+rdSize), dataSize, 0));
    }
    if (dataSize < rdSize) rdSize = dataSize;
    int pnt;
    for (int i=0; i < rdSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        int value = din.readInt();
        setDataValue(value, (i+xID), pnt);
      }
    }
  }
  /**
   * Fractions are dropped and out-of-range values saturate, as in intValue.
   */
  public void writeInt(DataOutput dout, int xID, int wrtSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+wrtSize), dataSize, 0));
    }
    if (dataSize < wrtSize) wrtSize = dataSize;
    int pnt;
    for (int i=0; i < wrtSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        int value = intValue((i+xID), pnt);
        dout.writeInt(value);
      }
    }
  }

  /**
   * Eight bytes per value; longs beyond 2^53 in magnitude round when stored as double.
   */
  public void readLong(DataInput din, int xID, int rdSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+rdSize), dataSize, 0));
    }
    if (dataSize < rdSize) rdSize = dataSize;
    int pnt;
    for (int i=0; i < rdSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        long value = din.readLong();
        setDataValue(value, (i+xID), pnt);
      }
    }
  }
  /**
   * Truncates and saturates as longValue does.
   */
  public void writeLong(DataOutput dout, int xID, int wrtSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+wrtSize), dataSize, 0));
    }
    if (dataSize < wrtSize) wrtSize = dataSize;
    int pnt;
    for (int i=0; i < wrtSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        long value = longValue((i+xID), pnt);
        dout.writeLong(value);
      }
    }
  }
  /**
   * Four bytes per value, widened exactly to double.
   */
  public void readFloat(DataInput din, int xID, int rdSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+rdSize), dataSize, 0));
    }
    if (dataSize < rdSize) rdSize = dataSize;
    int pnt;
    for (int i=0; i < rdSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        float value = din.readFloat();
        setDataValue(value, (i+xID), pnt);
      }
    }
  }
  /**
   * Rounds each value to float before writing, so a later readFloat may not return the original
   * double.
   */
  public void writeFloat(DataOutput dout, int xID, int wrtSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+wrtSize), dataSize, 0));
    }
    if (dataSize < wrtSize) wrtSize = dataSize;
    int pnt;
    for (int i=0; i < wrtSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        float value = floatValue((i+xID), pnt);
        dout.writeFloat(value);
      }
    }
  }
  /**
   * Eight bytes per value stored unchanged, so writeDouble followed by readDouble at the same xID
   * and size restores the values.
   */
  public void readDouble(DataInput din, int xID, int rdSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+rdSize), dataSize, 0));
    }
    if (dataSize < rdSize) rdSize = dataSize;
    int pnt;
    for (int i=0; i < rdSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        double value = din.readDouble();
        setDataValue(value, (i+xID), pnt);
      }
    }
  }
  /**
   * Writes 8 * wrtSize * pointSize bytes with no narrowing.
   */
  public void writeDouble(DataOutput dout, int xID, int wrtSize) throws IOException {
    if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    if (((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) {
      throw new RangeIDException(RangeIDException.makeMessage((xID+wrtSize), dataSize, 0));
    }
    if (dataSize < wrtSize) wrtSize = dataSize;
    int pnt;
    for (int i=0; i < wrtSize; i++) {
      for (pnt=0; pnt < pointSize; pnt++) {
        double value = doubleValue((i+xID), pnt);
        dout.writeDouble(value);
      }
    }
  }
}
