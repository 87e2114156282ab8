/*
 * Holds a nullable id and ppm used as a sortable key. compareTo orders by ppm first and then by
 * id, placing set fields before null ones. equals requires nulls in the same fields and equal
 * values where set.
 */
package gov.nih.dgarrett.nmr.assignment;

public class PpmKey implements Comparable<PpmKey> {
	protected Long id;
	protected Double ppm;


	public PpmKey() {
		this(null, null);
	}


	public PpmKey(long id, double ppm) {
		super();
		this.setId(id);
		this.setPpm(ppm);
	}


	public PpmKey(Long id, Double ppm) {
		super();
		this.setId(id);
		this.setPpm(ppm);
	}


	public boolean equals(PpmKey b) {
		if ((null == b)
				|| ((null == id) && (null != b.id))
				|| ((null != id) && (null == b.id))
				|| ((null == ppm) && (null != b.ppm))
				|| ((null != ppm) && (null == b.ppm))) {
			return false;
		}
		// Both keys have nulls in the same places here, so only the set fields are compared: (5,
		// null) equals (5, null) but not (5, 1.0).
		return ((null == id) || (id.equals(b.id))) && ((null == ppm) || (ppm.equals(b.ppm)));
	}


	public boolean equals(Object b) {
		if (b instanceof PpmKey) {
			return equals((PpmKey) b);
		}
		return false;
	}


	public void setId(long value) {
		this.setId(new Long(value));
	}


	public void setId(Long value) {
		id = value;
	}


	public Long getId() {
		return id;
	}


	public void setPpm(double value) {
		this.setPpm(new Double(value));
	}


	public void setPpm(Double value) {
		ppm = value;
	}


	public Double getPpm() {
		return ppm;
	}


	public double getPpmValue() {
		if (null != ppm) {
			return ppm.doubleValue();
		}
		// An unset ppm reads as NaN rather than throwing.
		return Double.NaN;
	}


	public int compareTo(PpmKey b) {
		if (null == b) {
			// A null argument sorts after this key.
			return -1;
		}
		if ((null == id) && (null == b.id) && (null == ppm) && (null == b.ppm)) {
			return 0;
		}

		int value = 0;
		if ((null != ppm) && (null != b.ppm)) {
			// Lower ppm comes first, so 8.1 sorts before 8.3. Equal ppm values fall through to the
			// id comparison.
			value = ppm.compareTo(b.ppm);
			if (value != 0) {
				return value;
			}
		} else if ((null != ppm) && (null == b.ppm)) {
			return -1;
		} else if ((null == ppm) && (null != b.ppm)) {
			return 1;
		}

		if ((null != id) && (null != b.id)) {
			value = id.compareTo(b.id);
			if (value != 0) {
				return value;
			}
		} else if ((null != id) && (null == b.id)) {
			return -1;
		} else if ((null == id) && (null != b.id)) {
			return 1;
		}

		return 0;
	}
}
