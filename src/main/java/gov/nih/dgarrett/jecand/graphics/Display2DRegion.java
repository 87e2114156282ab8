package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

/**
 *    The Display2DRegion object serves as a common interface to
 *  the image display.  The axis values:
 *       { X_AXIS, Y_AXIS, Z_AXIS, TIME_AXIS, AnnotationLabelConstants.AXIS_ON_PLANE }
 *
 *
 */

public class Display2DRegion
                       implements DisplayRegion,
                                  Cloneable, AxisConstants,
                                  WithDebugLevel
                                  {

  //-------------------------- variable declarations ----------------------

  // axis assignments in the order [ horizontal, vertical ]

  protected String[]           axisName = {
                                   Display2DRegion.shortName[0],
                                   Display2DRegion.shortName[1] };

  /**
   * Stays null until an origin is set. getUserOrigin() and getUserOrigin(int) need it set first.
   */
  protected double[]           userOrigin
                                        = null;  // upper left corner

  protected double[]           userEnd  = null;  // lower right corner

  protected int                debugLevel = 0x00;

  //-------------------------- method declarations ------------------------

  public Display2DRegion() {}

  public Display2DRegion(double[] origin, double[] end) {
    // Null names keep the default axis names from shortName.
    this((String[])null, origin, end);
  }

  public Display2DRegion(String[] names, double[] origin, double[] end) {
    // Each setter ignores null or short arrays, so unspecified parts keep their defaults.
    setAxisName(names);

    setUserOrigin(origin);
    setUserEnd(end);
  }


  public String toString() {
    CStyleFormat    f = new CStyleFormat("%6.2f");

    StringBuffer  sBuff = new StringBuffer(30);

    sBuff.append("axisName= [ ");

    if(axisName != null) {
      sBuff.append(axisName[0]+", "+axisName[1]+"] ");
    }
    else {
      sBuff.append("Undefined ]  ");
    }

    sBuff.append("origin= [ ");

    if(userOrigin != null) {
      sBuff.append(f.format(userOrigin[0])+", "+
                           f.format(userOrigin[1])+"] ");
    }
    else {
      sBuff.append("Undefined ]  ");
    }

    sBuff.append("end= [ ");

    if(userEnd != null) {
      sBuff.append(f.format(userEnd[0])+", "+
                           f.format(userEnd[1])+"] ");
    }
    else {
      sBuff.append("Undefined ]  ");
    }

    return sBuff.toString();

  } // end toString


  public boolean equals(Object obj) {
    if(this == obj) {          // same reference -- must be equal
      return true;
    }

    if(null == obj || !(obj instanceof Display2DRegion)) {
      return false;
    }

    Display2DRegion that = (Display2DRegion)obj;

    // Regions match only with equal axis counts, and with origin and end both null or both
    // present, with lengths agreeing. axisName is taken to be non-null here.
    if(axisName.length != that.axisName.length ||
                         null == userEnd   && null != that.userEnd ||
                         null != userEnd   && null == that.userEnd ||
                         null == userOrigin && null != that.userOrigin ||
                         null != userOrigin && null == that.userOrigin ||
                         null != userEnd && (userEnd.length != axisName.length ||
                         userEnd.length != that.userEnd.length) ||
                         null != userOrigin && (userOrigin.length != axisName.length ||
                         userOrigin.length != that.userOrigin.length) ) {
      return false;
    }

    for(int i=0; i<axisName.length; i++) {
      // Bit patterns are compared, so NaN equals NaN and 0.0 differs from -0.0.
      if(!axisName[i].equals(that.axisName[i])    ||
             null != userEnd && (Double.doubleToLongBits(userEnd[i]) != Double.doubleToLongBits(that.userEnd[i])) ||
             null != userOrigin && (Double.doubleToLongBits(userOrigin[i]) != Double.doubleToLongBits(that.userOrigin[i]))) {
        return false;
      }
    }

    return true;
  } // end equals


  public void setAxisName(String[] value) {
    // Null or single-name arrays are ignored and names past the second are dropped. Names are
    // copied into the existing array, which getAxisName hands out directly.
    if(value == null || value.length < 2) {
      return;
    }

    axisName[0] = value[0];
    axisName[1] = value[1];

    // 0x14 (20) prints assigned values. 0x28 (40) also prints the inputs.
    if(debugLevel >= 0x14) {
      System.out.println("Display2DRegion.setAxisName: [ "
                           +axisName[0]+", "+axisName[1]+" ]");
    }
  }


  /** getDisplayAxis gets the axis associated the given name if any.
   *  If no axis matches UNDEFINED is returned.
   *
   */
  public int getDisplayAxis(String value) {
    if(null == value) {
      // UNDEFINED is the no-match value for null and for names not found.
      return UNDEFINED;
    }

    for(int i=0; i<axisName.length; i++) {
      if(value.equals(axisName[i])) {
        return i;
      }
    }

    return UNDEFINED;
  } // end getDisplayAxis


  public void setUserOrigin(double[] value) {
    if(debugLevel >= 0x28) {
      System.out.println("Display2DRegion.setUserOrigin: value= "
                                                        +value);
      if(null != value) {
        System.out.println("   value.length= "+value.length);
      }
    }

    // Only the first two values are copied, so later changes to the caller's array do not reach
    // this region.
    if(value == null || value.length < 2) {
      return;
    }

    if(null == userOrigin) {
      userOrigin = new double[2];
    }

    userOrigin[0] = value[0];
    userOrigin[1] = value[1];

    if(debugLevel >= 0x14) {
      System.out.println("Display2DRegion.setUserOrigin: [ "
                             +userOrigin[0]+", "+userOrigin[1]+" ]");
    }
  }


  /**
   * @param indx
   * @param value
   */
  public void setUserOrigin(int indx, double value) {
    if(debugLevel >= 0x28) {
      System.out.println("Display2DRegion.setUserOrigin: value= "
                                                        +value);
      System.out.println("   indx=         "+indx);
    }

    // Allocated on first use. The other coordinate reads 0.0 until set. indx must be 0 or 1.
    if(null == userOrigin) {
      userOrigin = new double[2];
    }

    userOrigin[indx] = value;

    if(debugLevel >= 0x14) {
      System.out.println("Display2DRegion.setUserOrigin: [ "
                             +userOrigin[0]+", "+userOrigin[1]+" ]");
    }
  } // end setUserOrigin


  public void setUserEnd(double[] value) {
    if(value == null || value.length < 2) {
      return;
    }

    if(null == userEnd) {
      userEnd = new double[2];
    }

    userEnd[0] = value[0];
    userEnd[1] = value[1];

    if(debugLevel >= 0x14) {
      System.out.println("Display2DRegion.setUserEnd: [ "
                                 +userEnd[0]+", "+userEnd[1]+" ]");
    }
  }


  public void setUserEnd(int indx, double value) {
    if(debugLevel >= 0x28) {
      System.out.println("Display2DRegion.setUserEnd: value= "
                                                        +value);
      System.out.println("   indx=         "+indx);
    }

    if(null == userEnd) {
      userEnd = new double[2];
    }

    userEnd[indx] = value;

    if(debugLevel >= 0x14) {
      System.out.println("Display2DRegion.setUserEnd: [ "
                                 +userEnd[0]+", "+userEnd[1]+" ]");
    }
  } // end setUserEnd


  /** mapAxis checks to make sure the external axis defintion
   *  matches the internal definition.  An array containing
   *  the map for this axis assignment is returned.
   *
   * @param externalAxisName
   */
  public int[] mapAxis(String[] externalAxisName) {
    // A missing or short external name list throws instead of returning a map.
    if(externalAxisName == null || externalAxisName.length < 2) {
      throw new AxisNameMismatchException(
                                 "externalAxisName is not defined");
    }

    // The shared MAP_SAME and MAP_SWAP arrays are returned directly.
    if(axisName[0].equals(externalAxisName[0]) &&
                                        axisName[1].equals(
                                            externalAxisName[1])) {
      return MAP_SAME;
    }

    // internal and external order is swapped

    if(axisName[0].equals(externalAxisName[1]) &&
                                       axisName[1].equals(
                                            externalAxisName[0])) {
      return MAP_SWAP;
    }

    // if we get here this is unexpected

    throw new AxisNameMismatchException(
               "\n\t internal: ["+axisName[0]+", "+axisName[1]+"]"+
               "   external: ["+externalAxisName[0]+
                                             ", "+externalAxisName[1]+"]");
  } // end mapAxis


  /** getDataOrigin maps userOrigin to the data values (using the
   *  associated ImageView class.
   *
   * @param imageView
   */
  public double[] getDataOrigin(ImageView imageView) {
    if(imageView == null) {
      return null;
    }

    // Throws AxisNameMismatchException when the view's plane axes are not this region's two names.
    return getDataOrigin(imageView,
                             mapAxis(imageView.getAxisOnPlane()));
  } // end getDataOrigin


  /** getDataOrigin maps userOrigin to the data values (using the
   *  associated ImageView class.
   *
   * @param imageView
   * @param map
   */
  public double[] getDataOrigin(ImageView imageView, int[] map) {
    // Returns null when no origin has been set.
    if(imageView == null || null == userOrigin ) {
      return null;
    }

    double[]   newData = new double[2];

    // map[i] is where internal axis i sits in the view's order. Example: internal [X, Y] against
    // view [Y, X] gives MAP_SWAP, so userOrigin[0] is converted on view axis 1 and stored in
    // newData[1].
    newData[map[0]] = imageView.valueUser2Data(
                                   userOrigin[0], map[0]);

    newData[map[1]] = imageView.valueUser2Data(
                                   userOrigin[1], map[1]);

    if(debugLevel >= 0x28) {
      System.out.println(
                   "Display2DRegion.getDataOrigin:");
      System.out.println("         map= ["+map[0]+", "+map[1]+" ]");
      System.out.println("  userOrigin= [ "
                           +userOrigin[0]+", "+userOrigin[1]+" ]");
      System.out.println("  dataOrigin= [ "
                                           +newData[0]+", "+newData[1]+" ]");
    }

    return newData;
  } // end getDataOrigin


  /** getDataEnd maps userEnd to the data values (using
   *  the associated ImageView class.
   *
   * @param imageView
   */
  public double[] getDataEnd(ImageView imageView) {
    if(imageView == null) {
      return null;
    }

    return getDataEnd(imageView,
               mapAxis(imageView.getAxisOnPlane()));
  } // end getDataEnd


  /** getDataEnd maps userEnd to the data values (using
   *  the associated ImageView class.
   *
   * @param imageView
   * @param map
   */
  public double[] getDataEnd(ImageView imageView, int[] map) {
    if(imageView == null || null == userEnd ) {
      return null;
    }

    double[]   newData = new double[2];

    newData[map[0]] = imageView.valueUser2Data(
                                   userEnd[0], map[0]);

    newData[map[1]] = imageView.valueUser2Data(
                                   userEnd[1], map[1]);

    if(debugLevel >= 0x28) {
      System.out.println(
                   "Display2DRegion.getDataEnd:");
      System.out.println("         map= ["+map[0]+", "+map[1]+" ]");
      System.out.println("  userEnd= [ "
                           +userEnd[0]+", "+userEnd[1]+" ]");
      System.out.println("  dataEnd= [ "
                                           +newData[0]+", "+newData[1]+" ]");
    }

    return newData;
  } // end getDataEnd


  public Object clone() {
    try {
      // The arrays are copied so a clone's coordinates and names can change independently. Strings
      // need no copy.
      Display2DRegion aClone = (Display2DRegion)super.clone();

      // clone mutable fields of aClone as they would be
      // shared without independent cloning

      if(null != axisName) {
        aClone.axisName = axisName.clone();
      }

      if(null != userOrigin) {
        aClone.userOrigin = userOrigin.clone();
      }

      if(null != userEnd) {
        aClone.userEnd = userEnd.clone();
      }

      return aClone;
    }
    catch(CloneNotSupportedException e) {

      // should never happen
      throw new InternalError();
    }
  } // end clone


  public double[] getUserOrigin() {
    // Returns a copy, unlike getAxisName, which returns the live array.
    return userOrigin.clone();
  }

  public double getUserOrigin(int axis) {
    return userOrigin[axis];
  }


  public double[] getUserEnd() {
    return userEnd.clone();
  }

  public double getUserEnd(int axis) {
    return userEnd[axis];
  }


  public String[] getAxisName() {
    return axisName;
  }

  public String getAxisName(int axis) {
    return axisName[axis];
  }


  public int getDebugLevel() {
    return debugLevel;
  }


  public void setDebugLevel(int value) {
    // Thresholds used: 0x14, 0x1E (30, strip mapping) and 0x28.
    debugLevel = value;
  }


} // end class Display2DRegion
