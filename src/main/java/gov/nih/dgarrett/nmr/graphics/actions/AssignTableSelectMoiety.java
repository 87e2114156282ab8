/*
 * Moves every shift of an origin residue or moiety onto a moiety the user picks. Each pass of
 * actionPerformed shows the moiety chooser and then runs updateSelected, which sizes per-shift
 * arrays with initAtoms and fills them through updateAtoms. If checkProblemAtoms reports problems,
 * a fix-atoms dialog is shown next, and the pass ends with the confirmation panel. Passes repeat
 * until the confirmation is accepted or the chooser is cancelled. On acceptance the action adds
 * new study objects and moves the shifts, the qualifying N shift first. It then fires a residue
 * event when origin and target differ and at least one of them is a residue. setShiftTable moves
 * the backbone-assign listener from the old table's map to the new one's.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.actions.SelectMoietyAction;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.dialog.MoietyChooser;
import gov.nih.dgarrett.nmr.graphics.dialog.MoietyShiftConfirmation;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class AssignTableSelectMoiety extends SelectMoietyAction implements Action, Cloneable {

	public AssignTableSelectMoiety() {
		super("Update");
	}
	public AssignTableSelectMoiety(String s) {
		super(s);
	}
	public Object clone() {
		AssignTableSelectMoiety ditto=(AssignTableSelectMoiety)super.clone();
		
		if (null!=shifts) {
			// Cloning the array keeps the copy from sharing it with the original; the Shift
			// objects inside are still shared.
			ditto.shifts=shifts.clone();
		}

		return ditto;
	}
	
	/**
	 * The origin's shifts, in the order the table returns them. Index i lines up with
	 * selectedAtoms, moietyForSelected, moietyIsNew and the panel's flag arrays.
	 */
	protected Shift[] shifts=null;

	protected MoietyShiftConfirmation confirmAssignPanel=null;

	public String createTitle() {
		if (null==origin)
			return "Select Residue or Moiety";
		
		StringBuilder sBuff=new StringBuilder();
		sBuff.append("Move ");
		// A residue origin is named by monomer code and residue number; for example, code A with
		// resID 12 gives "Move A12 Shifts to Selected". Any other moiety gives "Move Moiety #id
		// Shifts to Selected".
		if (origin instanceof Residue) {
			Residue res=(Residue)origin;			
			Monomer monomer=study.getMonomer(res);
			sBuff.append(String.format("%1s%1d Shifts to Selected", monomer.getCharCode(), res.getResID()));
		}
		else {
			sBuff.append(String.format("Moiety #%1d Shifts to Selected", origin.getId()));
		}
		return sBuff.toString();
	}

	public void createNewMoietyChooser(Font font) {
		if (null==dialogPanel) {
			return;
		}

		BackboneAssignMap backboneAssignMap=null;
		if (null!=shiftTable) {
			backboneAssignMap=shiftTable.getBackboneAssignMap();
		}
		// If the origin residue already has a moiety in the backbone assign map, that moiety is
		// set as the new target in place of the usual chooser. Otherwise the base chooser is
		// built.
		if ((null!=origin) && (origin instanceof Residue) && (null!=backboneAssignMap)) {
			Moiety moiety=backboneAssignMap.getMoiety(((Residue)origin).getResID());
			if (null!=moiety) {
				JLabel newMoietyIDLabel=new JLabel("#"+String.valueOf(moiety.getId()));
				dialogPanel.setNewMoietyIDLabel(newMoietyIDLabel);
				dialogPanel.setNewMoietyLabelText("BAM Moiety");
				dialogPanel.setNewMoiety(moiety);

				return;
			}
		}

		super.createNewMoietyChooser(font);
	}

	protected void initShifts() {
		if ((null==origin) || (null==shiftTable))
			return;
		// The list's order fixes the index used by every per-shift array.
		List<Shift> shiftList=shiftTable.getShifts(origin);

		shifts=shiftList.toArray(new Shift[shiftList.size()]);
	}
	public void initDialogPanel() {
		if ((null==study) || (null==dialogPanel) || (null==origin) || (null==shiftTable))
			return;
		
		super.initDialogPanel();
		initShifts();
		// The per-shift arrays are sized to the shift count, or to zero when no shifts were
		// loaded.
		initAtoms(null==shifts?0:shifts.length);
	}

	protected void updateSelected() {
		if ((null==origin) || (null==dialogPanel) || (null==shifts) || (null==shiftTable) || (null==study))
			return;
		selected=dialogPanel.getSelected();
		// With no target chosen, the per-shift results are cleared, so initConfirmAssignPanel and
		// moveShifts return early.
		if (null==selected) {
			selectedAtoms=null;
			problemAtoms=null;
			moietyForSelected=null;
			return;
		}
		// The arrays are re-sized on every pass. Each shift's atom is then found by the shift's id
		// and matched to the target by updateAtoms.
		initAtoms(shifts.length);

		Atom atom=null;
		for (int i=0; i<shifts.length; i++) {
			atom=study.getAtom(shifts[i].getId());
			
			updateAtoms(atom, i);
		}
	}

	protected void moveShifts() {
		if ((null==shiftTable) || (null==shifts) || (null==selectedAtoms))
			return;

		boolean[] useSelectedShifts=confirmAssignPanel.getUseSelectedShifts();
		boolean[] useAverageShifts=confirmAssignPanel.getUseAverageShifts();
		boolean[] useOriginShifts=confirmAssignPanel.getUseOriginShifts();
		
		// Find the "N" atom without a residue offset; its shift is moved first.
		int indxFound=-1;
		Atom atom=null;
		// The loop stops at the first match, so at most one N shift is moved ahead of the others.
		for (int i=0; i<shifts.length && (-1==indxFound); i++) {
			atom=selectedAtoms[i];
			
			if ((null!=atom) && "N".equals(atom.getName())) {
				int[] resOffset=null;
				if (atom instanceof UnassignedAtom) {
					resOffset=((UnassignedAtom)atom).getResOffset();
				}
				else {
					resOffset=null;
				}
				
				// Because && binds tighter than ||, this reads as: offset null, or empty, or a
				// single zero. For example, {0} qualifies and {-1} does not. An atom that is not
				// an UnassignedAtom always qualifies.
				if ((null==resOffset) || (0==resOffset.length) || (1==resOffset.length) && (0==resOffset[0])) {
					indxFound=i;
				}
			}
		}
		if (-1!=indxFound) {
			shiftTable.moveShift(shifts[indxFound], selectedAtoms[indxFound], useSelectedShifts[indxFound],useAverageShifts[indxFound], useOriginShifts[indxFound]);
		}
		// The remaining shifts follow in table order, skipping the one already moved. When no N
		// qualifies, every shift is moved in order.
		for (int i=0; i<shifts.length; i++) {
			if (i==indxFound)
				continue;
			
			shiftTable.moveShift(shifts[i], selectedAtoms[i], useSelectedShifts[i],useAverageShifts[i], useOriginShifts[i]);
		}
		
	}
	
	protected void updateFromConfirmAssignPanel() {
		// The panel's arrays are read at every index of selectedAtoms, so they must be at least
		// that long.
		if ((null==confirmAssignPanel) || (null==selectedAtoms) || (null==moietyForSelected))
			return;

		Atom[] confirmSelectedAtoms=confirmAssignPanel.getSelectedAtoms();
		Moiety[] confirmMoietySelected=confirmAssignPanel.getMoietyForSelected();
		boolean[] confirmMoietyIsNew=confirmAssignPanel.getMoietyIsNew();

		for (int i=0; i<selectedAtoms.length; i++) {
			// A null atom from the panel leaves that index unchanged. When the chosen moiety is
			// null, the new flag is forced to false.
			if (null!=confirmSelectedAtoms[i]) {
				selectedAtoms[i] = confirmSelectedAtoms[i];
				moietyForSelected[i] = confirmMoietySelected[i];
				if (null != moietyForSelected[i]) {
					moietyIsNew[i] = confirmMoietyIsNew[i];
				}
				else { 
					moietyIsNew[i]=false;
				}
			}
		}
	}

	
	public void initConfirmAssignPanel() {
		if ((null==study) || (null==selectedAtoms) || (null==confirmAssignPanel)) {
			return;
		}
		
		// Get the Moieties involved.
		Moiety moiety=null;
		ArrayList<Moiety> list=new ArrayList<Moiety>();
		
		// The origin and the chosen target come first in the list. Each atom's moiety follows,
		// once each; when an atom has no chosen moiety, the study's moiety for the atom's moiety
		// id is used.
		list.add(origin);
		if (!list.contains(selected)) {
			list.add(selected);
		}
		
		for (int i=0; i<selectedAtoms.length; i++) {
			moiety=moietyForSelected[i];
			if (null!=selectedAtoms[i] && (null == moiety)) {
				moiety=study.getMoiety(selectedAtoms[i].getMoietyID());
			}
			if (null != moiety && !list.contains(moiety)) {
				list.add(moiety);
			}
		}

		confirmAssignPanel.setStudy(study);
		confirmAssignPanel.setSegment(segment);
		confirmAssignPanel.setShiftTable(shiftTable);
		confirmAssignPanel.setMoieties(list.toArray(new Moiety[list.size()]));
		confirmAssignPanel.setOriginShifts(shifts);	
		confirmAssignPanel.setSelectedAtoms(selectedAtoms);
		confirmAssignPanel.setMoietyForSelected(moietyForSelected);
		confirmAssignPanel.setMoietyIsNew(moietyIsNew);
		
		// Create the title
		StringBuilder sBuff=new StringBuilder(64);
		sBuff.append("Confirm Moving Shifts ");
		if (null!=origin) {
			sBuff.append("from ");
			if (origin instanceof Residue) {
				// Example title: "Confirm Moving Shifts from Residue <residueName> to Moiety #7 ",
				// with each part using the Residue or Moiety form according to its type.
				sBuff.append("Residue "+study.residueName((Residue)origin)+" ");
			}
			else {
				sBuff.append("Moiety #"+origin.getId()+" ");
			}
		}
		if (null!=selected) {
			sBuff.append("to ");
			if (selected instanceof Residue) {
				sBuff.append("Residue "+study.residueName((Residue)selected)+" ");
			}
			else {
				sBuff.append("Moiety #"+selected.getId()+" ");
			}
		}
		confirmAssignPanel.setTitleLabelText(sBuff.toString());
	}
	
	protected boolean showConfirmAssignPanel(ActionEvent e) {
		if ((null==study)||(null==e))
			return false;

		Object source=e.getSource();		

		// The panel is refilled from the current arrays on every showing, whether it is new or
		// reused.
		if (null==confirmAssignPanel) {
			confirmAssignPanel=new MoietyShiftConfirmation();
			initConfirmAssignPanel();
		}
		else {
			initConfirmAssignPanel();
		}

		JRootPane rootPane=null;
		if ((null!=source) && (source instanceof JComponent)) {
			rootPane=((JComponent)source).getRootPane();
		}
		int option=JOptionPane.showConfirmDialog(rootPane, confirmAssignPanel, "Confirm Assignment Change Dialog. . .", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);		
		
		// Any refusal returns false, so actionPerformed shows the moiety chooser again.
		if ((option==JOptionPane.CANCEL_OPTION) || (option==JOptionPane.CLOSED_OPTION) || (option==JOptionPane.NO_OPTION)) {
			return false;					
		}


		updateFromConfirmAssignPanel();
		return true;				
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The origin is captured before the dialogs run; the events at the end use this value.
		Moiety originTmp=origin;
		dialogPanel=null;
		// Clearing all three panels discards state from an earlier run.
		fixAtomsPanel=null;
		confirmAssignPanel=null;
		boolean showConfirmPanel=true;
		boolean showMoietyChooser=true;
		while (showMoietyChooser) {
			showConfirmPanel=true;
			dialogOK=showDialogPanel(e);
			if (!dialogOK)
				return;

			updateSelected();
			// If the fix-atoms dialog returns false, the confirmation is skipped and the chooser
			// opens again.
			if (checkProblemAtoms()) {
				showConfirmPanel=showFixAtomsPanel(e);				
			}
			
			if (showConfirmPanel) {
				boolean resultOK=showConfirmAssignPanel(e);
				showMoietyChooser= !resultOK;
			}
		}
		// Reached only after a confirmed pass. New objects are added before the shifts are moved.
		addNewStudyObjects();

		moveShifts();
		
		// Events fire only when the ids differ, and two plain moieties fire none. Residue to
		// residue fires reassigned with both resIDs. A residue origin fires unassigned with its
		// resID and the target's id. A residue target fires assigned with its resID and the
		// origin's id.
		if ((null!=originTmp) && (null!=selected) && (originTmp.getId() != selected.getId())) {
			boolean originIsResidue=originTmp instanceof Residue;
			boolean selectedIsResidue=selected instanceof Residue;
			
			if (!originIsResidue && !selectedIsResidue) {
				return;
			}
			else {
				if (originIsResidue && selectedIsResidue) {
					fireResidueReassigned(((Residue)originTmp).getResID(), ((Residue)selected).getResID());
				}
				else if (originIsResidue) {
					fireResidueUnassigned(((Residue)originTmp).getResID(), selected.getId());
				}
				else {
					fireResidueAssigned(((Residue)selected).getResID(), originTmp.getId());
				}
			} // else
		}

	}

	public void setOrigin(Moiety value) {
		super.setOrigin(value);
	}
	public MoietyChooser getDialogPanel() {
		return dialogPanel;
	}
	public void setShiftTable(ShiftTable value) {
		// The listener is removed from the old map before the swap and added to the new one, so
		// the action is registered with one map at a time.
		if (null != shiftTable) {
			BackboneAssignMap bam=shiftTable.getBackboneAssignMap();
			if (null!=bam) {
				removeBackboneAssignListener(bam);
			}
		}

		shiftTable = value;

		if (null != shiftTable) {
			BackboneAssignMap bam=shiftTable.getBackboneAssignMap();
			if (null!=bam) {
				addBackboneAssignListener(bam);
			}
		}
	}

}
