/*
 * Shows an axis peak pick's unwrapped PPM position as text through a C-style format, "%8.3f" by
 * default, so 7.2 becomes 7.200.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;

public class AxisPeakPickPosition extends AbstractColumnValue implements ColumnValue
{
  protected CStyleFormat formatter = new CStyleFormat("%8.3f");
  public AxisPeakPickPosition()
  {
    super();
    setValueClass(String.class);
    this.setName("PPM");
  }

  public Object getValue(AxisPeakPick peakPick)
  {
    if (null == peakPick)
      return noValue;
    return formatter.format(peakPick.getUnwrappedPPM());
  }

  /**
   * Null or non-AxisPeakPick sources give noValue.
   */
  public Object getValue(Object source)
  {
    if ( (null != source) && (source instanceof AxisPeakPick))
      return getValue( (AxisPeakPick) source);
    return noValue;
  }

  public void setFormatter(CStyleFormat value)
  {formatter = value;}
  public CStyleFormat getFormatter()
  {return formatter;}

  /**
   * Edits the current formatter object in place, so a formatter handed to setFormatter is changed
   * as well.
   */
  public void setFormatString(String value)
  {formatter.setFormat(value);}
  public String getFormatString()
  {return formatter.getCString();}
}
