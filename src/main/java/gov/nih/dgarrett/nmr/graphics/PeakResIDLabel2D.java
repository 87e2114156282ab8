package gov.nih.dgarrett.nmr.graphics;

import gov.nih.dgarrett.jecand.graphics.ILabel2D;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.Moiety;
import gov.nih.dgarrett.jecand.molecule.PolymerNameFormat;
import gov.nih.dgarrett.jecand.molecule.Residue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.IMutator;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;

/** Function:
 A Label2D that describes the residue or moiety
 assigned to the peak atom on a given axis.
*/
public class PeakResIDLabel2D
extends PeakIDLabel2D
  implements ILabel2D, IMutator, AxisConstants
{
  protected String axisName = null;
  protected PolymerNameFormat nameFormat = new PolymerNameFormat();
  protected Study study = null;
  
//====================== Constructors ======================================

public PeakResIDLabel2D()
{
  this ( (ExtremaPoint) null, (HashMap) null);
} // ============================================================

public PeakResIDLabel2D( HashMap newMap )
{
  this ( (ExtremaPoint) null, newMap);
} // ============================================================

public PeakResIDLabel2D (ExtremaPoint aPeak)
{
  this (aPeak, (HashMap) null);
} // ============================================================

public PeakResIDLabel2D( ExtremaPoint aPeak, HashMap newMap)
{
  super (aPeak, newMap);
  // The residue text replaces the numeric peak ID.
  showID = false;
  showLabel = true;
} // ============================================================



//======================== Function ===============================
/** Return a new instance of myself, cut from the master.
 */
 public Object mutate ( Object obj)
 {
   if ( ! (obj instanceof ExtremaPoint ) ) {
     throw new IllegalArgumentException ("object is NOT a ExtremaPoint");
   }
   PeakResIDLabel2D label =
     new PeakResIDLabel2D ( (ExtremaPoint) obj, statusText);
   // Only the study and axisName are carried over; setStudy keeps nameFormat in step with the
   // study.
   label.setStudy ( study);
   label.setAxisName ( axisName);
   return label;
 } // ============================================================

 /**
  @return - The residue or moiety name of the atom assigned on
  axisName, otherwise the peak label; null if no label is shown.
  */
 public String getLabelText()
 {
   // Returns null when this label is not configured or the peak is not a PeakPick. In those cases
   // even the peak's own label is not shown.
   if (null == axisName || null == study || showLabel == false ||
       !(peak instanceof PeakPick))
     return null;

   // The peak's own label is the fallback for every case below that cannot resolve a residue or
   // moiety.
   String label = ( (PeakPick) peak).getLabel ();
   Table assign = ( (PeakPick) peak).getAssignment();
   // An unassigned or ambiguously assigned peak (not exactly one row) keeps its plain label.
   if( null == assign || 1 != assign.size ())
     return label;
   Row row = assign.getFirstRow ();
   if ( null == row || !row.containsColumn (axisName))
     return label;
   Atom atom = (Atom) row.get (axisName);

   // A residue name takes precedence over a moiety name for the same atom.
   Residue residue = study.getResidue ( atom);
   if( null != residue)
     return nameFormat.format (residue);
   else {
     Moiety moiety = study.getMoiety ( atom);
     if( null != moiety)
       return nameFormat.format (moiety);
   }
   return label;
 } // ============================================================

  //======================= Setters and Getters ================
 /** sets the axisName associated with this. */
 public void setAxisName( String value) { axisName = value; }
 /** @return - axisName. */
 public String getAxisName() { return axisName; }
 /** sets the study associated with this. */
 public void setStudy( Study value) {
   study = value;
   nameFormat.setStudy ( study);
 }
 /** @return - study. */
 public Study getStudy() { return study; }

} // ###################### END CLASS ########################################
