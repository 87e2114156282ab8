/*
 * Holds the reference parameters of a multi-dimensional data set: one DimRefParams per axis, plus
 * a table that maps axis names to axis indices. setDimCount or setDimRefParams must run first,
 * because the per-axis accessors check the array and otherwise fall back to null or 0. Each
 * DimRefParams placed in the array is told its index through setAxisFrom. clearAll seeds the name
 * table with the built-in names of four axes, and putAxisName extends it. headerString reads each
 * axis's size and converters to build a text header.
 */
package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.util.Hashtable;
import java.util.Locale;

/** JECAND 2 Data Reference Parameters
 */

public class RefParams implements IDataParam, AxisConstants, WithProjectName
{
  
  /**
   * Number of axes. setDimRefParams keeps it equal to the array length, and clearAll sets it to 0.
   */
  protected     int                  dimCount;       // 
  protected     DimRefParams[]       dimRefParams;   // Length of dimCount
  /**
   * Maps each name to an Integer axis index. A name belongs to one axis, but an axis may carry
   * several names.
   */
  protected     Hashtable            axisName       //  "X1"|"F1"=0, ...etc
                                     = new Hashtable(12); 
  
  protected         String        projectName = null;

  // ------- Constructors
  
  public RefParams() {
    clearAll();
  }
  
  public RefParams(int dimCount) {
    clearAll();
    setDimCount(dimCount);
  }
  
  // -------------------------------------
  //           Fundamental Methods
  // -------------------------------------
  
  public void clearAll() {
    dimCount      = 0;
    dimRefParams  = null;
    // Puts the built-in long and short names back for axes 0 to 3. Names added earlier through
    // putAxisName stay in the table, since nothing removes them.
    for(int axis=0; axis < 4; axis++) {
      axisName.put(longName[axis], axis);
      axisName.put(shortName[axis], axis);
    }
  }
  
  public String toString() {
    StringBuffer sBuff = new StringBuffer();
    sBuff.append("dimCount= "+dimCount + "\n");
    sBuff.append(axisName.toString()  + "\n");
    for(int axis=0; axis < dimCount; axis++) {
      sBuff.append("   ["+ axis + "]= "+dimRefParams[axis]+ "\n");
    }
    return sBuff.toString();
  }

  
  // -----------------------------------
  //            Many Uses
  // -----------------------------------
  
  public String headerString(String prefix) {
    String lineSep = System.getProperty("line.separator");
    // Each axis line holds the label, the size in 4 columns, SW and SF with two decimals in 9
    // columns, and the first point with three decimals, then a fixed PPM tail. For example, a size
    // of 1024 and an SW of 5000 print as 1024 and "  5000.00".
    String frmt = prefix  + "%s  %4d  %9.2f  %9.2f  %9.3f  PPM    0.00" + lineSep;
    //            Label      Size     SW          SF          First_pt_Hz    
    StringBuilder sBuff = new StringBuilder(64); 
    Linear1ToMany   hzConvert  = null;
    Linear1To1      sfConvert = null; 
    sBuff.append(prefix + "DIMCOUNT  "+dimCount + lineSep);
    for(int axis = 0; axis < dimCount; axis++) {
      String label = shortName[axis] + "_AXIS";
      int sz = getSize(axis);
      // Each axis must already hold a Pts-to-Hz Linear1ToMany and a PPM-to-Hz Linear1To1, because
      // the casts and calls below depend on both. Locale.ROOT keeps the decimal point a period
      // whatever the default locale is.
      hzConvert = (Linear1ToMany) getConvert("Pts", "Hz", axis);
      double sw = hzConvert.getRangeWidth();
      sfConvert = (Linear1To1) getConvert("PPM", "Hz", axis);
      double sf = sfConvert.getSlope();
      double firstPoint = hzConvert.getOffset();
      sBuff.append(String.format(Locale.ROOT,
          frmt,
          label, sz, sw, sf, firstPoint
       ));
    }
    return sBuff.toString();
  }

  
  // --------------
  //  Dimension
  // --------------
  
  public void setDimCount(int value) {
    // A zero or negative count is ignored, and the current arrays are kept.
    if(value > 0) {
      clearAll();
      dimCount = value;
      // The array must be installed before the per-axis setter runs, because that setter's bounds
      // check would reject every index. Each new element then gets its index.
      setDimRefParams(new DimRefParams[dimCount]);
      for(int axis=0; axis < dimCount; axis++) {
        setDimRefParams(new DimRefParams(), axis);
      }
    }
  }
  
  public int getDimCount() {
    return dimCount;
  }

  // --------------
  //  DimRefParams
  // --------------
  
  public void setDimRefParams(DimRefParams[] value) {
    if(value != null) {
      dimRefParams  = value;
      // The caller's array is kept, not copied, and dimCount follows its length. A null array
      // leaves everything unchanged, and null slots are skipped below.
      dimCount      = dimRefParams.length;
      for(int axis=0; axis < dimCount; axis++) {
        if(dimRefParams[axis] != null) {
          dimRefParams[axis].setAxisFrom(axis);
        }
      }
    }
  }
  
  public void setDimRefParams(DimRefParams value, int axis) {
    // Indices outside the array are ignored silently. The stored element is told its index, so it
    // must not be null.
    if(dimRefParams != null && axis >= 0 && axis < dimRefParams.length) {
      dimRefParams[axis] = value;
      dimRefParams[axis].setAxisFrom(axis);
    }
  }
  
  public DimRefParams[] getDimRefParams() {
    return dimRefParams;
  }
  
  public DimRefParams getDimRefParams(int axis) {
    if(dimRefParams == null) {
      return null;
    }
    if(axis < 0 || axis >= dimRefParams.length) {
      return null;
    }
    return dimRefParams[axis];
  }
  
  // --------
  // axisName
  // --------
  
  public void setAxisName(String[] value) {
    // dimRefParams must already be set. At least one name per axis is required, and names beyond
    // the axis count are ignored.
    if(value.length < dimRefParams.length) {
      throw new IllegalStateException(
          "value.length["+value.length+"  != "+
          "dimCount[" + dimRefParams.length + "]"
        );
    }
    for(int axis=0; axis < dimRefParams.length; axis++) {
      // A name already bound to another axis, including a built-in one, throws
      // DuplicateAxisNameException partway through, and the names bound before it stay registered.
      putAxisName(value[axis], new Integer(axis));
    }
  }
 
  public void putAxisName(String name, int axis) {
    putAxisName(name, new Integer(axis));
  } 
  
  public void putAxisName(String name, Integer axisID) {
    // Binding a name again to the same axis does nothing, while binding it to a different axis
    // throws. A null name makes Hashtable throw NullPointerException.
    if(axisName.containsKey(name)) {
      Integer prevAxisID = (Integer) axisName.get(name);
      if(prevAxisID.equals(axisID)) {
        return;  // It was already set
      } else {
        throw new DuplicateAxisNameException(
            "Name " + name + " assigned to axis " + prevAxisID
          );
      }
    }
    axisName.put(name, axisID);
  }
  
  /** Returns axis '-99' when there is not a match */
  public  int getAxis(String name) {
    // Null is checked first because Hashtable lookups reject null keys. Unknown names also give
    // -99.
    if(null == name) return -99;
    Integer axisID = (Integer) axisName.get(name);
    if(null == axisID) return -99;
    return axisID;
  }
  
  public  Integer getAxisID(String name) {
    // Unlike getAxis, an unknown name throws instead of returning a sentinel.
    Integer axisID = (Integer) axisName.get(name);
    if(null == axisID) {
      throw new MissingAxisNameException(name);
    }
    return axisID;
  }
  
  // --------------------
  //  WithProjectName
  // --------------------
  
  public void setProjectName(String value) {
    projectName = value;
  }
  
  public String getProjectName() {
    return projectName;
  }
  
  // -------------------
  //   Hashing
  // -------------------
  
  public int hashCode() {
    final int MULT = 31;
    // For 2 axes with element hashes a and b, h = 31*(31*2 + a) + b, then 31*h plus the name table
    // hash, with int overflow wrapping. Every slot must be non-null.
    int h = dimCount;
    if(dimRefParams != null) {
      for(int i=0;i<dimRefParams.length;i++) {
        h = MULT * h + dimRefParams[i].hashCode();
      }
    }
    h = MULT * h + axisName.hashCode();
    return h;
  }
  

  // ----------------------------
  //   DimRefParam Encapsulation
  // ----------------------------
  // Getters and Setters.  Use with care.    
  
  public void setLabel(String value, int indx) {
    // These per-axis delegates do nothing, or return null or 0, when no array is set or the index
    // is out of range.
    if(dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      dimRefParams[indx].setLabel(value);
    }
  }
  
  public String getLabel(int indx) {
    if(dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      return dimRefParams[indx].getLabel();
    }
    return null;
  }
  public void addConvert(AbstractConvert value, int indx) {
    if(dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      dimRefParams[indx].addConvert(value);
    }
  }
  
  public AbstractConvert getConvert(String from, String to, int indx) {
    if(dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      return dimRefParams[indx].getConvert(from,to);
    }
    return null;
  }
  
  public void setRefRange(double value, int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      dimRefParams[indx].setRefRange(value);
    }
  }
  
  public double getRefRange(int indx) {
    if(this != null && dimRefParams!=null && indx >= 0 && indx < dimRefParams.length) {
      return dimRefParams[indx].getRefRange();
    }
    return 0;
  }
  
  public void setSize(int value, int indx) {
    if(this != null && dimRefParams!=null && indx >= 0 && indx < dimRefParams.length) {
      dimRefParams[indx].setSize(value);
    }
  }
  
  public int getSize(int indx) {
    if(this != null && dimRefParams!=null && indx >= 0 && indx < dimRefParams.length) {
      return dimRefParams[indx].getSize();
    }
    return 0;
  }
  
  public int[] getSize() {
    // Sized by dimCount and read without checks, so dimCount must match the array and every slot
    // must be filled. With no axes it returns an empty array.
    int[] value = new int[ getDimCount() ];
    for(int i=0;i<getDimCount();i++) {
      value[i] = dimRefParams[i].getSize();
    }
    return value;
  }
  
  public void setDataUnits(String value, int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      dimRefParams[indx].setDataUnits(value);
    }
  }
  
  public String getDataUnits(int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      return dimRefParams[indx].getDataUnits();
    }
    return null;
  }
  
  public void setDataAbbrev(String value, int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      dimRefParams[indx].setDataAbbrev(value);
    }
  }
  
  public String getDataAbbrev(int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      return dimRefParams[indx].getDataAbbrev();
    }
    return null;
  }
  
  public void setDefUsrUnits(String value, int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      dimRefParams[indx].setDefUsrUnits(value);
    }
  }
  
  public String getDefUsrUnits(int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      return dimRefParams[indx].getDefUsrUnits();
    }
    return null;
  }
  
  public void setData2User(AbstractConvert value, int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      dimRefParams[indx].setData2User(value);
    }
  }
  
  public AbstractConvert getData2User(int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      return dimRefParams[indx].getData2User();
    }
    return null;
  }
  
  public void setUser2Data(AbstractConvert value, int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      dimRefParams[indx].setUser2Data(value);
    }
  }
  
  public AbstractConvert getUser2Data(int indx) {
    if(this != null && dimRefParams != null && indx >= 0 && indx < dimRefParams.length) {
      return dimRefParams[indx].getUser2Data();
    }
    return null;
  }
  
}
