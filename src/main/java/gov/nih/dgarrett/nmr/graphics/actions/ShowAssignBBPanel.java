/*
 * Opens a backbone assignment window that is built once and then reused. actionPerformed needs
 * moleculeName, shiftTable, segment and study. On the first call, it builds a BackboneAssignPanel
 * around a TablePlotPanel with a header and "Confirmed" and "Proposed" toggle rows, each backed by
 * its own model. On every call, it pushes the current segment, study and sub-tables into those
 * models and the panel, and then shows the frame. Sub-table 0 of the hybrid table feeds the
 * Confirmed row and sub-table 1 feeds the Proposed row.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.plotPanel.AbstractButtonPlotRow;
import gov.nih.dgarrett.jecand.graphics.plotPanel.LabelPlotHeader;
import gov.nih.dgarrett.jecand.graphics.plotPanel.SegmentTableModel;
import gov.nih.dgarrett.jecand.graphics.plotPanel.TablePlotPanel;
import gov.nih.dgarrett.jecand.graphics.plotPanel.ToggleButtonRow;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.HybridShiftTable;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.dialog.BackboneAssignPanel;
import gov.nih.dgarrett.nmr.graphics.plotPanel.BackboneConnectedModel;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;

public class ShowAssignBBPanel extends AbstractAction implements Action {

	protected String moleculeName = null;
	/**
	 * Only a HybridShiftTable is held; its sub-tables 0 and 1 supply the confirmed and proposed
	 * rows.
	 */
	protected HybridShiftTable shiftTable = null;
	protected Study study = null;
	protected Segment segment = null;

	/**
	 * Null until the first successful action; once it is set, all private models and rows below
	 * exist as well.
	 */
	protected BackboneAssignPanel dialogPanel = null;

	protected JFrame frame = null;

	/**
	 * These are all created together in initDialogPanel, and updateDialogPanel uses them without
	 * null checks, so it may only run after initialization.
	 */
	private TablePlotPanel assignedSequence = null;
	private SegmentTableModel headerModel = null;
	private LabelPlotHeader header = null;
	private BackboneConnectedModel confirmedModel = null;
	private AbstractButtonPlotRow confirmedRow = null;
	private BackboneConnectedModel proposedModel = null;
	private AbstractButtonPlotRow proposedRow = null;

	public ShowAssignBBPanel() {
		super("AssignBBPanel");
	}

	public ShowAssignBBPanel(String name) {
		super(name);
	}

	public void actionPerformed(ActionEvent ae) {
		if (null == moleculeName) {
			return;
		}
		if (null == shiftTable) {
			return;
		}
		if (null == segment) {
			return;
		}
		if (null == study) {
			return;
		}
		// True only on the call that built the panel, so the frame is created exactly then.
		boolean newDialog = false;
		if (null == dialogPanel) {
			// Create New Dialog Panel
			this.initDialogPanel();
			newDialog = true;
		}

		// Update Current Dialog Panel values
		this.updateDialogPanel();

		JRootPane rootPane = null;
		{
			Object source = ae.getSource();
			if (null != source) {
				if (source instanceof JComponent) {
					rootPane = ((JComponent) source).getRootPane();
				}
			}
		}

		// The title is fixed when the frame is built; later calls reuse the frame, so it keeps the
		// first table's name even after setShiftTable changes it.
		String unique = new String("Backbone Assign: " + shiftTable.getName());

		if (newDialog) {
			frame = new JFrame(unique);
			// Hiding instead of disposing keeps the frame and panel, so the next action shows the
			// same window with its state.
			frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			frame.setContentPane(dialogPanel);
			frame.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			frame.pack();
			// Centres the frame over the window of the component that fired the event; with a null
			// root pane, Swing centres it on the screen.
			frame.setLocationRelativeTo(rootPane);
		}
		frame.setVisible(true);
	}// public void actionPerformed ( ActionEvent ae )

	/**
	 * A model is reset only when it holds a different object by reference, so repeating the action
	 * with the same segment, study and tables leaves the models alone; the panel's setters run
	 * every time.
	 */
	protected void updateDialogPanel() {
		if (null != segment) {
			if (segment != headerModel.getSegment()) {
				headerModel.setSegment(segment);
			}
			if (segment != confirmedModel.getSegment()) {
				confirmedModel.setSegment(segment);
			}
			if (segment != proposedModel.getSegment()) {
				proposedModel.setSegment(segment);
			}
			dialogPanel.setSegment(segment);
		}
		if (null != study) {
			if (study != headerModel.getStudy()) {
				headerModel.setStudy(study);
			}
			if (study != confirmedModel.getStudy()) {
				confirmedModel.setStudy(study);
			}
			if (study != proposedModel.getStudy()) {
				proposedModel.setStudy(study);
			}
			dialogPanel.setStudy(study);
		}
		ShiftTable thisConfirmed = null;
		ShiftTable thisProposed = null;
		// Example: with tablesSize 1, only thisConfirmed is set, and the proposed model keeps
		// whatever table it had; with 0, neither model changes.
		if (shiftTable.tablesSize() >= 1) {
			thisConfirmed = shiftTable.getTables(0);
		}
		if (shiftTable.tablesSize() >= 2) {
			thisProposed = shiftTable.getTables(1);
		}
		if (null != thisConfirmed) {
			if (thisConfirmed != confirmedModel.getShiftTable()) {
				confirmedModel.setShiftTable(thisConfirmed);
			}
		}
		if (null != thisProposed) {
			if (thisProposed != proposedModel.getShiftTable()) {
				proposedModel.setShiftTable(thisProposed);
			}
		}
		dialogPanel.setShiftTable(shiftTable);
		dialogPanel.setMoleculeName(moleculeName);
	}// protected void updateDialogPanel ( )

	/**
	 * Returns before building anything if the name or table is null, which leaves dialogPanel null
	 * so the next action tries again.
	 */
	protected void initDialogPanel() {
		if (null == moleculeName) {
			return;
		}
		if (null == shiftTable) {
			return;
		}
		dialogPanel = new BackboneAssignPanel();
		assignedSequence = new TablePlotPanel();
		headerModel = new SegmentTableModel();
		header = new LabelPlotHeader();
		confirmedModel = new BackboneConnectedModel();
		// Both toggle rows are given the same plot panel that they are later added to.
		confirmedRow = new ToggleButtonRow(assignedSequence);
		proposedModel = new BackboneConnectedModel();
		proposedRow = new ToggleButtonRow(assignedSequence);

		headerModel.setSegment(segment);
		headerModel.setStudy(study);
		header.setModel(headerModel);
		header.setLabel(" ");

		confirmedModel.setSegment(segment);
		confirmedModel.setStudy(study);
		confirmedRow.setModel(confirmedModel);
		confirmedRow.setLabel("Confirmed");

		proposedModel.setSegment(segment);
		proposedModel.setStudy(study);
		proposedRow.setModel(proposedModel);
		proposedRow.setLabel("Proposed");

		ShiftTable thisConfirmed = null;
		ShiftTable thisProposed = null;
		if (shiftTable.tablesSize() >= 1) {
			thisConfirmed = shiftTable.getTables(0);
		}
		if (shiftTable.tablesSize() >= 2) {
			thisProposed = shiftTable.getTables(1);
		}
		if (null != thisConfirmed) {
			confirmedModel.setShiftTable(thisConfirmed);
		}
		if (null != thisProposed) {
			proposedModel.setShiftTable(thisProposed);
		}

		dialogPanel.setStudy(study);
		dialogPanel.setSegment(segment);
		dialogPanel.setShiftTable(shiftTable);
		dialogPanel.setMoleculeName(moleculeName);
		// Only the confirmed model is given to the panel directly; the proposed model reaches it
		// only through the rows of assignedSequence.
		dialogPanel.setConfirmedModel(confirmedModel);
		dialogPanel.setAssignedSequence(assignedSequence);

		assignedSequence.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
		assignedSequence.setHeader(header);
		assignedSequence.addRows(confirmedRow);
		assignedSequence.addRows(proposedRow);

	}// protected void initDialogPanel ( )

	public void setMoleculeName(String value) {
		moleculeName = value;
	}

	public String getMoleculeName() {
		return moleculeName;
	}

	/**
	 * Lets callers that hold a plain ShiftTable reference use this action; a non-hybrid or null
	 * value throws ClassCastException instead of being stored.
	 */
	public void setShiftTable(ShiftTable value) {
		if (value instanceof HybridShiftTable) {
			this.setShiftTable((HybridShiftTable) value);
		} else {
			throw new ClassCastException("value must be a HybridShiftTable");
		}
	}

	public void setShiftTable(HybridShiftTable value) {
		shiftTable = value;
	}

	public HybridShiftTable getShiftTable() {
		return shiftTable;
	}

	public void setStudy(Study value) {
		study = value;
	}

	public Study getStudy() {
		return study;
	}

	public void setSegment(Segment value) {
		segment = value;
	}

	public Segment getSegment() {
		return segment;
	}

	public BackboneAssignPanel getDialogPanel() {
		return dialogPanel;
	}

	public JFrame getFrame() {
		return frame;
	}

}// public class ShowAssignBBPanel extends AbstractAction implements Action
