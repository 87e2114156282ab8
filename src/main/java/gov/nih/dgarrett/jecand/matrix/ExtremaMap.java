package gov.nih.dgarrett.jecand.matrix;

import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedMap;

/**
 * A SortedMap for Extrema of a matrix &mdash; a point of a matrix data set
 * &mdash;see {@link Matrix Matrix} for more on what an matrix is.<br/>
 * <br/>
 * Multiple implementations are needed for:<br/>
 * <li>memory tap &mdash;For when there is a relativly small number of
 * extrema and a correspondly-small number of {@link ExtremaClump
 * ExtremaClumps}.</li><br/>
 * <li>Network / data base tap &mdash;For when there is a very large number of
 * extrema and very-large number of {@link ExtremaClump ExtremaClumps}. In
 * such a case the main-memory is irrelivant.</li>
 */
public interface ExtremaMap extends SortedMap {
	Object clone();
    int getMinUniqueID();
    void setMinUniqueID(int uniqueID);
    /**
     * Accepts any IExtremaPoint, not only ExtremaPoint.
     */
    boolean add(IExtremaPoint point);
    /**
     * This ordering decides which points a subMap call returns. ExtremaLocator relies on it before
     * its per-axis bounds check.
     */
    public Comparator comparator();
    public Iterator iterator();
}
