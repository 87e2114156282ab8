package gov.nih.dgarrett.jecand.graphics.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JSpinner;

/**
 * Moves a spinner to its previous value, and does nothing until a spinner is set.
 */
public class SpinnerDoPrevious extends AbstractAction implements
Action {

   protected JSpinner spinner = null;

   public SpinnerDoPrevious() {

   } // constructor

   public SpinnerDoPrevious(String name) {
      super(name);

   } // constructor(String)

   public void actionPerformed(ActionEvent ae) {

      if ( null == spinner ) return;

      // At the model's lower bound getPreviousValue returns null, and the spinner is then
      // left as is.
      Object previous = spinner.getPreviousValue();
      if ( null == previous ) return;
      spinner.setValue(previous);

   } // actionPerformed(ActionEvent)

   public void setSpinner(JSpinner value) {
      spinner = value;
   } // setSpinner(JSpinner)

   public JSpinner getSpinner() {
      return spinner;
   } // getSpinner()

} // class SpinnerDoPrevious
