package gov.nih.dgarrett.jecand.graphics.table;

import javax.swing.ListSelectionModel;

/**
 * Selection model for tables that share a parent and keep their selection sizes in step.
 */
public interface WithSynchronize extends ListSelectionModel {
	
	/**
	* Returns the number of selected rows.
	*
	* @return	the number of selected rows, 0 if no rows are selected
	*/
	int getSelectionSize();


	/**
	 * You are notified if another table in the same parent as this one
	 * has a different selectionSize.
	 */		
	boolean synchronizeSelection( boolean value );
		
}
