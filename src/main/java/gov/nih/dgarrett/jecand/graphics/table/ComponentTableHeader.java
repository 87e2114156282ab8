/*
 * Draws the header above a GuiTable as one ComponentTableRow whose cells are child components laid
 * out by TableHeaderLayout, one per table column, stacked across one or more lines. newComponents
 * rebuilds every cell as a JLabel taken from the table's column names, using the first data row to
 * decide between vertical and normal text. Line heights and positions come from headerRow;
 * paintGrid draws grid lines from them and from the FoldedColumnModel before the children paint.
 * setTable must be called first, because nearly every method returns early or gives -1 while table
 * is null.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import oreilly.graphics.VTextIcon;

/** Table Header implemented as a row of constant height line(s).
 */
public class ComponentTableHeader extends JPanel  implements WithDebugLevel {
    /**
     * Holds the header cells and line heights; y values are measured from the top of the header.
     */
    protected ComponentTableRow  headerRow= null; // { y }
    protected GuiTable table= null;
    protected int debugLevel= 0;    
    
    public ComponentTableHeader() {
        super();
        TableHeaderLayout newLayout= new TableHeaderLayout( this);
        this.setLayout( newLayout);
        this.setMinimumSize( new Dimension( 200, 16));
    }

    /**
     * Overrides JComponent.getHeight to return the header row's full height, or -1 without a row,
     * rather than the panel's bounds.
     */
    public int getHeight() {
        if (null == this.headerRow) {
            return -1;
        }
        return this.headerRow.getFullHeight();
    }
    
    public int getHeight( int line) {
        if (null == this.headerRow) {
            return -1;
        }
        
        return this.headerRow.getHeight( line);
    }
    
    public int getPosition( int line) {
        if (null == this.headerRow) {
            return -1;
        }
        return this.headerRow.getPosition( line);
    }

    public Component getComponentAt( int column) {
        if (null == this.headerRow) {
            return null;
        }
        
        return this.headerRow.getComponents(column);
    }
    
    /**
     * A null component is ignored, so this cannot empty a cell; the old child is removed first so
     * the panel's children match the row's cells.
     */
    public void  setComponentAt( int column, Component value) {
        if (null == value) {
            return;
        }
  
        if (null == this.headerRow) {
            return;
        }
        
        // Remove old component
        Component  prevComp= this.headerRow.getComponents( column);
        if (null != prevComp) {
            remove( prevComp);
        }
        
        // Set new Component
        add( value);
        this.headerRow.setComponents( column, value);
    }
    
    public void  clear() {
        if (null == this.headerRow) {
            removeAll();
            return;
        }
        
        // The column count is read before the reset, because clearing leaves the components array
        // in place and only nulls its entries.
        int componentCount= this.headerRow.getComponentCount();

	// clear row member data
        this.headerRow.setFullHeight( -1);
        this.headerRow.setHeight( null);
        this.headerRow.setSeparatorHeight( 0);
        this.headerRow.setPosition( 0);
        for (int col= 0; col < componentCount; col++) {
          this.headerRow.setComponents( col, null);
        }
        removeAll();
    }

    public void  newComponents() {
        // Needs a table, a row model, at least one column and, below, a first data row whose cells
        // choose the label style.
        if ((null == this.table)||(null == this.table.getRowModel())||(0 == this.table.getColumnCount())) {
            return;
        }        
        
        ComponentRowModel  rowModel= this.table.getRowModel();
        ComponentTableRow row= rowModel.getRow( 0);
        if (null == row) {
            return;
        }
        
        clear();
        // Replaces headerRow when the column count has changed, so the loop below runs once per
        // current column.
        checkHeaderRow();
        if (null == this.headerRow) {
            return;
        }
        
        // Get Row Header Count
        int rowHeaderCount= 1;
        FoldedColumnModel columnModel= getColumnModel();
        if (null != columnModel) {
          rowHeaderCount= columnModel.getRowHeaderCount();
        }
        
        int componentCount= this.headerRow.getComponentCount();
        for (int col= 0; col < componentCount; col++) {
            String columnName= this.table.getColumnName( col);
            JLabel label= AbstractColumnValue.newJLabel( columnName);
            
            Component  comp= row.getComponents( col);
            // If the first data row's cell in this column is a JLabel with a vertical-text icon,
            // the header cell is drawn the same way, as an icon with no text; its minimum size is
            // the icon's size.
            if ((null != comp)&&(comp instanceof JLabel)) {
                Icon icon= ((JLabel)comp).getIcon();
                if ((null != icon)&&(icon instanceof VTextIcon)) {
                    label.setText( null);
                    icon= new VTextIcon( label, columnName, 1);  // Simpler to Create New
                    label.setIcon( icon);
                    label.setIconTextGap( 0);
                    label.setMinimumSize( new Dimension( icon.getIconWidth(), icon.getIconHeight()));
                }
            }
            
            // Set Alignment (if not default)
            ColumnValueTableModel dataModel= this.table.getDataModel();
            if ( (null != dataModel)&&(null != dataModel.getColumnValues( col))) {
                ColumnValue  columnValue= dataModel.getColumnValues( col);
                label.setHorizontalAlignment( columnValue.getAlignment());
            }
            
            // Row-header columns are centred vertically and the rest hug the top of their line.
            if (col < rowHeaderCount) {
                label.setVerticalAlignment( SwingConstants.CENTER);
                
            } else {
                label.setVerticalAlignment( SwingConstants.TOP);
            }
            
            setComponentAt( col, label);
        }
        
        // Perform Layout
        LayoutManager layout= getLayout();
        if (null != layout) {
          layout.layoutContainer( this);
        }
    }
    
	 /** @param y distance from top of header
	  *	 @return the line index at y or -1 if not found
	  */
   public int getLineIndex( int y) {
    if ((null == this.headerRow)||(null == this.headerRow.getHeight())) {
      return -1;
    }

    int position= 0;
  	int[]  lineHeight= this.headerRow.getHeight();
    // Negative y prints diagnostics even at debug level 0.
    if (y < 0) {
        System.out.println("ComponentTableHeader.getLineIndex:  Returning -1");
        System.out.println("         y is: " + y);
        System.out.println("   fullHeight: " + getHeight());
      
      for (int line= 0; line < lineHeight.length; line++) {
        System.out.println("   height["+ line+ "]: " + getHeight( line));
      }
      return -1;
    }

  	for (int line= 0; line < lineHeight.length; line++) {
  	   position += lineHeight[line];
       if (y <= position) {
          return line;
       }
    }
    
    if (this.debugLevel >= 30) {
      System.out.println("ComponentTableHeader.getLineIndex:  Returning -1");
      System.out.println("         y is: " + y);
      System.out.println("   fullHeight: " + getHeight());
      
      for (int line= 0; line < lineHeight.length; line++) {
        System.out.println("   height["+ line+ "]: " + getHeight( line));
      }
    }
    return -1;
  }
  
  protected void checkHeaderRow() {
      if (null == this.table) {
        return;
      }

     int columnCount= this.table.getColumnCount();
     if (columnCount > 0) {
       // The replacement row has no line heights and a full height of -1, and the previous
       // components are not carried over.
       if ((null == this.headerRow) || (columnCount != this.headerRow.getComponentCount())) {
          ComponentTableRow  newHeader= new ComponentTableRow( columnCount);
          if ((null != this.headerRow)&&(this.headerRow.getComponentCount() > 0)) {
              // ToDo Save previous components
          }
          setHeaderRow( newHeader);
       }
    }
  }
  
  public void  setTable( GuiTable value) {
    this.table= value;
  }

  public GuiTable  getTable() {
    return this.table;
  }

  public FoldedColumnModel getColumnModel() {
    if (null == this.table) {
      return null;
    }
    return (FoldedColumnModel)this.table.getColumnModel();
  }

  /**  @return column or -1 if not known
   */
  public int columnAtPoint( Point point) {
    if (null == this.table) {
      return -1;
    }
    FoldedColumnModel columnModel= (FoldedColumnModel)this.table.getColumnModel();
    int x = point.x;
    int line= getLineIndex( point.y);
    // A y outside every line passes -1 as the line to the column model.
    return columnModel.getColumnIndexAtX( x, line);
  }
  
  public void  setHeaderRow( ComponentTableRow value) {
    this.headerRow= value;
  }

  public ComponentTableRow  getHeaderRow() {
    return this.headerRow;
  }

  protected void paintGrid( Graphics g)  {
    if ((null == this.table) || (null == this.headerRow)) {
      return;
    }

    FoldedColumnModel columnModel= getColumnModel();
    if (null == columnModel) {
      return;
    }

    g.setColor( this.table.getGridColor());

    // cMin stays 0, so the row-header test below reduces to whether any row-header columns exist.
    int  cMin= 0;
    int  cMax= this.table.getColumnCount() - 1;
        if (this.debugLevel >= 30) {
            System.out.println("ComponentTableHeader.paintGrid:  gridColor= " + this.table.getGridColor());
            System.out.println("   showHorizontal: " + this.table.getShowHorizontalLines());
            System.out.println("    showVertitcal: " + this.table.getShowVerticalLines());
            System.out.println("     [cMin, cMax]: [ " + cMin + ", " + cMax + " ]");
            System.out.println("      headerWidth: " + columnModel.getRowHeaderWidth());
            System.out.println("   rowHeaderCount: " + columnModel.getRowHeaderCount());
        }
    
    int  lineWidth;
    
    // Paint the grid
    if (this.table.getShowHorizontalLines()) {
        int fullWidth= columnModel.getTotalColumnWidth();
        lineWidth= columnModel.getTotalColumnWidth();
        int y= 0;
        int x = 0;
        // When row headers are not stacked they span the full header height, so horizontal lines
        // start right of the row-header width.
        if (!columnModel.isStackRowHeader() && (cMin < columnModel.getRowHeaderCount())) {
            x = columnModel.getRowHeaderWidth();
            lineWidth = fullWidth-x;
        }

        // Draw Below each line
        int lineCount= columnModel.getLineCount();
        int rowSeparatorHeight= this.table.getRowSeparatorHeight();
        // With a table row separator the last line's divider is left out here, because the closing
        // line below covers it.
        if ((rowSeparatorHeight > 0) && (lineCount >= 1)) {
            lineCount--;
        }

        for (int line= 0; line < lineCount; line++) {
            // Set 1 pixel off, to account for height ( drawLine paints under)
            y = this.headerRow.getPosition( line) + this.headerRow.getHeight( line);
if (this.debugLevel >= 50) {
    System.out.println("  *********************************");
    System.out.println("ComponentTableHeader.paintGrid: Horizontal  At line  " + line);
    System.out.println("   g.drawLine( " + (x-1) + ", " + (y-1)+", " + (x + lineWidth - 1) + ", " + ( y-1) + " )");
    System.out.println();
}
            g.drawLine( x, y - 1, x + lineWidth, y - 1);
        }

        // Draw below last line
        y= this.headerRow.getPosition() + this.headerRow.getFullHeight() - 1;
        g.drawLine( 0, y, fullWidth, y);
    }

    if (this.table.getShowVerticalLines()) {
        boolean  isLeftToRight= getComponentOrientation().isLeftToRight();

        // Draw Vertical Lines for Each Column
        for (int column= cMin; column <= cMax; column++) {
            int line= columnModel.getLine( column);
            FoldedTableColumn foldedColumn= (FoldedTableColumn)columnModel.getColumn( column);

            // The line sits at the column's right edge for left-to-right orientation and at its
            // left edge otherwise.
            int x = foldedColumn.getPosition();
            if (isLeftToRight) {
                x += foldedColumn.getWidth();
            }

            int y = this.headerRow.getPosition( line);
            int height = this.headerRow.getHeight( line);
            // A stacked row-header column uses the line with its own index; an unstacked one keeps
            // its line's top but runs the full header height.
            if (column < columnModel.getRowHeaderCount()) {
                if (columnModel.isStackRowHeader() && (column < columnModel.getLineCount())) {
                    y = this.headerRow.getPosition( column);
                    height = this.headerRow.getHeight( column);
                } else if (!columnModel.isStackRowHeader()) {
                    height = this.headerRow.getFullHeight();
                }
            }
if (this.debugLevel >= 50) {
    System.out.println("  *********************************");
    System.out.println("ComponentTableHeader.paintGrid: Vertical At Column{line} " + column + "{" + line + "}");
    System.out.println("   g.drawLine( " + (x-1) + ", " + y + ", " + (x-1) + ", " + (y+height-1) + " )");
    System.out.println();
}

            g.drawLine( x, y, x, y + height - 1);
        }

    }
  }

  /**  Paint child components
   */
  protected void 	paintChildren(Graphics g)  {
    // The grid is painted first so the child labels draw on top of it; the colour is then reset to
    // the table's foreground for the children.
    paintGrid( g);
    
    g.setColor( ((JComponent)this.table).getForeground());
    
    super.paintChildren( g);
  }
  
  /**  Implement WithDebugLevel
   */
  public int getDebugLevel() {
    return this.debugLevel;
  }

  /**  Implement WithDebugLevel
   */
  public void setDebugLevel( int value) {
    this.debugLevel= value;
  }
  
}
