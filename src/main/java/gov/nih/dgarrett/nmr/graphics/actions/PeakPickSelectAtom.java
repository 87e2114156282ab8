/*
 * Lets the user choose an atom for one axis of a peak pick and records it in the pick's
 * assignment. Setting the peak pick or the axis name looks up an atom already assigned to that
 * axis in a single-row assignment and passes it to setOrigin. actionPerformed shows the inherited
 * dialog and, if it is confirmed, stores the selected value under axisName, creating a one-row
 * assignment when there is none.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.actions.SelectAtomAction;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class PeakPickSelectAtom 
  extends SelectAtomAction 
  implements Action, Cloneable {

  protected PeakPick peakPick = null;
  protected String axisName = null;
  
  public PeakPickSelectAtom() {
  	super("Update");
  }
  
  public PeakPickSelectAtom(String name) {
    super(name);
  }

  public Object clone() {
  	return super.clone();
  }
  
  public void actionPerformed(ActionEvent e) {
    // Does nothing until study, peakPick and axisName are all set; dialogPanel is cleared before
    // showDialogPanel runs on each action.
    if(null==study||null==peakPick||null==axisName) { return; }
      dialogPanel = null;
      dialogOK = showDialogPanel(e);
      if(!dialogOK) { return; }
      updatePeakPickAssignment();
  }

  protected void updatePeakPickAssignment() {
  	if(null==peakPick||null==axisName) { return; }
  	Table assign = peakPick.getAssignment();
  	if(null==assign) {
  		Row firstRow = new ObjectRow(axisName, selected);
  		peakPick.setAssignment(firstRow);
  		return;
  	}
  	// Assignments with more than one row are left unchanged.
  	if(assign.size()>1) {	return;	}
  	Row firstRow = assign.getFirstRow();
  	if(null==firstRow) {
  		firstRow = new ObjectRow(axisName, selected);
  		peakPick.setAssignment(firstRow);
  		return;
  	}
  	// The first row is cloned, axisName is set on the clone, and the clone is passed to
  	// setAssignment.
  	Row row = (Row) firstRow.clone();
  	row.put(axisName, selected);
  	peakPick.setAssignment(row);
  }
  
  protected void updateOrigin() {
  	if(null==peakPick||null==axisName) { return; }
  	Table assign = peakPick.getAssignment();
  	// An origin is set only from a single-row assignment whose axisName column holds an Atom; in
  	// every other case the current origin is left as it is.
  	if(null==assign||1!=assign.size()) { return; }
  	Row firstRow = assign.getFirstRow();
  	if(null==firstRow) { return; }
  	if(!firstRow.containsColumn(axisName)) { return; }
  	Object obj = firstRow.get(axisName);
  	if(obj instanceof Atom) {
  		setOrigin((Atom) obj);
  	}
  }

  public void setPeakPick(PeakPick value) {     
  	peakPick = value;
  	updateOrigin();
  }
  public PeakPick getPeakPick() {
    return peakPick;
  }
  public void setAxisName(String value) {
  	axisName = value;
  	updateOrigin();
  }
  public String getAxisName() {
  	return axisName;
  }
}
