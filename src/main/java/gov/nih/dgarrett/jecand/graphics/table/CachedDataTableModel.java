/*
 * Table model that stacks the rows of several CachedDataElements groups, in the order they were
 * added. A table row maps to a group and an offset within it by subtracting the group sizes one
 * after another, and the lookups walk the list again on each call. This model listens for property
 * changes on every group it adds or sets. Any change event from a group drops the column notifiers
 * and fires a full data change. A CachedDataName column shows the group's name on each of its
 * rows; other columns receive the row's element.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.data.CachedDataElements;
import gov.nih.dgarrett.jecand.data.IDataElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.TableModel;

public class CachedDataTableModel
   extends ColumnValueTableModel
   implements TableModel, PropertyChangeListener {

   //  attributes
    protected ArrayList cachedData = new ArrayList(6);

   //  methods
   public int getRowCount() {
      // Rows are the sum of the group sizes, recomputed on every call.
      if (null == this.cachedData) {
         return 0;
      }
      CachedDataElements dataElements;
      int rows = 0;
      int size = this.cachedData.size();
      for (int i = 0; i < size; i++) {
         dataElements = (CachedDataElements) this.cachedData.get(i);
         if (this.debugLevel >= 30) {
            System.out.println("CachedDataTableModel.getRowCount:  name= " + dataElements.getName());
         }
         // A null group contributes no rows.
         if (null != dataElements) {
            rows += dataElements.size();
         }
      }
      if (this.debugLevel >= 30) {
         System.out.println("CachedDataTableModel.getRowCount:  rows= " + rows);
      }
      return rows;
   }

   // this method assumes that i is correct; no checking is applied
   protected int getSizeAt (int i) {
      // A null group counts as size 0, matching getRowCount, so the row walks skip over it.
      CachedDataElements dataElements;
      dataElements = (CachedDataElements) this.cachedData.get(i);
      if (null == dataElements) {
         return 0;
      }
      return dataElements.size();
   }
   public Object getValueAtRow (int row) {
      // getRowCount sums every group again, so each call costs time in proportion to the number of
      // groups.
      if ( (null == this.cachedData)
         || (row < 0)
         || (row >= this.getRowCount()))
      {
         return null;
      }
      // scan down the accumulations until we get to
      // the datastructure that holds this row
      int i = 0;
      int relativeRow = row;
      int size = this.cachedData.size();

      // Example: group sizes 3, 0 and 2 with row 4. After the first group relativeRow is 1 and i
      // is 1. The empty group is skipped, because 1 is at least 0. The walk stops at i = 2, giving
      // element 1 of the third group.
      while ( (i < size)
            && (relativeRow >= this.getSizeAt(i) ) )
      {
         relativeRow -= this.getSizeAt(i);
         i++;
      }
      if (i >= size) {
         // could not find the row, so we must have an empty table
         return null;
      }

      CachedDataElements dataElements = (CachedDataElements) this.cachedData.get(i);
      return dataElements.getDataAt(relativeRow);
   }
   public Object getValueAt(int row, int column) {
      // A row or column at or past the end, or missing groups or columns, gives null.
      if ( (null == this.cachedData)
         || (null == this.columnValues)
         || (row >= this.getRowCount())
         || (column >= this.getColumnCount())) {
         return null;
      }
      if (this.debugLevel >= 30) {
         System.out.println("CachedDataTableModel.getValueAt: After first if");
         System.out.println("   For    row= " + row);
         System.out.println("   For column= " + column);
      }
      // scan down the accumulations until we get to
      // the datastructure that holds this row
      int i = 0;
      int relativeRow = row;
      int size = this.cachedData.size();

      while ( (i < size)
            && (relativeRow >= this.getSizeAt(i) ) )
      {
         relativeRow -= this.getSizeAt(i);
         i++;
      }
      if (i >= size) {
         // could not find the row, so we must have an empty table
         return null;
      }

      ColumnValue columnValue = this.getColumnValues(column);
      CachedDataElements dataElements = (CachedDataElements) this.cachedData.get(i);
      // A name column receives the whole group, so every row of that group shows the same name.
      // Other columns receive the element at relativeRow.
      if (columnValue instanceof CachedDataName) {
         // we need to return the name
         if (this.debugLevel >= 30) {
            System.out.println("   Returning: " + columnValue.getValue(dataElements));
         }
         return columnValue.getValue(dataElements);
      }
      // otherwise, we return the actual row
      Object data = dataElements.getDataAt(relativeRow);
      if (this.debugLevel >= 30) {
         System.out.println("   Returning: " + columnValue.getValue(data));
      }
      return columnValue.getValue(data);
   }

   /**
    * Searches each group by reference, in list order, and the first match wins. The result is the
    * sizes of the earlier groups plus the index inside the matching group. For sizes 3 and 2 with
    * a match at index 1 of the second group, the result is 4.
    */
   public int getRowAt (IDataElement dataElement) {
      if ( (null == this.cachedData)
         || (null == this.columnValues)
         || (null == dataElement)) {
         return -1;
      }
      if (this.debugLevel >= 30) {
         System.out.println("CachedDataTableModel.getRowAt: ");
      }
      int rowSum = 0;
      int relativeRow = 0;
      CachedDataElements dataElements = null;
      Iterator iter = this.cachedData.iterator();
      while (iter.hasNext()) {
         dataElements = (CachedDataElements) iter.next();
         relativeRow = dataElements.indexOfByReference(dataElement);
         if (-1 != relativeRow) {
            return rowSum + relativeRow;
         }
         rowSum += dataElements.size();
      }
      // if we got to here, we could not find the row
      return -1;
   }
   public int getRowAt (Object obj) {
      // Objects that are not IDataElement are never found in a group and give -1.
      if ( (null != obj)
         && (obj instanceof IDataElement)) {
         return this.getRowAt((IDataElement)obj);
      }
      return -1;
   }

   /**
    * Listeners are detached before the list is cleared, so later changes to the old groups no
    * longer refresh this table.
    */
   public void clearCachedData () {
      if (this.debugLevel >= 30) {
         System.out.println("CachedDataTableModel.clearCachedData:  ");
      }
      // clean out the existing property change listeners
      CachedDataElements dataElements = null;
      Iterator iter = this.cachedData.iterator();
      while (iter.hasNext()) {
         dataElements = (CachedDataElements) iter.next();
         dataElements.removePropertyChangeListener(this);
      }
      this.cachedData.clear();
      fireTableDataChanged();
   }

   public void setCachedData(int indx, CachedDataElements value) {
      if ( null != value) {
         // ArrayList.set requires an existing index; an out-of-range one throws before any
         // listener changes. A null value is ignored, with no event fired.
         CachedDataElements oldValue = (CachedDataElements) this.cachedData.set(indx, value);
         if (null != oldValue) {
            oldValue.removePropertyChangeListener(this);
         }
         value.addPropertyChangeListener(this);
         fireTableDataChanged();
      }
   }
   public CachedDataElements getCachedData(int indx) {
      return (CachedDataElements) this.cachedData.get(indx);
   }
   /**
    * ArrayList.add returns true, so every non-null group is appended, listened to and announced;
    * null returns false.
    */
   public boolean addCachedData(CachedDataElements value) {
      if ( null != value) {
         if (this.debugLevel >= 30) {
            System.out.println("CachedDataTableModel.addCachedData:  name= " + value.getName());
         }
         boolean addedOK = this.cachedData.add(value);
         if (addedOK) {
            value.addPropertyChangeListener(this);
            fireTableDataChanged();
            if (this.debugLevel >= 30) {
               System.out.println("   Called fireTableDataChanged()");
            }
         }
         return addedOK;
      }
      else {
         if (this.debugLevel >= 30) {
            System.out.println("CachedDataTableModel.addCachedData:  null == value");
         }
      }
      return false;
   }

   // implement interface PropertyChangeListener
   public void propertyChange (PropertyChangeEvent propEvent) {
      Object sourceObj = propEvent.getSource();
      String propName = propEvent.getPropertyName();

      Object oldValue = propEvent.getOldValue();
      Object newValue = propEvent.getNewValue();

      if (this.debugLevel >= 20) {
         System.out.println("CachedDataTableModel.propertyChange:  " + propName);
         System.out.println("   sourceObj:  " + sourceObj.getClass().getName());
         if (null != oldValue) {
            System.out.println("   oldValue:  " + oldValue.getClass().getName());
         }
         if(null != newValue) {
            System.out.println("   newValue:  " + newValue.getClass().getName());
         }
      }

      // This object only listens to CachedDataElements property changes
      if ( sourceObj instanceof CachedDataElements) {
         // Any property name from a group source triggers the refresh; events from other sources
         // fire nothing.
         removeNotifierOnColumnValues();
         // we have a change
         if (this.debugLevel >= 20) {
            System.out.println("   Calling fireTableDataChanged()");
         }
         fireTableDataChanged();
      }
   }

}
