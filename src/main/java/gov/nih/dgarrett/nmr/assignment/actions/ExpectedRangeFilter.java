/*
 * Narrows one column (axisName) of a peak's auto-assignment to the atoms whose expected
 * chemical-shift range contains the peak's position on one axis. linkActionPerformed converts that
 * position to ppm with data2User, looks up a ShiftRange for each row's atom in expectedRangeTable,
 * and tests it with passesFilter. For ambiguous or unassigned atoms with no range of their own, it
 * tests each component or candidate name and rebuilds the atom from those that pass. A passing row
 * that repeats an earlier kept row, per matchExceptAxisName and an equal range, is merged into
 * that row's UnassignedAtom. The kept rows then replace the old column table. The inherited study
 * must be set, since moieties and monomers are looked up through it.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Monomer;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.IdentityWrapConvert;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.assignment.ExpectedRangeTable;
import gov.nih.dgarrett.nmr.assignment.ShiftRange;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Filters the rows of an auto-assignment column, keeping
 * only atoms whose expected shift range contains the
 * peak position on the given axis.
 */
public class ExpectedRangeFilter
      extends AbstractAssignerLink
      implements ChainableAction, AxisConstants {
   
   
   
   
   
   /**
    * Table of expected shift ranges, keyed by
    * monomer name and atom name.
    */
   protected ExpectedRangeTable expectedRangeTable = null;
   

   
   /**
    * Name of column in auto-assign table
    * that we should filter on.
    */
   protected String axisName = null;
   
   
   
   /** 
    * indx into peak that gives us the 
    * receiver frequency.
    */
   protected int axis = UNDEFINED;
   
   
   
   
   
   /**
    * Computes (possibly wrapped) distances between shifts in ppm
    */
   protected WrapConvert wrapConvert = null;
   
   
   
   
   /**
    * Converts peak positions from data units to ppm
    */
   protected AbstractConvert data2User = null;
   
   
   
   
   /**
    * Default constructor
    */
   public ExpectedRangeFilter () {
      super();
   }
   
   
   /**
    * Construct one of these with 
    * a data source.
    * 
    * @param value
    */
   public ExpectedRangeFilter (ActionChain value) {
      super(value);
   }
   
   
   
   
   /**
    * Construct a new one.
    */
   public ExpectedRangeFilter (String name) {
      super(name);
   }
   
   
   
   
   /**
    * Construct a new one with 
    * the given name and data source.
    * 
    * @param name
    * @param value
    */
   public ExpectedRangeFilter (String name, ActionChain value) {
      super(name, value);
   }
   
   
   
   public String toString () {
      return String.format(toStringFormat, "ExpectedRangeFilter", axisName);
   }
   
   
   
   /**
    * Extracts the ActionEvent source as the state data for this action.
    */
   public Object extractStateData (ActionEvent ae) {
      
      return ae.getSource();
   }
   
   
   
   
   /**
    * Missing ranges fail, so rows with no known range are dropped. The distance comes from
    * wrapConvert.delta between the position and the range centre, and passes when it is at most
    * the half width: with a half width of 0.5, a delta of 0.4 passes and 0.6 fails.
    */
   public boolean passesFilter (ShiftRange shiftRange, double positionInPPM) {
      if ((null == shiftRange)
              || (null == expectedRangeTable)) {
         return false;
      }
      // The IdentityWrapConvert default stays in the field, so later calls and getWrapConvert see
      // it.
      if (null == wrapConvert) {
         wrapConvert = new IdentityWrapConvert();
      }
      double deltaPPM = wrapConvert.delta(
              positionInPPM, shiftRange.getCenter());
      return (deltaPPM <= shiftRange.getHalfWidth());
   }
   
   
   /**
    * 
    * All columns must match except the axisName column.
    */
   protected boolean matchExceptAxisName (Row rowA, Row rowB) {
      // A null or width mismatch counts as a match only when both arguments are the same
      // reference, in practice both null.
      if ((null == rowA) || (null == rowB) || 
              (rowA.width() != rowB.width())) {
         return (rowA == rowB);
      }
      Iterator iter = rowA.columnNames().iterator();
      String columnName;
      Object objA;
      Object objB;
      while (iter.hasNext()) {
         columnName = (String) iter.next();
         // The symmetry column never affects the comparison.
         if (columnName.equals("symmetry")) {
            continue;
         }
         objA = rowA.get(columnName);
         objB = rowB.get(columnName);
         // Only Atom values are compared; columns holding non-Atom or mixed values are ignored.
         if ((objA instanceof Atom) && (objB instanceof Atom)) {
            // In the filtered column, two atoms match when they share a moiety ID, even if they
            // are different atoms.
            if (columnName.equals(axisName)) {
               if (((Atom) objA).getMoietyID() != ((Atom) objB).getMoietyID()) {
                  return false;
               }
            } else if (! objA.equals(objB)) {
               return false;
            }
         }
      }
      return true;
   }
   
   
   
   
   
   /**
    * Replaces the axisName rows of the auto-assignment with those
    * that pass the expected range filter.
    */
   public void linkActionPerformed (Object data) {
      // toName exists only at debugLevel 30 and above; it is used only at level 40 and above, so
      // it is never null where it is used.
      PolymerNameFormat toName = null;
      if (debugLevel >= 30) {
         System.out.println(" *** ExpectedRangeFilter **");
         System.out.println("   axisName=      "+axisName);
         System.out.println("   data=          "+data);
         System.out.println("   expectedRangeTable=    "+expectedRangeTable);
         System.out.println("   wrapConvert=   "+wrapConvert);
         System.out.println("   data2User=     "+data2User);
         toName = new PolymerNameFormat();
         toName.setStudy(study);
      }
      // Without a peak, a range table or a unit converter, the auto-assignment is left untouched.
      if ((null == data) || 
              (! (data instanceof PeakPick)) ||
              (null == expectedRangeTable) ||
              (null == data2User)) {
         return;
      }
      PeakPick peak = (PeakPick) data;
      // Gives the peak this filter's wrap converter for the filtered axis.
      peak.setWrapConvert(axis, wrapConvert);
      
      CompositeTable assignTable = 
            (CompositeTable) peak.getAutoAssignment(assignerIndx);
      if (null == assignTable) {
         return;
      }
      Table oldValue = assignTable.get(axisName);
      ObjectTable results = new ObjectTable();
      // An empty or missing column is left in place rather than replaced by the empty results.
      if ((null == oldValue) || (0 == oldValue.size())) {
         return;
      }
      // The peak position is in data units and is converted to ppm before any range test.
      double position =
              peak.getPosition().doubleValue(axis);
      double positionInPPM = data2User.convertValue(position);
      if (debugLevel >= 20) {
         System.out.println("   positionInPPM= "+positionInPPM);
      }
      int indx = 0;
      Atom atom = null;
      Atom test = null;
      int duplicateIndx = -1;
      Moiety moiety;
      // The arrays are sized to the old column. indx advances only when a row is kept, so rejected
      // or merged rows leave their slot to be overwritten by the next row, and slots below indx
      // always hold kept rows.
      Row[] row = new Row[oldValue.size()];
      ShiftRange[] shiftRange = new ShiftRange[oldValue.size()];
      Iterator rowIter = assignTable.iterator(axisName);
      
      while (rowIter.hasNext()) {
         row[indx] = (Row) rowIter.next();
         
        atom = (Atom) row[indx].get(axisName);
         if (null != atom) {
            moiety = study.getMoiety(atom.getMoietyID());
         } else {
            moiety = null;
         }
         shiftRange[indx] = expectedRangeTable.getShiftRange(atom);
         // No range was found for the atom as a whole, so its parts are tried one by one.
         if (null == shiftRange[indx]) {
            // No shift range.
            // For AmbiguousAtom we can filter out components individually
            if ((atom instanceof AmbiguousAtom) && 
                    ((AmbiguousAtom) atom).isAmbiguous()) {
               ShiftRange atomRange = null;
               // This branch takes plain AmbiguousAtom objects only; subclasses such as
               // UnassignedAtom go to the branch below.
               if (atom.getClass() == AmbiguousAtom.class) {
                  boolean listChanged = false;
                  ArrayList<Atom> atomList = new ArrayList<Atom>(12);
                  AmbiguousAtom ambigAtom = (AmbiguousAtom) atom;
                  Atom[] ambigList = ambigAtom.getAtoms();
                  // shiftRange[indx] ends as the range of the last passing component. After the
                  // first failing component, the row's atom is rebuilt on that and every later
                  // iteration from the components kept so far.
                  for (int i = 0; i < ambigList.length; i++) {
                     atomRange = expectedRangeTable.getShiftRange(ambigList[i]);
                     if (passesFilter(atomRange, positionInPPM)) {
                        shiftRange[indx] = atomRange;
                        atomList.add(ambigList[i]);
                     } else {
                        listChanged = true;
                     }
                     if (listChanged) {
                        AmbiguousAtom testAtom = new AmbiguousAtom();
                        testAtom.setAtoms(atomList.toArray(new Atom[atomList.size()]));
                        // An existing equivalent atom in the moiety is preferred; otherwise the
                        // new atom gets the original moiety ID and takes the row's place.
                        Atom foundAtom = moiety.findEquivalent(testAtom);
                        if (null != foundAtom) {
                           row[indx].put(axisName, foundAtom);
                           atom = foundAtom;
                        } else {
                           testAtom.setMoietyID(atom.getMoietyID());
                           row[indx].put(axisName, testAtom);
                           atom = testAtom;
                        }
                     }
                  }
               } else if (atom instanceof UnassignedAtom) {
                  // Candidate names are looked up by key built from the monomer's full name and
                  // each name; monomerName stays null when the atom has no monomer.
                  UnassignedAtom unassigned = (UnassignedAtom) atom;
                  String monomerName = null;
                  Monomer monomer = study.getMonomer(atom);
                  if (null != monomer) {
                     monomerName = monomer.getFullName();
                  }
                  String key;
                  boolean namesChanged = false;
                  String[] nameList = unassigned.getNameList();
                  ArrayList newAtoms;
                  newAtoms = new ArrayList<String>(nameList.length);
                  for (int i = 0; i < nameList.length; i++) {
                     key = ExpectedRangeTable.getKey(monomerName, nameList[i]);
                     atomRange = expectedRangeTable.getShiftRange(key);
                     if (passesFilter(atomRange, positionInPPM)) {
                        shiftRange[indx] = atomRange;
                        newAtoms.add(nameList[i]);
                     } else {
                        namesChanged = true;
                     }
                  }
                  // The narrowed UnassignedAtom keeps the original residue offset, and it is
                  // stored only if at least one name failed.
                  if (namesChanged) {
                     UnassignedAtom testAtom = new UnassignedAtom();
                     testAtom.setNameList((String[]) newAtoms.toArray(new String[newAtoms.size()]));
                     testAtom.setResOffset(unassigned.getResOffset());
                     Atom foundAtom = moiety.findEquivalent(testAtom);
                     if (null != foundAtom) {
                        row[indx].put(axisName, foundAtom);
                        atom = foundAtom;
                     } else {
                        testAtom.setMoietyID(atom.getMoietyID());
                        row[indx].put(axisName, testAtom);
                        atom = testAtom;
                     }
                  }
               }
            }
         }
         if (debugLevel >= 40) {
            System.out.println("   atom["+indx+"]=       "+toName.format(atom));
            if (null == shiftRange[indx]) {
               System.out.println("   shiftRange=     null");
            } else {
               System.out.println("   shiftRange=     [ "+shiftRange[indx].getStart()+", "+shiftRange[indx].getEnd()+" ]");
            }
         }
         // A range still null here fails, which drops the row.
         if (passesFilter(shiftRange[indx], positionInPPM)) {
            // The look-back below scans only kept rows, from newest to oldest, and stops at the
            // first duplicate.
            boolean isDuplicate = false;
            
            // Look back for an already kept row with the same range
            // that differs only in the axisName atom
            for (int i = indx - 1; (i >= 0) && !isDuplicate; i--) {
               isDuplicate = shiftRange[indx].equals(shiftRange[i]) &&
                       matchExceptAxisName(row[indx], row[i]);
               if (isDuplicate) {
                  duplicateIndx = i;
               }
            }
            // A duplicate row is never added. Its atom and bonds are folded into the earlier row's
            // UnassignedAtom, and if that earlier atom is not an UnassignedAtom the row is simply
            // dropped.
            if (isDuplicate) {
               test = (Atom) row[duplicateIndx].get(axisName);
               if ((null != test) && (test instanceof UnassignedAtom)) {
                  ((UnassignedAtom) test).addAtom(atom);
                  test.addBonds(atom.getBonds());
               }
               if (debugLevel >= 40) {
                  if (isDuplicate) {
                     System.out.println("   duplicateIndx= "+duplicateIndx);
                  }
               }
            } else {
               // An ambiguous atom, possibly rebuilt above, is stored as is.
               if (atom instanceof AmbiguousAtom) {
                  row[indx].put(axisName, atom);
               } else {
                  // A plain atom matched by a range recorded under another atom name is wrapped in
                  // a new UnassignedAtom with the range's name, holding the atom and its bonds.
                  // For example, atom Y passing a range named X becomes an unassigned X with Y
                  // inside.
                  String shiftRangeAtomName = shiftRange[indx].getAtomName();
                  if ((null != shiftRangeAtomName) && 
                          (! shiftRangeAtomName.equals(atom.getName()))) {
                     UnassignedAtom unassignedAtom = 
                           new UnassignedAtom(atom.getMoietyID(), shiftRangeAtomName);
                     unassignedAtom.addAtom(atom);
                     unassignedAtom.addBonds(atom.getBonds());
                     if (debugLevel >= 40) {
                        System.out.println("   shiftRangeAtomName= "+shiftRangeAtomName);
                        System.out.println("   unassignedAtom=     "+toName.format(unassignedAtom));
                     }
                     row[indx].put(axisName, unassignedAtom);
                  }
               }
               if (debugLevel >= 40) {
                  System.out.println("   indx Added= "+indx);
               }
               // Only here does indx advance, fixing this row in its slot for later duplicate
               // checks.
               results.add(row[indx]);
               indx++;
            }
         }
         if (debugLevel >= 40) {
            System.out.println("   results.size=  "+results.size());
            System.out.println();
         }
      }
      // The column is replaced even when no rows passed, leaving an empty table.
      assignTable.remove(axisName);
      assignTable.add(results);
      if (debugLevel >= 20) {
         System.out.println("  *** oldValue.size()= "+oldValue.size());
         System.out.println("  *** results.size()=  "+results.size());
         System.out.println();
      }
   }
   
   
   
   
   /**
    * Setter for property expectedRangeTable
    */
   public void setExpectedRangeTable (ExpectedRangeTable value) {
      expectedRangeTable = value;
   }
   
   
   
   /**
    * Getter for property expectedRangeTable
    */
   public ExpectedRangeTable getExpectedRangeTable () {
      return expectedRangeTable;
   }
   
   
   
   
   
   /**
    * Setter for property axisName
    */
   public void setAxisName (String value) {
      axisName = value;
   }
   
   
   
   
   /**
    * Getter for property axisName
    */
   public String getAxisName () {
      return axisName;
   }
   
   
   
   
   
   
   
   
   /**
    * Setter for property axis
    */
   public void setAxis (int value) {
      // The axis indexes both the peak position and the peak's wrap converter.
      axis = value;
   }
   
   
   
   
   /**
    * Getter for property axis
    */
   public int getAxis () {
      return axis;
   }
   
   
   
   
   /**
    * Setter for property wrapConvert
    */
   public void setWrapConvert (WrapConvert value) {
      wrapConvert = value;
   }
   
   
   
   
   /**
    * Getter for property wrapConvert
    */
   public WrapConvert getWrapConvert () {
      return wrapConvert;
   }
   
   
   
   
   
   
   /**
    * data2User must be set; linkActionPerformed returns without filtering while it is null.
    */
   public void setData2User (AbstractConvert value) {
      data2User = value;
   }
   
   
   public AbstractConvert getData2User () {
      return data2User;
   }
   
   
}
