/*
 * Moves a single chemical shift from the origin atom to an atom the user picks, using two modal
 * dialogs in turn. actionPerformed shows the inherited atom-selection dialog and reads the chosen
 * atom with updateSelected. It then builds a MoietyShiftConfirmation panel and shows it through
 * JOptionPane. Refusing the confirmation goes back to the selection dialog, and cancelling the
 * selection ends the action with no change. Only after the user confirms are any new moiety and
 * atom put into the study and the shift moved in the ShiftTable. The shift to move is looked up
 * from the origin atom's id when the dialog panel is initialised, so shiftTable must be set before
 * then.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.actions.SelectAtomAction;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.dialog.MoietyShiftConfirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class AssignTableSelectAtom extends SelectAtomAction implements Action, Cloneable {

	public AssignTableSelectAtom() {
		super("Update");
	}
	public AssignTableSelectAtom(String s) {
		super(s);
	}
	public Object clone() {
		AssignTableSelectAtom ditto=(AssignTableSelectAtom)super.clone();
		return ditto;
	}
	
	/**
	 * Table that supplies the origin's shift and that moveShifts changes. While it is null,
	 * initDialogPanel returns early, so it must be set through setShiftTable first.
	 */
	protected ShiftTable shiftTable=null;
	/**
	 * The origin atom's shift, found by initShift. While it is null, updateSelected and moveShifts
	 * return without effect.
	 */
	protected Shift shift=null;
	/**
	 * Set to null by actionPerformed before each confirmation, so showConfirmAssignPanel builds
	 * and fills a fresh panel every time.
	 */
	protected MoietyShiftConfirmation confirmAssignPanel=null;

	protected void initShift() {
		if ((null==origin) || (null==shiftTable))
			return;
		shift=shiftTable.getShift(origin.getId());
	}

	public void initDialogPanel() {
		if ((null==study) || (null==dialogPanel) || (null==origin) || (null==shiftTable))
			return;
		
		// The base setup runs first and the shift lookup second; both are skipped when study,
		// dialogPanel, origin or shiftTable is missing.
		super.initDialogPanel();
		initShift();
	}

	protected void updateSelected() {
		if ((null==origin) || (null==dialogPanel) || (null==shift) || (null==shiftTable) || (null==study))
			return;
		// The atom picked in the selection dialog; updateFromConfirmAssignPanel may replace it
		// after confirmation.
		selected=dialogPanel.getSelected();
	}
	
	protected void addNewStudyObjects() {
		if ((null==moietyForSelected) || (null==selected) || (null==study))
			return;

		// A moiety flagged as new is put into the study only if study.exists does not already
		// report it.
		if (moietyIsNew && (null!=moietyForSelected) && !study.exists(moietyForSelected)) {
			study.putMoiety(moietyForSelected);			
		}

		if ((null!=selected) && (null!=moietyForSelected)) {
			// The atom goes into the study first. If the moiety already contains the atom, only
			// the atom's moiety id is set; otherwise the atom is added to the moiety.
			study.putAtom(selected);					
			if (!moietyForSelected.contains(selected)) {
				moietyForSelected.add(selected);
			}
			else {
				selected.setMoietyID(moietyForSelected.getId());
			}
		}
	}
	
	protected void moveShifts() {
		if ((null==shiftTable) || (null==shift) || (null==selected))
			return;

		// This method is reached only after showConfirmAssignPanel has created confirmAssignPanel
		// and returned true. The panel gives one flag per shift, and only entry 0 of each array is
		// used here.
		boolean[] useSelectedShifts=confirmAssignPanel.getUseSelectedShifts();
		boolean[] useAverageShifts=confirmAssignPanel.getUseAverageShifts();
		boolean[] useOriginShifts=confirmAssignPanel.getUseOriginShifts();
		if ((null==useSelectedShifts) || (null==useAverageShifts) || (null==useOriginShifts) 
				|| (0==useSelectedShifts.length) 
				|| (0==useAverageShifts.length) 
				|| (0==useOriginShifts.length) 
		)
			return;

		// How the selected, average and origin flags combine is decided inside
		// ShiftTable.moveShift.
		shiftTable.moveShift(shift, selected, useSelectedShifts[0], useAverageShifts[0], useOriginShifts[0]);
		
	}
	
	protected void updateFromConfirmAssignPanel() {
		if (null==confirmAssignPanel)
			return;

		Atom[] confirmSelectedAtoms=confirmAssignPanel.getSelectedAtoms();
		Moiety[] confirmMoietySelected=confirmAssignPanel.getMoietyForSelected();
		boolean[] confirmMoietyIsNew=confirmAssignPanel.getMoietyIsNew();

		// Exactly one non-null atom must come back. Otherwise selected, moietyForSelected and
		// moietyIsNew keep their values from the selection dialog.
		if ((null==confirmSelectedAtoms) 
				|| (1!=confirmSelectedAtoms.length)
				|| (null==confirmSelectedAtoms[0])) {
			return;
		}

		selected=confirmSelectedAtoms[0];
		// Index 0 matches the one-element arrays passed in initConfirmAssignPanel. A null array
		// leaves the earlier value in place.
		if (null != confirmMoietySelected) {
			moietyForSelected=confirmMoietySelected[0];
		}
		if (null != confirmMoietyIsNew) {
			moietyIsNew=confirmMoietyIsNew[0];
		}
	}

	
	public void initConfirmAssignPanel() {
		if ((null==study) || (null==selected) || (null==dialogPanel) || (null==confirmAssignPanel)) {
			return;
		}
		
		// Get the Moieties involved.
		Moiety moiety=null;
		// Holds the origin's moiety and the selected atom's moiety without duplicates, so the list
		// has one entry when both atoms share a moiety.
		ArrayList<Moiety> list=new ArrayList<Moiety>();
		if (null!=origin) {
			moiety=study.getMoiety(origin);
		}
		if (null != moiety) {
			list.add(moiety);
		}
		moiety=study.getMoiety(selected);
		if ((null!=moiety) && !list.contains(moiety)) {
			list.add(moiety);
		}
		
		confirmAssignPanel.setStudy(study);
		confirmAssignPanel.setSegment(segment);
		confirmAssignPanel.setShiftTable(shiftTable);
		confirmAssignPanel.setMoieties(list.toArray(new Moiety[list.size()]));
		confirmAssignPanel.setOriginShifts(new Shift[]{shift});
		confirmAssignPanel.setSelectedAtoms(new Atom[]{selected});
		// A moiety choice is given to the panel only for an atom created in the selection dialog.
		if (dialogPanel.isSelectedIsNew()) {
			confirmAssignPanel.setMoietyForSelected(new Moiety[]{dialogPanel.getMoietyForNewAtom()});
			confirmAssignPanel.setMoietyIsNew(new boolean[]{dialogPanel.isMoietyForNewAtomNew()});
		}
		
		// Create the title
		StringBuilder sBuff=new StringBuilder(64);
		// The origin and selected parts of the title are each formatted with nameFormat and are
		// left out when null.
		sBuff.append("Confirm Moving Shift ");
		if (null!=origin) {
			sBuff.append("from "+nameFormat.format(origin));
		}
		if (null!=selected) {
			sBuff.append("to "+nameFormat.format(selected));
		}
		confirmAssignPanel.setTitleLabelText(sBuff.toString());
	}
	
	protected boolean showConfirmAssignPanel(ActionEvent e) {
		if ((null==study)||(null==e))
			return false;

		Object source=e.getSource();		

		// The panel is built and initialised only after actionPerformed clears it, which it does
		// before each confirmation.
		if (null==confirmAssignPanel) {
			confirmAssignPanel=new MoietyShiftConfirmation();
			initConfirmAssignPanel();
		}

		JRootPane rootPane=null;
		if ((null!=source) && (source instanceof JComponent)) {
			rootPane=((JComponent)source).getRootPane();
		}
		int option=JOptionPane.showConfirmDialog(rootPane, confirmAssignPanel, "Confirm Assignment Change Dialog. . .", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);		
		
		// Cancel, close and no all count as a refusal; returning false makes actionPerformed show
		// the selection dialog again.
		if ((option==JOptionPane.CANCEL_OPTION) || (option==JOptionPane.CLOSED_OPTION) || (option==JOptionPane.NO_OPTION)) {
			return false;					
		}


		// On OK, the panel's atom and moiety choices are copied back before addNewStudyObjects and
		// moveShifts use them.
		updateFromConfirmAssignPanel();
		return true;				
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Clearing both panels discards any state left over from an earlier run of this action.
		dialogPanel=null;
		confirmAssignPanel=null;
		boolean showChangeMoietyPanel=true;
		// Each pass shows the selection dialog and then the confirmation. A refused confirmation
		// repeats both dialogs; a cancelled selection returns with no change.
		while (showChangeMoietyPanel) {
			dialogOK=showDialogPanel(e);
			if (!dialogOK)
				return;

			updateSelected();
			confirmAssignPanel=null;
			boolean resultOK=showConfirmAssignPanel(e);
			showChangeMoietyPanel= !resultOK;
		}
		// Runs only after confirmation. The new moiety and atom are added to the study before the
		// shift is moved.
		addNewStudyObjects();

		moveShifts();
	}
	
	/**
	 * @param value The shiftTable to set.
	 */
	public void setShiftTable(ShiftTable value) {
		shiftTable=value;
	}
	/**
	 * @return Returns the shiftTable.
	 */
	public ShiftTable getShiftTable() {
		return shiftTable;
	}

}
