/*
 * Builds the header row of a table plot from two parts: an optional row of column labels, made by
 * the inherited LabelPlotRow logic, and a row of column ID numbers placed every idShowInterval
 * columns. createGuiBox asks for both rows and stacks them in a StackedGuiBox, with the ID row
 * first or last as idAboveLabel says. When only one row exists it returns that row alone, and when
 * neither exists it returns null. Both rows take the parent panel's column width, separator and
 * box size, so a parent must be set before any box is built.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.StackedGuiBox;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LabelPlotHeader 
      extends LabelPlotRow 
      implements TablePlotHeader
{
   /**
    * Font for the ID numbers. When null, the row font or else the parent's font is used, two
    * points smaller if the label row is also shown.
    */
   protected Font idFont = null;
   protected boolean atTop = true;
   protected boolean showID = true;
   /**
    * Spacing between numbered columns. It must be positive, because createIDGuiBox divides by it.
    */
   protected int idShowInterval = 5;
   protected boolean showColumnLabel = true;
   protected boolean idAboveLabel = true;
 
   public LabelPlotHeader()
   {
      this((TablePlotPanel)null);
   }

   public LabelPlotHeader( TablePlotPanel myParent )
   {
      setParent( myParent );
   }

   public void importProperties()
   {
   }

   public void exportProperties()
   {
   }

   protected GuiBox createGuiBox( ColumnRange columnRange )
   {
      if ( ( null == model ) || ( null == columnRange ) ||
            ( null == parent ) )
      {
         return ( null );
      }

      GuiBoxRow labelGuiBox = (GuiBoxRow)createLabelGuiBox( columnRange );
      GuiBoxRow idGuiBox = (GuiBoxRow)createIDGuiBox( columnRange );

      if ( ( null == labelGuiBox ) || ( null == idGuiBox ) )
      {
         if ( null == idGuiBox )
         {
            return ( (GuiBox)labelGuiBox );
         }
         if ( null == labelGuiBox )
         {
            return ( (GuiBox)idGuiBox );
         }
         return ( null );
      }

      StackedGuiBox<GuiBoxRow> guiBox =
            new StackedGuiBox<GuiBoxRow>( 1 );

      if ( idAboveLabel )
      {
         guiBox.addBoxes( idGuiBox );
      }
      if ( null != labelGuiBox )
      {
         guiBox.addBoxes( labelGuiBox );
      }
      if ( !idAboveLabel )
      {
         guiBox.addBoxes( idGuiBox );
      }

      return ( (GuiBox)guiBox );
   }

   protected GuiBox createLabelGuiBox( ColumnRange columnRange )
   {
      if ( showColumnLabel && 
            ( null != model ) && ( null != columnRange ) &&
            ( null != parent ) )
      {
         return ( super.createGuiBox( columnRange ) );
      }

      return ( null );
   }

   protected GuiBox createIDGuiBox( ColumnRange columnRange )
   {
      if ( !showID || ( null == model ) || ( null == columnRange ) ||
            ( null == parent ) )
      {
         return ( null );
      }

      Font useFont;
      if ( null != idFont )
      {
         useFont = idFont;
      }
      else
      {
         Font labelFont;
         if ( null != font )
         {
            labelFont = font;
         }
         else
         {
            labelFont = parent.getFont();
         }
         if ( showColumnLabel )
         {
            // For example, a 12-point label font gives 10-point ID numbers.
            float size = (float)( labelFont.getSize2D() - 2.0 );
            useFont = labelFont.deriveFont( size );
         }
         else
         {
            useFont = labelFont;
         }
      }

      ColumnList<JLabel,ColumnRange> columns = 
            new ColumnList<JLabel,ColumnRange>();
      int lastColumn = columnRange.getEnd();
      int firstColumn = columnRange.getStart();
      // Rounds the start up to the next multiple of the interval so that IDs fall on multiples of
      // it; for example, start 7 with interval 5 gives 10.
      if ( ( 0 != firstColumn % idShowInterval ) )
      {
         firstColumn = idShowInterval * ( 1 + (firstColumn/idShowInterval) );
      }

      // Half-width of each ID cell in columns: 2 for intervals of 5 or more, 1 for 3 or 4, and 0
      // otherwise, so neighbouring cells never overlap.
      int offset = 0;
      if ( idShowInterval >= 5 )
      {
         offset = 2;
      }
      else if ( idShowInterval >= 3 )
      {
         offset = 1;
      }

      for ( int columnID = firstColumn; columnID <= lastColumn; 
            columnID += idShowInterval )
      {
         ColumnModel<JLabel,ColumnRange> column = 
               new ColumnRange<JLabel,ColumnRange>();
         JLabel aLabel = new JLabel( String.valueOf( columnID ) );
         aLabel.setFont( useFont );
         aLabel.setHorizontalAlignment( SwingConstants.CENTER );
         column.setValue( aLabel );
         // The span is clamped so that no cell starts before the range start. With start 10 and
         // interval 5, ID 10 covers only 10..10 and ID 15 covers 13..17; the end side is not
         // clamped.
         int span = Math.min( offset, columnID - columnRange.getStart() );
         column.setStart( columnID - span );
         column.setEnd( columnID + span );
         columns.add( column );
      }

      GuiBoxRow<JLabel> guiBox = new GuiBoxRow<JLabel>( 0 );
      guiBox.setColumnOrigin( columnRange.getStart() );
      guiBox.setColumnWidth( parent.getColumnWidth() );
      guiBox.setColumnSeparator( parent.getColumnSeparator() );
      // The row's own label appears on the ID row only when the label row is hidden; otherwise two
      // spaces keep the label area filled.
      if ( ( null != label ) && !showColumnLabel )
      {
         guiBox.setLabel( new JLabel( label ) );
      }
      else
      {
         guiBox.setLabel( new JLabel( "  " ) );
      }
      guiBox.setFont( useFont );

      Dimension parentBoxSize = parent.getBoxSize();

      Dimension rowBoxSize;
      // A height of zero or less falls back to the parent's default row height, and the width is
      // always the parent box width less 10.
      if ( height <= 0 )
      {
         rowBoxSize = new Dimension( parentBoxSize.width - 10,
               parent.getDefRowHeight() );
      }
      else
      {
         rowBoxSize = new Dimension( parentBoxSize.width - 10,
               height );
      }
      guiBox.setBoxSize( rowBoxSize );

      guiBox.setColumns( columns );

      return ( (GuiBox)guiBox );
   }

   public void setAlignment( int value )
   {
      if ( ( value != alignment ) &&
            ( ( SwingConstants.LEFT == value ) ||
            ( SwingConstants.RIGHT == value ) ||
            ( SwingConstants.CENTER == value ) ||
            ( SwingConstants.LEADING == value ) ||
            ( SwingConstants.TRAILING == value ) ) )
      {
         alignment = value;

         // With both rows shown, the cached boxes are discarded and the parent rebuilds the panel,
         // so new boxes are built with the new alignment.
         if ( showID && showColumnLabel )
         {
            purgeCache();
            if ( null != parent )
            {
               parent.updateContainer();
               parent.buildPanel();
            }
         }
         else
         {
            super.setAlignment( value );
         }
      }
   }

   /**
    * The setters below only store the value and do not purge existing boxes, so a change shows up
    * the next time boxes are created.
    */
   public void setIDFont( Font value )
   {
      idFont = value;
   }

   public Font getIDFont()
   {
      return( idFont );
   }

   public void setAtTop( boolean value )
   {
      atTop = value;
   }

   public boolean isAtTop()
   {
      return ( atTop );
   }

   public void setShowID( boolean value )
   {
      showID = value;
   }

   public boolean isShowID()
   {
      return ( showID );
   }

   public void setIdShowInterval( int value )
   {
      idShowInterval = value;
   }

   public int getIdShowInterval()
   {
      return ( idShowInterval );
   }

   public void setShowColumnLabel( boolean value )
   {
      showColumnLabel = value;
   }

   public boolean isShowColumnLabel()
   {
      return ( showColumnLabel );
   }

   public void setIdAboveLabel( boolean value )
   {
      idAboveLabel = value;
   }

   public boolean isIdAboveLabel()
   {
      return ( idAboveLabel );
   }
}
