/*
 * Acts as one link of an action chain that repaints the inherited image pane; a Boolean TRUE event
 * source also forces the pane's image buffer to be rebuilt first.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;

import java.awt.event.ActionEvent;

public class RefreshImageLink extends LinkedChainableAction
                  implements ChainableAction     {

	public RefreshImageLink() {
	}
	public RefreshImageLink(String name) {
	   super( name );
	}
	public RefreshImageLink(String name, ActionChain actionChain) {
	   super( name, actionChain );
	}
	public RefreshImageLink( ActionChain actionChain ) {
	   super( actionChain );
	}
	

	
	// Methods
	public Object extractStateData(ActionEvent ae) {

		Object source = ae.getSource();

		// Create Data to pass update image info
		if ( source instanceof Boolean ) {
			return source;
		}

		// Any non-Boolean source, null included, maps to FALSE, meaning repaint only.
		return Boolean.FALSE;
	}

	public void linkActionPerformed(Object data) {
		// Execute
		if ( null == imagePane ) {
			return;
		}

		if ( data instanceof Boolean && 
					    ((Boolean)data).booleanValue() ) {

			// Force the image buffer to be redrawn
			imagePane.invalidateBuffer();
		}

		// Repaint happens on every call with a pane set, whether or not the buffer was
		// invalidated.
		imagePane.repaint();
	}

}
