/*
 * Shows a centered header above a scrollable JList of strings and turns selections to and from
 * string values. setFullList stores the array and refills the list's DefaultListModel, skipping
 * null entries, but only while no top component is set. saveProperties writes nothing, so callers
 * read the selection themselves. The constructor fills and builds the panel once.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class SelectListPanel extends TypedPropertyPanel {
	
	protected JLabel listHeader = new JLabel("Project Names");
	protected JList jList = new JList();

	protected String fullList[] = null;
	
	protected int listLines = 8;
	/**
	 * boxLines is derived from listLines: equal to it with an ExperimentTypeFilter as top
	 * component, twice it otherwise, matching the 8 and 16 defaults.
	 */
	protected int boxLines = 16;
	
	public SelectListPanel() {
		this(BoxLayout.Y_AXIS, null);
	}
	
	public SelectListPanel(int axis) {
		this(axis, null);
	}
	
	public SelectListPanel(NamedNode propertyNode) {
		this(BoxLayout.Y_AXIS, propertyNode);
	}
	
	public SelectListPanel(int axis, NamedNode propertyNode) {
		super(axis, propertyNode);
		boxSize = new Dimension(500, 16);
		updateContainer();
		buildPanel();
	}

	@Override
	protected void addPropertyComponents() {
		if ( null == jList ) return;

		add(Box.createVerticalStrut(2));
		
		Box aBox = Box.createHorizontalBox();
		aBox.setMinimumSize(boxSize);
		aBox.setMaximumSize(boxSize);
		aBox.setPreferredSize(boxSize);
		
		if ( null != listHeader ) {
			listHeader.setMinimumSize(boxSize);
			listHeader.setMaximumSize(boxSize);
			listHeader.setPreferredSize(boxSize);
			listHeader.setHorizontalAlignment(SwingConstants.CENTER);
			
			aBox.add(listHeader);
			aBox.add(Box.createHorizontalGlue());
		}
		add(aBox);
		add(Box.createVerticalStrut(2));
		
		JScrollPane scrollPane = new JScrollPane(jList);
		add(scrollPane);
		
		add(Box.createVerticalStrut(2));
	}

	@Override
	public void updateContainer() {
		if ( null == fullList ) return;
		
		// With a top component set the model is left alone and fullList is only stored.
		if ( null == topComponent ) {
			DefaultListModel dataModel = null;
			ListModel aModel = jList.getModel();
			// An existing DefaultListModel is reused and cleared; any other model is replaced so
			// addElement can be used.
			if ( null != aModel && aModel instanceof DefaultListModel ) {
				dataModel = (DefaultListModel) aModel;
			} else {
				dataModel = new DefaultListModel();
				jList.setModel(dataModel);
			}
			
			dataModel.clear();
			for (int i = 0; i<fullList.length; i++) {
				if (null == fullList[i]) continue;

				dataModel.addElement(fullList[i]);
			}
		}
	}
	
	@Override
	public void saveProperties() {
		// Nothing to do
	}
	
	public void setListHeader(String value) {
		// Null drops the header, and addPropertyComponents then adds an empty row in its place.
		if ( null == value ) {
			listHeader = null;
		} else if ( null == listHeader ) {
			listHeader = new JLabel(value);
		} else {
			listHeader.setText(value);
		}
	}
	
	public String getListHeader() {
		if ( null == listHeader ) return null;
		
		return listHeader.getText();
	}
	
	public void setFullList(String[] value) {
		fullList = value;
		updateContainer();
	}

	public String[] getFullList() {
		return fullList;
	}	
	
	public String getSelectedValue() {
		return (String) jList.getSelectedValue();
	}
	
	public void setSelectedValue(String value) {
		jList.clearSelection();
		if ( null != value ) {
			jList.setSelectedValue(value, true);
		}
	}
	
	public String []getSelectedValues() {
		Object selObj[] = jList.getSelectedValues();
		if ( null == selObj ) return null;
		
		String selectedValues[] = new String[selObj.length];
		// arraycopy stores each Object into a String[], which works because updateContainer only
		// adds Strings.
		System.arraycopy(selObj, 0, selectedValues, 0, selObj.length);
		
		return selectedValues;
	}
	
	/**
	 * For each value, finds the first equal element; a missing value keeps index modelSize, one
	 * past the end, which setSelectedIndices ignores. With model [A, B, C] and values [C, X] the
	 * indices are {2, 3} and only C is selected.
	 */
	public void setSelectedValues(String []value) {
		jList.clearSelection();
		if ( null == value ) return;

		ListModel listModel = jList.getModel();
		int modelSize = listModel.getSize();
		
		int selected[] = new int[value.length];
		for (int v = 0; v<value.length; v++) {
			int indx = modelSize;
			for (int i = 0; modelSize == indx && i<modelSize; i++) {
				if ( value[v].equals(listModel.getElementAt(i)) ) indx = i;
			}
			selected[v] = indx;
		}
		jList.setSelectedIndices(selected);
	}
	
	/**
	 * Values below 3 are ignored, but boxLines is recomputed either way: 6 lines with no top
	 * component gives boxLines 12.
	 */
	public void setListLines(int value) {
		if ( value >= 3 ) listLines = value;
		if ( null != topComponent ) {
			boxLines = listLines;
		} else {
			boxLines = 2*listLines;
		}
	}
	
	public int getListLines() {
		return listLines;
	}
	
	@Override
	public void setTopComponent(JComponent value) {
		super.setTopComponent(value);
		if ( null != topComponent && topComponent instanceof ExperimentTypeFilter ) {
			boxLines = listLines;
		} else {
			boxLines = 2*listLines;
		}
	}
	
	public void setListSelectionMode(int value) {
		// Any other mode value is ignored, leaving the current mode.
		if ( value == DefaultListSelectionModel.SINGLE_SELECTION
				|| value == DefaultListSelectionModel.SINGLE_INTERVAL_SELECTION
				|| value == DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION ) {
			jList.setSelectionMode(value);
		}
	}
	
	public int getListSelectionMode() {
		return jList.getSelectionMode();
	}
}
