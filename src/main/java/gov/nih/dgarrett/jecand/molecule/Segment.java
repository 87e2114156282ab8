/*
 * Holds a protein sequence segment as residues ordered by residue number, plus a name, comment and
 * owning polymer id, and reports each change to listeners as a property change event. add stamps
 * each residue with this segment's id before storing it under its residue number, and it rejects a
 * different residue at a number already in use. Residues leave through remove, clear or the
 * iterator's remove. Only the iterator's remove resets the residue's segment id. Equality and
 * ordering use the inherited comparison plus the name and comment only.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Segment represents a protein sequence segment.
 *
 * A segment may be an isolated chain or it may be a part of a larger chain.
 */
public class Segment extends UniqueIDSupport implements BoundDataElement, SelfMappable, WithUniqueID, Comparable, Iterable<Residue> {

    /**
     * A TreeMap keyed by residue number, so iteration and the first/last accessors follow
     * ascending residue numbers.
     */
    protected TreeMap<Integer,Residue> residues = new TreeMap<Integer,Residue>();
    /**
     * Integer.MIN_VALUE widened to long is the "no polymer" value until setPolymerID is called.
     */
    protected long polymerID = Integer.MIN_VALUE;
    protected String name = null;
    protected String comment = null;

    /**
     * Null until the first listener is added, and null again after deserialization because the
     * field is transient.
     */
    protected transient SwingPropertyChangeSupport changeManager = null;

    /**
     * Residues and polymerID take no part in equality. The nullness checks run before the identity
     * shortcut, so the later comparisons only need to handle the case where both values are
     * non-null.
     */
    public boolean equals(Segment other) {
        if (!super.equals(other)) return false;
        if (null == name && null != other.name) return false;
        if (null != name && null == other.name) return false;
        if (null == comment && null != other.comment) return false;
        if (null != comment && null == other.comment) return false;
        if (this == other) return true;

        if (null != name && !name.equals(other.name)) return false;
        if (null != comment && !comment.equals(other.comment)) return false;
        return true;
    }

    public boolean equals(Object other) {
        if (other instanceof Segment) return equals ((Segment) other);
        return false;
    }

    public int getFirstResID() {
        // An empty segment reports Integer.MIN_VALUE, the same value that contains(int) treats as
        // absent.
        if (residues.isEmpty()) return Integer.MIN_VALUE;
        return residues.firstKey().intValue();
    }

    public int getLastResID() {
        if (residues.isEmpty()) return Integer.MIN_VALUE;
        return residues.lastKey().intValue();
    }


    /**
 * Method setPolymerID sets the polymer id that the segment is nominally part of.
 *
 * @param value The new polymer id to be associated with the chain.
 */
    public void setPolymerID(long value) {
        Long oldValue = new Long(polymerID);
        polymerID = value;
        this.firePropertyChange("polymerID", oldValue, new Long(polymerID));
    }

    /**
 * Method getPolymerID returns the polymer id that the segment is nominally part of.
 *
 * @return long
 */
    public long getPolymerID() {
        return polymerID;
    }

    /**
 * Method setName sets the name of the segment
 *
 * @param value The new segment name.
 */
    public void setName(String value) {
        String oldValue = name;
        name = value;
        this.firePropertyChange("name", oldValue, value);
    }

    /**
 * Method getName returns the name of the segment.
 *
 * @return String
 */
    public String getName() {
        return name;
    }

    /**
 * Method setComment sets the description of the segment.
 *
 * @param value The String with the new description
 */
    public void setComment(String value) {
        String oldValue = comment;
        comment = value;
        this.firePropertyChange("comment", oldValue, value);
    }

    /**
 * Method getComment returns the segment's description.
 *
 * @return String with the segment's description
 */
    public String getComment() {
        return comment;
    }

    /**
     * A null value is ignored. The id and segment id are written to the residue before the
     * duplicate check, so a residue rejected with DuplicateResIDException has still been
     * re-pointed at this segment. Re-adding an equal residue at the same number returns without an
     * event.
     */
    public void add(Residue value) {
        if (null == value) return;
        if (!value.idIsSet()) {
            value.setId(value.getUniqueID());
        }
        if (value.getSegmentID() != this.id) {
            value.setSegmentID(this.id);
        }

        int resID = value.getResID();
        Integer key = new Integer(resID);
        if (residues.containsKey(key)) {
            // See if the previous object was the same
            Residue prevResidue = residues.get(key);
            if (!(value.equals(prevResidue))) throw new DuplicateResIDException("resID= " + resID + " in segmentID= " + this.id);
            return;
        }
        residues.put(key, value);
        this.firePropertyChange("addResidue", null, value);
    }

    public int size() {
        // Counts distinct residue numbers, since each number holds at most one residue.
        return residues.size();
    }

    public boolean contains(int resID) {
        if (Integer.MIN_VALUE == resID) return false;
        return residues.containsKey(new Integer(resID));
    }

    public boolean contains(Residue value) {
        if (null == value) return false;
        return contains(value.getResID());
    }

    public Residue get(int key) {
        // Returns null when no residue has that number.
        return residues.get(new Integer(key));
    }

    public void clear() {
        residues.clear();
        this.firePropertyChange("clearResidues", null, null);
    }

    public void remove(Residue value) {
        if (null == value) return;
        // Removes whatever residue is stored at this residue number, even if it is a different
        // object from value. Unlike the iterator's remove, it leaves that residue's segment id
        // unchanged.
        remove(value.getResID());
    }

    public void remove(int resID) {
        Residue resRemoved = residues.remove(new Integer(resID));
        if (null != resRemoved) this.firePropertyChange("removeResidue", resRemoved, null);
    }

    public Iterator<Residue> iterator() {
        return new ValuesIterator();
    }

    /**
     * Wraps the residue values iterator, so traversal follows ascending residue numbers and
     * removals fire events.
     */
    private class ValuesIterator implements Iterator<Residue> {

        private Iterator<Residue> iter = null;
        private Residue last = null;

        public ValuesIterator() {
            iter = residues.values().iterator();
        }

        public boolean hasNext() {
            if (null == iter) return false;
            return iter.hasNext();
        }

        public Residue next() {
            if (null == iter) return null;
            last = iter.next();
            return last;
        }

        public void remove() {
            if (null == iter) throw new IllegalStateException("residues.entrySet() not initialized");
            if (null == last) throw new IllegalStateException("Must call next() before each remove()");
            iter.remove();
            // Marks the detached residue as belonging to no segment, using the same
            // Integer.MIN_VALUE value as an unset polymerID.
            last.setSegmentID(Integer.MIN_VALUE);
            Segment.this.firePropertyChange("removeResidue", last, null);
            // Clearing last makes a second remove without next() throw instead of acting twice.
            last = null;
        }

    }

    /**
     * Orders segments by the inherited comparison, then name, then comment, with a non-null string
     * sorting before null. Residues and polymerID are ignored, so two segments that differ only in
     * their residues compare as 0.
     */
    public int compareTo(Segment other) {
        int result, value;
        result = super.compareTo(other);
        if (0 != result) return result;
        if (this == other) return 0;
        if (null != name && null != other.name) {
            value = name.compareTo(other.name);
            if (value != 0) return value;
        } else {
            if (null != name && null == other.name) return -1;
            if (null == name && null != other.name) return 1;
        }
        if (null != comment && null != other.comment) {
            value = comment.compareTo(other.comment);
            if (value != 0) return value;
        } else {
            if (null != comment && null == other.comment) return -1;
            if (null == comment && null != other.comment) return 1;
        }
        return 0;
    }


    public int compareTo(Object other) {
        // Throws ClassCastException when other is not a Segment.
        return compareTo( (Segment) other);
    }

    protected void firePropertyChange(String name, Object oldVal, Object newVal) {
        // All setters and residue mutations report through here, and it does nothing while
        // changeManager is null.
        if (changeManager != null) changeManager.firePropertyChange(name, oldVal, newVal);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // Synchronized so that concurrent first registrations share a single change support.
        if (changeManager == null) changeManager = new SwingPropertyChangeSupport(this);
        changeManager.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager != null) changeManager.removePropertyChangeListener(listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        if (changeManager != null) return changeManager.getPropertyChangeListeners();
        // Returns an empty array rather than null when no listener has been registered.
        return new PropertyChangeListener[0];
    }

}
