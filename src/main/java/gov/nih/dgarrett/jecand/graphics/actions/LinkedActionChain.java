/*
 * Runs a chain of actions wrapped in input-mode handling and followed by an image refresh.
 * actionPerformed pushes the chain's "Name" value onto the InputMode, runs the inherited chain,
 * pops the same name, then calls updateImagePane. updateImagePane fires the refresh action with
 * doInvalidateBuffer as the event source. extractLink finds the link bound to the ImagePane that
 * raised an event.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.actions.SimpleActionChain;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.event.InputMode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;

/**
 * <code>LinkedActionChain</code> extends <code>SimpleActionChain</code>
 * by adding to it an inputMode stack handler, and 
 * an image pane refreshImage marker to 'call' back at the end of this
 * action chain.
 */
public class LinkedActionChain extends SimpleActionChain implements
		ActionChain, WithDebugLevel {

	/**
	 * Without an input mode, no push or pop happens around the chain.
	 */
	protected InputMode inputMode = null;
	/**
	 * Passed to pushIfEnabled on every push.
	 */
	protected boolean clearOverlayOnPush = false;
	protected javax.swing.Action refreshImage = null;
	/**
	 * Sent as the source of the refresh event, so the refresh action receives this flag with the
	 * event.
	 */
	protected Boolean doInvalidateBuffer = Boolean.FALSE;
	
	public LinkedActionChain() {
	}

	public LinkedActionChain(String str) {
		super(str);
	}

	/**
	 * Does nothing without a refresh action; otherwise it sends one ACTION_PERFORMED event with
	 * command "RefreshImagePane".
	 */
	public void updateImagePane() {
    	// call refreshImage again;
		if( null == refreshImage )
			return;
		if (debugLevel >= 30)
			System.out.println("LinkedActionChain.actionPerformed: doInvalidateBuffer= "
							+ doInvalidateBuffer);
		ActionEvent refreshActionEvent = new ActionEvent(
				doInvalidateBuffer,
				ActionEvent.ACTION_PERFORMED, "RefreshImagePane");
		refreshImage.actionPerformed(refreshActionEvent);
	}

	public void actionPerformed( ActionEvent ae ) {
		// Push and pop use the same "Name" value, so each run pairs one push with one pop.
		if( null != inputMode )
			inputMode.pushIfEnabled((String)getValue("Name"), clearOverlayOnPush);
		super.actionPerformed(ae);
		if( null != inputMode )
			inputMode.popIfEnabled((String)getValue("Name"));
		// The refresh runs after the pop, once per chain run.
		updateImagePane();
	}

	/**
	 * Returns the link whose image pane is the source of the event.
	 */
	public ChainableAction extractLink( ActionEvent ae  ) {
		
    	Object source = ae.getSource();
    	// Only events whose source is an ImagePane can match a link; any other source gives null.
    	if( null == source || !(source instanceof ImagePane) )
    		return null;
    	ImagePane ip = (ImagePane) source;

    	Object link = null;
    	boolean found = false;
    	Iterator iter = links.iterator();
    	while (iter.hasNext() && !found) {
    		link = iter.next();
    		// Panes are compared by identity and the first match is returned; links of other types
    		// are skipped.
    		if( link instanceof LinkedChainableAction
    	     && ip == ((LinkedChainableAction)link).getImagePane() ) {
    	      return (ChainableAction) link;
    		}
    	}
    	return null;
	}

	
	public InputMode getInputMode() {
		return inputMode;
	}

	public void setInputMode(InputMode value) {
		inputMode = value;
	}

	public javax.swing.Action getRefreshImage() {
		return refreshImage;
	}

	public void setRefreshImage(javax.swing.Action value) {
		refreshImage = value;
	}

	public Boolean getDoInvalidateBuffer() {
		return doInvalidateBuffer;
	}

	public void setDoInvalidateBuffer(Boolean value) {
		doInvalidateBuffer = value;
		// At debug level 30 or higher, each change is printed to standard output.
		if (debugLevel >= 30)
			System.out.println("LinkedActionChain.setDoInvalidateBuffer: doInvalidateBuffer= "
							+ doInvalidateBuffer);
	}

	public boolean getClearOverlayOnPush() {
		return this.clearOverlayOnPush;
	}
	public void setClearOverlayOnPush(boolean value) {
		this.clearOverlayOnPush = value;
	}
}
