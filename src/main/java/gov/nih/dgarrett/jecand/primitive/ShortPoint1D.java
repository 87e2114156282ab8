/*
 * Keeps a two-dimensional grid of short values as data[pnt][x], with pointSize component rows of
 * dataSize positions each. Values come in through constructors, per-element setters and
 * whole-array setters for every numeric type, or DataInput streams. They go out through typed
 * getters, converted whole-array copies and DataOutput writers. Non-short input is narrowed with
 * Java's primitive casts, so out-of-range values wrap or truncate. Stream methods work position by
 * position, handling all components of a position before moving on. pointSize must be set before
 * setDataSize can allocate the grid.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

@SuppressWarnings("serial")
public class ShortPoint1D implements IPoint1D {

	/**
	 * Outer index is the point component and inner index is the position. shortValue() and
	 * setDataValue(short[][]) hand out or take in this very array, not a copy.
	 */
	private short data[][];
	/**
	 * Logical position count that every bounds check uses; it can differ from getDataLength(),
	 * which measures the allocated first row.
	 */
	private int dataSize;
	/**
	 * Number of components per position; setDataSize allocates nothing while this is zero or
	 * negative.
	 */
	private int pointSize;

	/**
	 * pointSize is assigned before setDataSize because setDataSize returns without allocating when
	 * pointSize is not positive.
	 */
	public ShortPoint1D(int sz, int pointSize) {
		this.pointSize = pointSize;
		setDataSize(sz);
	}

	/**
	 * this() zeroes the fields, then only the outer array is built with null rows. dataSize stays
	 * 0, so every element access throws RangeIDException until setDataSize is called.
	 */
	public ShortPoint1D(int pointSize) {
		this();
		this.pointSize = pointSize;
		data = new short[pointSize][];
	}

	public ShortPoint1D() {
		data = null;
		pointSize = 0;
		dataSize = 0;
	}

	public int getPointSize() {
		return pointSize;
	}

	/**
	 * Ignores sz entirely when pointSize is not positive, leaving data and dataSize as they were;
	 * otherwise existing values are discarded and replaced by a zero-filled array.
	 */
	public void setDataSize(int sz) {
		if (pointSize <= 0)
			return;
		dataSize = sz;
		data = new short[pointSize][dataSize];
	}

	public int getDataSize() {
		return dataSize;
	}

	/**
	 * Reports the real length of row 0, which is 0 for a null array, an empty outer array or a
	 * null first row, for example right after ShortPoint1D(int).
	 */
	public int getDataLength() {
		if ((data == null) || (data.length == 0) || (data[0] == null))
			return 0;
		else
			return data[0].length;
	}

	/**
	 * True only when data is null; an object from ShortPoint1D(int) holds no values yet is not
	 * empty.
	 */
	public boolean isEmpty() {
		if (data == null)
			return true;
		else
			return false;
	}

	@Override
	public boolean equals(Object value) {
		// Two objects are equal when their dataSize and pointSize match and they hold the same
		// value at every (pnt, x) of this object.
		if ((value == null) || (value instanceof ShortPoint1D == false)
				|| (dataSize != ((ShortPoint1D) value).getDataSize())
				|| (pointSize != ((ShortPoint1D) value).getPointSize())) {
			return false;
		}
		ShortPoint1D shortValue = (ShortPoint1D) value;

		// Indexes both arrays up to this object's sizes, which the checks above have matched with
		// the other object's getters.
		for (int pnt = 0; pnt < pointSize; pnt++)
			for (int i = 0; i < dataSize; i++) {
				if (data[pnt][i] != shortValue.data[pnt][i])
					return false;
			}
		return true;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * A null formatter defaults to "%4d". The header line is followed by positions printed as
	 * "{c0, c1} " groups, three per line and indented three spaces; dataSize 4 with pointSize 2
	 * gives three groups on one line and the fourth on the next.
	 */
	public String toString(CStyleFormat cf) {
		if (cf == null)
			cf = new CStyleFormat("%4d");
		StringBuffer sBuff = new StringBuffer();
		sBuff.append("(ShortPoint1D)" + "  dataSize= " + dataSize
				+ "  pointSize= " + pointSize + "  dataLength= "
				+ getDataLength() + "\n");

		sBuff.append("   ");
		int pnt = 0;
		for (int i = 0; i < dataSize; i++) {
			// Starts a new line before positions 3, 6, 9 and so on, but not before position 0.
			if ((i != 0) && (i % 3 == 0)) {
				sBuff.append("\n   ");
			}
			sBuff.append("{");
			for (pnt = 0; pnt < pointSize; pnt++) {

				if (pnt > 0)
					sBuff.append(", ");

				sBuff.append(cf.format(data[pnt][i]));
			}
			sBuff.append("} ");
		}
		sBuff.append("\n");
		return sBuff.toString();
	}

	public String primitiveString() {
		return "short";
	}

	public final int getElementByteSize() {
		return 2;
	}

	/**
	 * Returns a zero-filled object of sz positions with the same pointSize; no values are copied.
	 */
	public IPoint1D getCopy(int sz) {
		return new ShortPoint1D(sz, pointSize);
	}

	/**
	 * Copies through the interface setter one element at a time. When doCopyElements is false, or
	 * either dimension is zero, a zero-filled object with the same dimensions is returned.
	 */
	public IPoint1D getCopy(boolean doCopyElements) {
		IPoint1D data1D = new ShortPoint1D(dataSize, pointSize);
		if ((dataSize == 0) || (pointSize == 0))
			return data1D;
		if (doCopyElements == true) {
			for (int i = 0; i < dataSize; i++) {
				for (int pnt = 0; pnt < pointSize; pnt++)
					data1D.setDataValue(shortValue(i, pnt), i, pnt);
			}
		}
		return data1D;
	}

	/**
	 * Compares this object's component pnt at thisID with component bpnt of b at bID. b's value is
	 * fetched with shortValue, so b's own bounds checks apply, while this side indexes data
	 * directly and reports a bad index as ArrayIndexOutOfBoundsException.
	 */
	public boolean isLessThan(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
		return isLessThan(thisID, pnt, b.shortValue(bID, bpnt));
	}

	/**
	 * Four-argument forms use the same component index pnt on both sides.
	 */
	public boolean isLessThan(int thisID, int pnt, IPoint1D b, int bID) {
		return isLessThan(thisID, pnt, b.shortValue(bID, pnt));
	}

	public boolean isLessThan(int thisID, int pnt, short value) {
		return (data[pnt][thisID] < value);
	}

	public boolean isLessThanOrEquals(int thisID, int pnt, IPoint1D b, int bID,
			int bpnt) {
		return isLessThanOrEquals(thisID, pnt, b.shortValue(bID, bpnt));
	}

	public boolean isLessThanOrEquals(int thisID, int pnt, IPoint1D b, int bID) {
		return isLessThanOrEquals(thisID, pnt, b.shortValue(bID, pnt));
	}

	public boolean isLessThanOrEquals(int thisID, int pnt, short value) {
		return (data[pnt][thisID] <= value);
	}

	public boolean isGreaterThan(int thisID, int pnt, IPoint1D b, int bID,
			int bpnt) {
		return isGreaterThan(thisID, pnt, b.shortValue(bID, bpnt));
	}

	public boolean isGreaterThan(int thisID, int pnt, IPoint1D b, int bID) {
		return isGreaterThan(thisID, pnt, b.shortValue(bID, pnt));
	}

	public boolean isGreaterThan(int thisID, int pnt, short value) {
		return (data[pnt][thisID] > value);
	}

	public boolean isGreaterThanOrEquals(int thisID, int pnt, IPoint1D b,
			int bID, int bpnt) {
		return isGreaterThanOrEquals(thisID, pnt, b.shortValue(bID, bpnt));
	}

	public boolean isGreaterThanOrEquals(int thisID, int pnt, IPoint1D b,
			int bID) {
		return isGreaterThanOrEquals(thisID, pnt, b.shortValue(bID, pnt));
	}

	public boolean isGreaterThanOrEquals(int thisID, int pnt, short value) {
		return (data[pnt][thisID] >= value);
	}

	public boolean isEquals(int thisID, int pnt, IPoint1D b, int bID, int bpnt) {
		return isEquals(thisID, pnt, b.shortValue(bID, bpnt));
	}

	public boolean isEquals(int thisID, int pnt, IPoint1D b, int bID) {
		return isEquals(thisID, pnt, b.shortValue(bID, pnt));
	}

	public boolean isEquals(int thisID, int pnt, short value) {
		return (data[pnt][thisID] == value);
	}

	/**
	 * Linear scan with strict <, so the first occurrence of the minimum wins: row {5, 2, 2} gives
	 * 1. Returns -1 when dataSize is 0 or when every value equals Short.MAX_VALUE, since none is
	 * strictly below the start value.
	 */
	public int get1DMin(int pnt) {
		int minID = -1;
		short minValue = Short.MAX_VALUE;
		for (int i = 0; i < dataSize; i++) {
			if (data[pnt][i] < minValue) {
				minID = i;
				minValue = data[pnt][i];
			}
		}
		return minID;
	}

	/**
	 * Returns {x, pnt} of the smallest value over all components, or null with no data. Ties
	 * between components go to the lower pnt because of the strict <. The curID guard skips
	 * components whose scan returned -1, and {0, 0} is left when every value is Short.MAX_VALUE.
	 */
	public int[] get1DMin() {
		if ((data == null) || (dataSize == 0) || (pointSize == 0)
				|| (data[0] == null))
			return null;
		int curID = 0;
		int[] minID = { 0, 0 };
		short minValue = Short.MAX_VALUE;
		for (int pnt = 0; pnt < pointSize; pnt++) {
			curID = get1DMin(pnt);
			if ((curID >= 0) && (data[pnt][curID] < minValue)) {
				minID[0] = curID;
				minID[1] = pnt;
				minValue = data[pnt][curID];
			}

		}
		return minID;
	}

	/**
	 * Unlike get1DMin(int), the index starts at 0, so 0 is returned when dataSize is 0 or every
	 * value equals Short.MIN_VALUE.
	 */
	public int get1DMax(int pnt) {
		int maxID = 0;
		short maxValue = Short.MIN_VALUE;
		for (int i = 0; i < dataSize; i++) {
			if (data[pnt][i] > maxValue) {
				maxID = i;
				maxValue = data[pnt][i];
			}
		}
		return maxID;
	}

	/**
	 * Same search as get1DMin() but for the largest value; {-1, -1} is left when every value is
	 * Short.MIN_VALUE. No negative guard is needed because get1DMax(int) never returns below 0.
	 */
	public int[] get1DMax() {
		if ((data == null) || (dataSize == 0) || (pointSize == 0)
				|| (data[0] == null))
			return null;
		int curID = 0;
		int[] maxID = { -1, -1 };
		short maxValue = Short.MIN_VALUE;
		for (int pnt = 0; pnt < pointSize; pnt++) {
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
	 * Hands out the internal array itself, so writes through it change this object.
	 */
	public short[][] shortValue() {
		return data;
	}

	/**
	 * The component index is checked before the position, so a call with both wrong throws
	 * PointIDException.
	 */
	public short shortValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		return data[pnt][x];
	}

	/**
	 * Keeps the caller's array by reference. pointSize comes from the outer length and dataSize
	 * from row 0 only, and both stay 0 for null.
	 */
	public void setDataValue(short[][] value) {
		data = value;
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;

			if (value[0] != null)
				dataSize = value[0].length;
		}
	}

	public void setDataValue(short value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		data[pnt][x] = value;
	}

	/**
	 * Builds a new array. Short.byteValue keeps the low 8 bits, so 300 becomes 44.
	 */
	public byte[][] byteValue() {
		if ((data == null) || (dataSize <= 0) || (pointSize <= 0))
			return null;
		byte[][] temp = new byte[pointSize][dataSize];
		int pnt;
		for (pnt = 0; pnt < pointSize; pnt++)
			for (int x = 0; x < dataSize; x++) {
				temp[pnt][x] = new Short(data[pnt][x]).byteValue();
			}
		return temp;
	}

	public byte byteValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		return new Short(data[pnt][x]).byteValue();
	}

	/**
	 * Returns null for a null array, an empty array or a null first row. Every row is sized from
	 * row 0, and bytes are sign-extended, so each value is kept exactly.
	 */
	private short[][] convert2Short(byte value[][]) {
		if ((value == null) || (value.length <= 0) || (value[0] == null))
			return null;
		short[][] temp = new short[value.length][value[0].length];
		int pnt;
		for (pnt = 0; pnt < value.length; pnt++) {
			for (int x = 0; x < value[0].length; x++)
				temp[pnt][x] = new Byte(value[pnt][x]).shortValue();
		}
		return temp;
	}

	/**
	 * The converted array is new, so later changes to the caller's byte array do not reach this
	 * object. Sizes still come from the original array.
	 */
	public void setDataValue(byte[][] value) {
		data = convert2Short(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;

			if (value[0] != null)
				dataSize = value[0].length;
		}
	}

	public void setDataValue(byte value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		data[pnt][x] = new Byte(value).shortValue();
	}

	/**
	 * Widening, so every value is exact; returns null when there is no data or either size is not
	 * positive.
	 */
	public int[][] intValue() {
		if ((data == null) || (dataSize <= 0) || (pointSize <= 0))
			return null;
		int[][] temp = new int[pointSize][dataSize];
		int pnt;
		for (pnt = 0; pnt < pointSize; pnt++)
			for (int x = 0; x < dataSize; x++)
				temp[pnt][x] = new Short(data[pnt][x]).intValue();

		return temp;
	}

	public int intValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		return new Short(data[pnt][x]).intValue();
	}

	/**
	 * Integer.shortValue keeps the low 16 bits, so 70000 becomes 4464 and 32768 becomes -32768.
	 */
	private short[][] convert2Short(int value[][]) {
		if ((value == null) || (value.length <= 0) || (value[0] == null))
			return null;
		short[][] temp = new short[value.length][value[0].length];
		int pnt;
		for (pnt = 0; pnt < value.length; pnt++) {
			for (int x = 0; x < value[0].length; x++)
				temp[pnt][x] = new Integer(value[pnt][x]).shortValue();
		}
		return temp;
	}

	public void setDataValue(int[][] value) {
		data = convert2Short(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;

			if (value[0] != null)
				dataSize = value[0].length;
		}
	}

	public void setDataValue(int value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		data[pnt][x] = new Integer(value).shortValue();
	}

	/**
	 * Every short fits exactly in a float.
	 */
	public float[][] floatValue() {
		if ((data == null) || (dataSize <= 0) || (pointSize <= 0))
			return null;
		float[][] temp = new float[pointSize][dataSize];
		int pnt;
		for (pnt = 0; pnt < pointSize; pnt++)
			for (int x = 0; x < dataSize; x++)
				temp[pnt][x] = new Short(data[pnt][x]).floatValue();

		return temp;
	}

	public float floatValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		return new Short(data[pnt][x]).floatValue();
	}

	/**
	 * Float.shortValue casts to short, which first truncates toward zero to an int and then keeps
	 * the low 16 bits: 2.9f becomes 2, -2.9f becomes -2, and NaN becomes 0.
	 */
	private short[][] convert2Short(float value[][]) {
		if ((value == null) || (value.length <= 0) || (value[0] == null))
			return null;
		short[][] temp = new short[value.length][value[0].length];
		int pnt;
		for (pnt = 0; pnt < value.length; pnt++)
			for (int x = 0; x < value[0].length; x++)
				temp[pnt][x] = new Float(value[pnt][x]).shortValue();

		return temp;
	}

	public void setDataValue(float[][] value) {
		data = convert2Short(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;

			if (value[0] != null)
				dataSize = value[0].length;
		}
	}

	public void setDataValue(float value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		data[pnt][x] = new Float(value).shortValue();
	}

	public long[][] longValue() {
		if ((data == null) || (dataSize <= 0) || (pointSize <= 0))
			return null;
		long[][] temp = new long[pointSize][dataSize];
		int pnt;
		for (pnt = 0; pnt < pointSize; pnt++)
			for (int x = 0; x < dataSize; x++)
				temp[pnt][x] = new Short(data[pnt][x]).longValue();

		return temp;
	}

	public long longValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		return new Short(data[pnt][x]).longValue();
	}

	/**
	 * Keeps the low 16 bits of each long, the same wrap as the int conversion.
	 */
	private short[][] convert2Short(long value[][]) {
		if ((value == null) || (value.length <= 0) || (value[0] == null))
			return null;
		short[][] temp = new short[value.length][value[0].length];
		int pnt;
		for (pnt = 0; pnt < value.length; pnt++) {
			for (int x = 0; x < value[0].length; x++)
				temp[pnt][x] = new Long(value[pnt][x]).shortValue();
		}
		return temp;
	}

	public void setDataValue(long[][] value) {
		data = convert2Short(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;

			if (value[0] != null)
				dataSize = value[0].length;
		}
	}

	public void setDataValue(long value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		data[pnt][x] = new Long(value).shortValue();
	}

	public double[][] doubleValue() {
		if ((data == null) || (dataSize <= 0) || (pointSize <= 0))
			return null;
		double[][] temp = new double[pointSize][dataSize];
		int pnt;
		for (pnt = 0; pnt < pointSize; pnt++)
			for (int x = 0; x < dataSize; x++)
				temp[pnt][x] = new Short(data[pnt][x]).doubleValue();

		return temp;
	}

	public double doubleValue(int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		return new Short(data[pnt][x]).doubleValue();
	}

	/**
	 * Same truncate-then-wrap narrowing as the float conversion, applied to doubles.
	 */
	private short[][] convert2Short(double value[][]) {
		if ((value == null) || (value.length <= 0) || (value[0] == null))
			return null;
		short[][] temp = new short[value.length][value[0].length];
		int pnt;
		for (pnt = 0; pnt < value.length; pnt++)
			for (int x = 0; x < value[0].length; x++)
				temp[pnt][x] = new Double(value[pnt][x]).shortValue();

		return temp;
	}

	public void setDataValue(double[][] value) {
		data = convert2Short(value);
		dataSize = 0;
		pointSize = 0;
		if (value != null) {
			pointSize = value.length;

			if (value[0] != null)
				dataSize = value[0].length;
		}
	}

	public void setDataValue(double value, int x, int pnt) {
		if ((pnt < 0) || (pnt >= pointSize))
			throw new PointIDException(
					PointIDException.makeMessage(pnt));
		if ((x < 0) || (x >= dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(x, 0));
		data[pnt][x] = new Double(value).shortValue();
	}

	/**
	 * xID must lie in [0, dataSize] and xID + rdSize in [0, dataSize]. With dataSize 10 and xID 8,
	 * rdSize 2 reads positions 8 and 9, while rdSize 3 throws. A negative rdSize that passes these
	 * checks reads nothing. The stream supplies pointSize bytes per position, component 0 first,
	 * and each byte is sign-extended by the byte setter.
	 */
	public void readByte(DataInput din, int xID, int rdSize) throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ rdSize, dataSize, 0));
		if (dataSize < rdSize)
			rdSize = dataSize;

		for (int i = 0; i < rdSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				byte value = din.readByte();
				setDataValue(value, i + xID, pnt);
			}
		}
	}

	/**
	 * Writes one byte per element in the same position-major order as readByte. Values outside
	 * -128..127 are cut to their low byte, so they do not survive a round trip.
	 */
	public void writeByte(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ wrtSize, dataSize, 0));
		if (dataSize < wrtSize)
			wrtSize = dataSize;

		for (int i = 0; i < wrtSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				byte value = this.byteValue(i + xID, pnt);
				dout.writeByte(value);
			}
		}
	}

	/**
	 * Reads two bytes per element through DataInput.readShort, so data written by writeShort with
	 * the same xID and size comes back unchanged.
	 */
	public void readShort(DataInput din, int xID, int rdSize)
			throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ rdSize, dataSize, 0));
		if (dataSize < rdSize)
			rdSize = dataSize;

		for (int i = 0; i < rdSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				short value = din.readShort();
				setDataValue(value, i + xID, pnt);
			}
		}
	}

	/**
	 * Two bytes per element, matching getElementByteSize(), in the same order that readShort
	 * expects.
	 */
	public void writeShort(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ wrtSize, dataSize, 0));
		if (dataSize < wrtSize)
			wrtSize = dataSize;
		short value;

		for (int i = 0; i < wrtSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				value = shortValue(i + xID, pnt);
				dout.writeShort(value);
			}
		}
	}

	/**
	 * Four bytes per element; each int is narrowed to its low 16 bits by the int setter.
	 */
	public void readInt(DataInput din, int xID, int rdSize) throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ rdSize, dataSize, 0));
		if (dataSize < rdSize)
			rdSize = dataSize;

		for (int i = 0; i < rdSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				int value = din.readInt();
				setDataValue(value, i + xID, pnt);
			}
		}
	}

	/**
	 * Each element is sign-extended to an int before it is written, so readInt restores it
	 * exactly.
	 */
	public void writeInt(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ wrtSize, dataSize, 0));
		if (dataSize < wrtSize)
			wrtSize = dataSize;
		int value;

		for (int i = 0; i < wrtSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				value = intValue(i + xID, pnt);
				dout.writeInt(value);
			}
		}
	}

	/**
	 * Eight bytes per element; each long keeps only its low 16 bits.
	 */
	public void readLong(DataInput din, int xID, int rdSize) throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ rdSize, dataSize, 0));
		if (dataSize < rdSize)
			rdSize = dataSize;

		for (int i = 0; i < rdSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				long value = din.readLong();
				setDataValue(value, i + xID, pnt);
			}
		}
	}

	/**
	 * Writes eight bytes per element, sign-extended; readLong gives back the same shorts.
	 */
	public void writeLong(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ wrtSize, dataSize, 0));
		if (dataSize < wrtSize)
			wrtSize = dataSize;
		long value;

		for (int i = 0; i < wrtSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				value = longValue(i + xID, pnt);
				dout.writeLong(value);
			}
		}
	}

	/**
	 * Four bytes per element; each float is truncated toward zero and then wrapped to 16 bits by
	 * the float setter.
	 */
	public void readFloat(DataInput din, int xID, int rdSize)
			throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ rdSize, dataSize, 0));
		if (dataSize < rdSize)
			rdSize = dataSize;

		for (int i = 0; i < rdSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				float value = din.readFloat();
				setDataValue(value, i + xID, pnt);
			}
		}
	}

	/**
	 * Every short is exact as a float, so readFloat restores it unchanged.
	 */
	public void writeFloat(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ wrtSize, dataSize, 0));
		if (dataSize < wrtSize)
			wrtSize = dataSize;
		float value;

		for (int i = 0; i < wrtSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				value = floatValue(i + xID, pnt);
				dout.writeFloat(value);
			}
		}
	}

	/**
	 * Eight bytes per element, narrowed like readFloat.
	 */
	public void readDouble(DataInput din, int xID, int rdSize)
			throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + rdSize) < 0) || ((xID + rdSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ rdSize, dataSize, 0));
		if (dataSize < rdSize)
			rdSize = dataSize;

		for (int i = 0; i < rdSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				double value = din.readDouble();
				setDataValue(value, i + xID, pnt);
			}
		}
	}

	/**
	 * Eight bytes per element, exact, in the same position-major order as every other writer.
	 */
	public void writeDouble(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if ((xID < 0) || (xID > dataSize))
			throw new RangeIDException(
					RangeIDException.makeMessage(xID, dataSize, 0));
		if (((xID + wrtSize) < 0) || ((xID + wrtSize) > dataSize))
			throw new RangeIDException(RangeIDException.makeMessage(xID
					+ wrtSize, dataSize, 0));
		if (dataSize < wrtSize)
			wrtSize = dataSize;
		double value;

		for (int i = 0; i < wrtSize; i++) {
			for (int pnt = 0; pnt < pointSize; pnt++) {
				value = doubleValue(i + xID, pnt);
				dout.writeDouble(value);
			}
		}
	}

}
