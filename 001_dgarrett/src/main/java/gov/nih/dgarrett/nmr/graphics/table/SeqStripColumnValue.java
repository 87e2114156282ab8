package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.nmr.graphics.UpdateSeqStripPosition;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.SeqStripList;
import gov.nih.dgarrett.nmr.peak.WithPeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/** 
 * Column whose cells are JTables listing the possible sequential
 * strips for a PeakPick.
 * 
 * Each JTable is stored under a key made of the project name
 * and the ID of the PeakPick.
 */
public class SeqStripColumnValue 
  extends ListTableColumnValue 
  implements  //
    ColumnValue //
  ,
    PropertyChangeListener //
  {


  /** Map of strip lists to a key
   *  
   * Key is project name; when createModelData (Object source) is called
   * this class looks here to get a "template" SeqStripList with 
   * relevant information (but no encapsulated PeakPick).
   */
  protected HashMap <String, SeqStripList> stripListMap = //
    new HashMap <String, SeqStripList> (6);


  /** Used to update peak positions in strips  */
  protected UpdateSeqStripPosition updateSeqPos = null;

  /**
   * Each cell holds a JTable of the peak's possible sequential strips.
   */
  public SeqStripColumnValue () {
    setValueClass (JTable.class);
    setName ("Strip-Table");
    
    // Tables are built with a SeqStripSelection, which updateAllModels then wires up.
    selectionModelClass = SeqStripSelection.class;
  }


  /**
* @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#updateAllModels(javax.swing.JTable, java.lang.Object)
*/
  protected void updateAllModels (JTable jTable, Object source)
throws Exception {
    // The superclass runs first, and the selection model is wired afterwards.
    super.updateAllModels (jTable, source);
    
    getKey (source);

    ListSelectionModel selModel = jTable.getSelectionModel ();

    // Any other selection model type is left as it is.
    if(selModel instanceof SeqStripSelection) {
      SeqStripSelection seqSelModel = (SeqStripSelection)selModel;
      seqSelModel.setJTable (jTable);
      seqSelModel.setUpdateSeqPos (updateSeqPos);
      seqSelModel.setSeqStripColumnValue (this);
      }

    return;

    
    }


  /** No columnValues used in this table */
  protected void updateColumnValues (JComponent component, Object source) {
    
  }
  
  
  /**
   * @param source PeakPick
   * @return list of sequential strips for source
   * 
   * Look up the previously saved JTable for source in componentMap;
   * if its model holds a SeqStripList, refresh and reuse it; otherwise
   * clone the template SeqStripList of the project and attach source
   * to the copy.
   */
  protected List <?> createModelData (Object source) {
    // Debug output at level 30 or higher.
    if (debugLevel >= 30) {
      System.out.println ("SeqStripColumnValue.createModelData:  For "
          +mapKey (source));
      }
    
    // A null source gets an empty list, never null.
    if (null == source) return new ArrayList <Object> ();

    SeqStripList stripList = null;

    String compKey = mapKey (source);
    
    // A scroll pane must already be stored under the peak's key before this is called.
    MinimizableScrollPane minimizableComponent = //
      componentMap.get (compKey);

    JTable jTable = (JTable)minimizableComponent.getComponent ();
    
    // An existing strip list is refreshed and reused, so the table keeps the same list object.
    if (null != jTable 
        && 
        null != jTable.getModel ()
        ) {
      ListTableModel tableModel = (ListTableModel) jTable.getModel ();
      List aList = tableModel.getData ();
      if (null != aList
          &&
          aList instanceof SeqStripList
          ) {
        stripList = (SeqStripList) aList;
        stripList.updateResults ();
      }
    }

    // First use for this peak: copy the project's template. putStripListMap must have registered a
    // template for the project beforehand.
    if (null == stripList) {
      String key = getKey (source);

      SeqStripList defStripList = getStripListMap (key);
      
      // The template is cloned, so the template itself never holds a peak. Only the copy gets the
      // peak's key and the observed peak.
      stripList = (SeqStripList) defStripList.clone ();
      stripList.setIdentKey (mapKey (source));
      stripList.setObservedPeak ((PeakPick) source);

      }
    
    if (debugLevel >= 30) {
      System.out.println ("SeqStripColumnValue.createModelData:  For "
          +mapKey (source));
      System.out.println ("    stripList.size():    "+stripList.size ());
    }
    
    return stripList;
  } // createModelData



  /**
 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#createLabelText(java.util.List, java.lang.Object)
 */
  protected String createLabelText (List data, Object source) {
    StringBuffer sBuff = new StringBuffer ();
    
    // For example, 3 strips for peak 17 give " 3 Possible Sequential Strips for Peak 17 ". A null
    // or empty list uses the "No ... Found" text.
    if (null == data
        ||
        0 == data.size ()
        ) 
      sBuff.append (" No Sequental Strips Found for Peak ");
    else
      sBuff.append (" " + data.size ()+" Possible Sequential Strips for Peak ");
    
    if (null != source) 
      sBuff.append (((PeakPick)source).getID () + " ");
    
    return sBuff.toString ();
    
  }

  /**
* @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#updateSelectionModel(javax.swing.JComponent, java.lang.Object)
*/
  protected void updateSelectionModel (JComponent component, Object source) {
    if (null == component
        ||
        null == source
        || 
        !(component instanceof JTable)) 
      return;

    JTable jTable = (JTable)component;

    ListSelectionModel selectionModel =  jTable.getSelectionModel ();

    // Both tests run, so a model implementing both types gets the peak twice.
    if (selectionModel instanceof PeakAssignSelection) {
      ((PeakAssignSelection)selectionModel).setPeakPick ((PeakPick) source);
      }

    if (selectionModel instanceof WithPeakPick) {
      ((WithPeakPick)selectionModel).setPeakPick ((PeakPick) source);
      }
    
    return;
  } // updateSelectionModel

  

      

  /**
 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#mapKey(java.lang.Object)
 */
  protected String mapKey (Object source) {
    if (null == source) return null;
        
    PeakPick peakPick = (PeakPick) source;

    // A per-peak key: project "p1" with peak 42 gives "p1_42". getKey, below, gives the project
    // name alone.
    return peakPick.getProjectName () + "_" + Integer.toString (peakPick.getID ());

    } // mapKey

  
  /** Key of the template strip list: the project name of the PeakPick */
  protected String getKey (Object source) {
    if (null == source) return null;
    
    return ((PeakPick) source).getProjectName ();
  } // getKey
  
  
/**
* Listen for changes in PeakPick.  When the "assignment" property
* changes, the table model is updated and the cell is redrawn.
*/
 public void propertyChange (PropertyChangeEvent propEvent) {
   Object sourceObj = propEvent.getSource ();

   String propName = propEvent.getPropertyName ();
   
   propEvent.getOldValue ();

   propEvent.getNewValue ();
   
   // Only events from a PeakPick with the "assignment" property are handled. All other events are
   // ignored.
   if (!(sourceObj instanceof PeakPick)
       ) 
     return;
   
   if (propName.equals ("assignment")) {
     PeakPick peakPick = (PeakPick) sourceObj;
     boolean cellChanged = updateTableModel (peakPick);
     
     // The cell is redrawn only when updateTableModel reports a change and a data model is
     // attached.
     if (cellChanged
         &&
         null != dataModel 
         ) {
      int column = this.getColumnIndex ();
      int row = dataModel.getRowAt (peakPick);
      // A negative row or column skips the event; this covers a peak not in the table or a column
      // not yet placed.
      if (0 <= row &&
          0 <= column
          ) 
         dataModel.fireTableCellUpdated (row, column);
     }
     
     return;
   }
   
 } // propertyChange

  public UpdateSeqStripPosition getUpdateSeqPos () {
    return updateSeqPos;
  }


  public void setUpdateSeqPos (UpdateSeqStripPosition value) {
    updateSeqPos = value;
  }

  
  public void clearStripListMap () {
    stripListMap.clear ();
  }
    

  public void putStripListMap (String key, SeqStripList value) {
    // Null keys and values are ignored, so the map never holds nulls.
    if (null == key 
         ||
        null == value
        ) 
      return;
    
    stripListMap.put (key, value);
  }

  
  /**
   * Returns null for a null key or an unregistered project. Keys are project names, as getKey
   * produces.
   */
  public SeqStripList getStripListMap (Object key) {
    if (null == key) return null;
    
    return (SeqStripList) stripListMap.get (key);
  }

  
} // class SeqStripColumnValue
