/*
 * Extends assignment rows on a peak pick so that a row with an atom under the from-column also
 * names an atom under the to-column. The event source becomes the data for linkActionPerformed.
 * That method takes the peak's auto-assignment table for this assigner and pulls out the sub-table
 * keyed by the from-column. With filtering off it only rebuilds that sub-table through
 * addNullColumn; with filtering on it walks each row and fills a missing to-atom through
 * findAtomTo. findAtomTo tries to reuse an unassigned atom of the same moiety, matched through the
 * shift table near the peak's position, and otherwise creates one.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class NewAtomInMoiety extends AbstractAssignerLink implements ChainableAction {
  /**
   * Candidate names for the target atom; when set they take precedence over atomToName, both for
   * searching the moiety and for naming a new atom.
   */
  protected String[] createNames = null;
  /**
   * Residue offsets passed with the names to the moiety lookup and copied onto new atoms; null
   * means none are given.
   */
  protected int[] atResOffset = null;
  
  /**
   * Column names in the assignment rows: the source atom column, and the target column that this
   * link fills.
   */
  protected String atomFromName = null;
  protected String atomToName = null;
  /**
   * When true, the source and target atoms are bonded to each other in both directions.
   */
  protected boolean bonded = false;
  
  
  /**
   * Without a shift table, or without a peak, no existing atom is reused and findAtomTo always
   * creates a new one.
   */
  protected ShiftTable shiftTable = null;
 
  public NewAtomInMoiety() {
    super();
  } // NewAtomInMoiety()...

  public NewAtomInMoiety(ActionChain value) {
    super(value);
  } // NewAtomInMoiety()...

  public NewAtomInMoiety(String name) {
    super(name);
  } // NewAtomInMoiety()...

  public NewAtomInMoiety(String name, ActionChain value) {
    super(name, value);
  } // NewAtomInMoiety()...

  @Override
  public String toString() {
    return String.format(toStringFormat, "NewAtomInMoiety", atomFromName+" -> "+atomToName);
  } // toString()...

  /* (non-Javadoc)
   * @see gov.nih.dgarrett.jecand.actions.AbstractAssignerLink#extractStateData(java.awt.event.ActionEvent)
   */
  @Override
  public Object extractStateData(ActionEvent ae) {
    // The event source is handed on as is; linkActionPerformed ignores it unless it is a PeakPick.
    return ae.getSource();
  } // extractStateData()...
  
  /**
   * Returns an unassigned atom in atomFrom's moiety to stand for the target, or null when no
   * moiety is found. An existing atom is reused only if the shift table yields one near the peak
   * on the target axis, or holds some unassigned atom among the candidates; otherwise a new atom
   * is created, named, optionally bonded to atomFrom, and added to the moiety.
   */
  protected UnassignedAtom findAtomTo(Atom atomFrom, PeakPick peakPick) {
    Moiety moiety = study.getMoiety(atomFrom);    
    if ( null == atomFrom || null == moiety ) return null;
    
    String atomNameCreate = null;
    if ( null != createNames ) {
      // Joins the non-empty names with "|", e.g. {"HA", "", "HA2"} gives "HA|HA2"; if every name
      // is null or empty the lookup falls back to atomToName.
      StringBuilder sBuff = new StringBuilder();
      for (int indx = 0; indx < createNames.length; indx++) {
        String name = createNames[indx];
        if ( null != name && name.length() > 0 ) {
          if ( sBuff.length() > 0 )  sBuff.append("|");
          sBuff.append(name);
        } // if name...
        if ( sBuff.length() > 0 ) atomNameCreate = sBuff.toString();
      } // for name...
    } // if createNames
    if ( null == atomNameCreate ) atomNameCreate = atomToName;
    
    Atom atomTo = null;    
    
    // Candidates are the moiety's atoms matching the joined names at the given residue offsets.
    Atom[] testAtoms = moiety.get(atomNameCreate, atResOffset);
    
    int axisAtomTo = -1;
    // Tolerance for the shift match, tightened to 0.1 below for names starting with H.
    double maxError = 0.5;
    
    IData1D peakPos = null;
    RefParams refParams = null;
    
    double ppmAtomTo = Double.NaN;
    AbstractConvert data2User = null;
    
    if ( null != shiftTable && null != peakPick ) {
      peakPos = peakPick.getPosition(); 
      // Reference parameters are kept per project, so the peak's project decides which axis
      // carries atomToName and how its data values convert to user units.
      refParams = shiftTable.getRefParamsMap(peakPick.getProjectName());
      if ( null != refParams ) {
        axisAtomTo = refParams.getAxis( atomToName );
        data2User = refParams.getData2User(axisAtomTo);
      } // if refParams...
      
      if ( -1 != axisAtomTo && null != peakPos && null != data2User ) {
        // ppmAtomTo stays NaN if the axis, position or converter is missing, and that skips the
        // reuse search below.
        ppmAtomTo = data2User.convertValue(peakPos.doubleValue(axisAtomTo));
      } // if axisAtomTo
    } // if shiftTable
    
    if ( null != testAtoms && null != shiftTable && ! Double.isNaN(ppmAtomTo) ) {
      if ( "H".equals(atomNameCreate.substring(0, 1)) ) maxError = 0.1;
      Shift aShift = shiftTable.closestShift(testAtoms, ppmAtomTo, maxError);
      if ( null != aShift ) atomTo = study.getAtom(aShift.getId());
      
      // A shift that maps to no atom, or to an atom that is not unassigned, is not reused; the
      // table is then asked for any unassigned atom among the candidates, and anything else is
      // dropped.
      if ( null == atomTo || ! (atomTo instanceof UnassignedAtom) ) {
        atomTo = shiftTable.unassignedAtom(testAtoms);
        if ( null != atomTo && ! (atomTo instanceof UnassignedAtom) ) {
          atomTo = null;
        } // if not an UnassignedAtom
      } // if no Shift or Shift is not unassigned
    } // if not null...
    
    UnassignedAtom newAtom = null;
    if (null != atomTo && atomTo instanceof UnassignedAtom ) {
      newAtom = (UnassignedAtom) atomTo;
    } // if valid UnassignedAtom 
    
    if ( null == newAtom ) {  // no existing atom found; create new one
      newAtom = new UnassignedAtom();
      // The new atom shares atomFrom's moiety ID, which keeps the moiety check in
      // linkActionPerformed satisfied on later passes.
      newAtom.setMoietyID(atomFrom.getMoietyID());
  
      if (null != createNames) {
        // The name list is cloned so later changes to createNames do not rename this atom.
        newAtom.setNameList( createNames.clone() );
      } else {
        newAtom.setName(atomToName);
      } // if createNames
      if ( null != atResOffset ) newAtom.setResOffset(atResOffset);
     
      if (bonded) {
        atomFrom.addBond(newAtom);
        newAtom.addBond(atomFrom);
      }
      moiety.add(newAtom);
      
    } // if null == newAtom

    if (debugLevel >= 30) {
      System.out.println("NewAtomInMoiety.findAtomTo: ");
      System.out.println("   newAtom:      " + study.atomName(newAtom));
      moiety.printAtoms(study);
    }
    
    return newAtom;
  } // findAtomTo()...
  
  /**
   * Needs a PeakPick and both column names, and returns quietly if any is missing. It also returns
   * if the peak has no non-empty auto-assignment for assignerIndx with an atomFromName column.
   */
  @Override
  public void linkActionPerformed( Object data ) {
    if (debugLevel >= 20) {
      System.out.println("NewAtomInMoiety.linkActionPerformed: At Top");
      System.out.println("   data=          "+data);
      System.out.println("   atomFromName=  "+atomFromName);
      System.out.println("   atomToName=    "+atomToName);
      System.out.print("   createNames=   ");
      if ( debugLevel >= 30 && null != createNames ) {
        System.out.print("[ ");
        for (int i = 0; i < createNames.length; i++) {
          System.out.print(createNames[i]);
          if ( i+1 < createNames.length ) System.out.print(", ");
          else System.out.println(" ]");
        } // for i...
      } else System.out.println("   null");
      System.out.print("   atResOffset=   ");
      if ( debugLevel >= 30 && null != atResOffset ) {
        System.out.print("[ ");
        for (int i = 0; i < atResOffset.length; i++) {
          System.out.print(atResOffset[i]);
          if ( i+1 < atResOffset.length ) System.out.print(", ");
          else System.out.println(" ]");
        } // for i...          
      } else System.out.println("   null");
    } // if debugLevel...

    if (null == data || !(data instanceof PeakPick) || null == atomToName  || null == atomFromName) return;
    PeakPick peak = (PeakPick) data;

    Table prevAutoAssign = peak.getAutoAssignment(assignerIndx);
    
    if ( debugLevel >= 30  ) {
      System.out.println("   prevAutoAssign " + prevAutoAssign);
      System.out.println("   prevAutoAssign.size " + (null == prevAutoAssign ? "null" : String.valueOf(prevAutoAssign.size())));
    }
    if ( null == prevAutoAssign ||  0 == prevAutoAssign.size() 
          ||  ! prevAutoAssign.containsColumn(atomFromName) ) return;

    CompositeTable assigns = null;
    // A plain table is wrapped in a CompositeTable and stored back on the peak, so the edits below
    // land on the peak's own assignment.
    if (null != prevAutoAssign && prevAutoAssign instanceof CompositeTable) {
      assigns = (CompositeTable) prevAutoAssign;
    } else {
      assigns = new CompositeTable(prevAutoAssign);
      peak.setAutoAssignment(assignerIndx, assigns);
    } // if prevAutoAssign instanceof CompositeTable
    
    // The sub-table keyed by atomFromName is the one replaced at the end; an empty one ends the
    // action.
    Table oldValue = assigns.get(atomFromName);   
    if ( debugLevel >= 30  ) {
      System.out.println("   oldValue " + oldValue);
      System.out.println("   oldValue.size " + (null == oldValue ? "null" : String.valueOf(oldValue.size())));
    }
    if ( null == oldValue || 0 == oldValue.size()) return;
    
    // With filtering off no atoms are looked up; the sub-table is swapped for what addNullColumn
    // builds from it and the two column names.
    if ( ! filterOn ) {
      Table results = addNullColumn(oldValue, atomFromName, atomToName);
      
      assigns.remove(atomFromName);

      assigns.add(results);
      
      return;
    } // if ( ! filterOn )
    
    // The study is needed from here on to resolve moieties and atoms.
    if ( null == study ) throw new StudyNotSetException();
    
    long tempTime1 = System.currentTimeMillis();
    long startTime = System.currentTimeMillis();
    long elapsedTime = 0;
    
    Atom atomTo = null;
    Atom atomFrom = null;
    Row row = null; 
    Row combined = null;
    
    // Results start from the old column names; rows that gain a target atom get their atomToName
    // entry added below.
    ObjectTable results = new ObjectTable(oldValue.columnNames());
    
    // Rows without a source atom are left out of the results, because the loop skips them before
    // adding.
    Iterator rowIter = assigns.iterator(atomFromName);
    while ( rowIter.hasNext() ) {
      row = (Row) rowIter.next();
      
      atomFrom = (Atom) row.get(atomFromName);
      if ( null == atomFrom ) continue;
      
      atomTo = (Atom) row.get(atomToName);

      if ( debugLevel >= 30  ) System.out.println("   atomTo ID Atom: " +(null == atomTo ? "Null" :atomTo.getId()));
      // Validate bonds if present...
      if ( null != atomTo && bonded ) {
        // Bonds are added only where containsBond reports none, so an existing bond is not added
        // again.
        if ( ! atomFrom.containsBond(atomTo) ) atomFrom.addBond(atomTo);
        if ( ! atomTo.containsBond(atomFrom) ) atomTo.addBond(atomFrom);
      } // if atomTo and bonded...
      
      // A target atom already in the row must lie in the source's moiety; a mismatch aborts the
      // whole pass with IllegalStateException before the sub-table is replaced.
      if ( null != atomTo && atomTo.getMoietyID() != atomFrom.getMoietyID() ) {
        System.out.println("NewAtomInMoiety.linkActionPerformed:");
        System.out.println("   atomFrom moietyID (#" + atomFrom.getMoietyID() + ") does not equal atomTo moietyID (#" + atomTo.getMoietyID() + ")");
        System.out.println("   atomFrom:  " + study.atomName(atomFrom));
        System.out.println("   atomTo:    " + study.atomName(atomTo));
        throw new IllegalStateException("Moiety IDs do not match");
      } // if
      
      if ( null == atomTo ) {
        // A new ObjectRow built from the current row is extended with the found or created atom
        // under atomToName, and that new row goes to the results.
        UnassignedAtom newAtom = findAtomTo(atomFrom, peak);
        if (debugLevel >= 30) System.out.println("   Created New Atom: " + newAtom.getId());
        combined = new ObjectRow(row);
        combined.add(new ObjectRow(atomToName, newAtom));
        results.add(combined);
      } else {
        results.add(row);
        if (debugLevel >= 30) System.out.println("   ReUsed Prev Atom: " + atomTo);
      } // if no atomTo
      
    } // while...
    
    if (debugLevel >= 30) {
      System.out.println("   results.size added to assigns: " + results.size());
      System.out.println("   assignerIndx is " + assignerIndx);
    } // if debugLevel...
    
    // The sub-table is replaced only after every row has been processed.
    assigns.remove(atomFromName);
    assigns.add(results);
    
    if ( debugLevel >= 80 ) {
      // Timing is measured from the start of the filtered pass and reported only at debug level 80
      // or higher.
      tempTime1  = System.currentTimeMillis();
      elapsedTime = tempTime1 - startTime;
      System.out.println("    *** mSec for ALL: " + elapsedTime);
    } // if debugLevel...
    
  } // linkActionPerformed()...

  /**
   * @param value the single createName to set
   */
  public void setCreateNames(String value) {
    // A single name becomes a one-element array; a null name is kept and later skipped when
    // findAtomTo joins names.
    String[] valueArray = { value };
    setCreateNames(valueArray);
  } // setCreateNames()...

  /**
   * @param value the createNames to set
   */
  public void setCreateNames(String[] value) {
    // Stores the array itself, not a copy, so later changes by the caller show through.
    this.createNames = value;
  } // setCreateNames()...

  /**
   * @return the atResOffset
   */
  public int[] getAtResOffset() {
    // With no offsets the default from AtomSelector is returned; otherwise a copy, so callers
    // cannot change this action's offsets through it.
    if ( null == atResOffset ) return AtomSelector.DEFAULT_RES_OFFSET;
    return atResOffset.clone();
  } // getAtResOffset()...
  
  public int getAtResOffset(int axis) {
    // Unlike the array form, this indexed form throws when offsets are unset or the index is out
    // of range.
    if ( null == atResOffset ) throw new NullPointerException("on atResOffset with axis: "+axis);
    if ( axis >= 0 && axis < atResOffset.length ) return atResOffset[axis];
    throw new ArrayIndexOutOfBoundsException("on atResOffset with axis: "+axis);
  } // getAtResOffset()...

  /**
   * @param values the atResOffset to set
   */
  public void setAtResOffset(int[] values) {
    // The incoming array is copied, so the caller keeps no handle on the stored offsets.
    if ( values == null ) this.atResOffset = null;
    else this.atResOffset = values.clone();
  } // setAtResOffset()...
  
  public void setAtResOffset(int axis, int value) {
    if ( null == atResOffset ) throw new NullPointerException("on atResOffset with axis: "+axis);
    if ( axis >= 0 && axis < atResOffset.length ) atResOffset[axis] = value;
    else throw new ArrayIndexOutOfBoundsException("on atResOffset with axis: "+axis);
  } // setAtResOffset()...
  
  /**
   * Reads names and offsets from one string: names are split on "|" before an optional ":" and
   * offsets after it, e.g. "HA|HB:0|-1" gives names {"HA","HB"} and offsets {0,-1}. Offsets change
   * only when the string has exactly one colon, and a non-integer offset throws
   * NumberFormatException. Null or empty input changes nothing.
   */
  public void setCreateSiad(String value) {
    if (null == value || 0 == value.length()) return;    
    String[] colonSplit = value.split(":");
    String[] sourceNames = colonSplit[0].split("\\|");
    if (debugLevel >= 30) {
      System.out.println("NewAtomInMoiety.setCreateSiad:  value is: " + value);
      System.out.println("   colonSplit.length: " + colonSplit.length);
      System.out.print("   sourceNames: ");
      for (int i = 0; i < sourceNames.length; i++) {
        System.out.print(sourceNames[i]);
        if ( i+1 < sourceNames.length ) System.out.print(", ");
        else System.out.println();
      }
    } // if debugLevel...
    setCreateNames( sourceNames );
    if (colonSplit.length == 2) {
      String[] offsetBuff = colonSplit[1].split("\\|");
      if (debugLevel >= 30) System.out.print("   offsetBuff: ");
      int[] offsetValue = new int[offsetBuff.length];
      for (int i = 0; i < offsetBuff.length; i++) {
        offsetValue[i] = Integer.parseInt(offsetBuff[i]);
        if (debugLevel >= 30) {
          System.out.print(offsetBuff[i]);
          if ( i+1 < offsetBuff.length ) System.out.print(", ");
          else System.out.println();
        } // if debugLevel...
      } // for i...
      setAtResOffset(offsetValue);
    } // if
  } // setCreateSiad()...

  /**
   * Builds the string that setCreateSiad reads. Offsets are appended only if at least one is
   * non-zero, so names {"HA","HB"} with offsets {0,0} give "HA|HB", and with {0,-1} give
   * "HA|HB:0|-1".
   */
  public String getCreateSiad() {
    StringBuffer sBuff = new StringBuffer(20);
    if ( null != createNames && createNames.length > 0 ) {
      for (int i = 0; i < createNames.length; i++) {
        sBuff.append(createNames[i]);
        if ( i+1 < createNames.length  ) sBuff.append("|");
      } // for i...
    } // if createNames
    
    if ( null != atResOffset && atResOffset.length > 0 ) {
      boolean doResOffset = false;
      for (int i = 0; i < atResOffset.length && ! doResOffset; i++) doResOffset = 0 != atResOffset[i];
      if ( doResOffset ) {
        sBuff.append(":");
        for (int i = 0; i < atResOffset.length; i++) {
          sBuff.append(atResOffset[i]);
          if ( i+1 < atResOffset.length  ) sBuff.append("|");
        } // for i...
      } // if doResOffset
    } // if atResOffset
    return sBuff.toString();
  } // getCreateSiad()...

  /**
   * @param value the atomFromName to set
   */
  public void setAtomFromName(String value) {
    this.atomFromName = value;
  } // setAtomFromName()...

  /**
   * @return the atomFromName
   */
  public String getAtomFromName() {
    return atomFromName;
  } // getAtomFromName()...

  /**
   * @param value the atomToName to set
   */
  public void setAtomToName(String value) {
    this.atomToName = value;
  } // setAtomToName()...

  /**
   * @return the atomToName
   */
  public String getAtomToName() {
    return atomToName;
  } // getAtomToName()...

  /**
   * @param value the bonded to set
   */
  public void setBonded(boolean value) {
    this.bonded = value;
  } // setBonded()..

  /**
   * @return the bonded
   */
  public boolean isBonded() {
    return bonded;
  } // isBonded()...
  
  @Override
  public void setFilterOn(boolean value) {
    // Sets the inherited flag that decides whether linkActionPerformed looks up atoms or only
    // applies addNullColumn.
    filterOn = value;
  } // setFilterOn()...

  /**
   * A shift table lets findAtomTo reuse existing unassigned atoms instead of always creating new
   * ones.
   */
  public void setShiftTable(ShiftTable value) {
    shiftTable = value;
  } // setShiftTable()...

  public ShiftTable getShiftTable() {
    return shiftTable;
  } // getShiftTable()...

} // class NewAtomInMoiety...
