/*
 * Removes duplicate assignment rows from a peak's automatic assignment, treating two rows as the
 * same when every column named in observedAxis holds equal values. linkActionPerformed scans the
 * rows of the CompositeTable and uses findDuplicateRow and areDuplicate to keep one row per
 * distinct combination in a fresh ObjectTable. Afterwards it swaps the observed-axis tables for
 * that result. observedAxis must be set for anything to happen.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.structure.DistanceStats;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class RemoveDuplicateAssign extends AbstractAssignerLink  implements ChainableAction {
   
    /**
     * These are the column names compared to decide duplicates; null or empty makes
     * linkActionPerformed do nothing.
     */
    protected String[]  observedAxis = null;
   
    public RemoveDuplicateAssign() {
        super();
    }
   
    public RemoveDuplicateAssign(ActionChain value) {
        super(value);
    }
  
    public RemoveDuplicateAssign(String name)  {
        super(name);
    }
   
    public RemoveDuplicateAssign(String name, ActionChain value)  {
        super(name, value);
    }
   
    public Object extractStateData(ActionEvent ae) {
        return  ae.getSource();   
    }

    /**
     * Two null rows count as duplicates, and one null row matches nothing. Otherwise every
     * observed column must hold the same object or equal objects, and a null matches only another
     * null. observedAxis must be non-null here.
     */
    protected boolean areDuplicate(Row row1, Row row2) {
       
        if ( ((null != row1)&&(null == row2)) || 
              ( (null == row1)&&(null != row2)) )  { return false; }
        if ( (null == row1)&&(null == row2) )      { return true; }
        if (debugLevel >= 40)  {
           System.out.println("RemoveDuplicateAssign.areDuplicate");
        }
        String axisName = null;
        Object obj1     = null;
        Object obj2     = null;
        for (int i = 0; i < observedAxis.length; i++)  {
            axisName = observedAxis[i];
            obj1     = row1.get(axisName);
            obj2     = row2.get(axisName);
            if (debugLevel >= 40)  {
                System.out.println("   obj1: " + ((Atom)obj1).getId() + " " + ((Atom)obj1).getName()); 
                System.out.println("   obj2: " + ((Atom)obj2).getId() + " " + ((Atom)obj2).getName()); 
            }
            if ( (obj1 != obj2)&&
	    	 ( (null == obj1) ||
   		  !obj1.equals(obj2) ) ) { return false; }   
        }
        return true;
       
    }
   
    /**
     * A linear scan returns the first kept row that duplicates testRow, or null, so each input row
     * costs one comparison per row kept so far.
     */
    protected Row findDuplicateRow(Row testRow, Table results)  {
        Row duplicateRow = null;
        if (debugLevel >= 40)  {
           System.out.println("RemoveDuplicateAssign.findDuplicateRow");
           System.out.println("   testRow: " + testRow); 
           System.out.println("   results.size(): " + results.size());
        }
        Row row     = null; 
        Iterator rowIter = results.iterator();
        while (rowIter.hasNext()) {
            row = (Row) rowIter.next();
            if (debugLevel >= 40)  { System.out.println("   row: " + row); }
	    if (areDuplicate(testRow, row)) { return row; }
        }
	return null;
    }
   
    public void linkActionPerformed(Object data) {
        if (debugLevel >= 30)  { System.out.println("RemoveDuplicateAssign.linkActionPerformed: At Top"); }
        if (  (null == data) ||
               !(data instanceof PeakPick) ||
              (null == observedAxis)||
              (0 == observedAxis.length) ) { return; }
	PeakPick peak = (PeakPick) data;
        CompositeTable assignTable = (CompositeTable) peak.getAutoAssignment(assignerIndx);
        if ( (null == assignTable)  ||
             (0 == assignTable.size() ) ) { return; }
        ObjectTable results     = new ObjectTable();
        Row duplicateRow        = null;
	String axisName         = null;
        Row row       = null;
        if (debugLevel >= 20) { System.out.println(" *** RemoveDuplicateAssign **"); }
	DistanceStats rowDist          = null;
	DistanceStats duplicateRowDist = null;
        Iterator rowIter = assignTable.iterator();
        while (rowIter.hasNext()) {
	    row             = (Row) rowIter.next();
            // For a duplicate, the kept row is swapped for the new one only when both carry a
            // distance and the new minimum is strictly smaller; ties and missing distances keep
            // the earlier row. For example, a kept minimum of 3.1 is replaced by a new 2.7 but not
            // by a new 3.1.
            duplicateRow = findDuplicateRow(row, results);
            if  (null == duplicateRow) { 
	       results.add(row); 
	    } else {
	                  rowDist          = (DistanceStats) row.get("distance");
		  duplicateRowDist = (DistanceStats) duplicateRow.get("distance");
		  if ( (null != rowDist)&&
		       (null != duplicateRowDist)&&
		       (rowDist.getMinDistance() < duplicateRowDist.getMinDistance() )  ) {
		      // The winning row is added anew rather than put in the loser's place.
		      results.remove(duplicateRow);
		      results.add(row);
		  }
	    }
        }
	// The tables are swapped only after the scan, so the iterator walks the unchanged assignTable;
	// every observed-axis table is removed and the single deduplicated table is added.
	for (int i = 0; i < observedAxis.length; i++) { 
            axisName = observedAxis[i];
	    assignTable.remove(axisName);
	}
	assignTable.add(results);
	return;
    }

    public void setObservedAxis(String[] value) {
        observedAxis = value;   
    }

    public String[] getObservedAxis() {
        return observedAxis;   	
    }
}
