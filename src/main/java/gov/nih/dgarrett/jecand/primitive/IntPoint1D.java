/*
 * Holds several parallel series of int values ("points"), each dataSize elements long, in one
 * array indexed by point then element, and serves them through IPoint1D's typed getters, setters,
 * comparisons, min/max searches and binary I/O. Values coming in as byte, short, float, long or
 * double are converted to int with Java's primitive conversions. Values going out are widened or
 * narrowed the same way. The counts dataSize and pointSize, not the array lengths, drive nearly
 * every loop and bounds check, so they must be kept in step with data. The stream methods move a
 * run of elements with all points of one element next to each other.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;

public class IntPoint1D implements IPoint1D {
	
	// indexed as data[point][element]
	private int[][] data;
	/**
	 * Number of elements per point. Accessors reject x outside [0, dataSize) even when the rows
	 * are longer or shorter.
	 */
	private int dataSize;
	/**
	 * Number of parallel series; it is the first index of data and must be set before setDataSize
	 * can allocate.
	 */
	private int pointSize;

	
	/**
	 * pointSize is assigned first because setDataSize does nothing while pointSize <= 0. For
	 * example, (10, 3) gives three rows of ten zeros, while (10, 0) leaves data null and dataSize
	 * 0.
	 */
	public IntPoint1D(int sz, int pointSize) {
		this.pointSize = pointSize;
		setDataSize(sz);
	}

	/**
	 * this() clears the fields, then only the outer array is allocated; its rows stay null and
	 * dataSize stays 0. Every checked accessor therefore rejects any element index, and
	 * getDataLength reports 0, until a size or array is set.
	 */
	public IntPoint1D(int pointSize) {
		this();
		this.pointSize = pointSize;
		data = new int[pointSize][];
	}

	public IntPoint1D() {
		data = null;
		pointSize = 0;
		dataSize = 0;
	}
	
	public int getPointSize() {
		return pointSize;
	}

	/**
	 * When pointSize is not positive, the call returns early and keeps the old data and dataSize.
	 * Otherwise a fresh zero-filled array replaces the old one, so all stored values are lost even
	 * if sz is unchanged.
	 */
	public void setDataSize(int sz) {
		if (pointSize <= 0) return;
		dataSize = sz;
		data = new int[pointSize][dataSize];
	}
	
	public int getDataSize() {
		return dataSize;
	}
	
	/**
	 * Reports the allocated length of the first row, which can differ from dataSize. For example,
	 * after the pointSize-only constructor it is 0 because the rows are null.
	 */
	public int getDataLength() {
		if (data == null || data.length == 0) return 0;
		if (data[0] == null) return 0;
		return data[0].length;
	}
	
	/**
	 * True only when the outer array is null. An object built with just a pointSize has an outer
	 * array with null rows and so counts as not empty.
	 */
	public boolean isEmpty() {
		return data == null;
	}

	
	/**
	 * Matches only another IntPoint1D with the same counts, then compares the first dataSize
	 * elements of every point and stops at the first difference.
	 */
	public boolean equals(Object value) {
		if (value == null) return false;
		if (!(value instanceof IntPoint1D)) return false;
		if (dataSize != ((IPoint1D)value).getDataSize()) return false;
		
		IntPoint1D intValue = (IntPoint1D) value;
		if (pointSize != intValue.pointSize) return false;
		
		for (int pnt = 0; pnt < pointSize; ++pnt) {
			for (int i = 0; i < dataSize; ++i) {
				if (data[pnt][i] != intValue.data[pnt][i]) return false;
			}
		}
	
		return true;
	}
	
	public String toString() {
		return toString(null);
	}
	
	/**
	 * Prints a header, then one brace group per element index holding that element's value in
	 * every point, three groups per line. With pointSize 2 and dataSize 4 the body is "{a0, b0}
	 * {a1, b1} {a2, b2}" then a new indented line with "{a3, b3}". A null format falls back to
	 * "%6d".
	 */
	public String toString(CStyleFormat cf) {
		if (cf == null) cf = new CStyleFormat("%6d");
		StringBuffer sBuff = new StringBuffer();		
		sBuff.append("(IntPoint1D)  dataSize= " + dataSize + "  pointSize= " +pointSize + "  dataLength= " + getDataLength() + "\n");
		sBuff.append("   ");
		
		int pnt = 0;
		for (int i = 0; i < dataSize; ++i) {			
			if ((i != 0) && (i % 3 == 0)) sBuff.append("\n   ");
			sBuff.append("{");
			for (pnt = 0; pnt < pointSize; ++pnt) {
				if (pnt > 0) sBuff.append(", ");
				sBuff.append(cf.format(data[pnt][i]));
			}
			sBuff.append("} ");
		}
		sBuff.append("\n");
		return sBuff.toString();
	}
	
	public String primitiveString() { return "int"; }
	
	/**
	 * An int occupies four bytes, which is also what writeInt and readInt move per value.
	 */
	public final int getElementByteSize() {
		return 4;
	}

	/**
	 * Only the shape is carried over: a new zero-filled container with this pointSize and the
	 * requested size.
	 */
	public IPoint1D getCopy(int sz) {		
		return new IntPoint1D(sz, pointSize);
	}

	/**
	 * Both branches build a container of the same shape. Values are copied only on request, one at
	 * a time through the bounds-checked intValue and setDataValue.
	 */
	public IPoint1D getCopy(boolean doCopyElements) {
		IPoint1D data1D = new IntPoint1D(dataSize, pointSize);
		if (dataSize == 0 || pointSize == 0) {
			return data1D;
		} 
		if (doCopyElements) {
			for (int i = 0; i < dataSize; ++i) {
				for (int pnt = 0; pnt < pointSize; ++ pnt ) {
					data1D.setDataValue(intValue(i, pnt), i, pnt);
				}
			}
		}		
		return data1D;
	}

	/**
	 * The other point's element is fetched as int through its intValue(bID, bpnt), so the
	 * comparison is always done in int arithmetic against data[pnt][thisID].
	 */
	public boolean isLessThan(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
		return isLessThan(thisID, pnt, b.intValue(bID, bpnt));
	}
	
	/**
	 * Uses the same point index pnt on both sides.
	 */
	public boolean isLessThan(int thisID, int pnt, IPoint1D b, int bID) {
		return isLessThan(thisID, pnt, b.intValue(bID, pnt));
	}
	
	/**
	 * Indexes data directly, without the PointIDException/RangeIDException checks, so a bad index
	 * surfaces as ArrayIndexOutOfBoundsException. The same holds for the other scalar comparisons
	 * below.
	 */
	public boolean isLessThan(int thisID, int pnt, int value) {
		return data[pnt][thisID] < value;
	}
		
	/**
	 * Same scheme as isLessThan, using <=.
	 */
	public boolean isLessThanOrEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
		return isLessThanOrEquals(thisID, pnt, b.intValue(bID, bpnt));
	}
	
	public boolean isLessThanOrEquals(int thisID, int pnt, IPoint1D b, int bID) {
		return isLessThanOrEquals(thisID, pnt, b.intValue(bID, pnt));
	}
	
	public boolean isLessThanOrEquals(int thisID, int pnt, int value) {
		return data[pnt][thisID] <= value;
	}
	
	/**
	 * Same scheme as isLessThan, using >.
	 */
	public boolean isGreaterThan(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
		return isGreaterThan(thisID, pnt, b.intValue(bID, bpnt));
	}
	
	public boolean isGreaterThan(int thisID, int pnt, IPoint1D b, int bID) {
		return isGreaterThan(thisID, pnt, b.intValue(bID, pnt));
	}
	
	public boolean isGreaterThan(int thisID, int pnt, int value) {
		return data[pnt][thisID] > value;
	}
	
	/**
	 * Same scheme as isLessThan, using >=.
	 */
	public boolean isGreaterThanOrEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
		return isGreaterThanOrEquals(thisID, pnt, b.intValue(bID, bpnt));
	}
	
	public boolean isGreaterThanOrEquals(int thisID, int pnt, IPoint1D b, int bID) {
		return isGreaterThanOrEquals(thisID, pnt, b.intValue(bID, pnt));
	}
	
	public boolean isGreaterThanOrEquals(int thisID, int pnt, int value) {
		return data[pnt][thisID] >= value;
	}
	
	/**
	 * Same scheme as isLessThan, testing exact int equality.
	 */
	public boolean isEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
		return isEquals(thisID, pnt, b.intValue(bID, bpnt));
	}
	
	public boolean isEquals(int thisID, int pnt, IPoint1D b, int bID) {
		return isEquals(thisID, pnt, b.intValue(bID, pnt));
	}

	public boolean isEquals(int thisID, int pnt, int value) {
		return data[pnt][thisID] == value;
	}

	
	
	
	/**
	 * Linear scan of one point. The minID < 0 test makes the first element count even when it
	 * equals Integer.MAX_VALUE, and the strict < keeps the earliest of equal values. For example,
	 * {5, 2, 2, 7} gives 1. Returns -1 when dataSize is 0.
	 */
	public int get1DMin(int pnt) {
		int minID = -1;
		int minValue = Integer.MAX_VALUE;
		for (int i = 0; i < dataSize; ++i) {
			if (minID < 0 || data[pnt][i] < minValue) {
				minID = i;
				minValue = data[pnt][i];
			}
		}
		return minID;
	}
	
	/**
	 * Returns {elementIndex, pointIndex} of the smallest value over all points, or null when there
	 * is nothing to search. It uses each point's minimum; on ties the lower point wins. For
	 * example, point0 {4, 1} and point1 {3, 0} give {1, 1}.
	 */
	public int[] get1DMin() {
		if (data == null) return null;
		if (dataSize == 0) return null;
		if (pointSize == 0) return null;
		if (data[0] == null) return null;
		int curID = 0;
		int[] minID = {-1, -1};
		int minValue = Integer.MAX_VALUE;
		for (int pnt = 0; pnt < pointSize; ++pnt) {
			curID = get1DMin(pnt);
			if (minID[1] < 0 || data[pnt][curID] < minValue) {
				minID[0] = curID;
				minID[1] = pnt;
				minValue = data[pnt][curID];
			}
		}
		return minID;
	}
	
	/**
	 * Starts from index 0 with Integer.MIN_VALUE and replaces only on a strictly larger value. The
	 * earliest maximum is kept, and 0 is returned both for an empty row and for a row holding only
	 * Integer.MIN_VALUE.
	 */
	public int get1DMax(int pnt) {
		int maxID = 0;
		int maxValue =  Integer.MIN_VALUE;
		for (int i = 0; i < dataSize; ++i) {
			if (data[pnt][i] > maxValue) {
				maxID = i;
				maxValue = data[pnt][i];
			}
		}
		return maxID;
	}
	
	/**
	 * Returns {elementIndex, pointIndex} of the largest value over all points, or null when empty.
	 * Because the comparison is strict against Integer.MIN_VALUE, data made up entirely of
	 * Integer.MIN_VALUE leaves the result at {-1, -1}.
	 */
	public int[] get1DMax() {
		if (data == null) return null;
		if (dataSize == 0) return null;
		if (pointSize == 0) return null;
		if (data[0] == null) return null;
		int curID = 0;
		int[] maxID = {-1, -1};
		int maxValue =  Integer.MIN_VALUE;
		for (int pnt = 0; pnt < pointSize; ++pnt) {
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
	 * Hands out the internal array itself, so writes through it change this object. Reshaping it
	 * is not reflected in dataSize or pointSize.
	 */
	public int[][] intValue() {		
		return data;
	}
	
	/**
	 * The point index is checked before the element index, so when both are bad a PointIDException
	 * is thrown.
	 */
	public int intValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		return  data[pnt][x];
	}
	
	
	/**
	 * Keeps the caller's array as the backing store, without copying. pointSize becomes the row
	 * count and dataSize the first row's length; the other rows are assumed to be at least that
	 * long.
	 */
	public void setDataValue(int[][] value) {
		data = value;
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;
			if (value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	
	public void setDataValue(int value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		data[pnt][x] = value;
	}

	
	
	/**
	 * Integer.byteValue keeps the low 8 bits, so 300 becomes 44 and 128 becomes -128. Returns null
	 * when either count is zero.
	 */
	public byte[][] byteValue() {		
		if (data==null) return null;
		if ((dataSize <= 0) || (pointSize <= 0)) return null;
		byte[][] temp = new byte[pointSize][dataSize];
		for (int pnt = 0; pnt < pointSize; ++pnt) {
			for (int x = 0; x < dataSize; ++x) {
				temp[pnt][x] = new Integer(data[pnt][x]).byteValue();
			}
		}
		return temp;
	}
	
	public byte byteValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		return  new Integer(data[pnt][x]).byteValue();
	}
	
	/**
	 * Sign-extends each byte, so -1 stays -1. Every row is walked to the first row's length, and
	 * null comes back when there is no first row or it is empty.
	 */
	private int[][] convert2Int(byte[][] value) {
		if (value==null) return null;
		if ((value.length <= 0) || (value[0] == null) || (value[0].length <= 0)) return null;
		int[][] temp = new int[value.length][value[0].length];
		for (int pnt = 0; pnt < value.length; ++pnt) {
			for (int x = 0; x < value[0].length; ++x) {
				temp[pnt][x] = new Byte(value[pnt][x]).intValue();
			}
		}
		return temp;
	}
	
	/**
	 * Unlike the int[][] form, this stores a converted copy. The counts are still taken from
	 * value, so {{}} leaves data null with pointSize 1 and dataSize 0.
	 */
	public void setDataValue(byte[][] value) {
		data = convert2Int(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;
			if (value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	
	/**
	 * The byte is sign-extended, so (byte) 0xFF is stored as -1.
	 */
	public void setDataValue(byte value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		data[pnt][x] = new Byte(value).intValue();
	}
	
	
	
	/**
	 * Integer.shortValue keeps the low 16 bits, so 70000 becomes 4464.
	 */
	public short[][] shortValue() {		
		if (data==null) return null;
		if ((dataSize <= 0) || (pointSize <= 0)) return null;
		short[][] temp = new short[pointSize][dataSize];
		for (int pnt = 0; pnt < pointSize; ++pnt) {
			for (int x = 0; x < dataSize; ++x) {
				temp[pnt][x] = new Integer(data[pnt][x]).shortValue();
			}
		}
		return temp;
	}
	
	public short shortValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		return  new Integer(data[pnt][x]).shortValue();
	}

	/**
	 * Sign-extends each short, walking every row to the first row's length.
	 */
	private int[][] convert2Int(short[][] value) {
		if (value==null) return null;
		if ((value.length <= 0) || (value[0] == null) || (value[0].length <= 0)) return null;
		int[][] temp = new int[value.length][value[0].length];
		for (int pnt = 0; pnt < value.length; ++pnt) {
			for (int x = 0; x < value[0].length; ++x) {
				temp[pnt][x] = new Short(value[pnt][x]).intValue();
			}
		}
		return temp;
	}
	
	/**
	 * Stores a converted copy and takes the counts from value, as the byte[][] form does.
	 */
	public void setDataValue(short[][] value) {
		data = convert2Int(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;
			if (value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	
	/**
	 * The short is sign-extended into the int.
	 */
	public void setDataValue(short value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));		
		data[pnt][x] = new Short(value).intValue();
	}

	
	
	/**
	 * float has a 24-bit significand, so large ints can round: 16777217 becomes 16777216.0f.
	 */
	public float[][] floatValue() {		
		if (data==null) return null;
		if ((dataSize <= 0) || (pointSize <= 0)) return null;
		float[][] temp = new float[pointSize][dataSize];
		for (int pnt = 0; pnt < pointSize; ++pnt) {
			for (int x = 0; x < dataSize; ++x) {
				temp[pnt][x] = new Integer(data[pnt][x]).floatValue();
			}
		}
		return temp;
	}
	
	public float floatValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		return  new Integer(data[pnt][x]).floatValue();
	}

	/**
	 * Float.intValue truncates toward zero, maps NaN to 0 and clamps to the int range. For
	 * example, -2.7f becomes -2 and 3e10f becomes Integer.MAX_VALUE.
	 */
	private int[][] convert2Int(float[][] value) {
		if (value==null) return null;
		if ((value.length <= 0) || (value[0] == null) || (value[0].length <= 0)) return null;
		int[][] temp = new int[value.length][value[0].length];
		for (int pnt = 0; pnt < value.length; ++pnt) {
			for (int x = 0; x < value[0].length; ++x) {
				temp[pnt][x] = new Float(value[pnt][x]).intValue();
			}
		}
		return temp;
	}
	
	/**
	 * Stores a converted copy and takes the counts from value.
	 */
	public void setDataValue(float[][] value) {
		data = convert2Int(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;
			if (value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	
	/**
	 * Truncated toward zero with the same clamping as convert2Int, so 9.99f is stored as 9.
	 */
	public void setDataValue(float value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));		
		data[pnt][x] = new Float(value).intValue();
	}
	
	
	
	/**
	 * Widening to long is exact for every int.
	 */
	public long[][] longValue() {		
		if (data==null) return null;
		if ((dataSize <= 0) || (pointSize <= 0)) return null;
		long[][] temp = new long[pointSize][dataSize];
		for (int pnt = 0; pnt < pointSize; ++pnt) {
			for (int x = 0; x < dataSize; ++x) {
				temp[pnt][x] = new Integer(data[pnt][x]).longValue();
			}
		}
		return temp;
	}
	
	public long longValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		return  new Integer(data[pnt][x]).longValue();
	}

	/**
	 * Long.intValue keeps the low 32 bits, so 4294967297L (2^32 + 1) becomes 1.
	 */
	private int[][] convert2Int(long[][] value) {
		if (value==null) return null;
		if ((value.length <= 0) || (value[0] == null) || (value[0].length <= 0)) return null;
		int[][] temp = new int[value.length][value[0].length];
		for (int pnt = 0; pnt < value.length; ++pnt) {
			for (int x = 0; x < value[0].length; ++x) {
				temp[pnt][x] = new Long(value[pnt][x]).intValue();
			}
		}
		return temp;
	}
	
	/**
	 * Stores a converted copy and takes the counts from value.
	 */
	public void setDataValue(long[][] value) {
		data = convert2Int(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;
			if (value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	
	/**
	 * Keeps only the low 32 bits of the long.
	 */
	public void setDataValue(long value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		data[pnt][x] = new Long(value).intValue();
	}

	
		
	/**
	 * Widening to double is exact for every int.
	 */
	public double[][] doubleValue() {		
		if (data==null) return null;
		if ((dataSize <= 0) || (pointSize <= 0)) return null;
		double[][] temp = new double[pointSize][dataSize];
		for (int pnt = 0; pnt < pointSize; ++pnt) {
			for (int x = 0; x < dataSize; ++x) {
				temp[pnt][x] = new Integer(data[pnt][x]).doubleValue();
			}
		}
		return temp;		
	}
	
	public double doubleValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		return  new Integer(data[pnt][x]).doubleValue();
	}

	/**
	 * Truncates toward zero and clamps, so 1e10 becomes Integer.MAX_VALUE and -0.5 becomes 0.
	 */
	private int[][] convert2Int(double[][] value) {
		if (value==null) return null;
		if ((value.length <= 0) || (value[0] == null) || (value[0].length <= 0)) return null;
		int[][] temp = new int[value.length][value[0].length];
		for (int pnt = 0; pnt < value.length; ++pnt) {
			for (int x = 0; x < value[0].length; ++x) {
				temp[pnt][x] = new Double(value[pnt][x]).intValue();
			}
		}
		return temp;
	}
	
	/**
	 * Stores a converted copy and takes the counts from value.
	 */
	public void setDataValue(double[][] value) {
		data = convert2Int(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;
			if (value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	
	/**
	 * Truncated and clamped as in convert2Int(double[][]).
	 */
	public void setDataValue(double value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize)) throw new PointIDException(PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize)) throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		data[pnt][x] = new Double(value).intValue();
	}
	

	
	/**
	 * xID may equal dataSize, and xID + rdSize must lie in [0, dataSize]. Values are taken element
	 * by element with all points of an element together: with pointSize 2, xID 3 and rdSize 2, the
	 * bytes fill (3,p0), (3,p1), (4,p0), (4,p1). If the stream ends early, DataInput throws and
	 * the values already read stay stored.
	 */
	public void readByte(DataInput din, int xID, int rdSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
		if (dataSize < rdSize) rdSize = dataSize;
	
		for (int i = 0; i < rdSize; ++i) {			
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				byte value = din.readByte();
				setDataValue(value, i + xID, pnt);
			}
		}
	}
	
	/**
	 * Uses the same range rules and layout as readByte, writing each value's low 8 bits. Reading
	 * the run back restores only values in [-128, 127].
	 */
	public void writeByte(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
		if (dataSize < wrtSize) wrtSize = dataSize;

		for (int i = 0; i < wrtSize; ++i) {			
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				byte value = byteValue(i + xID, pnt);
				dout.writeByte(value);
			}
		}
	}


	/**
	 * Consumes two bytes per value through DataInput.readShort, in the layout readByte uses, and
	 * sign-extends each.
	 */
	public void readShort(DataInput din, int xID, int rdSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
		if (dataSize < rdSize) rdSize = dataSize;
		for (int i = 0; i < rdSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				short value = din.readShort();
				setDataValue(value, i + xID, pnt);
			}
		}
	}
	
	/**
	 * Writes the low 16 bits of each value as two bytes, point by point within each element.
	 */
	public void writeShort(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
		if (dataSize < wrtSize) wrtSize = dataSize;
		
		for (int i = 0; i < wrtSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				short value = shortValue(i + xID, pnt);
				dout.writeShort(value);
			}
		}
	}


	/**
	 * A run consumes 4 * rdSize * pointSize bytes. This is the only read whose values are stored
	 * unchanged.
	 */
	public void readInt(DataInput din, int xID, int rdSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
		if (dataSize < rdSize) rdSize = dataSize;
		for (int i = 0; i < rdSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				int value = din.readInt();
				setDataValue(value, i + xID, pnt);
			}
		}
	}	
	
	/**
	 * Writes every value exactly in four bytes, so readInt with the same xID and size restores the
	 * run unchanged.
	 */
	public void writeInt(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
		if (dataSize < wrtSize) wrtSize = dataSize;
		
		for (int i = 0; i < wrtSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				int value = intValue(i + xID, pnt);
				dout.writeInt(value);
			}
		}
	}
	
	
	/**
	 * Each eight-byte value is cut to its low 32 bits when stored.
	 */
	public void readLong(DataInput din, int xID, int rdSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
		if (dataSize < rdSize) rdSize = dataSize;
		for (int i = 0; i < rdSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				long value = din.readLong();
				setDataValue(value, i + xID, pnt);
			}
		}
	}	
	
	/**
	 * Widens each value to eight bytes; reading them back with readLong is lossless.
	 */
	public void writeLong(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
		if (dataSize < wrtSize) wrtSize = dataSize;
		
		for (int i = 0; i < wrtSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				long value = longValue(i + xID, pnt);
				dout.writeLong(value);
			}
		}
	}
	
	
	/**
	 * Each float is truncated toward zero and clamped to the int range as it is stored.
	 */
	public void readFloat(DataInput din, int xID, int rdSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
		if (dataSize < rdSize) rdSize = dataSize;
		for (int i = 0; i < rdSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				float value = din.readFloat();
				setDataValue(value, i + xID, pnt);
			}
		}
	}
	
	/**
	 * Values beyond 2^24 in magnitude may round when written as float.
	 */
	public void writeFloat(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
		if (dataSize < wrtSize) wrtSize = dataSize;
		
		for (int i = 0; i < wrtSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				float value = floatValue(i + xID, pnt);
				dout.writeFloat(value);
			}
		}
	}	
	
	
	
	/**
	 * Each double is truncated toward zero and clamped as it is stored.
	 */
	public void readDouble(DataInput din, int xID, int rdSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
		if (dataSize < rdSize) rdSize = dataSize;
		for (int i = 0; i < rdSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				double value = din.readDouble();
				setDataValue(value, i + xID, pnt);
			}
		}
	}
	
	/**
	 * Writes each value exactly as an eight-byte double; readDouble then restores it unchanged.
	 */
	public void writeDouble(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
		if ((xID < 0) || (xID > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize)) throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
		if (dataSize < wrtSize) wrtSize = dataSize;
		
		for (int i = 0; i < wrtSize; ++i) {
			for (int pnt = 0; pnt < pointSize; ++pnt) {
				double value = doubleValue(i + xID, pnt);
				dout.writeDouble(value);
			}
		}
	}
	
}
