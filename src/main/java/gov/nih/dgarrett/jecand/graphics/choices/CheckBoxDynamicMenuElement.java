package gov.nih.dgarrett.jecand.graphics.choices;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.MenuElement;

/**
 * Check box menu item that adds a dynamic-property flag, an adjustable left text offset and a
 * debug level.
 */
public class CheckBoxDynamicMenuElement extends JCheckBoxMenuItem implements ComponentDynamicProperty, MenuElement,
        WithDebugLevel {

    protected boolean useDynamicProperty = true;

    protected int leftOffset = 0;
    protected int debugLevel = 0;

    //
    // Constructors
    //

    /**
     * Constructor CheckBoxDynamicMenuElement.java
     */
    public CheckBoxDynamicMenuElement() {
        super();
    }

    /**
     * Constructor CheckBoxDynamicMenuElement.java
     * 
     * @param icon
     */
    public CheckBoxDynamicMenuElement(Icon icon) {
        super(icon);
    }

    /**
     * Constructor CheckBoxDynamicMenuElement.java
     * 
     * @param text
     */
    public CheckBoxDynamicMenuElement(String text) {
        super(text);
    }

    /**
     * Constructor CheckBoxDynamicMenuElement.java
     * 
     * @param text
     * @param icon
     */
    public CheckBoxDynamicMenuElement(String text, Icon icon) {
        super(text, icon);
    }

    /**
     * Constructor CheckBoxDynamicMenuElement.java
     * 
     * @param text
     * @param initState
     */
    public CheckBoxDynamicMenuElement(String text, boolean initState) {
        super(text, initState);
    }

    /**
     * Constructor CheckBoxDynamicMenuElement.java
     * 
     * @param text
     * @param icon
     * @param initState
     */
    public CheckBoxDynamicMenuElement(String text, Icon icon, boolean initState) {
        super(text, icon, initState);
    }

    /**
     * Constructor CheckBoxDynamicMenuElement.java
     * 
     * @param action
     */
    public CheckBoxDynamicMenuElement(Action action) {
        super(action);
    }

    // methods
    /**
     * setUseDynamicProperty sets useDynamicProperty
     * 
     * @param value
     *            boolean
     */
    public void setUseDynamicProperty(boolean value) {
        useDynamicProperty = value;
    }

    /**
     * isUseDynamicProperty get useDynamicProperty
     * 
     * @return boolean
     */
    public boolean isUseDynamicProperty() {
        return useDynamicProperty;
    }

    /**
     * setLeftOffset moves the left edge of the label by leftOffset
     * 
     * @param value
     *            - int
     */
    public void setLeftOffset(int value) {
        // Only the difference between the new and old offset is added to the margin, so any other
        // left margin is kept. Example: left margin 2 and offset 0, then setLeftOffset(5) gives 7.
        // A later setLeftOffset(3) gives 7 - 5 + 3 = 5.
        Insets prev = getMargin();
        // With no margin, start from a left margin equal to the current offset, so the new left
        // margin is exactly value.
        if (null == prev) {
            prev = new Insets(0, leftOffset, 0, 0);
        }
        Insets newInsets = new Insets(prev.top, prev.left - leftOffset + value, prev.bottom, prev.right);
        setMargin(newInsets);
        // Stored only after the margin is built, because that step needs the old offset.
        leftOffset = value;
    }

    /**
     * getLeftOffset gets the left edge of the label
     * 
     * @return int
     */
    public int getLeftOffset() {
        return leftOffset;
    }

    //
    // Debugging Methods
    //
    /**
     * getDebugLevel get debugLevel
     * 
     * @return int
     */
    public int getDebugLevel() {
        return debugLevel;
    }

    /**
     * setDebugLevel sets debugLevel
     * 
     * @param value
     *            int
     */
    public void setDebugLevel(int value) {
        debugLevel = value;
    }

}
