package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.Linear1To1;
import gov.nih.dgarrett.jecand.reference.MissingAxisNameException;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.RefParamsNotSetException;
import gov.nih.dgarrett.jecand.utility.RecursiveArraysIterator;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedMap;

/**
 * Find extreme values in a matrix data set &mdash;See {@link Matrix Matrix} for more on what an matrix is.
 */
public class ExtremaLocator implements Cloneable, WithDebugLevel {
    /**
     * Reference parameters for this matrix. Note that it is usually a reference
     * to a {@link MatrixProject MatrixProject}.
     */
    protected RefParams refParams = null;

    /**
     * A map of found Extrema.
     */
    protected ExtremaMemoryTap extremaMap = null;

    /**
     * The half-width, in matrix points, of the range placed around a center
     * when updating ranges by center. It is initialized as NaN (meaning no
     * range is added) when the reference parameters are set, and filled in
     * from the {@link #ppmCache PPM cache} or by the user.
     */
    protected double[] errorRange = null;

    /**
     * The {@link #ppmCache PPM cache} will have values for the minimum
     * range, given in PPM. These must be transformed into matrix points. Thus <i>min</i>
     * must have values even when not set by the user &mdash;hence it is
     * initialized as -0.5 and filled in by an init process.
     */
    protected double[] minValue = null;

    /**
     * The {@link #ppmCache PPM cache} will have values for the maximum
     * range, given in PPM. These must be transformed into matrix points. Thus <i>max</i>
     * must have values even when not set by the user &mdash;hence it is
     * initialized as the axis size minus 0.5 and filled in by an init process.
     */
    protected double[] maxValue = null;

    /**
     * Many values for the configuration parameters can be set before the
     * reference parameters are set. Hence they will be stored in this
     * temporary cache. When the reference parameters are set, the cache will
     * be unloaded into everything else, and then discarded.
     */
    private transient HashMap ppmCache = new HashMap();

    /**
     * A list of the contiguous ranges of numbers to search.
     */
    protected ArrayList[] ranges = null;

    /**
     * The results of the current or last {@link findExtrema() findExtrema}
     * operation is placed here.
     */
    protected ExtremaMemoryTap results = new ExtremaMemoryTap();

    /**
     * A (friendly) name for this project.
     */
    protected String projectName = null;

    /**
     * The debugLevel of this class; higher values print more diagnostics.
     */
    protected int debugLevel = 0;

//##########################################################################################
///// Generic Methods
//##########################################################################################

    /**
     * Create a clone of this object.
     */
    public Object clone() {
        // Copies the per-axis bound arrays, the pending PPM cache and the results, so the twin can
        // change those on its own.
        ExtremaLocator twin = null;

        try {
            twin = (ExtremaLocator)super.clone();

            if (null != this.errorRange) {
                twin.errorRange = (double[])this.errorRange.clone();
            }

            if (null != this.minValue) {
                twin.minValue = (double[])this.minValue.clone();
            }

            if (null != this.maxValue) {
                twin.maxValue = (double[])this.maxValue.clone();
            }

            if (null != this.ppmCache) {
                twin.ppmCache = (HashMap)this.ppmCache.clone();
            }

            // The outer array and each per-axis list are copied, so clearing or adding a range on
            // one does not show in the other.
            if (null != this.ranges) {
                twin.ranges = (ArrayList[])this.ranges.clone();

                for (int axis = 0; axis < twin.ranges.length; axis++) {
                    if (null != twin.ranges[axis]) {
                        twin.ranges[axis] = (ArrayList)twin.ranges[axis].clone();
                    }
                }
            }

            if (null != this.results) {
                twin.results = (ExtremaMemoryTap)this.results.clone();
            }

        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }

        return twin;
    }

    /**
     * Check the {@link ExtremaPoint ExtremaPoint} against the given minAccept
     * and maxAccept to see if it falls within those bounds. Returns true if
     * it is found to be within the limits.
     */
    private boolean checkExtrema(ExtremaPoint extrema, IData1D minAccept,
        IData1D maxAccept) {
        // Any null argument rejects the point.
        if ((null != extrema) && (null != minAccept) && (null != maxAccept)) {
            IData1D position = extrema.getPosition();

            if (debugLevel >= 50) {
                System.out.println("ExtremaLocator.checkExtrema:");
                System.out.println("   Extrema    Min   Max");

                for (int axis = 0; axis < position.getDataSize(); axis++) {
                    System.out.println("   " + position.doubleValue(axis) +
                        "   " + minAccept.doubleValue(axis) + "   " +
                        maxAccept.doubleValue(axis));
                }
            }

            //
            // verify that the Extrema falls within the min/max limits
            //
            for (int axis = 0; axis < position.getDataSize(); axis++) {
                // Both bounds are inclusive: a point lying exactly on min or max is kept.
                if (position.isLessThan(axis, minAccept, axis) ||
                        position.isGreaterThan(axis, maxAccept, axis)) {
                    // if to small or if to big, drop this and exit.
                    return false;
                }
            }

            if (debugLevel >= 50) {
                System.out.println("ExtremaLocator.checkExtrema:");
                System.out.println("   Extrema    Min   Max");

                for (int axis = 0; axis < position.getDataSize(); axis++) {
                    System.out.println("   " + position.doubleValue(axis) +
                        "   " + minAccept.doubleValue(axis) + "   " +
                        maxAccept.doubleValue(axis));
                }
            }

            return true;
        }

        return false;
    }

//##########################################################################################
///// Contiguous Ranges to Search
//##########################################################################################

    /**
     * Verify that the {@link #ppmCache ppmCache} has been transfered into the
     * minimum and maxiumum arrays.
     */
    private void checkPPMCache() {
        if (debugLevel >= 30) {
            System.out.println("ExtremaLocator.checkPPMCache");
            System.out.println("   refParams: " + this.refParams);
        }

        if (null == refParams) {
            throw new RefParamsNotSetException();
        }

        // Every call resets errorRange, minValue and maxValue to defaults before the cache is
        // applied. Values set by axis index before a new setRefParams are lost.
        int dimCount = refParams.getDimCount();

        this.errorRange = new double[dimCount];


        this.minValue = new double[dimCount];
        this.maxValue = new double[dimCount];
        for(int axis=0; axis<dimCount; axis++) {
            // Bounds sit half a point outside the first and last point, so each point's whole cell
            // can be searched. An axis of 512 points gets a default span of -0.5 to 511.5.
            this.minValue[axis]= -0.5;
            this.maxValue[axis]= refParams.getSize(axis) - 0.5;
            // NaN marks that no error range is set, and updateRangesByCenter then adds nothing on
            // that axis.
            this.errorRange[axis]= Double.NaN;
        }
        
        if (debugLevel >= 30) {
            System.out.println("   ppmCache.size(): " + this.ppmCache.size());
            System.out.println("   dimCount:        " + dimCount);
        }

        // With zero dimensions the cache is not cleared, so its entries stay pending until a later
        // setRefParams.
        if ((0 == ppmCache.size()) || (0 == dimCount)) {
            return;
        }

        Iterator iter = this.ppmCache.keySet().iterator();

        while (iter.hasNext()) {
            String key = (String)iter.next();
            double ppmValue = (Double) this.ppmCache.get(key);
            // Keys are "prefix_axisName", and everything after the first underscore is the axis
            // name. Keys with no underscore are skipped here and dropped by the clear below.
            int start = key.indexOf("_");

            if (-1 == start) {
                continue;
            }

            String axisName = key.substring(start + 1);
            // Cached axis names unknown to refParams are skipped.
            int axisID = refParams.getAxis(axisName);

            if (-99 == axisID) {
                continue;
            }

            AbstractConvert cnvrt = refParams.getUser2Data(axisID);

            if (debugLevel >= 30) {
                System.out.println("   key:             " + key);
                System.out.println("   axisName:        " + axisName);
                System.out.println("   axisID:          " + axisID);
                System.out.println("   ppmValue:        " + ppmValue);
            }

            if (key.startsWith("errorRange")) {
                // Widths use the absolute slope, so the error range in points is the same
                // whichever way the axis runs.
                this.errorRange[axisID] = widthToPoints(ppmValue, axisID);
                continue;
            }

            if (key.startsWith("minValue")) {
                // The converter is assumed to be Linear1To1, and any other type fails this cast.
                // With a negative slope the point index falls as PPM rises, so a PPM minimum
                // becomes the upper point bound.
                if (((Linear1To1) cnvrt).getSlope() >= 0.0) {
                    minValue[axisID] = cnvrt.convertValueNoFold(ppmValue);
                } else {
                    maxValue[axisID] = cnvrt.convertValueNoFold(ppmValue); //invert PPM flips minmax
                }

                continue;
            }

            if (key.startsWith("maxValue")) {
                if (((Linear1To1) cnvrt).getSlope() >= 0.0) {
                    maxValue[axisID] = cnvrt.convertValueNoFold(ppmValue);
                } else {
                    minValue[axisID] = cnvrt.convertValueNoFold(ppmValue); //invert PPM flips minmax
                }

                continue;
            }
        }

        // The cache is emptied only after every entry is processed. While refParams is set, the
        // by-name setters write straight into the arrays.
        this.ppmCache.clear();
    }

    /**
     * Add a new contiguous range to search. It will be checked against the
     * min/max, and any part that wraps around is added as a separate range.
     */
    protected void addRange(int axis, double min, double max) {
        // Hard limits of the axis in points, apart from any user-set minValue and maxValue.
        double absoluteMin = -0.5;
        double absoluteMax = this.refParams.getSize(axis) - 0.5;

        // ensure min <= max
        if (min > max) {
            double temp = min;
            min = max;
            max = temp;
        }

        // if out of bounds on both sides, limit the range to the bounds.
        if ((min < minValue[axis]) && (max > maxValue[axis])) {
            // When the window overruns the allowed span on both sides, it is clamped to that span
            // and nothing wraps.
            min = minValue[axis];
            max = maxValue[axis];
        }

        double wrappedSize = 0.0; // how much wrap-around of this range

        // The part of the window below absoluteMin wraps to the top of the axis, less any slack
        // between maxValue and absoluteMax. Example: 100 points with default bounds and a window
        // of -5.5 to 10 gives 5. So 94.5 to 99.5 is added and the window becomes -0.5 to 10.
        wrappedSize = (absoluteMin - min) -
            (absoluteMax - maxValue[axis]);

        if (wrappedSize > 0.0) {
            Range range = new Range((maxValue[axis] - wrappedSize),
                    maxValue[axis]);
            ranges[axis].add(range);
            // If the spill is no larger than that slack, this branch is skipped and min stays as
            // given, even below minValue.
            min = minValue[axis];
        }

        // Mirror case: spill above absoluteMax, less the slack between absoluteMin and minValue,
        // wraps onto the bottom of the axis.
        wrappedSize = (max - absoluteMax) - (minValue[axis] - absoluteMin);

        if (wrappedSize > 0.0) {
            Range range = new Range(minValue[axis],
                    minValue[axis] + wrappedSize);
            ranges[axis].add(range);
            max = maxValue[axis];
        }

        Range range = new Range(min, max);
        // Requires initRanges to have built ranges[axis]. Any wrapped part is added before the
        // main part.
        ranges[axis].add(range);
    }

    /**
     * Initialize the <i>ranges</i> array and fill it with a single, default
     * range &mdash;the <i>min</i> to <i>max</i> range.
     */
    public void initRanges() {
        // Call after setRefParams, because this reads minValue and maxValue, which checkPPMCache
        // builds.
        int dimCount = this.refParams.getDimCount();

        // Lists are rebuilt only when the dimension count changes. Otherwise the existing lists
        // are cleared and reused.
        if ((null == this.ranges) || (this.ranges.length != dimCount)) {
            this.ranges = new ArrayList[dimCount];

            for (int axis = 0; axis < dimCount; axis++) {
                this.ranges[axis] = new ArrayList();
            }
        }

        if (debugLevel >= 30) {
            System.out.println("ExtremaLocator.initRanges:");
            System.out.println("   projectName:    " + this.projectName);
            System.out.println("   dimCount:       " + dimCount);
        }

        for (int axis = 0; axis < dimCount; axis++) {
            // Every axis goes back to the single span minValue..maxValue, dropping ranges added
            // earlier.
            this.ranges[axis].clear();

            Range range = new Range(this.minValue[axis], this.maxValue[axis]);
            this.ranges[axis].add(range);

            if (debugLevel >= 30) {
                System.out.println("      axis:           " + axis);
                System.out.println("      minValue:       " + minValue[axis]);
                System.out.println("      maxValue:       " + maxValue[axis]);
            }
        }
    }

//##########################################################################################
///// Axis Methods
//##########################################################################################

    public double widthToPoints(double ppmWidth, String axisName) {
        if (null == refParams) {
            throw new RefParamsNotSetException();
        }

        int axis = this.refParams.getAxis(axisName);

        // getAxis returns -99 for an unknown name.
        if (-99 == axis) {
            throw new MissingAxisNameException(axisName);
        }

        return widthToPoints(ppmWidth, axis);
    }

    /**
     * Uses the absolute user-to-data slope, so axis direction never flips the sign. A slope of
     * -204.8 points per PPM turns 0.05 PPM into 10.24 points.
     */
    public double widthToPoints(double ppmWidth, int axis) {
        if (null == refParams) {
            throw new RefParamsNotSetException();
        }

        AbstractConvert convert = refParams.getUser2Data(axis);
        double slope = Math.abs(((Linear1To1) convert).getSlope());

        return slope * ppmWidth;
    }

    public double widthToPPM(double ptsWidth, String axisName) {
        if (null == refParams) {
            throw new RefParamsNotSetException();
        }

        int axis = this.refParams.getAxis(axisName);

        if (-99 == axis) {
            throw new MissingAxisNameException(axisName);
        }

        return widthToPPM(ptsWidth, axis);
    }

    /**
     * Inverse of widthToPoints, through the data-to-user slope. A NaN width stays NaN.
     */
    public double widthToPPM(double ptsWidth, int axis) {
        if (null == refParams) {
            throw new RefParamsNotSetException();
        }

        AbstractConvert convert = refParams.getData2User(axis);
        double slope = Math.abs(((Linear1To1) convert).getSlope());

        return slope * ptsWidth;
    }

    public void updateRangesByCenter(int axis, double center,
        boolean clearRanges) {
        if (null == refParams) {
            throw new RefParamsNotSetException();
        }

        // -99 is the unknown-axis value from getAxis. Other bad indices fail on the array access
        // below.
        if (-99 == axis) {
            throw new MissingAxisNameException();
        }

        double maxDeviation = this.errorRange[axis];

        // With no error range set nothing changes, not even the clear asked for by clearRanges.
        if (Double.isNaN(maxDeviation)) {
            return;
        }

        // A symmetric window in points. Center 50 with an error range of 3 gives 47 to 53, which
        // addRange may then clamp or wrap.
        double min = center - maxDeviation;
        double max = center + maxDeviation;

        if (debugLevel >= 40) {
            AbstractConvert convert = refParams.getData2User(axis);

            System.out.println("ExtremaLocator.updateRangesByCenter:");
            System.out.println("   axis:         " + axis);
            System.out.println("   center (PPM): " +
                convert.convertValue(center));
            System.out.println("   center (Pts): " + center);
            System.out.println("   maxDev (Pts): " + maxDeviation);
            System.out.println("   min (Pts):    " + min);
            System.out.println("   max (Pts):    " + max);
        }

        // The clear happens after the NaN check and before addRange, so old ranges are dropped
        // only when a new window is added.
        if (clearRanges) {
            this.ranges[axis].clear();
        }

        addRange(axis, min, max);
    }

    public void updateRangesByCenter(String axisName, IData1D position,
        boolean clearRanges) {
        if (null == refParams) {
            throw new RefParamsNotSetException();
        }

        int axis = this.refParams.getAxis(axisName);

        if (-99 == axis) {
            System.out.println("ExtremaLocator.updateRangesByCenter():");
            System.out.println("   projectName:   " + this.projectName);
            System.out.println("   refParams:     " + this.refParams);
            throw new MissingAxisNameException(axisName);
        }

        // The position is indexed by the refParams axis number, so it must follow the same axis
        // order.
        updateRangesByCenter(axis, position.doubleValue(axis), clearRanges);
    }

    protected void updateRange(int axisID, double centerInPts,
        boolean clearRanges) {
        if (debugLevel >= 40) {
            System.out.println("ExtremaLocator.updateRanges:");
            System.out.println("   refParams: " + this.refParams);
        }

        if (null == refParams) {
            throw new RefParamsNotSetException();
        }

        this.updateRangesByCenter(axisID, centerInPts, clearRanges);
    }

    public void clearRange(String axisName) {
        if (null == refParams) {
            throw new RefParamsNotSetException();
        }

        int axis = this.refParams.getAxis(axisName);

        if (-99 == axis) {
            throw new MissingAxisNameException(axisName);
        }

        // Leaves the list empty, and findExtrema then sets no bounds from ranges for this axis.
        this.ranges[axis].clear();
    }

    public void clearRange(int axis) {
        if (-99 == axis) {
            throw new MissingAxisNameException(Integer.toString(axis));
        }

        this.ranges[axis].clear();
    }

    /**
     * Find all extrema in the <i>extremaMap</i> that fall within the given
     * bounds &mdash;and add those extrema to the <i>results</i> variable.
     */
    protected void findExtrema(IData1D minAccept, IData1D maxAccept) {
        if ((null == minAccept) || (null == maxAccept) ||
                (null == extremaMap) || (null == results)) {
            return;
        }

        // The bounds are wrapped as ExtremaPoints with the extreme int IDs so they can serve as
        // subMap keys. subMap narrows only by the map's single sort order, so checkExtrema below
        // tests every axis.
        ExtremaPoint minExtrema = new ExtremaPoint(Integer.MIN_VALUE, minAccept);
        ExtremaPoint maxExtrema = new ExtremaPoint(Integer.MAX_VALUE, maxAccept);
        SortedMap extremaFound = extremaMap.subMap(minExtrema, maxExtrema);

        if (debugLevel >= 50) {
            System.out.println("ExtremaLocator.findExtrema: ");
            System.out.println("   minAccept=    " + minAccept);
            System.out.println("   maxAccept=    " + maxAccept);
            System.out.println("   extremaMap Size:   " + extremaMap.size());
            System.out.println("   extremaFound via subMap: " +
                extremaFound.size());
        }

        int count = 0;
        Iterator iter = extremaFound.values().iterator();

        while (iter.hasNext()) {
        	count++;
            ExtremaPoint extrema = (ExtremaPoint)iter.next();

            if (checkExtrema(extrema, minAccept, maxAccept)) {
            	// Matches are appended and this overload never clears results, so searches over
            	// successive ranges add up into one result set.
            	this.results.add(extrema);
            }
        }

        if (debugLevel >= 50) {
            System.out.println("   Extrema Iterated: " + count);
            System.out.println("   Final extrema Found: " + this.results.size());
        }
    }

    /**
     * Based on the current ranges, find all extrema in the extremaMap that
     * fall within them and place them in <i>results</i>. The results of any
     * previous search are cleared first.
     */
    public void findExtrema() {
    	// Results are cleared before the null checks, so an early return still leaves them empty.
    	this.results.clear();

        if ((null == this.ranges) || (null == extremaMap) ||
                (null == results)) {
            return;
        }

        // Both positions are reused in place for every search below. Single-range axes are written
        // once and keep their bounds, while multi-range axes change.
        IData1D minPosition = new DoubleData1D(this.ranges.length);
        IData1D maxPosition = new DoubleData1D(this.ranges.length);

        int rangeCount = 0;
        int[] rangeAxisID = new int[this.ranges.length];
        ArrayList rangeList = null;

        if (debugLevel >= 40) {
            System.out.println("ExtremaLocator.findExtrema(ArrayList,,):");
        }

        //
        // Find the axes with more than one range, and fix those that have only 1.
        //
        for (int axis = 0; axis < this.ranges.length; axis++) {
            if ((debugLevel >= 40) && (null != this.ranges[axis])) {
                System.out.println("   ranges[" + axis + "].size():  " +
                    this.ranges[axis].size());
            }

            // Only axes with more than one range are iterated. An axis with a null or empty list
            // gets no bound here.
            if ((null != this.ranges[axis]) && (this.ranges[axis].size() > 1)) {
                rangeAxisID[rangeCount] = axis;
                rangeCount++;

                if (debugLevel >= 40) {
                    for (int ii = 0; ii < this.ranges[axis].size(); ii++) {
                        System.out.println("      min[" + ii + "]:  " +
                            ((Range)ranges[axis].get(ii)).min);
                        System.out.println("      max[" + ii + "]:  " +
                            ((Range)ranges[axis].get(ii)).max);
                    }
                }
            } else if ((null != this.ranges[axis]) &&
                    (this.ranges[axis].size() == 1)) {
                Range range = (Range)this.ranges[axis].get(0);
                minPosition.setDataValue(range.min, axis);
                maxPosition.setDataValue(range.max, axis);

                if (debugLevel >= 40) {
                    System.out.println("      min:  " + range.min);
                    System.out.println("      max:  " + range.max);
                }
            }
        }

        if (debugLevel >= 40) {
            System.out.println();
            System.out.println("   rangeCount:   " + rangeCount);
        }

        if (0 == rangeCount) { //just process as single value
        	findExtrema(minPosition, maxPosition);
        } else if (1 == rangeCount) { //iterate ranges
            int axis = rangeAxisID[0];

            Iterator iter = this.ranges[axis].iterator();

            while (iter.hasNext()) {
                Range range = (Range)iter.next();

                minPosition.setDataValue(range.min, axis);
                maxPosition.setDataValue(range.max, axis);
                
              	findExtrema(minPosition, maxPosition);
            }
        } else { // iterate through each combination
            // Every combination is searched: two axes with 2 and 3 ranges give 6 searches.
            Range[][] ranges2D = new Range[rangeCount][];

            for (int r = 0; r < rangeCount; r++) {
                rangeList = this.ranges[rangeAxisID[r]];
                ranges2D[r] = (Range[])rangeList.toArray(new Range[rangeList.size()]);
            }

            // The iterator gets these same minPosition and maxPosition objects and rewrites the
            // multi-range axes in them at each step.
            RangeIterator iter = new RangeIterator(ranges2D, rangeAxisID,
            		minPosition, maxPosition);

            while (iter.hasNext()) {
                iter.next(); // really just calling for side-effect

              	// iter.minAccept and iter.maxAccept are minPosition and maxPosition, now holding
              	// the current combination.
              	findExtrema(iter.minAccept, iter.maxAccept);
            }
        }
    }

    /**
     * Set the {@link #refParams RefParams} reference, process the
     * {@link #ppmCache PPM cache}, and reset the {@link #minValue minValue} and
     * {@link #maxValue maxValue} following that.
     */
    public void setRefParams(RefParams value) {
        refParams = value;
        // Processing the cache resets the bounds and error ranges, so call initRanges afterwards
        // to rebuild the ranges from them.
        checkPPMCache();
    }

    /**
     * Get the {@link getRefParams RefParams} reference, for the purpose of
     * setting attributes.<br/>
     * <br/>
     * <b>WARNING:</b> This is <i>not</i> a copy &mdash;any changes you make
     * to this can become ruinously prepertual.
     */
    public RefParams getRefParams() {
        return this.refParams;
    }

    /**
     * get the {@link getRefParams RefParams} dimCount to find the data
     */
    public int getDimCount() {
        if (null == refParams) {
            return 0;
        }

        return refParams.getDimCount();
    }

    /**
     * Set an {@link ExtremaMap Extrema Map} to store {@link ExtremaPoint
     * ExtremaPoint found}.
     */
    public void setExtremaMap(ExtremaMemoryTap value) {
        this.extremaMap = value;
    }

    /**
     * Get the {@link getExtremaMap Extrema Map} being used by this {@link
     * ExtremaLocator Extrema Locator}.
     */
    public ExtremaMemoryTap getExtremaMap() {
        return this.extremaMap;
    }

    /**
     * Set the {@link #errorRange error Range} by index. Note that this only
     * works becuase the {@link #errorRange errorRange} Array already exists
     * and is guaranteed through initialization to be of the correct size. If
     * this guarantee is lost, then this method may crawl off the edge of the
     * Earth when the user sets the searchRadius against a given dim.
     */
    public void setErrorRange(int axis, double value) {
        // No conversion and no NaN check here. A NaN value turns off the window on this axis.
        this.errorRange[axis] = value; //this value is in points
    }

    /**
     * Set the {@link #errorRange Error Range} by name. Note that the
     * {@link #ppmCache ppmCache} often gets initialized <i>before</i> the
     * {@link #refParams refParams} is set. Thus this method verifies if the
     * refParams is set before going ahead to set the value in the
     * <i>errorRange</i>. Value is in given ppmWidth
     */
    public void setErrorRange(String axisName, double value) {
        // Falls back to the cache when refParams is missing or the axis is unknown. Cached entries
        // are applied only on the next setRefParams.
        if ((null == this.errorRange) || (null == refParams) ||
                (-99 == refParams.getAxis(axisName))) {
            String key = "errorRange_" + axisName;
            this.ppmCache.put(key, new Double(value));
        } else {
            int axis = this.refParams.getAxis(axisName);

            if (debugLevel >= 30) {
                System.out.println("ExtremaLocator.setErrorRange:");
                System.out.println("   projectName:    " + this.projectName);
                System.out.println("   axisName:       " + axisName);
                System.out.println("   axis:           " + axis);
            }

            // The value is a PPM width, stored as points.
            this.errorRange[axis] = this.widthToPoints(value, axis);
        }
    }

    /**
     * Get the {@link #errorRange errorRange}. See {@link #errorRange
     * RefParams} for restrictions.
     */
    public double getErrorRange(int axis) {
        return this.errorRange[axis];
    }

    /**
     * Get the {@link #errorRange errorRange}. See {@link #errorRange
     * RefParams} for restrictions.
     */
    public double getErrorRange(String axisName) {
        // Returned in PPM, although stored in points.
        int axis = refParams.getAxis(axisName);

        return widthToPPM(this.errorRange[axis], axis);
    }

    /**
     * Set the values of the {@link #minValue minValue} by dimension. See
     * {@link #minValue minValue} for restrictions.
     */
    public void setMinValue(int axis, double value) {
        // NaN is ignored and the current bound kept. The value is in points, with no slope flip.
        if (!Double.isNaN(value)) {
            this.minValue[axis] = value;
        }
    }

    /**
     * Set the values of the {@link #minValue minValue} by name. See {@link
     * #minValue minValue} for restrictions.<br/>
     * <br/>
     * Note that when the axis conversion has a negative slope the result is
     * <i>not</i> put in the {@link #minValue minValue[]}. Instead it is
     * placed in the {@link #maxValue maxValue[]}.
     */
    public void setMinValue(String axisName, double value) {
        if (Double.isNaN(value)) {
            return;
        }

        // Until refParams is set, the PPM value waits in the cache.
        if ((null == this.minValue) || (null == refParams)) {
            String key = "minValue_" + axisName;
            this.ppmCache.put(key, new Double(value));
        } else {
            int axis = this.refParams.getAxis(axisName);
            AbstractConvert cnvrt = refParams.getUser2Data(axis);
            double slope = ((Linear1To1) cnvrt).getSlope();

            // Same flip as in checkPPMCache: with a negative slope a PPM minimum bounds the top of
            // the point range.
            if (slope >= 0.0) {
                this.minValue[axis] = cnvrt.convertValueNoFold(value);
            } else {
                this.maxValue[axis] = cnvrt.convertValueNoFold(value); //invert PPM flips minmax
            }

            if (debugLevel >= 30) {
                System.out.println("ExtremaLocator.setMinValue:");
                System.out.println("   projectName:    " + this.projectName);
                System.out.println("   axisName:       " + axisName);
                System.out.println("   axis:           " + axis);
                System.out.println("   value:          " + value);
                System.out.println("   slope:          " + slope);

                if (slope >= 0.0) {
                    System.out.println("   minValue:       " + minValue[axis]);
                } else {
                    System.out.println("   maxValue:       " + maxValue[axis]);
                }
            }
        }
    }

    /**
     * Get the {@link #minValue minValue}. See {@link #minValue minValue} for
     * restrictions.
     */
    public double getMinValue(int axis) {
        return this.minValue[axis];
    }

    /**
     * Get the {@link #minValue minValue}. See {@link #minValue minValue} for
     * restrictions.
     */
    public double getMinValue(String axisName) {
        // NaN means no bounds exist yet.
        if ((null == refParams) || (null == this.minValue)) {
            return Double.NaN;
        }

        int axis = refParams.getAxis(axisName);
        AbstractConvert cnvrt = refParams.getData2User(axis);

        // Undoes the flip made in setMinValue, so the PPM minimum comes back.
        if (((Linear1To1) cnvrt).getSlope() >= 0.0) {
            return cnvrt.convertValueNoFold(minValue[axis]);
        } else {
            return cnvrt.convertValueNoFold(maxValue[axis]); //invert PPM flips minmax
        }
    }

    /**
     * Set the values of the {@link #maxValue maxValue}. See {@link #maxValue
     * maxValue} for restrictions.
     */
    public void setMaxValue(int axis, double value) {
        // NaN is ignored and the current bound kept. The value is in points, with no slope flip.
        if (!Double.isNaN(value)) {
            this.maxValue[axis] = value;
        }
    }

    /**
     * Set the values of the {@link #maxValue maxValue}. See {@link #maxValue
     * maxValue} for restrictions.<br/>
     * <br/>
     * Note that when the axis conversion has a negative slope the result is
     * <i>not</i> put in the {@link #maxValue maxValue[]}. Instead it is
     * placed in the {@link #minValue minValue[]}.
     */
    public void setMaxValue(String axisName, double value) {
        if (Double.isNaN(value)) {
            return;
        }

        // Until refParams is set, the PPM value waits in the cache.
        if ((null == this.maxValue) || (null == refParams)) {
            String key = "maxValue_" + axisName;
            this.ppmCache.put(key, new Double(value));
        } else {
            int axis = this.refParams.getAxis(axisName);
            AbstractConvert cnvrt = refParams.getUser2Data(axis);

            if (((Linear1To1) cnvrt).getSlope() >= 0.0) {
                this.maxValue[axis] = cnvrt.convertValueNoFold(value);
            } else {
                this.minValue[axis] = cnvrt.convertValueNoFold(value); //invert PPM flips minmax
            }

            if (debugLevel >= 30) {
                System.out.println("ExtremaLocator.setMaxValue:");
                System.out.println("   projectName:    " + this.projectName);
                System.out.println("   axisName:       " + axisName);
                System.out.println("   axis:           " + axis);
                System.out.println("   value:          " + value);
            }
        }
    }

    /**
     * Get the {@link #maxValue maxValue}. See {@link #maxValue maxValue} for
     * restrictions.
     */
    public double getMaxValue(int axis) {
        return this.maxValue[axis];
    }

    /**
     * Get the {@link #maxValue maxValue}. See {@link #maxValue maxValue} for
     * restrictions.
     */
    public double getMaxValue(String axisName) {
        if ((null == refParams) || (null == this.maxValue)) {
            return Double.NaN;
        }

        int axis = refParams.getAxis(axisName);
        AbstractConvert cnvrt = refParams.getData2User(axis);

        // Undoes the flip made in setMaxValue, so the PPM maximum comes back.
        if (((Linear1To1) cnvrt).getSlope() >= 0.0) {
            return cnvrt.convertValueNoFold(maxValue[axis]);
        } else {
            return cnvrt.convertValueNoFold(minValue[axis]); //invert PPM flips minmax
        }
    }

    /**
     * Get the current, sequential {@link #ranges ranges} to search.
     *
     */
    public ArrayList[] getRanges() {
        if (null == ranges) {
            return null;
        }

        // Only the array is copied. The per-axis lists are the live ones that findExtrema reads.
        return (ArrayList[])ranges.clone();
    }

    /**
     * Access the finds from the last search. Note that the design of this
     * class is such that the data is left here for later access. While this
     * may be destrable, note that the data may be in the wrong-shape if the
     * dimCount has been changed.
     */
    public ExtremaMap getResults() {
        // The live results object, which the next findExtrema() clears.
        return results;
    }

    /**
     * The size of the results from the last search &mdash;see {@link getResults
     * getResults} for defintion of last search result.
     *
     */
    public int getResultsSize() {
        if (null == results) {
            return 0;
        }

        return results.size();
    }

    /**
     * Return the axis that matches the given name. If none found, then -99.
     */
    public int getAxis(String axisName) {
        if (null == refParams) {
            // -99 means refParams is unset or there is no such axis.
            return -99;
        }

        return refParams.getAxis(axisName);
    }

    /**
     * Get the debugLevel of this class. Provided for use in GUI's.
     */
    public int getDebugLevel() {
        return debugLevel;
    }

    /**
     * Set the debugLevel of this class. Provided for use in GUI's. Normally
     * only ever called in constructor.
     */
    public void setDebugLevel(int value) {
        debugLevel = value;
    }

    /**
     * Set the {@link #projectName name} of the whatever parent uses this class. This
     * can be used to distinguish output.
     */
    public void setProjectName(String value) {
        projectName = value;
    }

    /**
     * Get the {@link #projectName name} of the whatever parent uses this class. This
     * can be used to distinguish output.
     */
    public String getProjectName() {
        return projectName;
    }

//##########################################################################################
///// Data Container Classes
//##########################################################################################

    /**
     * Define a contiguous range of numbers to search. The range is a simple
     * {@link #min min} min &mdash; to &mdash; {@link #max max} max. If there
     * are sub-ranges &mdash;the user may input mins and maxs in any order.<br/>
     * <br/>
     * To do a series of contiguous ranges, use an ArrayList of Range's.<br/>
     * <br/>
     * In interests of flexiblity, use public fields.
     */
    protected class Range {
    	public double min = Double.NaN;
        public double max = Double.NaN;

        public Range() {
        }

        public Range(double newMin, double newMax) {
            setMinMax(newMin, newMax);
        }

        /**
         * Orders the pair so min never exceeds max. If either value is NaN the comparison fails
         * and the values land swapped.
         */
        public void setMinMax(double newMin, double newMax) {
            if (newMin <= newMax) {
                min = newMin;
                max = newMax;
            } else {
                min = newMax;
                max = newMin;
            }
        }
    }

//##########################################################################################
///// Iterators for Handling Multi-Dimension Ranges
//##########################################################################################

    /**
     * Iterator for looping over a set of n dimensional Ranges.<br/>
     * <br/>
     * Each step updates <i>minAccept</i> and <i>maxAccept</i> with the
     * current combination of ranges.
     */
    protected class RangeIterator extends RecursiveArraysIterator
        implements Iterator {
        public Range[][] ranges2D;
        // minAccept and maxAccept must be picked up from outside this iterator
        public IData1D minAccept = null;
        public IData1D maxAccept = null;
        int[] rangeAxisID = null; // map of which axis belongs to the range
        int rangeCount; // number of arrays (should be dimensions) that we are mapping

        public RangeIterator(Range[][] rangesInt2D, int[] newRangeAxisID,
        		IData1D newMinAccept, IData1D newMaxAccept) {
            // Keeps the caller's bound objects, not copies, and every step writes into them.
            ranges2D = rangesInt2D;
            minAccept = newMinAccept;
            maxAccept = newMaxAccept;
            rangeAxisID = newRangeAxisID;

	        rangeCount = rangesInt2D.length;
	        int[] temp = new int[rangeCount];
	        
	        // One counter per multi-range axis, sized by the number of ranges on that axis.
	        for(int r=0; r<rangeCount; r++) {
	        	temp[r]= ranges2D[r].length;
	        }
            setArraySize(temp);
        }

		public void setCurrentIndex(int rangeID, int value) {
		    super.setCurrentIndex(rangeID, value); // sets currentIndex[rangeID]
		    // Each index change also rewrites that axis's min and max, so the bound objects track
		    // the current indices.
		    updateRangeAccept(rangeID, currentIndex[rangeID]);
		}

            protected void updateRangeAccept(int rangeID, int id) {
            	int axis = rangeAxisID[rangeID];
            	Range range = ranges2D[rangeID][id];
            	this.minAccept.setDataValue(range.min, axis);
            	this.maxAccept.setDataValue(range.max, axis);
        	}

		//This must remain overriden:
		public Object next() {
	    	// Stops after totalSize steps, the number of range combinations.
	    	if (nextCounter >= totalSize) {  
	        	throw new NoSuchElementException(
		           "iterator exhausted "  +nextCounter+   " elements" );
	    	}
		    nextCounter ++;
		    incrementIndex(0);

		    // Returns the live index array. Callers read minAccept and maxAccept instead.
		    return currentIndex;  
		}
	 	
	    // Removal is not supported.
	    public void remove() {
	        throw new UnsupportedOperationException(
	           "Can NOT remove from a RangeIterator");
	    }
    }
}
