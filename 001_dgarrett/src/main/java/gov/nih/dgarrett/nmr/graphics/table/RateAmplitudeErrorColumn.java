package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.relax.Rate;

/**
 * Class implementing column which prints amplitude error of fit
 * if amplitude error for a rate is not null (NaN).
 */
public class RateAmplitudeErrorColumn extends AbstractColumnValue implements  ColumnValue {

  /** Use to format number for display */
  protected CStyleFormat formatter = new CStyleFormat ("%8.4f");

  /** Constructor */
  public RateAmplitudeErrorColumn () {
    // Same header text as RateErrorColumn.
    setName ("Error");
    setValueClass (String.class);
  }
  
  /** Get amplitude error of fit for display */
  public Object getValue (Rate rate) {
    // A null rate and a NaN amplitude error both show the no-value text.
    if (null == rate) return noValue;

    double value = rate.getAmplitudeError();

    if (Double.isNaN(value)) return noValue;

    return formatter.format (value);
  }

  /** Get amplitude error of fit for display */
  public Object getValue (Object source) {
    // A source that is not a Rate throws ClassCastException.
    return getValue ((Rate)source);
  }

  /** Set number formatter */
  public void setFormatter (CStyleFormat value) {
    // Replaces the formatter. Columns given the same object share any later setFormatString.
    formatter = value;
  }

  /** Get number formatter */
  public CStyleFormat getFormatter() {
    return formatter;
  }

  /** Set format spec for format method */
  public void setFormatString (String value) {
    // Edits the shared formatter in place instead of replacing it.
    formatter.setFormat (value);
  }

  /** Get the format spec used for format method */
  public String getFormatString() {
    return formatter.getCString ();
  }

}
