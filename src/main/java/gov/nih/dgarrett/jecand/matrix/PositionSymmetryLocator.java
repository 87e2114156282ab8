/*
 * Finds extrema whose positions lie near an observed position on the axes linked by symmetry,
 * working in data-point coordinates of the extrema reference. Axis-name pairs in axisInSymmetry
 * map observed axes to extrema axes, and updateObservedAxisMap turns them into an index map
 * whenever the pairs or either reference change. initPositionRange converts an observed position
 * into per-axis windows of extrema data points, splitting a window in two where it runs past an
 * axis end. findSymmetry then searches the sorted extremaMap once for each combination of windows
 * and collects matches in results. Set both references, the axis pairs and setMaxDeviation for
 * every mapped axis before searching.
 */
package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.DoubleData1D;
import gov.nih.dgarrett.jecand.primitive.IData1D;
import gov.nih.dgarrett.jecand.reference.AbstractConvert;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.reference.RefParamsNotSetException;
import gov.nih.dgarrett.jecand.table.Row;
import gov.nih.dgarrett.jecand.utility.RecursiveArraysIterator;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedMap;

public class PositionSymmetryLocator implements SymmetryLocator, WithDebugLevel {
  
  /**
   * Accumulates matches across the per-box searches; it is cleared only at the start of
   * findSymmetry(ArrayList[]).
   */
  protected ExtremaMemoryTap results = new ExtremaMemoryTap();
  /**
   * One list of Range windows per dimension of extremaRefParams, in extrema data points, used by
   * findSymmetry.
   */
  protected ArrayList[] rangesForAssign = null;
  /**
   * Copy of the assign ranges taken at the end of initPositionRange; ArrayList.clone is shallow,
   * so the Range objects are shared between the two arrays.
   */
  protected ArrayList[] rangesForAll = null;
  protected ExtremaMemoryTap extremaMap = null;
  /**
   * Half-width of the search window for each extrema axis, in data points.
   */
  protected double[] maxDeviation = null;
  /**
   * Maps an observed axis name to an extrema axis name.
   */
  protected HashMap axisInSymmetry = new HashMap(6);
  protected RefParams observedRefParams = null; 
  protected RefParams extremaRefParams = null;
  /**
   * Indexed by observed axis; holds the extrema axis number, or -99 when that observed axis takes
   * no part in the symmetry.
   */
  protected int[] observedAxisMap = null;
  protected int debugLevel = 0;
  
  
  /**
   * For each pair whose observed name is unknown to observedRefParams (getAxis gives -99), empties
   * the assign list on the matching extrema axis. findSymmetry then sets neither bound for that
   * axis, because an empty list is neither single nor multiple.
   */
  public void clearUnobservedRange() {
    
    if ((null == rangesForAssign) ||
        (axisInSymmetry.size() < 2) ||
        (null == observedAxisMap)) {
      
      return;
    }
    
    String axisName = null;
    String obsAxisName = null;
    Iterator iter = axisInSymmetry.keySet().iterator();
    
    while (iter.hasNext()) {
      obsAxisName = (String)iter.next();
      int obsAxis = observedRefParams.getAxis(obsAxisName);
      
      if (-99 == obsAxis) {
        axisName = (String)axisInSymmetry.get(obsAxisName);
        int axis = extremaRefParams.getAxis(axisName);
        
        if (axis >= 0) {
          rangesForAssign[axis].clear();
        }
      }
    }
  }
  public void updateUnobservedPosition(Row row) {
    
  }
  
  public void filterSymmetryBySign(Row row) {
    
  }
  
  /**
   * A missing reference or fewer than two pairs disables the map; with fewer than two pairs, an
   * existing map is reset to all -99.
   */
  protected void updateObservedAxisMap() {
    if ((null == observedRefParams) ||
        (null == extremaRefParams) ||
        (axisInSymmetry.size() < 2)) {
      if ((axisInSymmetry.size() < 2) && (null != observedAxisMap)) {
        Arrays.fill(observedAxisMap, -99);
      }
      return;
    }
    
    // Reallocated only when the observed dimension count changes, then fully reset so that
    // mappings left by removed pairs disappear.
    if ((null == observedAxisMap) || (observedAxisMap.length != observedRefParams.getDimCount())) {
      observedAxisMap = new int[observedRefParams.getDimCount()];
    }
    
    for (int axis=0; axis<observedAxisMap.length; axis++) {
      observedAxisMap[axis] = -99;
    }
    
    
    //    Since parameters name for the same axis may be different on one
    //  reference than another, this method is used to convert between
    //  the axes names when necessary.
    //    Therefore, all assign Range objects, for example, which refer to data
    //  axes should always be relative to the given extremaRefParams object.
    // This map allows translation from the given observedRefParams axis
    //  number to the extremaRefParams axis number.
    
    String obsAxisName = null;
    String symAxisName = null;
    Iterator iter = axisInSymmetry.keySet().iterator();
    
    while (iter.hasNext()) {
      obsAxisName = (String)iter.next();
      
      int obsAxis = observedRefParams.getAxis(obsAxisName);
      // Observed names that getAxis cannot resolve (negative index) are skipped and stay -99.
      if ((obsAxis >=0) && (obsAxis < observedAxisMap.length)) {
        symAxisName = (String)axisInSymmetry.get(obsAxisName);
        
        observedAxisMap[obsAxis] = extremaRefParams.getAxis(symAxisName);
      }
    }
  }
  /**
   * Bounds are inclusive on every axis of the position, e.g. a value of 4.0 passes the window
   * [-0.5, 4.0].
   */
  private boolean checkExtrema(ExtremaPoint extrema, IData1D minAccept, IData1D maxAccept) {
    if ((null == extrema) ||
        (null == minAccept) ||
        (null == maxAccept)) {
      
      return false;
    }
    
    IData1D position = extrema.getPosition();
    
    for (int axis=0; axis<position.getDataSize(); axis++) {
      
      if ( position.isLessThan(axis,minAccept,axis) ||
           position.isGreaterThan(axis,maxAccept,axis) ) {
        
        return false;
      }
    }
    
    return true;
  }
  
  
  /**
   * Requires a built observedAxisMap (both references set and at least two pairs) and a
   * maxDeviation for each mapped axis. Example: maxDeviation 2 and a converted point of 10.3 give
   * the window [8.3, 12.3]. Unmapped axes keep the full range from initRangeForAssign.
   */
  public void initPositionRange(IData1D obsPosition) {
    if (null == extremaRefParams) {  throw new RefParamsNotSetException("extremaRefParams must NOT be null");  }

    initRangeForAssign();
    
    if (debugLevel >= 40) {
      System.out.println("PositionSymmetryLocator.initPositionRange");
      System.out.println(String.format("   %3s  %3s   %8s  %6s %6s",
                                       "Obs","Axs","Obs-PPM","MinPnt","MaxPnt"));
    }
    
    AbstractConvert cnvrt = null;
    double obsPPM = 0;
    double symPoint = 0;
    
    for (int obsAxis=0; obsAxis<observedAxisMap.length; obsAxis++) {
      
      int axis = observedAxisMap[obsAxis];
      if (axis < 0) {
        continue;
      }
      
      // observedPosition is relative to the observedRefParams axisID
      // need PPM for the extremaRefParams axis with the same axisName
      
      cnvrt = observedRefParams.getData2User(obsAxis);
      // Converts from data point to user position
      obsPPM = cnvrt.convertValue(obsPosition.doubleValue(obsAxis));
      
      // The user-unit value links the two references: an observed data point becomes user units on
      // the observed axis, then a data point on the extrema axis.
      cnvrt = extremaRefParams.getUser2Data(axis);
      // Converts from user position to data point
      symPoint = cnvrt.convertValue(obsPPM);
       
      double min = symPoint - maxDeviation[axis];
      double max = symPoint + maxDeviation[axis];
      
      if (debugLevel >= 40) {
        System.out.println(String.format("   %3d  %3d   %8.4f  %6.2f %6.2f",
                                         obsAxis,axis,obsPPM,min,max));
      }
      
      // rangesForAssign has already been initialized with the full
      //  data range of each axis.
      
      // since this will be the only range used for this axis, clear the list first
      rangesForAssign[axis].clear();
      // May add two ranges when the window wraps past an axis end, which is what makes an axis
      // multi-range in findSymmetry.
      addRangeForAssign(axis,min,max);
    }
    
    // copy assign-ranges to all-ranges
    for (int axis=0; axis<rangesForAssign.length; axis++) {
      // Both arrays hold equal lists at this point; findAllSymmetry searches this copy.
      rangesForAll[axis] = (ArrayList)rangesForAssign[axis].clone();
    }
  }
  
  /**
   * Searches one box of acceptance bounds. The sentinel ids Integer.MIN_VALUE and
   * Integer.MAX_VALUE make points whose sort-axis value equals a bound fall inside the half-open
   * subMap range, since compareTo breaks ties by id.
   */
  private void findSymmetry(IData1D minAccept, IData1D maxAccept) {
    if ((null == minAccept) || (null == maxAccept)) {
      return;
    }
    
    ExtremaPoint minExtrema = new ExtremaPoint(Integer.MIN_VALUE,minAccept);
    ExtremaPoint maxExtrema = new ExtremaPoint(Integer.MAX_VALUE,maxAccept);
    
    SortedMap extremaFound = extremaMap.subMap(minExtrema,maxExtrema);
    
    if (debugLevel >= 30) {
      System.out.println("PositionSymmetryLocator.findSymmetry: ");
      System.out.println("   minAccept= " + minAccept);
      System.out.println("   maxAccept= " + maxAccept);
      System.out.println("   extremaMap Size: " + extremaMap.size());
      System.out.println("   extremaFound via subMap: " + extremaFound.size());
    }

    ExtremaPoint extrema;
    int count = 0;

    Iterator iter = extremaFound.values().iterator();
    while (iter.hasNext()) {
      count++;
      extrema = (ExtremaPoint)iter.next();
      
      //  subMap only bounds the sort axis, check that every axis lies
      //  between minAccept and maxAccept
      if (checkExtrema(extrema,minAccept,maxAccept)) {
        results.add(extrema);
      }
    }
    
    if (debugLevel >= 30) {
      System.out.println("   Extrema Iterated: " + count);
      System.out.println("   Final extrema Found: " + results.size());
    }
  }
  /**
   * Results are cleared first, and each box search adds to them. Axes with exactly one range fix
   * their bounds once, while axes with several are searched in every combination; for example, two
   * wrapped axes with two ranges each give four searches. Axes whose list is null are skipped.
   */
  public void findSymmetry(ArrayList[] ranges) {
    results.clear();
    
    if (null == ranges) {  return;  }
    
    IData1D minPosition = new DoubleData1D(ranges.length);
    IData1D maxPosition = new DoubleData1D(ranges.length);
    
    // first run through ranges to identify axes with a single range
    //  and set that range into min and max values, and count the
    //  number of axes which have multiple ranges.
    
    int rangeCount = 0;
    // Its first rangeCount slots hold the axes that have more than one range.
    int[] rangeAxisID = new int[ranges.length];
    
    for (int axis=0; axis<ranges.length; axis++) {
      if ( (null != ranges[axis]) && (ranges[axis].size() > 1) ) {
        rangeAxisID[rangeCount] = axis;
        rangeCount++;
      } else if ( (null != ranges[axis]) && (ranges[axis].size() == 1) ) {
        Range range = (Range)ranges[axis].get(0);
        
        minPosition.setDataValue(range.min,axis);
        maxPosition.setDataValue(range.max,axis);
      }
    }
    
    if (0 == rangeCount) {
      // run search one time then return
      
      findSymmetry(minPosition,maxPosition);
      
    } else if (1 == rangeCount) {
      // run search for each of the Ranges along the one range axis
      
      int axis = rangeAxisID[0];
      Iterator iter = ranges[axis].iterator();
      Range range;
      
      while (iter.hasNext()) {
        range = (Range)iter.next();
       
        minPosition.setDataValue(range.min,axis);
        maxPosition.setDataValue(range.max,axis);
        
        findSymmetry(minPosition,maxPosition);
      }
      
    } else {
      // run search for each position along set of ranges axes
      
      ArrayList rangeList = null;
      // One array of ranges per multi-range axis, in the order of rangeAxisID, for RangeIterator.
      Range[][] ranges2D = new Range[rangeCount][];
      
      for (int r=0; r<rangeCount; r++) {
        rangeList = ranges[rangeAxisID[r]];
        ranges2D[r] = (Range[])rangeList.toArray(new Range[rangeList.size()]);
      }
      
      // minPosition and maxPosition are passed in rather than copied, so the iterator writes the
      // varying axes into the same objects that already hold the single-range bounds.
      RangeIterator iter = new RangeIterator(ranges2D,rangeAxisID,minPosition,maxPosition);
      
      while (iter.hasNext()) {
        iter.next();
        
        findSymmetry(iter.minAccept,iter.maxAccept);
      }      
    }

  }
  
  public void findSymmetry() {
    findSymmetry(rangesForAssign);
  }
  public void findAllSymmetry() {
    findSymmetry(rangesForAll);
  }
  
  /**
   * A null position returns at once and leaves the results of the previous search in place.
   */
  public void findSymmetry(IData1D observedPosition) {
    if (null == observedPosition) { return; }

    initPositionRange(observedPosition);
    findSymmetry(rangesForAssign);
  }  

  
  /**
   * Hands out results.clone() cast to ExtremaMap rather than the live results field.
   */
  public ExtremaMap getResults() {  return((ExtremaMap)results.clone());  }
  
  public int getResultsSize() {  return(results.size());  }
  
  
  
  /**
   * Requires extremaRefParams. Each axis gets one full window from -0.5 to size-0.5, the outer
   * edges of the first and last data points; e.g. size 64 gives [-0.5, 63.5]. The arrays are
   * reallocated only when the dimension count changes, and rangesForAll gets its lists in
   * initPositionRange.
   */
  public void initRangeForAssign() {
    
    int dimCount = extremaRefParams.getDimCount();
    if ((null == rangesForAssign) || (rangesForAssign.length != dimCount)) {
      rangesForAssign = new ArrayList[dimCount];
      rangesForAll = new ArrayList[dimCount];

      for (int axis=0; axis<dimCount; axis++) {
        rangesForAssign[axis] = new ArrayList();
      }
    }
    
    double absoluteMin = -0.5;
    double absoluteMax;
    Range range;
    
    for (int axis=0; axis < dimCount; axis++) {
      rangesForAssign[axis].clear();
      
      absoluteMax = ((double)extremaRefParams.getSize(axis)) - 0.5;
      range = new Range(absoluteMin,absoluteMax);
      rangesForAssign[axis].add(range);
    }
    
  }
  /**
   * Wraps a window that runs off one axis end onto the opposite end. With size 100 (max 99.5), min
   * -3.5 and max 4 add [96.5, 99.5] and then [-0.5, 4]. A window past both ends is clamped to the
   * full axis. Ranges are appended without clearing the list.
   */
  public void addRangeForAssign(int axis, double min, double max) {
    
    double absoluteMin = -0.5;
    double absoluteMax = ((double)extremaRefParams.getSize(axis)) - 0.5;
    
    Range range;
    
    if (min > max) {
      double temp = min;
      min = max;
      max = temp;
    }
    
    if ( (min < absoluteMin) && (max > absoluteMax) ) {
      min = absoluteMin;
      max = absoluteMax;
    }
    
    if (min < absoluteMin) {
      double wrappedSize = absoluteMin - min;
      range = new Range(absoluteMax - wrappedSize, absoluteMax);
      rangesForAssign[axis].add(range);
      
      min = absoluteMin;
    }
    
    if (max > absoluteMax) {
      double wrappedSize = max - absoluteMax;
      range = new Range(absoluteMin, absoluteMin + wrappedSize);
      rangesForAssign[axis].add(range);
      
      max = absoluteMax;
    }
    
    range = new Range(min,max);
    rangesForAssign[axis].add(range);
  }

  
  public ArrayList[] getRangesForAssign() {  return rangesForAssign;  }
  public ArrayList getRangesForAssign(int axisID) {
    
    if (null==rangesForAssign) { return(null); }
    
    return(rangesForAssign[axisID]);
  }
  
  public ArrayList[] getRangesForAll() {  return rangesForAll;  }
  public ArrayList getRangesForAll(int axisID) {
    
    if (null==rangesForAll) { return(null); }
    
    return(rangesForAll[axisID]);
  }
  
  public void setObservedRefParams(RefParams value) {
    observedRefParams = value;
    updateObservedAxisMap();
  }
  public RefParams getObservedRefParams() {  return(observedRefParams);  }
  
  public void setExtremaRefParams(RefParams value) {
    extremaRefParams = value;
    updateObservedAxisMap();
  }
  public RefParams getExtremaRefParams() {  return(extremaRefParams);  }

  
  public void setExtremaMap(ExtremaMemoryTap value) {
    extremaMap = value;
  }
  public ExtremaMemoryTap getExtremaMap() {  return(extremaMap);  }
  
  
  public boolean containsAxisInSymmetry(String test) {
    if (null == test) {  return false;  }
    
    return(axisInSymmetry.containsKey(test));
  }
  
  public void addAxisInSymmetry(String axisNameA, String axisNameB) {
    if ((null == axisNameA) || (null == axisNameB)) { return; }
    
    axisInSymmetry.put(axisNameA,axisNameB);
    updateObservedAxisMap();
  }
  
  public Collection getAxisInSymmetry() {  return(axisInSymmetry.keySet());  }
  
  public void removeAxisInSymmetry(String axisNameA, String axisNameB) {
    if ((null == axisNameA) || (null == axisNameB)) { return; }
    
    axisInSymmetry.remove(axisNameA);
    updateObservedAxisMap();
  }
  
  public void clearAxisInSymmetry() {
    axisInSymmetry.clear();
    updateObservedAxisMap();
  }
  
  
  /**
   * The array is sized from the dimension count of extremaRefParams on the first call only; a
   * later change of extremaRefParams does not resize it.
   */
  public void setMaxDeviation(int axis, double value) {
    if (null == extremaRefParams) { throw new NullPointerException("set extremaRefParams before maxDeviation"); }
    
    if (null == maxDeviation) {  maxDeviation = new double[extremaRefParams.getDimCount()];  }
    
    if (debugLevel >= 30) {
      System.out.println("PositionSymmetryLocator.setMaxDeviation");
      System.out.println("   axis:   " + axis);
      System.out.println("   value:  " + value);
    }
    
    maxDeviation[axis] = value;
  }
  public double getMaxDeviation(int axis) {  return(maxDeviation[axis]);  }
  
  
  public int getDebugLevel() {  return(debugLevel);  }
  public void setDebugLevel(int value) { debugLevel = value; }
  
  
  /**
   * A window in extrema data points; setMinMax stores the bounds in ascending order, and the
   * no-argument constructor leaves both bounds NaN.
   */
  protected class Range {
    public double min = Double.NaN;
    public double max = Double.NaN;
    
    public Range() {
    }
    public Range(double newMin, double newMax) {
      setMinMax(newMin,newMax);
    }
    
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
   * Walks every combination of one range per multi-range axis, e.g. axes with 2 and 3 ranges give
   * 6 combinations, using the inherited index counter sized by setArraySize.
   */
  protected class RangeIterator extends RecursiveArraysIterator implements Iterator {
    public Range[][] ranges2D;
    
    public IData1D minAccept = null;
    public IData1D maxAccept = null;
    
    int[] rangeAxisID = null;
    int rangeCount;
    
    public RangeIterator(Range[][] newRanges2D, int[] newRangeAxisID, IData1D newMinAccept, IData1D newMaxAccept) {
      ranges2D = newRanges2D;
      
      minAccept = newMinAccept;
      maxAccept = newMaxAccept;
      
      rangeAxisID = newRangeAxisID;
      rangeCount = newRanges2D.length;
      
      int[] temp = new int[rangeCount];
      for (int r=0; r<rangeCount; r++) {
        temp[r] = ranges2D[r].length;
      }
      setArraySize(temp);
    }
    
    /**
     * Each index change writes that range's bounds into minAccept and maxAccept on its axis, so
     * after next() the caller reads the current box from those fields.
     */
    public void setCurrentIndex(int rangeID, int value) {
      super.setCurrentIndex(rangeID, value);
      
      updateRangeAccept(rangeID,currentIndex[rangeID]);
    }
    
    protected void updateRangeAccept(int rangeID, int id) {
      int axis = rangeAxisID[rangeID];
      
      Range range = ranges2D[rangeID][id];
      minAccept.setDataValue(range.min,axis);
      maxAccept.setDataValue(range.max,axis);
    }

    /**
     * Returns the inherited index array itself; the caller here ignores it and reads minAccept and
     * maxAccept instead.
     */
    public Object next() {
      if (nextCounter >= totalSize) {
        throw new NoSuchElementException("iterator exhausted " + nextCounter + " elements");
      }
      
      nextCounter++;
      incrementIndex(0);
      
      return currentIndex;
    }
    public void remove() {
      throw new UnsupportedOperationException("Can NOT remove from a RangeIterator");
    }
    
  }
  
}
