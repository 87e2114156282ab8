/*
 * Runs a chain of actions inside a named input mode and then asks an image pane to refresh, and
 * finds the link in the chain that belongs to a given ImagePane. On each run, actionPerformed
 * pushes the action's NAME onto the input mode, lets SimpleActionChain run the chain, pops the
 * same name, and then fires the refresh action. The refresh action reads the doInvalidateBuffer
 * flag from the source of the event it receives. Each setter here only stores its value, so
 * changes take effect on the next run.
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

public class LinkedActionChain
    extends SimpleActionChain
    implements ActionChain, WithDebugLevel {

    /**
     * When null, the chain runs without any input-mode push or pop.
     */
    protected InputMode inputMode = null;
    /**
     * Passed to pushIfEnabled on every run, so setting it true asks the input mode to clear its
     * overlay when this chain's mode is pushed.
     */
    protected boolean clearOverlayOnPush = false;
    /**
     * When null, no refresh is fired after the chain runs.
     */
    protected Action refreshImage = null;
    /**
     * Used as the source of the refresh event, so the refresh action must read it through
     * getSource() rather than from this object.
     */
    protected Boolean doInvalidateBuffer = Boolean.FALSE;

    public LinkedActionChain() {
        super();
    }
    
    public LinkedActionChain(final String name) {
        super(name);
    }
    
    public void actionPerformed(final ActionEvent ae) {
        if (null != inputMode) {
            // The push comes before the chain runs and the pop after it, so every action in the
            // chain runs while this chain's mode is current; the same NAME is used both times.
            inputMode.pushIfEnabled((String) getValue(Action.NAME),
                                    clearOverlayOnPush);
        }
        super.actionPerformed(ae);
        if (null != inputMode) {
            inputMode.popIfEnabled((String) getValue(Action.NAME));
        }
        if (null != refreshImage) {
            if (debugLevel >= 30) {
                System.out.println("LinkedActionChain.actionPerformed: doInvalidateBuffer= " + doInvalidateBuffer);
            }
            // The event's source is the Boolean flag, not this chain, and its command is
            // "RefreshImagePane".
            ActionEvent refreshActionEvent = new ActionEvent(doInvalidateBuffer,
                                                             ActionEvent.ACTION_PERFORMED,
                                                             "RefreshImagePane");
            refreshImage.actionPerformed(refreshActionEvent);
        }
    }

    /**
     * In order to extract the LinkedChainableAction from the List of
     *    Actions, this method extracts the imagePane out of the
     *    provided actionEvent.getSource().  Each Link is a
     *    LinkedChainableAction, and we seek the Link that was
     *    created for that imagePane.
     */
    public ChainableAction extractLink(final ActionEvent ae) {
        // Returns null for a null source or one that is not an ImagePane.
        Object source = ae.getSource();
        if (null == source  ||
            !(source instanceof ImagePane)) {
            return null;
        }
        ImagePane ip = (ImagePane) source;
        Object link = null;
        Iterator iter = links.iterator();
        boolean found = false;
        // Checks links in list order and returns the first LinkedChainableAction whose pane is the
        // very same ImagePane object (reference ==, not equals), skipping links of any other type;
        // null if none matches.
        while (iter.hasNext() && !found) {
            link = iter.next();
            if (link instanceof LinkedChainableAction &&
                ip == ((LinkedChainableAction)link).getImagePane()) {
                //found it.
                return (ChainableAction) link;
            }
        }
        return null;
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public void setInputMode(final InputMode value) {
        inputMode = value;
    }

    public Action getRefreshImage() {
        return refreshImage;
    }

    public void setRefreshImage(final Action value) {
        refreshImage = value;
    }

    public Boolean getDoInvalidateBuffer() {
        return doInvalidateBuffer;
    }

    public void setDoInvalidateBuffer(final Boolean value) {
        doInvalidateBuffer = value;
        if (debugLevel >= 30) {
            System.out.println("LinkedActionChain.setDoInvalidateBuffer: doInvalidateBuffer= " + doInvalidateBuffer);
        }
    }

    public boolean getClearOverlayOnPush() {
        return clearOverlayOnPush;
    }

    public void setClearOverlayOnPush(final boolean value) {
        clearOverlayOnPush = value;
    }
      
}
