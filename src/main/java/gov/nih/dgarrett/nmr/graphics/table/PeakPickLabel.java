/*
 * Column named Label that edits a peak's label in a text field. getTextLabel supplies the current
 * text, and updateActionListener wires the field to a PeakLabelActionListener for that peak.
 * propertyChange refreshes the cell when the peak's label changes elsewhere.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.TextFieldColumnValue;
import gov.nih.dgarrett.nmr.graphics.event.PeakLabelActionListener;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;

public class PeakPickLabel extends TextFieldColumnValue implements ColumnValue, PropertyChangeListener {

    public PeakPickLabel() {
      setValueClass(String.class);
      setName("Label");
   }

   public Object getTextLabel(Object source) {
      String peakLabel = ((PeakPick) source).getLabel(); 
      // A null label shows as an empty field rather than null.
      if (null == peakLabel) peakLabel = new String();
      return peakLabel;
   }

   protected void updateActionListener(JTextField textField, Object source) {
      // A new listener is added on each call, bound to this peak and this field.
      PeakLabelActionListener actionListener = new PeakLabelActionListener();
      actionListener.setPeakPick((PeakPick) source);
      actionListener.setTextField(textField);
      textField.addActionListener(actionListener);
   }

   /**
    * The cell of a peak whose label changes (e.g. set by the assignment column of another table,
    * after this cell was made) is made again.
    */
   public void propertyChange(PropertyChangeEvent propEvent) {
      // Ignores other properties, and does nothing until the column is attached to a data model.
      if (!"label".equals(propEvent.getPropertyName()) || null == dataModel) return;
      int row = dataModel.getRowAt(propEvent.getSource());
      int column = getColumnIndex();
      if (row >= 0 && column >= 0)
         dataModel.fireTableCellUpdated(row, column);
   }

}
