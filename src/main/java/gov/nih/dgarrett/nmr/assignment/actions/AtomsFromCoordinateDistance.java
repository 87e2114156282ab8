/*
 * A chain link that takes a PeakPick's assignment table and, for each atom in the column named
 * atomNameFrom, finds the atoms in a coordinate structure that pass the atom selector and the
 * coordinate distance filter. linkActionPerformed reads the PeakPick's assignment at assignerIndx
 * and walks the rows of the atomNameFrom column. For each row, getAtomList finds the matching
 * atoms and addAtoms adds one result row per match. The result table then replaces the original
 * atomNameFrom table. It relies on inherited state (tableFilter, study, filterOn, assignerIndx and
 * the two column names) plus the atomSelector set here.
 */
package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.molecule.AtomSelector;
import gov.nih.dgarrett.jecand.structure.CoordinateDistanceFilter;
import gov.nih.dgarrett.jecand.structure.Coordinates;
import gov.nih.dgarrett.jecand.structure.CoordinatesMap;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectRow;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Gets a list of atoms related to 
 * another atomsSelected list by a given distance interval.
 **/
public class AtomsFromCoordinateDistance extends PeakPickAssignLink implements
                         ChainableAction, AxisConstants {

  /*************************/
  /***  Instance Fields  ***/
  /*************************/

  /** Associated atom selector for the ones searched against **/
  protected AtomSelector atomSelector = null;
  
  
  /*****************************/
  /**** Constructors        ****/
  /*****************************/
  
  /***********************/
  /**  AtomsFromCoordinateDistance()  **/
  /***********************/
  /**Default constructor**/
  public AtomsFromCoordinateDistance() {
    super();
  }
  
  /***********************/
  /**  AtomsFromCoordinateDistance(ActionChain value)  **/
  /***********************/
  public AtomsFromCoordinateDistance(ActionChain value) {
    super(value);
  }
  
  /***********************/
  /**  AtomsFromCoordinateDistance(String name)  **/
  /***********************/
  public AtomsFromCoordinateDistance(String name) {
    super(name);
  }
  
  /***********************/
  /**  AtomsFromCoordinateDistance(String name, ActionChain value)  **/
  /***********************/
  public AtomsFromCoordinateDistance(String name, ActionChain value) {
    super(name, value);
  }
  
  /*****************************/
  /**** Member Functions    ****/
  /*****************************/
  
  /***********************/
  /**  toString()  **/
  /***********************/
  /**Returns the class name and string description **/
  public String toString() {
    // The label printed is "AtomsFromStruct", followed by the from and to column names.
    return String.format(toStringFormat, 
      "AtomsFromStruct", atomNameFrom + " -> " + atomNameTo);    
  }
 
  /***********************/
  /**  extractStateData(ActionEvent ae)  **/
  /***********************/
  public Object extractStateData(ActionEvent ae) {
    // The event source is passed on unchanged; linkActionPerformed acts on it only when it is a
    // PeakPick.
    return ae.getSource();
  }
  
  /***********************/
  /**  getAtomList(Atom atomFrom, CoordinateDistanceFilter distanceFilter)  **/
  /***********************/
  protected List getAtomList(Atom atomFrom, CoordinateDistanceFilter distanceFilter) {
    // Candidate atoms come only from the first structure (index 0) held by the filter.
    CoordinatesMap firstStructure = distanceFilter.getStructures(0);

    if( debugLevel >= 30) {
      System.out.println("AtomsFromCoordinateDistance.getAtomList: ");
      System.out.println("   firstStructure:   " + firstStructure);
      if( null != firstStructure) {
        System.out.println("        size():      " + firstStructure.size());
        System.out.println("        reader is a: " + ObjectFactory.className(firstStructure.getReaderSource()));

      }
    }

    // If structure doesn't exist, then return empty list
    if( null == firstStructure ) {
      return new ArrayList(0);
    }

    // Check and add the easy ones
    atomFrom.getId();  
    // Matches are keyed by atom ID, so an ID met more than once in the structure gives one entry.
    // Because a HashMap is used, the returned order does not follow the structure's order.
    HashMap atomsFound = new HashMap(100);

    Iterator iter = firstStructure.iterator();
    while( iter.hasNext() ) {
      Coordinates coordTo = (Coordinates) iter.next();
      long atomToID = coordTo.getId();
      Long key = new Long(atomToID);
      // A coordinate whose ID has no atom in the study gives null and is skipped by the test
      // below.
      Atom atomTo = study.getAtom(atomToID);

      // The tests run in this order: the atom exists, the selector is null or accepts it, the
      // distance filter passes, and the ID is not yet found. A null selector accepts every atom
      // here, although linkActionPerformed never calls this with one.
      if( null != atomTo &&
          (null == atomSelector || atomSelector.checkData(atomTo)) &&
           distanceFilter.passesFilter( atomFrom, atomTo) &&
           !atomsFound.containsKey(key)) {
       atomsFound.put(key, atomTo);
      }
    }    
    
    if( debugLevel >= 30) {
      System.out.println("   atomsFound.size(): " + atomsFound.size());
    }
    
    // A new list is returned, and it is empty when nothing matched.
    return new ArrayList(atomsFound.values());
  }

  /***********************/
  /**  addAtoms(ObjectTable results, Atom atomFrom, Row rowFrom, List atomList)  **/
  /***********************/
  /**  Add a list of atomTo to results **/
  public void addAtoms(ObjectTable results, Atom atomFrom, Row rowFrom, List atomList) {
    // If any argument is null, the from atom has no name, or the list is empty, nothing is added.
    // So a from row with no matches contributes no rows at all to results.
    if( null == results || null == atomFrom || null == rowFrom ||
        null == atomFrom.getName() || null == atomList || 0 == atomList.size() ) {
      return;
    }

    Iterator iter = atomList.iterator();
    while (iter.hasNext()) {
      Atom atomTo = (Atom) iter.next();
      // Each match gets its own row, built from the from row and then given the matched atom under
      // atomNameTo. For example, a from row with three matches yields three result rows that share
      // the from values and differ only in the atomNameTo value.
      Row combined = new ObjectRow(rowFrom);
      combined.put(atomNameTo, atomTo);
      results.add(combined);
    }
  }

  /***********************/
  /**  linkActionPerformed(Object data)  **/
  /***********************/
  /** Filters the table to get the atoms that match a coordinate distance  **/
  public void linkActionPerformed(Object data) {
    long lapTime = 0;
    long startTime = 0;
    long elapsedTime = 0;
    long elapsedAtomList = 0;
    long elapsedAddAtoms = 0;

    if( debugLevel >= 30) {
      System.out.println("AtomsFromCoordinateDistance.linkActionPerformed: At Top");
      System.out.println("   data=          " + data);
      System.out.println("   tableFilter=   " + tableFilter);
      System.out.println("   atomSelector=  " + atomSelector);
      System.out.println("   atomNameFrom=  " + atomNameFrom);
      System.out.println("   atomNameTo=    " + atomNameTo);
    }
    
    // Check state
    if( null == data || !(data instanceof PeakPick)) {
      return;
    }
    // Any filter that is not a CoordinateDistanceFilter leaves the peak's assignments untouched.
    if( null == tableFilter         || // Can't process unless table and
        null == atomSelector        || //   selectors exist
        null == atomNameFrom        ||
        null == atomNameTo          ||
        !(tableFilter instanceof CoordinateDistanceFilter) ) {
      return;
    }

    // Get peak and its assignments
    PeakPick peak = (PeakPick)data;
    // The assignment stored at assignerIndx must be a CompositeTable, or this cast throws.
    CompositeTable assigns = (CompositeTable)peak.getAutoAssignment(assignerIndx);

    // Return if the atomFrom list doesn't exist.
    if( null == assigns || !assigns.containsColumn(atomNameFrom) ) {
      return;  // No atomFrom list.
    }

    // The table holding the from column is kept before any change, because its column names shape
    // the results table.
    Table oldValue = assigns.get(atomNameFrom);

    // Clobber any other column with the same name
    if( assigns.containsColumn(atomNameTo) ) {
       // A stale atomNameTo column is removed first, so running the link again replaces the old
       // target atoms instead of adding a second copy.
       assigns.remove(atomNameTo);
    }

    // Just add a null target column if filter is turned off.
    if( !filterOn ) {
      // With the filter off, the table returned by addNullColumn takes the place of the from table
      // in assigns.
      Table results = addNullColumn(oldValue, atomNameFrom, atomNameTo);
      assigns.remove(atomNameFrom);
      assigns.add( results );
      return;
    }

    // Filter is turned on.  Add list of atoms.
    CoordinateDistanceFilter distanceFilter = (CoordinateDistanceFilter)tableFilter;

    if( debugLevel >= 50) {
      System.out.println();
      System.out.println(" Axis |------------Time (mS)---------|");
      System.out.println("       getAtomList  addAtoms   Total");
    }

    if( debugLevel >= 50) {
      startTime = System.currentTimeMillis();
      lapTime = System.currentTimeMillis();
      System.out.print("  " + atomNameTo);
    }

    // Just add a list atomTo
    //  oldValue is all the atoms we are searching with..

    Atom atomTo = null;
    Atom atomFrom = null;
    Row row = null;
    // Results start with the from table's column names; each row then gets an atomNameTo value
    // through addAtoms.
    ObjectTable results = new ObjectTable(oldValue.columnNames());
    // Rows are read from assigns through the atomNameFrom column, and each row's value in that
    // column is the atom searched from.
    Iterator rowIter = assigns.iterator(atomNameFrom);

    while( rowIter.hasNext()) {
      row = (Row)rowIter.next();
      atomFrom = (Atom)row.get(atomNameFrom);

      List atomList = getAtomList(atomFrom, distanceFilter);
      if( debugLevel >= 50) {
        elapsedTime = System.currentTimeMillis() - lapTime;
        elapsedAtomList += elapsedTime;
        lapTime = System.currentTimeMillis();
      }

      addAtoms(results, atomFrom, row, atomList);
      if( debugLevel >= 50) {
        elapsedTime = System.currentTimeMillis() - lapTime;
        elapsedAddAtoms += elapsedTime;
        lapTime = System.currentTimeMillis();
      }
     
    }

    // The from table is removed before results is added, so results now carries both the from
    // columns and atomNameTo. If no from atom matched anything, results holds no rows.
    assigns.remove(atomNameFrom);
    assigns.add( results );
 
    // Only the total time is printed here; the per-step sums are gathered in the loop above.
    if( debugLevel >= 50) {
      elapsedTime = System.currentTimeMillis() - startTime;
      System.out.println("  " + elapsedTime);
    }

  }
  
  /***********************/
  /**  setAtomSelector(AtomSelector value)  **/
  /***********************/
  public void setAtomSelector(AtomSelector value) {
    // When a study is already set, the selector is given it so that checkData works against the
    // same study that getAtomList uses.
    atomSelector = value;
    if( null != study ) {
     atomSelector.setStudy(study);
    }
  }
  
  /***********************/
  /**  getAtomSelector()  **/
  /***********************/
  public AtomSelector getAtomSelector() {
    return atomSelector;
  }
  
  /***********************/
  /**  setFilterOn(boolean value)  **/
  /***********************/
  public void setFilterOn(boolean value) {
    // When false, linkActionPerformed skips the distance search and only adds a null target
    // column.
    filterOn = value;
  }

}
