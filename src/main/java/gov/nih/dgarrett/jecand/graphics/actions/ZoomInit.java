/*
 * Starts a zoom interaction by initialising the pane's single ZoomBoxComponent from the triggering
 * mouse event. It also hands the box the current input mode, which ZoomEnd later reads back and
 * pops when the zoom completes.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent;
import gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 *   This action activates the ZoomBoxComponent when the Zoom modes are 
 * pushed.
 * 
 * @see gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent
 */
public class ZoomInit extends AbstractInputModeAction implements Action {
    
    
    public ZoomInit() {
        super();
    }

    public ZoomInit(String name) {
        super(name);
    }
    
                                                

    /**
     * Always returns null, or throws. The source must be a non-null ImagePane, and the event must
     * be a MouseActionEvent, or the casts throw ClassCastException. A pane without exactly one
     * zoom box returns null before the mouse event is read.
     */
    public ActionEvent triggeredActionEvent(ActionEvent actionEvent) {
        
        if ( null == actionEvent ) {
            throw new IllegalStateException("Must set actionEvent can not be null");
        }
        
        Object source = actionEvent.getSource();
        if ( null == source ) {
            throw new IllegalStateException("actioneEvent.getSource() can not be null");
        }
        
        ImagePane imagePane = (ImagePane) source;
        Component[] comps = imagePane.getComponentsWithClass(ZoomBoxComponent.class);
        if ( null == comps ) {
            return null;
        }
        if ( comps.length != 1 ) {
            return null;
        }
        if ( null == comps[0] ) {
            return null;
        }
        
        // Get mouseEvent out of actionEvent
        MouseEvent mouseEvent = ((MouseActionEvent)actionEvent)
            .getMouseEvent();        
        
        ZoomBoxComponent zoomBox = (ZoomBoxComponent) comps[0];
        // initParams receives the whole mouse event, so the box starts from where the user
        // pressed.
        zoomBox.initParams(mouseEvent);
        // Storing the mode on the box is what lets ZoomEnd find and pop it later.
        zoomBox.setInputMode(inputMode);
        
        zoomBox.repaint();
        
        return null;

    }
    
}
