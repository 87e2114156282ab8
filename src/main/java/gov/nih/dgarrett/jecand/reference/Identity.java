package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/** An extention of AbstractConvert that defines a unity converter, that is,
 * the output equals the input.
 */
public class Identity extends AbstractConvert implements Cloneable{
	/** Create identity convert with null fromUnits and toUnits.  This can
	 * be used define settings before setting fromUnits and toUnits.
	 */
	public Identity(){
		// Both units are null until set.
		this(null, null);
	}
	/** Create a unity converter with fromUnits and toUnits equal.
	 */
	public Identity(String units){
		this(units, units);
	}
	
	/** Create a unity converter.
	 */
	public Identity(String fromUnits, String toUnits){
		setFromUnits(fromUnits);
		setToUnits(toUnits);
	}
	
	/** Clone.
	 */
	public Object clone(){
		// Identity declares no fields, so the superclass clone is all it needs.
		return (Identity) super.clone();
	}
	
	/** Return string.
	 */
	public String toString(){
		new CStyleFormat("%10.4f");

		return 	"Identity: "+ getToUnits() + 
				" = " + getFromUnits();
	}
	
	/** Convert from one unit to another.
	 */
	public double convertValue(double value){
		// No wrapping is done, so both convert methods return the same value.
		return value;
	}
	/** Convert from one unit to another.
	 */
	public double convertValueNoFold(double value){
		return value;
	}
	/** Convert from one unit to another.
	 */
	public double[] convertValueToList(double value){
		// A unity mapping has exactly one result, so the list always has one element.
		double result[] = new double[1];
			   result[0] =  value;
			   
		return result;
	}

} // end class Identity.
