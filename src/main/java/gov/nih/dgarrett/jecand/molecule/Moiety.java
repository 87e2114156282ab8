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

public class Moiety extends UniqueIDSupport implements BoundDataElement, SelfMappable, WithUniqueID, Comparable {
	/**
	 * Sorted by key, so every "first match" search returns the matching atom with the lowest key.
	 * Atoms and listeners are transient and are not serialized.
	 */
	protected transient TreeMap<Long, Atom> atoms = new TreeMap<Long, Atom>();
	protected String comment = null;
	protected transient SwingPropertyChangeSupport changeManager = null;

	/**
	 * Compares the inherited identity plus the comment only; atoms are not compared. Two null
	 * comments are equal, and null never equals a non-null comment.
	 */
	public boolean equals(Moiety b) {
		if(									
			(super.equals(b)) &&
			((null != comment) || (null == b.comment)) &&
			((null == comment) || (null != b.comment))
		  ) {
			if(null != comment) {
				return comment.equals(b.comment);
			} else {
				return true;
			}
		}
		return false;
	}
	public boolean equals(Object b) {
		if(b instanceof Moiety) {
			return equals((Moiety)b);
		}
		return false;
	}
	
	
	public static void printAtoms(Study study, long moietyID) {
		if(null == study) { return; }
		Moiety moiety = study.getMoiety(moietyID);
		if(null != moiety) {
			moiety.printAtoms(study);
		}
	}
	public void printAtoms(Study study) {
		if(null == study) { return; }
		if(this instanceof Residue) {
			// Residues print by name and other moieties by id. Every atom, including the first, is
			// preceded by ", ".
			System.out.print("   " + study.residueName((Residue)this) + ":  ");
		} else {
			System.out.print("   #" + getId() + ":  ");
		}
		Iterator<Atom> atomItr = atoms.values().iterator();
		Atom atom = null;
		while(atomItr.hasNext()) {
			atom = atomItr.next();
			System.out.print(", " + study.siadName(atom) + "(" + atom.getId()+ ")");
		}
		System.out.println();

	}
	
	/* ********************************** Moiety Properties ******************************************
	 *   Moiety Properties 
	 * ***********************************************************************************************/
	public void setComment(String value) {
		String oldValue = comment;
		comment = value;
		// PropertyChangeSupport skips the event when the old and new values are equal and
		// non-null.
		firePropertyChange("comment", oldValue, value);
	}
	public String getComment() {
		return comment;
	}
	
	
	/* ********************************** Moiety Atoms ***********************************************
	 *   Moiety Atoms 
	 * ***********************************************************************************************/
	
	/**
	 * Return the number of atoms allocated into the moiety
	 */
	public int size() {
		return atoms.size();
	}
	
	/**
	 * If the key is not yet existing, add the atom value.
	 * 
	 * Else, if the previous atom value is equal to this one, ignore this atom.
	 * 
	 * Else throw a DuplicateAtomIDException
	 *  
	 * @param value
	 */
	public void add(Atom value) {
		if(null == value) {
			return;
		}
		
		// Set Atom Id as needed.
		if(!value.idIsSet()) {
			value.setId(value.getUniqueID());
		}
		// Set Atom Moiety ID as needed.
		if(value.getMoietyID() != id) {
			value.setMoietyID(id);
		}
		
		final Long key = (Long)value.getKey();

		if(atoms.containsKey(key)) {
			Atom prevAtom = atoms.get(key);
			// Re-adding an equal atom under the same key is a silent no-op with no event. A
			// different atom under that key throws and leaves the map unchanged.
			if(value.equals(prevAtom)) {
				return; // Atom already exists, nothing to do
			} else {
				throw new DuplicateAtomIDException("atomID= " + value.getId() + " in moietyID= " + id);
			}
		} else {
			atoms.put(key, value);
			// An event fires only on a real insert, with a null old value.
			firePropertyChange("addAtom", null, value);
		}
	}
	/**
	 * returns true if the atomID is present.
	 */
	public boolean contains(long atomID) {
		// This value is the moiety ID that removal assigns to detached atoms. It is never reported
		// as present.
		if(UNASSIGNED == atomID) { return false; }
		return atoms.containsKey(new Long(atomID));
	}
	/**
	 * returns true if an atom with value.getId() is present.
	 * @param value
	 */
	public boolean contains(Atom value) {
		if(null == value) { return false; }
		return contains(value.getId());
	}
	
	/**
	 * Find an atom in this moiety matching the name (and residue offsets) of the argument atom
	 * @param value
	 */
	public Atom findEquivalent(Atom value) {
		if(null == value) { return null; }
		String valueName = value.getName();
		if(null == valueName) { return null; }
		
		int[] resOffset = null;
		Atom testAtom = null;
		Iterator<Atom> atomsItr = atoms.values().iterator();

		// Only an UnassignedAtom template carries offsets. Other templates use null offsets and so
		// match only unoffset atoms.
		if(value instanceof UnassignedAtom) {
			resOffset = ((UnassignedAtom)value).getResOffset();
		}
		while(atomsItr.hasNext()) {
			testAtom = atomsItr.next();
			if(matchesAtom(testAtom, valueName, resOffset)) {
				return testAtom;
			}
		}
		return null;
	}
	
	/**
	 * Create a new atom in this moiety.
	 * @param value Template value for this atom; null returns null.
	 */
	public Atom createAtom(Atom value) {
		if(null == value) { return null; }
		Atom atom = null;
		if(value instanceof UnassignedAtom) {
			UnassignedAtom from = (UnassignedAtom)value;
			atom = new UnassignedAtom(id, from.getName());
			((UnassignedAtom)atom).setResOffset(from.getResOffset());
		} else if(value instanceof AmbiguousAtom) {
			AmbiguousAtom from = (AmbiguousAtom)value;
			atom = new AmbiguousAtom(id, from.getAtoms());
		} else {
			atom = new Atom(id, value.getName());
		}
		if(null != atom) {
			add(atom);
		}
		return atom;
	}
	
	/**
	 * Map {atomID} to {atom}
	 * @param key
	 */
	public Atom get(long key) {
		return atoms.get(new Long(key));
	}
	

	protected boolean matchesSpecificAtom(Atom atom, String name) {
		return (	(null != atom) &&
					(null != name) &&
					(atom.getClass() == Atom.class) &&	//  Exactly an Atom (not UnassignedAtom nor AmbiguousAtom)
					(name.equals(atom.getName()))
				);
	}

	/**
	 * Returns true if any atom of the ambiguous atom is a plain Atom with the given name.
	 * @param atom
	 * @param name
	 */
	protected boolean matchesAtom_OLD(AmbiguousAtom atom, String name) {
		if((null == atom) || (null == name)) { return false; }
		Atom testAtom = null;
		Iterator iter = atom.iterator();
		while(iter.hasNext()) {
			testAtom = (Atom)iter.next();
			if(matchesSpecificAtom(testAtom, name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * UnassignedAtom candidates decide for themselves via equals(name, resOffset). Other kinds
	 * match only when the offset is null or a single zero, so {0} can match a plain "CA" but {1}
	 * matches only unassigned atoms.
	 */
	protected boolean matchesAtom(Atom atom, String name, int[] resOffset) {
		if((null == atom) || (null == name)) { return false; }
		if(atom instanceof UnassignedAtom) {
			return ((UnassignedAtom)atom).equals(name, resOffset);
		} else if((null == resOffset) || ((resOffset.length <= 1) && (resOffset[0] == 0))){
			if(atom instanceof AmbiguousAtom) {
				return name.equals(atom.getName());
			} else {
				return matchesSpecificAtom(atom, name);
			}
		}
		return false;
	}
	
	/**
	 * Get all Atoms with the provided name and resOffset offsets
	 * @param name
	 * @param resOffset
	 */
	public Atom[] get(String name, int[] resOffset) {
		Vector<Atom> atomVector = new Vector<Atom>();
		Iterator<Atom> iter = atoms.values().iterator();
		Atom atom = null;
		while(iter.hasNext()) {
			atom = iter.next();
			if((null != atom) && matchesAtom(atom, name, resOffset)) {
				atomVector.add(atom);
			}
		}
		// Returns null rather than an empty array when nothing matches; getUnusedAtom accepts a
		// null candidate list.
		if(atomVector.isEmpty()) { return null; }
		return atomVector.toArray(new Atom[atomVector.size()]);
	}
	
	/**
	 * Return an Atom with the specified name, NOT a subclass of Atom that matches the name.
	 * @param name
	 */
	public Atom getSpecificAtom(String name) {
		Atom atom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			atom = iter.next();
			if(matchesSpecificAtom(atom, name) ) {
				return atom;
			}
		}
		return null;
	}
	
	/**
	 * Get the first atom matching a given name and resOffset.
	 * @param name
	 * @param resOffset
	 */
	public Atom getSpecificAtom(String name, int[] resOffset) {
		Atom testAtom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			testAtom = iter.next();
			if(matchesAtom(testAtom, name, resOffset)) {
				return testAtom;
			}
		}
		return null;
	}
	
	public AmbiguousAtom getAmbiguousAtom(String name) {
		Object obj = null;
		AmbiguousAtom atom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			obj = iter.next();
			if(obj instanceof AmbiguousAtom) {
				atom = (AmbiguousAtom)obj;
				if(name.equals(atom.getAmbiguousName())) {
					return atom;
				}
			}
		}
		return null;
	}
	/**
	 * Get all AmbiguousAtoms that have the specified ambiguousName.
	 * @param name
	 */
	public AmbiguousAtom[] getAmbiguousAtoms(String name) {
		Object obj = null;
		Vector<Atom> vector = new Vector<Atom>();
		AmbiguousAtom atom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			obj = iter.next();
			if(obj instanceof AmbiguousAtom) {
				atom = (AmbiguousAtom)obj;
				if(name.equals(atom.getAmbiguousName())) {
					vector.add(atom);
				}
			}
		}
		// Returns null rather than an empty array when nothing matches.
		if(vector.isEmpty()) { return null; }
		return vector.toArray(new AmbiguousAtom[vector.size()]);
	}
	
	/**
	 * Return the first of testAtoms whose id does not map to true in usedAtoms, or null if there is none.
	 * 
	 * @param testAtoms
	 * @param usedAtoms
	 */
	public Atom getUnusedAtom(Atom[] testAtoms, HashMap<Long, Boolean>  usedAtoms) {
		if((null == usedAtoms) || (null == testAtoms)) { return null; }
		for(Atom atom : testAtoms) {
			// An absent key or a false value means unused.
			if((null != atom) && (!Boolean.TRUE.equals(usedAtoms.get(atom.getId())))) {
				return atom;
			}
		}
		return null;
	}
	
	/**
	 * This method returns the best possible equivalent atom to originAtom that is not yet in
	 * usedAtoms.  If none exists, a new atom of the same kind is created and added to the
	 * target moiety (this one, or the offset residue for a single residue offset).
	 * The returned atom's id is recorded in usedAtoms.
	 * @param originAtom
	 * @param study
	 * @param usedAtoms
	 */
	public Atom getUnusedAtom(Atom originAtom, Study study, HashMap<Long, Boolean> usedAtoms) {
		if((null == study) || (null == originAtom)) { return null; }
		String[] atomNames = null;
		int[] resOffsets = null;
		Atom assignedAtom = null;
		
		if(originAtom instanceof UnassignedAtom) {
			atomNames = ((UnassignedAtom)originAtom).getNameList();
			resOffsets = ((UnassignedAtom)originAtom).getResOffset();
		} else if(originAtom instanceof AmbiguousAtom) {
			atomNames = ((AmbiguousAtom)originAtom).getAtomNames();
		} else {
			atomNames = new String[] {originAtom.getName()};
		}
		if(null == atomNames) { return null; }
		if(null == resOffsets) {
			// Missing offsets are treated as {0}, meaning no offset, for both the neighbour test
			// and the matching.
			resOffsets = new int[] {0};
		}
		
		Atom[] testAtoms = null;
		Atom unusedAtom = null;
		Moiety targetMoiety = null;
		String originName = originAtom.getName();
		
		// A single name with a single nonzero offset on a Residue is looked up in the neighbouring
		// residue of the same segment. For example, resID 10 with offset -1 targets residue 9,
		// where the plain name is matched with no offset. If that residue is absent, the lookup
		// falls back to this moiety using the offsets.
		if((1 == atomNames.length) && (1 == resOffsets.length) && (0 != resOffsets[0]) && (this instanceof Residue)) {
			Residue baseResidue = (Residue) this;
			Segment segment = study.getSegment(baseResidue);
			Residue offsetResidue = segment.get(baseResidue.getResID() + resOffsets[0]);
			if(null != offsetResidue) {
				targetMoiety = offsetResidue;
				testAtoms = targetMoiety.get( originName, null );	// Solve for a state with an unoffset reference name
			}
		}
		if(null == targetMoiety) {
			targetMoiety = this;
			testAtoms = targetMoiety.get( originName, resOffsets );	// Solve for a state reference name.
		}
		
		unusedAtom = targetMoiety.getUnusedAtom(testAtoms, (null == usedAtoms) ? new HashMap<Long, Boolean>() : usedAtoms );
		if(null == unusedAtom) {
			// Create a new atom matching the style of the originAtom
			if(originAtom instanceof UnassignedAtom) {
				UnassignedAtom atom = new UnassignedAtom();
				atom.setNameList(atomNames);
				// Offsets are stored on the new atom only when it stays in this moiety. In a
				// neighbouring residue the offset is already applied by choosing that residue.
				if((null != resOffsets) && (this == targetMoiety) && ((resOffsets.length > 1) || (0 != resOffsets[0])) ) {
					atom.setResOffset(resOffsets);
				}
				unusedAtom = atom;
				
			} else if(originAtom instanceof AmbiguousAtom) {
				AmbiguousAtom ambigAtom = new AmbiguousAtom();
				Atom[] atoms = ((AmbiguousAtom)originAtom).getAtoms();
				for(Atom atm : atoms) {
					ambigAtom.addAtom(atm);
				}
				unusedAtom = ambigAtom;	// Create ambiguous atom.
					
			} else {
				unusedAtom = new Atom();
				unusedAtom.setName(originAtom.getName());
				
			}
			// The new atom gets its id and moiety ID here, before that id is recorded in
			// usedAtoms.
			targetMoiety.add(unusedAtom);	// Assures owning & matching atom in moiety.
		}
		
		if(null != usedAtoms) {
			// The chosen atom is marked used whether it was found or created, so the next call
			// with the same map picks another.
			usedAtoms.put(unusedAtom.getId(), Boolean.TRUE);
		}
		return unusedAtom;
	}
	
	/**
	 * This is solely a convenience method to print the atoms and their ids in the moiety.
	 */
	public String toString() {
		StringBuffer sBuff = new StringBuffer( getClass().getName() + "[" + id + "]:\n");
		sBuff.append(String.format("   %5s %16s %n", "Id", "Name"));
		
		Atom atom = null;
		Iterator<Atom> iter = atoms.values().iterator();
		while(iter.hasNext()) {
			atom = iter.next();
			StringBuffer atomName = new StringBuffer(atom.getName());
			if(atom instanceof UnassignedAtom) {
				int[] offsets = ((UnassignedAtom)atom).getResOffset();
				// A suffix is added only for a nonzero or multiple offset. For example, {-1, 1}
				// prints as "HA:-1|1" and {0} prints no suffix.
				if((null != offsets) && (offsets.length > 0) && ((0 != offsets[0]) || (offsets.length > 1))) {
					atomName.append(":");
					for(int i = 0; i < offsets.length; i++) {
						atomName.append(offsets[i]);
						if((i + 1) < offsets.length) {
							atomName.append("|");
						}
					}
				}
			}
			sBuff.append(String.format("   %5d %16s%n", atom.getId(), atomName.toString()));
		}
		return sBuff.toString();

	}
	/**
	 * Remove all atoms in moiety
	 */
	public void clear() {
		atoms.clear();
		firePropertyChange("clearAtom", null, null);
	}
	/**
	 * Remove the atom in the Atoms
	 * @param value
	 */
	public void remove(Atom value) {
		if(null == value) { return; }
		
		if(contains(value)) {
			atoms.remove(value.getKey());
			value.setMoietyID( UNASSIGNED );
			firePropertyChange("removeAtom", value, null);
		}
	}
	/**
	 * Remove the atom in Atoms
	 * @param atomID
	 */
	public void remove(int atomID) {
		// The int id is widened to a long key.
		Atom atomRemoved = atoms.remove(new Long(atomID));
		if(null != atomRemoved) {
			atomRemoved.setMoietyID( UNASSIGNED );
			firePropertyChange("removeAtom", atomRemoved, null);
		}
	}

	/**
	 * Allow the interator to remove elements from this moiety's atoms TreeMap.
	 * Return an iterator to traverse all of the atom in the Moiety
	 */
	public Iterator<Atom> iterator() {
		return new ValuesIterator();
	}

	/**
	 * Removal through this iterator also detaches the atom and fires "removeAtom", unlike removing
	 * through atoms.values() directly.
	 */
	private class ValuesIterator implements Iterator<Atom> {
		private Iterator<Atom> iter = null;
		private Atom lastObj = null;
		public ValuesIterator() {
			this.iter = atoms.values().iterator();
		}
		public boolean hasNext() {
			if(null == iter) {
				return false;
			}
			return iter.hasNext();
		}
		public Atom next() {
			if(null == iter) {
				return null;
			}
			lastObj = iter.next();
			return lastObj;
		}
		public void remove() {
		   if(null == iter) { throw new IllegalStateException("atoms.entrySet() not initialized"); }
		   if(null == lastObj) { throw new IllegalStateException("Must call next() before each remove()"); }
		   iter.remove();	// Throws UnsupportedOperationException if the iterator does not support remove().
		   lastObj.setMoietyID( UNASSIGNED );
		   firePropertyChange("removeAtom", lastObj, null);
		   // Cleared so a second remove() without next() throws.
		   lastObj = null;
		}
	}
	
	/* ********************************** Comparable ******************************************
	 *   Comparable
	 * ****************************************************************************************/

	public int compareTo(Moiety b) {
		// A non-Residue compared with a Residue always sorts after it. Otherwise ordering is by
		// the inherited comparison, then by comment, with a null comment sorting first.
		if((b instanceof Residue) && !(this instanceof Residue)) { return 1; }
		int result = super.compareTo(b); if(0 != result) { return result; }
		if(null == this.comment) {
			if(null == b.comment) {
				return 0;
			}
			return -1;
		} 
		if(null == b.comment) { return 1; }
		return comment.compareTo(b.comment);
	}
	public int compareTo(Object b) {
		if(b instanceof Moiety) {
			return compareTo((Moiety)b);
		}
		// Any non-Moiety argument, including null, compares as greater than this moiety.
		return -1;
	}


	/**
	 * No events are delivered until a listener has been added, since the support object is created
	 * lazily.
	 */
	protected void firePropertyChange(String name, Object oldVal, Object newVal) {
		if(changeManager != null) {
			changeManager.firePropertyChange(name, oldVal, newVal);
		}
	}
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// This constructor notifies listeners on the calling thread, not the event dispatch
		// thread.
		if(changeManager == null) { changeManager = new SwingPropertyChangeSupport(this); }
		changeManager.addPropertyChangeListener(listener);
	}
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if(changeManager != null) {
			changeManager.removePropertyChangeListener(listener);
		}
	}
	public PropertyChangeListener[] getPropertyChangeListeners() {
		if(changeManager != null) {
			return changeManager.getPropertyChangeListeners();
		}
		// Never returns null.
		return new PropertyChangeListener[] { };
	}
}
