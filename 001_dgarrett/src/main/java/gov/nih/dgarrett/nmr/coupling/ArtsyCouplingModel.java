package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.nmr.peak.PeakPick;

/**
 *
 * Estimates scalar coupling constants from the intensity ratio of an
 * attenuated and a reference peak.
 */


public class ArtsyCouplingModel extends AbstractCouplingModel {

/**
 * The constructor sets the minDataSet to the value 2
 *
 * @see AbstractCouplingModel#setMinDataSize
 */

  public ArtsyCouplingModel() {
    // init constants
    minDataSize = 2;
  }

  /**
   * Calculates the coupling constant value of a data set determined by the
   * access positions mapped to the project names specified in this object.
   *
   * This method sets the class fields.
   *   value   - The calculated scalar coupling value
   *   errorEstimate - estimated from the noise and the intensity ratio
   *
   * @param peaks   PeakPick array containing the spectral peaks used to calculate and
   *                the scalar coupling value.  NOTE:  A null element as an array element
   *                is acceptable.
   * @return calculated value present in the data Model.  NaN if error is rencountered
   */
  @Override
  public double calculateValue(PeakPick[] peaks) {

    // Both are cleared first, so any rejected input leaves NaN behind instead of an earlier
    // result.
    errorEstimate = Double.NaN;
    value = Double.NaN;
    // peaks[0] is the reference pick and peaks[1] the attenuated one. Both must be present, and
    // time must be set.
    if (null == peaks || Double.isNaN(time) ||
        peaks.length < minDataSize ||
        null == peaks[0] || null == peaks[1]) {
      return Double.NaN;
    }
    // A zero reference intensity gives an infinite or NaN ratio. Ratios outside -2..2 make acos
    // return NaN.
    double ratio = peaks[1].getIntensity() / peaks[0].getIntensity();

    // Example: ratio 1 and time 0.02 give acos(0.5) = π/3, so value = -2/(3 × 0.02) ≈ -33.3.
    value = -2.0 / (Math.PI * time) * Math.acos(ratio / 2.0);

    //
    // estimate error
    //
    double ratioSquared = ratio * ratio;
    // For ratio 1 this is 2/3, whose square root is about 0.816. An unset (NaN) noise makes the
    // error estimate NaN while value stays valid.
    double errorRatio = (1.0 + ratioSquared) / (4.0 - ratioSquared);
    double fractionNoise = noise / Math.abs(peaks[0].getIntensity());
    errorEstimate = 2.0 * (fractionNoise / (Math.PI * time)) * 
                    Math.sqrt(errorRatio);

    return value;
  }

  /**
   * Creates a multiline string representing the coupling constant model
   * and associated subclass types.
   *
   * @return ArtsyCouplingModel information of the object in the format
   *                 of a multiline string
   */

  @Override
  public String toString() {
    StringBuilder sBuff = new StringBuilder(getClass().getName());
    String[] projects;
    if (null != expType) {
      sBuff.append(" " + expType + ":\n");
    } else {
      sBuff.append(":\n");
    }
    sBuff.append("   Time(mS):   " + time + "\n");
    sBuff.append("   Noise:      " + noise + "\n");

    String[] projectKeys =
        (String[])projectMap.keySet().toArray(new String[0]);
    int size = projectKeys.length;

    if (size < minDataSize) {
      sBuff.append("Missing Projects.  Requires at least " + minDataSize +
                   " projects\n");
      return sBuff.toString();
    }

    projects = new String[size];
    for (int i = 0; i < size; i++) {
      projects[i] = null;
    }

    //
    // calculate position of each key
    //
    for (int i = 0; i < size; i++) {
      Integer pos = projectMap.get(projectKeys[i]);
      // Positions come from the project map. Position 0 is printed as the reference and position 1
      // as the attenuated data.
      projects[pos.intValue()] = projectKeys[i];
    }

    //
    // write string buffer
    //
    sBuff.append("   Projects Defining Coupling Constant: \n");
    sBuff.append("      Reference Data:   " + projects[0] + "\n");
    sBuff.append("      Attenuated Data:  " + projects[1] + "\n");

    return sBuff.toString();
  }

  /**
   * Returns the name of this model
   */

  public static String getModelName() {
    return "ArtsyCouplingModel";
  }

  /**
   * Checks to see if two coupling models are the same type
   */

  public boolean equals(ArtsyCouplingModel b) {

    if (! (super.equals(b)) ) {
      return false;
    }

    // This adds time to the comparison made by the parent. Two NaN times count as equal.
    if ((Double.isNaN(time) && !Double.isNaN(b.time)) ||
        (Double.isNaN(b.time) && !Double.isNaN(time)) ||
        (!Double.isNaN(time) &&
         0 != Double.valueOf(time).
         compareTo(Double.valueOf(b.time)))) {
      return false;
    }

    return true;
  }

  @Override
  public boolean equals(Object b) {
    if (b instanceof ArtsyCouplingModel) {
      return equals((ArtsyCouplingModel)b);
    }
    return false;
  }

  /**
   * Sets minimum number of peak picks required to estimate the value of the
   * coupling constant.  This number should be set in the object instance field
   * <code>minDataSize</code>.
   *
   * @param value minimum number of peaks required to calculate a value and error
   *         estimate.
   */
  @Override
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
  @Override
  public int getMinDataSize() {
    return minDataSize;
  }

}
