package gov.nih.dgarrett.jecand.matrix;

/**
*  A selection of a set of indecies in a RangeMatrix.  Usually used to locate
*  Points where endPoint == startPoint in any axes that are NOT on the match
*  plane (specified in matchAxes) and endPoint >= startPoint for axes that
*  are on the match plane.<br>
*  <br>
*  <b>This implementation assumes that all match (aka Range) axes are on
*  a plane and that each perpAxis represents a finite line/space.</b>
*  The easiest way to think of this is if a range axis (or a
*  requested range to match axes) and the perpAxis (or just some
*  line of space that runs <b>perpendicular</b> to the plain
*  (normal to the plain to be completely correct)) then only a
*  <b>single</b> point can be returned for that particular
*  perpAxis.<br>
*  <br>
*  @see gov.nih.dgarrett.jecand.matrix.RangeMatrix
*
*/

public interface SliceSelector
        extends gov.nih.dgarrett.jecand
                .data.IDataSelector {

    /**
     * Copying, equality and subset tests compare selectors as whole selections.
     */
    public Object clone();

    public int hashCode();

    public boolean equals(Object other);

    public boolean isSubset(Object other);

    /**
    *  returns <tt>true</tt> if any of the rangeAxes are == axis.
    *
    */
    public boolean isAxisOnPlane(int axis);

    /**
     * The given axes form the match plane; every other axis is a perp axis.
     */
    public void setRangeAxis(int[] rangeAxis);

    public int getRangeAxis(int axis);

    /**
    *  Returns the perp Axis corresponding to the given rangeAxis.
    *
    */
    public int getPerpAxis(int rangeAxis);

    /**
     * The start index for every axis; getStart(int) returns one entry of it.
     */
    public int[] getStart();

    /**
    *  Returns an element within RangeMatrix
    *  that defines the minimum limits of this Selector in
    *  the given axis
    *
    */
    public int getStart(int axis);

    /**
     * Sets the minimum limit of the selection on that axis.
     */
    public void setStart(int axis, int value);

    /**
    *  Returns an Iterator for the perpAxes (aka the axes
    *  that are NOT in the rangeAxes).
    *
    *
    */
    public java.util.Iterator perpIterator();

    /**
    * Returns an Iterator for the perpAxes (aka the axes
    * that are NOT in the rangeAxes).  if
    * traverseFull is true then all elements will be returned
    * until the perpAxes are traversed in the given range.
    *  if <tt>traverseFull</tt> is false only the elements
    *  on the rangeAxes and the perpAxes that are a part of the
    *  positive return will be returned, not the entire range.
    *
    * If a perpAxis has been added to the selector then it's
    * contents will be guarranteed to be returned in the first
    * iterateration.
    *
    */
    public java.util.Iterator perpIterator(boolean traverseFull);

    /**
    *  Returns an Iterator for the perpAxes (aka the axes
    *  that are NOT in the rangeAxes) between start and end.
    *
    */
    public java.util.Iterator perpIterator(int[] start,
            int[] end, boolean traverseFull);

}
