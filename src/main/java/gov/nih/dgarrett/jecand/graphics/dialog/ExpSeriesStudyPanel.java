/*
 * Configures a series of NMR experiments as one study, keeping its settings in nodes of the
 * MasterModel tree, building one experiment node per series number under the group node, and
 * checking the settings for problems. setPropertyNode, setLinkedNode and setGroupNode first
 * resolve the cached nodes (study, series table, view) through updateCachedNodes, then
 * updateContainer imports the stored values with listeners muted and rebuilds the layout;
 * saveProperties writes them back in the reverse direction. createExpNodes makes or prunes the
 * experiment nodes, and updateSeriesExp fills them with peak, contour, molecule and model values;
 * it is run by OK, Update All or Edit All. The series type and sub-type choosers drive the units
 * list, sub-type list, model panel class, table type and view name through seriesTypeChanged and
 * updateTableTypeName. identifyBadSettings marks bad fields red and returns an HTML report, or
 * null when the settings are usable.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.GuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.EditEntityAction;
import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.NonModalWindowMaker;
import gov.nih.dgarrett.jecand.graphics.actions.ShowDirectoryChooser;
import gov.nih.dgarrett.jecand.graphics.actions.ShowEntityPanel;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.event.NonModalWindowListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithLinkedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;
import gov.nih.dgarrett.jecand.graphics.tree.WithTypeName;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.script.PyAssignProps;
import gov.nih.dgarrett.jecand.script.PythonProfileTableWriter;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.nmrpipe.DataFileChooser;
import gov.nih.dgarrett.nmr.nmrpipe.FDHeader;
import gov.nih.dgarrett.nmr.nmrpipe.FDRealFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own listener: item events come from the Use Properties box and both type
 * choosers, change events from the start and end spinners. Both handlers return at once while
 * listenerMuted is set, which updateContainer does for the whole import so that loading stored
 * values neither marks the panel modified nor reruns the checks.
 */
public class ExpSeriesStudyPanel extends StudyConfigurationPanel implements ConfirmSettings,
        ItemListener, ChangeListener, WithOkClicked, WithSeriesType, WithLinkedNode, WithGroupNode {

    /**
     * When either of these two flags is set, isAComponent is true. The panel then keeps the view
     * name it is given and never renames another view node to it. sosComponent also makes
     * getStudyName build the name from the nodes and stops updateTableTypeName from renaming the
     * study. deltaRateComponent stops exportModel from writing the residue range. exportSeriesName
     * stores each flag only when it is true.
     */
    protected boolean sosComponent = false;
    protected boolean deltaRateComponent = false;
    protected boolean showConfigFile = true;
    protected boolean showSosList = false;
    protected JLabel sosListLabel = new JLabel("Series List Name");
    protected JLabel sosListName = new JLabel("Undefined");
    protected JTextField comment = new JTextField();

    protected JLabel seriesDataLabel = new JLabel("NMR Data Series");
    protected JButton seriesDataButton = new JButton("Click to Set");
    protected JLabel seriesStartLabel = new JLabel("Start");
    /**
     * Series numbers start at 1 by default, with a minimum of 1. updateFromInitialExp lowers the
     * maximum of both spinners to the number of files in the chosen set.
     */
    protected JSpinner seriesStartChooser = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
    protected JLabel seriesEndLabel = new JLabel("End");
    protected JSpinner seriesEndChooser = new JSpinner(new SpinnerNumberModel(25, 1, Integer.MAX_VALUE, 1));
    protected JLabel expTypeLabel = new JLabel("Default Exp. Type");
    protected JButton defExpTypeButton = new JButton("Click to Set");
    protected JLabel seriesTypeLabel = new JLabel("Series Type");
    /**
     * The sub-type chooser starts with Generic only; seriesTypeChanged(true) refills it from
     * subTypeMap for the selected type, and the units chooser is refilled from valueUnitsMap the
     * same way.
     */
    protected FixedWidthComboBox seriesTypeChooser = new FixedWidthComboBox(6, new String[] {SERIES_TYPE, TIME, TAU});
    protected FixedWidthComboBox seriesSubTypeChooser = new FixedWidthComboBox(10, new String[] {GENERIC});
    protected JLabel valueUnitsLabel = new JLabel("Value Units");
    protected FixedWidthComboBox valueUnitsChooser = new FixedWidthComboBox(8, new String[] {"#"});
    protected JCheckBox extractHeaderValue = new JCheckBox("Extract value from NMRPipe", false);
    /**
     * Index of the header parameter read from each data file when header extraction is on. The
     * spinner allows 0 to 507 with 199 as default, and setValueLocInHeader ignores values outside
     * that range.
     */
    protected JSpinner valueLocInHeader = new JSpinner(new SpinnerNumberModel(199, 0, 507, 1));
    protected JLabel deltaTimeLabel = new JLabel("dt = t2 - t1");
    protected FixedWidthComboBox unitSelector = new FixedWidthComboBox(6, new String[] {"mS", "S"});
    protected JFormattedTextField deltaTimeField
        = new JFormattedTextField(NumberFormat.getInstance());
    protected JLabel peakPathLabel = new JLabel("Peak File Path");
    protected JButton peakPathButton = new JButton("Click to Set");
    protected ShowDirectoryChooser peakDirChooser = new ShowDirectoryChooser("Click to Set");
    /**
     * Directory of the peak-pick files. It is set by the directory chooser's OK action, by
     * updateFromInitialExp to the data directory, or from the stored "peakPath" property; null
     * leaves the peak path button reading "Click to Set".
     */
    protected File peakPath = null;
    protected JLabel peakNameFormatLabel = new JLabel("Peak File Format");
    /**
     * Format applied to each series number to name that experiment's peak file, as in
     * updateSeriesExp. updateFromInitialExp replaces it with the data file-set name up to its last
     * '.', followed by ".ASG".
     */
    protected JTextField peakNameFormatField = new JTextField("test%03d.ASG");
    /**
     * View node named viewName under the linked node's "windowViews" child, found or created by
     * updateCachedNodes. The interpolation and default experiment type actions are wired only once
     * it is set, and its "baseRegion" child backs the base region panel.
     */
    protected NamedNode viewNode = null;
    /**
     * These three interpolation settings are loaded from the view node, pushed into the
     * interpolation panel when it opens, read back on its OK, and passed to the experiment list
     * window.
     */
    protected String initInterpName = "3 Point Parabola";
    protected String ensuingInterpName = "3 Point Parabola";
    protected boolean useAveragePosition = true;
    protected JCheckBox autoZoom = new JCheckBox("Enable Residue Jump AutoZoom");
    protected JLabel interpLabel = new JLabel("Peak Interpolation");
    protected JButton interpButton = new JButton("Click to Set");
    protected PropertyPanel contourLevelPanel = new ContourLevelPanel();
    protected PropertyPanel baseRegionPanel = new ViewRegionPanel();
    protected JCheckBox useProperties = new JCheckBox("Use Properties");
    protected JLabel moleculeLabel = new JLabel("Molecule");
    protected JButton moleculeButton = new JButton("Set Molecule");
    protected JLabel assignTableLabel = new JLabel("Assign Table");
    protected JButton assignTableButton = new JButton("Set AssignTable");
    protected JLabel structureLabel = new JLabel("Structure");
    protected JButton structureButton = new JButton("Set Structure");
    protected JButton updateAllButton = new JButton("Update All Experiments");
    protected JButton editAllButton = new JButton("Edit All Experiments");
    protected JLabel outFileLabel = new JLabel("Not Set");
    /**
     * Results file chosen through the model panel or derived by importOutFile and exportOutFile;
     * while it is null the label shows the model panel's default file name instead.
     */
    protected File outFile = null;
    protected JButton modelButton = new JButton("Generic Series");
    protected NamedNode studyNode = null;
    /**
     * Entity type passed to EntityViaPy when createExpNodes makes a new experiment node.
     */
    protected String expNodeType = "StudyExpNameNode";
    /**
     * Name of the child under the study's "Properties" node that holds the series table. It comes
     * from the linked node's "tableType" property or setTableTypeName and is switched by
     * updateTableTypeName; while it is null updateCachedNodes stops before finding the table node.
     */
    protected String tableTypeName = null;
    /**
     * Node named after the group node under the table type parent; all series settings (paths,
     * formats, range, type, model, results file, contours) are read from and written to it.
     */
    protected NamedNode seriesTableNode = null;
    protected double fractionOffset = 0.0;
    /**
     * Set at the end of updateSeriesExp and stored as group metadata. While it is true okClicked
     * does nothing, and the base region and group validity checks in identifyBadSettings run; Edit
     * All rebuilds the series first when it is false.
     */
    protected boolean expNodesInitialized = false;
    protected File expPath = null;
    /**
     * Number of files in the chosen data set, or -1 while unknown; exportSeriesName skips writing
     * it at -1.
     */
    protected int seriesFileCount = -1;
    protected NamedNode linkedNode = null;
    /**
     * View name in the form "name@window"; updateCachedNodes stores the part before '@' as the
     * view's "viewName" property.
     */
    protected String viewName = "ExpSeries@Canvas";
    protected NamedNode initExp = null;
    /**
     * One node per series file, with slot 0 holding the node named by the series start. It is null
     * when no series is built.
     */
    protected NamedNode[] allExps = null;
    /**
     * valueUnitsMap and subTypeMap are keyed by series type, and modelClassMap by the key
     * series2Key builds from type and sub-type; initMaps fills all three.
     */
    protected HashMap<String, List<String>> valueUnitsMap = new HashMap(6);
    protected HashMap<String, List<String>> subTypeMap = new HashMap(6);
    protected HashMap<String, Class> modelClassMap = new HashMap(6);
    protected ModelPanel modelPanel = null;
    /**
     * Values used by importSeriesName when the table node stores no type, sub-type or units;
     * initDefaults changes them, which only matters for imports that run afterwards.
     */
    protected String defSeriesType = SERIES_TYPE;
    protected String defSeriesSubType = GENERIC;
    protected String defValueUnits = "#";

    /**
     * Item strings shared by the choosers, the maps and the type checks; they are compared with
     * equals, so chooser items must match them exactly.
     */
    public static String SERIES_TYPE = "Series";
    public static String TWOPOINT = "Two-Point";
    public static String TIME = "Time";
    public static String TAU = "Tau";
    public static String GENERIC = "Generic";
    public static String ARTSY = "Artsy";
    public static String PRE = "PRE";
    public static String RATE_T1 = "T1";
    public static String RATE_T1P = "T1p";
    public static String RATE_T2 = "T2";
    public static String DELTA_R2 = "Delta-R2";
    public static String DISPERSE = "Disperse";

    public ExpSeriesStudyPanel() {
        this(BoxLayout.Y_AXIS, (NamedNode)null);
    }

    public ExpSeriesStudyPanel(int axis) {
        this(axis, (NamedNode)null);
    }

    public ExpSeriesStudyPanel(NamedNode propertyNode) {
        this(BoxLayout.Y_AXIS, propertyNode);
    }

    /**
     * The listeners are added before any value is loaded. Fields are initialised only after the
     * superclass constructor returns, so linkedNode is still null here and both
     * initPropertyPanelNodes and updateContainer return at their guards; the real import happens
     * when the nodes are set later.
     */
    public ExpSeriesStudyPanel(int axis, NamedNode propertyNode) {
        super(axis, propertyNode);

        useProperties.addItemListener(this);
        seriesTypeChooser.addItemListener(this);
        seriesSubTypeChooser.addItemListener(this);
        seriesStartChooser.addChangeListener(this);
        seriesEndChooser.addChangeListener(this);

        setDefaultActions();
        ((ContourLevelPanel)contourLevelPanel).setThresholdLabel(new JLabel("Level"));
        ((ContourLevelPanel)contourLevelPanel).setMultiplierLabel(new JLabel("Multiplier"));
        // These sizes replace the inherited ones before any row is laid out; every row box and
        // label in addPropertyComponents uses them.
        boxSize = new Dimension(550, 16);
        labelSize = new Dimension(140, labelSize.height);

        initPropertyPanelNodes();
        initMaps();
        updateContainer();
        setDefExpTypeName("15N-HSQC-NoNew");
    }

    /**
     * Picks the results table file name. If the model maps the data node to a group name, for
     * propertyTableName or else for "Graphics", the result is that name plus "Results.tbl" and
     * path is ignored. Otherwise the last segment of linkedName is used, with "_Results.tbl" for a
     * one-character segment: "study/A" gives "A_Results.tbl", and "study/ab" with path "/data"
     * gives "/data" + separator + "abResults.tbl". With no model match and a null linkedName the
     * result is null.
     */
    public static String bestTableName(NamedNode dataNode, String propertyTableName, String path,
        String linkedName, MasterModel masterModel) {

        String prefix = linkedName;

        // The segment runs up to fromIndx, one character before a trailing '/'. For "study/ab/"
        // fromIndx falls from 8 to 7, the last '/' at or before 7 is at 5, and the prefix becomes
        // "ab". A name with no earlier '/' keeps its full text, trailing slash included.
        if (null != linkedName) {
            int fromIndx = linkedName.length()-1;

            if (linkedName.endsWith("/"))
                fromIndx--;

            int loc = linkedName.lastIndexOf('/', fromIndx);

            if ((loc > -1) && (loc < fromIndx))
                prefix = linkedName.substring(loc + 1, fromIndx + 1);
        }

        String tableName = null;
        String groupName = null;

        if (null != masterModel) {
            groupName = masterModel.expNameToPropertyName(dataNode, propertyTableName);

            if (null == groupName)
                groupName = masterModel.expNameToPropertyName(dataNode, "Graphics");

            if (null != groupName)
                tableName = groupName + "Results.tbl";
        }

        String textAppend;

        // A single-character prefix gets an underscore before "Results.tbl" so it stays readable
        // next to the suffix.
        if ((null != prefix) && (prefix.length() == 1))
            textAppend = "_Results.tbl";
        else
            textAppend = "Results.tbl";

        if ((null == tableName) && (null != prefix)) {
            if (null != path)
                tableName = path + File.separator + prefix + textAppend;
            else
                tableName = prefix + textAppend;
        }

        return tableName;
    }

    /**
     * Fills the lookup tables that seriesTypeChanged uses. Series allows only Generic with units
     * "#"; Time allows Generic, T1, T1p and T2 with seconds or milliseconds; Tau allows Generic
     * and Disperse with frequency units. The Generic combinations map to GenericSeriesModelPanel,
     * Tau/Disperse to DisperseSeriesModelPanel, and the three rate sub-types to
     * MultiPointRateModelPanel; a combination with no entry leaves the current model panel in
     * place.
     */
    protected void initMaps() {
        ArrayList<String> list;
        list = new ArrayList(
                Arrays.asList(new String[] {"#"}));
        valueUnitsMap.put(SERIES_TYPE, list);
        list = new ArrayList(
                Arrays.asList(new String[] {"S", "mS"}));
        valueUnitsMap.put(TIME, list);
        list = new ArrayList(
                Arrays.asList(new String[] {"Hz", "KHz", "MHz"}));
        valueUnitsMap.put(TAU, list);
        list = new ArrayList(
                Arrays.asList(new String[] {GENERIC}));
        subTypeMap.put(SERIES_TYPE, list);
        list = new ArrayList(
                Arrays.asList(new String[] {GENERIC, RATE_T1, RATE_T1P, RATE_T2}));
        subTypeMap.put(TIME, list);
        list = new ArrayList(
                Arrays.asList(new String[] {GENERIC, DISPERSE}));
        subTypeMap.put(TAU, list);
        modelClassMap.put(PythonProfileTableWriter.series2Key(SERIES_TYPE, GENERIC),
            GenericSeriesModelPanel.class);
        modelClassMap.put(PythonProfileTableWriter.series2Key(TAU, GENERIC),
            GenericSeriesModelPanel.class);
        modelClassMap.put(PythonProfileTableWriter.series2Key(TAU, DISPERSE),
            DisperseSeriesModelPanel.class);
        modelClassMap.put(PythonProfileTableWriter.series2Key(TIME, GENERIC),
            GenericSeriesModelPanel.class);
        modelClassMap.put(PythonProfileTableWriter.series2Key(TIME, RATE_T1),
            MultiPointRateModelPanel.class);
        modelClassMap.put(PythonProfileTableWriter.series2Key(TIME, RATE_T1P),
            MultiPointRateModelPanel.class);
        modelClassMap.put(PythonProfileTableWriter.series2Key(TIME, RATE_T2),
            MultiPointRateModelPanel.class);
    }

    /**
     * Needs both a model panel and a linked node. The name is computed with no directory and
     * becomes the model panel's default; the results label changes only while no explicit outFile
     * is set.
     */
    protected void updateModelDefFileName() {
        if ((null == modelPanel) || (null == linkedNode))
            return;

        String fileName = bestTableName(initExp, tableTypeName, null, linkedNode.getName(),
                masterModel);

        if (null != fileName)
            modelPanel.setDefFileName(fileName);

        if (null == outFile)
            outFileLabel.setText(null != fileName ? "./" + fileName : "Not Set");

        return;
    }

    /**
     * Brings the dependent controls in line with the selected series type: the units list,
     * optionally the sub-type list, the header extraction box and the model panel. It returns at
     * once when no sub-type is selected or the type has no units entry, for example a type added
     * through setSeriesTypeList that initMaps does not know.
     */
    protected void seriesTypeChanged(boolean updateSubType) {
        String seriesType = getSeriesType();
        String seriesSubType = getSeriesSubType();

        if ((null == seriesSubType) || (!valueUnitsMap.containsKey(seriesType)))
            return;

        // first make sure validity of other two (units and subType)
        List<String> values;
        values = valueUnitsMap.get(seriesType);
        if ((null != values) || (values.size() > 0)) {
            clearValueUnitsChooser();
            for (String name : values) {
                addValueUnitsChooser(name);
            }
        }

        if (updateSubType) {
            values = subTypeMap.get(seriesType);
            if ((null != values) || (values.size() > 0)) {
                clearSeriesSubTypeChooser();
                for (String name : values) {
                    addSeriesSubTypeChooser(name);
                }
            }
        }

        // Plain Series takes its values from the series numbers, so header extraction is turned
        // off for it and on for every other type.
        if (seriesType.equals(SERIES_TYPE))
            extractHeaderValue.setSelected(false);
        else
            extractHeaderValue.setSelected(true);

        // after units and subType updated, update model type
        String seriesKey = PythonProfileTableWriter.series2Key(seriesType, seriesSubType);
        Class modelClass = modelClassMap.get(seriesKey);
        Class oldClass = null == modelPanel ? null : modelPanel.getClass();
        // A new model panel is made only when the key maps to a class different from the current
        // panel's. The new panel is bound to the table node, the model and the study name, the
        // model button takes its type name, and updateModelButtonAction points the button's action
        // at it.
        if ((null != modelClass) && (modelClass != oldClass)) {
            modelPanel = (ModelPanel) ObjectFactory.newInstance(modelClass);
            modelPanel.setPropertyNode(seriesTableNode);
            modelPanel.setMasterModel(masterModel);
            modelPanel.setStudyValue(getStudyName());
            modelButton.setText(modelPanel.getModelTypeName());
            updateModelButtonAction();
        }

        if ((null == modelPanel) || !(modelPanel instanceof ModelPanel))
            return;

        // These run for the current panel even when its class did not change, so a sub-type switch
        // within one class still updates the model name, default file name and key.
        modelPanel.setModelValue(PythonProfileTableWriter.getSeriesModelName(seriesKey));
        updateModelDefFileName();
        modelPanel.setSeriesKey(seriesKey);
        if (modelPanel instanceof GenericSeriesModelPanel) {
            ((GenericSeriesModelPanel) modelPanel).setSeriesType(seriesType);
        }
    }

    /**
     * Wires the Update All and Edit All buttons and the startup file chooser. The peak directory
     * chooser is installed only when the peak button has no action yet; its OK handler stores the
     * chosen directory, shows its name on the button and reruns the checks. Use Properties starts
     * unchecked.
     */
    protected void setDefaultActions() {
        UpdateAllExperiments updateAction = new UpdateAllExperiments();
        updateAllButton.setAction(updateAction);
        ShowExpListInSeries editAllExps = new ShowExpListInSeries("EditAllExps");
        editAllButton.setAction(editAllExps);

        FileChooserAction chooserAction = studyFileChooser("Startup File", configFileField);
        configFileButton.setAction(chooserAction);

        if (null == peakPathButton.getAction()) {
            if (null == peakDirChooser) {
                peakDirChooser = new ShowDirectoryChooser("Click to Set");
            }

            peakDirChooser.setOkAction(new AbstractAction() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            Object source = actionEvent.getSource();

                            if (source instanceof FileChooserPanel) {
                                FileChooserPanel chooser = (FileChooserPanel)source;
                                String selectedFile = chooser.getSelectedFileName();
                                peakPath = chooser.getSelectedFile();
                                peakPathButton.setText(selectedFile);
                            }

                            identifyBadSettings(false);
                        }
                    });

            peakPathButton.setAction(peakDirChooser);
        }

        peakDirChooser.setTitle("Select Directory for Peak-Pick Files");

        if (null != peakPath) {
            peakDirChooser.setPath(peakPath);
        }

        peakPathButton.setEnabled(true);
        useProperties.setSelected(false);
    }

    /**
     * Copies this panel's settings into the experiment's "Assigner" child: a missing type takes
     * the default experiment type, and useAssignments follows the Use Properties box. Axis order,
     * error ranges, axis format, observed axes and table axes come from the Python assignment
     * properties for the node. The on-plane axes come from the view's base region when its
     * "axisName" values are strings, otherwise from the Python properties.
     */
    protected void updateAssignerNode(NamedNode expNode) {
        if (null == expNode)
            return;

        NamedNode assignerNode = expNode.getChildWithName("Assigner");

        if (null == assignerNode)
            return;

        String type = (String)assignerNode.getMetaData("type");

        if ((null == type) || (type.length() == 0)) {
            type = getDefExpTypeName();
            assignerNode.putMetaData("type", type);
        }

        Boolean useAssignments = useProperties.isSelected();
        assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
        Object[] buff = null;
        String[] axisOnPlane = null;
        NamedNode baseRegionNode = null;

        if (null != viewNode)
            baseRegionNode = viewNode.getChildWithName("baseRegion");

        if (null != baseRegionNode) {
            buff = baseRegionNode.getProperties("axisName");

            if ((null != buff) && (buff.length >= 1) && (buff[0] instanceof String))
                axisOnPlane = (String[]) buff;
        }

        PyAssignProps pyAssignProps = getPyAssignProps(expNode);

        if (null != pyAssignProps) {
            String[] pyAxisOrder = pyAssignProps.getAxisOrder();
            int dimCount = pyAssignProps.getDimCount();

            // Without an axis order but with a known dimension count, a list of that many entries
            // is made; the loop below then fills every null entry, so a count of 3 gives three
            // "Undefined" names.
            if ((null == pyAxisOrder) && (dimCount > 0)) {
                pyAxisOrder = new String[dimCount];

                for (int i = 0; i < dimCount; i++) {
                    pyAxisOrder[i] = null;
                }
            }

            int pySz = pyAxisOrder.length;

            for (int i = 0; i < pySz; i++) {
                if (null == pyAxisOrder[i])
                    pyAxisOrder[i] = "Undefined";
            }

            assignerNode.setProperty(masterModel, "axisOrder", pyAxisOrder, String.class);

            if (null == axisOnPlane)
                axisOnPlane = pyAssignProps.getAxisOnPlane();

            Map<String, String> observedAxis = pyAssignProps.getObservedAxis();
            Map<String, Double> pyErroRange = pyAssignProps.getErrorRange();
            HashMap<String, Double> errorRange = new HashMap(4);

            // Only observed axes keep an error range: observed axes H and N with ranges for H, N
            // and C give ranges for H and N alone.
            for (String key : observedAxis.keySet()) {
                if (pyErroRange.containsKey(key)) {
                    errorRange.put(key, pyErroRange.get(key));
                }
            }

            assignerNode.setProperty(masterModel, "errorRange", errorRange);
            assignerNode.setProperty(masterModel, "axisFormatString",
                pyAssignProps.getAxisFormatString());
            assignerNode.setProperty(masterModel, "observedAxis", observedAxis);
            assignerNode.setProperty(masterModel, "axisOnTable", pyAssignProps.getAxisOnTable());
        }

        if (null != axisOnPlane)
            assignerNode.setProperty(masterModel, "axisOnPlane", axisOnPlane);
    }

    /**
     * Does nothing once the series nodes were built. Otherwise it removes the group's existing
     * children so updateSeriesExp builds every experiment node fresh.
     */
    public void okClicked() {
        if (expNodesInitialized)
            return;

        if (null != groupNode)
            groupNode.removeAllChildren();

        updateSeriesExp();
    }

    /**
     * A series counts as defined only when both the data and peak directories are known and End is
     * strictly greater than Start: 1 to 25 passes, 5 to 5 and 10 to 3 do not.
     */
    public boolean isExpSeriesDefined() {
        int end = getSeriesEnd();
        int start = getSeriesStart();

        return (null != expPath) && (null != peakPath) && (start > -1) && (end > -1) && (end > start);
    }

    /**
     * Build Series Exp NamedNodes
     */
    protected void createExpNodes() {
        if ((null == groupNode) || (null == seriesDataButton) || (null == seriesStartChooser) ||
            (null == seriesEndChooser)) {
            return;
        }

        masterModel.fileNodeToExperimentsNode(propertyNode);

        String seriesFormatName = seriesDataButton.getText();
        String linkedName = null;
        String pipePath = null;
        int start = getSeriesStart();
        int end = getSeriesEnd();

        // Start equal to End describes no series, so the cached nodes are dropped and nothing is
        // built.
        if (start == end) {
            allExps = null;
            initExp = null;

            return;
        }

        // A reversed range is swapped here, so Start 10 and End 3 becomes 3 to 10 for the node
        // names below.
        if (end < start) {
            int tmp = end;
            end = start;
            start = tmp;
        }

        // isExpSeriesDefined reads the spinners again, so a reversed range or a missing data or
        // peak directory lands here. Only one node, named by the smaller number, is found or
        // created together with its "Assigner" child, whose type is taken from the default
        // experiment type unless the button still reads "Click to Set".
        if (!isExpSeriesDefined()) {
            String nodeName = Integer.toString(start);

            if (null == initExp)
                initExp = groupNode.getChildWithName(nodeName);

            if (null == initExp) {
                initExp = groupNode.createNamedNode(masterModel, nodeName,
                        groupNode.getParentNodeClass());
            }

            NamedNode assignerNode = initExp.getChildWithName("Assigner");

            if (null == assignerNode) {
                assignerNode = initExp.createNamedNode(masterModel, "Assigner",
                        initExp.getParentNodeClass());
            }

            String expType = getDefExpTypeName();

            if ((null != expType) && !"Click to Set".equals(expType)) {
                assignerNode.putMetaData("type", expType);
                setDefExpTypeName(expType);
            }

            return;
        }

        if (null != expPath) {
            pipePath = expPath.getPath();
        }

        if (null != linkedNode) {
            linkedName = linkedNode.getName();
        }

        int id = -1;
        int indx = -1;
        int expCount = 0;
        int dimCount = 0;
        // The children are copied into a list first because removeFromParent changes the group's
        // children while the loop runs.
        Enumeration enu = Collections.enumeration(Collections.list(groupNode.children()));

        while (enu.hasMoreElements()) {
            Object obj = enu.nextElement();

            if ((null != obj) && (obj instanceof NamedNode)) {
                NamedNode expNode = (NamedNode) obj;
                String nodeName = expNode.getName();
                id = -1;

                if (null != nodeName) {
                    try {
                        id = Integer.parseInt(nodeName);
                    }
                    catch (NumberFormatException except) {
                    }
                }

                // Only nodes whose names parse as numbers outside the range are removed: for 3 to
                // 5, nodes "2" and "6" go while "3" and a node named "Notes" stay.
                if ((null != expNode) && (id != -1) && ((id < start) || (id > end))) {
                    expNode.removeFromParent(masterModel);
                }
            }
        }

        // Each number in the range is applied to the data button's text as a format, so
        // "test%03d.ft2" with 7 gives "test007.ft2". Existing nodes of that number are kept;
        // missing ones are created with the three project metadata flags and default properties
        // read from that data file. A missing file is reported on standard output and the loop
        // goes on.
        for (int i = start; i <= end; i++) {
            String nodeName = Integer.toString(i);
            String pipeFileName = String.format(seriesFormatName, new Object[] {i});
            indx = pipeFileName.lastIndexOf('.');

            NamedNode expNode = groupNode.getChildWithName(nodeName);

            if (null == expNode) {
                expNode = EntityViaPy.createEntityNode(nodeName, expNodeType);
                expNode.putMetaData("inProjectName", Boolean.TRUE);
                expNode.putMetaData("isLeafProjectName", Boolean.TRUE);
                expNode.putMetaData("displayEnabled", Boolean.TRUE);
                groupNode.appendNode(masterModel, expNode);

                try {
                    dimCount = EntityViaPy.createDefaultExpProperties(expNode, pipePath,
                        pipeFileName, masterModel);
                }
                catch (FileNotFoundException e) {
                    System.out.println("Warning FileNotFound : ");
                    System.out.println("Stack Trace:");
                    e.printStackTrace(System.out);
                }
            }

            NamedNode expLinked = expNode.getChildWithName("Linked");

            if ((null != linkedName) && (null != expLinked)) {
                expLinked.setProperty(masterModel, "name", linkedName);
            }

            // One count per number in the range, so expCount ends as End - Start + 1.
            expCount++;
        }

        if (0 == expCount) {
            allExps = null;
            initExp = null;

            return;
        }

        // The array is reused when its length already matches. Each slot is filled by looking up
        // the node by number, so slot i holds node i + Start, or null when no child has that name.
        if ((null == allExps) || (allExps.length != expCount)) {
            allExps = new NamedNode[expCount];
        }

        for (int i = 0; i < expCount; i++) {
            String nodeName = Integer.toString(i + start);
            NamedNode expNode = groupNode.getChildWithName(nodeName);
            allExps[i] = expNode;
        }

        // initExp always becomes slot 0, the node named by the series start.
        initExp = allExps[0];

        // The base region panel gets the group's current project names, one per child.
        String[] projectNames = getProjectNames();

        if ((null != projectNames) && (null != baseRegionPanel) &&
            ((baseRegionPanel instanceof ViewRegionPanel))) {
            ((ViewRegionPanel) baseRegionPanel).setProjects(projectNames);
        }
    }

    /**
     * Returns unless the series is defined and the group node and controls exist. createExpNodes
     * runs first so allExps matches the range before any property is written, and the base region
     * panel gets the new project names and is saved before the per-experiment values below.
     */
    protected void updateSeriesExp() {
        if ((null == groupNode) || !(isExpSeriesDefined()) || (null == seriesDataButton) ||
            (null == seriesStartChooser) || (null == seriesEndChooser))
            return;

        createExpNodes();

        if ((null != baseRegionPanel) && ((baseRegionPanel instanceof ViewRegionPanel))) {
            ViewRegionPanel regionPanel = (ViewRegionPanel) baseRegionPanel;
            String[] projectNames = getProjectNames();

            if (null != projectNames) {
                regionPanel.setProjects(projectNames);
            }

            regionPanel.saveProperties();
        }

        masterModel.fileNodeToExperimentsNode(propertyNode);

        String seriesFormatName = seriesDataButton.getText();
        String linkedName = null;
        String pipePath = null;

        if (null != expPath) {
            pipePath = expPath.getPath();
        }

        if (null != linkedNode) {
            linkedName = linkedNode.getName();
        }

        int start = getSeriesStart();
        int end = getSeriesEnd();

        // Start equal to End again clears the cached nodes, and also marks the series as not
        // built.
        if (start == end) {
            allExps = null;
            initExp = null;
            expNodesInitialized = false;

            return;
        }

        if (end < start) {
            int tmp = end;
            end = start;
            start = tmp;
        }

        int indx = -1;
        int expCount = 0;
        int dimCount = 0;
        Enumeration enu = groupNode.children();
        FDHeader fdHeader = null;
        Double[] values = null;
        int valueLocInHeader = getValueLocInHeader();

        // Header values are read only when the box is checked, the type is not plain Series, and
        // the parameter index lies between 0 and 511.
        boolean doExtractHeader = isExtractHeaderValue() &&
            (!SERIES_TYPE.equals(getSeriesType())) && (valueLocInHeader >= 0) &&
            (valueLocInHeader <= 511);

        // Header values are stored at slot i - start, one per experiment of the range. With start
        // 3 and end 5 the array has 3 entries, from the headers of files 3 to 5.
        if (doExtractHeader) {
            values = new Double[end - start + 1];

            for (int i = 0; i < values.length; i++) {
                values[i] = Double.valueOf(0.0D);
            }
        }
        else {
            String seriesType = getSeriesType();
            String seriesSubType = getSeriesSubType();
            String modelType = PythonProfileTableWriter.getSeriesModelName(
                seriesType, seriesSubType);

            if ("GenericSeriesModel".equals(modelType)) {
                int sz = end - start + 1;
                values = new Double[sz];

                for (int i = 0; i < sz; i++) {
                    Integer iValue = Integer.valueOf(i + start);
                    values[i] = Double.valueOf(iValue.doubleValue());
                }
            }
        }

        for (int i = start; i <= end; i++) {
            String pipeFileName = String.format(seriesFormatName, new Object[] {i});

            if (doExtractHeader) {
                // The header comes from the named file or, when that gives none, from
                // firstFileFDHeader for the same name; if neither gives a header the slot keeps
                // its 0.0.
                fdHeader = FDRealFile.fileFDHeader(pipePath, pipeFileName);

                if (null == fdHeader) {
                    fdHeader = FDRealFile.firstFileFDHeader(pipePath, pipeFileName);
                }

                if (null != fdHeader)
                    values[i - start] = Double.valueOf(fdHeader.getParm(valueLocInHeader));
            }

            expCount++;
        }

        if (0 == expCount) {
            allExps = null;
            initExp = null;
            expNodesInitialized = false;

            return;
        }

        // The values array is stored on the table's "seriesModel" child, which is created when
        // missing.
        if ((null != values) && (values.length > 0)) {
            NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");

            if (null == seriesModel) {
                seriesModel = seriesTableNode.createNamedNode(masterModel, "seriesModel",
                        propertyNode.getParentNodeClass(), false);
            }

            seriesModel.setProperty(masterModel, "values", values, Double.class);
        }

        // allExps[i] is the node createExpNodes stored for series number i + start, and the peak
        // files are named by the same numbers.
        for (int i = 0; i < expCount; i++) {
            NamedNode expNode = allExps[i];
            updateAssignerNode(expNode);
            NamedNode aNode = null;
            aNode = expNode.getChildWithName("Peak-Pick");

            if (null != aNode) {
                if ((null != peakPath) && (null != peakPath.getPath())) {
                    aNode.setProperty(masterModel, "path", peakPath.getPath());
                }

                if ((null != peakNameFormatField) && (null != peakNameFormatField.getText())) {
                    // The peak file name uses the series number: "test%03d.ASG" with start 1 and
                    // i 0 gives "test001.ASG".
                    String propVal = String.format(peakNameFormatField.getText(), Integer.valueOf(i + start));
                    aNode.setProperty(masterModel, "fileName", propVal);
                }
            }

            // Each experiment gets Contours values from the contour panel, a disabled Extrema node
            // with a fixed threshold, and Molecule, Assign Table and Structure nodes. The names
            // from the three property buttons are copied only when the buttons no longer show
            // their placeholder texts.
            aNode = expNode.createNamedNode(masterModel, "Contours", ParentNode_V1.class);

            if ((null != contourLevelPanel) && ((contourLevelPanel instanceof ContourLevelPanel))) {
                ContourLevelPanel clp = (ContourLevelPanel) contourLevelPanel;
                aNode.setProperty(masterModel, "threshold", Double.valueOf(clp.getThreshold()));

                aNode.setProperty(masterModel, "multiplier", Double.valueOf(clp.getMultiplier()));
                aNode.setProperty(masterModel, "signFilter", clp.getSignFilter());
            }

            aNode = expNode.createNamedNode(masterModel, "Extrema", ParentNode_V1.class);
            aNode.setProperty(masterModel, "enabled", Boolean.valueOf(false));
            aNode.setProperty(masterModel, "threshold", Double.valueOf(8000000.0D));
            aNode = expNode.createNamedNode(masterModel, "Molecule", ParentNode_V1.class);
            String propVal = getMoleculeButtonText();

            if ((null != propVal) && (!propVal.equals("Set Molecule")) &&
                (!propVal.equalsIgnoreCase("click to set"))) {
                aNode.setProperty(masterModel, "name", propVal);
            }

            aNode = expNode.createNamedNode(masterModel, "Assign Table", ParentNode_V1.class);
            propVal = getAssignTableButtonText();

            if ((null != propVal) && (!propVal.equals("Set AssignTable")) &&
                (!propVal.equalsIgnoreCase("click to set"))) {
                aNode.setProperty(masterModel, "name", propVal);
            }

            aNode = expNode.createNamedNode(masterModel, "Structure", ParentNode_V1.class);
            propVal = getStructureButtonText();

            if ((null != propVal) && (!propVal.equals("Set Structure")) &&
                (!propVal.equalsIgnoreCase("click to set"))) {
                aNode.setProperty(masterModel, "name", propVal);
            }

            expNode.setProperty(masterModel, "fractionOffset", Double.valueOf(fractionOffset));
        }

        // With the nodes filled, the property button actions get the new experiment array and the
        // series is marked as built.
        updatePropertyActionNodes();
        expNodesInitialized = true;
    }

    /**
     * Installs the data file chooser on the series data button once. Its OK handler shows the
     * chosen file-set name, red when it is "Undefined", takes paths, peak format and range from
     * the chosen set through updateFromInitialExp, rebuilds the nodes, writes the series settings,
     * saves the contour panel and reruns the checks.
     */
    protected void updateInitDataAction() {
        masterModel.fileNodeToExperimentsNode(propertyNode);

        if (null == seriesDataButton)
            return;

        Action action = seriesDataButton.getAction();

        if (null == action) {
            String text = seriesDataButton.getText();
            ShowPanel showPanel = new ShowInitDataFileChooser(text);
            showPanel.setTitle("Series NMR Data File-Set Chooser");
            seriesDataButton.setAction(showPanel);
            // The text is set again after setAction so the button keeps showing the current
            // file-set name.
            seriesDataButton.setText(text);
            showPanel.setOkAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        Object source = actionEvent.getSource();

                        if (source instanceof FileChooserPanel) {
                            String selectedFile = ((FileChooserPanel) source).getSelectedFileName();

                            if ("Undefined".equals(selectedFile))
                                seriesDataButton.setForeground(Color.red);
                            else
                                seriesDataButton.setForeground(Color.black);

                            seriesDataButton.setText(selectedFile);

                            if (source instanceof DataFileChooser) {
                                updateFromInitialExp((DataFileChooser) source);
                            }

                            createExpNodes();
                        }

                        exportSeriesName();

                        if (null != contourLevelPanel) {
                            contourLevelPanel.saveProperties();
                        }

                        identifyBadSettings(false);
                    }
                });
            action = showPanel;
        }
    }

    /**
     * Needs the view node. The interpolation panel action is created once; its OK copies the
     * interpolator names and the average position flag back into this panel, saves the panel and
     * shows the interpolator name on the button. Every call points the action at the current view
     * node and model.
     */
    protected void updateInterpolateActions() {
        if ((null == viewNode) || (null == interpButton))
            return;

        Action action = null;
        action = interpButton.getAction();

        if (null == action) {
            ShowPanel showPanel = new ShowInterpPanel(interpButton.getText());
            showPanel.setPanelClassName(
                "gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpSeriesPanel");
            showPanel.setTitle("Peak Pick Options");
            interpButton.setAction(showPanel);
            showPanel.setOkAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        String interpName = null;
                        Object source = actionEvent.getSource();

                        if (source instanceof PeakInterpSeriesPanel) {
                            PeakInterpSeriesPanel panel = (PeakInterpSeriesPanel) source;
                            interpName = panel.getInterpolatorName();
                            initInterpName = panel.getInitInterpChooserValue();
                            ensuingInterpName = panel.getEnsuingInterpChooserValue();
                            useAveragePosition = panel.isUseAveragePosition();
                            panel.saveProperties();
                        }

                        interpButton.setText(interpName);
                    }
                });
            action = showPanel;
        }

        if ((action instanceof WithNamedNode)) {
            ((WithNamedNode) action).setTreeNode(viewNode);
        }

        if ((null != masterModel) && ((action instanceof WithMasterModel))) {
            ((WithMasterModel) action).setMasterModel(masterModel);
        }
    }

    /**
     * Same pattern as the interpolation button: the experiment type panel is created once and
     * opened with the view node and model of the latest call. Its OK applies the chosen type name
     * only when it differs from the current one, which also updates the first experiment's
     * Assigner and the base region axes.
     */
    protected void updateDefExpTypeAction() {
        if ((null == viewNode) || (null == defExpTypeButton))
            return;

        Action action = null;
        action = defExpTypeButton.getAction();

        if (null == action) {
            ShowPanel showPanel = new ShowPanel(getDefExpTypeName());
            showPanel.setPanelClassName(
                "gov.nih.dgarrett.jecand.graphics.dialog.ExperimentTypePanel");
            showPanel.setTitle("Select Default Experiment Type");
            defExpTypeButton.setAction(showPanel);
            showPanel.setOkAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        String typeName = null;
                        Object source = actionEvent.getSource();

                        if (source instanceof ExperimentTypePanel) {
                            ExperimentTypePanel panel = (ExperimentTypePanel) source;
                            typeName = panel.getExperimentTypeName();
                            panel.saveProperties();
                        }

                        if ((null != typeName) && (!typeName.equals(getDefExpTypeName()))) {
                            setDefExpTypeName(typeName);
                        }
                    }
                });
            action = showPanel;
        }

        if ((action instanceof WithNamedNode)) {
            ((WithNamedNode) action).setTreeNode(viewNode);
        }

        if ((null != masterModel) && ((action instanceof WithMasterModel))) {
            ((WithMasterModel) action).setMasterModel(masterModel);
        }
    }

    /**
     * Configure the molecule, assign table and structure button actions.
     */
    protected void updatePropertyButtonActions() {
        // Each of the three buttons gets an entity panel action only when it has none. Every call
        // then sets the entity type the action shows, the current experiment array, the model and
        // the study node, so these must be refreshed whenever allExps or the study node changes.
        if ((null == moleculeButton) || (null == assignTableButton) || (null == structureButton)) {
            return;
        }

        Action action = null;
        NamedNode propNode = null;

        action = moleculeButton.getAction();

        if (null == action) {
            String propValue = moleculeButton.getText();

            if (null == propValue)
                propValue = "Set Molecule";

            action = new ShowEntityPanel(propValue);
            moleculeButton.setAction(action);
            moleculeButton.setText(propValue);
        }

        if ((action instanceof WithTypeName)) {
            ((WithTypeName) action).setTypeName(MasterModel.MOLECULES);
        }

        if ((action instanceof WithTreeNodeArray)) {
            ((WithTreeNodeArray) action).setTreeNodes(allExps);
        }

        if ((null != masterModel) && ((action instanceof WithMasterModel))) {
            ((WithMasterModel) action).setMasterModel(masterModel);
        }

        if ((null != studyNode) && ((action instanceof ShowEntityPanel))) {
            ((ShowEntityPanel) action).setStudyNode(studyNode);
        }

        action = assignTableButton.getAction();

        if (null == action) {
            String propValue = assignTableButton.getText();
            action = new ShowEntityPanel(propValue);

            if (null == propValue) {
                propValue = "Set AssignTable";
            }

            assignTableButton.setAction(action);
            assignTableButton.setText(propValue);
            ((ShowEntityPanel) action).setStudyNode(studyNode);
        }

        if ((action instanceof WithTypeName)) {
            ((WithTypeName) action).setTypeName(MasterModel.ASSIGNTABLES);
        }

        if ((action instanceof WithTreeNodeArray)) {
            ((WithTreeNodeArray) action).setTreeNodes(allExps);
        }

        if ((null != masterModel) && ((action instanceof WithMasterModel))) {
            ((WithMasterModel) action).setMasterModel(masterModel);
        }

        if ((null != studyNode) && ((action instanceof ShowEntityPanel))) {
            ((ShowEntityPanel) action).setStudyNode(studyNode);
        }

        action = structureButton.getAction();

        if (null == action) {
            String propValue = structureButton.getText();
            action = new ShowEntityPanel(propValue);

            if (null == propValue) {
                propValue = "Set Structure";
            }

            structureButton.setAction(action);
            structureButton.setText(propValue);
            ((ShowEntityPanel) action).setStudyNode(studyNode);
        }

        if ((action instanceof WithTypeName)) {
            ((WithTypeName) action).setTypeName(MasterModel.STRUCTURES);
        }

        if ((action instanceof WithTreeNodeArray)) {
            ((WithTreeNodeArray) action).setTreeNodes(allExps);
        }

        if ((null != masterModel) && ((action instanceof WithMasterModel))) {
            ((WithMasterModel) action).setMasterModel(masterModel);
        }

        if ((null != studyNode) && ((action instanceof ShowEntityPanel))) {
            ((ShowEntityPanel) action).setStudyNode(studyNode);
        }

        updatePropertyButtons();
    }

    /**
     * Called from setPropertyNode and setMasterModel so the data chooser and property buttons
     * follow the new nodes and model.
     */
    protected void updateButtonActions() {
        updateInitDataAction();
        updatePropertyButtonActions();

        Action action = null;
    }

    /**
     * Without an explicit file the label shows "./" and the model panel's default name, or "Click
     * to Set" when there is none. With a file it shows the parent directory and file name:
     * "/data/res/a.tbl" shows "res/a.tbl".
     */
    protected void updateOutFileLabel() {
        if (null == outFile) {
            String modelDefFileName = null;

            if (null != modelPanel) {
                modelDefFileName = modelPanel.getDefFileName();
            }

            if (null != modelDefFileName)
                outFileLabel.setText("./" + modelDefFileName);
            else
                outFileLabel.setText("Click to Set");
        }
        else {
            String parentName = null;
            File fileParent = outFile.getParentFile();

            if (null != fileParent)
                parentName = fileParent.getName();

            if (null != parentName)
                outFileLabel.setText(parentName + "/" + outFile.getName());
            else
                outFileLabel.setText(outFile.getName());
        }
    }

    /**
     * Shows the last two path parts of the peak directory, so "/data/peaks" reads "data/peaks"; a
     * path with no parent shows its own name only.
     */
    protected void updatePeakPathButton() {
        if (null == peakPath) {
            peakPathButton.setText("Click to Set");
        }
        else {
            String parentName = null;
            File peakParent = peakPath.getParentFile();

            if (null != peakParent) {
                parentName = peakParent.getName();
            }

            if (null != parentName) {
                peakPathButton.setText(parentName + "/" + peakPath.getName());
            }
            else {
                peakPathButton.setText(peakPath.getName());
            }
        }
    }

    /**
     * Takes the series layout from the chosen data file set. It returns without changes when the
     * set has no files, is "Undefined", or the selected file is missing or a directory. The data
     * directory becomes the peak directory too. A set "test%03d.ft2" gives the peak format
     * "test%03d.ASG", and a count of 25 caps both spinners at 25 and sets End to 25; a count of 1
     * leaves the spinners alone.
     */
    public void updateFromInitialExp(DataFileChooser dataFileChooser) {
        if (null == dataFileChooser)
            return;

        String fileSetName = dataFileChooser.getSelectedFileName();
        seriesFileCount = dataFileChooser.getFileCount(fileSetName);

        File firstExpFile = dataFileChooser.getSelectedFile();

        if ((seriesFileCount <= 0) || ("Undefined".equals(fileSetName)) || (null == firstExpFile) ||
            (firstExpFile.isDirectory())) {
            return;
        }

        expPath = firstExpFile.getParentFile();
        peakPath = expPath;
        seriesDataButton.setText(fileSetName);
        updatePeakPathButton();

        String baseName = null;
        int dotIndex = fileSetName.lastIndexOf('.');

        if (-1 != dotIndex) {
            baseName = fileSetName.substring(0, dotIndex);
        }

        if ((null != peakDirChooser) && (null != peakPath)) {
            peakDirChooser.setPath(peakPath);
        }

        if (null != baseName) {
            peakNameFormatField.setText(baseName + ".ASG");
        }

        if (seriesFileCount > 1) {
            SpinnerModel model = seriesEndChooser.getModel();

            if ((model instanceof SpinnerNumberModel)) {
                SpinnerNumberModel numberModel = (SpinnerNumberModel) model;
                numberModel.setMaximum(Integer.valueOf(seriesFileCount));
            }

            model = seriesStartChooser.getModel();

            if ((model instanceof SpinnerNumberModel)) {
                SpinnerNumberModel numberModel = (SpinnerNumberModel) model;
                numberModel.setMaximum(Integer.valueOf(seriesFileCount));
            }

            seriesEndChooser.setValue(Integer.valueOf(seriesFileCount));
        }
    }

    /**
     * The model button opens the current model panel with an error check before closing. Its OK
     * reruns the checks, shows the model type name and takes the model panel's output file for the
     * results label. Each call sets the action's panel again, because seriesTypeChanged can
     * replace the model panel after the action was made.
     */
    protected void updateModelButtonAction() {
        if ((null == modelButton) || (null == modelPanel))
            return;

        Action action = modelButton.getAction();

        modelButton.setEnabled(true);

        if (null == action) {
            ShowPanel showPanel = new ShowPanel(modelButton.getText());
            showPanel.setPanel(modelPanel);
            showPanel.setCheckPanelForErrors(true);
            showPanel.setErrorTitle("Missing/Invalid Model Properties");
            modelButton.setAction(showPanel);
            showPanel.setOkAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        identifyBadSettings(false);

                        Object source = actionEvent.getSource();

                        if ((source instanceof ModelPanel)) {
                            String modelName = ((ModelPanel) source).getModelTypeName();

                            modelButton.setText(modelName);

                            outFile = ((ModelPanel) source).getOutFile();

                            updateOutFileLabel();
                        }
                    }
                });
            action = showPanel;
        }

        if ((action instanceof ShowPanel)) {
            ShowPanel showPanel = (ShowPanel) action;
            showPanel.setPanel(modelPanel);

            String modelName = modelPanel.getModelTypeName();

            if (null != modelName)
                showPanel.setTitle("Formatting " + modelName);
            else
                showPanel.setTitle("Formatting Unknown Model");
        }
    }

    /**
     * A label row, then the contour panel indented on its own row.
     */
    protected void addContourLevelPanel() {
        Box aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        JLabel aLabel = new JLabel("Contour Threshold");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aBox.add(aLabel);
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.add(Box.createHorizontalStrut(indent));
        aBox.add(contourLevelPanel);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(12));
    }

    /**
     * Lays out the rows from top to bottom, each box fixed at boxSize with labels at labelSize.
     * The warning row appears only when the warning label has text, the startup file row only with
     * showConfigFile, and the series list row only with showSosList. Nothing is added when a core
     * component is missing.
     */
    protected void addPropertyComponents() {
        if ((null == configFileButton) || (null == seriesDataButton) || (null == contourLevelPanel) ||
            (null == baseRegionPanel) || (null == studyChooser) || (null == studyValue) ||
            (null == comment)) {
            return;
        }

        int showOffset = 6;
        int columnOffset = 16;
        Dimension startEndSize = new Dimension(40, labelSize.height);
        Dimension idSize = new Dimension(50, labelSize.height);
        Dimension horzSize = new Dimension(labelSize.width - showOffset, labelSize.height);
        String warningText = warningLabel.getText();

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

        if (showConfigFile) {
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
        }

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

        if (showSosList) {
            aBox = Box.createHorizontalBox();
            aBox.setMinimumSize(boxSize);
            aBox.setMaximumSize(boxSize);
            aBox.setPreferredSize(boxSize);
            sosListLabel.setMinimumSize(labelSize);
            sosListLabel.setMaximumSize(labelSize);
            sosListLabel.setPreferredSize(labelSize);
            aBox.add(sosListLabel);
            aBox.add(Box.createHorizontalStrut(6));
            aBox.add(sosListName);
            aBox.add(Box.createHorizontalGlue());
            add(aBox);
            add(Box.createVerticalStrut(6));
        }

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

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        seriesDataLabel.setMinimumSize(labelSize);
        seriesDataLabel.setMaximumSize(labelSize);
        seriesDataLabel.setPreferredSize(labelSize);
        seriesDataLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(seriesDataLabel);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        aBox.add(seriesDataButton);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        seriesStartLabel.setMinimumSize(startEndSize);
        seriesStartLabel.setMaximumSize(startEndSize);
        seriesStartLabel.setPreferredSize(startEndSize);
        aBox.add(seriesStartLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        seriesStartChooser.setMinimumSize(idSize);
        seriesStartChooser.setMaximumSize(idSize);
        seriesStartChooser.setPreferredSize(idSize);
        aBox.add(seriesStartChooser);
        aBox.add(Box.createHorizontalStrut(columnOffset*2));
        seriesEndLabel.setMinimumSize(startEndSize);
        seriesEndLabel.setMaximumSize(startEndSize);
        seriesEndLabel.setPreferredSize(startEndSize);
        aBox.add(seriesEndLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        seriesEndChooser.setMinimumSize(idSize);
        seriesEndChooser.setMaximumSize(idSize);
        seriesEndChooser.setPreferredSize(idSize);
        aBox.add(seriesEndChooser);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.add(Box.createHorizontalStrut(indent));
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        expTypeLabel.setMinimumSize(labelSize);
        expTypeLabel.setMaximumSize(labelSize);
        expTypeLabel.setPreferredSize(labelSize);
        expTypeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(expTypeLabel);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        aBox.add(defExpTypeButton);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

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
        aBox.add(seriesTypeChooser);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        aBox.add(seriesSubTypeChooser);
        aBox.add(Box.createHorizontalStrut(columnOffset*2));
        aBox.add(valueUnitsLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        aBox.add(valueUnitsChooser);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(indent*2));
        aBox.add(extractHeaderValue);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        valueLocInHeader.setMinimumSize(idSize);
        valueLocInHeader.setMaximumSize(idSize);
        valueLocInHeader.setPreferredSize(idSize);
        aBox.add(valueLocInHeader);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(indent*2));
        deltaTimeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        aBox.add(deltaTimeLabel);

        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        aBox.add(unitSelector);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));

        Dimension textSize = new Dimension(80, labelSize.height);
        deltaTimeField.setMinimumSize(textSize);
        deltaTimeField.setMaximumSize(textSize);
        deltaTimeField.setPreferredSize(textSize);
        aBox.add(deltaTimeField);

        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        peakPathLabel.setMinimumSize(labelSize);
        peakPathLabel.setMaximumSize(labelSize);
        peakPathLabel.setPreferredSize(labelSize);
        aBox.add(peakPathLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        peakPathButton.setMinimumSize(labelSize);
        peakPathButton.setMaximumSize(labelSize);
        peakPathButton.setPreferredSize(labelSize);
        aBox.add(peakPathButton);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        peakNameFormatLabel.setMinimumSize(labelSize);
        peakNameFormatLabel.setMaximumSize(labelSize);
        peakNameFormatLabel.setPreferredSize(labelSize);
        aBox.add(peakNameFormatLabel);
        aBox.add(Box.createHorizontalStrut(horizontalOffset));
        peakNameFormatField.setMinimumSize(labelSize);
        peakNameFormatField.setMaximumSize(labelSize);
        peakNameFormatField.setPreferredSize(labelSize);
        aBox.add(peakNameFormatField);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalStrut(indent));
        interpLabel.setMinimumSize(labelSize);
        interpLabel.setMaximumSize(labelSize);
        interpLabel.setPreferredSize(labelSize);
        aBox.add(interpLabel);
        aBox.add(Box.createHorizontalStrut(6));
        aBox.add(interpButton);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

        addContourLevelPanel();

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(autoZoom);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(6));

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
            aBox.add(Box.createHorizontalGlue());
            add(aBox);
            add(Box.createVerticalStrut(6));
        }

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(useProperties);
        aBox.add(Box.createHorizontalGlue());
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
        aBox.add(moleculeButton);
        aBox.add(Box.createHorizontalStrut(3));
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
        aBox.add(assignTableButton);
        aBox.add(Box.createHorizontalStrut(3));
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
        aBox.add(structureButton);
        aBox.add(Box.createHorizontalStrut(3));
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(10));
        add(new JSeparator(SwingConstants.HORIZONTAL));
        add(Box.createVerticalStrut(10));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aBox.add(Box.createHorizontalGlue());
        aBox.add(updateAllButton);
        aBox.add(Box.createHorizontalStrut(columnOffset));
        aBox.add(editAllButton);
        aBox.add(Box.createHorizontalGlue());
        add(aBox);
        add(Box.createVerticalStrut(10));
        add(new JSeparator(SwingConstants.HORIZONTAL));
        add(Box.createVerticalStrut(10));

        aBox = Box.createHorizontalBox();
        aBox.setMinimumSize(boxSize);
        aBox.setMaximumSize(boxSize);
        aBox.setPreferredSize(boxSize);
        aLabel = new JLabel("Series Model");
        aLabel.setMinimumSize(labelSize);
        aLabel.setMaximumSize(labelSize);
        aLabel.setPreferredSize(labelSize);
        aBox.add(aLabel);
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

    /**
     * Resolves the nodes the rest of the panel reads. The study node comes from the property node;
     * the table type parent under "Properties" is found or created; the table node named after the
     * group is looked up only while none is cached and is created if absent, then handed to the
     * model panel. Without a "Graphics" child or a linked node it stops; otherwise it finds or
     * creates the view node and gives it a window name, a type and a "baseRegion" child when
     * missing.
     */
    protected void updateCachedNodes() {
        studyNode = masterModel.fileNodeToStudyNode(propertyNode);

        if ((null == propertyNode) || (null == tableTypeName) || (null == studyNode)) {
            return;
        }

        updatePropertyButtonActions();

        NamedNode propertiesNode = studyNode.getChildWithName("Properties");

        if (null == propertiesNode)
            return;

        NamedNode tableParentNode = propertiesNode.getChildWithName(tableTypeName);

        if (null == tableParentNode) {
            tableParentNode = propertiesNode.createNamedNode(masterModel, tableTypeName,
                    ParentNode_V1.class);
        }

        String groupName = null;

        if (null != groupNode) {
            groupName = groupNode.getName();
        }

        // A cached table node is kept even when the group name changes; exportStudyName and
        // setStudyName rename it instead.
        if ((null != tableParentNode) && (null == seriesTableNode) && (null != groupName))
            seriesTableNode = tableParentNode.getChildWithName(groupName);

        if ((null == seriesTableNode) && (null != groupName)) {
            seriesTableNode = tableParentNode.createNamedNode(masterModel, groupName,
                    ParentNode_V1.class);
        }

        if (null != modelPanel) {
            modelPanel.setPropertyNode(seriesTableNode);
            modelPanel.setMasterModel(masterModel);
            modelPanel.setStudyValue(getStudyName());
        }

        // The "Graphics" node is only checked for presence; views are stored under the linked
        // node.
        NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");

        if (null == graphicsNode)
            return;

        if (null == linkedNode)
            return;

        NamedNode windowViews = linkedNode.getChildWithName("windowViews");

        if (null == windowViews) {
            windowViews = linkedNode.createNamedNode(masterModel, "windowViews",
                    ParentNode_V1.class);
        }

        viewNode = windowViews.getChildWithName(viewName);

        // A view of the panel's other series kind is renamed, so the view keeps its region and
        // interpolation settings when the sub-type changes between generic and rate.
        String[] kindViewNames = {getViewName(GENERIC), getViewName(RATE_T1)};
        for (String kindViewName : kindViewNames) {
            NamedNode kindViewNode = windowViews.getChildWithName(kindViewName);
            if ((null == viewNode) && (null != kindViewNode) && !isAComponent()) {
                kindViewNode.setName(viewName);
                viewNode = kindViewNode;
            }
        }

        if (null == viewNode) {
            viewNode = windowViews.createNamedNode(masterModel, viewName, ParentNode_V1.class);
        }

        String windowName = (String) viewNode.getProperty("windowName");

        if (null == windowName) {
            viewNode.setProperty(masterModel, "windowName", "Canvas");
        }

        // A view without a type gets the canvas type, its name before the '@' and all projects, as
        // the templates' views (configTree.viewNodes), which the Linked panel and its Edit read.
        if (null == viewNode.getProperty("type")) {
            viewNode.setProperty(masterModel, "type", "ToolBarFull2DView");
            viewNode.setProperty(masterModel, "viewName", viewName.substring(0, viewName.indexOf('@')));
            viewNode.setProperty(masterModel, "allProjects", Boolean.TRUE);
        }

        NamedNode baseRegionNode = viewNode.getChildWithName("baseRegion");

        if (null == baseRegionNode) {
            baseRegionNode = viewNode.createNamedNode(masterModel, "baseRegion", ParentNode_V1.class);
        }
    }

    protected void updateDimensions() {
        if ((null == baseRegionPanel) || (null == contourLevelPanel))
            return;

        baseRegionPanel.setBoxSize(boxSize);
        contourLevelPanel.setBoxSize(boxSize);
        baseRegionPanel.setLabelSize(labelSize);
        contourLevelPanel.setLabelSize(labelSize);
    }

    /**
     * Binds the subpanels to their nodes. The base region panel uses the view's "baseRegion" child
     * when that exists, after which the layout is rebuilt; the contour panel uses the table's
     * "Contours" child, created when missing. Nothing happens while the linked node is missing or
     * named "Undefined".
     */
    protected void initPropertyPanelNodes() {
        if ((null == propertyNode) || (null == linkedNode) ||
            ("Undefined".equals(linkedNode.getName()))) {
            return;
        }

        boolean rebuildPanel = false;

        NamedNode windowViews = linkedNode.getChildWithName("windowViews");

        if (null != windowViews) {
            NamedNode aNode = null;
            viewNode = windowViews.getChildWithName(viewName);

            if (null != viewNode) {
                aNode = viewNode.getChildWithName("baseRegion");
            }

            if (null != aNode) {
                baseRegionPanel.setPropertyNode(aNode);
                baseRegionPanel.setStandAlone(false);
                rebuildPanel = true;
            }
        }

        if (null != seriesTableNode) {
            NamedNode aNode = seriesTableNode.getChildWithName("Contours");

            if (null != contourLevelPanel) {
                contourLevelPanel.setStandAlone(false);

                if (null == aNode) {
                    aNode = seriesTableNode.createNamedNode(masterModel, "Contours",
                            propertyNode.getParentNodeClass(), false);
                }

                contourLevelPanel.setPropertyNode(aNode);
            }
        }

        updateDimensions();

        if (rebuildPanel) {
            buildPanel();
        }
    }

    /**
     * Loads every stored value into the widgets. The cached nodes are refreshed first because the
     * imports read the table and view nodes. The series type is applied once more after the
     * imports so the model panel matches the imported type and sub-type. The panel is marked
     * unmodified before listening resumes, then rebuilt and checked.
     */
    public void updateContainer() {
        if ((null == propertyNode) || (null == configFileButton) || (null == configFileField) ||
            (null == studyChooser) || (null == studyValue) || (null == comment) ||
            (null == contourLevelPanel) || (null == linkedNode) || (null == groupNode)) {
            return;
        }

        listenerMuted = true;
        updateCachedNodes();
        importConfigFile();
        updateStudyNameValue();
        importModel();
        importSeriesName();
        importOutFile();
        importProperties();
        contourLevelPanel.updateContainer();
        seriesTypeChanged(false);

        if (null != baseRegionPanel) {
            baseRegionPanel.updateContainer();
        }

        setModified(false);
        listenerMuted = false;
        buildPanel();
        identifyBadSettings(false);
    }

    /**
     * The cached nodes are refreshed first so every export writes to the current table node. The
     * base region panel gets the project names of the current group children before it saves, and
     * the superclass save runs last.
     */
    public void saveProperties() {
        if ((null == propertyNode) || (null == baseRegionPanel) || (null == modelPanel) ||
            (null == contourLevelPanel)) {
            return;
        }

        updateCachedNodes();
        exportConfigFile();
        exportStudyName();
        exportSeriesName();
        exportProjects();
        exportModel();
        exportOutFile();
        exportProperties();
        contourLevelPanel.saveProperties();
        modelPanel.ensurePropertiesSaved();

        if ((baseRegionPanel instanceof ViewRegionPanel)) {
            ((ViewRegionPanel)baseRegionPanel).setProjects(getProjectNames());
        }

        baseRegionPanel.saveProperties();
        super.saveProperties();
    }

    protected void importConfigFile() {
        if (null == propertyNode)
            return;

        configFileField.setText(studyFileText(propertyNode));
    }

    protected void exportConfigFile() {
        if (null == propertyNode)
            return;

        setStudyFile(propertyNode, configFileField.getText());
    }

    /**
     * Makes the names agree with the group node: the table node and linked node take the group's
     * name, the linked node records the table type, and each experiment's "Linked" child and its
     * child for the table's experiment property type are named after the group. That property
     * child is created when missing. Nothing happens while getStudyName gives null.
     */
    protected void exportStudyName() {
        String studyName = getStudyName();

        if ((null == studyName) || (null == groupNode))
            return;

        String groupName = groupNode.getName();

        if ((null != seriesTableNode) && (null != groupName) &&
            (!groupName.equals(seriesTableNode.getName()))) {
            seriesTableNode.setName(groupName);
        }

        if (null != linkedNode) {
            if (null != groupName) {
                linkedNode.setName(groupName);
            }

            if (null != tableTypeName) {
                linkedNode.setProperty(masterModel, "tableType", tableTypeName);
            }
        }

        String propTypeName = masterModel.propertyTypeNameToExpTypeName(tableTypeName);
        int dataCount = groupNode.getChildCount();
        NamedNode dataNode = null;
        NamedNode aNode = null;

        for (int i = 0; i < dataCount; i++) {
            dataNode = (NamedNode) groupNode.getChildAt(i);
            aNode = null;

            if (null != dataNode)
                aNode = dataNode.getChildWithName("Linked");

            if ((null != aNode) && (null != groupName)) {
                aNode.setProperty(masterModel, "name", groupName);
            }

            aNode = null;

            if (null != dataNode)
                aNode = dataNode.getChildWithName(propTypeName);

            if ((null == aNode) && (null != seriesTableNode)) {
                aNode = dataNode.createNamedNode(masterModel, propTypeName,
                        seriesTableNode.getParentNodeClass(), false);
            }

            if (null != aNode) {
                aNode.setProperty(masterModel, "name", groupName);
            }
        }
    }

    /**
     * One project name per group child, in child order, is stored on the table node and applied to
     * the linked node's views.
     */
    protected void exportProjects()
    {
        String studyName = getStudyName();

        if ((null == propertyNode) || (null == studyName) || (null == groupNode)) {
            return;
        }

        int dataCount = groupNode.getChildCount();
        String[] projectNames = new String[dataCount];
        NamedNode dataNode = null;

        for (int i = 0; i < dataCount; i++) {
            dataNode = (NamedNode) groupNode.getChildAt(i);
            projectNames[i] = masterModel.getProjectName(dataNode);
        }

        if (null != seriesTableNode) {
            seriesTableNode.setProperty(masterModel, "projects", projectNames);
        }

        setProjectsOnViews(linkedNode, projectNames);
    }

    /**
     * Ensures the table's "outFile" child and sets its type to the writer for the current type and
     * sub-type each time. When no file name is stored, the path becomes the working directory and
     * the name comes from bestTableName, so a linked name "study/ab" with no model match gives the
     * working directory plus "abResults.tbl".
     */
    protected void importOutFile() {
        String seriesKey = PythonProfileTableWriter.series2Key(getSeriesType(), getSeriesSubType());

        if ((null == seriesTableNode) || (null == linkedNode) || (null == seriesKey)) {
            return;
        }

        NamedNode outFileNode = seriesTableNode.getChildWithName("outFile");

        if (null == outFileNode) {
            outFileNode = seriesTableNode.createNamedNode(masterModel, "outFile",
                    seriesTableNode.getParentNodeClass(), false);
        }

        outFileNode.putMetaData("type", PythonProfileTableWriter.getWriterPyName(seriesKey));
        String path = (String) outFileNode.getProperty("path");
        String fileName = (String) outFileNode.getProperty("fileName");

        if ((null == fileName) || (0 == fileName.length())) {
            path = System.getProperty("user.dir");
            String linkedName = linkedNode.getName();
            fileName = bestTableName(initExp, tableTypeName, null, linkedName, masterModel);
        }

        if (null != path)
            outFile = new File(path, fileName);
        else {
            outFile = new File(fileName);
        }

        updateOutFileLabel();
    }

    /**
     * Derives outFile as importOutFile does and writes its parent and name back. Unlike the
     * import, a writer type already present in the metadata is kept.
     */
    protected void exportOutFile() {
        String seriesKey = PythonProfileTableWriter.series2Key(getSeriesType(), getSeriesSubType());

        if ((null == seriesTableNode) || (null == linkedNode) || (null == seriesKey)) {
            return;
        }

        NamedNode outFileNode = seriesTableNode.getChildWithName("outFile");

        if (null == outFileNode) {
            outFileNode = seriesTableNode.createNamedNode(masterModel, "outFile",
                    seriesTableNode.getParentNodeClass(), false);
        }

        String path = (String) outFileNode.getProperty("path");
        String fileName = (String) outFileNode.getProperty("fileName");

        if ((null == fileName) || (0 == fileName.length())) {
            path = System.getProperty("user.dir");
            String linkedName = linkedNode.getName();
            fileName = bestTableName(initExp, tableTypeName, null, linkedName, masterModel);
        }

        if (null != path)
            outFile = new File(path, fileName);
        else {
            outFile = new File(fileName);
        }

        updateOutFileLabel();
        String type = (String) outFileNode.getMetaData("type");

        if ((null == type) || (type.length() == 0)) {
            type = PythonProfileTableWriter.getWriterPyName(seriesKey);
            outFileNode.putMetaData("type", type);
        }

        outFileNode.setProperty(masterModel, "path", outFile.getParent());
        outFileNode.setProperty(masterModel, "fileName", outFile.getName());
    }

    /**
     * Loads units, experiment type, time step and comment. The time step is stored in seconds,
     * with "deltaTime" taking precedence over "refDeltaTime" and 0.02 as default; with mS units it
     * is shown multiplied by 1000, so 0.02 appears as 20. Units default to mS and the experiment
     * type to "15N-HSQC-NoNew".
     */
    protected void importModel() {
        if (null == seriesTableNode)
            return;

        NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");

        if (null == seriesModel)
            return;

        String units = (String) seriesModel.getMetaData("unitSelector");

        if (null == units) {
            units = "mS";
        }

        boolean useSeconds = "S".equals(units);
        unitSelector.setSelectedItem(units);
        if (null != defExpTypeButton) {
            String expType = (String) seriesModel.getProperty("expType");
            if ((null == expType) || (0 == expType.length())) {
                expType = "15N-HSQC-NoNew";
            }
            setDefExpTypeName(expType);
        }

        Double deltaTime = null;
        if (seriesModel.hasProperty("refDeltaTime")) {
            deltaTime = (Double)seriesModel.getProperty("refDeltaTime");
        }
        if (seriesModel.hasProperty("deltaTime")) {
            deltaTime = (Double)seriesModel.getProperty("deltaTime");
        }

        if (null == deltaTime) {
            deltaTime = Double.valueOf(0.02);
        }
        if (useSeconds)
            deltaTimeField.setValue(deltaTime);
        else {
            deltaTime = Double.valueOf(deltaTime.doubleValue() * 1000.0D);
            deltaTimeField.setValue(deltaTime);
        }
        if (null != groupNode) {
            comment.setText((String)groupNode.getMetaData("comment"));
        }
    }

    /**
     * Collects the property nodes of the given type across the built experiments, each node once,
     * in the order first met, and only for experiments that isDefinedExperiment accepts. With no
     * series built the array is empty.
     */
    public NamedNode[] getExpPropNodes(String propTypeName) {
        if ((null == propTypeName) || (null == allExps)) {
            return new NamedNode[0];
        }

        NamedNode propNode = null;
        ArrayList<NamedNode> properties = new ArrayList(64);

        for (int i = 0; i < allExps.length; i++) {
            propNode = masterModel.expNodeToPropertyNode(allExps[i], propTypeName);

            if ((null != propNode) && (!properties.contains(propNode)) &&
                    (isDefinedExperiment(allExps[i]))) {
                properties.add(propNode);
            }
        }

        return properties.toArray(new NamedNode[properties.size()]);
    }

    /**
     * Writes the assignment type, units, model type and experiment type to the table and its
     * "seriesModel" child.
     */
    protected void exportModel() {
        if (null == seriesTableNode)
            return;

        String seriesType = getSeriesType();
        String seriesSubType = getSeriesSubType();
        String type = PythonProfileTableWriter.getAssignPyName(seriesSubType);
        seriesTableNode.putMetaData("type", type);
        seriesTableNode.setProperty(masterModel, "type", type);
        NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");

        if (null == seriesModel) {
            seriesModel = seriesTableNode.createNamedNode(masterModel, "seriesModel",
                    seriesTableNode.getParentNodeClass(), false);
        }

        String units = (String) unitSelector.getSelectedItem();
        seriesModel.putMetaData("unitSelector", units);

        type = PythonProfileTableWriter.getSeriesModelName(seriesType, seriesSubType);
        seriesModel.putMetaData("type", type);

        String expType = getDefExpTypeName();
        if ((null == expType) || (0 == expType.length())) {
            expType = "15N-HSQC-NoNew";
        }
        seriesModel.setProperty(masterModel, "expType", expType);

        double value = 0.02D;
        boolean useSeconds = "S".equals(units);
        Object obj = deltaTimeField.getValue();

        // The field's number is converted back to seconds for mS units, so 20 is stored as 0.02; a
        // value that is not a number is stored as its text.
        if ((obj instanceof Number)) {
            value = ((Number) obj).doubleValue();

            if (!useSeconds) {
                value /= 1000.0D;
            }
            seriesModel.setProperty(masterModel, "deltaTime", Double.valueOf(value));
        }
        else if (null != obj)
            seriesModel.setProperty(masterModel, "deltaTime", obj.toString());
        // maxResID is the longest sequence among the molecules: sequences of 76 and 120 residues
        // give 120, and with no sequence it stays 0 and no residue range is used.
        if ((!deltaRateComponent) && (TIME.equals(seriesType)) &&
                ((seriesSubType.equals(RATE_T1)) || (seriesSubType.equals(RATE_T1P)) ||
                        (seriesSubType.equals(RATE_T2)))) {
            int maxResID = 0;
            int curMaxResID = 0;
            boolean useResIDValues = false;
            NamedNode[] molecules = getExpPropNodes("Molecules");

            for (NamedNode moleculeNode : molecules) {
                String sequence = MoleculePanel.getSequenceOnly(moleculeNode);

                if ((null != sequence) && (sequence.length() > 0)) {
                    curMaxResID = sequence.length();

                    if (curMaxResID > maxResID)
                        maxResID = curMaxResID;

                    useResIDValues = true;
                }
            }

            seriesModel.setProperty(masterModel, "useResIDValues", Boolean.valueOf(useResIDValues));
            seriesModel.setProperty(masterModel, "minResID", Integer.valueOf(1));
            seriesModel.setProperty(masterModel, "maxResID", Integer.valueOf(maxResID));
        }
        if (null != groupNode) {
            groupNode.putMetaData("comment", comment.getText());
        }
    }

    /**
     * Loads the series settings from the table node. The type is set and the sub-type list
     * refilled before the stored sub-type is selected, so that the sub-type exists in the list;
     * the second seriesTypeChanged then chooses the model panel for that sub-type. Units are set
     * last, after the units list was refilled. Missing values fall back to the defaults, with 199
     * as header index.
     */
    protected void importSeriesName() {
        if (null == seriesTableNode)
            return;

        if (null != groupNode) {
            expNodesInitialized = groupNode.getBooleanMetaData("expNodesInitialized", false);
        }
        String value = (String) seriesTableNode.getProperty("expPath");

        if (null != value) {
            expPath = new File(value);
        }

        value = (String) seriesTableNode.getProperty("expNameFormat");

        if (null != value) {
            seriesDataButton.setText(value);
        }

        Integer iValue = (Integer) seriesTableNode.getProperty("seriesFileCount");

        if (null != iValue) {
            seriesFileCount = iValue.intValue();
        }

        value = (String) seriesTableNode.getProperty("peakPath");

        if (null != value) {
            peakPath = new File(value);
        }

        updatePeakPathButton();

        if ((null != peakPath) && (null != peakDirChooser)) {
            peakDirChooser.setPath(peakPath);
        }

        value = (String) seriesTableNode.getProperty("peakNameFormat");

        if (null != value) {
            peakNameFormatField.setText(value);
        }

        iValue = (Integer) seriesTableNode.getProperty("seriesStart");

        if (null != iValue) {
            seriesStartChooser.setValue(iValue);
        }

        iValue = (Integer) seriesTableNode.getProperty("seriesEnd");

        if (null != iValue) {
            seriesEndChooser.setValue(iValue);
        }

        value = (String) seriesTableNode.getProperty("seriesType");

        if (null != value)
            setSeriesType(value);
        else {
            setSeriesType(defSeriesType);
        }
        seriesTypeChanged(true);
        value = (String) seriesTableNode.getProperty("seriesSubType");

        if (null != value)
            setSeriesSubType(value);
        else {
            setSeriesSubType(defSeriesSubType);
        }
        seriesTypeChanged(false);
        value = (String) seriesTableNode.getProperty("valueUnits");

        if (null != value)
            setValueUnits(value);
        else {
            setValueUnits(defValueUnits);
        }
        boolean extractHeader = seriesTableNode.getBooleanProperty("extractHeaderValue", false);
        setExtractHeaderValue(extractHeader);

        iValue = (Integer) seriesTableNode.getProperty("valueLocInHeader");

        if (null != iValue)
            setValueLocInHeader(iValue.intValue());
        else
            setValueLocInHeader(199);
    }

    public void initDefaults(String seriesType, String seriesSubType, String valueUnits)
    {
        defSeriesType = seriesType;
        defSeriesSubType = seriesSubType;
        defValueUnits = valueUnits;
    }

    /**
     * Stores the widget values on the table node and the built flag on the group. Start and End
     * are stored as integers, or as text if the spinner holds something else. The two component
     * flags are written only when true, so a stored true is never cleared here.
     */
    protected void exportSeriesName() {
        if (null == seriesTableNode)
            return;

        if (null != groupNode) {
            groupNode.putMetaData("expNodesInitialized", expNodesInitialized);
        }
        if (null != expPath) {
            seriesTableNode.setProperty(masterModel, "expPath", expPath.getPath());
        }
        if (-1 != seriesFileCount) {
            seriesTableNode.setProperty(masterModel, "seriesFileCount", Integer.valueOf(seriesFileCount));
        }
        if (null != seriesDataButton) {
            seriesTableNode.setProperty(masterModel, "expNameFormat", seriesDataButton.getText());
        }
        if (null != peakPath) {
            seriesTableNode.setProperty(masterModel, "peakPath", peakPath.getPath());
        }
        if (null != peakNameFormatField) {
            seriesTableNode.setProperty(masterModel, "peakNameFormat", peakNameFormatField.getText());
        }

        int value = 1;

        Object obj = seriesStartChooser.getValue();

        if ((obj instanceof Number)) {
            value = ((Number) obj).intValue();
            seriesTableNode.setProperty(masterModel, "seriesStart", Integer.valueOf(value));
        } else if (null != obj) {
            seriesTableNode.setProperty(masterModel, "seriesStart", obj.toString());
        }
        value = 1;
        obj = seriesEndChooser.getValue();

        if ((obj instanceof Number)) {
            value = ((Number) obj).intValue();
            seriesTableNode.setProperty(masterModel, "seriesEnd", Integer.valueOf(value));
        } else if (null != obj) {
            seriesTableNode.setProperty(masterModel, "seriesEnd", obj.toString());
        }

        if (sosComponent)
            seriesTableNode.setProperty(masterModel, "sosComponent", Boolean.valueOf(sosComponent));
        if (deltaRateComponent) {
            seriesTableNode.setProperty(masterModel, "deltaRateComponent", Boolean.valueOf(deltaRateComponent));
        }
        seriesTableNode.setProperty(masterModel, "seriesType", getSeriesType());
        seriesTableNode.setProperty(masterModel, "seriesSubType", getSeriesSubType());
        seriesTableNode.setProperty(masterModel, "valueUnits", getValueUnits());
        seriesTableNode.setProperty(masterModel, "extractHeaderValue", Boolean.valueOf(isExtractHeaderValue()));

        seriesTableNode.setProperty(masterModel, "valueLocInHeader", Integer.valueOf(getValueLocInHeader()));
    }

    /**
     * Loads the view settings (auto zoom defaults to on, interpolators only when defined), wires
     * the experiment type and interpolation actions and restores Use Properties. After
     * createExpNodes, a group with at least two children lets its first child fill the molecule,
     * assign table and structure button texts, with placeholders for unnamed entries, and that
     * child becomes initExp when none is set.
     */
    protected void importProperties() {
        if ((null == propertyNode) || (null == viewNode) || (null == groupNode))
            return;

        boolean autoZoomEnabled = viewNode.getBooleanMetaData("autoZoomEnabled", true);
        autoZoom.setSelected(autoZoomEnabled);
        String value = PeakInterpSeriesPanel.getInterpolatorName(viewNode);

        if (PeakInterpSeriesPanel.isInterpDefined(viewNode)) {
            value = PeakInterpSeriesPanel.getInterpolatorName(viewNode);
            initInterpName = PeakInterpSeriesPanel.getInitInterpolatorName(viewNode);
            ensuingInterpName = PeakInterpSeriesPanel.getEnsuingInterpolatorName(viewNode);
            useAveragePosition = PeakInterpSeriesPanel.isUseAveragePosition(viewNode);
        }

        interpButton.setText(value);
        updateDefExpTypeAction();
        updateInterpolateActions();

        NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);

        if (null == studyNode)
            return;

        NamedNode propNode = studyNode.getChildWithName("Properties");

        if (null == propNode)
            return;

        boolean useProp = propNode.getBooleanMetaData("useProperties", false);
        useProperties.setSelected(useProp);

        if (useProp) {
            updatePropertyButtons();
        }

        createExpNodes();

        int dataCount = groupNode.getChildCount();

        if (dataCount < 2)
            return;

        value = null;

        NamedNode initExpNode = (NamedNode) groupNode.getChildAt(0);

        if (null != initExpNode) {
            NamedNode aNode = initExpNode.getChildWithName("NMR Data File");

            if (null != aNode) {
                String path = (String) aNode.getProperty("path");
                String fileName = (String) aNode.getProperty("fileName");
                File firstExpFile = null;

                if (null != fileName) {
                    if (null != path)
                        firstExpFile = new File(path, fileName);
                    else {
                        firstExpFile = new File(fileName);
                    }

                }

            }

            aNode = initExpNode.getChildWithName("Molecule");

            if (null != aNode) {
                value = (String) aNode.getProperty("name");
                if (null == value) {
                    value = "Set Molecule";
                }
                moleculeButton.setText(value);
            }

            aNode = initExpNode.getChildWithName("Assign Table");

            if (null != aNode) {
                value = (String) aNode.getProperty("name");
                if (null == value) {
                    value = "Set AssignTable";
                }
                assignTableButton.setText(value);
            }

            aNode = initExpNode.getChildWithName("Structure");

            if (null != aNode) {
                value = (String) aNode.getProperty("name");
                if (null == value) {
                    value = "Set Structure";
                }
                structureButton.setText(value);
            }

            if (null == initExp) {
                initExp = initExpNode;
            }
        }

        updatePropertyButtons();
    }

    /**
     * Writes auto zoom and sets useAveragePosition to true where the initial interpolator lacks
     * it. The "peakRefine" to "forAllProjects" to "matrixVolumeSelector" chain is created as
     * needed, and its two sizes get 48 and 3 only when absent, so stored values are kept. Use
     * Properties is written to the study's "Properties" metadata.
     */
    protected void exportProperties() {

        if (null == propertyNode) {
            return;
        }

        if (null != viewNode) {
            viewNode.putMetaData("autoZoomEnabled", Boolean.valueOf(autoZoom.isSelected()));
            NamedNode interpNode = PeakInterpSeriesPanel.getInitInterpNode(viewNode);

            if ((null != interpNode) && (!interpNode.hasProperty("useAveragePosition"))) {
                interpNode.setProperty(masterModel, "useAveragePosition", Boolean.TRUE);
            }

            NamedNode peakRefineNode = viewNode.getChildWithName("peakRefine");

            if (null == peakRefineNode) {
                peakRefineNode = viewNode.createNamedNode(masterModel, "peakRefine",
                        viewNode.getParentNodeClass(), false);
            }

            NamedNode forAll = peakRefineNode.getChildWithName("forAllProjects");

            if (null == forAll) {
                forAll = peakRefineNode.createNamedNode(masterModel, "forAllProjects",
                        viewNode.getParentNodeClass(), false);
            }

            NamedNode volume = forAll.getChildWithName("matrixVolumeSelector");

            if (null == volume) {
                volume = forAll.createNamedNode(masterModel, "matrixVolumeSelector",
                        viewNode.getParentNodeClass(), false);
            }

            if (!volume.hasProperty("sizeOnPlane")) {
                volume.setProperty(masterModel, "sizeOnPlane", Integer.valueOf(48));
            }

            if (!volume.hasProperty("sizePerp")) {
                volume.setProperty(masterModel, "sizePerp", Integer.valueOf(3));
            }
        }
        NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);

        if (null == studyNode)
            return;

        NamedNode propNode = studyNode.getChildWithName("Properties");

        if (null == propNode)
            return;

        propNode.putMetaData("useProperties", Boolean.valueOf(useProperties.isSelected()));
    }

    public void setFractionOffset(double value) {
        fractionOffset = value;
    }

    public double getFractionOffset() {
        return fractionOffset;
    }

    /**
     * After the name changes the table node is renamed to the group's name when the two differ.
     */
    public void setStudyName(String value) {
        super.setStudyName(value);

        String groupName = null;

        if (null != groupNode)
            groupName = groupNode.getName();

        if ((null != groupName) && (null != seriesTableNode) &&
            (!groupName.equals(seriesTableNode.getName())))
            seriesTableNode.setName(groupName);
    }

    /**
     * Falls back to a name built from the nodes when this is a series-of-series component, no name
     * is set, or the name splits into one part around '/'. A name "S" or "S/" (trailing empty
     * parts are dropped by split) becomes "<study>/<group>", or the linked or table node's name
     * when there is no group; without a study node the result is null.
     */
    public String getStudyName() {
        String studyName = super.getStudyName();
        if (sosComponent || (null == studyName)
            || (studyName.split("/").length == 1)) {

            studyName = null;

            if (null != studyNode) {
              if (null != groupNode)
                studyName = studyNode.getName() + '/' + groupNode.getName();
              else if (null != linkedNode)
                studyName = studyNode.getName() + '/' + linkedNode.getName();
              else if (null != seriesTableNode)
                studyName = studyNode.getName() + '/' + seriesTableNode.getName();
            }
        }
        return studyName;
    }

    /**
     * Order matters: the cached nodes and default file name are resolved before updateContainer
     * imports from them, and the subpanels are bound after the import. The button actions are
     * wired last so they see the new study node and experiments.
     */
    public void setPropertyNode(NamedNode value) {
        super.setPropertyNode(value);
        updateCachedNodes();
        updateModelDefFileName();
        updateContainer();
        initPropertyPanelNodes();

        if ((baseRegionPanel instanceof ViewRegionPanel)) {
            ((ViewRegionPanel)baseRegionPanel).setProjects(getProjectNames());
        }
        updateButtonActions();
    }

    /**
     * The table type is taken from the linked node only when it stores one; the cached nodes are
     * then resolved with it before the import.
     */
    public void setLinkedNode(NamedNode value) {
        linkedNode = value;
        updateModelDefFileName();

        if (null != linkedNode) {
            String buff = (String) linkedNode.getProperty("tableType");

            if (null != buff)
                tableTypeName = buff;
        }
        updateCachedNodes();
        updateContainer();
        initPropertyPanelNodes();
    }

    public NamedNode getLinkedNode() {
        return linkedNode;
    }

    public void setGroupNode(NamedNode value) {
        super.setGroupNode(value);
        updateContainer();
        updateModelDefFileName();

        if ((baseRegionPanel instanceof ViewRegionPanel)) {
            ((ViewRegionPanel)baseRegionPanel).setProjects(getProjectNames());
        }
        initPropertyPanelNodes();
    }

    /**
     * Empty while there is no property node, group node or study name; otherwise one project name
     * per group child, in child order.
     */
    protected String[] getProjectNames() {
        if ((null == propertyNode) || (null == groupNode)) {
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

    public void setTableTypeName(String value) {
        tableTypeName = value;
        updateCachedNodes();
    }

    public String getTableTypeName() {
        return tableTypeName;
    }

    /**
     * The rate sub-types T1, T1p and T2 use the rate tables; every other sub-type, and null, uses
     * the experiment series tables.
     */
    public static String getTableTypeName(String seriesSubType) {
        if (null == seriesSubType) {
            return MasterModel.EXPSERIESTABLES;
        }

        if ((!seriesSubType.equals(RATE_T1)) && (!seriesSubType.equals(RATE_T1P))
                && (!seriesSubType.equals(RATE_T2))) {
            return MasterModel.EXPSERIESTABLES;
        }

        return MasterModel.RATETABLES;
    }

    public void setSoSComponent(boolean value) {
        sosComponent = value;
    }

    public boolean isSoSComponent() {
        return sosComponent;
    }

    public void setDeltaRateComponent(boolean value) {
        deltaRateComponent = value;
    }

    public boolean isAComponent() {
        return (sosComponent) || (deltaRateComponent);
    }

    public boolean isDeltaRateComponent()
    {
        return deltaRateComponent;
    }

    public void setShowConfigFile(boolean value) {
        showConfigFile = value;
        buildPanel();
    }

    public boolean isShowConfigFile() {
        return showConfigFile;
    }

    public void setShowSosList(boolean value) {
        showSosList = value;
        buildPanel();
    }

    public boolean isShowSosList() {
        return showSosList;
    }

    public void setSosListName(String value) {
        sosListName.setText(value);
    }

    public String getSosListName() {
        return sosListName.getText();
    }

    public void setExpNodeType(String value) {
        expNodeType = value;
    }

    public String getExpNodeType() {
        return expNodeType;
    }

    /**
     * Components take the name as given; other panels go through updateViewName, which also
     * re-resolves the view node and does nothing without a study node.
     */
    public void setViewName(String value) {
        if (isAComponent())
            viewName = value;
        else
            updateViewName(value);
    }

    public String getViewName() {
        return viewName;
    }

    /**
     * Components keep their own view name. Otherwise the rate sub-types share "Rate@Canvas" and
     * every other sub-type, including null, uses "ExpSeries@Canvas".
     */
    public String getViewName(String seriesSubType) {
        if (isAComponent())
            return viewName;
        if ((null == seriesSubType) || (GENERIC.equals(seriesSubType))) {
            return "ExpSeries@Canvas";
        }
        if ((seriesSubType.equals(RATE_T1)) || (seriesSubType.equals(RATE_T1P))
                || (seriesSubType.equals(RATE_T2))) {
            return "Rate@Canvas";
        }
        return "ExpSeries@Canvas";
    }

    public void setContourLevelPanel(PropertyPanel value) {
        contourLevelPanel = value;
        updateDimensions();
    }

    public PropertyPanel getContourLevelPanel() {
        return contourLevelPanel;
    }

    /**
     * Negative values are ignored; other values go to the spinner model unchanged.
     */
    public void setSeriesStart(int value) {
        if (value < 0)
            return;

        seriesStartChooser.setValue(Integer.valueOf(value));
    }

    public int getSeriesStart() {
        return ((Number)seriesStartChooser.getValue()).intValue();
    }

    public void setSeriesEnd(int value) {
        if (value < 0)
            return;

        seriesEndChooser.setValue(Integer.valueOf(value));
    }

    public int getSeriesEnd() {
        return ((Number)seriesEndChooser.getValue()).intValue();
    }

    /**
     * A null or empty list restores the three built-in types.
     */
    public void setSeriesTypeList(String[] value) {
        seriesTypeChooser.removeAllItems();

        if ((null == value) || (0 == value.length))
            value = new String[] {SERIES_TYPE, TIME, TAU};

        for (String item : value)
            seriesTypeChooser.addItem(item);
    }

    public String[] getSeriesTypeList() {
        int sz = seriesTypeChooser.getItemCount();
        String[] value = new String[sz];

        for (int i = 0; i < sz; i++) {
            value[i] = ((String)seriesTypeChooser.getItemAt(i));
        }
        return value;
    }

    public void setSeriesType(String value)
    {
        seriesTypeChooser.setSelectedItem(value);
    }

    public String getSeriesType()
    {
        return (String)seriesTypeChooser.getSelectedItem();
    }

    public void clearSeriesTypeChooser()
    {
        seriesTypeChooser.removeAllItems();
    }

    public void addSeriesTypeChooser(String value)
    {
        seriesTypeChooser.addItem(value);
    }

    public void setValueUnits(String value)
    {
        valueUnitsChooser.setSelectedItem(value);
    }

    public String getValueUnits()
    {
        return (String)valueUnitsChooser.getSelectedItem();
    }

    public void clearValueUnitsChooser()
    {
        valueUnitsChooser.removeAllItems();
    }

    public void addValueUnitsChooser(String value)
    {
        valueUnitsChooser.addItem(value);
    }

    /**
     * Only the name changes here; updateCachedNodes then finds the view node of the new name, or
     * renames the panel's view of the other series kind to it, or creates it.
     */
    protected void updateViewName(String newViewName) {
        if ((null == newViewName) || (null == studyNode) || (newViewName.equals(viewName)))
            return;

        viewName = newViewName;
        updateCachedNodes();
    }

    /**
     * Moves this study's table node under the parent for newTableType and swaps each experiment's
     * property node to the new type. For non-SoS panels the study is first renamed to
     * "<study>/series" for Generic and "<study>/rate" otherwise, which needs studyNode to be set.
     * The old parent node is removed at the end only once no table is left under it.
     */
    protected void updateTableTypeName(String newTableType) {
        if (!sosComponent) {
            String newStudyName = null;
            String oldStudyName = getStudyName();
            String seriesSubType = getSeriesSubType();

            if (GENERIC.equals(seriesSubType)) {
                newStudyName = studyNode.getName() + '/' + "series";
            }
            else {
                newStudyName = studyNode.getName() + '/' + "rate";
            }

            if ((null != oldStudyName) && (!oldStudyName.equals(newStudyName))) {
                masterModel.changeStudy(oldStudyName, newStudyName, studyNode);
                setStudyName(newStudyName);
            }
        }

        if ((null == newTableType) || (null == studyNode) || (newTableType.equals(tableTypeName))) {
            return;
        }

        NamedNode propertiesNode = studyNode.getChildWithName("Properties");

        if (null == propertiesNode) {
            return;
        }

        NamedNode oldParentNode = propertiesNode.getChildWithName(tableTypeName);
        NamedNode newParentNode = propertiesNode.getChildWithName(newTableType);

        if (null == newParentNode) {
            newParentNode = propertiesNode.createNamedNode(masterModel, newTableType,
                    ParentNode_V1.class);
        }

        if (null != seriesTableNode) {
            String tableName = seriesTableNode.getName();
            NamedNode oldTableNode = seriesTableNode;
            seriesTableNode.removeFromParent();
            seriesTableNode = newParentNode.getChildWithName(tableName);

            // The table node itself moves, with its model, results file and contour nodes.
            if (null == seriesTableNode) {
                newParentNode.appendNode(masterModel, oldTableNode);
                seriesTableNode = oldTableNode;
            }
        }

        String oldPropTypeName = null;
        String newPropTypeName = null;

        if (null != groupNode) {
            oldPropTypeName = masterModel.propertyTypeNameToExpTypeName(tableTypeName);
            newPropTypeName = masterModel.propertyTypeNameToExpTypeName(newTableType);
            int dataCount = groupNode.getChildCount();
            NamedNode dataNode = null;
            NamedNode propNode = null;

            for (int i = 0; i < dataCount; i++) {
                dataNode = (NamedNode) groupNode.getChildAt(i);
                propNode = null;

                if (null != dataNode) {
                    propNode = dataNode.getChildWithName(oldPropTypeName);
                }
                if (null != propNode) {
                    propNode.removeFromParent();
                }
                propNode = null;

                if (null != dataNode)
                    propNode = dataNode.getChildWithName(newPropTypeName);

                if (null == propNode) {
                    propNode = dataNode.createNamedNode(masterModel, newPropTypeName,
                            ParentNode_V1.class);
                }
            }
        }

        if ((null != oldParentNode) && (0 == oldParentNode.getChildCount())) {
            oldParentNode.removeFromParent();
        }

        tableTypeName = newTableType;
        updateCachedNodes();
    }

    /**
     * An empty or null list is stored as Generic only. The stored list is fixed-size, so later
     * code must not add to it.
     */
    public void putSubTypeMap(String key, String[] value) {
        if ((null == value) || (0 == value.length)) {
            value = new String[] {GENERIC};
        }
        subTypeMap.put(key, Arrays.asList(value));
    }

    public String[] getSubTypeMap(String key) {
        List<String> items = (List) subTypeMap.get(key);
        return items.toArray(new String[items.size()]);
    }

    /**
     * Selecting a sub-type moves the table to the matching table type and, for non-component
     * panels, switches the view name, so a rate sub-type moves the study to the rate tables and
     * the rate view.
     */
    public void setSeriesSubType(String value) {
        seriesSubTypeChooser.setSelectedItem(value);

        String newTableType = getTableTypeName(value);
        updateTableTypeName(newTableType);

        if (!isAComponent()) {
            String newViewName = getViewName(value);
            updateViewName(newViewName);
        }
    }

    public String getSeriesSubType()
    {
        return (String) seriesSubTypeChooser.getSelectedItem();
    }

    public void clearSeriesSubTypeChooser()
    {
        seriesSubTypeChooser.removeAllItems();
    }

    public void addSeriesSubTypeChooser(String value)
    {
        seriesSubTypeChooser.addItem(value);
    }

    public void setExtractHeaderValue(boolean value)
    {
        extractHeaderValue.setSelected(value);
    }

    public boolean isExtractHeaderValue()
    {
        return extractHeaderValue.isSelected();
    }

    public void setValueLocInHeader(int value)
    {
        if ((value < 0) || (value > 507))
            return;

        valueLocInHeader.setValue(Integer.valueOf(value));
    }

    /**
     * Falls back to 199 when the spinner has no number.
     */
    public int getValueLocInHeader()
    {
        SpinnerNumberModel model = (SpinnerNumberModel)valueLocInHeader.getModel();

        if ((null == model) || (null == model.getNumber()))
            return 199;

        return model.getNumber().intValue();
    }

    /**
     * The contour panel and any model panel follow the new model, and the button actions are
     * rewired with it.
     */
    public void setMasterModel(MasterModel value) {
        super.setMasterModel(value);
        contourLevelPanel.setMasterModel(value);

        if (null != modelPanel) {
            updateModelDefFileName();
            modelPanel.setMasterModel(masterModel);
            modelPanel.setStudyValue(getStudyName());
        }

        updateButtonActions();
    }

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

    /**
     * The button text is the stored default experiment type. Unless it is the placeholder, the
     * first experiment's Assigner takes the type, and when Python assignment properties give axis
     * names the base region is reset to those axes with the on-plane axes selected.
     */
    public void setDefExpTypeName(String value) {
        defExpTypeButton.setText(value);

        if ((null != value) && (!value.equals("Click to Set"))) {
            NamedNode assignerNode = null;

            if (null != initExp) {
                assignerNode = initExp.getChildWithName("Assigner");
            }
            if (null != assignerNode) {
                assignerNode.putMetaData("type", value);
            }
            String[] axisNames = null;
            String[] axisOnPlane = null;
            PyAssignProps pyAssignProps = getPyAssignProps(initExp);

            if (null != pyAssignProps) {
                axisNames = pyAssignProps.getAxisNames();
                axisOnPlane = pyAssignProps.getAxisOnPlane();
            }

            if ((null != baseRegionPanel) && (null != axisNames) &&
                ((baseRegionPanel instanceof ViewRegionPanel))) {
                ViewRegionPanel regionPanel = (ViewRegionPanel) baseRegionPanel;

                if (null != axisNames) {
                    regionPanel.initBaseRegion(axisNames);
                }

                if (null != axisOnPlane)
                    regionPanel.setAxisNameChooserValue(axisOnPlane);
            }
        }
    }

    public String getDefExpTypeName() {
        return defExpTypeButton.getText();
    }

    /**
     * Pushes the Use Properties state to every built experiment's Assigner; nothing happens while
     * no series is built.
     */
    protected void updateUseAssignments() {
        if (null == allExps)
            return;

        Boolean useAssignments = useProperties.isSelected();

        for (int i = 0; i < allExps.length; i++) {
            NamedNode assignerNode = allExps[i].getChildWithName("Assigner");
            assignerNode.setProperty(masterModel, "useAssignments", useAssignments);
        }
    }

    /**
     * The three property buttons are enabled only with Use Properties checked; the Assigner flags
     * and the button actions' experiment arrays follow.
     */
    protected void updatePropertyButtons() {
        boolean enabled = useProperties.isSelected();
        moleculeButton.setEnabled(enabled);
        assignTableButton.setEnabled(enabled);
        structureButton.setEnabled(enabled);
        updateUseAssignments();
        updatePropertyActionNodes();
    }

    protected void updatePropertyActionNodes() {
        Action action = moleculeButton.getAction();

        if ((action instanceof WithTreeNodeArray)) {
            ((WithTreeNodeArray) action).setTreeNodes(allExps);
        }

        action = assignTableButton.getAction();

        if ((action instanceof WithTreeNodeArray)) {
            ((WithTreeNodeArray) action).setTreeNodes(allExps);
        }

        action = structureButton.getAction();

        if ((action instanceof WithTreeNodeArray))
            ((WithTreeNodeArray) action).setTreeNodes(allExps);
    }

    /**
     * A Use Properties change is stored in the study's "Properties" metadata and updates the
     * buttons. Every event that gets past the guard marks the panel modified and reruns the
     * checks.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        if ((listenerMuted) || (null == itemEvent) || (null == useProperties))
            return;

        Object source = itemEvent.getSource();

        if ((source instanceof AbstractButton)) {
            if (source == useProperties) {
                NamedNode propertiesNode = null;

                if (null != studyNode) {
                    propertiesNode = studyNode.getChildWithName("Properties");
                }

                if (null != propertiesNode) {
                    propertiesNode.putMetaData("useProperties",
                        Boolean.valueOf(useProperties.isSelected()));
                }
                updatePropertyButtons();
            }
        }

        // A type change rebuilds the sub-type list. A sub-type change keeps the list and moves the
        // table to the matching table type. The table and linked nodes then take the renamed
        // group's name, as on save, so the default results file shown is the one written.
        if ((source == seriesTypeChooser) || (source == seriesSubTypeChooser)) {
            seriesTypeChanged(source == seriesTypeChooser);

            if (source == seriesSubTypeChooser) {
                String newTableType = getTableTypeName(getSeriesSubType());
                updateTableTypeName(newTableType);
                exportStudyName();
                updateModelDefFileName();
                importOutFile();
            }
        }

        setModified(true);
        identifyBadSettings(false);
    }

    public void stateChanged(ChangeEvent changeEvent) {
        if ((listenerMuted) || (null == changeEvent))
            return;

        changeEvent.getSource();
        identifyBadSettings(false);
    }

    /**
     * Opens the data file chooser by class name. Before the panel opens, its tree node defaults to
     * the first experiment, and the chooser preselects the data directory and its default file
     * filter.
     */
    protected class ShowInitDataFileChooser extends ShowPanel   {
        public ShowInitDataFileChooser()
        {
            setPanelClassName("gov.nih.dgarrett.nmr.nmrpipe.DataFileChooser");
        }

        public ShowInitDataFileChooser(String name) {
            super(name);
            setPanelClassName("gov.nih.dgarrett.nmr.nmrpipe.DataFileChooser");
        }

        protected void initPropertyPanel(PropertyPanel propertyPanel, ActionEvent actionEvent) {
            if ((null == treeNode) && (null != initExp)) {
                treeNode = initExp;
            }

            super.initPropertyPanel(propertyPanel, actionEvent);

            if ((null != propertyPanel) && ((propertyPanel instanceof FileChooserPanel))) {
                if (null != expPath) {
                    ((FileChooserPanel) propertyPanel).setSelectedFile(expPath);
                }

                FileChooserPanel fileChooser = (FileChooserPanel)propertyPanel;
                fileChooser.setFileFilter(fileChooser.getDefaultFileFilter());
            }
        }
    }

    /**
     * Unlike okClicked this ignores the built flag: with a defined series it removes all existing
     * experiment nodes and rebuilds them.
     */
    protected class UpdateAllExperiments extends AbstractAction {
        public UpdateAllExperiments() {
            super("Update_All_Exps");
        }

        public void actionPerformed(ActionEvent actionEvent) {
            if ((null != groupNode) && isExpSeriesDefined()) {
                groupNode.removeAllChildren();
            }
            updateSeriesExp();
        }
    }

    /**
     * Opens one non-modal window listing the series' experiments for the linked node, building the
     * series first when it is not yet built.
     */
    protected class ShowExpListInSeries extends EditEntityAction
            implements Action {

        protected ExpListInSeries dialogPanel = null;

        public ShowExpListInSeries() {
        }

        public ShowExpListInSeries(String name) {
            super(name);
        }

        /**
         * OK closes the window, saves the list panel and announces the experiment change for the
         * study. When the click came from a button, the enclosing GuiBox is saved and checked, and
         * the window is shown again if the list panel reports bad settings. Cancel only closes.
         */
        public NonModalWindowListener createWindowListener(WindowMaker windowMaker,
                Object actionSource, MasterModel masterModel) {

            if (null == windowMaker)
                return null;

            final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();

            if (null == propertyPanel)
                return null;

            final NamedNode entityNode = windowMaker.getEntityNode();
            NamedNode fileNode = null;

            if (null != masterModel) {
                fileNode = masterModel.getFileNode(entityNode);
            }

            Action okAction = new AbstractAction() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        if (!windowMaker.isWindowVisible())
                            return;

                        windowMaker.closeWindow();
                        propertyPanel.saveProperties();
                        NamedNode studyNode = masterModel.getRootStudyNode(entityNode);
                        masterModel.fireExperimentsChanged(MasterModel.EXPERIMENTS, entityNode,
                                studyNode);

                        if ((actionSource instanceof AbstractButton)) {
                            GuiBox parent = AGuiBox.parentGuiBox((Component)actionSource);

                            if (null != parent) {
                                parent.saveProperties();
                            }

                            if ((parent instanceof ConfirmSettings)) {
                                ((ConfirmSettings) parent).identifyBadSettings();
                            }
                        }

                        if (((propertyPanel instanceof ConfirmSettings)) &&
                                (!((ConfirmSettings)propertyPanel).checkSettingsOK())) {
                            EditEntityAction.reShowWindow(windowMaker);
                        }
                    }
                };
            Action cancelAction = new AbstractAction() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        windowMaker.closeWindow();
                    }
                };
            NonModalWindowListener windowListener =
                (NonModalWindowListener)windowMaker.createWindowListener(okAction, cancelAction);
            return windowListener;
        }

        public void actionPerformed(ActionEvent actionEvent) {

            Object actionSource = actionEvent.getSource();

            MasterModel masterModel = Main.getMasterModel();
            if ((null == linkedNode) || (null == masterModel)) {
                return;
            }

            // The series is rebuilt from scratch when not yet built; children are removed only
            // when the series is defined.
            if (!expNodesInitialized) {
                if ((null != groupNode) && isExpSeriesDefined())
                    groupNode.removeAllChildren();
                System.out.println("   Calling updateSeriesExp()");
                updateSeriesExp();
             }

            WindowMaker windowMaker = null;
            NamedNode defaultSubType = masterModel.getDefaultsSubType(MasterModel.EXPERIMENTS,
                    "expSeries");

            // An already open window for this linked node is brought to the front instead of
            // opening a second one.
            if (null != (windowMaker = getActiveWindowMaker(linkedNode, defaultSubType))) {
                Window aWindow = windowMaker.getWindow();

                if (null != aWindow) {
                    AGuiBox.visibleOnTop(aWindow);
                    return;
                }
            }

            windowMaker = new NonModalWindowMaker();
            windowMaker = initShowEntityTypePanel(windowMaker, linkedNode, defaultSubType);

            String frameTitle;

            if (null != windowMaker) {
                frameTitle = "Edit Experiment Series: " + windowMaker.getEntityName();
                windowMaker.setTitle(frameTitle);
            }

            windowMaker = createEntityTypePanel(windowMaker, actionSource);

            Window window = null;
            PropertyPanel propertyPanel = null;

            if (null != windowMaker) {
                window = windowMaker.getWindow();
                propertyPanel = windowMaker.getPropertyPanel();
            }

            // The window height is rows times row height. Rows are End plus 5 when End lies
            // between 8 and 28, otherwise 28; a LinkedExpListPanel replaces rows and spacer with
            // its own. With a 500 by 16 box, spacer 8 and End 20, rows are 25 and the minimum size
            // is 580 by 600.
            int rowSpacer = 8;
            int windowRows = 28;
            int viewRows = getSeriesEnd();

            if ((viewRows <= 28) && (viewRows >= 8)) {
                windowRows = viewRows + 5;
            }

            if (null != propertyPanel) {
                propertyPanel.setStandAlone(true);

                if ((propertyPanel instanceof ExpListInSeries)) {
                    ExpListInSeries expListPanel = (ExpListInSeries)propertyPanel;
                    String txt = getSeriesType() + "(" + getValueUnits() + ")";
                    expListPanel.setValuesLabelText(txt);
                    expListPanel.setInitInterpName(initInterpName);
                    expListPanel.setEnsuingInterpName(ensuingInterpName);
                    expListPanel.setInterpolateEnabled(false);
                }

                if ((propertyPanel instanceof LinkedExpListPanel)) {
                    ((LinkedExpListPanel)propertyPanel).setPropertyNode(linkedNode);
                    ((LinkedExpListPanel)propertyPanel).setExpGroupNode(groupNode);
                    ((LinkedExpListPanel)propertyPanel).updateContainer();
                    rowSpacer = ((LinkedExpListPanel)propertyPanel).getRowSpacer();
                    windowRows = 5 + ((LinkedExpListPanel)propertyPanel).getViewRows();
                }

            }

            final NonModalWindowListener windowListener = createWindowListener(windowMaker,
                    actionSource, masterModel);

            if (null != window) {
                Dimension sz = propertyPanel.getBoxSize();
                Dimension minSize = new Dimension(80 + sz.width, (rowSpacer + sz.height) * windowRows);
                window.setMinimumSize(minSize);
            }
            updateUseAssignments();

            if ((null != windowListener) && (null != windowMaker))
                windowMaker.showWindow();
        }
    }

    protected class ShowInterpPanel extends ShowPanel
            implements Action {
        protected String panelClassName = null;
        protected String title = null;
        protected NamedNode treeNode = null;
        protected MasterModel masterModel = null;
        protected String projectName = null;
        protected boolean checkPanelForErrors = false;
        protected String errorTitle = "Error(s) from previous Panel";
        protected Action okAction = null;

        public ShowInterpPanel() {
        }

        public ShowInterpPanel(String name) {
            super(name);
        }

        /**
         * The interpolation panel opens with this panel's interpolator names and average position
         * flag.
         */
        protected void initPropertyPanel(PropertyPanel propertyPanel, ActionEvent actionEvent) {
            if (null == propertyPanel) {
                return;
            }

            super.initPropertyPanel(propertyPanel, actionEvent);

            if ((propertyPanel instanceof PeakInterpSeriesPanel)) {
                PeakInterpSeriesPanel seriesPanel = (PeakInterpSeriesPanel)propertyPanel;
                seriesPanel.setUseAveragePosition(useAveragePosition);
                seriesPanel.setInitInterpChooserValue(initInterpName);
                seriesPanel.setEnsuingInterpChooserValue(ensuingInterpName);
            }
        }
    }

    /**
     * Resets every marked widget to black and clears the subpanels' markings, so
     * identifyBadSettings starts clean.
     */
    public void clearSettingsMarkups() {
        if ((null == seriesDataButton) || (null == peakPathButton) || (null == peakNameFormatLabel) ||
            (null == peakNameFormatField) || (null == baseRegionPanel) ||
            (null == contourLevelPanel) || (null == moleculeButton) ||
            (null == assignTableButton)) {
            return;
        }

        seriesDataButton.setForeground(Color.black);
        peakPathButton.setForeground(Color.black);
        peakNameFormatLabel.setForeground(Color.black);
        peakNameFormatField.setForeground(Color.black);
        seriesStartLabel.setForeground(Color.black);
        setTextForground(seriesStartChooser, Color.black);
        setTextForground(seriesEndChooser, Color.black);
        seriesEndLabel.setForeground(Color.black);
        moleculeButton.setForeground(Color.black);
        assignTableButton.setForeground(Color.black);
        modelButton.setForeground(Color.black);
        editAllButton.setForeground(Color.black);

        if ((contourLevelPanel instanceof ConfirmSettings)) {
            ((ConfirmSettings)contourLevelPanel).clearSettingsMarkups();
        }

        if ((baseRegionPanel instanceof ConfirmSettings)) {
            ((ConfirmSettings)baseRegionPanel).clearSettingsMarkups();
        }
    }

    /**
     * Without an argument the stored table node values are checked rather than the widgets.
     */
    public String identifyBadSettings() {
        return identifyBadSettings(true);
    }

    /**
     * Checks in two rounds, reading either the stored table node values or the live widgets. A
     * problem with the data series, the range or the group's experiments returns the report at
     * once, so the peak, contour, region, property and model checks run only once the series
     * itself is sound. The result is HTML with fix and ignore guidance, or null when nothing is
     * wrong.
     */
    public String identifyBadSettings(boolean usePropertyNode) {
        clearSettingsMarkups();

        if ((null == seriesDataButton) || (null == peakPathButton) || (null == peakNameFormatLabel) ||
            (null == peakNameFormatField) || (null == baseRegionPanel) ||
            (null == contourLevelPanel) || (null == moleculeButton) ||
            (null == assignTableButton)) {
            return null;
        }

        String buff;
        boolean badSettings = false;
        StringBuilder details = new StringBuilder();
        String seriesType = getSeriesType();

        if (SERIES_TYPE.equals(seriesType)) {
            details.append("<html>Problem with "+getSeriesSubType()+" Exp. Series Properties<br><br>");
        }
        else {
            details.append("<html>Problem with "+seriesType+" Exp. Series "+getSeriesSubType()+" Properties<br><br>");
        }
        int seriesEnd = -1;
        int seriesStart = -1;
        File filePath = null;
        String fileNameFormat = null;

        if ((usePropertyNode) && (null != seriesTableNode)) {
            buff = (String)seriesTableNode.getProperty("expPath");

            if (null != buff) {
                try {
                    filePath = new File(buff);
                }
                catch (RuntimeException exception) {
                    filePath = null;
                }
            }
            fileNameFormat = (String)seriesTableNode.getProperty("expNameFormat");

            Object obj = seriesTableNode.getProperty("seriesStart");

            if ((null != obj) && ((obj instanceof Number)))
                seriesStart = ((Number)obj).intValue();
            obj = seriesTableNode.getProperty("seriesEnd");

            if ((null != obj) && ((obj instanceof Number)))
                seriesEnd = ((Number)obj).intValue();
        }
        else {
            filePath = expPath;
            fileNameFormat = seriesDataButton.getText();

            Object obj = seriesStartChooser.getValue();

            if ((null != obj) && ((obj instanceof Number)))
                seriesStart = ((Number)obj).intValue();
            obj = seriesEndChooser.getValue();

            if ((null != obj) && ((obj instanceof Number)))
                seriesEnd = ((Number)obj).intValue();
        }

        File fileName = null;

        if (null != fileNameFormat) {
            // The test name uses 1 for up to five format values, so "test%03d.ft2" becomes
            // "test001.ft2", and that file must exist and be readable in the data directory.
            String testName = String.format(fileNameFormat, new Object[] { Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1)});

            try {
                fileName = new File(filePath, testName);
            }
            catch (RuntimeException exception)
            {
              fileName = null;
            }
        }

        if ((null == filePath) || (!filePath.canRead()) || (!filePath.isDirectory()))
        {
            badSettings = true;
            seriesDataButton.setForeground(Color.red);
            details.append("Missing or Invalid NMR Data Series<br>");
            details
                .append("&nbsp;&nbsp;&nbsp;NMR Data Series path must exist as a directory and be readable<br>");
            if (null == filePath) {
                details.append("&nbsp;&nbsp;&nbsp;path for NMR Data Series is Null<br>");
            }
            else if (!filePath.canRead()) {
                details.append("&nbsp;&nbsp;&nbsp;path for NMR Data Series can not be read<br>");
            }
            else if (!filePath.isDirectory()) {
                details.append("&nbsp;&nbsp;&nbsp;path for NMR Data Series is not a directory<br>");
            }
        }
        else if ((null == fileName) || (!fileName.canRead()))
        {
            badSettings = true;
            seriesDataButton.setForeground(Color.red);
            details.append("Missing or Invalid NMR Data Series<br>");
            details
                .append("&nbsp;&nbsp;&nbsp;NMR Data Series file name format must define a readable file.<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;In path: " + filePath.getPath() + "<br>");
            if (null == fileNameFormat) {
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Name Format: Null<br>");
            }
            else {
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Name Format: " + fileNameFormat + "<br>");
            }
        }

        // Start must be strictly below End; the values here are not swapped as in createExpNodes.
        if (seriesStart >= seriesEnd) {
            badSettings = true;
            seriesStartLabel.setForeground(Color.red);
            setTextForground(seriesStartChooser, Color.red);
            setTextForground(seriesEndChooser, Color.red);
            seriesEndLabel.setForeground(Color.red);
            details.append("Invalid NMR Data Series<br>");
            details.append("&nbsp;&nbsp;&nbsp;Start must be less than End.<br>");
        }

        // Experiment validity is checked only after the series was built and no earlier problem
        // was found.
        if ((expNodesInitialized) && (null != groupNode) && (!badSettings)
                && (!masterModel.isValidExperimentGroup(groupNode, true))) {
            badSettings = true;
            editAllButton.setForeground(Color.red);
            details.append("Missing or Invalid NMR Data in Series<br>");
            details.append("&nbsp;&nbsp;&nbsp;One or more Experiments has a problem.<br>");
            details.append("&nbsp;&nbsp;&nbsp;Check <b>Edit All Experiments</b> to determine problem.<br>");
            details.append("<br>");
        }

        if (badSettings) {
            details.append("Select <b>Fix</b> to re-show and Edit Study Panel<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br>");
            details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings");
            details.append("</html>");
            return details.toString();
        }
        filePath = null;
        fileNameFormat = null;

        if ((usePropertyNode) && (null != seriesTableNode)) {
            buff = (String)seriesTableNode.getProperty("peakPath");

            if (null != buff) {
                try {
                    filePath = new File(buff);
                }
                catch (RuntimeException exception) {
                    filePath = null;
                }
            }
            fileNameFormat = (String)seriesTableNode.getProperty("peakNameFormat");
        }
        else {
            filePath = peakPath;
            fileNameFormat = peakNameFormatField.getText();
        }

        fileName = null;

        if (null != fileNameFormat) {
            String testName = String.format(fileNameFormat, new Object[] { Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1)});

            try {
                fileName = new File(filePath, testName);
            }
            catch (RuntimeException exception) {
                fileName = null;
            }
        }

        if ((null == filePath) || (!filePath.canRead()) || (!filePath.isDirectory())) {
            badSettings = true;
            peakPathButton.setForeground(Color.red);
            details.append("<br>Missing or Invalid Peak File Path<br>");
            details.append("&nbsp;&nbsp;&nbsp;Peak File Path must exist as a directory and be readable<br>");
            if (null == filePath) {
                details.append("&nbsp;&nbsp;&nbsp;Peak File Path is Null<br>");
            }
            else if (!filePath.canRead()) {
                details.append("&nbsp;&nbsp;&nbsp;Peak File Path can not be read<br>");
            }
            else if (!filePath.isDirectory()) {
                details.append("&nbsp;&nbsp;&nbsp;Peak File Path is not a directory<br>");
            }
        }
        else if ((null != fileName) && (fileName.exists()) && (!fileName.canRead())) {
            badSettings = true;
            peakNameFormatLabel.setForeground(Color.red);
            peakNameFormatField.setForeground(Color.red);
            details.append("<br>Missing or Invalid Peak File Format<br>");
            details.append("&nbsp;&nbsp;&nbsp;Peak File Format must be readable if it exists.<br>");
            details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;In path: " + filePath.getPath() + "<br>");
            if (null == fileNameFormat) {
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Name Format: Null<br>");
            }
            else {
                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Name Format: " + fileNameFormat + "<br>");
            }
            details.append("<br>");
        }
        ConfirmSettings confirmSettings = null;
        if ((contourLevelPanel instanceof ConfirmSettings)) {
            confirmSettings = (ConfirmSettings)contourLevelPanel;
            buff = confirmSettings.identifyBadSettings(usePropertyNode);
            if (null != buff) {
                details.append(buff);
                badSettings = true;
            }
        }

        // The base region is checked only after the series was built.
        if ((expNodesInitialized) && ((baseRegionPanel instanceof ConfirmSettings))) {
            confirmSettings = (ConfirmSettings)baseRegionPanel;
            buff = confirmSettings.identifyBadSettings(usePropertyNode);
            if (null != buff) {
                details.append(buff);
                badSettings = true;
            }
        }

        NamedNode propertiesNode = null;

        NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);

        if (null != studyNode) {
            propertiesNode = studyNode.getChildWithName("Properties");
        }

        // Without a study "Properties" node the Use Properties state and names are taken from the
        // widgets.
        if ((null == studyNode) || (null == propertiesNode))
            usePropertyNode = false;
        boolean useProps = false;

        if (usePropertyNode)
            useProps = propertiesNode.getBooleanMetaData("useProperties", false);
        else {
            useProps = useProperties.isSelected();
        }

        if (useProps) {
            boolean foundProblem = false;
            String moleculeName = null;
            String assignTableName = null;
            boolean writeUsePropSelected = true;

            if ((usePropertyNode) && (null != initExp)) {
                moleculeName = masterModel.expNameToPropertyName(initExp, MasterModel.MOLECULES);

                assignTableName = masterModel.expNameToPropertyName(initExp, MasterModel.ASSIGNTABLES);
            } else {
                moleculeName = getMoleculeButtonText();

                assignTableName = getAssignTableButtonText();
            }

            if (!masterModel.isValidProperty(moleculeName, MasterModel.MOLECULES, studyNode)) {
                badSettings = true;
                foundProblem = true;

                if (writeUsePropSelected) {
                    details.append("<br>Missing/Invalid Settings required by 'Use Properties':<br>");

                    writeUsePropSelected = false;
                }

                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Molecule is not Valid<br>");

                moleculeButton.setForeground(Color.red);
            }

            if (!masterModel.isValidProperty(assignTableName, MasterModel.ASSIGNTABLES, studyNode)) {
                badSettings = true;
                foundProblem = true;

                if (writeUsePropSelected) {
                    details.append("<br>Missing/Invalid Settings required by 'Use Properties':<br>");

                    writeUsePropSelected = false;
                }

                details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Assign Table is not Valid<br>");

                assignTableButton.setForeground(Color.red);
            }

            if (foundProblem) {
                details.append("<br>");
            }
        }

        // The model panel is always checked against its stored properties.
        if (null != modelPanel) {
            buff = modelPanel.identifyBadSettings(true);
            if ((null != buff) && (buff.length() > 0)) {
                badSettings = true;
                modelButton.setForeground(Color.red);
                details.append(buff);
            }

        }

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

    /**
     * Returns true when nothing is wrong. Otherwise the report is shown with the options "Fix" and
     * "Ignore"; a positive answer makes this return false so the caller can show the panel again,
     * and any other answer accepts the settings with their errors.
     */
    public boolean checkSettingsOK() {
        String text = identifyBadSettings(true);

        if (null == text) {
            return true;
        }

        String title = "Missing/Invalid Properties";
        String[] options = {
                "Fix", "Ignore"};
        Dimension compSize = new Dimension(500, 240);

        if (AGuiBox.questionReturnsOK(text, title, options, "Fix", null, true, 25, compSize)) {
            return false;
        }

        return true;
    }
}
