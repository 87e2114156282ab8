package gov.nih.dgarrett.nmr.graphics.actions;

import gov.nih.dgarrett.jecand.graphics.actions.SetSpinnerActionCommand;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;
import gov.nih.dgarrett.nmr.graphics.ResidueJumpSpinner;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/** Given an actionevent with a moiety number as the action command, this
 *  SetResSpinnerFromMoiety sets the residue spinner with the matching residue number
 *  or literal moiety ID if the moiety in question is not a residue
 *  (if the actionComment starts with '#', then the moietyID is interpretted as a
 *  literal moiety ID regardless of whether the moiety is a residue. Note that an actual
 *  residue number spinner value could be '#' only if a really strange custom SPinnerModel
 *  had been created.
 *
 *  To use a spinner other than a ResidueJumpSpinner, the Spinner model should
 *  not be an integer model.
 *  If it is an integer model, then an extra moietyID to residue number conversion
 *  will be done which might result in a non-optimal spinner value for the
 *  spinner because there is no way to tell if the given value is
 *  a literal moietyID or an actual residue ID (but the offset
 *  (moietyID = delta + residueID) between literal and actual is usually fairly
 *  constant.
 */

public class SetResSpinnerFromMoiety
    extends SetSpinnerActionCommand
    implements Action {

  protected BackboneAssignMap backboneAssignMap = null;

  public SetResSpinnerFromMoiety() {
  }

  public SetResSpinnerFromMoiety(String name) {
    super(name);
  }

  public void actionPerformed(ActionEvent actionEvent) {

    if ( (null == spinner) || (null == actionEvent) ||
        (null == actionEvent.getActionCommand()) ) {
      return;
    }

    Residue residue = null;
    long moietyID = -1;

    String value = actionEvent.getActionCommand();
    // A leading '#' is stripped. With a map set, the rest must parse as a long, or parseLong
    // throws.
    if (value.startsWith("#")) {
      value = value.substring(1);
    }

    // Without a map, residue stays null and moietyID stays -1, so the literal "#" form is always
    // used.
    if (null != backboneAssignMap) {
      moietyID = Long.parseLong(value);
      residue = backboneAssignMap.getResidue(moietyID);
    }

    // If the spinner already shows the new value, step it first
    Number newValue = null;
    String jumpValue;
    if (null != residue) {
      jumpValue = Integer.toString(residue.getResID());
      // Widened to long so it can be compared with the spinner's current value below.
      newValue = (long) residue.getResID();
    }
    else {
      newValue = moietyID;
      // The '#' prefix tells the spinner this is a literal moiety ID, not a residue number.
      jumpValue = "#" + value;
    }
    if (spinner instanceof ResidueJumpSpinner) {
      Number spinnerValue = (Number) spinner.getValue();
      if (null != newValue && null != spinnerValue &&
          newValue.longValue() == spinnerValue.longValue()) {
          // Setting an equal value does not fire a change in Swing, so the spinner is moved off
          // the value first, and the jump then registers as a change.
          spinner.setValue(spinner.getNextValue());
      }
      ( (ResidueJumpSpinner) spinner).setInputText(jumpValue, false);
    }
    else {
      // Other spinners get the raw string, so their model must accept a String value.
      spinner.setValue(jumpValue);
    }
  }

  public void setBackboneAssignMap(BackboneAssignMap value) {
    backboneAssignMap = value;
  }

  public BackboneAssignMap getBackboneAssignMap() {
    return backboneAssignMap;
  }

}
