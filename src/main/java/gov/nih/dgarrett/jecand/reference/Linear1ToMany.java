package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/** A linear converter that can return a list of outputs offset by
 * multiples of the range width.
 */

public class Linear1ToMany extends Linear1To1{
	/**
	 * Every constructor that omits it sets rangeWidth to 1.0.
	 */
	protected double rangeWidth; // The abscissa range width to calculate moduli around.
	protected double harmonic[] = null; // The list of multiples of rangeWidth used to
											   // generate the output ordinate.
	
		
	/** Convert data with no wrapping.
	 */
	public Linear1ToMany(){
		this((String) null, (String) null, 1.0, 0.0, 1.0, (double[]) null);
	}
	
	/** Convert data with no wrapping.
	 */
	public Linear1ToMany(String fromUnits, String toUnits){
		this(fromUnits, toUnits, 1.0, 0.0, 1.0, (double[]) null);
	}
	
	/** Convert data with no wrapping.
	 */
	public Linear1ToMany(double slope, double offset){
		this((String) null, (String) null, slope, offset, 1.0, (double[]) null);
	}
	
	/** Convert data with no wrapping.
	 */
	public Linear1ToMany(double slope, double offset, double rangeWidth, double harmonic[]){
		this((String) null, (String) null, slope, offset, rangeWidth, harmonic);
	}
	
	/** Convert data with no wrapping.
	 */
	public Linear1ToMany(String fromUnits, String toUnits, double slope, double offset, double rangeWidth){
		this(fromUnits, toUnits, slope, offset, rangeWidth, (double[]) null);
	}
	
	/** Create data converter using a wrap range of rangeWidth and a list of harmonics.
	 */
	public Linear1ToMany(
		String fromUnits, String toUnits, double slope, double offset, 
		double rangeWidth, double harmonic[] ){
		
		super(fromUnits, toUnits, slope, offset);
			
		if( harmonic == null ){
			// A null list becomes the harmonics -2 to 2. After construction harmonic is non-null
			// unless setHarmonic(null) is called.
			double defNList[] = {-2 , -1, 0, 1, 2};
			harmonic = defNList;
		} 
		setRangeWidth(rangeWidth);
		setHarmonic(harmonic);
	}


	/**  toString().
	 */
	public String toString(){
		CStyleFormat f82 = new CStyleFormat("%8.2f");
		CStyleFormat f84 = new CStyleFormat("%8.4f");
		CStyleFormat f62 = new CStyleFormat("%-6.2f");
	 		
		StringBuffer sBuff = new StringBuffer("Linear1ToMany: " + getToUnits() + " = " +
						f84.format(getSlope()) + "*"+ getFromUnits() + " + " + 
						f82.format(getOffset()) + " + n*" + f62.format( getRangeWidth() ) + "\n" );
						
		if( harmonic != null ){
			sBuff.append("                   n: ");
			for( int i = 0; i < harmonic.length; i++ ){
				sBuff.append( harmonic[i] );
				if( i+1 < harmonic.length ){
					sBuff.append(", ");
					// Starts a new line after every ten harmonic values.
					if( ( (i+1) % 10) == 0 ) 
					sBuff.append("\n                   ");
				}
			}
		}
		return sBuff.toString();
	}
	/** Clone.
	 */
	public Object clone(){
		Linear1ToMany newConvert = (Linear1ToMany) super.clone();

		// The array is copied so changes through setHarmonic(value, i) on the clone leave this
		// object alone.
		if( null != harmonic ) newConvert.harmonic = harmonic.clone();

		return newConvert;
	}
	 /** Determine if two objects are equal.
	 */
    public boolean equals(Object obj){
	    if( !(obj instanceof Linear1ToMany) )
	    	return false;
	    else
	    	return equals( (Linear1ToMany) obj );
    }
    
    /** Determine if two objects are equal.
     */
    public boolean equals(Linear1ToMany obj){


        // If the pointers are equal they must reference the same object.
        if(this == obj) return true;

        // A non-null object can't be equal to a null object.
        if(null==obj) return false;

        if( !super.equals(obj) ||
            Double.doubleToLongBits(rangeWidth) != Double.doubleToLongBits(obj.rangeWidth) ){
    			return false;
		}
	  
		// Harmonics are compared element by element on bit patterns, and lengths must match.
		if( null != harmonic ){
			if( null == obj.harmonic || harmonic.length != obj.harmonic.length ) return false; 
			for( int i = 0; i <  harmonic.length; i++ ){
				if( Double.doubleToLongBits(harmonic[i]) != Double.doubleToLongBits(obj.harmonic[i]) ){
					return false;
				}
			}
		} else if( null != obj.harmonic ){
			return false;
		}

        return true;
    }


    /**  Generate a hashCode for this object.  Do not add highly variant
	 * members to produce hashCode.
     */
    public int hashCode(){
	    final int MULT = 31;
    	int h;

	    h = super.hashCode();
    	// The harmonics are mixed in one by one, in array order.
    	h = MULT*h +(new Double(rangeWidth)).hashCode();

   		if( null != harmonic ){
			for( int i = 0; i < harmonic.length; i++ ){
			     h = MULT*h + (new Double(harmonic[i])).hashCode();
		    }
		}
    	return h;
    }
    
	/** Convert a value where no wrapping is needed.
	 */
	public double convertValue( double value ){
		// No wrapping here. Both convert methods give slope * value + offset.
		return convertValueNoFold(value);
	}
	
	/** Convert a value where no wrapping is needed.
	 */
	public double convertValueNoFold( double value ){
		return ( slope * value ) + offset;
	}
	
	/** Convert a value from the native axis units of the group to as a list of double values
	 * in the converter's units.
	 */
	public double[] convertValueToList(double value){
		double result[] = null;
		
		if( harmonic != null ){
			result = new double[harmonic.length];
			for( int i = 0; i < harmonic.length; i++ ){
				// For example, with slope 1, offset 0, rangeWidth 360 and harmonics -2 to 2, the
				// value 10 gives -710, -350, 10, 370, 730.
				result[i] = ( slope * value ) + offset + harmonic[i] * rangeWidth;
			}
			return result;
		}else{
			// With no harmonic array, falls back to a single unshifted value.
			return super.convertValueToList(value);
		}
	}
	
	/** Set the rangeWidth the requested value.
	 */
	public void setRangeWidth(double value){ 
		rangeWidth = value;
	}

	/** Get the rangeWidth.
	 */
	public double getRangeWidth(){
		return rangeWidth;
	}

	/** Set the harmonic the requested value.
	 */
	public void setHarmonic(double value[]){
		// Keeps the caller's array, not a copy, so later changes to it show through here.
		harmonic = value;
	}

	/** Set the harmonic the requested value.
	 */
	public void setHarmonic(double value, int i){
		// Fails with NullPointerException if there is no array, or ArrayIndexOutOfBoundsException
		// for a bad index.
		harmonic[i] = value;
	}

	/** Get the harmonic array.
	 */
	public double[] getHarmonic(){
		return harmonic;
	}


	/** Get the number of elements in the harmonic array, or 0 if there is none.
	 */
	public int getHarmonicLength(){
		if( harmonic != null ) return harmonic.length;
		return 0;
	}


	/** Get an element of the harmonic array, or 0 if there is none.
	 */
	public double getHarmonic(int i){
		// Returns 0 when there is no array, the same as a stored harmonic of 0.
		if( harmonic != null ) return harmonic[i];
		return 0;
	}


}
