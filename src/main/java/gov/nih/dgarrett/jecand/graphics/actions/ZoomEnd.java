package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.DisplayRegion;
import gov.nih.dgarrett.jecand.graphics.DisplayStripRegion;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.RegionsDisplayed;
import gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent;
import gov.nih.dgarrett.jecand.graphics.event.InputMode;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 *   This action generates an ActionEvent containing an DisplayRegion
 * that has been zoomed in to the bounds of the ZoomBoxComponent in an 
 * ImagePane.
 * <p>
 *   This action consists of cloning the base DisplayRegion, resetting the
 * appropriate axis parameters of the new DisplayRegion from the
 * ZoomBoxComponent, and pushing it on the regionsDisplayed stack.  The
 * DisplayRegion is then returned in the ActionEvent for displaying.
 * <p>
 *   When this action completes it pops the input mode off of the InputMode
 * stack.
 * 
 * @see gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent
 * @see gov.nih.dgarrett.jecand.graphics.event.InputMode
 */
public class ZoomEnd extends DisplayXYAction implements Action, AxisConstants {
    
    /**
     * Taken from the zoom box when a display event is built, and popped in actionPerformed. While
     * it is null, nothing is popped.
     */
    private InputMode inputMode = null;
    
    protected boolean clearOverlayOnPush = false;
    

    public ZoomEnd() {
        super();
    }

    public ZoomEnd(String name) {
        super(name);
    }
    

    /**
     * Returns null with no regions stack or no pane. Unlike the other zoom actions, it throws
     * unless the pane holds exactly one non-null ZoomBoxComponent. It also pushes the new region
     * onto regionsDisplayed, so each call adds one level.
     */
    public ActionEvent getDisplayEvent(RegionsDisplayed regionsDisplayed) {
        
        if ( null == regionsDisplayed ) {
            return null;
        }
        
        if ( null == imagePane ) {
            return null;
        }
        
        ActionEvent actionEvent = null;
        
        DisplayRegion displayRegion = null;
        Component[] comps = imagePane.getComponentsWithClass(ZoomBoxComponent.class);
        if ( null == comps ) {
            throw new IllegalStateException("No Single ZoomBoxComponent found");
        }
        
        if ( comps.length != 1 ) {
            throw new IllegalStateException("No Single ZoomBoxComponent found");
        }
        if ( null == comps[0] ) {
            throw new IllegalStateException("No Single ZoomBoxComponent found");
        }
        
        ZoomBoxComponent zoomBox = (ZoomBoxComponent) comps[0];
        ImageView imageView = zoomBox.getImageView();
        
        // input mode to pop once the action completes
        inputMode = zoomBox.getInputMode();

        // Clone current displayRegion
        DisplayRegion oldDisplayRegion = regionsDisplayed.getBaseRegion();
        // Edits go to the clone, not the base region object. Only the zoom-plane axis and the user
        // bounds are replaced.
        displayRegion = (DisplayRegion) oldDisplayRegion.clone();
        
        displayRegion.setAxisName(imageView.getAxisOnPlane());
        displayRegion.setUserOrigin(zoomBox.getZoomOriginInUser());
        displayRegion.setUserEnd(zoomBox.getZoomEndInUser());

        if ( displayRegion instanceof DisplayStripRegion) {
           DisplayStripRegion displayStripRegion = (DisplayStripRegion)displayRegion;
           
           // set fractionZoom
           String nameAlong = displayStripRegion.getNameAlong();
           
           // fractionZoom is the new width along the strip axis divided by the base width. Base
           // 0..200 zoomed to 50..100 gives 50/200 = 0.25. The -1 values mean the axis was not
           // found, and fractionZoom then stays 1.
           double desiredWidthBase = -1;
           double actualWidthBase = -1;
           double fractionZoom = 1;
           if ( nameAlong.equals(oldDisplayRegion.getAxisName(0)) ) {
              desiredWidthBase = Math.abs(
                 oldDisplayRegion.getUserEnd(0) 
                -oldDisplayRegion.getUserOrigin(0));
              
           } else if ( nameAlong.equals(oldDisplayRegion.getAxisName(1)) ) {
              desiredWidthBase = Math.abs(
                 oldDisplayRegion.getUserEnd(1) 
                -oldDisplayRegion.getUserOrigin(1));
           }

           // The new width is measured only when a positive base width was found.
           if ( desiredWidthBase > 0
              && nameAlong.equals(displayStripRegion.getAxisName(0)) ) {
              actualWidthBase = Math.abs(
                 displayStripRegion.getUserEnd(0) 
                -displayStripRegion.getUserOrigin(0));
              
           } else if ( desiredWidthBase > 0 
              && nameAlong.equals(displayStripRegion.getAxisName(1)) ) {
              actualWidthBase = Math.abs(
                 displayStripRegion.getUserEnd(1) 
                -displayStripRegion.getUserOrigin(1));
           }

           // Guards against dividing by a base width at or near zero. Such a case keeps
           // fractionZoom at 1.
           if ( desiredWidthBase > 1e-05 && actualWidthBase > 0 ) {
              fractionZoom = actualWidthBase / desiredWidthBase;
           }

           displayStripRegion.setFractionZoom(fractionZoom);

            
        }

        // add to displayRegion to regionsDisplayed Stack
        regionsDisplayed.push(displayRegion);
        
        
        if ( debugLevel >= 10 ) {
           System.out.println("ZoomEnd@getDisplayEvent: displayRegion is ");
           System.out.println("    "+displayRegion);
        }
        
        actionEvent = new ActionEvent(displayRegion, ActionEvent.ACTION_PERFORMED, "DisplayRegion");
        
        return actionEvent;
        
    }
    
    /**
     * Pops only after the superclass has handled the event. It uses this action's NAME and the
     * input mode captured by the most recent getDisplayEvent.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        super.actionPerformed(actionEvent);
        if ( null != inputMode ) {
            inputMode.popIfEnabled((String)getValue(Action.NAME));
        }
    }
    
    /** 
     * @return the inputMode
     */
    public InputMode getInputMode() {
        return inputMode;
    }



    public void setClearOverlayOnPush(boolean clearOverlayOnPush){
        this.clearOverlayOnPush = clearOverlayOnPush;
    }

}
