/*
 * Refreshes a property panel when the tree model changes at or below the inherited treePath. Node
 * changes, inserts and removals are filtered with TreePath.isDescendant, while a structure change
 * refreshes whenever a panel is set. Nothing happens until setPropertyPanel has been called.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.graphics.dialog.PropertyPanel;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class PropertyPanelPathListener 
		extends TreePathListener
		implements TreeModelListener {

	/**
	 * Panel refreshed through updateContainer; while it is null all four handlers do nothing.
	 */
	protected PropertyPanel propertyPanel = null;
	
	public void treeNodesChanged(TreeModelEvent treeEvent) {
		// isDescendant is true when the event's path equals treePath or lies beneath it, so
		// changes elsewhere in the tree are ignored.
		if( (null != treeEvent) && 
		    (null != treePath) &&
		    (null != propertyPanel) &&
		    (treePath.isDescendant(treeEvent.getTreePath() )) ) {
			propertyPanel.updateContainer();
		} // end if(processing required)
	} // end treeNodesChanged(treeEvent)
	//--------------------------------
	public void treeNodesInserted(TreeModelEvent treeEvent) {
		if( (null != treeEvent) && 
		    (null != treePath) &&
		    (null != propertyPanel) &&
		    (treePath.isDescendant(treeEvent.getTreePath() )) ) {
			propertyPanel.updateContainer();
		} // end if(processing required)
	} // end treeNodesInserted(treeEvent)
	//--------------------------------
	public void treeNodesRemoved(TreeModelEvent treeEvent) {
		if( (null != treeEvent) && 
		    (null != treePath) &&
		    (null != propertyPanel) &&
		    (treePath.isDescendant(treeEvent.getTreePath() )) ) {
			propertyPanel.updateContainer();
		} // end if(processing required)
	} // end treeNodesRemoved(treeEvent)
	//--------------------------------
	public void treeStructureChanged(TreeModelEvent treeEvent) {
		// There is no path test here, so any structure change refreshes the panel, even when
		// treePath is null.
		if( (null != treeEvent) && 
			    (null != propertyPanel) ) {
				propertyPanel.updateContainer();
		} // end if(processing required)
	} // end treeStructureChanged(treeEvent)
	//--------------------------------
	public void setPropertyPanel(PropertyPanel value) { propertyPanel = value; }
	public PropertyPanel getPropertyPanel() { return propertyPanel; }
	//--------------------------------

	
	
} // end class PropertyPanelPathListener
