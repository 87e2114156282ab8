/*
 * Shows the assignment of one picked peak in a Swing property panel: the project and peak ID, one
 * button per assigned moiety, and, for each axis, the assigned atom, the peak and shift-table
 * positions, their deviation and the expected shift range. updateContainer drives a refresh. It
 * first derives the axis names; then each update method sizes its per-axis label or button arrays
 * from them and fills them from the first row of the peak's assignment table. Any update that
 * creates new arrays sets rebuildPanel, and the layout is redone only once every per-axis array
 * exists with matching lengths. The setters store their input and rerun just the updates that read
 * it, and a change of the units or fold chooser recomputes the position rows.
 */
package gov.nih.dgarrett.nmr.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.assignment.ExpectedRangeTable;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftRange;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.SiadNameFormat;
import gov.nih.dgarrett.nmr.graphics.actions.PeakPickSelectAtom;
import gov.nih.dgarrett.nmr.graphics.actions.PeakPickSelectMoiety;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Holds the inputs a refresh reads (peak, study, segment, name formats, reference parameters,
 * shift and expected-range tables) and the Swing components it fills; the per-axis arrays are all
 * indexed by position in axisNameLabel.
 */
public class SelectedAssignmentPanel extends PropertyPanel implements ItemListener {
	/**
	 * Peak whose assignment is displayed; while it is null, updateContainer and every update
	 * method return without changing anything.
	 */
	protected PeakPick clonePeak = null;
	protected Study study = null;
	protected Segment segment = null;
	protected PolymerNameFormat atomNameFormat = null;
	protected SiadNameFormat siadNameFormat = null;
	protected RefParams refParams = null;
	protected ShiftTable shiftTable = null;
	/**
	 * Positions and expected ranges print with three decimals in eight characters; deviations
	 * print with four decimals, so a deviation of 0.11 shows as 0.1100.
	 */
	protected CStyleFormat ppmFormatter = new CStyleFormat("%8.3f");
	protected CStyleFormat devFormatter = new CStyleFormat("%6.4f");
	protected ExpectedRangeTable expectedRangeTable = null;
	/**
	 * Set whenever an update method replaces a per-axis array or the button array, and cleared
	 * only at the end of a complete layout in addPropertyComponents, so true means the shown
	 * layout may not hold the current components.
	 */
	protected boolean rebuildPanel = true;

	protected JLabel projectLabel = new JLabel();
	protected JLabel peakIDLabel = new JLabel();

	/**
	 * One button per moiety in the assignment, created in updateAssignButton; its length follows
	 * the parts of the formatted assignment text, not the axis count.
	 */
	protected JButton[] assignButton = null;

	/**
	 * Names of the displayed axes; every other per-axis array is sized from its length and indexed
	 * by the same position.
	 */
	protected JLabel[] axisNameLabel = null;

	protected JLabel atomRowLabel = new JLabel("Atom Assigned");
	protected JButton[] atomButton = null;

	protected JLabel positionRowLabel = new JLabel("Position");
	/**
	 * The item texts are compared literally in updatePositionLabels, and the units text is passed
	 * on to refParams.getConvert, so renaming an item changes behaviour.
	 */
	protected FixedWidthComboBox foldChooser = new FixedWidthComboBox(12, new String[] { "Unfold Peak", "Fold Table" });
	protected FixedWidthComboBox unitsChooser = new FixedWidthComboBox(10, new String[] { "PPM", "Hz", "Pts" });
	protected JLabel peakRowLabel = new JLabel("Peak");
	protected JLabel[] peakPosLabel = null;
	protected JLabel shiftRowLabel = new JLabel("Shift Table");
	protected JLabel[] shiftPosLabel = null;
	protected JLabel devRowLabel = new JLabel("Deviation");
	protected JLabel[] devPosLabel = null;
	protected JLabel expRangeRowLabel = new JLabel("Expected Range (PPM)");
	/**
	 * Minimum and maximum of the expected range per axis, stacked inside one column of the layout.
	 */
	protected JLabel[] expRangeMinLabel = null;
	protected JLabel[] expRangeMaxLabel = null;

	/**
	 * Defaults to a vertical box and no property node.
	 */
	public SelectedAssignmentPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode) null);
	}

	public SelectedAssignmentPanel(int axis) {
		this(axis, (NamedNode) null);
	}

	public SelectedAssignmentPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}

	/**
	 * Registers the panel with both choosers so a change of units or folding mode reaches
	 * itemStateChanged; row boxes are fixed at 800 by 16 pixels and the row label widened to 150
	 * while keeping the inherited label height.
	 */
	public SelectedAssignmentPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		this.foldChooser.addItemListener(this);
		this.unitsChooser.addItemListener(this);
		this.boxSize = new Dimension(800, 16);
		this.labelSize = new Dimension(150, this.labelSize.height);
	}

	/**
	 * True only when a peak is set, axisNameLabel is non-empty, and the atom, peak, shift,
	 * deviation and expected-range arrays are all non-empty and as long as atomButton; the assign
	 * buttons are not required. Since the expected-range labels are only created once an expected
	 * range table is set, no layout is built without one.
	 */
	public boolean componentsExists() {
		return null != this.clonePeak && null != this.axisNameLabel && 0 != this.axisNameLabel.length
				&& null != this.atomButton && 0 != this.atomButton.length && null != this.peakPosLabel
				&& 0 != this.peakPosLabel.length && null != this.shiftPosLabel && 0 != this.shiftPosLabel.length
				&& null != this.devPosLabel && 0 != this.devPosLabel.length && null != this.expRangeMinLabel
				&& 0 != this.expRangeMinLabel.length && null != this.expRangeMaxLabel
				&& 0 != this.expRangeMaxLabel.length && this.atomButton.length == this.peakPosLabel.length
				&& this.atomButton.length == this.shiftPosLabel.length
				&& this.atomButton.length == this.devPosLabel.length
				&& this.atomButton.length == this.expRangeMinLabel.length
				&& this.atomButton.length == this.expRangeMaxLabel.length;
	}

	protected void addPropertyComponents() {
		if (!componentsExists())
			return;

		// Indented rows put a strut of indent width before their label, so shrinking that label by
		// the same amount keeps their value columns under those of unindented rows.
		Dimension indentPosSize = new Dimension(this.labelSize.width - this.indent, this.labelSize.height);
		Dimension headerLabelSize = new Dimension(70, this.labelSize.height);
		Dimension projectSize = new Dimension(400, this.labelSize.height);
		Dimension assignSize = new Dimension(200, this.labelSize.height);
		Dimension columnSize = new Dimension(150, this.labelSize.height);

		// Rows are added top to bottom: project, peak ID with the assign buttons, axis headers,
		// atom buttons, the units and fold choosers, then the peak, shift, deviation and expected
		// range rows; each row box is pinned to boxSize so rows do not stretch.
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);

		JLabel aLabel = new JLabel("Project");
		aLabel.setMinimumSize(headerLabelSize);
		aLabel.setMaximumSize(headerLabelSize);
		aLabel.setPreferredSize(headerLabelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

		this.projectLabel.setMinimumSize(projectSize);
		this.projectLabel.setMaximumSize(projectSize);
		this.projectLabel.setPreferredSize(projectSize);
		aBox.add(this.projectLabel);
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);

		aLabel = new JLabel("Peak ID");
		aLabel.setMinimumSize(headerLabelSize);
		aLabel.setMaximumSize(headerLabelSize);
		aLabel.setPreferredSize(headerLabelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

		this.peakIDLabel.setMinimumSize(this.labelSize);
		this.peakIDLabel.setMaximumSize(this.labelSize);
		this.peakIDLabel.setPreferredSize(this.labelSize);
		aBox.add(this.peakIDLabel);
		aBox.add(Box.createHorizontalStrut(2 * this.horizontalOffset));

		aLabel = new JLabel("Assign");
		aLabel.setMinimumSize(headerLabelSize);
		aLabel.setMaximumSize(headerLabelSize);
		aLabel.setPreferredSize(headerLabelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

		// componentsExists does not check the assign buttons, so this row may show only its
		// headers.
		if (null != this.assignButton) {
			for (int i = 0; i < this.assignButton.length; i++) {
				this.assignButton[i].setMinimumSize(assignSize);
				this.assignButton[i].setMaximumSize(assignSize);
				this.assignButton[i].setPreferredSize(assignSize);
				aBox.add(this.assignButton[i]);
				if (i + 1 < this.assignButton.length) {
					aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
				}
			}
		}

		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		// The header row has no row label, so this strut is as wide as a label plus its gap,
		// lining the axis names up above the value columns.
		aBox.add(Box.createHorizontalStrut(this.labelSize.width + this.horizontalOffset));

		// Columns are separated by 6-pixel struts, with none after the last column.
		for (int axis = 0; axis < this.axisNameLabel.length; axis++) {
			this.axisNameLabel[axis].setMinimumSize(columnSize);
			this.axisNameLabel[axis].setMaximumSize(columnSize);
			this.axisNameLabel[axis].setPreferredSize(columnSize);
			this.axisNameLabel[axis].setHorizontalAlignment(SwingConstants.CENTER);
			aBox.add(this.axisNameLabel[axis]);
			if (!(axis + 1 < this.axisNameLabel.length))
				continue;
			aBox.add(Box.createHorizontalStrut(6));
		}

		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		this.atomRowLabel.setMinimumSize(this.labelSize);
		this.atomRowLabel.setMaximumSize(this.labelSize);
		this.atomRowLabel.setPreferredSize(this.labelSize);
		this.atomRowLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(this.atomRowLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

		for (int axis = 0; axis < this.atomButton.length; axis++) {
			this.atomButton[axis].setMinimumSize(columnSize);
			this.atomButton[axis].setMaximumSize(columnSize);
			this.atomButton[axis].setPreferredSize(columnSize);
			aBox.add(this.atomButton[axis]);
			if (!(axis + 1 < this.atomButton.length))
				continue;
			aBox.add(Box.createHorizontalStrut(6));
		}

		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);

		aBox.add(this.positionRowLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		aBox.add(this.unitsChooser);
		aBox.add(Box.createHorizontalStrut(3 * this.horizontalOffset));
		aBox.add(this.foldChooser);
		// Glue takes the remaining width so both choosers stay at the left.
		aBox.add(Box.createHorizontalGlue());

		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		this.peakRowLabel.setMinimumSize(indentPosSize);
		this.peakRowLabel.setMaximumSize(indentPosSize);
		this.peakRowLabel.setPreferredSize(indentPosSize);
		this.peakRowLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(this.indent));
		aBox.add(this.peakRowLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

		for (int axis = 0; axis < this.peakPosLabel.length; axis++) {
			this.peakPosLabel[axis].setMinimumSize(columnSize);
			this.peakPosLabel[axis].setMaximumSize(columnSize);
			this.peakPosLabel[axis].setPreferredSize(columnSize);
			aBox.add(this.peakPosLabel[axis]);
			if (!(axis + 1 < this.peakPosLabel.length))
				continue;
			aBox.add(Box.createHorizontalStrut(6));
		}

		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		this.shiftRowLabel.setMinimumSize(indentPosSize);
		this.shiftRowLabel.setMaximumSize(indentPosSize);
		this.shiftRowLabel.setPreferredSize(indentPosSize);
		this.shiftRowLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(this.indent));
		aBox.add(this.shiftRowLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

		for (int axis = 0; axis < this.shiftPosLabel.length; axis++) {
			this.shiftPosLabel[axis].setMinimumSize(columnSize);
			this.shiftPosLabel[axis].setMaximumSize(columnSize);
			this.shiftPosLabel[axis].setPreferredSize(columnSize);
			aBox.add(this.shiftPosLabel[axis]);
			if (!(axis + 1 < this.shiftPosLabel.length))
				continue;
			aBox.add(Box.createHorizontalStrut(6));
		}

		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		this.devRowLabel.setMinimumSize(indentPosSize);
		this.devRowLabel.setMaximumSize(indentPosSize);
		this.devRowLabel.setPreferredSize(indentPosSize);
		this.devRowLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(this.indent));
		aBox.add(this.devRowLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

		for (int axis = 0; axis < this.peakPosLabel.length; axis++) {
			this.devPosLabel[axis].setMinimumSize(columnSize);
			this.devPosLabel[axis].setMaximumSize(columnSize);
			this.devPosLabel[axis].setPreferredSize(columnSize);
			aBox.add(this.devPosLabel[axis]);
			if (!(axis + 1 < this.devPosLabel.length))
				continue;
			aBox.add(Box.createHorizontalStrut(6));
		}

		add(aBox);
		add(Box.createVerticalStrut(6));

		// With a 16-pixel box height the expected-range row is 2 * 16 + 2 = 34 pixels high, room
		// for the min and max labels plus a 2-pixel gap.
		int expRangeVertSep = 2;

		// the expected range row holds two label lines (min above max) per column
		Dimension expBoxSize = new Dimension(this.boxSize.width, 2 * this.boxSize.height + expRangeVertSep);
		Dimension expBoxColSize = new Dimension(columnSize.width, expBoxSize.height);
		Dimension expLabelSize = new Dimension(this.labelSize.width, expBoxSize.height);
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(expBoxSize);
		aBox.setMaximumSize(expBoxSize);
		aBox.setPreferredSize(expBoxSize);

		this.expRangeRowLabel.setMinimumSize(expLabelSize);
		this.expRangeRowLabel.setMaximumSize(expLabelSize);
		this.expRangeRowLabel.setPreferredSize(expLabelSize);
		this.expRangeRowLabel.setVerticalAlignment(SwingConstants.CENTER);
		this.expRangeRowLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(this.expRangeRowLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

		for (int axis = 0; axis < this.expRangeMinLabel.length; axis++) {
			// Each axis gets its own vertical box so its min label sits directly above its max
			// label within the column width.
			Box expRangeBox = Box.createVerticalBox();
			expRangeBox.setMinimumSize(expBoxColSize);
			expRangeBox.setMaximumSize(expBoxColSize);
			expRangeBox.setPreferredSize(expBoxColSize);
			this.expRangeMinLabel[axis].setMinimumSize(columnSize);
			this.expRangeMinLabel[axis].setMaximumSize(columnSize);
			this.expRangeMinLabel[axis].setPreferredSize(columnSize);
			expRangeBox.add(this.expRangeMinLabel[axis]);

			expRangeBox.add(Box.createVerticalStrut(expRangeVertSep));

			this.expRangeMaxLabel[axis].setMinimumSize(columnSize);
			this.expRangeMaxLabel[axis].setMaximumSize(columnSize);
			this.expRangeMaxLabel[axis].setPreferredSize(columnSize);
			expRangeBox.add(this.expRangeMaxLabel[axis]);
			aBox.add(expRangeBox);
			if (!(axis + 1 < this.atomButton.length))
				continue;
			aBox.add(Box.createHorizontalStrut(6));
		}

		add(aBox);

		// Reached only after every row was added, so rebuildPanel stays set whenever
		// componentsExists failed above.
		this.rebuildPanel = false;
	}

	/**
	 * Collects axis names from three sources in order: the manual assignment's columns, the
	 * auto-assignment for the peak's current assigner index, and the atom names of siadNameFormat.
	 * Nulls, "symmetry", "distance" and repeats are skipped, so first-seen order is kept; columns
	 * H, N plus auto columns N, CA give H, N, CA.
	 */
	protected void updateAxisNameLabel() {
		if (null == this.clonePeak)
			return;

		ArrayList<String> axisColumns = new ArrayList<String>(16);

		Table assign = clonePeak.getAssignment();
		if (null != assign) {
			for (String string : assign.columnNames()) {
				if (null == string)
					continue;
				if ("symmetry".equals(string))
					continue;
				if ("distance".equals(string))
					continue;
				if (axisColumns.contains(string))
					continue;
				axisColumns.add(string);
			}

		}

		assign = clonePeak.getAutoAssignment(this.clonePeak.getAssignerIndx());
		if (null != assign) {
			for (String string : assign.columnNames()) {
				if (null == string)
					continue;
				if ("symmetry".equals(string))
					continue;
				if ("distance".equals(string))
					continue;
				if (axisColumns.contains(string))
					continue;
				axisColumns.add(string);
			}

		}

		String[] atomNames = null == this.siadNameFormat ? null : this.siadNameFormat.getAtomNames();
		if (null != atomNames) {
			for (String string : atomNames) {
				if (null == string)
					continue;
				if ("symmetry".equals(string))
					continue;
				if ("distance".equals(string))
					continue;
				if (axisColumns.contains(string))
					continue;
				axisColumns.add(string);
			}

		}

		// The label array is replaced, and a rebuild requested, only when the number of names
		// changes; with the same count the existing labels are relabelled in place and the layout
		// stays valid.
		if (null == this.axisNameLabel || this.axisNameLabel.length != axisColumns.size()) {
			this.rebuildPanel = true;
			this.axisNameLabel = new JLabel[axisColumns.size()];
			for (int i = 0; i < this.axisNameLabel.length; i++) {
				this.axisNameLabel[i] = new JLabel();
			}

		}

		int axis = 0;
		for (Iterator<String> iter = axisColumns.iterator(); iter.hasNext();) {
			String axisColumnName = iter.next();
			this.axisNameLabel[axis].setText(axisColumnName);
			axis++;
		}

	}

	/**
	 * Points one button per moiety at the current assignment. It needs a peak, siadNameFormat,
	 * study and axis names, and does nothing when there is no assignment or its formatted text is
	 * null or "<null>".
	 */
	public void updateAssignButton() {
		if (null == this.clonePeak || null == this.siadNameFormat || null == this.study || null == this.axisNameLabel
				|| 0 == this.axisNameLabel.length)
			return;

		Table assign = this.clonePeak.getAssignment();
		if (null == assign) {
			return;
		}

		String assignText = this.siadNameFormat.format(assign);
		if (null == assignText || assignText.equals("<null>"))
			return;

		Row firstRow = assign.getFirstRow();

		String[] atomNames = this.siadNameFormat.getAtomNames();
		String[] showIDAtoms = this.siadNameFormat.getShowIDForAtoms();
		// The formatted text is split on "; " into one part per button, and the parts must pair
		// one to one with showIDAtoms; otherwise the buttons are left as they were.
		String[] buttonText = assignText.split("; ");

		if (null == showIDAtoms || null == buttonText || null == atomNames
				|| showIDAtoms.length != buttonText.length) {
			return;
		}

		Moiety[] buttonOrigin = new Moiety[buttonText.length];
		@SuppressWarnings("unchecked")
		ArrayList<String>[] columnList = new ArrayList[buttonText.length];
		String[][] buttonAxisNames;

		for (int b = 0; b < buttonText.length; b++) {
			columnList[b] = new ArrayList<String>();
		}

		// each button starts at an atom shown with its ID and collects the following atom names
		int bb = -1;
		Atom atom;
		// Walks atomNames once. When a name equals the next showIDAtoms entry, bb advances and
		// that button's origin becomes the moiety of the atom the first row holds under that name.
		// Every name, the matching one included, then joins the current button's axis list; names
		// before the first match join none. For atomNames H, N, CA, HA and showIDAtoms H, HA,
		// button 0 gets H, N, CA and button 1 gets HA.
		for (int i = 0; i < atomNames.length; i++) {
			if (bb + 1 < showIDAtoms.length && showIDAtoms[bb + 1].equals(atomNames[i])) {
				bb++;
				atom = null;
				Object obj = firstRow.get(showIDAtoms[bb]);
				// A value that is not an Atom leaves atom null before the moiety lookup.
				if (null != obj && obj instanceof Atom) {
					atom = (Atom) obj;
				}
				buttonOrigin[bb] = this.study.getMoiety(atom);
			}

			if (bb >= 0 && bb < columnList.length) {
				columnList[bb].add(atomNames[i]);
			}
		}

		buttonAxisNames = new String[buttonText.length][];

		for (int b = 0; b < buttonText.length; b++) {
			int sz = columnList[b].size();
			buttonAxisNames[b] = columnList[b].toArray(new String[sz]);
		}

		// Buttons and their actions are created only when the button count changes. shiftTable,
		// segment, study and the backbone assign map listener are handed to an action only here,
		// so later changes to them reach existing buttons only once a count change recreates them.
		if (null == this.assignButton || buttonText.length != this.assignButton.length) {
			this.assignButton = new JButton[buttonText.length];
			this.rebuildPanel = true;
			for (int b = 0; b < this.assignButton.length; b++) {
				this.assignButton[b] = new JButton();
				this.assignButton[b].setMargin(new Insets(0, 1, 0, 1));
				PeakPickSelectMoiety action = new PeakPickSelectMoiety();
				action.setShiftTable(this.shiftTable);
				action.setSegment(this.segment);
				action.setStudy(this.study);
				if (null != this.shiftTable) {
					BackboneAssignMap bam = this.shiftTable.getBackboneAssignMap();
					if (null != bam) {
						action.addBackboneAssignListener(bam);
					}
				}

				this.assignButton[b].setAction(action);
			}
		}

		// Runs on every refresh to aim each kept action at the current origin moiety, axis names
		// and peak.
		for (int b = 0; b < this.assignButton.length; b++) {
			PeakPickSelectMoiety action = (PeakPickSelectMoiety) this.assignButton[b].getAction();
			action.setOrigin(buttonOrigin[b]);
			action.setAxisNames(buttonAxisNames[b]);
			action.setPeakPick(this.clonePeak);
			this.assignButton[b].setText(buttonText[b]);
		}

	}

	/**
	 * Gives each axis an atom button. Buttons are created, showing "***", only when their count
	 * differs from the axis count. Every call attaches a new PeakPickSelectAtom per axis, bound to
	 * the current segment, study, axis name and peak.
	 */
	public void updateAtomButton() {
		if (null == this.clonePeak || null == this.atomNameFormat || null == this.axisNameLabel
				|| 0 == this.axisNameLabel.length)
			return;

		if (null == this.atomButton || this.axisNameLabel.length != this.atomButton.length) {
			this.rebuildPanel = true;
			this.atomButton = new JButton[this.axisNameLabel.length];
			for (int i = 0; i < this.axisNameLabel.length; i++) {
				this.atomButton[i] = new JButton("***");
				this.atomButton[i].setMargin(new Insets(0, 1, 0, 1));
			}
		}

		for (int i = 0; i < this.axisNameLabel.length; i++) {
			PeakPickSelectAtom action = new PeakPickSelectAtom();
			action.setSegment(this.segment);
			action.setStudy(this.study);
			action.setAxisName(this.axisNameLabel[i].getText());
			action.setPeakPick(this.clonePeak);
			this.atomButton[i].setAction(action);
		}

		// With a non-empty assignment, each button shows the atom the first row holds under its
		// axis name, formatted by atomNameFormat, or "<null>" when there is none; only buttons
		// with an atom give their action an origin. A missing or empty assignment keeps the
		// earlier texts.
		Table assign = this.clonePeak.getAssignment();
		if (null != assign && 0 != assign.size()) {
			Row firstRow = assign.getFirstRow();
			if (null == firstRow)
				return;

			for (int i = 0; i < this.atomButton.length; i++) {
				String axisName = axisNameLabel[i].getText();
				Atom atom = (Atom) firstRow.get(axisName);
				PeakPickSelectAtom action = null;

				Object obj = this.atomButton[i].getAction();
				if (null != obj && obj instanceof PeakPickSelectAtom) {
					action = (PeakPickSelectAtom) this.atomButton[i].getAction();
				}

				if (null == atom) {
					this.atomButton[i].setText("<null>");
				}

				else {
					this.atomButton[i].setText(this.atomNameFormat.format(atom));

					if (null != action) {
						action.setOrigin(atom);
						action.setAxisName(axisName);
						action.setPeakPick(this.clonePeak);
					}
				}

			}

		}

	}

	/**
	 * Fills the peak, shift table and deviation rows for each axis in the chosen units. It needs a
	 * peak, shift table, reference parameters and axis names. All three label arrays are recreated
	 * together when the peak or shift array is missing or its length differs from the axis count.
	 */
	protected void updatePositionLabels() {
		if (null == this.clonePeak || null == this.shiftTable || null == this.refParams || null == this.axisNameLabel
				|| 0 == this.axisNameLabel.length)
			return;

		if (null == this.peakPosLabel || null == this.shiftPosLabel
				|| this.axisNameLabel.length != this.peakPosLabel.length
				|| this.axisNameLabel.length != this.shiftPosLabel.length) {
			this.rebuildPanel = true;
			this.peakPosLabel = new JLabel[this.axisNameLabel.length];
			this.shiftPosLabel = new JLabel[this.axisNameLabel.length];
			this.devPosLabel = new JLabel[this.axisNameLabel.length];
			for (int i = 0; i < this.axisNameLabel.length; i++) {
				this.peakPosLabel[i] = new JLabel("***");
				this.shiftPosLabel[i] = new JLabel("***");
				this.devPosLabel[i] = new JLabel("***");
			}
		}

		Table assign = this.clonePeak.getAssignment();
		if (null != assign && 0 != assign.size()) {
			Row firstRow = assign.getFirstRow();
			if (null == firstRow)
				return;

			// Read once per refresh. "Fold Table" maps both values through points into the units;
			// any other choice unfolds the peak toward a target value.
			boolean foldTable = this.foldChooser.getSelectedItem().equals("Fold Table");
			String units = getUnits();
			double minDev = Double.MAX_VALUE;
			double nearestShift = Double.NaN;

			AbstractConvert pts2Units = null;
			AbstractConvert ppm2Pts = null;
			AbstractConvert pts2Ppm = null;
			AbstractConvert ppm2Units = null;

			IData1D position = this.clonePeak.getPosition();
			double[] peakPpmList = null;

			// Every per-axis array is sized from axisNameLabel, and componentsExists requires all
			// of them to match atomButton. This loop therefore runs over the axis labels.
			for (int i = 0; i < this.axisNameLabel.length; i++) {
				String axisName = axisNameLabel[i].getText();
				// An axis that refParams cannot place within its dimension count leaves the peak
				// position NaN, so the peak shows "***" and no deviation is printed.
				int axis = refParams.getAxis(axisName);

				Atom atom = (Atom) firstRow.get(axisName);
				// Without an assigned atom, or without a shift entry for its ID, the shift stays
				// NaN.
				Shift shift = null == atom ? null : this.shiftTable.getShift(atom.getId());

				peakPpmList = null;
				double peakInPts = Double.NaN;
				double peakInPPM = Double.NaN;
				double peakInUnits = Double.NaN;
				double shiftInPts = Double.NaN;
				double shiftInPPM = Double.NaN;
				double shiftInUnits = Double.NaN;

				pts2Units = null;

				this.peakPosLabel[i].setText("<null>");
				this.shiftPosLabel[i].setText("<null>");

				if (axis >= 0 && axis < refParams.getDimCount()) {
					peakInPts = position.doubleValue(axis);

					pts2Units = refParams.getConvert("Pts", units, axis);
					ppm2Units = refParams.getConvert("PPM", units, axis);
					ppm2Pts = refParams.getConvert("PPM", "Pts", axis);
					pts2Ppm = refParams.getConvert("Pts", "PPM", axis);
					// The points-to-PPM converter returns a list of PPM values for one position.
					// Entry 2 becomes the displayed peak PPM, and the whole list is kept as the
					// candidates for unfolding. Without that converter the peak goes straight into
					// the chosen units.
					if (null != pts2Ppm) {
						peakPpmList = pts2Ppm.convertValueToList(peakInPts);
						peakInPPM = peakPpmList[2];
						peakInUnits = peakInPPM;
					} else {
						peakPpmList = null;
						if (null != pts2Units)
							peakInUnits = pts2Units.convertValue(peakInPts);
					}

				}

				// The shift starts in PPM and is also converted to points so that fold mode can
				// send it through the same points-to-units converter as the peak.
				if (null != shift) {
					shiftInPPM = shift.getPpm();
					shiftInUnits = shiftInPPM;
					if (null != ppm2Pts)
						shiftInPts = ppm2Pts.convertValue(shiftInPPM);

				}

				minDev = Double.MAX_VALUE;
				nearestShift = Double.NaN;

				// In fold mode both values reach the chosen units through their positions in
				// points; the unfold branch below runs only when the points-to-PPM candidates
				// exist.
				if (foldTable && null != pts2Units) {
					if (!Double.isNaN(shiftInPts))
						shiftInUnits = pts2Units.convertValue(shiftInPts);
					if (!Double.isNaN(peakInPts))
						peakInUnits = pts2Units.convertValue(peakInPts);
				} else if (!foldTable && null != peakPpmList) {
					// unfold the peak: pick the aliased position closest to the target shift
					double target = Double.NaN;
					// Without a shift, the target is the midpoint of the atom's expected range; a
					// range of 6.0 to 10.0 PPM gives a target of 8.0.
					if (Double.isNaN(shiftInPPM)) {
						atom = (Atom) firstRow.get(axisName);
						ShiftRange shiftRange = null == this.expectedRangeTable ? null
								: this.expectedRangeTable.getShiftRange(atom);
						if (null != shiftRange)
							target = 0.5 * (shiftRange.getStart() + shiftRange.getEnd());
					} else
						target = shiftInPPM;

					minDev = Double.MAX_VALUE;
					nearestShift = Double.NaN;

					// The search runs only when a target is known. The candidate nearest
					// the target becomes the displayed peak, and both values are converted without
					// folding. For candidates 4.20, 8.51 and 12.82 PPM and a shift of 8.40, 8.51
					// is chosen, 0.11 away.
					if (!Double.isNaN(target)) {
						for (int j = 0; j < peakPpmList.length; j++) {
							double dev = Math.abs(peakPpmList[j] - target);
							if (dev < minDev) {
								minDev = dev;
								nearestShift = peakPpmList[j];
							}
						}

						if (!Double.isNaN(nearestShift) && null != ppm2Units) {
							peakInUnits = ppm2Units.convertValueNoFold(nearestShift);
							if (!Double.isNaN(shiftInPPM))
								shiftInUnits = ppm2Units.convertValueNoFold(shiftInPPM);
						}
					}
				}

				// Any value still NaN here prints as "***".
				if (!Double.isNaN(peakInUnits)) {
					this.peakPosLabel[i].setText(this.ppmFormatter.format(peakInUnits));
				} else
					this.peakPosLabel[i].setText("***");

				if (!Double.isNaN(shiftInUnits)) {
					this.shiftPosLabel[i].setText(this.ppmFormatter.format(shiftInUnits));
				} else
					this.shiftPosLabel[i].setText("***");

				// The deviation is peak minus shift in the displayed units. It needs the axis in
				// range and a shift entry; for a peak at 8.51 and a shift at 8.40 the label reads
				// 0.1100.
				if (axis >= 0 && null != shift && !Double.isNaN(peakInUnits) && !Double.isNaN(shiftInUnits)
						&& axis < refParams.getDimCount()) {
					this.devPosLabel[i].setText(this.devFormatter.format(peakInUnits - shiftInUnits));

				}

				else
					this.devPosLabel[i].setText("***");

			}

		}

	}

	/**
	 * Fills the min and max expected-range labels for each axis from expectedRangeTable, using the
	 * atom the first row holds under the axis name. Both label arrays are created when missing or
	 * of the wrong length. Axes without a range show "<null>", and an empty assignment keeps
	 * earlier texts.
	 */
	protected void updateExpectedRangeLabels() {
		if (null == this.clonePeak || null == this.expectedRangeTable || null == this.axisNameLabel
				|| 0 == this.axisNameLabel.length)
			return;

		if (null == this.expRangeMinLabel || null == this.expRangeMaxLabel
				|| this.axisNameLabel.length != this.expRangeMinLabel.length
				|| this.axisNameLabel.length != this.expRangeMaxLabel.length) {
			this.rebuildPanel = true;
			this.expRangeMinLabel = new JLabel[this.axisNameLabel.length];
			this.expRangeMaxLabel = new JLabel[this.axisNameLabel.length];
			for (int i = 0; i < this.axisNameLabel.length; i++) {
				this.expRangeMinLabel[i] = new JLabel("***");
				this.expRangeMaxLabel[i] = new JLabel("***");
			}
		}

		Table assign = this.clonePeak.getAssignment();
		if (null != assign && 0 != assign.size()) {
			Row firstRow = assign.getFirstRow();
			if (null == firstRow)
				return;

			for (int i = 0; i < this.axisNameLabel.length; i++) {
				String axisName = axisNameLabel[i].getText();
				Atom atom = (Atom) firstRow.get(axisName);
				ShiftRange shiftRange = this.expectedRangeTable.getShiftRange(atom);

				if (null == shiftRange) {
					this.expRangeMinLabel[i].setText("<null>");
					this.expRangeMaxLabel[i].setText("<null>");
				}

				else {
					String min = this.ppmFormatter.format(shiftRange.getStart());
					String max = this.ppmFormatter.format(shiftRange.getEnd());
					this.expRangeMinLabel[i].setText(min);
					this.expRangeMaxLabel[i].setText(max);
				}

			}

		}

	}

	/**
	 * Refreshes the whole panel for the current peak. Axis names come first because every later
	 * update sizes its arrays from axisNameLabel. listenerMuted is set for the duration so
	 * itemStateChanged ignores events raised during the refresh, and setModified(false) marks the
	 * freshly loaded values as unedited.
	 */
	public void updateContainer() {
		if (null == clonePeak)
			return;

		this.listenerMuted = true;

		this.projectLabel.setText(this.clonePeak.getProjectName());
		this.peakIDLabel.setText(String.valueOf(this.clonePeak.getID()));

		updateAxisNameLabel();
		updateAssignButton();

		updateAtomButton();
		updatePositionLabels();
		updateExpectedRangeLabels();

		// A single rebuild covers every array replaced by the updates above.
		if (this.rebuildPanel)
			buildPanel();
		setModified(false);

		this.listenerMuted = false;
	}

	/**
	 * The default constructors pass no property node, so the inherited save is skipped when there
	 * is none.
	 */
	public void saveProperties() {
		if (null == this.propertyNode)
			return;
		super.saveProperties();
	}

	/**
	 * A null peak is stored but leaves the display as it was; any other peak triggers a full
	 * refresh.
	 */
	public void setClonePeak(PeakPick value) {
		this.clonePeak = value;

		if (null == value)
			return;

		updateContainer();
		if (this.rebuildPanel)
			buildPanel();
	}

	public PeakPick getClonePeak() {
		return this.clonePeak;
	}

	/**
	 * A null study is stored but keeps the previous atom name format; otherwise a new
	 * PolymerNameFormat bound to the study replaces it and the atom buttons are refreshed.
	 */
	public void setStudy(Study value) {
		this.study = value;
		if (null == this.study)
			return;

		this.atomNameFormat = new PolymerNameFormat();
		this.atomNameFormat.setStudy(this.study);

		updateAtomButton();
		if (this.rebuildPanel)
			buildPanel();
	}

	public Study getStudy() {
		return this.study;
	}

	/**
	 * Only stored; it reaches the atom button actions at the next updateAtomButton and assign
	 * button actions only when they are created.
	 */
	public void setSegment(Segment value) {
		this.segment = value;

	}

	public Segment getSegment() {
		return this.segment;
	}

	/**
	 * Only stored; the axis names and assign buttons read it at the next updateContainer.
	 */
	public void setSiadNameFormat(SiadNameFormat value) {
		this.siadNameFormat = value;
	}

	public SiadNameFormat getSiadNameFormat() {
		return this.siadNameFormat;
	}

	/**
	 * Refreshes only the position rows, the only ones that read refParams.
	 */
	public void setRefParams(RefParams value) {
		this.refParams = value;
		updatePositionLabels();
		if (this.rebuildPanel)
			buildPanel();
	}

	public RefParams getRefParams() {
		return this.refParams;
	}

	/**
	 * A selection change reported by the chooser reaches itemStateChanged, which redraws the
	 * position rows.
	 */
	public void setUnits(String value) {
		this.unitsChooser.setSelectedItem(value);
	}

	/**
	 * Returns the chooser text, one of PPM, Hz or Pts, which is passed as it is to
	 * refParams.getConvert.
	 */
	public String getUnits() {
		return (String) this.unitsChooser.getSelectedItem();
	}

	public void setShiftTable(ShiftTable value) {
		this.shiftTable = value;
		updatePositionLabels();
		if (this.rebuildPanel)
			buildPanel();
	}

	public ShiftTable getShiftTable() {
		return this.shiftTable;
	}

	public void setExpectedRangeTable(ExpectedRangeTable value) {
		this.expectedRangeTable = value;
		updateExpectedRangeLabels();
		if (this.rebuildPanel)
			buildPanel();

	}

	public ExpectedRangeTable getExpectedRangeTable() {
		return this.expectedRangeTable;
	}

	/**
	 * Both the position rows and the expected range rows print with this formatter, so both are
	 * refreshed.
	 */
	public void setPPMFormatString(String value) {
		this.ppmFormatter.setFormat(value);
		updatePositionLabels();
		updateExpectedRangeLabels();
		if (this.rebuildPanel)
			buildPanel();

	}

	public String getPPMFormatString() {
		return this.ppmFormatter.getCString();
	}

	/**
	 * Only the deviation row prints with this formatter, though the refresh redraws all position
	 * rows.
	 */
	public void setDevFormatString(String value) {
		this.devFormatter.setFormat(value);
		updatePositionLabels();
		if (this.rebuildPanel)
			buildPanel();

	}

	public String getDevFormatString() {
		return this.devFormatter.getCString();
	}

	/**
	 * The inherited handler always runs first. The position rows are recomputed only outside
	 * updateContainer, and only for events from the fold or units chooser.
	 */
	public void itemStateChanged(ItemEvent ie) {
		super.itemStateChanged(ie);

		if (this.listenerMuted || null == ie)
			return;

		Object source = ie.getSource();
		if (null == source)
			return;

		if (source == this.foldChooser || source == this.unitsChooser) {
			updatePositionLabels();
		}
	}

}
