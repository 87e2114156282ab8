package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.relax.Rate;

/**
 * Class implementing column which prints amplitude of fit if amplitude for a rate 
 * is not null (NaN).
 */
public class RateAmplitudeColumn extends AbstractColumnValue implements  ColumnValue {

  /**
   * Default "%8.4f": for example, 1.5 becomes "  1.5000".
   */
  protected CStyleFormat formatter = new CStyleFormat ("%8.4f");

  /** Constructor */
  public RateAmplitudeColumn () {
    setName ("Amp.");
    setValueClass (String.class);
  }
  
  /** Get the amplitude for display in column */
  public Object getValue (Rate rate) {
    // A null rate and a NaN amplitude both show the no-value text.
    if (null == rate) return noValue;

    double value = rate.getAmplitude();

    if (Double.isNaN(value)) return noValue;

    return formatter.format (value);
  }

  /** Get the amplitude for display in column */
  public Object getValue (Object source) {
    // A source that is not a Rate throws ClassCastException.
    return getValue ((Rate)source);
  }

  /** Set formatter to use for double output */
  public void setFormatter (CStyleFormat value) {
    // Replaces the formatter object. Several columns given the same object share later changes to
    // it.
    formatter = value;
  }

  /** Get formatter used for double output */
  public CStyleFormat getFormatter() {
    return formatter;
  }

  /** Set format string used for double output */
  public void setFormatString (String value) {
    // Changes the current formatter in place, so every column sharing that object sees the new
    // format.
    formatter.setFormat (value);
  }

  /** Get format string used for double output */
  public String getFormatString() {
    return formatter.getCString ();
  }

}
