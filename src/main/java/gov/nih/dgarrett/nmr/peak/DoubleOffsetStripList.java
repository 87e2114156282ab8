package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.matrix.ExtremaLocator;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.UnassignedAtom;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.Iterator;

/**
 <p>A strip list that searches with two locators.  Intra-residue
 candidates are found with the singleOffsetLocator, inter-residue
 candidates with a copy of the observedLocator.  Which searches are
 run depends on the assignment of the observed peak along the
 observed axis; without such an assignment both are run.
 </p>

 @see ExtremaLocator
 @see SingleOffsetStripList
*/

public class DoubleOffsetStripList extends SingleOffsetStripList
    implements SeqStripList, WithDebugLevel {


  protected ExtremaLocator singleOffsetLocator = null;

  /**
   * Picks intra- and/or inter-residue searches from the observed peak's assignment on
   * observedAxisName. Results from both searches land in one list, each extremum once, since
   * clear() runs once before them.
   */
  public void updateResults() {
    if (debugLevel >= 30) {
      System.out.println("DoubleOffsetStripList.updateResults: ");
      System.out.println("   observedPeak:     " + observedPeak);
      System.out.println("   observedAxisName: " + observedAxisName);
    } // if debugLevel

    if (null == observedPeak) return;

    boolean doIntraResidue = false;
    boolean doInterResidue = false;

    Table assign = observedPeak.getAssignment();
    if (debugLevel >= 30) {
      System.out.println("   assign:           " + assign);
      if (null != assign) {
        System.out.println("   assign Size:      " + assign.size());
        System.out.println("   containsColumn()  " +
                           assign.containsColumn(observedAxisName));
      } // if assign is not null
    } // if debugLevel

    // A null or empty assignment, or one without the observed axis column, runs both searches.
    if (null != assign && 0 != assign.size() && assign.containsColumn(observedAxisName)) {

      Iterator iter = assign.iterator(observedAxisName);
      while (iter.hasNext()) {
        Row row = (Row)iter.next();
        Atom stripAtom = (Atom)row.get(stripAxisNames[0]);
        Atom atom      = (Atom)row.get(observedAxisName);
        if (atom instanceof UnassignedAtom) {
          // An offset of 0 selects intra and any other value selects inter, so {0, -1} selects
          // both. A null offset selects intra only, and an empty array selects neither.
          int[] offset = ((UnassignedAtom)atom).getResOffset();
          if (offset != null) {
            for (int i = 0; i < offset.length; i ++ ) {
              if (0 == offset[i]) doIntraResidue = true;
              else                doInterResidue = true;
            } // for i
          } // if offset is not null
          else doIntraResidue = true;
        } // if UnassignedAtom
        else {
          stripAtom = (Atom) row.get(stripAxisNames[0]);
          // For assigned atoms, the same moiety ID as the strip atom means intra-residue, anything
          // else inter-residue.
          if (stripAtom.getMoietyID() == atom.getMoietyID()) doIntraResidue = true;
          else                                               doInterResidue = true;
        } // else
      } // while iter.hasNext
    } // if assign not null

    // #######################################################################
    // If there was no assignment found to the observed axis, then do both...

    else {
      doIntraResidue = true;
      doInterResidue = true;
    } // else

    if (debugLevel >= 30) {
      System.out.println("DoubleOffsetStripList.updateResults: ");
      System.out.println("   doIntraResidue: " + doIntraResidue);
      System.out.println("   doInterResidue: " + doInterResidue);
    } // debug'

    // ############
    // Find strips:

    clear();

    if (doIntraResidue) {
      adjacentLocator = singleOffsetLocator;
      if (debugLevel >= 30) {
        System.out.println("   singleOffsetLocator:  " + singleOffsetLocator);
        System.out.println("   adjacentLocator:      " + adjacentLocator);
      } // if debugLevel
      findStrip();
    } // if doIntraResidue

    // The inter-residue search is skipped when observedLocator is null, even if requested.
    if (null != observedLocator && doInterResidue) {
      // Searches with a clone of observedLocator rather than observedLocator itself.
      adjacentLocator = (ExtremaLocator)observedLocator.clone();

      if (debugLevel >= 30) {
        System.out.println("   observedLocator:    " + observedLocator);
        System.out.println("   adjacentLocator:    " + adjacentLocator);
      } // if debugLevel

      int found = size();
      findStrip();
      // An extremum the intra-residue search has found already stays listed once.
      for (int i = size() - 1; i >= found; i -- ) {
        if (indexOf(get(i)) < found) remove(i);
      } // for i
    } // if both

  } // updateResults

  /**
   <p>Sets the locator used to find the intra-residue candidates.
   </p>

   @param value The locator to use to find intra-residue candidates
  */

  public void setSingleOffsetLocator(ExtremaLocator value) {
    // Values set earlier through putPpmErrorMap, putMinValueMap or putMaxValueMap are not pushed
    // to a locator set here. Only later calls reach it.
    singleOffsetLocator = value;
  } // setSingleOffsetLocator

  public ExtremaLocator getSingleOffsetLocator() {
    return singleOffsetLocator;
  } // getSingleOffsetLocator



  /**
   * Keeps singleOffsetLocator's error range in step with the superclass map. A null dimName or
   * locator updates only the map.
   */
  public void putPpmErrorMap(String dimName, double newValue) {
    // #Overrides:
    // SingleOffsetStripList.putPpmErrorMap
    super.putPpmErrorMap(dimName, newValue);
    if (null != dimName && null != singleOffsetLocator) {
      singleOffsetLocator.setErrorRange(dimName, newValue);
    } // if both set
  } // putPpmErrorMap

  public void putMinValueMap(String dimName, double newValue) {
    // #Overrides:
    // SingleOffsetStripList.putMinValueMap
    super.putMinValueMap(dimName, newValue);
    if (null != dimName && null != singleOffsetLocator) {
      singleOffsetLocator.setMinValue(dimName, newValue);
    } // if both set
  } // putMinValueMap


  public void putMaxValueMap(String dimName, double newValue) {
    // #Overrides:
    // SingleOffsetStripList.putMaxValueMap
    super.putMaxValueMap(dimName, newValue);
    if (null != dimName && null != singleOffsetLocator) {
      singleOffsetLocator.setMaxValue(dimName, newValue);
    } // if both set
  } // putMaxValueMap



} // DoubleOffsetStripList class
