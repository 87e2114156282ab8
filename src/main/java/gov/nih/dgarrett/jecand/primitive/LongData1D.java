/*
 * Holds a one-dimensional series of long values behind the IData1D interface, in a backing array
 * whose length may exceed the logical size kept in dataSize. Typed getters and setters convert
 * between long and byte, short, int, float and double, so callers can read or store any primitive
 * kind. The stream methods reuse those per-element converters to move runs of values through
 * DataInput and DataOutput. Most element accessors check the index against dataSize rather than
 * the array length, so the size must be set, through setDataSize or an array setter, before single
 * values are stored or read.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

@SuppressWarnings({"OverlyLongMethod"})
public class LongData1D implements IData1D{

    // Backing storage; only the first dataSize entries are meaningful, and it stays null until a
    // non-zero size or a non-empty array is given.
    private long[] data;
    // Logical element count used by the range checks, equals, toString and the array getters; it
    // can be smaller than data.length after shrinking.
    private int    dataSize;

    // On a fresh instance this allocates a zeroed array of sz elements, except for sz 0, which
    // leaves the storage null.
    public LongData1D(int sz){
        setDataSize(sz);
    }

    // Leaves the storage null, so isEmpty is true and getDataSize is 0 until sized.
    public LongData1D(){
        data=null;
    }

    // Only grows: a new zeroed array replaces the old one, discarding its values, when the current
    // length is below sz, while a smaller sz just lowers dataSize and keeps the array and its
    // contents. For example, length 10 and sz 4 keeps all ten slots; a later sz of 12 then
    // allocates a fresh array of 12 zeros.
    public void setDataSize(int sz){
        dataSize=sz;
        if(getDataLength()<sz)data= new long[sz];
    }
    public int getDataSize(){
        return dataSize;
    }
    public int getDataLength(){
        if (data!=null) return data.length;
        else return 0;
    }
    // Tests for absent storage, not for a zero size; an instance built with size 0 is also empty
    // because no array is allocated for 0.
    public boolean isEmpty(){
        return data==null;
    }

    // Compares only the first dataSize elements, so two instances with different spare capacity
    // can be equal; any IData1D that is not a LongData1D is unequal even with the same values.
    public boolean equals(Object value){
        if(value==null || !(value instanceof LongData1D) ||
            getDataSize()!=((IData1D)value).getDataSize()) return false;
        LongData1D longValue =(LongData1D)value;
        int sz=getDataSize();
        for(int i=0;i<sz;i++) if(data[i]!=longValue.data[i]) return false;
        return true;
    }
    public String toString(){
        return "(LongData1D)  "+toString((CStyleFormat)null);
    }
    // Prints the size and array length, then each logical element through cf, which defaults to
    // "%8d", ten per row after a three-space indent; 25 elements give rows of 10, 10 and 5.
    public String toString(CStyleFormat cf){
        if(cf==null)cf=new CStyleFormat("%8d");
        StringBuffer sBuff=new StringBuffer();
        sBuff.append("dataSize= "+getDataSize()+"  dataLength= "+getDataLength()+"\n");
        sBuff.append("   ");
        for(int i=0;i<getDataSize();i++){
            if(i!=0 && (i%10==0)) sBuff.append("\n   ");
            sBuff.append(cf.format(data[i])+"  ");
        }
        sBuff.append("\n");
        return sBuff.toString();
    }
    public String primitiveString(){
        return "long";
    }
    // Byte width of one long element.
    public final int getElementByteSize(){
        return 8;
    }
    // Returns a new zeroed instance of size sz; no values are copied from this one.
    public IData1D getCopy(int sz){
        return new LongData1D(sz);
    }
    // Builds an instance of the same logical size, copying values only when doCopyElements is
    // true. A zero size returns an instance with null storage, and the copy's array length equals
    // dataSize, not this array's length.
    public IData1D getCopy(boolean doCopyElements){
        IData1D data1D=new LongData1D();
        int dataSize=getDataSize();
        if(dataSize==0) return data1D;
        data1D.setDataSize(dataSize);
        if(doCopyElements) for(int i=0;i<dataSize;i++) data1D.setDataValue(longValue(i),i);
        return data1D;
    }
    // Like every comparison below, b supplies its element as a long through b.longValue(bID),
    // while thisID indexes this array directly, so it is bounded by the array length rather than
    // dataSize.
    public boolean isLessThan(int thisID, IData1D b, int bID){
        return isLessThan(thisID,b.longValue(bID));
    }
    public boolean isLessThan(int thisID, long value){
        return data[thisID]<value;
    }
    public boolean isLessThanOrEquals(int thisID, IData1D b, int bID){
        return isLessThanOrEquals(thisID,b.longValue(bID));
    }
    public boolean isLessThanOrEquals(int thisID, long value){
        return data[thisID]<=value;
    }
    public boolean isGreaterThan(int thisID, IData1D b, int bID){
        return isGreaterThan(thisID,b.longValue(bID));
    }
    public boolean isGreaterThan(int thisID, long value){
        return data[thisID]>value;
    }
    public boolean isGreaterThanOrEquals(int thisID, IData1D b, int bID){
        return isGreaterThanOrEquals(thisID,b.longValue(bID));
    }
    public boolean isGreaterThanOrEquals(int thisID, long value){
        return data[thisID]>=value;
    }
    public boolean isEquals(int thisID, IData1D b, int bID){
        return isEquals(thisID,b.longValue(bID));
    }
    public boolean isEquals(int thisID, long value){
        return data[thisID]==value;
    }

    // Returns the index of the first smallest value, or -1 when the size is 0. The minID<0 test
    // takes the first element even if it equals Long.MAX_VALUE; for [5, 2, 2] the result is 1.
    public int get1DMin() {
        int minID    =-1;
        long minValue=Long.MAX_VALUE;
        int dataSize=getDataSize();
        for(int i=0;i<dataSize;i++) {
            if (minID<0 || data[i]<minValue) {
                minID   =i;
                minValue=data[i];
            }
        }
        return minID;
    }
    // Starting at 0 for a non-empty series keeps a valid index when every value is Long.MIN_VALUE,
    // since the strict > never fires then. The strict > also keeps the first maximum, so [3, 7, 7]
    // gives 1; an empty series gives -1.
    public int get1DMax() {
        int maxID    =getDataSize()==0 ? -1 : 0;
        long maxValue=Long.MIN_VALUE;
        int dataSize=getDataSize();
        for(int i=0;i<dataSize;i++) {
            if (data[i]>maxValue) {
                maxID   =i;
                maxValue=data[i];
            }
        }
        return maxID;
    }

    // Unlike the other getters, bounds by array length rather than dataSize and returns null
    // instead of throwing, so slots past the logical size stay readable.
    public Number numberValue(int x){
        if(x<0 || x>=getDataLength()) return null;
        else return new Long(data[x]);
    }
    // Returns the backing array itself, which may be longer than dataSize; writes through it
    // change this instance.
    public long[] longValue(){
        return data;
    }
    // Throws RangeIDException for x outside 0..dataSize-1, even when the array has spare slots
    // beyond that.
    public long longValue(int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else return data[x];
    }
    // Keeps the caller's array as storage without copying it, so both share later changes, and
    // takes its full length as the size.
    public void setDataValue(long[] value){
        this.data=value;
        if(value!=null) dataSize=value.length;
    }
    // Stores into an existing slot only and never grows the array, so the size must be set first.
    public void setDataValue(long value,int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else this.data[x]=value;
    }

    // Each value keeps only its low 8 bits, so 300 becomes 44 and 128 becomes -128. Null comes
    // back when storage is null or the size is 0.
    public byte[] byteValue(){
        byte[] temp;
        int x,sz;
        if(data!=null && (sz=getDataSize())>0){
            temp= new byte[sz];
            for(x=0;x<sz;x++) temp[x]=new Long(data[x]).byteValue();
            return temp;
        }else return null;
    }
    public byte   byteValue(int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else return new Long(data[x]).byteValue();
    }
    // Sign-extends each byte into a new long array; a null or empty input yields null.
    private long[] convert2Long(byte[] value){
        long temp[];
        int x,sz;
        if(value!=null && (sz=value.length)>0){
            temp= new long[sz];
            for(x=0;x<sz;x++) temp[x]=new Byte(value[x]).longValue();
            return temp;
        }else return null;
    }
    // A converted copy replaces the storage; an empty array leaves null storage with size 0.
    public void setDataValue(byte[] value){
        this.data=convert2Long(value);
        if(value!=null) dataSize=value.length;
    }
    public void setDataValue(byte value,int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else this.data[x]=new Byte(value).longValue();
    }

    // Narrows each value to its low 16 bits, so 70000 becomes 4464.
    public short[] shortValue(){
        short[] temp;
        int x,sz;
        if(data!=null && (sz=getDataSize())>0){
            temp= new short[sz];
            for(x=0;x<sz;x++) temp[x] =new Long(data[x]).shortValue();
            return temp;
        }else return null;
    }
    public short  shortValue(int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else return new Long(data[x]).shortValue();
    }
    private long[] convert2Long(short[] value) {
        long[] temp;
        int x,sz;
        if(value!=null && (sz=value.length)>0){
            temp= new long[sz];
            for(x=0;x<sz;x++) temp[x]=new Short(value[x]).longValue();
            return temp;
        }else return null;
    }
    public void setDataValue(short[] value){
        this.data=convert2Long(value);
        if(value!=null) dataSize=value.length;
    }
    public void setDataValue(short value, int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else this.data[x]=new Short(value).longValue();
    }

    // Narrows each value to its low 32 bits, so values outside the int range wrap.
    public int[] intValue(){
        int[] temp;
        int x,sz;
        if(data!=null && (sz=getDataSize())>0){
            temp= new int[sz];
            for(x=0;x<sz;x++) temp[x] =new Long(data[x]).intValue();
            return temp;
        }else return null;
    }
    public int  intValue(int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else return new Long(data[x]).intValue();
    }
    private long[] convert2Long(int[] value) {
        long[] temp;
        int x,sz;
        if(value!=null && (sz=value.length)>0){
            temp= new long[sz];
            for(x=0;x<sz;x++) temp[x]=new Integer(value[x]).longValue();
            return temp;
        }else return null;
    }
    public void setDataValue(int[] value){
        this.data=convert2Long(value);
        if(value!=null) dataSize=value.length;
    }
    public void setDataValue(int value, int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else this.data[x]=new Integer(value).longValue();
    }

    // Values above 2^24 in magnitude may round to the nearest float.
    public float[] floatValue(){
        float[] temp;
        int x,sz;
        if(data!=null && (sz=getDataSize())>0){
            temp= new float[sz];
            for(x=0;x<sz;x++) temp[x] =new Long(data[x]).floatValue();
            return temp;
        }else return null;
    }
    public float  floatValue(int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else return new Long(data[x]).floatValue();
    }
    // Each float is truncated toward zero, 2.9f to 2 and -2.9f to -2. NaN becomes 0 and
    // out-of-range values clamp to Long.MIN_VALUE or Long.MAX_VALUE.
    private long[] convert2Long(float[] value) {
        long temp[];
        int x,sz;
        if(value!=null && (sz=value.length)>0){
            temp= new long[sz];
            for(x=0;x<sz;x++) temp[x]=new Float(value[x]).longValue();
            return temp;
        }else return null;
    }
    public void setDataValue(float[] value){
        this.data=convert2Long(value);
        if(value!=null) dataSize=value.length;
    }
    public void setDataValue(float value, int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else this.data[x]=new Float(value).longValue();
    }

    // Values above 2^53 in magnitude may round to the nearest double.
    public double[] doubleValue(){
        double[] temp;
        int x,sz;
        if(data!=null && (sz=getDataSize())>0){
            temp= new double[sz];
            for(x=0;x<sz;x++) temp[x] =new Long(data[x]).doubleValue();
            return temp;
        }else return null;
    }
    public double  doubleValue(int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else return new Long(data[x]).doubleValue();
    }
    // Same truncation as the float converter: 1.7 becomes 1, NaN becomes 0 and values too large
    // for a long clamp to its limits.
    public long[] convert2Long(double[] value){
        long temp[];
        int x,sz;
        if(value!=null && (sz=value.length)>0){
            temp= new long[sz];
            for(x=0;x<sz;x++) temp[x]=new Double(value[x]).longValue();
            return temp;
        }else return null;
    }
    public void setDataValue(double[] value){
        this.data=convert2Long(value);
        if(value!=null) dataSize=value.length;
    }
    // Truncates toward zero before storing, so 3.99 is stored as 3.
    public void setDataValue(double value, int x){
        if(x<0 || x>=dataSize) throw new RangeIDException(RangeIDException.makeMessage(x,0));
        else this.data[x]=new Double(value).longValue();
    }

    /*
     * Reading and writing primitives to streams: the elements of data starting
     * at xID are assumed to be consecutive with respect to the stream.
     */

    public void readByte(DataInput din, int xID, int rdSize) throws IOException{

        // Requires 0 <= xID <= dataSize and 0 <= xID+rdSize <= dataSize, then reads bytes in
        // stream order into slots from xID onward, sign-extending each. With dataSize 10 and xID
        // 8, rdSize 2 fills slots 8 and 9, while rdSize 3 throws before anything is read. A zero
        // or negative rdSize that passes the checks reads nothing.
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+rdSize<0 || xID+rdSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));
        if(getDataSize()<rdSize) rdSize=getDataSize();
        byte value;
        for(int i=0;i<rdSize;i++){
            value=din.readByte();
            setDataValue(value,i+xID);
        }
    }
    public void writeByte(DataOutput dout, int xID, int wrtSize) throws IOException{
        // Same bounds as readByte; each slot is cut to its low byte before writing, so values
        // outside -128..127 do not read back unchanged.
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+wrtSize<0 || xID+wrtSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));
        if(getDataSize()<wrtSize) wrtSize=getDataSize();
        byte value;
        for(int i=0;i<wrtSize;i++){
            value=byteValue(i+xID);
            dout.writeByte(value);
        }
    }

    // Each 16-bit value from the stream is sign-extended into its slot, filling from xID onward
    // under the same bounds as readByte.
    public void readShort(DataInput din, int xID, int rdSize) throws IOException{
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+rdSize<0 || xID+rdSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));

        if(getDataSize()<rdSize) rdSize=getDataSize();
        short value;
        for(int i=0;i<rdSize;i++){
            value=din.readShort();
            setDataValue(value,i+xID);
        }
    }
    // Writes two bytes per slot, high byte first as DataOutput specifies, after narrowing to the
    // low 16 bits.
    public void writeShort(DataOutput dout, int xID, int wrtSize) throws IOException{
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+wrtSize<0 || xID+wrtSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));

        if(getDataSize()<wrtSize) wrtSize=getDataSize();
        short value;
        for(int i=0;i<wrtSize;i++){
            value=shortValue(i+xID);
            dout.writeShort(value);
        }
    }

    // Reads four-byte ints and widens each into consecutive slots from xID.
    public void readInt(DataInput din, int xID, int rdSize) throws IOException{
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+rdSize<0 || xID+rdSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));

        if(getDataSize()<rdSize) rdSize=getDataSize();
        int value;
        for(int i=0;i<rdSize;i++){
            value=din.readInt();
            setDataValue(value,i+xID);
        }
    }
    // Writes four bytes per slot after narrowing to int, so a value of 2^32+5 is written as 5.
    public void writeInt(DataOutput dout, int xID, int wrtSize) throws IOException{
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+wrtSize<0 || xID+wrtSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));

        if(getDataSize()<wrtSize) wrtSize=getDataSize();
        int value;
        for(int i=0;i<wrtSize;i++){
            value=intValue(i+xID);
            dout.writeInt(value);
        }
    }

    // Reads eight-byte longs straight into slots from xID onward with no conversion.
    public void readLong(DataInput din, int xID, int rdSize) throws IOException{
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+rdSize<0 || xID+rdSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));

        if(getDataSize()<rdSize) rdSize=getDataSize();
        long value;
        for(int i=0;i<rdSize;i++){
            value=din.readLong();
            setDataValue(value,i+xID);
        }
    }
    // The only writer here that keeps every value exact, at eight bytes per slot.
    public void writeLong(DataOutput dout, int xID, int wrtSize) throws IOException{
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+wrtSize<0 || xID+wrtSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));

        if(getDataSize()<wrtSize) wrtSize=getDataSize();
        long value;
        for(int i=0;i<wrtSize;i++){
            value=longValue(i+xID);
            dout.writeLong(value);
        }
    }

    // Each float read is truncated toward zero before it is stored, so fractions from the stream
    // are lost.
    public void readFloat(DataInput din, int xID, int rdSize) throws IOException{
        if(xID<0|| xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+rdSize<0 || xID+rdSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));

        if(getDataSize()<rdSize) rdSize=getDataSize();
        float value;
        for(int i=0;i<rdSize;i++){
            value=din.readFloat();
            setDataValue(value,i+xID);
        }
    }
    // Writes four bytes per slot; longs above 2^24 in magnitude may lose precision in the float
    // conversion.
    public void writeFloat(DataOutput dout, int xID, int wrtSize) throws IOException{
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+wrtSize<0 || xID+wrtSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));

        if(getDataSize()<wrtSize) wrtSize=getDataSize();
        float value;
        for(int i=0;i<wrtSize;i++){
            value=floatValue(i+xID);
            dout.writeFloat(value);
        }
    }

    // Each double read is truncated toward zero, as in setDataValue(double,int).
    public void readDouble(DataInput din, int xID, int rdSize) throws IOException{
        if(xID<0|| xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+rdSize<0 || xID+rdSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize,dataSize,0));

        if(getDataSize()<rdSize) rdSize=getDataSize();
        double value;
        for(int i=0;i<rdSize;i++){
            value=din.readDouble();
            setDataValue(value,i+xID);
        }
    }
    // Writes eight bytes per slot; values above 2^53 in magnitude may round.
    public void writeDouble(DataOutput dout, int xID, int wrtSize) throws IOException{
        if(xID<0 || xID>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID,dataSize,0));
        else if(xID+wrtSize<0 || xID+wrtSize>dataSize) throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize,dataSize,0));

        if(getDataSize()<wrtSize) wrtSize=getDataSize();
        double value;
        for(int i=0;i<wrtSize;i++){
            value=doubleValue(i+xID);
            dout.writeDouble(value);
        }
    }

}
