package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/** A linear converter that wraps output into the range minY to minY+rangeWidth.
 */

public class LinearManyTo1 extends Linear1ToMany{
	protected double minY; // The minimum y,data wrap limit.
	protected double harmonicUsed; // The number of rangeWidths added 
										 // to get value in range minY to minY+rangeWidth
	
		
	/** Create the converter.
	 */
	public LinearManyTo1(){
		// Defaults minY -0.5 and rangeWidth 100 give the wrap range [-0.5, 99.5].
		this((String) null, (String) null, 1.0, 0.0, -0.5, 100);
	}
	
	/** Create the converter.
	 */
	public LinearManyTo1(String fromUnits, String toUnits){
		this(fromUnits, toUnits, 1.0, 0.0, -0.5, 100);
	}
	
	/** Create the converter.
	 */
	public LinearManyTo1(double slope, double offset){
		this((String) null, (String) null, slope, offset, -0.5, 100);
	}
	
	/** Create the converter.
	 */
	public LinearManyTo1(double slope, double offset, double minY, double rangeWidth){
		this((String) null, (String) null, slope, offset, minY, rangeWidth);
	}
	
	/** Create the converter.
	 */
	public LinearManyTo1(
		String fromUnits, String toUnits, double slope, double offset, 
		double minY, double rangeWidth ){
		
		// Null harmonics make the superclass fill in -2 to 2. convertValueToList here never reads
		// them.
		super(fromUnits, toUnits, slope, offset, rangeWidth, (double[]) null);
			
		setMinY(minY);
	}


	/**  toString().
	 */
	public String toString(){
		CStyleFormat f8 = new CStyleFormat("%8.2f");
		CStyleFormat f6 = new CStyleFormat("%6.2f");
	 		
		return   "LinearManyTo1: " + getToUnits() + " = " +
				 f8.format(getSlope()) + "*"+ getFromUnits() + " + " + 
				 f8.format(getOffset()) + " + n*" + f6.format( getRangeWidth() );
	}
	 /** Determine if two objects are equal.
	 */
    public boolean equals(Object obj){
	    if( !(obj instanceof LinearManyTo1) )
	    	return false;
	    else
	    	return equals( (LinearManyTo1) obj );
    }
    
    /** Determine if two objects are equal. Must be exactly identical for the determination to
     * be equal.
     */
    public boolean equals(LinearManyTo1 obj){

        // If the pointers are equal they must reference the same object.
        if(this == obj) return true;

        // A non-null object can't be equal to a null object.
        if(null==obj) return false;

        // harmonicUsed is left out because it only records the last conversion.
        return super.equals(obj) &&
               Double.doubleToLongBits(minY) == Double.doubleToLongBits(obj.minY);
    }


    /**  Generate a hashCode for this object.  Do not add highly variant
	 * members to produce hashCode.
     */
    public int hashCode(){
	    final int MULT = 31;
    	int h;

	    h = super.hashCode();
    	// Adds minY, matching the extra field compared in equals.
    	h = MULT*h +(new Double(minY)).hashCode();

    	return h;
    }
    
    /** Clone.
	 */
	public Object clone(){
		LinearManyTo1 newConvert = (LinearManyTo1) super.clone();

		return newConvert;
	}
    
    
    /** Convert a value where no wrapping is needed.
	 */
	public double convertValueNoFold( double value ){
		// Reset so getHarmonicUsed reports 0 after an unwrapped conversion.
		harmonicUsed = 0f;
		return ( slope * value ) + offset;
	}
    

	/** Convert a value, wrapping it by whole rangeWidths when it lies more than half a
	 * rangeWidth from the middle of the range.
	 */
	public double convertValue( double value ){
		harmonicUsed = 0f;
		
		double result = value;
		
		// A zero rangeWidth skips wrapping and the division by rangeWidth below.
		if( rangeWidth != 0f ){
			double average = getMinY() + 0.5f * rangeWidth;
			result = convertValueNoFold(value);
			// Values at exactly half a width from the middle are left alone. Example: minY 0 and
			// width 360 give a middle of 180. The value 400 gives harmonicUsed round(-220/360) =
			// -1 and result 40. The value -100 gives 1 and result 260.
			if( Math.abs( result - average ) > 0.5f * rangeWidth ){
				harmonicUsed = java.lang.Math.round( ( average - result ) / rangeWidth );
				result += harmonicUsed * rangeWidth;
			}
		}
		return result;
	}
	
	/** Convert a value from the native axis units of the group to as a list of double values
	 * in the converter's units.
	 */
	public double[] convertValueToList(double value){
		double result[] = new double[1];
			// Always a single folded value. The inherited harmonics are not used.
			result[0] = convertValue(value);
			   
		return result;
	}
	
	/** Set the minY the requested value.
	 */
	public void setMinY(double value){ 
		minY = value;
	}

	/** Get the minY.
	 */
	public double getMinY(){
		return minY;
	}

	/** Get the harmonicUsed used in the wrap.
	 */
	public double getHarmonicUsed(){
		// Reflects only the most recent convert call on this instance.
		return harmonicUsed;
	}

}
