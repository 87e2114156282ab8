package gov.nih.dgarrett.jecand.reference;

import java.util.HashMap;

/**
 * This is the class to buffer the objects needed to convert between and real units and abstract units.
 */
public class UnitsConvert implements Cloneable, IUnitsConvert {

   /**
    * Axis that created this reference.
    */
   protected int axisFrom = -99;

   /**
    * full data range contributing to this display.
    */
   protected double refRange = Double.NaN;

   /**
    * Units of the data that the values represent. Use null to assume no units
    */
   protected String dataUnits = null;

   /**
    * Abbreviation of units of the data that the values represent. Use null to assume no units
    */
   protected String dataAbbrev = null;

   /**
    * Associate an AbstractConvert with its From and To units. The key is the length of from, then ":from_to".
    */
   protected HashMap converters = null;

   /**
    * Default units in which to Display the matrix.
    */
   protected String defUsrUnits = null;

   /**
    * Converter from the data units to default user units.
    */
   protected AbstractConvert data2User;

   /**
    * Converter from the default user units to data units.
    */
   protected AbstractConvert user2Data;

   /**
    * Make the object with an empty converter map and no converters set.
    */
   public UnitsConvert() {
      super();
      // clearAll can be overridden, so a subclass version runs here before that subclass's fields
      // are initialized. It sets refRange to 0, so the NaN initializer is never seen after
      // construction.
      clearAll();
   }

   /**
    * Clear the fields and set the range for the displayed reference.
    */
   public UnitsConvert(double refRange) {
      super();
      clearAll();
      setRefRange(refRange);
   }

   /**
    * Clear the fields and set the size for the displayed reference.
    */
   public UnitsConvert(int refSize) {
      super();
      clearAll();
      setSize(refSize);
   }

   /**
    * Set all the fields to null. Initialize the HashMap to empty.
    */
   public void clearAll() {
      // dataUnits, dataAbbrev, defUsrUnits and axisFrom keep their values.
      converters = new HashMap(11);
      refRange = 0;
      data2User = null;
      user2Data = null;
   }

   /**
    * @return number of axis the display axis was derived from
    */
   public int getAxisFrom() {
      return axisFrom;
   }

   /**
    * @param value number of axis the display axis was derived from
    */
   public void setAxisFrom(int value) {
      axisFrom = value;
   }


   /**
    * @return a formatted <code>java.lang.String</code> of the object's fields.
    */
   public String toString() {
      return new StringBuilder().append("data2User {").append(data2User).append(" }\n\t").append("user2Data {").append(user2Data).append(" }").toString();
   }

   public void addConvert(AbstractConvert value) {

      // Converters lacking either unit are dropped without notice.
      if (value == null || value.getFromUnits() == null || value.getToUnits() == null) {
         return;
      }

      // The From length prefix keeps units containing an underscore from sharing a key.
      String key = makeKey(value.getFromUnits(), value.getToUnits());
      // A later converter with the same units replaces the earlier one.
      converters.put(key, value);
   }

   /**
    * Find a converter with the given To and From units.
    * 
    * @param from the Units to map from
    * @param to the Units to map to
    * @return the requested converter, or null
    */
   public AbstractConvert getConvert(String from, String to) {
      // Null units return null instead of looking up a key built from the text null.
      if (null == from || null == to) {
         return null;
      }
      String key = makeKey(from, to);
      return (AbstractConvert) converters.get(key);
   }

   /**
    * Build the map key for a From and To unit pair.
    */
   private static String makeKey(String from, String to) {
      return from.length() + ":" + from + "_" + to;
   }

   /**
    * Only the units, the abbreviation and refRange count. Converters, user units and axisFrom do
    * not.
    */
   public int hashCode() {
      final int MULT = 31;
      int h = MULT * (dataUnits == null ? 0 : dataUnits.hashCode())
            + (dataAbbrev == null ? 0 : dataAbbrev.hashCode());
      h = MULT * h + new Double(refRange).hashCode();
      return h;
   }

   public Object clone() {
      try {
         UnitsConvert ditto = (UnitsConvert) super.clone();
 
         if (null != converters) {
              // HashMap.clone copies the map but not its converters, so both objects share them.
              // data2User and user2Data are cloned below, so the clone's copies are no longer the
              // instances held in its map.
              ditto.converters = (HashMap) converters.clone();
         }
        if (null != data2User){
            ditto.data2User = (AbstractConvert) data2User.clone();
        }
        if (null != user2Data){
            ditto.user2Data = (AbstractConvert) user2Data.clone();
        }        
         return ditto;
      } catch (CloneNotSupportedException e) {
         // Not reached, because the class implements Cloneable and Object.clone does not throw
         // here.
         throw new InternalError();
      }
   }

   /* Interface Methods */   
   
   /**
    * Set the range for the displayed reference.
    */
   public void setRefRange(double value) {
      refRange = value;
   }

   /**
    * @return the range for the displayed reference.
    */
   public double getRefRange() {
      return refRange;
   }
   
   /**
    * Set the range for the displayed reference and set refRange to be
    * consistant.
    */
   public void setSize(int value) {
      setRefRange(new Integer(value).doubleValue());
   }

   /**
    * @return the size for the displayed reference.
    */
   public int getSize() {
      // Math.round rounds half up, so 255.5 gives 256. NaN gives 0, and values beyond int range
      // clamp to the int limits.
      return (int) Math.round(getRefRange());
   }

   /**
    * Set the units for this dimension.
    */
   public void setDataUnits(String value) {
      dataUnits = value;
   }

   /**
    * @return the data units for this dimension.
    */
   public String getDataUnits() {
      return dataUnits;
   }

   /**
    * Set the abbreviation for the data units for this dimension.
    */
   public void setDataAbbrev(String value) {
      dataAbbrev = value;
   }

   /**
    * @return the abbreviation for the data units for this dimension.
    */
   public String getDataAbbrev() {
      return dataAbbrev;
   }

   /**
    * Set the default user units for this dimension. This is a default that can be overridden.
    */
   public void setDefUsrUnits(String value) {
      defUsrUnits = value;
   }

   /**
    * @return the default user units for this dimension. This is a default that can be overridden. Normally also the From units for <code>data2User</code>.
    */
   public String getDefUsrUnits() {
      return defUsrUnits;
   }

   /**
    * Set the Converter from data units to user units for this dimension.
    */
   public void setData2User(AbstractConvert value) {
      data2User = value;
   }

   /**
    * @return orientation connection between user units and data units.
    */
   public AbstractConvert getData2User() {
      return data2User;
   }

   /**
    * Set the <code>Convert</code> for from user units to data units for this dimension.
    */
   public void setUser2Data(AbstractConvert value) {
      user2Data = value;
   }

   /**
    * @return the <code>Convert</code> for user units to data units for this dimension.
    */
   public AbstractConvert getUser2Data() {
      return user2Data;
   }

}// Class UnitsConvert
