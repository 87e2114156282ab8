/*
 * Popup button column for a peak's symmetry table, the SymmetryColumnValue counterpart of
 * StripButtonPopup. updateMenuChoices binds each menu item's own CopyJTableList, cloned from the
 * default item's action when the item has none, to the current peak and symmetry column. After the
 * superclass work, updateDisplayComponent takes the JTable out of a MinimizableScrollPane. When
 * the popup's listener is an UpdateTableRule, it redirects every rule property that targets a
 * SymmetryList to the list in that table's model. Unlike the strip popup, it puts no row count on
 * the button face.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.actions.CopyJTableList;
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

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

/********************
 * Button popup column showing the symmetry table of a peakPick
 */
public class SymmetryButtonPopup 
    extends ButtonPopupColumnValue 
    implements ColumnValue, Cloneable
{

    
    /************
     * Constructor
     ************
     */
    public SymmetryButtonPopup() {
        super();
        
    }


    /***********************
     ***********************
     * Override ButtonPopupColumnValue Methods
     ***********************
     */

    protected String getKey(Object source) {

        // Project name as key, the same per-project key SymmetryColumnValue uses for its maps;
        // sources that are not peaks give null.
        if (source instanceof PeakPick) {
            return ((PeakPick)source).getProjectName();
        } 
        return null;
    }

    /******************
     * Update the list of copy actions
     ******************
     */
    protected void updateMenuChoices(
           JComponent newMenuComp, 
           JComponent defMenuComp, 
           ButtonPopup buttonPopup,
           ColumnValue managedColumn, 
           Object source) {

        // Does nothing unless every argument is present and of the expected type, including a
        // SymmetryColumnValue as the managed column.
        if (null == newMenuComp
            || null == source
            || null == defMenuComp 
            || null == managedColumn 
            || !(managedColumn instanceof SymmetryColumnValue)
            || !(defMenuComp instanceof AbstractButton) 
            || !(source instanceof PeakPick)
         ) return ;
        
        SymmetryColumnValue symColumn = (SymmetryColumnValue) managedColumn;
        String projectName = ((PeakPick)source).getProjectName();
        
        Action defAction = ((AbstractButton)defMenuComp).getAction();
        if (null == defAction || null == projectName 
            || !(defAction instanceof CopyJTableList)
            || !(newMenuComp instanceof AbstractButton)
            ) return ;
            
        Action action = ((AbstractButton)newMenuComp).getAction();
        // A clone is made only for an item without an action, which keeps the peak and column set
        // below off the default item's action.
        if (null == action) {
            action = (Action)((CopyJTableList)defAction).clone();
            ((AbstractButton)newMenuComp).setAction(action);
        }
        CopyJTableList copyAction = (CopyJTableList)action;
        copyAction.setPeakPick( (PeakPick)source);
        copyAction.setManagedColumn(symColumn);
        
        return ;
    }

    

    
    /********************
     * Point the rule's symmetry list targets at the list of the component's table
     * @param updateTableRule
     * @param component
     */
    protected void redirectTarget(UpdateTableRule updateTableRule, JComponent component) {


        // Returns without change if the model, rule or property cache is missing, or if the
        // table's data is not a SymmetryList.
        ListTableModel tableModel = getTableModel(component);

        if (null == component 
            || null == updateTableRule
            || null == tableModel ) 
            return;
        
        Rule rule = updateTableRule.getRule();
        if (null == rule) return ;
        
        DynamicPropertyCache propertyCache = rule.getPropertyCache();
        if (null == propertyCache) return ;
        
         
        List aList = tableModel.getData();
        if (null == aList || !(aList instanceof SymmetryList))
            return;
        
        DynamicProperty dynamicProperty;
        Object oldTarget;
        for (Iterator iter = propertyCache.iterator(); iter.hasNext();) {
            dynamicProperty = (DynamicProperty)iter.next();
            oldTarget = dynamicProperty.getTarget();
            // Any property currently bound to some SymmetryList, such as the project template, is
            // pointed at this table's list; other targets are kept.
            if (oldTarget instanceof SymmetryList ) {
                dynamicProperty.setTarget (aList);
            }
        }

        return ;
        
    }
    
    /**
     * Redirection only happens when the display is a MinimizableScrollPane wrapping a component
     * and the popup's listener is an UpdateTableRule.
     */
    public void updateDisplayComponent(ButtonPopup buttonPopup, JComponent displayComponent) {
        super.updateDisplayComponent( buttonPopup,  displayComponent);
        
        if ( null == buttonPopup 
            || null == displayComponent) 
            return ;
        
        ActionListener aListener = buttonPopup.getActionListener();

        JComponent component = null;
        if (displayComponent instanceof MinimizableScrollPane)
            component  = ((MinimizableScrollPane)displayComponent).getComponent();

        if (null != aListener && null != component && aListener instanceof UpdateTableRule) {
            redirectTarget((UpdateTableRule)aListener, component);
        }
        
        return ;
    }


}
