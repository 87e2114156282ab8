/*
 * Turns a triggering event into a new ACTION_PERFORMED event whose source is a PointOnDisplay
 * holding the configured image view and an {x, y} display position. The position comes from the
 * wrapped MouseEvent when the event is a MouseActionEvent, and otherwise from the ImagePane that
 * fired the event.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionTrigger;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.ImageView;
import gov.nih.dgarrett.jecand.graphics.PointOnDisplay;
import gov.nih.dgarrett.jecand.graphics.event.MouseActionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;

public class PointOnDisplayTrigger extends ActionTrigger
   implements Action
 {

	protected ImageView imageView
	            = null;

	// Constructors
	public PointOnDisplayTrigger() {
	}
	public PointOnDisplayTrigger(String newName) {
	   super( newName );
	}
	public PointOnDisplayTrigger(String newName, 
	                                      Action action) {
	   super( newName, action );
	}


	public ActionEvent triggeredActionEvent(
	                       ActionEvent actionEvent) {
	   // Trace output appears only when the inherited debug level is 30 or higher.
	   if ( super.debugLevel >= 30 ) {
	     System.out.println(
	       "PointOnDisplayTrigger.triggeredActionEvent" +
	       ":  At Top"                                        );
	   }

		if ( null == actionEvent ) {
			throw new IllegalStateException(
			"Must set actionEvent can not be null");
		}

		int[] mousePosition = null;
		if ( actionEvent instanceof MouseActionEvent ) {
			
			// Recreate mouse position
			MouseEvent mouseEvent = 
			  ((MouseActionEvent)actionEvent).getMouseEvent();
			// Coordinates are in the source component's pixel space, as MouseEvent reports them.
			mousePosition = new int[]  {
			  mouseEvent.getX(), mouseEvent.getY() };

		} else {
			Object source = actionEvent.getSource();
			if ( null == source ) {
				throw new IllegalStateException(
				"source can not be null for ActionEvent");
			}
			// A non-null source must be an ImagePane; any other type throws ClassCastException.
			ImagePane imagePane = (ImagePane)source;

			mousePosition = imagePane.getMousePos();
		}

		PointOnDisplay pointOnDisplay 
		          = new PointOnDisplay();
		// imageView may still be null if setImageView was never called; it is passed through
		// unchanged.
		pointOnDisplay.setImageView( imageView );
		pointOnDisplay.setDisplayPosition( mousePosition );

		ActionEvent triggeredActionEvent =
		   new ActionEvent( pointOnDisplay,
		                        ActionEvent.ACTION_PERFORMED,
		                    "PointOnDisplayTrigger"            );

		return triggeredActionEvent;
	}

	// Setters and Getters
	public void setImageView(ImageView value) {
		imageView = value;
	}
	public ImageView getImageView() {
		return imageView;
	}

}
