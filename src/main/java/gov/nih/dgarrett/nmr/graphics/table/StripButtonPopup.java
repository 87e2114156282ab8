/*
 * Popup button column that displays, for each peak pick, the sequential strip table managed by a
 * SeqStripColumnValue. After the superclass builds the display, updateDisplayComponent shows the
 * table's row count on the button face and attaches a listener for later changes. It then
 * redirects the popup's UpdateTableRule so that its strip-list property targets and its
 * UpdateAdjacentStrips action use this peak's own SeqStripList. updateMenuChoices gives each menu
 * item its own CopyJTableList, cloned from the default item's action on first use and bound to the
 * current peak and strip column.
 */
package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.ButtonFace;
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
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.peak.SeqStripList;
import gov.nih.dgarrett.nmr.peak.actions.UpdateAdjacentStrips;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

/********************
 * Button popup column showing the sequential strip table of a peakPick
 */
public class StripButtonPopup 
    extends ButtonPopupColumnValue 
    implements ColumnValue, Cloneable
{

    
    /************
     * Constructor
     ************
     */
    public StripButtonPopup() {
        super();
        
    }


    /***********************
     ***********************
     * Override ButtonPopupColumnValue Methods
     ***********************
     */

    protected String getKey(Object source) {

        // Project name as key, matching SeqStripColumnValue.getKey; sources that are not peaks
        // give null.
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

        // Leaves the menu item untouched unless every argument is present and of the expected
        // type.
        if (null == newMenuComp
            || null == source
            || null == defMenuComp 
            || null == managedColumn 
            || !(managedColumn instanceof SeqStripColumnValue)
            || !(defMenuComp instanceof AbstractButton) 
            || !(source instanceof PeakPick)
         ) return ;
        
        SeqStripColumnValue stripColumn = (SeqStripColumnValue) managedColumn;
        String projectName = ((PeakPick)source).getProjectName();
        
        Action defAction = ((AbstractButton)defMenuComp).getAction();
        if (null == defAction || null == projectName 
            || !(defAction instanceof CopyJTableList)
            || !(newMenuComp instanceof AbstractButton)
            ) return ;
            
        Action action = ((AbstractButton)newMenuComp).getAction();
        // Cloned only when the new item has no action yet, so setting the peak and column below
        // does not change the default item's action. Later calls reuse the item's own action and
        // only rebind it.
        if (null == action) {
            action = (Action)((CopyJTableList)defAction).clone();
            ((AbstractButton)newMenuComp).setAction(action);
        }
        CopyJTableList copyAction = (CopyJTableList)action;
        copyAction.setPeakPick( (PeakPick)source);
        copyAction.setManagedColumn(stripColumn);
        
        return ;
    }

    

    
    /********************
     * Point the rule's strip list targets at the list of the component's table
     * @param updateTableRule
     * @param component
     */
    protected void redirectTarget(UpdateTableRule updateTableRule, JComponent component) {
        // Every rule property whose current target is any SeqStripList is retargeted to this
        // table's list; for example, a property bound to the project template ends up bound to the
        // peak's clone. Properties with other targets are left alone, and the method returns early
        // if a piece is missing or the table data is not a SeqStripList.
        if (debugLevel >= 30) {
            System.out.println("StripButtonPopup.redirectTarget:");
        }

        // This lookup happens before the null check on component, so getTableModel is reached even
        // with a null component.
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
        if (null == aList || !(aList instanceof SeqStripList))
            return;
        
        SeqStripList stripList = (SeqStripList)aList;
        
        // The rule's strip update action searches the strips of this table's list too.
        if (rule.getTargetAction() instanceof UpdateAdjacentStrips)
            ((UpdateAdjacentStrips)rule.getTargetAction()).setStripList(stripList);
        
        if (debugLevel >= 30) {
            System.out.println("   propertyCache.size: " + propertyCache.size());
        }

        DynamicProperty dynamicProperty;
        Object oldTarget, newTarget;
        for (Iterator iter = propertyCache.iterator(); iter.hasNext();) {
            dynamicProperty = (DynamicProperty)iter.next();

            oldTarget = dynamicProperty.getTarget();
            newTarget = null;

            if (debugLevel >= 30) {
                System.out.println("   dynamicProperty:  ");
                System.out.println("      " + dynamicProperty);
                System.out.println("      propName: " + dynamicProperty.getPropertyName());
            }
                        
            if (oldTarget instanceof SeqStripList ) {
                newTarget = stripList;
                
                if (debugLevel >= 30) {
                    System.out.println( "   oldTarget is a: " + ObjectFactory.className(oldTarget));
                    if (null != oldTarget) System.out.println("   oldTarget identKey " + ((SeqStripList)oldTarget).getIdentKey());
                    System.out.println( "   newTarget is a: " + ObjectFactory.className(newTarget));
                    if (null != newTarget) System.out.println("   newTarget identKey " + ((SeqStripList)newTarget).getIdentKey());
                    if (null != stripList) System.out.println("   stripList identKey " + stripList.getIdentKey());
                }
            }
            
            // Only properties that were matched above get a new target.
            if (null != newTarget) {
       
                dynamicProperty.setTarget (newTarget);
            }
        }

        return ;
        
    }
    
    /**
     * The superclass update runs first. Both the count label and the rule redirection need the
     * JTable inside a MinimizableScrollPane, so other display types get neither.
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

        ButtonFace buttonface = buttonPopup.getButtonFace();
        if (null != component && null != buttonface) {
            ListTableModel tableModel = getTableModel(component);
            
            if (null != tableModel) {
                // Sets the starting count, for example "5" for five strips. The listener added
                // next receives the same face so it can follow later model changes.
                buttonface.setOptionalText(Integer.toString(tableModel.getRowCount()));
                tableModel.addTableModelListener(
                        new ButtonPopupColumnValue.TableListener(buttonface));
            }

        }
        
        if (null != aListener && null != component && aListener instanceof UpdateTableRule) {
            redirectTarget((UpdateTableRule)aListener, component);
        }
        
        return ;
    }


}
