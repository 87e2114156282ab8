/*
 * Holds one row of an experiment series: an array of PeakPick slots, one per project position,
 * under a key inherited from DerivedValue. Peaks are placed by turning the peak's project name
 * into an index with dataModel.getProjectMap. The array is sized from dataModel.getDataSize() on
 * the first add and then keeps that length. A null slot means no peak for that project; intensity
 * output shows it as NaN. getUserValues chooses raw intensities, ratios to slot 0 or model-derived
 * rates, depending on the requested value type and the runtime type of dataModel. The IDataElement
 * methods forward to the PeakPick-specific ones.
 */
package gov.nih.dgarrett.nmr.expSeries;

import gov.nih.dgarrett.jecand.data.Dependent;
import gov.nih.dgarrett.jecand.data.IDataElement;
import gov.nih.dgarrett.jecand.derived.DerivedValue;
import gov.nih.dgarrett.jecand.molecule.Study;
import gov.nih.dgarrett.jecand.utility.SelfMappable;
import gov.nih.dgarrett.nmr.peak.PeakPick;

public class ProfilePeaks extends DerivedValue implements IDataElement, Comparable, Cloneable, SelfMappable {

	/**
	 * Indexed by project position from the data model's project map. It stays null until the first
	 * addPeak, and individual entries may be null.
	 */
	protected PeakPick[] peaks = null;
    
    /**
     * Each slot prints its intensity, or NaN when empty, in slot order; for example "key: K;
     * Intens: {2.0, NaN}" followed by a newline.
     */
    public String toString() {
        StringBuilder sBuff = null;
        
        sBuff = new StringBuilder("key: " + key);
        
        if (null != peaks) {
            sBuff.append(";  Intens: {");
            for(int i=0; i < peaks.length; i++) {
                if (null == peaks[i]) sBuff.append("NaN"); //$NON-NLS-1$
                else                  sBuff.append(peaks[i].getIntensity());
                if ((i+1) < peaks.length) sBuff.append(", "); //$NON-NLS-1$
            }
            sBuff.append("}"); //$NON-NLS-1$
        }
        return sBuff.toString() + "\n"; //$NON-NLS-1$
    }
    
    /**
     * Two profiles are equal when super.equals holds and both peak arrays are null, or have the
     * same length with every slot matching by null-ness and PeakPick.equals.
     */
    public boolean equals(ProfilePeaks b) {
        if (!(super.equals(b))) return false;
        
        // Tests specific to ProfilePeaks
        
        // If There is NO intensity data (just null pointers), but data NOT same
        if ( ((peaks != null) && (b.peaks == null)) ||
             ((peaks == null) && (b.peaks != null)) ||
                (null != peaks) && (!(peaks.length == b.peaks.length))
              ) return false; 

        // If intensity data exits test it
        if (null != peaks) {
            // The earlier test has already returned unless both arrays are non-null and the same
            // length, so b.peaks[i] is always in range here.
            for(int i=0; i < peaks.length; i++) {
                //        If Peak defined and other peak is NOT this is a fail
                if ( (peaks[i] != null) && (b.peaks[i] == null) ||
                    //   If Peak Not defined and other peak is defined is a fail.
                    (peaks[i] == null) && (b.peaks[i] != null) ||
                    //   If both sets of peaks are defined but not the same
                    (peaks[i] != null) && (!peaks[i].equals(b.peaks[i])) 
                        ) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Anything that is not a ProfilePeaks, including null, compares unequal.
     */
    public boolean equals(Object b) {
        if (b instanceof ProfilePeaks) return equals((ProfilePeaks) b);
        else                           return false;
    }
    
    public Object clone() {
        ProfilePeaks ditto = (ProfilePeaks) super.clone();
        // Array clone is shallow: the copy gets its own slots, so adding or removing peaks on it
        // leaves this object alone, but the PeakPick objects themselves are shared.
        if (null != peaks) ditto.peaks = (PeakPick[]) peaks.clone(); 
        return ditto;
    }
    
    /**
     * A null peak gives a null key. Otherwise the key derived from the assignment and study is
     * tried first, and the label-based key is used only when that yields null.
     */
    public static Object getKey(PeakPick peakPick, Study study) {
        if (null == peakPick) return null;
        Object key = getKey(peakPick.getAssignment(), study);
        if (null == key) key = getKey(peakPick.getLabel());
        return key;
    }

    public void setKey(Object value) {
        key = value;
    }
    
    public Object getKey() {
        return key;
        }
    
    /**
     * True only when the slot at the peak's project position holds an equal PeakPick; an equal
     * peak stored at a different position is not found.
     */
    public boolean containsPeak(PeakPick peakPick) {
        if (null == peakPick) return false;
        int elementID = getElementID(peakPick);
        return elementID != -1;
    }
    
    public boolean containsElement(IDataElement element) {
        if ((null != element) && (element instanceof PeakPick)) {
            return containsPeak((PeakPick) element);
        }
        else {
            return false;
        }
    }
    
    /**
     * Only the one slot named by the project map is examined. A position outside 0..length-1, an
     * empty slot or an unequal peak all give -1.
     */
    public int getElementID(PeakPick peakPick) {
        if (null == peakPick) return -1;
        int pos = dataModel.getProjectMap(peakPick.getProjectName());
        if (null != peaks && pos >= 0 && pos < peaks.length) {
            if ((null != peaks[pos]) && (peakPick.equals(peaks[pos]))) return pos;
        }
        // Not Found
        return -1;
    }
    
    public int getElementID(IDataElement element) {
        if ((null != element) && (element instanceof PeakPick)) {
            return getElementID((PeakPick) element);
        }
        else {
            return -1;
        }
    }

    
    /**
     * Returns NaN rather than failing when there is no array, the index is out of range, or the
     * slot is empty.
     */
    public double getIntensity(int i) {
        if (null == peaks                   || 
            i < 0                           ||
            i >= peaks.length               ||
            null == peaks[i]                 ) return Double.NaN;
        else {
            return peaks[i].getIntensity();
        }
    }
    
    /**
     * Counts filled slots, not the array length; with 5 slots and 2 peaks this returns 2.
     */
    public int getPeaksCount() {
        if (null == peaks)  return 0;
        int count = 0;
        for(int i=0; i < peaks.length; i++) {
            if (null != peaks[i]) count++;
        }
        return count;
    }
    
    public int getElementCount() {
        return getPeaksCount();
    }
    
    /**
     * A null peak is ignored, but a null dataModel throws. The array is allocated once, at
     * getDataSize(), on the first add. A later peak from the same project replaces the earlier one
     * in its slot.
     */
    public void addPeak(PeakPick peakPick) {
        if (null == peakPick) return;
        if (null == dataModel) throw new NullPointerException("dataModel can not be null"); //$NON-NLS-1$
        int pos = dataModel.getProjectMap( peakPick.getProjectName() );

        if (null == peaks)  peaks = new PeakPick[dataModel.getDataSize()];
        peaks[pos] = peakPick;
    }
    
    public void addElement(IDataElement element) {
        // instanceof is false for null, so a null element throws IllegalArgumentException here
        // instead of being ignored as in addPeak.
        if (!(element instanceof PeakPick)) throw new IllegalArgumentException("element must be a PeakPick");
        addPeak( (PeakPick) element );
    }
    
    /**
     * Returns null both for an out-of-range index and for an empty slot, so callers cannot tell
     * the two apart.
     */
    public PeakPick getPeaks(int i) {
        if (null == peaks                   || 
            i < 0                           ||
            i >= peaks.length                ) return null;
        else {
            return peaks[i];
    }
    } 
    
    public IDataElement getElements(int i) {
        return getPeaks(i);
    }
    
    /**
     * Returns the internal array itself, so writes by the caller change this profile.
     */
    public PeakPick[] getPeaks() {
        return peaks;
    }
    
    public IDataElement[] getElements() {
        return (IDataElement[]) getPeaks();
    }
    
    /**
     * Clears whatever occupies the peak's project slot without checking that it holds an equal
     * peak. Nothing happens when there is no peak, array or data model.
     */
    public void removePeak(PeakPick peakPick) {
        if ((null == peakPick) || (null == peaks) || (null == dataModel)) return;
        int pos = dataModel.getProjectMap( peakPick.getProjectName() );
        peaks[pos] = null;
    }

    public void removeElement(IDataElement element) {
        if (!(element instanceof PeakPick)) throw new IllegalArgumentException("element must be a PeakPick");
        removePeak( (PeakPick) element );
    }

    /**
     * Keeps the array and its length, so project positions stay valid for later adds and
     * getPeaksCount drops to 0.
     */
    public void clearPeaks() {
        if (null == peaks) return;
        for(int i=0; i < peaks.length; i++) {
            peaks[i] = null;
        }
    }

    public void clearElements() {
        clearPeaks();
    }

    /**
     * Returns null for a missing or zero-length array; empty slots become NaN.
     */
    public double[] getIntensityValues() {
        
        if ( (null == peaks) || (peaks.length == 0) ) return null;
        
        double[] values = new double[peaks.length];
        for (int i=0; i < peaks.length; i++) {
            values[i] = (null == peaks[i]) ? Double.NaN : peaks[i].getIntensity();
        }
        return values;
    }
    
    public double[] getIntensityRatioValues() {
        if ( (null == peaks) || (peaks.length == 0) ) return null;
        // Every value is divided by slot 0's intensity. If slot 0 is empty, firstIntens is NaN and
        // the whole result is NaN.
        double firstIntens = (null == peaks[0]) ? Double.NaN : peaks[0].getIntensity();
        double[] values = new double[peaks.length];
        for (int i=0; i < peaks.length; i++) {
            // For example, intensities 200, 100, 50 give 1.0, 0.5, 0.25. A zero first intensity
            // gives Infinity, or NaN where the numerator is also zero.
            values[i] = (null == peaks[i]) ? Double.NaN : peaks[i].getIntensity() / firstIntens;
        }
        return values;
    }
    
    /**
     * Needs a model, at least two slots and a peak in slot 0, which serves as the reference. The
     * result is one shorter than the array; for example, 4 slots give 3 values, with entry i
     * computed from slot i+1.
     */
    public double[] getModelValues(DisperseModel disperseModel) {
        if (  (null == disperseModel) ||
             ( (null == peaks) || (peaks.length < 2) ) ||
             (null == peaks[0]) ) {
            return null;
        }
        double[] values = new double[peaks.length-1];
        double refIntens = peaks[0].getIntensity();
        for (int i=0; i < peaks.length-1; i++) {
            if (null == peaks[i+1])  values[i] = Double.NaN;
            else values[i] = disperseModel.calculateValue(refIntens, peaks[i+1].getIntensity());
        }
        return values;
    }
    
    /**
     * Decision order: intensities for a null type, a null model or INTENSITY. For a SeriesModel
     * with a dependent, INTENS_RATIO gives ratios, and RATE gives model values only when the model
     * is also a DisperseModel. Every other case, including RATE on a plain SeriesModel, falls back
     * to intensities.
     */
    public double[] getUserValues(String valueType) {
        if (null == peaks) return null;
        if (null == valueType || null == dataModel || Dependent.INTENSITY.equals(valueType)) {
            return getIntensityValues();
        }
        if (dataModel instanceof SeriesModel) {
            Dependent dependent = ((SeriesModel) dataModel).getDependent();
            if (null == dependent) return getIntensityValues();
            if (Dependent.INTENS_RATIO.equals(valueType)) {
                return getIntensityRatioValues();
            }
            if (Dependent.RATE.equals(valueType))  {
                if (dataModel instanceof DisperseModel) {
                    return getModelValues((DisperseModel) dataModel);
                }
            }
        }
        return getIntensityValues();
    }
}
