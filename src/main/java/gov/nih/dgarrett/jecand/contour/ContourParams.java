/*
 * Holds the parameters that define a contour plot: two-element start and end bounds, a minimum
 * threshold, a level separator with its mode, per-sign maximum levels and a project name. Every
 * constructor first runs initAll for defaults and then applies its arguments through the setters.
 * equals and hashCode compare exact values and ignore projectName. areSimilar compares the
 * threshold, separator and bounds within a fixed tolerance.
 */
package gov.nih.dgarrett.jecand.contour;

import gov.nih.dgarrett.jecand.data.IDataParam;
import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.CStyleFormat;

public class ContourParams implements IDataParam, AxisConstants, Cloneable {
  /**
   * setStart(double[]) and setEnd(double[]) never leave a null array, and initAll calls both, so
   * start and end are non-null after any constructor.
   */
  private double[] start = null;
  private double[] end = null;
  private double minThreshold = Double.NaN;
  private int maxPositiveLevel;
  private int maxNegativeLevel;
  private double levelSeperator = Double.NaN;
  private int levelSeperatorMode;
  protected String projectName = null;
  
  /**
   * Default cap for both signs, also used by ContourLevelSelector.initMinMaxLevels.
   */
  public final static int MAX_DEFAULT_LEVEL = 128;

  public final static int SEPERATOR_LINEAR = 0;
  public final static int SEPERATOR_EXPONENTIAL = 1;
  /**
   * Highest defined mode value; setLevelSeperatorMode stores any int without checking it against
   * this.
   */
  public final static int MAX_SEPERATOR_MODE = SEPERATOR_EXPONENTIAL;

  
  // --- constructors ---
  
  public ContourParams() {
    initAll(null, null);
  }
  
  public ContourParams(double minThresh, double levelSep) {
    initAll(null, null);
    setMinThreshold(minThresh);
    setLevelSeperator(levelSep);
  }
  
  public ContourParams(double minThresh, double levelSep, int maxPosLevel, int maxNegLevel) {
    initAll(null, null);
    setMinThreshold(minThresh);
    setLevelSeperator(levelSep);
    setMaxPositiveLevel(maxPosLevel);
    setMaxNegativeLevel(maxNegLevel);
  }
  
  public ContourParams(double[] start, double[] contourEnd,
                       double minThresh, double levelSep) {
    initAll(start, contourEnd);
    setMinThreshold(minThresh);
    setLevelSeperator(levelSep);
  }
  
  public ContourParams(double[] start, double[] contourEnd,
                       double minThresh, double levelSep, int levelSepMode,
                       int maxPosLevel, int maxNegLevel) {
    initAll(start, contourEnd);
    setMinThreshold(minThresh);
    setLevelSeperator(levelSep);
    setLevelSeperatorMode(levelSepMode);
    setMaxPositiveLevel(maxPosLevel);
    setMaxNegativeLevel(maxNegLevel);
  }
  
  // sets the default values; called from every constructor.
  private void initAll(double[] start, double[] end) {
    // Defaults are threshold 100000, separator 1.3, exponential mode and 128 levels per sign, and
    // the calling constructor may then override them.
    setStart(start);
    setEnd(end);
    minThreshold = 100000;
    maxPositiveLevel = MAX_DEFAULT_LEVEL;
    maxNegativeLevel = MAX_DEFAULT_LEVEL;
    levelSeperator = 1.3;
    levelSeperatorMode = SEPERATOR_EXPONENTIAL;
  }
  
  // --- support routines ---
  
  /** Return whether required parameters are set:  start, end, minThreshold, levelSeperator */
  public boolean objectDefined() {
    // Since start and end are always allocated, the result in practice depends on the threshold or
    // separator having been set to NaN through their setters.
    return ((start != null) && (end != null) &&
            !Double.isNaN(minThreshold) && !Double.isNaN(levelSeperator));
  }
  
  public String toString() {
    CStyleFormat cf = new CStyleFormat("%6.2f");
    CStyleFormat ce = new CStyleFormat("%6.2e");
    StringBuffer sBuff = new StringBuffer();
    sBuff.append("ContourParams("+projectName+"):  " +
                 "Thresh = "+ce.format(minThreshold)+";  " +
                 "levelSeperator = "+cf.format(levelSeperator)+";  ");
    // A mode other than 0 or 1 adds no label and no trailing newline.
    if (levelSeperatorMode == ContourParams.SEPERATOR_LINEAR)
        sBuff.append("Linear\n");
    if (levelSeperatorMode == ContourParams.SEPERATOR_EXPONENTIAL)
        sBuff.append("Exponential\n");
    sBuff.append("      XY Axis: "+
                 "["+cf.format(start[0])+", "+cf.format(end[0])+"];  "+
                 " ["+cf.format(start[1])+", "+cf.format(end[1])+"]\n");
    return sBuff.toString();
  }
  
  public Object clone() {
    try {
      ContourParams cntrParams = (ContourParams) super.clone();
      // setStart and setEnd copy the arrays, so the clone does not share bounds with this object;
      // projectName comes across through super.clone.
      cntrParams.setStart(start);
      cntrParams.setEnd(end);
      cntrParams.minThreshold = minThreshold;
      cntrParams.maxPositiveLevel = maxPositiveLevel;
      cntrParams.maxNegativeLevel = maxNegativeLevel;
      cntrParams.levelSeperator = levelSeperator;
      cntrParams.levelSeperatorMode = levelSeperatorMode;
      return cntrParams;
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }
  
  public int hashCode() {
    int MULT = 31;
    // projectName is excluded here, matching equals.
    int h = levelSeperatorMode * MULT + maxNegativeLevel;
    h = MULT * h + maxPositiveLevel;
    h = MULT * h + Double.valueOf(levelSeperator).hashCode();
    h = MULT * h + Double.valueOf(minThreshold).hashCode();
    // Two entries per array, which matches the length every array-taking setter enforces.
    for (int i=0; i<2; i++) {
      if (null != start) h = MULT * h + Double.valueOf(start[i]).hashCode();
      if (null != end) h = MULT * h + Double.valueOf(end[i]).hashCode();
    }
    return h;
  }
  
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if ((obj == null) || (!(obj instanceof ContourParams))) return false;
    ContourParams cntrParam = (ContourParams) obj;
    // Values must match exactly, both sign caps and the mode included.
    if ((start[0] != cntrParam.start[0]) ||
        (start[1] != cntrParam.start[1]) ||
        (end[0] != cntrParam.end[0]) ||
        (end[1] != cntrParam.end[1]) ||
        (minThreshold != cntrParam.minThreshold) ||
        (maxPositiveLevel != cntrParam.maxPositiveLevel) ||
        (maxNegativeLevel != cntrParam.maxNegativeLevel) ||
        (levelSeperator != cntrParam.levelSeperator) ||
        (levelSeperatorMode != cntrParam.levelSeperatorMode)) return false;
    return true;
  }
  
  public boolean areSimilar(ContourParams other) {
    // Absolute tolerance, so a threshold of 100000 and one of 100000.005 count as similar; the
    // mode and level caps are not compared.
    double eps = 0.01;
    if (null == other) return false;
    if ((Math.abs(minThreshold - other.minThreshold) > eps) ||
        (Math.abs(levelSeperator - other.levelSeperator) > eps) ||
        (Math.abs(start[0] - other.start[0]) > eps) ||
        (Math.abs(end[0] - other.end[0]) > eps) ||
        (Math.abs(start[1] - other.start[1]) > eps) ||
        (Math.abs(end[1] - other.end[1]) > eps)) return false;
    return true;
  }
  
  // --- accessor methods ---
  
  public void setStart(int indx, double value) {
    if (null == start) {
      // Allocates [0, 0] on first use; an indx other than 0 or 1 throws
      // ArrayIndexOutOfBoundsException.
      start = new double[2];
      start[0] = 0;
      start[1] = 0;
    }
    start[indx] = value;
  }
  
  public void setStart(double[] value) {
    // The argument is copied, so later edits to the caller's array do not reach this object; null
    // or any length other than 2 resets both bounds to 0.
    if ((value != null) && (value.length == 2))
      start = value.clone();
    else {
      start = new double[2];
      start[0] = 0;
      start[1] = 0;
    }
  }
  
    /** Return a <i>copy</i> of the <b>start</b> array or null if not set. */
  public double[] getStart() {
    if (null == start) return null;
    // Callers get a copy, so changing it does not alter these parameters.
    return start.clone();
  }
  
    /** Return the <b>start</b> value at <b>indx</b>, else throw IllegalArgumentException */
  public double getStart(int indx) {
    if ((start == null) || (indx < 0) || (indx >= start.length)) {
      throw new IllegalArgumentException("indx MUST be a valid subscript into start.");
    }
    return start[indx];
  }
  
  public void setEnd(int indx, double value) {
    if (null == end) {
      end = new double[2];
      end[0] = 0;
      end[1] = 0;
    }
    end[indx] = value;
  }
  
  public void setEnd(double[] value) {
    // Same copy-or-reset rule as setStart(double[]).
    if ((value != null) && (value.length == 2))
      end = value.clone();
    else {
      end = new double[2];
      end[0] = 0;
      end[1] = 0;
    }
  }
  
    /** Return a <i>copy</i> of the <b>end</b> array or null if not set. */
  public double[] getEnd() {
    if (null == end) return null;
    return end.clone();
  }
  
    /** Return the <b>end</b> value at <b>indx</b>, else throw IllegalArgumentException */
  public double getEnd(int indx) {
    if ((end == null) || (indx < 0) || (indx >= end.length)) {
      throw new IllegalArgumentException("indx MUST be a valid subscript into end.");
    }
    return end[indx];
  }
  
  public void setMinThreshold(double value) {
    // Not validated; ContourLevelSelector takes its natural log, so a zero gives negative infinity
    // and a negative value gives NaN.
    minThreshold = value;
  }
  
  public double getMinThreshold() {
    return minThreshold;
  }
  
  public void setMaxPositiveLevel(int value) {
    maxPositiveLevel = value;
  }
  
  public int getMaxPositiveLevel() {
    return maxPositiveLevel;
  }
  
  public void setMaxNegativeLevel(int value) {
    maxNegativeLevel = value;
  }
  
  public int getMaxNegativeLevel() {
    return maxNegativeLevel;
  }
  
  public void setLevelSeperator(double value) {
    // ContourLevelSelector divides log distances by the log of this value, so with 1.3 each level
    // index stands for an intensity 1.3 times the one below it.
    levelSeperator = value; // spacing factor of contour level lines on graph
  }
  
  public double getLevelSeperator() {
    return levelSeperator;
  }
  
  public void setLevelSeperatorMode(int value) {
    levelSeperatorMode = value;
  }
  
  public int getLevelSeperatorMode() {
    return levelSeperatorMode;
  }
  
  public void setProjectName(String value) {
    projectName = value;
  }
  
  public String getProjectName() {
    return projectName;
  }
  
}
