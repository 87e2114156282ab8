package gov.nih.dgarrett.jecand.reference;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

/**
 * An implementation of the convert function that folds the supplied value
 * into the range by adding whole multiples of width. For example, with a
 * width of 1.0, convertValue( 40.0, -2.0, 3.0) will return -2.0
 */

public class AliasWrapConvert extends AbstractWrapConvert implements WrapConvert, Cloneable {

		//
		// Constructors
		//

	public AliasWrapConvert()
	{   this( (String) null, (String) null, 0.5, 1.0);	}

	public AliasWrapConvert( String fromUnits, String toUnits)
	{   this( fromUnits, toUnits, 0.5, 1.0);	}

	public AliasWrapConvert(double center, double width)
	{   this( (String) null, (String) null, center, width);	}

	/**
	 * The implicit super() runs first and sets the defaults, which these setters then overwrite.
	 */
	public AliasWrapConvert( String fromUnits, String toUnits,
							double center, double width)
	{	setCenter( center);
		setWidth( width);
		setFromUnits( fromUnits);
		setToUnits( toUnits);	}
/**
 *Prints the enhancement and parameters specific to the instance.
 *<b>@return</b>
 *                      a string describing the class and its info
 *<p> prec double .2
 */
	public String toString()
	{	CStyleFormat f8 = new CStyleFormat( "%8.2f");
		CStyleFormat f6 = new CStyleFormat( "%6.2f");
		// For center 0.5 and width 1.0 this prints the range [0.00, 1.00].
		double min = center - 0.5 * width;
		double max = center + 0.5 * width;
		return ( "AliasWrapConvert: " + getToUnits() + " [" + f6.format( min) + "," + f6.format( max)
				+ "] = " + getFromUnits() + " + wrapCount * " + f8.format( width));	}

	/**
	 * Standardized comparison for this Conversible's attributes. Type
	 *	(actual class) as well as non-junk fields. This style of equals()
	 *	relies on <tt>instanceof</tt> instead of <tt>getClass</tt> to test
	 *	for equality so that the <tt>equals</tt> spec's <i>"symmetric"</i>
	 *	property is upheld for subclasses that do not add any fields.*/
	public boolean equals( Object obj)
	{	if( !( obj instanceof AliasWrapConvert))
			return false;

		return equals( ( AliasWrapConvert) obj);	}

	/** Handles the case of dislike types where the suplied convert is not
	 *	a sub-type of this. */
	public boolean equals( WrapConvert obj)
	{	if( !( obj instanceof AliasWrapConvert))
			return false;

		return equals( ( AliasWrapConvert) obj);	}

	/**
	 * Adds no fields, so equality is entirely the superclass's.
	 */
	public boolean equals( AliasWrapConvert obj)
	{	return  ( super.equals( obj));	}

	/**
	 * Handles account for cloning of inherited attributes.
	 *
	 *@return
	 *         <code>super.clone()</code>
	 */
	public Object clone()
	{	// call clone in AbstractWrapConvert.
		AliasWrapConvert newConvert = ( AliasWrapConvert) super.clone();
		return newConvert;	}

	//
	//Conversion protocol
	//
/**
 *Folds the value into the range around center by whole multiples
 * of width and records the number of folds in wrapCount.
 */
	public double convertValue( double value)
	{	double result = value;
		wrapCount = 0;
		if( width != 0.0)
			if( Math.abs( value - center) > 0.5 * width)
			{	wrapCount = ( int) Math.round( ( center - value)/ width);
				result += wrapCount * width;	}
		return result;	}

	public double convertValue( double value, double centerOfRange, double widthOfRange)
	{	double result = value;
		wrapCount = 0;
		if( widthOfRange != 0.0)
		{	if( Math.abs( value - centerOfRange) > 0.5 * width)
			{	wrapCount = ( int) Math.round( ( centerOfRange - value)/ width);
				result += wrapCount * width;	}
			// delta calls convertValue, which rewrites wrapCount, so the fold count is kept
			// and restored after the call.
			int foldCount = wrapCount;
			double resultDelta = delta( result, centerOfRange);
			wrapCount = foldCount;
			// If the folded value still falls outside the requested range, the unfolded value is
			// returned with wrapCount 0.
			if( resultDelta > 0.5 * widthOfRange)
			{	result = value;
				wrapCount = 0;	}	}
		return result;	}

	/**
	 * Distance between the two values after folding, taken the short way round. Folded 0.1 and 0.9
	 * with width 1.0 give 0.8, so the result is 0.2. Because it calls convertValue, wrapCount ends
	 * up as the fold count of value2.
	 */
	public double delta( double value1, double value2)
	{	double directDelta = Math.abs( convertValue( value1) - convertValue( value2));
		if( directDelta <= 0.5 * width)
			return directDelta;
		else
			return ( width - directDelta);	}
}
