/*
 * Keeps the rows of a component table in a list, with each row's top position and line heights,
 * and maps a pixel y coordinate to a row and then to a line within that row. Both lookups read
 * positions that the rows already store; nothing here computes positions. Instead, positionValid
 * is cleared whenever rows are added, removed or cleared, so the layout code can see that
 * positions need recomputing. Callers that search by y must keep rows ordered so that positions
 * rise with the index.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

public class ComponentRowModel implements  WithDebugLevel {
    /**
     * Rows in display order; list index is the row index that every method here takes and returns.
     */
    protected ArrayList tableRows= new ArrayList( 16);
    /**
     * Cleared by addRow, removeRow, removeRows and clear; only setPositionValid sets it back to
     * true.
     */
    protected boolean   positionValid= false;
    protected int debugLevel= 0;


    /**
     * Recursive binary search over rows from rowStart up to rowEnd, with rowEnd exclusive; e.g.
     * four 20-pixel rows at 0, 20, 40, 60 and y=10: middle 2 (top 40) sends it to (0,2), middle 1
     * (top 20) to (0,1), and middle 0 spans 0..20, so it returns 0.
     */
    public int getIndex( int rowStart, int rowEnd, int y) {
        // Get row at middle
        int middleRowIndx= (rowEnd + rowStart)/2;
        ComponentTableRow  middleRow= (ComponentTableRow)this.tableRows.get( middleRowIndx);
        
        if (this.debugLevel >= 40) {
            System.out.println("ComponentRowModel.getIndex( " + rowStart + ", " + rowEnd + ", " + y + " ): ");
            System.out.println("   Middle Row:    " + middleRowIndx);
            System.out.println("   Middle Top:    " + middleRow.getPosition());
            System.out.println("   Middle Height: " + middleRow.getFullHeight());
            int middleBottom= middleRow.getPosition() + middleRow.getFullHeight();
            System.out.println("   Middle Bottom: " + middleBottom);
        }
        
        if (y < middleRow.getPosition()) {
            // y lies above the middle row, so the upper half is searched with the middle index as
            // the new exclusive end.
            return getIndex( rowStart, middleRowIndx, y);
            
        } else if (y > (middleRow.getPosition() + middleRow.getFullHeight()) ) {
            return getIndex( middleRowIndx, rowEnd, y);
            
        }
        
        // Top and bottom are both inclusive, so a y on a shared edge goes to whichever row the
        // search tests first; y=20 in the example above returns row 1, not row 0.
        return middleRowIndx;
    }

    /**  Determines the row of the y coordinate
     *  @param y  y in pixels
     *  @return the row index or -1 if not found
     */
    public int getIndex( int y) {
        if (0 == this.tableRows.size()) {
            return -1;
        }
        ComponentTableRow  firstRow= (ComponentTableRow)this.tableRows.get( 0);
        ComponentTableRow  lastRow= (ComponentTableRow)this.tableRows.get( this.tableRows.size() - 1);
        
        if (this.debugLevel >= 40) {
            System.out.println("ComponentRowModel.getIndex( " + y + " ): ");
            System.out.println("   Top Position:    " + firstRow.getPosition());
            System.out.println("   Bottom Position: " + (lastRow.getPosition() + lastRow.getFullHeight())); 
        }
        
        // Confirm in range
        if ( (y < firstRow.getPosition())  || (y > (lastRow.getPosition() + lastRow.getFullHeight()) ) )  {
            return -1;
        }
        
        // Passing size as the end is safe because (size + start)/2 stays below size whenever start
        // is below size.
        return getIndex( 0, this.tableRows.size(), y);
    }
    /**  Determines the line of the y coordinate
     *  @param y  y in pixels
     *  @param row  the row index
     *  @return the line index or -1 if not found
     */
    public int getLineIndex( int y, int row) {
        // An out-of-range row makes ArrayList.get throw; the null check only catches a null
        // element stored in the list.
        ComponentTableRow  tableRow= (ComponentTableRow)this.tableRows.get( row);
        if (null == tableRow) {
            return -1;
        }
        
        // Special Case, before start of lines
        int position= tableRow.getPosition();
        if (y < position) {
            return -1;
        }
        
        for (int line= 0; line < tableRow.getLineCount(); line++) {
            position += tableRow.getHeight( line);
            if (y <= position) {
                return line;
            }
        }
        
        // y after end of all lines
        return -1;
    }
    /**  Determines the line of the y coordinate without known row
     *  @param y  y in pixels
     *  @return the line index or -1 if not found
     */
    public int getLineIndex( int y) {
        int row= getIndex( y);
        if (-1 == row) {
            return -1;
        }
        return getLineIndex( y, row);
    }
    
    /**
     * This and the following accessors return 0 for a row index outside the list, which looks the
     * same as a zero height or a zero position.
     */
    public int getLineCount( int row) {
        ComponentTableRow tableRow= getRow( row);
        if (null == tableRow) {
            return 0;
        }
        return tableRow.getLineCount();
    }
    
    public int getHeight( int row, int line) {
        ComponentTableRow tableRow= getRow( row);
        if (null == tableRow) {
            return 0;
        }
        return tableRow.getHeight( line);
    }
    
    public int getHeight( int row) {
        ComponentTableRow tableRow= getRow( row);
        if (null == tableRow) {
            return 0;
        }
        
        return tableRow.getFullHeight();
    }
    
    public int getPosition( int row, int line) {
        ComponentTableRow tableRow= getRow( row);
        if (null == tableRow) {
            return 0;
        }
        
        return tableRow.getPosition( line);
    }
    
    public int getPosition( int row) {
        ComponentTableRow tableRow= getRow( row);
        if (null == tableRow) {
            return 0;
        }
                
        return tableRow.getPosition();
    }
    
    public Component getComponentAt( int row, int column) {
        // Only the row index is checked here; the row itself returns null for a column outside its
        // range.
        if ((row < 0) || (row >= this.tableRows.size())) {
            return null;
        }
        
        ComponentTableRow  aRow= (ComponentTableRow)this.tableRows.get( row);
        return aRow.getComponents(column);
    }
    
    public void  setComponentAt( int row, int column, Component value) {
        if ((row < 0) || (row >= this.tableRows.size())) {
            return;
        }
        ComponentTableRow  aRow= (ComponentTableRow)this.tableRows.get( row);
        aRow.setComponents( column, value);
    }

    public void clear() {
        if (this.debugLevel >= 30) {
            System.out.println("ComponentRowModel.clear:  ");
        }
        this.tableRows.clear();
        this.positionValid= false;
    }
    
    public void setPositionValid( boolean value) {
        this.positionValid= value;
    }
    
    public boolean isPositionValid() {
        return this.positionValid;
    }
    
    public void removeRow( int indx) {
        if (this.debugLevel >= 30) {
            System.out.println("ComponentRowModel.removeRow:  rowID= " + indx);
        }
        // Unlike the accessors, an out-of-range index makes ArrayList.remove throw.
        this.tableRows.remove( indx);
        this.positionValid= false;
    }
    
    public void removeRows( int firstRow, int lastRow) {
        if (this.debugLevel >= 30) {
            System.out.println("ComponentRowModel.removeRows:  [" + firstRow +"," + lastRow + "]");
        }
        if (firstRow > lastRow) {
            int  temp= firstRow;
            firstRow= lastRow;
            lastRow= temp;
        }
        // Both ends are inclusive, and reversed bounds are swapped first: removeRows(5, 3) removes
        // 3 rows, each taken from index 3 as the later rows shift down.
        int rowsRemoved= 1 + lastRow - firstRow;
        for (int i=0; i < rowsRemoved; i++) {
            this.tableRows.remove( firstRow);
        }
        this.positionValid= false;
    }

    
    /**
     * Replaces an existing entry, so indx must already be in range; a null value is ignored, and
     * unlike add and remove this leaves positionValid as it is.
     */
    public void setRow( int indx, ComponentTableRow value) {
        if (null != value) {
            this.tableRows.set( indx, value);
        }
    }
    
    public ComponentTableRow  getRow( int indx) {
        if ((indx < this.tableRows.size()) && (indx >= 0)) {
            return (ComponentTableRow)this.tableRows.get( indx);
        }
        return null;
    }

    public boolean  addRow( int row, ComponentTableRow value) {
        if (null == value) {
            if (this.debugLevel >= 30) {
                    System.out.println("ComponentRowModel.addRow:  null == value");
            }
            return false;
        }
        if (this.debugLevel >= 30) {
                System.out.println("ComponentRowModel.add:  at row " + row);
        }
        
        // Inserts before the current occupant of row and shifts later rows down by one; a row
        // beyond size makes ArrayList.add throw.
        this.tableRows.add( row, value);
        this.positionValid= false;
        return true;
    }

    public boolean  addRow( ComponentTableRow value) {
        return addRow( this.tableRows.size(), value);
    }
    
    public Iterator iterator() {
        // The iterator works on the list itself, so a removal through it changes the rows without
        // clearing positionValid.
        return this.tableRows.iterator();
    }
  
    /**
     *  Implement the WithDebugLevel Interface
     */
    public int getDebugLevel() {
        return this.debugLevel;
    }
    
    /**
     *  Implement the WithDebugLevel Interface
     */
    public void setDebugLevel(  int value) {
        this.debugLevel= value;
    }

}
