package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.data.BulkEditFailedException;
import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.graphics.MovePeakBuffer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Provide a table of Objects contained in a List container.
 * 
 */
public class ListTableModel<E extends Object> extends ColumnValueTableModel
        implements TableModel, WithDebugLevel, PropertyChangeListener {
    // Instance data
    protected List<E> data = null;


    /**
     * When set, this replaces natural ordering in findRowAscending and findRowDescending. Elements
     * are still cast to Comparable, so they must implement it.
     */
    protected Comparator comparator = null;

    // true if new data is added at the top of the list.
    protected boolean insertTop = false;

    // true if newdata is sorted ascending. Supercedes insertTop
    protected boolean sortAscending = false;

    // true if newdata is sorted descending. Supercedes insertTop
    protected boolean sortDescending = false;


    // 0 for no pruning.
    protected int maxElementCount = 0;

    /**
     * The number of rows left after a prune. setKeepElementCount stores its absolute value, so -5
     * becomes 5.
     */
    protected int keepElementCount = 0;

    // Public API

    @Override
    public int getRowCount() {
        if ( null == data ) return 0;

        if ( debugLevel >= 60 ) {
            System.out.println(
                "ListTableModel.getRowCount:  " + "rows= " + data.size() );
        }
        return data.size();
    }


    @Override
    public E getValueAtRow( int row ) {
        // A negative row gives null here, even though getValueAt does not check for negatives.
        if ( null == data || row < 0 || row >= getRowCount() ) return null;

        return data.get( row );
    }


    @Override
    public Object getValueAt( int row, int column ) {
        if ( null == data || null == columnValues || row >= getRowCount()
                || column >= getColumnCount() ) {
            return null;
        }

        if ( debugLevel >= 30 ) {
            System.out.println(
                "ListTableModel.getValueAt: After first if" );
            System.out.println( "   For    row= " + row );
            System.out.println( "   For column= " + column );
        }

        ColumnValue columnValue = getColumnValues( column );
        E valueAtRow = getValueAtRow( row );
        Object valueAtColumn = columnValue.getValue( valueAtRow );

        if ( debugLevel >= 30 ) {
            System.out.println( "   Returning: " + valueAtColumn );
            columnValue.getValue( valueAtRow );
        }

        return valueAtColumn;
    }


    @Override
    public int getRowAt( Object obj ) {
        if ( null == data || null == obj ) return -1;

        int row = 0;
        E test = null;
        Iterator<? extends E> iter = data.iterator();
        while ( iter.hasNext() ) {
            test = iter.next();
            // Matches by identity (==), not equals, and returns the first match. This scan is
            // linear in the row count.
            if ( test == obj ) return row;

            row++;
        }

        return -1;
    }


    /**
     * Must run before the rows are removed, because each cached component is found through
     * data.get(row). The bounds are clamped to the list.
     */
    protected void pruneListTableColumnValue( int rowStart, int rowEnd ) {
        if ( rowStart < 0 ) rowStart = 0;
        if ( rowEnd >= data.size() ) rowEnd = data.size() - 1;

        ColumnValue aColumn = null;
        Iterator iter = columnValues.iterator();
        ListTableColumnValue columnValue = null;
        while ( iter.hasNext() ) {
            aColumn = (ColumnValue) iter.next();
            if ( aColumn instanceof ListTableColumnValue ) {
                columnValue = (ListTableColumnValue) aColumn;
                for ( int row = rowStart; row <= rowEnd; row++ ) {
                    columnValue.removeCachedComponent( data.get( row ) );
                }
            }
        }
    }


    protected void clearListTableColumnValue() {
        ColumnValue aColumn = null;
        Iterator iter = columnValues.iterator();
        while ( iter.hasNext() ) {
            aColumn = (ColumnValue) iter.next();
            if ( aColumn instanceof ListTableColumnValue ) {
                ( (ListTableColumnValue) aColumn ).clearCachedComponent();
            }
        }
    }


    /**
     * Prune the table so there are keepElementCount rows remaining after putData is called.
     */
    protected void pruneData() {
        // Pruning happens only when a maximum is set, no sort is active and the list has reached
        // the maximum. It runs before insertion, so the new element is never pruned. With a
        // maximum of 100 and a keep count of 80, 20 rows go at 100, and the list holds 81 after
        // putData.
        if ( null == data || 0 == maxElementCount || sortAscending
                || sortDescending || data.size() < maxElementCount ) return;

        // Remove all the elements from data and free all the resources being
        // used by cached components
        if ( 0 == keepElementCount ) {
            // Cached components are dropped before the elements that index them disappear.
            clearListTableColumnValue();
            data.clear();
            fireTableDataChanged();
        }
        else {
            int dataSize = data.size();
            // Assumes keepElementCount is below maxElementCount. Otherwise maxClear is zero or
            // negative and no element is removed.
            int maxClear = data.size() - keepElementCount;
            if ( insertTop ) {
                // With insertTop the oldest rows are at the bottom, so rows keepElementCount
                // through dataSize - 1 are dropped.
                pruneListTableColumnValue( keepElementCount, dataSize - 1 );
                for ( int i = 0; i < maxClear; i++ ) {
                    data.remove( data.size() - 1 );
                }
                fireTableRowsDeleted( keepElementCount, dataSize - 1 );
            }
            else {
                // When appending, the oldest rows are at the top, so rows 0 through maxClear - 1
                // are dropped.
                pruneListTableColumnValue( 0, maxClear - 1 );
                for ( int i = 0; i < maxClear; i++ ) {
                    data.remove( 0 );
                }
                fireTableRowsDeleted( 0, maxClear - 1 );
            }
        }
    }


    /**
     * Do the work of removing element from the table model.
     * Replace this method to implement custom deleteData behaviour.
     * <p>
     * The work done must ensure that data is either modified and the return value is
     * true or data is left in its origional state and the return value is false. Any
     * other combination could corrupt the table model. Ideally this work is atomic
     * and a RuntimeException can be detected so the table model is left in a consistant
     * state.
     * </p>
     * 
     * @param element is the object to remove.
     * @return True if data is sucessfully modified. False is nothing is done or if an
     *         error occurred and data did not change.
     */
    protected boolean doDeleteData( E element ) {
        if ( debugLevel >= 20 ) {
            System.out.println( "ListTableModel.doDeleteData" );
            if ( element instanceof ExtremaPoint ) {
                System.out.println( "   element project:   "
                    + ( (ExtremaPoint) element ).getProjectName() );
            }
        }

        return data.remove( element ); // Returns true is it removes
                                       // element.
                                       // Returns false is it does not
                                       // contain element.
    }


    /**
     * Remove element from the table model.
     * 
     * @param element is the object to remove.
     * @return True if data is sucessfully modified. False is nothing is done or if error
     *         occurred and data did not change.
     */
    public boolean deleteData( E element ) {
        if ( null == data || 0 == data.size() || element == null ) return false;

        // The row and size must be read before removal, because the element can no longer be found
        // afterwards. It is found by equals, like the first element that List.remove removes.
        int row = data.indexOf( element );
        int dataSize = data.size();
        if ( debugLevel >= 30 ) {
            System.out.println( "ListTableModel.deleteData" );
            System.out.println( "   row:       " + row );
            System.out.println( "   dataSize:  " + dataSize );
        }
        boolean modified = doDeleteData( element );
        if ( modified ) {
            // If the removed row was not found beforehand, the whole table is refreshed.
            if ( row >= 0 && row < dataSize ) {
                fireTableRowsDeleted( row, row );
            }
            else {
                fireTableDataChanged();
            }
        }
        return modified;
    }


    /**
     * Find the row where element should be added in an ascending sort.
     */
    public int findRowAscending( Comparable element ) {
        // Returns the index of the first element not less than element, so the new element goes
        // ahead of any equal ones. For [1, 3, 3, 5], inserting 3 gives 1, and an empty list gives
        // 0. data must be set.
        Comparable test = null;

        int dataSize = data.size();

        if ( null != comparator ) {
            for ( int i = 0; i < dataSize; i++ ) {
                test = (Comparable) data.get( i );
                if ( comparator.compare( element, test ) <= 0 ) return i;
            }
        }
        else {
            for ( int i = 0; i < dataSize; i++ ) {
                test = (Comparable) data.get( i );
                if ( element.compareTo( test ) <= 0 ) return i;
            }
        }

        return dataSize;
    }


    /**
     * Find the row where element should be added in a descending sort.
     */
    public int findRowDescending( Comparable element ) {
        // Returns the index of the first element not greater than element. For [5, 3, 3, 1],
        // inserting 3 gives 1.
        Comparable test = null;

        int dataSize = data.size();

        if ( null != comparator ) {
            for ( int i = 0; i < dataSize; i++ ) {
                test = (Comparable) data.get( i );
                if ( comparator.compare( element, test ) >= 0 ) return i;
            }
        }
        else {
            for ( int i = 0; i < dataSize; i++ ) {
                test = (Comparable) data.get( i );
                if ( element.compareTo( test ) >= 0 ) return i;
            }
        }

        return dataSize;
    }


    /**
     * Add element to the data according to insertTop, sortAscending and sortDescending.
     * <p>
     * When sorting, this method calculates the proper row based on the current
     * settings and lets doPutData(int, E) add the element there. This method can
     * be overwriten to change the rules used for deciding where to put the data.
     * </p>
     * 
     * @param element to add to the data.
     * @return true if element data is added.
     */
    protected boolean doPutData( E element ) {
        if ( debugLevel >= 20 ) {
            System.out.println( "ListTableModel.doPutData(E)" );
            if ( element instanceof ExtremaPoint ) {
                System.out.println( "   element project:   "
                    + ( (ExtremaPoint) element ).getProjectName() );
            }
        }
        // Sorting overrides insertTop, and ascending wins if both sort flags are set. Only this
        // sorted path goes through doPutData(int, E).
        if ( sortAscending || sortDescending ) {
            int row = 0;
            if ( sortAscending ) {
                row = findRowAscending( (Comparable) element );
            }
            else {
                row = findRowDescending( (Comparable) element );
            }

            return doPutData( row, element );
        }

        if ( insertTop ) {
            data.add( 0, element );
            return true;
        }

        if ( debugLevel >= 30 ) {
            System.out.println( "ListTableModel.doPutData(E)" );
            System.out.println( "   element is a: "
                + ObjectFactory.className( element ) );
        }
        return data.add( element );
    }


    /**
     * Do the work of adding element to data at index row.
     * <p>
     * Overwrite this method with a custom data structure. You can overwrite
     * doPutData(E) instead wich will give you more flexibility in how you manage the
     * table model.
     * </p>
     * 
     * @param row is the position where element will be added.
     * @param element is the object to put in data.
     * @return True if data is modified. False is nothing is donr or if an error occurred
     *         and data was not modified.
     */
    protected boolean doPutData( int row, E element ) {
        if ( debugLevel >= 30 ) {
            System.out.println( "ListTableModel.doPutData(int,E)" );
            System.out.println( "   element is a: "
                + ObjectFactory.className( element ) );
            System.out.println( "   row:          " + row );
            System.out.println( "   data.size():  " + data.size() );
        }

        // Out-of-range rows are clamped: negative rows go to the top and rows past the end are
        // appended.
        if ( row <= 0 ) {
            data.add( 0, element );
            if ( debugLevel >= 40 ) {
                System.out.println( "   added element before first row" );
            }
            return true;
        }

        if ( row >= data.size() ) {
            if ( debugLevel >= 40 ) {
                System.out.println( "   added element after last row" );
            }
            return data.add( element );
        }

        if ( debugLevel >= 40 ) {
            System.out.println( "   added element at row " + row );
        }
        data.add( row, element );
        return true;
    }


    /**
     * Add element to the table model.
     * 
     * @param element is a reference to the object to add to the model
     * @return True if element is sucessfully added. False is nothing is done or if an
     *         error occurred and element was not added.
     */
    public boolean putData( E element ) {
        if ( debugLevel >= 30 ) {
            System.out.println( "ListTableModel.putData(E) At top" );
            System.out.println( "   this is a:      "
                + this.getClass().getName() );
            System.out.println( "   data is a:      "
                + ObjectFactory.className( data ) );
            System.out.println( "   element is a:   "
                + ObjectFactory.className( element ) );
        }
        // The debug output above runs before this check, so it may print null data or a null
        // element.
        if ( null == data || null == element ) return false;
        // Pruning first keeps room for the element about to be added.
        pruneData();
        boolean modified = doPutData( element );
        if ( modified ) {
            // The row is looked up by identity after insertion. If the same reference was already
            // in the list, its first position is reported.
            int row = getRowAt( element );
            if ( row >= 0 && row < data.size() ) {
                fireTableRowsInserted( row, row );
            }
            else {
                fireTableDataChanged();
            }
        }
        return modified;
    }


    /**
     * Replace oldElement with newElement. Inserts newElement in data if oldElement is not
     * already in data. A null oldElement is treated as newElement. Fails if newElement
     * or data is null.
     * <p>
     * Objects should only modify themselves via setter methods if they are the only
     * reference to the objects data. Objects should not publish setter methods if there
     * is an outside reference to the data.
     * </p>
     * 
     * @param oldElement is the element to removed or replaced.
     * @param newElement is the object that replaces oldElement.
     * @return true unless data or newElement is null.
     */
    public boolean updateData( E oldElement, E newElement ) {
        if ( debugLevel >= 30 ) {
            System.out.println( "ListTableModel.updateData At top" );
        }
        // A null oldElement makes a copy of newElement already in the list be removed and
        // reinserted, which repositions it under the current sort.
        if ( null == oldElement ) {
            oldElement = newElement;
        }

        if ( null == data || null == newElement ) return false;

        // contains matches by equals, as deleteData does.
        if ( data.contains( oldElement ) ) {
            deleteData( oldElement );
        }
        // Returns true even when putData reports no change.
        putData( newElement );

        return true;
    }


    /**
     * Replaces in place at oldElement's row. No re-sorting or pruning is done, and it fails
     * without inserting when oldElement is not found by identity.
     */
    public boolean updateDataOrig( E oldElement, E newElement ) {
        if ( debugLevel >= 40 ) {
            System.out.println( "ListTableModel.updateDataOrig At top" );
        }
        if ( null == oldElement ) {
            oldElement = newElement;
        }

        if ( null == data || null == newElement ) return false;

        int row = getRowAt( oldElement );

        if ( debugLevel >= 40 ) {
            System.out.println( "   row is " + row );
        }

        if ( -1 == row || row >= data.size() ) return false;
        boolean modified = false;
        E prevValue = null;
        try { // Catch an Index Out of Range caused by someone else
            // deleting data from the table model
            prevValue = data.set( row, newElement );
            modified = true;
            fireTableRowsUpdated( row, row );
        }
        catch ( RuntimeException e ) {
            System.out.println(
                "ListTableModel.updateData: Caught RuntimeException" );
            System.out.println( "   row is " + row );
            System.out.println( "   data.size is " + data.size() );
            // Remove oldElement and add newElement.
            deleteData( oldElement );
            putData( newElement );

            modified = true;
        }

        return modified;
    }


    /**
     * Size of the list.
     */
    public int size() {
        // Unlike getRowCount, this requires data to be set.
        return data.size();
    }


    /**
     * Remove all elements from data.
     */
    public void clear() {
        if ( debugLevel >= 30 ) {
            System.out.println( "ListTableModel.clear:  " );
        }
        data.clear();

        fireTableDataChanged();
    }


    public void setData( List<E> value ) {
        if ( null != value ) {
            // The caller's list is kept by reference. Changes made directly to it fire no table
            // events.
            data = value;
            fireTableDataChanged();
        }
    }


    /**
     * Return reference to data.
     */
    public List<E> getData() {
        // This is the live list, not a copy.
        return data;
    }


    public void setInsertTop( boolean value ) {
        insertTop = value;
    }


    /**
     * @return true is data added to the table model via putData will be added at the top.
     */
    public boolean isInsertTop() {
        return insertTop;
    }


    public void setMaxElementCount( int value ) {
        // 0 disables pruning.
        maxElementCount = value;
    }


    public void setSortAscending( boolean value ) {
        // Either sort flag disables pruning. putData then inserts by comparison, while existing
        // rows are not re-sorted.
        sortAscending = value;
    }


    /**
     * @return true if data added via putData is sorted in ascending order.
     */
    public boolean isSortAscending() {
        return sortAscending;
    }


    public void setSortDescending( boolean value ) {
        sortDescending = value;
    }


    /**
     * @return true if data added via putData is sorted in descending order.
     */
    public boolean isSortDescending() {
        return sortDescending;
    }


    public int getMaxElementCount() {
        return maxElementCount;
    }


    public void setKeepElementCount( int value ) {
        keepElementCount = Math.abs( value );
    }


    public int getKeepElementCount() {
        return keepElementCount;
    }


    public void setComparator( Comparator value ) {
        comparator = value;
    }


    public Comparator getComparator() {
        return comparator;
    }


    /**
     * Associate this ListTableModel with a DataServer so it will be notified when
     * elements are added, removed or updated in the DataServer. Putting data in the
     * ListTableModel directly should be avoided. Doing it this way may cause
     * synchronization problems between this model and the DataServer.
     * <p>
     * For a DataServer source:
     * </p>
     * <p>
     * putData(newValue) is called if propName is "putData"
     * </p>
     * <p>
     * deleteData(oldValue) is called if propName is "deleteData"
     * </p>
     * <p>
     * updateData(oldValue, newValue) is called if propName is "updateData"
     * </p>
     * <p>
     * a BulkEditFailedException is thrown if propName is "bulkEdit"
     * </p>
     * <p>
     * For a MovePeakBuffer source, "put" calls putData(newValue) and "clear" calls
     * deleteData(oldValue) when oldValue is not null.
     * </p>
     */
    @Override
    public void propertyChange( PropertyChangeEvent propEvent ) {
        Object sourceObj = propEvent.getSource();
        String propName = propEvent.getPropertyName();

        // Unchecked casts; the values are expected to be of type E.
        E oldValue = (E) propEvent.getOldValue();
        // Because of erasure these casts never fail here. A wrong type only fails where the value
        // is later used as a specific type.
        E newValue = (E) propEvent.getNewValue();

        if ( debugLevel >= 20 ) {
            System.out.println( "ListTableModel.propertyChange:  "
                + propName );
            System.out.println( "   this is a      "
                + ObjectFactory.className( this ) );
            System.out.println( "   sourceObj is a "
                + ObjectFactory.className( sourceObj ) );
        }

        // Property names not listed here are ignored. The DataServer and MovePeakBuffer checks are
        // independent, so a source that is both runs both.
        if ( sourceObj instanceof DataServer ) {
            if ( propName.equals( "putData" ) ) {
                putData( newValue );
            }
            else if ( propName.equals( "deleteData" ) ) {
                deleteData( oldValue );
            }
            else if ( propName.equals( "updateData" ) ) {
                updateData( oldValue, newValue );
            }
            else if ( propName.equals( "bulkEdit" ) ) {
                // The exception propagates out of this listener to whoever fired the event.
                throw new BulkEditFailedException( "bulkEdit Not Supported on "
                    + this.getClass().getName() );
            }
        }

        if ( sourceObj instanceof MovePeakBuffer ) {
            if ( propName.equals( "put" ) ) {
                putData( newValue );
            }
            else if ( null != oldValue && propName.equals( "clear" ) ) {
                deleteData( oldValue );
            }
        }
    }

}
