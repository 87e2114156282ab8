package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.nmr.assignment.SymmetryList;
import gov.nih.dgarrett.nmr.graphics.UpdateSymmetryPosition;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.WithPeakPick;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * For the current PeakPick, display the available symmetries in a table
 * for the user to select from.
 * 
 */
public class SymmetryColumnValue
extends ListTableColumnValue
implements ColumnValue, PropertyChangeListener {




	// ---fields-----------------------------------------------------------------

	/** SymmetryList templates keyed by project name.
	 *  Each template is cloned for the current peak as needed.
	 */
	protected HashMap<String,SymmetryList> symmetryListMap  = new HashMap<>(6);


	/** Used to maintain the Symmetry table, based on the current
	 *  peak pick.
	 */
	protected UpdateSymmetryPosition  updateSymPos  = null;



	// ---ctor-------------------------------------------------------------------


	/** Label the interface for this ColumnValue */
	public SymmetryColumnValue() {
		super();

		//  Set up "here" to handle a "JTable" for its value
		this.setValueClass(JTable.class);
		// Setting the value class to JTable makes this column's cell value a whole table of
		// symmetries.
		this.setName("Symmetry-Table");


		// updateAllModels only wires up selection models that are SymmetrySliceSelection
		// instances.
		this.selectionModelClass = SymmetrySliceSelection.class;

	}





	// ---overrides---------------------------------------------------------------


	/**
	 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#updateAllModels(
	 *                javax.swing.JTable,
	 *                java.lang.Object
	 *            )
	 */
	protected void updateAllModels(JTable jTable, Object source)
	throws Exception {

		//  Do everything for a ListTableColumnValue
		super.updateAllModels(jTable, source);


		// Project-level key; templates in symmetryListMap are looked up by project, not by peak.
		String key = this.getKey(source);


		//  Always set the SymmetrySliceSelection ChangeListener
		ListSelectionModel selModel = jTable.getSelectionModel();
		// The wiring is redone on every update, so a selection model always points at the current
		// table, position object and column value.
		if (selModel instanceof SymmetrySliceSelection) {
			SymmetrySliceSelection symSelModel = (SymmetrySliceSelection) selModel;
			symSelModel.setJTable(jTable);
			symSelModel.setUpdateSymPos(this.updateSymPos);
			symSelModel.setSymmetryColumnValue(this);
		}


	}







	/**
	 * The SymmetryColumnValue does not support "slaved" editing.
	 * 
	 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#updateColumnValues(
	 *            javax.swing.JComponent,
	 *            java.lang.Object
	 *         )
	 */
	protected void updateColumnValues(JComponent component, Object source) {
	}









	/**
	 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#createModelData(
	 *               java.lang.Object
	 *            )
	 */
	protected java.util.List createModelData(Object source) {
		// A null source yields an empty list, which createLabelText reports as "No Symmetry
		// Found".
		if (this.debugLevel >= 30) {System.out.println("SymmetryColumnValue.createModelData:  For " + this.mapKey(source));}
		if (null == source) {return new ArrayList();}
		SymmetryList symmetryList = null;


		//  If we have a table model already, reuse its SymmetryList
		MinimizableScrollPane minimizableComponent = (MinimizableScrollPane) this.componentMap.get(this.mapKey(source));
		// The component is looked up by the per-peak key from mapKey, so each peak keeps its own
		// table.
		JTable jTable = (JTable) minimizableComponent.getComponent();
		if ((null != jTable) && (null != jTable.getModel())) {
			ListTableModel tableModel = (ListTableModel) jTable.getModel();
			java.util.List aList = tableModel.getData();
			// Reusing the table's existing SymmetryList means the peak settings below refresh that
			// same list.
			if ((null != aList) && aList instanceof SymmetryList) {
				symmetryList = (SymmetryList) aList;
			}
		}
		if (this.debugLevel > 30) {System.out.println("   jTable rowCount " + ((null==jTable) ? "null" : String.valueOf(jTable.getRowCount())));}


		//  Else, use a viable SymmetryList template to build a new SymmetryList
		if (null == symmetryList) {
			String key = this.getKey(source);
			SymmetryList defaultLocator = this.symmetryListMap.get(key);
			// A project with no registered template gets an empty list rather than an error.
			if (null == defaultLocator) {return new ArrayList();}
			// The template is cloned because the setters below store per-peak values on the list.
			symmetryList = (SymmetryList) defaultLocator.clone();
		}


		//  Add the PeakPick to the list
		PeakPick peakPick = (PeakPick) source;
		// These three setters tie the list to this peak's assigner index, assignment and position.
		symmetryList.setAssignerIndx(peakPick.getAssignerIndx());
		symmetryList.setAssignment(peakPick.getAssignment());
		symmetryList.setPosition(peakPick.getPosition());


		//  Return our new SymmetryList
		return symmetryList;
	}




	/**
	 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#createLabelText(
	 *                java.util.List,
	 *                java.lang.Object
	 *            )
	 */
	protected String createLabelText(java.util.List data, Object source) {
		// Example: 3 rows for peak 17 give " 3 Possible Symmetry for Peak 17 using " followed by
		// the locator name.
		StringBuffer  sBuff = new StringBuffer();
		if ((null == data) || (0 == data.size())) {
			sBuff.append(" No Symmetry Found for Peak ");
		} else {
			sBuff.append(" " + data.size() + " Possible Symmetry for Peak ");
		}
		if ((null != source)) {
			sBuff.append(((PeakPick) source).getID() + " ");
		}
		if ((null != data)) {
			// Only a SymmetryList has a locator name; any other list type gets no "using" suffix.
			if (data instanceof SymmetryList) {
				sBuff.append("using " + ((SymmetryList)data).getLocatorName());
			}
		}
		return sBuff.toString();
	}







	/**
	 * Sny changes that are necessary to the selection model for the current Column Component 
	 * as the current PeakPick has changed
	 * 
	 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#updateSelectionModel(
	 *                javax.swing.JComponent,
	 *                java.lang.Object
	 *            )
	 */
	protected void updateSelectionModel(JComponent component, Object source) {

		// Only a JTable whose selection model implements WithPeakPick is updated. For
		// SymmetrySliceSelection, setPeakPick reruns synchronizeSelection(false), reselecting the
		// row on the current slice.
		if ((null == component) || (null == source)) {return;}
		if (!(component instanceof JTable)) {return;}

		//  Change the selection model's peakPick property to this new source
		//  With a SymmetrySliceSelection, this will resynchronize the
		//  selection to the current slice
		JTable jTable = (JTable) component;
		ListSelectionModel selectionModel = jTable.getSelectionModel();
		if (selectionModel instanceof WithPeakPick) {
			((WithPeakPick) selectionModel).setPeakPick((PeakPick) source);
		}
		return;
	}










	/**
	 * Called by the superclass methods to store components in a HashMap
	 * We could store alternatives here, for example to retain differnt
	 * JComponents for different classes of objects of the current
	 * ColumnValue.
	 * 
	 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#mapKey(java.lang.Object)
	 */
	protected String mapKey(Object source) {
		// Per-peak component key, e.g. project "p1" with ID 42 gives "p1_42"; null source gives
		// null.
		if (null == source) {return null;}
		PeakPick peakPick = (PeakPick) source;
		return peakPick.getProjectName() + "_" + Integer.toString(peakPick.getID());
	}


	/**
	 * @see gov.nih.dgarrett.jecand.graphics.table.ListTableColumnValue#getKey(java.lang.Object)
	 */
	protected String getKey(Object source) {
		if (null == source) {return null;}
		// Per-project key, so every peak of a project shares one template.
		return ((PeakPick) source).getProjectName();
	}







	/* -property_change_listener-----------------------------------------------
	 * implements the PropertyChangeListener interface to grab
	 * PeakPick change event notifications.
	 * 
	 * @param  PropertyChangeEvent  The event.
	 * 
	 */
	public void propertyChange(PropertyChangeEvent propEvent) {
		Object sourceObj = propEvent.getSource();
		String propName = propEvent.getPropertyName();
		Object oldValue = propEvent.getOldValue();
		Object newValue = propEvent.getNewValue();


		//  Check if the PeakPick property that governs the assignment
		//  has changed.  If the table model changed, we update that
		//  peak's cell display
		//
	    if ((sourceObj instanceof PeakPick) && (propName.equals("assignment"))) {
			// Only "assignment" changes from a PeakPick are handled; all other events are ignored.
			PeakPick  peakPick  = (PeakPick) sourceObj;
			boolean  cellChanged  = this.updateTableModel(peakPick);
	    	// The cell is only redrawn when updateTableModel reports a change and a data model
	    	// exists.
	    	if (cellChanged && (null != this.dataModel)) {
	    		int  column  = this.getColumnIndex();
	    		int  row  = this.dataModel.getRowAt(peakPick);
	    		// A peak not found in the data model, or a column not in it, gives -1, and no
	    		// event is fired.
	    		if ((row >= 0) && (column >= 0))  {
		    		this.dataModel.fireTableCellUpdated(row,  column);
	    		}
	    	}

			return;
		}

	}




	// ---getter_setters_____________________________________________________________


	/* ---updateSymPos-------------------------------------------------------------
	 * @param  value  position object handed to the symmetry selection models
	 */
	public void setUpdateSymPos(UpdateSymmetryPosition value) {
		this.updateSymPos = value;
	}
	/* ---updateSymPos-------------------------------------------------------------
	 * @return  position object handed to the symmetry selection models
	 */
	public UpdateSymmetryPosition getUpdateSymPos() {
		return this.updateSymPos;
	}




	/* ---symmetryListMap-----------------------------------------------------
	 * Provides access to the SymmetryList templates, keyed by project name.
	 */
	public void clearSymmetryListMap() {
		this.symmetryListMap.clear();
	}
	public void putSymmetryListMap(String key, SymmetryList value) {
		// Null keys and values are dropped silently, so getSymmetryListMap returning null always
		// means no template for that key.
		if ((null == key) || (null == value)) {return;}
		this.symmetryListMap.put(key, value);
	}
	public SymmetryList getSymmetryListMap(String key) {
		if (null == key) {return null;}
		return (SymmetryList) this.symmetryListMap.get(key);
	}









}
