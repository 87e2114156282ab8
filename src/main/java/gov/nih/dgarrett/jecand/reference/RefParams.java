package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

import java.util.Hashtable;
import java.util.Locale;

/**
 * This is the class for data with N dimensions, holding one <code>DimRefParams</code> per dimension.
 * 
 */
public class RefParams implements IDataParam, AxisConstants, WithProjectName {
   /**
    * Count of dimensions in the data.
    */
   protected int dimCount;

   /** True if data is derived from 2D slices of a pseudo 3 dimensional data set. */
   protected boolean pseudo3D = false;

   /**
    * If <code>pseudo3D</code> is true, then this is the count in the pseudo dimension; else it is unused.
    */
   protected int pseudoCount = 0;

   /**
    * One <code>DimRefParams</code> for each dimension in the data.
    */
   protected DimRefParams[] dimRefParams;

   /**
    * Associate axis names, long and short, with axis numbers.
    */
   protected Hashtable axisName = new Hashtable(12);

   /**
    * Name of project.
    */
   protected String projectName = null;

   /**
    * Make the object without defining anything.
    */
   public RefParams() {
      clearAll();
   }

   /**
    * Make the object, fill it with blanks, and reset the axis names to mirror the constants.
    * Zero or negative <code>dimCount</code> leaves it without dimensions.
    */
   public RefParams(int dimCount) {
      // setDimCount clears again. A non-positive count leaves the state from the clearAll above,
      // with no dimensions.
      clearAll();
      setDimCount(dimCount);
   }

   /**
    * Set all the fields to null. Initialize the HashMap to empty.
    */
   public void clearAll() {
      // Only dimCount and the array are reset. pseudo3D, pseudoCount, projectName and any custom
      // axis names keep their values. The four standard names are written with put, so they
      // overwrite any custom mapping of those names. longName and shortName must each hold at
      // least four entries.
      dimCount = 0;
      dimRefParams = null;
      for (int ii = 0; ii < 4; ii++) {
         axisName.put(AxisConstants.longName[ii], ii);
         axisName.put(AxisConstants.shortName[ii], ii);
      }
   }

   /**
    * @return a formatted <code>java.lang.String</code> of the object's fields.
    */
   @Override
   public String toString() {
      StringBuffer sBuff = new StringBuffer();
      sBuff.append("dimCount= " + dimCount + "\n");
      sBuff.append(axisName.toString() + "\n");
      // Assumes dimRefParams holds at least dimCount entries.
      for (int ii = 0; ii < dimCount; ii++) {
         sBuff.append("   [" + ii + "]= " + dimRefParams[ii] + "\n");
      }
      return sBuff.toString();
   }
   
   /**
    * @return array dimensions as a multi-line classic NMR header
    */
   public String headerString(String prefix) {
      // Every axis needs a Pts_Hz converter of type Linear1ToMany and a PPM_Hz converter of type
      // Linear1To1. A missing one gives a NullPointerException, and another type gives a
      // ClassCastException. shortName must have at least dimCount entries.
      String lineSep = System.getProperty("line.separator");
      // Columns are the axis label, point count, range width of Pts-to-Hz, slope of PPM-to-Hz and
      // offset of Pts-to-Hz, followed by fixed text. String.format uses Locale.ROOT, so the
      // decimal separator is always a point.
      String frmt = prefix + "%s  %4d  %9.2f  %9.2f  %9.3f  PPM    0.00" + lineSep;
      StringBuilder sBuff = new StringBuilder(64);
      Linear1ToMany hzConvert = null;
      Linear1To1 sfConvert = null;
      sBuff.append(prefix + "DIMCOUNT  " + dimCount + lineSep);
      for (int ii = 0; ii < dimCount; ii++) {
         String label = AxisConstants.shortName[ii] + "_AXIS";
         int sz = getSize(ii);
         hzConvert = (Linear1ToMany) getConvert("Pts", "Hz", ii);
         double sw = hzConvert.getRangeWidth();
         sfConvert = (Linear1To1) getConvert("PPM", "Hz", ii);
         double sf = sfConvert.getSlope();
         double firstPoint = hzConvert.getOffset();

         sBuff.append(String.format(Locale.ROOT, frmt, label, sz, sw, sf, firstPoint));
      }

      return sBuff.toString();

   }

   /**
    * Set dimCount and allocate vector for DimRefParams. Zero or negative values are ignored.
    */
   public void setDimCount(int value) {
      // A non-positive count returns before clearAll, leaving the existing dimensions and names
      // untouched.
      if (value <= 0) return;
      clearAll();
      dimCount = value;
      // This sets dimCount from the array length and skips the still-null entries. The loop below
      // fills each slot and records its index as axisFrom.
      setDimRefParams(new DimRefParams[dimCount]);
      for (int ii = 0; ii < dimCount; ii++)
         setDimRefParams(new DimRefParams(), ii);
   }

   /**
    * @return the number of dimensions for the data.
    */
   public int getDimCount() {
      return dimCount;
   }

   /**
    * @param value
    */
   public void setDimRefParams(DimRefParams[] value) {
      if (value == null) return;

      // The array is kept, not copied, so later changes the caller makes to it show up here.
      dimRefParams = value;

      // dimCount always follows the array length, replacing any earlier value. A zero-length array
      // leaves no dimensions.
      dimCount = dimRefParams.length;
      for (int ii = 0; ii < dimCount; ii++)
         if (null != dimRefParams[ii])
            dimRefParams[ii].setAxisFrom(ii);
   }

   /**
    * @param value
    */
   public void setDimRefParams(DimRefParams value, int indx) {
      // An index outside the array, or no array yet, is ignored silently.
      if (null != dimRefParams && indx >= 0 && indx < dimRefParams.length) {
         dimRefParams[indx] = value;
         // value must not be null. Each slot's axisFrom is its index.
         dimRefParams[indx].setAxisFrom(indx);
      }
   }

   /**
    * @return the array of <code>DimRefParams</code> for each dimension
    */
   public DimRefParams[] getDimRefParams() {
      // Returns the internal array. Slots replaced through it do not get axisFrom set.
      return dimRefParams;
   }

   /**
    * @return the <code>DimRefParams</code> for the given axis
    */
   public DimRefParams getDimRefParams(int indx) {
      if (null != dimRefParams && indx >= 0 && indx < dimRefParams.length) {
         return dimRefParams[indx];
      }
      return null;
   }

   /**
    * Associate axes names with axes numbers
    * 
    * @throws DuplicateAxisNameException if a different axis was previously assigned same an axis name
    */
   public void setAxisName(String[] value) {
      // Requires dimRefParams and value to be non-null. Names past the shorter of the two lengths
      // are ignored, and name ii goes to axis ii. clearAll preloads the standard names, so reusing
      // one for another axis throws.
      int maxAxis = dimRefParams.length;
      if (maxAxis > value.length) maxAxis = value.length;
      for (int ii = 0; ii < maxAxis; ii++) {
         putAxisName(value[ii], new Integer(ii));
      }
   }

   /**
    * Associate an axis name with an axis numbers
    * 
    * @throws DuplicateAxisNameException if a different axis was previously assigned same an axis name
    */
   public void putAxisName(String name, int axis) {
      putAxisName(name, new Integer(axis));
   }

   /**
    * Associate an axis name with an axis numbers
    * 
    * @throws DuplicateAxisNameException if a different axis was previously assigned same an axis name
    */
   public void putAxisName(String name, Integer axisID) {
      // Registering a name again for the same axis does nothing. A null name throws
      // NullPointerException from Hashtable.
      if (axisName.containsKey(name)) {
         Integer prevAxisID = (Integer) axisName.get(name);
         if (prevAxisID.equals(axisID)) return;
         throw new DuplicateAxisNameException("Name " + name + " assigned to axis " + prevAxisID);
      }
      axisName.put(name, axisID);
   }

   /**
    * Find the axis number for an axis name
    * 
    * @return the axis number, or -99 if axis not known by that name
    */
   public int getAxis(String name) {
      // Hashtable.get rejects null, so null is answered here with the same -99 as an unknown name.
      // -99 is also the unset axisFrom value in UnitsConvert.
      if (null == name) return -99;
      Integer axisID = (Integer) axisName.get(name);
      if (null == axisID) return -99;
      return axisID.intValue();
   }

   /**
    * Find the axis number for an axis name
    * 
    * @throws MissingAxisNameException if axis not known by that name
    */
   public Integer getAxisID(String name) {
      // A null name throws NullPointerException from Hashtable rather than
      // MissingAxisNameException.
      Integer axisID = (Integer) axisName.get(name);
      if (null == axisID) throw new MissingAxisNameException(name);
      return axisID;
   }

   /**
    * Set the project name.
    */
   public void setProjectName(String value) {
      projectName = value;
   }

   /**
    * @return the project name
    */
   public String getProjectName() {
      return projectName;
   }

   /**
    * This is used by Hashtable.
    */
   public int hashCode() {
      // Every slot of dimRefParams must be non-null. pseudo3D, pseudoCount, projectName and labels
      // do not contribute. Changing any hashed field while the object is a Hashtable key makes it
      // unfindable.
      final int MULT = 31;
      int h = dimCount;

      if (dimRefParams != null) {
         for (int ii = 0; ii < dimRefParams.length; ii++) {
            h = MULT * h + dimRefParams[ii].hashCode();
         }
      }
      h = MULT * h + axisName.hashCode();
      return h;
   }

   /** Set that this is a slice of a 3D pseudo 3D dataset. */
   public void setPseudo3D(boolean value) {
      pseudo3D = value;
   }

   /** @return true if data constructed from 2D slices of a pseudo 3 dimensional data set. */
   public boolean isPseudo3D() {
      return pseudo3D;
   }

   /**
    * Set the size of the pseudo (z) dimension. If <code>pseudo3D</code> is true
    * then this is the count in the pseudo dimension; else it is unused.
    *
    * @param value size of the pseudo (z) dimension
    */
   public void setPseudoCount(int value) {
      // No check is made, and the value is stored even when pseudo3D is false.
      pseudoCount = value;
   }

   /**
    * @return the size of the pseudo (z) dimension
    */
   public int getPseudoCount() {
      return pseudoCount;
   }

   // delegated to DimRefParams for each dimension.
   /**
    * Set label for the given axes.
    */
   public void setLabel(String value, int indx) {
      // An out-of-range index is ignored. An unfilled slot throws NullPointerException.
      if (null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
          dimRefParams[indx].setLabel(value);
   }

   /**
    * @return label for the given axes.
    */
   public String getLabel(int indx) {
      // Returns null both for an out-of-range index and for an unset label.
      if (null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         return dimRefParams[indx].getLabel();
      return null;
   }

   /**
    * Add the given <code>AbstractConvert</code> to the list, using getToUnits() and getFromUnits() to make up the key.
    * 
    * @param value the given Convert
    */
   public void addConvert(AbstractConvert value, int indx) {
      if (null != dimRefParams && indx >= 0 && indx < dimRefParams.length)
         dimRefParams[indx].addConvert(value);
   }

   /**
    * Find a converter with the given To and From units.
    * 
    * @param from the Units to map from
    * @param to the Units to map to
    * @return the requested converter, or null
    */
   public AbstractConvert getConvert(String from, String to, int indx) {
      if (null != dimRefParams && indx >= 0 && indx < dimRefParams.length)
         return dimRefParams[indx].getConvert(from, to);
      return null;
   }

   /**
    * Set the range for the displayed reference.
    */
   public void setRefRange(double value, int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         dimRefParams[indx].setRefRange(value);
   }

   /**
    * @return the range for the displayed reference.
    */
   public double getRefRange(int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         return dimRefParams[indx].getRefRange();
      // Returns 0.0 for an out-of-range index, the same value as a cleared refRange.
      return 0.0;
   }

   /**
    * Set the size for the displayed reference and set refRange to be consistant.
    */
   public void setSize(int value, int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         dimRefParams[indx].setSize(value);
   }

   /**
    * @return the size for the displayed reference.
    */
   public int getSize(int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         return dimRefParams[indx].getSize();
      // Returns 0 for an out-of-range index, which headerString would print as a size.
      return 0;
   }

   /**
    * @return the size for the displayed dimensions
    */
   public int[] getSize() {
      // Assumes dimRefParams is filled up to dimCount. With no dimensions it returns an empty
      // array.
      int[] value = new int[getDimCount()];
      for (int ii =0; ii < getDimCount(); ii++) {
         value[ii] = dimRefParams[ii].getSize();
      }
      return value;
   }

   /**
    * Set the units for this dimension.
    */
   public void setDataUnits(String value, int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
          dimRefParams[indx].setDataUnits(value);
   }

   /**
    * @return the data units for this dimension.
    */
   public String getDataUnits(int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         return dimRefParams[indx].getDataUnits();
      return null;
   }

   /**
    * Set the abbreviation for the data units for this dimension.
    */
   public void setDataAbbrev(String value, int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         dimRefParams[indx].setDataAbbrev(value);
   }

   /**
    * @return the abbreviation for the data units for this dimension.
    */
   public String getDataAbbrev(int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         return dimRefParams[indx].getDataAbbrev();
      return null;
   }

   /**
    * Set the default user units for this dimension. This is a default that can be overridden.
    */
   public void setDefUsrUnits(String value, int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         dimRefParams[indx].setDefUsrUnits(value);
   }

   /**
    * @return the default user units for this dimension. This is a default that can be overridden. Normally also the From units for <code>data2User</code>.
    */
   public String getDefUsrUnits(int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         return dimRefParams[indx].getDefUsrUnits();
      return null;
   }

   /**
    * Set the Converter from data units to user units for this dimension.
    */
   public void setData2User(AbstractConvert value, int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         dimRefParams[indx].setData2User(value);
   }

   /**
    * @return orientation connection between user units and data units.
    */
   public AbstractConvert getData2User(int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         return dimRefParams[indx].getData2User();
      return null;
   }

   /**
    * Set the Converter from user units to data units for this dimension.
    */
   public void setUser2Data(AbstractConvert value, int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         dimRefParams[indx].setUser2Data(value);
   }

   /**
    * @return orientation connection between data units and user units.
    */
   public AbstractConvert getUser2Data(int indx) {
      if (this != null && null != dimRefParams && indx >= 0 && indx < dimRefParams.length) 
         return dimRefParams[indx].getUser2Data();
      return null;
   }

} // RefParams
