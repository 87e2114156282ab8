package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.SymmetryFilter;
import gov.nih.dgarrett.jecand.matrix.SymmetryLocator;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Chain link that applies the configured SymmetryFilter to a peak's automatic assignments. It only
 * does so when every axis in symmetry is present as a column.
 */
public 
class SymmetryFilterLink 
extends AbstractAssignerLink
implements ChainableAction {
  SymmetryFilter symmetryFilter = null;

  public
  SymmetryFilterLink() {
    super();
  }

  public
  SymmetryFilterLink(ActionChain value) {
    super(value);
  }

  public
  SymmetryFilterLink(String value) {
    super(value);
  }

  public
  SymmetryFilterLink(String name, ActionChain value) {
    super(name, value);
  }

  public
  String
  toString() {
    return "SymmetryFilter";
  }

  /**
  * return the source object as the object that
  *    represents the state of the Action.
  * 
  * @return 
  *    as source.
  */
  public
  Object
  extractStateData(ActionEvent ae) {
    return ae.getSource();
  }

  /**
   * Returns true only when every axis name from the symmetry locator is a column of assigns. It
   * returns false for a null table, filter or locator. An empty axis set yields true.
   */
  protected
  boolean
  containsSymmetryAxis(CompositeTable assigns) {
    if (null == assigns || null == symmetryFilter) return false;
    SymmetryLocator symmetryLocator = symmetryFilter.getSymmetryLocator();
    if (null == symmetryLocator) return false;
    Iterator       iter = symmetryLocator.getAxisInSymmetry().iterator();
    String axisName;
    while (iter.hasNext()) {
      axisName = (String) iter.next();
      if (!assigns.containsColumn(axisName)) return false;
    }
    return true;
  }

  /**
  * This method is called when the action event this this link is on
  *    is called.
  * 
  * @param data
  *    Object to use for action data.
  */
  public
  void
  linkActionPerformed(Object data) {
    if (debugLevel >= 20) {
      System.out.println("SymmetryFilterLink.linkActionPerformed: At top");
      System.out.println("   symmetryFilter is: " + symmetryFilter);
      System.out.println("   data is: " + data);
      boolean isPeakPick = (data instanceof PeakPick);
      System.out.println("   data isPeakPick: " + isPeakPick);
    }
    // Nothing runs without a filter or without PeakPick data.
    if (null == symmetryFilter || null == data || !(data instanceof PeakPick)) return;
    PeakPick peak = (PeakPick) data;
    CompositeTable assigns =
      (CompositeTable) peak.getAutoAssignment(assignerIndx)
    ;
    // If any symmetry axis column is absent, filtering is skipped and the table is left unchanged.
    if (!containsSymmetryAxis(assigns)) {
      return;
    }
    IData1D position = peak.getPosition();
    symmetryFilter.doFilter(assigns, position);
  }

  /**
  * set the value of symmetryFilter
  * 
  * @param value
  *    to assign to symmetryFilter
  */
  public
  void
  setSymmetryFilter(SymmetryFilter value) {
    symmetryFilter = value;
  }

  /**
  * return the value of symmetryFilter
  * 
  * @return 
  *    the value of symmetryFilter
  */
  public
  SymmetryFilter
  getSymmetryFilter() {
    return symmetryFilter;
  }
}
