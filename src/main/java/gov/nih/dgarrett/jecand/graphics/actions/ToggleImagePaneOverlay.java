/*
 * Swing action that turns overlay drawing on an ImagePane on or off and repaints it; with no pane
 * or no event it does nothing.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.ImagePane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

public class ToggleImagePaneOverlay extends AbstractAction implements Action
{
    protected ImagePane      imagePane      = null;
    
    public ToggleImagePaneOverlay( )
    {
        super( );
    }

    public ToggleImagePaneOverlay( String name )
    {
        super( name );
    }

    public void setImagePane( ImagePane value )
    {
        imagePane = value;
    }

    public ImagePane getImagePane()
    { return imagePane; }

    public void actionPerformed( ActionEvent actionEvent )
    {
        if( null == actionEvent ||
            null == imagePane ) {return;}

        Object source = actionEvent.getSource();
        boolean value = false;
        // A menu item, such as a checkbox item, has already changed its selection by the time it
        // fires, so its state is taken as the new value and the pane follows the check mark; any
        // other source inverts the pane's current flag.
        if( source instanceof JMenuItem )
        {
            value = ( ( JMenuItem ) source ).isSelected();        
        }
        else
        {
            value = ! imagePane.isDrawOverlay();
        }

        imagePane.setDrawOverlay( value );
        imagePane.repaint();
    }
    
}
