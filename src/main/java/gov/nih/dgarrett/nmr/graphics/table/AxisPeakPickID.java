/*
 * Peak-ID column for axis peak picks: unwraps each AxisPeakPick to its underlying peak pick and
 * reuses the inherited PeakPickID display, giving noValue for other sources.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;

public class AxisPeakPickID extends PeakPickID implements ColumnValue
{
  public AxisPeakPickID()
  {
    super();
    this.setValueClass(String.class);
    this.setName("PkID");
  }

  public Object getValue(Object source)
  {
    if ( (null != source) && (source instanceof AxisPeakPick))
      return getValue( ( (AxisPeakPick) source).getPeakPick());
    return noValue;
  }
}
