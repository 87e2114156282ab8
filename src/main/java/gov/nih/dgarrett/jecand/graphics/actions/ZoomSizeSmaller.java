/*
 * Shrinks the bounding box of the single ZoomBoxComponent in the ImagePane that produced a
 * MouseActionEvent. It uses the same checks as ZoomSizeBigger, and any failed check returns
 * without effect.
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
 *   This action makes the bounding box of the ZoomBoxComponent smaller.
 * 
 * @see gov.nih.dgarrett.jecand.graphics.ZoomBoxComponent
 */
public class ZoomSizeSmaller extends AbstractAction {
   
   
   public ZoomSizeSmaller() {
      super();
   }

   public ZoomSizeSmaller(String name) {
      super(name);
   }
   
   
   public void actionPerformed(ActionEvent actionEvent) {
      
      // Events that are not mouse events cannot name a pane, so they are ignored.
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
      // Exactly one non-null zoom box is required; zero or several are left untouched.
      Component[] comps = imagePane.getComponentsWithClass(ZoomBoxComponent.class);
      if ( null == comps ) {
         return;
      }
      if ( comps.length != 1 ) {
         return;
      }
      if ( null == comps[0] ) {
         return;
      }
      
      ZoomBoxComponent zoomBox = (ZoomBoxComponent) comps[0];
      // How far the box shrinks, and any lower limit on its size, are decided inside the box.
      zoomBox.decreaseBoxSize();
      
      // Repaint so that the reduced outline becomes visible.
      zoomBox.repaint();  
      
   }


}
