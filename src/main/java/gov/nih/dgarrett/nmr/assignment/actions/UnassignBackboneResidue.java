package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.SimpleActionChain;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;
import gov.nih.dgarrett.nmr.assignment.BackboneAssignMap;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/*
* Action to unassign a residue from a moiety in a BackboneAssignMap
* 
* 
* @see  #actionPerformed(...) for Action required operatio details.
* 
* @see gov.nih.dgarrett.nmr.assignment.BackboneAssignMap
*/
public 
class UnassignBackboneResidue
extends AbstractAction
implements Action, WithDebugLevel {
  /**
  * @see gov.nih.dgarrett.nmr.assignment.BackboneAssignMap
  */
  protected BackboneAssignMap backboneAssignMap = null;

  /**
  * true if this action is assocaiaed with resIDColumn of some "column" object
  */
  protected boolean          resIDColumn = false;

  /**
  * @see gov.nih.dgarrett.jecand.molecule.Study
  */
  protected Study                      study = null;

  protected int                    debugLevel = 0;

  public
  UnassignBackboneResidue() {
    super();
  }

  public
  UnassignBackboneResidue(String value) {
    super(value);
  }

  /**
  * standard actionPerformed(ActionEvent e) operation requieed for
  *    Action objects. Does the actual work of the Action.
  */
  public
  void
  actionPerformed(ActionEvent actionEvent) {
    // Without an event or a map the action does nothing.
    if (null == actionEvent || null == backboneAssignMap) return;
    String actionCommand = actionEvent.getActionCommand();
    if (null == actionCommand) return;
    // The command must be "resID moietyID" separated by one space, e.g. "12 34". "12  34" splits
    // into three fields and is rejected, as is any count other than two.
    String[] splitAction = actionCommand.split(" ");
    if (2 != splitAction.length) {
      System.out.println("UnassignBackboneResidue.actionPerformed:  ");
      System.out.println("   actionCommand must have exactly 2 values seperated");
      System.out.println("   by space that define resID and moietyID");
      System.out.println("   actionCommand is: '" + actionCommand + "'");
      System.out.println("--------------------------------");
      (new Exception()).printStackTrace();
      return;
    }

    int resID    = Integer.MIN_VALUE;
    long moietyID = (long) Integer.MIN_VALUE;
    try {
      resID = Integer.parseInt(splitAction[0]);
    }
    catch(NumberFormatException nfe) {
      System.out.println("AssignBackboneResidue.actionPerformed:  ");
      System.out.println("   Unable to get resID via parseInt from: " + splitAction[0]);
      System.out.println("--------------------------------");
      nfe.printStackTrace();
      return;
    }
    try {
      moietyID = Long.parseLong(splitAction[1]);
    }
    catch(NumberFormatException nfe) {
      System.out.println("AssignBackboneResidue.actionPerformed:  ");
      System.out.println("   Unable to get moietyID via parseInt from: " + splitAction[1]);
      System.out.println("--------------------------------");
      nfe.printStackTrace();
      return;
    }

    // The action only proceeds when the map pairs resID and moietyID in both directions. A
    // mismatched command changes nothing.
    if (
      resID    != backboneAssignMap.getResID(moietyID) ||
      moietyID != backboneAssignMap.getMoietyID(resID)
    ) return;

    Residue             res = null;
    moietyID = backboneAssignMap.getMoietyID(resID);

    // res stays null for the sentinel resID. It is only used to label the undo entry.
    if (Integer.MIN_VALUE != resID) res = backboneAssignMap.getResidue(resID);
    String name = "Undo Unassign " + study.residueName(res) + " - #" + moietyID;
    // The undo entry re-assigns the same resID and moietyID pair, built from the values checked
    // above before the map is changed.
    ActionChain undoAction = new SimpleActionChain(name);
    undoAction.setEnabled(true);
    AssignBackResUndoLink link = new AssignBackResUndoLink("Assign_ResID");
    link.setBackboneAssignMap(backboneAssignMap);
    link.setStudy(study);
    link.setResID(resID);
    link.setMoietyID(moietyID);
    undoAction.addFirst(link);

    // Bulk edit covers both the unassign and the undo registration.
    backboneAssignMap.setBulkEdit(true);
    backboneAssignMap.unassignResID(resID, true);
    // Undo is stored under both the residue id and the moiety id, so it can be found from either
    // side.
    backboneAssignMap.putUndoActions(resID,    undoAction);
    backboneAssignMap.putUndoActions(moietyID, undoAction);
    backboneAssignMap.setBulkEdit(false);
  }

  /**
  * set the value of backboneAssignMap
  * 
  * @param value
  *     to become backboneAssignMap
  * @see gov.nih.dgarrett.nmr.assignment.BackboneAssignMap
  */
  public
  void
  setBackboneAssignMap(BackboneAssignMap value) {
    backboneAssignMap = value;
  }

  /**
  * get the value of backboneAssignMap
  * 
  * @return 
  *     the value of backboneAssignMap
  * @see gov.nih.dgarrett.nmr.assignment.BackboneAssignMap
  */
  public
  BackboneAssignMap
  getBackboneAssignMap() {
    return backboneAssignMap;
  }

  /**
  * set the value of resIDColumn
  * 
  * @param value
  *     to become resIDColumn
  */
  public
  void
  setResIDColumn(boolean value) {
    resIDColumn = value;
  }

  /**
  * get the value of resIDColumn
  * 
  * @return 
  *     the value of resIDColumn
  */
  public
  boolean
  isResIDColumn() {
    return resIDColumn;
  }

  /**
  * set the value of study
  * 
  * @param value
  *     to become study
  * @see gov.nih.dgarrett.jecand.molecule.Study
  */
  public
  void
  setStudy(Study value) {
    study = value;
  }

  /**
  * get the value of study
  * 
  * @return 
  *     the value of study
  * @see gov.nih.dgarrett.jecand.molecule.Study
  */
  public
  Study
  getStudy() {
    return study;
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
