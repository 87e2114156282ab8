package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ILabel2D;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.IMutator;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;

/** Function:
 A Label2D that describes the residues
 in an assignment to specified peak atoms.
*/
public class PeakResIDAtomLabel2D
extends PeakIDLabel2D
implements ILabel2D, IMutator, AxisConstants
{
    protected String[] atomNames = null;
    protected String[] showIDForAtoms = null;
    protected PolymerNameFormat nameFormat = new PolymerNameFormat();
    protected Study study = null;
  
//====================== Constructors ======================================

public PeakResIDAtomLabel2D()
{
    this ( (ExtremaPoint) null, (HashMap) null);
} // ============================================================

public PeakResIDAtomLabel2D (HashMap newMap )
{
    this ( (ExtremaPoint) null, newMap);
} // ============================================================

public PeakResIDAtomLabel2D ( ExtremaPoint aPeak)
{
    this (aPeak, (HashMap) null);
} // ============================================================

public PeakResIDAtomLabel2D ( ExtremaPoint aPeak, HashMap newMap)
{
    super (aPeak, newMap);
    // This label shows its text in place of the peak ID.
    showID = false;
    showLabel = true;
} // ============================================================



//======================== Function ===============================
/** Return a new instance of myself, cut from the master.
 */
 public Object mutate ( Object obj)
 {
    // Only ExtremaPoint inputs are accepted; anything else is an error, not a null result.
    if ( ! (obj instanceof ExtremaPoint ) ) {
       throw new IllegalArgumentException ("object is NOT a ExtremaPoint");
    }
    PeakResIDAtomLabel2D label =
       new PeakResIDAtomLabel2D ( (ExtremaPoint) obj, statusText);
    // The copy shares the atomNames and showIDForAtoms arrays with this label. setStudy is used so
    // the copy's nameFormat gets the study too.
    label.setStudy ( study);
    label.setAtomNames ( atomNames);
    label.setShowIDForAtoms ( showIDForAtoms);
    return label;
 } // ============================================================

/**
 @return - A String built from the atoms assigned to the peak,
 or null if it cannot be made.
*/
public String getLabelText() 
{
   if( null == atomNames || null == showIDForAtoms
       || null == study || ! showLabel ||
       !( peak instanceof PeakPick) ) {
      return null;
   }
   Table assign = ( (PeakPick) peak).getAssignment();
   // Only a peak with exactly one assignment row gets a label; none or several give null.
   if ( null == assign || 1 != assign.size() ) {
      return null;
   }
   Row row = assign.getFirstRow();
   if ( null == row ) {
      return null;
   }
   int idIndx = 0;
   int offset = 0;
   Atom atom = null;
   Residue residue = null;
   int resID = Integer.MIN_VALUE;
   int baseResID = Integer.MIN_VALUE;
   StringBuffer sBuff = new StringBuffer (32);
   // atomNames is walked in order and idIndx moves on only when the current atom matches
   // showIDForAtoms[idIndx]. So showIDForAtoms must list its names in the same order as atomNames,
   // or later matches are never found. Example: atomNames {"HN","N","CA"} with showIDForAtoms
   // {"HN"} gives the formatted HN, then ",N,CA", with ":-1" after CA if its residue is one below
   // HN's.
   for ( int atomID = 0; atomID < atomNames.length; atomID++ ) {
      // A single missing or null atom drops the whole label rather than giving a partial one.
      if ( ! row.containsColumn (atomNames[atomID]) ) {
	 return null;
      }
      atom = (Atom) row.get (atomNames[atomID]);
      if ( null == atom ) {
         return null;
      }
      residue = study.getResidue ( atom);
      resID = Integer.MIN_VALUE;
      if ( null != residue) {
         resID = residue.getResID ();
      }
      // Each shown atom resets baseResID, so the offsets of the atoms after it are relative to
      // that atom's residue.
      if ( idIndx < showIDForAtoms.length &&
	 atomID < atomNames.length &&
	 atomNames[atomID].equals ( showIDForAtoms[idIndx] ) ) {
         baseResID = resID;
	 // "; " separates shown atoms and "," separates the plain atom names. The first atom gets no
	 // separator.
	 if ( idIndx > 0 ) {
	    sBuff.append ("; ");
	 }
	 sBuff.append ( nameFormat.format (atom) );
	 idIndx++;
      }
      else {
	 if ( atomID > 0 && atomID < atomNames.length ) {
	    sBuff.append (",");
	 }
	 sBuff.append ( atom.getName () );
	 int[] resOffset = ( atom instanceof UnassignedAtom ) ?
	    ( (UnassignedAtom) atom).getResOffset () : null;
	 // An explicit nonzero residue offset is printed as is, e.g. {-1,0} gives ":-1|0". Otherwise,
	 // also for any atom that is not an UnassignedAtom, the label falls back to the residue
	 // difference.
	 if ( null != resOffset && resOffset.length > 0 &&
	    ( resOffset[0] != 0 || ( resOffset.length > 1 &&
	    resOffset[1] != 0 ) ) ) {
	    sBuff.append (":");
	    for ( int i = 0; i < resOffset.length; i++) {
	       sBuff.append( resOffset[i] );
	       if ( i + 1 < resOffset.length) {
		  sBuff.append ("|");
	       }
	    }
	 }
	 else if ( resID != baseResID && Integer.MIN_VALUE != resID &&
	    Integer.MIN_VALUE != baseResID ) {
	    offset = resID - baseResID;
	    sBuff.append (":" + offset);
	 }
      }
   }
   return sBuff.toString ();
 } // ============================================================

//======================= Setters and Getters ================
/** sets the atomNames associated with this. */
public void setAtomNames( String[] value) { atomNames = value; }
/** @return - atomNames. */
public String[] getAtomNames() { return atomNames; }
/** sets the showIDForAtoms associated with this. */
public void setShowIDForAtoms( String[] value) { showIDForAtoms = value; }
/** @return - showIDForAtoms. */
public String[] getShowIDForAtoms() { return showIDForAtoms; }
/** sets the study associated with this. */
public void setStudy( Study value) {
  // nameFormat needs the study to resolve names, so both must always be set together.
  study = value;
  nameFormat.setStudy ( study);
}
/** @return - study. */
public Study getStudy() { return study; }

} // ###################### END CLASS ########################################
