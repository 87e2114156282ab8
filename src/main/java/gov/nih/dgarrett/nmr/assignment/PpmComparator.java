/*
 * Orders PpmKey values by calling PpmKey.compareTo and multiplying the result by reverseSign, so
 * one flag flips the whole ordering. setReverseOrder keeps reverseSign at -1 or +1 to match
 * reverseOrder.
 */
package gov.nih.dgarrett.nmr.assignment;

import java.util.Comparator;

public class PpmComparator implements Comparator<PpmKey> {
	protected boolean reverseOrder = false;
	protected transient int reverseSign = +1;


	public PpmComparator() {
		super();
	}

	public PpmComparator(boolean reverseOrder) {
		setReverseOrder(reverseOrder);
	}

	public int compare(PpmKey a, PpmKey b) {
		if (a == b) {
			return 0;
		}
		// With a non-null and b null, compareTo gives -1. With a null, the result is +1. So nulls
		// sort last in forward order and first in reverse order.
		if (null != a) {
			return reverseSign * a.compareTo(b);
		}
		// Otherwise (a == null) return reverseSign
		return reverseSign;
	}

	public boolean equals(Object b) {
		if (b instanceof PpmComparator) {
			return reverseOrder == ((PpmComparator) b).reverseOrder;
		}
		return false;
	}


	/** If true the comparison order is reversed
	 */
	public void setReverseOrder(boolean value) {
		reverseOrder = value;
		if (reverseOrder) {
			reverseSign = -1;
		} else {
			reverseSign = +1;
		}
	}

	public boolean isReverseOrder() {
		return reverseOrder;
	}
}
