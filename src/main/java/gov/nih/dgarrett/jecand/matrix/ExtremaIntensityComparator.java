/*
 * Orders extrema points by ascending intensity and breaks ties with the parent's ID order, so two
 * points of equal intensity with IDs 3 and 7 sort with 3 first. Nulls sort last, as in the parent.
 */
package gov.nih.dgarrett.jecand.matrix;

import java.util.Comparator;

public class ExtremaIntensityComparator
    extends ExtremaIDComparator
    implements Comparator, AxisConstants
{
    public int compare(IExtremaPoint a, IExtremaPoint b)
    {
				if (null != a && null != b)
        {
						double aIntensity = a.getIntensity();
						double bIntensity = b.getIntensity();
	    			// A NaN intensity fails both the less-than and greater-than tests, so it falls
	    			// through to the ID comparison.
	    			if (aIntensity < bIntensity) return ( -1);
	    			else if (aIntensity > bIntensity) return (1);
	    			else return(super.compare(a,b));
    		}
    		else if (null == a && null != b) return (1);
    		else if (null != a && null == b) return ( -1);

    return (0);
    }

    public int compare(Object a, Object b)
    {
	return compare((IExtremaPoint)a, (IExtremaPoint)b);
    }

    public boolean equals(Object b)
    {
	return (b instanceof ExtremaIntensityComparator);
    }
}
