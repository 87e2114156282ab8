package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

/**
 *    The DisplayRegion object serves as a common interface to
 *  the image display.  The axis values:
 *       { X_AXIS, Y_AXIS, Z_AXIS, TIME_AXIS, AnnotationLabelConstants.AXIS_ON_PLANE }
 *
 *   DisplayStripRegion deals with a single axis at time with
 *  the other axis put in a fixed location.
 *
 */

public class DisplayStripRegion
                       extends Display2DRegion
                       implements DisplayRegion,

                                  AxisConstants,
                                  WithDebugLevel     {

  //-------------------------- variable declarations ----------------------

  protected String             nameAt  = "X";

  /**
   * Both names are matched against axisName. The "at" axis takes the view's own data origin or
   * end. The "along" axis is converted from user values.
   */
  protected String             nameAlong = "Y";

  /**
   * Stored and compared in equals. The mapping methods shown here do not use it.
   */
  double                       fractionZoom
                                        = 1.00d;

  //-------------------------- method declarations ------------------------

  public DisplayStripRegion() {}

  public DisplayStripRegion(double[] origin, double[] end) {
    // Null names keep the inherited default axis names.
    this((String[])null, origin, end);
  }

  public DisplayStripRegion(String[] names, double[] origin, double[] end) {
    super(names, origin, end);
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

    sBuff.append("nameAt= "+nameAt+"  nameAlong= "+nameAlong);

    return sBuff.toString();

  } // end toString


  public boolean equals(Object obj) {
    // super.equals accepts any Display2DRegion, so this test rejects a plain Display2DRegion.
    if(super.equals(obj) == false || !(obj instanceof DisplayStripRegion)) {
      return false;
    }

    DisplayStripRegion that = (DisplayStripRegion)obj;

    // nameAt and nameAlong are assumed non-null.
    if(!nameAt.equals(that.nameAt)    ||
           !nameAlong.equals(that.nameAlong)    ||
           Double.doubleToLongBits(fractionZoom) != Double.doubleToLongBits(that.fractionZoom) ) {
      return false;
    }

    return true;
  } // end equals


  /** getDataOrigin maps userOrigin to the data values for the
   *  along axis and the data origin of the view for the 'at' direction.
   *
   * @param imageView
   * @param map
   */
  public double[] getDataOrigin(ImageView imageView, int[] map) {
    // The inherited one-argument getDataOrigin reaches this override after mapAxis.
    if(imageView  == null || null == userOrigin ) {
      return null;
    }

    if(debugLevel >= 0x1E) {
      System.out.println(
                   "DisplayStripRegion.getDataOrigin:");
      System.out.println("         map= ["+map[0]+", "+map[1]+" ]");
    }

    double[]   newData = new double[2];

    // An axis name matching neither nameAt nor nameAlong leaves its entry at 0.0. If both names
    // match one axis, the "at" assignment runs second and wins.
    for(int i=0; i<2; i++) {
      if(axisName[i].equals(nameAlong)) {
        newData[map[i]] = imageView.valueUser2Data(
                                      userOrigin[i], map[i]);
      }

      if(axisName[i].equals(nameAt)) {
        // The strip covers the view's full extent on this axis whatever userOrigin holds there.
        newData[map[i]] = imageView.getDataOrigin(map[i]);
      }
    }

    if(debugLevel >= 0x28) {
      System.out.println("  userOrigin= [ "
                           +userOrigin[0]+", "+userOrigin[1]+" ]");
      System.out.println("  dataOrigin= [ "
                                           +newData[0]+", "+newData[1]+" ]");
    }

    return newData;
  } // end getDataOrigin



  /** getDataEnd maps userEnd to the data values for the
   *  along axis and the data end of the view for the 'at' direction.
   *
   * @param imageView
   * @param map
   */
  public double[] getDataEnd(ImageView imageView, int[] map) {
    if(imageView  == null || null == userEnd ) {
      return null;
    }

    double[]   newData = new double[2];

    for(int i=0; i<2; i++) {
      if(axisName[i].equals(nameAlong)) {
        newData[map[i]] = imageView.valueUser2Data(
                                          userEnd[i], map[i]);
      }

      if(axisName[i].equals(nameAt)) {
        newData[map[i]] = imageView.getDataEnd(map[i]);
      }

    }

    if(debugLevel >= 0x28) {
      System.out.println(   "DisplayStripRegion.getDataEnd:");
            System.out.println("         map= ["+map[0]+", "+map[1]+" ]");
      System.out.println("  userEnd= [ "
                           +userEnd[0]+", "+userEnd[1]+" ]");
      System.out.println("  dataEnd= [ "
                                           +newData[0]+", "+newData[1]+" ]");
    }

    return newData;
  } // end getDataEnd


  public Object clone() {
    // The super clone already copies the arrays. The extra fields are Strings and a double, so no
    // further copying is needed.
    return (DisplayStripRegion)super.clone();
  }


  public String getNameAt() {
    return nameAt;
  }

  public void setNameAt(String value) {
    nameAt = value;
  }


  public String getNameAlong() {
    return nameAlong;
  }

  public void setNameAlong(String value) {
    nameAlong = value;
  }


  public double getFractionZoom() {
    return fractionZoom;
  }

  public void setFractionZoom(double value) {
    fractionZoom = value;
  }


} // end class DisplayStripRegion
