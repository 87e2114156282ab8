/*
 * Asks a configured Swing component for keyboard focus when fired; with no component set it does
 * nothing.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

public class RequestFocus extends AbstractAction
                       implements Action {

	protected JComponent component = null;

   public RequestFocus() {
   	super();
   }

   public RequestFocus(String name) {
   	super( name );
   }

   public void actionPerformed( ActionEvent ae ) {

   	if ( null == component ) {
   		return;
   	}

   	// requestFocus is only a request; the focus system may deliver focus later or refuse it.
   	component.requestFocus();
   }

	// Setters and Getters
	public void setComponent( JComponent comp ) {
		component = comp;
	}
	public JComponent getComponent() {
		return component;
	} 
}
