/*
 * Builds and runs a Swing form that edits the settings of a coupling study kept in a tree of
 * NamedNode objects: the startup file name, study name, output table file and its number formats,
 * dephase time with its unit, experiment buttons, auto-zoom, an optional view region panel and the
 * molecule, assign-table and structure choices. updateCachedNodes finds the coupling table, linked
 * graphics and view nodes under the study's Properties node and stores them in fields that the
 * import and export steps read, so it runs first in both updateContainer and saveProperties.
 * updateContainer copies node values into the widgets with the item listener muted, and
 * saveProperties writes widget values back, renames nodes to match the study and pushes project
 * names to the views. The experiment group is taken as the first child of the experiments node,
 * and its children drive the data buttons and the entity-panel actions.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowNMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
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
import java.util.Enumeration;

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

/**
 * Registers itself as the item listener of its own useProperties check box, so toggling that box
 * refreshes the property buttons and marks the form modified.
 */
public class ArtsyCouplingPanel extends StudyConfigurationPanel
                          implements ItemListener {

  /**
   * Cached by updateCachedNodes as the first child of the experiments node; its metadata holds the
   * comment text that importCouplingModel and exportCouplingModel move to and from the comment
   * field.
   */
  protected NamedNode groupNode = null;
  /**
   * First child of Properties/Coupling Tables; holds the outFile and couplingModel children and is
   * renamed to the table name on save.
   */
  protected NamedNode couplingNode = null;
  /**
   * First child of Properties/Graphics/Linked; renamed to the study name and given the project
   * list on save.
   */
  protected NamedNode linkedNode = null;
  protected JButton configFileButton = new JButton("Startup File");
  protected JTextField configFileField = new JTextField();
  protected JTextField comment = new JTextField();
  protected JTextField couplingFormatField = new JTextField();
  protected JTextField errorFormatField = new JTextField();
  protected JCheckBox showIntensity = new JCheckBox("Intensity Columns");
  protected JTextField intensityFormatField = new JTextField();
  protected JButton outFileButton = new JButton("Output File");
  protected JTextField outFileField = new JTextField();
  /**
   * Shows the dephase time in the unit picked in unitSelector, while the numeric time stored in
   * the couplingModel node is in seconds; importCouplingModel and exportCouplingModel convert
   * between the two.
   */
  protected JFormattedTextField timeField = new JFormattedTextField(NumberFormat.getInstance());
  protected JComboBox unitSelector = new JComboBox(new String[] {"mS", "S"});
  protected JLabel refColLabel = new JLabel("Reference");
  protected JLabel attenColLabel = new JLabel("Attenuated");
  protected JLabel dataLabel = new JLabel("NMR Data");
  /**
   * One button per experiment in the group, created and labeled by importData and wired by
   * updateDataButtonActions; while it is null, addPropertyComponents lays out nothing.
   */
  protected JButton[] dataButton = null;
  /**
   * The ViewPeaks@Canvas node under the linked node's windowViews; holds the autoZoomEnabled flag
   * and the baseRegion child that the region panel edits.
   */
  protected NamedNode viewNode = null;
  protected JCheckBox autoZoom = new JCheckBox("Enable Residue Jump AutoZoom");
  /**
   * Optional region editor; when null, the Initial View Region rows are left out of the layout and
   * saveProperties returns without writing anything.
   */
  protected PropertyPanel baseRegionPanel;

  /**
   * Enables the molecule, assign table and structure buttons and sets the useAssignments flag on
   * each Assigner node through updatePropertyButtons.
   */
  protected JCheckBox useProperties = new JCheckBox("Use Properties");

  /**
   * Set by updateDataButtonActions to group children 0 and 1; attenExp stays null for a group with
   * one experiment.
   */
  protected NamedNode refExp = null;
  protected NamedNode attenExp = null;
  /**
   * Experiment nodes in group order, the same length as dataButton; handed to each entity action
   * as its node array.
   */
  protected NamedNode[] allExps = null;
  protected JLabel moleculeLabel = new JLabel("Molecule");
  protected JButton moleculeButton = new JButton("Set Molecule");
  protected JLabel assignTableLabel = new JLabel("Assign Table");
  protected JButton assignTableButton = new JButton("Set AssignTable");
  protected JLabel structureLabel = new JLabel("Structure");
  protected JButton structureButton = new JButton("Set Structure");


  public ArtsyCouplingPanel() {
    this(BoxLayout.Y_AXIS, (NamedNode)null);
  }

  public ArtsyCouplingPanel(int axis) {
    this(axis, (NamedNode)null);
  }

  public ArtsyCouplingPanel(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS, propertyNode);
  }

  /**
   * super returns before the field initializers run, so the widgets exist only after it; the
   * listener and file actions are then wired, and boxSize is fixed before any layout code reads
   * it.
   */
  public ArtsyCouplingPanel(int axis, NamedNode aNode) {
    super(axis, aNode);
    useProperties.addItemListener(this);
    setDefaultActions();
    boxSize = new Dimension(600,16);
    // The field initializer has just reset linkedNode to null, so this call returns early here;
    // the region panel gets built once setPropertyNode has filled the cached nodes.
    initPropertyPanelNodes();
    // Fills the widgets from aNode; this does nothing when aNode is null.
    updateContainer();
  }

  /**
   * Binds each file button to a FileChooserAction that writes the chosen path into its text field.
   */
  protected void setDefaultActions() {
    FileChooserAction chooserAction = new FileChooserAction("Startup File");
    chooserAction.setTextField(configFileField);
    configFileButton.setAction(chooserAction);

    chooserAction = new FileChooserAction("Results File");
    chooserAction.setTextField(outFileField);
    outFileButton.setAction(chooserAction);

    // The check box starts unchecked, so the property buttons come up disabled once
    // updatePropertyButtons runs.
    useProperties.setSelected(false);
  }

  /**
   * Gives an Assigner node the type 15N-HSQC only when it has no type or an empty one, so a type
   * set elsewhere is kept; a null node is ignored.
   */
  protected void updateAssignerNode(NamedNode assignerNode) {
    if (null == assignerNode) return;

    String type = (String) assignerNode.getMetaData("type");
    if (null != type && type.length() > 0) return;

    assignerNode.putMetaData("type","15N-HSQC");
  }

  /**
   * Links each data button to the experiment node at the same index of the group and fills
   * allExps. It returns without changes unless the button count equals the group's child count, so
   * it relies on importData having sized dataButton first. An existing button action is reused,
   * and only a button with none gets a new ShowNMRExperimentPanel built from its current text.
   */
  protected void updateDataButtonActions() {
    NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
    if (null == dataButton || null == expsNode || dataButton.length == 0) return;

    NamedNode couplingGroupNode = (NamedNode) expsNode.getChildAt(0);
    if (null == couplingGroupNode || dataButton.length != couplingGroupNode.getChildCount()) return;

    // Reallocated only when the size differs, so when the count is unchanged the same array object
    // given to the entity actions earlier is refilled in place.
    if (null == allExps || allExps.length != dataButton.length) allExps = new NamedNode[dataButton.length];

    Action action;
    NamedNode aNode;
    for (int i=0; i<dataButton.length; i++) {
      action = dataButton[i].getAction();
      if (null == action) {
        action = new ShowNMRExperimentPanel(dataButton[i].getText());
        ((ShowNMRExperimentPanel)action).setStandAlone(false);
        dataButton[i].setAction(action);
      }
      aNode = (NamedNode) couplingGroupNode.getChildAt(i);
      allExps[i] = aNode;
      // Each experiment's Assigner child gets its default type before the action is pointed at the
      // experiment.
      updateAssignerNode(aNode.getChildWithName("Assigner"));
      if (action instanceof WithNamedNode) ((WithNamedNode) action).setTreeNode(aNode);
    }

    // Child 0 is the reference experiment and child 1 the attenuated one, matching the Reference
    // and Attenuated column labels. A group with a single experiment has no attenuated data.
    refExp = allExps[0];
    attenExp = allExps.length > 1 ? allExps[1] : null;
  }

  /**
   * Gives the molecule, assign table and structure buttons one ShowEntityPanel each, typed by the
   * matching MasterModel category and pointed at all experiments. It needs attenExp, so nothing is
   * wired for a group with fewer than two experiments. The master model is handed over only when
   * it is set, which is why setMasterModel runs this again.
   */
  protected void updatePropertyButtonActions() {
    if (null == moleculeButton || null == allExps || null == attenExp ||
        null == assignTableButton || null == structureButton) return;

    Action anAction = null;
    anAction = moleculeButton.getAction();
    if (null == anAction) {
      anAction = new ShowEntityPanel(moleculeButton.getText());
      moleculeButton.setAction(anAction);
      // setAction can replace the button text with the action's name, so the default label is
      // written back afterwards; the same holds for the other two buttons.
      moleculeButton.setText("Set Molecule");
    }
    if (anAction instanceof WithTypeName) ((WithTypeName) anAction).setTypeName(MasterModel.MOLECULES);
    if (anAction instanceof WithTreeNodeArray) ((WithTreeNodeArray) anAction).setTreeNodes(allExps);
    if (null != masterModel && anAction instanceof WithMasterModel) ((WithMasterModel) anAction).setMasterModel(masterModel);

    anAction = assignTableButton.getAction();
    if (null == anAction) {
      anAction = new ShowEntityPanel(assignTableButton.getText());
      assignTableButton.setAction(anAction);
      assignTableButton.setText("Set AssignTable");
    }
    if (anAction instanceof WithTypeName) ((WithTypeName) anAction).setTypeName(MasterModel.ASSIGNTABLES);
    if (anAction instanceof WithTreeNodeArray) ((WithTreeNodeArray) anAction).setTreeNodes(allExps);
    if (null != masterModel && anAction instanceof WithMasterModel) ((WithMasterModel) anAction).setMasterModel(masterModel);

    anAction = structureButton.getAction();
    if (null == anAction) {
      anAction = new ShowEntityPanel(structureButton.getText());
      structureButton.setAction(anAction);
      structureButton.setText("Set Structure");
    }
    if (anAction instanceof WithTypeName) ((WithTypeName) anAction).setTypeName(MasterModel.STRUCTURES);
    if (anAction instanceof WithTreeNodeArray) ((WithTreeNodeArray) anAction).setTreeNodes(allExps);
    if (null != masterModel && anAction instanceof WithMasterModel) ((WithMasterModel) anAction).setMasterModel(masterModel);

    // Refreshes enable state and the useAssignments flags from the check box once the actions
    // point at the experiments.
    updatePropertyButtons();

  }

  /**
   * Data buttons first, because the property actions read allExps and attenExp, which that step
   * sets.
   */
  protected void updateButtonActions() {
    updateDataButtonActions();
    updatePropertyButtonActions();
  }

  /**
   * Lays out the form as a column of horizontal rows, each fixed to boxSize through equal minimum,
   * maximum and preferred sizes so the vertical BoxLayout neither stretches nor squeezes a row. It
   * adds nothing while dataButton or any of the other checked widgets is null.
   */
  protected void addPropertyComponents() {
    if (null == configFileButton || null == dataButton ||
        null == studyChooser || null == studyValue ||
        null == comment || null == timeField) return;

    add(Box.createVerticalStrut(2));

    Dimension textSize;
    Dimension labelBoxSize;
    Box aBox;
    Box labelBox;
    JLabel aLabel;

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    // The warning label sits centered between two glues in its own row and is drawn in red.
    warningLabel.setForeground(Color.red);
    aBox.add(Box.createHorizontalGlue());
    aBox.add(warningLabel);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);

    add(Box.createVerticalStrut(4));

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

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aLabel = new JLabel("Results");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);
    add(aBox);

    add(Box.createVerticalStrut(4));

    // Both format fields share this 70-pixel width at the label height; the intensity format field
    // below reuses it.
    textSize = new Dimension(70, labelSize.height);
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(Box.createHorizontalStrut(indent));
    aLabel = new JLabel("JHN Format");
    aBox.add(aLabel);
    aBox.add(Box.createHorizontalStrut(6));
    couplingFormatField.setMinimumSize(textSize);
    couplingFormatField.setMaximumSize(textSize);
    couplingFormatField.setPreferredSize(textSize);
    aBox.add(couplingFormatField);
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
    aBox.add(showIntensity);
    aBox.add(Box.createHorizontalStrut(20));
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

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aLabel = new JLabel("Data");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aLabel.setHorizontalAlignment(SwingConstants.LEFT);
    aBox.add(aLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(Box.createHorizontalGlue());
    // Glue on both sides of each column heading spreads the headings the same way as the data
    // buttons two rows down, so each heading sits over its button.
    aBox.add(refColLabel);
    aBox.add(Box.createHorizontalStrut(3));
    aBox.add(Box.createHorizontalGlue());
    aBox.add(Box.createHorizontalStrut(3));
    aBox.add(attenColLabel);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);

    add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    // The label box is 60 pixels wider than a plain label so the Dephase T text and the unit combo
    // box fit in the label column.
    labelBoxSize = new Dimension(labelSize.width + 60, labelSize.height);
    labelBox = Box.createHorizontalBox();
    labelBox.setMinimumSize(labelBoxSize);
    labelBox.setMaximumSize(labelBoxSize);
    labelBox.setPreferredSize(labelBoxSize);
    aLabel = new JLabel("Dephase T");
    aLabel.setHorizontalAlignment(SwingConstants.LEFT);
    labelBox.add(Box.createHorizontalStrut(indent));
    labelBox.add(aLabel);
    labelBox.add(Box.createHorizontalStrut(6));
    labelBox.add(unitSelector);
    aBox.add(labelBox);
    aBox.add(Box.createHorizontalStrut(8));
    textSize = new Dimension(60, labelSize.height);
    timeField.setMinimumSize(textSize);
    timeField.setMaximumSize(textSize);
    timeField.setPreferredSize(textSize);
    aBox.add(timeField);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);

    add(Box.createVerticalStrut(6));

    aBox = Box.createHorizontalBox();
    aBox.add(Box.createHorizontalStrut(indent));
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
    // Only the first two experiments get buttons here, under Reference and Attenuated; the second
    // slot stays empty for a group of one.
    aBox.add(dataButton[0]);
    aBox.add(Box.createHorizontalStrut(3));
    aBox.add(Box.createHorizontalGlue());
    aBox.add(Box.createHorizontalStrut(3));
    if (dataButton.length > 1) aBox.add(dataButton[1]);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);

    add(Box.createVerticalStrut(4));

    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(autoZoom);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);

    add(Box.createVerticalStrut(6));

    // The Initial View Region heading and the indented region panel appear only when a region
    // panel exists.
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

    // The Use Properties box is followed by the three entity rows it enables or disables.
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(useProperties);
    add(aBox);

    add(Box.createVerticalStrut(6));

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
    aBox.add(moleculeButton);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);

    add(Box.createVerticalStrut(6));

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
    aBox.add(assignTableButton);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);

    add(Box.createVerticalStrut(6));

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
    aBox.add(structureButton);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);

    add(Box.createVerticalStrut(6));

  }

  /**
   * Clears all four cached nodes first, so a failed lookup leaves null rather than a node from an
   * earlier property node, then walks study, Properties, Coupling Tables and
   * Graphics/Linked/windowViews. Each missing level ends the walk and leaves the deeper nodes
   * null; where a parent may hold several children, the first is taken.
   */
  protected void updateCachedNodes() {
    viewNode = null;
    groupNode = null;
    couplingNode = null;
    linkedNode = null;
    if (null == propertyNode) return;

    NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
    // groupNode is found through the experiments node, so it is set even when the study lookup
    // below fails.
    if (null != expsNode) groupNode = (NamedNode) expsNode.getChildAt(0);

    NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
    if (null == studyNode) return;

    NamedNode propertiesNode = studyNode.getChildWithName("Properties");
    if (null == propertiesNode) return;

    NamedNode couplingParent = propertiesNode.getChildWithName("Coupling Tables");
    if (null != couplingParent && couplingParent.getChildCount() > 0) {
      couplingNode = (NamedNode) couplingParent.getChildAt(0);
    }

    NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
    if (null == graphicsNode) return;

    NamedNode linkedParent = graphicsNode.getChildWithName("Linked");
    if (null != linkedParent && linkedParent.getChildCount() > 0) {
      linkedNode = (NamedNode) linkedParent.getChildAt(0);
    }

    if (null == linkedNode) return;

    NamedNode windowViews = linkedNode.getChildWithName("windowViews");
    if (null != windowViews) {
      viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
    }

  }

  /**
   * Passes this form's row and label sizes to the region panel so its rows line up with the rest
   * of the form.
   */
  protected void updateDimensions() {
    if (null == baseRegionPanel) return;

    baseRegionPanel.setBoxSize(boxSize);
    baseRegionPanel.setLabelSize(labelSize);
  }

  /**
   * Builds a ViewRegionPanel on the baseRegion node under ViewPeaks@Canvas, marked not stand-alone
   * so it is embedded in this form. It needs linkedNode, so updateCachedNodes must have run first;
   * setPropertyNode calls it only while no region panel exists.
   */
  protected void initPropertyPanelNodes() {
    if (null == propertyNode || null == linkedNode) return;

    NamedNode windowViews = linkedNode.getChildWithName("windowViews");
    if (null != windowViews) {
      NamedNode aNode = null;
      viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
      if (null != viewNode) {
        aNode = viewNode.getChildWithName("baseRegion");
      }
      if (null != aNode) {
        baseRegionPanel = new ViewRegionPanel(aNode);
        baseRegionPanel.setStandAlone(false);
      }
    }

    updateDimensions();
  }

  /**
   * Refreshes every widget from the node tree. The listener is muted so setSelected calls made
   * while importing don't mark the form modified, and the modified flag is reset to false at the
   * end.
   */
  public void updateContainer() {
    if (null == propertyNode || null == configFileButton || null == configFileField ||
        null == studyChooser || null == studyValue || null == comment) return;

    itemListenerMuted = true;

    // The cached nodes must be current before the import steps, which read them.
    updateCachedNodes();

    importConfigFile();
    updateStudyNameValue();
    importCouplingModel();
    importOutFile();
    // importData creates and labels the data buttons and wires all actions; importProperties then
    // sets the check boxes and the entity button labels.
    importData();
    importProperties();

    if (null != baseRegionPanel) baseRegionPanel.updateContainer();

    setModified(false);
    itemListenerMuted = false;
  }

  /**
   * Writes widget values back in this order: startup file name, study name, project lists,
   * coupling model, output file and flags, then the region panel and its project list, then the
   * superclass save. Nothing is saved when there is no region panel.
   */
  public void saveProperties() {
    if (null == propertyNode || null == baseRegionPanel) return;

    // Re-read so that the exports write to the nodes now under the property node.
    updateCachedNodes();

    exportConfigFile();
    exportStudyName();
    exportProjects();
    exportCouplingModel();
    exportOutFile();
    exportProperties();

    baseRegionPanel.saveProperties();
    if (baseRegionPanel instanceof ViewRegionPanel) {
      ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
    }

    super.saveProperties();
  }

  //--------------------------------------------------------------------------
  //  Utilities
  //--------------------------------------------------------------------------

  protected void importConfigFile() {
    if (null == propertyNode) return;

    // The property node's own name is the startup file path shown in the field; exportConfigFile
    // writes the edited text back as that name.
    configFileField.setText(propertyNode.getName());
  }

  protected void exportConfigFile() {
    if (null == propertyNode) return;

    propertyNode.setName(configFileField.getText());
  }

  /**
   * Renames the coupling table node and the linked node, then sets the name property of each
   * experiment's Linked and Coupling Table children. Example: with an outFile fileName of
   * results.tbl and study S1, the coupling node becomes results.tbl, the linked node S1, and each
   * experiment's Coupling Table name results.tbl.
   */
  protected void exportStudyName() {
    String studyName = getStudyName();
    if (null == studyName) return;
    String tableName = null;

    // The table name comes from the stored output file. With no outFile node, the study name is
    // used. With an empty fileName, the fixed default name is used. With a fileName, the bare
    // fileName is used whether or not a path is stored.
    if (null != couplingNode) {
      NamedNode outFileNode = couplingNode.getChildWithName("outFile");
      if (null == outFileNode) {
        tableName = studyName;
      } else {
        String path = (String) outFileNode.getProperty("path");
        String fileName = (String) outFileNode.getProperty("fileName");
        if (null == fileName || 0 == fileName.length()) {
          path = System.getProperty("user.dir");
          tableName = "preResults.tbl";
        } else {
          tableName = fileName;
        }
      }
    }

    // Rename the coupling table to fit the study
    if (null != couplingNode) couplingNode.setName(tableName);

    if (null != linkedNode) linkedNode.setName(studyName);

    // Correct all of the coupling table names
    NamedNode couplingGroupNode = null;
    NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
    if (null != expsNode) couplingGroupNode = (NamedNode) expsNode.getChildAt(0);

    if (null != couplingGroupNode) {
      int dataCount = couplingGroupNode.getChildCount();
      NamedNode dataNode = null;
      NamedNode aNode = null;
      for (int i=0; i<dataCount; i++) {
        dataNode = (NamedNode) couplingGroupNode.getChildAt(i);

        aNode = null;
        if (null != dataNode) aNode = dataNode.getChildWithName("Linked");
        if (null != aNode) aNode.setProperty(this.masterModel, "name", studyName);

        aNode = null;
        if (null != dataNode) aNode = dataNode.getChildWithName("Coupling Table");
        // A missing Coupling Table child is created under the experiment so each experiment
        // carries the table name.
        if (null == aNode) aNode = dataNode.createNamedNode(masterModel, "Coupling Table", propertyNode.getParentNodeClass(), false);

        if (null != aNode) aNode.setProperty(this.masterModel, "name", tableName);

      }

    }
  }

  /**
   * Builds one study/experiment name per experiment, for example S1/ref and S1/atten for study S1
   * with experiments ref and atten, and writes the same array as projects on the coupling node,
   * the linked node and each child of windowViews.
   */
  protected void exportProjects() {

    String studyName = getStudyName();

    if (null == propertyNode || null == studyName) return;

    NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
    if (null == expsNode) return;

    NamedNode couplingGroupNode = (NamedNode) expsNode.getChildAt(0);
    if (null == couplingGroupNode) return;

    int dataCount = couplingGroupNode.getChildCount();
    String[] projectNames = new String[dataCount];
    NamedNode dataNode = null;
    for (int i=0; i<dataCount; i++) {
      dataNode = (NamedNode) couplingGroupNode.getChildAt(i);
      projectNames[i] = studyName + "/" + dataNode.getName();
    }

    if (null != couplingNode) couplingNode.setProperty(this.masterModel, "projects", projectNames);
    if (null != linkedNode) {
      linkedNode.setProperty(this.masterModel, "projects", projectNames);
      NamedNode viewsParent = linkedNode.getChildWithName("windowViews");
      if (null != viewsParent) {
        Enumeration enu = viewsParent.children();
        NamedNode viewsNode;
        while (enu.hasMoreElements()) {
          viewsNode = (NamedNode) enu.nextElement();
          viewsNode.setProperty(this.masterModel, "projects", projectNames);
        }
      }
    }
  }

  /**
   * Fills the output-file widgets from the outFile child, creating that child with type
   * WriteCouplingTable when absent. The shown file is path, separator and fileName joined, so
   * /data and out.tbl give /data/out.tbl; an empty or missing path shows fileName alone, and an
   * empty or missing fileName shows hn_RDC_Results.tbl in the working directory.
   */
  protected void importOutFile() {
    if (null == couplingNode) return;

    NamedNode outFileNode = couplingNode.getChildWithName("outFile");
    if (null == outFileNode) {
      outFileNode = couplingNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(), false);
      outFileNode.putMetaData("type","WriteCouplingTable");
    }

    // Invariant - outFileNode not null
    String path = (String) outFileNode.getProperty("path");
    String fileName = (String) outFileNode.getProperty("fileName");
    if (null == fileName || 0 == fileName.length()) {
      path = System.getProperty("user.dir");
      fileName = path + File.separator + "hn_RDC_Results.tbl";
    } else if (null != path && path.length() > 0) {
      fileName = path + File.separator + fileName;
    }

    setOutFileFieldText(fileName);

    // Missing format strings fall back to printf-style defaults, and a missing showIntensity flag
    // counts as true.
    String format = (String) outFileNode.getProperty("couplingFormat");
    if (null == format) format = "%10.4f";
    setCouplingFormatFieldText(format);

    format = (String) outFileNode.getProperty("errorFormat");
    if (null == format) format = "%8.4f";
    setErrorFormatFieldText(format);

    Boolean showColumn = (Boolean) outFileNode.getProperty("showIntensity");
    if (null == showColumn) showColumn = Boolean.TRUE;
    showIntensity.setSelected(showColumn.booleanValue());

    format = (String) outFileNode.getProperty("intensityFormat");
    if (null == format) format = "%10.4e";
    setIntensityFormatFieldText(format);
  }

  /**
   * Splits the field text with File: /data/out.tbl stores path /data and fileName out.tbl, while a
   * bare out.tbl stores a null path, which importOutFile then shows as fileName alone.
   */
  protected void exportOutFile() {
    if (null == couplingNode) return;

    NamedNode outFileNode = couplingNode.getChildWithName("outFile");
    if (null == outFileNode) {
      outFileNode = couplingNode.createNamedNode(masterModel, "outFile", propertyNode.getParentNodeClass(), false);
    }
    // The type is written only when missing, so a type already set on the node is kept.
    String type = (String) outFileNode.getMetaData("type");
    if (null == type || type.length() == 0) outFileNode.putMetaData("type","WriteCouplingTable");

    String fileName = getOutFileFieldText();
    if (null == fileName) return;

    File outFile = new File(fileName);
    outFileNode.setProperty(masterModel, "path", outFile.getParent());
    outFileNode.setProperty(masterModel, "fileName", outFile.getName());
    outFileNode.setProperty(masterModel, "couplingFormat", getCouplingFormatFieldText());
    outFileNode.setProperty(masterModel, "errorFormat", getErrorFormatFieldText());
    outFileNode.setProperty(masterModel, "showIntensity", Boolean.valueOf(showIntensity.isSelected()));
    outFileNode.setProperty(masterModel, "intensityFormat", getIntensityFormatFieldText());
  }

  /**
   * Shows the comment from groupNode and the dephase time from the couplingModel child. The
   * unitSelector metadata picks seconds only when it is exactly S; any other or missing value
   * shows milliseconds. A stored 0.01075 seconds shows as 10.75 in mS, and a missing or
   * non-numeric time falls back to 0.01075 seconds.
   */
  protected void importCouplingModel() {
    if (null == couplingNode && null != unitSelector) return;

    NamedNode couplingModelNode = couplingNode.getChildWithName("couplingModel");
    if (null == couplingModelNode) return;

    // Use groupNode for comment
    if (null != groupNode) comment.setText((String) groupNode.getMetaData("comment"));

    String units = (String) couplingModelNode.getMetaData("unitSelector");
    boolean useSeconds = "S".equals(units);
    unitSelector.setSelectedItem(useSeconds ? "S" : "mS");

    Double time;
    Object timeObj = couplingModelNode.getProperty("time");
    if (null != timeObj && timeObj instanceof Number) {
      time = Double.valueOf(((Number) timeObj).doubleValue());
    } else {
      time = Double.valueOf(0.01075);
    }

    if (useSeconds) {
      timeField.setValue(time);
    } else {
      time = new Double(time.doubleValue() * 1000.0);
      timeField.setValue(time);
    }
  }

  /**
   * Marks the coupling node as ArtsyCouplingModel and stores the unit, the comment on groupNode
   * and the time in seconds, so 10.75 entered with mS is stored as 0.01075. A non-numeric field
   * value is stored as its string form, and a null value leaves the stored time unchanged.
   */
  protected void exportCouplingModel() {
    if (null == couplingNode) return;

    couplingNode.putMetaData("type", "ArtsyCouplingModel");

    String units = (String) unitSelector.getSelectedItem();
    boolean useSeconds = "S".equals(units);

    NamedNode couplingModelNode = couplingNode.getChildWithName("couplingModel");
    if (null == couplingModelNode) {
      couplingModelNode = couplingNode.createNamedNode(masterModel, "couplingModel", propertyNode.getParentNodeClass(), false);
    }

    // Use groupNode for comment
    if (null != groupNode) groupNode.putMetaData("comment", comment.getText());

    // The unit is saved as metadata so importCouplingModel reselects it and shows the time in the
    // same unit.
    couplingModelNode.putMetaData("unitSelector", units);

    double value = 0.025;
    Object obj = timeField.getValue();
    if (obj instanceof Number) {
      value = ((Number) obj).doubleValue();
      if (!useSeconds) value = value / 1000.0;
      couplingModelNode.setProperty(this.masterModel, "time", Double.valueOf(value));
    } else if (null != obj) {
      couplingModelNode.setProperty(this.masterModel, "time", obj.toString());
    }
  }

  /**
   * Recreates the buttons only when their count differs from the group's child count, so buttons
   * keep their actions across refreshes; each button is then labeled with its experiment's name.
   * It returns with no buttons created when there are no experiments.
   */
  protected void importData() {
    if (null == propertyNode) return;

    NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
    if (null == expsNode || 0 == expsNode.getChildCount()) return;
    NamedNode couplingGroupNode = (NamedNode) expsNode.getChildAt(0);

    int dataCount = couplingGroupNode.getChildCount();
    if (null == dataButton || dataButton.length != dataCount) {
      dataButton = new JButton[dataCount];

      for (int i=0; i<dataCount; i++) dataButton[i] = new JButton();
    }

    NamedNode dataNode = null;
    for (int i=0; i<dataCount; i++) {
      dataNode = (NamedNode) couplingGroupNode.getChildAt(i);
      dataButton[i].setText(dataNode.getName());
    }

    // Wiring follows labeling because a new ShowNMRExperimentPanel takes its name from the button
    // text.
    updateButtonActions();
  }

  /**
   * Reads autoZoomEnabled from the view node, true when unset, and useProperties from the study's
   * Properties node, false when unset. It then labels the three entity buttons from the Molecule,
   * Assign Table and Structure children of the reference experiment, child 0, falling back to the
   * default wording when a child has no name property. Nothing is read without a view node, and
   * the labels need at least two experiments.
   */
  protected void importProperties() {
    if (null == propertyNode || null == viewNode) return;


    boolean autoZoomEnabled = viewNode.getBooleanMetaData("autoZoomEnabled", true);
    autoZoom.setSelected(autoZoomEnabled);

    NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
    if (null == studyNode) return;

    NamedNode propNode = studyNode.getChildWithName("Properties");
    if (null == propNode) return;

    boolean useProp = propNode.getBooleanMetaData("useProperties", false);
    useProperties.setSelected(useProp);

    NamedNode couplingGroupNode = null;
    NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
    if (null != expsNode && 0 != expsNode.getChildCount()) couplingGroupNode = (NamedNode) expsNode.getChildAt(0);
    if (null == couplingGroupNode) return;

    int dataCount = couplingGroupNode.getChildCount();
    if (dataCount < 2) return;

    String value = null;
    NamedNode refNode = (NamedNode) couplingGroupNode.getChildAt(0);
    NamedNode aNode;

    if (null != refNode) {
      aNode = refNode.getChildWithName("Molecule");
      if (null != aNode) {
        value = (String) aNode.getProperty("name");
        if (null == value) value = "Set Molecule";
        moleculeButton.setText(value);
      }

      aNode = refNode.getChildWithName("Assign Table");
      if (null != aNode) {
        value = (String) aNode.getProperty("name");
        if (null == value) value = "Set AssignTable";
        assignTableButton.setText(value);
      }

      aNode = refNode.getChildWithName("Structure");
      if (null != aNode) {
        value = (String) aNode.getProperty("name");
        if (null == value) value = "Set Structure";
        structureButton.setText(value);
      }
    }

  }

  /**
   * Writes the auto-zoom flag to the view node even when the study's Properties node is absent;
   * only the useProperties flag needs that node.
   */
  protected void exportProperties() {

    if (null == propertyNode) return;

    if (null != viewNode) viewNode.putMetaData("autoZoomEnabled", autoZoom.isSelected());

    NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
    if (null == studyNode) return;

    NamedNode propNode = studyNode.getChildWithName("Properties");
    if (null == propNode) return;

    propNode.putMetaData("useProperties", useProperties.isSelected());

  }

  /**
   * Caches the nodes under the new property node, builds the region panel if none exists yet,
   * gives it the project names and rewires all actions before calling buildPanel.
   */
  public void setPropertyNode(NamedNode value) {
    super.setPropertyNode(value);
    updateCachedNodes();

    if (null == baseRegionPanel) initPropertyPanelNodes();
    if (baseRegionPanel instanceof ViewRegionPanel) {
      ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
    }

    updateButtonActions();
    buildPanel();
  }

  /**
   * Same naming rule as exportProjects: study S1 with experiments ref and atten gives S1/ref and
   * S1/atten. It returns an empty array when the property node, study name, experiments node or
   * group is missing.
   */
  protected String[] getProjectNames() {
    if (null == propertyNode) return new String[0];

    String studyName = getStudyName();
    if (null == studyName) return new String[0];

    NamedNode expsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
    if (null == expsNode) return new String[0];

    NamedNode couplingGroupNode = (NamedNode) expsNode.getChildAt(0);
    if (null == couplingGroupNode) return new String[0];

    int dataCount = couplingGroupNode.getChildCount();
    String[] projectNames = new String[dataCount];
    NamedNode dataNode = null;
    for (int i=0; i<dataCount; i++) {
      dataNode = (NamedNode) couplingGroupNode.getChildAt(i);
      projectNames[i] = studyName + "/" + dataNode.getName();
    }
    return projectNames;
  }

  /**
   * Rewires the actions so that each one gets the new master model.
   */
  public void setMasterModel(MasterModel value) {
    super.setMasterModel(value);

    updateButtonActions();
  }

  /**
   * Applies this form's row and label sizes to the new panel at once.
   */
  public void setBaseRegionPanel(PropertyPanel value) {
    baseRegionPanel = value;
    updateDimensions();
  }

  public PropertyPanel getBaseRegionPanel() {
    return baseRegionPanel;
  }

  public String getStructureButtonText() {
    return structureButton.getText();
  }

  public void setStructureButtonText(String value) {
    structureButton.setText(value);
  }

  public String getAssignTableButtonText() {
    return assignTableButton.getText();
  }

  public void setAssignTableButtonText(String value) {
    assignTableButton.setText(value);
  }

  public String getMoleculeButtonText() {
    return moleculeButton.getText();
  }

  public void setMoleculeButtonText(String value) {
    moleculeButton.setText(value);
  }

  public void setCouplingFormatFieldText(String value) {
    couplingFormatField.setText(value);
  }

  public String getCouplingFormatFieldText() {
    return couplingFormatField.getText();
  }

  public void setErrorFormatFieldText(String value) {
    errorFormatField.setText(value);
  }

  public String getErrorFormatFieldText() {
    return errorFormatField.getText();
  }

  public void setIntensityFormatFieldText(String value) {
    intensityFormatField.setText(value);
  }

  public String getIntensityFormatFieldText() {
    return intensityFormatField.getText();
  }

  /**
   * This text holds the full output path; exportOutFile splits it into path and fileName.
   */
  public void setOutFileFieldText(String value) {
    outFileField.setText(value);
  }

  public String getOutFileFieldText() {
    return outFileField.getText();
  }

  /**
   * Enables the three entity buttons only while useProperties is checked, and copies the same flag
   * as useAssignments to each experiment's Assigner child, so the model changes when the box is
   * toggled rather than on save.
   */
  protected void updatePropertyButtons() {
    boolean isEnabled = useProperties.isSelected();
    moleculeButton.setEnabled(isEnabled);
    assignTableButton.setEnabled(isEnabled);
    structureButton.setEnabled(isEnabled);

    if (null != allExps) {
      NamedNode assignerNode;
      Boolean useAssignments = Boolean.valueOf(useProperties.isSelected());
      for (int i=0; i<allExps.length; i++) {
        assignerNode = allExps[i].getChildWithName("Assigner");
        if (null != assignerNode) assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
      }
    }
  }

  /**
   * Ignored while updateContainer has the listener muted; any other change marks the form
   * modified, and only the useProperties box also refreshes the buttons.
   */
  public void itemStateChanged(ItemEvent itemEvent) {
    if (itemListenerMuted || null == itemEvent || null == useProperties || null == unitSelector) return;

    Object source = itemEvent.getSource();
    if (source == useProperties) updatePropertyButtons();
    setModified(true);
  }

}
