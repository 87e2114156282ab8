/*
 * Table column whose cells are buttons that open a popup table backed by a SymmetryList, keyed by
 * a peak pick's project name. After the inherited display update, updateDisplayComponent unwraps a
 * MinimizableScrollPane. When the button's action is an UpdateTableRule, redirectTarget then
 * points every rule property aimed at a SymmetryList to this table's list, so the rule acts on the
 * data shown in this popup.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.actions.UpdateTableRule;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.nmr.assignment.SymmetryList;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * This ColumnValue displays a Button which generates a Popup Window which can contain some content.
 **/
public class SymmetryButtonPopup
	extends		ButtonPopupColumnValue
	implements
			ColumnValue,
			Cloneable
{
public SymmetryButtonPopup()
{
	super();
}
/**
 * Any source that is not a PeakPick has a null key.
 */
protected String getKey(Object source)
{
	if ( source instanceof PeakPick )
		return ((PeakPick) source).getProjectName();
	else
		return null;
}
/**
 * Menu choices are left unchanged.
 * @param newMenuComp JComponent
 * @param defMenuComp JComponent
 * @param buttonPopup ButtonPopup
 * @param managedColumn ColumnValue
 * @param source Object
 **/
protected void updateMenuChoices(
	JComponent 	newMenuComp, 
	JComponent 	defMenuComp, 
	ButtonPopup 	buttonPopup, 
	ColumnValue 	managedColumn, 
	Object 		source
)
{
}
/**
 * Points the rule's SymmetryList targets at the table's data.
 **/
protected void redirectTarget( 
	UpdateTableRule updateTableRule,
	JComponent	component 
)
{
	ListTableModel	tableModel	= getTableModel(component);
	if (
			null == component 
		|| 	null == updateTableRule
		|| 	null == tableModel
	)
		return;
		
	// A button action with no rule, or a rule with no property cache, leaves nothing to redirect.
	Rule rule = updateTableRule.getRule();
	if ( null == rule )
		return;
		
	DynamicPropertyCache propertyCache = rule.getPropertyCache();
	if ( null == propertyCache )
		return;
	
	// The table's data must be a SymmetryList; any other data leaves the rule unchanged.
	List target = (List) tableModel.getData();
	if (
		null == target
		|| !(target instanceof SymmetryList)
	)
		return;
	
	Iterator iter = propertyCache.iterator();
	while (iter.hasNext())
	{
		DynamicProperty dynamicProperty = (DynamicProperty) iter.next();
		Object oldTarget = dynamicProperty.getTarget();
		
		// Properties aimed at any other type keep their targets.
		if ( oldTarget instanceof SymmetryList )
			dynamicProperty.setTarget( target );
	}
	
	return;
}
/**
 * @param buttonPopup ButtonPopup
 * @param displayComponent JComponent
 **/
public void updateDisplayComponent(
	ButtonPopup buttonPopup, 
	JComponent 	displayComponent
)
{
	// Runs before the unwrap and redirect, so they act on the display as the parent class left it.
	super.updateDisplayComponent( buttonPopup, displayComponent );
	
	if (
			null == buttonPopup 
		   	|| null == displayComponent
	)
		return;
		
	ActionListener aListener 	= buttonPopup.getActionListener();
	JComponent component	= null;
	
	// Any other display type leaves component null, so the rule is not redirected.
	if ( displayComponent instanceof MinimizableScrollPane )
		component = ((MinimizableScrollPane) displayComponent).getComponent();
	
	/*
	 * point the rule at this table's data
	 */
	if ( null != aListener && null != component && aListener instanceof UpdateTableRule )
		redirectTarget( (UpdateTableRule) aListener, component );
	
	return;
}
}
