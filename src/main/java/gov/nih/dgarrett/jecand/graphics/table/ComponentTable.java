package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.event.CellChangeEvent;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.Scrollable;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 *
 * Based on: javax.swing.JTable <br>
 *
 * <P>
 * This table places Swing Components directly into its cells.
 * <P>
 * If the value of a cell is not already a JComponent, a Component of the
 * type specified by the column's ColumnValue will be created.
 *
 * <p>
 * The table uses a ColumnValueTableModel for the contents of its cells,
 * a FoldedColumnModel to define its columns (and their lines) and a
 * ComponentRowModel to hold the rows and their cell Components.
 *
 * <P>
 *
 */
public class ComponentTable extends JPanel implements GuiTable, TableModelListener, Scrollable, WithDebugLevel {

    // -----------------------------------------------------
    // Model Instance Info
    // -----------------------------------------------------

    /**
     * The ColumnValueTableModel of the table holding all column information.
     */
    protected ColumnValueTableModel dataModel = null;

    /**
     * The ColumnModel of the table. The View reads the ColumnModel in order
     * to display the ColumnModel to the screen.
     */
    protected FoldedColumnModel columnModel = null;
    /**
     * Set by newColumns and cleared by clearColumnModel; tableChanged builds the columns when it
     * finds this false.
     */
    private boolean columnsCreated = false;

    // ///////////////////// GuiTable /////////////////////////////////////
    /**
     * The GUI Header of the table.
     */
    protected ComponentTableHeader header = null;
    /**
     * Holds one ComponentTableRow per data row, with its line heights and cell components; heights
     * and positions for painting and hit testing come from here.
     */
    protected ComponentRowModel rowModel = new ComponentRowModel();
    /**
     * Read by paintGrid at paint time: 0 joins the row-header area to the last line, 3 draws a
     * raised separator, and any other positive value draws no separator lines.
     */
    protected int rowSeparatorHeight = 3;

    // -----------------------------------------------------
    // GUI Instance Var's
    // -----------------------------------------------------

    protected int rowHeight; // lowest-level heights
    protected int rowMargin;
    protected Color gridColor;

    protected boolean showHorizontalLines;
    protected boolean showVerticalLines;
    protected int autoResizeMode;
    protected Dimension preferredViewportSize;

    // The Change Manager
    protected PropertyChangeNoDuplicate changeManager = null;

    // /////////////////////////// Debug Instance Var ////////////////////////

    protected int debugLevel = 0;

    // *******************************************************************
    // -------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------
    // *******************************************************************

    /**
     * Construct New ComponentTable
     */
    public ComponentTable() {

        this(null, null);
    }

    /**
     * Construct New ComponentTable
     * 
     * @param tableModel
     *            The data model for the table content of cells
     */
    public ComponentTable(ColumnValueTableModel tableModel) {
        this(tableModel, null);
    }

    /**
     * Construct New ComponentTable
     * 
     * @param newDataModel
     *            The data model for the table content of cells
     *            (a default model is created if not given)
     * @param newColumnModel
     *            The description of the columns
     *            (a default model is created if not given)
     */
    public ComponentTable(ColumnValueTableModel newDataModel, FoldedColumnModel newColumnModel) {

        // add header
        setHeader(createDefaultTableHeader());

        // add default columnModel (or passed if not null)
        if (newColumnModel == null)
            newColumnModel = createDefaultColumnModel();
        // The column model must be in place before setDataModel below, because setting the data
        // model immediately rebuilds the table through clearColumnModel and newColumns, and those
        // read columnModel.
        setColumnModel(newColumnModel);

        // add default dataModel (or passed if not null)
        if (newDataModel == null)
            newDataModel = createDefaultDataModel();
        // Setting the data model fires a HEADER_ROW event into tableChanged, so the first full
        // rebuild happens here, before the layout and before initializeLocalVars.
        setDataModel(newDataModel);

        // add default layout (table layout)
        TableLayout newLayout = new TableLayout(this);

        // By this point the first rebuild has already run with field defaults (row height 0, debug
        // level 0, no grid color), since initializeLocalVars comes after it.
        setLayout(newLayout);

        // create additional local variables/settings
        initializeLocalVars();

    }

    // *******************************************************************
    // -------------------------------------------------------------------
    // Row Methods
    // -------------------------------------------------------------------
    // *******************************************************************

    /**
     * Returns the height of the given table row (in pixels), as held by
     * the row model.
     * 
     * @param row
     *            index of the row
     * @see #getRowHeight
     */
    public int getRowHeight(int row) {
        return rowModel.getHeight(row);
    }

    /**
     * Sets the default row height, in pixels.
     * <P>
     * The default row height is 16 pixels.
     * 
     * @param value
     *            new row height
     * @see #getRowHeight
     */
    public void setRowHeight(int value) {
        // Only the default used for scroll increments; actual row heights come from rowModel, and
        // no repaint or change notice follows.
        rowHeight = value;
    }

    /**
     * Returns the default row height.
     * 
     * @see #setRowHeight
     */
    public int getRowHeight() {
        return rowHeight;
    }

    public int getFullHeight() {

        System.out.println("ComponentTable.getFullHeight");
        System.out.println("   rowModel is a: " + ObjectFactory.className(rowModel));
        System.out.println("   rowHeight      " + rowHeight);

        // The rows' own heights are summed, e.g. 20, 20 and 36 give 76; an empty table gives 0,
        // not the default row height.
        if (null == rowModel)
            return rowHeight;

        int rowCount = getRowCount();
        int fullHeight = 0;
        for (int row = 0; row < rowCount; row++) {
            fullHeight += rowModel.getHeight(row);
            System.out.println("   height[" + row + "]: " + rowModel.getHeight(row));
        }
        return fullHeight;
    }

    /**
     * Sets the margin between the rows in this table.
     * Similar to ColumnModel's setColumnMargin. Default margin is 1.
     *
     * @param rowMargin the number of pixels between the rows
     */
    public void setRowMargin(int rowMargin) {
        int old = this.rowMargin;
        this.rowMargin = rowMargin;
        resizeAndRepaint();
        firePropertyChange("rowMargin", (Object) old, (Object) rowMargin);
    }

    /**
     * Returns the margin between the rows in this table.
     * Similar to ColumnModel's getColumnMargin. Default margin is 1.
     *
     * @return the number of pixels between the rows
     */
    public int getRowMargin() {
        return rowMargin;
    }

    /**
     * Sets the {@code intercellSpacing} property of this table to
     * {@code intercellSpacing}, revalidates, and repaints.
     *
     * @param intercellSpacing a {@link Dimension}
     *          describing the new width and height
     *          of the spacing between cells
     *
     * @see #getIntercellSpacing
     */
    public void setIntercellSpacing(Dimension intercellSpacing) {
        // Height becomes the row margin and width the column margin, matching getIntercellSpacing;
        // the argument must not be null.
        setRowMargin(intercellSpacing.height);
        columnModel.setColumnMargin(intercellSpacing.width);

        resizeAndRepaint();
    }

    /**
     * Returns the {@code intercellSpacing} of this table which
     * defines the width and height of the spacing between its cells.
     *
     * @return the {@code intercellSpacing} of this table
     *
     * @see #setIntercellSpacing
     */
    public Dimension getIntercellSpacing() {
        return new Dimension(columnModel.getColumnMargin(), rowMargin);
    }

    /**
     * Sets the color used to draw grid lines to {@code value} and redisplays.
     *
     * @param value  the new color of the grid lines
     * @throws IllegalArgumentException      if {@code value} is {@code null}
     * @see #getGridColor
     * @see #setShowGrid
     */
    public void setGridColor(Color value) {
        // Null is rejected because paintGrid sets this color on the Graphics.
        if (null == value)
            throw new IllegalArgumentException("New color is null");

        Color oldValue = gridColor;
        gridColor = value;
        firePropertyChange("gridColor", oldValue, gridColor);
        repaint();
    }

    /**
     * Returns the color used to draw grid lines.
     *
     * @return the color used to draw grid lines
     * @see #setGridColor
     */
    public Color getGridColor() {
        return gridColor;
    }

    /**
     * Sets the <code>showGrid</code> property, which determines whether
     * horizontal and/or vertical lines are drawn between cells, to
     * <code>showGrid</code>.
     *
     * @param value  the new value for <code>showGrid</code>
     */
    public void setShowGrid(boolean value) {
        setShowHorizontalLines(value);
        setShowVerticalLines(value);

        repaint();
    }

    /**
     * Sets the <code>showHorizontalLines</code> property, which determines
     * whether horizontal lines are drawn in between the cells,
     * to <code>showHorizontalLines</code>.
     *
     * @param value  the new value for <code>showHorizontalLines</code>
     */
    public void setShowHorizontalLines(boolean value) {
        boolean oldValue = showHorizontalLines;
        showHorizontalLines = value;
        firePropertyChange("showHorizontalLines", (Object) oldValue, (Object) showHorizontalLines);
        repaint();
    }

    /**
     * Sets the <code>showVerticalLines</code> property, which determines
     * whether vertical lines are drawn in between the cells, to
     * <code>showVerticalLines</code>.
     *
     * @param value  the new value for <code>showVerticalLines</code>
     */
    public void setShowVerticalLines(boolean value) {
        boolean oldValue = showVerticalLines;
        showVerticalLines = value;
        firePropertyChange("showVerticalLines", (Object) oldValue, (Object) showVerticalLines);

        repaint();
    }

    /**
     * @return the value of the the <code>showHorizontalLines</code>
     *              property
     *
     * @see #setShowHorizontalLines
     */
    public boolean getShowHorizontalLines() {
        return showHorizontalLines;
    }

    /**
     * @return the value of the the <code>showVerticalLines</code>
     *              property
     *
     * @see #setShowVerticalLines
     */
    public boolean getShowVerticalLines() {
        return showVerticalLines;
    }

    /**
     * Sets the table's auto resize mode. Values other than 0 through 4
     * are ignored.
     *
     * @param value  the new auto resize mode (0 through 4)
     *
     * @see #getAutoResizeMode
     */
    public void setAutoResizeMode(int value) {
        // Only modes 0 through 4 are accepted; any other value is ignored without a change notice.
        if (0 == value || 1 == value || 3 == value || 4 == value || 2 == value) {
            int oldValue = autoResizeMode;
            autoResizeMode = value;
            resizeAndRepaint();
            firePropertyChange("autoResizeMode", (Object) oldValue, (Object) autoResizeMode);
        }
    }

    /**
     * Returns the auto resize mode of the table.  The default mode is 2.
     * <p>
     * see {@link #setAutoResizeMode}
     *
     * @return the autoResizeMode of the table
     *
     * @see #setAutoResizeMode
     */
    public int getAutoResizeMode() {
        return autoResizeMode;
    }

    // *******************************************************************
    // -------------------------------------------------------------------
    // Interface GuiJTable
    // -------------------------------------------------------------------
    // *******************************************************************

    // "Column"
    /**
     * Converts a point in the coordinates of the table to a column number.
     * <P>
     * 
     * @return The column number for the point, or -1 if outside all columns
     * @param point
     *            the specified point
     */
    public int columnAtPoint(Point point) {
        // In right-to-left order x is measured from the right edge, e.g. width 400 and x 30 become
        // 370.
        int x = point.x;
        if (!this.getComponentOrientation().isLeftToRight()) {
            x = this.getWidth() - x;
        }
        // Folded columns share x ranges on different lines, so the line under y is found first and
        // the column is looked up on that line.
        int line = rowModel.getLineIndex(point.y);

        if (debugLevel >= 40) {
            System.out.println("ComponentTable.columnAtPoint: Point= ( " + point.x + ", " + point.y + " )");
            System.out.println("   at line= " + line);
            System.out.println("   Top Row: " + rowModel.getPosition(0));

            int lastRowID = dataModel.getRowCount() - 1;
            int bottomRow = rowModel.getPosition(lastRowID) + rowModel.getHeight(lastRowID);

            System.out.println("   Bottom Row: " + bottomRow);
        }

        return columnModel.getColumnIndexAtX(x, line);
    }

    // "Row"

    /**
     * Converts a point in the coordinates of the table to a row number.
     * <P>
     * 
     * @return Row number for the point, or -1 if outside all rows
     * @param point
     *            the specified point
     */
    public int rowAtPoint(Point point) {
        // Anything above the first row or below the last gives -1.
        int row = rowModel.getIndex(point.y);
        if (row < 0 || row >= getRowCount())
            return -1;
        else
            return row;
    }

    // ----------------------------------------------------------

    // -----------------------------------------------------
    // Base Class: JTable
    // -----------------------------------------------------
    /**
     * get the number of rows in the table
     */
    public int getRowCount() {
        if (null == dataModel)
            return 0;
        else
            return dataModel.getRowCount();
    }

    /**
     * Returns the number of columns in the table.
     * This method calls the ColumnModel to get the count.
     * 
     * @return the number of columns in the <code>ColumnModel</code>
     * @see TableColumnModel#getColumnCount
     */
    public int getColumnCount() {
        return getColumnModel().getColumnCount();
    }

    /**
     * get the column name for the column index
     */
    public String getColumnName(int column) {

        // The view column is converted to its model index before asking the data model.
        return dataModel.getColumnName(convertColumnIndexToModel(column));

    }

    /**
     * get the column class for the column index
     */
    public Class getColumnClass(int column) {
        return dataModel.getColumnClass(convertColumnIndexToModel(column));
    }

    /**
     * get the value for the cell at [row, column]
     */
    public Object getValueAt(int row, int column) {

        return dataModel.getValueAt(row, convertColumnIndexToModel(column));

    }

    /**
     * set the value for the cell at [row, column]
     */
    public void setValueAt(Object value, int row, int column) {

        dataModel.setValueAt(value, row, convertColumnIndexToModel(column));

    }

    // -----------------------------------------------------------
    // Helper Functions
    // -----------------------------------------------------------

    // "Component"

    /**
     * Get the contents of table cell at [row, column]. If there is not a
     * Component in this cell, then null is returned.
     * 
     * @param row
     *            The row of the cell
     * @param column
     *            The column of the cell
     * 
     * @return Component in this table cell (or null)
     * 
     */
    public Component getComponentAt(int row, int column) {
        return rowModel.getComponentAt(row, column);
    }

    // "Component"

    /**
     * Set the contents of the specified table cell to the given Component.
     * If the Component is null, the cell will be cleared.
     * 
     * @param row
     *            The row of the cell
     * @param column
     *            The column of the cell
     * 
     * @param comp
     *            JComponent to place in specified cell
     * 
     */
    protected void setComponentAt(JComponent comp, int row, int column) {

        if (debugLevel >= 30) {
            System.out.println("ComponentTable.setComponentAt: (" + row + "," + column + ")");
            System.out.println("   comp is a:     " + ObjectFactory.className(comp));
        }

        // The previous component is read first so the cell change event carries both old and new
        // values; this method does not add or remove panel children.
        Component oldValue = rowModel.getComponentAt(row, column);
        rowModel.setComponentAt(row, column, comp);
        fireCellChange("setComponentAt", row, column, oldValue, comp);
    }

    /**
     * For use when creating new ComponentTable.
     * Add new ComponentTableRows to the rowModel
     */
    protected void newRows(int firstRow, int lastRow) {

        if (debugLevel >= 30) {
            System.out.println("ComponentTable.newRows:  At Top");
            System.out.println("   rowModel is a    " + ObjectFactory.className(rowModel));
            System.out.println("   columnModel is a " + ObjectFactory.className(columnModel));
            System.out.println("   dataModel is a   " + ObjectFactory.className(dataModel));
        }

        // Guard against null objects
        if (null == rowModel || null == dataModel || null == columnModel)
            return;

        // Guard against wrong object types
        if (!(columnModel instanceof FoldedColumnModel))
            return;

        if (debugLevel >= 30) {
            System.out.println("   firstRow:   " + firstRow);
            System.out.println("   lastRow:    " + lastRow);
            System.out.println("   rowCount:   " + dataModel.getRowCount());
        }

        // Check bounds
        if (firstRow < 0)
            firstRow = 0;
        // Clamp to the data model, e.g. 5 rows and lastRow 9 gives lastRow 4; a lastRow below
        // firstRow creates no rows.
        if (lastRow + 1 > dataModel.getRowCount())
            lastRow = dataModel.getRowCount() - 1;

        // initialize loop fields
        int columnCount = 0;
        ColumnValue columnValue = null;

        ComponentTableRow tableRow = null;

        for (int row = firstRow; row <= lastRow; row++) {

            // create a new ComponentTableRow
            tableRow = new ComponentTableRow(this.getColumnCount());
            // Each row keeps the separator height current at creation; a later
            // setRowSeparatorHeight does not reach existing rows.
            tableRow.setSeparatorHeight(rowSeparatorHeight);

            // add the new row to the rowModel
            if (debugLevel >= 30) {
                System.out.println("   Created/Added ComponentTableRow to rowModel");
            }
            rowModel.addRow(row, tableRow);

        }

    }

    /**
     * Add new ComponentTableRows to the rowModel for ALL rows in the dataModel
     * <p>
     */
    protected void newRows() {
        // With an empty data model this is newRows(0, -1), which creates nothing.
        newRows(0, getRowCount() - 1);
    }

    // Support for debugging
    public void showColumnWidths(String callerInfo) {

        System.out.println(callerInfo);

        System.out.println("                dataModel  |----- columnModel -----|");
        System.out.println("   column  line   Width      width   preferred");

        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            FoldedTableColumn foldedColumn = (FoldedTableColumn) columnModel.getColumn(column);
            ColumnValue columnValue = dataModel.getColumnValues(column);

            System.out.println("      " + column + "      " + foldedColumn.getLine() + "     " + columnValue.getWidth()
                    + "        " + foldedColumn.getWidth() + "      " + foldedColumn.getPreferredWidth());

        }

    }

    // Support for debugging
    public void showRowHeight(String callerInfo) {

        System.out.println(callerInfo);

        System.out.println("   row  line   Height");

        for (int row = 0; row < getRowCount(); row++) {

            for (int line = 0; line < rowModel.getLineCount(row); line++) {
                System.out.println("    " + row + "    " + line + "      " + rowModel.getHeight(row, line));
            }

        }

    }

    // on manual add (by programmer)
    public void addColumn(FoldedTableColumn aColumn) {

        if (aColumn.getHeaderValue() == null) {
            int modelColumn = aColumn.getModelIndex();
            // A column without a header value takes the data model's name for its model column.
            String columnName = dataModel.getColumnName(modelColumn);
            aColumn.setHeaderValue(columnName);
        }

        columnModel.addColumn(aColumn);

    }

    // on manual add (by programmer)
    public void addColumn(TableColumn aColumn) {
        // Only FoldedTableColumn instances are accepted; other columns are ignored.
        if (aColumn instanceof FoldedTableColumn)
            addColumn((FoldedTableColumn) aColumn);

    }

    /**
     * Replace the Components on this table with those held by the rowModel
     */
    protected void addFromRows() {

        // clear out existing components
        clearComponents();

        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        Component comp = null;

        // Children are added in row-major order, so the panel's child order follows row, then
        // column.
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {

                // get the Component at current cell
                comp = rowModel.getComponentAt(row, column);

                // If there is a component at this cell,
                // add it to this table.
                if (null != comp)
                    add(comp);

                if (debugLevel >= 30) {
                    if (null != comp && comp instanceof MinimizableScrollPane)
                        System.out.printf("ComponentTable.addFromRows cell[%1d,%1d] is: %s%n", row, column,
                                ObjectFactory.className(comp));
                }

            }
        }

    }

    // *******************************************************************
    // -------------------------------------------------------------------
    // protected Table Methods for new Columns and Rows
    // -------------------------------------------------------------------
    // *******************************************************************

    /**
     * For use when creating new ComponentTable.
     * Remove Components from this Table
     */
    protected void clearComponents() {

        removeAll();

    }

    /**
     * Remove all columns from the column model and mark the columns as
     * not created.
     */
    public void clearColumnModel() {

        // while there are still columns
        // remove them from the columnModel
        synchronized (this) {
            // Always removing index 0 empties the model without skipping columns as the indices
            // shift.
            while (columnModel.getColumnCount() > 0) {
                columnModel.removeColumn(columnModel.getColumn(0));
            }
        }

        // tell that no columns have been created
        columnsCreated = false;

    }

    /**
     * Completely clear Table of content
     */
    public void clear() {

        synchronized (this) {

            // Clear Column Model
            clearColumnModel();

            // Clear component on table
            clearComponents();

            // Clear Row Model
            if (null != rowModel)
                rowModel.clear();

            if (null != header)
                header.clear();

        }

    }

    /**
     * Add new TableColumns to the columnModel
     * <P>
     * <B>pre-condition</B>: dataModel must already be defined
     */
    protected void newColumns() {

        if (debugLevel >= 30) {
            System.out.println("ComponentTable.newColumns:  At Top");
        }

        // Guard against null objects
        if (null == columnModel || null == dataModel)
            return;

        // Create Columns
        columnModel.createTableColumns(dataModel);

        // Set flag for columns created
        columnsCreated = true;

    }

    /**
     * Create a new Component of the proper type
     */
    protected JComponent newComponent(Object value, ColumnValue columnValue) {

        // A null value or a missing ColumnValue gives a null component, which leaves the cell
        // empty.
        if (null != value && null != columnValue) {
            // new (dynamically created) Component
            JComponent comp = columnValue.newComponent(value);

            // For MinimizableScrollPane
            // no text defined?: Set: comp = null
            if (comp instanceof MinimizableScrollPane) {
                MinimizableScrollPane minimizable = (MinimizableScrollPane) comp;
                // A minimized pane with no minimized text would show nothing, so the cell is left
                // empty instead.
                if (minimizable.isMinimized() && null == minimizable.getMinimizedText()) {
                    if (debugLevel >= 50) {
                        System.out.println("ComponentTable.newComponent:  Set: comp = null");
                        System.out.println("   for columnName: " + columnValue.getName());
                    }

                    comp = null;
                }
            }

            return comp;
        }

        return null;
    }

    /**
     * For use when creating new ComponentTable. Create new Component for each
     * cell.
     */
    protected void newCells(int firstRow, int lastRow) {

        // Bounds checking
        // check last row against rowCount
        int rowCount = getRowCount();
        // Only the upper bound is clamped here; firstRow is used as given.
        if (lastRow + 1 > rowCount)
            lastRow = rowCount - 1;

        // initialize loop fields
        ColumnValue columnValue = null;
        int columnCount = getColumnCount();

        if (debugLevel >= 30) {
            System.out.println("ComponentTable.newCells:  firstRow: " + firstRow + "  lastRow: " + lastRow);
            System.out.println("   rowCount " + rowCount);
            System.out.println("   columnCount " + columnCount);
        }

        // Work through rows
        for (int row = firstRow; row <= lastRow; row++) {

            // Work through columns
            for (int column = 0; column < columnCount; column++) {

                Object obj = dataModel.getValueAt(row, column);
                columnValue = dataModel.getColumnValues(column);

                if (debugLevel >= 30) {
                    System.out.println("   At (" + row + "," + column + ") ");
                    System.out.println("      w/ columnValue " + ObjectFactory.className(columnValue));
                    System.out.println("   obj is a          " + ObjectFactory.className(obj));
                }

                // determine what type of Object obj is
                // if a JComponent, use this as cell object.
                // otherwise, use as basis for new Component Object
                JComponent cell;
                if (obj instanceof JComponent) {
                    cell = (JComponent) obj;
                    if (debugLevel >= 30)
                        System.out.println("   Used cell: " + ObjectFactory.className(cell));

                } else {
                    cell = newComponent(obj, dataModel.getColumnValues(column));
                    if (debugLevel >= 30)
                        System.out.println("   {ComponentTable} Created cell: " + ObjectFactory.className(cell));
                }

                if (debugLevel >= 30)
                    System.out.println("   {ComponentTable}: cell is a " + ObjectFactory.className(cell));

                // set cell object in table
                setComponentAt(cell, row, column);

            }
        }

        if (debugLevel >= 30) {
            System.out.println("   {ComponentTable}: Bottom of Method");
            System.out.println();
        }
    }

    protected void newCells() {
        // With an empty data model this is newCells(0, -1), which does nothing.
        newCells(0, getRowCount() - 1);
    }

    /**
     * Completely clear Table of prior content
     * and rebuild it from the dataModel
     */
    public void newTable() {

        if (debugLevel >= 20) {
            System.out.println("ComponentTable.newTable:");
            System.out.println("   dataModel is a:   " + ObjectFactory.className(dataModel));
        }

        // Order matters: clear, then columns, rows, cells, then panel children, then the header,
        // each step reading what the previous one built.
        synchronized (this) {

            // Clear table
            clear();

            // rebuild columns, rows and cells
            newColumns();
            // Rows are created after the columns because each new ComponentTableRow is sized by
            // the current column count.
            newRows();
            // Cells need the rows to exist, since setComponentAt writes into the row model.
            newCells();

            // add newly created Components from Row Model
            addFromRows();

            if (null != header)
                header.newComponents();
        }

    }

    /**
     * Insert new ComponentRows and cell Components
     * 
     * @param firstRow
     *            first row to insert
     * 
     * @param lastRow
     *            last row to insert
     */
    public void insertRows(int firstRow, int lastRow) {

        synchronized (this) {

            // Rows must exist before newCells fills them; addFromRows then removes every child and
            // re-adds all cells, not only the inserted ones.
            newRows(firstRow, lastRow);
            newCells(firstRow, lastRow);

            // add Components from just inserted rows
            addFromRows();

            // rebuild the header when the whole table was inserted
            if (null != header && 0 == firstRow && getRowCount() - 1 == lastRow) {
                // The header is rebuilt only when the insert covers the whole table, e.g. rows
                // 0..4 of a 5-row model after it was empty.
                header.newComponents();
            }

        }

    }

    /**
     * Remove specified Row Components
     * <P>
     * <B>pre condition</B>: TableModel has removed rows
     */
    public void removeRows(int firstRow, int lastRow) {

        synchronized (this) {
            // The row model is trimmed to match a data model that has already dropped these rows;
            // addFromRows then re-adds the remaining cells.
            rowModel.removeRows(firstRow, lastRow);
            addFromRows();
        }
    }

    /**
     * Update one or more specified cells
     * <P>
     * <B>pre-condition</B>: Indices in the current TableModel which reference
     * updated cells.
     * 
     * @param firstRow
     *            first row that requires an update
     * 
     * @param lastRow
     *            last row (inclusive) that requires an update
     * 
     * @param column
     *            column that requires an update
     */
    public void updateCells(int firstRow, int lastRow, int column) {

        int rowCount = getRowCount();
        int columnCount = getColumnCount();

        // Out-of-range indices skip the whole update; unlike newRows and newCells, nothing is
        // clamped here.
        if (firstRow < 0 || firstRow >= rowCount)
            return;
        if (lastRow < 0 || lastRow >= rowCount)
            return;
        if (column < 0 || column >= columnCount)
            return;

        synchronized (this) {

            JComponent cell;

            // update cell Component for each row noted
            for (int row = firstRow; row <= lastRow; row++) {

                // Get the component in the cell
                // if there is one, remove it from the table
                Component comp = rowModel.getComponentAt(row, column);
                // The old component leaves the panel before its replacement goes in, so a cell
                // never shows two components.
                if (null != comp)
                    remove(comp);

                // get new obj from dataModel
                Object obj = dataModel.getValueAt(row, column);

                // determine what type of Object obj is
                // if a JComponent, use this as cell object.
                // otherwise, use as basis for new Component Object
                if (obj instanceof JComponent) {
                    // A JComponent value becomes the cell itself; adding it to this panel takes it
                    // away from any other parent it had.
                    cell = (JComponent) obj;
                } else {
                    cell = newComponent(obj, dataModel.getColumnValues(column));
                }

                if (debugLevel >= 30) {
                    System.out.printf("ComponentTable.updateCells: (%1d,%1d) %n", row, column);
                    System.out.println("   obj is a " + ObjectFactory.className(obj));
                    System.out.println("   cell is a " + ObjectFactory.className(cell));
                }

                // set cell object in table
                // add it to this table (if not null)
                setComponentAt(cell, row, column);
                // A null cell leaves the slot empty; setComponentAt has already cleared it in the
                // row model.
                if (null != cell)
                    add(cell);

            }

        }

    }

    // -----------------------------------------------------------
    // Listener Implementations
    // -----------------------------------------------------------

    public void tableChanged(TableModelEvent modelEvent) {

        // update columns and/or rows to table
        // (bounds checking occurs in called methods)

        int sourceDebugLevel = 0;
        Object source = modelEvent.getSource();

        // Only sources that implement WithDebugLevel can turn on the trace below; others leave
        // sourceDebugLevel at 0.
        if (source instanceof WithDebugLevel)
            sourceDebugLevel = ((WithDebugLevel) source).getDebugLevel();

        if (sourceDebugLevel == 47) {
            System.out.println("++++++++++++++++++++++++");
            System.out.println("ComponentTable.tableChanged:  source is a " + ObjectFactory.className(source));
            System.out.println("    type:      " + modelEvent.getType());
            System.out.println("    firstRow:  " + modelEvent.getFirstRow());
            System.out.println("    lastRow:   " + modelEvent.getLastRow());
            System.out.println("    column:    " + modelEvent.getColumn());
        }

        if (debugLevel >= 30) {
            System.out.println("++++++++++++++++++++++++");
            System.out.println("ComponentTable.tableChanged:  event " + modelEvent);
            System.out.println("   source is a:    " + ObjectFactory.className(source));

            if (null != modelEvent) {
                System.out.println("   modelEvent fields: ");
                System.out.println("      type:     " + modelEvent.getType());
                System.out.println("      firstRow: " + modelEvent.getFirstRow());
                System.out.println("      lastRow:  " + modelEvent.getLastRow());
                System.out.println("      column:   " + modelEvent.getColumn());

            }

        }

        // These defaults stand for a null event: firstRow stays -1, so no branch below matches
        // except the final full rebuild.
        int eventType = 0;
        int firstRow = -1;
        int lastRow = -1;
        int column = -1;

        if (null != modelEvent) {

            // A HEADER_ROW event carries row -1, so it always ends in newTable; a full data change
            // (rows 0 to Integer.MAX_VALUE, all columns) also ends there, because the row-update
            // branch excludes Integer.MAX_VALUE.
            eventType = modelEvent.getType();
            firstRow = modelEvent.getFirstRow();
            lastRow = modelEvent.getLastRow();

            // swap a reversed row range
            if (firstRow > lastRow) {
                // Listeners may report the range either way round; after the swap firstRow <=
                // lastRow, e.g. 7..3 becomes 3..7.
                firstRow = modelEvent.getLastRow();
                lastRow = modelEvent.getFirstRow();
            }
            column = modelEvent.getColumn();

        }

        // Create columns if this has not been done
        if (!columnsCreated)
            newColumns();

        // fire defined insert, delete, and updates, or, if none, start from
        // scratch
        if (-1 != firstRow && TableModelEvent.INSERT == eventType) {

            // INSERT and DELETE are tested before the row-update branch because their events also
            // carry column -1 and would otherwise be handled as plain updates.
            if (debugLevel >= 30) {
                System.out.println("   Calling insertRows for rows: [" + firstRow + "," + lastRow + "]");
            }

            // -----------------------------------------------
            // For Insert, the column model is
            // completely rebuilt
            // -----------------------------------------------
            clearColumnModel();
            // clearColumnModel runs first so newColumns builds into an empty column model rather
            // than adding to the existing columns.
            newColumns();

            // insert cell information for new row
            insertRows(firstRow, lastRow);
            resizeAndRepaint();
        } else if (-1 != firstRow && TableModelEvent.DELETE == eventType) {

            if (debugLevel >= 30) {
                System.out.println("   Calling removeRows for rows: [" + firstRow + "," + lastRow + "]");
            }

            // remove rows from model
            removeRows(firstRow, lastRow);
            resizeAndRepaint();

        } else if (-1 != firstRow && column >= 0 && column <= getColumnCount()) {

            // updateCells does its own range check, so a column equal to the column count passes
            // this test but changes nothing.
            if (debugLevel >= 30) {
                System.out.println("   Calling updateCells for rows: [" + firstRow + "," + lastRow + "]");
            }

            // update cell
            updateCells(firstRow, lastRow, column);
            resizeAndRepaint();
        }

        // if rows in table exist and All columns specified
        // update all columns for these rows
        // this is the case for an update by row
        else if (-1 != firstRow && Integer.MAX_VALUE != lastRow && column == -1) {

            if (debugLevel >= 30) {
                System.out.println("   calling updateCells");
                System.out.println("   for rows:  [" + firstRow + "," + lastRow + "]");
                System.out.println("   & columns: [0," + getColumnCount() + "]");
            }

            // Each call to updateCells removes and re-adds one column's components for the whole
            // row range.
            int maxColumn = getColumnCount();
            for (int c = 0; c < maxColumn; c++) {
                updateCells(firstRow, lastRow, c);
            }
            resizeAndRepaint();
        } else {

            // complete new table
            if (debugLevel >= 30 || sourceDebugLevel == 47) {
                System.out.println("ComponentTable.tableChanged:  calling newTable");
            }

            // Also reached for a null event and for any event shape not matched above.
            newTable();
            resizeAndRepaint();

        }

    }

    // *******************************************************************
    // -------------------------------------------------------------------
    // Methods From Parent
    // -------------------------------------------------------------------
    // *******************************************************************

    // -----------------------------------------------------
    // Base Class: JComponent
    // -----------------------------------------------------

    protected ColumnValueTableModel createDefaultDataModel() {
        return new ListTableModel();
    }

    protected FoldedColumnModel createDefaultColumnModel() {
        return new FoldedColumnModel();
    }

    /**
     * Creates a default table header to be used by the table.
     *
     * @return the default table header
     */
    protected ComponentTableHeader createDefaultTableHeader() {

        ComponentTableHeader header = new ComponentTableHeader();

        return header;
    }

    /**
     * Revalidates and repaints the table and its header.
     */
    protected void resizeAndRepaint() {
        revalidate();
        repaint();
        if (null != header) {
            header.revalidate();
            header.repaint();
        }
    }

    /**
     * Initializes the default settings of the table: grid, auto resize mode,
     * row height and margin, viewport size, grid color, scroll pane border,
     * tool tips and autoscrolling.
     */
    protected void initializeLocalVars() {

        setOpaque(true);
        setDoubleBuffered(true);

        setShowGrid(true);
        setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        setRowHeight(16);
        setRowMargin(1);

        setPreferredScrollableViewportSize(new Dimension(450, 400));

        // Set a default grid color that matches JTables
        if (getGridColor() == null) {
            // The field starts null, so the look-and-feel table grid color is applied at first
            // initialization.
            setGridColor(UIManager.getColor("Table.gridColor"));
        }

        // This looks two levels up, through the viewport, for an enclosing JScrollPane; during
        // construction there is no parent yet.
        Container parent = getParent();
        if (parent != null) {
            parent = parent.getParent();
            if (parent != null && parent instanceof JScrollPane) {
                LookAndFeel.installBorder((JScrollPane) parent, "Table.scrollPaneBorder");
            }
        }

        // Allows activation of the tool tip
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        // Registration lets tool tips show from getToolTipText even when no fixed tool tip text is
        // set.
        toolTipManager.registerComponent(this);

        setAutoscrolls(true);
    }

    // **********************************************************************
    // ----------------------------------------------------------------------
    // ========== PUBLIC and PROTECTED access to Table properties ===========
    // ----------------------------------------------------------------------
    // **********************************************************************

    // -------------------------------------------------------------------
    // Table Properties
    // -------------------------------------------------------------------

    // "Column"
    public int viewIndexForColumn(TableColumn aColumn) {
        // Null gives -1, like a column that is not in the view.
        if (null == aColumn)
            return -1;
        else
            return convertColumnIndexToView(aColumn.getModelIndex());
    }

    // "Column"
    public TableColumn getResizingColumn() {

        // column resizing is not supported

        return null;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // orientation 1 is vertical
        if (orientation == 1) {
            int rh = rowHeight;
            if (rh > 0) {
                // Pages by whole rows of the default height, e.g. view 100 and row height 16 give
                // 96; a view shorter than a row still moves one row.
                return Math.max(rh, (visibleRect.height / rh) * rh);
            } else {
                // A non-positive row height would make the division fail, so the whole view height
                // is used instead.
                return visibleRect.height;
            }
        } else {
            return visibleRect.width;
        }
    }

    // **********************************************************************
    // ----------------------------------------------------------------------
    // ========= Converts (Col, Row) to and from (X, Y) coordinates =========
    // ----------------------------------------------------------------------
    // **********************************************************************

    // -------------------------------------------------------------
    // Base Class: JTable
    // -------------------------------------------------------------

    public int convertColumnIndexToModel(int columnViewIndex) {
        // Negative indices pass through unchanged so -1 can still mean no column; a non-negative
        // index must be a valid view column.
        if (columnViewIndex < 0)
            return columnViewIndex;
        else
            return columnModel.getColumn(columnViewIndex).getModelIndex();
    }

    public int convertColumnIndexToView(int dataModelIndex) {

        if (dataModelIndex < 0)
            return dataModelIndex;
        // Linear search over the view columns; a model column not shown gives -1.
        for (int column = 0; column < getColumnCount(); column++) {
            if (columnModel.getColumn(column).getModelIndex() == dataModelIndex) {
                return column;
            }
        }

        return -1;
    }

    // **********************************************************************
    // ----------------------------------------------------------------------
    // ---------------------------- Methods ---------------------------------
    // ----------------------------------------------------------------------
    // **********************************************************************

    // -----------------------------------------------------------------
    // Methods Unique to ComponentTable
    // -----------------------------------------------------------------
    public void setHeader(ComponentTableHeader value) {

        // Setting the same header again does nothing and fires no change.
        if (header == value)
            return;

        ComponentTableHeader old = header;
        header = value;

        if (header != null)
            header.setTable(this);

        firePropertyChange("header", old, header);
    }

    // "Header"
    public ComponentTableHeader getHeader() {
        return header;
    }

    // "Column"
    public void setColumnModel(FoldedColumnModel value) {
        if (debugLevel >= 30) {
            System.out.println("ComponentTable.setColumnModel:  At Top");
        }

        // Null is rejected because clearColumnModel and paintGrid read the column model without a
        // null check.
        if (null == value)
            throw new IllegalArgumentException("Cannot set a null ColumnModel");

        TableColumnModel oldValue = columnModel;
        if (value != oldValue) {

            columnModel = value;
            firePropertyChange("columnModel", oldValue, columnModel);
            resizeAndRepaint();
        }
    }

    // "Column"

    public void setColumnModel(TableColumnModel value) {
        // Column models that are not a FoldedColumnModel are ignored.
        if (value instanceof FoldedColumnModel) {
            setColumnModel((FoldedColumnModel) value);
        }
    }

    public TableColumnModel getColumnModel() {
        return columnModel;
    }

    // "Data"

    public void setDataModel(ColumnValueTableModel value) {

        // Null is rejected; setting the same instance again does not rebuild the table.
        if (null == value)
            throw new IllegalArgumentException("Cannot set a null TableModel");

        if (debugLevel >= 30) {
            System.out.println("ComponentTable.setDataModel");
            System.out.println("   dataModel is a: " + ObjectFactory.className(value));
        }

        // This table stops listening to the old model before switching, so the old model's events
        // no longer rebuild it.
        if (dataModel != value) {

            // save copy of dataModel
            TableModel oldValue = dataModel;

            // If the old dataModel exists,
            // remove this as a listener for events
            if (null != oldValue)
                oldValue.removeTableModelListener(this);

            // save new value
            dataModel = value;

            if (debugLevel >= 30) {
                System.out.println("   Setting this as Listener to dataModel");
            }

            // Now we can listen to new TableModel
            dataModel.addTableModelListener(this);

            // Synchronize the view with the new model
            tableChanged(new TableModelEvent(dataModel, TableModelEvent.HEADER_ROW));

            // Change Notification
            firePropertyChange("dataModel", oldValue, dataModel);
        }

        if (debugLevel >= 30) {
            System.out.println();
        }
    }

    public ColumnValueTableModel getDataModel() {
        return dataModel;
    }

    // "Component", "Row"
    public void setRowModel(ComponentRowModel value) {

        // Null is ignored and the current row model stays; the table is not rebuilt here.
        if (null != value)
            rowModel = value;

        if (debugLevel >= 30) {
            System.out.println("ComponentTable.setRowModel:  rowModel= " + rowModel);
        }

    }

    // "Component", "Row"
    public ComponentRowModel getRowModel() {
        return rowModel;
    }

    // "Component", "Row"

    public int getRowSeparatorHeight() {
        return rowSeparatorHeight;
    }

    // "Component", "Row"

    public void setRowSeparatorHeight(int value) {
        // Affects rows created afterwards and the paint decisions in paintGrid; existing rows keep
        // their own separator height.
        rowSeparatorHeight = value;
    }

    // **********************************************************************
    // ----------------------------------------------------------------------
    // ---------------------- Cover methods for JViewport -------------------
    // ----------------------------------------------------------------------
    // **********************************************************************

    protected void updateParentScrollPane() {

        // --------------------------------------------------------------------
        // If the parent of this Table's viewport exists and is a scrollPane,
        // then set the column header (this Table's header), and set a
        // default border from the UIManager if needed.
        // ---------------------------------------------------------------------

        Object obj = getParent();
        // Only a table that sits directly in the viewport of a JScrollPane gets the header
        // installed.
        if (!(obj instanceof JViewport)) {
            return;
        }

        JViewport viewPort = (JViewport) obj;
        obj = viewPort.getParent();
        if (!(obj instanceof JScrollPane)) {
            return;
        }

        JScrollPane scrollPane = (JScrollPane) obj;

        scrollPane.setColumnHeaderView(getHeader());

        // If scrollPane does not have a border, or if a UIResource (
        // UIResources
        // are default borders from the look and feel manager), then get a
        // default border from the UIManager
        Border border = scrollPane.getBorder();
        // A border set by the application is kept; only a missing border or a look-and-feel
        // default is replaced.
        if (null == border || border instanceof UIResource) {
            scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
        }
    }

    /**
     * Notifies this component that it now has a parent component,
     * and installs the header in an enclosing scroll pane.
     */
    public void addNotify() {

        super.addNotify();
        // Runs after super.addNotify, once the table is in its container, so placing it in a
        // JScrollPane installs the header as column header.
        updateParentScrollPane();
    }

    // -----------------------------------------------------------
    // Interface: Scrollable
    // -----------------------------------------------------------

    public void setPreferredScrollableViewportSize(Dimension value) {
        preferredViewportSize = value;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return preferredViewportSize;
    }

    /**
     * Moves three default rows whatever the orientation or direction, e.g. 16 gives 48; actual row
     * heights may differ.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {

        // fixed rowHeight at varying height
        // arbitrary assign 3 rows

        return rowHeight * 3;

    }

    public boolean getScrollableTracksViewportWidth() {
        // AUTO_RESIZE_OFF lets the table be wider than the viewport so a horizontal scroll bar can appear;
        // every other mode fits the viewport width.
        return autoResizeMode != JTable.AUTO_RESIZE_OFF;
    }

    public boolean getScrollableTracksViewportHeight() {

        // the Table does not track the viewport height

        return false;
    }

    // **********************************************************************
    // ---------------------------------------------------------------------
    // ---------------------- Painting -------------------------------------
    // ---------------------------------------------------------------------
    // **********************************************************************

    /**
     * Paints the grid lines, using the grid
     * color set with <I>setGridColor</I>. Paints vertical lines
     * if <code>getShowVerticalLines()</code> returns true and paints
     * horizontal lines if <code>getShowHorizontalLines()</code>
     * returns true.
     *
     * @param g the graphics object to draw on
     * 
     */
    protected void paintGrid(Graphics g) {

        g.setColor(getGridColor());

        int rMin = 0;
        int rMax = getRowCount() - 1;
        int cMin = 0;
        int cMax = getColumnCount() - 1;

        if (debugLevel >= 30) {

            System.out.println("ComponentTable.paintGrid:  gridColor= " + getGridColor());
            System.out.println("   showHorizontal: " + getShowHorizontalLines());
            System.out.println("    showVertitcal: " + getShowVerticalLines());
            System.out.println("     [rMin, rMax]: [ " + rMin + ", " + rMax + " ]");
            System.out.println("     [cMin, cMax]: [ " + cMin + ", " + cMax + " ]");
            System.out.println("      headerWidth: " + columnModel.getRowHeaderWidth());
            System.out.println("   rowHeaderCount: " + columnModel.getRowHeaderCount());
        }

        // Paint Horizontal Lines
        if (getShowHorizontalLines()) {

            // determine the total column width, considering rowHeaders
            int fullWidth = columnModel.getTotalColumnWidth();
            int lineWidth = columnModel.getTotalColumnWidth();
            int y = 0;
            int x = 0;

            // if the rowHeaders are to be stacked above the table columns of data,
            // or if there are no row headers to be drawn, then the full table is the
            // basis for the line drawing
            // otherwise the data-column width is basis for the line drawing
            if (!columnModel.isStackRowHeader() && cMin < columnModel.getRowHeaderCount()) {
                // Unstacked row-header columns span the whole row, so inner lines start after
                // them, e.g. width 500 and header width 80 give a line from x 80 of length 420.
                x = columnModel.getRowHeaderWidth();
                lineWidth = fullWidth - x;
            }

            int lineCount = columnModel.getLineCount();
            int rowSeparatorHeight = getRowSeparatorHeight();

            // the last line is covered by the row separator
            if (rowSeparatorHeight > 0 && lineCount >= 1) {
                // With a separator the last line's bottom border is covered by it, e.g. 3 lines
                // draw only 2 horizontal lines per row.
                lineCount--;
            }

            // work by row
            for (int row = rMin; row <= rMax; row++) {

                g.setColor(getGridColor());

                for (int line = 0; line < lineCount; line++) {

                    // Set y as sum of rowPosition and height for last painted
                    // line
                    y = rowModel.getPosition(row, line) + rowModel.getHeight(row, line);

                    if (debugLevel >= 50) {
                        System.out.println("  *********************************");
                        System.out.println("ComponentTable(UI).paintGrid: Hori. At Row ( " + row + "{" + line + "} )");
                        System.out.println(
                                "   g.drawLine( " + (x - 1) + ", " + (y - 1) + ", " + (x + lineWidth - 1) + ", " + (y - 1) + " )");
                        System.out.println();
                    }
                    g.drawLine(x, y - 1, x + lineWidth, y - 1);

                }

                if (0 == rowSeparatorHeight) {
                    // Here y is the bottom of the last line drawn above, so this closes the
                    // row-header area from 0 to x at that height.
                    g.drawLine(0, y - 1, x, y - 1);
                } else if (3 == rowSeparatorHeight) {

                    int lastLine = columnModel.getLineCount() - 1;

                    // raised separator at the bottom of the row
                    y = rowModel.getPosition(row) + rowModel.getHeight(row) - 3;

                    g.setColor(getForeground());

                    g.drawLine(0, y, fullWidth, y);
                    g.drawLine(0, y + 2, fullWidth, y + 2);
                    g.setColor(getBackground());
                    g.drawLine(0, y + 1, fullWidth, y + 1);

                }

            }

        }

        // Paint Vertical Lines
        g.setColor(getGridColor());
        if (getShowVerticalLines()) {

            boolean isLeftToRight = getComponentOrientation().isLeftToRight();

            // work by column (as opposed to by cell)
            for (int column = cMin; column <= cMax; column++) {

                int line = columnModel.getLine(column);

                // determine the left edge position of current column
                FoldedTableColumn foldedColumn = (FoldedTableColumn) columnModel.getColumn(column);
                // In left-to-right order the line goes on the right edge (position plus width);
                // otherwise the column's position is used as the edge.
                int x = foldedColumn.getPosition();

                // if left to right orientation, add the column
                // width to the left edge position
                if (isLeftToRight) {
                    x += foldedColumn.getWidth();
                }

                // work down column by row
                for (int row = rMin; row <= rMax; row++) {

                    // determine the y-start position and the y-height
                    int y = rowModel.getPosition(row, line);
                    int height = rowModel.getHeight(row, line);

                    // row header columns are either stacked on their own lines
                    // or painted over the full row height
                    if (column < columnModel.getRowHeaderCount()) {

                        // A stacked row-header column k sits on line k of the row, so it is used
                        // as the line index when k is below the line count.
                        if (columnModel.isStackRowHeader() && column < columnModel.getLineCount()) {
                            y = rowModel.getPosition(row, column);
                            height = rowModel.getHeight(row, column);
                        }
                        // otherwise, row header columns are painted as full rows
                        else if (!columnModel.isStackRowHeader()) {
                            // Unstacked row-header columns reach over all lines of the row, so the
                            // whole row height is used.
                            height = rowModel.getHeight(row);
                        }

                    }

                    if (debugLevel >= 50) {
                        System.out.println("  *********************************");
                        System.out.println(
                                "ComponentTable(UI).paintGrid: Vert. At Cell ( " + row + ", " + column + "{" + line + "} )");
                        System.out.println(
                                "   g.drawLine( " + (x - 1) + ", " + y + ", " + (x - 1) + ", " + ((y + height) - 1) + " )");
                        System.out.println();
                    }

                    g.drawLine(x, y, x, y + height - 1);

                }

            }

        }

    }

    /**
     * Invoked by <I>paint</I> to paint the children of the table. Paints the
     * grid lines
     * first, then invokes super's implementation of this method.
     *
     * @param g the graphics object to draw on
     *
     */
    protected void paintChildren(Graphics g) {
        // The grid is painted before the children so cell components draw over the grid lines.
        paintGrid(g);

        // Paints all children
        g.setColor(getForeground());
        super.paintChildren(g);
    }

    /**
     * Reports a change of a cell.
     * name is the programmatic name of the change.
     */
    protected void fireCellChange(String name, int row, int column, Object oldVal, Object newVal) {

        if (debugLevel >= 30) {
            System.out.println("ComponentTable.firePropertyChange: " + name);
        }

        // changeManager exists only after a listener has been added, so with no listeners nothing
        // is built or sent.
        if (changeManager != null) {
            CellChangeEvent event = new CellChangeEvent(this, name, row, column, oldVal, newVal);
            changeManager.firePropertyChange(event);
        }

    }

    /**
     * Reports a property change.
     * name is the programmatic name of the property.
     */
    protected void firePropertyChange(String name, Object oldVal, Object newVal) {

        // Only calls with object arguments reach this override; int and boolean arguments select
        // the primitive overloads inherited from JComponent.
        if (debugLevel >= 30) {
            System.out.println("ComponentTable.firePropertyChange: " + name);
        }

        if (changeManager != null) {
            changeManager.firePropertyChange(name, oldVal, newVal);
        }
    }

    /*
     * Add a propertyChangeListener to this object.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager == null) {
            // Created lazily on the first listener; until then both fire methods do nothing.
            changeManager = new PropertyChangeNoDuplicate(this);
        }
        changeManager.addPropertyChangeListener(listener);
    }

    /*
     * remove a propertyChangeListener from this object.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager != null) {
            changeManager.removePropertyChangeListener(listener);
        }
    }

    // **********************************************************************
    // ---------------------------------------------------------------------
    // DebugLevel
    // ---------------------------------------------------------------------
    // **********************************************************************

    @Override
    public int getDebugLevel() {
        return debugLevel;
    }

    @Override
    public void setDebugLevel(int value) {
        debugLevel = value;

    }

}
