/*
 * Moves a point in a matrix to a nearby local extremum by stepping one cell at a time.
 * optimizePosition rounds the coordinates on the matrix's range axes and converts them to range
 * IDs. If the point lies strictly inside every range, it calls one of two searches, which rewrite
 * that range-ID array in place. The result is then converted back into a copy of the input. With
 * keapSign set, the search climbs toward larger values from a positive start and toward smaller
 * values from a negative start; otherwise it climbs on absolute values.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.ToByte;
import gov.nih.dgarrett.jecand.primitive.ToDouble;
import gov.nih.dgarrett.jecand.primitive.ToFloat;
import gov.nih.dgarrett.jecand.primitive.ToInt;
import gov.nih.dgarrett.jecand.primitive.ToLong;
import gov.nih.dgarrett.jecand.primitive.ToShort;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

public class GradientOptimizedFloat implements OptimizedPoint, WithDebugLevel, AxisConstants
{
    /**
     * Chooses the search in optimizePosition: true follows the sign of the starting value, false
     * climbs on absolute values.
     */
    private boolean keapSign= true;

    /**
     * Trace thresholds: 10 prints the start, 15 each step, 20 each axis candidate, and 30 the
     * input and result of optimizePosition.
     */
    protected int debugLevel= 0;
    
    
    public String toString()
    {
    	return "GradientOptimizedFloat: keapSign= " + keapSign;
    }
    
    /**
     * True when the index on range rid is strictly between 0 and size-1, so that both neighbours
     * exist; for a size of 10 only indexes 1 to 8 qualify.
     */
    private boolean isOptimizable(IMatrixElements volume, int[] pnt, int rid)
    {
	return (pnt[rid] > 0) && (pnt[rid] < (volume.getSizeByRID(rid)-1));
    }


    /**
     * Stops at the first range whose index is on a border; optimizePosition searches only when
     * every range is interior.
     */
    private boolean isOptimizablePnt(IMatrixElements volume, int[] pnt, int rangeCount)
    {
	boolean isOK = true;
	for (int rid= 0; (rid < rangeCount) && isOK; rid++)
	{
	    isOK = isOptimizable(volume, pnt, rid);
	}

	return isOK;
    }


    /**
     * Ties count as extrema because >= is used, so a flat neighbourhood ends the loop in
     * findLocalExtremaAbs.
     */
    private boolean isLocalExtremaAbs(float prevValue[], 
				      float cur, 
				      float nextValue[], 
				      int rangeCount)
    {
	boolean localExtrema= true;
	for (int axis= 0; (axis < rangeCount) && localExtrema; axis++)
	{
	    localExtrema= (cur >= prevValue[axis]) && (cur >= nextValue[axis]);
	}

	return localExtrema;
    }


    /**
     * pnt is changed temporarily and restored before the next axis, because it is the caller's
     * point array. A border axis gets 0, which never exceeds an absolute value, so it never blocks
     * the extremum test.
     */
    private void setAdjacentValuesAbs(float prevValue[], 
				      float nextValue[], 
				      IMatrixElements volume, 
				      int[] pnt, 
				      int rangeCount)
    {
	//- Points on the border get zero neighbours
	for (int axis= 0; axis < rangeCount; axis++)
	{
	    if (isOptimizable(volume, pnt, axis))
	    {
		pnt[axis]--;
		prevValue[axis]= Math.abs(volume.floatValueByRID(pnt));

		pnt[axis] += 2;
		nextValue[axis]= Math.abs(volume.floatValueByRID(pnt));

		pnt[axis]--; //- Restore original point			    
	  }
	  else
	  {
	      prevValue[axis]= 0.0f;
	      nextValue[axis]= 0.0f;
	  }
      }
    }


    /**
     * For each interior axis, picks the larger neighbour, then moves along the single axis whose
     * pick is largest and at least cur; later axes win ties. Example: cur 5, axis 0 neighbours 4
     * and 7, axis 1 neighbours 7 (prev) and 2 (next): both picks are 7, so axis 1 wins and pnt[1]
     * moves down one. The neighbour arrays are then reloaded for the new point.
     */
    private float getNextPoint(IMatrixElements volume, 
			       int[] pnt, 
			       float prevValue[], 
			       float cur, 
			       float nextValue[], 
			       int rangeCount)
    {
	int maxAxis= -1;
	int globalMaxPnt= 0;
	float globalMaxValue= cur;
	int maxPnt= 0;
	float maxValue = 0.0f;

	for (int axis= 0; axis < rangeCount; axis++)
	{
	    if (isOptimizable(volume, pnt, axis))
	    {
		if (nextValue[axis] >= prevValue[axis])
		{
		    maxPnt= pnt[axis] + 1;
		    maxValue= nextValue[axis];
		}
		else
		{
		    maxPnt= pnt[axis] - 1;
		    maxValue= prevValue[axis];
		}

		if (maxValue >= globalMaxValue)
		{
		    maxAxis= axis;
		    globalMaxPnt= maxPnt;
		    globalMaxValue= maxValue;
		}
	    }	    
	}
	
	// No interior axis has a neighbour at least as large as cur, so the point and cur stay as they
	// are.
	if (maxAxis == -1)
	{
	    return cur;
	}
	else
	{
	    cur = Math.abs(globalMaxValue);

	    pnt[maxAxis]= globalMaxPnt;

	    setAdjacentValuesAbs(prevValue, nextValue, volume, pnt, rangeCount);
	}

	return cur;
    }


    /**
     * sgn turns one test into two: with sgn 1, cur must be >= every neighbour; with sgn -1, it
     * must be <= every neighbour. cur keeps the sign of sgn, because each step goes further in
     * that direction, so the 0 given to border axes always passes.
     */
    private boolean isLocalExtrema(float prevValue[], 
				   float cur, 
				   float nextValue[], 
				   float sgn,
				   int rangeCount)
    {
	boolean localExtrema= true;
	for (int axis= 0; (axis < rangeCount) && localExtrema; axis++)
	{
	    localExtrema=   (sgn * (cur-prevValue[axis]) >= 0) 
		         && (sgn * (cur -nextValue[axis]) >= 0);
	}

	return localExtrema;
    }


    private void setAdjacentValues(float prevValue[], 
				   float nextValue[], 
				   IMatrixElements volume, 
				   int[] pnt, 
				   int rangeCount)
    {
	//- Points on the border get zero neighbours
	for (int axis= 0; axis < rangeCount; axis++)
	{
	    if (isOptimizable(volume, pnt, axis))
	    {
		pnt[axis]--;
		prevValue[axis]= volume.floatValueByRID(pnt);

		pnt[axis] += 2;
		nextValue[axis]= volume.floatValueByRID(pnt);

		pnt[axis]--; //- Restore original point			    
	  }
	  else
	  {
	      prevValue[axis]= 0.0f;
	      nextValue[axis]= 0.0f;
	  }
      }
    }


    /**
     * Signed form of the step above: with sgn -1 the max variables hold the smallest value.
     * Example: sgn -1, cur -3, prev -5, next -2. sgn*(next-prev) is -3, so prev is picked; sgn*(-5
     * - -3) is 2 >= 0, so the point moves down one on that axis.
     */
    private float getNextPoint(IMatrixElements volume, 
			       int[] pnt, 
			       float prevValue[], 
			       float cur, 
			       float nextValue[], 
			       float sgn,
			       int rangeCount)
    {
	int maxAxis= -1;
	int globalMaxPnt= 0;
	float globalMaxValue= cur;
	int maxPnt= 0;
	float maxValue = 0.0f;

	for (int axis= 0; axis < rangeCount; axis++)
	{
	    if (isOptimizable(volume, pnt, axis))
	    {
		if (sgn*(nextValue[axis]-prevValue[axis]) >= 0)
		{
		    maxPnt= pnt[axis] + 1;
		    maxValue= nextValue[axis];
		}
		else
		{
		    maxPnt= pnt[axis] - 1;
		    maxValue= prevValue[axis];
		}

		if (debugLevel >= 20)
		{
		    System.out.println("   maxPnt[" + axis + "]= " +  maxPnt 
				       + ";  maxValue= " + maxValue);
		}

		if (sgn*(maxValue -globalMaxValue) >= 0)
		{
		    maxAxis= axis;
		    globalMaxPnt= maxPnt;
		    globalMaxValue= maxValue;
		}
	    }	    
	}
	
	if (debugLevel >= 15)
	{
	    System.out.println("   globalMaxPnt[" + maxAxis + "]= " 
			       +  globalMaxPnt  
			       + ";  globalMaxValue= " + globalMaxValue);
	}
	
	if (maxAxis == -1)
	{
	    return cur;
	}
	else
	{
	    cur = globalMaxValue;
	    
	    pnt[maxAxis]= globalMaxPnt;

	    setAdjacentValues(prevValue, nextValue, volume, pnt, rangeCount);
	}

	return cur;
    }


    /**
     * Repeats getNextPoint on pnt in place until no neighbour lies further in the sgn direction.
     */
    private void findLocalExtremaKeapSign(IMatrixElements volume, int[] pnt, int rangeCount)
    {
	float cur= volume.floatValueByRID(pnt);
	// A zero (or NaN) start has no sign to follow, so the point stays where it is; a NaN sign
	// would make every test below fail and the loop never end.
	if (!(Math.abs(cur) > 0.0f)) return;
	// sgn is exactly 1 or -1, because cur is nonzero here.
	float sgn= (cur/Math.abs(cur));

	float prevValue[]= new float[rangeCount];
	float nextValue[]= new float[rangeCount];

	setAdjacentValues(prevValue, nextValue,volume,  pnt, rangeCount);

	if (debugLevel >= 10)
	{
	    System.out.println("At Start");
	    System.out.println("   cur= " + cur + "; sgn= " + sgn);
	    System.out.println("   pnt = " + pnt[0] + ", " + pnt[1] + ", " + pnt[2]);
	    System.out.println();
	}

	while (! isLocalExtrema(prevValue, cur, nextValue, sgn, rangeCount))
	{
	    cur= getNextPoint(volume, pnt, prevValue, cur, nextValue, sgn, rangeCount);

	    if (debugLevel >= 15)
	    {
		System.out.println("After getNextPoint");
		System.out.println("   cur= " + cur);
		System.out.println("   pnt = " + pnt[0] + ", " + pnt[1] + ", " + pnt[2]);
		System.out.println();
	    }
	}

    }


    /**
     * Unlike the signed search, it has no early return for a zero start; a 0 with a nonzero
     * neighbour simply moves toward it.
     */
    private void findLocalExtremaAbs(IMatrixElements volume, int[] pnt, int rangeCount)
    {
	float cur= Math.abs(volume.floatValueByRID(pnt));

	float prevValue[]= new float[rangeCount];
	float nextValue[]= new float[rangeCount];

	setAdjacentValuesAbs(prevValue, nextValue,volume,  pnt, rangeCount);


	while (! isLocalExtremaAbs(prevValue, cur, nextValue, rangeCount))
	{
	    cur= getNextPoint(volume, pnt, prevValue, cur, nextValue, rangeCount);
	}

    }


    /**
     * Returns value itself when either argument is null or the rounded point touches a border.
     * Otherwise it returns a copy in which only the range axes hold the extremum's matrix IDs, and
     * the other entries keep their input values.
     */
    public float[] optimizePosition(float[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    if (debugLevel >= 30)
	    {
		System.out.println("GradientOptimizedFloat.optimizePosition ");
		System.out.print("   value = [ ");
		for (int jjj= 0; jjj < value.length; jjj++)
		{
		    System.out.print(value[jjj]);
		    if (jjj+1 < value.length)
		    {
			System.out.print(", ");
		    }
		}
		System.out.println(" ]");

		System.out.println();
	    }

	    int axis= 0;
	    int rangeCount= volume.getRangeCount();
	    int dimCount= volume.getDimCount();

	    int rangeID[]= new int[rangeCount];

	    for (int rid= 0; rid < rangeCount; rid++)
	    {
		axis= volume.getRangeAxis(rid);
		// Rounds to the nearest matrix ID: 4.6 becomes 5, and 4.5 also becomes 5.
		int matrixID= Math.round(value[axis]);
		rangeID[rid]= volume.toRangeID(matrixID, rid);
	    }

	    // Both searches read the two neighbours of each range, so a point starting on a border is
	    // returned unchanged.
	    if (! isOptimizablePnt(volume, rangeID, rangeCount)) return value;

	    if (keapSign)
	    {
		findLocalExtremaKeapSign(volume, rangeID, rangeCount);
	    }
	    else
	    {
		findLocalExtremaAbs(volume, rangeID, rangeCount);
	    }

	    // Copied so that the caller's array is left unchanged.
	    float[] localExtrema= value.clone();

	    for (int rid= 0; rid < rangeCount; rid++)
	    {
		axis= volume.getRangeAxis(rid);
	        localExtrema[axis]= volume.toMatrixID(rangeID[rid], rid);

		if (debugLevel >= 30)
		{
		    System.out.println("   rangeID[" + rid + "] = " + rangeID[rid] );
		    System.out.println("   localExtrema[" + axis + "] = " + localExtrema[axis]);
		}
	    }

	    return localExtrema;
	}

    }

    /**
     * This and the other non-float overloads pass a float form of the array to the float version
     * and convert the result back to their own type.
     */
    public double[] optimizePosition(double[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToDouble.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
	}
    }


    public byte[] optimizePosition(byte[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToByte.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
	}
    }

    public short[] optimizePosition(short[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToShort.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
	}
    }    


    public int[] optimizePosition(int[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToInt.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
	}
    }


    public long[] optimizePosition(long[] value, IMatrixElements volume) 
    {
	if ((value == null) || (volume == null))
	{
	    return value;
	}
	else
	{
	    return ToLong.cloneArray(optimizePosition(ToFloat.cloneArray(value), volume));
	}
    }


    /**
     * Read by optimizePosition on each call, so the new value applies from the next search.
     */
    public void setKeapSign(boolean value) 
    {
	keapSign= value;
    }

    public boolean isKeapSign() 
    {
	return keapSign;
    }


    public int getDebugLevel()
    {
	return debugLevel;
    }


    public void setDebugLevel(int value)
    {
	debugLevel= value;
    }


}
