/*
 * Assigns an existing non-residue moiety, named by id in the event's action command, to a residue
 * chosen in a moiety chooser dialog. actionPerformed parses the id, looks the moiety up in the
 * study and rejects residues. It then repeats the dialog until AssignBackboneResidue.assignMoiety
 * returns true or the dialog is cancelled. The overrides set the new-moiety label and moiety
 * spinner to null in the chooser, and setBackboneAssignMap also takes the map's segment.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.actions.AssignBackboneResidue;
import gov.nih.dgarrett.nmr.graphics.dialog.MoietyChooser;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ManualAssignMoiety extends ShowMoietyChooser implements Action, Cloneable {
	public ManualAssignMoiety() {
		super("Update");
	}
	public ManualAssignMoiety(String s) {
		super(s);
	}
	public Object clone() {
		ManualAssignMoiety ditto=(ManualAssignMoiety)super.clone();		
		return ditto;
	}
	/**
	 * Holds the moiety being assigned during actionPerformed. It is reset to null on each exit
	 * once the dialog loop has started.
	 */
	protected Moiety origin=null;
	protected BackboneAssignMap backboneAssignMap=null;
	
	public String createTitle() {
		if (null==origin)
			return "Select Residue";
		
		// For example, moiety 42 gives "Assign #42 to Residue".
		return String.format("Assign #%1d to Residue", origin.getId());
	}


	public void createNewMoietyChooser(Font font) {
		if (null==dialogPanel) {
			return;
		}
		
		// The new-moiety label is set to null in place of the inherited label.
		dialogPanel.setNewMoietyIDLabel(null);
	}
	
	public void createMoietyChooser(Font font) {
		if (null==dialogPanel) {
			return;
		}

		// The moiety spinner is set to null in place of the inherited spinner.
		dialogPanel.setMoietySpinner(null);
	}

	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		System.out.println("ManualAssignMoiety.actionPerformed: ");
		long moietyID=-1;
		String actionCommand=e.getActionCommand();
		System.out.println("   actionCommand:   "+actionCommand);
		if (null==actionCommand)
			return;
		try {
			// The action command must parse as a long, such as "42". Anything else prints a
			// message and a stack trace and stops the action.
			moietyID=Long.parseLong(actionCommand);
		}
		catch (NumberFormatException ex) {
			System.out.println("AssignBackboneResidue.actionPerformed:  ");
			System.out.println("   Unable to get moietyID via parseInt from: "+actionCommand);
			System.out.println("--------------------------------");
			ex.printStackTrace();
			return;
		}
		origin=study.getMoiety(moietyID);	
		if (null==origin) {
			return;
		}
		// Residues are refused. The Throwable is only printed to standard output for its trace and
		// is never thrown.
		if (origin instanceof Residue) {
			System.out.println("ManualAssignMoiety.actionPerformed:  ");
			System.out.println("   Can NOT use moietyID that is a Residue");
			System.out.println("   #"+moietyID+" is Residue "+study.residueName((Residue)origin));
			System.out.println("--------------------------------");
			Throwable ex=new Throwable("#"+moietyID+" can NOT be used "
					+" for backbone assignments since it is Residue "
					+study.residueName((Residue)origin));
			ex.printStackTrace(System.out);
			return;
		}

		dialogPanel=null;
		boolean showMoietyChooser=true;
		while (showMoietyChooser) {
			dialogOK=showDialogPanel(e);
			if (!dialogOK) {
				origin=null;
				return;
			}

			selected=dialogPanel.getSelected();
			// A null or non-residue choice shows the dialog again instead of ending the action.
			if ((null==selected) || !(selected instanceof Residue)) {
				continue;
			}
			
			// The loop repeats while assignMoiety returns false.
			showMoietyChooser=!AssignBackboneResidue.assignMoiety((Residue)selected, origin, false, study, backboneAssignMap);
		}
		
		origin=null;
	}
	

	public MoietyChooser getDialogPanel() {
		return dialogPanel;
	}
	public void setBackboneAssignMap(BackboneAssignMap value) {
		backboneAssignMap=value;
		if (null != backboneAssignMap) {
			// A null map leaves segment as it was.
			segment=backboneAssignMap.getSegment();
		}
	}
	public BackboneAssignMap getBackboneAssignMap() {
		return backboneAssignMap;
	}
}
