package gov.nih.dgarrett.nmr.assignment.actions;

import gov.nih.dgarrett.jecand.actions.AbstractAssignerLink;
import gov.nih.dgarrett.jecand.actions.ActionChain;
import gov.nih.dgarrett.jecand.actions.ChainableAction;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.table.CompositeTable;
import gov.nih.dgarrett.jecand.table.NullColumn;
import gov.nih.dgarrett.jecand.table.ObjectColumn;
import gov.nih.dgarrett.nmr.assignment.ShiftTable;
import gov.nih.dgarrett.nmr.assignment.WrappedSelector;
import gov.nih.dgarrett.nmr.assignment.WrappedShifts;
import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.awt.event.ActionEvent;
import java.util.Set;

/**
 * Gets the atoms whose chemical shifts match the peak
 * position on each axis within an error range.
 **/
public class AtomsFromShiftTable extends AbstractAssignerLink implements
                         ChainableAction, AxisConstants {

  /*************************/
  /***  Instance Fields  ***/
  /*************************/

  /** Shift table  **/
  protected ShiftTable shiftTable = null;
  
  /** Associated wrapped selector for shifts **/
  protected WrappedSelector[] wrappedSelector = null;
  
  /** Associated data to user conversion **/
  protected AbstractConvert[] data2User = null;
  
  /** Range of error (+/-). If set to null uses value from wrappedShifts Object **/
  protected double[] errorRange = null;
  
  
  /*****************************/
  /**** Constructors        ****/
  /*****************************/
  
  /***********************/
  /**  AtomsFromShiftTable()  **/
  /***********************/
  /**Default constructor**/
  public AtomsFromShiftTable() {
    super();
  }
  
  /***********************/
  /**  AtomsFromShiftTable(ActionChain value)  **/
  /***********************/
  public AtomsFromShiftTable(ActionChain value) {
    super(value);
  }
  
  /***********************/
  /**  AtomsFromShiftTable(String name)  **/
  /***********************/
  public AtomsFromShiftTable(String name) {
    super(name);
  }
  
  /***********************/
  /**  AtomsFromShiftTable(String name, ActionChain value)  **/
  /***********************/
  public AtomsFromShiftTable(String name, ActionChain value) {
    super(name, value);
  }
  
  /*****************************/
  /**** Member Functions    ****/
  /*****************************/
 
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
      System.out.println("AtomsFromShiftTable.linkActionPerformed: At Top");
      System.out.println("   data=              " + data);
      System.out.println("   shiftTable=        " + shiftTable);
      System.out.println("   wrappedSelector=   " + wrappedSelector);
      System.out.println("   data2User=         " + data2User);
      System.out.println("   errorRange=        " + errorRange);
    }
    
    if( null == data || !(data instanceof PeakPick)) {
      return;
    }
    if( null == shiftTable ||         // Can't process unless table and
        null == wrappedSelector ||    //   selectors exist
        null == data2User ) {
      return;
    }
    
    // The number of axes comes from the selector array. errorRange and data2User are indexed by
    // the same axis.
    int dimCount = wrappedSelector.length;
    WrappedShifts wrappedShifts = null;
    
    // Error range
    if( null == errorRange ) {
      errorRange = new double[dimCount];
      for( int axis = 0; axis < dimCount; axis++) {
        wrappedShifts = shiftTable.getWrappedShifts(wrappedSelector[axis]);
        errorRange[axis] = wrappedShifts.getMaxErrorRange();
        if( debugLevel >= 30) {
          System.out.println("   errorRange["+axis+"]= " + errorRange[axis]);
        }
      } // end for
    } // end if
            
    if( debugLevel >= 30) {
      System.out.println("   dimCount=          " + dimCount);
      System.out.println("   wrappedSelector.length=   " + wrappedSelector.length);
      System.out.println("   errorRange.length= " + errorRange.length);
    }

    // Check array lengths
    if( errorRange.length != dimCount || wrappedSelector.length != dimCount ) {
      return;
    }

    double peakInPPM = 0;

    // Generate a set of columns, one for each dimension, add them to assigner
    PeakPick peak = (PeakPick)data;
    IData1D position = peak.getPosition();
    // A fresh table replaces any previous assignment at assignerIndx. Columns from earlier links
    // at that index are dropped, not merged.
    CompositeTable assignTable = new CompositeTable();
    peak.setAutoAssignment(assignerIndx, assignTable);

    long lapTime = 0;
    long startTime = 0;
    long elapsedTime = 0;
    // Timing rows print at debugLevel 10 or above, one line per axis.
    if( debugLevel >= 10) {
      System.out.println();
      System.out.println(" Axis |------------Time (mS)---------|");
      System.out.println("       getWrapped  getAtoms   Total");
    }
        
    Set atomsInRange = null;
    
    // Axis i pairs selector i, converter i, errorRange i and position coordinate i, and adds one
    // column named after selector i.
    for( int axis = 0; axis < dimCount; axis++ ) {
      peak.setWrapConvert(axis, wrappedSelector[axis].getWrapConvert());
      if( debugLevel >= 10) {
        startTime = System.currentTimeMillis();
        System.out.print("  " + wrappedSelector[axis].getName());
      } // end if
      wrappedShifts = shiftTable.getWrappedShifts(wrappedSelector[axis]);
      if( debugLevel >= 10) {
        lapTime = System.currentTimeMillis();
        elapsedTime = lapTime - startTime;
        System.out.print("    " + elapsedTime);
      } // end if

      // Convert peak position to ppm and get the set of atoms in range
      peakInPPM = data2User[axis].convertValue(position.doubleValue(axis));
      if( debugLevel >= 30) {      
        System.out.println( "   position +/- error     " + wrappedSelector[axis].getName() + " (" + axis +") is " +
                             peakInPPM + "  +/- " + errorRange[axis] );
      } // end if
      atomsInRange = wrappedShifts.getAtomsInRange(peakInPPM, errorRange[axis]);
      if( debugLevel >= 10) {
        elapsedTime = System.currentTimeMillis() - lapTime;
        System.out.print("  " + elapsedTime);
      } // end if
      if( debugLevel >= 30) {      
        System.out.println( "   # Shifts Found / Total " + wrappedSelector[axis].getName() + " (" + axis +") is " +
                            atomsInRange.size() + " / " + wrappedShifts.size() );
      } // end if

      // Add atoms to table
      if( atomsInRange.size() == 0 ) {
        // An axis with no matches still gets a column, as a NullColumn, so the table has one
        // column per axis.
        assignTable.add( new NullColumn(wrappedSelector[axis].getName()) );
      } else {
        assignTable.add( new ObjectColumn(wrappedSelector[axis].getName(), atomsInRange.toArray()) );
      } 
      
      if( debugLevel >= 10) {
        elapsedTime = System.currentTimeMillis() - startTime;
        System.out.println("  " + elapsedTime);
      } // end if
      
    } // end for
  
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
  /**  setErrorRange(double[] value)  **/
  /***********************/
  public void setErrorRange(double[] value) {
    // The array is stored as given, so later changes to the caller's array are seen here. Passing
    // null makes the next run compute the ranges from the shift table.
    errorRange = value;
  }

  /***********************/
  /**  setErrorRange(int axis, double value)  **/
  /***********************/
  public void setErrorRange(int axis, double value) {
    // Check if errorRange exists
    if( null == errorRange ) {
      // The per-axis setter needs the whole array to exist already and never grows it. For
      // example, with a length-3 array, axis 3 throws.
      throw new NullPointerException("on errorRange with axis: " + axis);
    } // end if
    // Check index in range
    if( axis < 0 || axis >= errorRange.length ) {
     throw new ArrayIndexOutOfBoundsException("on errorRange with axis: " + axis);
    } // end if
    errorRange[axis] = value;
  }
  
  /***********************/
  /**  getErrorRange()[]  **/
  /***********************/
  public double[] getErrorRange() {
    // This returns the field itself, which stays null until it is set or filled by a run.
    return errorRange;
  }
  
  /***********************/
  /**  getErrorRange(int axis)  **/
  /***********************/
  public double getErrorRange(int axis) {
    // Check if errorRange exists
    if( null == errorRange ) {
      throw new NullPointerException("on errorRange with axis: " + axis);
    } // end if
    // Check index in range
    if( axis < 0 || axis >= errorRange.length ) {
     throw new ArrayIndexOutOfBoundsException("on errorRange with axis: " + axis);
    } // end if
    return errorRange[axis];
  }
  
  /***********************/
  /**  setWrappedSelector(WrappedSelector[] value)  **/
  /***********************/
  public void setWrappedSelector(WrappedSelector[] value) {
    // The array is stored as given. Its length sets how many axes a run processes.
    wrappedSelector = value;
  }
  
  /***********************/
  /**  setWrappedSelector(int axis, WrappedSelector value)  **/
  /***********************/
  public void setWrappedSelector(int axis, WrappedSelector value) {
    // Check if wrappedSelector exists
    if( null == wrappedSelector ) {
      // A single selector can only replace an entry in an existing array, within its current
      // length.
      throw new NullPointerException("on wrappedSelector with axis: " + axis);
    } // end if
    // Check index in range
    if( axis < 0 || axis >= wrappedSelector.length ) {
     throw new ArrayIndexOutOfBoundsException("on wrappedSelector with axis: " + axis);
    } // end if
    wrappedSelector[axis] = value;
  }
  
  /***********************/
  /**  getWrappedSelector()[]  **/
  /***********************/
  public WrappedSelector[] getWrappedSelector() {
    return wrappedSelector;
  }
  
  /***********************/
  /**  getWrappedSelector(int axis)  **/
  /***********************/
  public WrappedSelector getWrappedSelector(int axis) {
    // Check if wrappedSelector exists
    if( null == wrappedSelector ) {
      throw new NullPointerException("on wrappedSelector with axis: " + axis);
    } // end if
    // Check index in range
    if( axis < 0 || axis >= wrappedSelector.length ) {
     throw new ArrayIndexOutOfBoundsException("on wrappedSelector with axis: " + axis);
    } // end if
    return wrappedSelector[axis];
  }
  
  /***********************/
  /**  setData2User(AbstractConvert[] value)  **/
  /***********************/
  public void setData2User(AbstractConvert[] value) {
    // The array must have at least as many entries as there are selectors, because each axis reads
    // data2User at its own index.
    data2User = value;
  }

  /***********************/
  /**  setData2User(int axis, AbstractConvert value)  **/
  /***********************/
  public void setData2User(int axis, AbstractConvert value) {
    // Check if data2User exists
    if( null == data2User ) {
      // A single converter can only replace an entry in an existing array, within its current
      // length.
      throw new NullPointerException("on data2User with axis: " + axis);
    } // end if
    // Check index in range
    if( axis < 0 || axis >= data2User.length ) {
     throw new ArrayIndexOutOfBoundsException("on data2User with axis: " + axis);
    } // end if
    data2User[axis] = value;
  }
  
  /***********************/
  /**  getData2User()[]  **/
  /***********************/
  public AbstractConvert[] getData2User() {
    return data2User;
  }
  
  /***********************/
  /**  getData2User(int axis)  **/
  /***********************/
  public AbstractConvert getData2User(int axis) {
    // Check if data2User exists
    if( null == data2User ) {
      throw new NullPointerException("on data2User with axis: " + axis);
    } // end if
    // Check index in range
    if( axis < 0 || axis >= data2User.length ) {
     throw new ArrayIndexOutOfBoundsException("on data2User with axis: " + axis);
    } // end if
    return data2User[axis];
  }

} // end class
