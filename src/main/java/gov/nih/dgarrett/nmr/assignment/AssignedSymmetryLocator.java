/*
 * Narrows a symmetry-peak search using assigned chemical shifts. findSymmetry sets the ranges from
 * the observed position, clears the unobserved ranges, and then, for every symmetry axis that is
 * not observed, adds a window around the assigned shift of the row's atom. It then runs the
 * inherited range search and drops found extrema whose intensity sign disagrees with the sign
 * predicted by expectedSign. The inherited range map, axis map and results map are shared by these
 * steps, so they must run in that order.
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
		implements SymmetryLocator, WithDebugLevel {

  /**
   * Without a shift table, unobservedAreAssigned returns false and updateUnobservedPosition adds
   * no ranges.
   */
  protected ShiftTable shiftTable=null;
  protected boolean useExpectedSign=true;
	protected ExpectedSign expectedSign=null;
	/**
	 * True only if every unobserved symmetry axis present as a row column has an assigned shift;
	 * observed axes and columns the row lacks are skipped. The loop stops at the first missing
	 * shift. Fewer than two symmetry axes gives false.
	 */
	public boolean unobservedAreAssigned(Row row)
	{
    if(null == shiftTable || null == row || null == rangesForAssign 
       || axisInSymmetry.size() < 2 || null == observedAxisMap )
    {
      return false;
    }

		boolean allAreAssigned=true;
		String obsAxisName=null;

		Iterator iter=axisInSymmetry.keySet().iterator();
		int obsAxis;
		while(iter.hasNext() && allAreAssigned)
		{
			obsAxisName=(String)iter.next();
			obsAxis=observedRefParams.getAxis(obsAxisName);
			// -99: the axis is not among the observed axes
			if(obsAxis == -99 && row.containsColumn(obsAxisName))
			{
				Atom atom=(Atom)row.get(obsAxisName);
				Shift shift=shiftTable.getShift(atom.getId());
        if( null == shift )allAreAssigned=false;
			}
		}
		return allAreAssigned;
	}		
	/**
	 * For each unobserved axis whose atom has a shift, converts the ppm to a data point and adds
	 * the range point ± maxDeviation[axis]; e.g. point 310 with deviation 3 adds 307 to 313. Atoms
	 * without a shift get no added range.
	 */
	public void updateUnobservedPosition(Row row)
	{
		if(null == shiftTable || null == row || null == rangesForAssign 
				|| axisInSymmetry.size() < 2 || null == observedAxisMap )
		{
			return;
		}

		if(debugLevel >= 30)
		{
			System.out.println("AssignedSymmetryLocator.updateUnobservedPosition");
			System.out.println("   maxDeviation:   " + maxDeviation);
			System.out.println(String.format("   %3s  %3s   %8s  %6s %6s", "Obs", "Axs", "Obs-PPM", "MinPnt", "MaxPnt"));
		}
		String axisName=null;
		String obsAxisName=null;
		int obsAxis,axis;

		Iterator iter=axisInSymmetry.keySet().iterator();
		while(iter.hasNext())
		{
			obsAxisName=(String)iter.next();
			obsAxis=observedRefParams.getAxis(obsAxisName);
			// -99: the axis is not among the observed axes
			if(obsAxis == -99 && row.containsColumn(obsAxisName))
			{
				axisName=(String)axisInSymmetry.get(obsAxisName);

				axis=extremaRefParams.getAxis(axisName);
				AbstractConvert cnvrt=extremaRefParams.getUser2Data(axis);
				
				Atom atom=(Atom)row.get(obsAxisName);
				Shift shift=shiftTable.getShift(atom.getId());
				if(null != shift)
				{
					double symPoint=cnvrt.convertValue(shift.getPpm());

					double min=symPoint-maxDeviation[axis];
					double max=symPoint+maxDeviation[axis];
					addRangeForAssign(axis,min,max);

					if(debugLevel >= 40)
					{
					  
						System.out.println(String.format("   %3d  %3d   %8.4f  %6.2f %6.2f",
								obsAxis, axis,shift.getPpm(),
								min, max));
						System.out.println("      cnvrt is " + cnvrt);
					}
				}
			}
		}
	}			
	/**
	 * Maps each symmetry axis name to the row's value for its observed axis and asks expectedSign
	 * for the sign. A result above zero means a positive peak is expected; zero intensity counts
	 * as positive. Extrema with the other sign are removed through the iterator, which keeps the
	 * loop over results valid.
	 */
	public void filterSymmetryBySign(Row row)
	{
    if(debugLevel >= 30)
    {
			System.out.println("AssignedSymmetryLocator.filterSymmetryBySign:");
			System.out.println("   row is " + row);
      System.out.println("   isUseExpectedSign " + isUseExpectedSign());
      System.out.println("   results.size() " + results.size());
    }		
    // Skipped when there is no sign source, the flag is off or there are no results.
    if(null == row || ! isUseExpectedSign() || null == results || results.size() == 0 )return;

		HashMap symmetryAssign=new HashMap(row.width());
		String obsAxisName=null;
    String symAxisName=null;

		Iterator iter=axisInSymmetry.keySet().iterator();
		while(iter.hasNext())
		{
			obsAxisName=(String)iter.next();
      symAxisName=(String)axisInSymmetry.get(obsAxisName);
      if(row.containsColumn(obsAxisName))
			{				
				symmetryAssign.put(symAxisName,row.get(obsAxisName));
			}
		}

		boolean foundPositive;
		boolean expectPositive= (expectedSign.findSign(symmetryAssign) > 0);

    if(debugLevel >= 30)
    {
      System.out.println("   symmetryAssign is " + symmetryAssign);
      System.out.println("   expectPositive is " + expectPositive);
    }		
		
    int count=0;
		iter=results.values().iterator();
		ExtremaPoint extrema;
		while(iter.hasNext())
		{
      extrema=(ExtremaPoint)iter.next();
      foundPositive=extrema.getIntensity() >= 0.0;
      if(foundPositive != expectPositive)
      {
        count++;                           
				iter.remove();
      }
		}
    if(debugLevel >= 30)
    {
      System.out.println("   count Removed " + count);
      System.out.println("   results.size() " + results.size());
    }		
		
	}	
	
	/**
	 * Order matters: the unobserved ranges are cleared before new ones are added, the search reads
	 * the finished ranges, and the sign filter works on the search results.
	 */
	public void findSymmetry(Row row, IData1D observedPosition)
	{
		if(debugLevel >= 30)
		{
			System.out.println("AssignedSymmetryLocator.findSymmetry:");
			System.out.println("   row is " + row );
		}
		// Returns before touching the ranges or the results.
		if(null == observedPosition)return;		

		if(debugLevel >= 30)
		{
			System.out.println("   Just before initPositionRange");
		}		
		
		initPositionRange(observedPosition);
		clearUnobservedRange();
		updateUnobservedPosition(row);
		findSymmetry(rangesForAssign);
		filterSymmetryBySign(row);
	}
	
	public void setShiftTable(ShiftTable value)
	{
		shiftTable=value;
	}
  public ShiftTable getShiftTable()
  {
    return shiftTable;
  }
  /**
   * Sign filtering needs both an ExpectedSign and the flag, which starts as true.
   */
  public boolean isUseExpectedSign()
  {
    return ((expectedSign != null) && useExpectedSign);
  }
  public void setUseExpectedSign(boolean value)
  {
    useExpectedSign=value;
  }
	public void setExpectedSign(ExpectedSign value)
	{
		expectedSign=value;
	}
  public ExpectedSign getExpectedSign()
  {
    return expectedSign;
  }
}
