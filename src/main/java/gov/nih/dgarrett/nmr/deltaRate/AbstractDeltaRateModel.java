/*
 * Base model for delta-rate series. It sets the experiment type to "deltaRate", fixes the data
 * size at two (reference and test), and accepts only a DeltaRateDependent. Subclasses define how
 * the value comes from the two rates.
 */
package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.rate.Rate;

public abstract class AbstractDeltaRateModel extends SeriesModel {
    /** Creates a new instance of AbstractDeltaRateModel */
    public AbstractDeltaRateModel() {
        expType = "deltaRate";
    } // ctor()

    /**
     * DeltaRate passes slot 0 as reference and slot 1 as test after refreshing both.
     */
    public abstract double calculateValue(Rate reference, Rate test);

    protected double sqr(final double value) {
        return value * value;
    }

    public boolean equals(final AbstractDeltaRateModel b) {
        if (this == b) {
            return true;
        }
        return super.equals(b);
    }

    @Override
    public int getDataSize() {
        return 2;
    }

    @Override
    public void setDependent(final Dependent value) {
        // A null dependent is rejected as well, since instanceof is false for null.
        if (! (value instanceof DeltaRateDependent)) {
            throw new IllegalArgumentException("value must be DeltaRateDependent");
        }
        this.dependent = value;
    }
}
