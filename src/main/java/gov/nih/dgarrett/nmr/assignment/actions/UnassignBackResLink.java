package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractChainableAction;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;

import java.awt.event.ActionEvent;

/**
 * Chain link that unassigns resID from the backbone map. It runs only when resID is currently
 * assigned and moietyID maps back to that same resID.
 */
public 
class UnassignBackResLink
extends AbstractChainableAction
implements ChainableAction, WithDebugLevel {
  protected BackboneAssignMap backboneAssignMap = null;
  /**
   * Integer.MIN_VALUE marks resID and moietyID as unset. isAllowed refuses to run while either one
   * still holds it.
   */
  protected int                             resID = Integer.MIN_VALUE;
  protected long                         moietyID = (long) Integer.MIN_VALUE;
  protected int                        debugLevel = 0;
	
  public
  UnassignBackResLink() {
    super();
  }

  public
  UnassignBackResLink(String name) {
    super(name);
  }

  /**
  * indicate if this action is allowed or not. If not
  *    allowed then actionPerformed(...) should just return.
  */
  public
  boolean
  isAllowed() {
    if (null == backboneAssignMap || (long) Integer.MIN_VALUE == moietyID || Integer.MIN_VALUE == resID) {
      return false;
    }
    // Both checks are needed. The residue must be assigned, and assigned to this moiety in
    // particular, so the link never unassigns a residue now held by a different moiety.
    return  backboneAssignMap.isResIDAssigned(resID) &&
            resID == backboneAssignMap.getResID(moietyID)
    ;
  }

  /**
  * no state data is needed by this link.
  * 
  * @return 
  *    always null.
  */
  public
  Object
  extractStateData(ActionEvent ae) {
    return null;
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
    if (!isAllowed()) return;
    // The unassign is bracketed by bulk edit, which is switched off again once the call returns
    // normally.
    backboneAssignMap.setBulkEdit(true);
    backboneAssignMap.unassignResID(resID, true);
    backboneAssignMap.setBulkEdit(false);
  }

  /**
  * set the value of backboneAssignMap
  * 
  * @param value
  *    Value to assign to backboneAssignMap
  */
  public
  void
  setBackboneAssignMap(BackboneAssignMap value) {
    backboneAssignMap = value;
  }

  /**
  * return the value of backboneAssignMap
  * 
  * @return 
  *     value of backboneAssignMap
  */
  public
  BackboneAssignMap
  getBackboneAssignMap() {
    return backboneAssignMap;
  }

  /**
  * set the value of resID
  * 
  * @param value
  *    Value to assign to resID
  */
  public
  void
  setResID(int value) {
    resID = value;
  }

  /**
  * return the value of resID
  * 
  * @return 
  *     value of resID
  */
  public
  int
  getResID() {
    return resID;
  }

  /**
  * set the value of moietyID
  * 
  * @param value
  *    Value to assign to moietyID
  */
  public
  void
  setMoietyID(long value) {
    moietyID = value;
  }

  /**
  * return the value of moietyID
  * 
  * @return 
  *     value of moietyID
  */
  public
  long
  getMoietyID() {
    return moietyID;
  }

  /**
  * get the value of debugLevel
  * 
  * @return
  *   returns the value of debugLevel
  */
  public
  int
  getDebugLevel() {
    return debugLevel;
  }

  /**
  * set the value of debugLevel
  * 
  * @param value
  *   this value to define new value of debugLevel
  */
  public
  void
  setDebugLevel(int value) {
    debugLevel = value;
  }
}
