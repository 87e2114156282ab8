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
 * Chain link that trims a peak's auto-assignment on one axis to atoms whose shift lies within
 * errorRange ppm of the peak position. Atoms with no shift in the table are kept.
 */
public class AllowMissingShiftFilter extends AbstractAssignerLink
                          implements ChainableAction, AxisConstants
  {

  protected ShiftTable shiftTable = null;
  protected String axisName = null;
  protected int axis = UNDEFINED;
  protected WrapConvert wrapConvert = null;
  protected AbstractConvert data2User = null;  
  /**
   * The negative default keeps the filter inactive. linkActionPerformed returns early until
   * setErrorRange sets a value of zero or more.
   */
  protected double errorRange = -10.0;

  //========================================================
  /** Constructor for subclasses only 
  */
  public AllowMissingShiftFilter()
    {
    }

  //========================================================
  /** Constructor for use with headOfChain
  @param value The ActionChain where this action is chained
  */
  public AllowMissingShiftFilter(ActionChain value)
    {
    super(value);
    }

  //========================================================
  /** Constructor for use with linkToFollow
  @param name  String used to identify this link to previous 
         links in the chain (may be used to change chain).  
         The name can be any value, set to
         "" if not needed.
  */
  public AllowMissingShiftFilter(String name)
    {
    super(name);
    }

  //========================================================
  /** Constructor
  @param name  String used to identify this link to previous 
         links in the chain (may be used to change chain).  
         The name can be any value, set to
         "" if not needed.
  @param value Should only be null during debug and testing. 
         The ActionChain where this action is chained
  */
  public AllowMissingShiftFilter(String name, ActionChain value)
    {
    super(name, value);
    }


  //========================================================
  public String toString()
    {
    toStringFormat = "%-32s %s";

    return String.format(
           toStringFormat,
         "AllowMissingShiftFilter    ",             
         axisName);
    }

  //========================================================
  public Object extractStateData(ActionEvent ae)
    {
    return ae.getSource();
    }

  //===========================================================
  /**
  Tests if the atom passes the filter, IE if there
  is not a defined shifts or the position is within
  the filter requirement 
        
      assignCandidate is within errorRange of the shift
          or there is no shift for this given atom
          
  @param atom     The atom to use to select the shift to
              be compared to value
  @param positionInPPM   The value in PPM to test for
  @return Returns true if the atom has no shift or its shift
          is within errorRange of positionInPPM; false if the
          atom or shiftTable is null
  */
  public boolean passesFilter(Atom atom, double positionInPPM)
    {
    // A null atom is rejected, whereas a non-null atom with no shift is accepted below.
    if (null == atom || null == shiftTable) return false;

    Shift shift = shiftTable.getShift(atom.getId());

    // If there is no shift, then it automatically passes
    // the filter test
    if (null == shift) return true;

    // The identity default is stored in the field, so it stays in use for later calls.
    if (null == wrapConvert)
        {
        wrapConvert = new IdentityWrapConvert();
        }

    // Now test if the atom to test is within errorRange
    // of the shift (atom)
    double deltaPPM = wrapConvert.delta(positionInPPM, shift.getPpm());
    // The bound is inclusive. With errorRange 0.5, a delta of exactly 0.5 passes and 0.51 does
    // not.
    if (deltaPPM <= errorRange) return true;     
    return false;    
    }  


  //========================================================
  /**
  Filters the auto-assignment of the peak for axisName,
  keeping only the rows whose atom passes the filter.
  <br>
  <br>   
  
  @param data Should be a PeakPick
  */
  public void linkActionPerformed(Object data)
    {

    if (debugLevel >= 30)
        {            
        System.out.println("AllowMissingShiftFilter.linkActionPerformed: At Top");
        System.out.println("   axisName=      " + axisName);                    
        System.out.println("   data=          " + data);  
        System.out.println("   shiftTable=    " + shiftTable);           
        System.out.println("   wrapConvert=   " + wrapConvert);           
        System.out.println("   data2User=     " + data2User);                                                   
        System.out.println("   errorRange=    " + errorRange);                                              
        }
        
        
    // First verify the data and other objects are present    
    if (!(data instanceof PeakPick) 
         || null == shiftTable 
         || null == data2User || errorRange < 0)
        {
        // Leaves the peak untouched unless it is a PeakPick and shiftTable, data2User and a
        // non-negative errorRange are all present.
        return;
        }
    PeakPick peak = (PeakPick) data;
    // This is set on the peak even when there turns out to be no auto-assignment to filter.
    peak.setWrapConvert(axis, wrapConvert);
    // The auto-assignment for this assigner must be a CompositeTable, or the cast throws
    // ClassCastException.
    CompositeTable assignTable 
                       = (CompositeTable) peak.getAutoAssignment(assignerIndx);
    
    // Don't do anything if there is no autoAssignment
    // for this assignerIndx
    if (null == assignTable) return;
    Table oldValue = assignTable.get(axisName);
    
    // Rows that pass the filter
    ObjectTable results = new ObjectTable();
    // An absent or empty table for this axis is left as it is.
    if (null == oldValue || 0 == oldValue.size())
        {
        // Nothing to filter
        return;
        }
    else 
        {
        // Iterate over the old rows and keep the ones
        // that pass the filter
        if (debugLevel >= 20)
            {            
            System.out.println(" *** AllowMissingShiftFilter **");            
            }
            
        double position = peak.getPosition().doubleValue(axis);        
        // The peak position is in data units on the given axis and is converted to ppm so it can
        // be compared with shift values.
        double positionInPPM = data2User.convertValue(position);
        
        if (debugLevel >= 20)
            {
            System.out.println("   position +/- error     " + axisName 
                    + " (" + axis + ") is " + positionInPPM + "  +/- " + errorRange);
                                        
            }
            
        Row row = null;
        Atom atom = null;
        // Each row's atom is read from the axisName column of the composite table.
        Iterator rowIter = assignTable.iterator(axisName);
        while (rowIter.hasNext())
            {
            row = (Row) rowIter.next();
            atom = (Atom) row.get(axisName);
            if (passesFilter(atom, positionInPPM))
                {
                results.add(row);                
                }           
            }

        // Replace the old table for this axis with the
        // filtered rows
        assignTable.remove(axisName);
        assignTable.add(results);
        
        if (debugLevel >= 20)
            {
            System.out.println("  *** oldValue.size()= " + oldValue.size());  
            System.out.println("  *** results.size()=  " + results.size()); 
            System.out.println();                             
            }
        }

    return;
    }

  public void setShiftTable(ShiftTable value)
    {
    shiftTable =  value;
    }

  public ShiftTable getShiftTable()
    {
    return shiftTable;
    }

  public void setErrorRange(double value)
    {
    errorRange =  value;
    }

  public double getErrorRange()
    {
    return errorRange;
    }

  public void setAxisName(String value)
    {
    axisName =  value;
    }

  public String getAxisName()
    {
    return axisName;
    }

  public void setAxis(int value)
    {
    axis =  value;
    }

  public int getAxis()
    {
    return axis;
    }
    
    
  public void setWrapConvert(WrapConvert value)
    {
    wrapConvert =  value;
    }

  public WrapConvert getWrapConvert()
    {
    return wrapConvert;
    }

  public void setData2User(AbstractConvert value)
    {
    data2User =  value;
    }

  public AbstractConvert getData2User()
    {
    return data2User;
    }

  }
