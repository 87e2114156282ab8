package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.util.HashMap;

public class ExpectedRangeTable {
	/**
	 * Keys are "monomerFullName.atomName", or the bare atom name when there is no monomer. For
	 * example, monomer "GLY" and atom "CA" give "GLY.CA".
	 */
	protected HashMap shiftRanges = new HashMap(100);
	protected String polymerName;
	protected Study study;


	public ExpectedRangeTable() {
		super();

		polymerName = null;
		study = null;
	}


	/**
	 * A null atom name yields a null key, which putShiftRange ignores and getShiftRange treats as
	 * no match.
	 */
	public static String getKey(Monomer monomer, String atomName) {
		if (null == atomName) {
			return null;
		}
		if (null == monomer) {
			return atomName;
		}

		return monomer.getFullName() + "." + atomName;
	}


	/**
	 * Builds the same key form as the Monomer overload, so ranges stored by name are found when
	 * looking up by Atom.
	 */
	public static String getKey(String monomerName, String atomName) {
		if (null == atomName) {
			return null;
		}
		if (null == monomerName) {
			return atomName;
		}

		return monomerName + "." + atomName;
	}


	/**
	 * Requires study to be set; it is dereferenced for any non-null atom.
	 */
	public String getKey(Atom atom) {
		if (null == atom) {
			return null;
		}

		Monomer monomer = study.getMonomer(atom);
		return getKey(monomer, atom.getName());
	}


	/**
	 * Define a shift range to a residue or monomer name.
	 *
	 * @param key Range is associated with this name
	 * @param value The actual range
	 */
	public void putShiftRange(String key, ShiftRange value) {
		if ((null == value) || (null == key)) {
			return;
		}
		// A second put with the same key replaces the earlier range.
		shiftRanges.put(key, value);
		return;
	}

	/**
	 * Get the shift range expected for a particular atom.
	 *
	 * @param atom Atom to look up the range for.
	 * @return Expected shift range.
	 */
	public ShiftRange getShiftRange(Atom atom) {
		String key = getKey(atom);

		if (null == key) {
			return null;
		}
		return (ShiftRange) shiftRanges.get(key);
	}


	/**
	 * Get the shift range expected for a particular key.
	 *
	 * @param key Key to look up the range for.
	 * @return Expected shift range.
	 */
	public ShiftRange getShiftRange(String key) {
		if (null == key) {
			return null;
		}
		return (ShiftRange) shiftRanges.get(key);
	}


	/**
	 * @param value The study to set.
	 */
	public void setStudy(Study value) {
		study = value;
	}


	/**
	 * @return Returns the study.
	 */
	public Study getStudy() {
		return study;
	}


	/**
	 * @param value The polymerName to set.
	 */
	public void setPolymerName(String value) {
		polymerName = value;
	}


	/**
	 * @return Returns the polymerName.
	 */
	public String getPolymerName() {
		return polymerName;
	}
}
