package gov.nih.dgarrett.jecand.graphics.choices;

/** This interface allows a GUI component to be used as a
 * dynamic property box if it has additional information to provide.
 */

public interface ComponentDynamicProperty {

    /** Enterface method to set whether this component should be used
     * to provide dynamic property information.
     */
    public void setUseDynamicProperty(boolean value);
    
    /**
     * @return true means this component provides dynamic property information when used.
     */
    public boolean isUseDynamicProperty();

}
