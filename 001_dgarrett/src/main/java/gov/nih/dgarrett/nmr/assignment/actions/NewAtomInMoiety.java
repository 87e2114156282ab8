package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Creates a new atom as part of the moiety for the atomFrom column. The
 * resulting UnassignedAtom will be assigned to the atomToName column. When
 * the bonded flag is set the new atom is bonded to the from atom.
 * <ul>
 * <li> if a row has no atom in the atomToName column a new UnassignedAtom is
 *      created, carrying the createNames and resOffset, and added to that row</li>
 * <li> if a row already has an UnassignedAtom in the atomToName column the
 *      row is kept as it is</li>
 * <li> if a row has an atom in the atomToName column that is not an
 *      UnassignedAtom, or whose moietyID differs from the from atom, an
 *      IllegalStateException is thrown.</li>
 * </ul>
 */
public class NewAtomInMoiety extends AbstractAssignerLink implements ChainableAction {

  protected String[] createNames   = null;
  protected int[]    atResOffset   = null;
  protected String   atomFromName  = null;
  protected String   atomToName    = null;
  protected boolean  bonded        = false;

  /**
   * Creates a new instance of NewAtomInMoiety
   */
  public NewAtomInMoiety() {
  }

  /**
   * Creates a new instance of NewAtomInMoiety
   * @param value Initial value of nextAction
   */
  public NewAtomInMoiety(ActionChain value) {
    super(value);
  }

  /**
   * Creates a new instance of NewAtomInMoiety
   * @param name Initial value of actionName
   */
  public NewAtomInMoiety(String name) {
    super(name);
  }

  /**
   * Creates a new instance of NewAtomInMoiety
   * @param name Initial value of actionName
   * @param value Initial value of nextAction
   */
  public NewAtomInMoiety(String name, ActionChain value) {
    super(name, value);
  }

  /**
   * Returns a description of this link.
   * @return the description of this link.
   */
  public String toString() {
    return String.format(toStringFormat, "NewAtomInMoiety",
                          atomFromName+" -> "+atomToName);
  }

  /**
   * Return the state data for this link, the source of the event.
   * @param ae event that triggered this call.
   */
  public Object extractStateData(ActionEvent ae) {
    return ae.getSource();
  }

  /**
   * Create and return a new UnassignedAtom.
   * @param atomFrom that this atom is based on
   * @return the new UnassignedAtom
   */
  protected UnassignedAtom createNewAtom(Atom atomFrom) {
    UnassignedAtom newAtom = new UnassignedAtom();
    Moiety moiety = study.getMoiety(atomFrom);

    newAtom.setMoietyID(atomFrom.getMoietyID());
    if (null != createNames) {
      // The names are cloned so later changes to the createNames array do not alter the new atom's
      // name list.
      newAtom.setNameList((String[])createNames.clone());
    } else {
      newAtom.setName(atomToName);
    }

    if (null != atResOffset) {
      newAtom.setResOffset(atResOffset);
    }

    // The new atom is fresh, so the bonds are added in both directions without a containsBond
    // check.
    if (bonded) {
      // If the atom is to be bonded link the atoms
      atomFrom.addBond(newAtom);
      newAtom.addBond(atomFrom);
    }

    // With no moiety for the from atom, the new atom only carries the moietyID and is not added to
    // any moiety.
    if (null != moiety) {
      // See if there is a moiety for thie atom if so add the new
      // atom to that moiety.
      moiety.add(newAtom);
    }

    if (debugLevel >= 30) {
      System.out.println("NewAtomInMoiety.createNewAtom: Creating UnassignedAtom");
      System.out.println("   newAtom:      "+ study.atomName(newAtom));

      if (null != moiety) {
        moiety.printAtoms(study);
      }
    }

    if (debugLevel >= 30 && null != newAtom) {
      System.out.println("NewAtomInMoiety.createNewAtom:  newAtom Created is:");
      System.out.println("   In moietyID:   " + newAtom.getMoietyID());
      System.out.print("   nameList:      ");
      String[] nameList = newAtom.getNameList();
      if (null != nameList) {
        System.out.print("[ ");
        for (int i = 0; i < nameList.length; i++) {
          System.out.print(nameList[i]);
          if ((i+1) < nameList.length) {
            System.out.print(", ");
          } else {
            System.out.println(" ]");
          }
        }
      } else {
        System.out.println("   null");
      }

      int[] resOffset = newAtom.getResOffset();
      System.out.print("   resOffset:     ");
      if (null != resOffset) {
        System.out.print("[ ");
        for (int i = 0; i < resOffset.length; i++) {
          System.out.print(resOffset[i]);
          if ((i+1) < resOffset.length) {
            System.out.print(", ");
          } else {
            System.out.println(" ]");
          }
        }
      } else {
        System.out.println("   null");
      }
    }

    return newAtom;
  }

  /**
   * Add a new atom in the moiety of each from atom of the peak's
   * auto-assignment.
   * @param data Intermediate results of the processing on other links in the
   *        action chain, expected to be a PeakPick.
   */
  public void linkActionPerformed(Object data) {

    if (debugLevel >= 20) {
      System.out.println("NewAtomInMoiety.linkActionPerformed: At Top");
      System.out.println("   data=          "+ data);
      System.out.println("   atomFromName=  "+ atomFromName);
      System.out.println("   atomToName=    "+ atomToName);
      System.out.print("   createNames=   ");
      if (debugLevel >= 30 && null != createNames) {
        System.out.print("[ ");
        for (int i = 0; i < createNames.length; i++) {
          System.out.print(createNames[i]);
          if ((i+1) < createNames.length) {
            System.out.print(", ");
          } else {
            System.out.println(" ]");
          }
        }
      } else {
        System.out.println("   null");
      }

      System.out.print("   atResOffset=   ");
      if (debugLevel >= 30 && null != atResOffset) {
        System.out.print("[ ");
        for (int i = 0; i < atResOffset.length; i++) {
          System.out.print(atResOffset[i]);
          if ((i+1) < atResOffset.length) {
            System.out.print(", ");
          } else {
            System.out.println(" ]");
          }
        }
      } else {
        System.out.println("   null");
      }
    }

    // Any missing input makes this link a no-op and leaves the peak's assignment untouched.
    if (null == data
         || !(data instanceof PeakPick)
         || null == atomToName
         || null == atomFromName) {
      return;
    }

    PeakPick peak = (PeakPick)data;
    Table prevAutoAssign = peak.getAutoAssignment(assignerIndx);
    if (debugLevel >= 30) {
      System.out.println("   prevAutoAssign "+ prevAutoAssign);
      if (null != prevAutoAssign) {
        System.out.println("   prevAutoAssign.size "+ prevAutoAssign.size());
      }
    }

    if ((null == prevAutoAssign || 0 == prevAutoAssign.size())
         || !prevAutoAssign.containsColumn(atomFromName)) {
      // Either we have no previous assignments for this peak or we don't
      // have the from atom column take no action.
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
      // The composite replaces the peak's table, so the column swap below is seen by the peak and
      // by later links.
      peak.setAutoAssignment(assignerIndx, assigns);
    }

    Table oldValue = assigns.get(atomFromName);
    if (debugLevel >= 30) {
      System.out.println("   oldValue "+ oldValue);
      if (null != oldValue) {
        System.out.println("   oldValue.size "+ oldValue.size());
      }
    }

    if (null == oldValue || 0 == oldValue.size()) {
      // If there is no current assignment do nothing.
      return;
    }

    // With the filter off, no atoms are created: the rows only get an empty atomToName column, so
    // no study is needed.
    if (!filterOn) {

      Table results = addNullColumn(oldValue, atomFromName, atomToName);
      assigns.remove(atomFromName);
      assigns.add(results);

      return;
    }

    // The study is needed from here on, by createNewAtom and by the error messages.
    if (null == study) {
      throw new StudyNotSetException();
    }

    long startTime = System.currentTimeMillis();
    long elapsedTime = 0;

    Atom atomTo   = null;
    Atom atomFrom = null;
    Row row      = null;
    Row combined = null;

    // The results keep oldValue's columns; rows that get a new atom add the atomToName column
    // through the combined row.
    ObjectTable results = new ObjectTable(oldValue.columnNames());

    Iterator rowIter = assigns.iterator(atomFromName);

    while (rowIter.hasNext()) {
      row = (Row) rowIter.next();

      atomFrom = (Atom)row.get(atomFromName);
      // Rows without a from atom are not copied to results, so they drop out when the column is
      // replaced.
      if (null == atomFrom) {
        continue;
      }
      atomTo = (Atom)row.get(atomToName);

      if (debugLevel >= 30) {
        System.out.println("   atomTo ID Atom: "+ (null == atomTo ? "Null" : Long.valueOf(atomTo.getId())));
      }


      // Both atoms are not null and the bonded flag is true,
      // then add bonds to each atom for the other.
      if (null != atomTo && bonded) {

        // The containsBond checks keep bonding from duplicating when the same pair shows up in
        // several rows. The bonds are made before the moietyID and type checks, so a pair that
        // fails those checks is already bonded when the exception is thrown.
        if (!atomFrom.containsBond(atomTo)) {
          atomFrom.addBond(atomTo);
        }

        if (!atomTo.containsBond(atomFrom)) {
          atomTo.addBond(atomFrom);
        }
      }

      // Help to catch data errors. Atom from and Atom to
      // must have the same moietyID. If they do not match
      // go no futher.
      if ( null != atomTo
           && atomTo.getMoietyID() != atomFrom.getMoietyID()
         ) {

        System.out.println("NewAtomInMoiety.linkActionPerformed:");
        System.out.println("   atomFrom moietyID (#"+ atomFrom.getMoietyID()+") does not equal " +
                                                 "atomTo moietyID (#"+ atomTo.getMoietyID()+")");
        System.out.println("   atomFrom:  "+ study.atomName(atomFrom));
        System.out.println("   atomTo:    "+ study.atomName(atomTo));
        throw new IllegalStateException("Moiety IDs do not match");
      }

      // When atomTo is not null is muyst be an instance
      // of UnassignedAtom.
      if ( null != atomTo
          && !(atomTo instanceof UnassignedAtom)) {

        System.out.println("NewAtomInMoiety.linkActionPerformed:");
        System.out.println("   atomTo is a: "+ ObjectFactory.className(atomTo));
        System.out.println("   atomFrom:  "+ study.atomName(atomFrom));
        System.out.println("   atomTo:    "+ study.atomName(atomTo));
        throw new IllegalStateException("atomTo must be an UnassignedAtom");
      }

      if ( null == atomTo)
      {
        // A new atom is made for each row lacking one, even when several rows share the same from
        // atom.
        UnassignedAtom newAtom = createNewAtom(atomFrom);
        if (debugLevel >= 30) {
          System.out.println("   Created New Atom: "+ newAtom.getId());
        }
        // The row is copied before the new column is appended, so the original row is left
        // unchanged.
        combined = new ObjectRow(row);
        combined.add(new ObjectRow(atomToName, newAtom));
        results.add(combined);

      } else {

        // Since this is probably a duplicate from atom we must add
        // it to the results
        results.add(row);
        if (debugLevel >= 30) {
          System.out.println("   ReUsed Prev Atom: "+ atomTo);
        }

      }
    }

    if (debugLevel >= 30) {
      System.out.println("   results.size added to assigns: "+ results.size());
      System.out.println("   assignerIndx is "+ assignerIndx);
    }

    // Replace the existing column with the one created
    // as a result of this transform.
    assigns.remove(atomFromName);
    assigns.add(results);

    if (debugLevel >= 80) {
      elapsedTime = System.currentTimeMillis() - startTime;
      System.out.println("    *** mSec for ALL: "+elapsedTime);
    }
  }

  public void setCreateNames(String value) {
    // A single name becomes a one-element array, e.g. "N" -> {"N"}.
    String[] valueArray = {value};
    setCreateNames(valueArray);
  }

  public void setCreateNames(String[] value) {
    // The array is stored without a copy, so later changes to the caller's array change this
    // link's names.
    createNames = value;
  }

  /**
   * Return the current value of resOffset.
   * @return resOffset
   */
  public int[] getAtResOffset() {
    if (null == atResOffset) {
      // When unset, the default is returned without a copy, unlike the cloned value below.
      return AtomSelector.DEFAULT_RES_OFFSET;
    }

    return (int[])atResOffset.clone();
  }

  /**
   * Return the current value of resOffset for atomFrom for the selected
   * axis.
   * @param axis dimension of the resOffeset for atomFrom to be returned
   * @return resOffset for atomFrom
   */
  public int getAtResOffset(int axis) {
    if (null == atResOffset) {
      // An unset offset throws here rather than falling back to the default.
      throw new NullPointerException("on atResOffset with axis: "+ axis);
    }
    if (axis < 0 || axis >= atResOffset.length) {
      throw new ArrayIndexOutOfBoundsException("on atResOffset with axis: "+ axis);
    }
    return atResOffset[axis];
  }

  /**
   * Set the current values of resOffset for atomFrom.
   * @param values for the new resOffset
   */
  public void setAtResOffset(int[] values) {
    if (values == null) {
      atResOffset = null;
    } else {
      // Stored as a copy, so the caller's array cannot change this link's offsets afterwards.
      atResOffset = (int[])values.clone();
    }
  }

  /**
   * Set the current values of resOffset for atomFrom.
   * @param axis dimension of to be set
   * @param value for the selected axis
   */
  public void setAtResOffset(int axis, int value) {
    if (null == atResOffset) {
      throw new NullPointerException("on atResOffset with axis: "+ axis);
    }
    if (axis < 0 || axis >= atResOffset.length) {
      throw new ArrayIndexOutOfBoundsException("on atResOffset with axis: "+ axis);
    }
    atResOffset[axis] = value;
  }

  /**
   * A null or empty value leaves the current names and offsets unchanged.
   */
  public void setCreateSiad(String value) {
    // Format of value is names separated by "|", optionally followed by
    // ":" and resOffset values separated by "|", e.g. "N", "N:0", "H|N:0|0".
    if (null == value || 0 == value.length()) {
      // If the string is empty no parsing to do.
      return;
    }

    // Offsets are read only when there is exactly one ":". "N:" splits to one part, since trailing
    // empty strings are dropped, so it sets no offsets. "H|N:0|0" gives names {"H","N"} and
    // offsets {0,0}.
    String[] colonSplit = value.split(":");
    String[] sourceNames = colonSplit[0].split("\\|");

    if (debugLevel >= 30) {
      System.out.println("NewAtomInMoiety.setCreateSiad:  value is: "+ value);
      System.out.println("   colonSplit.length: "+ colonSplit.length);
      System.out.print("   sourceNames: ");
      for (int i = 0; i < sourceNames.length; i++) {
        System.out.print(sourceNames[i]);
        if ((i+1) < sourceNames.length) {
          System.out.print(", ");
        } else {
          System.out.println();
        }
      }
    }

    // The names are set before the offsets are parsed. A non-numeric offset makes Integer.parseInt
    // throw after the names have already changed, and the old offsets are kept.
    setCreateNames(sourceNames);

    if (colonSplit.length == 2) {
      // If there are two there are resOffset values

      String[] offsetBuff = colonSplit[1].split("\\|");

      if (debugLevel >= 30) {
        System.out.print("   offsetBuff: ");
      }

      int[] offsetValue = new int[offsetBuff.length];
      for (int i = 0; i < offsetBuff.length; i++) {
        offsetValue[i] = Integer.parseInt(offsetBuff[i]);
        if (debugLevel >= 30) {
          System.out.print(offsetBuff[i]);
          if ((i+1) < offsetBuff.length) {
            System.out.print(", ");
          } else {
            System.out.println();
          }
        }
      }

      setAtResOffset(offsetValue);

    }

  }

  /**
   * Offsets that are all zero are left out, so "N:0" is written back as "N". Reading that back
   * leaves any existing atResOffset as it was. When nothing is set the result is the empty string.
   */
  public String getCreateSiad() {
    // Produces the format read by setCreateSiad, e.g. "N", "N|C", "H|N:-1|0".
    // The resOffset part is only written when an offset is not zero.

    StringBuffer sBuff = new StringBuffer(20);

    if (null != createNames && createNames.length > 0) {
      for (int i = 0; i < createNames.length; i++) {
        sBuff.append(createNames[i]);
        if ((i+1) < createNames.length) {
          sBuff.append("|");
        }
      }
    }
    if (null != atResOffset && atResOffset.length > 0) {
      boolean doResOffset = false;
      // The loop stops at the first nonzero offset. One is enough to write them all, e.g. {-1,0}
      // -> ":-1|0".
      for (int i = 0; i < atResOffset.length && !doResOffset; i++) {
        doResOffset = (0 != atResOffset[i]);
      }

      if (doResOffset) {
        sBuff.append(":");
        for (int j = 0; j < atResOffset.length; j++) {
          sBuff.append(atResOffset[j]);
          if ((j+1) < atResOffset.length) {
            sBuff.append("|");
          }
        }
      }
    }

    return sBuff.toString();
  }

  public void setAtomFromName(String value) {
    atomFromName = value;
  }

  public String getAtomFromName() {
    return atomFromName;
  }

  public void setAtomToName(String value) {
    atomToName = value;
  }

  public String getAtomToName() {
    return atomToName;
  }

  public void setBonded(boolean value) {
    bonded = value;
  }

  public boolean isBonded() {
    return bonded;
  }

  /**
   * filterOn chooses between creating atoms and only adding an empty column in
   * linkActionPerformed.
   */
  public void setFilterOn(boolean value) {
    filterOn = value;
  }

}
