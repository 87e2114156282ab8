/*
 * Display settings for delta-rate results. It holds printf formats for rates and errors and flags
 * for showing the underlying rates on the table and plot. The delta value's table and plot
 * visibility are stored as value types, switched between DELTA_RATE and NOVALUE.
 */
package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.jecand.data.Dependent;

public class DeltaRateDependent extends gov.nih.dgarrett.jecand.data.Dependent {

    /**
     * Formats take one double; "%8.4f" prints width 8 with four decimals.
     */
    protected String errorFormat = "%8.4f";
    protected boolean showRateOnTable = true;
    protected boolean showRateOnPlot = true;
    protected String rateFormat = "%8.4f";

    /** Creates a new instance of DeltaRateDependent */
    public DeltaRateDependent() {
        super();
        // The table hides the delta value by default; the plot type keeps the parent's setting.
        tableValueType = Dependent.NOVALUE;
    }

    public void setErrorFormat(final String value) {
        this.errorFormat = value;
    }

    public String getErrorFormat() {
        return errorFormat;
    }

    public void setRateFormat(final String value) {
        this.rateFormat = value;
    }

    public String getRateFormat() {
        return rateFormat;
    }

    public void setShowRateOnTable(final boolean value) {
        this.showRateOnTable = value;
    }

    public boolean isShowRateOnTable() {
        return showRateOnTable;
    }

    public void setShowRateOnPlot(final boolean value) {
        this.showRateOnPlot = value;
    }

    public boolean isShowRateOnPlot() {
        return showRateOnPlot;
    }

    /**
     * true sets DELTA_RATE and false sets NOVALUE, replacing any other type set before.
     */
    public void setShowDeltaRateOnTable(final boolean value) {
        if (value) {
            this.tableValueType = DeltaRateDependent.DELTA_RATE;
        } else {
            this.tableValueType = DeltaRateDependent.NOVALUE;
        }
    }

    public boolean isShowDeltaRateOnTable() {
        // Calling equals on the constant stays correct when tableValueType is null.
        return DELTA_RATE.equals(tableValueType);
    }

    public void setShowDeltaRateOnPlot(final boolean value) {
        if (value) {
            this.plotValueType = DeltaRateDependent.DELTA_RATE;
        } else {
            this.plotValueType = DeltaRateDependent.NOVALUE;
        }
    }

    public boolean isShowDeltaRateOnPlot() {
        return DELTA_RATE.equals(plotValueType);
    }
}
