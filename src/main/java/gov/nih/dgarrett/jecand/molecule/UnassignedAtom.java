/*
 * Atom placeholder that can name several candidate atoms at once, through a '|'-separated name,
 * several residue offsets or the inherited atoms collection, and can point to a stored atom by id.
 * setName and setNameList keep name and nameList in step, and setResOffset(int[]) stores null for
 * both null and {0}; these three setters recompute the ambiguous flag and fire property change
 * events. Equality treats residue offsets as unordered, with null matching an empty array or {0},
 * while ordering treats null as {0} and compares offsets position by position.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.util.Arrays;

public class UnassignedAtom extends AmbiguousAtom implements BoundDataElement, SelfMappable, WithUniqueID, Comparable {

	// id of actually assigned atom if any
	protected long assignedAtomID = Integer.MIN_VALUE;
	// If "name" is delimited ("name1|name2|name3") nameList needs to be populated on set
	protected String[] nameList = null;
	// Residue offsets from the base residue; null means no offset
	protected int[] resOffset = null;


	public UnassignedAtom() {
		this( Integer.MIN_VALUE, null );
	}

	/**
	 * setName runs here, so nameList and the ambiguous flag are filled and property change events
	 * fire during construction.
	 */
	public UnassignedAtom( long newMoietyID, String newName ) {
		super();

		setMoietyID( newMoietyID );
		setName( newName );
	}


	/**
	 * Compare two different Residue Offsets
	 * XOR null as "+0" Ignores Order
	 * 
	 * @param aOffset
	 * @param bOffset
	 * @return
	 */
	public static boolean sameResOffset( int[] aOffset, int[] bOffset ) {

		// Null matches null, and a null side also matches an empty array or {0}; two non-null
		// arrays match here if both are empty or both hold the same single value, so an empty
		// array and {0} don't match each other.
		if ( ( ( null == aOffset ) && ( null == bOffset ) )
				// XOR null or single 0 offset
				|| ( ( null == aOffset ) && ( ( 0 == bOffset.length ) || ( ( 1 == bOffset.length ) && ( 0 == bOffset[0] ) ) ) )
				|| ( ( null == bOffset ) && ( ( 0 == aOffset.length ) || ( ( 1 == aOffset.length ) && ( 0 == aOffset[0] ) ) ) )
				// Empty set or single offsets the same
				|| ( ( null != aOffset ) && ( null != bOffset )
						&& ( ( ( 0 == aOffset.length ) && ( 0 == bOffset.length ) ) || ( ( 1 == aOffset.length ) && ( 1 == bOffset.length ) && ( aOffset[0] == bOffset[0] ) ) ) ) ) {
			return true;
		}

		if ( ( null == aOffset ) || ( null == bOffset ) ) {
			return false;
		}

		// Must be same length for sorted compare to work
		if ( ( aOffset.length != bOffset.length ) || ( ( 1 == aOffset.length ) && ( aOffset[0] != bOffset[0] ) ) ) {
			return false;
		}

		// Sorted clones compare the offsets as multisets without reordering the callers' arrays:
		// {1, -1} matches {-1, 1}, but {1, 1} doesn't match {1, -1}.
		int[] aClone = aOffset.clone();
		Arrays.sort( aClone );
		int[] bClone = bOffset.clone();
		Arrays.sort( bClone );
		for ( int i = 0; i < aClone.length; i++ ) {
			if ( aClone[i] != bClone[i] ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compare name and residue offset against Name List
	 * 
	 * @param bName
	 * @param bResOffset
	 * @return
	 */
	public boolean equalsNameInList( String bName, int[] bResOffset ) {
		// Matches if offsets agree and bName equals one of the '|' parts or the whole name: with
		// name "HB2|HB3", both "HB3" and "HB2|HB3" match.
		if ( !sameResOffset( this.resOffset, bResOffset ) || ( null == this.nameList ) || ( null == bName ) ) {
			return false;
		}

		for ( int i = 0; i < nameList.length; i++ ) {
			if ( bName.equals( nameList[i] ) ) {
				return true;
			}
		}
		return bName.equals( this.name );
	}

	/**
	 * Compare name and residue offset against explicit components
	 * 
	 * @param bName
	 * @param bResOffset
	 * @return
	 */
	public boolean equals( String bName, int[] bResOffset ) {
		// Offsets must match as sets and names must both be null or be equal; nameList isn't
		// consulted.
		if ( !sameResOffset( this.resOffset, bResOffset ) || ( ( null == this.name ) && ( bName != null ) ) || ( ( null != this.name ) && ( bName == null ) ) ) {
			return false;
		}
		if ( this.name != null ) {
			if ( !this.name.equals( bName ) ) {
				return false;
			}
		}

		return true;
	}

	public boolean equals( UnassignedAtom b ) {
		// Also requires equal ambiguous flags, nameList present on both or neither, equal
		// superclass fields, and b's comment equal to this one when this comment is non-null.
		if ( ( null == b ) || ( this.ambiguous != b.ambiguous ) || !this.equals( b.name, b.resOffset ) || ( ( this.nameList != null ) && ( b.nameList == null ) )
				|| ( ( this.nameList == null ) && ( b.nameList != null ) ) ) {
			return false;
		}
		if ( !super.equals( b ) ) {
			return false;
		}
		if ( ( this.comment != null ) && ( !this.comment.equals( b.comment ) ) ) {
			return false;
		}
		return true;
	}

	@Override
	public boolean equals( Object b ) {
		// Only another UnassignedAtom can be equal; any other object, a plain Atom included, gives
		// false.
		if ( b instanceof UnassignedAtom ) {
			return this.equals( (UnassignedAtom) b );
		}
		return false;
	}

	public void setAssignedAtomID( long value ) {
		Long oldValue = new Long( assignedAtomID );
		assignedAtomID = value;
		firePropertyChange( "assignedAtomID", oldValue, new Long( value ) );
	}

	public long getAssignedAtomID() {
		return assignedAtomID;
	}

	public void setResOffset( int[] value ) {
		int[] oldValue = this.resOffset;
		// Null and {0} both mean no offset and are stored as null; any other array, an empty one
		// included, is stored as a copy so later changes to the caller's array don't affect this
		// atom.
		if ( null == value ) {
			this.resOffset = null;
		} else if ( ( 1 == value.length ) && ( 0 == value[0] ) ) {
			this.resOffset = null;
		} else {
			this.resOffset = value.clone();
		}
		updateAmbiguous();
		// The event carries the caller's array, not the stored copy or null.
		firePropertyChange( "resOffset", oldValue, value );
	}

	public void setResOffset( int indx, int value ) {
		// Writes straight into the stored array, so it throws NullPointerException when no offset
		// is set and ArrayIndexOutOfBoundsException for a bad index; the length doesn't change, so
		// ambiguous isn't recomputed.
		Integer oldValue = new Integer( this.resOffset[indx] );
		this.resOffset[indx] = value;
		firePropertyChange( "resOffset[" + indx + "]", oldValue, new Integer( value ) );
	}

	public int[] getResOffset() {
		// Returns the stored array itself; changing it changes this atom's offset.
		return this.resOffset;
	}

	public int getResOffset( int indx ) {
		return this.resOffset[indx];
	}

	@Override
	public void setName( String value ) {
		String oldValue = this.name;
		String[] oldList = this.nameList;
		this.name = value;
		if ( null != this.name ) {
			// "HB2|HB3" becomes ["HB2", "HB3"]; a name without '|' gives a one-element list.
			nameList = this.name.split( "\\|" );
		} else {
			nameList = null;
		}

		updateAmbiguous();
		firePropertyChange( "name", oldValue, this.name );
		firePropertyChange( "nameList", oldList, this.nameList );
	}

	public void setNameList( String[] value ) {
		String oldValue = this.name;
		String[] oldList = this.nameList;
		nameList = value;
		if ( null != nameList ) {
			// Rebuilds name by joining with '|', so ["HB2", "HB3"] gives "HB2|HB3"; the given
			// array is kept, not copied.
			StringBuffer sBuff = new StringBuffer();
			for ( int i = 0; i < nameList.length; i++ ) {
				sBuff.append( nameList[i] );
				if ( i + 1 < nameList.length ) {
					sBuff.append( "|" );
				}
			}
			name = sBuff.toString();
		} else {
			name = null;
		}
		updateAmbiguous();
		firePropertyChange( "nameList", oldList, this.nameList );
		firePropertyChange( "name", oldValue, this.name );
	}

	public String[] getNameList() {
		return this.nameList;
	}


	@Override
	protected void updateAmbiguous() {

		// Ambiguous when the inherited atoms holds more than one entry, the name contains '|', or
		// there is more than one residue offset.
		ambiguous = ( ( null != atoms ) && ( atoms.size() > 1 ) ) || ( ( null != name ) && ( -1 != name.indexOf( "|" ) ) ) || ( ( null != resOffset ) && ( resOffset.length > 1 ) );
	}

	/**
	 * @see Comparable#compareTo(T)
	 */
	public int compareTo( UnassignedAtom b ) {
		// Superclass order comes first; offsets and then the ambiguous flag only break ties.
		int result = super.compareTo( b );
		if ( 0 != result ) {
			return result;
		}
		// Skipped when both are null or share one array. Null counts as {0}, a shorter array sorts
		// first, then values compare by position, so null against {-1} returns 1 and, unlike
		// sameResOffset, order matters: {1, -1} sorts after {-1, 1}.
		if ( resOffset != b.resOffset ) {
			int[] aResOffset = this.resOffset;
			if ( null == aResOffset ) {
				aResOffset = new int[] { 0 };
			}
			int[] bResOffset = b.resOffset;
			if ( null == bResOffset ) {
				bResOffset = new int[] { 0 };
			}
			int aLength = aResOffset.length;
			int bLength = bResOffset.length;
			if ( aLength != bLength ) {
				return ( aLength < bLength ) ? ( -1 ) : ( 1 );
			}
			for ( int i = 0; i < aLength; i++ ) {
				if ( aResOffset[i] < bResOffset[i] ) {
					return -1;
				}
				if ( aResOffset[i] > bResOffset[i] ) {
					return 1;
				}
			}
		}
		if ( ambiguous != b.ambiguous ) {
			// Atoms that aren't ambiguous sort before ambiguous ones.
			return ( false == ambiguous ) ? ( -1 ) : ( 1 );
		}
		return 0;

	}


	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo( Object b ) {
		// Any other object is compared as an Atom by the superclass, so an object that isn't an
		// Atom throws ClassCastException.
		if ( b instanceof UnassignedAtom ) {
			return this.compareTo( (UnassignedAtom) b );
		}
		return super.compareTo( (Atom) b );
	}

}
