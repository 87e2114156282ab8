package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

/**
 * Class implementation of a specific residue in a Segment of a Study.  Contains
 * a residue ID, the ID of its Segment and the ID of its Monomer, in addition
 * to the information maintained by the Moiety class.
 */
public class Residue
	extends Moiety
	implements BoundDataElement, SelfMappable, WithUniqueID, Comparable{

	/**
	 * Residue number relative to the Segment.
	 */
	protected int resID = Integer.MIN_VALUE;

	/**
	 * ID of the Segment to which this Residue belongs.
	 *
	 * Residue does not maintain a reference to the Segment to which it
	 * belongs; the Segment can be looked up in the Study by this ID.
	 */
	protected long segmentID = UNASSIGNED;

	/**
	 * The ID of the monomer representing the residue.
	 */
	protected long monomerID = UNASSIGNED;

	public Residue() {
		super();
	}

	/**
	 * Test if two Residue's contain identical data.
	 *
	 * This routine may be overridden in sub-classes to compare additional
	 * elements that are data-specific.
	 *
	 * @param b Object to compared against this one.
	 * @return True if b contain the same data as this object.
	 */
	public boolean equals(Residue b) {
		// Moiety's equality must hold in addition to all three IDs.
		if(super.equals( b ) &&
		   resID == b.resID &&
		   segmentID == b.segmentID &&
		   monomerID == b.monomerID){
			return true;
		}
		return false;
	}
	/**
	 * Test if two Residue's contain identical data.
	 *
	 * @see #equals(Residue)
	 * 
	 * @param b Object to compared against this one.
	 * @return True if b contain the same data as this object.
	 */
	public boolean equals(Object b) {
		if(b instanceof Residue){
			return equals( (Residue)b );
		}

		return false;
	}

	/**
	 * Sets the stored residue identifier number.
	 * 
	 * @param value Residue identifier number to be stored.
	 */
	public void setResID(int value) {
		// Wrapped because property events carry objects; PropertyChangeSupport fires nothing when
		// old and new values are equal.
		Integer oldValue = new Integer( resID );
		resID = value;
		firePropertyChange( "resID", oldValue, new Integer( resID ) );
	}
	/**
	 * 
	 * @return Residue identifier stored.
	 */
	public int getResID() {
		return resID;
	}

	/**
	 * Sets the ID of the <code>Segment</code> to which this
	 * <code>Residue</code> is bound to the passed value.
	 * 
	 * @param value ID of the assigned Segment.
	 */
	public void setSegmentID(long value) {
		Long oldValue = new Long( segmentID );
		segmentID = value;
		firePropertyChange( "segmentID", oldValue, new Long( value ) );
	}
	/**
	 * 
	 * @return Segment identifier stored.
	 */
	public long getSegmentID() {
		return segmentID;
	}

	/**
	 * Sets the ID of the <code>Monomer</code> which represents this
	 * <code>Residue</code>.
	 * 
	 * @param value ID of the Monomer.
	 */
	public void setMonomerID(long value) {
		Long oldValue = new Long( monomerID );
		monomerID = value;
		firePropertyChange( "monomerID", oldValue, new Long( monomerID ) );
	}
	/**
	 * 
	 * @return Monomer identifier stored.
	 */
	public long getMonomerID() {
		return monomerID;
	}

	public int compareTo(Residue b) {
		// Ordered by segment, then residue number, then monomer, then Moiety's ordering. Explicit
		// comparisons avoid narrowing a long difference to int.
		if(segmentID != b.segmentID){
			if(segmentID > b.segmentID)
				return 1;
			return -1;
		}

		if(resID != b.resID){
			if(resID > b.resID)
				return 1;
			return -1;
		}

		if(monomerID != b.monomerID){
			if(monomerID > b.monomerID)
				return 1;
			return -1;
		}

		int result = super.compareTo( b );
		if(0 != result)
			return result;

		return 0;
	}

	public int compareTo(Object b) {
		// Any non-Residue argument gives -1.
		if(b instanceof Residue)
			return compareTo( (Residue)b );
		return -1;
	}
}
