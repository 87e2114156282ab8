/*
 * Stores a one-dimensional run of signed bytes behind the IData1D interface and converts to and
 * from short, int, long, float and double on every get and set. The byte array can be larger than
 * the logical size: dataSize counts the elements in use and bounds every indexed accessor, while
 * getDataLength reports the buffer's capacity. The typed whole-array setters narrow each value to
 * a byte and adopt the result. The typed getters widen with sign extension into fresh arrays. The
 * read and write methods stream a range of elements through DataInput and DataOutput at the chosen
 * primitive width, using the same indexed setters and getters.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ByteData1D implements IData1D {

  /**
   * Backing buffer; null until a size or array is set, and it keeps more slots than dataSize after
   * a shrink.
   */
  private byte[] data;
  /**
   * Logical element count used by equals, toString, the copies and the indexed accessors; it can
   * be smaller than data.length.
   */
  private int dataSize;

  public ByteData1D(int sz) {
    setDataSize(sz);
  }

  /**
   * Leaves data null and dataSize at 0, so isEmpty stays true until a buffer is allocated or
   * adopted.
   */
  public ByteData1D() {
    data = null;
  }

  /**
   * Only grows. When sz exceeds the current capacity, a new zeroed array replaces the old one and
   * the old values are not carried over. A smaller sz just lowers dataSize and keeps the buffer.
   * For example, size 10 followed by setDataSize(4) leaves length 10, and a later setDataSize(12)
   * allocates 12 fresh zeros.
   */
  public void setDataSize(int sz) {
    dataSize = sz;
    if (getDataLength() < sz)
      data = new byte[sz];
  }
  public int getDataSize() {
    return dataSize;
  }
  public int getDataLength() {
    if (data != null)
      return data.length;
    else
      return 0;
  }
  /**
   * Tests whether a buffer exists, not whether dataSize is 0, so a shrunk object with dataSize 0
   * and a leftover array reports false.
   */
  public boolean isEmpty() {
    return (data == null);
  }

  /**
   * Equal means another ByteData1D with the same dataSize and the same bytes in the first dataSize
   * slots. Spare capacity is ignored, so buffers of lengths 10 and 4, both sized to 4, can match.
   */
  public boolean equals(Object value) {
    if (value == null ||
        !(value instanceof ByteData1D) ||
        getDataSize() != ((IData1D)value).getDataSize()) {
      return false;
    }

    ByteData1D byteValue = (ByteData1D) value;
    int sz = getDataSize();
    for (int i = 0; i < sz; i++) {
      if (data[i] != byteValue.data[i])
        return false;
    }

    return true;
  }
  public String toString() {
    return "(ByteData1D)  " + toString((CStyleFormat)null);
  }
  /**
   * Writes a header with size and capacity, then the first dataSize values ten per row. Each row
   * is indented three spaces and each value is followed by two spaces. A null format falls back to
   * %4d, and 12 elements print as a row of 10 and a row of 2.
   */
  public String toString(CStyleFormat cf) {
    if (cf == null)
      cf = new CStyleFormat("%4d");

    StringBuffer sBuff = new StringBuffer();
    sBuff.append("dataSize= " + getDataSize() + "  dataLength= " + getDataLength() + "\n");
    sBuff.append("   ");

    for (int i = 0; i < getDataSize(); i++) {
      if (i != 0 && i % 10 == 0) {
        sBuff.append("\n   ");
      }
      sBuff.append(cf.format(data[i]) + "  ");
    }
    sBuff.append("\n");

    return sBuff.toString();
  }
  public String primitiveString() {
    return "byte";
  }
  public final int getElementByteSize() {
    return 1;
  }
  /**
   * Returns a fresh zeroed instance of the given size; none of this object's values are copied.
   */
  public IData1D getCopy(int sz) {
    return new ByteData1D(sz);
  }
  /**
   * The copy's buffer is exactly dataSize long even when this buffer is larger. With dataSize 0 it
   * returns an instance with no buffer, and with doCopyElements false the elements stay zero.
   */
  public IData1D getCopy(boolean doCopyElements) {
    IData1D data = new ByteData1D();

    int dataSize = getDataSize();
    if (dataSize == 0)
      return data;

    data.setDataSize(dataSize);

    if (doCopyElements) {
      for (int i = 0; i < dataSize; i++) {
        data.setDataValue(byteValue(i), i);
      }
    }

    return data;
  }

  /**
   * The IData1D overloads take the other object's element through its byteValue(int) and compare
   * it as a signed byte with data[thisID]. thisID is checked only by the array bounds, not against
   * dataSize.
   */
  public boolean isLessThan(int thisID, IData1D b, int bID) {
    return isLessThan(thisID, b.byteValue(bID));
  }
  public boolean isLessThan(int thisID, byte value) {
    return data[thisID] < value;
  }
  public boolean isLessThanOrEquals(int thisID, IData1D b, int bID) {
    return isLessThanOrEquals(thisID, b.byteValue(bID));
  }
  public boolean isLessThanOrEquals(int thisID, byte value) {
    return data[thisID] <= value;
  }
  public boolean isGreaterThan(int thisID, IData1D b, int bID) {
    return isGreaterThan(thisID, b.byteValue(bID));
  }
  public boolean isGreaterThan(int thisID, byte value) {
    return data[thisID] > value;
  }
  public boolean isGreaterThanOrEquals(int thisID, IData1D b, int bID) {
    return isGreaterThanOrEquals(thisID, b.byteValue(bID));
  }
  public boolean isGreaterThanOrEquals(int thisID, byte value) {
    return data[thisID] >= value;
  }
  public boolean isEquals(int thisID, IData1D b, int bID) {
    return isEquals(thisID, b.byteValue(bID));
  }
  public boolean isEquals(int thisID, byte value) {
    return data[thisID] == value;
  }

  /**
   * Returns the index of the first smallest value, or -1 when dataSize is 0. The minID < 0 test
   * seeds the first element, so the Byte.MAX_VALUE start never decides the result.
   */
  public int get1DMin() {
    int minID = -1;
    byte minValue = Byte.MAX_VALUE;

    int dataSize = getDataSize();
    for (int i = 0; i < dataSize; i++) {
      if (minID < 0 || data[i] < minValue) {
        minID = i;
        minValue = data[i];
      }
    }
    return minID;
  }
  /**
   * Returns the index of the first largest value, or -1 when empty. The strict > keeps earlier
   * ties, and the index starts at 0, so an array of all -128 still yields 0.
   */
  public int get1DMax() {
    int maxID = getDataSize() == 0 ? -1 : 0;
    byte maxValue = Byte.MIN_VALUE;

    int dataSize = getDataSize();
    for (int i = 0; i < dataSize; i++) {
      if (data[i] > maxValue) {
        maxID = i;
        maxValue = data[i];
      }
    }
    return maxID;
  }

    // Single element commands
  public Number numberValue(int x) {
    // Bounds against the buffer length rather than dataSize, and returns null instead of throwing
    // when out of range.
    if (x < 0 || x >= getDataLength())
      return null;
    return new Byte(data[x]);
  }
  /**
   * Hands out the live buffer, not a copy: its length may exceed dataSize, and writes through it
   * change this object.
   */
  public byte[] byteValue() {
     return data;
   }
  /**
   * Every indexed getter and setter rejects indexes outside 0..dataSize-1 with RangeIDException,
   * which these methods throw without declaring it.
   */
  public byte byteValue(int x) {
     if (x >= 0 && x < dataSize) {
       return data[x];
     } else {
       throw new RangeIDException(RangeIDException.makeMessage(x, 0));
     }
   }
   /**
    * Adopts the caller's array without copying, so dataSize becomes its full length and later
    * changes on either side are shared.
    */
   public void setDataValue(byte[] value) {
     data = value;
     if (value != null)
       dataSize = value.length;
   }
   public void setDataValue(byte value, int x) {
     if (x >= 0 && x < dataSize) {
       data[x] = value;
     } else {
       throw new RangeIDException(RangeIDException.makeMessage(x, 0));
     }
   }

   /**
    * The widening getters build a new array of dataSize elements with sign extension, so byte -1
    * becomes -1 rather than 255. They return null when there is no buffer or dataSize is 0.
    */
   public short[] shortValue() {
     short[] temp;
     int sz;
     if (data != null && (sz = getDataSize()) > 0) {
       temp = new short[sz];
       for (int x = 0; x < sz; x++) {
         temp[x] = (new Byte(data[x])).shortValue();
       }
       return temp;
     }
    return null;
  }
  public short shortValue(int x) {
    if (x >= 0 && x < dataSize) {
      return (new Byte(data[x])).shortValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }
  /**
   * Narrowing keeps only the low 8 bits, so 300 (0x12C) becomes 44 and 200 becomes -56; a null or
   * empty input yields null.
   */
  private byte[] convert2Byte(short[] value) {
    byte[] temp;
    int sz;
    if (value != null && (sz = value.length) > 0) {
      temp = new byte[sz];
      for (int x = 0; x < sz; x++) {
        temp[x] = (new Short(value[x])).byteValue();
      }
      return temp;
    }
    return null;
  }
  /**
   * For each typed array setter, an empty array sets dataSize to 0 and leaves data null, because
   * convert2Byte returns null for it.
   */
  public void setDataValue(short[] value) {
    data = convert2Byte(value);
    if (value != null)
      dataSize = value.length;
  }
  public void setDataValue(short value, int x) {
    if (x >= 0 && x < dataSize) {
      data[x] = (new Short(value)).byteValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }

  public int[] intValue() {
    int[] temp;
    int sz;
    if (data != null && (sz = getDataSize()) > 0) {
      temp = new int[sz];
      for (int x = 0; x < sz; x++) {
        temp[x] = (new Byte(data[x])).intValue();
      }
      return temp;
    }
    return null;
  }
  public int intValue(int x) {
    if (x >= 0 && x < dataSize) {
      return (new Byte(data[x])).intValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }
  private byte[] convert2Byte(int[] value) {
    byte[] temp;
    int sz;
    if (value != null && (sz = value.length) > 0) {
      temp = new byte[sz];
      for (int x = 0; x < sz; x++) {
        temp[x] = (new Integer(value[x])).byteValue();
      }
      return temp;
    }
    return null;
  }
  public void setDataValue(int[] value) {
    data = convert2Byte(value);
    if (value != null)
      dataSize = value.length;
  }
  public void setDataValue(int value, int x) {
    if (x >= 0 && x < dataSize) {
      data[x] = (new Integer(value)).byteValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }

  public float[] floatValue() {
    float[] temp;
    int sz;
    if (data != null && (sz = getDataSize()) > 0) {
      temp = new float[sz];
      for (int x = 0; x < sz; x++) {
        temp[x] = (new Byte(data[x])).floatValue();
      }
      return temp;
    }
    return null;
  }
  public float floatValue(int x) {
    if (x >= 0 && x < dataSize) {
      return (new Byte(data[x])).floatValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }
  /**
   * Float.byteValue first truncates toward zero to an int and then keeps the low 8 bits, so 3.9f
   * gives 3, and 300.7f gives 300 and then 44.
   */
  private byte[] convert2Byte(float[] value) {
    byte[] temp;
    int sz;
    if (value != null && (sz = value.length) > 0) {
      temp = new byte[sz];
      for (int x = 0; x < sz; x++) {
        temp[x] = (new Float(value[x])).byteValue();
      }
      return temp;
    }
    return null;
  }
  public void setDataValue(float[] value) {
    data = convert2Byte(value);
    if (value != null)
      dataSize = value.length;
  }
  public void setDataValue(float value, int x) {
    if (x >= 0 && x < dataSize) {
      data[x] = (new Float(value)).byteValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }

  public long[] longValue() {
    long[] temp;
    int sz;
    if (data != null && (sz = getDataSize()) > 0) {
      temp = new long[sz];
      for (int x = 0; x < sz; x++) {
        temp[x] = (new Byte(data[x])).longValue();
      }
      return temp;
    }
    return null;
  }
  public long longValue(int x) {
    if (x >= 0 && x < dataSize) {
      return (new Byte(data[x])).longValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }
  private byte[] convert2Byte(long[] value) {
    byte[] temp;
    int sz;
    if (value != null && (sz = value.length) > 0) {
      temp = new byte[sz];
      for (int x = 0; x < sz; x++) {
        temp[x] = (new Long(value[x])).byteValue();
      }
      return temp;
    }
    return null;
  }
  public void setDataValue(long[] value) {
    data = convert2Byte(value);
    if (value != null)
      dataSize = value.length;
  }
  public void setDataValue(long value, int x) {
    if (x >= 0 && x < dataSize) {
      data[x] = (new Long(value)).byteValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }

  public double[] doubleValue() {
    double[] temp;
    int sz;
    if (data != null && (sz = getDataSize()) > 0) {
      temp = new double[sz];
      for (int x = 0; x < sz; x++) {
        temp[x] = (new Byte(data[x])).doubleValue();
      }
      return temp;
    }
    return null;
  }
  public double doubleValue(int x) {
    if (x >= 0 && x < dataSize) {
      return (new Byte(data[x])).doubleValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }
  /**
   * Same truncate-then-narrow rule as the float form, applied to doubles: -2.7 gives -2.
   */
  public byte[] convert2Byte(double[] value) {
    byte[] temp;
    int sz;
    if (value != null && (sz = value.length) > 0) {
      temp = new byte[sz];
      for (int x = 0; x < sz; x++) {
        temp[x] = (new Double(value[x])).byteValue();
      }
      return temp;
    }
    return null;
  }
  public void setDataValue(double[] value) {
    data = convert2Byte(value);
    if (value != null)
      dataSize = value.length;
  }
  public void setDataValue(double value, int x) {
    if (x >= 0 && x < dataSize) {
      data[x] = (new Double(value)).byteValue();
    } else {
      throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
  }

  /**
   * Checks both ends of the target range xID..xID+rdSize against 0..dataSize before consuming any
   * input, so a bad range leaves the stream untouched. With dataSize 8 and xID 5, an rdSize of 3
   * fills slots 5 to 7, while an rdSize of 4 throws. An IOException partway through leaves the
   * earlier slots already overwritten.
   */
  public void readByte(DataInput din, int xID, int rdSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + rdSize < 0 || xID + rdSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
    }

    if (getDataSize() < rdSize)
      rdSize = getDataSize();
    int i;
    byte value;

    for (i = 0; i < rdSize; i++) {
      value = din.readByte();
      setDataValue(value, i + xID);
    }
  }
  /**
   * Writes one byte per element in order from xID, and the same range checks run before anything
   * is written.
   */
  public void writeByte(DataOutput dout, int xID, int wrtSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
    }

    if (getDataSize() < wrtSize)
      wrtSize = getDataSize();
    int i;
    byte value;

    for (i = 0; i < wrtSize; i++) {
      value = byteValue(i + xID);
      dout.writeByte(value);
    }
  }

  /**
   * Consumes two bytes per element, big-endian as DataInput defines, and stores only the low byte
   * of each short through setDataValue(short, int).
   */
  public void readShort(DataInput din, int xID, int rdSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + rdSize < 0 || xID + rdSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
    }

    if (getDataSize() < rdSize)
      rdSize = getDataSize();
    int i;
    short value;

    for (i = 0; i < rdSize; i++) {
      value = din.readShort();
      setDataValue(value, i + xID);
    }
  }
  /**
   * Widens each element to a sign-extended short, so a value written here and read back with
   * readShort comes back unchanged.
   */
  public void writeShort(DataOutput dout, int xID, int wrtSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
    }

    if (getDataSize() < wrtSize)
      wrtSize = getDataSize();
    int i;
    short value;

    for (i = 0; i < wrtSize; i++) {
      value = shortValue(i + xID);
      dout.writeShort(value);
    }
  }
  /**
   * Four bytes per element in, with the low 8 bits kept, so 300 read from the stream is stored as
   * 44.
   */
  public void readInt(DataInput din, int xID, int rdSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + rdSize < 0 || xID + rdSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
    }

    if (getDataSize() < rdSize)
      rdSize = getDataSize();
    int i;
    int value;

    for (i = 0; i < rdSize; i++) {
      value = din.readInt();
      setDataValue(value, i + xID);
    }
  }
  /**
   * Emits each element as a four-byte, sign-extended int.
   */
  public void writeInt(DataOutput dout, int xID, int wrtSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
    }

    if (getDataSize() < wrtSize)
      wrtSize = getDataSize();
    int i;
    int value;

    for (i = 0; i < wrtSize; i++) {
      value = intValue(i + xID);
      dout.writeInt(value);
    }
  }
  /**
   * Eight bytes per element in, narrowed to the low byte.
   */
  public void readLong(DataInput din, int xID, int rdSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + rdSize < 0 || xID + rdSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
    }

    if (getDataSize() < rdSize)
      rdSize = getDataSize();
    int i;
    long value;

    for (i = 0; i < rdSize; i++) {
      value = din.readLong();
      setDataValue(value, i + xID);
    }
  }
  /**
   * Emits eight bytes per element.
   */
  public void writeLong(DataOutput dout, int xID, int wrtSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
    }

    if (getDataSize() < wrtSize)
      wrtSize = getDataSize();
    int i;
    long value;

    for (i = 0; i < wrtSize; i++) {
      value = longValue(i + xID);
      dout.writeLong(value);
    }
  }
  /**
   * Each four-byte float is truncated toward zero before narrowing, so 1.5f is stored as 1.
   */
  public void readFloat(DataInput din, int xID, int rdSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + rdSize < 0 || xID + rdSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
    }

    if (getDataSize() < rdSize)
      rdSize = getDataSize();
    int i;
    float value;

    for (i = 0; i < rdSize; i++) {
      value = din.readFloat();
      setDataValue(value, i + xID);
    }
  }
  /**
   * Each element is written as an exact float, since every byte value is representable.
   */
  public void writeFloat(DataOutput dout, int xID, int wrtSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
    }

    if (getDataSize() < wrtSize)
      wrtSize = getDataSize();
    int i;
    float value;

    for (i = 0; i < wrtSize; i++) {
      value = floatValue(i + xID);
      dout.writeFloat(value);
    }
  }
  /**
   * Eight-byte doubles, truncated and then narrowed as in setDataValue(double, int).
   */
  public void readDouble(DataInput din, int xID, int rdSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + rdSize < 0 || xID + rdSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
    }

    if (getDataSize() < rdSize)
      rdSize = getDataSize();
    int i;
    double value;

    for (i = 0; i < rdSize; i++) {
      value = din.readDouble();
      setDataValue(value, i + xID);
    }
  }
  /**
   * Each element goes out as an eight-byte double holding the exact byte value.
   */
  public void writeDouble(DataOutput dout, int xID, int wrtSize) throws IOException {
    if (xID < 0 || xID > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
    }
    if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
      throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
    }

    if (getDataSize() < wrtSize)
      wrtSize = getDataSize();
    int i;
    double value;

    for (i = 0; i < wrtSize; i++) {
      value = doubleValue(i + xID);
      dout.writeDouble(value);
    }
  }
}
