package gov.nih.dgarrett.jecand.reference;

/**
 * This is the class for data that is calibrated on one axis.
 */
public class DimRefParams extends UnitsConvert implements Cloneable, IUnitsConvert {
   /**
    * Name of axes for the reference.
    */
   protected String label = null;

   /**
    * Instantiate with all null fields.
    */
   public DimRefParams() {
      super();
   }

   /**
    * Set the range for the displayed reference and set the other fields null.
    */
   public DimRefParams(double refRange) {
      super(refRange);
   }

   /**
    * Set the range for the displayed reference and set the other fields null.
    */
   public DimRefParams(int refSize) {
      // The count becomes refRange as a double, so 256 gives 256.0.
      super(refSize);
   }

   /**
    * Set all the fields to null. Initialize the HashMap to empty.
    */
   public void clearAll() {
      // The UnitsConvert constructors call this before this class's field initializers run, so it
      // may only touch label and inherited state.
      super.clearAll();
      label = null;
   }

   /**
    * Set label for the given axes.
    */
   public void setLabel(String value) {
      label = value;
   }

   /**
    * @return label for the given axes.
    */
   public String getLabel() {
      return label;
   }

}
