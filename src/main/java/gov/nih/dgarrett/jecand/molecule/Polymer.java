package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.SwingPropertyChangeSupport;

/** A Polymer is a named collection of Monomers, together with the bonds that link one Monomer to another. For example, it may be the saccharide TD-Gal or the protein alpha-lactalbumin or the double-stranded DNA fragment AATTCCGG.
 */
public class Polymer extends UniqueIDSupport implements BoundDataElement, SelfMappable, WithUniqueID, Comparable {
    /** The monomers in this Polymer mapped by their IDs and names */
    protected HashMap<Object,Monomer> monomers=new HashMap<Object,Monomer>();
    /** The name of this polymer (for example, Sucrose) */
    protected String name=null;
    /** The HalfBonds that connect Monomers of this polymer, mapped by the Atom they start from */
    protected HashMap<String,HalfBond> bondsBetweenMonomers=null;
    /** Notes or comments on this polymer */
    protected String comment=null;
    /** The manager of all property change listeners */
    protected transient SwingPropertyChangeSupport changeManager=null;

    /**
     * bondsBetweenMonomers stays null until the first addBondsBetweenMonomers call.
     */
    public Polymer() { super(); }

    /** Returns whether the given two independent atoms are bonded to each other.
     * @param atomA an independent Atom
     * @param residueA the Residue of atomA
     * @param atomB an independent Atom
     * @param residueB the Residue of atomB
     * @return true if the atoms are bonded
     */
    public boolean areBonded(Atom atomA, Residue residueA, Atom atomB, Residue residueB) {
	//sanity checks
	if(null==atomA || null==residueA || Atom.class!=atomA.getClass()) return false;
	// Only the exact Atom class counts as independent; an AmbiguousAtom or any other subclass
	// returns false here.
	if(null==atomB || null==residueB || Atom.class!=atomB.getClass()) return false;
	//figure out if the atoms are in the same monomer of linked monomers
	if(residueA.getId()==residueB.getId()) { //they are in the same monomer
	    // Equal IDs are taken to mean the same Residue; the assertion checks this only when
	    // assertions are enabled.
	    assert(residueA.equals(residueB));
	    // Both atoms share one Monomer, so the bond is looked up by atom name in that Monomer's
	    // own bond table.
	    Monomer monomer=this.get(residueA.getMonomerID());
	    if(null==monomer) return false;
	    return monomer.areBonded(atomA.getName(), atomB.getName());
	} //end if they are in the same monomer
	else { //they are in different monomers
	    // Integer.MIN_VALUE marks an unset residue number; without both numbers no sequence
	    // distance can be computed.
	    int resIDA=residueA.getResID(); int resIDB=residueB.getResID();
	    Monomer monomerA=this.get(residueA.getMonomerID());
	    Monomer monomerB=this.get(residueB.getMonomerID());
	    if(null==monomerA || null==monomerB || Integer.MIN_VALUE==resIDA || Integer.MIN_VALUE==resIDB) return false; //no monomers or no resIDs
	    // Cross-monomer bonds are keyed by atom name alone, one HalfBond per name. The offset must
	    // match the residue distance: an offset of 1 on atomA in residue 5 reaches atomB only in
	    // residue 6.
	    HalfBond halfBond=this.getBondsBetweenMonomers(atomA.getName());
	    if(null!=halfBond) {
		if(atomB.equals(halfBond.getAtomTo()) && resIDB-resIDA==halfBond.getSequenceOffset()) return true; //atomA links to atomB
	    } //end if the first Atom has a bond to the second Atom across two Residues
	    // The bond may be stored from atomB's side instead, with the distance taken the other way.
	    halfBond=this.getBondsBetweenMonomers(atomB.getName());
	    if(null!=halfBond) {
		if(atomA.equals(halfBond.getAtomTo()) && resIDA-resIDB==halfBond.getSequenceOffset()) return true; //atomB links to atomA
	    } //end if the second Atom has a bond to the first Atom across two Residues
	} //end if they are in different Residues
	return false;
    }
    /** Returns whether the given independent Atom is bonded to any of the given dependent Atoms.
     * @param atomA an independent Atom
     * @param residueA the Residue of atomA
     * @param atomsB an array of dependent Atoms that are all in the same Residue
     * @param study the Study that contains atoms
     * @return true if atomA is bonded to one of atomsB
     */
    public boolean areBonded(Atom atomA, Residue residueA, Atom[] atomsB, Study study) {
	// residueA is not checked here; the four-argument overload returns false for a null Residue.
	if(null==atomA || null==atomsB || null==study) return false;
	Residue residueB=null;
	// Null entries and atoms without a Residue are skipped, and the first bonded pair ends the
	// search.
	for(int i=0; i<atomsB.length; i++) {
	    residueB=study.getResidue(atomsB[i]);
	    if(null!=atomsB[i] && null!=residueB && this.areBonded(atomA, residueA, atomsB[i], residueB)) return true; //atomA and one of the atoms in atomsB are bonded
	} //end for each of the atoms in atomsB
	return false;
    }
    /** Returns whether any Atom of the first set is bonded to any Atom of the second set.
     * @param atomsA an array of dependent Atoms that are all in the same Residue
     * @param atomsB an array of dependent Atoms that are all in the same Residue
     * @param study the Study that contains atoms
     * @return true if any pair of atoms is bonded
     */
    public boolean areBonded(Atom[] atomsA, Atom[] atomsB, Study study) {
	if(null==atomsA || null==atomsB || null==study) return false;
	Residue residueA=null; Residue residueB=null;
	for(int a=0; a<atomsA.length; a++) {
	    // The residue of each atomsB entry is looked up again for every atomsA entry, so the cost
	    // is atomsA.length times atomsB.length lookups.
	    residueA=study.getResidue(atomsA[a]);
	    if(null==atomsA[a] || null==residueA) continue;
	    for(int b=0; b<atomsB.length; b++) {
		residueB=study.getResidue(atomsB[b]);
		if(null!=atomsB[b] && null!=residueB && this.areBonded(atomsA[a], residueA, atomsB[b], residueB)) return true; //one of atomsA and one of atomsB are bonded
	    } //end for each of the atoms in atomsB
	} //end for each of the atoms in atomsA
	return false;
    }
    /** Returns whether the given two atoms are bonded to each other.
     * @param atomA an independent Atom or dependent Atoms with the same Residue
     * @param atomB an independent Atom or dependent Atoms with the same Residue
     * @param study the Study that contains atoms
     * @return true if the atoms are bonded
     */
    public boolean areBonded(Atom atomA, Atom atomB, Study study) {
	// The exact Atom class is independent, and an AmbiguousAtom stands for its set of dependent
	// atoms. Any other mix, such as a different Atom subclass, returns false.
	if(null==atomA || null==atomB || null==study) return false;
	if(Atom.class==atomA.getClass() && Atom.class==atomB.getClass()) { //they are independent atoms
	    return this.areBonded(atomA, study.getResidue(atomA), atomB, study.getResidue(atomB));
	} //end if they are between two independent atoms
	else if(Atom.class==atomA.getClass() && atomB instanceof AmbiguousAtom) { //atomA is independent and atomB is ambiguous
	    return this.areBonded(atomA, study.getResidue(atomA), ((AmbiguousAtom)atomB).getAtoms(), study);
	} //end if they are between an independent atom and a dependent atom
	else if(Atom.class==atomB.getClass() && atomA instanceof AmbiguousAtom) { //atomB is independent and atomA is ambiguous
	    return this.areBonded(atomB, study.getResidue(atomB), ((AmbiguousAtom)atomA).getAtoms(), study);
	} //end if they are between a dependent atom and an independent atom
	else if(atomA instanceof AmbiguousAtom && atomB instanceof AmbiguousAtom) { //they are dependent atoms
	    return this.areBonded(((AmbiguousAtom)atomA).getAtoms(), ((AmbiguousAtom)atomB).getAtoms(), study);
	} //end if they are between two dependent atoms
	else return false;
    }

    /**
     * Only the inherited identity, name and comment are compared; monomers and bonds are not.
     */
    public boolean equals(Polymer b) {
	if(!super.equals(b) || (null==this.name && null!=b.name) || (null!=this.name && null==b.name) ||
	   (null==this.comment && null!=b.comment) || (null!=this.comment && null==b.comment)) return false;
	else if(this==b) return true;
	else if(null!=this.name && !this.name.equals(b.name)) return false;
	else if(null!=this.comment && !this.comment.equals(b.comment)) return false;
	else return true;
    }
    @Override
    public boolean equals(Object b) {
	if(b instanceof Polymer) return this.equals((Polymer)b);
	else return false;
    }

    public void setName(String value) { String oldValue=this.name; this.name=value; this.firePropertyChange("name", oldValue, value); }
    public String getName() { return this.name; }
    /** Adds a HalfBond representing a bond between two Monomers.
     * @param fromAtom the Monomer atom that is the end of the bond in this Monomer
     * @param value the other end of the bond at another Monomer
     */
    public void addBondsBetweenMonomers(String fromAtom, HalfBond value) {
        // The map is created on first use. A second HalfBond from the same atom name replaces the
        // first, and the event carries the replaced one.
        if(null==fromAtom || null==value) return;
	if(null==this.bondsBetweenMonomers) this.bondsBetweenMonomers=new HashMap<String,HalfBond>();
	HalfBond oldValue=this.bondsBetweenMonomers.put(fromAtom, value);
	this.firePropertyChange("addBondsBetweenMonomers", oldValue, value);
    }
    /**
     * Returns the live map, or null if no bond was added or after clearBondsBetweenMonomers.
     */
    public HashMap<String,HalfBond> getBondsBetweenMonomers() { return this.bondsBetweenMonomers; }
    /** Returns the HalfBond to another Monomer from the given Monomer Atom. */
    public HalfBond getBondsBetweenMonomers(String fromAtom) { if(null==fromAtom || null==this.bondsBetweenMonomers) return null; else return this.bondsBetweenMonomers.get(fromAtom); }
    /**
     * Sets the map back to null rather than leaving it empty; no event is fired.
     */
    public void clearBondsBetweenMonomers() { if(null==this.bondsBetweenMonomers) return; this.bondsBetweenMonomers.clear(); this.bondsBetweenMonomers=null; }
    public void setComment(String value) { String oldValue=this.comment; this.comment=value; this.firePropertyChange("comment", oldValue, value); }
    public String getComment() { return this.comment; }

    /** Adds a Monomer to this Polymer. The Monomer's ID is automatically set if not done already. */
    public void add(Monomer value) {
	if(null==value) return;
	// The ID is set first so the Monomer has one before it is keyed.
	if(!value.idIsSet()) value.setId(value.getUniqueID()); //the ID for the Monomer needs to be set
	// Setting polymerID fires an event on the Monomer, so it is written only when the value
	// changes.
	if(value.getPolymerID()!=this.id) value.setPolymerID(this.id); //ensure that the Monomers in this Polymer have a correct polymer ID
	// Each Monomer is stored under up to four keys: its primary key, full name, short name and
	// char code. One with all three names adds four entries. A name already used by another
	// Monomer goes to whichever was added last, and names changed after add are not re-keyed.
	this.monomers.put(value.getKey(), value); //add the primary ID
	if(null!=value.getFullName()) this.monomers.put(value.getFullName(), value);
	if(null!=value.getShortName()) this.monomers.put(value.getShortName(), value);
	if(null!=value.getCharCode()) this.monomers.put(value.getCharCode(), value);
	this.firePropertyChange("addMonomer", null, value);
    }
    /**
     * Counts keys, not Monomers: a Monomer with all three names counts four times.
     */
    public int size() { return this.monomers.size(); }
    /**
     * Integer.MIN_VALUE marks an unset ID and is never looked up.
     */
    public boolean contains(long monomerID) { if(Integer.MIN_VALUE==monomerID) return false; return this.monomers.containsKey(new Long(monomerID)); }
    public boolean contains(Monomer value) { if(null==value) return false; return this.contains(value.getId()); }
    public boolean contains(String value) { if(null==value) return false; return this.monomers.containsKey(value); }
    public Monomer get(long key) { return this.monomers.get(new Long(key)); }
    public Monomer get(String key) { return this.monomers.get(key); }
    /** Translates a Monomer ID into its full name */
    public String toFullName(long key) { Long keyObj=new Long(key); if(!this.monomers.containsKey(keyObj)) return null; return this.monomers.get(keyObj).getFullName(); }
    /** Translates a Monomer key (name or ID) into its full name. */
    public String toFullName(String key) { if(!this.monomers.containsKey(key)) return null; return this.monomers.get(key).getFullName(); }
    /** Translates a Monomer ID into its short name */
    public String toShortName(long key) { Long keyObj=new Long(key); if(!this.monomers.containsKey(keyObj)) return null; return this.monomers.get(keyObj).getShortName(); }
    /** Translates a Monomer key (name or ID) into its short name. */
    public String toShortName(String key) { if(!this.monomers.containsKey(key)) return null; return this.monomers.get(key).getShortName(); }
    /** Translates a Monomer ID into its character code name */
    public String toCharCode(long key) { Long keyObj=new Long(key); if(!this.monomers.containsKey(keyObj)) return null; return this.monomers.get(keyObj).getCharCode(); }
    /** Translates a Monomer key (name or ID) into its character code name. */
    public String toCharCode(String key) { if(!this.monomers.containsKey(key)) return null; return this.monomers.get(key).getCharCode(); }

    public void clear() { this.monomers.clear(); this.firePropertyChange("clearMonomers", null, null); }
    public void remove(String key) { if(null==key) return; this.remove(this.get(key)); }
    public void remove(Monomer value) { if(null==value) return; this.remove(value.getId()); }
    /**
     * An event fires only when an entry was removed under the ID key.
     */
    public void remove(long monomerID) {
	Monomer monRemoved=this.monomers.remove(new Long(monomerID));
	if(null!=monRemoved) {
	    this.removeNameKey(monRemoved.getFullName(), monRemoved);
	    this.removeNameKey(monRemoved.getShortName(), monRemoved);
	    this.removeNameKey(monRemoved.getCharCode(), monRemoved);
	    monRemoved.setPolymerID(Integer.MIN_VALUE);
	    this.firePropertyChange("removeMonomer", monRemoved, null);
	}
    }
    /** Removes the given name key only if it still maps to the given Monomer. */
    private void removeNameKey(String key, Monomer value) {
	if(null!=key && value==this.monomers.get(key)) this.monomers.remove(key);
    }
    /**
     * Removing through this iterator also resets the Monomer's polymerID and fires removeMonomer.
     */
    public Iterator iterator() { return new ValuesIterator(); }
    /**
     * Ordered by unique ID; name and then comment only break ties, with non-null before null.
     */
    public int compareTo(Polymer b) {
	int result=super.compareTo(b); if(0!=result) return result; //unique ID comparison is all that we generally want
	//in the case that the unique IDs are the same, it is sorted as:
	else { //the unique IDs are the same
	    if(this==b) return 0; //this and b are the same object
	    if(null!=this.name && null!=b.name) { result=this.name.compareTo(b.name); if(result!=0) return result; } //use the name
	    else if(null!=this.name && null==b.name) return -1;
	    else if(null==this.name && null!=b.name) return 1;
	    if(null!=this.comment&&null!=b.comment) { result=this.comment.compareTo(b.comment); if(result!=0) return result; } //use the comment
	    else if(null!=this.comment&&null==b.comment) return -1; else if(null==this.comment&&null!=b.comment) return 1;
	} //end if the unique IDs are the same
	return 0;
    }
    public int compareTo(Object b) { return this.compareTo((Polymer)b); }

    /** An Iterator that allows access to the values of the monomers hashtable, a Monomer may be returned once for each of its keys */
    private class ValuesIterator implements Iterator {
	/** An internal Iterator for this Polymer's monomers table */
	private Iterator iter=null;
	/** Used to keep track of the last Object returned by the next method */
	private Object lastObj=null;
	/** Creates a Polymer.ValuesIterator. */
	public ValuesIterator() { this.iter=monomers.values().iterator(); }
	public boolean hasNext() { if(null==this.iter) return false; else return this.iter.hasNext(); }
	public Object next() { if(null==this.iter) return null; else { this.lastObj=this.iter.next(); return this.lastObj; } }
	public void remove() {
	    if(null==this.iter) throw new IllegalStateException("monomers.entrySet() not initialized");
	    // lastObj is cleared after each remove, so a second remove without next() throws, as
	    // Iterator requires.
	    if(null==this.lastObj) throw new IllegalStateException("Must call next() before each remove()");
	    else { this.iter.remove(); ((Monomer)this.lastObj).setPolymerID(Integer.MIN_VALUE); firePropertyChange("removeMonomer", this.lastObj, null); this.lastObj=null; }
	}
    } //end ValuesIterator class

    //methods for firing property change events
    /**
     * Reports a bound property update to any registered listeners. No event
     * is fired if old and new values are equal and non-null.
     *
     * @param name The programmatic name of the property that was changed.
     * @param oldVal The old value of the property.
     * @param newVal The new value of the property.
     */
    protected void firePropertyChange(String name, Object oldVal, Object newVal) {
        // changeManager exists only after addPropertyChangeListener, so firing before that does
        // nothing.
        if (this.changeManager != null) {
            this.changeManager.firePropertyChange(name, oldVal, newVal);
        }
    }
    /**
     * Synchronized so that concurrent first registrations create one manager. Being transient, the
     * listeners are not serialized.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        if (this.changeManager == null) {
            this.changeManager = new SwingPropertyChangeSupport(this);
        }
        this.changeManager.addPropertyChangeListener(l);
    }
    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        if (this.changeManager != null){
            this.changeManager.removePropertyChangeListener(l);
        }
    }
    /**
     * Never null: an empty array when no listener was added.
     */
    public PropertyChangeListener[] getPropertyChangeListeners() {
        if (this.changeManager != null) {
            return this.changeManager.getPropertyChangeListeners();
        }
        return new PropertyChangeListener[0];
    }
}
