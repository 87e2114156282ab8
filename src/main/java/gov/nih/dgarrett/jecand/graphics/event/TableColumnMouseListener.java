package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.graphics.table.GuiTable;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;

/** Forwards mouse events in registered GuiTable columns to the
 * JComponent held in the cell under the mouse.
 */
public class TableColumnMouseListener
    extends MouseInputAdapter
    implements WithDebugLevel
{
    protected GuiTable table = null;
    /**
     * Keys are Integer column indices and values are the TableColumn. getCellComponent matches the
     * TableColumn under the pointer against the values.
     */
    protected HashMap columnEventListener = new HashMap( 6 );
    protected int debugLevel = 0;
    
    public TableColumnMouseListener() {
        super();
    }
    
    /** adds an event for one TableColumn
     * @param tableColumn
     */
    public void addColumnEventListener
    ( TableColumn tableColumn ) {
        if(  null == tableColumn ){
            return;
        }
        // Keyed by the column's model index.
        Integer key = tableColumn.getModelIndex();
        this.columnEventListener.put( key, tableColumn );
    }

    public void addColumnEventListener
    ( int column ) {
        // Does nothing until setTable has been called.
        if(  null == table  ){
            return;
        }
        TableColumn tableColumn 
                = table.getColumnModel().getColumn( column );
        if(  null == tableColumn  ){
            return;
        }
        // Keyed by the index passed in, the same index given to getColumn.
        Integer key = column;
        this.columnEventListener.put( key, tableColumn );
    }
    
    /** removes an event for one TableColumn
     * @param tableColumn
     */
    public void removeColumnEventListener
    ( TableColumn tableColumn ) {
        if(  null == tableColumn ){
            return;
        }
        Integer key = tableColumn.getModelIndex();
        this.columnEventListener.remove( key );
    }

    /** removes an event for one TableColumn
     * @param column
     */
    public void removeColumnEventListener
    ( int column ) {
        // Removing an index that was never added leaves the map unchanged.
        Integer key = column;
        this.columnEventListener.remove( key );
    }

    /** retrieves the Component in a Table Cell for an Event 
     * at a click-ables point on the table
     * @param mouseEvent
     * @return JComponent; null if one can't be retrieved.
     */
    public JComponent getCellComponent
    ( MouseEvent mouseEvent ) {
        if(  null == this.table ) {
            return null;
        }
        if(  null == mouseEvent ) {
            return null;
        }
        // With no registered columns, no event is forwarded, so the hit test is skipped.
        if(  0 == this.columnEventListener.size() ) {
            return null;
        }
        // Find the column clicked on.
        Point mousePos = mouseEvent.getPoint();
        int column = this.table.columnAtPoint( mousePos );
        // Only registered columns forward events; clicks elsewhere fall through to the table.
        if(  column < 0 || !this.columnEventListener.containsValue(
                this.table.getColumnModel().getColumn( column ) ) ) {
            return null;
        }
        // Find the row clicked on.
        int row = this.table.rowAtPoint( mousePos );
        if(  row < 0 ) {
            return null;
        }
        // Check if there is a component object in the cell.
        Object cellObj = this.table.getValueAt( row, column );
        // Also false for a null cell value, so an empty cell yields null.
        if(  !( cellObj instanceof JComponent ) ) {
            return null;
        }
        // Level 40 traces lookups and forwards; level 60 prints the raw events.
        if(  this.debugLevel >= 40 ) {
            System.out.println(
                "TableColumnMouseListener.getCellComponent:"
                + " At Cell ( " + row + ", " + column + " ) "
            );
        }
        return (JComponent)cellObj;
    }
    
    /**
     * @param component
     * @param mouseEvent
     */
    protected void forwardEvent( JComponent component, MouseEvent mouseEvent ) {
        if(  null == component ) {
            return;
        }
        if(  null == mouseEvent ) {
            return;
        }
        // The table must be a Component for the coordinate conversion. This test also fails for a
        // null table.
        if(  !( this.table instanceof Component ) ) {
            return;
        }
        // Put the event entities in a coordinate system
        //     of the component being forwarded to.
        MouseEvent newEvent = SwingUtilities.convertMouseEvent(
            (Component)this.table, mouseEvent, component
        );
        component.dispatchEvent( newEvent );
        if(  this.debugLevel >= 40 ) {
            System.out.println(
                "TableColumnMouseListener.forwardEvent:"
                + " component= " + component.getClass().getName()
            );
        }
    }
    
    /**
     * @param value
     */
    public void setTable( GuiTable value ) {
        // A null argument is ignored, so once a table is set it cannot be cleared here.
        if(  null != value ) {
            this.table = value;
        }
    }
    
    public GuiTable getTable() {
        return this.table;
    }

    /**
     * Each mouse handler repeats this lookup and forward. The event goes to the registered-column
     * component under the pointer at that moment.
     */
    public void mouseClicked
    ( MouseEvent e ) {
        if(  this.debugLevel >= 60 ) {
            System.out.println(
                "TableColumnMouseListener@mouseClicked: e= " + e
            );
        }
       JComponent component = getCellComponent( e );
       forwardEvent( component, e );
    }
    
    public void mousePressed
    ( MouseEvent e ) {
        if(  this.debugLevel >= 60 ) {
            System.out.print(
                "TableColumnMouseListener@mousePressed: e= " + e
            );
        }
       JComponent component = getCellComponent( e );
       forwardEvent( component, e );
    }
    
    public void mouseReleased
    ( MouseEvent e ) {
       JComponent component = getCellComponent( e );
       forwardEvent( component, e );
    }
    
    public void mouseEntered
    ( MouseEvent e ) {
        if(  this.debugLevel >= 60 ) {
            System.out.print(
                "TableColumnMouseListener@mouseEntered: e= " + e
            );
        }
       JComponent component = getCellComponent( e );
       forwardEvent( component, e );
    }
    
    public void mouseExited
    ( MouseEvent e ) {
       JComponent component = getCellComponent( e );
       forwardEvent( component, e );
    }
    
    public void mouseDragged
    ( MouseEvent e ) {
       JComponent component = getCellComponent( e );
       forwardEvent( component, e );
    }
    
    public void mouseMoved
    ( MouseEvent e ) {
       JComponent component = getCellComponent( e );
       forwardEvent( component, e );
    }

    /* (non-Javadoc)
     * @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#getDebugLevel()
     */
    public int getDebugLevel() {
        return this.debugLevel;
    }

    /* (non-Javadoc)
     * @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#setDebugLevel(int)
     */
    public void setDebugLevel(int value) {
        this.debugLevel = value;
    }
}
