/*
 * Builds a Swing panel that edits a group of linked experiments, one row per name in the property
 * node's "projects" property. Each row has a data button, a "Show" check box, molecule,
 * assign-table and structure buttons, and a comment field. setPropertyNode resolves the node it is
 * given. updateContainer then copies projects, per-experiment metadata and the study-level
 * "useProperties"/"sameProperties" flags from the tree into the widgets, and saveProperties writes
 * them back. The row arrays and dataNodes are parallel and indexed by row; componentsExists checks
 * that they match before layout or updates. The inner ShowDataPanel action opens one experiment
 * editor per row and re-imports the whole panel when its OK runs.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.EditEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.NonModalWindowMaker;
import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowNMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;
import gov.nih.dgarrett.jecand.graphics.tree.WithTypeName;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.RelativeNameComparator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * An edit panel for linked experiments (a/k/a Experiment Groups).
 */

public class LinkedExpListPanel extends PropertyPanel implements ConfirmSettings, ItemListener {
	/**
	 * Cache the current expGroupNode.  Groups the experiments.
	 */
	protected NamedNode expGroupNode = null;

	/**
	 * Cache the file node
	 */
	protected NamedNode filesNode = null;

	/**
	 * The experiment node type (nmrExp,...)
	 */
	protected String expNodeType = "StudyExpNameNode";

	/**
	 * If not null, the type given to 'Assigner' nodes that lack one.
	 */
	protected String assignerType = null;

	/**
	 * Experiments can share a common PeakAssigner
	 */
	protected PeakAssignerPanel sharedPeakAssigner = null;

	/**
	 * True if the experiments are valid.
	 */
	protected boolean validData = false;

	/**
	 * The default comparator for the project alias names.
	 */
	protected Comparator<String> aliasComparator = new RelativeNameComparator(1);

	/**
	 * The row gap between exps
	 */
	protected int rowSpacer = 8;

	/**
	 * The interpolation text for the initial exp
	 */
	protected String initInterpName = "3 Point Parabola";

	/**
	 * The interpolation text for others exps
	 */
	protected String ensuingInterpName = "3 Point Parabola";

	/**
	 * Enable/disable the interpolation menu
	 */
	protected boolean interpolateEnabled = true;

	/**
	 * The number of rows to view in the scrolling panel
	 */
	protected int viewRows = 25;

	/**
	 * The data label.
	 */
	protected JLabel dataLabel = new JLabel("NMR Data");

	/**
	 * The display label
	 */
	protected JLabel displayLabel = new JLabel("Show");

	/**
	 * The molecule label.
	 */
	protected JLabel moleculeLabel = new JLabel("Molecule");

	/**
	 * The assignTable label.
	 */
	protected JLabel assignTableLabel = new JLabel("Assign Table");

	/**
	 * The structure label.
	 */
	protected JLabel structureLabel = new JLabel("Structure");

	/**
	 * The comment label.
	 */
	protected JLabel commentLabel = new JLabel("|-------------- Comment --------------|");

	/**
	 * An array of dataset buttons.
	 */
	protected JButton[] dataButtons = null;

	/**
	 * An array of dataNodes for each experiment
	 */
	protected NamedNode[] dataNodes = null;

	/**
	 * Initially display data
	 */
	protected boolean initDisplayData = false;

	/**
	 * An array of 'display data' check-boxes
	 */
	protected JCheckBox[] displayData = null;

	/**
	 * True if show molecule, assignTable and structure buttons
	 */
	protected boolean displayPropertyButtons = true;

	/**
	 * Break the link, use experiment properties.
	 */
	protected JCheckBox useProperties = new JCheckBox("Use Properties");

	/**
	 * All experiments have same molecule, assign table and structure.
	 */
	protected JCheckBox sameProperties = new JCheckBox("Same Properties");

	/**
	 * An array of molecule buttons.
	 */
	protected JButton[] moleculeButtons = null;

	/**
	 * An array of assignment table buttons.
	 */
	protected JButton[] assignTableButtons = null;

	/**
	 * An array of structure buttons.
	 */
	protected JButton[] structureButtons = null;

	/**
	 * An array of comment fields
	 */
	protected JTextField[] commentFields = null;


	/** 
	 * Constructor.
	 */
	public LinkedExpListPanel() {
		// Defaults to a vertical layout with no property node, so updateContainer in the main
		// constructor returns at once and no rows are built.
		this(SwingConstants.VERTICAL, (NamedNode)null);
	}

	/** 
	 * Constructor.
	 */
	public LinkedExpListPanel(int axis) {
		// Uses the given axis with no property node; rows are built only after setPropertyNode
		// supplies one.
		this(axis, (NamedNode)null);
	}

	/** 
	 * Constructor.
	 */
	public LinkedExpListPanel(NamedNode propertyNode) {
		// Uses a vertical layout and imports from the given node straight away through the main
		// constructor.
		this(SwingConstants.VERTICAL, propertyNode);
	}

	/** 
	 * Constructor.
	 * @param axis JBox.VERTICAL or JBox.HORIZONTAL
	 */
	public LinkedExpListPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		// The check box defaults are set before the item listeners are added at the end of the
		// constructor, so these selections never reach itemStateChanged or mark the panel
		// modified.
		setDefaultActions();
		// boxSize becomes the fixed minimum, maximum and preferred size of every header and row
		// box. It also sets the scroll pane width in addPropertyComponents, so changing it resizes
		// the whole table.
		boxSize = new Dimension(600, 16); // Force a wierd minimum
		// With a null propertyNode this returns at once; otherwise it fills the row arrays from
		// the tree before any listener is attached.
		updateContainer();
		// Both check boxes report to this panel, which writes their state to the study
		// 'Properties' node and re-enables the property buttons.
		useProperties.addItemListener(this);
		sameProperties.addItemListener(this);
	}

	/**
	 * Called by the constructor.
	 */
	protected void setDefaultActions() {
		// These are only starting values; importProperties overwrites both from the study
		// 'Properties' metadata, using the same defaults of false and true when the metadata is
		// absent.
		sameProperties.setSelected(true);
		useProperties.setSelected(false);
	}

	/**
	 * Update the assigner node in dataNode.
	 */
	protected void updateAssignerNode(NamedNode assignerNode) {
		// Uses the panel's assignerType, so while that field is null the call writes nothing.
		updateAssignerNode(assignerNode, assignerType);
	}

	/**
	 * Update the assigner node in dataNode.
	 */
	protected void updateAssignerNode(NamedNode assignerNode, String peakAssigner) {
		// Nothing to fill without an Assigner node or a type to give it.
		if(null == assignerNode || null == peakAssigner)
			return;
		// Store metaData type if missing in assigner

		String type = (String)assignerNode.getMetaData("type");
		// An existing non-empty type is kept and only a missing or empty one is filled; e.g. type
		// "" becomes peakAssigner, while a type already set stays as it is.
		if(null != type && 0 < type.length())
			return;
		assignerNode.putMetaData("type", peakAssigner);
	}

	/**
	 * Return true if everything needed exists.
	 */
	public boolean componentsExists(){
		// All six arrays checked here must be non-empty and as long as dataNodes, so loops bounded
		// by dataNodes.length can index the others. displayData is not part of this check;
		// checkCreateComponents gives it the same length.
		if(
			null == useProperties ||
			null == sameProperties ||
			null == dataNodes ||
			0 == dataNodes.length ||
			null == dataButtons ||
			0 == dataButtons.length ||
			null == moleculeButtons ||
			0 == moleculeButtons.length ||
			null == assignTableButtons ||
			0 == assignTableButtons.length ||
			null == structureButtons ||
			0 == structureButtons.length ||
			null == commentFields ||
			0 == commentFields.length ||
			dataNodes.length != dataButtons.length ||
			dataNodes.length != moleculeButtons.length ||
			dataNodes.length != assignTableButtons.length ||
			dataNodes.length != commentFields.length ||
			dataNodes.length != structureButtons.length
		)
			return false;
		return true;
	}

	/**
	 * Update the data button actions and the cached data nodes.
	 */
	protected void updateDataButtonActions(){
		// Project names come from the property node's "projects" property; each name is resolved
		// to an experiment node below.
		String[] projects = getProjects();
		if(
			null == propertyNode ||
			null == filesNode ||
			null == dataButtons ||
			0 == dataButtons.length ||
			null == moleculeButtons ||
			null == structureButtons ||
			null == assignTableButtons ||
			null == projects
		)
			return;
		// If the button arrays no longer match the project count, for example before
		// checkCreateComponents has resized them, the actions are left as they are rather than
		// paired with the wrong project.
		if(
			dataButtons.length != projects.length ||
			dataButtons.length != moleculeButtons.length ||
			dataButtons.length != assignTableButtons.length ||
			dataButtons.length != structureButtons.length
		)
			return;
		// dataNodes is reallocated only when its length differs; every entry is overwritten in the
		// loop below either way.
		if(
			null == dataNodes ||
			dataNodes.length != dataButtons.length
		)
			dataNodes = new NamedNode[dataButtons.length];
		for(int i=0; i<dataButtons.length; i++){
			Action action = dataButtons[i].getAction();
			// An action is created once per button and reused afterwards, so later calls only
			// refresh its interpolation settings and tree node. A rebuilt button array starts
			// without actions and gets new ones here.
			if(null == action) {
				// The row index is stored in the action so that its OK handler can tick
				// displayData for this row.
				ShowDataPanel showNMR = new ShowDataPanel(dataButtons[i].getText(), i);
				action = (Action)showNMR;
				showNMR.setStandAlone(false);
				dataButtons[i].setAction(action);
			}
			if(action instanceof ShowDataPanel){
				ShowDataPanel showNMR = (ShowDataPanel)action;
				// The first experiment gets initInterpName and every later one gets
				// ensuingInterpName; both default to the same text.
				if(0 == i)
					showNMR.setInterpolateText(initInterpName);
				else
					showNMR.setInterpolateText(ensuingInterpName);
				showNMR.setInterpolateEnabled(interpolateEnabled);
			}
			// A project name with no matching node leaves a null entry. That row's action then has
			// no tree node, and ShowDataPanel.actionPerformed returns without opening anything.
			dataNodes[i] = masterModel.getExpNode(projects[i], propertyNode);
			if(null != dataNodes[i])
				updateAssignerNode(dataNodes[i].getChildWithName("Assigner"));
			if(action instanceof WithNamedNode)
				((WithNamedNode)action).setTreeNode(dataNodes[i]);
		}
	}

	/**
	 * Match the property nodes listed in the buttons.
	 */
	protected void updatePropertyButtonActions() {
		// The loop indexes all three property button arrays and dataNodes together, so all of them
		// must exist and match in length.
		if(!componentsExists())
			return;
		Action action = null;

		for(int i=0; i<moleculeButtons.length; i++){
			// Each row's actions start out pointing at that row's experiment only;
			// updatePropertyActionNodes may later widen row 0's list to every experiment.
			NamedNode[] nodes ={dataNodes[i]};
			action = moleculeButtons[i].getAction();
			if(null == action) {
				// setAction replaces the button text with the action's name, so the "Click to Set"
				// placeholder is applied afterwards. importProperties later swaps it for the
				// stored entity name.
				action = (Action) new ShowEntityPanel(moleculeButtons[i].getText());
				moleculeButtons[i].setAction(action);
				moleculeButtons[i].setText("Click to Set");
			}
			// The type name selects which kind of entity this button's panel edits, here
			// molecules.
			if(action instanceof WithTypeName)
				((WithTypeName)action).setTypeName(MasterModel.MOLECULES);
			if(action instanceof WithTreeNodeArray)
				((WithTreeNodeArray)action).setTreeNodes(nodes);
			// The master model is passed on only when set; setMasterModel calls back into
			// updateButtonActions, so actions created earlier receive it then.
			if(null != masterModel) {
				if(action instanceof WithMasterModel)
					((WithMasterModel)action).setMasterModel(masterModel);
			}

			action = assignTableButtons[i].getAction();
			if(null == action) {
				action = (Action) new ShowEntityPanel(assignTableButtons[i].getText());
				assignTableButtons[i].setAction(action);
				assignTableButtons[i].setText("Click to Set");
			}
			// Same wiring as the molecule button, but for assignment tables.
			if(action instanceof WithTypeName)
				((WithTypeName)action).setTypeName(MasterModel.ASSIGNTABLES);
			if(action instanceof WithTreeNodeArray)
				((WithTreeNodeArray)action).setTreeNodes(nodes);
			if(null != masterModel) {
				if(action instanceof WithMasterModel)
					((WithMasterModel)action).setMasterModel(masterModel);
			}

			action = structureButtons[i].getAction();
			if(null == action) {
				action = (Action) new ShowEntityPanel(structureButtons[i].getText());
				structureButtons[i].setAction(action);
				structureButtons[i].setText("Click to Set");
			}
			// Same wiring again, for structures.
			if(action instanceof WithTypeName)
				((WithTypeName)action).setTypeName(MasterModel.STRUCTURES);
			if(action instanceof WithTreeNodeArray)
				((WithTreeNodeArray)action).setTreeNodes(nodes);
			if(null != masterModel) {
				if(action instanceof WithMasterModel)
					((WithMasterModel)action).setMasterModel(masterModel);
			}
		}

		// Applies the enable rules and row 0's node list now that every button has an action.
		updatePropertyButtons();
	}

	/**
	 * Update all the actions.
	 */
	protected void updateButtonActions(){
		// Order matters: the property buttons read dataNodes, which the data step fills from the
		// project names.
		updateDataButtonActions();
		updatePropertyButtonActions();
	}

	/**
	 * Add the header components at the top.
	 */
	protected Box addTopHeaderComponents(final JComponent container, Box aBox, int moleculeIndent) {
		// Puts the two property check boxes on their own line above the column labels;
		// addHeaderComponents calls this only when property buttons are shown.
		aBox.add(Box.createHorizontalStrut(12));
		aBox.add(useProperties);
		aBox.add(Box.createHorizontalStrut(12));
		aBox.add(sameProperties);
		container.add(aBox);
		container.add(Box.createVerticalStrut(6));
		// The caller ignores the return value, because the box has already been added to the
		// container.
		return null;
	}

	/**
	 * Add the header components on the left.
	 */
	protected Box addLeftHeaderComponents(final JComponent container, Box aBox, Dimension columnSize, Dimension displaySize) {
		// Header labels get the same fixed sizes as the row widgets below them so that columns
		// line up; horizontalOffset is the gap used between every column.
		dataLabel.setMinimumSize(columnSize);
		dataLabel.setMaximumSize(columnSize);
		dataLabel.setPreferredSize(columnSize);
		aBox.add(dataLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));

		displayLabel.setMinimumSize(displaySize);
		displayLabel.setMaximumSize(displaySize);
		displayLabel.setPreferredSize(displaySize);
		aBox.add(displayLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		return aBox;
	}

	/**
	 * Add the header components on the right.
	 */
	protected Box addRightHeaderComponents(final JComponent container, Box aBox,
		Dimension columnSize, Dimension displaySize, Dimension commentSize, int moleculeIndent)
	{
		// With property buttons shown, the header takes two lines. The first ends with the
		// Structure label, and the second starts indented by moleculeIndent so the comment label
		// sits under the Molecule column. Without them, the comment label follows "Show" on the
		// same line.
		if(displayPropertyButtons) {
			moleculeLabel.setMinimumSize(columnSize);
			moleculeLabel.setMaximumSize(columnSize);
			moleculeLabel.setPreferredSize(columnSize);
			aBox.add(moleculeLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));

			assignTableLabel.setMinimumSize(columnSize);
			assignTableLabel.setMaximumSize(columnSize);
			assignTableLabel.setPreferredSize(columnSize);
			aBox.add(assignTableLabel);
			aBox.add(Box.createHorizontalStrut(horizontalOffset));

			structureLabel.setMinimumSize(columnSize);
			structureLabel.setMaximumSize(columnSize);
			structureLabel.setPreferredSize(columnSize);
			aBox.add(structureLabel);

			container.add(aBox);
			container.add(Box.createVerticalStrut(4));
			// A new fixed-size box for the second header line; the first line was already added to
			// the container above.
			aBox =Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(moleculeIndent));
		}		
		commentLabel.setMinimumSize(commentSize);
		commentLabel.setMaximumSize(commentSize);
		commentLabel.setPreferredSize(commentSize);
		aBox.add(commentLabel);
		// The returned box has already been added, so callers must not add it again.
		container.add(aBox);
		container.add(Box.createVerticalStrut(6));
		return aBox;
	}

	/**
	 * Add the header components.
	 */
	protected void addHeaderComponents(final JComponent container,
		Dimension columnSize, Dimension displaySize, Dimension commentSize, int moleculeIndent)
	{
		// An empty or inconsistent group shows no headers at all, matching addPropertyComponents,
		// which also adds no rows.
		if(!componentsExists())
			return;
		if(displayPropertyButtons) {
			Box aBox =Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			addTopHeaderComponents(container, aBox, moleculeIndent);
		}

		Box aBox =Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox =addLeftHeaderComponents(container, aBox, columnSize, displaySize);

		// A double gap separates the left and right column groups, the same spacing the rows use
		// in addPropertyComponents.
		aBox.add(Box.createHorizontalStrut(2*horizontalOffset));
		aBox =addRightHeaderComponents(container, aBox, columnSize, displaySize, commentSize, moleculeIndent);
	}

	/**
	 * Add the left table components, there may be multi rows.
	 */
	protected Box addLeftTableComponents(final JComponent container, Box rowBox,
		final int rowID, Dimension columnSize, Dimension displaySize)
	{
		// rowID comes from addPropertyComponents' loop over dataButtons, so it is in range for
		// every row array that checkCreateComponents sized to the same count.
		dataButtons[rowID].setMinimumSize(columnSize);
		dataButtons[rowID].setMaximumSize(columnSize);
		dataButtons[rowID].setPreferredSize(columnSize);
		rowBox.add(dataButtons[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));

		displayData[rowID].setMinimumSize(displaySize);
		displayData[rowID].setMaximumSize(displaySize);
		displayData[rowID].setPreferredSize(displaySize);
		rowBox.add(displayData[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));

		return rowBox;
	}

	/**
	 * Add the right table components, there may be multi rows.
	 */
	protected Box addRightTableComponents(final JComponent container, Box rowBox,
		final int rowID, Dimension columnSize, Dimension commentSize, int moleculeIndent)
	{
		// Rows use the same two-line layout as the header, so each experiment takes two lines when
		// property buttons are shown.
		if(displayPropertyButtons) {
			moleculeButtons[rowID].setMinimumSize(columnSize);
			moleculeButtons[rowID].setMaximumSize(columnSize);
			moleculeButtons[rowID].setPreferredSize(columnSize);
			rowBox.add(moleculeButtons[rowID]);
			rowBox.add(Box.createHorizontalStrut(horizontalOffset));

			assignTableButtons[rowID].setMinimumSize(columnSize);
			assignTableButtons[rowID].setMaximumSize(columnSize);
			assignTableButtons[rowID].setPreferredSize(columnSize);
			rowBox.add(assignTableButtons[rowID]);
			rowBox.add(Box.createHorizontalStrut(horizontalOffset));

			structureButtons[rowID].setMinimumSize(columnSize);
			structureButtons[rowID].setMaximumSize(columnSize);
			structureButtons[rowID].setPreferredSize(columnSize);
			rowBox.add(structureButtons[rowID]);
			rowBox.add(Box.createHorizontalStrut(horizontalOffset));

			// The first line is added here, so the box returned to the caller is the second,
			// comment line.
			container.add(rowBox); // Put top row on next line
			container.add(Box.createVerticalStrut(4));
			rowBox =Box.createHorizontalBox(); // Create 2nd row
			rowBox.setMinimumSize(boxSize);
			rowBox.setMaximumSize(boxSize);
			rowBox.setPreferredSize(boxSize);
			rowBox.add(Box.createHorizontalStrut(moleculeIndent));
		}

		commentFields[rowID].setMinimumSize(commentSize);
		commentFields[rowID].setMaximumSize(commentSize);
		commentFields[rowID].setPreferredSize(commentSize);
		rowBox.add(commentFields[rowID]);

		container.add(rowBox);
		// rowSpacer separates one experiment's lines from the next.
		container.add(Box.createVerticalStrut(rowSpacer));
		return rowBox;
	}

	/**
	 * Add the edit components.
	 */
	@Override
	protected void addPropertyComponents() {
		// Without consistent row arrays nothing is laid out, so an empty group gives an empty
		// panel.
		if(!componentsExists())
			return;
		// Every column shares labelSize's height, inherited from the parent panel; only the widths
		// differ.
		Dimension columnSize = new Dimension(120, labelSize.height);
		Dimension displaySize = new Dimension(40, columnSize.height);
		// The comment spans the three property columns plus the two gaps between them; e.g. with a
		// horizontalOffset of 4 that is 3*120 + 2*4 = 368 pixels.
		Dimension commentSize = new Dimension(3*columnSize.width + 2*horizontalOffset, columnSize.height);
		// The indent is the x position where the Molecule column starts. That is the data column
		// and the display column, plus one gap after each, plus the double gap; e.g. with an
		// offset of 4 it is 120 + 16 + 40 = 176.
		int moleculeIndent = columnSize.width + 4*horizontalOffset + displaySize.width;

		// Headers go straight onto this panel rather than into the scroll view, so they stay
		// visible while the rows scroll.
		addHeaderComponents(this, columnSize, displaySize, commentSize, moleculeIndent);

		Box scrollView =Box.createVerticalBox();
		// The scroll pane shows between 3 and 8 row-heights of boxSize.height + 8; with the
		// 16-pixel box that is 72 to 192 pixels tall and 620 wide.
		Dimension minScrollSize = new Dimension(boxSize.width+20, 3*(8+boxSize.height));
		Dimension maxScrollSize = new Dimension(boxSize.width+20, 8*(8+boxSize.height));
		for(int i=0; i<dataButtons.length; i++){
			Box aBox =Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox =addLeftTableComponents(scrollView, aBox, i, columnSize, displaySize);

			aBox.add(Box.createHorizontalStrut(2*horizontalOffset));
			aBox =addRightTableComponents(scrollView, aBox, i, columnSize, commentSize, moleculeIndent);
		}
		JScrollPane scrollPane = new JScrollPane(scrollView);
		// Rows have a fixed width, so only vertical scrolling is allowed.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(minScrollSize);
		scrollPane.setMaximumSize(maxScrollSize);
		add(scrollPane);
		add(Box.createVerticalStrut(6));
	}

	/**
	 * Cache the files node and the experiment group node.
	 */
	protected void updateCachedNodes(){
		// filesNode is looked up only while null, so it keeps the value setPropertyNode assigned.
		if(null == propertyNode)
			return;
		if(null == filesNode)
			filesNode = masterModel.getFileNode(propertyNode);

		// The group defaults to the first child of the study's experiments node, and is kept once
		// set, so a value given through setExpGroupNode is not replaced.
		if(null == expGroupNode) {
			NamedNode experimentsNode = masterModel.fileNodeToExperimentsNode(filesNode);
			if(null != experimentsNode && experimentsNode.getChildCount()>0)
				expGroupNode = ((NamedNode)(experimentsNode.getChildAt(0)));
		}
	}

	/**
	 * Find the first child of the study's 'Properties/Graphics/Linked' node.
	 * @return The first linked node, or null if missing.
	 */
	protected NamedNode findFullyLinkedNode() {
		// Walks study, then 'Properties', then 'Graphics', then 'Linked', and returns its first
		// child; a missing step or an empty 'Linked' node gives null.
		if(null == filesNode)
			return null;
		NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
		if(null == studyNode)
			return null;
		NamedNode propertiesNode = studyNode.getChildWithName("Properties");
		if(null == propertiesNode)
			return null;
		NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
		if(null == graphicsNode)
			return null;
		NamedNode linkedParent = graphicsNode.getChildWithName("Linked");
		if(null == linkedParent || linkedParent.getChildCount() == 0)
			return null;
		return (NamedNode)linkedParent.getChildAt(0);
	}

	/**
	 * Update the group node.
	 */
	@Override
	public void updateContainer() {
		if(null == propertyNode)
			return;
		// The setSelected calls during import fire item events. Muting stops itemStateChanged from
		// writing metadata back or marking the panel modified while the tree is being read.
		listenerMuted = true;
		// Cached nodes come first, because importData and importProperties need filesNode and
		// importProperties needs the dataNodes filled by importData.
		updateCachedNodes();
		importProjects();
		importData();
		importProperties();
		// Runs again after importProperties so the interpolation settings are set on actions that
		// import may have just created.
		updateDataButtonActions(); // This updates the Interpolate menus
		// The widgets now match the tree, so the programmatic changes above do not count as edits.
		setModified(false);
		listenerMuted = false;
	}

	/**
	 * Update the group node.
	 */
	@Override
	public void saveProperties() {
		if(null == propertyNode)
			return;
		// The projects property is rebuilt from the current experiment names before anything else
		// is written.
		updateProjects(); // This also updates the alias project names
		updateCachedNodes();
		// Settings from a shared assigner panel are copied into every experiment's Assigner node
		// before the per-row data is exported.
		syncSharedPeakAssigner();
		exportData();
		exportProperties();
		super.saveProperties();
	}

	/**
	 * Build the components.
	 */
	protected void checkCreateComponents(int dataCount){
	// Don't save gui widgets, we use custom update methods
		if(null == dataButtons || dataButtons.length != dataCount) {
			// Each array is rebuilt only when the row count changes; the new buttons have no
			// actions until updateDataButtonActions creates them.
			dataButtons= new JButton[dataCount];
			for(int i=0; i<dataCount; i++)
				dataButtons[i] = new JButton();
		}

		if(null ==  displayData || displayData.length != dataCount) {
			displayData = new JCheckBox[dataCount];
			for(int i=0; i<dataCount; i++) {
				// New display check boxes report to this panel and start at initDisplayData until
				// importData applies each row's stored flag.
				displayData[i] = new JCheckBox();
				displayData[i].addItemListener(this);
				displayData[i].setSelected(initDisplayData);
			}
		}

		if(null ==  moleculeButtons || moleculeButtons.length != dataCount) {
			moleculeButtons = new JButton[dataCount];
			for(int i=0; i<dataCount; i++)
				moleculeButtons[i] = new JButton();
		}

		if(null ==  assignTableButtons || assignTableButtons.length != dataCount) {
			assignTableButtons = new JButton[dataCount];
			for(int i=0; i<dataCount; i++)
				assignTableButtons[i] = new JButton();
		}

		if(null ==  structureButtons || structureButtons.length != dataCount) {
			structureButtons = new JButton[dataCount];
			for(int i=0; i<dataCount; i++)
				structureButtons[i] = new JButton();
		}

		if(null ==  commentFields || commentFields.length != dataCount) {
			commentFields = new JTextField[dataCount];
			for(int i=0; i<dataCount; i++)
				commentFields[i] = new JTextField();
		}
	}

	/**
	 * Import the projects.
	 */
	protected void importProjects(){
		if(null == propertyNode)
			return;

	// First check the 'Linked' node name
		String linkedName = propertyNode.getName();
		// Project names are found first through the linked node's name, and the stored "projects"
		// property is the fallback.
		String[] projectNames = findProjects(linkedName);
		if(null == projectNames || 0 == projectNames.length)
			projectNames = (String[]) propertyNode.getProperties("projects");
		int dataCount = 0;
		if(null != projectNames)
			dataCount = projectNames.length;
		// The resolved list is written back, so "projects" and what getProjects returns agree.
		propertyNode.setProperty(masterModel, "projects", projectNames);
		// Active projects are found the same way, with the stored "activeProjects" as the
		// fallback.
		String[] activeProjects = findProjects(linkedName, true);
		if(null == activeProjects || 0 == activeProjects.length)
			activeProjects = (String[]) propertyNode.getProperties("activeProjects");
		propertyNode.setProperty(masterModel, "activeProjects", activeProjects);

		// Update 'windowViews' because the active projects may have changed
		NamedNode windowViews = propertyNode.getChildWithName("windowViews");
		// Each view under 'windowViews' gets the active list as both its "projects" and its
		// "activeProjects".
		int viewsCount = windowViews.getChildCount();
		for (int i=0; i<viewsCount; i++) {
			NamedNode viewsNode = (NamedNode)windowViews.getChildAt(i);
			viewsNode.setProperty(masterModel, "projects", activeProjects);
			viewsNode.setProperty(masterModel, "activeProjects", activeProjects);
		}
		// Alias names are derived from the active list, not the full one.
		updateAliasProjectNames(activeProjects);
	}

	/**
	 * Import the data projects.
	 */
	protected void importData(){
		if(null == propertyNode || null == filesNode)
			return;
		String[] projects = getProjects();
		// A null projects property is treated as zero rows, which rebuilds every row array with
		// length 0.
		int dataCount = (null == projects)? 0: projects.length;
		checkCreateComponents(dataCount);
		NamedNode dataNode = null;
		for(int i=0; i<dataCount; i++) {
			dataNode = masterModel.getExpNode(projects[i], propertyNode);
			// A project without a node keeps its row, marked "Missing" with a comment naming the
			// project, so row indices still match the projects array.
			if(null == dataNode) {
				dataButtons[i].setText("Missing");
				commentFields[i].setText("No dataNode: " + projects[i]);
				displayData[i].setSelected(initDisplayData);
			} else {
				dataButtons[i].setText(dataNode.getName());
				commentFields[i].setText((String)dataNode.getMetaData("comment"));
				// Each row's Show box follows the experiment's "displayEnabled" metadata, with
				// initDisplayData as the default.
				displayData[i].setSelected(dataNode.getBooleanMetaData("displayEnabled", initDisplayData));
			}
		}
		// Actions are refreshed after the texts are set, because a newly created action takes its
		// name from the button text.
		updateButtonActions();
	}

	/**
	 * Transfer the parameters to nodes.
	 */
	protected void exportData(){
		if(
			null == dataNodes ||
			0 == dataNodes.length ||
			null == commentFields ||
			dataNodes.length != commentFields.length
		)
			return;
		// The reverse of importData: each row's comment and Show state go into its experiment's
		// metadata.
		for(int i=0; i<dataNodes.length; i++) {
			dataNodes[i].putMetaData("comment", commentFields[i].getText());
			dataNodes[i].putMetaData("displayEnabled", displayData[i].isSelected() );
		}
	}

	/**
	 * Import the parameters from nodes.
	 */
	protected void importProperties(){
		if(
			!componentsExists() ||
			null == useProperties ||
			null == sameProperties
		)
			return;

		NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
		if(null == studyNode)
			return;
		NamedNode propNode = studyNode.getChildWithName("Properties");
		if(null == propNode)
			return;
		// Defaults of false and true match setDefaultActions, so a study without these flags looks
		// the same as a new panel.
		boolean useProp = propNode.getBooleanMetaData("useProperties", false);
		useProperties.setSelected(useProp);
		boolean sameProp = propNode.getBooleanMetaData("sameProperties", true);
		sameProperties.setSelected(sameProp);
		String value = null;
		String moleculeName = null;
		String assignTableName = null;
		String structureName= null;

		// With Same Properties, row 0's name is remembered and later rows show it instead of their
		// own; e.g. names A and B show as A, A. If row 0 lacks the child, the name is never
		// recorded and each row shows its own.
		for(int i=0; i< dataNodes.length; i++) {
			NamedNode aNode = dataNodes[i].getChildWithName("Molecule");
			if(null != aNode) {
				value = (String)aNode.getProperty("name");
				// A child with no "name" property shows a prompt instead.
				if(null == value)
					value ="Set Molecule ...";
				if(null == moleculeName || !sameProp) { // Only first molecule is forced
					moleculeButtons[i].setText(value);
					if(i==0) moleculeName= value;
				} else if(sameProp) {
					moleculeButtons[i].setText(moleculeName);
				}
			}

			aNode = dataNodes[i].getChildWithName("Assign Table");
			if(null != aNode) {
				value = (String)aNode.getProperty("name");
				if(null == value)
					value ="Set Assignment ...";
				if(null == assignTableName || !sameProp) {
					assignTableButtons[i].setText(value);
					if(i==0) assignTableName = value;
				} else if(sameProp) {
					assignTableButtons[i].setText(assignTableName);
				}
			}

			aNode = dataNodes[i].getChildWithName("Structure");
			if(null != aNode) {
				value = (String)aNode.getProperty("name");
				if(null == value)
					value ="Set Structure ...";
				if(null == structureName || !sameProp) {
					structureButtons[i].setText(value);
					if(i==0) structureName = value;
				} else if(sameProp) {
					structureButtons[i].setText(structureName);
				}
			}
		}
		// Enable states depend on the check boxes just loaded above.
		updatePropertyButtons();
	}

	/**
	 * Transfer the parameters to nodes.
	 */
	protected void exportProperties(){
		if(null == propertyNode)
			return;

		NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
		if(null == studyNode)
			return;
		NamedNode propNode = studyNode.getChildWithName("Properties");
		if(null == propNode)
			return;
		// Only the two study-wide flags are written; the entity choices are saved by the property
		// buttons' own editors.
		propNode.putMetaData("useProperties", useProperties.isSelected());
		propNode.putMetaData("sameProperties", sameProperties.isSelected());
	}

	/**
	 * Set the experiments needed.  Also explicitly set each required data node.
	 * @param value {@code value} can be a fully linked node, the 'Experiments' node,
	 * the associated experimentNode, or the file ('*.study') node that must
	 * be tied to the master model.
	 * @exception IllegalStateException The value node is invalid.
	 */
	@Override
	public void setPropertyNode(NamedNode value) {
		if(null == value)
			return;
		NamedNode parentNode = (NamedNode)value.getParent();
		// Four kinds of node are accepted. Every branch sets filesNode before calling
		// findFullyLinkedNode, because that lookup starts from filesNode.
		if(masterModel.isFullyLinkedNode(value)) {
			filesNode = masterModel.getFileNode(value);
			super.setPropertyNode(value);
		} else if(null != parentNode && "Experiments".equals(parentNode.getName())){
			filesNode = masterModel.getFileNode(value);
			super.setPropertyNode(findFullyLinkedNode());
		} else if(masterModel.isFileNode(value)) {
			filesNode = value;
			super.setPropertyNode(findFullyLinkedNode());
		} else if(masterModel.isExperimentNode(value)) {
			filesNode = masterModel.getFileNode(value);
			super.setPropertyNode(findFullyLinkedNode());
		} else {
			// Any other node is rejected with its tree path in the message.
			throw new IllegalStateException("value must be specific linked node, filesNode, 'Experiments' node or experimentNode: " + value.getTreePath());
		}
		// The rest of the rebuild relies on the property node just set; if no linked node was
		// found, updateCachedNodes returns at once.
		updateCachedNodes();
		updateButtonActions();
		updateValidData();
		buildPanel();
		// false makes the check use the check box state instead of the stored metadata.
		identifyBadSettings(false);
	}

	/**
	 * The experiments group node.
	 */
	public void setExpGroupNode(NamedNode value) {
		// updateCachedNodes keeps a non-null group, so this value is the one the panel uses.
		expGroupNode = value;
		updateCachedNodes();
	}

	/**
	 * The experiments group node.
	 */
	public NamedNode getExpGroupNode() {
		return expGroupNode;
	}

	public void setExpNodeType(String value){
		expNodeType = value;
	}

	public String getExpNodeType(){
		return expNodeType;
	}

	/**
	 * Experiments can share a common PeakAssignerPanel, if requested.
	 */
	public void setSharedPeakAssigner(PeakAssignerPanel value) {
		sharedPeakAssigner = value;
	}

	/**
	 * The experiments can share a common PeakAssignerPanel, if requested.
	 */
	public PeakAssignerPanel getSharedPeakAssigner() {
		return sharedPeakAssigner;
	}

	/**
	 * Re-applies the type to existing rows' Assigner nodes; only missing or empty types are
	 * filled, and a null value changes nothing.
	 */
	public void setAssignerType(String value){
		assignerType = value;
		if(null != dataNodes) {
			for(int i=0; i< dataNodes.length; i++)
				updateAssignerNode(dataNodes[i].getChildWithName("Assigner"));
		}
	}

	public String getAssignerType(){
		 return assignerType;
	}

	public void setRowSpacer(int value) {
		rowSpacer = value;
	}

	public int getRowSpacer() {
		return rowSpacer;
	}

	public String getInitInterpName() {
		return initInterpName;
	}

	public void setInitInterpName(String value) {
		initInterpName = value;
	}

	public String getEnsuingInterpName() {
		return ensuingInterpName;
	}

	public void setEnsuingInterpName(String value) {
		ensuingInterpName = value;
	}

	public boolean isInterpolateEnabled() {
		return interpolateEnabled;
	}

	/**
	 * Pushes the flag to the actions that already exist; actions created later get it from
	 * updateDataButtonActions.
	 */
	public void setInterpolateEnabled(boolean value) {
		interpolateEnabled = value;
		if(null == dataButtons || dataButtons.length <= 0)
			return;
		for(int i=0; i<dataButtons.length; i++){
			Action action = dataButtons[i].getAction();
			if(null == action || !(action instanceof ShowDataPanel))
				continue;
			((ShowDataPanel)action).setInterpolateEnabled(interpolateEnabled);
	    }
	}

	public int getViewRows() {
		return viewRows;
	}

	public boolean isDisplayPropertyButtons() {
		return displayPropertyButtons;
	}

	public void setDisplayPropertyButtons(boolean value) {
		// The panel is rebuilt so the property columns and the second line of each row appear or
		// disappear.
		displayPropertyButtons = value;
		buildPanel();
	}

	public void setDataLabelText(String value) {
		dataLabel.setText(value);
	}

	public String getDataLabelText() {
		return dataLabel.getText();
	}

	/**
	 * Affects only check boxes created afterwards, and rows whose experiment has no
	 * "displayEnabled" metadata.
	 */
	public void setInitDisplayData(boolean value) {
		initDisplayData = value;
	}

	public boolean isInitDisplayData() {
		return initDisplayData;
	}

	public void setDisplayLabelText(String value) {
		displayLabel.setText(value);
	}

	public String getDisplayLabelText() {
		return displayLabel.getText();
	}

	public void setMoleculeLabelText(String value) {
		moleculeLabel.setText(value);
	}

	public String getMoleculeLabelText() {
		return moleculeLabel.getText();
	}

	public void setAssignTableLabelText(String value) {
		assignTableLabel.setText(value);
	}

	public String getAssignTableLabelText() {
		return assignTableLabel.getText();
	}

	public void setStructureLabelText(String value) {
		structureLabel.setText(value);
	}

	public String getStructureLabelText() {
		return structureLabel.getText();
	}

	public void setCommentLabelText(String value) {
		commentLabel.setText(value);
	}

	public String getCommentLabelText() {
		return commentLabel.getText();
	}

	/**
	 * Update the 'aliasProjectNames'.
	 */
	protected void updateAliasProjectNames(String[] projects){
		if(null == propertyNode || null == projects)
			return;
		String[] aliasProjectNames = null;
		// First find out if the projects indicate that this is is a pairedJump.
		boolean usesPairedJump = isMetaSetInProject(projects, "usesPairedJump", masterModel, propertyNode);
		// Alias names come from each project's "pairedJumpAliasNames" and are ordered with
		// aliasComparator.
		if(usesPairedJump)
			aliasProjectNames =createAliasProjects(projects, "pairedJumpAliasNames", aliasComparator, masterModel, propertyNode);

		// The flag is always written, so a group that stops using paired jumps is switched back to
		// false.
		if(usesPairedJump) {
			propertyNode.setProperty(masterModel, "usingAliasProjects", Boolean.TRUE);
			propertyNode.setProperty(masterModel, "aliasProjects", aliasProjectNames);
		} else {
			propertyNode.setProperty(masterModel, "usingAliasProjects", Boolean.FALSE);
		}

		// Now update the window views
		NamedNode windowViews = propertyNode.getChildWithName("windowViews");
		int viewsCount = windowViews.getChildCount();

		for (int i=0; i<viewsCount; i++) {
			NamedNode viewsNode = (NamedNode)windowViews.getChildAt(i);
			// For paired jumps, every view loses "allProjects", and only views of type
			// "ToolBarPairedJump2DView" get the alias list. Without paired jumps the views are not
			// changed here.
			if(usesPairedJump) {
				viewsNode.setProperty(masterModel, "allProjects", Boolean.FALSE);
				String type = (String)viewsNode.getProperty("type");
				if(null != type && type.equals("ToolBarPairedJump2DView")) {
					viewsNode.setProperty(masterModel, "usingAliasProjects", Boolean.TRUE);
					viewsNode.setProperty(masterModel, "aliasProjects", aliasProjectNames);
				}
			}
		}
	}

	/**
	 * Update the 'projects' array in fileNode propNode from panel buttons.
	 */
	public void updateProjects(){
		if(
			null == dataNodes || 0 == dataNodes.length
		)
			return;
		// The capacity is only a starting size; the list grows to hold any number of active
		// projects.
		List<String> activeList = new ArrayList<String>(6);
		String[] projects = new String[dataNodes.length];
		for(int i=0; i < projects.length; i++) {
			// Names are read again from the nodes, so a renamed experiment updates the stored
			// projects.
			projects[i] = getProjectName(dataNodes[i]);

			// Only defined experiments count as active; the full list still keeps every row.
			if(isDefinedExperiment(dataNodes[i]))
				activeList.add(projects[i]);
	    }
	    int sz = activeList.size();
	    String[] activeProjects = activeList.toArray(new String[sz]);
	    // The full list is stored as "projects", while the active subset is used only to derive
	    // alias names.
	    setProjects(projects);
	    updateAliasProjectNames(activeProjects);
	}

	/**
	 * Set the group array.
	 */
	public void setProjects(String[] value) {
		if(null == propertyNode)
			return;
		// The String.class argument gives the element type of the array being stored.
		propertyNode.setProperty(masterModel, "projects", value, String.class);
	}

	/**
	 * Return the group array.
	 */
	public String[] getProjects() {
		// Without a property node the result is an empty array; otherwise it is the stored
		// "projects" value, which may be null.
		String[] projects = null;
		if(null != propertyNode)
			projects = (String[])propertyNode.getProperties("projects");
		if(null == propertyNode)
			return new String[0];
		return (String[])propertyNode.getProperties("projects");
	}

	/**
	 * Remove data from the group, update the GUI.  Disconnect the dataNode from the treeModel.
	 * @param pos The position of node to remove
	 */
	public void removeDataNode(int pos) {
		String[] oldProjects = getProjects();
		if(
			null == dataNodes ||
			pos < 0 ||
			null == oldProjects ||
			pos >= oldProjects.length
		)
			return;

		// The position in projects is also used as the child index in the group node, so the
		// group's children are expected in projects order.
		NamedNode dataNode = (NamedNode)expGroupNode.getChildAt(pos);
		if(null != dataNode)
			dataNode.removeFromParent(masterModel);

		int n = 0;
		// Copies every name except the one at pos; e.g. [A, B, C] with pos 1 gives [A, C].
		String[] newProjects = new String[oldProjects.length -1];
		for(int i=0; i<oldProjects.length; i++) {
			if(i == pos)
				continue;
			newProjects[n] = oldProjects[i];
			n++;
		}
		setProjects(newProjects);
		// Rebuilds the row arrays, nodes and actions for the shorter list before the panel is laid
		// out again.
		updateContainer(); // This updates the projects
		buildPanel(); // This is slow
	}

	/**
	 * Insert data into the group and create the GUI objects.
	 * @param pos The position to insert
	 * @param name The base name
	 */
	public NamedNode insertDataNode(int pos, String name) {
		// Uses the panel's default experiment type and assigner type.
		return insertDataNode(pos, name, expNodeType, assignerType);
	}

	/**
	 * Insert data into the group and create the GUI objects.
	 * @param pos The position to insert
	 * @param name The base name
	 */
	public NamedNode insertDataNode(int pos, String name, String expNodeName, String peakAssigner) {
		if(
			null == propertyNode ||
			null == expNodeName ||
			null == name ||
			null == expGroupNode
		)
			return null;

		// Check if dataNode already exists using the 'name'
		NamedNode dataNode = expGroupNode.getChildWithName(name);
		// A child with this name is reused, so inserting an existing name only adds it to the
		// projects list.
		if(null == dataNode) {
			// A new experiment node of type expNodeName is created and inserted into the group at
			// pos.
			dataNode = EntityViaPy.createEntityNode(name, expNodeName);
			if(null == dataNode)
				return null;

			dataNode.setName(name);
			expGroupNode.insertNode(masterModel, pos, dataNode);
			String linkedName = propertyNode.getName();
			NamedNode expLinked = dataNode.getChildWithName("Linked");
			// The new experiment's 'Linked' child is named after this panel's linked node, which
			// ties it to this group.
			if(null != expLinked && null != linkedName)
				expLinked.setProperty(masterModel, "name", linkedName);
		}

		// Runs for both new and reused nodes, filling a missing Assigner type.
		updateAssignerNode(dataNode.getChildWithName("Assigner"), peakAssigner);

		String[] oldProjects = getProjects();
		if(null == oldProjects)
			oldProjects = new String[0];
		if(
			pos < 0
		)
			return null;

		// A position past the end appends; e.g. with 3 projects, pos 7 becomes 3.
		if(pos > oldProjects.length)
			pos = oldProjects.length;
		// The new name goes in at pos and the old names fill the other slots in order; e.g. [A, B]
		// with pos 1 and name N gives [A, N, B].
		String[] newProjects = new String[oldProjects.length +1];
		newProjects[pos] =  getProjectName(dataNode);
		int old = 0;
		for(int i=0; i<newProjects.length; i++) {
			if(i == pos)
				continue;
			newProjects[i] = oldProjects[old];
			old++;
		}
		setProjects(newProjects);
		// Re-imports everything so the new row gets its node, widgets and actions before the
		// rebuild.
		updateContainer(); // This updates the projects, buttons, etc.
		buildPanel(); // Rebuild the components/buttons
		return dataNode;
	}

	/**
	 * Get the data at indx.
	 */
	public NamedNode getDataNode(int indx){
		if(
			null == dataNodes ||
			indx < 0 ||
			indx >= dataNodes.length
		)
			return null;
		// Returns null for an index out of range or a missing row.
		return dataNodes[indx];
	}

	/**
	 * Get the data array size.
	 */
	public int getDataSize(){
		String[] projects = getProjects();
		if(null == projects)
			return 0;
		// The count comes from the stored project names, which can differ from dataNodes until
		// updateContainer runs.
		return projects.length;
	}

	/**
	 * Given a node return it's position.
	 * @return Return -1 if the node is invalid
	 */
	public int getExpID(NamedNode testNode) {
		if(
			null == testNode ||
			0 == dataNodes.length
		)
			return -1;

		for(int i=0; i<dataNodes.length; i++){
			NamedNode aNode = dataNodes[i];
			if(null == aNode)
				continue;
	        	// Rows are matched by equal tree paths, not object identity, so a separate node
	        	// object at the same path still matches.
	        	if(testNode.getTreePath().equals(aNode.getTreePath()))
				return i;
	    	}

		return -1;
	}

	/**
	 * Update the masterModel.
	 */
	@Override
	public void setMasterModel(MasterModel value){
		// Actions take the new master model through WithMasterModel; experiment nodes are also
		// looked up again through it.
		super.setMasterModel(value);
		updateButtonActions();
	}

	/**
	 * Check if any of the experiments have valid data.
	 */
	protected void updateValidData() {
		if(
			null == dataNodes ||
			0 == dataNodes.length
		)
			return;
		boolean newValidData = false;
		int i = 0;
		// The loop stops at the first valid experiment, so one valid row is enough to make
		// validData true.
		for(; i<dataNodes.length && !newValidData; i++)
			newValidData = masterModel.isValidExperimentNode(dataNodes[i]);
		if(newValidData != validData) {
			Boolean oldValue =  validData;
			validData = newValidData;
			// The "validData" event fires only when the value actually changes.
			firePropertyChange("validData",  oldValue, Boolean.valueOf(validData));
		}
	}

	/**
	 * Check the validity of the data.
	 */
	public boolean isValidData() {
		return validData;
	}

	/**
	 * Set the default comparator.
	 */
	public void setAliasComparator(Comparator<String> value) {
		aliasComparator = value;
	}

	/**
	 * Get the default comparator.
	 */
	public Comparator<String> getAliasComparator() {
		return aliasComparator;
	}

	/**
	 * Disable a subset of the buttons based on 'Use Properties' and 'Same Properties'.
	 */
	protected void updatePropertyButtons() {
		if(
			!componentsExists() ||
			null == useProperties ||
			null == sameProperties
		)
			return;

		// Use Properties enables row 0's three buttons; the other rows are enabled only when Same
		// Properties is also off. With Use off nothing is enabled, with both on only row 0 is, and
		// with Use on and Same off every row is.
		boolean firstEnabled = useProperties.isSelected();
		boolean allEnabled = firstEnabled && !sameProperties.isSelected();
		moleculeButtons[0].setEnabled(firstEnabled);
		assignTableButtons[0].setEnabled(firstEnabled);
		structureButtons[0].setEnabled(firstEnabled);
		for(int i=1; i<moleculeButtons.length; i++) {
			moleculeButtons[i].setEnabled(allEnabled);
			assignTableButtons[i].setEnabled(allEnabled);
			structureButtons[i].setEnabled(allEnabled);
	    }
		// Each experiment's Assigner "useAssignments" property mirrors the Use Properties box.
		Boolean useAssignments = useProperties.isSelected();
		for(int i=0; i<dataNodes.length; i++) {
			NamedNode assignerNode = dataNodes[i].getChildWithName("Assigner");
			assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
		}
		updatePropertyActionNodes();
	}

	/**
	 * Set the PropertyNode correctly.
	 */
	protected void updatePropertyActionNodes() {
		NamedNode[] nodes = null;
		// With Same Properties, row 0's editors receive every experiment node, so one choice
		// applies to all rows. Otherwise they get row 0's node only, and the other rows keep their
		// own.
		if(sameProperties.isSelected())
			nodes = dataNodes;
		else
			nodes =new NamedNode[]{dataNodes[0]};
		Action action = moleculeButtons[0].getAction();
		if(action instanceof WithTreeNodeArray)
			((WithTreeNodeArray)action).setTreeNodes(nodes);
		action = assignTableButtons[0].getAction();
		if(action instanceof WithTreeNodeArray)
			((WithTreeNodeArray)action).setTreeNodes(nodes);
		action = structureButtons[0].getAction();
		if(action instanceof WithTreeNodeArray)
			((WithTreeNodeArray)action).setTreeNodes(nodes);
	}

	/**
	 * Invoked when an item's state changes.
	 */
	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		// Muted during imports so that loading state does not write it back.
		if(
			listenerMuted ||
			null == itemEvent ||
			null == useProperties
		)
			return;
		Object source = itemEvent.getSource();
		// A Show check box writes its row's "displayEnabled" metadata at once, so the tree is
		// updated before any save.
		if(
			null != dataNodes &&
			null != displayData &&
			dataNodes.length >= displayData.length &&
			source instanceof JToggleButton
		) {
			for(int i=0; i<dataNodes.length; i++) {
				if(source == displayData[i]) {
					dataNodes[i].putMetaData("displayEnabled", displayData[i].isSelected() );
				}
			}
		}

		// The two flags are stored directly on the study 'Properties' node, and the button states
		// are updated to match.
		if(
			source == useProperties ||
			source == sameProperties
		){
			NamedNode propNode = null;
			NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
			propNode = studyNode.getChildWithName("Properties");
			if(null != propNode) {
				propNode.putMetaData("useProperties", useProperties.isSelected());
				propNode.putMetaData("sameProperties", sameProperties.isSelected());
			}
			updatePropertyButtons();
			exportProperties();
		}
		// The check uses the check box state, because the stored flags may lag behind; any item
		// change marks the panel modified.
		identifyBadSettings(false);
		setModified(true);
	}

	/**
	 * Save the shared PeakAssignerPanel settings into each experiment's 'Assigner' node.
	 */
	protected void syncSharedPeakAssigner() {
		if(
			null == sharedPeakAssigner ||
			null == dataNodes
		)
			return;
		NamedNode assignerNode = null;
		for(int i=0; i< dataNodes.length; i++) {
			assignerNode = dataNodes[i].getChildWithName("Assigner");
			// The same shared settings are saved into every experiment's Assigner node.
			sharedPeakAssigner.saveProperties(masterModel, assignerNode);
		}
	}

	/**
	 * Wraps ShowNMRExperimentPanel and fires connection of expGroup.
	 */
	public class ShowDataPanel extends ShowNMRExperimentPanel {
		// The dataNodeIndx
		protected final int indx;

		/**
		 * Constructor
		 */
		public ShowDataPanel(int value) {
			super();
			// indx is the row this action opens, used to reach that row's Show box.
			indx = value;
		}

		/**
		 * Constructor
		 */
		public ShowDataPanel(String name, int value) {
			super(name);
			// The name becomes the action's text, which sets the data button's label.
			indx = value;
		}

		/**
		 * Modified to handle shared assigners.
		 */
		public WindowListener createShowDataWL(final WindowMaker windowMaker, final Object actionSource, final MasterModel masterModel) {
			// Save the state of the property panel if hits OK
			if(null == windowMaker)
				return null;
			// Without an editor panel there is nothing to save, so no listener is made.
			final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
			if(null == propertyPanel)
				return null;
			final NamedNode entityNode = windowMaker.getEntityNode();
			final NamedNode fileNode;
			if(null != masterModel)
				fileNode = masterModel.getFileNode(entityNode);
			else
				fileNode = null;
			Action okAction = new AbstractAction(){
				@Override
				public void actionPerformed(ActionEvent actionEvent){
					// An OK on a window that is no longer visible is ignored.
					if(!windowMaker.isWindowVisible())
						return;
					windowMaker.closeWindow();
					// Editing an experiment ticks its Show box; since the listener is not muted
					// here, this also writes "displayEnabled".
					if(null != displayData && null != displayData[indx]) // Force display data
						displayData[indx].setSelected(true);
					propertyPanel.saveProperties();
					// Only row 0's editor refreshes the shared assigner panel, so that its
					// assignment table changes reach the others.
					if(null != sharedPeakAssigner && indx == 0) // Fire assigner table changes to other PeakAssignerPanel(s)
						sharedPeakAssigner.updateContainer();
					NamedNode studyNode = masterModel.getRootStudyNode(entityNode);
					// Other listeners hear that the experiments changed for the study containing
					// this entity.
					masterModel.fireExperimentsChanged(MasterModel.EXPERIMENTS, entityNode, studyNode);

					// We should have valid data now, if not then panels in the GUI are connected the wrong exps
					updateValidData();
					// Re-reads everything from the tree, because the edit may have changed
					// validity, names or properties.
					updateCachedNodes();
					importProjects();
					importData();
					identifyBadSettings(); // This sets errors on GUI components
					// Ticked again, since importData has just reloaded the check boxes from
					// metadata.
					if(null != displayData && null != displayData[indx]) // Force display data
						displayData[indx].setSelected(true);
					importProperties();

					// Try to handle this at the highest level gui important
					GuiBox parentGuiBox = PropertyPanel.parentGuiBox(LinkedExpListPanel.this.getParent());
					// The enclosing GuiBox is saved too and, if it can, re-checks its own
					// settings.
					if(null != parentGuiBox) {
						parentGuiBox.saveProperties();

						// Fix any errors based on dialog choice
						if(parentGuiBox instanceof ConfirmSettings)
							((ConfirmSettings)parentGuiBox).identifyBadSettings();
					}

					// Update otherComponent's name
					if(actionSource instanceof AbstractButton) {
						((AbstractButton)actionSource).setText(entityNode.getName());
						// The button that opened the editor shows the entity's current name, and
						// its own GuiBox is saved.
						GuiBox parent = AGuiBox.parentGuiBox((Component)actionSource);
						if(null != parent)
							parent.saveProperties();
					}

					// Trigger the CheckSettingsOK if possible
					if(
						null != propertyPanel &&
						propertyPanel instanceof ConfirmSettings
					) {
						// If the editor's check fails and the user chooses "Fix", the same window
						// is shown again.
						boolean checkSettings = ((ConfirmSettings)propertyPanel).checkSettingsOK();
						if(!checkSettings)
							EditEntityAction.reShowWindow(windowMaker);
					}
				}
			};
			Action cancelAction = new AbstractAction(){
				@Override
				public void actionPerformed(ActionEvent actionEvent){
					// Cancel closes the window without saving anything.
					windowMaker.closeWindow();
				}
			};
			// The OK and Cancel actions are handed to the window maker, which wires them into the
			// window listener it returns.
			return windowMaker.createWindowListener(okAction, cancelAction);
		}

		/**
		 * Show the dialog.
		 * @param actionEvent The action.
		 */
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			Object  actionSource = actionEvent.getSource();
			// The master model comes from Main, not from the panel's field.
			MasterModel masterModel = Main.getMasterModel();
			if(
				null == treeNode ||
				null == masterModel
			)
				return;
			// Current comments, Show states and shared assigner settings are written to the tree
			// first, so the editor opens on up-to-date data.
			exportData();
			syncSharedPeakAssigner();

			String projectName = masterModel.getProjectName(treeNode);
			NamedNode defaultSubType = masterModel.getDefaultsSubType(MasterModel.EXPERIMENTS, "nmrExp");
			// If a window for this experiment already exists, it is brought to the front instead
			// of opening a second one.
			WindowMaker windowMaker = getActiveWindowMaker(treeNode, defaultSubType);
			if(null != windowMaker) {
				Window aWindow = windowMaker.getWindow();
				if(null != aWindow) {
					AGuiBox.visibleOnTop(aWindow);
					return;
				}
			}

			windowMaker = new NonModalWindowMaker();
			windowMaker = initShowEntityTypePanel(windowMaker, treeNode, defaultSubType);
			if(null != windowMaker) {
				// The title is set only when initialisation produced a window maker.
				String frameTitle = createFrameTitle(false, true, MasterModel.EXPERIMENTS);
				windowMaker.setTitle(frameTitle);
			}
			windowMaker = createEntityTypePanel(windowMaker, actionSource);

			PropertyPanel propertyPanel = null;
			if(null != windowMaker)
				propertyPanel = windowMaker.getPropertyPanel();
			if(null != propertyPanel) {
				propertyPanel.setStandAlone(standAlone);
				if(propertyPanel instanceof NMRExperimentPanel) {
					NMRExperimentPanel expPanel = (NMRExperimentPanel)propertyPanel;
					// The editor gets this row's interpolation text and enabled flag.
					expPanel.setInterpolateText(interpolateText); // Save since no save button on stand alone
					expPanel.setInterpolateEnabled(interpolateEnabled);
				}
			}
			// The editor is shown only if both the window maker and its listener were created.
			NonModalWindowListener windowListener = (NonModalWindowListener)createShowDataWL(windowMaker, actionSource, masterModel);
			if(null == windowListener || null == windowMaker)
				return;
			windowMaker.showWindow();
		}
	}


	/* ******************************************** */
	/* Extend ConfirmSettings */

	/**
	 * Clear any markups in annotated panels.  Put the labels in black.
	 */
	@Override
	public void clearSettingsMarkups() {
		if(
			null == dataButtons ||
			null == displayData ||
			(displayPropertyButtons && null == moleculeButtons)  ||
			null == assignTableButtons
		)
			return;
		// Every data button goes back to black before a new check paints problems red.
		for(int i=0; i<dataButtons.length; i++) {
			dataButtons[i].setForeground(Color.black);
		}

		// Molecule and assign-table buttons are reset only while property buttons are shown.
		if(displayPropertyButtons) {
			for(int i=0; i<moleculeButtons.length; i++) {
				moleculeButtons[i].setForeground(Color.black);
				assignTableButtons[i].setForeground(Color.black);
			}
		}
	}

	/**
	 * Mark the buttons of experiments missing properties and describe the issue.
	 */
	protected String identifyBadProperties(List<NamedNode> missMolecule, List<NamedNode> missAssign) {
		// Returns null when neither list has entries.
		if( 0 == missMolecule.size() + missAssign.size()) // No missing properties
			return null;
		boolean badSettings = false;

		NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		// Names already marked are skipped, so each experiment is marked once per list; the map is
		// cleared between the molecule and assign-table passes.
		HashMap<String, Integer> expsUsed = new HashMap<String, Integer>(16);
		StringBuilder details = new StringBuilder();

		// Mark the Molecule buttons
		if(missMolecule.size() > 0) {
			badSettings = true;
			// The explanation text is added only on the molecule pass. If only assign tables are
			// missing, the result is an empty but non-null string, which still counts as bad.
			details.append("<br>'Use Properties' is selected and one or more<br>");
			details.append("&nbsp;&nbsp;&nbsp;Molecule(s) or Assign Table(s) are not Set<br>");
			details.append("<br>");
			for(NamedNode expNode : missMolecule) {
				if(null == expNode)
					continue;
				String expName = expNode.getName();
				if(
					null == expName ||
					expsUsed.containsKey(expName)
				)
					continue;

				// Experiments not shown in this panel return -1 and are not marked.
				int expID = getExpID(expNode);
				if(
					expID >= 0 &&
					expID < dataNodes.length
				) {
					expsUsed.put(expName, expID);
					moleculeButtons[expID].setForeground(Color.red);
				}
			}
		}

		expsUsed.clear();
		if(missAssign.size() > 0) {
			badSettings = true;
			for(NamedNode expNode : missAssign) {
				if(null == expNode)
					continue;
				String expName = expNode.getName();
				if(
					null == expName ||
					expsUsed.containsKey(expName)
				)
					continue;

				int expID = getExpID(expNode);
				if(
					expID >= 0 &&
					expID < dataNodes.length
				) {
					expsUsed.put(expName, expID);
					assignTableButtons[expID].setForeground(Color.red);
				}
			}
		}
		if(badSettings)
			return details.toString();
		return null;
	}

	/**
	 * Return an explanation of the issue in a string.
	 * Not null if a 'bad setting' found.
	 */
	@Override
	public String identifyBadSettings() {
		// true reads the flags from the stored study metadata rather than from the check boxes.
		return identifyBadSettings(true);
	}

	@Override
	public String identifyBadSettings(boolean usePropertyNode) {
		// Old red marks are cleared first, so only current problems stay highlighted.
		clearSettingsMarkups();

		if(
			null == dataNodes ||
			null == dataButtons ||
			null == displayData ||
			(displayPropertyButtons && null == moleculeButtons)  ||
			null == assignTableButtons
		)
			return null;
		boolean badSettings = false;
		StringBuilder details = new StringBuilder();

		// Test if the experiments are valid
		details.append("Check Experiment(s):<br>");
		// Only rows with Show ticked are validated; an invalid experiment whose box is unticked is
		// not flagged.
		for(int i=0; i<dataButtons.length; i++) {
			if(
				displayData[i].isSelected() &&
				!masterModel.isValidExperimentNode(dataNodes[i])
			) {
				badSettings = true;
				dataButtons[i].setForeground(Color.red);
				details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ dataButtons[i].getText() + "<br>");
			}
		}

		if(displayPropertyButtons) {
			NamedNode propertiesNode = null;
			NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
			if(null != studyNode)
				propertiesNode = studyNode.getChildWithName("Properties");
			// Without a study 'Properties' node, the flags fall back to the check boxes.
			if(null == studyNode || null == propertiesNode)
				usePropertyNode = false;
			boolean useProps = false;
			boolean  sameProps = true;
			if(usePropertyNode) {
				useProps = propertiesNode.getBooleanMetaData("useProperties", false);
				sameProps = propertiesNode.getBooleanMetaData("sameProperties", true);
			} else {
				useProps = useProperties.isSelected();
				sameProps = sameProperties.isSelected();
			}
			if(useProps) {
				List<NamedNode> missMolecule, missAssign;
				// With Same Properties, missing entities are looked up through the linked name;
				// otherwise every experiment in the study is checked.
				if(sameProps) {
					String linkedName = propertyNode.getName();
					missMolecule = masterModel.expMissingProperty(linkedName, MasterModel.MOLECULES, studyNode);
					missAssign = masterModel.expMissingProperty(linkedName, MasterModel.ASSIGNTABLES, studyNode);
				} else {
					missMolecule = masterModel.expMissingProperty(MasterModel.MOLECULES, studyNode);
					missAssign = masterModel.expMissingProperty(MasterModel.ASSIGNTABLES, studyNode);
				}
				// Don't send contrived data.  Datanodes must exists sometimes.
				if(0 != missMolecule.size() + missAssign.size()) {
					// Marks the affected buttons red and adds any explanation to the message.
					String buff = identifyBadProperties(missMolecule, missAssign);
					if(null != buff) {
						badSettings = true;
						details.append(buff);
					}
				}
			}
		}
		if(badSettings)
			return details.toString();
		return null;
	}

	/**
	 * Return true to exit.  The panel is good.  This allows a clean way to cancel out of the dialog.
	 */
	@Override
	public boolean checkSettingsOK() {
		// Uses the stored flags, so the check reflects what has been saved.
		String text = identifyBadSettings(true);
		if(null == text)
			return true;
		String title = "Missing/Invalid Properties";
		String[] options = {"Fix", "Ignore"};
		Dimension compSize = new Dimension(500, 240);
		// Choosing "Fix" returns false so the caller keeps the dialog open; "Ignore" lets it
		// close.
		if(AGuiBox.questionReturnsOK(text, title, options, "Fix", null, true, 25, compSize))
			return false; // Fix things so go back to dialog
		return true;
	}
}
