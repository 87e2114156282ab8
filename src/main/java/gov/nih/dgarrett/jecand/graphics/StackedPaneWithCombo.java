/*
 * A stacked pane that keeps a map from each child's strip name to a combo box. When the shown
 * child changes, through a tab selection or through displayComponentName, the combo box mapped to
 * the new name has its selected item set to that name. A child added with a combo registers the
 * pair, and remove and clear drop map entries alongside the parent's own bookkeeping. Each
 * selection change is reported as a "selectedIndex" property change carrying the old and new
 * index.
 */
package gov.nih.dgarrett.jecand.graphics;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StackedPaneWithCombo extends StackedPane
    implements
        ChangeListener,
        WithDebugLevel
{
    //--- association variables --------------------------
    protected HashMap<String, JComboBox> comboMap = new HashMap<>(6);


    //--- construction -----------------------------------
    public StackedPaneWithCombo() {
        super();
    }


    //--- accessor methods -------------------------------
    public void add(Component comp, String stripPosition, JComboBox comboUser) {
        // Appends at the end: the index is the current number of names in index2Name, e.g. 3 names
        // give index 3.
        this.add(comp, stripPosition, index2Name.size(), comboUser);
    }

    public void add(Component comp, String stripPosition, int index,
                     JComboBox comboUser) {
        if (debugLevel >= 40) {
            System.out.println(
                "StackedPaneWithCombo.add(Component, String, int): At Top");
            System.out.println("   name= " + stripPosition + "  index= " +
                               index);

        }

        // The component is always added to the parent; a null name or null combo only skips the
        // map entry below.
        super.add(comp, stripPosition, index);

        if ((null != stripPosition) && (null != comboUser)) {
            this.putComboMap(stripPosition, comboUser);
        }
    }

    protected JComboBox removeComboMap(String stripPosition) {
        if (null == stripPosition) {
            return null;
        }
        else {
            return comboMap.remove(stripPosition);
        }
    }

    public void remove(int indx) {
        // An out-of-range index returns before either the parent or the combo map is touched.
        if ((indx < 0) || (indx >= index2Name.size())) {
            return;
        }

        // The name is read before the parent removal so the matching combo entry can be dropped
        // afterwards.
        String removedName = index2Name.get(indx);
        super.remove(indx);
        this.removeComboMap(removedName);
    }

    public void clear() {


        super.clear();
        comboMap.clear();
    }



    //--- implementation of ChangeListener --------------------------------------
    public void stateChanged(ChangeEvent event) {
        if ((false == this.showTabs) || (null == event) ||
            (null == tabbedPane)) {
            return;
        }

        Object source = event.getSource();
        // Reacts only to events from its own tab pane, and only when the tab index differs from
        // the stored one. Because displayComponentName stores the new index before selecting the
        // tab, the change event that selection triggers stops here when this listener is attached
        // to that tab pane.
        if ((null == source) || (source != tabbedPane) ||
            (selectedIndex == tabbedPane.getSelectedIndex())) {
            return;
        }

        System.out.println("StackedPaneWithCombo.stateChanged");

        Integer oldValue = new Integer(selectedIndex);
        selectedIndex = tabbedPane.getSelectedIndex();

        Integer newValue = new Integer(selectedIndex);
        // An index of -1 means no tab is selected; the name is then null, getComboMap returns null
        // and the combo step is skipped.
        String selectedName = (selectedIndex >= 0)
                              ? index2Name.get(newValue)
                              : null;

        System.out.println("   selectedName:    " + selectedName);
        System.out.println("   oldName:         " +
                           ((oldValue.intValue() >= 0) &&
                            (oldValue.intValue() < index2Name.size())
                            ? index2Name.get(oldValue.intValue())
                            : "Indx < 0"));

        //--- query to see if combo-box associated with selectedName needs to be
        //    updated.
        JComboBox comboMatch = this.getComboMap(selectedName);
        if (null != comboMatch) {
            Object obj = comboMatch.getSelectedItem();
            String tmpStr = (null != obj) ? obj.toString() : null;

            // The combo is changed only when it has a selection whose text differs from the tab's
            // name, e.g. it shows "A" and tab "B" is chosen, so it is set to "B".
            if ((null != tmpStr) && !tmpStr.equals(selectedName)) {
                comboMatch.setSelectedItem(selectedName);
            }
        }

        this.revalidate();
        this.repaint();
        // Listeners are notified after layout and repaint, with the old and new indices as
        // Integers.
        firePropertyChange("selectedIndex", oldValue, newValue);
    }


    //--- Mapping between combo-boxes and their panels ------------------------
    public void putComboMap(String keyName, JComboBox valComboBox) {
        // Null keys or combos are ignored; a repeated key replaces the earlier combo.
        if ((null != keyName) && (null != valComboBox)) {
            comboMap.put(keyName, valComboBox);
        }
    }

    public JComboBox getComboMap(String keyName) {
        if (null == keyName) {
            return null;
        }
        else {
            return comboMap.get(keyName);
        }
    }


    //--- working display methods ----------------------------------------------
    protected void displayComponentName(String name) {
        Integer oldValue = new Integer(selectedIndex);
        // The name must be present in name2Index; otherwise newValue is null and unboxing it on
        // the next line throws.
        Integer newValue = name2Index.get(name);

        // Stored before the tab is selected so stateChanged sees matching indices and does not
        // repeat this work.
        selectedIndex = newValue.intValue();

        // With tabs shown the tab pane switches; otherwise the card layout shows the card
        // registered under the same name.
        if (showTabs) {
            tabbedPane.setSelectedIndex(selectedIndex);
        }
        else {
            //--- display component identified by 'name' key
            cardLayout.show(this, name);
        }

        System.out.println("StackedPaneWithCombo.displayComponentName");
        System.out.println("   selectedName:    " + name);
        System.out.println("   oldName:         " +
                       ((oldValue.intValue() >= 0)
                        ? index2Name.get(oldValue.intValue())
                        : "Indx < 0"));

        //--- query to see if combo-associated with 'name' needs to be updated.
        JComboBox comboMatch = this.getComboMap(name);
        if (null != comboMatch) {
            Object obj = comboMatch.getSelectedItem();
            String tmpStr = (null != obj) ? obj.toString() : null;

            if ((null != tmpStr) && !tmpStr.equals(name)) {
                comboMatch.setSelectedItem(name);
            }
        }


        //--- notify others about change in selectedIndex
        firePropertyChange("selectedIndex", oldValue, newValue);
    }



}
