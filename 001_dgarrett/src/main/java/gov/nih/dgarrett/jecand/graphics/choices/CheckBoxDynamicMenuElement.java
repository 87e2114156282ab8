package gov.nih.dgarrett.jecand.graphics.choices;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.MenuElement;

/** An extension to JCheckBoxMenuItem that can be flagged for use
 * as a dynamic property component.
 */
public class CheckBoxDynamicMenuElement
extends JCheckBoxMenuItem
implements  ComponentDynamicProperty, MenuElement, WithDebugLevel
{
    
    /**
     * Defaults to true, so each new item is used as a dynamic property component unless this is
     * turned off.
     */
    protected boolean  useDynamicProperty   = true;
    
    /**
     * Nothing in this class reads the debug level; it is only stored for callers.
     */
    protected int debugLevel = 0;
    
    public CheckBoxDynamicMenuElement() { super(); }

    public CheckBoxDynamicMenuElement(Icon icon) { super(icon); }

    public CheckBoxDynamicMenuElement(String text) { super(text); }

    public CheckBoxDynamicMenuElement(String text, Icon icon) { super(text, icon); }

    /**
     * initState sets whether the box starts checked.
     */
    public CheckBoxDynamicMenuElement(String text, boolean initState) {
        super(text, initState);
    }

    public CheckBoxDynamicMenuElement(String text, Icon icon, boolean initState) {
        super(text, icon, initState);
    }

    /**
     * The item takes its text, icon and handler from the action.
     */
    public CheckBoxDynamicMenuElement(Action action) {
        super(action);
    }
    
    /**
     * @param value true means use the dynamic property box.
     */
    public void setUseDynamicProperty(boolean value) { useDynamicProperty = value; }
    
    /**
     * @return true means use the dynamic property box.
     */
    public boolean isUseDynamicProperty() { return useDynamicProperty; }
    
    /**
     * @return the current debug level
     */
    public int getDebugLevel() { return debugLevel; }
    
    /**
     * Set the debug level.
     * @param d the debug level
     */
    public void setDebugLevel(int d) { debugLevel = d; }
}
