package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Segment;
import gov.nih.dgarrett.jecand.molecule.StudyNotSetException;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Add a column to the auto-assignment result that contains 
 * all the atoms in a moiety defined by an existing column (atomFromName).
 * 
 * For each row of the atomFromName column, one new row is added for each
 * atom in the moiety of the atomFromName atom (optionally offset by a
 * residue offset) that passes the atom selector.  The new atom is
 * stored in the atomToName column.
 * 
 * If the atomFromName atom is ambiguous, atoms are taken from every
 * moiety that contains one of its components.
 */
public class AtomsInMoiety extends NewAtomInMoiety implements ChainableAction {

   /**
    * Contains defalt values for filter
    */
   protected AtomSelector atomSelector = null;




   /**
    * Allow a new atom to be added
    * This just add an UnassignedAtom with
    * no components, like Ha1.
    */
   protected boolean allowNewAtom = false;



   /**
    * Default constructor
    */
   public AtomsInMoiety () {
      super();
   }



   /**
    * Construct one of these with 
    * a data source.
    * 
    * @param value
    */
   public AtomsInMoiety (ActionChain value) {
      super(value);
   }



   /**
    * Construct a new one with the given name.
    */
   public AtomsInMoiety (String name) {
      super(name);
   }




   /**
    * Construct a new one with 
    * the given name and data source.
    * 
    * @param name
    * @param value
    */
   public AtomsInMoiety (String name, ActionChain value) {
      super(name, value);
   }




   public String toString () {
      return String.format(toStringFormat, "AtomsInMoiety", atomFromName+" -> "+atomToName);
   }


   /**
    * Extracts the ActionEvent source as the state data for this action.
    */
   public Object extractStateData (ActionEvent ae) {
      return ae.getSource();
   }




   /**
    * Get all moieties that contain a component of the given atom.
    * If the components lie in different moieties, multiple
    * Moiety will be returned.
    * 
    * @param atomFrom
    * @param residueOffset
    * @return the moieties, or null if none were found
    */
   protected Moiety[] getMoieties (AmbiguousAtom atomFrom, int residueOffset) {
      // Each component is looked up in its own moiety, so components that lie in different
      // moieties give more than one entry.
      Moiety moiety = null;

      if (null == atomFrom) {
         return null;
      }

      ArrayList<Moiety> moieties = new ArrayList<Moiety>(5);
      Iterator iter = atomFrom.iterator();
      Atom atom;
      while (iter.hasNext()) {
         atom = (Atom) iter.next();
         moiety = study.getMoiety(atom);
         if (null == moiety) {
            continue;
         }
         // A nonzero offset applies only to Residues. A resID of Integer.MIN_VALUE means the
         // residue has no ID, and that component is skipped.
         if (0 != residueOffset) {
            if (! (moiety instanceof Residue)) {
               continue;
            }
            int resID = ((Residue) moiety).getResID();
            Segment segment = study.getSegment(atom);
            if ((null == segment) || (Integer.MIN_VALUE == resID)) {
               continue;
            }
            // Moves to the offset residue in the same segment. For example, resID 10 with offset
            // -1 asks the segment for residue 9.
            moiety = segment.get(resID + residueOffset);
         }
         // Each moiety is kept once, in the order first seen, so addAtoms scans it only once.
         if ((null != moiety) && ! moieties.contains(moiety)) {
            moieties.add(moiety);
         }
      }
      // No moiety found gives null, not an empty array; callers test for null.
      if (0 == moieties.size()) {
         return null;
      }
      return moieties.toArray(new Moiety[moieties.size()]);
   }




   /**
    * Returns an arrary of Moieties that an Atom might be in.
    * In the event of ambiguous atoms it can be more than one.
    * 
    * @param atomFrom
    * @param residueOffset
    * @return the moieties, or null if none were found
    */
   protected Moiety[] getMoieties (Atom atomFrom, int residueOffset) {
      // Ambiguous atoms are resolved component by component.
      if (atomFrom instanceof AmbiguousAtom) {
         return getMoieties((AmbiguousAtom) atomFrom, residueOffset);
      }

      // A plain atom is looked up by its moiety ID and yields at most one moiety, under the same
      // offset rules as the ambiguous case.
      Moiety moiety = study.getMoiety(atomFrom.getMoietyID());
      if (null == moiety) {
         return null;
      }
      if (0 != residueOffset) {
         if (! (moiety instanceof Residue)) {
            return null;
         }
         int resID = ((Residue) moiety).getResID();
         Segment segment = study.getSegment(atomFrom);
         if ((null == segment) || (Integer.MIN_VALUE == resID)) {
            return null;
         }
         moiety = segment.get(resID + residueOffset);
      }
      if (null == moiety) {
         return null;
      }
      return new Moiety[] {moiety};
   }




   /**
    * Add new rows to results.
    * A newRow will be added to results for each atom in the moieties of
    * atomFrom that matches the selector.
    * UnassignedAtom that are assigned are replaced by their assigned atom.
    * 
    * @param results
    * @param atomFrom
    * @param rowFrom
    * @param selector
    * @param residueOffset
    * @return Number of atoms added to results
    */
   public int addAtoms (ObjectTable results, Atom atomFrom, Row rowFrom, AtomSelector selector, int residueOffset) {
      // Missing input adds nothing and reports 0, so the caller may treat the row as having no
      // atoms.
      if ((null == results) || (null == atomFrom) || (null == rowFrom) || (null == atomFrom.getName())) {
         return 0;
      }
      Row newRow = null;
      Atom newAtom = null;
      Iterator atomIter = null;
      Moiety[] moieties;
      int count = 0;
      moieties = getMoieties(atomFrom, residueOffset);
      if (null == moieties) {
         return 0;
      }
      for (int i = 0; i < moieties.length; i++) {
         atomIter = moieties[i].iterator();
         if (null != selector) {
            // always clear filters left over from the previous moiety
            selector.clearResIDFilter();
            selector.clearMoietyIDFilter();
            // The selector is narrowed to the current moiety: Residues by residue ID, other moieties
            // by moiety ID. This changes the selector passed in, so the last moiety's filter stays
            // set after the call.
            if (moieties[i] instanceof Residue) {
               selector.setResID(new int[] {((Residue) moieties[i]).getResID()});
            } else {
               selector.setMoietyID(new long[]{moieties[i].getId()});
            }
         }
         while (atomIter.hasNext()) {
            newAtom = (Atom) atomIter.next();
            if ((null == selector) || selector.checkData(newAtom)) {
               // An UnassignedAtom that has been assigned is replaced by its assigned atom.
               // Integer.MIN_VALUE means not assigned. If the assigned atom cannot be found, the
               // atom is dropped and not counted.
               if (newAtom instanceof UnassignedAtom) {
                  long atomID = ((UnassignedAtom) newAtom).getAssignedAtomID();
                  if (Integer.MIN_VALUE != atomID) {
                     newAtom = study.getAtom(atomID);
                     if (null == newAtom) {
                        continue;
                     }
                  }
               }

               newRow = new ObjectRow(rowFrom);
               newRow.add(new ObjectRow(atomToName, newAtom));
               // Rows already present are not added again, but count still rises. A nonzero count
               // therefore means matching atoms were found, even if every row was a duplicate.
               if (! results.contains(newRow)) {
                  results.add(newRow);
               }
               count++;
            }
         }
      }
      return count;
   }



   /**
    * Replaces the atomFromName rows of the auto-assignment with rows
    * that also contain the selected atoms in the atomToName column.
    */
   public void linkActionPerformed (Object data) {
      if (debugLevel >= 20) {
         System.out.println("AtomsInMoiety.linkActionPerformed: At Top");
         System.out.println("   data=           " + data);
         System.out.println("   atomFromName=   " + atomFromName);
         System.out.println("   atomToName=     " + atomToName);
         System.out.println("   atomSelector=   " + atomSelector);
      }
      // A study is required; without one this throws instead of returning quietly.
      if (null == study) {
         throw new StudyNotSetException();
      }
      // Data that is not a PeakPick, or unset column names, leave the auto-assignment unchanged.
      if ((null == data)
          || (! (data instanceof PeakPick))
          || (null == atomFromName)
          || (null == atomToName)) {
         return;
      }
      PeakPick peak = (PeakPick) data;
      CompositeTable assigns = (CompositeTable) peak.getAutoAssignment(assignerIndx);
      if (null == assigns) {
         return;
      }
      Table oldValue = assigns.get(atomFromName);
      if ((null == oldValue)
          || (0 == oldValue.size())) {
         return;
      }
      // With the filter off, every row is kept and given a null atomToName column through
      // addNullColumn.
      if (! filterOn) {
         Table results = addNullColumn(oldValue, atomFromName, atomToName);
         assigns.remove(atomFromName);
         assigns.add(results);
         return;
      }



      long lapTime;
      lapTime = System.currentTimeMillis();
      long elapsedTime;


      int[] resOffset = null;
      Iterator rowIter;
      ObjectTable results;
      AtomSelector fullSelector;
      AtomSelector selectorNoResOffset = null;
      Row row = null;
      int atomsAdded;

      Row newRow = null;
      Atom atomFrom = null;
      Moiety resFrom;







      // Clone the selector
      // User selector is used first and
      // incorporates any residue offsets
      fullSelector = (null == atomSelector) ? null : (AtomSelector) atomSelector.clone();

      // Create another selector that does
      // not use residue offsets
      if (null != atomSelector) {
         // No offset, an empty offset array and the single offset {0} are all treated as no
         // offset, so only the offset-0 pass runs.
         resOffset = atomSelector.getResOffset();
         if ((null == resOffset)
             || (0 == resOffset.length)
             || ((1 == resOffset.length) && (0 == resOffset[0]))) {
            // If no offset defined then leave resOffset = null

            resOffset = null;
         } else {
            // addAtoms applies the offset itself by choosing the shifted residue, so this copy has
            // the residue offset filter cleared.
            selectorNoResOffset = (AtomSelector) atomSelector.clone();
            selectorNoResOffset.clearResOffsetFilter();
         }
      }


      // Create table to hold results
      // create from columnNames of oldTable
      results = new ObjectTable(oldValue.columnNames());




      // For each row: add atoms for each residue offset,
      // then atoms from the moiety itself
      rowIter = assigns.iterator(atomFromName);
      while (rowIter.hasNext()) {
         row = (Row) rowIter.next();
         atomFrom = (Atom) row.get(atomFromName);

         atomsAdded = 0;
         if (null != resOffset) {
            for (int i = 0; i < resOffset.length; i++) {
               // One pass for each offset, then a pass with offset 0. For offsets {-1, 1}, atoms
               // come from residues i-1, i+1 and i.
               atomsAdded += addAtoms(results, atomFrom, row, selectorNoResOffset, resOffset[i]);
            }
         }
         atomsAdded += addAtoms(results, atomFrom, row, fullSelector, 0);
         if (debugLevel >= 80) {
            elapsedTime = System.currentTimeMillis() - lapTime;
            System.out.println("       *** mSec for addAtoms(" + atomFrom.getName() + "): " + elapsedTime);
            lapTime = System.currentTimeMillis();
         }

         // A new atom is created only when no atom matched for this row. Rows with at least one
         // match never get one.
         if (allowNewAtom && (0 == atomsAdded)) {
            UnassignedAtom newAtom = createNewAtom(atomFrom);
            if (debugLevel >= 30) {
               System.out.println("   Created New Atom: " + study.atomName(newAtom));
            }

            newRow = new ObjectRow(row);
            newRow.add(new ObjectRow(atomToName, newAtom));
            results.add(newRow);
         }
      }
      if (debugLevel >= 30) {
         System.out.println("   allowNewAtom:    " + allowNewAtom);
         System.out.println("   results.size():  " + results.size());
         if (results.size() > 0) {
            System.out.println("   results: " + results);
         }
      }



      if (allowNewAtom && (0 == results.size())) {
         // Nothing was added although new atoms were allowed:
         // keep only old rows whose moiety is a plain Moiety
         // or a Residue without a residue ID
         results = new ObjectTable(oldValue.columnNames());
         rowIter = assigns.iterator(atomFromName);
         while (rowIter.hasNext()) {
            row = (Row) rowIter.next();
            atomFrom = (Atom) row.get(atomFromName);
            resFrom = study.getMoiety(atomFrom);
            // Only an exact Moiety passes the first test; subclasses must match the Residue test
            // instead.
            if ((resFrom.getClass() == Moiety.class) ||
                ((resFrom instanceof Residue) && (((Residue) resFrom).getResID() == Integer.MIN_VALUE))) {
               results.add(row);
            }
         }
         // The column is removed even when nothing is kept. The superclass action runs only when
         // rows remain.
         assigns.remove(atomFromName);
         if (results.size() > 0) {
            assigns.add(results);
            super.linkActionPerformed(data);
         }
      } else {
         // Remove old results
         assigns.remove(atomFromName);
         // Add new one
         assigns.add(results);
      }


      if (debugLevel >= 30) {
         System.out.println("   printTable(assigns):");
         printTable(assigns);
      }
   }


   /**
    * Overrides superclass to copy value to selector.
    */
   public void setCreateSiad (String value) {
      // After the superclass call, createNames and atResOffset are copied into the selector when
      // set. Nothing is copied if no selector has been given yet.
      super.setCreateSiad(value);
      if (null == atomSelector) {
         return;
      }
      if (null != createNames) {
         atomSelector.setNameInclude(createNames);
      }
      if (null != atResOffset) {
         atomSelector.setResOffset(atResOffset);
      }
   }


   public void setAtomSelector (AtomSelector value) {
      atomSelector = value;
      // The selector receives the study only if one is already set here.
      if (null != study) {
         atomSelector.setStudy(study);
      }
   }


   public AtomSelector getAtomSelector () {
      return atomSelector;
   }





   public void setAllowNewAtom (boolean value) {
      allowNewAtom = value;
   }


   public boolean isAllowNewAtom () {
      return allowNewAtom;
   }






   /**
    * Sets whether the filter is on.
    */
   public void setFilterOn (boolean value) {
      filterOn = value;
   }
}
