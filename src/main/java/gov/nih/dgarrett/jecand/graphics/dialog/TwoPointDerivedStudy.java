/*
 * Edits a two-point derived-value study in a vertical Swing panel: a study name, a comment, NMR
 * data buttons in reference and test columns over two time rows, a delta-time value with units, a
 * peak interpolator choice, auto-zoom, an optional view-region sub-panel, molecule, assign table
 * and structure buttons, and the series model. updateContainer pulls values from the tree into the
 * widgets: the table node's seriesModel child, the group node's experiment children, the
 * "ViewPeaks@Canvas" view under the SOS node's "windowViews", and the study's "Properties" node.
 * saveProperties writes the widget values back to the same nodes. updateDataButtonActions fills
 * the shared refExps, testExps and allExps arrays, which the property button actions,
 * updatePropertyButtons and identifyBadSettings then read. The cached nodes must be refreshed
 * before any import or export, and listenerMuted is held while widgets are filled so item events
 * don't write back half-loaded state.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowNMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.AbstractNode;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;
import gov.nih.dgarrett.jecand.graphics.tree.WithTypeName;
import gov.nih.dgarrett.jecand.script.PythonProfileTableWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class TwoPointDerivedStudy extends DerivedValueStudyPanel implements ConfirmSettings, ItemListener, WithGroupNode {

  /**
   * This class never assigns this array; the "Rate Models" row is laid out only when it holds at
   * least two buttons.
   */
  protected JButton[] rateModelButtons = null;

  /**
   * Decides whether the layout shows the sameDeltaTime check box and the test delta-time field,
   * and whether exportModel writes the sameDeltaTime metadata.
   */
  protected boolean twoDeltaTimes = true;
  protected JCheckBox sameDeltaTime = new JCheckBox("Same delta-T");
  /**
   * Takes locale-formatted numbers. The value is shown in the unit chosen by unitSelector, and
   * exportModel converts it back to seconds before storing it.
   */
  protected JFormattedTextField refDeltaTimeField = new JFormattedTextField(NumberFormat.getInstance());
  protected JFormattedTextField testDeltaTimeField = new JFormattedTextField(NumberFormat.getInstance());
  /**
   * Only "S" counts as seconds; importModel and exportModel treat any other selection, "mS"
   * included, as milliseconds.
   */
  protected JComboBox unitSelector = new JComboBox(new String[]{"mS", "S"});
  protected JLabel t1_Label = new JLabel("At Time(t2)");
  /**
   * Holds the "ViewPeaks@Canvas" child of the SOS node's "windowViews" node. It is null when
   * either node is missing, and then the interpolate action is never wired and importProperties
   * does nothing.
   */
  protected NamedNode viewNode = null;
  /**
   * Interpolator for the first experiment. The next field holds the one for every later
   * experiment. Both are passed to the NMR experiment actions and the interpolator panel, and both
   * are replaced when that panel is confirmed or when importProperties finds them on the view
   * node.
   */
  protected String initInterpName = "3 Point Parabola";
  protected String ensuingInterpName = "Same Position";
  protected JLabel interpolateLabel = new JLabel("Peak Interpolate");
  protected JButton interpolateButton = new JButton(initInterpName + " -- " + ensuingInterpName);
  protected JCheckBox autoZoom = new JCheckBox("Enable Residue Jump AutoZoom");
  /**
   * Built by initPropertyPanelNodes from the view node's "baseRegion" child, or set from outside.
   * While it is null, saveProperties saves nothing and identifyBadSettings returns null.
   */
  protected PropertyPanel baseRegionPanel = null;
  protected JCheckBox useProperties = new JCheckBox("Use Properties");
  /**
   * Filled by updateDataButtonActions: the first two group children here, the later children in
   * testExps (two-column mode only), and every child in allExps at the same index as its data
   * button.
   */
  protected NamedNode[] refExps = null;
  protected NamedNode[] testExps = null;
  protected NamedNode[] allExps = null;
  protected JCheckBox sameProperties = new JCheckBox("Same Properties");
  protected JLabel moleculeLabel = new JLabel("Molecule");
  protected JButton moleculeRefButton = new JButton("Set Molecule");
  protected JButton moleculeTestButton = new JButton("Set Molecule");
  protected JLabel assignTableLabel = new JLabel("Assign Table");
  protected JButton assignTableRefButton = new JButton("Set AssignTable");
  protected JButton assignTableTestButton = new JButton("Set AssignTable");
  protected JLabel structureLabel = new JLabel("Structure");
  protected JButton structureRefButton = new JButton("Set Structure");
  protected JButton structureTestButton = new JButton("Set Structure");

  /**
   * This <code>ShowInterpPanel</code> is used internally 
   * as an Action to Show the Interpolators Series Panel 
   * after easy extra configuration of the Panel.
   */
  protected class ShowInterpPanel extends ShowPanel implements Action {

    protected String panelClassName = null;
    protected String title = null;
    protected NamedNode treeNode = null;
    protected MasterModel masterModel = null;
    protected String projectName = null;
    protected boolean checkPanelForErrors = false;
    protected String errorTitle = "Error(s) from previous Panel";
    protected Action okAction = null;
    /**
     * Passed to each PeakInterpSeriesPanel this action opens. The default is false.
     */
    protected boolean useAveragePosition = false;

    public ShowInterpPanel() {
      super();
    }

    public ShowInterpPanel(String name) {
      super(name);
    }

    @Override
    protected void initPropertyPanel(PropertyPanel propertyPanel, ActionEvent menuAction) {
      // With no panel there is nothing to set up, so even the parent initialisation is skipped.
      if (null == propertyPanel) {
        return;
      }
      super.initPropertyPanel(propertyPanel, menuAction);
      // Only the series panel is given the outer panel's current interpolator names, so the dialog
      // opens on the choice already made.
      if (propertyPanel instanceof PeakInterpSeriesPanel) {
        PeakInterpSeriesPanel seriesPanel = (PeakInterpSeriesPanel) propertyPanel;
        seriesPanel.setUseAveragePosition(useAveragePosition);
        seriesPanel.setInitInterpChooserValue(initInterpName);
        seriesPanel.setEnsuingInterpChooserValue(ensuingInterpName);
      }
    }

    public void setUseAveragePosition(boolean value) {
      useAveragePosition = value;
    }

    public boolean isUseAveragePosition() {
      return useAveragePosition;
    }
  }

  
  public TwoPointDerivedStudy() {
    // The convenience constructors all delegate to the full one, defaulting to a vertical box
    // axis, no property node and a top-level SOS.
    this(BoxLayout.Y_AXIS, (NamedNode)null, true);
  }

  public TwoPointDerivedStudy(boolean sosIsTopLevel) {
    this(BoxLayout.Y_AXIS, (NamedNode)null, sosIsTopLevel);
  }

  public TwoPointDerivedStudy(int axis) {
    this(axis, (NamedNode)null, true);
  }

  public TwoPointDerivedStudy(NamedNode propertyNode) {
    this(BoxLayout.Y_AXIS, propertyNode, true);
  }

  public TwoPointDerivedStudy(int axis, NamedNode propertyNode, boolean sosIsTopLevel) {
    super(axis, propertyNode, sosIsTopLevel);
    // Marks the series type as two-point before any import reads it.
    seriesTypeValue.setText(ExpSeriesStudyPanel.TWOPOINT);
    dataLabel = new JLabel("NMR Data Exps");
    t0_Label = new JLabel("At Time(t1)");
    // Runs before the item listeners are added, so setting the default check box states does not
    // call itemStateChanged on this panel.
    setDefaultActions();
    useProperties.addItemListener(this);
    sameProperties.addItemListener(this);
    sameDeltaTime.addItemListener(this);
    // Every row box is 600 by 16 and every label column is 130 wide; the label height inherited
    // from the parent is kept.
    boxSize = new Dimension(600, 16);
    labelSize = new Dimension(130, labelSize.height);
  }

  @Override
  protected void setDefaultActions() {
    super.setDefaultActions();
    // Defaults to one shared delta time and one shared property set, with properties unused, so
    // all six property buttons start disabled.
    sameDeltaTime.setSelected(true);
    sameProperties.setSelected(true);
    useProperties.setSelected(false);
  }

  @Override
  protected void updateDataButtonActions() {
    // Skips the refresh when the buttons are not built yet, or when there are more buttons than
    // group children, because getChildAt(i) below needs a child for every button.
    if ((null == dataButton) || (null == groupNode) || (0 == dataButton.length) || (dataButton.length > groupNode.getChildCount())) {
      return;
    }
    // Two time points per column: children 0 and 1 form the reference column and the later
    // children fill the test column.
    int timePoints = 2;
    if ((refExps == null) || (refExps.length != timePoints)) {
      refExps = new NamedNode[timePoints];
    }
    // testExps is kept only in two-column mode. Later methods read null as "single column" and
    // skip every test-side action and check.
    if (show2Columns) {
      if ((testExps == null) || (testExps.length != timePoints)) {
        testExps = new NamedNode[timePoints];
      }
    } else {
      testExps = null;
    }
    // The array is reallocated only when the button count changes, so an action already holding it
    // sees the new contents.
    if ((allExps == null) || (allExps.length != dataButton.length)) {
      allExps = new NamedNode[dataButton.length];
    }
    for (int i = 0; i < dataButton.length; i++) {
      Action action = dataButton[i].getAction();
      // On the first pass each button gets an embedded ShowNMRExperimentPanel named after its
      // current text; later passes reuse it and only re-target it.
      if (null == action) {
        ShowNMRExperimentPanel showNMR = new ShowNMRExperimentPanel(dataButton[i].getText());
        showNMR.setStandAlone(false);
        dataButton[i].setAction(showNMR);
        action = (Action) showNMR;
      }
      if (action instanceof ShowNMRExperimentPanel) {
        ShowNMRExperimentPanel showNMR = (ShowNMRExperimentPanel) action;
        // The first experiment uses the initial interpolator and every later one uses the ensuing
        // one. The chooser inside the experiment panel is disabled, so the choice is made only
        // through interpolateButton.
        if (0 == i) {
          showNMR.setInterpolateText(initInterpName);
        } else {
          if (i > 0) {
            showNMR.setInterpolateText(ensuingInterpName);
          }
        }
        showNMR.setInterpolateEnabled(false);
      }
      NamedNode aNode = (NamedNode) groupNode.getChildAt(i);
      allExps[i] = aNode;
      updateAssignerNode(aNode.getChildWithName("Assigner"));
      // Example with four children in two-column mode: children 0 and 1 go to refExps[0] and
      // refExps[1], and children 2 and 3 go to testExps[0] and testExps[1].
      if (i < timePoints) {
        refExps[i] = aNode;
      } else {
        if (null != testExps) {
          testExps[i - timePoints] = aNode;
        }
      }
      // Each refresh re-binds the action to the experiment node now at index i, so reordered or
      // replaced children take effect.
      if (action instanceof WithNamedNode) {
        ((WithNamedNode) action).setTreeNode(aNode);
      }
    }
  }

  protected void updateInterpolateActions() {
    // The interpolator dialog edits the view node, so without one the button keeps no action.
    if ((null == viewNode) || (null == interpolateButton)) {
      return;
    }
    Action action = null;
    action = interpolateButton.getAction();
    // Created once. ShowInterpPanel opens PeakInterpSeriesPanel by class name and seeds it with
    // the current interpolator names.
    if (null == action) {
      ShowPanel showPanel = new ShowInterpPanel(interpolateButton.getText());
      showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpSeriesPanel");
      showPanel.setTitle("Peak Pick Options");
      interpolateButton.setAction(showPanel);
      // The panel that raised OK decides what happens. A series panel updates both interpolator
      // names, pushes them to the data button actions and saves its own properties. A single
      // interpolate panel only supplies the name shown on the button.
      showPanel.setOkAction(new AbstractAction(){
        public void actionPerformed(ActionEvent actionEvent) {
          String interpName = null;
          Object source = actionEvent.getSource();
          if (source instanceof PeakInterpSeriesPanel) {
            PeakInterpSeriesPanel panel = (PeakInterpSeriesPanel) source;
            initInterpName = panel.getInitInterpChooserValue();
            ensuingInterpName = panel.getEnsuingInterpChooserValue();
            interpName = panel.getInterpolatorName();
            updateDataButtonActions();
            panel.saveProperties();
          }
          if (source instanceof PeakInterpolatePanel) {
            PeakInterpolatePanel panel = (PeakInterpolatePanel) source;
            interpName = panel.getInterpolateChooserValue();
          }
          interpolateButton.setText(interpName);
        }
      });
      action = (Action) showPanel;
    }
    // Re-targeted on every call, so a changed view node or master model reaches the existing
    // action.
    if (action instanceof WithNamedNode) {
      ((WithNamedNode) action).setTreeNode(viewNode);
    }
    if ((null != masterModel) && (action instanceof WithMasterModel)) {
      ((WithMasterModel) action).setMasterModel(masterModel);
    }
  }

  protected void updatePropertyButtonActions() {
    // Every property button must exist, and so must the reference experiment array filled by
    // updateDataButtonActions.
    if ((null == moleculeRefButton) || (null == refExps)
        || (null == moleculeTestButton)
        || (null == assignTableRefButton)
        || (null == structureRefButton)
        || (null == assignTableTestButton)
        || (null == structureTestButton)) {
      return;
    }
    Action action = null;
    // Each of the six buttons follows the same steps: create a ShowEntityPanel on first use, set
    // its entity type, give it the experiment nodes it edits, and hand it the master model.
    action = moleculeRefButton.getAction();
    if (null == action) {
      action = (Action) new ShowEntityPanel(moleculeRefButton.getText());
      moleculeRefButton.setAction(action);
      // Once the action is attached, the button label is reset to the placeholder, whatever text
      // it held before.
      moleculeRefButton.setText("Set Molecule");
    }
    if (action instanceof WithTypeName) {
      ((WithTypeName) action).setTypeName(MasterModel.MOLECULES);
    }
    // The reference molecule action starts on the reference experiments only;
    // updatePropertyActionNodes, reached through updatePropertyButtons at the end, may widen it to
    // all experiments.
    if (action instanceof WithTreeNodeArray) {
      ((WithTreeNodeArray) action).setTreeNodes(refExps);
    }
    if ((null != masterModel) && (action instanceof WithMasterModel)) {
      ((WithMasterModel) action).setMasterModel(masterModel);
    }
    // Test-column actions are wired only in two-column mode, and they edit only the test
    // experiments.
    if (show2Columns && (null != testExps)) {
      action = moleculeTestButton.getAction();
      if (null == action) {
        action = (Action) new ShowEntityPanel(moleculeTestButton.getText());
        moleculeTestButton.setAction(action);
        moleculeTestButton.setText("Set Molecule");
      }
      if (action instanceof WithTypeName) {
        ((WithTypeName) action).setTypeName(MasterModel.MOLECULES);
      }
      if (action instanceof WithTreeNodeArray) {
        ((WithTreeNodeArray) action).setTreeNodes(testExps);
      }
      if ((null != masterModel) && (action instanceof WithMasterModel)) {
        ((WithMasterModel) action).setMasterModel(masterModel);
      }
    }
    action = assignTableRefButton.getAction();
    if (null == action) {
      action = (Action) new ShowEntityPanel(assignTableRefButton.getText());
      assignTableRefButton.setAction(action);
      assignTableRefButton.setText("Set AssignTable");
    }
    if (action instanceof WithTypeName) {
      ((WithTypeName) action).setTypeName(MasterModel.ASSIGNTABLES);
    }
    // The reference assign table and structure actions start on every experiment;
    // updatePropertyActionNodes later narrows them to the reference ones when the properties
    // differ.
    if (action instanceof WithTreeNodeArray) {
      ((WithTreeNodeArray) action).setTreeNodes(allExps);
    }
    if ((null != masterModel) && (action instanceof WithMasterModel)) {
      ((WithMasterModel) action).setMasterModel(masterModel);
    }
    if (show2Columns && (null != testExps)) {
      action = assignTableTestButton.getAction();
      if (null == action) {
        action = (Action) new ShowEntityPanel(assignTableTestButton.getText());
        assignTableTestButton.setAction(action);
        assignTableTestButton.setText("Set AssignTable");
      }
      if (action instanceof WithTypeName) {
        ((WithTypeName) action).setTypeName(MasterModel.ASSIGNTABLES);
      }
      if (action instanceof WithTreeNodeArray) {
        ((WithTreeNodeArray) action).setTreeNodes(testExps);
      }
      if ((null != masterModel) && (action instanceof WithMasterModel)) {
        ((WithMasterModel) action).setMasterModel(masterModel);
      }
    }
    action = structureRefButton.getAction();
    if (null == action) {
      action = (Action) new ShowEntityPanel(structureRefButton.getText());
      structureRefButton.setAction(action);
      structureRefButton.setText("Set Structure");
    }
    if (action instanceof WithTypeName) {
      ((WithTypeName) action).setTypeName(MasterModel.STRUCTURES);
    }
    if (action instanceof WithTreeNodeArray) {
      ((WithTreeNodeArray) action).setTreeNodes(allExps);
    }
    if ((null != masterModel) && (action instanceof WithMasterModel)) {
      ((WithMasterModel) action).setMasterModel(masterModel);
    }
    if (show2Columns && (null != testExps)) {
      action = structureTestButton.getAction();
      if (null == action) {
        action = (Action) new ShowEntityPanel(structureTestButton.getText());
        structureTestButton.setAction(action);
        structureTestButton.setText("Set Structure");
      }
      if (action instanceof WithTypeName) {
        ((WithTypeName) action).setTypeName(MasterModel.STRUCTURES);
      }
      if (action instanceof WithTreeNodeArray) {
        ((WithTreeNodeArray) action).setTreeNodes(testExps);
      }
      if ((null != masterModel) && (action instanceof WithMasterModel)) {
        ((WithMasterModel) action).setMasterModel(masterModel);
      }
    }
    // Runs last because it sets the enabled states and re-targets the reference actions, both of
    // which depend on the actions created above.
    updatePropertyButtons();
  }

  @Override
  protected void updateButtonActions() {
    // Data actions come first because they fill refExps, testExps and allExps, which the property
    // actions read.
    updateDataButtonActions();
    updateModelButtonAction();
    updatePropertyButtonActions();
  }
  
  @Override
  protected void addPropertyComponents() {
    // Layout needs the parent's core widgets; when any is missing nothing is added.
    if ((null == configFileButton)
        || (null == dataButton)
        || (null == studyChooser)
        || (null == studyValue)
        || (null == comment)
        || (null == refDeltaTimeField)) {
      return;
    }
    // With the 130-wide label column, singleColBuffer is 136. That spacer stands in for the absent
    // test column, so single-column rows keep the same widths.
    int columnOffset = 6;
    int singleColBuffer = labelSize.width + columnOffset;
    String warningText = warningLabel.getText();
    // The warning row appears only for non-empty text, centred and in red.
    if ((null != warningText) && (warningText.length() > 0)) {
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
    // The config file row is shown only when the parent enables it.
    if (showConfigFile) {
      Box aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      configFileButton.setHorizontalAlignment(SwingConstants.LEFT);
      aBox.add(configFileButton);
      aBox.add(Box.createHorizontalStrut(columnOffset));
      aBox.add(configFileField);
      add(aBox);
      add(Box.createVerticalStrut(6));
    }
    // Study chooser row; the chooser is fixed to the label column width.
    Box aBox = Box.createHorizontalBox();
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
    Dimension textSize = new Dimension(70, labelSize.height);
    // The SOS list row is laid out only when the parent asks for it.
    if (showSosList) {
      aBox = Box.createHorizontalBox();
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      sosListLabel.setMinimumSize(labelSize);
      sosListLabel.setMaximumSize(labelSize);
      sosListLabel.setPreferredSize(labelSize);
      aBox.add(sosListLabel);
      aBox.add(Box.createHorizontalStrut(columnOffset));
      aBox.add(sosListName);
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(6));
    }
    // Comment row. importModel and exportModel keep its text as "comment" metadata on the group
    // node.
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    JLabel aLabel = new JLabel("Comment");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(comment);
    add(aBox);
    add(Box.createVerticalStrut(6));
    // Series type row: the fixed two-point value and the sub-type chooser, whose value picks the
    // Python class in exportModel.
    aBox = Box.createHorizontalBox();
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    seriesTypeLabel.setMinimumSize(labelSize);
    seriesTypeLabel.setMaximumSize(labelSize);
    seriesTypeLabel.setPreferredSize(labelSize);
    seriesTypeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    aBox.add(seriesTypeLabel);
    aBox.add(Box.createHorizontalStrut(columnOffset));
    aBox.add(seriesTypeValue);
    aBox.add(Box.createHorizontalStrut(16));
    aBox.add(seriesSubTypeChooser);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(6));
    // Column header row; the Test label appears only with two columns, and a spacer takes its
    // place otherwise.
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
    aBox.add(refLabel);
    aBox.add(Box.createHorizontalStrut(3));
    aBox.add(Box.createHorizontalGlue());
    if (show2Columns) {
      aBox.add(Box.createHorizontalStrut(3));
      aBox.add(testLabel);
      aBox.add(Box.createHorizontalGlue());
    } else {
      aBox.add(Box.createHorizontalStrut(singleColBuffer));
    }
    add(aBox);
    add(Box.createVerticalStrut(4));
    // First time row: the reference button is dataButton[0]. The test cell shows dataButton[2] in
    // two-row mode when there are at least three buttons; otherwise it is a strut as wide as
    // button 0.
    aBox = Box.createHorizontalBox();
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
    aBox.add(dataButton[0]);
    aBox.add(Box.createHorizontalStrut(3));
    aBox.add(Box.createHorizontalGlue());
    if (show2Columns) {
      aBox.add(Box.createHorizontalStrut(3));
      if (show2Rows) {
        if (dataButton.length >= 3) {
          aBox.add(dataButton[2]);
        } else {
          aBox.add(Box.createHorizontalStrut(dataButton[0].getWidth()));
        }
      } else {
        aBox.add(Box.createHorizontalStrut(3) == null ? null : dataButton[1]);
      }
      aBox.add(Box.createHorizontalGlue());
    } else {
      aBox.add(Box.createHorizontalStrut(singleColBuffer));
    }
    add(aBox);
    add(Box.createVerticalStrut(4));
    // result unused; called for its side effects
    getSeriesSubType();
    // Second time row. With four buttons in two columns, the rows read [0] [2] and then [1] [3].
    if (show2Rows) {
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
      aBox.add(dataButton[1]);
      aBox.add(Box.createHorizontalStrut(3));
      aBox.add(Box.createHorizontalGlue());
      if (show2Columns) {
        aBox.add(Box.createHorizontalStrut(3));
        if (dataButton.length >= 4) {
          aBox.add(dataButton[3]);
        } else {
          aBox.add(Box.createHorizontalStrut(dataButton[0].getWidth()));
        }
        aBox.add(Box.createHorizontalGlue());
      } else {
        aBox.add(Box.createHorizontalStrut(singleColBuffer));
      }
      add(aBox);
      add(Box.createVerticalStrut(6));
    }
    // The "Rate Models" row needs the first two buttons of rateModelButtons.
    if ((null != rateModelButtons) && (rateModelButtons.length >= 2)) {
      aBox = Box.createHorizontalBox();
      aBox.add(Box.createHorizontalStrut(indent));
      aBox.setMinimumSize(boxSize);
      aBox.setMaximumSize(boxSize);
      aBox.setPreferredSize(boxSize);
      aLabel = new JLabel("Rate Models");
      aLabel.setMinimumSize(labelSize);
      aLabel.setMaximumSize(labelSize);
      aLabel.setPreferredSize(labelSize);
      aLabel.setHorizontalAlignment(SwingConstants.LEFT);
      aBox.add(aLabel);
      aBox.add(Box.createHorizontalStrut(horizontalOffset));
      aBox.add(Box.createHorizontalGlue());
      aBox.add(rateModelButtons[0]);
      aBox.add(Box.createHorizontalStrut(3));
      aBox.add(Box.createHorizontalGlue());
      aBox.add(rateModelButtons[1]);
      aBox.add(Box.createHorizontalGlue());
      add(aBox);
      add(Box.createVerticalStrut(4));
    }
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    // The time label and unit selector share a box 60 wider than the label column, 190 with the
    // default 130.
    Dimension labelBoxSize = new Dimension(labelSize.width + 60, labelSize.height);
    Box labelBox = Box.createHorizontalBox();
    labelBox.setMinimumSize(labelBoxSize);
    labelBox.setMaximumSize(labelBoxSize);
    labelBox.setPreferredSize(labelBoxSize);
    timeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    labelBox.add(Box.createHorizontalStrut(indent));
    labelBox.add(timeLabel);
    labelBox.add(Box.createHorizontalStrut(6));
    labelBox.add(unitSelector);
    aBox.add(labelBox);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(Box.createHorizontalGlue());
    // add delta-time field
    textSize = new Dimension(80, labelSize.height);
    // Both delta-time fields take the label size, 130 wide.
    refDeltaTimeField.setMinimumSize(labelSize);
    refDeltaTimeField.setMaximumSize(labelSize);
    refDeltaTimeField.setPreferredSize(labelSize);
    aBox.add(refDeltaTimeField);
    aBox.add(Box.createHorizontalStrut(3));
    aBox.add(Box.createHorizontalGlue());
    // The test delta-time field sits beside the check box that disables it (see
    // updateTestDeltaTime); without twoDeltaTimes a spacer keeps the alignment.
    if (twoDeltaTimes) {
      aBox.add(sameDeltaTime);
      aBox.add(Box.createHorizontalStrut(3));
      testDeltaTimeField.setMinimumSize(labelSize);
      testDeltaTimeField.setMaximumSize(labelSize);
      testDeltaTimeField.setPreferredSize(labelSize);
      aBox.add(testDeltaTimeField);
      aBox.add(Box.createHorizontalGlue());
    } else {
      aBox.add(Box.createHorizontalStrut(singleColBuffer));
    }
    add(aBox);
    add(Box.createVerticalStrut(6));
    // Interpolator row. The button text shows the current interpolator name and its action opens
    // the interpolator dialog.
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
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(autoZoom);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(6));
    // The view-region section is laid out only when a region panel exists, so
    // initPropertyPanelNodes must run before buildPanel for it to appear.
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
    add(new JSeparator(JSeparator.HORIZONTAL));
    // add Property stuff
    add(Box.createVerticalStrut(6));
    // "Same Properties" is shown only with two columns, since with one column there is no test set
    // to differ.
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aBox.add(useProperties);
    aBox.add(Box.createHorizontalStrut(12));
    if (show2Columns) {
      aBox.add(sameProperties);
    }
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(6));
    // Molecule, assign table and structure rows follow the same pattern: a reference button, then
    // either a test button or a spacer the width of a column.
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
    aBox.add(moleculeRefButton);
    aBox.add(Box.createHorizontalStrut(3));
    if (show2Columns) {
      aBox.add(Box.createHorizontalGlue());
      aBox.add(Box.createHorizontalStrut(3));
      aBox.add(moleculeTestButton);
    } else {
      aBox.add(Box.createHorizontalStrut(singleColBuffer));
    }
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
    aBox.add(assignTableRefButton);
    aBox.add(Box.createHorizontalStrut(3));
    if (show2Columns) {
      aBox.add(Box.createHorizontalGlue());
      aBox.add(Box.createHorizontalStrut(3));
      aBox.add(assignTableTestButton);
    } else {
      aBox.add(Box.createHorizontalStrut(singleColBuffer));
    }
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
    aBox.add(structureRefButton);
    aBox.add(Box.createHorizontalStrut(3));
    if (show2Columns) {
      aBox.add(Box.createHorizontalGlue());
      aBox.add(Box.createHorizontalStrut(3));
      aBox.add(structureTestButton);
    } else {
      aBox.add(Box.createHorizontalStrut(singleColBuffer));
    }
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(6));
    // add model stuff
    add(Box.createVerticalStrut(10));
    add(new JSeparator(JSeparator.HORIZONTAL));
    add(Box.createVerticalStrut(10));
    // Series model row; modelButton is coloured red by identifyBadSettings when the model panel
    // reports problems.
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aLabel = new JLabel("Series Model");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(aLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(modelButton);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(6));
    aBox = Box.createHorizontalBox();
    aBox.setMinimumSize(boxSize);
    aBox.setMaximumSize(boxSize);
    aBox.setPreferredSize(boxSize);
    aLabel = new JLabel("Results in File");
    aLabel.setMinimumSize(labelSize);
    aLabel.setMaximumSize(labelSize);
    aLabel.setPreferredSize(labelSize);
    aBox.add(Box.createHorizontalStrut(indent));
    aBox.add(aLabel);
    aBox.add(Box.createHorizontalStrut(horizontalOffset));
    aBox.add(outFileLabel);
    aBox.add(Box.createHorizontalGlue());
    add(aBox);
    add(Box.createVerticalStrut(6));
  }

  @Override
  protected void updateCachedNodes() {
    // viewNode is cleared before the lookup so a view from an earlier SOS node is not kept when
    // the new one lacks it.
    super.updateCachedNodes();
    viewNode = null;
    NamedNode windowViews = null;
    if (null != sosNode) {
      windowViews = sosNode.getChildWithName("windowViews");
      if (null != windowViews) {
        viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
      }
    }
  }

  protected void updateDimensions() {
    // Sizes are pushed only to a region panel that exists; setBaseRegionPanel calls this again for
    // a panel set later.
    if (null == baseRegionPanel) {
      return;
    }
    baseRegionPanel.setBoxSize(boxSize);
    baseRegionPanel.setLabelSize(labelSize);
  }

  protected void initPropertyPanelNodes() {
    // Needs both nodes. The region panel is built only when the view node has a "baseRegion"
    // child, and it is embedded rather than stand-alone.
    if ((null == propertyNode) || (null == sosNode)) {
      return;
    }
    NamedNode windowViews = sosNode.getChildWithName("windowViews");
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

  public void updateContainer() {
    // Import needs the property node, the group node and the parent's core widgets; when any is
    // missing the widgets stay as they are.
    if ((null == propertyNode)
        || (null == configFileButton)
        || (null == configFileField)
        || (null == studyChooser)
        || (null == studyValue)
        || (null == comment)
        || (null == groupNode)) {
      return;
    }
    // Muting stops itemStateChanged from writing flags back to the tree or marking the panel
    // modified while values are loaded.
    listenerMuted = true;

    updateCachedNodes();
    importSeries();
    // Refreshed again after importSeries, so the later imports read the nodes as they stand after
    // it.
    updateCachedNodes();
    importConfigFile();
    updateStudyNameValue();
    importModel();
    importOutFile();
    // importData rebuilds the data buttons and runs updateButtonActions, which fills the
    // experiment arrays. It runs before importProperties, which re-targets those actions and sets
    // the property buttons.
    importData();
    importProperties();
    if (null != baseRegionPanel) {
      baseRegionPanel.updateContainer();
    }

    // Loading is not an edit, so the modified flag is cleared before listening resumes. The panel
    // is then checked so any problems are shown in red at once.
    setModified(false);
    listenerMuted = false;
    identifyBadSettings(false);
  }

  public void saveProperties() {
    // Without the region panel or the model panel nothing is saved, not even by the parent class.
    if ((null == propertyNode) || (null == baseRegionPanel) || (null == modelPanel)) {
      return;
    }
    updateCachedNodes();
    // exportStudyName renames the table and SOS nodes before the projects, series and model are
    // written under them.
    exportConfigFile();
    exportStudyName();
    exportProjects();
    exportSeries();
    exportModel();
    exportProperties();
    modelPanel.ensurePropertiesSaved();
    baseRegionPanel.saveProperties();
    // The region panel is told the current project names after saving, one per experiment.
    if (baseRegionPanel instanceof ViewRegionPanel) {
      ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
    }
    super.saveProperties();
  }

  /**
   * This method copies the group name onto the table node, the 
   * SOS node and the 'Linked' and property type nodes of every 
   * experiment in the group, creating the property type node 
   * where it is missing.
   */
  protected void exportStudyName() {
    if (null == groupNode) {
      return;
    }
    String groupName = groupNode.getName();
    if (null == groupName) {
      return;
    }
    // The table node is renamed only when its name differs from the group name.
    if ((null != tableNode) && (null != groupName) && !groupName.equals(tableNode.getName())) {
      tableNode.setName(groupName);
    }
    if ((null != groupName) && (null != sosNode)) {
      sosNode.setName(groupName);
    }
    int dataCount = groupNode.getChildCount();
    NamedNode dataNode = null;
    NamedNode aNode = null;
    // The property type name comes from the table type through the master model; each experiment
    // gets a child with that name, created when absent, holding the group name.
    String tableType = getTableType();
    String propType = masterModel.propertyTypeNameToExpTypeName(tableType);
    for (int i = 0; i < dataCount; i++) {
      dataNode = (NamedNode) groupNode.getChildAt(i);
      aNode = null;
      if (null != dataNode) {
        aNode = dataNode.getChildWithName("Linked");
      }
      if (null != aNode) {
        aNode.setProperty(masterModel, "name", groupName);
      }
      aNode = null;
      if (null != dataNode) {
        aNode = dataNode.getChildWithName(propType);
        if (null == aNode) {
          aNode = dataNode.createNamedNode(masterModel, propType, dataNode.getParentNodeClass(), false);
        }
      }
      if (null != aNode) {
        aNode.setProperty(masterModel, "name", groupName);
      }
    }
  }

  protected void exportProjects() {
    // Needs the group and a study name. The project list, one name per experiment, goes to the
    // table node's "projects" property and to the views under the SOS node.
    String studyName = getStudyName();
    if ((null == groupNode) || (null == studyName)) {
      return;
    }
    String[] projectNames = getProjectNames();
    if (null != tableNode) {
      tableNode.setProperty(masterModel, "projects", projectNames);
    }
    setProjectsOnViews(sosNode, projectNames);
  }

  protected NamedNode firstExpNode() {
    // Uses the first cached experiment when updateDataButtonActions has run. Otherwise it scans
    // each group under the experiments node in order and returns the first defined experiment, or
    // null when there is none.
    if ((null != allExps) && (allExps.length != 0)) {
      return allExps[0];
    }
    NamedNode experimentsNode = masterModel.fileNodeToExperimentsNode(propertyNode);
    if (null == experimentsNode) {
      return null;
    }
    List<NamedNode> groupNodes = experimentsNode.getChildren();
    if ((null == groupNodes) || (0 == groupNodes.size())) {
      return null;
    }
    List<NamedNode> expNodes = null;
    for (NamedNode aGroupNode : groupNodes) {
      expNodes = aGroupNode.getChildren();
      for (NamedNode expNode : expNodes) {
        if ((null != expNodes) && isDefinedExperiment(expNode)) {
          return expNode;
        }
      }
    }
    return null;
  }

  protected void importModel() {
    if ((null == tableNode) && (null != unitSelector)) {
      return;
    }
    NamedNode seriesModelNode = tableNode.getChildWithName("seriesModel");
    if (null == seriesModelNode) {
      return;
    }
    if (null != groupNode) {
      // The comment is read back from the group node's metadata, where exportModel writes it.
      comment.setText((String) groupNode.getMetaData("comment"));
    }
    String units = (String) seriesModelNode.getMetaData("unitSelector");
    // Only "S" means seconds, matching exportModel.
    boolean useSeconds = "S".equals(units);
    if (null != units) {
      unitSelector.setSelectedItem(units);
    }
    // The same-delta flag is accepted as a Boolean, as a String (true only for "true" in any
    // case), or as an Integer (true when non-zero). A missing key or any other type keeps the
    // default of true.
    boolean sameDelta = true;
    if (seriesModelNode.hasMetaData("sameDeltaTime")) {
      Object obj = seriesModelNode.getMetaData("sameDeltaTime");
      if (obj instanceof Boolean) {
        sameDelta = (Boolean) obj;
      } else if (obj instanceof String) {
        sameDelta = Boolean.valueOf((String) obj);
      } else if (obj instanceof Integer) {
        sameDelta = 0 != ((Integer) obj).intValue();
      }
    }
    sameDeltaTime.setSelected(sameDelta);
    // later keys take precedence over earlier ones
    Double refDeltaTime = null;
    if (seriesModelNode.hasProperty("refDeltaTime")) {
      refDeltaTime = (Double) seriesModelNode.getProperty("refDeltaTime");
    }
    if (seriesModelNode.hasProperty("diaDeltaTime")) {
      refDeltaTime = (Double) seriesModelNode.getProperty("diaDeltaTime");
    }
    if (seriesModelNode.hasProperty("deltaTime")) {
      refDeltaTime = (Double) seriesModelNode.getProperty("deltaTime");
    }
    // Stored values are in seconds. Example: 0.025 appears as 25.0 with "mS" selected and as 0.025
    // with "S". Only the reference field is filled; the test field is left unchanged.
    if (null != refDeltaTime) {
      if (useSeconds) {
        refDeltaTimeField.setValue(refDeltaTime);
      } else {
        refDeltaTime = refDeltaTime * 1000.0;
        refDeltaTimeField.setValue(refDeltaTime);
      }
    }
  }

  /**
   * This method exports the series model settings to the table node: 
   * the Python class type, the time units, the delta-time value 
   * (stored in seconds) and, when properties are used, the residue 
   * ID range taken from the selected molecules.
   */
  protected void exportModel() {
    String seriesSubType = getSeriesSubType();
    // Without a table node or a sub-type nothing is exported.
    if ((null == tableNode) || (null == seriesSubType)) {
      return;
    }
    // The Python class name is written both as metadata and as a property of the table node.
    String pyClassName = PythonProfileTableWriter.getAssignPyName(seriesSubType);
    tableNode.putMetaData("type", pyClassName);
    tableNode.setProperty(masterModel, "type", pyClassName);

    String units = (String) unitSelector.getSelectedItem();
    boolean useSeconds = "S".equals(units);

    // The model node is picked as "preModel" first, otherwise "rateModel", otherwise
    // "couplingModel". An existing "seriesModel" overrides all three.
    NamedNode seriesModelNode = null;
    if (tableNode.hasProperty("preModel")) {
      seriesModelNode = tableNode.getChildWithName("preModel");
    } else {
      if (tableNode.hasProperty("rateModel")) {
        seriesModelNode = tableNode.getChildWithName("rateModel");
      } else if (tableNode.hasProperty("couplingModel")) {
        seriesModelNode = tableNode.getChildWithName("couplingModel");
      }
    }
    if (tableNode.hasProperty("seriesModel")) {
      seriesModelNode = tableNode.getChildWithName("seriesModel");
    }
    // When no model node exists a new "seriesModel" child is created; a node found under another
    // name is renamed, so the model is always stored under "seriesModel".
    if (null == seriesModelNode) {
      seriesModelNode = tableNode.createNamedNode(masterModel, "seriesModel", tableNode.getParentNodeClass(), false);
    } else {
      if (!"seriesModel".equals(seriesModelNode.getName())) {
        seriesModelNode.setName("seriesModel");
      }
    }
    if (null != groupNode) {
      groupNode.putMetaData("comment", comment.getText());
    }
    if (twoDeltaTimes) {
      seriesModelNode.putMetaData("sameDeltaTime", sameDeltaTime.isSelected());
    }
    seriesModelNode.putMetaData("unitSelector", units);
    double value = 0.025;
    // Numbers are stored in seconds: 25 in "mS" becomes 0.025. A non-number value is stored as its
    // text, and an empty field leaves "deltaTime" unchanged.
    Object obj = refDeltaTimeField.getValue();
    if (obj instanceof Number) {
      value = ((Number) obj).doubleValue();
      if (!useSeconds) {
        value /= 1000.0;
      }
      seriesModelNode.setProperty(masterModel, "deltaTime", Double.valueOf(value));
    } else {
      if (null != obj) {
        seriesModelNode.setProperty(masterModel, "deltaTime", obj.toString());
      }
    }
    int maxResID = 0;
    boolean useResIDValues = false;
    // The study node is looked up from the property node when not yet cached; the residue range
    // below needs it.
    if ((null == studyNode) && (null != propertyNode)) {
      studyNode = masterModel.fileNodeToStudyNode(propertyNode);
    }
    // With properties on, maxResID is the longer of the two selected molecules' sequences.
    // Example: 120 and 118 residues give 1 to 120. When neither molecule has a sequence,
    // useResIDValues is written as false.
    if ((null != studyNode) && useProperties.isSelected()) {
      String moleculeName = moleculeRefButton.getText();
      NamedNode moleculeNode = masterModel.getPropertyNode(moleculeName, MasterModel.MOLECULES, studyNode);
      String sequence = MoleculePanel.getSequenceOnly(moleculeNode);
      if ((null != sequence) && (sequence.length() > 0)) {
        maxResID = sequence.length();
        useResIDValues = true;
      }
      moleculeName = moleculeTestButton.getText();
      moleculeNode = masterModel.getPropertyNode(moleculeName, MasterModel.MOLECULES, studyNode);
      sequence = MoleculePanel.getSequenceOnly(moleculeNode);
      if ((null != sequence) && (sequence.length() > maxResID)) {
        maxResID = sequence.length();
        useResIDValues = true;
      }
    }
    if (useResIDValues) {
      seriesModelNode.setProperty(masterModel, "useResIDValues", Boolean.TRUE);
      seriesModelNode.setProperty(masterModel, "minResID", Integer.valueOf(1));
      seriesModelNode.setProperty(masterModel, "maxResID", Integer.valueOf(maxResID));
    } else {
      seriesModelNode.setProperty(masterModel, "useResIDValues", Boolean.FALSE);
    }
  }

  protected void importData() {
    if (null == groupNode) {
      return;
    }
    int dataCount = groupNode.getChildCount();
    // The buttons are rebuilt only when the experiment count changes. New buttons have no actions
    // until updateButtonActions creates them.
    if ((null == dataButton) || (dataButton.length != dataCount)) {
      dataButton = new JButton[dataCount];
      for (int i = 0; i < dataCount; i++) {
        dataButton[i] = new JButton();
      }
    }
    String text = null;
    String[] buttonTexts = dataTextMap.get(seriesKey());
    NamedNode dataNode = null;
    for (int i = 0; i < dataCount; i++) {
      dataNode = (NamedNode) groupNode.getChildAt(i);
      // A named experiment shows its own name. An unnamed one shows the text stored for this
      // series in dataTextMap at that index, or "Click to Set" when there is none.
      if ((null == dataNode) || (null == dataNode.getName()) || (dataNode.getName().length() < 1)) {
        if ((null == buttonTexts) || (i >= buttonTexts.length)) {
          text = "Click to Set";
        } else {
          text = buttonTexts[i];
        }
      } else {
        text = dataNode.getName();
      }
      dataButton[i].setText(text);
    }
    // Button texts must be set first, because the NMR experiment actions take their names from
    // them.
    updateButtonActions();
  }

  protected void importProperties() {
    // The view node is required because auto-zoom and the interpolator names live on it.
    if ((null == propertyNode) || (null == groupNode) || (null == viewNode)) {
      return;
    }
    // Auto-zoom defaults to on when the view node lacks the flag.
    boolean autoZoomEnabled = viewNode.getBooleanMetaData("autoZoomEnabled", true);
    autoZoom.setSelected(autoZoomEnabled);
    String value = interpolateButton.getText();
    // When the view node defines interpolators, their names replace both fields and the button
    // text; otherwise the current text is kept.
    if (PeakInterpSeriesPanel.isInterpDefined(viewNode)) {
      value = PeakInterpSeriesPanel.getInterpolatorName(viewNode);
      initInterpName = PeakInterpSeriesPanel.getInitInterpolatorName(viewNode);
      ensuingInterpName = PeakInterpSeriesPanel.getEnsuingInterpolatorName(viewNode);
    }
    interpolateButton.setText(value);
    // Re-pushes the interpolator names to the dialog action and to every data button action.
    updateInterpolateActions();
    updateDataButtonActions();
    if (null == studyNode) {
      return;
    }
    NamedNode propNode = studyNode.getChildWithName("Properties");
    if (null == propNode) {
      return;
    }
    // The property flags default to not used and shared when the Properties node lacks them.
    boolean useProp = propNode.getBooleanMetaData("useProperties", false);
    useProperties.setSelected(useProp);
    boolean sameProp = propNode.getBooleanMetaData("sameProperties", true);
    sameProperties.setSelected(sameProp);
    int dataCount = groupNode.getChildCount();
    // Property names are read only when there are at least two experiments.
    if (dataCount < 2) {
      return;
    }
    NamedNode diaNode = null;
    NamedNode aNode = null;
    value = null;
    // Reference names come from the first experiment's "Molecule", "Assign Table" and "Structure"
    // children, with a placeholder when a child has no name. With shared properties the test
    // buttons show the same names.
    diaNode = (NamedNode) groupNode.getChildAt(0);
    if (null != diaNode) {
      aNode = diaNode.getChildWithName("Molecule");
      if (null != aNode) {
        value = (String) aNode.getProperty("name");
        if (null == value) {
          value = "Set Molecule";
        }
        moleculeRefButton.setText(value);
        if (sameProp) {
          moleculeTestButton.setText(value);
        }
      }
      aNode = diaNode.getChildWithName("Assign Table");
      if (null != aNode) {
        value = (String) aNode.getProperty("name");
        if (null == value) {
          value = "Set AssignTable";
        }
        assignTableRefButton.setText(value);
        if (sameProp) {
          assignTableTestButton.setText(value);
        }
      }
      aNode = diaNode.getChildWithName("Structure");
      if (null != aNode) {
        value = (String) aNode.getProperty("name");
        if (null == value) {
          value = "Set Structure";
        }
        structureRefButton.setText(value);
        if (sameProp) {
          structureTestButton.setText(value);
        }
      }
    }
    // With separate properties, test names come from the child at dataCount / 2; with four
    // experiments that is index 2, the first test experiment.
    if (!sameProp) {
      NamedNode paraNode = (NamedNode) groupNode.getChildAt(dataCount / 2);
      aNode = paraNode.getChildWithName("Molecule");
      if (null != aNode) {
        value = (String) aNode.getProperty("name");
        if (null == value) {
          value = "Set Molecule";
        }
        moleculeTestButton.setText(value);
      }
      aNode = paraNode.getChildWithName("Assign Table");
      if (null != aNode) {
        value = (String) aNode.getProperty("name");
        if (null == value) {
          value = "Set AssignTable";
        }
        assignTableTestButton.setText(value);
      }
      aNode = paraNode.getChildWithName("Structure");
      if (null != aNode) {
        value = (String) aNode.getProperty("name");
        if (null == value) {
          value = "Set Structure";
        }
        structureTestButton.setText(value);
      }
    }
    // Enabled states and Assigner flags follow the check boxes loaded above.
    updatePropertyButtons();
  }

  protected void exportProperties() {
    if (null == propertyNode) {
      return;
    }
    if (null != viewNode) {
      // Auto-zoom and the interpolator defaults are written on the view node, not on the study.
      viewNode.putMetaData("autoZoomEnabled", autoZoom.isSelected());
      // Only missing entries are filled: the initial interpolator gets useAveragePosition false
      // and its name, the ensuing one its name. Values already present are kept.
      NamedNode interpNode = PeakInterpSeriesPanel.getInitInterpNode(viewNode, initInterpName);
      if (null != interpNode) {
        if (!interpNode.hasProperty("useAveragePosition")) {
          interpNode.setProperty(masterModel, "useAveragePosition", Boolean.FALSE);
        }
        if (!interpNode.hasProperty("name")) {
          interpNode.setProperty(masterModel, "name", initInterpName);
        }
      }
      interpNode = PeakInterpSeriesPanel.getEnsuingInterpNode(viewNode, ensuingInterpName);
      if ((null != interpNode) && !interpNode.hasProperty("name")) {
        interpNode.setProperty(masterModel, "name", ensuingInterpName);
      }
    }
    // The property flags are saved only when the study already has a "Properties" node; none is
    // created here.
    if (null == studyNode) {
      return;
    }
    NamedNode propNode = studyNode.getChildWithName("Properties");
    if (null == propNode) {
      return;
    }
    propNode.putMetaData("useProperties", useProperties.isSelected());
    propNode.putMetaData("sameProperties", sameProperties.isSelected());
  }

  /**
   * This method is used to set the propertyNode for the 
   * Two-Point Study Panel.  After the parent has stored the node, 
   * the cached nodes, the base region panel and the button actions 
   * are refreshed and the panel is rebuilt.
   * 
   * @param value  The NamedNode to use a the propertyNode.
   */
  @Override
  public void setPropertyNode(NamedNode value) {
    super.setPropertyNode(value);
    // The cached nodes must be current before the model file name, the region panel and the
    // actions are worked out from them.
    updateCachedNodes();
    updateModelDefFileName();
    // The region panel is built at most once; later property nodes reuse it and only update its
    // projects.
    if (null == baseRegionPanel) {
      initPropertyPanelNodes();
    }
    if (baseRegionPanel instanceof ViewRegionPanel) {
      ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
    }
    updateButtonActions();
    buildPanel();
  }

  public void setGroupNode(NamedNode value) {
    // Once the parent stores the group, the region panel gets the new project names.
    // updateContainer then reloads every widget from the new group, and the panel is rebuilt so
    // the layout matches the rebuilt data buttons.
    super.setGroupNode(value);
    if ((null != baseRegionPanel) && (baseRegionPanel instanceof ViewRegionPanel)) {
      ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
      buildPanel();
    }
    updateContainer();
    buildPanel();
  }

  protected String[] getProjectNames() {
    // Returns an empty array rather than null when there is no group or study name, so callers can
    // pass it on as is.
    if (null == groupNode) {
      return new String[0];
    }
    String studyName = getStudyName();
    if (null == studyName) {
      return new String[0];
    }
    int dataCount = groupNode.getChildCount();
    String[] projectNames = new String[dataCount];
    NamedNode dataNode = null;
    // One project name per group child, in child order, so index i matches dataButton[i].
    for (int i = 0; i < dataCount; i++) {
      dataNode = (NamedNode) groupNode.getChildAt(i);
      projectNames[i] = masterModel.getProjectName(dataNode);
    }
    return projectNames;
  }

  /**
   * This method assigns the panel used to edit the initial view 
   * region and applies this panel's box and label sizes to it.
   * 
   * @param value  The PropertyPanel to use for the initial view region.
   */
  public void setBaseRegionPanel(PropertyPanel value) {
    baseRegionPanel = value;
    updateDimensions();
  }

  public PropertyPanel getBaseRegionPanel() {
    return baseRegionPanel;
  }

  public String getStructureRefButtonText() {
    return structureRefButton.getText();
  }

  public void setStructureRefButtonText(String value) {
    structureRefButton.setText(value);
  }

  public String getAssignTableRefButtonText() {
    return assignTableRefButton.getText();
  }

  public void setAssignTableRefButtonText(String value) {
    assignTableRefButton.setText(value);
  }

  public String getMoleculeRefButtonText() {
    return moleculeRefButton.getText();
  }

  public void setMoleculeRefButtonText(String value) {
    moleculeRefButton.setText(value);
  }

  protected void updatePropertyButtons() {
    // Reference buttons are enabled whenever properties are used; test buttons only when
    // properties are used and not shared.
    boolean refEnabled = useProperties.isSelected();
    boolean testEnabled = refEnabled && !sameProperties.isSelected();
    moleculeRefButton.setEnabled(refEnabled);
    moleculeTestButton.setEnabled(testEnabled);
    assignTableRefButton.setEnabled(refEnabled);
    assignTableTestButton.setEnabled(testEnabled);
    structureRefButton.setEnabled(refEnabled);
    structureTestButton.setEnabled(testEnabled);
    // When the test buttons become editable, a test molecule or assign table still showing a
    // placeholder takes the reference name. Example: reference "Set Molecule" stays, but reference
    // "ProtA" with test "Set Molecule" gives test "ProtA". Structure names are not copied.
    if (testEnabled) {
      String refName = moleculeRefButton.getText();
      String testName = moleculeTestButton.getText();
      if ((null != refName) && (refName.length() > 0)
          && ((null == testName) || testName.equals("Set Molecule") || testName.equals("Click to Set"))) {
        moleculeTestButton.setText(refName);
      }
      refName = assignTableRefButton.getText();
      testName = assignTableTestButton.getText();
      if ((null != refName) && (refName.length() > 0)
          && ((null == testName) || testName.equals("Set AssignTable") || testName.equals("Click to Set"))) {
        assignTableTestButton.setText(refName);
      }
    }
    // Every reference and test experiment's "Assigner" child gets "useAssignments" matching the
    // Use Properties box; experiments without that child are skipped.
    Boolean useAssignments = useProperties.isSelected();
    if (null != refExps) {
      NamedNode assignerNode = null;
      for (int i = 0; i < refExps.length; i++) {
        if (null != refExps[i]) {
          assignerNode = refExps[i].getChildWithName("Assigner");
        } else {
          assignerNode = null;
        }
        if (null != assignerNode) {
          assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
        }
      }
    }
    if (null != testExps) {
      NamedNode assignerNode = null;
      for (int i = 0; i < testExps.length; i++) {
        if (null != testExps[i]) {
          assignerNode = testExps[i].getChildWithName("Assigner");
        } else {
          assignerNode = null;
        }
        if (null != assignerNode) {
          assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
        }
      }
    }
    updatePropertyActionNodes();
  }

  protected void updatePropertyActionNodes() {
    NamedNode[] nodes = null;
    // Shared properties apply to every experiment, separate ones only to the reference
    // experiments. The test actions keep the test nodes set in updatePropertyButtonActions.
    if (sameProperties.isSelected()) {
      nodes = allExps;
    } else {
      nodes = refExps;
    }
    Action action = moleculeRefButton.getAction();
    if (action instanceof WithTreeNodeArray) {
      ((WithTreeNodeArray) action).setTreeNodes(nodes);
    }
    action = assignTableRefButton.getAction();
    if (action instanceof WithTreeNodeArray) {
      ((WithTreeNodeArray) action).setTreeNodes(nodes);
    }
    action = structureRefButton.getAction();
    if (action instanceof WithTreeNodeArray) {
      ((WithTreeNodeArray) action).setTreeNodes(nodes);
    }
  }


  protected void updateTestDeltaTime() {
    // The test delta-time field is editable only when the two delta times are allowed to differ.
    boolean testEnabled = !sameDeltaTime.isSelected();
    testDeltaTimeField.setEnabled(testEnabled);
  }

  @Override
  public void itemStateChanged(ItemEvent itemEvent) {
    // Events are ignored while muted during import, or before the widgets exist.
    if ((listenerMuted) || (null == itemEvent) || (null == useProperties) || (null == unitSelector)) {
      return;
    }
    super.itemStateChanged(itemEvent);
    Object source = itemEvent.getSource();
    // Property flag changes are written to the study's "Properties" node at once, not only on
    // save, so validation from that node sees them.
    if ((source == useProperties) || (source == sameProperties) || (source == sameDeltaTime)) {
      if ((source == useProperties) || (source == sameProperties)) {
        NamedNode propNode = null;
        if (null != studyNode) {
          propNode = studyNode.getChildWithName("Properties");
        }
        if (null != propNode) {
          propNode.putMetaData("useProperties", useProperties.isSelected());
          propNode.putMetaData("sameProperties", sameProperties.isSelected());
        }
        updatePropertyButtons();
      } else if (source == sameDeltaTime) {
        updateTestDeltaTime();
      }
    }
    // Any item event that gets past the guard, including one for the parent's widgets, marks the
    // panel modified and re-runs validation.
    setModified(true);
    identifyBadSettings(false);
  }

  @Override
  public void clearSettingsMarkups() {
    super.clearSettingsMarkups();
    // Colours are reset only when all these widgets exist.
    if ((null == refDeltaTimeField)
        || (null == testDeltaTimeField)
        || (null == baseRegionPanel)
        || (null == t1_Label)
        || (null == moleculeRefButton)
        || (null == moleculeTestButton)
        || (null == assignTableRefButton)
        || (null == assignTableTestButton)) {
      return;
    }
    t1_Label.setForeground(Color.black);
    refDeltaTimeField.setForeground(Color.black);
    testDeltaTimeField.setForeground(Color.black);
    if (baseRegionPanel instanceof ConfirmSettings) {
      ((ConfirmSettings) baseRegionPanel).clearSettingsMarkups();
    }
    moleculeRefButton.setForeground(Color.black);
    moleculeTestButton.setForeground(Color.black);
    assignTableRefButton.setForeground(Color.black);
    assignTableTestButton.setForeground(Color.black);
    modelButton.setForeground(Color.black);
  }

  public String identifyBadSettings(boolean usePropertyNode) {
    // Old red markings are cleared first, so only the current problems stay highlighted.
    clearSettingsMarkups();
    // Returns null both when all settings are valid and when the widgets or nodes needed for the
    // check are missing.
    if ((null == refDeltaTimeField)
        || (null == testDeltaTimeField)
        || (null == baseRegionPanel)
        || (null == t1_Label)
        || (null == moleculeRefButton)
        || (null == refExps)
        || (null == moleculeTestButton)
        || (null == tableNode)
        || (null == assignTableRefButton)
        || (null == assignTableTestButton)) {
      return null;
    }
    boolean badSettings = false;
    StringBuilder details = new StringBuilder();
    details.append("<html>Problem with Two-Point " + getSeriesSubType() + " Properties<br><br>");
    boolean writeProblemWith = true;
    // Each data button's text is looked up as a child name in the group. A missing or invalid
    // experiment turns the button red and adds its tree path, with the heading written only once.
    for (JButton button : dataButton) {
      String expName = button.getText();
      NamedNode expNode = groupNode.getChildWithName(expName);
      if ((null == expNode) || !masterModel.isValidExperimentNode(expNode, false)) {
        badSettings = true;
        button.setForeground(Color.red);
        if (writeProblemWith) {
          details.append("Missing or Invalid NMR Data at expNode:<br>");
          writeProblemWith = false;
        }
        details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + AbstractNode.getTreePath(expNode) + "<br><br>");
      }
    }
    // Data problems end the check at once with the Fix and Ignore instructions; the region,
    // property and model checks run only when every experiment is valid.
    if (badSettings) {
      details.append("<br>Select <b>Fix</b> to re-show and Edit Study Panel<br>");
      details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br><br>");
      details.append("Select <b>Ignore</b> to Save properties with Errors<br>");
      details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
      details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings");
      details.append("</html>");
      return details.toString();
    }
    ConfirmSettings confirmSettings = null;
    // The region panel's own message, if any, is appended as one more problem.
    if (baseRegionPanel instanceof ConfirmSettings) {
      confirmSettings = (ConfirmSettings) baseRegionPanel;
      String buff = confirmSettings.identifyBadSettings(usePropertyNode);
      if (null != buff) {
        details.append(buff);
        details.append("<br>");
        badSettings = true;
      }
    }
    NamedNode propertiesNode = null;
    if (null != studyNode) {
      propertiesNode = studyNode.getChildWithName("Properties");
    }
    // With usePropertyNode the flags come from the saved Properties node rather than the check
    // boxes. When the study or that node is missing, the check boxes are used instead.
    if ((null == studyNode) || (null == propertiesNode)) {
      usePropertyNode = false;
    }
    boolean useProps = false;
    if (usePropertyNode) {
      useProps = propertiesNode.getBooleanMetaData("useProperties", false);
    } else {
      useProps = useProperties.isSelected();
    }
    boolean sameProps = true;
    if (usePropertyNode) {
      sameProps = propertiesNode.getBooleanMetaData("sameProperties", true);
    } else {
      sameProps = sameProperties.isSelected();
    }
    boolean doBR = false;
    if (useProps) {
      boolean writeUsePropSelected = true;
      // Only the first reference experiment is checked, and only for molecule and assign table;
      // structure is not checked.
      if (refExps.length >= 1) {
        if (!masterModel.isValidExpProperty(refExps[0], MasterModel.MOLECULES, studyNode)) {
          doBR = true;
          badSettings = true;
          if (writeUsePropSelected) {
            details.append("Missing/Invalid Settings required by 'Use Properties':<br>");
            writeUsePropSelected = false;
          }
          if (show2Columns) {
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Reference Molecule is not Valid<br>");
          } else {
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Molecule is not Valid<br>");
          }
          moleculeRefButton.setForeground(Color.red);
        }
        if (!masterModel.isValidExpProperty(refExps[0], MasterModel.ASSIGNTABLES, studyNode)) {
          doBR = true;
          badSettings = true;
          if (writeUsePropSelected) {
            details.append("Missing/Invalid Settings required by 'Use Properties':<br>");
            writeUsePropSelected = false;
          }
          if (show2Columns) {
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Reference Assign Table is not Valid<br>");
          } else {
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Assign Table is not Valid<br>");
          }
          assignTableRefButton.setForeground(Color.red);
        }
      }
      // The test side is checked only when properties are separate, using the first test
      // experiment; the messages name Test in two-column mode.
      if ((null != testExps) && !sameProps && (testExps.length >= 1)) {
        if (!masterModel.isValidExpProperty(testExps[0], MasterModel.MOLECULES, studyNode)) {
          doBR = true;
          badSettings = true;
          if (writeUsePropSelected) {
            details.append("Missing/Invalid Settings required by 'Use Properties':<br>");
            writeUsePropSelected = false;
          }
          if (show2Columns) {
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Test Molecule is not Valid<br>");
          } else {
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Molecule is not Valid<br>");
          }
          moleculeTestButton.setForeground(Color.red);
        }
        if (!masterModel.isValidExpProperty(testExps[0], MasterModel.ASSIGNTABLES, studyNode)) {
          doBR = true;
          badSettings = true;
          if (writeUsePropSelected) {
            details.append("Missing/Invalid Settings required by 'Use Properties':<br>");
            writeUsePropSelected = false;
          }
          if (show2Columns) {
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Test Assign Table is not Set<br>");
          } else {
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Assign Table is not Set<br>");
          }
          assignTableTestButton.setForeground(Color.red);
        }
      }
    }
    // A blank line separates the property messages from what follows.
    if (doBR) {
      details.append("<br>");
    }
    // The model panel is always checked against its property node, whatever usePropertyNode was.
    if (null != modelPanel) {
      String buff = modelPanel.identifyBadSettings(true);
      if ((null != buff) && (buff.length() > 0)) {
        badSettings = true;
        modelButton.setForeground(Color.red);
        details.append(buff);
        details.append("<br>");
      }
    }
    // Any problem found after the data check adds the Fix and Ignore instructions and returns the
    // HTML message; none returns null.
    if (badSettings) {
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
}
