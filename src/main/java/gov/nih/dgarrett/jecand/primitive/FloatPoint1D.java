/*
 * Holds a sequence of samples in which each sample has pointSize float components, stored
 * component-first as data[component][sample]. The constructors and setDataSize allocate the array.
 * The setDataValue overloads either adopt a float array or convert byte, short, int, long or
 * double input into new float arrays, and the per-type accessors narrow or widen stored values
 * back out. Comparison and min/max methods work on single components, and the read/write methods
 * stream a range of samples through DataInput/DataOutput with each sample's components
 * interleaved. Index checks use the dataSize and pointSize fields rather than array lengths, so
 * those fields must stay consistent with data.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Element accessors take (x, pnt), sample then component, while the array is indexed [pnt][x];
 * keep that swap in mind when touching data directly.
 */
public class FloatPoint1D implements IPoint1D {
    /**
     * Component-major storage: data[pnt] is one row of samples. It is null until a size is set or
     * an array is adopted, and floatValue() hands out this same reference.
     */
    private float[][] data;
    /**
     * Number of samples; every checked accessor and stream method tests x against this field, not
     * against the actual row length.
     */
    private int dataSize;
    /**
     * Number of components per sample; setDataSize allocates nothing while this is zero or
     * negative.
     */
    private int pointSize;

    /**
     * pointSize is set before setDataSize because setDataSize reads it; with pointSize <= 0 the
     * object is left with null data and dataSize 0.
     */
    public FloatPoint1D(int sz, int pointSize) {
        this.pointSize = pointSize;
        setDataSize(sz);
    }
    /**
     * Allocates pointSize null rows and leaves dataSize 0, so isEmpty reports false while
     * getDataLength reports 0 until setDataSize or setDataValue supplies rows.
     */
    public FloatPoint1D(int pointSize) {
        this();
        this.pointSize = pointSize;
        data = new float[pointSize][];
    }
    public FloatPoint1D() {
        super();
        data = null;
        pointSize = 0;
        dataSize = 0;
    }

    public int getPointSize() { return pointSize; }
    
    
    /**
     * Replaces any existing rows with new zero-filled ones, so stored values are lost even when sz
     * is unchanged. The early return also skips the dataSize update, so with pointSize 0
     * getDataSize keeps reporting the old value.
     */
    public void setDataSize(int sz) {
        if (pointSize <= 0) return;
        dataSize = sz;
        data = new float[pointSize][dataSize];
    }
    public int getDataSize() { return dataSize; }
    /**
     * Reports the allocated length of the first row, which can differ from dataSize; after the
     * one-argument constructor it is 0.
     */
    public int getDataLength() { if (data == null || data.length == 0 || data[0]==null) return 0; return data[0].length; }
    /**
     * Only a null array counts as empty; an object with allocated but zero-length rows is not
     * empty.
     */
    public boolean isEmpty() {
        if (data == null) return true;
        return false;
    }
    
    /**
     * Any object that is not a FloatPoint1D is unequal, even another IPoint1D holding the same
     * values.
     */
    public boolean equals(Object value) {
        if(value == null) return false;
        if (value instanceof FloatPoint1D) {
            // dataSize and pointSize are compared before the loop, which runs over this object's pointSize.
            // Values compare with ==, so a NaN component makes two instances unequal, while 0.0f
            // equals -0.0f.
            if (dataSize != ((IPoint1D)value).getDataSize()) return false; // Both objects must be the same size
            FloatPoint1D floatValue = (FloatPoint1D)value;
            if (pointSize != floatValue.pointSize) return false;
            for (int pnt = 0; pnt < pointSize; pnt++) {
                for (int i = 0; i < dataSize; i++) {
                    if(data[pnt][i] != floatValue.data[pnt][i]) return false;
                }
            }
            return true;
        }
        return false;
    }
    

    public String toString() { return toString(null); }
    /**
     * Prints a header line, then three samples per line, each as its components in braces. For
     * dataSize 4 and pointSize 2 the body is three braced pairs, a line break, then the fourth
     * pair. A null format falls back to six-wide, two-decimal output.
     */
    public String toString(CStyleFormat cf) {
        if (cf == null) cf = new CStyleFormat("%6.2f");
        StringBuffer sBuff = new StringBuffer();
        sBuff.append("(FloatPoint1D)  dataSize= "+dataSize+"  pointSize= "+pointSize+"  dataLength= "+getDataLength()+"\n");
        sBuff.append("   ");
        int pnt = 0;
        for (int i = 0; i < dataSize; i++) {
            if(i != 0 && i%3 == 0) sBuff.append("\n   ");
            sBuff.append("{");
            for (pnt = 0; pnt < pointSize; pnt++) {
                if (pnt>0) sBuff.append(", ");
                sBuff.append(cf.format(data[pnt][i]));
            }
            sBuff.append("} ");
        }
        sBuff.append("\n");
        return sBuff.toString();
    }

    public String primitiveString() { return "float"; }
    /**
     * Four bytes per element, matching what writeFloat emits for each value.
     */
    public final int getElementByteSize() { return 4; }

    /**
     * Produces a new zero-filled instance with this pointSize and the given sample count; no
     * values are carried over.
     */
    public IPoint1D getCopy(int sz) {
        return new FloatPoint1D(sz, pointSize);
    }
    
    /**
     * Keeps both dimensions; when doCopyElements is false the result stays zero-filled. Copying
     * goes through the bounds-checked floatValue and setDataValue, so the copy owns new arrays
     * rather than sharing this one.
     */
    public IPoint1D getCopy(boolean doCopyElements)  {
        IPoint1D data1D = new FloatPoint1D(dataSize, pointSize);
        if(dataSize == 0 || pointSize == 0) return data1D;
        if (doCopyElements) {
            for (int i=0; i < dataSize; i++) {
                for (int pnt = 0; pnt < pointSize; pnt++) {
                    data1D.setDataValue(floatValue(i, pnt), i, pnt);
                }
            }
        }
        return data1D;  
    }
    

    /**
     * Every comparison family reduces to its float overload: this element is read straight from
     * data with no PointIDException or RangeIDException, while the other point is read through its
     * checked floatValue. Any comparison involving NaN returns false, including isEquals.
     */
    public boolean isLessThan(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
        return isLessThan(thisID, pnt, b.floatValue(bID, bpnt));
    }
    /**
     * Uses the same component index pnt on both points, so the other point needs at least pnt+1
     * components.
     */
    public boolean isLessThan(int thisID, int pnt, IPoint1D b, int bID) {
        return isLessThan(thisID, pnt, b.floatValue(bID, pnt));
    }
    public boolean isLessThan(int thisID, int pnt, float value) {
        return (data[pnt][thisID] <  value) ? true : false;
    }

    public boolean isLessThanOrEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
        return isLessThanOrEquals(thisID, pnt, b.floatValue(bID, bpnt));
    }
    public boolean isLessThanOrEquals(int thisID, int pnt, IPoint1D b, int bID) {
        return isLessThanOrEquals(thisID, pnt, b.floatValue(bID, pnt));
    }
    public boolean isLessThanOrEquals(int thisID, int pnt, float value) {
        return (data[pnt][thisID] <=  value) ? true : false;
    }

    public boolean isGreaterThan(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
        return isGreaterThan(thisID, pnt, b.floatValue(bID, bpnt));
    }
    public boolean isGreaterThan(int thisID, int pnt, IPoint1D b, int bID) {
        return isGreaterThan(thisID, pnt, b.floatValue(bID, pnt));
    }
    public boolean isGreaterThan(int thisID, int pnt, float value) {
        return (data[pnt][thisID] >  value) ? true : false;
    }
    
    public boolean isGreaterThanOrEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
        return isGreaterThanOrEquals(thisID, pnt, b.floatValue(bID, bpnt));
    }
    public boolean isGreaterThanOrEquals(int thisID, int pnt, IPoint1D b, int bID) {
        return isGreaterThanOrEquals(thisID, pnt, b.floatValue(bID, pnt));
    }
    public boolean isGreaterThanOrEquals(int thisID, int pnt, float value) {
        return (data[pnt][thisID] >=  value) ? true : false;
    }
    
    public boolean isEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
        return isEquals(thisID, pnt, b.floatValue(bID, bpnt));
    }
    public boolean isEquals(int thisID, int pnt, IPoint1D b, int bID) {
        return isEquals(thisID, pnt, b.floatValue(bID, pnt));
    }
    public boolean isEquals(int thisID, int pnt, float value) {
        return (data[pnt][thisID] ==  value) ? true : false;
    }
    
    /**
     * Scans one component with strict <, so the first of equal minima wins: {3, 1, 1} gives 1.
     * Returns -1 when dataSize is 0 or no value is below Float.MAX_VALUE, for example when all
     * values are NaN.
     */
    public int get1DMin(int pnt) {
        int         minID       = -1;
        float       minValue    = Float.MAX_VALUE;
        for (int i = 0; i < dataSize; i++) {
            if (data[pnt][i] < minValue) {
                minID   = i;
                minValue    = data[pnt][i];
            }
        }
        return minID;   
    }
    /**
     * Returns {sample, component} of the smallest value across all components, or null when there
     * is nothing to scan. On ties between components the earlier component is kept, and {-1, -1}
     * comes back if no component produced an index.
     */
    public int[] get1DMin() {
        if (data == null) return null;
        if (dataSize == 0 || pointSize == 0) return null;
        if (data[0] == null) return null;
        int         curID       = 0;
        int[]       minID       = {-1, -1};
        float       minValue    = Float.MAX_VALUE;
        for (int pnt = 0; pnt < pointSize; pnt++) {
            curID = get1DMin(pnt);
            // The curID >= 0 test stops a -1 from get1DMin(pnt) being used as an array index.
            if (curID >= 0 && data[pnt][curID] < minValue) {
                minID[0]    = curID;
                minID[1]    = pnt;
                minValue    = data[pnt][curID];
            }
        }
        return minID;   
    }
    
    /**
     * Unlike get1DMin(pnt), the fallback index is 0, not -1: with dataSize 0, or when no value
     * exceeds -Float.MAX_VALUE, 0 is returned. On ties the first index is kept.
     */
    public int get1DMax(int pnt) {
        int         maxID       = 0;
        float       maxValue    = -Float.MAX_VALUE;
        for (int i = 0; i < dataSize; i++) {
            if (data[pnt][i] > maxValue) {
                maxID   = i;
                maxValue    = data[pnt][i];
            }
        }
        return maxID;
    }
    /**
     * Picks the component whose maximum is largest: components {2, 5} and {7, 1} give
     * get1DMax(0)=1 and get1DMax(1)=0, so the result is {0, 1}, the position of the 7.
     */
    public int[] get1DMax() {
        if (data == null) return null;
        if (dataSize == 0 || pointSize == 0) return null;
        if (data[0] == null) return null;
        int         curID       = 0;
        int[]       maxID       = {-1, -1};
        float       maxValue    = -Float.MAX_VALUE;
        for (int pnt = 0; pnt < pointSize; pnt++) {
            curID = get1DMax(pnt);
            // No sign test is needed because get1DMax(pnt) never returns a negative index, and the
            // dataSize 0 case has already returned null.
            if (data[pnt][curID] > maxValue) {
                maxID[0]    = curID;
                maxID[1]    = pnt;
                maxValue    = data[pnt][curID];
            }
        }
        return maxID;   
    }

    /**
     * Returns the live array, so writes through it change this object without any size
     * bookkeeping.
     */
    public float[][] floatValue() { return data; }
    /**
     * The component index is checked before the sample index, so a call that is bad in both throws
     * PointIDException.
     */
    public float floatValue(int x, int pnt) {
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        return data[pnt][x];
    }
    /**
     * Adopts the caller's array by reference rather than copying it. pointSize comes from the row
     * count and dataSize from the first row alone, so every row is expected to be at least that
     * long; a null first row leaves dataSize 0.
     */
    public void setDataValue(float[][] value) {
        data = value;
        dataSize = 0;
        pointSize = 0;
        if (value != null) {
            pointSize = value.length;
            if (value[0] != null) dataSize = value[0].length;
        }
    }
    /**
     * getCopy(boolean) and readFloat store values through this checked setter.
     */
    public void setDataValue(float value, int x, int pnt) {
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        data[pnt][x] = value;
    }

    /**
     * Each value narrows with a float-to-byte cast, which goes through int: 300.7f becomes 300,
     * then 44, and NaN becomes 0. An empty object yields null rather than an empty array.
     */
    public byte[][] byteValue() { 
        if(data == null || dataSize <=0 || pointSize <= 0) return null;
        byte[][] temp = new byte[pointSize][dataSize];
        for (int pnt = 0; pnt < pointSize; pnt++) {
            for (int x=0; x< dataSize; x++) {
                temp[pnt][x] = new Float(data[pnt][x]).byteValue();
            }
        }
        return temp; 
    }
    public byte byteValue(int x, int pnt) { 
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        return new Float(data[pnt][x]).byteValue(); 
    }

    /**
     * Builds a new float array with the first row's length for every row; each byte-to-float step
     * is exact.
     */
    private float[][] convert2Float(byte[][] value) { 
        if(value == null || value.length == 0 || value[0] == null) return null;
        int pointCount = value.length;
        int dataCount = value[0].length;
        float[][] temp = new float[pointCount][dataCount];
        for (int pnt = 0; pnt < pointCount; pnt++) {
            for (int x=0; x< dataCount; x++) {
                temp[pnt][x] = new Byte(value[pnt][x]).floatValue();
            }
        }
        return temp; 
    }
    /**
     * Unlike the float[][] overload, this stores a converted copy, so later changes to the
     * caller's array do not show here. A null first row leaves data null while pointSize still
     * takes the row count.
     */
    public void setDataValue(byte[][] value) { 
        data = convert2Float(value);
        dataSize = 0;
        pointSize = 0;
        if (value != null) {
            pointSize = value.length;
            if (value[0] != null) dataSize = value[0].length;
        }
    }
    /**
     * Uses the same bounds checks as floatValue; every byte value is stored exactly.
     */
    public void setDataValue(byte value, int x, int pnt) { 
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        data[pnt][x] = new Byte(value).floatValue(); 
    }

    /**
     * Narrowing goes through int, so values outside the short range wrap: 40000.0f becomes -25536.
     */
    public short[][] shortValue() { 
        if(data == null || dataSize <=0 || pointSize <= 0) return null;
        short[][] temp = new short[pointSize][dataSize];
        for (int pnt = 0; pnt < pointSize; pnt++) {
            for (int x=0; x< dataSize; x++) {
                temp[pnt][x] = new Float(data[pnt][x]).shortValue();
            }
        }
        return temp; 
    }
    public short shortValue(int x, int pnt) { 
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        return new Float(data[pnt][x]).shortValue(); 
    }
    private float[][] convert2Float(short[][] value) { 
        if(value == null || value.length == 0 || value[0] == null) return null;
        int pointCount = value.length;
        int dataCount = value[0].length;
        float[][] temp = new float[pointCount][dataCount];
        for (int pnt = 0; pnt < pointCount; pnt++) {
            for (int x=0; x< dataCount; x++) {
                temp[pnt][x] = new Short(value[pnt][x]).floatValue();
            }
        }
        return temp; 
    }
    public void setDataValue(short[][] value) { 
        data = convert2Float(value);
        dataSize = 0;
        pointSize = 0;
        if (value != null) {
            pointSize = value.length;
            if (value[0] != null) dataSize = value[0].length;
        }
    }
    public void setDataValue(short value, int x, int pnt) { 
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        data[pnt][x] = new Short(value).floatValue(); 
    }

    /**
     * Float-to-int conversion truncates toward zero and saturates: -2.7f gives -2, 3e10f gives
     * Integer.MAX_VALUE, and NaN gives 0.
     */
    public int[][] intValue() { 
        if(data == null || dataSize <=0 || pointSize <= 0) return null;
        int[][] temp = new int[pointSize][dataSize];
        for (int pnt = 0; pnt < pointSize; pnt++) {
            for (int x=0; x< dataSize; x++) {
                temp[pnt][x] = new Float(data[pnt][x]).intValue();
            }
        }        
        return temp; 
    }
    public int intValue(int x, int pnt) { 
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        return new Float(data[pnt][x]).intValue(); 
    }
    /**
     * ints above 2^24 in magnitude may not be exact as floats: 16777217 is stored as 16777216.0f.
     */
    private float[][] convert2Float(int[][] value) { 
        if(value == null || value.length == 0 || value[0] == null) return null;
        int pointCount = value.length;
        int dataCount = value[0].length;
        float[][] temp = new float[pointCount][dataCount];
        for (int pnt = 0; pnt < pointCount; pnt++) {
            for (int x=0; x< dataCount; x++) {
                temp[pnt][x] = new Integer(value[pnt][x]).floatValue();
            }
        }
        return temp; 
    }
    public void setDataValue(int[][] value) { 
        data = convert2Float(value);
        dataSize = 0;
        pointSize = 0;
        if (value != null) {
            pointSize = value.length;
            if (value[0] != null) dataSize = value[0].length;
        }
    }
    public void setDataValue(int value, int x, int pnt) { 
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        data[pnt][x] = new Integer(value).floatValue(); 
    }

    /**
     * Uses the same truncation and saturation as intValue, but at the long limits.
     */
    public long[][] longValue() { 
        if(data == null || dataSize <=0 || pointSize <= 0) return null;
        long[][] temp = new long[pointSize][dataSize];
        for (int pnt = 0; pnt < pointSize; pnt++) {
            for (int x=0; x< dataSize; x++) {
                temp[pnt][x] = new Float(data[pnt][x]).longValue();
            }
        }        
        return temp; 
    }
    public long longValue(int x, int pnt) { 
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        return new Float(data[pnt][x]).longValue(); 
    }
    /**
     * Precision is lost as with int input, over a wider range of values.
     */
    private float[][] convert2Float(long[][] value) { 
        if(value == null || value.length == 0 || value[0] == null) return null;
        int pointCount = value.length;
        int dataCount = value[0].length;
        float[][] temp = new float[pointCount][dataCount];
        for (int pnt = 0; pnt < pointCount; pnt++) {
            for (int x=0; x< dataCount; x++) {
                temp[pnt][x] = new Long(value[pnt][x]).floatValue();
            }
        }
        return temp; 
    }
    public void setDataValue(long[][] value) { 
        data = convert2Float(value);
        dataSize = 0;
        pointSize = 0;
        if (value != null) {
            pointSize = value.length;
            if (value[0] != null) dataSize = value[0].length;
        }
    }
    public void setDataValue(long value, int x, int pnt) { 
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        data[pnt][x] = new Long(value).floatValue(); 
    }

    /**
     * Widening is exact, so each double holds the stored float value unchanged.
     */
    public double[][] doubleValue() { 
        if(data == null || dataSize <=0 || pointSize <= 0) return null;
        double[][] temp = new double[pointSize][dataSize];
        for (int pnt = 0; pnt < pointSize; pnt++) {
            for (int x=0; x< dataSize; x++) {
                temp[pnt][x] = new Float(data[pnt][x]).doubleValue();
            }
        }        
        return temp; 
    }
    public double doubleValue(int x, int pnt) {
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        return new Float(data[pnt][x]).doubleValue(); 
    }
    /**
     * Doubles are rounded to the nearest float, and magnitudes beyond the float range become
     * infinity.
     */
    private float[][] convert2Float(double[][] value) { 
        if(value == null || value.length == 0 || value[0] == null) return null;
        int pointCount = value.length;
        int dataCount = value[0].length;
        float[][] temp = new float[pointCount][dataCount];
        for (int pnt = 0; pnt < pointCount; pnt++) {
            for (int x=0; x< dataCount; x++) {
                temp[pnt][x] = new Double(value[pnt][x]).floatValue();
            }
        }
        return temp; 
    }
    public void setDataValue(double[][] value) { 
        data = convert2Float(value);
        dataSize = 0;
        pointSize = 0;
        if (value != null) {
            pointSize = value.length;
            if (value[0] != null) dataSize = value[0].length;
        }
    }
    public void setDataValue(double value, int x, int pnt) { 
        if (pnt < 0 || pnt >= pointSize) throw new PointIDException(PointIDException.makeMessage(pnt));
        if(x <0 || x >= dataSize) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
        data[pnt][x] = new Double(value).floatValue(); 
    }

    /**
     * Fills samples xID through xID+rdSize-1 from the stream, reading all components of each
     * sample in order, one signed byte each. With pointSize 2, xID 3 and rdSize 2 the reads go to
     * (3,0), (3,1), (4,0), (4,1). If the stream ends early, DataInput throws and the samples
     * already read stay stored.
     */
    public void readByte(DataInput din, int xID, int rdSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        // Together with the xID check this confines the range to [0, dataSize]; a negative rdSize
        // that keeps xID+rdSize in range passes and reads nothing.
        if (xID + rdSize < 0 || xID + rdSize > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
        if (dataSize < rdSize) rdSize = dataSize;
        int i,pnt;
        byte value;
        for (i = 0; i < rdSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     din.readByte();
                setDataValue(value, i+xID, pnt);
            }
        }       
    }
    /**
     * Writes in the same sample-then-component order that readByte expects, each value narrowed by
     * byteValue, so values outside the byte range do not round-trip.
     */
    public void writeByte(DataOutput dout, int xID, int wrtSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + wrtSize < 0 || xID + wrtSize> dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
        if (dataSize < wrtSize) wrtSize = dataSize;
        int i, pnt;
        byte value;
        for (i = 0; i < wrtSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     byteValue(i+xID, pnt);
                dout.writeByte(value);
            }
        }
    }

    /**
     * Reads two-byte big-endian values as DataInput defines them; each is stored exactly as a
     * float.
     */
    public void readShort(DataInput din, int xID, int rdSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + rdSize < 0 || xID + rdSize > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
        if (dataSize < rdSize) rdSize = dataSize;
        int i, pnt;
        short value;
        for (i = 0; i < rdSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     din.readShort();
                setDataValue(value, i+xID, pnt);
            }
        }       
    }
    /**
     * Each value goes through shortValue, so fractions are dropped and out-of-range values wrap
     * before the two bytes are written.
     */
    public void writeShort(DataOutput dout, int xID, int wrtSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + wrtSize < 0 || xID + wrtSize> dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
        if (dataSize < wrtSize) wrtSize = dataSize;
        int i, pnt;
        short value;
        for (i = 0; i < wrtSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     shortValue(i+xID, pnt);
                dout.writeShort(value);
            }
        }
    }
    
    /**
     * Int values above 2^24 in magnitude can be rounded when stored.
     */
    public void readInt(DataInput din, int xID, int rdSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + rdSize < 0 || xID + rdSize > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
        if (dataSize < rdSize) rdSize = dataSize;
        int i, pnt;
        int value;
        for (i = 0; i < rdSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     din.readInt();
                setDataValue(value, i+xID, pnt);
            }
        }       
    }
    /**
     * Each value goes through intValue, so it is truncated and saturated before the four bytes are
     * written.
     */
    public void writeInt(DataOutput dout, int xID, int wrtSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + wrtSize < 0 || xID + wrtSize> dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
        if (dataSize < wrtSize) wrtSize = dataSize;
        int i, pnt;
        int value;
        for (i = 0; i < wrtSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     intValue(i+xID, pnt);
                dout.writeInt(value);
            }
        }
    }
    /**
     * Long values are rounded to the nearest float when stored.
     */
    public void readLong(DataInput din, int xID, int rdSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + rdSize < 0 || xID + rdSize > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
        if (dataSize < rdSize) rdSize = dataSize;
        int i, pnt;
        long value;
        for (i = 0; i < rdSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     din.readLong();
                setDataValue(value, i+xID, pnt);
            }
        }       
    }
    /**
     * Each value is truncated and saturated by longValue before eight bytes are written.
     */
    public void writeLong(DataOutput dout, int xID, int wrtSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + wrtSize < 0 || xID + wrtSize> dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
        if (dataSize < wrtSize) wrtSize = dataSize;
        int i, pnt;
        long value;
        for (i = 0; i < wrtSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     longValue(i+xID, pnt);
                dout.writeLong(value);
            }
        }
    }

    /**
     * The only read whose stream type matches the storage type, so values arrive unchanged.
     */
    public void readFloat(DataInput din, int xID, int rdSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + rdSize < 0 || xID + rdSize > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
        if (dataSize < rdSize) rdSize = dataSize;
        int i, pnt;
        float value;
        for (i = 0; i < rdSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     din.readFloat();
                setDataValue(value, i+xID, pnt);
            }
        }       
    }
    /**
     * Writes four bytes per value with no conversion; reading them back with readFloat and the
     * same xID and size restores the range exactly.
     */
    public void writeFloat(DataOutput dout, int xID, int wrtSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + wrtSize < 0 || xID + wrtSize> dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
        if (dataSize < wrtSize) wrtSize = dataSize;
        int i, pnt;
        float value;
        for (i = 0; i < wrtSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     floatValue(i+xID, pnt);
                dout.writeFloat(value);
            }
        }
    }

    /**
     * Doubles are rounded to float on the way in, so readDouble after writeDouble returns the
     * stored values, not the doubles originally written elsewhere.
     */
    public void readDouble(DataInput din, int xID, int rdSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + rdSize < 0 || xID + rdSize > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
        if (dataSize < rdSize) rdSize = dataSize;
        int i, pnt;
        double value;
        for (i = 0; i < rdSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     din.readDouble();
                setDataValue(value, i+xID, pnt);
            }
        }       
    }
    /**
     * Each value is widened exactly and written as eight bytes.
     */
    public void writeDouble(DataOutput dout, int xID, int wrtSize) throws IOException {
        // first check to see if all the values are within range       
        if (xID < 0 || xID > dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
        if (xID + wrtSize < 0 || xID + wrtSize> dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
        if (dataSize < wrtSize) wrtSize = dataSize;
        int i, pnt;
        double value;
        for (i = 0; i < wrtSize; i++) {
            for (pnt = 0; pnt < pointSize; pnt++) {
                value =     doubleValue(i+xID, pnt);
                dout.writeDouble(value);
            }
        }
    }
    
}
