package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.nmr.peak.PeakPick;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This Abstract class is the meta interface for generically calculating and
 * establishing the relationship between an arbitrary scalar coupling value and
 * its relationship to an arbitrary set of sister peak pick measurements in a
 * number of NMR experiments.
 */

public abstract class AbstractCouplingModel {

  protected double noise = Double.NaN;          // Used To estimate the error
  protected double time  = Double.NaN;          // Time used in coupling model
  protected String timeFormat = "%8.4g";        // format used to write time to
                                                // a buffer
  protected double value = Double.NaN;          // value of the scalar analyzed
  protected double errorEstimate =  Double.NaN; // Approximate error of the
                                                // coupling constant

  protected String expType = null;

  protected HashMap<String, Integer> projectMap = // Map of project names used in
      new HashMap<String, Integer>();             // this model to their position

  protected int dataSize = -1;                 // number of data elements needed
                                               // to calculate the value of the
                                               // scalar coupling.
  protected int minDataSize = -1;              // minimum number of data records
                                               // needed to
                                               // reliably calculate the scalar coupling value
  protected String comment = null;

  /**
   * Calculates the coupling constant value of a data set determined by the
   * access positions mapped to the project names specified in this object.
   *
   * This method sets the fields:
   *   value   - The calculated scalar coupling value
   *   errorEstimate - estimated error of the value
   *
   * @param peaks  peak picks used to calculate the value, ordered by project position
   * @return calculated value present in the data Model.  NaN if error is rencountered
   */
  public abstract double calculateValue(PeakPick[] peaks);

  /**
   * Checks to see if two coupling models are the same type
   */

  public boolean equals(AbstractCouplingModel b) {

    // Models match when dataSize, the presence and content of expType, noise, and every project
    // name with its position agree. time, value and comment take no part here.
    if (this == b) {
      return true;
    } else if (null == b ||
               dataSize != b.dataSize ||
               ((null == expType && null != b.expType) ||
                 null != expType && null == b.expType) ||
               (null != expType &&
                !expType.equals(b.expType)) ||
               projectMap.size() != b.projectMap.size()) {
      return false;
    }

    // Two NaN noises count as equal. compareTo also tells 0.0 from -0.0.
    if ((Double.isNaN(noise) && !Double.isNaN(b.noise)) ||
        (Double.isNaN(b.noise) && !Double.isNaN(noise)) ||
        (!Double.isNaN(noise) &&
         0 != Double.valueOf(noise).compareTo(Double.valueOf(b.noise)))) {
      return false;
    }

    String[] projectKeys =
      (String[])projectMap.keySet().toArray(new String[0]);
    // The sizes already match, so finding each key of this map in b at the same position proves
    // both maps equal.
    for (int i = 0; i < projectKeys.length; i++) {
      if (!b.projectMap.containsKey(projectKeys[i])) {
        return false;
      }
      Integer aPos = projectMap.get(projectKeys[i]);
      Integer bPos = b.projectMap.get(projectKeys[i]);
      if (null == aPos || null == bPos || !aPos.equals(bPos)) {
        return false;
      }
    }

    return true;
  }

  public void setNoise(double value) {
    noise = value;
  }

  public double getNoise() {
    return noise;
  }

  public void setTime(double value) {
    time = value;
  }

  public double getTime() {
    return time;
  }

  public void setTimeFormat(String value) {
    timeFormat = value;
  }

  public String getTimeFormat() {
    return timeFormat;
  }

  public double getValue() {
    return value;
  }

  public double getErrorEstimate() {
    return errorEstimate;
  }

  public void setExpType(String value) {
    expType = value;
  }

  public String getExpType() {
    return expType;
  }

  /**
   * Maps project name used in the calculation of a scalar coupling constant to
   * a position in an array of data values representing the project's magnitude. 
   * @param key associated project name
   * @param value project position used in this scalar coupling model
   */
  public void putProjectMap(String key, int value) {
    // Positions must fall in 0..dataSize-1, so dataSize has to be set first. At its default of -1
    // every position is rejected. With dataSize 2, only 0 and 1 are accepted.
    if (null == key) {
      throw new NullPointerException("key can not be null");
    } else if (value < 0 || value >= dataSize) {
      throw new IndexOutOfBoundsException("value must be >= 0 and < " + dataSize);
    }
    putProjectMap(key, Integer.valueOf(value));
  }

  /**
   * Maps project name used in the calculation of a scalar coupling constant to
   * a position in an array of data values representing the project's magnitude. 
   * @param key associated project name
   * @param value project position used in this scalar coupling model
   */
  public void putProjectMap(String key, Integer value) {
    if (null == key) {
      throw new NullPointerException("key can not be null");
    } else if (null == value) {
      throw new NullPointerException("value can not be null");
    } else if (value < 0 || value >= dataSize) {
      throw new IndexOutOfBoundsException("value must be >= 0 and < " + dataSize);
    }
    // A repeated key replaces its earlier position. Two keys may share one position.
    projectMap.put(key, value);
  }

  /**
   * Obtains the project position of a project name used by this scalar coupling
   * model.
   * @return project position
   */
  public int getProjectMap(String key) {
    if (null == key) {
      throw new NullPointerException("key can not be null");
    } else if (! projectMap.containsKey(key)) {
      // An unmapped name throws here rather than returning a default position.
      throw new StringIndexOutOfBoundsException("projectName not defined: " + key);
    }
    return projectMap.get(key);
  }

  public String[] getProjects() {
    // A negative dataSize makes this array allocation throw.
    String[] projects = new String[dataSize];
    for (int i = 0; i < dataSize; i++) {
      projects[i] = null;
    }
    Iterator<String> iter = projectMap.keySet().iterator();
    while (iter.hasNext()) {
      String projectName = (String)iter.next();
      // Positions with no project stay null. When two names share a position, the one met later in
      // HashMap order wins.
      projects[((Integer)projectMap.get(projectName)).intValue()] = projectName;
    }
    return projects;
  }

  public void setDataSize(int value) {
    // Mappings already stored are not rechecked against the new size.
    dataSize = value;
  }

  public int getDataSize() {
    return dataSize;
  }

  /**
   * Sets minimum number of peak picks required to estimate the value of the
   * coupling constant.  This number should be set in the object instance field
   * <code>minDataSize</code>.
   *
   * @param value minimum number of peaks required to calculate a value and error
   *         estimate.
   */
  public void setMinDataSize(int value) {
    minDataSize = value;
  }

  /**
   * Returns minimum number of peak picks required to estimate the value of the
   * coupling constant.  This number should be set in the object instance field
   * <code>minDataSize</code>.
   *
   * @return minimum number of peaks required to calculate a value and error
   *         estimate.
   */
  public int getMinDataSize() {
    return minDataSize;
  }

  public void setComment(String value) {
    comment = value;
  }

  public String getComment() {
    return comment;
  }

}
