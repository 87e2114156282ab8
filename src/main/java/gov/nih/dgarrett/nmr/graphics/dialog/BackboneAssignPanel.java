/*
 * Builds a Swing status panel for backbone assignment that shows a hybrid shift table's name and
 * its first two member tables, the molecule name, residue, moiety and assigned-residue counts with
 * a percentage, and a plot panel of the assigned sequence. The fields shiftTable, segment, study
 * and confirmedModel are supplied through setters, and each setter recomputes every status label
 * from all four, so they can be set in any order. The layout is added by addPropertyComponents,
 * which does nothing until setAssignedSequence has supplied the plot panel. Setting that panel
 * also calls the inherited buildPanel.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.data.DataServer;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.plotPanel.TablePlotPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.HybridShiftTable;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.graphics.plotPanel.BackboneConnectedModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class BackboneAssignPanel extends PropertyPanel implements ItemListener {
	protected HybridShiftTable shiftTable = null;
	protected Segment segment = null;
	protected Study study = null;
	protected BackboneConnectedModel confirmedModel = null;	
	/**
	 * Starts true and is set false only at the end of addPropertyComponents, once a full layout
	 * has been added.
	 */
	protected boolean rebuildPanel = true;
	
	/**
	 * The value labels are created here with placeholder text, so they exist before any layout is
	 * built and can be updated by the setters at any time.
	 */
	protected JLabel hybridTableName = new JLabel("Unassigned");
	protected JLabel moleculeName = new JLabel("Unassigned");
	protected JLabel confirmedTableName = new JLabel("Unassigned");
	protected JLabel proposedTableName = new JLabel("Unassigned");
	protected JLabel numbAssigned = new JLabel("-999");
	protected JLabel numbResidues = new JLabel("-999");
	protected JLabel numbMoieties = new JLabel("-999");
	protected JLabel resAssignedPerc = new JLabel("-999%");
	
	/**
	 * Stays null until setAssignedSequence is called; while it is null, componentsExists is false
	 * and addPropertyComponents adds nothing.
	 */
	protected TablePlotPanel assignedSequence = null;
	
	public BackboneAssignPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}

	public BackboneAssignPanel(final int axis) {
		this(axis, (NamedNode)null);
	}

	public BackboneAssignPanel(final NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}

	public BackboneAssignPanel(final int axis, final NamedNode propertyNode) {
		super(axis, propertyNode);
		// Fixed sizes for the caption labels (130 by 16) and for each row box (600 by 16), used by
		// every row in addPropertyComponents.
		this.labelSize = new Dimension(130,16);
		this.boxSize = new Dimension(600,16);
		updateContainer();
		
		// Only an exact BackboneAssignPanel builds here. A subclass's own field initialisers have
		// not run while this constructor executes, so a subclass is left to call buildPanel itself
		// once its fields are ready.
		if (BackboneAssignPanel.class == getClass()) 
			buildPanel();
	}

	/* (non-Javadoc)
	 * @see gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel#addPropertyComponents()
	 */
	@Override
	protected void addPropertyComponents() {
		// A panel fresh from the constructor has no assignedSequence, so this returns early and
		// the layout is added only after a plot panel is set.
		if (!componentsExists() || null == assignedSequence) return;
		
		// Value labels are 120 wide and match the caption height, so a value sits level with its
		// caption.
		final Dimension dataSize = new Dimension(120, this.labelSize.height);
		// Split into two 6-pixel struts on either side of the glue between the left and right
		// column of a row.
		final int colSeperator = 12;
		
		add(Box.createVerticalStrut(6));
		
		// The two red notice rows put glue on both sides of the label, which centres it in the
		// 600-wide box.
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		JLabel aLabel = new JLabel("Manual Backbone Assign Panel is NOT functional yet");
		aLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		aLabel.setForeground(Color.RED);
		aBox.add(Box.createHorizontalGlue());
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(3));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("To Exit Panel Close Window in upper right or left corner");
		aLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		aLabel.setForeground(Color.RED);
		aBox.add(Box.createHorizontalGlue());
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// In the two-column rows the fixed widths sum to 130+4+120+6+6+130+4+120+2 = 522, so the
		// glue in the middle takes the remaining 78 pixels of the 600-wide box and the right
		// column lines up from row to row.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Hybrid Table");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		hybridTableName.setMinimumSize(dataSize); hybridTableName.setMaximumSize(dataSize); hybridTableName.setPreferredSize(dataSize);
		hybridTableName.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(hybridTableName);
		aBox.add(Box.createHorizontalStrut(colSeperator/2));
		aBox.add(Box.createHorizontalGlue());
		aBox.add(Box.createHorizontalStrut(colSeperator/2));
		aLabel = new JLabel("# Res Assigned");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		numbAssigned.setMinimumSize(dataSize); numbAssigned.setMaximumSize(dataSize); numbAssigned.setPreferredSize(dataSize);
		numbAssigned.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(numbAssigned);
		aBox.add(Box.createHorizontalStrut(2));
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Molecule Name");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		moleculeName.setMinimumSize(dataSize); moleculeName.setMaximumSize(dataSize); moleculeName.setPreferredSize(dataSize);
		moleculeName.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(moleculeName);
		aBox.add(Box.createHorizontalStrut(colSeperator/2));
		aBox.add(Box.createHorizontalGlue());
		aBox.add(Box.createHorizontalStrut(colSeperator/2));
		aLabel = new JLabel("# Resiudes");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		numbResidues.setMinimumSize(dataSize); numbResidues.setMaximumSize(dataSize); numbResidues.setPreferredSize(dataSize);
		numbResidues.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(numbResidues);
		aBox.add(Box.createHorizontalStrut(2));
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("# Moieties");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		numbMoieties.setMinimumSize(dataSize); numbMoieties.setMaximumSize(dataSize); numbMoieties.setPreferredSize(dataSize);
		numbMoieties.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(numbMoieties);
		aBox.add(Box.createHorizontalStrut(colSeperator/2));
		aBox.add(Box.createHorizontalGlue());
		aBox.add(Box.createHorizontalStrut(colSeperator/2));
		aLabel = new JLabel("% Res Assigned");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		resAssignedPerc.setMinimumSize(dataSize); resAssignedPerc.setMaximumSize(dataSize); resAssignedPerc.setPreferredSize(dataSize);
		resAssignedPerc.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(resAssignedPerc);
		aBox.add(Box.createHorizontalStrut(2));
		add(aBox);
		add(Box.createVerticalStrut(6));

		// Single-column rows end in glue, which keeps the caption and value at the left edge.
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Confirmed Table");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		confirmedTableName.setMinimumSize(dataSize); confirmedTableName.setMaximumSize(dataSize); confirmedTableName.setPreferredSize(dataSize);
		confirmedTableName.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(confirmedTableName);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Proposed Table");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(4));
		proposedTableName.setMinimumSize(dataSize); proposedTableName.setMaximumSize(dataSize); proposedTableName.setPreferredSize(dataSize);
		proposedTableName.setHorizontalTextPosition(SwingConstants.LEFT);
		aBox.add(proposedTableName);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		// The assigned-sequence plot is framed by separators and spacing beneath the status rows.
		add(Box.createVerticalStrut(8));
		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(8)); 
		add(assignedSequence);
		add(Box.createVerticalStrut(8));
		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(8));
		
		add(Box.createVerticalStrut(8));
		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(8));
		add(Box.createVerticalStrut(6));
		rebuildPanel = false;
	}


	/**
	 * @return true if the dialog components have been initialized
	 */
	public boolean componentsExists() {
		// The labels are all created at declaration, so unless a subclass nulls one of them the
		// result depends on assignedSequence having been set.
		if (null == moleculeName || null == hybridTableName || 
				null == confirmedTableName ||	null == proposedTableName ||
				null == numbAssigned || null == numbResidues || 
				null == numbMoieties || null == resAssignedPerc ||	
				null == assignedSequence
				)
			return false;
		return true;
	}
	
	protected void updateStatusLabels() {
		if (null != shiftTable) {
			hybridTableName.setText(shiftTable.getName());
			// Index 0 of the hybrid table fills the confirmed name and index 1 the proposed name.
			// A missing or null member leaves that label's previous text in place.
			if (shiftTable.tablesSize() >= 1) {
				final ShiftTable aTable = shiftTable.getTables(0);
				if (null != aTable)
					confirmedTableName.setText(aTable.getName());
			}
			
			if (shiftTable.tablesSize() >= 2) {
				final ShiftTable aTable = shiftTable.getTables(1);
				if (null != aTable)
					proposedTableName.setText(aTable.getName());
			}
		}

		// With no segment the residue count is 0.
		int resCount = 0;
		if (null != segment) resCount = segment.size();
		numbResidues.setText(String.valueOf(resCount));
		
		int assignedCount = 0;
		if (null != confirmedModel) assignedCount = confirmedModel.getAssignedResidueCount();
		numbAssigned.setText(String.valueOf(assignedCount));
		// Integer percentage: 37 assigned of 120 residues gives 3700/120 = 30, shown as "30 %".
		// With zero residues the division is skipped and the label keeps its previous text.
		if (0 != resCount) resAssignedPerc.setText(String.valueOf(100*assignedCount/resCount)+" %");
		
		// Moieties beyond the residue count: 125 moieties with 120 residues shows 5. A total at or
		// below the residue count shows 0, and with no study the count is 0.
		int moietyCount = 0;
		if (null != study) {
			final DataServer moieties = study.getMoietys();
			moietyCount = moieties.size();
			if (moietyCount > resCount)  moietyCount -= resCount;
			else moietyCount = 0;
		}
		numbMoieties.setText(String.valueOf(moietyCount));
	}
	
	/**
	 * Nothing to update for this panel.
	 */
	@Override
	public void updateContainer() {
	}
	
	public void setMoleculeName(final String value) {
		// A null value is ignored, so the label keeps its current text.
		if (null != value && null != moleculeName)
			moleculeName.setText(value);
	}
	
	public String getMoleculeName() {
		// Guards against a subclass having cleared the label.
		if (null == moleculeName) return null;
		return moleculeName.getText();
	}

	/**
	 * Sets the shiftTable for this BackboneAssignPanel. 
	 * @param value The shiftTable to set.
	 */
	public void setShiftTable(HybridShiftTable value) {
		// Changing the table refreshes every status label, including the counts that do not depend
		// on it.
		this.shiftTable = value;
		updateStatusLabels();
	}
	
	/**
	 * @return Returns the shiftTable.
	 */
	public HybridShiftTable getShiftTable() {
		return this.shiftTable;
	}

	/**
	 * @param value the study to set
	 */
	public void setStudy(final Study value) {
		// The study supplies the moiety total used in the moiety count.
		study = value;
		updateStatusLabels();
	}

	/**
	 * @return the study
	 */
	public Study getStudy() {
		return study;
	}

	/**
	 * @param value the segment to set
	 */
	public void setSegment(Segment value) {
		// The segment's size is the residue count behind both the residue label and the
		// percentage.
		this.segment = value;
		updateStatusLabels();
	}

	/**
	 * @return the segment
	 */
	public Segment getSegment() {
		return segment;
	}

	/**
	 * @param value the confirmedModel to set
	 */
	public void setConfirmedModel(final BackboneConnectedModel value) {
		// The model supplies the assigned-residue count shown in the count and percentage labels.
		this.confirmedModel = value;
		updateStatusLabels();
	}

	/**
	 * @return the confirmedModel
	 */
	public BackboneConnectedModel getConfirmedModel() {
		return confirmedModel;
	}

	/**
	 * @param value the assignedSequence to set
	 */
	public void setAssignedSequence(TablePlotPanel value) {
		// Store the panel first so that componentsExists can return true during the build, then
		// refresh the labels and call buildPanel.
		this.assignedSequence = value;
		updateStatusLabels();
		buildPanel();
	}

	/**
	 * @return the assignedSequence
	 */
	public TablePlotPanel getAssignedSequence() {
		return assignedSequence;
	}

}
