/*
 * Wraps one IData1D as a single-axis set of matrix elements and hands value reads, writes and
 * stream I/O to it, translating coordinates through the inherited element range when one is set.
 * Each typed getter and setter takes a matrix coordinate x, subtracts the X start if a range
 * exists, and calls the matching ByRID method, which passes the index straight to the data. The
 * data reference, the inherited dataSize array and the element range are shared state; setData and
 * setDataSize push one size into the data, dataSize[0] and the range's X axis. The iterator and
 * toArray read indexes from 0 up to the X size, boxed as Numbers.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 
 * <p>
 * Description: This class specializes MatrixElements for 1D data, backed by
 * an IData1D.
 * </p>
 * 
 * 
 */

public class Data1D extends MatrixElements implements IMatrixElements,
    IDataElements, AxisConstants
{

    //***********************
    // Class Member Vars
    //***********************
    private IData1D data = null;

    //***********************
    // Constructors
    //***********************
    public Data1D() {}

    public Data1D(IData1D data)
    {
	// setData ignores null, so passing null gives the same empty object as the no-argument
	// constructor.
	this.setData(data);
    }

    public Data1D(IData1D data, int szX)
    {
	this.setData(data);
	// Runs after setData, so this explicit size replaces whatever size the data reported and is
	// also pushed into the data and any element range.
	this.setDataSize(szX);
    }

    public Data1D(IData1D data, ElementRange elementRange)
    {
	// The parent constructor stores the range first, so the setDataSize call inside setData can
	// already resize that range to the data's size.
	super(elementRange);
	this.setData(data);
    }

    public Data1D(IData1D data, ElementRange elementRange, int debugLevel)
    {
	// The range and debug level are in place before setData runs, so setData's size propagation
	// and its own debug output both see them.
	super(elementRange, debugLevel);
	this.setData(data);
	if (debugLevel >= 10)
	  {
	    System.out.println("Data1D: dataSize[0]= " + dataSize[0]);
	  }
    }

    //***********************
    // Class Methods
    //***********************

    /**
     * 
     * @param value
     *            Object The data is compared first, then the element ranges.
     * 
     * @return boolean true if equal
     */
    public boolean equals(Object value)
    {
	boolean areEquals = false;
	// Needs the exact same class, so a subclass instance is never equal. If this object has no
	// data, the result is false even when the other object is also empty.
	if ( (value != null) && (data != null)
	     && (this.getClass() == value.getClass()) )
	  {
	    Data1D dval = (Data1D) value;
	    areEquals = data.equals(dval.data);
	    //Not equal if range sizes are different
	    ElementRange elRange = ( (Data1D) value).elementRange;
	    // Ranges are compared only when both exist. If both are null the data comparison alone
	    // decides, and if only one is set the objects are unequal.
	    if ( (elementRange != null) && (elRange != null))
	      {
		areEquals = areEquals && elementRange.equals(elRange);
	      }
	    else if ( (elementRange == null) && (elRange != null))
	      {
		areEquals = false;
	      }
	    else if ( (elementRange != null) && (elRange == null))
	      {
		areEquals = false;
	      }
	  }
	return areEquals;
    }

    public String toString()
    {
	// The null format is handed on to the data's own toString(CStyleFormat), giving the primitive
	// type description followed by the value listing.
	return "(Data1D:" + this.primitiveString()
	    + ")  " + toString( (CStyleFormat) null);
    }

    public String toString(CStyleFormat cf)
    {
	String s;
	if (data != null)
	  {
	    s = data.toString(cf);
	  }
	else
	  {
	    s = "null data";
	  }
	return s;
    }

    public String primitiveString()
    {
	String s;
	if (data != null)
	  {
	    s = data.primitiveString();
	  }
	else
	  {
	    s = "undefined";
	  }
	return s;
    }

    //***********************
    // Mutator Methods
    //***********************
    public void setData(IData1D newData)
    {
	// A null argument keeps the current data rather than clearing it.
	if (newData == null)
	  {
	    return;
	  }
	this.data = newData;
	if (debugLevel > 15)
	  {
	    System.out.println("Data1D.setData: data.getDataSize()= "
			       + data.getDataSize());
	  }
	// For example, if the new data reports 5, then the data, dataSize[0] and the range all become
	// 5. If it reports 0 while dataSize[0] is 8, the data is resized to 8 instead.
	int newSize = newData.getDataSize();
	//newSize setting takes precedence over existing dataSize
	if (newSize > 0)
	  {
	    this.setDataSize(newSize);
	  }
	else if ( (dataSize != null) && (dataSize[0] > 0))
	  {
	    data.setDataSize(dataSize[0]);
	  }
    }

    public void setDataSize(int sz)
    {
	// The size is recorded even without data, so a later setData whose data reports size 0 adopts
	// it.
	if (data != null)
	  {
	    data.setDataSize(sz);
	  }
	if (debugLevel >= 10)
	  {
	    System.out.println("Data1D.setDataSize(int): sz= " + sz);
	  }
	// The size array is created only on first use, with one slot for the single axis.
	if (dataSize == null)
	  {
	    dataSize = new int[1];
	  }
	dataSize[0] = sz;
	//Set the elementRange size if needed
	if (this.elementRange != null)
	  {
	    // Keeps the range length along its X axis equal to the data length.
	    elementRange.setSize(sz, this.getXRangeAxis());
	  }
    }

    public void setDataSize(int[] size)
    {
	if (debugLevel >= 10)
	  {
	    System.out.println("Data1D.setDataSize(int[]):  At Top");
	  }
	// A null or empty array is ignored, and entries after the first are never read.
	if ( (size == null) || (size.length == 0))
	  {
	    return;
	  }
	if (debugLevel >= 10)
	  {
	    System.out.println("Data1D.setDataSize(int[]):  size[0]= " + size[0]);
	  }
	this.setDataSize(size[0]);
    }

    //***********************
    // Accessor Methods
    //***********************

    public int getData1DLength()
    {
	int length;
	if (data != null)
	  {
	    length = data.getDataLength();
	  }
	else
	  {
	    length = 0;
	  }
	return length;
    }

    public int getDataArrayLength()
    {
	return 0;
    }

    public boolean isEmpty()
    {
	// Empty means no data object is set, not that the data has zero length.
	return data == null;
    }

    public int get1DMin()
    {
	// Returns -1 as the no-data marker, which getMinByRID turns into null.
	int xID = -1;
	if (data != null)
	  {
	    xID = data.get1DMin();
	  }
	return xID;
    }

    public int get1DMax()
    {
	int xID = -1;
	if (data != null)
	  {
	    xID = data.get1DMax();
	  }
	return xID;
    }

    public int[] getMinByRID()
    {
	// Any -1, whether it comes from missing data or from the data itself, produces null instead of
	// a one-element array.
	int xID = this.get1DMin();
	if (xID != -1)
	  {
	    int[] temp = {xID};
	    return temp;
	  }
	return null;
    }

    public int[] getMaxByRID()
    {
	int xID = this.get1DMax();
	if (xID != -1)
	  {
	    int[] temp = new int[1];
	    temp[0] = xID;
	    return temp;
	  }
	return null;
    }

    //************************
    //DataValue Accessors
    //************************
    public byte byteValueByRID(int x)
    {
	// ByRID getters use x directly as an index into the data, with no range offset.
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	return data.byteValue(x);
    }

    public byte byteValueByRID(int[] rangeID)
    {
	// A null array returns 0 rather than throwing. Only entry 0 is read, whereas the array setters
	// read the X range axis entry.
	if (rangeID != null)
	  {
	    return this.byteValueByRID(rangeID[0]);
	  }
	return 0x00;
    }

    public byte byteValue(int x)
    {
	// With a range starting at X 10, byteValue(12) reads data index 2; without a range, x is used
	// unchanged.
	if (elementRange != null)
	  {
	    return this.byteValueByRID(x - this.getXStart());
	  }
	return this.byteValueByRID(x);
    }

    public void setDataValueByRID(byte value, int x)
    {
	// This byte setter does nothing when no data is set, while the other typed setters throw
	// DataNotSetException.
	if (data != null)
	  {
	    data.setDataValue(value, x);
	  }
    }

    public void setDataValue(byte value, int x)
    {
	if (elementRange != null)
	  {
	    this.setDataValueByRID(value, x - this.getXStart());
	  }
	else
	  {
	    this.setDataValueByRID(value, x);
	  }
    }

    public void setDataValueByRID(byte value, int[] rangeID)
    {
	if (rangeID != null)
	  {
	    int x = rangeID[0]; //default for raw data
	    // When a range is set, the index comes from the entry for the X range axis; otherwise
	    // entry 0 is used.
	    if (elementRange != null)
	      {
		x = rangeID[this.getXRangeAxis()];
	      }
	    this.setDataValueByRID(value, x);
	  }
    }

    public short shortValueByRID(int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	return data.shortValue(x);
    }

    public short shortValueByRID(int[] rangeID)
    {
	if (rangeID != null)
	  {
	    return this.shortValueByRID(rangeID[0]);
	  }
	return 0x00;
    }

    public short shortValue(int x)
    {
	// Same offset rule as byteValue, so matrix coordinates below the X start give negative data
	// indexes.
	if (elementRange != null)
	  {
	    return this.shortValueByRID(x - this.getXStart());
	  }
	return this.shortValueByRID(x);
    }

    public void setDataValueByRID(short value, int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	data.setDataValue(value, x);
    }

    public void setDataValue(short value, int x)
    {
	if (elementRange != null)
	  {
	    this.setDataValueByRID(value, x - this.getXStart());
	  }
	else
	  {
	    this.setDataValueByRID(value, x);
	  }
    }

    public void setDataValueByRID(short value, int[] rangeID)
    {
	if (rangeID != null)
	  {
	    int x = rangeID[0]; //default for raw data
	    if (elementRange != null)
	      {
		x = rangeID[this.getXRangeAxis()];
	      }
	    this.setDataValueByRID(value, x);
	  }
    }

    public int intValueByRID(int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	return data.intValue(x);
    }

    public int intValueByRID(int[] rangeID)
    {
	if (rangeID != null)
	  {
	    return this.intValueByRID(rangeID[0]);
	  }
	return 0x00;
    }

    public int intValue(int x)
    {
	if (elementRange != null)
	  {
	    return this.intValueByRID(x - this.getXStart());
	  }
	return this.intValueByRID(x);
    }

    public void setDataValueByRID(int value, int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	data.setDataValue(value, x);
    }

    public void setDataValue(int value, int x)
    {
	if (elementRange != null)
	  {
	    this.setDataValueByRID(value, x - this.getXStart());
	  }
	else
	  {
	    this.setDataValueByRID(value, x);
	  }
    }

    public void setDataValueByRID(int value, int[] rangeID)
    {
	if (rangeID != null)
	  {
	    int x = rangeID[0]; //default for raw data
	    if (elementRange != null)
	      {
		x = rangeID[this.getXRangeAxis()];
	      }
	    this.setDataValueByRID(value, x);
	  }
    }

    public long longValueByRID(int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	return data.longValue(x);
    }

    public long longValueByRID(int[] rangeID)
    {
	if (rangeID != null)
	  {
	    return this.longValueByRID(rangeID[0]);
	  }
	return 0x00000000L;
    }

    public long longValue(int x)
    {
	if (elementRange != null)
	  {
	    return this.longValueByRID(x - this.getXStart());
	  }
	return this.longValueByRID(x);
    }

    public void setDataValueByRID(long value, int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	data.setDataValue(value, x);
    }

    public void setDataValue(long value, int x)
    {
	if (elementRange != null)
	  {
	    this.setDataValueByRID(value, x - this.getXStart());
	  }
	else
	  {
	    this.setDataValueByRID(value, x);
	  }
    }

    public void setDataValueByRID(long value, int[] rangeID)
    {
	if (rangeID != null)
	  {
	    int x = rangeID[0]; //default for raw data
	    if (elementRange != null)
	      {
		x = rangeID[this.getXRangeAxis()];
	      }
	    this.setDataValueByRID(value, x);
	  }
    }

    public float floatValueByRID(int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	return data.floatValue(x);
    }

    public float floatValueByRID(int[] rangeID)
    {
	if (rangeID != null)
	  {
	    return this.floatValueByRID(rangeID[0]);
	  }
	return (float) 0.0;
    }

    public float floatValue(int x)
    {
	if (elementRange != null)
	  {
	    return this.floatValueByRID(x - this.getXStart());
	  }
	return this.floatValueByRID(x);
    }

    public void setDataValueByRID(float value, int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	data.setDataValue(value, x);
    }

    public void setDataValue(float value, int x)
    {
	if (elementRange != null)
	  {
	    this.setDataValueByRID(value, x - this.getXStart());
	  }
	else
	  {
	    this.setDataValueByRID(value, x);
	  }
    }

    public void setDataValueByRID(float value, int[] rangeID)
    {
	if (rangeID != null)
	  {
	    int x = rangeID[0]; //default for raw data
	    if (elementRange != null)
	      {
		x = rangeID[this.getXRangeAxis()];
	      }
	    this.setDataValueByRID(value, x);
	  }
    }

    public double doubleValueByRID(int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	return data.doubleValue(x);
    }

    public double doubleValueByRID(int[] rangeID)
    {
	if (rangeID != null)
	  {
	    return this.doubleValueByRID(rangeID[0]);
	  }
	return 0.0;
    }

    public double doubleValue(int x)
    {
	if (elementRange != null)
	  {
	    return this.doubleValueByRID(x - this.getXStart());
	  }
	return this.doubleValueByRID(x);
    }

    public void setDataValueByRID(double value, int x)
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	data.setDataValue(value, x);
    }

    public void setDataValue(double value, int x)
    {
	if (elementRange != null)
	  {
	    this.setDataValueByRID(value, x - this.getXStart());
	  }
	else
	  {
	    this.setDataValueByRID(value, x);
	  }
    }

    public void setDataValueByRID(double value, int[] rangeID)
    {
	if (rangeID != null)
	  {
	    int x = rangeID[0]; //default for raw data
	    if (elementRange != null)
	      {
		x = rangeID[this.getXRangeAxis()];
	      }
	    this.setDataValueByRID(value, x);
	  }
    }

    public void readByte(DataInput din, int[] matrixID, int rdSize)
	throws IOException
    {
	// The data check comes before the null check on matrixID, so missing data throws even when
	// matrixID is null.
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	// The X axis coordinate is converted to a range index through the parent's toRangeID on axis
	// 0, and the data streams rdSize values starting at that element.
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.readByte(din, x, rdSize);
    }

    public void writeByte(DataOutput dout, int[] matrixID, int wrtSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	// Same conversion as the reads, so a write starts at the data element matching the X
	// coordinate.
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.writeByte(dout, x, wrtSize);
    }

    public void readShort(DataInput din, int[] matrixID, int rdSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.readShort(din, x, rdSize);
    }

    public void writeShort(DataOutput dout, int[] matrixID, int wrtSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.writeShort(dout, x, wrtSize);
    }

    public void readInt(DataInput din, int[] matrixID, int rdSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.readInt(din, x, rdSize);
    }

    public void writeInt(DataOutput dout, int[] matrixID, int wrtSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.writeInt(dout, x, wrtSize);
    }

    public void readFloat(DataInput din, int[] matrixID, int rdSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.readFloat(din, x, rdSize);
    }

    public void writeFloat(DataOutput dout, int[] matrixID, int wrtSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.writeFloat(dout, x, wrtSize);
    }

    public void readLong(DataInput din, int[] matrixID, int rdSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.readLong(din, x, rdSize);
    }

    public void writeLong(DataOutput dout, int[] matrixID, int wrtSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.writeLong(dout, x, wrtSize);
    }

    public void readDouble(DataInput din, int[] matrixID, int rdSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.readDouble(din, x, rdSize);
    }

    public void writeDouble(DataOutput dout, int[] matrixID, int wrtSize)
	throws IOException
    {
	if (data == null)
	  {
	    throw new DataNotSetException();
	  }
	if (matrixID == null)
	  {
	    return;
	  }
	int x = this.toRangeID(matrixID[this.getXRangeAxis()], 0);
	data.writeDouble(dout, x, wrtSize);
    }

    //***********************
    // Utility Methods
    //***********************
    public int toMatrixID(int rangeID)
    {
	// Without a range, matrix and range IDs are the same; with one, the parent converts on axis 0.
	if (elementRange == null)
	  {
	    return rangeID;
	  }
	else
	  {
	    return super.toMatrixID(rangeID, 0);
	  }
    }

    public int toRangeID(int matrixID)
    {
	if (elementRange == null)
	  {
	    return matrixID;
	  }
	else
	  {
	    return super.toRangeID(matrixID, 0);
	  }
    }

    /**
     * override of MatrixElements.setElementRange. A Data1D allows one and
     * only one elementRange axis.
     * 
     * @param value
     *               ElementRange
     */
    public void setElementRange(ElementRange value)
    {
	// Null is accepted so the range can be cleared. Any range whose count is not 1 is rejected
	// before the parent stores it.
	if ( (value != null) && (value.getRangeCount() != 1))
	  {
	    throw new IllegalArgumentException("elementRange.getRangeCount"
		+ " MUST be 1 since this is a Data1D");
	  }
	super.setElementRange(value);
    }

    /**
     * Converts the Data to a new array without changing Spatial Specification
     * 
     * @return Object[] the data values as Numbers
     */
    public Object[] toArray()
    {
	Iterator iter = this.iterator();
	int i = 0;
	// The array is sized by the inherited size() and filled in iterator order, starting from index
	// 0.
	Number[] value = new Number[this.size()];
	while (iter.hasNext())
	  {
	    value[i] = (Number) iter.next();
	    i++;
	  }
	return value;
    }

    /**
     * Returns an Iterator over the 1D Data values as Numbers.
     */
    public Iterator iterator()
    {
	return new Iter();
    }

    /**
     * Implements an IMatrixElements equivilent of 1D Iterator. Iterates over
     * the elements in the Data.
     */
    private class Iter
	implements Iterator
    {
	/**
	 * indx is the next data index to return. xSize is read once at creation, so later resizing
	 * does not change how many values this iterator yields.
	 */
	private int indx = 0;
	private int xSize = 0;

	private Iter()
	{
	    this.indx = 0;
	    this.xSize = Data1D.this.getXSize();
	}

	public boolean hasNext()
	{
	    return indx < xSize;
	}

	public Object next()
	{
	    // Once all xSize values have been returned, further calls throw, as the Iterator contract
	    // requires.
	    if (indx >= xSize)
	      {
		throw new NoSuchElementException();
	      }
	    // The index advances before the read, so indx - 1 is the element being returned. Values
	    // are read by range index, with no X start offset.
	    indx++;
	    return data.numberValue(indx - 1);
	}

	public void remove()
	{
	    // Removal is always refused; elements can only be changed through the setters.
	    throw new UnsupportedOperationException(
		"Can not remove data elements in Volume");
	}
    }

}
