package gov.nih.dgarrett.jecand.graphics.event;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * An ActionEvent that keeps the MouseEvent it came from, so the timestamp and modifiers are read
 * from that event.
 */
public class MouseActionEvent 
		extends ActionEvent {
	
	private MouseEvent mouseEvent = null;
	
	public MouseActionEvent(MouseEvent me, String command) {
		super(me.getSource(), me.getID(), command, me.getModifiersEx());
		mouseEvent = me;
	}
	public MouseActionEvent(Object source, MouseEvent me, String command) {
		super(source, me.getID(), command, me.getModifiersEx());
		mouseEvent = me;
	}
	/**
	 * Returns the timestamp of when this event occurred.
	 */
	public long getWhen() {
		return mouseEvent.getWhen();
	} // end getWhen()

	/**
	 * Returns the modifier keys held down during this ActionEvent.
	 */
	public int getModifiers() {
		return mouseEvent.getModifiers();
	} // end getModifiers()
	
	public MouseEvent getMouseEvent() {
		return mouseEvent;
	} // end getMouseEvent()

} // end class MouseActionEvent
