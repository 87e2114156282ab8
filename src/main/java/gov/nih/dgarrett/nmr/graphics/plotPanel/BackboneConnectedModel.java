/*
 * Builds a list of column ranges, one per run of consecutive residues in a segment whose N and HN
 * atoms both have a shift in the shift table, and counts those residues. Each of the three setters
 * rebuilds the list at once. Nothing is built until the shift table, study and segment are all
 * set; until then the list is empty and the count is zero. Each range's value reads as the first
 * residue name, a dash, and the last residue name.
 */
package gov.nih.dgarrett.nmr.graphics.plotPanel;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.plotPanel.ColumnList;
import gov.nih.dgarrett.jecand.graphics.plotPanel.ColumnRange;
import gov.nih.dgarrett.jecand.graphics.plotPanel.TablePlotModel;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.util.Iterator;

public class BackboneConnectedModel extends ColumnList<String, ColumnRange> implements TablePlotModel<String, ColumnRange> {

	protected ShiftTable shiftTable = null;
	protected int assignedResidueCount = 0;

	protected Segment segment = null;
	protected Study study = null;

	public BackboneConnectedModel() {
	}

	@Override
	public String columnName(int columnID) {
		if(null != study && null != segment) {
			// With study and segment set, the column ID is used as a residue index into the
			// segment; otherwise the number itself serves as the name.
			Residue residue = segment.get(columnID);
			return study.residueName(residue);
		}
		return String.valueOf(columnID);
	}

	protected void initDataModel() {
		clear();
		assignedResidueCount = 0;

		if(null == shiftTable || null == study || null == segment) {
			return;
		}

		AtomSelector hnSelect = new AtomSelector();
		hnSelect.setNameInclude("HN");
		hnSelect.setStudy(study);

		AtomSelector nSelect = new AtomSelector();
		nSelect.setNameInclude("N");
		nSelect.setStudy(study);

		DataServer shifts = shiftTable.getShifts();
		int lastresID = segment.getLastResID();

		ColumnRange<String, ColumnRange> assignedSequence = null;
		// Sized lastresID + 1 so that residue IDs 0 through lastresID index the counters directly.
		int[] nFound = new int[lastresID + 1];
		int[] hnFound = new int[lastresID + 1];

		for(int i = 0; i <= lastresID; i++) {
			nFound[i] = 0;
			hnFound[i] = 0;
		}

		Shift shift;
		Atom atom;
		Residue residue;
		int resID;
		Iterator iter = shifts.iterator();
		while(iter.hasNext()) {
			shift = (Shift) iter.next();
			if(null == shift)
				continue;
			atom = study.getAtom(shift.getId());
			if(null == atom)
				continue;
			residue = study.getResidue(atom);
			if(null == residue)
				continue;
			resID = residue.getResID();
			// Residue IDs outside 0..lastresID are skipped so they cannot index past either array.
			if(resID < 0 || resID > lastresID)
				continue;
			// An atom is counted under N and under HN independently, by whichever selectors accept
			// it; a residue needs at least one of each.
			if(nSelect.checkData(atom)) {
				nFound[resID]++;
			}
			if(hnSelect.checkData(atom)) {
				hnFound[resID]++;
			}
		}

		// Scanning starts at the segment's first residue ID, so counts below it are ignored.
		// Example: with residues 3 to 5 and 8 assigned and 8 as the last ID, residue 6 closes the
		// range 3 to 5, the trailing check closes 8, and the count is 4.
		for(int resID2 = segment.getFirstResID(); resID2 <= lastresID; resID2++) {
			if(nFound[resID2] >= 1 && hnFound[resID2] >= 1) {
				assignedResidueCount++;

				if(null == assignedSequence) {
					// A new range gets only its start here; for a run of one residue, setEnd is
					// never called.
					assignedSequence = new ColumnRange<String, ColumnRange>(resID2);
				}
				else {
					assignedSequence.setEnd(resID2);
				}
			}
			else {
				if(null != assignedSequence) {
					Residue firstRes = segment.get(assignedSequence.getStart());
					Residue lastRes = segment.get(assignedSequence.getEnd());
					assignedSequence.setValue(study.residueName(firstRes) + " - " + study.residueName(lastRes));
					add(assignedSequence);
					assignedSequence = null;
				}
			}
		}
		// A run that reaches the last residue ID is never closed inside the loop, so it is
		// labelled and added here.
		if(null != assignedSequence) {
			Residue firstRes = segment.get(assignedSequence.getStart());
			Residue lastRes = segment.get(assignedSequence.getEnd());
			assignedSequence.setValue(study.residueName(firstRes) + " - " + study.residueName(lastRes));
			add(assignedSequence);
			assignedSequence = null;
		}
	}

	public void setShiftTable(ShiftTable value) {
		shiftTable = value;
		initDataModel();
	}

	public ShiftTable getShiftTable() {
		return shiftTable;
	}

	public int getAssignedResidueCount() {
		return assignedResidueCount;
	}

	public void setStudy(Study value) {
		study = value;
		initDataModel();
	}

	public Study getStudy() {
		return study;
	}

	public void setSegment(Segment value) {
		segment = value;
		initDataModel();
	}

	public Segment getSegment() {
		return segment;
	}

}
