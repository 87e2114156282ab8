package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.NullColumn;
import gov.nih.dgarrett.jecand.table.ObjectColumn;
import gov.nih.dgarrett.jecand.utility.ObjectFactory;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.WrappedSelector;
import gov.nih.dgarrett.nmr.assignment.WrappedShifts;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Set;

/**
 * Gets the atoms whose chemical shifts match the peak
 * position on one axis within an error range.
 **/
public class AtomsFromShift extends AbstractAssignerLink implements
                         ChainableAction, AxisConstants {

  /*************************/
  /***  Instance Fields  ***/
  /*************************/

  /** Shift table  **/
  protected ShiftTable shiftTable = null;
  
  /** Associated axis  **/
  protected int axis = UNDEFINED;
  
  /** Associated wrapped selector for shifts **/
  protected WrappedSelector wrappedSelector = null;
  
  /** Associated data to user conversion **/
  protected AbstractConvert data2User = null;
  
  /** Range of error (+/-)**/
  protected double errorRange = -10;
  
  
  /*****************************/
  /**** Constructors        ****/
  /*****************************/
  
  /***********************/
  /**  AtomsFromShift()  **/
  /***********************/
  /**Default constructor**/
  public AtomsFromShift() {
    super();
  }
  
  /***********************/
  /**  AtomsFromShift(ActionChain value)  **/
  /***********************/
  public AtomsFromShift(ActionChain value) {
    super(value);
  }
  
  /***********************/
  /**  AtomsFromShift(String name)  **/
  /***********************/
  public AtomsFromShift(String name) {
    super(name);
  }
  
  /***********************/
  /**  AtomsFromShift(String name, ActionChain value)  **/
  /***********************/
  public AtomsFromShift(String name, ActionChain value) {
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
    // Uses the selector's name when a selector is set, otherwise the numeric axis.
    String axisName = null;
    if( null != wrappedSelector ) {
      axisName = wrappedSelector.getName();
    } else {
      axisName = String.valueOf(axis);
    }
    return String.format(toStringFormat, 
      "AtomsFromShift", axisName);
  }
 
  /***********************/
  /**  extractStateData(ActionEvent ae)  **/
  /***********************/
  public Object extractStateData(ActionEvent ae) {
    return ae.getSource();
  }
  
  /***********************/
  /**  linkActionPerformed(Object data)  **/
  /***********************/
  /**
   * Collect set of atoms with matching chemical shifts within a range.
   * Then add it to the assigner column.
   **/
  public void linkActionPerformed(Object data) {
    if( debugLevel >= 30) {
      System.out.println("AtomsFromShift.linkActionPerformed: At Top");
      System.out.println("   data is a          " + ObjectFactory.className(data));
      if( null != data && data instanceof PeakPick) {
        System.out.printf("   projectName:        " + ((PeakPick)data).getProjectName());
        System.out.printf("   Peak ID:            " + ((PeakPick)data).getID());
      }
      System.out.println("   assignerIndx:      " + assignerIndx);
      System.out.println("   shiftTable:        " + shiftTable);
      System.out.println("   wrappedSelector:   " + wrappedSelector);
      System.out.println("   data2User:         " + data2User);
      System.out.println("   errorRange:        " + errorRange);
    }
    
    // Check state
    if( null == data || !(data instanceof PeakPick)) {
      return;
    }
    if( null == shiftTable ||         // Can't process unless table and
        null == wrappedSelector ||    //   selectors exist
        null == data2User ) {
      return;
    }
    
    WrappedShifts wrappedShifts = null;
    
    // Get error range if neccessary.
    if( errorRange < 0 ) {
      // Use errorRange in from the wrapped shift
      wrappedShifts = shiftTable.getWrappedShifts(wrappedSelector);
      errorRange = wrappedShifts.getMaxErrorRange();
    } 

    // Get peak and user position
    PeakPick peak = (PeakPick)data;
    // The wrap conversion for this axis comes from the selector on every call, before the peak
    // position is read.
    peak.setWrapConvert(axis, wrappedSelector.getWrapConvert());
    String columnName = wrappedSelector.getName();

    // Get old assignTable
    CompositeTable assignTable = (CompositeTable)peak.getAutoAssignment(assignerIndx);
    // A peak without an assignment table gets a new one here, so this link can be the first in a
    // chain.
    if( null == assignTable ) {
      assignTable = new CompositeTable();
      peak.setAutoAssignment(assignerIndx, assignTable);
    }

    // Remove column with the same name if present
    assignTable.remove(columnName);

    // Add null column and return if filter is turned off.
    if( !filterOn ) {
      // With the filter off, the column is still added but holds no atoms.
      addNullColumn(assignTable, null, columnName);    
      return;
    }
    
    // Filter is turned on; get peak position in ppm
    double position = peak.getPosition().doubleValue(axis);
    // The peak position is converted from data units to ppm. errorRange must be in the same ppm
    // units.
    double positionInPPM = data2User.convertValue(position);
    
    if( debugLevel >= 30) {      
      System.out.println( "   position +/- error     " + columnName + " (" + axis +") is " +
                           positionInPPM + "  +/- " + errorRange );
    }

    long lapTime = 0;
    long startTime = 0;
    long elapsedTime = 0;
    if( debugLevel >= 90) {
      System.out.println();
      System.out.println(" Axis |------------Time (mS)---------|");
      System.out.println("       getWrapped  getAtoms   Total");
    }

        
    Set atomsInRange = null;
    
    if( debugLevel >= 90) {
      startTime = System.currentTimeMillis();
      System.out.print("  " + columnName);
    } // end if
      // The shifts are fetched here even if they were fetched above, because the fetch above only
      // runs while errorRange is negative.
      wrappedShifts = shiftTable.getWrappedShifts(wrappedSelector);
    if( debugLevel >= 90) {
      lapTime = System.currentTimeMillis();
      elapsedTime = lapTime - startTime;
      System.out.print("    " + elapsedTime);
    } // end if

    // Get the set of atoms in range
    atomsInRange = wrappedShifts.getAtomsInRange(positionInPPM, errorRange);
    
    if( debugLevel >= 90) {
      elapsedTime = System.currentTimeMillis() - lapTime;
      System.out.print("  " + elapsedTime);
    } // end if
    
    if( debugLevel >= 30) {      
      System.out.println( "   # Shifts Found / Total " + columnName + " (" + axis +") is " +
                          atomsInRange.size() + " / " + wrappedShifts.size() );
    } // end if
    
    // Add atoms to table
    if( atomsInRange.size() == 0 ) {
      // An empty match still adds a column under this name, as a NullColumn, so later links find
      // the column present.
      assignTable.add( new NullColumn(columnName) );
    } else {
      assignTable.add( new ObjectColumn(columnName, atomsInRange.toArray()) );
    } 
    
    if( debugLevel >= 90) {
      elapsedTime = System.currentTimeMillis() - startTime;
      System.out.println("  " + elapsedTime);
    } // end if
  }
  
  /***********************/
  /**  setShiftTable(ShiftTable value)  **/
  /***********************/
  public void setShiftTable(ShiftTable value) {
    shiftTable = value;
  }
  
  /***********************/
  /**  getShiftTable()  **/
  /***********************/
  public ShiftTable getShiftTable() {
    return shiftTable;
  }
  
  /***********************/
  /**  setErrorRange(double value)  **/
  /***********************/
  public void setErrorRange(double value) {
    errorRange = value;
  }
  
  /***********************/
  /**  getErrorRange()  **/
  /***********************/
  public double getErrorRange() {
    return errorRange;
  }
  
  /***********************/
  /**  setAxis(int value)  **/
  /***********************/
  public void setAxis(int value) {
    axis = value;
  }
  
  /***********************/
  /**  getAxis()  **/
  /***********************/
  public int getAxis() {
    return axis;
  }
  
  /***********************/
  /**  setWrappedSelector(WrappedSelector value)  **/
  /***********************/
  public void setWrappedSelector(WrappedSelector value) {
    wrappedSelector = value;
  }
  
  /***********************/
  /**  getWrappedSelector()  **/
  /***********************/
  public WrappedSelector getWrappedSelector() {
    return wrappedSelector;
  }
  
  /***********************/
  /**  setData2User(AbstractConvert value)  **/
  /***********************/
  public void setData2User(AbstractConvert value) {
    data2User = value;
  }
  
  /***********************/
  /**  getData2User()  **/
  /***********************/
  public AbstractConvert getData2User() {
    return data2User;
  }

  /***********************/
  /**  setFilterOn(boolean value)  **/
  /***********************/
  public void setFilterOn(boolean value) {
    filterOn = value;
  }
 
} // end class
