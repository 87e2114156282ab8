/*
 * Reacts to item-selection events by turning the selected item into a string key and asking a
 * StackedPane to show the tab with that name. itemStateChanged takes the key from a
 * CombinedItemListener's getKey or from a JComboBox's selected item's toString, then hands it to
 * updateStackedPane. updateStackedPane leaves the pane alone while the priority tab is showing,
 * when the key is already showing, or when no tab has that name. The pane and priority name come
 * from the setters; until a pane is set, every event is ignored.
 */
package gov.nih.dgarrett.jecand.graphics.event;

import gov.nih.dgarrett.jecand.event.CombinedItemListener;
import gov.nih.dgarrett.jecand.graphics.StackedPane;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/** Selects the tab of a StackedPane named by the selected combo item.
 */
public class StackedPaneComboListener
    implements
        ItemListener
{
    protected StackedPane stackedPane = null;
    protected String priorityName = null;
    
    public void updateStackedPane
    ( String key ) {
        // A null key, from a source of another type or an empty combo, falls through here and
        // changes nothing.
        if(  null != key && null != this.stackedPane ) {
            String selectedName = this.stackedPane.getSelectedName();
            // Suppress change if the priority name is already selected.
            if(  null != this.priorityName && null != selectedName
                && this.priorityName.equals( selectedName ) ) {
                // Once the priority tab is shown it stays pinned, and no later key moves the pane
                // away from it.
                return;
            }
            // Suppress change if key is already selected in pane.
            if(  null != key && null != selectedName
                && key.equals( selectedName ) ) {
                return;
            }
            // Only change to a tab that exists.
            if(  this.stackedPane.tabExists( key ) ) {
                // Example: with tabs "A" and "B", "B" selected and no priority name, key "A"
                // selects tab A, while key "C" leaves B showing.
                this.stackedPane.setSelectedName( key );
            }
        }
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged( ItemEvent itemEvent ) {
        // Only want selections
        if(  null == itemEvent
            || ItemEvent.DESELECTED == itemEvent.getStateChange() ) {
            // A combo change fires DESELECTED for the old item and SELECTED for the new one; only
            // the latter is used.
            return;
        }
        Object source = itemEvent.getSource();
        if(  null == source ) {
            return;
        }
        String key = null;
        // This is checked before JComboBox, so a source that is both gives its key through getKey.
        if(  source instanceof CombinedItemListener ) {
            CombinedItemListener ciList = (CombinedItemListener)source;
            key = ciList.getKey();
        }
        else if(  source instanceof JComboBox ) {
            JComboBox combo = (JComboBox)source;
            Object obj = combo.getSelectedItem();
            if(  null != obj ) {
                key = obj.toString();
            }
        }
        updateStackedPane( key );
    }
    
    /**
     * @param value
     */
    public void setStackedPane( StackedPane value ) {
        this.stackedPane = value;
    }
    
    /**
     * Despite its name, this returns the current pane and changes nothing.
     */
    public StackedPane setStackedPane() {
        return this.stackedPane;
    }
    
    /**
     * @param value
     */
    public void setPriorityName( String value ) {
       this.priorityName = value;
    }

    public String setPriorityName() {
        return this.priorityName;
    }
}
