/*
 * Manages a two-point study built on two rate tables, kept as children of the study's
 * Properties/Rate Tables node and named from seriesList. The subtype chooser switches the pair
 * between refRate/testRate (DELTA_R2) and diaRate/paraRate (PRE). seriesSubTypeChanged deletes the
 * old pair's nodes, and updateCachedNodes then finds or creates the new ones and rebinds the two
 * rate model panels and their buttons. seriesList, rateNode, rateModelPanel and rateModelButtons
 * correspond by index: 0 is the ref or dia series and 1 is the test or para series. The export
 * methods write series names, project lists and delta times onto those nodes, and importModel
 * reads the delta times back into the fields.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.graphics.FixedWidthComboBox;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.graphics.tree.WithGroupNode;
import gov.nih.dgarrett.jecand.script.PythonProfileTableWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;

public class TwoPointDeltaRateStudy extends TwoPointDerivedStudy implements ItemListener, WithGroupNode {


	/**
	 * Names of the two rate table nodes; it starts as the DELTA_R2 pair and is swapped for a new
	 * array by seriesSubTypeChanged.
	 */
	protected String[] seriesList = {"refRate", "testRate"};
	
	/**
	 * Cached rate table nodes, filled by updateCachedNodes in the same order as seriesList.
	 */
	protected NamedNode[] rateNode = new NamedNode[2];
	
	/**
	 * One model panel per rate table, bound to rateNode[i] by updateCachedNodes.
	 */
	protected ModelPanel rateModelPanel[] = {new TwoPointRateModelPanel(), new TwoPointRateModelPanel()};
	
	public TwoPointDeltaRateStudy() {
		this(BoxLayout.Y_AXIS, (NamedNode)null, true);
	}
	
	public TwoPointDeltaRateStudy(boolean sosIsTopLevel) {
		this(BoxLayout.Y_AXIS, (NamedNode)null, sosIsTopLevel);
	}
	
	public TwoPointDeltaRateStudy(int axis) {
		this(axis, (NamedNode)null, true);
	}
	
	public TwoPointDeltaRateStudy(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode, true);
	}
	
	/**
	 * The buttons and chooser are assigned after the superclass constructor, so the DELTA_R2
	 * subtype is only selected once they exist; updateContainer and initPropertyPanelNodes then
	 * run against the finished fields.
	 */
	public TwoPointDeltaRateStudy(int axis, NamedNode propertyNode, boolean sosIsTopLevel) {
		super(axis, propertyNode, sosIsTopLevel);
		
		rateModelButtons = new JButton[]{new JButton("Two-Point Rate"), new JButton("Two-Point Rate")};

		seriesSubTypeChooser = new FixedWidthComboBox(10, new String[] {ExpSeriesStudyPanel.PRE, ExpSeriesStudyPanel.DELTA_R2});
		seriesSubTypeChooser.addItemListener(this);
		setSeriesSubType(ExpSeriesStudyPanel.DELTA_R2);
		
		updateContainer();
		initPropertyPanelNodes();
		
	}
	

	/**
	 * Finds or creates the Rate Tables node, then one child per seriesList name, and points each
	 * rate model panel and button at its node. With no property node, study node or Properties
	 * node it returns before changing anything.
	 */
	protected void updateCachedNodes() {
		super.updateCachedNodes();
		
		if (null==propertyNode || null==seriesList || seriesList.length<2)
			return;
		
		NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
		if (null==studyNode)
			return;
		NamedNode propertiesNode = studyNode.getChildWithName("Properties");
		if (null==propertiesNode)
			return;
		NamedNode rateTablesNode = propertiesNode.getChildWithName("Rate Tables");
		if (null==rateTablesNode)
			rateTablesNode = propertiesNode.createNamedNode(masterModel, "Rate Tables", ParentNode_V1.class);
		ParentNode_V1 aParent = (ParentNode_V1)rateTablesNode;
		// The child type mapping is added only when absent, so an existing mapping is left
		// untouched.
		String childType = aParent.getChildType("AssignedRateTable");
		if (null == childType) {
			aParent.putChildType("AssignedRateTable", "SingleExponentialRateNode");
		}
		
		if (null==seriesList[0] || null==seriesList[1])
			return;
		if (null==rateNode)
			rateNode = new NamedNode[] {null, null};
		
		for (int i=0; i<rateNode.length; i++) {
			rateNode[i] = rateTablesNode.getChildWithName(seriesList[i]);
			// A newly created table is tagged as an assigned two-point RATE_T2 table; an existing
			// node keeps whatever properties it already stores.
			if (null == rateNode[i]) {
				rateNode[i] = rateTablesNode.createNamedNode(masterModel, seriesList[i], ParentNode_V1.class);
				rateNode[i].putMetaData("type", "AssignedRateTable");
				rateNode[i].setProperty(masterModel, "type", "AssignedRateTable");
				rateNode[i].setProperty(masterModel, "seriesType", ExpSeriesStudyPanel.TWOPOINT);
				rateNode[i].setProperty(masterModel, "seriesSubType", ExpSeriesStudyPanel.RATE_T2);
			}
		}
		
		String seriesKey;
		String defOutName;
		if (null!=rateNode && rateNode.length==2) {
			defOutName = null;
			seriesKey = PythonProfileTableWriter.series2Key(ExpSeriesStudyPanel.TWOPOINT, ExpSeriesStudyPanel.RATE_T2);
			for (int i=0; i<rateNode.length; i++) {
				// Default output file per table: for example, refRate gives refRateResults.tbl.
				defOutName = seriesList[i]+"Results.tbl";
				rateModelPanel[i].setValueXippText(Dependent.NOVALUE);
				rateModelPanel[i].setSeriesKey(seriesKey);
				rateModelPanel[i].setDefFileName(defOutName);
				rateModelPanel[i].setPropertyNode(rateNode[i]);
				rateModelPanel[i].setMasterModel(masterModel);
				rateModelPanel[i].setStudyValue(getStudyName());
				rateModelPanel[i].setModelValue("TwoPointRateModel");
				// The button label follows the panel's model type name.
				rateModelButtons[i].setText(rateModelPanel[i].getModelTypeName());
				updateRateModelButton(rateModelButtons[i], rateModelPanel[i]);		
			}
		}
		
	}
	
	/**
	 * Swaps seriesList to the pair that matches the new subtype, removes the previous pair's rate
	 * table nodes, then rebuilds the cache so nodes exist under the new names. For example,
	 * DELTA_R2 to PRE deletes refRate and testRate, and updateCachedNodes creates diaRate and
	 * paraRate. Reselecting the subtype already in effect leaves prevList null, so nothing is
	 * deleted.
	 */
	protected void seriesSubTypeChanged() {
		super.seriesSubTypeChanged();
		
		getSeriesType();
		String seriesSubType = getSeriesSubType();
		
		String[] prevList = null;
		if (seriesSubType.equals(ExpSeriesStudyPanel.DELTA_R2) && !seriesList[0].equals("refRate")) {
			seriesList = new String[] {"refRate", "testRate"};
			prevList = new String[] {"diaRate", "paraRate"};
		} else if (seriesSubType.equals(ExpSeriesStudyPanel.PRE) && !seriesList[0].equals("diaRate")) {
			prevList = new String[] {"refRate", "testRate"};
			seriesList = new String[] {"diaRate", "paraRate"};
		}
		
		if (null!=prevList && null!=propertyNode) {
			NamedNode propertiesNode = null;
			NamedNode rateTablesNode = null;
			NamedNode studyNode = masterModel.fileNodeToStudyNode(propertyNode);
			if (null!=studyNode) {
				propertiesNode = studyNode.getChildWithName("Properties");
			}
			if (null!=propertiesNode) {
				rateTablesNode = propertiesNode.getChildWithName("Rate Tables");
			}
			if (null!=rateTablesNode) {
				NamedNode childNode = null;
				for (String name : prevList) {
					childNode = rateTablesNode.getChildWithName(name);
					if (null!=childNode)
						childNode.removeFromParent(masterModel);
				}
			}
			
		}
		updateCachedNodes();
	}
	
	
	/**
	 * Installs a ShowPanel action only when the button has none, and later calls reuse it. Each
	 * call rebinds the panel, the title and the master model, so repeated updateCachedNodes calls
	 * don't stack actions.
	 */
	protected void updateRateModelButton(JButton rateModelButton, ModelPanel rateModelPanel) {
		if (null==rateModelButton || null==rateModelPanel)
			return;
		Action action = rateModelButton.getAction();
		rateModelButton.setEnabled(true);
		if (null==action) {
			ShowPanel showPanel = new ShowPanel(rateModelButton.getText());
			showPanel.setPanel(rateModelPanel);
			rateModelButton.setAction(showPanel);
			// When OK fires with a ModelPanel as its source, the button text follows the chosen
			// model type.
			showPanel.setOkAction(new AbstractAction() {
				
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					Object source = actionEvent.getSource();
					if (source instanceof ModelPanel) {
						String modelName = ((ModelPanel)source).getModelTypeName();
						rateModelButton.setText(modelName);
					}
				}
			});
			action = showPanel;
		}
		if (action instanceof ShowPanel) {
			ShowPanel showPanel = (ShowPanel)action;
			showPanel.setPanel(rateModelPanel);
			String modelName = rateModelPanel.getModelTypeName();
			if (null!=modelName)
				showPanel.setTitle("Formatting "+modelName);
			else
				showPanel.setTitle("Formatting Unknown Model");
			if (null!=masterModel)
				showPanel.setMasterModel(masterModel);
		}
	
	}
	
	
	/**
	 * Passes the new model on to both rate panels, together with the current study name.
	 */
	public void setMasterModel(MasterModel value) {
		super.setMasterModel(value);
		if (null!=rateModelPanel) {
			for (int i=0; i<rateModelPanel.length; i++) {
				rateModelPanel[i].setMasterModel(masterModel);
				rateModelPanel[i].setStudyValue(getStudyName());
			}
		}
	}
	

	/**
	 * Besides the superclass save, it stores the series names on sosNode and has each rate panel
	 * save its own properties.
	 */
	public void saveProperties() {
		super.saveProperties();
		
		exportSeriesList();
		
		if (null!=rateModelPanel) {
			for (int i=0; i<rateModelPanel.length; i++)
				rateModelPanel[i].ensurePropertiesSaved();
		}
		
	}
	
	protected void exportSeriesList() {
		if (null==sosNode || null==masterModel || null== seriesList)
			return;
		sosNode.setProperty(masterModel, "seriesList", seriesList, String.class);
	}
	

	
	/**
	 * Data children of groupNode are paired in order: children 0 and 1 get seriesList[0], children
	 * 2 and 3 get seriesList[1]. The name is written onto each child's Rate Table node, which is
	 * created if missing.
	 */
	protected void exportStudyName() {
		super.exportStudyName();
		
		if (null==groupNode || null==seriesList)
			return;
		
		int dataCount = groupNode.getChildCount();
		// Keeps i/2 within seriesList. With 4 children, (4+1)/2 = 2 names suffice; with 5
		// children, 3 are needed, so a two-name list returns here.
		if (0==dataCount || seriesList.length < ((dataCount+1)/2))
			return;
		
		NamedNode dataNode = null;
		NamedNode aNode = null;
		for (int i=0; i<dataCount; i++) {
			dataNode = (NamedNode)groupNode.getChildAt(i);
			
			aNode = null;
			if (null!=dataNode) {
				aNode = dataNode.getChildWithName("Rate Table");
				if (null==aNode)
					aNode = dataNode.createNamedNode(masterModel, "Rate Table", dataNode.getParentNodeClass(), false);
			}
			int seriesID = i/2;
			if (null!=aNode) {
				aNode.setProperty(masterModel, "name", seriesList[seriesID]);
			}
		}
	}
	
	
	/**
	 * Stores on each rate table the projects of the data nodes whose Rate Table name matches that
	 * series. seriesList and rateNode are matched by index, so their lengths must be equal.
	 */
	protected void exportProjects() {
		super.exportProjects();
		
		
		if (null==seriesList || null==rateNode || 0==seriesList.length || seriesList.length!=rateNode.length)
			return;
		
		String[] projectNames = null;
		for (int i=0; i<seriesList.length; i++) {
			projectNames = getProjectNames(seriesList[i]);
			if (null!=rateNode[i]) {
				rateNode[i].setProperty(masterModel, "projects", projectNames);
			}
		}
	}
	
	/**
	 * Loads each table's stored delta time into the ref or test field. Values are stored in
	 * seconds, and unless the unit metadata is S the field shows milliseconds.
	 */
	protected void importModel() {
		super.importModel();
		
		if (null==tableNode|| null==rateNode || rateNode.length!=2 || null==rateNode[0] || null==rateNode[1])
			return;
		String units = null;
		Double deltaTime = null;
		boolean useSeconds = false;
		NamedNode seriesModelNode = null;
		JFormattedTextField[] dTF = {refDeltaTimeField, testDeltaTimeField};
		for (int i=0; i<rateNode.length; i++) {
			if (null!=rateNode[i]) {
				seriesModelNode = rateNode[i].getChildWithName("seriesModel");
				if (null!=seriesModelNode) {
					units = null;
					if (seriesModelNode.hasMetaData("unitSelector"))
						units = (String)seriesModelNode.getMetaData("unitSelector");
					useSeconds = "S".equals(units);
					deltaTime = null;
					// Later checks win: a dia or para value overrides ref or test, and the generic
					// deltaTime that exportModel writes overrides both.
					if (0==i) {
						if (seriesModelNode.hasProperty("refDeltaTime"))
							deltaTime = (Double)seriesModelNode.getProperty("refDeltaTime");
						if (seriesModelNode.hasProperty("diaDeltaTime"))
							deltaTime = (Double)seriesModelNode.getProperty("diaDeltaTime");
					} else {
						if (seriesModelNode.hasProperty("testDeltaTime"))
							deltaTime = (Double)seriesModelNode.getProperty("testDeltaTime");
						if (seriesModelNode.hasProperty("paraDeltaTime"))
							deltaTime = (Double)seriesModelNode.getProperty("paraDeltaTime");
					}
					
					if (seriesModelNode.hasProperty("deltaTime"))
						deltaTime = (Double)seriesModelNode.getProperty("deltaTime");
					
					if (null!=deltaTime) {
						if (useSeconds)
							dTF[i].setValue(deltaTime);
						else {
							// For example, a stored 0.025 s shows as 25.0 ms.
							deltaTime = deltaTime*1000.0;
							dTF[i].setValue(deltaTime);
						}
					}
				}
				
			}
		}
		
		// With a shared delta time, the test field mirrors the ref field after loading.
		if (sameDeltaTime.isSelected()) {
			testDeltaTimeField.setValue(refDeltaTimeField.getValue());
		}
		
	}
	
	/**
	 * Writes each table's type and seriesModel node: the Python class name for RATE_T2, the unit
	 * choice, its delta time in seconds, and optional residue ID bounds.
	 */
	protected void exportModel() {
		super.exportModel();
		
		String seriesSubType = getSeriesSubType();
		if (null==tableNode || null==seriesSubType || null==rateNode || rateNode.length!=2 || null==rateNode[0] || null==rateNode[1])
			return;
		
		String rateSubType = ExpSeriesStudyPanel.RATE_T2;
		String pyClassName = PythonProfileTableWriter.getAssignPyName(rateSubType);
		
		String units = (String)unitSelector.getSelectedItem();
		boolean useSeconds = "S".equals(units);
		
		int maxResID = 0;
		boolean useResIDValues = false;
		NamedNode studyNode = masterModel.fileNodeToStudyNode(this.propertyNode);
		// With properties in use, maxResID becomes the longer of the ref and test molecule
		// sequences. For example, lengths 76 and 80 give residues 1 to 80; empty sequences leave
		// useResIDValues false.
		if (null != studyNode && useProperties.isSelected()) {
			String moleculeName = moleculeRefButton.getText();
			NamedNode moleculeNode = masterModel.getPropertyNode(moleculeName, MasterModel.MOLECULES, studyNode);
			String sequence = MoleculePanel.getSequenceOnly(moleculeNode);	
			if (null!=sequence && sequence.length()>0) {
				maxResID = sequence.length();
				useResIDValues = true;
			}
			
			moleculeName = moleculeTestButton.getText();
			moleculeNode = masterModel.getPropertyNode(moleculeName, MasterModel.MOLECULES, studyNode);
			sequence = MoleculePanel.getSequenceOnly(moleculeNode);	
			if (null!=sequence && sequence.length()>maxResID) {
				maxResID = sequence.length();
				useResIDValues = true;
			}
		}
		
		Object obj = null;
		// Falls back to 0.025 s when a field holds no number. Values typed in ms are divided by
		// 1000, so 25 becomes 0.025.
		double[] deltaTime = {0.025, 0.025};
		obj = refDeltaTimeField.getValue();
		if (obj instanceof Number) {
			deltaTime[0] = ((Number)obj).doubleValue();
			if (!useSeconds)
				deltaTime[0] = deltaTime[0]/1000.0;
		}
		if (sameDeltaTime.isSelected())
			deltaTime[1] = deltaTime[0];
		else {	
			obj = testDeltaTimeField.getValue();
			if (obj instanceof Number) {
				deltaTime[1] = ((Number)obj).doubleValue();
				if (!useSeconds)
					deltaTime[1] = deltaTime[1]/1000.0;
			}
		}	
		
		NamedNode seriesModelNode = null;
		for (int i=0; i<rateNode.length; i++) {
			if (null!=rateNode[i]) {
				rateNode[i].putMetaData("type",pyClassName);
				rateNode[i].setProperty(masterModel, "type", pyClassName);
			
				seriesModelNode = rateNode[i].getChildWithName("seriesModel");
				if (null==seriesModelNode)
					seriesModelNode = rateNode[i].createNamedNode(masterModel, "seriesModel", rateNode[i].getParentNodeClass(), false);
				seriesModelNode.putMetaData("unitSelector", units);
				seriesModelNode.setProperty(masterModel, "deltaTime", Double.valueOf(deltaTime[i]));
				if (useResIDValues) {
					seriesModelNode.setProperty(masterModel, "useResIDValues", Boolean.TRUE);
					seriesModelNode.setProperty(masterModel, "minResID", Integer.valueOf(1));
					seriesModelNode.setProperty(masterModel, "maxResID", Integer.valueOf(maxResID));
				} else
					seriesModelNode.setProperty(masterModel, "useResIDValues", Boolean.FALSE);
			}
		}
	}
	
	/**
	 * Returns the project names of the data nodes whose Rate Table has the given name. When
	 * nothing matches or there is no group node, it returns an empty array rather than null.
	 */
	protected String[] getProjectNames(String seriesName) {
		if (null==groupNode || null==seriesName)
			return new String[]{};
		
		ArrayList<String> list = new ArrayList<String>(4);
		
		String testName = null;
		NamedNode dataNode = null;
		NamedNode propNode = null;
		int dataCount = groupNode.getChildCount();
		for (int i=0; i<dataCount; i++) {
			dataNode = (NamedNode)groupNode.getChildAt(i);
			
			if (null!=dataNode) {
				propNode = dataNode.getChildWithName("Rate Table");
			} else
				propNode = null;
			
			if (null != propNode) {
				testName = (String)propNode.getProperty("name");
			} else
				testName = null;
			
			if (seriesName.equals(testName)) {
				list.add(masterModel.getProjectName(dataNode));
			}
		}
		
		if (0==list.size())
			return new String[]{};
		String[] projectNames = list.toArray(new String[list.size()]);
		return projectNames;
	}
}
