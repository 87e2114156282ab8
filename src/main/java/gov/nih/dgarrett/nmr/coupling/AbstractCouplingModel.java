package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.nmr.expSeries.SeriesModel;
import gov.nih.dgarrett.nmr.peak.PeakPick;

/**
 * Base for coupling models. NaN marks an unset double; dataSize and minDataSize stay -1 until set.
 */
public abstract class AbstractCouplingModel extends SeriesModel {
    protected double noise = Double.NaN;
    protected double time = Double.NaN;
    
    protected String timeFormat = "%8.4g";
    
    protected double value = Double.NaN;
    protected double errorEstimate = Double.NaN;
    
    protected int dataSize = -1;
    protected int minDataSize = -1;
    
    public abstract double calculateValue(PeakPick[] peak);
    
    
    /**
     * Overloads rather than overrides Object.equals. Compares dataSize, the SeriesModel state and
     * noise only; time, value and errorEstimate are not compared.
     */
    public boolean equals( AbstractCouplingModel b) {
        if ( this == b )  return true;
        
        if ( null == b )  return false;
        
        // Note:  b must not be null herein.
        if ( dataSize != b.dataSize )  return false;
        if ( ! super.equals( (SeriesModel) b) )  return false;
        
        // Two NaN noises count as equal; NaN against a number does not.
        if ( Double.isNaN(noise) && ! Double.isNaN(b.noise) ||
             Double.isNaN(b.noise) && ! Double.isNaN(noise) 
           ) return false;
        else if ( ! Double.isNaN(noise) &&
                    0 != Double.valueOf(noise).compareTo(Double.valueOf(b.noise)) ) {
            return false;
        }
        
        return true;
    }

    

    /**
     * @param noise The noise to set.
     */
    public void setNoise(double noise) {
        this.noise = noise;
    }


    /**
     * @return Returns the noise.
     */
    public double getNoise() {
        return noise;
    }


    /**
     * @param time The time to set.
     */
    public void setTime(double time) {
        this.time = time;
    }


    /**
     * @return Returns the time.
     */
    public double getTime() {
        return time;
    }


    /**
     * @param timeFormat The timeFormat to set.
     */
    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }


    /**
     * @return Returns the timeFormat.
     */
    public String getTimeFormat() {
        return timeFormat;
    }


    /**
     * @return Returns the value.
     */
    public double getValue() {
        return value;
    }


    /**
     * @return Returns the errorEstimate.
     */
    public double getErrorEstimate() {
        return errorEstimate;
    }


    /**
     * @param dep The dependent to set.
     */
    public void setDependent(Dependent dep) {
        // Anything but a CouplingDependent is rejected, null included.
        if ( ! (dep instanceof CouplingDependent) )  
            throw new IllegalArgumentException("value must be CouplingDependent");
       
        this.dependent = dep;
        
    }


    /**
     * @param dataSize The dataSize to set.
     */
    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }


    /**
     * @return Returns the dataSize.
     */
    public int getDataSize() {
        return dataSize;
    }


    /**
     * @param requiredNumbPeaks The minDataSize to set.
     */
    public void setMinDataSize(int requiredNumbPeaks) {
        this.minDataSize = requiredNumbPeaks;
    }


    /**
     * @return Returns the minDataSize.
     */
    public int getMinDataSize() {
        return minDataSize;
    }

}
