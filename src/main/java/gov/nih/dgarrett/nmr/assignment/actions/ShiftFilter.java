package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.IdentityWrapConvert;
import gov.nih.dgarrett.jecand.reference.WrapConvert;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.ObjectTable;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.table.Table;
import gov.nih.dgarrett.nmr.assignment.Shift;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Chain link that narrows a peak's automatic assignment candidates on one axis. It keeps only rows
 * whose atom has a recorded shift within errorRange ppm of the peak's position on that axis.
 */
public 
class ShiftFilter
extends AbstractAssignerLink
implements ChainableAction, AxisConstants {
  /**
  * @see gov.nih.dgarrett.nmr.assignment.ShiftTable
  */
  protected ShiftTable  shiftTable = null;

  protected String      axisName = null;

  /**
   * UNDEFINED marks the axis as unset. The value is passed straight to the peak position and to
   * setWrapConvert, so it must be set before the link runs.
   */
  protected int         axis = UNDEFINED;

  protected WrapConvert wrapConvert = null;

  protected AbstractConvert     data2User = null;

  /**
   * A negative value disables the link: linkActionPerformed returns early while errorRange < 0.
   * The default of -10 therefore leaves assignments untouched until a range is set.
   */
  protected double      errorRange = -10.;

  public
  ShiftFilter() {
    super();
  }

  public
  ShiftFilter(ActionChain value) {
    super(value);
  }

  public
  ShiftFilter(String value) {
    super(value);
  }

  public
  ShiftFilter(String name, ActionChain value) {
    super(name, value);
  }

  /**
  * Display the contents of the instance as a String
  * 
  * @return 
  *    contents of the instance as a String
  */
  public
  String
  toString() {
    toStringFormat = "%-32s %s";
    return String.format(toStringFormat, "ShiftFilter    ", axisName);
  }

  /**
  * return the source object as the object that
  *    represents the state of the Action.
  * 
  * @return 
  *    as source.
  */
  public
  Object
  extractStateData(ActionEvent ae) {
    return ae.getSource();
  }

  /**
  * @param atom
  * @param positionInPPM
  */
  public
  boolean
  passesFilter(
    Atom       atom,
    double positionInPPM
  ) {
    // A missing atom or shift table rejects the candidate rather than keeping it.
    if (null == atom || null == shiftTable) return false;;

    Shift shift = shiftTable.getShift(atom.getId());
    // An atom with no recorded shift never passes.
    if (null == shift) return false;
    // Without a wrap converter an identity converter is created and kept for later calls.
    if (null == wrapConvert) wrapConvert = new IdentityWrapConvert();
    double
    deltaPPM =
      wrapConvert.delta(positionInPPM, shift.getPpm())
    ;
    // The bound is inclusive: with errorRange 0.5, a delta of exactly 0.5 passes.
    return deltaPPM <= errorRange;
  }

  /**
  * This method is called when the action event this this link is on
  *    is called.
  * 
  * @param data
  *    Object to use for action data.
  */
  public
  void
  linkActionPerformed(Object data) {

    if (debugLevel >= 30) {
      System.out.println("ShiftFilter.linkActionPerformed: At Top");
      System.out.println("   axisName=      " + axisName);
      System.out.println("   data=          " + data);
      System.out.println("   shiftTable=    " + shiftTable);
      System.out.println("   wrapConvert=   " + wrapConvert);
      System.out.println("   data2User=     " + data2User);
      System.out.println("   errorRange=    " + errorRange);
    }

    // Any missing input leaves the assignment table exactly as it was.
    if (
      null == data || !(data instanceof PeakPick) ||
      null == shiftTable ||
      null == data2User  ||
      errorRange < 0.
    ) return;

    PeakPick peak = (PeakPick) data;
    peak.setWrapConvert(axis, wrapConvert);
    CompositeTable assignTable =
      (CompositeTable) peak.getAutoAssignment(assignerIndx)
    ;
    if (null == assignTable) return;
    Table oldValue = assignTable.get(axisName); 
    ObjectTable results = new ObjectTable();
    // Returns before any change, so an absent or empty column is left in place.
    if (null == oldValue || 0 == oldValue.size()) return;
    if (debugLevel >= 20) System.out.println(" *** ShiftFilter **");
    double     position = peak.getPosition().doubleValue(axis);
    // The peak position is in data units and shifts are in ppm, so it is converted before
    // comparing.
    double positionInPPM = data2User.convertValue(position);
    if (debugLevel >= 20) {
      System.out.println(
          "   position +/- error     "
        + axisName + " (" + axis + ") is " + positionInPPM + "  +/- " + errorRange
      );
    }
    Row  row = null;
    Atom atom = null;
    Iterator rowIter = assignTable.iterator(axisName);
    while (rowIter.hasNext()) {
      row  = (Row) rowIter.next();
      atom = (Atom ) (row.get(axisName));
      if (passesFilter(atom, positionInPPM)) results.add(row);
    }
    // The axis column is replaced by a table holding only the rows that passed. If none pass, an
    // empty table is added.
    assignTable.remove(axisName);
    assignTable.add(results);

    if (debugLevel >= 20) {
      System.out.println("  *** oldValue.size()= " + oldValue.size());
      System.out.println("  *** results.size()=  " + results.size());
      System.out.println();
    }
  }

  /**
  * set the value of shiftTable
  * 
  * @param value
  *    to assign to shiftTable
  * @see gov.nih.dgarrett.nmr.assignment.ShiftTable
  */
  public
  void
  setShiftTable(ShiftTable value) {
    shiftTable = value;
  }

  /**
  * return the value of shiftTable
  * 
  * @return 
  *    the value of shiftTable
  * @see gov.nih.dgarrett.nmr.assignment.ShiftTable
  */
  public
  ShiftTable
  getShiftTable() {
    return shiftTable;
  }

  /**
  * set the value of errorRange
  * 
  * @param value
  *    to assign to errorRange
  */
  public
  void
  setErrorRange(double value) {
    errorRange = value;
  }

  /**
  * return the value of errorRange
  * 
  * @return 
  *    the value of errorRange
  */
  public
  double
  getErrorRange() {
    return errorRange;
  }

  /**
  * set the value of axisName
  * 
  * @param value
  *    to assign to axisName
  */
  public
  void
  setAxisName(String value) {
    axisName = value;
  }

  /**
  * return the value of axisName
  * 
  * @return 
  *    the value of axisName
  */
  public
  String
  getAxisName() {
    return axisName;
  }

  /**
  * set the value of axis
  * 
  * @param value
  *    to assign to axis
  */
  public
  void
  setAxis(int value) {
    axis = value;
  }

  /**
  * return the value of axis
  * 
  * @return 
  *    the value of axis
  */
  public
  int
  getAxis() {
    return axis;
  }

  /**
  * set the value of wrapConvert
  * 
  * @param value
  *    to assign to wrapConvert
  */
  public
  void
  setWrapConvert(WrapConvert value) {
    wrapConvert = value;
  }

  /**
  * return the value of wrapConvert
  * 
  * @return 
  *    the value of wrapConvert
  */
  public
  WrapConvert
  getWrapConvert() {
    return wrapConvert;
  }

  /**
  * set the value of data2User
  * 
  * @param value
  *    to assign to data2User
  */
  public
  void
  setData2User(AbstractConvert value) {
    data2User = value;
  }

  /**
  * return the value of data2User
  * 
  * @return 
  *    the value of data2User
  */
  public
  AbstractConvert
  getData2User() {
    return data2User;
  }
}
