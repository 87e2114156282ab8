/*
 * A Swing table model whose rows are the elements of a List, with each column's cell value drawn
 * from a ColumnValue applied to the row element. Elements arrive through putData, deleteData and
 * updateData, called directly or from propertyChange events sent by a DataServer or
 * MovePeakBuffer. Inserts go to the end, the top, or a sorted position found by a linear scan, and
 * each change fires the matching table event after the list is altered. An unsorted list can be
 * capped: once it reaches the maximum count, old rows are trimmed before the next insert, and
 * their cached cell components are dropped first.
 */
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

public class ListTableModel<E> extends ColumnValueTableModel 
    implements TableModel, WithDebugLevel, PropertyChangeListener {
      
    /**
     * Null until setData is called; most methods then return 0, null, -1 or false instead of
     * acting.
     */
    protected List<E> data = null;
    /**
     * Only used when neither sort flag is set; with sorting on, the position comes from the
     * comparison scan.
     */
    protected boolean insertTop = false;
    /**
     * If both sort flags are set, ascending wins in doPutData, and either flag turns pruning off.
     */
    protected boolean sortAscending = false;
    protected boolean sortDescending = false;
    /**
     * Zero disables pruning; otherwise pruneData trims once the list size reaches this count.
     */
    protected int maxElementCount = 0;
    /**
     * Rows kept when pruning; zero means the whole list is cleared.
     */
    protected int keepElementCount = 0;

    public int getRowCount() {
        if (null == data) return 0;
        if (debugLevel >= 60) {
            System.out.println("ListTableModel.getRowCount:  rows= " + data.size());
        }
        return data.size();
    }

    /**
    * Returns the value in the specific row.
    *
    *
    * @param   row   row in this model to return the value from
    * @return  the row value of the specified row
    */
    public E getValueAtRow(int row) {
        if (null != data && row >= 0 && row < getRowCount()) {
            return data.get(row);
        }
        return null;
    }
    
    /**
    * Returns the value in the specific row and column.
    *
    *
    * @param   row   row in this model
    * @param   column   column in this model
    * @return  the value at the specified row/column
    */
    public Object getValueAt(int row, int column) {
        // The row is checked only against the upper bound; a negative row reaches getValueAtRow,
        // which yields null, and the column then gets a null element.
        if (null == data || null == columnValues 
            || row >= getRowCount() || column >= getColumnCount()) return null;
        if (debugLevel >= 30) {
            System.out.println("ListTableModel.getValueAt: After first if");
            System.out.println("   For    row= " + row);
            System.out.println("   For column= " + column);
        }
        ColumnValue columnValue = getColumnValues(column);
        E valueAtRow = getValueAtRow(row);
        Object valueAtColumn = columnValue.getValue(valueAtRow);
        if (debugLevel >= 30) {
            System.out.println("   Returning: " + valueAtColumn);
            columnValue.getValue(valueAtRow);
        }
        return valueAtColumn;
    }

    /**
    * Returns the row of the specific Entry.
    *
    *
    * @param   obj   Entry in this model to return the row location
    * @return  the row of the specified entry, or -1 if not found
    */
    public int getRowAt(Object obj) {
        // Matches by identity, not equals, so an equal but distinct object is not found.
        if (null == data || null == obj) return -1;
        int row = 0;
        E test = null;
        Iterator<? extends E> iter = data.iterator();
        while (iter.hasNext()) {
            test = iter.next();
            if (test == obj) {
                return row;
            }
            row++;
        }
        return -1;
    }

    /** Remove cached components of the given rows from each ListTableColumnValue.
        * 
        **/
    protected void pruneListTableColumnValue(int rowStart, int rowEnd) {
        // The range is clamped to the list, and rows are read from data by index. So this must run
        // before those rows are removed, while the elements can still be looked up.
        if (rowStart < 0) rowStart = 0;
        if (rowEnd >= data.size()) rowEnd = data.size() - 1;
        ColumnValue aColumn = null;
        Iterator iter = columnValues.iterator();
        ListTableColumnValue columnValue = null;
        while (iter.hasNext()) {
            aColumn = (ColumnValue)iter.next();
            if (aColumn instanceof ListTableColumnValue) {
                columnValue = (ListTableColumnValue)aColumn;
                for (int row = rowStart; row <= rowEnd; row++) {
                    columnValue.removeCachedComponent(data.get(row));
                }
            }
        }
    }
    
    /** Clear the cached components of each ListTableColumnValue.
        * 
        **/
    protected void clearListTableColumnValue() {
        ColumnValue aColumn = null;
        Iterator iter = columnValues.iterator();
        while (iter.hasNext()) {
            aColumn = (ColumnValue)iter.next();
            if (aColumn instanceof ListTableColumnValue) {
                ((ListTableColumnValue)aColumn).clearCachedComponent();
            }
        }
    }
    
    /** Remove old data of an unsorted list once the maximum element count is reached.
        * 
        **/
    protected void pruneData() {
        // The check runs before an insert, so a capped list can hold maxElementCount elements. For
        // example, with max 100 and keep 80, the 101st put first trims to 80 and then adds,
        // leaving 81.
        if (null == data || 0 == maxElementCount 
            || sortAscending || sortDescending || data.size() < maxElementCount) return;
        // Clearing everything skips the per-row cache removal and clears every cached component at
        // once.
        if (0 == keepElementCount) {
            clearListTableColumnValue();
            data.clear();
            fireTableDataChanged();
            return;
        }
        int dataSize = data.size();
        int maxClear = data.size() - keepElementCount;
        // Newest rows are at the top when inserting there, so the oldest are removed from the end.
        // With size 100 and keep 80, rows 80 to 99 go. Otherwise rows 0 to 19 are removed from the
        // front.
        if (insertTop) {
            pruneListTableColumnValue(keepElementCount, dataSize - 1);
            for (int i = 0; i < maxClear; i++) {
                data.remove(data.size() - 1);
            }
            fireTableRowsDeleted(keepElementCount, dataSize - 1);
        } else {
            pruneListTableColumnValue(0, maxClear - 1);
            for (int i = 0; i < maxClear; i++) {
                data.remove(0);
            }
            fireTableRowsDeleted(0, maxClear - 1);
        }
    }

    /** Delete data without firing a table updated event.
        *
        * @return <code>true</code> if the element existed.
        */
    protected boolean  doDeleteData(E element) {
        if (debugLevel >= 20) {
            System.out.println("ListTableModel.doDeleteData");
            System.out.println("   element is a: " + ObjectFactory.className(element));
            
            System.out.println("   data contains element:   " + data.contains(element));
                
        }
        // Because the element is typed as E, this resolves to List.remove(Object), which removes
        // the first equal element, never an index.
        return data.remove(element);
    }

    /** Delete data.
        * 
        **/
    public boolean  deleteData(E element) {
        if (null == data || 0 == data.size() || null == element) return false;

        // The row and size are taken before removal, because the element can no longer be located
        // once it is gone. It is found by equals(), like the first element doDeleteData removes.
        int row = data.indexOf(element);
        int dataSize = data.size();

        if (debugLevel >= 30) {
            System.out.println("ListTableModel.deleteData");
        }
        boolean modified = doDeleteData(element);
        if (modified) {
            // A row of -1 means the removed row was not found beforehand. Its position is
            // unknown, so the whole table is refreshed.
            if (0 <= row && row < dataSize) {
                fireTableRowsDeleted(row, row);
            } else {
                fireTableDataChanged();
            }
        }
        return modified;
    }

    /**
     * Assumes the list is already ascending and that each element is Comparable. Otherwise the
     * cast throws ClassCastException. The result is the first row whose element is not smaller, so
     * a new element goes before existing equal ones. For [1, 3, 5] and 4 it returns 2; for 6 it
     * returns 3, which appends.
     */
    public int  findRowAscending(Comparable element) {
        Comparable test = null;
        int dataSize = data.size();
        for (int i = 0; i < dataSize; i++) {
            test = (Comparable)data.get(i);
            if (element.compareTo(test) <= 0) {
                return i;
            }
        }
        return dataSize;
    }

    /**
     * The mirror of findRowAscending for a descending list: the first row whose element is not
     * larger. For [5, 3, 1] and 4 it returns 1.
     */
    public int  findRowDescending(Comparable element) {
        Comparable test = null;
        int dataSize = data.size();
        for (int i = 0; i < dataSize; i++) {
            test = (Comparable)data.get(i);
            if (element.compareTo(test) >= 0) {
                return i;
            }
        }
        return dataSize;
    }

    /**
     * Inserts without firing an event; putData fires it afterwards. The position depends on the
     * sort flags and then on insertTop.
     */
    protected boolean  doPutData(E element) {
        if (!sortAscending && !sortDescending) {
            if (insertTop) {
                data.add(0, element);
                return true;
            } else {
                if (debugLevel >= 30) {
                    System.out.println("ListTableModel.doPutData(E)");
                    System.out.println("   element is a: " + ObjectFactory.className(element));
                }
                return data.add(element);
            }
        } else {
            int row = 0;
            if (sortAscending) {
                row = findRowAscending((Comparable)element);
            } else {
                row = findRowDescending((Comparable)element);
            }
            return doPutData(row, element);
        }
    }

    /** Insert an element at the given row without firing a table event.
        *
        * @param row        the row to insert at; clamped to the list bounds
        * @param element    the element to insert
        * 
        * @see #getRowCount
        */
    protected boolean  doPutData(int row, E element) {
        if (debugLevel >= 30) {
            System.out.println("ListTableModel.doPutData(int,E)");
            System.out.println("   element is a: " + ObjectFactory.className(element));
        }
        // Out-of-range rows are clamped instead of throwing: anything at or below zero goes first,
        // and anything at or past the size is appended.
        if (row <= 0) {
            data.add(0, element);
            if (debugLevel >= 40) {
                System.out.println("   added element before first row");
            }
            return true;
        } else if (row >= data.size()) {
            if (debugLevel >= 40) {
                System.out.println("   added element after last row");
            }
            return data.add(element);
        } else {
            if (debugLevel >= 40) {
                System.out.println("   added element at row "  + row);
            }
            data.add(row, element);
            return true;
        }
    
    }

    /** Put the value into the table.
        * 
        **/
    public boolean putData(E element) {
        if (debugLevel >= 30) {
            System.out.println("ListTableModel.putData At top");
        }
        // Pruning happens before insertion, so the new element is never among the removed rows.
        if (null == data || null == element) return false;
        pruneData();
        boolean modified = doPutData(element);
        if (modified) {
            // The row is found by identity after insertion. If this same instance already appears
            // earlier in the list, that earlier row is the one reported.
            int row = getRowAt(element);
            if (0 <= row && row  < data.size()) {
                fireTableRowsInserted(row, row);
            } else {
                fireTableDataChanged();
            }
        }
        return modified;
    }

    /**
     * Replacement is a delete followed by a put, so in a sorted list the new element moves to its
     * sorted position and pruning may run. Two events are fired, not one update.
     */
    public boolean updateData(E oldElement, E newElement) {
        if (debugLevel >= 30) {
            System.out.println("ListTableModel.updateData At top");
        }
        // With no old element, an element equal to the new one is replaced, which makes the call
        // an insert-or-replace.
        if (null == oldElement) oldElement = newElement;
        if (null == data || null == newElement) return false;
        if (data.contains(oldElement)) {
            deleteData(oldElement);
        }
        // The result of putData is ignored; the method reports true whenever the list exists and
        // newElement is not null.
        putData(newElement);
        return true;
    }

    /**
     * Replaces the element in place at the row found by identity, keeping its position even if
     * sorted, and fires a single row update. If the old element is not present, nothing is
     * changed.
     */
    public boolean updateDataOrig(E oldElement, E newElement) {
        if (debugLevel >= 40) {
            System.out.println("ListTableModel.updateDataOrig At top");
        }
        if (null == oldElement) oldElement = newElement;
        if (null == data || null == newElement) return false;
        int row = getRowAt(oldElement);
        if (debugLevel >= 40) {
            System.out.println("   row is " + row);
        }
        if (-1 == row || row >= data.size()) return false;
        boolean modified = false;
        E prevValue = null;
        try {
            prevValue = data.set(row, newElement);
            modified = true;
            fireTableRowsUpdated(row, row);
        } catch (RuntimeException e) {
            System.out.println("ListTableModel.updateData: Caught RuntimeException");
            System.out.println("   row is " + row);
            System.out.println("   data.size is " + data.size());
            deleteData(oldElement);
            putData(newElement);
            modified = true;
        }
        return modified;
    }

    public int size() {
        return data.size();
    }

    public void clear() {
        if (debugLevel >= 30) {
            System.out.println("ListTableModel.clear:  ");
        }
        data.clear();
        fireTableDataChanged();
    }

    //
    //  --- Getter and Setter methods
    //
    /** Change the List model.
        * 
        **/
    public void setData(List<E> value) {
        // A null list is ignored and the current list kept. The model holds the caller's list
        // itself, so changes made to it elsewhere fire no table events.
        if (null != value) {
            data = value;
            fireTableDataChanged();
        }
    }

    public List<E> getData() {
        return data;
    }

    /** Insert new values at top of the list.
        * 
        **/
    public void setInsertTop(boolean value) {
        insertTop = value;
    }

    public boolean isInsertTop() {
        return insertTop;
    }

    /** Set the element count at which old data is pruned; 0 disables pruning.
        * 
        **/
    public void setMaxElementCount(int value) {
        maxElementCount = value;
    }

    public void setSortAscending(boolean value) {
        sortAscending = value;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void setSortDescending(boolean value) {
        sortDescending = value;
    }

    public boolean isSortDescending() {
        return sortDescending;
    }

    public int getMaxElementCount() {
        return maxElementCount;
    }

    public void setKeepElementCount(int value) {
        // Negative values are stored as positive, so -5 keeps 5 rows.
        keepElementCount = Math.abs(value);
    }

    public int getKeepElementCount() {
        return keepElementCount;
    }

    /** Update table when notified of changes in a DataServer or MovePeakBuffer.
        *
        */
    public void propertyChange(PropertyChangeEvent propEvent) {
        Object sourceObj = propEvent.getSource();
        String propName = propEvent.getPropertyName();
        // These casts are unchecked under erasure and cannot fail here; a value of the wrong type
        // only fails later, where it is used as an E.
        E oldValue = (E)propEvent.getOldValue();
        E newValue = (E)propEvent.getNewValue();
        if (debugLevel >= 20) { 
            System.out.println("ListTableModel.propertyChange:  " + propName);
            System.out.println("   this is a      " + ObjectFactory.className(this));
            System.out.println("   isDispatchThread   " + SwingUtilities.isEventDispatchThread());
            System.out.println("   sourceObj is a " + 
                ObjectFactory.className(sourceObj));
            System.out.println("   oldValue is a " + 
                ObjectFactory.className(oldValue));
            System.out.println("   newValue is a " + 
                ObjectFactory.className(newValue));
        }
        // Property names not listed here are ignored. A source that is neither a DataServer nor a
        // MovePeakBuffer changes nothing.
        if (sourceObj instanceof DataServer) {
            if (propName.equals("putData")) {
                putData(newValue);
            } else if (propName.equals("deleteData")) {
                deleteData(oldValue);
            } else if (propName.equals("updateData")) {
                updateData(oldValue, newValue);
            } else if (propName.equals("bulkEdit")) {
                throw new BulkEditFailedException("bulkEdit Not Supported on " + this.getClass().getName());
            }
        }
        if (sourceObj instanceof MovePeakBuffer) {
            if (propName.equals("put")) {
                putData(newValue);
            } else if (null != oldValue && propName.equals("clear")) {
                deleteData(oldValue);
            }
        }
    }

}
