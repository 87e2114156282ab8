package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * This interface defines methods useful for interacting with the stored data.
 *
 * <P> <B>See Also:</B> 
 * <UL>
 *     <LI> <A href="FloatData1D.html"><B><CODE>FloatData1D</CODE></B></A>
 * </UL>
 * 
 */
public interface IData1D 
{
  
  /**
   * Sets the size of this object.  This size is only that actually will be
   * returned to calling methods.
   * 
   * @param sz the size of the stored data array. 
   * 
   */
  public void setDataSize(int sz);

  /**
   * Returns the size of this data array object.
   * 
   * @return the size of this data array object.
   * 
   */
  public int getDataSize();

  /**
   * Returns the length of the stored data array.
   * 
   * @return the length of the stored data array.
   * 
   */
  public int getDataLength();

  /**
   * Returns a boolean indicating if the this data array object has been set.  That is, 
   * if the stored array != <B><CODE>null</CODE></B>.
   * 
   * @return true if the stored array != <B><CODE>null</CODE></B>.
   * 
   */
  public boolean isEmpty();
  
  /**
   * Checks if the value passed in an equivalent data array, returning true if and only if
   * equivalent.
   * 
   * @param value the value to be compared with.
   * 
   * @return true if and only if the value passed in an equivalent data array.
   * 
   */
  public boolean equals(Object value);
  
  /**
   * Returns a <B><CODE>String</CODE></B> representation of this value.
   * 
   * @return a <B><CODE>String</CODE></B> representation of this value.
   * 
   */
  public String toString();

  /**
   * Returns a <B><CODE>String</CODE></B> representation of this value, formatted
   * using the passed CStyleFormat object.
   * 
   * @param cf the CStyleFormat object to use to format this <CODE>String</CODE>.
   * 
   * @return a <B><CODE>String</CODE></B> representation of this value.
   * 
   */
  public String toString(CStyleFormat cf);

  /**
   * Returns this primitive types representation.  
   * 
   * @return the primitive datatype for this data structure.
   * 
   */
  public String primitiveString();
  
  /**
   * Returns the number of data elements of "stored primitive types" this
   * structure will use.
   * 
   * @return the number of data elements of "stored primitive types" this
   * structure will use to store a single data element on disk.
   * 
   */
  public int getElementByteSize();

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
  public IData1D getCopy(boolean doCopyElements);
  
  /**
   * Returns a copy of this object with its data section as large as passed parameter.
   * 
   * @param sz the size to make the stored data array.
   * 
   * @return the newly created copy.
   * 
   */
  public IData1D getCopy(int sz);
  
  /**
   * Performs the test:  <CODE>return(data[thisID]	 == b.data[bID]);</CODE>.
   * 
   * @param thisID the index into this object's data with which to do the test.
   * @param b the data array object with which to do the test.
   * @param bID the index into the <i>b</i> object's data with which to do the test.
   * 
   * @return true <CODE>if return(data[thisID]	 == b.data[bID]);</CODE>
   * 
   */
  public boolean isEquals(int thisID, IData1D b, int bID);
  
  /**
   * Performs the test:  <CODE>return(data[thisID]	 < b.data[bID]);</CODE>.
   * 
   * @param thisID the index into this object's data with which to do the test.
   * @param b the data array object with which to do the test.
   * @param bID the index into the <i>b</i> object's data with which to do the test.
   * 
   * @return true <CODE>if return(data[thisID]	 < b.data[bID]);</CODE>
   * 
   */
  public boolean isLessThan(int thisID, IData1D b, int bID);
  
  /**
   * Performs the test:  <CODE>return(data[thisID]	 <= b.data[bID]);</CODE>.
   * 
   * @param thisID the index into this object's data with which to do the test.
   * @param b the data array object with which to do the test.
   * @param bID the index into the <i>b</i> object's data with which to do the test.
   * 
   * @return true <CODE>if return(data[thisID]	 <= b.data[bID]);</CODE>
   * 
   */
  public boolean isLessThanOrEquals(int thisID, IData1D b, int bID);
  
  /**
   * Performs the test:  <CODE>return(data[thisID]	 > b.data[bID]);</CODE>.
   * 
   * @param thisID the index into this object's data with which to do the test.
   * @param b the data array object with which to do the test.
   * @param bID the index into the <i>b</i> object's data with which to do the test.
   * 
   * @return true <CODE>if return(data[thisID]	 > b.data[bID]);</CODE>
   * 
   */
  public boolean isGreaterThan(int thisID, IData1D b, int bID);

  /**
   * Performs the test:  <CODE>return(data[thisID]	 >= b.data[bID]);</CODE>.
   * 
   * @param thisID the index into this object's data with which to do the test.
   * @param b the data array object with which to do the test.
   * @param bID the index into the <i>b</i> object's data with which to do the test.
   * 
   * @return true <CODE>if return(data[thisID]	 >= b.data[bID]);</CODE>
   * 
   */
  public boolean isGreaterThanOrEquals(int thisID, IData1D b, int bID);

  /**
   * Performes the test of minimum value.
   * 
   * @return the index whose value is the minimum value.
   * 
   */
  public int get1DMin();
  
  /**
   * Performes the test of maximum value.
   * 
   * @return the index whose value is the maximum value.
   * 
   */
  public int get1DMax();

  /**
   * Returns the <A href="Number.html">Number</A> object representation of the data object stored
   * at index x of this array.
   * 
   * @param x the index of data element to be returned.
   * 
   * @return the <B><CODE>Number</CODE></B> object representation of the data object stored
   * at index x of this array.
   * 
   */
  public Number numberValue(int x);
  
  /**
   * Returns the <B><CODE>byte</CODE></B> array representation of the data stored
   * in this array.
   * 
   * @return the <B><CODE>byte</CODE></B> array representation of the data stored
   * in this array.
   * 
   */
  public byte[] byteValue();
  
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
  public byte byteValue(int x);
  
  /**
   * Sets the value of stored data to be a copy of the passed <B><CODE>byte</CODE></B> array.
   * 
   * @param value <B><CODE>byte</CODE></B> array to set value of stored 
   * data to be a copy of.
   * 
   */
  public void setDataValue(byte[] value);
  
  /**
   * Sets the value stored at index x of the array, to the passed value.
   * 
   * @param value the value to set data to.
   * @param x the index to store the passed value in.
   * 
   */
  public void setDataValue(byte value, int x);

  /**
   * Returns the <B><CODE>short</CODE></B> array representation of the data stored
   * in this array.
   * 
   * @return the <B><CODE>short</CODE></B> array representation of the data stored
   * in this array.
   * 
   */
  public short[] shortValue();
  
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
  public short shortValue(int x);
  
  /**
   * Sets the value of stored data to be a copy of the passed <B><CODE>short</CODE></B> array.
   * 
   * @param value <B><CODE>short</CODE></B> array to set value of stored 
   * data to be a copy of.
   * 
   */
  public void setDataValue(short[] value);
  
  /**
   * Sets the value stored at index x of the array, to the passed value.
   * 
   * @param value the value to set data to.
   * @param x the index to store the passed value in.
   * 
   */
  public void setDataValue(short value, int x);

  /**
   * Returns the <B><CODE>int</CODE></B> array representation of the data stored
   * in this array.
   * 
   * @return the <B><CODE>int</CODE></B> array representation of the data stored
   * in this array.
   * 
   */
  public int[] intValue();
  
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
  public int intValue(int x);
  
  /**
   * Sets the value of stored data to be a copy of the passed <B><CODE>int</CODE></B> array.
   * 
   * @param value <B><CODE>int</CODE></B> array to set value of stored 
   * data to be a copy of.
   * 
   */
  public void setDataValue(int[] value);
  
  /**
   * Sets the value stored at index x of the array, to the passed value.
   * 
   * @param value the value to set data to.
   * @param x the index to store the passed value in.
   * 
   */
  public void setDataValue(int value, int x);

  /**
   * Returns the <B><CODE>long</CODE></B> array representation of the data stored
   * in this array.
   * 
   * @return the <B><CODE>long</CODE></B> array representation of the data stored
   * in this array.
   * 
   */
  public long[] longValue();
  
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
  public long longValue(int x);
  
  /**
   * Sets the value of stored data to be a copy of the passed <B><CODE>long</CODE></B> array.
   * 
   * @param value <B><CODE>long</CODE></B> array to set value of stored 
   * data to be a copy of.
   * 
   */
  public void setDataValue(long[] value);
  
  /**
   * Sets the value stored at index x of the array, to the passed value.
   * 
   * @param value the value to set data to.
   * @param x the index to store the passed value in.
   * 
   */
  public void setDataValue(long value, int x);

  /**
   * Returns the <B><CODE>float</CODE></B> array representation of the data stored
   * in this array.
   * 
   * @return the <B><CODE>float</CODE></B> array representation of the data stored
   * in this array.
   * 
   */
  public float[] floatValue();
  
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
  public float floatValue(int x);
  
  /**
   * Sets the value of stored data to be a copy of the passed <B><CODE>float</CODE></B> array.
   *
   * @param value the <B><CODE>float</CODE></B> array to set this object's stored data to.
   * 
   */
  public void setDataValue(float[] value);
  
  /**
   * Sets the value stored at index x of the array, to the passed value.
   * 
   * @param value the value to set data to.
   * @param x the index to store the passed value in.
   * 
   */
  public void setDataValue(float value, int x);

  /**
   * Returns the <B><CODE>double</CODE></B> array representation of the data stored
   * in this array.
   * 
   * @return the <B><CODE>double</CODE></B> array representation of the data stored
   * in this array.
   * 
   */
  public double[] doubleValue();
  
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
  public double doubleValue(int x);
  
  /**
   * Sets the value of stored data to be a copy of the passed <B><CODE>double</CODE></B> array.
   * 
   * @param value <B><CODE>double</CODE></B> array to set value of stored 
   * data to be a copy of.
   * 
   */
  public void setDataValue(double[] value);
  
  /**
   * Sets the value stored at index x of the array, to the passed value.
   * 
   * @param value the value to set data to.
   * @param x the index to store the passed value in.
   * 
   */
  public void setDataValue(double value, int x);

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
  public void readByte(DataInput din, int xID, int rdSize) throws IOException;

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
  public void writeByte(DataOutput dout, int xID, int wrtSize) throws IOException;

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
  public void readShort(DataInput din, int xID, int rdSize) throws IOException;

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
  public void writeShort(DataOutput dout, int xID, int wrtSize) throws IOException;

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
  public void readInt(DataInput din, int xID, int rdSize) throws IOException;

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
  public void writeInt(DataOutput dout, int xID, int wrtSize) throws IOException;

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
  public void readLong(DataInput din, int xID, int rdSize) throws IOException;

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
  public void writeLong(DataOutput dout, int xID, int wrtSize) throws IOException;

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
  public void readFloat(DataInput din, int xID, int rdSize) throws IOException;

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
  public void writeFloat(DataOutput dout, int xID, int wrtSize) throws IOException;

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
  public void readDouble(DataInput din, int xID, int rdSize) throws IOException;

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
  public void writeDouble(DataOutput dout, int xID, int wrtSize) throws IOException;

}
