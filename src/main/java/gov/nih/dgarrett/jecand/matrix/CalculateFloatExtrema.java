package gov.nih.dgarrett.jecand.matrix;

import gov.nih.dgarrett.jecand.primitive.FloatData1D;
import gov.nih.dgarrett.jecand.reference.RefParams;
import gov.nih.dgarrett.jecand.utility.WithDebugLevel;

import java.util.Iterator;

/**
 * Finds points whose absolute intensity reaches threshold and is not below any neighbour one step
 * along each axis, wrapping at the matrix edges. Each hit has its position refined by the
 * interpolator and is added to an ExtremaMap.
 */
public class CalculateFloatExtrema
implements AxisConstants, WithDebugLevel
{

  /** The data source.              */
  protected MatrixServer matrixServer = null;

  /** Optimiser of position.        */
  protected OptimizedPoint interpolator = new ParabolaFittedFloat();

  /** To be an extremum, the point must have an intensity - in absolute
      value - of at least the threshold. */
  protected double threshold = 0.00f;

  /** The initial width in each dimension to read when looking for the edge
      of a signal.                  */
  protected int readWidth = 34;

  /** How much to extend the volume along each dimension beyond trigger
      when looking for interpolators.*/
  protected int interpolatorWidth = 1;

  /** The project name to assign to new extremaPoints. */
  protected String projectName = null;

// Debug
  /** Debug information is controlled via this setting.     */
  protected int debugLevel = 0;

  /** Calculate the extrema data. */
  public void calculateData(ExtremaMap map) 
  {
    if (null == map) {
      return;
    }
    // The map is cleared before the other checks, so a missing server or too few dimensions leaves
    // it empty.
    map.clear();
    if (null == matrixServer) {
      return;
    }
    RefParams refParams =  matrixServer.getRefParams();
    if (null == refParams) {
      return;
    }
    int dimCount = refParams.getDimCount();
    // The trigger and the volume both use axes 0 and 1, so one-dimensional data yields nothing.
    if (dimCount < 2) {
      return;
    }
    int[] fullSize = refParams.getSize();

    int[] rangeList = new int[dimCount];
    int[] start = new int[dimCount];

    int[] startTrigger = new int[2];
    int[] sizeTrigger = new int[2];
    int[] startVolume = new int[dimCount];
    int[] sizeVolume = new int[dimCount];

    // Axis 0 is read at full length. Axis 1 is read in windows of readWidth, and higher axes 1 + 2
    // * interpolatorWidth wide. With 34 and 1, the volume is 34 wide on axis 1 and 3 wide on the
    // higher axes, and the trigger is 32 wide.
    sizeVolume[0] = fullSize[0];
    sizeTrigger[0] = fullSize[0];
    startVolume[0] = 0;
    startTrigger[0] = 0;

    sizeVolume[1] = readWidth;
    // The trigger is interpolatorWidth narrower on each side, so every point it accepts still has
    // its neighbours inside the volume.
    sizeTrigger[1] = readWidth - 2 * interpolatorWidth;
    // This start is the wrapped form of -interpolatorWidth. The loop overwrites the starts for
    // axes 1 and up before the first read, because volume starts as null.
    startVolume[1] = fullSize[1] - interpolatorWidth;
    startTrigger[1] = 0;
     
    for (int axis = 0; axis < dimCount; axis++) {
      rangeList[axis] = axis;
      start[axis] = 0;
      if (axis >= 2) {
        startVolume[axis] = fullSize[axis] - interpolatorWidth;
        sizeVolume[axis] = 1 + 2 * interpolatorWidth;
      }
    }

    ElementRange fullMatrix = new ElementRange(rangeList,
                                               start,
                                               fullSize,
                                               fullSize);

    ElementRange readTrigger = new ElementRange(xyRangeList,
                                                startTrigger,
                                                sizeTrigger,
                                                fullSize);

    // The volume start may lie outside the matrix, so it has to wrap
    //  around to the opposite edge.
    WrappableRange volumeSelector = 
      new WrappableRange(rangeList, startVolume, sizeVolume, fullSize);

    if (debugLevel >= 10) {
      System.out.println("***************************************************");
      System.out.println("****  CalculateFloatExtrema.calculateData: Top ****");
      System.out.println("***************************************************");
      System.out.println();
    }

    int[] matrixPoint = null;
    MatrixElements volume = null;
    FloatData1D position = null;
    ExtremaPoint extrema = null;

    float[] initValue = new float[dimCount];

    for (Iterator iter = fullMatrix.rangeIterator(AxisConstants.UNDEFINED);
                  iter.hasNext(); ) {
       matrixPoint = (int[])iter.next();
      // Test to see if next minimum is in range.
      if ((null == volume) || (! readTrigger.checkData(matrixPoint))) {
        // Reset the volume to a square range with matrixPoint as the center,
        //  of length interpolatorWidth * 2 + 1 along the non-read dimensions
        //  and the full size of the read dimensions.
        // Read data from that range into the volume
        //     using matrixServer.getData(volume)
        for (int axis = 1; axis < dimCount; axis++) {
           // New data is read only when the point leaves the trigger window. The volume then
           // starts interpolatorWidth before the point on every axis except 0.
           readTrigger.setStart(matrixPoint[axis], axis);
           volumeSelector.setStart(matrixPoint[axis] - interpolatorWidth, axis);
        }
        volume = (MatrixElements) matrixServer.getData(volumeSelector);
      }
      // The absolute value lets negative peaks count too. The stored intensity keeps its sign.
      double centerIntens = Math.abs(volume.doubleValue(matrixPoint));
      // A point equal to the threshold passes.
      if (centerIntens < threshold) {
        continue;
      }
      if (! isLocalExtrema(volume, centerIntens, matrixPoint, fullSize)) {
        continue;
      }

      for (int axis = 0; axis < dimCount; axis++) {
        initValue[axis] = matrixPoint[axis];
      }

      extrema = new ExtremaPoint();
      extrema.setIntensity(volume.doubleValue(matrixPoint));
      // A new position object is made for each extremum because the extremum keeps it.
      position = new FloatData1D(dimCount); 
      position.setDataValue(interpolator.optimizePosition(initValue, volume));
      extrema.setPosition(position);

      extrema.setID(map.getMinUniqueID());
      extrema.setProjectName(projectName);

      if (debugLevel >= 10) {
        System.out.print(" " + extrema.getID() + " " + extrema.getIntensity()
                         + "   ");
        for (int axis = 0; axis < dimCount; axis++) {
          System.out.print(position.floatValue(axis));
          if (axis + 1 < dimCount) {
            System.out.print(", ");
          }
        }
        System.out.println();
      }

      map.add(extrema);

    }

    if (debugLevel >= 30) {
      System.out.println("***************************************************");
      System.out.println("****  CalculateFloatExtrema.calculateData: End ****");
      System.out.println("***************************************************");
    }

  }

  /** Test to see if center is a local extrema.     */
  protected boolean isLocalExtrema(MatrixElements data, double centerIntens, 
                                   int[] center, int[] fullSize) {

    int[] prev = center.clone();
    int[] next = center.clone();

    // Only the two neighbours along each axis are compared, never diagonals. Ties count as
    // extrema. With fullSize 10, center 0 checks 9 and 1, and center 9 checks 8 and 0.
    for (int axis = 0; axis < center.length; axis++) {
      prev[axis] = center[axis] - 1;
      if (prev[axis] < 0) {
        prev[axis] = fullSize[axis] - 1;
      }
      next[axis] = center[axis] + 1;
      if (next[axis] == fullSize[axis]) {
        next[axis] = 0;
      }
      if ((centerIntens < Math.abs(data.doubleValue(prev))) ||
          (centerIntens < Math.abs(data.doubleValue(next)))
         ) {
        return false;
      }
      // Restoring the coordinate makes each step move along one axis only.
      prev[axis] = center[axis];
      next[axis] = center[axis];
    }
    return true;
  }

  /** Set the matrix server for the data.    */
  public void setMatrixServer(MatrixServer newValue) {
    matrixServer = newValue;
  }

  /** Get the matrix server for the data.    */
  public MatrixServer getMatrixServer() {
    return matrixServer;
  }

  /** Set the interpolator.  */
  public void setInterpolator(OptimizedPoint newValue) {
    interpolator = newValue;
  }

  /**
   * Returns the current interpolator. Taking no argument is what separates it from the setter
   * overload.
   */
  public OptimizedPoint setInterpolator() {
    return interpolator;
  }

  /** Test to see if it is possible to calculate map now.    */
  public boolean canCalculate() {
    // This refuses a threshold within 0.001 of zero, although calculateData itself runs with the
    // default of 0.
    if ((null == matrixServer) || (null == interpolator)
        || ((Math.abs(threshold) <= 0.001))) {
      return false;
    }
    return matrixServer.isDataAvailable();
  }

  /** To have an extremum, the intensity must be larger - in absolute value -
      than this value.       */
  public double getThreshold() {
    return threshold;
  }

  /** To have an extremum, the intensity must be larger - in absolute value -
      than this value.       */
  public void setThreshold(double newValue) {
    threshold = newValue;
  }

  /** The initial width to read along the second dimension. */
  public int getReadWidth() {
    return readWidth;
  }

  /** The initial width to read along the second dimension. */
  public void setReadWidth(int newValue) {
    readWidth = newValue;
  }

  /** How much to extend the volume beyond the trigger for interpolation. */
  public int getInterpolatorWidth() {
    return interpolatorWidth;
  }

  /** How much to extend the volume beyond the trigger for interpolation. */
  public void setInterpolatorWidth(int newValue) {
    interpolatorWidth = newValue;
  }

  /** The project name to assign to new extremaPoints. */
  public void setProjectName(String newValue) {
    projectName = newValue;
  }

  /** The project name to assign to new extremaPoints. */
  public String getProjectName() {
    return projectName;
  }

  /** Debug information is controlled via this setting.     */
  public int getDebugLevel() {
    return debugLevel;
  }
  /** Debug information is controlled via this setting.     */
  public void setDebugLevel(int newValue) {
    debugLevel = newValue;
  }

}
