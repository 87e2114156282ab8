package gov.nih.dgarrett.jecand.graphics.event;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;

/**
 * Keeps a group of combo boxes so that an exclusive value selected in one box is not offered by
 * the others, while every box always lists all common values.
 */
public class MutuallyExclusiveComboListener 
		implements ItemListener {
	
	protected JComboBox [] comboBoxes = null;
	protected Object [] exclusiveValues = null;
	protected Object [] commonValues = null;

	/**
	 * Guards against reentry, because removeAllItems, addItem and setSelectedItem fire item events
	 * back into itemStateChanged during a rebuild.
	 */
	protected boolean updatingValues = false;
	
	public void itemStateChanged(ItemEvent ie) {
		// A selection change fires both DESELECTED and SELECTED, so only the SELECTED event
		// triggers the rebuild.
		if( updatingValues || 
		    (null == ie) ||
		    (null == comboBoxes) ||
		    ( ie.getStateChange() == ItemEvent.DESELECTED )) {
			return;
		} // end if(don't want to process the event)
		updateComboBoxes();
	} // end itemStateChanged(ie)
	//--------------------------------
	public void updateComboBoxes() {
		if( (null == comboBoxes) || (0 == comboBoxes.length) ) { return; }
		updatingValues = true;


		ArrayList<Object> values = new ArrayList<Object>(21);
		// Need to store selected items so that they are not removed
		Object [] selected = new Object[comboBoxes.length];
		for(int c = 0; c < comboBoxes.length; ++c) {
			selected[c] = comboBoxes[c].getSelectedItem();
		} // end for(c)

		// An exclusive value returns to the lists only if no box currently has it selected.
		boolean isFound = false;
		if(null != exclusiveValues) {
			for(int i = 0; i < exclusiveValues.length; ++i) {
				// check the comboBoxes
				isFound = false;
				for(int c = 0; (!isFound) && (c < comboBoxes.length); ++c) {
					if(exclusiveValues[i].equals(comboBoxes[c].getSelectedItem() )) {
						isFound = true;
					} // end if(found in comboBox list)
				} // end for(c)
				
				// if not found in comboBoxes
				if(!isFound) {
					// save to add back to comboBoxes
					values.add(exclusiveValues[i]);
				} // end if(!isFound)
			} // end for(i)
		} // end if(null != exclusiveValues)
		
		Iterator iter = null;

		
		boolean commonValueSelected = false;
		for(int c = 0; c < comboBoxes.length; ++c) {
			commonValueSelected = false;
			comboBoxes[c].removeAllItems();
			for(int i = 0; i < commonValues.length; ++i) {
				comboBoxes[c].addItem(commonValues[i]);
				if( (null != selected[c]) &&  // if a non-null value is selected
				    (selected[c].equals(commonValues[i])) ) {
					commonValueSelected = true;
				} // end if(selected found in commonValues)
			} // end for(i)
			// A selected value that is not common is re-added to its own box so that the reselect
			// below can find it.
			if(!commonValueSelected) {
				comboBoxes[c].addItem(selected[c]);
			} // end if(!commonValueSelected)
			//--------------------------------
			// add the non-common values
			//--------------------------------
			iter = values.iterator();
			while(iter.hasNext()) {
				comboBoxes[c].addItem(iter.next());
			} // end while(iter.hasNext())
			
			// reselect 
			comboBoxes[c].setSelectedItem(selected[c]);
		} // end for(c)
		
		
		
		updatingValues = false;
	} // end updateComboBoxes()
	//--------------------------------
	
	public void setComboBoxes(JComboBox [] value) {
		comboBoxes = value;
		// Rebuilds immediately, so commonValues must already be set when the array is not empty.
		updateComboBoxes();
	} // end setComboBoxes(value)
	public JComboBox [] getComboBoxes() {
		return comboBoxes;
	} // end getComboBoxes()

	/**
	 * @param value the exclusiveValues to set
	 */
	public void setExclusiveValues(Object [] value) {
		exclusiveValues = value;
	} // end setExclusiveValues(value)

	/**
	 * @return the exclusiveValues
	 */
	public Object [] getExclusiveValues() {
		return exclusiveValues;
	} // end getExclusiveValues()


	/**
	 * @param value the commonValues to set
	 */
	public void setCommonValues(Object [] value) {
		commonValues = value;
	} // end setCommonValues(value)

	/**
	 * @return the commonValues
	 */
	public Object [] getCommonValues() {
		return commonValues;
	} // end getCommonValues()

	/**
	 * @return updatingValues
	 */
	public boolean isUpdatingValues() {
		return updatingValues;
	} // end isUpdatingValues()


} // end class MutuallyExclusiveComboListener
