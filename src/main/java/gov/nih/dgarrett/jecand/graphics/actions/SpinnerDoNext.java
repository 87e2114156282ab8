package gov.nih.dgarrett.jecand.graphics.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JSpinner;

/**
 * Moves a spinner to its next value, and does nothing until a spinner is set.
 */
public class SpinnerDoNext extends AbstractAction implements
Action {

   protected JSpinner spinner = null;

   public SpinnerDoNext() {

   } // constructor

   public SpinnerDoNext(String name) {
      super(name);

   } // constructor(String)

   public void actionPerformed(ActionEvent ae) {

      if ( null == spinner ) return;

      // At the model's upper bound getNextValue returns null, and the value is left
      // as is.
      Object next = spinner.getNextValue();
      if ( null == next ) return;
      spinner.setValue(next);

   } // actionPerformed(ActionEvent)

   public void setSpinner(JSpinner value) {
      spinner = value;
   } // setSpinner(JSpinner)

   public JSpinner getSpinner() {
      return spinner;
   } // getSpinner()

} // class SpinnerDoNext
