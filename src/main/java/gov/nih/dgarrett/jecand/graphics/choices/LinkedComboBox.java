package gov.nih.dgarrett.jecand.graphics.choices;

import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/** Provides a ComboBox which changes its item list (the choices)
 * as a chosen item is selected
 * Note: this class is to be used when the item list should be thought of as
 *       a set of 'options' for the first list item.  For example,
 *       if the first item is a, with options x, y, z, then the options
 *       for the second item b would be r, s, t; where selecting
 *       between a and b is independant.
 */
public class LinkedComboBox
extends    ComboBoxMenuElement
implements ItemListener, WithDebugLevel {
    
    /**
     * mappedItemList maps each key to an ArrayList of String options. selectedItemMap keeps, per
     * key, the item that was selected when that key was switched away from.
     */
    protected HashMap mappedItemList   = new HashMap(10);
    protected HashMap selectedItemMap  = new HashMap(10);
    
    /** The item key that is currently used to address the mappedItemList
     * to find the active subset of items.
     */
    protected String linkedKey         = null;
    
    public LinkedComboBox() { super(); }
    
    public LinkedComboBox(ComboBoxModel aModel) { super(aModel); }

    public LinkedComboBox(Object[] items) { super(items); }
    
    public LinkedComboBox(Vector items) { super(items); }
    
    public boolean containsMappedItemList(String key) {
        return (null != key && mappedItemList.containsKey(key));
    }
    
    /**
     * Matching uses String equality, and null entries in the list are skipped.
     */
    public boolean containsMappedItemList(String key, String value) {
        if (null == key || null == value) { return false; }
        if (mappedItemList.containsKey(key)) {
            ArrayList itemList = (ArrayList) mappedItemList.get(key);
            if (null == itemList) { return false; }
            
            // Check for the value in the list
            String test;
            Iterator iter = itemList.iterator();
            while (iter.hasNext()) {
                test = (String) iter.next();
                if (null != test && test.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public String addMappedItemList(String key, String value) {
        if (null == key || value == null) { return null; }
        // The first key ever added becomes the active key, so its values go straight into the
        // visible list.
        if (null == linkedKey) {
            linkedKey = key;
        }
        
        ArrayList itemList = null;
        if (mappedItemList.containsKey(key)) {
            itemList = (ArrayList) mappedItemList.get(key);
        } else {
            itemList = new ArrayList(12);
            mappedItemList.put(key, itemList);
        }

        // Update the combobox item list
        if (key.equals(linkedKey)) { // New Item should update the list
            addItem(value);
        }
        
        // ArrayList.add always returns true, so the value is returned. Duplicates are kept and
        // show twice.
        if (itemList.add(value)) { return value; }
        return null;
    }
    
    public List getMappedItemList(String key) {
        if (null != key && mappedItemList.containsKey(key)) {
            return (List) mappedItemList.get(key);
        }
        return null;
    }
    
    public String getMappedItemList(String key, int indx) {
        if (null != key && indx >= 0 && mappedItemList.containsKey(key)) {
            ArrayList itemList = (ArrayList) mappedItemList.get(key);
            if (indx < itemList.size()) {
                return (String) itemList.get(indx);
            }
        }
        return null;
    }
    
    /** Remove a mappedItembox and return the previous list.
     */
    public List removeMappedItemList(String key) {
        if (null != key && mappedItemList.containsKey(key)) {
            // Removing the active key's list leaves the visible items and linkedKey unchanged.
            return (List) mappedItemList.remove(key);
        }
        return null;
    }
    
    /** Remove an item to the mappedItemList and return the item.
     */
    public String removeMappedItemList(String key, String value) {
        if (null == key || value == null) { return null; }
        if (mappedItemList.containsKey(key)) {
            ArrayList itemList = (ArrayList) mappedItemList.get(key);
            // Removes only the first equal occurrence.
            if (itemList.remove(value)) { return value; }
            return null;
        }
        return null;
    }
    
    public String removeMappedItemList(String key, int indx) {
        if (null != key && indx >= 0 && mappedItemList.containsKey(key)) {
            ArrayList itemList = (ArrayList) mappedItemList.get(key);
            if (indx < itemList.size()) {
                return (String) itemList.remove(indx);
            }
        }
        return null;
    }
    
    public void clearMappedItemList(String key) {
        if (null != key && mappedItemList.containsKey(key)) {
            ((ArrayList) mappedItemList.get(key)).clear();
        }
    }

    /** Updates the items in the ComboBox.
     */
    public void updateComboItems(String key) {
        if (debugLevel >= 30) { System.out.println("LinkedComboBox.updateComboItems: " ); }
        // Does nothing for a null key or for the key already active.
        if (null == key || key.equals(linkedKey)) { return ; }
        
        if (null != linkedKey) {
            // Remembers the old key's selection before its items are replaced. For example, with y
            // chosen under a, switching to b and back to a restores y.
            selectedItemMap.put(linkedKey, (String) getSelectedItem());
        }
        
        if (debugLevel >= 30) {
            System.out.println("   Switching from " + linkedKey + " to " + key);
            System.out.println("   New Items: " + getMappedItemList(key));
        }
        
        // linkedKey switches even when the key has no list. The combo box then shows no items.
        linkedKey = key;   // Update
        
        // Remove the current list of items
        removeAllItems();

        List itemList = getMappedItemList(linkedKey);
        if (null == itemList) { return ; }
        
        Iterator iter = itemList.iterator();
        while (iter.hasNext()) {
            String item = (String) iter.next();
            addItem(item);
        }
        
        // Check for prior state existence and attempt to retain it
        if (selectedItemMap.containsKey(linkedKey)) {
            String prevSelectedItem = (String) selectedItemMap.get(linkedKey);
            if (itemList.contains(prevSelectedItem)) {
                setSelectedItem(prevSelectedItem);
            }
        }
    }

    /** Callback required by the ItemListener interface.  Calls the
     * updateComboItems method to switch the itemlist if key resides
     * in the inoming itemEvent.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        if (null == itemEvent) { return; }
        // A selection change fires DESELECTED for the old item and SELECTED for the new one.
        // Acting only on the latter switches the list once.
        if (ItemEvent.DESELECTED != itemEvent.getStateChange()) {
            if (debugLevel >= 30) {
                System.out.println("LinkedComboBox.itemStateChanged: " );
                System.out.println("   itemEvent " + itemEvent);
                System.out.println("   source is a " + ObjectFactory.className(itemEvent.getSource()));
            }
            
            Object source = itemEvent.getSource();
            if (null == source || ! (source instanceof JComboBox)) { return; }
            
            // Assumes the source combo box holds Strings; its selected item is used as the key.
            String selectedItem = (String) ((JComboBox) source).getSelectedItem();
            updateComboItems(selectedItem);
        }
    }
    
}
