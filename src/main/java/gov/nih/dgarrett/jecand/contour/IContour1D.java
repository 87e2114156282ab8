package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.primitive.IPoint1D;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/** Interface and constants for One-dimensional Contour line.
  */

public interface IContour1D extends IDataElement
  {
    /** Length of element in Contour1D.getData().  @serial */
    public static final int CONTOUR_POINT_SIZE   = 2;

    public boolean equals (Object compared);
    public String toString ();
    public String toString (CStyleFormat formatter);

    /** Return primitive String representation of object.
     */
    public String primitiveString(); 

    /** Set the contour points, level, sign and axis order of this contour line.
     **/

    public void setData (IPoint1D data, int level, boolean isPositive, boolean xAxisFirst);

    /**
     * Each point holds CONTOUR_POINT_SIZE (2) values: dimension 0 is x and dimension 1 is y.
     */
    public IPoint1D getData ();
    public void setLevel (int level); 
    public int getLevel ();
    /**
     * The sign is kept apart from the level. Selectors choose the positive or negative bounds by
     * this flag.
     */
    public void setIsPositive (boolean value); 
    public boolean getIsPositive ();
    public void setIsClosed (boolean value); 
    public boolean getIsClosed ();
    public void setDataSize (int size); 
    public int getContour1DLength ();

    /** @return true if this contour line contains no data points.
     **/

    public boolean isEmpty();

    /** Get the starting index of the minimum x (dimension=0) or y (dimension=1)
        value.
     **/

    public int get1DMin (int dimension);

    /** Get the indices of the minimum x, y values.
     * @return two-element int array, one index per dimension
     */

    public int[] get1DMin ();

    /** Get the ending index of the maximum x (dimension=0) or y (dimension=1)
        value.
     **/

    public int get1DMax (int dimension);

    /** Get the indices of the maximum x, y values.
     * @return two-element int array, one index per dimension
     */

    public int[] get1DMax ();

    /**
     * Typed access to one coordinate. The index picks the point; the dimension is 0 for x and 1
     * for y, as in get1DMin and get1DMax.
     */
    public byte byteValue (int index, int dimension);
    public void setDataValue (byte value, int index, int dimension);
    public short shortValue (int index, int dimension);
    public void setDataValue (short value, int index, int dimension);
    public int intValue (int index, int dimension);
    public void setDataValue (int value, int index, int dimension);
    public long longValue (int index, int dimension);
    public void setDataValue (long value, int index, int dimension);
    public float floatValue (int index, int dimension);
    public void setDataValue (float value, int index, int dimension);
    public double doubleValue (int index, int dimension);
    public void setDataValue (double value, int index, int dimension);
  }
