/*
 * Accepts a Shift only when its ppm lies inside an optional inclusive window and the inherited
 * atom selection accepts the shift's atom, which is looked up in the study by the shift's id. The
 * window array stays null until a bound is set; each setter creates it open-ended and swaps the
 * bounds to keep min ≤ max. Cloning, hashing and equality all take the window into account.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;

import java.util.Iterator;

/**
	The ShiftSelector class accepts a {@link gov.nih.dgarrett.nmr.assignment.Shift}
	when its ppm value lies within the optional include range and its atom
	is accepted by the underlying {@link AtomSelector}.
*/

public class ShiftSelector
    extends AtomSelector
    implements IDataSelector, Cloneable {

	/**
	 * Null means no ppm filter; index 0 is the minimum and index 1 the maximum.
	 */
	protected double[] rangeInclude = null;

	/**
	 * Only the first element is inspected, and a null or empty tap counts as compatible.
	 */
	public boolean compatibleDataTap(IDataTap dataTap) {
		boolean isOK = true;
		if (null != dataTap) {
			IDataElement dataElement = null;
			Iterator<IDataElement> iter = dataTap.iterator();
			if (iter.hasNext()) dataElement = iter.next();
			if (null != dataElement) {
				isOK = (dataElement instanceof Shift);
			}
		}
		return isOK;
	}

	/**
	 * Both bounds are inclusive; with a window of [0, 10], 10.0 passes and 10.01 fails.
	 */
	public boolean checkData(Shift test) {
		if (null == test) return false;
		if (null != rangeInclude) {
			double ppmValue = test.getPpm();
			if ((ppmValue < rangeInclude[0] )
			    || (ppmValue > rangeInclude[1] )
			  )  return false;
		}
		Atom atom = study.getAtom(test.getId());
		return super.checkData(atom);
	}

	/**
	 * Anything that is not a Shift is rejected.
	 */
	public boolean checkData(Object test){
		if (test instanceof Shift) return checkData((Shift)test);
		return false;
	}

	public String toString() {
		return "ShiftSelector:\n"+propToString();
	}
	public String propToString() {
		StringBuffer sBuff;
		sBuff = new StringBuffer(super.propToString());
		sBuff.append("rangeInclude: [ ");
		if (null != rangeInclude) {
			for(int i=0;i<rangeInclude.length;i++) {
				sBuff.append(rangeInclude[i]);
				if (i + 1 < rangeInclude.length) {
					sBuff.append(", ");
				}
			}
		}
		sBuff.append(" ]\n");
		return sBuff.toString();
	}

	/**
	 * The array is copied, so changing the clone's window leaves the original unchanged.
	 */
	public Object clone() {
		ShiftSelector ditto = (ShiftSelector)super.clone();
		if (rangeInclude != null) {
			ditto.rangeInclude = rangeInclude.clone();
		}
		return ditto;
	}

	/**
	 * Range entries are folded in order with a multiplier of 31, and the superclass hash is folded
	 * in last.
	 */
	public int hashCode() {
		final int MULT = 31;
		int h = 0;
		if (null != rangeInclude) {
			for (int i=0;i<rangeInclude.length;i++) {
				h = h*MULT + Double.valueOf(rangeInclude[i]).hashCode();
			}
		}
		return h*MULT+super.hashCode();
	}
	/**
	 * Entries are compared with Double.compareTo, so NaN equals NaN while 0.0 and -0.0 differ.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if ((obj == null) || !(obj instanceof ShiftSelector)) return false;
		ShiftSelector shiftSelect = (ShiftSelector)obj;
		Double me;
		Double other;
		if ((null != rangeInclude) && (null == shiftSelect.rangeInclude)) return false;
		if ((null == rangeInclude) && (null != shiftSelect.rangeInclude)) return false;
		if (null != rangeInclude) {
			me = rangeInclude[0];
			other = shiftSelect.rangeInclude[0];
			if (0 != me.compareTo(other)) return false;
			me = rangeInclude[1];
			other = shiftSelect.rangeInclude[1];
			if (0 != me.compareTo(other)) return false;
		}
		if (null != resID) {
			if (resID.length != shiftSelect.resID.length) return false;
			for(int i=0;i<resID.length;i++) {
				if (resID[i] != shiftSelect.resID[i]) return false;
			}
		}
		return super.equals((AtomSelector)obj);
	}
	/**
		Returns true if every atom and residue accepted by this shift
		selector is also accepted by the other shift selector.
	*/
	public boolean isSubset(Object obj) {
		if (this == obj) return true;
		if ((obj == null) || !(obj instanceof ShiftSelector)) return false;
		ShiftSelector fullSelect = (ShiftSelector)obj;
		Double me;
		Double other;
		// An unbounded selector cannot be a subset of a bounded one, while any window is a subset
		// of an unbounded one.
		if ((null == rangeInclude) && (null != fullSelect.rangeInclude)) return false;
		if ((null != rangeInclude) && (null != fullSelect.rangeInclude)) {
			me = rangeInclude[0];
			other = fullSelect.rangeInclude[0];
			if (-1 == me.compareTo(other)) return false;
			me = rangeInclude[1];
			other = fullSelect.rangeInclude[1];
			if (1 == me.compareTo(other)) return false;
		}
		return super.isSubset((AtomSelector)obj);
	}

	public double getMinPPMInclude() {
		if (null == rangeInclude) {
			return -Double.MAX_VALUE;
		}
		return rangeInclude[0];
	}
	/**
	 * A bound past the opposite one swaps the two; for example, [-MAX, 5] with a minimum set to 8
	 * becomes [5, 8].
	 */
	public void setMinPPMInclude(double value) {
		if (null == rangeInclude) {
			rangeInclude = new double[] {-Double.MAX_VALUE,Double.MAX_VALUE};
		}
		rangeInclude[0] = value;
		if (rangeInclude[0] > rangeInclude[1]) {
			double tmp;
			tmp = rangeInclude[0];
			rangeInclude[0] = rangeInclude[1];
			rangeInclude[1] = tmp;
		}
	}

	public double getMaxPPMInclude() {
		if (null == rangeInclude) {
			return Double.MAX_VALUE;
		}
		return rangeInclude[1];
	}
	/**
	 * Works like setMinPPMInclude, including the swap when the new maximum falls below the
	 * minimum.
	 */
	public void setMaxPPMInclude(double value) {
		if (null == rangeInclude) {
			rangeInclude = new double[] {-Double.MAX_VALUE,Double.MAX_VALUE};
		}
		rangeInclude[1] = value;
		if (rangeInclude[0] > rangeInclude[1]) {
			double tmp;
			tmp = rangeInclude[0];
			rangeInclude[0] = rangeInclude[1];
			rangeInclude[1] = tmp;
		}
	}

	public void clearPPMFilter() {
		rangeInclude = null;
	}

	/**
	 * Drops the ppm window and then resets the inherited atom selection.
	 */
	public void clear() {
		clearPPMFilter();
		super.clear();
	}

}
