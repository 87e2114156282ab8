/*
 * Shows a scrollable, labelled list of strings and lets callers read and set which entries are
 * selected, by name rather than by index. Callers pass the strings to setFullList, which copies
 * the non-null ones into the list model through updateContainer. The list is only filled while no
 * top component is set. boxLines follows listLines, and is doubled when there is no top component.
 */
package gov.nih.dgarrett.jecand.graphics.dialog;

import gov.nih.dgarrett.jecand.graphics.tree.NamedNode;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class SelectListPanel extends TypedPropertyPanel {
    protected JList jList = new JList();
    protected String fullList[] = null;
    protected int listLines = 8;
    protected int boxLines = 16;

    public SelectListPanel() {
	this( BoxLayout.Y_AXIS, (NamedNode) null);
    }

    public SelectListPanel(int axis) {
	this( axis, (NamedNode) null);
    }

    public SelectListPanel(NamedNode propertyNode) {
	this( BoxLayout.Y_AXIS, propertyNode);
    }

    public SelectListPanel(int axis, NamedNode propertyNode) {
      	super(axis, propertyNode);
      	boxSize = new Dimension(500,16);
    	// updateContainer returns at once here because fullList is still null; the list is filled
    	// later by setFullList.
    	updateContainer();
    	buildPanel();
    }

    @Override
    protected void addPropertyComponents() {
      	// jList is null if this runs from the superclass constructor, before this class's field
      	// initializers, and the components are then skipped.
      	if (null == jList) {return;}
      	add( Box.createVerticalStrut( 2 ) );
      	Box box = Box.createHorizontalBox();
      	box.setMinimumSize( boxSize );
      	box.setMaximumSize( boxSize );
      	box.setPreferredSize( boxSize );
      	JLabel label = new JLabel( "Project Names" );
      	label.setMinimumSize( boxSize );
      	label.setMaximumSize( boxSize );
      	label.setPreferredSize( boxSize );
      	label.setHorizontalAlignment( SwingConstants.CENTER );
      	box.add( label );
      	box.add( Box.createHorizontalGlue() );
      	add( box );
      	add( Box.createVerticalStrut( 2 ) );
      	JScrollPane scrollPane = new JScrollPane( jList );
      	add( scrollPane );
      	add( Box.createVerticalStrut( 2 ) );
    }

    @Override
    public void updateContainer() {
      	if (null == fullList) {return;}
    	// The model is filled only while there is no top component; with one set, the list keeps
    	// its previous contents.
    	if (null == topComponent) {
	      	DefaultListModel dataModel = null;
	      	ListModel model = jList.getModel();
	      	// An existing DefaultListModel is reused and cleared, so repeated calls replace the
	      	// rows instead of appending to them; any other model type is swapped for a new
	      	// DefaultListModel.
	      	if ( null != model && model instanceof DefaultListModel ) {
		  	dataModel = (DefaultListModel) model;
	      	} else {
		  	dataModel = new DefaultListModel();
		  	jList.setModel(dataModel);
	      	}
	      	dataModel.clear();
	      	for (int i = 0;  i < fullList.length;  i++) {
		  	// Null entries are skipped, so {"A", null, "B"} yields two rows.
		  	if ( null != fullList[i] ) {
			    	dataModel.addElement( fullList[i] );
		   	}
	      	}
    	}
    }

    @Override
    public void saveProperties() {}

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
	if (null == value) {return;}
	jList.setSelectedValue( value, true );
   }

    public String[] getSelectedValues() {
    	Object selObj[] = jList.getSelectedValues();
    	if ( null == selObj ) {return null;}
    	String[] selectedValues = new String[ selObj.length ];
    	// Copies the Object array into a String array of the same length; an empty selection gives
    	// a zero-length array.
    	System.arraycopy( selObj, 0, selectedValues, 0, selObj.length );
    	return selectedValues;
    }

    public void setSelectedValues(String[] value) {
	jList.clearSelection();
	if (null == value) {return;}
	ListModel listModel = jList.getModel();
	int modelSize = listModel.getSize();
	int[] selected = new int[ value.length ];
	int indx;
	for (int v = 0;  v < value.length;  v++) {
		// indx starts at modelSize, meaning not found, and the inner loop stops at the first equal
		// row. With rows A, B, C and values {"C", "X"}, selected becomes {2, 3}; JList ignores the
		// out-of-range 3, so only C is selected.
		indx = modelSize;
		for (int i = 0;  modelSize == indx && i < modelSize;  i++) {
			if ( value[v].equals( listModel.getElementAt(i) )) { indx = i; }
		}
		selected[v] = indx;
	}
	jList.setSelectedIndices( selected );
    }

    public void setListLines(int value) {
    	// Values below 3 are ignored, but boxLines is still recomputed from the current listLines:
    	// with listLines 8 and no top component, boxLines becomes 16.
    	if ( value >= 3 ) {listLines = value;}
    	if ( null != topComponent ) {
		boxLines = listLines;
    	} else {
		boxLines = 2 * listLines;
    	}
    }

    public int getListLines() {
    	return listLines;
    }

    @Override
    public void setTopComponent(JComponent value) {
    	super.setTopComponent(value);
    	// Unlike setListLines, only an ExperimentTypeFilter keeps boxLines equal to listLines; any
    	// other top component doubles it.
    	if (null != topComponent && topComponent instanceof ExperimentTypeFilter) {
		boxLines = listLines;
    	} else {
		boxLines = 2 * listLines;
    	}
    }

    public void setListSelectionMode(int value) {
    	// Any other value leaves the current selection mode unchanged.
    	if (   value == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
		|| value == ListSelectionModel.SINGLE_INTERVAL_SELECTION
		|| value == ListSelectionModel.SINGLE_SELECTION ) {
      	jList.setSelectionMode( value );
    	}
    }

    public int getListSelectionMode() {
    	return jList.getSelectionMode();
    }
}
