package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** IntData1D is an implementation of IData1D which manages and manipulates a 1D array
 * of int data. Most of the automatic data conversion methods are implemented 
 * with this class.
 */

public class IntData1D implements IData1D
{
//	------------------------------   Data Declarations   ---------------------------------

	private int[] data;
	private int dataSize;

//	------------------------------   Constructors   --------------------------------------

	/** Create a Data1D with sz elements assigned. 
	 *
	 * @param sz The number of elements assigned.
	 */
	public IntData1D(int sz)
	{
		// The array is allocated zero-filled. A size of 0 allocates nothing.
		this.setDataSize(sz);
	}
	/** Create an empty Data1D. 
	 */
	public IntData1D()
	{
		// dataSize keeps its default of 0.
		data = null;
	}

//	------------------------------   General Methods   -----------------------------------

	/** Set the 1D dataSize, but only enlarge data capacity, not shrink it, as that will
	 * reuse the old data, if possible. 
	 *
	 * @param sz The number of elements assigned to this collection of data.
	 */
	public void setDataSize(int sz)
	{
		// dataSize is set before the capacity test. Shrinking keeps the old array, so values past
		// the new size remain in it. Growing allocates a fresh, zero-filled array and drops all
		// old values, even those below the old size.
		dataSize = sz;
		// With no array the capacity reads as 0, so a size of 0 on a new object leaves data null
		// and isEmpty stays true.
		if (getDataLength() < sz)
			data = new int[sz];
	}
	/** Get the size, or number of valid elements of data currently assigned to this object.
	 *
	 * @return The size or number of valid elements of data currently assigned to this object.
	 */
	public int getDataSize()
	{
		return dataSize;
	}
	/** Get the capacity of data currently assigned.
	 *
	 * @return The capacity of data currently assigned.
	 */
	public int getDataLength()
	{
		if (data != null)
			return data.length;
		else
			return 0;
	}
	/** Return true if no data array is assigned.
	 *
	 * @return true if no data array is assigned.
	 */
	public boolean isEmpty()
	{
		// This tests for an array, not for dataSize. An object shrunk to size 0 by setDataSize
		// still reports false here.
		if (data == null)
			return true;
		else
			return false;
	}
	/** If true is returned, this object is considered equal to the incoming. The methodology for comparison is dependant on type,
	 * and is usually descriptive of the contents and not the objects. By implementation default does not imply equality for all types.
	 *
	 * @return true if this object is considered equal to the incoming value.
	 */
	public boolean equals(Object value)
	{
		// Only IntData1D instances can match, and only the first dataSize values are compared.
		// Stale values between dataSize and the capacity do not affect equality.
		if (value == null || !(value instanceof IntData1D) || (getDataSize() != ((IData1D)value).getDataSize()))
			return false;
		IntData1D intValue = (IntData1D)value;
		int sz = getDataSize();
		for (int i = 0; i < sz; i++)
			if (data[i] != intValue.data[i])
				return false;
		return true;
	}
	/** Generate a descriptive string.
	 *
	 * @return A descriptive string.
	 */
	public String toString()
	{
    return "(IntData1D)  "+toString((CStyleFormat)null);
	}
	/** Generate a descriptive string based on the passed CStyleFormat.
	 *
	 * @param cf A CStyleFormat determining the formatting of the string.
	 * @return A descriptive string.
	 */
	public String toString(CStyleFormat cf)
	{
		// A null format falls back to a 6-wide decimal field.
		if (cf == null)
			cf = new CStyleFormat("%6d");
		StringBuffer sBuff = new StringBuffer();
		sBuff.append("dataSize= "+getDataSize()+"  dataLength= "+getDataLength()+"\n");
		sBuff.append("   ");
		for(int i = 0; i < getDataSize(); i++)
		{
			// Every tenth value starts a new indented line, so values 10 and 20 begin the second
			// and third rows.
			if (i != 0 && i%10 == 0)
				sBuff.append("\n   ");
			sBuff.append(cf.format(data[i])+"  ");
		}
		sBuff.append("\n");
		return sBuff.toString();
	}
	/** Return the String representation of the primitive class, byte, int, short, long, float, double, and boolean..
	 *
	 * @return A String representation of the primitive class,
	 */
	public String primitiveString()
	{
		return "int";
	}
	/** Return the size in bytes of the Primitive class.

	 * @return The size in bytes of the Primitive class.
	 */
	public final int getElementByteSize()
	{
		// Integer.SIZE is 32 bits, so this returns 4.
		return Integer.SIZE/8;
	}
	/** Returns a copy of this Data1D with sz elements assigned but not filled.
	 *
	 * @param sz The number of elements assigned in the returned Data1D.
	 *
	 * @return  A copy of this Data1D with sz elements assigned but not filled.
	 */
	public IData1D getCopy(int sz)
	{
		// Only the element type carries over. The new array is zero-filled and shares nothing with
		// this object.
		return new IntData1D(sz);
	}
	/** Returns a copy of this Data1D. Only the array structure is copied and not the contents, unless doCopyElements is true.
	 *
	 * @param doCopyElements If true, the contents are copied, else they are not.
	 *
	 * @return  A copy of this Data1D. Only the array structure is copied and not the contents, unless doCopyElements is true.
	 */
	public IData1D getCopy(boolean doCopyElements)
	{
		IData1D data1D = new IntData1D();
		int dataSize = getDataSize();
		// An empty source yields a copy with no array, which isEmpty reports as empty.
		if (dataSize == 0)
			return data1D;
		// The copy's capacity equals this object's dataSize, not its capacity. Without element
		// copying, its values are all 0.
		data1D.setDataSize(dataSize);
		if (doCopyElements)
			for(int i = 0; i < dataSize; i++)
				data1D.setDataValue(intValue(i), i);
		return data1D;
	}
	/** Return true if thisID's value is less than the argument b's value at bID, else return false. 
	 *
	 * @param thisID The index to the value of this object to be compared with.
	 * @param b The incoming Data1D from which the right hand side of the comparison is derived.
	 * @param bID The index to the value of b to be compared with.
	 *
	 * @return The true if thisID's value is less than b's value at bID, else return false. 
	 */
	public boolean isLessThan(int thisID, IData1D b, int bID)
	{
		// b's value is taken as an int, so the comparison is always made in int, whatever b's
		// primitive type.
		return isLessThan(thisID, b.intValue(bID));
	}
	/** Return true if thisID's value is less than the argument value, else return false. 
	 *
	 * @param thisID The index to the value of this object to be compared with.
	 * @param value a int value to be compared with this vlaue at thisID.
	 *
	 * @return The true if thisID's value is less than the argument value, else return false. 
	 */
	public boolean isLessThan(int thisID, int value)
	{
		// The array is indexed directly, bounded by capacity rather than dataSize, so unlike
		// intValue(int) no RangeIDException is raised here.
		return data[thisID] < value;
	}
	/** Return true if thisID's value is less than or equal to the argument b's value at bID, else return false. 
	 *
	 * @param thisID The index to the value of this object to be compared with.
	 * @param b The incoming Data1D from which the right hand side of the comparison is derived.
	 * @param bID The index to the value of b to be compared with.
	 *
	 * @return The true if thisID's value is less than or equal to b's value at bID, else return false. 
	 */
	public boolean isLessThanOrEquals(int thisID, IData1D b, int bID)
	{
		return isLessThanOrEquals(thisID, b.intValue(bID));
	}
	/** Return true if thisID's value is less than or equal to the argument value, else return false. 
	 *
	 * @param thisID The index to the value of this object to be compared with.
	 * @param value a int value to be compared with this vlaue at thisID.
	 *
	 * @return The true if thisID's value is less than or equal to the argument value, else return false. 
	 */
	public boolean isLessThanOrEquals(int thisID, int value)
	{
		return data[thisID] <= value;
	}
	/** Return true if thisID's value is greater than to the argument b's value at bID, else return false. 
	 *
	 * @param thisID The index to the value of this object to be compared with.
	 * @param b The incoming Data1D from which the right hand side of the comparison is derived.
	 * @param bID The index to the value of b to be compared with.
	 *
	 * @return The true if thisID's value is greater than to b's value at bID, else return false. 
	 */
	public boolean isGreaterThan(int thisID, IData1D b, int bID)
	{
		return isGreaterThan(thisID, b.intValue(bID));
	}
	/** Return true if thisID's value is greater than the argument value, else return false. 
	 *
	 * @param thisID The index to the value of this object to be compared with.
	 * @param value a int value to be compared with this vlaue at thisID.
	 *
	 * @return The true if thisID's value is greater than the argument value, else return false. 
	 */
	public boolean isGreaterThan(int thisID, int value)
	{
		return data[thisID] > value;
	}
	/** Return true if thisID's value is greater than or equal to the argument b's value at bID, else return false. 
	 *
	 * @param thisID The index to the value of this object to be compared with.
	 * @param b The incoming Data1D from which the right hand side of the comparison is derived.
	 * @param bID The index to the value of b to be compared with.
	 *
	 * @return The true if thisID's value is greater than or equal to b's value at bID, else return false. 
	 */
	public boolean isGreaterThanOrEquals(int thisID, IData1D b, int bID)
	{
		return isGreaterThanOrEquals(thisID, b.intValue(bID));
	}
	/** Return true if thisID's value is greater than or equal to the argument value, else return false. 
	 *
	 * @param thisID The index to the vlaue of this object to be compared with.
	 * @param value a int value to be compared with this vlaue at thisID.
	 *
	 * @return The true if thisID's value is greater than or equal to the argument value, else return false. 
	 */
	public boolean isGreaterThanOrEquals(int thisID, int value)
	{
		return data[thisID] >= value;
	}
	/** Return true if thisID's value is equal to the argument b's value at bID, else return false. 
	 *
	 * @param thisID The index to the value of this object to be compared with.
	 * @param b The incoming Data1D from which the right hand side of the comparison is derived.
	 * @param bID The index to the value of b to be compared with.
	 *
	 * @return The true if thisID's value is equal to b's value at bID, else return false. 
	 */
	public boolean isEquals(int thisID, IData1D b, int bID)
	{
		return isEquals(thisID, b.intValue(bID));
	}
	/** Return true if thisID's value is equal to the argument value, else return false. 
	 *
	 * @param thisID The index to the value of this object to be compared with.
	 * @param value a int value to be compared with this vlaue at thisID.
	 *
	 * @return The true if thisID's value is equal to the argument value, else return false. 
	 */
	public boolean isEquals(int thisID, int value)
	{
		return data[thisID] == value;
	}

	/** Return the index to the smallest value, or -1 if there is no data. 
	 *
	 * @return The index to the smallest value.
	 */
	public int get1DMin()
	{
		// The result is -1 when there is no data. The strict test keeps the first index when
		// values tie.
		int minID = -1;
		int minValue = Integer.MAX_VALUE;
		int dataSize = getDataSize();
		for(int i = 0; i < dataSize; i++)
			if (minID < 0 || data[i] < minValue)
			{
				minID = i;
				minValue = data[i];
			}
		return minID;
	}
	/** Return the index to the largest value. 
	 *
	 * @return The index to the largest value.
	 */
	public int get1DMax()
	{
		// With no data the result is -1, as get1DMin returns. The strict test keeps the
		// first index when values tie.
		int maxID = getDataSize() == 0 ? -1 : 0;
		int maxValue = Integer.MIN_VALUE;
		int dataSize = getDataSize();
		for(int i = 0; i < dataSize; i++)
			if (data[i] > maxValue)
			{
				maxID = i;
				maxValue = data[i];
			}
		return maxID;
	}
	/** Return the Number type associated with the current primitive class of IData1D. If the x value is outside the data array, null is returned.
	 *
	 * @param x The index to the value to be converted to a Number.

	 * @return The Number type associated with the current primitive class of IData1D. If the x value is outside the data array, null is returned.
	 */
	public Number numberValue(int x)
	{
		// This is bounded by the array capacity, not by dataSize, so slots past the size but
		// inside the array are still returned.
		if (x < 0 || x >= getDataLength())
			return null;
		else
			return new Integer(data[x]);
	}
	/** Return the data array as a int[]. 
	 *
	 * @return The data array as a int[].
	 */
	public int[] intValue()
	{
		// The internal array itself is returned, not a copy, and its length can exceed dataSize.
		// Writes through it change this object.
		return data;
	}
    /** Return the vlaue for element id idx of data as a int. 
	 *
	 * @return The value for element n data array as a int.
	 */
	public int intValue(int x)
	{
		if (x >= 0 && x < dataSize)
			return data[x];
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Set the int as the data. 
	 */
	public void setDataValue(int[] value)
	{
		// The caller's array is kept by reference, so later changes on either side are seen by
		// both. dataSize becomes the array's full length.
		data = value;
		if (value != null)
			dataSize = value.length;
	}
	/** Set the int element id id x to value.
	 */
	public void setDataValue(int value, int x)
	{
		// Only indices below dataSize are writable, even when the array is larger.
		if (x >= 0 && x < dataSize)
			data[x] = value;
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Return the data converted to a byte[]. 
	 *
	 * @return The data converted to a byte[].
	 */
	 public byte[] byteValue()
	{
		int sz;
		// Both no array and size 0 give null rather than an empty array.
		if (data == null || ((sz = getDataSize()) <= 0))
			return null;
		byte[] temp = new byte[sz];
		// Each value keeps only its low 8 bits, as in writeByte.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Integer(data[x])).byteValue();
		return temp;
	}
	/** Return the vlaue for element n of data as a byte. 
	 *
	 * @return The value for element n data array as a byte.
	 */
    public byte byteValue(int x)
	{
		if (x >= 0 && x < dataSize)
			return new Integer(data[x]).byteValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Convert the byte array to int array. 
	 *
	 * @return The byte array converted to int array.
	 */
	private int[] convert2Int(byte[] value)
	{
		int sz;
		// An empty array gives null. Setting an empty array therefore leaves this object with no
		// array and a size of 0.
		if (value == null || ((sz = value.length) <= 0))
			return null;
		int[] temp = new int[sz];
		// Sign-extended: byte -1 becomes int -1.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Byte(value[x])).intValue();
		return temp;
	}
	/** Set the byte array as the data. 
	 */
	 public void setDataValue(byte[] value)
	{
		data = convert2Int(value);
		// dataSize follows the source length, but an empty source leaves data null.
		if (value != null)
			dataSize = value.length;
	}
	/** Set byte element x to value.
	 */
    public void setDataValue(byte value, int x)
	{
		if (x >= 0 && x < dataSize)
			data[x] = (new Byte(value)).intValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Return the data converted to a short[]. 
	 *
	 * @return The data converted to a short[].
	 */
	 public short[] shortValue()
	{
		int sz;
		if (data == null || ((sz = getDataSize()) <= 0))
			return null;
		short[] temp = new short[sz];
		// Each value keeps only its low 16 bits: 70000 becomes 4464.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Integer(data[x])).shortValue();
		return temp;
	}
	/** Return the vlaue for element n of data as a short. 
	 *
	 * @return The value for element n data array as a short.
	 */
    public short shortValue(int x)
	{
		if (x >= 0 && x < dataSize)
			return new Integer(data[x]).shortValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Convert the short array to int array. 
	 *
	 * @return The short array converted to int array.
	 */
	private int[] convert2Int(short[] value)
	{
		int sz;
		if (value == null || ((sz = value.length) <= 0))
			return null;
		int[] temp = new int[sz];
		// Sign-extended, so every short converts exactly.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Short(value[x])).intValue();
		return temp;
	}
	/** Set the short array as the data. 
	 */
	 public void setDataValue(short[] value)
	{
		data = convert2Int(value);
		if (value != null)
			dataSize = value.length;
	}
	/** Set short element x to value.
	 */
    public void setDataValue(short value, int x)
	{
		if (x >= 0 && x < dataSize)
			data[x] = (new Short(value)).intValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Return the data converted to a float[]. 
	 *
	 * @return The data converted to a float[].
	 */
	 public float[] floatValue()
	{
		int sz;
		if (data == null || ((sz = getDataSize()) <= 0))
			return null;
		float[] temp = new float[sz];
		// Values beyond 2^24 in magnitude may round: 16777217 becomes 16777216.0.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Integer(data[x])).floatValue();
		return temp;
	}
	/** Return the vlaue for element n of data as a float. 
	 *
	 * @return The value for element n data array as a float.
	 */
    public float floatValue(int x)
	{
			if (x >= 0 && x < dataSize)
			return new Integer(data[x]).floatValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Convert the float array to int array. 
	 *
	 * @return The float array converted to int array.
	 */
	private int[] convert2Int(float[] value)
	{
		int sz;
		if (value == null || ((sz = value.length) <= 0))
			return null;
		int[] temp = new int[sz];
		// Truncated toward zero. NaN becomes 0, and out-of-range values clamp to Integer.MIN_VALUE
		// or Integer.MAX_VALUE.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Float(value[x])).intValue();
		return temp;
	}
	/** Set the float array as the data. 
	 */
	 public void setDataValue(float[] value)
	{
		data = convert2Int(value);
		if (value != null)
			dataSize = value.length;
	}
	/** Set float element x to value.
	 */
    public void setDataValue(float value, int x)
	{
		if (x >= 0 && x < dataSize)
			data[x] = (new Float(value)).intValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Return the data converted to a long[]. 
	 *
	 * @return The data converted to a long[].
	 */
	 public long[] longValue()
	{
		int sz;
		if (data == null || ((sz = getDataSize()) <= 0))
			return null;
		long[] temp = new long[sz];
		// Widening is exact for every int.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Integer(data[x])).longValue();
		return temp;
	}
	/** Return the vlaue for element n of data as a long. 
	 *
	 * @return The value for element n data array as a long.
	 */
    public long longValue(int x)
	{
		if (x >= 0 && x < dataSize)
			return new Integer(data[x]).longValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Convert the long array to int array. 
	 *
	 * @return The long array converted to int array.
	 */
	private int[] convert2Int(long[] value)
	{
		int sz;
		if (value == null || ((sz = value.length) <= 0))
			return null;
		int[] temp = new int[sz];
		// Only the low 32 bits are kept: 4294967297 becomes 1.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Long(value[x])).intValue();
		return temp;
	}
	/** Set the long array as the data. 
	 */
	 public void setDataValue(long[] value)
	{
		data = convert2Int(value);
		if (value != null)
			dataSize = value.length;
	}
	/** Set long element x to value.
	 */
    public void setDataValue(long value, int x)
	{
		if (x >= 0 && x < dataSize)
			data[x] = (new Long(value)).intValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Return the data converted to a double[]. 
	 *
	 * @return The data converted to a double[].
	 */
	 public double[] doubleValue()
	{
		int sz;
		if (data == null || ((sz = getDataSize()) <= 0))
			return null;
		double[] temp = new double[sz];
		// Widening to double is exact for every int.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Integer(data[x])).doubleValue();
		return temp;
	}
	/** Return the vlaue for element n of data as a double. 
	 *
	 * @return The value for element n data array as a double.
	 */
    public double doubleValue(int x)
	{
		if (x >= 0 && x < dataSize)
			return new Integer(data[x]).doubleValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Convert the double array to int array. 
	 *
	 * @return The double array converted to int array.
	 */
	public int[] convert2Int(double[] value)
	{
		int sz;
		if (value == null || ((sz = value.length) <= 0))
			return null;
		int[] temp = new int[sz];
		// Truncated toward zero as for floats: -0.5 becomes 0. Out-of-range values clamp to the
		// int limits.
		for (int x = 0; x < sz; x++)
			temp[x] = (new Double(value[x])).intValue();
		return temp;
	}
	/** Set the double array as the data. 
	 */
	 public void setDataValue(double[] value)
	{
		data = convert2Int(value);
		if (value != null)
			dataSize = value.length;
	}
	/** Set double element x to value.
	 */
    public void setDataValue(double value, int x)
	{
		if (x >= 0 && x < dataSize)
			data[x] = (new Double(value)).intValue();
		else
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
	}
	/** Read the incoming DataInput for the bytes. rdSize bytes at xID into the data.
	 * xID is the starting index to store the data read in, and rdSize is how much to read into this object.
	 * Note: The input must contain this many bytes or the operation with fail. 
	 *
	 * @param din The DataInput from which the bytes are read.
	 * @param xID The index to store the bytes read from din in the data.
	 * @param rdSize How much data to read from din, where not to exceed the size of this Data1D.
	 */
	public void readByte(DataInput din, int xID, int rdSize) throws IOException
	{
		// xID may equal dataSize, but only a read of 0 elements can then pass the next check.
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		// The sum is also tested for < 0 to catch int overflow: xID 10 with rdSize
		// Integer.MAX_VALUE wraps to a negative sum and is rejected. With the check above, every
		// index stored to lies within dataSize. A negative rdSize that keeps the sum non-negative
		// simply reads nothing.
		if (xID+rdSize < 0 || xID+rdSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
		if (getDataSize() < rdSize)
			rdSize = getDataSize();
		for(int i = 0; i < rdSize; i++)
		{
			// If the stream ends early, DataInput throws EOFException here, and the elements
			// already stored stay changed.
			byte value = din.readByte();
			// The byte is sign-extended on storing, so a stream byte of all ones is stored as -1.
			setDataValue(value, i+xID);
		}
	}
	/** Write bytes to DataOutput from the data. wrtSize bytes at xID from the data are written to the DataOutput.
	 * xID is the starting index for bytes to be written, and wrtSize is how much to write to DataOutput.
	 * Note: There must be sufficient data at xID or the data is not written. 
	 *
	 * @param dout The DataOutput into which the bytes are written.
	 * @param xID The starting index at which bytes will be read from.
	 * @param wrtSize How much data will be written to dout, where not to exceed the size of this Data1D.
	 */
	public void writeByte(DataOutput dout, int xID, int wrtSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+wrtSize < 0 || xID+wrtSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
		if (getDataSize() < wrtSize)
			wrtSize = getDataSize();
		for(int i = 0; i < wrtSize; i++)
		{
			// Only the low 8 bits are kept, so 300 is written as 44 and 200 as -56. Only values in
			// -128..127 come back unchanged through readByte.
			byte value = byteValue(i+xID);
			dout.writeByte(value);
		}
	}
	/** Read the incoming DataInput for the shorts. rdSize shorts at xID into the data.
	 * xID is the starting index to store the data read in, and rdSize is how much to read into this object.
	 * Note: The input must contain this many shorts or the operation with fail. 
	 *
	 * @param din The DataInput from which the shorts are read.
	 * @param xID The index to store the shorts read from din in the data.
	 * @param rdSize How much data to read from din, where not to exceed the size of this Data1D.
	 */
	public void readShort(DataInput din, int xID, int rdSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+rdSize < 0 || xID+rdSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
		if (getDataSize() < rdSize)
			rdSize = getDataSize();
		for(int i = 0; i < rdSize; i++)
		{
			short value = din.readShort();
			setDataValue(value, i+xID);
		}
	}
	/** Write shorts to DataOutput from the data. wrtSize shorts at xID from the data are written to the DataOutput.
	 * xID is the starting index for shorts to be written, and wrtSize is how much to write to DataOutput.
	 * Note: There must be sufficient data at xID or the data is not written. 
	 *
	 * @param dout The DataOutput into which the shorts are written.
	 * @param xID The starting index at which shorts will be read from.
	 * @param wrtSize How much data will be written to dout, where not to exceed the size of this Data1D.
	 */
	public void writeShort(DataOutput dout, int xID, int wrtSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+wrtSize < 0 || xID+wrtSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
		if (getDataSize() < wrtSize)
			wrtSize = getDataSize();
		for(int i = 0; i < wrtSize; i++)
		{
			// Only the low 16 bits are kept: 70000 is written as 4464, and only values in
			// -32768..32767 survive a round trip through readShort.
			short value = shortValue(i+xID);
			dout.writeShort(value);
		}
	}
	/** Read the incoming DataInput for the ints. rdSize ints at xID into the int[], data.
	 * xID is the starting index to store the data read in, and rdSize is how much to read into this object.
	 * Note: The input must contain this many ints or the operation with fail. 
	 *
	 * @param din The DataInput from which the ints are read.
	 * @param xID The index to store the ints read from din in the int[].
	 * @param rdSize How much data to read from din, where not to exceed the size of this Data1D.
	 */
	public void readInt(DataInput din, int xID, int rdSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+rdSize < 0 || xID+rdSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
		if (getDataSize() < rdSize)
			rdSize = getDataSize();
		for(int i = 0; i < rdSize; i++)
		{
			int value = din.readInt();
			setDataValue(value, i+xID);
		}
	}
	/** Write ints to DataOutput from the int[]. wrtSize ints at xID from the int[] are written to the DataOutput.
	 * xID is the starting index for ints to be written, and wrtSize is how much to write to DataOutput.
	 * Note: There must be sufficient ints at xID in the int[] or the data is not written. 
	 *
	 * @param dout The DataOutput into which the ints are written.
	 * @param xID The starting index at which ints will be read from.
	 * @param wrtSize How much data will be written to dout, where not to exceed the size of this Data1D.
	 */
	public void writeInt(DataOutput dout, int xID, int wrtSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+wrtSize < 0 || xID+wrtSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
		if (getDataSize() < wrtSize)
			wrtSize = getDataSize();
		for(int i = 0; i < wrtSize; i++)
		{
			// Each value is written as 4 bytes, high byte first, so writeInt followed by readInt
			// reproduces every value exactly.
			int value = intValue(i+xID);
			dout.writeInt(value);
		}
	}
	/** Read the incoming DataInput for the longs. rdSize longs at xID into the data.
	 * xID is the starting index to store the data read in, and rdSize is how much to read into this object.
	 * Note: The input must contain this many longs or the operation with fail. 
	 *
	 * @param din The DataInput from which the longs are read.
	 * @param xID The index to store the longs read from din in the data.
	 * @param rdSize How much data to read from din, where not to exceed the size of this Data1D.
	 */
	public void readLong(DataInput din, int xID, int rdSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+rdSize < 0 || xID+rdSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
		if (getDataSize() < rdSize)
			rdSize = getDataSize();
		for(int i = 0; i < rdSize; i++)
		{
			long value = din.readLong();
			// Only the low 32 bits of each long are kept: 4294967297 is stored as 1.
			setDataValue(value, i+xID);
		}
	}
	/** Write longs to DataOutput from the data. wrtSize longs at xID from the data are written to the DataOutput.
	 * xID is the starting index for longs to be written, and wrtSize is how much to write to DataOutput.
	 * Note: There must be sufficient data at xID or the data is not written. 
	 *
	 * @param dout The DataOutput into which the longs are written.
	 * @param xID The starting index at which longs will be read from.
	 * @param wrtSize How much data will be written to dout, where not to exceed the size of this Data1D.
	 */
	public void writeLong(DataOutput dout, int xID, int wrtSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+wrtSize < 0 || xID+wrtSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
		if (getDataSize() < wrtSize)
			wrtSize = getDataSize();
		for(int i = 0; i < wrtSize; i++)
		{
			// Widened exactly. Each value takes 8 bytes in the stream, twice what writeInt uses.
			long value = longValue(i+xID);
			dout.writeLong(value);
		}
	}
	/** Read the incoming DataInput for the floats. rdSize floats at xID into the data.
	 * xID is the starting index to store the data read in, and rdSize is how much to read into this object.
	 * Note: The input must contain this many floats or the operation with fail. 
	 *
	 * @param din The DataInput from which the floats are read.
	 * @param xID The index to store the floats read from din in the data.
	 * @param rdSize How much data to read from din, where not to exceed the size of this Data1D.
	 */
	public void readFloat(DataInput din, int xID, int rdSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+rdSize < 0 || xID+rdSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
		if (getDataSize() < rdSize)
			rdSize = getDataSize();
		for(int i = 0; i < rdSize; i++)
		{
			float value = din.readFloat();
			// The float is truncated toward zero: 2.7f is stored as 2 and -2.7f as -2. NaN becomes
			// 0, and values beyond the int range become Integer.MAX_VALUE or Integer.MIN_VALUE.
			setDataValue(value, i+xID);
		}
	}
	/** Write floats to DataOutput from the data. wrtSize floats at xID from the data are written to the DataOutput.
	 * xID is the starting index for floats to be written, and wrtSize is how much to write to DataOutput.
	 * Note: There must be sufficient data at xID or the data is not written. 
	 *
	 * @param dout The DataOutput into which the floats are written.
	 * @param xID The starting index at which floats will be read from.
	 * @param wrtSize How much data will be written to dout, where not to exceed the size of this Data1D.
	 */
	public void writeFloat(DataOutput dout, int xID, int wrtSize) throws IOException
	{
			if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+wrtSize < 0 || xID+wrtSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
		if (getDataSize() < wrtSize)
			wrtSize = getDataSize();
		for(int i = 0; i < wrtSize; i++)
		{
			// Ints beyond 2^24 in magnitude may not fit a float exactly: 16777217 is written as
			// 16777216.0.
			float value = floatValue(i+xID);
			dout.writeFloat(value);
		}
	}
	/** Read the incoming DataInput for the doubles. rdSize doubles at xID into the data.
	 * xID is the starting index to store the data read in, and rdSize is how much to read into this object.
	 * Note: The input must contain this many doubles or the operation with fail. 
	 *
	 * @param din The DataInput from which the doubles are read.
	 * @param xID The index to store the doubles read from din in the data.
	 * @param rdSize How much data to read from din, where not to exceed the size of this Data1D.
	 */
	public void readDouble(DataInput din, int xID, int rdSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+rdSize < 0 || xID+rdSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
		if (getDataSize() < rdSize)
			rdSize = getDataSize();
		for(int i = 0; i < rdSize; i++)
		{
			double value = din.readDouble();
			// Same truncation as for floats: 9.99 is stored as 9.
			setDataValue(value, i+xID);
		}
	}
	/** Write doubles to DataOutput from the data. wrtSize doubles at xID from the data are written to the DataOutput.
	 * xID is the starting index for doubles to be written, and wrtSize is how much to write to DataOutput.
	 * Note: There must be sufficient data at xID or the data is not written. 
	 *
	 * @param dout The DataOutput into which the doubles are written.
	 * @param xID The starting index at which doubles will be read from.
	 * @param wrtSize How much data will be written to dout, where not to exceed the size of this Data1D.
	 */
	public void writeDouble(DataOutput dout, int xID, int wrtSize) throws IOException
	{
		if (xID < 0 || xID > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (xID+wrtSize < 0 || xID+wrtSize > dataSize)
			throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
		if (getDataSize() < wrtSize)
			wrtSize = getDataSize();
		for(int i = 0; i < wrtSize; i++)
		{
			double value = doubleValue(i+xID);
			dout.writeDouble(value);
		}
	}
}
