package gov.nih.dgarrett.jecand.strips;

import gov.nih.dgarrett.jecand.data.IDataSelector;

/**
 * Contract for strip selections. equals, hashCode and clone must agree, and isSubset gives a
 * permission hierarchy between subclasses.
 */
public interface StripSelector extends IDataSelector {

	/**
	 * Declared public so that code holding only a StripSelector can copy it.
	 */
	public Object clone();

	/**
	 * Returns a hash code for this object <P>.
	 */
	public int hashCode();
	

	/**
	 * Tests this StripSelector is equal to another StripSelector. Two strips
	 * are equal if they are of the same class, start matching strips on the
	 * same axis and along the same axis, and all other paramaters for the
	 * StripSelectors are equal. <P>
	 */
	public boolean equals(Object obj);
	
	/**
	 *  Returns true if other StripSelector is a subset of this StripSelector. <P>
	 *
	 *  If other.getClass().getSuperclass() is the same as this.getClass(),
	 *  then other returns true also. This is intended to allow subclasses to
	 *  define a hierarchy of permission. <P>
	 *
	 *  Must call isSubset on superclass(es) first if they are StripSelectors. <P>
	 *
	 *@param  other  Other StripSelector to check if this sets is a subset of.
	 */
	public boolean isSubset(Object other);


	/**
	 *  True if axis is either at or along in this StripSelector.
	 *
	 *@param  axis  Axis to check
	 *@return       The axisOnStrip value
	 */
	public boolean isAxisOnStrip(int axis); 

}
