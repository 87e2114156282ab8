/*
 * Shows and edits the linked-group settings of one study in a Swing panel, with one row per child
 * of the study's Properties > Graphics > Linked node. Each row holds a group button, a view
 * button, molecule, assign table and structure buttons, and a nested LinkedExpListPanel for that
 * group's experiments. updateContainer copies tree values into the widgets, and saveProperties
 * writes them back. The "Use Properties" and "Same Properties" check boxes are stored as metadata
 * on the Properties node. They decide which property buttons are enabled and which experiment
 * nodes the first row's actions edit. identifyBadSettings builds an HTML report and marks faulty
 * rows red, and checkSettingsOK offers Fix or Ignore on that report.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;
import gov.nih.dgarrett.jecand.graphics.tree.WithTypeName;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

/**
 * Listens to property changes from its nested experiment panels and to item changes from its own
 * two check boxes.
 */
public class LinkedGroupListPanel extends StudyConfigurationPanel implements
		PropertyChangeListener, ConfirmSettings, ItemListener {
	
	/**
	 * Parent whose children are the linked groups, one per row; updateCachedNodes sets it and
	 * leaves it null when any node on the path is absent.
	 */
	protected NamedNode linkedParentNode = null;
	/**
	 * Resolved by masterModel.fileNodeToExperimentsNode; updatePropertyActionNodes treats its
	 * children as groups whose own children are experiment nodes.
	 */
	protected NamedNode experimentsNode = null;
	/**
	 * The study's "Properties" child; itemStateChanged writes the check box states to it directly.
	 */
	protected NamedNode propertiesNode = null;
	protected JLabel groupNameLabel = new JLabel("Linked Group");
	protected JLabel viewLabel = new JLabel("View");
	protected JLabel moleculeLabel = new JLabel("Molecule");
	protected JLabel assignTableLabel = new JLabel("Assign Table");
	protected JLabel structureLabel = new JLabel("Structure");
	/**
	 * Indexed by group position like the other per-row arrays below; checkCreateComponents sizes
	 * them to the linked group count, and componentsExists requires them all to match groupNodes
	 * in length.
	 */
	protected JButton [] groupButtons = null;
	protected NamedNode [] groupNodes = null;
	protected JButton [] viewPanelButton = null;
	/**
	 * When false, the check box row, the property column labels and the property buttons are left
	 * out of the layout.
	 */
	protected boolean displayPropertyButtons = true;
	protected JCheckBox useProperties = new JCheckBox("Use Properties");
	protected JCheckBox sameProperties = new JCheckBox("Same Properties");
	protected JButton [] moleculeButtons = null;
	protected JButton [] assignTableButtons = null;
	protected JButton [] structureButtons = null;
	/**
	 * One nested panel per group, bound to that group's node in importGroupNodes; each one reports
	 * changes back to this panel through propertyChange.
	 */
	protected LinkedExpListPanel [] expListPanels = null;
	
	public LinkedGroupListPanel() {
		this(BoxLayout.Y_AXIS,(NamedNode)null);
	}
	
	public LinkedGroupListPanel(int axis) {
		this(axis,(NamedNode)null);
	}
	
	public LinkedGroupListPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS,propertyNode);
	}
	
	/**
	 * The setup steps run in order before the listeners are attached, so nothing done here reaches
	 * itemStateChanged.
	 */
	public LinkedGroupListPanel(int axis, NamedNode propertyNode) {
		super(axis,propertyNode);
		setDefaultActions();
		// Each layout row is 650 by 16; at construction no nested panels exist yet, so
		// updateDimensions returns without doing anything.
		boxSize = new Dimension(650,16);
		updateDimensions();
		updateContainer();
		updateEditView();
		// The listeners are added after the first updateContainer, so setting the check boxes
		// during that import cannot trigger a write-back.
		useProperties.addItemListener(this);
		sameProperties.addItemListener(this);
		setGroupNode(null);
	}
	
	/**
	 * Binds the config file button to a chooser that fills configFileField. The check box defaults
	 * match the metadata defaults used in importProperties: use off, same on.
	 */
	protected void setDefaultActions() {
		FileChooserAction chooserAction = studyFileChooser("Startup File", configFileField);
		configFileButton.setAction(chooserAction);
		sameProperties.setSelected(true);
		useProperties.setSelected(false);
	}
	
	/**
	 * Returns true only when the property node, both cached nodes and all five group arrays exist,
	 * none of the arrays is empty, and every array has the length of groupNodes. The methods that
	 * index rows by position rely on this check.
	 */
	public boolean componentsExists() {
		if(null != propertyNode &&
				null != experimentsNode &&
				null != linkedParentNode &&
				null != useProperties && null != sameProperties &&
				null != groupNodes && 0 != groupNodes.length &&
				null != groupButtons && 0 != groupButtons.length &&
				null != expListPanels && 0 != expListPanels.length &&
				null != moleculeButtons && 0 != moleculeButtons.length &&
				null != assignTableButtons && 0 != assignTableButtons.length &&
				null != structureButtons && 0 != structureButtons.length &&
				groupNodes.length == groupButtons.length &&
				groupNodes.length == expListPanels.length &&
				groupNodes.length == moleculeButtons.length &&
				groupNodes.length == assignTableButtons.length &&
				groupNodes.length == structureButtons.length ) {
			return true;
		}
		return false;
	}

	/**
	 * Refills groupNodes with child i of linkedParentNode for each button index. It runs only when
	 * the component arrays exist and agree in length, and it reallocates groupNodes when its size
	 * differs from the button count.
	 */
	protected void updateGroupButtonActions() {
		if(null == groupButtons || 0 == groupButtons.length ||
				null == expListPanels || 0 == expListPanels.length ||
				null == moleculeButtons || 0 == moleculeButtons.length ||
				null == assignTableButtons || 0 == assignTableButtons.length ||
				null == structureButtons || 0 == structureButtons.length ||
				null == experimentsNode ||
				null == linkedParentNode ||
				groupButtons.length != expListPanels.length ||
				groupButtons.length != moleculeButtons.length ||
				groupButtons.length != assignTableButtons.length ||
				groupButtons.length != structureButtons.length) {
			return;
		}
		Action action = null;
		// It is possible there are more Linked Groups then Study Buttons
		if(null == groupNodes || groupNodes.length != groupButtons.length) {
			groupNodes = new NamedNode[groupButtons.length];
		}
		NamedNode aNode = null;
		for(int i = 0 ; i < groupButtons.length; i++) {
			aNode = (NamedNode)linkedParentNode.getChildAt(i);
			groupNodes[i] = aNode;
		}
	}
	
	/**
	 * For each group, resolves the experiment nodes listed in its "projects" property and binds
	 * actions to the row's buttons. A ShowPanel goes on the view button, and a ShowEntityPanel
	 * goes on any property button that has no action yet. An existing action is kept, and only its
	 * type name, target nodes and master model are refreshed. It finishes with
	 * updatePropertyButtons, which sets the enable states and retargets row 0.
	 */
	protected void updatePropertyButtonActions() {
		if(!componentsExists()) {
			return;
		}
		// Set Linked ShowPanel Action if necessary
		Action action = null;
		NamedNode [] dataNodes = null;
		for(int i = 0; i < moleculeButtons.length; i++) {
			String [] projects = (String[])groupNodes[i].getProperties("projects");
			// A group without a "projects" property is treated as having no experiments, so its
			// buttons get an empty node array.
			if(null == projects) {
				projects = new String[0];
			}
			int count = projects.length;
			dataNodes = new NamedNode[count];
			for(int j = 0; j < count; j++) {
				dataNodes[j] = masterModel.getExpNode(projects[j],groupNodes[i]);
			}
			// The view button's action is expected to be either null or a ShowPanel.
			ShowPanel showPanel = (ShowPanel)viewPanelButton[i].getAction();
			if(null == showPanel) {
				showPanel = new ShowPanel(viewPanelButton[i].getText());
				String linkedName = groupNodes[i].getName();
				showPanel.setPanelClassName(
						"gov.nih.dgarrett.jecand.graphics.dialog.ViewPanelLinkedGroup");
				showPanel.setTitle("View Properties for Linked Group " + linkedName);
				showPanel.setTreeNode(groupNodes[i]);
				showPanel.setMasterModel(masterModel);
				viewPanelButton[i].setAction(showPanel);
				// The new label is set after setAction because setAction replaces the button text
				// with the action's name. This turns "Set View" into "Edit View".
				viewPanelButton[i].setText("Edit View");
			}
			action = moleculeButtons[i].getAction();
			if(null == action) {
				// The button's current text, which importProperties may already have set to a
				// stored name, becomes the new action's name. An empty text falls back to a
				// default prompt.
				String text = moleculeButtons[i].getText();
				if(null == text || 0 == text.length()) {
					text = "Set Molecule ...";
				}
				action = new ShowEntityPanel(text);
				moleculeButtons[i].setAction(action);
			}
			if(action instanceof WithTypeName) {
				((WithTypeName)action).setTypeName(MasterModel.MOLECULES);
			}
			if(action instanceof WithTreeNodeArray) {
				((WithTreeNodeArray)action).setTreeNodes(dataNodes);
			}
			if(null != masterModel && action instanceof WithMasterModel) {
				((WithMasterModel)action).setMasterModel(masterModel);
			}
			// Same binding as the molecule button, with ASSIGNTABLES as the type name.
			action = assignTableButtons[i].getAction();
			if(null == action) {
				String text = assignTableButtons[i].getText();
				if(null == text || 0 == text.length()) {
					text = "Set Assignment ...";
				}
				action = new ShowEntityPanel(text);
				assignTableButtons[i].setAction(action);
			}
			if(action instanceof WithTypeName) {
				((WithTypeName)action).setTypeName(MasterModel.ASSIGNTABLES);
			}
			if(action instanceof WithTreeNodeArray) {
				((WithTreeNodeArray)action).setTreeNodes(dataNodes);
			}
			if(null != masterModel && action instanceof WithMasterModel) {
				((WithMasterModel)action).setMasterModel(masterModel);
			}
			// Same binding again, with STRUCTURES as the type name.
			action = structureButtons[i].getAction();
			if(null == action) {
				String text = structureButtons[i].getText();
				if(null == text || 0 == text.length()) {
					text = "Set Structure ...";
				}
				action = new ShowEntityPanel(text);
				structureButtons[i].setAction(action);
			}
			if(action instanceof WithTypeName) {
				((WithTypeName)action).setTypeName(MasterModel.STRUCTURES);
			}
			if(action instanceof WithTreeNodeArray) {
				((WithTreeNodeArray)action).setTreeNodes(dataNodes);
			}
			if(null != masterModel && action instanceof WithMasterModel) {
				((WithMasterModel)action).setMasterModel(masterModel);
			}
		}
		updatePropertyButtons();
	}
	
	/**
	 * Group nodes are refreshed first so the property actions are bound to the current groups.
	 */
	protected void updateButtonActions() {
		updateGroupButtonActions();
		updatePropertyButtonActions();
	}
	
	/**
	 * Builds the header rows. The check box row is pushed right by moleculeIndent plus 12 pixels,
	 * so the boxes sit roughly above the property columns. The column label row and a separator
	 * follow. It does nothing until the row components exist.
	 */
	protected void addHeaderComponents(JComponent container,Dimension columnSize,
			Dimension displaySize, int moleculeIndent) {
		if(!componentsExists()) {
			return;
		}
		//Create Align Offset Components
		if(displayPropertyButtons) {
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(moleculeIndent));
			aBox.add(Box.createHorizontalStrut(12));
			aBox.add(useProperties);
			aBox.add(Box.createHorizontalStrut(12));
			aBox.add(sameProperties);
			container.add(aBox);
			container.add(Box.createVerticalStrut(6));
		}
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		groupNameLabel.setMinimumSize(columnSize);
		groupNameLabel.setMaximumSize(columnSize);
		groupNameLabel.setPreferredSize(columnSize);
		aBox.add(groupNameLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		viewLabel.setMinimumSize(columnSize);
		viewLabel.setMaximumSize(columnSize);
		viewLabel.setPreferredSize(columnSize);
		aBox.add(viewLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		// This extra gap of twice horizontalOffset matches the one in addTableComponents, so the
		// header labels line up with the buttons below them.
		aBox.add(Box.createHorizontalStrut(2*horizontalOffset));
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
		}
		container.add(Box.createVerticalStrut(6));
		container.add(new JSeparator(JSeparator.HORIZONTAL));
		container.add(Box.createVerticalStrut(6));
	}
	
	/**
	 * Lays out row rowID as group, view and property buttons in rowBox. The group's nested
	 * experiment panel goes on its own line below, indented by 3*indent. updateDimensions narrows
	 * those nested panels by the same 3*indent, so the indented panel still fits the row width.
	 */
	protected void addTableComponents(JComponent container,Box rowBox,int  rowID,Dimension columnSize,
			Dimension displaySize, int moleculeIndent) {
		groupButtons[rowID].setMinimumSize(columnSize);
		groupButtons[rowID].setMaximumSize(columnSize);
		groupButtons[rowID].setPreferredSize(columnSize);
		rowBox.add(groupButtons[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		viewPanelButton[rowID].setMinimumSize(columnSize);
		viewPanelButton[rowID].setMaximumSize(columnSize);
		viewPanelButton[rowID].setPreferredSize(columnSize);
		rowBox.add(viewPanelButton[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		rowBox.add(Box.createHorizontalStrut(2*horizontalOffset));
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
			container.add(rowBox);
		}
		// A fresh box is needed because rowBox has already been added to the container.
		rowBox = Box.createHorizontalBox();
		rowBox.add(Box.createHorizontalStrut(3*indent));
		rowBox.add(expListPanels[rowID]);
		container.add(rowBox);
		container.add(Box.createVerticalStrut(4));
		container.add(new JSeparator(JSeparator.HORIZONTAL));
		container.add(Box.createVerticalStrut(6));
	}
	
	/**
	 * Builds the whole panel from top to bottom: an optional red warning, the config file row, the
	 * study chooser row, the header, then a scroll pane with one entry per group.
	 */
	@Override
	protected void addPropertyComponents() {
		if(!componentsExists()) {
			return;
		}
		//Sizes for Whole Container
		Dimension columnSize = new Dimension(120, labelSize.height);
		Dimension displaySize = new Dimension(80, columnSize.height);
		int moleculeIndent = columnSize.width + 4*horizontalOffset +
			displaySize.width;
		//Warning Text
		String warningText = warningLabel.getText();
		// The warning row is shown only when warningLabel holds non-empty text.
		if(null != warningText && warningText.length() > 0) {
			add(Box.createVerticalStrut(2));
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			warningLabel.setForeground(Color.red);
			aBox.add(Box.createHorizontalGlue());
			aBox.add(warningLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));
		}
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		configFileButton.setHorizontalAlignment(javax.swing.JButton.LEFT);
		aBox.add(configFileButton);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(configFileField);
		add(aBox);
		add(Box.createVerticalStrut(6));
		// Component Name of NMR Experiment Directory/Study
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		studyChooser.setMinimumSize(labelSize);
		studyChooser.setMaximumSize(labelSize);
		studyChooser.setPreferredSize(labelSize);
		aBox.add(studyChooser);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(studyValue);
		add(aBox);
		add(Box.createVerticalStrut(6));
		addHeaderComponents(this,columnSize,displaySize,moleculeIndent);
		// Create Scroll Panel Containing List of Components
		Box scrollView = Box.createVerticalBox();
		// With the default row height of 16, the scroll area is at least 5*(8+16) = 120 pixels
		// high and at most 30*24 = 720. The preferred height is set to that maximum.
		Dimension minScrollSize = new Dimension(boxSize.width,
				5*(8+boxSize.height));
		Dimension maxScrollSize = new Dimension(boxSize.width,
				30*(8+boxSize.height));
		for(int i = 0; i < groupButtons.length; i++) {
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			addTableComponents(scrollView,aBox,i,columnSize,displaySize,moleculeIndent);
		}
		JScrollPane scrollPane = new JScrollPane(scrollView);
		// Rows have a fixed width of boxSize, so horizontal scrolling is turned off.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.
				HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(minScrollSize);
		scrollPane.setMaximumSize(maxScrollSize);
		scrollPane.setPreferredSize(maxScrollSize);
		add(scrollPane);
		add(Box.createVerticalStrut(6));
	}
	
	/**
	 * Passes the current sizes on to every nested panel, with the width reduced by the 3*indent
	 * used when they are laid out. With width 650 and an indent of 10, each nested panel gets 620.
	 * It is called again whenever the box size, label size or nested panels change.
	 */
	protected void updateDimensions() {
		if(null == expListPanels || 0 == expListPanels.length) {
			return;
		}
		Dimension childPropBoxSize = new Dimension(boxSize.width - 3*indent,
				boxSize.height);
		for(int i = 0; i < expListPanels.length; i++) {
			expListPanels[i].setBoxSize(childPropBoxSize);
			expListPanels[i].setLabelSize(labelSize);
		}
	}
	/**
	 * Walks study > Properties > Graphics > Linked and stops at the first missing node.
	 * linkedParentNode and propertiesNode are cleared first so stale nodes cannot survive a failed
	 * lookup. experimentsNode is reassigned only when propertyNode is set.
	 */
	protected void updateCachedNodes() {
		linkedParentNode = null;
		propertiesNode = null;
		if(null == propertyNode) {
			return;
		}
		experimentsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
		NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		if(null == studyNode) {
			return;
		}
		propertiesNode = studyNode.getChildWithName("Properties");
		if(null == propertiesNode) {
			return;
		}
		NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
		if(null == graphicsNode) {
			return;
		}
		linkedParentNode = graphicsNode.getChildWithName("Linked");
	}
	
	/**
	 * Copies the tree into the widgets. The import steps run in dependency order: cached nodes,
	 * config file, study name, group rows, and then the property values, which need the rows to
	 * exist.
	 */
	@Override
	public void updateContainer() {
		if(null == propertyNode) {
			return;
		}
		// Muting the listener stops the check box updates in importProperties from being written
		// straight back as user edits.
		listenerMuted = true;
		updateCachedNodes();
		importConfigFile();
		updateStudyNameValue();
		importGroupNodes();
		importProperties();
		// Clears any modified flag raised by nested panel events during the import. The check
		// afterwards uses the widget states instead of the stored metadata.
		setModified(false);
		listenerMuted = false;
		identifyBadSettings(false);
	}
	
	/**
	 * Writes the panel back into the tree. Group "projects" are recomputed first, then the config
	 * file, the nested panels and the check box metadata are saved, and the superclass save runs
	 * last.
	 */
	@Override
	public void saveProperties() {
		if(null == propertyNode) {
			return;
		}
		updateCachedNodes();
		importProjects();
		exportConfigFile();
		exportGroupNodes();
		exportProperties();
		super.saveProperties();
	}
	
	/**
	 * Reallocates each row array only when it is null or its length differs from dataCount. When
	 * the count is unchanged, the existing buttons and their actions are reused. New nested panels
	 * get this panel as a listener and are resized. A count of zero gives empty arrays, which
	 * componentsExists rejects.
	 */
	protected void checkCreateComponents(int dataCount) {
		if(null == groupButtons || groupButtons.length != dataCount) {
			groupButtons = new JButton[dataCount];
			for(int i = 0; i < dataCount; i++) {
				groupButtons[i] = new JButton();
			}
		}
		if(null == viewPanelButton || viewPanelButton.length != dataCount) {
			viewPanelButton = new JButton[dataCount];
			for(int i = 0; i < dataCount; i++) {
				viewPanelButton[i] = new JButton();
			}
		}
		if(null == expListPanels || expListPanels.length != dataCount) {
			expListPanels = new LinkedExpListPanel[dataCount];
			for(int i = 0; i < dataCount; i++) {
				expListPanels[i] = new LinkedExpListPanel();
				expListPanels[i].addPropertyChangeListener(this);
			}
			updateDimensions();
		}
		if(null == moleculeButtons || moleculeButtons.length != dataCount) {
			moleculeButtons = new JButton[dataCount];
			for(int i = 0; i < dataCount; i++) {
				moleculeButtons[i] = new JButton();
			}
		}
		if(null == assignTableButtons || assignTableButtons.length != dataCount) {
			assignTableButtons = new JButton[dataCount];
			for(int i = 0; i < dataCount; i++) {
				assignTableButtons[i] = new JButton();
			}
		}
		if(null == structureButtons || structureButtons.length != dataCount) {
			structureButtons = new JButton[dataCount];
			for(int i = 0; i < dataCount; i++) {
				structureButtons[i] = new JButton();
			}
		}
	}

	protected void importConfigFile() {
		if(null == propertyNode) {
			return;
		}
		configFileField.setText(studyFileText(propertyNode));
	}
	
	/**
	 * Drops a ".py" or ".xml" ending before the name is stored. For example, "run.xml" is saved as
	 * "run".
	 */
	protected void exportConfigFile() {
		if(null == propertyNode) {
			return;
		}
		String fileNodeName = configFileField.getText();
			//Remove the py or xml extension
		if(null != fileNodeName) {
			if(fileNodeName.endsWith(".py")) {
				fileNodeName = fileNodeName.replace(".py","");
			} else if(fileNodeName.endsWith(".xml")) {
				fileNodeName = fileNodeName.replace(".xml","");
			}
		}
		setStudyFile(propertyNode, fileNodeName);
	}
	
	/**
	 * For each group slot, reloads the group node from linkedParentNode and computes its project
	 * names with findProjects. It stores them as "projects" on the group and on every child of its
	 * "windowViews" node. groupNodes must already be sized, which importGroupNodes ensures before
	 * calling this.
	 */
	protected void importProjects() {
		if(null == propertyNode || null == experimentsNode ||
				null == groupNodes || 0 == groupNodes.length ||
				null == linkedParentNode) {
			return;
		}
		int dataCount = 0;
		int viewsCount = 0;
		NamedNode viewsNode = null;
		NamedNode windowViews = null;
		for(int g = 0; g < groupNodes.length; g++) {
			groupNodes[g] = (NamedNode)linkedParentNode.getChildAt(g);
			if(null == groupNodes[g]) {
				continue;
			}
			String linkedName = groupNodes[g].getName();
			String [] projectNames = findProjects(linkedName);
			dataCount = projectNames.length;
			groupNodes[g].setProperty(masterModel,"projects",projectNames);
			windowViews = groupNodes[g].getChildWithName("windowViews");
			viewsCount = windowViews.getChildCount();
			for(int i = 0; i < viewsCount; i++) {
				viewsNode = (NamedNode)windowViews.getChildAt(i);
				viewsNode.setProperty(masterModel,"projects",projectNames);
			}
		}
	}

	/**
	 * Rebuilds the rows from the children of linkedParentNode. groupNodes is allocated before
	 * importProjects fills it. Each row then gets its group name, a "Set View" label and its
	 * nested panel. The nested panel's own property buttons are hidden because this panel supplies
	 * them.
	 */
	protected void importGroupNodes() {
		if(null == propertyNode || null == linkedParentNode || 
				null == experimentsNode) {
			return;
		}
		//Read Config File Properties and Create Linked Group Components
		int groupCount = linkedParentNode.getChildCount(); 
		checkCreateComponents(groupCount);
		// It is possible there are more Linked Groups then Study Buttons
		if(null == groupNodes || groupCount != groupNodes.length) {
			groupNodes = new NamedNode[groupCount];
		}
		importProjects();
		for(int i = 0; i < groupCount; i++) {
			groupNodes[i] = (NamedNode)linkedParentNode.getChildAt(i);
			groupButtons[i].setText(groupNodes[i].getName());
			viewPanelButton[i].setText("Set View");
			expListPanels[i].setPropertyNode(groupNodes[i]);
			expListPanels[i].setDisplayPropertyButtons(false);
			expListPanels[i].updateContainer();
		}
		// Binding the actions comes last, when every row's node and button text are in place.
		updateButtonActions();
	}
	
	/**
	 * Saves each group's nested panel, which relies on expListPanels being at least as long as
	 * groupNodes.
	 */
	protected void exportGroupNodes() {
		if(null == groupNodes || 0 == groupNodes.length) {
			return;
		}
		for(int i = 0; i < groupNodes.length; i++) {
			expListPanels[i].saveProperties();
		}
	}
	
	/**
	 * Loads the two check box states from the Properties metadata, defaulting to use off and same
	 * on. For each group, it labels the property buttons with the names found on the first
	 * experiment in its "projects" list.
	 */
	protected void importProperties() {
		if(!componentsExists() || null == useProperties ||
				null == sameProperties) {
			return;
		}
		NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		if(null == studyNode) {
			return;
		}
		NamedNode propNode = studyNode.getChildWithName("Properties");
		if(null == propNode) {
			return;
		}
		//Get properties from studyNode
		boolean useProp = propNode.getBooleanMetaData("useProperties",false);
		useProperties.setSelected(useProp);
		boolean sameProp = propNode.getBooleanMetaData("sameProperties",true);
		sameProperties.setSelected(sameProp);
		String [] projects = null;
		String value = null;
		String moleculeName = null;
		String assignTableName = null;
		String structureName = null;
		NamedNode expNode = null;
		NamedNode aNode = null;
		for(int i = 0; i < groupNodes.length; i++) {
			projects = (String[])groupNodes[i].getProperties("projects");
			if(null == projects || projects.length < 1) {
				continue;
			}
			//Get Properties from 1st Experiment
			expNode = masterModel.getExpNode(projects[0],groupNodes[i]);
			if(null == expNode) {
				continue;
			}
			aNode = expNode.getChildWithName("Molecule");
			if(null != aNode) {
				value = (String)aNode.getProperty("name");
				if(null == value) {
					value = "Set Molecule ...";
				}
				// The shared name is captured only from row 0. For example, with Same Properties
				// on, group 0's molecule "A" and group 1's "B", row 1 shows "A". If row 0 has no
				// Molecule node, each row shows its own name.
				if(null != moleculeName && sameProp) {
					// Not First Molecule and Same Molecule
					if(sameProp) {
						moleculeButtons[i].setText(moleculeName);
					}
				} else {
					moleculeButtons[i].setText(value);
					if(i == 0) {
						moleculeName = value;
					}
				}
			}
			aNode = expNode.getChildWithName("Assign Table");
			if(null != aNode) {
				value = (String)aNode.getProperty("name");
				if(null == value) {
					value = "Set Assignment ...";
				}
				if(null != assignTableName && sameProp) {
					// Not First Assign Table and Same Assign Table
					if(sameProp) {
						assignTableButtons[i].setText(assignTableName);
					}
				} else {
					assignTableButtons[i].setText(value);
					if(i == 0) {
						assignTableName = value;
					}
				}				
			}
			aNode = expNode.getChildWithName("Structure");
			if(null != aNode) {
				value = (String)aNode.getProperty("name");
				if(null == value) {
					value = "Set Structure ...";
				}
				if(null != structureName && sameProp) {
					// Not First Structure and Same Structure
					if(sameProp) {
						structureButtons[i].setText(structureName);
					}
				} else {
					structureButtons[i].setText(value);
					if(i == 0) {
						structureName = value;
					}
				}
			}
		}
		// Applies the enable rules now that the check boxes hold the loaded values.
		updatePropertyButtons();
	}
	
	/**
	 * Stores the current check box states on the study's Properties node, looked up fresh from the
	 * study, and then calls AssignTablePanel.exportAllProjectsInAverage for that study.
	 */
	protected void exportProperties() {
		if(null == propertyNode) {
			return;
		}
		//Get the Properties metadata node from the studyNode
		NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		if(null == studyNode) {
			return;
		}
		NamedNode propNode = studyNode.getChildWithName("Properties");
		if(null == propNode) {
			return;
		}
		//Set properties in studyNode 
		propNode.putMetaData("useProperties",useProperties.isSelected());
		propNode.putMetaData("sameProperties",sameProperties.isSelected());
		AssignTablePanel.exportAllProjectsInAverage(studyNode);
	}
	
	/**
	 * After the superclass stores the new node, the cached nodes, actions, view button states and
	 * layout are all refreshed from it.
	 */
	@Override
	public void setPropertyNode(NamedNode value) {
		super.setPropertyNode(value);
		updateCachedNodes();
		updateButtonActions();
		updateEditView();
		buildPanel();
	}
	
	public boolean isDisplayPropertyButtons() {
		return displayPropertyButtons;
	}

	/**
	 * The layout is rebuilt because the flag changes which components are added.
	 */
	public void setDisplayPropertyButtons(boolean value) {
		displayPropertyButtons = value;
		buildPanel();
	}

	public void setGroupNameLabelText(String value) {
		groupNameLabel.setText(value);
	}

	public String getGroupNameLabelText() {
		return groupNameLabel.getText();
	}

	public void setViewLabelText(String value) {
		viewLabel.setText(value);
	}

	public String getViewLabelText() {
		return viewLabel.getText();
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
	
	/**
	 * Removes the group from the tree through the master model, then re-imports so the row arrays
	 * shrink to the new count, and rebuilds the layout. An out-of-range position or an empty slot
	 * is ignored.
	 */
	public void removeGroupNode(int pos) {
		if(null == groupNodes || 0 > pos || pos >= groupNodes.length ||
				null == groupNodes[pos]) {
			return;
		}
		groupNodes[pos].removeFromParent(masterModel);
		updateContainer();
		buildPanel();
	}
	
	public NamedNode getGroupNode(int indx) {
		if(null == groupNodes || indx < 0 || indx >= groupNodes.length) {
			return null;
		}
		return groupNodes[indx];
	}
	
	public int getGroupSize() {
		if(null == groupNodes) {
			return 0;
		}
		return groupNodes.length;
	}
	
	/**
	 * Matches by equal tree paths, so a different NamedNode object at the same place in the tree
	 * still counts as the group. Returns -1 for a null node or when nothing matches.
	 */
	public int getGroupID(NamedNode testNode) {
		if(null == testNode || 0 == groupNodes.length) {
			return -1;
		}
		NamedNode aNode = null;
		for(int i = 0; i < groupNodes.length; i++) {
			aNode = groupNodes[i];
			//Compare by tree path rather than by reference
			if(null != aNode &&
					testNode.getTreePath().equals(
							aNode.getTreePath())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The cached nodes are found through the master model, so they and the actions are re-resolved
	 * whenever the model changes.
	 */
	@Override
	public void setMasterModel(MasterModel value) {
		super.setMasterModel(value);
		updateCachedNodes();
		updateButtonActions();
	}
	
	@Override
	public void setBoxSize(Dimension value) {
		super.setBoxSize(value);
		updateDimensions();
	}
	
	@Override
	public void setLabelSize(Dimension value) {
		super.setLabelSize(value);
		updateDimensions();
	}
	
	/**
	 * Sets which buttons are enabled. With use off, all are disabled. With use on and same on,
	 * only row 0 is enabled. With use on and same off, every row is enabled. It also copies the
	 * use state into "useAssignments" on each experiment's "Assigner" child, and then retargets
	 * row 0's actions.
	 */
	protected void updatePropertyButtons() {
		if(!componentsExists() || null == useProperties || null == sameProperties) {
			return;
		}
		boolean firstEnabled = useProperties.isSelected();
		boolean allEnabled = firstEnabled && !sameProperties.isSelected();
		moleculeButtons[0].setEnabled(firstEnabled);
		assignTableButtons[0].setEnabled(firstEnabled);
		structureButtons[0].setEnabled(firstEnabled);
		for(int i = 1; i < moleculeButtons.length; i++) {
			moleculeButtons[i].setEnabled(allEnabled);
			assignTableButtons[i].setEnabled(allEnabled);
			structureButtons[i].setEnabled(allEnabled);
		}
		//Enables/Disables Assign Table Preference
		Boolean useAssignments = useProperties.isSelected();
		NamedNode dataNode = null;
		NamedNode assignerNode = null;
		String [] projects = null;
		int count = 0;
		for(int i = 0; i < groupNodes.length; i++) {
			projects = (String[])groupNodes[i].getProperties("projects");
			count = null == projects ? 0 : projects.length;
			for(int j = 0; j < count; j++) {
				dataNode = masterModel.getExpNode(projects[j],groupNodes[i]);
				if(null == dataNode) {
					continue;
				}
				assignerNode = dataNode.getChildWithName("Assigner");
				assignerNode.setProperty(masterModel,"useAssignments",useAssignments);
			}
		}
		//Update the Actions on Molecule, Assign Table, Structure Buttons
		updatePropertyActionNodes();
	}
	
	/**
	 * Retargets only row 0's property actions. With Same Properties on, they get every experiment
	 * under every group of experimentsNode, so a single edit covers the whole study. With it off,
	 * they get only group 0's projects.
	 */
	protected void updatePropertyActionNodes() {
		if(null == experimentsNode) {
			return;
		}
		NamedNode [] dataNodes = null;
		if(sameProperties.isSelected()) {
			//Get All the Experiment Nodes
			//Determine Number of Nodes
			int groupCount = experimentsNode.getChildCount();
			int dataSize = 0;
			NamedNode aGroupNode = null;
			for(int g = 0; g < groupCount; g++) {
				aGroupNode = (NamedNode)experimentsNode.getChildAt(g);
				if(null == aGroupNode) {
					continue;
				}
				dataSize += aGroupNode.getChildCount();
			}
			//Assign the array
			int dataCount = 0;
			dataNodes = new NamedNode[dataSize];
			for(int g = 0; g < groupCount; g++) {
				aGroupNode = (NamedNode)experimentsNode.getChildAt(g);
				if(null == aGroupNode) {
					continue;
				}
				dataSize = aGroupNode.getChildCount();
				for(int i = 0; i < dataSize; i++) {					
					dataNodes[dataCount] = (NamedNode)aGroupNode.getChildAt(i);
					dataCount++;
				}
			}
		} else {
			//Get 1st Linked Group experiments
			String [] projects = (String [])groupNodes[0].getProperties("projects");
			int dataCount = projects.length;
			dataNodes = new NamedNode[dataCount];
			for(int i = 0; i < dataCount; i++) {
				// Here the projects are resolved against experimentsNode, whereas
				// updatePropertyButtonActions resolves them against the group node.
				dataNodes[i] = masterModel.getExpNode(projects[i],experimentsNode);
			}
		}
		Action action = moleculeButtons[0].getAction();
		if(action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray)action).setTreeNodes(dataNodes);
		}
		action = assignTableButtons[0].getAction();
		if(action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray)action).setTreeNodes(dataNodes);
		}
		action = structureButtons[0].getAction();
		if(action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray)action).setTreeNodes(dataNodes);
		}
	}
	
	/**
	 * A row's view button is enabled only while its nested panel reports valid data; indexes
	 * outside either array are ignored.
	 */
	protected void updateEditView(int i) {
		if(null == viewPanelButton || i < 0 || i >= viewPanelButton.length ||
				null == viewPanelButton[i] || null == expListPanels ||
				i >= expListPanels.length) {
			return;
		}
		boolean enabled = expListPanels[i].isValidData();
		viewPanelButton[i].setEnabled(enabled);
	}
	
	/**
	 * Skipped when there are fewer nested panels than view buttons, so updateEditView(i) always
	 * has a panel to ask.
	 */
	protected void updateEditView() {
		if(null == expListPanels || null == viewPanelButton ||
				expListPanels.length < viewPanelButton.length) {
			return;
		}
		for(int i = 0; i < viewPanelButton.length; i++) {
			updateEditView(i);
		}
	}
	
	/**
	 * Finds which nested panel fired the event. If none matches, indx ends equal to the array
	 * length and updateEditView returns at its bounds check. The panel is marked modified in
	 * either case.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(null == event || null == useProperties) {
			return;
		}
		Object source = event.getSource();
		int indx;
		for(indx = 0; indx < expListPanels.length; indx++) {
			if(source == expListPanels[indx]) {
				break;
			}
		}
		updateEditView(indx);
		setModified(true);
	}
	
	@Override
	public void itemStateChanged(ItemEvent event) {
		// Ignored while listenerMuted is set, so the check box values loaded by importProperties
		// are not saved back.
		if(listenerMuted || null == event || null == useProperties) {
			return;
		}
		Object source = event.getSource();
		// A check box change is saved at once: both states go to the cached Properties node, the
		// buttons are refreshed, and the nested panels and the study metadata are exported.
		if(source == useProperties || source == sameProperties) {
			if(null != propertiesNode) {
				//Save current properties to propertiesNode
				propertiesNode.putMetaData("useProperties",useProperties.isSelected());
				propertiesNode.putMetaData("sameProperties",sameProperties.isSelected());
			}
			//Update the Buttons (not set properties)
			updatePropertyButtons();
			// Save Properties but only Buttons and Properties
			exportGroupNodes();
			exportProperties();
		}
		setModified(true);
		// The settings are checked again against the widget states instead of the stored metadata.
		identifyBadSettings(false);
	}
	
	/**
	 * Resets to black only the molecule and assign table buttons, the two kinds
	 * identifyBadProperties can turn red, and clears each nested panel's marks.
	 */
	@Override
	public void clearSettingsMarkups() {
		if(null == moleculeButtons || null == assignTableButtons ||
				null == expListPanels) {
			return;
		}
		for(int i = 0; i < groupNodes.length; i++) {
			expListPanels[i].clearSettingsMarkups();
			moleculeButtons[i].setForeground(Color.black);
			assignTableButtons[i].setForeground(Color.black);
		}
	}

	/**
	 * For each experiment missing a molecule or an assign table, finds its group through the
	 * "name" on its "Linked" child and turns that group's button red. groupsUsed limits each group
	 * to one mark per list and is cleared between the two lists. For example, two experiments of
	 * group "G" at row 1 that both lack a molecule mark molecule button 1 once. Any non-empty list
	 * returns the fixed message, even when no button could be marked.
	 */
	protected String identifyBadProperties(
			List<NamedNode> missMolecule ,
			List<NamedNode> missAssign) {
		if(0 == missMolecule.size() + missAssign.size()) {
			return null;
		}
		boolean badSettings = false;
		NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		//Report Experiments that do not have Molecule or Assign Table
		//	by Linked Group
		String linkedName = null;
		NamedNode linkedNode = null;
		NamedNode expLinked = null;
		//This hash allows only 1 name per Linked Group
		HashMap<String,Integer> groupsUsed = new HashMap<String,Integer>(16);
		StringBuilder details = new StringBuilder();
		details.append("'Use Properties' is selected and one or more<br>");
		details.append("&nbsp;&nbsp;&nbsp;Molecule(s) or Assign Table(s) are not Set Properly<br>");
		details.append("<br>");
		if(missMolecule.size() > 0) {
			badSettings = true;
			for(NamedNode expNode : missMolecule) {
				//Find this Experiment Group
				expLinked = expNode.getChildWithName("Linked");
				if(null == expLinked) {
					continue;
				}
				linkedName = (String)expLinked.getProperty("name");
				linkedNode = masterModel.getLinkedNode(linkedName,studyNode);
				if(null != linkedName && null != linkedNode &&
						!groupsUsed.containsKey(linkedName)) {
					int groupID = getGroupID(linkedNode);
					if(groupID >= 0 && groupID < groupNodes.length) {
						//This is first report of this group with error
						groupsUsed.put(linkedName,groupID);
						//Mark the Molecule Button Red for this group
						moleculeButtons[groupID].setForeground(Color.red);
					}
				}
			}
		}
		groupsUsed.clear();
		if(missAssign.size() > 0) {
			badSettings = true;
			for(NamedNode expNode : missAssign) {
				expLinked = expNode.getChildWithName("Linked");
				if(null == expLinked) {
					continue;
				}
				linkedName = (String)expLinked.getProperty("name");
				linkedNode = masterModel.getLinkedNode(linkedName,studyNode);
				if(null != linkedName && null != linkedNode &&
						!groupsUsed.containsKey(linkedName)) {
					int groupID = getGroupID(linkedNode);
					if(groupID >= 0 && groupID < groupNodes.length) {
						//This is first report of this group with error
						groupsUsed.put(linkedName,groupID);
						//Mark the Assign Table Button Red for this group
						assignTableButtons[groupID].setForeground(Color.red);
					}
				}
			}
		}
		if(badSettings) {
			return details.toString();
		}
		return null;
	}
	
	@Override
	public String identifyBadSettings() {
		return identifyBadSettings(true);
	}
	
	/**
	 * Clears old marks, then collects each nested panel's report. It checks missing molecules and
	 * assign tables when Use Properties is on. If nothing else is wrong, it checks that at least
	 * one group is valid. It returns HTML ready for a dialog, or null when everything is fine.
	 */
	@Override
	public String identifyBadSettings(boolean usePropertyNode) {
		clearSettingsMarkups();
		boolean badSettings = false;
		StringBuilder details = new StringBuilder();
		details.append("<html><b>Missing/Inconsistent Settings for Study " +
				configFileField.getText() + "</b><br><br>");
		//Check Each Linked Group for Experiments and their Properties
		if(null != expListPanels) {
			String buff = null;
			for(int i = 0; i < groupNodes.length; i++) {
				buff = expListPanels[i].identifyBadSettings(usePropertyNode);
				if(null != buff) {
					badSettings = true;
					details.append(buff);
					details.append("<br>");
				}
			}
		}
		NamedNode propertiesNode = null;
		NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		if(null != studyNode){
			propertiesNode = studyNode.getChildWithName("Properties");
		}
		// Without a study or Properties node, the check falls back to the widget states, so
		// propertiesNode is never read when it is null.
		if(null == studyNode || null == propertiesNode) {
			usePropertyNode = false;
		}
		boolean useProps = false;
		boolean sameProps = true;
		if(usePropertyNode) {
			useProps = propertiesNode.getBooleanMetaData("useProperties",false);
			sameProps = propertiesNode.getBooleanMetaData("sameProperties",true);
		} else {
			useProps = useProperties.isSelected();
			sameProps = sameProperties.isSelected();
		}
		//Check if 'use properties' selected but missing molecules or assign tables
		if(useProps) {
			List<NamedNode> missMolecule;
			List<NamedNode> missAssign;
			if(sameProps) {
				// Row 0's button text is group 0's name, set in importGroupNodes, so only that
				// group is checked when properties are shared.
				String linkedName = groupButtons[0].getText();
				missMolecule = masterModel.expMissingProperty(linkedName,
						MasterModel.MOLECULES,studyNode);
				missAssign = masterModel.expMissingProperty(linkedName,
						MasterModel.ASSIGNTABLES,studyNode);
			} else {
				missMolecule = masterModel.expMissingProperty(
						MasterModel.MOLECULES,studyNode);
				missAssign = masterModel.expMissingProperty(
						MasterModel.ASSIGNTABLES,studyNode);
			}
			if(0 != missMolecule.size() + missAssign.size()) {
				String buff = identifyBadProperties(missMolecule,missAssign);
				if(null != buff) {
					badSettings = true;
					details.append(buff);
				}
			}
		}
		// This runs only when no other problem was found, so the "no valid experiments" warning is
		// never mixed with other errors.
		boolean noValidExps = false;
		if(!badSettings && null != expListPanels) {
			noValidExps = true;
			String buff = null;
			for(int i = 0; i < groupNodes.length && noValidExps; i++) {
				if(masterModel.isValidLinkedGroup(groupNodes[i])) {
					noValidExps = false;
				}
			}
		}
		if(noValidExps) {
			badSettings = true;
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Warning No Valid Experiments were defined.<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Must define at least 1 NMR Experiment.<br><br>");
		}
		if(badSettings) {
			details.append("Select <b>Fix</b> to re-show and Edit Study Panel<br>");
			// The advice differs depending on whether the problem is a lack of experiments or
			// red-marked properties.
			if(noValidExps) {
				details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;On Study Panel Click a Data Button to define an NMR Exp.<br>");
			} else {
				details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br>");
			}
			details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings<br>");
			details.append("</html>");
			return details.toString();
		}
		return null;
	}
	
	/**
	 * Returns true when no problems are found. Otherwise it shows the report with "Fix" and
	 * "Ignore" options, "Fix" being the default. A true result from questionReturnsOK makes this
	 * return false, and any other result returns true.
	 */
	@Override
	public boolean checkSettingsOK() {
		String text = identifyBadSettings();
		if(null == text) {
			return true;
		}
		String title = "Study Missing Molecule and/or Assign Table";
		String [] options = {"Fix","Ignore"};
		if(AGuiBox.questionReturnsOK(text, title, options, "Fix", null, true,
				-1, null)) {
			return false;
		} else {
			return true;
		}
	}
}
