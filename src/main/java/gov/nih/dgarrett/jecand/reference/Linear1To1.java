package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/** A linear 1 domain value : 1 range value converter.  That is value2 = slope * value1 + ofset.
 */
public class Linear1To1 extends AbstractConvert{
	/**
	 * Defaults give an identity mapping: slope 1, offset 0.
	 */
	protected double slope  = 1.0;
	protected double offset = 0.0;
	
	/** Create linear converter.
	 */ 
	public Linear1To1(){
		this( (String) null, (String) null, 1.0, 0.0);
	}
	
	/** Create convert.
	 */
	public Linear1To1(String fromUnits, String toUnits){
		this(fromUnits, toUnits, 1.0, 0.0);
	}
	
	/** Create convert.
	 */
	public Linear1To1(double slope, double offset){
		this((String) null, (String) null, slope, offset);
	}

	/** Create linear converter.
	 */
	public Linear1To1(String fromUnits, String toUnits, double slope, double offset){
		setSlope(slope);
		setOffset(offset);
		setFromUnits(fromUnits);
		setToUnits(toUnits);
	}


	/** Return a String that represents the value of this Object.
	 */
	public String toString(){
		CStyleFormat flt = new CStyleFormat("%10.4f");
		
		return 	"Linear1To1: "+getToUnits() + 
				" = " +flt.format(getSlope()) +"*"+ 
				getFromUnits() + " + "+ flt.format( getOffset() );

	}
	
	/** A default clone method to return a cloned object.
	 * Algorithm: <BR>
   	 * (1) Call super.clone to get a shallow clone.  (2) Clone all members that need
   	 * cloning.  (3) Return the shallow clone of the object.
     */
	public Object clone(){
		return (Linear1To1) super.clone();
	}

	 /** Determine if two objects are equal.
	 */
    public boolean equals(Object obj){
	    if( !(obj instanceof Linear1To1) )
	    	return false;
	    else
	    	return equals( (Linear1To1) obj );
    }
    
    /** Determine if two objects are equal. Must be exactly identical for the determination to
     * be equal.
     */
    public boolean equals(Linear1To1 obj){

        // If the pointers are equal they must reference the same object.
        if(this == obj) return true;

        // A non-null object can't be equal to a null object.
        if(null==obj) return false;

        // Comparing bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0. This matches
        // Double.hashCode below, so equal objects hash alike.
        return     super.equals(obj) &&
        		   Double.doubleToLongBits(slope) == Double.doubleToLongBits(obj.slope) &&
                   Double.doubleToLongBits(offset) == Double.doubleToLongBits(obj.offset);
    }


    /**  Generate a hashCode for this object.  Do not add highly variant
	 * members to produce hashCode.
     */
    public int hashCode(){
	    final int MULT = 31;
    	int h;

	    h = super.hashCode();
    	// Double.hashCode is built from the same bits that equals compares.
    	h = MULT*h +(new Double(slope)).hashCode();
	    h = MULT*h +(new Double(offset)).hashCode();

    	return h;
    }
    
	/** Convert a value as slope * value + offset.
	 */
	public double convertValue( double value ){
		// For example, slope 2 and offset 3 map 5 to 13.
		return ( slope * value ) + offset;
	}
	
	
    /** Convert a value from the native axis units of the group to double value
	 * in the converter's units.
	 */
	public double convertValueNoFold(double value ){
		// No folding at this level, so both convert methods agree.
		return convertValue(value);
	}
	
	/** Convert a value from the native axis units of the group to as a list of double values
	 * in the converter's units.
	 */
	public double[] convertValueToList(double value){
		// A one-to-one mapping always yields a single-element list.
		double result[] = new double[1];
			   result[0] = ( slope * value ) + offset;
			   
		return result;
	}

	/** Set the slope to the requested value.
	 */
	public void setSlope(double value){
		slope= value;
	}

	/** Get the slope.
	 */
	public double getSlope(){
		return slope;
	}
	/** Set the offset to the requested value.
	 */
	public void setOffset( double value ){
		offset = value;
	}

	/** Get the offset.
	 */
	public double getOffset(){
		return offset;
	}


} // end class Linear1To1.
