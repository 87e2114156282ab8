/*
 * Keeps only the assignment rows whose atom on one axis lies in an inclusive range of residue
 * numbers. linkActionPerformed takes a PeakPick and pulls the table named axisName out of its
 * CompositeTable for assignerIndx. It keeps each row whose atom passes passesFilter and replaces
 * that table with the survivors. axisName, resStart and resEnd are set through the accessors. The
 * default bounds span every int, so by default only atoms with no residue or a residue number of
 * Integer.MIN_VALUE are dropped.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class ResidueRangeFilter extends AbstractAssignerLink 
                             implements ChainableAction, AxisConstants {
    /**
     * This names both the sub-table that is filtered and the column whose Atom is tested.
     */
    protected String axisName   = null;
    protected int axis          = UNDEFINED;
    /**
     * The bounds are inclusive: with 10 and 20, residues 10 and 20 pass and 21 fails.
     */
    protected int resStart      = Integer.MIN_VALUE;
    protected int resEnd        = Integer.MAX_VALUE;
   
    public ResidueRangeFilter() {
        super();
    }
   
    public ResidueRangeFilter(ActionChain value) {
        super(value);
    }
  
    public ResidueRangeFilter(String name)  {
        super(name);
    }
   
    public ResidueRangeFilter(String name, ActionChain value)  {
        super(name, value);
    }
     
    public String toString() {
        return String.format(toStringFormat, "ResidueRangeFilter", axisName);
    }
 
    public Object extractStateData(ActionEvent ae) {
        return  ae.getSource();
    }

    /**
     * Fails atoms whose residue the study cannot find, and residues whose number is
     * Integer.MIN_VALUE, before applying the bounds.
     */
    public boolean passesFilter(Atom atom) {
        Residue residue  = study.getResidue(atom);
	if (null == residue) { return false; }
        int resID = residue.getResID();
        if (Integer.MIN_VALUE == resID)  { return false; }
        if (debugLevel >= 40) { 
            if ( (resID >= resStart) &&
	         (resID <= resEnd)	) {
	        System.out.println("   resID Passes Test:       " + resID); 
            }
	}
        return ( (resID >= resStart) &&
	         (resID <= resEnd)	);
    }

    public void linkActionPerformed(Object data) {
        if (debugLevel >= 30)  { 
	    System.out.println("ResidueRangeFilter.linkActionPerformed: At Top"); 
            System.out.println("   axisName:      " + axisName);   
            System.out.println("   resStart:      " + resStart);   
            System.out.println("   resEnd:        " + resEnd);   
	}
        if ( (null == data) ||
              !(data instanceof PeakPick)) { return; }
        PeakPick peak = (PeakPick) data;
        CompositeTable assignTable = (CompositeTable) peak.getAutoAssignment(assignerIndx);
        if (null == assignTable) { return; }        
	Table oldValue = assignTable.get(axisName);
	ObjectTable results    = new ObjectTable();			  
        // A missing or empty axis table leaves the assignment untouched.
        if ( (null == oldValue)||(0 == oldValue.size()) ) { return; }
	if (debugLevel >= 20) { System.out.println(" *** ResidueRangeFilter **"); }
        Row row       = null;
	Atom atom     = null;
        Iterator rowIter = assignTable.iterator(axisName);
        while (rowIter.hasNext()) {
            row = (Row) rowIter.next();
	    atom = (Atom) row.get(axisName);
	    if (passesFilter(atom)) { 
		results.add(row); 
	    }    
        }
        // Replacement happens after the scan, so the iterator reads the old rows. oldValue still
        // refers to the removed table, so its size printed below is the count before filtering.
        assignTable.remove(axisName);
        assignTable.add(results);
        if (debugLevel >= 20)  {
            System.out.println("  *** oldValue.size()= " + oldValue.size() );
            System.out.println("  *** results.size()=  " + results.size() );
            System.out.println(); System.out.println(); 
        }
	return;
    }

   public void setAxisName(String value) {
        axisName = value;   
    }
     
    public String getAxisName() {
        return axisName;   	
    }
     
    public void setResStart(int value) {
        resStart = value;
    }

    public int getResStart() {
        return resStart;
    }

    public void setResEnd(int value) {
        resEnd = value;
    }

    public int getResEnd() {
        return resEnd;
    }

}
