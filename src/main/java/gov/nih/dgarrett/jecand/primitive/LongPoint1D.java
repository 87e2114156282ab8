/*
 * Stores a grid of long values indexed by a component number pnt and a position x, and lets
 * callers read and write it as any Java numeric type. Storage is one long array per component,
 * data[pnt][x], with pointSize components of dataSize positions; the bulk setters recompute both
 * sizes from the array they are given. Single-element accessors check pnt, then x, and throw
 * PointIDException or RangeIDException; the comparison and min/max methods index the array
 * directly. The stream methods move a run of positions through DataInput/DataOutput, converting
 * each element to or from the chosen wire type through those per-element accessors.
 */
package gov.nih.dgarrett.jecand.primitive;

import gov.nih.dgarrett.jecand.matrix.RangeIDException;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class LongPoint1D implements IPoint1D
{
   /**
    * Outer index is the component (pnt), inner index the position (x); null until a size is set or
    * an array is assigned.
    */
   private long[][] data;
   /**
    * Position count used for bounds checks and loops; it can differ from the real inner array
    * length, which getDataLength reports.
    */
   private int dataSize;
   /**
    * Component count, i.e. the number of inner arrays.
    */
   private int pointSize;

   public LongPoint1D(final int sz, final int pointSize)
   {
      // pointSize must be assigned before setDataSize, because setDataSize does nothing while
      // pointSize is zero or negative.
      this.pointSize=pointSize;
      setDataSize(sz);
   }

   public LongPoint1D(final int pointSize)
   {
      // The no-argument constructor zeroes the sizes first; the outer array then gets pointSize
      // null rows, so dataSize stays 0 and getDataLength returns 0 until setDataSize allocates the
      // rows.
      this();
      this.pointSize=pointSize;
      data=new long[pointSize][];
   }

   public LongPoint1D()
   {
      data=null;
      pointSize=0;
      dataSize=0;
   }

   public int getPointSize()
   {
      return(pointSize);
   }

   /**
    * Allocates a fresh zero-filled array and drops any previous values. With pointSize <= 0 it
    * returns early, leaving both dataSize and data unchanged.
    */
   public void setDataSize(final int sz)
   {
      if(pointSize<=0)
         return;
      dataSize=sz;
      data=new long[pointSize][dataSize];
   }

   public int getDataSize()
   {
      return(dataSize);
   }

   /**
    * Reads the length of the first allocated row rather than the dataSize field, so it gives 0 for
    * null data, zero components, or rows not yet allocated.
    */
   public int getDataLength()
   {
      if((data!=null)&&(data.length>0)&&(data[0]!=null))
         return(data[0].length);
      else
         return(0);
   }

   /**
    * True only when no outer array exists; a grid whose rows are null or zero-length still counts
    * as non-empty.
    */
   public boolean isEmpty()
   {
      return(data==null);
   }

   public boolean equals(final Object value)
   {
      // Instances are equal only if both dimensions match and every element matches; the element
      // loop runs over dataSize, so any array slots beyond it are ignored.
      if((value==null)||(!(value instanceof LongPoint1D))||(dataSize!=((IPoint1D)value).getDataSize())||(pointSize!=((LongPoint1D)value).pointSize))
         return(false);
      final LongPoint1D longValue=(LongPoint1D)value;
      for(int pnt=0; pnt<pointSize; pnt++)
         for(int i=0; i<dataSize; i++)
            if(data[pnt][i]!=longValue.data[pnt][i])
               return(false);
      return(true);
   }

   public String toString()
   {
      return(toString((CStyleFormat)null));
   }

   /**
    * Prints one brace group per position holding all components, three groups to a line; for
    * dataSize 5 and pointSize 2 that gives three groups, a new indented line, then two groups. A
    * null format falls back to an 8-wide integer field.
    */
   public String toString(CStyleFormat cf)
   {
      if(cf==null)
         cf=new CStyleFormat("%8d");
      final StringBuffer sBuff=new StringBuffer();
      int pnt;
      sBuff.append("(LongPoint1D)  dataSize= "+dataSize+"  pointSize= "+pointSize+"  dataLength= "+getDataLength()+"\n");
      sBuff.append("   ");
      pnt=0;
      for(int i=0; i<dataSize; i++)
      {
         // Breaks the line before positions 3, 6, 9 and so on, but never before position 0.
         if((i!=0)&&((i%3)==0))
            sBuff.append("\n   ");
         sBuff.append("{");
         for(pnt=0; pnt<pointSize; pnt++)
         {
            if(pnt>0)
               sBuff.append(", ");
            sBuff.append(cf.format(data[pnt][i]));
         }
         sBuff.append("} ");
      }
      sBuff.append("\n");
      return(sBuff.toString());
   }

   public String primitiveString()
   {
      return("long");
   }

   /**
    * Matches the 8-byte size of a Java long.
    */
   public final int getElementByteSize()
   {
      return(8);
   }

   /**
    * Returns a zero-filled grid with sz positions and the same component count; no values are
    * copied.
    */
   public IPoint1D getCopy(final int sz)
   {
      return(new LongPoint1D(sz, pointSize));
   }

   /**
    * Builds a grid of the same dimensions; values are copied one by one through longValue and
    * setDataValue only when doCopyElements is true, otherwise the copy stays all zeros.
    */
   public IPoint1D getCopy(boolean doCopyElements)
   {
      final IPoint1D data1D=new LongPoint1D(dataSize, pointSize);
      if((dataSize==0)||(pointSize==0))
         return(data1D);
      if(doCopyElements)
      {
         for(int i=0; i<dataSize; i++)
            for(int pnt=0; pnt<pointSize; pnt++)
               data1D.setDataValue(longValue(i, pnt), i, pnt);
      }
      return(data1D);
   }

   /**
    * The two-index form compares against component bpnt of b; the form without bpnt reuses this
    * grid's pnt for b. Values from b come through its bounds-checked longValue, while this grid's
    * own element is read straight from the array, so a bad thisID or pnt here raises
    * ArrayIndexOutOfBoundsException rather than the custom exceptions.
    */
   public boolean isLessThan(final int thisID, final int pnt, final IPoint1D b, final int bID, final int bpnt)
   {
      return(isLessThan(thisID, pnt, b.longValue(bID, bpnt)));
   }

   public boolean isLessThan(final int thisID, final int pnt, final IPoint1D b, final int bID)
   {
      return(isLessThan(thisID, pnt, b.longValue(bID, pnt)));
   }

   public boolean isLessThan(final int thisID, final int pnt, final long value)
   {
      return(data[pnt][thisID]<value);
   }

   public boolean isLessThanOrEquals(final int thisID, final int pnt, final IPoint1D b, final int bID, final int bpnt)
   {
      return(isLessThanOrEquals(thisID, pnt, b.longValue(bID, bpnt)));
   }

   public boolean isLessThanOrEquals(final int thisID, final int pnt, final IPoint1D b, final int bID)
   {
      return(isLessThanOrEquals(thisID, pnt, b.longValue(bID, pnt)));
   }

   public boolean isLessThanOrEquals(final int thisID, final int pnt, final long value)
   {
      return(data[pnt][thisID]<=value);
   }

   public boolean isGreaterThan(final int thisID, final int pnt, final IPoint1D b, final int bID, final int bpnt)
   {
      return(isGreaterThan(thisID, pnt, b.longValue(bID, bpnt)));
   }

   public boolean isGreaterThan(final int thisID, final int pnt, final IPoint1D b, final int bID)
   {
      return(isGreaterThan(thisID, pnt, b.longValue(bID, pnt)));
   }

   public boolean isGreaterThan(final int thisID, final int pnt, final long value)
   {
      return(data[pnt][thisID]>value);
   }

   public boolean isGreaterThanOrEquals(final int thisID, final int pnt, final IPoint1D b, final int bID, final int bpnt)
   {
      return(isGreaterThanOrEquals(thisID, pnt, b.longValue(bID, bpnt)));
   }

   public boolean isGreaterThanOrEquals(final int thisID, final int pnt, final IPoint1D b, final int bID)
   {
      return(isGreaterThanOrEquals(thisID, pnt, b.longValue(bID, pnt)));
   }

   public boolean isGreaterThanOrEquals(final int thisID, final int pnt, final long value)
   {
      return(data[pnt][thisID]>=value);
   }

   public boolean isEquals(final int thisID, final int pnt, final IPoint1D b, final int bID, final int bpnt)
   {
      return(isEquals(thisID, pnt, b.longValue(bID, bpnt)));
   }

   public boolean isEquals(final int thisID, final int pnt, final IPoint1D b, final int bID)
   {
      return(isEquals(thisID, pnt, b.longValue(bID, pnt)));
   }

   public boolean isEquals(final int thisID, final int pnt, final long value)
   {
      return(data[pnt][thisID]==value);
   }

   /**
    * Returns the first position of the smallest value in one component; the minID<0 test makes
    * position 0 the start even when its value is Long.MAX_VALUE. For values 5, 2, 2 it returns 1,
    * since the strict test keeps the earliest tie. With dataSize 0 it returns -1.
    */
   public int get1DMin(final int pnt)
   {
      int minID=-1;
      long minValue=Long.MAX_VALUE;
      for(int i=0; i<dataSize; i++)
      {
         if((minID<0)||(data[pnt][i]<minValue))
         {
            minID=i;
            minValue=data[pnt][i];
         }
      }
      return(minID);
   }

   /**
    * Returns {position, component} of the overall minimum, or null when there is nothing to scan.
    * Each component's minimum is found first and then compared, with ties going to the lowest
    * component number.
    */
   public int[] get1DMin()
   {
      if((data==null)||(dataSize==0)||(pointSize==0)||(data[0]==null))
         return(null);
      int curID=0;
      final int[] minID=new int[] {-1, -1};
      long minValue=Long.MAX_VALUE;
      for(int pnt=0; pnt<pointSize; pnt++)
      {
         curID=get1DMin(pnt);
         if((minID[1]<0)||(data[pnt][curID]<minValue))
         {
            minID[0]=curID;
            minID[1]=pnt;
            minValue=data[pnt][curID];
         }
      }
      return(minID);
   }

   /**
    * Starts at position 0 and moves only on a strictly larger value, so ties keep the earliest
    * position. With dataSize 0, or when every value equals Long.MIN_VALUE, it returns 0.
    */
   public int get1DMax(final int pnt)
   {
      int maxID=0;
      long maxValue=Long.MIN_VALUE;
      for(int i=0; i<dataSize; i++)
      {
         if(data[pnt][i]>maxValue)
         {
            maxID=i;
            maxValue=data[pnt][i];
         }
      }
      return(maxID);
   }

   /**
    * Returns {position, component} of the overall maximum, or null on empty data. Because the best
    * value starts at Long.MIN_VALUE and must be strictly exceeded, a grid holding only
    * Long.MIN_VALUE leaves the result at {-1, -1}.
    */
   public int[] get1DMax()
   {
      if((data==null)||(dataSize==0)||(pointSize==0)||(data[0]==null))
         return(null);
      int curID=0;
      final int[] maxID=new int[] {-1, -1};
      long maxValue=Long.MIN_VALUE;
      for(int pnt=0; pnt<pointSize; pnt++)
      {
         curID=get1DMax(pnt);
         if(data[pnt][curID]>maxValue)
         {
            maxID[0]=curID;
            maxID[1]=pnt;
            maxValue=data[pnt][curID];
         }
      }
      return(maxID);
   }

   /**
    * Returns the live internal array, so changes made through it show up in this object.
    */
   public long[][] longValue()
   {
      return(data);
   }

   /**
    * The component index is checked before the position, so when both are out of range the
    * PointIDException wins.
    */
   public long longValue(final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      return(data[pnt][x]);
   }

   /**
    * Keeps the given array itself as storage. The component count comes from the outer length and
    * the position count from row 0 only, so all rows are expected to be at least that long.
    */
   public void setDataValue(final long[][] value)
   {
      data=value;
      dataSize=0;
      pointSize=0;
      if(value!=null)
      {
         pointSize=value.length;
         if(value[0]!=null)
            dataSize=value[0].length;
      }
   }

   public void setDataValue(final long value, final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      data[pnt][x]=value;
   }

   /**
    * Each value is narrowed to its low 8 bits, so 300 becomes 44; returns null when either
    * dimension is zero or data is null.
    */
   public byte[][] byteValue()
   {
      if((data!=null)&&(dataSize>0)&&(pointSize>0))
      {
         final byte temp[][]=new byte[pointSize][dataSize];
         for(int pnt=0; pnt<pointSize; pnt++)
            for(int x=0; x<dataSize; x++)
               temp[pnt][x]=(new Long(data[pnt][x])).byteValue();
         return(temp);
      }
      else
         return(null);
   }

   public byte byteValue(final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      return((new Long(data[pnt][x])).byteValue());
   }

   /**
    * Widening to long is exact. Row lengths are all taken from row 0, and null comes back when the
    * input has no rows or row 0 is empty.
    */
   private long[][] convert2Long(final byte[][] value)
   {
      if((value!=null)&&(value.length>0)&&(value[0]!=null)&&(value[0].length>0))
      {
         final long temp[][]=new long[value.length][value[0].length];
         for(int pnt=0; pnt<value.length; pnt++)
            for(int x=0; x<value[0].length; x++)
               temp[pnt][x]=(new Byte(value[pnt][x])).longValue();
         return(temp);
      }
      else
         return(null);
   }

   /**
    * Stores a converted copy, so later changes to the byte array do not reach this grid; the sizes
    * still come from the input's dimensions.
    */
   public void setDataValue(final byte[][] value)
   {
      data=convert2Long(value);
      dataSize=0;
      pointSize=0;
      if(value!=null)
      {
         pointSize=value.length;
         if(value[0]!=null)
            dataSize=value[0].length;
      }
   }

   public void setDataValue(final byte value, final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      data[pnt][x]=(new Byte(value)).longValue();
   }

   /**
    * Keeps the low 16 bits of each value, so 70000 becomes 4464.
    */
   public short[][] shortValue()
   {
      if((data!=null)&&(dataSize>0)&&(pointSize>0))
      {
         final short temp[][]=new short[pointSize][dataSize];
         for(int pnt=0; pnt<pointSize; pnt++)
            for(int x=0; x<dataSize; x++)
               temp[pnt][x]=(new Long(data[pnt][x])).shortValue();
         return(temp);
      }
      else
         return(null);
   }

   public short shortValue(final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      return((new Long(data[pnt][x])).shortValue());
   }

   private long[][] convert2Long(final short[][] value)
   {
      if((value!=null)&&(value.length>0)&&(value[0]!=null)&&(value[0].length>0))
      {
         final long temp[][]=new long[value.length][value[0].length];
         for(int pnt=0; pnt<value.length; pnt++)
            for(int x=0; x<value[0].length; x++)
               temp[pnt][x]=(new Short(value[pnt][x])).longValue();
         return(temp);
      }
      else
         return(null);
   }

   /**
    * Stores a widened copy; the sizes are taken from the input's outer length and row 0.
    */
   public void setDataValue(final short[][] value)
   {
      data=convert2Long(value);
      dataSize=0;
      pointSize=0;
      if(value!=null)
      {
         pointSize=value.length;
         if(value[0]!=null)
            dataSize=value[0].length;
      }
   }

   public void setDataValue(final short value, final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      data[pnt][x]=(new Short(value)).longValue();
   }

   /**
    * Keeps the low 32 bits of each value, so values outside the int range wrap.
    */
   public int[][] intValue()
   {
      if((data!=null)&&(dataSize>0)&&(pointSize>0))
      {
         final int temp[][]=new int[pointSize][dataSize];
         for(int pnt=0; pnt<pointSize; pnt++)
            for(int x=0; x<dataSize; x++)
               temp[pnt][x]=(new Long(data[pnt][x])).intValue();
         return(temp);
      }
      else
         return(null);
   }

   public int intValue(final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      return((new Long(data[pnt][x])).intValue());
   }

   private long[][] convert2Long(final int[][] value)
   {
      if((value!=null)&&(value.length>0)&&(value[0]!=null)&&(value[0].length>0))
      {
         final long temp[][]=new long[value.length][value[0].length];
         for(int pnt=0; pnt<value.length; pnt++)
            for(int x=0; x<value[0].length; x++)
               temp[pnt][x]=(new Integer(value[pnt][x])).longValue();
         return(temp);
      }
      else
         return(null);
   }

   /**
    * Stores a widened copy; the sizes are taken from the input's outer length and row 0.
    */
   public void setDataValue(final int[][] value)
   {
      data=convert2Long(value);
      dataSize=0;
      pointSize=0;
      if(value!=null)
      {
         pointSize=value.length;
         if(value[0]!=null)
            dataSize=value[0].length;
      }
   }

   public void setDataValue(final int value, final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      data[pnt][x]=(new Integer(value)).longValue();
   }

   /**
    * Rounds to the nearest float, so large values lose precision: 16777217 becomes 16777216.0.
    */
   public float[][] floatValue()
   {
      if((data!=null)&&(dataSize>0)&&(pointSize>0))
      {
         final float temp[][]=new float[pointSize][dataSize];
         for(int pnt=0; pnt<pointSize; pnt++)
            for(int x=0; x<dataSize; x++)
               temp[pnt][x]=(new Long(data[pnt][x])).floatValue();
         return(temp);
      }
      else
         return(null);
   }

   public float floatValue(final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      return((new Long(data[pnt][x])).floatValue());
   }

   /**
    * Float-to-long conversion truncates toward zero (2.9 gives 2, -2.9 gives -2), maps NaN to 0
    * and clamps out-of-range values to Long.MIN_VALUE or Long.MAX_VALUE.
    */
   private long[][] convert2Long(final float[][] value)
   {
      if((value!=null)&&(value.length>0)&&(value[0]!=null)&&(value[0].length>0))
      {
         final long temp[][]=new long[value.length][value[0].length];
         for(int pnt=0; pnt<value.length; pnt++)
            for(int x=0; x<value[0].length; x++)
               temp[pnt][x]=(new Float(value[pnt][x])).longValue();
         return(temp);
      }
      else
         return(null);
   }

   /**
    * Stores a truncated copy; the sizes are taken from the input's outer length and row 0.
    */
   public void setDataValue(final float[][] value)
   {
      data=convert2Long(value);
      dataSize=0;
      pointSize=0;
      if(value!=null)
      {
         pointSize=value.length;
         if(value[0]!=null)
            dataSize=value[0].length;
      }
   }

   public void setDataValue(final float value, final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      // Truncates toward zero, with the same NaN and clamping rules as the bulk float conversion.
      data[pnt][x]=(new Float(value)).longValue();
   }

   /**
    * Exact for magnitudes up to 2 to the 53rd; beyond that it rounds to the nearest double.
    */
   public double[][] doubleValue()
   {
      if((data!=null)&&(dataSize>0)&&(pointSize>0))
      {
         final double temp[][]=new double[pointSize][dataSize];
         for(int pnt=0; pnt<pointSize; pnt++)
            for(int x=0; x<dataSize; x++)
               temp[pnt][x]=(new Long(data[pnt][x])).doubleValue();
         return(temp);
      }
      else
         return(null);
   }

   public double doubleValue(final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      return((new Long(data[pnt][x])).doubleValue());
   }

   /**
    * Truncates toward zero, maps NaN to 0 and clamps values outside the long range.
    */
   private long[][] convert2Long(final double[][] value)
   {
      if((value!=null)&&(value.length>0)&&(value[0]!=null)&&(value[0].length>0))
      {
         final long temp[][]=new long[value.length][value[0].length];
         for(int pnt=0; pnt<value.length; pnt++)
            for(int x=0; x<value[0].length; x++)
               temp[pnt][x]=(new Double(value[pnt][x])).longValue();
         return(temp);
      }
      else
         return(null);
   }

   public void setDataValue(final double[][] value)
   {
      data=convert2Long(value);
      dataSize=0;
      pointSize=0;
      if(value!=null)
      {
         pointSize=value.length;
         if(value[0]!=null)
            dataSize=value[0].length;
      }
   }

   public void setDataValue(final double value, final int x, final int pnt)
   {
      if((pnt<0)||(pnt>=pointSize))
         throw new PointIDException(PointIDException.makeMessage(pnt));
      if((x<0)||(x>=dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(x, 0));
      // Truncates the double toward zero before storing it.
      data[pnt][x]=(new Double(value)).longValue();
   }

   /**
    * Fills positions xID through xID+rdSize-1, reading position by position and every component of
    * each position in turn. With pointSize 2, xID 1 and rdSize 2 the order is (1,0), (1,1), (2,0),
    * (2,1), one byte each. Both ends of the run must lie within 0..dataSize.
    */
   public void readByte(final DataInput din, final int xID, int rdSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+rdSize<0)||(xID+rdSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
      if(dataSize<rdSize)
         rdSize=dataSize;
      for(int i=0; i<rdSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final byte value=din.readByte();
            // The byte overload of setDataValue runs here, widening the signed byte with its sign
            // kept.
            setDataValue(value, i+xID, pnt);
         }
   }

   /**
    * Writes in the same position-major order that readByte reads, one byte per element, each value
    * cut to its low 8 bits by byteValue.
    */
   public void writeByte(final DataOutput dout, final int xID, int wrtSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+wrtSize<0)||(xID+wrtSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
      if(dataSize<wrtSize)
         wrtSize=dataSize;
      for(int i=0; i<wrtSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final byte value=byteValue(i+xID, pnt);
            dout.writeByte(value);
         }
   }

   /**
    * Consumes 2 bytes per element from the stream, big-endian and sign-extended, covering rdSize
    * times pointSize elements.
    */
   public void readShort(final DataInput din, final int xID, int rdSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+rdSize<0)||(xID+rdSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
      if(dataSize<rdSize)
         rdSize=dataSize;
      for(int i=0; i<rdSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final short value=din.readShort();
            setDataValue(value, i+xID, pnt);
         }
   }

   /**
    * Each value is cut to its low 16 bits before being written as 2 bytes.
    */
   public void writeShort(final DataOutput dout, final int xID, int wrtSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+wrtSize<0)||(xID+wrtSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
      if(dataSize<wrtSize)
         wrtSize=dataSize;
      for(int i=0; i<wrtSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final short value=shortValue(i+xID, pnt);
            dout.writeShort(value);
         }
   }

   /**
    * Consumes 4 bytes per element; the int overload of setDataValue widens each value exactly.
    */
   public void readInt(final DataInput din, final int xID, int rdSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+rdSize<0)||(xID+rdSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
      if(dataSize<rdSize)
         rdSize=dataSize;
      for(int i=0; i<rdSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final int value=din.readInt();
            setDataValue(value, i+xID, pnt);
         }
   }

   /**
    * Values outside the int range wrap when cut to 32 bits for the 4-byte write.
    */
   public void writeInt(final DataOutput dout, final int xID, int wrtSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+wrtSize<0)||(xID+wrtSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
      if(dataSize<wrtSize)
         wrtSize=dataSize;
      for(int i=0; i<wrtSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final int value=intValue(i+xID, pnt);
            dout.writeInt(value);
         }
   }

   /**
    * The only exact round trip with writeLong: 8 bytes per element, so rdSize 3 with pointSize 2
    * consumes 48 bytes.
    */
   public void readLong(final DataInput din, final int xID, int rdSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+rdSize<0)||(xID+rdSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
      if(dataSize<rdSize)
         rdSize=dataSize;
      for(int i=0; i<rdSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final long value=din.readLong();
            setDataValue(value, i+xID, pnt);
         }
   }

   /**
    * Writes 8 bytes per element with no conversion, in the same order readLong reads.
    */
   public void writeLong(final DataOutput dout, final int xID, int wrtSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+wrtSize<0)||(xID+wrtSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
      if(dataSize<wrtSize)
         wrtSize=dataSize;
      for(int i=0; i<wrtSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final long value=longValue(i+xID, pnt);
            dout.writeLong(value);
         }
   }

   /**
    * Each 4-byte float read is truncated toward zero when stored, so fractional parts are lost.
    */
   public void readFloat(final DataInput din, final int xID, int rdSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+rdSize<0)||(xID+rdSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
      if(dataSize<rdSize)
         rdSize=dataSize;
      for(int i=0; i<rdSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final float value=din.readFloat();
            setDataValue(value, i+xID, pnt);
         }
   }

   /**
    * Writes 4 bytes per element; values above 2 to the 24th may be rounded in the float.
    */
   public void writeFloat(final DataOutput dout, final int xID, int wrtSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+wrtSize<0)||(xID+wrtSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
      if(dataSize<wrtSize)
         wrtSize=dataSize;
      for(int i=0; i<wrtSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final float value=floatValue(i+xID, pnt);
            dout.writeFloat(value);
         }
   }

   /**
    * Each 8-byte double read is truncated toward zero and clamped to the long range when stored.
    */
   public void readDouble(final DataInput din, final int xID, int rdSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+rdSize<0)||(xID+rdSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+rdSize, dataSize, 0));
      if(dataSize<rdSize)
         rdSize=dataSize;
      for(int i=0; i<rdSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final double value=din.readDouble();
            setDataValue(value, i+xID, pnt);
         }
   }

   /**
    * Writes 8 bytes per element as doubles, exact for magnitudes up to 2 to the 53rd.
    */
   public void writeDouble(final DataOutput dout, final int xID, int wrtSize) throws IOException
   {
      if((xID<0)||(xID>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID, dataSize, 0));
      if((xID+wrtSize<0)||(xID+wrtSize>dataSize))
         throw new RangeIDException(RangeIDException.makeMessage(xID+wrtSize, dataSize, 0));
      if(dataSize<wrtSize)
         wrtSize=dataSize;
      for(int i=0; i<wrtSize; i++)
         for(int pnt=0; pnt<pointSize; pnt++)
         {
            final double value=doubleValue(i+xID, pnt);
            dout.writeDouble(value);
         }
   }
}
