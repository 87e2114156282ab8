package gov.nih.dgarrett.jecand.reference;

/**
 *<b>Contains attributes that specify, or classes that execute, 
 * conversions between the native data units and user-desired 
 * display units.</b>
 *<p>Extending classes must provide methods to transform a value
 * in one unit system to another. If more than one method
 * exists to transform a value then they must differ in the
 * method signature by the paramter list, since the method names
 * are fixed.
 */

public abstract class AbstractConvert implements Cloneable {

    protected String fromUnits = null;	// aka dataUnits
    protected String fromAbbrev = null;		// aka dataAbbrev

    protected String toUnits = null;	// aka usrUnits
    protected String toAbbrev = null;		// aka usrAbbrev

    /**
     * Abstract so each subclass must supply its own description.
     */
    public abstract String toString();

    /**
     * Harmonic used by the conversion. Always zero here.
     */
    public double getHarmonicUsed() {
	return 0.0;
    }

    /**
     * Width of the default foldover range. Always one here.
     */
    public double getRangeWidth() {
	return 1.0;
    }

    /**
     * Standardized comparison for this Conversible's attributes. Type
     * (actual class) as well as non-junk fields. This style of equals() relies
     * on <tt>instanceof</tt> instead of <tt>getClass</tt> to test for
     * equality so that the <tt>equals</tt> spec's <i>"symmetric"</i> property
     * is upheld for subclasses that do not add any fields.
     */
    public boolean equals(Object obj) {
	if (!(obj instanceof AbstractConvert))
	    return false;

	return equals((AbstractConvert) obj);
    }

    //
    // From and To protocol : checks units and abbreviation strings only.
    //

    public boolean equals(AbstractConvert obj) {
	if (null == obj)
	    return false;

	// Check for equality of units and abbreviation
	// The following is a lazy eval, reduction in if level
	return ((null == fromUnits ? null == obj.fromUnits
		: fromUnits.equals(obj.fromUnits))
		&& (null == toUnits ? null == obj.toUnits
			: toUnits.equals(obj.toUnits)))
		&& ((null == fromAbbrev ? null == obj.fromAbbrev
			: fromAbbrev.equals(obj.fromAbbrev)) && (null == toAbbrev
			? null == obj.toAbbrev : toAbbrev
			.equals(obj.toAbbrev)));
    }

    /**
     * Follow the old Java convention of making the hashcode for 2 equals objects
     * the same
     */
    public int hashCode() {
	final int MULT = 31;
	int h = 0;

	if (null != fromUnits)
	    h = fromUnits.hashCode();
	if (null != toUnits)
	    h = MULT * h + toUnits.hashCode();
	if (null != fromAbbrev)
	    h = MULT * h + fromAbbrev.hashCode();
	if (null != toAbbrev)
	    h = MULT * h + toAbbrev.hashCode();

	return h;
    }

    /**
     * Handles account for cloning of inherited attributes.
     *
     *@return
     *         <code>super.clone()</code>
     */
    public Object clone() {
	try {
	    // call clone in Object.
	    AbstractConvert newConvert = (AbstractConvert) super.clone();
	    return newConvert;
	} catch (CloneNotSupportedException e) {
	    // Cannot happen, since this class implements Cloneable.
	    throw new InternalError();
	}
    }

    //
    // Data Units and Label protocol
    //

    /**
     * Sets the string name of the <b>From</b> units.
     */
    public void setFromUnits(String value) {
	if (this != null) {
	    fromUnits = value;
	}
    }

    /**
     * @return The string name of the units
     */
    public String getFromUnits() {
	if (this != null) {
	    return fromUnits;
	} else {
	    return null;
	}
    }

    /**
     * Sets the string abbreviation of the <b>From</b> units. Eg ppm or 2^Hz.
     */
    public void setFromAbbrev(String value) {
	if (this != null) {
	    fromAbbrev = value;
	}
    }

    /**
     * @return The string abbreviation of the <b>From</b> units
     */
    public String getFromAbbrev() {
	if (this != null) {
	    return fromAbbrev;
	} else {
	    return getFromUnits();
	}
    }

    /**
     * Sets the string name of the <b>To</b> units.
     */
    public void setToUnits(String value) {
	if (this != null) {
	    toUnits = value;
	}
    }

    /**
     * @return The string name of the units
     */
    public String getToUnits() {
	if (this != null) {
	    return toUnits;
	} else {
	    return null;
	}
    }

    /**
     * Sets the string abbreviation of the <b>To</b> units.
     */
    public void setToAbbrev(String value) {
	if (this != null) {
	    toAbbrev = value;
	}
    }

    /**
     * @return The string abbreviation of the <b>To</b> units
     */
    public String getToAbbrev() {
	if (this != null) {
	    return toAbbrev;
	} else {
	    return getToUnits();
	}
    }

    //
    // Conversion protocol
    //
    /**
     * Implemented by extending classes which perform a conversion between
     * 2 units systems.
     */
    public abstract double convertValue(double value);

    /**
     *Performs the same function as <tt>convertValue</tt> except no "folding"
     * occurs.
     *<p><br>Extenders <i>should</i> implement this if it makes sense and
     * in a manner that is faster than <tt>convertValue</tt>.
     */
    public abstract double convertValueNoFold(double value);

    /**
     *Returns an array of all possible, unique harmonic conversions
     * suitable for the object.
     *<p>The list "includes" the exact conversion of <tt>convertValue</tt>.
     * Therefore a length-one array implies no harmonics.
     *<p><code>elem[0]</code> must be exact value.
     *<p><br>@see <code>AbstractWrapConvert</code> for implementation code.
     */
    public abstract double[] convertValueToList(double value);

}
