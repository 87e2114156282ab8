/*
 * Shows a scrolling table of entities under edit, one row each with a button bearing the entity
 * name, its type, its study and a start time. Rows come from the grandchildren of an "Editing"
 * node under the master model's active node; initEditingNode finds or creates that node and
 * registers a tree listener on its path. updateContainer runs importEditingNodes, which sizes the
 * parallel node and component arrays to the model's editing count, fills in their text, and
 * rebuilds the rows only when an array was replaced. All row buttons share one ShowActiveEntity
 * action, which reads the row index from the action command to raise that entity's window.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.AGuiBox;
import gov.nih.dgarrett.jecand.graphics.actions.ShowXippPanel;
import gov.nih.dgarrett.jecand.graphics.actions.WindowMaker;
import gov.nih.dgarrett.jecand.graphics.event.PropertyPanelPathListener;
import gov.nih.dgarrett.jecand.graphics.tree.MasterModel;
import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;
import gov.nih.dgarrett.jecand.utility.Main;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ActiveEditing extends PropertyPanel {

	/**
	 * Set whenever a component or node array is replaced, so importEditingNodes knows the rows on
	 * screen no longer match; cleared after addPropertyComponents lays them out.
	 */
	protected boolean rebuildPanel = true;
	protected NamedNode editingNode = null;
	protected JLabel entityNameLabel = new JLabel("Entity Name");
	protected JLabel entityTypeLabel = new JLabel("Entity Type");
	protected JLabel studyNameLabel = new JLabel("Study");
	protected JLabel startedLabel = new JLabel("Started");
	protected Action showActiveEntity = new ShowActiveEntity();
	protected Action showXippPanel = new ShowXippPanel();
	protected JButton[] showEntityButtons = null;

	/**
	 * Index i here matches index i in the button and label arrays and the action command of button
	 * i.
	 */
	protected NamedNode[] editingNodes = null;
	
	protected JLabel[] entityTypeList = null;
	protected JLabel[] studyNameList = null;
	protected JLabel[] startedList = null;
	
	protected Box propComponents = null;
	
	/**
	 * Holds only the data rows; the header sits above the scroll pane, so it stays visible while
	 * the rows scroll.
	 */
	protected Box scrollView = Box.createVerticalBox();
	protected JScrollPane scrollPane = new JScrollPane(scrollView);

	public ActiveEditing() {
		this(BoxLayout.Y_AXIS, (NamedNode)null);
	}
	
	public ActiveEditing(int axis) {
		this(axis, (NamedNode)null);
	}
	
	public ActiveEditing(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}

	public ActiveEditing(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		// The editing node must exist before updateContainer, since importEditingNodes returns at
		// once without it.
		initEditingNode();
		this.boxSize = new Dimension(750, 16);
		this.rebuildPanel = true;
		updateContainer();
	}
	
	public boolean componentsExists() {
		if(null == this.editingNode) {
			initEditingNode();
		}
		// All arrays must exist and have the same length as editingNodes before any rows are laid
		// out, otherwise indexing by row would run past a shorter array.
		if(null == this.editingNode || 
				null == this.editingNodes ||
				null == this.showEntityButtons ||
				null == this.startedList ||
				this.editingNodes.length != this.showEntityButtons.length ||
				this.editingNodes.length != this.entityTypeList.length ||
				this.editingNodes.length != this.studyNameList.length ||
				this.editingNodes.length != this.startedList.length) {
			return false;
		} else {
			return true;
		}
	}

	
	protected void initEditingNode() {
		// Falls back to the application's shared model when none has been set yet.
		if(null == this.masterModel) {
			this.masterModel = Main.getMasterModel();
		}
		NamedNode activeNode = this.masterModel.getActiveNode();
		this.editingNode = activeNode.getChildWithName("Editing");
		// The "Editing" node is created on first use under the active node, so later imports
		// always have a parent to read.
		if(null == editingNode) {
			this.editingNode = activeNode.createNamedNode(this.masterModel, "Editing", activeNode.getParentNodeClass());
		}
		// A new listener is made on each call, so a caller that re-runs this must first remove the
		// old one from its model, as setMasterModel does.
		this.setTreeModelListener(new PropertyPanelPathListener());
		this.treeModelListener.setTreePath(this.editingNode.getTreePath());
		this.masterModel.addTreeModelListener(this.treeModelListener);
	}
	
	protected void addHeaderComponents(JComponent container, Dimension nameSize, Dimension startedSize) {
		if(false == this.componentsExists()) {
			return;
		}
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(this.boxSize);
		aBox.setMaximumSize(this.boxSize);
		aBox.setPreferredSize(this.boxSize);
		entityNameLabel.setMinimumSize(nameSize);
		entityNameLabel.setMaximumSize(nameSize);
		entityNameLabel.setPreferredSize(nameSize);
		entityNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		aBox.add(entityNameLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		entityTypeLabel.setMinimumSize(nameSize);
		entityTypeLabel.setMaximumSize(nameSize);
		entityTypeLabel.setPreferredSize(nameSize);
		entityTypeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		aBox.add(entityTypeLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		studyNameLabel.setMinimumSize(nameSize);
		studyNameLabel.setMaximumSize(nameSize);
		studyNameLabel.setPreferredSize(nameSize);
		studyNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		aBox.add(studyNameLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		startedLabel.setMinimumSize(startedSize);
		startedLabel.setMaximumSize(startedSize);
		startedLabel.setPreferredSize(startedSize);
		startedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		aBox.add(startedLabel);
		aBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		container.add(aBox);
		container.add(Box.createVerticalStrut(6));
	}
	
	protected void addTableComponents(JComponent container, Box rowBox, int rowID, Dimension nameSize, Dimension startedSize) {
		showEntityButtons[rowID].setMinimumSize(nameSize);
		showEntityButtons[rowID].setMaximumSize(nameSize);
		showEntityButtons[rowID].setPreferredSize(nameSize);
		rowBox.add(showEntityButtons[rowID]);
		rowBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		entityTypeList[rowID].setMinimumSize(nameSize);
		entityTypeList[rowID].setMaximumSize(nameSize);
		entityTypeList[rowID].setPreferredSize(nameSize);
		entityTypeList[rowID].setHorizontalAlignment(SwingConstants.CENTER);
		rowBox.add(entityTypeList[rowID]);
		rowBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		studyNameList[rowID].setMinimumSize(nameSize);
		studyNameList[rowID].setMaximumSize(nameSize);
		studyNameList[rowID].setPreferredSize(nameSize);
		studyNameList[rowID].setHorizontalAlignment(SwingConstants.CENTER);
		rowBox.add(studyNameList[rowID]);
		rowBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		startedList[rowID].setMinimumSize(startedSize);
		startedList[rowID].setMaximumSize(startedSize);
		startedList[rowID].setPreferredSize(startedSize);
		startedList[rowID].setHorizontalAlignment(SwingConstants.CENTER);
		rowBox.add(startedList[rowID]);
		rowBox.add(Box.createHorizontalStrut(this.horizontalOffset));
		container.add(rowBox);
		container.add(Box.createVerticalStrut(4));	
	}

	@Override
	protected void addPropertyComponents() {
		if(false == this.componentsExists()) {
			return;
		}

		// Name-like columns are 200 pixels wide and the start column 140, both as tall as the
		// inherited label size.
		Dimension nameSize = new Dimension(200, this.labelSize.height);
		Dimension startedSize = new Dimension(140, this.labelSize.height);

		// The header and scroll pane are added to the panel only once; later rebuilds replace only
		// the rows inside scrollView.
		if(null == this.propComponents) {
			this.propComponents = Box.createVerticalBox();
			this.initPropertyComponents(nameSize, startedSize);
		}
		
		// Clears the old rows first so a rebuild does not append a second copy of every row.
		this.scrollView.removeAll();
		for(int i = 0; i < this.showEntityButtons.length; i++) {
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(this.boxSize);
			aBox.setMaximumSize(this.boxSize);
			aBox.setPreferredSize(this.boxSize);
			addTableComponents(this.scrollView, aBox, i, nameSize, startedSize);
		}
		
		this.rebuildPanel = false;
	}
	
	protected void initPropertyComponents(Dimension nameSize, Dimension startedSize) {
		addHeaderComponents(this.propComponents, nameSize, startedSize);
		this.propComponents.add(this.scrollPane);
		this.propComponents.add(Box.createVerticalStrut(6));
		this.add(this.propComponents);
	}
	
	@Override
	public void buildPanel() {
		this.addPropertyComponents();
	}
	
	@Override
	public void updateContainer() {
		// Reads the current editing entities and refreshes the labels; a layout rebuild happens
		// inside only when the row count changed.
		this.importEditingNodes();
		this.revalidate();
		this.repaint();
		this.setModified(false);

	}
	
	protected void checkCreateComponents(int editingCount) {
		// An array is replaced only when its length differs from the count, so the existing
		// buttons and labels are reused while the number of entities stays the same.
		if(null == this.showEntityButtons || this.showEntityButtons.length != editingCount) {
			this.showEntityButtons = new JButton[editingCount];
			for(int i = 0; i < editingCount; i++) {
				this.showEntityButtons[i] = new JButton();
			}
			this.rebuildPanel = true;
		}
		if(null == this.entityTypeList || this.entityTypeList.length != editingCount) {
			this.entityTypeList = new JLabel[editingCount];
			for(int i = 0; i < editingCount; i++) {
				this.entityTypeList[i] = new JLabel();
			}
			this.rebuildPanel = true;
		}
		if(null == this.studyNameList || this.studyNameList.length != editingCount) {
			this.studyNameList = new JLabel[editingCount];
			for(int i = 0; i < editingCount; i++) {
				this.studyNameList[i] = new JLabel();
			}
			this.rebuildPanel = true;
		}
		if(null == this.startedList || this.startedList.length != editingCount) {
			this.startedList = new JLabel[editingCount];
			for(int i = 0; i < editingCount; i++) {
				this.startedList[i] = new JLabel();
			}
			this.rebuildPanel = true;
		}
	}
	
	protected synchronized void importEditingNodes() {
		if(null == this.editingNode) {
			return;
		}
		// The row count comes from the model; node slots are then filled in order, walking every
		// entity-type child of the editing node and each entity under it.
		int editingCount = this.masterModel.countEditingEntities();
		this.checkCreateComponents(editingCount);

		if(null == this.editingNodes || editingCount != this.editingNodes.length) {
			this.editingNodes = new NamedNode[editingCount];
			this.rebuildPanel = true;
		}

		int indx = 0;
		@SuppressWarnings("unchecked")
		Enumeration<NamedNode> enu = (Enumeration) this.editingNode.children();
		while(enu.hasMoreElements()) {
			NamedNode entityTypeNode = enu.nextElement();
			
			@SuppressWarnings("unchecked")
			Enumeration<NamedNode> inner = (Enumeration) entityTypeNode.children();
			while(inner.hasMoreElements()) {
				this.editingNodes[indx] = inner.nextElement();
				indx++;
			}
		}

		Object obj;
		String entityName;
		String studyName;
		String actionCommand;
		String typeName;
		long startTime;
		// Start times are shown as month/day/year and 24-hour time, e.g. 03/07/24 14:05:09.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		for(int i = 0; i < editingCount; i++) {
			@SuppressWarnings("unused")
			String name = this.editingNodes[i].getName();
			// Each missing or non-string property falls back to "Unknown", so a row always shows
			// text.
			obj = this.editingNodes[i].getProperty("name");
			if(null != obj && obj instanceof String) {
				studyName = (String)obj;
			} else {
				studyName = "Unknown";
			}
			this.studyNameList[i].setText(studyName);
			obj = this.editingNodes[i].getProperty("entityName");
			if(null != obj && obj instanceof String) {
				entityName = (String)obj;
			} else {
				entityName = "Unknown";
			}
			// Setting the action first matters: setAction replaces the button text with the
			// action's name, which setText then overwrites with the entity name.
			this.showEntityButtons[i].setAction(this.showActiveEntity);
			this.showEntityButtons[i].setText(entityName);
			obj = this.editingNodes[i].getProperty("entityTypeName");
			if(null != obj && obj instanceof String) {
				typeName = (String)obj;
			} else {
				// Without a type property the type is taken from a two-part node name: "Image-42"
				// gives "Image", while "a-b-c" or a name with no dash gives "Unknown".
				String[] parsed = this.editingNodes[i].getName().split("-");
				if(null != parsed && 2 == parsed.length) {
					typeName = parsed[0];
				} else {
					typeName = "Unknown";
				}
			}
			this.entityTypeList[i].setText(typeName);
			// The row index is the action command, which ShowActiveEntity parses back to find this
			// row's node.
			actionCommand = String.valueOf(i);
			this.showEntityButtons[i].setActionCommand(actionCommand);
			obj = this.editingNodes[i].getProperty("startTime");
			if(null != obj && obj instanceof Number) {
				startTime = ((Number)obj).longValue();
			} else {
				// Without a numeric start time the current time is shown, so that row's time
				// changes on each import.
				startTime = System.currentTimeMillis();
			}
			this.startedList[i].setText(dateFormat.format(startTime));
		}
		if(this.rebuildPanel) {
			this.buildPanel();
		}

	}

	public void setStudyNameLabelText(String value) {
		this.studyNameLabel.setText(value);
	}
	
	public String getStudyNameLabelText() {
		return this.studyNameLabel.getText();
	}
	
	public void setStartedLabelText(String value) {
		this.startedLabel.setText(value);
	}
	
	public String getStartedLabelText() {
		return this.startedLabel.getText();
	}

	@Override
	public void setMasterModel(MasterModel value) {
		// The old model is kept so the listener can be taken off it before a new one is registered
		// on the new model.
		MasterModel oldModel = this.masterModel;
		super.setMasterModel(value);
		// Re-initialising only when an editing node already exists looks up or creates the
		// "Editing" node under the new model's active node.
		if(null != this.editingNode) {
			if(null != oldModel && null != this.treeModelListener) {
				oldModel.removeTreeModelListener(this.treeModelListener);
			}
			this.initEditingNode();
		}
		this.importEditingNodes();
	}
	
	/**
	 * Shared by every row button; the row comes from the event's action command rather than from
	 * the button itself.
	 */
	protected class ShowActiveEntity extends AbstractAction {
		
		public ShowActiveEntity() {
			super();
		}

		public ShowActiveEntity(String name) {
			super(name);
		}
		
		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			if(null == actionEvent || null == editingNode) {
				return;
			}
			String actionCommand = actionEvent.getActionCommand();
			// A command that is not a number leaves the index at -1, and the range check below
			// then ignores the click.
			int indx = -1;
			try {
				indx = Integer.parseInt(actionCommand);
			} catch(NumberFormatException nfe) {
			}
			if(indx < 0 || indx >= editingNodes.length || null == editingNodes[indx]) {
				return;
			}
			// The entity's node must carry a WindowMaker under "windowMaker"; without one the
			// click does nothing.
			WindowMaker windowMaker = (WindowMaker) editingNodes[indx].getProperty("windowMaker");
			if(null == windowMaker) {
				return;
			}
			Window aWindow = windowMaker.getWindow();
			if(null != aWindow) {
				// Brings the existing window to the front rather than creating a new one.
				AGuiBox.visibleOnTop(aWindow);
			}
		}
	}

}
