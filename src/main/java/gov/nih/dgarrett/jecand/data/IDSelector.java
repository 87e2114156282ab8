package gov.nih.dgarrett.jecand.data;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Select data that has unique ID.
 * This uses a long range and ors everything that matches.
 */
public abstract class IDSelector implements IDataSelector, Cloneable {

    /** the minimum value to select. Must match the idMax array size */
    protected long[] idMin    = null;
    /** the maximum value to select. Must match the idMin array size */
    protected long[] idMax    = null;

    /**
     * Created lazily by addPropertyChangeListener. Until a listener is added it stays null and
     * firePropertyChange does nothing.
     */
    protected SwingPropertyChangeSupport changeManager = null;

    /**
     * Leaves idMin and idMax null. Set both before checkDataValue, propToString or hashCode, which
     * read their lengths.
     */
    public IDSelector() {
    }

    public IDSelector(long idValue) {
        idMin    = new long[] {idValue};
        idMax    = new long[] {idValue};
    }

    public IDSelector(int idValue) {
        idMin    = new long[] {idValue};
        idMax    = new long[] {idValue};
    }

    /**
     * Bounds are inclusive and not reordered, so a range with minValue greater than maxValue
     * matches nothing.
     */
    public IDSelector(long minValue, long maxValue) {
        idMin    = new long[] {minValue};
        idMax    = new long[] {maxValue};
    }

    public IDSelector(int minValue, int maxValue) {
        idMin    = new long[] {minValue};
        idMax    = new long[] {maxValue};
    }

    /** @param dataTap the dataTap to validate.  A null tap is accepted.
     *  @return true if the first element of the tap is a WithUniqueID
     *          or the tap has no elements.
     */
    public boolean compatibleDataTap(IDataTap dataTap) {

        // by default the tap is ok
        boolean isOK = true;

        // Only the first element is inspected. A null tap, an empty tap or a null first element is
        // accepted.
        if (null != dataTap) {
            IDataElement dataElement = null;
            Iterator<IDataElement> iter = dataTap.iterator();
            if (iter.hasNext()) {
                dataElement = iter.next();
            }

            if (null != dataElement) {
                isOK = (dataElement instanceof WithUniqueID);
            }
        }
        return isOK;
    }

     /** @return true if test is within range of one of the set
     *          {id, id} pairs in the arrays.
     */
    protected boolean checkDataValue(int id) {
        return checkDataValue((long)id);
    }

    /** @return true if test is within range of one of the set
     *          {id, id} pairs in the arrays.
     */
    protected boolean checkDataValue(long id) {
        boolean matchesOK = false;

        // Ranges are or'ed and the loop stops at the first range holding id. With ranges [1,5] and
        // [10,12], 11 matches but 7 does not.
        for (int j=0; j<idMin.length && !matchesOK; j++) {
            matchesOK = id >= idMin[j] && id <= idMax[j];
        }
        return matchesOK;
    }

    /** Returns a string representation of this object */
    public String toString() {
        return "IDSelector:     " + propToString();
    }

    /** Returns an string of this selectors properties */
    public String propToString() {
        StringBuffer sBuff = new StringBuffer();
        CStyleFormat cd = new CStyleFormat("%4d");

        for(int i=0; i<idMin.length; i++) {
            sBuff.append(" [" + cd.format(idMin[i])
                         + ", " + cd.format(idMax[i]) + "]\n");
        }
        return sBuff.toString();
    }

    /** Usable data selectors will implement clone.
     *  This is careful to copy data away from being connected to the
     *  original values of the array.
     */
    public Object clone() {
        // The arrays are copied so direct changes to one selector's arrays never reach the other.
        // changeManager is still the same object in both.
        try
        {
            IDSelector newSelect = (IDSelector)super.clone();

            if (idMin != null) {
                newSelect.idMin = this.idMin.clone();
            }

            if (idMax != null) {
                newSelect.idMax = this.idMax.clone();
            }

            return newSelect;
        }
        catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /** @return a hashCode for this object */
    public int hashCode() {
        // Each min and max is cast to int before mixing, so only the low 32 bits count. A single
        // range [3,7] gives (3*31)+7 = 100.
        int MULT = 31;
        int h = 0;
        for (int i=0; i<idMin.length; i++) {
            h = h * MULT + (int)idMin[i];
            h = h * MULT + (int)idMax[i];
        }
        return h;
    }

    /** @return true if  this an obj are the same type of data selector.
     *  @return true if  and have the same data selection properties.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof IDSelector)) {
            return false;
        }

        IDSelector other = (IDSelector)obj;
        return Arrays.equals(idMin, other.idMin) && Arrays.equals(idMax, other.idMax);
    }

    /** @return true if every id selected by this selector is also
     *  selected by obj, IE: this is a subset of obj.
     */
    public boolean isSubset(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof IDSelector)) {
            return false;
        }

        IDSelector fullSelect = (IDSelector)obj;

        // Work grows with range width: a range [0,999] makes 1000 calls to checkDataValue.
        for (int j=0; j<idMin.length; j++) {
            for (long id = idMin[j]; id <= idMax[j]; id++) {
                // Checks each id in the range individually.
                if (!fullSelect.checkDataValue(id)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     *  @return a copy of the minimum values of the selected ranges.
     */
    public long[] getIDMin(){
        // Copies are returned so callers cannot alter this selector's ranges.
        return idMin.clone();
    }

    /**
     *  @return a copy of the maximum values of the selected ranges.
     */
    public long[] getIDMax(){
        return idMax.clone();
    }

    /**
     * value must not be null. Set idMin and idMax to equal lengths before the next check, since
     * checkDataValue indexes idMax by idMin's length. Old and new are both null, so the event
     * always fires and listeners must re-read the arrays.
     */
    public void setIdMin(long[] value){
        idMin = value.clone();
        firePropertyChange("SetIdMin", null, null);
    }

    public void setIdMax(long[] value){
        idMax = value.clone();
        firePropertyChange("SetIdMax", null, null);
    }

    protected void firePropertyChange(String name, Object oldVal, Object newVal) {
        if (changeManager != null) {
            changeManager.firePropertyChange(name, oldVal, newVal);
        }
    }

    /**
     * Synchronized so two first listeners cannot each create a separate change manager.
     */
    synchronized public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager == null) {
            changeManager = new SwingPropertyChangeSupport(this);
        }
        changeManager.addPropertyChangeListener(listener);
    }

    synchronized public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager != null) {
            changeManager.removePropertyChangeListener(listener);
        }
    }
}
