/*
 * Contract for a column in a ColumnValueTableModel. getValue turns a row's source object into that
 * column's cell value, and newComponent builds a display component for such a value. The remaining
 * members hold the column's identity, its model back reference and its size and alignment
 * settings. getHeight takes the component being sized.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import java.awt.Component;

import javax.swing.JComponent;

public interface ColumnValue {

   public Object getValue (Object source);
   public void updateComponent (Component component, Object source);

   public int getColumnIndex ();
   public void removePropertyChangeNotifiers ();

   public Object clone ();

   public JComponent newComponent (Object value);

   public void setName (String value);
   public String getName ();

   public void setNoValue (String value);
   public String getNoValue ();

   public void setDataModel (ColumnValueTableModel value);
   public ColumnValueTableModel getDataModel ();

   public void setValueClass (Class value);
   public Class getValueClass ();

   public void setWidth (int value);
   public int getWidth ();

   public void setMinWidth (int value);
   public int getMinWidth ();

   public void setMaxWidth (int value);
   public int getMaxWidth ();

   public int getHeight (Component component);

   public void setEditable (boolean value);
   public boolean isEditable ();

   public void setAlignment (int value);
   public int getAlignment ();
}
