/*
 * Puts the action command text into the spinner: as input text for a residue jump spinner, and as
 * the value for any other spinner. Without a spinner or a command it does nothing.
 */
package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.actions.SetSpinnerActionCommand;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpSpinner;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/** Simply uses the action command as the text for the spinner.
 */

public class SetResidueSpinnerText
    extends SetSpinnerActionCommand
    implements Action {

  public SetResidueSpinnerText() {
  }

  public SetResidueSpinnerText(String name) {
    super(name);
  }

  public void actionPerformed(ActionEvent actionEvent) {

    if ( (null == spinner) || (null == actionEvent) ||
        (null == actionEvent.getActionCommand()) ) {
      return;
    }
    String value = actionEvent.getActionCommand();

    // The text is passed on unchanged; no number parsing happens here.
    if (spinner instanceof ResidueJumpSpinner) {
      ( (ResidueJumpSpinner) spinner).setInputText(value);
    }
    else {
      spinner.setValue(value);
    }
  }

}
