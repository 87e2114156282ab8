/*
 * Shows the valid experiment nodes of the study that holds the property node as a column of check
 * boxes in a scroll pane, under one or two list labels and a column header. Setting a property
 * node refreshes the cached nodes, rebuilds the check boxes when the node count changes, lets the
 * subclass import check states and then lays the panel out. Saving refreshes the nodes again
 * before the subclass exports. Check box i belongs to expNodes[i], and nothing is laid out until
 * componentsExists finds the labels, nodes and buttons in place.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public abstract class SelectExpListPanel extends PropertyPanel {
	
	protected int rowSpacer = 8;
	protected int viewRows = 10;

	protected JLabel listLabel1 = null;
	protected JLabel listLabel2 = null;
	
	protected JLabel expSelectHeader = null;

	protected JCheckBox expSelectButton[] = null;
	protected NamedNode expNodes[] = null;
	
	/**
	 * Checked state given to newly created check boxes; isExpSelected also returns it when there
	 * are no buttons or the index is out of range.
	 */
	protected boolean initExpSelect = false;
	
	public SelectExpListPanel() {
		this(BoxLayout.Y_AXIS, null);
	}
	
	public SelectExpListPanel(int axis) {
		this(axis, null);
	}
	
	public SelectExpListPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}	
	
	public SelectExpListPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		boxSize = new Dimension(600, 16);
	}
	
	/**
	 * listLabel1 and expSelectHeader exist only after their setters run, so a panel whose labels
	 * were never set draws nothing; listLabel2 is optional and not checked.
	 */
	public boolean componentsExists() {
		if ( null == listLabel1 || null == expSelectHeader) return false;
		if ( null == expNodes || 0 == expNodes.length ) return false;
		if ( null == expSelectButton || 0 == expSelectButton.length ) return false;
		
		return true;
	}
	
	/**
	 * Puts listLabel1 in a fixed-size row and, when listLabel2 has been set, a second row below
	 * it, each indented when indent is nonzero.
	 */
	protected Box addTopHeaderComponents(JComponent container, Box aBox) {
		if ( null == aBox ) {
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
		}
		if ( 0 != indent ) {
			aBox.add(Box.createHorizontalStrut(indent));
		}
		aBox.add(listLabel1);
		container.add(aBox);

		if ( null != listLabel2 ) {
			container.add(Box.createVerticalStrut(2));
			
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);

			if ( 0 != indent ) {
				aBox.add(Box.createHorizontalStrut(indent));
			}
			aBox.add(listLabel2);
			container.add(aBox);
		}
		container.add(aBox);
		container.add(Box.createVerticalStrut(6));
		
		return null;
	}


	/**
	 * The indent is doubled so the header lines up with the check-box rows, which
	 * addPropertyComponents also indents by 2*indent; the row is returned for the caller to add.
	 */
	protected Box addExpSelectHeader(JComponent container, Box aBox, Dimension columnSize) {
		if ( null == aBox ) {
			aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
		}

		if ( 0 != indent ) {
			aBox.add(Box.createHorizontalStrut(2*indent));
		}		
		
		expSelectHeader.setMinimumSize(columnSize);
		expSelectHeader.setMaximumSize(columnSize);
		expSelectHeader.setPreferredSize(columnSize);		
		aBox.add(expSelectHeader);

		return aBox;
	}
	
	/**
	 * Order on the panel: gap, list label rows, column header row, small gap before the scrolling
	 * list.
	 */
	protected void addHeaderComponents(JComponent container, Dimension columnSize) {
		if ( ! componentsExists() ) return;

		container.add(Box.createVerticalStrut(6));
		addTopHeaderComponents(container, null);
		Box aBox = addExpSelectHeader(container, null, columnSize);
		container.add(aBox);
		container.add(Box.createVerticalStrut(2));
	}

	/**
	 * Fixes check box rowID to the column width, appends it and a horizontalOffset strut to the
	 * row, and returns the row so the caller adds it.
	 */
	protected Box addExpSelButton(JComponent container, Box rowBox, int rowID, Dimension columnSize) {
		if ( null == rowBox ) {
			rowBox = Box.createHorizontalBox();
			rowBox.setMinimumSize(boxSize);
			rowBox.setMaximumSize(boxSize);
			rowBox.setPreferredSize(boxSize);
		}
		expSelectButton[rowID].setMinimumSize(columnSize);
		expSelectButton[rowID].setMaximumSize(columnSize);
		expSelectButton[rowID].setPreferredSize(columnSize);
		rowBox.add(expSelectButton[rowID]);
		rowBox.add(Box.createHorizontalStrut(horizontalOffset));
		
		return rowBox;
	}
	
	@Override
	protected void addPropertyComponents() {
		if ( ! componentsExists() ) return;

		int rowSpacer = 8;
		int viewRows = 5;
		// Each column is 300 pixels wide and as tall as the inherited labelSize.
		Dimension columnSize = new Dimension(300, labelSize.height);
		
		addHeaderComponents(this, columnSize);

		Box scrollView = Box.createVerticalBox();
		new Dimension(boxSize.width, 3*(rowSpacer+boxSize.height));
		// Scroll height holds viewRows rows of box height plus spacer: with the local values and
		// the 600x16 boxSize this is 600 by 5*(8+16) = 120 pixels.
		Dimension maxScrollSize = new Dimension(boxSize.width, viewRows*(rowSpacer+boxSize.height));
		
		// Every check box gets its own fixed-size row inside the scrolling box, so the list can
		// grow past the visible 120 pixels and scroll.
		for (int i=0; i<expSelectButton.length; i++) {
			Box aBox = Box.createHorizontalBox();
			aBox.setMinimumSize(boxSize);
			aBox.setMaximumSize(boxSize);
			aBox.setPreferredSize(boxSize);
			aBox.add(Box.createHorizontalStrut(2*indent));
			
			aBox = addExpSelButton(scrollView, aBox, i, columnSize);
			scrollView.add(aBox);		
		}
		
		JScrollPane scrollPane = new JScrollPane(scrollView);
		// Rows are fixed to the box width, so only vertical scrolling is allowed.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setMinimumSize(maxScrollSize);
		scrollPane.setMaximumSize(maxScrollSize);
		scrollPane.setPreferredSize(maxScrollSize);
		add(scrollPane);
		add(Box.createVerticalStrut(6));
	}

	/**
	 * Climbs from the property node to its root study node and keeps, in study order, the projects
	 * that pass isValidExperimentNode. An early return leaves the previous expNodes and buttons as
	 * they were; finding no valid projects sets expNodes to null, which makes componentsExists
	 * false.
	 */
	protected void updateCachedNodes() {
		if ( null == propertyNode ) return;
		
		NamedNode studyNode = masterModel.getRootStudyNode(propertyNode);
		if ( null == studyNode ) return;
		
		List<NamedNode> allProjects = masterModel.getProjectsInStudy(studyNode);
		if ( null == allProjects || 0 == allProjects.size() ) return;

		List<NamedNode> validProjects = new ArrayList<NamedNode>(64);
		for (NamedNode expNode : allProjects) {
			if ( ! masterModel.isValidExperimentNode(expNode) ) continue;
			
			validProjects.add(expNode);
		}
		
		int sz = validProjects.size();
		if ( 0 != sz ) {
			expNodes = validProjects.toArray(new NamedNode[sz]);
		} else {
			expNodes = null;
		}

		checkCreateComponents();
	}

	@Override
	public void updateContainer() {		
		if ( null == propertyNode ) return;
		
		// listenerMuted stays raised while nodes are refreshed and states imported, and the
		// modified flag is cleared before it drops, so a fresh load starts out unmodified.
		listenerMuted = true;
		updateCachedNodes();
		importCheckedProjects();
		setModified(false);
		listenerMuted = false;
	}

	@Override
	public void saveProperties() {
		if ( null == propertyNode ) return;

		// Refreshing first makes the export index the node list of the current study.
		updateCachedNodes();
		exportCheckedProjects();
	}

	/**
	 * Buttons are rebuilt only when the count changes: going from 3 to 4 nodes makes four new
	 * boxes set to initExpSelect, while a new list of the same length keeps the old boxes with
	 * their old text and checks.
	 */
	protected void checkCreateComponents() {
		if ( null == expNodes ) return;
		
		int dataCount = expNodes.length;

		if ( null == expSelectButton 
				|| expSelectButton.length != dataCount ) {
			expSelectButton = new JCheckBox[dataCount];
			for (int i = 0; i<dataCount; i++) {
				expSelectButton[i] = new JCheckBox();
				expSelectButton[i].setSelected(initExpSelect);
				
				// A null node still gets a check box, just without a name.
				if ( null != expNodes[i] ) {
					expSelectButton[i].setText(masterModel.getProjectName(expNodes[i]));
				}
			}
		}		
	}
	
	/**
	 * Subclass hooks: importCheckedProjects runs after the node refresh with listeners muted,
	 * exportCheckedProjects after the refresh in saveProperties.
	 */
	protected abstract void importCheckedProjects();
	protected abstract void exportCheckedProjects();
	
	@Override
	public void setPropertyNode(NamedNode value) {
		if ( null == value ) return;
		
		super.setPropertyNode(value);
		updateContainer();
		buildPanel();
	}

	public void setRowSpacer(int value) {
		rowSpacer = value;
	}
	
	public int getRowSpacer() {
		return rowSpacer;
	}

	public int getViewRows() {
		return viewRows;
	}

	public void setListLabel1(String value) {
		if ( null == listLabel1 ) listLabel1 = new JLabel();
		listLabel1.setText(value);
	}
	
	public String getListLabel1() {
		if ( null == listLabel1 ) return null;
		
		return listLabel1.getText();
	}
	
	public void setListLabel2(String value) {
		if ( null == listLabel2 ) listLabel2 = new JLabel();
		listLabel2.setText(value);
	}
	
	public String getListLabel2() {
		if ( null == listLabel2 ) return null;
		
		return listLabel2.getText();
	}
	
	public void setExpSelectHeader(String value) {
		if ( null == expSelectHeader ) expSelectHeader = new JLabel();
		expSelectHeader.setText(value);
	}
	
	public String getExpSelectHeader() {
		if ( null == expSelectHeader ) return null;
		
		return expSelectHeader.getText();
	}
	
	public void setInitExpSelect(boolean value) {
		initExpSelect = value;
	}
	
	public boolean isInitExpSelect() {
		return initExpSelect;
	}
	
	/**
	 * The index accessors do nothing, or return null, when the array is missing or the index is
	 * outside it.
	 */
	public void setProjectName(int i, String value) {
		if ( null == expSelectButton ) return;
		if ( i<0 || i>=expSelectButton.length ) return;
		
		expSelectButton[i].setText(value);
	}
	
	public String getProjectName(int i) {
		if ( null == expSelectButton ) return null;
		if ( i<0 || i>=expSelectButton.length ) return null;
		
		return expSelectButton[i].getText();
	}
	
	public void setExpSelected(int i, boolean value) {
		if ( null == expSelectButton ) return;
		if ( i<0 || i>=expSelectButton.length ) return;
		
		expSelectButton[i].setSelected(value);
	}
	
	public boolean isExpSelected(int i) {
		if ( null == expSelectButton ) return initExpSelect;
		if ( i<0 || i>=expSelectButton.length ) return initExpSelect;
		
		return expSelectButton[i].isSelected();
	}
	
	/**
	 * Replaces only the node; the matching check box keeps its text.
	 */
	public void setExpNodes(int i, NamedNode value) {
		if ( null == expNodes ) return;
		if ( i<0 || i>=expNodes.length ) return;
		
		expNodes[i] = value;
	}
	
	public NamedNode getExpNodes(int i) {
		if ( null == expNodes ) return null;
		if ( i<0 || i>=expNodes.length ) return null;
		
		return expNodes[i];
	}
	
	public int getDataSize() {
		if ( null == expNodes ) return 0;
		
		return expNodes.length;
	}
	
	/**
	 * Matches by equal tree path rather than the same object, so another NamedNode at the same
	 * path is found; returns the first match, or -1 for null input, no nodes or no match.
	 */
	public int getExpID(NamedNode testNode) {
		if ( null == testNode || null == expNodes || 0 == expNodes.length ) return -1;
		
		for (int i=0; i<expNodes.length; i++) {
			NamedNode aNode = expNodes[i];
			if ( null == aNode) continue;
			
			if ( testNode.getTreePath().equals(aNode.getTreePath()) ) return i; 
		}
		return -1;
	}
}
