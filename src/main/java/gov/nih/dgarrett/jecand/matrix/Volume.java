/*
 * Stores a multi-dimensional block of numbers as equal-length rows, each an IData1D copied from
 * one prototype row. x is the index inside a row, and the remaining range indices pick the row.
 * setData installs the prototype and drops the old rows. setDataSize then works out the row count,
 * allocates the row array, builds the arrayIDOffset mapping between perpendicular indices and row
 * numbers, and fills the rows. The typed getters, setters and stream read/write methods map a
 * range or matrix ID to a row number and an x index, then delegate to that row, while Iter and
 * toArray walk the rows in row-number order.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.utility.TupleOffset;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Holds values for multiple rows. The rows are stored as <CODE>IData1D</CODE> objects in an array and all 
 * rows are of the same data type. Index #0 of a range ID is the x index within a row; the other indices of the
 * range ID select the row.
 */
public class Volume extends MatrixElements implements IMatrixElements, IDataElements, AxisConstants
{
    /**
     * Row array; lookups and iteration use only the first szArray slots, and the array can be
     * longer than that because it is only reallocated when too short.
     */
    private IData1D[] data = null;
    /**
     * Prototype row whose getCopy supplies each new row; it also gives the primitive type name.
     */
    private IData1D data1D = null;
    /**
     * Number of rows: elements in the range divided by the x size, e.g. 20480 elements with x size
     * 64 gives 320.
     */
    private int szArray;
    /**
     * Maps the range indices after x to a row number and back; rebuilt by setDataSize whenever
     * there is at least one row.
     */
    private TupleOffset arrayIDOffset;

    public Volume()
    {
        data = null;
        arrayIDOffset = null;
        data1D = null;
    }

    public Volume(IData1D primType, int[] dataSize)
    {
        setData(primType);
        setElementRange((ElementRange) null);
        setDataSize(dataSize);
    }

    /**
     * The superclass stores the range before setData runs, so the sizing that setData triggers can
     * see it.
     */
    public Volume(IData1D primType, ElementRange elementRange)
    {
        super(elementRange);
        setData(primType);
    }

    public Volume(IData1D primType, ElementRange elementRange, int debugLevel)
    {
        super(elementRange, debugLevel);
        setData(primType);
    }

    public String toString()
    {
        StringBuffer sBuff = new StringBuffer();
        sBuff.append("(Volume:" + primitiveString() + ")");

        sBuff.append("  [");
        for (int i = 0; i < dataSize.length; i++)
        {
            sBuff.append(dataSize[i]);
            if (i + 1 < dataSize.length)
            {
                sBuff.append(",");
            }
        }
        sBuff.append("]");

        if (elementRange != null)
        {
            sBuff.append(" " + elementRange);
        }
        else
        {
            sBuff.append("; null elementRange");
        }
        return sBuff.toString();
    }

    public String primitiveString()
    {
        if (data1D != null)
            return data1D.primitiveString();
        return "undefined";
    }

    /**
     * A null prototype is ignored, leaving any current prototype and rows in place.
     */
    public void setData(IData1D newData)
    {
        if (newData == null)
        {
            return;
        }

        setData(newData, (int[]) null);
    }

    public void setData(IData1D newData, int[] size)
    {
        if (newData == null)
        {
            return;
        }

        data1D = newData;
        // Dropping the old rows makes the size step allocate a new array whose first slot is
        // empty, so the row length reads 0 and every row is replaced by a fresh copy of the new
        // prototype.
        data = null;

        if (size == null)
        {
            setDataSize();
        }
        else
        {
            setDataSize(size);
        }
    }

    /**
     * A null size is stored and nothing else changes; otherwise an element range must already be
     * set, because the row count is read from it.
     */
    public void setDataSize(int[] dataSize)
    {
        this.dataSize = dataSize;

        if (dataSize == null)
        {
            return;
        }
        // The range is resized first so that getNElements below counts elements for the new size.
        if (elementRange != null)
        {
            elementRange.setSize(dataSize);
        }
        // An x size of zero gives zero rows, and with no rows the method stops before allocating
        // rows or building the offset.
        int szX = dataSize[0];
        if (szX != 0)
        {
            szArray = elementRange.getNElements() / szX;
        }
        else
        {
            szArray = 0;
        }
        if (szArray <= 0)
            return;

        // The array only grows, so a smaller size keeps the longer array, with unused slots past
        // szArray.
        if (data == null || data.length < szArray)
        {
            data = new IData1D[szArray];
            data[0] = null;
        }

        // Set arrayIDOffset tuple for when converting from rangeID to array ID
        int rangeCount = elementRange.getRangeCount();
        // sizeList holds the size reported for each range index from 1 upward, e.g. reported sizes
        // 64, 32 and 10 give {32,10}, the grid over which arrayIDOffset numbers the rows.
        int[] sizeList = new int[rangeCount - 1];
        for (int indx = 1; indx < rangeCount; indx++)
        {
            sizeList[indx - 1] = getSizeByRID(indx);
        }
        arrayIDOffset = new TupleOffset(sizeList, 1);

        // Rows are replaced only when x outgrows the length of row 0; if the rows are already long
        // enough, they and their values are kept, and with no prototype nothing is filled.
        int dataLength = getData1DLength();
        if (data1D != null && szX > dataLength)
        {
            // all rows must be greater or equal to X
            for (int i = 0; i < data.length; i++)
            {
                data[i] = data1D.getCopy(szX);
            }
        }
    }

    /**
     * Empty when there is no array or its first slot was never filled, e.g. when sizing ran before
     * any prototype was set.
     */
    public boolean isEmpty()
    {
        return (data == null || data[0] == null);
    }

    /**
     * Reads only slot 0, taken as the length shared by all rows; returns 0 when that slot is
     * empty, but the array itself must exist.
     */
    public int getData1DLength()
    {
        if (data[0] != null)
            return data[0].getDataLength();
        return 0;
    }

    public int getDataArrayLength()
    {
        if (data != null)
            return data.length;
        return 0;
    }

    /**
     * Rows in use, which can be fewer than getDataArrayLength.
     */
    public int getSzArray()
    {
        return szArray;
    }

    /**
     * Takes each row's minimum index from get1DMin and compares it with the best so far using
     * isLessThan. The winner is returned as a range ID through toRangeIDByAID. The comparison is
     * strict, so on ties the earliest row wins. At least row 0 must be filled.
     */
    public int[] getMinByRID()
    {
        int[] minID = new int[] { 0, 0 };
        int[] curID = new int[] { 0, 0 };

        minID[0] = data[0].get1DMin();
        minID[1] = 0;
        curID[1] = 1;

        while (curID[1] < szArray)
        {
            // curID and minID share a layout: index 0 is an x position within a row, and index 1
            // is a row number.
            curID[0] = data[curID[1]].get1DMin();
            if (data[curID[1]].isLessThan(curID[0], data[minID[1]], minID[0]))
            {
                minID[0] = curID[0];
                minID[1] = curID[1];
            }
            curID[1]++;
        }
        return toRangeIDByAID(minID[0], minID[1]);
    }

    /**
     * Mirrors getMinByRID using get1DMax and a strict isGreaterThan, so the first row holding the
     * largest value wins.
     */
    public int[] getMaxByRID()
    {
        int[] maxID = new int[] { 0, 0 };
        int[] curID = new int[] { 0, 0 };

        maxID[0] = data[0].get1DMax();
        maxID[1] = 0;
        curID[1] = 1;

        while (curID[1] < szArray)
        {
            curID[0] = data[curID[1]].get1DMax();
            if (data[curID[1]].isGreaterThan(curID[0], data[maxID[1]], maxID[0]))
            {
                maxID[0] = curID[0];
                maxID[1] = curID[1];
            }
            curID[1]++;
        }
        return toRangeIDByAID(maxID[0], maxID[1]);
    }

    // byte value
    public byte byteValueByRID(int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }

        int arrayID = toArrayIDByRID(rangeID);
        if (rangeID == null || arrayID < 0 || arrayID >= szArray)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        return data[arrayID].byteValue(rangeID[0]);
    }

    /**
     * Rejects a negative row number or an unfilled row slot before writing at rangeID[0] in that
     * row; the other typed setters work the same way.
     */
    public void setDataValueByRID(byte value, int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        
        int arrayID = toArrayIDByRID(rangeID);
        if (arrayID < 0 || data[arrayID] == null)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        data[arrayID].setDataValue(value, rangeID[0]);
    }

    /**
     * A null matrix ID returns without reading. Otherwise the matrix ID selects the row, and its x
     * coordinate is turned into an index within the range, where rdSize values from din are read
     * into that row. The other read and write methods repeat this for their types.
     */
    public void readByte(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		// Only the coordinate on the x axis is converted, against range index 0.
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].readByte(din, xID, rdSize);
    }

    /**
     * Uses the same row and x mapping as readByte, writing wrtSize values from that row to dout.
     */
    public void writeByte(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].writeByte(dout, xID, wrtSize);
    }

    // short value
    public short shortValueByRID(int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }

        int arrayID = toArrayIDByRID(rangeID);
        if (rangeID == null || arrayID < 0 || arrayID >= szArray)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        return data[arrayID].shortValue(rangeID[0]);
    }

    public void setDataValueByRID(short value, int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        
        int arrayID = toArrayIDByRID(rangeID);
        if (arrayID < 0 || data[arrayID] == null)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        data[arrayID].setDataValue(value, rangeID[0]);
    }

    public void readShort(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].readShort(din, xID, rdSize);
    }

    public void writeShort(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].writeShort(dout, xID, wrtSize);
    }

    // int value
    public int intValueByRID(int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }

        int arrayID = toArrayIDByRID(rangeID);
        if (rangeID == null || arrayID < 0 || arrayID >= szArray)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        return data[arrayID].intValue(rangeID[0]);
    }

    public void setDataValueByRID(int value, int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        
        int arrayID = toArrayIDByRID(rangeID);
        if (arrayID < 0 || data[arrayID] == null)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        data[arrayID].setDataValue(value, rangeID[0]);
    }

    public void readInt(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].readInt(din, xID, rdSize);
    }

    public void writeInt(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].writeInt(dout, xID, wrtSize);
    }

    // long value
    public long longValueByRID(int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }

        int arrayID = toArrayIDByRID(rangeID);
        if (rangeID == null || arrayID < 0 || arrayID >= szArray)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        return data[arrayID].longValue(rangeID[0]);
    }

    public void setDataValueByRID(long value, int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        
        int arrayID = toArrayIDByRID(rangeID);
        if (arrayID < 0 || data[arrayID] == null)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        data[arrayID].setDataValue(value, rangeID[0]);
    }

    public void readLong(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].readLong(din, xID, rdSize);
    }

    public void writeLong(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].writeLong(dout, xID, wrtSize);
    }

    // float value
    public float floatValueByRID(int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }

        int arrayID = toArrayIDByRID(rangeID);
        if (rangeID == null || arrayID < 0 || arrayID >= szArray)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        return data[arrayID].floatValue(rangeID[0]);
    }

    public void setDataValueByRID(float value, int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        
        int arrayID = toArrayIDByRID(rangeID);
        if (arrayID < 0 || data[arrayID] == null)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        data[arrayID].setDataValue(value, rangeID[0]);
    }

    public void readFloat(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].readFloat(din, xID, rdSize);
    }

    public void writeFloat(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].writeFloat(dout, xID, wrtSize);
    }

    // double value
    public double doubleValueByRID(int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }

        int arrayID = toArrayIDByRID(rangeID);
        if (rangeID == null || arrayID < 0 || arrayID >= szArray)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        return data[arrayID].doubleValue(rangeID[0]);
    }

    public void setDataValueByRID(double value, int[] rangeID)
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        
        int arrayID = toArrayIDByRID(rangeID);
        if (arrayID < 0 || data[arrayID] == null)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }

        data[arrayID].setDataValue(value, rangeID[0]);
    }

    public void readDouble(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].readDouble(din, xID, rdSize);
    }

    public void writeDouble(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        if (data == null)
        {
            throw new DataNotSetException();
        }
        if (matrixID == null)
        {
            return;
        }

        int arrayID = toArrayID(matrixID);
		int xID = toRangeID(matrixID[getXRangeAxis()], 0);
        data[arrayID].writeDouble(dout, xID, wrtSize);
    }

    /**
	 * get the range ID without its first (x) index
	 */
    public int[] toRangePerpID(int[] rangeID)
    {
        if(rangeID == null)
        {
            return null;
        }
        // Expects rangeID to hold at least rangeCount entries, e.g. {5,2,3} with three range
        // indices gives {2,3}.
        int rangeCount = elementRange.getRangeCount();
        int[] value = new int[rangeCount - 1];
        for (int i = 1; i < rangeCount; i++)
        {
            value[i - 1] = rangeID[i];
        }
        return value;
    }
	
	/**
	 * A null ID throws instead of yielding a row; the offset from arrayIDOffset is narrowed with
	 * an int cast.
	 */
	public int toArrayIDByRID(int[] rangeID)
    {
        if (rangeID == null)
        {
            throw new RangeIDException(RangeIDException.makeMessage(rangeID));
        }
		
        int[] rangePerpID = toRangePerpID(rangeID);
        return (int) arrayIDOffset.getElementOffset(rangePerpID);
    }

    /**
     * Converts the whole matrix ID to a range ID, then maps only its perpendicular part, so the x
     * coordinate never affects the row chosen.
     */
    public int toArrayID(int[] matrixID)
    {
        if (matrixID == null)
        {
            throw new RangeIDException(RangeIDException.makeMessage((int[]) null));
        }
		
		int[] rangePerpID = toRangePerpID(toRangeID(matrixID));
        return (int) arrayIDOffset.getElementOffset(rangePerpID);
    }
	
    /**
     * @param xID The index of xCoord within data1D(at arrayID)
     * @param arrayID The index of the row in the data array
     */
    
    public int[] toRangeIDByAID(int xID, int arrayID)
    {
        int rangeCount = elementRange.getRangeCount();
        int[] tuple = arrayIDOffset.getTuple(arrayID);
        if(tuple == null || ((tuple.length + 1) != rangeCount))
        {
            return null;
        }
        
        int rangeID[] = new int[rangeCount];
        for (int indx = 1; indx < rangeCount; indx++)
        {
            rangeID[indx] = tuple[indx - 1];
        }
        rangeID[0] = xID;
        return rangeID;
    }
	
    /**
     * Chains toRangeIDByAID into toMatrixID; Iter uses it to find the matrix coordinates where
     * each row starts.
     */
    public int[] toMatrixIDByAID(int xID, int arrayID)
    {
        return toMatrixID(toRangeIDByAID(xID, arrayID));
    }
	
    /**
     * Flattens the rows in row order into one Number array sized by size(); every element of every
     * row's iterator is cast to Number and must fit in that array.
     */
    public Object[] toArray()
    {
        Iterator outer = iterator();
        Iterator inner = null;
        Data1D data1D = null;
        int i = 0;
        Number[] value = new Number[size()];
        while (outer.hasNext())
        {
            data1D = (Data1D) outer.next();
            inner = data1D.iterator();
            while (inner.hasNext())
            {
                value[i] = (Number) inner.next();
                i++;
            }
        }
        return value;
    }
	
    public Iterator iterator()
    {
        return new Iter();
    }

    /**
     * Yields the first szArray slots of data, each as a Data1D. When a range is set,
     * each row is paired with a range along x.
     */
    private class Iter implements Iterator
    {
        /**
         * Next row number to yield; iteration stops at szArray, not at the array length.
         */
        private int indx = 0;
        /**
         * A single-axis range along x; this same object is handed to every Data1D the iterator
         * creates, with its start rewritten for each row.
         */
        private ElementRange subRange = null;

        private Iter()
        {
            indx = 0;
            if(elementRange != null)
            {
                // Starts at 0, spans the length of range index 0 and keeps the parent range's full
                // size.
                subRange = new ElementRange(new int[] { elementRange.getRangeAxis(0) }, new int[] { 0 }, new int[] { elementRange.getSizeByRID(0) }, elementRange.getFullSize());
            }
        }

        public boolean hasNext()
        {
            return indx < szArray;
        }

        public Object next()
        {
            if (indx >= szArray)
            {
                throw new NoSuchElementException();
            }
            Data1D data1D = null;
            if(subRange != null)
            {
                // Matrix coordinates of x=0 in this row; the loop copies every coordinate into
                // subRange's start by position.
                int[] matrixID = toMatrixIDByAID(0, indx);
                for (int i = 0; i < matrixID.length; i++)
                {
                    subRange.setStart(matrixID[i], i);
                }
                data1D = new Data1D(data[indx], subRange);
            }
            else
            {
                // With no range, the row is wrapped on its own.
                data1D = new Data1D(data[indx]);
            }
            indx++;
            return data1D;
        }

        public void remove()
        {
            throw new java.lang.UnsupportedOperationException("Can not remove data elements in Volume");
        }
    }
}
