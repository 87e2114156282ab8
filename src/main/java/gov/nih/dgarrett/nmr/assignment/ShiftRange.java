/*
 * Holds a value window given as a centre and half-width, with an optional atom name, and tests
 * values against it. The start and end are derived as centre minus and plus the half-width, and
 * both are NaN while the centre is unset. The atom-name setter also fills a list of component
 * names, and the size of that list is the atom count. Equality and hashing use only the centre,
 * the half-width and the atom name.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.molecule.Monomer;

import java.util.Arrays;
import java.util.List;

public class ShiftRange {
	/**
	 * NaN marks an unset centre.
	 */
	protected  double center = Double.NaN;
	protected double halfWidth = 0.0;
	protected Monomer monomer = null;
	protected List atomNames = null;
	protected String atomName = null;

	public ShiftRange() {
		this(Double.NaN, 0.0, null);
	}

	public ShiftRange(double newCenter, double newHalfWidth, String newAtomName)
	{
		setCenter(newCenter);
		setHalfWidth(newHalfWidth);
		setAtomName(newAtomName);
	}

	public String toString() {
		StringBuffer sBuff = new StringBuffer();
		if (null != monomer) {
			sBuff.append(monomer.getShortName()+".");
		}
		// With centre 8.0 and half-width 0.5 this appends "HA: [ 7.5, 8.5 ]" for atom name HA; a
		// null name prints as "null".
		sBuff.append(atomName+": [ "+getStart()+", "+getEnd()+" ]");

		return sBuff.toString();
	}

	/**
	 * Inclusive, e.g. centre 8.0 and halfWidth 0.5 accept 7.5 through 8.5. With the default NaN
	 * centre nothing is in range.
	 */
	public boolean isInRange(double value) {
		double delta = Math.abs(value - center);
		return (delta <= halfWidth);
	}

	public boolean equals(ShiftRange b) {
		if (null == b) return false;
		// Both names must be null or both set before the numeric fields are compared.
		if ((null != atomName) && (null == b.atomName)) return false;
		if ((null == atomName) && (null != b.atomName)) return false;
		Double aTest = new Double(center);
		Double bTest = new Double(b.center);
		// Double.compareTo treats NaN as equal to NaN, so two unset ranges compare equal.
		if (0 != aTest.compareTo(bTest)) return false;
		aTest = new Double(halfWidth);
		bTest = new Double(b.halfWidth);
		if (0 != aTest.compareTo(bTest)) return false;
		// The checks above leave either both names null or both set, so only the non-null case
		// needs equals.
		return ((null == atomName) || atomName.equals(b.atomName));
	}

	public boolean equals(Object b) {
		if (b instanceof ShiftRange) {
			return equals((ShiftRange)b);
		}
		return false;
	}

	public int hashCode() {
		// Double hashing matches the compareTo test in equals, so NaN centres hash alike.
		int h = new Double(center).hashCode();
		h = 31 * h + new Double(halfWidth).hashCode();
		return 31 * h + ((null == atomName) ? 0 : atomName.hashCode());
	}

	public void setCenter(double value) { center = value; }
	public double getCenter() { return center; }
	public void setHalfWidth(double value) { halfWidth = value; }
	public double getHalfWidth() { return halfWidth; }
	public double getStart() {
		if (Double.isNaN(center)) return Double.NaN;
		return center - halfWidth;
	}
	public double getEnd() {
		if (Double.isNaN(center)) return Double.NaN;
		return center + halfWidth;
	}

	public void setAtomName(String value) {
		atomName = value;
		if (null == value) return;
		// Names are split on "+" first, then on "|". atomNames is only replaced for two or more
		// names, e.g. "HB2+HB3" gives a count of 2.
		String[] names = value.split("\\+");
		if (names.length > 1) {
			atomNames = Arrays.asList(names);
		} else {
			// A "|" list is rejoined with "+", e.g. "HB2|HB3" is stored as "HB2+HB3" with a count
			// of 2.
			names = value.split("\\|");
			if (names.length > 1) {
				atomNames = Arrays.asList(names);
				StringBuffer sBuff = new StringBuffer(value.length());

				for(int i=0;i<names.length;i++) {
					sBuff.append(names[i]);
					if (i+1<names.length) {
						sBuff.append("+");
					}
				}
				atomName = sBuff.toString();
			}
		}
	}

	public String getAtomName() { return atomName; }
	public int getAtomCount() {
		// A single name gives 0 here, not 1.
		if (null == atomNames) return 0;
		return atomNames.size();
	}

}
