/*
 * Builds the display text for an atom from its name, adding residue offsets for unassigned and
 * ambiguous atoms. The study must be set before getValue is called with a non-null atom, because
 * the moiety and residue lookups go through it. Unassigned atoms carry their own offsets. An
 * ambiguous atom's offsets are the residue IDs of its member atoms minus the ID of its own
 * residue. The offsets are appended only when at least one of them is non-zero.
 */
package gov.nih.dgarrett.jecand.graphics.table;

import gov.nih.dgarrett.jecand.molecule.AmbiguousAtom;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;

public class AtomNameColumn
   extends AbstractColumnValue
   implements ColumnValue {
      
   //  attributes
   protected Study study = null;
   
   
   //  methods
   
   public Object getValue (Atom atom) {
      if (null == atom) {
         return noValue;
      }
      Residue residue = null;
      // The moiety counts as a residue only when it is a Residue instance; otherwise residue stays
      // null.
      Moiety moiety = study.getMoiety(atom);
      if (moiety instanceof Residue) {
         residue = (Residue) moiety;
      }
      String value = null;
      int [] resOffsets = null;
      if ( (atom instanceof UnassignedAtom)
         || (atom instanceof AmbiguousAtom)) {
         int baseResID;
         resOffsets = null;
         if (atom instanceof UnassignedAtom) {
            resOffsets = ((UnassignedAtom)atom).getResOffset();
         }
         else if (atom instanceof AmbiguousAtom) {
            // An ambiguous atom needs its own residue as the base for the offsets, so a missing
            // residue throws, naming the atom and its ID.
            baseResID = -1;
            if (null != residue) {
               baseResID = residue.getResID();
            }
            else {
               throw new NullPointerException("null residue for atom(ID): " + atom.getName() + "(" + atom.getId() + ")");
            }
            Atom [] atoms = ((AmbiguousAtom)atom).getAtoms();
            if ( (null != atoms)
               && (atoms.length > 0)) {
               resOffsets = new int [atoms.length];
               for(int i = 0; i < atoms.length; i++) {
                  Residue checkRes = study.getResidue(atoms[i]);
                  // A member atom with no residue counts as offset 0, so on its own it does not
                  // trigger the suffix.
                  if (null == checkRes) {
                     resOffsets[i] = 0;
                  }
                  else {
                     resOffsets[i] = checkRes.getResID() - baseResID;
                  }
               }
            }
         }
         // Offsets are joined with "|". For example, offsets {0, 1} on an atom named "N" give
         // "N:0|1", while {0, 0} give plain "N".
         boolean useOffset = false;
         StringBuffer offsetStr = new StringBuffer(8);
         if ( (null != resOffsets)
            && (resOffsets.length > 0)) {
            for(int i = 0; i < resOffsets.length; i++) {
               offsetStr.append(Integer.toString(resOffsets[i]));
               if ((i + 1) < resOffsets.length) {
                  offsetStr.append("|");
               }
               if (0 != resOffsets[i]) {
                  useOffset = true;
               }
            }
         }
         if (useOffset) {
            value = atom.getName() + ":" + offsetStr.toString();
         }
         else {
            value = atom.getName();
         }
      }
      else {
         value = atom.getName();
      }
      // A null atom name falls back to noValue.
      if (null != value) {
         return value;
      }
      return noValue;
   }
   public Object getValue (Object source) {
      return getValue((Atom) source);
   }


   // constructors

   public AtomNameColumn () {
      setName("AtomName");
      setValueClass(String.class);
   }

   // setter / getter interface

   public Study getStudy () {
      return this.study;
   }
   public void setStudy (Study value) {
      this.study = value;
   }


}
