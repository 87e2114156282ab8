package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.relax.Rate;

/**
 * Class to display a rate in a table.  Rates with null values
 * are shown as the column's no-value text.  Display uses C-style numeric formatting.
 */
public class RateValueColumn extends AbstractColumnValue implements  ColumnValue {

  /**
   * Default "%8.4f": for example, 2.0 becomes "  2.0000".
   */
  protected CStyleFormat formatter = new CStyleFormat ("%8.4f");

  public RateValueColumn () {
    setName ("Rate");
    setValueClass (String.class);
  }
  
  /** Get the value of a Rate in a Table */
  public Object getValue (Rate rate) {
    // A null rate and a NaN value both show the no-value text.
    if (null == rate) return noValue;

    double value = rate.getValue();

    if (Double.isNaN(value)) return noValue;

    return formatter.format (value);
  }

  /** Get the value of a Rate in a Table */
  public Object getValue (Object source) {
    // A source that is not a Rate throws ClassCastException.
    return getValue ((Rate)source);
  }

  public CStyleFormat getFormatter () {
    return formatter;
  }

  public void setFormatter (CStyleFormat value) {
    // Replaces the formatter object. Columns given the same object share later format changes.
    formatter = value;
  }

  public String getFormatString () {
    return formatter.getCString ();
  }

  public void setFormatString (String value) {
    // Edits the current formatter in place, which affects every column sharing it.
    formatter.setFormat (value);
  }

}
