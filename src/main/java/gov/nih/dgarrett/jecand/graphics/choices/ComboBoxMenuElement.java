package gov.nih.dgarrett.jecand.graphics.choices;

import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box for use as an element of a popup menu, that adds a dynamic-property flag and a
 * debug level. A popup rebuilds it through the no-argument constructor.
 */
public class ComboBoxMenuElement extends JComboBox implements ComponentDynamicProperty,
        WithDebugLevel {

    protected boolean useDynamicProperty = true;

    protected int debugLevel = 0;

    //
    // Constructors
    //

    public ComboBoxMenuElement() {
        super();
    }

    public ComboBoxMenuElement(ComboBoxModel aModel) {
        super(aModel);
    }

    public ComboBoxMenuElement(Object[] items) {
        super(items);
    }

    public ComboBoxMenuElement(Vector items) {
        super(items);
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

    //
    // Debugging Methods
    //
    public int getDebugLevel() {
        return debugLevel;
    }

    public void setDebugLevel(int value) {
        debugLevel = value;
    }

}
