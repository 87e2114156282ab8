/*
 * A Swing panel base that sets up a study computed from a series of experiments: the user picks a
 * series sub-type, and the panel adapts its labels, data button texts, layout and model panel to
 * it. seriesSubTypeChanged derives a key from the series type and sub-type, then looks up default
 * button texts and a ModelPanel class in maps that initMaps fills. updateCachedNodes walks the
 * study tree from the property node to find or create the series list node (sosNode) and a table
 * node for it. The import and export methods read and write the sub-type and output file on that
 * table node, so updateCachedNodes must run first. The chooser, dataLabel, t0_Label and dataButton
 * belong to subclasses and must exist before a sub-type change is handled.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.actions.FileChooserAction;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;
import gov.nih.dgarrett.jecand.script.PythonProfileTableWriter;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Subclasses supply the layout, the data button actions, the first experiment node and project
 * export; this class holds the shared state and the sub-type logic.
 */
public abstract class DerivedValueStudyPanel extends 
StudyConfigurationPanel
implements ConfirmSettings, ItemListener, WithGroupNode {
	protected boolean showConfigFile = true;
	protected boolean showSosList = false;
	
	protected JLabel sosListLabel = new JLabel("Series List Name");
	protected JLabel sosListName = new JLabel("Undefined");
	protected JTextField comment = new JTextField();
	
	protected JLabel seriesTypeLabel = new JLabel("Series Type");
	protected JLabel seriesTypeValue = new JLabel("Undefined");
	/**
	 * Stays null until a subclass creates it, yet the sub-type getters and setters use it
	 * unchecked, so it must exist before they are called.
	 */
	protected FixedWidthComboBox seriesSubTypeChooser = null;
	
	/**
	 * Cleared and rebuilt by updateCachedNodes; sosNode is not cleared there, so it keeps its
	 * value across calls.
	 */
	protected NamedNode studyNode = null;
	protected NamedNode tableNode = null;
	protected NamedNode linkedNode = null;
	/**
	 * When true, updateCachedNodes finds or creates sosNode under the Graphics/Linked node of the
	 * study.
	 */
	protected boolean sosNodeIsTopLevel = true;
	protected NamedNode sosNode = null;
	
	/**
	 * Keyed by sub-type only, so the time and two-point forms of a sub-type share their labels.
	 */
	protected HashMap<String, String> refLabelMap = new HashMap<String, String>();
	protected HashMap<String, String> testLabelMap = new HashMap<String, String>();
	
	/**
	 * seriesSubTypeChanged compares these flags before and after a change and calls buildPanel
	 * only if one of them flipped.
	 */
	protected boolean show2Columns = true;
	protected boolean show2Rows = true;
	protected JLabel refLabel       = new JLabel("Reference");
	protected JLabel testLabel      = new JLabel("Test");
	
	/**
	 * Null until a subclass builds them; seriesSubTypeChanged writes to both labels without a null
	 * check.
	 */
	protected JLabel dataLabel = null;
	protected JLabel t0_Label = null;
	
	protected JButton[] dataButton = null;
	
	protected JLabel   timeLabel = new JLabel("delta T = t2 - t1");
	
	/**
	 * Keyed by series2Key(type, subType); entry i is the default text for dataButton[i].
	 */
	protected HashMap<String, String[]> dataTextMap = new HashMap<String, String[]>();
	
	protected JLabel outFileLabel = new JLabel("Not Set");
	/**
	 * A null outFile means the label shows the default name taken from the model panel's
	 * definition file.
	 */
	protected File   outFile = null;
	protected JButton modelButton = new JButton("Click to Set");
	/**
	 * Maps a series key to the ModelPanel class to create when that key becomes current.
	 */
	protected HashMap<String, Class> modelClassMap = new HashMap<String, Class>();
	/**
	 * Stays in place until the current series key maps to a different panel class.
	 */
	protected ModelPanel modelPanel = new GenericSeriesModelPanel();
	
	
	
	public DerivedValueStudyPanel() {
		this(BoxLayout.Y_AXIS, (NamedNode) null, true);
	}
	public DerivedValueStudyPanel(boolean sosIsTopLevel) {
		this(BoxLayout.Y_AXIS, (NamedNode) null, sosIsTopLevel);
	}
	
	public DerivedValueStudyPanel(int axis) {
		this(axis, (NamedNode) null, true);
	}
	
	public DerivedValueStudyPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode, true);
	}

	/**
	 * Every other constructor delegates here.
	 */
	public DerivedValueStudyPanel(int axis, NamedNode propertyNode, boolean sosIsTopLevel) {
		super(axis, propertyNode);
		
		// This calls the abstract updateContainer while the subclass's field initializers have not
		// yet run, so overrides must cope with unset fields; the maps here are still empty at this
		// point.
		setSosNodeIsTopLevel(sosIsTopLevel);
		
		boxSize = new Dimension(600, 16);
		initMaps();
	}	
	//end constructor

	public String seriesKey() {
		// The same key indexes dataTextMap and modelClassMap.
		return PythonProfileTableWriter.series2Key(getSeriesType(), getSeriesSubType());
	}
	
	protected void initMaps() {
		String[] twoPoint = {"Dia_t1","Dia_t2", "Para_t1", "Para_t2"};
		String[] time = {"Dia", "Para"};
		
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.PRE), time);
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.PRE), twoPoint);
		
		// Assigning a new array leaves the one already stored under the PRE key unchanged; the
		// three rate keys below share this single instance.
		twoPoint = new String[]{"Exp_t1", "Exp_t2"};
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T1), twoPoint);
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T2), twoPoint);
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T1P), twoPoint);
		
		time = new String[] {"Ref", "Test"};
		// Delta R2 in two-point form needs four buttons: a t1/t2 pair for the reference and
		// another for the test.
		twoPoint = new String[]{"Ref_t1", "Ref_t2", "Test_t1", "Test_t2"};
		
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.DELTA_R2), time);
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.DELTA_R2), twoPoint);

		time = new String[] {"Dia", "Para"};
		twoPoint = new String[]{"Dia_t1","Dia_t2", "Para_t1", "Para_t2"};
		
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.PRE), time);
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.PRE), twoPoint);
		
		twoPoint = new String[] {"Reference", "Attenuated"};
		dataTextMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.ARTSY), twoPoint);

		
		// Sub-types with no entry here, such as GENERIC, keep whatever model panel is current.
		modelClassMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.PRE), TwoPointPreModelPanel.class);
		
		modelClassMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T1), TwoPointRateModelPanel.class);
		modelClassMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T2), TwoPointRateModelPanel.class);
		modelClassMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T1P), TwoPointRateModelPanel.class);
		
		modelClassMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.DELTA_R2), TwoPointDeltaRateModelPanel.class);
		modelClassMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.ARTSY), ArtsyModelPanel.class);
		
		modelClassMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.PRE), MultiPointPreModelPanel.class);
		modelClassMap.put(PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TIME, ExpSeriesStudyPanel.DELTA_R2), MultiPointDeltaRateModelPanel.class);
		
		// A sub-type missing from these maps leaves the ref and test labels unchanged.
		refLabelMap.put(ExpSeriesStudyPanel.PRE,      "Diagmagnetic");
		refLabelMap.put(ExpSeriesStudyPanel.RATE_T1,  "Test");
		refLabelMap.put(ExpSeriesStudyPanel.RATE_T2,  "Test");
		refLabelMap.put(ExpSeriesStudyPanel.RATE_T1P, "Test");
		refLabelMap.put(ExpSeriesStudyPanel.DELTA_R2, "Reference");
		refLabelMap.put(ExpSeriesStudyPanel.ARTSY,    "Reference");
		
		testLabelMap.put(ExpSeriesStudyPanel.PRE,      "Paramagnetic");
		testLabelMap.put(ExpSeriesStudyPanel.RATE_T1,  "Test");
		testLabelMap.put(ExpSeriesStudyPanel.RATE_T2,  "Test");
		testLabelMap.put(ExpSeriesStudyPanel.RATE_T1P, "Test");
		testLabelMap.put(ExpSeriesStudyPanel.DELTA_R2, "Test");
		testLabelMap.put(ExpSeriesStudyPanel.ARTSY,    "Attenuated");
	}
	// end initMaps
	
	protected void updateModelDefFileName() {
		// Without a series list node there is no name to build a table file name from.
		if (null == modelPanel || null == sosNode) {return;};
		
		NamedNode firstExp = firstExpNode();
		String tableType = getTableType();
		String fileName = ExpSeriesStudyPanel.bestTableName(firstExp, tableType, null, sosNode.getName(), masterModel);
		
		if (null != fileName) {
			modelPanel.setDefFileName(fileName);
		}
		// An output file the user chose explicitly takes precedence over this default label.
		if (null == outFile) {
			outFileLabel.setText(null != fileName ? "./" + fileName : "Not Set");
		}

	}
	// end updateModelDefFileName()
	
	protected void seriesSubTypeChanged() {
		seriesSubTypeChanged(false);
	}
	/**
	 * Needs a selected sub-type, because equals is called on it. updateButtonText forces the
	 * default texts onto the data buttons, replacing any text they already hold.
	 */
	protected void seriesSubTypeChanged(boolean updateButtonText) {
		String    text = null;
		
		String seriesType    = getSeriesType();
		String seriesSubType = getSeriesSubType();
		
		if (seriesSubType.equals(ExpSeriesStudyPanel.ARTSY)) {
			timeLabel.setText("Dephase Time");
			
			t0_Label.setText("Experiments");
			dataLabel.setText("NMR Data");
		} else {
			timeLabel.setText("delta T = t2 - t1");
			dataLabel.setText("NMR Data Exps");
			
			t0_Label.setText("At Time(t1)");
		}
		
		text =refLabelMap.get(seriesSubType);
		if (null != text) {setRefLabel(text);}
		
		text =testLabelMap.get(seriesSubType);
		if (null != text) {setTestLabel(text);}
		
		// Keep the old layout flags so the rebuild at the end runs only when the layout really
		// changes.
		boolean curShow2Rows = show2Rows;
		boolean curShow2Columns = show2Columns;
		
		show2Rows = true;
		show2Columns = true;
		
		// The rate sub-types drop the second column and ARTSY drops the second row; all other
		// sub-types show both.
		if (seriesSubType.equals(ExpSeriesStudyPanel.RATE_T1) ||
				seriesSubType.equals(ExpSeriesStudyPanel.RATE_T2) || 
				seriesSubType.equals(ExpSeriesStudyPanel.RATE_T1P)) {
			show2Columns = false;			
		} else if (seriesSubType.equals(ExpSeriesStudyPanel.ARTSY)) {
			show2Rows = false;
		}
	
		String seriesKey = PythonProfileTableWriter.series2Key(seriesType, seriesSubType);
		String[] buttonTexts = dataTextMap.get(seriesKey);

		// Texts are applied only when there are at least as many buttons as texts; for example,
		// TWOPOINT/DELTA_R2 has four texts and needs four buttons.
		if (null != buttonTexts && null != dataButton && buttonTexts.length <= dataButton.length) {
			for (int i=0; i<buttonTexts.length; i++) {
				text = dataButton[i].getText();
				// Text the user has already set is kept unless the update is forced; importSeries
				// passes false, while a chooser change passes true.
				if (updateButtonText || null == text || 0 == text.length() || text.equals("Click to Set")) {
					dataButton[i].setText(buttonTexts[i]);
				}
			}
		}
		
		Class modelClass = modelClassMap.get(seriesKey);

		// When the class is the same, the current panel and the values entered in it are kept.
		Class oldClass = null == modelPanel ? null : modelPanel.getClass();
		
		if (null != modelClass && modelClass != oldClass) {
			// The new panel gets the same nodes and study name that updateCachedNodes gives the
			// old one.
			modelPanel = (ModelPanel) ObjectFactory.newInstance(modelClass);
			modelPanel.setPropertyNode(tableNode);
			modelPanel.setLinkedNode(sosNode);
			modelPanel.setMasterModel(masterModel);
			modelPanel.setStudyValue(getStudyName());
			
			modelButton.setText(modelPanel.getModelTypeName());
			// The model button action already in place is reused and pointed at the new panel, and
			// its title is updated.
			updateModelButtonAction();
			
		}
		
		// This runs even when the panel was not replaced, so the model name, definition file name
		// and series key always follow the current key.
		if (null != modelPanel) {
			modelPanel.setModelValue(PythonProfileTableWriter.getSeriesModelName(seriesKey));
			updateModelDefFileName();
			modelPanel.setSeriesKey(seriesKey);
		}
		
		if (show2Rows != curShow2Rows || show2Columns != curShow2Columns) {
			buildPanel();
		}
		
	}
	// end seriesSubTypeChanged()
	
	protected void setDefaultActions() {
		FileChooserAction chooserAction = studyFileChooser("Startup File", configFileField);
		configFileButton.setAction(chooserAction);
	}
	
	/**
	 * The type metadata is set only when it is absent or empty; an existing value is left as is.
	 */
	protected void updateAssignerNode(NamedNode assignerNode) {
		if (null == assignerNode) {return;};
		
		String type = (String) assignerNode.getMetaData("type");
		
		if (null != type && type.length() > 0) {return;};
		
		assignerNode.putMetaData("type", "15N-HSQC-NoNew");
	}
	// end updateAssignerNode()

	protected abstract void updateDataButtonActions();
	
	/**
	 * For example, /data/run1/out.txt is shown as "run1/out.txt", while a bare out.txt with no
	 * parent is shown as "out.txt".
	 */
	protected void updateOutFileLabel() {
		if (null == outFile) {
			String modelDefFileName = null;
			if (null != modelPanel) {modelDefFileName = modelPanel.getDefFileName();};
			
			if (null != modelDefFileName) {
				outFileLabel.setText("./" + modelDefFileName);
			} else {
				outFileLabel.setText("Not Set");
			}
			return;
		}
		
		String parentName = null;
		
		File fileParent = outFile.getParentFile();
		
		if (null != fileParent) {
			parentName = fileParent.getName();
		}
		
		if (null != parentName) {
			outFileLabel.setText(parentName + "/" + outFile.getName());
		} else {
			outFileLabel.setText(outFile.getName());
		}
	}
	// updateOutFileLabel()

	protected abstract void addPropertyComponents();
	
	protected abstract void updateButtonActions();
	
	/**
	 * The first call creates a ShowPanel action; later calls only point that action at the current
	 * model panel and reset its title.
	 */
	protected void updateModelButtonAction() {
		if (null == modelButton || null == modelPanel) {return;};
		
		Action action = modelButton.getAction();
		
		modelButton.setEnabled(true);
		
		if (null ==  action) {
			ShowPanel showPanel = new ShowPanel(modelButton.getText());
			showPanel.setPanel(modelPanel);
			modelButton.setAction(showPanel);
			showPanel.setCheckPanelForErrors(true);
			showPanel.setErrorTitle("Missing/Invalid Model Properties");
			// When the dialog is confirmed, the output file and name are taken from the model
			// panel that fired the event, and the label and button are refreshed.
			showPanel.setOkAction(new AbstractAction() {
				public void actionPerformed(ActionEvent actionEvent) {
					identifyBadSettings(false);
					Object source = actionEvent.getSource();
					if (source instanceof ModelPanel) {
						outFile = ((ModelPanel) source).getOutFile();
						updateOutFileLabel();
						
						String modelName = ((ModelPanel) source).getModelTypeName();
						
						modelButton.setText(modelName);
					}
				}
			});
			
			action = showPanel;
		} // end if
		
		// An action of any other type set on the button is left untouched.
		if (action instanceof ShowPanel) {
			ShowPanel showPanel = (ShowPanel) action;
			showPanel.setPanel(modelPanel);
			String modelName = modelPanel.getModelTypeName();
			if (null != modelName) {
				showPanel.setTitle("Formatting " + modelName);
			} else {
				showPanel.setTitle("Formatting Unknown Model");
			}
			
			if (null != masterModel) {showPanel.setMasterModel(masterModel);};
		}
	}
	// end updateModelButtonAction()
	
	protected void updateCachedNodes() {
		// sosNode is not reset here, so it is looked up or created only while it is null.
		studyNode = null;
		tableNode = null;
		linkedNode = null;
		
		if (null == propertyNode) {return;};
		
		studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		
		if (null == studyNode) {return;};
		
		NamedNode propertiesNode =  studyNode.getChildWithName("Properties");
		
		if (null == propertiesNode) {return;};
		
		NamedNode graphicsNode = propertiesNode.getChildWithName("Graphics");
		
		if (null == graphicsNode) {return;};
		
		linkedNode = graphicsNode.getChildWithName("Linked");
		
		// The series list name comes from the Properties metadata and defaults to "mySeries" when
		// it is missing or empty.
		if (null == sosNode && null != linkedNode && sosNodeIsTopLevel) {
			String sosName = (String) propertiesNode.getMetaData("seriesListName");
			if (null == sosName || 0 == sosName.length()) {sosName = "mySeries";};
			
			
			sosNode = linkedNode.getChildWithName(sosName);
			
			if (null == sosNode) {
				// Lookups here add missing nodes to the tree through the master model, so calling
				// this changes the tree.
				sosNode = linkedNode.createNamedNode(masterModel, sosName, ParentNode_V1.class);
			}
			
			if (null != sosNode && null != modelPanel) {modelPanel.setLinkedNode(sosNode);};
		}
		
		if (null == propertiesNode) {return;};
		
		String tableType = getTableType();
		
		// getTableType returns null until sosNode is set and carries a tableType, and then no
		// table node is built.
		if (null == tableType) {return;};
		
		String groupName = null;
		
		
		// The table node sits at Properties/<tableType>/<series list name>; each missing level is
		// created.
		NamedNode tableParentNode = propertiesNode.getChildWithName(tableType);
		
		if (null == tableParentNode) {
			tableParentNode = propertiesNode.createNamedNode(masterModel, tableType, ParentNode_V1.class);
		}
		
		if (null != sosNode) {groupName = sosNode.getName();};
		
		if (null == tableNode && null != groupName) {
			tableNode = tableParentNode.getChildWithName(groupName);
			if (null == tableNode) {
				tableNode = tableParentNode.createNamedNode(masterModel, groupName, ParentNode_V1.class);
			}
		}
		
		// Hands the fresh table node to the current panel; a panel swapped in later is wired in
		// seriesSubTypeChanged instead.
		if (null != modelPanel) {
			modelPanel.setPropertyNode(tableNode);
			modelPanel.setMasterModel(masterModel);
			modelPanel.setStudyValue(getStudyName());
		}
	}
	// end updateCachedNodes()
	
	public abstract void updateContainer();

	protected void importConfigFile() {
		if (null == propertyNode) {return;};
		
		configFileField.setText(studyFileText(propertyNode));
	}
	// end importConfigFile()

	protected void exportConfigFile() {
		if (null == propertyNode) {return;};
		
		setStudyFile(propertyNode, configFileField.getText());
	}
	// end exportConfigFile()
	
	protected void importSeries() {
		// If the stored sub-type is missing, the sub-type falls back to GENERIC. The update that
		// follows runs unforced, so button texts already set are kept.
		if (null == tableNode) {return;};
		
		String value = (String) tableNode.getProperty("seriesSubType");
		
		if (null != value) {
			setSeriesSubType(value);
		} else {
			setSeriesSubType(ExpSeriesStudyPanel.GENERIC);
		}
		seriesSubTypeChanged();
		
	}
	// end importSeries()
	
	protected void importOutFile() {
		// Without a fileName property, outFile keeps its old value, but the label is still
		// refreshed.
		if (null == tableNode) {return;};
		
		NamedNode outFileNode = tableNode.getChildWithName("outFile");
		
		if (null != outFileNode) { 
			String path = (String) outFileNode.getProperty("path");
			String fileName = (String) outFileNode.getProperty("fileName");
			
			if (null != fileName) {
				if (null != path) {
					outFile = new File(path, fileName);
				} else {
					outFile = new File(fileName);
				}
			}
			
			updateOutFileLabel();
		}
	}
	// end importOutFile()
	
	protected void exportSeries() {
		// Both type and sub-type are written, but importSeries reads back only the sub-type.
		if (null == tableNode) {return;};
		
		tableNode.setProperty(masterModel, "seriesType", getSeriesType());
		tableNode.setProperty(masterModel, "seriesSubType", getSeriesSubType());
	}
	// end exportSeries()
	
	protected abstract void exportProjects();
	
	protected abstract NamedNode firstExpNode();
	

	public void setGroupNode(NamedNode value) {
		super.setGroupNode(value);
		updateModelDefFileName();
	}
	
	public NamedNode getLinkedNode() {
		return linkedNode;
	}
	
	/**
	 * Null when no series list node is set yet.
	 */
	public String getTableType() {
		if (null == sosNode) {return null;};
		
		return (String) sosNode.getProperty("tableType");
	}
	
	/**
	 * Every change calls updateContainer, including the call from the constructor.
	 */
	public void setSosNodeIsTopLevel(boolean value) {
		sosNodeIsTopLevel = value;
		updateContainer();
	}
	/**
	 * The getter for the flag, despite sharing its name with the setter.
	 */
	public boolean setSosNodeIsTopLevel() {
		return sosNodeIsTopLevel;
	}
	/**
	 * The series list node also goes to the model panel, and the default output file label is
	 * recomputed from it.
	 */
	public void setSosNode(NamedNode value) {
		sosNode = value;
		if (null != sosNode && null != modelPanel) {modelPanel.setLinkedNode(sosNode);};
		updateModelDefFileName();
		updateContainer();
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
	
	public String getSeriesType() {
		return seriesTypeValue.getText();
	}
	
	public void setSeriesSubType(String value) {
		seriesSubTypeChooser.setSelectedItem(value);
	}
	
	public String getSeriesSubType() {
		return (String) seriesSubTypeChooser.getSelectedItem();
	}
	
	public void clearSeriesSubTypeChooser() {
		seriesSubTypeChooser.removeAllItems();
	}
	
	public void addSeriesSubTypeChooser(String value) {
		seriesSubTypeChooser.addItem(value);
	}
	
	/**
	 * Button actions and the model panel's master model and study name are refreshed from the new
	 * master model.
	 */
	public void setMasterModel(MasterModel value) {
		super.setMasterModel(value);
		updateButtonActions();
		if (null != modelPanel) {
			updateModelDefFileName();
			modelPanel.setMasterModel(masterModel);
			modelPanel.setStudyValue(getStudyName());
		}
	}
	
	public void setRefLabel(String value) {
		// A null label is shown as the text "Null" rather than as empty.
		if (null == value) {value = "Null";}
		refLabel.setText(value);
	}
	
	public String getRefLabel() {
		return refLabel.getText();
	}
	
	public void setTestLabel(String value) {
		if (null == value) {value = "Null";}
		testLabel.setText(value);
	}
	
	public String getTestLabel() {
		return testLabel.getText();
	}
	
	
	/**
	 * Updates the panel when the series sub type chooser changes and
	 * marks the settings as modified.
	 * 
	 * @param  itemEvent
	 */
	public void itemStateChanged(ItemEvent itemEvent) {
		// A JComboBox fires item events for both the deselected and the selected item, so one
		// change can run seriesSubTypeChanged twice. Item events from any source mark the settings
		// as modified.
		if (listenerMuted || null == itemEvent || null == seriesSubTypeChooser) {return;};
		
		Object source = itemEvent.getSource();
		
		if (source == seriesSubTypeChooser) {
			seriesSubTypeChanged(true);
		}
		
		setModified(true);
		
	}
	// end itemStateChanged()
	
	public void clearSettingsMarkups() {
		// Brings every data button back to black text, dropping any colour used to flag a setting.
		if (null == dataButton) {return;};
		
		for (JButton button:dataButton) {
			button.setForeground(Color.black);
		}
	}
	
	public String identifyBadSettings() {
		return identifyBadSettings(true);
	}
	
	/**
	 * With no problems found it returns true at once; otherwise "Fix" returns false so the caller
	 * stops, and "Ignore" returns true.
	 */
	public boolean checkSettingsOK() {
		String text = identifyBadSettings(true);
		
		if (null == text) {return true;};
		
		String title = "Missing/Invalid Properties";
		String[] options = {"Fix", "Ignore"};
		
		Dimension compSize = new Dimension(500, 240); 
		
		if (AGuiBox.questionReturnsOK(text, title, options, "Fix", null, true, 25, compSize)) {
			return false; // in this case, 'Ok' means bad settings
		}
		return true;  // in this case, 'Ignore' means ignore bad settings
	}
	// end checkSettingsOK()
}
