/*
 * A delta rate that pairs a reference rate in slot 0 with a test rate in slot 1. The value comes
 * from the model's calculateValue, and the error combines both rates' errors in quadrature.
 * Setting either rate recomputes at once. setDataModel clears both slots first and keeps only an
 * AbstractDeltaRateModel.
 */
package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.derived.DataModel;
import gov.nih.dgarrett.jecand.derived.WithValue;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.rate.Rate;

public class DeltaRate extends AbstractDeltaRate implements IDataElement, Comparable, Cloneable, SelfMappable, WithValue {

    /**
     * Typed view of dataModel; transient, so it is not serialized.
     */
    protected transient AbstractDeltaRateModel deltaRateModel = null;

    @Override
    public String toString() {
        final StringBuilder sBuff = new StringBuilder("DeltaRate:  \n");
        if (null != rates) {
            sBuff.append("   Reference:  " + rates[0] + "\n");
            sBuff.append("   Test:       " + rates[1] + "\n");
        }
        return sBuff.toString();
    }

    @Override
    public Object clone() {
        return (DeltaRate) super.clone();
    }

    /**
     * Does nothing until a model and both rates exist, which leaves the earlier numbers in place.
     * Each rate is refreshed first, so calculateValue sees current values. Error example: 0.3 and
     * 0.4 give sqrt(0.09+0.16) = 0.5. A NaN in either gives NaN.
     */
    @Override
    public void updateValueAndErrorEstimate() {
        if ((null == rates) || (null == deltaRateModel)) {
            return;
        }
        if ((null == rates[0]) || (null == rates[1])) {
            return;
        }

        rates[0].updateValueAndErrorEstimate();
        rates[1].updateValueAndErrorEstimate();

        value = deltaRateModel.calculateValue(rates[0], rates[1]);

        final double refError = rates[0].getErrorEstimate();
        final double testError = rates[1].getErrorEstimate();

        if (Double.isNaN(refError) || Double.isNaN(testError)) {
            errorEstimate = Double.NaN;
        } else {
            errorEstimate = Math.sqrt(sqr(refError) + sqr(testError));
        }
    }

    /**
     * Slots are cleared before the check, so a null or other model empties the rates but keeps the
     * previous model.
     */
    public void setDataModel(final DataModel value) {
        clearElements();

        if ((null != value) && (value instanceof AbstractDeltaRateModel)) {
            dataModel = value;
            deltaRateModel = (AbstractDeltaRateModel) dataModel;
        }
    }

    /**
     * Writes slot 0 directly, without the project-map lookup that addRate uses.
     */
    public void setReference(final Rate value) {
        rates[0] = value;
        updateValueAndErrorEstimate();
    }

    public Rate getReference() {
        return rates[0];
    }

    /**
     * NaN when no reference is set; the same holds for the other rate getters.
     */
    public double getRefRate() {
        if (null == rates[0]) {
            return Double.NaN;
        }
        return rates[0].getValue();
    }

    public double getRefRateError() {
        if (null == rates[0]) {
            return Double.NaN;
        }
        return rates[0].getErrorEstimate();
    }

    public void setTest(final Rate value) {
        rates[1] = value;
        updateValueAndErrorEstimate();
    }

    public Rate getTest() {
        return rates[1];
    }

    public double getTestRate() {
        if (null == rates[1]) {
            return Double.NaN;
        }
        return rates[1].getValue();
    }

    public double getTestRateError() {
        if (null == rates[1]) {
            return Double.NaN;
        }
        return rates[1].getErrorEstimate();
    }

}
