package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.relax.Rate;

/**
 * Class implementing column which prints error estimate if value for a rate 
 * is not null (NaN).
 */
public class RateErrorColumn extends AbstractColumnValue implements  ColumnValue {

  /** Object to format number for display */
  protected CStyleFormat formatter = new CStyleFormat ("%8.4f");

  /** Constructor */
  public RateErrorColumn () {
    // Same header text as RateAmplitudeErrorColumn.
    setName ("Error");
    setValueClass (String.class);
  }
  
  /** Get error estimate for display in table */
  public Object getValue (Rate rate) {
    // A null rate and a NaN error estimate both show the no-value text.
    if (null == rate) return noValue;

    double value = rate.getErrorEstimate();

    if (Double.isNaN(value)) return noValue;

    // Default "%8.4f": for example, 0.01234 becomes "  0.0123".
    return formatter.format (value);
  }

  /** Get error estimate for display in table */
  public Object getValue (Object source) {
    // A source that is not a Rate throws ClassCastException.
    return getValue ((Rate)source);
  }

  /** Set number format object */
  public void setFormatter (CStyleFormat value) {
    // Replaces the formatter. A formatter shared with other columns stays shared.
    formatter = value;
  }

  /** Get number format object */
  public CStyleFormat getFormatter() {
    return formatter;
  }

  /** Set format string */
  public void setFormatString (String value) {
    // Edits the current formatter in place, which affects every column holding the same object.
    formatter.setFormat (value);
  }

  /** Get format string */
  public String getFormatString() {
    return formatter.getCString ();
  }

}
