/*
 * Swing panel that sets up a series of numbered NMR experiments as one study and stores the
 * settings in the MasterModel tree. updateContainer loads the tree into the widgets and
 * saveProperties writes them back. Both first run updateCachedNodes, which finds the group,
 * series-table, linked and view nodes that every import and export step reads. updateSeriesExp
 * runs from okClicked or from the update and edit buttons. It creates or prunes one child node per
 * series number and fills each with assigner, contour, extrema and entity-name children. The
 * series type and subtype choices fill the unit and shown-value lists through three lookup maps.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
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
import gov.nih.dgarrett.jecand.graphics.tree.WithMasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.WithNamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.WithTreeNodeArray;
import gov.nih.dgarrett.jecand.graphics.tree.WithTypeName;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.script.EntityViaPy;
import gov.nih.dgarrett.jecand.script.PyAssignProps;
import gov.nih.dgarrett.jecand.utility.Main;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;

public class ExpSeriesStudyPanel extends StudyConfigurationPanel implements ItemListener,WithOkClicked {

	protected JTextField comment = new JTextField();
	protected JButton configFileButton = new JButton("Startup File");
	protected JTextField configFileField = new JTextField();
	protected JLabel seriesDataLabel = new JLabel("NMR Data Series");
	protected JButton seriesDataButton = new JButton("Click to Set");
	
	protected JLabel seriesStartLabel = new JLabel("Start");
	/**
	 * Start and end numbers of the series, both inclusive. The spinners accept 0 up to
	 * Integer.MAX_VALUE, and isExpSeriesDefined needs end strictly greater than start before any
	 * experiment node is built.
	 */
	protected JSpinner seriesStartChooser = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
	protected JLabel seriesEndLabel = new JLabel("End");
	protected JSpinner seriesEndChooser = new JSpinner(new SpinnerNumberModel(25, 0, Integer.MAX_VALUE, 1));

	protected JLabel expTypeLabel = new JLabel("Default Exp. Type");
	protected JButton defExpTypeButton = new JButton("Click to Set");
	protected JLabel seriesTypeLabel = new JLabel("Series Type");
	/**
	 * Top-level series kind. Its selection is the key into valueUnitsMap and subTypeMap, and
	 * changing it makes itemStateChanged rebuild the subtype list.
	 */
	protected FixedWidthComboBox seriesTypeChooser = new FixedWidthComboBox(6,new String[] { SERIES_TYPE, TIME, TAU } );
	/**
	 * Starts with only Generic. seriesTypeChanged(true) refills it from subTypeMap, and its
	 * selection is the key into expShowValueMap.
	 */
	protected FixedWidthComboBox seriesSubTypeChooser = new FixedWidthComboBox(10,new String[] { GENERIC } );
	protected JLabel valueUnitsLabel = new JLabel("Value Units");
	protected FixedWidthComboBox valueUnitsChooser = new FixedWidthComboBox(8,new String[] { "#" } );
	/**
	 * When checked and the type is not Series, updateSeriesExp reads one parameter from each
	 * file's NMRPipe header, at the position set in valueLocInHeader.
	 */
	protected JCheckBox extractHeaderValue = new JCheckBox("Extract value from NMRPipe",false);
	/**
	 * Header parameter index, default 199. The spinner limits it to 0..507, and
	 * setValueLocInHeader rejects values outside that same range.
	 */
	protected JSpinner valueLocInHeader = new JSpinner(new SpinnerNumberModel(199, 0, 507,1));
	
	protected JLabel deltaTimeLabel = new JLabel("dt = t2 - t1");
	/**
	 * Display unit for the dt field. importModel and exportModel convert between this unit and the
	 * seconds value held in the seriesModel node.
	 */
	protected FixedWidthComboBox unitSelector = new FixedWidthComboBox(6,new String[] { "mS","S" } );
	protected JFormattedTextField deltaTimeField = new JFormattedTextField(NumberFormat.getInstance());
	
	protected JLabel peakPathLabel = new JLabel("Peak File Path");
	protected JButton peakPathButton = new JButton("Click to Set");
	/**
	 * Directory chooser behind peakPathButton. Its path is updated whenever peakPath is read from
	 * the tree or derived from a chosen data file.
	 */
	protected ShowDirectoryChooser peakDirChooser = new ShowDirectoryChooser("Click to Set");
	/**
	 * Folder of the peak-pick files. It is set from the chosen data file's folder or from the
	 * series table's peakPath property, and isExpSeriesDefined requires it.
	 */
	protected File peakPath = null;
	protected JLabel peakNameFormatLabel = new JLabel("Peak File Format");
	/**
	 * Pattern for peak file names. Choosing a data file set replaces it with the set's base name
	 * plus .ASG.
	 */
	protected JTextField peakNameFormatField = new JTextField("test%03d.ASG");

	/**
	 * View node named by viewName under the linked node's windowViews child. It holds the
	 * baseRegion and peakRefine children and the autoZoom metadata.
	 */
	protected NamedNode viewNode = null;
	protected JCheckBox autoZoom = new JCheckBox("Enable Residue Jump AutoZoom");
	protected JLabel interpLabel = new JLabel("Peak Interpolation");
	protected JButton interpButton = new JButton("Click to Set");
	/**
	 * Bound to the property node's Contours child. Its threshold, multiplier and sign filter are
	 * copied into every experiment's Contours node.
	 */
	protected PropertyPanel contourLevelPanel = new ContourLevelPanel();
	/**
	 * Stays null until the view node has a baseRegion child. While it is null, saveProperties
	 * writes nothing.
	 */
	protected PropertyPanel baseRegionPanel;
	protected JCheckBox useProperties = new JCheckBox("Use Properties");
	protected JLabel moleculeLabel = new JLabel("Molecule");
	protected JButton moleculeButton = new JButton("Set Molecule");
	protected JLabel assignTableLabel = new JLabel("Assign Table");
	protected JButton assignTableButton = new JButton("Set AssignTable");
	protected JLabel structureLabel = new JLabel("Structure");
	protected JButton structureButton = new JButton("Set Structure");

	protected JButton updateAllButton = new JButton("Update All Experiments");
	protected JButton editAllButton = new JButton("Edit All Experiments");
	
	protected JButton outFileButton = new JButton("Results File");
	/**
	 * Results table file shown on outFileButton. It is rebuilt from the outFile node's path and
	 * fileName on import, on export and when the chooser's OK is pressed.
	 */
	protected File outFile = null;
	protected JLabel initValueLabel = new JLabel("Show Init. Value");
	protected JTextField initValueFormat = new JTextField("%10.4f");
	/**
	 * Chooses which value the results file shows as the initial value. It keeps its two
	 * constructor entries, while the two experiment-value choosers below are refilled from
	 * expShowValueMap.
	 */
	protected FixedWidthComboBox initValueFileChooser = new FixedWidthComboBox(14,new String[] { Dependent.NOVALUE, Dependent.INTENSITY } );
	protected JLabel expValueLabel = new JLabel("Exp. Value");
	protected JTextField expValueFormat = new JTextField("%8.4f");
	protected FixedWidthComboBox expValueXippChooser = new FixedWidthComboBox(14,new String[] { Dependent.NOVALUE } );
	protected FixedWidthComboBox expValueFileChooser = new FixedWidthComboBox(14,new String[] { Dependent.NOVALUE } );

	/**
	 * Nodes cached by updateCachedNodes. groupNode is the first child of the experiments node and
	 * owns one child per series number. seriesTableNode is the first Exp Series Tables entry, and
	 * linkedNode is the first Graphics/Linked entry.
	 */
	protected NamedNode studyNode = null;
	protected NamedNode groupNode = null;
	/**
	 * Type name passed to EntityViaPy.createEntityNode for each new experiment node.
	 */
	protected String expNodeType = "StudyExpNameNode";
	protected NamedNode seriesTableNode = null;
	/**
	 * Set once updateSeriesExp has built the experiment nodes. It is saved in groupNode metadata,
	 * so okClicked skips the rebuild after a reload.
	 */
	protected boolean expNodesInitialized = false;
	/**
	 * Folder holding the NMRPipe series files. It is passed as the path for every file name built
	 * from the series pattern.
	 */
	protected File expPath = null;
	protected NamedNode linkedNode = null;

	protected String viewName = "ExpSeries@Canvas";
	/**
	 * A single PyAssignProps shared by all experiments. updateAssignerNode reconfigures it for
	 * each node in turn, and updateViewNode reads its plane axes.
	 */
	protected PyAssignProps pyAssignProps = new PyAssignProps();
	/**
	 * allExps holds the experiment nodes from series start to end, in order, and initExp is its
	 * first entry. Both stay null until a series has been built. The entity buttons receive
	 * allExps as their node array.
	 */
	protected NamedNode initExp = null;
	protected NamedNode[] allExps = null;
	/**
	 * Lookup tables filled by initMaps: series type to unit names, subtype to shown values, and
	 * series type to subtype names.
	 */
	protected HashMap<String,List<String>> valueUnitsMap = new HashMap<String,List<String>>(6);
	protected HashMap<String,List<String>> expShowValueMap = new HashMap<String,List<String>>(6);
	protected HashMap<String,List<String>> subTypeMap = new HashMap<String,List<String>>(6);
	
	public static String SERIES_TYPE = "Series";
	public static String TIME = "Time";
	public static String TAU = "Tau";
	public static String GENERIC = "Generic";
	public static String TIME_T1 = "T1";
	public static String TIME_T1P = "T1p";
	public static String TIME_T2 = "T2";
	public static String TAU_Disperse = "Disperse";

	
	/**
	 * Uses axis 1 and no property node. updateContainer returns early without a property node, so
	 * the widgets are loaded only once setPropertyNode supplies one.
	 */
	public ExpSeriesStudyPanel() {
		this(1,(NamedNode) null);
	}

	public ExpSeriesStudyPanel(int axis) {
		this(axis,(NamedNode) null);
	}

	public ExpSeriesStudyPanel(NamedNode propertyNode) {
		this(1,propertyNode);
	}
	
	/**
	 * Registers the panel as listener on the checkbox and both type choosers, wires the default
	 * actions, widens rows and labels, builds the sub-panels and then loads the tree. initMaps
	 * must run before updateContainer, because the import calls seriesTypeChanged, which reads the
	 * maps.
	 */
	public ExpSeriesStudyPanel(int axis,NamedNode propertyNode) {
		super(axis,propertyNode);
		setDefExpTypeName("15N-HSQC");
		this.useProperties.addItemListener(this);
		this.seriesTypeChooser.addItemListener(this);
		this.seriesSubTypeChooser.addItemListener(this);
		setDefaultActions();
		((ContourLevelPanel) this.contourLevelPanel).setThresholdLabel(new JLabel("Level"));
		((ContourLevelPanel) this.contourLevelPanel).setMultiplierLabel(new JLabel("Multiplier"));
		// Row size 600x16 and label width 140 are used by the rows laid out in
		// addPropertyComponents and passed to the sub-panels by updateDimensions.
		this.boxSize = new Dimension(600,16);
		this.labelSize = new Dimension(140,this.labelSize.height);
		initPropertyPanelNodes();
		initMaps();
		updateContainer();
	}

	/**
	 * Picks the results table name. The model's mapping for the experiment wins; otherwise the
	 * last segment of linkedName plus Results.tbl is used, prefixed by path when one is given.
	 * Example: linkedName a/b/Study/ gives fromIndx 8 and the last slash at 3, so the prefix is
	 * Study; with no mapping and a null path the result is StudyResults.tbl. The result is null
	 * when neither the model nor linkedName gives a name.
	 */
	public static String bestTableName(NamedNode dataNode,String propertyTableName,String path,String linkedName,MasterModel masterModel) {
		String prefix = linkedName;
		if (null != linkedName) {
			int fromIndx = linkedName.length() - 1;
			// A trailing slash is stepped over, so the segment before it is taken.
			if (linkedName.endsWith("/")) {
				fromIndx -= 1;
			}			
			int loc = linkedName.lastIndexOf('/',fromIndx);
			// A name without a slash is used whole. So is a name like a// where the slash sits at
			// fromIndx itself and would leave an empty segment.
			if (loc > -1 && loc < fromIndx) {
				prefix = linkedName.substring(loc+1,fromIndx+1);
			}
		}
		String tableName = null;
		if (null != masterModel) {
			tableName = masterModel.expNameToPropertyName(dataNode,propertyTableName);
		}
		if (null == tableName && null != prefix) {
			if (null != path) {
				tableName = path+File.separator+prefix+"Results.tbl";
			} else {
				tableName = prefix+"Results.tbl";
			}			
		}
		return tableName;
	}

	/**
	 * Series maps to #, Time to S and mS, and Tau to Hz, KHz and MHz. Generic, T1, T1p and T2
	 * share one shown-value list, and Disperse adds the rate value. Series offers only Generic,
	 * Time adds T1, T1p and T2, and Tau adds Disperse.
	 */
	protected void initMaps() {

		ArrayList<String> list = new ArrayList<String>(Arrays.asList(new String[] { "#" }));
		valueUnitsMap.put(SERIES_TYPE,list);
		list = new ArrayList<String>(Arrays.asList(new String[] { "S","mS" }));
		valueUnitsMap.put(TIME,list);
		list = new ArrayList<String>(Arrays.asList(new String[] { "Hz","KHz","MHz" }));
		valueUnitsMap.put(TAU,list);
		
		list = new ArrayList<String>(Arrays.asList(new String[] { Dependent.NOVALUE, Dependent.INTENSITY, Dependent.INTENS_RATIO }));
		// The four keys share one list instance, so a change made through one key is seen through
		// all four.
		expShowValueMap.put(GENERIC,list);
		expShowValueMap.put(TIME_T1,list);		
		expShowValueMap.put(TIME_T1P,list);
		expShowValueMap.put(TIME_T2,list);
		
		list = new ArrayList<String>(Arrays.asList(new String[] { Dependent.NOVALUE, Dependent.RATE, Dependent.INTENSITY, Dependent.INTENS_RATIO }));
		expShowValueMap.put(TAU_Disperse,list);
		
		list = new ArrayList<String>(Arrays.asList(new String[] { GENERIC }));
		subTypeMap.put(SERIES_TYPE,list);
		list = new ArrayList<String>(Arrays.asList(new String[] { GENERIC,TIME_T1, TIME_T1P, TIME_T2 }));
		subTypeMap.put(TIME,list);
		list = new ArrayList<String>(Arrays.asList(new String[] { GENERIC,TAU_Disperse }));
		subTypeMap.put(TAU,list);		
	}
	
	/**
	 * Refills the unit and shown-value choosers from the maps, optionally refills the subtype
	 * list, and presets header extraction and the shown-value selections. Pass true when the
	 * series type itself changed; false keeps the subtype list and its selection. Example: type
	 * Time with subtype T1 gives units S and mS, extraction on, no initial value, and intensity
	 * for both Xipp and file.
	 */
	protected void seriesTypeChanged(boolean updateSubType) {
		String seriesType = getSeriesTypeText();
		String seriesSubType = getSeriesSubTypeText();
		// Nothing changes while the subtype is unset or is not a key of expShowValueMap.
		if (null == seriesSubType || !this.expShowValueMap.containsKey(seriesSubType)) {
			return;
		}
		if (this.valueUnitsMap.containsKey(seriesType)) {
			
			List<String> values = this.valueUnitsMap.get(seriesType);
			if (null != values || values.size() > 0) {
				clearValueUnitsChooser();
				for(String name : values) {
					addValueUnitsChooser(name);
				}				
			}
			if (updateSubType) {
				values = this.subTypeMap.get(seriesType);
				if (null != values || values.size() > 0) {
					clearSeriesSubTypeChooser();
					for(String name : values) {
						addSeriesSubTypeChooser(name);
					}				
				}				
			}
			values = this.expShowValueMap.get(seriesSubType);
			if (null != values || values.size() > 0) {
				clearExpShowValueChooser();
				for(String name : values) {
					addExpShowValueChooser(name);
				}				
			}
			// A plain numbered series has no header value to read, so extraction is turned off and
			// no values are shown.
			if (seriesType.equals(SERIES_TYPE)) {
				this.extractHeaderValue.setSelected(false);
				this.initValueFileChooser.setSelectedItem(Dependent.NOVALUE);
				this.expValueXippChooser.setSelectedItem(Dependent.NOVALUE);
				this.expValueFileChooser.setSelectedItem(Dependent.NOVALUE);
			} else {
				this.extractHeaderValue.setSelected(true);
				// Disperse is tested before the type, so Tau/Disperse gets intensity, rate and
				// ratio, while Tau/Generic falls through to the Tau branch.
				if (seriesSubType.equals(TAU_Disperse)) {
					this.initValueFileChooser.setSelectedItem(Dependent.INTENSITY);
					this.expValueXippChooser.setSelectedItem(Dependent.RATE);
					this.expValueFileChooser.setSelectedItem(Dependent.INTENS_RATIO);
				} else if (seriesType.equals(TIME)) {
					this.initValueFileChooser.setSelectedItem(Dependent.NOVALUE);
					this.expValueXippChooser.setSelectedItem(Dependent.INTENSITY);
					this.expValueFileChooser.setSelectedItem(Dependent.INTENSITY);
				} else if (seriesType.equals(TAU)) {
					this.initValueFileChooser.setSelectedItem(Dependent.INTENSITY);
					this.expValueXippChooser.setSelectedItem(Dependent.INTENS_RATIO);
					this.expValueFileChooser.setSelectedItem(Dependent.INTENS_RATIO);
				}				
			}
		}
	}
	
	/**
	 * Attaches the update, edit-all and startup-file actions and gives the peak folder button the
	 * directory chooser unless it already has an action. Use Properties starts unchecked, so
	 * updatePropertyButtons later leaves the entity buttons disabled.
	 */
	protected void setDefaultActions() {

		UpdateAllExperiments updateAction = new UpdateAllExperiments();
		this.updateAllButton.setAction(updateAction);
		
		ShowExpSeriesListPanel editAllExps = new ShowExpSeriesListPanel("EditAllExps");
		this.editAllButton.setAction(editAllExps);
		
		FileChooserAction chooserAction = new FileChooserAction("Startup File");
		chooserAction.setTextField(this.configFileField);
		this.configFileButton.setAction(chooserAction);

		// The chooser is recreated only when the field is null.
		if (null == this.peakDirChooser) {
			this.peakDirChooser = new ShowDirectoryChooser("Click to Set");
		}		
		if (null == this.peakPathButton.getAction()) {
			this.peakPathButton.setAction(this.peakDirChooser);
		}

		this.peakDirChooser.setTitle("Select Directory for Peak-Pick Files");
		if (null != this.peakPath) {
			this.peakDirChooser.setPath(peakPath);
		}
		this.peakPathButton.setEnabled(true);
		this.useProperties.setSelected(false);
			
	}

	/**
	 * Fills one experiment's Assigner child. It stores the default type, the useAssignments flag
	 * and the axis settings from pyAssignProps, after pyAssignProps has been set up with that
	 * node, the type and the reference parameters of the experiment's NMR Data File. Experiments
	 * without an Assigner child are left untouched.
	 */
	protected void updateAssignerNode(NamedNode expNode) {
		NamedNode assignerNode = expNode.getChildWithName("Assigner");
		
		if (null != expNode && null != assignerNode) {

			// An empty or missing type falls back to the default type button text and is stored,
			// so later calls find it.
			String type = (String) assignerNode.getMetaData("type");
			if (null == type || type.length() == 0) {
				type = getDefExpTypeName();
				assignerNode.putMetaData("type", type);
			}

			String path = null;
			String fileName = null;
			RefParams refParams = null;
			NamedNode dataFileNode = expNode.getChildWithName("NMR Data File");

			if (null != dataFileNode) {
				path = (String) dataFileNode.getProperty("path");
				fileName = (String) dataFileNode.getProperty("fileName");
			}
			
			// Reference parameters come from the named file; when that gives none, they come from
			// the first file found by firstFileRefParams.
			refParams = FDRealFile.fileRefParams(path,fileName);
			if (null == refParams) {
				refParams = FDRealFile.firstFileRefParams(path,fileName);
			}

			Boolean useAssignments = this.useProperties.isSelected();
			assignerNode.setProperty(this.masterModel, "useAssignments", useAssignments);

			if (null != this.pyAssignProps) {

				if (null != assignerNode) {
					this.pyAssignProps.setPropertyNode(assignerNode);
				}
				
				if (null != type) {
					this.pyAssignProps.setExperimentTypeName(type);
				}
				
				if (null != refParams) {
					this.pyAssignProps.setRefParams(refParams);
				}

				// Without an axis order, one empty slot per dimension is made, and every empty
				// slot is stored as Undefined. Example: 3 dimensions and no order gives Undefined
				// three times.
				String[] pyAxisOrder = this.pyAssignProps.getAxisOrder();
				if (null == pyAxisOrder && null != refParams) {
					int dimCount = refParams.getDimCount();
					pyAxisOrder = new String[dimCount];
					for(int i=0;i<dimCount;i++) {
						pyAxisOrder[i] = null;
					}
				}
				int pySz = pyAxisOrder.length;
				for(int i=0;i<pySz;i++) {
					if (null == pyAxisOrder[i]) {
						pyAxisOrder[i] = "Undefined";
					}
				}
				
				assignerNode.setProperty(this.masterModel, "axisOrder", pyAxisOrder, String.class);

				// keep only the error ranges of the observed axes
				Map<String,String> observedAxis = this.pyAssignProps.getObservedAxis();
				Map<String,Double> pyErroRange = this.pyAssignProps.getErrorRange();
				// Example: observed axes X and Y, with error ranges for X, Y and Z, stores only
				// the X and Y entries.
				HashMap<String,Double> errorRange = new HashMap<String,Double>(4);
				for(String key:observedAxis.keySet()) {
					if (pyErroRange.containsKey(key)) {
						errorRange.put(key,pyErroRange.get(key));						
					}
				}

				
				assignerNode.setProperty((DefaultTreeModel) this.masterModel, "errorRange", (Object) errorRange);
				assignerNode.setProperty((DefaultTreeModel) this.masterModel, "axisFormatString", (Object) this.pyAssignProps.getAxisFormatString());
				assignerNode.setProperty((DefaultTreeModel) this.masterModel, "observedAxis", (Object) observedAxis);
				assignerNode.setProperty(this.masterModel, "axisOnPlane", this.pyAssignProps.getAxisOnPlane());
				assignerNode.setProperty(this.masterModel, "axisOnTable", this.pyAssignProps.getAxisOnTable());
				
			}
		}
	}
	
	/**
	 * Builds the experiment nodes when OK is pressed, but only until expNodesInitialized is set.
	 * After that, a rebuild needs the Update All button.
	 */
	@Override
	public void okClicked() {
		if (this.expNodesInitialized) {
			return;			
		}
		updateSeriesExp();
	}
	
	/**
	 * Needs both folders and a non-negative range with end above start. Example: start 1 and end
	 * 25 with both folders set is true; start and end both 5 is false.
	 */
	public boolean isExpSeriesDefined() {
		int end = getSeriesEnd();
		int start = getSeriesStart();
		return (null != this.expPath && null != this.peakPath && start > -1 && end > -1 && end > start);
	}
	
	/**
	 * Pushes the current plane axes into the view's baseRegion node and refreshes its panel. It
	 * then gives every project a peakRefine/byProject/<project>/interpolate node naming an
	 * interpolator: the first project gets the initial one (default 3 Point Parabola) and each
	 * later project the ensuing one (default Same Position). The interpolation part is skipped
	 * without a peakRefine child or without projects.
	 */
	protected void updateViewNode() {
		if (null == this.viewNode) {
			return;
		}
		NamedNode baseRegionNode = this.viewNode.getChildWithName("baseRegion");
		if (null != baseRegionNode && null != this.pyAssignProps) {
			String[] axisOnPlane = this.pyAssignProps.getAxisOnPlane();
			baseRegionNode.setProperty(this.masterModel, "axisName", axisOnPlane, String.class);
			
			if (null != this.baseRegionPanel) {
				this.baseRegionPanel.updateContainer();
			}
		}
		
		String[] projectNames = getProjectNames();
		String initInterp = null;
		String ensuingInterp = null;
		
		NamedNode peakRefine = null;		
		NamedNode aNode;
		peakRefine = this.viewNode.getChildWithName("peakRefine");
		if (null != peakRefine && null != projectNames && 0 != projectNames.length) {
			
			aNode = peakRefine.getChildWithName("initialInterpolate");
			if (null != aNode) {
				initInterp = (String) aNode.getProperty("name");
			}
			
			aNode = peakRefine.getChildWithName("ensuingInterpolate");
			if (null != aNode) {
				ensuingInterp = (String) aNode.getProperty("name");
			}
			
			if (null == initInterp) {
				initInterp = "3 Point Parabola";
			}
			if (null == ensuingInterp) {
				ensuingInterp = "Same Position";
			}
			
			NamedNode byProject = peakRefine.getChildWithName("byProject");
			if (null == byProject) {
				// byProject is created on demand, as is each project node and its interpolate
				// child in the loop below.
				byProject = peakRefine.createNamedNode(this.masterModel,"byProject",peakRefine.getParentNodeClass(),false);
			}
			// first project uses the initial interpolation, the rest the ensuing one
			for(int i=0;i<projectNames.length;i++) {
  				String projectName = projectNames[i];
				NamedNode projectNode = byProject.createNamedNode(this.masterModel,projectName,byProject.getParentNodeClass(),false);
				NamedNode interpNode = projectNode.createNamedNode(this.masterModel,"interpolate",projectNode.getParentNodeClass(),false);

				if (0 == i) {
					interpNode.setProperty(this.masterModel,"name",initInterp);
				} else {
					interpNode.setProperty(this.masterModel,"name",ensuingInterp);
				}
			}
		}

	}
	
	/**
	 * Builds the experiment nodes for the selected range. It prunes numbered children outside the
	 * range, makes or reuses one child per number with default properties from the matching
	 * NMRPipe file, and optionally collects one header value per file into the series model. It
	 * then fills the assigner, contour, extrema and entity-name children. Finally allExps,
	 * initExp, the region projects, the view node and the entity buttons are refreshed and
	 * expNodesInitialized is set. It returns early when the series is not defined.
	 */
	protected void updateSeriesExp() {
		if (!isExpSeriesDefined() || null == this.seriesDataButton || null == this.seriesStartChooser || null == this.seriesEndChooser ) {
			return;
		}
		
		this.masterModel.fileNodeToExperimentsNode(this.propertyNode);
		// The button text holds the file name pattern, which is formatted with each series number.
		String seriesFormatName = this.seriesDataButton.getText();
		String linkedName = null;
		String pipePath = null;
		if (null != this.expPath) {
			pipePath = this.expPath.getPath();
		}
		
		if (null != linkedNode) {
			linkedName = this.linkedNode.getName();
		}		
		
		int start = getSeriesStart();
		int end = getSeriesEnd();

		if (start == end) {
			this.allExps = null;
			this.initExp = null;
			this.expNodesInitialized = false;
			return;			
		} else if (end < start) {
			int tmp = end;
			end = start;
			start = tmp;
		}

		NamedNode aNode = null;
		NamedNode expNode = null;
		NamedNode expLinked = null;
		String propVal = null;
		String nodeName;
		String pipeFileName;
		FDHeader fdHeader = null;
		int id = -1;
		int indx = -1;
		int expCount = 0;
		int dimCount = 0;
		
		// drop experiment nodes outside the selected range
		Enumeration enu = Collections.enumeration(Collections.list(this.groupNode.children()));
		while(enu.hasMoreElements()) {
			Object obj = enu.nextElement();
			if (null != obj && obj instanceof NamedNode) {
				expNode = (NamedNode) obj;
				nodeName = expNode.getName();
				id = -1;
				if (null != nodeName) {
					try {
						id=Integer.parseInt(nodeName);
					} catch (NumberFormatException ex) {
						;
					}
				}
				if (null != expNode && id != -1 && (id < start || id > end)) {
					expNode.removeFromParent(masterModel);
				}
			}			
		}
		
		Double[] values = null;
		int valueLocInHeader = getValueLocInHeader();
		boolean doExtractHeader = false;
		
		// Header values are read only when extraction is checked, the type is not Series and the
		// location lies between 0 and 511.
		if (isExtractHeaderValue() && !SERIES_TYPE.equals(getSeriesTypeText())
		    && valueLocInHeader >= 0 && valueLocInHeader <= 511 ) {
			doExtractHeader = true;
		}
		if (doExtractHeader) {
			// values has one slot per number from 1 to end, and number i goes to slot i-1.
			// Example: start 3 and end 6 give six slots, and the first two stay at 0.0.
			values=new Double[end];
			for(int i=0;i < end; i++) {
				values[i] = (double) 0.0;
			}
		}

		for(int i=start;i <= end; i++) {
			nodeName = Integer.toString(i);
			// Example: pattern test%03d.ft2 with i 7 gives test007.ft2. A child already named with
			// the number is reused; otherwise one is created with expNodeType and appended.
			pipeFileName = String.format(seriesFormatName, i);
			indx = pipeFileName.lastIndexOf('.');
			
			expNode = this.groupNode.getChildWithName(nodeName);
			
			if (null == expNode) {
				expNode = EntityViaPy.createEntityNode(nodeName,expNodeType);
				this.groupNode.appendNode(this.masterModel,expNode);
			}

			// A missing file is only logged. The node stays and is still counted, so after the
			// loop expCount equals end - start + 1.
			try {
				dimCount = EntityViaPy.createDefaultExpProperties(expNode,pipePath,pipeFileName,this.masterModel);
			} catch (FileNotFoundException ex) {
				System.out.println("Warning FileNotFound : ");
				System.out.println("Stack Trace:");
				ex.printStackTrace(System.out);
			}
			
			// Each experiment's Linked child is set to the linked node's name.
			expLinked = expNode.getChildWithName("Linked");
			if (null != linkedName && null != expLinked) {
				expLinked.setProperty(masterModel, "name", linkedName);
			}
						
			if (doExtractHeader) {
				// The header comes from the named file, or else from the first file found for the
				// pattern. A missing header leaves that slot at 0.0.
				fdHeader = FDRealFile.fileFDHeader(pipePath,pipeFileName);
				if (null == fdHeader) {
					fdHeader = FDRealFile.firstFileFDHeader(pipePath,pipeFileName);
				}
				if (null != fdHeader && i > 0) {
					values[i-1] = (double) fdHeader.getParm(valueLocInHeader);
				}				
			}
			
			expCount += 1;
		}
		
		if (0 == expCount) {
			this.allExps = null;
			this.initExp = null;
			this.expNodesInitialized = false;
			return;			
		}
		
		// The collected values become the seriesModel's values property; the node is created when
		// absent.
		if (doExtractHeader && null != seriesTableNode) {
			NamedNode seriesModel = seriesTableNode.getChildWithName("seriesModel");
			if (null == seriesModel) {
				seriesModel = seriesTableNode.createNamedNode(this.masterModel, "seriesModel", this.propertyNode.getParentNodeClass(),false);
			}
			seriesModel.setProperty(this.masterModel, "values", values, Double.class);			
		}
		
		// The array is reused when its length already matches, and its entries are overwritten in
		// place.
		if (null == this.allExps || this.allExps.length != expCount) {
			this.allExps = new NamedNode[expCount];
		}
		
		// Children are looked up again by number, because pruning and appending change their order
		// in groupNode.
		for(int i=0;i<expCount;i++) {
			nodeName = Integer.toString(start + i);
			expNode = this.groupNode.getChildWithName(nodeName);
			this.allExps[i] = expNode;
			updateAssignerNode(expNode);
			
			// Contour threshold, multiplier and sign filter are copied only when the contour panel
			// is a ContourLevelPanel.
			aNode = expNode.createNamedNode(this.masterModel, "Contours", ParentNode_V1.class);
			if (null != this.contourLevelPanel && this.contourLevelPanel instanceof ContourLevelPanel) {
				ContourLevelPanel clp = (ContourLevelPanel) this.contourLevelPanel;
				aNode.setProperty(this.masterModel, "threshold", clp.getThreshold());
				aNode.setProperty(this.masterModel, "multiplier", clp.getMultiplier());
				aNode.setProperty(this.masterModel, "signFilter", clp.getSignFilter());
			}
			// The extrema search is created switched off, with a fixed threshold of 8e6.
			aNode = expNode.createNamedNode(this.masterModel, "Extrema", ParentNode_V1.class);
			aNode.setProperty(this.masterModel, "enabled", false);
			aNode.setProperty(this.masterModel, "threshold", 8e6);


			aNode = expNode.createNamedNode(this.masterModel, "Molecule", ParentNode_V1.class);
			propVal = getMoleculeButtonText();
			// Placeholder button texts mean nothing was chosen, so no name is written; the click
			// to set test ignores case.
			if (null != propVal && !propVal.equals("Set Molecule") && !propVal.equalsIgnoreCase("click to set")) {
				aNode.setProperty(this.masterModel, "name", propVal);
			}

			aNode = expNode.createNamedNode(this.masterModel, "Assign Table", ParentNode_V1.class);
			propVal = getAssignTableButtonText();
			if (null != propVal && !propVal.equals("Set AssignTable") && !propVal.equalsIgnoreCase("click to set")) {
				aNode.setProperty(this.masterModel, "name", propVal);
			}

			aNode = expNode.createNamedNode(this.masterModel, "Structure", ParentNode_V1.class);
			propVal = getStructureButtonText();
			if (null != propVal && !propVal.equals("Set Structure") && !propVal.equalsIgnoreCase("click to set")) {
				aNode.setProperty(this.masterModel, "name", propVal);
			}

		}
		
		// The first experiment of the range becomes the initial one, used for table names and by
		// the data chooser.
		this.initExp = this.allExps[0];

		String[] projectNames = getProjectNames();
		if (null != projectNames && null != this.baseRegionPanel && this.baseRegionPanel instanceof ViewRegionPanel) {
			((ViewRegionPanel) this.baseRegionPanel).setProjects(projectNames);
		}

		updateViewNode();
		updatePropertyActionNodes();
		this.expNodesInitialized = true;				

	}
	
	/**
	 * Gives the series data button a data-file chooser, created once. Its OK action copies the
	 * chosen file-set name onto the button and, for a DataFileChooser, derives the folders, peak
	 * pattern and series end through updateFromInitialExp.
	 */
	protected void updateInitDataAction() {
		
		this.masterModel.fileNodeToExperimentsNode(this.propertyNode);

		if (null == this.seriesDataButton) {
			return;
		}
		Action action = this.seriesDataButton.getAction();
		if (null == action) {
			String text = this.seriesDataButton.getText();
			ShowPanel showPanel = new ShowInitDataFileChooser(text);
			showPanel.setTitle("Series NMR Data File-Set Chooser");
			this.seriesDataButton.setAction(showPanel);
			// setAction copies the action's name onto the button, so the saved text is set again
			// afterwards.
			this.seriesDataButton.setText(text);
			
			showPanel.setOkAction(new AbstractAction() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					
					Object source = evt.getSource();
					
					if (source instanceof FileChooserPanel) {
						String selectedFile = ((FileChooserPanel) source).getSelectedFileName();
						seriesDataButton.setText(selectedFile);

						if (source instanceof DataFileChooser) {
							updateFromInitialExp(((DataFileChooser) source));
						}
						
					}
				}				
			});
			action = showPanel;
		}		
	}
	
	/**
	 * Gives the interpolation button a PeakInterpSeriesPanel dialog, created once. Its OK action
	 * saves the panel and shows the chosen interpolator name. Every call points the dialog at the
	 * current view node and model again.
	 */
	protected void updateInterpolateActions() {
		if (null == this.viewNode || null == this.interpButton) {
			return;
		}
		
		Action action = null;
		action = this.interpButton.getAction();
		if (null == action) {
			ShowPanel showPanel = new ShowPanel(this.interpButton.getText());
			showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.PeakInterpSeriesPanel");
			showPanel.setTitle("Peak Pick Options");
			this.interpButton.setAction(showPanel);
			showPanel.setOkAction(new AbstractAction() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					String interpName=null;
					Object source = evt.getSource();
					if (source instanceof PeakInterpSeriesPanel) {
						PeakInterpSeriesPanel panel = (PeakInterpSeriesPanel) source;
						interpName = panel.getInterpolatorName();
						panel.saveProperties();
					}
					interpButton.setText(interpName);
				}				
			});
			action = showPanel;
		} 
		if (action instanceof WithNamedNode) {
			((WithNamedNode) action).setTreeNode(this.viewNode);
		} 
		if (null != this.masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(this.masterModel);
		}

	}
	
	/**
	 * Gives the default-type button an ExperimentTypePanel dialog, following the same pattern. Its
	 * OK action saves the panel and copies the chosen type name to the button, which
	 * getDefExpTypeName reads back. Nothing is attached until a view node exists.
	 */
	protected void updateDefExpTypeAction() {
		if (null == this.viewNode || null == this.defExpTypeButton) {
			return;
		}
		
		Action action = null;
		action = this.defExpTypeButton.getAction();
		if (null == action) {
			ShowPanel showPanel = new ShowPanel(getDefExpTypeName());
			showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.ExperimentTypePanel");
			showPanel.setTitle("Select Default Experiment Type");
			this.defExpTypeButton.setAction(showPanel);
			showPanel.setOkAction(new AbstractAction() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					String typeName=null;
					Object source = evt.getSource();
					if (source instanceof ExperimentTypePanel) {
						ExperimentTypePanel panel = (ExperimentTypePanel) source;
						typeName = panel.getExperimentTypeName();
						panel.saveProperties();
					}
					if (null != typeName) {
						setDefExpTypeName(typeName);
					}
				}				
			});
			action = showPanel;
		} 
		if (action instanceof WithNamedNode) {
			((WithNamedNode) action).setTreeNode(this.viewNode);
		} 
		if (null != this.masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(this.masterModel);
		}

	}

	
	/**
	 * Gives the molecule, assign-table and structure buttons entity chooser actions, created once
	 * and each tied to the study node. On every call it sets their entity type, the current
	 * experiment array and the master model. It ends by enabling them according to the checkbox
	 * and pushing useAssignments to the experiments.
	 */
	protected void updatePropertyButtonActions() {
		if (null == moleculeButton || null == this.assignTableButton || null == this.structureButton) {
			return;
		}
		
		Action action = null;
		NamedNode propNode = null;
		String propValue;
		
		action =this.moleculeButton.getAction();
		if (null == action) {
			propValue = this.moleculeButton.getText();
			if (null == propValue) {
				propValue = "Set Molecule";				
			}
			// The button text is kept and set again after setAction, because installing an action
			// replaces it.
			action = new ShowEntityPanel(propValue);
			this.moleculeButton.setAction(action);
			this.moleculeButton.setText(propValue);	
			((ShowEntityPanel) action).setStudyNode(this.studyNode);
		} 
		if (action instanceof WithTypeName) {
			((WithTypeName) action).setTypeName(MasterModel.MOLECULES);			
		} 
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray) action).setTreeNodes(this.allExps);
		} 
		if (null != this.masterModel && action instanceof WithMasterModel) {
			((WithMasterModel) action).setMasterModel(this.masterModel);
		}

		action = this.assignTableButton.getAction();
		if (null == action) {
			propValue = this.assignTableButton.getText();
			action = new ShowEntityPanel(propValue);			
			if (null == propValue) {
				propValue = "Set AssignTable";				
			}
			this.assignTableButton.setAction(action);
			this.assignTableButton.setText(propValue);	
			((ShowEntityPanel) action).setStudyNode(this.studyNode);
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
			propValue = this.structureButton.getText();
			action = new ShowEntityPanel(propValue);			
			if (null == propValue) {
				propValue = "Set Structure";				
			}
			this.structureButton.setAction(action);
			this.structureButton.setText(propValue);	
			((ShowEntityPanel) action).setStudyNode(this.studyNode);
			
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
		
		updatePropertyButtons();
	}
	
	/**
	 * Attaches every dialog button. It runs from setPropertyNode and setMasterModel, so the
	 * actions see the current nodes and model. The results file chooser is created once; its OK
	 * action rebuilds outFile from the outFile node's path and fileName and relabels the button.
	 */
	protected void updateButtonActions() {
		updateInitDataAction();
		updatePropertyButtonActions();
		
		Action action = null;

		action = this.outFileButton.getAction();
		outFileButton.setEnabled(true);
		if (null == action) {
			ShowPanel showPanel = new ShowPanel(this.outFileButton.getText());
			showPanel.setTitle("Results Table File Chooser");
			showPanel.setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.ResultsTableChooser");
			this.outFileButton.setAction(showPanel);
			showPanel.setOkAction(new AbstractAction() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {

					NamedNode outFileNode = seriesTableNode.getChildWithName("outFile");
					Object source = evt.getSource();
					if (null != outFileNode && source instanceof FileChooserPanel) {
						String path = (String) outFileNode.getProperty("path");
						String fileName = (String) outFileNode.getProperty("fileName");
						if (null != fileName) {
							if (null != path) {
								outFile = new File(path,fileName);
							} else {
								outFile = new File(fileName);
							}
						}
						updateOutFileButton();
						
					}
				}				
			});
			action = showPanel;
		}
		// Every call points the chooser at the current outFile node and model again.
		if (action instanceof ShowPanel) {
			NamedNode outFileNode = this.seriesTableNode.getChildWithName("outFile");
			ShowPanel showPanel = (ShowPanel) action;
			if (null != outFileNode) {
				showPanel.setTreeNode(outFileNode);
			}
			if (null != this.masterModel) {
				showPanel.setMasterModel(this.masterModel);				
			}
		} 
		
	}
	
	/**
	 * Shows the last folder and the file name. Example: /data/run1/expSeriesResults.tbl shows
	 * run1/expSeriesResults.tbl; a file without a parent shows only its name.
	 */
	protected void updateOutFileButton() {
		if (null == outFile) {
			outFileButton.setText("Click to Set");
			return;
		}
		String parentName = null;		
		File fileParent = outFile.getParentFile();
		if (null != fileParent) {
			parentName = fileParent.getName();
		}
		if (null != parentName) {
			outFileButton.setText(parentName+"/"+outFile.getName());
		} else {
			outFileButton.setText(outFile.getName());
		}
	}

	/**
	 * Same layout for the peak folder. Example: /data/run1/peaks shows run1/peaks, and a null
	 * folder shows Click to Set.
	 */
	protected void updatePeakPathButton() {
		if (null == this.peakPath) {
			this.peakPathButton.setText("Click to Set");
			return;
		}
		String parentName = null;		
		File peakParent = this.peakPath.getParentFile();
		if (null != peakParent) {
			parentName = peakParent.getName();
		}
		if (null != parentName) {
			this.peakPathButton.setText(parentName+"/"+this.peakPath.getName());
		} else {
			this.peakPathButton.setText(this.peakPath.getName());
		}
	}
	
	/**
	 * Takes settings from the chosen data file set. The file's folder becomes both the data folder
	 * and the peak folder, and the base name plus .ASG becomes the peak pattern. A set of more
	 * than one file sets the series end to the file count. Example: a set named series.ft2 with 40
	 * files gives series.ASG and end 40.
	 */
	public void updateFromInitialExp(DataFileChooser dataFileChooser) {
		if (null == dataFileChooser) {
			return;
		}
		String fileSetName = dataFileChooser.getSelectedFileName();
		int fileCount = dataFileChooser.getFileCount(fileSetName);
		File aFile = dataFileChooser.getSelectedFile();
		if (null != aFile) {
			expPath = aFile.getParentFile();
			peakPath = expPath;
			seriesDataButton.setText(fileSetName);			
			updatePeakPathButton();
		}		
		updateViewNode();
		String baseName = null;
		int dotIndex = fileSetName.lastIndexOf('.');
		if (-1 != dotIndex) {
			baseName = fileSetName.substring(0,dotIndex);
		}
		if (null != this.peakDirChooser && null != this.peakPath) {
			this.peakDirChooser.setPath(peakPath);
		}
		if (null != baseName) {
			peakNameFormatField.setText(baseName+".ASG");
		}
		if (fileCount > 1) {
			this.seriesEndChooser.setValue(fileCount);
		}
	}

	/**
	 * Adds a caption row and an indented row holding the contour level panel.
	 */
	protected void addContourLevelPanel() {
		Box aBox;
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		JLabel aLabel = new JLabel("Contour Threshold");
		aLabel.setMinimumSize(this.labelSize);
		aLabel.setMaximumSize(this.labelSize);
		aLabel.setPreferredSize(this.labelSize);
		aBox.add(aLabel);
		add(aBox);
		add(Box.createVerticalStrut(6));
		aBox = Box.createHorizontalBox();
		aBox.add(Box.createHorizontalStrut(this.indent));		
		aBox.add(this.contourLevelPanel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(12));
		
	}
	
	/**
	 * Lays the panel out as fixed-size horizontal rows. From top to bottom: optional warning,
	 * startup file, study, comment, data range, default type, series type and units, header
	 * option, dt, peak folder and pattern, interpolation, contours, autoZoom, view region, entity
	 * buttons, update and edit, then the results grid. Nothing is added if one of the key widgets
	 * is null.
	 */
	@Override
	protected void addPropertyComponents() {
		if (null == this.configFileButton || null == this.seriesDataButton || null == this.studyChooser || null == this.studyValue || null == this.comment) {
			return;			
		}
		
		int showOffset = 6;
		int columnOffset = 16;

		Dimension boxSize = this.boxSize;
		Dimension startEndSize = new Dimension(40,this.labelSize.height);
		Dimension idSize = new Dimension(50,this.labelSize.height);
		Dimension labelSize = this.labelSize;
		
		// Value choosers are 6 pixels narrower than labels, so two of them plus the gap fit under
		// the headers. With the 140 label width they are 134 wide.
		Dimension showSize = new Dimension(labelSize.width - showOffset,labelSize.height);
		
		String warningText = this.warningLabel.getText();
		Box aBox;
		
		// The warning row appears only when the inherited warning label has text.
		if (null != warningText && warningText.length() > 0) {
			add(Box.createVerticalStrut(2));
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(this.boxSize);
			aBox.setMaximumSize(this.boxSize);
			aBox.setPreferredSize(this.boxSize);		
			this.warningLabel.setForeground(Color.red);
			aBox.add(Box.createHorizontalGlue());
			aBox.add(this.warningLabel);
			aBox.add(Box.createHorizontalGlue());
			add(aBox);
			add(Box.createVerticalStrut(4));			
		}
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
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		this.studyChooser.setMinimumSize(labelSize);
		this.studyChooser.setMaximumSize(labelSize);
		this.studyChooser.setPreferredSize(labelSize);
		aBox.add(this.studyChooser);
		aBox.add(Box.createHorizontalStrut(this.indent));
		aBox.add(this.studyValue);
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		JLabel aLabel = new JLabel("Comment");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));		
		aBox.add(this.comment);
		add(aBox);
		add(Box.createVerticalStrut(6));

		
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		this.seriesDataLabel.setMinimumSize(labelSize);
		this.seriesDataLabel.setMaximumSize(labelSize);
		this.seriesDataLabel.setPreferredSize(labelSize);
		this.seriesDataLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(this.seriesDataLabel);
		aBox.add(Box.createHorizontalStrut(columnOffset));			
		aBox.add(this.seriesDataButton);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		this.seriesStartLabel.setMinimumSize(startEndSize);
		this.seriesStartLabel.setMaximumSize(startEndSize);
		this.seriesStartLabel.setPreferredSize(startEndSize);
		aBox.add(this.seriesStartLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));		
		this.seriesStartChooser.setMinimumSize(idSize);
		this.seriesStartChooser.setMaximumSize(idSize);
		this.seriesStartChooser.setPreferredSize(idSize);
		aBox.add(this.seriesStartChooser);		
		aBox.add(Box.createHorizontalStrut(columnOffset * 2));
		this.seriesEndLabel.setMinimumSize(startEndSize);
		this.seriesEndLabel.setMaximumSize(startEndSize);
		this.seriesEndLabel.setPreferredSize(startEndSize);
		aBox.add(this.seriesEndLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		this.seriesEndChooser.setMinimumSize(idSize);
		this.seriesEndChooser.setMaximumSize(idSize);
		this.seriesEndChooser.setPreferredSize(idSize);
		aBox.add(this.seriesEndChooser);		
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		add(Box.createVerticalStrut(6));
		aBox = Box.createHorizontalBox();
		aBox.add(Box.createHorizontalStrut(this.indent));		
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		this.expTypeLabel.setMinimumSize(labelSize);
		this.expTypeLabel.setMaximumSize(labelSize);
		this.expTypeLabel.setPreferredSize(labelSize);
		this.expTypeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(this.expTypeLabel);
		aBox.add(Box.createHorizontalStrut(columnOffset));			
		aBox.add(this.defExpTypeButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);


		add(Box.createVerticalStrut(6));
		aBox = Box.createHorizontalBox();
		aBox.add(Box.createHorizontalStrut(this.indent));		
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		this.seriesTypeLabel.setMinimumSize(labelSize);
		this.seriesTypeLabel.setMaximumSize(labelSize);
		this.seriesTypeLabel.setPreferredSize(labelSize);
		this.seriesTypeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(this.seriesTypeLabel);
		aBox.add(Box.createHorizontalStrut(columnOffset));			
		aBox.add(this.seriesTypeChooser);
		aBox.add(Box.createHorizontalStrut(columnOffset));
		aBox.add(this.seriesSubTypeChooser);
		aBox.add(Box.createHorizontalStrut(2 * columnOffset));
		aBox.add(this.valueUnitsLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		aBox.add(this.valueUnitsChooser);
		aBox.add(Box.createHorizontalGlue());		
		add(aBox);
		

		add(Box.createVerticalStrut(6));
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		aBox.add(Box.createHorizontalStrut(2*this.indent));		
		aBox.add(this.extractHeaderValue);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		this.valueLocInHeader.setMinimumSize(idSize);
		this.valueLocInHeader.setMaximumSize(idSize);
		this.valueLocInHeader.setPreferredSize(idSize);
		aBox.add(this.valueLocInHeader);		
		aBox.add(Box.createHorizontalGlue());
		add(aBox);			

		add(Box.createVerticalStrut(6));
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);		
		aBox.add(Box.createHorizontalStrut(2*this.indent));		
		this.deltaTimeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(this.deltaTimeLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		aBox.add(this.unitSelector);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		Dimension textSize = new Dimension(80,this.labelSize.height);
		this.deltaTimeField.setMinimumSize(textSize);
		this.deltaTimeField.setMaximumSize(textSize);
		this.deltaTimeField.setPreferredSize(textSize);
		aBox.add(this.deltaTimeField);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);	
		
		
		add(Box.createVerticalStrut(6));
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		this.peakPathLabel.setMinimumSize(labelSize);
		this.peakPathLabel.setMaximumSize(labelSize);
		this.peakPathLabel.setPreferredSize(labelSize);
		aBox.add(this.peakPathLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		this.peakPathButton.setMinimumSize(labelSize);
		this.peakPathButton.setMaximumSize(labelSize);
		this.peakPathButton.setPreferredSize(labelSize);
		aBox.add(this.peakPathButton);
		aBox.add(Box.createHorizontalStrut(columnOffset));
		this.peakNameFormatLabel.setMinimumSize(labelSize);
		this.peakNameFormatLabel.setMaximumSize(labelSize);
		this.peakNameFormatLabel.setPreferredSize(labelSize);
		aBox.add(this.peakNameFormatLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		this.peakNameFormatField.setMinimumSize(labelSize);
		this.peakNameFormatField.setMaximumSize(labelSize);
		this.peakNameFormatField.setPreferredSize(labelSize);
		aBox.add(this.peakNameFormatField);		
		aBox.add(Box.createHorizontalGlue());
		add(aBox);			

		add(Box.createVerticalStrut(6));
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(this.indent));		
		this.interpLabel.setMinimumSize(labelSize);
		this.interpLabel.setMaximumSize(labelSize);
		this.interpLabel.setPreferredSize(labelSize);
		aBox.add(this.interpLabel);
		aBox.add(Box.createHorizontalStrut(6));
		aBox.add(this.interpButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));

		addContourLevelPanel();

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		aBox.add(this.autoZoom);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		// The region row exists only after initPropertyPanelNodes found a baseRegion node.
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

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		aBox.add(this.useProperties);
		aBox.add(Box.createHorizontalGlue());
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
		aBox.add(this.moleculeButton);
		aBox.add(Box.createHorizontalStrut(3));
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
		aBox.add(this.assignTableButton);
		aBox.add(Box.createHorizontalStrut(3));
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
		aBox.add(this.structureButton);
		aBox.add(Box.createHorizontalStrut(3));
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(10));

		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(10));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);		
		aBox.add(Box.createHorizontalGlue());
		aBox.add(this.updateAllButton);
		aBox.add(Box.createHorizontalStrut(columnOffset));
		aBox.add(this.editAllButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);		
		add(Box.createVerticalStrut(10));
		

		add(new JSeparator(SwingConstants.HORIZONTAL));
		add(Box.createVerticalStrut(10));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);		
		aLabel = new JLabel("Results in File");
		aLabel.setMinimumSize(this.labelSize);
		aLabel.setMaximumSize(this.labelSize);
		aLabel.setPreferredSize(this.labelSize);
		aBox.add(aLabel);
		aBox.add(this.outFileButton);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		textSize = new Dimension(70,this.labelSize.height);
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		// Header rows start with a strut as wide as indent, label and offset, so their captions
		// sit above the format fields.
		aBox.add(Box.createHorizontalStrut(this.indent + this.labelSize.width + this.horizontalOffset));
		aLabel = new JLabel("C-Style");
		aLabel.setMinimumSize(textSize);
		aLabel.setMaximumSize(textSize);
		aLabel.setPreferredSize(textSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		aLabel = new JLabel("Show Values In");
		aLabel.setMinimumSize(labelSize);
		aLabel.setMaximumSize(labelSize);
		aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));			
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		
		aBox.add(Box.createHorizontalStrut(this.indent + this.labelSize.width + this.horizontalOffset));
		aLabel = new JLabel("Format");
		aLabel.setMinimumSize(textSize);
		aLabel.setMaximumSize(textSize);
		aLabel.setPreferredSize(textSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(columnOffset));
		aLabel = new JLabel("Xipp");
		aLabel.setMinimumSize(showSize);
		aLabel.setMaximumSize(showSize);
		aLabel.setPreferredSize(showSize);		
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(showOffset));
		aLabel = new JLabel("File");
		aLabel.setMinimumSize(showSize);
		aLabel.setMaximumSize(showSize);
		aLabel.setPreferredSize(showSize);		
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		aBox.add(Box.createHorizontalStrut(this.indent));		
		this.initValueLabel.setMinimumSize(labelSize);
		this.initValueLabel.setMaximumSize(labelSize);
		this.initValueLabel.setPreferredSize(labelSize);
		aBox.add(this.initValueLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		this.initValueFormat.setMinimumSize(textSize);
		this.initValueFormat.setMaximumSize(textSize);
		this.initValueFormat.setPreferredSize(textSize);
		aBox.add(this.initValueFormat);
		// The initial value has no Xipp chooser, so a strut as wide as that column keeps the file
		// chooser under the File header.
		aBox.add(Box.createHorizontalStrut(columnOffset + showSize.width));
		aBox.add(Box.createHorizontalStrut(showOffset));
		this.initValueFileChooser.setMinimumSize(showSize);
		this.initValueFileChooser.setMaximumSize(showSize);
		this.initValueFileChooser.setPreferredSize(showSize);	
		aBox.add(this.initValueFileChooser);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		aBox.add(Box.createHorizontalStrut(this.indent));		
		this.expValueLabel.setMinimumSize(labelSize);
		this.expValueLabel.setMaximumSize(labelSize);
		this.expValueLabel.setPreferredSize(labelSize);
		aBox.add(this.expValueLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		this.expValueFormat.setMinimumSize(textSize);
		this.expValueFormat.setMaximumSize(textSize);
		this.expValueFormat.setPreferredSize(textSize);
		aBox.add(this.expValueFormat);
		aBox.add(Box.createHorizontalStrut(columnOffset));
		this.expValueXippChooser.setMinimumSize(showSize);
		this.expValueXippChooser.setMaximumSize(showSize);
		this.expValueXippChooser.setPreferredSize(showSize);		
		aBox.add(this.expValueXippChooser);
		aBox.add(Box.createHorizontalStrut(showOffset));
		this.expValueFileChooser.setMinimumSize(showSize);
		this.expValueFileChooser.setMaximumSize(showSize);
		this.expValueFileChooser.setPreferredSize(showSize);		
		aBox.add(this.expValueFileChooser);
		aBox.add(Box.createHorizontalGlue());
		add(aBox);				
		add(Box.createVerticalStrut(4));			
	}
	
	/**
	 * Clears and re-finds the cached nodes, stopping at the first missing level and leaving the
	 * rest null. The group is the experiments node's first child, and an expSeries node is created
	 * when there is none. The series table is the first Exp Series Tables child under Properties,
	 * the linked node the first Graphics/Linked child, and the view the windowViews child named
	 * viewName. studyNode is not cleared first.
	 */
	protected void updateCachedNodes() {
		this.viewNode = null;
		this.groupNode = null;
		this.seriesTableNode = null;
		this.linkedNode = null;
		
		if (null == this.propertyNode) {
			return;
		}
		
		NamedNode expsNode = this.masterModel.fileNodeToExperimentsNode(this.propertyNode);
		
		if (null != expsNode) {			
			// Only the first child of the experiments node is used as the series group.
			this.groupNode = expsNode.getChildCount() > 0 ? (NamedNode) expsNode.getChildAt(0) : null;
		}
		
		if (null == this.groupNode) {
			this.groupNode = expsNode.createNamedNode(this.masterModel,"expSeries",expsNode.getParentNodeClass(),false);
		}
		
		this.studyNode = this.masterModel.fileNodeToStudyNode(this.propertyNode);
		if (null == this.studyNode) {
			return;
		}
		
		NamedNode propertiesNode = this.studyNode.getChildWithName("Properties");
		if (null == propertiesNode) {
			return;
		}
		
		NamedNode tableParentNode = propertiesNode.getChildWithName("Exp Series Tables");
		if (null != tableParentNode && tableParentNode.getChildCount() > 0) {
			// Only the first series table under Exp Series Tables is used.
			this.seriesTableNode = (NamedNode) tableParentNode.getChildAt(0);			
		}
		
		NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
		if (null == graphicsNode) {
			return;
		}
		
		NamedNode linkedParent = graphicsNode.getChildWithName("Linked");
		if (null != linkedParent && linkedParent.getChildCount() > 0) {
			this.linkedNode = (NamedNode) linkedParent.getChildAt(0);
			// The linked node is renamed to the current study name, so it matches the name used
			// for projects.
			String studyName = getStudyName();
			
			if (null != studyName && studyName.length() > 0) {
				this.linkedNode.setName(studyName);
			}
		}
		
		if (null == this.linkedNode) {
			return;
		}
		
		NamedNode windowViews = this.linkedNode.getChildWithName("windowViews");
		if (null != windowViews) {
			this.viewNode = windowViews.getChildWithName(this.viewName);
		}
		
	}
	
	/**
	 * Copies this panel's box and label sizes to both sub-panels; skipped until both exist.
	 */
	protected void updateDimensions() {
		if (null == this.baseRegionPanel || null == this.contourLevelPanel) {
			return;
		}
		this.baseRegionPanel.setBoxSize(this.boxSize);
		this.contourLevelPanel.setBoxSize(this.boxSize);
		
		this.baseRegionPanel.setLabelSize(this.labelSize);
		this.contourLevelPanel.setLabelSize(this.labelSize);
	}
	
	/**
	 * Creates the embedded view region panel from the view's baseRegion child and binds the
	 * contour panel to the property node's Contours child. Both sub-panels are marked as not
	 * stand-alone. Nothing happens until a linked node has been cached.
	 */
	protected void initPropertyPanelNodes() {
		if (null == this.propertyNode || null == this.linkedNode) {
			return;
		}
					
		NamedNode windowViews = this.linkedNode.getChildWithName("windowViews");

		if (null != windowViews) {
			
			NamedNode aNode = null;
			
			this.viewNode = windowViews.getChildWithName(this.viewName);
			if (null != this.viewNode) {
				aNode = (NamedNode) this.viewNode.getChildWithName("baseRegion");
			}

			if (null != aNode) {
				this.baseRegionPanel = new ViewRegionPanel(aNode);
				this.baseRegionPanel.setStandAlone(false);					
			}			
		}
		
		NamedNode aNode = this.propertyNode.getChildWithName("Contours");
		
		if (null != this.contourLevelPanel) {
			this.contourLevelPanel.setStandAlone(false);
			if (null != aNode) {
				this.contourLevelPanel.setPropertyNode(aNode);
			}
		}
		
		updateDimensions();
	}

	
	/**
	 * Loads the tree into the widgets. Item events are muted meanwhile, so filling choosers and
	 * setting selections neither applies seriesTypeChanged defaults through itemStateChanged nor
	 * marks the panel modified. The caches are refreshed first because each import reads them, and
	 * the panel ends unmodified.
	 */
	@Override
	public void updateContainer() {
		if (null == this.propertyNode || null == this.configFileButton || null == this.configFileField|| null == this.studyChooser|| null == this.studyValue || null == this.comment || null == this.contourLevelPanel) {
			return;			
		}
		this.itemListenerMuted = true;
		updateCachedNodes();
		importConfigFile();		
		updateStudyNameValue();		
		importModel();
		importSeriesName();
		importOutFile();
		importProperties();
		this.contourLevelPanel.updateContainer();
		if (null != this.baseRegionPanel) {
			this.baseRegionPanel.updateContainer();			
		}
		setModified(false);
		this.itemListenerMuted = false;
	}

	/**
	 * Writes the widgets back to the tree after refreshing the caches. It needs both sub-panels;
	 * otherwise nothing is saved. Names, projects, model and table settings are written first,
	 * then the sub-panels save, and the region panel receives the current project names before the
	 * inherited save runs.
	 */
	@Override
	public void saveProperties() {
		if (null == this.propertyNode || null == this.baseRegionPanel || null == this.contourLevelPanel ) {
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
		
		this.contourLevelPanel.saveProperties();
		this.baseRegionPanel.saveProperties();
		if (this.baseRegionPanel instanceof ViewRegionPanel) {
			((ViewRegionPanel) this.baseRegionPanel).setProjects(getProjectNames());
		}
		super.saveProperties();
	}
	
	/**
	 * The startup file field shows the property node's name, and exportConfigFile renames the node
	 * from that field.
	 */
	protected void importConfigFile() {
		if (null == this.propertyNode) {
			return;
		}
		this.configFileField.setText(this.propertyNode.getName());
	}
	
	protected void exportConfigFile() {
		if (null == this.propertyNode) {
			return;
		}
		this.propertyNode.setName(this.configFileField.getText());
	}
	
	/**
	 * Names the series table, the linked node and each experiment's Linked and Exp Series Table
	 * children after the study. The table name is the study name when there is no outFile node.
	 * When the outFile name is empty it comes from bestTableName, or is expSeriesResults.tbl
	 * without an initial experiment. Otherwise it is the stored file name when the stored path is
	 * non-empty, and stays null when it is not.
	 */
	protected void exportStudyName() {
		String studyName = getStudyName();
		if (null == studyName) {
			return;
		}
		
		String tableName = null;
		if (null != this.seriesTableNode) {
			NamedNode outFileNode = this.seriesTableNode.getChildWithName("outFile");
			if (null == outFileNode) {
 				tableName = studyName;
			} else {
				String path = (String) outFileNode.getProperty("path");
				String fileName = (String) outFileNode.getProperty("fileName");
				if (null == fileName || 0 == fileName.length()) {
					path = System.getProperty("user.dir");
					if (null != this.initExp && null != this.linkedNode) {
						String linkedName = this.linkedNode.getName();
						tableName = ExpSeriesStudyPanel.bestTableName(this.initExp,MasterModel.EXPSERIESTABLES,null,linkedName,this.masterModel);
					} else {
						tableName = "expSeriesResults.tbl";
					}
				} else {
					if (null != path && path.length() > 0) {
						tableName = fileName;			
					}
				}				
			}
		}
		if (null != this.seriesTableNode) {
			this.seriesTableNode.setName(tableName);
		}
			
		if (null != this.linkedNode) {
			this.linkedNode.setName(studyName);
		}
		// groupNode is found again from the experiments node when the cache is empty.
		if (null == this.groupNode) {
			NamedNode expsNode = this.masterModel.fileNodeToExperimentsNode(this.propertyNode);
			if (null != expsNode) {
				this.groupNode = (NamedNode) expsNode.getChildAt(0);		
			}
		}
		if (null != this.groupNode) {
			int dataCount = this.groupNode.getChildCount();
			NamedNode dataNode = null;
			NamedNode aNode = null;
			for(int i=0;i<dataCount;i++) {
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
					aNode = dataNode.getChildWithName("Exp Series Table");
				}
				// A missing Exp Series Table child is created with the series table node's class,
				// so each experiment refers to the table by name.
				if (null == aNode && null != this.seriesTableNode) {
					aNode = dataNode.createNamedNode(this.masterModel, "Exp Series Table", this.seriesTableNode.getParentNodeClass(), false);
				}
				if (null != aNode) {
					aNode.setProperty(this.masterModel, "name", tableName);
				}	
			}			
		}				
	}
	
	/**
	 * Builds one project name per experiment, as study/number, and stores the list on the series
	 * table, the linked node and every view under windowViews. Example: study Kinetics with
	 * experiments 1 and 2 gives Kinetics/1 and Kinetics/2.
	 */
	protected void exportProjects() {
		
		String studyName = getStudyName();
		if (null == this.propertyNode || null == studyName) {
			return;
		}
		
		if (null == this.groupNode) {
			NamedNode expsNode = this.masterModel.fileNodeToExperimentsNode(this.propertyNode);
			if (null != expsNode) {
				this.groupNode = (NamedNode) expsNode.getChildAt(0);		
			}
		}
		
		if (null == this.groupNode) {
			return;
		}
		
		int dataCount = this.groupNode.getChildCount();
		String[] projectNames = new String[dataCount];
		NamedNode dataNode = null;
		
		for(int i=0;i<dataCount;i++) {
			dataNode = (NamedNode) this.groupNode.getChildAt(i);
			projectNames[i] = studyName+"/"+dataNode.getName();
		}
		if (null != this.seriesTableNode) {
			this.seriesTableNode.setProperty(this.masterModel, "projects", projectNames);	
		}
		
		if (null != this.linkedNode) {
			this.linkedNode.setProperty(this.masterModel, "projects", projectNames);
			NamedNode viewsParent = this.linkedNode.getChildWithName("windowViews");
			Enumeration<NamedNode> enu =  viewsParent.children();		
			while(enu.hasMoreElements()) {
				NamedNode viewsNode = enu.nextElement();
				viewsNode.setProperty(this.masterModel, "projects", projectNames);				
			}
		}
	}
	
	/**
	 * Loads the results file settings, creating an outFile node typed WriteProfileTable when
	 * absent. An empty file name falls back to the working directory plus the bestTableName
	 * result, or expSeriesResults.tbl before an initial experiment exists. Missing formats default
	 * to %10.4e and %8.4f, and missing column choices to None.
	 */
	protected void importOutFile() {
		if (null == this.seriesTableNode) {
			return;
		}
		
		NamedNode outFileNode = this.seriesTableNode.getChildWithName("outFile");
		if (null == outFileNode) {
			outFileNode = this.seriesTableNode.createNamedNode(this.masterModel,"outFile",this.seriesTableNode.getParentNodeClass(),false);
			outFileNode.putMetaData("type","WriteProfileTable");
		}
		
		String path = (String) outFileNode.getProperty("path");
		String fileName = (String) outFileNode.getProperty("fileName");
		if (null == fileName || 0 == fileName.length()) {
			path = System.getProperty("user.dir");
			if (null != this.initExp && null != this.linkedNode) {
				String linkedName = this.linkedNode.getName();
				fileName = ExpSeriesStudyPanel.bestTableName(this.initExp,MasterModel.EXPSERIESTABLES,null,linkedName,this.masterModel);
			} else {
				fileName = "expSeriesResults.tbl";
			}
		}				
		// A null path gives a file relative to the working directory.
		if (null != path) {
			this.outFile = new File(path,fileName);
		} else {
			this.outFile = new File(fileName);
		}				
		updateOutFileButton();
		String format = (String) outFileNode.getProperty("initValueFormat");
		if (null == format) {
			format = "%10.4e";
		}
		setInitValueFormat(format);
		String showColumn = (String) outFileNode.getProperty("showFileInitValue");
		if (null == showColumn) {
			showColumn = "None";
		}
		setInitValueFileText(showColumn);
		format = (String) outFileNode.getProperty("expValueFormat");
		if (null == format) {
			format = "%8.4f";
		}
		setExpValueFormat(format);
		showColumn = (String) outFileNode.getProperty("showXippExpValue");
		if (null == showColumn) {
			showColumn = "None";
		}
		setExpValueXippText(showColumn);
		showColumn = (String) outFileNode.getProperty("showFileExpValue");
		if (null == showColumn) {
			showColumn = "None";
		}
		setExpValueFileText(showColumn);		
	}
	
	/**
	 * Resolves outFile with the same fallback as importOutFile. It then stores its parent and
	 * name, both formats and the three column choices on the outFile node; the type metadata is
	 * set only when empty.
	 */
	protected void exportOutFile() {
		if (null == this.seriesTableNode) {
			return;
		}
		NamedNode outFileNode = this.seriesTableNode.getChildWithName("outFile");
		if (null == outFileNode) {
			outFileNode = this.seriesTableNode.createNamedNode(this.masterModel,"outFile",this.seriesTableNode.getParentNodeClass(),false);
		}
		String path = (String) outFileNode.getProperty("path");
		String fileName = (String) outFileNode.getProperty("fileName");
		
		if (null == fileName || 0 == fileName.length()) {
			path = System.getProperty("user.dir");
			if (null != this.initExp && null != this.linkedNode) {
				String linkedName = this.linkedNode.getName();
				fileName = ExpSeriesStudyPanel.bestTableName(this.initExp,MasterModel.EXPSERIESTABLES,null,linkedName,this.masterModel);
			} else {
				fileName = "expSeriesResults.tbl";
			}
		}
		
		if (null != path) {
			this.outFile = new File(path,fileName);
		} else {
			this.outFile = new File(fileName);
		}
		updateOutFileButton();		
		String type = (String) outFileNode.getMetaData("type");
		if (null == type || type.length() == 0) {
			outFileNode.putMetaData("type","WriteProfileTable");			
		}		
		outFileNode.setProperty(this.masterModel,"path",outFile.getParent());
		outFileNode.setProperty(this.masterModel,"fileName",outFile.getName());		
		outFileNode.setProperty(this.masterModel,"initValueFormat",getInitValueFormat());
		outFileNode.setProperty(this.masterModel,"showFileInitValue",getInitValueFileText());
		outFileNode.setProperty(this.masterModel,"expValueFormat",getExpValueFormat());
		outFileNode.setProperty(this.masterModel,"showXippExpValue",getExpValueXippText());
		outFileNode.setProperty(this.masterModel,"showFileExpValue",getExpValueFileText());
		
	}
	
	/**
	 * Restores the dt unit and value and the group comment. Example: a stored 0.033 with unit mS
	 * shows 33, and with unit S shows 0.033. A missing value shows 33 in whichever unit is
	 * selected. Without a seriesModel node nothing is read, not even the comment.
	 */
	protected void importModel() {
		if (null == this.seriesTableNode) {
			return;
		}
		NamedNode seriesModel = this.seriesTableNode.getChildWithName("seriesModel");
		if (null == seriesModel) {
			return;
		}
		
		String units = (String) seriesModel.getMetaData("unitSelector");
		if (null == units) {
			units = "mS";
		}
		boolean useSeconds = "S".equals(units);
		this.unitSelector.setSelectedItem(units);		
		// deltaTime is stored in seconds
		Double deltaTime = (Double) seriesModel.getProperty("deltaTime");

		if (null == deltaTime) {
			this.deltaTimeField.setValue(new Double(33));
		} else {
			if (useSeconds) {
				this.deltaTimeField.setValue(deltaTime);
			} else {
				deltaTime *= 1000;
				this.deltaTimeField.setValue(deltaTime);
			}
		}
		if (null != this.groupNode) {
			this.comment.setText((String) this.groupNode.getMetaData("comment"));
		}
	}
	
	/**
	 * Marks the series table as ExpSeriesAssignedPeaks and writes the series model: its unit, a
	 * DisperseModel or SeriesModel type by subtype, and dt converted to seconds. Example: 33 in mS
	 * stores 0.033. A non-numeric field value is stored as its text, and the comment goes into the
	 * group metadata.
	 */
	protected void exportModel() {
		if (null == this.seriesTableNode) {
			return;
		}
		
		this.seriesTableNode.putMetaData("type", "ExpSeriesAssignedPeaks");
		NamedNode seriesModel = this.seriesTableNode.getChildWithName("seriesModel");
		if (null == seriesModel) {
			seriesModel = this.seriesTableNode.createNamedNode(this.masterModel, "seriesModel", this.seriesTableNode.getParentNodeClass(),false);			
		}
		String units = (String) this.unitSelector.getSelectedItem();
		seriesModel.putMetaData("unitSelector",units);
		String type = "SeriesModel";
		if (ExpSeriesStudyPanel.TAU_Disperse.equals(getSeriesSubTypeText())) {
			type = "DisperseModel";			
		}
		
		seriesModel.putMetaData("type", type);
		double value = (double) 0.025;
		boolean useSeconds = "S".equals(units);
		Object obj = this.deltaTimeField.getValue();
		if (obj instanceof Number) {
			value = ((Number) obj).doubleValue();
			if (!useSeconds) {
				value /= 1000.0;
			}
			seriesModel.setProperty(this.masterModel, "deltaTime", value);
		} else if (null != obj) {
			seriesModel.setProperty(this.masterModel, "deltaTime", obj.toString());
		}
		if (null != this.groupNode) {
			this.groupNode.putMetaData("comment", this.comment.getText());
		}		
	}
	
	/**
	 * Restores the folders, name patterns, range, type settings and header options from the series
	 * table node. Missing type, subtype, units and header location fall back to Series, Generic, #
	 * and 199.
	 */
	protected void importSeriesName() {
		if (null == seriesTableNode) {
			return;
		}
		
		if (null != this.groupNode) {
			// Metadata missing from the group reads as false, so OK builds the experiments again
			// for such a group.
			this.expNodesInitialized = this.groupNode.getBooleanMetaData("expNodesInitialized", false);			
		}
		
		String value = (String) seriesTableNode.getProperty("expPath");
		if (null != value) {
			this.expPath = new File(value);
		}
		value = (String) seriesTableNode.getProperty("expNameFormat");
		if (null != value) {
			seriesDataButton.setText(value);
		}
	
		value = (String) this.seriesTableNode.getProperty("peakPath");
		if (null != value) {
			this.peakPath = new File(value);
		}
		updatePeakPathButton();
		if (null != this.peakPath && null != this.peakDirChooser) {
			this.peakDirChooser.setPath(this.peakPath);			
		}

		value = (String) this.seriesTableNode.getProperty("peakNameFormat");
		if (null != value) {
			this.peakNameFormatField.setText(value);
		}		
		
		Integer iValue = (Integer) this.seriesTableNode.getProperty("seriesStart");
		if (null != iValue) {
			this.seriesStartChooser.setValue(iValue);
		}		
		iValue = (Integer) this.seriesTableNode.getProperty("seriesEnd");
		if (null != iValue) {
			this.seriesEndChooser.setValue(iValue);
		}
		value = (String) this.seriesTableNode.getProperty("seriesType");
		if (null != value) {
			setSeriesTypeText(value);
		} else {
			setSeriesTypeText(ExpSeriesStudyPanel.SERIES_TYPE);
		}
		// The type is set and seriesTypeChanged(true) rebuilds the subtype list before the stored
		// subtype is selected. The later call with false then refreshes the value lists without a
		// rebuild, which would reset that selection.
		seriesTypeChanged(true);
		value = (String) this.seriesTableNode.getProperty("seriesSubType");
		if (null != value) {
			setSeriesSubTypeText(value);
		} else {
			setSeriesSubTypeText(ExpSeriesStudyPanel.GENERIC);
		}
		seriesTypeChanged(false);
		value = (String) this.seriesTableNode.getProperty("valueUnits");
		if (null != value) {
			setValueUnitsText(value);
		} else {
			setValueUnitsText("#");
		}
		boolean extractHeader = this.seriesTableNode.getBooleanProperty("extractHeaderValue",false);
		setExtractHeaderValue(extractHeader);
		iValue = (Integer) this.seriesTableNode.getProperty("valueLocInHeader");
		if (null != iValue) {
			setValueLocInHeader(iValue);
		} else {
			setValueLocInHeader(199);
		}				
	}
	
	/**
	 * Writes the same settings back. The range is stored as integers, or as text if a spinner
	 * holds something else. expNodesInitialized goes into the group metadata so okClicked behaves
	 * the same after a reload.
	 */
	protected void exportSeriesName() {
		if (null == seriesTableNode) {
			return;
		}
		
		if (null != this.groupNode) {
			this.groupNode.putMetaData("expNodesInitialized", this.expNodesInitialized);			
		}
		
		if (null != expPath) {
			this.seriesTableNode.setProperty(masterModel, "expPath", expPath.getPath());	
		}
		if (null != seriesDataButton) {
			this.seriesTableNode.setProperty(masterModel, "expNameFormat", seriesDataButton.getText());			
		}
		if (null != this.peakPath) {
			this.seriesTableNode.setProperty(masterModel, "peakPath", this.peakPath.getPath());			
		}		
		if (null != this.peakNameFormatField) {
			this.seriesTableNode.setProperty(masterModel, "peakNameFormat",peakNameFormatField.getText());			
		}
		int value = 1;
		Object obj = seriesStartChooser.getValue(); 
		if (obj instanceof Number) {
			value = ((Number) obj).intValue();
			this.seriesTableNode.setProperty(masterModel, "seriesStart",value);
		} else if (null != obj) {
			this.seriesTableNode.setProperty(masterModel, "seriesStart",obj.toString());			
		}
		value = 1;
		obj = seriesEndChooser.getValue(); 
		if (obj instanceof Number) {
			value = ((Number) obj).intValue();
			this.seriesTableNode.setProperty(masterModel, "seriesEnd",value);
		} else if (null != obj) {
			this.seriesTableNode.setProperty(masterModel, "seriesEnd",obj.toString());			
		}		
		seriesTableNode.setProperty(masterModel, "seriesType",getSeriesTypeText());
		seriesTableNode.setProperty(masterModel, "seriesSubType",getSeriesSubTypeText());
		seriesTableNode.setProperty(masterModel, "valueUnits",getValueUnitsText());
		seriesTableNode.setProperty(masterModel, "extractHeaderValue",isExtractHeaderValue());
		seriesTableNode.setProperty(masterModel, "valueLocInHeader",getValueLocInHeader());
	}
	
	/**
	 * Restores autoZoom (default on) and the interpolator name from the view node, and attaches
	 * the type and interpolation dialogs. It then reads the useProperties flag from the study's
	 * Properties node and takes the entity button texts from the first experiment. It does nothing
	 * without a view node.
	 */
	protected void importProperties() {
		if (null == this.propertyNode || null == this.viewNode) {
			return;
		}
		boolean autoZoomEnabled = this.viewNode.getBooleanMetaData("autoZoomEnabled",true);
		this.autoZoom.setSelected(autoZoomEnabled);
		String value = PeakInterpSeriesPanel.getInterpolatorName(this.viewNode);
		this.interpButton.setText(value);
		updateDefExpTypeAction();
		updateInterpolateActions();
		
		NamedNode studyNode = this.masterModel.fileNodeToStudyNode(this.propertyNode);
		if (null == studyNode) {
			return;
		}
		
		NamedNode propNode = studyNode.getChildWithName("Properties");
		if (null == propNode) {
			return;
		}
		
		boolean useProp = propNode.getBooleanMetaData("useProperties",false);
		this.useProperties.setSelected(useProp);
		
		if (null == this.groupNode) {
			NamedNode expsNode = this.masterModel.fileNodeToExperimentsNode(this.propertyNode);
			if (null == expsNode || 0 == expsNode.getChildCount()) {
				return;
			}
			this.groupNode = (NamedNode) expsNode.getChildAt(0);		
		}
		if (null == this.groupNode) {
			return;
		}
		
		int dataCount = this.groupNode.getChildCount();
		// With fewer than two experiments the entity texts are not read and initExp is not set
		// here.
		if (dataCount < 2) {
			return;
		}
		value = null;
		NamedNode aNode;
		NamedNode initExpNode = (NamedNode) this.groupNode.getChildAt(0);
		if (null != initExpNode) {
			aNode = initExpNode.getChildWithName("Molecule");
			if (null != aNode) {
				value = (String) aNode.getProperty("name");
				if (null == value) {
					value = "Set Molecule";
				}
				this.moleculeButton.setText(value);
			}
			
			aNode = initExpNode.getChildWithName("Assign Table");
			if (null != aNode) {
				value = (String) aNode.getProperty("name");
				if (null == value) {
					value = "Set AssignTable";
				}
				this.assignTableButton.setText(value);
			}
			
			aNode = initExpNode.getChildWithName("Structure");
			if (null != aNode) {
				value = (String) aNode.getProperty("name");
				if (null == value) {
					value = "Set Structure";
				}
				this.structureButton.setText(value);
			}
			// An initExp already set by a build is kept.
			if (null == this.initExp) {
				this.initExp = initExpNode;
			}
		}
	}

	/**
	 * Saves autoZoom on the view node and the useProperties flag on the study's Properties node.
	 */
	protected void exportProperties() {
		if (null == this.propertyNode) {
			return;
		}
		
		if (null != this.viewNode) {
			this.viewNode.putMetaData("autoZoomEnabled",this.autoZoom.isSelected());
		}

		NamedNode studyNode = this.masterModel.fileNodeToStudyNode(this.propertyNode);
		if (null == studyNode) {
			return;
		}		
		NamedNode propNode = studyNode.getChildWithName("Properties");
		if (null == propNode) {
			return;
		}		

		propNode.putMetaData("useProperties",this.useProperties.isSelected());
	}

	
	/**
	 * Rebinds the panel to a new property node. The caches are refreshed, the sub-panels are set
	 * up only on the first binding, project names go to the region panel, the actions are attached
	 * again and the panel is rebuilt.
	 */
	@Override
	public void setPropertyNode(NamedNode value) {
		super.setPropertyNode(value);
		updateCachedNodes();		
		if (null == baseRegionPanel) {
			initPropertyPanelNodes();
		}
		if (this.baseRegionPanel instanceof ViewRegionPanel) {
			((ViewRegionPanel) this.baseRegionPanel).setProjects(getProjectNames());
		}
		
		updateButtonActions();
		buildPanel();
	}	
	
	/**
	 * Same study/number list that exportProjects stores, without writing it. It is an empty array
	 * when there is no property node, study name or group.
	 */
	protected String[] getProjectNames() {
		if (null == this.propertyNode) {
			return new String[0];
		}
		String studyName = getStudyName();
		if (null == studyName) {
			return new String[0];
		}
		if (null == this.groupNode) {
			NamedNode expsNode = this.masterModel.fileNodeToExperimentsNode(this.propertyNode);
			if (null != expsNode) {
				this.groupNode = (NamedNode) expsNode.getChildAt(0);		
			}
		}
		if (null == this.groupNode) {
			return new String[0];
		}
		
		int dataCount = this.groupNode.getChildCount();
		String[] projectNames = new String[dataCount];
		NamedNode dataNode = null;
		
		for(int i=0;i<dataCount;i++) {
			dataNode = (NamedNode) this.groupNode.getChildAt(i);
			projectNames[i] = studyName+"/"+dataNode.getName();
		}
		return projectNames;
	}
	
	public void setExpNodeType(String value) {
		this.expNodeType = value;
	}
	public String getExpNodeType() {
		return this.expNodeType;
	}
	
	public void setViewName(String value) {
		this.viewName = value;
	}
	
	public String getViewName() {
		return this.viewName;
	}

	/**
	 * Replacing a sub-panel applies the current box and label sizes to it.
	 */
	public void setContourLevelPanel( PropertyPanel value) {
		this.contourLevelPanel = value;
		updateDimensions();
	}
	
	public PropertyPanel getContourLevelPanel() {
		return this.contourLevelPanel;
	}	

	/**
	 * Negative values are ignored and the spinner keeps its previous value; setSeriesEnd works the
	 * same way.
	 */
	public void setSeriesStart( int value) {
		if (value < 0) {
			return;
		}
		this.seriesStartChooser.setValue(value);
	}	
	/**
	 * Spinner values are Numbers, so intValue gives the int whatever Number subtype the model
	 * holds.
	 */
	public int getSeriesStart() {
		return ((Number) this.seriesStartChooser.getValue()).intValue();
	}
	public void setSeriesEnd( int value) {
		if (value < 0) {
			return;
		}
		this.seriesEndChooser.setValue(value);
	}	
	public int getSeriesEnd() {
		return ((Number) this.seriesEndChooser.getValue()).intValue();
	}

	public void setSeriesTypeText( String value) {
		seriesTypeChooser.setSelectedItem(value);
	}
	public String getSeriesTypeText() {
		return (String) this.seriesTypeChooser.getSelectedItem();
	}
	public void clearSeriesTypeChooser() {
		this.seriesTypeChooser.removeAllItems();
	}
	public void addSeriesTypeChooser(String value) {
		this.seriesTypeChooser.addItem(value);
	}

	
	public void setValueUnitsText( String value) {
		valueUnitsChooser.setSelectedItem(value);
	}
	public String getValueUnitsText() {
		return (String) this.valueUnitsChooser.getSelectedItem();
	}
	public void clearValueUnitsChooser() {
		this.valueUnitsChooser.removeAllItems();
	}
	public void addValueUnitsChooser(String value) {
		this.valueUnitsChooser.addItem(value);
	}

	/**
	 * The Xipp and file choosers are emptied and filled together, so both offer the same values.
	 */
	public void clearExpShowValueChooser() {
		this.expValueXippChooser.removeAllItems();
		this.expValueFileChooser.removeAllItems();
	}
	public void addExpShowValueChooser(String value) {
		this.expValueXippChooser.addItem(value);
		this.expValueFileChooser.addItem(value);
	}

	public void setSeriesSubTypeText( String value) {
		seriesSubTypeChooser.setSelectedItem(value);
	}
	public String getSeriesSubTypeText() {
		return (String) this.seriesSubTypeChooser.getSelectedItem();
	}
	public void clearSeriesSubTypeChooser() {
		this.seriesSubTypeChooser.removeAllItems();
	}
	public void addSeriesSubTypeChooser(String value) {
		this.seriesSubTypeChooser.addItem(value);
	}
	
	public void setExtractHeaderValue(boolean value) {
		this.extractHeaderValue.setSelected(value);
	}
	public boolean isExtractHeaderValue() {
		return this.extractHeaderValue.isSelected();
	}
	
	public void setValueLocInHeader( int value) {
		if (value < 0 || value > 507) {
			return;
		}
		this.valueLocInHeader.setValue(value);
	}	
	/**
	 * Falls back to 199 when the spinner model holds no number.
	 */
	public int getValueLocInHeader() {
		int value = 199;
		SpinnerNumberModel model = (SpinnerNumberModel) this.valueLocInHeader.getModel();
		if (null != model && null != model.getNumber()) {
			value = model.getNumber().intValue();
		}
		return value;
	}
	
	
	/**
	 * Passes the model to the contour panel and attaches the dialog actions again, since they hold
	 * a model reference.
	 */
	@Override
	public void setMasterModel(MasterModel value) {
		super.setMasterModel(value);
		this.contourLevelPanel.setMasterModel(value);
		updateButtonActions();
	}
	
	public void setBaseRegionPanel( PropertyPanel value) {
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


	
	public void setInitValueFormat(String value) {
		this.initValueFormat.setText(value);
	}	
	public String getInitValueFormat() {
		return this.initValueFormat.getText();
	}
	
	public void setInitValueFileText( String value) {
		initValueFileChooser.setSelectedItem(value);
	}
	public String getInitValueFileText() {
		return (String) this.initValueFileChooser.getSelectedItem();
	}
	public void clearInitValueFileChooser() {
		this.initValueFileChooser.removeAllItems();
	}
	public void addInitValueFileChooser(String value) {
		this.initValueFileChooser.addItem(value);
	}

	
	public void setExpValueFormat(String value) {
		this.expValueFormat.setText(value);
	}	
	public String getExpValueFormat() {
		return this.expValueFormat.getText();
	}

	public void setExpValueXippText( String value) {
		expValueXippChooser.setSelectedItem(value);
	}
	public String getExpValueXippText() {
		return (String) this.expValueXippChooser.getSelectedItem();
	}
	public void clearExpValueXippChooser() {
		this.expValueXippChooser.removeAllItems();
	}
	public void addExpValueXippChooser(String value) {
		this.expValueXippChooser.addItem(value);
	}
	public void setExpValueFileText( String value) {
		expValueFileChooser.setSelectedItem(value);
	}
	public String getExpValueFileText() {
		return (String) this.expValueFileChooser.getSelectedItem();
	}
	public void clearExpValueFileChooser() {
		this.expValueFileChooser.removeAllItems();
	}
	public void addExpValueFileChooser(String value) {
		this.expValueFileChooser.addItem(value);
	}

	/**
	 * The default experiment type exists only as this button text; updateAssignerNode reads it for
	 * experiments that have no type.
	 */
	public void setDefExpTypeName(String value) {
		this.defExpTypeButton.setText(value);
	}
	public String getDefExpTypeName() {
		return this.defExpTypeButton.getText();
	}

	
	/**
	 * Copies the checkbox into useAssignments on each built experiment's Assigner child. Nothing
	 * happens before a series is built.
	 */
	protected void updateUseAssignments() {
		if (null == this.allExps) {
			return;
		}

		Boolean useAssignments = this.useProperties.isSelected();
		NamedNode assignerNode;

		for(int i=0;i < this.allExps.length; i++) {
			assignerNode = this.allExps[i].getChildWithName("Assigner");
			assignerNode.setProperty(this.masterModel, "useAssignments", useAssignments);			
		}
	}
	
	/**
	 * The entity buttons are enabled only while Use Properties is checked. The same state is
	 * passed to the experiments, and the actions receive the experiment array.
	 */
	protected void updatePropertyButtons() {
		boolean enabled = this.useProperties.isSelected();
		this.moleculeButton.setEnabled(enabled);
		this.assignTableButton.setEnabled(enabled);
		this.structureButton.setEnabled(enabled);
		updateUseAssignments();
		updatePropertyActionNodes();
	}
	

	/**
	 * Gives each entity button's action the current experiment array, which is null before a
	 * series is built.
	 */
	protected void updatePropertyActionNodes() {
		Action action;
		action = this.moleculeButton.getAction();
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray) action).setTreeNodes(this.allExps);
		}
		

		action = this.assignTableButton.getAction();
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray) action).setTreeNodes(this.allExps);
		}
		

		action = this.structureButton.getAction();
		if (action instanceof WithTreeNodeArray) {
			((WithTreeNodeArray) action).setTreeNodes(this.allExps);
		}
		
	}
	
	/**
	 * Ignores events while updateContainer is importing. The checkbox toggles the entity buttons.
	 * A type change asks seriesTypeChanged to rebuild the subtype list, while a subtype change
	 * keeps it. Any unmuted event marks the panel modified.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (itemListenerMuted) {
			return;
		}

		if (null == e || null == this.useProperties) {
			return;
		}
		Object source = e.getSource();
		if (source == this.useProperties) {
			updatePropertyButtons();
		}
		if (source == this.seriesTypeChooser || source == this.seriesSubTypeChooser ) {
			seriesTypeChanged(source == this.seriesTypeChooser);
		}
		setModified(true);
	}
	
	/**
	 * Rebuilds the series on demand, unlike okClicked, which stops once built. When the series is
	 * defined every experiment node is removed first, so the nodes return from the files with
	 * fresh default properties.
	 */
	protected class UpdateAllExperiments extends AbstractAction {
		public UpdateAllExperiments() {
			super("Update_All_Exps");			
		}
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if (null != groupNode && isExpSeriesDefined()) {
				groupNode.removeAllChildren();
			}
			updateSeriesExp();
		}
		
	}
	
	/**
	 * Opens the list editor for the series in a non-modal window tied to the linked node, building
	 * the experiments first if needed.
	 */
	protected class ShowExpSeriesListPanel extends EditEntityAction implements Action {

		protected ExpSeriesListPanel dialogPanel = null; 
		
		public ShowExpSeriesListPanel() {
			
		}

		public ShowExpSeriesListPanel(String name) {
			super(name);			
		}
		
		
		/**
		 * Builds the window's OK and Cancel actions. OK closes the window, saves the list panel,
		 * fires an experiments change for the entity's root study and then saves the GuiBox that
		 * holds the opening button. Cancel only closes. It returns null without a window maker or
		 * panel.
		 */
		public NonModalWindowListener createWindowListener(WindowMaker windowMaker,Object actionSource,MasterModel masterModel) {
			
			if (null == windowMaker) {
				return null;
			}
			
			final PropertyPanel propertyPanel = windowMaker.getPropertyPanel();
			if (null == propertyPanel) {
				return null;
			}
			final NamedNode entityNode = windowMaker.getEntityNode();
			NamedNode fileNode;
			
			if (null != masterModel) {
				fileNode = masterModel.getFileNode(entityNode);
			} else {
				fileNode = null;
			}

			Action okAction = new AbstractAction() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					windowMaker.closeWindow();
					propertyPanel.saveProperties();

					NamedNode studyNode = masterModel.getRootStudyNode(entityNode);
					masterModel.fireExperimentsChanged(MasterModel.EXPERIMENTS, entityNode, studyNode);
					
					// The enclosing GuiBox is saved only when a button opened the window.
					if (actionSource instanceof AbstractButton) {
						GuiBox parent = AGuiBox.parentGuiBox((Component) actionSource);
						if (null != parent) {
							parent.saveProperties();
						}
					}
				}				
			};
			
			Action cancelAction = new AbstractAction() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					windowMaker.closeWindow();		
				}
				
			};
			NonModalWindowListener windowListener = (NonModalWindowListener) windowMaker.createWindowListener(okAction, cancelAction);
			return windowListener; 
		}
		
		public WindowMaker createEntityTypePanel_Test(WindowMaker windowMaker,Object actionSource) {
			if (null == windowMaker) {
				return null;
			}
			NamedNode entityNode = windowMaker.getEntityNode();
			String propertyName = windowMaker.getEntityName();
			String projectName = windowMaker.getProjectName();
			MasterModel masterModel = Main.getMasterModel();

			if (null == propertyName && null==projectName) {
				return null;
			}
			
			boolean isStudy = windowMaker.isEntityAStudy();
			boolean isExp = windowMaker.isEntityAnExperiment();
			String entityType = windowMaker.getPanelClassName();
			
			PropertyPanel aPanel = windowMaker.createPropertyPanel(masterModel);
			
			
			return null;
		}
		
		
		/**
		 * Builds the series if it is not built yet. An open editor window is brought to the front
		 * instead of opening another; otherwise a new window is created, sized and shown.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {

			Object actionSource = evt.getSource();

			final MasterModel masterModel = Main.getMasterModel();
			if (null == linkedNode || null == masterModel) {
				return;
			}
			
			if (!expNodesInitialized) {
				if (null != groupNode && isExpSeriesDefined()) {
					groupNode.removeAllChildren();
				}
				updateSeriesExp();
			}			
			
			String propertyName = null;
			
			NamedNode defaultSubType = masterModel.getDefaultsSubType(MasterModel.EXPERIMENTS,"expSeries");

			// An existing window for this linked node and default subtype is looked up first.
			WindowMaker windowMaker = getActiveWindowMaker(linkedNode,defaultSubType);
			
			// bring an already open window to the front instead of opening another
			if (null != windowMaker) {
				Window aWindow = windowMaker.getWindow();
				if (null != aWindow) {
					AGuiBox.visibleOnTop(aWindow);
					return;
				}
			}
			

			windowMaker = new NonModalWindowMaker();
			windowMaker = initShowEntityTypePanel(windowMaker,linkedNode,defaultSubType);
			
			if (null != windowMaker) {
				String frameTitle = "Edit Experiment Series: " + windowMaker.getEntityName();
				windowMaker.setTitle(frameTitle);
			}
			
			windowMaker = createEntityTypePanel(windowMaker,actionSource);
			Window window = null;
			PropertyPanel propertyPanel = null; 
			if (null != windowMaker) {
				window = windowMaker.getWindow();
				propertyPanel = windowMaker.getPropertyPanel();
			}
			
			// The default height is 28 rows. A series end from 8 to 28 gives end + 5 rows, so end
			// 25 gives 30. A LinkedExpListPanel replaces both values with its own spacing and its
			// view rows plus 5.
			int rowSpacer = 8;
			int windowRows = 28;
			int viewRows = getSeriesEnd();
			if (viewRows <= 28 && viewRows >= 8) {
				windowRows = viewRows + 5;
			}
			
			if (null != propertyPanel) {
				propertyPanel.setStandAlone(true);				
				if (propertyPanel instanceof ExpSeriesListPanel) {
					ExpSeriesListPanel expListPanel = (ExpSeriesListPanel) propertyPanel;
					// The values column heading joins type and units, for example Time(mS).
					String txt = getSeriesTypeText()+"("+getValueUnitsText()+")";
					expListPanel.setValuesLabelText(txt);
				}
				
				if (propertyPanel instanceof LinkedExpListPanel) {
					((LinkedExpListPanel) propertyPanel).setPropertyNode(linkedNode);	
					((LinkedExpListPanel) propertyPanel).setExpGroupNode(groupNode);
					((LinkedExpListPanel) propertyPanel).updateContainer();
					rowSpacer = ((LinkedExpListPanel) propertyPanel).getRowSpacer();
					windowRows = 5 + ((LinkedExpListPanel) propertyPanel).getViewRows();
				}
			}
			
			NonModalWindowListener windowListener = (NonModalWindowListener) createWindowListener(windowMaker,actionSource,masterModel);
			if (null != window) {
				Dimension sz = propertyPanel.getBoxSize();
				// The minimum size is the panel's box width plus 80, by spacer plus box height for
				// each row. Example: spacer 8, height 16 and 30 rows give 720 pixels.
				Dimension minSize = new Dimension(80+sz.width,(rowSpacer + sz.height)*windowRows);
				window.setMinimumSize(minSize);
			}
			
			// useAssignments is pushed again because the series may just have been built.
			updateUseAssignments();
			// The window is shown only when a listener was made, which needs a window maker with a
			// property panel.
			if (null != windowListener && null != windowMaker) {
				windowMaker.showWindow();
			}
		}
		
		
	}
	
	
	/**
	 * Dialog action that opens a DataFileChooser panel, named by its class.
	 */
	protected class ShowInitDataFileChooser extends ShowPanel {

		public ShowInitDataFileChooser() {
			setPanelClassName("gov.nih.dgarrett.nmr.nmrpipe.DataFileChooser");
		}
		public ShowInitDataFileChooser(String name) {
			super(name);
			setPanelClassName("gov.nih.dgarrett.nmr.nmrpipe.DataFileChooser");
		}
		
		@Override
		protected void initPropertyPanel(PropertyPanel propertyPanel,ActionEvent evt) {
			if (null == this.treeNode && null != initExp) {
				this.treeNode = initExp;
			}
			super.initPropertyPanel(propertyPanel,evt);
			if (null != propertyPanel && propertyPanel instanceof FileChooserPanel) {
				if (null != expPath) {
					((FileChooserPanel) propertyPanel).setSelectedFile(expPath);
				}
				FileChooserPanel fileChooser = ((FileChooserPanel) propertyPanel);
				fileChooser.setFileFilter(fileChooser.getDefaultFileFilter());
			}
		}
	}
}
