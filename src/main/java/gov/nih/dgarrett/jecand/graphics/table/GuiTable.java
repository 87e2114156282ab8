package gov.nih.dgarrett.jecand.graphics.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
* 	Common operations of a table built from components.<br/>
*/
public interface GuiTable
	{
	/**
	 * getComponentCount, getWidth and getHeight share their signatures with java.awt.Container and
	 * Component, so a Swing component implementing this interface already provides them.
	 */
	public int getComponentCount();
	public int getWidth();
	public int getHeight();
	public int getRowSeparatorHeight();
	/**
	 * Returns the table column being resized,
	 * or <code>null</code>, if the table is not
	 * currently being resized.
	 *
	 * @return   the current value of the <b>resizingColumn</b>
	 *           property
	 */
	public TableColumn getResizingColumn();
	/**
	 * Maps the given column to its index in the table's view.
	 * @param aColumn  the column to look up
	 * @return the view index of the column
	 */
	public int viewIndexForColumn(TableColumn aColumn);
	/**
	*       Set   the preferred size of the receiver.
	*
	*<br/>
	*	@see     java.awt.Component.setPreferredSize(java.awt.Dimension)
	*/
	public void setPreferredSize(Dimension newSize);
	/**
	*       Get the preferred size of the receiver.
	*
	*<br/>
	*	@see     java.awt.Component.getPreferredSize()
	*/
	public Dimension getPreferredSize();
	/**
	*	@see     java.awt.Component.setMinimumSize(java.awt.Dimension)
	*/
	public void setMinimumSize(Dimension minimumSize);
	/**
	*	@see     java.awt.Component.getMinimumSize()
	*/
	public Dimension getMinimumSize();
	/**
	*	@see     java.awt.Component.setMaximumSize(java.awt.Dimension)
	*/
	public void setMaximumSize(Dimension maximumSize);
	/**
	*	@see     java.awt.Component.getMaximumSize()
	*/
	public Dimension getMaximumSize();
	/**
	 * Returns the height of the specified row.
	 *
	 * @return    the height of the row
	 *
	 * @see #setRowHeight
	 */
	public int getRowHeight(int row);
	/**
	 * Sets the height, in pixels, of all cells to <code>rowHeight</code>.
	 *
	 * @see #getRowHeight()
	 */
	public void setRowHeight(int newRowHeight);
	/**
	 * Returns the default row height
	 * @return the default row height
	 * 
	 * @see  #setRowHeight(int)
	 */
	public int getRowHeight();
	/**
	 * Sets the margin between rows.
	 *
	 * @see #getRowMargin()
	 *
	 */
	public void setRowMargin(int newMargin);
	/**
	 * Gets the margin between rows.
	 *
	 * @return    the margin between rows
	 * @see #setRowMargin(int)
	 *
	 */
	public int getRowMargin();
	/**
	 * Sets the <code>intercellSpacing</code> property.
	 * <code>intercellSpacing</code> defines the horizontal and vertical space
	 * between cells in the table; both the <code>width</code>
	 * and the <code>height</code> determine the space--set the
	 * <code>width</code> of the <code>intercellSpacing</code>
	 * to set the horizontal space;
	 * set the <code>height</code> to set the vertical space.
	 *
	 * @see #getIntercellSpacing
	 * @param  intercellSpacing        the new intercellSpacing
	 */
	public void setIntercellSpacing(Dimension intercellSpacing);
	/**
	 * Returns the <code>intercellSpacing</code> property of the receiver.
	 *
	 * @return    the <code>intercellSpacing</code> property of the receiver
	 *
	 * @see #setIntercellSpacing
	 */
	public Dimension getIntercellSpacing();
	/**
	 * Sets the <code>gridColor</code> property,
	 * which is the color used to draw grid lines.
	 *
	 * @param   newColor  the new color of the grid lines
	 */
	public void setGridColor(Color newColor);
	/**
	 * Returns the color used to draw grid lines.
	 * 
	 * @return the color used to draw grid lines
	 */
	public Color getGridColor();
	/**
	 * Sets the <code>showGrid</code> property, which determines
	 * whether the table draws grid lines around cells.
	 * If <code>showGrid</code> is true then grid lines are drawn, otherwise
	 * they aren't.  This operation sets both the
	 * <code>showHorizontalLines</code>
	 * and the <code>showVerticalLines</code> properties.
	 * 
	 * @param   showGrid        true if a grid should be drawn
	 * @see #setShowHorizontalLines
	 * @see #setShowVerticalLines
	 * @see #getShowHorizontalLines
	 * @see #getShowVerticalLines
	 */
	public void setShowGrid(boolean showGrid);
	/**
	 * Sets the <code>showHorizontalLines</code> property,
	 * which determines whether the table draws horizontal lines
	 * between cells.
	 * If <code>showHorizontalLines</code> is true then horizontal lines
	 *        are drawn, otherwise they aren't.
	 * 
	 * @param   showHorizontalLines     true if the table should draw horizontal
	 *                                  lines
	 * @see #setShowGrid
	 * @see #setShowVerticalLines
	 * @see #getShowHorizontalLines
	 * @see #getShowVerticalLines
	 *
	 */
	public void setShowHorizontalLines(boolean showHorizontalLines);
	/**
	 * Sets the <code>showVerticalLines</code> property,
	 * which determines whether the table draws vertical lines
	 * between cells.
	 * If <code>showVerticalLines</code> is true then vertical lines
	 *        are drawn, otherwise they aren't.
	 * 
	 * @param   showVerticalLines               true if table view
	 *                                  should draw vertical lines
	 *
	 * @see #setShowGrid
	 * @see #setShowHorizontalLines
	 * @see #getShowHorizontalLines
	 * @see #getShowVerticalLines
	 *
	 */
	public void setShowVerticalLines(boolean showVerticalLines);
	/**
	 * Returns the <code>showHorizontalLines</code> property
	 * which determines whether the table draws horizontal
	 * lines between cells.
	 * 
	 * @return  the <code>showHorizontalLines</code> property
	 * @see #setShowHorizontalLines
	 * @see #setShowGrid
	 * @see #setShowVerticalLines
	 * @see #getShowVerticalLines
	 *
	 */
	public boolean getShowHorizontalLines();
	/**
	 * Returns the <code>showVerticalLines</code> property
	 * which determines whether the table draws vertical
	 * lines between cells.
	 * 
	 * @return  the <code>showVerticalLines</code> property
	 * @see #setShowVerticalLines
	 * @see #setShowGrid
	 * @see #setShowHorizontalLines
	 * @see #getShowVerticalLines
	 *
	 */
	public boolean getShowVerticalLines();
	/**
	 * Sets the <code>autoResizeMode</code> of the table.
	 * 
	 * @param mode  the new auto resize mode
	 *
	 * @see  #getAutoResizeMode
	 */
	public void setAutoResizeMode(int mode);
	/**
	 * Returns the auto resize mode of the table.
	 * 
	 * @return the autoResizeMode of the table
	 *
	 * @see  #setAutoResizeMode
	 */
	public int getAutoResizeMode();
	public int columnAtPoint(Point point);
	public int rowAtPoint(Point point);
	/**
	 * Returns the number of rows in the table.
	 *
	 * @return the number of rows in the table
	 *
	 */
	public int getRowCount();
	/**
	 * Returns the number of columns in the ColumnModel.
	 *
	 * @return the number of columns in the ColumnModel
	 *
	 */
	public int getColumnCount();
	/**
	 * Returns the name of the column appearing in the view at
	 * column position <code>column</code>.
	 *
	 * @param  column the column in the view being queried
	 * @return the name of the column at position <code>column</code>
	 *         in the view where the first column is column 0
	 */
	public String getColumnName(int column);
	/**
	 * Returns the type of the column appearing in the view at
	 * column position <code>column</code>.
	 *
	 * @param  column the column in the view being queried
	 * @return the type of the column at position <code>column</code>
	 *         in the view where the first column is column 0
	 */
	public Class getColumnClass(int column);
	/**
	 * Returns the cell value at <code>row</code> and <code>column</code>.
	 *
	 * @param	row			the row whose value is to be queried
	 * @param	column		the column whose value is to be queried
	 * @return	the Object at the specified cell
	 */
	public Object getValueAt(int row, int column);
	/**
	 * Sets the value for the cell in the table model at <code>row</code>
	 * and <code>column</code>.
	 * <code>aValue</code> is the new value.
	 *
	 * @param   aValue		the new value; this can be null
	 * @param   row			the row whose value is to be changed
	 * @param   column		the column whose value is to be changed
	 */
	public void setValueAt(Object aValue, int row, int column);
	/**
	 * Returns the Component appropriate for this
	 * cell at <code>row</code> and <code>column</code>.
	 *
	 * @param	row		the row whose value is to be queried
	 * @param	column	the column whose value is to be queried
	 * @return	the Component at the specified cell
	 */
	public Component getComponentAt(int row, int column);
	/**
	 * Add a TableColumn to the receiver.
	 *
	 * @param   aColumn		the TableColumn to be in the receiver
	 */
	public abstract void addColumn(TableColumn aColumn);
	/**
	 * This fine grain notification tells listeners the exact range
	 * of cells, rows, or columns that changed.
	 *
	 * @param	event  the TableModelEvent criteria for notification
	 */
	public abstract void tableChanged(TableModelEvent event);
	public void showColumnWidths(String title);
	public void showRowHeight(String title);
	/**
	 * Sets the data model for this table to <code>dataModel</code>.
	 *
	 * @param   dataModel        the new data source for this table
	 * @see #getDataModel
	 *
	 */
	public void setDataModel(ColumnValueTableModel dataModel);
	/**
	 * Returns the data model that provides the data displayed by this table.
	 * 
	 * @return the <code>dataModel</code> property
	 * @see #setDataModel
	 *
	 */
	public ColumnValueTableModel getDataModel();
	/**
	 * Sets the column model for this table to <code>columnModel</code>.
	 *
	 * @param   columnModel        the new column model for this table
	 * @see #getColumnModel
	 *
	 */
	public void setColumnModel(TableColumnModel columnModel);
	/**
	 * Returns the <code>TableColumnModel</code> that contains all column information
	 * of this table view.
	 * 
	 * @return the <code>columnModel</code> property
	 * @see #setColumnModel
	 *
	 */
	public TableColumnModel getColumnModel();
	/**
	 * Sets the row model for this table to <code>rowModel</code>.
	 *
	 * @param   rowModel        the new row model for this table
	 * @see #getRowModel
	 *
	 */
	public void setRowModel(ComponentRowModel rowModel);
	/**
	 * Returns the <code>ComponentRowModel</code> that contains all row information
	 * of this table view.
	 * 
	 * @return the <code>rowModel</code> property
	 * @see #setRowModel
	 *
	 */
	public ComponentRowModel getRowModel();
	}
