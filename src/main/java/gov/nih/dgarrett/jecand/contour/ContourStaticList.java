package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.IDataElements;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;

import java.util.ArrayList;

/**
 * <code>ContourStaticList</code> implements
 * <code>IContourCollection</code> as a fixed size, fixed location
 * storage for <code>IContour1D</code>.  This implementation
 * relies upon pre-sized <code>arrayList</code>'s to store
 * contours in such a space efficient manner that positive
 * level ten contours are stored directly in the
 * <code>ArrayList</code> positiveLevels[10] which lives within
 * the <code>positiveLevels</code> array.  There are two
 * arrays one for all the positive contours, and the other for
 * the negative contours.
 *
 * @see IContourCollection
 *
 */
public class ContourStaticList extends AbstractContourList implements
        IContourCollection, IDataElements, AxisConstants {

    /**
     * Default constructor for a skeleton class which
     * must be filled with non-null information before
     * it is valid for use by other classes.
     */
    public ContourStaticList() {
        // An all-null skeleton with no selector and no level arrays.
        this((ContourPlaneSelect)null, (int[])null, (int[])null);
    }

    /**
     * Creates a <code>ContourStaticList</code> which
     * is pre-dimensioned according to the passed
     * parameters.  If <code>contourSel</code>,
     * <code>posLevelSizes</code>, and <code>negLevelSizes</code>
     * are all <code>null</code> the result is a valid skeleton class.
     * Passing <code>null</code> for <code>contourSel</code> with
     * any non-null level sizes, or a non-null <code>contourSel</code>
     * with both level sizes <code>null</code>, will result in an
     * <code>IllegalArgumentException</code>.
     *
     * @param contourSel    the <code>ContourPlaneSelect</code>
     *                      which defines the plane and levels
     *                      to enforce when adding contours
     *                      to this <code>ContourStaticList</code>.
     *                      Setting <code>contourSel</code> to
     *                      <code>null</code> indicates that there
     *                      is to be no enforcement against the
     *                      contour plane.
     *
     * @param posLevelSizes an <code>int array</code> which
     *             represents the number of contours at each
     *             level which are planned to be added to this
     *             <code>ContourStaticList</code>.  Setting
     *             <code>posLevelSizes</code> to <code>null</code>
     *             means no positive level space is defined.
     *             If aContour is passed
     *             into an <code>add()</code> for which there
     *             is no level space defined an
     *             <code>ArrayIndexOutOfBoundsException</code>
     *             will result.
     *
     * @param negLevelSizes an <code>int array</code> which
     *             represents the number of contours at each
     *             level which are planned to be added to this
     *             <code>ContourStaticList</code>.  Setting
     *             <code>negLevelSizes</code> to <code>null</code>
     *             means no negative level space is defined.
     *             If aContour is passed
     *             into an <code>add()</code> for which there
     *             is no level space defined an
     *             <code>ArrayIndexOutOfBoundsException</code>
     *             will result.
     *
     * @throws IllegalArgumentException if both level sizes
     *         are <code>null</code> and <code>contourSel</code>
     *         is non-null, or <code>contourSel</code> is
     *         <code>null</code> and any level sizes are non-null.
     */
    public ContourStaticList(ContourPlaneSelect contourSel, int[] posLevelSizes, int[] negLevelSizes) {
        super();

        // The selector and the level sizes must come together: either a selector with at least one
        // size array, or no selector and no sizes at all.
        if ( (contourSel == null && (posLevelSizes != null || negLevelSizes != null)) ||
                (contourSel != null && (posLevelSizes == null && negLevelSizes == null)) ) {
            throw new IllegalArgumentException("Unable to create ContourStaticList with null and non-null parameters");
        }

        if ( contourSel == null ) return;

        // Cloned so that later changes to the caller's selector do not alter what add enforces.
        this.contourSelect = (ContourPlaneSelect)contourSel.clone();

        int i, trueSize;
        if (posLevelSizes != null) {
            // trailing empty levels are not allocated
            for (i=posLevelSizes.length-1; i>=0; i--) if (posLevelSizes[i] != 0) break;
            trueSize = i+1;
            positiveLevels = new ArrayList[trueSize];
            for ( i=0; i<trueSize; i++ ) {
                // Levels whose count is zero or negative keep a null slot, which add fills on
                // demand. The count is only an initial capacity, and the list still grows.
                if (posLevelSizes[i] > 0) {
                    positiveLevels[i] = new ArrayList(posLevelSizes[i]);
                }
            }
        }
        if (negLevelSizes != null) {
            for (i=negLevelSizes.length-1; i>=0; i--) if (negLevelSizes[i] != 0) break;
            trueSize = i+1;
            negativeLevels = new ArrayList[trueSize];
            for ( i=0; i<trueSize; i++ ) {
                if (negLevelSizes[i] > 0) {
                    negativeLevels[i] = new ArrayList(negLevelSizes[i]);
                }
            }
        }

    }

    /* @see gov.nih.dgarrett.jecand.contour.AbstractContourList#toString() */
    public String toString() {

        StringBuffer sBuff = new StringBuffer("ContourStaticList:  ");
        sBuff.append("PositiveSize = " + positiveSize
                     + ";  NegativeSize = " + negativeSize);

        return sBuff.toString();
    }


    /**
     * Adds <code>aContour</code> to this
     * <code>ContourStaticList</code> provided
     * <code>aContour</code> is non-null and a contour
     * which matches all the enforcement
     * criteria described by this <code>ContourStaticList</code>'s
     * <code>ContourPlaneSelect</code>.  This function
     * will also update <code>longestLength</code> if <code>aContour</code>'s
     * length is a new record as well as update <code>positiveSize</code>
     * or <code>negativeSize</code> depending on the positive
     * or negative nature of <code>aContour</code>.
     *
     * @param aContour the <code>Contour1D</code> to be added.
     *
     * @return <code>true</code> if <code>aContour</code> was added;
     *         <code>false</code> otherwise.
     *
     * @see ContourPlaneSelect
     */
    public boolean add(Contour1D aContour) {
        if (aContour == null) return false;
        // A contour the selector rejects leaves the counters and longestLength unchanged.
        if (null != contourSelect && !contourSelect.checkData(aContour)) return false;

        int level = aContour.getLevel();
        int dataLength = aContour.getContour1DLength();

        // longestLength is updated only once the level slot is known to exist.

        if (aContour.getIsPositive() ) {
            // A missing slot is created with capacity 16, but the level must already lie inside
            // the array. A level at or beyond its length throws ArrayIndexOutOfBoundsException,
            // and a sign for which no sizes were given has a null array, which throws
            // NullPointerException.
            if ( positiveLevels[level] == null ) {
                positiveLevels[level] = new ArrayList(16);
            }
            if ( dataLength > longestLength ) longestLength = dataLength;
            // The count is raised before the add, which for an ArrayList always returns true.
            positiveSize++;
            return positiveLevels[level].add(aContour);
        } else {
            if ( negativeLevels[level] == null ) {
                negativeLevels[level] = new ArrayList(16);
            }
            if ( dataLength > longestLength ) longestLength = dataLength;
            negativeSize++;
            return negativeLevels[level].add(aContour);
        }
    }

}
