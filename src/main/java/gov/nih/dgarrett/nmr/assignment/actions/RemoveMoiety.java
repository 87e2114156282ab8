/*
 * A Swing action that deletes a non-residue moiety, named by its numeric action command, after the
 * user confirms. actionPerformed checks that the moiety exists, is not a Residue and has no
 * residue in the backbone map, then asks through okToDelete. It then clears the assignment and
 * label of every peak linked to the moiety's atoms through AveragePeakShift entries of the
 * assigned shift table. Finally it empties the moiety and deletes it from the study. Both study
 * and backboneAssignMap must be set first; with no backbone map the action does nothing.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class RemoveMoiety extends AbstractAction implements Action {

    protected BackboneAssignMap     backboneAssignMap  = null;
    protected Study                 study              = null;

    public RemoveMoiety() {
        super();
    }

    public RemoveMoiety(String name)  {
        super(name);
    }

    /**
     * Only a non-null, non-Residue moiety can pass. It passes outright when no backbone map is
     * set, and otherwise only if the map does not report its ID as assigned.
     */
    public boolean isAllowed(Moiety moiety) {
        if ( (null != moiety)&&
             !(moiety instanceof Residue)  ) {
	    if (null == backboneAssignMap) { return true; }
	    if (backboneAssignMap.isMoietyIDAssigned(moiety.getId())) { return false; }
        } else { return false; }	
        return true;
    } 
  

    /**
     * Builds an HTML prompt listing atom names three to a line, so five atoms give "A, B, C," then
     * "D, E" followed by two breaks. The extra breaks are skipped when the count is a multiple of
     * three. The result is the dialog's OK answer.
     */
    protected boolean okToDelete(Moiety moiety, Object source) {
         if (null == moiety) { return false; } 
	 StringBuilder buff = new StringBuilder("<html>Click OK to Delete #" + moiety.getId() + "<br>" );
	 if (moiety.size() > 0) {
             int i = 0;
             Iterator<Atom> iter = moiety.iterator();
	     buff.append("&nbsp;&nbsp;&nbsp With " + moiety.size() + " Atoms:<br>");
	     buff.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp ");
	     while (iter.hasNext()) {
	         Atom atom = iter.next();
                 buff.append(atom.getName());
                 if (iter.hasNext()) { buff.append(", "); }
                 if ( 0 == ( (i+1) % 3) ) { buff.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp "); }
                 i++;
              }
              if (0 != i % 3) { buff.append("<br><br>"); }
         } else { buff.append("&nbsp;&nbsp;&nbsp with no Atoms "); }
	 buff.append("</html>");	
	 return AGuiBox.questionReturnsOK(buff.toString(), "Confirm Delete Moiety", source);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if ( (null == actionEvent)||
	     (null == backboneAssignMap) ) { return; }
        String actionCommand = actionEvent.getActionCommand();
        // A null or "-" command is ignored; any other command must parse as the moiety ID, and a
        // parse failure is logged and ends the action.
        if ( (null == actionCommand)||(actionCommand.equals("-")) ) { return; }

        long moietyID = Integer.MIN_VALUE;  
        try {
            moietyID  = Long.parseLong(actionCommand);
        } catch (NumberFormatException exception) {
            System.out.println("RemoveMoiety.actionPerformed:  " ); 
            System.out.println("   Unable to get moietyID from: " + actionCommand  ); 
            System.out.println("--------------------------------"  );
            exception.printStackTrace();
            return; 
        }
        Moiety moiety = study.getMoiety(moietyID);
        if ( (null == moiety) ||
             (moiety instanceof Residue) ) { return; }
        // A moiety that the backbone map links to a residue is left alone before the user is ever
        // asked.
        Residue residue = backboneAssignMap.getResidue(moietyID);
	if (null != residue) { return; }
	if (!okToDelete(moiety, actionEvent.getSource())) { return; }

	ShiftTable shiftTable = null;
	if (null != backboneAssignMap) { 
           shiftTable = backboneAssignMap.getAssignedTable();
	}
	Iterator<Atom> iter = null;
	AveragePeakShift peakShift = null;
	// Peaks are keyed by ID, so a peak shared by several atoms or shifts is collected once, and
	// the peaks are cleared in ascending ID order.
	TreeMap<Integer,PeakPick> peaks = new TreeMap<Integer,PeakPick>();
	iter = moiety.iterator();
	while (iter.hasNext()) {
	   Atom atom = iter.next(); 
	   if (null != shiftTable) {
	       peakShift = null;
	       Shift shift = shiftTable.getShift(atom.getId());
               if ( (null != shift) &&
                     (shift instanceof AveragePeakShift) ) {
                   peakShift = (AveragePeakShift) shift;
		   for (AxisPeakPick axisPeakPick : peakShift.getPeaks()) {
		       PeakPick peakPick = axisPeakPick.getPeakPick();
		       Integer key = peakPick.getID();
		       if (!peaks.containsKey(key))  {
                           peaks.put(key, peakPick);
		       }
		   }
	       }
	   }
	}
        for (PeakPick aPeak : peaks.values()) {
            aPeak.setAssignment(null);
            aPeak.setLabel(null);
	}

	// Atoms are removed through the iterator only after the peaks are gathered, because the peak
	// search walks the same atom list.
	iter = moiety.iterator();
	while (iter.hasNext()) {
	   Atom atom = iter.next(); 
	   iter.remove();
	}

	DataServer moietyDS = study.getMoietys();
	moietyDS.deleteData(moiety);        
	study.getMoiety(moietyID);
    }

    public void setBackboneAssignMap(BackboneAssignMap value) {
        backboneAssignMap  = value;
    }

    public BackboneAssignMap getBackboneAssignMap() {
        return backboneAssignMap;
    }

    public void setStudy(Study value) {
        study  = value;
    }

    public Study getStudy() {
        return study;
    }

}
