package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.table.NullColumn;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;

/**
 * Resets the peaks auto-assignment column for this peak to the default
 * null assignment, no assignment
 */
public class NullAutoAssign extends AbstractAssignerLink implements ChainableAction {

  protected Table nullColumn = new NullColumn("C{H}*");

  /**
   * Creates a new instance of NullAutoAssign
   */
  public NullAutoAssign() {
  }

  /**
   * Creates a new instance of NullAutoAssign
   * @param value Initial value of nextAction
   */
  public NullAutoAssign(ActionChain value) {
    super(value);
  }

  /**
   * Creates a new instance of NullAutoAssign
   * @param name Initial value of actionName
   */
  public NullAutoAssign(String name) {
    super(name);
  }

  /**
   * Creates a new instance of NullAutoAssign
   * @param name Initial value of actionName
   * @param value Initial value of nextAction
   */
  public NullAutoAssign(String name, ActionChain value) {
    super(name, value);
  }

  /**
   * Return the state data for this link.
   * @param ae event that triggered this call.
   */
  public Object extractStateData(ActionEvent ae) {
    return ae.getSource();
  }

  /**
   * Clear the auto-assignment of the peak.
   * @param data Intermediate results of the processing on other links in the
   *        action chain, expected to be a PeakPick.
   */
  public void linkActionPerformed(Object data) {

    // Anything other than a PeakPick is ignored.
    if (null == data || !(data instanceof PeakPick)) {
      return;
    }

    PeakPick peak = (PeakPick)data;
    // The whole auto-assignment for this assigner index is cleared, not a single column. The cast
    // makes the bare null bind to the Table form of the call.
    peak.setAutoAssignment(assignerIndx, (Table)null);
  }

}
