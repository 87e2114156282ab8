/*
 * Column named Comment whose value is the peak's comment text, or noValue when the peak is null.
 * The Object overload casts its source to PeakPick before delegating.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.nmr.peak.PeakPick;

public class PeakPickComment extends AbstractColumnValue implements ColumnValue {

   public PeakPickComment() {
      setValueClass(String.class);
      setName("Comment");
   }
   
   public Object getValue(PeakPick peakPick) {
      if (null == peakPick) return noValue;
      return peakPick.getComment();
   }
   
   public Object getValue(Object source) {
      return getValue((PeakPick) source);
   }
   
}
