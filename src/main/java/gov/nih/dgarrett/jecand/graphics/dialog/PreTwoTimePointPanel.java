/*
 * Edits the settings of a study with two time points, each measured on a diamagnetic set and a
 * paramagnetic set of NMR experiments, and keeps them in a tree of NamedNode objects. The children
 * of groupNode are the experiments: the first half count as diamagnetic and the second half as
 * paramagnetic. updateCachedNodes finds the gamma table, linked graphics and view nodes under the
 * study's "Properties" node, and both updateContainer (tree to widgets) and saveProperties
 * (widgets to tree) run it first. updateContainer sets listenerMuted while it imports, so
 * check-box changes made during loading do not mark the panel modified. The layout built by
 * addPropertyComponents places dataButton[0] to dataButton[3] in a two-by-two grid, so it expects
 * at least four experiments.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowNMRExperimentPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Listens to its own useProperties, sameProperties and sameDeltaTime check boxes, and as a
 * WithGroupNode it receives the experiment group through setGroupNode.
 */
public class PreTwoTimePointPanel extends StudyConfigurationPanel implements ItemListener, WithGroupNode {

    /**
     * First child of the study's "Properties/Gamma2 Tables" node, set by updateCachedNodes and
     * null when that path is missing or empty; its "outFile" and "seriesModel" children hold the
     * results-file and time settings.
     */
    protected NamedNode gammaNode = null;
    /**
     * First child of "Properties/Graphics/Linked"; its "windowViews/ViewPeaks@Canvas" child
     * becomes viewNode, and exportStudyName renames it to the study name.
     */
    protected NamedNode linkedNode = null;

    protected JTextField comment = new JTextField();
    protected JTextField gammaFormatField = new JTextField();
    protected JTextField errorFormatField = new JTextField();
    /**
     * Stored as the "showIntensity" property of the outFile node; import treats a missing value as
     * selected.
     */
    protected JCheckBox showIntensity = new JCheckBox("Intensity Columns");
    protected JTextField intensityFormatField = new JTextField();
    /**
     * Stored as the "showRate" property of the outFile node; import treats a missing value as
     * selected.
     */
    protected JCheckBox showRate = new JCheckBox("R2 value  Columns");
    protected JTextField rateFormatField = new JTextField();
    protected JButton outFileButton = new JButton("Output File");
    protected JTextField outFileField = new JTextField();
    /**
     * When selected, the paramagnetic dt field is disabled and export copies the diamagnetic dt
     * into "paraDeltaTime".
     */
    protected JCheckBox sameDeltaTime = new JCheckBox("Same dt");
    /**
     * Holds a Number in the unit shown by unitSelector; the tree always stores seconds, so export
     * divides by 1000 unless "S" is selected.
     */
    protected JFormattedTextField diaDeltaTimeField = new JFormattedTextField(NumberFormat.getInstance());
    protected JFormattedTextField paraDeltaTimeField = new JFormattedTextField(NumberFormat.getInstance());
    /**
     * Any selection other than "S", including none, makes import multiply stored seconds by 1000
     * and export divide by 1000.
     */
    protected JComboBox<String> unitSelector = new JComboBox<String>(new String[] { "mS", "S" });
    protected JLabel diaLabel = new JLabel("Diamagnetic");
    protected JLabel paraLabel = new JLabel("Paramagnetic");
    protected JLabel dataLabel = new JLabel("Time Points");
    /**
     * Label of the row that shows dataButton[0] and dataButton[2], the first diamagnetic and the
     * first paramagnetic experiment when there are four.
     */
    protected JLabel t0_Label = new JLabel("NMR Data at t1");
    protected JLabel t1_Label = new JLabel("NMR Data at t2");
    /**
     * One button per groupNode child, built by importData and labelled with the child's name; it
     * stays null until importData runs.
     */
    protected JButton[] dataButton = null;

    /**
     * The "ViewPeaks@Canvas" node, which holds the autoZoomEnabled metadata, the peakInterpolater
     * property and the "baseRegion" child used for baseRegionPanel.
     */
    protected NamedNode viewNode = null;
    protected JCheckBox autoZoom = new JCheckBox("Enable Residue Jump AutoZoom");
    protected JLabel interpolateLabel = new JLabel("Peak Interpolate");
    protected JButton interpolateButton = new JButton("3 Point Parabola");
    /**
     * Built from viewNode's "baseRegion" child by initPropertyPanelNodes or set through
     * setBaseRegionPanel; updateContainer and saveProperties do nothing while it is null.
     */
    protected PropertyPanel baseRegionPanel;

    /**
     * When selected, enables the property buttons and sets "useAssignments" on every experiment's
     * Assigner node; its state is saved as "useProperties" metadata on the Properties node.
     */
    protected JCheckBox useProperties = new JCheckBox("Use Properties");
    /**
     * Experiments from the first half of groupNode's children, filled by updateDataButtonActions.
     */
    protected NamedNode[] diaExps = null;
    /**
     * Experiments from the second half of groupNode's children, filled by updateDataButtonActions.
     */
    protected NamedNode[] paraExps = null;
    /**
     * Every groupNode child in order; it is the node set for the diamagnetic property actions
     * while sameProperties is selected.
     */
    protected NamedNode[] allExps = null;
    /**
     * When selected, the paramagnetic property buttons are disabled and the diamagnetic ones act
     * on all experiments; import then also copies the first experiment's entity names onto the
     * paramagnetic buttons.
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

    public PreTwoTimePointPanel() {
        this(BoxLayout.Y_AXIS, (NamedNode) null);
    }

    public PreTwoTimePointPanel(int axis) {
        this(axis, (NamedNode) null);
    }

    public PreTwoTimePointPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }

    /**
     * The item listeners are added before setDefaultActions, so the selections made there reach
     * itemStateChanged unless listenerMuted is already set by the superclass.
     */
    public PreTwoTimePointPanel(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);
        useProperties.addItemListener(this);
        sameProperties.addItemListener(this);
        sameDeltaTime.addItemListener(this);
        setDefaultActions();
        // boxSize must be set before initPropertyPanelNodes, because updateDimensions passes it to
        // any new baseRegionPanel.
        boxSize = new Dimension(600, 16);
        initPropertyPanelNodes();
        // Fills the widgets only if every guard in updateContainer passes, including a non-null
        // groupNode and baseRegionPanel.
        updateContainer();
    }

    /**
     * Ties the two file buttons to chooser actions from studyFileChooser, each writing into its
     * paired text field. It then sets the default check-box states: same dt on, same properties
     * on, use properties off.
     */
    protected void setDefaultActions() {
        Action action;

        action = studyFileChooser("Startup File", configFileField);
        configFileButton.setAction(action);

        action = studyFileChooser("Results File", outFileField);
        outFileButton.setAction(action);

        sameDeltaTime.setSelected(true);
        sameProperties.setSelected(true);
        useProperties.setSelected(false);
    }

    /**
     * Gives an Assigner node the default "type" metadata "15N-HSQC-NoNew" only when the type is
     * missing or empty, so a type set earlier is never overwritten. A null node is ignored.
     */
    protected void updateAssignerNode(NamedNode assignerNode) {
        if (null == assignerNode) {
            return;
        }
        String type = (String) assignerNode.getMetaData("type");
        if (null != type) {
            if (type.length() > 0) {
                return;
            }
        }
        assignerNode.putMetaData("type", "15N-HSQC-NoNew");
    }

    /**
     * Binds each data button to the groupNode child at the same index and rebuilds the dia, para
     * and all experiment arrays from those children. A button that has no action first gets a
     * ShowNMRExperimentPanel named after its text.
     */
    protected void updateDataButtonActions() {
        if (null == dataButton) {
            return;
        }

        if (null == groupNode) {
            return;
        }

        if (0 == dataButton.length) {
            return;
        }

        // Buttons and children must match one to one, which importData ensures; if they differ,
        // the method returns before the arrays are touched.
        if (dataButton.length != groupNode.getChildCount()) {
            return;
        }

        // The first half of the children are diamagnetic and the rest paramagnetic; with four
        // children tCount is 2, so indexes 0 and 1 go to diaExps and 2 and 3 go to paraExps[0] and
        // paraExps[1].
        int tCount = dataButton.length / 2;

        // An array is reallocated only when its size changes; otherwise the same array object is
        // reused and its entries are overwritten in place.
        if (null == diaExps || diaExps.length != tCount) {
            diaExps = new NamedNode[tCount];
        }

        if (null == paraExps || paraExps.length != tCount) {
            paraExps = new NamedNode[tCount];
        }

        if (null == allExps || allExps.length != 2 * tCount) {
            allExps = new NamedNode[2 * tCount];
        }

        Action action;
        NamedNode aNode;
        for (int i = 0; i < dataButton.length; i++) {
            action = dataButton[i].getAction();
            // Keeping an existing action means repeated calls only rebind its node instead of
            // replacing it.
            if (null == action) {
                action = new ShowNMRExperimentPanel(dataButton[i].getText());
                ((ShowNMRExperimentPanel) action).setStandAlone(false);
                dataButton[i].setAction(action);
            }
            aNode = (NamedNode) groupNode.getChildAt(i);
            allExps[i] = aNode;

            // update the assigner nodes
            updateAssignerNode(aNode.getChildWithName("Assigner"));

            if (i < tCount) {
                diaExps[i] = aNode;
            } else {
                paraExps[i - tCount] = aNode;
            }

            // Only actions that accept a node are bound, so an action installed from elsewhere
            // that is not a WithNamedNode keeps its own target.
            if (action instanceof WithNamedNode) {
                ((WithNamedNode) action).setTreeNode(aNode);
            }
        }
    }

    /**
     * Sets up the peak-interpolation button; viewNode must already be cached, so importProperties
     * calls this only after checking it. On first use it installs a ShowPanel whose OK action
     * copies the choice made in the PeakInterpolatePanel into the button text. Each call then sets
     * the panel class, the title, viewNode and, once present, masterModel.
     */
    protected void updateInterpolateActions() {
        if (null == viewNode) {
            return;
        }
        if (null == interpolateButton) {
            return;
        }
        Action action = null;
        action = interpolateButton.getAction();
        if (null == action) {
            ShowPanel showPanel = new ShowPanel(interpolateButton.getText());
            interpolateButton.setAction(showPanel);
            // The event source is checked because the button label should change only when the OK
            // comes from a PeakInterpolatePanel.
            showPanel.setOkAction(new AbstractAction() {
                public void actionPerformed(ActionEvent actionEvent) {
                    Object o = actionEvent.getSource();
                    if (o instanceof PeakInterpolatePanel) {
                        interpolateButton.setText(((PeakInterpolatePanel) o).getInterpolateChooserValue());
                    }
                }

            });
            action = showPanel;
        }
        if (action instanceof ShowPanel) {
            ShowPanel showPanel = (ShowPanel) action;
            // ShowPanel receives the dialog's panel class by its fully qualified name rather than
            // as an instance.
            showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpolatePanel");
            showPanel.setTitle("Peak Pick Options");
        }

        if (action instanceof WithNamedNode) {
            ((WithNamedNode) action).setTreeNode(viewNode);
        }

        // masterModel may still be null at construction time; setMasterModel calls
        // updateButtonActions again to fill it in.
        if (null != masterModel) {
            if (action instanceof WithMasterModel) {
                ((WithMasterModel) action).setMasterModel(masterModel);
            }
        }

    }

    /**
     * For each of the six property buttons, installs a ShowEntityPanel on first use, sets its
     * entity type (molecules, assign tables or structures) and the experiments it applies to, and
     * passes masterModel when present. Paramagnetic buttons get paraExps. diaExps and paraExps
     * must already exist, so updateDataButtonActions has to run first.
     */
    protected void updatePropertyButtonActions() {
        if (null == moleculeDiaButton) {
            return;
        }
        if (null == diaExps) {
            return;
        }
        if (null == moleculeParaButton) {
            return;
        }
        if (null == paraExps) {
            return;
        }
        if (null == assignTableDiaButton) {
            return;
        }
        if (null == structureDiaButton) {
            return;
        }
        if (null == assignTableParaButton) {
            return;
        }
        if (null == structureParaButton) {
            return;
        }

        Action action;
        action = moleculeDiaButton.getAction();
        if (null == action) {
            action = new ShowEntityPanel(moleculeDiaButton.getText());
            moleculeDiaButton.setAction(action);
            // Installing an action on a Swing button can replace its text with the action's name,
            // so the default label is restored afterwards.
            moleculeDiaButton.setText("Set Molecule");
        }
        if (action instanceof WithTypeName) {
            ((WithTypeName) action).setTypeName(MasterModel.MOLECULES);
        }
        // This node array for a diamagnetic action is provisional: updatePropertyActionNodes,
        // reached through the updatePropertyButtons call at the end, resets it to allExps or
        // diaExps depending on sameProperties.
        if (action instanceof WithTreeNodeArray) {
            ((WithTreeNodeArray) action).setTreeNodes(diaExps);
        }
        if (null != masterModel) {
            if (action instanceof WithMasterModel) {
                ((WithMasterModel) action).setMasterModel(masterModel);
            }
        }

        action = moleculeParaButton.getAction();
        if (null == action) {
            action = new ShowEntityPanel(moleculeParaButton.getText());
            moleculeParaButton.setAction(action);
            moleculeParaButton.setText("Set Molecule");
        }
        if (action instanceof WithTypeName) {
            ((WithTypeName) action).setTypeName(MasterModel.MOLECULES);
        }
        if (action instanceof WithTreeNodeArray) {
            ((WithTreeNodeArray) action).setTreeNodes(paraExps);
        }
        if (null != masterModel) {
            if (action instanceof WithMasterModel) {
                ((WithMasterModel) action).setMasterModel(masterModel);
            }
        }

        action = assignTableDiaButton.getAction();
        if (null == action) {
            action = new ShowEntityPanel(assignTableDiaButton.getText());
            assignTableDiaButton.setAction(action);
            assignTableDiaButton.setText("Set AssignTable");
        }
        if (action instanceof WithTypeName) {
            ((WithTypeName) action).setTypeName(MasterModel.ASSIGNTABLES);
        }
        // Given allExps here, like the structure action, but updatePropertyActionNodes later
        // overrides this the same way as for the molecule action.
        if (action instanceof WithTreeNodeArray) {
            ((WithTreeNodeArray) action).setTreeNodes(allExps);
        }
        if (null != masterModel) {
            if (action instanceof WithMasterModel) {
                ((WithMasterModel) action).setMasterModel(masterModel);
            }
        }

        action = assignTableParaButton.getAction();
        if (null == action) {
            action = new ShowEntityPanel(assignTableParaButton.getText());
            assignTableParaButton.setAction(action);
            assignTableParaButton.setText("Set AssignTable");
        }
        if (action instanceof WithTypeName) {
            ((WithTypeName) action).setTypeName(MasterModel.ASSIGNTABLES);
        }
        if (action instanceof WithTreeNodeArray) {
            ((WithTreeNodeArray) action).setTreeNodes(paraExps);
        }
        if (null != masterModel) {
            if (action instanceof WithMasterModel) {
                ((WithMasterModel) action).setMasterModel(masterModel);
            }
        }

        action = structureDiaButton.getAction();
        if (null == action) {
            action = new ShowEntityPanel(structureDiaButton.getText());
            structureDiaButton.setAction(action);
            structureDiaButton.setText("Set Structure");
        }
        if (action instanceof WithTypeName) {
            ((WithTypeName) action).setTypeName(MasterModel.STRUCTURES);
        }
        if (action instanceof WithTreeNodeArray) {
            ((WithTreeNodeArray) action).setTreeNodes(allExps);
        }
        if (null != masterModel) {
            if (action instanceof WithMasterModel) {
                ((WithMasterModel) action).setMasterModel(masterModel);
            }
        }

        action = structureParaButton.getAction();
        if (null == action) {
            action = new ShowEntityPanel(structureParaButton.getText());
            structureParaButton.setAction(action);
            structureParaButton.setText("Set Structure");
        }
        if (action instanceof WithTypeName) {
            ((WithTypeName) action).setTypeName(MasterModel.STRUCTURES);
        }
        if (action instanceof WithTreeNodeArray) {
            ((WithTreeNodeArray) action).setTreeNodes(paraExps);
        }
        if (null != masterModel) {
            if (action instanceof WithMasterModel) {
                ((WithMasterModel) action).setMasterModel(masterModel);
            }
        }

        // Applies the enabled states and the final node arrays for the current check-box states.
        updatePropertyButtons();
    }

    /**
     * Data actions must come first, because they build the experiment arrays that the property
     * actions receive.
     */
    protected void updateButtonActions() {
        updateDataButtonActions();
        updatePropertyButtonActions();
    }

    /**
     * Builds the whole layout from top to bottom as fixed-size horizontal boxes added to this
     * panel. The guards keep it from running before the data buttons exist. The time-point rows
     * use dataButton[0] to dataButton[3] directly, so groupNode must have at least four children
     * by the time this runs.
     */
    protected void addPropertyComponents() {
        if (null == configFileButton) {
            return;
        }
        if (null == dataButton) {
            return;
        }
        if (null == studyChooser) {
            return;
        }
        if (null == studyValue) {
            return;
        }
        if (null == comment) {
            return;
        }
        if (null == diaDeltaTimeField) {
            return;
        }
        // The warning row is shown, in red, only while the superclass's warningLabel has non-empty
        // text.
        String warningText = warningLabel.getText();
        if (null != warningText) {
            if (warningText.length() > 0) {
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
        }

        Box aBox = Box.createHorizontalBox();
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
        JLabel aLabel = new JLabel("Results");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aBox.add(aLabel);
        add(aBox);
        add(Box.createVerticalStrut(4));

        // Width shared by the four format fields on the results rows.
        Dimension textSize = new Dimension(70, labelSize.height);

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

        add(new JSeparator(JSeparator.HORIZONTAL));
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

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        // Widened by 60 so the "dt = t2 - t1" label and the unit selector fit within the label
        // column.
        Dimension labelBoxSize = new Dimension(labelSize.width + 60, labelSize.height);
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

        textSize = new Dimension(80, labelSize.height);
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

        // Rows pair the experiments by time point: with four children this row holds dataButton[0]
        // (dia) and dataButton[2] (para), and the next row holds dataButton[1] and dataButton[3].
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
        aBox.add(Box.createHorizontalStrut(3));
        aBox.add(dataButton[2]);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(4));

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

        // The view-region section appears only when a base region panel exists.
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
        add(Box.createVerticalStrut(6));

        // useProperties and sameProperties share a row because together they decide which of the
        // property buttons below are enabled.
        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(useProperties);
        aBox.add(Box.createHorizontalStrut(12));
        aBox.add(sameProperties);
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
        aBox.add(moleculeDiaButton);
        aBox.add(Box.createHorizontalStrut(3));
        aBox.add(Box.createHorizontalGlue());
        aBox.add(Box.createHorizontalStrut(3));
        aBox.add(moleculeParaButton);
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
        aBox.add(assignTableDiaButton);
        aBox.add(Box.createHorizontalStrut(3));
        aBox.add(Box.createHorizontalGlue());
        aBox.add(Box.createHorizontalStrut(3));
        aBox.add(assignTableParaButton);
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
     * Walks from propertyNode to its study node through masterModel, then to "Properties". From
     * there it takes the first child of "Gamma2 Tables" as gammaNode, the first child of
     * "Graphics/Linked" as linkedNode, and that node's "windowViews/ViewPeaks@Canvas" as viewNode.
     * It stops at the first missing link and leaves the later nodes null. masterModel must be set
     * whenever propertyNode is.
     */
    protected void updateCachedNodes() {
        // Cleared first so that nodes from a previous property node do not survive a lookup that
        // fails part way.
        viewNode = null;
        gammaNode = null;
        linkedNode = null;
        if (null == propertyNode) {
            return;
        }
        NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
        if (null == studyNode) {
            return;
        }
        NamedNode propertiesNode = studyNode.getChildWithName("Properties");
        if (null == propertiesNode) {
            return;
        }

        NamedNode gammaParent = propertiesNode.getChildWithName("Gamma2 Tables");
        if (null != gammaParent) {
            if (gammaParent.getChildCount() > 0) {
                gammaNode = (NamedNode) gammaParent.getChildAt(0);
            }
        }

        NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
        if (null == graphicsNode) {
            return;
        }
        NamedNode linkedParent = graphicsNode.getChildWithName("Linked");
        if (null != linkedParent) {
            if (linkedParent.getChildCount() > 0) {
                linkedNode = (NamedNode) linkedParent.getChildAt(0);
            }
        }

        if (null == linkedNode) {
            return;
        }

        NamedNode windowViews = linkedNode.getChildWithName("windowViews");
        if (null == windowViews) {
            return;
        }
        viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
    }

    /**
     * Passes this panel's box and label sizes to the base region panel so its rows line up with
     * the ones here.
     */
    protected void updateDimensions() {
        if (null == baseRegionPanel) {
            return;
        }
        baseRegionPanel.setBoxSize(boxSize);
        baseRegionPanel.setLabelSize(labelSize);
    }

    /**
     * Creates a non-standalone ViewRegionPanel from viewNode's "baseRegion" child. It needs
     * linkedNode, so it can only find anything after updateCachedNodes has run; if no baseRegion
     * is found, baseRegionPanel stays as it was.
     */
    protected void initPropertyPanelNodes() {
        if (null == propertyNode) {
            return;
        }
        if (null == linkedNode) {
            return;
        }

        NamedNode windowViews = linkedNode.getChildWithName("windowViews");
        if (null == windowViews) {
            return;
        }
        NamedNode aNode = null;
        viewNode = windowViews.getChildWithName("ViewPeaks@Canvas");
        if (null != viewNode) {
            aNode = viewNode.getChildWithName("baseRegion");
        }
        if (null != aNode) {
            baseRegionPanel = new ViewRegionPanel(aNode);
            baseRegionPanel.setStandAlone(false);
        }
        updateDimensions();
    }

    /**
     * Loads every widget from the tree. updateCachedNodes runs first because each import reads the
     * cached nodes. importData runs before importProperties because the property step needs the
     * experiment arrays that importData builds through updateButtonActions.
     */
    public void updateContainer() {
        if (null == propertyNode) {
            return;
        }
        if (null == configFileButton) {
            return;
        }
        if (null == configFileField) {
            return;
        }
        if (null == studyChooser) {
            return;
        }
        if (null == studyValue) {
            return;
        }
        if (null == comment) {
            return;
        }
        if (null == groupNode) {
            return;
        }
        if (null == baseRegionPanel) {
            return;
        }

        // While listenerMuted is set, the setSelected calls made during import are ignored by
        // itemStateChanged, so loading does not mark the panel modified.
        listenerMuted = true;
        updateCachedNodes();
        importConfigFile();
        updateStudyNameValue();
        importSeriesModel();
        importOutFile();
        importData();
        importProperties();
        if (null != baseRegionPanel) {
            baseRegionPanel.updateContainer();
        }
        // Loading leaves the panel unmodified even though the imports may have created outFile
        // nodes.
        setModified(false);
        listenerMuted = false;
    }

    /**
     * Writes the widgets back into the tree in the same order as the imports, then saves the base
     * region panel, gives it the current project names, and finishes with the superclass save.
     */
    public void saveProperties() {
        if (null == propertyNode) {
            return;
        }
        if (null == baseRegionPanel) {
            return;
        }

        // Caches are refreshed so that every export writes into the nodes of the current study
        // tree.
        updateCachedNodes();
        exportConfigFile();
        exportStudyName();
        exportProjects();
        exportSeriesModel();
        exportOutFile();
        exportProperties();
        baseRegionPanel.saveProperties();
        if (baseRegionPanel instanceof ViewRegionPanel) {
            ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
        }
        super.saveProperties();
    }

    /**
     * Shows the study file path that the superclass derives from the property node.
     */
    protected void importConfigFile() {
        if (null == propertyNode) {
            return;
        }
        configFileField.setText(studyFileText(propertyNode));
    }

    /**
     * Stores the config field's text as the study file of the property node through the
     * superclass.
     */
    protected void exportConfigFile() {
        if (null == propertyNode) {
            return;
        }
        setStudyFile(propertyNode, configFileField.getText());
    }

    /**
     * Renames gammaNode to the table name and linkedNode to the study name. For each experiment it
     * sets the "name" property of its "Linked" child to the study name and of its "Gamma2 Table"
     * child to the table name, creating that child when it is missing and gammaNode exists.
     * Example: an outFile fileName of "run1.tbl" makes every table reference "run1.tbl". Nothing
     * happens when there is no study name.
     */
    protected void exportStudyName() {
        String studyName = getStudyName();
        if (null == studyName) {
            return;
        }
        String tableName = null;

        // The table name comes from the output file. With no outFile child it is the study name.
        // With no file name it is "preResults.tbl". With a file name it is the file name.
        if (null != gammaNode) {
            NamedNode outFileNode = gammaNode.getChildWithName("outFile");
            if (null == outFileNode) {
                tableName = studyName;
            } else {
                String fileName = (String) outFileNode.getProperty("fileName");
                if ((null == fileName) || (0 == fileName.length())) {
                    tableName = "preResults.tbl";
                } else {
                    tableName = fileName;
                }
            }
        }

        if (null != gammaNode) {
            gammaNode.setName(tableName);
        }

        if (null != linkedNode) {
            linkedNode.setName(studyName);
        }

        if (null != groupNode) {
            int dataCount = groupNode.getChildCount();
            NamedNode dataNode = null;
            NamedNode aNode = null;
            for (int i = 0; i < dataCount; i++) {
                dataNode = (NamedNode) groupNode.getChildAt(i);
                aNode = null;
                if (null != dataNode) {
                    aNode = dataNode.getChildWithName("Linked");
                }
                if (null != aNode) {
                    aNode.setProperty(masterModel, "name", studyName);
                }
                aNode = null;
                if (null != dataNode) {
                    aNode = dataNode.getChildWithName("Gamma2 Table");
                }
                if (null == aNode && null != gammaNode) {
                    // The new child gets the same parent node class that gammaNode reports.
                    aNode = dataNode.createNamedNode(masterModel, "Gamma2 Table", gammaNode.getParentNodeClass(),
                        false);
                }
                if (null != aNode) {
                    aNode.setProperty(masterModel, "name", tableName);
                }
            }
        }
    }

    /**
     * Builds one project name per experiment as study name, slash, child name; for example study
     * "S" and child "dia1" give "S/dia1". It stores them as gammaNode's "projects" property and
     * passes them to the views under linkedNode through setProjectsOnViews.
     */
    protected void exportProjects() {
        String studyName = getStudyName();
        if (null != groupNode) {
            if (null != studyName) {
                int dataCount = groupNode.getChildCount();
                String[] projectNames = new String[dataCount];
                NamedNode dataNode = null;
                for (int i = 0; i < dataCount; i++) {
                    dataNode = (NamedNode) groupNode.getChildAt(i);
                    projectNames[i] = studyName + "/" + dataNode.getName();
                }
                if (null != gammaNode) {
                    gammaNode.setProperty(masterModel, "projects", projectNames);
                }
                setProjectsOnViews(linkedNode, projectNames);
            }
        }
    }

    /**
     * Fills the results widgets from gammaNode's "outFile" child, creating that child with type
     * "WriteGamma2Table" if it is missing, so an import can add a node to the tree. When fileName
     * is missing or empty, the field shows user.dir plus "preResults.tbl". Otherwise a non-empty
     * path is joined in front; on Unix, path "/data" and fileName "out.tbl" give "/data/out.tbl".
     * Defaults: "%10.4f" for gamma2, "%8.4f" for error and rate, "%10.4e" for intensity, and both
     * optional columns shown.
     */
    protected void importOutFile() {

        if (null == gammaNode) {
            return;
        }
        NamedNode outFileNode = gammaNode.getChildWithName("outFile");
        if (null == outFileNode) {
            outFileNode = gammaNode.createNamedNode(masterModel, "outFile", gammaNode.getParentNodeClass(), false);
            outFileNode.putMetaData("type", "WriteGamma2Table");
        }
        String path = (String) outFileNode.getProperty("path");
        String fileName = (String) outFileNode.getProperty("fileName");
        if (null == fileName) {
            path = System.getProperty("user.dir");
            fileName = path + File.separator + "preResults.tbl";
        } else if (0 == fileName.length()) {
            path = System.getProperty("user.dir");
            fileName = path + File.separator + "preResults.tbl";
        } else if (null != path) {
            if (path.length() > 0) {
                fileName = path + File.separator + fileName;
            }
        }
        setOutFileFieldText(fileName);

        String format = (String) outFileNode.getProperty("gamma2Format");
        if (null == format) {
            format = "%10.4f";
        }
        setGammaFormatFieldText(format);

        format = (String) outFileNode.getProperty("errorFormat");
        if (null == format) {
            format = "%8.4f";
        }
        setErrorFormatFieldText(format);

        Boolean showColumn = (Boolean) outFileNode.getProperty("showRate");
        if (null == showColumn) {
            showColumn = Boolean.TRUE;
        }
        showRate.setSelected(showColumn.booleanValue());

        format = (String) outFileNode.getProperty("rateFormat");
        if (null == format) {
            format = "%8.4f";
        }
        setRateFormatFieldText(format);

        showColumn = (Boolean) outFileNode.getProperty("showIntensity");
        if (null == showColumn) {
            showColumn = Boolean.TRUE;
        }
        showIntensity.setSelected(showColumn.booleanValue());

        format = (String) outFileNode.getProperty("intensityFormat");
        if (null == format) {
            format = "%10.4e";
        }
        setIntensityFormatFieldText(format);

    }

    /**
     * Writes the results widgets to gammaNode's "outFile" child, creating it if needed and giving
     * it the type "WriteGamma2Table" when its type is missing or empty.
     */
    protected void exportOutFile() {
        if (null == gammaNode) {
            return;
        }

        NamedNode outFileNode = gammaNode.getChildWithName("outFile");
        if (null == outFileNode) {
            outFileNode = gammaNode.createNamedNode(masterModel, "outFile", gammaNode.getParentNodeClass(), false);
        }
        String type = (String) outFileNode.getMetaData("type");
        if (null == type) {
            outFileNode.putMetaData("type", "WriteGamma2Table");
        } else if (type.length() == 0) {
            outFileNode.putMetaData("type", "WriteGamma2Table");
        }

        String fileName = getOutFileFieldText();
        if (null == fileName) {
            return;
        }
        // java.io.File splits the field into a parent and a name: "/data/out.tbl" becomes path
        // "/data" and fileName "out.tbl". A bare name gives a null path, and empty text gives an
        // empty fileName, which the import and exportStudyName both treat as "preResults.tbl".
        File outFile = new File(fileName);
        outFileNode.setProperty(masterModel, "path", outFile.getParent());
        outFileNode.setProperty(masterModel, "fileName", outFile.getName());
        outFileNode.setProperty(masterModel, "gamma2Format", getGammaFormatFieldText());
        outFileNode.setProperty(masterModel, "errorFormat", getErrorFormatFieldText());
        outFileNode.setProperty(masterModel, "showRate", Boolean.valueOf(showRate.isSelected()));
        outFileNode.setProperty(masterModel, "rateFormat", getRateFormatFieldText());
        outFileNode.setProperty(masterModel, "showIntensity", Boolean.valueOf(showIntensity.isSelected()));
        outFileNode.setProperty(masterModel, "intensityFormat", getIntensityFormatFieldText());
    }

    /**
     * Loads the comment, the unit choice, the same-dt flag and the two delta times from
     * gammaNode's "seriesModel" child, doing nothing when that child is missing. The stored flag
     * may be a Boolean, a String parsed by Boolean.valueOf, or an Integer where any nonzero value
     * means true; it defaults to true when absent.
     */
    protected void importSeriesModel() {
        if (null == gammaNode) {
            if (null != unitSelector) {
                return;
            }
        }

        NamedNode seriesModelNode = gammaNode.getChildWithName("seriesModel");
        if (null == seriesModelNode) {
            return;
        }
        if (null != groupNode) {
            // The comment is kept as metadata on the experiment group node, not on the series
            // model.
            comment.setText((String) groupNode.getMetaData("comment"));
        }
        String units = (String) seriesModelNode.getMetaData("unitSelector");
        // useSeconds is false when no unit is stored, so stored values are then scaled as
        // milliseconds.
        boolean useSeconds = "S".equals(units);
        unitSelector.setSelectedItem(units);
        boolean sameDelta = true;
        if (seriesModelNode.hasMetaData("sameDeltaTime")) {
            Object obj = seriesModelNode.getMetaData("sameDeltaTime");
            if (obj instanceof Boolean) {
                sameDelta = ((Boolean) obj).booleanValue();
            } else if (obj instanceof String) {
                sameDelta = Boolean.valueOf((String) obj).booleanValue();
            } else if (obj instanceof Integer) {
                sameDelta = 0 != ((Integer) obj).intValue();
            }
        }
        sameDeltaTime.setSelected(sameDelta);
        // stored in seconds, shown in the selected unit
        Double diaDeltaTime = (Double) seriesModelNode.getProperty("diaDeltaTime");
        // Values are stored in seconds: 0.025 is shown as 0.025 under "S" and as 25.0 under "mS".
        // A missing value leaves the field empty.
        if (useSeconds || null == diaDeltaTime) {
            diaDeltaTimeField.setValue(diaDeltaTime);
        } else {
            diaDeltaTime = diaDeltaTime * 1000;
            diaDeltaTimeField.setValue(diaDeltaTime);
        }
        // With same dt, the paramagnetic field mirrors the already scaled diamagnetic value and
        // any stored paraDeltaTime is ignored.
        if (sameDelta) {
            paraDeltaTimeField.setValue(diaDeltaTime);
        } else {
            Double paraDeltaTime = (Double) seriesModelNode.getProperty("paraDeltaTime");
            if (useSeconds || null == paraDeltaTime) {
                paraDeltaTimeField.setValue(paraDeltaTime);
            } else {
                paraDeltaTime = paraDeltaTime * 1000;
                paraDeltaTimeField.setValue(paraDeltaTime);
            }
        }
    }

    /**
     * Marks gammaNode with type "AssignedGamma2Table" and writes the group comment, the unit, the
     * same-dt flag, both delta times in seconds and the residue range into its series model node.
     * A "preModel" child found through the preModel property is renamed "seriesModel" and reused.
     * A "seriesModel" child found through its property takes precedence. A new node is created
     * only when neither is found.
     */
    protected void exportSeriesModel() {
        if (null == gammaNode) {
            return;
        }
        gammaNode.putMetaData("type", "AssignedGamma2Table");
        String units = (String) unitSelector.getSelectedItem();
        boolean useSeconds = "S".equals(units);

        NamedNode seriesModelNode = null;
        if (gammaNode.hasProperty("preModel")) {
            seriesModelNode = gammaNode.getChildWithName("preModel");
            if (null != seriesModelNode) {
                seriesModelNode.setName("seriesModel");
            }
        }
        if (gammaNode.hasProperty("seriesModel")) {
            seriesModelNode = gammaNode.getChildWithName("seriesModel");
        }
        if (null == seriesModelNode) {
            seriesModelNode = gammaNode.createNamedNode(masterModel, "seriesModel", gammaNode.getParentNodeClass(),
                false);
        }

        if (null != groupNode) {
            groupNode.putMetaData("comment", comment.getText());
        }
        seriesModelNode.putMetaData("sameDeltaTime", sameDeltaTime.isSelected());
        seriesModelNode.putMetaData("unitSelector", units);
        seriesModelNode.putMetaData("unitSelector", units);
        // Fallback dt in seconds: if the diamagnetic field holds no Number, nothing is stored for
        // it, but with same dt selected 0.025 is still written as paraDeltaTime.
        double value = 0.025;
        Object obj = diaDeltaTimeField.getValue();
        // A Number is converted to seconds, for example 25 under "mS" becomes 0.025. A non-number
        // value is stored as its string.
        if (obj instanceof Number) {
            value = ((Number) obj).doubleValue();
            if (!useSeconds) {
                value = value / 1000;
            }
            seriesModelNode.setProperty(masterModel, "diaDeltaTime", Double.valueOf(value));
        } else if (null != obj) {
            seriesModelNode.setProperty(masterModel, "diaDeltaTime", obj.toString());
        }
        if (sameDeltaTime.isSelected()) {
            seriesModelNode.setProperty(masterModel, "paraDeltaTime", Double.valueOf(value));
        } else {
            obj = paraDeltaTimeField.getValue();
            if (obj instanceof Number) {
                value = ((Number) obj).doubleValue();
                if (!useSeconds) {
                    value = value / 1000;
                }
                seriesModelNode.setProperty(masterModel, "paraDeltaTime", Double.valueOf(value));
            } else if (null != obj) {
                seriesModelNode.setProperty(masterModel, "paraDeltaTime", obj.toString());
            }
        }

        // The residue range comes from the molecule sequences, and only when useProperties is
        // selected.
        int maxResID = 0;
        boolean useResIDValues = false;
        NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
        if (null != studyNode) {
            if (useProperties.isSelected()) {
                // The molecule names are taken from the button labels, which show the chosen
                // entity name or the default "Set Molecule".
                String moleculeName = moleculeDiaButton.getText();
                NamedNode moleculeNode = masterModel.getPropertyNode(moleculeName, MasterModel.MOLECULES, studyNode);

                String sequence = MoleculePanel.getSequenceOnly(moleculeNode);
                if (null != sequence) {
                    if (sequence.length() > 0) {
                        maxResID = sequence.length();
                        useResIDValues = true;
                    }
                }
                moleculeName = moleculeParaButton.getText();
                moleculeNode = masterModel.getPropertyNode(moleculeName, MasterModel.MOLECULES, studyNode);

                sequence = MoleculePanel.getSequenceOnly(moleculeNode);
                if (null != sequence) {
                    // maxResID becomes the longer of the two sequences: with 120 residues for dia
                    // and 118 for para it stays 120, and minResID is always written as 1.
                    if (sequence.length() > maxResID) {
                        maxResID = sequence.length();
                        useResIDValues = true;
                    }
                }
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

    /**
     * Makes one button per groupNode child and labels it with that child's name, then rebinds
     * every action. When the number of children changes, all buttons are replaced with new ones,
     * so their old actions are dropped and updateDataButtonActions creates fresh ones.
     */
    protected void importData() {
        if (null == groupNode) {
            return;
        }
        int dataCount = groupNode.getChildCount();
        if (null == dataButton) {
            dataButton = new JButton[dataCount];
            for (int i = 0; i < dataCount; i++) {
                dataButton[i] = new JButton();
            }
        } else if (dataButton.length != dataCount) {
            dataButton = new JButton[dataCount];
            for (int i = 0; i < dataCount; i++) {
                dataButton[i] = new JButton();
            }
        }
        NamedNode dataNode = null;
        for (int i = 0; i < dataCount; i++) {
            dataNode = (NamedNode) groupNode.getChildAt(i);
            dataButton[i].setText(dataNode.getName());
        }
        updateButtonActions();
    }

    /**
     * Loads the view options from viewNode and the property choices from the study's "Properties"
     * node metadata. The entity names for the diamagnetic buttons come from child 0, and, when
     * sameProperties is off, those for the paramagnetic buttons come from child dataCount / 2,
     * which is child 2 for four children. It ends by applying the button enabled states.
     */
    protected void importProperties() {
        if (null == propertyNode) {
            return;
        }
        if (null == groupNode) {
            return;
        }
        if (null == viewNode) {
            return;
        }
        // This local variable hides the autoZoom check-box field, so the field is reached through
        // this.autoZoom; the stored default is true.
        boolean autoZoom = viewNode.getBooleanMetaData("autoZoomEnabled", true);
        this.autoZoom.setSelected(autoZoom);

        String value = (String) viewNode.getProperty("peakInterpolater");
        // Since && binds tighter than ||, a missing value or one other than the two known methods
        // falls back to "3 Point Parabola".
        if (null == value || !value.equals("3 Point Parabola") && !value.equals("Contour Average")) {
            value = "3 Point Parabola";
        }
        interpolateButton.setText(value);
        updateInterpolateActions();

        NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
        if (null == studyNode) {
            return;
        }
        NamedNode propNode = studyNode.getChildWithName("Properties");
        if (null == propNode) {
            return;
        }

        boolean useProp = propNode.getBooleanMetaData("useProperties", false);
        useProperties.setSelected(useProp);

        boolean sameProp = propNode.getBooleanMetaData("sameProperties", true);
        sameProperties.setSelected(sameProp);

        int dataCount = groupNode.getChildCount();
        // Reading the dia and para entity names needs at least two experiments.
        if (dataCount < 2) {
            return;
        }
        value = null;
        NamedNode dataNode = (NamedNode) groupNode.getChildAt(0);
        if (null != dataNode) {
            NamedNode aNode = dataNode.getChildWithName("Molecule");
            if (null != aNode) {
                value = (String) aNode.getProperty("name");
                if (null == value) {
                    value = "Set Molecule";
                }
                moleculeDiaButton.setText(value);
                // With same properties, the paramagnetic buttons show the first experiment's names
                // too.
                if (sameProp) {
                    moleculeParaButton.setText(value);
                }
            }
            aNode = dataNode.getChildWithName("Assign Table");
            if (null != aNode) {
                value = (String) aNode.getProperty("name");
                if (null == value) {
                    value = "Set AssignTable";
                }
                assignTableDiaButton.setText(value);
                if (sameProp) {
                    assignTableParaButton.setText(value);
                }
            }
            aNode = dataNode.getChildWithName("Structure");
            if (null != aNode) {
                value = (String) aNode.getProperty("name");
                if (null == value) {
                    value = "Set Structure";
                }
                structureDiaButton.setText(value);
                if (sameProp) {
                    structureParaButton.setText(value);
                }
            }
        }

        if (!sameProp) {
            dataNode = (NamedNode) groupNode.getChildAt(dataCount / 2);
            NamedNode aNode = dataNode.getChildWithName("Molecule");
            if (null != aNode) {
                value = (String) aNode.getProperty("name");
                if (null == value) {
                    value = "Set Molecule";
                }
                moleculeParaButton.setText(value);
            }
            aNode = dataNode.getChildWithName("Assign Table");
            if (null != aNode) {
                value = (String) aNode.getProperty("name");
                if (null == value) {
                    value = "Set AssignTable";
                }
                assignTableParaButton.setText(value);
            }
            aNode = dataNode.getChildWithName("Structure");
            if (null != aNode) {
                value = (String) aNode.getProperty("name");
                if (null == value) {
                    value = "Set Structure";
                }
                structureParaButton.setText(value);
            }

        }
        // Applies enabled states and node targets for the check-box states just loaded.
        updatePropertyButtons();

    }

    /**
     * Saves the auto-zoom choice on viewNode and the use and same property flags as metadata on
     * the study's "Properties" node.
     */
    protected void exportProperties() {
        if (null == propertyNode) {
            return;
        }
        if (null != viewNode) {
            viewNode.putMetaData("autoZoomEnabled", this.autoZoom.isSelected());
        }

        NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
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
     * Besides storing the node, refreshes the cached nodes, creates the base region panel on first
     * use, passes it the project names, rebinds the button actions and rebuilds the panel.
     */
    public void setPropertyNode(NamedNode value) {
        super.setPropertyNode(value);
        updateCachedNodes();
        if (null == baseRegionPanel) {
            initPropertyPanelNodes();
        }
        if (baseRegionPanel instanceof ViewRegionPanel) {
            ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
        }
        updateButtonActions();
        buildPanel();
    }

    /**
     * Storing a new group reloads every widget from the tree; the panel is rebuilt only when the
     * base region panel is a ViewRegionPanel, after it receives the new project names.
     */
    public void setGroupNode(NamedNode value) {
        super.setGroupNode(value);
        updateContainer();
        if (null != baseRegionPanel) {
            if (baseRegionPanel instanceof ViewRegionPanel) {
                ((ViewRegionPanel) baseRegionPanel).setProjects(getProjectNames());
                buildPanel();
            }
        }
    }

    /**
     * Returns one project name per experiment from masterModel.getProjectName, or an empty array
     * when there is no group or no study name. This is unlike exportProjects, which builds
     * "study/child" strings itself.
     */
    protected String[] getProjectNames() {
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
        for (int i = 0; i < dataCount; i++) {
            dataNode = (NamedNode) groupNode.getChildAt(i);
            projectNames[i] = masterModel.getProjectName(dataNode);
        }

        return projectNames;
    }

    /**
     * Rebinding after the model is set passes masterModel to actions that were created while it
     * was still null.
     */
    public void setMasterModel(MasterModel value) {
        super.setMasterModel(value);
        updateButtonActions();
    }

    /**
     * The sizes are applied right away so a panel supplied from outside matches this panel's rows.
     */
    public void setBaseRegionPanel(PropertyPanel value) {
        baseRegionPanel = value;
        updateDimensions();
    }

    public PropertyPanel getBaseRegionPanel() {
        return baseRegionPanel;
    }

    public String getStructureDiaButtonText() {
        return structureDiaButton.getText();
    }

    public void setStructureDiaButtonText(String value) {
        structureDiaButton.setText(value);
    }

    public String getAssignTableDiaButtonText() {
        return assignTableDiaButton.getText();
    }

    public void setAssignTableDiaButtonText(String value) {
        assignTableDiaButton.setText(value);
    }

    public String getMoleculeDiaButtonText() {
        return moleculeDiaButton.getText();
    }

    public void setMoleculeDiaButtonText(String value) {
        moleculeDiaButton.setText(value);
    }

    /**
     * These accessors expose the results-format fields; the values are stored unchecked as the
     * outFile node's format properties.
     */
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

    /**
     * The text is a full path that exportOutFile splits into path and fileName.
     */
    public void setOutFileFieldText(String value) {
        outFileField.setText(value);
    }

    public String getOutFileFieldText() {
        return outFileField.getText();
    }

    /**
     * Sets which property buttons are enabled: with useProperties off all are disabled; with it on
     * and sameProperties on only the dia buttons are enabled; with both on and off respectively
     * all six are enabled. It also writes useProperties as the Boolean "useAssignments" on every
     * Assigner node of both experiment arrays, then retargets the dia actions.
     */
    protected void updatePropertyButtons() {
        boolean diaEnabled = useProperties.isSelected();
        boolean paraEnabled = diaEnabled;
        if (diaEnabled) {
            paraEnabled = !sameProperties.isSelected();
        }

        moleculeDiaButton.setEnabled(diaEnabled);
        moleculeParaButton.setEnabled(paraEnabled);

        assignTableDiaButton.setEnabled(diaEnabled);
        assignTableParaButton.setEnabled(paraEnabled);

        structureDiaButton.setEnabled(diaEnabled);
        structureParaButton.setEnabled(paraEnabled);

        if (null != diaExps) {
            if (null != paraExps) {
                NamedNode assignerNode;
                Boolean useAssignments;
                useAssignments = Boolean.valueOf(useProperties.isSelected());
                for (int i = 0; i < diaExps.length; i++) {
                    assignerNode = diaExps[i].getChildWithName("Assigner");
                    if (null != assignerNode) {
                        assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
                    }
                }
                for (int i = 0; i < paraExps.length; i++) {
                    assignerNode = paraExps[i].getChildWithName("Assigner");
                    if (null != assignerNode) {
                        assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
                    }
                }
            }
        }

        updatePropertyActionNodes();
    }

    /**
     * Only the three diamagnetic actions are retargeted: to every experiment while sameProperties
     * is selected, otherwise to the diamagnetic half. The paramagnetic actions keep paraExps.
     */
    protected void updatePropertyActionNodes() {
        NamedNode[] nodes = null;

        if (sameProperties.isSelected()) {
            nodes = allExps;
        } else {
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
     * The paramagnetic dt field can be edited only while the two dt values are not tied together.
     */
    protected void updateParaDeltaTime() {
        boolean paraEnabled = !sameDeltaTime.isSelected();
        paraDeltaTimeField.setEnabled(paraEnabled);
    }

    /**
     * Ignores events while listenerMuted is set during loading. A toggle of use or same properties
     * refreshes the property buttons, a toggle of same dt refreshes the para dt field, and every
     * event that gets past the guards marks the panel modified.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        if (listenerMuted) {
            return;
        }
        if (null == itemEvent) {
            return;
        }
        if (null == useProperties) {
            return;
        }
        if (null == unitSelector) {
            return;
        }
        Object source = itemEvent.getSource();
        if (source == useProperties || source == sameProperties || source == sameDeltaTime) {
            if (source == useProperties || source == sameProperties) {
                updatePropertyButtons();
            } else if (source == sameDeltaTime) {
                updateParaDeltaTime();
            }
        }
        setModified(true);
    }

}
