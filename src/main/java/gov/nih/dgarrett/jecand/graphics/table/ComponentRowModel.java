package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the table's ComponentTableRows in display order, each with a top position and a full
 * height. The y lookups assume rows are sorted by position and touch each other with no gaps.
 */
public class ComponentRowModel implements WithDebugLevel {
    // Instance data
    protected ArrayList tableRows = new ArrayList( 16 );

    /**
     * Cleared by clear, removeRow, removeRows and addRow. setRow and setComponentAt leave it
     * alone. Only setPositionValid sets it to true.
     */
    protected boolean positionValid = false;

    // Debugging
    protected int debugLevel = 0;


    // Public API

    /**
     * Binary search for the row containing y between rowStart and rowEnd.
     */
    public int getIndex( int rowStart, int rowEnd, int y ) {
        // rowEnd is exclusive, so the middle never reaches it. For example, start 4 and end 5 give
        // middle 4.
        int middleRowIndx = ( rowEnd + rowStart ) / 2;
        ComponentTableRow middleRow =
            (ComponentTableRow) tableRows.get( middleRowIndx );

        if ( debugLevel >= 40 ) {
            System.out.println( "ComponentRowModel.getIndex( " + rowStart
                + ", " + rowEnd + ", " + y + " ): " );
            System.out.println( "   Middle Row:    " + middleRowIndx );
            System.out.println( "   Middle Top:    "
                + middleRow.getPosition() );
            System.out.println( "   Middle Height: "
                + middleRow.getFullHeight() );
            int middleBottom =
                middleRow.getPosition() + middleRow.getFullHeight();
            System.out.println( "   Middle Bottom: " + middleBottom );
        }

        // The middle row stays a bound of the next search rather than being excluded from it. Both
        // the top and the bottom of a row count as inside it, so a y on a shared boundary returns
        // whichever of the two rows is probed first.
        if ( y < middleRow.getPosition() ) {
            return getIndex( rowStart, middleRowIndx, y );
        }
        else if ( y > middleRow.getPosition() + middleRow.getFullHeight() ) {
            return getIndex( middleRowIndx, rowEnd, y );
        }
        else
            return middleRowIndx;
    }


    public int getIndex( int y ) {
        // An empty model has no row for any y.
        if ( 0 == tableRows.size() ) return -1;

        ComponentTableRow firstRow =
            (ComponentTableRow) tableRows.get( 0 );
        ComponentTableRow lastRow =
            (ComponentTableRow) tableRows.get( tableRows.size() - 1 );
        if ( debugLevel >= 40 ) {
            System.out.println( "ComponentRowModel.getIndex( " + y + " ): " );
            System.out.println( "   Top Position:    "
                + firstRow.getPosition() );
            System.out.println( "   Bottom Position: "
                + ( lastRow.getPosition() + lastRow.getFullHeight() ) );
        }
        // Rejecting a y outside the span from the first row's top to the last row's bottom means
        // the recursive search always starts with a y that some row covers.
        if ( y < firstRow.getPosition()
            || y > lastRow.getPosition() + lastRow.getFullHeight() ) {
            return -1;
        }

        // tableRows.size() is passed as the exclusive end, so a single row gives middle (1 + 0) /
        // 2 = 0.
        return getIndex( 0, tableRows.size(), y );
    }


    /**
     * Find the line closest to y in row.
     * 
     * @param y is a vertical position.
     * @param row is the index of the row to search.
     * @return the index of the closest line or -1 if y is not in the row.
     */
    public int getLineIndex( int y, int row ) {
        // An out-of-range row makes ArrayList.get throw rather than return -1. The null test only
        // catches a null stored entry.
        ComponentTableRow tableRow = (ComponentTableRow) tableRows.get( row );
        if ( null == tableRow ) return -1;
        int position = tableRow.getPosition();
        if ( y < position ) return -1;

        // Line heights are added up from the row's top, and a y equal to a line's bottom belongs
        // to that line. For a top of 100 and heights 10 and 20: y 110 gives line 0, y 111 gives
        // line 1, and y 131 gives -1.
        for ( int line = 0; line < tableRow.getLineCount(); line++ ) {
            position += tableRow.getHeight( line );
            if ( y <= position ) return line;
        }

        return -1;
    }


    /**
     * Find the line closest to y.
     * 
     * @param y is a vertical position.
     * @return the index of the closest line or -1 if y is not in any of the
     *         rows.
     */
    public int getLineIndex( int y ) {
        int row = getIndex( y );
        if ( -1 == row ) return -1;

        return getLineIndex( y, row );
    }


    /**
     * @return the number of lines in row. Returns 0 if row is invalid.
     */
    public int getLineCount( int row ) {
        ComponentTableRow tableRow = getRow( row );
        if ( null == tableRow ) return 0;
        return tableRow.getLineCount();
    }


    /**
     * @return the height of line in row. Returns 0 if row is invalid.
     */
    public int getHeight( int row, int line ) {
        ComponentTableRow tableRow = getRow( row );
        if ( null == tableRow ) return 0;
        return tableRow.getHeight( line );
    }


    /**
     * @return the total height of row. Returns 0 if row is invalid.
     */
    public int getHeight( int row ) {
        ComponentTableRow tableRow = getRow( row );
        if ( null == tableRow ) return 0;
        return tableRow.getFullHeight();
    }


    /**
     * @return the vertical position of a line in a row.
     */
    public int getPosition( int row, int line ) {
        ComponentTableRow tableRow = getRow( row );
        // 0 is also a real position, so callers cannot tell an invalid row from one at the top.
        if ( null == tableRow ) return 0;
        return tableRow.getPosition( line );
    }


    /**
     * @return the vertical position of a row.
     */
    public int getPosition( int row ) {
        ComponentTableRow tableRow = getRow( row );
        if ( null == tableRow ) return 0;
        return tableRow.getPosition();
    }


    public Component getComponentAt( int row, int column ) {
        if ( row >= 0 && row < tableRows.size() ) {
            ComponentTableRow aRow =
                (ComponentTableRow) tableRows.get( row );
            // Only the row is range-checked here. The column goes straight to the row.
            return aRow.getComponents( column );
        }

        return null;
    }


    public void setComponentAt( int row, int column, Component value ) {
        if ( debugLevel >= 40 ) {
            System.out.printf(
                "ComponentRowModel.setComponentAt:  [%1d,%1d]\n",
                row, column );
            System.out.println( "   value is a:      "
                + ObjectFactory.className( value ) );
            System.out.println( "   tableRows.size:  " + tableRows.size() );
        }

        // Writes to rows that do not exist are dropped silently.
        if ( row >= 0 && row < tableRows.size() ) {
            ComponentTableRow aRow =
                (ComponentTableRow) tableRows.get( row );
            if ( debugLevel >= 40 ) {
                System.out.println(
                    "   {CTR.setComponentAt}  B4 aRow.setComponents" );
            }
            aRow.setComponents( column, value );
        }
    }


    /**
     * Remove all rows from the model.
     */
    public void clear() {
        if ( debugLevel >= 30 ) {
            System.out.println( "ComponentRowModel.clear:  " );
        }

        tableRows.clear();
        positionValid = false;
    }


    /**
     * Mark whether the current row positions are assumed to be valid.
     * 
     * @param value determines if the current positions are assumed to be valid.
     */
    public void setPositionValid( boolean value ) {
        positionValid = value;
    }


    /**
     * This method lets the user know if the model thinks the current values returned by
     * getPosition() are valid. See setPositionValid for details.
     * 
     * @return The current value of the positionValid flag.
     */
    public boolean isPositionValid() {
        return positionValid;
    }


    /**
     * Remove the row indx.
     */
    public void removeRow( int indx ) {
        if ( debugLevel >= 30 ) {
            System.out.println( "ComponentRowModel.removeRow:  rowID= "
                + indx );
        }

        tableRows.remove( indx );
        positionValid = false;
    }


    /**
     * Remove the rows from firstRow to lastRow inclusive.
     */
    public void removeRows( int firstRow, int lastRow ) {
        if ( debugLevel >= 30 ) {
            System.out.println( "ComponentRowModel.removeRows:  ["
                + firstRow + "," + lastRow + "]" );
        }

        // Swap values if lastRow is less than firstRow;
        if ( firstRow > lastRow ) {
            int temp = firstRow;
            firstRow = lastRow;
            lastRow = temp;
        }

        // Each removal shifts the later rows up, so index firstRow is removed repeatedly. For rows
        // 2 to 4 that is three removals at index 2. The whole range must lie inside the list.
        int rowsRemoved = 1 + lastRow - firstRow;
        for ( int i = 0; i < rowsRemoved; i++ ) {
            tableRows.remove( firstRow );
        }

        positionValid = false;
    }


    /**
     * Replace the ComponentTableRow at indx with value. Does nothing if value is null.
     * 
     * @param indx denotes the row in the Model to put value in.
     */
    public void setRow( int indx, ComponentTableRow value ) {
        // A null value is ignored. Positions are not invalidated, even if the new row's height
        // differs.
        if ( null != value ) {
            tableRows.set( indx, value );
        }
    }


    /**
     * Return the ComponentTableRow at indx.
     * 
     * @param indx denotes the row in the Model to return.
     * 
     * @return null if indx is out of range.
     */
    public ComponentTableRow getRow( int indx ) {
        if ( indx < tableRows.size() && indx >= 0 ) {
            return (ComponentTableRow) tableRows.get( indx );
        }

        return null;
    }


    /**
     * Add value at row.
     * 
     * @param row is position to add value at.
     * @param value is the ComponentTableRow to be added.
     * @return true if value is added.
     */
    public boolean addRow( int row, ComponentTableRow value ) {
        if ( null == value ) {
            if ( debugLevel >= 30 ) {
                System.out.println( "ComponentRowModel.addRow:  null == value" );
            }
            return false;
        }

        if ( debugLevel >= 30 ) {
            System.out.println( "ComponentRowModel.add:  at row "
                + row );
        }
        // row must be between 0 and size() inclusive, or ArrayList.add throws.
        tableRows.add( row, value );
        positionValid = false;

        return true;
    }


    /**
     * Add value at as the last row of the Model.
     * 
     * @param value is the ComponentTableRow to be added.
     * @return true if value is added.
     */
    public boolean addRow( ComponentTableRow value ) {
        return addRow( tableRows.size(), value );
    }


    /**
     * Generate an iterator for accessing the ComponentTableRows in the model in
     * row order.
     */
    public Iterator iterator() {
        // This is the live list's iterator. Changing the model while iterating makes ArrayList's
        // fail-fast iterator throw ConcurrentModificationException.
        return tableRows.iterator();
    }


    // Debugging Support
    @Override
    public int getDebugLevel() {
        return debugLevel;
    }


    @Override
    public void setDebugLevel( int value ) {
        debugLevel = value;
    }
}
