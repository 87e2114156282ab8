package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.data.BulkEditFailedException;
import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.graphics.MovePeakBuffer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * class ListTableModel - Instances of this class act as a TableModel for a JTable.  It is
 * especially useful when you need fine grain control over each column's value generation and
 * editing.  Uses the list provided to determine the number of rows in the model.
 *   
 * @see gov.nih.dgarrett.jecand.graphics.table.ColumnValue
 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue
 */

public class ListTableModel<E> extends ColumnValueTableModel
    implements TableModel, WithDebugLevel,
               PropertyChangeListener {

    /**
     * protected List data - List to maintain elements
     */
    protected List<E> data = null;
    /**
     * protected boolean insertTop - The flag used to place new elements at the top instead of bottom of list
     * default false
     * @see #putData
     * @see #doPutData
     */
    protected boolean insertTop = false;
    /**
     * protected boolean sortAscending - The flag used to determine if elements should be sorted in
     * ascending order
     */
    protected boolean sortAscending = false;
    /**
     * protected boolean sortDescending - The flag used to determine if elements should be sorted in
     * decending order
     */
    protected boolean sortDescending = false;
    /**
     * protected int maxElementCount - The number of elements to limit this to at the most, default 0
     */
    protected int maxElementCount = 0;
    /**
     * protected int keepElementCount - Each time we reach maxElementCount items the list is cut
     * down to keepElementCount; insertTop determines whether the top or bottom of the list is cut
     */
    protected int keepElementCount = 0;

    /**
     * getRowCount - Returns the number of rows in this table.  Uses the length of the
     * list for this.
     * @see #data
     * @return int length
     */
    public int getRowCount() {
        // With no list set, the table shows zero rows instead of failing on data.
        if( null == data ) {
            return 0;
        }
        if( debugLevel >= 60 ) {
            System.out.println("ListTableModel.getRowCount:  rows= " +
                data.size() );
        }
        return data.size();
    }
    /**
     * getValueAtRow - Returns the value stored at a specified index.
     * @param int row - The index to return element at
     * @return E - The element stored at that index
     */
    public E getValueAtRow(int row) {
        // Rows outside 0..size-1 give null rather than an IndexOutOfBoundsException.
        if(  null != data && row >= 0 && row < getRowCount() ) {
            return data.get( row );
        }
        return null;
    }
    /**
     * getValueAt - Returns the value stored at given row and column.  To get this
     * value we first
     * get the defined ColumnValue object for this column.  Using this object we use the
     * getValue method.
     * @param int row - The row value of table desired
     * @param int column - The column value of table desired
     * @return Object - The value specified by row and column
     */
    public Object getValueAt(int row, int column) {
        if( null == data || null == columnValues ) {
            return null;
        }
        // Rows or columns past the end give null, so a stale JTable request after rows were
        // removed does not throw.
        if( ( row >= getRowCount() ) || ( column >= getColumnCount() ) ) {
            return null;
        }
        if( debugLevel >= 30 ) {
            System.out.println("ListTableModel.getValueAt: After first if");
            System.out.println("   For    row= "+row);
            System.out.println("   For column= "+column);
        }
        ColumnValue columnValue = getColumnValues( column );
        E valueAtRow = getValueAtRow( row );
        Object value = columnValue.getValue( valueAtRow );
        if( debugLevel >= 40 ) {
            System.out.println("   Returning: "+value);
            columnValue.getValue( valueAtRow );
        }
        return value;
    }
    /**
     * getRowAt - Returns the index of the object stored at the list, if
     * it is present
     * @param Object obj - The object to search for
     * @return int - The index of the obj or -1 if obj not present
     */
    public int getRowAt( Object obj ) {
        // Matches by identity (==), not equals(). An equal but distinct object is reported as -1.
        if( null == data || null == obj ) {
            return -1;
        }
        int row = 0;
        E test = null;
        Iterator<? extends E> iter = data.iterator();
        while( iter.hasNext() ) {
            test = iter.next();
            if( test == obj ) {
                return row;
            }
            row ++;
        }
        return -1;
    }

    /**
     * pruneListTableColumnValue - Removes the ColumnValue objects cached data
     * @param int start - The first row to remove 
     * @param int end - The end row inclusive to perform remove on
     * @see ListTableColumnValue
     */
    protected void pruneListTableColumnValue( int start, int end ) {
        // Indices are clamped to the list. If start is past end, no cache is touched. This reads
        // data.get(row), so it must run before those rows are removed from data.
        if( start < 0 ) {
            start = 0;
        }
        if( end >= data.size() ) {
            end = data.size()-1;
        }
        ColumnValue aColumn = null;
        Iterator iter = columnValues.iterator();
        ListTableColumnValue columnValue = null;
        while( iter.hasNext() ) {
            aColumn = (ColumnValue)iter.next();
            // Only ListTableColumnValue columns keep per-element cached components. Other column
            // types are skipped.
            if( aColumn instanceof ListTableColumnValue ) {
                columnValue = (ListTableColumnValue)aColumn;
                for( int row = start; row <= end; row ++ ) {
                    columnValue.removeCachedComponent( data.get( row ) );
                }
            }
        }
    }
    /**
     * protected void clearListTableColumnValue() - clear all ListTableColumnValue objects
     */
    protected void clearListTableColumnValue() {
        ColumnValue aColumn = null;
        Iterator iter = columnValues.iterator();
        while( iter.hasNext() ) {
            aColumn = (ColumnValue)iter.next();
            if( aColumn instanceof ListTableColumnValue ) {
                ((ListTableColumnValue)aColumn).clearCachedComponent();
            }
        }
    }
    /**
     * protected void pruneData() - When the list is unsorted and len(data) >= maxElementCount,
     * trims data down to keepElementCount, or clears data if keepElementCount is 0.
     */
    protected void pruneData() {
        // Pruning applies only to unsorted lists with a non-zero maxElementCount, and only once
        // the size has reached it. putData calls this before inserting, so the list peaks at
        // maxElementCount. For example, with max 100 and keep 80, the 101st put trims to 80 and
        // then adds, giving 81.
        if( null == data || 0 == maxElementCount || sortAscending || sortDescending || data.size() < maxElementCount ) {
            return;
        }
        // A keep count of 0 empties both the caches and the list.
        if( 0 == keepElementCount ) {
            clearListTableColumnValue();
            data.clear();
        }
        else {
            int keep = keepElementCount;
            int dataSize = data.size();
            // maxClear is the number of rows dropped, e.g. size 100 and keep 80 give 20.
            int maxClear = data.size() - keepElementCount;
            // With insertTop the newest elements are at the top, so the bottom rows are cut.
            // Otherwise the top rows are cut. Caches are pruned first while the rows can still be
            // looked up.
            if( insertTop ) {
                pruneListTableColumnValue( keep, dataSize-1 );
                for( int i = 0; i < maxClear; i ++ ) {
                    // The last index is removed each pass, so the remaining indices stay valid.
                    data.remove( data.size()-1 );
                }
                // The event uses indices from before the removal, e.g. rows 80..99.
                fireTableRowsDeleted( keep, dataSize-1 );
            }
            else {
                pruneListTableColumnValue( 0, maxClear-1 );
                for( int i = 0; i < maxClear; i ++ ) {
                    // Each remove(0) shifts the rest up, so index 0 is removed maxClear times. The
                    // event then covers rows 0..maxClear-1, e.g. 0..19.
                    data.remove( 0 );
                }
                fireTableRowsDeleted( 0, maxClear-1);
            }
        }        
    }

    /**
     * protected boolean doDeleteData(E element) - Deletes a element from the table's data.
     * This is exists simply to allow tweaking of the delete logic while deleteData takes
     * care of the model event firing.
     * @see #deleteData
     * @param E element - Element to delete from table
     * @return boolean - True if data was removed, false otherwise
     */
    protected boolean doDeleteData(E element) {
        if( debugLevel >= 20 ) {
            System.out.println("ListTableModel.doDeleteData");
            System.out.println("   element is a: "+ObjectFactory.className( element ) );
            System.out.println("   data contains element:   "+data.contains( element ));
        }
        // List.remove(Object) uses equals() and removes only the first match.
        return data.remove( element );
    }
    /**
     * deleteData - Deletes an element from the table's data.
     * This allows calling of fireTableRowsDeleted if possible.
     * @param E element - Element to delete from table's data
     * @return boolean - True if an item in data was removed
     */
    @SuppressWarnings(value="unchecked")
    public boolean deleteData(E element) {
        if( null == data || 0 == data.size() || element == null ) {
            return false;
        }
        // The row is taken before removal, while the element is still present. It is found by
        // equals(), matching the first element that doDeleteData removes.
        int row = data.indexOf( element );
        int dataSize = data.size();
        if( debugLevel >= 30 ) {
            System.out.println("ListTableModel.deleteData");
        }
        boolean modified = doDeleteData( element );
        if( modified ) {
            // When the removed row could not be located beforehand, row is -1, so a full
            // data-changed event is fired instead.
            if( row >= 0 && row < dataSize ) {
                fireTableRowsDeleted( row,row );
            }
            else { 
                fireTableDataChanged();
            }
        }
        return modified;
    }
    /**
     * findRowAscending - Takes a value and returns the index where this value will fit
     * @param Comparable element - The value to search for
     * @return int - The index at which element can be added
     */
    public int findRowAscending( Comparable element ) {
        // Linear scan of a list assumed to be in ascending order. Returns the first index whose
        // element is not less than the new one, so equal elements go before existing equals.
        // Example: [1,3,5] with 3 gives 1. An empty list gives 0. Elements that are not Comparable
        // cause a ClassCastException.
        Comparable test = null;
        int dataSize = data.size();
        for( int i = 0; i < dataSize; i ++ ) {
            test = (Comparable) data.get( i );
            if( element.compareTo( test ) <= 0 ) {
                return i;
            }
        }
        return dataSize;
    }
    /**
     * findRowDescending - Takes a value and returns the index where this value will fit
     * @param Comparable element - The value to search for
     * @return int - The index at which element can be added
     */
    public int findRowDescending( Comparable element ) {
        // Mirror of findRowAscending for a descending list. Returns the first index whose element
        // is not greater. Example: [5,3,1] with 4 gives 1.
        Comparable test = null;
        int dataSize = data.size();
        for( int i = 0; i < dataSize; i ++ ) {
            test = (Comparable) data.get( i );
            if( element.compareTo( test ) >= 0 ) {
                return i;
            }
        }
        return dataSize;
    }

    /**
     * protected boolean doPutData(E element) - Puts a element inside the table's data.
     * This is exists simply to allow tweaking of the put logic while putData takes
     * care of the model event firing.  If you override this make sure to honor insertTop property.
     * @see #putData
     * @param E element - Element to put inside the table
     * @return boolean - True if data was changed, false otherwise
     */
    protected boolean doPutData( E element ) {
        // In the unsorted path insertTop picks the end, and pruneData relies on that to know which
        // end holds the oldest rows.
        if( !sortAscending && !sortDescending ) {
            if( insertTop ) {
                data.add( 0, element );
                return true;
            }
            else {
                if( debugLevel >= 30 ) {
                    System.out.println("ListTableModel.doPutData(E)");
                    System.out.println("   element is a: "+ObjectFactory.className( element ) );
                }
                return data.add( element );
            }
        }
        //if we are here then we need to put element into a sorted list
        int row = 0;
        // If both sort flags are set, ascending wins. Sorted insertion requires E to be
        // Comparable.
        if( sortAscending ) {
            row = findRowAscending( (Comparable)element );
        }
        else {
            row = findRowDescending( (Comparable)element );
        }
        return doPutData( row, element );
    }
    /**
     * protected boolean doPutData(int row, E element) - Puts a element inside the table's
     * data at a specified index.
     * This is exists simply to allow tweaking of the put logic while putData takes
     * care of the model event firing.  If you override this make sure to honor insertTop property.
     * @see #putData
     * @param int row - Index to insert element into
     * @param E element - Element to put inside the table
     * @return boolean - True if data was changed, false otherwise
     */
    protected boolean doPutData(int row, E element ) {
        if( debugLevel >= 30 ) {
            System.out.println("ListTableModel.doPutData(int,E)");
            System.out.println("   element is a: "+ObjectFactory.className( element ) );
        }
        // Out-of-range rows are clamped: negative goes to the front and past the end appends. Only
        // the append path reports List.add's result. Front and middle inserts always return true.
        if( row  <= 0 ) {
            data.add( 0, element );
            if( debugLevel >= 40 ) {
                System.out.println("   added element before first row");
            }
        }
        else if( row >= data.size() ) {
            if( debugLevel >= 40 ) {
                System.out.println("   added element after last row");
            }
            return data.add( element );
        }
        else {
            if( debugLevel >= 40 ) {
                System.out.println("   added element at row "+row );
            }
            data.add( row, element );
        }
            return true;
    }
    /**
     * putData - Puts an element inside the table's data.
     * This allows calling of fireTableRowsInserted if possible.
     * @param Object element - Element to put inside the table's data
     * @return boolean - True if data was changed
     */
    public boolean putData(E element) {
        if( debugLevel >= 30 ) {
            System.out.println("ListTableModel.putData At top");
        }
        // Null elements are never stored, so later identity lookups can use null as "absent".
        if( null == data || null == element ) {
            return false;
        }
        // Pruning comes before the insert, so the new element is never among the rows trimmed
        // away.
        pruneData();
        boolean modified = doPutData( element );
        if( modified ) {
            // The row is found again after the insert because sorted or top insertion decides
            // where it landed.
            int row = getRowAt( element );
            if( row >= 0 && row < data.size() ) {
                fireTableRowsInserted( row, row );
            }
            else {
                fireTableDataChanged();
            }
        }
        return modified;
    }
    /**
     * updateData - Deletes oldElement from data if present and puts newElement.
     * @param Object oldElement - The old value to replace 
     * @param Object newElement - The new value to replace oldElement
     * @return boolean - True if data and newElement are not null
     */
    public boolean updateData( E oldElement, E newElement ) {
        if( debugLevel >= 30 ) {
            System.out.println("ListTableModel.updateData At top");
        }
        // With no old element, newElement itself is looked up, so an equal element already in the
        // list is replaced.
        if( null == oldElement ) {
            oldElement = newElement;
        }
        if( null == data || null == newElement ) {
            return false;
        }
        // Delete then put. The element moves to the position that sorting or insertTop dictates
        // rather than keeping its row, and two events are fired. Returns true once past the null
        // checks, whatever putData reports.
        if( data.contains( oldElement ) ) {
            deleteData( oldElement );
        }
        putData( newElement );
        return true;
    }
    /**
     * public boolean updateDataOrig(Object oldElement, Object newElement) -
     * Replaces oldElement with newElement at the same row.
     */
    public boolean updateDataOrig(E oldElement, E newElement) {
        if( debugLevel >= 40 ) {
            System.out.println("ListTableModel.updateDataOrig At top");
        }
        if( null == oldElement ) {
            oldElement = newElement;
        }
        if( null == data || null == newElement ) {
            return false;
        }
        // Unlike updateData, this keeps the element's row. The row is found by identity, and a
        // missing old element returns false without inserting.
        int row = getRowAt( oldElement );
        if( debugLevel >= 40 ) {
            System.out.println("   row is "+row);
        }
        if( -1 == row || row >= data.size() ) {
            return false;
        }
        boolean modified = false;
        E prevValue = null;
        // If List.set throws, the update falls back to delete-then-put, which may place newElement
        // at a different row.
        try {
            prevValue = data.set( row, newElement );
            modified = true;
            fireTableRowsUpdated( row,row );
        } catch( RuntimeException re ) {
            System.out.println("ListTableModel.updateData: Caught RuntimeException");
            System.out.println("   row is "+row);
            System.out.println("   data.size is "+data.size());
            deleteData( oldElement );
            putData( newElement );
            modified = true;            
        }
        return modified;
    }
    /**
     * size - Returns # of elements in data
     * @return int - The number of elements in data
     */
    public int size() {
        // Unlike getRowCount, this expects data to be set.
        return data.size();
    }
    /**
     * clear - Clears local data list
     */
    public void clear() {
        if( debugLevel >= 30 ) {
            System.out.println("ListTableModel.clear:  ");
        }
        // Expects data to be set.
        data.clear();
        fireTableDataChanged();
    }
    /**
     * setData - Sets local data list.  Calls fireTableDataChanged if given data was not null.
     * @param List value - The list to use for this TableModel
     */
    public void setData(List<E> value) {
        // A null list is ignored and the previous list kept. The given list is stored by
        // reference, so changes made directly to it fire no table events.
        if( null == value ) {
            return;
        }
        data = value;
        fireTableDataChanged();
    }
    /**
     * getData - Returns local data list
     * @return List - The list associated with this TableModel
     */
    public List<E> getData() {
        return data;
    }
    /**
     * setInsertTop - If set elements are placed at top of table's list, default is bottom
     * @param boolean value - The value to use for insertTop flag
     */
    public void setInsertTop(boolean value) {
        insertTop = value;
    }
    /**
     * isInsertTop - If true elements are placed at top of table's list, default is bottom
     * @return boolean - True if elements are placed at top
     */
    public boolean isInsertTop() {
        return insertTop;
    }
    /**
     * setMaxElementCount - If set to a non-zero value putData will prune the list once it
     * reaches this size, keeping keepElementCount elements
     * @see #putData
     * @param int value - New value of maxElementCount
     */
    public void setMaxElementCount(int value) {
        // 0 turns pruning off.
        maxElementCount = value;
    }
    /**
     * setSortAscending - If true sorting of elements will be done when new elements are added
     * @param boolean value - New value of sortAscending
     */
    public void setSortAscending(boolean value) {
        sortAscending = value;
    }
    /**
     * isSortAscending - If true sorting of elements will be done when new elements are added
     * @return boolean - True if sortAscending is set
     */
    public boolean isSortAscending() {
        return sortAscending;
    }
    /**
     * setSortDescending - If true sorting of elements will be done when new elements are added
     * @param boolean value - New value of sortDescending
     */
    public void setSortDescending(boolean value) {
        sortDescending = value;
    }
    /**
     * isSortDescending - If true sorting of elements will be done when new elements are added
     * @return boolean - If sortDescending is set
     */
    public boolean isSortDescending() {
        return sortDescending;
    }
    /**
     * getMaxElementCount - get value of max element
     * @see #putData
     * @return int - The number of maxElementCount
     */
    public int getMaxElementCount() {
        return maxElementCount;
    }
    /**
     * setKeepElementCount - If set to greater than 0 and the list max is reached use
     * this count to trim List to
     * @see #putData
     * @param int value - The new value of keepElementCount
     */
    public void setKeepElementCount(int value) {
        // Negative counts are stored as positive, e.g. -50 becomes 50.
        keepElementCount = Math.abs( value );
    }
    /**
     * getKeepElementCount - get the keep element count
     * @see #putData
     * @return int - The keep element count
     */
    public int getKeepElementCount() {
        return keepElementCount;
    }
    /**
     * propertyChange - Called when a message is sent to us from a DataServer or
     * MovePeakBuffer that we have registered with.  This method handles calling
     * of updateData, deleteData, putData.
     * @see gov.nih.dgarrett.jecand.data.DataServer
     * @see gov.nih.dgarrett.nmr.graphics.MovePeakBuffer
     * @param PropertyChangeEvent propEvent - The change event from the provider
     */
    public void propertyChange(PropertyChangeEvent propEvent) {
        Object sourceObj = propEvent.getSource();
        String propName = propEvent.getPropertyName();
        // Unchecked casts. A value of the wrong type surfaces only when it is later used as E.
        E oldValue = (E)propEvent.getOldValue();
        E newValue = (E)propEvent.getNewValue();
        if( debugLevel >= 20 ) {
            System.out.println("ListTableModel.propertyChange:  "+propName);          
            System.out.println("   this is a      "+ObjectFactory.className(this));
            System.out.println("   isDispatchThread   "+SwingUtilities.isEventDispatchThread() );
            System.out.println("   sourceObj is a "+ObjectFactory.className(sourceObj));
            System.out.println("   oldValue is a "+ObjectFactory.className(oldValue));
            System.out.println("   newValue is a "+ObjectFactory.className(newValue));
        }
        // Dispatch is by source type and property name. Unknown names are ignored. Events fire on
        // whichever thread delivers the change, with no hand-off to the Swing event thread here.
        if( sourceObj instanceof DataServer ) {
            if( propName.equals("putData") ) {
                putData( newValue );
            }
            else if( propName.equals("deleteData") ) {
                deleteData( oldValue );
            }
            else if( propName.equals("updateData") ) {
                updateData( oldValue, newValue );
            }
            else if( propName.equals("bulkEdit") ) {
                // bulkEdit is rejected by throwing back to the DataServer that sent it.
                throw new BulkEditFailedException("bulkEdit Not Supported on "+this.getClass().getName() );
            }
        }
        // This is checked separately from the DataServer branch, so a source of both types is
        // handled twice.
        if( sourceObj instanceof MovePeakBuffer ) {
            if( propName.equals("put") ) {
                putData( newValue );
            }
            else if( null != oldValue && propName.equals("clear") ) {
                deleteData( oldValue );
            }
        }

    }
}
