/*
 * Shows a modal OK/Cancel dialog in which one peak's assignment is edited on a clone, and on OK
 * copies the clone's assignment back to the peak. Each action builds a fresh AssignmentDetailPanel
 * and wires into it an assigner filter panel and a selected-assignment panel, using the fields set
 * beforehand. After OK, the assignment rows get distance stats from the assigners' links, and the
 * peak is taken out of peakServer and put back. dialogCancelled keeps the outcome so callers can
 * read it after actionPerformed returns.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.structure.CoordinateDistanceFilter;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.assignment.ExpectedRangeTable;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.SiadNameFormat;
import gov.nih.dgarrett.nmr.assignment.actions.PeakPickAssignLink;
import gov.nih.dgarrett.nmr.graphics.dialog.AssignerFilterPanel;
import gov.nih.dgarrett.nmr.graphics.dialog.AssignmentDetailPanel;
import gov.nih.dgarrett.nmr.graphics.dialog.NewAssignResultsPanel;
import gov.nih.dgarrett.nmr.graphics.dialog.SelectedAssignmentPanel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class ShowAssignmentDetailPanel extends AbstractAction implements
		Action {
	protected PeakPick peakPick = null;
	protected AssignmentDetailPanel dialogPanel = null;
	protected ActionChain[] assigners = null;
	protected Study study = null;
	protected Segment segment = null;
	protected SiadNameFormat siadNameFormat = null;
	protected RefParams refParams = null;
	protected ShiftTable shiftTable = null;
	protected ExpectedRangeTable expectedRangeTable = null;
	protected NewAssignResultsPanel newAssignResults = null;
	protected DataServer peakServer = null;
	/**
	 * Set back to true at the start of every action, so an earlier OK never carries over; it
	 * becomes false only once the user confirms.
	 */
	protected boolean dialogCancelled = true;

	public ShowAssignmentDetailPanel() {
		super("Update");
	}

	public ShowAssignmentDetailPanel(String name) {
		super(name);
	}

	/**
	 * Does nothing without a peak or panel; actionPerformed creates the panel just before calling
	 * this, so in practice only peakPick decides.
	 */
	public void initDialogPanel() {
		if (null != peakPick) {
			if (null != dialogPanel) {
				AssignerFilterPanel filterPanel = new AssignerFilterPanel();
				SelectedAssignmentPanel selectedPanel = new SelectedAssignmentPanel();

				filterPanel.setAssigners(assigners);

				selectedPanel.setStudy(study);
				selectedPanel.setSegment(segment);
				selectedPanel.setRefParams(refParams);
				selectedPanel.setSiadNameFormat(siadNameFormat);
				selectedPanel.setShiftTable(shiftTable);
				selectedPanel.setExpectedRangeTable(expectedRangeTable);

				dialogPanel.setFilterPanel(filterPanel);
				dialogPanel.setSelectedPanel(selectedPanel);
				// Edits go to this copy, so a cancelled dialog leaves the original peak untouched.
				PeakPick cloned = (PeakPick) peakPick.clone();
				dialogPanel.setClonePeak(cloned);
				dialogPanel.setNewAssignResults(this.newAssignResults);
			}// if(null != dialogPanel )
		}// if(null != peakPick )
	}// public void initDialogPanel()

	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();

		// A new panel is made for each action, so no state from an earlier dialog remains;
		// getDialogPanel returns the latest one.
		dialogPanel = new AssignmentDetailPanel();
		this.initDialogPanel();

		JRootPane rootPane = null;
		if (null != source) {
			if (source instanceof JComponent) {
				rootPane = ((JComponent) source).getRootPane();
			}
		}
		dialogCancelled = true;

		// Blocks until the user closes the dialog.
		int selection = JOptionPane.showConfirmDialog(rootPane, dialogPanel,
				"Assignment Detail Dialog. . .", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);

		// With OK_CANCEL_OPTION, the result is OK_OPTION, CANCEL_OPTION or CLOSED_OPTION, so this
		// test passes only for OK.
		if (selection != JOptionPane.CANCEL_OPTION
				&& selection != JOptionPane.CLOSED_OPTION
				&& selection != JOptionPane.NO_OPTION) {
			dialogCancelled = false;

			// Runs on every OK, even when there is no peak to update.
			dialogPanel.saveProperties();

			// map values to parents
			if (null != peakPick) {
				PeakPick clonePeak = dialogPanel.getClonePeak();
				// If there is no clone, the method returns with dialogCancelled already false and
				// the properties saved, but the peak is unchanged.
				if (null == clonePeak) {
					return;
				}
				// Only the assignment is copied back; any other change made to the clone is
				// dropped. Its rows first get the distance stats of their atoms, as a new pick's do.
				updateDistanceStats(clonePeak.getAssignment());
				peakPick.setAssignment(clonePeak.getAssignment());
				// The peak leaves its peak list and is put back, as when it is deleted and picked
				// again: the tables build its row again (the assignment cell sets the label) and
				// the peak file is saved.
				peakServer.deleteData(peakPick);
				// peakServer must be set whenever peakPick is, since it is used here without a
				// check.
				peakServer.putData(peakPick);
			}// if(null != peakPick )
		}

	}// public void actionPerformed ( ActionEvent ae )

	/**
	 * Each row gets, from the distance filter of the assigners' PeakPickAssignLink, the
	 * DistanceStats ("distance") of its atom pair, or none where the pair fails the filter. A row
	 * an atom button copied so drops the old pair's stats.
	 */
	protected void updateDistanceStats(Table assignment) {
		// A null assigners array or a null table leaves every row as it is.
		if (null == assigners || null == assignment) {
			return;
		}
		// Every chain is scanned, so a distance link present in several chains updates the rows
		// once for each occurrence.
		for (int i = 0; i < assigners.length; i++) {
			Iterator links = assigners[i].iterator();
			while (links.hasNext()) {
				Object link = links.next();
				if (!(link instanceof PeakPickAssignLink)
						|| !(((PeakPickAssignLink) link).getTableFilter() instanceof CoordinateDistanceFilter)) {
					continue;
				}
				PeakPickAssignLink statsLink = (PeakPickAssignLink) link;
				((CoordinateDistanceFilter) statsLink.getTableFilter()).updateRows(assignment,
						statsLink.getAtomNameFrom(), statsLink.getAtomNameTo());
			}
		}
	}

	public void setPeakPick(PeakPick value) {
		peakPick = value;
	}

	public PeakPick getPeakPick() {
		return peakPick;
	}

	public AssignmentDetailPanel getDialogPanel() {
		return dialogPanel;
	}

	public void setAssigners(ActionChain[] value) {
		assigners = value;
	}

	public ActionChain[] getAssigners() {
		return assigners;
	}

	public void setStudy(Study value) {
		this.study = value;
	}

	public Study getStudy() {
		return study;
	}

	public void setSegment(Segment value) {
		this.segment = value;
	}

	public Segment getSegment() {
		return segment;
	}

	public void setSiadNameFormat(SiadNameFormat value) {
		this.siadNameFormat = value;
	}

	public SiadNameFormat getSiadNameFormat() {
		return siadNameFormat;
	}

	public void setRefParams(RefParams value) {
		this.refParams = value;
	}

	public RefParams getRefParams() {
		return refParams;
	}

	public void setShiftTable(ShiftTable value) {
		shiftTable = value;
	}

	public ShiftTable getShiftTable() {
		return shiftTable;
	}

	public void setExpectedRangeTable(ExpectedRangeTable value) {
		expectedRangeTable = value;
	}

	public ExpectedRangeTable getExpectedRangeTable() {
		return expectedRangeTable;
	}

	/**
	 * Any preset value is overwritten with true at the start of the next action.
	 */
	public void setDialogCancelled(boolean value) {
		dialogCancelled = value;
	}

	public void setNewAssignResults(NewAssignResultsPanel value) {
		newAssignResults = value;
	}

	public NewAssignResultsPanel getNewAssignResults() {
		return newAssignResults;
	}

	public void setPeakServer(DataServer value) {
		peakServer = value;
	}

	public DataServer getPeakServer() {
		return peakServer;
	}

	public boolean isDialogCancelled() {
		return dialogCancelled;
	}

}
