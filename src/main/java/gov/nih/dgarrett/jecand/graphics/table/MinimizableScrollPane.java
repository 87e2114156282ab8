package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.graphics.WithMinimize;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * MinimizableScrollPane - A component that can consume the least amount
 * of screen space by showing a JLabel when minimized, or otherwise shows
 * a JComponent wrapped in a JScrollPane
 * 
 * @see WithMinimize
 */

public class MinimizableScrollPane extends JComponent 
    implements WithMinimize, WithDebugLevel {
    
    /**
     * protected boolean minimized - true if this item is just showing the minimized label,
     * false if it is showing the scrollable component, default false
     */
    protected boolean minimized = false;
    /**
     * protected AbstractButton minimizeButton - A AbstractButton whose select state
     * matches this' minimized.  If one is setMinimized the other will also be changed.
     */
    protected AbstractButton minimizeButton = null;
    /**
     * protected String minimizedText - The text to show for this item when
     * minimized, default null
     */
    protected String minimizedText = null;
    /**
     * protected Icon minimizedIcon - The icon to show next to the minimizedText label when
     * displaying self minimized, default null
     */
    protected Icon minimizedIcon = null;
    /**
     * protected JLabel label - The label shown when minimized, default null
     */
    protected JLabel label = null;
    /**
     * protected JComponent component - The non-minimized component to be display
     * when minimized is false, default null
     */
    protected JComponent component = null;
    /**
     * protected Object source - The row object of the ColumnValue model this
     * is being shown for.
     */
    protected Object source = null;
    /**
     * protected ColumnValue columnValue - The ColumnValue object that is showing
     * ourselves, used for when calling fireTableCellUpdated so our renderer gets
     * re-evaluated
     */
    protected ColumnValue columnValue = null;
    /**
     * protected ComponentTable rootTable - A table for the root of this table, best if set
     * @see gov.nih.dgarrett.jecand.graphics.table.ComponentTable
     */
    protected ComponentTable rootTable = null;
    /**
     * protected JScrollPane scrollPane - A JScrollPane wrapped around component
     */
    protected JScrollPane scrollPane = null;
    /**
     * protected int minFillerWidth - Adds a filler horizontal space for layout purposes
     * default is 4
     */
    protected int minFillerWidth = 4;
    /**
     * protected int debugLevel - Debug level indicator, default 0(not on)
     */
    protected int debugLevel = 0;

    /**
     * Creates a new instance of MinimizableScrollPane in an unminimized state with no 
     * component, display text, or icon.   
     */
    public MinimizableScrollPane() {        
    }
    /**
     * minimized starts false, so only true does anything here. With no label or children yet, the
     * pane stays empty.
     */
    public MinimizableScrollPane( boolean minimizedState ) {
        setMinimized( minimizedState );
    }
    /**
     * protected void updateContainer() - Handles adding and removing of component within
     * MinimizableScrollPane
     */
    protected void updateContainer() {
        // Minimized with no label means collapsing to an empty, zero-size pane. The early return
        // when already empty avoids repeating the cell update.
        Component[] components = getComponents();
        int sz = ( null == components ) ? 0 : components.length;
        if( minimized && null == label ) {
            if( 0 == sz ) {
                return;
            }
            removeAll();
            setPreferredSize( new Dimension(0,0) );
            revalidate();
            repaint();
            if( null != columnValue ) {
                // Assumes the column's data model is a ListTableModel, and throws
                // ClassCastException otherwise.
                ListTableModel aModel = (ListTableModel)columnValue.getDataModel();
                // row stays -1 when no source is set. Otherwise it comes from an identity lookup,
                // which gives -1 if source is not in the model.
                int row = -1;
                if( null != source ) {
                    row = aModel.getRowAt( source );
                }
                int col = columnValue.getColumnIndex();
                // The cell update makes the table re-evaluate this cell's renderer and size after
                // the collapse.
                if( row >= 0 ) {
                    aModel.fireTableCellUpdated( row,col );
                }
            }
            return;
        }
        int rowCount = 0;
        int columnCount = 0;
        boolean componentIsTable = false;
        // A JTable or GuiTable with no rows is shown as the label, the same as when minimized.
        if( null != component && component instanceof JTable ) {
            componentIsTable = true;
            rowCount = ((JTable)component).getRowCount();
            columnCount = ((JTable)component).getColumnCount();
        }
        else if( null != component && component instanceof GuiTable ) {
            componentIsTable = true;
            rowCount = ((GuiTable)component).getRowCount();
            columnCount = ((GuiTable)component).getColumnCount();
        }
        boolean showLabel = minimized || null == component ||
            ( componentIsTable && 0 == rowCount );
        if( debugLevel >= 30 ) {
            System.out.println("MinimizableScrollPane.updateContainer: ");
        }
        boolean hasLabel = false;
        boolean hasComponent = false;
        // Checks whether the wanted child is already present, so an unchanged state does not
        // rebuild the children.
        for( int i = 0; i < sz; i ++ ) {
            if( null != label && components[i] == label ) {
                hasLabel = true;
            }
            if( null != component && null != scrollPane &&
                    components[i] == scrollPane ) {
                hasComponent = true;
            }
            if( debugLevel >= 30 ) {
                System.out.println("   component["+i+"] is a "+ObjectFactory.className( components[i] ) );
            }
        }
        if( debugLevel >= 30 ) {
            System.out.println("MinimizableScrollPane.updateContainer: ");
            System.out.println("   label:     "+label );
            System.out.println("   minimized: "+minimized );
            System.out.println("   hasLabel:  "+hasLabel );
            System.out.println("   showLabel: "+showLabel );
            System.out.println("   hasComponent:  "+hasComponent );
            System.out.println("   component is a "+ObjectFactory.className( component ) );
            if( componentIsTable ) {
                System.out.println("   component.rowCount():   "+rowCount);
                System.out.println("   component.columnCount():   "+columnCount);                
            }
        }
        boolean isModified = false;
        if( showLabel && !hasLabel ) {
            isModified = true;
            removeAll();
            // Reached only when not minimized or when a label exists. A missing label is created
            // here from the current text and icon, with a fixed 450x16 preferred size.
            if( null == label ) {
                label = new JLabel( minimizedText, minimizedIcon, JLabel.LEADING );
                label.setPreferredSize( new Dimension( 450, 16 ) );
            }
            if( debugLevel >= 30 ) {
                System.out.println("   Adding label w/ text: "+label.getText() );
                System.out.println("   # Components in this: "+getComponentCount() );
            }
            add( label );
            setPreferredSize( label.getPreferredSize() );
        }
        else if( !showLabel && !hasComponent && null != component ) {
            isModified = true;
            removeAll();
            if( null == scrollPane ) {
                scrollPane = new JScrollPane( component );
            }
            if( debugLevel >= 30 ) {
                System.out.println("   Created New JScrollPane with component");
            }
            add( scrollPane );
            add( Box.createHorizontalStrut( minFillerWidth ) );
            setPreferredSize( scrollPane.getPreferredSize() );
        }
        if( debugLevel >= 30 ) {
            System.out.println("   Before revalidate");
            System.out.println("   # Components in this: "+getComponentCount() );
        }
            revalidate();
            repaint();
        if( debugLevel >= 30 ) {
            System.out.println("   After revalidate");
            System.out.println("   # Components in this: "+getComponentCount() );
            components = getComponents();
            sz = ( null == components ) ? 0 : components.length;
            for( int i = 0; i < sz; i ++ ) {
                System.out.println("   component["+i+"] is a "+ObjectFactory.className( components[i] ) );
            }
        }
    }

    /**
     * Sets the value of component
     * @param value Value to assign to component
     */
    public void setComponent(JComponent value) {
        // Both fields are cleared first. With null, the current children stay on screen until the
        // next updateContainer.
        scrollPane = null;
        component = null;
        if( null == value ) {
            return;
        }
        component = value;
        // A fresh scroll pane is made for each component, so updateContainer sees it as not yet
        // added and swaps it in.
        scrollPane = new JScrollPane( component );
        updateContainer();
    }
    /**
     * Gets the value of component
     * @return The value of component
     */
    public JComponent getComponent() {
        return component;
    }
    public JScrollPane getScrollPane() {
        return scrollPane;
    }
    /**
     * Gets the value of minFillerWidth
     * @return The value of minFillerWidth
     */
    public int getMinFillerWidth() {
        return minFillerWidth;
    }
    /**
     * Sets the value of minFillerWidth
     * @param value Value to assign to minFillerWidth
     */
    public void setMinFillerWidth(int value) {
        if( value == minFillerWidth ) {
            return;
        }
        minFillerWidth = value;
        // Dropping the scroll pane forces updateContainer to rebuild it and add a strut with the
        // new width.
        scrollPane = null;
        updateContainer();
    }

    /**
     * Set the minimize state of this object, calls fireTableDataChanged if
     * possible on the rootTable's data model
     * @param value The value to use for minimized
     */
    public void setMinimized(boolean value) {
        if( value == minimized ) {
            return;
        }
        if( debugLevel >= 30 ) {
            System.out.println("MinimizableScrollPane.setMinimized:  new value: "+value);
            System.out.println("   columnValue is a:   "+ObjectFactory.className( columnValue ));
            if( null != columnValue ) {
                System.out.println("   dataModel is a:  "+ObjectFactory.className( columnValue.getDataModel() ));              
            }
            Container parent = getParent();
            System.out.println("   parent is a:        "+ObjectFactory.className( parent ));              
        }
        // The order is state, then children, then button, then model refresh. The button is
        // selected when the pane is expanded.
        minimized = value;
        updateContainer();
        if( null != minimizeButton ) {
            minimizeButton.setSelected( !minimized );
        }
        // The root table's model is refreshed as a whole, so row heights follow the new size. This
        // is skipped unless a column value with a model and a root table are set.
        if( null != columnValue && null != columnValue.getDataModel() && null != rootTable ) {
            ColumnValueTableModel dataModel = rootTable.getDataModel();
            if( null != dataModel ) {
                if( debugLevel >= 30 ) {
                    System.out.println("MinimizableScrollPane.setMinimized:  Calling dataModel.fireTableDataChanged");
                }
                dataModel.fireTableDataChanged();
            }
        }
    }
    /**
     * isMinimized - Does this object currently want to be minimized
     * @return boolean - True if minimized
     */
    public boolean isMinimized() {
        return minimized;
    }
    /**
     * setMinimizeButton - A button who's selected state should match minimizeState.  Also
     * if this button is setMinimized it will be updated
     * @param value The value to use for minimizeButton
     */
    public void setMinimizeButton(AbstractButton value) {
        if( value == minimizeButton ) {
            return;
        }
        minimizeButton = value;
        if( null != minimizeButton ) {
            minimizeButton.setSelected( !minimized );
        }
    }
    /**
     * getMinimizeButton - The button who's selected state should match minimizeState
     * @return AbstractButton - The use for minimizeButton
     */
    public AbstractButton getMinimizeButton() {
        return minimizeButton;
    }
    /**
     * Sets the value of minimizedText
     * @param value Value to assign to minimizedText
     */
    public void setMinimizedText(String value) {
        if( ( null == value && null ==minimizedText ) ||
            ( null != value && value.equals(minimizedText))) {
            return;
        }
        minimizedText = value;
        // Null text drops the label, so minimizing then collapses the pane to nothing instead of
        // showing a label.
        if( null == value ) {
            label = null;
        }
        else if( null == label ) {
            label = new JLabel( minimizedText, minimizedIcon, JLabel.LEADING );
            label.setPreferredSize( new Dimension( 450, 16 ) );
        }
        minimizedText = value;
        if( null != label ) {
            label.setText( minimizedText );
        }
        updateContainer();
    }
    /**
     * Gets the value of minimizedText
     * @return The value of minimizedText
     */
    public String getMinimizedText() {
        return minimizedText;
    }
    /**
     * Sets the value of minimizedIcon
     * @param value Value to assign to minimizedIcon
     */
    public void setMinimizedIcon(Icon value) {
        if( ( null == value && null == minimizedIcon ) ||
                ( null != value && value.equals(minimizedIcon))) {
            return;
        }
        minimizedIcon = value;        
        // Without a label, the rebuild creates one with the new icon if a label is needed. An
        // existing label is updated in place.
        if( null == label ) {
            updateContainer();
        }
        else {
            label.setIcon( minimizedIcon );
        }
    }
    /**
     * Gets the value of minimizedIcon
     * @return The value of minimizedIcon
     */
    public Icon getMinimizedIcon() {
        return minimizedIcon;
    }
    /**
     * Sets the label used for the minimized version
     * @param value The value to use for label
     */
    public void setLabel(JLabel value) {
        // JLabel does not override equals, so this skips only when the same instance is set again.
        if( ( null == value && null ==label ) ||
            ( null != value && value.equals(label))) {
            return;
        }
        label = value;
        updateContainer();
    }
    /**
     * Field reference for label
     * @return The value of label
     */
    public JLabel getLabel() {
        return label;
    }
    /**
     * getSource - The "source" object this is being shown for
     * @return The value of source
     */    
    public Object getSource() {
        return source;
    }
    /**
     * setSource - The "source" object this is being shown for
     * @param value The value to use for source
     */
    public void setSource(Object value) {
        // updateContainer finds this object's row by identity, so it must be the same instance
        // held in the model.
        source = value;
    }
    /**
     * getColumnValue - The ColumnValue object using this object as a
     * cell value.
     * @return The columnValue value
     */
    public ColumnValue getColumnValue() {
        return columnValue;
    }
    /**
     * setColumnValue - The ColumnValue object using this object as a
     * cell value
     * @param value The value to use for columnValue
     */
    public void setColumnValue(ColumnValue value) {
        columnValue = value;
    }
    /**
     * getRootTable - The root table that this is being used for.  Its data model
     * is told to refresh when the minimized state changes
     * @return The value of rootTable
     */
    public ComponentTable getRootTable() {
        return rootTable;
    }
    /**
     * setRootTable - The root table whose data model is refreshed when the
     * minimized state changes
     * @param value Value to assign to rootTable
     */
    public void setRootTable(ComponentTable value) {
        rootTable = value;
    }
    
    /**
     * Gets the value of debugLevel
     * @return The value of debugLevel
     */
    public int getDebugLevel() {
        return debugLevel;
    }
    /**
     * Sets the value of debugLevel
     * @param value Value to assign to debugLevel 
     */
    public void setDebugLevel(int value) {
        debugLevel = value;
    }    
}
