/*
 * Numeric column, headed "Dev.", whose value is an axis peak pick's unwrapped PPM position.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.DeviationColumnValue;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;

public class AxisPeakPickDeviation extends DeviationColumnValue implements ColumnValue, Cloneable
{
  public AxisPeakPickDeviation()
  {
    super();
    this.setValueClass(String.class);
    this.setName("Dev.");
  }

  /**
   * Any source that is not an AxisPeakPick, null included, gives NaN.
   */
  public double getDoubleValue(Object source)
  {
    if ( (null != source) && (source instanceof AxisPeakPick))
      return ( (AxisPeakPick) source).getUnwrappedPPM();
    return Double.NaN;
  }
}
