package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 *  TableLayout creates horizontal table folds.  The layout 
 *  operates on each fold (line) independently.
 * 
 * 
 * 	Row Layout:  The goal is to have rows broken out vertically.
 *               This is done by setting row height.
 * 
 *  Column Layout:  The goal is to have columns broken out into 
 *                  horizontal folds.  The column widths of each fold
 *                  are sized by setWidthsFromPreferredWidths, leaving
 *                  only the job of handling offsets to be done by
 *                  updateColumnPosition.
 *
 *                 AutoResizeMode 'attaches' the sizing between columns
 *                  like +--ChangingCol--++--NextCol(I)--+
 *                  whatever delta to the table width remains is
 *                  added to the last column of the line.
 */
public class TableLayout implements LayoutManager2, WithDebugLevel {
	
	/**
	 * This is the only container this layout serves; other targets raise AWTError.
	 */
	protected GuiTable table = null;
	/**
	 * Tracing thresholds: 20 prints the top of layout, 30 per-cell and per-column detail, 40 line
	 * changes, and 50 and 60 the sizing math.
	 */
	protected int debugLevel = 0;
	
	// ----------------------------------
	// -
	// -     generated methods
	// -
	// ----------------------------------
	
	
	/**
	 *  Creates TableLayout for table.
	 *   
	 *  @param table  Table for which TableLayout should operate.
	 */
	public TableLayout( GuiTable table ) {
		super();
		setTable(table);
	}




	// ----------------------------------
	// -
	// -     layout methods
	// -
	// ----------------------------------
	

	/**
	 *  Lays out folded tables.
	 *  <ul>
	 *   <li>Lays out the row height.</li>
	 *   <li>Lays out the column width.</li>
	 *  </ul>
	 *  
	 *  @param target The container that needs to be laid out. 
	 */
	@Override
	public void layoutContainer(Container target) {
		// The first layout may adopt its target as the table; after that only the bound table is
		// accepted, so one layout never serves two containers.
		if ((null == table) && (target instanceof GuiTable)) {
			if (null == target) return;
			setTable((GuiTable)target);
		}
		else if (target != table) {
			throw new AWTError("TableLayout can not be shared");
		}
		if (debugLevel >= 20) {
			System.out.println("TableLayout.doLayout: At Top");
			this.table.showColumnWidths("Top of doLayout");
		}

		/*
		 *  Lock the table data to change.
		 *  And lay out the table componets.
		 */
		synchronized (this.table) {
			// First the rows, then the columns.
			this.layoutRows();
			// Rows and columns are computed under the table lock; setComponents then reads the
			// finished positions.
			this.layoutColumns();
		}
		this.setComponents();
	}


	/**
	 *  Calculates the preferred size dimensions for target.
	 *  {@inheritDoc}
	 */
	@Override
	public Dimension preferredLayoutSize(Container target) {
		if (target != table) {
			throw new AWTError("TableLayout can not be shared");
		}
		
		FoldedColumnModel columnModel = (FoldedColumnModel)table.getColumnModel();
		// Width comes from the column model and height from the row positions, via
		// createTableSize.
		long width = columnModel.getTotalPreferredWidth();
		return this.createTableSize(width);
	}


	/**
	 *  Calculates the minimum size dimensions for target.
	 *  {@inheritDoc}
	 */
	@Override
	public Dimension minimumLayoutSize(Container target) {
		if (target != table) {
			throw new AWTError("TableLayout can not be shared");
		}
		FoldedColumnModel columnModel = (FoldedColumnModel)table.getColumnModel();
		long width = columnModel.getTotalMinWidth();
		return this.createTableSize(width);
	}




	/**
	 *  Calculates the maximum size dimensions for target.
	 *  {@inheritDoc}
	 */
	@Override
	public Dimension maximumLayoutSize(Container target) {
		if (target != table) {
			throw new AWTError("TableLayout can not be shared");
		}

		FoldedColumnModel columnModel = (FoldedColumnModel)table.getColumnModel();
		long width = columnModel.getTotalMaxWidth();
		return this.createTableSize(width);
	}




	/**
	 *  Always centers along the y axis.
	 *  
	 *  {@inheritDoc}
	 */
	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}


	/**
	 *  Always centers along the x axis.
	 *  
	 *  {@inheritDoc}
	 */
	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}


	@Override
	public void removeLayoutComponent(Component comp) {
	}


	/**
	 *  Does nothing.
	 *   
	 *  @param  comp
	 *  @param  constraints 

	 *  {@inheritDoc}
	 */
	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
	}


	/**
	 *  Marks the row positions of the table as invalid.
	 * 
	 *  {@inheritDoc}
	 */
	public void invalidateLayout(Container target) {
		// Only row positions are marked stale; layoutColumns has no validity flag to clear.
		ComponentRowModel rowModel = table.getRowModel();
		// Lock the table so that position data is not changed while
		// reshuffling the table.
		synchronized (table) {
			rowModel.setPositionValid(false);
		}
	}


	// ----------------------------------
	// -
	// -     setComponents
	// -
	// ----------------------------------

	
	/**
	 *  Sets on screen location and size of components.
	 */
	protected void setComponents() {
		// Nothing to place while a model is missing.
		TableModel dataModel = table.getDataModel();
		ComponentRowModel rowModel = table.getRowModel();
		FoldedColumnModel columnModel = (FoldedColumnModel)table.getColumnModel();
		if ((null == rowModel) || (null == dataModel) || (null == columnModel))
			return;
		
		boolean stackRowHeader = columnModel.isStackRowHeader();
		int rowHeaderCount = columnModel.getRowHeaderCount();
		
		int columnCount = dataModel.getColumnCount();
		int rowCount = dataModel.getRowCount();

		if (debugLevel >= 30) {
			System.out.println("********************");
			System.out.println("TableLayout.setComponents:" + 
					"  Count(R,C): " + rowCount + ", " + columnCount);
			System.out.println("   componentCount: " + table.getComponentCount());
		}

		Component component = null;
		ColumnValue columnValue = null;
		FoldedTableColumn tableColumn = null;

		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < columnCount; col++) {
				component = table.getComponentAt(row, col);

				if (null != component) {
					Dimension maxSize = component.getMaximumSize();
					
					tableColumn = (FoldedTableColumn)columnModel.getColumn(col);
					int line = tableColumn.getLine();
					
					int xPos = tableColumn.getPosition();
					// Each cell's y comes from its row and its fold line, so cells on later lines
					// sit lower within the same row.
					int yPos = rowModel.getPosition(row, line);
					
					int width = tableColumn.getWidth();
					// A maximum width of 0 or less is taken as no cap.
					if (null != maxSize) { 
						if ((maxSize.width > 0) &&
							(width > maxSize.width)) width = maxSize.width;
					}
					
					// With a stacked row header, header columns after the first each get their own
					// line. The column index is used as the line number, and the width is the row
					// header width.
					if ((col > 0) && (col < rowHeaderCount) &&
						(col < columnModel.getLineCount()) && 
						stackRowHeader) {
						yPos = rowModel.getPosition(row, col);
						width = columnModel.getRowHeaderWidth();
					}

					
					int height = rowModel.getHeight(row, line);
					// An unstacked row header cell is as tall as the whole row, not one line.
					if (col < rowHeaderCount && !stackRowHeader) {
						height = rowModel.getHeight(row);
					}
					
					if (null != maxSize) { 
						if ((maxSize.height > 0) &&
							(height > maxSize.height)) height = maxSize.height;
					}
					
					if (debugLevel >= 30) {
						System.out.println("   Cell ( " + row + ", " + col + "{" + line + "}): ");
						System.out.println("      Position " + xPos + ", " + yPos);
						System.out.println("        W & H. " + width + ", " + height);
					}
					
					component.setBounds(xPos, yPos, width, height);
				}
			}
		}
	}




	// ----------------------------------
	// -
	// -     Row layout
	// -
	// ----------------------------------
	
	
	/**
	 *  Lays out rows for this layout's table.
	 */
	protected void layoutRows() {
		ColumnValueTableModel dataModel = table.getDataModel();
		ComponentRowModel rowModel = table.getRowModel();
		FoldedColumnModel columnModel = (FoldedColumnModel)table.getColumnModel();

		if ((null == rowModel) || (null == dataModel) || (null == columnModel))
			return;

		// Row positions are recomputed only after invalidateLayout; column widths are recomputed
		// on every layout.
		if (rowModel.isPositionValid()) return;
		
		int rowHeight = table.getRowHeight();
		
		int rowCount = dataModel.getRowCount();
		int rowHeaderCount = columnModel.getRowHeaderCount();
		
		int columnCount = dataModel.getColumnCount();

		if (debugLevel >= 30) {
			System.out.println("********************");
			System.out.println("TableLayout.layoutRows:" + 
					"  Count(R,C): " + rowCount + ", " + columnCount);
			System.out.println("   componentCount: " + table.getComponentCount());
			System.out.println("   columnModel lineCount: " + columnModel.getLineCount());
			System.out.println("   lineHeight.length: " + columnModel.getLineCount());
			System.out.println();
			System.out.println("        Column          Component" );
			System.out.println("      Name{R,C(L)}   Name   getHeight   lineHeight");
		}

		int yPosition = 0;
		int[] lineHeight = new int[columnModel.getLineCount()];
		
		int column = 0;
		Component comp = null;
		Dimension minSize = null;
		JComponent component = null;
		ColumnValue columnValue = null;
		ComponentTableRow tableRow = null;
		FoldedTableColumn tableColumn = null;

		for (int row = 0; row < rowCount; row++) {
			// iterate over the rows of the table.
			
			tableRow = rowModel.getRow(row);

			if (null != tableRow) {
				// This resets the full height before any row header cell updates it in this pass.
				tableRow.setFullHeight(-1);
				int line = 0;
				for (int i = 0; i < columnModel.getLineCount(); i++) {
					lineHeight[i] = 0;
				}
				column = 0;

				for (int col = 0; col < dataModel.getColumnCount(); col++) {
					/*
					 *  iterate over the columns in the table.
					 *  Note that columns actually refer to 
					 *   model columns within the table.  Table
					 *   columns in table model columns may span
					 *   multiple column model columns.
					 */

					comp = table.getComponentAt(row, col);
					// Empty cells still advance the column count, so later columns land on the
					// same line as in updateColumnPosition.
					if (null == comp) {
						/* Even though this column is empty, the row 
						 * still needs to know about this column in
						 * the table
						 */
						if (column == columnModel.getColumnsOnLine(line)) {
							if (debugLevel >= 40) 
								System.out.println("   line++:  With null == comp ");
							line++;
							column = 0;
						}
						column++;
						continue;
					}
					
					tableColumn = (FoldedTableColumn)columnModel.getColumn(col);
					// An unstacked row header spans the whole row, so its minimum height can only
					// raise the row's full height, not a single line's height.
					if ((col < rowHeaderCount) && 
						(!columnModel.isStackRowHeader()) &&
						comp.isMinimumSizeSet()
							) {
						minSize = comp.getMinimumSize();
						if (debugLevel >= 40) 
							System.out.println("   tableRow.updateFullHeight: In rowHeader");
						tableRow.updateFullHeight(minSize.height);
					}
					columnValue = dataModel.getColumnValues(col);
					
					if (column == columnModel.getColumnsOnLine(line)) {
						if (debugLevel >= 40) 
							System.out.println("   line++:  With columnCount == columnsOnLine ");
						line++;
						column = 0;
					}
					
					// Line 0 is always at least rowHeight. The first cell that reaches line 0 only
					// raises it to that value and is not measured; later cells on line 0 are
					// measured.
					if ((0 == line) && (lineHeight[0] < rowHeight)) {
						lineHeight[0] = rowHeight;
					}
					else {
						int height = columnValue.getHeight(comp);

						if (comp.isMinimumSizeSet()) {
							minSize = comp.getMinimumSize();
							if (debugLevel >= 30) {
								System.out.println("  MinSize Height: " + minSize.height);
							}
							if (minSize.height > height) {
								height = minSize.height;
							}
						}
						// Columns beyond the last line the model reports add no height.
						if ((line < lineHeight.length) && 
							(lineHeight[line] < height)) 
							lineHeight[line] = height;

						if (debugLevel >= 30) {
							String buff = 
								String.format("%s{%1d,%1d(%1d)}", 
										columnValue.getName(), row, col, line);
							System.out.printf("      %22s  %24s   %2d     %2d %n",
									buff, ObjectFactory.className(comp), 
									comp.getHeight(),
									lineHeight[line]);
						}
					}
					
					column++;
				}// End columns loop

				tableRow.setHeight(lineHeight);
				
				tableRow.setPosition(yPosition);

				if (debugLevel >= 30) {
					System.out.println("   After Calling tableRow.setHeight ");
					System.out.println("   at row:        " + row);
					System.out.println("   yPosition:     " + yPosition);
					System.out.println("   lineHeight:    " + lineHeight);
					System.out.println("   tableRow.getFullHeight(): " + 
							tableRow.getFullHeight());
				}
				
				// The next row starts below this row's full height plus the row margin.
				yPosition += tableRow.getFullHeight() 
						  + table.getRowMargin();
			} // End of if got table Row
		}// End rows loop

		// Later layouts skip this work until invalidateLayout clears the flag.
		rowModel.setPositionValid(true);
	}




	// ----------------------------------
	// -
	// -     Column methods
	// -
	// ----------------------------------
	
	
	/**
	 *  Lays out columns for this layout's table.
	 */
	protected void layoutColumns() {
		if (debugLevel >= 30) {
			ColumnValueTableModel dataModel = table.getDataModel();
			int rowCount = dataModel.getRowCount();
			int columnCount = dataModel.getColumnCount();
			
			System.out.println("********************");
			System.out.println("TableLayout.layoutColumns:" + 
					"  Count(R,C): " + rowCount + ", " + columnCount);
			System.out.println("   componentCount: " + table.getComponentCount());
		}

		FoldedColumnModel columnModel = (FoldedColumnModel)table.getColumnModel();

		if ((null == columnModel) || (0 == columnModel.getColumnCount()))
			return;

		TableColumn resizingColumn = table.getResizingColumn();

		int lineCount = columnModel.getLineCount();
		
		// With no column being dragged, every line is refitted from its preferred widths to the
		// table width.
		if (resizingColumn == null) {
			for (int line = 0; line < lineCount; line++) {
				this.setWidthsFromPreferredWidths(false, line);
			}
		}
		else {
				int delta = 0;
				int columnIndex = table.viewIndexForColumn(resizingColumn);
				int resizingLine = columnModel.getLine(columnIndex);
				
				for (int line = 0; line < lineCount; line++) {
					// Each line must fill the full table width by itself, so the delta is measured
					// per line. For example, a table width of 500 with a line totalling 520 gives
					// a delta of -20.
					delta = table.getWidth() - columnModel.getTotalWidth(line);
					
					if (line == resizingLine) {
						// Only the line holding the dragged column applies the auto resize mode;
						// other lines spread the delta over all their non-header columns.
						accommodateDelta(columnIndex, line, delta);
					}
					else {
						accommodateDelta(-1, line, delta);
					}
					
					// Rounding and the width bounds can leave part of the delta unplaced.
					// Remeasuring lets the rest go to a single column so the line ends exactly at
					// the table width.
					delta = table.getWidth() - columnModel.getTotalWidth(line);
					if (delta != 0) {
						if (line == resizingLine) {
							// Give any remaining difference to the resizing column.
							resizingColumn.setWidth(resizingColumn.getWidth() + delta);
						}
						else {
							// Otherwise give it to the last column of the line.
							int lastColumnID = columnModel.getLastColumnIndex(line);
							TableColumn lastColumn = columnModel.getColumn(lastColumnID);
							lastColumn.setWidth(lastColumn.getWidth() + delta);
						}
					}
					
					
					
					// Set the preferred widths from the assigned widths.
					setWidthsFromPreferredWidths(true, line);
				}// end of line loop
		} // end of resizeColumn != null
			
		if (debugLevel >= 30) {
			System.out.println();
			this.table.showColumnWidths("After setWidthsFromPreferredWidths");
		}
		
		// This won't actually change any table or 
		// column widths, but it will set the column
		// positions.
		updateColumnPosition();
		if (debugLevel >= 30) {
			System.out.println();
			this.table.showColumnWidths("After updateColumnPosition");
		}
		
	}


	/**
	 *  sets the column positions.
	 */
	protected void updateColumnPosition() {
		if (debugLevel >= 30) {
			System.out.println("  *********************************");
			System.out.println("TableLayout.updateColumnPosition:");
		}

		int line = 0;
		int xPosition = 0;
		int columnCount = 0;
		FoldedTableColumn tableColumn = null;
		
		FoldedColumnModel columnModel = (FoldedColumnModel)table.getColumnModel();
		if (null == columnModel) return;
		
		int rowHeaderWidth = columnModel.getRowHeaderWidth();
		
		if (debugLevel >= 30) {
			System.out.println("   rowHeaderWidth:    " + rowHeaderWidth);
		}

		for (int col = 0; col < columnModel.getColumnCount(); col++) {
			// A new line starts once the previous one holds its column count. Lines after the
			// first begin at the row header width, which leaves room for the header on line 0.
			if (columnCount == columnModel.getColumnsOnLine(line)) {
				line++;
				columnCount = 0;
				xPosition = rowHeaderWidth;
			}
			tableColumn = (FoldedTableColumn)columnModel.getColumn(col);
			// A stacked row header column sits at x = 0, and the next column starts after the
			// header width. For example, with a header width of 80, a margin of 2 and columns 100
			// wide, positions are 80 and 182.
			if (columnModel.isStackRowHeader() && 
				(col < columnModel.getRowHeaderCount())) {
				tableColumn.setPosition(0);
				xPosition = rowHeaderWidth;
			}
			else {
				tableColumn.setPosition(xPosition);
				xPosition += tableColumn.getWidth() + columnModel.getColumnMargin();
			}

			if (debugLevel >= 30) {
				System.out.println("   Column=   " + col);
				System.out.println("   line=     " + line);
				System.out.println("   width=    " + tableColumn.getWidth());
				System.out.println("   position= " + tableColumn.getPosition());
				System.out.println();
			}
			
			columnCount++;
		}
		
	}



	/**
	 * Distributes the column widths within <code>workingLine</code>.
	 * Without <code>inverse</code> the widths are set from the preferred
	 * widths to fill the table width; with <code>inverse</code> the
	 * preferred widths are set from the widths to fill the table's
	 * preferred width.  A line with a single column gets the table width
	 * less the row header width.
	 * 
	 * @param inverse determines whether the preferredWidths are calculated 
	 *                relative to assigned width or vise versa.
	 * 
	 * @param workingLine sets line of columns on which to processes the widths.
	 * 
	 * @see TableColumn#getPreferredWidth()
	 * @see TableColumn#getWidth()
	 */
	protected void setWidthsFromPreferredWidths( boolean inverse, int workingLine ) {
		final FoldedColumnModel cm = (FoldedColumnModel)table.getColumnModel();
		if (null == cm) return;
		
		int totalWidth = table.getWidth();
		int totalPreferred = table.getPreferredSize().width;
		// Without inverse the widths are fitted to the table's actual width; with inverse the
		// preferred widths are fitted to its preferred width.
		final int target = (!inverse) ? totalWidth : totalPreferred;

		if (debugLevel >= 50) {
			System.out.println("TableLayout.setWidthsFromPreferredWidths: ");
			System.out.println("   totalPreferred= " + totalPreferred);
			System.out.println("       totalWidth= " + totalWidth);
			System.out.println("           target= " + target);
			System.out.println("          inverse= " + inverse);
		}

		
		// A line with a single column skips proportional sizing. Its width is always set, even in
		// inverse mode.
		if (1 == cm.getColumnsOnLine(workingLine)) {
			int column = cm.getFirstColumnIndex(workingLine);
			
			FoldedTableColumn aColumn = (FoldedTableColumn)cm.getColumn(column);
			aColumn.setWidth(totalWidth - cm.getRowHeaderWidth());
			return;
		}
		
		
		final int start = cm.getFirstColumnIndex(workingLine);
		final int end = cm.getLastColumnIndex(workingLine) + 1;
		Resizable3 r = new Resizable3() {

			@Override
			public int getElementCount() {
				return end - start;
			}

			@Override
			public int getLowerBoundAt( int i ) {
				return cm.getColumn(i + start).getMinWidth();
			}

			@Override
			public int getUpperBoundAt( int i ) {
				return cm.getColumn(i + start).getMaxWidth();
			}

			@Override
			public int getMidPointAt( int i ) {
				if (!inverse)
					return cm.getColumn(i + start).getPreferredWidth();
				return cm.getColumn(i + start).getWidth();
			}

			@Override
			public int getTotalLowerBound() {
				return cm.getTotalMinWidth(workingLine);
			}

			@Override
			public int getTotalUpperBound() {
				return cm.getTotalMaxWidth(workingLine);
			}

			@Override
			public int getTotalMidPoint() {
				if (!inverse)
					return cm.getTotalPreferredWidth(workingLine);
				return cm.getTotalWidth(workingLine);
			}

			@Override
			public void setSizeAt( int s, int i ) {
				if (!inverse) cm.getColumn(i + start).setWidth(s);
				else cm.getColumn(i + start).setPreferredWidth(s);
			}
		};
		
		if (debugLevel >=50) {
			System.out.println("    (start, end>: ( " + start + ", " + end + " >");
			System.out.println("    r.getTotalLowerBound(): " + r.getTotalLowerBound());
			System.out.println("    r.getTotalUpperBound(): " + r.getTotalUpperBound());
			System.out.println("    r.getTotalMidPoint(): " + r.getTotalMidPoint());
		}
		
		adjustSizes(target, r, inverse);
	}




	/**
	 * accommodateDelta distributes delta  
	 * based on the table's <code>autoResizeMode</code>  
	 * 
	 * @param workingLine the line of columns to adjust due to delta.
	 * 
	 * @param resizingColumnIndex the column that caused a change in 
	 *    <code>delta</code> due to an <i>intentionall</i> adjustment via the GUI.
	 * @param delta change needed to table width to as a result of changing 
	 *    <code>resizingColumnIndex</code>
	 *    
	 *    
	 * @see #adjustSizes(long, Resizable3, boolean)
	 * @see FoldedColumnModel#getRowHeaderCount()
	 */
	protected void accommodateDelta( int resizingColumnIndex, int workingLine, int delta ) {
		final FoldedColumnModel cm = (FoldedColumnModel)table.getColumnModel();
		// This holds one past the index of the line's last column, and serves as the exclusive end
		// of the range.
		int lineCount = cm.getLastColumnIndex(workingLine) + 1;
		int rowHeaderCount = cm.getRowHeaderCount();
		
		// Row header columns are never widened or narrowed here.
		int from = Math.max(rowHeaderCount, cm.getFirstColumnIndex(workingLine));
		int to = lineCount;

		if (resizingColumnIndex >= 0) {
			// a column has resized/moved so check AutoResizeMode.
			switch (table.getAutoResizeMode()) {
				// Only the column right after the dragged one absorbs the change, and never one
				// past the end of the line.
				case JTable.AUTO_RESIZE_NEXT_COLUMN: 
					from = Math.max(rowHeaderCount, resizingColumnIndex + 1);
					to = Math.min(from + 1, lineCount);
					break;
	
				case JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS: 
					from = Math.max(rowHeaderCount, resizingColumnIndex + 1);
					to = lineCount;
					break;
	
				// Only the last column of the line absorbs the change, even if it is a row header
				// column.
				case JTable.AUTO_RESIZE_LAST_COLUMN:
					from = lineCount - 1;
					to = from + 1;
					break;
				
				case JTable.AUTO_RESIZE_ALL_COLUMNS:
					break;
				
				// AUTO_RESIZE_OFF and any other mode fall through to here.
				default:
					// other modes leave the widths unchanged
					return;
			}
		}
		
		final int start = from;
		final int end = to;

		Resizable3 r = new Resizable3() {

			@Override
			public int getElementCount() {
				return end - start;
			}

			@Override
			public int getLowerBoundAt( int i ) {
				return cm.getColumn(i + start).getMinWidth();
			}

			@Override
			public int getUpperBoundAt( int i ) {
				return cm.getColumn(i + start).getMaxWidth();
			}

			@Override
			public int getMidPointAt( int i ) {
				return cm.getColumn(i + start).getWidth();
			}

			@Override
			public int getTotalLowerBound() {
				long sum = 0;
				for (int i = start; i < end; i++) sum += cm.getColumn(i).getMinWidth();
				return (int) Math.min(sum, Integer.MAX_VALUE);
			}

			@Override
			public int getTotalUpperBound() {
				long sum = 0;
				for (int i = start; i < end; i++) sum += cm.getColumn(i).getMaxWidth();
				return (int) Math.min(sum, Integer.MAX_VALUE);
			}

			@Override
			public int getTotalMidPoint() {
				long sum = 0;
				for (int i = start; i < end; i++) sum += cm.getColumn(i).getWidth();
				return (int) Math.min(sum, Integer.MAX_VALUE);
			}

			@Override
			public void setSizeAt( int s, int i ) {
				cm.getColumn(i + start).setWidth(s);
			}
		};
		
		// The target is the current width of the chosen columns plus the delta. For example,
		// columns of 100 and 150 with a delta of -20 give a target of 230.
		int totalWidth = 0;
		for (int i = from; i < to; i++) {
			TableColumn aColumn = cm.getColumn(i);
			
			totalWidth += aColumn.getWidth();
		}
		adjustSizes(totalWidth + delta, r, false);
	}


	/**
	 * adjust {@link Resizable3} based on target and "inverse"
	 * 
	 * @param target size of the collective adjustments
	 * @param r range of values for the elements to resize
	 * @param inverse the sizing is relative to default widths.
	 */
	protected void adjustSizes( long target, Resizable3 r, boolean inverse ) {
		r.getElementCount();
		// The midpoint total is the preferred width or the current width, depending on how r was
		// built.
		long totalPreferred = r.getTotalMidPoint();
		
		if (debugLevel >= 50) {
			System.out.println();
			System.out.println("TableLayout.adjustSizes(Resizable3):");
			System.out.println("   totalPreferred= " + totalPreferred);
			System.out.println("           target= " + target);
		}
		
		
		Resizable2 s = null;
		// This splits the range at the midpoint. Without inverse, a target below the total
		// midpoint is spread between lower bound and midpoint, and any other target between
		// midpoint and upper bound. With inverse, the two ranges swap. Clamping to the range
		// happens only when not inverse.
		if ((target < totalPreferred) == !inverse) {

			s = new Resizable2() {

				@Override
				public int getElementCount() {
					return r.getElementCount();
				}

				@Override
				public int getLowerBoundAt( int i ) {
					return r.getLowerBoundAt(i);
				}

				@Override
				public int getUpperBoundAt( int i ) {
					return r.getMidPointAt(i);
				}

				@Override
				public int getTotalLowerBound() {
					return r.getTotalLowerBound();
				}

				@Override
				public int getTotalUpperBound() {
					return r.getTotalMidPoint();
				}

				@Override
				public void setSizeAt( int newSize, int i ) {
					r.setSizeAt(newSize, i);
				}
			};
		}
		else {
			s = new Resizable2() {

				@Override
				public int getElementCount() {
					return r.getElementCount();
				}

				@Override
				public int getLowerBoundAt( int i ) {
					return r.getMidPointAt(i);
				}

				@Override
				public int getUpperBoundAt( int i ) {
					return r.getUpperBoundAt(i);
				}

				@Override
				public int getTotalLowerBound() {
					return r.getTotalMidPoint();
				}

				@Override
				public int getTotalUpperBound() {
					return r.getTotalUpperBound();
				}

				@Override
				public void setSizeAt( int newSize, int i ) {
					r.setSizeAt(newSize, i);
				}
			};
		}
		
		adjustSizes(target, s, !inverse);
	}



	/**
	 * adjusts each element in <code>r</code> between there respective UpperBounds 
	 * and LowerBounds based on the fraction of the delta of the target width 
	 * from totalLowerBound to totalUpperBound.
	 * 
	 * @param target determines the where each elements size should end up.
	 * 
	 * @param r {@code Resizable} collection of objects described 
	 *    in terms of mean value, range, and set method
	 * 
	 * @param limitToRange limit target to between total lower and upper bound.
	 */
	private void adjustSizes( long target, Resizable2 r, boolean limitToRange ) {
		long totalLowerBound = r.getTotalLowerBound();
		long totalUpperBound = r.getTotalUpperBound();
		
		// Clamping keeps f within 0..1, so every element stays between its own lower and upper
		// bound.
		if (limitToRange) target = Math.min(Math.max(totalLowerBound, target),
				totalUpperBound);

		if (debugLevel >= 50) {
			System.out.println();
			System.out.println("TableLayout.adjustSizes(Resizable2):");
			System.out.println("            target= " + target);
			System.out.println("   totalLowerBound= " + totalLowerBound);
			System.out.println("   totalUpperBound= " + totalUpperBound);
		}

		for (int i = 0; i < r.getElementCount(); i++) {
			int newSize;
			int	lowerBound = r.getLowerBoundAt(i);
			int	upperBound = r.getUpperBoundAt(i);
			if (debugLevel >= 60) {
				System.out.println("    elementID= " + i);
				System.out.println("   lowerBound= " + lowerBound);
				System.out.println("   upperBound= " + upperBound);
			}
			// When the bounds span nothing, the fraction would divide by zero, so each element
			// just takes its lower bound.
			if (totalLowerBound == totalUpperBound) {
				// if all upper's and lower's are equal, just return them.
				newSize = lowerBound;
			}
			else {
				// a fraction that represents the difference from the target point
				// to one of the bounds divided by the toal distance from the lower bound 
				// to the upper bound.
				// the idea it too partition the original sizes between the uppor and lower
				// bound proportional to the distance between the target and the respective
				// upper and lower bounds.
				double f = (target - totalLowerBound) / (double) (totalUpperBound - totalLowerBound);
				// Because the totals shrink by each element's bounds after it is set, the last
				// element gets exactly the remaining target, so rounding never builds up. For
				// example, lower bounds 50 and 50, upper bounds 100 and 200, target 200: f = 100 /
				// 200 = 0.5, so the first gets 75; then target 125, lower 50, upper 200, f = 0.5
				// again and the second gets 125, for a sum of 200. The sum equals the target only
				// when the totals equal the sums of the element bounds. Without limitToRange, f
				// can fall outside 0..1 and sizes land outside their bounds.
				newSize = (int) Math.round(lowerBound + f * (upperBound - lowerBound));
			}
			if (debugLevel >= 60) {
				System.out.println("      newSize= " + newSize);
			}
			r.setSizeAt(newSize, i);
			target -= newSize;
			// keep percentages same.
			totalLowerBound -= lowerBound;
			totalUpperBound -= upperBound;
		}

	}

	
	/**
	 *  Returns the heigh needed to show all fields.
	 *  
	 *  @return Full height of the table.
	 */
	private int tableFullHeight() {
		ColumnValueTableModel dataModel = table.getDataModel();
		ComponentRowModel rowModel = table.getRowModel();
		FoldedColumnModel columnModel = (FoldedColumnModel)table.getColumnModel();
		
		if ((null == rowModel) || (null == dataModel) || (null == columnModel))
			return 1;

		int rowHeight = table.getRowHeight();
		int rowCount = dataModel.getRowCount();
		
		int[] lineHeight = new int[columnModel.getLineCount()];
		int fullHeight = 0;
		
		int column = 0;
		ColumnValue columnValue = null;
		ComponentTableRow tableRow = null;
		FoldedTableColumn tableColumn = null;

		for (int row = 0; row < rowCount; row++) {
			// iterate over the rows of the table.
			
			int line = 0;
			for (int i = 0; i < columnModel.getLineCount(); i++) {
				lineHeight[i] = 0;
			}
			column = 0;

			for (int col = 0; col < dataModel.getColumnCount(); col++) {
				/*
				 *  iterate over the columns in the table.
				 *  Note that columns actually refer to 
				 *   Folded columns within the table.  Table
				 *   columns in Folded columns may span
				 *   multiple lines.
				 */

				columnValue = dataModel.getColumnValues(col);
				
				if (column == columnModel.getColumnsOnLine(line)) {
					line++;
					column = 0;
				}
				
				if ((0 == line) && (lineHeight[0] < rowHeight)) {
					lineHeight[0] = rowHeight;
				}
				else {
					int height = columnValue.getHeight(table.getComponentAt(row, col));

					if ((line < lineHeight.length) && 
						(lineHeight[line] < height)) 
						lineHeight[line] = height;

				}
				
				column++;
			}// End columns loop
			for (int i = 0; i < columnModel.getLineCount(); i++) {
				fullHeight += lineHeight[i];
			}
		}// End rows loop
	
		return fullHeight;
	}
	
	
	/**
	 *  Used to create default table size.
	 *  
	 *  @param width Table width in pixle units.
	 *  
	 *  @return Computed Table size.
	 */
	protected Dimension createTableSize(long width) {
		ComponentRowModel rowModel = table.getRowModel();
		int height = 0;
		if (null == rowModel) height = 1;
		else if (!rowModel.isPositionValid()) {
			// Stale row positions are recomputed under the same lock layoutContainer uses, so the
			// height read below is current.
			synchronized (table) {
				this.layoutRows();
			}
		}
		int rowCount = table.getRowCount();
		if ((null != rowModel) && (rowCount > 0) && (table.getColumnCount() > 0)) {
			int row = rowCount - 1;
			// Height reaches the bottom of the last row.
			height = rowModel.getPosition(row) + rowModel.getHeight(row);
			if (debugLevel >= 50) {
				System.out.println("TableLayout.createTableSize:  height= " + height);
				System.out.println("   rowModel.isPositionValid= " + rowModel.isPositionValid());
				TableModel dataModel = table.getDataModel();
				System.out.println("   rowCount= " + dataModel.getRowCount());
				System.out.println("   lastRow= " + row);
				System.out.println("      w/ position= " + rowModel.getPosition(row));
				System.out.println("      w/ height= " + rowModel.getHeight(row));
			}
		}
		else {
			// An empty table, or a table with no columns, reports a height of 1, not 0.
			height = 1;
		}
		
		// insure width is positive and not more than Integer.MAX_VALUE
		long tmp = Math.abs(width);
		if (tmp > Integer.MAX_VALUE) tmp = Integer.MAX_VALUE;
		
		return new Dimension((int)tmp, height);
	}




	// ----------------------------------
	// -
	// -     get.../set... methods
	// -
	// ----------------------------------
	

	/**
	 *  Sets the table for which this layout does layout.
	 *  
	 *  @param value  GuiTable for which is layout is needed.
	 */
	public void setTable( GuiTable value ) {
		this.table = value;
	}


	/**
	 *  Returns the table for which this layout does layout.
	 *  
	 *  @return GuiTable for which is layout is needed.
	 */
	public GuiTable getTable() {
		return this.table;
	}


	/**
	 *  Returns the debug level for this layout.
	 *  
	 *  @return Debug level for this layout.
	 */
	public int getDebugLevel() {
		return debugLevel;
	}
	
	
	/**
	 *  Sets the debug level for this layout.
	 *  
	 *  @param value Debug level for this layout.
	 */
	public void setDebugLevel( int value ) {
		this.debugLevel = value;
	}


	/**
	 * Resizable2 is a list of components needing resizing.
	 * 
	 * @see TableColumn
	 * @see Resizable3
	 */
	protected interface Resizable2 {


		/**
		 * getElementCount returns the number of element in the list.
		 *
		 * @return an <code>int</code> value
		 */
		public abstract int getElementCount();

		/**
		 * getLowerBoundAt gets the lower bound of the element at i.
		 *
		 * @param i an <code>int</code> value
		 * @return an <code>int</code> value
		 */
		public abstract int getLowerBoundAt( int i );

		/**
		 * getUpperBoundAt gets the value of the element equal to or larger than 
		 * the reported value for <code>getLowerBound(int i}</code>.
		 *
		 * @param i an <code>int</code> value
		 * @return an <code>int</code> value
		 */
		public abstract int getUpperBoundAt( int i );

		/**
		 * getTotalLowerBound gets the collective value of <code>getLowerBound(int i}</code> 
		 * for all elements
		 *
		 * @return an <code>int</code> value
		 */
		public abstract int getTotalLowerBound();

		/**
		 * getTotalUpperBound gets the collective value of <code>getUpperBound(int i}</code> 
		 * for all elements
		 *
		 * @return an <code>int</code> value
		 */
		public abstract int getTotalUpperBound();

		/**
		 * setSizeAt sets the size found to be appropriate for element i.
		 *
		 * @param i an <code>int</code> value
		 * @param s an <code>int</code> value
		 */
		public abstract void setSizeAt( int s, int i );

	}


	/**
	 * This class is a simple extension of Resizable2 that allows the component 
	 * sizes be reported in 3 states.
	 * 
	 * getMidPointAt and getTotalMidPoint extend Resizable2.
	 */
	protected interface Resizable3 extends Resizable2 {


		/**
		 * getMidPointAt gets the value of the element equal to or greater than 
		 * the reported value for <code>getLowerBound(int i}</code> 
		 * and less than or equal to <code>getUpperBound(int i)</code>.
		 *
		 * @param i an <code>int</code> value
		 * @return an <code>int</code> value
		 */
		public abstract int getMidPointAt( int i );

		/**
		 * getTotalMidPoint gets the collective value of <code>getMidPoint(int i}</code> for
		 * all elements.
		 *
		 * @return an <code>int</code> value
		 */
		public abstract int getTotalMidPoint();
	}

}
