package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Data point class implementation
 * of unidemension byte array.
 *
 **/
public class BytePoint1D implements IPoint1D {
	
	/**
	 * data is indexed as data[pnt][x]: the first index picks the point, the second the element,
	 * and every row is expected to hold dataSize elements. Values are signed bytes from -128 to
	 * 127, and every setter that takes a wider type narrows into that range.
	 */
	private byte[][] data;   // Data value.
	private int dataSize;    // Size of data.
	private int pointSize;   // Number of points that use this data.
	
	/** Constructor.
	 *
	 **/
	public BytePoint1D(int sz, int pointSize) {
		// pointSize must be assigned before setDataSize, because setDataSize does nothing while
		// pointSize is 0 or less. With pointSize 0 or less the object stays empty, with data null
		// and dataSize 0.
		this.pointSize = pointSize;
		setDataSize(sz);
	}
		
	/** Constructor.
	 *
	 **/
	public BytePoint1D(int pointSize) {
		// The rows are left null and dataSize stays 0, so getDataLength returns 0 and every
		// indexed access fails the range checks until setDataSize or setDataValue supplies rows.
		// isEmpty still reports false because the outer array exists.
		this();
		this.pointSize = pointSize;
		this.data = new byte[pointSize][];
	}
	
	/** Constructor.
	 *
	 **/
	public BytePoint1D() {
		data = null;
		pointSize = 0;
		dataSize = 0;
	}

	/** Determine point size (how many points use this data point).
	 *
	 *@return Size of point array.
	 **/
	public int getPointSize() {
		return pointSize;
	}
	 
	/** Determine Size of Data (for current point).
	 *
	 *@param sz Size of data.
	 **/
	public void setDataSize(int sz) {
		// When there are no points the call is ignored, including the new size, and dataSize keeps
		// its earlier value.
		if(pointSize <= 0) { return; }

		dataSize = sz;
		// A fresh zero-filled array replaces the old one, so all previously stored values are
		// lost. For example, pointSize 2 and sz 5 give two rows of five zeros.
		data = new byte[pointSize][dataSize];
	}
	 
	/** Determine Size of Data (for current point).
	 *
	 *@return Size of data.
	 **/
	public int getDataSize() {
		return dataSize;
	}
	 
	/** Determine Size of 1D Data (aka length of data).
	 *
	 *@return Size of data array.
	 **/
	public int getDataLength() {
		// This reads the length of row 0 directly rather than dataSize. It gives 0 when there is
		// no data or row 0 is null.
		if((data != null)&&(data.length > 0)&&(data[0] != null)) {
			return data[0].length;
		}
		return 0;
	}

	/** Determine if this is an 'empty' data definition or not.
	 * Empty is if the primitive data is set to null.
	 *
	 *@return True if data is set to null.
	 **/
	public boolean isEmpty() {
		// Only a null data array counts as empty; an array of null rows or of zero-length rows
		// does not.
		return (data == null);
	}

	/** Test equality of this interface and another.
	 * This interface is determined to equals to
	 * the passed interface if all primitive values
	 * of the two interfaces are the same.
	 *
	 *@param value Other intrface to test
	 * against.
	 *@return True if two interfaces are the same.
	 **/
	public boolean equals(Object value){
		if(value == null) { return false; }
		if(!(value instanceof BytePoint1D)) { return false; }
		if(dataSize != ((IPoint1D)value).getDataSize()) { return false; }
		if(pointSize != ((BytePoint1D)value).getPointSize()) { return false; }
		
		BytePoint1D byteValue = (BytePoint1D)value;
		for(int pnt=0; pnt<pointSize; pnt++) {
			for(int i=0; i<dataSize; i++) {
				if(data[pnt][i] != byteValue.data[pnt][i]) { return false; }
			}
		}
		return true;
	}
	 
	 /** Create a String representation of this data point.
	  * <br>Values will be be displayed using the
	  * default data format '%4d'.
	  *
	  *@return The String value.
	  **/
	 public String toString() {
		 return this.toString(null);
	 }

	/** Create a String representation of this data point.
	 * <br>Values will be be displayed using the passed
	 * format.
	 *
	 *@param cf Format to use to display values with.
	 *@return The String value.
	 **/
	 public String toString(CStyleFormat cf) {
	 	 // A null format falls back to "%4d", which is what toString() relies on.
	 	 if(cf == null) { cf = new CStyleFormat("%4d"); }
	 	
		 StringBuffer sBuff = new StringBuffer();
		 sBuff.append( "(BytePoint1D)  dataSize= "+dataSize+
									"  pointSize= "+pointSize+
									"  dataLength= "+this.getDataLength()+ "\n");
		 sBuff.append( "   ");
		 
		int i,pnt;
		// One group is written per element index, listing that element from every point, with a
		// line break after each third group. For example, dataSize 4 and pointSize 2 give "{a0,
		// b0} {a1, b1} {a2, b2} " and then a new indented line with "{a3, b3} ".
		for(i=0,pnt=0; i<dataSize; i++) {
			if((i != 0)&&(i%3 == 0)) { sBuff.append( "\n   "); }

			sBuff.append( "{");
			for(pnt=0; pnt<pointSize; pnt++) {
				if(pnt > 0) { sBuff.append( ", "); }
				sBuff.append( cf.format(data[pnt][i]));
			}
			sBuff.append( "} ");
		}
		sBuff.append( "\n");
		return sBuff.toString();
	 }

	/** String representation of primitive type (i.e. 'int').
	 *
	 *@return Type as String.
	 **/
	public String primitiveString() {
		return "byte";
	}
				
	/** Gets element byte size (aka number of bytes used for each element in the data).
	 *
	 *@return Size of element.
	 **/
	public final int getElementByteSize() {
		return 1;
	}
	 
	/** Create an empty copy of this class.
	 * Set the size of data and size of element byte
	 * size os the same.
	 *
	 *@param sz Size of data array to create.
	 *@return Class of same type and passed size.
	 **/
	public IPoint1D getCopy(int sz) {
		// The copy gets the same pointSize but the new size sz and zero values. Nothing is copied
		// from this object.
		return new BytePoint1D(sz, pointSize);
	}
	
	/** Create a copy of this data.
	 * Create a new data point of the same data type
	 * and size.
	 *
	 *@param doCopyElements True if data copy of
	 * elements are to also be made, else only the
	 * structure and size are to be copied.
	 *@return Copy of this data point.
	 **/
	public IPoint1D getCopy(boolean doCopyElements) {
		// The new point has the same sizes. When either size is 0 it is returned as is.
		IPoint1D data1D = new BytePoint1D(dataSize, pointSize);
		if((dataSize == 0)||(pointSize == 0)){ return data1D; }
		
		if(doCopyElements) {
			// Copying goes through byteValue and setDataValue, so each element passes the same
			// range checks as outside callers.
			for(int i=0; i<dataSize; i++) {
				for(int pnt=0; pnt<pointSize; pnt++) {
					data1D.setDataValue( this.byteValue(i, pnt), i, pnt);
				}
			}
		}
		return data1D;
	}
	
	/** Is this data less than another data.
	 * Does element thisID at point thisPnt is less
	 * than value element bID of point bPnt of another
	 * data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@param bPnt Point in other data to compare against.
	 *@return True if this data is less than the other data
	 * at the specified positions.
	 **/
	public boolean isLessThan(int thisID, int thisPnt,
		IPoint1D b, int bID, int bpnt) {
		 // The other point's value is fetched as a byte through b.byteValue and compared signed.
		 return isLessThan(thisID, thisPnt, b.byteValue(bID, bpnt));
	}
	
	/** Is this data less than another data.
	 * Does element thisID at point thisPnt is less
	 * than value element in the same relative position
	 * of another point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@return True if this data is less than the other data
	 * at the specified positions.
	 **/
	public boolean isLessThan(int thisID, int thisPnt,
		IPoint1D b, int bID) {
		 // This form reads the other data at thisPnt, the same point index as in this data.
		 return isLessThan(thisID, thisPnt, b.byteValue(bID, thisPnt));
	}
	
	/** Is this data less than another data.
	 * Does element thisID at point thisPnt is less
	 * than number passed.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param value Number to compare against.
	 *@return True if this data is less than the other data
	 * at the specified positions.
	 **/
	public boolean isLessThan(int thisID, int thisPnt, byte value) {
		// The comparison is signed: a stored (byte)200 is -56 and so is less than 10. There is no
		// range check here, so an index outside the arrays throws ArrayIndexOutOfBoundsException
		// instead of the range exceptions used by byteValue.
		return (data[thisPnt][thisID] < value);
	}
	
	
	/** Is this data less than or equals another data.
	 * Does element thisID at point thisPnt is less
	 * than or equals value element bID of point bPnt
	 * of another data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@param bPnt Point in other data to compare against.
	 *@return True if this data is less than or equals the
	 * other data at the specified positions.
	 **/
	public boolean isLessThanOrEquals(int thisID, int thisPnt,
		IPoint1D b, int bID, int bpnt) {
		 return isLessThanOrEquals(thisID, thisPnt, b.byteValue(bID, bpnt));
	}
	
	/** Is this data less than another data.
	 * Does element thisID at point thisPnt is less
	 * than value element in the same relative position
	 * of another point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@return True if this data is less than or equals the
	 * other data at the specified positions.
	 **/
	public boolean isLessThanOrEquals(int thisID, int thisPnt,
		IPoint1D b, int bID) {
		 return isLessThanOrEquals(thisID, thisPnt, b.byteValue(bID, thisPnt));
	}
	
	/** Is this data less than or equals another data.
	 * Does element thisID at point thisPnt is less
	 * than or equals value element bID of point bPnt
	 * of another data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param value Number to compare against.
	 *@return True if this data is less than or equals the
	 * other data at the specified positions.
	 **/
	public boolean isLessThanOrEquals(int thisID, int thisPnt, byte value) {
		return (data[thisPnt][thisID] <= value);
	}


	/** Is this data greater than another data.
	 * Does element thisID at point thisPnt is greater
	 * than value element bID of point bPnt of another
	 * data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@param bPnt Point in other data to compare against.
	 *@return True if this data is greater than the other data
	 * at the specified positions.
	 **/
	public boolean isGreaterThan(int thisID, int thisPnt,
		IPoint1D b, int bID, int bpnt) {
		 return isGreaterThan(thisID, thisPnt, b.byteValue(bID, bpnt));
	}
	
	/** Is this data greater than another data.
	 * Does element thisID at point thisPnt is greater
	 * than value element in the same relative position
	 * of another point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@return True if this data is greater than the other data
	 * at the specified positions.
	 **/
	public boolean isGreaterThan(int thisID, int thisPnt,
		IPoint1D b, int bID) {
		 return isGreaterThan(thisID, thisPnt, b.byteValue(bID, thisPnt));
	}
	
	/** Is this data greater than another data.
	 * Does element thisID at point thisPnt is greater
	 * than value element bID of point bPnt of another
	 * data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param value Number to compare against.
	 *@return True if this data is greater than the other data
	 * at the specified positions.
	 **/
	public boolean isGreaterThan(int thisID, int thisPnt, byte value) {
		return (data[thisPnt][thisID] > value);
	}
	
	
	/** Is this data greater than or equals another data.
	 * Does element thisID at point thisPnt is greater
	 * than or equals value element bID of point bPnt
	 * of another data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@param bPnt Point in other data to compare against.
	 *@return True if this data is greater than or equals the
	 * other data at the specified positions.
	 **/
	public boolean isGreaterThanOrEquals(int thisID, int thisPnt,
		IPoint1D b, int bID, int bpnt) {
		 return isGreaterThanOrEquals(thisID, thisPnt, b.byteValue(bID, bpnt));
	}
	
	/** Is this data greater than or equals another data.
	 * Does element thisID at point thisPnt is greater
	 * than value element in the same relative position
	 * of another point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@return True if this data is greater than or equals the
	 * other data at the specified positions.
	 **/
	public boolean isGreaterThanOrEquals(int thisID, int thisPnt,
		IPoint1D b, int bID) {
		 return isGreaterThanOrEquals(thisID, thisPnt, b.byteValue(bID, thisPnt));
	}
	
	/** Is this data greater than or equals another data.
	 * Does element thisID at point thisPnt is greater
	 * than or equals value element bID of point bPnt
	 * of another data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param value Number to compare against.
	 *@return True if this data is greater than or equals the
	 * other data at the specified positions.
	 **/
	public boolean isGreaterThanOrEquals(int thisID, int thisPnt, byte value) {
		return (data[thisPnt][thisID] >= value);
	}
	
	
	/** Is this data equals to another data.
	 * Does element thisID at point thisPnt is equals
	 * to value element bID of point bPnt of another
	 * data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@param bPnt Point in other data to compare against.
	 *@return True if this data is equals to the other data
	 * at the specified positions.
	 **/
	public boolean isEquals(int thisID, int thisPnt,
		IPoint1D b, int bID, int bpnt) {
		 return isEquals(thisID, thisPnt, b.byteValue(bID, bpnt));
	}
	
	
	/** Is this data equals to another data.
	 * Does element thisID at point thisPnt is equals
	 * to value element bID of point bPnt of another
	 * data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param b Other data to compare.
	 *@param bID ID in other data to compare agains.
	 *@return True if this data is equals to the other data
	 * at the specified positions.
	 **/
	public boolean isEquals(int thisID, int thisPnt,
		IPoint1D b, int bID) {
		 return isEquals(thisID, thisPnt, b.byteValue(bID, thisPnt));
	}
	
	
	/** Is this data equals to another data.
	 * Does element thisID at point thisPnt is equals
	 * to value element bID of point bPnt of another
	 * data point.
	 *
	 *@param thisID ID in this data.
	 *@param thisPnt Point in this data.
	 *@param value Number to compare against.
	 *@return True if this data is equals to the other data
	 * at the specified positions.
	 **/
	public boolean isEquals(int thisID, int thisPnt, byte value) {
		// This uses the same unchecked, signed direct indexing as the other single-value
		// comparisons.
		return (data[thisPnt][thisID] == value);
	}
	
	
	/** Find the minimum index in this data point for a
	 * specific point index of this data.
	 *
	 *@param pnt Point to search for minimum.
	 *@return Index where minimum is found, or -1.
	 **/
	public int get1DMin(int pnt) {
		// The search starts at Byte.MAX_VALUE with a strict test, so the earliest index wins on
		// ties and a point whose values are all 127 gives -1. For example, {3, 1, 1} gives 1 and
		// {127, 127} gives -1. dataSize 0 also gives -1.
		int minID = -1;
		byte minValue = Byte.MAX_VALUE;
		for(int i=0; i<dataSize; i++) {
			if(data[pnt][i] < minValue) {
				minID = i;
				minValue = data[pnt][i];
			}
		}
		return minID;
	}


	/** Find the minimum index in this data point array.
	 *
	 *@return (X)index where minimum is found, or (Y)null.
	 **/
	public int[] get1DMin() {
		// The result is {x, pnt} of the smallest value over all points, or null when there is
		// nothing to search.
		if(data == null || dataSize == 0 || pointSize == 0 || data[0] == null) { return null; }
		
		int curID = 0;
		// The result stays {-1, -1} when every stored value is 127. Points are scanned in order
		// with a strict test, so on a tie the lower point index is kept.
		int[] minID = new int[]{ -1, -1 };
		byte minValue = Byte.MAX_VALUE;
		for(int pnt=0; pnt<pointSize; pnt++) {
			curID = get1DMin(pnt);
			// get1DMin(pnt) gives -1 when no value of the point is below the start value
			if((curID >= 0)&&(data[pnt][curID] < minValue)) {
				minID[0] = curID;
				minID[1] = pnt;
				minValue = data[pnt][curID];
			}
		}
		return minID;
	}


	/** Find the maximum index in this data point for a
	 * specific point index of this data.
	 *
	 *@param pnt Point to search for maximum.
	 *@return Index where maximum is found, or 0.
	 **/
	public int get1DMax(int pnt) {
		// Unlike get1DMin, the result starts at index 0, so a point whose values are all -128, or
		// one with dataSize 0, returns 0 rather than -1. Ties keep the earliest index; for
		// example, {-5, 9, 9} gives 1.
		int maxID = 0;
		byte maxValue = Byte.MIN_VALUE;
		for(int i=0; i<dataSize; i++) {
			if(data[pnt][i] > maxValue) {
				maxID = i;
				maxValue = data[pnt][i];
			}
		}
		return maxID;
	}

	/** Find the maximum index in this data point array.
	 *
	 *@return (X)index where maximum is found, or (Y)null.
	 **/
	public int[] get1DMax() {
		// The result is {x, pnt} of the largest value over all points, or null when there is
		// nothing to search.
		if(data == null || dataSize == 0 || pointSize == 0 || data[0] == null) { return null; }
		
		int curID = 0;
		int[] maxID = new int[]{ -1, -1 };
		byte maxValue = Byte.MIN_VALUE;
		for(int pnt=0; pnt<pointSize; pnt++) {
			// get1DMax(pnt) never returns -1, so curID can index directly here. The result stays
			// {-1, -1} when every stored value is -128, and on a tie the lower point index is
			// kept.
			curID = get1DMax(pnt);
			if(data[pnt][curID] > maxValue) {
				maxID[0] = curID;
				maxID[1] = pnt;
				maxValue = data[pnt][curID];
			}
		}
		return maxID;
	}



//---------------------------------------------------------------//
	/** Get the primitive data as if was a byte array.
	 *
	 *@return The byte primitive data.
	 **/
	public byte[][] byteValue(){
		// The internal array itself is returned, not a copy, so writes through it change this
		// point without any range check.
		return data;
	}
	
	/** Get the primitive data at specific indexes as if
	 * was a byte.
	 *
	 *@param x Index to get.
	 *@return The byte primitive data.
	 **/
	public byte byteValue(int x, int pnt){
		// The point index is checked before the element index, so when both are out of range a
		// PointIDException is thrown.
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		return data[pnt][x];
	}
	/** Set byte data.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive byte data.
	 **/
	public void setDataValue(byte[][] value){
		// The array is kept by reference, so later changes made by the caller show up here. The
		// sizes come from the outer length and from the length of row 0, and all rows are then
		// indexed up to that length. Passing null clears the point to empty with both sizes 0.
		data = value;
		dataSize = 0;
		pointSize = 0;
		if(value != null) {
			pointSize = value.length;
			if(value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	/** Set byte data at specific index.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive byte data value.
	 *@param x Index position of set data.
	 **/
	public void setDataValue(byte value, int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		data[pnt][x] = value;
	}
	
//---------------------------------------------------------------//
	/** Get the primitive data as if was a
	 * short array.
	 *
	 *@return The short primitive data.
	 **/
	public short[][] shortValue(){
		// Each call builds a new array. Each byte is widened with its sign, so -56 stays -56. The
		// result is null when there is no data or either size is 0.
		if((data == null)||(dataSize <= 0)||(pointSize <= 0)) { return null; }

		short[][] temp = new short[pointSize][dataSize];
		for(int pnt=0; pnt<pointSize; pnt++) {
			for(int x=0; x<dataSize; x++) {
				temp[pnt][x] = (new Byte(data[pnt][x])).shortValue();
			}
		}
		return temp;
	}
	
	/** Get the primitive data at specific indexes as if
	 * was a short.
	 *
	 *@param x Index to get.
	 *@return The short primitive data.
	 **/
	public short shortValue(int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		return (new Byte(data[pnt][x])).shortValue();
	}
	
	private byte[][] convert2Byte(short[][] value) {
		// The result is null for null input, an empty outer array or a null row 0. Row 0 sets the
		// length used for every row.
		if((value == null)||(value.length <= 0)||(value[0] == null)) { return null; }

		int valuePointSize = value.length;
		int valueDataSize = value[0].length;
		byte[][] temp = new byte[valuePointSize][valueDataSize];
		for(int pnt=0; pnt<valuePointSize; pnt++) {
			for(int x=0; x<valueDataSize; x++) {
				// Narrowing keeps only the low 8 bits: 300 becomes 44 and 200 becomes -56.
				temp[pnt][x] = (new Short(value[pnt][x])).byteValue();
			}
		}
		return temp;
	}
	
	/** Set Short data.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive short data.
	 **/
	public void setDataValue(short[][] value) {
		// Unlike the byte[][] overload, the values are copied into a new array, so later changes
		// to the argument do not reach this point.
		data = convert2Byte(value);
		dataSize = 0;
		pointSize = 0;
		if(value != null) {
			pointSize = value.length;
			if(value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	/** Set short data at specific index.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive short data value.
	 *@param x Index position of set data.
	 **/
	public void setDataValue(short value, int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		// This uses the same narrowing as convert2Byte: 300 is stored as 44.
		data[pnt][x] = (new Short(value)).byteValue();
	}
//---------------------------------------------------------------//
	/** Get the primitive data as if was a
	 * int array.
	 *
	 *@return The int primitive data.
	 **/
	public int[][] intValue(){
		if((data == null)||(dataSize <= 0)||(pointSize <= 0)) { return null; }
		
		int[][] temp = new int[pointSize][dataSize];
		for(int pnt=0; pnt<pointSize; pnt++) {
			for(int x=0; x<dataSize; x++) {
				temp[pnt][x] = (new Byte(data[pnt][x])).intValue();
			}
		}
		return temp;
	}
	
	/** Get the primitive data at specific indexes as if
	 * was a int.
	 *
	 *@param x Index to get.
	 *@return The int primitive data.
	 **/
	public int intValue(int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		return (new Byte(data[pnt][x])).intValue();
	}
	
	private byte[][] convert2Byte(int[][] value) {
		if((value == null)||(value.length <= 0)||(value[0] == null)) { return null; }

		int valuePointSize = value.length;
		int valueDataSize = value[0].length;
		byte[][] temp = new byte[valuePointSize][valueDataSize];
		for(int pnt=0; pnt<valuePointSize; pnt++) {
			for(int x=0; x<valueDataSize; x++) {
				// Only the low 8 bits are kept: 1000 becomes -24 and 256 becomes 0.
				temp[pnt][x] = (new Integer(value[pnt][x])).byteValue();
			}
		}
		return temp;
	}
	
	/** Set int data.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive int data.
	 **/
	public void setDataValue(int[][] value) {
		data = convert2Byte(value);
		dataSize = 0;
		pointSize = 0;
		if(value != null) {
			pointSize = value.length;
			if(value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	/** Set int data at specific index.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive int data value.
	 *@param x Index position of set data.
	 **/
	public void setDataValue(int value, int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		// Only the low 8 bits are stored, as in convert2Byte.
		data[pnt][x] = (new Integer(value)).byteValue();
	}

//---------------------------------------------------------------//
	/** Get the primitive data as if was a
	 * float array.
	 *
	 *@return The float primitive data.
	 **/
	public float[][] floatValue(){
		if((data == null)||(dataSize <= 0)||(pointSize <= 0)) { return null; }
		
		float[][] temp = new float[pointSize][dataSize];
		for(int pnt=0; pnt<pointSize; pnt++) {
			for(int x=0; x<dataSize; x++) {
				temp[pnt][x] = (new Byte(data[pnt][x])).floatValue();
			}
		}
		return temp;
	}
	
	/** Get the primitive data at specific indexes as if
	 * was a float.
	 *
	 *@param x Index to get.
	 *@return The float primitive data.
	 **/
	public float floatValue(int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		return (new Byte(data[pnt][x])).floatValue();
	}
	
	private byte[][] convert2Byte(float[][] value) {
		if((value == null)||(value.length <= 0)||(value[0] == null)) { return null; }

		int valuePointSize = value.length;
		int valueDataSize = value[0].length;
		byte[][] temp = new byte[valuePointSize][valueDataSize];
		for(int pnt=0; pnt<valuePointSize; pnt++) {
			for(int x=0; x<valueDataSize; x++) {
				// Float.byteValue first converts to int, dropping the fraction toward zero, then
				// keeps the low 8 bits. So 300.7f becomes 300 and then 44, -1.9f becomes -1, and
				// NaN becomes 0.
				temp[pnt][x] = (new Float(value[pnt][x])).byteValue();
			}
		}
		return temp;
	}
	
	/** Set Float data.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive float data.
	 **/
	public void setDataValue(float[][] value) {
		data = convert2Byte(value);
		dataSize = 0;
		pointSize = 0;
		if(value != null) {
			pointSize = value.length;
			if(value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	/** Set float data at specific index.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive float data value.
	 *@param x Index position of set data.
	 **/
	public void setDataValue(float value, int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		// The fraction is dropped toward zero, then the low 8 bits are kept: 129.5f is stored as
		// -127.
		data[pnt][x] = (new Float(value)).byteValue();
	}

//---------------------------------------------------------------//
	/** Get the primitive data as if was a
	 * long array.
	 *
	 *@return The long primitive data.
	 **/
	public long[][] longValue(){
		if((data == null)||(dataSize <= 0)||(pointSize <= 0)) { return null; }
		
		long[][] temp = new long[pointSize][dataSize];
		for(int pnt=0; pnt<pointSize; pnt++) {
			for(int x=0; x<dataSize; x++) {
				temp[pnt][x] = (new Byte(data[pnt][x])).longValue();
			}
		}
		return temp;
	}
	
	/** Get the primitive data at specific indexes as if
	 * was a long.
	 *
	 *@param x Index to get.
	 *@return The long primitive data.
	 **/
	public long longValue(int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		return (new Byte(data[pnt][x])).longValue();
	}
	
	private byte[][] convert2Byte(long[][] value) {
		if((value == null)||(value.length <= 0)||(value[0] == null)) { return null; }

		int valuePointSize = value.length;
		int valueDataSize = value[0].length;
		byte[][] temp = new byte[valuePointSize][valueDataSize];
		for(int pnt=0; pnt<valuePointSize; pnt++) {
			for(int x=0; x<valueDataSize; x++) {
				// Only the low 8 bits are kept: 256L becomes 0 and 255L becomes -1.
				temp[pnt][x] = (new Long(value[pnt][x])).byteValue();
			}
		}
		return temp;
	}
	
	/** Set long data.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive long data.
	 **/
	public void setDataValue(long[][] value) {
		data = convert2Byte(value);
		dataSize = 0;
		pointSize = 0;
		if(value != null) {
			pointSize = value.length;
			if(value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	/** Set long data at specific index.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive long data value.
	 *@param x Index position of set data.
	 **/
	public void setDataValue(long value, int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		data[pnt][x] = (new Long(value)).byteValue();
	}

//---------------------------------------------------------------//
	/** Get the primitive data as if was a
	 * double array.
	 *
	 *@return The double primitive data.
	 **/
	public double[][] doubleValue(){
		if((data == null)||(dataSize <= 0)||(pointSize <= 0)) { return null; }
		
		double[][] temp = new double[pointSize][dataSize];
		for(int pnt=0; pnt<pointSize; pnt++) {
			for(int x=0; x<dataSize; x++) {
				temp[pnt][x] = (new Byte(data[pnt][x])).doubleValue();
			}
		}
		return temp;
	}
	
	/** Get the primitive data at specific indexes as if
	 * was a double.
	 *
	 *@param x Index to get.
	 *@return The double primitive data.
	 **/
	public double doubleValue(int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		return (new Byte(data[pnt][x])).doubleValue();
	}
	
	private byte[][] convert2Byte(double[][] value) {
		if((value == null)||(value.length <= 0)||(value[0] == null)) { return null; }

		int valuePointSize = value.length;
		int valueDataSize = value[0].length;
		byte[][] temp = new byte[valuePointSize][valueDataSize];
		for(int pnt=0; pnt<valuePointSize; pnt++) {
			for(int x=0; x<valueDataSize; x++) {
				// The fraction is dropped toward zero, then the low 8 bits are kept: 127.9 becomes
				// 127 and 128.0 becomes -128.
				temp[pnt][x] = (new Double(value[pnt][x])).byteValue();
			}
		}
		return temp;
	}
	
	/** Set Double data.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive double data.
	 **/
	public void setDataValue(double[][] value) {
		data = convert2Byte(value);
		dataSize = 0;
		pointSize = 0;
		if(value != null) {
			pointSize = value.length;
			if(value[0] != null) {
				dataSize = value[0].length;
			}
		}
	}
	/** Set double data at specific index.
	 * Is this set to an empty definition no
	 * data is set and updating is not performed.
	 *
	 *@param value Primitive double data value.
	 *@param x Index position of set data.
	 **/
	public void setDataValue(double value, int x, int pnt){
		if( (pnt < 0) || (pnt >= pointSize)) { throw new PointIDException(PointIDException.makeMessage(pnt)); }
		if( (x < 0) || (x >= dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(x, 0)); }
		
		data[pnt][x] = (new Double(value)).byteValue();
	}
	
//---------------------------------------------------------------//

	/** Read values from a input stream and place results
	 * in this data.
	 * Reading into a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values read will be truncated if size of read
	 * exceeds capacity in this data.
	 *
	 *@param din Data input stream to read data from.
	 *@param xID Start position to read data into.
	 *@param rdSize Size of data to read.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void readByte(DataInput din, int xID, int rdSize) throws IOException{
		// Both the start xID and the end xID + rdSize must lie in 0..dataSize. A start equal to
		// dataSize passes only when nothing is read, and a negative rdSize that keeps the end in
		// range reads nothing.
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + rdSize < 0)||(xID + rdSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0)); }
		byte value;
		
		// Truncation
		if(dataSize < rdSize) { rdSize = dataSize; }
		
		// The stream order is element-major, with one value per point for each element index. For
		// example, pointSize 2, xID 1 and rdSize 2 read four bytes into [0][1], [1][1], [0][2],
		// [1][2].
		for(int i=0; i<rdSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				value = din.readByte();			
				setDataValue( value, i+xID, pnt );
			}
		}
	}


	/** Write values from this data out to an output stream.
	 * Values written will be in the format that would be
	 * read from readX().
	 * Writing out of a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values written will be truncated if size of write
	 * exceeds capacity in this data.
	 *
	 *@param dout Data output stream to write data to.
	 *@param xID Start position to write data from.
	 *@param wrtSize Size of data to write.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void writeByte(DataOutput dout, int xID, int wrtSize) throws IOException{
		// The range rules are the same as in readByte: the start and the end must both lie in
		// 0..dataSize.
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + wrtSize < 0)||(xID + wrtSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0)); }
		byte value;
		
		// Truncation
		if(dataSize < wrtSize) { wrtSize = dataSize; }
		
		// Values are written in the same element-major order that readByte expects, one byte per
		// value.
		for(int i=0; i<wrtSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				value = byteValue(i+xID, pnt);
				dout.writeByte(value);
			}
		}
	}


//---------------------------------------------------------------//

	/** Read values from a input stream and place results
	 * in this data.
	 * Reading into a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values read will be truncated if size of read
	 * exceeds capacity in this data.
	 *
	 *@param din Data input stream to read data from.
	 *@param xID Start position to read data into.
	 *@param rdSize Size of data to read.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void readShort(DataInput din, int xID, int rdSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + rdSize < 0)||(xID + rdSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0)); }
		short value;
		
		// Truncation
		if(dataSize < rdSize) { rdSize = dataSize; }

		for(int i=0; i<rdSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Each value takes two bytes from the stream and is narrowed to its low 8 bits
				// when stored, so 300 becomes 44.
				value = din.readShort();
				setDataValue( value, i+xID, pnt );
			}
		}
	}


	/** Write values from this data out to an output stream.
	 * Values written will be in the format that would be
	 * read from readX().
	 * Writing out of a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values written will be truncated if size of write
	 * exceeds capacity in this data.
	 *
	 *@param dout Data output stream to write data to.
	 *@param xID Start position to write data from.
	 *@param wrtSize Size of data to write.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void writeShort(DataOutput dout, int xID, int wrtSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + wrtSize < 0)||(xID + wrtSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0)); }
		short value;
		
		// Truncation
		if(dataSize < wrtSize) { wrtSize = dataSize; }

		for(int i=0; i<wrtSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Each value is written sign-extended as two bytes, which readShort narrows back
				// to the same byte.
				value = shortValue(i+xID, pnt);
				dout.writeShort(value);
			}
		}
	}


//---------------------------------------------------------------//

	/** Read values from a input stream and place results
	 * in this data.
	 * Reading into a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values read will be truncated if size of read
	 * exceeds capacity in this data.
	 *
	 *@param din Data input stream to read data from.
	 *@param xID Start position to read data into.
	 *@param rdSize Size of data to read.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void readInt(DataInput din, int xID, int rdSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + rdSize < 0)||(xID + rdSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0)); }
		int value;
		
		// Truncation
		if(dataSize < rdSize) { rdSize = dataSize; }

		for(int i=0; i<rdSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Each value takes four bytes from the stream and is narrowed to its low 8 bits
				// when stored.
				value = din.readInt();
				setDataValue( value, i+xID, pnt );
			}
		}
	}


	/** Write values from this data out to an output stream.
	 * Values written will be in the format that would be
	 * read from readX().
	 * Writing out of a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values written will be truncated if size of write
	 * exceeds capacity in this data.
	 *
	 *@param dout Data output stream to write data to.
	 *@param xID Start position to write data from.
	 *@param wrtSize Size of data to write.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void writeInt(DataOutput dout, int xID, int wrtSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + wrtSize < 0)||(xID + wrtSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0)); }
		int value;
		
		// Truncation
		if(dataSize < wrtSize) { wrtSize = dataSize; }

		for(int i=0; i<wrtSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Each value is written sign-extended as four bytes, so a writeInt followed by a
				// readInt restores the same bytes.
				value = intValue(i+xID, pnt);
				dout.writeInt(value);
			}
		}
	}


//---------------------------------------------------------------//


	/** Read values from a input stream and place results
	 * in this data.
	 * Reading into a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values read will be truncated if size of read
	 * exceeds capacity in this data.
	 *
	 *@param din Data input stream to read data from.
	 *@param xID Start position to read data into.
	 *@param rdSize Size of data to read.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void readLong(DataInput din, int xID, int rdSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + rdSize < 0)||(xID + rdSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0)); }
		long value;
		
		// Truncation
		if(dataSize < rdSize) { rdSize = dataSize; }

		for(int i=0; i<rdSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Each value takes eight bytes from the stream and is narrowed to its low 8 bits
				// when stored.
				value = din.readLong();
				setDataValue( value, i+xID, pnt );
			}
		}
	}


	/** Write values from this data out to an output stream.
	 * Values written will be in the format that would be
	 * read from readX().
	 * Writing out of a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values written will be truncated if size of write
	 * exceeds capacity in this data.
	 *
	 *@param dout Data output stream to write data to.
	 *@param xID Start position to write data from.
	 *@param wrtSize Size of data to write.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void writeLong(DataOutput dout, int xID, int wrtSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + wrtSize < 0)||(xID + wrtSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0)); }
		long value;
		
		// Truncation
		if(dataSize < wrtSize) { wrtSize = dataSize; }

		for(int i=0; i<wrtSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Each value is written sign-extended as eight bytes, which readLong narrows back
				// to the same byte.
				value = longValue(i+xID, pnt);
				dout.writeLong(value);
			}
		}
	}


//---------------------------------------------------------------//


	/** Read values from a input stream and place results
	 * in this data.
	 * Reading into a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values read will be truncated if size of read
	 * exceeds capacity in this data.
	 *
	 *@param din Data input stream to read data from.
	 *@param xID Start position to read data into.
	 *@param rdSize Size of data to read.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void readFloat(DataInput din, int xID, int rdSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + rdSize < 0)||(xID + rdSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0)); }
		float value;
		
		// Truncation
		if(dataSize < rdSize) { rdSize = dataSize; }

		for(int i=0; i<rdSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Each value takes four bytes. The fraction is dropped toward zero before the low
				// 8 bits are stored.
				value = din.readFloat();
				setDataValue( value, i+xID, pnt );
			}
		}
	}


	/** Write values from this data out to an output stream.
	 * Values written will be in the format that would be
	 * read from readX().
	 * Writing out of a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values written will be truncated if size of write
	 * exceeds capacity in this data.
	 *
	 *@param dout Data output stream to write data to.
	 *@param xID Start position to write data from.
	 *@param wrtSize Size of data to write.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void writeFloat(DataOutput dout, int xID, int wrtSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + wrtSize < 0)||(xID + wrtSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0)); }
		float value;
		
		// Truncation
		if(dataSize < wrtSize) { wrtSize = dataSize; }

		for(int i=0; i<wrtSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Every byte value is exact as a float, so readFloat restores the same bytes.
				value = floatValue(i+xID, pnt);
				dout.writeFloat(value);
			}
		}
	}


//---------------------------------------------------------------//


	/** Read values from a input stream and place results
	 * in this data.
	 * Reading into a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values read will be truncated if size of read
	 * exceeds capacity in this data.
	 *
	 *@param din Data input stream to read data from.
	 *@param xID Start position to read data into.
	 *@param rdSize Size of data to read.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void readDouble(DataInput din, int xID, int rdSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + rdSize < 0)||(xID + rdSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0)); }
		double value;
		
		// Truncation
		if(dataSize < rdSize) { rdSize = dataSize; }

		for(int i=0; i<rdSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Each value takes eight bytes. The fraction is dropped toward zero before the low
				// 8 bits are stored.
				value = din.readDouble();
				setDataValue( value, i+xID, pnt );
			}
		}
	}


	/** Write values from this data out to an output stream.
	 * Values written will be in the format that would be
	 * read from readX().
	 * Writing out of a predefined set of elements can be made
	 * at any positions within the preset elemenets of this
	 * data.  Values written will be truncated if size of write
	 * exceeds capacity in this data.
	 *
	 *@param dout Data output stream to write data to.
	 *@param xID Start position to write data from.
	 *@param wrtSize Size of data to write.
	 *@throws IOException if exception occurs
	 * while reading from stream.
	 **/
	public void writeDouble(DataOutput dout, int xID, int wrtSize) throws IOException{
		if((xID < 0)||(xID > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0)); }
		if((xID + wrtSize < 0)||(xID + wrtSize > dataSize)) { throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0)); }
		double value;
		
		// Truncation
		if(dataSize < wrtSize) { wrtSize = dataSize; }

		for(int i=0; i<wrtSize; i++) {
			for(int pnt=0; pnt<pointSize; pnt++) {
				// Every byte value is exact as a double, so readDouble restores the same bytes.
				value = doubleValue(i+xID, pnt);
				dout.writeDouble(value);
			}
		}
	}


}
