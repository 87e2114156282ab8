/*
 * Swing form that edits one coupling study kept in a tree of NamedNode objects: its config file,
 * study name, results table file and number formats, dephasing time and units, the reference and
 * attenuated experiments, the initial view region, and optional molecule, assignment table and
 * structure settings. updateContainer reads the tree into the widgets through the import methods,
 * and saveProperties writes the widgets back through the matching export methods. Both first call
 * updateCachedNodes, which finds the coupling table, linked graphics and peak view nodes under the
 * study's Properties node. The groupNode's children are the experiments: index 0 is the reference
 * and index 1 the attenuated one, and importData keeps one button per child so that button i,
 * allExps[i] and child i line up. listenerMuted makes itemStateChanged ignore events while widgets
 * are being filled, and setPropertyNode and setMasterModel re-wire the button actions directly.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowNMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;
import gov.nih.dgarrett.jecand.graphics.tree.WithTypeName;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ArtsyCouplingPanel extends StudyConfigurationPanel implements WithGroupNode, ItemListener {
/**
 * First child of Properties/Coupling Tables, found by updateCachedNodes, or null when there is
 * none; the results-file and coupling-model import and export methods return early while it is
 * null.
 */
protected NamedNode couplingNode = null;
/**
 * First child of Properties/Graphics/Linked; viewNode is looked up beneath it, and exportStudyName
 * renames it to the study name.
 */
protected NamedNode linkedNode = null;
protected JTextField comment = new JTextField();
protected JTextField couplingFormatField = new JTextField();
protected JTextField errorFormatField = new JTextField();
protected JCheckBox showIntensity = new JCheckBox("Intensity Columns");
protected JTextField intensityFormatField = new JTextField();
protected JButton outFileButton = new JButton("Output File");
protected JTextField outFileField = new JTextField();
/**
 * Shows the dephasing time in the unit picked in unitSelector, while the tree always stores it in
 * seconds.
 */
protected JFormattedTextField timeField = new JFormattedTextField(
	NumberFormat.getInstance());
/**
 * Only the exact item "S" is treated as seconds; any other selection is handled as milliseconds on
 * import and export.
 */
protected JComboBox unitSelector = new JComboBox(new String[] { "mS", "S" });
protected JLabel refColLabel = new JLabel("Reference");
protected JLabel attenColLabel = new JLabel("Attenuated");
protected JLabel dataLabel = new JLabel("NMR Data");
/**
 * One button per groupNode child, sized and labelled by importData; index 0 is the reference
 * column and index 1 the attenuated column in the layout.
 */
protected JButton[] dataButton = null;
/**
 * The ViewPeaks@Canvas node under linkedNode/windowViews; it holds the autoZoomEnabled flag and
 * the baseRegion child used for the region panel.
 */
protected NamedNode viewNode = null;
protected JCheckBox autoZoom = new JCheckBox("Enable Residue Jump AutoZoom");
/**
 * Built from viewNode's baseRegion child or set from outside; saveProperties writes nothing while
 * it is null.
 */
protected PropertyPanel baseRegionPanel;
protected JCheckBox useProperties = new JCheckBox("Use Properties");
/**
 * Set by updateDataButtonActions to allExps[0].
 */
protected NamedNode refExp = null;
/**
 * Set to allExps[1], or null for a single experiment; the property buttons stay unwired while it
 * is null.
 */
protected NamedNode attenExp = null;
/**
 * Cached copy of the groupNode children, in the same order as dataButton.
 */
protected NamedNode[] allExps = null;
protected JLabel moleculeLabel = new JLabel("Molecule");
protected JButton moleculeButton = new JButton("Set Molecule");
protected JLabel assignTableLabel = new JLabel("Assign Table");
protected JButton assignTableButton = new JButton("Set AssignTable");
protected JLabel structureLabel = new JLabel("Structure");
protected JButton structureButton = new JButton("Set Structure");


public ArtsyCouplingPanel() {
    this(BoxLayout.Y_AXIS, (NamedNode) null);
}


public ArtsyCouplingPanel(int axis) {
    this(axis, (NamedNode) null);
}


public ArtsyCouplingPanel(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS, propertyNode);
}


/**
 * Registers the listener and the default actions first, then the sizes, so that any region panel
 * built afterwards gets the final box size.
 */
public ArtsyCouplingPanel(int axis, NamedNode propertyNode) {
    super(axis, propertyNode);
    // Only the useProperties checkbox is registered with this listener here, so unit and intensity
    // changes do not reach itemStateChanged by this route.
    this.useProperties.addItemListener(this);

    setDefaultActions();

    // Width 600 and height 16 are applied to every row in addPropertyComponents and passed on to
    // the region panel by updateDimensions.
    this.boxSize = new Dimension(600, 16);

    // The field initializers run after super returns, so linkedNode is still null here and this
    // returns early; setPropertyNode builds the region panel later.
    initPropertyPanelNodes();
    // Returns without loading anything until both the property node and the group node are set.
    updateContainer();
}


/**
 * Binds the two file buttons to chooser actions from studyFileChooser: one fills configFileField
 * and the other outFileField.
 */
protected void setDefaultActions() {
    FileChooserAction chooserAction = studyFileChooser("Startup File", this.configFileField);
    this.configFileButton.setAction(chooserAction);

    chooserAction = studyFileChooser("Results File", this.outFileField);
    this.outFileButton.setAction(chooserAction);

    // Starts unchecked; importProperties selects it later from the study's useProperties metadata.
    this.useProperties.setSelected(false);
}


/**
 * Gives an Assigner node the "15N-HSQC" type only when its type metadata is missing or empty, so
 * an existing type is never overwritten; a null node is ignored.
 */
protected void updateAssignerNode(NamedNode assignerNode) {
    if (null == assignerNode) {
	return;
    }

    String type = (String) assignerNode.getMetaData("type");
    if (null != type && type.length() > 0) {
	return;
    }

    assignerNode.putMetaData("type", "15N-HSQC");
}


/**
 * Pairs each data button i with group child i: it creates the button's action once, points it at
 * that experiment, refreshes allExps, and sets refExp and attenExp from the first two entries.
 */
protected void updateDataButtonActions() {
    if (null == this.dataButton) {
	return;
    }

    if (null == this.groupNode) {
	return;
    }

    if (0 == this.dataButton.length) {
	return;
    }

    // The array is reused when its length still matches, so an unchanged group count does not
    // reallocate it.
    if (null == this.allExps || this.allExps.length != this.dataButton.length) {
	this.allExps = new NamedNode[this.dataButton.length];
    }

    for (int i = 0; i < this.dataButton.length; i++) {
	// An existing action is kept so buttons stay wired across reloads; a new
	// ShowNMRExperimentPanel takes the button's current text, which importData has already set to
	// the child's name.
	Action action = this.dataButton[i].getAction();
	if (null == action) {
	    action = new ShowNMRExperimentPanel(this.dataButton[i].getText());
	    ((ShowNMRExperimentPanel) action).setStandAlone(false);
	    this.dataButton[i].setAction(action);
	}

	// Relies on the group having at least as many children as there are buttons, which importData
	// guarantees by sizing the array to the child count.
	NamedNode aNode = (NamedNode) this.groupNode.getChildAt(i);

	this.allExps[i] = aNode;

	// Give the Assigner a default experiment type if it has none.
	updateAssignerNode(aNode.getChildWithName("Assigner"));

	// Only actions that accept a node get the experiment; other actions set on the button from
	// outside are left as they are.
	if (action instanceof WithNamedNode) {
	    ((WithNamedNode) action).setTreeNode(aNode);
	}
    }

    // The first two experiments are the reference and attenuated data.
    this.refExp = this.allExps[0];
    // A group with a single experiment has no attenuated data.
    this.attenExp = this.allExps.length > 1 ? this.allExps[1] : null;
}


/**
 * Wires the molecule, assignment table and structure buttons to entity panels that act on every
 * experiment at once. It does nothing until attenExp exists, that is until the group has at least
 * two experiments.
 */
protected void updatePropertyButtonActions() {
    if (null == this.moleculeButton) {
	return;
    }

    if (null == this.allExps) {
	return;
    }

    if (null == this.attenExp) {
	return;
    }

    if (null == this.assignTableButton) {
	return;
    }

    if (null == this.structureButton) {
	return;
    }

    Action action = null;
    action = this.moleculeButton.getAction();
    // setAction reconfigures the button from the action's properties, so the fixed label is set
    // again right after attaching a new action.
    if (null == action) {
	action = new ShowEntityPanel(this.moleculeButton.getText());
	this.moleculeButton.setAction(action);
	this.moleculeButton.setText("Set Molecule");
    }
    if (action instanceof WithTypeName) {
	((WithTypeName) action).setTypeName(MasterModel.MOLECULES);
    }
    // Each entity panel gets the full allExps array, not only the reference, so one choice applies
    // to all experiments.
    if (action instanceof WithTreeNodeArray) {
	((WithTreeNodeArray) action).setTreeNodes(this.allExps);
    }
    // The master model is passed only once it is known; setMasterModel calls back into this method
    // to fill it in later.
    if (null != this.masterModel && action instanceof WithMasterModel) {
	((WithMasterModel) action).setMasterModel(this.masterModel);
    }

    action = this.assignTableButton.getAction();
    if (null == action) {
	action = new ShowEntityPanel(this.assignTableButton.getText());
	this.assignTableButton.setAction(action);
	this.assignTableButton.setText("Set AssignTable");
    }
    if (action instanceof WithTypeName) {
	((WithTypeName) action).setTypeName(MasterModel.ASSIGNTABLES);
    }
    if (action instanceof WithTreeNodeArray) {
	((WithTreeNodeArray) action).setTreeNodes(this.allExps);
    }
    if (null != this.masterModel && action instanceof WithMasterModel) {
	((WithMasterModel) action).setMasterModel(this.masterModel);
    }

    action = this.structureButton.getAction();
    if (null == action) {
	action = new ShowEntityPanel(this.structureButton.getText());
	this.structureButton.setAction(action);
	this.structureButton.setText("Set Structure");
    }
    if (action instanceof WithTypeName) {
	((WithTypeName) action).setTypeName(MasterModel.STRUCTURES);
    }
    if (action instanceof WithTreeNodeArray) {
	((WithTreeNodeArray) action).setTreeNodes(this.allExps);
    }
    if (null != this.masterModel && action instanceof WithMasterModel) {
	((WithMasterModel) action).setMasterModel(this.masterModel);
    }

    // Reapplies the checkbox state to the three buttons and to each Assigner node after rewiring.
    updatePropertyButtons();
}


/**
 * Data buttons go first because the property buttons need the allExps and attenExp that this step
 * fills.
 */
protected void updateButtonActions() {
    updateDataButtonActions();
    updatePropertyButtonActions();
}


/**
 * Builds the whole form top to bottom: warning line, config file, study chooser, results section,
 * comment, data columns, dephase time, data buttons, auto-zoom, optional region panel, and the
 * properties section. At least one data button must exist, because dataButton[0] is added without
 * a check.
 */
protected void addPropertyComponents() {
    if (null == this.configFileButton) {
	return;
    }

    if (null == this.dataButton) {
	return;
    }

    if (null == this.studyChooser) {
	return;
    }

    if (null == this.studyValue) {
	return;
    }

    if (null == this.comment) {
	return;
    }

    if (null == this.timeField) {
	return;
    }

    add(Box.createVerticalStrut(2));

    Box aBox = Box.createHorizontalBox();
    // Each row is pinned to boxSize on all three size settings so that BoxLayout stacks rows of
    // equal width instead of stretching them.
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    // The red warning text is centred between two glues.
    this.warningLabel.setForeground(Color.red);

    aBox.add(Box.createHorizontalGlue());
    aBox.add(this.warningLabel);
    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    this.configFileButton.setHorizontalAlignment(SwingConstants.LEFT);
    aBox.add(this.configFileButton);

    aBox.add(Box.createHorizontalStrut(6));
    aBox.add(this.configFileField);

    add(aBox);

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    this.studyChooser.setMinimumSize(this.labelSize);
    this.studyChooser.setMaximumSize(this.labelSize);
    this.studyChooser.setPreferredSize(this.labelSize);

    aBox.add(this.studyChooser);

    aBox.add(Box.createHorizontalStrut(this.indent));
    aBox.add(this.studyValue);

    add(aBox);

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    JLabel aLabel = new JLabel("Results");
    aLabel.setMinimumSize(this.labelSize);
    aLabel.setMaximumSize(this.labelSize);
    aLabel.setPreferredSize(this.labelSize);
    aBox.add(aLabel);

    add(aBox);

    add(Box.createVerticalStrut(4));

    // The 70-pixel width is shared by the coupling, error and intensity format fields; the time
    // field later uses 60 pixels.
    Dimension textSize = new Dimension(70, this.labelSize.height);

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    aBox.add(Box.createHorizontalStrut(this.indent));

    aLabel = new JLabel("JHN Format");
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(6));

    this.couplingFormatField.setMinimumSize(textSize);
    this.couplingFormatField.setMaximumSize(textSize);
    this.couplingFormatField.setPreferredSize(textSize);
    aBox.add(this.couplingFormatField);

    aBox.add(Box.createHorizontalStrut(12));

    aLabel = new JLabel("Error Format");
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(6));

    this.errorFormatField.setMinimumSize(textSize);
    this.errorFormatField.setMaximumSize(textSize);
    this.errorFormatField.setPreferredSize(textSize);
    aBox.add(this.errorFormatField);

    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    aBox.add(Box.createHorizontalStrut(this.indent));
    aBox.add(this.showIntensity);

    aBox.add(Box.createHorizontalStrut(20));

    aLabel = new JLabel("Using Format");
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(6));

    this.intensityFormatField.setMinimumSize(textSize);
    this.intensityFormatField.setMaximumSize(textSize);
    this.intensityFormatField.setPreferredSize(textSize);
    aBox.add(this.intensityFormatField);

    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    aBox.add(Box.createHorizontalStrut(this.indent));

    this.outFileButton.setHorizontalAlignment(SwingConstants.LEFT);
    aBox.add(this.outFileButton);

    aBox.add(Box.createHorizontalStrut(6));
    aBox.add(this.outFileField);

    add(aBox);

    add(Box.createVerticalStrut(6));

    add(new JSeparator(JSeparator.HORIZONTAL));

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    aLabel = new JLabel("Comment");
    aLabel.setMinimumSize(this.labelSize);
    aLabel.setMaximumSize(this.labelSize);
    aLabel.setPreferredSize(this.labelSize);
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

    aBox.add(this.comment);

    add(aBox);

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    aLabel = new JLabel("Data");
    aLabel.setMinimumSize(this.labelSize);
    aLabel.setMaximumSize(this.labelSize);
    aLabel.setPreferredSize(this.labelSize);
    aLabel.setHorizontalAlignment(SwingConstants.LEFT);
    aBox.add(aLabel);

    aBox.add(Box.createHorizontalStrut(this.horizontalOffset));

    // The glue and strut pattern here matches the data-button row below, so each column label sits
    // above its button.
    aBox.add(Box.createHorizontalGlue());

    aBox.add(this.refColLabel);

    aBox.add(Box.createHorizontalStrut(3));

    aBox.add(Box.createHorizontalGlue());

    aBox.add(Box.createHorizontalStrut(3));

    aBox.add(this.attenColLabel);

    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    // The label box is 60 pixels wider than a plain label so that "Dephase T" and the unit
    // selector fit in front of the time field.
    Dimension labelBoxSize = new Dimension(this.labelSize.width + 60, this.labelSize.height);
    Box labelBox = Box.createHorizontalBox();
    labelBox.setMinimumSize(labelBoxSize);
    labelBox.setMaximumSize(labelBoxSize);
    labelBox.setPreferredSize(labelBoxSize);

    aLabel = new JLabel("Dephase T");
    aLabel.setHorizontalAlignment(SwingConstants.LEFT);
    labelBox.add(Box.createHorizontalStrut(this.indent));
    labelBox.add(aLabel);

    labelBox.add(Box.createHorizontalStrut(6));

    labelBox.add(this.unitSelector);

    aBox.add(labelBox);

    aBox.add(Box.createHorizontalStrut(8));

    textSize = new Dimension(60, this.labelSize.height);

    this.timeField.setMinimumSize(textSize);
    this.timeField.setMaximumSize(textSize);
    this.timeField.setPreferredSize(textSize);

    aBox.add(this.timeField);

    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.add(Box.createHorizontalStrut(this.indent));

    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    this.dataLabel.setMinimumSize(this.labelSize);
    this.dataLabel.setMaximumSize(this.labelSize);
    this.dataLabel.setPreferredSize(this.labelSize);
    this.dataLabel.setHorizontalAlignment(SwingConstants.LEFT);

    aBox.add(this.dataLabel);

    aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
    aBox.add(Box.createHorizontalGlue());

    // The reference button always goes in the first column; the attenuated column stays empty when
    // the group has only one experiment.
    aBox.add(this.dataButton[0]);

    aBox.add(Box.createHorizontalStrut(3));

    aBox.add(Box.createHorizontalGlue());

    aBox.add(Box.createHorizontalStrut(3));

    if (this.dataButton.length > 1) {
	aBox.add(this.dataButton[1]);
    }

    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    aBox.add(this.autoZoom);

    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(6));

    // The view-region rows are added only when a region panel exists, which requires a baseRegion
    // node under viewNode.
    if (null != this.baseRegionPanel) {
	aBox = Box.createHorizontalBox();
	aBox.setMinimumSize(this.boxSize);
	aBox.setMaximumSize(this.boxSize);
	aBox.setPreferredSize(this.boxSize);

	aLabel = new JLabel("Initial View Region");
	aBox.add(aLabel);

	add(aBox);

	add(Box.createVerticalStrut(6));

	aBox = Box.createHorizontalBox();
	aBox.add(Box.createHorizontalStrut(this.indent));
	aBox.add(this.baseRegionPanel);
	add(aBox);

	add(Box.createVerticalStrut(6));
    }

    add(new JSeparator(JSeparator.HORIZONTAL));

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    // This checkbox enables the three buttons below through updatePropertyButtons.
    aBox.add(this.useProperties);

    add(aBox);

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    aBox.add(Box.createHorizontalStrut(this.indent));

    this.moleculeLabel.setMinimumSize(this.labelSize);
    this.moleculeLabel.setMaximumSize(this.labelSize);
    this.moleculeLabel.setPreferredSize(this.labelSize);
    aBox.add(this.moleculeLabel);

    aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
    aBox.add(Box.createHorizontalGlue());

    aBox.add(this.moleculeButton);

    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    aBox.add(Box.createHorizontalStrut(this.indent));

    this.assignTableLabel.setMinimumSize(this.labelSize);
    this.assignTableLabel.setMaximumSize(this.labelSize);
    this.assignTableLabel.setPreferredSize(this.labelSize);
    aBox.add(this.assignTableLabel);

    aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
    aBox.add(Box.createHorizontalGlue());

    aBox.add(this.assignTableButton);

    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(this.boxSize);
    aBox.setMaximumSize(this.boxSize);
    aBox.setPreferredSize(this.boxSize);

    aBox.add(Box.createHorizontalStrut(this.indent));

    this.structureLabel.setMinimumSize(this.labelSize);
    this.structureLabel.setMaximumSize(this.labelSize);
    this.structureLabel.setPreferredSize(this.labelSize);
    aBox.add(this.structureLabel);

    aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
    aBox.add(Box.createHorizontalGlue());

    aBox.add(this.structureButton);

    aBox.add(Box.createHorizontalGlue());

    add(aBox);

    add(Box.createVerticalStrut(6));
}


/**
 * Resolves the cached nodes from the property node's study: couplingNode from Properties/Coupling
 * Tables, linkedNode from Properties/Graphics/Linked, and viewNode from
 * linkedNode/windowViews/ViewPeaks@Canvas.
 */
protected void updateCachedNodes() {
    // All three caches are cleared first so that an early return below cannot leave nodes from a
    // previous study in place.
    this.viewNode = null;
    this.couplingNode = null;
    this.linkedNode = null;

    if (null == this.propertyNode) {
	return;
    }

    // masterModel must already be set whenever propertyNode is non-null, since it is dereferenced
    // here without a check.
    NamedNode studyNode = this.masterModel.fileNodeToStudyNode(this.propertyNode);
    if (null == studyNode) {
	return;
    }

    NamedNode propertiesNode = studyNode.getChildWithName("Properties");
    if (null == propertiesNode) {
	return;
    }

    NamedNode couplingParent = propertiesNode.getChildWithName("Coupling Tables");
    if (null != couplingParent) {
	// Only the first child is used when a parent holds several tables or linked views.
	if (couplingParent.getChildCount() > 0) {
	    this.couplingNode = (NamedNode) couplingParent.getChildAt(0);
	}
    }

    NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
    if (null == graphicsNode) {
	return;
    }

    NamedNode linkedParent = graphicsNode.getChildWithName("Linked");
    if (null != linkedParent) {
	if (linkedParent.getChildCount() > 0) {
	    this.linkedNode = (NamedNode) linkedParent.getChildAt(0);
	}
    }

    // Without a linked node there is no windowViews to search, so viewNode stays null.
    if (null == this.linkedNode) {
	return;
    }

    NamedNode windowViews = this.linkedNode.getChildWithName("windowViews");

    if (null != windowViews) {
	this.viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
    }
}


/**
 * Gives the region panel the same row and label sizes as this form; it is called after the panel
 * is built or replaced.
 */
protected void updateDimensions() {
    if (null == this.baseRegionPanel) {
	return;
    }

    this.baseRegionPanel.setBoxSize(this.boxSize);
    this.baseRegionPanel.setLabelSize(this.labelSize);
}


/**
 * Builds the embedded region panel from viewNode's baseRegion child, which needs linkedNode cached
 * beforehand by updateCachedNodes.
 */
protected void initPropertyPanelNodes() {
    if (null == this.propertyNode) {
	return;
    }

    if (null == this.linkedNode) {
	return;
    }

    NamedNode windowViews = this.linkedNode.getChildWithName("windowViews");

    if (null != windowViews) {
	NamedNode aNode = null;

	// This repeats the viewNode lookup from updateCachedNodes so that it is current even if
	// linkedNode was set some other way.
	this.viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");

	// Initial View Regions (ViewRegionProperty)
	if (null != this.viewNode) {
	    aNode = this.viewNode.getChildWithName("baseRegion");
	}

	if (null != aNode) {
	    // The panel is created embedded rather than stand-alone and edits the baseRegion node
	    // directly.
	    this.baseRegionPanel = new ViewRegionPanel(aNode);
	    this.baseRegionPanel.setStandAlone(false);
	}
    }

    updateDimensions();
}


/**
 * Loads every widget from the tree. Any missing prerequisite makes it return before muting, so
 * nothing is loaded and the modified flag is left unchanged.
 */
public void updateContainer() {
    if (null == this.propertyNode) {
	return;
    }

    if (null == this.configFileButton) {
	return;
    }

    if (null == this.configFileField) {
	return;
    }

    if (null == this.studyChooser) {
	return;
    }

    if (null == this.studyValue) {
	return;
    }

    if (null == this.comment) {
	return;
    }

    if (null == this.groupNode) {
	return;
    }

    // Muted so that setSelected calls on checkboxes during loading do not mark the form modified.
    this.listenerMuted = true;

    // Caches come first because the import steps below read couplingNode, linkedNode and viewNode.
    updateCachedNodes();

    importConfigFile();
    updateStudyNameValue();
    importCouplingModel();
    importOutFile();
    // importData runs before importProperties because it creates the buttons and allExps that
    // importProperties relabels and updates.
    importData();
    importProperties();

    if (null != this.baseRegionPanel) {
	this.baseRegionPanel.updateContainer();
    }

    // A freshly loaded form counts as unmodified.
    setModified(false);

    this.listenerMuted = false;
}


/**
 * Writes the widgets back into the tree, then lets the region panel and the superclass save
 * theirs.
 */
public void saveProperties() {
    if (null == this.propertyNode) {
	return;
    }

    // Nothing at all is saved while there is no region panel.
    if (null == this.baseRegionPanel) {
	return;
    }

    updateCachedNodes();

    // exportStudyName reads the outFile node before exportOutFile stores the current field, so the
    // table name comes from the fileName stored before this save.
    exportConfigFile();
    exportStudyName();
    exportProjects();
    exportCouplingModel();
    exportOutFile();
    exportProperties();

    this.baseRegionPanel.saveProperties();

    // Project names are pushed to the region panel again after the save, in case the study name or
    // the experiments changed.
    if (this.baseRegionPanel instanceof ViewRegionPanel) {
	((ViewRegionPanel) this.baseRegionPanel).setProjects(getProjectNames());
    }

    // The superclass is saved last, after this panel's own nodes are written.
    super.saveProperties();
}


protected void importConfigFile() {
    if (null == this.propertyNode) {
	return;
    }

    // The config file field shows the study's file, and exportConfigFile writes it back.
    this.configFileField.setText(studyFileText(this.propertyNode));
}


protected void exportConfigFile() {
    if (null == this.propertyNode) {
	return;
    }

    // The field text is written back as the study file through setStudyFile.
    setStudyFile(this.propertyNode, this.configFileField.getText());
}


/**
 * The coupling table name comes from the outFile node. Without an outFile node it is the study
 * name. With an empty fileName it is preResults.tbl. With a fileName it is that fileName, whether
 * or not a path is stored.
 */
protected void exportStudyName() {
    // The study name also labels linkedNode and each experiment's Linked child, so nothing is
    // renamed when it is null.
    String studyName = getStudyName();

    if (null == studyName) {
	return;
    }

    String tableName = null;

    // tableName stays null without a coupling node, so the Coupling Table nodes below are still
    // created but left unnamed.
    if (null != this.couplingNode) {
	NamedNode outFileNode = this.couplingNode.getChildWithName("outFile");

	if (null == outFileNode) {
	    tableName = studyName;
	} else {
	    // Example: a stored fileName "run1.tbl" makes the table name "run1.tbl", while an empty
	    // one gives "preResults.tbl".
	    String fileName = (String) outFileNode.getProperty("fileName");

	    if (null == fileName || 0 == fileName.length()) {
		tableName = "preResults.tbl";
	    } else {
		tableName = fileName;
	    }
	}
    }

    if (null != this.couplingNode) {
	this.couplingNode.setName(tableName);
    }

    if (null != this.linkedNode) {
	this.linkedNode.setName(studyName);
    }

    if (null != this.groupNode) {
	int dataCount = this.groupNode.getChildCount();
	NamedNode dataNode = null;
	NamedNode aNode = null;

	// Each experiment gets its Linked child named after the study and its Coupling Table child
	// named after the table.
	for (int i = 0; i < dataCount; i++) {
	    dataNode = (NamedNode) this.groupNode.getChildAt(i);

	    aNode = null;

	    if (null != dataNode) {
		aNode = dataNode.getChildWithName("Linked");
	    }

	    if (null != aNode) {
		aNode.setProperty(this.masterModel, "name", studyName);
	    }

	    aNode = null;

	    if (null != dataNode) {
		aNode = dataNode.getChildWithName("Coupling Table");
	    }

	    // A missing Coupling Table child is created under the experiment, using the property
	    // node's parent node class.
	    if (null == aNode) {
		aNode = dataNode.createNamedNode(this.masterModel, "Coupling Table", this.propertyNode.getParentNodeClass(), false);
	    }

	    if (null != aNode && null != tableName) {
		aNode.setProperty(this.masterModel, "name", tableName);
	    }
	}
    }
}


/**
 * Stores one "study/experiment" project name per group child on the coupling node and passes the
 * same array to setProjectsOnViews for linkedNode, which may be null.
 */
protected void exportProjects() {
    String studyName = getStudyName();

    if (null == this.propertyNode) {
	return;
    }

    if (null == this.groupNode) {
	return;
    }

    if (null == studyName) {
	return;
    }

    int dataCount = this.groupNode.getChildCount();
    String[] projectNames = new String[dataCount];
    NamedNode dataNode = null;

    for (int i = 0; i < dataCount; i++) {
	dataNode = (NamedNode) this.groupNode.getChildAt(i);
	// Example: study "s1" with children "ref" and "att" gives {"s1/ref", "s1/att"}.
	projectNames[i] = studyName + "/" + dataNode.getName();
    }

    if (null != this.couplingNode) {
	this.couplingNode.setProperty(this.masterModel, "projects", projectNames);
    }

    setProjectsOnViews(this.linkedNode, projectNames);
}


/**
 * Fills the results-file widgets from the coupling node's outFile child, creating that child with
 * type WriteCouplingTable if it is missing, and supplies defaults for any property that has not
 * been stored.
 */
protected void importOutFile() {
    if (null == this.couplingNode) {
	return;
    }

    NamedNode outFileNode = this.couplingNode.getChildWithName("outFile");

    if (null == outFileNode) {
	outFileNode = this.couplingNode.createNamedNode(this.masterModel, "outFile", this.propertyNode.getParentNodeClass(), false);
	outFileNode.putMetaData("type", "WriteCouplingTable");
    }

    String path = (String) outFileNode.getProperty("path");
    String fileName = (String) outFileNode.getProperty("fileName");

    // With no stored fileName, the field shows hn_RDC_Results.tbl in the JVM's working directory,
    // whatever path is stored.
    if (null == fileName || 0 == fileName.length()) {
	path = System.getProperty("user.dir");
	fileName = path + File.separator + "hn_RDC_Results.tbl";
    } else {
	if (null == path || path.length() <= 0) {
	    // Just plain fileName...
	} else {
	    // Example: path "/data" and fileName "r.tbl" give "/data/r.tbl"; a null or empty path
	    // leaves the plain "r.tbl".
	    fileName = path + File.separator + fileName;
	}
    }

    setOutFileFieldText(fileName);

    String format = (String) outFileNode.getProperty("couplingFormat");
    // Formats default to "%10.4f" for couplings, "%8.4f" for errors and "%10.4e" for intensities.
    if (null == format) {
	format = "%10.4f";
    }
    setCouplingFormatFieldText(format);

    format = (String) outFileNode.getProperty("errorFormat");
    if (null == format) {
	format = "%8.4f";
    }
    setErrorFormatFieldText(format);

    Boolean showColumn = (Boolean) outFileNode.getProperty("showIntensity");
    // The intensity columns are shown by default when nothing is stored.
    if (null == showColumn) {
	showColumn = Boolean.TRUE;
    }
    this.showIntensity.setSelected(showColumn.booleanValue());

    format = (String) outFileNode.getProperty("intensityFormat");
    if (null == format) {
	format = "%10.4e";
    }
    setIntensityFormatFieldText(format);
}


/**
 * Writes the results-file widgets into the outFile child, creating it if needed, and splits the
 * field's text into path and fileName with java.io.File.
 */
protected void exportOutFile() {
    if (null == this.couplingNode) {
	return;
    }

    NamedNode outFileNode = this.couplingNode.getChildWithName("outFile");

    if (null == outFileNode) {
	outFileNode = this.couplingNode.createNamedNode(this.masterModel, "outFile", this.propertyNode.getParentNodeClass(), false);
    }

    // The WriteCouplingTable type is set only when no type exists, so a different stored type is
    // kept.
    String type = (String) outFileNode.getMetaData("type");
    if (null == type || type.length() == 0) {
	outFileNode.putMetaData("type", "WriteCouplingTable");
    }

    String fileName = getOutFileFieldText();

    if (null == fileName) {
	return;
    }

    // Example: "/data/r.tbl" stores path "/data" and fileName "r.tbl"; "r.tbl" stores a null path;
    // an empty field stores an empty fileName, which importOutFile later replaces with the default
    // file.
    File outFile = new File(fileName);

    outFileNode.setProperty(this.masterModel, "path", outFile.getParent());
    outFileNode.setProperty(this.masterModel, "fileName", outFile.getName());

    outFileNode.setProperty(this.masterModel, "couplingFormat", getCouplingFormatFieldText());
    outFileNode.setProperty(this.masterModel, "errorFormat", getErrorFormatFieldText());
    outFileNode.setProperty(this.masterModel, "showIntensity", Boolean.valueOf(this.showIntensity.isSelected()));
    outFileNode.setProperty(this.masterModel, "intensityFormat", getIntensityFormatFieldText());
}


/**
 * Loads the group comment, the unit choice and the dephasing time from the coupling node's
 * couplingModel child; no widget changes when that child is absent.
 */
protected void importCouplingModel() {
    if (null == this.couplingNode && null != this.unitSelector) {
	return;
    }

    NamedNode couplingModelNode = this.couplingNode.getChildWithName("couplingModel");

    if (null == couplingModelNode) {
	return;
    }

    if (null != this.groupNode) {
	// The comment is kept on the group node, not on the coupling model, but is loaded only when a
	// couplingModel child exists.
	this.comment.setText((String) this.groupNode.getMetaData("comment"));
    }

    String units = (String) couplingModelNode.getMetaData("unitSelector");
    // Any stored unit other than exactly "S", including none, selects milliseconds.
    boolean useSeconds = "S".equals(units);
    this.unitSelector.setSelectedItem(useSeconds ? "S" : "mS");

    Double time = null;
    Object timeObj = couplingModelNode.getProperty("time");

    // A missing or non-numeric stored time falls back to 0.01075 seconds.
    if (null != timeObj && timeObj instanceof Number) {
	time = new Double(((Number) timeObj).doubleValue());
    } else {
	time = new Double(0.01075);
    }

    if (useSeconds) {
	this.timeField.setValue(time);
    } else {
	// Example: a stored 0.01075 s shows as 10.75 when milliseconds are selected.
	time = time * 1000.0d; // mS
	this.timeField.setValue(time);
    }
}


/**
 * Saves the group comment, the unit choice and the time into the coupling node, tagging it
 * ArtsyCouplingModel on every save and creating its couplingModel child if needed.
 */
protected void exportCouplingModel() {
    if (null == this.couplingNode) {
	return;
    }

    this.couplingNode.putMetaData("type", "ArtsyCouplingModel");

    String units = (String) this.unitSelector.getSelectedItem();
    boolean useSeconds = "S".equals(units);

    NamedNode couplingModelNode = this.couplingNode.getChildWithName("couplingModel");

    if (null == couplingModelNode) {
	couplingModelNode = this.couplingNode.createNamedNode(this.masterModel, "couplingModel", this.propertyNode.getParentNodeClass(), false);
    }

    if (null != this.groupNode) {
	this.groupNode.putMetaData("comment", this.comment.getText());
    }

    couplingModelNode.putMetaData("unitSelector", units);

    double value = 0.025d; // 25 mS Defaults
    Object obj = this.timeField.getValue();

    // The field value is converted back to seconds: 20 in mS is stored as 0.02, while 20 in S is
    // stored as 20.0.
    if (obj instanceof Number) {
	value = ((Number) obj).doubleValue();

	if (!useSeconds) {
	    value = value / 1000.0d;
	}

	couplingModelNode.setProperty(this.masterModel, "time", Double.valueOf(value));
    } else if (null != obj) {
	// A value that is not a Number is stored as its text; a null value leaves the stored time
	// unchanged.
	couplingModelNode.setProperty(this.masterModel, "time", obj.toString());
    }
}


/**
 * Makes one button per group child labelled with the child's name, then wires all button actions.
 */
protected void importData() {
    if (null == this.propertyNode) {
	return;
    }

    if (null == this.groupNode) {
	return;
    }

    int dataCount = this.groupNode.getChildCount();

    // The array is rebuilt only when the child count changes; otherwise the existing buttons, and
    // the actions on them, are reused.
    if (null == this.dataButton || this.dataButton.length != dataCount) {
	this.dataButton = new JButton[dataCount];

	for (int i = 0; i < dataCount; i++) {
	    this.dataButton[i] = new JButton();
	}
    }

    NamedNode dataNode = null;

    for (int i = 0; i < dataCount; i++) {
	dataNode = (NamedNode) this.groupNode.getChildAt(i);
	// Labels are set before updateButtonActions so that any newly created action is named after
	// its experiment.
	this.dataButton[i].setText(dataNode.getName());
    }

    updateButtonActions();
}


/**
 * Loads the auto-zoom flag from viewNode, the useProperties flag from the study's Properties node,
 * and the three property button labels from the reference experiment.
 */
protected void importProperties() {
    if (null == this.propertyNode) {
	return;
    }

    if (null == this.viewNode) {
	return;
    }

    if (null == this.groupNode) {
	return;
    }

    // Auto-zoom defaults to on when the flag has never been stored.
    boolean autoZoomEnabled = this.viewNode.getBooleanMetaData("autoZoomEnabled", true);
    this.autoZoom.setSelected(autoZoomEnabled);

    NamedNode studyNode = this.masterModel.fileNodeToStudyNode(this.propertyNode);
    if (null == studyNode) {
	return;
    }

    NamedNode propNode = studyNode.getChildWithName("Properties");
    if (null == propNode) {
	return;
    }

    // Properties default to off when the flag has never been stored.
    boolean useProp = propNode.getBooleanMetaData("useProperties", false);
    this.useProperties.setSelected(useProp);

    int dataCount = this.groupNode.getChildCount();
    // With fewer than two experiments the labels are not loaded and the closing
    // updatePropertyButtons call is skipped.
    if (dataCount < 2) {
	return;
    }

    String value = null;
    // Only the reference experiment (child 0) supplies the labels; a child without a name property
    // falls back to the default button text.
    NamedNode refNode = (NamedNode) this.groupNode.getChildAt(0);
    if (null != refNode) {
	NamedNode aNode = refNode.getChildWithName("Molecule");
	if (null != aNode) {
	    value = (String) aNode.getProperty("name");
	    if (null == value) {
		value = "Set Molecule";
	    }
	    this.moleculeButton.setText(value);
	}

	aNode = refNode.getChildWithName("Assign Table");
	if (null != aNode) {
	    value = (String) aNode.getProperty("name");
	    if (null == value) {
		value = "Set AssignTable";
	    }
	    this.assignTableButton.setText(value);
	}

	aNode = refNode.getChildWithName("Structure");
	if (null != aNode) {
	    value = (String) aNode.getProperty("name");
	    if (null == value) {
		value = "Set Structure";
	    }
	    this.structureButton.setText(value);
	}

    }

    updatePropertyButtons();
}


/**
 * Saves the auto-zoom flag to viewNode when it exists and the useProperties flag to the study's
 * Properties metadata.
 */
protected void exportProperties() {
    if (null == this.propertyNode) {
	return;
    }

    if (null != this.viewNode) {
	this.viewNode.putMetaData("autoZoomEnabled", this.autoZoom.isSelected());
    }

    NamedNode studyNode = this.masterModel.fileNodeToStudyNode(this.propertyNode);
    if (null == studyNode) {
	return;
    }

    NamedNode propNode = studyNode.getChildWithName("Properties");
    if (null == propNode) {
	return;
    }

    propNode.putMetaData("useProperties", this.useProperties.isSelected());
}


/**
 * Re-resolves the cached nodes for the new property node, builds the region panel once if none
 * exists yet, then refreshes its projects, the button actions and the panel.
 */
public void setPropertyNode(NamedNode value) {
    super.setPropertyNode(value);

    updateCachedNodes();

    // An existing region panel, including one set through setBaseRegionPanel, is kept rather than
    // rebuilt.
    if (null == this.baseRegionPanel) {
	initPropertyPanelNodes();
    }
    if (this.baseRegionPanel instanceof ViewRegionPanel) {
	((ViewRegionPanel) this.baseRegionPanel).setProjects(getProjectNames());
    }

    updateButtonActions();

    buildPanel();
}


/**
 * Reloads every widget for the new group, then refreshes the region panel's project list and
 * rebuilds the panel only when a ViewRegionPanel is present.
 */
public void setGroupNode(NamedNode value) {
    super.setGroupNode(value);

    updateContainer();

    if (null != this.baseRegionPanel && this.baseRegionPanel instanceof ViewRegionPanel) {
	((ViewRegionPanel) this.baseRegionPanel).setProjects(getProjectNames());
	buildPanel();
    }
}


/**
 * Returns one project name per group child as computed by masterModel.getProjectName, or an empty
 * array when the property node, the group node or the study name is missing.
 */
protected String[] getProjectNames() {
    if (null == this.propertyNode) {
	return new String[0];
    }

    if (null == this.groupNode) {
	return new String[0];
    }

    String studyName = getStudyName();
    if (null == studyName) {
	return new String[0];
    }

    int dataCount = this.groupNode.getChildCount();
    String[] projectNames = new String[dataCount];
    NamedNode dataNode = null;

    for (int i = 0; i < dataCount; i++) {
	dataNode = (NamedNode) this.groupNode.getChildAt(i);
	projectNames[i] = this.masterModel.getProjectName(dataNode);
    }

    return projectNames;
}


/**
 * Rewires the actions so that entity panels created before the model was known receive it now.
 */
public void setMasterModel(MasterModel value) {
    super.setMasterModel(value);

    updateButtonActions();
}


/**
 * The new panel takes this form's row and label sizes right away; a null value is accepted and
 * skipped by updateDimensions.
 */
public void setBaseRegionPanel(PropertyPanel value) {
    this.baseRegionPanel = value;
    updateDimensions();
}


public PropertyPanel getBaseRegionPanel() {
    return this.baseRegionPanel;
}


public String getStructureButtonText() {
    return this.structureButton.getText();
}


public void setStructureButtonText(String value) {
    this.structureButton.setText(value);
}


public String getAssignTableButtonText() {
    return this.assignTableButton.getText();
}


public void setAssignTableButtonText(String value) {
    this.assignTableButton.setText(value);
}


public String getMoleculeButtonText() {
    return this.moleculeButton.getText();
}


public void setMoleculeButtonText(String value) {
    this.moleculeButton.setText(value);
}


public void setCouplingFormatFieldText(String value) {
    this.couplingFormatField.setText(value);
}


public String getCouplingFormatFieldText() {
    return this.couplingFormatField.getText();
}


public void setErrorFormatFieldText(String value) {
    this.errorFormatField.setText(value);
}


public String getErrorFormatFieldText() {
    return this.errorFormatField.getText();
}


public void setIntensityFormatFieldText(String value) {
    this.intensityFormatField.setText(value);
}


public String getIntensityFormatFieldText() {
    return this.intensityFormatField.getText();
}


public void setOutFileFieldText(String value) {
    this.outFileField.setText(value);
}


public String getOutFileFieldText() {
    return this.outFileField.getText();
}


/**
 * Enables the three property buttons according to the checkbox and writes the same flag as
 * useAssignments on every experiment's Assigner node, so the tree changes immediately rather than
 * only on save.
 */
protected void updatePropertyButtons() {
    boolean isEnabled = this.useProperties.isSelected();
    this.moleculeButton.setEnabled(isEnabled);
    this.assignTableButton.setEnabled(isEnabled);
    this.structureButton.setEnabled(isEnabled);

    if (null != this.allExps) {
	Boolean useAssignments = this.useProperties.isSelected();

	for (int i = 0; i < this.allExps.length; i++) {
	    NamedNode assignerNode = this.allExps[i].getChildWithName("Assigner");
	    if (null != assignerNode) {
		assignerNode.setProperty(this.masterModel, "useAssignments", useAssignments);
	    }

	}
    }

}


/**
 * Ignores events while updateContainer is loading; otherwise toggling useProperties updates the
 * buttons and Assigner nodes, and any event marks the form modified.
 */
public void itemStateChanged(ItemEvent itemEvent) {
    if (this.listenerMuted) {
	return;
    }

    if (null == itemEvent) {
	return;
    }

    if (null == this.useProperties) {
	return;
    }

    if (null == this.unitSelector) {
	return;
    }

    Object source = itemEvent.getSource();

    if (source == this.useProperties) {
	updatePropertyButtons();
    }

    setModified(true);
}
}
