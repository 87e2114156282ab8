package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** The Common Interface to Data1D, and its various Primitive Forms. 
 * It defines the common methods used by all the Data1D classes.
 * This interface, using the accompanying data classes, allow data
 * to be manipuated generically at the primitive level.
 */
 
public interface IPoint1D
{
	/** Return 1 as the number of elements of data assigned to an instance of this class.
	 *
	 * @return The number of elements of data assigned to an instance of this class. Always 1.
	 */
	public int getPointSize();
	/** Set the 1D dataSize, but only enlarge data capacity, not shrink it, as that will
	 * reuse the old data, if possible. 
	 *
	 * @param sz The number of elements assigned to this collection of data.
	 */
	public void setDataSize(int sz);
	/** Get the size, or number of valid elements of data currently assigned to this object.
	 *
	 * @return The size or number of valid elements of data currently assigned to this object.
	 */
	public int getDataSize();
	/** Get the capacity of data currently assigned.
	 *
	 * @return The capacity of data currently assigned.
	 */
	public int getDataLength();
	/** Return true if the dataSize is 0.
	 *
	 * @return true if the dataSize is 0.
	 */
	public boolean isEmpty();
	/** If true is returned, this object is considered equal to the incoming. The methodology for comparison is dependant on type,
	 * and is usually descriptive of the contents and not the objects. By implementation default does not imply equality for all types.
	 *
	 * @return true if this object is considered equal to the incoming value.
	 */
	public boolean equals(Object value);
	/** Generate a descriptive string.
	 *
	 * @return A descriptive string.
	 */
	public String toString();
	/** Generate a descriptive string based on the passed CStyleFormat.
	 *
	 * @param cf A CStyleFormat that determines the formatting of the string.
	 *
	 * @return A descriptive string.
	 */
	public String toString(CStyleFormat cf);
	/** Return the String representation of the primitive class, byte, int, short, long, float, double, and boolean..
	 *
	 * @return A String representation of the primitive class,
	 */
	public String primitiveString();
	/** Return the size in bytes of the Primitive class.

	 * @return The size in bytes of the Primitive class.
	 */
	public int getElementByteSize();
	/** Returns a copy of this Data1D. Only the array structure is copied and not the contents, unless doCopyElements is true.
	 *
	 * @param doCopyElements If true, the contents are copied, else they are not.
	 *
	 * @return  A copy of this Data1D. Only the array structure is copied and not the contents, unless doCopyElements is true.
	 */
	public IPoint1D getCopy(boolean doCopyElements);
	/** Returns a copy of this Data1D with sz elements assigned but not filled.
	 *
	 * @param sz The number of elements assigned in the returned Data1D.
	 *
	 * @return  A copy of this Data1D with sz elements assigned but not filled.
	 */
	public IPoint1D getCopy(int sz);
	/** Return true if this object's value at thisX thisY is equal to the argument b's value at bX bY, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The incoming Data1D object from which the right hand side of the comparison is derived.
	 * @param bX The X index to the value of the incoming Data1D object to be compared with.
	 * @param bY The Y index to the value of the incoming Data1D object to be compared with.
	 *
	 * @return The true if this object's value is equal to the argument b's value, else return false. 
	 */
	public boolean isEquals(int thisX, int thisY, IPoint1D b, int bX, int bY);
	/** Return true if thisID's value is equal to the argument b's value at bID, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The Data1D object to compare.
	 * @param bX The X index to the value of the object to be compared with.
	 *
	 * @return The true if thisID's value is equal to argument b's value at bID, else return false. 
	 */
	public boolean isEquals(int thisX, int thisY, IPoint1D b, int bX);
	/** Return true if thisID's value is less than the argument b's value at bID, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The incoming Data1D object from which the right hand side of the comparison is derived.
	 * @param bX The X index to the value of the Data1D object to be compared with.
	 * @param bY The Y index to the value of the Data1D object to be compared with.
	 *
	 * @return The true if thisID's value is less than argument b's value at bID, else return false. 
	 */
	public boolean isLessThan(int thisX, int thisY, IPoint1D b, int bX, int bY);
	/** Return true if thisID's value is less than the argument b's value at bID, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The incoming Data1D object from which the right hand side of the comparison is derived.
	 * @param bX The X index to the value of the Data1D object to be compared with.
	 *
	 * @return The true if thisID's value is less than argument b's value at bID, else return false. 
	 */
	public boolean isLessThan(int thisX, int thisY, IPoint1D b, int bX);
	/** Return true if thisID's value is less than or equal to the argument b's value at bID, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The Data1D object to compare.
	 * @param bX The X index to the value of the object to be compared with.
	 * @param bY The Y index to the value of the object to be compared with.
	 *
	 * @return The true if thisID's value is less than or equal to the argument b's value at bID, else return false. 
	 */
	public boolean isLessThanOrEquals(int thisX, int thisY, IPoint1D b, int bX, int bY);
	/** Return true if thisID's value is less than or equal to the argument b's value at bID, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The Data1D object to compare.
	 * @param bX The X index to the value of the object to be compared with.
	 *
	 * @return The true if thisID's value is less than or equal to the argument b's value at bID, else return false. 
	 */
	public boolean isLessThanOrEquals(int thisX, int thisY, IPoint1D b, int bX);
	/** Return true if thisID's value is greater than the argument b's value at bID, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The Data1D object to compare.
	 * @param bX The X index to the value of the object to be compared with.
	 * @param bY The Y index to the value of the object to be compared with.
	 *
	 * @return The true if thisID's value is greater than the argument b's value at bID, else return false. 
	 */
	public boolean isGreaterThan(int thisX, int thisY, IPoint1D b, int bX, int bY);
	/** Return true if thisID's value is greater than the argument b's value at bID, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The Data1D object to compare.
	 * @param bX The X index to the value of the object to be compared with.
	 *
	 * @return The true if thisID's value is greater than the argument b's value at bID, else return false. 
	 */
	public boolean isGreaterThan(int thisX, int thisY, IPoint1D b, int bX);
	/** Return true if thisID's value is greater than or equal to the argument b's value at bID, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The Data1D object to compare.
	 * @param bX The X index to the value of the object to be compared with.
	 * @param bY The Y index to the value of the object to be compared with.
	 *
	 * @return The true if thisID's value is greater than or equal to the argument b's value at bID, else return false. 
	 */
	public boolean isGreaterThanOrEquals(int thisX, int thisY, IPoint1D b, int bX, int bY);
	/** Return true if thisID's value is greater than or equal to the argument b's value at bID, else return false. 
	 *
	 * @param thisX The X index to the value of this object to be compared with.
	 * @param thisY The Y index to the value of this object to be compared with.
	 * @param b The Data1D object to compare.
	 * @param bX The X index to the value of the object to be compared with.
	 *
	 * @return The true if thisID's value is greater than or equal to the argument b's value at bID, else return false. 
	 */
	public boolean isGreaterThanOrEquals(int thisX, int thisY, IPoint1D b, int bX);
	/** Return the index to the smallest value along the the given dimension, dim, where 0 - X, and 1 - Y, dim is ignored. 
	 *
	 * @param dim if 0 - X, and if 1 - Y, and ignored. 
	 *
	 * @return The index to the smallest value along the the given dimension.
	 */
	public int get1DMin(int dim);
	/** Return the index to the smallest value. 
	 *
	 * @return The index to the smallest value.
	 */
	public int[] get1DMin();
	/** Return the index to the largest value along the the given dimension, dim, where 0 - X, and 1 - Y, dim is ignored. 
	 *
	 * @param dim if 0 - X, and if 1 - Y, and ignored. 
	 *
	 * @return The index to the largest value along the the given dimension.
	 */
	public int get1DMax(int dim);
	/** Return the index to the largest value. 
	 *
	 * @return The index to the largest value.
	 */
	public int[] get1DMax();
	/** Return the vlaue for the first element of data array as a byte[]. 
	 *
	 * @return The value for the first element of data array as a byte[].
	 */
	public byte[][] byteValue();
	/** Return the vlaue for element id x y of data as a byte. 
	 *
	 * @return The value for element x y data array as a byte.
	 */
	public byte byteValue(int x, int y);
	/** Set the byte array as the data array. 
	 */
	public void setDataValue(byte[][] value);
	/** Set the byte value to the byte data array at id x y.
	 */
	public void setDataValue(byte value, int x, int y);

	/** Return the vlaue for the first element of data array as a short[]. 
	 *
	 * @return The value for the first element of data array as a short[].
	 */
	public short[][] shortValue();
	/** Return the vlaue for element id x y of data as a short. 
	 *
	 * @return The value for element x y data array as a short.
	 */
	public short shortValue(int x, int y);
	/** Set the short array as the data array. 
	 */
	public void setDataValue(short[][] value);
	/** Set the short value to the short data array at id x y.
	 */
	public void setDataValue(short value, int x, int y);

	/** Return the vlaue for the first element of data array as a int[]. 
	 *
	 * @return The value for the first element of data array as a int[].
	 */
	public int[][] intValue();
	/** Return the vlaue for element id x y of data as a int. 
	 *
	 * @return The value for element x y data array as a int.
	 */
	public int intValue(int x, int y);
	/** Set the int array as the data array. 
	 */
	public void setDataValue(int[][] value);
	/** Set the int value to the int data array at id x y.
	 */
	public void setDataValue(int value, int x, int y);

	/** Return the vlaue for the first element of data array as a long[]. 
	 *
	 * @return The value for the first element of data array as a long[].
	 */
	public long[][] longValue();
	/** Return the vlaue for element id x y of data as a long. 
	 *
	 * @return The value for element x y data array as a long.
	 */
	public long longValue(int x, int y);
	/** Set the long array as the data array. 
	 */
	public void setDataValue(long[][] value);
	/** Set the long value to the long data array at id x y.
	 */
	public void setDataValue(long value, int x, int y);

	/** Return the vlaue for the first element of data array as a float[]. 
	 *
	 * @return The value for the first element of data array as a float[].
	 */
	public float[][] floatValue();
	/** Return the vlaue for element id x y of data as a float. 
	 *
	 * @return The value for element x y data array as a float.
	 */
	public float floatValue(int x, int y);
	/** Set the float array as the data array. 
	 */
	public void setDataValue(float[][] value);
	/** Set the float value to the float data array at id x y.
	 */
	public void setDataValue(float value, int x, int y);

	/** Return the vlaue for the first element of data array as a double[]. 
	 *
	 * @return The value for the first element of data array as a double[].
	 */
	public double[][] doubleValue();
	/** Return the vlaue for element id x y of data as a double. 
	 *
	 * @return The value for element x y data array as a double.
	 */
	public double doubleValue(int x, int y);
	/** Set the double array as the data array. 
	 */
	public void setDataValue(double[][] value);
	/** Set the double value to the double data array at id x y.
	 */
	public void setDataValue(double value, int x, int y);
	/** Read the incoming DataInput for the bytes. rdSize bytes at xID are read into the bytes.
	 * xID is the starting index to store the bytes read in, and rdSize is the number of bytes read into this object.
	 * Note: The input must contain this many bytes or the operation with fail. 
	 *
	 * @param din The DataInput from which the bytes are read.
	 * @param xID The id at which to start storing the bytes read from din.
	 * @param rdSize How many bytes to read from din.
	 */
	public void readByte(DataInput din, int xID, int rdSize) throws IOException;
	/** Write bytes to DataOutput to the stream. wrtSize bytes which start at id xID are written to the DataOutput.
	 * Where xID is the starting index for bytes to be written and wrtSize is the number of bytes written to the DataOutput.
	 * Note: There must be sufficient bytes at xID to write wrtSize bytes or the will not be written. 
	 *
	 * @param dout The DataOutput into which the bytes are written.
	 * @param xID The starting id at which bytes will be read from.
	 * @param wrtSize How many bytes will be written into dout.
	 */
	public void writeByte(DataOutput dout, int xID, int wrtSize) throws IOException;
	/** Read the incoming DataInput for the shorts. rdSize shorts at xID are read into the shorts.
	 * xID is the starting index to store the shorts read in, and rdSize is the number of shorts read into this object.
	 * Note: The input must contain this many bytes or the operation with fail. 
	 *
	 * @param din The DataInput from which the shorts are read.
	 * @param xID The id at which to start storing the shorts read from din.
	 * @param rdSize How many shorts to read from din.
	 */
	public void readShort(DataInput din, int xID, int rdSize) throws IOException;
	/** Write shorts to DataOutput to the stream. wrtSize bytes which start at id xID are written to the DataOutput.
	 * Where xID is the starting index for shorts to be written and wrtSize is the number of shorts written to the DataOutput.
	 * Note: There must be sufficient bytes at xID to write wrtSize shorts or the will not be written. 
	 *
	 * @param dout The DataOutput into which the shorts are written.
	 * @param xID The starting id at which shorts will be read from.
	 * @param wrtSize How many shorts will be written into dout.
	 */
	public void writeShort(DataOutput dout, int xID, int wrtSize) throws IOException;
	/** Read the incoming DataInput for the ints. rdSize ints at xID are read into the ints.
	 * xID is the starting index to store the ints read in, and rdSize is the number of ints read into this object.
	 * Note: The input must contain this many bytes or the operation with fail. 
	 *
	 * @param din The DataInput from which the ints are read.
	 * @param xID The id at which to start storing the ints read from din.
	 * @param rdSize How many ints to read from din.
	 */
	public void readInt(DataInput din, int xID, int rdSize) throws IOException;
	/** Write ints to DataOutput to the stream. wrtSize bytes which start at id xID are written to the DataOutput.
	 * Where xID is the starting index for ints to be written and wrtSize is the number of ints written to the DataOutput.
	 * Note: There must be sufficient bytes at xID to write wrtSize ints or the will not be written. 
	 *
	 * @param dout The DataOutput into which the ints are written.
	 * @param xID The starting id at which ints will be read from.
	 * @param wrtSize How many ints will be written into dout.
	 */
	public void writeInt(DataOutput dout, int xID, int wrtSize) throws IOException;
	/** Read the incoming DataInput for the longs. rdSize longs at xID are read into the longs.
	 * xID is the starting index to store the longs read in, and rdSize is the number of longs read into this object.
	 * Note: The input must contain this many bytes or the operation with fail. 
	 *
	 * @param din The DataInput from which the longs are read.
	 * @param xID The id at which to start storing the longs read from din.
	 * @param rdSize How many longs to read from din.
	 */
	public void readLong(DataInput din, int xID, int rdSize) throws IOException;
	/** Write longs to DataOutput to the stream. wrtSize bytes which start at id xID are written to the DataOutput.
	 * Where xID is the starting index for longs to be written and wrtSize is the number of longs written to the DataOutput.
	 * Note: There must be sufficient bytes at xID to write wrtSize longs or the will not be written. 
	 *
	 * @param dout The DataOutput into which the longs are written.
	 * @param xID The starting id at which longs will be read from.
	 * @param wrtSize How many longs will be written into dout.
	 */
	public void writeLong(DataOutput dout, int xID, int wrtSize) throws IOException;
	/** Read the incoming DataInput for the floats. rdSize floats at xID are read into the floats.
	 * xID is the starting index to store the floats read in, and rdSize is the number of floats read into this object.
	 * Note: The input must contain this many bytes or the operation with fail. 
	 *
	 * @param din The DataInput from which the floats are read.
	 * @param xID The id at which to start storing the floats read from din.
	 * @param rdSize How many floats to read from din.
	 */
	public void readFloat(DataInput din, int xID, int rdSize) throws IOException;
	/** Write floats to DataOutput to the stream. wrtSize bytes which start at id xID are written to the DataOutput.
	 * Where xID is the starting index for floats to be written and wrtSize is the number of floats written to the DataOutput.
	 * Note: There must be sufficient bytes at xID to write wrtSize floats or the will not be written. 
	 *
	 * @param dout The DataOutput into which the floats are written.
	 * @param xID The starting id at which floats will be read from.
	 * @param wrtSize How many floats will be written into dout.
	 */
	public void writeFloat(DataOutput dout, int xID, int wrtSize) throws IOException;
	/** Read the incoming DataInput for the doubles. rdSize doubles at xID are read into the doubles.
	 * xID is the starting index to store the doubles read in, and rdSize is the number of doubles read into this object.
	 * Note: The input must contain this many bytes or the operation with fail. 
	 *
	 * @param din The DataInput from which the doubles are read.
	 * @param xID The id at which to start storing the doubles read from din.
	 * @param rdSize How many doubles to read from din.
	 */
	public void readDouble(DataInput din, int xID, int rdSize) throws IOException;
	/** Write doubles to DataOutput to the stream. wrtSize bytes which start at id xID are written to the DataOutput.
	 * Where xID is the starting index for doubles to be written and wrtSize is the number of doubles written to the DataOutput.
	 * Note: There must be sufficient bytes at xID to write wrtSize doubles or the will not be written. 
	 *
	 * @param dout The DataOutput into which the doubles are written.
	 * @param xID The starting id at which doubles will be read from.
	 * @param wrtSize How many doubles will be written into dout.
	 */
	public void writeDouble(DataOutput dout, int xID, int wrtSize) throws IOException;
}
