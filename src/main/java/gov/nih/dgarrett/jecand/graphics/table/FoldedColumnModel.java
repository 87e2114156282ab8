/*
 * Lays a table's columns out over several stacked lines instead of one wide row. The columnsOnLine
 * counts say how many columns fall on each line, and createTableColumns builds one
 * FoldedTableColumn per data-model column, tagging each with its line. The first rowHeaderCount
 * columns form a row header; its width is counted at the start of every line, either as the widest
 * header (stacked) or as the headers' sum. The width queries measure one line as that header width
 * plus the line's other columns, and the overall queries keep the widest line, or the narrowest
 * for maximum width. Set the line counts, header count and stacking before calling
 * createTableColumns, which reads them only while building.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.beans.PropertyChangeListener;

import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

/**
*
* 	Basic TableColumnModel changed as necessary to fold a large number of columns.<br/>
* <br/>
* 	<code>DefaultTableColumnModel</code> implements all the
* 	features implied in <code>TableColumnModel</code> including
* 	column selection.
* 	<p/>
* 	Column selection is implemented by a <code>ListSelectionModel</code>
* 	so that the selection behavior of columns can be the same as
* 	the row selection behavior of <code>JTable</code>.
* 	<code>DefaultTableColumnModel</code> also manages column margin
* 	by simply storing a margin value.
* 	<p/>
* 	All the columns in a <code>DefaultTableColumnModel</code>
* 	are instances of <code>TableColumn</code> and when adding a new
* 	column it is assumed that the <code>modelIndex</code> property
* 	of the column is set appropriately.
* 	<p/>
*	@see 	javax.swing.table.DefaultTableModel
* 	@see	javax.swing.table.TableColumn
*/
public class FoldedColumnModel
	extends		DefaultTableColumnModel
	implements	TableColumnModel, ListSelectionListener, Cloneable, PropertyChangeListener, WithDebugLevel
	{
	/**
	 * Number of columns on each line, indexed by line; null means no lines have been set, and then
	 * getLineCount is 0.
	 */
	protected int[] columnsOnLine= null;
	/**
	 * Number of leading columns treated as the row header; the getter clamps it to the current
	 * column count.
	 */
	protected int rowHeaderCount= 1;
	/**
	 * When true, each header column gets its own line and all of them share one merged width; when
	 * false, their widths add up side by side.
	 */
	protected boolean stackRowHeader= false;
	/**
	 * At 30 or more createTableColumns prints traces; at 5 or more the one-argument
	 * getColumnIndexAtX throws.
	 */
	protected int debugLevel= 0;
	/**
	* 	Creates columns for the folded Table.<br/>
	*/
	public void createTableColumns(ColumnValueTableModel dataModel)
		{
		if (debugLevel >= 30) System.out.println("FoldedColumnModel.createTableColumns:  At Top");
		// With no data model, no columns are added.
		if (null == dataModel) return;
		if (debugLevel >= 30)
			{
			System.out.println("FoldedColumnModel.createTableColumns:  B4 rowHeaderWidth");
			System.out.println("   dataModel columnCount " + dataModel.getColumnCount() );
			}
		int rowHeaderWidth= 0;
		int rowHeaderMaxWidth= 0;
		int rowHeaderMinWidth= Integer.MAX_VALUE;
		// Clamped so that a data model with fewer columns than rowHeaderCount is not read past its
		// end.
		int headerCount= Math.min(rowHeaderCount, dataModel.getColumnCount() );
		// Stacked headers share one set of widths: the largest preferred, smallest minimum and
		// largest maximum. For header widths 40 and 60, both columns get a preferred width of 60.
		if (isStackRowHeader())
			{
			for (int col= 0; col < headerCount; col++)
				{
				ColumnValue columnValue= dataModel.getColumnValues(col);
				if (rowHeaderWidth < columnValue.getWidth()  )
					rowHeaderWidth= columnValue.getWidth();
				if (columnValue.getMinWidth()  < rowHeaderMinWidth)
					rowHeaderMinWidth= columnValue.getMinWidth();
				if (columnValue.getMaxWidth() > rowHeaderMaxWidth)
					rowHeaderMaxWidth= columnValue.getMaxWidth();
				}
			}
		int line= 0;
		int columnCount= 0;
		ColumnValue columnValue= null;
		FoldedTableColumn tableColumn= null;
		// Columns are appended to any already in the model, so a second call adds a second set.
		for (int col= 0; col < dataModel.getColumnCount(); col++)
			{
			columnValue= dataModel.getColumnValues(col);
			if (debugLevel >= 30)
				{
				System.out.println("   col:           " + col);
				System.out.println("   columnCount:   " + columnCount);
				System.out.println("   columnsOnLine[" + line + "]: " + getColumnsOnLine(line) );
				}
			if (columnCount == getColumnsOnLine(line) )
				{
				line++;
				columnCount= 0;
				}
			tableColumn= new FoldedTableColumn(col);
			if (isStackRowHeader() && col < headerCount)
				{
				tableColumn.setPreferredWidth(rowHeaderWidth);
				tableColumn.setMinWidth(rowHeaderMinWidth);
				tableColumn.setMaxWidth(rowHeaderMaxWidth);
				tableColumn.setLine(col);
				}
			else
				{
				tableColumn.setPreferredWidth(columnValue.getWidth() );
				tableColumn.setMinWidth(columnValue.getMinWidth() );
				tableColumn.setMaxWidth(columnValue.getMaxWidth() );
				tableColumn.setLine(line);
				}
			if (debugLevel >= 30)
				{
				System.out.println("  *********************************");
				System.out.println("   Column=   " + col);
				System.out.println("   line=     " + line);
				System.out.println("   columnValue is a " + ObjectFactory.className(columnValue) );
				System.out.println();
				}
			// A column built with these constructors has no header value, so the name comes from
			// the data model at the column's model index, which equals col.
			if (null == tableColumn.getHeaderValue() )
				{
				int modelColumn= tableColumn.getModelIndex();
				String columnName= dataModel.getColumnName(modelColumn);
				tableColumn.setHeaderValue(columnName);
				}
			// The inherited addColumn also registers the column and invalidates the width cache,
			// which leads to recalcWidthCache below.
			addColumn(tableColumn);
			columnCount++;
			} // for columns
		}
	public int getFirstColumnIndex(int line)
		{
		if (line < 0 || line >= getLineCount() ) return -1;
		int columnID= 0;
		for (int i= 0; i < line; i++)
			columnID+= columnsOnLine[i];
		return columnID;
		}
	public int getLastColumnIndex(int line)
		{
		if (line < 0 || line >= getLineCount() ) return -1;
		int columnID= 0;
		for (int i= 0; i <= line; i++)
			columnID+= columnsOnLine[i];
		return columnID-1;
		}
	/**
	* 	Return the index of the column that lies on the specified line
	* 	and which lies at x.<br/>
	* <br/>
	* 	To match <code>DefaultTableColumnModel</code> we return -1
	* 	if the line or x not in proper range.
	*/
	public int getColumnIndexAtX(int x, int line)
		{
		if (x < 0 || line < 0 || line >= getLineCount() ) return -1;
		int colStart= 0;
		for (int i= 0; i < line; i++)
			colStart+= columnsOnLine[i];
		int colEnd= colStart + columnsOnLine[line];
		int column= 0;
		// Subtracts widths until x goes negative. With widths 50 and 60, x = 70 leaves 20 after
		// the first column and -40 after the second, so the result is the second column. x = 50
		// lands on the second column, not the first.
		for (column= colStart; column < colEnd; column++)
			{
			x-=getColumn(column).getWidth();
			if (x < 0)
				return column;
			}
		// x lies past the right end of the line.
		return -1;
		}
	/**
	* 	Bad call if using a FoldedColumnModel<br/>
	* <br/>
	* 	To match <code>DefaultTableColumnModel</code> we return -1
	* 	if a request comes in.  If 5 <= debug we print a debug message
	* 	and then throw an exception.<br/>
	*	@see 	getColumnIndexAtX(int,int)
	*/
	@Override
	public int getColumnIndexAtX(int x)
		{
		if (debugLevel >= 5)
			{
			System.out.println("FoldedColumnModel.getColumnIndexAtX:  Bad Call");
			System.out.println("   overidded method should NOT be called");
			throw new IllegalStateException("Not Be called");
			}
		return -1;
		}
	/**
	* 	Caches the width of the widest folded line.<br/>
	*/
	@Override
	protected void recalcWidthCache()
		{
		// The inherited getTotalColumnWidth returns this cached field, so it reports the widest
		// folded line instead of the sum of all columns.
		totalColumnWidth= getTotalWidth();
		}
	/**
	 * Header widths 40 and 60 give 60 when stacked and 100 side by side.
	 */
	public int getRowHeaderWidth()
		{
		int maxColumn= rowHeaderCount;
		if (getColumnCount() < maxColumn)
			maxColumn= getColumnCount();
		long rowHeaderWidth= 0;
		for (int column= 0; column < maxColumn; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			if (stackRowHeader)
				{
				if (rowHeaderWidth < foldedColumn.getWidth() )
					rowHeaderWidth= foldedColumn.getWidth();
				}
			else
				rowHeaderWidth+=foldedColumn.getWidth();
			}
		// The sum is kept in a long and clamped so that large widths saturate instead of wrapping
		// negative.
		if (rowHeaderWidth > Integer.MAX_VALUE)
			rowHeaderWidth= Integer.MAX_VALUE;
		return (int)rowHeaderWidth;
		}
	/**
	* 	Return the joined width of the specified line.<br/>
	*/
	protected int getTotalWidth(int line)
		{
		if (0 == getColumnCount() ) return 0;
		// Header columns are skipped here because the header width is added once below. For a line
		// out of range, the start is rowHeaderCount and the end is 0, so only the header width is
		// returned.
		int colStart= Math.max(rowHeaderCount, getFirstColumnIndex(line) );
		int columnEnd= getLastColumnIndex(line) +1;
		if (getColumnCount() < columnEnd)
			columnEnd= getColumnCount();
		// Every line starts with the header width.
		long widthOnLine= getRowHeaderWidth();
		for (int column= colStart; column < columnEnd; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			widthOnLine+= foldedColumn.getWidth();
			}
		if (widthOnLine > Integer.MAX_VALUE)
			widthOnLine= Integer.MAX_VALUE;
		return (int)widthOnLine;
		}
	/**
	* 	Return the overall joined width that is the longest line.<br/>
	*/
	protected int getTotalWidth()
		{
		long widestWidth= 0;
		int colStart= rowHeaderCount;
		int rowHeaderWidth= getRowHeaderWidth();
		long widthOnLine= rowHeaderWidth;
		for (int column= colStart, columnCount= getColumnCount(); column < columnCount; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			widthOnLine+= foldedColumn.getWidth();
			// This end-of-line test assumes that the columns of each line are contiguous in view
			// order.
			if ( (column+1 == columnCount) ||
					foldedColumn.getLine() != getLine(column+1) )
				{
				if (widestWidth < widthOnLine)
					widestWidth= widthOnLine;
				widthOnLine= rowHeaderWidth;
				} // if end of line
			} // for columns
		// With no columns past the headers, no line is ever closed and the result is 0, even when
		// there is a header width.
		if (widestWidth > Integer.MAX_VALUE)
			widestWidth= Integer.MAX_VALUE;
		return (int)widestWidth;
		}
	/**
	*	@see   getRowHeaderWidth()
	*/
	protected int getRowHeaderMinWidth()
		{
		int maxColumn= rowHeaderCount;
		if (getColumnCount() < maxColumn)
			maxColumn= getColumnCount();
		long rowHeaderWidth= 0;
		for (int column= 0; column < maxColumn; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			// Stacked headers need room for the largest minimum, while side-by-side headers add
			// their minimums.
			if (stackRowHeader)
				{
				if (rowHeaderWidth < foldedColumn.getMinWidth() )
					rowHeaderWidth= foldedColumn.getMinWidth();
				}
			else
				rowHeaderWidth+=foldedColumn.getMinWidth();
			}
		if (rowHeaderWidth > Integer.MAX_VALUE)
			rowHeaderWidth= Integer.MAX_VALUE;
		return (int)rowHeaderWidth;
		}
	/**
	* 	Return the joined minWidth of the specified line.<br/>
	*/
	protected int getTotalMinWidth(int line)
		{
		if (0 == getColumnCount() ) return 0;
		// Same line bounds as getTotalWidth(int), summed over minimum widths.
		int colStart= Math.max(rowHeaderCount, getFirstColumnIndex(line) );
		int columnEnd= getLastColumnIndex(line) +1;
		if (getColumnCount() < columnEnd)
			columnEnd= getColumnCount();
		long widthOnLine= getRowHeaderMinWidth();
		for (int column= colStart; column < columnEnd; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			widthOnLine+= foldedColumn.getMinWidth();
			}
		if (widthOnLine > Integer.MAX_VALUE)
			widthOnLine= Integer.MAX_VALUE;
		return (int)widthOnLine;
		}
	/**
	* 	Return the overall joined minWidth that is the longest line.<br/>
	*/
	protected int getTotalMinWidth()
		{
		long widestWidth= 0;
		int rowHeaderWidth= getRowHeaderMinWidth();
		long widthOnLine= rowHeaderWidth;
		// Same line walk as getTotalWidth(), over minimum widths.
		for (int column= rowHeaderCount, columnCount= getColumnCount(); column < columnCount; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			widthOnLine+= foldedColumn.getMinWidth();
			if ( (column+1 == columnCount) ||
					foldedColumn.getLine() != getLine(column+1) )
				{
				if (widestWidth < widthOnLine)
					widestWidth= widthOnLine;
				widthOnLine= rowHeaderWidth;
				} // if end of line
			} // for columns
		if (widestWidth > Integer.MAX_VALUE)
			widestWidth= Integer.MAX_VALUE;
		return (int)widestWidth;
		}
	/**
	*	@see   getRowHeaderWidth()
	*/
	protected int getRowHeaderPreferredWidth()
		{
		int maxColumn= rowHeaderCount;
		if (getColumnCount() < maxColumn)
			maxColumn= getColumnCount();
		long rowHeaderWidth= 0;
		for (int column= 0; column < maxColumn; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			if (stackRowHeader)
				{
				// Stacked headers take the largest preferred width.
				if (rowHeaderWidth < foldedColumn.getPreferredWidth() )
					rowHeaderWidth= foldedColumn.getPreferredWidth();
				}
			else
				rowHeaderWidth+=foldedColumn.getPreferredWidth();
			}
		if (rowHeaderWidth > Integer.MAX_VALUE)
			rowHeaderWidth= Integer.MAX_VALUE;
		return (int)rowHeaderWidth;
		}
	/**
	* 	Return the joined prefWidth of the specified line.<br/>
	*/
	protected int getTotalPreferredWidth(int line)
		{
		if (0 == getColumnCount() ) return 0;
		// Same line bounds as getTotalWidth(int), summed over preferred widths.
		int colStart= Math.max(rowHeaderCount, getFirstColumnIndex(line) );
		int columnEnd= getLastColumnIndex(line) +1;
		if (getColumnCount() < columnEnd)
			columnEnd= getColumnCount();
		long widthOnLine= getRowHeaderPreferredWidth();
		for (int column= colStart; column < columnEnd; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			widthOnLine+= foldedColumn.getPreferredWidth();
			}
		if (widthOnLine > Integer.MAX_VALUE)
			widthOnLine= Integer.MAX_VALUE;
		return (int)widthOnLine;
		}
	/**
	* 	Return the overall joined prefWidth that is the longest line.<br/>
	*/
	protected int getTotalPreferredWidth()
		{
		long widestWidth= 0;
		long rowHeaderWidth= getRowHeaderPreferredWidth();
		long widthOnLine= rowHeaderWidth;
		// Same line walk as getTotalWidth(), over preferred widths.
		for (int column= rowHeaderCount, columnCount= getColumnCount(); column < columnCount; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			widthOnLine+= foldedColumn.getPreferredWidth();
			if ( (column+1 == columnCount) ||
					foldedColumn.getLine() != getLine(column+1) )
				{
				if (widestWidth < widthOnLine)
					widestWidth= widthOnLine;
				widthOnLine= rowHeaderWidth;
				} // if end of line
			} // for columns
		if (widestWidth > Integer.MAX_VALUE)
			widestWidth= Integer.MAX_VALUE;
		return (int)widestWidth;
		}
	/**
	*	@see   getRowHeaderWidth()
	*/
	protected int getRowHeaderMaxWidth()
		{
		int maxColumn= rowHeaderCount;
		if (getColumnCount() < maxColumn)
			maxColumn= getColumnCount();
		// stacked headers take the smallest maximum, side by side headers add up
		long rowHeaderWidth= stackRowHeader ? Integer.MAX_VALUE : 0;
		for (int column= 0; column < maxColumn; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			if (stackRowHeader)
				{
				if (rowHeaderWidth > foldedColumn.getMaxWidth() )
					rowHeaderWidth= foldedColumn.getMaxWidth();
				}
			else
				rowHeaderWidth+=foldedColumn.getMaxWidth();
			}
		if (rowHeaderWidth > Integer.MAX_VALUE)
			rowHeaderWidth= Integer.MAX_VALUE;
		return (int)rowHeaderWidth;
		}
	/**
	* 	Return the joined maxWidth of the specified line.<br/>
	*/
	protected int getTotalMaxWidth(int line)
		{
		if (0 == getColumnCount() ) return 0;
		int colStart= Math.max(rowHeaderCount, getFirstColumnIndex(line) );
		int columnEnd= getLastColumnIndex(line) +1;
		if (getColumnCount() < columnEnd)
			columnEnd= getColumnCount();
		// In stacked mode with no header columns, this starts at Integer.MAX_VALUE, and the long
		// sum plus the clamp keep the result at that value.
		long widthOnLine= getRowHeaderMaxWidth();
		for (int column= colStart; column < columnEnd; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			widthOnLine+= foldedColumn.getMaxWidth();
			}
		if (widthOnLine > Integer.MAX_VALUE)
			widthOnLine= Integer.MAX_VALUE;
		return (int)widthOnLine;
		}
	/**
	* 	Return the overall joined maxWidth of the narrowest line.<br/>
	*/
	protected int getTotalMaxWidth()
		{
		// Starts at the largest int so that the first closed line replaces it. With no columns
		// past the headers, Integer.MAX_VALUE is returned.
		long narrowestWidth= Integer.MAX_VALUE;
		long rowHeaderWidth= getRowHeaderMaxWidth();
		long widthOnLine=  rowHeaderWidth;
		for (int column= rowHeaderCount, columnCount= getColumnCount(); column < columnCount; column++)
			{
			FoldedTableColumn foldedColumn= (FoldedTableColumn)getColumn(column);
			widthOnLine+= foldedColumn.getMaxWidth();
			if ( (column+1 == columnCount) ||
					foldedColumn.getLine() != getLine(column+1) )
				{
				// The table can only be as wide as its tightest line allows, so the smallest line
				// maximum wins.
				if (narrowestWidth > widthOnLine)
					narrowestWidth= widthOnLine;
				widthOnLine= rowHeaderWidth;
				} // if end of line
			} // for columns
		if (narrowestWidth > Integer.MAX_VALUE)
			narrowestWidth= Integer.MAX_VALUE;
		return (int)narrowestWidth;
		}
	/**
	*	@see      Object.clone()
	*/
	@Override
	public Object clone()
		{
		try
			{
			FoldedColumnModel ditto= (FoldedColumnModel)super.clone();
			// Copies the line counts so that changing the clone's lines does not change this
			// model.
			if (null != columnsOnLine)
				ditto.columnsOnLine= columnsOnLine.clone();
			return ditto;
			}
		catch (CloneNotSupportedException e)
			{
			// Should NEVER Happen
			throw new InternalError();
			}
		}
	public int getLine(int column)
		{
		// Returns -1 for a column index out of range. Every column must be a FoldedTableColumn, or
		// the cast throws ClassCastException.
		if (column < 0 || column >= tableColumns.size() ) return -1;
		return ((FoldedTableColumn)tableColumns.get(column) ).getLine();
		}
	public int[] getColumnsOnLine()
		{
		// Returns a copy, or an empty array when no lines are set, so callers cannot change the
		// stored counts.
		if (null == columnsOnLine)
			return new int[0];
		return columnsOnLine.clone();
		}
	public int getColumnsOnLine(int line)
		{
		// Returns 0 rather than throwing for an unset array or a line out of range;
		// createTableColumns relies on this past the last line.
		if (null == columnsOnLine || line < 0 || line >= columnsOnLine.length)
			return 0;
		return columnsOnLine[line];
		}
	public void setColumnsOnLine(int[] value)
		{
		// The array is copied; a null argument throws NullPointerException.
		columnsOnLine= value.clone();
		}
	public void setColumnsOnLine(int line, int value)
		{
		// Requires the lines to be set already and the line to be in range; otherwise
		// NullPointerException or ArrayIndexOutOfBoundsException is thrown.
		columnsOnLine[line]= value;
		}
	public int getLineCount()
		{
		if (null == columnsOnLine)
			return 0;
		return columnsOnLine.length;
		}
	public void setLineCount(int lineCount)
		{
		// The first call creates the given number of lines, each with zero columns.
		if (null == columnsOnLine)
			{
			columnsOnLine= new int[lineCount];
			for (int i= 0; i< lineCount; i++)
				columnsOnLine[i]= 0;
			return;
			}
		if (columnsOnLine.length == lineCount)
			return;
		// Keeps the leading counts and zero-fills any new lines: {3,2} resized to 3 becomes
		// {3,2,0}, and resized to 1 becomes {3}. A negative count throws
		// NegativeArraySizeException.
		int[] newColumns= new int[lineCount];
		if (columnsOnLine.length < lineCount)
			System.arraycopy(columnsOnLine, 0, newColumns, 0, columnsOnLine.length);
		else
			System.arraycopy(columnsOnLine, 0, newColumns, 0, lineCount);
		columnsOnLine= newColumns;
		}
	public int getRowHeaderCount()
		{
		// Never reports more header columns than the model holds.
		if (getColumnCount() < rowHeaderCount)
			return getColumnCount();
		return rowHeaderCount;
		}
	public void setRowHeaderCount(int value)
		{
		rowHeaderCount= value;
		}
	public boolean isStackRowHeader()
		{
		return stackRowHeader;
		}
	public void setStackRowHeader(boolean value)
		{
		stackRowHeader= value;
		}
	@Override
	public int getDebugLevel()
		{
		return debugLevel;
		}
	@Override
	public void setDebugLevel(int value)
		{
		debugLevel= value;
		}
	}
