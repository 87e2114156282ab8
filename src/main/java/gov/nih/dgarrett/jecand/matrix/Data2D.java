/*
 * Stores a two-dimensional block of numbers as an array of IData1D rows, one row per Y index, each
 * row copied from a template IData1D at the X length. Values are addressed either by range IDs,
 * which are zero-based offsets inside the block (the *ByRID methods), or by matrix coordinates,
 * which are shifted by the element range's X and Y starts and then passed to the range-ID form.
 * The inherited dataSize array holds the logical [x, y] size, and the explicit bounds checks here
 * test against it rather than against the row array. Typed read and write methods stream runs of
 * values within one row, the extract methods copy one line of values into a Data1D, and the inner
 * iterator hands out each row as a Data1D placed in matrix space. Rows must be built by setData or
 * setDataSize before any value access, or DataNotSetException is thrown.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.primitive.IData1D;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class Data2D extends MatrixElements implements IMatrixElements, IDataElements, AxisConstants
{

    /**
     Array containing data rows
     */
    private IData1D[] data=null;
    /**
     Template object from which the data rows are copied
     */
    private IData1D data1D=null;

    /**
     * Leaves the object with no template and no rows, so any value access throws
     * DataNotSetException until setData is called.
     */
    public Data2D()
    {
        setElementRange((ElementRange)null);
        data1D=null;
        data=null;
    }

    /**
     * Builds rows at once when size has at least two entries, e.g. size {4, 3} gives 3 rows of 4
     * values; a null or shorter size falls back to the default sizing inside setData.
     */
    public Data2D(IData1D data1D, int[] size)
    {
        setData(data1D, size);
    }

    public Data2D(IData1D data1D)
    {
        setData(data1D);
        // Whatever rows setData built are dropped here, so isEmpty reports true until setDataSize
        // is called with explicit sizes.
        data=null;
    }

    public Data2D(IData1D data1D, int szX, int szY)
    {
        setData(data1D, new int[]{szX, szY});
    }

    /**
     * The range goes to the superclass first so that it is in place when setData sizes the rows.
     */
    public Data2D(IData1D data1D, ElementRange elementRange)
    {
        super(elementRange);
        setData(data1D);
    }

    /**
     * debugLevel drives the console output in setDataSize: 10 or more prints the requested size,
     * 15 or more adds array and row details.
     */
    public Data2D(IData1D data1D, ElementRange elementRange, int debugLevel)
    {
        super(elementRange, debugLevel);
        setData(data1D);
    }

    /**
     * Reads dataSize directly, so a size must have been set; the text is "(Data2D:" plus the
     * primitive name, then "  [x,y]", then the range or a note that it is null.
     */
    public String toString()
    {
        StringBuffer sBuff=new StringBuffer();
        sBuff.append("(Data2D:"+primitiveString()+")");
        sBuff.append("  ["+dataSize[0]+","+dataSize[1]+"]");
        if (elementRange!=null)
        {
            sBuff.append(" "+elementRange);
        }
        else
        {
            sBuff.append("; null elementRange");
        }
        return sBuff.toString();
    }

    /**
     * The extract methods compare the Data1D counterpart of this string against "byte", "short",
     * "int", "long", "float" and "double" to pick a copy routine.
     */
    public String primitiveString()
    {
        if (data1D!=null) return data1D.primitiveString();
        return "undefined";
    }

    /**
     Sets the template IData1D object and resizes the data.
     Does nothing if newData is null.
     */
    public void setData(IData1D newData)
    {
        if (newData==null)
        {
            return;
        }
        setData(newData, null);
    }

    /**
     Sets the template IData1D object and resizes the data to the given size,
     or to the default size if size has fewer than two entries.
     Does nothing if newData is null.
     */
    public void setData(IData1D newData, int[] size)
    {
        if (newData==null)
        {
            return;
        }
        data1D=newData;
        // Clearing the rows means the next setDataSize(int, int) allocates a fresh array and, when
        // szX is positive, fills every row with a copy of the new template, so no row built from
        // the old template survives that path.
        data=null;
        if ((size!=null)&&(size.length>=2))
        {
            setDataSize(size[0], size[1]);
        }
        else
        {
            setDataSize();
        }
    }

    /**
     Set root object to appropriate size
     */
    public void setDataSize(int[] value)
    {
        if ((value!=null)&&(value.length>=2))
        {
            setDataSize(value[0], value[1]);
        }
    }

    /**
     * Records the logical size first, then grows storage only as needed: the row array is
     * reallocated only when it has fewer than szY slots, and rows are rebuilt only when szX
     * exceeds the length of row 0. A rebuild replaces every slot of the array, including slots
     * past szY, with data1D.getCopy(szX), so this method carries no old row over. Example: going
     * from 4x3 to 6x2 keeps the array of 3 but rebuilds all 3 rows at length 6; going on to 5x2
     * rebuilds nothing and only dataSize changes.
     */
    public void setDataSize(int szX, int szY)
    {
        int dataLength;
        if (dataSize==null)
        {
            dataSize=new int[2];
        }
        if (debugLevel>=10)
            System.out.println("Data2D.setDataSize(int, int): szX= "+szX+";  szY= "+szY);
        dataSize[0]=szX;
        dataSize[1]=szY;
        // A zero or negative Y size is stored but allocates nothing, and any existing rows stay in
        // place.
        if (szY<=0) return;
        if ((data==null)||(data.length<szY))
        {
            data=new IData1D[szY];
            // A new array already holds nulls; marking row 0 null makes dataLength 0 below, so the
            // rows are filled whenever szX is positive.
            data[0]=null;
        }
        if (debugLevel>=15)
        {
            System.out.println("   data.length= "+data.length);
        }
        // Row 0 stands for all rows: rows are only ever built together, so its length decides
        // whether a rebuild is needed.
        if (data[0]==null)
            dataLength=0;
        else
            dataLength=data[0].getDataLength();
        // Keeps the element range in step with the new size along both of its matrix axes.
        if (elementRange!=null)
        {
            elementRange.setSize(szX, getXRangeAxis());
            elementRange.setSize(szY, getYRangeAxis());
        }
        if (debugLevel>=15)
        {
            System.out.println("   data1D= "+data1D);
            System.out.println("   dataLength= "+dataLength);
        }
        // With no template, storage is left as it is, and a freshly allocated array keeps null
        // rows, which isEmpty and the value accessors then report.
        if ((data1D!=null)&&(szX>dataLength))
        {
            for (int i=0; i<data.length; i++)
            {
                data[i]=data1D.getCopy(szX);
            }
            if (debugLevel>=15)
            {
                System.out.println("   data[0].getDataSize()= "+data[0].getDataSize());
            }
        }
    }

    /**
     * Judges emptiness by row 0 alone, matching setDataSize, which fills all rows together.
     */
    public boolean isEmpty()
    {
        return ((data==null)||(data[0]==null));
    }

    /**
     * Gives the allocated length of row 0, which can exceed dataSize[0] after a shrink; the row
     * array must exist.
     */
    public int getData1DLength()
    {
        if (data[0]!=null)
            return data[0].getDataLength();
        return 0;
    }

    /**
     * Counts allocated row slots, which can be more than the logical Y size in dataSize[1].
     */
    public int getDataArrayLength()
    {
        if (data!=null)
            return data.length;
        return 0;
    }

    /**
     * Finds the smallest value by asking each row for the X index of its own minimum and comparing
     * that value with the best so far through isLessThan. The result is {x, y} in range IDs; e.g.
     * a row-0 minimum of 5 at x 2 and a row-1 minimum of 3 at x 1 gives {1, 1}. Only the first
     * dataSize[1] rows are scanned, and each of them must exist.
     */
    public int[] getMinByRID()
    {
        int[] minID=new int[]{0, 0};
        int[] curID=new int[]{0, 0};
        int szY;
        minID[0]=data[0].get1DMin();
        minID[1]=0;
        szY=dataSize[1];
        for (curID[1]=1; curID[1]<szY; curID[1]++)
        {
            curID[0]=data[curID[1]].get1DMin();
            if (data[curID[1]].isLessThan(curID[0], data[minID[1]], minID[0]))
            {
                minID[0]=curID[0];
                minID[1]=curID[1];
            }
        }
        return minID;
    }

    /**
     * Same scan as getMinByRID using each row's get1DMax and isGreaterThan, returning the {x, y}
     * range IDs of the largest value found.
     */
    public int[] getMaxByRID()
    {
        int[] maxID=new int[]{0, 0};
        int[] curID=new int[]{0, 0};
        int szY;
        maxID[0]=data[0].get1DMax();
        maxID[1]=0;
        szY=dataSize[1];
        for (curID[1]=1; curID[1]<szY; curID[1]++)
        {
            curID[0]=data[curID[1]].get1DMax();
            if (data[curID[1]].isGreaterThan(curID[0], data[maxID[1]], maxID[0]))
            {
                maxID[0]=curID[0];
                maxID[1]=curID[1];
            }
        }
        return maxID;
    }

    /**
     * Checks both indexes against the logical size rather than row lengths, so cells left from a
     * larger earlier size are unreachable; an out-of-range index or a missing row throws
     * RangeIDException carrying {x, y}.
     */
    public byte byteValueByRID(int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            return data[y].byteValue(x);
        throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    /**
     * Returns the stored row object itself, so writes through it change this matrix; unlike the
     * value getters it does not reject a null row.
     */
    public IData1D getData1DByRID(int yID)
    {
        if (data==null) throw new DataNotSetException();
        if ((yID>=0)&&(yID<dataSize[1]))
        {
            return data[yID];
        }
        throw new RangeIDException(RangeIDException.makeMessage(new int[]{0, yID}));
    }

    /**
     * Turns a matrix Y coordinate into a row index by subtracting the Y start, e.g. start 20 and
     * yMatrix 23 give row 3.
     */
    public IData1D getData1D(int yMatrix)
    {
        if (elementRange!=null)
            yMatrix-=getYStart();
        return getData1DByRID(yMatrix);
    }

    /**
     * Needs at least two entries, read as {x, y}; any extra entries are ignored.
     */
    public byte byteValueByRID(int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            return byteValueByRID(rangeID[0], rangeID[1]);
        }
        throw new RangeIDException(RangeIDException.makeMessage(rangeID));
    }

    /**
     * Shifts matrix coordinates to range IDs by the range starts, e.g. with starts (10, 20),
     * byteValue(12, 25) reads range ID (2, 5); with no range the coordinates are used as range IDs
     * unchanged.
     */
    public byte byteValue(int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        return byteValueByRID(x, y);
    }

    /**
     * Same checks as byteValueByRID; the value is stored through the row's own setDataValue.
     */
    public void setDataValueByRID(byte value, int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            data[y].setDataValue(value, x);
        else
            throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public void setDataValueByRID(byte value, int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            setDataValueByRID(value, rangeID[0], rangeID[1]);
        }
        else
        {
            // Reports a null ID in the message rather than the short array that was passed.
            throw new RangeIDException(RangeIDException.makeMessage((int[])null));
        }
    }

    /**
     * Shifts matrix coordinates exactly as byteValue does before writing.
     */
    public void setDataValue(byte value, int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        setDataValueByRID(value, x, y);
    }

    /**
     * Reads rdSize bytes from din into a single row, starting at the X range ID that the given
     * matrix coordinate maps to; matrixID is indexed by matrix axis, so it must cover both range
     * axes. A null matrixID returns without reading from din.
     */
    public void readByte(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].readByte(din, curX, rdSize);
    }

    /**
     * Writes wrtSize bytes from one row to dout, starting at the position matrixID maps to, with
     * the same coordinate handling as readByte.
     */
    public void writeByte(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].writeByte(dout, curX, wrtSize);
    }

    /**
     * Returns false without touching data1D when its primitive is not byte, so extractData1D can
     * try the next type. Offsets are differences of starts: with this block starting at (10, 20)
     * and data1D starting at x 12 on the same X axis and at y 25, xStart is 2 and yStart is 5, and
     * newSize values are copied from row 5, column 2 onward. When data1D lies along a different
     * axis, the X index stays fixed and the Y index steps instead.
     */
    public boolean extractByteData1D(Data1D data1D)
    {
        int xAxis2D, yAxis2D, xAxis1D;
        int yStart, xStart;
        int newSize;
        if (!"byte".equals(data1D.primitiveString()))
            return false;
        xAxis2D=getXRangeAxis();
        yAxis2D=getYRangeAxis();
        xAxis1D=data1D.getXRangeAxis();
        yStart=data1D.getStart(yAxis2D)-getStart(yAxis2D);
        newSize=data1D.getXSize();
        // data1D is grown only when it is too short, so a longer existing buffer is reused and
        // only its first newSize slots are overwritten.
        if (data1D.getData1DLength()<newSize)
            data1D.setDataSize(newSize);
        if (xAxis1D==xAxis2D)
        {
            xStart=data1D.getStart(xAxis1D)-getStart(xAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(byteValueByRID(xStart+i, yStart), i);
        }
        else
        {
            xStart=data1D.getStart(xAxis1D)-getStart(yAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(byteValueByRID(xStart, yStart+i), i);
        }
        return true;
    }

    /**
     * Same bounds rules as byteValueByRID, returning the row's short view of the cell.
     */
    public short shortValueByRID(int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            return data[y].shortValue(x);
        throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public short shortValueByRID(int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            return shortValueByRID(rangeID[0], rangeID[1]);
        }
        throw new RangeIDException(RangeIDException.makeMessage(rangeID));
    }

    /**
     * Same coordinate shift as byteValue before delegating to the range-ID getter.
     */
    public short shortValue(int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        return shortValueByRID(x, y);
    }

    public void setDataValueByRID(short value, int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            data[y].setDataValue(value, x);
        else
            throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public void setDataValueByRID(short value, int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            setDataValueByRID(value, rangeID[0], rangeID[1]);
        }
        else
        {
            throw new RangeIDException(RangeIDException.makeMessage((int[])null));
        }
    }

    public void setDataValue(short value, int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        setDataValueByRID(value, x, y);
    }

    /**
     * Streams rdSize shorts into one row; matrixID is mapped as in readByte.
     */
    public void readShort(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].readShort(din, curX, rdSize);
    }

    public void writeShort(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].writeShort(dout, curX, wrtSize);
    }

    /**
     * Short counterpart of extractByteData1D: returns false unless data1D holds shorts, then
     * copies along a row or column the same way.
     */
    public boolean extractShortData1D(Data1D data1D)
    {
        int xAxis2D, yAxis2D, xAxis1D;
        int yStart, xStart;
        int newSize;
        if (!"short".equals(data1D.primitiveString()))
            return false;
        xAxis2D=getXRangeAxis();
        yAxis2D=getYRangeAxis();
        xAxis1D=data1D.getXRangeAxis();
        yStart=data1D.getStart(yAxis2D)-getStart(yAxis2D);
        newSize=data1D.getXSize();
        if (data1D.getData1DLength()<newSize)
            data1D.setDataSize(newSize);
        if (xAxis1D==xAxis2D)
        {
            xStart=data1D.getStart(xAxis1D)-getStart(xAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(shortValueByRID(xStart+i, yStart), i);
        }
        else
        {
            xStart=data1D.getStart(xAxis1D)-getStart(yAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(shortValueByRID(xStart, yStart+i), i);
        }
        return true;
    }

    /**
     * Same bounds rules as byteValueByRID, returning the row's int view of the cell.
     */
    public int intValueByRID(int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            return data[y].intValue(x);
        throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public int intValueByRID(int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            return intValueByRID(rangeID[0], rangeID[1]);
        }
        throw new RangeIDException(RangeIDException.makeMessage(rangeID));
    }

    public int intValue(int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        return intValueByRID(x, y);
    }

    public void setDataValueByRID(int value, int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            data[y].setDataValue(value, x);
        else
            throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    /**
     * A null or one-entry array returns without writing anything and without throwing.
     */
    public void setDataValueByRID(int value, int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>1))
        {
            setDataValueByRID(value, rangeID[0], rangeID[1]);
        }
    }

    public void setDataValue(int value, int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        setDataValueByRID(value, x, y);
    }

    /**
     * Streams rdSize ints into one row; matrixID is mapped as in readByte.
     */
    public void readInt(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].readInt(din, curX, rdSize);
    }

    public void writeInt(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].writeInt(dout, curX, wrtSize);
    }

    /**
     * Int counterpart of extractByteData1D, returning false unless data1D holds ints.
     */
    public boolean extractIntData1D(Data1D data1D)
    {
        int xAxis2D, yAxis2D, xAxis1D;
        int yStart, xStart;
        int newSize;
        if (!"int".equals(data1D.primitiveString()))
            return false;
        xAxis2D=getXRangeAxis();
        yAxis2D=getYRangeAxis();
        xAxis1D=data1D.getXRangeAxis();
        yStart=data1D.getStart(yAxis2D)-getStart(yAxis2D);
        newSize=data1D.getXSize();
        if (data1D.getData1DLength()<newSize)
            data1D.setDataSize(newSize);
        if (xAxis1D==xAxis2D)
        {
            xStart=data1D.getStart(xAxis1D)-getStart(xAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(intValueByRID(xStart+i, yStart), i);
        }
        else
        {
            xStart=data1D.getStart(xAxis1D)-getStart(yAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(intValueByRID(xStart, yStart+i), i);
        }
        return true;
    }

    /**
     * Same bounds rules as byteValueByRID, returning the row's long view of the cell.
     */
    public long longValueByRID(int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            return data[y].longValue(x);
        throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public long longValueByRID(int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            return longValueByRID(rangeID[0], rangeID[1]);
        }
        throw new RangeIDException(RangeIDException.makeMessage(rangeID));
    }

    public long longValue(int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        return longValueByRID(x, y);
    }

    public void setDataValueByRID(long value, int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            data[y].setDataValue(value, x);
        else
            throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public void setDataValueByRID(long value, int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            setDataValueByRID(value, rangeID[0], rangeID[1]);
        }
        else
        {
            throw new RangeIDException(RangeIDException.makeMessage((int[])null));
        }
    }

    public void setDataValue(long value, int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        setDataValueByRID(value, x, y);
    }

    /**
     * Streams rdSize longs into one row; matrixID is mapped as in readByte.
     */
    public void readLong(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].readLong(din, curX, rdSize);
    }

    public void writeLong(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].writeLong(dout, curX, wrtSize);
    }

    /**
     * Long counterpart of extractByteData1D, returning false unless data1D holds longs.
     */
    public boolean extractLongData1D(Data1D data1D)
    {
        int xAxis2D, yAxis2D, xAxis1D;
        int yStart, xStart;
        int newSize;
        if (!"long".equals(data1D.primitiveString()))
            return false;
        xAxis2D=getXRangeAxis();
        yAxis2D=getYRangeAxis();
        xAxis1D=data1D.getXRangeAxis();
        yStart=data1D.getStart(yAxis2D)-getStart(yAxis2D);
        newSize=data1D.getXSize();
        if (data1D.getData1DLength()<newSize)
            data1D.setDataSize(newSize);
        if (xAxis1D==xAxis2D)
        {
            xStart=data1D.getStart(xAxis1D)-getStart(xAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(longValueByRID(xStart+i, yStart), i);
        }
        else
        {
            xStart=data1D.getStart(xAxis1D)-getStart(yAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(longValueByRID(xStart, yStart+i), i);
        }
        return true;
    }

    /**
     * Same bounds rules as byteValueByRID, returning the row's float view of the cell.
     */
    public float floatValueByRID(int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            return data[y].floatValue(x);
        throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public float floatValueByRID(int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            return floatValueByRID(rangeID[0], rangeID[1]);
        }
        throw new RangeIDException(RangeIDException.makeMessage(rangeID));
    }

    public float floatValue(int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        return floatValueByRID(x, y);
    }

    public void setDataValueByRID(float value, int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            data[y].setDataValue(value, x);
        else
            throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public void setDataValueByRID(float value, int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            setDataValueByRID(value, rangeID[0], rangeID[1]);
        }
        else
        {
            throw new RangeIDException(RangeIDException.makeMessage((int[])null));
        }
    }

    public void setDataValue(float value, int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        setDataValueByRID(value, x, y);
    }

    /**
     * Streams rdSize floats into one row; matrixID is mapped as in readByte.
     */
    public void readFloat(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].readFloat(din, curX, rdSize);
    }

    public void writeFloat(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].writeFloat(dout, curX, wrtSize);
    }

    /**
     * Float counterpart of extractByteData1D, returning false unless data1D holds floats.
     */
    public boolean extractFloatData1D(Data1D data1D)
    {
        int xAxis2D, yAxis2D, xAxis1D;
        int yStart, xStart;
        int newSize;
        if (!"float".equals(data1D.primitiveString()))
            return false;
        xAxis2D=getXRangeAxis();
        yAxis2D=getYRangeAxis();
        xAxis1D=data1D.getXRangeAxis();
        yStart=data1D.getStart(yAxis2D)-getStart(yAxis2D);
        newSize=data1D.getXSize();
        if (data1D.getData1DLength()<newSize)
            data1D.setDataSize(newSize);
        if (xAxis1D==xAxis2D)
        {
            xStart=data1D.getStart(xAxis1D)-getStart(xAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(floatValueByRID(xStart+i, yStart), i);
        }
        else
        {
            xStart=data1D.getStart(xAxis1D)-getStart(yAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(floatValueByRID(xStart, yStart+i), i);
        }
        return true;
    }

    /**
     * Same bounds rules as byteValueByRID, returning the row's double view of the cell.
     */
    public double doubleValueByRID(int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            return data[y].doubleValue(x);
        throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public double doubleValueByRID(int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            return doubleValueByRID(rangeID[0], rangeID[1]);
        }
        throw new RangeIDException(RangeIDException.makeMessage(rangeID));
    }

    public double doubleValue(int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        return doubleValueByRID(x, y);
    }

    public void setDataValueByRID(double value, int x, int y)
    {
        if (data==null) throw new DataNotSetException();
        if ((y>=0)&&(y<dataSize[1])&&
                    (x>=0)&&(x<dataSize[0])&&(data[y]!=null))
            data[y].setDataValue(value, x);
        else
            throw new RangeIDException(RangeIDException.makeMessage(new int[]{x, y}));
    }

    public void setDataValueByRID(double value, int[] rangeID)
    {
        if ((rangeID!=null)&&(rangeID.length>=2))
        {
            setDataValueByRID(value, rangeID[0], rangeID[1]);
        }
        else
        {
            throw new RangeIDException(RangeIDException.makeMessage((int[])null));
        }
    }

    public void setDataValue(double value, int x, int y)
    {
        if (elementRange!=null)
        {
            x-=getXStart();
            y-=getYStart();
        }
        setDataValueByRID(value, x, y);
    }

    /**
     * Streams rdSize doubles into one row; matrixID is mapped as in readByte.
     */
    public void readDouble(DataInput din, int[] matrixID, int rdSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].readDouble(din, curX, rdSize);
    }

    public void writeDouble(DataOutput dout, int[] matrixID, int wrtSize) throws IOException
    {
        int curX, curY;
        if (data==null) throw new DataNotSetException();
        if (matrixID==null) return;
        //--- X is an axis 0; Y is 1:
        curX=toRangeID(matrixID[getXRangeAxis()], 0);
        curY=toRangeID(matrixID[getYRangeAxis()], 1);
        data[curY].writeDouble(dout, curX, wrtSize);
    }

    /**
     * Double counterpart of extractByteData1D, returning false unless data1D holds doubles.
     */
    public boolean extractDoubleData1D(Data1D data1D)
    {
        int xAxis2D, yAxis2D, xAxis1D;
        int yStart, xStart;
        int newSize;
        if (!"double".equals(data1D.primitiveString()))
            return false;
        xAxis2D=getXRangeAxis();
        yAxis2D=getYRangeAxis();
        xAxis1D=data1D.getXRangeAxis();
        yStart=data1D.getStart(yAxis2D)-getStart(yAxis2D);
        newSize=data1D.getXSize();
        if (data1D.getData1DLength()<newSize)
            data1D.setDataSize(newSize);
        if (xAxis1D==xAxis2D)
        {
            xStart=data1D.getStart(xAxis1D)-getStart(xAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(doubleValueByRID(xStart+i, yStart), i);
        }
        else
        {
            xStart=data1D.getStart(xAxis1D)-getStart(yAxis2D);
            for (int i=0; i<newSize; i++)
                data1D.setDataValueByRID(doubleValueByRID(xStart, yStart+i), i);
        }
        return true;
    }

    /**
     * Accepts null or a range with exactly two ranges, one per axis; anything else throws
     * IllegalArgumentException before the superclass receives it.
     */
    public void setElementRange(ElementRange value)
    {
        if ((value!=null)&&(value.getRangeCount()!=2))
        {
            throw new IllegalArgumentException("elementRange.getRangeCount MUST be 2"+
                                               " since this is a Data2D");
        }
        super.setElementRange(value);
    }

    /**
     Extracts 1D data from current 2D data and puts it to data1D.
     The X axis of data1D decides whether it is taken in horizontal
     or vertical direction.
     Does nothing if data1D has no ElementRange or its range is not a subset
     of the current one.
     If data1D is empty, it gets a copy of the first row as data;
     if it is shorter than its X size, it is extended.
     */
    public void extractData1D(Data1D data1D)
    {
        if ((data1D==null)||(data==null)) return;
        ElementRange elRange=data1D.getElementRange();
        if ((elRange==null)||(!elRange.isSubset(getElementRange()))) return;
        if (data1D.isEmpty())
        {
            // An empty target gets a copy of row 0, so its primitive type matches this matrix and
            // one of the typed extractors below accepts it.
            data1D.setData(data[0].getCopy(false));
        }
        // Each typed extractor returns false unless data1D's primitive matches, so at most one of
        // them copies; a primitive outside these six leaves data1D unchanged.
        if (extractFloatData1D(data1D)) return;
        if (extractDoubleData1D(data1D)) return;
        if (extractIntData1D(data1D)) return;
        if (extractLongData1D(data1D)) return;
        if (extractShortData1D(data1D)) return;
        if (extractByteData1D(data1D)) return;
    }

    /**
     Gets the matrix axis used as Y axis of this Data2D.
     If ElementRange was not set, this returns 1.
     */
    public int getYRangeAxis()
    {
        if (elementRange==null)
        {
            return 1;
        }
        return elementRange.getRangeAxis(1);
    }

    /**
     Gets start point of Y data in this Data2D with current ElementRange.
     If ElementRange was not set, it is considered to start at 0
     */
    public int getYStart()
    {
        if (elementRange==null)
        {
            return 0;
        }
        // getStart takes a matrix axis, so the range's second axis is looked up first.
        return getStart(elementRange.getRangeAxis(1));
    }

    /**
     Gets Y size of the data in this Data2D
     */
    public int getYSize()
    {
        // This is the logical row count that the bounds checks and the iterator use; the row array
        // may be longer.
        return dataSize[1];
    }

    /**
     * Flattens the rows in Y order, and each row's values in its iterator's order, into one Number
     * array; the values arrive boxed from each Data1D iterator.
     */
    public Object[] toArray()
    {
        Iterator outer=iterator();
        Iterator inner=null;
        Data1D data1D=null;
        int i=0;
        // size() must match the total number of values the row iterators yield: more values
        // overrun the array, and fewer leave trailing nulls.
        Number[] value=new Number[this.size()];
        while (outer.hasNext())
        {
            data1D=(Data1D)outer.next();
            inner=data1D.iterator();
            while (inner.hasNext())
            {
                value[i]=(Number)inner.next();
                i++;
            }
        }
        return value;
    }

    /**
     *	Will return iterator to run through some part of the Data 2D
     */
    public Iterator iterator()
    {
        return new Iter();
    }

    /**
     * Hands out one Data1D per row, from Y range ID 0 up to dataSize[1]-1, each built from the
     * stored row.
     */
    private class Iter implements Iterator
    {
        /**
         Index in	Y axis
         */
        private int indx=0;
        /**
         ElementRange used to get chunks of Data1D into Iterator
         */
        private ElementRange subRange=null;

        private Iter()
        {
            indx=0;
            if (elementRange!=null)
            {
                // A one-axis range on this block's X matrix axis, starting at 0, spanning the X
                // range length, inside the same full matrix size.
                subRange=new ElementRange(new int[]{elementRange.getRangeAxis(0)},
                                          new int[]{0},
                                          new int[]{elementRange.getSizeByRID(0)},
                                          elementRange.getFullSize());
            }
        }

        public boolean hasNext()
        {
            // Bounded by the logical Y size, so spare row slots are never visited.
            return ((indx<dataSize[1]));
        }

        public Object next()
        {
            Data1D data1D=null;
            if (indx>=dataSize[1])
            {
                throw new NoSuchElementException();
            }
            if (subRange!=null)
            {
                // toMatrixID turns range ID {0, indx} into matrix coordinates, and each component
                // becomes subRange's start on the matching matrix axis, so each returned Data1D
                // carries its row's position.
                int[] matrixID=toMatrixID(new int[]{0, indx});
                for (int i=0; i<matrixID.length; i++)
                {
                    subRange.setStart(matrixID[i], i);
                }
                data1D=new Data1D(data[indx], subRange);
            }
            else
            {
                // With no range, the row is wrapped without any positioning information.
                data1D=new Data1D(data[indx]);
            }
            indx++;
            return data1D;
        }

        /**
         * Rows are fixed by the block's size, so removal is refused.
         */
        public void remove()
        {
            throw new UnsupportedOperationException("Can not remove data elements in Data2D");
        }
    }
}
