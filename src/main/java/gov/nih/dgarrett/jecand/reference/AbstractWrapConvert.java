package gov.nih.dgarrett.jecand.reference;

/**
 *<b>AbstractWrapConvert stores some of the <code>WrapConvert</code> parameters and provides useful
 * methods for <code>WrapConvert</code> extenders.</b>
 */

public abstract class AbstractWrapConvert extends AbstractConvert implements WrapConvert,
	Cloneable {

    protected double center; // in units of the data system

    protected double width; // in units of the data system

    protected int wrapCount = 0;

    //
    // Constructors
    //

    public AbstractWrapConvert() {
	// Default range is center 0.5, width 1.0, that is 0.0 to 1.0.
	this((String) null, (String) null, 0.5, 1.0);
    }

    public AbstractWrapConvert(String fromUnits, String toUnits) {
	this(fromUnits, toUnits, 0.5, 1.0);
    }

    public AbstractWrapConvert(double center, double width) {
	this((String) null, (String) null, center, width);
    }

    /**
     * setCenter and setWidth can be overridden, and they run here before any subclass field
     * initializers.
     */
    public AbstractWrapConvert(String fromUnits, String toUnits,
	    double center, double width) {
        setCenter(center);
        setWidth(width);
        setFromUnits(fromUnits);
        setToUnits(toUnits);
    }

    /**
     * Standardized comparison for this Conversible's attributes. Type
     * (actual class) as well as non-junk fields. This style of equals() relies
     * on <tt>instanceof</tt> instead of <tt>getClass</tt> to test for
     * equality so that the <tt>equals</tt> spec's <i>"symmetric"</i> property
     * is upheld for subclasses that do not add any fields.
     */
    public boolean equals(Object obj) {
	if (!(obj instanceof AbstractWrapConvert))
	    return false;

	return equals((AbstractWrapConvert) obj);
    }

    /**
     * Handles the case of dislike types where the suplied convert is not a
     * sub-type of this.
     */
    public boolean equals(WrapConvert obj) {
	if (!(obj instanceof AbstractWrapConvert))
	    return false;

	return equals((AbstractWrapConvert) obj);
    }

    /**
     * Compares doubles by bit pattern, as Double.equals does: NaN equals NaN, while 0.0 and -0.0
     * differ. This keeps it consistent with hashCode.
     */
    public boolean equals(AbstractWrapConvert obj) {
	if (this == obj)
	    return true;
	if (null == obj)
	    return false;

	// The following is a lazy eval, reduction in if level
	return super.equals(obj)
		&& Double.doubleToLongBits(center) == Double
			.doubleToLongBits(obj.center)
		&& Double.doubleToLongBits(width) == Double
			.doubleToLongBits(obj.width);
    }

    /**
     * Each value passes if its difference from the other, relative to their mean, is at most 1%.
     * Widths 1.00 and 1.01 give 0.02 / 2.01, about 0.00995, so they pass. Equal values pass.
     * Unequal centers summing to zero make the deviation NaN or infinite, and the result is then
     * false.
     */
    public boolean equalsApprox(AbstractWrapConvert b) {
	if (this == b)
	    return true;
	if (null == b)
	    return false;

	double widthPercDev = width == b.width ? 0
		: Math.abs(2 * (width - b.width) / (width + b.width));
	double centerPercDev = center == b.center ? 0 : Math.abs(2 * (center - b.center)
		/ (center + b.center));

	// The following is a lazy eval, reduction in if level
	return super.equals(b) && widthPercDev <= .01 && centerPercDev <= .01;
    }

    /**
     * Follow the old Java convention of making the hashcode for 2 equals objects
     * the same
     */
    public int hashCode() {
	final int MULT = 31;
	int h = 0;

	h = MULT * h + new Double(center).hashCode();
	h = MULT * h + new Double(width).hashCode();

	return h;
    }

    /**
     * Handles account for cloning of inherited attributes.
     *
     *@return
     *         <code>super.clone()</code>
     */
    public Object clone() {
	// call clone in AbstractConvert.
	AbstractWrapConvert newConvert = (AbstractWrapConvert) super.clone();
	return newConvert;
    }

    /**
     * Returns the value unchanged, without folding. Extenders
     * interested in performance can always override.
     */
    public double convertValueNoFold(double value) {
	return value;
    }

    /**
     * Returns the value of <tt>convertValue</tt> in the form of a
     * one-element array; elem[0] holds the exact value.
     */
    public double[] convertValueToList(double value) {
		double[] result = new double[1];
	result[0] = convertValue(value);
	return result;
    }

    //
    // Conversion protocol
    //

    /**
     *Center in value space. Must be converted to real value space
     * for real time axes.
     */
    public void setCenter(double value) {
	center = value;
    }

    public double getCenter() {
	return center;
    }

    /**
     *Width in value space. Must be converted to real value space
     * for real time axes.
     */
    public void setWidth(double value) {
	width = value;
    }

    public double getWidth() {
	return width;
    }

    /**
     * Set by a subclass's convertValue; 0 until one sets it. Clones copy the current value.
     */
    public int getWrapCount() {
	return wrapCount;
    }

}
