/*
 * Fills a PpmLabel2DComponent with chemical shift values for a moiety's atoms. atom2AxisNames maps
 * atom names to axis names (N and HN by default), and atom2ResOffset can give an atom a residue
 * offset. addPpmLabelFor finds each mapped atom on the moiety, looks up its shift in shiftTable by
 * atom id, and adds or stores the ppm under the moiety's study name and the atom's axis. The
 * study, shift table and label component must all be set first, or the call does nothing.
 */
package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;

import java.util.HashMap;
import java.util.Iterator;

public class UpdatePpmLabel2DComponent {
/***
 * Update a PpmLabel2DComponent to display the chemical shift values of a moiety's atoms
 ***/
   protected PpmLabel2DComponent ppmLabelComp       = null;
   protected ShiftTable          shiftTable         = null;
   /**
    * Atom name to axis name; each entry yields one label value per moiety.
    */
   protected HashMap <String, String>  atom2AxisNames = new HashMap <String, String> (4);
   /**
    * Optional residue offset per atom name, passed to Moiety.getSpecificAtom.
    */
   protected HashMap <String, int[]>   atom2ResOffset = new HashMap <String, int[]> (4);
   protected Study               study              = null;

	////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////

   public UpdatePpmLabel2DComponent () {
      super ();
      // Starts from empty maps and then maps the N and HN atoms to axes of the same names.
      initObj ();
   }

   protected void initObj () {
      clear ();
      putAtom2AxisNames ("N", "N");
      putAtom2AxisNames ("HN", "HN");
   }

   public void clearPpmLabel () {
      if (null == ppmLabelComp) {
         return;
      }
      ppmLabelComp.clearLabels ();
   }

   public void addPpmLabelFor (Moiety moiety, boolean addPpmLabel) {
      if (null == moiety || null == study || null == shiftTable) {
         return;
      }
      String key = null;
      // Residues are named with Study.residueName and other moieties with Study.moietyName; this
      // name is the key the label values are grouped under.
      if (moiety instanceof Residue) {
         key = study.residueName ((Residue) moiety);
      } else {
         key = study.moietyName (moiety);
      }
      if (null == ppmLabelComp) {
         return;
      }
      Atom  atom = null;
      Shift shift = null;
      String atomName = null;
      String axisName = null;
      int []   resOffset = null;
      // HashMap order is unspecified, and any missing axis name, atom or shift ends the whole
      // call. Values already sent for earlier atoms stay, and later atoms are skipped.
      for (Iterator it = atom2AxisNames.keySet ().iterator (); it.hasNext ();) {
         atomName = (String) it.next ();
         axisName = atom2AxisNames.get (atomName);
         if (null == axisName) {
            return;
         }
         // An atom without an offset entry passes null to getSpecificAtom; a stored null offset
         // has the same effect.
         if (atom2ResOffset.containsKey (atomName)) {
            resOffset = atom2ResOffset.get (atomName);
         } else {
            resOffset = null;
         }
         atom = moiety.getSpecificAtom (atomName, resOffset);
         if (null == atom) {
            return;
         }
         shift = shiftTable.getShift (atom.getId ());
         if (null == shift) {
            return;
         }
         // addPpmLabel true calls addPpm on the label component, false calls putPpm, for the same
         // key, axis and ppm.
         if (addPpmLabel) {
            ppmLabelComp.addPpm (key, axisName, shift.getPpm ());
         } else {
            ppmLabelComp.putPpm (key, axisName, shift.getPpm ());
         }
      }
   }

	////////////////////////////////////////////////////////////
	// Accessor Methods
	////////////////////////////////////////////////////////////

   public void setPpmLabelComp (PpmLabel2DComponent value) {
      ppmLabelComp = value;
   }
   public PpmLabel2DComponent getPpmLabelComp () {
      return ppmLabelComp;
   }

   public void setShiftTable (ShiftTable value) {
      shiftTable = value;
   }
   public ShiftTable getShiftTable () {
      return shiftTable;
   }

   /**
    * Clears both maps, including the default N and HN entries set by initObj.
    */
   public void clear () {
      atom2AxisNames.clear ();
      atom2ResOffset.clear ();
   }

   /**
    * Null names are ignored; an existing mapping for the atom is replaced.
    */
   public void putAtom2AxisNames (String atomName, String axisName) {
      if (null == atomName || null == axisName) {
         return;
      }
      atom2AxisNames.put (atomName, axisName);
   }
   public String getAtom2AxisNames (String atomName) {
      if (null == atomName) {
         return null;
      }
      return atom2AxisNames.get (atomName);
   }

   /**
    * Only a null atom name is ignored; a null offset array is stored.
    */
   public void putAtom2ResOffset (String atomName, int [] value) {
      if (null == atomName) {
         return;
      }
      atom2ResOffset.put (atomName, value);
   }
   public int [] getAtom2ResOffset (String atomName) {
      if (null == atomName) {
         return null;
      }
      return atom2ResOffset.get (atomName);
   }

   public void setStudy (Study value) {
      study = value;
   }
   public Study getStudy () {
      return study;
   }

}
