/*
 * Abstract base for peak-pick columns: the generic getValue casts its source to PeakPick and
 * defers to the typed getValue that each subclass supplies.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.nmr.peak.PeakPick;

public abstract class PeakPickColumn extends AbstractColumnValue implements ColumnValue {
   
   public abstract Object getValue(PeakPick peakPick);

   public Object getValue(Object source) {
       return getValue((PeakPick) source);
   }

   
}
