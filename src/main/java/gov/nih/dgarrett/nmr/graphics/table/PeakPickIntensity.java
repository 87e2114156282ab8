/*
 * Column named Intensity showing the peak's intensity in exponent form with %8.2e, so 12345.0
 * shows as 1.23e+04. A null peak gives noValue.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.peak.PeakPick;

public class PeakPickIntensity extends PeakPickColumn implements ColumnValue {
   
   protected CStyleFormat formatter = new CStyleFormat("%8.2e");
   
   public PeakPickIntensity() {
      setValueClass(String.class);
      setName("Intensity");
   }
   
   public Object getValue(PeakPick peakPick) {
      if (null == peakPick) return noValue;
      return formatter.format(peakPick.getIntensity());
   }

   public Object getValue(Object source) {
      return getValue((PeakPick) source);
   }
   
   public void setFormatter(CStyleFormat value) {
      // Replaces the formatter used by every later getValue call.
      formatter = value;
   }

   public CStyleFormat getFormatter() {
      return formatter;
   }
   
}
