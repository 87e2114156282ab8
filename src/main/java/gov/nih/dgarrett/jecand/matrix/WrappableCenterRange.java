/*
 * Describes a box placed around a center point, with range axes 0 to dimCount-1 in order and the
 * full size taken from RefParams. Setting the center recomputes the start on every axis as the
 * center minus half the size. Cloning also copies center, while equality, hashing and subset tests
 * defer to WrappableRange.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.reference.RefParams;

public class WrappableCenterRange extends WrappableRange implements IDataSelector, AxisConstants, Cloneable
{
    /**
     * Center coordinate per axis; null until setCenter(int[]) runs, and start is derived from it.
     */
    protected int[]  center = null;
	// int[] size specified in WrappableRange
	
	public WrappableCenterRange()
	{
		super();
	}
	
	public WrappableCenterRange(RefParams refParams, int sizeOnPlane, int sizePerp)
	{
		super();
		// A null refParams throws before any range field is set.
		if(null == refParams)
		{
			throw new IllegalStateException("refParams can NOT be null");
		}
		
		int dimCount = refParams.getDimCount();
        int[] fullSize = refParams.getSize();
        int[] rangeAxis = new int[dimCount];
        int[] size = new int[dimCount];
		int axis = 0;
		for (axis = 0; axis < dimCount; axis++)
		{
			rangeAxis[axis] = axis;
			// Axes 0 and 1 get the on-plane size and every later axis the perpendicular one, e.g.
			// three dimensions with sizeOnPlane 5 and sizePerp 1 give size {5,5,1}.
			if(axis <= 1) // only select x and y
			{
				size[axis] = sizeOnPlane;
			}
			else
			{
				size[axis] = sizePerp;
			}
		}
		setRangeAxis(rangeAxis);
		setFullSize(fullSize);
		setSize(size);
	}
	
	public WrappableCenterRange(RefParams refParams, int[] size)
	{
		super();
		if(null == refParams)
		{
			throw new IllegalStateException("refParams can NOT be null");
		}
		
		int dimCount = refParams.getDimCount();
        int[] fullSize = refParams.getSize();
        int[] rangeAxis = new int[dimCount];
		int axis = 0;
		for (axis = 0; axis < dimCount; axis++)
		{
			rangeAxis[axis] = axis;
		}
		setRangeAxis(rangeAxis);
		setFullSize(fullSize);

		setSize(size);
	}
	
	public String toString()
	{
		StringBuffer sBuff = new StringBuffer(60);
        sBuff.append("center= {");

        if (center != null && center.length != 0)
        {
            for (int i = 0; i < center.length; i++)
            {
                sBuff.append(center[i]);
                if (i + 1 < center.length)
                {
                    sBuff.append(", ");
                }
            }
        }
        else
        {
            sBuff.append(" null ");
        }
        sBuff.append(" }   ");
        sBuff.append("size= {");

        if (size != null && size.length != 0)
        {
            for (int i = 0; i < size.length; i++)
            {
                sBuff.append(size[i]);
                if (i + 1 < size.length)
                {
                    sBuff.append(", ");
                }
            }
        }
        else
        {
            sBuff.append(" null ");
        }
        sBuff.append(" }   ");
        return sBuff.toString();
    }
	
	/**
	 * Copies center so the clone can be re-centered without moving this range; other arrays are
	 * copied only as far as WrappableRange.clone copies them.
	 */
	public Object clone()
    {
        // shallow copy
        WrappableCenterRange newSelect = (WrappableCenterRange) super.clone();
    	
        // create a new int array of center
        if (center != null)
        {
            newSelect.center = center.clone();
        }
        return newSelect;
	}	

    public int hashCode()
    {
		return super.hashCode();
    }

    /**
     * Only WrappableCenterRange objects can be equal, and the comparison uses WrappableRange's
     * checks; center is not compared here.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj != null && obj instanceof WrappableCenterRange)
        {
            return super.equals(obj);
        }
        else
        {
            return false;
        }
    }

    public boolean isSubset(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj != null && obj instanceof WrappableCenterRange)
        {
            return super.isSubset(obj);
        }
        else
        {
            return false;
        }
    }
	
	/**
	 * Start is the center minus size/2 with integer division: center 10 and size 5 give start 8,
	 * covering 8 to 12, while size 4 also gives 8, covering 8 to 11, so an even size places the
	 * extra cell below the center. size must be at least as long as center.
	 */
	private void updateStart()
	{
		int halfWidth = 1;
		int dimCount = center.length;
		int i = 0;
		
		if(start == null || start.length != dimCount)
		{
			start = new int[dimCount];
		}
		
		for(i = 0; i < dimCount; i++)
		{
			halfWidth = size[i] / 2;
			setStart((center[i] - halfWidth), i);
		}
	}

	public int[] getCenter()
	{
		if(center == null)
		{
			return null;
		}
		return center.clone();
	}
	
	/**
	 * Copies the caller's array, so later changes to it do not move this range.
	 */
	public void setCenter(int[] value)
	{
		center = value.clone();
		updateStart();
	}
	
	/**
	 * center must already exist from setCenter(int[]).
	 */
	public void setCenter(int value, int axis)
	{
		center[axis] = value;
		updateStart();
	}
}
