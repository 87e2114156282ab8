package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * A class to represent a moiety, which is a specific type of
 * molecular unit, such as a compound or an atomic residue.  A moiety is
 * expected to contain a list of Atom objects, as well as a unique id and
 * name.<br><br>
 * 
 * This implementation of Moiety uses a
 * java.util.TreeMap&lt;java.lang.Long, Atom&gt; to track all of the atoms
 * in the moiety.
 * 
 * @see Compound
 * @see Residue
 */
public class Moiety 
	extends UniqueIDSupport
	implements BoundDataElement,
	           SelfMappable,
	           WithUniqueID,
	           Comparable {

	/**
	 * Keyed by each atom's key. TreeMap iterates in ascending key order, so printing, toString and
	 * every "first match" search follow that order. The map is transient, so it is not serialized
	 * with the object.
	 */
	protected transient TreeMap<Long,Atom> atoms = new TreeMap<Long,Atom>();
	protected String comment = null;
	/**
	 * Created by the first addPropertyChangeListener call. While it is null, firePropertyChange
	 * does nothing.
	 */
	protected transient SwingPropertyChangeSupport changeManager = null;

	/**
	 * Compares two Moiety objects for equality.  The Atom lists are not 
	 * considered in this comparison.
	 *
	 * @param val The Moiety object to be compared.
	 *
	 * @return  true if the two object are equal in value, false otherwise.
	 */
	public boolean equals(Moiety val) {
		// Equality covers the inherited id state and the comment only, so two moieties holding
		// different atoms can be equal. Two null comments count as equal.
		if( ! super.equals(val) ) return false;
		if( (null == comment) && (null != val.comment) ) return false;
		if( (null != comment) && (null == val.comment) ) return false;
		if( null != comment ) {
			return comment.equals(val.comment);
		}
		return true;
	}

	/**
	 * Compares two objects for equality.  If the passed object is a a Moiety,
	 * then this passes the comparison to Moiety.equals(Moiety).  Classes
	 * that extend Moiety must override this method and compare against
	 * the supported objects within their re-write.
	 *
	 * @param val The Moiety object to be compared.
	 *
	 * @return  true if the two object are equal in value, false otherwise.
	 */
	public boolean equals(Object val) {
		if( val instanceof Moiety ) return equals((Moiety) val);
		return false;
	}

	/**
	 * This static method allows for a Study to be queried to determine if the
	 * specified moiety exists.  If it does, then that moiety is asked to print
	 * its atoms.
	 * Typical output looks like:<br><br>
	 * 
	 * <tt>A:  , H, N, C, O</tt><br><br>
	 * 
	 * For moieties that are not Residues,
	 * Moiety.printAtoms looks like:<br><br>
	 * 
	 * <tt>#3001:  , H, N, C, O</tt>
	 *
	 * @param study The data Study to be searched.
	 * @param moietyID The unique id of the Molecule to be printed.
	 */
	public static void printAtoms(Study study, long moietyID) {
		if( null == study ) return;
		Moiety moiety = study.getMoiety(moietyID);
		if( null == moiety ) return;
		moiety.printAtoms(study);
	}

	/**
	 * Prints out a quick list of the atoms.  This can be triggered from any
	 * Moiety object, but is most commonly directed at Compound or Residue
	 * objects.  For Residue objects, this looks like:<br><br>
	 * 
	 * <tt>A:  , H, N, C, O</tt><br><br>
	 * 
	 * For moieties that are not Residues,
	 * Moiety.printAtoms looks like:<br><br>
	 * 
	 * <tt>#3001:  , H, N, C, O</tt>
	 *
	 * @param study The data Study to use to name the atoms.
	 */
	public void printAtoms(Study study) {
		if( null == study ) return;
		if( this instanceof Residue ) {
			System.out.print("   "+study.residueName((Residue) this)+":  ");
		} else {
			System.out.print("   #"+getId()+":  ");
		}
		Iterator<Atom> iter = atoms.values().iterator();
		Atom atom = null;
		while(iter.hasNext()) {
			atom = iter.next();
			System.out.print(", "+study.siadName(atom));
		}
		System.out.println();
	}

	/**
	 * Sets a general-purpose comment for this Moiety.  This String can be
	 * used for many different purposes, such as the lai molecule code.
	 * 
	 * @param val The comment value for this Moiety.
	 */
	public void setComment(String val) {
		String oldValue = comment;
		comment = val;
		firePropertyChange("comment", oldValue, val);
	}

	/**
	 * Returns the general-purpose comment value for this Moiety.  This String can
	 * be used for many different purposes, such as the lai molecule code.  This 
	 * method will return null if no comment has been explicitly specified.
	 * 
	 * @return The comment value for this Moiety, or null if it has not been set.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Adds a Atom value to the molecule.
	 *
	 * @param val The Atom value to be added.
	 */
	public void add(Atom val) {
		if( null == val ) return;
		// An atom without an id gets one from getUniqueID and is bound to this moiety before its
		// key is read. The key, the stored atom and the addAtom event therefore all carry the
		// final id and moiety id. If a MolChangeListener observes setMoietyID, its handler calls
		// add on this moiety again with the same atom. That inner call stores the atom, and this
		// outer call then finds the equal entry and returns without a second event.
		if( ! val.idIsSet() ) val.setId(val.getUniqueID());
		if( val.getMoietyID() != id ) val.setMoietyID(id);

		Long key = (Long) val.getKey();
		// An existing key is accepted only for an equal atom, which is a no-op with no event. A
		// different atom under the same key throws DuplicateAtomIDException.
		if( atoms.containsKey(key) ) {
			Atom prevAtom = atoms.get(key);
			if( ! val.equals(prevAtom) ) {
				throw new DuplicateAtomIDException("atomID= "+val.getId()+" in moietyID= "+id);
			}
			return;
		}
		atoms.put(key, val);
		firePropertyChange("addAtom", null, val);
	}

	/**
	 * Returns the number of atoms associated with this molecule.
	 *
	 * @return The number of atoms associated with this molecule.
	 */
	public int size() {
		return atoms.size();
	}

	/**
	 * Returns whether or not this Moiety contains a specific atom.
	 *
	 * @param  atomID The ID of the Atom to be located.
	 *
	 * @return True if this Moiety contains the specific atom, false otherwise
	 */
	public boolean contains(long atomID) {
		// This value is the moiety id written into detached atoms and the listener's default for a
		// missing id. It is never reported as a member.
		if( -2147483648L == atomID ) return false;
		return atoms.containsKey(new Long(atomID));
	}

	/**
	 * Returns whether or not this Moiety contains a specific atom.
	 *
	 * @param  val The Atom to be located.
	 *
	 * @return True if this Moiety contains the specific atom, false otherwise
	 */
	public boolean contains(Atom val) {
		if( null == val ) return false;
		return contains(val.getId());
	}

	/**
	 * Loops through all of the Atom objects in this moiety attempting to match
	 * against the specified Atom.
	 * 
	 * @param  val The Atom to be compared.
	 *
	 * @return The matching Atom of this Moiety, or null if no match could be found
	 */
	public Atom findEquivalent(Atom val) {
		if( null == val ) return null;
		String valName = val.getName();
		if( null == valName ) return null;
		int[] resOffset = null;
		Atom testAtom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		// Only an UnassignedAtom supplies offsets. For any other atom, resOffset stays null, which
		// matchesAtom treats as the current residue.
		if( val instanceof UnassignedAtom ) {
			resOffset = ((UnassignedAtom) val).getResOffset();
		}
		while(iter.hasNext()) {
			testAtom = iter.next();
			if( matchesAtom(testAtom, valName, resOffset) ) {
				return testAtom;
			}
		}
		return null;
	}  // end of findEquivalent

	/**
	 * Creates a copy of the specified Atom within this Moiety.  The new
	 * copy will not have any bonds specified.
	 *
	 * @param val The Atom to be copied.
	 *
	 * @return The copy of the Atom data (which is associated with this Moiety).
	 */
	public Atom createAtom(Atom val) {
		if( null == val ) return null;
		Atom atom = null;
		if( val instanceof UnassignedAtom ) {
			UnassignedAtom from = (UnassignedAtom) val;
			// The copy is built only from the name, plus the offsets or member atoms, and takes
			// this moiety's id. Its own id is assigned by add.
			atom = new UnassignedAtom(id, from.getName());
			((UnassignedAtom) atom).setResOffset(from.getResOffset());
		} else if( val instanceof AmbiguousAtom ) {
			AmbiguousAtom from = (AmbiguousAtom) val;
			atom = new AmbiguousAtom(id, from.getAtoms());
		} else {
			atom = new Atom(id, val.getName());
		}
		if( null != atom ) {
			add(atom);
		}
		return atom;
	}

	/**
	 * Returns the Atom specified by the unique id.  If the atom is not associated
	 * with this Moiety, the method will return null.
	 *
	 * @param  atomID The unique id associated with the desired Atom.
	 *
	 * @return The Atom associated with the specified unique id, or null if the molecule
	 *         does not contain the atom.
	 */
	public Atom get(long atomID) {
		return atoms.get(new Long(atomID));
	}

	/**
	 * This is an exact class test, so UnassignedAtom, AmbiguousAtom and every other Atom subclass
	 * never match here.
	 */
	protected boolean matchesSpecificAtom(Atom val, String name) {
		if( (null != val) &&
			  (null != name) &&
				(val.getClass() == Atom.class) &&
				(name.equals(val.getName())) ) return true;
		return false;
	}

	protected boolean matchesAtom_OLD(AmbiguousAtom val, String name) {
		if( (null == val) || (null == name) ) return false;
		Atom testAtom = null;
		Iterator iter = val.iterator();
		while(iter.hasNext()) {
			testAtom = (Atom) iter.next();
			if( matchesSpecificAtom(testAtom, name) ) return true;
		}
		return false;
	}

	/**
	 * UnassignedAtom candidates apply their own name and offset test. Any other atom belongs to
	 * the current residue, so a non-trivial offset rules it out. Null or {0} can match; {1} or
	 * {0,1} cannot.
	 */
	protected boolean matchesAtom(Atom val, String name, int[] resOffset) {
		if( (null == val) || (null == name) ) return false;
		if( val instanceof UnassignedAtom ) {
			return ((UnassignedAtom) val).equals(name, resOffset);
		}
		if( (null != resOffset) &&
			  ((resOffset.length > 1) || (resOffset[0] != 0)) ) return false;
		if( val instanceof AmbiguousAtom ) {
			// An AmbiguousAtom matches on its own name, not on the names of the atoms it stands
			// for.
			return name.equals(val.getName());
		}
		return matchesSpecificAtom(val, name);
	}  // end of matchesAtom

	/**
	 * This method allows for the name pattern to contain ranges identifiers such as:<br>
	 * <ul>
	 *   <li>Q (matches QB, QG1, QG2, etc.)</li>
	 *   <li>QB (matches QB exactly - does not match QB2)</li>
	 *   <li>Q| (matches QB1, QD, Q1, etc.)<br>
	 *       <em><b>NOTE</b> throws an Exception if used as an UnassignedAtom name, but 
	 *       does handle the pattern otherwise OK</em></li>
	 * </ul>
	 *
	 * @param name
	 * @param resOffset
	 *
	 * @return An array of Atom objects that match the pattern in 'name', or null if no 
	 *         atoms match.
	 */
	public Atom[] get(String name, int[] resOffset) {
		// Returns null rather than an empty array when nothing matches. Results follow the map's
		// key order.
		Vector<Atom> atomVector = new Vector<Atom>();;
		Atom atom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			atom = iter.next();
			if( null == atom ) continue;
			if( matchesAtom(atom, name, resOffset) ) {
				atomVector.add(atom);
			}
		}
		if(atomVector.isEmpty()) {
			return null;
		}
		Atom[] atoms = atomVector.toArray(new Atom[atomVector.size()]);
		return atoms;
	}  // end of get(String name, int[] resOffset)

	/**
	 * This method searches through the molecule for an Atom with the specified
	 * name.<br><br>
	 * 
	 * <b>NOTE:</b> Atom objects are an exact type, so subtypes of this class
	 * (including UnassignedAtom and AmbiguousAtom) will NOT match against
	 * the search name.
	 *
	 * @param name The name to attempt to match.
	 *
	 * @return The matching Atom object, or null if no match could be found.
	 */
	public Atom getSpecificAtom(String name) {
		Atom atom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			atom = iter.next();
			if( matchesSpecificAtom(atom, name) ) {
				return atom;
			}
		}
		return null;
	}

	/**
	 * This method finds the first Atom contained in this Moiety that matches
	 * the criteria specified.  This method allows for the name to be an exact
	 * match of a real atom.
	 *
	 * @param name The name pattern that is to be matched.
	 * 
	 * @param resOffset An array of integers specifying the offset value for the 
	 *                  residue position that the atom is associated with.  If 
	 *                  null, then the atom is associated the 0 (current residue).
	 * 
	 * @return The first matching Atom object within this Moiety, or null if 
	 *         no match can be found.
	 */
	public Atom getSpecificAtom(String name, int[] resOffset) {
		Atom testAtom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			testAtom = iter.next();
			if( matchesAtom(testAtom, name, resOffset) ) {
				return testAtom;
			}
		}
		return null;
	}

	/**
	 * This method searched through the molecule for an AmbiguousAtom with the
	 * specified name.  The name must match the name of the AmbiguousAtom (as
	 * opposed to one of the specific atoms that the the ambiguous atom represents).
	 *
	 * @param name The name to attempt to match.
	 *
	 * @return The matching AmbiguousAtom object, or null if no match could be found.
	 */
	public AmbiguousAtom getAmbiguousAtom(String name) {
		Object obj = null;
		AmbiguousAtom atom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			obj = iter.next();
			if( obj instanceof AmbiguousAtom ) {
				atom = (AmbiguousAtom) obj;
				// name must not be null, because it is dereferenced for each AmbiguousAtom found.
				if( name.equals(atom.getAmbiguousName()) ) {
					return atom;
				}
			}
		}
		return null;
	}  // end of getAmbiguousAtom

	/**
	 * This method searched through the molecule for AmbiguousAtom objects with 
	 * the specified name.  The name must match the name of the AmbiguousAtom
	 * (as opposed to one of the specific atoms that the the ambiguous atom represents).
	 *
	 * @param name The name to attempt to match.
	 *
	 * @return The matching AmbiguousAtom objects, or null if no match could be found.
	 */
	public AmbiguousAtom[] getAmbiguousAtoms(String name) {
		Object obj = null;
		Vector<Atom> vector = new Vector<Atom>();
		AmbiguousAtom atom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			obj = iter.next();
			if( obj instanceof AmbiguousAtom ) {
				atom = (AmbiguousAtom) obj;
				if( name.equals(atom.getAmbiguousName()) ) {
					vector.add(atom);
				}
			}
		}
		if(vector.isEmpty()) {
			return null;
		}
		AmbiguousAtom[] atoms = vector.toArray(new AmbiguousAtom[vector.size()]);
		return atoms;
	}  // end of getAmbiguousAtoms

	/**
	 * Finds the first atom in the specified Atom array that is not present
	 * in the set of used atoms.
	 *
	 * @param atoms The Atom objects to test.
	 *
	 * @param usedAtoms A set of Atom objects that are already used.  This set
	 *                  is used as a simple LUT (where the keys are the atom ids).
	 *
	 * @return The first unused Atom object within the array, or null if all
	 *         of the atoms are in the set.
	 */
	public Atom getUnusedAtom(Atom[] atoms, HashMap<Long, Boolean> usedAtoms) {
		if( (null == usedAtoms) || (null == atoms) ) return null;
		for(Atom atom: atoms ) {
			if( null == atom ) continue;
			// An atom is used here only when its id key maps to true. An absent key or a false
			// value means unused.
			if( ! Boolean.TRUE.equals(usedAtoms.get(atom.getId())) ) {
				return atom;
			}
		}
		return null;
	}  // end of getUnusedAtom(Atom[], HashMap<Long, Boolean>)

	/**
	 * This method finds the first Atom matching the search pattern within this
	 * Moiety.  Once an Atom is located, it is flagged as used using the specified
	 * LUT (Lookup Table).  This method allows for the name to be a search pattern
	 * or an exact match of a real atom.  This method uses the search parameters
	 * specified by the Atom argument (name only works for real atom - not 
	 * 'search-only' atoms).  If no unused match exists, a new Atom is created
	 * and added to the target moiety.
	 *
	 * @param atom The Atom search object to use.
	 *
	 * @param study The Study used to locate the residue at an offset position.
	 *
	 * @param usedAtoms The LUT (Lookup Table) to use when determining if an atom match
	 *                  has been used already.  This value can be null.  The Long values
	 *                  of this table are the unique ids.  A true value associated with
	 *                  an id key means that the atom has been used already.  An absent
	 *                  key or a false value associated with the key means that the atom
	 *                  has not been used.
	 *
	 * @return The first matching Atom object within this Moiety (or a newly
	 *         created one), or null if the arguments are invalid.
	 */
	public Atom getUnusedAtom(Atom atom, Study study, HashMap<Long, Boolean> usedAtoms) {
		if( (null == study) || (null == atom) ) return null;
		String[] atomNames = null;
		int[] resOffsets = null;
		Atom assignedAtom = null;

		if( atom instanceof UnassignedAtom ) {
			atomNames = ((UnassignedAtom) atom).getNameList();
			resOffsets = ((UnassignedAtom) atom).getResOffset();
		} else if( atom instanceof AmbiguousAtom ) {
			atomNames = ((AmbiguousAtom) atom).getAtomNames();
		} else {
			atomNames = new String[] { atom.getName() };
		}
		if( null == atomNames ) return null;
		if( null == resOffsets ) {
			resOffsets = new int[] { 0 };
		}
		Atom[] testAtoms = null;
		Atom unusedAtom = null;
		Moiety targetMoiety = null;

		String originName = atom.getName();

		// The neighbouring residue of the same segment is searched only when there is a single
		// name and a single non-zero offset and this is a Residue. For example, resID 12 with
		// offset -1 searches residue 11. The offset is dropped (null) there, because the atom is
		// local to that residue.
		if( (1 == atomNames.length) &&
				(1 == resOffsets.length) &&
				(0 != resOffsets[0]) &&
				(this instanceof Residue) ) {
			Residue baseResidue = (Residue) this;
			Segment segment = study.getSegment(baseResidue);
			Residue offsetResidue = segment.get(baseResidue.getResID()+resOffsets[0]);
			if( null != offsetResidue ) {
				targetMoiety = offsetResidue;
				testAtoms = targetMoiety.get(originName, null);
			}
		}
		// This path is used when no neighbour lookup applies or the neighbouring residue is
		// absent. The offsets are kept so that UnassignedAtoms in this moiety carrying the same
		// offsets can match.
		if( null == targetMoiety ) {
			targetMoiety = this;
			testAtoms = targetMoiety.get(originName, resOffsets);
		}

		unusedAtom = targetMoiety.getUnusedAtom(testAtoms,
				(null == usedAtoms) ? new HashMap<Long, Boolean>() : usedAtoms);
		if( null == unusedAtom ) {
			if( atom instanceof UnassignedAtom ) {
				UnassignedAtom newAtom = new UnassignedAtom();
				newAtom.setNameList(atomNames);
				// A new UnassignedAtom keeps its offsets only when it is stored in this moiety and
				// they are more than a single 0. One stored in the neighbouring residue is already
				// at offset 0 relative to that residue.
				if( (null != resOffsets) &&
						(this == targetMoiety) &&
						((resOffsets.length > 1) || (0 != resOffsets[0])) ) {
					newAtom.setResOffset(resOffsets);
				}
				unusedAtom = newAtom;
			} else if( atom instanceof AmbiguousAtom ) {
				AmbiguousAtom newAtom = new AmbiguousAtom();
				Atom[] atoms = ((AmbiguousAtom) atom).getAtoms();
				for( Atom atm: atoms ) {
					newAtom.addAtom(atm);
				}
				unusedAtom = newAtom;
			} else {
				unusedAtom = new Atom();
				unusedAtom.setName(atom.getName());
			}
			// add assigns the unique id, so this must run before the id is recorded in usedAtoms
			// below.
			targetMoiety.add(unusedAtom);
		}
		if( null != usedAtoms ) {
			// Marking the returned atom lets a later call with the same table pick the next match,
			// or create another atom, instead of returning this one again.
			usedAtoms.put(unusedAtom.getId(), Boolean.TRUE);
		}
		return unusedAtom;
	}  // end of getUnusedAtom(Atom, Study, HashMap<Long, Boolean>)

	/**
	 * Returns a String representation of this Moiety object.  This consists
	 * of a header line followed by a line for each atom containing the id
	 * value and the name value.
	 * 
	 * @return A String representation of this Moiety object.
	 */
	public String toString() {
		StringBuffer sBuff = new StringBuffer(this.getClass().getName()+"["+id+"]:\n");
		sBuff.append(String.format("   %5s %16s %n", "Id", "Name"));
		Atom atom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			atom = iter.next();
			StringBuffer atomName = new StringBuffer(atom.getName());
			if( atom instanceof UnassignedAtom ) {
				int[] offsets = (( UnassignedAtom) atom).getResOffset();
				if( (null != offsets) &&
						( offsets.length > 0) &&
						((offsets[0] != 0) || (offsets.length > 1)) ) {
					// For example, offsets {-1} print as "HA:-1" and {0,1} as "HA:0|1". A single 0
					// offset adds nothing.
					atomName.append(":");
					for( int i = 0; i < offsets.length; i++ ) {
						atomName.append(offsets[i]);
						if( i+1 < offsets.length ) atomName.append("|");
					}
				}
			}
			sBuff.append(String.format("   %5d %16s%n", atom.getId(), atomName.toString()));
		}  // end of iter.hasNext() while loop
		return sBuff.toString();
	}  // end of toString()

	/**
	 * Removes all of the Atom objects that have been associated with this molecule,
	 * without performing any other actions with the objects (e.g. they are not
	 * properly 'deleted' - just removed from this molecule).
	 */
	public void clear() {
		atoms.clear();
		// Unlike remove, the cleared atoms keep their moiety id. One clearAtom event fires, with
		// null old and new values.
		firePropertyChange("clearAtom", null, null);
	}

	/**
	 * Removes the specific atom from this moiety.  No action is taken if the 
	 * Atom object is not associated with this Moiety.
	 *
	 * @param val The Atom to be removed.
	 */
	public void remove(Atom val) {
		if( null == val ) return;
		if( contains(val) ) {
			atoms.remove(val.getKey());
			val.setMoietyID(-2147483648L);
			firePropertyChange("removeAtom", val, null);
		}
	}

	/**
	 * Removes the specific atom from this moiety.  No action is taken if the 
	 * atomID is not associated with an Atom in this Moiety.
	 *
	 * @param atomID The id of the Atom to be removed.
	 */
	public void remove(int atomID) {
		Atom atomRemoved = atoms.remove(new Long(atomID));
		if( null != atomRemoved ){
			atomRemoved.setMoietyID(-2147483648L);
			firePropertyChange("removeAtom", atomRemoved, null);
		}
	}

	/**
	 * Fetches an iterator for the atom objects associated with this molecule.
	 *
	 * @return  An iterator for the atoms contained within this molecule.
	 */
	public Iterator<Atom> iterator() {
		// Removing through this iterator also detaches the atom and fires removeAtom, the same as
		// remove(Atom).
		return new ValuesIterator();
	}  // end of iterator()

	/**
	 * Compares two Moiety objects.<br><br>

	 * If the specified object is a Residue and this object is not,
	 * then this object is always sorted after it.
	 * Ordering is first determined by id.  If those values are equivalent,
	 * then the values of the comment are compared.
	 *
	 * @param the value Moiety object to compare with.
	 *
	 * @return -1 if this value is sorted before the specified value,
	 *  0 if the values are both equivalent, and 1 if this value is sorted
	 * after the specified object.
	 */
	public int compareTo(Moiety val) {
		// Residues sort before other moieties. After the inherited id order, a null comment sorts
		// before a non-null one.
		if( (val instanceof Residue) && ! (this instanceof Residue) ) return 1;
		int result = super.compareTo(val);
		if( 0 != result ) return result;
		if( null == comment ) {
			if( null == val.comment ) return 0;
			return -1;
		}
		if( null == val.comment ) return 1;
		return (comment.compareTo(val.comment));
	}

	/**
	 * Compares two objects.  If the passed object is a a Moiety,
	 * then this passes the comparison to Moiety.compareTo(Moiety).  Classes
	 * that extend Moiety must override this method and compare against
	 * the supported objects within their re-write.
	 *
	 * @param val The Moiety object to be compared.
	 *
	 * @return  If the object under test is a Moiety, then the method will return
	 * a value of -1 if this value is sorted before the specified value,
	 * 0 if the values are both equivalent, and 1 if this value is sorted
	 * after the specified object.  If the passed value is not a Moiety
	 * object, then this method returns -1 indicating that the passed
	 * object is not recognized.
	 */
	public int compareTo(Object val) {
		if( val instanceof Moiety ) return compareTo((Moiety) val);
		// This object always sorts before anything that is not a Moiety, null included.
		return -1;
	}  // end of compareTo

	private class ValuesIterator
		implements Iterator<Atom> {

		private Iterator<Atom> iter = null;
		private Atom lastObj = null;

		public ValuesIterator() {
			iter = atoms.values().iterator();
		}
		public boolean hasNext() {
			if( null == iter ) return false;
			return (iter.hasNext());
		}
		public Atom next() {
			if( null == iter ) return null;
			lastObj = iter.next();
			return lastObj;
		}
		public void remove() {
			if( null == iter ) throw new IllegalStateException("atoms.entrySet() not initialized");
			// lastObj is cleared after each removal, so a second remove without a next call throws
			// here.
			if( null == lastObj ) throw new IllegalStateException("Must call next() before each remove()");
			iter.remove();
			// The atom leaves the map before its moiety id is reset and the event fires, so
			// listeners already see it gone.
			lastObj.setMoietyID(-2147483648L);
			firePropertyChange("removeAtom", lastObj, null);
			lastObj = null;
		}
	}  // end of ValuesIterator class


	protected void firePropertyChange(String propertyName, 
			Object oldValue, Object newValue) {
		if( changeManager != null ) {
			changeManager.firePropertyChange(propertyName, 
					oldValue, newValue);
		}
	}  // End of firePropertyChange()


	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// synchronized keeps two concurrent first listeners from creating two support objects.
		// With this constructor, events are delivered on the thread that fires them.
		if( changeManager == null ) {
			changeManager = new SwingPropertyChangeSupport(this);
		}
		changeManager.addPropertyChangeListener(listener);
	}  // end of addPropertyChangeListener()

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if( changeManager != null ) {
			changeManager.removePropertyChangeListener(listener);
		}
	}  // end of removePropertyChangeListener()

	public PropertyChangeListener[] getPropertyChangeListeners() {
		if( changeManager != null ) {
			return changeManager.getPropertyChangeListeners();
		}
		// Returns an empty array, never null, when no listener was ever added.
		return new PropertyChangeListener[0];
	}

}  // end of Moiety class
