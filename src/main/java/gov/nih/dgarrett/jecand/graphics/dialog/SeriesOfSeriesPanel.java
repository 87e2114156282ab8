/*
 * Edits the "series of series" node of a study's property tree through a Swing form. The form
 * covers the startup file, a comment, the series type, sub-type and value units, an averaging flag
 * and an optional subset view. updateCachedNodes finds that node by walking Properties, Graphics
 * and Linked, then taking the child named by the seriesListName metadata. updateContainer copies
 * node values into the widgets, and saveProperties writes them back, building table and canvas
 * view nodes under the node's windowViews. The nested ExpSeriesListPanel shares the node, box
 * sizes and validation. identifyBadSettings builds an HTML problem report, which checkSettingsOK
 * shows as a Fix/Ignore question.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowSeriesOfSeriesName;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.script.PythonExperimentalDataWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SeriesOfSeriesPanel
extends StudyConfigurationPanel
implements ConfirmSettings, ItemListener, ChangeListener, WithSeriesType, WithOkClicked {
	
	/**
	 * Free-text comment row; addPropertyComponents and updateContainer both return early when this
	 * is null.
	 */
	protected JTextField        comment           = new JTextField();
	
	protected JLabel            sosNameLabel      = new JLabel("Series List Name");

	/**
	 * Its text doubles as the series list name read by getSosName during exportSubsetView;
	 * updateSosNameAction installs its action.
	 */
	protected JButton           sosNameButton      = new JButton("Click to Set");
	
	protected JLabel            seriesTypeLabel      = new JLabel("Series Type");

	/**
	 * Its three items are exactly the keys of valueUnitsMap and subTypeMap, so every selectable
	 * type has a units list and a sub-type list to refill from.
	 */
	protected FixedWidthComboBox           seriesTypeChooser      = new FixedWidthComboBox(
			6,
			new String[] {
					ExpSeriesStudyPanel.SERIES_TYPE,
					ExpSeriesStudyPanel.TIME,
					ExpSeriesStudyPanel.TAU
				}
	    );
	
	/**
	 * Starts with the generic sub-type only; seriesTypeChanged(true) replaces the list with the
	 * one subTypeMap gives for the selected type.
	 */
	protected FixedWidthComboBox           seriesSubTypeChooser      = new FixedWidthComboBox(
			10,
			new String[] {
				ExpSeriesStudyPanel.GENERIC
			}
	);
	
	protected JLabel            valueUnitsLabel     = new JLabel("Value Units");

	/**
	 * Starts with "#" only, the units list of the plain series type; seriesTypeChanged replaces it
	 * per type.
	 */
	protected FixedWidthComboBox           valueUnitsChooser      = new FixedWidthComboBox(  8,
				new String[] {
				"#"
			}
	);
	
	/**
	 * When selected, saving builds the subset table and canvas views and exports subset projects;
	 * toggling it enables or disables the name and ID fields in itemStateChanged.
	 */
	protected JCheckBox             useSubsetView     = new JCheckBox("Show Subset in View");
	
	protected JTextField            subsetViewName     = new JTextField("overview");
	
	/**
	 * One-based experiment index with a spinner range of 1 to 256, step 1. The node stores it
	 * zero-based, so a spinner value of 3 is saved as 2 and read back as 3.
	 */
	protected JSpinner            subsetViewExpID     =
			new JSpinner(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(256), Integer.valueOf(1)));
	
	/**
	 * Saved as the Boolean property "useAveragePosition" by exportSeries and restored by
	 * importSeries.
	 */
	protected JCheckBox             useAveragePosition    = new JCheckBox("Average Interpolation between Series for PeakPicks");
	
	/**
	 * Nested list of experiment series; it receives this panel as parent and the series-of-series
	 * node, and it is validated along with this panel.
	 */
	protected ExpSeriesListPanel  expSeriesListPanel     = new ExpSeriesListPanel();
	
	/**
	 * Set from fileNodeToStudyNode in updateCachedNodes; identifyBadSettings passes it to
	 * getGroupNode.
	 */
	protected NamedNode        studyNode             = null;
	/**
	 * The "Linked" child of the Graphics node; it holds the series-of-series node and the node of
	 * each listed series that exportSubsetView searches.
	 */
	protected NamedNode        linkedNode            = null;

	/**
	 * Recomputed by updateCachedNodes; every import and export method returns without effect while
	 * it is null.
	 */
	protected NamedNode        sosNode               = null;
	
	/**
	 * Series type to its allowed value units, filled by initMaps and read by seriesTypeChanged.
	 */
	protected HashMap<String, List<String>> valueUnitsMap = new HashMap<String, List<String>>(6);
	
	/**
	 * Series type to its allowed sub-types, filled by initMaps and read by
	 * seriesTypeChanged(true).
	 */
	protected HashMap<String, List<String>> subTypeMap = new HashMap<String, List<String>>(6);
	
	/**
	 * Defaults to a vertical layout and no property node.
	 */
	public SeriesOfSeriesPanel() { this(BoxLayout.Y_AXIS, (NamedNode)null); }

	public SeriesOfSeriesPanel(int axis) { this(axis, (NamedNode)null); }
	
	public SeriesOfSeriesPanel(NamedNode propertyNode) { this(BoxLayout.Y_AXIS, propertyNode); }
	
	
	public SeriesOfSeriesPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		
		
		// Both type choosers go to itemStateChanged. A type change refills sub-types and units; a
		// sub-type change refills units only.
		seriesTypeChooser.addItemListener(this);
		seriesSubTypeChooser.addItemListener(this);

		
		// The subset checkbox fires item events, but the ID spinner fires change events, which
		// only revalidate.
		useSubsetView.addItemListener(this);
		subsetViewExpID.addChangeListener(this);
		
		
		setDefaultActions();
		
		// Rows are 600 by 16, and labels are 140 wide with the inherited label height;
		// updateDimensions then copies both sizes to the nested panel.
		boxSize = new Dimension(600, 16);
		labelSize = new Dimension(140, labelSize.height);
		
		// The maps must be filled before any import reaches seriesTypeChanged; otherwise
		// containsKey fails and the chooser lists are left as constructed.
		initMaps();
		
		if (null != expSeriesListPanel) {
			expSeriesListPanel.setParentPanel(this);

			if (null != sosNode) {
				expSeriesListPanel.setPropertyNode(sosNode);
			}
		}
		
		updateDimensions();
		
		// Averaging stays off until importSeries reads a stored value.
		useAveragePosition.setSelected(false);
		
		// This does nothing without a property node, so a panel built with a null node shows only
		// the defaults.
		updateContainer();
		
		// setGroupNode clears the inherited groupNode whatever argument it gets.
		setGroupNode(null);
	}
	
	/**
	 * Returns the masterModel mapping when there is one. Otherwise it builds "<prefix>Results.tbl"
	 * from the last path segment of linkedName, optionally under path. Example: linkedName "a/b/"
	 * gives fromIndx 3, then 2 after dropping the trailing slash; the last '/' at or before 2 is
	 * at 1, so the prefix is "b". With path "/data" the result is "/data" + separator +
	 * "bResults.tbl".
	 */
	public static String bestTableName(
			final NamedNode dataNode,
			final String propertyTableName,
			final String path,
			final String linkedName,
			final MasterModel masterModel
	) {
		String prefix = linkedName;
		if (null != linkedName) {
			// fromIndx marks the last character kept in the prefix, so one trailing slash is
			// skipped.
			int fromIndx = linkedName.length()-1;
			if (linkedName.endsWith("/")) { fromIndx -= 1; }
			int loc = linkedName.lastIndexOf('/', fromIndx);
			// A slash must exist and leave at least one character after it; otherwise the whole
			// linkedName is the prefix.
			if (
					loc > -1
					&&
					loc < fromIndx
			) {
				prefix = linkedName.substring(loc+1, fromIndx+1);
			}
		}

		String tableName = null;
		// A null masterModel skips the mapped lookup and goes straight to the built name.
		if (null != masterModel) {
			tableName = masterModel.expNameToPropertyName(dataNode, propertyTableName);
		}
		
		// Falls back only when the lookup found nothing; with a null linkedName the result stays
		// null.
		if (
				null == tableName
				&&
				null != prefix
		) {
			if (null != path) {
				tableName = path + File.separator + prefix + "Results.tbl";
			} else {
				tableName = prefix + "Results.tbl";
			}
		}
		
		return tableName;
	}
	
	/**
	 * Fills the type-keyed maps. Each list is an ArrayList copy, so the maps own mutable lists.
	 */
	protected void initMaps() {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(new String[]{ "#" }));
		valueUnitsMap.put(ExpSeriesStudyPanel.SERIES_TYPE, list);;
		
		list = new ArrayList<String>(Arrays.asList(new String[]{ "S", "mS" }));
		valueUnitsMap.put(ExpSeriesStudyPanel.TIME, list);;
		
		list = new ArrayList<String>(Arrays.asList(new String[]{ "Hz", "KHz", "MHz" }));
		valueUnitsMap.put(ExpSeriesStudyPanel.TAU, list);

		list = new ArrayList<String>(Arrays.asList(new String[]{ ExpSeriesStudyPanel.GENERIC }));
		subTypeMap.put(ExpSeriesStudyPanel.SERIES_TYPE, list);;
		
		list = new ArrayList<String>(Arrays.asList(new String[]{
				ExpSeriesStudyPanel.GENERIC,
				ExpSeriesStudyPanel.RATE_T1,
				ExpSeriesStudyPanel.RATE_T1P,
				ExpSeriesStudyPanel.RATE_T2
		}));
		subTypeMap.put(ExpSeriesStudyPanel.TIME, list);;

		list = new ArrayList<String>(Arrays.asList(new String[]{
				ExpSeriesStudyPanel.GENERIC,
				ExpSeriesStudyPanel.DISPERSE
		}));
		subTypeMap.put(ExpSeriesStudyPanel.TAU, list);
	}
	
	/**
	 * Rebuilds the units chooser from valueUnitsMap for the current type, and the sub-type chooser
	 * too when updateSubType is set. It does nothing if no sub-type is selected or the type has no
	 * map entry. Clearing a chooser drops its selection, so callers such as importSeries select
	 * the stored item only after calling this.
	 */
	protected void seriesTypeChanged(final boolean updateSubType) {
		String seriesType = getSeriesType();
		
		String seriesSubType = getSeriesSubType();
		
		if (null == seriesSubType) { return; }
		
		if (! valueUnitsMap.containsKey(seriesType)) { return; }
		
		List<String> values = valueUnitsMap.get(seriesType);
		
		if (null != values || values.size() > 0) {
			clearValueUnitsChooser();
			
			for (String name : values) { addValueUnitsChooser(name); }
		}
		
		if (updateSubType) {
			values = subTypeMap.get(seriesType);

			if (null != values || values.size() > 0) {
				clearSeriesSubTypeChooser();

				for (String name : values) { addSeriesSubTypeChooser(name); }
			}
		}
	}
	
	/**
	 * Keeps the nested panel's row and label sizes equal to this panel's; setBoxSize,
	 * setLabelSize, setExpSeriesListPanel and the constructor all call it.
	 */
	protected void updateDimensions() {
		if (null == expSeriesListPanel) { return; }
		
		expSeriesListPanel.setBoxSize(boxSize);
		
		expSeriesListPanel.setLabelSize(labelSize);
	}
	
	/**
	 * The config file button opens a study file chooser whose result goes into configFileField.
	 * Subset view starts enabled.
	 */
	protected void setDefaultActions() {
		FileChooserAction chooserAction = studyFileChooser("Startup File", configFileField);
		
		configFileButton.setAction(chooserAction);
		
		useSubsetView.setSelected(true);
	}
	
	/**
	 * Required by WithOkClicked; pressing OK needs no extra work here.
	 */
	@Override
	public void okClicked() { }
	
	/**
	 * Installs a ShowSeriesOfSeriesName action on the name button only while the button has no
	 * action. Later calls keep the first action even if sosNode has changed since.
	 */
	protected void updateSosNameAction() {
		if (null == sosNode || null == sosNameButton) { return; }
		
		Action action = null;
		
		action = sosNameButton.getAction();
		
		if (null == action) {
			String sosName = sosNode.getName();
			
			ShowSeriesOfSeriesName showPanel = new ShowSeriesOfSeriesName(sosName);
			
			showPanel.setSosNode(sosNode);
			
			sosNameButton.setAction(showPanel);
			
			action = showPanel;
		}
	}
	
	/**
	 * Adds rows top to bottom: optional warning, config file, study chooser, comment, series list
	 * name, type, sub-type and units, a separator, the subset view row, the averaging checkbox,
	 * the nested list and a closing separator. Nothing is added if any required widget is null.
	 */
	protected void addPropertyComponents() {
		if (
				null == configFileButton
				||
				null == studyChooser
				||
				null == studyValue
				||
				null == comment
		) {
			return;
		}
		
		// Gap between label and control columns; the type row doubles it before the units label.
		final int columnOffset = 16;
		
		

		// Narrow 40-pixel width for the experiment ID spinner, using the current label height.
		final Dimension idSize = new Dimension(40, labelSize.height);


		// The warning row appears only when the inherited warningLabel already has text when the
		// panel is built, and it is shown centred in red.
		String warningText = warningLabel.getText();
		if (null != warningText && warningText.length() > 0) {
			this.add(Box.createVerticalStrut(2));

			Box aBox = Box.createHorizontalBox();
			// Setting minimum, maximum and preferred size to boxSize pins the row so BoxLayout
			// cannot stretch it vertically.
			aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
			warningLabel.setForeground(Color.red);
			aBox.add(Box.createHorizontalGlue());
			aBox.add(warningLabel);
			aBox.add(Box.createHorizontalGlue());
			this.add(aBox);
			this.add(Box.createVerticalStrut(4));
		}
		
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		configFileButton.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(configFileButton);
		aBox.add(Box.createHorizontalStrut(6));
		aBox.add(configFileField);
		this.add(aBox);

		this.add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		studyChooser.setMinimumSize(labelSize); studyChooser.setMaximumSize(labelSize); studyChooser.setPreferredSize(labelSize);
		aBox.add(studyChooser);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(studyValue);
		this.add(aBox);
		
		this.add(Box.createVerticalStrut(6));
		
		// comment
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		JLabel aLabel = new JLabel("Comment");
		aLabel.setMinimumSize(labelSize); aLabel.setMaximumSize(labelSize); aLabel.setPreferredSize(labelSize);
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		aBox.add(comment);
		this.add(aBox);
		
		this.add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		sosNameLabel.setMinimumSize(labelSize); sosNameLabel.setMaximumSize(labelSize); sosNameLabel.setPreferredSize(labelSize);
		sosNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(sosNameLabel);
		aBox.add(Box.createHorizontalStrut(columnOffset));
		aBox.add(sosNameButton);
		aBox.add(Box.createHorizontalGlue());
		this.add(aBox);
		
		this.add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		seriesTypeLabel.setMinimumSize(labelSize); seriesTypeLabel.setMaximumSize(labelSize); seriesTypeLabel.setPreferredSize(labelSize);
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
		this.add(aBox);
		
		// Together with the next strut this gives 16 pixels of space above the separator.
		this.add(Box.createVerticalStrut(6));

		this.add(Box.createVerticalStrut(10));

		this.add(new JSeparator(SwingConstants.HORIZONTAL));
		
		this.add(Box.createVerticalStrut(10));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aBox.add(useSubsetView);
		aBox.add(Box.createHorizontalStrut(4));
		subsetViewName.setMinimumSize(labelSize); subsetViewName.setMaximumSize(labelSize); subsetViewName.setPreferredSize(labelSize);
		aBox.add(subsetViewName);
		aBox.add(Box.createHorizontalStrut(4));
		aLabel = new JLabel("Using Exp ID");
		aBox.add(aLabel);
		aBox.add(Box.createHorizontalStrut(horizontalOffset));
		subsetViewExpID.setMinimumSize(idSize); subsetViewExpID.setMaximumSize(idSize); subsetViewExpID.setPreferredSize(idSize);
		aBox.add(subsetViewExpID);
		aBox.add(Box.createHorizontalGlue());
		this.add(aBox);

		this.add(Box.createVerticalStrut(10));
		
		aBox = Box.createHorizontalBox();
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.setMinimumSize(boxSize); aBox.setMaximumSize(boxSize); aBox.setPreferredSize(boxSize);
		aBox.add(useAveragePosition);
		aBox.add(Box.createHorizontalGlue());
		this.add(aBox);

		this.add(Box.createVerticalStrut(10));

		// The nested panel's row is not size-pinned, so its height follows the list content.
		aBox = Box.createHorizontalBox();
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(expSeriesListPanel);
		this.add(aBox);

		this.add(Box.createVerticalStrut(10));
		
		
		this.add(Box.createVerticalStrut(10));

		this.add(new JSeparator(SwingConstants.HORIZONTAL));
		
		this.add(Box.createVerticalStrut(10));


	}
	
	/**
	 * Walks study, Properties, Graphics and Linked, then takes the child named by the
	 * seriesListName metadata, defaulting to "mySeries". sosNode is cleared first, so any missing
	 * step leaves it null. studyNode and linkedNode are only reassigned when their step is
	 * reached, so earlier values can remain.
	 */
	protected void updateCachedNodes() {
		
		sosNode = null;
		
		if (null == propertyNode) { return; }

		studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		if (null == studyNode) { return; }
		
		NamedNode propertiesNode = studyNode.getChildWithName("Properties");
	    if (null == propertiesNode) { return; }
	    
	    String sosName = (String)propertiesNode.getMetaData("seriesListName");
	    // Unlike findTopLevelSOSNode, a missing name falls back to "mySeries" instead of giving no
	    // node.
	    if (null == sosName || 0 == sosName.length()) { sosName = "mySeries"; }
	    
	    NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
	    if (null == graphicsNode) { return; }
	    
	    sosNode = null;

	    linkedNode = graphicsNode.getChildWithName("Linked");
	    if (null != linkedNode) {
	    	sosNode = linkedNode.getChildWithName(sosName);
	    }
	    
	    if (
	    		null != sosNode
	    		&&
	   			null != expSeriesListPanel
	    ) {
	    	// The nested panel gets the node only when it was found; otherwise it keeps its
	    	// previous node.
	    	expSeriesListPanel.setPropertyNode(sosNode);
	    }

	}
	
	/**
	 * Static form of the same walk, starting from masterModel.getRootStudyNode. It returns null at
	 * the first missing node or when seriesListName is empty.
	 */
	public static NamedNode findTopLevelSOSNode(final NamedNode aNode, final MasterModel masterModel) {
		if (null == aNode) { return null;}
		
		NamedNode studyNode = masterModel.getRootStudyNode(aNode);
		if (null == studyNode) { return null; }
		
		NamedNode propertiesNode = studyNode.getChildWithName("Properties");
	    if (null == propertiesNode) { return null; }
	    
	    String sosName = (String)propertiesNode.getMetaData("seriesListName");
	    if (null == sosName || 0 == sosName.length()) { return null; }
	    
	    NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
	    if (null == graphicsNode) { return null; }
	    
	    NamedNode linkedNode = graphicsNode.getChildWithName("Linked");
	    if (null == linkedNode) { return null; }

	    return linkedNode.getChildWithName(sosName);
	}
	
	/**
	 * Loads every widget from the tree. listenerMuted stays set during the imports, so selection
	 * changes they cause neither mark the panel modified nor run validation. The cached nodes are
	 * refreshed first because every import reads sosNode. Validation runs after unmuting, checking
	 * widget values rather than node values.
	 */
	public void updateContainer() {
		if (
				null == propertyNode
				||
				null == configFileButton
				||
				null == configFileField
				||
				null == studyChooser
				||
				null == studyValue
				||
				null == comment
		) { return; }

		listenerMuted = true;
		
		updateCachedNodes();
		
		
		importConfigFile();
		updateStudyNameValue();
	    
		importSeries();
	    
	    importProperties();
		
	    expSeriesListPanel.updateContainer();
	    
	    // The widgets now match the stored data, so the panel starts unmodified.
	    setModified(false);
	    
	    listenerMuted = false;
	    
	    identifyBadSettings(false);
	    return;
	}
	
	/**
	 * Refreshes the cached nodes, then writes each group of settings. exportSubsetView reads the
	 * "seriesList" already stored on the node, which the nested panel's saveProperties only
	 * rewrites afterwards. The superclass save runs last.
	 */
	public void saveProperties() {
		if (null == propertyNode) { return;	}
		
		updateCachedNodes();
		
		exportConfigFile();

		exportSeries();
		
		exportProjects();
		
		exportProperties();
		
		exportSubsetView();
		
		expSeriesListPanel.saveProperties();
		
		super.saveProperties();
	    
	    return;
	}
	
	/**
	 * Fills the file field from the inherited studyFileText helper.
	 */
	protected void importConfigFile() {
		if (null == propertyNode) { return; }
		
		configFileField.setText(studyFileText(propertyNode));
	}
	
	/**
	 * Stores the file field text through the inherited setStudyFile helper.
	 */
	protected void exportConfigFile() {
		if (null == propertyNode) { return; }
		setStudyFile(propertyNode, configFileField.getText());
		
	}

	/**
	 * Restores type, sub-type, units and averaging, using SERIES_TYPE, GENERIC, "#" and false when
	 * a property is missing. The type is selected first and seriesTypeChanged(true) refills the
	 * sub-type list, so the stored sub-type exists before it is selected. The units are refilled
	 * again before the stored unit is selected.
	 */
	protected void importSeries() {
		if (null == sosNode) { return; }
				
		String value = (String)sosNode.getProperty("seriesType");
		if (null != value) {
			setSeriesType(value);
		} else {
			setSeriesType(ExpSeriesStudyPanel.SERIES_TYPE);
		}
		
		seriesTypeChanged(true);
		
		value = (String)sosNode.getProperty("seriesSubType");
		if (null != value) {
			setSeriesSubType(value);
		} else {
			setSeriesSubType(ExpSeriesStudyPanel.GENERIC);
		}
		
		seriesTypeChanged(false);

		value = (String)sosNode.getProperty("valueUnits");
		if (null != value) {
			setValueUnits(value);
		} else {
			setValueUnits("#");
		}
		
		Boolean useAve = null;
		// Only cast when the property exists; an absent property leaves useAve null, which selects
		// false.
		if (sosNode.hasProperty("useAveragePosition")) {
			useAve = (Boolean) sosNode.getProperty("useAveragePosition");
		}

		if (null != useAve) {
			setUseAveragePosition(useAve);
		} else {
			setUseAveragePosition(false);
		}
	}
	
	/**
	 * Writes the current chooser selections and the averaging flag as node properties.
	 */
	protected void exportSeries() {
		if (null == sosNode) { return; }
		
		sosNode.setProperty(masterModel, "seriesType", getSeriesType());
		sosNode.setProperty(masterModel, "seriesSubType", getSeriesSubType());
		sosNode.setProperty(masterModel, "valueUnits", getValueUnits());
		
		sosNode.setProperty(masterModel, "useAveragePosition", Boolean.valueOf(isUseAveragePosition()));
	}
	
	/**
	 * Stores the subset project aliases; the array is empty when subset view is off.
	 */
	protected void exportProjects() {
		String[] subsetProjects = getSubsetViewProjects();
    	
		if (null != sosNode) {
			sosNode.setProperty(masterModel, "projects", subsetProjects);
		}
	}
	
	/**
	 * useSubsetView is read as metadata, defaulting to true, while the name and ID are properties.
	 * The stored zero-based ID becomes one-based: stored 0 shows as 1, and a missing ID shows as
	 * 1. A missing name leaves the text field as it is.
	 */
	protected void importProperties() {
		
		if (null == sosNode) { return; }
		
		boolean showSelView = sosNode.getBooleanMetaData("useSubsetView", true);
		
		setUseSubsetView(showSelView);
		
		Integer expID = (Integer)sosNode.getProperty("subsetViewExpID");
		if (null == expID) { expID = Integer.valueOf(1); }
		else { expID = 1 + expID.intValue(); }
		
		String subsetViewName = (String)sosNode.getProperty("subsetViewName");
		if (null != subsetViewName) { setSubsetViewName(subsetViewName); }

		setSubsetViewExpID(expID.intValue());
		
		// The name button action needs sosNode, which is known only now.
		updateSosNameAction();
	}	
	
	/**
	 * Mirror of importProperties: the subset flag goes to metadata, and the name and zero-based ID
	 * go to properties, so spinner 1 is saved as 0.
	 */
	protected void exportProperties() {
		if (null == sosNode) { return; }
		
		boolean isSelected = isUseSubsetView();
		sosNode.putMetaData("useSubsetView", Boolean.valueOf(isSelected));

		sosNode.setProperty(masterModel, "subsetViewName", getSubsetViewName());

		Integer selectedExp = getSubsetViewExpID();
		if (null == selectedExp) { selectedExp = 0; }
		else { selectedExp = selectedExp.intValue()-1; }

		sosNode.setProperty(masterModel,"subsetViewExpID", selectedExp);
	}
	
	protected void exportSubsetView() {
		if (
				null == sosNode
				||
				null == linkedNode
		) { return; }
		
		final String sosName = getSosName();
		final String[] seriesList = (String[])sosNode.getProperties("seriesList");
		if (
				null == seriesList
				||
				0 == seriesList.length
				||
				null == sosName
		) { return; }
		
		boolean usingSubsetView = isUseSubsetView();
		if (! usingSubsetView) { return; }
		
		NamedNode test = null;
		NamedNode fromCanvasView = null;
		NamedNode fromBaseRegion = null;
		
		for (String seriesName : seriesList) {
			// Skips the entry naming this series of series itself, since its own views are the
			// ones being built.
			if (sosName.equals(seriesName)) { continue; }
			
			NamedNode linkedChild = linkedNode.getChildWithName(seriesName);
			if (null == linkedChild) { continue; }
			
			if (! linkedChild.hasProperty("windowViews")) {
				continue;
			}
			
			NamedNode windowViews = linkedChild.getChildWithName("windowViews");
			
			// Canvas view nodes are keyed "<series>@Canvas", and the table view below uses
			// "<name>@Table".
			String canvasName = seriesName + "@Canvas";
			
			NamedNode canvasNode = windowViews.getChildWithName(canvasName);
			if (null == canvasNode) { continue; }
			
			test = canvasNode.getChildWithName("baseRegion");
			if (null == test) { continue; }
			
			// The first series whose base region has all three axis properties becomes the
			// template, and the loop stops there.
			if (
					test.hasProperty("axisName")
					&&
					test.hasProperty("userOrigin")
					&&
					test.hasProperty("userEnd")
			) {
				fromBaseRegion = test;
				fromCanvasView = canvasNode;
				break;
			}
		}
		
		// Nothing is written without a template region.
		if (
				null == fromCanvasView
				||
				null == fromBaseRegion
		) {
			return;
		}
		
		String subsetViewName = getSubsetViewName();
		
		NamedNode windowViews = sosNode.getChildWithName("windowViews");
		if (null == windowViews) {
			windowViews = sosNode.createNamedNode(masterModel,
						"windowViews", ParentNode_V1.class);
		}
		
		String[] subsetProjects = getSubsetViewProjects();
    	
	    String viewName = subsetViewName+"@Table";

	    NamedNode viewNode = windowViews.getChildWithName(viewName);
		    
	    if (null == viewNode) {
	    	viewNode = windowViews.createNamedNode(masterModel,
	    			viewName,
	    			ParentNode_V1.class);
	    }
	    
	    // The view kind is written both as metadata and as the "type" property.
	    viewNode.putMetaData("type", "SimplePeakTable");
	     viewNode.putMetaData("useBaseRegion", Boolean.FALSE);
	    
	    // dialog node
	    
	    viewNode.setProperty(masterModel, "type", "SimplePeakTable");
	    viewNode.setProperty(masterModel, "viewName", subsetViewName);
	    viewNode.setProperty(masterModel, "windowName", "Table");
	    viewNode.setProperty(masterModel, "allProjects", Boolean.TRUE);
	    // The table shows the same subset project aliases that exportProjects stores.
	    viewNode.setProperty(masterModel, "projects", subsetProjects, String.class);
	    
	    viewName = subsetViewName+"@Canvas";

	    viewNode = windowViews.getChildWithName(viewName);
		    
	    if (null == viewNode) {
	    	viewNode = windowViews.createNamedNode(masterModel,
	    			viewName,
	    			ParentNode_V1.class);
	    }
	    
	    NamedNode baseRegion = viewNode.getChildWithName("baseRegion");
	    if (null == baseRegion) {
	    	baseRegion = viewNode.createNamedNode(masterModel,
	    			"baseRegion",
	    			ParentNode_V1.class);
	    }
	    
	    viewNode.putMetaData("enabled", Boolean.TRUE);
 	    viewNode.putMetaData("type", "ToolBarFull2DView");
 	    viewNode.putMetaData("stripView", Boolean.FALSE);
	    viewNode.putMetaData("useBaseRegion", Boolean.TRUE);
	    
	    final String classname = "gov.nih.dgarrett.jecand.graphics.dialog.Canvas3DSplitWith2D";
	    
	    // dialog node
	    viewNode.setProperty(masterModel, "dialogPanelClass", classname);
	    viewNode.setProperty(masterModel, "type", "ToolBarFull2DView");
	    viewNode.setProperty(masterModel, "viewName", subsetViewName);
	    viewNode.setProperty(masterModel, "windowName", "Canvas");
	    viewNode.setProperty(masterModel, "allProjects", Boolean.TRUE);
	    viewNode.setProperty(masterModel, "projects", subsetProjects, String.class);
	    
	    // Copies autoZoom from the template canvas, and copies the manual, calcUnion and
	    // calcOverlap flags with defaults false, true and false.
	    boolean bVal = fromCanvasView.getBooleanMetaData("autoZoomEnabled");
	    viewNode.putMetaData("autoZoomEnabled", Boolean.valueOf(bVal));
	    
	    bVal = fromBaseRegion.getBooleanMetaData("manual", false);
	    baseRegion.putMetaData("manual", Boolean.valueOf(bVal));
	    bVal = fromBaseRegion.getBooleanMetaData("calcUnion", true);
	    baseRegion.putMetaData("calcUnion", Boolean.valueOf(bVal));
	    bVal = fromBaseRegion.getBooleanMetaData("calcOverlap", false);
	    baseRegion.putMetaData("calcOverlap", Boolean.valueOf(bVal));
	    
	    String sVal;

	    // Labels missing from the template become "Undefined".
	    if (! fromBaseRegion.hasProperty("nameAt")) { sVal = "Undefined"; } else { sVal = (String) fromBaseRegion.getProperty("nameAt"); }
	    baseRegion.setProperty(masterModel, "nameAt", sVal );
	    if (! fromBaseRegion.hasProperty("nameAlong")) { sVal = "Undefined"; } else { sVal = (String) fromBaseRegion.getProperty("nameAlong"); }
	    baseRegion.setProperty(masterModel, "nameAlong", sVal);
	    
	    String[] sList; 
	    // The axis names and the origin and end arrays are copied into the new base region.
	    if (! fromBaseRegion.hasProperty("axisName")) { sList = new String[]{"HN", "N"}; } else { sList = (String[])fromBaseRegion.getProperties("axisName"); }
	    baseRegion.setProperty(masterModel,"axisName", sList);

	    Double[] dList; 
	    if (! fromBaseRegion.hasProperty("userOrigin")) { dList = new Double[]{12.0, 135.0}; } else { dList = (Double[])fromBaseRegion.getProperties("userOrigin"); }
	    baseRegion.setProperty(masterModel, "userOrigin", dList);
	    if (! fromBaseRegion.hasProperty("userEnd")) { dList = new Double[]{5.0, 100.0}; } else { dList = (Double[])fromBaseRegion.getProperties("userEnd"); }
	    baseRegion.setProperty(masterModel, "userEnd", dList);
	}
	
	/**
	 * Collects the project name of every defined experiment in every group under the experiments
	 * node. It returns an empty array whenever a needed node or list is missing.
	 */
	protected String[] getAllProjects() {
		if (
				null == sosNode
				||
				null == propertyNode
		) { return new String[0]; }
		
		NamedNode experimentsNode = masterModel.fileNodeToExperimentsNode(propertyNode);

		if (null == experimentsNode) { return new String[0]; }

		List<NamedNode> groupNodes = experimentsNode.getChildren();
		if (
				null == groupNodes
				||
				0 == groupNodes.size()
		) { return new String[0]; }
		
		ArrayList<String> projects = new ArrayList<String>(64);
		
		List<NamedNode> expNodes = null;
		
		for (NamedNode aGroupNode : groupNodes) {
			expNodes = aGroupNode.getChildren();
			if (
					null == expNodes
					||
					expNodes.size() == 0
			) { continue; }

			for (NamedNode expNode : expNodes) {
				if (! isDefinedExperiment(expNode)) { continue; }
				
				projects.add(masterModel.getProjectName(expNode));
			}
		}
		
		return projects.toArray(new String[projects.size()]);
	}
	
	/**
	 * Takes the experiment at the spinner's one-based index from each group and collects its
	 * subset alias name. Example: spinner 2 selects index 1, the second child of every group;
	 * groups with fewer children, undefined experiments and null aliases are skipped. The result
	 * follows group order.
	 */
	protected String[] getSubsetViewProjects() {
		boolean usingSubsetView = isUseSubsetView();
		if (
				! usingSubsetView
				||
				null == sosNode
				||
				null == propertyNode
		) { return new String[0]; }

		NamedNode experimentsNode = masterModel.fileNodeToExperimentsNode(propertyNode);

		if (null == experimentsNode) { return new String[0]; }
		
		// Converts the one-based spinner value to a list index; an index below 0 returns an empty
		// array.
		int expID = getSubsetViewExpID() - 1;

		List<NamedNode> groupNodes = experimentsNode.getChildren();
		if (
				null == groupNodes
				||
				0 == groupNodes.size()
				||
				expID < 0
		) { return new String[0]; }
		
		ArrayList<String> projects = new ArrayList<String>(64);
		
		List<NamedNode> expNodes = null;
		NamedNode expNode = null;
		
		for (NamedNode aGroupNode : groupNodes) {
			expNodes = aGroupNode.getChildren();
			if (
					null == expNodes
					||
					expNodes.size() == 0
					||
					expID >= expNodes.size()
			) { continue; }
			
			expNode = expNodes.get(expID);

			String aliasName =
					PythonExperimentalDataWriter.toSubsetAliasName(
							masterModel.getProjectName(expNode)
					);
			
			if (
					null == aliasName
					||
					! isDefinedExperiment(expNode)
			) { continue; }
			
			projects.add(aliasName);
		}
		
		return projects.toArray(new String[projects.size()]);
	}
	
	/**
	 * The cached nodes must be refreshed before buildPanel, because the rebuilt panel reads
	 * sosNode.
	 */
	public void setPropertyNode(NamedNode value) {
		super.setPropertyNode(value);

		updateCachedNodes();
		
		buildPanel();
	}
	
	/**
	 * The series list name lives only as the button's text.
	 */
	public void setSosName(final String value) { sosNameButton.setText(value); }
	
	public String getSosName() { return sosNameButton.getText(); }
	
	public void setSeriesType(final String value) {
		seriesTypeChooser.setSelectedItem(value);
	}
	
	public String getSeriesType() {
		return (String)seriesTypeChooser.getSelectedItem();
	}

	public void clearSeriesTypeChooser() {
		seriesTypeChooser.removeAllItems();
	}

	public void addSeriesTypeChooser(final String value) {
		seriesTypeChooser.addItem(value);
	}

	public void setValueUnits(final String value) {
		valueUnitsChooser.setSelectedItem(value);
	}
	
	public String getValueUnits() {
		return (String)valueUnitsChooser.getSelectedItem();
	}

	public void clearValueUnitsChooser() {
		valueUnitsChooser.removeAllItems();
	}

	public void addValueUnitsChooser(final String value) {
		valueUnitsChooser.addItem(value);
	}

	public void setSeriesSubType(final String value) {
		seriesSubTypeChooser.setSelectedItem(value);
	}
	
	public String getSeriesSubType() {
		return (String)seriesSubTypeChooser.getSelectedItem();
	}

	public void clearSeriesSubTypeChooser() {
		seriesSubTypeChooser.removeAllItems();
	}

	public void addSeriesSubTypeChooser(final String value) {
		seriesSubTypeChooser.addItem(value);
	}

	public void setUseSubsetView(final boolean value) {
		useSubsetView.setSelected(value);
	}
	
	public boolean isUseSubsetView() {
		if (null == useSubsetView) { return false; }
		return useSubsetView.isSelected();
	}
	
	public void setSubsetViewName(final String value) {
		subsetViewName.setText(value);
	}
	
	public String getSubsetViewName() {
		return subsetViewName.getText();
	}
	
	/**
	 * Values outside 1 to the nested panel's button count are ignored and leave the spinner
	 * unchanged. For example, with 4 buttons, 5 is dropped.
	 */
	public void setSubsetViewExpID(final int value) {
		if (

				null == expSeriesListPanel
				||
				( 
						value < 1
						||
						value > expSeriesListPanel.buttonsLength()
				)
		) { return; }
		
		subsetViewExpID.setValue(Integer.valueOf(value));

	}
	
	/**
	 * Falls back to 1 when the spinner or its number is missing.
	 */
	public int getSubsetViewExpID() {
		if (null == subsetViewExpID) { return 1; }
		
		SpinnerNumberModel model = (SpinnerNumberModel) subsetViewExpID.getModel();
		
		if (
				null != model
				&&
				null != model.getNumber()
		) {
			return model.getNumber().intValue();
		}
		
		return 1;
	}
	
	/**
	 * Keeps the nested panel's sizes in step with this panel's.
	 */
	public void setBoxSize(final Dimension value) {
		super.setBoxSize(value);

		updateDimensions();
	}
	
	public void setLabelSize(final Dimension value) {
		super.setLabelSize(value);
		
		updateDimensions();
	}

	/**
	 * A replacement nested panel is rewired to this parent and to the current node before its
	 * sizes are synced.
	 */
	public void setExpSeriesListPanel(ExpSeriesListPanel value) {
		expSeriesListPanel = value;
		if (null != expSeriesListPanel) {
			expSeriesListPanel.setParentPanel(this);
			
			if (null != sosNode) {
				expSeriesListPanel.setPropertyNode(sosNode);
			}
		}

		updateDimensions();
	}
	public ExpSeriesListPanel getExpSeriesListPanel() { return expSeriesListPanel; }
	
	public void setGroupNode(NamedNode value) {
		groupNode = null;
	}
	
	public void setUseAveragePosition(final boolean value) {
		if (null != useAveragePosition) { useAveragePosition.setSelected(value); }
	}
	
	public boolean isUseAveragePosition() {
		if (null != useAveragePosition) { return useAveragePosition.isSelected(); }
		return false;
	}

	/**
	 * Ignored while listenerMuted is set during updateContainer. Any other item event marks the
	 * panel modified and revalidates against widget values.
	 */
	public void itemStateChanged(final ItemEvent itemEvent) {
		if (listenerMuted || null == itemEvent) { return; }
		
		Object source = itemEvent.getSource();

		if (
				source == seriesTypeChooser
				||
				source == seriesSubTypeChooser
		) {
			seriesTypeChanged(source == seriesTypeChooser);
		}

		// With subset view off, the name and ID fields are disabled, but their values are kept.
		if (
				source == useSubsetView
		) {
			boolean isEnabled = useSubsetView.isSelected();

			subsetViewName.setEnabled(isEnabled);
			subsetViewExpID.setEnabled(isEnabled);
		}

		setModified(true);

		identifyBadSettings(false);
	}
	
	/**
	 * Spinner changes only revalidate; they do not mark the panel modified.
	 */
	public void stateChanged(ChangeEvent changeEvent) {
		if (listenerMuted || null == changeEvent) { return; }
		
		
		identifyBadSettings(false);
	}
	
	/**
	 * Resets the red highlights set by identifyBadSettings, including those in the nested panel.
	 */
	public void clearSettingsMarkups() {
		if (
				null == useSubsetView
				||
				null == subsetViewName
				||
				null == expSeriesListPanel
		) { return; }
		
		expSeriesListPanel.clearSettingsMarkups();

		useSubsetView.setForeground(Color.black);
		setTextForground(subsetViewExpID, Color.black);
		
	}
	
	/**
	 * The no-argument form validates stored node values, not widget values.
	 */
	public String identifyBadSettings() { return identifyBadSettings(true); }
	/**
	 * Returns an HTML report, or null when nothing is wrong. With usePropertyNode and a cached
	 * node, the stored values are checked, with the stored zero-based ID made one-based; otherwise
	 * the widgets are checked. Offending widgets turn red.
	 */
	public String identifyBadSettings(boolean usePropertyNode) {
		clearSettingsMarkups();
		
		if (
				null == useSubsetView
				||
				null == subsetViewName
				||
				null == expSeriesListPanel
		) { return null; }
			
		boolean badSettings = false;

		final StringBuilder details = new StringBuilder();

		details.append("<html><b>Problem with SeriesOfSeries Properties</b><br><br>");

		String buff = expSeriesListPanel.identifyBadSettings(usePropertyNode);
		if (null != buff) {
			badSettings = true;
			details.append(buff);
		}

		boolean usingSubsetView = false;
		String subsetName = null;
		int subsetID = 1;
		
		if (
				usePropertyNode
				&&
				null != sosNode
		) {
			usingSubsetView = sosNode.getBooleanMetaData("useSubsetView", true);
			subsetName = (String)sosNode.getProperty("subsetViewName");
            Integer expID = (Integer)sosNode.getProperty("subsetViewExpID");
            if (null != expID) {
            	subsetID = 1 + expID.intValue();
            }
		} else {
			usingSubsetView = isUseSubsetView();
			subsetName = getSubsetViewName();
			subsetID = getSubsetViewExpID();
		}
		
		if (usingSubsetView) {
			if (
					null == subsetName
					||
					0 == subsetName.length()
			) {
				badSettings = true;
				useSubsetView.setForeground(Color.red);
				details.append("Missing or Invalid name for 'Show Subset in View'<br>");
			}
			
			
			// maxExpID becomes the smallest positive child count among the selected display
			// series' group nodes, or stays -1 if none has children.
			int maxExpID = -1;

			int size = expSeriesListPanel.buttonsLength();
			
			for (int i = 0 ; i < size ; i++) {
				
				String groupName = expSeriesListPanel.getSeriesButtonText(i);

				NamedNode groupNode = null;
				
				if (
						null != groupName
						&&
						expSeriesListPanel.isDisplaySeriesSelected(i)
				) {
					groupNode = masterModel.getGroupNode(groupName, studyNode);
				}
		    
				int childCount = 0;

				if (null != groupNode) {
					childCount = groupNode.getChildCount();
				}
                // Keeps the minimum. Example: selected groups with 5 and 3 children give maxExpID
                // 3, so an ID of 4 is flagged.
                if (
                		childCount > 0
                		&&
                		(-1 == maxExpID || childCount < maxExpID)
                ) {
                	maxExpID = childCount;
                }

			}
			
			// With maxExpID at -1, every ID from 0 upward exceeds it and is flagged.
			if (
					subsetID < 0
					||
					subsetID > maxExpID
			){
				badSettings = true;
				setTextForground(subsetViewExpID, Color.red);
				details.append("Invalid value for 'Using ExpID' set to: " +subsetID+"<br>");
				details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
						"Value must be &gt; 0 and &lt; "+maxExpID+"<br><br>");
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
		} else {
			return null;
		}
	}
	
	/**
	 * Settings count as OK when there is no report. Otherwise the report is shown with Fix and
	 * Ignore options, Fix as the default, and the method returns the inverse of questionReturnsOK.
	 */
	public boolean checkSettingsOK() {
			
		String text = identifyBadSettings();
		if (null == text) { return true; }
		
		final String title = "Missing/Invalid Properties";
		final String[] options = new String[] {
				"Fix",
				"Ignore"
		};
		
		final Dimension compSize = new Dimension(500, 240);
		
		if (AGuiBox.questionReturnsOK(text, title, options, "Fix", null, true, 25, compSize)) { return false; }
		else {return true; }
	}

}
