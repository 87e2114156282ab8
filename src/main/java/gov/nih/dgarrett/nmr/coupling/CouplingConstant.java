/*
 * Holds one coupling constant derived from a profile's peak intensities, recomputed by its
 * AbstractCouplingModel whenever a peak is added or removed. setDataModel accepts only coupling
 * models. The value and error estimate stay NaN until the peak count reaches the model's minimum.
 * Equality and ordering extend those of ProfilePeaks with value and then error estimate.
 */
package gov.nih.dgarrett.nmr.coupling;

import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.derived.DataModel;
import gov.nih.dgarrett.jecand.derived.WithValue;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.expSeries.ProfilePeaks;
import gov.nih.dgarrett.nmr.peak.PeakPick;

public class CouplingConstant extends ProfilePeaks implements IDataElement, 
        Comparable, Cloneable, SelfMappable, WithValue 
{
    protected double value = Double.NaN;
    protected double errorEstimate = Double.NaN;
    
    /**
     * Typed view of dataModel, assigned together with it in setDataModel; transient, so it is not
     * serialized.
     */
    protected transient AbstractCouplingModel couplingModel = null;
    
    protected String comment = null;

    

    /**
     * Example: key 12 with no model and peaks of intensity 100, 40 and a null third gives "key:
     * 12;  value: NaN;  Intens: {100.0, 40.0, NaN}" plus a newline.
     */
    public String toString() {
        StringBuilder  sBuff = null;
        
        String expType = null == couplingModel ? null : couplingModel.getExpType();
        if ( null != expType)  sBuff = new StringBuilder(expType+" at key "+key);
        else sBuff = new StringBuilder("key: "+key);
        
        sBuff.append(";  value: "+value);
        
        if ( null != peaks ) {
            sBuff.append(";  Intens: {");
            
            for (int i=0; i < peaks.length; i++) {
                if ( null == peaks[i] )  sBuff.append("NaN");
                else sBuff.append(peaks[i].getIntensity());
                if ( i+1 < peaks.length )
                    sBuff.append(", ");
            }
            sBuff.append("}");
        }
            
        return sBuff.toString()+"\n";
    }



    public boolean equals( CouplingConstant b) {
        if ( null == b ) return false;
        
        if ( ! super.equals((ProfilePeaks)b)) return false;
        
        // Double.compare counts two NaN values as equal, so two constants with no value yet still
        // match when their ProfilePeaks parts match.
        if ( 0 == Double.compare(value, b.value) &&
                0 == Double.compare(errorEstimate, b.errorEstimate) )
            return true;
         
         return false;        
     }

    public boolean equals(Object b) {
        if ( b instanceof CouplingConstant )
            return equals( (CouplingConstant) b);
        else return false;
    }
    
    public Object clone() {
        return (CouplingConstant) super.clone();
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
     * @param value The dataModel to set.
     */
    public void setDataModel(DataModel value) {
        // Elements are cleared even when the new model is rejected; a null or non-coupling model
        // leaves the previous model fields in place.
        clearElements();
        
        if ( null != value && value instanceof AbstractCouplingModel) {
            dataModel = value;  
            couplingModel = (AbstractCouplingModel) dataModel;
        } else
            return;
    }

    
    /**
     * Both results are reset first, so a missing model, null peaks or too few peaks all leave NaN;
     * for example, with ArtsyCouplingModel's minimum of 2 and a single peak, nothing is computed.
     */
    protected void updateValueAndErrorEstimate() { 
        value = Double.NaN;
        errorEstimate = Double.NaN;
        
        if (null == couplingModel || null == peaks) return;
        
        int numbPeaks = getPeaksCount();
        if ( numbPeaks >= couplingModel.getMinDataSize()) {
            value = couplingModel.calculateValue(peaks);
            // The estimate is read from the model after calculateValue, which is relied on to have
            // set it during the same call.
            errorEstimate = couplingModel.getErrorEstimate();
        }
    }
    
    public void addPeak(PeakPick peakPick) {
        if ( null == peakPick ) return;
        
        super.addPeak(peakPick);
        updateValueAndErrorEstimate();
    }
    
    /**
     * Without a model the early return comes before super.removePeak, so the peak is not removed
     * at all.
     */
    public void removePeak(PeakPick peakPick)  {
        if ( null == peakPick || null == peaks || null == couplingModel ) return;
        
        super.removePeak(peakPick);
        value = Double.NaN;
        updateValueAndErrorEstimate();
    }
    

    /**
     * Results are reset to NaN here directly rather than through updateValueAndErrorEstimate.
     */
    public void clearPeaks() {
        if ( null == peaks )  return;
         
        super.clearPeaks();

        value = Double.NaN;
        errorEstimate = Double.NaN;
    }

    
    /**
     * Ordering is by the ProfilePeaks comparison, then value, then error estimate; Double.compare
     * places NaN above every number.
     */
    public int compareTo(CouplingConstant b) {
        int cmpr = super.compareTo((ProfilePeaks)b);
        if ( 0 != cmpr ) return cmpr;
        
        cmpr = Double.compare(value, b.value);
        if ( cmpr != 0 ) return cmpr;

        cmpr = Double.compare(errorEstimate, b.errorEstimate);
        if ( cmpr != 0 ) return cmpr;
        
        return 0;        
     }

    /**
     * An argument that is not a CouplingConstant raises ClassCastException from the cast.
     */
    public int compareTo(Object b) {
        return compareTo( (CouplingConstant) b);
    }
}
