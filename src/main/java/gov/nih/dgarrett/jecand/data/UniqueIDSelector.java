package gov.nih.dgarrett.jecand.data;

/**
 * Select data that has unique ID.
 * This uses a long range and ors everything that matches.
 */
public class UniqueIDSelector extends IDSelector
                              implements IDataSelector,
                                         Cloneable {
    
    public UniqueIDSelector() {
    }
    
    public UniqueIDSelector(long idValue) {
        super(idValue);
    }
    
    public UniqueIDSelector(int idValue) {
        super(idValue);
    }
    
    public UniqueIDSelector(long minValue, long maxValue) {
        super(minValue, maxValue);
    }
    
    public UniqueIDSelector(int minValue, int maxValue) {
        super(minValue, maxValue);
    }
    
    /** @return true if test is within range of one of the set
     *          {id, id} pairs in the arrays.
     */
    public boolean checkData(WithUniqueID test) {
        boolean matchesOK = false;
        
        // An element with an unassigned id never matches, even if a range covers UNASSIGNED.
        if (test.idIsSet()) {
            for (int j=0; j<idMin.length && !matchesOK; j++) {
                // Bounds are inclusive, and the loop stops at the first matching range.
                matchesOK = test.getId() >= idMin[j]
                             && test.getId() <= idMax[j];
            }
        }
        
        return matchesOK;
    }
    
    /** @return true if test is within range of one of the set
     *          {id, id} pairs in the arrays.
     */
    public boolean checkData(Object test) {
        if (test instanceof WithUniqueID) {
            return checkData((WithUniqueID)test);
        }
        return false;
    }
    
    /** Returns a string representation of this object */
    public String toString() {
        return "UniqueIDSelector:     " + propToString();
    }
    
    /** @return true if  this an obj are the same type of data selector.
     *  @return true if  and have the same data selection properties.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        // Only another UniqueIDSelector can be equal, so a plain IDSelector with the same ranges
        // is not.
        if (obj == null || !(obj instanceof UniqueIDSelector)) {
            return false;
        }
        
        return super.equals(obj);
    }
    
    /** @return true if every id selected by this selector is also
     *  selected by obj, IE: this is a subset of obj.
     */
    public boolean isSubset(Object obj) {
        
        if (this == obj) {
            return true;
        }
        
        // Stricter than IDSelector.isSubset, because the other selector must also be a
        // UniqueIDSelector.
        if (obj == null || !(obj instanceof UniqueIDSelector)) {
            return false;
        }
        
        return super.isSubset(obj);
    }
}
