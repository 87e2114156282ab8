/*
 * Takes a moiety id from the action command and shows the chemical shifts of selected atoms, read
 * from the backbone assign map's unassigned table, in paired spinners and ppm label components.
 * For each atom name and residue offset, it finds the atom relative to the moiety, builds a label
 * such as "CA:-1", and then either sets the spinner and labels the matching 2D component or clears
 * both. Components are registered through putUpdatePpmLabelMap, which also keys each project under
 * ProjectName.relativeName(1, projectName) in toProjectName. A component is therefore reached only
 * when that relative name equals an atom label.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.actions.UpdatePairedComponent;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.ProjectName;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.UpdatePpmLabel2DComponent;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ShowCanvasMoietyPairedJump extends AbstractAction implements
		Action, WithDebugLevel {
	/**
	 * Keyed by full project name.
	 */
	protected HashMap<String, UpdatePpmLabel2DComponent> updatePpmLabelMap = new HashMap<String, UpdatePpmLabel2DComponent>(
			4);
	/**
	 * Maps a relative name to the full project name; lookups use atom labels, so only projects
	 * whose relative name matches a label such as "CA" or "CA:-1" get labelled.
	 */
	protected HashMap<String, String> toProjectName = new HashMap<String, String>(
			4);
	protected BackboneAssignMap backboneAssignMap = null;
	protected String[] atomNames = { "CB", "CA" };
	protected int[] resOffset = null;
	protected UpdatePairedComponent updateSpinners = null;
	protected Study study = null;
	protected int debugLevel = 0;

	public ShowCanvasMoietyPairedJump() {
		super();
	}

	public ShowCanvasMoietyPairedJump(String name) {
		super(name);
	}

	/**
	 * Needs updateSpinners, backboneAssignMap and its unassigned table, returning early otherwise;
	 * study must also be set, as it is used without a check.
	 */
	protected void showAssignedMoietyAtoms(Moiety fromMoiety) {
		if (null == fromMoiety) {
			return;
		}
		if (null == updateSpinners) {
			return;
		}
		if (null == this.backboneAssignMap) {
			return;
		}
		ShiftTable unassignedTable = this.backboneAssignMap
				.getUnassignedTable();
		if (null == unassignedTable) {
			return;
		}
		// Without resOffset, the offset list is just {0}, so only the moiety's own atoms are
		// shown.
		int[] useOffsets = null;
		if (null == resOffset) {
			useOffsets = new int[1];
			useOffsets[0] = 0;
		} else {
			useOffsets = resOffset;
		}
		// Labels name the residue that the map assigns to this moiety id, falling back to the
		// moiety itself, while the atoms are always looked up from fromMoiety.
		Moiety assignedMoiety = this.backboneAssignMap.getResidue(fromMoiety
				.getId());
		if (null == assignedMoiety) {
			assignedMoiety = fromMoiety;
		}
		Atom atom = null;
		Shift shift = null;
		// Example: atomNames {"CB","CA"} with resOffset {0,-1} visits the labels CB, CB:-1, CA and
		// CA:-1, in that order.
		for (String atomNamei : atomNames) {
			for (int offseti : useOffsets) {
				atom = this.study.getSpecificAtom(fromMoiety, atomNamei, offseti);
				if (null != atom) {
					shift = unassignedTable.getShift(atom.getId());
				} else {
					shift = null;
				}
				String atomLabel = null;
				// Example: "CA" with offset -1 gives "CA:-1", +1 gives "CA:+1", and offset 0 gives
				// plain "CA". Spinner labels and toProjectName keys must use the same format.
				if (0 != offseti) {
					atomLabel = atomNamei + ":" + String.format("%+d", offseti);
				} else {
					atomLabel = atomNamei;
				}
				String projectName = toProjectName.get(atomLabel);
				UpdatePpmLabel2DComponent ppmComponent = null;
				if (null != projectName) {
					ppmComponent = this.updatePpmLabelMap.get(projectName);
				}
				// A missing atom or shift clears both the spinner and the label, so values from a
				// previously shown moiety do not stay on screen.
				if (null != shift) {
					updateSpinners.setPairedSpinner(atomLabel, shift.getPpm());
					if (null != ppmComponent) {
						ppmComponent.addPpmLabelFor(assignedMoiety, false);
					}
				} else {
					updateSpinners.clearPairedSpinner(atomLabel);
					if (null != ppmComponent) {
						ppmComponent.clearPpmLabel();
					}
				}

			}// for(int offseti : useOffsets )
		}// for( String atomNamei : atomNames )
	}// protected void showAssignedMoietyAtoms ( Moiety fromMoiety )

	/**
	 * Returns without effect on a null event, map or atomNames, and on an empty or "-" command.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (null == ae) {
			return;
		}
		if (null == backboneAssignMap) {
			return;
		}
		if (null == atomNames) {
			return;
		}
		String actionCommand = ae.getActionCommand();
		if (null == actionCommand || 0 == actionCommand.length()) {
			return;
		} else if (actionCommand.equals("-")) {
			return;
		}
		long moietyId = Integer.MIN_VALUE;
		try {
			// A command that is not a number is reported on the console with its stack trace, and
			// the spinners are left as they were.
			moietyId = Long.parseLong(actionCommand);
		} catch (NumberFormatException nfe) {
			System.out
					.println("ShowCanvasMoietyPairedJump.actionPerformed:  ");
			System.out
					.println("   Unable to get moietyID via parseInt from: "
							+ actionCommand);
			System.out.println("--------------------------------");
			nfe.printStackTrace();
			return;
		}
		// If no moiety has this id, a null result makes showAssignedMoietyAtoms return at once.
		Moiety fullMoiety = study.getMoiety(moietyId);
		this.showAssignedMoietyAtoms(fullMoiety);
	}// public void actionPerformed(ActionEvent ae)

	/**
	 * Null names or values are ignored; registering the same name again replaces its component,
	 * and two projects with the same relative name leave toProjectName pointing at the last one
	 * registered.
	 */
	public void putUpdatePpmLabelMap(String projectName,
			UpdatePpmLabel2DComponent value) {
		if (null == projectName) {
			return;
		}
		if (null == value) {
			return;
		}
		updatePpmLabelMap.put(projectName, value);
		toProjectName.put(ProjectName.relativeName(1, projectName), projectName);
		return;
	}

	public UpdatePpmLabel2DComponent getUpdatePpmLabelMap(String projectName) {
		if (null == projectName) {
			return null;
		}
		UpdatePpmLabel2DComponent answer = updatePpmLabelMap.get(projectName);
		return answer;
	}

	public void setBackboneAssignMap(BackboneAssignMap value) {
		backboneAssignMap = value;
	}

	public BackboneAssignMap getBackboneAssignMap() {
		return backboneAssignMap;
	}

	/**
	 * The array is cloned, so later edits by the caller have no effect; null throws
	 * NullPointerException.
	 */
	public void setAtomNames(String[] values) {
		atomNames = values.clone();
	}

	public String[] getAtomNames() {
		return atomNames;
	}

	public void setResOffset(int[] values) {
		resOffset = values.clone();
	}

	public int[] getResOffset() {
		return resOffset;
	}

	public void setUpdateSpinners(UpdatePairedComponent value) {
		updateSpinners = value;
	}

	public UpdatePairedComponent getUpdateSpinners() {
		return updateSpinners;
	}

	public void setStudy(Study value) {
		study = value;
	}

	public Study getStudy() {
		return study;
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	public void setDebugLevel(int value) {
		debugLevel = value;
	}

}// public class ShowCanvasMoietyPairedJump extends AbstractAction implements
// 		Action
