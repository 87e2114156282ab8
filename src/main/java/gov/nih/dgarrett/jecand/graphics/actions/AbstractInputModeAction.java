package gov.nih.dgarrett.jecand.graphics.actions;

import gov.nih.dgarrett.jecand.actions.ActionTrigger;
import gov.nih.dgarrett.jecand.graphics.event.InputMode;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/** Abstract class and interface variable definition values for defining how MouseListener and KeyListener responses should be handled.
 */
public abstract class AbstractInputModeAction extends ActionTrigger implements Action, WithDebugLevel
{
    protected InputMode inputMode = null;
    protected boolean clearOverlayOnPush = false;

    public AbstractInputModeAction()
    {
        super();
    } //end AbstractInputModeAction()


    public AbstractInputModeAction(String actionName)
    {
        super(actionName);
    } //end AbstractInputModeAction()

    /** Invoked when an action occurs(a button or mouse is clicked).
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Input mode is pushed before the action runs and popped after it, both under the action's
        // NAME value, so the pair matches.
        if (null != inputMode)
        {
            inputMode.pushIfEnabled((String) getValue(Action.NAME), clearOverlayOnPush);
        } //end if

        super.actionPerformed(actionEvent);

        // The pop step runs only when super.actionPerformed returns normally.
        if (null != inputMode)
        {
            inputMode.popIfEnabled((String) getValue(Action.NAME));
        } //end if
    } //end actionPerformed()

    public InputMode getInputMode()
    {
        return inputMode;
    } //end getInputMode()


    public void setInputMode(InputMode inputValue)
    {
        inputMode = inputValue;
    } //end setInputMode()


    public boolean getClearOverlayOnPush()
    {
        return clearOverlayOnPush;
    } //end getClearOverLayOnPush()


    public void setClearOverlayOnPush(boolean b)
    {
        clearOverlayOnPush = b;
    } //end setClearOverLayOnPush()


}
