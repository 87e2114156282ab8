/*
 * Swing panel that edits the settings of one NMR experiment against a tree of NamedNode settings.
 * The constructors set up the button actions and call updateContainer, which copies node values
 * into the widgets while item events are muted. saveProperties writes them back and fires an
 * experiments-changed event through the master model. identifyBadSettings checks the molecule and
 * assign table that 'Use Properties' requires and returns an HTML report, and checkSettingsOK
 * shows that report in a Fix/Ignore dialog. The boolean standAlone decides which rows
 * addPropertyComponents adds to the layout.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;
import gov.nih.dgarrett.jecand.graphics.tree.WithTypeName;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * It listens to its own check boxes through itemStateChanged, so toggling 'Use Properties' enables
 * or disables the molecule, assign table and structure buttons at once.
 */
public class SingleExperimentPanel extends NMRExperimentPanel implements ConfirmSettings, ItemListener, WithMasterModel {
	
   // Dimensions are setup in NMRExperimentPanel


   protected Dimension          labelSize2   = new Dimension(116,16);


   /**
    * setDefaultActions gives this button a file-chooser action that writes the chosen path into
    * configFileField.
    */
   protected JButton            configFileButton       = new JButton("Config File");
   protected JTextField         configFileField        = new JTextField();

   protected NamedNode          viewNode = null;
   /**
    * Loaded from the first cached view node and saved to every cached view node.
    */
   protected JCheckBox          autoZoom           = new JCheckBox("Enable Residue Jump AutoZoom");
   /**
    * Its state is kept as the "useProperties" meta data of the study's Properties node. It also
    * decides whether the three entity buttons below are enabled.
    */
   protected JCheckBox          useProperties      = new JCheckBox("Use Properties");

   /**
    * These buttons show the chosen entity's name. An empty name falls back to the label given
    * here, and updateButtonActions gives each button its action when it has none.
    */
   protected JButton            moleculeButton     = new JButton("Set Molecule");
   protected JButton            assignTableButton  = new JButton("Set AssignTable");
   protected JButton            structureButton     = new JButton("Set Structure");

   /**
    *  Default constructor
    */
   public SingleExperimentPanel() {
      // A vertical box with no property node.
      this(BoxLayout.Y_AXIS, (NamedNode)null);
   }

   /**
    *  Constructor with designated axis
    *  @param axis axis value passed to the superclass
    */
   public SingleExperimentPanel(int axis) {
      this(axis, (NamedNode)null);
   }

   /**
    * A vertical box with the given property node.
    */
   public SingleExperimentPanel(NamedNode newPropertyNode) {
      this(BoxLayout.Y_AXIS, newPropertyNode);
   }

   /**
    *  Constructor
    *  @param axis axis value passed to the superclass
    *  @param newPropertyNode property node containing settings
    */
   public SingleExperimentPanel(int axis, NamedNode newPropertyNode) {
      super(axis, newPropertyNode);

      // This must be set before updateContainer and buildPanel run, because addPropertyComponents
      // picks its layout from standAlone.
      standAlone = true;
      
      useProperties.addItemListener(this);

      // The config button gets its action before updateContainer fills the field that the action
      // writes to.
      setDefaultActions();

      updateDimensions();
      updateContainer();

      // Only an exact instance of this class builds its panel here. For a subclass the panel is
      // not built here, because the subclass's field initializers have not yet run when this
      // constructor executes.
      if (this.getClass() == SingleExperimentPanel.class) {
         buildPanel();
      }

      useProperties.addItemListener(this);
   }

   /** Setup all actions for GUI buttons */
   protected void setDefaultActions() {

      // The chooser action is bound to configFileField, so picking a file only changes the field's
      // text. The study file itself is set later, by exportConfigFile.
      FileChooserAction chooserAction = StudyConfigurationPanel.studyFileChooser("Config. File",
            configFileField);
      configFileButton.setAction(chooserAction);

      // The check box starts cleared. importProperties then sets it from the study's stored
      // "useProperties" flag.
      useProperties.setSelected(false);

   }

   protected void addPropertyComponents() {

      // If this runs during superclass construction, fields with initializers such as
      // configFileButton are still null. The guard then leaves the layout empty instead of
      // throwing.
      if ((null == configFileButton) ||
          (null == studyChooser) ||
          (null == comment) ||
          (null == nmrDataButton) ||
          (null == expTypePanel) ||
          (null == peakButton)) {
         return;
      }


      add(Box.createVerticalStrut(2));
      // Glue on both sides of the red warning label centres it in a row of fixed size.
      Box box = Box.createHorizontalBox();
      box.setMinimumSize(boxSize);
      box.setMaximumSize(boxSize);
      box.setPreferredSize(boxSize);
      warningLabel.setForeground(Color.red);
      box.add(Box.createHorizontalGlue()); // makes component [width x maxHeight]
      box.add(warningLabel);
      box.add(Box.createHorizontalGlue());
      add(box);

      add(Box.createVerticalStrut(4));

      JLabel label;

      // In stand-alone mode the panel shows an editable config file row, the study chooser and an
      // editable comment field. Otherwise it has no config row and shows the comment only as a
      // label.
      if (standAlone) {
         box = Box.createHorizontalBox();
         box.setMinimumSize(boxSize);
         box.setMaximumSize(boxSize);
         box.setPreferredSize(boxSize);
         configFileButton.setMinimumSize(labelSize2);
         configFileButton.setMaximumSize(labelSize2);
         configFileButton.setPreferredSize(labelSize2);
         configFileButton.setHorizontalAlignment(SwingConstants.LEFT);
         box.add(configFileButton);
         box.add(Box.createHorizontalStrut(horizontalOffset));
         box.add(configFileField);
         add(box);
   
         add(Box.createVerticalStrut(6));
   
         box = Box.createHorizontalBox();
         box.setMinimumSize(boxSize);
         box.setMaximumSize(boxSize);
         box.setPreferredSize(boxSize);
         studyChooser.setMinimumSize(labelSize2);
         studyChooser.setMaximumSize(labelSize2);
         studyChooser.setPreferredSize(labelSize2);
         box.add(studyChooser);
         box.add(Box.createHorizontalStrut(horizontalOffset));
         box.add(studyValue);
         add(box);
   
         add(Box.createVerticalStrut(6));
   
         box = Box.createHorizontalBox();
         box.setMinimumSize(boxSize);
         box.setMaximumSize(boxSize);
         box.setPreferredSize(boxSize);
         box.add(Box.createHorizontalStrut(indent));
         JLabel commentLabel = new JLabel("Comment");
         commentLabel.setMinimumSize(labelSize);
         commentLabel.setMaximumSize(labelSize);
         commentLabel.setPreferredSize(labelSize);
         box.add(commentLabel);
         box.add(Box.createHorizontalStrut(horizontalOffset));
         box.add(comment);
         add(box);
   
         add(Box.createVerticalStrut(6));
      }
      else {
         box = Box.createHorizontalBox();
         box.setMinimumSize(boxSize);
         box.setMaximumSize(boxSize);
         box.setPreferredSize(boxSize);
         studyChooser.setMinimumSize(labelSize2);
         studyChooser.setMaximumSize(labelSize2);
         studyChooser.setPreferredSize(labelSize2);
         box.add(studyChooser);
         box.add(Box.createHorizontalStrut(horizontalOffset));
         box.add(studyValue);
         add(box);
   
         add(Box.createVerticalStrut(6));
   
         box = Box.createHorizontalBox();
         box.setMinimumSize(boxSize);
         box.setMaximumSize(boxSize);
         box.setPreferredSize(boxSize);
         label = new JLabel("Comment");
         label.setMinimumSize(labelSize);
         label.setMaximumSize(labelSize);
         label.setPreferredSize(labelSize);
         box.add(label);
         box.add(Box.createHorizontalStrut(horizontalOffset));
         // The label copies the comment text once, at build time, so later edits to the comment
         // field do not show in it.
         label = new JLabel(comment.getText());
         label.setHorizontalAlignment(SwingConstants.LEFT);
         box.add(label);
         add(box);
   
         add(Box.createVerticalStrut(12));
      }

      addExpNameField();

      box = Box.createHorizontalBox();
      box.setMinimumSize(boxSize);
      box.setMaximumSize(boxSize);
      box.setPreferredSize(boxSize);
      nmrDataLabel.setMinimumSize(labelSize);
      nmrDataLabel.setMaximumSize(labelSize);
      nmrDataLabel.setPreferredSize(labelSize);
      box.add(nmrDataLabel);
      box.add(Box.createHorizontalStrut(horizontalOffset));
      box.add(nmrDataButton);
      // A double gap separates the error estimate label from the data button in the same row.
      box.add(Box.createHorizontalStrut(2 * horizontalOffset));
      box.add(errorEstimateLabel);
      box.add(Box.createHorizontalStrut(horizontalOffset));
         // The error field is fixed at 100 pixels wide, with its height matched to labelSize.
         Dimension errorSize = new Dimension(100, labelSize.height);
         errorEstimateField.setMinimumSize(errorSize);
         errorEstimateField.setMaximumSize(errorSize);
         errorEstimateField.setPreferredSize(errorSize);
         box.add(errorEstimateField);
      box.add(Box.createHorizontalGlue()); // makes component [width x maxHeight]
      add(box);

      add(Box.createVerticalStrut(6));

      addExpTypePanel();

      box = Box.createHorizontalBox();
      box.setMinimumSize(boxSize);
      box.setMaximumSize(boxSize);
      box.setPreferredSize(boxSize);
      box.add(autoZoom);
      box.add(Box.createHorizontalGlue()); // makes component [width x maxHeight]
      add(box);

      add(Box.createVerticalStrut(6));

      box = Box.createHorizontalBox();
      box.setMinimumSize(boxSize);
      box.setMaximumSize(boxSize);
      box.setPreferredSize(boxSize);
      interpolateLabel.setMinimumSize(labelSize2);
      interpolateLabel.setMaximumSize(labelSize2);
      interpolateLabel.setPreferredSize(labelSize2);
      box.add(interpolateLabel);
      box.add(Box.createHorizontalStrut(horizontalOffset));
      box.add(interpolateButton);
      box.add(Box.createHorizontalGlue()); // makes component [width x maxHeight]
      add(box);

      add(Box.createVerticalStrut(6));

      box = Box.createHorizontalBox();
      box.setMinimumSize(boxSize);
      box.setMaximumSize(boxSize);
      box.setPreferredSize(boxSize);
      peakLabel.setMinimumSize(labelSize);
      peakLabel.setMaximumSize(labelSize);
      peakLabel.setPreferredSize(labelSize);
      box.add(peakLabel);
      box.add(Box.createHorizontalStrut(horizontalOffset));
      box.add(peakButton);
      box.add(Box.createHorizontalStrut(2 * horizontalOffset));
      box.add(peakAutoSaver);
      box.add(Box.createHorizontalGlue()); // makes component [width x maxHeight]
      add(box);

      add(Box.createVerticalStrut(6));

      addContourLevelPanel();

      addExtremaPanel();

      // The 'Use Properties' check box and the indented molecule, assign table and structure rows
      // appear only in stand-alone mode.
      if (standAlone) {
         box = Box.createHorizontalBox();
         box.setMinimumSize(boxSize);
         box.setMaximumSize(boxSize);
         box.setPreferredSize(boxSize);
         box.add(useProperties);
         add(box);
   
         add(Box.createVerticalStrut(6));

         box = Box.createHorizontalBox();
         box.setMinimumSize(boxSize);
         box.setMaximumSize(boxSize);
         box.setPreferredSize(boxSize);
         box.add(Box.createHorizontalStrut(indent));
         label = new JLabel("Molecule");
         label.setMinimumSize(labelSize);
         label.setMaximumSize(labelSize);
         label.setPreferredSize(labelSize);
         box.add(label);
         box.add(Box.createHorizontalStrut(horizontalOffset));
         box.add(moleculeButton);
         box.add(Box.createHorizontalGlue());
         add(box);
   
         add(Box.createVerticalStrut(6));

         box = Box.createHorizontalBox();
         box.setMinimumSize(boxSize);
         box.setMaximumSize(boxSize);
         box.setPreferredSize(boxSize);
         box.add(Box.createHorizontalStrut(indent));
         label = new JLabel("Assign Table");
         label.setMinimumSize(labelSize);
         label.setMaximumSize(labelSize);
         label.setPreferredSize(labelSize);
         box.add(label);
         box.add(Box.createHorizontalStrut(horizontalOffset));
         box.add(assignTableButton);
         box.add(Box.createHorizontalGlue());
         add(box);

         add(Box.createVerticalStrut(6));

         box = Box.createHorizontalBox();
         box.setMinimumSize(boxSize);
         box.setMaximumSize(boxSize);
         box.setPreferredSize(boxSize);
         box.add(Box.createHorizontalStrut(indent));
         label = new JLabel("Structure");
         label.setMinimumSize(labelSize);
         label.setMaximumSize(labelSize);
         label.setPreferredSize(labelSize);
         box.add(label);
         box.add(Box.createHorizontalStrut(horizontalOffset));
         box.add(structureButton);
         box.add(Box.createHorizontalGlue());
         add(box);
   
         add(Box.createVerticalStrut(12));
      }

      add(new JSeparator(SwingConstants.HORIZONTAL));
      add(Box.createVerticalStrut(6));
   }

   protected void updateCachedState() {

      // The cached nodes are cleared first, so an early return leaves them null rather than
      // holding nodes from an earlier study.
      viewNodes  = null;
      peakFileNode  = null;
      nmrDataNode   = null;
      forAllProjects = true;

      if (null == filesNode) {
         return;
      }

      // The code needs filesNode to have a "Studies" child, because its child count is read
      // without a null check.
      NamedNode studiesNode = filesNode.getChildWithName("Studies");
      // Only the first study under "Studies" is used. With no studies, studyNode is null and the
      // method returns after the property-node children below are set up.
      NamedNode studyNode   = (0 == studiesNode.getChildCount()) ? null : (NamedNode) studiesNode.getFirstChild();

      // Missing "NMR Data File" and "Peak-Pick" children are created under propertyNode, using the
      // property node's parent class, so later code finds them.
      if (null != propertyNode) {
         nmrDataNode = propertyNode.getChildWithName("NMR Data File");
         if (null == nmrDataNode) {
            nmrDataNode =
                   propertyNode.createNamedNode(masterModel,
                                                "NMR Data File",
                                                propertyNode.getParentNodeClass(),
                                                false);
         }
         peakFileNode = propertyNode.getChildWithName("Peak-Pick");
         if (null == peakFileNode) {
            peakFileNode =
                   propertyNode.createNamedNode(masterModel,
                                                "Peak-Pick",
                                                propertyNode.getParentNodeClass(),
                                                false);
         }
      }

      // Without a study, viewNodes stays null. importProperties then leaves autoZoom unchanged,
      // and exportProperties does not store it.
      if (null == studyNode) {
         return;
      }

      NamedNode propertiesNode = studyNode.getChildWithName("Properties");
      NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
      // The lookup stops at the first missing level. For example, with no "Linked" node,
      // defaultNode becomes null and viewNodes stays null.
      NamedNode linkedNode = (null == graphicsNode) ? null : graphicsNode.getChildWithName("Linked");
      NamedNode defaultNode  = (null == linkedNode) ? null : linkedNode.getChildWithName("Default");
      if (null == defaultNode) {
         return;
      }
      // The canvas views of the study's Properties/Graphics/Linked/Default tree, as the experiment
      // editor caches them (a paired-jump view among them keeps usesPairedJump on OK).
      NamedNode windowViews = defaultNode.getChildWithName("windowViews");
      viewNodes = canvasViewNodes(windowViews);

   }

   /**
    * The auto-zoom state comes from the first view node only, and it defaults to true when that
    * node has no "autoZoomEnabled" meta data.
    */
   protected void importProperties() {
      if ((null != viewNodes) && (0 != viewNodes.length) && (null != viewNodes[0])) {
         boolean autoZoomEnabled = viewNodes[0].getBooleanMetaData("autoZoomEnabled", true);
         autoZoom.setSelected(autoZoomEnabled);
      }

      if ((null == useProperties)    ||
          (null == propertyNode)     ||
          (null == moleculeButton)   ||
          (null == assignTableButton) ||
          (null == structureButton)) {
         return;
      }

      // Here the study node is resolved through the master model from filesNode. updateCachedState
      // instead takes the first child of "Studies".
      NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
      if (null == studyNode) {
         return;
      }
      NamedNode propNode = studyNode.getChildWithName("Properties");
      if (null == propNode) {
         return;
      }

      // A study whose Properties node has no "useProperties" entry loads with the check box
      // cleared.
      boolean useProp = propNode.getBooleanMetaData("useProperties", false);
      useProperties.setSelected(useProp);
      String value;
      // Each entity's "name" property becomes the text of its button. A null or empty name
      // restores the button's default label through its setter.
      NamedNode node = propertyNode.getChildWithName("Molecule");
      if (null != node) {
         value = (String) node.getProperty("name");
         setMoleculeButtonText(value);
      }

      node = propertyNode.getChildWithName("Assign Table");
      if (null != node) {
         value = (String) node.getProperty("name");
         setAssignTableButtonText(value);
      }

      node = propertyNode.getChildWithName("Structure");
      if (null != node) {
         value = (String) node.getProperty("name");
         setStructureButtonText(value);
      }

      // This runs after the button texts are set, because a newly created ShowEntityPanel is built
      // from the button's current text.
      updateButtonActions();
   }

   protected void exportProperties() {

      if (null == propertyNode) {
         return;
      }

      NamedNode studyNode = masterModel.fileNodeToStudyNode(filesNode);
      if (null == studyNode) {
         return;
      }
      NamedNode propNode = studyNode.getChildWithName("Properties");
      if (null == propNode) {
         return;
      }
      // The flag is stored on the study's Properties node, not on propertyNode, so every
      // experiment of the study reads the same value back.
      propNode.putMetaData("useProperties", useProperties.isSelected());

      if ((null != viewNodes) && (0 != viewNodes.length)) {
         // The one auto-zoom state is written to every non-null view node, although
         // importProperties reads only the first.
         for (int i = 0; i < viewNodes.length; i++) {
            if (null != viewNodes[i]) {
               viewNodes[i].putMetaData("autoZoomEnabled",
                                        autoZoom.isSelected());
            }
         }
      }
   }

   public void updateContainer() {

      // If any widget is not yet created, or no property node is set, the refresh is skipped. This
      // keeps calls made during construction from throwing.
      if ((null == propertyNode) ||
          (null == expNameField) ||
          (null == nmrDataButton) ||
          (null == expTypePanel) ||
          (null == peakButton) ||
          (null == contourLevelPanel) ||
          (null == extremaPanel) ||
          (null == configFileField)) {
         return;
      }

      // Muting stops the item events fired by the setText and setSelected calls below from marking
      // the panel modified.
      listenerMuted = true;

      importConfigFile();

      super.updateContainer();

      // Muted again before importProperties, whose setSelected calls fire item events.
      listenerMuted = true;

      importProperties();

      // Cleared after all imports, so values loaded from the nodes do not count as user edits.
      setModified(false);

      // The returned report is discarded. The call runs for its side effect of turning invalid
      // entity buttons red, and it checks the widgets rather than the stored nodes.
      identifyBadSettings(false);

      listenerMuted = false;
   }

   /**
    *  Update all settings into associated property node.
    */
   public void saveProperties() {

      if ((null == propertyNode) ||
          (null == expNameField) ||
          (null == nmrDataButton) ||
          (null == expTypePanel) ||
          (null == peakButton) ||
          (null == contourLevelPanel) ||
          (null == extremaPanel) ||
          (null == configFileButton)) {
         return;
      }

      // The superclass settings are saved first, then the config file and this panel's own
      // properties, and the change event is fired last.
      super.saveProperties();

      exportConfigFile();
      exportProperties();

      NamedNode studyNode = masterModel.getRootStudyNode(propertyNode);

      // Listeners learn of the change with both the experiment's property node and its root study
      // node.
      masterModel.fireExperimentsChanged(MasterModel.EXPERIMENTS, propertyNode, studyNode);

      setModified(false);
   }

   protected void importConfigFile() {
      if ((null == filesNode) || (null == configFileField)) {
         return;
      }

      // The config file field shows the study's file, and exportConfigFile names the node and its
      // file after the field's file.
      configFileField.setText(StudyConfigurationPanel.studyFileText(filesNode));
   }

   protected void exportConfigFile() {
      if ((null == filesNode) || (null == configFileField)) {
         return;
      }

      // This writes the field's text back as the study file of filesNode. It is the counterpart of
      // importConfigFile.
      StudyConfigurationPanel.setStudyFile(filesNode, configFileField.getText());
   }

   /**
    * After the superclass import, the comment field is overwritten with the "comment" meta data of
    * filesNode.
    */
   protected void importComment() {
      super.importComment();

      if (null == filesNode) {
         return;
      }

      comment.setText((String)filesNode.getMetaData("comment"));
   }

   /**
    * The comment is stored on filesNode as well, after the superclass export.
    */
   protected void exportComment() {
      super.exportComment();

      if (null == filesNode) {
         return;
      }

      filesNode.putMetaData("comment", comment.getText());
   }

   public String getMoleculeButtonText() {
      return moleculeButton.getText();
   }

   /**
    * An empty or null name falls back to "Set Molecule", the button's initial text, so the button
    * is never blank.
    */
   public void setMoleculeButtonText(String newValue) {
      if ((null == newValue) || (0 == newValue.length())) {
         newValue = "Set Molecule";
      }
      moleculeButton.setText(newValue);
   }

   public String getAssignTableButtonText() {
      return assignTableButton.getText();
   }

   public void setAssignTableButtonText(String newValue) {
      if ((null == newValue) || (0 == newValue.length())) {
         newValue = "Set AssignTable";
      }
      assignTableButton.setText(newValue);
   }

   public String getStructureButtonText() {
      return structureButton.getText();
   }

   public void setStructureButtonText(String newValue) {
      if ((null == newValue) || (0 == newValue.length())) {
         newValue = "Set Structure";
      }
      structureButton.setText(newValue);
   }

   /**
    * Each entity button's action is pointed at a one-element array holding the current
    * propertyNode. Actions that do not implement WithTreeNodeArray are left unchanged.
    */
   protected void updatePropertyActionNodes() {
      if (null == propertyNode) {
         return;
      }

      NamedNode [] nodes = {propertyNode};

      Action action;

      action = moleculeButton.getAction();
      if (action instanceof WithTreeNodeArray) {
         ((WithTreeNodeArray)action).setTreeNodes(nodes);
      }

      action = assignTableButton.getAction();
      if (action instanceof WithTreeNodeArray) {
         ((WithTreeNodeArray)action).setTreeNodes(nodes);
      }

      action = structureButton.getAction();
      if (action instanceof WithTreeNodeArray) {
         ((WithTreeNodeArray)action).setTreeNodes(nodes);
      }
   }

   /**
    * This enables the three entity buttons to match the check box. It then mirrors the same flag
    * as "useAssignments" on the "Assigner" child, if that child exists.
    */
   protected void updatePropertyButtons() {
      if ((null == useProperties)     ||
          (null == moleculeButton)    ||
          (null == assignTableButton) ||
          (null == structureButton)) {
         return;
      }

      boolean propEnabled = useProperties.isSelected();

      moleculeButton.setEnabled(propEnabled);
      assignTableButton.setEnabled(propEnabled);
      structureButton.setEnabled(propEnabled);

      // The value is autoboxed to Boolean so it can be stored as a node property.
      Boolean useAssignments = propEnabled;
      if (null != propertyNode) {
         NamedNode assignerNode = propertyNode.getChildWithName("Assigner");
         if (null != assignerNode) {
            assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
         }
      }

      updatePropertyActionNodes();
   }

   /**
    * Each button gets a ShowEntityPanel only when it has no action yet, so repeated calls
    * configure the same action object. The action then receives its entity type, the property node
    * and the master model. The master model is passed only when it is not null.
    */
   protected void updateButtonActions() {

      super.updateButtonActions();

      if ((null == propertyNode) ||
          (null == moleculeButton) || (null == assignTableButton) ||
          (null == structureButton)) {
         return;
      }

      Action action = null;
      NamedNode [] nodes = {propertyNode};

      action = moleculeButton.getAction();
      if (null == action) {
         // The action is created from the button's current text. Swing's setAction takes the
         // button's text from the action, so the label is preserved.
         action = new ShowEntityPanel(moleculeButton.getText());
         moleculeButton.setAction(action);
      }
      if (action instanceof WithTypeName) {
         ((WithTypeName)action).setTypeName(MasterModel.MOLECULES);
      }
      if (action instanceof WithTreeNodeArray) {
         ((WithTreeNodeArray)action).setTreeNodes(nodes);
      }
      if ((null != masterModel) && (action instanceof WithMasterModel)) {
         ((WithMasterModel)action).setMasterModel(masterModel);
      }

      action = assignTableButton.getAction();
      if (null == action) {
         action = new ShowEntityPanel(assignTableButton.getText());
         assignTableButton.setAction(action);
      }
      if (action instanceof WithTypeName) {
         ((WithTypeName)action).setTypeName(MasterModel.ASSIGNTABLES);
      }
      if (action instanceof WithTreeNodeArray) {
         ((WithTreeNodeArray)action).setTreeNodes(nodes);
      }
      if ((null != masterModel) && (action instanceof WithMasterModel)) {
         ((WithMasterModel)action).setMasterModel(masterModel);
      }

      action = structureButton.getAction();
      if (null == action) {
         action = new ShowEntityPanel(structureButton.getText());
         structureButton.setAction(action);
      }
      if (action instanceof WithTypeName) {
         ((WithTypeName)action).setTypeName(MasterModel.STRUCTURES);
      }
      if (action instanceof WithTreeNodeArray) {
         ((WithTreeNodeArray)action).setTreeNodes(nodes);
      }
      if ((null != masterModel) && (action instanceof WithMasterModel)) {
         ((WithMasterModel)action).setMasterModel(masterModel);
      }

      // The enabled state is applied last, after every action has been installed and configured.
      updatePropertyButtons();
   }

   public void itemStateChanged(ItemEvent event) {

      // The superclass handles the event first. Muted events then stop here, so loading values
      // does not set the modified flag.
      super.itemStateChanged(event);

      if ((listenerMuted == true) ||
          (null == event)         ||
          (null == useProperties)) {
         return;
      }

      Object source = event.getSource();
      // Only the 'Use Properties' box changes which buttons are enabled. Every unmuted event still
      // marks the panel modified and reruns the validation.
      if (source == useProperties) {
         updatePropertyButtons();
      }

      setModified(true);

      identifyBadSettings(false);
   }

   public void clearSettingsMarkups() {

      super.clearSettingsMarkups();

      // Only the molecule and assign table buttons are reset to black, since only those two are
      // ever turned red in this class.
      if ((null == moleculeButton) ||
          (null == assignTableButton))  {
         return;
      }

      moleculeButton.setForeground(Color.black);
      assignTableButton.setForeground(Color.black);
   }

   /**
    * With no argument, validation reads the saved node values rather than the widgets.
    */
   public String identifyBadSettings() {
      return identifyBadSettings(true);
   }

   /**
    * When true, the flag and entity names are read from the stored nodes through the master model.
    * When false, they are read from the check box and button texts. If no root study or Properties
    * node exists, the widgets are used. The method returns null when nothing is wrong.
    */
   public String identifyBadSettings(boolean usePropertyNode) {
      String buff =  super.identifyBadSettings(usePropertyNode);

      if ((null == moleculeButton) ||
          (null == assignTableButton))  {
         return buff;
      }

      boolean badSettings = false;            
      StringBuilder details = new StringBuilder();
      // Text from the superclass means it already found problems. That text comes first, and the
      // report is returned even if the properties pass.
      if (null != buff) {
         badSettings = true;
         details.append(buff);
      }
      // This heading is always appended, but it is returned only if some problem was found.
      details.append("<html><br>Problems with Properties<br>");


      NamedNode propertiesNode = null;
      NamedNode studyNode = masterModel.getRootStudyNode(propertyNode);
      if (null != studyNode) {
         propertiesNode = studyNode.getChildWithName("Properties");
      }

      if ((null == studyNode) ||
          (null == propertiesNode)) {
         usePropertyNode = false;
      }

      boolean useProps = false;
      if (usePropertyNode == true) {
         useProps = propertiesNode.getBooleanMetaData("useProperties", false);
      }
      else {
         useProps = useProperties.isSelected();
      }
      if (useProps == true) {
         String moleculeName    = null;
         String assignTableName = null;
         // With this flag, the subheading is written once. For example, if both the molecule and
         // the assign table are invalid, the report gets one 'Missing/Invalid' line followed by
         // two 'not Valid' lines.
         boolean writeUsePropSelected = true;

         if ((usePropertyNode == true) && (null != propertyNode)) {
            moleculeName = 
                 masterModel.expNameToPropertyName(propertyNode, MasterModel.MOLECULES);
            assignTableName = 
                 masterModel.expNameToPropertyName(propertyNode, MasterModel.ASSIGNTABLES);
         }
         else {
            moleculeName    = getMoleculeButtonText();
            assignTableName = getAssignTableButtonText();
         }
         if (false == masterModel.isValidProperty(moleculeName,
                                                  MasterModel.MOLECULES,
                                                  studyNode)) {
            badSettings = true;
            if (writeUsePropSelected == true) {
               details.append("<br>Missing/Invalid Settings required by 'Use Properties':<br>");
               writeUsePropSelected = false;
            }
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Molecule is not Valid<br>");
            // The red colour stays until clearSettingsMarkups resets it.
            moleculeButton.setForeground(Color.red);
         }

         if (false == masterModel.isValidProperty(assignTableName,
                                                  MasterModel.ASSIGNTABLES,
                                                  studyNode)) {
            badSettings = true;
            if (writeUsePropSelected == true) {
               details.append("<br>Missing/Invalid Settings required by 'Use Properties':<br>");
               writeUsePropSelected = false;
            }
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Assign Table is not Valid<br>");
            details.append("<br>");
            assignTableButton.setForeground(Color.red);
         }
      }
      // For example, suppose useProps is true and only the molecule fails. The result is the
      // heading, the subheading, 'Molecule is not Valid', and then these Fix/Ignore instructions,
      // closed by the html end tag.
      if (badSettings == true) {
         details.append("Select <b>Fix</b> to re-show and Edit Study Panel<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br>");
         details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
         details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings<br>");
         details.append("</html>");
         return details.toString();
      }
      return null;
   }

   public boolean checkSettingsOK() {
      // The check reads the stored node values. A null report means every setting passed, so no
      // dialog is shown.
      String text = identifyBadSettings(true);
      if (null == text) {
         return true;
      }
      String title = "Missing/Invalid Properties"; 
      String [] options = { "Fix", "Ignore" };
      Dimension compSize  = new Dimension(500, 240);
      // The dialog offers Fix and Ignore, with Fix as the default, at a size of 500 x 240. An OK
      // result is treated as Fix, so false is returned to keep the user on the edit panel.
      if (AGuiBox.questionReturnsOK(text, title, options, "Fix", null, true, 25, compSize)) {
         return false; // fix, return to edit panel
      }
      return true; // return with non-ok settings
   }

}
