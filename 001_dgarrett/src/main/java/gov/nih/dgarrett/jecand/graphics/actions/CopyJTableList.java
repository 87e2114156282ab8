package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.WithJTable;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.WithStudy;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.StudyCache;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;

/**
 * Copies the table of the managed column for a peak pick to the system
 * clipboard as aligned text, optionally preceded by the peak position.
 */
public class CopyJTableList extends AbstractAction implements Action, WithStudy, WithDebugLevel
{
   protected ColumnValue managedColumn = null;
   /**
    * Left out of serialization, so a deserialized copy has no study until setStudy is called.
    */
   protected transient Study study = null;
   protected PeakPick peakPick = null;
   protected boolean writePeakPick = true;
   protected int debugLevel = 0;


   /**
    * Constructor for CopyJTableList
    */
   public CopyJTableList()
   {
      super();
   }


   /**
    * Constructor for CopyJTableList
    * @param name
    */
   public CopyJTableList(String name)
   {
      super(name);
   }


   @Override
   public Object clone()
   {
      try
      {
         CopyJTableList ditto = (CopyJTableList)super.clone();

         // A shallow copy that shares study and peakPick, but the copy needs its own column set
         // before it does anything.
         ditto.managedColumn = null;

         return ditto;
      }  //  End try
      catch( CloneNotSupportedException e )
      {
         throw new InternalError();
      }  //  End catch( CloneNotSupportedException e )
   }  //  End Method clone()


   public void setManagedColumn( ColumnValue value )
   {
      managedColumn = value;
   }  //  End Method setManagedColumn(...)


   public ColumnValue getManagedColumn()
   {
      return managedColumn;
   }  //  End Method getManagedColumn()


   /* (non-Javadoc)
    * @see gov.nih.dgarrett.jecand.molecule.WithStudy#setStudy(gov.nih.dgarrett.jecand.molecule.Study)
    */
   @Override
   public void setStudy(Study value)
   {
      study = value;
   }


   /* (non-Javadoc)
    * @see gov.nih.dgarrett.jecand.molecule.WithStudy#getStudy()
    */
   @Override
   public Study getStudy()
   {
      return study;
   }

   public void setPeakPick(PeakPick value)
   {
      peakPick = value;
   }


   public PeakPick getPeakPick()
   {
      return peakPick;
   }


   public void setWritePeakPick(boolean value)
   {
      writePeakPick = value;
   }

   public boolean isWritePeakPick()
   {
      return writePeakPick;
   }  //  End Method isWritePeakPick()

   
   protected void setSystemClipboard( String value )
   {
      // A null value becomes empty text, which empties the clipboard.
      if( null == value )
      {
         value = "";
      }
      
      StringSelection selection = new StringSelection( value );
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents( selection, null);
      
   }  //  End Method setSystemClipboard( ... )
   
   
   /* (non-Javadoc)
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   @Override
   public void actionPerformed(ActionEvent actionEvent)
   {
      if( debugLevel >= 30 )
      {
         System.out.println( "CopyJTableList.actionPerformed:" );
         System.out.println( "   managedColumn: " + ObjectFactory.className( managedColumn ) );
         System.out.println( "   peakPick is a    " + ObjectFactory.className( peakPick ) );
      }
      
      // Without both a column and a peak pick the clipboard is left untouched. An unusable or
      // empty table clears it instead.
      if(    ( null != managedColumn ) 
          && ( null != peakPick ) 
      )
      {
         JTable jTable = null;
         if( managedColumn instanceof WithJTable )
         {
            jTable = ( (WithJTable)managedColumn ).getJTable( peakPick );
         }  //  End if we can get a JTable for the column values
         if( ( null != jTable ) 
               && ( 0 != jTable.getRowCount() ) 
               && ( 0 != jTable.getColumnCount()) 
         )
         {
            int rowCount = jTable.getRowCount();
            int colCount = jTable.getColumnCount();
            if( debugLevel >= 30 )
            {
               System.out.println( "   rowCount:     " + rowCount );
               System.out.println( "   colCount:     " + colCount );
            }
            int maxLength = 0;
            String[] colFormat = new String[ colCount ];
            for( int col = 0; col < colCount; ++col )
            {
               maxLength = 0;
               for( int row = 0; row < rowCount; ++row )
               {
                  Object obj = jTable.getValueAt( row, col );
                  String entry = ( null == obj ) ? "" : obj.toString();
                  
                  if( entry.length() > maxLength )
                  {
                     maxLength = entry.length();
                  }  //  End if we are looking at the a longer string
                  
               }  //  End for every row in this column
               
               // Each column is right-aligned to its longest entry plus one. If the longest is
               // "12.5", the format is "%5s" and "3" prints as four spaces then 3.
               colFormat[ col ] = "%" + String.valueOf( maxLength + 1 ) + "s";
               
            }  //  End for every column
            
            RefParams refParams = null;
            StringBuilder sBuff = new StringBuilder( 1024 );
            // The header is written only with a study, writePeakPick set, and a RefParams in the
            // study cache. If any of these is missing, only the rows are copied.
            if( null != study )
            {
               if( writePeakPick )
               {
                  StudyCache studyCache = study.getStudyCache();
                  // The peak's project name goes into the study cache before RefParams is read
                  // from it.
                  studyCache.setGlobalVariable( "Property", "projectName", peakPick.getProjectName() );
                  refParams = ( RefParams ) studyCache.get( "RefParams" );

               }  //  End if we should write the peakPick info
               
            }  //  End if we have a study to help us with referencing
            if( null != refParams ) 
            {
               int dimCount = refParams.getDimCount();
               // For ID 7, two axes at 8.123 and 120.456 and intensity 123400, the header is "PkID
               // 7   8.123 120.456   1.234e+05 ".
               sBuff.append( "PkID " );
               sBuff.append( String.format( "%3d ", peakPick.getID() ) );
               for( int axis = 0; axis < dimCount; ++axis )
               {
                  AbstractConvert cnvrt = refParams.getData2User( axis );
                  IData1D position = peakPick.getPosition();
                  
                  // Each axis position is converted with that axis's data-to-user converter.
                  double ppm = cnvrt.convertValue( position.doubleValue( axis ) );
                  sBuff.append( String.format( "%7.3f ", ppm ) );

               } //  End for each axis
               sBuff.append( String.format( "%11.3e %n", peakPick.getIntensity() ) );

            }  //  End if we have a refParams instance to help us translate peakPicks
            
            for( int row = 0; row < rowCount; ++row )
            {
               if( null != refParams )
               {
                  // Rows are indented four spaces under the header; without a header they start at
                  // column zero.
                  sBuff.append( "    " );
               }  //  End if we included the peak position info, then leave room for it
               for( int col = 0; col < colCount; ++col )
               {
                  Object obj = jTable.getValueAt( row, col );
                  String entry = ( null == obj ) ? "" : obj.toString();
                  
                  sBuff.append( String.format( colFormat[ col ], entry ) );
                  // The single space plus the one pad character means columns are separated by at
                  // least two spaces.
                  if( col < ( colCount - 1 ) )
                  {
                     sBuff.append( " " );
                  }  //  End if we are not at the end of the line
                  
               }  //  End for the number of columns
               sBuff.append( String.format( "%n" ) );
               
            }  //  End for each row
            
            // Debug output starts at level 30, and level 40 also prints the whole copied text.
            if( debugLevel >= 40 )
            {
               System.out.println( "sBuff:" );
               System.out.println( sBuff.toString() );
            }
            this.setSystemClipboard( sBuff.toString() );
            
         }  //  End if we got a JTable we can use
         else
         {
            this.setSystemClipboard( "" );

         }  //  End else we did not get a good table
         
      }  //  End if we have our component and peak pick

   }  //  End Method actionPerformed(...)


   @Override
   public int getDebugLevel()
   {
      return debugLevel;
   }


   @Override
   public void setDebugLevel( int value )
   {
      debugLevel = value;
   }
   
   

}  //  End class CopyJTableList
