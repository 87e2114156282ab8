/*
 * Searches for symmetry-related extrema of an observed position. Axes that were not observed are
 * narrowed to windows around chemical shifts already assigned to the row's atoms. Results whose
 * intensity sign disagrees with an expected sign are then dropped. findSymmetry drives the
 * sequence: it sets ranges from the observed position, clears the unobserved ranges and rebuilds
 * them from the shift table, runs the inherited range search, and prunes its results by sign. The
 * range set, axis maps, deviations and results it uses are inherited state shared with the parent
 * locator.
 */
package gov.nih.dgarrett.nmr.assignment;

import gov.nih.dgarrett.jecand.matrix.ExpectedSign;
import gov.nih.dgarrett.jecand.matrix.ExtremaPoint;
import gov.nih.dgarrett.jecand.matrix.PositionSymmetryLocator;
import gov.nih.dgarrett.jecand.matrix.SymmetryLocator;
import gov.nih.dgarrett.jecand.molecule.Atom;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.HashMap;
import java.util.Iterator;

public class AssignedSymmetryLocator extends PositionSymmetryLocator
                                     implements SymmetryLocator, WithDebugLevel
                                     
{
/**  Locate symmetry matches, but instead of constraining symmetry matches to only
*    the same boundaries as the observed position, constrain future symmetry matches
*    within tolerance of prior assignemnets.
*/
  protected ShiftTable   shiftTable   = null;

  /**
   * Sign filtering takes effect only once an ExpectedSign is also set, since isUseExpectedSign
   * requires both.
   */
  protected boolean      useExpectedSign = true;
  protected ExpectedSign expectedSign = null;

// Methods, public

  public boolean unobservedAreAssigned( Row row )
  {
    // A missing table, row, range set or axis map, or fewer than two symmetry axes, answers false
    // rather than assuming the atoms are assigned.
    if (    ( null == shiftTable )
         || ( null == row )
         || ( null == rangesForAssign )
         || ( axisInSymmetry.size() < 2 )
         || ( null == observedAxisMap )
       )
    { return false;
    }

    boolean allAreAssigned = true;
    String  obsAxisName = null;
    Iterator iter = axisInSymmetry.keySet().iterator();
    while ( iter.hasNext() && allAreAssigned )
    { obsAxisName = (String)iter.next();
      // An axis index of -99 marks an axis absent from the observed data, and only those axes are
      // checked. A column the row lacks does not count as unassigned, and the loop stops at the
      // first atom with no shift.
      int obsAxis = observedRefParams.getAxis( obsAxisName );

      // if NOT observed then compare to assigment
      if ( obsAxis == -99 )
      { if ( row.containsColumn( obsAxisName ) )
        { Atom atom = (Atom)row.get( obsAxisName );
          Shift shift = shiftTable.getShift( atom.getId() );

          if ( null == shift )
          { allAreAssigned = false;
          }
        }
      }
    }

    return allAreAssigned;
  }

  public void updateUnobservedPosition( Row row )
  {
    if (   ( null == shiftTable )
        || ( null == row ) 
        || ( null == rangesForAssign )
        || ( axisInSymmetry.size() < 2 )
        || ( null == observedAxisMap )
       )
    { return;
    }

    if ( debugLevel >= 30 )
    { System.out.println( "AssignedSymmetryLocator.updateUnobservedPosition" );
      System.out.println( "   maxDeviation:   " + maxDeviation );
    }

    String axisName = null;
    String obsAxisName = null;
    Iterator iter = axisInSymmetry.keySet().iterator();
    while ( iter.hasNext() )
    { obsAxisName = (String)iter.next();
      int obsAxis = observedRefParams.getAxis( obsAxisName );
      // For each unobserved axis whose atom has a shift, the ppm is converted to data points on
      // the matching extrema axis, and a window of plus or minus maxDeviation is added. For
      // example, a shift that converts to point 120 with a deviation of 3 adds 117 to 123. Atoms
      // without a shift add no window.
      if ( obsAxis == -99 )
      { if ( row.containsColumn( obsAxisName ) )
        { axisName = (String)axisInSymmetry.get( obsAxisName );
          int axis = extremaRefParams.getAxis( axisName );

          AbstractConvert cnvrt = extremaRefParams.getUser2Data( axis );

          Atom atom = (Atom)row.get( obsAxisName );
          Shift shift = shiftTable.getShift( atom.getId() );
          if ( null != shift )
          { double symPoint = cnvrt.convertValue( shift.getPpm() );

            double min = symPoint - maxDeviation[ axis ];
            double max = symPoint + maxDeviation[ axis ];
            addRangeForAssign( axis, min, max );
          }
        }
      }
    }
  }

  public void filterSymmetryBySign( Row row )
  {
    if ( debugLevel >= 30 )
    { System.out.println( "AssignedSymmetryLocator.filterSymmetryBySign:" );
      System.out.println( "   row is " + row );
      System.out.println( "   isUseExpectedSign " + isUseExpectedSign() );
      System.out.println( "   results.size() " + results.size() );
    }

    if (   ( null == row ) || ( ! isUseExpectedSign() )
        || ( null == results ) || ( results.size() == 0 ) 
       )
    { return;
    }

    // Maps each symmetry axis name to the row's value for its observed axis, which is the form
    // findSign is given.
    HashMap symmetryAssign = new HashMap( row.width() );
    String obsAxisName = null;
    String symAxisName = null;
    Iterator iter = axisInSymmetry.keySet().iterator();
    while ( iter.hasNext() )
    { obsAxisName = (String)iter.next();
      symAxisName = (String)axisInSymmetry.get( obsAxisName );
      if ( row.containsColumn( obsAxisName ) )
      { symmetryAssign.put( symAxisName, row.get( obsAxisName ) );
      }
    }

    // The isUseExpectedSign check above ensures expectedSign is non-null here. A sign of zero or
    // less means a negative peak is expected.
    boolean expectPositive = ( expectedSign.findSign( symmetryAssign ) > 0 );

    if ( debugLevel >= 30 )
    { System.out.println( "   symmetryAssign is " + symmetryAssign );
      System.out.println( "   expectPositive is " + expectPositive );
    }

    int count = 0;
    ExtremaPoint extrema;
    boolean foundPositive;
    iter = results.values().iterator();
    while ( iter.hasNext() )
    { extrema = (ExtremaPoint)iter.next();
      // Zero intensity counts as positive, so with a positive expectation an extremum of -5 is
      // removed. Removal goes through the iterator so the results map can change during the loop.
      foundPositive = ( extrema.getIntensity() >= 0 );
      if (  foundPositive != expectPositive )
      { count++;
        iter.remove();
      }
    }

    if ( debugLevel >= 30 )
    { System.out.println( "   count Removed " + count );
      System.out.println( "   results.size() " + results.size() );
    }
  }

  public void findSymmetry( Row row, IData1D observedPosition )
  {
    if ( debugLevel >= 30 )
    { System.out.println( "AssignedSymmetryLocator.findSymmetry:" );
      System.out.println( "   row is " + row );
    }

    // With no observed position nothing is searched, and earlier results stay as they were.
    if ( null == observedPosition )
    { return;
    }

if ( debugLevel >= 30 )
{ System.out.println( "   Just before initPositionRange" );
}

    // The order matters: the ranges must be rebuilt before the search, and the sign filter can
    // only prune results the search has just produced.
    initPositionRange( observedPosition );
    clearUnobservedRange();
    updateUnobservedPosition( row );
    findSymmetry( rangesForAssign );
    filterSymmetryBySign( row );
  }

  public void setShiftTable( ShiftTable value )
  { shiftTable = value;
  }

  public ShiftTable getShiftTable( )
  { return shiftTable;
  }

  public boolean isUseExpectedSign( )
  { return ( ( expectedSign != null ) && useExpectedSign );
  }

  public void setUseExpectedSign( boolean value )
  { useExpectedSign = value;
  }

  public void setExpectedSign( ExpectedSign value )
  { expectedSign = value;
  }

  public ExpectedSign getExpectedSign( )
  { return expectedSign;
  }

}
