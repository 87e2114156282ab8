/*
 * Holds a table as an array of column headers plus a doubly linked list of row headers, where each
 * row carries one cell per column that points back to its column header and its row.
 * getAppendNewRow adds a row and makes it current. updateColSort then links that row's cells into
 * each column's sorted cell list, for the columns named in updateView, using the column's sorter
 * to find where each cell goes. Views are arrays of column IDs with formats: curView drives
 * getRowString, updateView drives sorting, and fullView can be installed as curView. Two cursors
 * walk the data: curSelRow steps along row links starting at selected, and curCellSorted steps
 * along one column's sorted cell links.
 */
package gov.nih.dgarrett.jecand.rctable;

import gov.nih.dgarrett.jecand.utility.CStyleFormat;

public class RctTable
{
	private int id;
	private Object parent;
	private Object [ ] children;
	private String name;
	private String fileName;
	private String comment;
	private int colInUse;
	private RctColHdr [ ] colHdr;
	/**
	 * After setCurView() with no argument, curView and fullView are the same array object, so a
	 * view stored through one is seen through the other.
	 */
	private RctView [ ] fullView;
	private RctView [ ] curView;
	private RctView [ ] updateView;
	private int rowCount;
	private RctRowHdr firstRow;	//points to first row HEADER
	private RctRowHdr lastRow;	//points to last row HEADER
	/**
	 * The row made by the latest getAppendNewRow, or set by the caller; the no-argument
	 * updateColSort and getRowString act on it.
	 */
	private RctRowHdr curRow;
	private RctRowHdr selected;	//points to FIRST selected row HEADER
	private RctRowHdr curSelRow;
	private RctCell curCellSorted;

	public RctTable()
	{	colInUse = 0;		// initial err state: no col used
		colHdr = null;
		rowCount = 0;
		initRctTable();	}

	/**
	 * initRctTable must run first because it nulls colHdr. Each header gets its own index as its
	 * ID, and colInUse keeps its default of zero.
	 */
	public RctTable( int value)
	{	initRctTable();
		colHdr = new RctColHdr[ value];
		for ( int i = 0; i < value; ++i)
			colHdr[i] = new RctColHdr( i);	}

	/**
	 * Clears links, names and curView but leaves id, colInUse, fullView, updateView, selected and
	 * curCellSorted as they were; rows are dropped by nulling the list ends, not unlinked one by
	 * one.
	 */
	public void initRctTable()
	{	parent = null;
		children = null;
		name = null;
		fileName = null;
		comment = null;
		colHdr = null;
		curView = null;
		rowCount = 0;
		firstRow = null;
		lastRow = null;
		curRow = null;
		curSelRow = null;	}

	public void setID( int value)
	{	if( this != null)
			id = value;	}
	public int getID()
	{	if( this != null)
			return id;
		else
			return 0;	}
	public void setParent( Object value)
	{	if( this != null)
			parent = value;	}
	public Object getParent()
	{	if( this != null)
			return parent;
		else
			return null;	}
	public void setChildren( Object [ ] value)
	{	if( this != null)
			children = value;	}
	public Object [ ] getChildren()
	{	if( this != null)
			return children;
		else
			return null;	}
	public void setName( String value)
	{	if( this != null)
			name = value;	}
	public String getName()
	{	if( this != null)
			return name;
		else
			return null;	}
	public void setFileName( String value)
	{	if( this != null)
			fileName = value;	}
	public String getFileName()
	{	if( this != null)
			return fileName;
		else
			return null;	}
	public void setComment( String value)
	{	if( this != null)
			comment = value;	}
	public String getComment()
	{	if( this != null)
			return comment;
		else
			return null;	}

	public void setColInUse( int value)
        {       if( this != null)
			colInUse = value;	}
	public int getColInUse()
	{	if( this != null)
			return colInUse;
		else
			return 0;	 }

	public void setColHdr( RctColHdr [ ] value)
	{	if( this != null)
			colHdr = value;	}
	public RctColHdr [ ] getColHdr()
	{	if( this != null)
			return colHdr;
		else
			return null;}

	public void setColHdr( RctColHdr value, int indx)
	{	if( this != null)
			if( colHdr != null)
				if( indx >= 0 && indx < colHdr.length)
					colHdr[ indx] = value;	}
	/**
	 * A missing array or an index outside the array gives null; with three columns, both 3 and -1
	 * return null. The matching setter ignores such indexes.
	 */
	public RctColHdr getColHdr( int indx)
	{	if( this != null)
			if( colHdr != null)
				if( indx >= 0 && indx < colHdr.length)
       					return colHdr[ indx];
				else
					return null;
			else
				return null;
		else
		return null;}

	public void setFullView( RctView [ ] value)
	{	if( this != null)
			fullView = value;	}
	public RctView [ ] getFullView()
	{	if( this != null)
			return fullView;
		else
			return null;}
	public int getFullViewLength()
	{	if( this != null)
			if( fullView != null)
				return fullView.length;
			else
				return 0;
		else
			return 0;}
	public void setFullView( RctView value, int indx)
	{	if( this != null)
			if( fullView != null)
				if( indx >= 0 && indx < fullView.length)
					fullView[ indx] = value;	}
	public RctView getFullView( int indx)
	{	if( this != null)
			if( fullView != null)
				if( indx >= 0 && indx < fullView.length)
       					return fullView[ indx];
				else
					return null;
			else
				return null;
		else
		return null;}

	public void setCurView()
	{	if( this != null)
			curView = fullView;	}
	public void setCurView( RctView [ ] value)
	{	if( this != null)
			curView = value;	}
	public RctView [ ] getCurView()
	{	if( this != null)
			return curView;
		else
			return null;}
	public int getCurViewLength()
	{	if( this != null)
			if( curView != null)
				return curView.length;
			else
				return 0;
		else
			return 0;}
	public void setCurView( RctView value, int indx)
	{	if( this != null)
			if( curView != null)
				if( indx >= 0 && indx < curView.length)
					curView[ indx] = value;	}
	public RctView getCurView( int indx)
	{	if( this != null)
			if( curView != null)
				if( indx >= 0 && indx < curView.length)
       					return curView[ indx];
				else
					return null;
			else
				return null;
		else
		return null;}

	public void setUpdateView( RctView [ ] value)
	{	if( this != null)
			updateView = value;	}
	public RctView [ ] getUpdateView()
	{	if( this != null)
			return updateView;
		else
			return null;}
	public void setUpdateView( RctView value, int indx)
	{	if( this != null)
			if( updateView != null)
				if( indx >= 0 && indx < updateView.length)
					updateView[ indx] = value;	}
	public RctView getUpdateView( int indx)
	{	if( this != null)
			if( updateView != null)
				if( indx >= 0 && indx < updateView.length)
       					return updateView[ indx];
				else
					return null;
			else
				return null;
		else
		return null;}

	public void setFirstRow( RctRowHdr value)
	{	if( this != null)
			firstRow = value;	}
	public RctRowHdr getFirstRow()
	{	if( this != null)
			return firstRow;
		else
			return null;	}

	public void setLastRow( RctRowHdr value)
	{	if( this != null)
			lastRow = value;	}
	public RctRowHdr getLastRow()
	{	if( this != null)
			return lastRow;
		else
			return null;	}

	public void setCurRow( RctRowHdr value)
	{	if( this != null)
			curRow = value;	}
	public RctRowHdr getCurRow()
	{	if( this != null)
			return curRow;
		else
			return null;}

	public void setCurSelRow( RctRowHdr value)
	{	if( this != null)
			curSelRow = value;	}
	public RctRowHdr getCurSelRow()
	{	if( this != null)
			return curSelRow;
		else
			return null;}

	public void setCurCellSorted( RctCell value)
	{	if( this != null)
			curCellSorted = value;	}
	public RctCell getCurCellSorted()
	{	if( this != null)
			return curCellSorted;
		else
			return null;}


	public void setSelected( RctRowHdr value)
	{	if( this != null)
			selected = value;	}
	public RctRowHdr getSelected()
	{	if( this != null)
			return selected;
		else
			return null;	}

	public void setRowCount( int value)
	{	if( this != null)
			rowCount = value;	}
	public void incrRowCount()
	{	if( this != null)
			rowCount += 1;	}
	public int getRowCount()
	{	if( this != null)
			return rowCount;
		else
			return 0;	}
			
	/**
	 * colHdr must be set before this is called, since its length sizes the new row. With an empty
	 * list the row becomes both first and last; otherwise it is linked behind the old last row.
	 */
	public RctRowHdr getAppendNewRow()
	{	curRow = new RctRowHdr( new RctCell[ colHdr.length]);
		if( lastRow == null)
		{	firstRow = curRow;
			lastRow = curRow;	}
		else
		{	curRow.setPrevRow( lastRow);
			lastRow.setNextRow( curRow);
			lastRow = curRow;	}
		// Each new cell is tied to its column header and its row, but not to the column's sorted
		// list; updateColSort does that.
		for( int indx=0; indx < colHdr.length; ++indx)
		{	curRow.setCurCellRow( new RctCell(), indx);
			curRow.getCurCellRow( indx).setColHdr( colHdr[ indx]);
			curRow.getCurCellRow( indx).setCurRow( curRow);	}
		incrRowCount();
		return curRow;}

	public void updateColSort()
	{ 	updateColSort( curRow);	}

	/**
	 * The parameter hides the curRow field, and the local colHdr hides the field, hence
	 * this.colHdr below. Every updateView entry must name a column that exists in colHdr and in
	 * the row. A cell that is already linked, or that is the only cell in its list, is skipped, so
	 * a second call for the same row changes nothing.
	 */
	public void updateColSort( RctRowHdr curRow)
	{	int colID;
		RctSort sorter;
		RctCell prevRow;
		RctColHdr colHdr;
		RctCell curCell;
		if( this != null)
			if( updateView != null)
			{	for( int indx=0; indx < updateView.length; ++indx)
				{	colID = updateView[ indx].getColID();
					colHdr = this.colHdr[ colID];
					sorter = colHdr.getSorter();
					curCell = curRow.getCurCellRow( colID);
					// links an unlinked cell into the column's sorted list:
					// after prevRow, or at the front if prevRow == null
					if( sorter != null
					&& curCell.getPrevRow() == null && curCell.getNextRow() == null
					&& colHdr.getFirstRow() != curCell)
					{	if( ( prevRow = sorter.getPrevCellForInsert( curCell.getValue())) == null)
						{	if( colHdr.getFirstRow() == null)
								colHdr.setLastRow( curCell);
							else
							{	colHdr.getFirstRow().setPrevRow( curCell);
								// Front insertion: the old first cell points back to the new cell;
								// when the list was empty, the cell becomes the last cell as well
								// as the first.
								curCell.setNextRow( colHdr.getFirstRow());	}
							colHdr.setFirstRow( curCell);
						}
						else
						{	if( prevRow == colHdr.getLastRow())
								colHdr.setLastRow( curCell);
							// Insertion after prevRow. If the sorter returns the cell holding 2 in
							// the list 2, 5 when inserting 3, the new cell links back to 2,
							// forward to 5, and 5 points back to it before 2 points forward, so no
							// link is lost. If prevRow was last, the new cell becomes last.
							curCell.setPrevRow( prevRow);
							if( prevRow.getNextRow() != null)
							{	curCell.setNextRow( prevRow.getNextRow());
								prevRow.getNextRow().setPrevRow( curCell);	}
							prevRow.setNextRow( curCell);	}	}	}	}	}

	public String getRowString()
	{	if( this != null && ( curRow != null || curSelRow != null))
		{	if( curRow != null)
				return getRowString( curRow.getCurCellRow());
			else
				return getRowString( curSelRow.getCurCellRow());	}
		else
			return null;}

	public String getRowString( RctRowHdr value)
	{	if( this != null && value != null)
			return getRowString( value.getCurCellRow());
		else
			return null;}

	/**
	 * Emits one space-prefixed field per current view, in view order, so views can reorder or
	 * leave out columns; an empty curView gives an empty string. Each view needs a format, and
	 * cellList must hold a cell at each viewed column ID.
	 */
	public String getRowString( RctCell [ ] cellList)
	{	if( this != null)
			if( cellList != null)
			{	StringBuffer rowBuff = new StringBuffer( 128);
				for( int viewID = 0; viewID < getCurViewLength(); ++viewID)
				{	int colID = getCurView( viewID).getColID();
					RctColHdr colHdr = getColHdr( colID);
					CStyleFormat cf = getCurView( viewID).getColFormat();
					rowBuff.append( " " +  cf.format( cellList[ colID].getValue()));	}
				return rowBuff.toString();	}
		else
			return null;
		return null;}

	//
	//non column ref'd selection list iteration method
	//
	public void initSelectAll()
	{	if( this != null)
			setSelected( getFirstRow());	}

	/**
	 * Iteration runs initSelectList, then nextSelectList while hasMoreInSelectList is true; it
	 * follows row links from selected to the end of the table.
	 */
	public void initSelectList()
	{	if( this != null)
			setCurSelRow( getSelected());	}

	/**
	 * curSelRow must not be null here, so call this only while hasMoreInSelectList returns true.
	 */
	public void nextSelectList()
	{	if( this != null)
			setCurSelRow( getCurSelRow().getNextRow());	}

	public void prevSelectList()
	{	if( this != null)
			setCurSelRow( getCurSelRow().getPrevRow());	}

	public boolean hasMoreInSelectList()
	{	if( this != null)
			return getCurSelRow() != null;
		else
			return false;}

	//
	//column ref'd list iteration method
	//
	// use getCurCellSorted() to get RctCell, use .getPrevRow() and .getNextRow()
	// to handle traversal
	public void initSortList( RctColHdr sortCol)
	{	if( this != null)
			setCurCellSorted( sortCol.getFirstRow());	}

	/**
	 * Unlike nextSelectList, this stays at null once the end of the sorted list is reached.
	 */
	public void nextSortList()
	{	if( this != null)
			if( curCellSorted != null)
				setCurCellSorted( curCellSorted.getNextRow());	}

	public boolean hasMoreInSortList()
	{	if( this != null)
			return getCurCellSorted() != null;
		else
			return false;}

}
