/*
 * Keeps a one-dimensional run of double values behind the IData1D interface, with a logical size
 * (dataSize) that can be smaller than the backing array. Each typed setter widens its input to
 * double, and each typed getter narrows a stored double with Java's primitive conversions. The
 * per-type read and write methods stream a range of elements through DataInput/DataOutput, and
 * each element passes through those same setters and getters. A size must be set first, through
 * the sized constructor, setDataSize or an array setter. Until then dataSize is 0 and every
 * indexed accessor throws RangeIDException.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;

public class DoubleData1D implements IData1D{
    
    /**
     * Backing store, which may be null. Its length can exceed dataSize after a shrink, and the
     * array setters for double[] keep the caller's array itself rather than a copy.
     */
    private double[] data;
    /**
     * Logical element count used by the indexed accessors and by the range checks in the stream
     * methods. It starts at 0 with the no-argument constructor.
     */
    private int dataSize;

    public DoubleData1D(int sz) {
	setDataSize(sz);
    }
    
    public DoubleData1D() {
	data = null;
    }

    /**
     * Only grows the array. With length 10, setDataSize(4) keeps the array and its values, while
     * setDataSize(12) replaces it with a fresh zero-filled array of 12, dropping the old values.
     * setDataSize(0) on a null array leaves it null.
     */
    public void setDataSize(int sz) {
	dataSize = sz;
	if (getDataLength() < sz) {
	    data = new double[sz];
	}
    }

    public int getDataSize() {
	return dataSize;
    }

    public int getDataLength() {
	if (data != null)
	    return data.length;
	else
	    return 0;
    }

    /**
     * Tests the array, not the size, so an instance sized to 0 through setDataSize can still
     * report empty, and one shrunk to 0 does not.
     */
    public boolean isEmpty() {
	return (data == null);
    }

    public boolean equals(Object value) {
	// Only the first dataSize elements are compared, so the array lengths and any slots past
	// dataSize do not matter.
	if (value == null || !(value instanceof DoubleData1D) || getDataSize() != ((IData1D) value).getDataSize()) {
	    return false;
	}
	DoubleData1D doubleValue = (DoubleData1D) value;

	int sz = getDataSize();
	for (int i = 0; i < sz; i++) {
	    // Primitive comparison: a NaN element never matches, so an instance holding NaN is not
	    // equal even to itself, while 0.0 and -0.0 match.
	    if (data[i] != doubleValue.data[i]) {
		return false;
	    }
	}
	return true;
    }

    public String toString() {
	return "(DoubleData1D)  " + toString((CStyleFormat)null);
    }

    /**
     * A null format falls back to "%10.4f". Only the logical elements are printed, ten per row,
     * each row indented three spaces.
     */
    public String toString(CStyleFormat cf) {
	if (cf == null) {
	    cf = new CStyleFormat("%10.4f");
	}
	StringBuffer sBuff = new StringBuffer();
	sBuff.append("dataSize= " + getDataSize() + "  dataLength= " + getDataLength() + "\n");

	sBuff.append("   ");
	for (int i = 0; i < getDataSize(); i++) {
	    if ((i != 0) && (i % 10 == 0)) {
		sBuff.append("\n   ");
	    }
	    sBuff.append(cf.format(data[i]) + "  ");
	}
	sBuff.append("\n");
	return sBuff.toString();
    }

    public String primitiveString() {
	return "double";
    }
    
    public final int getElementByteSize(){
	return 8;
    }
    /**
     * Returns a new instance of the requested size with zeroed values, without copying anything
     * from this one.
     */
    public IData1D getCopy(int sz){
	return new DoubleData1D(sz);
    }
    /**
     * A size-0 source yields an instance with a null array. Otherwise the copy gets the same
     * logical size, and its values are copied one by one only when asked, so they are never shared
     * with this array.
     */
    public IData1D getCopy(boolean doCopyElements){
	IData1D data1D = new DoubleData1D();
	int dataSize = getDataSize();
	if (dataSize == 0){
	    return data1D;
	}
	data1D.setDataSize(dataSize);
	
	if (doCopyElements){
	    for(int i=0 ; i < dataSize ; i++){
		data1D.setDataValue(doubleValue(i), i);
	    }
	}
	return data1D;
    }

    public boolean isLessThan(int thisID, IData1D b, int bID){
	// The other container's element is read as a double, so the comparison works against any
	// IData1D type. Its index is bounds-checked by that container's doubleValue, while thisID is
	// checked only by array indexing.
	return isLessThan(thisID, b.doubleValue(bID));
    }
    public boolean isLessThan(int thisID, double value){
	return data[thisID] <  value;
    }
    public boolean isLessThanOrEquals(int thisID, IData1D b, int bID){
	return isLessThanOrEquals(thisID, b.doubleValue(bID));
    }
    public boolean isLessThanOrEquals(int thisID, double value){
	return data[thisID] <= value;
    }
    
    public boolean isGreaterThan(int thisID, IData1D b, int bID){
	return isGreaterThan(thisID, b.doubleValue(bID));
    }
    public boolean isGreaterThan(int thisID, double value){
	return data[thisID] > value;
    }
    
    public boolean isGreaterThanOrEquals(int thisID, IData1D b, int bID){
	return isGreaterThanOrEquals(thisID, b.doubleValue(bID));
    }
    public boolean isGreaterThanOrEquals(int thisID, double value){
	return data[thisID] >= value;
    }
    

    public boolean isEquals(int thisID, IData1D b, int bID){
	return isEquals(thisID, b.doubleValue(bID));
    }
    public boolean isEquals(int thisID, double value){
	return data[thisID] == value;
    }
    
    
    /**
     * Returns -1 when the size is 0 or every element is NaN; ties keep the first index.
     */
    public int get1DMin(){
	int minID = -1;
	double minValue = Double.POSITIVE_INFINITY;
	int dataSize = getDataSize();
	for(int i=0 ; i<dataSize ; i++){
	    // The first candidate is accepted with <= so an element equal to +infinity is still
	    // picked. For {+inf, 3} this gives index 0 first, then index 1. NaN fails both tests and
	    // is skipped.
	    if (minID == -1 ? data[i] <= minValue : data[i] < minValue) {
		minID = i;
		minValue = data[i];
	    }
	}
	return minID;
    }
    
    public int get1DMax(){
	int maxID = -1;
	double maxValue = Double.NEGATIVE_INFINITY;
	int dataSize = getDataSize();
	for(int i=0 ; i<dataSize ; i++){
	    // Mirrors get1DMin: the first candidate is accepted with >= so -infinity can be selected,
	    // and later elements must be strictly greater.
	    if (maxID == -1 ? data[i] >= maxValue : data[i] > maxValue) {
		maxID = i;
		maxValue = data[i];
	    }
	}
	return maxID;
    }
    

    public Number numberValue(int x) {
	// Bounded by the array length rather than dataSize, so slots past the logical size are still
	// returned. An out-of-range index gives null instead of an exception.
	if (x >= 0 && x < getDataLength())
	    return new Double(data[x]);
	else
	    return null;
    }

    //
    // double methods
    //
    public double[] doubleValue() {
	// Returns the live backing array, whose length may be larger than dataSize, so writes to it
	// change this object.
	return data;
    }

    public double doubleValue(int x) {
	if (x >= 0 && x < dataSize)
	    return data[x];
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));

    }

    public void setDataValue(double[] value) {
	// Adopts the given array as is. A null argument clears the data but leaves dataSize unchanged.
	data = value;
	if (value != null) {
	    dataSize = value.length;
	}
    }

    public void setDataValue(double value, int x) {
	if (x >= 0 && x < dataSize)
	    data[x] = value;
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    
    // byte methods
    public byte[] byteValue() {
	// Returns null both when no array exists and when the logical size is 0. Otherwise the result
	// has exactly dataSize elements.
	if (data == null)
	    return null;
	int sz = getDataSize();
	if (sz <= 0)
	    return null;
	byte[] temp = new byte[sz];
	for (int x = 0; x < sz; x++) {
	    // The narrowing goes through int: 300.7 becomes 300, then 300 - 256 = 44, and NaN becomes
	    // 0.
	    temp[x] = new Double(data[x]).byteValue();
	}
	return temp;
    }

    public byte byteValue(int x) {
	if (x >= 0 && x < dataSize)
	    return new Double(data[x]).byteValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }

    /**
     * An empty input gives null, not an empty array, so the setter that calls this ends with a
     * null array and dataSize 0.
     */
    private double[] convert2Double(byte[] value) {
	double[] temp;
	if (value == null)
	    return null;
	int sz = value.length;
	if (sz <= 0)
	    return null;
	temp = new double[sz];
	for (int x = 0; x < sz; x++) {
	    temp[x] = new Byte(value[x]).doubleValue();
	}
	return temp;
    }

    /**
     * After conversion, dataSize follows the input length. A null input leaves dataSize as it was
     * while the data becomes null.
     */
    public void setDataValue(byte[] value) {
	data = convert2Double(value);
	if (value != null) {
	    dataSize = value.length;
	}
    }

    public void setDataValue(byte value, int x) {
	if (x >= 0 && x < dataSize)
	    data[x] = new Byte(value).doubleValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }

    // short methods
    public short[] shortValue() {
	if (data == null)
	    return null;
	int sz = getDataSize();
	if (sz <= 0)
	    return null;
	short[] temp = new short[sz];
	for (int x = 0; x < sz; x++) {
	    // Narrowing also goes through int, keeping the low 16 bits: 70000.0 becomes 70000, then
	    // 4464.
	    temp[x] = new Double(data[x]).shortValue();
	}
	return temp;
    }

    public short shortValue(int x) {
	if (x >= 0 && x < dataSize)
	    return new Double(data[x]).shortValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }

    private double[] convert2Double(short[] value) {
	double[] temp;
	if (value == null)
	    return null;
	int sz = value.length;
	if (sz <= 0)
	    return null;
	temp = new double[sz];
	for (int x = 0; x < sz; x++) {
	    temp[x] = new Short(value[x]).doubleValue();
	}
	return temp;
    }

    public void setDataValue(short[] value) {
	data = convert2Double(value);
	if (value != null) {
	    dataSize = value.length;
	}
    }

    public void setDataValue(short value, int x) {
	if (x >= 0 && x < dataSize)
	    data[x] = new Short(value).doubleValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }

    // int methods
    public int[] intValue() {
	if (data == null)
	    return null;
	int sz = getDataSize();
	if (sz <= 0)
	    return null;
	int[] temp = new int[sz];
	for (int x = 0; x < sz; x++) {
	    // The cast truncates toward zero and clamps at the int range: -2.9 gives -2, and 1e12
	    // gives Integer.MAX_VALUE.
	    temp[x] = new Double(data[x]).intValue();
	}
	return temp;
    }

    public int intValue(int x) {
	if (x >= 0 && x < dataSize)
	    return new Double(data[x]).intValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }

    private double[] convert2Double(int[] value) {
	double[] temp;
	if (value == null)
	    return null;
	int sz = value.length;
	if (sz <= 0)
	    return null;
	temp = new double[sz];
	for (int x = 0; x < sz; x++) {
	    temp[x] = new Integer(value[x]).doubleValue();
	}
	return temp;
    }

    public void setDataValue(int[] value) {
	data = convert2Double(value);
	if (value != null) {
	    dataSize = value.length;
	}
    }

    public void setDataValue(int value, int x) {
	if (x >= 0 && x < dataSize)
	    data[x] = new Integer(value).doubleValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }

    // float methods
    public float[] floatValue() {
	if (data == null)
	    return null;
	int sz = getDataSize();
	if (sz <= 0)
	    return null;
	float[] temp = new float[sz];
	for (int x = 0; x < sz; x++) {
	    // Rounds to the nearest float, so precision beyond about seven significant digits is lost,
	    // and magnitudes beyond float range become infinity.
	    temp[x] = new Double(data[x]).floatValue();
	}
	return temp;
    }

    public float floatValue(int x) {
	if (x >= 0 && x < dataSize)
	    return new Double(data[x]).floatValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }

    private double[] convert2Double(float[] value) {
	double[] temp;
	if (value == null)
	    return null;
	int sz = value.length;
	if (sz <= 0)
	    return null;
	temp = new double[sz];
	for (int x = 0; x < sz; x++) {
	    temp[x] = new Float(value[x]).doubleValue();
	}
	return temp;
    }

    public void setDataValue(float[] value) {
	data = convert2Double(value);
	if (value != null) {
	    dataSize = value.length;
	}
    }

    public void setDataValue(float value, int x) {
	if (x >= 0 && x < dataSize)
	    data[x] = new Float(value).doubleValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }

    // long methods
    public long[] longValue() {
	if (data == null)
	    return null;
	int sz = getDataSize();
	if (sz <= 0)
	    return null;
	long[] temp = new long[sz];
	for (int x = 0; x < sz; x++) {
	    // Truncates toward zero and clamps at the long range. Longs above 2^53 also do not survive
	    // the earlier widening to double exactly.
	    temp[x] = new Double(data[x]).longValue();
	}
	return temp;
    }

    public long longValue(int x) {
	if (x >= 0 && x < dataSize)
	    return new Double(data[x]).longValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }

    private double[] convert2Double(long[] value) {
	double[] temp;
	if (value == null)
	    return null;
	int sz = value.length;
	if (sz <= 0)
	    return null;
	temp = new double[sz];
	for (int x = 0; x < sz; x++) {
	    // Widening a long can round: 2^53 + 1 is stored as 2^53.
	    temp[x] = new Long(value[x]).doubleValue();
	}
	return temp;
    }

    public void setDataValue(long[] value) {
	data = convert2Double(value);
	if (value != null) {
	    dataSize = value.length;
	}
    }

    public void setDataValue(long value, int x) {
	if (x >= 0 && x < dataSize)
	    data[x] = new Long(value).doubleValue();
	else
	    throw new RangeIDException(RangeIDException.makeMessage(x, 0));
    }
    
    public void readByte(DataInput din, int xID, int rdSize) throws java.io.IOException {
	// Both the start and the end of the range must lie within [0, dataSize]. With dataSize 10, xID
	// 8 and rdSize 2 fill elements 8 and 9, while rdSize 3 throws before any byte is consumed.
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + rdSize < 0 || xID + rdSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
	}
	if (getDataSize() < rdSize) {
	    rdSize = getDataSize();
	}
	for (int i = 0; i < rdSize; i++) {
	    // Each byte read from the stream is widened through the byte setter, so stored values stay
	    // in -128..127.
	    byte value = din.readByte();
	    setDataValue(value, i + xID);
	}
    }

    public void writeByte(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
	}
	if (getDataSize() < wrtSize) {
	    wrtSize = getDataSize();
	}
	for (int i = 0; i < wrtSize; i++) {
	    // Each element is narrowed with byteValue(int), so only its low 8 bits reach the stream.
	    byte value = byteValue(i + xID);
	    dout.writeByte(value);
	}
    }

    public void readShort(DataInput din, int xID, int rdSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + rdSize < 0 || xID + rdSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
	}
	if (getDataSize() < rdSize) {
	    rdSize = getDataSize();
	}
	for (int i = 0; i < rdSize; i++) {
	    // Consumes two bytes per element in DataInput's big-endian order, then widens the value to
	    // double.
	    short value = din.readShort();
	    setDataValue(value, i + xID);
	}
    }

    public void writeShort(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
	}
	if (getDataSize() < wrtSize) {
	    wrtSize = getDataSize();
	}
	for (int i = 0; i < wrtSize; i++) {
	    // Values outside the short range wrap, as in shortValue, before being written as two
	    // bytes.
	    short value = shortValue(i + xID);
	    dout.writeShort(value);
	}
    }

    public void readInt(DataInput din, int xID, int rdSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + rdSize < 0 || xID + rdSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
	}
	if (getDataSize() < rdSize) {
	    rdSize = getDataSize();
	}
	for (int i = 0; i < rdSize; i++) {
	    // Four bytes per element. A negative rdSize that passes the range checks reads nothing.
	    int value = din.readInt();
	    setDataValue(value, i + xID);
	}
    }

    public void writeInt(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
	}
	if (getDataSize() < wrtSize) {
	    wrtSize = getDataSize();
	}
	for (int i = 0; i < wrtSize; i++) {
	    // Non-integral values lose their fraction, and large ones clamp to the int range, before
	    // the four-byte write.
	    int value = intValue(i + xID);
	    dout.writeInt(value);
	}
    }

    public void readLong(DataInput din, int xID, int rdSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + rdSize < 0 || xID + rdSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
	}
	if (getDataSize() < rdSize) {
	    rdSize = getDataSize();
	}
	for (int i = 0; i < rdSize; i++) {
	    // Eight bytes per element. Longs beyond 2^53 may be rounded when stored as double.
	    long value = din.readLong();
	    setDataValue(value, i + xID);
	}
    }

    public void writeLong(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
	}
	if (getDataSize() < wrtSize) {
	    wrtSize = getDataSize();
	}
	for (int i = 0; i < wrtSize; i++) {
	    // Writes the truncated, clamped long form, so fractions are not kept.
	    long value = longValue(i + xID);
	    dout.writeLong(value);
	}
    }

    public void readFloat(DataInput din, int xID, int rdSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + rdSize < 0 || xID + rdSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
	}
	if (getDataSize() < rdSize) {
	    rdSize = getDataSize();
	}
	for (int i = 0; i < rdSize; i++) {
	    // Four bytes per element, widened exactly to double.
	    float value = din.readFloat();
	    setDataValue(value, i + xID);
	}
    }

    public void writeFloat(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
	}
	if (getDataSize() < wrtSize) {
	    wrtSize = getDataSize();
	}
	for (int i = 0; i < wrtSize; i++) {
	    // The float written may differ from the stored double, as described for floatValue.
	    float value = floatValue(i + xID);
	    dout.writeFloat(value);
	}
    }

    public void readDouble(DataInput din, int xID, int rdSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + rdSize < 0 || xID + rdSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + rdSize, dataSize, 0));
	}
	if (getDataSize() < rdSize) {
	    rdSize = getDataSize();
	}
	for (int i = 0; i < rdSize; i++) {
	    // Eight bytes per element, stored without conversion. This is the only read path that
	    // keeps every value exact.
	    double value = din.readDouble();
	    setDataValue(value, i + xID);
	}
    }

    public void writeDouble(DataOutput dout, int xID, int wrtSize) throws java.io.IOException {
	if (xID < 0 || xID > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
	}
	if (xID + wrtSize < 0 || xID + wrtSize > dataSize) {
	    throw new RangeIDException(RangeIDException.makeMessage(xID + wrtSize, dataSize, 0));
	}
	if (getDataSize() < wrtSize) {
	    wrtSize = getDataSize();
	}
	for (int i = 0; i < wrtSize; i++) {
	    // Reads through the bounds-checked getter and writes eight bytes each, so a write followed
	    // by readDouble at the same range restores the values exactly.
	    double value = doubleValue(i + xID);
	    dout.writeDouble(value);
	}
    }
}
