package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectColumn;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;

/**
 * Used to create a new moiety with a single, unassigned atom. This is used to
 * generate a starting point for new assignments
 */
public class NewAtomMoiety extends AbstractAssignerLink implements ChainableAction {

  protected AtomSelector atomSelector    = null;
  protected String       atomName        = null;

  /**
   * Creates a new instance of NewAtomMoiety
   */
  public NewAtomMoiety() {
  }

  /**
   * Creates a new instance of NewAtomMoiety
   * @param value Initial value of nextAction
   */
  public NewAtomMoiety(ActionChain value) {
    super(value);
  }

  /**
   * Creates a new instance of NewAtomMoiety
   * @param name Initial value of actionName
   */
  public NewAtomMoiety(String name) {
    super(name);
  }

  /**
   * Creates a new instance of NewAtomMoiety
   * @param name Initial value of actionName
   * @param value Initial value of nextAction
   */
  public NewAtomMoiety(String name, ActionChain value) {
    super(name, value);
  }

  /**
   * Returns a description of this link.
   * @return the description of this link.
   */
  public String toString() {
    return String.format(toStringFormat, "NewAtomMoiety ", atomName);
  }

  /**
   * Return the state data for this link, the source of the event.
   * @param ae event that triggered this call.
   */
  public Object extractStateData(ActionEvent ae) {
    return ae.getSource();
  }

  /**
   * Add a column with a new UnassignedAtom in a new moiety to the peak's
   * auto-assignment.
   * @param data Intermediate results of the processing on other links in the
   *        action chain, expected to be a PeakPick.
   */
  public void linkActionPerformed(Object data) {

    // If the peak already has a column for atomName do nothing.

    if (debugLevel >= 20) {
      System.out.println("NewAtomMoiety.linkActionPerformed: At Top");
      System.out.println("   data=          "+ data);
      System.out.println("   atomName=      "+ atomName);
      System.out.println("   atomSelector=  "+ atomSelector);
    }

    if (null == data
         || !(data instanceof PeakPick)
         || null == atomName) {
      return;
    }

    PeakPick peak = (PeakPick)data;
    Table prevAutoAssign = peak.getAutoAssignment(assignerIndx);

    // An existing atomName column makes this a no-op, so repeated runs do not keep making new
    // moieties.
    if (null != prevAutoAssign
        && prevAutoAssign.containsColumn(atomName)) {
      return;
    }

    CompositeTable assigns = null;
    if (null != prevAutoAssign
        && prevAutoAssign instanceof CompositeTable) {
      assigns = (CompositeTable)prevAutoAssign;
    } else {
      // This is not a CompositeTable so create one and add this
      // table to that table.

      assigns = new CompositeTable(prevAutoAssign);
      // prevAutoAssign may be null here, since unlike NewAtomInMoiety a peak with no assignment is
      // not skipped.
      peak.setAutoAssignment(assignerIndx, assigns);
    }

    // This check comes after the wrap, so the peak already holds the composite table when the
    // exception is thrown.
    if (null == study) {
      throw new StudyNotSetException();
    }

    long startTime = System.currentTimeMillis();
    long elapsedTime = 0;

    Moiety moiety = new Moiety();
    // The moiety's id is set before the atom copies it, so the atom's moietyID matches its moiety.
    moiety.setId(moiety.getUniqueID());

    UnassignedAtom newAtom = new UnassignedAtom();
    newAtom.setMoietyID(moiety.getId());

    int[] resOffset = null;
    String[] nameList = null;

    if (null != atomSelector) {
      nameList = atomSelector.getNameInclude();
      resOffset = atomSelector.getResOffset();
    }
    if (null != nameList) {
      // The selector's name list is cloned so later changes to it do not alter the atom.
      newAtom.setNameList(nameList.clone());
    } else {
      newAtom.setName(atomName);
    }

    if (null != resOffset) {
      newAtom.setResOffset(resOffset);
    }

    // Both the moiety and the atom are registered with the study, along with adding the atom to
    // the moiety.
    study.putMoiety(moiety);
    moiety.add(newAtom);
    study.putAtom(newAtom);

    // The result is a one-row column holding only the new atom.
    ObjectColumn results =
          new ObjectColumn(atomName, (Object[])(new UnassignedAtom[]{newAtom}));

    assigns.add(results);

    if (debugLevel >= 80) {
      elapsedTime = System.currentTimeMillis() - startTime;
      System.out.println("    *** mSec for ALL: "+elapsedTime);
    }
  }

  public void setAtomName(String value) {
    atomName = value;
  }

  public String getAtomName() {
    return atomName;
  }

  public void setAtomSelector(AtomSelector value) {
    atomSelector = value;
    // If the study is not yet set, the selector is left without one here.
    if (null != study && null != atomSelector) {
      atomSelector.setStudy(study);
    }
  }

  public AtomSelector getAtomSelector() {
    return atomSelector;
  }

}
