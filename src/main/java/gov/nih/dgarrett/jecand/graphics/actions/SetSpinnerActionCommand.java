/*
 * Copies an event's action command string into a JSpinner as its new value; it does nothing while
 * no spinner is set or the command is null.
 */
package gov.nih.dgarrett.jecand.graphics.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JSpinner;

public class SetSpinnerActionCommand extends AbstractAction
implements Action {
    
    protected JSpinner spinner = null;

    public SetSpinnerActionCommand() { super(); }
    public SetSpinnerActionCommand(String name) { super(name); }

    public void actionPerformed(ActionEvent ae) {
        if ((null == this.spinner) || (null == ae) ||
        (null == ae.getActionCommand()))
            return;
        // The string is passed unchanged, so the spinner's model must accept it as a value; a
        // SpinnerModel rejects an illegal value with IllegalArgumentException.
        this.spinner.setValue(ae.getActionCommand());
    }
    public void setSpinner(JSpinner in) { this.spinner = in; }
    public JSpinner getSpinner() { return this.spinner; }
}
