/*
 * HalfBond records one side of a bond: the atom it points to, a bond type and an integer sequence
 * offset, along with the unique ID it inherits from UniqueIDSupport. Each setter reports its
 * change to property listeners. The listener support is built lazily, so events go out only after
 * addPropertyChangeListener has been called at least once. Equality and ordering combine atomTo,
 * the inherited ID check and type; sequenceOffset takes part in neither.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.UniqueIDSupport;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

public class HalfBond extends UniqueIDSupport implements BoundDataElement,
                                                         SelfMappable,
                                                         WithUniqueID,
                                                         Comparable {
    protected String atomTo = null;
    protected String type = null;
    protected int sequenceOffset = 0;
    
    /**
     * Transient, so it is not serialized; it stays null until the first listener is added, and
     * firePropertyChange checks for that.
     */
    protected transient SwingPropertyChangeSupport changeManager = null;
    

    public HalfBond () {
        this(null, null);
    }

    /**
     * The setters run before any listener can exist, so constructing a HalfBond fires no events.
     */
    public HalfBond (String newAtomTo, String newType) {
        super();
        setAtomTo(newAtomTo);
        setType(newType);
    }

    /**
     * The four null tests require atomTo and type each to be null on both sides or set on both;
     * after that the inherited equals and each set field must match. A null argument gives false.
     */
    public boolean equals (HalfBond other) {
        if ((null != other) &&
            ((atomTo == null) || (other.atomTo != null)) &&
            ((atomTo != null) || (other.atomTo == null)) &&
            ((type == null) || (other.type != null)) &&
            ((type != null) || (other.type == null)))
        {
            if (!super.equals(other)) {
                return false;
            }
            if ((atomTo != null) &&
                (!atomTo.equals(other.atomTo))) {
                return false;
            }
            if ((type != null) &&
                (!type.equals(other.type))) {
                return false;
            }
            return true;
        }
        return false;
    }
    public boolean equals (Object other) {
        if (other instanceof HalfBond) {
            return equals((HalfBond)other);
        }
        else {
            return false;
        }
        }

    public void setAtomTo (String value) {
        String oldValue = atomTo;
        atomTo = value;
        firePropertyChange("atomTo", oldValue, atomTo);
    }

    public String getAtomTo () {
        return atomTo;
    }
    public void setType (String value) {
        String oldValue = type;
        type = value;
        firePropertyChange("type", oldValue, value);
    }

    public String getType () {
        return type;
    }

    /**
     * Boxes the old and new ints because property events carry objects.
     */
    public void setSequenceOffset (int value) {
        Integer oldValue = new Integer(sequenceOffset);
        this.sequenceOffset = value;
        firePropertyChange("sequenceOffset", oldValue, new Integer(value));
    }

    public int getSequenceOffset () {
        return sequenceOffset;
        }

    /**
     * Sort keys in order: atomTo, then the inherited comparison, then type; at each key a set
     * value sorts before null. Example: atomTo "CA" against a null atomTo returns -1 without
     * consulting the later keys.
     */
    public int compareTo (HalfBond other) {
        if ((null != atomTo) && (null !=other.atomTo)) {
            int result = atomTo.compareTo(other.atomTo);
            if (result != 0) {
                return result;
            }
        }
        else if (null != atomTo && null == other.atomTo) {
            return -1;
        }
        else if (null == atomTo && null != other.atomTo) {
            return 1;
        }
        int result = super.compareTo(other);
        if (0 != result) {
            return result;
        }
        if (null != type && null != other.type) {
            result = type.compareTo(other.type);
            if (result != 0) {
                return result;
            }
        }
        else if (null != type && null == other.type) {
            return -1;
        }
        else if (null == type && null != other.type) {
            return 1;
        }
        return 0;
    }

    /**
     * Unchecked cast: a non-HalfBond argument throws ClassCastException.
     */
    public int compareTo (Object other) {
        return compareTo((HalfBond)other);
    }


    protected void firePropertyChange (String name,
                                       Object oldVal,
                                       Object newVal) {
        if (null != changeManager) {
            changeManager.firePropertyChange(name, oldVal, newVal);
        }
    }

    /**
     * Synchronized so two concurrent first listeners cannot each create a separate support object.
     */
    synchronized public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (null == changeManager) {
            changeManager = new SwingPropertyChangeSupport(this);
        }
        changeManager.addPropertyChangeListener(listener);
    }
    
    synchronized public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (null != changeManager) {
            changeManager.removePropertyChangeListener(listener);
        }
    }

    /**
     * Returns an empty array rather than null when no listener was ever added.
     */
    public PropertyChangeListener[] getPropertyChangeListeners() {
        if (null != changeManager) {
            return changeManager.getPropertyChangeListeners();
        }
        else {
            return new PropertyChangeListener[0];
        }
    }
}
