/*
 * Describes one table column: its layout settings (widths, heights, alignment, renderer), a
 * placeholder string for missing sources, and a back reference to the ColumnValueTableModel that
 * holds it. Subclasses supply only getValue, which turns a row source object into the cell value;
 * newComponent then wraps such a value in a JLabel sized to at least the column width.
 * getColumnIndex asks the attached model where this exact object sits, so setDataModel must be
 * called before the index means anything. clone is shallow, so copies share the model, renderer
 * and value class with the original.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

public abstract class AbstractColumnValue
    implements ColumnValue, Cloneable, WithDebugLevel {
   
   //  attributes
   protected ColumnValueTableModel dataModel = null;
   protected String name = null;
   protected Class  valueClass = null;
   /**
    * Placeholder that subclasses return from getValue when the source is null.
    */
   protected String noValue = "-";
   protected boolean editable = false;
   /**
    * Preferred column width; newComponent also widens a label's maximum size up to this value.
    */
   protected int width = 75;
   protected int minWidth = 15;
   protected int maxWidth = Integer.MAX_VALUE;
   /**
    * getHeight returns minHeight for every non-null component; maxHeight is only stored and
    * returned here.
    */
   protected int minHeight = 16;
   protected int maxHeight = 16;
   protected int alignment = JLabel.CENTER;
   protected TableCellRenderer cellRenderer = null;
   protected int debugLevel = 0;
   
   
   //  methods
   
   // Convenience Methods
   
   public abstract Object getValue (Object source);
   /**
    * No-op by default; a subclass that copies source changes into an existing component overrides
    * this.
    */
   public void updateComponent (Component component, Object source) {
      
   }
   public void removePropertyChangeNotifiers () {
      
   }
   
   /**
    * The null case writes a literal "-" rather than noValue, because a static method cannot read
    * the instance field. Passing null to the size setters lets the label compute its own sizes
    * from its text.
    */
   public static JLabel newJLabel (Object value) {
      JLabel comp = new JLabel();
      comp.setIcon(null);
      comp.setMinimumSize(null);
      comp.setMaximumSize(null);
      if (null == value) {
         comp.setText("-");
      }
      else {
         comp.setText(value.toString());
      }
      return comp;
   }
   
   
   // getter / setter interface
   
   public JComponent newComponent (Object value) {
      JLabel comp = newJLabel(value);
      comp.setHorizontalAlignment(this.alignment);
      // If the label's computed maximum is narrower than the column, it is raised to the column
      // width. For example, a label 40 pixels wide in a 75-pixel column gets a maximum width of
      // 75.
      Dimension maxSize = comp.getMaximumSize();
      if (maxSize.width < this.width) {
         maxSize.width = this.width;
         comp.setMaximumSize(maxSize);
      }
      return comp;
   }
   
   public Object clone() {
      AbstractColumnValue aClone;
      try {
         // Object.clone copies the fields by value, so reference fields such as dataModel and
         // cellRenderer point to the same objects in both copies.
         aClone = (AbstractColumnValue) super.clone();
      }
      catch (CloneNotSupportedException e) {
         // this should never happen since we ARE cloneable
         throw new InternalError();
      }
      return aClone;
   }
   
   public int getColumnIndex () {
      if (null == this.dataModel) {
         // A column that is not attached to a model reports -1.
         return -1;
      }
      return this.dataModel.getColumnIndex(this);
   }
   public int getHeight (Component component) {
      if (null == component) {
         return 0;
      }
      // The component's content does not affect the result: any non-null component gets minHeight,
      // and null gets 0.
      return this.minHeight;
   }
   
   public void setName (String value) {
      this.name = value;
   }
   public String getName () {
      return this.name;
   }
   
   public void setDataModel (ColumnValueTableModel value) {
      this.dataModel = value;
   }
   public ColumnValueTableModel getDataModel () {
      return this.dataModel;
   }
   
   public void setValueClass (Class value) {
      this.valueClass = value;
   }
   public Class getValueClass () {
      return this.valueClass;
   }
   
   public void setNoValue (String value) {
      this.noValue = value;
   }
   public String getNoValue () {
      return this.noValue;
   }
   
   public void setWidth (int value) {
      this.width = value;
   }
   public int getWidth () {
      return this.width;
   }
   
   public void setMinWidth (int value) {
      this.minWidth = value;
   }
   public int getMinWidth () {
      return this.minWidth;
   }
   
   public void setMaxWidth (int value) {
      this.maxWidth = value;
   }
   public int getMaxWidth () {
      return this.maxWidth;
   }
   
   public void setMinHeight (int value) {
      this.minHeight = value;
   }
   public int getMinHeight () {
      return this.minHeight;
   }
   
   public void setMaxHeight (int value) {
      this.maxHeight = value;
   }
   public int getMaxHeight () {
      return this.maxHeight;
   }
   
   public void setEditable (boolean value) {
      this.editable = value;
   }
   public boolean isEditable () {
      return this.editable;
   }
   
   public void setAlignment (int value) {
      this.alignment = value;
   }
   public int getAlignment () {
      return this.alignment;
   }
   
   public void setCellRenderer (TableCellRenderer value) {
      this.cellRenderer = value;
   }
   public TableCellRenderer getCellRenderer () {
      return this.cellRenderer;
   }
   
   public int getDebugLevel () {
      return this.debugLevel;
   }
   public void setDebugLevel (int value) {
      this.debugLevel = value;
   }
}
