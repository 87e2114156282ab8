package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.TableFilter;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;

/**
 * Applies a TableFilter to the peak's existing auto-assignment table for the
 * from and to atom columns.
 */
public class PeakPickAssignLink extends AbstractAssignerLink implements ChainableAction {

  protected TableFilter tableFilter = null;
  
  protected String      atomNameFrom = null;
  protected String      atomNameTo   = null;
  
  /**
   * Creates a new instance of PeakPickAssignLink
   */
  public PeakPickAssignLink() {
  }

  /**
   * Creates a new instance of PeakPickAssignLink
   * @param value Initial value of nextAction
   */
  public PeakPickAssignLink(ActionChain value) {
    super(value);
  }

  /**
   * Creates a new instance of PeakPickAssignLink
   * @param name Initial value of actionName
   */
  public PeakPickAssignLink(String name) {
    super(name);
  }

  /**
   * Creates a new instance of PeakPickAssignLink
   * @param name Initial value of actionName
   * @param value Initial value of nextAction
   */
  public PeakPickAssignLink(String name, ActionChain value) {
    super(name, value);
  }

  /**
   * Returns a description of this link.
   * @return the description of this link.
   */
  public String toString() {
    if (null == tableFilter) {
      // Without a filter, the plain text is returned without using toStringFormat.
      return "PeakPickAssign "+ atomNameFrom+" -> "+ atomNameTo;
    }
    
    // The filter's class name loses its package, e.g. "a.b.MyFilter" -> "MyFilter".
    String[] namePath = tableFilter.getClass().getName().split("\\.");
    String tableFilterName = namePath[namePath.length-1];
    
    return String.format(toStringFormat, tableFilterName, 
                                         atomNameFrom +", "+ atomNameTo);
  }

  /**
   * Return the state data for this link.
   * @param ae event that triggered this call.
   */
  public Object extractStateData(ActionEvent ae) {
    return ae.getSource();
  }

  /**
   * Apply the table filter of this object to the peak's auto-assignment.
   * @param data Intermediate results of the processing on other links in the
   *        action chain, expected to be a PeakPick.
   */
  public void linkActionPerformed(Object data) {

    // All of the filter and both column names must be set, otherwise the link does nothing.
    if (null == tableFilter
         || null == data
         || !(data instanceof PeakPick)
         || null == atomNameFrom
         || null == atomNameTo) {
      return;
    }

    PeakPick peak = (PeakPick)data;
    // The cast throws ClassCastException when the assignment is a plain Table. A null assignment
    // is passed to doFilter as null.
    CompositeTable assigns = (CompositeTable)peak.getAutoAssignment(assignerIndx);

    tableFilter.doFilter(assigns, atomNameFrom, atomNameTo);
  }
  
  public void setAtomNameFrom(String value) {
    atomNameFrom = value;
  }
  
  public String getAtomNameFrom() {
    return atomNameFrom;
  }

  public void setAtomNameTo(String value) {
    atomNameTo = value;
  }
  
  public String getAtomNameTo() {
    return atomNameTo;
  }
  
  public void setTableFilter(TableFilter value) {
    tableFilter = value;
  }
  
  public TableFilter getTableFilter() {
    return tableFilter;
  }

}
