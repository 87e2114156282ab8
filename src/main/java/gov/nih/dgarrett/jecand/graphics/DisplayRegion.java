package gov.nih.dgarrett.jecand.graphics;

/**   The DisplayRegion object serves as a common interface
 *  to image/graph displays.  Although the display region
 *  is typically 2D this is not a concern for the interface.
 *  The axis names:
 *       { X_AXIS, Y_AXIS, Z_AXIS, TIME_AXIS, AnnotationLabelConstants.AXIS_ON_PLANE }
 *
 *
 */

public interface DisplayRegion  {

//------------------------------------------------------------------------

  // axis map assignments
  public static final int[]    MAP_SAME = { 0, 1 };  // axis is as from external
  /**
   * Entry i gives the external position of internal axis i. mapAxis returns these shared arrays as
   * they are, so writing to one would change every later mapping.
   */
  public static final int[]    MAP_SWAP = { 1, 0 };  // axis are swapped from external


//------------------------------------------------------------------------

  public String toString();


  /** Defines the axis names. Note that this can not be changed
   *  once it is set without the other values being confused.
   *
   * @param value
   */
  public void setAxisName(String[] value);


  /** getDisplayAxis gets the axis associated the given name if any.
   *  If no axis matches -99 is returned.
   *
   */
  public int getDisplayAxis(String value);


  /**
   * Display2DRegion copies only the first two values and ignores null or shorter arrays.
   */
  public void setUserOrigin(double[] value);

  /**
   * @param indx
   * @param value
   */
  public void setUserOrigin(int indx, double value);


  public void setUserEnd(double[] value);

  public void setUserEnd(int indx, double value);


  /**
   * Display2DRegion returns a copy here but the live array from getAxisName.
   */
  public double[] getUserOrigin();

  public double getUserOrigin(int axis);


  public double[] getUserEnd();

  public double getUserEnd(int axis);


  public String[] getAxisName();

  public String getAxisName(int axis);


  /** mapAxis checks to make sure the external axis defintion
   *  matches the internal definition.  An array containing
   *  the map for this axis assignment is returned.
   *
   * @param externalAxisName
   */
  public int[] mapAxis(String[] externalAxisName);


  /** getDataOrigin maps userOrigin to the data values (using
   *  the associated ImageView class.
   *
   * @param imageView
   */
  public double[] getDataOrigin(ImageView imageView);


  /** getDataOrigin maps userOrigin to the data values (using
   *  the associated ImageView class.
   *
   * @param imageView
   * @param map
   */
  public double[] getDataOrigin(ImageView imageView, int[] map);


  /** getDataEnd maps userEnd to the data values (using
   *  the associated ImageView class.
   *
   * @param imageView
   */
  public double[] getDataEnd(ImageView imageView);


  /** getDataEnd maps userEnd to the data values (using
   *  the associated ImageView class.
   *
   * @param imageView
   * @param map
   */
  public double[] getDataEnd(ImageView imageView, int[] map);


  /**
   * Redeclared so callers holding only the interface can clone. Object.clone is protected.
   */
  public Object clone();


} // end interface DisplayRegion
