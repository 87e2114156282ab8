/*
 * Builds and drives a Swing form that edits one study's configuration for two time points, with
 * the Diamagnetic and Paramagnetic experiments side by side. It reads from and writes to a
 * MasterModel tree reached through propertyNode. updateCachedNodes looks up the group, Gamma2
 * table, linked and view nodes, and every import and export step reads those cached fields, so it
 * runs first. updateContainer copies model values into the widgets with item events muted, and
 * saveProperties pushes the widget values back through the export methods. updateDataButtonActions
 * splits the experiments into diaExps, paraExps and allExps, and the property button actions and
 * Assigner updates then use those arrays.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowNMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;
import gov.nih.dgarrett.jecand.graphics.tree.WithTypeName;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel for one two-time-point study, and also the item listener for its own three check boxes; it
 * inherits propertyNode, masterModel, the study chooser, the layout sizes and the modified flag
 * from StudyConfigurationPanel.
 */
public class PreTwoTimePointPanel extends StudyConfigurationPanel implements ItemListener {
	// Basic Data Elements
	protected NamedNode groupNode = null;
	/**
	 * First child of the study's "Properties/Gamma2 Tables" node, or null when that node is
	 * missing or empty; reset and looked up again by updateCachedNodes.
	 */
	protected NamedNode gammaNode = null;
	/**
	 * First child of "Properties/Graphics/Linked"; viewNode, the base region panel and the project
	 * names all hang off it.
	 */
	protected NamedNode linkedNode = null;

	protected JButton configFileButton = new JButton("Startup File");
	protected JTextField configFileField = new JTextField();
	protected JTextField comment = new JTextField(); 
	
	protected JTextField gammaFormatField = new JTextField();
	protected JTextField errorFormatField = new JTextField();
	protected JCheckBox showIntensity = new JCheckBox("Intensity Columns");
	protected JTextField intensityFormatField = new JTextField();
	protected JCheckBox showRate = new JCheckBox("R2 value  Columns");
	protected JTextField rateFormatField = new JTextField();

	protected JButton outFileButton = new JButton("Output File");
	protected JTextField outFileField = new JTextField();
	
	protected JCheckBox sameDeltaTime = new JCheckBox("Same dt");

	/**
	 * Shows the diamagnetic dt in the unit picked in unitSelector, while the model stores seconds;
	 * importPreModel and exportPreModel convert between the two.
	 */
	protected JFormattedTextField diaDeltaTimeField = new JFormattedTextField(NumberFormat.getInstance());
	protected JFormattedTextField paraDeltaTimeField = new JFormattedTextField(NumberFormat.getInstance());
	/**
	 * Any choice other than "S" is treated as milliseconds when dt values are converted, and that
	 * includes a null selection.
	 */
	protected JComboBox<String> unitSelector = new JComboBox<String>( new String[] { "mS","S" });

	protected JLabel diaLabel = new JLabel("Diamagnetic");
	protected JLabel paraLabel = new JLabel("Paramagnetic");
	protected JLabel dataLabel = new JLabel("Time Points");
	protected JLabel t0_Label = new JLabel("NMR Data at t1");
	protected JLabel t1_Label = new JLabel("NMR Data at t2");
	/**
	 * One button per experiment under the first group, created by importData; the layout reads
	 * indexes 0 to 3, so it expects four experiments, dia t1, dia t2, para t1 and para t2.
	 */
	protected JButton[] dataButton = null;

	/**
	 * The "ViewPeaks@Canvas" window view under linkedNode; it holds autoZoomEnabled and
	 * peakInterpolater and is the tree node for the interpolate dialog.
	 */
	protected NamedNode viewNode = null;
	protected JCheckBox autoZoom = new JCheckBox("Enable Residue Jump AutoZoom");
	protected JLabel interpolateLabel = new JLabel("Peak Interpolate");
	protected JButton interpolateButton = new JButton("3 Point Parabola");
	/**
	 * Editor for the view's "baseRegion" node; while it is null, saveProperties does nothing.
	 */
	protected PropertyPanel baseRegionPanel;
	
	protected JCheckBox useProperties = new JCheckBox("Use Properties");

	/**
	 * Filled by updateDataButtonActions: the first half of the group's children go to diaExps, the
	 * second half to paraExps, and all of them in order to allExps.
	 */
	protected NamedNode[] diaExps = null;
	protected NamedNode[] paraExps = null;
	protected NamedNode[] allExps = null;
	/**
	 * When selected, the dia buttons apply one molecule, assign table and structure to all
	 * experiments, and the para buttons are disabled.
	 */
	protected JCheckBox sameProperties = new JCheckBox("Same Properties");
	protected JLabel moleculeLabel = new JLabel("Molecule");
	protected JButton moleculeDiaButton = new JButton("Set Molecule");
	protected JButton moleculeParaButton = new JButton("Set Molecule");
	protected JLabel assignTableLabel = new JLabel("Assign Table");
	protected JButton assignTableDiaButton = new JButton("Set AssignTable");
	protected JButton assignTableParaButton = new JButton("Set AssignTable");
	protected JLabel structureLabel = new JLabel("Structure");
	protected JButton structureDiaButton = new JButton("Set Structure");
	protected JButton structureParaButton = new JButton("Set Structure");
	
	/**
	 * Constructors
	 */
	public PreTwoTimePointPanel() 	{ this(1,(NamedNode)null); }
	public PreTwoTimePointPanel(int axis) 	{ this(axis,(NamedNode)null); }
	public PreTwoTimePointPanel(NamedNode propertyNode) { this(1,propertyNode); }
	/**
	 * The order matters: the listeners are registered before setDefaultActions sets the check box
	 * states, and initPropertyPanelNodes runs before updateContainer, which needs a non-null
	 * propertyNode to do anything.
	 */
	public PreTwoTimePointPanel(int axis, NamedNode propertyNode) {
		super(axis,propertyNode);

		useProperties.addItemListener(this);
		sameProperties.addItemListener(this);
		sameDeltaTime.addItemListener(this);
		setDefaultActions();
		
		// Fixed 600 by 16 size for each layout row; updateDimensions passes it on to the base
		// region panel.
		boxSize = new Dimension(600,16);
		// initPropertyPanelNodes returns at once unless linkedNode has already been cached.
		initPropertyPanelNodes();
		updateContainer();
	}
	
	/**
	 * Sets the default component actions and check box states
	 */
	protected void setDefaultActions() {
		// Each chooser action is bound to its text field, so the chosen file ends up in
		// configFileField or outFileField.
		FileChooserAction chooserAction = new FileChooserAction("Startup File");
		chooserAction.setTextField(configFileField);
		configFileButton.setAction(chooserAction);

		chooserAction = new FileChooserAction("Results File");
		chooserAction.setTextField(outFileField);
		outFileButton.setAction(chooserAction);

		// Starting states for a node that lacks these settings; importPreModel and
		// importProperties overwrite them from the model.
		sameDeltaTime.setSelected(true);
		sameProperties.setSelected(true);
		useProperties.setSelected(false);
		return;
	}

	
	/**
	 * This code ensures that the assigner node
	 * has a type property
	 * @param assignerNode - the node to check
	 */
	protected void updateAssignerNode(NamedNode assignerNode) {
		// Gives an Assigner node a default "15N-HSQC" type only when its type metadata is missing
		// or empty; a type already set is kept, and a null node is ignored.
		if (null == assignerNode) { return; }
		String type = (String) assignerNode.getMetaData("type");
		if (null != type && type.length() > 0) { return; }
		assignerNode.putMetaData("type","15N-HSQC");
		return;
	}

	
	/**
	 * This engine updates the experiment data actions 
	 * to reflect the currently selected property node
	 * and the experiment nodes that it contains
	 */
	protected void updateDataButtonActions() {
		// Links each data button to its experiment node and rebuilds the dia, para and all arrays,
		// using the first child of the experiments node as the group.
		NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
		if (null == dataButton || null == expsNode || 0 == dataButton.length) {
			return;
		}
		NamedNode preGroupNode = (NamedNode) expsNode.getChildAt(0);
		// Does nothing unless there is exactly one button per experiment in the group, which
		// importData makes sure of before it calls this.
		if (null == preGroupNode || dataButton.length != preGroupNode.getChildCount()) { return; }
		// Half of the buttons are taken as diamagnetic and half as paramagnetic; with 4 buttons
		// timePoints is 2.
		int timePoints = dataButton.length/2;
		// Each array is reallocated only when its length no longer matches; otherwise it is
		// refilled in place.
		if (null == diaExps || diaExps.length != timePoints) {
			diaExps = new NamedNode[timePoints];
		}
		if (null == paraExps || paraExps.length != timePoints) {
			paraExps = new NamedNode[timePoints];
		}
		if (null == allExps || allExps.length != 2*timePoints) {
			allExps = new NamedNode[2*timePoints];
		}

		// Actions are created lazily, named after the button text, and reused on later calls; only
		// their tree node is updated.
		for (int i=0;i<dataButton.length;i++) {
			Action action = dataButton[i].getAction();
			if (null == action) {
				action = new ShowNMRExperimentPanel(dataButton[i].getText());
				((ShowNMRExperimentPanel) action).setStandAlone(false);
				dataButton[i].setAction(action);
			}
			NamedNode aNode = (NamedNode) preGroupNode.getChildAt(i);
			allExps[i] = aNode;
			updateAssignerNode(aNode.getChildWithName("Assigner"));
			// With timePoints 2, children 0 and 1 go to diaExps[0..1], and children 2 and 3 go to
			// paraExps[0..1] through i minus timePoints.
			if (i<timePoints) { diaExps[i] = aNode; }
			else { paraExps[i-timePoints] = aNode; }
			if (action instanceof WithNamedNode) {
				((WithNamedNode)action).setTreeNode(aNode);
			}
		}
		return;
	}
	
	/**
	 * This engine updates the peak interpolator dialog button  
	 * to reflect the currently selected property node
	 */
	protected void updateInterpolateActions() {
		// Sets up the interpolation button's dialog action against viewNode; with no view node the
		// button is left as it is.
		if (null == viewNode || null == interpolateButton) {
			return;
		}
		
		Action action = null;
		action = interpolateButton.getAction();
		// On first use it creates a ShowPanel whose OK action copies the chooser value from the
		// PeakInterpolatePanel back into the button text, so the button shows the chosen method.
		if (null == action) {
			ShowPanel showPanel = new ShowPanel(interpolateButton.getText());
			interpolateButton.setAction(showPanel);
			showPanel.setOkAction(new AbstractAction() {
				public void actionPerformed(ActionEvent actionEvent) { 
					Object source = actionEvent.getSource();
					if (source instanceof PeakInterpolatePanel) {
						interpolateButton.setText(((PeakInterpolatePanel) source).getInterpolateChooserValue());
					}
				}
			});
			action = (Action) showPanel;
		}
		// The panel class and title are set again on every call, so an action that already exists
		// is brought into line too.
		if (action instanceof ShowPanel) {
			ShowPanel showPanel = (ShowPanel) action;
			showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpolatePanel");
			showPanel.setTitle("Peak Pick Options");
		}
		if (action instanceof WithNamedNode) {
			((WithNamedNode)action).setTreeNode(viewNode);
		}
		if (null != masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(masterModel);
		}
		return;
	}
	

	/**
	 * This engine updates the Properties buttons actions
	 * & action properties (types) to reflect the 
	 * currently selected property node
	 */
	protected void updatePropertyButtonActions() {
		// Every button and both dia and para arrays must be present; before
		// updateDataButtonActions has run, the arrays are null and this returns without doing
		// anything.
		if (null == moleculeDiaButton || null == diaExps ||
			null == moleculeParaButton || null == paraExps ||

			null == assignTableDiaButton || null == structureDiaButton ||
			null == assignTableParaButton || null == structureParaButton	

		) {
			return;
		}
		
		Action action = null;
		// Each of the six buttons follows the same steps: it gets a ShowEntityPanel action on
		// first use, and that action gets an entity type, the experiment nodes it applies to and
		// the master model.
		action = moleculeDiaButton.getAction();
		if (null == action) {
			action = new ShowEntityPanel(moleculeDiaButton.getText());
			moleculeDiaButton.setAction(action);
			// In Swing, setAction copies the action's name onto the button, so the fixed default
			// label is set again right after it.
			moleculeDiaButton.setText("Set Molecule");
		}
		if (action instanceof WithTypeName) {
			((WithTypeName)action).setTypeName(MasterModel.MOLECULES);
		}
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray)action).setTreeNodes(diaExps);
		}
		if (null != masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(masterModel);
		}
		
		action = moleculeParaButton.getAction();
		if (null == action) {
			action = new ShowEntityPanel(moleculeParaButton.getText());
			moleculeParaButton.setAction(action);
			moleculeParaButton.setText("Set Molecule");
		}
		if (action instanceof WithTypeName) {
			((WithTypeName)action).setTypeName(MasterModel.MOLECULES);
		}
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray)action).setTreeNodes(paraExps);
		}
		if (null != masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(masterModel);
		}

		// The dia assign table action starts with allExps here, but updatePropertyActionNodes,
		// reached at the end of this method, replaces the nodes of all three dia actions based on
		// sameProperties.
		action = assignTableDiaButton.getAction();
		if (null == action) {
			action = new ShowEntityPanel(assignTableDiaButton.getText());
			assignTableDiaButton.setAction(action);
			assignTableDiaButton.setText("Set AssignTable");
		}
		if (action instanceof WithTypeName) {
			((WithTypeName)action).setTypeName(MasterModel.ASSIGNTABLES);
		}
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray)action).setTreeNodes(allExps);
		}
		if (null != masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(masterModel);
		}

		action = assignTableParaButton .getAction();
		if (null == action) {
			action = new ShowEntityPanel(assignTableParaButton.getText());
			assignTableParaButton.setAction(action);
			assignTableParaButton.setText("Set AssignTable");
		}
		if (action instanceof WithTypeName) {
			((WithTypeName)action).setTypeName(MasterModel.ASSIGNTABLES);
		}
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray)action).setTreeNodes(paraExps);
		}
		if (null != masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(masterModel);
		}

		action = structureDiaButton .getAction();
		if (null == action) {
			action = new ShowEntityPanel(structureDiaButton.getText());
			structureDiaButton.setAction(action);
			structureDiaButton.setText("Set Structure");
		}
		if (action instanceof WithTypeName) {
			((WithTypeName)action).setTypeName(MasterModel.STRUCTURES);
		}
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray)action).setTreeNodes(allExps);
		}
		if (null != masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(masterModel);
		}

		action = structureParaButton.getAction();
		if (null == action) {
			action = new ShowEntityPanel(structureParaButton.getText());
			structureParaButton.setAction(action);
			structureParaButton.setText("Set Structure");
		}
		if (action instanceof WithTypeName) {
			((WithTypeName)action).setTypeName(MasterModel.STRUCTURES);
		}
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray)action).setTreeNodes(paraExps);
		}
		if (null != masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(masterModel);
		}
		
		// Sets the enabled states, writes the useAssignments flag and reassigns the dia action
		// nodes; it needs the arrays built above.
		updatePropertyButtons();
		return;
	}
	

	/**
	 * This engine updates the component actions
	 * to reflect the currently selected property node.  
	 */
	protected void updateButtonActions() {
		// The data actions run first because they build diaExps, paraExps and allExps, which the
		// property button actions are given.
		updateDataButtonActions();
		updatePropertyButtonActions();
	}
	
	
	/**
	 * this engine adds the basic (non-instance specific)
	 * components to the panel
	 */
	@Override
	protected void addPropertyComponents() {
		// Lays out nothing until importData has created dataButton; the rows below then read
		// indexes 0 to 3, so at least four experiment buttons are required.
		if (	null == configFileButton || null == dataButton ||  
				null == studyChooser || null == studyValue ||
				null == comment || null == diaDeltaTimeField ) {
			return;
		}
		
		// Add a warning message if any is present
		String warningText = warningLabel.getText();
		// The red warning row is added only when the warning label has non-empty text.
		if (null != warningText && warningText.length() > 0) {
			Box aBox;
			add(Box.createVerticalStrut(2));
			aBox = Box.createHorizontalBox();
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

		// Each row is a horizontal Box pinned to boxSize for its minimum, maximum and preferred
		// size, so rows keep a uniform width in the vertical layout.
		Box aBox;
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		configFileButton.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(configFileButton);
		aBox.add(Box.createHorizontalStrut(6));
		aBox.add(configFileField);
		add(aBox);
		add(Box.createVerticalStrut(6));

		
		// Add the Study Name Chooser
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

		// Data Output Section Heading Bar
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		JLabel aLabel = new JLabel("Results");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		add(aBox);
		add(Box.createVerticalStrut(4));

		// Data Output Section
		Dimension textSize = new Dimension(70,labelSize.height);

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		aLabel = new JLabel("Gamma2 Format");
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(6));

		gammaFormatField.setMinimumSize(textSize);
		gammaFormatField.setMaximumSize(textSize);
		gammaFormatField.setPreferredSize(textSize);
		aBox.add(gammaFormatField);

		aBox.add(Box.createHorizontalStrut(12));
		aLabel = new JLabel("Error Format");
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(6));

		errorFormatField.setMinimumSize(textSize);
		errorFormatField.setMaximumSize(textSize);
		errorFormatField.setPreferredSize(textSize);
		aBox.add(errorFormatField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));


		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(showRate);
		aBox.add(Box.createHorizontalStrut(12));
		aLabel = new JLabel("Using Format");
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(6));

		rateFormatField.setMinimumSize(textSize);
		rateFormatField.setMaximumSize(textSize);
		rateFormatField.setPreferredSize(textSize);
		aBox.add(rateFormatField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));

		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(showIntensity);
		aBox.add(Box.createHorizontalStrut(12));
		aLabel = new JLabel("Using Format");
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(6));

		intensityFormatField.setMinimumSize(textSize);
		intensityFormatField.setMaximumSize(textSize);
		intensityFormatField.setPreferredSize(textSize);
		aBox.add(intensityFormatField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));
		
		
		// Output File Button and its corresponding field
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		outFileButton.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(outFileButton);
		aBox.add(Box.createHorizontalStrut(6));
		aBox.add(outFileField);
		add(aBox);
		add(Box.createVerticalStrut(6));


		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(6));

		
		// Add the Comment chooser
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aLabel = new JLabel("Comment");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
		aBox.add(comment);
		add(aBox);
		add(Box.createVerticalStrut(6));

		
		// Add the Data heading bar
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		dataLabel.setMinimumSize(labelSize);
		dataLabel.setMaximumSize(labelSize);
		dataLabel.setPreferredSize(labelSize);
		dataLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(dataLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(diaLabel);
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(paraLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));

		// Add dtDeltaTime
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		// The dt label cell is 60 wider than a normal label so that the indent, the label text and
		// the unit selector fit in one cell.
		Dimension labelBoxSize = new Dimension (labelSize.width+60,labelSize.height);
		Box labelBox = Box.createHorizontalBox();
		labelBox.setMinimumSize(labelBoxSize);
		labelBox.setMaximumSize(labelBoxSize);
		labelBox.setPreferredSize(labelBoxSize);
		aLabel = new JLabel("dt = t2 - t1");
		aLabel.setHorizontalAlignment(SwingConstants.LEFT);
		labelBox.add(Box.createHorizontalStrut(indent));
		labelBox.add(aLabel);
		labelBox.add(Box.createHorizontalStrut(6)); 
		labelBox.add(unitSelector); 
		aBox.add(labelBox);

		aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
		aBox.add(Box.createHorizontalGlue());
		textSize = new Dimension(80,labelSize.height);
		diaDeltaTimeField.setMinimumSize(labelSize);
		diaDeltaTimeField.setMaximumSize(labelSize);
		diaDeltaTimeField.setPreferredSize(labelSize);
		aBox.add(diaDeltaTimeField); 
		aBox.add(Box.createHorizontalStrut(3));
		aBox.add(Box.createHorizontalGlue());
		aBox.add(sameDeltaTime);
		aBox.add(Box.createHorizontalStrut(3));
		paraDeltaTimeField.setMinimumSize(labelSize);
		paraDeltaTimeField.setMaximumSize(labelSize);
		paraDeltaTimeField.setPreferredSize(labelSize);
		aBox.add(paraDeltaTimeField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		
		// Add the time_0 data 
		aBox = Box.createHorizontalBox();
		// The indent strut is added before the row's size is set; the order has no effect on what
		// the box contains.
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		t0_Label.setMinimumSize(labelSize);
		t0_Label.setMaximumSize(labelSize);
		t0_Label.setPreferredSize(labelSize);
		t0_Label.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(t0_Label);
		aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
		aBox.add(Box.createHorizontalGlue());
		// On the t1 row, button 0 is the first diamagnetic experiment and button 2 is the first
		// paramagnetic one, the first entry of each half.
		aBox.add(dataButton[0]);
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(dataButton[2]);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));

		
		// Add the time_1 data 
		aBox = Box.createHorizontalBox();
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		t1_Label.setMinimumSize(labelSize);
		t1_Label.setMaximumSize(labelSize);
		t1_Label.setPreferredSize(labelSize);
		t1_Label.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(t1_Label);
		aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
		aBox.add(Box.createHorizontalGlue());
		// On the t2 row, buttons 1 and 3 are the second diamagnetic and second paramagnetic
		// experiments.
		aBox.add(dataButton[1]);
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(dataButton[3]);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(autoZoom);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);

		interpolateLabel.setMinimumSize(labelSize);
		interpolateLabel.setMaximumSize(labelSize);
		interpolateLabel.setPreferredSize(labelSize);
		aBox.add(interpolateLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
		aBox.add(interpolateButton);
		aBox.add(Box.createHorizontalGlue());
	
		add(aBox);
		add(Box.createVerticalStrut(6));

		
		// Add the Initial Base Region View Panel if it (now) exists
		if (null != baseRegionPanel) {
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aLabel = new JLabel("Initial View Region");
			aBox.add(aLabel);
			add(aBox);
			add(Box.createVerticalStrut(6));

			aBox = Box.createHorizontalBox();
			aBox.add(Box.createHorizontalStrut(indent));
			aBox.add(baseRegionPanel);
			add(aBox);
			add(Box.createVerticalStrut(6));
		}
		

		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(6));


		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(useProperties);
		aBox.add(Box.createHorizontalStrut(12));
		aBox.add(sameProperties);
		add(aBox);
		add(Box.createVerticalStrut(6));


		// Molecule property buttons

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		moleculeLabel.setMinimumSize(labelSize);
		moleculeLabel.setMaximumSize(labelSize);
		moleculeLabel.setPreferredSize(labelSize);
		aBox.add(moleculeLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(moleculeDiaButton);
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(moleculeParaButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		
		// Assign Table property buttons

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		assignTableLabel.setMinimumSize(labelSize);
		assignTableLabel.setMaximumSize(labelSize);
		assignTableLabel.setPreferredSize(labelSize);
		aBox.add(assignTableLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(assignTableDiaButton);
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(assignTableParaButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));


		// Structure property buttons

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		structureLabel.setMinimumSize(labelSize);
		structureLabel.setMaximumSize(labelSize);
		structureLabel.setPreferredSize(labelSize);
		aBox.add(structureLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(structureDiaButton);
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(Box.createHorizontalGlue());
		aBox.add(Box.createHorizontalStrut(3)); 
		aBox.add(structureParaButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
	}
	

	/**
	 * cacheNodes engine used to obtain and cache
	 * the versions of the nodes used in this property 
	 * container
	 */
	protected void updateCachedNodes() {
		// All four cached nodes are cleared first, so a lookup that stops early leaves null
		// instead of a node from an earlier property node.
		viewNode = null;
		groupNode = null;
		gammaNode = null;
		linkedNode = null;

		if (null == propertyNode) { return; }

		NamedNode expsNode, studyNode, propertiesNode, graphicsNode;
		NamedNode gammaParent, linkedParent;

		expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
		if (null != expsNode) {
			// Only the first child of the experiments node is used as the group.
			groupNode = (NamedNode) expsNode.getChildAt(0);
		}
		
		studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		// Each missing level stops the lookup, so the nodes further down stay null; for example,
		// without "Graphics" both linkedNode and viewNode stay null.
		if (null == studyNode) { return; }
		propertiesNode = studyNode.getChildWithName("Properties");
		if (null == propertiesNode) { return; }
		gammaParent = propertiesNode.getChildWithName("Gamma2 Tables");
		// Only the first Gamma2 table is used.
		if (null != gammaParent && gammaParent.getChildCount() > 0) {
			gammaNode = (NamedNode) gammaParent.getChildAt(0);
		}
		graphicsNode = propertiesNode.getChildWithName("Graphics");
		if (null == graphicsNode) { return; }
		linkedParent = graphicsNode.getChildWithName("Linked");
		if (null != linkedParent && linkedParent.getChildCount() > 0) {
			linkedNode = (NamedNode) linkedParent.getChildAt(0);
		}
		
		if (null == linkedNode) { return; }
		
		// viewNode is set only when the linked node has a "windowViews" child that holds
		// "ViewPeaks@Canvas".
		NamedNode windowViews = linkedNode.getChildWithName("windowViews");
		if (null != windowViews) {
			viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
		}
		
		return;
	}
	
	
	/**
	 * This engine is called whenever a line needs to
	 * have its dimension information (boxSize, labelSize, etc)
	 * updated to match those values changed in the main class.
	 */
	protected void updateDimensions() {
		// Passes this panel's row and label sizes on to the base region panel, if there is one.
		if (null == baseRegionPanel) { return; }
		baseRegionPanel.setBoxSize(boxSize);
		baseRegionPanel.setLabelSize(labelSize);
		return;
	}
	
	
	/**
	 * initPropertyPanelNodes creates the base region panel
	 * from the linked view node, if one is present.
	 */
	protected void initPropertyPanelNodes() {
		// Needs linkedNode, so updateCachedNodes has to run before this for a base region panel to
		// be created.
		if (null == propertyNode || null == linkedNode) {
			// The minimum requirement to initiate a default
			return;
		}
		NamedNode aNode = null;
		NamedNode windowViews = linkedNode.getChildWithName("windowViews");
		if (null != windowViews) {
			viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
			if (null != viewNode) {
				aNode = viewNode.getChildWithName("baseRegion");
			}
			if (null != aNode) {
				// The panel is created only when the view node has a "baseRegion" child, and it is
				// embedded rather than shown on its own.
				baseRegionPanel = new ViewRegionPanel(aNode);
				baseRegionPanel.setStandAlone(false);
			}
		}
		updateDimensions();
		return;
	}
	

	/**
	 * updateContainer is called to refresh all of the components
	 * in the parent panel.
	 */
	@Override
	public void updateContainer() {
		// Reloads every widget from the model; with no propertyNode it does nothing.
		if (	null == propertyNode || null == configFileButton || 
				null == configFileField ||  null == studyChooser || 
				null == studyValue || null == comment ) {
			return;
		}

		// Muting keeps the setSelected calls made during import from reaching itemStateChanged and
		// marking the panel as modified.
		itemListenerMuted = true;
		// Refreshes the cached nodes first; importData then creates the buttons and actions, and
		// importProperties sets the property button labels and the interpolate action.
		updateCachedNodes();
		importConfigFile();
		updateStudyNameValue();
		importPreModel();
		importOutFile();
		importData();
		importProperties();
		if (null != baseRegionPanel) {
			baseRegionPanel.updateContainer();
		}
		// A freshly loaded panel counts as unmodified.
		setModified(false);
		itemListenerMuted = false;
	}
	
	
	/**
	 * saveProperties is called to push all widget values 
	 * back to the appropriate properties in the masterModel
	 */
	@Override
	public void saveProperties() {
		// Without a base region panel nothing is saved at all, not even the fields that do not
		// depend on it.
		if (null == propertyNode || null == baseRegionPanel) { return; }

		// Writes in a fixed order: the config name, then the study name with the Gamma2 and linked
		// names, the project lists, the dt settings, the output file and the check box settings,
		// and finally the base region and the superclass.
		updateCachedNodes();
		exportConfigFile();
		exportStudyName();
		exportProjects();
		exportPreModel();
		exportOutFile();
		exportProperties();
		baseRegionPanel.saveProperties();
		// After export, the base region panel receives the current project names, built from the
		// study name and experiment names.
		if (baseRegionPanel instanceof ViewRegionPanel) {
			((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
		}
		super.saveProperties();
	}
	

	/**
	 * Imports the propertyNode name
	 */
	protected void importConfigFile() {
		if (null == propertyNode) { return; }
		// The startup file field shows and edits the property node's own name.
		configFileField.setText(propertyNode.getName());
	}
	
	
	/**
	 * Exports the propertyNode name
	 */
	protected void exportConfigFile() {
		if (null == propertyNode) { return; }
		propertyNode.setName(configFileField.getText());
	}


	/**
	 * Exports the study name to all experiments
	 */
	protected void exportStudyName() {
		// Derives the Gamma2 table name and copies it and the study name onto the linked node and
		// each experiment.
		String studyName = getStudyName();
		if (null == studyName) { return; }
		
		
		String tableName = null;
		// Table name rules: with no "outFile" child it is the study name; with an output fileName
		// set it is that file name; with an empty or missing fileName it is "preResults.tbl". If
		// gammaNode is null it stays null.
		if (null != gammaNode) {
			NamedNode outFileNode = gammaNode.getChildWithName("outFile");
			if (null == outFileNode) {
				tableName = studyName;
			}
			else {
				String path = (String) outFileNode.getProperty("path");
				String fileName = (String) outFileNode.getProperty("fileName");
				if (null == fileName || 0 == fileName.length()) {
					path = System.getProperty("user.dir");
					fileName = "preResults.tbl";
					tableName = fileName;
				}
				else {
					tableName = fileName;
				}
			}
		}
		
		
		if (null != gammaNode) {
			gammaNode.setName(tableName);
		}

		// Update linked study node name
		if (null != linkedNode) {
			linkedNode.setName(studyName);
		}
		
		NamedNode preGroupNode = null;
		NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
		if (null != expsNode) {
			preGroupNode = (NamedNode) expsNode.getChildAt(0);
		}
		if (null == preGroupNode) { return; }
		int dataCount = preGroupNode.getChildCount();
		NamedNode dataNode = null, aNode = null;
		// For each experiment the "Linked" child is given the study name, and the "Gamma2 Table"
		// child, created when missing and a gammaNode exists, is given the table name.
		for (int i=0;i<dataCount;i++) {
			dataNode = (NamedNode) preGroupNode.getChildAt(i);
			
			aNode = null;
			if (null != dataNode) {
				aNode = dataNode.getChildWithName("Linked");
			}
			if (null != aNode) {
				aNode.setProperty(masterModel,"name",studyName);
			}
			
			aNode = null;
			if (null != dataNode) {
				aNode = dataNode.getChildWithName("Gamma2 Table");
			}
			if (null == aNode && null != gammaNode) {
				aNode = dataNode.createNamedNode(masterModel,"Gamma2 Table",gammaNode.getParentNodeClass(),false);
			}
			if (null != aNode) { 
				aNode.setProperty(masterModel,"name",tableName);
			}
		}
		return;
	}


	/**
	 * Exports the list of project names (sub-data) to the
	 * gamma table, linked and window view nodes
	 */
	protected void exportProjects() {
		// Builds one "study/experiment" entry per experiment, so study A with experiment B gives
		// "A/B". The same list is written to the Gamma2 node, the linked node and every window
		// view under it.
		String studyName = getStudyName();
		if (null == propertyNode || null == studyName) { return; }
		NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
		if (null == expsNode) { return; }
		NamedNode preGroupNode = (NamedNode) expsNode.getChildAt(0);
		if (null == preGroupNode) { return; }
		int dataCount = preGroupNode.getChildCount();
		String[] projectNames = new String[dataCount];
		NamedNode dataNode = null;
		for (int i=0;i<dataCount;i++) {
			dataNode = (NamedNode) preGroupNode.getChildAt(i);
			projectNames[i] = studyName + "/" + dataNode.getName();
		}
		
		if (null != gammaNode) {
			gammaNode.setProperty(masterModel,"projects",projectNames);
		}
		if (null != linkedNode) {
			linkedNode.setProperty(masterModel,"projects",projectNames);
			NamedNode viewsNode;
			NamedNode viewsParent = linkedNode.getChildWithName("windowViews");
			Enumeration<NamedNode> enu = viewsParent.children();
			while (enu.hasMoreElements()) {
				viewsNode = (NamedNode) enu.nextElement();
				viewsNode.setProperty(masterModel, "projects",projectNames);
			}
		}
	}


	/**
	 * Imports the output file name
	 */
	protected void importOutFile() {
		// The output settings live on the Gamma2 node's "outFile" child, which is created with the
		// WriteGamma2Table type when it is missing.
		if (null == gammaNode) { return; }
		NamedNode outFileNode = gammaNode.getChildWithName("outFile");
		if (null == outFileNode) {
			outFileNode = gammaNode.createNamedNode(masterModel,"outFile",gammaNode.getParentNodeClass(),false);
			outFileNode.putMetaData("type","WriteGamma2Table");
		}
		String path = (String) outFileNode.getProperty("path");
		String fileName = (String) outFileNode.getProperty("fileName");
		// With no stored file name the field shows the working directory joined to
		// "preResults.tbl"; with a path and a name, say "/d" and "r.tbl", it shows "/d" plus the
		// separator plus "r.tbl".
		if (null == fileName || 0 == fileName.length()) {
			path = System.getProperty("user.dir");
			fileName = path+File.separator+"preResults.tbl";
		}
		else {
			// When the path is empty, the stored file name is shown as it is.
			if (null == path || path.length() <= 0) {
			}
			else {
				fileName = path + File.separator + fileName;
			}
		}
		setOutFileFieldText(fileName);
		
		String format = (String) outFileNode.getProperty("gamma2Format");
		// Each format falls back to its default only when the property is absent; a stored empty
		// string is shown as empty.
		if (null == format) { format = "%10.4f"; }
		setGammaFormatFieldText(format);
		format = (String) outFileNode.getProperty("errorFormat");
		if (null == format) { format = "%8.4f"; }
		setErrorFormatFieldText(format);
		
		
		Boolean showColumn = (Boolean) outFileNode.getProperty("showRate");
		// Both column check boxes default to selected when the model has no value.
		if (null == showColumn) { showColumn = Boolean.TRUE; }
		showRate.setSelected(showColumn);
		
		format = (String) outFileNode.getProperty("rateFormat");
		if (null == format) { format = "%8.4f"; }
		setRateFormatFieldText(format);
		
		showColumn = (Boolean) outFileNode.getProperty("showIntensity");
		if (null == showColumn) { showColumn = Boolean.TRUE; }
		showIntensity.setSelected(showColumn);
		
		format = (String) outFileNode.getProperty("intensityFormat");
		if (null == format) { format = "%10.4e"; }
		setIntensityFormatFieldText(format);
	}
	

	/**
	 * Exports the output file name to the nmr Data Model
	 */
	protected void exportOutFile() {
		// Writes the output file and column settings back to the "outFile" node, creating it if
		// needed.
		if (null == gammaNode) { return; }
		NamedNode outFileNode = gammaNode.getChildWithName("outFile");
		if (null == outFileNode) {
			outFileNode = gammaNode.createNamedNode(masterModel,"outFile",gammaNode.getParentNodeClass(),false);
		}
		String type;
		type = (String)outFileNode.getMetaData("type");
		// A type that is already set is left alone; only a missing or empty type gets
		// WriteGamma2Table.
		if (null == type || type.length() == 0) {
			outFileNode.putMetaData("type", "WriteGamma2Table");
		}
		String fileName = getOutFileFieldText();
		if (null == fileName) { return; }
		// Splits the field with File, so "/d/r.tbl" stores path "/d" and fileName "r.tbl"; a bare
		// name stores a null path.
		File outFile = new File(fileName);
		outFileNode.setProperty(masterModel,"path",outFile.getParent());
		outFileNode.setProperty(masterModel,"fileName",outFile.getName());
		
		outFileNode.setProperty(masterModel,"gamma2Format",getGammaFormatFieldText());
		outFileNode.setProperty(masterModel,"errorFormat",getErrorFormatFieldText());
		
		outFileNode.setProperty(masterModel,"showRate",showRate.isSelected());
		outFileNode.setProperty(masterModel,"rateFormat",getRateFormatFieldText());
		outFileNode.setProperty(masterModel,"showIntensity",showIntensity.isSelected());
		outFileNode.setProperty(masterModel,"intensityFormat",getIntensityFormatFieldText());
	}
	

	protected void importPreModel() {
		// Loads the comment, the unit, the same-dt flag and both dt values from the Gamma2 node's
		// "preModel" child.
		if (null == gammaNode && null != unitSelector) { return; }
		NamedNode preModelNode = gammaNode.getChildWithName("preModel");
		if (null == preModelNode) { return; }
		if (null != groupNode) {
			comment.setText((String) groupNode.getMetaData("comment"));
		}
		String units = (String) preModelNode.getMetaData("unitSelector");
		// Only "S" means seconds; any other stored unit, including none, is converted to
		// milliseconds for display.
		boolean useSeconds = "S".equals(units);
		unitSelector.setSelectedItem(units);
		
		boolean sameDelta = true;
		// The flag may be stored as a Boolean, a String or an Integer (non-zero means true); if it
		// is absent or of another type, it stays true.
		if (preModelNode.hasMetaData("sameDeltaTime")) {
			Object obj = preModelNode.getMetaData("sameDeltaTime");
			if (obj instanceof Boolean) {
				sameDelta = (Boolean) obj;
			}
			else if (obj instanceof String) {
				sameDelta = Boolean.valueOf((String) obj);
			}
			else if (obj instanceof Integer) {
				sameDelta = 0 != ((Integer) obj).intValue();
			}
		}
		sameDeltaTime.setSelected(sameDelta);

		// The model stores seconds, so in mS mode a stored 0.025 is shown as 25.0; a missing value
		// leaves the field empty.
		Double diaDeltaTime = (Double) preModelNode.getProperty("diaDeltaTime");
		if (useSeconds || null == diaDeltaTime) {
			diaDeltaTimeField.setValue(diaDeltaTime);
		} else {
			diaDeltaTime = diaDeltaTime*1000.0;
			diaDeltaTimeField.setValue(diaDeltaTime);
		}
		
		// When the same dt is used, the para field mirrors the value shown for dia, already
		// converted.
		if (sameDelta) {
			paraDeltaTimeField.setValue(diaDeltaTime);
		}
		else {
			Double paraDeltaTime = (Double) preModelNode.getProperty("paraDeltaTime");
			if (useSeconds || null == paraDeltaTime) {
				paraDeltaTimeField.setValue(paraDeltaTime);
			} else {
				paraDeltaTime = paraDeltaTime*1000.0;
				paraDeltaTimeField.setValue(paraDeltaTime);
			}
		}
	}


	protected void exportPreModel() {
		if (null == gammaNode) { return; }
		// Sets the Gamma2 node's type every time, whatever was stored before.
		gammaNode.putMetaData("type", "TwoTimePointAssignedPeaks");
		String units = (String) unitSelector.getSelectedItem();
		boolean useSeconds = "S".equals(units);

		NamedNode preModelNode = gammaNode.getChildWithName("preModel");
		if (null == preModelNode) {
			preModelNode = gammaNode.createNamedNode(masterModel,"preModel",gammaNode.getParentNodeClass(),false); 
		}
		if (null != groupNode) {
			groupNode.putMetaData("comment", comment.getText());
		}

		preModelNode.putMetaData("sameDeltaTime", sameDeltaTime.isSelected());
		preModelNode.putMetaData("unitSelector", units);
		preModelNode.putMetaData("unitSelector", units);

		// The 0.025 default matters only for para under "Same dt" when the dia field holds no
		// number; para is then given 0.025.
		double value = 0.025;
		Object obj = diaDeltaTimeField.getValue();

		if (obj instanceof Number) {
			value = ((Number) obj).doubleValue();
			// Converts milliseconds back to seconds, so 25 in mS mode is stored as 0.025; in S
			// mode the value is stored unchanged.
			if (!useSeconds) { value = value/1000.0; }
			preModelNode.setProperty(masterModel, "diaDeltaTime", value);
		} else if (null != obj) {
			// A value that is not a number is stored as its string form, and a null value is not
			// written at all.
			preModelNode.setProperty(masterModel, "diaDeltaTime", obj.toString());
		}
		
		// With "Same dt" selected, para gets the same seconds value as dia, and the para field is
		// ignored.
		if (sameDeltaTime.isSelected()) {
			preModelNode.setProperty(masterModel, "paraDeltaTime", value);
		}
		else {
			obj = paraDeltaTimeField.getValue();
			if (obj instanceof Number) {
				value = ((Number) obj).doubleValue();
				if (!useSeconds) { value = value/1000.0; }
				preModelNode.setProperty(masterModel, "paraDeltaTime", value);
			} else if (null != obj) {
				preModelNode.setProperty(masterModel, "paraDeltaTime", obj.toString());
			}
		}
	}


	/**
	 * updates the data button names based on the 
	 * values of the data elements in the masterModel
	 * underneath this configuration and action container
	 */
	protected void importData() {
		// Makes sure there is one button per experiment in the first group, labels each one with
		// the experiment's name, and then reconnects the actions.
		if (null == propertyNode) { return; }
		NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
		if (null == expsNode || 0 == expsNode.getChildCount()) { return; }
		NamedNode preGroupNode = (NamedNode) expsNode.getChildAt(0);
		int dataCount = preGroupNode.getChildCount();
		// Buttons are rebuilt only when the count changes, so existing buttons keep their actions
		// when the node changes.
		if (null == dataButton || dataButton.length != dataCount) {
			dataButton = new JButton[dataCount];
			for (int i=0;i<dataCount;i++) {
				dataButton[i] = new JButton();
			}
		}
		NamedNode dataNode = null;
		for (int i=0;i<dataCount;i++) {
			dataNode = (NamedNode) preGroupNode.getChildAt(i);
			dataButton[i].setText(dataNode.getName());
		}
		updateButtonActions();
	}

	/**
	 * Loads the view and property settings, then labels the property buttons from the entity names
	 * stored on the experiments.
	 */
	protected void importProperties() {
		if (null == propertyNode || null == viewNode) { return; }

		NamedNode studyNode, propNode;
		
		// Auto zoom defaults to on when the view node has no value.
		boolean autoZoomEnabled = viewNode.getBooleanMetaData("autoZoomEnabled",true);
		autoZoom.setSelected(autoZoomEnabled);

		String value;
		value = (String) viewNode.getProperty("peakInterpolater");
		// Only the two known interpolation methods are kept; any other or missing value shows "3
		// Point Parabola".
		if (null == value || (
			!value.equals("3 Point Parabola") && 
			!value.equals("Contour Average")
		)) {
			value = "3 Point Parabola";
		}
		interpolateButton.setText(value);
		updateInterpolateActions();

		studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		if (null == studyNode) { return; }
		propNode = studyNode.getChildWithName("Properties");
		if (null == propNode) { return; }
		// The defaults follow the constructor: property use off and shared properties on.
		boolean useProp = propNode.getBooleanMetaData("useProperties",false);
		useProperties.setSelected(useProp);
		boolean sameProp = propNode.getBooleanMetaData("sameProperties", true);
		sameProperties.setSelected(sameProp);
		
		
		NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
		if (null == expsNode || 0 == expsNode.getChildCount()) { return; }
		NamedNode preGroupNode = (NamedNode) expsNode.getChildAt(0);
		if (null == preGroupNode) { return; }
		int dataCount = preGroupNode.getChildCount();
		// At least two experiments are needed, one for each half.
		if (dataCount < 2) { return; }
		value = null;
		NamedNode aNode, diaNode, paraNode;
		// Labels come from the first dia experiment; when properties are shared, the para buttons
		// copy them. A missing entity name falls back to the "Set ..." label.
		diaNode = (NamedNode) preGroupNode.getChildAt(0);
		if (null != diaNode) {
			aNode = diaNode.getChildWithName("Molecule");
			if (null != aNode) {
				value = (String) aNode.getProperty("name");
				if (null == value) { value = "Set Molecule"; }
				moleculeDiaButton.setText(value);
				if (sameProp) { moleculeParaButton.setText(value); }
			}
			aNode = diaNode.getChildWithName("Assign Table");
			if (null != aNode) {
				value = (String) aNode.getProperty("name");
				if (null == value) { value = "Set AssignTable"; }
				assignTableDiaButton.setText(value);
				if (sameProp) { assignTableParaButton.setText(value); }
			}
			aNode = diaNode.getChildWithName("Structure");
			if (null != aNode) {
				value = (String) aNode.getProperty("name");
				if (null == value) { value = "Set Structure"; }
				structureDiaButton.setText(value);
				if (sameProp) { structureParaButton.setText(value); }
			}
		}
		if (!sameProp) {
			// The para labels come from the first experiment of the second half: with 4
			// experiments, child 2.
			paraNode = (NamedNode) preGroupNode.getChildAt(dataCount/2);
			aNode = paraNode.getChildWithName("Molecule");
			if (null != aNode) {
				value = (String) aNode.getProperty("name");
				if (null == value) { value = "Set Molecule"; }
				moleculeParaButton.setText(value);
			}
			aNode = paraNode.getChildWithName("Assign Table");
			if (null != aNode) {
				value = (String) aNode.getProperty("name");
				if (null == value) { value = "Set AssignTable"; }
				assignTableParaButton.setText(value);
			}
			aNode = paraNode.getChildWithName("Structure");
			if (null != aNode) {
				value = (String) aNode.getProperty("name");
				if (null == value) { value = "Set Structure"; }
				structureParaButton.setText(value);
			}
		}
	}

	
	/**
	 * Writes the auto zoom state to the view node and both property flags to the study's
	 * Properties node; each is skipped when its node is missing.
	 */
	protected void exportProperties() {
		if (null == propertyNode) { return; }
		
		if (null != viewNode) {
			viewNode.putMetaData("autoZoomEnabled", autoZoom.isSelected());
		}
		
		NamedNode studyNode, propNode;
		studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		if (null == studyNode) { return; }
		propNode = studyNode.getChildWithName("Properties");
		if (null == propNode) { return; }
		propNode.putMetaData("useProperties", useProperties.isSelected());
		propNode.putMetaData("sameProperties", sameProperties.isSelected());
	}
	
	
	/**
	 * Sets the propertyNode for this panel
	 * @param value - the new property node 
	 */
	@Override
	public void setPropertyNode (NamedNode value) {
		// Caches the nodes for the new property node first, because initPropertyPanelNodes, the
		// project names and the actions all depend on them; buildPanel runs last, once buttons and
		// actions match.
		super.setPropertyNode(value);
		updateCachedNodes();
		// The base region panel is created once and kept across later property node changes.
		if (null == baseRegionPanel) { initPropertyPanelNodes(); }
		if (baseRegionPanel instanceof ViewRegionPanel) {
			((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
		}
		updateButtonActions();
		buildPanel(); 
	}
	
	
	/**
	 * Returns the same "study/experiment" list that exportProjects writes, or an empty array when
	 * the node, the study name, the experiments node or the group is missing.
	 */
	protected String[] getProjectNames() {
		if (null == propertyNode) { return new String[0]; }
		String studyName = getStudyName();
		if (null == studyName) { return new String[0]; }
		NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
		if (null == expsNode) { return new String[0]; }
		NamedNode preGroupNode = (NamedNode) expsNode.getChildAt(0);
		if (null == preGroupNode) { return new String[0]; }
		int dataCount = preGroupNode.getChildCount();
		String[] projectNames = new String[dataCount];
		NamedNode dataNode = null;
		for (int i=0;i<dataCount;i++) {
			dataNode = (NamedNode) preGroupNode.getChildAt(i);
			projectNames[i] = studyName + "/" + dataNode.getName();
		}
		return projectNames;
	}


	/**
	 * update the masterModel for this container and it
	 * its corresponding components
	 */
	@Override
	public void setMasterModel(MasterModel value) {
		// Actions receive masterModel when they are configured, so they are reconfigured whenever
		// the model changes.
		super.setMasterModel(value);
		updateButtonActions();
	}


	/**
	 * Custom Set/Get methods 
	 */
	public void setBaseRegionPanel(PropertyPanel value) {
		// A panel supplied from outside gets this panel's row and label sizes at once.
		baseRegionPanel = value;
		updateDimensions();
	}
	public PropertyPanel getBaseRegionPanel() {
		return baseRegionPanel;
	}

	public String getStructureDiaButtonText () { return structureDiaButton.getText(); }
	public void setStructureDiaButtonText (String value) { structureDiaButton.setText(value); }
	public String getAssignTableDiaButtonText () { return assignTableDiaButton.getText(); }
	public void setAssignTableDiaButtonText (String value) { assignTableDiaButton.setText(value); }
	public String getMoleculeDiaButtonText () { return moleculeDiaButton.getText(); }
	public void setMoleculeDiaButtonText (String value) { moleculeDiaButton.setText(value); }

	
	public void setGammaFormatFieldText(String value) {
		gammaFormatField.setText(value);
	}
	public String getGammaFormatFieldText() {
		return gammaFormatField.getText();
	}
	
	public void setErrorFormatFieldText(String value) {
		errorFormatField.setText(value);
	}
	public String getErrorFormatFieldText() {
		return errorFormatField.getText();
	}
	
	public void setRateFormatFieldText(String value) {
		rateFormatField.setText(value);
	}
	public String getRateFormatFieldText() {
		return rateFormatField.getText();
	}
	
	public void setIntensityFormatFieldText(String value) {
		intensityFormatField.setText(value);
	}
	public String getIntensityFormatFieldText() {
		return intensityFormatField.getText();
	}
	
	public void setOutFileFieldText(String value) {
		outFileField.setText(value);
	}
	public String getOutFileFieldText() {
		return outFileField.getText();
	}

	/**
	 * The dia buttons are enabled when property use is on; the para buttons are enabled only when
	 * it is on and properties are not shared.
	 */
	protected void updatePropertyButtons() {
		boolean diaEnabled = useProperties.isSelected();
		boolean paraEnabled = diaEnabled && !sameProperties.isSelected();
		
		moleculeDiaButton.setEnabled(diaEnabled);
		moleculeParaButton.setEnabled(paraEnabled);
		assignTableDiaButton.setEnabled(diaEnabled);
		assignTableParaButton.setEnabled(paraEnabled);
		structureDiaButton.setEnabled(diaEnabled);
		structureParaButton.setEnabled(paraEnabled);
		
		// Writes the useAssignments flag, matching "Use Properties", to the Assigner child of each
		// dia and each para experiment.
		if (null != diaExps && null != paraExps) {
			NamedNode assignerNode;
			Boolean useAssignments = useProperties.isSelected();
			for (int i=0;i<diaExps.length;i++) {
				assignerNode = diaExps[i].getChildWithName("Assigner");
				assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
			}
			for (int i=0;i<paraExps.length;i++) {
				assignerNode = paraExps[i].getChildWithName("Assigner");
				assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
			}
		}
		
		updatePropertyActionNodes();
	}
	
	
	/**
	 * With shared properties the dia actions target allExps, so one choice covers every
	 * experiment; otherwise they target only diaExps, and the para actions keep paraExps.
	 */
	protected void updatePropertyActionNodes() {
		NamedNode[] nodes = null;
		if (sameProperties.isSelected()) {
			nodes = allExps;
		}
		else {
			nodes = diaExps;
		}
		
		Action action;
		action = moleculeDiaButton.getAction();
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray) action).setTreeNodes(nodes);
		}

		action = assignTableDiaButton.getAction();
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray) action).setTreeNodes(nodes);
		}

		action = structureDiaButton.getAction();
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray) action).setTreeNodes(nodes);
		}
	}

	/**
	 * Para dt can be edited only when "Same dt" is cleared.
	 */
	protected void updateParaDeltaTime() {
		boolean paraEnabled = !sameDeltaTime.isSelected();
		paraDeltaTimeField.setEnabled(paraEnabled);
	}

	
	/**
	 * Updates the dependent components when one of the
	 * check boxes changes and marks the panel as modified.
	 */
	@Override
	public void itemStateChanged(ItemEvent itemEvent) {
		// Ignores events while updateContainer is loading values, and events that come before the
		// components exist.
		if (	itemListenerMuted || null == itemEvent || 
				null == useProperties || null == unitSelector ) {
			return;
		}
		Object source = itemEvent.getSource();
		if (source == useProperties || source == sameProperties || source == sameDeltaTime) {
			// Property check boxes update the button states and Assigner flags, the dt check box
			// toggles the para field, and any event that passes the guard marks the panel
			// modified.
			if (source == useProperties || source == sameProperties) {
				updatePropertyButtons(); 
			} else if (source == sameDeltaTime) {
				updateParaDeltaTime();
			}
		}
		setModified(true);
	}

}
