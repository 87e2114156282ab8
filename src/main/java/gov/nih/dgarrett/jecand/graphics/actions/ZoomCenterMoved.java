/*
 * Moves the centre of the zoom box to the mouse position. The event must be a MouseActionEvent
 * whose component is an ImagePane holding exactly one ZoomBoxComponent. Every other case returns
 * silently without changing anything.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent;
import gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

/**
 *   This is an action designed to be attached to the ImagePane
 * with ZoomBoxComponent.
 * <p>
 *   This action moves the center of the ZoomBoxComponent to where the 
 * mouse is located.
 * 
 * @see gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent
 */
public class ZoomCenterMoved extends AbstractAction {
   
   
   public ZoomCenterMoved() {
      super();
   }

   public ZoomCenterMoved(String name) {
      super(name);
   }
   
   
   public void actionPerformed(ActionEvent actionEvent) {
      
      // Non-mouse events carry no position, so they are ignored rather than rejected.
      if ( ! (actionEvent instanceof MouseActionEvent ) ) {
         return;
      }
      
      MouseEvent mouseEvent = ((MouseActionEvent)actionEvent)
         .getMouseEvent();
      
      Component c = mouseEvent.getComponent();
      if ( null == c ) {
         return;
      }
      if ( ! (c instanceof ImagePane ) ) {
         return;
      }
      
      ImagePane imagePane = (ImagePane) c;
      Component[] comps = imagePane.getComponentsWithClass(ZoomBoxComponent.class);
      if ( null == comps ) {
         return;
      }
      // Zero or several zoom boxes make the target ambiguous, so nothing happens.
      if ( comps.length != 1 ) {
         return;
      }
      if ( null == comps[0] ) {
         return;
      }
      
      ZoomBoxComponent zoomBox = (ZoomBoxComponent) comps[0];
      // The mouse coordinates are relative to the ImagePane that produced the event, so they are
      // applied to the box unchanged.
      zoomBox.setCenterX(mouseEvent.getX());
      zoomBox.setCenterY(mouseEvent.getY());
      
      // Repainting is needed for the moved box to appear on screen.
      zoomBox.repaint();  
      
   }


}
