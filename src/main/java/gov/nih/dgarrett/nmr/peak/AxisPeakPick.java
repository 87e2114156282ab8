/*
 * Ties one axis of a PeakPick to that axis's unwrapped ppm value, with a flag saying whether it
 * counts toward an average. The project name is read from and written to the wrapped peak.
 */
package gov.nih.dgarrett.nmr.peak;

import gov.nih.dgarrett.jecand.matrix.AxisConstants;
import gov.nih.dgarrett.jecand.utility.WithProjectName;

public class AxisPeakPick implements AxisConstants, WithProjectName {

  public PeakPick peakPick = null;
  public double unwrappedPPM = Double.NaN;
  /**
   * -99 marks an unset axis, for which getKey returns null.
   */
  public int    axis = -99;

  protected boolean inAverage = true;

  public AxisPeakPick() {
  } // constructor

  public AxisPeakPick(int newAxis, double newUnwrapped, PeakPick newPeakPick) {
    axis         = newAxis;
    unwrappedPPM = newUnwrapped;
    peakPick     = newPeakPick;
  } // constructor


  /**
   * Builds projectName_ID_axis; for example, a peak of project "p" with ID 12 on axis 1 gives
   * "p_12_1". It returns null when the peak is null or the axis is -99.
   */
  public static String getKey(PeakPick peak, int axis) {
    if (null == peak  ||  -99 == axis) return null;
    return peak.getProjectName() + "_" + Integer.toString(peak.getID()) + '_' + axis;
  } // getKey

  public String getKey() {
    return getKey(peakPick, axis);
  } // getKey


  public void setAxis(int value) {
    axis = value;
  } // setAxis

  public int getAxis() {
    return axis;
  } // getAxis


  public void setUnwrappedPPM(double value) {
    unwrappedPPM = value;
  } // setUnwrappedPPM

  public double getUnwrappedPPM() {
    return unwrappedPPM;
  } // getUnwrappedPPM


  public void setPeakPick(PeakPick value) {
    peakPick = value;
  } // setPeakPick

  public PeakPick getPeakPick() {
    return peakPick;
  } // getPeakPick



  public void setInAverage(boolean value) {
    inAverage = value;
  } // setInAverage

  public boolean isInAverage() {
    return inAverage;
  } // isInAverage

  /**
   * Writes through to the wrapped PeakPick, so every holder of that peak sees the new name. It
   * does nothing when there is no peak or the value is null.
   */
  public void setProjectName(String value) {
    if (null == peakPick || null == value) return;
    peakPick.setProjectName(value);    
  } // setProjectName

  public String getProjectName() {
    if (null == peakPick) return null;
    return peakPick.getProjectName();
  } // getProjectName


} // AxisPeakPick class
