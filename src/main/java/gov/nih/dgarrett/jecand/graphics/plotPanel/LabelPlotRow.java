/*
 * Turns the model's string columns into a row of JLabels, centred by default, laid out with the
 * parent panel's column geometry. createGuiBox iterates the model over the requested column range
 * and copies each entry's start, end and value into a new labelled column, keeping the full
 * extents of clipped entries. setAlignment later restyles the labels in the boxes held in the
 * inherited boxesForLine list instead of rebuilding them.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.graphics.GuiBox;

import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LabelPlotRow 
      extends AbstractTablePlotRow
      implements TablePlotRow
{
   /**
    * Horizontal alignment applied to every label; it is always one of the SwingConstants values
    * that setAlignment accepts.
    */
   protected int alignment = SwingConstants.CENTER;

   public LabelPlotRow()
   {
      this((TablePlotPanel)null);
   }

   public LabelPlotRow( TablePlotPanel myParent )
   {
      setParent( myParent );
   }

   public void importProperties()
   {
   }

   public void exportProperties()
   {
   }

   /**
    * Returns null until the model, range and parent are all set. A range with no model entries
    * yields a row with no columns.
    */
   protected GuiBox createGuiBox( ColumnRange columnRange )
   {
      if ( ( null == model ) || ( null == columnRange ) ||
            ( null == parent ) )
      {
         return ( null );
      }

      ColumnList<JLabel,ColumnRange> columns = 
            new ColumnList<JLabel,ColumnRange>();

      Iterator<ColumnRange<String,ColumnRange>> iter = 
            model.iterator( columnRange );
      while ( iter.hasNext() )
      {
         ColumnRange<String,ColumnRange> dataColumn = iter.next();
         String dataValue = dataColumn.getValue();
         ColumnModel<JLabel,ColumnRange> column;

         // Clipped entries also become TruncatedColumnRange and carry their full start and end
         // alongside the clipped start and end set below.
         if ( dataColumn instanceof TruncatedColumnRange<?,?> )
         {
            TruncatedColumnRange<String,ColumnRange> dataTruncated = 
                  (TruncatedColumnRange<String,ColumnRange>)dataColumn;
            TruncatedColumnRange<JLabel,ColumnRange> truncated = 
                  new TruncatedColumnRange<JLabel,ColumnRange>();
            truncated.setFullStart( dataTruncated.getFullStart() );
            truncated.setFullEnd( dataTruncated.getFullEnd() );
            column = truncated;
         }
         else
         {
            column = new ColumnRange<JLabel,ColumnRange>();
         }

         JLabel aLabel = new JLabel( dataValue );
         aLabel.setHorizontalAlignment( alignment );
         column.setValue( aLabel );
         column.setStart( dataColumn.getStart() );
         column.setEnd( dataColumn.getEnd() );
         columns.add( column );
      }

      GuiBoxRow<JLabel> guiBox = new GuiBoxRow<JLabel>( 0 );
      guiBox.setColumnOrigin( columnRange.getStart() );
      guiBox.setColumnWidth( parent.getColumnWidth() );
      guiBox.setColumnSeparator( parent.getColumnSeparator() );
      // Two spaces stand in for a missing row label, so the label area still gets a JLabel.
      if ( null != label )
      {
         guiBox.setLabel( new JLabel( label ) );
      }
      else
      {
         guiBox.setLabel( new JLabel( "  " ) );
      }
      if ( null != font )
      {
         guiBox.setFont( font );
      }
      else
      {
         guiBox.setFont( parent.getFont() );
      }

      Dimension parentBoxSize = parent.getBoxSize();

      Dimension rowBoxSize;
      // A height of zero or less means the parent's default row height, and the width is the
      // parent box width less 10, as in the header row.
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

   public int getAlignment()
   {
      return ( alignment );
   }

   /**
    * Ignores the current value and any value other than LEFT, RIGHT, CENTER, LEADING or TRAILING.
    * Labels in cached boxes are updated in place, boxes that are not GuiBoxRow are skipped, and
    * labels built later pick up the new field value.
    */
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

         for ( GuiBox guiBox : boxesForLine )
         {
            if ( guiBox instanceof GuiBoxRow<?> )
            {
               ColumnList<JLabel,ColumnRange> columns = 
                     ((GuiBoxRow<JLabel>)guiBox).getColumns();

               for ( ColumnModel<JLabel,ColumnRange> column : columns )
               {
                  JLabel aLabel = column.getValue();
                  if ( null != aLabel )
                  {
                     aLabel.setHorizontalAlignment( alignment );
                  }
               }
            }
         }
      }
   }
}
