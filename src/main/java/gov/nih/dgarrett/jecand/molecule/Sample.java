/*
 * Holds a sample's conditions (pH, solvent, buffer, comment) together with a set of components
 * keyed by their unique key, and reports each change to listeners as a property change event.
 * Components enter through add, which assigns an id when one is missing and rejects a different
 * object under a key already in use. They leave through remove, clear or the iterator's remove.
 * Each of these mutators and setters reports through firePropertyChange, which does nothing until
 * addPropertyChangeListener has created the change support. Equality and ordering both begin with
 * the inherited comparison and then look only at the condition fields, never at the components.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Sample represents a sample description. For now samples are protein sequence centric
 */
public class Sample extends UniqueIDSupport implements BoundDataElement, SelfMappable, WithUniqueID, Comparable {

    /**
     * Components keyed by the Long returned from getKey(), so at most one component is held per
     * key.
     */
    protected HashMap<Long,UniqueIDSupport> components = new HashMap<Long,UniqueIDSupport>(10);
    protected HashMap<Long,Isotopes> isotopes = new HashMap<Long,Isotopes>(10);
    /**
     * NaN until setPH is called; equals and compareTo go through Double, so two unset samples
     * still match on pH.
     */
    protected double pH = Double.NaN;
    protected String solvent = null;
    protected String buffer = null;
    protected String comment = null;

    /**
     * Created lazily by addPropertyChangeListener. Being transient, it is null again after
     * deserialization, so events stay silent until a listener is re-registered.
     */
    protected transient SwingPropertyChangeSupport changeManager = null;

    /**
     * Null mismatches on buffer, solvent and comment are rejected before the identity shortcut,
     * and the later checks compare only non-null values because those guards already ensured both
     * sides agree on nullness. The components and isotopes maps take no part in equality.
     */
    public boolean equals(Sample other) {
        if (!super.equals(other)) return false;
        if (buffer != null && other.buffer == null) return false;
        if (buffer == null && other.buffer != null) return false;
        if (solvent != null && other.solvent == null) return false;
        if (solvent == null && other.solvent != null) return false;
        if (comment != null && other.comment == null) return false;
        if (comment == null && other.comment != null) return false;
        if (this == other) return true;

        // Double.equals treats NaN as equal to NaN, whereas == on the primitives would not.
        Double aTest = new Double(pH);
        Double bTest = new Double(other.pH);
        if (!aTest.equals(bTest)) return false;
        if (buffer != null && !buffer.equals(other.buffer)) return false;
        if (solvent != null && !solvent.equals(other.solvent)) return false;
        if (comment != null && !comment.equals(other.comment)) return false;

        return true;
    }

    public boolean equals(Object other) {
        if (other instanceof Sample) return equals ((Sample) other);
        return false;
    }

    /**
     * A null value is ignored. Adding an object that equals the one already stored under its key
     * is a silent no-op with no event. A differing object under that key throws
     * DuplicateSegmentIDException and leaves the map unchanged.
     */
    public void add(UniqueIDSupport value) {
        if (null == value) return;
        if (!value.idIsSet()) {
            // The id is set before the key is read, so a component without an id is filed under
            // its freshly assigned value.
            value.setId(value.getUniqueID());
        }

        Long key = (Long) value.getKey();
        if (components.containsKey(key)) {
            // See if the previous object was the same
            UniqueIDSupport prevSegment = components.get(key);
            if (!(value.equals(prevSegment))) throw new DuplicateSegmentIDException("segmentID= " + value.getId() + " in sampleID= " + this.id);
            return;
        }
        components.put(key, value);
        this.firePropertyChange("addComponent", null, value);
    }

    public boolean contains(long componentID) {
        // Integer.MIN_VALUE serves as the "no id" value here and is never reported as present.
        if (Integer.MIN_VALUE == componentID) return false;
        return components.containsKey(new Long(componentID));
    }

    public boolean contains(UniqueIDSupport value) {
        if (null == value) return false;
        // The lookup uses the component's getId(), while add stores components under getKey().
        return contains(value.getId());
    }

    public void clear() {
        components.clear();
        this.firePropertyChange("clearComponents", null, null);
    }

    public void remove(UniqueIDSupport value) {
        if (null == value) return;
        // The event fires only if the component was found, so removing an absent component stays
        // silent.
        if (contains(value)) {
            components.remove(value.getKey());
            this.firePropertyChange("removeComponent", value, null);
        }
    }

    public void remove(long componentID) {
        // Firing depends on whether the map actually held that key, so nothing is reported for an
        // unknown id.
        UniqueIDSupport segRemoved = components.remove(new Long(componentID));
        if (null != segRemoved) this.firePropertyChange("removeComponent", segRemoved, null);
    }

    public Iterator iterator() {
        return new ValuesIterator();
    }

    /**
     * Wraps the values iterator of components so that removals made while iterating also fire an
     * event.
     */
    private class ValuesIterator implements Iterator {

        private Iterator iter = null;
        private Object lastObj = null;

        public ValuesIterator() {
            iter = components.values().iterator();
        }

        public boolean hasNext() {
            if (null == iter) return false;
            return iter.hasNext();
        }

        public Object next() {
            if (null == iter) return null;
            lastObj = iter.next();
            return lastObj;
        }

        /**
         * lastObj is cleared after each removal, so calling remove twice without next() throws
         * instead of removing again. The event fired here is named "removeSegment", not
         * "removeComponent".
         */
        public void remove() {
            if (null == iter) throw new IllegalStateException("components.entrySet() not initialized");
            if (null == lastObj) throw new IllegalStateException("Must call next() before each remove()");
            iter.remove();
            Sample.this.firePropertyChange("removeSegment", lastObj, null);
            lastObj = null;
        }

    }

    /**
 * Method setPH sets the pH of the
 * sample condition.
 *
 * @param value The new sample pH level.
 */
    public void setPH(double value) {
        // The old value is boxed before the assignment. Because the change support skips events
        // whose old and new values are equal, setting the same pH (including NaN over NaN) fires
        // nothing.
        Double oldValue = new Double(pH);
        pH = value;
        this.firePropertyChange("pH", oldValue, new Double(pH));
    }

    /**
 * Method getPH returns the pH of the
 * sample condition.
 *
 * @return double
 */
    public double getPH() {
        return pH;
    }

    /**
 * Method setSolvent sets the solvent for the sample.
 *
 * @param value The name of the new sample solvents
 */
    public void setSolvent(String value) {
        String oldValue = solvent;
        solvent = value;
        this.firePropertyChange("solvent", oldValue, value);
    }

    /**
 * Method getSolvent returns the name of the solvent status.
 *
 * @return String with the name of the sample's solvent
 */
    public String getSolvent() {
        return solvent;
    }

    /**
 * Method setBuffer sets the name of the buffer for the sample.
 *
 * @param value The name of the new sample buffer
 */
    public void setBuffer(String value) {
        String oldValue = buffer;
        buffer = value;
        this.firePropertyChange("buffer", oldValue, value);
    }

    /**
 * Method getBuffer returns the name of the buffer status.
 *
 * @return String with the name of the sample's buffer
 */
    public String getBuffer() {
        return buffer;
    }

    /**
 * Method setComment sets the description of the sample.
 *
 * @param value The String with the new description
 */
    public void setComment(String value) {
        String oldValue = comment;
        comment = value;
        this.firePropertyChange("comment", oldValue, value);
    }

    /**
 * Method getComment returns the sample's description.
 *
 * @return String with the sample's description
 */
    public String getComment() {
        return comment;
    }

    /**
     * Orders samples by the inherited comparison, then pH, solvent, buffer and comment.
     * Double.compareTo places NaN after every number. For each string field, a non-null value
     * sorts before null: a solvent of "water" against a null solvent returns -1.
     */
    public int compareTo(Sample other) {
        int result, value;
        result = super.compareTo(other);
        if (0 != result) return result;
        //
        // just use pH, solvent, buffer and comment
        //
        Double aTest = new Double(pH);
        Double bTest = new Double(other.pH);
        value = aTest.compareTo(bTest);
        if (value != 0) return value;
        if (null != solvent && null != other.solvent) {
            value = solvent.compareTo(other.solvent);
            if (value != 0) return value;
        } else {
            if (null != solvent && null == other.solvent) return -1;
            if (null == solvent && null != other.solvent) return 1;
        }
        if (null != buffer && null != other.buffer) {
            value = buffer.compareTo(other.buffer);
            if (value != 0) return value;
        } else {
            if (null != buffer && null == other.buffer) return -1;
            if (null == buffer && null != other.buffer) return 1;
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


    /**
     * Throws ClassCastException when other is not a Sample.
     */
    public int compareTo(Object other) {
        return compareTo( (Sample) other);
    }

    /**
     * Every change notification goes through here, and it is a no-op while no listener has ever
     * been added.
     */
    protected void firePropertyChange(String name, Object oldVal, Object newVal) {
        if (changeManager != null) changeManager.firePropertyChange(name, oldVal, newVal);
    }

    /**
     * Synchronized so that two first-time registrations cannot each create their own change
     * support and lose a listener.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager == null) changeManager = new SwingPropertyChangeSupport(this);
        changeManager.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager != null) changeManager.removePropertyChangeListener(listener);
    }

    /**
     * Returns an empty array rather than null when no listener has been registered.
     */
    public PropertyChangeListener[] getPropertyChangeListeners() {
        if (changeManager != null) return changeManager.getPropertyChangeListeners();
        return new PropertyChangeListener[0];
    }

}
