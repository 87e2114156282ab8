package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.event.PeakPickEvent;
import gov.nih.dgarrett.nmr.peak.event.PeakPickListener;

import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Class to store a list of peaks in a JTable.
 */
public class PeakPickTableModel extends ListTableModel 
  implements //
    TableModel //
  ,
    WithDebugLevel //
  ,
    PeakPickListener // listen for PeakPickEvents
  {
  


  /** 
   * Listen for peak picking.
   */
  public void reportPeak (PeakPickEvent e) {
    // Null events and events without a peak are ignored.
    if (null == e) return;
    
    PeakPick peakPick = e.getPeakPick ();
    if (null == peakPick) return;

    // A peak reported again is removed first, so the list never holds it twice.
    if (data.contains (peakPick)) deleteData (peakPick);

    putData (peakPick);
    
  } // reportPeak

  
  /**
   * Listen for property changes.  "bulkEdit" changes from a DataServer
   * are ignored; all others are passed on to the superclass.
   */
  public void propertyChange (PropertyChangeEvent propEvent) {
    Object sourceObj = propEvent.getSource ();

    String propName = propEvent.getPropertyName ();

    // Debug output at level 20 or higher.
    if (debugLevel >= 20) {
      System.out.println ("PeakPickTableModel.propertyChange:  "+propName);
      System.out.println ("   this is a      "+ObjectFactory.className (this));
      System.out.println ("   isDispatchThread   "+SwingUtilities.isEventDispatchThread ());
      System.out.println ("   sourceObj is a "+ObjectFactory.className (sourceObj));
      }

    // Only "bulkEdit" coming from a DataServer is dropped. The same property name from any other
    // source still reaches the superclass.
    if (sourceObj instanceof DataServer
        &&
        propName.equals ("bulkEdit")
        ) 
      return;

    super.propertyChange (propEvent);
    
    
  } // propertyChange
  

  
} // class PeakPickTableModel
