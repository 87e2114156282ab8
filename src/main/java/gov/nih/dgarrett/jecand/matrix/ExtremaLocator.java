/*
 * Finds stored extrema that lie inside per-axis search windows. It works in data-point
 * coordinates, while limits and widths come in user units and are converted through refParams.
 * Values set before refParams exists wait in ppmCache and are applied by checkPPMCache when
 * setRefParams runs. The calls must come in order: setRefParams, then initRanges, then any
 * updateRangesByCenter or clearRange calls, then findExtrema. findExtrema turns the per-axis Range
 * lists into one or more min/max boxes, queries extremaMap once per box, and collects the points
 * that pass checkExtrema into results.
 */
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

public class ExtremaLocator implements Cloneable, WithDebugLevel {

    /**
     * Converts between user units and data points per axis; null until setRefParams, and most
     * conversions throw RefParamsNotSetException without it.
     */
    protected RefParams refParams = null;

    /**
     * Sorted store of candidate points that findExtrema searches; set by reference and shared by
     * clones.
     */
    protected ExtremaMemoryTap extremaMap = null;

    /**
     * Per-axis half-width of a centered search window, in points; NaN means no width is known, and
     * updateRangesByCenter then leaves that axis alone.
     */
    protected double[] errorRange = null;

    /**
     * Lower edge of the allowed window per axis, in points; defaults to -0.5 so the whole of point
     * 0 is inside.
     */
    protected double[] minValue = null;

    /**
     * Upper edge of the allowed window per axis, in points; defaults to size - 0.5, e.g. 511.5 for
     * an axis of 512 points.
     */
    protected double[] maxValue = null;

    /**
     * User-unit values keyed "errorRange_", "minValue_" or "maxValue_" plus the axis name, held
     * until refParams and the arrays exist.
     */
    private transient java.util.HashMap ppmCache = new HashMap();

    /**
     * One list of Range per axis, all in points; findExtrema searches every combination of one
     * Range from each axis.
     */
    protected ArrayList[] ranges = null;

    /**
     * Collects accepted points; the public findExtrema empties it first, and the protected
     * overload only adds to it.
     */
    protected ExtremaMemoryTap results = new ExtremaMemoryTap();

    /**
     * A string that identifies the current project. It can be set by the user to
     * be any valid string. This value is stored here purely to annotate
     * debugging output, and has no other function.
     */
    protected String projectName = null;

    /**
     * Debug output thresholds in use: 30 for setup, 40 for range building and search, 50 for
     * per-point checks.
     */
    protected int debugLevel = 0;

    public ExtremaLocator() {
        super();
    }

    /**
     * Gives the twin its own bounds arrays, cache, range lists and results, so setters and
     * searches on one do not write into the other.
     */
    public Object clone() {
        ExtremaLocator twin = null;
        try {
            // Object.clone copies every field by reference first; the steps below replace the
            // mutable ones.
            twin = (ExtremaLocator) super.clone();

            if (null != errorRange)
                twin.errorRange = errorRange.clone();

            if (null != minValue)
                twin.minValue = minValue.clone();

            if (null != maxValue)
                twin.maxValue = maxValue.clone();

            // A HashMap clone is shallow, but the Double values it holds are immutable, so sharing
            // them is harmless.
            if (null != ppmCache)
                twin.ppmCache = (HashMap) ppmCache.clone();

            // The twin gets its own array and its own per-axis lists, so clearing a range on one
            // does not affect the other. refParams and extremaMap are shared.
            if (null != ranges) {
                twin.ranges = ranges.clone();
                for (int axis = 0; axis < twin.ranges.length; axis++)
                    if (null != twin.ranges[axis])
                        twin.ranges[axis] = (ArrayList) twin.ranges[axis].clone();
            }

            if (null != results)
                twin.results = (ExtremaMemoryTap) results.clone();

            return twin;
        }
        catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable and Object.clone only throws for
            // classes that do not.
            throw new InternalError();
        }
    }

    /**
     * Returns true only when every coordinate of the point lies within minAccept..maxAccept
     * inclusive; a null argument gives false.
     */
    private boolean checkExtrema(
            ExtremaPoint extrema,
            IData1D minAccept,
            IData1D maxAccept
    ) {

        if (null == extrema || null == minAccept || null == maxAccept)
            return false;

        IData1D position = extrema.getPosition();

        if (debugLevel >= 50) {
            System.out.println("ExtremaLocator.checkExtrema:");
            System.out.println("   Extrema    Min   Max");
            for (int axis = 0; axis < position.getDataSize(); axis++) {
                System.out
                        .println("   "
                                + position.doubleValue(axis)
                                + "   "
                                + minAccept.doubleValue(axis)
                                + "   "
                                + maxAccept.doubleValue(axis));
            }
        }

        // The comparisons are strict, so a coordinate equal to a bound is accepted; the loop runs
        // over the point's own dimension count.
        for (int axis = 0; axis < position.getDataSize(); axis++) {
            // If any coordinate is outside the range, then quit
            if (position.isLessThan(axis, minAccept, axis)
                    || position.isGreaterThan(axis, maxAccept, axis)) {
                return false;
            }
        }

        // This second dump is printed only for points that passed every axis.
        if (debugLevel >= 50) {
            System.out.println("ExtremaLocator.checkExtrema:");
            System.out.println("   Extrema    Min   Max");
            for (int axis = 0; axis < position.getDataSize(); axis++) {
                System.out
                        .println("   "
                                + position.doubleValue(axis)
                                + "   "
                                + minAccept.doubleValue(axis)
                                + "   "
                                + maxAccept.doubleValue(axis));
            }
        }

        return true;
    }

    /**
     * Rebuilds errorRange, minValue and maxValue from defaults, then overwrites them with any
     * cached user-unit values. Every call replaces the arrays, so values written straight into the
     * old arrays are lost. Only entries still in ppmCache are applied again.
     */
    private void checkPPMCache() {

        if (debugLevel >= 30) {
            System.out.println("ExtremaLocator.checkPPMCache");
            System.out.println("   refParams: " + refParams);
        }

        if (null == refParams)
            throw new RefParamsNotSetException();

        int dimCount = refParams.getDimCount();
        errorRange = new double[dimCount];
        minValue = new double[dimCount];
        maxValue = new double[dimCount];

        // Default window is the full axis in half-point edges, with no error width.
        for (int axis = 0; axis < dimCount; axis++) {
            minValue[axis] = -0.5;
            maxValue[axis] = refParams.getSize(axis) - 0.5; 
            errorRange[axis] = Double.NaN;
        }

        if (debugLevel >= 30) {
            System.out.println("   ppmCache.size(): " + ppmCache.size());
            System.out.println("   dimCount:        " + dimCount);
        }

        // With no axes the cache is kept rather than cleared, so its entries can apply on a later
        // call.
        if (0 == ppmCache.size() || 0 == dimCount)
            return;

        Iterator iter = ppmCache.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            double ppmValue = ((Double) ppmCache.get(key)).doubleValue();
            
            // Only the first underscore splits the key; the prefixes have none, so an axis name
            // may itself contain underscores.
            int start = key.indexOf("_");
            if (-1 == start)
                continue;

            String axisName = key.substring(start + 1);
            int axisID = refParams.getAxis(axisName);
            // -99 is the not-found code from getAxis; such entries are skipped and then discarded
            // by the clear below.
            if (-99 == axisID)
                continue;

            AbstractConvert cnvrt = refParams.getUser2Data(axisID);

            if (debugLevel >= 30) {
                System.out.println("   key:             " + key);
                System.out.println("   axisName:        " + axisName);
                System.out.println("   axisID:          " + axisID);
                System.out.println("   ppmValue:        " + ppmValue);
            }

            if (key.startsWith("errorRange")) {
                errorRange[axisID] = widthToPoints(ppmValue, axisID);
            }

            else if (key.startsWith("minValue")) {
                // With a descending conversion the lower user value maps to the higher point
                // index, so a user minimum sets the upper point bound.
                if (((Linear1To1) cnvrt).getSlope() >= 0.0)
                    minValue[axisID] = cnvrt.convertValueNoFold(ppmValue);
                else
                    maxValue[axisID] = cnvrt.convertValueNoFold(ppmValue);
            }

            else if (key.startsWith("maxValue")) {
                if (((Linear1To1) cnvrt).getSlope() >= 0.0)
                    maxValue[axisID] = cnvrt.convertValueNoFold(ppmValue);
                else
                    minValue[axisID] = cnvrt.convertValueNoFold(ppmValue);
            }
        }

        // Emptied so that later setRefParams calls do not apply old values again.
        ppmCache.clear();
    }

    /**
     * Adds a point-space window to one axis, splitting off any part that runs past an end of the
     * axis and moving it to the opposite end. Requires initRanges to have created ranges[axis] and
     * checkPPMCache to have filled the bound arrays.
     */
    protected void addRange(int axis, double min, double max) {

        final double absoluteMin = -0.5;
        final double absoluteMax = refParams.getSize(axis) - 0.5; 

        if (min > max) {
            double temp = min;
            min = max;
            max = temp;
        }

        // A window wider than the whole allowed window on both sides is cut back to exactly that
        // window.
        if (min < minValue[axis] && max > maxValue[axis]) {
            min = minValue[axis];
            max = maxValue[axis];
        }

        // The overhang below the axis start, less any spare room above maxValue, wraps to the top.
        // For a 100-point axis with full defaults, min -5.5 gives -0.5 + 5.5 - 0 = 5, so
        // Range(94.5, 99.5) is added and min becomes -0.5.
        double wrappedSize = absoluteMin - min
                - (absoluteMax - maxValue[axis]);
        if (wrappedSize > 0.0) {
            Range range = new Range(maxValue[axis] - wrappedSize,
                    maxValue[axis]);
            ranges[axis].add(range);
            min = minValue[axis];
        }
        // The mirror case: overhang past the axis end, less spare room below minValue, wraps to
        // the bottom starting at minValue; max is then capped at maxValue.
        wrappedSize = max - absoluteMax - (minValue[axis] - absoluteMin);
        if (wrappedSize > 0.0) {
            Range range = new Range(minValue[axis], minValue[axis]
                    + wrappedSize);
            ranges[axis].add(range);
            max = maxValue[axis];
        }

        Range range = new Range(min, max);
        ranges[axis].add(range);
    }

    /**
     * Resets each axis to the single window minValue..maxValue; needs setRefParams first so the
     * arrays exist.
     */
    public void initRanges() {

        int dimCount = refParams.getDimCount();
        // The array is rebuilt only when missing or sized for another dimension count; otherwise
        // the lists are reused and cleared.
        if (null == ranges || ranges.length != dimCount) {
            ranges = new ArrayList[dimCount];
            for (int axis = 0; axis < dimCount; axis++)
                ranges[axis] = new ArrayList();
        }

        if (debugLevel >= 30) {
            System.out.println("ExtremaLocator.initRanges:");
            System.out.println("   projectName:    " + projectName);
            System.out.println("   dimCount:       " + dimCount);
        }

        for (int axis = 0; axis < dimCount; axis++) {
            ranges[axis].clear();

            Range range = new Range(minValue[axis], maxValue[axis]);
            ranges[axis].add(range);

            if (debugLevel >= 30) {
                System.out.println("      axis:           " + axis);
                System.out.println("      minValue:       " + minValue[axis]);
                System.out.println("      maxValue:       " + maxValue[axis]);
            }
        }
    }

    /**
     * Resolves the axis name, throwing MissingAxisNameException when it is unknown, then converts
     * as below.
     */
    public double widthToPoints(double ppmWidth, String axisName) {

        if (null == refParams)
            throw new RefParamsNotSetException();

        int axis = refParams.getAxis(axisName);
        if (-99 == axis)
            throw new MissingAxisNameException(axisName);

        return widthToPoints(ppmWidth, axis);
    }

    /**
     * Converts a user-unit width to points using the slope of the user-to-data mapping, e.g. slope
     * -512 and width 0.02 give 10.24 points.
     */
    public double widthToPoints(double ppmWidth, int axis) {
        
        if (null == refParams)
            throw new RefParamsNotSetException();

        AbstractConvert convert = refParams.getUser2Data(axis);
        
        // The absolute value keeps widths positive on axes whose mapping descends.
        double slope = Math.abs(((Linear1To1) convert).getSlope());

        return slope * ppmWidth;
    }

    public double widthToPPM(double ptsWidth, String axisName) {

        if (null == refParams)
            throw new RefParamsNotSetException();

        int axis = refParams.getAxis(axisName);
        if (-99 == axis)
            throw new MissingAxisNameException(axisName);

        return widthToPPM(ptsWidth, axis);
    }

    /**
     * The inverse of widthToPoints, using the data-to-user slope; a NaN width stays NaN.
     */
    public double widthToPPM(double ptsWidth, int axis) {
        
        if (null == refParams)
            throw new RefParamsNotSetException();

        AbstractConvert convert = refParams.getData2User(axis);
        double slope = Math.abs(((Linear1To1) convert).getSlope());
        return slope * ptsWidth;
    }

    /**
     * Adds a window of center ± errorRange on one axis, with the center given in user units; the
     * window goes through addRange, so it may wrap. With clearRanges false the new window joins
     * the existing ones, which gives findExtrema several ranges to combine.
     */
    public void updateRangesByCenter(
            String axisName,
            double centerPPM,
            boolean clearRanges
    ) {

        if (null == axisName)
            throw new NullPointerException("axisName can NOT be null");

        if (null == refParams)
            throw new RefParamsNotSetException();

        int axis = refParams.getAxis(axisName);
        if (-99 == axis)
            throw new MissingAxisNameException();
        // A NaN center or an unset error width returns before clearing, so the axis keeps its
        // current ranges even when clearRanges is true.
        if (Double.isNaN(centerPPM))
            return;

        AbstractConvert user2Data = refParams.getUser2Data(axis);
        double center = user2Data.convertValue(centerPPM);

        double maxDeviation = errorRange[axis];
        if (Double.isNaN(maxDeviation))
            return;

        // For example, a center at point 200 with errorRange 10 gives the window 190..210.
        double min = center - maxDeviation;
        double max = center + maxDeviation;

        if (debugLevel >= 40) {
            AbstractConvert convert = refParams.getData2User(axis);

            System.out.println("ExtremaLocator.updateRangesByCenter:");
            System.out.println("   projectName:    " + projectName);
            System.out.println("   axis:         " + axis);
            System.out.println("   center (PPM): "
                    + convert.convertValue(center));
            System.out.println("   center (Pts): " + center);
            System.out.println("   maxDev (Pts): " + maxDeviation);
            System.out.println("   min (Pts):    " + min);
            System.out.println("   min (PPM):    " + convert.convertValue(min));
            System.out.println("   max (Pts):    " + max);
            System.out.println("   max (PPM):    " + convert.convertValue(max));
        }

        if (clearRanges)
            ranges[axis].clear();

        addRange(axis, min, max);
    }

    /**
     * Empties the axis's list; findExtrema then sets no bounds for that axis, which keep whatever
     * a new DoubleData1D holds.
     */
    public void clearRange(String axisName) {

        if (null == refParams)
            throw new RefParamsNotSetException();

        int axis = refParams.getAxis(axisName);
        if (-99 == axis)
            throw new MissingAxisNameException(axisName);
        ranges[axis].clear();

    }

    /**
     * Takes a raw index; -99, the not-found code, is rejected with its number as the message.
     */
    public void clearRange(int axis) {

        if (-99 == axis)
            throw new MissingAxisNameException(Integer.toString(axis));

        ranges[axis].clear();
    }

    /**
     * Searches one box and appends the matches to results without clearing it; does nothing if any
     * input or the map is null.
     */
    protected void findExtrema(IData1D minAccept, IData1D maxAccept) {

        if (null == minAccept || null == maxAccept || null == extremaMap
                || null == results)
            return;

        // Start at the first possible extrema with the desired position,
        // END before the first possible extrema after the desired
        // position.
        ExtremaPoint minExtrema = new ExtremaPoint(Integer.MIN_VALUE, minAccept);
        ExtremaPoint maxExtrema = new ExtremaPoint(Integer.MAX_VALUE, maxAccept);

        // The sub-map only narrows candidates by the map's own ordering, so each one is still
        // checked on every axis below.
        SortedMap extremaFound = extremaMap.subMap(minExtrema, maxExtrema);

        if (debugLevel >= 40) {
            System.out.println("ExtremaLocator.findExtrema: ");
            System.out.println("   minAccept=    " + minAccept);
            System.out.println("   maxAccept=    " + maxAccept);
            System.out.println("   extremaMap Size:   " + extremaMap.size());
            System.out.println("   extremaFound via subMap: "
                    + extremaFound.size());
        }

        // The count feeds only the debug summary.
        int count = 0;
        Iterator iter = extremaFound.values().iterator();
        while (iter.hasNext()) {
            count++;
            ExtremaPoint extrema = (ExtremaPoint) iter.next();

            if (debugLevel >= 40) {
                System.out.print("   extrema (PPM):   ");
                IData1D pos = extrema.getPosition();
                for (int i = 0; i < refParams.getDimCount(); i++) {
                    AbstractConvert cnvrt = refParams.getData2User(i);
                    System.out.print(cnvrt.convertValue(pos.doubleValue(i)));
                    if (i + 1 < refParams.getDimCount())
                        System.out.print(", ");
                }
                System.out.println();
            }

            if (this.checkExtrema(extrema, minAccept, maxAccept)) {
                this.results.add(extrema);
                if (debugLevel >= 40) {
                    System.out.println("ExtremaLocator.findExtrema(min,max):");
                    System.out.println("      Added extrema:   " + extrema);
                }
            }
        }

        if (debugLevel >= 40) {
            System.out.println("   Extrema Iterated: " + count);
            System.out.println("   Final extrema Found: " + results.size());
        }
    }

    /**
     * Clears results, then runs one protected search per combination of ranges across axes. Axes
     * with a single range give fixed bounds, and axes with several are combined. For example, two
     * ranges on axis 0 and three on axis 2 give 6 searches.
     */
    public void findExtrema() {

        results.clear();

        if (null == ranges || null == extremaMap || null == results)
            return;

        // Both boxes have one slot per axis and are filled in place; later searches overwrite only
        // the slots of the axes that have several ranges.
        IData1D minPosition = new DoubleData1D(ranges.length);
        IData1D maxPosition = new DoubleData1D(ranges.length);

        if (debugLevel >= 40) {
            System.out.println("ExtremaLocator.findExtrema(ArrayList,,):");
        }

        int rangeCount = 0;
        int rangeAxisID[] = new int[ranges.length];
        for (int axis = 0; axis < ranges.length; axis++) {
            if (debugLevel >= 40 && null != ranges[axis])
                System.out.println("   ranges[" + axis + "].size():  "
                        + ranges[axis].size());
            // Only axes with several ranges are recorded for looping; rangeAxisID is filled from
            // index 0 up to rangeCount.
            if (null != ranges[axis] && ranges[axis].size() > 1) {
                rangeAxisID[rangeCount] = axis;
                rangeCount++;
                if (debugLevel >= 40) {
                    for (int ii = 0; ii < ranges[axis].size(); ii++) {
                        System.out.println("      min[" + ii + "]:  "
                                + ((Range) ranges[axis].get(ii)).min);
                        System.out.println("      max[" + ii + "]:  "
                                + ((Range) ranges[axis].get(ii)).max);
                    }
                }
            } else if (null != ranges[axis] && ranges[axis].size() == 1) {
                Range range = (Range) ranges[axis].get(0);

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

        // If no axis has more than one range
        if (0 == rangeCount) {
            findExtrema(minPosition, maxPosition);
        }

        // If only one axis has more than one range
        else if (1 == rangeCount) {
            // Each range of the one varying axis is written into the shared boxes before its
            // search, while the other axes keep their fixed bounds.
            int axis = rangeAxisID[0];
            Iterator iter = ranges[axis].iterator();
            while (iter.hasNext()) {
                Range range = (Range) iter.next();
                minPosition.setDataValue(range.min, axis);
                maxPosition.setDataValue(range.max, axis);

                findExtrema(minPosition, maxPosition);
            }
        }

        // Several axes have more than one range
        else {
            ArrayList rangeList = null;

            // One row per varying axis, in the order recorded in rangeAxisID, so row r belongs to
            // axis rangeAxisID[r].
            Range[][] ranges2D = new Range[rangeCount][];
            for (int r = 0; r < rangeCount; r++) {
                rangeList = ranges[rangeAxisID[r]];
                ranges2D[r] = (Range[]) rangeList
                        .toArray(new Range[rangeList.size()]);
            }

            // The iterator gets the same minPosition and maxPosition objects and writes each
            // combination's bounds into them.
            RangeIterator iter = new RangeIterator(ranges2D, rangeAxisID,
                    minPosition, maxPosition);

            while (iter.hasNext()) {
                iter.next();

                // Reads the bounds last written by the iterator's setCurrentIndex for the current
                // combination.
                findExtrema(iter.minAccept, iter.maxAccept);
            }
        }

    }

    /**
     * Applies the cached values and resets the arrays each time; call initRanges afterwards so the
     * ranges match the new bounds.
     */
    public void setRefParams(RefParams value) {
        refParams = value;
        checkPPMCache();
    }

    public RefParams getRefParams() {
        return refParams;
    }

    public int getDimCount() {
        if (null == refParams)
            return 0;
        return refParams.getDimCount();
    }

    /**
     * Stored by reference; later changes to the map show up in searches.
     */
    public void setExtremaMap(ExtremaMemoryTap value) {
        extremaMap = value;
    }

    public ExtremaMemoryTap getExtremaMap() {
        return extremaMap;
    }

    /**
     * Caches the value when refParams, the arrays or the axis are not yet available; otherwise it
     * is converted to points at once.
     */
    public void setErrorRange(String axisName, double value) {
        if (null == errorRange || null == refParams
                || -99 == refParams.getAxis(axisName)) {
            String key = "errorRange_" + axisName;
            ppmCache.put(key, new Double(value));
        } else {
            int axis = refParams.getAxis(axisName);

            if (debugLevel >= 30) {
                System.out.println("ExtremaLocator.setErrorRange:");
                System.out.println("   projectName:    " + projectName);
                System.out.println("   axisName:       " + axisName);
                System.out.println("   axis:           " + axis);
            }

            errorRange[axis] = widthToPoints(value, axis);
        }
    }

    /**
     * Returns the half-width in points, which may be NaN.
     */
    public double getErrorRange(int axis) {
        return errorRange[axis];
    }

    /**
     * Returns the half-width in user units; NaN stays NaN through widthToPPM.
     */
    public double getErrorRange(String axisName) {
        int axis = refParams.getAxis(axisName);
        return widthToPPM(errorRange[axis], axis);
    }

    /**
     * A NaN value is ignored. Before refParams and the arrays exist the value is cached;
     * afterwards it is converted without folding and, on descending axes, stored as the upper
     * point bound.
     */
    public void setMinValue(String axisName, double value) {
        if (Double.isNaN(value))
            return;
        if (null == minValue || null == refParams) {
            String key = "minValue_" + axisName;
            ppmCache.put(key, new Double(value));
        } else {
            int axis = refParams.getAxis(axisName);
            AbstractConvert cnvrt = refParams.getUser2Data(axis);

            double slope = ((Linear1To1) cnvrt).getSlope();
            if (slope >= 0.0)
                minValue[axis] = cnvrt.convertValueNoFold(value);
            else
                maxValue[axis] = cnvrt.convertValueNoFold(value);

            if (debugLevel >= 30) {
                System.out.println("ExtremaLocator.setMinValue:");
                System.out.println("   projectName:    " + projectName);
                System.out.println("   axisName:       " + axisName);
                System.out.println("   axis:           " + axis);
                System.out.println("   value:          " + value);
                System.out.println("   slope:          " + slope);
                if (slope >= 0.0)
                    System.out.println("   minValue:       " + minValue[axis]);
                else
                    System.out.println("   maxValue:       " + maxValue[axis]);
            }

        }

    }

    public double getMinValue(int axis) {
        return minValue[axis];
    }

    /**
     * Returns NaN before setup; on a descending axis the user minimum comes from the upper point
     * bound.
     */
    public double getMinValue(String axisName) {

        if (null == refParams || null == minValue)
            return Double.NaN;
        int axis = refParams.getAxis(axisName);
        AbstractConvert cnvrt = refParams.getData2User(axis);
        if (((Linear1To1) cnvrt).getSlope() >= 0.0)
            return cnvrt.convertValueNoFold(minValue[axis]);
        else
            return cnvrt.convertValueNoFold(maxValue[axis]);

    }

    /**
     * Same scheme as setMinValue: NaN is ignored, values are cached before setup, and bounds swap
     * on descending axes.
     */
    public void setMaxValue(String axisName, double value) {
        if (Double.isNaN(value))
            return;
        if (null == maxValue || null == refParams) {
            String key = "maxValue_" + axisName;
            ppmCache.put(key, new Double(value));
        } else {
            int axis = refParams.getAxis(axisName);
            AbstractConvert cnvrt = refParams.getUser2Data(axis);
            if (((Linear1To1) cnvrt).getSlope() >= 0.0)
                maxValue[axis] = cnvrt.convertValueNoFold(value);
            else
                minValue[axis] = cnvrt.convertValueNoFold(value);

            if (debugLevel >= 30) {
                System.out.println("ExtremaLocator.setMaxValue:");
                System.out.println("   projectName:    " + projectName);
                System.out.println("   axisName:       " + axisName);
                System.out.println("   axis:           " + axis);
                System.out.println("   value:          " + value);
            }

        }
    }

    public double getMaxValue(int axis) {
        return maxValue[axis];
    }

    /**
     * Returns NaN before setup; on a descending axis the user maximum comes from the lower point
     * bound.
     */
    public double getMaxValue(String axisName) {

        if (null == refParams || null == maxValue)
            return Double.NaN;
        int axis = refParams.getAxis(axisName);
        AbstractConvert cnvrt = refParams.getData2User(axis);
        if (((Linear1To1) cnvrt).getSlope() >= 0.0)
            return cnvrt.convertValueNoFold(maxValue[axis]);
        else
            return cnvrt.convertValueNoFold(minValue[axis]);
    }

    /**
     * A closed window in points; the no-argument form leaves both ends NaN.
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
         * Orders the two ends, so min <= max holds after any call with numeric arguments.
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

    /**
     * Steps through every combination of one Range per varying axis, keeping minAccept and
     * maxAccept in step with the current index.
     */
    protected class RangeIterator extends RecursiveArraysIterator implements
            java.util.Iterator {

        public Range ranges2D[][];

        public IData1D minAccept = null;

        public IData1D maxAccept = null;

        int rangeAxisID[] = null;

        int rangeCount;

        public RangeIterator(
                Range ranges2D[][],
                int rangeAxisID[],
                IData1D minAccept,
                IData1D maxAccept
        ) {

            this.ranges2D = ranges2D;
            this.minAccept = minAccept;
            this.maxAccept = maxAccept;
            this.rangeAxisID = rangeAxisID;

            // Sets the iterator's shape to the range count of each varying axis; the total number
            // of combinations is their product.
            this.rangeCount = ranges2D.length;
            int temp[] = new int[rangeCount];
            for (int r = 0; r < rangeCount; r++) {
                temp[r] = ranges2D[r].length;
            }
            setArraySize(temp);
        }

        /**
         * After the inherited index update, the chosen Range's ends are written into the shared
         * bounds for that axis.
         */
        public void setCurrentIndex(int rangeID, int value) {
            super.setCurrentIndex(rangeID, value);

            updateRangeAccept(rangeID, currentIndex[rangeID]);
        }

        protected void updateRangeAccept(int rangeID, int id) {
            int axis = rangeAxisID[rangeID];

            Range range = ranges2D[rangeID][id];
            minAccept.setDataValue(range.min, axis);
            maxAccept.setDataValue(range.max, axis);
        }

        /**
         * Throws once totalSize combinations have been returned; the returned index array is the
         * iterator's own field, not a copy.
         */
        public Object next() {
            if (nextCounter >= totalSize) {
                throw new NoSuchElementException("iterator exhausted "
                        + nextCounter + " elements");
            }

            nextCounter++;

            incrementIndex(0);
            return currentIndex;
        }

        public void remove() {
            throw new UnsupportedOperationException(
                    "Can NOT remove from a RangeIterator");
        }
    }

    /**
     * The array copy is shallow, so the per-axis lists are the live ones and changing them changes
     * this locator's ranges.
     */
    public ArrayList[] getRanges() {
        // copy so that the ranges array itself can not be replaced
        if (null == ranges)
            return null;
        return ranges.clone();
    }

    /**
     * Returns the live collection, which the next public findExtrema clears.
     */
    public ExtremaMap getResults() {
        return results;
    }

    public int getResultsSize() {
        if (null == results)
            return 0;
        return results.size();
    }

    /**
     * Returns -99 when refParams is not set, the same code used for an unknown axis.
     */
    public int getAxis(String axisName) {
        if (null == refParams)
            return -99;
        return refParams.getAxis(axisName);
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public void setDebugLevel(int value) {
        debugLevel = value;
    }

    public void setProjectName(String value) {
        projectName = value;
    }

    public String getProjectName() {
        return projectName;
    }

}
