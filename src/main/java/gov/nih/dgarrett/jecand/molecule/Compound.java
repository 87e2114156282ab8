/*
 * Compound adds an optional molecule name to what Moiety already holds. It folds that name into
 * equality and ordering after the inherited checks. Setting the name passes the old and new value
 * to the inherited firePropertyChange.
 */
package gov.nih.dgarrett.jecand.molecule;

import gov.nih.dgarrett.jecand.data.BoundDataElement;
import gov.nih.dgarrett.jecand.data.WithUniqueID;
import gov.nih.dgarrett.jecand.utility.SelfMappable;

public class Compound extends Moiety implements BoundDataElement,
                                                SelfMappable,
                                                WithUniqueID,
                                                Comparable {
    /**
     * Null means unnamed; equals and compareTo both treat null as a distinct value.
     */
    protected String moleculeName = null;

    public Compound () {
        super();
    }

    public boolean equals (Compound other) {
        // The two null tests pass only when both names are null or both are set, so a named and an
        // unnamed compound with equal Moiety parts are unequal.
        if (super.equals(other) &&
            (null != moleculeName || (null == other.moleculeName)) &&
            (null == moleculeName ||  (null != other.moleculeName))) {
            if (null != moleculeName) {
                return moleculeName.equals(other.moleculeName);
            }
            else {
                return true;
            }
        }
        else {
            return false;
        }
    }

    public boolean equals (Object other) {
        if (other instanceof Compound) {
            return equals((Compound)other);
        }
        else {
            return false;
        }
    }
    
    public void setMoleculeName (String value) {
        String oldValue = moleculeName;
        moleculeName = value;
        firePropertyChange("moleculeName", oldValue, value);
    }

    public String getMoleculeName () {
        return moleculeName;
    }

    /**
     * Orders by the inherited comparison first, then by name; a set name sorts before a null one,
     * so names "B" and null give -1.
     */
    public int compareTo (Compound other) {
        int result = super.compareTo(other);
        if (0 != result) {
            return result;
        }
        if (null != moleculeName && null != other.moleculeName) {
            int value = moleculeName.compareTo(other.moleculeName);
            if (value != 0) {
                return value;
            }
        }
        else {
            if (null != moleculeName && null == other.moleculeName) {
                return -1;
            }
            else if (null == moleculeName && null != other.moleculeName) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Casts without a check, so a non-Compound argument throws ClassCastException.
     */
    public int compareTo (Object other) {
        return compareTo((Compound)other);
    }

}
