/*
 * Finds points in a map of extrema that lie near an observed position, after converting that
 * position between two reference frames. Named axis pairs (observed name to extrema name) give
 * observedAxisMap, which is rebuilt by each setter. initPositionRange converts each mapped
 * observed coordinate through user units into the extrema frame and stores a window of plus or
 * minus maxDeviation, split in two where it runs past either end of the axis. findSymmetry turns
 * the per-axis range lists into one or more boxes, cuts each box out of the extrema map with
 * subMap, and keeps in results the points that are inside on every axis. Set both RefParams, the
 * axis pairs, the deviations and the extrema map before searching.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.table.Row;

/**
*
* Class PositionSymmetryLocator searches through ExtremaMap to find any
* symmetry relationships between a Point in the searchable 'molecular space'
* and any of the Objects maped into the ExtremaMap for each alias along each
* field axe.
*
*/

public class PositionSymmetryLocator implements SymmetryLocator,
        gov.nih.dgarrett.jecand.utility.WithDebugLevel {

    /************************************************************
    *                    Protected  Fields
    ************************************************************/

    /**
    *
    * the ExtremaPoints found by the last symmetry search
    *
    */
    protected ExtremaMemoryTap results = new ExtremaMemoryTap();

    /**
     * Per extrema axis, the list of Range windows searched by findSymmetry(). initRangeForAssign
     * fills each list with the full axis, and initPositionRange replaces mapped axes with windows
     * around the observed point. The lists may also be edited through addRangeForAssign, or
     * through getRangesForAssign, which hands out this live array.
     */
    protected java.util.ArrayList[] rangesForAssign = null;

    /**
     * Snapshot of rangesForAssign taken at the end of initPositionRange, made of one shallow
     * ArrayList clone per axis. The Range objects are shared, but later changes to the assign
     * lists do not alter these lists. Its slots stay null until that first snapshot.
     */
    protected java.util.ArrayList[] rangesForAll = null;

    /**
    *
    * extremaMap of all possible Points in the molecularSpace
    *
    */
    protected ExtremaMemoryTap extremaMap = null;

    /**
    *
    * max (absolute) difference in one direction that any found position may differ
    * from the observed position, for each axis of the extremaRefParams
    *
    */
    protected double[] maxDeviation = null;

    /**
    * Tells which axes in the extremaRefParams to use for Symetry. Format should be
    * <I>alias</I>-<I>axisName in observedRefParams</I>.
    * The value should be the <I>axisName</I> in the extremaRefParams
    *
    */
    protected java.util.HashMap axisInSymmetry =
            new java.util.HashMap(6);

    /**
    *  The RefParams of the position to get symmetry positions for
    *
    */
    protected RefParams observedRefParams = null;

    /**
    *  The RefParams for all the axes to get symmetry
    *
    */
    protected RefParams extremaRefParams = null;

    /**
    *   an Array used to point between the two RefParams and axisAlias
    *
    */

    protected int[] observedAxisMap = null;

    /**
    * Specifies how verbose the system
    * should be on standard output.
    * Larger values mean more output.
    * @see getDebugLevel()
    * @see setDebugLevel(int)
    */
    protected int debugLevel = 0;

    /************************************************************
    *                     Set/Get  Methods
    ************************************************************/

    public void clearUnobservedRange() {

        // Without range lists there is nothing to clear, so initRangeForAssign has to run first.
        if (null == this.rangesForAssign) {
            return;
        }

        // With fewer than two symmetry pairs, updateObservedAxisMap leaves no usable mapping, so
        // the method does nothing.
        if ((this.axisInSymmetry.size() < 2) ||
                (null == this.observedAxisMap)) {
            return;
        }

        String axisName = null;
        String obsAxisName = null;
        int obsAxis;
        int axis;
        java.util.Iterator iter = this.axisInSymmetry.keySet()
                .iterator();
        while (iter.hasNext()) {
            obsAxisName = (String)iter.next();
            obsAxis = this.observedRefParams.getAxis(obsAxisName);

            // -99 marks an axis that is not in the observed RefParams
            if (obsAxis == -99) {
                axisName = (String)this.axisInSymmetry
                        .get(obsAxisName);
                // A pair whose extrema name is unknown gives a negative axis and is skipped below.
                axis = this.extremaRefParams.getAxis(axisName);
                if (axis >= 0) {
                    // Emptying the list, rather than leaving the full-axis Range, means
                    // findSymmetry(ArrayList[]) writes no bound for this axis. That method acts
                    // only on lists with one or more entries.
                    this.rangesForAssign[axis].clear();
                }
            }

        }

    }

    public void updateUnobservedPosition(Row row) {

    }

    public void filterSymmetryBySign(Row row) {

    }

    /**
     * Maps each observed axis index to its partner extrema axis index, with -99 for observed axes
     * that have no partner. Returns early until both RefParams are set and at least two symmetry
     * axes exist; with fewer than two symmetry axes any existing map is reset to -99 first. Every
     * setter calls this so the map follows the current settings.
     */
    protected void updateObservedAxisMap() {

        if ((null == this.observedRefParams) ||
                (null == this.extremaRefParams) ||
                (this.axisInSymmetry.size() < 2)) {
            if ((this.axisInSymmetry.size() < 2) &&
                    (null != this.observedAxisMap)) {
                java.util.Arrays.fill(this.observedAxisMap, -99);
            }
            return;
        }

        // The map is reallocated only when the observed dimension count changes; otherwise it is
        // reused and reset in place.
        if ((null == this.observedAxisMap) ||
                (this.observedAxisMap.length !=
                this.observedRefParams.getDimCount())) {
            this.observedAxisMap = new int[this
                    .observedRefParams.getDimCount()];
        }
        // Every slot is reset so that pairs removed since the last call do not leave stale
        // partners.
        for (int axis = 0; axis < this.observedAxisMap.length;
                axis++) {
            this.observedAxisMap[axis] = -99;
        }

        String obsAxisName = null;
        String symAxisName = null;
        int obsAxis;

        java.util.Iterator iter = this.axisInSymmetry.keySet()
                .iterator();
        while (iter.hasNext()) {
            obsAxisName = (String)iter.next();
            obsAxis = this.observedRefParams.getAxis(obsAxisName);
            // Observed names absent from observedRefParams give a negative index and get no slot.
            // The partner index stored may itself be negative when the extrema name is unknown,
            // and initPositionRange skips those.
            if ((obsAxis >= 0) &&
                    (obsAxis < this.observedAxisMap.length)) {
                symAxisName = (String)this.axisInSymmetry
                        .get(obsAxisName);
                this.observedAxisMap[obsAxis] =
                        this.extremaRefParams.getAxis(symAxisName);
            }
        }

    }

    /************************************************************
    *                     Protected  Methods
    ************************************************************/

    /**
    *
    *  Checks to see if the position of <tt>extrema</tt> lies within
    *  <tt>minAccept</tt> and <tt>maxAccept</tt> on every axis. If not,
    *  or if any argument is null, <tt>false</tt> is returned.
    *
    *  Note:  This Array position is 0 based NOT 1 based
    *
    *  @param extrema the ExtremaPoint to check
    *  @param minAccept the lower bounds
    *  @param maxAccept the upper bounds
    *
    */

    private boolean checkExtrema(ExtremaPoint extrema,
            IData1D minAccept, IData1D maxAccept) {

        if ((null == extrema) || (null == minAccept) ||
                (null == maxAccept)) {
            return false;
        }

        IData1D position = extrema.getPosition();

        // Bounds are inclusive, so a coordinate equal to minAccept or maxAccept passes. The
        // point's axis indices are used directly as indices into both bounds, so they must share
        // the extrema frame's axis order.
        for (int axis = 0; axis < position.getDataSize(); axis++) {
            if (position.isLessThan(axis, minAccept, axis) ||
                    position.isGreaterThan(axis, maxAccept, axis)) {
                return false;
            }
        }

        return true;

    }

    public void initPositionRange(IData1D obsPosition) {

        if (null == this.extremaRefParams) {
            // extremaRefParams is needed for the axis sizes in initRangeForAssign and for the
            // user-to-data conversion below.
            throw new gov.nih.dgarrett.jecand.reference
                    .RefParamsNotSetException(
                    "extremaRefParams must NOT be null");
        }

        // Every axis is reset to its full extent first, so extrema axes with no observed partner
        // stay unconstrained.
        this.initRangeForAssign();

        gov.nih.dgarrett.jecand.reference
                .AbstractConvert cnvrt = null;
        double obsPPM;
        double symPoint;
        double min;
        double max;
        for (int obsAxis = 0; obsAxis < this.observedAxisMap.length;
                obsAxis++) {
            int axis = this.observedAxisMap[obsAxis];
            if (axis >= 0) {

                // Data units of the observed frame go to user units, then into data units of the
                // extrema frame. For example, if both frames map the same user value to points 40
                // and 12, an observed 40 becomes symPoint 12.
                cnvrt = this.observedRefParams.getData2User(obsAxis);
                obsPPM = cnvrt.convertValue(obsPosition
                        .doubleValue(obsAxis));

                cnvrt = this.extremaRefParams.getUser2Data(axis);
                symPoint = cnvrt.convertValue(obsPPM);

                // maxDeviation is indexed by the extrema axis and applied on both sides. For
                // example, symPoint 12 with deviation 3 gives the window 9 to 15.
                min = symPoint - this.maxDeviation[axis];
                max = symPoint + this.maxDeviation[axis];

                // The full-axis Range from initRangeForAssign is dropped, so only the window is
                // searched, possibly split by addRangeForAssign.
                this.rangesForAssign[axis].clear();
                this.addRangeForAssign(axis, min, max);

            }
        }
        // The snapshot is taken after every window is in place. findAllSymmetry therefore repeats
        // this search until initPositionRange runs again, even if the assign lists are changed
        // meanwhile.
        for (int axis = 0; axis < this.rangesForAssign.length;
                axis++) {
            this.rangesForAll[axis] = (java.util.ArrayList)
                    this.rangesForAssign[axis].clone();
        }

    }

    private void findSymmetry(IData1D minAccept, IData1D maxAccept) {

        if ((null == minAccept) || (null == maxAccept)) {
            return;
        }

        ExtremaPoint minExtrema = new ExtremaPoint(Integer
                .MIN_VALUE, minAccept);
        ExtremaPoint maxExtrema = new ExtremaPoint(Integer
                .MAX_VALUE, maxAccept);

        // subMap bounds candidates only by the ordering of the extrema map's keys. checkExtrema
        // then tests each candidate on every axis against the box.
        java.util.SortedMap extremaFound = this.extremaMap
                .subMap(minExtrema, maxExtrema);

        if (this.debugLevel >= 30) {
            System.out.println(
                    "PositionSymmetryLocator.findSymmetry: ");
            System.out.println("   minAccept= " + minAccept);
            System.out.println("   maxAccept= " + maxAccept);
            System.out.println("   extremaMap Size: " +
                    this.extremaMap.size());
            System.out.println("   extremaFound via subMap: " +
                    extremaFound.size());
        }

        ExtremaPoint extrema;
        int count = 0;
        java.util.Iterator iter = extremaFound.values()
                .iterator();
        while (iter.hasNext()) {
            // count tallies the candidates from subMap for the debug output, before the per-axis
            // check drops some of them.
            count++;
            extrema = (ExtremaPoint)iter.next();

            if (this.checkExtrema(extrema, minAccept, maxAccept)) {
                // results is not cleared here; it gathers hits across every box searched in one
                // findSymmetry(ArrayList[]) call.
                this.results.add(extrema);
            }

        }
        if (this.debugLevel >= 30) {
            System.out.println("   Extrema Iterated: " + count);
            System.out.println("   Final extrema Found: " +
                    this.results.size());
        }
    }

    public void findSymmetry(java.util.ArrayList[] ranges) {

        // results is cleared before the null check, so a null argument leaves results empty.
        this.results.clear();
        if (null == ranges) {
            return;
        }

        // These two positions form one shared box. Single-range axes are written once, and
        // multi-range axes are overwritten for each sub-search.
        IData1D minPosition = new gov.nih.dgarrett.jecand
                .primitive.DoubleData1D(ranges.length);
        IData1D maxPosition = new gov.nih.dgarrett.jecand
                .primitive.DoubleData1D(ranges.length);

        int rangeCount = 0;
        int[] rangeAxisID = new int[ranges.length];
        Range range;
        // Axes with more than one Range, such as a window split at an axis end, are listed for
        // iteration. Axes with one Range are fixed now. Null or empty lists get no bound written.
        for (int axis = 0; axis < ranges.length; axis++) {
            if ((null != ranges[axis]) &&
                    (ranges[axis].size() > 1)) {
                rangeAxisID[rangeCount] = axis;
                rangeCount++;
            } else if ((null != ranges[axis]) &&
                    (ranges[axis].size() == 1)) {
                range = (Range)ranges[axis].get(0);
                minPosition.setDataValue(range.min, axis);
                maxPosition.setDataValue(range.max, axis);
            }
        }

        // Zero multi-range axes give one box, and one multi-range axis gives one box per Range on
        // that axis. With more, each box takes one Range from each multi-range axis; for example,
        // two Ranges on one axis and three on another give six combinations.
        if (0 == rangeCount) {
            this.findSymmetry(minPosition, maxPosition);
        } else if (1 == rangeCount) {
            int axis = rangeAxisID[0];
            java.util.Iterator iter = ranges[axis].iterator();
            while (iter.hasNext()) {
                range = (Range)iter.next();
                minPosition.setDataValue(range.min, axis);
                maxPosition.setDataValue(range.max, axis);
                this.findSymmetry(minPosition, maxPosition);
            }
        } else {
            java.util.ArrayList rangeList = null;
            Range[][] ranges2D = new Range[rangeCount][];
            for (int r = 0; r < rangeCount; r++) {
                rangeList = ranges[rangeAxisID[r]];
                ranges2D[r] = (Range[])rangeList.toArray(
                        new Range[rangeList.size()]);
            }

            // RangeIterator receives the same minPosition and maxPosition objects and writes each
            // combination into them. That is why its minAccept and maxAccept are passed on after
            // next().
            RangeIterator iter = new RangeIterator(ranges2D,
                    rangeAxisID, minPosition, maxPosition);
            while (iter.hasNext()) {
                iter.next();
                this.findSymmetry(iter.minAccept,
                        iter.maxAccept);
            }
        }

    }

    public void findSymmetry() {
        // Searches the current assign ranges as they stand, including any edits made after
        // initPositionRange.
        this.findSymmetry(this.rangesForAssign);
    }

    public void findAllSymmetry() {
        // Uses the snapshot taken by the last initPositionRange; until then its slots are null and
        // no axis gets a bound.
        this.findSymmetry(this.rangesForAll);
    }

    public void findSymmetry(IData1D observedPosition) {

        if (null == observedPosition) {
            return;
        }

        // The windows around observedPosition are rebuilt before searching, replacing any edited
        // ranges in rangesForAssign.
        this.initPositionRange(observedPosition);
        this.findSymmetry(this.rangesForAssign);
    }

    public ExtremaMap getResults() {
        // A clone is returned rather than the live field, which each search clears and refills.
        return (ExtremaMap)this.results.clone();
    }

    public int getResultsSize() {
        return this.results.size();
    }

    public void initRangeForAssign() {

        // extremaRefParams must be set, because its dimension count sizes both range arrays.
        int dimCount = this.extremaRefParams.getDimCount();
        // The arrays are reallocated only when the dimension count changes. rangesForAll then gets
        // fresh null slots, which initPositionRange fills later.
        if ((null == this.rangesForAssign) ||
                (this.rangesForAssign.length != dimCount)) {
            this.rangesForAssign = new java.util.ArrayList[
                    dimCount];
            this.rangesForAll = new java.util.ArrayList[
                    dimCount];
            for (int axis = 0; axis < dimCount; axis++) {
                this.rangesForAssign[axis] =
                        new java.util.ArrayList();
            }
        }

        Range range;

        // Each axis spans the index centres 0 to size-1, widened by half a cell; for example, size
        // 64 gives -0.5 to 63.5.
        double absoluteMin = -.5;
        double absoluteMax;
        for (int axis = 0; axis < dimCount; axis++) {
            this.rangesForAssign[axis].clear();
            absoluteMax =
                    this.extremaRefParams.getSize(axis) - .5;

            range = new Range(absoluteMin, absoluteMax);
            this.rangesForAssign[axis].add(range);
        }

    }

    public void addRangeForAssign(int axis, double min,
            double max) {

        double absoluteMin = -.5;
        double absoluteMax =
                this.extremaRefParams.getSize(axis) - .5;

        // Reversed bounds are swapped first, so the wrap logic below sees min <= max.
        if (min > max) {
            double temp = min;
            min = max;
            max = temp;
        }

        // A window that overruns the axis on both sides covers all of it, so it is clamped to the
        // full axis with no wrapped pieces.
        if ((min < absoluteMin) && (max > absoluteMax)) {
            min = absoluteMin;
            max = absoluteMax;
        }

        Range range;
        // Overflow below the axis wraps to the top end. For example, on an axis of size 100 (-0.5
        // to 99.5), min -3.5 gives the extra Range 96.5 to 99.5, and the main Range starts at
        // -0.5.
        if (min < absoluteMin) {
            double wrappedSize = absoluteMin - min;
            range = new Range(absoluteMax - wrappedSize,
                    absoluteMax);
            this.rangesForAssign[axis].add(range);
            min = absoluteMin;
        }
        // Overflow above the axis wraps to the bottom end the same way. For example, max 101.5 on
        // that axis adds -0.5 to 1.5, and the main Range ends at 99.5.
        if (max > absoluteMax) {
            double wrappedSize = max - absoluteMax;
            range = new Range(absoluteMin, absoluteMin +
                    wrappedSize);
            this.rangesForAssign[axis].add(range);
            max = absoluteMax;
        }

        // The in-bounds part is added last, so a split window leaves two Ranges for findSymmetry
        // to iterate. Ranges are appended, not replaced, so callers clear the list first when they
        // want only this window.
        range = new Range(min, max);
        this.rangesForAssign[axis].add(range);

    }

    public java.util.ArrayList[] getRangesForAssign() {
        // Returns the live array, so changes made through it affect the next findSymmetry().
        return this.rangesForAssign;
    }

    public java.util.ArrayList getRangesForAssign(
            int axisID) {
        if (null == this.rangesForAssign) {
            return null;
        }
        return this.rangesForAssign[axisID];
    }

    public java.util.ArrayList[] getRangesForAll() {
        return this.rangesForAll;
    }

    public java.util.ArrayList getRangesForAll(int axisID) {
        if (null == this.rangesForAll) {
            return null;
        }
        return this.rangesForAll[axisID];
    }

    public void setObservedRefParams(RefParams value) {
        this.observedRefParams = value;
        // Each setter rebuilds observedAxisMap, which returns early until all parts are present,
        // so the RefParams and pairs may be set in any order.
        this.updateObservedAxisMap();
    }

    public RefParams getObservedRefParams() {
        return this.observedRefParams;
    }

    public void setExtremaRefParams(RefParams value) {
        this.extremaRefParams = value;
        this.updateObservedAxisMap();
    }

    public RefParams getExtremaRefParams() {
        return this.extremaRefParams;
    }

    public void setExtremaMap(ExtremaMemoryTap value) {
        this.extremaMap = value;
    }

    public ExtremaMemoryTap getExtremaMap() {
        return this.extremaMap;
    }

    /**
    *  tells whether the test axisName is contained in the
    *  Symmetry Axes or not
    *
    *  @param test   The axisName to check
    *
    *  @return  boolean indicator
    *
    */

    public boolean containsAxisInSymmetry(String test) {

        if (null == test) {
            return false;
        }

        return this.axisInSymmetry.containsKey(test);

    }

    public void addAxisInSymmetry(String axisNameA,
            String axisNameB) {

        if ((null == axisNameA) || (null == axisNameB)) {
            return;
        }

        // The map is keyed by observed name, so a second pair with the same observed name replaces
        // the first.
        this.axisInSymmetry.put(axisNameA, axisNameB);
        this.updateObservedAxisMap();

    }

    /**
    *
    *  returns a Collection that can be iterated through to
    *  get each observed- Axis name included in the
    *  symmetry check
    *
    *  @return a Collection that can be iterated through to
    *  get each observed-Axis name included in the
    *  symmetry check
    *
    */

    public java.util.Collection getAxisInSymmetry() {
        return this.axisInSymmetry.keySet();
    }

    public void removeAxisInSymmetry(String axisNameA,
            String axisNameB) {

        if ((null == axisNameA) || (null == axisNameB)) {
            return;
        }

        // Only axisNameA is used as the key; axisNameB just has to be non-null.
        this.axisInSymmetry.remove(axisNameA);
        this.updateObservedAxisMap();

    }

    public void clearAxisInSymmetry() {
        this.axisInSymmetry.clear();
        this.updateObservedAxisMap();
    }

    public void setMaxDeviation(int axis, double value) {

        if (null == this.extremaRefParams) {
            throw new java.lang.NullPointerException(
                    "set extremaRefParams before maxDeviation");
        }

        // The array is sized once, on first use, to the extrema dimension count, and its indices
        // are extrema axes. Later changes to extremaRefParams do not resize it.
        if (null == this.maxDeviation) {
            this.maxDeviation = new double[
                    this.extremaRefParams.getDimCount()];
        }
        if (this.debugLevel >= 30) {
            System.out.println(
                    "PositionSymmetryLocator.setMaxDeviation");
            System.out.println("   axis:   " + axis);
            System.out.println("   value:  " + value);
        }
        this.maxDeviation[axis] = value;

    }

    public double getMaxDeviation(int axis) {
        return this.maxDeviation[axis];
    }

    /**
    *
    * Specifies how verbose the system
    * should be on standard output.
    *
    */

    public int getDebugLevel() {
        return this.debugLevel;
    }

    public void setDebugLevel(int value) {
        this.debugLevel = value;
    }

    /************************************************************
    *                 Embedded Classes
    ************************************************************/

    /**
    *  A min/max region of possible assignments along one axis,
    *  iterated through by the RangeIterator.
    *
    */

    protected class Range {

        /**
         * NaN marks a Range made with the no-argument constructor until setMinMax is called.
         */
        public double min = Double.NaN;
        public double max = Double.NaN;

        /**
        *
        *  Creates a new unspecified range
        *
        */

        public Range() {
        }

        /**
        *
        *  creates a new Range with the given min and max values
        *
        */

        public Range(double newMin, double newMax) {
            this.setMinMax(newMin, newMax);
        }

        public void setMinMax(double newMin, double newMax) {

            // The bounds are stored in order, so Range(5, 2) stores min 2 and max 5.
            if (newMin <= newMax) {
                this.min = newMin;
                this.max = newMax;
            } else {
                this.min = newMax;
                this.max = newMin;
            }
        }

    } //end class Range

    /*******************************************************************
    *                         Class RangeIterator
    *******************************************************************/

    protected class RangeIterator extends
            gov.nih.dgarrett.jecand.utility
                    .RecursiveArraysIterator
            implements java.util.Iterator {

        public Range[][] ranges2D;

        public IData1D minAccept = null;
        public IData1D maxAccept = null;

        int[] rangeAxisID = null;
        int rangeCount;

        public RangeIterator(Range[][] newRanges2D,
                int[] newRangeAxisID, IData1D newMinAccept,
                IData1D newMaxAccept) {
            this.ranges2D = newRanges2D;
            this.minAccept = newMinAccept;
            this.maxAccept = newMaxAccept;
            this.rangeAxisID = newRangeAxisID;
            // There is one iterator dimension per multi-range axis, each sized by its count of
            // Ranges.
            this.rangeCount = newRanges2D.length;

            int[] temp = new int[this.rangeCount];
            for (int r = 0; r < this.rangeCount; r++) {
                temp[r] = ranges2D[r].length;
            }

            this.setArraySize(temp);
        }

        public void setCurrentIndex(int rangeID, int value) {

            super.setCurrentIndex(rangeID, value);
            // This override keeps minAccept and maxAccept in step with the parent's index state:
            // whenever a dimension's index is set, the matching Range is written into the shared
            // box.
            this.updateRangeAccept(rangeID, this
                    .currentIndex[rangeID]);
        }

        protected void updateRangeAccept(int rangeID, int id) {

            // rangeID indexes ranges2D, and rangeAxisID turns it into the real axis of the box.
            int axis = this.rangeAxisID[rangeID];
            Range range = this.ranges2D[rangeID][id];

            this.minAccept.setDataValue(range.min, axis);
            this.maxAccept.setDataValue(range.max, axis);

        }

        public Object next() {
            // nextCounter and totalSize come from the parent class; a call past the last
            // combination throws instead of wrapping.
            if (this.nextCounter >= this.totalSize) {
                throw new java.util.NoSuchElementException(
                        "iterator exhausted " +
                        this.nextCounter + " elements");
            }
            this.nextCounter++;

            // The step begins at dimension 0. The returned value is the parent's index array,
            // which findSymmetry ignores in favour of minAccept and maxAccept.
            this.incrementIndex(0);

            return this.currentIndex;
        }

        public void remove() {
            throw new java.lang
                    .UnsupportedOperationException(
                    "Can NOT remove from a RangeIterator");
        }

    } //end embedded class RangeIterator

}
