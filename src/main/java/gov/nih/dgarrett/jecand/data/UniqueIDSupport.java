package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.SelfMappable;

/**
 * Either create a class that extends this class or create a class with
 * equivilent properties and rules (extend SelfMappable, WithUniqueID).
 * IE:
 * 1)  The object equals method must be true for objects with the same unique ID
 *     and objects of diffrent classes should not be equal.
 * 2)  The fields id and key are NOT to modified by the derived classes (they
 *     allways have their parent set values).
 */
public class UniqueIDSupport implements SelfMappable,
WithUniqueID {
    /**
     * id starts as WithUniqueID.UNASSIGNED. key holds the same value as a Long so getKey can serve
     * as a map key.
     */
    protected long     id      = UNASSIGNED;
    protected transient Long key     = new Long(UNASSIGNED);
    /**
     * Shared by all instances. Since maxID starts at 10000, the first getUniqueID call returns
     * 10001.
     */
    private static transient long  maxID=10000;
    
    /** @return a long ID that is not used by any other object from this class */
    public long getUniqueID() {
        // Increments first and then returns, so each result is one above the previous maxID.
        synchronized (UniqueIDSupport.class) {
            setMaxID(maxID+1);
            return maxID;
        }
    }

    /** This allows setting the unique ID.  This is NOT to be allowed by normal use
     *  it allows for reset of memory, but not breaking the unique ID requirement.
     *  @param value the largest unique ID existent in the world.
     */
    public static synchronized void setMaxID(long value) {
        maxID = value;
    }

    /** @return an ID of the largest unique ID so far. */
    public static long getMaxID() {
        return maxID;
    }
    
    /** equals method for UniqueID's this is here so all children need not
     *  repeat it.
     *  @see equals
     */
    public boolean equals(UniqueIDSupport b) {
        // Equality is by id alone, so two objects that are both unassigned are equal.
        return null != b && this.id == b.id;
    }
    
    /** equals method for UniqueID's this is here so all children need not
     *  repeat it.
     *  @see equals
     */
    public boolean equals(Object b) {
        if (b instanceof UniqueIDSupport) {
            return equals((UniqueIDSupport)b);
        }
        return false;
    }
    
    /** @return a hash code based on the id, consistent with equals. */
    public int hashCode() {
        return (int)(id ^ (id >>> 32));
    }
    
    /**
     * Sets the id once; throws if the id is already set.
     */
    public void setId(long value) {
        // An id can be set only once; afterwards it is fixed.
        if (idIsSet()) {
            throw new UnsupportedOperationException("Can Not change id property");
        }
        
        // Raising maxID keeps later generated ids above this one. After setId(20000), getUniqueID
        // returns 20001.
        if (value > maxID) {
            setMaxID(value);
        }
        
        id  = value;
        // key is rebuilt so getKey always matches id.
        key = new Long(id);
    }
    
    /**
     * @return the unique id of this object.
     */
    public long getId() {
        return id;
    }
    
    /**
     * @return true if the UniqueID has been used with an object yet.
     */
    public boolean idIsSet() {
        return id != UNASSIGNED;
    }
    
    /** @return the Map Key from this SelfMappable object */
    public Object getKey() {
        return key;
    }
    
    /**
     * Objects with set ids sort ascending, and unset objects follow them. Against null or an unset
     * b, this sorts first.
     */
    public int compareTo(UniqueIDSupport b) {
        if (null != b && b.idIsSet()) {
            if (!this.idIsSet()) {
                // not set must always follow set objects.
                return 1;
            } else {
                if (id != b.id) {
                    if (id > b.id) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
            return 0;
        }
        // b is null or has no id, so this sorts first unless both have no id.
        return (null != b && !this.idIsSet()) ? 0 : -1;
    }
    
    public int compareTo(Object b) {
        // A b that is not a UniqueIDSupport throws ClassCastException.
        return compareTo((UniqueIDSupport)b);
    }
}
