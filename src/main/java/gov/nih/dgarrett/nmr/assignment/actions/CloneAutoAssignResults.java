package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;

/**
 * Clone the auto-assignment results for later
 */
public class CloneAutoAssignResults
      extends AbstractAssignerLink
      implements ChainableAction {
   
   
   
   
   
   /**
    * Element in results array to place clone in.
    */
   protected int resultsIndx = -1;
   
   
   
   
   /**
    * Array of tables to store clones in.
    */
   protected Table[] results = null;
   
   
   
   
   
   /**
    * Default constructor
    */
   public CloneAutoAssignResults () {
      super();
   }
   
   
   /**
    * Construct one of these with 
    * a data source.
    * 
    * @param value
    */
   public CloneAutoAssignResults (ActionChain value) {
      super(value);
   }
   
   
   
   
   
   /**
    * Construct a new one.
    */
   public CloneAutoAssignResults (String name) {
      super(name);
   }
   
   
   
   
   
   
   /**
    * Construct a new one with 
    * the given name and data source.
    * 
    * @param name
    * @param value
    */
   public CloneAutoAssignResults (
         String name, 
         ActionChain value) {
      super(name, value);
   }
   
   
   
   
   
   /**
    * Extracts the ActionEvent source as the state data for this action.
    */
   public Object extractStateData (ActionEvent ae) {
      return ae.getSource();
   }
   
   
   
   
   /**
    * Stores a clone of the peak's auto-assignment in results[resultsIndx].
    */
   public void linkActionPerformed (Object data) {
      // With no array, or an index outside it, nothing is stored and the earlier contents of the
      // array stay as they were.
      if ((null == data) || 
            (! (data instanceof PeakPick)) ||
            (null == results) ||
            (resultsIndx < 0) ||
            (resultsIndx >= results.length)) {
         return;
      }
      PeakPick peak = (PeakPick) data;
      Table autoAssignment = 
            peak.getAutoAssignment(assignerIndx);
      
      if (debugLevel >= 30) {
         System.out.println("CloneAutoAssignResults.linkActionPerformed:  ");
         System.out.println("   autoAssign Size  " +
               ((null == autoAssignment) ? "null" : 
                  Integer.valueOf(autoAssignment.size())));
      }
      
      if (null != autoAssignment) {
         if (debugLevel >= 40) {
            System.out.println("CloneAutoAssignResults.linkActionPerformed:   Auto-Assign Cloned");
         }
         // A clone is stored rather than the peak's own table.
         results[resultsIndx] = (Table) autoAssignment.clone();
      } else {
         // A missing auto-assignment clears the slot, so no clone from an earlier peak is left
         // behind.
         results[resultsIndx] = null;
      }
   }
   
   
   
   
   /**
    * The default of -1 keeps this action from storing anything until an index is set.
    */
   public void setResultsIndx (int value) {
      resultsIndx = value;
   }
   
   
   public int getResultsIndx () {
      return resultsIndx;
   }
   
   
   
   
   /**
    * The array is kept as given, so the caller sees the clones written into it.
    */
   public void setResults (Table[] value) {
      results = value;
   }
   
   
   public Table[] getResults () {
      return results;
   }
   
   
}
