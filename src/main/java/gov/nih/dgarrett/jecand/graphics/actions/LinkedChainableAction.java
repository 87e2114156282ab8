package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.AbstractChainableAction;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.graphics.ImagePane;
import gov.nih.dgarrett.jecand.graphics.event.InputMode;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Abstract chainable action tied to one ImagePane; that pane is what LinkedActionChain.extractLink
 * matches on. On each run it pushes its NAME onto its input mode, runs the inherited chainable
 * behaviour, and pops the same NAME, so that behaviour runs under this action's mode. With no
 * input mode set, it runs the inherited behaviour alone. Debug output is printed at levels 5, 10
 * and 30.
 */
public abstract class LinkedChainableAction
    extends AbstractChainableAction
    implements ChainableAction {

    /**
     * The particular ImagePane associated with this action
     */
    protected ImagePane imagePane = null;

    /**
     * When null, actionPerformed skips both the push and the pop.
     */
    protected InputMode inputMode = null;

    /**
     * Passed to pushIfEnabled, so setting it true asks the input mode to clear its overlay when
     * this action's mode is pushed.
     */
    protected boolean clearOverlayOnPush = false;

    public LinkedChainableAction() {
        super();
    }

    public LinkedChainableAction(final String name) {
        super(name);
    }

    public LinkedChainableAction(final String name,
                                 final ActionChain value) {
        super(name, value);
    }

    public LinkedChainableAction(final ActionChain value) {
        super(value);
    }

    public void actionPerformed(final ActionEvent ae) {
        if (debugLevel >= 5) {
            System.out.println("LinkedChainableAction@actionPerformed name: " + (String) getValue(Action.NAME));
        }
        
        if (null != inputMode) {
            if (debugLevel >= 10) {
                System.out.println("   Calling 'inputMode.pushIfEnabled("
                                   + (String) getValue(Action.NAME) + ")");
            }
            // The push and the pop use the same NAME, so the pop undoes the push made by this
            // call.
            inputMode.pushIfEnabled((String) getValue(Action.NAME),
                                    clearOverlayOnPush);
        }
        super.actionPerformed(ae);
        if (null != inputMode) {
            if (debugLevel >= 10) {
                System.out.println("   Calling 'inputMode.popIfEnabled("
                                   + (String) getValue(Action.NAME) + ")");
            }
            inputMode.popIfEnabled((String) getValue(Action.NAME));
        }
    }

    public ImagePane getImagePane() {
        return imagePane;
    }

    public void setImagePane(final ImagePane value) {
        imagePane = value;
        if (debugLevel >= 30) {
            System.out.println("LinkedChainableAction.setImagePane:  className= " + this.getClass().getName());
            System.out.println("   imagePane.getName()= " + imagePane.getName());
        }
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public void setInputMode(final InputMode value) {
        inputMode = value;
    }

    public boolean getClearOverlayOnPush() {
        return clearOverlayOnPush;
    }

    public void setClearOverlayOnPush(final boolean value) {
        clearOverlayOnPush = value;
    }
    
}
