package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This class provides an array of <B><CODE>float</CODE></B> storage, as well
 * as providing methods for interacting with the stored data.
 *
 * <P> <B>See Also:</B> 
 * <UL>
 *     <LI> <A href="IData1D.html"><B><CODE>IData1D</CODE></B></A>
 * </UL>
 * 
 */
public class FloatData1D implements IData1D
{

/** The <B><CODE>float</CODE></B> array object which store the data. */
private float[] data;
/** The size of the data presently in the object. */
private int dataSize;

/**
 * Creates a data array object capable of holding sz primitive elements.
 * 
 * @param sz the number of primitive elements there will be in this array.
 * 
 */
public FloatData1D(int sz) 
{
  // A size of 0 allocates nothing, so the array stays null and isEmpty() is true. A negative size
  // is stored as the data size, also without allocating.
  setDataSize(sz);
}

/**
 * Creates an unset data array object.
 * 
 */
public FloatData1D()
{
  // dataSize keeps its default of 0 until a size or array is set.
  data = null;
}

/**
 * Sets the size of this object.  This size is only that actually will be
 * returned to calling methods.  The stored data array is only reallocated
 * when it is shorter than sz.
 * 
 * @param sz the size of the stored data array. 
 * 
 */
public void setDataSize(int sz)
{
  dataSize = sz;
  // Capacity only grows. With an array of 10, setDataSize(4) keeps all 10 slots and their values,
  // while setDataSize(12) replaces them with 12 zeros and the old contents are lost.
  if(getDataLength() < sz)
  {
    data = new float[sz];
  }
}

/**
 * Returns the size of this data array object.
 * 
 * @return the size of this data array object.
 * 
 */
public int getDataSize()
{
  return dataSize;
}

/**
 * Returns the length of the stored data array.
 * 
 * @return the length of the stored data array.
 * 
 */
public int getDataLength()
{
  // This is the allocated capacity and may exceed getDataSize().
  if(data != null) return data.length;
  return 0;
}

/**
 * Returns a boolean indicating if the this data array object has been set.  That is, 
 * if the stored array != <B><CODE>null</CODE></B>.
 * 
 * @return true if the stored array != <B><CODE>null</CODE></B>.
 * 
 */
public boolean isEmpty()
{
  // Only a null array counts as empty. An object given a zero-length float array reports false
  // here with a data size of 0.
  return data == null;
}

/**
 * Checks if the value passed in an equivalent data array, returning true if and only if
 * equivalent.
 * 
 * @param value the value to be compared with.
 * 
 * @return true if and only if the value passed in an equivalent data array.
 * 
 */
public boolean equals(Object value)
{
  int i;
  // Only FloatData1D qualifies, so another IData1D holding the same values is never equal.
  if((value == null) || !(value instanceof FloatData1D)) return false;
  if(getDataSize() != ((IData1D)value).getDataSize()) return false;
  FloatData1D floatValue = (FloatData1D)value;
  int sz = getDataSize();
  // Only the first dataSize elements are compared, so spare capacity beyond them is ignored.
  for(i=0;i<sz;i++)
  {
    // Float != makes any NaN element unequal even to itself, while 0.0f and -0.0f count as equal.
    if(data[i] != floatValue.data[i]) return false;
  }
  return true;
}

/**
 * Returns a <B><CODE>String</CODE></B> representation of this value.
 * 
 * @return a <B><CODE>String</CODE></B> representation of this value.
 * 
 */
public String toString()
{
  return "(FloatData1D)  " + toString((CStyleFormat)null);
}

/**
 * Returns a <B><CODE>String</CODE></B> representation of this value, formatted
 * using the passed CStyleFormat object.
 * 
 * @param cf the CStyleFormat object to use to format this <CODE>String</CODE>.
 * 
 * @return a <B><CODE>String</CODE></B> representation of this value.
 * 
 */
public String toString(CStyleFormat cf)
{
  int i;
  if(cf == null)
  {
    // Null selects the default format of six characters with two decimals.
    cf = new CStyleFormat("%6.2f");
  }
  StringBuffer sBuff = new StringBuffer();
  // Both size and capacity are printed because they can differ.
  sBuff.append("dataSize= " + getDataSize() + "  dataLength= " + getDataLength() + "\n");
  sBuff.append("   ");
  for(i=0;i<getDataSize();i++)
  {
    // Values print in rows of ten, so 25 values give rows of 10, 10 and 5.
    if(i!=0 && i%10 == 0) sBuff.append("\n   ");
    sBuff.append(cf.format(data[i]) + "  ");
  }
  sBuff.append("\n");
  return sBuff.toString();   
}

/**
 * Returns this primitive types representation.  
 * 
 * @return the primitive datatype for this data structure.
 * 
 */
public String primitiveString()
{
  return("float");
}

/**
 * Returns the number of data elements of "stored primitive types" this
 * structure will use.
 * 
 * @return the number of data elements of "stored primitive types" this
 * structure will use to store a single data element on disk.
 * 
 */
public final int getElementByteSize()
{
  // Four is the byte width of one float as written by writeFloat.
  return(4);
}

/**
 * Returns a copy of this object with its data section as large as passed parameter.
 * 
 * @param sz the size to make the stored data array.
 * 
 * @return the newly created copy.
 * 
 */
public IData1D getCopy(int sz)
{
  // Only the type is carried over. The new object holds sz zeros and none of this object's values.
  return new FloatData1D(sz);
}

/**
 * Returns a copy of this object with an emtpy data section if doCopyElements
 * is false.
 *
 * @param doCopyElements a boolean indicating if the data should be copied to 
 * the new object.
 * 
 * @return the newly created copy.
 * 
 */
public IData1D getCopy(boolean doCopyElements)
{
  int i;
  int dataSize;
  IData1D data1D = new FloatData1D();
  dataSize = getDataSize();
  // An empty source yields an unset copy whose array is null.
  if(dataSize == 0) return data1D;
  data1D.setDataSize(dataSize);
  if(doCopyElements)
  {
    for(i=0;i<dataSize;i++)
    {
      // Each value goes through the range-checked setter, which the size set just above always
      // satisfies.
      data1D.setDataValue(floatValue(i), i);
    }
  }
  return data1D;
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 < data[bID]);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param b the data array object with which to do the test.
 * @param bID the index into the <i>b</i> object's data with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 < data[bID]);</CODE>
 * 
 */
public boolean isLessThan(int thisID, IData1D b, int bID)
{
  // For a FloatData1D b, bID is checked against b's dataSize, while thisID is only checked by the
  // array access against this array's length.
  return(isLessThan(thisID, b.floatValue(bID)));
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 < value);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param value the value with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 < value);</CODE>
 * 
 */
public boolean isLessThan(int thisID, float value)
{
  // Any comparison with NaN is false, so isLessThan and isGreaterThanOrEquals are not complements
  // of each other.
  return(data[thisID] < value);
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 <= data[bID]);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param b the data array object with which to do the test.
 * @param bID the index into the <i>b</i> object's data with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 <= data[bID]);</CODE>
 * 
 */
public boolean isLessThanOrEquals(int thisID, IData1D b, int bID)
{
  return(isLessThanOrEquals(thisID, b.floatValue(bID)));
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 <= value);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param value the value with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 <= value);</CODE>
 * 
 */
public boolean isLessThanOrEquals(int thisID, float value)
{
  return(data[thisID] <= value);
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 > data[bID]);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param b the data array object with which to do the test.
 * @param bID the index into the <i>b</i> object's data with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 > data[bID]);</CODE>
 * 
 */
public boolean isGreaterThan(int thisID, IData1D b, int bID)
{
  return(isGreaterThan(thisID, b.floatValue(bID)));
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 > value);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param value the value with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 > value);</CODE>
 * 
 */
public boolean isGreaterThan(int thisID, float value)
{
  return(data[thisID] > value);
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 >= data[bID]);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param b the data array object with which to do the test.
 * @param bID the index into the <i>b</i> object's data with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 >= data[bID]);</CODE>
 * 
 */
public boolean isGreaterThanOrEquals(int thisID, IData1D b, int bID)
{
  return(isGreaterThanOrEquals(thisID, b.floatValue(bID)));
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 >= value);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param value the value with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 >= value);</CODE>
 * 
 */
public boolean isGreaterThanOrEquals(int thisID, float value)
{
  return(data[thisID] >= value);
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 == data[bID]);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param b the data array object with which to do the test.
 * @param bID the index into the <i>b</i> object's data with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 == data[bID]);</CODE>
 * 
 */
public boolean isEquals(int thisID, IData1D b, int bID)
{
  return(isEquals(thisID, b.floatValue(bID)));
}

/**
 * Performs the test:  <CODE>return(data[thisID]	 == value);</CODE>.
 * 
 * @param thisID the index into this object's data with which to do the test.
 * @param value the value with which to do the test.
 * 
 * @return true <CODE>if return(data[thisID]	 == value);</CODE>
 * 
 */
public boolean isEquals(int thisID, float value)
{
  return(data[thisID] == value);
}

/**
 * Performes the test of minimum value.
 * 
 * @return the index whose value is the minimum value.
 * 
 */
public int get1DMin()
{
  int i, minID;
  int dataSize;
  float minValue;
  // Returns -1 when dataSize is 0 or every element is NaN. NaN never compares less,
  // so it is never chosen, and the strict < keeps the first index among ties.
  minID = -1;
  minValue = Float.POSITIVE_INFINITY;
  dataSize = getDataSize();
  for(i=0;i<dataSize;i++)
  {
    if(minID == -1 ? data[i] <= minValue : data[i] < minValue)
    {
      minID = i;
      minValue = data[i];
    }
  }
  return minID;
}

/**
 * Performes the test of maximum value.
 * 
 * @return the index whose value is the maximum value.
 * 
 */
public int get1DMax()
{
  int i, maxID;
  int dataSize;
  float maxValue;
  // Returns -1 when dataSize is 0 or every element is NaN, as get1DMin does. The strict > keeps
  // the first index among ties.
  maxID = -1;
  maxValue = Float.NEGATIVE_INFINITY;
  dataSize = getDataSize();
  for(i=0;i<dataSize;i++)
  {
    if(maxID == -1 ? data[i] >= maxValue : data[i] > maxValue)
    {
      maxID = i;
      maxValue = data[i];
    }
  }
  return maxID;
}

/**
 * Returns the <A href="Number.html">Number</A> object representation of the data object stored
 * at index x of this array.
 * 
 * @param x the index of data element to be returned.
 * 
 * @return the <B><CODE>float</CODE></B> object representation of the data object stored
 * at index x of this array.
 * 
 */
public Number numberValue(int x)
{
  // Bounds are checked against the allocated length, not dataSize, so an index past dataSize but
  // inside the array still returns a value. An out-of-range index, or a null array, returns null
  // instead of throwing.
  if((x < 0) || (x >= getDataLength())) return(null);
  return(new Float(data[x]));
}

/**
 * Returns the <B><CODE>float</CODE></B> array representation of the data stored
 * in this array.
 * 
 * @return the <B><CODE>float</CODE></B> array representation of the data stored
 * in this array.
 * 
 */
public float[] floatValue()
{
  // This is the internal array itself, so changes through it change this object. Its length can
  // exceed getDataSize(), and it is null when the object is unset.
  return data;
}

/**
 * Returns the <B><CODE>float</CODE></B> representation of the data element
 * stored at x.
 * 
 * @param x the index of the desired value.
 * 
 * @return the <B><CODE>float</CODE></B> representation of the data element
 * stored at x.
 * 
 */
public float floatValue(int x)
{
  // Unlike numberValue, the index is checked against dataSize, so spare capacity beyond it is
  // never readable here.
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  return data[x];
}

/**
 * Sets the stored data to the passed <B><CODE>float</CODE></B> array (no copy is made).
 *
 * @param value the <B><CODE>float</CODE></B> array to set this object's stored data to.
 * 
 */
public void setDataValue(float[] value)
{
  // The caller's array is shared, so later writes on either side show in both. A null argument
  // clears the array but keeps the previous dataSize.
  data = value;
  if(value != null) dataSize = value.length;
}

/**
 * Sets the value stored at index x of the array, to the passed value.
 * 
 * @param value the value to set data to.
 * @param x the index to store the passed value in.
 * 
 */
public void setDataValue(float value, int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  data[x] = value;
}

/**
 * Returns the <B><CODE>byte</CODE></B> array representation of the data stored
 * in this array.
 * 
 * @return the <B><CODE>byte</CODE></B> array representation of the data stored
 * in this array.
 * 
 */
public byte[] byteValue()
{
  int x;
  int sz;
  byte[] temp;
  if(data == null) return null;
  sz = getDataSize();
  if(sz <= 0) return null;
  temp = new byte[sz];
  // Float.byteValue narrows through int, so 300.7f becomes 300 and then wraps to 44.
  for(x=0;x<sz;x++) temp[x] = (new Float(data[x])).byteValue();
  return(temp);
}

/**
 * Returns the <B><CODE>byte</CODE></B> representation of the data element
 * stored at x.
 * 
 * @param x the index of the desired value.
 * 
 * @return the <B><CODE>byte</CODE></B> representation of the data element
 * stored at x.
 * 
 */
public byte byteValue(int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  return((new Float(data[x])).byteValue());
}

/**
 * Converts the <B><CODE>byte</CODE></B> array passed to a
 * <B><CODE>float</CODE></B> array.
 * 
 * @param value the primitive <B><CODE>byte</CODE></B> array to convert to 
 * a <B><CODE>float</CODE></B> array.
 * 
 * @return the converted <B><CODE>float</CODE></B> array.
 * 
 */
private float[] convert2Float(byte[] value)
{
  int x;
  int sz;
  float[] temp;
  if(value == null) return null;
  sz = value.length;
  // Empty input returns null, so setDataValue(new byte[0]) leaves the object unset with dataSize
  // 0.
  if(sz <= 0) return null;
  temp = new float[sz];
  for(x=0;x<sz;x++) temp[x] = (new Byte(value[x])).floatValue();
  return(temp);
}

/**
 * Sets the value of stored data to be a copy of the passed <B><CODE>byte</CODE></B> array.
 * 
 * @param value <B><CODE>byte</CODE></B> array to set value of stored 
 * data to be a copy of. 
 *
 *
 */
public void setDataValue(byte[] value)
{
  // The stored array is a new float array; the caller's byte array is not kept.
  data = convert2Float(value);
  if(value != null) dataSize = value.length;
}

/**
 * Sets the value stored at index x of the array, to the passed value.
 * 
 * @param value the value to set data to.
 * @param x the index to store the passed value in.
 * 
 */
public void setDataValue(byte value, int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  data[x] = (new Byte(value)).floatValue();
}

/**
 * Returns the <B><CODE>short</CODE></B> array representation of the data stored
 * in this array.
 * 
 * @return the <B><CODE>short</CODE></B> array representation of the data stored
 * in this array.
 * 
 */
public short[] shortValue()
{
  int x;
  int sz;
  short[] temp;
  if(data == null) return null;
  sz = getDataSize();
  if(sz <= 0) return null;
  temp = new short[sz];
  // Float.shortValue narrows through int and wraps: 40000.0f becomes -25536.
  for(x=0;x<sz;x++) temp[x] = (new Float(data[x])).shortValue();
  return(temp);
}

/**
 * Returns the <B><CODE>short</CODE></B> representation of the data element
 * stored at x.
 * 
 * @param x the index of the desired value.
 * 
 * @return the <B><CODE>short</CODE></B> representation of the data element
 * stored at x.
 * 
 */
public short shortValue(int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  return((new Float(data[x])).shortValue());
}

/**
 * Converts the <B><CODE>short</CODE></B> array passed to a
 * <B><CODE>float</CODE></B> array.
 * 
 * @param value the primitive <B><CODE>short</CODE></B> array to convert to 
 * a <B><CODE>float</CODE></B> array.
 * 
 * @return the converted <B><CODE>float</CODE></B> array.
 * 
 */
private float[] convert2Float(short[] value)
{
  int x;
  int sz;
  float[] temp;
  if(value == null) return null;
  sz = value.length;
  if(sz <= 0) return null;
  temp = new float[sz];
  for(x=0;x<sz;x++) temp[x] = (new Short(value[x])).floatValue();
  return(temp);
}

/**
 * Sets the value of stored data to be a copy of the passed <B><CODE>short</CODE></B> array.
 * 
 * @param value <B><CODE>short</CODE></B> array to set value of stored 
 * data to be a copy of.
 * 
 */
public void setDataValue(short[] value)
{
  data = convert2Float(value);
  if(value != null) dataSize = value.length;
}

/**
 * Sets the value stored at index x of the array, to the passed value.
 * 
 * @param value the value to set data to.
 * @param x the index to store the passed value in.
 * 
 */
public void setDataValue(short value, int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  data[x] = (new Short(value)).floatValue();
}

/**
 * Returns the <B><CODE>int</CODE></B> array representation of the data stored
 * in this array.
 * 
 * @return the <B><CODE>int</CODE></B> array representation of the data stored
 * in this array.
 * 
 */
public int[] intValue()
{
  int x;
  int sz;
  int[] temp;
  if(data == null) return null;
  sz = getDataSize();
  if(sz <= 0) return null;
  temp = new int[sz];
  // The fraction is dropped, NaN gives 0, and values past the int range clamp to Integer.MAX_VALUE
  // or Integer.MIN_VALUE.
  for(x=0;x<sz;x++) temp[x] = (new Float(data[x])).intValue();
  return(temp);
}

/**
 * Returns the <B><CODE>int</CODE></B> representation of the data element
 * stored at x.
 * 
 * @param x the index of the desired value.
 * 
 * @return the <B><CODE>int</CODE></B> representation of the data element
 * stored at x.
 * 
 */
public int intValue(int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  return((new Float(data[x])).intValue());
}

/**
 * Converts the <B><CODE>int</CODE></B> array passed to a
 * <B><CODE>float</CODE></B> array.
 * 
 * @param value the primitive <B><CODE>int</CODE></B> array to convert to 
 * a <B><CODE>float</CODE></B> array.
 * 
 * @return the converted <B><CODE>float</CODE></B> array.
 * 
 */
private float[] convert2Float(int[] value)
{
  int x;
  int sz;
  float[] temp;
  if(value == null) return null;
  sz = value.length;
  if(sz <= 0) return null;
  temp = new float[sz];
  // Ints beyond 2^24 in magnitude are rounded: 16777217 becomes 16777216.
  for(x=0;x<sz;x++) temp[x] = (new Integer(value[x])).floatValue();
  return(temp);
}

/**
 * Sets the value of stored data to be a copy of the passed <B><CODE>int</CODE></B> array.
 * 
 * @param value <B><CODE>int</CODE></B> array to set value of stored 
 * data to be a copy of.
 * 
 */
public void setDataValue(int[] value)
{
  data = convert2Float(value);
  if(value != null) dataSize = value.length;
}

/**
 * Sets the value stored at index x of the array, to the passed value.
 * 
 * @param value the value to set data to.
 * @param x the index to store the passed value in.
 * 
 */
public void setDataValue(int value, int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  data[x] = (new Integer(value)).floatValue();
}

/**
 * Returns the <B><CODE>long</CODE></B> array representation of the data stored
 * in this array.
 * 
 * @return the <B><CODE>long</CODE></B> array representation of the data stored
 * in this array.
 * 
 */
public long[] longValue()
{
  int x;
  int sz;
  long[] temp;
  if(data == null) return null;
  sz = getDataSize();
  if(sz <= 0) return null;
  temp = new long[sz];
  // The fraction is dropped, NaN gives 0, and values past the long range clamp to the long limits.
  for(x=0;x<sz;x++) temp[x] = (new Float(data[x])).longValue();
  return(temp);
}

/**
 * Returns the <B><CODE>long</CODE></B> representation of the data element
 * stored at x.
 * 
 * @param x the index of the desired value.
 * 
 * @return the <B><CODE>long</CODE></B> representation of the data element
 * stored at x.
 * 
 */
public long longValue(int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  return((new Float(data[x])).longValue());
}

/**
 * Converts the <B><CODE>long</CODE></B> array passed to a
 * <B><CODE>float</CODE></B> array.
 * 
 * @param value the primitive <B><CODE>long</CODE></B> array to convert to 
 * a <B><CODE>float</CODE></B> array.
 * 
 * @return the converted <B><CODE>float</CODE></B> array.
 * 
 */
private float[] convert2Float(long[] value)
{
  int x;
  int sz;
  float[] temp;
  if(value == null) return null;
  sz = value.length;
  if(sz <= 0) return null;
  temp = new float[sz];
  // Longs beyond 2^24 in magnitude are rounded to the nearest float, as with ints.
  for(x=0;x<sz;x++) temp[x] = (new Long(value[x])).floatValue();
  return(temp);
}

/**
 * Sets the value of stored data to be a copy of the passed <B><CODE>long</CODE></B> array.
 * 
 * @param value <B><CODE>long</CODE></B> array to set value of stored 
 * data to be a copy of.
 * 
 */
public void setDataValue(long[] value)
{
  data = convert2Float(value);
  if(value != null) dataSize = value.length;
}

/**
 * Sets the value stored at index x of the array, to the passed value.
 * 
 * @param value the value to set data to.
 * @param x the index to store the passed value in.
 * 
 */
public void setDataValue(long value, int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  data[x] = (new Long(value)).floatValue();
}

/**
 * Returns the <B><CODE>double</CODE></B> array representation of the data stored
 * in this array.
 * 
 * @return the <B><CODE>double</CODE></B> array representation of the data stored
 * in this array.
 * 
 */
public double[] doubleValue()
{
  int x;
  int sz;
  double[] temp;
  if(data == null) return null;
  sz = getDataSize();
  if(sz <= 0) return null;
  temp = new double[sz];
  for(x=0;x<sz;x++) temp[x] = (new Float(data[x])).doubleValue();
  return(temp);
}

/**
 * Returns the <B><CODE>double</CODE></B> representation of the data element
 * stored at x.
 * 
 * @param x the index of the desired value.
 * 
 * @return the <B><CODE>double</CODE></B> representation of the data element
 * stored at x.
 * 
 */
public double doubleValue(int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  return((new Float(data[x])).doubleValue());
}

/**
 * Converts the <B><CODE>double</CODE></B> array passed to a
 * <B><CODE>float</CODE></B> array.
 * 
 * @param value the primitive <B><CODE>double</CODE></B> array to convert to 
 * a <B><CODE>float</CODE></B> array.
 * 
 * @return the converted <B><CODE>float</CODE></B> array.
 * 
 */
public float[] convert2Float(double[] value)
{
  int x;
  int sz;
  float[] temp;
  if(value == null) return null;
  sz = value.length;
  if(sz <= 0) return null;
  temp = new float[sz];
  // Narrowing rounds to float precision, and magnitudes beyond Float.MAX_VALUE become infinity.
  for(x=0;x<sz;x++) temp[x] = (new Double(value[x])).floatValue();
  return(temp);
}
/**
 * Sets the value of stored data to be a copy of the passed <B><CODE>double</CODE></B> array.
 * 
 * @param value <B><CODE>double</CODE></B> array to set value of stored 
 * data to be a copy of.
 * 
 */
public void setDataValue(double[] value)
{
  data = convert2Float(value);
  if(value != null) dataSize = value.length;
}

/**
 * Sets the value stored at index x of the array, to the passed value.
 * 
 * @param value the value to set data to.
 * @param x the index to store the passed value in.
 * 
 */
public void setDataValue(double value, int x)
{
  if((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x,0));
  data[x] = (new Double(value)).floatValue();
}

/**
 * Reads from the passed DataInput, placing the new values in this object's data array.  
 * If rdSize is greater than this object's data size, then rdSize is set to the
 * data size.
 * 
 * @param din the data source to read from.
 * @param xID the index to place the first data at.
 * @param rdSize the number of elements of stored primitive type to read.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void readByte(DataInput din, int xID, int rdSize) throws IOException
{
  int i;
  byte value;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  // Testing the sum for < 0 catches int overflow as well as negative counts: xID 10 with rdSize
  // Integer.MAX_VALUE wraps to a negative sum and is rejected. With the test above, every index
  // written lies in [0, dataSize), so xID may equal dataSize only for a zero-length read.
  if(((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));
  if(getDataSize() < rdSize) rdSize = getDataSize();
  for(i=0;i<rdSize;i++) 
  {
    // A byte fits exactly in a float. One byte is consumed per element, and if the input ends
    // partway the elements stored before the failure keep their new values.
    value = din.readByte();    setDataValue(value, i+xID);
  }
}

/**
 * Writes to the passed DataOutput the data values of the stored primitive types.
 * 
 * @param dout the data sink to write to.
 * @param xID the index to get the first data from.
 * @param wrtSize the number of elements of stored primitive type to write.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void writeByte(DataOutput dout, int xID, int wrtSize) throws IOException
{
  int i;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  // The same bounds rule as the reads: the < 0 test rejects an xID+wrtSize that overflows int, and
  // xID equal to dataSize passes only when nothing is written.
  if(((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));
  if(getDataSize() < wrtSize) wrtSize = getDataSize();
  byte value;
  for(i=0;i<wrtSize;i++) 
  {
    // One byte is written per element through byteValue, so values outside -128..127 wrap before
    // writing.
    value = byteValue(i+xID);
    dout.writeByte(value);
  }
}

/**
 * Reads from the passed DataInput, placing the new values in this object's data array.
 * If rdSize is greater than this object's data size, then rdSize is set to the
 * data size.
 * 
 * @param din the data source to read from.
 * @param xID the index to place the first data at.
 * @param rdSize the number of elements of stored primitive type to read.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void readShort(DataInput din, int xID, int rdSize) throws IOException
{
  int i;
  short value;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));
  if(getDataSize() < rdSize) rdSize = getDataSize();
  for(i=0;i<rdSize;i++) 
  {
    // Two bytes are consumed per element and a short converts to float exactly. A failure partway
    // leaves earlier elements already changed.
    value = din.readShort();    setDataValue(value, i+xID);
  }
}

/**
 * Writes to the passed DataOutput the data values of the stored primitive types.
 * 
 * @param dout the data sink to write to.
 * @param xID the index to get the first data from.
 * @param wrtSize the number of elements of stored primitive type to write.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void writeShort(DataOutput dout, int xID, int wrtSize) throws IOException
{
  int i;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));
  if(getDataSize() < wrtSize) wrtSize = getDataSize();
  short value;
  for(i=0;i<wrtSize;i++) 
  {
    // Two bytes are written per element through shortValue, so values outside the short range
    // wrap.
    value = shortValue(i+xID);
    dout.writeShort(value);
  }
}

/**
 * Reads from the passed DataInput, placing the new values in this object's data array.
 * If rdSize is greater than this object's data size, then rdSize is set to the
 * data size.
 * 
 * @param din the data source to read from.
 * @param xID the index to place the first data at.
 * @param rdSize the number of elements of stored primitive type to read.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void readInt(DataInput din, int xID, int rdSize) throws IOException
{
  int i;
  int value;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));
  if(getDataSize() < rdSize) rdSize = getDataSize();
  for(i=0;i<rdSize;i++) 
  {
    // Four bytes are consumed per element. The int is rounded to float, so magnitudes above 2^24
    // may change: 16777217 is stored as 16777216.
    value = din.readInt();    setDataValue(value, i+xID);
  }
}

/**
 * Writes to the passed DataOutput the data values of the stored primitive types.
 * 
 * @param dout the data sink to write to.
 * @param xID the index to get the first data from.
 * @param wrtSize the number of elements of stored primitive type to write.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void writeInt(DataOutput dout, int xID, int wrtSize) throws IOException
{
  int i;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));
  if(getDataSize() < wrtSize) wrtSize = getDataSize();
  int value;
  for(i=0;i<wrtSize;i++) 
  {
    // Four bytes are written per element. intValue drops the fraction, clamps at the int limits
    // and turns NaN into 0.
    value = intValue(i+xID);
    dout.writeInt(value);
  }
}

/**
 * Reads from the passed DataInput, placing the new values in this object's data array.
 * If rdSize is greater than this object's data size, then rdSize is set to the
 * data size.
 * 
 * @param din the data source to read from.
 * @param xID the index to place the first data at.
 * @param rdSize the number of elements of stored primitive type to read.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void readLong(DataInput din, int xID, int rdSize) throws IOException
{
  int i;
  long value;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));
  if(getDataSize() < rdSize) rdSize = getDataSize();
  for(i=0;i<rdSize;i++) 
  {
    // Eight bytes are consumed per element, and the long is rounded to float in the same way, so
    // 16777217 becomes 16777216.
    value = din.readLong();    setDataValue(value, i+xID);
  }
}

/**
 * Writes to the passed DataOutput the data values of the stored primitive types.
 * 
 * @param dout the data sink to write to.
 * @param xID the index to get the first data from.
 * @param wrtSize the number of elements of stored primitive type to write.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void writeLong(DataOutput dout, int xID, int wrtSize) throws IOException
{
  int i;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));
  if(getDataSize() < wrtSize) wrtSize = getDataSize();
  long value;
  for(i=0;i<wrtSize;i++) 
  {
    // Eight bytes are written per element. longValue drops the fraction, clamps at the long limits
    // and turns NaN into 0.
    value = longValue(i+xID);
    dout.writeLong(value);
  }
}

/**
 * Reads from the passed DataInput, placing the new values in this object's data array.
 * If rdSize is greater than this object's data size, then rdSize is set to the
 * data size.
 * 
 * @param din the data source to read from.
 * @param xID the index to place the first data at.
 * @param rdSize the number of elements of stored primitive type to read.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void readFloat(DataInput din, int xID, int rdSize) throws IOException
{
  int i;
  float value;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));
  if(getDataSize() < rdSize) rdSize = getDataSize();
  for(i=0;i<rdSize;i++) 
  {
    // Four bytes are consumed per element with no conversion, so a value written by writeFloat
    // reads back unchanged.
    value = din.readFloat();    setDataValue(value, i+xID);
  }
}

/**
 * Writes to the passed DataOutput the data values of the stored primitive types.
 * 
 * @param dout the data sink to write to.
 * @param xID the index to get the first data from.
 * @param wrtSize the number of elements of stored primitive type to write.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void writeFloat(DataOutput dout, int xID, int wrtSize) throws IOException
{
  int i;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));
  if(getDataSize() < wrtSize) wrtSize = getDataSize();
  float value;
  for(i=0;i<wrtSize;i++) 
  {
    // Four bytes are written per element, matching getElementByteSize().
    value = floatValue(i+xID);
    dout.writeFloat(value);
  }
}

/**
 * Reads from the passed DataInput, placing the new values in this object's data array.
 * If rdSize is greater than this object's data size, then rdSize is set to the
 * data size.
 * 
 * @param din the data source to read from.
 * @param xID the index to place the first data at.
 * @param rdSize the number of elements of stored primitive type to read.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void readDouble(DataInput din, int xID, int rdSize) throws IOException
{
  int i;
  double value;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+rdSize) < 0) || ((xID+rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));
  if(getDataSize() < rdSize) rdSize = getDataSize();
  for(i=0;i<rdSize;i++) 
  {
    // Eight bytes are consumed per element. The double is narrowed to float, losing precision, and
    // magnitudes beyond the float range become infinity.
    value = din.readDouble();    setDataValue(value, i+xID);
  }
}

/**
 * Writes to the passed DataOutput the data values of the stored primitive types.
 * 
 * @param dout the data sink to write to.
 * @param xID the index to get the first data from.
 * @param wrtSize the number of elements of stored primitive type to write.
 * 
 * @exception IOException is thrown if an I/O error occurs.
 * 
 */
public void writeDouble(DataOutput dout, int xID, int wrtSize) throws IOException
{
  int i;
  if((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
  if(((xID+wrtSize) < 0) || ((xID+wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));
  if(getDataSize() < wrtSize) wrtSize = getDataSize();
  double value;
  for(i=0;i<wrtSize;i++) 
  {
    // Eight bytes are written per element. Widening a float to double is exact.
    value = doubleValue(i+xID);
    dout.writeDouble(value);
  }
}

}
