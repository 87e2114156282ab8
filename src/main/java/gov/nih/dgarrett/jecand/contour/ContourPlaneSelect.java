package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.beans.PropertyChangeNoDuplicate;
import gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier;
import gov.nih.dgarrett.jecand.data.IDataSelector;
import gov.nih.dgarrett.jecand.data.IDataTap;
import gov.nih.dgarrett.jecand.data.MemoryTap;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.matrix.ElementRange;
import gov.nih.dgarrett.jecand.matrix.ElementRangeNotSetException;
import gov.nih.dgarrett.jecand.primitive.IPoint1D;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

/**
 * <code>ContourPlaneSelect</code> describes a two dimensional
 * plane in an <code>ICandMatrix</code> and can be used to
 * determine whether an <code>IContour1D</code> falls within
 * this plane.  This class can also be used by an
 * <code>IContourSource</code> to limit the contours it produces.
 * It also provides implementations for the standard methods
 * such as <code>clone</code>, <code>equals</code>, <code>toString</code>,
 * as well as <code>PropertyChangeListener</code> notification and
 * the implementation of the <code>WithDebugLevel</code> interface.
 *
 * @see ICandMatrix
 * @see IContour1D
 * @see ContourParams
 *
 */
public class ContourPlaneSelect implements IDataSelector, AxisConstants, PropertyChangeNotifier, Cloneable, WithDebugLevel {
    /** General element selector extended to do 2D contour plane */
    protected ElementRange elementRange = null;
    /** The start of the contour selection, null means no minimum */
    protected double[] contourStart;
    /** The end of the contour selection, null means no maximum */
    protected double[] contourEnd;

    /**
     * The start contour level to be considered, positive means
     * intensities of 0 [and up] are positive; negative means
     * intensities of 0 [and up] are negative
     */
    protected int minPositiveLevel, maxPositiveLevel;
    /**
     * The start contour level to be considered, positive means
     * intensities of 0 [and up] are positive; negative means
     * intensities of 0 [and up] are negative
     */
    protected int minNegativeLevel, maxNegativeLevel;

    /**
     * When set, checkData rejects odd levels of that sign. Level 0 counts as even, and an odd
     * negative level is skipped as well, since its % 2 is -1, which is still non-zero.
     */
    protected boolean skipPositiveOddLevels, skipNegativeOddLevels;

    /**
     * When non-null, a contour's level must also appear in this list, on top of the min/max and
     * odd-level tests. Null means there is no list restriction. An empty array rejects every
     * contour of that sign.
     */
    protected int[] selectPositiveLevels;
    protected int[] selectNegativeLevels;

    /** Class responsible for maintaining the list of <code>PropertyChangeListener</code>'s */
    protected PropertyChangeNoDuplicate changeManager = null;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    protected int debugLevel = 0;

    /**
     * With no x/y bounds, checkData tests levels only and accepts a contour wherever its points
     * lie.
     */
    public ContourPlaneSelect(ElementRange elementRange) {
        this(elementRange, (double[]) null, null);
    }

    public ContourPlaneSelect(ElementRange elementRange, double[] contourStart) {
        this(elementRange, contourStart, null);
    }

    /**
     * The range must cover exactly two axes, which form the contour plane. It is cloned so that
     * later changes to the caller's range do not alter this selector. Only the first two entries
     * of each bound array are copied: a shorter array throws ArrayIndexOutOfBoundsException, and
     * extra entries are dropped.
     */
    public ContourPlaneSelect(ElementRange elementRange, double[] contourStart, double[] contourEnd) {
        if (elementRange == null) throw new IllegalArgumentException("elementRange can NOT be null");
        if (elementRange.getRangeCount() != 2) throw new IllegalArgumentException("elementRange.getRangeCount() must equal 2");

        this.elementRange = (ElementRange)elementRange.clone();

        if (contourStart != null) {
            this.contourStart = new double[2];
            this.contourStart[0] = contourStart[0];
            this.contourStart[1] = contourStart[1];
        }
        if (contourEnd != null) {
            this.contourEnd = new double[2];
            this.contourEnd[0] = contourEnd[0];
            this.contourEnd[1] = contourEnd[1];
        }

        // The defaults accept levels 0 through MAX_DEFAULT_LEVEL inclusive of either sign, skip no odd levels
        // and use no level list.
        minPositiveLevel = 0;
        maxPositiveLevel = ContourParams.MAX_DEFAULT_LEVEL;
        minNegativeLevel = 0;
        maxNegativeLevel = ContourParams.MAX_DEFAULT_LEVEL;
        skipPositiveOddLevels = false;
        skipNegativeOddLevels = false;
        selectPositiveLevels = null;
        selectNegativeLevels = null;
    }

    // ------------------------- code related to IDataSelector
    
    /* @see gov.nih.dgarrett.jecand.data.IDataSelector#compatibleDataTap(gov.nih.dgarrett.jecand.data.IDataTap) */
    public boolean compatibleDataTap(IDataTap dataTap) {
        // A null tap counts as compatible.
        if (null==dataTap) return true;
        return ( dataTap instanceof IContourSource ||
                 dataTap instanceof MemoryTap);
    }

    /**
     * Returns <code>true</code> if the passed <code>IContour1D</code> falls within the region selected by
     * this <code>ContourPlaneSelect</code>.
     *
     * @param test the <code>IContour1D</code> against which this
     *             <code>ContourPlaneSelect</code> is to check.
     * @return <code>true</code> if <code>test</code> meets all
     *         criteria set by this <code>ContourPlaneSelect</code>;
     *         <code>false</code> otherwise.
     */
    public boolean checkData(IContour1D test) {
        int i=0;
        int min, max;
        int[] selectIntensLevels = null;
        boolean skipOddLevels;
        int intens = test.getLevel();
        boolean isPositive = test.getIsPositive();
        boolean isFound = false;

        // The contour's sign chooses which limits apply. The tests then run in order: inclusive
        // range and odd skipping first, then the level list, then the point bounds. A failure at
        // any step rejects the contour.
        if (isPositive) {
            min = minPositiveLevel;
            max = maxPositiveLevel;
            skipOddLevels = skipPositiveOddLevels;
            selectIntensLevels = selectPositiveLevels;
        } else {
            min = minNegativeLevel;
            max = maxNegativeLevel;
            skipOddLevels = skipNegativeOddLevels;
            selectIntensLevels = selectNegativeLevels;
        }

        // Example: with min 2, max 10 and odd skipping on, levels 2, 4, 6, 8 and 10 pass, while 3
        // and 12 fail.
        if ((intens <= max) && (intens >= min)
            && !(skipOddLevels && (intens % 2) != 0)) {

            if (selectIntensLevels != null) {
                i = 0; isFound = false;
                // A linear scan that stops at the first match, so duplicate entries in the list
                // are harmless.
                while ((i < selectIntensLevels.length) && !isFound) {
                    isFound = (selectIntensLevels[i] == intens);
                    i++;
                }
                if (!isFound) return false;
            }

            // The following allows a contour to infringe by a single point;
            // Seems slightly over the top until performance is critical
            if ((null != contourStart) && (null != contourEnd)) {
                // The spatial test runs only when both start and end are set; with only one of
                // them set, no point test is made. A contour passes if any single point lies in
                // the closed box, so it need not lie wholly inside. A contour with no points is
                // rejected.
                i=0; isFound = false;
                IPoint1D data = test.getData();
                int dataSize = data.getDataSize();
                double x, y;

                // While loop to break out early
                while ( (i<dataSize) && !isFound ) {
                    // Column 0 of the point data is taken as x and column 1 as y, matching index 0
                    // and 1 of the bound arrays.
                    x = data.doubleValue(i,0);
                    y = data.doubleValue(i,1);
                    // Both ends are inclusive. If start exceeds end on either axis, no point can
                    // pass.
                    isFound = (x >= contourStart[0] && x <= contourEnd[0])
                           && (y >= contourStart[1] && y <= contourEnd[1]);
                    i++;
                }
                if ( !isFound ) return false;
            }

            return true;
        }

        return false;
    }

    /* @see gov.nih.dgarrett.jecand.data.IDataSelector#checkData(java.lang.Object) */
    public boolean checkData(Object test) {
        // Anything other than an IContour1D, null included, is rejected.
        if (test instanceof IContour1D) {
            return checkData((IContour1D) test);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuffer sBuff = new StringBuffer("elementRange: "+elementRange);
        // select-x = [start, end];    select-y = [start, end]
        CStyleFormat cf = new CStyleFormat("%6.2f");
        // An unset bound prints as ***.** in place of a number.
        sBuff.append("   Select-X [ ");
        if (contourStart != null)
            sBuff.append( cf.format(contourStart[0]) + ", ");
        else
            sBuff.append( " ***.**, ");
        if (contourEnd != null)
            sBuff.append( cf.format(contourEnd[0])+ "];   " );
        else
            sBuff.append( " ***.** ]" );
        sBuff.append("Select-Y [ ");
        if (contourStart != null)
            sBuff.append( cf.format(contourStart[1]) + ", ");
        else
            sBuff.append( " ***.**, ");
        if (contourEnd != null)
            sBuff.append( cf.format(contourEnd[1]) + "]\n" );
        else
            sBuff.append( " ***.**]\n" );

        // Levels = []
        cf = new CStyleFormat("%2d");
        sBuff.append("   Positive Contours: Level-Range = ["
                     + cf.format(minPositiveLevel) + ", "
                     + cf.format(maxPositiveLevel) + "]  Skip-Odd-Levels = "
                     + skipPositiveOddLevels + "\n");
        if (selectPositiveLevels != null) {
            sBuff.append("   selectPositiveLevels = {");
            for (int i=0; i< selectPositiveLevels.length; i++) {
                sBuff.append( cf.format(selectPositiveLevels[i]) );
                if (i+1 < selectPositiveLevels.length) sBuff.append(", ");
            }
        }
        sBuff.append("\n");
        sBuff.append("   Negative Contours: Level-Range = ["
                     + cf.format(minNegativeLevel) + ", "
                     + cf.format(maxNegativeLevel) + "]  Skip-Odd-Levels = "
                     + skipNegativeOddLevels + "\n");
        if (selectNegativeLevels != null) {
            sBuff.append("   selectNegativeLevels = {");
            for (int i=0; i< selectNegativeLevels.length; i++) {
                sBuff.append( cf.format(selectNegativeLevels[i]) );
                if (i+1 < selectNegativeLevels.length) sBuff.append(", ");
            }
        }
        sBuff.append("\n");

        return sBuff.toString();
    }

    /**
     * Provides a String equivalent of the Slice location of this
     * this <code>ContourPlaneSelect</code>.  If the
     * <code>elementRange</code> has no perpendicular axes
     * an empty <code>String</code> will be returned.
     *
     * @return a <code>String</code> equivalent to the Slice
     */
    public String toSliceString() {
        int perpCount = elementRange.getPerpCount();

        // Returns an empty string when the range has no perpendicular axes.
        if (perpCount == 0) return new String("");

        CStyleFormat d = new CStyleFormat("%1d");
        StringBuffer buff = new StringBuffer(";  ");

        for (int i=0; i<perpCount; i++) {
            final int axis = elementRange.getPerpAxis(i);
            // The slice is shown 1-based, so a start index of 0 prints as 1.
            final int slice = 1+getStart(axis);

            // shortName comes from AxisConstants and is indexed by axis number.
            buff.append( shortName[axis]+ "= "+ d.format(slice) );
            if (i+1 < perpCount) buff.append("; ");
        }
        return buff.toString();
    }


    /* @see java.lang.Object#clone() */
    public Object clone() {
        try {
            // The clone gets its own copy of the element range and of each array, so the setters
            // on one object leave the other's arrays alone. changeManager is reset, so the clone
            // starts with no listeners of its own.
            ContourPlaneSelect cntrSelect = (ContourPlaneSelect) super.clone();
            cntrSelect.changeManager = null;
            cntrSelect.elementRange = (ElementRange)elementRange.clone();

            if (contourStart != null)
                cntrSelect.contourStart = contourStart.clone();
            else
                cntrSelect.contourStart = null;
            if (contourEnd != null)
                cntrSelect.contourEnd = contourEnd.clone();
            else
                cntrSelect.contourEnd = null;

            cntrSelect.minPositiveLevel = minPositiveLevel;
            cntrSelect.maxPositiveLevel = maxPositiveLevel;
            cntrSelect.minNegativeLevel = minNegativeLevel;
            cntrSelect.maxNegativeLevel = maxNegativeLevel;
            cntrSelect.skipPositiveOddLevels = skipPositiveOddLevels;
            cntrSelect.skipNegativeOddLevels = skipNegativeOddLevels;

            if (selectPositiveLevels != null)
                cntrSelect.selectPositiveLevels = selectPositiveLevels.clone();
            else
                cntrSelect.selectPositiveLevels = null;
            if (selectNegativeLevels != null)
                cntrSelect.selectNegativeLevels = selectNegativeLevels.clone();
            else
                cntrSelect.selectNegativeLevels = null;

            return cntrSelect;
        } catch (CloneNotSupportedException e) { throw new InternalError(); }
    }

    /* @see java.lang.Object#hashCode() */
    public int hashCode() {
        // Covers the same fields as equals; debugLevel and the listeners are left out of both.
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false. Bounds are
        // hashed through Double.hashCode, and level lists element by element in order.
        final int MULT = 31;
        int h = MULT * minPositiveLevel + maxPositiveLevel;
        h = MULT * h + minNegativeLevel;
        h = MULT * h + maxNegativeLevel;
        h = MULT * h + (skipPositiveOddLevels ? 1231 : 1237);
        h = MULT * h + (skipNegativeOddLevels ? 1231 : 1237);
        h = MULT * h + elementRange.hashCode();
        if (contourStart != null) {
            for (int i = 0; i<contourStart.length; i++)
                h = MULT * h + (new Double(contourStart[i])).hashCode();
        }
        if (contourEnd != null) {
            for (int i = 0; i<contourEnd.length; i++)
                h = MULT * h + (new Double(contourEnd[i])).hashCode();
        }
        if (selectPositiveLevels != null) {
            for (int i = 0; i<selectPositiveLevels.length; i++)
                h = MULT * h + selectPositiveLevels[i];
        }
        if (selectNegativeLevels != null) {
            for (int i = 0; i<selectNegativeLevels.length; i++)
                h = MULT * h + selectNegativeLevels[i];
        }

        return h;
    }

    @Override
    /* @see java.lang.Object#equals(java.lang.Object) */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if ((obj == null) || !(obj instanceof ContourPlaneSelect)) return false;

        int i;
        ContourPlaneSelect cntrSelect = (ContourPlaneSelect)obj;
        // debugLevel and the listeners play no part in equality.
        if ((minPositiveLevel != cntrSelect.minPositiveLevel)
            || (maxPositiveLevel != cntrSelect.maxPositiveLevel)
            || (minNegativeLevel != cntrSelect.minNegativeLevel)
            || (maxNegativeLevel != cntrSelect.maxNegativeLevel)
            || (skipPositiveOddLevels != cntrSelect.skipPositiveOddLevels)
            || (skipNegativeOddLevels != cntrSelect.skipNegativeOddLevels)
            || !elementRange.equals(cntrSelect.elementRange)) return false;

        // The two level lists must agree in being null or non-null before their contents are
        // compared.
        if (((selectPositiveLevels == null) && (cntrSelect.selectPositiveLevels != null))
            || ((selectPositiveLevels != null) && (cntrSelect.selectPositiveLevels == null))
            || ((selectNegativeLevels == null) && (cntrSelect.selectNegativeLevels != null))
            || ((selectNegativeLevels != null) && (cntrSelect.selectNegativeLevels == null)))
            return false;

        if (((contourStart == null) != (cntrSelect.contourStart == null))
            || ((contourEnd == null) != (cntrSelect.contourEnd == null)))
            return false;

        if (contourStart != null) {
            for (i=0; i<contourStart.length; i++) {
                if (contourStart[i] != cntrSelect.contourStart[i])
                    return false;
            }
        }
        if (contourEnd != null) {
            for (i=0; i<contourEnd.length; i++) {
                if (contourEnd[i] != cntrSelect.contourEnd[i])
                    return false;
            }
        }
        // Level lists are compared in order, so {2, 4} is not equal to {4, 2}.
        if (selectPositiveLevels != null) {
            if (selectPositiveLevels.length != cntrSelect.selectPositiveLevels.length)
                return false;
            for (i=0; i<selectPositiveLevels.length; i++) {
                if (selectPositiveLevels[i] != cntrSelect.selectPositiveLevels[i])
                    return false;
            }
        }
        if (selectNegativeLevels != null) {
            if (selectNegativeLevels.length != cntrSelect.selectNegativeLevels.length)
                return false;
            for (i=0; i<selectNegativeLevels.length; i++) {
                if (selectNegativeLevels[i] != cntrSelect.selectNegativeLevels[i])
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns <code>true</code> if the <code>elementRange</code>,
     * contour bounds and levels selected by this
     * <code>ContourPlaneSelect</code> are all sub-sets of the
     * <code>ContourPlaneSelect</code> passed into this function.
     *
     * @param obj  another <code>ContourPlaneSelect</code> to be
     *             tested as the super set.
     * @return <code>true</code> if this <code>ContourPlaneSelect</code>
     *         is a sub set of the passed <code>obj</code>;
     *         <code>false</code> otherwise.
     */
    public boolean isSubset(Object obj) {
        if (this == obj) return true;
        if ((obj == null) || !(obj instanceof ContourPlaneSelect)) return false;

        ContourPlaneSelect full = (ContourPlaneSelect)obj;
        // The level ranges must lie within full's ranges, while the skip flags must be equal
        // rather than merely contained.
        if ((minPositiveLevel < full.minPositiveLevel)
                || (maxPositiveLevel > full.maxPositiveLevel)
                || (minNegativeLevel < full.minNegativeLevel)
                || (maxNegativeLevel  > full.maxNegativeLevel)
                || (skipPositiveOddLevels != full.skipPositiveOddLevels)
                || (skipNegativeOddLevels != full.skipNegativeOddLevels)
                || !elementRange.isSubset(full.elementRange)) return false;

        // A null list here means every level in range, so it cannot be a subset of a listed full.
        // A list here with a null list in full passes this test.
        if (((selectPositiveLevels == null) && (full.selectPositiveLevels != null))
            || ((selectNegativeLevels == null) && (full.selectNegativeLevels != null)))
            return false;

        int i;
        // Start bounds may not lie below full's start bounds, and end bounds may not lie above
        // full's end bounds.
        if (full.contourStart != null) {
            if (contourStart == null) return false;
            for (i=0; i<contourStart.length; i++) {
                if (contourStart[i] < full.contourStart[i]) return false;
            }
        }
        if (full.contourEnd != null) {
            if (contourEnd == null) return false;
            for (i=0; i<contourEnd.length; i++) {
                if (contourEnd[i] > full.contourEnd[i]) return false;
            }
        }

        if ((selectPositiveLevels != null) && (full.selectPositiveLevels != null)) {
            // A list longer than full's is rejected before any search.
            if (selectPositiveLevels.length > full.selectPositiveLevels.length)
                return false;
            for (i=0; i<selectPositiveLevels.length; i++) {
                // The same index is tried first, so lists in matching order skip the inner scan.
                boolean isFound = (selectPositiveLevels[i] == full.selectPositiveLevels[i]);
                int j=0;
                while ((!isFound) && (j < full.selectPositiveLevels.length)) {
                    isFound = (selectPositiveLevels[i] == full.selectPositiveLevels[j]);
                    j++;
                }
                if (!isFound) return false;
            }
        }
        if ((selectNegativeLevels != null) && (full.selectNegativeLevels != null)) {
            if (selectNegativeLevels.length > full.selectNegativeLevels.length)
                return false;
            for (i=0; i<selectNegativeLevels.length; i++) {
                boolean isFound = (selectNegativeLevels[i] == full.selectNegativeLevels[i]);
                int j=0;
                while ((!isFound) && (j < full.selectNegativeLevels.length)) {
                    isFound = (selectNegativeLevels[i] == full.selectNegativeLevels[j]);
                    j++;
                }
                if (!isFound) return false;
            }
        }

        return true;
    }

    // ----------------------  ContourPlaneSelect specific code

    /**
     * Returns <code>true</code> if the passed <code>axis</code>
     * matches one of the two axis which the
     * <code>ContourPlaneSelect</code> defines to be the X and
     * Y axis for the contour; <code>false</code> otherwise.
     *
     * @param axis the axis which is being compared to the
     *             contour axis.
     * @return <code>true</code> if <code>axis</code> matchs
     *         one of the axis defined to be the X and Y axis
     *         for the contour; <code>false</code> otherwise.
     */
    public boolean isContourAxis(int axis) {
        if (elementRange != null) {
            return elementRange.isRangeAxis(axis);
        }
        return false;
    }

    /**
     * Hands out a clone rather than the held range. Changes should go through setStart and setSize
     * so that listeners are told.
     */
    public ElementRange getElementRange() {
        if (elementRange != null) {
            return (ElementRange)elementRange.clone();
        }
        return null;
    }
    
    /**
     * This function will return the first contour axis on
     * indx <code>0</code>, and second contour axis on indx <code>1</code>.
     * If no <code>elementRange</code> is set, <code>UNDEFINED</code>
     * will be returned.
     *
     * @param indx indx of <code>0</code> for first contour axis,
     *             and <code>1</code> for second contour axis
     * @return int the axis which is requested
     */
    public int getContourAxis(int indx) {
        if (elementRange != null) {
            return elementRange.getRangeAxis(indx);
        }
        return UNDEFINED;
    }

    public double getContourStart(int contourAxis) {
        if (contourStart != null && contourAxis >= 0 && contourAxis < contourStart.length) {
            return contourStart[contourAxis];
        } else {
            throw new IllegalArgumentException("<code>axis</code> MUST be a valid subscript into <code>contourStart</code>.");
        }
    }
    /**
     * On first use a zero-filled two-element array is created, so setting one axis leaves the
     * other at 0.0. For example, setContourStart(5.0, 0) gives {5.0, 0.0}. Unlike the level
     * setters, this fires no property change.
     */
    public void setContourStart(double value, int contourAxis) {
        if (null==contourStart) contourStart = new double[2];
        if (contourAxis >= 0 && contourAxis < contourStart.length) {
            contourStart[contourAxis] = value;
        } else {
            throw new IllegalArgumentException("<code>axis</code> MUST be a valid subscript into <code>contourStart</code>.");
        }
    }
    public double getContourEnd(int contourAxis) {
        if (contourEnd != null && contourAxis >= 0 && contourAxis < contourEnd.length) {
            return contourEnd[contourAxis];
        } else {
            throw new IllegalArgumentException("<code>axis</code> MUST be a valid subscript into <code>contourEnd</code>.");
        }
    }
    /**
     * Behaves like setContourStart: it creates the array on demand, leaves the unset axis at 0.0
     * and fires no event.
     */
    public void setContourEnd(double value, int contourAxis) {
        if (null==contourEnd) contourEnd = new double[2];
        if (contourAxis >= 0 && contourAxis < contourEnd.length) {
            contourEnd[contourAxis] = value;
        } else {
            throw new IllegalArgumentException("<code>axis</code> MUST be a valid subscript into <code>contourEnd</code>.");
        }
    }

    public int getMinPositiveLevel() { return minPositiveLevel; }
    /**
     * The event is named after the setter and carries null old and new values, so listeners learn
     * only which setter ran.
     */
    public void setMinPositiveLevel(int value) {
        minPositiveLevel = value;
        firePropertyChange("setMinPositiveLevel", null, null);
    }
    public int getMaxPositiveLevel() { return maxPositiveLevel; }
    public void setMaxPositiveLevel(int value) {
        maxPositiveLevel = value;
        firePropertyChange("setMaxPositiveLevel", null, null);
    }
    public int getMinNegativeLevel() { return minNegativeLevel; }
    public void setMinNegativeLevel(int value) {
        minNegativeLevel = value;
        firePropertyChange("setMinNegativeLevel", null, null);
    }
    public int getMaxNegativeLevel() { return maxNegativeLevel; }
    public void setMaxNegativeLevel(int value) {
        maxNegativeLevel = value;
        firePropertyChange("setMaxNegativeLevel", null, null);
    }
    public boolean getSkipPositiveOddLevels() { return skipPositiveOddLevels; }
    public void setSkipPositiveOddLevels(boolean value) {
        skipPositiveOddLevels = value;
        firePropertyChange("setSkipPositiveOddLevels", null, null);
    }
    public boolean getSkipNegativeOddLevels() { return skipNegativeOddLevels; }
    public void setSkipNegativeOddLevels(boolean value) {
        skipNegativeOddLevels = value;
        firePropertyChange("setSkipNegativeOddLevels", null, null);
    }
    /**
     * Returns the held array, and the setter stores the caller's array. Editing that array later
     * changes what checkData accepts without firing an event.
     */
    public int[] getSelectPositiveLevels() { return selectPositiveLevels; }
    public void setSelectPositiveLevels(int[] value) {
        selectPositiveLevels = value;
        firePropertyChange("setSelectPositiveLevels", null, null);
    }
    public int[] getSelectNegativeLevels() { return selectNegativeLevels; }
    public void setSelectNegativeLevels(int[] value) {
        selectNegativeLevels = value;
        firePropertyChange("setSelectNegativeLevels", null, null);
    }

    // ----------------------- code related to ElementRange
    
    public Iterator perpIterator() {
        if (elementRange == null) throw new ElementRangeNotSetException();
        return elementRange.perpIterator();
    }

    public Iterator perpIterator(boolean iterateStart) {
        if (elementRange == null) throw new ElementRangeNotSetException();
        return elementRange.perpIterator(iterateStart);
    }

    public Iterator perpIterator(int[] loopStart, int[] loopEnd, boolean iterateStart) {
        if (elementRange == null) throw new ElementRangeNotSetException();
        return elementRange.perpIterator(loopStart, loopEnd, iterateStart);
    }

    /**
     * Does nothing when no range is set. The old start is read before the change so the event can
     * carry both values. The event name is "setStart" followed by the axis short name.
     */
    public void setStart(int value, int axis) {
        if (elementRange != null) {
            final int oldVal = elementRange.getStart(axis);
            elementRange.setStart(value, axis);
            firePropertyChange("setStart"+shortName[axis],
                               new Integer(oldVal),
                               new Integer(value));
        }
    }
    public int getStart(int axis) {
        if (elementRange != null) {
            return elementRange.getStart(axis);
        } else {
            return 0;
        }
    }
    public int[] getStart() {
        if (elementRange != null) {
            return elementRange.getStart();
        } else {
            return null;
        }
    }
    
    /**
     * Behaves like setStart: the event is "setSize" plus the axis short name and carries the old
     * and new sizes.
     */
    public void setSize(int value, int axis) {
        if (elementRange != null) {
            final int oldVal = elementRange.getSize(axis);
            elementRange.setSize(value, axis);
            firePropertyChange("setSize"+shortName[axis],
                               new Integer(oldVal),
                               new Integer(value));
        }
    }
    public int[] getSize() {
        if (elementRange != null) {
            return elementRange.getSize();
        } else {
            return null;
        }
    }

    // ------------------------ code related to PropertyChangeNotifier
    
    protected void firePropertyChange(String name, Object oldVal, Object newVal) {
        // Events are dropped until the first listener is added, because the manager is created
        // lazily.
        if (changeManager != null) {
            changeManager.firePropertyChange(name, oldVal, newVal);
        }
    }

    /* @see gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier#addPropertyChangeListener(java.beans.PropertyChangeListener) */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // The manager is created on the first add, so removing a listener before any add does
        // nothing.
        if (changeManager == null) {
            changeManager = new PropertyChangeNoDuplicate(this);
        }
        changeManager.addPropertyChangeListener(listener);
    }

    /* @see gov.nih.dgarrett.jecand.beans.PropertyChangeNotifier#removePropertyChangeListener(java.beans.PropertyChangeListener) */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeManager != null) {
            changeManager.removePropertyChangeListener( listener );
        }
    }

    // ------------------- code related to WithDebugLevel interface

    /* @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#getDebugLevel() */
    public int getDebugLevel() {
        return debugLevel;
    }

    /* @see gov.nih.dgarrett.jecand.utility.WithDebugLevel#setDebugLevel(int) */
    public void setDebugLevel(int value) {
        debugLevel = value;
    }

}
