/*
 * Orders extrema points by ascending ID; a null point sorts after any non-null one, and two nulls
 * compare equal. The Object overload casts both arguments, so anything that is not an
 * IExtremaPoint raises ClassCastException.
 */
package gov.nih.dgarrett.jecand.matrix;

import java.util.Comparator;

public class ExtremaIDComparator
    implements Comparator, AxisConstants
{
    public int compare(IExtremaPoint a, IExtremaPoint b)
    {
	if (null != a && null != b)
        {
            if (a.getID() < b.getID()) return ( -1);
            else if (a.getID() > b.getID()) return (1);
        }
        else if (null == a && null != b) return (1);
        else if (null != a && null == b) return ( -1);

        // Reached for equal IDs and for two nulls.
        return (0);
    }

    public int compare(Object a, Object b)
    {
	return compare((IExtremaPoint)a, (IExtremaPoint)b);
    }
    
    public boolean equals(Object b)
    {
	// Any instance, including one of a subclass, counts as equal.
	return (b instanceof ExtremaIDComparator);
    }
}
