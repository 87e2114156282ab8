/*
 * Swing panel that edits one assign-table property node in the tree model, laying out different
 * controls for file-based, averaged and hybrid table types. setPropertyNode caches the node's
 * "backboneAssignMap" child and its assign-file node, which is either the property node itself or
 * an "outFile" child. updateContainer then copies the stored properties into the checkboxes, list
 * and file buttons while listener events are muted. Later edits set the modified flag and re-run
 * identifyBadSettings, which colours faulty controls red and builds an HTML report that
 * checkSettingsOK shows as a Fix/Ignore question. saveProperties writes widget state back to the
 * nodes and then refreshes the "projectNames" list of averaged tables through the static export
 * helpers.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.ShowPanel;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.graphics.tree.ParentNode_V1;
import gov.nih.dgarrett.jecand.utility.Main;
import gov.nih.dgarrett.nmr.graphics.dialog.AssignTableV4Chooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own two checkboxes as an ItemListener and to the hybrid table list as a
 * ListSelectionListener; both are registered in the two-argument constructor.
 */
public class AssignTablePanel extends TypedPropertyPanel implements ConfirmSettings,ItemListener,ListSelectionListener{

	/**
	 * Receives the name field on save, but only while the top component is a
	 * ChooseTypedPropertyPanel.
	 */
	protected NamedNode expPropertyNode = null;
	
	
	/**
	 * Starts selected; updateContainer overwrites it from the stored "enableOutFile" flag for
	 * averaged and hybrid types only.
	 */
	protected JCheckBox enableOutFile = new JCheckBox("Write Assign Table to File",true);
	protected JButton assignFileButton = new JButton("Click to Select");
	
	/**
	 * Current assign-table file as shown on assignFileButton; set by the chooser's OK action or
	 * from the stored path and fileName, and checked in the widget mode of identifyBadSettings.
	 */
	protected File assignFile = null;
	/**
	 * Node that stores "path" and "fileName" for the assign table: the property node itself for
	 * types ending in "File", otherwise its "outFile" child; recomputed by updateCachedNodes.
	 */
	protected NamedNode assignFileNode = null;
	
	
	protected JLabel fileLabel = new JLabel("Assign Table");
	protected JLabel listLabel = new JLabel("Hybrid Table From Tables");
	
	/**
	 * Checklist of study projects whose checked state maps to each project's "excludeFromAverage"
	 * metadata; laid out only for the AverageAssignedPeak type.
	 */
	protected SelectExpListPanel excludeFromAverage = new ExcludeSelectExps();
	
	/**
	 * Ordered table names for a HybridAssignTable, saved as "tableNames"; its model must stay a
	 * DefaultListModel for setJListValues and MoveListElement to change it.
	 */
	protected JList jList = new JList(new DefaultListModel());
	protected JButton editListButton = new JButton("Edit Selection");
	protected Action editListAction = null;
	protected JButton moveUpButton = new JButton("Move Up");
	protected JButton moveDownButton = new JButton("Move Down");

	protected int viewRows = 10;
	
	/**
	 * The property node's "backboneAssignMap" child, found or created in setPropertyNode; holds
	 * "useTable", "path" and "fileName".
	 */
	protected NamedNode bamNode = null;
	
	protected JCheckBox useBAMTable = new JCheckBox("Use Backbone Assign Map");
	protected JButton bamFileButton = new JButton("Click to Select");
	protected File bamFile = null;
	

	/**
	 * Offsets added to the selected list index by MoveListElement; setDirection refuses any other
	 * value.
	 */
	public static int MOVE_UP = -1;
	public static int MOVE_DOWN = 1;
	
	public AssignTablePanel() {
		this(BoxLayout.Y_AXIS,(NamedNode)null);
	}
	
	public AssignTablePanel(int axis) {
		this(axis,(NamedNode)null);
	}
	
	public AssignTablePanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS,propertyNode);
	}
	
	public AssignTablePanel(int axis, NamedNode propertyNode) {
		super(axis,propertyNode);
		
		setEditListAction(new DefaultEditListAction("Edit Selection"));
		
		// setAction replaces the button text with the action's name, which MoveListElement never
		// sets, so the label is saved first and put back.
		String text = moveUpButton.getText();
		Action action = new MoveListElement(MOVE_UP);
		moveUpButton.setAction(action);
		if (null != text) moveUpButton.setText(text);
		// Both move buttons start disabled; valueChanged enables them once exactly one row is
		// selected.
		moveUpButton.setEnabled(false);
		
		text = moveDownButton.getText();
		action = new MoveListElement(MOVE_DOWN);
		moveDownButton.setAction(action);
		if (null != text) moveDownButton.setText(text);
		moveDownButton.setEnabled(false);
		jList.addListSelectionListener(this);
		
		enableOutFile.addItemListener(this);
		useBAMTable.addItemListener(this);
		
		// boxSize is inherited; after resetting it, updateDimensions must run again to pass the
		// new size on to excludeFromAverage.
		boxSize = new Dimension(570,16);
		updateDimensions();
		updateCachedNodes();
		updateContainer();
	}
	
	/**
	 * Collects the name of every NamedNode child of the property node's parent, so the result
	 * includes this table's own name; e.g. siblings T1 and T2 plus this node T3 give {T1, T2, T3}.
	 * Returns null when there is no property node or no parent.
	 */
	public String[] getAllAssignTablesInStudy() {
		if (null == propertyNode) return null;
		NamedNode assignTablesNode = (NamedNode) propertyNode.getParent();
		if (null == assignTablesNode) return null;
		ArrayList allTables = new ArrayList(30);
		NamedNode aNode = null;
		Object obj = null;
		Enumeration kids = assignTablesNode.children();
		while (kids.hasMoreElements()) {
			obj = kids.nextElement();
			if ((null == obj) || (!(obj instanceof NamedNode))) continue;
			aNode = (NamedNode) obj;
			allTables.add(aNode.getName());
		}
		return (String[]) allTables.toArray(new String[allTables.size()]);
	}
	
	/**
	 * Layout for types containing "FILE": the title row, the assign file button, then the backbone
	 * map checkbox and its file button.
	 */
	protected void addFileTableComponents() {
		Box aBox = null;
		Dimension jListSize = new Dimension(800,labelSize.height);
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		fileLabel.setMinimumSize(titleSize);
		fileLabel.setMaximumSize(titleSize);
		fileLabel.setPreferredSize(titleSize);
		if (indent > 0) aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(fileLabel);
		add(aBox);
		add(Box.createVerticalStrut(6));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(2*indent));
		aBox.add(assignFileButton);	
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
		

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(useBAMTable);	
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(2*indent));
		aBox.add(bamFileButton);	
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		
		
	}
	
	/**
	 * Layout for AverageAssignedPeak: the exclude checklist, the backbone map controls, then the
	 * output checkbox and its file button, indented by one and two indent steps.
	 */
	protected void addAveragePeakComponents() {
		add(excludeFromAverage);
		add(Box.createVerticalStrut(6));
		
		Dimension jListSize = new Dimension(800,labelSize.height);
		Box aBox = null;

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(useBAMTable);	
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(4));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(2*indent));
		aBox.add(bamFileButton);	
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(8));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		if (indent > 0) aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(enableOutFile);
		add(aBox);
		add(Box.createVerticalStrut(4));


		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(2*indent));
		aBox.add(assignFileButton);	
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
	}
	
	/**
	 * Layout for HybridAssignTable. The header row puts the edit and move buttons beside the
	 * label, and the list's scroll box is twelve box heights tall, e.g. 12 * 16 = 192 pixels with
	 * the constructor's box height of 16.
	 */
	protected void addHybridTableComponents() {
		if ((null == fileLabel) || 
			(null == jList) ||
			(null == editListButton)) return;
		
		Box aBox = null;
		Dimension jListSize = new Dimension(800,labelSize.height);
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		listLabel.setMinimumSize(titleSize);
		listLabel.setMaximumSize(titleSize);
		listLabel.setPreferredSize(titleSize);
		if (indent > 0) aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(listLabel);
		editListButton.setHorizontalAlignment(SwingConstants.LEFT);
		aBox.add(Box.createHorizontalStrut(6));
		aBox.add(editListButton);
		aBox.add(Box.createHorizontalStrut(6));
		aBox.add(moveUpButton);
		aBox.add(Box.createHorizontalStrut(6));
		aBox.add(moveDownButton);
		aBox.add(Box.createHorizontalStrut(6));
		add(aBox);
		add(Box.createVerticalStrut(4));
		
		aBox = Box.createHorizontalBox();
		if (indent > 0) aBox.add(Box.createHorizontalStrut(2*indent));
		jListSize = new Dimension(boxSize.width,12*boxSize.height);
		aBox.setMinimumSize(jListSize);
		aBox.setMaximumSize(jListSize);
		aBox.setPreferredSize(jListSize); 
		JScrollPane scrollPane = new JScrollPane(jList);
		aBox.add(scrollPane);
		add(aBox);
		add(Box.createVerticalStrut(6));
		
		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		enableOutFile.setMinimumSize(titleSize);
		enableOutFile.setMaximumSize(titleSize);
		enableOutFile.setPreferredSize(titleSize);
		if (indent > 0) aBox.add(Box.createHorizontalStrut(indent));
		aBox.add(enableOutFile);
		add(aBox);
		add(Box.createVerticalStrut(4));

		aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		aBox.add(Box.createHorizontalStrut(2*indent));
		aBox.add(assignFileButton);	
		aBox.add(Box.createHorizontalGlue());
		add(aBox);
		add(Box.createVerticalStrut(6));
	}
	
	/**
	 * fileLabel can be null here only before this class's field initializers have run, as during
	 * the superclass constructor; the guard skips the type-specific rows in that case.
	 */
	protected void addPropertyComponents() {
		super.addPropertyComponents();
		if (null == fileLabel) return;
		
		String type = getTypeValueText();
		
		add(Box.createVerticalStrut(6));
		
		// The FILE test ignores case and comes first, so any type containing it wins; an unknown
		// type gets a blank strut 12 + 20 * labelSize.height high, e.g. 332 pixels for a 16-pixel
		// label.
		if ((type.toUpperCase()).contains("FILE")) addFileTableComponents();
		else if (type.equals("AverageAssignedPeak")) addAveragePeakComponents();
		else if (type.equals("HybridAssignTable")) addHybridTableComponents();
		else add(Box.createVerticalStrut(12+(20*labelSize.height)));
	}
	
	/**
	 * Cleared first so a type change never leaves a stale node. Types ending in "File" keep path
	 * and fileName on the property node itself; averaged and hybrid types use an "outFile" child,
	 * created if missing; any other type only looks the child up and stays null when it is absent.
	 */
	protected void updateCachedNodes() {
		assignFileNode = null;
		String type = getTypeValueText();
		
		if ((null == propertyNode) || (null == type)) return;
		if (type.endsWith("File")) assignFileNode = propertyNode;
		else {
			assignFileNode = propertyNode.getChildWithName("outFile");
			if ((null == assignFileNode) && ((type.equals("AverageAssignedPeak")) ||
				 (type.equals("HybridAssignTable"))))
				assignFileNode = propertyNode.createNamedNode(masterModel,"outFile",propertyNode.getParentNodeClass(),false);
		}
	}
	
	/**
	 * Pushes the panel's indent and sizes into the nested checklist so both stay aligned; the
	 * three size setters below call this after updating the superclass.
	 */
	protected void updateDimensions() {
		if (null == excludeFromAverage) return;
		
		excludeFromAverage.setIndent(indent);
		excludeFromAverage.setBoxSize(boxSize);
		excludeFromAverage.setLabelSize(labelSize);
	}
	
	/**
	 * Does nothing until both file buttons and both cached nodes exist. On the first call that
	 * passes, each button gets a ShowPanel action whose OK action takes the chooser's selected
	 * file; later calls only point the existing action at the current node and model.
	 */
	protected void updateButtonActions() {
		if ((null == bamFileButton) || (null == bamNode) ||
			(null == assignFileButton) || (null == assignFileNode)) return;
		
		Action action = null;
		String text = null;
		ShowPanel showPanel = null;
		
		action = assignFileButton.getAction();
		if (null == action) {
			showPanel = new ShowAssignFileChooser(assignFileButton.getText());
			// The text is read again and restored because setAction replaced it with the action's
			// name.
			text = assignFileButton.getText();
			assignFileButton.setAction(showPanel);
			assignFileButton.setText(text);
			showPanel.setOkAction(new AbstractAction() {
				 public void actionPerformed(ActionEvent actionEvent) {
					 Object source = actionEvent.getSource();
					 
					 // The event source is the chooser panel, so the chosen file reaches
					 // setAssignFile, which relabels the button and re-runs the checks.
					 if (source instanceof FileChooserPanel) {
						 setAssignFile(((FileChooserPanel)source).getSelectedFile());
					 }
				 }   
			 } );
			action = showPanel;
		}
		
		// Runs on every call, so switching property nodes moves the chooser to the new
		// assignFileNode.
		if (action instanceof ShowPanel) {
			showPanel = (ShowPanel) action;
			showPanel.setTitle("Assign Table File Chooser");
			showPanel.setErrorTitle("Error(s) Selecting Assign Table File");
			showPanel.setTreeNode(assignFileNode);
			if (null != masterModel) showPanel.setMasterModel(masterModel);
			showPanel.setCheckPanelForErrors(true);
			showPanel.setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.AssignTableV4Chooser");
		}
		
		action = bamFileButton.getAction();
		if (null == action) {
			showPanel = new ShowBAMFileChooser(bamFileButton.getText());
			text = bamFileButton.getText();
			bamFileButton.setAction(showPanel);
			bamFileButton.setText(text);
			showPanel.setOkAction(new AbstractAction() {
				 public void actionPerformed(ActionEvent actionEvent) {
					 Object source = actionEvent.getSource();
					 
					 if (source instanceof FileChooserPanel) {
						 setBAMFile(((FileChooserPanel)source).getSelectedFile());
					 }
				 }   
			 } );
			action = showPanel;
		}
		
		if (action instanceof ShowPanel) {
			showPanel = (ShowPanel) action;
			showPanel.setTitle("Backbone Assign Map Chooser");
			showPanel.setErrorTitle("Error(s) Selecting BAM File");
			showPanel.setTreeNode(bamNode);
			if (null != masterModel) showPanel.setMasterModel(masterModel);
			showPanel.setCheckPanelForErrors(true);
			showPanel.setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.BAMFileChooser");
		}
		
	}
	
	/**
	 * Loads stored values into the widgets; returns without change until the node, both cached
	 * nodes, the type field and the list all exist.
	 */
	public void updateContainer() {
		if ((null == propertyNode) || (null == assignFileNode) ||
			(null == bamNode) || (null == typeValue) ||
			(null == jList)) return;
		
		super.updateContainer();
		
		// Muted so the setSelected calls below do not reach itemStateChanged and mark the panel
		// modified.
		listenerMuted = true;
		
		String fileName = (String) assignFileNode.getProperty("fileName");
		String path = (String) assignFileNode.getProperty("path");
		String type = getTypeValueText();
		boolean outFileEnabled = false;
		
		// When path is null the File is built from fileName alone.
		if (null != fileName) setAssignFile(new File(path,fileName));
		
		if ((type.toUpperCase()).contains("FILE")) {
			if (null != fileLabel) fileLabel.setText("Assign Table File");
		}
		else if ((type.equals("AverageAssignedPeak")) || (type.equals("HybridAssignTable"))) {
			if (type.equals("AverageAssignedPeak")) {
				excludeFromAverage.updateContainer();
			}
			else if (type.equals("HybridAssignTable")) {
				// The stored names replace the list contents; a null array leaves the list as it
				// was.
				String[] tableNames = (String[]) propertyNode.getProperties("tableNames");
				setJListValues(tableNames);
			}
			
			// Only averaged and hybrid types read the stored output flag; for other types the
			// checkbox keeps its current state.
			outFileEnabled = propertyNode.getBooleanProperty("enableOutFile",false);
			enableOutFile.setSelected(outFileEnabled);
			assignFileButton.setEnabled(outFileEnabled);
		}
		
		// The backbone map state is loaded for every type, reusing the flag variable.
		outFileEnabled = bamNode.getBooleanProperty("useTable",false);
		useBAMTable.setSelected(outFileEnabled);
		bamFileButton.setEnabled(outFileEnabled);
		String bamPath = (String) bamNode.getProperty("path");
		String bamFileName = (String) bamNode.getProperty("fileName");
		if (null != bamFileName) setBAMFile(new File(bamPath,bamFileName));
		
		updateButtonActions();
		
		// Loading is not an edit, so the modified flag is cleared after all setters have run, and
		// the widget-based check recolours the controls.
		setModified(false);
		identifyBadSettings(false);
		
		listenerMuted = false;
	}
	
	// Stores the names of the displayed, non-excluded valid projects as "projectNames" on an averaged assign table
	public static void exportProjectsInAverage(NamedNode assignTableNode) {
		// Accepts only nodes directly under the assign tables group, and reads the type from
		// metadata first, then from the "type" property.
		if (null == assignTableNode) return;
		
		NamedNode parent = (NamedNode) assignTableNode.getParent();
		if (!MasterModel.ASSIGNTABLES.equals(parent.getName())) return;
		
		String type = (String) assignTableNode.getMetaData("type");
		if (type == null) type = (String) assignTableNode.getProperty("type");
		if (null == type) return;
		
		MasterModel mm = null;
		
		// Tables of any other type are left untouched.
		if ((type.equals("AverageAssignedPeak"))) {
			mm = Main.getMasterModel();
			NamedNode studyNode = mm.getRootStudyNode(assignTableNode);
			if (null == studyNode) return;
			
			List<NamedNode>allProjects = mm.getProjectsInStudy(studyNode);
			if ((null == allProjects) || (0 == allProjects.size())) return;
			
			NamedNode expNode = null;
			boolean doExclude = false;
			
			List<NamedNode> excludeNodes = new ArrayList<NamedNode>(64);
			Iterator<NamedNode> allIt = allProjects.iterator();
			while (allIt.hasNext()) {
				expNode = allIt.next();
				// A null or hidden project counts as excluded; a displayed one is excluded only
				// when its "excludeFromAverage" metadata is true.
				if ((null != expNode) && (expNode.getBooleanMetaData("displayEnabled",false))) 
					doExclude = expNode.getBooleanMetaData("excludeFromAverage", false);
				else doExclude = true;
				// Valid, non-excluded projects go into excludeNodes, which therefore holds the
				// projects whose names are stored.
				if ((!doExclude) && (mm.isValidExperimentNode(expNode))) excludeNodes.add(expNode);
			}
			
			int sz = excludeNodes.size();
			String[]projects = new String[sz];
			
			// With no projects kept, the stored "projectNames" is left as it was rather than
			// cleared; e.g. three displayed projects that are all marked excluded keep the old
			// list.
			if (0 == sz) return;
			
			for (int i=0;i<sz;i++) projects[i] = mm.getProjectName(excludeNodes.get(i));
			assignTableNode.setProperty(mm,"projectNames",projects);
		}
	}
	
	/**
	 * Runs the single-table export for each assign table in the study; tables of other types
	 * return early inside it.
	 */
	public static void exportAllProjectsInAverage(NamedNode studyNode) {
		if (null == studyNode) return;
		MasterModel mm = Main.getMasterModel();
		NamedNode assignTableNode = null;
		List<NamedNode> list = mm.getPropertiesInStudy(MasterModel.ASSIGNTABLES,studyNode);
		Iterator<NamedNode> anIt = list.iterator();
		while (anIt.hasNext()) {
			assignTableNode = anIt.next();
			exportProjectsInAverage(assignTableNode);
		}
	}
	
	/**
	 * Writes widget state to the nodes in a fixed order: the name, the type-specific values, the
	 * output flag, the project export, the backbone map flag, and then the superclass's own save.
	 */
	public void saveProperties() {
		if (null == propertyNode) return;

		String nameValue = getNameValueText();
		if ((null != topComponent) && (null != expPropertyNode) && (null != nameValue)) {
			if (topComponent instanceof ChooseTypedPropertyPanel) expPropertyNode.setProperty(masterModel,"name",nameValue);
		}	
		
		String type = getTypeValueText();		
		// The output flag is stored for averaged and hybrid types only, matching what
		// updateContainer reads back.
		if ((type.equals("AverageAssignedPeak")) || (type.equals("HybridAssignTable"))) {
			if (type.equals("AverageAssignedPeak")) {
				excludeFromAverage.saveProperties();			
			}
			else if (type.equals("HybridAssignTable")) {
				String[] listValues = getJListValues();
				propertyNode.setProperty(masterModel,"tableNames",listValues);
			}
			
			boolean outFileEnabled = enableOutFile.isSelected();
			propertyNode.setProperty(masterModel, "enableOutFile", Boolean.valueOf(outFileEnabled));
		}
		// Project names are exported after excludeFromAverage.saveProperties above, so the
		// export reads project metadata as updated by this save.
		exportProjectsInAverage(propertyNode);
		
		// Created here when setPropertyNode has not already done so, so the flag below always has
		// a node to go on.
		if (null == bamNode)
			bamNode = propertyNode.createNamedNode(masterModel,"backboneAssignMap",propertyNode.getParentNodeClass(),false);
		
		boolean outFileEnabled = useBAMTable.isSelected();
		// Only the "useTable" flag is written here; this method does not set the map's path or
		// fileName.
		bamNode.setProperty(masterModel, "useTable", Boolean.valueOf(outFileEnabled));

		super.saveProperties();
	}

	/**
	 * Each size setter forwards to the superclass and then re-syncs the nested checklist through
	 * updateDimensions.
	 */
	public void setBoxSize(Dimension value) {
		super.setBoxSize(value);
		updateDimensions();
	}
	
	public void setLabelSize(Dimension value) {
		super.setLabelSize(value);
		updateDimensions();
	}
	
	public void setIndent(int value) {
		super.setIndent(value);
		updateDimensions();
	}
	
	/**
	 * Order matters: bamNode must exist before updateContainer and updateButtonActions, which
	 * return early without it, and the type metadata is read from the new node before the
	 * superclass switches nodes.
	 */
	public void setPropertyNode(NamedNode value) {
		String typeMetaData = null;
		
		if (null != value) {
			typeMetaData = (String) value.getMetaData("type");
			bamNode = value.getChildWithName("backboneAssignMap");
			// Created with ParentNode_V1 when absent, so every non-null node passed in ends up
			// with a backbone map child.
			if (null == bamNode) bamNode = value.createNamedNode(masterModel, "backboneAssignMap", ParentNode_V1.class);
		}
		
		super.setPropertyNode(value);
		if ((null != editListAction) && (editListAction instanceof DefaultEditListAction)) {
			DefaultEditListAction action = (DefaultEditListAction) editListAction;
			action.updateEnabled();
		}
		if (null != excludeFromAverage) excludeFromAverage.setPropertyNode(propertyNode);
		String typeValue = getTypeValueText();
		// When the type field is empty or disagrees with the node's metadata it is reset, which
		// refreshes the cached nodes through setTypeValueText; otherwise the refresh is done
		// directly.
		if ((null == typeValue) || (0 == typeValue.length()) || (!(typeValue.equals(typeMetaData))))
			setTypeValueText(typeMetaData);
		else updateCachedNodes();
		
		updateContainer();
		updateButtonActions();
		
		// The layout is rebuilt last so it follows the type now shown.
		buildPanel();
		
	}
	
	/**
	 * A new model is handed to the choosers through updateButtonActions; the edit action's enabled
	 * state depends only on propertyNode.
	 */
	public void setMasterModel(MasterModel value) {
		super.setMasterModel(value);
		if ((null != editListAction) && (editListAction instanceof DefaultEditListAction))
			((DefaultEditListAction)editListAction).updateEnabled();
		updateButtonActions();
	}
	
	/**
	 * Besides retitling the list for averaged or hybrid types, a type change recomputes
	 * assignFileNode, because where the file is stored depends on the type.
	 */
	public void setTypeValueText(String value) {
		super.setTypeValueText(value);
		if ((null != value) && (null != listLabel)) {
			if (value.equals("AverageAssignedPeak"))
				listLabel.setText("Table Averaged From Projects");
			else if (value.equals("HybridAssignTable")) 
				listLabel.setText("Hybrid Table From Tables");
		}
		updateCachedNodes();
	}
	
	public void setExpPropertyNode(NamedNode value) {
		expPropertyNode = value;
	}
	
	public NamedNode getExpPropertyNode() {return expPropertyNode;}
	
	/**
	 * A null file resets the button to a prompt; either way the widget check runs again so the
	 * highlights follow the change.
	 */
	public void setAssignFile(File value) {
		assignFile = value;
		if (null != assignFile) assignFileButton.setText(assignFile.getName());
		else assignFileButton.setText("Click to Set");
		
		identifyBadSettings(false);
	}
	
	public File getAssignFile() {return assignFile;}
	
	public void setBAMFile(File value) {
		bamFile = value;
		if (null != bamFile) bamFileButton.setText(bamFile.getName());
		else bamFileButton.setText("Click to Set");
		
		identifyBadSettings(false);
	}
	
	public File getBAMFile() {return bamFile;}
	
	public String getEditListButtonText() {return editListButton.getText();}
	
	public void setEditListButtonText(String value) {editListButton.setText(value);}
	
	/**
	 * Installing an action replaces the button's text with the action's name.
	 */
	public void setEditListAction(Action value) {
		editListAction = value;
		getTypeValueText();
		if (null != editListAction) editListButton.setAction(editListAction);
	}
	
	public Action getEditListAction() {return editListAction;}
	
	/**
	 * Replaces the whole list; a null array, or a model that is not a DefaultListModel, leaves it
	 * unchanged.
	 */
	public void setJListValues(String[] value) {
		if (null == jList) return;
		if (null == value) return;
		DefaultListModel model = null;
		ListModel listModel = jList.getModel();
		if (listModel instanceof DefaultListModel) model = (DefaultListModel) listModel;
		if (null == model) return;
		
		model.removeAllElements();
		for (String element: value) model.addElement(element);
	}
	
	/**
	 * Returns an empty array, never null, when there is no list or model; elements must be
	 * Strings, or the array copy throws ArrayStoreException.
	 */
	public String [] getJListValues() {
		if (null == jList) return new String[0];
		ListModel aModel = jList.getModel();
		if (null == aModel) return new String[0];
		
		String[] listValues = null;
		if (aModel instanceof DefaultListModel) {
			Object[] listObj = ((DefaultListModel)aModel).toArray();
			listValues = new String[listObj.length];
			System.arraycopy(listObj,0,listValues,0,listObj.length);
		}
		else {
			int size = aModel.getSize();
			listValues = new String[size];
			for (int i=0;i<size;i++) listValues[i] = (String) aModel.getElementAt(i);
		}
		return listValues;
	}

	/**
	 * Ignored while updateContainer is loading values. Each checkbox enables or disables its own
	 * file button, then the settings are rechecked and the panel is marked modified.
	 */
	public void itemStateChanged(ItemEvent itemEvent) {
		if ((listenerMuted) || (null == itemEvent)) return;			
		Object source = itemEvent.getSource();
		
		if (source == enableOutFile) {
			boolean isEnabled = enableOutFile.isSelected();
			assignFileButton.setEnabled(isEnabled);
		}
		if (source == useBAMTable) {
			boolean isEnabled = useBAMTable.isSelected();
			bamFileButton.setEnabled(isEnabled);
		}
			
		identifyBadSettings(false);
		setModified(true);
	}
	
	/**
	 * The move buttons are enabled only for a single selection that can move: e.g. in a three-row
	 * list, row 0 enables only Move Down, row 2 only Move Up, and row 1 both.
	 */
	public void valueChanged(ListSelectionEvent event) {
		if ((null == event) || (null == jList)) return;
		
		Object sourceObj = event.getSource();
		if (sourceObj == jList) {
			int[] selIndices = jList.getSelectedIndices();
			if ((null == selIndices) || (1 != selIndices.length)) {
				moveUpButton.setEnabled(false);
				moveDownButton.setEnabled(false);
				return;
			}
			int selIndex = selIndices[0];
			ListModel model = jList.getModel();
			moveUpButton.setEnabled(selIndex > 0);
			moveDownButton.setEnabled(selIndex < model.getSize() - 1);
		}
	}
	
	/**
	 * Moves the single selected row one place by the direction offset; with no valid direction it
	 * does nothing.
	 */
	public class MoveListElement extends AbstractAction implements Action {
		
		protected int direction = 0;
		
		public MoveListElement() {
			super();
		}
		
		public MoveListElement(int direct) {
			setDirection(direct);
		}
		
		public void setDirection(int value) {
			// Invalid values are ignored, leaving direction at 0.
			if ((-1 != value) && (1 != value)) return;
			direction = value;
		}
		
		public int getDirection() {return direction;}
		
      
        public void actionPerformed(ActionEvent actionEvent) {
        	if (0 == direction) return;
        	
        	int[] selIndices = jList.getSelectedIndices();
        	if ((null == selIndices) || (1 != selIndices.length)) return;
        	int selIndex = selIndices[0];
        	DefaultListModel model = null;
        	ListModel listModel = jList.getModel();
        	if (listModel instanceof DefaultListModel) model = (DefaultListModel) listModel;
        	if (null == model) return;
        	// Relies on valueChanged having disabled the button at the ends, so selIndex +
        	// direction stays in range. Example: rows A, B, C with C selected and direction -1;
        	// removing index 2 gives A, B, inserting at 1 gives A, C, B, and index 1 is
        	// reselected.
        	Object obj = model.elementAt(selIndex);
        	model.removeElementAt(selIndex);
        	model.insertElementAt(obj, selIndex + direction);
        	// Reselecting the moved row lets valueChanged update the move buttons for its new
        	// position.
        	jList.setSelectedIndex(selIndex + direction);
        }        
	}
	
    /**
     * Opens a selection dialog built from the study and copies the chosen names into the list; the
     * stored node changes only later, in saveProperties.
     */
    public class DefaultEditListAction extends AbstractAction implements Action {
    	
        public DefaultEditListAction() {
            super();
            updateEnabled();
        }
      
        public DefaultEditListAction(String name) {
            super(name);
            updateEnabled();
        }
      
        /**
         * Enabled only while a property node is set; setPropertyNode and setMasterModel call this
         * after their changes.
         */
        protected void updateEnabled() {
        	if (null == propertyNode) setEnabled(false);
        	else setEnabled(true);
        }
        
        public void actionPerformed(ActionEvent actionEvent) {
            JComponent component = null;
            JRootPane rootPane = null;
            String[] fullList = null;
            SelectListPanel queryPanel = null;
            String type = getTypeValueText();
            queryPanel = new SelectListPanel(propertyNode);
            
            // Averaged tables pick from the study's projects, preselecting "projectNames"; hybrid
            // tables pick from sibling assign tables, preselecting "tableNames". A null full list
            // ends the action without a dialog.
            if ((null != type) && (type.equals("AverageAssignedPeak"))) {
            	fullList = getAllProjectsInStudy();
            	if (null == fullList) return;
            	queryPanel.setFullList(fullList);
            	queryPanel.setSelectedValues((String[]) propertyNode.getProperties("projectNames"));
            }
            else if ((null != type) && (type.equals("HybridAssignTable"))) {
            	fullList = getAllAssignTablesInStudy();
            	queryPanel.setListHeader("Assign Tables");
            	if (null == fullList) return;
            	queryPanel.setFullList(fullList);
            	queryPanel.setSelectedValues((String[]) propertyNode.getProperties("tableNames"));
            }
            
            // The dialog's parent is the root pane of the clicked component, or null when the
            // source is not a JComponent.
            Object source = actionEvent.getSource();
            if ((null != source) && (source instanceof JComponent)) {
            	component = (JComponent)source;
            	rootPane = component.getRootPane();
            }

            int option = JOptionPane.showConfirmDialog(rootPane,queryPanel,"Select Assign Tables",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
            // -1 is the closed-dialog result, so only OK goes on to copy the selection.
            if ((-1 == option) || (JOptionPane.CANCEL_OPTION == option) || (JOptionPane.NO_OPTION == option)) return;
            
            String[] selectedValues = queryPanel.getSelectedValues();
            setJListValues(selectedValues);
        }
    }
	
	/**
	 * Opens the assign table chooser, preselecting the file stored on assignFileNode and applying
	 * the chooser's default file filter.
	 */
	protected class ShowAssignFileChooser extends ShowPanel {
		
		public ShowAssignFileChooser() {
			super();
			setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.AssignTableV4Chooser");
		}
		
		public ShowAssignFileChooser(String name) {
			super(name);
			setPanelClassName("gov.nih.dgarrett.jecand.graphics.dialog.AssignTableV4Chooser");
		}
		
		protected void initPropertyPanel(PropertyPanel propertyPanel,ActionEvent actionEvent) {
			super.initPropertyPanel(propertyPanel,actionEvent);
			String path = null;
			String fileName = null;
			AssignTableV4Chooser assignFileChooser = (AssignTableV4Chooser)propertyPanel;
			if (null != assignFileNode) {
				path = (String) assignFileNode.getProperty("path");
				fileName = (String) assignFileNode.getProperty("fileName");
				if (null != fileName) assignFileChooser.setSelectedFile(new File(path,fileName));
			}	
	
			if ((null != propertyPanel) && (propertyPanel instanceof FileChooserPanel)) {
				FileChooserPanel fileChooser = (FileChooserPanel) propertyPanel;
				fileChooser.setFileFilter(fileChooser.getDefaultFileFilter());
			}
				
		}
	}
	
	protected class ShowBAMFileChooser extends ShowPanel {
		
		public ShowBAMFileChooser() {
			super();
			setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.BAMFileChooser");
		}
		
		public ShowBAMFileChooser(String name) {
			super(name);
			setPanelClassName("gov.nih.dgarrett.nmr.graphics.dialog.BAMFileChooser");
		}
		
		protected void initPropertyPanel(PropertyPanel propertyPanel,ActionEvent actionEvent) {
			// Falls back to bamNode before the superclass sets up the panel, so the superclass
			// sees a tree node even if none was assigned.
			if ((null == treeNode) && (null != bamNode)) treeNode = bamNode;
			super.initPropertyPanel(propertyPanel,actionEvent);
			
			if ((null != propertyPanel) && (propertyPanel instanceof FileChooserPanel)) {
				FileChooserPanel fileChooser = (FileChooserPanel) propertyPanel;
				fileChooser.setFileFilter(fileChooser.getDefaultFileFilter());
			}				
		}
	}
	
	/**
	 * Checklist in which a checked project means excluded from the average; it starts unchecked
	 * and is filled from metadata by importCheckedProjects.
	 */
	protected class ExcludeSelectExps extends SelectExpListPanel {

		public ExcludeSelectExps() {
			
			super();
			
			setInitExpSelect(false);
			setExpSelectHeader("Current Valid Projects in Study");
			setListLabel1("Selected Exps are Excluded from Average");
			setListLabel2("All valid/defined Exps are shown below");
		}
		
		/**
		 * Copies each project's "excludeFromAverage" metadata to its checkbox by index, so
		 * expNodes and the checkboxes must share order.
		 */
		protected void importCheckedProjects() {
			if ((null == expNodes) || (0 == expNodes.length)) return;
			NamedNode expNode = null;
			boolean excludeFromAverage = false;
			for (int i=0;i<expNodes.length;i++) {
				expNode = expNodes[i];
				excludeFromAverage = expNode.getBooleanMetaData("excludeFromAverage", false);
				setExpSelected(i,excludeFromAverage);
			}
		}
		
		/**
		 * Checked projects get TRUE; unchecked ones are set to FALSE only when currently true, so
		 * projects without the flag stay without it.
		 */
		protected void exportCheckedProjects() {
			if ((null == expNodes) || (0 == expNodes.length)) return;
			for (int i=0;i<expNodes.length;i++) {
				if (isExpSelected(i)) expNodes[i].putMetaData("excludeFromAverage",Boolean.TRUE);
				else if (expNodes[i].getBooleanMetaData("excludeFromAverage",false))
					expNodes[i].putMetaData("excludeFromAverage",Boolean.FALSE);
			}
		}
		
	}
	
	/**
	 * Returns every highlighted control to black before a new check.
	 */
	public void clearSettingsMarkups() {
		if ((null == assignFileButton) ||
			(null == bamFileButton)) return;
		
		enableOutFile.setForeground(Color.black);
		assignFileButton.setForeground(Color.black);
		useBAMTable.setForeground(Color.black);
		bamFileButton.setForeground(Color.black);
	}
	
	/**
	 * Checks the values stored on the nodes rather than the widgets.
	 */
	public String identifyBadSettings() {return identifyBadSettings(true);}
	
	/**
	 * Returns an HTML report of problems, or null when none are found or there is no type. With
	 * usePropertyNode and both cached nodes present it reads stored values; otherwise it reads the
	 * widgets and reports unset files at once. When either cached node is null, the widget branch
	 * runs even if usePropertyNode is true.
	 */
	public String identifyBadSettings(boolean usePropertyNode) {
		clearSettingsMarkups();
		if ((null == assignFileButton) ||
			(null == bamFileButton) ||
			(null == propertyNode)) return null;
		
		boolean badSettings = false;
		StringBuilder details = new StringBuilder();
		details.append("<html><b>Problem with Assign Table " + propertyNode.getName() + " Properties</b><br><br>");
		String type = null;
		String bamPath = null,assignPath = null,bamFileName = null,assignFileName = null;
		boolean checkBAMTable = false,checkAssignTable = false;
		
		if ((usePropertyNode) && (null != bamNode) && (null != assignFileNode)) {
			type = (String) propertyNode.getMetaData("type");
			bamPath = (String) bamNode.getProperty("path");
			bamFileName = (String) bamNode.getProperty("fileName");
			assignPath = (String) assignFileNode.getProperty("path");
			assignFileName = (String) assignFileNode.getProperty("fileName");
			checkBAMTable = bamNode.getBooleanProperty("useTable",false);
			// In both modes a type ending in "File" turns on the assign table check, as does the
			// stored "enableOutFile" flag here.
			checkAssignTable = ((null != type) && (type.endsWith("File"))) || propertyNode.getBooleanProperty("enableOutFile",false);
		}
		else {
			type = getTypeValueText();
			checkBAMTable = useBAMTable.isSelected();
			checkAssignTable = (type.endsWith("File")) || (enableOutFile.isSelected());
			if (checkAssignTable) {
				if (null == assignFile) {
					badSettings = true;
					enableOutFile.setForeground(Color.red);
					assignFileButton.setForeground(Color.red);
					details.append("&nbsp;&nbsp;&nbsp;assignFile is not set<br>");
				}				
				else {
					assignPath = assignFile.getParent();
					assignFileName = assignFile.getName();
				}
			}
			if (checkBAMTable) {
				if (null == bamFile) {
					badSettings = true;
					useBAMTable.setForeground(Color.red);
					bamFileButton.setForeground(Color.red);
					details.append("&nbsp;&nbsp;&nbsp;bamFile is not set<br>");
				}				
				else {
					bamPath = bamFile.getParent();
					bamFileName = bamFile.getName();
				}
			}
		}

		
		// With no type no report is returned, though any red marks already set remain.
		if (null == type) return null;
		
		boolean doBR = false;
				
		// For either kind of table the parent directory must exist and be readable.
		if (checkAssignTable) {
			if ((null != assignPath) && (0 != assignPath.length())) {
				File pathFile = null;
				try {
					pathFile = new File(assignPath);
				}
				catch (RuntimeException re) {pathFile = null;}
				if ((null == pathFile) || (!(pathFile.canRead())) || (!(pathFile.isDirectory()))) {
					badSettings = true;
					enableOutFile.setForeground(Color.red);
					assignFileButton.setForeground(Color.red);
					details.append("&nbsp;&nbsp;&nbsp;'Assign Table File' path must exist as a directory and be readable<br>");
					details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " + assignPath + "<br><br>");
				}
			}
			else {
				badSettings = true;
				enableOutFile.setForeground(Color.red);
				assignFileButton.setForeground(Color.red);
				details.append("&nbsp;&nbsp;&nbsp;'Assign Table File' path is Missing<br>");
			}
	
			doBR = false;
			// Types ending in "File" need the file to exist and be readable; other types accept a
			// missing file but reject an existing one that is not writable.
			if (type.endsWith("File")) {
				if ((null != assignFileName) && (0 != assignFileName.length())) {
					File aFile = null;
					try {
						aFile = new File(assignPath,assignFileName);
					}
					catch (RuntimeException re) {aFile = null;}
					if ((null == aFile) || (!(aFile.canRead()))) {
						doBR = true;
						badSettings = true;
						enableOutFile.setForeground(Color.red);
						assignFileButton.setForeground(Color.red);
						details.append("&nbsp;&nbsp;&nbsp;'Assign Table File' does not exist or is not readable <br>");
						details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp" + aFile.getAbsolutePath() + "<br>");
					}
				}
				else {
					doBR = true;
					badSettings = true;
					enableOutFile.setForeground(Color.red);
					assignFileButton.setForeground(Color.red);
					details.append("&nbsp;&nbsp;&nbsp;'Assign Table File' fileName is Missing<br>");
				}
				
			}
			else {
				if ((null != assignFileName) && (0 != assignFileName.length())) {
					File aFile = null;
					try {
						aFile = new File(assignPath,assignFileName);
					}
					catch (RuntimeException re) {aFile = null;}
					
					if (null == aFile) {
						doBR = true;
						badSettings = true;
						enableOutFile.setForeground(Color.red);
						assignFileButton.setForeground(Color.red);
						details.append("&nbsp;&nbsp;&nbsp;Assign Table Can not create File from:<br>");
						details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;path: " + assignPath + "<br>");
						details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;fileName: " + assignFileName + "<br>");
					}
					else if ((aFile.exists()) && (!(aFile.canWrite()))) {
						doBR = true;
						badSettings = true;
						enableOutFile.setForeground(Color.red);
						assignFileButton.setForeground(Color.red);
						details.append("&nbsp;&nbsp;&nbsp;Assign Table File exists but is not writable:<br>");
						details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;path: " + assignPath + "<br>");
						details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;fileName: " + assignFileName + "<br>");
					}
				}
				else {
					doBR = true;
					badSettings = true;
					enableOutFile.setForeground(Color.red);
					assignFileButton.setForeground(Color.red);
					details.append("&nbsp;&nbsp;&nbsp;Assign Table fileName is Missing<br>");
				}
				
			}
			
			if (doBR) details.append("<br>");
		}
		
		// The backbone map uses the same directory test and the same writable-if-present rule for
		// its file.
		if (checkBAMTable) {
			doBR = false;
			if ((null != bamPath) && (0 != bamPath.length())) {
				File pathFile = null;
				try {
					pathFile = new File(bamPath);
				}
				catch (RuntimeException re) {pathFile = null;}
				if ((null == pathFile) || (!(pathFile.canRead())) || (!(pathFile.isDirectory()))) {
					doBR = true;
					badSettings = true;
					useBAMTable.setForeground(Color.red);
					bamFileButton.setForeground(Color.red);
					details.append("&nbsp;&nbsp;&nbsp;'Backbone Assign Map' path must exist as a directory and be readable<br>");
					details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + bamPath + "<br>");
				}
			}
			else {
				doBR = true;
				badSettings = true;
				useBAMTable.setForeground(Color.red);
				bamFileButton.setForeground(Color.red);
				details.append("&nbsp;&nbsp;&nbsp;'Backbone Assign Map' path is Missing<br>");
			}		
			if (doBR) details.append("<br>");
	
			doBR = false;
			if ((null != bamFileName) && (0 != bamFileName.length())) {
				File aFile = null;
				try {
					aFile = new File(bamPath,bamFileName);
				}
				catch (RuntimeException re) {aFile = null;}
				
				if (null == aFile) {
					doBR = true;
					badSettings = true;
					useBAMTable.setForeground(Color.red);
					bamFileButton.setForeground(Color.red);
					details.append("&nbsp;&nbsp;&nbsp;Backbone Assign Map Can not create File from:<br>");
					details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;path: " + bamPath + "<br>");
					details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;fileName: " + bamFileName + "<br>");
				}
				else if ((aFile.exists()) && (!(aFile.canWrite()))) {
					doBR = true;
					badSettings = true;
					useBAMTable.setForeground(Color.red);
					bamFileButton.setForeground(Color.red);
					details.append("&nbsp;&nbsp;&nbsp;Backbone Assign Map exists but is not writable:<br>");
					details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;path: " + bamPath + "<br>");
					details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;fileName: " + bamFileName + "<br>");
				}
			}
			else {
				doBR = true;
				badSettings = true;
				useBAMTable.setForeground(Color.red);
				bamFileButton.setForeground(Color.red);
				details.append("&nbsp;&nbsp;&nbsp;Backbone Assign Map fileName is Missing<br>");
			}	
			if (doBR) details.append("<br>");
		}
		
		// Only a failing check appends the Fix/Ignore guidance and closes the HTML.
		if (badSettings) {			
			details.append("Select <b>Fix</b> to re-show and edit Assign Table Panel<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To Fix Properties highlighted Red<br>");
			details.append("<br>Select <b>Ignore</b> to Save properties with Errors<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Study may NOT Show with the current Settings<br>");
			details.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;To 'Show' must Edit Study later and Fix Settings<br>");
			details.append("</html>");
			return details.toString();
		}
		else return null;
	}
	
	/**
	 * Runs the stored-value check and, when it finds problems, asks Fix or Ignore. A true answer
	 * from questionReturnsOK, with "Fix" passed as the default option, gives false; anything else
	 * accepts the settings as they are.
	 */
	public boolean checkSettingsOK() {
		String text = identifyBadSettings(true);
		if (null == text) return true;
		String title = "Missing/Invalid NMR Data";
		String[] options = {"Fix","Ignore"};
		Dimension compSize = new Dimension(500,240);
		if (AGuiBox.questionReturnsOK(text,title,options, "Fix", null,true,25,compSize)) return false;
		
		return true;
	}
}
