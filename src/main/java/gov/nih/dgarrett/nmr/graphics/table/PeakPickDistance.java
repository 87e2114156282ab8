/*
 * Column showing the average distance stored under "distance" in the first row of a peak's
 * assignment Table, formatted with %4.2f.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.structure.DistanceStats;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.peak.PeakPick;

public class PeakPickDistance extends PeakPickColumn implements ColumnValue {
   
   protected CStyleFormat formatter = new CStyleFormat("%4.2f");
   
   public PeakPickDistance() {
      setValueClass(String.class);
   }

   public Object getValue(PeakPick peakPick) {
      
      if (null == peakPick) return noValue;
      Table assignment = peakPick.getAssignment();
      if (null == assignment) return noValue;
      Row firstRow = assignment.getFirstRow();
      // A missing link anywhere in the chain yields noValue: peak, assignment table, first row or
      // distance stats.
      if (null == firstRow) return noValue;
      
      DistanceStats distanceStats = (DistanceStats) firstRow.get("distance");
      if (null == distanceStats) return noValue;
      // An average of 3.456 shows as 3.46.
      return formatter.format(distanceStats.getAverageForAll());
   }

   public void setFormatter(CStyleFormat value) {
      formatter = value;
      // Names an unnamed column from the formatter's string form followed by "-Assign".
      if (null == name) setName(value + "-Assign");
   }

   public CStyleFormat getFormatter() {
      return formatter;
   }
   
}
