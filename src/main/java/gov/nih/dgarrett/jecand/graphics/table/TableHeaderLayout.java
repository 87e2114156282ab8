/*
 * Lays out a ComponentTableHeader so each header component sits over the matching component of the
 * table's first row. layoutContainer checks for a header row, a table, a first row and equal
 * component counts, and skips layout if any is missing. Then, under the table's lock, layoutRow
 * sets the height of each folded header line and setComponents places the components. The size
 * methods report the column model's total widths, clamped to int, with the header's height. Each
 * instance serves one header: any other container raises AWTError.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;


public class TableHeaderLayout implements LayoutManager2, WithDebugLevel {

   // Definition of instance variables
   //************************************************************
   protected ComponentTableHeader header = null;
	/**
	 * At 30 or more each aborted layout prints why; at 20 or more column widths are printed at the
	 * top of a layout.
	 */
	protected int debugLevel = 0;

   // constructors
   //************************************************************
   public TableHeaderLayout(ComponentTableHeader value) { 
      // The header may be null here; layoutContainer then adopts the first ComponentTableHeader it
      // lays out.
      setHeader(value);
	}
   
   // some methods
   //************************************************************
   public void layoutContainer(Container target) {
      // --------------------------------------------------
      // Position the header components over the columns
      // of the first table row.
      // --------------------------------------------------

      if (null == header && target instanceof ComponentTableHeader) {
         if (null == target) return;
         // Binds to the first header seen, so later calls for another container hit the AWTError
         // below.
         setHeader((ComponentTableHeader) target);
      }
      else if (target != header) {
         throw new AWTError("TableHeaderLayout can not be shared");
      }

      ComponentTableRow headerRow = header.getHeaderRow();

      if (null == headerRow) {
			if (debugLevel >= 30) {
				System.out.println("TableHeaderLayout.layoutContainer:  Aborting layout");
				System.out.println("   headerRow is null");
			}
			return;
		}

      // The header must hold at least as many components as the header row, or setBounds would
      // miss components.
      if ((null == header.getTable()) || (header.getComponentCount() < headerRow.getComponentCount())
			) {
			if (debugLevel >= 30) {
				System.out.println("TableHeaderLayout.layoutContainer:  Aborting layout");
				System.out.println("   header: " + header);
				System.out.println("    table: " + header.getTable());
				System.out.println("    headerRow componentCount: " + headerRow.getComponentCount());
				System.out.println("         this componentCount: " + header.getComponentCount());
			}
			return;
		}

      GuiTable table = header.getTable();
      ComponentRowModel rowModel = table.getRowModel();

      // The first row is the positional reference, since header x and width are copied from it.
      if ((null == rowModel) || (null == rowModel.getRow(0))) {
			if (debugLevel >= 30) {
				System.out.println("TableHeaderLayout.layoutContainer:  Aborting layout");
				if (null == rowModel) {
					System.out.println("   rowModel is null");
				}
				else {
					System.out.println("   first row is null");
				}
			}
			return;
		}

      ComponentTableRow firstRow = rowModel.getRow(0);

      // Header and first-row components are paired by index, so the counts must match.
      if (firstRow.getComponentCount() != headerRow.getComponentCount()) {
			if (debugLevel >= 30) {
				System.out.println("TableHeaderLayout.layoutContainer:  Aborting layout");
				System.out.println("   firstRow componentCount: " + firstRow.getComponentCount());
				System.out.println("   headerRow componentCount: " + headerRow.getComponentCount());
			}
			return;
		}

		if (debugLevel >= 20) {
			System.out.println("TableHeaderLayout.doLayout: At Top");
			table.showColumnWidths("Top of doLayout");
		}

      // Column layout is independent of row layout.  Row
      // layout puts columns on multiple rows.  Column layout
      // specifies the width of the columns:

      synchronized(table) {
         // layoutRow must come first: it resets and stores the header row's line heights, and
         // setComponents reads them. The table lock keeps the row model from changing in between.
         layoutRow(table, headerRow);
         setComponents(table, firstRow, headerRow);
      }
   } 

   public Dimension preferredLayoutSize(Container target) {
      if (null == header) return null;
      if (target != header) {
         throw new AWTError("TableHeaderLayout can not be shared");
      }

      FoldedColumnModel columnModel = header.getColumnModel();

      // Without a column model every size is 1 wide.
      long width = 1;

      if (null != columnModel) {
         width = columnModel.getTotalPreferredWidth();
      }

      return createTableSize(width);
   }

   public Dimension minimumLayoutSize(Container target) {
      if (null == header) return null;
      if (target != header) {
         throw new AWTError("TableHeaderLayout can not be shared");
      }

      FoldedColumnModel columnModel = header.getColumnModel();

      long width = 1;

      if (null != columnModel) {
         // A total min width above Integer.MAX_VALUE is clamped in createTableSize.
         width = columnModel.getTotalMinWidth() ;
      }


      return createTableSize(width);
   }

   public Dimension maximumLayoutSize(Container target) {
      if (null == header) return null;
      if (target != header) {
         throw new AWTError("TableHeaderLayout can not be shared");
      }

      FoldedColumnModel columnModel = header.getColumnModel();

      long width = 1;

      if (null != columnModel) {
         width = columnModel.getTotalMaxWidth();
      }

      return createTableSize(width);
   }

   public float getLayoutAlignmentY(Container target) {return 0.5f;}
   public float getLayoutAlignmentX(Container target) {return 0.5f;}

   /**
    * Marks row positions stale under the same table lock that layoutContainer uses.
    */
   public void invalidateLayout(Container target) {
      if (null != header && null != header.getTable()) {
         GuiTable table = header.getTable();
         ComponentRowModel rowModel = table.getRowModel();
         synchronized(table) {
            rowModel.setPositionValid(false);
         }
      }
   }


   /**
    * Nothing is tracked per component; the header row supplies the components at layout time.
    */
   public void addLayoutComponent(String name, Component comp) {}
   public void removeLayoutComponent(Component comp) {}
   public void addLayoutComponent(Component comp, Object constraints) {}


   protected void layoutRow(
            GuiTable table,
            ComponentTableRow headerRow
            ) {
      ColumnValueTableModel dataModel = table.getDataModel();
      ComponentRowModel rowModel = table.getRowModel();
      FoldedColumnModel columnModel = (FoldedColumnModel) table.getColumnModel();

		if (null == rowModel || null == dataModel || null == columnModel) return;

      int rowHeight = table.getRowHeight();
      int rowHeaderCount = columnModel.getRowHeaderCount();

      int columnCount = dataModel.getColumnCount();

		if (debugLevel >= 30) {
			System.out.println("********************");
			System.out.println("TableHeaderLayout.layoutRow:  columnCount: " + columnCount);
			System.out.println("   componentCount: " + table.getComponentCount());
		}
      // One height per folded line of the column model.
      int[] lineHeight = new int[columnModel.getLineCount()];
      columnCount = 0;

      int col;
      Component comp = null;
      Dimension minSize = null;
      ColumnValue columnValue = null;
      FoldedTableColumn tableColumn = null;
      int defaultHeight = table.getRowHeight();
      // The full height is reset, then raised by unstacked row-header columns with a set minimum
      // size.
      headerRow.setFullHeight(-1);
      headerRow.setPosition(0);

      // Header must at least be same height as rows (based on how
      // the  row was created)

      int line = 0;

      for (int i=0; i < columnModel.getLineCount(); i++) {
         lineHeight[i] = 0;
      }

      columnCount = 0;
      for (col=0; col < dataModel.getColumnCount(); col++) {

         // Unstacked row-header columns span all lines, so their minimum height counts toward the
         // full height rather than one line.
         if (col < rowHeaderCount && !columnModel.isStackRowHeader()) {
            comp = headerRow.getComponents(col);
            if (comp.isMinimumSizeSet()) {
               minSize = comp.getMinimumSize();
               headerRow.updateFullHeight(minSize.height);
            }

         }

            columnValue = dataModel.getColumnValues(col);

            // When this line already holds its quota of columns, the next column starts a new
            // line.
            if (columnCount == columnModel.getColumnsOnLine(line)) {
               line++;
               columnCount = 0;
            }

            // First line over at least as high as cells on left
            if (0 == line && lineHeight[0] < rowHeight) {
               lineHeight[0] = rowHeight;
            }
            comp = headerRow.getComponents(col);

            // What would be the height needed if the header component
            // had a constent height setting:
            int height = defaultHeight;

            // Only a minimum size set on purpose counts, not one derived from the component's
            // contents.
            if (null != comp && comp.isMinimumSizeSet()) { 
               minSize = comp.getMinimumSize();
               if (minSize.height > height) height= minSize.height;
            }

            // Columns past the last line affect no height.
            if (
                  (line < lineHeight.length) && 
                  (lineHeight[line] < height)
               ) lineHeight[line] = height;

            columnCount++;
      }

      // The heights are stored on the header row, where setComponents reads them back by line.
      headerRow.setHeight(lineHeight);
   } 

   protected void setComponents(GuiTable table, ComponentTableRow firstRow, ComponentTableRow headerRow) {

		if (debugLevel >= 30) {
			ColumnValueTableModel dataModel = table.getDataModel();
			int columnCount = dataModel.getColumnCount();

			System.out.println("********************");
			System.out.println("TableHeaderLayout.setComponents:  columnCount: " + columnCount);
			System.out.println("   componentCount: " + table.getComponentCount());
		}

      Component tableComponent, headerComponent;
      int col;

      FoldedColumnModel columnModel = header.getColumnModel();
      boolean stackRowHeader = columnModel.isStackRowHeader();
      int rowHeaderCount = columnModel.getRowHeaderCount();

      int columnCount = headerRow.getComponentCount();

      for (col=0; col < columnCount; col++) {
         tableComponent = firstRow.getComponents(col);

         // Columns with no first-row component, or beyond the column model, keep their old bounds.
         if (
               null != tableComponent &&
               col < headerRow.getComponentCount() &&
               col < columnModel.getColumnCount()
            ) {
            headerComponent = headerRow.getComponents(col);

            FoldedTableColumn tableColumn = (FoldedTableColumn) columnModel.getColumn(col);

            int line = tableColumn.getLine();
            int xPos = tableComponent.getX();
            int yPos = headerRow.getPosition(line);

            if (col > 0 && col < rowHeaderCount && col < columnModel.getLineCount() && stackRowHeader) yPos = headerRow.getPosition(col);

            int width = tableComponent.getWidth();
            int height = headerRow.getHeight(line);

            if (col < rowHeaderCount && !stackRowHeader) {
               height = headerRow.getFullHeight();
            }

				if (debugLevel >= 30) {
					System.out.println("   Header Column{line}  " + col + "{" + line + "}: ");
					System.out.println("      Position " + Integer.toString(xPos) + ", " + 
							Integer.toString(yPos));

					System.out.println("        W & H. " + Integer.toString(width) + ", " + 
							Integer.toString(height)
					);
				}

            headerComponent.setBounds(xPos, yPos, width, height);
         }
      }
   }

   /**
    * Height is the header's own; -1 becomes 1. Width is made positive and clamped, so 3000000000
    * becomes 2147483647.
    */
   protected Dimension createTableSize(long width) {
      int height = header.getHeight();

      if (-1 == height) {
         height = 1;
      }

      // The Dimension width is an int, but the
      // desired table-width may be greater
      // than INTEGER.MAX_VALUE.  Take a chance
      // on making the table smaller than a large
      // width, but with the portal to expand to
      // a larger table in the future:

      long tmp = Math.abs(width);
      if (tmp > Integer.MAX_VALUE) tmp = Integer.MAX_VALUE;

      return new Dimension((int)tmp, height);
   }

   
   // accessor methods
   //************************************************************
   public void setHeader(ComponentTableHeader value) {header =  value;}
   public ComponentTableHeader getHeader() {return header;}

	// WithDebugLevel methods
	//************************************************************
	public int getDebugLevel() {return debugLevel;}
	public void setDebugLevel(int value) {debugLevel = value;}
}
