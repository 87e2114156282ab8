package gov.nih.dgarrett.nmr.graphics.table;

import gov.nih.dgarrett.jecand.graphics.table.AbstractColumnValue;
import gov.nih.dgarrett.jecand.graphics.table.ColumnValue;
import gov.nih.dgarrett.nmr.peak.PeakPick;
import gov.nih.dgarrett.nmr.relax.Rate;

/** One column in a peak intensity table.  One column for each time point.
*/
public class RateIntensityColumn 
  extends AbstractColumnValue 
  implements  //
    ColumnValue //
  {
  
  /** ID of PeakPick stored in Rate */
  protected int peaksID = 0;
  
  /** Format for double */
  protected String format = "%10.4e";

  /**
   * One instance per time point. setPeaksID selects which peak of the Rate this column shows; the
   * default is 0.
   */
  public RateIntensityColumn () {
    setName ("Rate");
    setValueClass (String.class);
  }
  
  /** Get the intensity of the selected peak of a Rate for display */
  public Object getValue (Rate rate) {
    if (null == rate) return noValue;
    
    // A Rate with no peak under this ID shows the no-value text, as does a NaN intensity.
    PeakPick peak = rate.getPeaks (peaksID);
    if (null == peak) return noValue;

    double value = peak.getIntensity();
    
    if (Double.isNaN(value)) return noValue;
    
    // Uses String.format, not CStyleFormat. With "%10.4e", 12345.678 becomes "1.2346e+04".
    return String.format (format,value);
  }

  /**
* @see gov.nih.dgarrett.jecand.graphics.table.ColumnValue#getValue(java.lang.Object)
*/
  public Object getValue (Object source) {
    // A source that is not a Rate throws ClassCastException.
    return getValue ((Rate)source);
  }
  
  
  
  /**
   * @param value new ID of PeakPick in Rate
   */
  public void setPeaksID (int value) {
    peaksID = value;
  }

  /**
   * @return peakPicks key 
   */
  public int getPeaksID () {
    return peaksID;
  }

  /**
   * @param value format for double
   */
  public void setFormat (String value) {
    // The format must hold one floating-point conversion, because it is given a single double.
    format = value;
  }

  /**
   * @return format for double
   */
  public String getFormat () {
    return format;
  }

}
