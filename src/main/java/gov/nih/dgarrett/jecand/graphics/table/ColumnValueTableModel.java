/*
 * Serves as the base for Swing table models whose columns are described by an ordered list of
 * ColumnValue objects. Column class, editability and name are all read from that list, and cell
 * editability depends on the column alone. Adding or replacing a column links the ColumnValue back
 * to this model through setDataModel and fires a structure change, so listening tables rebuild
 * their columns. Subclasses supply the row side, through getValueAtRow and getRowAt, and the
 * propertyChange handler that the declared PropertyChangeListener requires.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 *   Provides an abstract interface for :
 *       column settings
 *       row values
 */
public abstract class ColumnValueTableModel extends AbstractTableModel
              implements TableModel, WithDebugLevel, PropertyChangeListener  {
    /**
     * Position in this list is the model column index.
     */
    protected ArrayList  columnValues= new ArrayList(12);
    
    protected int debugLevel= 0;
  
    
    /**
     * Subclasses supply the mapping from a row index to a row object and back; nothing in this
     * class calls either method.
     */
    public abstract Object  getValueAtRow( int row);
    public abstract int  getRowAt( Object value);

    
    /** Gets number of columns.
     */
    public int getColumnCount() {
        // Only true if a subclass sets the protected list to null.
        if (null == this.columnValues) {
            if (this.debugLevel >= 60) {
                System.out.println("ColumnValueTableModel.getColumnCount: # Columns is 0");
            }
            return 0;
        }
        
        if (this.debugLevel >= 60) {
            System.out.println("ColumnValueTableModel.getColumnCount: # Columns= " + this.columnValues.size());
        }
        
        return this.columnValues.size();
    }

    /** Get class of column cell.
     */
    public java.lang.Class getColumnClass( int column) {
        // getColumnValues throws for an out-of-range column; a null return can only come from an
        // entry a subclass placed in the list directly, since add and set reject null.
        ColumnValue columnValue= getColumnValues( column);
        if (null == columnValue) {
            return null;
        }
        return columnValue.getValueClass();
    }
    
    /** Determines if column is editable
     */
    public boolean isCellEditable( int row, int column) {
        ColumnValue columnValue= getColumnValues( column);
        if (null == columnValue) {
            return false;
        }
        return columnValue.isEditable();   
    }
    
    /**  Get column name.
     */
    public String getColumnName( int column) {
        ColumnValue columnValue= getColumnValues( column);
        if ( (null == columnValue)  || (null == columnValue.getName() )) {
            // AbstractTableModel's default gives spreadsheet-style names, so an unnamed column
            // still shows a header.
            return super.getColumnName( column);
        }
        return columnValue.getName();
    }
    
    public int getColumnIndex( ColumnValue columnValue) {
        if (null == columnValue) {
            return -1;
        }
            
        int indx= 0;
        Iterator iter= this.columnValues.iterator();
        while (iter.hasNext()) {
            ColumnValue test= (ColumnValue)iter.next();
            // Matches by identity, not equals, so an equal but separate ColumnValue is not found
            // and gives -1.
            if (test == columnValue) {
                return indx;
            }
            indx++;
        }    
        
        return -1;
    }

    /**  Removes all property change notifiers
     */
    public void removeNotifierOnColumnValues() {
        Iterator iter= this.columnValues.iterator();
        while (iter.hasNext()) {
            ColumnValue  columnValue= (ColumnValue)iter.next();
            // Detaches each column's notifiers while leaving the columns in the list;
            // clearColumnValues does not do this step.
            columnValue.removePropertyChangeNotifiers();
        }
    }


    public void clearColumnValues() {
        this.columnValues.clear();
        
        if (this.debugLevel >= 30) {
            System.out.println("ColumnValueTableModel.clearColumnValues:  ");
        }

        // Tells listeners the column set changed, so they rebuild their column layout.
        fireTableStructureChanged();
    }

    public void  setColumnValues( int indx, ColumnValue value) {
        if (null != value) {
            // The model link is set before storing; the index must already exist, or ArrayList.set
            // throws.
            value.setDataModel( this);
            this.columnValues.set( indx, value);
            fireTableStructureChanged();
        }
    }
    
    public ColumnValue  getColumnValues( int indx) {
        return (ColumnValue)this.columnValues.get( indx);
    }

    public boolean addColumnValues( ColumnValue value) {
        if (null != value) {
            if (this.debugLevel >= 30) {
                System.out.println("ColumnValueTableModel.addColumnValues:  name= " + value.getName());
            }
            boolean addedOK= this.columnValues.add( value);
            if (addedOK) {
                if (this.debugLevel >= 30) {
                    System.out.println("  Added columnValue to list");
                }
                // The model is linked and listeners are told only after the add succeeds.
                value.setDataModel( this);
                fireTableStructureChanged();
            }
            return addedOK;
        }
        return false;
    }

    /**
     *  Implement WithDebugLevel
     */
    public int getDebugLevel() {
        return this.debugLevel;
    }
    
    /**
     *  Implement WithDebugLevel
     */
    public void setDebugLevel(  int value) {
        this.debugLevel= value;
    }
    
}
