package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.event.SwingPropertyChangeSupport;

/** A Polymer is composed of Monomers. Monomers represent a specific subclass of Polymers (for example, L-cystine, L-serine or deoxyadenine). This class shows which Atoms are bonded to each other within a Monomer.
 */
public class Monomer extends UniqueIDSupport implements BoundDataElement, SelfMappable, WithUniqueID, Comparable {
    /** The full name of the Monomer (for example, Sucrose) */
    String fullName=null;
    /** The abbreviated name of the Monomer (for example, Suc)*/
    String shortName=null;
    /** The simplified code for the Monomer (for example, S) */
    String charCode=null;
    /** Unique identification for the Polymer that this Monomer is a part of */
    protected long polymerID=Integer.MIN_VALUE;
    /** The names of the Atoms that need to be created in a Residue that uses this Monomer. */
    protected String[] createAtoms=null;
    /** Indicates which Atoms (given be the HashMap key) are bonded to which Atoms (given by the various HalfBond objects in each HashMap value) */
    protected HashMap<String,List<HalfBond>> atomsBonded=new HashMap<String,List<HalfBond>>();
    /** Mapping of keys to PseudoAtoms */
    protected HashMap<String,PseudoAtom> pseudoAtoms=new HashMap<String,PseudoAtom>();
    /** Any comments related to this Monomer */
    protected String comment=null;
    /** The manager of all property change listeners */
    protected transient SwingPropertyChangeSupport changeManager=null;

    /**
     * The ID is left to UniqueIDSupport. polymerID stays at Integer.MIN_VALUE, the unset marker,
     * until it is set; Polymer.add sets it to the Polymer's ID.
     */
    public Monomer() { super(); }

    /**
     * The names and comment are equal when both are null or both hold equal text. atomsBonded and
     * pseudoAtoms are compared as whole maps, so the HalfBond lists must hold equal bonds in the
     * same order.
     */
    public boolean equals(Monomer b) {
	return super.equals(b) && this.polymerID==b.polymerID &&
	   Objects.equals(this.fullName, b.fullName) && Objects.equals(this.shortName, b.shortName) &&
	   Objects.equals(this.charCode, b.charCode) && Objects.equals(this.comment, b.comment) &&
	   this.atomsBonded.equals(b.atomsBonded) && this.pseudoAtoms.equals(b.pseudoAtoms);
    }
    /**
     * A null or non-Monomer argument is never equal; a Monomer goes to the typed overload.
     */
    public boolean equals(Object b) {
	if(b instanceof Monomer) return this.equals((Monomer)b);
	else return false;
    }
    public void setFullName(String value) { String oldValue=this.fullName; this.fullName=value; this.firePropertyChange("fullName", oldValue, value); }
    public String getFullName() { return this.fullName; }
    public void setShortName(String value) { String oldValue=this.shortName; this.shortName=value; this.firePropertyChange("shortName", oldValue, value); }
    public String getShortName() { return this.shortName; }
    public void setCharCode(String value) { String oldValue=this.charCode; this.charCode=value; this.firePropertyChange("charCode", oldValue, value); }
    public String getCharCode() { return this.charCode; }
    /**
     * The long is boxed so the event can carry it. Setting the same ID again fires nothing,
     * because equal non-null values are not reported.
     */
    public void setPolymerID(long value) { Long oldValue=new Long(this.polymerID); this.polymerID=value; this.firePropertyChange("polymerID", oldValue, new Long(value)); }
    public long getPolymerID() { return this.polymerID; }
    public void setComment(String value) { String oldValue=this.comment; this.comment=value; this.firePropertyChange("comment", oldValue, value); }
    public String getComment() { return this.comment; }
    /**
     * The array is kept as given, not copied, so later changes the caller makes to it fire no
     * event.
     */
    public void setCreateAtoms(String[] value) { String[] oldValue=this.createAtoms; this.createAtoms=value; this.firePropertyChange("createAtoms", oldValue, value); }
    public String[] getCreateAtoms() { return this.createAtoms; }
    /**
     * Linear scan; a null key or no createAtoms array gives false.
     */
    public boolean containsCreateAtom(String key) {
	if(null==key || null==this.createAtoms) return false;
	for(int i=0; i<this.createAtoms.length; i++) if(key.equals(this.createAtoms[i])) return true;
	return false;
    }

    /** Returns the HalfBonds from the Atom with the given key. */
    public List<HalfBond> getAtomsBonded(String key) {
	if(null==key) return null;
	return this.atomsBonded.get(key);
    }
    /**
     * A bond list is created the first time a key is used. A HalfBond already in the list (by
     * equals) is not added twice and fires no event.
     */
    public void putAtomsBonded(String key, HalfBond value) {
	if(null==key || null==value) return;
	List<HalfBond> bonds=this.getAtomsBonded(key);
	if(null==bonds) {
	    bonds=new ArrayList<HalfBond>(3);
	    this.atomsBonded.put(key, bonds);
	} //end if the list was null
	if(!bonds.contains(value)) {
	    bonds.add(value);
	    this.firePropertyChange("putAtomsBonded", null, value);
	} //end if the value wasn't in the list already
    }
    public boolean containsAtomsBonded(String key) {
	if(null==key) return false;
	return this.atomsBonded.containsKey(key);
    }
    /**
     * Both event values are null, which still fires, so listeners learn of the clear.
     */
    public void clearAtomsBonded() { this.atomsBonded.clear(); this.firePropertyChange("clearAtomsBonded", null, null); }
    /**
     * The whole list for the key goes. The event carries that list as the old value, or fires with
     * two nulls if the key had none.
     */
    public void removeAtomsBonded(String key) { if(null==key) return; Object list=this.atomsBonded.remove(key); this.firePropertyChange("removeAtomsBonded", list, null); }
    public void removeAtomsBonded(String key, HalfBond value) {
	if(null==key || null==value) return;
	List<HalfBond> bonds=this.getAtomsBonded(key);
	// Fires only when the bond was actually in the list.
	if(null!=bonds) if(bonds.remove(value)) this.firePropertyChange("removeAtomsBonded", value, null);
    }
    /**
     * Only HalfBonds with a sequence offset of 0 stay inside this Monomer, so only those count. A
     * bond may be stored under either atom, so both lists are searched.
     */
    public boolean areBonded(String atomA, String atomB) {
	if(null==atomA || null==atomB) return false;
	HalfBond halfBond=null;
	List<HalfBond> aList=this.getAtomsBonded(atomA);
	if(null!=aList) {
	    for(Iterator iter=aList.iterator(); iter.hasNext(); ) {
		halfBond=(HalfBond)iter.next();
		if(0==halfBond.getSequenceOffset() && atomB.equals(halfBond.getAtomTo())) return true;
	    } //end for each half bond
	} //end if the first atom has a bonded list
	aList=this.getAtomsBonded(atomB);
	if(null!=aList) {
	    for(Iterator iter=aList.iterator(); iter.hasNext(); ) {
		halfBond=(HalfBond)iter.next();
		if(0==halfBond.getSequenceOffset() && atomA.equals(halfBond.getAtomTo())) return true;
	    } //end for each half bond
	} //end if the second atom has a bonded list
	return false;
    }

    public PseudoAtom getPseudoAtom(String key) {
	if(null==key) return null;
	return this.pseudoAtoms.get(key);
    }
    /**
     * Replaces any PseudoAtom already under the key, and the event carries the replaced one.
     */
    public void putPseudoAtom(String key, PseudoAtom value) {
	if(null==key || null==value) return;
	Object oldValue=this.pseudoAtoms.put(key, value);
	this.firePropertyChange("putPseudoAtom", oldValue, value);
    }
    public boolean containsPseudoAtom(String key) {
	if(null==key) return false;
	return this.pseudoAtoms.containsKey(key);
    }
    public void clearPseudoAtom() { this.pseudoAtoms.clear(); this.firePropertyChange("clearPseudoAtom", null, null); }
    public void removePseudoAtom(String key) { if(null==key) return; Object list=this.pseudoAtoms.remove(key); this.firePropertyChange("removePseudoAtom", list, null); }

    /**
     * Walks only atoms that have a bond list, not the names in createAtoms.
     */
    public Iterator iterator() {
	return this.atomsBonded.keySet().iterator();
    }

    /**
     * Non-null names sort before null ones, then ties go to unique ID and comment. A null argument
     * throws NullPointerException on the first field read.
     */
    public int compareTo(Monomer b) {
	//most of the sequence is unique, but when not, it is sorted as:
    	int result=0; //the comparison result
	//1. by full name (for example, Sucrose)
	if(null!=this.fullName && null!=b.fullName) { result=this.fullName.compareTo(b.fullName); if(0!=result) return result; }
	else if(null!=this.fullName && null==b.fullName) return -1;
	else if(null==this.fullName && null!=b.fullName) return 1;
	//2. by short name (for example, Suc)
	if(null!=this.shortName && null!=b.shortName) { result=this.shortName.compareTo(b.shortName); if(0!=result) return result; }
	else if(null!=this.shortName && null==b.shortName) return -1;
	else if(null==this.shortName && null!=b.shortName) return 1;
	//3. by char code (for example, S)
	if(null!=this.charCode && null!=b.charCode) { result=this.charCode.compareTo(b.charCode); if(0!=result) return result; }
	else if(null!=this.charCode && null==b.charCode) return -1;
	else if(null==this.charCode && null!=b.charCode) return 1;
	//4. by unique ID (must be unique)
	result=super.compareTo(b); if(0!=result) return result;
	//5. by comment (just in case)
	if(null!=this.comment && null!=b.comment) { result=this.comment.compareTo(b.comment); if(0!=result) return result; }
	else if(null!=this.comment && null==b.comment) return -1;
	else if(null==this.comment && null!=b.comment) return 1;
	//6. by comment
	if(null!=this.comment && null!=b.comment) { result=this.comment.compareTo(b.comment); if(0!=result) return result; }
	else if(null!=this.comment && null==b.comment) return -1;
	else if(null==this.comment && null!=b.comment) return 1;
	return 0;
    }
    /**
     * A non-Monomer argument throws ClassCastException.
     */
    public int compareTo(Object b) { return this.compareTo((Monomer)b); }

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
        // changeManager is created only by addPropertyChangeListener, so with no listeners every
        // fire does nothing.
        if (this.changeManager != null) {
            this.changeManager.firePropertyChange(name, oldVal, newVal);
        }
    }
    /**
     * Synchronized so that two first listeners cannot each create a manager. changeManager is
     * transient, so listeners are not serialized and a deserialized Monomer starts with none.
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
