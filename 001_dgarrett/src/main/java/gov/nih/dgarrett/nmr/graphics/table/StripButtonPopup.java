/*
 * Table column whose cells are buttons that open a popup table of sequential strips, with the
 * popup's row count shown on the button. When the popup's display is built, updateDisplayComponent
 * unwraps the scroll pane, labels the button with the table's row count and registers a listener
 * for later changes. If the button's action is an UpdateTableRule, redirectTarget then points
 * every rule property aimed at a SeqStripList to the strip list behind this popup's table. Popup
 * contents are keyed by a peak pick's project name.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.ButtonFace;
import gov.nih.dgarrett.jecand.graphics.actions.UpdateTableRule;
import gov.nih.dgarrett.jecand.graphics.choices.ButtonPopup;
import gov.nih.dgarrett.jecand.graphics.table.ButtonPopupColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ListTableModel;
import gov.nih.dgarrett.jecand.graphics.table.MinimizableScrollPane;
import gov.nih.dgarrett.jecand.property.DynamicProperty;
import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;
import gov.nih.dgarrett.jecand.rule.Rule;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.SeqStripList;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * This ColumnValue displays a Button which generates a Popup Window which can contain some content.
 * The button shows the row count of the popup's table.
 **/
public class StripButtonPopup
	extends		ButtonPopupColumnValue
	implements
			ColumnValue,
			Cloneable
{
public StripButtonPopup()
{
	super();
}
/**
 * Sources that are not a PeakPick give a null key.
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
 * Points the rule's SeqStripList targets at the table's strip list.
 **/
protected void redirectTarget( 
	UpdateTableRule 	updateTableRule,
	JComponent		component 
)
{
	if (debugLevel >= 30)
		System.out.println("StripButtonPopup.redirectTarget:" );

	// Model of the popup table; its data list is the target the rule's properties are moved to.
	ListTableModel	tableModel	= getTableModel(component);
	if (
			null == component 
		|| 	null == updateTableRule
		|| 	null == tableModel
	)
		return;
		
	Rule rule = updateTableRule.getRule();
	if ( null == rule )
		return;
		
	DynamicPropertyCache propertyCache = rule.getPropertyCache();
	if ( null == propertyCache )
		return;
	
	// Only a SeqStripList as table data is used; any other list leaves the rule untouched.
	List aList = (List) tableModel.getData();
	if (
		null == aList
		|| !(aList instanceof SeqStripList)
	)
		return;
	SeqStripList stripList = (SeqStripList) aList;
	
	if (debugLevel >= 30)
		System.out.println("   propertyCache.size: " + propertyCache.size() );
	Iterator iter = propertyCache.iterator();
	while (iter.hasNext())
	{
		DynamicProperty dynamicProperty = (DynamicProperty) iter.next();
		Object oldTarget = dynamicProperty.getTarget();
		Object newTarget = null;
		if (debugLevel >= 30)
		{
			System.out.println("   dynamicProperty:  " );
			System.out.println("      " + dynamicProperty );
			System.out.println("      propName: " + dynamicProperty.getPropertyName()  );
		}	
		
		// Properties aimed at any other type keep their target; every SeqStripList target,
		// whichever list it was, is replaced by this table's list.
		if ( oldTarget instanceof SeqStripList )
		{
			newTarget = stripList;
			if (debugLevel >= 30)
			{
				System.out.println("   oldTarget is a: " + ObjectFactory.className( oldTarget ) );
				if ( null != oldTarget )
					System.out.println("   oldTarget identKey " + ((SeqStripList) oldTarget).getIdentKey() );
				System.out.println("   newTarget is a: " + ObjectFactory.className( newTarget ) );
				if ( null != newTarget )
					System.out.println("   newTarget identKey " + ((SeqStripList) newTarget).getIdentKey() );
				if (null != stripList)
					System.out.println("   stripList identKey " + stripList.getIdentKey() );
			}
		}
		
		if ( null != newTarget )
			dynamicProperty.setTarget( newTarget );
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
	// The inherited update runs first, so the steps below act on the component it prepared.
	super.updateDisplayComponent( buttonPopup, displayComponent );
	
	if (
			null == buttonPopup 
		   	|| null == displayComponent
	)
		return;
		
	ActionListener aListener 	= buttonPopup.getActionListener();
	JComponent component	= null;
	
	// Only a MinimizableScrollPane is unwrapped; any other display leaves component null, so no
	// row count is shown and no rule is redirected.
	if ( displayComponent instanceof MinimizableScrollPane )
		component = ((MinimizableScrollPane) displayComponent).getComponent();
	
	ButtonFace	buttonface	= buttonPopup.getButtonFace();
	if ( null != component && null != buttonface)
	{
		ListTableModel tableModel = getTableModel( component );

		/*
		 * show the table's row count on the button and keep it
		 * updated as the table changes
		 */
		if ( null != tableModel )
		{
			// With 12 rows the button face shows "12" as its optional text.
			buttonface.setOptionalText( Integer.toString( tableModel.getRowCount() ) );
			// Each call adds a new listener on the model, tied to this button face.
			tableModel.addTableModelListener( new TableListener(buttonface) );
		}

	}
	
	/*
	 * point the rule at this table's data
	 */
	if ( null != aListener && null != component && aListener instanceof UpdateTableRule )
		redirectTarget( (UpdateTableRule) aListener, component );
	
	return;
}
}
