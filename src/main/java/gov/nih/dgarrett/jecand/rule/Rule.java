package gov.nih.dgarrett.jecand.rule;

import gov.nih.dgarrett.jecand.property.DynamicPropertyCache;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * A rule is a command that is implemented across a set of data elements.
 * A convenience for handling a set of elements.
 */

public interface Rule extends Action {

  // ===============================
  //        Basic Methods
  // ===============================

  /**
   * Updates the matching property in the cache set.
   *
   * This method searches the cache set for a property
   * with the 'propertyKey' and sets its' value to
   * 'value'.
   */
  public void updateValue(String propertyKey, Object value);

  /**
   * AbstractAction's clone is protected; this makes copying possible through the interface.
   */
  public Object clone();

  // ===============================
  //           SET/GET
  // ===============================

  public void setPropertyCache(DynamicPropertyCache value);

  /**
   * For rule sets, these act on the entry chosen by ruleID.
   */
  public DynamicPropertyCache getPropertyCache();

  public void setTargetAction(Action value);

  public Action getTargetAction();

  public void setTargetActionEvent(ActionEvent actionEvent);

  public ActionEvent getTargetActionEvent();

}
