/*
 * Swing action that inverts a DynamicBooleanProperty each time it fires; the event itself is never
 * read, and with no property set the action does nothing.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.property.DynamicBooleanProperty;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ToggleDynamicBoolean extends AbstractAction implements Action
{
    protected DynamicBooleanProperty  dynamicBoolean = null;
    
    public ToggleDynamicBoolean( )
    {
        super( );
    }

    public ToggleDynamicBoolean( String name )
    {
        super( name );
    }

    public void setDynamicBoolean( DynamicBooleanProperty value )
    {
        dynamicBoolean = value;
    }

    public DynamicBooleanProperty getDynamicBoolean()
    { return dynamicBoolean; }

    public void actionPerformed( ActionEvent actionEvent )
    {
        if( null == dynamicBoolean )
        { return; }
        
        // A true value becomes false and a false value becomes true, through the property's own
        // setter.
        if( dynamicBoolean.isValue() )
        {
            dynamicBoolean.setValue( false );
        }
        else
        {
            dynamicBoolean.setValue( true );
        }
    }
    
}
