/*
 * Declares a multi-dimensional data matrix that is read and written as any Java primitive, with
 * binary I/O through DataInput and DataOutput, an element range and iterators. Elements are
 * addressed either by matrix IDs or by range IDs. A range-ID array holds one index per range, and
 * getRangeAxis(rid) names the matrix axis that range covers. GradientOptimizedFloat searches in
 * range IDs and converts its result back to matrix IDs.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.primitive.IData1D;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Iterator;

public interface IMatrixElements extends IDataElements
{
   public String toString();
   public String dataToString();
   public String primitiveString(); 
  
   public void setData(IData1D data);

   public void setDataSize();
   public void setDataSize(int[] size);

   public boolean isEmpty();

   public int getData1DLength();
   public int getDataArrayLength();

   /**
    * Converts between the two addressings, either one coordinate at a time for range rid or as
    * whole arrays. GradientOptimizedFloat sends rounded coordinates through toRangeID(int, int)
    * and brings them back through toMatrixID(int, int).
    */
   public int toRangeID(int matrixID, int rid);
   public int[] toMatrixID(int[] rangeIDs);
   public int toMatrixID(int rangeID, int rid);

   public int[] toRangeID(int[] matrixID);
   public int[] toRangeID(double[] matrixID);
   public int[] toRangeID(float[] matrixID);

   public int[] getMinByRID();
   public int[] getMin();

   public int[] getMaxByRID();
   public int[] getMax();
 
   public byte byteValueByRID(int[] rangeID);
   public byte byteValue(int[] matrixID);
   public void setDataValueByRID(byte value, int[] rangeID);
   public void setDataValue(byte value, int[] matrixID);

   public short shortValueByRID(int[] rangeID);
   public short shortValue(int[] matrixID);   
   public void setDataValueByRID(short value, int[] rangeID);
   public void setDataValue(short value, int[] matrixID);   

   public int intValueByRID(int[] rangeID);
   public int intValue(int[] matrixID);   
   public void setDataValueByRID(int value, int[] rangeID);
   public void setDataValue(int value, int[] matrixID);   

   public long longValueByRID(int[] rangeID);
   public long longValue(int[] matrixID);   
   public void setDataValueByRID(long value, int[] rangeID);
   public void setDataValue(long value, int[] matrixID);

   /**
    * floatValueByRID is the only accessor the gradient search reads, so all its comparisons are
    * made in float.
    */
   public float floatValueByRID(int[] rangeID);
   public float floatValue(int[] matrixID);
   public void setDataValueByRID(float value, int[] rangeID);
   public void setDataValue(float value, int[] matrixID);
   
   public double doubleValueByRID(int[] rangeID);
   public double doubleValue(int[] matrixID);
   public void setDataValueByRID(double value, int[] rangeID);
   public void setDataValue(double value, int[] matrixID);


   /**
    * Binary reads and writes come in one pair per primitive type and pass on any IOException from
    * the stream.
    */
   public void readByte(DataInput input, int[] matrixID, int size) throws IOException;
   public void writeByte(DataOutput output, int[] matrixID, int size) throws IOException;

   public void readShort(DataInput input, int[] matrixID, int size) throws IOException;
   public void writeShort(DataOutput output, int[] matrixID, int size) throws IOException;

   public void readInt(DataInput input, int[] matrixID, int size) throws IOException;
   public void writeInt(DataOutput output, int[] matrixID, int size) throws IOException;

   public void readLong(DataInput input, int[] matrixID, int size) throws IOException;
   public void writeLong(DataOutput output, int[] matrixID, int size) throws IOException;

   public void readFloat(DataInput input, int[] matrixID, int size) throws IOException;
   public void writeFloat(DataOutput output, int[] matrixID, int size) throws IOException;

   public void readDouble(DataInput input, int[] matrixID, int size) throws IOException;
   public void writeDouble(DataOutput output, int[] matrixID, int size) throws IOException;

   public void setElementRange(ElementRange elementRange);
   public ElementRange getElementRange();

   /**
    * getRangeCount is the length of every range-ID array that GradientOptimizedFloat builds.
    */
   public int getRangeCount();
   public int getDimCount();
    
    public Iterator perpIterator();
    public Iterator perpIterator(boolean increasing);
    public Iterator perpIterator(int[] start, int[] size, boolean increasing);

    public Iterator rangeIterator();
    public Iterator rangeIterator(int axis);
    public Iterator rangeIterator(int[] start, int[] size, int axis);

    public int getXRangeAxis();
    public int getXStart();
    public int getXSize();

    /**
     * Maps a range index to the matrix axis it covers; optimizePosition reads and writes position
     * entries only at these axes.
     */
    public int getRangeAxis (int rid);
    public int[] getStart();
    public int getStart(int axis);
    public int getSize(int axis);
    public int[] getSize();
    public int getNElements();

    public int getStartByRID(int rid);
    /**
     * The search treats range indexes 0 and getSizeByRID(rid)-1 as borders and never steps past
     * them.
     */
    public int getSizeByRID(int rid);


    public Iterator iterator();


}
