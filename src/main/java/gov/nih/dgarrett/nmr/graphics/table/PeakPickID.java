/*
 * Column named PkID whose value is the peak's integer ID as a decimal string, such as "12", or
 * noValue for a null peak. The Object overload casts its source to PeakPick.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.nmr.peak.PeakPick;

public class PeakPickID extends AbstractColumnValue implements ColumnValue {

   public PeakPickID() {
      setValueClass(String.class);
      setName("PkID");
   }
  
   public Object getValue(PeakPick peakPick) {
      if (null == peakPick) return noValue;
      return Integer.toString(peakPick.getID());
   }

   public Object getValue(Object source) {
      return getValue((PeakPick) source);
   }

}
