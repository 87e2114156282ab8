/*
 * Holds short values in an array whose logical length, dataSize, can be less than its allocated
 * length, and exposes them through IData1D as any primitive type. The getters and setters for
 * byte, int, float, long and double convert each element with the wrapper classes' standard
 * widening or narrowing casts. Every single-element accessor checks its index against dataSize and
 * throws RangeIDException outside 0 to dataSize-1. The array setters replace the backing array
 * and, for non-null input, set dataSize to the input length. The stream methods move a range of
 * elements through DataInput and DataOutput by way of those single-element accessors, so every
 * element passes the same range check.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Fixed-length array of short values. dataSize is the logical length and data.length the allocated
 * one; data may be longer than dataSize, and every index check uses dataSize.
 */
public class ShortData1D implements IData1D {
	/**
	 * Null until a size or array is set; after a smaller setDataSize it can hold more elements
	 * than dataSize.
	 */
	private short[] data;
	/**
	 * Bound for every index check; stays 0 from the no-argument constructor until a size or array
	 * is given.
	 */
	private int dataSize;

	/**
	 * Allocates exactly sz elements, because getDataLength() reports 0 while the array is still
	 * null.
	 */
	public ShortData1D(int sz) {
		setDataSize(sz);
	}

	public ShortData1D() {
		data = null;
	}

	/**
	 * Grows by allocating a fresh zeroed array, which discards the old values; it never shrinks,
	 * so setting 10 and then 4 keeps a 10-element array with dataSize 4 and the old values in
	 * place.
	 */
	@Override
	public void setDataSize(int sz) {
		dataSize = sz;
		if (getDataLength() < sz) {
			data = new short[sz];
		}
	}

	@Override
	public int getDataSize() {
		return dataSize;
	}

	@Override
	public int getDataLength() {
		if (data != null) {
			return data.length;
		} else {
			return 0;
		}
	}

	/**
	 * Looks only at whether the array exists: new ShortData1D(0) never allocates and is empty,
	 * while setDataValue(new short[0]) stores a zero-length array and is not.
	 */
	@Override
	public boolean isEmpty() {
		if (data == null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean equals(Object value) {
		// Only the first getDataSize() elements are compared, so any spare capacity beyond it does
		// not affect equality.
		if (value == null || (value instanceof ShortData1D == false)
				|| getDataSize() != ((IData1D) value).getDataSize()) {
			return false;
		} else {
			// The cast is reached only after the instanceof test, and the size test above lets
			// unequal sizes such as 3 and 4 return false without touching any element.
			ShortData1D di = (ShortData1D) value;
			int sz = getDataSize();
			for (int i = 0; i < sz; i++) {
				if (data[i] != di.data[i]) {
					return false;
				}
			}
			return true;
		}
	}

	@Override
	public String toString() {
		return "(ShortData1D)  " + toString((CStyleFormat) null);
	}

	@Override
	public String toString(CStyleFormat cf) {
		// A null format falls back to "%4d", and values are printed ten to a line.
		if (cf == null) {
			cf = new CStyleFormat("%4d");
		}
		StringBuffer sBuff = new StringBuffer();
		sBuff.append("dataSize= " + getDataSize() + "  dataLength= "
				+ getDataLength() + "\n");
		sBuff.append("   ");
		for (int i = 0; i < getDataSize(); i++) {
			// Starts a new indented line before indexes 10, 20 and so on, so 25 values print as
			// lines of 10, 10 and 5.
			if (i != 0 && (i % 10) == 0) {
				sBuff.append("\n   ");
			}
			sBuff.append(cf.format(data[i]) + "  ");
		}
		sBuff.append("\n");
		return sBuff.toString();
	}

	@Override
	public String primitiveString() {
		return "short";
	}

	/**
	 * Matches the two bytes that DataOutput.writeShort emits for each element.
	 */
	@Override
	public final int getElementByteSize() {
		return 2;
	}

	/**
	 * Ignores this instance's contents and returns a new zero-filled one of the requested size.
	 */
	@Override
	public IData1D getCopy(int sz) {
		return new ShortData1D(sz);
	}

	@Override
	public IData1D getCopy(boolean doCopyElements) {
		// Without element copying the result has the same size but holds zeros; with it, values
		// pass through shortValue and setDataValue, so the new array has exactly dataSize elements
		// even when this one has spare capacity.
		IData1D data1D = new ShortData1D();
		int dataSize = getDataSize();
		// A size of zero gives an instance with no array, for which isEmpty() is true.
		if (dataSize == 0) {
			return data1D;
		}
		data1D.setDataSize(dataSize);
		if (doCopyElements) {
			for (int i = 0; i < dataSize; i++) {
				data1D.setDataValue(shortValue(i), i);
			}
		}
		return data1D;
	}

	/**
	 * b.shortValue applies b's own range check to bID, while thisID is bounded only by this
	 * array's allocated length.
	 */
	@Override
	public boolean isLessThan(int thisID, IData1D b, int bID) {
		return isLessThan(thisID, b.shortValue(bID));
	}

	public boolean isLessThan(int thisID, short value) {
		return data[thisID] < value;
	}

	@Override
	public boolean isLessThanOrEquals(int thisID, IData1D b, int bID) {
		return isLessThanOrEquals(thisID, b.shortValue(bID));
	}

	public boolean isLessThanOrEquals(int thisID, short value) {
		return data[thisID] <= value;
	}

	@Override
	public boolean isGreaterThan(int thisID, IData1D b, int bID) {
		return isGreaterThan(thisID, b.shortValue(bID));
	}

	public boolean isGreaterThan(int thisID, short value) {
		return data[thisID] > value;
	}

	@Override
	public boolean isGreaterThanOrEquals(int thisID, IData1D b, int bID) {
		return isGreaterThanOrEquals(thisID, b.shortValue(bID));
	}

	public boolean isGreaterThanOrEquals(int thisID, short value) {
		return data[thisID] >= value;
	}

	@Override
	public boolean isEquals(int thisID, IData1D b, int bID) {
		return isEquals(thisID, b.shortValue(bID));
	}

	public boolean isEquals(int thisID, short value) {
		return data[thisID] == value;
	}

	@Override
	public int get1DMin() {
		// A minID of -1 makes the first element the starting minimum whatever its value, and
		// strict "<" keeps the first index of the smallest, e.g. {5, 2, 2} gives 1; size 0 gives
		// -1.
		int minID = -1;
		short minValue = Short.MAX_VALUE;
		int dataSize = getDataSize();
		for (int i = 0; i < dataSize; i++) {
			if (minID == -1 || data[i] < minValue) {
				minID = i;
				minValue = data[i];
			}
		}
		return minID;
	}

	/**
	 * Strict ">" keeps the first index of the largest value. Returns -1 when the size is 0.
	 */
	@Override
	public int get1DMax() {
		// Starting at index 0 rather than -1 means an array holding only Short.MIN_VALUE still
		// returns 0, even though ">" never fires for it.
		int maxID = getDataSize() == 0 ? -1 : 0;
		short maxValue = Short.MIN_VALUE;
		int dataSize = getDataSize();
		for (int i = 0; i < dataSize; i++) {
			if (data[i] > maxValue) {
				maxID = i;
				maxValue = data[i];
			}
		}
		return maxID;
	}

	@Override
	public Number numberValue(int x) {
		// Unlike the primitive getters, an index outside 0 to dataSize-1 gives null here instead
		// of throwing.
		if (x >= 0 && x < dataSize) {
			return new Short(data[x]);
		} else {
			return null;
		}
	}

	/**
	 * Returns the backing array itself, including any capacity beyond dataSize, and null when no
	 * array exists.
	 */
	@Override
	public short[] shortValue() {
		return data;
	}

	@Override
	public short shortValue(int x) {
		if (x >= 0 && x < dataSize) {
			return data[x];
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	/**
	 * Keeps the caller's array rather than copying it, so changes made through either reference
	 * show in the other.
	 */
	@Override
	public void setDataValue(short[] value) {
		data = value;
		if (value != null) {
			dataSize = value.length;
		}
	}

	@Override
	public void setDataValue(short value, int x) {
		if (x >= 0 && x < dataSize) {
			data[x] = value;
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	/**
	 * Returns null both when no array exists and when dataSize is 0; otherwise it returns a new
	 * array of dataSize elements.
	 */
	@Override
	public byte[] byteValue() {
		if (data != null) {
			int sz = getDataSize();
			if (sz > 0) {
				byte[] temp = new byte[sz];
				for (int x = 0; x < sz; x++) {
					// Keeps only the low 8 bits, e.g. 300 becomes 44 and -1 stays -1.
					temp[x] = (new Short(data[x])).byteValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public byte byteValue(int x) {
		if (x >= 0 && x < dataSize) {
			return (new Short(data[x])).byteValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	/**
	 * Returns null for null or zero-length input, otherwise a new array of the same length.
	 */
	private short[] convert2Short(byte[] value) {
		if (value != null) {
			int sz = value.length;
			if (sz > 0) {
				short[] temp = new short[sz];
				for (int x = 0; x < sz; x++) {
					// Sign-extends, so byte -1 becomes short -1.
					temp[x] = (new Byte(value[x])).shortValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public void setDataValue(byte[] value) {
		// An empty input array converts to null, leaving the size at 0 and isEmpty() true.
		data = convert2Short(value);
		if (value != null) {
			dataSize = value.length;
		}
	}

	/**
	 * Sign-extends as convert2Short(byte[]) does, so byte -128 is stored as -128.
	 */
	@Override
	public void setDataValue(byte value, int x) {
		if (x >= 0 && x < dataSize) {
			data[x] = (new Byte(value)).shortValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	/**
	 * Widening, so every short maps exactly, e.g. -1 gives -1.
	 */
	@Override
	public int[] intValue() {
		if (data != null) {
			int sz = getDataSize();
			if (sz > 0) {
				int[] temp = new int[sz];
				for (int x = 0; x < sz; x++) {
					temp[x] = (new Short(data[x])).intValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public int intValue(int x) {
		if (x >= 0 && x < dataSize) {
			return (new Short(data[x])).intValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	private short[] convert2Short(int[] value) {
		if (value != null) {
			int sz = value.length;
			if (sz > 0) {
				short[] temp = new short[sz];
				for (int x = 0; x < sz; x++) {
					// Keeps only the low 16 bits, e.g. 70000 becomes 4464.
					temp[x] = (new Integer(value[x])).shortValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public void setDataValue(int[] value) {
		data = convert2Short(value);
		if (value != null) {
			dataSize = value.length;
		}
	}

	/**
	 * Wraps the same way as convert2Short(int[]), e.g. 32768 is stored as -32768.
	 */
	@Override
	public void setDataValue(int value, int x) {
		if (x >= 0 && x < dataSize) {
			data[x] = (new Integer(value)).shortValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	/**
	 * Exact for every element, since every short value fits in a float.
	 */
	@Override
	public float[] floatValue() {
		if (data != null) {
			int sz = getDataSize();
			if (sz > 0) {
				float[] temp = new float[sz];
				for (int x = 0; x < sz; x++) {
					temp[x] = (new Short(data[x])).floatValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public float floatValue(int x) {
		if (x >= 0 && x < dataSize) {
			return (new Short(data[x])).floatValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	private short[] convert2Short(float[] value) {
		if (value != null) {
			int sz = value.length;
			if (sz > 0) {
				short[] temp = new short[sz];
				for (int x = 0; x < sz; x++) {
					// Truncates toward zero and then keeps the low 16 bits, e.g. 2.9f becomes 2,
					// -2.9f becomes -2, and 1e6f becomes 16960.
					temp[x] = (new Float(value[x])).shortValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public void setDataValue(float[] value) {
		data = convert2Short(value);
		if (value != null) {
			dataSize = value.length;
		}
	}

	/**
	 * Converts through int first, e.g. 40000.5f becomes 40000 and is then stored as -25536; NaN is
	 * stored as 0.
	 */
	@Override
	public void setDataValue(float value, int x) {
		if (x >= 0 && x < dataSize) {
			data[x] = (new Float(value)).shortValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	@Override
	public long[] longValue() {
		if (data != null) {
			int sz = getDataSize();
			if (sz > 0) {
				long[] temp = new long[sz];
				for (int x = 0; x < sz; x++) {
					temp[x] = (new Short(data[x])).longValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public long longValue(int x) {
		if (x >= 0 && x < dataSize) {
			return (new Short(data[x])).longValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	private short[] convert2Short(long[] value) {
		if (value != null) {
			int sz = value.length;
			if (sz > 0) {
				short[] temp = new short[sz];
				for (int x = 0; x < sz; x++) {
					// Keeps only the low 16 bits, as in the int conversion.
					temp[x] = (new Long(value[x])).shortValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public void setDataValue(long[] value) {
		data = convert2Short(value);
		if (value != null) {
			dataSize = value.length;
		}
	}

	/**
	 * Keeps the low 16 bits, e.g. 65537L is stored as 1.
	 */
	@Override
	public void setDataValue(long value, int x) {
		if (x >= 0 && x < dataSize) {
			data[x] = (new Long(value)).shortValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	@Override
	public double[] doubleValue() {
		if (data != null) {
			int sz = getDataSize();
			if (sz > 0) {
				double[] temp = new double[sz];
				for (int x = 0; x < sz; x++) {
					temp[x] = (new Short(data[x])).doubleValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public double doubleValue(int x) {
		if (x >= 0 && x < dataSize) {
			return (new Short(data[x])).doubleValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	/**
	 * Doubles beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE before the low 16 bits
	 * are kept, so 1e10 becomes -1.
	 */
	public short[] convert2Short(double[] value) {
		if (value != null) {
			int sz = value.length;
			if (sz > 0) {
				short[] temp = new short[sz];
				for (int x = 0; x < sz; x++) {
					// Same truncation as the float conversion, e.g. -2.9 becomes -2.
					temp[x] = (new Double(value[x])).shortValue();
				}
				return temp;
			}
		}
		return null;
	}

	@Override
	public void setDataValue(double[] value) {
		data = convert2Short(value);
		if (value != null) {
			dataSize = value.length;
		}
	}

	/**
	 * NaN is stored as 0, and the infinities clamp through the int range as in
	 * convert2Short(double[]).
	 */
	@Override
	public void setDataValue(double value, int x) {
		if (x >= 0 && x < dataSize) {
			data[x] = (new Double(value)).shortValue();
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(x, 0));
		}
	}

	/**
	 * The stream's i-th byte goes to index xID+i, sign-extended by setDataValue(byte, int). Both
	 * xID and the end xID+rdSize must lie from 0 to dataSize, so with dataSize 8, xID 6 and rdSize
	 * 3 the end 9 fails the second check and nothing is read. A zero or negative rdSize that
	 * passes the checks reads nothing.
	 */
	@Override
	public void readByte(DataInput din, int xID, int rdSize) throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + rdSize >= 0 && xID + rdSize <= dataSize) {
				if (getDataSize() < rdSize) {
					rdSize = getDataSize();
				}

				for (int i = 0; i < rdSize; i++) {
					byte value = din.readByte();
					setDataValue(value, i + xID);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ rdSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Writes one byte per element holding its low 8 bits, so a round trip through readByte
	 * restores only values from -128 to 127.
	 */
	@Override
	public void writeByte(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + wrtSize >= 0 && xID + wrtSize <= dataSize) {
				if (getDataSize() < wrtSize) {
					wrtSize = getDataSize();
				}

				for (int i = 0; i < wrtSize; i++) {
					byte value = byteValue(i + xID);
					dout.writeByte(value);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ wrtSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Reads two bytes per element in DataInput's big-endian order; with writeShort this is the
	 * only pair here that reproduces every short exactly.
	 */
	@Override
	public void readShort(DataInput din, int xID, int rdSize)
			throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + rdSize >= 0 && xID + rdSize <= dataSize) {
				if (getDataSize() < rdSize) {
					rdSize = getDataSize();
				}

				for (int i = 0; i < rdSize; i++) {
					short value = din.readShort();
					setDataValue(value, i + xID);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ rdSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Elements from xID to xID+wrtSize-1 are read through shortValue, so they also pass its range
	 * check.
	 */
	@Override
	public void writeShort(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + wrtSize >= 0 && xID + wrtSize <= dataSize) {
				if (getDataSize() < wrtSize) {
					wrtSize = getDataSize();
				}

				for (int i = 0; i < wrtSize; i++) {
					short value = shortValue(i + xID);
					dout.writeShort(value);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ wrtSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Reads four bytes per element and keeps the low 16 bits, so data written by writeInt reads
	 * back exactly while larger ints wrap.
	 */
	@Override
	public void readInt(DataInput din, int xID, int rdSize) throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + rdSize >= 0 && xID + rdSize <= dataSize) {
				if (getDataSize() < rdSize) {
					rdSize = getDataSize();
				}

				for (int i = 0; i < rdSize; i++) {
					int value = din.readInt();
					setDataValue(value, i + xID);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ rdSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Sign-extends each element to four bytes, so the stream grows by 4*wrtSize bytes.
	 */
	@Override
	public void writeInt(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + wrtSize >= 0 && xID + wrtSize <= dataSize) {
				if (getDataSize() < wrtSize) {
					wrtSize = getDataSize();
				}

				for (int i = 0; i < wrtSize; i++) {
					int value = intValue(i + xID);
					dout.writeInt(value);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ wrtSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Reads eight bytes per element and keeps the low 16 bits, as setDataValue(long, int) does.
	 */
	@Override
	public void readLong(DataInput din, int xID, int rdSize) throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + rdSize >= 0 && xID + rdSize <= dataSize) {
				if (getDataSize() < rdSize) {
					rdSize = getDataSize();
				}

				for (int i = 0; i < rdSize; i++) {
					long value = din.readLong();
					setDataValue(value, i + xID);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ rdSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Sign-extends each element to eight bytes per value.
	 */
	@Override
	public void writeLong(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + wrtSize >= 0 && xID + wrtSize <= dataSize) {
				if (getDataSize() < wrtSize) {
					wrtSize = getDataSize();
				}

				for (int i = 0; i < wrtSize; i++) {
					long value = longValue(i + xID);
					dout.writeLong(value);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ wrtSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Each float is truncated toward zero through setDataValue(float, int), e.g. 2.9f is stored as
	 * 2.
	 */
	@Override
	public void readFloat(DataInput din, int xID, int rdSize)
			throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + rdSize >= 0 && xID + rdSize <= dataSize) {
				if (getDataSize() < rdSize) {
					rdSize = getDataSize();
				}

				for (int i = 0; i < rdSize; i++) {
					float value = din.readFloat();
					setDataValue(value, i + xID);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ rdSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Exact, since every short is representable as a float; four bytes per element.
	 */
	@Override
	public void writeFloat(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + wrtSize >= 0 && xID + wrtSize <= dataSize) {
				if (getDataSize() < wrtSize) {
					wrtSize = getDataSize();
				}

				for (int i = 0; i < wrtSize; i++) {
					float value = floatValue(i + xID);
					dout.writeFloat(value);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ wrtSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Each double is truncated and clamped through setDataValue(double, int), e.g. -2.9 is stored
	 * as -2.
	 */
	@Override
	public void readDouble(DataInput din, int xID, int rdSize)
			throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + rdSize >= 0 && xID + rdSize <= dataSize) {
				if (getDataSize() < rdSize) {
					rdSize = getDataSize();
				}

				for (int i = 0; i < rdSize; i++) {
					double value = din.readDouble();
					setDataValue(value, i + xID);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ rdSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

	/**
	 * Exact conversion, eight bytes per element, so data written here reads back unchanged through
	 * readDouble.
	 */
	@Override
	public void writeDouble(DataOutput dout, int xID, int wrtSize)
			throws IOException {
		if (xID >= 0 && xID <= dataSize) {
			if (xID + wrtSize >= 0 && xID + wrtSize <= dataSize) {
				if (getDataSize() < wrtSize) {
					wrtSize = getDataSize();
				}

				for (int i = 0; i < wrtSize; i++) {
					double value = doubleValue(i + xID);
					dout.writeDouble(value);
				}
			} else {
				throw new RangeIDException(RangeIDException.makeMessage(xID
						+ wrtSize, dataSize, 0));
			}
		} else {
			throw new RangeIDException(RangeIDException.makeMessage(xID,
					dataSize, 0));
		}
	}

}
