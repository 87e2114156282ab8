/*
 * Holds one sorted string column for each residue of a segment, keyed by residue ID, with the text
 * taken from the residue's monomer as its full name, short name or character code. Setting the
 * study or the segment rebuilds the whole list through initDataModel. The name flags do not
 * trigger a rebuild, so they must be set before the study or segment for the choice to apply.
 */
package gov.nih.dgarrett.jecand.graphics.plotPanel;

import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;

import java.util.Iterator;

public class SegmentTableModel 
      extends ColumnList<String,ColumnRange>
      implements TablePlotModel<String,ColumnRange>
{
   protected boolean useShortName = false;
   protected boolean useFullName = false;
   protected Segment segment = null;
   protected Study study = null;

   /**
    * Without both a study and a segment, the column number itself serves as the name.
    */
   public String columnName( int columnID )
   {
      if ( ( null == study ) || ( null == segment ) )
      {
         return ( String.valueOf( columnID ) );
      }

      Residue residue = segment.get( columnID );
      return ( study.residueName( residue ) );
   }

   protected void initDataModel()
   {
      // Clearing first means a missing study or empty segment leaves the model empty rather than
      // holding the previous segment's residues.
      clear();

      if ( ( null == segment ) || ( 0 == segment.size() ) ||
            ( null == study ) )
      {
         return;
      }

      Iterator iter = segment.iterator();
      while ( iter.hasNext() )
      {
         Residue residue = (Residue)( iter.next() );
         int resID = residue.getResID();
         Monomer monomer = study.getMonomer( residue );
         ColumnRange<String,ColumnRange> data;

         // The full name takes priority over the short name, and the character code is used when
         // neither flag is set.
         if ( useFullName )
         {
            data = new ColumnRange<String,ColumnRange>( resID, 
                  monomer.getFullName() );
         }
         else if ( useShortName )
         {
            data = new ColumnRange<String,ColumnRange>( resID, 
                  monomer.getShortName() );
         }
         else
         {
            data = new ColumnRange<String,ColumnRange>( resID, 
                  monomer.getCharCode() );
         }

         add( data );
      }
   }

   public void setStudy( Study value )
   {
      study = value;
      initDataModel();
   }

   public Study getStudy()
   {
      return( study );
   }

   public void setSegment( Segment value )
   {
      segment = value;
      initDataModel();
   }

   public Segment getSegment()
   {
      return( segment );
   }

   /**
    * Turning one name flag on turns the other off; turning it off leaves the other unchanged.
    */
   public void setUseFullName( boolean value )
   {
      useFullName = value;
      if ( useFullName )
      {
         useShortName = false;
      }
   }

   public boolean isUseFullName()
   {
      return ( useFullName );
   }

   public void setUseShortName( boolean value )
   {
      useShortName = value;
      if ( useShortName )
      {
         useFullName = false;
      }
   }

   public boolean isUseShortName()
   {
      return ( useShortName );
   }
}
