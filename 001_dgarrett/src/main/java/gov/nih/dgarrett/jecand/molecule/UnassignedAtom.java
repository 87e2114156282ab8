package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Keeps name and nameList in step: name is the "|"-joined form of nameList, and setting either
 * rebuilds the other and recomputes ambiguous.
 */
public class UnassignedAtom extends AmbiguousAtom implements BoundDataElement, SelfMappable, WithUniqueID, Comparable {

	protected long            assignedAtomID = Long.MIN_VALUE;
	protected String          []nameList       = null;
	protected int             []resOffset      = null;

	public UnassignedAtom() {
		this(Long.MIN_VALUE,null);
	}
	public UnassignedAtom(long newMoietyID, String newName) {
		setMoietyID(newMoietyID);
		setName(newName);
	}

	/** This method returns the number of individual atoms defined in the
	  * assignment.
	  */
	public int size() {
		// If the superclass holds at most one atom, the count comes from the "|"-separated names
		// instead.
		int sz = super.size();
		if(sz <=1 && null != nameList) {
			sz = nameList.length;
		}
		return sz;
	}


	/** Returns a name shifted to the left by the specified number of atoms */
	public String getLeftShiftedName(int count) {
		if(null == nameList) {
			return null;
		}
		// Rotates the name list left, e.g. nameList {"A","B","C"} with count 1 gives "B|C|A".
		// count is expected to be zero or positive so that i % length stays a valid index.
		int limit = count + nameList.length;
		StringBuilder sBuff = new StringBuilder(64);
		int fromPos;
		for(int i=count;i<limit;i++) {
			if(sBuff.length()>0) {
				sBuff.append("|");
			}
			fromPos = i % nameList.length;
			sBuff.append(nameList[fromPos]);
		}
		return sBuff.toString();
	}

	/** Reverse the the atom order by shift the atom names to the left by count atoms */
	public void reverseAtomOrder(int count) {
		// There is nothing to rotate when there are no names or the count is zero.
		if(null == nameList
			|| 0 == nameList.length
			|| 0 == count) {
			return;
		}
		String shiftedName = getLeftShiftedName(count);
		String ambigName = getAmbiguousName();
		// The name is replaced only when the rotation differs from the current ambiguous name, so
		// an unchanged rotation fires no name events.
		if(null != ambigName
			&& null != shiftedName
			&& ! ambigName.equals(shiftedName)) {
			setName(shiftedName);
		}
	}

	/** Tests to see if two residue offset arrays are identical */
	public static boolean sameResOffset(int[] aOffset, int[] bOffset) {
		// null, an empty array and {0} all mean "no offset" and count as equal. Single offsets are
		// compared by value.
		if(       (null == aOffset && null == bOffset)
			|| (null == aOffset && (0 == bOffset.length || (1 == bOffset.length && 0 == bOffset[0])))
			|| (null == bOffset && (0 == aOffset.length || (1 == aOffset.length &&  0 == aOffset[0])))
			|| (null != aOffset && null != bOffset && (0 == aOffset.length && 0 == bOffset.length))
			|| (null != aOffset && null != bOffset && (1 == aOffset.length && 1 == bOffset.length) && (aOffset[0] == bOffset[0]))) {
			return true;
		}
		// Longer arrays are compared as unordered sets of values, so {1,-1} matches {-1,1}.
		if(null != aOffset
			&& null != bOffset
			&& (aOffset.length == bOffset.length)
			&& (1 != aOffset.length || aOffset[0] == bOffset[0])) {
			// Sorting works on clones so the callers' arrays keep their order.
			int[] aClone = (int[]) aOffset.clone();
			Arrays.sort(aClone);
			int[] bClone = (int[]) bOffset.clone();
			Arrays.sort(bClone);
			for(int i=0;i<aClone.length;i++) {
				if(aClone[i] != bClone[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/** This method now insists on the residue offset matching */
	public boolean equalsNameInList(String bName, int []bResOffset) {
		// Matches bName against any single name in the list, or against the full joined name, but
		// only when the offsets agree.
		if( ! sameResOffset(resOffset, bResOffset)
			|| null == nameList
			|| null == bName) {
			return false;
		}
		for(int i=0;i<nameList.length;i++) {
			if(bName.equals(nameList[i])) {
				return true;
			}
		}
		return bName.equals(name);
	}

	/** This method now insists on the residue offset matching */
	public boolean equals(String bName, int []bResOffset) {
		// An exact name match is required, and two null names count as equal.
		if( ! sameResOffset(resOffset, bResOffset)
			|| (name == null && bName != null)
			|| (name != null && bName == null)) {
			return false;
		}
		if(name != null && ! name.equals(bName)) {
			return false;
		}
		return true;
	}

	/** Could account for an the name ordering of an ambiguous atom */
	public boolean equals(UnassignedAtom b) {
		// The nameList fields must be both null or both non-null. comment is compared only when
		// this atom has one.
		if(null != b
			&& ambiguous == b.ambiguous
			&& equals(b.name,b.resOffset)
			&& (nameList == null || b.nameList != null)
			&& (nameList != null || b.nameList == null)) {
			if( ! super.equals(b)) {
				return false;
			} else if(comment != null && ! comment.equals(b.comment)) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	public boolean equals(Object b) {
		if(b instanceof UnassignedAtom) {
			return equals((UnassignedAtom) b);
		}
		return false;
	}
	/**
	 * Returns the bonds the superclass already holds, if any. Otherwise returns null, never an
	 * empty array, when any offset is nonzero, when no moiety or monomer is found, or when no
	 * bonded atom is found.
	 */
	public Atom []getBonds() {
		Atom []results = super.getBonds();
		if(null != results && results.length > 0) {
			return results;
		}
		String []atmAList = getNameList();
		int []resOffset = getResOffset();
		if(null != resOffset && resOffset.length > 0) {
			for(int offset : resOffset) {
				if(0 != offset) {
					return null;
				}
			}
		}
		Moiety moiety = study.getMoiety(this);
		Monomer monomer = study.getMonomer(moiety);
		if(null == moiety || null == monomer) {
			return null;
		}
		ArrayList bondList = new ArrayList(16);
		String atmB;
		String []atmBList;
boolean atomsBonded =false, skipTestAtom=false;
		Iterator<Atom>iter = moiety.iterator();
		while(iter.hasNext()) {
			Atom testAtom = iter.next();
			skipTestAtom = false;
			resOffset = (testAtom instanceof UnassignedAtom) ? ((UnassignedAtom) testAtom).getResOffset() : null;
			if(null != resOffset && resOffset.length > 0) {
				for(int offset : resOffset) {
					if(0 != offset) {
						skipTestAtom = true;
					}
				}
			}
			if(skipTestAtom == true) {
				continue;
			}
			// Each possible name of an ambiguous test atom is tried.
			if(testAtom instanceof UnassignedAtom) {
				atmBList = ((UnassignedAtom) testAtom).getNameList();
			} else if(testAtom instanceof AmbiguousAtom) {
				atmBList = ((AmbiguousAtom) testAtom).getAtomNames();
			} else {
				atmBList = new String[1];
				atmBList[0] = testAtom.getName();
			}
			atomsBonded = false;
			// Both loops stop at the first bonded name pair, so each test atom is added at most
			// once.
			for(int aIndx=0;aIndx<atmAList.length && ! atomsBonded;aIndx++) {
				String atmA = atmAList[aIndx];
				for(int bIndx=0;bIndx<atmBList.length && ! atomsBonded;bIndx++) {
					atmB = atmBList[bIndx];
					if(! bondList.contains(testAtom)
						&& monomer.areBonded(atmA,atmB)) {
						bondList.add(testAtom);
						atomsBonded = true;
					}
				}
			}
		}
		if(0 == bondList.size()) {
			return null;
		}
		return (Atom []) bondList.toArray(new Atom[bondList.size()]);
	}

	/** Set the assignedAtomID and notify listeners */
	public void setAssignedAtomID(long value) {
		// The old value is captured before assignment so listeners receive both values.
		Long oldValue = new Long(assignedAtomID);
		assignedAtomID = value;
		firePropertyChange("assignedAtomID", oldValue, new Long(value));
	}
	/** Return the assignedAtomID */
	public long getAssignedAtomID() {
		return assignedAtomID;
	}

	/** Set the resOffset and notify listeners */
	public void setResOffset(int []value) {
		int []oldValue = resOffset;
		// A null offset and {0} are both stored as null, which keeps sameResOffset and compareTo
		// consistent.
		if(null == value) {
			resOffset = null;
		} else 	if(1 == value.length && 0 == value[0]) {
			resOffset = null;
		} else {
			// The stored array is a clone, but getResOffset returns it directly, so callers must
			// not modify the result.
			resOffset = (int[]) value.clone();
		}
		updateAmbiguous();
		firePropertyChange("resOffset", oldValue, value);
	}
	public void setResOffset(int indx, int value) {
		// Offsets must already exist. ambiguous is not recomputed here because it depends only on
		// the array length, which does not change.
		Integer oldValue = new Integer(resOffset[indx]);
		resOffset[indx] = value;
		firePropertyChange("resOffset["+indx+"]", oldValue, new Integer(value));
	}
	/** Return the resOffset */
	public int []getResOffset() {
		return resOffset;
	}
	public int getResOffset(int indx) {
		return resOffset[indx];
	}

	/** Set the name and notify listeners */
	public void setName(String value) {
		String oldValue = name;
		String []oldList = nameList;
		name = value;
		if(null != name) {
			// The "|" is escaped because split takes a regex. Trailing empty names are dropped, so
			// "A|B|" gives {"A","B"}.
			nameList = name.split("\\|");
		} else {
			nameList = null;
		}
		// Runs after both fields are set, because it reads name.
		updateAmbiguous();
		firePropertyChange("name", oldValue, name);
		firePropertyChange("nameList", oldList, nameList);
	}
	/** Set the nameList and notify listeners */
	public void setNameList(String []value) {
		String oldValue = name;
		String []oldList = nameList;
		nameList = value;
		if(null != nameList) {
			// Joins the names with "|" in order, the inverse of the split in setName. The array is
			// stored as given.
			StringBuffer sBuff = new StringBuffer();
			for(int i=0;i<nameList.length;i++) {
				sBuff.append(nameList[i]);
				if(i+1 < nameList.length) {
					sBuff.append("|");
				}
			}
			name = sBuff.toString();
		} else {
			name = null;
		}
		updateAmbiguous();
		firePropertyChange("nameList", oldList, nameList);
		firePropertyChange("name", oldValue, name);
	}
	/** Return the nameList */
	public String []getNameList() {
		return nameList;
	}

	protected void updateAmbiguous() {
		// An atom is ambiguous if it has more than one member atom, a "|" in its name, or more
		// than one offset.
		ambiguous = (null != atoms && atoms.size()>1)
			|| (null != name && name.indexOf("|")!= -1)
			|| (null != resOffset && resOffset.length > 1);
	}

	/**
	 * After the superclass order, atoms are ordered by offsets (null counts as {0}), with shorter
	 * arrays first and then element by element. Unambiguous atoms sort before ambiguous ones.
	 */
	public int compareTo(UnassignedAtom b) {
		int result = super.compareTo(b);
		if(0 != result) {
			return result;
		}
		// The reference check skips the comparison when both arrays are the same array or both are
		// null.
		if(resOffset != b.resOffset) {
			// If one of the residue offsets are null then convert them both to an array of size 1 with a value equal to zero.
			int[] aResOffset = resOffset;
			if(null == aResOffset) {
				aResOffset = new int[]{0};
			}
			int[] bResOffset = b.resOffset;
			if(null == bResOffset) {
				bResOffset = new int[]{0};
			}
			int aLength = aResOffset.length;
			int bLength = bResOffset.length;
			if(aLength != bLength) {
				if(aLength < bLength) {
					return -1;
				}
				return 1;
			}
			for(int i=0;i<aLength;i++) {
				if(aResOffset[i] < bResOffset[i]) {
					return -1;
				} else 	if(aResOffset[i] > bResOffset[i]) {
					return 1;
				}
			}
		}
		if(ambiguous != b.ambiguous) {
			if( ! ambiguous) {
				return -1;
			}
			return 1;
		}
		return 0;
	}

	/** Uses compareTo(UnassignedAtom) for unassigned atoms and the
	  * Atom comparison for everything else.
	  */
	public int compareTo(Object b) {
		if(b instanceof UnassignedAtom) {
			return compareTo((UnassignedAtom) b);
		}
		// Any other argument must be an Atom, or the cast throws ClassCastException.
		return super.compareTo((Atom) b);
	}
}
