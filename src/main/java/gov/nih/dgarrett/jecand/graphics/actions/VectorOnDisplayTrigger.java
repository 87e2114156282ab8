/*
 * Turns a mouse gesture on an image pane into either a point or a vector event. mousePressed
 * records where the button went down in mouseOrigin. Later, triggeredActionEvent takes the end
 * position and measures the distance from that origin, then returns an ActionEvent whose source is
 * a PointOnDisplay or a VectorOnDisplay. setImageView must be called with a view that already has
 * a parent pane, or no presses are ever recorded. Until a press is seen, the origin stays at [0,
 * 0] or at the previous press.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionTrigger;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.PointOnDisplay;
import gov.nih.dgarrett.jecand.graphics.VectorOnDisplay;
import gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;

/**
 *       This is an Action that checks to see if the mouse is really moving 
 * or just clicked, and creates the appropriate on display ActionEvent.
 * <p>
 *       It also listens to the mouse, so that the press location can be 
 * determined.  The mouse location is not part of an ActionEvent.
 */
public class VectorOnDisplayTrigger extends ActionTrigger implements Action, MouseListener {

   /**
    * Shared between mousePressed, which overwrites both entries in place, and
    * triggeredActionEvent, which reads them as the start of the gesture.
    */
   protected int[] mouseOrigin = { 0, 0 };
   /**
    * A gesture whose length is at or below this distance, in mouse coordinates, is treated as a
    * click rather than a drag.
    */
   protected double minLength = 4;
   protected ImageView imageView = null;
   /**
    * The pane this object is registered on, kept so that setImageView can unregister before
    * switching views and never listens to two panes at once.
    */
   private ImagePane listenedPane = null;


   public VectorOnDisplayTrigger() {
      super();
   }

   public VectorOnDisplayTrigger(String name) {
      super(name);
   }

   public VectorOnDisplayTrigger(String name, Action value) {
      super(name, value);
   }

   /**
    * The end position comes from the wrapped MouseEvent when one is present; otherwise it comes
    * from the source pane. The result is compared against the stored press origin. A null event or
    * null source throws IllegalStateException.
    */
   public ActionEvent triggeredActionEvent(ActionEvent e) {
      
      if ( debugLevel >= 30 )
         System.out.println("VectorOnDisplayTrigger.triggeredActionEvent:  "
              +"At Top");
      
      if ( null == e ) {
         throw new IllegalStateException("actionEvent can not be null");
      }
      
      int[] mouseEnd = null;
      if ( e instanceof MouseActionEvent ) {
         MouseEvent mouseEvent = ((MouseActionEvent)e).getMouseEvent();
         mouseEnd = new int[] {mouseEvent.getX(),mouseEvent.getY()};
      } else {
         // A source that is not an ImagePane makes the cast below throw ClassCastException.
         Object source = e.getSource();
         if ( null == source ) {
            throw new IllegalStateException("source can not be null for ActionEvent");
         }
         ImagePane imagePane = (ImagePane) source;
         mouseEnd = imagePane.getMousePos();
      }
      

      // Use vector length to determine if its a click or drag
      double dx = mouseEnd[0] - mouseOrigin[0];
      double dy = mouseEnd[1] - mouseOrigin[1];
      // Euclidean length of the gesture; for origin (10, 10) and end (13, 14) it is 5, so a vector
      // event results, while end (12, 13) gives about 3.6 and a point event.
      double length = Math.sqrt(dx*dx + dy*dy);

      if ( debugLevel >= 30 ) {
         System.out.println("   mouseOrigin:  [ "+mouseOrigin[0]+", "
            +mouseOrigin[1]+" ]");
         System.out.println("   mouseEnd:     [ "+mouseEnd[0]+", "+mouseEnd[1]
            +" ]");
         System.out.println("   length:         "+length);
      }

      ActionEvent actionEvent = null;

      // A click reports the press origin, not the release position, so small jitter between press
      // and release is discarded.
      if ( length <= minLength ) { // If too small then probably a single
         // PointOnDisplay click
         PointOnDisplay p = new PointOnDisplay();
         p.setImageView(imageView); 
         p.setDisplayPosition(mouseOrigin);
         actionEvent = new ActionEvent(p, ActionEvent.ACTION_PERFORMED, "PointOnDisplayTrigger");

      } else {  // Process click and drop as vector

         // The vector keeps both ends, and the command string tells listeners which kind of source
         // to expect.
         VectorOnDisplay vector = new VectorOnDisplay();
         vector.setImageView(imageView);
         vector.setOriginDisplayPosition(mouseOrigin); 
         vector.setEndDisplayPosition(mouseEnd);   
         actionEvent = new ActionEvent(vector, ActionEvent.ACTION_PERFORMED, "VectorOnDisplayTrigger");
      }

      return actionEvent;
   }


   /**
    * Unregisters from any previous pane before attaching to the new view's pane. Passing null just
    * detaches. A view whose pane is not yet set must be passed in again once it has one.
    */
   public void setImageView(ImageView imageView){
      if ( null != listenedPane ) {
         listenedPane.removeMouseListener(this);
         listenedPane = null;
      }
      this.imageView = imageView;
      if ( null != this.imageView ) {
         // imageView may not have an ImagePane yet
         ImagePane imagePane = this.imageView.getParentPane();
         if ( null != imagePane) {
            imagePane.addMouseListener(this);
            listenedPane = imagePane;
         }
      }
   }

   public ImageView getImageView(){
      return imageView ;
   }
   
   public void mouseClicked(MouseEvent e) {
   }
   
   /**
    * Records the press location that the next triggeredActionEvent call measures from.
    */
   public void mousePressed(MouseEvent e) {
      mouseOrigin[0] = e.getX();
      mouseOrigin[1] = e.getY();
      if ( debugLevel >= 30 ) {
         System.out.println("VectorOnDisplayTrigger.mousePressed:  ");
         System.out.println("   mouseOrigin:  [ "+mouseOrigin[0]+", "
            +mouseOrigin[1]+" ]");
      }
   }
   
   public void mouseReleased(MouseEvent e) {
   }
   
   public void mouseEntered(MouseEvent e) {
   }

    public void mouseExited(MouseEvent e) {
    }
   
}
