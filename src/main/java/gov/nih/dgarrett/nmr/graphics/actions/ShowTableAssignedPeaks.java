/*
 * Turns an action command holding a numeric moiety id into that moiety, then looks up each
 * configured atom name at each residue offset, gets the atom's shift from the shift table and
 * walks the peak picks behind an averaged shift. Each peak pick goes first to the assigner action
 * registered under its project name, if there is one, with the command "AssignPeak", and is then
 * passed to the name/peak table model. The shift table and the table model are set through setters
 * and shared by every call; when either is null, the methods return without doing anything.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * This action uses an ActionEvent with an action Command number (corresponding to the
 * moietyID) to find the moiety corresponding to the number, and uses this moiety to
 * find the table peaks corresponding to specific atoms in the moietys in the moiety ID list.
 * These peaks are then extracted from the peakPick/tablepeak structure, and displayed.
 **/
public class ShowTableAssignedPeaks extends AbstractAction implements Action, WithDebugLevel {

	protected ShiftTable shiftTable = null;

	/**
	 * Atom names searched by default; each name is paired with every residue offset.
	 */
	protected String[] atomNames = {"CB", "CA"};

	/**
	 * Offsets of residues relative to the chosen moiety; null means only offset 0 is searched.
	 */
	protected int[] resOffset = null;

	protected ListTableModel namePeakTable = null;

	protected Study study = null;

	/**
	 * Keyed by a peak pick's project name; initial capacity 6.
	 */
	protected HashMap<String, Action> assignerMap = new HashMap<String, Action>(6);

	protected int debugLevel = 0;

	public ShowTableAssignedPeaks() {

	}

	public ShowTableAssignedPeaks(String name) {
		super(name);
	}

	/**
	 * Only an AveragePeakShift carries peaks, so a null shift or any other kind of shift is
	 * ignored.
	 */
	protected void showPeaksInShift(
		Shift shift
	) {

		if (null == shift || null == namePeakTable) {
			return;
		}

		if (!(shift instanceof AveragePeakShift)) {
			return;
		}

		List<AxisPeakPick> peaks =  ((AveragePeakShift) shift).getPeaks();
		for (AxisPeakPick aPeak : peaks) {
			PeakPick peakPick = aPeak.getPeakPick();
			if (null != peakPick) {
				// The peak pick is sent to its assigner before its table row is updated, and the
				// row is updated even when no assigner is registered.
				Action assigner = assignerMap.get(peakPick.getProjectName());
				if (null != assigner) {
					ActionEvent peakPickAE = new ActionEvent(peakPick, ActionEvent.ACTION_PERFORMED, "AssignPeak");
					assigner.actionPerformed(peakPickAE);
				}
				namePeakTable.updateData(null, aPeak.getPeakPick());
			}
		}
	}

	protected void showAssignedMoietyPeaks(
		Moiety moiety
	) {

		if (null == moiety || null == namePeakTable || null == shiftTable) {
			return;
		}

		int[] offsetArray;
		if (null == resOffset) {
			offsetArray = new int[1];
			offsetArray[0] = 0;
		}
		else {
			offsetArray = resOffset;
		}

		Atom atom = null;
		Shift shift = null;

		// Atom names form the outer loop, so names {"CB","CA"} with offsets {-1,0} try CB at -1,
		// CB at 0, CA at -1 and then CA at 0.
		for (String atomName : atomNames) {
			for (int offset : offsetArray) {
				atom = study.getSpecificAtom(moiety, atomName, offset);
				if (null != atom) {
					shift = shiftTable.getShift(atom.getId());
				}
				else {
					// A missing atom yields a null shift, which showPeaksInShift skips.
					shift = null;
				}
				showPeaksInShift(shift);
			}
		}
	}

	public void actionPerformed(ActionEvent actionEvent) {

		if (null == actionEvent || null == shiftTable || null == atomNames) {
			return;
		}

		String actionCommand = actionEvent.getActionCommand();
		// An empty command or "-" means no moiety is chosen.
		if (null == actionCommand || 0 == actionCommand.length() || actionCommand.equals("-")) {
			return;
		}

		long moietyID = Integer.MIN_VALUE;
		try {
			moietyID  = Long.parseLong(actionCommand);
		}

		catch (NumberFormatException exception) {
			System.out.println("ShowTableAssignedPeaks.actionPerformed:  ");
			System.out.println("   Unable to get moietyID via parseInt from: " + actionCommand);
			System.out.println("--------------------------------");
			exception.printStackTrace();
			return;
		}
		Moiety moiety = study.getMoiety(moietyID);

		showAssignedMoietyPeaks(moiety);
	}

	public void setShiftTable(
		ShiftTable value
	) {
		shiftTable = value;
	}

	public ShiftTable getShiftTable() {
		return shiftTable;
	}

	public void setAtomNames(
		String[] values
	) {
		// The array is cloned, so later changes to the caller's array do not reach this action;
		// the getter returns the internal array itself.
		atomNames = values.clone();
	}

	public String[] getAtomNames() {
		return atomNames;
	}

	public void setResOffset(
		int[] values
	) {
		resOffset = values.clone();
	}

	public int[] getResOffset() {
		return resOffset;
	}

	public void setNamePeakTable(
		ListTableModel value
	) {
		namePeakTable = value;
	}

	public ListTableModel getNamePeakTable() {
		return namePeakTable;
	}

	public void setStudy(
		Study value
	) {
		study = value;
	}

	public Study getStudy() {
		return study;
	}

	/**
	 * Null project names are ignored; a null action can still be stored under a name.
	 */
	public void putAssignerMap(
		String projectName,
		Action value
	) {

		if (null != projectName) {
			assignerMap.put(projectName, value);
		}
	}

	public Action getAssignerMap(
		String projectName
	) {

		if (null == projectName) {
			return null;
		}

		return assignerMap.get(projectName);
	}

	public int				getDebugLevel()					{	return debugLevel;				}
	public void			setDebugLevel(int value)			{	debugLevel = value;				}
}
