/*
 * Keeps a table whose rows are moieties of the study, reached from each Shift through its atom id.
 * Adding, removing or changing a shift becomes a row refresh, insert, delete or full data change.
 * The study must be set before shifts arrive. As a property listener, a DataServer "bulkEdit" of
 * true clears the rows and false rebuilds them from the server. All other events go to the
 * superclass handler.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.Shift;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class ShiftTableModel 
       extends ListTableModel implements TableModel, WithDebugLevel, PropertyChangeListener {
   
   protected Study study = null;
   
   /**
    * Resolves the shift to its moiety. If the moiety still has a row, that row is only refreshed
    * and true is returned, with no delete. Only a moiety that getRowAt cannot find (row -1)
    * reaches doDeleteData, so a successful delete there fires fireTableDataChanged rather than a
    * row event.
    */
   public boolean deleteData(Object element){ 
      if (debugLevel >= 20) { 
         System.out.println("ShiftTableModel.deleteData At top");
         System.out.println("   element is a " + ObjectFactory.className(element));
         System.out.println("   element "      + element);
      }
      if (null == data || 0 == data.size() || element == null || !(element instanceof Shift))
         return false;
    
      Atom atom = study.getAtom(((Shift)element).getId());
      
      if (debugLevel >= 20)  {
         System.out.println("   atom:   " + study.atomName(atom));
      }
      Moiety moiety =  study.getMoiety(atom);
      if (null == moiety) 
         return false;
    
      int row = this.getRowAt(moiety);
      if (-1 != row) {
         if (debugLevel >= 20) { 
            System.out.printf("   B4 fireTableRowsUpdated(%1d, %1d)%n", row, row);
            if ( this instanceof BackboneAssignTableModel) { 
               ((BackboneAssignTableModel)this).printRow(-1, 16270L);
            }
         }
         this.fireTableRowsUpdated(row, row);
         if (debugLevel >= 20) { 
            System.out.printf("   Aftr fireTableRowsUpdated(%1d, %1d)%n", row, row);
            if ( this instanceof BackboneAssignTableModel) { 
               ((BackboneAssignTableModel)this).printRow(-1, 16270L);
            }
         }
         return true;
      }

      int dataSize = data.size();
      
      boolean modified = this.doDeleteData(moiety);
      if (debugLevel >= 20) { 
         System.out.printf("   deleted moiety  #" + moiety.getId() );
         if ( this instanceof BackboneAssignTableModel) { 
            ((BackboneAssignTableModel)this).printRow(-1, 16270L);
         }
      }
         
      if (modified) {
         if (row >= 0 && row < dataSize) { 
            this.fireTableRowsDeleted(row,row);
         }
         else { 
            this.fireTableDataChanged();
         }
      }
      
      
      return modified;
   }

   /**
    * If the shift's moiety already has a row, leftover column values at that row are pruned and
    * the row is refreshed, returning true. Otherwise the data is pruned and the moiety is added
    * through doPutData. The method returns whether doPutData changed the data.
    */
   public boolean putData(Object element) {
      if (debugLevel >= 20) { 
         System.out.println("ShiftTableModel.putData At top");
         System.out.println("   data is a    " + ObjectFactory.className(data));
         System.out.println("   element is a " + ObjectFactory.className(element));
         System.out.println("   element:    "   + element);
         if ( this instanceof BackboneAssignTableModel) { 
            ((BackboneAssignTableModel)this).printRow(-1, 16270L);
         }
      }
      
      if (null == data || null == element  || !(element instanceof Shift))
         return false;
      
      Atom atom = study.getAtom(((Shift)element).getId());
      Moiety moiety = study.getMoiety(atom);
      
      if (debugLevel >= 20) { 
         System.out.println("   atom:   " + study.atomName(atom));
         System.out.println("   moietyID:    " + (null ==  moiety ? 
                                        "<null>" : Long.valueOf(moiety.getId())));
      }
      
      if (null == moiety)
         return false;

      boolean modified = false;

      int row = this.getRowAt(moiety);
      if (-1 != row) {
         pruneListTableColumnValue(row,row); // prune any accumulated garbage at this row
         if (debugLevel >= 20) {
            System.out.println("   B4 fireTableRowsUpdated, row:  " + row);
            if ( this instanceof BackboneAssignTableModel) { 
               ((BackboneAssignTableModel)this).printRow(-1, 16270L);
            }
         }
         this.fireTableRowsUpdated(row, row);
         if (debugLevel >= 20) { 
            System.out.println("   After fireTableRowsUpdated, row:  " + row);
            if ( this instanceof BackboneAssignTableModel) { 
               ((BackboneAssignTableModel)this).printRow(-1, 16270L);
            }
         }
         return true;
      }

      pruneData(); // prune any accumulated garbage
      modified = false;
      
      if (-1 == row) {
         modified = this.doPutData(moiety);
         // The row is looked up again after inserting because doPutData decides where the moiety
         // lands; the insert event needs that index.
         row = this.getRowAt(moiety);
      }
      else {
         modified = this.doPutData(row,moiety);
      }

      if (debugLevel >= 20) {
         System.out.println("   modified:     " + modified);
      }

      if (modified) {
         
         if (debugLevel >= 20) {
            System.out.println("   row:     " + row);
            System.out.println("   fireTableRowsInserted or fireTableDataChanged");
         }

         // For example, a moiety placed at row 5 of 6 fires fireTableRowsInserted(5, 5); a missing
         // or out-of-range index falls back to a full data change.
         if (row >= 0 && row < data.size()) { 
            this.fireTableRowsInserted(row, row);
         }
         else { 
            this.fireTableDataChanged();
         }
      }
      
      if (debugLevel >= 30)    
         System.out.println("   moiety: " + moiety);
      
      return modified;
   }

   
   /**
    * A null old element means the new one is used to find the moiety. The old shift goes through
    * deleteData only if its moiety is in the data, and then the new shift goes through putData.
    * Returns true whenever the old moiety resolves, whatever those two calls report.
    */
   public boolean updateData(Object oldElement, Object newElement){
      if (debugLevel >= 20) {
         System.out.println("ShiftTableModel.updateData At top");
         System.out.println("   oldElement is a " + ObjectFactory.className(oldElement));
         System.out.println("   newElement is a " + ObjectFactory.className(newElement));
      }
      
      if (null == oldElement) {
         oldElement = newElement;
      }
      
      if (null == data || null == oldElement || !(oldElement instanceof Shift))
         return false;
      
      Atom atom = study.getAtom(((Shift)oldElement).getId());
      Moiety moiety = study.getMoiety(atom);
      if (null == moiety)
         return false;
      
      if (data.contains(moiety)) {
         deleteData(oldElement);
      }
      putData(newElement);
      return true;
   }

   
   /**
    * Clears the rows, then adds one row per distinct moiety among the server's shifts, in
    * iteration order. The contains check skips a moiety that several shifts share. Shifts with no
    * moiety are dropped.
    */
   public void initFromDataServer(DataServer shifts) { 
      if (null == shifts || null == data) {
         return;
      }
      
      this.clear();
      
      Shift shift;
      for (Iterator<Shift> iter = shifts.iterator(); iter.hasNext(); ) {
         shift = iter.next();
         Atom atom = study.getAtom(shift.getId());
         Moiety moiety = study.getMoiety(atom);
         if (null != moiety && !data.contains(moiety)) {  
            this.doPutData(moiety);
         }
      }
      // Only an instance of exactly this class fires the change here; a subclass instance does
      // not.
      if (ShiftTableModel.class == this.getClass())
         fireTableDataChanged();

   }
   
   public void setStudy(Study value) {
      this.study = value;
   }

   public Study getStudy() {
      return study;
   }
   
   public void propertyChange(PropertyChangeEvent propEvent) { 
      Object sourceObj = propEvent.getSource();
      String propName = propEvent.getPropertyName();
      Object oldValue = propEvent.getOldValue();
      Object newValue = propEvent.getNewValue();
      
      if (debugLevel >= 20) { 
         System.out.println("ShiftTableModel.propertyChange:  " + propName);
         System.out.println("   this is a      " + ObjectFactory.className(this));
         System.out.println("   isDispatchThread   " + SwingUtilities.isEventDispatchThread());
         System.out.println("   sourceObj is a " + ObjectFactory.className(sourceObj));
         System.out.println("   oldValue is a " + ObjectFactory.className(oldValue));
         System.out.println("   newValue is a " + ObjectFactory.className(newValue));
      }
      
      // A bulk edit empties the table when it starts (true) and rebuilds it from the server's
      // current shifts when it ends (false).
      if (sourceObj instanceof DataServer  
          && newValue instanceof Boolean 
          && propName.equals("bulkEdit")) { 
         
         if ((Boolean)newValue) {
            clear();
         }
         else {
            initFromDataServer((DataServer)sourceObj);
         }
      }
      else { 
         super.propertyChange(propEvent);
      }
      
   }

}
