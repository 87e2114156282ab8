/*
 * Swing component that shows either a label or a JTable inside a scroll pane, laid out in a single
 * row. The label is shown when the box is minimized, when there is no table, or when the table has
 * no rows. updateContainer compares the children that are already present with the ones needed,
 * and replaces them only when they differ. It then copies the preferred size of the new child.
 * Setters that change the table, label, filler width or minimized state call it. The minimized
 * state is mirrored onto an optional button, which is selected while the table side is shown.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.graphics.WithMinimize;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 *  Contains a JTable within a box container, showing a label
 *  instead when minimized or when the table is empty.
 */
public class BoxedTable
   extends JComponent
   implements WithMinimize, WithDebugLevel {

   //  attributes
   protected boolean minimized = false;
   /**
    * Optional toggle button; it is kept selected exactly when the box is not minimized.
    */
   protected AbstractButton minimizeButton = null;
   protected String        minimizedText = "Minimized";
   protected Icon          minimizedIcon = null;
   /**
    * Exists from construction. If it is set to null, updateContainer builds a replacement from
    * minimizedText and minimizedIcon, with a preferred size of 450 by 16.
    */
   protected JLabel        label = new JLabel("Minimized");
   protected JTable        table = null;
   protected JScrollPane   scrollPane = null;

   protected int maxRowSize = 4;
   /**
    * Width of the horizontal strut added after the scroll pane.
    */
   protected int minFillerWidth = 4;

   protected int debugLevel = 0;


   //  methods


   // constructors

   public BoxedTable () {
      // Lays the children out in a row: the label, or the scroll pane and its strut.
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      // Starts in the label state, which matches having no table.
      add(this.label);
   }

   // internal utility methods.

   protected void updateContainer () {
      // Conditions under which the label is shown instead of the table, checked in order:
      // minimized, no table, zero rows.
      boolean showLabel = ( this.minimized
                            ||  null == this.table
                            ||  0 == this.table.getRowCount());
      boolean hasLabel = false;
      boolean hasTable = false;

      // Detects which of the current label or current scroll pane is already a child. The pane is
      // compared by reference, so a newly created pane never counts as present.
      Component [] components = getComponents();
      int sz = (null == components) ? 0 : components.length;
      for (int i = 0; i < sz; i++) {
         if ( (  null != this.label)
              && (components[i] == this.label)) {
            hasLabel = true;
         }
         if ( ( null != this.table) && ( null != this.scrollPane)
              && (components[i] == this.scrollPane)) {
            hasTable = true;
         }
      }

      if (this.debugLevel >= 30) {
         System.out.println("BoxedTable.updateContainer: ");
         System.out.println("   label:     " + this.label);
         System.out.println("   hasLabel:  " + hasLabel);
         System.out.println("   hasTable:  " + hasTable);
         System.out.println("   table is a " + ObjectFactory.className(this.table));
         if (null != this.table) {
            System.out.println("   table.rowCount():   " + this.table.getRowCount());
            System.out.println("   table.columnCount():   " + this.table.getColumnCount());
         }
      }

      // When switching to the label, every child is removed, including any scroll pane and strut.
      // The preferred size then follows the label.
      if ( ( showLabel)
           && ( ! hasLabel)
         ) {
         removeAll();
         if (null == this.label) {
            this.label = new JLabel(this.minimizedText,
                                    this.minimizedIcon,
                                    JLabel.LEADING);
            this.label.setPreferredSize(new Dimension(450, 16));
         }

         add(this.label);
         setPreferredSize(this.label.getPreferredSize());
      }
      else if ( ( ! hasTable)
                &&  ( null != this.table)
                &&  ( this.table.getRowCount() > 0 )
              ) {
         // we still have a table

         if (this.debugLevel >= 30) {
            System.out.println("BoxedTable.updateContainer:  ReDo ScrollPane");
            if (null != this.table) {
               ColumnValueTableModel model =
                  (ColumnValueTableModel) this.table.getModel();
               System.out.println("   table.rowCount():   " + this.table.getRowCount());
               System.out.println("   table.columnCount():   " + this.table.getColumnCount());
               System.out.println("   model is a " + ObjectFactory.className(model));

               Object value = null;
               System.out.println();
               for (int row = 0; row < this.table.getRowCount(); row++) {
                  System.out.print("  " + row + "  ");
                  for (int col = 0; col < this.table.getColumnCount(); col++) {
                     value = model.getValueAt(row, col);
                     System.out.print(value);
                     if ((col + 1) < this.table.getColumnCount()) {
                        System.out.print("  ");
                     }
                  }
                  System.out.println();
               }
               System.out.println();
            }
         }

         removeAll();
         // Reuses the pane created by setTable. A pane cleared by setMinFillerWidth is rebuilt
         // here, and the strut is added with the current width.
         if (null == this.scrollPane) {
            this.scrollPane = new JScrollPane(this.table);
         }
         add(this.scrollPane);
         add(Box.createHorizontalStrut(this.minFillerWidth));
         setPreferredSize(this.scrollPane.getPreferredSize());
      }
      // else we haven't changed.  Nothing to update

      revalidate();
      // Revalidation and repaint happen on every call, even when no child changed.
      repaint();
   }


   // setter / getter interface

   public void setTable (JTable value) {
      // null the scroll pane since we have a new table
      this.scrollPane = null;
      // A null table clears both fields and returns without calling updateContainer, so whatever
      // child is on screen stays there.
      this.table = null;
      if (null == value) {
         return;
      }
      this.table = value;
      // A new pane for each table means updateContainer never finds it already added, so it swaps
      // it in whenever the table has rows.
      this.scrollPane = new JScrollPane(this.table);

      updateContainer();
   }
   public JTable getTable () {
      return this.table;
   }
   public JScrollPane getScrollPane () {
      return this.scrollPane;
   }
   public int getMaxRowSize () {
      return this.maxRowSize;
   }
   public void setMaxRowSize (int value) {
      this.maxRowSize = value;
   }
   public int getMinFillerWidth () {
      return this.minFillerWidth;
   }
   public void setMinFillerWidth (int value) {
      if (value == this.minFillerWidth) {
         return;
      }
      this.minFillerWidth = value;
      // Dropping the pane makes the next rebuild in updateContainer add a fresh pane and a strut
      // of the new width. While the label is showing, nothing is rebuilt yet.
      this.scrollPane = null;
      updateContainer();
   }

   // implement WithMinimize interface
   public void setMinimized (boolean value) {
      // An unchanged value returns early, so the button is not touched.
      if (value == this.minimized) {
         return;
      }
      this.minimized = value;
      updateContainer();
      if (null != this.minimizeButton) {
         // Selected means expanded, which is the inverse of minimized.
         this.minimizeButton.setSelected( ! this.minimized);
      }
   }
   public boolean isMinimized () {
      return this.minimized;
   }

   public void setMinimizeButton (AbstractButton value) {
      if (value == this.minimizeButton) {
         return;
      }
      this.minimizeButton = value;
      if (null != this.minimizeButton) {
         this.minimizeButton.setSelected( ! this.minimized);
      }
   }
   public AbstractButton getMinimizeButton () {
      return this.minimizeButton;
   }

   public void setMinimizedText (String value) {
      // Null-safe equality check: unchanged text is a no-op.
      if ( (  null == value
              && null == this.minimizedText)
           || ( null != value
                && value.equals(this.minimizedText))) {
         return;
      }
      this.minimizedText = value;
      // An existing label is updated in place. Without one, updateContainer may build a label from
      // the new text.
      if (null != this.label) {
         this.label.setText(this.minimizedText);
      }
      else {
         updateContainer();
      }
   }
   public String getMinimizedText () {
      return this.minimizedText;
   }
   public void setMinimizedIcon (Icon value) {
      if ( (  null == value
              && null == this.minimizedIcon)
           || ( null != value
                && value.equals(this.minimizedIcon))) {
         return;
      }
      this.minimizedIcon = value;
      if (null != this.label) {
         this.label.setIcon(this.minimizedIcon);
      }
      else {
         updateContainer();
      }
   }
   public Icon getMinimizedIcon () {
      return this.minimizedIcon;
   }

   public void setLabel (JLabel value) {
      // JLabel inherits identity equality, so only the same instance is treated as unchanged. A
      // different label is not found among the children, so updateContainer swaps it in when the
      // label is due to be shown.
      if ( (  null == value
              && null == this.label)
           || ( null != value
                && value.equals(this.label))) {
         return;
      }
      this.label = value;
      updateContainer();
   }
   public JLabel getLabel () {
      return this.label;
   }

   public int getDebugLevel () {
      return this.debugLevel;
   }
   public void setDebugLevel (int value) {
      this.debugLevel = value;
   }

}
