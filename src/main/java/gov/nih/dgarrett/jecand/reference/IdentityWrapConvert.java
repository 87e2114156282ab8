package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/** A wrap converter that does not wrap and thus cannot be used for phase but 
 * is useful in storing the center and range of the data.
 */
public class IdentityWrapConvert extends AbstractWrapConvert implements WrapConvert, Cloneable{
	/** Create identity convert with null fromUnits and toUnits.  This can
	 * be used define settings before setting fromUnits and toUnits.
	 */
	public IdentityWrapConvert(){
		// The defaults, center 0.5 and width 1, describe the range [0, 1].
		this((String) null, (String) null, 0.5, 1f);
	}
	/** Create identity convert with the given fromUnits and toUnits.
	 */
	public IdentityWrapConvert(String fromUnits, String toUnits){
		this(fromUnits, toUnits, 0.5, 1f);
	}
	
	/**  Create identity convert with null fromUnits and toUnits.  This can
	 * be used define settings before setting fromUnits and toUnits.
	 */
	public IdentityWrapConvert(double center, double width){
		this((String) null, (String) null, center, width);
	}
	
	/**  Create sample data converter.
	 */
	public IdentityWrapConvert(String fromUnits, String toUnits, double center, double width){
		setCenter(center);
		setWidth(width);
		setFromUnits(fromUnits);
		setToUnits(toUnits);
	}
		
	public String toString(){
	    CStyleFormat f8 = new CStyleFormat("%8.2f");
	    CStyleFormat f6 = new CStyleFormat("%6.2f");
	    
	    // For example, center 0.5 and width 1 give min 0 and max 1 in the printed range.
	    double min = center - 0.5 * width;
	    double max = center + 0.5 * width;
	    
		return 	"IdentityWrapConvert: "+getToUnits() + " [" + f6.format(min) + "," + f6.format(max) + "] = "+ 
				getFromUnits() + " + wrapCount * " + f8.format( width );

	}
	
	/** Determine if this object is equal to another object for an Object input type.
	  */
	public boolean equals(Object obj){
		// Equality rests entirely on the superclass fields, since this class adds none.
		if (!(obj instanceof IdentityWrapConvert))return false;
			
		return equals( (IdentityWrapConvert) obj );
	}
   
	/** Determine if this object is equal to another object for a WrapConvert
	 * input type.
	 */
	public boolean equals(WrapConvert obj){
		if( !(obj instanceof IdentityWrapConvert) ){
			return false;
		}else{
			return equals( (IdentityWrapConvert) obj );
		}
	}
	
	/** Determine if this object is equal to another object.
	 * This is true if super is equal.
	 */
	public boolean equals(IdentityWrapConvert obj){
	
		return super.equals(obj);
	}
	
	/** A default clone method to return a cloned object.
	 * Algorithm: <BR>
   	 * (1) Call super.clone to get a shallow clone.  (2) Clone all members that need
   	 * cloning.  (3) Return the shallow clone of the object.
     */
	public Object clone(){
		// No fields of its own, so the superclass clone is returned as is.
		IdentityWrapConvert newConvert = (IdentityWrapConvert) super.clone();

		return newConvert;
	}
	
	/** Return the value unchanged; no wrapping is done.
	 */
	public double convertValue(double value, double centerOfRange, double widthOfRange){
		// The center and width arguments are ignored. Input equals output.
		return value;
	}
	
	/** Return the value unchanged; no wrapping is done.
	 */
	public double convertValue(double value){
		return value;
	}
	
	/** Return absolute difference between 2 values.
	 */
	public double delta(double value1, double value2){
		// Plain distance with no wrap: delta(0.9, 0.1) is 0.8, not 0.2.
		return java.lang.Math.abs( value1 - value2 );
	}
	
	
}
