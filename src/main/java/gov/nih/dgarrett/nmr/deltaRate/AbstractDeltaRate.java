/*
 * Base for a value derived from two Rate inputs. Each input sits in a slot chosen by the data
 * model's project map from the rate's group name. Subclasses compute value and errorEstimate in
 * updateValueAndErrorEstimate, which addRate calls after every insert. Removing or clearing inputs
 * resets both numbers to NaN instead of recomputing them. equals and compareTo extend the parent's
 * comparison with value and then error, using Double.compare.
 */
package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.derived.DerivedValue;
import gov.nih.dgarrett.jecand.derived.WithValue;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.rate.Rate;

public abstract class AbstractDeltaRate extends DerivedValue implements IDataElement, Comparable, Cloneable, SelfMappable, WithValue {

    /**
     * Slot index comes from dataModel.getProjectMap; two slots unless the array is rebuilt from
     * the model's data size.
     */
    protected Rate[] rates = new Rate[2];
    protected double value = Double.NaN;
    protected double errorEstimate = Double.NaN;

    public boolean equals(final AbstractDeltaRate b) {

        // Double.compare treats NaN as equal to NaN, so two uncomputed instances with equal parent
        // state are equal.
        if ((null != b) && super.equals(b) && (0 == Double.compare(value, b.value)) && (0 == Double.compare(errorEstimate, b.errorEstimate))) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean equals(final Object b) {
        if (b instanceof AbstractDeltaRate) {
            return equals((AbstractDeltaRate) b);
        }
        else {
            return false;
        }
    }

    public abstract void updateValueAndErrorEstimate();

    public boolean containsRate(final Rate rate) {
        if (null == rate) {
            return false;
        }
        final int elementID = getElementID(rate);
        if (-1 != elementID) {
            return true;
        }
        return false;
    }

    public boolean containsElement(final IDataElement element) {
        if ((null != element) && (element instanceof Rate)) {
            return containsRate((Rate) element);
        }
        return false;
    }

    /**
     * Returns the slot only when the rate's group maps to an index inside the array and that slot
     * holds an equal rate; otherwise it returns -1. Example: a group mapped to 1 with rates[1]
     * equal to the argument gives 1, while a group mapped to 5 gives -1.
     */
    public int getElementID(final Rate rate) {

        if ((null != rate) && dataModel.containsProjectMap(rate.getGroupName())) {

            final int pos = dataModel.getProjectMap(rate.getGroupName());
            if ((pos >= 0) && (pos < rates.length)) {
                if ((null != rates[pos]) && rate.equals(rates[pos])) {
                    return pos;
                }
            }
            return -1;
        }

        return -1;
    }

    public int getElementID(final IDataElement element) {
        if ((null != element) && (element instanceof Rate)) {
            return getElementID((Rate) element);
        }
        return -1;
    }

    /**
     * Counts filled slots, from 0 up to rates.length.
     */
    public int getElementCount() {
        int count = 0;
        for (final Rate rate : rates) {
            if (null != rate) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null rate or an unmapped group is ignored, and a null dataModel throws. Otherwise the rate
     * replaces whatever held its slot and the value is recomputed. The mapped position must lie
     * inside rates.
     */
    public void addRate(final Rate rate) {
        if (null == rate) {
            return;
        }
        if (null == dataModel) {
            throw new NullPointerException("dataModel can not be null");
        }
        if (! dataModel.containsProjectMap(rate.getGroupName())) {
            return;
        }
        final int pos = dataModel.getProjectMap(rate.getGroupName());

        // Builds the array from the model's data size only when no array exists.
        if (null == rates) {
            rates = new Rate[dataModel.getDataSize()];
            for (int i = 0; i < dataModel.getDataSize(); i++) {
                rates[i] = null;
            }
        }

        rates[pos] = rate;

        updateValueAndErrorEstimate();
    }

    /**
     * Unlike addRate, a null element is rejected here, since instanceof is false for null.
     */
    public void addElement(final IDataElement element) {
        if (! (element instanceof Rate)) {
            throw new IllegalArgumentException("element must be a Rate");
        }
        addRate((Rate) element);
    }

    /**
     * An index outside the array gives null rather than an exception.
     */
    public Rate getRates(final int i) {
        if ((null != rates) && (i >= 0) && (i < rates.length)) {
            return rates[i];
        }
        return null;
    }

    public IDataElement getElements(final int i) {
        return getRates(i);
    }

    /**
     * Returns the internal array, so writes by the caller change this object's inputs.
     */
    public Rate[] getRates() {
        return rates;
    }

    public IDataElement[] getElements() {
        return (IDataElement[]) getRates();
    }

    /**
     * Empties the slot mapped from the group without checking that it held this rate. Value and
     * error become NaN rather than being recomputed from what remains.
     */
    public void removeRate(final Rate rate) {
        if ((null == rate) || (null == rates) || (null == dataModel)) {
            return;
        }
        if (dataModel.containsProjectMap(rate.getGroupName())) {
            final int pos = dataModel.getProjectMap(rate.getGroupName());
            rates[pos] = null;
            value = Double.NaN;
            errorEstimate = Double.NaN;
        }

    }

    public void removeElement(final IDataElement element) {
        if (! (element instanceof Rate)) {
            throw new IllegalArgumentException("element must be a Rate");
        }
        removeRate((Rate) element);
    }

    /**
     * Requires rates to be non-null; the array keeps its length.
     */
    public void clearElements() {
        value = Double.NaN;
        errorEstimate = Double.NaN;
        for (int i = 0; i < rates.length; i++) {
            rates[i] = null;
        }
    }

    public double getValue() {
        return value;
    }

    public double getErrorEstimate() {
        return errorEstimate;
    }

    protected double sqr(final double value) {
        return value * value;
    }

    /**
     * Orders by the parent's comparison first, then value, then error. The Object overload throws
     * ClassCastException for other types.
     */
    public int compareTo(final AbstractDeltaRate b) {
        int cmpr = super.compareTo(b);
        if (0 != cmpr) {
            return cmpr;
        }

        cmpr = Double.compare(value, b.value);
        if (cmpr != 0) {
            return cmpr;
        }

        cmpr = Double.compare(errorEstimate, b.errorEstimate);
        if (cmpr != 0) {
            return cmpr;
        }

        return 0;
    }

    public int compareTo(final Object b) {
        return compareTo((AbstractDeltaRate) b);
    }

}
