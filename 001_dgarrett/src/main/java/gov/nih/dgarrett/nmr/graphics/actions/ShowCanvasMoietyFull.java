/*
 * Reacts to a button press by reading the MoietyShiftsMatch stored as the button's
 * "MoietyShiftsMatch" client property and moving the sequential strip view to each matched
 * residue. For each matched pair, the largest peak of each AveragePeakShift side is taken. The
 * from-peak sets the origin in the comparison project derived from the to-peak's project. Then the
 * HN and N shifts of the to-atom's full moiety set the axis and the z slice. shiftTable is
 * checked, but updateSeqPos and study must be set before a non-empty match list arrives, since
 * they are used without checks.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.AveragePeakShift;
import gov.nih.dgarrett.nmr.assignment.MoietyShiftsMatch;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftPair;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.UpdateSeqStripPosition;
import gov.nih.dgarrett.nmr.peak.AxisPeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;

public class ShowCanvasMoietyFull extends AbstractAction implements Action,
		WithDebugLevel {
	/**
	 * Source of the HN and N ppm values; while it is null, both actionPerformed and
	 * showMatchedShifts return without doing anything.
	 */
	protected ShiftTable shiftTable = null;
	protected String[] atomNames = { "CB", "CA" };
	protected int[] resOffset = null;
	protected UpdateSeqStripPosition updateSeqPos = null;
	protected Study study = null;
	protected int debugLevel = 0;

	public ShowCanvasMoietyFull() {
		super();
	}

	public ShowCanvasMoietyFull(String name) {
		super(name);
	}

	/**
	 * Pairs are handled in list order, and each qualifying pair makes its own setOrigin,
	 * setAxisAtPpm and setZSlice calls; a null or empty list returns before the cursors are
	 * touched.
	 */
	protected void showMatchedShifts(ArrayList<ShiftPair> matches) {
		if (null == matches) {
			return;
		}
		if (0 == matches.size()) {
			return;
		}
		if (null == shiftTable) {
			return;
		}
		// Called once per call, before any pair is handled, not once per pair.
		updateSeqPos.clearPpmCursors();
		for (ShiftPair paired : matches) {
			AxisPeakPick fromPeak = null;
			if (null != paired.from) {
				// Only AveragePeakShift sides carry peaks; any other Shift type on the from side
				// leaves fromPeak null and the pair is skipped.
				if (paired.from instanceof AveragePeakShift) {
					fromPeak = ((AveragePeakShift) paired.from)
							.getLargestPeak();
				}
			}
			if (null == fromPeak) {
				continue;
			}
			if (null == fromPeak.peakPick) {
				continue;
			}
			AxisPeakPick toPeak = null;
			if (null != paired.to) {
				if (paired.to instanceof AveragePeakShift) {
					toPeak = ((AveragePeakShift) paired.to).getLargestPeak();
					// A to-peak with no PeakPick is treated as no to-peak, because its project
					// name is needed next; such a pair then does nothing.
					if (null != toPeak && null == toPeak.peakPick) {
						toPeak = null;
					}
				}
			}
			if (null != toPeak) {
				String projectName = toPeak.peakPick.getProjectName();
				// A null result means the to-peak's project has no comparison project, so the pair
				// is skipped before setOrigin runs.
				projectName = updateSeqPos
						.getSliceCmprProjectName(projectName);
				if (null == projectName) {
					continue;
				}

				// set initial values using fromPeak
				updateSeqPos.setOrigin(fromPeak.peakPick, projectName, true);

				// The moiety is found through the to side's atom id, so the HN and N values come
				// from the matched residue rather than the from peak.
				Atom atom = study.getAtom(paired.to.getId());
				Moiety fullMoiety = study.getMoiety(atom);
				if (null == fullMoiety) {
					continue;
				}

				Shift shiftHN = null;
				Atom atomHN = fullMoiety.getSpecificAtom("HN", null);
				if (null != atomHN) {
					shiftHN = shiftTable.getShift(atomHN.getId());
				}
				// A missing HN or N shift only skips that one update; the other steps for the pair
				// still run.
				if (null != shiftHN) {
					updateSeqPos.setAxisAtPpm(shiftHN.getPpm(), projectName);
				}

				Shift shiftN = null;
				Atom atomN = fullMoiety.getSpecificAtom("N", null);
				if (null != atomN) {
					shiftN = shiftTable.getShift(atomN.getId());
				}
				if (null != shiftN) {
					updateSeqPos.setZSlice(shiftN.getPpm(), projectName);
				}

			}// if(null != toPeak )
		}// for ( ShiftPair paired : matches )
	}// protected void showMatchedShifts ( ArrayList<ShiftPair> matches )

	/**
	 * Returns without effect on a null event, table or atomNames, on a null source, and on an
	 * empty or "-" command.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (null == ae) {
			return;
		}
		if (null == shiftTable) {
			return;
		}
		if (null == atomNames) {
			return;
		}
		Object source = ae.getSource();
		String actionCommand = ae.getActionCommand();
		if (null == source || null == actionCommand
				|| 0 == actionCommand.length()) {
			return;
		} else if (actionCommand.equals("-")) {
			return;
		}
		MoietyShiftsMatch moietyMatch = null;

		// Only a button can carry the match; other sources, or a button without the property, do
		// nothing, while a property of another type makes the cast throw ClassCastException.
		if (source instanceof AbstractButton) {
			Object moiety = ((AbstractButton) source)
					.getClientProperty("MoietyShiftsMatch");
			moietyMatch = (MoietyShiftsMatch) moiety;

		}// if(source instanceof AbstractButton )

		if (null != moietyMatch) {
			this.showMatchedShifts(moietyMatch.getMatches());
		}// if( null != moietyMatch )
	}// public void actionPerformed(ActionEvent ae)

	public void setShiftTable(ShiftTable value) {
		shiftTable = value;
	}

	public ShiftTable getShiftTable() {
		return shiftTable;
	}

	/**
	 * The array is cloned, so later edits to the caller's array have no effect here; a null
	 * argument throws NullPointerException.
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

	public void setUpdateSeqPos(UpdateSeqStripPosition value) {
		updateSeqPos = value;
	}

	public UpdateSeqStripPosition getUpdateSeqPos() {
		return updateSeqPos;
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

}// public class ShowCanvasMoietyFull extends AbstractAction implements Action
