/*
 * Computes the change in a relaxation rate from four peak intensities: a reference pair at
 * peaks[0] and peaks[1], and a test pair at peaks[2] and peaks[3]. Each pair's rate is minus the
 * log of its second-over-first intensity ratio, multiplied by the stored inverse delay. The delta
 * value is the test rate minus the reference rate. Errors come from errorEstimate, whose entries
 * line up with the peak indices, as relative errors summed in quadrature. The delays must be set
 * through setRefDeltaTime and setTestDeltaTime, which also store their inverses; while
 * sameDeltaTime is true, the reference delay serves both pairs.
 */
package gov.nih.dgarrett.nmr.deltaRate;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

public class TwoPointDeltaRateModel extends SeriesModel {
  /**
   * When true, the test pair uses refDeltaTime and invRefDeltaT, and testDeltaTime is ignored.
   */
  protected boolean sameDeltaTime = true;
  protected double refDeltaTime = Double.NaN;
  protected double testDeltaTime = Double.NaN;
  protected double invRefDeltaT = Double.NaN;
  protected double invTestDeltaT = Double.NaN;
  /**
   * Minimum peak count, and the errorEstimate length allocated by the indexed setter.
   */
  protected int dataSize = 4;
  protected double[] errorEstimate = null;

  public TwoPointDeltaRateModel() {
    dataSize = 4;
    expType = "deltaRate";
  }

  protected double sqr(double value) {
    return value * value;
  }
  
  public double calculateRefRate(PeakPick[] peaks) {
    if(null == peaks || peaks.length < 2 ||
        null == peaks[0] || null == peaks[1]) return Double.NaN;
    // Example: with invRefDeltaT = 10 and intensities 100 then 50, this gives -10 * ln(0.5) ≈
    // 6.93.
    return -1. * invRefDeltaT *
                Math.log(peaks[1].getIntensity() / peaks[0].getIntensity());
  }
  
  public double calculateRefRateError(PeakPick[] peaks) {
    // Unlike calculateRefRate, this requires all dataSize peaks. Bad input returns NaN before
    // errorEstimate is checked, so the exception only occurs for otherwise valid input.
    if(null == peaks || peaks.length < dataSize ||
        null == peaks[0] || null == peaks[1] ||
        Double.isNaN(refDeltaTime) || Double.isNaN(invRefDeltaT)) return Double.NaN;
    if(null == errorEstimate) throw new NullPointerException("errorEstimate can not be null");

    // Relative errors are added in quadrature. Errors 2 and 1 on intensities 100 and 50 give
    // sqrt(0.02² + 0.02²) ≈ 0.0283, which is then scaled by invRefDeltaT.
    return invRefDeltaT *
          Math.sqrt(
              sqr(errorEstimate[0] / peaks[0].getIntensity()) +
              sqr(errorEstimate[1] / peaks[1].getIntensity()));
  }

  public double calculateTestRateError(PeakPick[] peaks) {
    // Picks the delay pair the test rate was computed with, so rate and error stay consistent.
    double deltaT = sameDeltaTime ? refDeltaTime : testDeltaTime;
    double invDeltaT = sameDeltaTime ? invRefDeltaT : invTestDeltaT;
    if(null == peaks || peaks.length < dataSize ||
        null == peaks[2] || null == peaks[3] ||
        Double.isNaN(deltaT) || Double.isNaN(invDeltaT)) return Double.NaN;
    if(null == errorEstimate) throw new NullPointerException("errorEstimate can not be null");
    
    return invDeltaT *
          Math.sqrt(
              sqr(errorEstimate[2] / peaks[2].getIntensity()) +
              sqr(errorEstimate[3] / peaks[3].getIntensity()));
  }

  public double calculateTestRate(PeakPick[] peaks) {
    if(null == peaks || peaks.length < 4 ||
        null == peaks[2] || null == peaks[3]) return Double.NaN;
    // Unlike the error method, this does not check for a NaN delay, so an unset delay yields NaN.
    if(sameDeltaTime)
      return -1. * invRefDeltaT *
            Math.log(peaks[3].getIntensity() / peaks[2].getIntensity());
    return -1. * invTestDeltaT *
            Math.log(peaks[3].getIntensity() / peaks[2].getIntensity());
  }
  
  public double calculateValue(PeakPick[] peaks) {
    // Unlike the per-pair helpers, invalid input here throws instead of returning NaN.
    if(null == peaks) throw new NullPointerException("peaks can not be null");
    if(peaks.length < dataSize) throw new IllegalArgumentException("peaks.length must be >= " + dataSize);
    if(Double.isNaN(refDeltaTime)) throw new ArithmeticException("refDeltaTime is Undefined");
    if(Double.isNaN(invRefDeltaT)) throw new ArithmeticException("invRefDeltaT is Undefined");
    for(int i = 0; i < dataSize; i++)
      if(null == peaks[i]) throw new NullPointerException("peaks[" + i  +"] can not be null");
    
    double value = Double.NaN;
    // A single log is equivalent to test minus reference when both pairs share the delay:
    // inv*ln(I1/I0) - inv*ln(I3/I2) = inv*ln(I1*I2/(I0*I3)).
    if(sameDeltaTime)
      value =
          invRefDeltaT *
              Math.log((peaks[1].getIntensity() * peaks[2].getIntensity()) /
                       (peaks[0].getIntensity() * peaks[3].getIntensity()));
    else {
      // Each pair is scaled by its own inverse delay. invTestDeltaT is not validated above, so an
      // unset test delay makes the result NaN.
      double ref  = calculateRefRate(peaks);
      double test = calculateTestRate(peaks);
      value = test - ref;
    }
    
    return value;
  }

  public double propogateError(PeakPick[] peaks) {
    if(null == peaks) throw new NullPointerException("peaks can not be null");
    if(null == errorEstimate) throw new NullPointerException("errorEstimate can not be null");
    
    if(peaks.length < dataSize) throw new IllegalArgumentException("peaks.length must be >= " + dataSize);
    if(Double.isNaN(refDeltaTime)) throw new ArithmeticException("refDeltaTime is Undefined");
    if(Double.isNaN(invRefDeltaT)) throw new ArithmeticException("invRefDeltaT is Undefined");
    for(int i = 0; i < dataSize; i++)
      if(null == peaks[i]) throw new NullPointerException("peaks[" + i  +"] can not be null");

    double error = 0.;
    // With one shared inverse delay, all four relative errors go under one root; this equals
    // combining the reference and test errors in quadrature.
    if(sameDeltaTime) {
      double sqrSum = 0.;
      for(int i = 0; i < dataSize; i++)
        sqrSum += sqr(errorEstimate[i] / peaks[i].getIntensity()) ;
      error =   invRefDeltaT * Math.sqrt(sqrSum);    
    }
    else {
      double ref =
        invRefDeltaT *
          Math.sqrt(
              sqr(errorEstimate[0] / peaks[0].getIntensity()) +
              sqr(errorEstimate[1] / peaks[1].getIntensity()));  
      double test =
          invTestDeltaT *
            Math.sqrt(
                sqr(errorEstimate[2] / peaks[2].getIntensity()) +
                sqr(errorEstimate[3] / peaks[3].getIntensity()));
      // Reference and test errors are independent, so they are combined in quadrature.
      error = Math.sqrt(sqr(ref) + sqr(test));
    }
    
    return error;
  }
  

  public String toString() {
    StringBuilder sBuff = new StringBuilder(super.toString());
    
    // projectMap gives each project a position from 0 to 3. The map is inverted so that projects
    // print in slot order. Empty slots print "null", and a position outside 0..3 throws
    // ArrayIndexOutOfBoundsException.
    String[] projectKeys = projectMap.keySet().toArray(new String[0]);
    String[] projects = new String[4];
    for(int i = 0; i< 4; i++) projects[i] = null;
    for(int i = 0; i < projectKeys.length; i++) {
      Integer pos = projectMap.get(projectKeys[i]);
      projects[pos.intValue()] = projectKeys[i];
    }

    sBuff.append("   Projects Defining Gamma2: \n");
    sBuff.append("      Reference(T1):  " + projects[0]);
    sBuff.append("      Reference(T2):  " + projects[1]);
    sBuff.append("      Test(T1):       " + projects[2]);
    sBuff.append("      Test(T2):       " + projects[3]);
    
    return sBuff.toString();
  }
  

  public void setDependent(Dependent value) {
    // Only DeltaRateDependent is accepted, because the table writer casts the dependent to that
    // type to read its formats.
    if(!(value instanceof DeltaRateDependent)) throw new IllegalArgumentException("value must be DeltaRateDependent");
    
    dependent = value;
  }
  
  public void setSameDeltaTime(boolean value) { this.sameDeltaTime = value; }
  public boolean isSameDeltaTime() { return sameDeltaTime; }

  /**
   * Keeps the cached inverse in step with the delay; assigning the field directly would leave the
   * cached inverse stale.
   */
  public void setRefDeltaTime(double value) {
    this.refDeltaTime = value;
    invRefDeltaT = inverse(refDeltaTime);
  }
  public double getRefDeltaTime() { return refDeltaTime; }

  public void setTestDeltaTime(double value) {
    this.testDeltaTime = value;
    invTestDeltaT = inverse(testDeltaTime);
  }
  public double getTestDeltaTime() { return testDeltaTime; }

  public int getDataSize() { return dataSize; }

  
  public void setErrorEstimate(double[] value) {
    if(null == value) {
      errorEstimate = null;
      return;
    }
    // Copies the array, so later changes by the caller do not affect this model.
    this.errorEstimate = value.clone();
  }
  public void setErrorEstimate(int i, double value) {
    // Allocates a zero-filled array lazily, so entries never set contribute zero error.
    if(null == this.errorEstimate) this.errorEstimate = new double[dataSize];
    this.errorEstimate[i] = value;
  }
  /**
   * Returns the internal array itself, so writes through it change this model.
   */
  public double[] getErrorEstimate() { return errorEstimate; }
  public double getErrorEstimate(int i) { return errorEstimate[i]; }
}
